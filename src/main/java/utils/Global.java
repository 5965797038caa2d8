package utils;

import editor.ConnectDB;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Clase utilidades globales de la aplicación, contiene información común a 
 * distintas clases.
 */

public class Global {
    
    // Version
    public static final String VERSION = "1.2.8";
    
    // Caracteres del sistema
    public static final String SEPARADOR_SYS = System.getProperty("file.separator");
    /**
     * Eight non-breaking spaces (U+00A0) rather than plain spaces, which HTML rendering would
     * collapse into a single space.
     */
    public static final String TAB = "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
    
    // Fuentes displayables por defecto
    public static final String[] FONTS_DISPLAYABLE = {"Arial", "Arial Black", "Comic Sans MS", 
        "Courier New", "Georgia", "Impact", "Sarakanda","Times New Roman", "Trebuchet MS", "Verdana"};
    
    // Longitudes y expresión regular de los nombres de botones del editor y documentos
    public static final int DOCNAME_LENGTH = 30;
    public static final int BUTTONNAME_LENGTH = 30;
    //       Caracteres alfabeticos
    public static final String ALPHA_REGEX = "a-zA-ZÂÃÄÀÁÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõöøùúûüýþÿ";
    /**
     * 1 to BUTTONNAME_LENGTH characters of letters, digits, underscore, hyphen or whitespace.
     * Unlike document names, it may start with a digit, so "1 Casa" matches.
     */
    public static final String BUTTONNAME_REGEX = "^(["+ALPHA_REGEX+"0-9_\\-\\s]{1,"+BUTTONNAME_LENGTH+"})$";
    /**
     * Must start with a letter and is 1 to DOCNAME_LENGTH (30) characters long. The single-letter
     * branch is needed because the second branch needs at least two characters: "A" matches the
     * first branch, "A1 doc" the second, "1doc" neither.
     */
    public static final String DOCNAME_REGEX = "^(["+ALPHA_REGEX+"]|["+ALPHA_REGEX+"]["+ALPHA_REGEX+"0-9_\\-\\s]{1,"+(DOCNAME_LENGTH-1)+"})$";
    
    // Expresion regular para rangos de tablas
    public static final String TABLE_REGEX = "^(0?[1-9]|1[0-9]|20)$"; 
    /**
     * Stored list items must not contain "/", or they split into extra elements when read back.
     */
    public static final String TOKEN_SEPARATOR = "/";    // Token para guardar listas de elementos en la base de datos
    
    // Base de datos
    public static ConnectDB DB_HANDLER;        // Variable para gestión de la base de datos
    /**
     * Empty until a database is opened, and it can be reassigned at run time.
     */
    public static String DB_FILE = "";         // Nombre de la base de datos en uso
    public static final String DB_EXT = "sqlite";        // Extensión para los archivos de la base de datos
    
    // Documentos
    public static final String DOC_EXT = "tca";      // Extensión para los documentos
    public static final String DOC_EXPORT_EXT = "rtf"; // Extensión para los documentos exportados
    
    // Archivos de configuración
    public static final String CONF_EXT = "cfg";      // Extensión para archivos de configuración
    
    // Imágenes
    public static final String PICT_FOLDER = "pict";  // Carpeta de imagenes para el sistema de comunicación
    public static final String PICT_EXT = "png"; // Extensión de las imagenes del sistema
    /**
     * Holds ".png", including the dot, for appending directly to file names.
     */
    public static final String PICT_EXT_PUNTO = "."+PICT_EXT; // Extensión de las imagenes del sistema
    /**
     * The file name of the fallback picture, giving pict/0.png on a "/" separator system.
     */
    public static final String DEFAULT_PICT = "0"; // Codigo predeterminado imagenes
    //Imagen por defecto en caso de error al leer o examinar un archivo de imagen
    public static final String FILE_ERROR_IMAGE = PICT_FOLDER + SEPARADOR_SYS + DEFAULT_PICT + PICT_EXT_PUNTO; 
    
