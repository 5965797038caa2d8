/*
 * Shows a modal dialog for one user of the administration tool, in one of three modes chosen by
 * the sign of the constructor's st: zero creates a user, a positive id only shows that user, and a
 * negative id opens that user for editing. The mode setup fills the form from the USERS table and
 * from the user's configuration XML. poblar then lays out the form, and only after that are the
 * listeners attached. The feature checkboxes in frmOpciones are built from the XML in a fixed
 * order, and both the role handling and the save path rely on that order. The action button either
 * unlocks the form or saves the name and enabled flag to the database and the feature flags back
 * to the XML, then returns to view mode.
 */
package admin;

import editor.CustomisedUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import utils.DataUsers;
import utils.ExtensionFileFilter;
import utils.FileFilterTCV;
import utils.Global;

/**
 * Ventana para mostrar y editar la información de un usuario.
 *
 */
public class VentanaAdminUsuarioDetalle extends JDialog implements ActionListener {

    private JButton frmImagen;			// ruta
    private JTextField frmNombre;		// nombre usuario
    private JCheckBox frmActivo;		// estado
    /**
     * Holds one checkbox per feature, in the order in which leerOpcionesXML inserts its entries.
     * The array is allocated only on the first call to crearOpcionesCheck, and
     * modificarOpcionesRolCheck and poblar index into it by that same position.
     */
    private JCheckBox[] frmOpciones = null; 	// opciones extra
    private JButton frmAccion;			// acción a realizar
    private JButton frmCancelar;		// cerrar ventana
    private JButton frmVerFicheros;			// ver ficheros pertenecientes al usuario
    private JButton frmExportar; 		// exportar configuración y documentos
    private JButton frmTareas; 		// ver tareas del usuario

    private JComboBox frmRol;			// rol del usuario

    private JLabel label1;				// nombre
    private JLabel label2;
    private JLabel label3;		// activo
    private JLabel titulo;				// título

    private JPanel panelSuperior;		// panel superior (con el título)
    private JPanel panelCentral;		// panel central
    private JPanel panelInferior;		// panel inferior (con los botones)
    private JPanel panelAux1;	// panel auxiliar al central
    private JPanel panelAux2;	// panel auxiliar al central
    private JPanel panelAux3;	// panel auxiliar al central
    private JPanel panelTareas1;
    private JPanel panelTareas2;
    private JPanel panelTareas3;
    private JPanel panelCentral1;
    private JPanel panelCentral2;
    private JPanel panelCentral3;
    private JPanel panelTareas;

    private JSeparator frmSeparador1;
    private JSeparator frmSeparador2;
    private JSeparator frmSeparador3;
    private JSeparator frmSeparador4;

    // ventana padre
    private VentanaAdminUsuarioSel padre = null;

    // identificador de usuario
    private int idUSER;

    // textos
    private final String TXTACEPTAR = Global.LANG.getString("aceptar");
    private final String TXTMODIFICAR = Global.LANG.getString("vaud_modificar");
    private final String TITULONUEVO = Global.LANG.getString("vaud_titulonuevo");
    private final String TITULOMODIFICAR = Global.LANG.getString("vaud_titulomodificar");
    private final String TITULOVER = Global.LANG.getString("vaud_titulover");
    private final String TXTNOMBRE = Global.LANG.getString("vaud_nombre");
    private final String TXTACTIVO = Global.LANG.getString("vaud_activo");
    private final String TXTCANCELAR = Global.LANG.getString("vaud_cancelar");
    private final String TXTVERFICHEROS = Global.LANG.getString("vaud_verficheros");
    private final String TXTEXPORTAR = Global.LANG.getString("vaud_exportar");
    private final String TXTTGESUSER = Global.LANG.getString("vaud_editarusuario");
    private final String TXTTAREAS = Global.LANG.getString("vaud_tareas");

    private final String TXTSOBREESCRIBIR = Global.LANG.getString("vaud_sobreescribir");

    private final String TXTFUENTE = Global.LANG.getString("xml_fuente");
    private final String TXTCOLOR = Global.LANG.getString("xml_color");
    private final String TXTAUMENTAR = Global.LANG.getString("xml_aumentar");
    private final String TXTDISMINUIR = Global.LANG.getString("xml_disminuir");
    private final String TXTNEGRITA = Global.LANG.getString("xml_negrita");
    private final String TXTCURSIVA = Global.LANG.getString("xml_cursiva");
    private final String TXTSUBRAYADO = Global.LANG.getString("xml_subrayado");
    private final String TXTINIMAGEN = Global.LANG.getString("xml_inimagen");
    private final String TXTINTABLA = Global.LANG.getString("xml_intabla");
    private final String TXTINVINETA = Global.LANG.getString("xml_invineta");
    private final String TXTINNUMERACION = Global.LANG.getString("xml_innumeracion");
    private final String TXTSANGRIA = Global.LANG.getString("xml_sangria");
    private final String TXTINTERLINEADO = Global.LANG.getString("xml_interlineado");
    private final String TXTCOPIARPEGAR = Global.LANG.getString("xml_copiarpegar");
    private final String TXTDESHACER = Global.LANG.getString("xml_deshacer");
    private final String TXTPICTOGRAMAS = Global.LANG.getString("xml_pictogramas");
    /**
     * This is the tasks feature label used as a map key in leerOpcionesXML. The visible checkbox
     * shows TXTTECLADOSVIRTUALES instead, and leerOpcionesForm swaps that text back to this label
     * before mapping it to the "tareas" element.
     */
    private final String TXTTAREASXML = Global.LANG.getString("xml_tareas");
    private final String TXTCAMBIARCOLOR = Global.LANG.getString("xml_cambiarcolor");
    private final String TXTRESALTA = Global.LANG.getString("xml_resalta");

    private final String TXTEXISTEUSUARIO = Global.LANG.getString("vaud_existeusuario");

    /**
     * This is the text given to the tasks checkbox. poblar, leerOpcionesForm and
     * comprobarTecladosVirtuales find that box by comparing against this exact String reference
     * with ==.
     */
    private final String TXTTECLADOSVIRTUALES = Global.LANG.getString("tecvirtmin");
    private final String TXTPERFILES = Global.LANG.getString("vaud_perfiles"); 	// perfiles (o permisos)
    private final String TXTFUNC = Global.LANG.getString("vaud_funcionalidades");	// funcionalidades del usuario 

    private final String TXTNUEVOUSUARIO = Global.LANG.getString("vaud_nuevousuario");
    
    // Usuario
    private String nombreUsuario = null;

