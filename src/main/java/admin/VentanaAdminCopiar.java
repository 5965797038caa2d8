/*
 * Builds a modal dialog that copies stored documents to other users, or exports one to a path on
 * disk. The source is either one document of a user picked in the user and file combos, or an
 * external file picked in a file chooser. The targets are toggle buttons in a grid, one per user
 * plus an export button, and their IDs are kept in usuariosSel. actionPerformed sends every click
 * to the mode switchers, the selection toggles, the combo reload and finally copiarFicheros. That
 * method runs one copy or export per selected target, shows a message and reloads the user combo.
 */
package admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import utils.DataUsers;
import utils.ExtensionFileFilter;
import utils.Global;

/**
 * Copiar archivo entre usuarios, tanto interno como externo.
 *
 */
public class VentanaAdminCopiar extends JDialog implements ActionListener {

	// Elementos propios
	private JLabel frmLabel1;
	/**
	 * Instruction labels for the internal row; the second and third are shown only while a source
	 * user is chosen in the combo.
	 */
	private JLabel frmLabelOpt1Txt1, frmLabelOpt1Txt2, frmLabelOpt1Txt3;
	private JLabel frmLabelOpt2Txt1, frmLabelOpt2Txt2;
	private JButton frmFichero;
	private JTextField frmTxtFichero;
	/**
	 * Index 0 holds the export button and the remaining slots hold one button per user; each
	 * action command carries the user ID that gets added to usuariosSel.
	 */
	private JButton frmUsuarios[];
	private JButton frmCopiar;
	private JRadioButton frmChkInterno, frmChkExterno;
	private JPanel panelSuperior, panelAux2;
	private JPanel panelCentral;
	private JPanel panelInferior;
	private JPanel panelAux;
	private JPanel panelSuperior2, panelSuperior3;
	/**
	 * Action commands of the highlighted target buttons; entries are added and removed by the
	 * toggle in actionPerformed and removed by cambiarEstadoBoton.
	 */
	private Vector<String> usuariosSel;
	/**
	 * frmComboUsuario holds "id - name" items, with a blank first entry; frmComboFicheros holds
	 * "id - title" items for the chosen user.
	 */
	private JComboBox frmComboUsuario, frmComboFicheros;

	// Otras constantes
	private final int PICT_SIZE = 30;
	/**
	 * Cell count of the 3 x 9 user grid built in poblar; used as the numerator in tamImgUsuario.
	 */
	private final int NMAXUSER = 27;

	// Fichero externo seleccionado
	private String selRutaFichero = null;
	/**
	 * Set together by seleccionarFichero when the external file is picked, and reset to null by
	 * both mode switchers.
	 */
	private String selNombreFichero = null;

	// Literales
	private final String TXTINTERNO = Global.LANG.getString("vac_interno");
	private final String TXTEXTERNO = Global.LANG.getString("vac_externo");
	private final String TXTCOPIAR = Global.LANG.getString("vac_copiar");
	private final String TXTFICHERO = Global.LANG.getString("vac_fichero");
	private final String TITULO = Global.LANG.getString("vac_titulo");
	private final String TXTBTNEXPORTAR = Global.LANG
			.getString("vac_btnexportar");
	private final String TXTINTERNO1 = Global.LANG.getString("vac_interno1");
	private final String TXTINTERNO2 = Global.LANG.getString("vac_interno2");
	private final String TXTINTERNO3 = Global.LANG.getString("vac_interno3");
	private final String TXTEXTERNO1 = Global.LANG.getString("vac_externo1");
	private final String TXTEXTERNO2 = Global.LANG.getString("vac_externo2");
	private final String TXTBUSCAR = Global.LANG.getString("vac_buscar");
	private final String TXTEXPORTAR = Global.LANG.getString("vac_exportar");
	private final String TXTFICHEROCOPIADO = Global.LANG
			.getString("vac_copiado");

	// Colores
	private static final Color COLORSELECCION = new Color(190, 215, 237); // Color
																			// para
																			// indicar
																			// seleccion

	// Padre
	private VentanaAdminUsuarioSel padre = null;

