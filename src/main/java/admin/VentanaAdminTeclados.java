/*
 * Modal dialog where an administrator copies virtual keyboard files from the shared TCV1 and TCV2
 * folders into one user's own folders, and deletes them from there. Both lists are built by
 * crearModeloRuta, which prefixes each file name with TCV1_ or TCV2_. The add and delete steps
 * later split that prefix back off to pick the source and target folder. Add copies each keyboard
 * selected in the global list, and delete removes the user's file at once, so both reach disk
 * before Aceptar is pressed. Aceptar re-enables the parent window, asks it to recheck its
 * keyboards and disposes this dialog.
 */
package admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import utils.DataUsers;
import utils.Global;

/** 
 * Ventana de admin. para gestionar los teclados virtuales de un usuario
 */

@SuppressWarnings("serial")
public class VentanaAdminTeclados extends JDialog implements ListSelectionListener, ActionListener {
	private JButton frmAceptar;
	private JButton frmCancelar;
	private DefaultListModel defModel;
	private JScrollPane scroller; 
	private String[] listaFicheros;
	private JPanel panelInferior;
	private JPanel panelSuperior;
	private JPanel panelCentral;
	private JPanel panelCentral2;
	private JLabel frmTitulo;
	private JButton frmAnadir;
	private JButton frmEliminar;
	private JList frmListaGlobal;
	private JList frmListaUsuario;
	private DefaultListModel modelUsuario;
	private DefaultListModel modelGlobal;
	private JScrollPane frmScrollGlobal;
	private JScrollPane frmScrollUsuario;
	private VentanaAdminUsuarioDetalle ventanaAnterior;
	/**
	 * Identifier of the user whose folders under USERS_FOLDER are edited; it becomes a path
	 * segment in every copy and delete.
	 */
	private String IDUSER;
	
	private final String TXTELIMINAR = Global.LANG.getString("vat_eliminar");
	private final String TXTANADIR = Global.LANG.getString("vat_anadir");
	
	private final String TXTTECLADO = Global.LANG.getString("vat_teclado");
	private final String TITULO = Global.LANG.getString("vat_titulo");
	private final String TXTACEPTAR = Global.LANG.getString("vat_aceptar");
	private final String TXTCANCELAR = Global.LANG.getString("vat_cancelar");
	
	
	/**
	 * Default 800x600 entry point; delegates to the four-argument constructor and then sets icon
	 * and title once more.
	 */
	VentanaAdminTeclados(String iduser,VentanaAdminUsuarioDetalle detalle) {
		this(iduser,800,600,detalle);
		//Inicializacion de icono
		try {
			this.setIconImage( ImageIO.read( new File(Global.FAVICON_ED)));
		} catch (IOException e) {			
			System.out.println("No se puede abrir icono." );
			e.printStackTrace();
		}
		this.setTitle(this.TITULO);
	}
	
