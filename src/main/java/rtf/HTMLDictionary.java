/*
 * Decodes HTML character entities in a string. The constructor fills a map whose keys are regular
 * expressions pairing an entity's name with its decimal code, such as "&eacute;|&#233;", and
 * cleanHTMLCode applies each one as a replaceAll over the text. Only these named entities and
 * decimal codes 34 to 255 are covered; hex forms such as "&#xE9;" and other codes stay as written.
 * HTML2RTF inherits from it so that its text chunks pass through cleanHTMLCode.
 */
package rtf;

import java.util.HashMap;

public class HTMLDictionary {
	/**
	 * Keys are regexes: the "|" is alternation, so both spellings of an entity match, and "&", "#"
	 * and ";" match literally.
	 */
	private HashMap<String,String> htmlDictionary;
	
	public HTMLDictionary() {
		// HashMap iteration order is unspecified, so cleanHTMLCode cannot rely on the order of
		// these entries.
		this.htmlDictionary = new HashMap<String, String>();
		
		// Values also go to replaceAll, where "\" and "$" would be special in a replacement; none
		// of these values use them.
		this.htmlDictionary.put("&quot;|&#34;", "\"");
		this.htmlDictionary.put("&apos;|&#39;", "'");
		this.htmlDictionary.put("&amp;|&#38;", "&");
		this.htmlDictionary.put("&lt;|&#60;", "<");
		this.htmlDictionary.put("&gt;|&#62;", ">");
		this.htmlDictionary.put("&nbsp;|&#160;", " ");
		this.htmlDictionary.put("&iexcl;|&#161;", "¡");
		this.htmlDictionary.put("&cent;|&#162;", "¢");
		this.htmlDictionary.put("&pound;|&#163;", "£");
		this.htmlDictionary.put("&curren;|&#164;", "¤");
		this.htmlDictionary.put("&yen;|&#165;", "¥");
		this.htmlDictionary.put("&brvbar;|&#166;", "¦");
		this.htmlDictionary.put("&sect;|&#167;", "§");
		this.htmlDictionary.put("&uml;|&#168;", "¨");
		this.htmlDictionary.put("&copy;|&#169;", "©");
		this.htmlDictionary.put("&ordf;|&#170;", "ª");
		this.htmlDictionary.put("&laquo;|&#171;", "«");
		this.htmlDictionary.put("&not;|&#172;", "¬");
		this.htmlDictionary.put("&shy;|&#173;", " ");
		this.htmlDictionary.put("&reg;|&#174;", "®");
		this.htmlDictionary.put("&macr;|&#175;", "¯");
		this.htmlDictionary.put("&deg;|&#176;", "°");
		this.htmlDictionary.put("&plusmn;|&#177;", "±");
		this.htmlDictionary.put("&sup2;|&#178;", "²");
		this.htmlDictionary.put("&sup3;|&#179;", "³");
		this.htmlDictionary.put("&acute;|&#180;", "´");
		this.htmlDictionary.put("&micro;|&#181;", "µ");
		this.htmlDictionary.put("&para;|&#182;", "¶");
		this.htmlDictionary.put("&middot;|&#183;", "·");
		this.htmlDictionary.put("&cedil;|&#184;", "¸");
		this.htmlDictionary.put("&sup1;|&#185;", "¹");
		this.htmlDictionary.put("&ordm;|&#186;", "º");
		this.htmlDictionary.put("&raquo;|&#187;", "»");
		this.htmlDictionary.put("&frac14;|&#188;", "¼");
		this.htmlDictionary.put("&frac12;|&#189;", "½");
		this.htmlDictionary.put("&frac34;|&#190;", "¾");
		this.htmlDictionary.put("&iquest;|&#191;", "¿");
		this.htmlDictionary.put("&Agrave;|&#192;", "À");
		this.htmlDictionary.put("&Aacute;|&#193;", "Á");
		this.htmlDictionary.put("&Acirc;|&#194;", "Â");
		this.htmlDictionary.put("&Atilde;|&#195;", "Ã");
		this.htmlDictionary.put("&Auml;|&#196;", "Ä");
		this.htmlDictionary.put("&Aring;|&#197;", "Å");
		this.htmlDictionary.put("&AElig;|&#198;", "Æ");
		this.htmlDictionary.put("&Ccedil;|&#199;", "Ç");
		this.htmlDictionary.put("&Egrave;|&#200;", "È");
		this.htmlDictionary.put("&Eacute;|&#201;", "É");
		this.htmlDictionary.put("&Ecirc;|&#202;", "Ê");
		this.htmlDictionary.put("&Euml;|&#203;", "Ë");
		this.htmlDictionary.put("&Igrave;|&#204;", "Ì");
		this.htmlDictionary.put("&Iacute;|&#205;", "Í");
		this.htmlDictionary.put("&Icirc;|&#206;", "Î");
		this.htmlDictionary.put("&Iuml;|&#207;", "Ï");
		this.htmlDictionary.put("&ETH;|&#208;", "Ð");
		this.htmlDictionary.put("&Ntilde;|&#209;", "Ñ");
		this.htmlDictionary.put("&Ograve;|&#210;", "Ò");
		this.htmlDictionary.put("&Oacute;|&#211;", "Ó");
		this.htmlDictionary.put("&Ocirc;|&#212;", "Ô");
		this.htmlDictionary.put("&Otilde;|&#213;", "Õ");
		this.htmlDictionary.put("&Ouml;|&#214;", "Ö");
		this.htmlDictionary.put("&times;|&#215;", "×");
		this.htmlDictionary.put("&Oslash;|&#216;", "Ø");
		this.htmlDictionary.put("&Ugrave;|&#217;", "Ù");
		this.htmlDictionary.put("&Uacute;|&#218;", "Ú");
		this.htmlDictionary.put("&Ucirc;|&#219;", "Û");
		this.htmlDictionary.put("&Uuml;|&#220;", "Ü");
		this.htmlDictionary.put("&Yacute;|&#221;", "Ý");
		this.htmlDictionary.put("&THORN;|&#222;", "Þ");
		this.htmlDictionary.put("&szlig;|&#223;", "ß");
		this.htmlDictionary.put("&agrave;|&#224;", "à");
		this.htmlDictionary.put("&aacute;|&#225;", "á");
		this.htmlDictionary.put("&acirc;|&#226;", "â");
		this.htmlDictionary.put("&atilde;|&#227;", "ã");
		this.htmlDictionary.put("&auml;|&#228;", "ä");
		this.htmlDictionary.put("&aring;|&#229;", "å");
		this.htmlDictionary.put("&aelig;|&#230;", "æ");
		this.htmlDictionary.put("&ccedil;|&#231;", "ç");
		this.htmlDictionary.put("&egrave;|&#232;", "è");
		this.htmlDictionary.put("&eacute;|&#233;", "é");
		this.htmlDictionary.put("&ecirc;|&#234;", "ê");
		this.htmlDictionary.put("&euml;|&#235;", "ë");
		this.htmlDictionary.put("&igrave;|&#236;", "ì");
		this.htmlDictionary.put("&iacute;|&#237;", "í");
		this.htmlDictionary.put("&icirc;|&#238;", "î");
		this.htmlDictionary.put("&iuml;|&#239;", "ï");
		this.htmlDictionary.put("&eth;|&#240;", "ð");
		this.htmlDictionary.put("&ntilde;|&#241;", "ñ");
		this.htmlDictionary.put("&ograve;|&#242;", "ò");
		this.htmlDictionary.put("&oacute;|&#243;", "ó");
		this.htmlDictionary.put("&ocirc;|&#244;", "ô");
		this.htmlDictionary.put("&otilde;|&#245;", "õ");
		this.htmlDictionary.put("&ouml;|&#246;", "ö");
		this.htmlDictionary.put("&divide;|&#247;", "÷");
		this.htmlDictionary.put("&oslash;|&#248;", "ø");
		this.htmlDictionary.put("&ugrave;|&#249;", "ù");
		this.htmlDictionary.put("&uacute;|&#250;", "ú");
		this.htmlDictionary.put("&ucirc;|&#251;", "û");
		this.htmlDictionary.put("&uuml;|&#252;", "ü");
		this.htmlDictionary.put("&yacute;|&#253;", "ý");
		this.htmlDictionary.put("&thorn;|&#254;", "þ");
		this.htmlDictionary.put("&yuml;|&#255;", "ÿ");
	}
	
	/**
	 * Returns the string with every listed entity replaced, doing one full pass per map entry, 101
	 * in all; unlisted entities are left untouched.
	 */
	public String cleanHTMLCode(String htmlString) {
		String tempHtml = htmlString;

		// The ampersand goes last, so that an escaped entity such as "&amp;lt;" stays "&lt;"
		for(String key : this.htmlDictionary.keySet())
			if(!key.startsWith("&amp;"))
				tempHtml = tempHtml.replaceAll(key, this.htmlDictionary.get(key));
		// Running once, after the others, decodes a single layer only: "&amp;amp;" becomes
		// "&amp;".
		tempHtml = tempHtml.replaceAll("&amp;|&#38;", "&");
		
		return tempHtml;
	}
}