	/**
	 * Default 900 x 600 size; delegates the whole build to the sized constructor and then sets the
	 * icon and title again.
	 */
	public VentanaAdminCopiar(VentanaAdminUsuarioSel vant) {

		this(900, 600, vant);

		// Recuperar icono aplicacion.
		try {
			setIconImage(ImageIO.read(new File(Global.FAVICON_ED)));
		} catch (IOException e1) {
			System.out.println("No se puede abrir icono.");
			e1.printStackTrace();
		}

		setTitle(TITULO);
	}

	/**
	 * Modal to the parent window. The build order matters: the buttons and combos are created
	 * first, poblar lays them out, and only then are listeners attached. seleccionarInterno comes
	 * last so the dialog opens in internal mode.
	 */
	public VentanaAdminCopiar(int wsize, int hsize, VentanaAdminUsuarioSel vant) {

		super(vant, true);

		// Recuperar icono aplicacion.
		try {
			setIconImage(ImageIO.read(new File(Global.FAVICON_ED)));
		} catch (IOException e1) {
			System.out.println("No se puede abrir icono.");
			e1.printStackTrace();
		}

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(TITULO);

		padre = vant;
		// Must exist before cambiarEstadoBoton or a button toggle can touch it.
		usuariosSel = new Vector<String>();

		// Fichero
		frmFichero = new JButton(TXTBUSCAR);
		frmFichero.setFont(Global.FONT_ADMIN_USER);
		frmFichero.setForeground(Global.COLOR_TEXTO_BOTON);
		ImageIcon iuser = new ImageIcon("img/folder_small.png");
		frmFichero.setIcon(iuser);
		// Textfield fichero
		frmTxtFichero = new JTextField(20);
		frmTxtFichero.setSize(50, 35);
		frmTxtFichero.setEditable(false);
		frmTxtFichero.setFont(Global.FONT_ADMIN_USER);
		frmTxtFichero.setEditable(false);

		// Copiar
		frmCopiar = new JButton(TXTCOPIAR);
		frmCopiar.setFont(Global.FONT_ADMIN_BUTTON);
		frmCopiar.setForeground(Global.COLOR_TEXTO_BOTON);
		ImageIcon icopy = new ImageIcon("img/copy.png");
		frmCopiar.setIcon(icopy);

		// Textos labels
		frmLabelOpt1Txt1 = new JLabel(TXTINTERNO1);
		frmLabelOpt1Txt2 = new JLabel(TXTINTERNO2);
		frmLabelOpt1Txt3 = new JLabel(TXTINTERNO3);
		frmLabelOpt2Txt1 = new JLabel(TXTEXTERNO1);
		frmLabelOpt2Txt2 = new JLabel(TXTEXTERNO2);
		frmLabelOpt1Txt1.setFont(Global.FONT_ADMIN_USER);
		frmLabelOpt1Txt2.setFont(Global.FONT_ADMIN_USER);
		frmLabelOpt1Txt3.setFont(Global.FONT_ADMIN_USER);
		frmLabelOpt2Txt1.setFont(Global.FONT_ADMIN_USER);
		frmLabelOpt2Txt2.setFont(Global.FONT_ADMIN_USER);

		// Botones usuarios
		frmUsuarios = crearBotonesUsuarios();

		// Raddionbutton
		frmChkExterno = new JRadioButton();
		frmChkInterno = new JRadioButton();
		frmChkExterno.setBackground(Global.COLOR_CONTENIDO);
		frmChkInterno.setBackground(Global.COLOR_CONTENIDO);
		frmChkExterno.setFont(Global.FONT_ADMIN_USER);
		frmChkInterno.setFont(Global.FONT_ADMIN_USER);

		// Combobox usuarios
		Vector<String> ve = mostrarUsuarios();
		frmComboUsuario = new JComboBox(ve);
		frmComboUsuario.setFont(Global.FONT_ADMIN_USER);
		frmComboUsuario.setBackground(Color.white);

		// Combobox ficheros
		frmComboFicheros = new JComboBox();
		frmComboFicheros.setFont(Global.FONT_ADMIN_USER);
		frmComboFicheros.setMaximumRowCount(40);

		// Dimensiones
		setSize(wsize, hsize);
		setResizable(false);

		frmLabelOpt2Txt2.setVisible(false);

		// Default vaules
		frmLabelOpt1Txt2.setVisible(true);
		frmLabelOpt1Txt3.setVisible(true);
		// Copy stays disabled until a source and at least one target exist.
		frmCopiar.setEnabled(false);

		poblar();

		// Listeners
		frmFichero.addActionListener(this);
		frmCopiar.addActionListener(this);
		frmComboUsuario.addActionListener(this);
		frmComboFicheros.addActionListener(this);
		frmChkExterno.addActionListener(this);
		frmChkInterno.addActionListener(this);

		// Seleccion
		frmLabelOpt1Txt2.setVisible(false);
		frmLabelOpt1Txt3.setVisible(false);
		frmComboFicheros.setVisible(false);
		// Resets the combo to its blank entry and hides the external-file controls.
		seleccionarInterno();

	}

