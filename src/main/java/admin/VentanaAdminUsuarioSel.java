/*
 * Shows a modal administration dialog that lists user buttons page by page, 30 per page in a 3 by
 * 10 grid, with buttons to create, import and copy users, update pictograms and open a pictogram
 * generator. The constructor builds the panels, places only the current page's user buttons and
 * registers this dialog as the listener for its buttons; actionPerformed dispatches on the event
 * source. Clicking a user records its id in a '/'-separated list that isUsrCambiado later queries,
 * opens the detail dialog and then rebuilds the grid from DataUsers. Paging replaces the dialog
 * with a new instance for the next page, wrapping back to page 1 after the last.
 */
package admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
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

public class VentanaAdminUsuarioSel extends JDialog implements ActionListener {
    
    /**
     * Base side in pixels used by tamImgUsuario.
     */
    private final int PICT_SIZE = 50;
    /**
     * Create and import are refused with the TXTMAXUSER message once countUsers reaches this
     * value.
     */
    private final int NMAXUSER = 30;	// Número máximo de usuarios
    /**
     * Users per page; it matches the 30 cells of the 3 by 10 central grid and drives the page
     * slicing, siguientePag and numPaginas.
     */
    private final int NMAXPAGUSER = 30;	// Máximo Número de usuarios por página administdor
    
    // Textos
    private final String TITULO		= Global.LANG.getString("vaus_titulo");
    private final String TXTUSUARIOS	= Global.LANG.getString("vaus_usuarios");
    private final String TXTCREAR	= Global.LANG.getString("vaus_crear");
    private final String TXTEI	= Global.LANG.getString("vaus_tei"); //Exportar/importar a menú copiar.
    private final String TXTSALIR	= Global.LANG.getString("vaus_salir");
    private final String TXTSIGUIENTE	= Global.LANG.getString("vaus_siguiente");
    private final String TXTIMPORTAR	= Global.LANG.getString("vaus_importar");
    private final String TXTMAXUSER	= Global.LANG.getString("vaus_maxuser");
    private final String TXTUPDATEPICT	= Global.LANG.getString("vaus_update");
    private final String TXTACTUALIZARERROR	= Global.LANG.getString("vaus_actualizarerror");
    private final String TXTGENERADOR	= Global.LANG.getString("vaus_generador");	
    private final String TXTIMPORTANDOPICT = Global.LANG.getString("vaus_importandopict");	
    
    // Otras propiedades (sorporte de usuarios separados por '/' sLitaUsrCambio)
    private String sListaUsrCambio;	// ids de los usuarios que se han cambiado, separados por '/'
    /**
     * 1-based page number, kept so actualizarBotonesUsuarios redraws the same page.
     */
    private Integer nPagina = null;	// página de usuarios mostrada
    
    // View    
    public JButton frmGenerador;
    public JButton frmSiguiente;
    public JButton frmSalir;
    public JButton frmAdmin;
    public JButton frmNuevo;
    public JButton frmCopiar;
    public JButton frmImportar;
    public JButton frmActPictogramas;
    /**
     * Buttons for all users, indexed by position; only the slice for the current page is added to
     * panelCentral, yet actionPerformed searches every element and
     * activarBotones/desactivarBotones toggle them all.
     */
    JButton[] frmUsuarios;
    JPanel panelSuperior;
    JPanel panelInferior;
    JPanel panelCentral;
    JLabel label1; 
    //CARGAR LA INTERFACE SELECCIÓN DE USUARIO
    public VentanaAdminUsuarioSel(int pag) {
        // Delegates to the full constructor with a 1000 by 600 window.
        this(pag,1000,600);
        try {
            setIconImage(ImageIO.read(new File(Global.FAVICON_ED)));
        } catch (IOException e) {
            System.out.println("No se puede abrir icono.");
            e.printStackTrace();
        }
    }

