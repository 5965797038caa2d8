package editor;

import java.io.IOException;
import java.io.Writer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

/**
 * Writes one element of an HTML document and its subtree as HTML, from its own start tag to its
 * end tag. An implied paragraph gives its content alone.
 */
public class ElementWriter extends HTMLWriter
{
	private final Element element;

	public ElementWriter(Writer out, Element element)
	{
		super(out, (HTMLDocument) element.getDocument(), element.getStartOffset(),
		      element.getEndOffset() - element.getStartOffset());
		this.element = element;
	}

	@Override
	public void write() throws IOException, BadLocationException
	{
		writeElement(element);
		closeOutUnwantedEmbeddedTags(SimpleAttributeSet.EMPTY);
		getWriter().flush();
	}

	private void writeElement(Element elem) throws IOException, BadLocationException
	{
		if (elem.isLeaf())
		{
			emptyTag(elem);
			return;
		}
		startTag(elem);
		for (int i = 0; i < elem.getElementCount(); i++)
			writeElement(elem.getElement(i));
		endTag(elem);
	}
}