	/**
	 * Seleccionar origen interno
	 */
	private void seleccionarInterno() {
		frmChkInterno.setSelected(true);
		frmChkExterno.setSelected(false);

		frmComboUsuario.setEnabled(true);
		frmComboUsuario.setVisible(true);

		// Index 0 is the blank entry added by mostrarUsuarios, so no source user stays chosen.
		frmComboUsuario.setSelectedIndex(0);
		frmFichero.setEnabled(false);

		frmFichero.setVisible(false);
		frmLabelOpt2Txt2.setVisible(false);
		frmTxtFichero.setVisible(false);

		// Elementos vacios
		selNombreFichero = null;
		selRutaFichero = null;
	}

	/**
	 * Seleccionar origen externo
	 */
	private void seleccionarExterno() {

		frmLabelOpt1Txt2.setVisible(false);
		frmLabelOpt1Txt3.setVisible(false);

		frmChkExterno.setSelected(true);
		frmChkInterno.setSelected(false);
		frmComboFicheros.setVisible(false);
		frmComboUsuario.setEnabled(false);
		frmComboUsuario.setVisible(false);
		frmFichero.setEnabled(true);
		frmFichero.setVisible(true);

		frmLabelOpt2Txt2.setVisible(true);
		frmLabelOpt1Txt2.setVisible(false);
		frmLabelOpt1Txt3.setVisible(false);
		frmTxtFichero.setVisible(true);

		// Elementos vacios
		selNombreFichero = null;
		selRutaFichero = null;
		frmTxtFichero.setText("");

		// Disables the export button and drops it from the targets, since only a stored document
		// can be exported.
		cambiarEstadoBoton("666");
	}

	/**
	 * Recuperar todos los usuarios que tiene ficheros
	 * 
	 * @return
	 */
	private Vector<String> mostrarUsuarios() {

		ResultSet rs = null;
		Vector<String> ve = new Vector<String>();

		ve.add("");

		try {

			// Sentencia
			rs = DataUsers.getUserListWithDocs();

			while (rs.next()) {

				String id = rs.getString("ID");
				String nameuser = rs.getString("NAMEUSER");

				if (nameuser.length() > 15)
					nameuser = nameuser.substring(0, 14) + "...";
				String elem = id + " - " + nameuser;
				ve.add(elem);
			}
			rs.close();

		} catch (Exception e) {
			System.out.println(e);
		}

		return ve;

	}

