package editor;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Makes a schema violation fail the parse of a button configuration file.
 */
public class XMLErrorHandler implements ErrorHandler {

	public void warning(SAXParseException e) {
		System.out.println("Aviso XML: " + e.getMessage());
	}

	public void error(SAXParseException e) throws SAXException {
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
}
