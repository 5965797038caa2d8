/*
 * Holds the character formatting of one run of text: bold, italic and underline flags, colour,
 * point size and font name. HTML2RTF copies a format through the copy constructor at each level of
 * nested inline tags and changes only the copy, so an inner tag's settings do not reach sibling
 * text. Sizes arrive on the HTML 1 to 7 scale and are stored as points, while colours arrive as
 * hex strings or names.
 */
package rtf;

import java.awt.Color;

import javax.swing.text.html.StyleSheet;

public class ChunkFormat {
	/**
	 * Boxed flags: a null set here would throw when HTML2RTF unboxes it in its style tests.
	 */
	private Boolean bold, underlined, italic;
	private Color color;
	/**
	 * Points, not the HTML 1 to 7 scale that SetChunkFontSize accepts.
	 */
	private int fontSize;
	private String font;
	
	public ChunkFormat() {
		this.bold = false;
		this.underlined = false;
		this.italic = false;
		this.color = Color.BLACK;
		this.fontSize = 14;
		this.font = "Sarakanda";
	}
	
	public ChunkFormat(String fontName, int fontSize, Color fontColor) {
		this.bold = false;
		this.underlined = false;
		this.italic = false;
		this.color = fontColor;
		this.fontSize = fontSize;
		this.font = fontName;
	}
	
	/**
	 * The Color is shared, not copied, which is harmless because java.awt.Color is immutable.
	 */
	public ChunkFormat(ChunkFormat format) {
		this.bold = format.bold;
		this.underlined = format.underlined;
		this.italic = format.italic;
		this.color = format.color;
		this.fontSize = format.fontSize;
		this.font = format.font;
	}
	
	public Boolean IsChunkBold() {
		return this.bold;
	}
	
	public Boolean IsChunkItalic() {
		return this.italic;
	}
	
	public Boolean IsChunkUnderlined() {
		return this.underlined;
	}
	
	public Color GetColor() {
		return this.color;
	}
	
	public int GetFontSize() {
		return this.fontSize;
	}
	
	public String GetFontName() {
		return this.font;
	}
	
	public void SetChunkBold(Boolean bold) {
		this.bold = bold;
	}
	
	public void SetChunkItalic(Boolean italic) {
		this.italic = italic;
	}
	
	public void SetChunkUnderlined(Boolean underlined) {
		this.underlined = underlined;
	}
		
	public void SetChunkFont(String font) {
		this.font = font;
	}
	
	public void SetChunkFontSize(int htmlSize) {
		this.fontSize = this.TranslateHTMLSize(htmlSize);
	}
	
	public void SetChunkFontColor(String color) {
		try {
			// Color.decode reads forms such as "#FF0000" or "0xFF0000"; a name makes it throw
			// NumberFormatException.
			this.color = Color.decode(color);
		} catch(NumberFormatException e) {
			// A named colour, such as "red"; an unknown name keeps the current colour
			Color named = new StyleSheet().stringToColor(color);
			if(named != null)
				this.color = named;
		}
	}
	
	/**
	 * For example, size 5 gives 18 points; 0, negatives and anything above 7 fall back to 14.
	 */
	private int TranslateHTMLSize(int htmlSize) {
		int pointSize;
		switch(htmlSize) {
			case 1: pointSize = 8;
				break;
			case 2: pointSize = 10;
				break;
			case 3: pointSize = 12;
				break;
			case 4: pointSize = 14;
				break;
			case 5: pointSize = 18;
				break;
			case 6: pointSize = 24;
				break;
			case 7: pointSize = 36;
				break;
			default: pointSize = 14;
				break;
		}
		return pointSize;
	}
}