    public VentanaAdminUsuarioSel(int pag, int wsize, int hsize) {
        // Null owner with APPLICATION_MODAL: setVisible(true) on this dialog blocks the caller
        // until the dialog is closed.
        super((Dialog) null, Dialog.ModalityType.APPLICATION_MODAL);
        nPagina = pag;    
        sListaUsrCambio = "";	// Inicializo usuarios cambiados a vacio

        try {
            setIconImage(ImageIO.read(new File(Global.FAVICON_ED)));
        } catch (IOException e) {
            System.out.println("No se puede abrir icono.");
            e.printStackTrace();
        }

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        setTitle(TITULO);

        label1 = new JLabel();
        label1.setText(TXTUSUARIOS + "                                             ");

        ImageIcon iPicto = new ImageIcon(Global.IMG_FOLDER + File.separator + "superuser.png");
        Image img = iPicto.getImage();
        Image newimg = img.getScaledInstance(75, 75, java.awt.Image.SCALE_SMOOTH);
        ImageIcon iUser = new ImageIcon(newimg);
        label1.setIcon(iUser);
        label1.setForeground(java.awt.Color.white);
        label1.setBorder(new EmptyBorder(10, 10, 10, 10));
        label1.setFont(Global.FONT_ADMIN_TITLE);

        frmGenerador = new JButton(TXTGENERADOR);
        frmGenerador.setFont(Global.FONT_ADMIN_BUTTON);
        frmGenerador.setSelected(false);
        frmGenerador.setForeground(Global.COLOR_TEXTO_BOTON);
        frmGenerador.setName("frmCopiar");

        frmAdmin = new JButton(" ");
        frmAdmin.setBorderPainted(false);
        frmAdmin.setSelected(false);
        frmAdmin.setFocusable(false);

        frmNuevo = new JButton(TXTCREAR);
        frmNuevo.setFont(Global.FONT_ADMIN_BUTTON);
        frmNuevo.setSelected(false);
        frmNuevo.setForeground(Global.COLOR_TEXTO_BOTON);
        ImageIcon iuser = new ImageIcon("img/ADDUSER.png");
        frmNuevo.setIcon(iuser);
        frmNuevo.setName("frmNuevo");
        
        frmActPictogramas = new JButton(TXTUPDATEPICT);
        frmActPictogramas.setFont(Global.FONT_ADMIN_BUTTON);
        frmActPictogramas.setSelected(true);
        frmActPictogramas.setForeground(Global.COLOR_TEXTO_BOTON);
        frmActPictogramas.setEnabled(true);
        
        frmCopiar = new JButton(TXTEI);
        frmCopiar.setFont(Global.FONT_ADMIN_BUTTON);
        frmCopiar.setSelected(false);
        frmCopiar.setForeground(Global.COLOR_TEXTO_BOTON);
        ImageIcon iImEx = new ImageIcon("img/imex2.png");
        frmCopiar.setIcon(iImEx);
        frmCopiar.setName("frmCopiar");

        frmSalir = new JButton(TXTSALIR);
        frmSalir.setName("frmSalir");
        frmSalir.setSelected(false);

        frmSiguiente = new JButton(TXTSIGUIENTE);
        frmSiguiente.setName("frmSiguiente");
        frmSiguiente.setSelected(false);
        frmSiguiente.setFont(Global.FONT_ADMIN_TITLE);
        
        frmImportar = new JButton(TXTIMPORTAR);
        frmImportar.setFont(Global.FONT_ADMIN_BUTTON);
        frmImportar.setSelected(false);
        frmImportar.setForeground(Global.COLOR_TEXTO_BOTON);
        ImageIcon iuserI = new ImageIcon("img/IMUSER.png");
        frmImportar.setIcon(iuserI);

        // The next page number is stored as the action command of frmSiguiente and read back when
        // it is clicked; e.g. page 1 with 45 users gives 2, page 2 with 45 users gives 1.
        int nusers = DataUsers.countUsers();
        int sigpag = siguientePag(pag, nusers);
        frmSiguiente.setActionCommand(String.valueOf(sigpag));

        setSize(wsize, hsize);
        setResizable(false);

        int tampict = 40;
        // Buttons are 40 by 40; the loop below indexes this array up to nusers - 1, so it relies
        // on getUsersButtons returning one button per counted user.
        frmUsuarios = DataUsers.getUsersButtons(tampict, tampict, 0);
        int nelementos = frmUsuarios.length;

        panelSuperior = new JPanel();
        panelInferior = new JPanel(new GridLayout(1, 4, 30, 50));
        panelSuperior.setLayout(new BoxLayout(panelSuperior, BoxLayout.X_AXIS));

        panelCentral = new JPanel(new GridLayout(3, 10, 1, 1));  // 3 filas y 10 columnas

        panelCentral.setBackground(Color.gray);              // color de fondo del gridlayout

        label1.setSize(1000, label1.getHeight());

        panelSuperior.add(label1);
        panelSuperior.add(frmNuevo);
        panelSuperior.add(frmImportar);

        for (int x = 0; x < nusers; x++) {
            // First index of the page is (pag - 1) * 30, so page 2 shows indices 30 to 59; buttons
            // outside the slice get no listener and are not added.
            int l = pag * NMAXPAGUSER - NMAXPAGUSER;
            if (x >= l && x < l + NMAXPAGUSER) {
                frmUsuarios[x].addActionListener(this);
                frmUsuarios[x].setOpaque(true);
                frmUsuarios[x].setFont(Global.FONT_ADMIN_USER);
                frmUsuarios[x].setForeground(Global.COLOR_TEXTO);
                panelCentral.add(frmUsuarios[x]);
            }
        }

        panelInferior.add(frmCopiar);
        panelInferior.add(frmActPictogramas);
        panelInferior.add(frmGenerador);
        // The next button is shown only when the users overflow one page.
        if (nusers > NMAXPAGUSER) {
            panelInferior.add(frmSiguiente);
        }
        // poblar must run after the panels are built, since it styles them and adds them to the
        // content pane.
        poblar();

        //Eventos
        frmGenerador.addActionListener(this);
        frmSalir.addActionListener(this);
        frmSiguiente.addActionListener(this);
        frmNuevo.addActionListener(this);
        frmCopiar.addActionListener(this);
        frmImportar.addActionListener(this);
        frmActPictogramas.addActionListener(this);
    }

