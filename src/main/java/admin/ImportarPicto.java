/*
 * A modal admin dialog that builds a pictogram update zip from a CSV of "id|word1;word2" lines and
 * a folder of images. The user clicks the two labels to pick the CSV and the folder, and the
 * generate button is enabled once both paths are set. Generating clears a temp folder and appends
 * one INSERT line per word to an SQL script there. It then asks for an output zip name, hands the
 * image folder to ImageArray.resizeDir into a subfolder of the temp folder, and zips the whole
 * temp folder. All of this runs on the event thread, so the button text is repainted by hand to
 * show the progress stages.
 */
package admin;

import gui.ImageArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import utils.DataUsers;
import utils.ExtensionFileFilter;
import utils.Global;
import utils.NZipCompresser;

/**
 * Handles button actions through actionPerformed, which reacts only to frmGenerar, and label
 * clicks through mouseClicked; the other mouse callbacks are empty.
 */
public class ImportarPicto extends JDialog implements ActionListener, MouseListener {

    /**
     * Componentes
     */
    private JLabel frmLabelCSV, frmLabelDirectorio, frmTitulo;
    private JButton frmFichero, frmGenerar;
    private JPanel panelSuperior;
    private JPanel panelCentral;
    private JPanel panelInferior;
    /**
     * Ficheros y directorios auxiliares
     */
    private String selRutaFicheroCSV = null;
    private String selRutaDirectorio = null;
    /**
     * Holds the SQL script and the pictogram subfolder for one generation; it is deleted at the
     * start of each run and compressed whole at the end.
     */
    private final String tmpDirectorio = Global.TEMP_FOLDER + Global.SEPARADOR_SYS + Global.UPDATE_FOLDER;
    private final String tmpDirectorioPicto = Global.UPDATE_FOLDER_PICT;
    private final String tmpSQLScript = Global.UPDATE_INSERTSQL;
    /**
     * Textos auxiliares
     */
    private final String TXTACTUALIZAROK = Global.LANG.getString("ip_actualizarok");
    private final String TXTACTUALIZARERROR = Global.LANG.getString("ip_actualizarerror");
    private final String TXTZIPERROR = Global.LANG.getString("ip_ziperror");
    private final String TXTSELPICTOGRAMAS = Global.LANG.getString("ip_selpictogramas");
    private final String TXTSELCSV = Global.LANG.getString("ip_selcsv");
    private final String TXTGENERAR = Global.LANG.getString("ip_generar");
    private final String TXTTITULO = Global.LANG.getString("ip_titulo");
    private final String TXTGENERANDO = Global.LANG.getString("ip_generando");
    private final String TXTSOBREESCRIBIR = Global.LANG.getString("ip_sobreescribir");

    /**
     * Constructor. Menor tamaño
     *
     * @param vant Ventana padre
     */
    public ImportarPicto(final VentanaAdminUsuarioSel vant) {
        // Delegates to the sized constructor with a 600 by 350 window and the same parent.
        this(600, 350, vant);
        try {
            setIconImage(ImageIO.read(new File(Global.FAVICON_ED)));
        } catch (IOException e) {
            System.out.println("No se puede abrir icono.");
            e.printStackTrace();
        }
    }