    /**
     * Constructor. Se añaden las características que se necesitan de la ventana, y un panel superior,
     * central e inferior.
     */
    public VentanaAdminUsuarioDetalle(int st, VentanaAdminUsuarioSel vant) {
        // Delegates with a default size of 320 by 240. The later pack() call replaces that size
        // with the preferred size of the laid-out content.
        this(st, 320, 240, vant);

        try {
            this.setIconImage(ImageIO.read(new File(Global.FAVICON_ED)));
        } catch (IOException e) {
            System.out.println("No se puede abrir icono.");
            e.printStackTrace();
        }
    }

    /**
     * Constructor. Se añaden las características que se necesitan de la ventana, y un panel superior,
     * central e inferior.
     */
    public VentanaAdminUsuarioDetalle(int st, int wsize, int hsize, VentanaAdminUsuarioSel vant) {
        // The dialog is modal and owned by the selection window, so that window is blocked until
        // this dialog is closed.
        super(vant, true);
        
        try {
            this.setIconImage(ImageIO.read(new File(Global.FAVICON_ED)));
        } catch (IOException e) {
            System.out.println("No se puede abrir icono.");
            e.printStackTrace();
        }
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // The sign of st chooses the mode below, and its magnitude becomes idUSER. For example, -7
        // edits user 7, and 0 starts a new user whose idUSER stays 0 until guardarBD assigns the
        // real id.
        padre = vant;

        // st = 0 -> se trata de un nuevo usuario
        idUSER = Math.abs(st);

        // labels
        label1 = new JLabel(TXTNOMBRE);
        label1.setFont(Global.FONT_ADMIN_USER);

        label3 = new JLabel(TXTACTIVO);
        label3.setFont(Global.FONT_ADMIN_USER);

        // Título
        titulo = new JLabel(TXTTGESUSER);
        titulo.setFont(Global.FONT_ADMIN_TITLE);
        titulo.setForeground(Color.white);

        ImageIcon iPicto = new ImageIcon(Global.IMG_FOLDER + File.separator + "superuser.png");

        Image img = iPicto.getImage();
        // The header icon is scaled to 50 by 50 pixels. The avatar button uses 75 by 75 pixels
        // elsewhere.
        Image newimg = img.getScaledInstance(50, 50, Image.SCALE_SMOOTH);
        ImageIcon iUser = new ImageIcon(newimg);
        titulo.setIcon(iUser);

        // Nombre del usuario
        frmNombre = new JTextField(15);
        frmNombre.setEditable(false);
        frmNombre.setFont(Global.FONT_ADMIN_USER);

        // ruta de la imagen identificadora
        frmImagen = new JButton();

        frmImagen.setEnabled(false);
        frmImagen.setFont(Global.FONT_ADMIN_USER);

        // checkbox de activo
        frmActivo = new JCheckBox();
        frmActivo.setSelected(true);
        frmActivo.setEnabled(false);
        frmActivo.setFont(Global.FONT_ADMIN_USER);

        // botón de acción
        frmAccion = new JButton(TXTMODIFICAR);
        ImageIcon iEditar = new ImageIcon(Global.IMG_FOLDER + File.separator + "editar.png");
        frmAccion.setIcon(iEditar);

        frmAccion.setFont(Global.FONT_ADMIN_USER);
        frmAccion.setSelected(false);
        frmAccion.setForeground(Global.COLOR_TEXTO_BOTON);
        frmAccion.setFont(Global.FONT_ADMIN_BUTTON);

        // Botón de tecldos virtuales del usuario
        frmTareas = new JButton(TXTTAREAS);

        // botón para cancelar
        frmCancelar = new JButton(TXTCANCELAR);
        frmCancelar.setName("frmCancelar");
        ImageIcon iEliminar = new ImageIcon(Global.IMG_FOLDER + File.separator + "cruz.png");
        frmCancelar.setIcon(iEliminar);
        frmCancelar.setFont(Global.FONT_ADMIN_USER);
        frmCancelar.setBackground(Color.white);
        frmCancelar.setBorder(BorderFactory.createRaisedBevelBorder());
        frmCancelar.setForeground(new Color(31, 63, 63));

        // botón ver ficheros de usuario
        frmVerFicheros = new JButton(TXTVERFICHEROS);
        frmVerFicheros.setFont(Global.FONT_ADMIN_USER);
        frmVerFicheros.setBackground(Color.white);
        ImageIcon iVer = new ImageIcon(Global.IMG_FOLDER + File.separator + "lupa2.png");
        frmVerFicheros.setIcon(iVer);
        frmVerFicheros.setFont(Global.FONT_ADMIN_BUTTON);
        frmVerFicheros.setSelected(false);
        frmVerFicheros.setForeground(Global.COLOR_TEXTO_BOTON);

        frmSeparador1 = new JSeparator();
        frmSeparador1.setBorder(new EmptyBorder(0, 0, 0, 0));

        // botón exportacion de configuración y documentos de usuario
        frmExportar = new JButton(TXTEXPORTAR);
        frmExportar.setFont(Global.FONT_ADMIN_USER);
        frmExportar.setSelected(false);
        frmExportar.setForeground(Global.COLOR_TEXTO_BOTON);
        ImageIcon iEx = new ImageIcon(Global.IMG_FOLDER + File.separator + "exconf.png");
        frmExportar.setIcon(iEx);
        frmExportar.setFont(Global.FONT_ADMIN_BUTTON);

        // Roles//perfiles/permisos            
        Vector<String> ve = mostrarRoles();
        // The combo box is filled before any mode runs. Its first item is the placeholder added by
        // mostrarRoles, so a role is only applied when the administrator changes the selection.
        frmRol = new JComboBox(ve);
        frmRol.setEnabled(false);
        frmRol.setFont(Global.FONT_ADMIN_USER);

        // diferente contenido de la ventana dependiendo de si es nuevo, para ver, o para editar
        if (st == 0) {
            // A new user starts from a fresh copy of the default profile. The temporary folder is
            // emptied and filled again each time a creation dialog opens.
            crearCarpetaTemporalUsuario();

            this.setTitle(TITULONUEVO);
            titulo.setText(TXTNUEVOUSUARIO);
            // modoNuevo must run before modoEdicion, because modoNuevo creates the frmOpciones
            // checkboxes that modoEdicion then enables.
            modoNuevo();
            modoEdicion();
        } else if (st > 0) {
            this.setTitle(TITULOVER);
            modoVisualizacion(st);
        } else if (st < 0) {
            this.setTitle(TITULOMODIFICAR);
            // Edit mode first runs the full view setup, which loads the name, flag, avatar and
            // options. modoEdicion then unlocks the fields on top of that loaded state.
            modoVisualizacion(Math.abs(st));
            modoEdicion();
        }

        // poblar runs after the mode setup because it places the checkboxes that
        // crearOpcionesCheck created.
        poblar();

        this.setSize(wsize, hsize);
        this.repaint();
        this.setResizable(false);
        this.pack();
        this.repaint();

        // Listeners are attached only after all setup is done, so the initial filling of the
        // widgets never reaches actionPerformed. The loop over frmOpciones relies on every mode
        // branch having created the array.
        frmCancelar.addActionListener(this);
        frmRol.addActionListener(this);
        frmAccion.addActionListener(this);
        frmImagen.addActionListener(this);
        frmExportar.addActionListener(this);
        frmVerFicheros.addActionListener(this);
        frmTareas.addActionListener(this);
        for (int i = 0; i < frmOpciones.length; i++) {
            frmOpciones[i].addActionListener(this);
        }
    }

