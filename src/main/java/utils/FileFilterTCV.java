package utils;

import java.io.File;
import java.io.FilenameFilter;

public class FileFilterTCV implements FilenameFilter{
	/**
	 * pregunta si el fichero es de tipo XML
	 */
    public boolean accept(File arg0, String arg1) {
    	// Only a lowercase "xml" after the last dot matches; "A.XML" is rejected.
    	String[] fichero = arg1.split("\\.");
		String ext = fichero[fichero.length-1];
		if (ext.equals("xml"))
			return true;
		else
			return false;
		
	}
}
