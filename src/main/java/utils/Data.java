/*
 * Turns ResultSets into ordered maps and looks up picture IDs for texts or for a user's documents.
 * The word lookups go through ASyntax.getPict with exact matching, and the document lookups go
 * through DataUsers.getLastDocuments. When a multi-word text finds too little as a whole, both
 * kinds of search add rows from each word's own results, one rank at a time.
 */
package utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Data {
  /**
     * Instantiates the List from a Resultset with two fields
     * 
     * @param col1,
     *            col2, data (Resultset)
     * @return LinkedHashMap<String, String>
     */
    public static LinkedHashMap<String, String> ResultSet2LinkedHashMap(final String col1, final String col2,
            final ResultSet data) {
        // The LinkedHashMap keeps row order. A repeated key keeps its first position but takes the
        // later row's value.
        LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
        try {
            while (data.next()) {
                String dat1 = data.getString(col1);
                String dat2 = data.getString(col2);
                // wasNull refers to the last column read, col2, so only a null second column
                // becomes "".
                if (data.wasNull()) {
                    dat2 = "";
                }
                lhm.put(dat1, dat2);
            }
            return lhm;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lhm;
    }
    public static LinkedHashMap<String, String> ResultSet2LinkedHashMap(final String col1, final String col2, final String col3,
            final ResultSet data) {
        LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
        try {
            while (data.next()) {
                String dat1 = data.getString(col1);
                String dat2 = data.getString(col2);
                String dat3 = data.getString(col3);
                if (data.wasNull()) {
                    dat3 = "";
                }
                // The key joins the first two columns with "/". For example, ID 12 and TITLE
                // "Carta" give "12/Carta".
                lhm.put(dat1+"/"+dat2, dat3);
            }
            return lhm;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lhm;
    }
    /**
     * Checks whether String object is empty
     * 
     * @param str
     *            (String object is the input)
     * @return boolean
     */
    public static boolean isEmpty(String str) {
        // True only for length zero, so a string of spaces counts as not empty.
        if (str.length() == 0) {
        	return true;
        }
        return false;
    }
    /**
     * Instantiates the Array
     * 
     * @param palabra
     * @return String[]
     */
    public static String[] buscaItemsLista2(String palabra) {
        ResultSet rs = null;
        ArrayList<String> resultado = new ArrayList<String>();
        String[] resultado2 = null;      
        int num=0;
        try {
            // Equality match (type 4), so only pictures whose text equals the whole input are
            // found.
            rs = ASyntax.getPict(palabra,4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getPict gives null when its query fails: nothing found
            while (rs != null && rs.next()) {
            	resultado.add(rs.getString("IMG_ID"));
            }
            
            num = resultado.size();
            // This gives an empty array when no row matched. The result stays null only if an
            // SQLException happens before this line.
            resultado2 = new String[num];
            for (int i = 0; i < num; i++) {
              resultado2[i] = resultado.get(i);	
			}
        } catch (SQLException e) {
            e.printStackTrace();
        }
                
        try {
            if (rs != null)
                rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultado2;
    }
    /**
     * Instantiates the List
     * 
     * @param palabra
     * @return String[]
     */
    public static String[] buscaItemsLista(String palabra) {
    	ResultSet rs = null;
    	String[] resultado2 = null;
    	String[] palabras = null;
    	int x=0,y=0,npalabras=0;
        int num=0;
 
        // A limit of 0 drops trailing empty pieces, so "gato negro " gives two words.
        palabras=palabra.split(" ",0);
        npalabras=palabras.length;
        ArrayList<String> resultado = new ArrayList<String>();
        try {
        	rs = ASyntax.getPict(palabra,4);
        	while (rs.next()) {
        		resultado.add(rs.getString("IMG_ID"));
        	}
            // If the whole text gives fewer than 6 IDs and has several words, pass y adds the y-th
            // row of each word's lookup, for at most 6 passes. For "gato negro", pass 1 adds the
            // first ID for "gato" and for "negro". The size is checked only between passes, so the
            // result can go past 6.
            while ((resultado.size()<6) && (y<6) && (npalabras>1)) {
                y++;
                for (int i = 0; i < npalabras; i++) {
                    // Each earlier result is closed before rs is reused, because closing it also
                    // closes its statement.
                    rs.close();
                    rs = ASyntax.getPict(palabras[i],4);
                    x=0;
                    while (rs.next()) {
                        x++;
                        if (x==y) {
                        	resultado.add(rs.getString("IMG_ID"));
                        }
                    }
                 }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        	    
        num = resultado.size();
        resultado2 = new String[num];
        for (int i = 0; i < num; i++) {
          resultado2[i] = resultado.get(i);	
		}
        
        try {
            // rs stays null when the lookup failed, for example on an empty text
            if (rs != null)
                rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultado2;
    }

    /**
     * Instantiates the List
     * 
     * @param idUsr
     * @return LinkedHashMap<String, String>
     */
    public static LinkedHashMap<String, String> buscaItemsLista(int idUsr){
        ResultSet rs = null;
        LinkedHashMap<String, String> resultado = null;
        try {
            // Loads the user's latest documents and keys each "ID/TITLE" to its IMG_ID.
            rs = DataUsers.getLastDocuments(String.valueOf(idUsr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        resultado=Data.ResultSet2LinkedHashMap("ID","TITLE","IMG_ID",rs);
        try {
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultado;
    }
    /**
     * Instantiates the List
     * 
     * @param idUsr, texto
     * @return LinkedHashMap<String, String>
     */
    public static LinkedHashMap<String, String> buscaItemsLista(int idUsr, String texto) {
    	// Keyed by TITLE, so documents with the same title collapse into one entry.
    	LinkedHashMap<String, String> resultado = new LinkedHashMap<String, String>();
        ResultSet rs = null;
        String[] palabras = null;
        int x=0,y=0,ndoc=20,npalabras=0;
        int num=0;
        
        palabras=texto.split(" ",0);
        npalabras=palabras.length;
        try {
            rs = DataUsers.getLastDocuments(String.valueOf(idUsr),texto);
            while (rs.next()) {
                String dat1 = rs.getString("TITLE");
                String dat2 = rs.getString("IMG_ID");
                if (rs.wasNull()) {
                    dat2 = "";
                }
                resultado.put(dat1, dat2);
            }
            // This fills the map the same way as the word search, rank by rank across the words.
            // It runs while the map has at most ndoc (20) entries, for up to 21 passes.
            while ((resultado.size()<=ndoc) && (y<=ndoc) && (npalabras>1)) {
                y++;
                for (int i = 0; i < npalabras; i++) {
                    rs.close();
                    rs = DataUsers.getLastDocuments(String.valueOf(idUsr),palabras[i]);
                    x=0;
                    while (rs.next()) {
                        x++;
                        if (x==y) {
                            String dat1 = rs.getString("TITLE");
                            String dat2 = rs.getString("IMG_ID");
                            if (rs.wasNull()) {
                                // Rows added by the fallback get "6932" for a null IMG_ID, while
                                // rows from the whole-text query get "".
                                dat2 = "6932";
                            }
                            resultado.put(dat1, dat2);
                        }
                    }
                 }
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    return resultado;
    }
}
