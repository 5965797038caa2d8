package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip of a folder's contents, sub-folders included, with entry names relative to it.
 */
public class NZipCompresser {
	private final File folder;
	private final String zipPath;

	public NZipCompresser(File folder, String zipPath) {
		this.folder = folder;
		this.zipPath = zipPath;
	}

	/**
	 * @param level deflate level of the entries, from 0 (stored as is) to 9
	 */
	public void compress(int level) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			zip.setLevel(level);
			addFolder(zip, folder, "");
		} finally {
			zip.close();
		}
	}

	private void addFolder(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			String name = prefix + child.getName();
			if (child.isDirectory()) {
				zip.putNextEntry(new ZipEntry(name + "/"));
				zip.closeEntry();
				addFolder(zip, child, name + "/");
			} else {
				zip.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(child);
				try {
					in.transferTo(zip);
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		}
	}
}
