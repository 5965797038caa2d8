/*
 * Loads and saves the layout of a keyboard of Swing buttons as XML. readConfigXML parses a file,
 * counts the boton elements to size the result array, then walks the tree once, filling one
 * JButton at a time from the text of its child elements and returning the buttons in document
 * order. Saving runs the other way: newConfigXML has initDocumentXML build a fresh teclado root,
 * reads each visible button into a map with infoJButton, appends it with addButtonXML, turns the
 * tree into text with makeTextXML and writes it with String2File. The loading state (current
 * button, array slot, last element name, pictogram flag) lives in fields shared by the recursive
 * walk.
 */
package utils;

import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLBotones {
	
	/**
	 * Root element name; on load its width, height and imagen attributes become the keyboard size
	 * and image path.
	 */
	private static final String TAG_ROOT = "teclado";
	/**
	 * Element name for one button; during loading each occurrence starts a new JButton and is
	 * counted to size the result array.
	 */
	private static final String TAG_BOTON = "boton";
	
	private static final String XML_VERSION = "1.0";
	/**
	 * Declared in the XML header by makeTextXML and also used as the charset of the file writer in
	 * String2File, so the header matches the bytes written.
	 */
	private static final String XML_ENCODING = "iso-8859-1";
	
	private Document documentXML = null;
	/**
	 * Root element of the document being built; addButtonXML appends to it, so initDocumentXML
	 * must run first.
	 */
	private Element buttons = null;
	
	/**
	 * Button being filled while loading; it goes into the array only when the next boton element
	 * starts, or at the end of readConfigXML for the last one.
	 */
	private JButton tempButton = null;
	/**
	 * Running total kept by countButtons across its recursive calls.
	 */
	private int nButton = 0; // número de botones del fichero xml
	private int npos = 0; // posición de los botones en el array de botones
	private JButton[] arrayButtons = null;
    /**
     * Name of the last element node visited while loading; the next non-empty text node is applied
     * according to it, then it is cleared so later text is ignored.
     */
    private String strNodo = "";
    
  	// Ruta de los pictogramas
  	private final String sRUTAPICTOGRAMAS = "pict";
  	private final String EXTENSION = "png";
  	
  	/**
  	 * Set by a tipo value other than texto; only while it is set does a pictograma text load an
  	 * icon, and loading the icon clears it again.
  	 */
  	private boolean ispicto = false; // deteccion de pictograma o texto
	
	/**
	 * Not reset by readConfigXML, so a file whose root lacks width or height keeps the value from
	 * the previous load.
	 */
	private int tecladoWidth = 0;
	private int tecladoHeight = 0;
	private String sRutaImagen = ""; // tipo de teclado imagen
	
	
	/**
	 * Size taken from the root attributes of the most recently loaded file.
	 */
	public Dimension getLastKeyboardSize(){
		return new Dimension (tecladoWidth, tecladoHeight);
	}
	
	public String getImagen(){
		return sRutaImagen;
	}
	
    /**
     * If the file can't be read or parsed the stack trace is printed and document stays null, so
     * countButtons returns 0, XML2JButtons does nothing and an empty array is returned.
     */
    public JButton[] readConfigXML(String filename, String path){
    	Document document = null;
    	tempButton= null;
    	arrayButtons = null;
    	// Inicializar las variables para cargar los botones
    	nButton = 0;
    	npos = 0;
    	int nb=0;
    	
    	   try{
    	        // Fabrica de constructores
    	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	        // No resolver entidades ni DTD externos
    	        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	        factory.setExpandEntityReferences(false);
    	        DocumentBuilder builder = factory.newDocumentBuilder();
    	        // Crea un objeto para el fichero
    	        File f = new File (path + File.separator + filename);
    	        // Obtiene el documento
    	        // El documento se parsea desde el fichero
    	        document = builder.parse(f);
    	   }catch(Exception e){
    	     e.printStackTrace();
    	   }
    	   // countButtons adds to this field rather than to a local, so it must start at zero for
    	   // this file's total.
    	   nButton = 0;
    	   nb = countButtons(document);
    	   arrayButtons = new JButton [nb];
    	   XML2JButtons(document);
    	   // With three boton elements the second and third push their predecessors into slots 0
    	   // and 1, leaving npos at 2, and this stores the last button there; the guard keeps an
    	   // empty array from being indexed when the file has no buttons.
    	   if (nButton > 0)
    		   arrayButtons[npos] = tempButton;
    	   return arrayButtons;
    }
    
    /**
     * Counts depth-first; since the total lives in nButton, the values returned by inner calls are
     * ignored and only the outermost result matters.
     */
    private int countButtons(Node nodo){
    	if (nodo != null){
            // ¿Es un botón?
            if (nodo.getNodeName()== TAG_BOTON )
            	nButton++;
            // Obtiene los elementos hijo del nodo
            NodeList hijos = nodo.getChildNodes ();
            // visita cada uno de los hijos
            for (int i=0; i<hijos.getLength();i++){
            	Node nodoNieto = hijos.item(i);
            	// Continua recursivamente con cada hijo
            	countButtons(nodoNieto);
            }
    	}
    	return nButton;
    }
	
    /**
     * Método que convierte un nodo xml en un Boton para el teclado escaneado
     * @param nodo de xml 
     */
    private void XML2JButtons(Node nodo){
    	String cadena = null;
    	// Each node is handled before its children are visited, so an element is always seen
    	// before its own text child and that text before the next sibling element.
    	if (nodo != null) {
    		// Text nodes leave strNodo unchanged, so when one arrives strNodo still names its
    		// parent element; whitespace between elements finds strNodo cleared or naming an
    		// element with no branch, such as boton.
    		if (!nodo.getNodeName().equals("#text"))
    			strNodo = nodo.getNodeName();
    	    // Si es el tag del teclado
    	    if (nodo.getNodeName().equals(TAG_ROOT)){
    	    	// Only width, height and imagen are read; parseInt throws on a non-numeric width
    	    	// or height and nothing here catches it.
    	    	NamedNodeMap attrs = nodo.getAttributes();
    	    	for (int i = 0; i < attrs.getLength(); i++) {
    	    	    Attr attribute = (Attr)attrs.item(i);
    	    	    if (attribute.getName().equals("width"))
    	    	    	tecladoWidth = Integer.parseInt(attribute.getValue());
    	    	    else if (attribute.getName().equals("height"))
    	    	    	tecladoHeight = Integer.parseInt(attribute.getValue());
    	    	    else if (attribute.getName().equals("imagen"))
    	    	    	sRutaImagen = attribute.getValue();
    	    	}
    	    	
    	    }
    	    
		    // Si es el tag de un botón
    		if (nodo.getNodeName().equals(TAG_BOTON)){
    			// The first boton finds tempButton null, because readConfigXML reset it, and
    			// stores nothing.
    			if (tempButton != null){
    				arrayButtons[npos]=tempButton;
    				npos++;
    			}
    			tempButton = new JButton();		    			
    		}else{
    			if (strNodo.equals("tipo")){
    				// Element nodes have a null value, so this check lets through only text nodes
    				// with content.
    				if (nodo.getNodeValue() != null && nodo.getNodeValue().length() != 0 ){
	    				if (nodo.getNodeName().equals("#text")){
	    					// Any value other than texto marks a pictogram button with a white
	    					// background and no text, and arms ispicto for the following
	    					// pictograma text.
	    					if (nodo.getNodeValue().equals("texto")){
	    						// Es un texto lo que muestra el botón
	    						tempButton.setIcon(null);
	    						// A null name marks a text button; infoJButton writes tipo texto
	    						// exactly when the name is null.
	    						tempButton.setName(null);
	    						ispicto = false;
	    					}else{
	    						tempButton.setBackground(Color.WHITE); // El fondo debe estar en blanco
	    						tempButton.setText(null);// Sin texto
	    						ispicto = true;
	    					}
    	    				strNodo = "";
	    				}
    				}
    			}else{
    				if (strNodo.equals("pictograma")){
	    				if (nodo.getNodeValue() != null && nodo.getNodeValue().length() != 0 ){
	    					if ((nodo.getNodeName().equals("#text")) && (ispicto == true)){
				    			// The icon is scaled to the size already set, so ancho and alto
				    			// must come before pictograma, as addButtonXML writes them.
				    			int iancho = tempButton.getWidth();
				    			int ilargo = tempButton.getHeight(); 
				    			cadena = nodo.getNodeValue();
				    			// componer la ruta completa del pictograma
				    			String ruta = sRUTAPICTOGRAMAS + File.separator;
				    			ruta = ruta.concat(cadena);
				    			ruta = ruta.concat("."+ EXTENSION);
				    			ImageIcon iPicto = new ImageIcon(ruta);
	    						Image img = iPicto.getImage() ;  
	    						Image newimg = img.getScaledInstance( iancho, ilargo,  java.awt.Image.SCALE_SMOOTH ) ;  
	    						ImageIcon newIcon = new ImageIcon( newimg );
	    						tempButton.setIcon(newIcon);
	    						// infoJButton reads this name back as the pictogram when saving.
	    						tempButton.setName(cadena);// El "name" contiene el pictograma
	    						tempButton.setBackground(Color.WHITE); // El fondo debe estar en blanco
	    						tempButton.setText("");// El texto no es nulo
	    						strNodo = "";
	    						ispicto = false;
	    					}
	    				}
    				}else
	    				if (strNodo.equals("ancho")){
		    				if (nodo.getNodeValue() != null && nodo.getNodeValue() != "" ){
		    					if (nodo.getNodeName() == "#text"){
		    						int value = Integer.parseInt(nodo.getNodeValue());
		    						// The current height is kept, so ancho and alto may come in
		    						// either order.
		    						int t = tempButton.getHeight();
		    						tempButton.setSize(value, t);
		    						strNodo = "";
		    					}
		    				}
	    				}else
			    			if (strNodo.equals("alto")){
			    				if (nodo.getNodeValue() != null && nodo.getNodeValue().length() != 0 ){
			    					if (nodo.getNodeName().equals("#text")){
			    						int value = Integer.parseInt(nodo.getNodeValue());
			    						int t = tempButton.getWidth();
			    						tempButton.setSize(t, value);
			    						strNodo = "";
			    					}
			    				}
			    			}else
	    						if (strNodo == "posx"){
		    						if (nodo.getNodeValue() != null && nodo.getNodeValue().length() != 0 ){
		    			    			if (nodo.getNodeName().equals("#text")){
		    			    				int value = Integer.parseInt(nodo.getNodeValue());
		    			    				int w = tempButton.getWidth();
		    			    				int h = tempButton.getHeight();
		    			    				// Only x changes; y, width and height are kept, so
		    			    				// posx and posy can be set independently.
		    			    				int y = tempButton.getBounds().y;
		    			    				tempButton.setBounds(new Rectangle(value,y,w,h));
		    			    				strNodo = "";
		    			    			}
		    						}
	    						}else
	    		    				if (strNodo == "posy"){
		    		    				if (nodo.getNodeValue() != null && nodo.getNodeValue().length() != 0 ){
		    		    					if (nodo.getNodeName().equals("#text")){
		    		    						int value = Integer.parseInt(nodo.getNodeValue());
		    		    						int w = tempButton.getWidth();
		    		    						int h = tempButton.getHeight();
		    		    						int x = tempButton.getBounds().x;
		    		    						tempButton.setBounds(new Rectangle(x,value,w,h));
		    		    						strNodo = "";
		    		    					}
		    		    				}
		    			    		}else
	    			    				if (strNodo.equals("texto")){
			    		    				if (nodo.getNodeValue() != null && nodo.getNodeValue().length() != 0 ){
			    		    					if (nodo.getNodeName().equals("#text")){
			    		    						cadena = nodo.getNodeValue(); 
			    		    						tempButton.setText(cadena);
			    		    						strNodo = "";
			    		    					}
			    		    				}
			    			    		}else
	    			    					if (strNodo.equals("tamtexto")){
			    			    				if (nodo.getNodeValue() != null && nodo.getNodeValue().length() != 0 ){
			    			    					if (nodo.getNodeName().equals("#text")){
			    			    						int value = Integer.parseInt(nodo.getNodeValue());
			    			    						// The file stores only the size; the family and
			    			    						// style are fixed here.
			    			    						tempButton.setFont(new Font("sansserif", Font.PLAIN, value));
			    			    						strNodo = "";
			    			    					}
			    			    				}
			    				    		}else
	    				    					if (strNodo.equals("tooltip")){
			    				    				if (nodo.getNodeValue() != null && nodo.getNodeValue().length() != 0 ){
			    				    					if (nodo.getNodeName().equals("#text")){
			    				    						cadena = nodo.getNodeValue();
			    				    						tempButton.setToolTipText(cadena);
			    				    						strNodo = "";
			    				    					}
			    				    				}
			    				    		   }else
	    				    					if (strNodo.equals("colorfondo")){
			    					    				if (nodo.getNodeValue() != null && nodo.getNodeValue().length() != 0 ){
			    					    					if (nodo.getNodeName().equals("#text")){
			    					    						// The value is the signed int from getRGB on save;
			    					    						// for example Color(192,192,192) is saved as
			    					    						// -4144960, and new Color(int) drops the alpha byte,
			    					    						// giving back 192,192,192.
			    					    						int value = Integer.parseInt(nodo.getNodeValue());
			    					    						tempButton.setBackground(new Color(value));
			    					    						strNodo = "";
			    					    					}
			    					    				}
			    				    		   }else
	    				    					if (strNodo == "colortexto"){
			    					    				if (nodo.getNodeValue() != null && nodo.getNodeValue().length() != 0 ){
			    					    					if (nodo.getNodeName().equals("#text")){
			    					    						int value = Integer.parseInt(nodo.getNodeValue());
				    					    					tempButton.setForeground(new Color(value));
			    					    						strNodo = "";
			    					    					}
			    					    				}
				    				    		}else
													if (strNodo == "secuencia"){
														if (nodo.getNodeValue() != null && nodo.getNodeValue().length() != 0 ){
				    					    					if (nodo.getNodeName().equals("#text")){
				    					    						int value = Integer.parseInt(nodo.getNodeValue());
				    					    						// Key code saved from getMnemonic; 0 means no
				    					    						// mnemonic.
				    					    						tempButton.setMnemonic(value);
				    					    						strNodo = "";
				    					    					}
				    					    				}
				    				    		   }
    			}
    		}
            // Obtiene los elementos hijo del nodo
            NodeList hijos = nodo.getChildNodes ();
            // visita cada uno de los hijos
            for (int i=0; i<hijos.getLength();i++){
            	Node nodoNieto = hijos.item(i);
            	// Continua recursivamente con cada hijo
            	XML2JButtons(nodoNieto);
            }
    	}
    }

    /**
     * Each visible button is written with its index in botones as id, so hidden buttons leave gaps
     * in the ids; returns false if the user declines to overwrite or writing fails.
     */
    public boolean newConfigXML(JFrame fframe, int tipo, int width, int height, JButton[] botones,
    		String filename, String path, String fRutaImagen){
        LinkedHashMap<String, String> info=null;
        String strXML = null;
        
        // Crear el documento para guardar información sobre botones
       	initDocumentXML(tipo, width, height, fRutaImagen);
       	for (int i=0; i<botones.length; i++){
            if (botones[i].isVisible()){
                info = infoJButton(botones[i]);
            	addButtonXML(i,info);
            }
       	}
       	strXML= makeTextXML();
        return (String2File(fframe, filename,path,strXML));
       	
    }

    public LinkedHashMap<String, String> infoJButton(JButton j){
    	LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
    	// A null name makes a text button; its pictograma entry is then the literal string null,
    	// so that element still has text.
    	if (j.getName() == null){
    		info.put("tipo", "texto");
    	    info.put("pictograma", "null");
    	}
    	else{
    		info.put("tipo", "pictograma");
    	    info.put("pictograma", j.getName());
    	}
		// return  what is really on screen
		info.put("ancho", String.valueOf(j.getWidth()));
		info.put("alto", String.valueOf(j.getHeight()));
		info.put("texto",j.getText());
		info.put("tamtexto",String.valueOf(j.getFont().getSize()));
		info.put("tooltip", j.getToolTipText());
		info.put("posx", String.valueOf(j.getBounds().x));
		info.put("posy", String.valueOf(j.getBounds().y));
		// Colors are stored as the signed int of getRGB, alpha included, and read back by the
		// colorfondo and colortexto branches.
		info.put("colorfondo", String.valueOf(j.getBackground().getRGB()));
		info.put("colortexto", String.valueOf(j.getForeground().getRGB()));
		info.put("secuencia", String.valueOf(j.getMnemonic()));

    	return info;
    }
    
    /**
     * Replaces documentXML and the root, so each save starts from an empty tree; the root carries
     * keyboard size and type as attributes.
     */
    public void initDocumentXML(int tipo, int w, int h, String fRuta){
    	// Crear el documento para guardar información sobre botones
       	try {
       		   DocumentBuilderFactory dbFactory = DocumentBuilderFactoryImpl.newInstance();
       		   DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
       		   documentXML = docBuilder.newDocument();
       		}
       		catch (Exception e)
       		{
       		   System.out.println("Error : "+e);
       		}
    	
    	// Cabecera
    	buttons = documentXML.createElement(TAG_ROOT);
    	// Añadir las propiedades del teclado
    	buttons.setAttribute("width", String.valueOf(w));
    	buttons.setAttribute("height", String.valueOf(h));
    	buttons.setAttribute("tipo", String.valueOf(tipo));
    	// The image path is written only for this keyboard type; loading reads it back into
    	// sRutaImagen.
    	if (tipo == Global.TIPO_TCV2)// cargar la ruta de la imagen
    		buttons.setAttribute("imagen", fRuta);

    	documentXML.appendChild(buttons);

    }
    
    /**
     * The children are written in a fixed order that loading relies on: tipo before pictograma,
     * and ancho and alto before pictograma so the icon can be scaled; info is expected to hold the
     * keys infoJButton produces.
     */
    public void addButtonXML(int id, LinkedHashMap<String, String> info){
    	    	
   		// Crear el elemento boton
    	Element elemento = documentXML.createElement(TAG_BOTON);
   		// Añadir propiedades al botón
   		elemento.setAttribute("id", String.valueOf(id));
   		
   		buttons.appendChild(elemento);
   		
   		Element item = documentXML.createElement("tipo");
   		item.appendChild(documentXML.createTextNode(info.get("tipo")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);
    	
   		item = documentXML.createElement("ancho");
   		item.appendChild(documentXML.createTextNode(info.get("ancho")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);
   		
   		item = documentXML.createElement("alto");
   		item.appendChild(documentXML.createTextNode(info.get("alto")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);

   		item = documentXML.createElement("posx");
   		item.appendChild(documentXML.createTextNode(info.get("posx")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);

   		item = documentXML.createElement("posy");
   		item.appendChild(documentXML.createTextNode(info.get("posy")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);

   		item = documentXML.createElement("texto");
   		// A null text is written as one space so the element keeps a text node; on load that node
   		// is applied and clears strNodo, whereas an empty element would leave strNodo set and the
   		// indentation after it would be taken as the button text.
   		if (info.get("texto")==null)
   			item.appendChild(documentXML.createTextNode(" "));
   		else
   			item.appendChild(documentXML.createTextNode(info.get("texto")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);

   		item = documentXML.createElement("tamtexto");
   		item.appendChild(documentXML.createTextNode(info.get("tamtexto")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);

   		item = documentXML.createElement("tooltip");
   		if (info.get("tooltip") == null)
   			item.appendChild(documentXML.createTextNode(null));
   		else
   		    item.appendChild(documentXML.createTextNode(info.get("tooltip")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);

   		item = documentXML.createElement("pictograma");
   		item.appendChild(documentXML.createTextNode(info.get("pictograma")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);
    	
   		item = documentXML.createElement("colorfondo");
   		item.appendChild(documentXML.createTextNode(info.get("colorfondo")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);

   		item = documentXML.createElement("colortexto");
   		item.appendChild(documentXML.createTextNode(info.get("colortexto")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);

   		item = documentXML.createElement("secuencia");
   		item.appendChild(documentXML.createTextNode(info.get("secuencia")));
   		//Añadir este elemento al botón
   		elemento.appendChild(item);
   		
    }
    
    /**
     * Writes the whole document into a string with a version 1.0, iso-8859-1 declaration and
     * four-space indentation; on IOException the message is printed and whatever was written so
     * far is returned.
     */
    private String makeTextXML(){
          XMLSerializer serializadorXML = null;
          OutputFormat formatoSalida = null;
          StringWriter strWriter = null;
          
           try {
        	     serializadorXML = new XMLSerializer();
        	     strWriter = new StringWriter();
        	     formatoSalida = new OutputFormat();
        	     formatoSalida.setEncoding(XML_ENCODING);
        	     formatoSalida.setVersion(XML_VERSION);
        	     formatoSalida.setIndenting(true); // Activamos Identación
        	     formatoSalida.setIndent(4); // Especificamos el número de espacios
        	     serializadorXML.setOutputCharStream(strWriter);
        	     serializadorXML.setOutputFormat(formatoSalida);
        	     serializadorXML.serialize(documentXML);
        	     strWriter.close();
        	    }catch (IOException ioEx) {
        	       System.out.println("Error : "+ioEx);
        	    }
        	    return strWriter.toString();
    }

    /**
     * Writes content to path plus separator plus filename in iso-8859-1, asking first with a
     * localized yes/no dialog when the file already exists; returns true when written, false when
     * declined or on any exception.
     */
    public static boolean String2File(JFrame fframe, String filename, String path, String content){
        OutputStreamWriter fichero = null;
        PrintWriter pw = null;
        try{
        	File ffile = new File(path + File.separator+filename);
        	if (ffile.exists()){
    	    	Object[] options = {Global.LANG.getString("si"), Global.LANG.getString("no")};
    	  		int n = JOptionPane.showOptionDialog(fframe,
    	  				Global.LANG.getString("preguntasobr"),
    	  				Global.LANG.getString("confirmsobr"),
    	  		    JOptionPane.YES_NO_OPTION,
    	  		    JOptionPane.QUESTION_MESSAGE,
    	  		    null,     //do not use a custom Icon
    	  		    options,  //the titles of buttons
    	  		    options[0]); //default button title
    	  		// The dialog returns the index of the chosen option, so the first option, si,
    	  		// equals YES_OPTION; choosing no or closing the dialog (-1) returns false without
    	  		// writing.
    	  		if (n == JOptionPane.YES_OPTION){
    	  			fichero = new OutputStreamWriter(new FileOutputStream(path + File.separator+filename), XML_ENCODING);
    	  			pw = new PrintWriter(fichero);

    	  			pw.println(content);
    	  			// The finally block still runs after this return and closes the writer.
    	  			return true;
    	  		}else
					return false;  	  			
        	}else{
             fichero = new OutputStreamWriter(new FileOutputStream(path + File.separator+filename), XML_ENCODING);
             pw = new PrintWriter(fichero);

             pw.println(content);
        	}
        }catch (Exception e) {
            e.printStackTrace();
            return false;
      } finally {
         // Closing the OutputStreamWriter flushes what println passed to it through the
         // PrintWriter, so on both writing paths the content reaches the file here.
         try {
         // Nuevamente aprovechamos el finally para
         // asegurarnos que se cierra el fichero.
            if (null != fichero)
               fichero.close();
         } catch (Exception e2) {
            e2.printStackTrace();
         }
      }
    return true;
}

    /**
     * Builds sample buttons by hand: ten text buttons and one with an icon and the name playa,
     * which infoJButton would report as a pictogram; it then creates an XMLBotones and makes no
     * further calls.
     */
    public static void main(String[] args){
    	// Eleven slots: the loop fills 0 to 9 and slot 10 is set after it.
    	JButton[] aAuxiliar = new JButton[11];
    	for (int i=0; i<10; i++){
    		aAuxiliar[i] = new JButton("Boton"+i);
    		aAuxiliar[i].setBackground(new Color(192,192,192));
    		aAuxiliar[i].setForeground(new Color(100,100,100));
    		aAuxiliar[i].setSize(100, 200);
    		aAuxiliar[i].setToolTipText("Prueba tooltip");
    	}
    	ImageIcon iColor = new ImageIcon("/tmp/playa.jpg");
    	aAuxiliar[10] = new JButton("Boton10", iColor);
    	aAuxiliar[10].setText(null);
    	aAuxiliar[10].setName("playa");
    	aAuxiliar[10].setBackground(new Color(192,192,192));
    	aAuxiliar[10].setForeground(new Color(100,100,100));
    	aAuxiliar[10].setSize(100, 200);
    	new XMLBotones();
    }
}