    /**
     * Picture size for a user count: 50 times the integer quotient 30 / nuser, capped at 100, and
     * forced to 40 above 10 users; e.g. 10 users gives 150, capped to 100, and 15 users gives 40.
     * Needs nuser above zero.
     */
    private int tamImgUsuario(int nuser) {       
        int x = PICT_SIZE * (NMAXPAGUSER / nuser);
        if(x > 100) x = 100;
        if(nuser > 10) x = 40;
        return x;
    }
    
    /**
     * Runs before the pictogram update, which executes on the event thread inside actionPerformed;
     * paintImmediately pushes each change to the screen now, since ordinary repaints would wait
     * until the handler returns. frmActPictogramas is only repainted here, and actionPerformed
     * acts on it only while its text equals TXTUPDATEPICT.
     */
    private void desactivarBotones(){
        frmActPictogramas.paintImmediately(frmActPictogramas.getVisibleRect());        
        frmCopiar.setEnabled(false);        
        frmCopiar.paintImmediately(frmCopiar.getVisibleRect());
        frmGenerador.setEnabled(false);
        frmGenerador.paintImmediately(frmGenerador.getVisibleRect());
        frmNuevo.setEnabled(false);
        frmNuevo.paintImmediately(frmNuevo.getVisibleRect());
        frmImportar.setEnabled(false);
        frmImportar.paintImmediately(frmImportar.getVisibleRect());
        for (int i = 0; i < frmUsuarios.length; i++) {        
            frmUsuarios[i].setEnabled(false);
            frmUsuarios[i].paintImmediately(frmUsuarios[i].getVisibleRect());
        }
    }
    
    /**
     * Re-enables the same buttons, plus frmActPictogramas, and every user button in the current
     * array.
     */
    private void activarBotones(){
        frmActPictogramas.setEnabled(true);        
        frmCopiar.setEnabled(true);        
        frmGenerador.setEnabled(true);
        frmNuevo.setEnabled(true);
        frmImportar.setEnabled(true);
        for (int i = 0; i < frmUsuarios.length; i++) {        
            frmUsuarios[i].setEnabled(true);                        
        }
    }
    
    /**
     * Rebuilds the grid after a user is edited, created or imported: recounts users, recomputes
     * the next page, fetches a fresh button array and re-adds only the slice for nPagina.
     */
    private void actualizarBotonesUsuarios() {
        //Cargo para ver la nueva cantidad de usuarios
        int nusers = DataUsers.countUsers();
        // The page shown, nPagina, is drawn again. The command held by frmSiguiente is then moved
        // on again using the new user count.
        int pag = nPagina;

        //Recalculo para ver la pagina siguiente.
        int sigpag = siguientePag(pag, nusers);
        frmSiguiente.setActionCommand(String.valueOf(sigpag));
        
        int tampict = 40;

        frmUsuarios = null;
        // The old array is replaced, so later clicks are matched against these new buttons.
        frmUsuarios = DataUsers.getUsersButtons(tampict, tampict, 0);

        //Vacio panel.
        panelCentral.removeAll();
        
        //Dibujo en el panel solo los de la página seleccionada.
        for (int x = 0; x < nusers; x++) {
            // Same slice as the constructor: from index (nPagina - 1) * 30, up to 30 entries.
            int l = pag * NMAXPAGUSER - NMAXPAGUSER;
            if (x >= l && x < l + NMAXPAGUSER) {
                frmUsuarios[x].addActionListener(this);
                frmUsuarios[x].setOpaque(true);
                frmUsuarios[x].setFont(Global.FONT_ADMIN_USER);
                frmUsuarios[x].setForeground(Global.COLOR_TEXTO);
                panelCentral.add(frmUsuarios[x]);
            }
        }

        //Sobre el inferior, agrego el boton siguiente si hay más de NMAXPAGUSER usuarios.            
        if (nusers > NMAXPAGUSER) {
            // Removed before re-adding so the panel holds it once, placed last after the three
            // fixed buttons.
            panelInferior.remove(frmSiguiente);
            panelInferior.add(frmSiguiente);
            // Registered once, as the constructor already did
            frmSiguiente.removeActionListener(this);
            frmSiguiente.addActionListener(this);
        }

        //Refresco paneles
        panelCentral.repaint();
        // revalidate is needed after removeAll and add so the layout is recomputed, not only
        // repainted.
        panelCentral.revalidate();
        panelInferior.repaint();
        panelInferior.revalidate();

    }