    // Carpetas dentro del directorio de la aplicación
    public static final String IMG_FOLDER = "img";          // Carpeta de imagenes de los iconos
    public static final String DB_FOLDER = "db";            // Carpeta de las bases de datos de usuario
    /**
     * The working directory at launch, not the location of the jar. Relative folders such as db or
     * role are resolved against it.
     */
    public static final String INSTALL_FOLDER = System.getProperty("user.dir"); // Carpeta de instalación
    public static final String ROL_FOLDER = "role";         // Carpeta de los perfiles de usuario
    public static final String USERS_FOLDER = "profile";    // Carpeta de los usuarios del sistema
    public static final String DOC_FOLDER = "docs";         // Carpeta de los documentos
    /**
     * The JVM temporary directory; it may or may not end with a separator.
     */
    public static final String TEMP_FOLDER = System.getProperty("java.io.tmpdir"); // Carpeta de archivos temporales
    
    // Nombre de los archivos de imagen en la pila de imagenes
    public static final String SPLASH_IMG = "splash";               // Fondo del splash screen
    public static final String SPLASH_CREDITS = "splash2";          // Fondo
    public static final String PRINT = "guardar";                   // Header ventana imprimir
    public static final String CREDITS_IMG = "logo";                // Logo de la ventana de Acerca de
    public static final String USER_AVATAR = "user";                // Fondo campo nombre de usuario
    public static final String USER_SWITCH = "cambiaUsr";           // Imagen botón para cambio de usuario
    public static final String NEWDOC = "nuevoDocumento";           // Imagen botón nuevo documento
    public static final String OPENDOC = "abrirDocumento";          // Imagen botón abrir documento
    public static final String ADMINLOCK = "candado";               // Candado del panel de administración
    public static final String LANGUAGESET = "idioma";        // Selector de idioma de la ventana de inicio
    public static final String BANNER = "intro";                    // Banner de el panel de administración
    
    // Imagen para el icono de la aplicación
    public static final String FAVICON_ED = IMG_FOLDER + SEPARADOR_SYS + "favicon.png";
    public static final String FAVICON_ED_MIN = IMG_FOLDER + SEPARADOR_SYS + "faviconMin.png";
    public static final String FAVICON_TV = IMG_FOLDER + SEPARADOR_SYS + "tareas.png";
    
    // Nombre del jToggleButtons de los grupos de botones
    public static final String G1_BUTTONS = "copiarOPegar/deshacer";
    /**
     * Group names are joined with the same "/" as TOKEN_SEPARATOR.
     */
    public static final String G2_BUTTONS = "fuente/color/aumentar/disminuir/negrita/cursiva/subrayado";
    public static final String G3_BUTTONS = "insertarImagen/insertarTabla/insertarVineta/insertarNumeracion";  
    public static final String G4_BUTTONS = "sangria/interlineado";
    public static final String G5_BUTTONS = "pictogramas/tareas/cambiarColorFondo/resalta"; 

    // Colores señalización respuesta
    public static final Color RIGHT = Color.decode("#0000FF");
    public static final Color WRONG = Color.decode("#BF0000");
    public static final Color FIELD_ERROR_COLOR = Color.decode("#F28888");
    
    // Umbral de color
    public static final double COLOR_THRESHOLD = 17000.0;
    
    // Documentos y plantillas
    public static final float LINE_SPACING = 17.5f; // Interlineado documentos
    public static final float INDENTATION = 70;     // Sangría documentos
    public static final String FONT_FAMILY = "Sarakanda";      // Fuente predeterminada
    public static final int FONT_SIZE = 14;         // Tamaño de fuente predeterminado
    /**
     * Queried once at class load. In a headless environment Toolkit throws HeadlessException, so
     * Global fails to initialize.
     */
    public static final int DPI = Toolkit.getDefaultToolkit().getScreenResolution(); // Resolución
    public static final float PADDING_INCH = 0.5f;    // Margen en pulgadas de un documento
    /**
     * At 96 DPI: round(96 × 0.5) = 48 px.
     */
    public static final int PADDING_PIX = Math.round(DPI*PADDING_INCH); // Margen en pixeles de un documento
    /**
     * At 96 DPI: round(8.3 × 96) = round(796.8) = 797 px. The height below is round(11.7 × 96) =
     * 1123 px.
     */
    public static final int PAGE_WIDTH = Math.round(8.3f * DPI);        // Anchura de una página A4
    public static final int PAGE_HEIGHT = Math.round(11.7f * DPI);      // Altura de una página A4
    public static final String TABLE_BORDER = "border-width: 2px; border-style: solid; border-color: black";
    public static final String TD_BORDER = "border-width: 1px; border-style: solid; border-color: black";
    