    /**
     * Constructor
     *
     * @param wsize Tamaño horizontal
     * @param hsize Tamaño vertical
     * @param vant Ventana padre
     */
    public ImportarPicto(int wsize, int hsize, final VentanaAdminUsuarioSel vant) {
        // Modal over the parent, so the parent is blocked until this dialog is disposed.
        super(vant, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The wait cursor only shows while the glass pane is visible, which actionPerformed
        // switches on for the length of a generation.
        this.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            setIconImage(ImageIO.read(new File(Global.FAVICON_ED)));
        } catch (IOException e) {
            System.out.println("No se puede abrir icono.");
            e.printStackTrace();
        }
        setTitle(TXTTITULO);

        frmFichero = new JButton();
        frmFichero.setFont(Global.FONT_ADMIN_BUTTON);
        frmFichero.setBorder(BorderFactory.createRaisedBevelBorder());
        frmFichero.setForeground(Global.COLOR_TEXTO_BOTON);
        ImageIcon iuser = new ImageIcon("img/folder_small.png");
        frmFichero.setIcon(iuser);
        // The trailing space is part of the idle label; actionPerformed compares the button text
        // with TXTGENERAR + " ", so both must change together or clicks stop starting a
        // generation.
        frmGenerar = new JButton(TXTGENERAR + " ");
        // Stays disabled until both a CSV and a folder have been chosen.
        frmGenerar.setEnabled(false);
        frmGenerar.setBackground(Color.white);
        frmGenerar.setBorder(BorderFactory.createRaisedBevelBorder());
        frmGenerar.setForeground(Global.COLOR_TEXTO);
        frmGenerar.setFont(Global.FONT_ADMIN_BUTTON);
        ImageIcon icopy = new ImageIcon("img/copy.png");
        frmGenerar.setIcon(icopy);
        frmLabelCSV = new JLabel(TXTSELCSV);
        frmLabelCSV.setForeground(Global.COLOR_TEXTO);
        frmLabelCSV.setBorder(new EmptyBorder(10, 10, 10, 10));
        frmLabelCSV.setFont(Global.FONT_ADMIN_USER);
        frmLabelDirectorio = new JLabel(TXTSELPICTOGRAMAS);
        frmLabelDirectorio.setBorder(new EmptyBorder(10, 10, 10, 10));
        frmLabelDirectorio.setForeground(Global.COLOR_TEXTO);
        frmLabelDirectorio.setFont(Global.FONT_ADMIN_USER);
        frmTitulo = new JLabel(TXTTITULO);
        frmTitulo.setFont(Global.FONT_ADMIN_TITLE);
        frmTitulo.setForeground(Global.COLOR_CONTENIDO);
        ImageIcon iUser = new ImageIcon("img/pictogramas.png");
        frmTitulo.setIcon(iUser);

        this.setSize(wsize, hsize);
        this.setResizable(false);
        // Must run after every component above is built, since it adds them to the panels.
        poblar();
        frmFichero.addActionListener(this);
        frmGenerar.addActionListener(this);
        // The labels act as click targets; mouseClicked opens the matching chooser.
        frmLabelCSV.addMouseListener(this);
        frmLabelDirectorio.addMouseListener(this);
    }

    /**
     * Organizar ventana
     */
    private void poblar() {
        panelSuperior = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Two rows stack the CSV label above the folder label.
        panelCentral = new JPanel(new GridLayout(2, 1));
        panelInferior = new JPanel(new FlowLayout());
        panelCentral.setBorder(BorderFactory.createMatteBorder(1, 20, 1, 20, Global.COLOR_FONDO));
        panelCentral.setBackground(Global.COLOR_CONTENIDO);
        panelCentral.add(frmLabelCSV);
        panelCentral.add(frmLabelDirectorio);
        panelSuperior.add(frmTitulo);
        panelSuperior.setBackground(Global.COLOR_FONDO);
        panelSuperior.setBorder(new EmptyBorder(10, 20, 20, 20));
        panelInferior.add(frmGenerar);
        panelInferior.setBorder(new EmptyBorder(20, 20, 20, 20));
        panelInferior.setBackground(Global.COLOR_FONDO);
        this.getContentPane().add(panelSuperior, BorderLayout.NORTH);
        this.getContentPane().add(panelCentral, BorderLayout.CENTER);
        this.getContentPane().add(panelInferior, BorderLayout.SOUTH);
    }

    /**
     * Seleccionar un CSV
     */
    private void seleccionarFicheroCSV() {
        int seleccion;
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
        FileFilter filter1 = new ExtensionFileFilter("csv", new String[]{"csv"});
        fileChooser.setFileFilter(filter1);
        // On cancel the previous CSV selection, if any, is kept unchanged.
        seleccion = fileChooser.showOpenDialog(rootPane);
        if (seleccion == JFileChooser.APPROVE_OPTION) {
            selRutaFicheroCSV = fileChooser.getSelectedFile().getAbsolutePath();
            frmLabelCSV.setForeground(Color.green);
            ImageIcon iv = new ImageIcon("img/visto.png");
            frmLabelCSV.setIcon(iv);
        }
        // Only ever enables the button; a failed CSV read in actionPerformed is what disables it
        // again.
        if (selRutaDirectorio != null && selRutaFicheroCSV != null) {
            frmGenerar.setEnabled(true);
        }
    }