    /**
     * Applies background colours and borders, then places the three panels in the content pane's
     * BorderLayout: header north, user grid centre, action buttons south.
     */
    private void poblar() {
        panelSuperior.setBackground(Global.COLOR_FONDO);
        panelCentral.setBorder(BorderFactory.createMatteBorder(
                1, 20, 1, 20, Global.COLOR_FONDO));
        panelInferior.setBackground(Global.COLOR_FONDO);
        panelInferior.setBorder(new EmptyBorder(20, 20, 20, 20));

        //Paneles
        getContentPane().add(panelSuperior, BorderLayout.NORTH);
        getContentPane().add(panelCentral, BorderLayout.CENTER);
        getContentPane().add(panelInferior, BorderLayout.SOUTH);
    }

    /**
     * Returns pagact + 1 while users remain beyond the current page, else wraps to 1; e.g. pagact
     * 1 with 31 users: 30 < 31 gives 2; pagact 2: 60 is not below 31, so it gives 1.
     */
    private int siguientePag(int pagact, int nusers) {
        int x = pagact * NMAXPAGUSER;
        return (nusers > x ? (pagact + 1) : 1);
    }

    /**
     * Pages needed: the ceiling of nusuarios / 30, at least 1; e.g. 61 users gives quotient 2,
     * remainder 1, so 3; 60 gives 2; 0 gives 1.
     */
    private int numPaginas(int nusuarios) {
        int x, k, r;
        if (nusuarios <= NMAXPAGUSER) {
            r = 1;
        } else {
            x = nusuarios / NMAXPAGUSER;
            k = nusuarios % NMAXPAGUSER;
            r = (k == 0 ? x : x + 1);
        }
        return r;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        // Searches the whole array, not only the visible page, for the clicked user button; its
        // action command holds the user id.
        for (int i = 0; i < frmUsuarios.length; i++) {
            if (ae.getSource() == frmUsuarios[i]) {
                String iduser = frmUsuarios[i].getActionCommand();
                // Ids are appended with '/' separators and repeat if a user is opened more than
                // once; isUsrCambiado reads this list.
                if(this.sListaUsrCambio.isEmpty()) {
                    sListaUsrCambio = frmUsuarios[i].getActionCommand();
                } else { 
                    sListaUsrCambio = sListaUsrCambio + "/" + iduser;
                }
                
                // The id is parsed as an int, so the action command must be numeric. The detail
                // dialog gets this window as its second argument, and the grid is rebuilt once
                // setVisible returns.
                VentanaAdminUsuarioDetalle fr = new VentanaAdminUsuarioDetalle(Integer.parseInt(iduser), this);
                
                fr.setVisible(true);
                actualizarBotonesUsuarios();
            }
        }

        if (ae.getSource() == frmSiguiente) {
            // Opens a fresh dialog for the page held in frmSiguiente's command, at this dialog's
            // bounds; because it is application-modal, setVisible blocks until it closes, and only
            // then is this dialog disposed.
            VentanaAdminUsuarioSel frame = new VentanaAdminUsuarioSel(Integer.valueOf(frmSiguiente.getActionCommand()));
            frame.setBounds(this.getBounds());
            frame.setVisible(true);
            this.dispose();
        } else if (ae.getSource() == frmSalir) {
            try {
                this.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (ae.getSource() == frmNuevo) {
            int nusers = DataUsers.countUsers();
            // El número máximo es NMAXUSER (tabla!)
            if (nusers < NMAXUSER) {
                VentanaAdminUsuarioDetalle fr = new VentanaAdminUsuarioDetalle(0, this);
                fr.setVisible(true);
                actualizarBotonesUsuarios();
            } else {
                JOptionPane.showMessageDialog(this, TXTMAXUSER);
            }
        } else if (ae.getSource() == frmCopiar) {
            //  Copia de usuario
            VentanaAdminCopiar fr = new VentanaAdminCopiar(this);
            fr.setVisible(true);
        } else if (ae.getSource() == frmImportar) {
            int nusers = DataUsers.countUsers();
            // Same user limit as creation; the grid is rebuilt after the import attempt.
            if (nusers < NMAXUSER) {
                //  Importación de usuario
                importarUsuario();
                actualizarBotonesUsuarios();
            } else {
                JOptionPane.showMessageDialog(this, TXTMAXUSER);
            }
        } else if ((ae.getSource() == frmActPictogramas) && (frmActPictogramas.getText().equals(TXTUPDATEPICT))) { 
            actualizarPictogramas();            
        } else if (ae.getSource() == frmGenerador) {
            // Any exception while building the generator dialog is printed to standard output, and
            // the admin dialog stays open.
            try {
                ImportarPicto ip = new ImportarPicto(this);                
                ip.setVisible(true);
            }
            catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Lets the admin pick a zip file, starting in the home directory. On approval it disables the
     * controls, runs DataUsers.UpdatePicto on the event thread with the button and the progress
     * text, then checkPicto counts problems, and any count above zero is shown as a warning with
     * the number. Cancelling leaves everything unchanged.
     */
    private void actualizarPictogramas() {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
            FileFilter filter1 = new ExtensionFileFilter("zip", new String[]{"zip"});
            fileChooser.setFileFilter(null);
            fileChooser.setFileFilter(filter1);
            int seleccion = fileChooser.showOpenDialog(rootPane);
            if (seleccion == JFileChooser.APPROVE_OPTION) {
                String ruta = fileChooser.getSelectedFile().getAbsolutePath();
                desactivarBotones();
                DataUsers.UpdatePicto(ruta, frmActPictogramas, TXTIMPORTANDOPICT);
                int errores = DataUsers.checkPicto();   // Compruebo que todo sea correcto
                if(errores > 0) {
                    JOptionPane.showMessageDialog(this, TXTACTUALIZARERROR + " (" + errores + ")", "", JOptionPane.WARNING_MESSAGE);
                }
                activarBotones();
                // Restores the label so the text check in actionPerformed accepts the next click.
                frmActPictogramas.setText(TXTUPDATEPICT);
            }
    }

    /**
     * Picks a file with the Global.CONF_EXT extension and passes its absolute path to
     * DataUsers.importProfile; on cancel nothing is imported, though the caller still rebuilds the
     * grid.
     */
    private void importarUsuario() {
        //Import model.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
        FileFilter filter1 = new ExtensionFileFilter(Global.CONF_EXT, new String[]{Global.CONF_EXT});
        fileChooser.setFileFilter(filter1);
        int seleccion = fileChooser.showOpenDialog(rootPane);
        if (seleccion == JFileChooser.APPROVE_OPTION) {
            String ruta = fileChooser.getSelectedFile().getAbsolutePath();
            DataUsers.importProfile(ruta);
        }
    }

    public boolean AuthUser(String login, String pass) {
        return true;
    }
    
    /**
     * Tests whether the id is a whole '/'-separated token of sListaUsrCambio: the only entry, the
     * first, the last or one between separators. E.g. for the list "3/12/7", id 12 matches in the
     * middle, while id 1 fails all four tests, so a partial id does not match.
     */
    public boolean isUsrCambiado(int iIdUsr){
        String sIdUsr = String.valueOf(iIdUsr);
        if(sListaUsrCambio.equals(sIdUsr) || sListaUsrCambio.startsWith(sIdUsr + "/") || sListaUsrCambio.endsWith("/" + sIdUsr) || sListaUsrCambio.indexOf("/" + sIdUsr + "/") != -1) {
            return true;
        }
        else
            return false;         
    }

    /**
     * @param arg the command line arguments
     */
    public static void main(String[] arg) {
        try {
            // Standalone start on page 1; exceptions thrown during construction are shown in a
            // message dialog.
            VentanaAdminUsuarioSel frame = new VentanaAdminUsuarioSel(1);
            frame.setVisible(true);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }
}