	/**
	 * Mostrar todos los ficheros
	 * 
	 * @param id_user
	 * @return
	 */
	private Vector<String> mostrarFicherosUsuario(String id_user) {

		String sql = null;
		Statement stat = null;
		ResultSet rs = null;
		Vector<String> ve = new Vector<String>();

		// Query
		sql = "SELECT ID,TITLE FROM DOCS WHERE USER_ID=" + id_user
				+ " ORDER BY DATE_MODIFICATION DESC";

		try {

			stat = Global.DB_HANDLER.getStatement();
			rs = stat.executeQuery(sql);

			while (rs.next()) {

				String id = rs.getString("ID");
				String title = rs.getString("TITLE");

				if (title.length() > 23)
					title = title.substring(0, 22) + "...";

				String elem = id + " - " + title;
				ve.add(elem);
			}

			rs.close();
			return ve;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;

	}

	/**
	 * Crear boton para exportar fichero
	 * 
	 * @return
	 */
	private JButton crearBotonExportar() {

		JButton tempButton = new JButton();
		String ruta = Global.IMG_FOLDER + File.separator + "exportar.png";
		int nuser = DataUsers.countUsers();

		ImageIcon iPicto = new ImageIcon(ruta);
		Image img = iPicto.getImage();
		Image newimg;

		int tampict = tamImgUsuario(nuser);

		newimg = img.getScaledInstance(tampict, tampict, Image.SCALE_SMOOTH);

		ImageIcon newIcon = new ImageIcon(newimg);
		tempButton.setIcon(newIcon);
		tempButton.setBorderPainted(false);
		tempButton.setHorizontalTextPosition(SwingConstants.CENTER);
		tempButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		tempButton.setText(TXTBTNEXPORTAR);
		tempButton.setActionCommand("666");
		tempButton.setToolTipText(TXTBTNEXPORTAR);

		return tempButton;

	}

	/**
	 * Habilitar todos los botones y deshabilitar el del usuario indicado,
	 * quitandolo de la seleccion
	 */
	private void cambiarEstadoBoton(String iduser) {

		for (int i = 0; i < frmUsuarios.length; i++) {
			if (frmUsuarios[i].isEnabled() == false)
				frmUsuarios[i].setEnabled(true);
			
		}

		for (int i = 0; i < frmUsuarios.length; i++) {
			String id = frmUsuarios[i].getActionCommand();
			if (id.equals(iduser)) {
				frmUsuarios[i].setEnabled(false);
				frmUsuarios[i].setOpaque(true);
				frmUsuarios[i].setContentAreaFilled(false);
				frmUsuarios[i].setBackground(Global.COLOR_CONTENIDO);

				// Removing the ID keeps usuariosSel in step with the visible highlight, which is
				// reset just above.
				usuariosSel.remove(iduser);

			}
		}

	}

	/**
	 * Crear botones usuarios
	 * 
	 * @return
	 */
	private JButton[] crearBotonesUsuarios() {
		int i = 0;
		ResultSet users = null;
		int nuser = DataUsers.countUsers();
		JButton[] botones = new JButton[nuser + 1];

		//Boton exportar
		botones[i] = crearBotonExportar();

		// Datos ususario
		users = DataUsers.userList();

		try {

			if (users != null) {

				while (users.next()) {
					i++;

					JButton tempButton = new JButton();

					// Imagen perfil
					String ruta = Global.USERS_FOLDER + File.separator
							+ users.getString("ID") + File.separator + Global.USER_AVATAR
							+ Global.PICT_EXT_PUNTO;

					ImageIcon iPicto = new ImageIcon(ruta);
					Image img = iPicto.getImage();
					Image newimg;
					int tampict = tamImgUsuario(nuser);

					newimg = img.getScaledInstance(tampict, tampict,
							Image.SCALE_SMOOTH);

					ImageIcon newIcon = new ImageIcon(newimg);

					tempButton.setIcon(newIcon);
					tempButton.setBorderPainted(false);
					tempButton.setBackground(Global.COLOR_CONTENIDO);

					tempButton.setHorizontalTextPosition(SwingConstants.CENTER);
					tempButton.setVerticalTextPosition(SwingConstants.BOTTOM);

					tempButton.setText(users.getString("NAMEUSER"));
					tempButton.setToolTipText(users.getString("NAMEUSER"));
					// The user ID becomes the action command; the selection and cambiarEstadoBoton
					// both rely on it.
					tempButton.setActionCommand(users.getString("ID"));

					botones[i] = tempButton;

				}
				users.close();
				return botones;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	/**
	 * Poblar
	 */
	private void poblar() {

		// Panel principal
		panelSuperior = new JPanel(new GridLayout(2, 1));
		panelSuperior2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelSuperior3 = new JPanel(new FlowLayout(FlowLayout.LEFT));

		panelSuperior2.add(frmChkInterno);
		panelSuperior2.add(frmLabelOpt1Txt1);
		panelSuperior2.add(frmComboUsuario);
		panelSuperior2.add(frmLabelOpt1Txt2);
		panelSuperior2.add(frmComboFicheros);
		// Order fixes the visible sentence: radio, text, user combo, text, file combo, text.
		panelSuperior2.add(frmLabelOpt1Txt3);

		panelSuperior3.add(frmChkExterno);
		panelSuperior3.add(frmLabelOpt2Txt1);
		panelSuperior3.add(frmTxtFichero);
		panelSuperior3.add(frmFichero);
		panelSuperior3.add(frmLabelOpt2Txt2);

		// Titulo
		JLabel jTitulo = new JLabel(TITULO);
		jTitulo.setFont(Global.FONT_ADMIN_TITLE);
		jTitulo.setForeground(Color.white);

		// Recuperar superuser
		ImageIcon iPicto = new ImageIcon(Global.IMG_FOLDER + File.separator
				+ "superuser.png");
		Image img = iPicto.getImage();
		Image newimg = img.getScaledInstance(75, 75, java.awt.Image.SCALE_SMOOTH);
		ImageIcon iUser = new ImageIcon(newimg);
		jTitulo.setIcon(iUser);

		jTitulo.setBorder(new EmptyBorder(0, 0, 15, 0));

		panelSuperior2.setBorder(new EmptyBorder(10, 20, 0, 20));
		panelSuperior2.setBackground(Global.COLOR_CONTENIDO);
		panelSuperior3.setBackground(Global.COLOR_CONTENIDO);
		panelSuperior3.setBorder(new EmptyBorder(0, 20, 0, 20));

		// Auxiliar
		panelAux = new JPanel(new GridLayout(2, 1));
		panelAux.add(panelSuperior2);
		panelAux.add(panelSuperior3);

		panelSuperior.add(jTitulo);
		panelSuperior.add(panelAux);
		panelSuperior.setBackground(Global.COLOR_FONDO);
		panelSuperior.setBorder(new EmptyBorder(15, 20, 10, 20));

		// Panel secundario
		panelCentral = new JPanel(new GridLayout(3, 9, 1, 1)); // Usuarios 3x9
		panelCentral.setBackground(Color.gray);
		panelCentral.setBorder(BorderFactory.createMatteBorder(1, 20, 1, 20,
				Global.COLOR_FONDO));

		for (int i = 0; i < frmUsuarios.length; i++) {
			panelCentral.add(frmUsuarios[i]);
			frmUsuarios[i].addActionListener(this);
			frmUsuarios[i].setOpaque(true);
			frmUsuarios[i].setContentAreaFilled(false);
			frmUsuarios[i].setBackground(Color.red);
			frmUsuarios[i].setFont(Global.FONT_ADMIN_USER);
		}

		// Subpanel
		panelInferior = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panelInferior.add(frmCopiar);
		panelInferior.setBorder(new EmptyBorder(15, 20, 15, 20));
		panelInferior.setBackground(Global.COLOR_FONDO);

		getContentPane().add(panelSuperior, BorderLayout.NORTH);
		getContentPane().add(panelCentral, BorderLayout.CENTER);
		getContentPane().add(panelInferior, BorderLayout.SOUTH);

		// Elementos usuarios
		for (int i = 0; i < frmUsuarios.length; i++) {
			frmUsuarios[i].setOpaque(true);
			frmUsuarios[i].setContentAreaFilled(false);
			frmUsuarios[i].setBackground(Global.COLOR_CONTENIDO);
			frmUsuarios[i].setFont(Global.FONT_ADMIN_USER);

		}

	}

	/**
	 * Seleccionar fichero a importar. Solo ficheros tipo tca
	 */
	private void seleccionarFichero() {

		JFileChooser fileChooser = new JFileChooser();

		// establecer el directorio local del usuario
		fileChooser.setCurrentDirectory(new File(System
				.getProperty("user.home")));

		// Filtros
		FileFilter filter1 = new ExtensionFileFilter("TICa Doc",
				new String[] { Global.DOC_EXT });
		fileChooser.setFileFilter(filter1);

		// indicar la ventana en la que se muestra el explorador
		int seleccion = fileChooser.showOpenDialog(rootPane);

		// Si no se pulsa la opcion cancelar (Identificador en el caso 1).
		if (seleccion == JFileChooser.APPROVE_OPTION) {

			selRutaFichero = fileChooser.getSelectedFile().getAbsolutePath();
			selNombreFichero = fileChooser.getSelectedFile().getName();
			frmTxtFichero.setText(selNombreFichero);
			frmTxtFichero.setActionCommand(selNombreFichero);

			frmCopiar.setEnabled(true);

		}

	}

	/**
	 * Handles every control. A target button toggles its highlight and its membership in
	 * usuariosSel, and copy is disabled once the set is empty. The other sources are told apart by
	 * the if-chain below.
	 */
	@Override
	public void actionPerformed(ActionEvent evento) {

		for (int i = 0; i < frmUsuarios.length; i++) {
			if (evento.getSource() == frmUsuarios[i]) {

				// The toggle state is read back from the background, compared by reference with
				// the COLORSELECCION instance set in the else branch.
				if (frmUsuarios[i].getBackground() == COLORSELECCION) {
					frmUsuarios[i].setOpaque(true);
					frmUsuarios[i].setContentAreaFilled(false);
					frmUsuarios[i].setBackground(Global.COLOR_CONTENIDO);

					usuariosSel.remove(frmUsuarios[i].getActionCommand());
					if (usuariosSel.size() == 0)
						frmCopiar.setEnabled(false);
				} else {
					frmUsuarios[i].setOpaque(true);
					frmUsuarios[i].setContentAreaFilled(false);
					frmUsuarios[i].setBackground(COLORSELECCION); // Color
																	// seleccion
					usuariosSel.add(frmUsuarios[i].getActionCommand());
					frmCopiar.setEnabled(true);

				}

			}
		}

		if (evento.getSource() == frmFichero) {

			seleccionarFichero();

		} else if (evento.getSource() == frmCopiar) {

			copiarFicheros();

		} else if (evento.getSource() == frmComboUsuario
				&& frmComboUsuario.getItemCount() > 0) {

			String us = (String) frmComboUsuario.getSelectedItem();

			String idus;
			if (us.isEmpty() == false) {
				frmComboFicheros.setVisible(true);
				frmLabelOpt1Txt2.setVisible(true);
				frmLabelOpt1Txt3.setVisible(true);
			} else {
				frmComboFicheros.setVisible(false);
				frmLabelOpt1Txt2.setVisible(false);
				frmLabelOpt1Txt3.setVisible(false);
			}

			frmComboFicheros.removeAllItems();
			// Takes the ID before the first dash; "12 - Ana" gives "12".
			idus = us.split("-")[0];
			idus = idus.trim();

			// Blocks the source user as a target before the file list is filled.
			cambiarEstadoBoton(idus);

			if (us.isEmpty() == false) {

				// Vector con elementos
				Vector<String> ve = mostrarFicherosUsuario(idus);

				for (int i = 0; i < ve.size(); i++)
					frmComboFicheros.addItem(ve.get(i));

				frmCopiar.setEnabled(true);

			} else {
				frmCopiar.setEnabled(false);

			}

		} else if (evento.getSource() == frmChkInterno) {

			seleccionarInterno();
			frmCopiar.setEnabled(false);

		} else if (evento.getSource() == frmChkExterno) {

			seleccionarExterno();
			// seleccionarExterno has just cleared the text, so this branch disables copy.
			if (frmTxtFichero.getText().isEmpty())
				frmCopiar.setEnabled(false);
			else
				frmCopiar.setEnabled(true);

		}
	}

	/**
	 * Copiar ficheros desde fichero externo a varios usuarios o de fichero
	 * seleccionado en un usuario a otro.
	 */
	private void copiarFicheros() {

		// Insercion
		int c = 0;

		// Each target can match one branch: the external file for users, the internal document for
		// users other than the source, or the export when the target is "666".
		for (int i = 0; i < usuariosSel.size(); i++) {

			// Desde fichero externo
			if ((selRutaFichero != null) && (usuariosSel.get(i) != "666")
					&& (DataUsers.isTICaDocFile(selNombreFichero))) {

				// Recuperar nombre original fichero sin extension
				String nombrefichero = selNombreFichero.split("\\.")[0];

				DataUsers.insertDocumentFileAndDB(selRutaFichero,
						nombrefichero, usuariosSel.get(i));

				c = 1;

			}

			// Desde documento interno
			if (frmChkInterno.isSelected() && (frmComboFicheros.getSelectedItem() != null)
					&& (usuariosSel.get(i) != "666")) {

				String iduser, iddoc, namedoc;
				String doc;
				iduser = (String) frmComboUsuario.getSelectedItem();
				doc = (String) frmComboFicheros.getSelectedItem();

				iduser = iduser.split("-")[0];
				iduser = iduser.trim();
				iddoc = doc.split("-")[0];
				iddoc = iddoc.trim();
				// The full title is looked up because the combo item may be truncated.
				namedoc = tituloDocumento(iduser, iddoc);

				// Stored documents live at USERS_FOLDER/<user id>/<doc id>.<DOC_EXT>.
				String rfichero = Global.USERS_FOLDER + File.separator + iduser
						+ File.separator + iddoc + "." + Global.DOC_EXT;

				
				if (!iduser.equals(usuariosSel.get(i))){ //Si no se elige el mismo usuario
					
					DataUsers.insertDocumentFileAndDB(rfichero, namedoc,
							usuariosSel.get(i));

					c = 1;
				
				}
					

			}
			
			// Exportar fichero
			if (frmChkInterno.isSelected() && (frmComboFicheros.getSelectedItem() != null)
					&& (usuariosSel.get(i) == "666")) {

				String iduser, iddoc, namedoc;
				String doc;
				iduser = (String) frmComboUsuario.getSelectedItem();
				doc = (String) frmComboFicheros.getSelectedItem();

				iduser = iduser.split("-")[0];
				iduser = iduser.trim();
				iddoc = doc.split("-")[0];
				iddoc = iddoc.trim();
				namedoc = tituloDocumento(iduser, iddoc);
				
				String rorig = Global.USERS_FOLDER + File.separator + iduser
						+ File.separator + iddoc + "." + Global.DOC_EXT;
				
				// Exportar a ruta elegida
				String rdest = exportarFicheroDestino(namedoc + "."
						+ Global.DOC_EXT);

				// Sin ruta destino si se cancela el dialogo
				if (rdest != null) {
					DataUsers.copyFile(new File(rorig), new File(rdest));

					c = 1;
				}

			}

		}

		// Copiados con exito
		if (c > 0) {
			JOptionPane.showMessageDialog(this, TXTFICHEROCOPIADO);
		} else
			return;

		// Actualizar combo
		Vector<String> ve = mostrarUsuarios();
		frmComboUsuario.removeAllItems();

		for (int i = 0; i < ve.size(); i++)
			frmComboUsuario.addItem(ve.elementAt(i));

		// Limpiar datos
		selRutaFichero = null;
		frmTxtFichero.setText("");

	}
	
	/**
	 * Título completo de un documento del usuario
	 */
	private String tituloDocumento(String iduser, String iddoc) {
		// Searches the rows of DataUsers.getUserDocListAll, where [0] is the ID and [1] the title.
		// Returns the first title whose ID matches, or null if none does.
		for (String[] dato : DataUsers.getUserDocListAll(iduser))
			if (dato[0].equals(iddoc))
				return dato[1];
		return null;
	}

	/**
	 * Elegir ruta destino para exportar el fichero
	 * @param defaultFileName
	 * @return
	 */
	private String exportarFicheroDestino(String defaultFileName) {

		JFileChooser fileChooser = new JFileChooser();

		// establecer el directorio local del usuario
		fileChooser.setCurrentDirectory(new File(System
				.getProperty("user.home")));

		// establecer el nombre del fichero
		fileChooser.setSelectedFile(new File(defaultFileName));
		
		// titulo
		fileChooser.setDialogTitle(TXTEXPORTAR);

		// indicar la ventana en la que se muestra el explorador
		int seleccion = fileChooser.showSaveDialog(rootPane);

		// Si no se pulsa la opcion cancelar (Identificador en el caso 1).
		if (seleccion == JFileChooser.APPROVE_OPTION) {

			String ruta = fileChooser.getSelectedFile().getAbsolutePath();
			return ruta;
		}

		return null;

	}	

	public static void main(String[] args) {

		try {

			// Runs the dialog on its own with a fresh parent window built from the value 1.
			VentanaAdminCopiar frame = new VentanaAdminCopiar(new VentanaAdminUsuarioSel(1));

			frame.setVisible(true);

		} catch (Exception e) {

			System.out.println(e);
		}

	}

	/**
	 * Calcular tamaño imagenes usuarios
	 * 
	 * @param nuser
	 * @return
	 */
	private int tamImgUsuario(int nuser) {

		int x = PICT_SIZE * (NMAXUSER / nuser);

		if (x > 30)
			x = 30;

		if (nuser > 10)
			x = 30;

		return x;

	}

}
