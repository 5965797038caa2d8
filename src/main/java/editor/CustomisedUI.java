/*
 * Loads a toolbar configuration XML file, checks it against an XSD schema and builds two Toolbar
 * objects, one from the children of the horizontal element and one from the children of the
 * vertical element. The parsed document and the XPath object are kept so that readElement and
 * writeElement can later find single elements by name under the "def" namespace prefix.
 * writeElement changes the document in memory and then writes the whole document back to the same
 * file.
 */
package editor;

import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomisedUI
{
	private Toolbar horizBar;
	private Toolbar vertBar;

	private Document xmlDoc;
	private String sXMLfile;
	private XPath xpath;

	public CustomisedUI(String sXMLfile, String sXSDfile) throws Exception
	{
		this.sXMLfile = sXMLfile;

		// This initialises a parser for XML files with the requisite of validating them
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// This turns off DTD validation only; the schema set below still validates the file while
		// it is parsed.
		factory.setValidating(false);
		// Namespace awareness is needed for the "def:"-prefixed XPath expressions to match the
		// namespaced elements.
		factory.setNamespaceAware(true);

		// External entities are never resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);

		// Validation for the XML schema of the button configuration file
		final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		factory.setSchema(schemaFactory.newSchema(new Source[] {
		                                           new StreamSource(sXSDfile)
				                                   }));
		DocumentBuilder docParser = factory.newDocumentBuilder();
		// Problems found during parsing and schema validation are passed to XMLErrorHandler.
		docParser.setErrorHandler(new XMLErrorHandler());

		// Cargamos el fichero
		xmlDoc = docParser.parse(sXMLfile);

		// Creación de la expresión XPath
		NamespaceContext ns = new NamespaceContext()
		{
			public String getNamespaceURI(String prefix)
			{
				String uri;

				// Only the "def" prefix is bound to a namespace, and every expression in this
				// class uses only that prefix.
				if (prefix.equals("def"))
					uri = "http://www.iter.es/ns";
				else
					uri = null;

				return uri;
			}
			// Don't need these dummy methods
			public Iterator getPrefixes(String val)
			{
				return null;
			}
			public String getPrefix(String uri)
			{
				return null;
			}
		};

		XPathFactory factoria = XPathFactory.newInstance();
		xpath = factoria.newXPath();
		xpath.setNamespaceContext(ns);

		// The wildcard takes every child element under the horizontal element, whatever its name,
		// in document order.
		XPathExpression xpathExpr = xpath.compile("/def:botonera/def:horizontal/*");
		NodeList listaBotonesHoriz = (NodeList) xpathExpr.evaluate(xmlDoc, XPathConstants.NODESET);

		xpathExpr = xpath.compile("/def:botonera/def:vertical/*");
		NodeList listaBotonesVert = (NodeList) xpathExpr.evaluate(xmlDoc, XPathConstants.NODESET);

		// The two bars are built the same way; only their boolean flags differ.
		horizBar = new Toolbar(listaBotonesHoriz, false, true);
		vertBar = new Toolbar(listaBotonesVert, true, false);
	}

	public Toolbar getHorizBar()
	{
		return horizBar;
	}

	public Toolbar getVertBar()
	{
		return vertBar;
	}

	/**
	 * Returns the text of the first matching element in document order. For example, an element
	 * holding "abc" gives "abc". A missing element, an empty element or an expression error prints
	 * a message and returns null, so the method never throws.
	 */
	public String readElement(String sElementName)
	{
		String sContent = null;
		try
		{
			XPathExpression xpathExpr = xpath.compile("//def:" + sElementName + "/text()");
			// Text of the first matching element
			sContent = (String) xpathExpr.evaluate(xmlDoc, XPathConstants.STRING);
			// El texto no existe
			if(sContent == null || sContent.isEmpty())
			{
				// Evaluating as STRING gives "" rather than null when nothing matches, so the
				// isEmpty test is what catches a missing element.
				throw new Exception("El elemento no contiene texto o no existe.");
			}
		}
		catch(Exception e)
		{
			System.out.println("Ha habido algún problema al leer el elemento " + sElementName + ": " + e);
			return null;
		}
		return sContent;
	}

	/**
	 * Serialises the whole in-memory document with indentation and overwrites the file it was
	 * loaded from.
	 */
	private void save() throws Exception
	{
		// Saving the results in the XML file
		TransformerFactory transFact = TransformerFactory.newInstance();
		Transformer trans = transFact.newTransformer();
		trans.setOutputProperty(OutputKeys.INDENT, "yes");

		Source fuente = new DOMSource(xmlDoc);
		Result destino = new StreamResult(sXMLfile);
		trans.transform(fuente, destino);
	}

	/**
	 * Finds the first matching element and replaces all of its content with sContent. Any failure,
	 * such as a missing element or an error while writing, is printed and not reported to the
	 * caller.
	 */
	public void writeElement(String sName, String sContent)
	{
		try
		{
			XPathExpression xpathExpr = xpath.compile("//def:" + sName);

			// Takes first node of list
			Element element = (Element) xpathExpr.evaluate(xmlDoc, XPathConstants.NODE);

			// El texto no existe
			if(element == null)
			{
				throw new Exception("El elemento no contiene texto o no existe.");
			}

			element.setTextContent(sContent);
			// Saving after each change keeps the file in step with the document in memory.
			save();
		}
		catch(Exception e)
		{
			System.out.println("Ha habido algún problema al escribir contenido del elemento " + sName + ": " + e);
		}
	}
}
