package utils;

import java.io.File;
import java.io.FilenameFilter;

public class FileFilterTCV implements FilenameFilter{
	/**
	 * pregunta si el fichero es de tipo XML
	 */
    public boolean accept(File dir, String name) {
    	// Only a lowercase "xml" after the last dot matches; "A.XML" is rejected.
    	String[] fichero = name.split("\\.");
		String ext = fichero[fichero.length-1];
		if (ext.equals(Global.TCV_EXT))
			return true;
		else
			return false;
		
	}
}