    /**
     * Seleccionar una carpeta
     */
    private void seleccionarCarpeta() {
        int seleccion = 0;
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        FileFilter filter1 = new ExtensionFileFilter("", new String[]{""});
        fileChooser.setFileFilter(filter1);
        seleccion = fileChooser.showOpenDialog(rootPane);
        if (seleccion == JFileChooser.APPROVE_OPTION) {
            selRutaDirectorio = fileChooser.getSelectedFile().getAbsolutePath();
            frmLabelDirectorio.setForeground(Color.green);
            ImageIcon iv = new ImageIcon("img/visto.png");
            frmLabelDirectorio.setIcon(iv);
        }
        /* Habilitar el botón de generar si ya hay CSV y carpeta */
        if (selRutaDirectorio != null && selRutaFicheroCSV != null) {
            frmGenerar.setEnabled(true);
        }

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        boolean ok = true;
        // The text check also ignores clicks while the label reads a progress stage.
        if (event.getSource() == frmGenerar && frmGenerar.getText().equals(TXTGENERAR + " ")) {
            if (selRutaDirectorio != null && selRutaFicheroCSV != null) {
                getGlassPane().setVisible(true);
                // Needed because escribirFicheroSQL appends, so without this the script would
                // still hold lines from an earlier run.
                DataUsers.deleteDirectory(new File(tmpDirectorio));      // Borra el directorio temporal si ya existe
                frmGenerar.setText(TXTGENERANDO + " (0%)");
                // A normal repaint would wait until this handler returns, so each stage is painted
                // at once instead.
                frmGenerar.paintImmediately(frmGenerar.getVisibleRect());
                // Fills the SQL script in the temp folder; false if the file could not be read or
                // any line failed.
                ok = leerCSV(selRutaFicheroCSV);
                frmGenerar.setText(TXTGENERANDO + " (50%)");
                frmGenerar.paintImmediately(frmGenerar.getVisibleRect());
                if (ok) {
                    Calendar fecha = Calendar.getInstance();
                    String dia = Integer.toString(fecha.get(Calendar.DAY_OF_MONTH));
                    // Calendar months start at zero, hence the +1; day and month are written
                    // without leading zeros.
                    String mes = Integer.toString(fecha.get(Calendar.MONTH) + 1);
                    String annio = Integer.toString(fecha.get(Calendar.YEAR));
                    String fact = "Update PICTO TICa " + dia + "-" + mes + "-" + annio + ".zip";
                    /* ------ JFileChooser Seleccion fichero de salida ------ */
                    int seleccion;
                    JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setCurrentDirectory(new java.io.File(System.getProperty("user.home")));
                    fileChooser.setSelectedFile(new File(fact));
                    FileFilter filter1 = new ExtensionFileFilter("ZIP", new String[]{"zip"});
                    fileChooser.setFileFilter(filter1);
                    seleccion = fileChooser.showSaveDialog(rootPane);
                    if (seleccion == JFileChooser.APPROVE_OPTION) {
                        int res = JOptionPane.YES_OPTION;
                        // Only an existing file triggers the overwrite question; answering no
                        // skips copying and zipping, and the label is still reset below.
                        if (fileChooser.getSelectedFile().exists()) {
                            res = JOptionPane.showConfirmDialog(this, TXTSOBREESCRIBIR, "", JOptionPane.YES_NO_OPTION,
                                    JOptionPane.INFORMATION_MESSAGE);
                        }
                        if (res == JOptionPane.YES_OPTION) {
                            /* ------ Creación del Archivo Comprimido ----- */
                            frmGenerar.setText(TXTGENERANDO + " (75%)");
                            frmGenerar.paintImmediately(frmGenerar.getVisibleRect());
                            fact = fileChooser.getSelectedFile().getAbsolutePath();
                            // Images are copied only after an output path is confirmed, so at
                            // compression the temp folder holds the SQL script and the pictogram
                            // subfolder.
                            copiarPictogramas();
                            NZipCompresser compressor = new NZipCompresser(new File(tmpDirectorio), fact);
                            try {
                                compressor.compress(0);
                            } catch (Exception e) {
                                System.out.println(e);
                                ok = false;
                            }
                            frmGenerar.setText(TXTGENERANDO + " (100%)");
                            frmGenerar.paintImmediately(frmGenerar.getVisibleRect());
                            if (ok)
                                JOptionPane.showMessageDialog(this, TXTACTUALIZAROK);
                            else
                                JOptionPane.showMessageDialog(this, TXTZIPERROR, "", JOptionPane.WARNING_MESSAGE);
                            // Re-enabled so another archive can be generated with the same
                            // selections.
                            frmGenerar.setEnabled(true);
                        }
                    }
                } else {
                    // A failed read clears only the CSV choice and disables the button, so the
                    // user must pick a CSV again while the folder choice is kept.
                    selRutaFicheroCSV = null;
                    frmLabelCSV.setForeground(Color.black);
                    frmLabelCSV.setIcon(null);
                    JOptionPane.showMessageDialog(this, TXTACTUALIZARERROR, "", JOptionPane.WARNING_MESSAGE);
                    frmGenerar.setEnabled(false);
                }
                // Runs on every path, including a cancelled save dialog or a declined overwrite.
                frmGenerar.setText(TXTGENERAR + " ");
                frmGenerar.paintImmediately(frmGenerar.getVisibleRect());
                getGlassPane().setVisible(false);
            }
        }
    }

