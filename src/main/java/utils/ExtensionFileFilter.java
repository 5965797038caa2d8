package utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter that accepts folders and files whose extension is one of the list, in any case.
 */
public class ExtensionFileFilter extends FileFilter {
	private final String description;
	private final String[] extensions;

	public ExtensionFileFilter(String description, String[] extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory())
			return true;
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1);
		for (String e : extensions)
			if (!e.isEmpty() && e.equalsIgnoreCase(ext))
				return true;
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
