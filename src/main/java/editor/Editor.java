package editor;

import gui.CanvasWindow;
import gui.ImageArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import rtf.HTML2RTF;

import utils.ASyntax;
import utils.Data;
import utils.DataUsers;
import utils.Global;

import virtual.TecladoVirtual1;
import virtual.TecladoVirtual2;

/**
 * Acts as its own listener for toolbar actions, keys, caret moves, undoable edits and window
 * events, so every handler reaches the same fields directly; which branch of actionPerformed runs
 * depends on the action command strings carried by the configured buttons and menu items.
 */
public class Editor 
  extends CanvasWindow
  implements ActionListener, KeyListener, CaretListener, UndoableEditListener, WindowListener {
  
  /**
   * Top-bar buttons built in the constructor; newDoc is matched in actionPerformed by event
   * source, not by action command.
   */
  private JButton newDoc, switchUsr, credits, printDoc;
  /**
   * textArea is the visible editor; textAreaCopy is not placed in any panel here and is used by
   * saveDoc and newDoc to normalise HTML and paint the preview image without touching the caret,
   * selection or overlays of textArea.
   */
  private JTextPane textArea, textAreaCopy;
  private JLabel avatar;
  private JPopupMenu vKeypadMenu;  
  /**
   * Floating legend for the p/b/d/q highlight; whether it is visible also decides, at the end of
   * actionPerformed, if focus returns to the text area at once or on the next window activation.
   */
  private final CanvasWindow PBDQkey;
  private final Login login;
  private final FieldConfirm tableConfig;

  private final JFileChooser imageChooser;
  /**
   * Modal colour dialog around colorPane; only the swatches panel is kept, and its OK listener is
   * what sets bColourAccepted, so actionPerformed can tell OK from cancel once setVisible(true)
   * returns.
   */
  private final JDialog colorChooser;  
  private final JColorChooser colorPane;

  /**
   * Kit installed in textArea; openDoc and newDoc create each document from it, and the editing
   * code reads, writes and inserts HTML through it.
   */
  private ExtendedHTMLKit editorKit;
  /**
   * Document shown in textArea; replaced by openDoc and newDoc and emptied, not set to null, by
   * closeDoc.
   */
  private HTMLDocument document;
  /**
   * Style sheet of the current document; cambiarColorFondo adds rules to it so body, list and
   * table text follow the background scheme.
   */
  private StyleSheet globalStyles;
  /**
   * Collects edits through undoableEditHappened; openDoc and newDoc discard its history so undo
   * cannot reach back into the loading of a document.
   */
  private UndoManager undo;
  private HTML2RTF RTFConverter;
  /**
   * Visible toolbar buttons keyed by their configuration name, rebuilt per user by
   * loadButtonConfig; lookups of buttons that may be hidden are guarded with containsKey.
   */
  private HashMap<String, Button> buttons;

  private FileNameExtensionFilter imgFilter;

  /**
   * saveTimer repeats every Global.AUTOSAVE_INTERVAL milliseconds and is stopped around closeDoc
   * and launchRTF; refresh has zero delay and does not repeat, so each start by caretUpdate gives
   * one run after the pending events.
   */
  private Timer refresh, saveTimer;
  /**
   * Swapped onto the copy/paste button: pasteIcon after copy(), copyIcon after paste().
   */
  private Icon pasteIcon, copyIcon;  
  
  /**
   * bCopy puts the copy/paste button in paste mode; bBuildingList keeps updateUI off the list
   * buttons while insertList rebuilds blocks; bNewListItem hands an Enter inside a list item from
   * keyPressed to keyReleased; bPictosEnabled mirrors the user's configuration while bPictosOn is
   * the live toggle; bPurgeKeyPress makes keyTyped swallow the character of a key keyPressed
   * already handled; bGrabFocus defers focusing to windowActivated.
   */
  private boolean bColourAccepted, bCopy, bBuildingList, bNewListItem, bPictosEnabled, bPictosOn, bPBDQOn, bVKeypadOn, bGrabFocus, bPurgeKeyPress;
  /**
   * iUsrId 0 means no user has logged in; iCurrBgColour indexes bgColours and every per-background
   * colour array; iAutoPictoID only grows, so each picto IMG created in a run gets a distinct ID
   * that backUpPictos and fixPictos use to find it again.
   */
  private int iUsrId, iCurrBgColour, iAutoPictoID;  
  /**
   * An empty sDocId means no document is open (see isDocOpen); sProfilePath ends with a separator
   * so file names are appended to it directly.
   */
  private String sUsrName, sProfilePath, sDocName, sDocId; 
  
  /**
   * Background schemes cycled by cambiarColorFondo; index 0 is the scheme saveDoc forces while
   * writing.
   */
  private static final Color[] bgColours = { 
    Color.decode("#FFFFFF"), 
    Color.decode("#000000"), 
    Color.decode("#FFFF80") 
  };
  
  /**
   * Text colour paired with each background, keyed by the same Color instances as bgColours so
   * that fgColours.get(bgColours[i]) finds an entry for each index.
   */
  private static final HashMap<Color,Color> fgColours = new HashMap<Color,Color>() {
    { put(bgColours[0], Color.BLACK);
      put(bgColours[1], Color.WHITE);
      put(bgColours[2], Color.BLACK);
    }
  };
  
  /**
   * Highlight colours for p, b, d and q with one entry per background index, so
   * mapPBDQ.get(letter)[iCurrBgColour] gives the colour for the current scheme; each array needs
   * bgColours.length entries.
   */
  private static final Color[] colorP   = { Color.decode("#0000C0"), Color.decode("#40FFFF"), Color.decode("#4040FF") };
  private static final Color[] colorB   = { Color.decode("#606060"), Color.decode("#C0C0C0"), Color.decode("#606060") };
  private static final Color[] colorD   = { Color.decode("#006D00"), Color.decode("#40FF40"), Color.decode("#006D00") };
  private static final Color[] colorQ   = { Color.decode("#A300A3"), Color.decode("#FF00FF"), Color.decode("#A300A3") };
  private final HashMap<Character, Color[]> mapPBDQ;
  
  /**
   * Empty paragraph with no top margin, appended wherever a table or list would otherwise end its
   * container, so there is a line after it for the caret.
   */
  private static final String sEmptyParagraph = "<p style=\"margin-top: 0\"></p>";
  // Inside a tag: a character that is neither a bracket nor a quote, or a whole quoted value
  private static final String sInTag = "(?:[^<>\"]|\"[^\"]*\")";
  /**
   * Pictograms are drawn at twice the toolbar icon size.
   */
  private static final int iPictoSize   = 2 * Global.ICON_SIZE;  

  /**
   * Builds the whole window in a fixed order, advancing the splash progress bar between steps:
   * text areas and banner first, then the font and selectLanguage, which sets Global.LANG and
   * Global.DB_FILE, and only after that the database handler and the components whose labels come
   * from Global.LANG. It ends by closing the splash and showing the login window; until a user is
   * loaded the text area stays disabled because reset() disabled it.
   */
  public Editor(String sTitle, int iFontSize, String sLookFeel, JProgressBar progress, CanvasWindow splash) {
    super(sTitle, null, null, null, false, WindowConstants.DO_NOTHING_ON_CLOSE, Global.FAVICON_ED, false);
        
    // Both table dialog fields, rows and columns, use the same format pattern.
    String[] tableFormats = {Global.TABLE_REGEX, Global.TABLE_REGEX};
    progress.setValue(1); progress.paintImmediately(progress.getVisibleRect());
    // With sDocId empty, isDocOpen reports false until a document is opened or created.
    iUsrId = 0; sUsrName = ""; sDocId = ""; sDocName = ""; sProfilePath = "";
    String sIconPath = Global.IMG_FOLDER + Global.SEPARADOR_SYS;
    iCurrBgColour = 0; iAutoPictoID = 0; 

    textArea = new JTextPane();
    if (sLookFeel.equals("Nimbus"))
      textArea.setUI(new BasicTextPaneUI());
    editorKit = new ExtendedHTMLKit();
    textArea.setEditorKit(editorKit);  
    textArea.setContentType("text/html;charset=UTF-8");
    textArea.addKeyListener(this);
    textArea.setBackground(bgColours[iCurrBgColour]);
    // Second pane with its own kit instance; saveDoc and newDoc load HTML into it, so its document
    // never shares elements or style sheet with textArea's.
    textAreaCopy = new JTextPane();
    textAreaCopy.setDoubleBuffered(false);
    textAreaCopy.setEditorKit(new ExtendedHTMLKit());  
    textAreaCopy.setContentType("text/html;charset=UTF-8");
    // The outer border in the background colour pads the text; the inner one-pixel line outlines
    // the page.
    textArea.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(bgColours[iCurrBgColour], Global.PADDING_PIX), 
        BorderFactory.createLineBorder(Global.DEFAULT_BORDER, 1))
    );
    progress.setValue(2); progress.paintImmediately(progress.getVisibleRect());
    
    //Layout of Editor window    
    JPanel centrePanel = new JPanel(new BorderLayout(5,5));    
    JScrollPane scroll = new JScrollPane(textArea);
    centrePanel.add(scroll, BorderLayout.CENTER);
    centrePanel.add(new JLabel(), BorderLayout.WEST);
    // Maximising and populating before the banner is sized matters, because the banner width is
    // taken from textArea.getWidth(), which stays 0 until the pane is laid out.
    maximise();
    populate(centrePanel);
    getWindow().addWindowListener(this);
    // reset() leaves the text area grey and disabled until a user logs in; PBDQkey is still null
    // here, which reset checks for.
    reset();
    getWindow().setVisible(true);
    progress.setValue(3); progress.paintImmediately(progress.getVisibleRect());
    
    //Fija la imagen inicial
    busy(true);
    // The banner occupies offset 0 of the initial document; loadUsr removes that one position when
    // the first user logs in.
    ImageArray iconImages = new ImageArray(Global.BANNER, sIconPath, Global.PICT_EXT);
    // Banner width is the text area width minus the padding border on both sides, e.g. 1000 - 2 *
    // 10 = 980 pixels.
    iconImages.resize(textArea.getWidth()-(2*Global.PADDING_PIX), -1);
    textArea.insertIcon(iconImages.toIcon());
    textArea.paintImmediately(textArea.getVisibleRect());
    RTFConverter = new HTML2RTF();
    progress.setValue(4); progress.paintImmediately(progress.getVisibleRect());

    //Se carga dinamicamente la fuente
    try {
      // Loads the TrueType file named after Global.FONT_FAMILY from the working directory and
      // registers it so that family name resolves in the style rules; on failure a notice is shown
      // and start-up continues.
      Font newFont = Font.createFont(Font.TRUETYPE_FONT, new File(Global.FONT_FAMILY + ".ttf"));
      Global.GRAPHICS.registerFont(newFont);
      progress.setValue(5); progress.paintImmediately(progress.getVisibleRect());
    } catch (Exception e) {
      JOptionPane.showMessageDialog(
        getWindow(), 
        Global.LANG.getString("fuenteMensaje") + Global.FONT_FAMILY + ".ttf", 
        Global.LANG.getString("fuenteTitulo"), 
        JOptionPane.INFORMATION_MESSAGE
      );
    }
    
    // Must run before ConnectDB, since it sets Global.DB_FILE; it may also replace Global.LANG, so
    // every label built after this point uses the chosen language.
    selectLanguage(getWindow(), splash);
    Global.DB_HANDLER = new ConnectDB(Global.INSTALL_FOLDER + Global.SEPARADOR_SYS + Global.DB_FILE);    
    progress.setValue(6); progress.paintImmediately(progress.getVisibleRect());
    
    //Colores usados para resaltar las letras p, b, d y q
    bBuildingList = false; bNewListItem = false; bPurgeKeyPress = false; bGrabFocus = false;
    // Keys are lower-case letters; keyPressed and pbdqParser lower-case the character before
    // lookup, so capitals are highlighted too.
    mapPBDQ = new HashMap<>();    
    mapPBDQ.put('p', colorP); mapPBDQ.put('b', colorB); mapPBDQ.put('d', colorD); mapPBDQ.put('q', colorQ);
    // Legend window disposes on close; actionPerformed, reset and loadUsr open and close it with
    // the highlight toggle.
    PBDQkey = new CanvasWindow(Global.LANG.getString("pbdqTitulo"), null, null, Color.WHITE, false, WindowConstants.DISPOSE_ON_CLOSE, Global.FAVICON_ED, false);
    iconImages = new ImageArray("leyendaPBDQ", sIconPath, Global.PICT_EXT);
    iconImages.resize(Global.FRAME_WIDTH, Global.FRAME_HEIGHT);
    PBDQkey.populate(new JLabel(iconImages.toIcon()));
    progress.setValue(7); progress.paintImmediately(progress.getVisibleRect());

    //Top panel
    newDoc    = CanvasWindow.toSwing(Global.ICON_SIZE, Global.ICON_SIZE, sIconPath, Global.OPENDOC, Global.PICT_EXT, Global.LANG.getString("editorBotonNuevo"), this);
    progress.setValue(8); progress.paintImmediately(progress.getVisibleRect());
    // Built once and reused by every press of the credits button.
    final Credits creditDiag = new Credits(Global.LANG.getString("creditTitulo") + Global.VERSION, getWindow(), Global.FAVICON_ED, Global.FRAME_WIDTH, sIconPath, Global.TEMP_FOLDER, "ed");
    progress.setValue(9); progress.paintImmediately(progress.getVisibleRect());
    credits   = CanvasWindow.toSwing(Global.ICON_SIZE, Global.ICON_SIZE, sIconPath, Global.CREDITS_IMG, Global.PICT_EXT, Global.LANG.getString("editorBotonCreditos"), new ActionListener() { public void actionPerformed(ActionEvent e) { creditDiag.display(); }});
    credits.setAlignmentX(JButton.CENTER_ALIGNMENT);
    progress.setValue(10); progress.paintImmediately(progress.getVisibleRect());
    progress.setValue(11); progress.paintImmediately(progress.getVisibleRect());
    
    //Avatar e iconos de copiar y pegar
    avatar = new JLabel();
    // Copy/paste icons are prepared once so copy() and paste() can swap them without reloading
    // images.
    iconImages = new ImageArray("pegar", sIconPath, Global.PICT_EXT);
    iconImages.resize(Global.ICON_SIZE, Global.ICON_SIZE);
    pasteIcon = iconImages.toIcon();
    iconImages = new ImageArray("copiarOPegar", sIconPath, Global.PICT_EXT);
    iconImages.resize(Global.ICON_SIZE, Global.ICON_SIZE);
    copyIcon = iconImages.toIcon();
    progress.setValue(12); progress.paintImmediately(progress.getVisibleRect());
    
    String[] tableFields = {Global.LANG.getString("tablaFilTexto"), Global.LANG.getString("tablaColTexto")};
    // Rows and columns typed here are parsed as integers in actionPerformed's table branch.
    tableConfig = new FieldConfirm(Global.LANG.getString("tablaTitulo"), tableFields, tableFormats);
    
    progress.setValue(13); progress.paintImmediately(progress.getVisibleRect());
    //Image chooser
    imageChooser = new JFileChooser(System.getProperty("user.home"));
    imgFilter = new FileNameExtensionFilter(Global.LANG.getString("nombreFiltro"), "jpg", "gif", "png");
    
    //Color chooser
    UIManager.put("ColorChooser.resetText", Global.LANG.getString("botonReset")); 
    UIManager.put("ColorChooser.okText", Global.LANG.getString("botonAceptar")); 
    UIManager.put("ColorChooser.cancelText", Global.LANG.getString("botonCancelar")); 
    UIManager.put("ColorChooser.sampleText", Global.LANG.getString("colorPrueba")); 
    UIManager.put("ColorChooser.swatchesRecentText", Global.LANG.getString("colorRecientes")); 
    // Created after the UIManager labels are set, since the chooser panels read those defaults
    // when they are built; the initial colour is the text colour of the current scheme.
    colorPane = new JColorChooser(fgColours.get(bgColours[iCurrBgColour]));
    AbstractColorChooserPanel[] chooserPanels = colorPane.getChooserPanels();    
    // Removes every chooser panel except the swatches one, matched by class name.
    for (int i=0; i<chooserPanels.length; i++) {
      String clsName = chooserPanels[i].getClass().getName();
      if (!clsName.equals("javax.swing.colorchooser.DefaultSwatchChooserPanel"))
          colorPane.removeChooserPanel(chooserPanels[i]);
    }
    // Modal dialog, so actionPerformed resumes only after it closes; the cancel listener is null,
    // leaving bColourAccepted false on cancel.
    colorChooser = JColorChooser.createDialog(getWindow(), Global.LANG.getString("colorTitulo"), true, colorPane, e -> bColourAccepted = true, null);
    progress.setValue(14); progress.paintImmediately(progress.getVisibleRect());
    
    //Login window
    login = new Login(Global.LANG.getString("loginTitulo"), (int)(Global.SCREEN_DIM.height/10.5), Global.SCREEN_DIM.height/105, (int)(Global.SCREEN_DIM.height/10.5), (int)(Global.SCREEN_DIM.height/10.5), this);
    progress.setValue(15); progress.paintImmediately(progress.getVisibleRect());
    
    switchUsr = CanvasWindow.toSwing(Global.ICON_SIZE, Global.ICON_SIZE, sIconPath, Global.USER_SWITCH, Global.PICT_EXT, Global.LANG.getString("nuevoBotonCambioUsr"), new ActionListener() { public void actionPerformed(ActionEvent e) { login.display(); }});
    progress.setValue(16); progress.paintImmediately(progress.getVisibleRect());
    
    // Top bar order matters: newDoc, glue, a placeholder label at index 2 that loadUsr replaces
    // with the user's horizontal toolbar, glue, user switch, gap and avatar.
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
    topPanel.add(newDoc);
    topPanel.add(Box.createHorizontalGlue());
    topPanel.add(new JLabel());
    topPanel.add(Box.createHorizontalGlue());
    topPanel.add(switchUsr);
    topPanel.add(Box.createRigidArea(new Dimension(Global.BUTTON_EDGE, 0)));
    topPanel.add(avatar);
    changeTopPanel(topPanel);
    // Stays hidden until a document is open for a logged-in user.
    getTopPanel().setVisible(false);
    progress.setValue(17); progress.paintImmediately(progress.getVisibleRect());
    
    //Change behaviour of 'tab' and 'space'
    textArea.getInputMap().put(KeyStroke.getKeyStroke("TAB"), "tab");    
    // Tab goes through replaceString, so a selection is replaced by Global.TAB under the same
    // table rules as any other replacement.
    textArea.getActionMap().put("tab", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        replaceString(Global.TAB, textArea.getSelectionStart(), textArea.getSelectionEnd(), document, textArea);
      }
    });
    // Space inserts a non-breaking space, which HTML output keeps as a character rather than
    // collapsing runs of spaces; paste() and the virtual keypad convert spaces the same way, and
    // insertPictos treats it as a word break.
    textArea.getInputMap().put(KeyStroke.getKeyStroke(' '), "nbsp");
    textArea.getActionMap().put("nbsp", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        textArea.replaceSelection("\u00A0");
      }
    });
    
    //Keyboard shortcuts for copy, paste, cut and undo
    textArea.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "undo2");
    // Ctrl+Z, C, V and X are rebound to this class's undo, copy and paste so picto and highlight
    // markup is handled on the way in and out; cut is copy followed by replacing the selection
    // with nothing.
    textArea.getActionMap().put("undo2", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        undo();
      }
    });
    textArea.getInputMap().put(KeyStroke.getKeyStroke("control C"), "copy2");
    textArea.getActionMap().put("copy2", new AbstractAction() {
     public void actionPerformed(ActionEvent e) {
        copy();
      }
    });
    textArea.getInputMap().put(KeyStroke.getKeyStroke("control V"), "paste2");
    textArea.getActionMap().put("paste2", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        paste();
      }
    });
    textArea.getInputMap().put(KeyStroke.getKeyStroke("control X"), "cut2");
    textArea.getActionMap().put("cut2", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        copy();
        replaceString("", textArea.getSelectionStart(), textArea.getSelectionEnd(), document, textArea);
      }
    });
    progress.setValue(18); progress.paintImmediately(progress.getVisibleRect());
    
    //Tema automatico de guardado
    saveTimer = new Timer(Global.AUTOSAVE_INTERVAL, new ActionListener() {
      // Each autosave tick writes the open document through saveDoc; the timer is started or
      // restarted by openDoc, newDoc and launchRTF.
      public void actionPerformed(ActionEvent e) {
        busy(true);
        saveDoc();
        busy(false);
      }
    });    
    // One-shot run after each caret move: the glass pane gets the default cursor, busy(true) and
    // busy(false) are called, and the glass pane is left with the wait cursor.
    refresh = new Timer(0, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        getWindow().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        busy(true);
        busy(false);
        getWindow().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }
    });
    refresh.setRepeats(false);    
    
    undo = new UndoManager();
    // On JVM shutdown, including System.exit from windowClosing, the open document is saved and
    // exported synchronously through closeDoc(true), then the database is closed.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        if (isDocOpen())
          closeDoc(true);
        try { Global.DB_HANDLER.closeDataSource(); }
        catch (SQLException eDB) { System.out.println("Error encountered when closing the database: " + eDB); eDB.printStackTrace(); }
      }
    });
    progress.setValue(19); progress.paintImmediately(progress.getVisibleRect());    
    
    splash.close();
    login.display();
    busy(false);
  }

  /**
   * Chooses the UI language and database file. With exactly one database file in the install
   * folder, its base name gives the locale, e.g. es_ES gives Locale("es", "ES"); with none, the
   * user picks a language from Global.LANGUAGES, preselecting the system language when it is
   * listed, and the matching file is copied from Global.DB_FOLDER. With several files neither
   * branch runs and Global.LANG and Global.DB_FILE stay as they are. Cancelling the prompt exits
   * the program with status 1.
   */
  public static void selectLanguage(Window owner, CanvasWindow splash) {
    String[] dbFiles = new File(Global.INSTALL_FOLDER).list(new FilenameFilter() { public boolean accept(File directorio, String fichero) { return fichero.endsWith("." + Global.DB_EXT); }});
    if (dbFiles.length == 1) {
      // The extension is cut off so the name splits on '_' into language and country, then added
      // back.
      Global.DB_FILE = dbFiles[0].substring(0, dbFiles[0].lastIndexOf('.'));
      String[] localCodes = Global.DB_FILE.split("_"); Global.DB_FILE += "." + Global.DB_EXT;
      Global.LANG = ResourceBundle.getBundle("MessagesBundle", new Locale(localCodes[0], localCodes[1]), Thread.currentThread().getContextClassLoader());
    }
    else if (dbFiles.length == 0) {
      // The system language name is capitalised to match the keys of Global.LANGUAGES, e.g.
      // "español" becomes "Español"; names not listed, or empty, fall back to Global.DEFAULT_LANG.
      String sSysLanguage = Global.LANG.getLocale().getDisplayLanguage();
      System.out.println("Detected language: " + sSysLanguage);      
      if (!sSysLanguage.isEmpty()) {
        sSysLanguage = Character.toUpperCase(sSysLanguage.charAt(0)) + sSysLanguage.substring(1);
        if (!Global.LANGUAGES.containsKey(sSysLanguage))
          sSysLanguage = Global.DEFAULT_LANG;
      }
      else
        sSysLanguage = Global.DEFAULT_LANG;
      ImageIcon languageIcon = new ImageIcon(Global.IMG_FOLDER + Global.SEPARADOR_SYS + Global.LANGUAGESET + "." + Global.PICT_EXT); 
      languageIcon.setImage(languageIcon.getImage().getScaledInstance(Global.ICON_SIZE, Global.ICON_SIZE, Image.SCALE_AREA_AVERAGING));
      // The splash is hidden while the modal language prompt is up and repainted immediately
      // afterwards.
      if (splash != null)
        splash.setVisible(false);
       String sLanguage = (String)JOptionPane.showInputDialog(
          owner,
          Global.LANG.getString("idiomaMensaje"), 
          Global.LANG.getString("idiomaTitulo"), 
          JOptionPane.PLAIN_MESSAGE, 
          languageIcon, 
          Global.LANGUAGES.keySet().toArray(), 
          sSysLanguage
        );
      if (splash != null) {
        splash.setVisible(true);
        splash.getCanvas().paintImmediately(splash.getCanvas().getVisibleRect());
      }
      if (sLanguage != null && sLanguage.length() > 0)
        Global.LANG = ResourceBundle.getBundle("MessagesBundle", Global.LANGUAGES.get(sLanguage), Thread.currentThread().getContextClassLoader());
      else {
        System.out.println(Global.LANG.getString("idiomaError"));
        System.exit(1);
      }
      // The database name is rebuilt from the chosen locale, language and country joined by '_'
      // plus the extension, and DataUsers.copyFile is given the copy in Global.DB_FOLDER as source
      // and the working directory as target.
      Global.DB_FILE = Global.LANG.getLocale().getLanguage() + "_" + Global.LANG.getLocale().getCountry() + "." + Global.DB_EXT;
      DataUsers.copyFile(new File(Global.DB_FOLDER + Global.SEPARADOR_SYS + Global.DB_FILE), new File(Global.DB_FILE));
    }    
    
    // Portuguese maps Swing components to the Brazilian locale; other languages use the language
    // code alone.
    if (Global.LANG.getLocale().getLanguage().equals("pt"))
      JComponent.setDefaultLocale(new Locale("pt", "BR"));
    else
      JComponent.setDefaultLocale(new Locale(Global.LANG.getLocale().getLanguage()));
  }
  
  /**
   * Builds the user's toolbars from the profile's configuration XML and XSD paths and turns
   * visible entries into buttons wired to this listener. bPictosEnabled follows the vertical bar's
   * "pictogramas" entry and forces bPictosOn off when it is hidden. Undo and copy/paste start
   * disabled, buttons are grouped under titled groups, the font entry's combo box is stored as its
   * component, and the credits button is pinned to the bottom of the vertical bar.
   */
  private CustomisedUI loadButtonConfig() throws Exception {
    CustomisedUI toolbars = new CustomisedUI(sProfilePath + Global.USER_CONF_XML, sProfilePath + Global.USER_CONF_XSD);
    bPictosEnabled = toolbars.getVertBar().isVisible("pictogramas");
    if (!bPictosEnabled)
      bPictosOn = false;
    toolbars.getHorizBar().buttoniseVisibles(Global.ICON_SIZE, Global.ICON_SIZE, Global.IMG_FOLDER + Global.SEPARADOR_SYS, Global.PICT_EXT, "fuente", Global.FONTS_DISPLAYABLE, this);
    toolbars.getVertBar().buttoniseVisibles(Global.ICON_SIZE, Global.ICON_SIZE, Global.IMG_FOLDER + Global.SEPARADOR_SYS, Global.PICT_EXT, "", null, this);
    
    buttons = new HashMap<>();
    buttons.putAll(toolbars.getHorizBar().getVisibles());
    buttons.putAll(toolbars.getVertBar().getVisibles());
    if (buttons.containsKey("deshacer"))
      buttons.get("deshacer").enable(false);
    if (buttons.containsKey("copiarOPegar"))
      buttons.get("copiarOPegar").enable(false);
    toolbars.getHorizBar().groupVisibles(Global.G1_BUTTONS, Global.LANG.getString("tituloGrupo1"), Global.BUTTON_EDGE);
    toolbars.getHorizBar().groupVisibles(Global.G2_BUTTONS, Global.LANG.getString("tituloGrupo2"), Global.BUTTON_EDGE);
    toolbars.getHorizBar().groupVisibles(Global.G3_BUTTONS, Global.LANG.getString("tituloGrupo3"), Global.BUTTON_EDGE);
    toolbars.getHorizBar().groupVisibles(Global.G4_BUTTONS, Global.LANG.getString("tituloGrupo4"), Global.BUTTON_EDGE);
    toolbars.getVertBar().groupVisibles(Global.G5_BUTTONS, Global.LANG.getString("tituloGrupo5"), Global.BUTTON_EDGE);
    
    // The font entry's component is a panel; its combo box is stored in its place so updateUI and
    // actionPerformed can cast the component to JComboBox.
    if (buttons.containsKey("fuente")) {
      JPanel menuPanel = (JPanel)buttons.get("fuente").getComponent();
      for (int i=0; i<menuPanel.getComponents().length; ++i)
        if (menuPanel.getComponents()[i] instanceof JComboBox)
          buttons.get("fuente").setComponent((JComboBox)menuPanel.getComponents()[i]);
    }
    
    // Glue pushes the credits button to the bottom of the vertical bar.
    toolbars.getVertBar().getPanel().add(Box.createVerticalGlue());
    toolbars.getVertBar().getPanel().add(credits);
    
    return toolbars;
  }
  
  public int getUsrId() {
    return iUsrId;
  }
  
  public String getUsrName() {
    return sUsrName;
  }
  
  /**
   * Returns the window to the logged-out look: toolbars hidden, legend closed, every toggle off,
   * text area grey and disabled. PBDQkey is null on the constructor's call, which happens before
   * the legend is built.
   */
  public void reset() {
    getTopPanel().setVisible(false);
    ((BorderLayout)((JPanel)getCentre()).getLayout()).getLayoutComponent(BorderLayout.WEST).setVisible(false);
    if (PBDQkey != null) {
      PBDQkey.close();
      getBottomPanel().setVisible(false);
    }    
    bPictosOn = false; 
    bPBDQOn = false; 
    bVKeypadOn = false;
    bCopy = false;
    textArea.setBackground(Color.GRAY);
    textArea.setEnabled(false);
  }
  
  /**
   * Switches to a user, or reloads the current user's configuration when the id is unchanged. For
   * a new id the open document is closed and saved first, or on the very first login the banner at
   * offset 0 is removed; then state is reset and the profile path becomes USERS_FOLDER/id/. Any
   * exception, including the "newDoc cancel" thrown when the user declines to name a first
   * document, sets the id back to 0 and reopens the login window in exit-on-close mode.
   */
  public void loadUsr(int iUsrId, String sUsrName) {
    busy(true);
    if (this.iUsrId != iUsrId) {
      if (isDocOpen())
        closeDoc(false);
      else if (this.iUsrId == 0) {
        // Id 0 means the start-up banner is the only content, so removing one position deletes it.
        try { 
          textArea.getStyledDocument().remove(0,1);
        }
        catch (BadLocationException e1) { System.out.println("Problema al suprimir la imagen de intro"); }
      }
      reset();
      this.iUsrId = iUsrId;
      this.sUsrName = sUsrName;
      sProfilePath = Global.USERS_FOLDER + Global.SEPARADOR_SYS + iUsrId + Global.SEPARADOR_SYS;
    }    
    
    // Avatar and tooltip are refreshed on every call, including same-user reloads.
    ImageArray avatarImage = new ImageArray(Global.USER_AVATAR, sProfilePath, Global.PICT_EXT);
    avatarImage.resize(Global.ICON_SIZE, Global.ICON_SIZE);
    avatar.setIcon(avatarImage.toIcon());
    avatar.setToolTipText(sUsrName);
    
    try {
      CustomisedUI toolbars = loadButtonConfig();
      
      // Folder that receives the RTF exports (see launchRTF and closeDoc); created on demand, and
      // a failure is only logged.
      File dirDocs = new File(sProfilePath + Global.DOC_FOLDER);
      if (!dirDocs.exists())
        if (!dirDocs.mkdir())
          System.out.println("Ha ocurrido un error al crear el directorio " + sProfilePath + Global.DOC_FOLDER);
      
      // Toolbars are installed only once a document is open: the horizontal bar replaces whatever
      // sits at index 2 of the top panel and the vertical bar replaces the west component of the
      // centre panel.
      if (openMostRecent()) {
        getTopPanel().remove(2);
        getTopPanel().add(toolbars.getHorizBar().getPanel(), 2);
        getTopPanel().revalidate();
        getTopPanel().setVisible(true);
        
        JPanel centrePanel = (JPanel)getCentre();
        centrePanel.remove(((BorderLayout)centrePanel.getLayout()).getLayoutComponent(BorderLayout.WEST));
        centrePanel.add(toolbars.getVertBar().getPanel(), BorderLayout.WEST);
        centrePanel.revalidate();
        
        // The keypad menu is built only when the "tareas" button is configured, since
        // loadKeypadMenu disables that button when no keyboards are found.
        if (toolbars.getVertBar().isVisible("tareas"))
          loadKeypadMenu();
        else
          getBottomPanel().setVisible(false);
                
        //Avoid forcing new parsing of pictos and pbdq unless configuration has changed.
        if (this.iUsrId == iUsrId) {
          // A hidden "pictogramas" or "resalta" entry turns its overlay off and strips it from the
          // document; a visible one has its button set to the current flag.
          if (!toolbars.getVertBar().isVisible("pictogramas")) {
            removePictos(document, textArea, false);
            bPictosOn = false;
          }
          else
            buttons.get("pictogramas").setSelected(bPictosOn);
          if (!toolbars.getVertBar().isVisible("resalta")) {
            // Strips from the body start to the last character, restoring the colour stored in
            // each letter's SPAN title.
            pbdqParser(false, getBody(document).getStartOffset(), document.getLength()-1, document, textArea);
            bPBDQOn = false;
            PBDQkey.close();
          }
          else
            buttons.get("resalta").setSelected(bPBDQOn);
        }
        // After a successful login the window becomes a user switcher that only disposes itself
        // when closed.
        login.getWindow().setTitle(Global.LANG.getString("cambioUsrTitulo"));
        login.changeExitMode(WindowConstants.DISPOSE_ON_CLOSE);
      }
      busy(false);
    }
    catch (Exception e) {
      System.out.println("A problem has been encountered when opening the file: " + e);
      busy(false);
      if (e.getMessage() != null && e.getMessage().equals("newDoc cancel"))
        JOptionPane.showMessageDialog(getWindow(), Global.LANG.getString("loginCancelMensaje"), Global.LANG.getString("loginErrorTitulo"), JOptionPane.INFORMATION_MESSAGE);
      else
        JOptionPane.showMessageDialog(getWindow(), Global.LANG.getString("loginErrorMensaje"),  Global.LANG.getString("loginErrorTitulo"), JOptionPane.ERROR_MESSAGE);
      this.iUsrId = 0;
      login.changeExitMode(WindowConstants.EXIT_ON_CLOSE);
      login.display();
    }
  }
  
  /**
   * Compares the squared Euclidean distance in RGB against threshold, so the threshold is in
   * squared units: white against #FFFF80 gives 0 + 0 + 127² = 16129, similar only when threshold
   * is at least 16129.
   */
  private boolean isColorSimilar(Color color1, Color color2, double threshold) {
    double colourDistance = 
        Math.pow(color1.getRed()   - color2.getRed(),   2.0) +
        Math.pow(color1.getGreen() - color2.getGreen(), 2.0) +
        Math.pow(color1.getBlue()  - color2.getBlue(),  2.0);
    if (colourDistance <= threshold) return true; 
    else return false;
  }
  
  /**
   * Recolours [iSelStart, iSelEnd). It walks character runs, removing any FONT color, CSS color
   * and, unless bPBDQ is set, the highlight SPAN, and rewrites each run's attributes wholesale;
   * when the selection ends inside a run, the part after iSelEnd gets that run's original
   * attributes back so only the selection loses its colour. The new foreground is then merged over
   * the range. With no selection the colour becomes an input attribute through
   * StyledEditorKit.ForegroundAction, which acts on the focused editor.
   */
  private void setFontColour(int iSelStart, int iSelEnd, Color newColor, HTMLDocument document, boolean bPBDQ) {
    SimpleAttributeSet attribBackup = null;
    if (iSelEnd > iSelStart) {      
      Element elemento;      
      //Primero se limpian los colores previos
      for (int iPos=iSelStart; iPos<iSelEnd; iPos=elemento.getEndOffset()) {
        // iPos jumps to each run's end, so each character element overlapping the range is visited
        // once.
        elemento = document.getCharacterElement(iPos);
        SimpleAttributeSet attrib = new SimpleAttributeSet(elemento.getAttributes());
        
        if (iSelEnd < elemento.getEndOffset())
          attribBackup = new SimpleAttributeSet(attrib);
        
        if (attrib.isDefined(HTML.Tag.FONT)) {
          SimpleAttributeSet attribFONT = (SimpleAttributeSet)attrib.getAttribute(HTML.Tag.FONT);
          attribFONT.removeAttribute(HTML.Attribute.COLOR);
          if (attribFONT.getAttributeCount() == 0)
            attrib.removeAttribute(HTML.Tag.FONT);
          document.setCharacterAttributes(iPos, elemento.getEndOffset()-iPos, attrib, true);
        }
        
        if (attrib.isDefined(CSS.Attribute.COLOR)) {
          attrib.removeAttribute(CSS.Attribute.COLOR);
          document.setCharacterAttributes(iPos, elemento.getEndOffset()-iPos, attrib, true);
        }
        
        // Keeping the SPAN when bPBDQ is set preserves the stored original colour while the
        // highlight colour is applied.
        if (attrib.isDefined(HTML.Tag.SPAN) && !bPBDQ) {
          attrib.removeAttribute(HTML.Tag.SPAN);
          document.setCharacterAttributes(iPos, elemento.getEndOffset()-iPos, attrib, true);
        }
        
        if (iSelEnd < elemento.getEndOffset()) {
          document.setCharacterAttributes(iSelEnd, elemento.getEndOffset()-iSelEnd, attribBackup, true);
        }
      }
      
      //Ahora se aplica el color elegido
      SimpleAttributeSet attrib = new SimpleAttributeSet();
      // Merged rather than replaced, so bold, size and the other attributes kept above survive.
      StyleConstants.setForeground(attrib, newColor);
      document.setCharacterAttributes(iSelStart, iSelEnd-iSelStart, attrib, false);
    }
    else
      new StyledEditorKit.ForegroundAction(" ", newColor).actionPerformed(null);
  }
  
  /**
   * Switches the p/b/d/q highlight on or off over [iStartParsing, iEndParsing] of the given
   * document and pane, which may be the off-screen copy. Switching on wraps each matching letter
   * in a SPAN whose title keeps its current colour as the integer from Color.getRGB(), or
   * "defecto" if it had none, then paints the colour for the current background. Switching off
   * reads the title back, e.g. "-16777216" gives new Color(-16777216), black, swapped for the
   * scheme's text colour when too close to the background; "defecto" letters lose every colour
   * attribute. The caret is restored afterwards.
   */
  public void pbdqParser(boolean bSwitchOn, int iStartParsing, int iEndParsing, HTMLDocument document, JTextPane textArea) {
    int iIniPosCursor = textArea.getCaretPosition(), iCurrPosCursor = iStartParsing;
    
    textArea.setCaretPosition(iCurrPosCursor);
    // Also bounded by the document length, so callers may pass an end beyond the last character.
    while (iCurrPosCursor <= iEndParsing && iCurrPosCursor <= document.getLength()) {
      try {
        char character = textArea.getText(iCurrPosCursor, 1).toLowerCase().charAt(0);
        if (character == 'p' || character == 'b' || character == 'd' || character == 'q') {
          if (bSwitchOn) {
            SimpleAttributeSet attrib = new SimpleAttributeSet(document.getCharacterElement(iCurrPosCursor).getAttributes());            
            // An existing SPAN means the letter is already highlighted; its stored original colour
            // is kept and only the highlight colour is refreshed, e.g. after a background change.
            if (!attrib.isDefined(HTML.Tag.SPAN)) {
              String sTITLEvalue;
              if (!attrib.isDefined(CSS.Attribute.COLOR))
                sTITLEvalue = "defecto";
              else {
                Color currColour = StyleConstants.getForeground(document.getCharacterElement(iCurrPosCursor).getAttributes());
                sTITLEvalue = String.valueOf(currColour.getRGB());
              }
              attrib = new SimpleAttributeSet();
              SimpleAttributeSet attribSPAN = new SimpleAttributeSet();
              attribSPAN.addAttribute(HTML.Attribute.TITLE, sTITLEvalue);
              attrib.addAttribute(HTML.Tag.SPAN, attribSPAN);
              document.setCharacterAttributes(iCurrPosCursor, 1, attrib, false); 
            }
            setFontColour(iCurrPosCursor, iCurrPosCursor+1, mapPBDQ.get(character)[iCurrBgColour], document, true);
          }
          else {     
            SimpleAttributeSet attrib = new SimpleAttributeSet(document.getCharacterElement(iCurrPosCursor).getAttributes());
            if (attrib.isDefined(HTML.Tag.SPAN)) {
              SimpleAttributeSet attribSPAN = new SimpleAttributeSet((SimpleAttributeSet)attrib.getAttribute(HTML.Tag.SPAN));
              if (!attribSPAN.getAttribute(HTML.Attribute.TITLE).equals("defecto")) {
                Color newColour = new Color(Integer.valueOf((String)attribSPAN.getAttribute(HTML.Attribute.TITLE)));                
                // Restored colours too close to the current background are replaced by the
                // scheme's text colour so the letter stays readable.
                if (isColorSimilar(newColour, bgColours[iCurrBgColour], Global.COLOR_THRESHOLD))
                  newColour = fgColours.get(bgColours[iCurrBgColour]);
                setFontColour(iCurrPosCursor, iCurrPosCursor+1, newColour, document, false);
              }
              else {                
                attrib.removeAttribute(HTML.Tag.SPAN);
                if (attrib.isDefined(CSS.Attribute.COLOR))
                  attrib.removeAttribute(CSS.Attribute.COLOR);                
                if (attrib.isDefined(HTML.Tag.FONT)) {
                  SimpleAttributeSet attribFONT = (SimpleAttributeSet)attrib.getAttribute(HTML.Tag.FONT);
                  attribFONT.removeAttribute(HTML.Attribute.COLOR);
                  if (attribFONT.getAttributeCount() == 0)
                    attrib.removeAttribute(HTML.Tag.FONT);
                }
                document.setCharacterAttributes(iCurrPosCursor, 1, attrib, true);                
              }
            }            
          }          
        }
        iCurrPosCursor++;
      }
      catch (Exception e) {
        // A failure at one position is logged and parsing continues with the next.
        System.out.println("Error al cambiar color de pbdq: " + e);
        e.printStackTrace();
        iCurrPosCursor++;
      }
    } //while
    textArea.setCaretPosition(iIniPosCursor);
  }
  
  public boolean isPictosEnabled() {
    return bPictosEnabled;
  }
  
  /**
   * Builds the component that stands in for a word: the first picto image with the word's HTML as
   * caption underneath. When several pictos match, each click cycles chosenIdx modulo the count,
   * e.g. with 3 ids 0→1→2→0, and reloads the image; such labels also get a hand cursor, a hover
   * border and a tooltip with the count.
   */
  private JLabel newPictoLabel(String sHTMLWord, final String[] pictoIds) {
    ImageArray pictoImage = new ImageArray(pictoIds[0], Global.PICT_FOLDER + Global.SEPARADOR_SYS, Global.PICT_EXT);
    pictoImage.resize(iPictoSize, iPictoSize);
    final JLabel pictoLabel = new JLabel(sHTMLWord, pictoImage.toIcon(), JLabel.CENTER);
    pictoLabel.setMaximumSize(new Dimension(iPictoSize + 10, iPictoSize));
    pictoLabel.setHorizontalTextPosition(JLabel.CENTER);
    pictoLabel.setVerticalTextPosition(JLabel.BOTTOM);
    pictoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    // Alignment sits near the bottom so the caption lines up with the text, e.g. a size of 64
    // gives 64 / 69 ≈ 0.93.
    pictoLabel.setAlignmentY((float)iPictoSize/(iPictoSize + 5));
    // The caption takes the text colour of the current scheme; cambiarColorFondo updates existing
    // labels.
    pictoLabel.setForeground(fgColours.get(bgColours[iCurrBgColour]));    
    pictoLabel.setFont(new Font(Global.FONT_FAMILY, Font.PLAIN, 18));
    if (pictoIds.length > 1) {
      pictoLabel.setToolTipText((pictoIds.length + " " + Global.LANG.getString("pictoTip")));
      pictoLabel.putClientProperty("pictoIds", pictoIds);
      pictoLabel.putClientProperty("chosenIdx", 0);
      pictoLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      pictoLabel.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          int iPictoIdx = ((int)pictoLabel.getClientProperty("chosenIdx")+1) % pictoIds.length;
          pictoLabel.putClientProperty("chosenIdx", iPictoIdx);
          ImageArray pictoImage = new ImageArray(pictoIds[iPictoIdx], Global.PICT_FOLDER + Global.SEPARADOR_SYS, Global.PICT_EXT);
          pictoImage.resize(iPictoSize, iPictoSize);
          pictoLabel.setIcon(pictoImage.toIcon());
        }
      });
      
      pictoLabel.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) { pictoLabel.setBorder(BorderFactory.createLineBorder(Global.DEFAULT_BORDER, 2)); }
        public void mouseExited (MouseEvent e) { pictoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2)); }
      });
    }    
    return pictoLabel;
  }
  
  /**
   * Replaces one word with a picto and returns how many characters were removed, 0 when none. With
   * sWord null the word is found by moving the caret back one word from iWordEnd, skipping pure
   * punctuation and remembering a trailing ? or !; otherwise sWord and its end are given. Pictos
   * come from Data.buscaItemsLista; the picto is a single non-breaking-space IMG element carrying
   * a label component, a fresh ID, the word as TITLE and the word's HTML as ALT. A remembered ?/!
   * gets its own picto from ASyntax.TextRipper. The caret listener is detached meanwhile so
   * updateUI does not run on intermediate moves.
   */
  public int insertPicto(String sWord, int iWordEnd) {
    textArea.removeCaretListener(this);
    int iWordStart, iWordEndPunc = iWordEnd;
    String sEndQuestionMark = "";
    int iCharReplaced = 0;
    try {
      /*Si el parametro sWord es null, la palabra se obtiene del texto anterior al cursor (al teclear).
      Si no, se recibe la palabra ya extraida junto con su posicion final.*/
      if (sWord == null) {
        editorKit.runCommand("caret-previous-word");
        iWordStart = textArea.getCaretPosition();
        sWord = textArea.getText(iWordStart, iWordEnd-iWordStart);
        //"?!" punctuation signs are left in between words. They must be skipped until the
        //true word to parse is found.
        while ( sWord.replaceAll("[\\p{Z}\\s]", "").matches("[^a-zA-ZÂÃÄÀÁÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõöøùúûüýþÿ0-9]") ){
          if (sWord.matches("[!?]"))
            sEndQuestionMark = sWord;          
          iWordEnd = iWordStart;
          editorKit.runCommand("caret-previous-word");          
          iWordStart = textArea.getCaretPosition();
          sWord = textArea.getText(iWordStart, iWordEnd-iWordStart);
        }
      }
      else {
        // Given form: a trailing non-letter at iWordEnd-1 is left out of the word's range.
        if (textArea.getText(iWordEnd-1,1).matches("[^a-zA-ZÂÃÄÀÁÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõöøùúûüýþÿ0-9]"))
          iWordEnd--;  
        if (sWord.endsWith("?") || sWord.endsWith("!")) {
          sEndQuestionMark = sWord.substring(sWord.length()-1);
          sWord = sWord.substring(0, sWord.length()-1);
        }
        // Example: "casa?" ending at 25 → the '?' at 24 moves the end to 24, the word becomes
        // "casa" with "?" remembered, and iWordStart = 24 - 4 = 20.
        iWordStart = iWordEnd - sWord.length();
      }
      
      textArea.setCaretPosition(iWordEndPunc);
      
      String[] pictoIds = Data.buscaItemsLista(sWord);
      if (pictoIds != null && pictoIds.length > 0) {          
        if (bPBDQOn)
          preventInsPBDQ(textArea.getInputAttributes());
        // The label's attributes start from the input attributes after the highlight SPAN is
        // dropped, then become an IMG element.
        SimpleAttributeSet attrib = new SimpleAttributeSet(textArea.getInputAttributes().copyAttributes());
        StringWriter out = new StringWriter();
        // The word is serialised through the kit, then block tags (body, p, lists, tables) and
        // extra whitespace are stripped so only its inline markup remains for the caption and ALT.
        editorKit.write(out, document, iWordStart, iWordEnd-iWordStart);
        String sHTMLWord = out.toString();
        sHTMLWord = sHTMLWord.replaceAll("\\s{2,}|\\n|\\r|</?body>|<p .*?>|</p>|</?li>|</?ol>|</?ul>|</?table>|</?tr>|</td>|<td .*?>", "").trim();
        attrib.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMG);
        attrib.addAttribute(HTML.Attribute.ID,    Integer.toString(iAutoPictoID)); iAutoPictoID++;
        attrib.addAttribute(HTML.Attribute.TITLE, sWord);
        // Double quotes in ALT become '¡'; saveDoc turns them back after pulling ALT out of the
        // tag.
        attrib.addAttribute(HTML.Attribute.ALT,   sHTMLWord.replaceAll("</?html>", "").replace('"', '¡'));                
        StyleConstants.setComponent(attrib, newPictoLabel(sHTMLWord, pictoIds));
        // The picto is inserted after the word, one position further when a mark follows, and only
        // then is the word removed, so the picto ends up where the word was; with a mark, the word
        // is left for the mark's block below.
        if (sEndQuestionMark.isEmpty())
          document.insertString(iWordEnd, "\u00A0", attrib);
        else
          document.insertString(iWordEnd+1, "\u00A0", attrib);
        if (sEndQuestionMark.isEmpty()) {
          document.remove(iWordStart, iWordEnd-iWordStart);
          iCharReplaced = iWordEnd-iWordStart;
        }
      }      
      else if (!sEndQuestionMark.isEmpty())
        iWordStart = iWordEnd;
      
      // When a word picto was not found but a mark was remembered, iWordStart was set to iWordEnd,
      // so the removal below covers the mark alone.
      if (!sEndQuestionMark.isEmpty()) {
        pictoIds = ASyntax.TextRipper(sEndQuestionMark);
        if (pictoIds != null && pictoIds.length > 0) {
          if (bPBDQOn)
            preventInsPBDQ(textArea.getInputAttributes());          
          SimpleAttributeSet attrib = new SimpleAttributeSet(textArea.getInputAttributes().copyAttributes());
          StringWriter out = new StringWriter();
          editorKit.write(out, document, iWordEnd, 1);          
          String sHTMLWord = out.toString();
          sHTMLWord = sHTMLWord.replaceAll("\\s{2,}|\\n|\\r|</?body>|<p .*?>|</p>|</?li>|</?ol>|</?ul>|</?table>|</?tr>|</td>|<td .*?>", "").trim();
          attrib.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMG);
          attrib.addAttribute(HTML.Attribute.ID,    Integer.toString(iAutoPictoID)); iAutoPictoID++;
          attrib.addAttribute(HTML.Attribute.TITLE, sEndQuestionMark);
          attrib.addAttribute(HTML.Attribute.ALT,   sHTMLWord.replaceAll("</?html>", "").replace('"', '¡'));                
          StyleConstants.setComponent(attrib, newPictoLabel(sHTMLWord, pictoIds));
          // The mark's picto goes two positions past the word end when a word picto sits after the
          // mark, or one position otherwise; word and mark are then removed together.
          if (iWordEnd != iWordStart)
            document.insertString(iWordEnd+2, "\u00A0", attrib);
          else
            document.insertString(iWordEnd+1, "\u00A0", attrib);
          document.remove(iWordStart, iWordEnd+1-iWordStart);
          iCharReplaced++;
        }
      }
      
      textArea.addCaretListener(this);
      // The caret now follows a picto, so its component attributes are stripped from the input set
      // before typing resumes.
      preventInsPicto(textArea.getInputAttributes());
      return iCharReplaced;
    }
    catch (Exception eTexto) {
      // On failure the listener and caret are restored and nothing is reported as replaced.
      textArea.addCaretListener(this);
      textArea.setCaretPosition(iWordEndPunc);
      System.out.println("An error was encountered when inserting a pictogram: " + eTexto);
      eTexto.printStackTrace();
      return 0;
    }
  }
  
  /**
   * Scans from iPictosStart to the end of the document, collecting characters into a word and
   * calling insertPicto at each non-alphanumeric character. iIniCaretPos is the caller's caret;
   * the result is how far that caret must move to stay on the same text, since a replaced word of
   * n characters becomes one picto character. Example: a 4-letter word before a caret at 30 gives
   * 1 - 4 = -3; a caret at 12 inside a word spanning 10–14 gives 1 + 14 - 4 - 12 = -1, landing
   * just after the picto at 10.
   */
  public int insertPictos(int iPictosStart, int iIniCaretPos) {
    int iCaretPos = iPictosStart, iCharDelta = 0;
    String sWord = ""; 
    busy(true);
    
    while ( iCaretPos <= document.getLength()) {
      try {
        char character = textArea.getText(iCaretPos, 1).charAt(0);
        // Punctuation other than spaces and newlines is included in the word's range, so
        // insertPicto receives an end past, say, a closing '!'.
        if ( !sWord.trim().replaceAll("[\\p{Z}\\s]", "").isEmpty() && !(Character.isDigit(character) || Character.isLetter(character)) ) {
          if (character != ' ' && character != '\u00A0' && character != '\n')
            iCaretPos++;          
          int iCharReplaced;
          if (sWord.matches("[?|!]") && sWord.charAt(0) == character)
            iCharReplaced = 0;
          else {
            if (Character.toString(character).matches("[?|!]"))
              sWord += character;
            // Spaces, quotes and the inverted marks are dropped before lookup.
            iCharReplaced = insertPicto(sWord.replaceAll("[\\p{Z}\\s\"'¿¡]", ""), iCaretPos);
          }
          
          // Three caret cases: inside the replaced word, at or after it, or before it, which needs
          // no change.
          if (iCharReplaced != 0) {
            if (iIniCaretPos > iCaretPos-iCharReplaced && iIniCaretPos < iCaretPos) {
              iCharDelta += (1 + iCaretPos-iCharReplaced-iIniCaretPos);
              // The scan position is pulled back by the removed characters so scanning resumes
              // right after the new picto.
              iCaretPos-=iCharReplaced;
              iIniCaretPos = iCaretPos;
            }
            else if (iIniCaretPos >= iCaretPos) {
              iIniCaretPos += (1 - iCharReplaced);
              iCaretPos-=iCharReplaced;
              if (iCaretPos <= iIniCaretPos)
                iCharDelta += (1 - iCharReplaced);
            }
            else
              iCaretPos-=iCharReplaced;
          }                          
          sWord = "";
        }
        else
          sWord += character; 
        iCaretPos++;
      }
      catch (BadLocationException e) {
        // Positions that cannot be read are skipped; the loop bound includes getLength().
        iCaretPos++;
      }
    }
    
    busy(false);
    return iCharDelta;
  }

  /**
   * Turns each picto back into its word: for each IMG carrying a component, the label's caption
   * HTML replaces the single picto character, through insertAfterStart at a paragraph start or
   * insertHTML with an empty SPAN in front elsewhere. The restored text is re-highlighted when the
   * highlight is on, not saving, and the caption has no SPAN; it has its highlight removed when
   * the caption carried a SPAN and the caller is saving or the highlight is off.
   */
  private void removePictos(HTMLDocument docModel, JTextPane textArea, boolean bSaving) {
    busy(true);    
    HTMLDocument.Iterator pictoIMG = document.getIterator(HTML.Tag.IMG);
    while (pictoIMG.isValid()) {      
      if (pictoIMG.getAttributes().isDefined(StyleConstants.ComponentAttribute)) {
        try {
          String sHTMLWord = ((JLabel)StyleConstants.getComponent(pictoIMG.getAttributes())).getText().replaceAll("<html>|</html>", "");
          int iPictoPos = pictoIMG.getStartOffset();
          docModel.remove(iPictoPos, 1);
          if (iPictoPos == docModel.getParagraphElement(iPictoPos).getStartOffset())
            docModel.insertAfterStart(docModel.getParagraphElement(iPictoPos), sHTMLWord);
          else
            editorKit.insertHTML(docModel, iPictoPos, "<SPAN></SPAN>" + sHTMLWord, 0, 0, HTML.Tag.SPAN);
          if ((!bSaving && bPBDQOn) || !sHTMLWord.contains("span")) {
            if (!sHTMLWord.contains("span") && bPBDQOn && !bSaving)
              pbdqParser(true, iPictoPos, iPictoPos + sHTMLWord.replaceAll("<.*?>", "").length(), docModel, textArea);
          }
          else
            pbdqParser(false, iPictoPos, iPictoPos + sHTMLWord.replaceAll("<.*?>", "").length(), docModel, textArea);
        }
        catch (Exception eLoc) { System.out.println("Error al eliminar pictogramas: " + eLoc); eLoc.printStackTrace();}
      }
      pictoIMG.next();      
    }
    
    busy(false);
  }
  
  /**
   * Copies the attribute sets of picto IMGs starting inside [iStartOffset, iEndOffset], keyed by
   * ID. HTML round trips through extractHTML, setOuterHTML or insertHTML keep the IMG tag but
   * cannot carry its Swing component, so fixPictos uses this map afterwards.
   */
  private HashMap<String, SimpleAttributeSet> backUpPictos(int iStartOffset, int iEndOffset) {
    HashMap<String, SimpleAttributeSet> pictoList = new HashMap<>();    
    HTMLDocument.Iterator IMGtags = document.getIterator(HTML.Tag.IMG);
    while (IMGtags.isValid()) {
      SimpleAttributeSet attrib = new SimpleAttributeSet(IMGtags.getAttributes().copyAttributes());
      if (IMGtags.getStartOffset() >= iStartOffset && IMGtags.getStartOffset() <= iEndOffset && attrib.isDefined(StyleConstants.ComponentAttribute))
        pictoList.put((String)attrib.getAttribute(HTML.Attribute.ID), attrib);
      IMGtags.next();
    }
    return pictoList;
  }
  
  /**
   * Finds each backed-up picto by ID with HTMLDocument.getElement and replaces that element with a
   * fresh non-breaking space carrying the saved attributes, label included; it has to run after
   * the HTML rewrite that dropped the components.
   */
  private void fixPictos(HashMap<String, SimpleAttributeSet> pictoList) throws BadLocationException {
    for (String sID : pictoList.keySet()) {
      int iStartPicto = document.getElement(sID).getStartOffset(), iEndPicto = document.getElement(sID).getEndOffset();      
      document.remove(iStartPicto, iEndPicto-iStartPicto);
      document.insertString(iStartPicto, "\u00A0", pictoList.get(sID));
    }
  }
  
  /**
   * Builds the popup listing keyboard definition files from the two profile keyboard folders, each
   * item named after its file without extension and tagged with a command naming the keyboard kind
   * that opens it, with a separator between the groups. A missing folder counts as empty; when
   * both are empty the user is told and the "tareas" button is disabled.
   */
  private void loadKeypadMenu() {
    File vKeypad1Dir = new File(sProfilePath + Global.TCV1_FOLDER);
    File vKeypad2Dir = new File(sProfilePath + Global.TCV2_FOLDER);
    vKeypadMenu = new JPopupMenu();
    FilenameFilter xmls = new FilenameFilter() { public boolean accept(File dir, String name) { return name.endsWith("." + Global.TCV_EXT); }};
    JMenuItem vKeypadItem;
    
    try {
      // A missing folder holds no keyboards
      String[] noFiles = {};
      String[] configFileList = Objects.requireNonNullElse(vKeypad1Dir.list(xmls), noFiles);
      String[] configFileList2 = Objects.requireNonNullElse(vKeypad2Dir.list(xmls), noFiles);
      if (configFileList.length == 0 && configFileList2.length == 0)
        throw new Exception();
      else {
        ImageArray iconTypeKeypad = new ImageArray("tv1", Global.IMG_FOLDER + Global.SEPARADOR_SYS, Global.PICT_EXT);
        iconTypeKeypad.resize(60, 20);
        
        for (int i=0; i<configFileList.length; ++i) {
            // Item text is the file name up to the extension; actionPerformed appends the
            // extension again before calling showKeypad.
            vKeypadItem = new JMenuItem(configFileList[i].substring(0, configFileList[i].indexOf("." + Global.TCV_EXT)), iconTypeKeypad.toIcon());
            vKeypadItem.addActionListener(this);
            vKeypadItem.setActionCommand("tecladoVirtual1");            
            vKeypadMenu.add(vKeypadItem);
        }
        
        iconTypeKeypad = new ImageArray("tv2", Global.IMG_FOLDER + Global.SEPARADOR_SYS, Global.PICT_EXT);
        iconTypeKeypad.resize(60, 20);        
        
        vKeypadMenu.addSeparator();        
        for (int i=0; i<configFileList2.length; ++i) {
            vKeypadItem = new JMenuItem(configFileList2[i].substring(0, configFileList2[i].indexOf("." + Global.TCV_EXT)), iconTypeKeypad.toIcon());
            vKeypadItem.addActionListener(this);
            vKeypadItem.setActionCommand("tecladoVirtual2");            
            vKeypadMenu.add(vKeypadItem);
        }
      }
    }
    catch (Exception eFichero) { 
      JOptionPane.showMessageDialog(super.getWindow(), Global.LANG.getString("tvMensajeTexto"), Global.LANG.getString("tvMensajeTitulo"), JOptionPane.INFORMATION_MESSAGE);
      buttons.get("tareas").enable(false);
    }
  }
  
  /**
   * Toggles the keypad flag and button, builds the chosen keyboard for the configuration file and
   * shows it in the bottom panel. Each key button gets this listener and sCommand, so presses
   * reach actionPerformed as "tecladoVirtualInsert1" or "tecladoVirtualInsert2".
   */
  public void showKeypad(String sVKeypadConfig, String sCommand, boolean bVKeypad1) {
    bVKeypadOn = !bVKeypadOn;
    buttons.get("tareas").setSelected();
    // The first size passed is the canvas width minus 10, the second half of the canvas height
    // left below the top bar, e.g. (800 - 100) * 0.5 = 350.
    int iWindowWidth = getCanvas().getHeight(),
    iWindowHeight = getCanvas().getWidth();
    
    JPanel vKeypadPanel;
    JButton[] vKeypadButtons;
    if (bVKeypad1) {
      TecladoVirtual1 teclado = new TecladoVirtual1(sVKeypadConfig, iWindowHeight-10, (int)((iWindowWidth-getTopPanel().getHeight())*0.5));
      vKeypadButtons = teclado.getaBotones();
      vKeypadPanel = teclado.getCuadricula();
    } else {
      TecladoVirtual2 teclado = new TecladoVirtual2(sVKeypadConfig, iWindowHeight-10, (int)((iWindowWidth-getTopPanel().getHeight())*0.5), iUsrId);
      vKeypadButtons = teclado.getaBotones();
      vKeypadPanel = teclado.getCuadricula();
    }    

    for (int i=0; i < vKeypadButtons.length; ++i) {
      vKeypadButtons[i].addActionListener(this);
      vKeypadButtons[i].setActionCommand(sCommand);
    }    
    getBottomPanel().setVisible(false);
    changeBottomPanel(vKeypadPanel);
    getBottomPanel().setVisible(true);
    getBottomPanel().revalidate();    
  }   
  
  /**
   * Makes sure a document is open. If none is, the last document recorded for the user is opened
   * when the profile holds any document file; otherwise the user names a new one, with a picto
   * choice when pictos are enabled. Declining throws "newDoc cancel", which loadUsr reports.
   * Returns true when a document is or becomes open.
   */
  private boolean openMostRecent() throws Exception {
    String[] fileList = null;
    boolean aceptado;
    if (!isDocOpen()) {      
      fileList = new File(sProfilePath).list(new FilenameFilter() { public boolean accept(File dir, String fichero) { return fichero.endsWith("." + Global.DOC_EXT); }});
      String[] sRecentDoc = DataUsers.getLastDocument( Integer.toString(iUsrId) );
      if (fileList.length > 0 && sRecentDoc != null) {
        openDoc(sRecentDoc[0], sRecentDoc[1]);
        return true;
      }
      else if (bPictosEnabled) {
        NameDocPicto nombraDocPicto = new NameDocPicto(String.valueOf(iUsrId));
        aceptado = nombraDocPicto.muestraCampoConfirmar(getWindow());
        if (aceptado) {
          newDoc(nombraDocPicto.getFields()[0], nombraDocPicto.getPictoId(Global.DEFAULT_PICT));
          return aceptado;
        }
        else
          throw new Exception("newDoc cancel");
      }
      else {
        NameDoc nombraDoc = new NameDoc(String.valueOf(iUsrId));
        aceptado = nombraDoc.muestraCampoConfirmar(getWindow());
        if (aceptado) {
          newDoc(nombraDoc.getFields()[0], Global.DEFAULT_PICT);
          return aceptado;
        }
        else
          throw new Exception("newDoc cancel");
      }
    }
    else
      return true;    
  }
  
  /**
   * Loads the profile's HTML file for sDocId into a fresh document from the kit and makes it
   * current, reapplying any active overlays, colours and toolbar state, then restarts autosave.
   * The undo listener is attached before reading and the caret listener after the caret is placed.
   * A missing file shows an error and throws IOException.
   */
  public void openDoc(String sDocId, String sDocName) throws Exception {
    this.sDocId  = sDocId;
    this.sDocName = sDocName;
    String sFilename = sProfilePath + sDocId + "." + Global.DOC_EXT;
    File docFich = new File(sFilename);
    if (docFich.exists()) {
      document = (HTMLDocument)editorKit.createDefaultDocument();
      // IgnoreCharsetDirective makes the kit ignore a charset meta tag in the file instead of
      // throwing a charset-change exception while reading.
      document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
      document.putProperty("stream", null);
      document.setPreservesUnknownTags(false);
      document.addUndoableEditListener(this);
      textArea.setDocument(document);
      globalStyles = document.getStyleSheet();
      try (FileInputStream docStream = new FileInputStream(docFich)) { editorKit.read(docStream, document, 0); }
      
      //Garantiza que al final del body haya siempre un parrafo.
      Element body = getBody(document);
      // The ancestor of the last position, searched up to body, table, ul or ol, reveals whether
      // the body ends in a table or list; only then is an empty paragraph appended.
      if (!getNearestParent(document, body.getEndOffset(), "body table ul ol").getName().equals("body")) {
        document.insertBeforeEnd(body, sEmptyParagraph);
      }
      
      // Overlays are reapplied because saveDoc writes the file without them.
      if (bPictosOn)
        insertPictos(getBody(document).getStartOffset(), 0);
      if (bPBDQOn)
        pbdqParser(true, getBody(document).getStartOffset(), document.getLength()-1, document, textArea);
      textArea.setBackground(bgColours[iCurrBgColour]);
      textArea.setCaretColor(fgColours.get(bgColours[iCurrBgColour]));
      textArea.setEnabled(true);
      textArea.grabFocus();
      textArea.setCaretPosition(getBody(document).getStartOffset());      
      updateUI(textArea.getCaretPosition());
      textArea.addCaretListener(this);
      
      getWindow().setTitle (Global.LANG.getString("editorTitulo") + " - " + sDocName);
      // Reading the file produced undoable edits; discarding them keeps undo from emptying the
      // freshly loaded document.
      undo.discardAllEdits();
      if (buttons.containsKey("deshacer"))
        buttons.get("deshacer").enable(false);
      
      saveTimer.restart();
    }
    else {    
      JOptionPane.showMessageDialog(
        getWindow(), 
        sFilename + " " + Global.LANG.getString("errorFicheroTexto"), 
        Global.LANG.getString("errorFicheroTitulo"), 
        JOptionPane.ERROR_MESSAGE
      );
      throw new IOException("No existe el fichero");
    }
  }
  
  /**
   * Paints the given pane, sized like textArea, into an image sized as fractions of the screen
   * height, e.g. 1050 pixels gives 300 × 400, and writes it in the profile under the document id;
   * only the part of the pane that fits the image is captured.
   */
  private void savePreviz(JTextPane textToDump) {
    BufferedImage image = new BufferedImage((int)(Global.SCREEN_DIM.height/3.5), (int)(Global.SCREEN_DIM.height/2.625), BufferedImage.TYPE_INT_RGB);
    Graphics imageGraphics = image.getGraphics();
    imageGraphics.setColor(Color.BLACK);
    textToDump.setSize(new Dimension(textArea.getWidth(), textArea.getHeight()));
    textToDump.paint(imageGraphics);
    try { ImageIO.write(image, Global.PICT_EXT, new File(sProfilePath + sDocId + Global.PICT_EXT_PUNTO)); }
    catch (IOException eIO) { System.out.println("Error al generar preview: " + eIO); eIO.printStackTrace(); }
    imageGraphics.dispose();
  }
  
  /**
   * Exports a document to RTF in the profile's export folder and opens the result with the
   * platform handler. If it is the open document it is saved first and converted from the saved
   * HTML; then the stored HTML file is converted, and a failed conversion or missing file is
   * reported. Autosave is stopped at the start and restarted at the end.
   */
  public void launchRTF(String sDocId, String sDocName) {
    saveTimer.stop();
    try {
      File rtfDoc = new File(sProfilePath + Global.DOC_FOLDER + Global.SEPARADOR_SYS + sDocName + "." + Global.DOC_EXPORT_EXT);
      File htmlDoc = new File(sProfilePath + sDocId + "." + Global.DOC_EXT);
      if (sDocName.equals(this.sDocName))
        RTFConverter.ConvertFile (saveDoc(), rtfDoc.getAbsolutePath());
      
      if (htmlDoc.isFile()) {
        String sHTML = DataUsers.fileToString(htmlDoc.getPath());
        // Newlines and the spacing that follows them are removed, giving the same one-line form
        // saveDoc returns.
        sHTML = sHTML.replaceAll("[\\n\\r](\\p{Z})*", "");
        if (!RTFConverter.ConvertFile (sHTML, rtfDoc.getAbsolutePath()))
          JOptionPane.showMessageDialog(getWindow(), Global.LANG.getString("nuevoRTFErrTexto"), Global.LANG.getString("nuevoRTFErrTitulo"), JOptionPane.ERROR_MESSAGE);
      }
      else
        JOptionPane.showMessageDialog(getWindow(), Global.LANG.getString("nuevoRTFErrTexto"), Global.LANG.getString("nuevoRTFErrTitulo"), JOptionPane.ERROR_MESSAGE);
      
      // On Windows the file is opened through rundll32's URL handler; other systems use
      // Desktop.edit.
      if (System.getProperty("os.name").toLowerCase().contains("windows")) {
        Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + rtfDoc.getAbsolutePath());
      }
      else
        Desktop.getDesktop().edit(rtfDoc);
    }
    catch (Exception e) { System.out.println("Error when opening document: " + e); e.printStackTrace(); }
    saveTimer.restart();
  }
  
  /**
   * Registers the document in the database to get its id, builds an empty document with the base
   * style rules (black text, Global font and size, table and cell borders) and shows it, then
   * writes the empty file and a blank preview so the document exists on disk immediately.
   */
  public void newDoc(String sDocName, String sPictoFilename) {
    busy(true);
    
    sDocId = DataUsers.insertDocumentDB(sDocName, sPictoFilename, String.valueOf(iUsrId));
    this.sDocName = sDocName;
    document = (HTMLDocument)editorKit.createDefaultDocument();
    document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
    document.setPreservesUnknownTags(false);
    document.addUndoableEditListener(this);
    globalStyles = document.getStyleSheet();
    
    globalStyles.addRule("body {color: #"                     +Integer.toHexString(Color.BLACK.getRGB() & 0xFFFFFF)+"}");
    globalStyles.addRule("body {font-size: " + Global.FONT_SIZE + "px; font-family: " + Global.FONT_FAMILY + "}");
    globalStyles.addRule("body {padding: 0px}");
    globalStyles.addRule("table {" + Global.TABLE_BORDER + "}");
    globalStyles.addRule("td {" + Global.TD_BORDER + "}");    
    
    textArea.setBackground(bgColours[iCurrBgColour]);
    textArea.setCaretColor(fgColours.get(bgColours[iCurrBgColour]));
    textArea.setEnabled(true);
    textArea.setDocument(document);
    textArea.setText(textArea.getText());
    updateUI(textArea.getCaretPosition());
    textArea.grabFocus();
    textArea.addCaretListener(this);    
    getWindow().setTitle (Global.LANG.getString("editorTitulo") + " - " + sDocName);
    undo.discardAllEdits();
    if (buttons.containsKey("deshacer"))
      buttons.get("deshacer").enable(false);
          
    saveTimer.restart();
    
    try {
      try (FileOutputStream docStream = new FileOutputStream(sProfilePath + sDocId + "." + Global.DOC_EXT)) { editorKit.write(docStream, document, 0, document.getLength()); }
      textAreaCopy.setText("");
      savePreviz(textAreaCopy);
    }
    catch (Exception eIO) { System.out.println("Problemas al guardar el nuevo documento: " + eIO); eIO.printStackTrace(); }
    busy(false);
  }
  
  /**
   * Writes the open document in its stored form and returns it as one-line HTML. The visible HTML
   * is flattened, each picto IMG is replaced by its ALT text, the word's original markup, and '¡'
   * pairs inside tags become quotes again; the result is loaded into textAreaCopy, given the base
   * style rules, stripped of the highlight with scheme 0 in force, written to the file and painted
   * as the preview. textArea and its document are left as they were. On error the HTML reached so
   * far is returned.
   */
  public String saveDoc() {
    String sHTML = "";
    int iPreviousColour = iCurrBgColour;
    // Scheme 0 is forced so restored colours are judged against its background; finally puts the
    // user's scheme back.
    iCurrBgColour = 0;
    try {
      sHTML = textArea.getText();      
      sHTML = sHTML.replaceAll("[\\n\\r](\\p{Z})*", "");
      // sInTag lets quoted values containing '>' stay inside the match, so the whole IMG tag, not
      // just the text up to its first '>', is replaced by its ALT.
      sHTML = sHTML.replaceAll("<img" + sInTag + "*?alt=\"([^\"]*)\"" + sInTag + "*>", "$1");
      for (String sPrevious = ""; !sPrevious.equals(sHTML); ) {
        sPrevious = sHTML;
        // Each pass converts one ¡…¡ pair per tag, so the loop repeats until nothing changes, e.g.
        // <span title=¡a¡ lang=¡b¡> needs two passes.
        sHTML = sHTML.replaceAll("(<\\w[^<>]*?)¡([^¡<>]*)¡([^<>]*>)", "$1\"$2\"$3");
      }

      textAreaCopy.setText(sHTML);
      HTMLDocument docModel = (HTMLDocument)textAreaCopy.getDocument();
      
      docModel.getStyleSheet().addRule("body {color: #" + Integer.toHexString(Color.BLACK.getRGB() & 0xFFFFFF) + "}");
      docModel.getStyleSheet().addRule("body {font-size: " + Global.FONT_SIZE + "px; font-family: " + Global.FONT_FAMILY + "}");
      docModel.getStyleSheet().addRule("body {padding: 0px}");
      docModel.getStyleSheet().addRule("li {color: #" + Integer.toHexString(Color.BLACK.getRGB() & 0xFFFFFF) + "}");
      docModel.getStyleSheet().addRule("table {" + Global.TABLE_BORDER + "}");
      docModel.getStyleSheet().addRule("td {" + Global.TD_BORDER + "}");
      
      if (bPBDQOn)
        pbdqParser(false, getBody(docModel).getStartOffset(), docModel.getLength()-1, docModel, textAreaCopy);
      textAreaCopy.setBackground(bgColours[iCurrBgColour]);
      try (FileOutputStream docStream = new FileOutputStream(sProfilePath + sDocId + "." + Global.DOC_EXT)) { editorKit.write(docStream, docModel, 0, docModel.getLength()+1); }
  
      sHTML = textAreaCopy.getText();
      sHTML = sHTML.replaceAll("[\\n\\r](\\p{Z})*", "");//Deja el HTML en una sola linea
      textAreaCopy.setText(textAreaCopy.getText());
      savePreviz(textAreaCopy);
    }
    catch (Exception eGuarda) { 
      System.out.println("Error encountered when normalising current document: " + eGuarda); 
      eGuarda.printStackTrace(); return sHTML; 
    }
    finally { iCurrBgColour = iPreviousColour; }
    
    return sHTML;
  }
  
  /**
   * Saves and exports the open document, then empties and disables the editor and records the
   * update date in the database.
   */
  public void closeDoc(boolean bExit) {
    busy(true);
    saveTimer.stop();
    try {
      document.removeUndoableEditListener(this);
      textArea.removeCaretListener(this);
      // Listeners are detached first, so the save and clearing below record no undo edits and
      // trigger no toolbar updates.
      final String sNormalHTML = saveDoc();
      final String sRTFPath = sProfilePath + Global.DOC_FOLDER + Global.SEPARADOR_SYS + sDocName + "." + Global.DOC_EXPORT_EXT;
      // On exit the conversion runs on the calling thread and completes before closeDoc returns;
      // otherwise a background thread converts while the interface carries on.
      if (!bExit) {
        new Thread() {
          public void run() { RTFConverter.ConvertFile(sNormalHTML, sRTFPath); }
        }.start();
      }
      else
        RTFConverter.ConvertFile(sNormalHTML, sRTFPath);
      getWindow().setTitle(Global.LANG.getString("editorTitulo"));
      document.remove(0, document.getLength());
      textArea.setDocument(document);
      textArea.setEnabled(false);
      textArea.setBackground(Color.GRAY);
      DataUsers.setUpdateDateDocument(sDocId);
      // Emptying sDocId marks that no document is open; the emptied document object stays
      // assigned.
      sDocId = "";
    }
    catch (Exception e) { System.out.println("Problemas al cerrar el fichero: " + e); e.printStackTrace(); }
    busy(false);
  }
  
  public boolean isDocOpen() {
    return !sDocId.isEmpty();
  }
  
  public String getDocName() {
    return sDocName;
  }
  
  /**
   * Returns the first child of the root element whose name attribute is BODY, or null when there
   * is none; its start offset is where editable text begins.
   */
  private Element getBody(HTMLDocument document) {
    Element root[] = document.getRootElements();
    Element body = null;
    for (int i = 0; i < root[0].getElementCount(); i++) {
       Element e = root[0].getElement(i);

       // look for the body element checking the name attribute
       if (e.getAttributes().getAttribute(StyleConstants.NameAttribute)
          == HTML.Tag.BODY) {
          body = e;
          break;
       }
    }
    return body;
  }
  
  /**
   * Walks up from the paragraph at iCaretPos, at least one level, until an element's name occurs
   * in sTags. The test is substring matching, e.g. "ul" matches "body table ul ol", so callers
   * list whole tag names separated by spaces.
   */
  private Element getNearestParent(HTMLDocument document, int iCaretPos, String sTags) {
    Element raiz = document.getParagraphElement(iCaretPos);
    do
     raiz = raiz.getParentElement();
    while (sTags.indexOf(raiz.getName()) == -1);
    return raiz;
  }
  
  /**
   * Serialises one element with ElementWriter into out and returns out's contents; errors are
   * logged and whatever was written is returned, so callers pass a fresh StringWriter each time.
   */
  private String extractHTML(Element element, StringWriter out) {
    ElementWriter writer = new ElementWriter(out, element);
    try { writer.write(); }
    catch (IOException e) { System.out.println("Error encountered when serialising element: " + e); e.printStackTrace(); }
    catch (BadLocationException e) { System.out.println("Error encountered when extracting HTML at the element's position: " + e); e.printStackTrace(); }
    return out.toString();
  }
    
  /**
   * StyleConstants.getFontSize reports 12 when no size is set, so an unset size is read as 18
   * while an explicit 12 stays 12; with the increase map, unset text goes to 24 and explicit 12 to
   * 14.
   */
  protected int getFontSize (MutableAttributeSet attrib) {
    int tamano = StyleConstants.getFontSize(attrib);
    if (tamano == 12 && !attrib.isDefined(StyleConstants.FontSize))
      return 18;
    else return tamano;
  }
  
  /**
   * Steps each character run of the selection to sizeMap's next size separately, so runs of mixed
   * sizes each move one step. Paragraphs are processed from the selection end backwards,
   * iParagraphEnd jumping to the position before each paragraph's start, down to the selection
   * start or body start, and each run's range is clipped to the selection. With no selection the
   * next size becomes the input size for typing.
   */
  protected void setFontSize(final HashMap<Integer,Integer> sizeMap) {
    int iSelIni = textArea.getSelectionStart();
    int iSelEnd = textArea.getSelectionEnd();
    Element paragraph;
    
    textArea.setCaretPosition(iSelIni);    
    if (iSelEnd > iSelIni) {
      int iDocStart = getBody(document).getStartOffset();
      int iParagraphEnd = iSelEnd;
      while (iParagraphEnd >= iSelIni && iParagraphEnd >= iDocStart){
        paragraph = document.getParagraphElement(iParagraphEnd);      
      
        // Child runs are visited from the one at the selection end down to the one at the
        // selection start.
        int i = paragraph.getElementIndex(iSelEnd);
        int iFirstChildSel = paragraph.getElementIndex(iSelIni);
        for ( ; i >= iFirstChildSel; i--) {
          MutableAttributeSet attrib = (MutableAttributeSet)paragraph.getElement(i).getAttributes();
          int iCurrentSize = getFontSize(attrib);
          attrib = new SimpleAttributeSet();
          StyleConstants.setFontSize(attrib, sizeMap.get(iCurrentSize));
          int iSetIni = paragraph.getElement(i).getStartOffset();
          int iSetEnd = paragraph.getElement(i).getEndOffset();
          if (iSelIni > iSetIni)
            iSetIni = iSelIni;
          if (iSelEnd < iSetEnd)
            iSetEnd = iSelEnd;
          document.setCharacterAttributes(iSetIni, iSetEnd-iSetIni, attrib, false);
        }
        iParagraphEnd = paragraph.getStartOffset() - 1;
      }//while
    } 
    else {
      MutableAttributeSet attrib = textArea.getInputAttributes();
      int iCurrentSize = getFontSize(attrib);
      new StyledEditorKit.FontSizeAction(" ", sizeMap.get(iCurrentSize)).actionPerformed(null);
    }
  }
  
  /**
   * Replaces [iSelStart, iSelEnd) with sString in the given document, inserting with textArea's
   * input attributes after any highlight SPAN is stripped. A selection that touches a table only
   * partly has its removal cut back to the rest of the first paragraph, leaving the table's cells
   * in place.
   */
  protected void replaceString(String sString, int iSelStart, int iSelEnd, HTMLDocument docModel, JTextPane textArea) {
    int iStartFirstTable = 0, iEndFirstTable = 0, iStartLastTable = 0, iEndLastTable = 0;
    
    // Starts before the body are moved to the body start.
    if (iSelStart < getBody(docModel).getStartOffset())
      iSelStart = getBody(docModel).getStartOffset();    
    
    try {
      if (iSelEnd-iSelStart != 0) {
        Element startParagraph = docModel.getParagraphElement(iSelStart);
        Element startSection   = startParagraph.getParentElement();
        Element endParagraph   = docModel.getParagraphElement(iSelEnd);
        Element endSection     = endParagraph.getParentElement();
        boolean bStartIsTD     = startSection.getName().equals("td");
        if (bStartIsTD) {
          // A cell's parent is its row and the row's parent is the table.
          iStartFirstTable = startSection.getParentElement().getParentElement().getStartOffset();
          iEndFirstTable   = startSection.getParentElement().getParentElement().getEndOffset();
        }      
        boolean bEndIsTD       = endSection.getName().equals("td");
        if (bEndIsTD) {
          iStartLastTable = endSection.getParentElement().getParentElement().getStartOffset();
          iEndLastTable   = endSection.getParentElement().getParentElement().getEndOffset();
        }
        
        //Check whether the selection covers whole tables or only part of them
        boolean bPartialTD;
        // Whole coverage means: both ends in tables with the selection running from the first
        // table's start to the last table's last character; or starting exactly at a table's start
        // and running past it; or ending at a table's last character and starting before it.
        // Anything else touching a table is partial.
        if (bStartIsTD && bEndIsTD)
          bPartialTD = (iSelStart > iStartFirstTable || iSelEnd < iEndLastTable -1);
        else
          if (bStartIsTD && iSelStart == iStartFirstTable && iSelEnd > iEndFirstTable-1)
            bPartialTD = false;
          else
            if (bEndIsTD && iSelEnd == iEndLastTable-1 && iSelStart < iStartLastTable)
              bPartialTD = false;
            else
              bPartialTD = true;
        
        if (iSelStart < endParagraph.getStartOffset()) {
          //A partial selection touching a table only removes up to the end of the first paragraph
          if ((bStartIsTD && bEndIsTD && bPartialTD) || (bStartIsTD && bPartialTD && !bEndIsTD) || (bEndIsTD && bPartialTD && !bStartIsTD)) {
            // A partial selection running past the first paragraph stops before that paragraph's
            // newline, so the paragraph itself stays.
            if (iSelEnd >= startParagraph.getEndOffset())
              iSelEnd = startParagraph.getEndOffset() - 1;
            else
              iSelEnd = startParagraph.getEndOffset();
          }
        }
        docModel.remove(iSelStart, iSelEnd-iSelStart);
      }
      if (bPBDQOn)
        preventInsPBDQ(textArea.getInputAttributes());
      docModel.insertString(iSelStart, sString, textArea.getInputAttributes());      
    }
    catch(Exception eTexto) { eTexto.printStackTrace(); }
  }
  
  /**
   * Toggles a list of type sTypeList ("ul" or "ol") over the blocks of the nearest td or body that
   * the range touches. If any touched block is not a list, all of them become items of one new
   * list that replaces them, existing lists contributing their own items, with an empty paragraph
   * added when the list would end its container or only blank text follows. If all touched blocks
   * are lists, the selected items of the first are unwrapped into paragraphs. Pictos are backed up
   * and restored, and the selection is set back to its offsets.
   */
  protected void insertList(String sTypeList, int iStartSel, int iEndSel) {
    int i, iStartIndex, iEndIndex;
    Element section, root;
    HashMap<String, SimpleAttributeSet> pictoList = new HashMap<>();
    bBuildingList = true;
    
    root = getNearestParent(document, textArea.getCaretPosition(), "td body");
    iStartIndex = root.getElementIndex(iStartSel);
    iEndIndex = root.getElementIndex(iEndSel);   

    String sHTML = "", sHTMLBlock = "";
    HTML.Tag tag = null;
    
    boolean bOnlyListSelected = true;
    i=iStartIndex;
    do {
      // Stops at the first block that is not a list; blocks whose names are not known HTML tags
      // count as non-lists.
      tag = HTML.getTag(root.getElement(i).getName());
      if (tag == null || !(tag.equals(HTML.Tag.OL) || tag.equals(HTML.Tag.UL))) {
        bOnlyListSelected = false;
      }
      i++;        
    } while (bOnlyListSelected && i <= iEndIndex);    
    
    SimpleAttributeSet attribIns = new SimpleAttributeSet(textArea.getInputAttributes());
    pictoList = backUpPictos( root.getElement(iStartIndex).getStartOffset(), root.getElement(iEndIndex).getEndOffset());

    try {      
      if (!bOnlyListSelected) {
        for (i = iStartIndex; i <= iEndIndex; i++) {
          section = root.getElement(i);          
          tag = HTML.getTag(section.getName());
          sHTML = extractHTML(section, new StringWriter());

          if (tag == null) {
            sHTML = "<p style=\"margin-top: 0;\">" + sHTML + "</p>";
          }
          
          // A block that already holds items contributes only its items, dropping its own list
          // tags, so an existing list is merged rather than nested.
          if (sHTML.indexOf("<li>") != -1) {
            sHTML = sHTML.substring(sHTML.indexOf("<li>"), sHTML.length());
            sHTML = sHTML.substring(0, sHTML.lastIndexOf("</li>")+5);
          }
          else
            sHTML = "<li>" + sHTML + "</li>";
          
          sHTMLBlock += sHTML; 
        }
        
        sHTMLBlock = "<" + sTypeList + ">" + sHTMLBlock.trim() + "</" + sTypeList + ">";
        String sRest = textArea.getText(iEndSel, document.getLength()-iEndSel);
        if (root.getElement(iEndIndex).getEndOffset() == root.getEndOffset() || sRest.replaceAll("[\\p{Z}\\s]", "").trim().isEmpty())
          sHTMLBlock += sEmptyParagraph;
        // The last block is replaced by the whole new list and the earlier ones removed
        // afterwards; since they precede it, their offsets are still valid.
        document.setOuterHTML(root.getElement(iEndIndex), sHTMLBlock);
        if (iEndIndex > iStartIndex)
          document.remove(root.getElement(iStartIndex).getStartOffset(), root.getElement(iEndIndex-1).getEndOffset() - root.getElement(iStartIndex).getStartOffset());
      }
      else {
        // root becomes the list holding the selection start, and item indices are taken from the
        // live selection.
        root = root.getElement(root.getElementIndex(iStartSel));
        int iItemNo = root.getElementCount(); 
        iStartIndex = root.getElementIndex(textArea.getSelectionStart()); iEndIndex = root.getElementIndex(textArea.getSelectionEnd());
        for (i = iStartIndex; i <= iEndIndex; i++) { 
          sHTML = extractHTML(root.getElement(i), new StringWriter());          
          sHTML = sHTML.substring(sHTML.indexOf("<li>")+4, sHTML.length());
          sHTML = sHTML.substring(0, sHTML.lastIndexOf("</li>"));
          sHTMLBlock += sHTML;
        }
        
        // When some items remain outside the selection, the unwrapped content is inserted as
        // paragraphs after the last selected item and those items removed; when every item is
        // selected, the whole list is replaced.
        if (iItemNo > iEndIndex-iStartIndex+1) { 
          editorKit.insertHTML(document, root.getElement(iEndIndex).getEndOffset(), sHTMLBlock, 3, 0, HTML.Tag.P);
          document.remove(root.getElement(iStartIndex).getStartOffset(), root.getElement(iEndIndex).getEndOffset() - root.getElement(iStartIndex).getStartOffset());
        }
        else {
          document.setOuterHTML(root, sHTMLBlock.trim());
        }
      }
      
      fixPictos(pictoList);
    }
    catch (Exception eTexto) { System.out.println("Problemas al eliminar/insertar texto: " + eTexto); eTexto.printStackTrace(); }
    // Selection goes back to the original offsets; for a new list made from a bare caret, the
    // previous input attributes are reapplied so typing keeps the same style.
    textArea.setSelectionStart(iStartSel); 
    textArea.setSelectionEnd(iEndSel);
    if (!bOnlyListSelected && iStartSel == iEndSel)
      textArea.setCharacterAttributes(attribIns, false);
    bBuildingList = false;
  }
  
  /**
   * Builds a table of iRows × iCols cells, each of width iWidth holding an empty paragraph, e.g. 2
   * × 3 gives two rows of three cells. An empty current paragraph is replaced by the table;
   * otherwise the table goes after it, and when the paragraph closes its td, li or body the HTML
   * is read in just before its end. An empty paragraph follows the table when it would end its
   * container or only blank text follows, leaving a line after it for the caret.
   */
  protected void insertTable(int iRows, int iCols, int iWidth) {
    int iCaretPos = textArea.getCaretPosition();
    String sHTMLTable = "<table>";
    
    for (int i=0; i<iRows; i++) {
      sHTMLTable += "<tr>";
      for (int j=0; j<iCols; j++)
        sHTMLTable += ("<td width=\"" + iWidth + "\">" + sEmptyParagraph + "</td>");
      sHTMLTable += "</tr>";
    }
    
    try {
      Element currentParagraph = document.getParagraphElement(iCaretPos);
      String sParContents = textArea.getText(currentParagraph.getStartOffset(), currentParagraph.getEndOffset()-currentParagraph.getStartOffset());
      boolean bEmptyParagraph = sParContents.replaceAll("[\\p{Z}\\s]", "").trim().isEmpty();
      String sRest = textArea.getText(iCaretPos, document.getLength()-iCaretPos);
      Element tableParent = getNearestParent(document, iCaretPos, "td li body");      
      if (currentParagraph.getEndOffset() != tableParent.getEndOffset() && !sRest.replaceAll("[\\p{Z}\\s]", "").trim().isEmpty())
        sHTMLTable += "</table>";
      else
        sHTMLTable += ("</table>" + sEmptyParagraph);
        
      if (bEmptyParagraph)
        document.setOuterHTML(currentParagraph, sHTMLTable);
      else {
        if (currentParagraph.getEndOffset() != tableParent.getEndOffset())
          document.insertAfterEnd(currentParagraph, sHTMLTable);
        else
          editorKit.read(new StringReader(sHTMLTable), document, currentParagraph.getEndOffset()-1);
      }      
      textArea.setCaretPosition(iCaretPos);
    }
    catch ( Exception eTexto ) { System.out.println("Problemas al eliminar/insertar tag de tabla: " + eTexto); eTexto.printStackTrace(); }
  }
  
  /**
   * Replaces the selection with an IMG whose src is a file: URL of the path, inserted with
   * insertAfterStart at a paragraph start and insertHTML elsewhere, then restores the input
   * attributes captured before the replacement so typing continues in the earlier style.
   */
  protected void insertImg(String sImagePath, int iSelStart, int iSelEnd) {
    try {
      SimpleAttributeSet attrib = new SimpleAttributeSet(textArea.getInputAttributes());
      replaceString("", iSelStart, iSelEnd, document, textArea);
      String sHTML = "<IMG SRC=\"file:" + sImagePath + "\" hspace=\"2\" vspace=\"2\"/>";      
      if (iSelStart == document.getParagraphElement(iSelStart).getStartOffset())
        document.insertAfterStart(document.getParagraphElement(iSelStart), sHTML); 
      else
        editorKit.insertHTML(document, iSelStart, sHTML, 0, 0, HTML.Tag.IMG);
      textArea.setCharacterAttributes(attrib, false);
    }
    catch ( Exception eTexto ) { System.out.println("Problemas al eliminar/insertar tag de imagen: " + eTexto); eTexto.printStackTrace(); }
  }
  
  /**
   * Undoes the last recorded edit; when nothing is left, or the edit cannot be undone, the undo
   * button is disabled, and in the second case the user is told.
   */
  public void undo() {
    try {
      if (undo.canUndo())
        undo.undo();
      else if (buttons.containsKey("deshacer"))
        buttons.get("deshacer").enable(false);
    } 
    catch (CannotUndoException eUndo) {
      if (buttons.containsKey("deshacer"))
        buttons.get("deshacer").enable(false);
      JOptionPane.showMessageDialog(super.getWindow(), Global.LANG.getString("deshacerTexto"), Global.LANG.getString("deshacerTitulo"), JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Puts the selection on the system clipboard as plain text: the kit's HTML is reduced so each
   * picto IMG becomes its TITLE word, other tags vanish, and line breaks and &#160; entities
   * become spaces, before a final pass through the converter's cleanHTMLCode. Afterwards the
   * copy/paste button shows the paste icon and bCopy makes its next press paste; this happens even
   * when copying failed.
   */
  public void copy() {
    StringWriter out = new StringWriter();
    try {
      editorKit.write(out, document, textArea.getSelectionStart(), textArea.getSelectionEnd()-textArea.getSelectionStart());      
      String sTextToCopy = out.toString();
      // Picto IMGs are replaced first so their words survive the general tag removal on the next
      // line.
      sTextToCopy = sTextToCopy.replaceAll("<img" + sInTag + "*?title=\"([^\"]*)\"" + sInTag + "*>", "$1");
      sTextToCopy = sTextToCopy.replaceAll("<" + sInTag + "*>", "");
      sTextToCopy = sTextToCopy.replaceAll("([\\n\\r])(\\p{Z})*", "$1");
      sTextToCopy = sTextToCopy.replaceAll("\r","");
      sTextToCopy = sTextToCopy.replaceAll("&#160;|\\n"," ").trim();
      sTextToCopy = RTFConverter.cleanHTMLCode(sTextToCopy);
      
      Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
      clip.setContents(new StringSelection(sTextToCopy), null);
    }
    catch (Exception e) { System.out.println("Clipboard error: " + e); e.printStackTrace(); }
    if (buttons.containsKey("copiarOPegar"))
      ((JButton)buttons.get("copiarOPegar").getComponent()).setIcon(pasteIcon);
    bCopy = true;
  }

  /**
   * Inserts clipboard text at the selection, reapplies the highlight to the pasted range and
   * converts its words to pictos, moving the caret by the offset insertPictos returns. Non-text
   * content is logged as an error. The copy/paste button then returns to copy mode, disabled until
   * a selection exists.
   */
  public void paste() {
    int iSelStart = textArea.getSelectionStart();
    Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
    Transferable copied = clip.getContents(this);     
    if ( copied != null ) {
      try {
        if ( copied.isDataFlavorSupported(DataFlavor.stringFlavor) ) {
          String sTextToPaste = (String)clip.getData(DataFlavor.stringFlavor);
          // Every newline, carriage return and whitespace character becomes its own non-breaking
          // space, e.g. "a\r\nb" becomes a, two non-breaking spaces, b.
          sTextToPaste = sTextToPaste.replaceAll("\\n|\\r|\\s", "\u00A0");
          replaceString(sTextToPaste, iSelStart, textArea.getSelectionEnd(), document, textArea);
          if (bPBDQOn)
            pbdqParser(true, iSelStart, iSelStart+sTextToPaste.length(), document, textArea);
          if (bPictosOn) {
            int iCaretPosAfter = textArea.getSelectionEnd();
            textArea.setCaretPosition(insertPictos(iSelStart, iCaretPosAfter)+iCaretPosAfter);
          }
        }
        else { throw new Exception(); }
      }
      catch (Exception eClipBoard) { System.out.println("Error al extraer del portapapeles: " + eClipBoard); eClipBoard.printStackTrace(); }
      
      bCopy = false;
      if (buttons.containsKey("copiarOPegar")) {
        ((JButton)buttons.get("copiarOPegar").getComponent()).setIcon(copyIcon);
        buttons.get("copiarOPegar").enable(false);
      }
    }
  }
  
  /**
   * Strips picto identity from input attributes that carry a label component, as after a picto:
   * the component, the element name under AbstractDocument's "$ename" key, and the title, id and
   * alt, with the name set to CONTENT, so typed text is plain. Returns the changed set, or null
   * when there was no component; the callers here ignore the result.
   */
  private MutableAttributeSet preventInsPicto(MutableAttributeSet attribIns) {
    if (attribIns.isDefined(StyleConstants.ComponentAttribute)) {
      attribIns.removeAttribute(StyleConstants.ComponentAttribute);
      attribIns.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
      attribIns.removeAttribute("$ename");
      attribIns.removeAttribute(HTML.Attribute.TITLE);
      attribIns.removeAttribute(HTML.Attribute.ID);
      attribIns.removeAttribute(HTML.Attribute.ALT);
      return attribIns;
    } else
      return null;
  }
  
  /**
   * When the input attributes carry a highlight SPAN, the colour stored in its title is restored
   * as the foreground, or the colour dropped for "defecto", and the SPAN removed, so new text does
   * not inherit the highlight.
   */
  private void preventInsPBDQ(MutableAttributeSet attribIns) {
    if (attribIns.isDefined(HTML.Tag.SPAN) && bPBDQOn) {
      attribIns.removeAttribute(CSS.Attribute.COLOR);
      MutableAttributeSet attribSPAN = (SimpleAttributeSet)attribIns.getAttribute(HTML.Tag.SPAN);
      if (!((String)attribSPAN.getAttribute(HTML.Attribute.TITLE)).equals("defecto"))
          StyleConstants.setForeground (attribIns, new Color(Integer.valueOf((String)attribSPAN.getAttribute(HTML.Attribute.TITLE))));
      attribIns.removeAttribute(HTML.Tag.SPAN);
    }
  }
  
  /**
   * Dispatches toolbar, menu and keypad actions, matching newDoc by source and the rest by action
   * command. Selection and caret are captured first because dialogs and edits below move them.
   * Afterwards focus returns to the text area at once, unless the command is empty or the
   * highlight legend is showing, in which case windowActivated grabs it later.
   */
  public void actionPerformed(ActionEvent e) {
    int iSelStart = textArea.getSelectionStart();
    int iSelEnd   = textArea.getSelectionEnd();
    int iCaretPos = textArea.getCaretPosition();    
    
    if (e.getSource() == newDoc) {
      SelectDoc eligeNuevo = new SelectDoc(Global.LANG.getString("nuevoTitulo"), 20, 80, this, login); 
      eligeNuevo.display(getWindow());
    }
    else if (e.getActionCommand().equals("fuente")) {      
      String sNombreFuente = ((JComboBox)e.getSource()).getSelectedItem().toString();
      SimpleAttributeSet attrib = new SimpleAttributeSet();
      StyleConstants.setFontFamily(attrib, sNombreFuente);
      textArea.setCharacterAttributes(attrib, false);      
    }
    else if (e.getActionCommand().equals("color")) {
      Color newColour = null;
      // With a selection the chooser starts with no colour; otherwise it shows the colour typing
      // would use.
      if (iSelEnd > iSelStart)
        colorPane.setColor(null);
      else
        colorPane.setColor(StyleConstants.getForeground(textArea.getInputAttributes()));
      bColourAccepted = false;
      colorChooser.setVisible(true);
      if (bColourAccepted)
        newColour = colorPane.getColor();      
      //Avoid colours too similar to the background
      if (newColour != null && !isColorSimilar(newColour, bgColours[iCurrBgColour], Global.COLOR_THRESHOLD))
        setFontColour(iSelStart, iSelEnd, newColour, document, false);
    }
    else if (e.getActionCommand().equals("aumentar")) {
      // Upward steps capped at 36, e.g. unset text, read as 18, goes to 24; the caret and
      // selection that setFontSize moves are restored afterwards.
      setFontSize(new HashMap<Integer,Integer>() { { put(8,10); put(10,12); put(12,14); put(14,18); put(18,24); put(24,36); put(36,36); } });
      textArea.setCaretPosition(iCaretPos);
      textArea.setSelectionStart(iSelStart);
      textArea.setSelectionEnd(iSelEnd);
    }
    else if (e.getActionCommand().equals("disminuir")) {
      // Downward steps with 8 as the floor.
      setFontSize(new HashMap<Integer,Integer>() { { put(36,24); put(24,18); put(18,14); put(14,12); put(12,10); put(10,8); put(8,8); } });
      textArea.setCaretPosition(iCaretPos);
      textArea.setSelectionStart(iSelStart);
      textArea.setSelectionEnd(iSelEnd);
    }
    else if (e.getActionCommand().equals("negrita")) {
      // Toggles bold through the kit's command and flips the button; updateUI resyncs the button
      // with the text whenever the caret moves.
      editorKit.runCommand("font-bold");            
      buttons.get("negrita").setSelected();
    }
    else if (e.getActionCommand().equals("cursiva")) {
      editorKit.runCommand("font-italic");
      buttons.get("cursiva").setSelected();
    }
    else if (e.getActionCommand().equals("subrayado")) {
      editorKit.runCommand("font-underline");
      buttons.get("subrayado").setSelected();
    }
    else if (e.getActionCommand().equals("insertarImagen")) {      
      //El selector de ficheros se muestra con el look and feel del sistema
      LookAndFeel originalLaf = UIManager.getLookAndFeel();
      try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); }
      catch (Exception eLF) { eLF.printStackTrace(); }      
      imageChooser.updateUI();
      imageChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      imageChooser.setFileFilter(imgFilter);
      int iSalida = imageChooser.showOpenDialog(getWindow());
      
      // The original look and feel is restored as soon as the chooser closes.
      try { UIManager.setLookAndFeel(originalLaf); }
      catch (UnsupportedLookAndFeelException eLF) { eLF.printStackTrace(); }
      
      if (iSalida == JFileChooser.APPROVE_OPTION)
        insertImg(imageChooser.getSelectedFile().getAbsolutePath(), iSelStart, iSelEnd);
    }
    else if (e.getActionCommand().equals("insertarTabla")) {
      int iRows = 0, iCols = 0, iColWidth = 0;
      
      if(tableConfig.muestraCampoConfirmar(getWindow())) {
        iRows = Integer.valueOf(tableConfig.getFields()[0]);
        iCols = Integer.valueOf(tableConfig.getFields()[1]);
        
        // Column width divides the text area width evenly, e.g. 900 / 3 = 300; a cancelled dialog
        // leaves it 0, which skips insertion.
        iColWidth = textArea.getWidth()/iCols;
      }
      
      if (iColWidth != 0)
        insertTable(iRows, iCols, iColWidth);
    }
    else if (e.getActionCommand().equals("insertarVineta")) {      
      insertList("ul", iSelStart, iSelEnd);
      
      // Bullets and numbering exclude each other, so the other button is cleared; the pressed one
      // stays selected only if the selection now lies inside a list of its kind.
      if (buttons.containsKey("insertarNumeracion") && buttons.get("insertarNumeracion").isSelected())
        buttons.get("insertarNumeracion").setSelected(false);      
      if (buttons.containsKey("insertarVineta")) {
        Element raiz = getNearestParent(document, textArea.getCaretPosition(), "ul body");
        if (raiz.getName().equals("ul") && iSelEnd <= raiz.getEndOffset() && iSelStart >= raiz.getStartOffset())
          buttons.get("insertarVineta").setSelected(true);
        else
          buttons.get("insertarVineta").setSelected(false);
      }
    }
    else if (e.getActionCommand().equals("insertarNumeracion")) {
      insertList("ol", iSelStart, iSelEnd);
      
      if (buttons.containsKey("insertarVineta") && buttons.get("insertarVineta").isSelected())
        buttons.get("insertarVineta").setSelected(false);      
      if (buttons.containsKey("insertarNumeracion")) {
        Element root = getNearestParent(document, textArea.getCaretPosition(), "ol body");
        if (root.getName().equals("ol") && iSelEnd <= root.getEndOffset() && iSelStart >= root.getStartOffset())
          buttons.get("insertarNumeracion").setSelected(true);
        else
          buttons.get("insertarNumeracion").setSelected(false);
      }
    }
    else if (e.getActionCommand().equals("sangria")) {
      MutableAttributeSet attrib = (MutableAttributeSet)document.getParagraphElement(iSelStart).getAttributes();
      float fNewIndent;
      // Indent toggles between none and Global.INDENTATION, judged from the paragraph at the
      // selection start and applied to every selected paragraph.
      if (StyleConstants.getLeftIndent(attrib) == 0.0f)
        fNewIndent = Global.INDENTATION;
      else
        fNewIndent = 0.0f;
      attrib = new SimpleAttributeSet(); StyleConstants.setLeftIndent(attrib, fNewIndent);
      textArea.setParagraphAttributes(attrib, false);
    }
    else if (e.getActionCommand().equals("interlineado")) {
      MutableAttributeSet attrib = (MutableAttributeSet)document.getParagraphElement(iSelStart).getAttributes();
      float fNewLineSpacing;
      // Spacing below toggles between none and Global.LINE_SPACING, judged from the paragraph at
      // the selection start.
      if (StyleConstants.getSpaceBelow(attrib) == 0.0f)
        fNewLineSpacing = Global.LINE_SPACING;
      else
        fNewLineSpacing = 0.0f;
      attrib = new SimpleAttributeSet();
      StyleConstants.setSpaceBelow(attrib, fNewLineSpacing);
      textArea.setParagraphAttributes(attrib, false);
    }
    else if (e.getActionCommand().equals("copiarOPegar")) {
      if (bCopy)
        paste();
      else
        copy();
    }
    else if (e.getActionCommand().equals("deshacer")) {
      undo();
    }
    else if (e.getActionCommand().equals("pictogramas")) {
      // Switching on converts the whole body and moves the caret by the returned offset so it
      // stays on the same text.
      bPictosOn = !bPictosOn;
      buttons.get("pictogramas").setSelected();
      try {
        if (!bPictosOn)
          removePictos(document, textArea, false);
        else
          textArea.setCaretPosition(insertPictos(getBody(document).getStartOffset(), iCaretPos)+iCaretPos);
      }
      catch (Exception ePictos) { System.out.println("Error al insertar/borrar pictogramas: " + ePictos); ePictos.printStackTrace(); }
    }
    else if (e.getActionCommand().equals("cambiarColorFondo")) {
      // Cycles schemes, e.g. from index 2 back to 0, then rewrites body, list and table colours,
      // reapplies the highlight so letters take the new scheme's colours, and recolours picto
      // captions when the new index is above 0.
      iCurrBgColour = (iCurrBgColour + 1) % bgColours.length;
      Color fgColour = fgColours.get(bgColours[iCurrBgColour]);
      String sColorHex = Integer.toHexString(fgColour.getRGB() & 0xFFFFFF);
      textArea.setBackground(bgColours[iCurrBgColour]);
      textArea.setCaretColor(fgColour);
      globalStyles.addRule("body {color: #" + sColorHex + "}");
      globalStyles.addRule("table {border-color: #" + sColorHex + "}");
      globalStyles.addRule("td {border-color: #" + sColorHex + "}"); 
      globalStyles.addRule("li {color: #" + sColorHex + "}");
      if (bPBDQOn)
        pbdqParser(true, getBody(document).getStartOffset(), document.getLength()-1, document, textArea);
      if (bPictosOn && iCurrBgColour > 0) {
        HTMLDocument.Iterator iterator = document.getIterator(HTML.Tag.IMG);
        while (iterator.isValid()) {
          if (iterator.getAttributes().isDefined(HTML.Attribute.ID))
             ((JLabel)StyleConstants.getComponent(iterator.getAttributes())).setForeground(fgColour);
          iterator.next();
        }
      }
    }
    else if (e.getActionCommand().equals("resalta")) {
      bPBDQOn = !bPBDQOn;
      buttons.get("resalta").setSelected();
      // Applied over the whole body; the caret moved by parsing is restored below.
      pbdqParser(bPBDQOn, getBody(document).getStartOffset(), document.getLength()-1, document, textArea);      
      
      if (bPBDQOn)
        PBDQkey.display();
      else
        PBDQkey.close();
        
      textArea.setCaretPosition(iCaretPos);
    }
    else if (e.getActionCommand().equals("tareas")) {
      // With no keyboard shown, the press opens the keyboard menu beside the button; with one
      // shown, it hides the keyboard panel instead.
      if (!bVKeypadOn)
        vKeypadMenu.show((JButton)e.getSource(), 20, 20);
      else {
        getBottomPanel().setVisible(false);
        bVKeypadOn = !bVKeypadOn;
        buttons.get("tareas").setSelected();
      }
    }
    else if (e.getActionCommand().startsWith("tecladoVirtualInsert")) {
      JButton vKeypadButton = (JButton)e.getSource();
      SimpleAttributeSet attrib = null;
      try {
        // Keys from the second keyboard kind are coloured Global.WRONG when their mnemonic is -1
        // and Global.RIGHT otherwise.
        if (e.getActionCommand().endsWith("2")) {
          attrib = new SimpleAttributeSet();
          if (vKeypadButton.getMnemonic() == -1)
            StyleConstants.setForeground(attrib, Global.WRONG);
          else
            StyleConstants.setForeground(attrib, Global.RIGHT);
        }
        
        // The key's tooltip is the inserted text, spaces made non-breaking plus one trailing; a
        // leading one is added unless at a paragraph start or after an existing non-breaking
        // space, e.g. tooltip "mi casa" after a letter inserts 1 + 2 + 1 + 4 + 1 = 9 characters.
        String sButtonText = vKeypadButton.getToolTipText().replaceAll(" ", "\u00A0");
        sButtonText += "\u00A0";
        int iTextSize = sButtonText.length();
        if (document.getParagraphElement(iSelStart).getStartOffset() != iSelStart &&
            (document.getCharacterElement(iSelStart-1).getName().equals("img") || !textArea.getText(iSelStart-1, 1).equals("\u00A0"))) {
          sButtonText = "\u00A0" + sButtonText;
          iTextSize++;
        }
        
        preventInsPicto(textArea.getInputAttributes());
        textArea.replaceSelection(sButtonText);
        
        // The colour covers exactly the inserted characters, added spaces included.
        if (attrib != null)
          document.setCharacterAttributes(iSelStart, iTextSize, attrib, false);
        if (bPBDQOn)
          pbdqParser(true, iSelStart, iSelStart+sButtonText.length(), document, textArea);
        if (bPictosOn) {
          int iCaretPosAfter = textArea.getSelectionEnd();
          textArea.setCaretPosition(insertPictos(iSelStart, iCaretPosAfter)+iCaretPosAfter);
        }
      }
      catch ( Exception eTexto ) { System.out.println("Problemas al insertar texto: " + eTexto); eTexto.printStackTrace(); }      
    }
    else if (e.getActionCommand().equals("tecladoVirtual1"))
      showKeypad(((JMenuItem) e.getSource()).getText() + "." + Global.TCV_EXT, "tecladoVirtualInsert1", true);
    else if (e.getActionCommand().equals("tecladoVirtual2"))
      showKeypad(((JMenuItem) e.getSource()).getText() + "." + Global.TCV_EXT, "tecladoVirtualInsert2", false);
    
    if (!e.getActionCommand().isEmpty() && !PBDQkey.isVisible()) {
      textArea.grabFocus();
      bGrabFocus = false;
    }
    else
      bGrabFocus = true;
  }    
  
  public void mouseDragged(MouseEvent e) { }
  
  /**
   * Handles structural edits before the text component sees the key: Enter in list items, typing
   * over selections that cross paragraphs, lists or tables, and Backspace or Delete at paragraph
   * boundaries next to lists and tables. A consumed key whose character would still arrive sets
   * bPurgeKeyPress for keyTyped. Then, with pictos on, a word-ending key converts the word before
   * the caret, and with the highlight on, p/b/d/q are inserted here directly so they can be
   * wrapped and coloured.
   */
  public void keyPressed(KeyEvent e) {
    int iKeyCode = e.getKeyCode();
    char character = Character.toLowerCase(e.getKeyChar());
    int iCaretPos = textArea.getCaretPosition(), iStartDoc = getBody(document).getStartOffset(), iEndDoc = getBody(document).getEndOffset(),
        iStartSel = textArea.getSelectionStart(), iEndSel = textArea.getSelectionEnd();
    Element currParagraph = document.getParagraphElement(iStartSel);
    int iStartPar = currParagraph.getStartOffset(), iEndPar = currParagraph.getEndOffset();
    Element section = currParagraph.getParentElement();
    String sSectionTag = section.getName();    
    // Section names just before and after the caret, used to spot crossing into a table or list.
    String sPriorTag = document.getParagraphElement(iCaretPos-1).getParentElement().getName(),
        sNextTag = document.getParagraphElement(iCaretPos+1).getParentElement().getName();
    // Paragraphs holding an image are kept out of the empty-paragraph deletions below.
    boolean bHasImage = document.getElement(currParagraph, StyleConstants.NameAttribute, HTML.Tag.IMG) != null;  
    
    MutableAttributeSet attribIns = textArea.getInputAttributes();    
    // Printable keys typed without a selection drop inherited picto attributes so the character is
    // plain text.
    if (character != '\b' && character != '\u007F' /*delete*/ && character != KeyEvent.CHAR_UNDEFINED && iStartSel == iEndSel)
      preventInsPicto(attribIns);
    // Top-level paragraphs act as their own section, named "p".
    if (sSectionTag.equals("body")) {
      section = currParagraph;
      sSectionTag = "p";
    }
    
    int iStartSec = section.getStartOffset(), iEndSec = section.getEndOffset();
    try {
      boolean bEmptyElement = textArea.getText(iStartSec, iEndSec-iStartSec).trim().replaceAll("[\\p{Z}\\s]", "").isEmpty();
      // Enter in an empty item without an image leaves the list: an empty paragraph is inserted
      // after the item and the item removed. Otherwise keyReleased turns the paragraph Enter
      // leaves behind into an item.
      if (iKeyCode == KeyEvent.VK_ENTER && sSectionTag.equals("li")) {
        if (!bHasImage && bEmptyElement){
          e.consume();
          editorKit.insertHTML(document, iEndSec, sEmptyParagraph, 3, 0, HTML.Tag.P);
          document.remove(iStartSec, iEndSec-iStartSec);
        }
        else
          bNewListItem = true;
      }
      else if (iStartSel != iEndSel && character != KeyEvent.CHAR_UNDEFINED) {
        // Plain keys only; keys with modifiers pass through, except the mouse-button case below.
        if (e.getModifiersEx() == 0) {            
          sPriorTag = document.getParagraphElement(iStartSel).getParentElement().getName();
          sNextTag  = document.getParagraphElement(iEndSel).getParentElement().getName();
          Element blockRoot;
          // blockRoot is the whole table, the whole list, or the section the selection starts in.
          if (sSectionTag.equals("td"))
            blockRoot = section.getParentElement().getParentElement();
          else if (sSectionTag.equals("li"))
            blockRoot = section.getParentElement();
          else
            blockRoot = section;
          // Partial unless the selection runs from the block's start to its last character.
          boolean bPartialSel = (iStartSel > blockRoot.getStartOffset() || iEndSel < blockRoot.getEndOffset() - 1);
          // Selection starting and ending in different kinds of section: only a fully selected
          // block, keeping the body's final newline when the block ends the body, or a fully
          // selected top-level paragraph is removed, and the typed character is discarded.
          if (!sPriorTag.equals(sNextTag)) {
            e.consume();
            bPurgeKeyPress = true;

            if (!bPartialSel) {
              if (blockRoot.getEndOffset() == iEndDoc)
                document.remove(blockRoot.getStartOffset(), blockRoot.getEndOffset() - blockRoot.getStartOffset() - 1);
              else
                document.remove(blockRoot.getStartOffset(), blockRoot.getEndOffset() - blockRoot.getStartOffset());
            }
            else if (sSectionTag.equals("p") && iStartSel <= iStartPar && iEndSel >= iEndPar && iEndSec != iEndDoc)
              document.remove(iStartPar, iEndPar - iStartPar);
            
            if (iKeyCode == KeyEvent.VK_BACK_SPACE && iCaretPos > getBody(document).getStartOffset()) {
              textArea.setCaretPosition(iCaretPos - 1);
            }
          }
          else if ( ((blockRoot.getElementIndex(iStartSel) == blockRoot.getElementIndex(iEndSel)) && 
                  (section.getParentElement().getElementIndex(iStartSel) == section.getParentElement().getElementIndex(iEndSel))) 
                    || !bPartialSel || sSectionTag.equals("p") ){
            // Reached for a selection within one block, a whole block, or plain paragraphs: a
            // fully selected list or table is removed here and a selection in the final empty
            // paragraph is left alone; other cases type over the selection normally.
            if (!bPartialSel && !sSectionTag.equals("p")) {
              e.consume();
              document.remove(blockRoot.getStartOffset(), blockRoot.getEndOffset() - blockRoot.getStartOffset());
              if (iKeyCode == KeyEvent.VK_BACK_SPACE && iCaretPos > iStartDoc)
                textArea.setCaretPosition(iCaretPos - 1);
            }
            else if (sSectionTag.equals("p") && iEndSec == iEndDoc && bEmptyElement && !bHasImage) {
              e.consume();
              if (iKeyCode == KeyEvent.VK_BACK_SPACE && iCaretPos > iStartDoc)
                textArea.setCaretPosition(iCaretPos - 1);
            }
          }
          else {
            // Partial selection across cells or items: the key is blocked so the structure stays
            // intact.
            e.consume();
            bPurgeKeyPress = true;
            if (iKeyCode == KeyEvent.VK_BACK_SPACE && iCaretPos > iStartDoc)
              textArea.setCaretPosition(iCaretPos - 1);
          }
        }
        else if (KeyEvent.getModifiersExText(e.getModifiersEx()).contains("Button")) {
          // A mouse button held during the key blocks it as well.
          e.consume();
          bPurgeKeyPress = true;
        }
      }
      else if (iKeyCode == KeyEvent.VK_BACK_SPACE && 
              iCaretPos > iStartDoc && 
              iCaretPos == currParagraph.getStartOffset() && 
              iStartSel == iEndSel && 
              textArea.getText(iCaretPos-1, 1).equals("\n")) {
            
        // Backspace into a table from the paragraph after it, or at a cell's start, does not
        // merge: an empty paragraph that is not the last is removed and the caret just moves left.
        if ((sPriorTag.equals("td") && sSectionTag.equals("p")) || (sSectionTag.equals("td") && iCaretPos == section.getStartOffset())) {
          e.consume();
          if (sSectionTag.equals("p") && bEmptyElement && !bHasImage && iEndSec != iEndDoc)
            document.remove(iStartSec, iEndSec - iStartSec);
          if (iCaretPos > iStartDoc)
            textArea.setCaretPosition(iCaretPos - 1);
        }
        else if (sSectionTag.equals("li")) {
          // Inside a list, a later item is joined to the previous one through a delete-previous,
          // reinserted newline and delete-next sequence; the first item leaves the list instead,
          // then joins the preceding text unless a table precedes it.
          e.consume();
          if (section.getParentElement().getElementIndex(iCaretPos) > 0) {
            editorKit.runCommand("delete-previous");
            document.insertString(iCaretPos-1, "\n", textArea.getInputAttributes());
            textArea.setCaretPosition(iCaretPos-1);
            editorKit.runCommand("delete-next");
          }
          else {
            insertList(section.getParentElement().getName(), iCaretPos, iCaretPos);
            if (!sPriorTag.equals("td"))
              editorKit.runCommand("delete-previous");
          }
        }
        else if ((sSectionTag.equals("p") || sSectionTag.equals("td")) && sPriorTag.equals("li")) {            
          // Paragraph or cell after a list: its inline content moves to the end of the last item,
          // its paragraph is removed, keeping the container's final newline when it is last, and
          // pictos are restored.
          HashMap<String, SimpleAttributeSet> pictoList = new HashMap<>();
          e.consume();
          String sHTML;
          if (!bHasImage && bEmptyElement)
            sHTML = "";
          else {
            sHTML = extractHTML(currParagraph, new StringWriter());
            sHTML = sHTML.substring(sHTML.indexOf(">")+1, sHTML.length());
            sHTML = sHTML.substring(0, sHTML.lastIndexOf("</p>"));
          }
          
          pictoList = backUpPictos(iStartPar, iEndPar);
          
          // A cell's last paragraph is kept so the cell itself is not removed.
          if (iEndSec != iEndDoc) {            
            if (iEndPar != iEndSec && sSectionTag.equals("td"))
              document.remove(iStartPar, iEndPar - iStartPar);
            else
              if (!sSectionTag.equals("td"))
                document.remove(iStartPar, iEndPar - iStartPar);
          }
          else
            document.remove(iStartPar, iEndPar - iStartPar - 1);
          
          document.insertBeforeEnd(document.getParagraphElement(iCaretPos-1), sHTML);
          fixPictos(pictoList);
          textArea.setCaretPosition(iCaretPos-1);          
        }
        else if (iEndSec == iEndDoc && bEmptyElement && !bHasImage) {
          // In the final empty paragraph Backspace only moves the caret, so the body keeps its
          // closing paragraph.
          e.consume();
          textArea.setCaretPosition(iCaretPos-1);
        }
      }
      else if (iKeyCode == KeyEvent.VK_DELETE && 
              iStartSel == iEndSel &&
              iCaretPos == currParagraph.getEndOffset()-1 && 
              textArea.getText(iCaretPos, 1).equals("\n")) {
        
        // Delete at a paragraph end mirrors Backspace: it does not merge into or out of a table
        // cell.
        if ((sNextTag.equals("td") && sSectionTag.equals("p") && (!bEmptyElement || bHasImage || iEndSec == iEndDoc)) || 
            (sSectionTag.equals("td") && iCaretPos == section.getEndOffset()-1))
          e.consume();
        else if (sSectionTag.equals("li")) {
          e.consume();
          Element listRoot = section.getParentElement();
          // A following item is joined to this one; on the last item, the paragraph after the list
          // is pulled into it, as Backspace does from the other side.
          if (listRoot.getElementIndex(iCaretPos) < listRoot.getElementCount() - 1) {
            editorKit.runCommand("delete-next");
            document.insertString(iCaretPos, "\n", textArea.getInputAttributes());
            editorKit.runCommand("delete-previous");
          }
          else {
           HashMap<String, SimpleAttributeSet> pictoList = new HashMap<>();
           currParagraph = document.getParagraphElement(iCaretPos+1);
           iStartPar = currParagraph.getStartOffset(); iEndPar = currParagraph.getEndOffset();
           String sHTML = extractHTML(currParagraph, new StringWriter());
           sHTML = sHTML.substring(sHTML.indexOf(">")+1, sHTML.length());
           sHTML = sHTML.substring(0, sHTML.lastIndexOf("</p>"));
           pictoList = backUpPictos(iStartPar, iEndPar);
           if (iEndPar != getNearestParent(document, iCaretPos+1, "td body").getEndOffset())
             document.remove(iStartPar, iEndPar - iStartPar);
           else
             document.remove(iStartPar, iEndPar - iStartPar - 1);
           document.insertBeforeEnd(document.getParagraphElement(iCaretPos), sHTML);
           fixPictos(pictoList);
           textArea.setCaretPosition(iCaretPos);
          }
         }
         else if ((sSectionTag.equals("p") || sSectionTag.equals("td")) && sNextTag.equals("li")) {
           // Delete before a list unwraps its first item and joins it to this paragraph.
           e.consume();
           insertList(section.getParentElement().getName(), iCaretPos+1, iCaretPos+1);
           editorKit.runCommand("delete-previous");
         }
      }
      else if ((iKeyCode == KeyEvent.VK_DELETE || iKeyCode == KeyEvent.VK_BACK_SPACE) &&
          iEndSec == iEndDoc && bEmptyElement && !bHasImage) {
        // Delete or Backspace in the final empty paragraph is consumed so that paragraph stays.
        e.consume();
        if (iKeyCode == KeyEvent.VK_BACK_SPACE && iCaretPos > iStartDoc)
            textArea.setCaretPosition(iCaretPos - 1);
      }
      else if (iKeyCode == KeyEvent.VK_BACK_SPACE && iCaretPos == iStartDoc) {
        // Backspace at the very start of the body does nothing, except in a list item, which
        // leaves its list.
        if (!sSectionTag.equals("li"))
          e.consume();
        else
          insertList(section.getParentElement().getName(), iCaretPos, iCaretPos);
      }
    }
    catch ( Exception eTexto ) { System.out.println("Problemas al eliminar/insertar texto: " + eTexto); eTexto.printStackTrace(); }
    
    // Word-ending keys convert the word before the caret, unless the character before is already a
    // picto or the caret is at the paragraph start.
    if ((iKeyCode == KeyEvent.VK_SPACE || iKeyCode == KeyEvent.VK_ENTER || iKeyCode == KeyEvent.VK_TAB || 
        character == '\'' || character == '-' || character == '_') && 
        StyleConstants.getComponent(document.getCharacterElement(iStartSel-1).getAttributes()) == null && 
        iStartSel > iStartPar && bPictosOn) {
      insertPicto(null, iCaretPos);
    }
    
    // Highlighted letters are inserted here in the key's own case and the typed character purged.
    // The letter's original colour comes from the input attributes: a colour inherited from a
    // neighbouring highlighted letter's SPAN, else a CSS or FONT colour, else "defecto".
    if (bPBDQOn && (character == 'p' || character == 'b' || character == 'd' || character == 'q')) {
      e.consume();
      bPurgeKeyPress = true;
      String keyLetter = Character.toString(e.getKeyChar());
      replaceString(keyLetter, iStartSel, iEndSel, document, textArea);
      attribIns = textArea.getInputAttributes();
      if (attribIns.isDefined(HTML.Tag.SPAN)) {
        attribIns.removeAttribute(CSS.Attribute.COLOR);
        MutableAttributeSet attribSPAN = (SimpleAttributeSet)attribIns.getAttribute(HTML.Tag.SPAN);
        String sTITLEvalue = (String)attribSPAN.getAttribute(HTML.Attribute.TITLE);
        if (!sTITLEvalue.equals("defecto"))
            StyleConstants.setForeground(attribIns, new Color(Integer.valueOf(sTITLEvalue)));
          attribIns.removeAttribute(HTML.Tag.SPAN);
      } 
      String sTITLEvalue;
      if (!attribIns.isDefined(CSS.Attribute.COLOR)) {
        if (!attribIns.isDefined(HTML.Tag.FONT))
          sTITLEvalue = "defecto";
        else {
          MutableAttributeSet attribFONT = (SimpleAttributeSet)attribIns.getAttribute(HTML.Tag.FONT);
          if (!attribFONT.isDefined(HTML.Attribute.COLOR))
            sTITLEvalue = "defecto";
          else
            sTITLEvalue = String.valueOf(StyleConstants.getForeground(attribIns).getRGB());
        }
      }
      else
        sTITLEvalue = String.valueOf(StyleConstants.getForeground(attribIns).getRGB());
      
      attribIns = new SimpleAttributeSet();
      MutableAttributeSet attribSPAN = new SimpleAttributeSet();
      attribSPAN.addAttribute(HTML.Attribute.TITLE, sTITLEvalue);
      attribIns.addAttribute(HTML.Tag.SPAN, attribSPAN);
      // Wrap first, then colour: setFontColour with bPBDQ true keeps the SPAN carrying the
      // original colour.
      document.setCharacterAttributes(iStartSel, 1, attribIns, false);
      setFontColour(iStartSel, iStartSel+1, mapPBDQ.get(character)[iCurrBgColour], document, true);
    }
    else if (bPBDQOn)
      preventInsPBDQ(textArea.getInputAttributes());
  }

  /**
   * Cleans up after the key has taken effect: clamps the caret to the body, turns an implied
   * paragraph into a real P with no space above, and, when keyPressed flagged Enter inside a list
   * item, rewrites the paragraph at the caret as an <li>, plus an empty paragraph if it closes its
   * container, keeping pictos and, for an empty new item, the previous input style.
   */
  public void keyReleased(KeyEvent e) {
    HashMap<String, SimpleAttributeSet> pictoList = new HashMap<>();
    int iDocStart = getBody(document).getStartOffset(), iCaretPos = textArea.getCaretPosition();
    SimpleAttributeSet atribPreviousItem = null;
    boolean bNewItemEmpty = false;
    try {
      if (iCaretPos < iDocStart) {
        textArea.setCaretPosition(iDocStart);
        iCaretPos = iDocStart;
      }      
      
      SimpleAttributeSet atribParrafo = new SimpleAttributeSet(textArea.getParagraphAttributes());
      if (atribParrafo.getAttribute(Style.NameAttribute).toString().equals("p-implied")) {
        atribParrafo.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
        StyleConstants.setSpaceAbove(atribParrafo, 0.0f);
        textArea.setParagraphAttributes(atribParrafo, true);//Se elimina espacio entre parrafos
      }
      
      if (bNewListItem) {
        HTMLDocument.BlockElement currParagraph = (HTMLDocument.BlockElement) document.getParagraphElement(iCaretPos);
        String sHTMLListItem;
        int iStartPar = currParagraph.getStartOffset(), iEndPar = currParagraph.getEndOffset();
        sHTMLListItem = extractHTML(currParagraph, new StringWriter());
        sHTMLListItem = "<li>" + sHTMLListItem + "</li>";
        HTMLDocument.BlockElement parentParagraph = (HTMLDocument.BlockElement) getNearestParent(document, iCaretPos, "td body");
        if (iEndPar == parentParagraph.getEndOffset())
          sHTMLListItem += sEmptyParagraph;
        
        // Only blanks after the caret means the new item is empty; its input attributes are saved
        // so typing in it keeps the style.
        if (textArea.getText(iCaretPos, iEndPar-iCaretPos).trim().isEmpty()) {
          atribPreviousItem = new SimpleAttributeSet(textArea.getInputAttributes().copyAttributes());
          bNewItemEmpty = true;
        }
        
        pictoList = backUpPictos(iStartPar, iEndPar);
        document.remove(iStartPar, iEndPar - iStartPar);        
        editorKit.insertHTML(document, iStartPar, sHTMLListItem, 2, 0, HTML.Tag.LI);        
        fixPictos(pictoList);
        textArea.setCaretPosition(iCaretPos);
        if (bNewItemEmpty)
          textArea.setCharacterAttributes(atribPreviousItem, false);
        bNewListItem = false;
      }
    }
    catch ( Exception eTexto ) { System.out.println("Problemas al insertar texto: " + eTexto); eTexto.printStackTrace(); }
  }
  
  /**
   * Consuming a key press does not stop its key-typed event, so this drops the character of a key
   * keyPressed already handled or blocked.
   */
  public void keyTyped(KeyEvent e) {
    if (bPurgeKeyPress) {
      e.consume();
      //Dead keys keep the purge active for the following key
      char tecla = e.getKeyChar();
      if (tecla != '`' && tecla != '´' && tecla != '^' && tecla != '¨')
        bPurgeKeyPress = false;
    }
  }

  /**
   * Syncs the toolbar with the text at the caret: attributes come from the character before the
   * caret, the pane's when at the body start, or the first selected character.
   */
  public void updateUI(int iCaretPos) {
    if (document != null) {
      AttributeSet attrib;
      int iDocStart = getBody(document).getStartOffset();
      if (iCaretPos < getBody(document).getStartOffset()) {
        textArea.setCaretPosition(iDocStart);
      }      
      
      int iStartSel = textArea.getSelectionStart();
      int iEndSel   = textArea.getSelectionEnd();
      if (iEndSel - iStartSel == 0) {
        if (iCaretPos > iDocStart)
          attrib = document.getCharacterElement(iCaretPos-1).getAttributes();
        else
          attrib = textArea.getCharacterAttributes();
      }
      else
        attrib = document.getCharacterElement(iStartSel).getAttributes();
      
      if (buttons.containsKey("fuente")) {
        String sCurrentFont = StyleConstants.getFontFamily(attrib);
        JComboBox dropDownMenu = (JComboBox)buttons.get("fuente").getComponent();
        // The listener is removed while selecting so the combo box does not fire a "fuente" action
        // that would reapply the font.
        dropDownMenu.removeActionListener(this);
        //"Monospaced" is shown as the default "Sarakanda" font
        if (sCurrentFont.equals("Monospaced"))
          dropDownMenu.setSelectedItem(Global.FONT_FAMILY);
        else
          dropDownMenu.setSelectedItem(sCurrentFont);
        dropDownMenu.addActionListener(this);
      }
      
      if (buttons.containsKey("negrita"))
        buttons.get("negrita").setSelected(StyleConstants.isBold(attrib));
      if (buttons.containsKey("cursiva"))
        buttons.get("cursiva").setSelected(StyleConstants.isItalic(attrib));
      if (buttons.containsKey("subrayado"))
        buttons.get("subrayado").setSelected(StyleConstants.isUnderline(attrib));
      if (iEndSel - iStartSel == 0 && !bBuildingList) {
        // Paragraph, item, list: the grandparent's name tells whether the caret is in a ul or ol.
        String sCurrentList = document.getParagraphElement(textArea.getCaretPosition()).getParentElement().getParentElement().getName();
        if (buttons.containsKey("insertarVineta")) {
          if (sCurrentList.equals("ul"))
            buttons.get("insertarVineta").setSelected(true);
          else
            buttons.get("insertarVineta").setSelected(false);
        }
        if (buttons.containsKey("insertarNumeracion")) {
          if (sCurrentList.equals("ol"))
            buttons.get("insertarNumeracion").setSelected(true);
          else
            buttons.get("insertarNumeracion").setSelected(false);
        }
      }
      else {
        if (buttons.containsKey("insertarVineta"))
          buttons.get("insertarVineta").setSelected(false);
        if (buttons.containsKey("insertarNumeracion"))
          buttons.get("insertarNumeracion").setSelected(false);
      }
      if (buttons.containsKey("aumentar"))
        buttons.get("aumentar").enable(true);
      if (buttons.containsKey("disminuir"))
        buttons.get("disminuir").enable(true);
      // Only an explicit CSS size at a bare caret can disable a size button; otherwise both stay
      // enabled.
      if (attrib.isDefined(CSS.Attribute.FONT_SIZE) && iEndSel - iStartSel == 0) {
        if (attrib.getAttribute(CSS.Attribute.FONT_SIZE).toString().equals("7") && buttons.containsKey("aumentar"))
          buttons.get("aumentar").enable(false);
        if (attrib.getAttribute(CSS.Attribute.FONT_SIZE).toString().equals("1") && buttons.containsKey("disminuir"))
          buttons.get("disminuir").enable(false);
      }
      // Line spacing and tables are unavailable when either end of the selection is in a list
      // item.
      boolean bInsideList =
          (document.getParagraphElement(iStartSel).getParentElement().getName().equals("li") ||
           document.getParagraphElement(iEndSel).getParentElement().getName().equals("li"));        
      if (buttons.containsKey("interlineado")) {
        if (bInsideList)
          buttons.get("interlineado").enable(false);
        else
          buttons.get("interlineado").enable(true);
      }
      if (buttons.containsKey("insertarTabla")) {
        if (bInsideList)
          buttons.get("insertarTabla").enable(false);
        else
          buttons.get("insertarTabla").enable(true);
      }
      // In paste mode the button stays as copy() left it; in copy mode it is enabled only with a
      // selection.
      if (buttons.containsKey("copiarOPegar") && !bCopy) {
        if (iEndSel - iStartSel != 0)
          buttons.get("copiarOPegar").enable(true);
        else
          buttons.get("copiarOPegar").enable(false);
      }
    }
  }

  /**
   * Each caret move refreshes the toolbar and starts the one-shot refresh timer.
   */
  public void caretUpdate(CaretEvent e) {
    updateUI(e.getDot());
    refresh.start();
  }
  
  /**
   * Completes a focus request that actionPerformed deferred.
   */
  public void windowActivated(WindowEvent e) {
    if (bGrabFocus) {
      textArea.grabFocus();
      bGrabFocus = false;
    }    
  }
  
  /**
   * Edits are recorded only when an undo button is configured, so without one the history stays
   * empty.
   */
  public void undoableEditHappened(UndoableEditEvent e) {
    if (buttons.containsKey("deshacer") && undo != null) {
      undo.addEdit(e.getEdit());
      buttons.get("deshacer").enable(true);
    }
  }

  public void windowClosed(WindowEvent e) { }
  public void windowDeactivated(WindowEvent e) { }
  /**
   * The window icon switches between the normal and minimised variants.
   */
  public void windowDeiconified(WindowEvent e) { setIcon(Global.FAVICON_ED); }
  public void windowIconified(WindowEvent e) { setIcon(Global.FAVICON_ED_MIN); }
  public void windowOpened(WindowEvent e) { }  
  
  /**
   * Closes the secondary windows and exits; the shutdown hook then saves the open document and
   * closes the database.
   */
  public void windowClosing(WindowEvent e) {
    tableConfig.close();
    PBDQkey.close();
    login.close();
    close();
    System.exit(0);
  }
}