    /**
     * Carga un fichero CSV con el identificador y las palabras asociadas a las imagenes
     *
     * @param rutaFichero ruta del fichero CSV
     * @return si la lectura ha sido correcta
     */
    private boolean leerCSV(String rutaFichero) {
        boolean ok = true;
        File file = new File(rutaFichero);
        // Holds the id and the word list of the current line.
        String[] datos = new String[2];
        int i = 0;
        BufferedReader bufRdr = null;
        try {
            // If the file is missing bufRdr stays null, so readLine below throws and is caught,
            // and the close in finally throws and is ignored; the method then returns false.
            bufRdr = new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ok = false;
        }
        String line = null;
        try {
            // Each line is "id|word1;word2;...". A line with more than two fields overflows datos
            // and ends in the catch; a line with only an id passes a null word list, which CSV2SQL
            // refuses. Either makes the read return false.
            while ((line = bufRdr.readLine()) != null) {
                i = 0;
                StringTokenizer st = new StringTokenizer(line, "|");
                while (st.hasMoreTokens()) {
                    datos[i] = st.nextToken();
                    i++;
                }
                // A blank line yields no tokens, leaves datos[0] null and is skipped.
                if (datos[0] != null) {
                    // CSV2SQL is evaluated before ok, so every line is still processed after an
                    // earlier failure.
                    ok = CSV2SQL(datos[0], datos[1]) && ok;
                }
                // Reset so a line with fewer fields cannot reuse the previous line's values.
                datos[0] = null;
                datos[1] = null;
            }
        } catch (Exception e) {
            ok = false;
            e.printStackTrace();
        } finally {
            // Closed on every path, the failing ones too
            try {
                bufRdr.close();
            } catch (Exception e) {
            }
        }

        return ok;
    }

    /**
     * Copiar los pictogramas, redimensionados, a la carpeta temporal
     */
    private void copiarPictogramas() {
        // Creates a single level, so it relies on tmpDirectorio already existing, which
        // escribirFicheroSQL ensures whenever it has written a line.
        new File(tmpDirectorio + File.separator + tmpDirectorioPicto).mkdir();
        ImageArray.resizeDir(selRutaDirectorio, tmpDirectorio + File.separator + tmpDirectorioPicto,
                "png", 100, 100, Global.LANG.getString("generadorProgreso"), this);
    }

