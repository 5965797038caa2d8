/*
 * Converts an HTML string into an RTF file, parsing with jsoup and writing through the iText RTF
 * writer. ConvertFile binds the writer to the file, opens the document and hands each direct child
 * of body to ParseNode, which dispatches on the tag. Paragraphs go through ParseChunk, which walks
 * nested inline tags carrying a ChunkFormat and turns each text run into a Chunk whose Font comes
 * from getFont. Lists and table cells reuse the paragraph and image parsers. Text is passed
 * through the inherited cleanHTMLCode. The rtfDocument and htmlDocument fields are replaced on
 * every ConvertFile call and read by all the Parse methods.
 */
package rtf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class HTML2RTF extends HTMLDictionary {
	/**
	 * Defaults for the no-argument constructor; they are static and not final, so a change affects
	 * every converter built afterwards.
	 */
	protected static String DEFAULT_FONT = "Sarakanda";
	protected static int DEFAULT_SIZE = 12;
	protected static Color DEFAULT_COLOR = Color.BLACK;
	private Document rtfDocument;
	private org.jsoup.nodes.Document htmlDocument;
	private String defaultFontName;
	private int defaultFontSize;
	private Color defaultFontColor;

	public HTML2RTF(String defaultFontName, int defaultFontSize, Color defaultFontColor) {
		this.defaultFontSize = defaultFontSize;
		this.defaultFontName = defaultFontName;
		this.defaultFontColor = defaultFontColor;
		// Registers the usual system font directories with FontFactory so that getFont can resolve
		// installed fonts by name.
		FontFactory.registerDirectories();
	}
	
	public HTML2RTF() {
		this(DEFAULT_FONT, DEFAULT_SIZE, DEFAULT_COLOR);
	}
	
	/**
	 * @return false, with nothing written, when the destination file cannot be opened
	 */
	public boolean ConvertFile(String htmlString, String destinationDocument) {
		this.rtfDocument = new Document();
		try {
			// jsoup always builds html, head and body around a fragment, so the body lookup below
			// finds an element.
			this.htmlDocument = Jsoup.parse(htmlString, "UTF-8");
			// From here on, whatever is added to rtfDocument between open and close is written to
			// this file; a file that cannot be created raises an IOException and lands in the
			// catch.
			RtfWriter2.getInstance(rtfDocument, new FileOutputStream(destinationDocument));
		} catch(IOException e) {
			System.out.println("No se puede escribir " + destinationDocument + ": " + e);
			return false;
		}

		Elements elements  = this.htmlDocument.getElementsByTag("body");
		Element htmlBody = elements.first();
		// open must come before the first add, and close writes the finished document out.
		this.rtfDocument.open();
		// Only direct children of body are converted; text lying directly in body is not.
		for(int i = 0; i < htmlBody.children().size(); i++) {
			Element bodyChild = htmlBody.children().get(i);
			this.ParseNode(bodyChild);
		}
		this.rtfDocument.close();
		return true;
	}

	/**
	 * Dispatches one top-level element; a tag not listed here adds nothing.
	 */
	private void ParseNode(Element elem) {
		String tagName = elem.tagName();
		try {
			if(tagName.contentEquals("p"))
				this.rtfDocument.add(this.ParseParagraph(elem));
			else if(tagName.contentEquals("img"))
				this.ParseImage(elem);
			else if(tagName.contentEquals("ul"))
				this.rtfDocument.add(this.ParseList(elem));
			else if(tagName.contentEquals("ol"))
				this.rtfDocument.add(this.ParseList(elem));
			else if(tagName.contentEquals("table"))
				this.rtfDocument.add(this.ParseTable(elem));
		} catch(Exception e) {
			// An element that cannot be converted keeps at least its text
			try {
				this.rtfDocument.add(new Paragraph(elem.text(), FontFactory.getFont(this.defaultFontName, this.defaultFontSize, Font.NORMAL, this.defaultFontColor)));
			} catch(Exception eText) { }
		}
	}

	/*
	 * Paragraph parsing methods
	 */
	private Paragraph ParseParagraph(Element elem) {
		// Each paragraph starts from the converter's defaults, whatever element encloses it.
		ChunkFormat currentFormat = new ChunkFormat(this.defaultFontName, this.defaultFontSize, this.defaultFontColor);
		Paragraph currentParagraph = new Paragraph();

		if(elem.children().size() >= 0)
			this.ParseChunk(elem, currentParagraph, currentFormat);
		
		return currentParagraph;
	}

	/**
	 * Walks the child nodes of one element in document order, appending a Chunk for each text node
	 * and each leaf element and recursing into elements that have element children. currentFormat,
	 * inherited from the caller, is never changed; every child works on its own copy.
	 */
	private void ParseChunk(Element currentElement, Paragraph currentParagraph, ChunkFormat currentFormat) {
		String tagName = "";
		ChunkFormat thisFormat = new ChunkFormat(currentFormat);

		int elementIndex = 0;
		List<Node> nodes = currentElement.childNodes();

		// Style attribute
		String style = currentElement.attr("style");
		// Declarations are split on "; " and ": " exactly, so "margin-left:10px" without the space
		// is not recognised; a missing attribute gives one empty entry that matches nothing.
		String[] styles = style.split("; ");

		for(int i = 0; i < styles.length; i++) {
			String[] styleComp = styles[i].split(": ");

			// The number is taken without its unit, such as px or pt
			if(styleComp[0].equals("margin-left")) {
				// For example "20px" becomes 20.0; a value that still is not a number throws
				// NumberFormatException out of ParseChunk.
				float margin = Float.valueOf(styleComp[1].trim().replaceAll("[a-z%]+$", ""));
				// Nested inline elements share this paragraph, so a margin on an inner span moves
				// the whole paragraph.
				currentParagraph.setIndentationLeft(margin);
			} else if(styleComp[0].equals("margin-top")) {
				float margin = Float.valueOf(styleComp[1].trim().replaceAll("[a-z%]+$", ""));
				currentParagraph.setSpacingBefore(margin);
			} 
		}

		ChunkFormat parentFormat = new ChunkFormat(thisFormat);

		for(int j = 0; j < nodes.size(); j++) {
			// A fresh copy for each child, so a b tag's bold does not carry over to the next
			// sibling.
			ChunkFormat tempFormat = new ChunkFormat(currentFormat);

			// Exact class comparison: only plain Element nodes take this branch, and every other
			// node type is written as text.
			if(nodes.get(j).getClass() == Element.class) {
				// elementIndex counts the element children passed so far, turning a childNodes
				// position into a child() index: in "a<b>x</b>c<i>y</i>", node 3 is child 1.
				Element elem = currentElement.child(elementIndex);
				tagName = elem.tagName();

				if(tagName == "img") {
					currentParagraph.add(this.ParseImage(elem));
				} else {
					if(tagName == "font") {
						String font = elem.attributes().get("face");
						if(font != "")
							tempFormat.SetChunkFont(font);

						String size = elem.attributes().get("size");
						// A size that is not an integer makes Integer.valueOf throw
						// NumberFormatException.
						if(size != "")
							tempFormat.SetChunkFontSize(Integer.valueOf(size));

						String color = elem.attributes().get("color");
						if(color != "")
							tempFormat.SetChunkFontColor(color);
					} else if(tagName == "b") {
						tempFormat.SetChunkBold(true);
					} else if(tagName == "i") {
						tempFormat.SetChunkItalic(true);
					} else if(tagName == "u") {
						tempFormat.SetChunkUnderlined(true);
					}

					// Chunk creation
					if(elem.children().size() == 0) {
						// A leaf element becomes a single chunk holding all its text in the format
						// built above.
						Font tempfont = this.getFont(tempFormat);
						String chunkText = elem.text();
						chunkText = this.cleanHTMLCode(chunkText);
						Chunk chunk = new Chunk(chunkText);
						chunk.setFont(tempfont);
						currentParagraph.add(chunk);
					} else {
						// Recursing with this format lets nested tags add up: <b><i>x</i></b>
						// gives a bold italic x.
						ChunkFormat myFormat = new ChunkFormat(tempFormat);

						if(elem.children().size() > 0)
							this.ParseChunk(elem, currentParagraph, myFormat);
					}
				}
				elementIndex++;
			} else {
				// Text nodes take the enclosing element's format, so in <b>x<i>y</i>z</b> the x
				// and z are bold only.
				Font f = this.getFont(parentFormat);

				// A text node's toString is its escaped HTML, which is why entities are decoded
				// next.
				String chunkText = nodes.get(j).toString();
				chunkText = this.cleanHTMLCode(chunkText);
				Chunk chunk = new Chunk(chunkText);
				chunk.setFont(f);

				currentParagraph.add(chunk);
			}
		}
	}

	/**
	 * Looks the font up with the style from FontStyle, retries with a normal style when no base
	 * font was found, and then sets the style from the format's flags.
	 */
	private Font getFont(ChunkFormat currentFormat) {
		Font tempfont = FontFactory.getFont(currentFormat.GetFontName(), 
				currentFormat.GetFontSize(), 
				this.FontStyle(currentFormat),
				currentFormat.GetColor());

		// Font.NORMAL is 0 and BOLD, ITALIC and UNDERLINE are separate bits, so adding gives the
		// same mask as OR: bold and underlined is 1 + 4 = 5.
		int style = Font.NORMAL;

		if(tempfont.getBaseFont() == null) {
			tempfont = FontFactory.getFont(currentFormat.GetFontName(), 
					currentFormat.GetFontSize(), 
					style, 
					currentFormat.GetColor());
		}

		if(currentFormat.IsChunkItalic())
			style += Font.ITALIC;

		if(currentFormat.IsChunkBold())
			style += Font.BOLD;

		if(currentFormat.IsChunkUnderlined())
			style += Font.UNDERLINE;

		// Replaces whatever style the lookup applied, so the flags alone decide the final style.
		tempfont.setStyle(style);

		return tempfont;
	}

	private int FontStyle(ChunkFormat format) {
		int fontStyle = Font.NORMAL;

		if(format.IsChunkBold())
			fontStyle |= Font.BOLD;

		if(format.IsChunkItalic())
			fontStyle |= Font.ITALIC;

		if(format.IsChunkUnderlined())
			fontStyle |= Font.UNDERLINE;

		return fontStyle;
	}

	/*
	 * Image parsing method
	 */
	public Image ParseImage(Element elem) {
		String src = elem.attr("src");
		try {
			// Returns null instead of throwing when the image cannot be read or decoded.
			return Image.getInstance(src);
		} catch(IOException e) {
		} catch(BadElementException e) {
		}

		return null;
	}

	/*
	 * List parsing methods
	 */
	private com.lowagie.text.List ParseList(Element elem) {
		// ul and ol both come here; only ol turns numbering on.
		com.lowagie.text.List rtfList = new com.lowagie.text.List();
		
		if(elem.tagName() == "ol")
			rtfList.setNumbered(true);
	
		// Every child is treated as an item, whatever its tag.
		for(int i = 0; i < elem.children().size(); i++)
			rtfList.add(this.ParseListItem(elem.child(i)));
		
		// An empty last item would show one more number
		if(!rtfList.isNumbered())
			rtfList.add(new ListItem(""));
		
		return rtfList;
	}
	
	private ListItem ParseListItem(Element elem) {
		ListItem rtfListEntry = new ListItem();
		
		Font currentFont = FontFactory.getFont(this.defaultFontName, this.defaultFontSize, Font.NORMAL, this.defaultFontColor);
		rtfListEntry.setFont(currentFont);
		
		// An item holding its text directly is read as one paragraph
		if(!elem.ownText().trim().isEmpty())
			rtfListEntry.add(this.ParseParagraph(elem));
		else {
			// Add the item's paragraphs and images; nested tables are skipped
			for(int i = 0; i < elem.children().size(); i++) {
				Element subElement = elem.child(i);
				String tagName = subElement.tagName();
				
				if(tagName.contentEquals("p"))
					rtfListEntry.add(this.ParseParagraph(subElement));
				else if(tagName.contentEquals("img"))
					rtfListEntry.add(this.ParseImage(subElement));
				else if(tagName.contentEquals("table"))
					;
			}
		}
		
		return rtfListEntry;
	}

	/*
	 * Table parse methods
	 */
	private Table ParseTable(Element elem) {
		try {
			// jsoup inserts a tbody into a table, so the first child is taken as the row group;
			// the grid is sized from its row count and the first row's cell count.
			Element tableBody = elem.child(0);
			int tableRows = tableBody.children().size();

			Element tableRow = tableBody.child(0);
			int tableColumns = tableRow.children().size();

			// Columns first, then rows: three rows whose first row has two cells give a two by
			// three grid.
			Table rtfTable = new Table(tableColumns, tableRows);
			rtfTable.setPadding(0);
			rtfTable.setSpacing(0);
			
			for(int i = 0; i < tableRows; i++) {
				tableRow = tableBody.child(i);
				
				// A row short of cells is filled with empty ones
				for(int j = 0; j < tableColumns; j++)
					rtfTable.addCell(j < tableRow.children().size() ? this.ParseTableCell(tableRow.child(j)) : new Cell());
			}
			
			return rtfTable;
		} catch(Exception e) {
			// Any failure, such as a table with no rows making child(0) throw, yields null.
			return null;
		}
	}
		
	/**
	 * Only p, img, ul and ol children add content; a nested table is passed over.
	 */
	private Cell ParseTableCell(Element elem) {
		Cell rtfCell = new Cell();
		
		// A cell may give no width, or give it as a percentage
		String cellWidth = elem.attr("width");
		// "50%" and "120" pass, while "120px" and "" do not.
		if(cellWidth.matches("\\d+%?"))
			rtfCell.setWidth(cellWidth);
		
		for(int i = 0; i < elem.children().size(); i++) {
			Element subElement = elem.child(i);
			String tagName = subElement.tagName();
			
			if(tagName.contentEquals("p"))
				rtfCell.add(this.ParseParagraph(subElement));
			else if(tagName.contentEquals("img"))
				rtfCell.add(this.ParseImage(subElement));
			else if(tagName.contentEquals("table"))
				;
			else if(tagName.contentEquals("ul"))
				rtfCell.add(ParseList(subElement));
			else if(tagName.contentEquals("ol"))
				rtfCell.add(ParseList(subElement));
		}
		
		return rtfCell;
	}
}