    /**
     * Crea una carpeta de usuario en la carpeta profile para almacenar datos temporalmente mientras 
     * se crea un perfil de usuario, a partir del perfil por defecto.
     */
    private void crearCarpetaTemporalUsuario() {

        // so is the default profile folder and sd is the temporary user folder, whose name is the
        // value of Global.USER_DEFAULT_TEMP_ID.
        String so = Global.USERS_FOLDER + File.separator + Global.USER_DEFAULT_DATA_FOLDER;
        String sd = Global.USERS_FOLDER + File.separator + String.valueOf(Global.USER_DEFAULT_TEMP_ID);

        // Si existe la carpeta se elimina
        DataUsers.deleteDirectory(new File(sd));

        // Se copian los ficheros del perfil por defecto
        DataUsers.copyDirectory(new File(so), new File(sd));
    }

    /**
     * Permite la selección de un avatar para el usuario de la lista de perfiles.
     */
    private void seleccionarImagen() {
        // Opens in the user's home directory, and the filter shows only PNG, JPG, JPEG and BMP
        // files. If the chooser is cancelled, the current avatar is left as it is.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.home"))); // directorio por defecto.
        FileFilter filter1 = new ExtensionFileFilter("Images", new String[]{"PNG", "JPG", "JPEG", "BMP"});

        fileChooser.setFileFilter(filter1);
        int seleccion = fileChooser.showOpenDialog(rootPane);

        // Se comprueba si el usuario ha elegido seleccionar algun archivo al cerrar el file chooser.
        if (seleccion == JFileChooser.APPROVE_OPTION) {
            String ruta = fileChooser.getSelectedFile().getAbsolutePath();

            establecerImagen(ruta);
        }
    }

