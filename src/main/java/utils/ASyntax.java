/*
 * Looks up picture IDs (the IMG_ID column) for words and short phrases in a database that keeps
 * one table per initial letter. getPict builds and runs the query for one search text.
 * AddWordTextRipperLive takes one word at a time and keeps its matches in livePict, so that a new
 * word can join the last one or two matches into a longer phrase. TextRipper does the same over a
 * whole sentence at once, using the raw words rather than earlier matches. The caller owns each
 * ResultSet that getPict returns and must close it.
 */
package utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

/**
 * ASyntax.java
 * Description: Procesa el Syntax de Texto
 */
public class ASyntax {
	/**
	 * Each entry is {IMG_ID, matched text}, one per matched phrase in word order. The last two
	 * entries' texts are the prefix of the next phrase lookup, and DeleteWordRipperLive pops
	 * entries from the end.
	 */
	private ArrayList<String[]> livePict = new ArrayList<String[]>();
    /**
     * The type picks the match rule: 1 starts with, 2 ends with, 3 contains, 4 equals. Any other
     * type leaves sql null. On an SQLException it prints "error" and returns null instead of a
     * ResultSet.
     */
    public static ResultSet getPict(String search, int type) {
    	Statement stat = null;
    	ResultSet rs = null;
    	// A search whose first character is in this set is looked up in the table "noletter"
    	// instead of a letter table.
    	String simb = "1234567890¿?¡!";
    	String sql = null;
    	String search2 = "";
    	// valores de busqueda, pasados como parametros de la consulta
    	String param1 = null;
    	String param2 = null;

        // Both the lower-case form and the capitalised form are bound, so "DIRECTOR" matches
        // TEXTPIC "director" or "Director".
        search = search.toLowerCase();
        // The table name is the first character, with its accent stripped. For example, "Árbol"
        // gives "á" and then table "a", while "¿Qué" gives table "noletter".
        String tabla = search.substring(0, 1);
        search2 = search.substring(0, 1).toUpperCase() + search.substring(1);
        tabla = tabla.toLowerCase();
        tabla = NotAccent(tabla);
        if (simb.indexOf(tabla) != -1) tabla = "noletter";
        
        // Only the two values are bound as parameters. The table name cannot be a bind parameter,
        // so it is joined into the SQL text, and only rows with STATEPIC 'A' are searched.
        switch(type){
        case 1:
            //comienza por
            sql = "SELECT * FROM " + tabla + " WHERE " + tabla + ".STATEPIC='A' AND ("+ tabla +".TEXTPIC LIKE ? OR "
                        + tabla +".TEXTPIC LIKE ?)" ;
            param1 = search + "%";
            param2 = search2 + "%";
            break;
        case 2:
            //termina por
            sql = "SELECT * FROM " + tabla + " WHERE " + tabla + ".STATEPIC='A' AND ("+ tabla +".TEXTPIC LIKE ? OR "
                        + tabla +".TEXTPIC LIKE ?)" ;
            param1 = "%" + search;
            param2 = "%" + search2;
            break;
        case 3:
            //Contenga
        	sql = "SELECT * FROM " + tabla + " WHERE " + tabla + ".STATEPIC='A' AND ("+ tabla +".TEXTPIC LIKE ? OR "
                        + tabla +".TEXTPIC LIKE ?)" ;
            param1 = "%" + search + "%";
            param2 = "%" + search2 + "%";
            break;
        case 4:
            //sea igual
            sql = "SELECT * FROM " + tabla + " WHERE " + tabla + ".STATEPIC='A' AND ("+ tabla +".TEXTPIC =? OR "
                        + tabla +".TEXTPIC =?)" ;
            param1 = search;
            param2 = search2;
            break;

        }
        
        
        try {
      	  // The shared statement is used only to reach its connection, and the query is prepared
      	  // on that same connection.
      	  stat = Global.DB_HANDLER.getStatement();
          PreparedStatement ps = stat.getConnection().prepareStatement(sql);
          // Closing the result set closes this statement too
          ps.closeOnCompletion();
          ps.setString(1, param1);
          ps.setString(2, param2);
          rs = ps.executeQuery();
    	 } catch (SQLException e) {
    		 System.out.println("error");
    	 }
    	return rs;
    }
    /**
     * Each character of original is replaced by the character at the same position in ascii. The
     * two strings must keep equal lengths, or the pairs shift out of line.
     */
    private static String NotAccent(String str){
    	String original = "áàäâéèëêíìïóòöôúùüñÁÀÄÉÈËÍÌÏÓÒÖÚÙÜÑçÇ";
        String ascii = "aaaaeeeeiiioooouuunAAAEEEIIIOOOUUUNcC";
        String output = str;
        for (int i = 0; i < original.length(); i++) {
            output = output.replace(original.charAt(i), ascii.charAt(i));
        }
    	return output;
    }
    /**
     * Removes the last lastwords entries from livePict, and zero removes nothing. It undoes
     * matches the caller has dropped.
     */
    public void DeleteWordRipperLive(int lastwords){
    	for (int i = 0; i < lastwords; i++) {
    		livePict.remove(livePict.size() - 1);
		}

    }
    /**
     * Returns {number of earlier entries absorbed, IMG_ID}, or null when nothing matched. On null,
     * livePict is unchanged and the word is not kept, so it never joins a later phrase.
     */
    public String[] AddWordTextRipperLive(String str){
    	ArrayList<String[]> tmp = new ArrayList<String[]>();
    	ResultSet rs = null;
    	boolean sip = false;
    	int bultimo = 0;
    	String[] resultado = new String[2];
    	String[] mstring = null;
    	
    	// "." is escaped because replaceAll takes a regular expression, in which an unescaped dot
    	// matches any character.
    	str = str.replaceAll("\\." , " ");
        str = str.replaceAll(",", " ");
        str = str.replaceAll(";", " ");
        str = str.replaceAll("!", " ");
        str = str.replaceAll("¡", " ");
        str = str.replaceAll("¿", " ");
        mstring = str.split(" ");
        
        try {
        	// The whole input, without its punctuation, is looked up as one word; the split pieces
        	// in mstring are not used here.
        	String palabra = str.trim();
        	sip = false;
    		tmp.clear();
    		// An entry's text can already hold several words, so this window can be longer than
    		// three words. For example, with entries "director" and "de", the input "orquesta"
    		// looks up "director de orquesta" exactly.
    		if (livePict.size()>=2) {
    			String p3 = livePict.get(livePict.size()-2)[1] + " " + livePict.get(livePict.size()-1)[1] + " " + palabra;
    			rs = ASyntax.getPict(p3,4);
    			if (rs.next()) {
    				String[] t = new String[2];
    				t[0] = rs.getString("IMG_ID");
    				t[1] = p3;
    				tmp.add(t);
        			sip = true;
        			bultimo = 2;
        		}
    			rs.close();
			}
    		if (livePict.size()>=1) {
    			String p2 = livePict.get(livePict.size()-1)[1] + " " + palabra;
    			rs = ASyntax.getPict(p2,4);
    			// The two-word query still runs after a three-word hit, but !sip keeps the longer
    			// match.
    			if (rs.next() && !sip) {
    				String[] t = new String[2];t[0] = rs.getString("IMG_ID");
    				t[1] = p2;
    				tmp.add(t);
        			sip = true;
        			bultimo = 1;
        		}
    			rs.close();
			}
        	rs = ASyntax.getPict(palabra,4);
			// The word on its own is the last choice, used only when neither window matched.
			if (rs.next() && !sip) {
				String[] t = new String[2];t[0] = rs.getString("IMG_ID");
				t[1] = palabra;
				tmp.add(t);
			}
        	rs.close();
        	// The absorbed entries are removed before the combined one is added, so each phrase
        	// has one entry. For example, when bultimo is 2, "director" and "de" are replaced by
        	// "director de orquesta".
        	if (bultimo == 2) {livePict.remove(livePict.size()-1);livePict.remove(livePict.size()-1);}
        	if (bultimo == 1) livePict.remove(livePict.size()-1);
        	// sip lets at most one hit into tmp, so tmp.get(0) is the chosen match.
        	if (tmp.size()>0) {
        		livePict.add(tmp.get(0));
        		resultado[0] = String.valueOf(bultimo);
        		resultado[1] = tmp.get(0)[0];
        		return resultado;
        	} else {
        		return null;
        	} 
 	     } catch (Exception e) {
 	    	 e.printStackTrace();
 	     } 
 	     return null;

    }
    /**
     * Batch version over space-separated words. At word i it tries the three-word window ending at
     * i, then the two-word window, then the word alone. resultado holds one slot a word, and a
     * window hit empties the slots of the earlier words it takes in.
     */
    public static String[] TextRipper(String str) {
    	// Holds one slot per word, in word order. A slot stays null when its word matched nothing
    	// or was taken into a later window.
    	ArrayList<String> resultado = new ArrayList<String>();
    	ArrayList<String> tmp = new ArrayList<String>();
    	ResultSet rs = null;
    	boolean sip = false;
    	boolean bultimo1 = false;
    	boolean bultimo2 = false;
    	String[] resultado2 = null;
    	String[] mstring = null;
    	 
    	 str.replaceAll("\\." , " ");
         str.replaceAll(",", " ");
         str.replaceAll(";", " ");
         str.replaceAll("!", " ");
         str.replaceAll("¡", " ");
         str.replaceAll("¿", " ");
         mstring = str.split(" ");
         
         for (int i = 0; i < mstring.length; i++) {
    		resultado.add(null);
    		try {
    			String palabra = mstring[i].trim();
    			// From the third word on, it tries the three-word window first, then the two-word
    			// window, then the word alone.
    			if (i>1) {
    				bultimo1 = false;
    				bultimo2 = false;
	    			sip = false;
	    			tmp.clear();
	    			String p3 = mstring[i-2].trim() + " " + mstring[i-1] + " " + palabra;
	    			String p2 = mstring[i-1] + " " + palabra;
	    			rs = ASyntax.getPict(p3,4);
	    			if (rs.next()) {
	    				tmp.add(rs.getString("IMG_ID"));
	        			sip = true;
	        			bultimo2 = true;
	        		}
	    			rs.close();
	    			rs = ASyntax.getPict(p2,4);
	    			if (rs.next() && !sip) {
	    				tmp.add(rs.getString("IMG_ID"));
	        			sip = true;
	        			bultimo1 = true;
	        		}
	    			rs.close();
	    			rs = ASyntax.getPict(palabra,4);
					if (rs.next() && !sip) {
						tmp.add(rs.getString("IMG_ID"));
					}

    			} else {
    				// The second word has only one earlier word, so there is no three-word window.
    				if (i==1) {
    					bultimo1 = false;
	    				sip = false;
	    				tmp.clear();
	    				String p2 = mstring[i-1] + " " + palabra;
	        			rs = ASyntax.getPict(p2,4);
	        			if (rs.next() && !sip) {
	        				tmp.add(rs.getString("IMG_ID"));
	            			sip = true;
	            			bultimo1 = true;
	            		}
	        			rs.close();
	        			rs = ASyntax.getPict(palabra,4);
						if (rs.next() && !sip) {
							tmp.add(rs.getString("IMG_ID"));
						}
					} else{
	    				if (i==0) {
		    				tmp.clear();
		        			rs = ASyntax.getPict(palabra,4);
							if (rs.next()) {
								tmp.add(rs.getString("IMG_ID"));
							}
						} 
 					}
    			}
	    		rs.close();
	    		// A window hit clears the slots of the earlier words it covers. For "director de
	    		// orquesta" with a three-word hit at i=2, slots 0 and 1 become null and slot 2
	    		// gets the ID.
	    		if (bultimo2) {resultado.set(i-2, null);resultado.set(i-1, null);}
	    		if (bultimo1) resultado.set(i-1, null);
	    		if (tmp.size()>0) resultado.set(i, tmp.get(0));
    		 } catch (Exception e) {
    	    	 e.printStackTrace();
    	     } 
		}
    	
    	// Removing the nulls keeps the remaining IDs in sentence order. The method returns null,
    	// not an empty array, when no word matched.
    	resultado.removeAll(Collections.singleton(null));
    	int n = resultado.size();
    	if (n>0) {
    		resultado2 = new String[n];
    		for (int i = 0; i < n; i++) {
    			resultado2[i] = resultado.get(i);
    		}
    		return resultado2;
    	} else {
    		return null;
    	}
    }
    /**
     * Runs both versions on sample words and prints the IDs found.
     */
    public static void main(String[] args){
    	String[] temporal = new String[2];
    	String[] cadena = TextRipper("Director");
      for (int i = 0; i < cadena.length; i++) {
			System.out.println(cadena[i]);
		}
      System.out.println("*****************************************************");
      ASyntax as = new ASyntax();
      temporal=as.AddWordTextRipperLive("Director");
      System.out.println(temporal[0] + " " + temporal[1]);
      temporal=as.AddWordTextRipperLive("de");
      System.out.println(temporal[0] + " " + temporal[1]);
      temporal=as.AddWordTextRipperLive("orquesta");
      System.out.println(temporal[0] + " " + temporal[1]);
      temporal=as.AddWordTextRipperLive("sda");
      if (temporal!=null)System.out.println(temporal[0] + " " + temporal[1]);
      temporal=as.AddWordTextRipperLive("xxx3o");
      if (temporal!=null)System.out.println(temporal[0] + " " + temporal[1]);
    }

}