    /**
     * Traduce el CSV y lo convierte en un fichero insert.sql con las
     * instrucciones SQL para actualizar las etiquetas de los pictogramas
     *
     * @param idPicto Identificador del pictograma
     * @param nombres Palabras
     * @return resultado de la traduccion
     */
    private boolean CSV2SQL(String idPicto, String nombres) {
        boolean ok = true;
        Statement stat = null;
        ResultSet rs = null;
        String simb = "1234567890\u00bf?\u00a1!@";
        String letras = "abcdefghijklmn\u00f1opqrstuvwxyz";
        String nn = null;
        String tabla = null;
        String strsql = null;

        try {
            // A null word list throws here and is caught below, returning false.
            StringTokenizer st = new StringTokenizer(nombres, ";");
            while (st.hasMoreTokens()) {
                nn = st.nextToken();
                nn = nn.trim();
                nn = noCaracteresProhibidos(nn);
                if (!nn.isEmpty()) {
                    // The target table comes from the first character of the cleaned word. For
                    // example " Árbol " becomes "Árbol", then "á", then "a", giving table a; "3
                    // gatos" starts with "3", not in letras, giving noletter; "ñu" maps to "n"
                    // through notAccent.
                    tabla = nn.toLowerCase();
                    tabla = tabla.substring(0, 1);
                    tabla = notAccent(tabla);
                    if (letras.indexOf(tabla) == -1) {
                        tabla = "noletter";
                    }
                    // Quotes in the id are doubled to keep the SQL literal intact, while quotes in
                    // the word were already replaced by spaces in noCaracteresProhibidos.
                    strsql = "INSERT INTO " + tabla + "(IMG_ID,TEXTPIC) VALUES('" + idPicto.replace("'", "''")
                            + "','" + nn + "')";
                    // The write runs before ok is checked, so later words are still written after
                    // a failed one.
                    ok = escribirFicheroSQL(strsql) && ok;
                }
            }
            return ok;
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /**
     * Replaces apostrophes with spaces, drops parentheses and trims again, since the replacements
     * can leave edge spaces: "'hola'" becomes " hola " and then "hola", and "(perro)" becomes
     * "perro".
     */
    private static String noCaracteresProhibidos(String texto) {
        texto = texto.replace("'", " ");
        texto = texto.replace("(", "");
        texto = texto.replace(")", "");
        texto = texto.trim();
        return texto;
    }

    /**
     * Maps each character at position i of original to the character at position i of ascii, so
     * the two strings must stay the same length and in the same order; characters not listed pass
     * through unchanged.
     */
    private static String notAccent(String texto) {
        String original = "\u00e1\u00e0\u00e4\u00e2\u00e9\u00e8\u00eb\u00ea\u00ed\u00ec\u00ef\u00f3\u00f2\u00f6\u00f4\u00fa\u00f9\u00fc\u00f1\u00c1\u00c0\u00c4\u00c9\u00c8\u00cb\u00cd\u00cc\u00cf\u00d3\u00d2\u00d6\u00da\u00d9\u00dc\u00d1\u00e7\u00c7";
        String ascii = "aaaaeeeeiiioooouuunAAAEEEIIIOOOUUUNcC";
        String output = texto;
        for (int i = 0; i < original.length(); i++) {
            output = output.replace(original.charAt(i), ascii.charAt(i));
        }
        return output;
    }

    /**
     * Opens the script in append mode on every call, writing exactly one line, and creates the
     * temp folder first in case this is the first line of a run.
     */
    private boolean escribirFicheroSQL(String linea) {
        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            String ruta = tmpDirectorio + File.separator + tmpSQLScript;
            DataUsers.createFolder(tmpDirectorio);
            fichero = new FileWriter(ruta, true);
            pw = new PrintWriter(fichero);
            pw.println(linea);
            // Closing the FileWriter flushes the line the PrintWriter passed to it.
            fichero.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each label opens its own chooser; both selection methods then check whether generation can
     * be enabled.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == frmLabelCSV) {
            seleccionarFicheroCSV();
        }
        if (e.getSource() == frmLabelDirectorio) {
            seleccionarCarpeta();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Starts the dialog on its own with a newly built VentanaAdminUsuarioSel as parent, printing
     * any exception raised during construction.
     */
    public static void main(String[] args) {
        try {
            ImportarPicto frame = new ImportarPicto(new VentanaAdminUsuarioSel(1));
            frame.setVisible(true);
        } catch (Exception e) {
            System.out.println(e);
        }

    }

}