    // Número máximo de paginas por usuario
    public static final int NMAXPAGUSER = 9;
    
    // Temporizadores
    public static final int AUTOSAVE_INTERVAL = 60000; // (1 min en milisegundos) Miliseg. tiempo autoguardado
    public static final int PREVI_RESPONSE = 2000;     // ( 2 seg en milisegundos ) Miliseg. para respuesta botonera TCV  
    /**
     * PREVI_RESPONSE above is 2 s. This 4 s value is for how long the preview image is shown.
     */
    public static final int PREVI_INTERVAL = 4000;     // ( 4 seg en milisegundos ) Miliseg. de la imagen previsualizada botonera TCV
   
    // Temporizadores para señalizar campos con error
    public static final int FIELD_RESPONSE = 10;          // ( 10 miliseg ) Miliseg. para señalar un campo con error
    
    // Variables de color
    public static final Color TOOLTIP_BACKGROUND = Color.decode("#ADD9FF");
    public static final Color BUTTON_BACKGROUND = Color.decode("#FFFFFF");
    public static final Color DEFAULT_BORDER = Color.decode("#C2E2FF");
    public static final Color DEFAULT_HIGHLIGHT = Color.decode("#409BEB");
    public static final Color PANEL_BACKGROUND = Color.decode("#EEEEEE");

    // Resolución de pantalla
    public static final GraphicsEnvironment GRAPHICS = GraphicsEnvironment.getLocalGraphicsEnvironment();
    /**
     * Must stay declared before the sizes derived from it, since static fields initialize in
     * textual order.
     */
    public static final Dimension SCREEN_DIM = Toolkit.getDefaultToolkit().getScreenSize();
    
    // Tamaño de colores, imagenes y gradientes
    public static final int SWATCH_SIZE = Math.round(SCREEN_DIM.height / 42.67f);
    /**
     * Scales with screen height. On a 1080-px-high screen this is round(48.6) = 49 px, and
     * SWATCH_SIZE above is round(25.3) = 25 px.
     */
    public static final int ICON_SIZE = Math.round(SCREEN_DIM.height / 22.22f);
    /**
     * Scales with screen width. At 1920 px wide: round(4.68) = 5 px on every side of
     * BUTTON_MARGINS.
     */
    public static final int BUTTON_EDGE = Math.round((float) SCREEN_DIM.getWidth() / 410);
    public static final Insets BUTTON_MARGINS = new Insets(BUTTON_EDGE, BUTTON_EDGE, BUTTON_EDGE, BUTTON_EDGE);
    
    // Tamaño de algunas ventanas
    public static final int FRAME_WIDTH = Math.round((float) SCREEN_DIM.getWidth() / 2.55f);
    /**
     * At 1920×1080: height round(461.5) = 462 px and width above round(752.9) = 753 px.
     */
    public static final int FRAME_HEIGHT = Math.round((float) SCREEN_DIM.getHeight() / 2.34f);
    /**
     * A width derived from screen height, so the splash keeps its size across wide screens. At
     * 1080 px high: round(210.9) = 211 px.
     */
    public static final int SPLASH_WIDTH = Math.round((float) SCREEN_DIM.getHeight() / 5.12f);
    
    /**
     * At 1080 px high the point size is round(16.94) = 17.
     */
    public static final Font INTERFACE_FONT = new Font("Trebuchet MS", Font.PLAIN, Math.round((float) SCREEN_DIM.getHeight() / 63.75f));
    
    // Nombre de algunos archivos dentro de las carpetas de perfiles de usuario
    public static final String USER_CONF_XML = "conf.xml";      // Archivo de configuración de usuario
    public static final String USER_CONF_XSD = "conf.xsd";      // Archivo de validación del archivo de configuración
    public static final String USER_FILE_NAME = "usuario";      // Archivo de la BD
    public static final String USER_IMPORT_DOC_LIST = "documentos"; // Lista de documentos cargados a partir de una exportación
    public static final String USER_DEFAULT_DATA_FOLDER = "default";// Carpeta donde están alojados los archivos predeterminados para establecer una cuenta
    