    /**
     * Exports the profile of idUSER to a file chosen by the administrator. The suggested file name
     * is the user's second field from DataUsers.getUser plus the configuration extension, so a
     * user called Ana gets "Ana." followed by Global.CONF_EXT.
     */
    private void exportarConfiguracion() {

        // Nombre asignado al fichero
        String defaultFileName = DataUsers.getUser(idUSER)[1] + "." + Global.CONF_EXT;

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
        fileChooser.setSelectedFile(new File(defaultFileName));
        FileFilter filter1 = new ExtensionFileFilter("CFG", new String[]{"CFG"});

        fileChooser.setFileFilter(filter1);
        int seleccion = fileChooser.showSaveDialog(rootPane);

        // Se comprueba si el usuario ha elegido exportar la configuración
        if (seleccion == JFileChooser.APPROVE_OPTION) {
            

            // Starts at YES, so the administrator is only asked for confirmation when the chosen
            // file already exists. Answering no skips the export.
            int res = JOptionPane.YES_OPTION;
            if (fileChooser.getSelectedFile().exists()) {
                res = JOptionPane.showConfirmDialog(this, TXTSOBREESCRIBIR, "", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
            }
            if (res == JOptionPane.YES_OPTION) {
                String ruta = fileChooser.getSelectedFile().getAbsolutePath();

                // The imported document list is written before exportProfile runs, so the exported
                // profile includes the current list.
                DataUsers.writeImportDocList(String.valueOf(idUSER));
                DataUsers.exportProfile(String.valueOf(idUSER), ruta);
            }

        }
    }

    /**
     * Shows the image at ruta as a 75 by 75 preview on the avatar button. It also copies the image
     * into the folder of the current idUSER under the avatar name and picture extension. The copy
     * is made at once, not when the form is accepted, and the source file keeps its original
     * content whatever its format.
     */
    private void establecerImagen(String ruta) {
        ImageIcon iPicto = new ImageIcon(ruta);

        Image img = iPicto.getImage();
        Image newimg = img.getScaledInstance(75, 75, Image.SCALE_SMOOTH);
        ImageIcon newIcon = new ImageIcon(newimg);
        frmImagen.setIcon(newIcon);

        String dest = Global.USERS_FOLDER + File.separator + idUSER + File.separator + Global.USER_AVATAR + Global.PICT_EXT_PUNTO;
        DataUsers.copyFile(new File(ruta), new File(dest));
    }

    /**
     * Returns the role names for the combo box, sorted by NAME, after a leading placeholder of
     * dashes. If the query fails, whatever was gathered so far is returned, which may be only the
     * placeholder.
     */
    private Vector<String> mostrarRoles() {
        Statement stat = null;
        ResultSet rs = null;

        Vector<String> ve = new Vector();
        String sql = "SELECT * FROM ROL ORDER BY NAME";

        try {

            stat = Global.DB_HANDLER.getStatement();
            rs = stat.executeQuery(sql);
            // The placeholder sits at index 0. infoRol maps it to id 0, which makes
            // modificarOpcionesRolCheck leave the checkboxes unchanged.
            ve.add("-----------"); // Un rol en blanco
            while (rs.next()) {
                ve.add(rs.getString("NAME"));
            }
            rs.close();

            return ve;
        } catch (Exception e) {
            System.out.println("error");
        }

        return ve;
    }

    /**
     * Looks up the id of the role with the given name and returns 0 if the query fails. The
     * placeholder always yields 0, whatever the query returned.
     */
    private int infoRol(String nombre) {
        Statement stat = null;
        ResultSet rs = null;

        Vector<String> ve = new Vector();
        int id = 0;

        // Single quotes in the name are doubled so they stay inside the SQL string literal. For
        // example, O'Neil becomes 'O''Neil'.
        String sql = "SELECT ID FROM ROL WHERE " + "NAME=" + "'" + nombre.replace("'", "''") + "'";

        try {

            stat = Global.DB_HANDLER.getStatement();
            rs = stat.executeQuery(sql);

            id = Integer.parseInt(rs.getString("ID"));

            rs.close();

        } catch (Exception e) {
            System.out.println("error");
        }

        if (nombre.equals("-----------")) {
            return 0;
        }

        return id;
    }

    /**
     * Reads the USERS row with this id into a map with the keys NAMEUSER, CONFIGUSER and ENABLE.
     * If the query fails the map stays empty, so any get on it returns null.
     */
    private LinkedHashMap<String, String> infoUsuario(int id) {
        LinkedHashMap<String, String> info = new LinkedHashMap<>();
        Statement stat = null;
        ResultSet rs = null;

        int v = 0;

        String sql = "SELECT * FROM USERS WHERE ID=" + id;

        try {

            stat = Global.DB_HANDLER.getStatement();
            rs = stat.executeQuery(sql);

            info.put("NAMEUSER", rs.getString("NAMEUSER"));
            info.put("CONFIGUSER", rs.getString("CONFIGUSER"));
            info.put("ENABLE", rs.getString("ENABLE"));

            rs.close();

        } catch (Exception e) {
            System.out.println("error");
        }

        return info;
    }

    /**
     * Sets up the form for a new user. The action button reads accept, export and file viewing are
     * hidden because no profile exists yet, and the options and avatar come from the default
     * profile folder.
     */
    private void modoNuevo() {

        String img = Global.USERS_FOLDER + File.separator + Global.USER_DEFAULT_DATA_FOLDER + File.separator + Global.USER_AVATAR + Global.PICT_EXT_PUNTO;

        frmAccion.setText(TXTACEPTAR);
        ImageIcon iAceptar = new ImageIcon(Global.IMG_FOLDER + File.separator + "visto.png");
        frmAccion.setIcon(iAceptar);
        frmExportar.setVisible(false);
        frmVerFicheros.setVisible(false);

        crearOpcionesCheck(0);
        // idUSER is still 0 at this point, so the default avatar is copied into the folder named 0
        // and shown as the preview.
        establecerImagen(img);
    }

    /**
     * Crea los checkbox de las funcionalidades que se mostrarán.
     *
     * @param id identificador del usuario
     */
    private void crearOpcionesCheck(int id) {

        // Builds or updates the feature checkboxes from the config XML of user id, or from the
        // default profile when id is 0. Each map entry becomes one box, whose text is the key and
        // which is ticked when the value is "si".
        LinkedHashMap<String, String> temp = null;
        int i = 0;
        String archivoXML;
        String archivoXSD;
        if (id != 0) { // si no es nuevo usuario
            archivoXML = Global.USERS_FOLDER + File.separator + String.valueOf(id) + File.separator + Global.USER_CONF_XML;
            archivoXSD = Global.USERS_FOLDER + File.separator + String.valueOf(id) + File.separator + Global.USER_CONF_XSD;
        } else {
            archivoXML = Global.USERS_FOLDER + File.separator + Global.USER_DEFAULT_DATA_FOLDER + File.separator + Global.USER_CONF_XML;
            archivoXSD = Global.USERS_FOLDER + File.separator + Global.USER_DEFAULT_DATA_FOLDER + File.separator + Global.USER_CONF_XSD;
        }
        temp = leerOpcionesXML(archivoXML, archivoXSD);

        // The array is sized only on the first call, from the number of entries in the map, which
        // is 19 when all labels are distinct. Later calls, such as the one in modoVisualizacion
        // after a save, reuse the existing boxes.
        if (frmOpciones == null) {
            frmOpciones = new JCheckBox[temp.size()];
        }

        Collection c = temp.values();
        Iterator itr = c.iterator();

        Set keys = temp.keySet();
        Iterator itrkey = keys.iterator();

        // Values and keys are read with two iterators over the same LinkedHashMap, so the i-th key
        // and the i-th value belong to the same option.
        while (itr.hasNext() && itrkey.hasNext()) {
            if (frmOpciones[i] == null) {
                String texto = itrkey.next().toString();
                frmOpciones[i] = new JCheckBox(texto);
                frmOpciones[i].setFont(Global.FONT_ADMIN_USER);

                // Titulo de la opción tareas
                if (texto.equals("Tareas") || texto.equals("Tarefas") || texto.equals("Tasks")) {
                    // The tasks option appears under its localized XML key as "Tareas", "Tarefas"
                    // or "Tasks". Its visible text is replaced with the virtual-keyboards label,
                    // and other code then finds the box by that reference.
                    frmOpciones[i].setText(TXTTECLADOSVIRTUALES);
                }
            }

            // A value of "si" ticks the box. Any other value, including null, leaves the box's
            // current selection unchanged.
            if ("si".equals(itr.next())) {
                frmOpciones[i].setSelected(true);
            }
            i++;
        }
    }

    /**
     * Marca las opciones según el rol seleccionado.
     */
    private void modificarOpcionesRolCheck(int id) {

        // Applies the feature flags of role id to the checkboxes. The role file is rol followed by
        // the id in ROL_FOLDER, checked against the shared rol.xsd, so role 3 reads rol3.xml.
        LinkedHashMap<String, String> temp = null;
        int i = 0;
        String archivoXML = Global.ROL_FOLDER + File.separator + "rol" + String.valueOf(id) + ".xml";
        String archivoXSD = Global.ROL_FOLDER + File.separator + "rol" + ".xsd";
        temp = leerOpcionesXML(archivoXML, archivoXSD);

        Collection c = temp.values();
        Iterator itr = c.iterator();

        Set keys = temp.keySet();
        Iterator itrkey = keys.iterator();

        // The id > 0 guard makes the placeholder role (id 0) a no-op for the checkboxes. Position
        // i matches frmOpciones because both come from leerOpcionesXML in the same order.
        while (id > 0 && itr.hasNext() && itrkey.hasNext()) {

            String texto = itrkey.next().toString();
            String modificado = String.valueOf(itr.next());

            if (modificado.equals("si")) {

                // When a role turns tasks on, the default keyboards are copied if the user has none.
                if (texto.equals(TXTTAREASXML)) {
                    // Si el rol tiene por defecto esta activo se deberán copiar los teclados por defecto
                    comprobarTecladosVirtualesCopiarDefecto();
                }

                // Each box in the role file is set from the role. A value of "si" selects the box
                // and any other value clears it, so a role replaces the previous selection instead
                // of adding to it.
                frmOpciones[i].setSelected(true);
            } else {
                frmOpciones[i].setSelected(false);
            }
            i++;
        }
    }

    /**
     * Turns the checkbox states back into a map keyed by XML element names, with the value "si" or
     * "no". Each box's text is compared with the localized labels to find its element, and a text
     * that matches none is left out of the map.
     */
    private LinkedHashMap<String, String> leerOpcionesForm() {

        LinkedHashMap<String, String> info = new LinkedHashMap<>();
        for (int i = 0; i < frmOpciones.length; i++) {
            String txt = frmOpciones[i].getText();
            // The tasks box shows the keyboard label, so its text is swapped back to the XML tasks
            // label here. Without this swap it would match none of the branches below.
            if (txt == TXTTECLADOSVIRTUALES) {
                txt = TXTTAREASXML;
            }
            String valor;
            if (frmOpciones[i].isSelected()) {
                valor = "si";
            } else {
                valor = "no";
            }

            if (txt.equals(TXTFUENTE)) {
                info.put("fuente", valor);
            } else if (txt.equals(TXTCOLOR)) {
                info.put("color", valor);
            } else if (txt.equals(TXTAUMENTAR)) {
                info.put("aumentar", valor);
            } else if (txt.equals(TXTDISMINUIR)) {
                info.put("disminuir", valor);
            } else if (txt.equals(TXTNEGRITA)) {
                info.put("negrita", valor);
            } else if (txt.equals(TXTCURSIVA)) {
                info.put("cursiva", valor);
            } else if (txt.equals(TXTSUBRAYADO)) {
                info.put("subrayado", valor);
            } else if (txt.equals(TXTINIMAGEN)) {
                info.put("insertarImagen", valor);
            } else if (txt.equals(TXTINTABLA)) {
                info.put("insertarTabla", valor);
            } else if (txt.equals(TXTINVINETA)) {
                info.put("insertarVineta", valor);
            } else if (txt.equals(TXTINNUMERACION)) {
                info.put("insertarNumeracion", valor);
            } else if (txt.equals(TXTSANGRIA)) {
                info.put("sangria", valor);
            } else if (txt.equals(TXTINTERLINEADO)) {
                info.put("interlineado", valor);
            } else if (txt.equals(TXTCOPIARPEGAR)) {
                info.put("copiarOPegar", valor);
            } else if (txt.equals(TXTDESHACER)) {
                info.put("deshacer", valor);
            } else if (txt.equals(TXTPICTOGRAMAS)) {
                info.put("pictogramas", valor);
            } else if (txt.equals(TXTTAREASXML)) {
                info.put("tareas", valor);
            } else if (txt.equals(TXTCAMBIARCOLOR)) {
                info.put("cambiarColorFondo", valor);
            } else if (txt.equals(TXTRESALTA)) {
                info.put("resalta", valor);
            }
        }

        return info;
    }

    /**
     * Escribir en el archivo de configuración
     */
    private void guardarOpcionesXML(Integer id) {
        // Writes all 19 flags from the form into the XML of user id. Any element missing from the
        // form map is passed as null.
        String archivoXML = Global.USERS_FOLDER + File.separator + String.valueOf(id) + File.separator + Global.USER_CONF_XML;
        String archivoXSD = Global.USERS_FOLDER + File.separator + String.valueOf(id) + File.separator + Global.USER_CONF_XSD;

        CustomisedUI bot = null;
        try {
            bot = new CustomisedUI(archivoXML, archivoXSD);

        } catch (Exception e) {
            System.out.println("Ha ocurrido un error al cargar la configuración: " + e);
            e.printStackTrace();
        }

        LinkedHashMap<String, String> info = leerOpcionesForm();

        bot.writeElement("fuente", info.get("fuente"));
        bot.writeElement("color", info.get("color"));
        bot.writeElement("aumentar", info.get("aumentar"));
        bot.writeElement("disminuir", info.get("disminuir"));
        bot.writeElement("negrita", info.get("negrita"));
        bot.writeElement("cursiva", info.get("cursiva"));
        bot.writeElement("subrayado", info.get("subrayado"));
        bot.writeElement("insertarImagen", info.get("insertarImagen"));
        bot.writeElement("insertarTabla", info.get("insertarTabla"));
        bot.writeElement("insertarVineta", info.get("insertarVineta"));
        bot.writeElement("insertarNumeracion", info.get("insertarNumeracion"));
        bot.writeElement("sangria", info.get("sangria"));
        bot.writeElement("interlineado", info.get("interlineado"));
        bot.writeElement("copiarOPegar", info.get("copiarOPegar"));
        bot.writeElement("deshacer", info.get("deshacer"));
        bot.writeElement("pictogramas", info.get("pictogramas"));
        bot.writeElement("tareas", info.get("tareas"));
        bot.writeElement("cambiarColorFondo", info.get("cambiarColorFondo"));
        bot.writeElement("resalta", info.get("resalta"));

    }

    /**
     * Reads the 19 feature flags from the given XML. The keys are localized labels, and their
     * insertion order fixes the checkbox order and the column each box lands in within poblar.
     */
    private LinkedHashMap<String, String> leerOpcionesXML(String archivoXML, String archivoXSD) {

        LinkedHashMap<String, String> info = new LinkedHashMap<>();

        CustomisedUI bot = null;
        try {
            bot = new CustomisedUI(archivoXML, archivoXSD);

        } catch (Exception e) {
            System.out.println("Ha ocurrido un error al cargar la configuración: " + e);
            e.printStackTrace();
        }

        info.put(TXTFUENTE, bot.readElement("fuente"));
        info.put(TXTCOLOR, bot.readElement("color"));
        info.put(TXTAUMENTAR, bot.readElement("aumentar"));
        info.put(TXTDISMINUIR, bot.readElement("disminuir"));
        info.put(TXTNEGRITA, bot.readElement("negrita"));
        info.put(TXTCURSIVA, bot.readElement("cursiva"));
        info.put(TXTSUBRAYADO, bot.readElement("subrayado"));
        info.put(TXTINIMAGEN, bot.readElement("insertarImagen"));
        info.put(TXTINTABLA, bot.readElement("insertarTabla"));
        info.put(TXTINVINETA, bot.readElement("insertarVineta"));
        info.put(TXTINNUMERACION, bot.readElement("insertarNumeracion"));
        info.put(TXTSANGRIA, bot.readElement("sangria"));
        info.put(TXTINTERLINEADO, bot.readElement("interlineado"));
        info.put(TXTCOPIARPEGAR, bot.readElement("copiarOPegar"));
        info.put(TXTDESHACER, bot.readElement("deshacer"));
        info.put(TXTPICTOGRAMAS, bot.readElement("pictogramas"));
        info.put(TXTTAREASXML, bot.readElement("tareas"));
        info.put(TXTCAMBIARCOLOR, bot.readElement("cambiarColorFondo"));
        info.put(TXTRESALTA, bot.readElement("resalta"));

        return info;
    }

    /**
     * Método que permite editar los datos del usuario.
     */
    private void modoEdicion() {
        // Unlocks every input, including each feature checkbox, and switches the action button to
        // accept. Export and file viewing are hidden while the form is being edited.
        frmNombre.setEditable(true);
        frmActivo.setEnabled(true);
        frmRol.setEnabled(true);
        frmImagen.setEnabled(true);
        frmCancelar.setEnabled(true);
        frmAccion.setText(TXTACEPTAR);

        ImageIcon iAceptar = new ImageIcon("img/visto.png");
        frmAccion.setIcon(iAceptar);

        frmTareas.setEnabled(true);
        frmExportar.setVisible(false);
        frmVerFicheros.setVisible(false);

        for (int i = 0; i < frmOpciones.length; i++) {
            frmOpciones[i].setEnabled(true);
            String texto = frmOpciones[i].getText();
        }
    }

    // ultimo id asignado
    private int ultimoIdUsuario() {
        // Returns the highest id in USERS, or 0 if the query fails. guardarBD uses it to learn the
        // id of the row it has just inserted.
        Statement stat = null;
        ResultSet rs = null;

        Vector<String> ve = new Vector();
        int r = 0;
        String sql = "SELECT MAX(ID) AS ID FROM USERS";

        try {
            stat = Global.DB_HANDLER.getStatement();
            rs = stat.executeQuery(sql);
            r = rs.getInt("ID");
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Saves the name and enabled flag. With id 0 it inserts a new row and then stores the new id
     * in idUSER, and with any other id it updates that row.
     */
    private void guardarBD(int id) {
        Statement stat = null;
        ResultSet rs = null;
        Vector<String> ve = new Vector();
        String sql;
        int activo = 0;

        // nombre de más de 50 caracteres se recorta a 45
        String nombre = frmNombre.getText();
        // The length check uses 50 but the cut is to 45 characters, with trimming after the cut.
        // For example, a 60-character name keeps its first 45 characters, while a name of exactly
        // 50 characters is kept whole.
        if (nombre.length() > 50) {
            nombre = nombre.substring(0, 45);
        }
        nombre = nombre.trim();

        // The last active user (the administrator counted, 2 active) stays active even if the
        // checkbox is unchecked.
        if (frmActivo.isSelected() || (id > 0 && DataUsers.countActiveUsers() == 2 && "1".equals(infoUsuario(id).get("ENABLE")))) {
            // Example: the box is unchecked, countActiveUsers returns 2, and this user's ENABLE is
            // "1", so activo stays 1. With 3 active users the same input saves 0. A new user (id
            // 0) only follows the checkbox.
            activo = 1;
        }

        // comillas simples escapadas para el literal SQL
        String nombreSql = nombre.replace("'", "''");
        if (id == 0) {
            sql = "INSERT INTO USERS(NAMEUSER,ENABLE) VALUES ('" + nombreSql + "'," + activo + ")";
        } else {
            sql = "UPDATE USERS SET NAMEUSER='" + nombreSql + "',ENABLE=" + activo + " WHERE ID=" + id;
        }

        try {
            stat = Global.DB_HANDLER.getStatement();
            stat.executeUpdate(sql);

        } catch (Exception e) {
            System.out.println(e);
        }
        // After an INSERT, idUSER becomes MAX(ID). The profile creation and the XML writes in
        // actionPerformed depend on this id.
        if (id == 0) {
            idUSER = ultimoIdUsuario();
        }
    }

    /**
     * Método que permite ver los datos del usuario seleccionado.
     */
    private void modoVisualizacion(int id) {

        // Sets up the read-only view of user id. It writes the user name, builds the checkboxes
        // from that user's XML, locks all inputs, and loads the name, flag and avatar from the
        // database and the user folder.
        DataUsers.writeUserName(id);
        crearOpcionesCheck(id);
        frmAccion.setText(TXTMODIFICAR);
        ImageIcon iEditar = new ImageIcon("img/editar.png");
        frmAccion.setIcon(iEditar);

        frmNombre.setEditable(false);
        frmActivo.setEnabled(false);
        frmRol.setEnabled(false);
        frmImagen.setEnabled(false);
        frmCancelar.setEnabled(false);
        frmTareas.setEnabled(false);
        frmExportar.setVisible(true);

        // The file-viewing button is shown only when the user has documents. The check uses
        // idUSER, which equals id when called from the constructor or after a save.
        if (DataUsers.hasDocs(String.valueOf(idUSER))) {
            frmVerFicheros.setVisible(true);
        } else {
            frmVerFicheros.setVisible(false);
        }

        for (int i = 0; i < frmOpciones.length; i++) {
            frmOpciones[i].setEnabled(false);
        }

        LinkedHashMap<String, String> temp = null;
        frmAccion.setText(TXTMODIFICAR);
        temp = infoUsuario(id);
        frmNombre.setText(temp.get("NAMEUSER"));
        // The loaded name is kept so that actionPerformed can tell a user keeping their own name
        // apart from a clash with another user.
        nombreUsuario = (temp.get("NAMEUSER")); 
        // ENABLE is stored as a string, and only "1" counts as active.
        if ((temp.get("ENABLE")).equals("1")) {
            frmActivo.setSelected(true);
        } else {
            frmActivo.setSelected(false);
        }
        String rutaimg = Global.USERS_FOLDER + File.separator + String.valueOf(id) + File.separator + Global.USER_AVATAR + Global.PICT_EXT_PUNTO;

        ImageIcon iPicto = new ImageIcon(rutaimg);
        Image img = iPicto.getImage();
        Image newimg = img.getScaledInstance(75, 75, Image.SCALE_SMOOTH);

        ImageIcon newIcon = new ImageIcon(newimg);
        frmImagen.setIcon(newIcon);

    }

    /**
     * Rellena con datos los paneles correspondientes.
     */
    private void poblar() {

        // Builds the three areas of the dialog: a title bar at the top, a middle area with the
        // avatar, name, active flag, role and feature columns, and a button row at the bottom.
        panelSuperior = new JPanel(new GridLayout(1, 2));
        panelSuperior.setBorder(new EmptyBorder(5, 5, 10, 5));
        panelSuperior.setBackground(Global.COLOR_FONDO);
        panelSuperior.add(titulo);

        panelTareas1 = new JPanel();
        panelTareas1.setLayout(new BoxLayout(panelTareas1, BoxLayout.Y_AXIS));
        panelTareas1.setBackground(Global.COLOR_CONTENIDO);

        panelTareas2 = new JPanel();
        panelTareas2.setLayout(new BoxLayout(panelTareas2, BoxLayout.Y_AXIS));
        panelTareas2.setBackground(Global.COLOR_CONTENIDO);

        panelTareas3 = new JPanel();
        panelTareas3.setLayout(new BoxLayout(panelTareas3, BoxLayout.Y_AXIS));
        panelTareas3.setBackground(Global.COLOR_CONTENIDO);

        panelCentral = new JPanel();
        panelCentral.setLayout(new BoxLayout(panelCentral, BoxLayout.Y_AXIS));
        panelCentral.setBorder(new EmptyBorder(0, 5, 15, 5));
        panelCentral.setBackground(Global.COLOR_CONTENIDO);

        panelCentral1 = new JPanel();
        panelCentral1.setLayout(new BoxLayout(panelCentral1, BoxLayout.X_AXIS));
        panelCentral1.setBackground(Global.COLOR_CONTENIDO);

        panelCentral2 = new JPanel();
        panelCentral2.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelCentral2.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        panelCentral2.setBackground(Global.COLOR_CONTENIDO);

        panelCentral2.add(label1);

        panelCentral2.add(frmNombre);

        panelCentral3 = new JPanel();
        panelCentral3.setLayout(new FlowLayout());
        panelCentral3.setBackground(Global.COLOR_CONTENIDO);

        panelCentral3.add(label3, BorderLayout.WEST);
        panelCentral3.add(frmActivo);
        frmActivo.setBackground(Global.COLOR_CONTENIDO);

        panelCentral1.add(panelCentral2);
        panelCentral1.add(panelCentral3, BorderLayout.WEST);

        panelAux1 = new JPanel();
        panelAux1.setLayout(new GridLayout(1, 3));
        panelAux1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        panelAux1.setBackground(Global.COLOR_CONTENIDO);
        panelAux1.add(frmImagen);
        // A Swing component has only one parent, so adding panelCentral2 and panelCentral3 here
        // moves them out of panelCentral1 into this three-cell grid.
        panelAux1.add(panelCentral2);

        panelAux1.add(panelCentral3);

        panelAux2 = new JPanel();
        panelAux2.setLayout(new BoxLayout(panelAux2, BoxLayout.Y_AXIS));
        panelAux2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        panelAux2.setBackground(Global.COLOR_CONTENIDO);

        panelAux3 = new JPanel(new GridLayout(1, 3));

        panelAux3.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panelAux3.setBackground(Global.COLOR_CONTENIDO);

        frmRol.setBackground(Color.white);
        // The features are split into three columns by position: indexes 0 to 6 go to the first, 7
        // to 12 to the second, and 13 and above to the third. The tasks box goes instead into its
        // own row with the keyboards button.
        for (int i = 0; i < frmOpciones.length; i++) {
            frmOpciones[i].setBackground(Global.COLOR_CONTENIDO);
            String texto = frmOpciones[i].getText();

            // The == comparison matches only the box whose text crearOpcionesCheck set from
            // TXTTECLADOSVIRTUALES.
            if (texto == TXTTECLADOSVIRTUALES) {

                panelTareas = new JPanel();
                panelTareas.setLayout(new FlowLayout(FlowLayout.CENTER));
                panelTareas.setBackground(Global.COLOR_CONTENIDO);
                panelTareas.add(frmOpciones[i]);
                panelTareas.add(frmTareas);

            } else if (i <= 6) {
                panelTareas1.add(frmOpciones[i]);
            } else if (i > 6 && i <= 12) {
                panelTareas2.add(frmOpciones[i]);
            } else if (i > 12) {
                panelTareas3.add(frmOpciones[i]);
            }

        }
        // panelTareas is created only inside the loop, so this line relies on one option carrying
        // the virtual-keyboards label. That row is placed at the bottom of the third column.
        panelTareas3.add(panelTareas);

        panelAux3.add(panelTareas1);
        panelAux3.add(panelTareas2);
        panelAux3.add(panelTareas3);

        TitledBorder titlePerfil = BorderFactory.createTitledBorder(TXTPERFILES);
        TitledBorder titleFunc = BorderFactory.createTitledBorder(TXTFUNC); //"Funcionalidades"

        titlePerfil.setTitleFont(Global.FONT_ADMIN_USER);
        titleFunc.setTitleFont(Global.FONT_ADMIN_USER);

        titleFunc.setTitleColor(Global.COLOR_FONDO);
        titlePerfil.setTitleColor(Global.COLOR_FONDO);

        frmRol.setBorder(titlePerfil);

        panelAux3.setBorder(titleFunc);

        panelAux2.add(frmRol);

        panelAux2.add(Box.createRigidArea(new Dimension(0, 15)));

        panelAux2.add(panelAux3);

        panelCentral.add(panelAux1);
        panelCentral.add(panelAux2);

        panelCentral.setBackground(Color.white);
        panelCentral.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 5, 1, 5, Global.COLOR_FONDO));

        // The bottom row holds file viewing, export and the action button in three equal cells.
        // Hidden buttons still take their cell in the GridLayout.
        panelInferior = new JPanel(new GridLayout(1, 3));
        panelInferior.setBorder(new EmptyBorder(10, 5, 10, 5));
        panelInferior.setBackground(Global.COLOR_FONDO);
        panelInferior.add(frmVerFicheros);
        panelInferior.add(frmExportar);
        panelInferior.add(frmAccion);

        this.getContentPane().add(panelSuperior, BorderLayout.NORTH);
        this.getContentPane().add(panelCentral, BorderLayout.CENTER);
        this.getContentPane().add(panelInferior, BorderLayout.SOUTH);

    }

    /**
     * Comprueba el evento que ha ocurrido.
     *
     * @param evento evento producido (por ejemplo, pulsar un botón)
     */
    public void actionPerformed(ActionEvent evento) {
        if (evento.getSource() == frmCancelar) {

            try {
                finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (evento.getSource() == frmAccion) {

            // ne is true when any user already has the typed name, including the user being
            // edited.
            boolean ne = DataUsers.existUserName(frmNombre.getText());

            if (ne && idUSER == 0) {
                JOptionPane.showMessageDialog(this, TXTEXISTEUSUARIO, "", JOptionPane.INFORMATION_MESSAGE);
            }
            
            // An existing user who renames to a name that another user already has gets the
            // warning. Keeping their own name does not trigger it.
            if (ne && idUSER > 0 && !nombreUsuario.equals(frmNombre.getText())){
                JOptionPane.showMessageDialog(this, TXTEXISTEUSUARIO, "", JOptionPane.INFORMATION_MESSAGE);
            }            

            // comprobar que los datos sean correctos
            if ((frmAccion.getText()).equals(TXTACEPTAR) && (frmNombre.getText()).length() > 0 && (!ne || (nombreUsuario != null && nombreUsuario.equals(frmNombre.getText())))) {

                // Saving requires the button to read accept, a name that is not empty, and a name
                // that is either free or equal to the loaded one. For example, a new user typing a
                // taken name has a null nombreUsuario, so nothing is saved.
                if (idUSER == 0) {
                    // The insert sets idUSER to the new id, so createUserProfile and the later
                    // steps act on the new user and not on id 0.
                    guardarBD(idUSER);
                    DataUsers.createUserProfile(idUSER);
                    this.setVisible(false);
                    this.dispose();

                } else {
                    guardarBD(idUSER);
                }
                // The flags are written into the new or edited user's folder, so this runs after
                // the id exists and, for a new user, after the profile has been created.
                guardarOpcionesXML(idUSER);
                DataUsers.writeUserName(idUSER);

                // After a save the dialog goes back to view mode, which reloads the data that was
                // just stored and shows export again.
                modoVisualizacion(idUSER);
                this.setTitle(TITULOVER);
                frmExportar.setEnabled(true);
                frmVerFicheros.setEnabled(true);

            } else if ((frmAccion.getText()).equals(TXTMODIFICAR)) {
                modoEdicion();
                this.setTitle(TITULOMODIFICAR);
            }

        } else if (evento.getSource() == frmRol) {
            // Applies the selected role's flags to the checkboxes right away. The placeholder
            // resolves to 0, and id 0 changes nothing.
            String rol = (String) frmRol.getSelectedItem();
            int id = infoRol(rol);
            modificarOpcionesRolCheck(id);

        } else if (evento.getSource() == frmImagen) {
            seleccionarImagen();

        } else if (evento.getSource() == frmExportar) {
            exportarConfiguracion();
        } else if (evento.getSource() == frmVerFicheros) {
            // Files can only be viewed for a saved user, because id 0 has no profile yet.
            if (idUSER != 0) {
                verFicherosUsuarios();
            }
        } else if (evento.getSource() == frmTareas) {
            verTecladosVirtuales();

        }

        for (int i = 0; i < frmOpciones.length; i++) {
            if (evento.getSource() == frmOpciones[i]) {
                if (frmOpciones[i].getText().equals("Tareas")) {
                    frmOpciones[i].isSelected();
                }
            }
        }

    }

    private void verTecladosVirtuales() {

        // The keyboard window receives this dialog as its parent, which lets it call back the
        // public checks below.
        VentanaAdminTeclados frame = new VentanaAdminTeclados(String.valueOf(idUSER), this);
        frame.setVisible(true);
    }

    private void verFicherosUsuarios() {

        VentanaAdminUsuarioFicheros frame = new VentanaAdminUsuarioFicheros(0, idUSER);
        frame.setVisible(true);
    }

    /**
     * Si los directorios de teclados virtuales del usuario están vacíos, se
     * copian los teclados virtuales del perfil por defecto.
     */
    public void comprobarTecladosVirtualesCopiarDefecto() {

        // Copies the default keyboards only when both keyboard folders of the user are empty under
        // FileFilterTCV. If either folder already holds a matching file, nothing is copied.
        FileFilterTCV filtro = new FileFilterTCV();
        String tcv1 = Global.USERS_FOLDER + File.separator + idUSER + File.separator + Global.TCV1_FOLDER;
        String tcv2 = Global.USERS_FOLDER + File.separator + idUSER + File.separator + Global.TCV2_FOLDER;
        String tcv1_default = Global.USERS_FOLDER + File.separator + Global.USER_DEFAULT_DATA_FOLDER + File.separator + Global.TCV1_FOLDER;
        String tcv2_default = Global.USERS_FOLDER + File.separator + Global.USER_DEFAULT_DATA_FOLDER + File.separator + Global.TCV2_FOLDER;

        // Example: if tcv1 holds one keyboard and tcv2 is empty, the condition is false and the
        // user's folders stay as they are.
        if (DataUsers.isEmptyFolder(tcv1, filtro) && DataUsers.isEmptyFolder(tcv2, filtro)) {
            DataUsers.copyDirectory(new File(tcv1_default), new File(tcv1));
            DataUsers.copyDirectory(new File(tcv2_default), new File(tcv2));
        }

    }

    /**
     * Si el directorio del usuario completamente esta vacio, se desactivará la
     * opción. En otro caso se activará.
     */
    public void comprobarTecladosVirtuales() {

        // Keeps the tasks box in line with the user's keyboard folders. If both folders are empty
        // the box is cleared and disabled, and otherwise it is only enabled and keeps its current
        // selection.
        FileFilterTCV filtro = new FileFilterTCV();

        String tcv1 = Global.USERS_FOLDER + File.separator + idUSER + File.separator + Global.TCV1_FOLDER;
        String tcv2 = Global.USERS_FOLDER + File.separator + idUSER + File.separator + Global.TCV2_FOLDER;

        if (DataUsers.isEmptyFolder(tcv1, filtro) && DataUsers.isEmptyFolder(tcv2, filtro)) {

            for (int i = 0; i < frmOpciones.length; i++) {
                String texto = frmOpciones[i].getText();

                if (texto == TXTTECLADOSVIRTUALES) {
                    frmOpciones[i].setSelected(false);
                    frmOpciones[i].setEnabled(false);
                }
            }
        } else {
            // When either folder holds keyboards, the box becomes selectable again but keeps its
            // current selection.
            for (int i = 0; i < frmOpciones.length; i++) {
                String texto = frmOpciones[i].getText();

                if (texto == TXTTECLADOSVIRTUALES) {
                    frmOpciones[i].setEnabled(true);
                }
            }
        }

    }

    /**
     * Permite probar los diferentes estados y vistas de la ventana.
     */
    public static void main(String[] args) {

        // Opens the dialog in new-user mode (st 0), so running it goes through
        // crearCarpetaTemporalUsuario and copies files into the users folder.
        try {
            VentanaAdminUsuarioDetalle fr = new VentanaAdminUsuarioDetalle(0,
                    new VentanaAdminUsuarioSel(1));
            fr.pack();
            fr.setVisible(true);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

}
