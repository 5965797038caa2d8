/*
 * Extracts each entry of the zip under outFolder, creating folders as needed, and skips any entry
 * whose canonical path falls outside it, such as "../x". A failure is printed and ends the
 * extraction, and files already written stay in place.
 */
package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip under a folder, never writing outside it.
 */
public class UnZip {

	public static void unZipIt(String zipPath, String outFolder) {
		File out = new File(outFolder);
		out.mkdirs();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			// The trailing separator stops a sibling folder whose name starts with the same text,
			// such as outFolder2, from passing the prefix test.
			String base = out.getCanonicalPath() + File.separator;
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File target = new File(out, entry.getName());
				if (!target.getCanonicalPath().startsWith(base)) {
					System.out.println("Entrada fuera de la carpeta ignorada: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (OutputStream file = new FileOutputStream(target)) {
					zip.transferTo(file);
				}
			}
		} catch (Exception e) {
			System.out.println("Error al descomprimir " + zipPath + ": " + e);
		}
	}
}