	VentanaAdminTeclados(String iduser,int wsize,int hsize,VentanaAdminUsuarioDetalle detalle) {
		// Modal to the detail window, so that window receives no input while this dialog is shown.
		super(detalle,true);
		//Inicializacion de icono
		try {
			this.setIconImage( ImageIO.read( new File(Global.FAVICON_ED)));
		} catch (IOException e) {			
			System.out.println("No se puede abrir icono." );
			e.printStackTrace();
		}
		this.setTitle(this.TITULO);
		// Starts with the parent's bounds; setSize and pack further down change the size
		// afterwards.
		this.setBounds(detalle.getBounds());
		this.ventanaAnterior=detalle;
		//Propiedad del usuario:
		this.IDUSER=iduser;
				
		frmAnadir = new JButton(this.TXTANADIR);
		ImageIcon iAdd=new ImageIcon(Global.IMG_FOLDER + File.separator + "flecha.png");
		frmAnadir.setHorizontalTextPosition(SwingConstants.LEFT);
		frmAnadir.setIcon(iAdd);
		frmAnadir.setFont(Global.FONT_ADMIN_USER);
		frmAnadir.setSelected(false);
		frmAnadir.setForeground(Global.COLOR_TEXTO_BOTON);
		
		frmEliminar = new JButton(this.TXTELIMINAR);		
		ImageIcon iDel=new ImageIcon(Global.IMG_FOLDER + File.separator + "cruzv1.png");
		frmEliminar.setIcon(iDel);
		frmEliminar.setHorizontalTextPosition(SwingConstants.LEFT);
		frmEliminar.setFont(Global.FONT_ADMIN_USER);
		frmEliminar.setSelected(false);
		frmEliminar.setForeground(Global.COLOR_TEXTO_BOTON);		
		
		frmAceptar = new JButton(this.TXTACEPTAR);
		ImageIcon iOk=new ImageIcon(Global.IMG_FOLDER + File.separator + "vistov.png");
		frmAceptar.setIcon(iOk);
		frmAceptar.setHorizontalTextPosition(SwingConstants.LEFT);
		frmAceptar.setFont(Global.FONT_ADMIN_USER);
		frmAceptar.setSelected(false);
		frmAceptar.setForeground(Global.COLOR_TEXTO_BOTON);
		
		frmCancelar = new JButton(this.TXTCANCELAR);		
		frmCancelar.setFont(Global.FONT_ADMIN_USER);
		frmCancelar.setBackground(Color.white);
		frmCancelar.setBorder(BorderFactory.createRaisedBevelBorder());
		frmCancelar.setForeground(new Color(0x1F,0x3F,0x3F));
		
		frmTitulo = new JLabel(this.TITULO);
		frmTitulo.setFont(Global.FONT_ADMIN_TITLE);
		frmTitulo.setForeground(Color.white);
		ImageIcon iUser=new ImageIcon(Global.IMG_FOLDER + File.separator + "superuserInf.png");
		frmTitulo.setIcon(iUser);
			
		//MODELO GLOBAL
		modelGlobal=this.crearModeloRuta(Global.TCV1_FOLDER,Global.TCV2_FOLDER);
		// The shared list reads the global TCV1 and TCV2 folders, and the user list reads the same
		// two folder names nested under USERS_FOLDER/iduser, so one keyboard yields the same
		// prefixed entry in both lists.
		frmListaGlobal = new JList(modelGlobal);
		frmListaGlobal.setFont(Global.FONT_ADMIN_USER);
		frmListaGlobal.setFixedCellWidth(200);
		frmListaGlobal.setMinimumSize(new Dimension(500, frmListaGlobal.getHeight()));
		
		//MODELO USUARIO
		String putv1=Global.USERS_FOLDER+File.separator+iduser+File.separator+Global.TCV1_FOLDER;
		// For user 7 these become USERS_FOLDER/7/TCV1_FOLDER and USERS_FOLDER/7/TCV2_FOLDER, with
		// the platform separator between parts.
		String putv2=Global.USERS_FOLDER+File.separator+iduser+File.separator+Global.TCV2_FOLDER;
		modelUsuario=this.crearModeloRuta(putv1,putv2);
		frmListaUsuario = new JList(modelUsuario);
		frmListaUsuario.setFont(Global.FONT_ADMIN_USER);
		frmListaUsuario.setFixedCellWidth(200);
		
		//ScrollPanes:
		frmScrollGlobal = new JScrollPane(frmListaGlobal);
		frmScrollUsuario = new JScrollPane(frmListaUsuario);			
		frmEliminar.setSize(frmScrollUsuario.getWidth(),frmEliminar.getHeight());		
		
		//Añadir listeners		
		frmListaGlobal.addListSelectionListener(this);
		frmListaUsuario.addListSelectionListener(this);
		frmAnadir.addActionListener(this);
		frmEliminar.addActionListener(this);
		frmAceptar.addActionListener(this);
		frmCancelar.addActionListener(this);
		
		
		this.setSize(wsize,hsize);
		
		this.setResizable(false);
		// poblar has to run before pack, because pack sizes the dialog from the preferred sizes of
		// the components poblar adds, replacing the size set just above.
		this.poblar();
		this.pack();
		// The window's close control does nothing; the dialog closes only through Aceptar, which
		// is also where the parent is re-enabled and refreshed.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}
	
	/**
	 * Centres this dialog over the parent: a 1000-wide parent at x 100 and a 600-wide dialog give
	 * dx 200 and x 300. Width and height of the result are fixed at 2000.
	 */
	private Rectangle posicion() {
		 int dx=(ventanaAnterior.getWidth()-this.getWidth())/2;
		 int dy=(ventanaAnterior.getHeight()-this.getHeight())/2;
		 int x=ventanaAnterior.getX()+dx;
		 int y=ventanaAnterior.getY()+dy;
		 return new Rectangle(x,y,2000,2000);
	 }
	
	/**
	 * Puts the title on top, the list row in the centre and the Aceptar button at the bottom of
	 * the content pane.
	 */
	private void poblar(){		
		panelSuperior = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelCentral = new JPanel(new FlowLayout());	
		
		panelCentral2 = new JPanel(new BorderLayout());	
		
		panelInferior = new JPanel(new FlowLayout());
		//habria que leer color por si acaso:
		panelSuperior.setBorder(new EmptyBorder(10,0,10,20));
		panelSuperior.setBackground(Global.COLOR_FONDO);
		panelInferior.setBorder(new EmptyBorder(10,20,10,20));
		panelInferior.setBackground(Global.COLOR_FONDO);
		panelCentral.setBackground(Global.COLOR_CONTENIDO);
		panelCentral.setBorder(BorderFactory.createMatteBorder(1,10,1,10,Global.COLOR_FONDO));
		
		panelSuperior.add(frmTitulo);
		panelCentral2.add(frmScrollUsuario,BorderLayout.NORTH);
		panelCentral2.add(frmEliminar,BorderLayout.SOUTH);
		//Orden posicion panelCentral:
		panelCentral.add(frmScrollGlobal,BorderLayout.WEST);
		panelCentral.add(frmAnadir,BorderLayout.CENTER);
		panelCentral.add(panelCentral2,BorderLayout.EAST);
		
		panelInferior.add(frmAceptar);
		
		getContentPane().add(panelSuperior, BorderLayout.NORTH);
		
		getContentPane().add(panelCentral, BorderLayout.CENTER);
		
		getContentPane().add(panelInferior, BorderLayout.SOUTH);
	}	
	
	/**
	 * Lists one folder's files into a new model; a null listing yields an empty model rather than
	 * null.
	 */
	private DefaultListModel crearModeloRuta(String path){
		 DefaultListModel temp=new DefaultListModel();
		 Vector datos=DataUsers.getFolderFileList(path);
		 if (datos!=null){
			 for(int i=0;i<datos.size();i++){
				 temp.addElement(datos.get(i));
			 }	 
			 return temp; 
		 }
		 else{
			 return temp;
		 }
	}
	
	/**
	 * Merges two folder listings into one model, TCV1 entries first with prefix TCV1_, then TCV2
	 * entries with TCV2_. A null listing for either folder just adds nothing, so the result is
	 * never null.
	 */
	private DefaultListModel crearModeloRuta(String path,String path2){
		 DefaultListModel temp=new DefaultListModel();
		 Vector datos=DataUsers.getFolderFileList(path,false);
		 Vector datos2=DataUsers.getFolderFileList(path2,false);
		 if (datos!=null){
			 //anadir al comienzo: TCV1_
			 for(int i=0;i<datos.size();i++){
				 temp.addElement("TCV1_"+datos.get(i));
			 }
		 }
		 if (datos2!=null){	 
			 //anadir al comienzo: TCV2_
			 for(int i=0;i<datos2.size();i++){
				 if (datos2!=null){
					 temp.addElement("TCV2_"+datos2.get(i));
				 }				 
			 }	 
			 return temp; 
		 }
		 else{
			 return temp;
		 }
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) { 
		if (e.getSource()==this.frmListaGlobal){
			frmListaGlobal.getSelectedValues();
		}	
		else if (e.getSource()==this.frmListaUsuario){	
			frmListaUsuario.getSelectedValues();
		}
	}
	
	//FUNCTIONALITY:
	private void anadirTeclado(String teclado){
		//Mover la lista del usuario
		modelUsuario.removeElement(teclado);
		modelUsuario.addElement(teclado);		
		//Dependiendo del tipo de teclado, cambia el origen y el destino
		String[] t=teclado.split("_");
		String tt=t[0];
		// Source is the TCV1 or TCV2 global folder plus tfile and TCV_EXT; target is the same file
		// name under USERS_FOLDER/IDUSER and the matching TCV folder. Any other prefix leaves both
		// paths empty before the copy call.
		String tfile="";
		String fo="";
		String fd="";
		for(int i=1;i<t.length;i++){
			if (i>1){
				tfile+="_";
			}
			tfile+=t[i];
		}
		//Origen y destino:
	    if (tt.equals("TCV1")){
	    	//Teclado Global:
	    	 fo=Global.TCV1_FOLDER+File.separator+tfile+"."+Global.TCV_EXT;
	    	 //Teclado del usuario directorio de destino:
	    	 fd=Global.USERS_FOLDER+File.separator+this.IDUSER+File.separator+Global.TCV1_FOLDER+File.separator+tfile+"."+Global.TCV_EXT;
	    }
	    else  if (tt.equals("TCV2")){
	    	//Teclado Global:
	    	 fo=Global.TCV2_FOLDER+File.separator+tfile+"."+Global.TCV_EXT;
	    	 //Teclado del usuario directorio de destino:
	    	 fd=Global.USERS_FOLDER+File.separator+this.IDUSER+File.separator+Global.TCV2_FOLDER+File.separator+tfile+"."+Global.TCV_EXT;
	    }
	    //Copiar el teclado del origen al destino
	    DataUsers.copyFile(new File(fo), new File(fd)); 
	}
	
	/**
	 * Removes the name from the user list, then deletes the user's copy, whose path is built from
	 * the prefix as anadirTeclado builds its target; the shared global file is not touched.
	 */
	private void eliminarTeclado(String teclado){
		//Dependiendo del tipo de teclado, cambia la ruta del fichero a borrar
		modelUsuario.removeElement(teclado);
		String[] t=teclado.split("_");
		String tt=t[0];
		String tfile="";
		String ruta="";
		for(int i=1;i<t.length;i++){
			if (i>1){
				tfile+="_";
			}
			tfile+=t[i];
		}
	    if (tt.equals("TCV1")){    	
	    	 ruta=Global.USERS_FOLDER+File.separator+this.IDUSER+File.separator+Global.TCV1_FOLDER+File.separator+tfile+"."+Global.TCV_EXT;
	    }
	    else  if (tt.equals("TCV2")){
	    	 ruta=Global.USERS_FOLDER+File.separator+this.IDUSER+File.separator+Global.TCV2_FOLDER+File.separator+tfile+"."+Global.TCV_EXT;
	    }
		
		File tecuser=new File(ruta);
		// The list entry was already removed above, whatever delete returns.
		tecuser.delete();
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {//Mirar con cual ha entrado
		// Add and delete act on every item selected in their own list, one call per item.
		if (event.getSource()==this.frmAnadir) {
			//transferencia 
			Object[] valores=frmListaGlobal.getSelectedValues();
			for(int i=0;i<valores.length;i++){	
				this.anadirTeclado((String)valores[i]);
			}	
		}
		else if (event.getSource()==this.frmEliminar) {
			//transferencia 
			Object[] valores=frmListaUsuario.getSelectedValues();
			for(int i=0;i<valores.length;i++){	
				this.eliminarTeclado((String)valores[i]);
			}
		}		
		else if (event.getSource()==this.frmAceptar) {
			//cerrar y actualizar... la ventanaAnterior
			this.ventanaAnterior.setEnabled(true);
			this.ventanaAnterior.comprobarTecladosVirtuales();
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.setVisible(false);
			this.dispose();
		}
	}
	
	
	/**
	 * Demo launch for user "1" with a detail window built on the spot; any exception during
	 * construction is printed.
	 */
	public static void main(String[] args) {		
		try {
			
			VentanaAdminTeclados frame = new VentanaAdminTeclados("1",new VentanaAdminUsuarioDetalle(1,null));
			frame.setVisible(true);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