    // Id del usuario predeterminado
    public static final int USER_DEFAULT_TEMP_ID = 0; // Id predeterminado en la extracción de usuarios
    
    // Actualización de la aplicación
    public static final String UPDATE_FOLDER = "tmp_update"; // Nombre de la carpeta temporal donde se descomprime el zip de la actualización
    public static final String UPDATE_FOLDER_PICT = "picto"; // Nombre de la carpeta donde se aloja el pictograma
    public static final String UPDATE_INSERTSQL = "insert.sql";// Nombre del archivo SQL a ejecutar
    
    // Subcarpetas del TCV
    public static final String TCV1_FOLDER = "tcv1"; // Carpeta TCV 1
    public static final String TCV2_FOLDER = "tcv2"; // Carpeta TCV 2
    
    // Extensiones de los archivos del TCV
    public static final String TCV_EXT = "xml"; // Archivos de datos XML
       
    // Identificadores de los distitos tipos de utilización del gestor de TCV
    public static final int TIPO_TCV1 = 1; // Tipo de aplicación
    /**
     * Must stay distinct from TIPO_TCV1.
     */
    public static final int TIPO_TCV2 = 2; // Tipo de aplicación

    // Subcarpetas del TCV2
    public static final String TCV2_IMG_FOLDER = TCV2_FOLDER + File.separator + "img"; // Carpeta de imagenes de TV
    
    // Archivos de los iconos del TCV2
    public static final String RUTA_COLOR = IMG_FOLDER + File.separator + "color.png";   // Icono de color
    
    // Imagenes para los iconos del panel de tareas
    public static final String RUTA_ADAPRO_TCV = IMG_FOLDER + File.separator + "protad.png"; // Icono de adaptación
    public static final String RUTA_IMG_TCV1 = IMG_FOLDER + File.separator + "tv1.png";       // Icono de TCV 1
    public static final String RUTA_IMG_TCV2 = IMG_FOLDER + File.separator + "tv2.png";       // Icono de TCV 2
    
    // Configuración de idioma
    public static final String DEFAULT_LANG = "English"; // Idioma por defecto
    /**
     * Double-brace initialization makes an anonymous HashMap subclass. The map is still mutable,
     * and DEFAULT_LANG must be one of its keys.
     */
    public static final HashMap<String, Locale> LANGUAGES = new HashMap<String, Locale>(){{
        put("English", new Locale("en", "GB")); put("Español", new Locale("es", "ES")); put("Português", new Locale("pt", "PT")); }}; // Idiomas disponibles
    /**
     * Loaded at class init from the JVM default locale, not from DEFAULT_LANG. It is not final, so
     * it can be replaced with another bundle. A missing MessagesBundle throws
     * MissingResourceException during class init.
     */
    public static ResourceBundle LANG = ResourceBundle.getBundle("MessagesBundle", Locale.getDefault(), Thread.currentThread().getContextClassLoader()); // Recursos del idioma
    
    // Adaptación de fuentes TCV
    public static final Font FONT_ADMIN_TITLE = new Font(Global.INTERFACE_FONT.getFontName(), Font.PLAIN, 26);
    /**
     * These reuse the INTERFACE_FONT name but keep fixed point sizes, so they do not scale with
     * the screen.
     */
    public static final Font FONT_ADMIN_USER = new Font(Global.INTERFACE_FONT.getFontName(), Font.PLAIN, 16);
    public static final Font FONT_ADMIN_BUTTON = new Font(Global.INTERFACE_FONT.getFontName(), Font.PLAIN,  18);
    public static final Font FONT_TCV_TFIELD = new Font(Global.INTERFACE_FONT.getFontName(), Font.PLAIN,  16);

    // Adaptación de colores TCV
    public static final Color COLOR_FONDO = new Color(0, 85, 173);       // Color de fondo
    public static final Color COLOR_TEXTO = new Color(43, 43, 43);         // Color de texto
    public static final Color COLOR_TEXTO_BOTON = new Color(43, 43, 43);   // Color del texto en los botones
    public static final Color COLOR_CONTENIDO = new Color(255, 255, 255);  // Color del fondo del contenido
    
}
