/*
 * Modal dialog that lists one user's documents from the DOCS table as a check list and deletes the
 * checked ones. crearCheckList asks listarFicheros for one page of up to NMAXFICHPAG rows ordered
 * by title, shows their titles, and keeps the matching IDs in listaFicheros at the same indices.
 * valueChanged turns clicks into toggles and mirrors the checked rows into selFicheros as document
 * IDs. Eliminar hands those IDs to DataUsers for removal, reports it and closes the dialog.
 */
package admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import utils.CheckList;
import utils.DataUsers;
import utils.Global;

/** 
 * 
Ventana de admin. para gestionar los ficheros de un usuario

 * */


@SuppressWarnings("unchecked")
public class VentanaAdminUsuarioFicheros extends JDialog implements ListSelectionListener, ActionListener {
	private CheckList chkList;
	private DefaultListModel defModel;
	private JScrollPane scroller; 
	private String[] listaFicheros;
	/**
	 * IDs of the checked documents, rebuilt on each settled selection change; Eliminar acts only
	 * when it holds at least one.
	 */
	private Vector<String> selFicheros;
	private JPanel panelInferior;
	private JPanel panelSuperior;
	private JLabel frmTitulo;
	private JButton frmExportar;
	private JButton frmEliminar;
	private int actPag;
	private int idUSER;
	/**
	 * Rows per page; page p covers rows p*2000 up to p*2000+1999 of the title-ordered result.
	 */
	private final int NMAXFICHPAG=2000;
	
	private final String TXTELIMINAR = Global.LANG.getString("vauf_eliminar");
	private final String TXTSIGUIENTE = Global.LANG.getString("vauf_siguiente");
	private final String TXTFICHEROS = Global.LANG.getString("vauf_ficheros");
	private final String TXTINFOBORRADO = Global.LANG.getString("vauf_infoborrado");
	private final String TITULO = Global.LANG.getString("vauf_titulo");
	
	VentanaAdminUsuarioFicheros(int pag,int userid) {
		this(pag,userid,800,600);	
		//Inicializacion de icono
		try {
			this.setIconImage( ImageIO.read( new File(Global.FAVICON_ED)));
		} catch (IOException e) {			
			System.out.println("No se puede abrir icono." );
			e.printStackTrace();
		}
		this.setTitle(this.TITULO);
	}
	
	VentanaAdminUsuarioFicheros(int pag,int userid,int wsize,int hsize) {
		// Application-modal with no owner, so the other windows of the application are blocked
		// while it is open.
		super(null, Dialog.ModalityType.APPLICATION_MODAL);
		//Inicializacion de icono
		try {
			this.setIconImage( ImageIO.read( new File(Global.FAVICON_ED)));
		} catch (IOException e) {			
			System.out.println("No se puede abrir icono." );
			e.printStackTrace();
		}
		this.setTitle(this.TITULO);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frmEliminar = new JButton(this.TXTELIMINAR);
		frmEliminar.setFont(Global.FONT_ADMIN_BUTTON);
		frmEliminar.setSelected(false);
		frmEliminar.setForeground(Global.COLOR_TEXTO_BOTON);
		ImageIcon icopy=new ImageIcon("img/cruz.png");
		frmEliminar.setIcon(icopy);		
		// Title text followed by the second element of the array DataUsers.getUser returns for
		// this user.
		frmTitulo = new JLabel(this.TXTFICHEROS+DataUsers.getUser(userid)[1]);
		frmTitulo.setFont(Global.FONT_ADMIN_TITLE);
		frmTitulo.setForeground(Color.white);		
		ImageIcon iUser=new ImageIcon("img/superuserInf.png");
		frmTitulo.setIcon(iUser);
		
		selFicheros=new Vector<String>();
		
		this.setSize(wsize,hsize);
		this.setResizable(false);
		//Crear la lista	
		crearCheckList(pag,userid);
		
		// The list must exist before this scroll pane wraps it, and the scroll pane before poblar,
		// which styles and places it.
		scroller = new JScrollPane(chkList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.poblar();
		chkList.setFont(Global.FONT_ADMIN_USER);
		chkList.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		chkList.addListSelectionListener(this);	
		frmEliminar.addActionListener(this);
		// actPag and idUSER are stored only after the list is built; crearCheckList got pag and
		// userid directly.
		this.actPag=pag;
		this.idUSER=userid;
	}
	
	 /**
	  * Clears the selection state, rebuilds the list from page 0 of idUSER in a fresh scroll pane,
	  * adds that pane to the centre of the content pane and repaints.
	  */
	 private void actualizarListaFicheros(){
		selFicheros=null;
		selFicheros=new Vector<String>();	
		chkList=null;
		defModel=null;
		listaFicheros=null;
		crearCheckList(0,this.idUSER);
		//Crear un scroller
		scroller=null;
		scroller= new JScrollPane(chkList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.setBorder(BorderFactory.createMatteBorder(1, 20, 1, 20, Global.COLOR_FONDO));
		scroller.setBackground(Global.COLOR_CONTENIDO);
		chkList.setFont(Global.FONT_ADMIN_USER);
		chkList.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		chkList.addListSelectionListener(this);	
		//quitar el viejo
		getContentPane().remove(this.scroller);	
		//Actualizar con repaint
		getContentPane().repaint();
		getContentPane().add(this.scroller, BorderLayout.CENTER);
		getContentPane().repaint();
		chkList.repaint();
		chkList.revalidate();	
		scroller.repaint();
	    scroller.revalidate();
	    repaint();
	    repaint();
	    getContentPane().repaint();
	 }
	
	 private void eliminarFicheros(){
		// Each stored ID is passed along with the user ID as text, one call per checked document.
		for(int i=0;i<selFicheros.size();i++){
			String iddoc=selFicheros.get(i);
			DataUsers.deleteDocumentFileAndDB(iddoc,String.valueOf(this.idUSER));
		}
	 }
	 
	 private LinkedHashMap<String, String> listarFicheros(int pag,int userid){
	        LinkedHashMap<String, String> info=new LinkedHashMap<String, String>();
			Statement stat= null;
			ResultSet rs = null;
			String strfichero="";
			int n=0;
			// All of the user's rows are read in title order and counted in n; only rows with
			// index from inicio up to but not including fin are kept. For pag 1, inicio is 2000
			// and fin 4000.
			String sql="SELECT ID,TITLE FROM DOCS WHERE USER_ID="+userid+" ORDER BY TITLE";
			try {
				stat = Global.DB_HANDLER.getStatement();
				rs = stat.executeQuery(sql);
				int inicio=pag*this.NMAXFICHPAG;
				int fin=inicio+this.NMAXFICHPAG;
				while(rs.next()){
					//Limite
					if ((n>=inicio)&&(n<fin)){
						strfichero=rs.getString("TITLE");
						// Titles longer than 50 characters are cut to their first 50 plus " ...".
						if (strfichero.length()>50){
							strfichero=strfichero.substring(0,50)+" ...";
						}
						// LinkedHashMap keeps the rows in title order, which crearCheckList needs
						// in order to pair keys with values by position.
						info.put(rs.getString("ID"),strfichero);
					}
					n++;
				}
				rs.close();
				return info;
			}
			catch (Exception e) {
				// On any error the rows collected so far are returned, possibly none.
				System.out.println(e);
			}			
			return info;
	}
	 
	private void crearCheckList(int pag,int userid){
	  chkList = new CheckList();
      defModel = new DefaultListModel();
      chkList.setModel(defModel);
	  LinkedHashMap<String, String> temp=listarFicheros(pag,userid);
      // Values and keys of the same LinkedHashMap iterate in the same order, so model index n and
      // listaFicheros[n] refer to the same document.
      Collection<String> c=temp.values();
      Iterator itr =c.iterator( );
      Set keys = temp.keySet();
      Iterator itrkey=keys.iterator();
		int n=0;
		this.listaFicheros=new String[temp.size()];
		while(itr.hasNext()&&itrkey.hasNext()){
			defModel.addElement(itr.next().toString());
			this.listaFicheros[n]=(String)itrkey.next();
			n++;
		}
	}
	
	//Devuelve la pagina siguiente, o 0 si no hay mas ficheros
	 private int siguientePag(int pagact,int nficheros){
		// With 4500 files, page 0 gives x 0 and 4500 > 2000, so 1; page 2 gives x 4000 and 4500 is
		// not above 6000, so 0.
		int x=pagact*this.NMAXFICHPAG;
		 if (nficheros>x+this.NMAXFICHPAG){
			 return pagact+1;
		 }
		 else{
			 return 0;
		 }
	 }
	 
	 private int numFicheros(int userid){
			Statement stat= null;
			ResultSet rs = null;
			int n=0;
			// Returns 0 when the query yields no row or fails.
			String sql="SELECT COUNT(ID) AS NUM FROM DOCS WHERE USER_ID="+userid;
			try {
				stat = Global.DB_HANDLER.getStatement();
				rs = stat.executeQuery(sql);
				if(rs.next()){
					n=rs.getInt("NUM");
				}
				rs.close();
			}
			catch (Exception e) {
				System.out.println(e);
			}				
			return n;
	 }
	 
	@Override
	public void valueChanged(ListSelectionEvent lse) { 
        // Acts only on the settled selection; the listener is detached while it rewrites the
        // selection so its own changes do not call it again.
        if (!lse.getValueIsAdjusting()) {
          chkList.removeListSelectionListener(this);
          HashSet newSelections = new HashSet();
          int size = chkList.getModel().getSize();
          for (int i = 0; i < size; i++){
            if( chkList.getSelectionModel().isSelectedIndex(i)) {
              newSelections.add(i);
            }
          } 
          // At this point the JList selection holds just the clicked rows; the rows in
          // selectionCache, checked before the click, are selected again first.
          Iterator it = chkList.selectionCache.iterator();
          while (it.hasNext()) {
            int index = ((Integer)it.next()).intValue();
            chkList.getSelectionModel().addSelectionInterval(index, index);
          } 
          // Each clicked row flips: a row checked before becomes unchecked, any other becomes
          // checked. With cache {1,3}, clicking 3 leaves {1}, while clicking 2 gives {1,2,3}.
          it = newSelections.iterator();
          while (it.hasNext()) {
            int index = ((Integer)it.next()).intValue();
            if( chkList.selectionCache.contains(index)) {
              chkList.getSelectionModel().removeSelectionInterval(index, index);
            } else {
              chkList.getSelectionModel().addSelectionInterval(index, index);
            } 
          } 
          // The cache and selFicheros are rebuilt from the final selection, each index mapped to
          // its document ID through listaFicheros.
          chkList.selectionCache.clear();
          selFicheros.clear();          
          for (int i = 0; i < size; i++){
            if( chkList.getSelectionModel().isSelectedIndex(i)) {
              chkList.selectionCache.add(i);
              selFicheros.add(listaFicheros[i]);
            }
          } 
          chkList.addListSelectionListener(this);
        }        
	}
	  
	@Override
	public void actionPerformed(ActionEvent e) {
		// Does nothing unless Eliminar is pressed with at least one document checked; after
		// deleting it shows the info message and closes without reloading the list.
		if ((e.getSource()==this.frmEliminar)&&(selFicheros.size()>0)) {
			//hay que eliminar los ficheros que estan identificados en selFicheros
			this.eliminarFicheros();	
			JOptionPane.showMessageDialog(this,this.TXTINFOBORRADO,"",JOptionPane.INFORMATION_MESSAGE);
			this.setVisible(false);
			this.dispose();
		}	
	}
	
	private void poblar(){		
		// GridLayout ignores the WEST constraint used below; the title takes the first of the two
		// cells.
		panelSuperior = new JPanel(new GridLayout(1,2));	

		panelInferior = new JPanel(new FlowLayout());
		//habria que leer color por si acaso:
		panelSuperior.setBorder(new EmptyBorder(20,20,20,20));
		panelSuperior.setBackground(Global.COLOR_FONDO);
		scroller.setBorder(BorderFactory.createMatteBorder(1, 20, 1, 20, Global.COLOR_FONDO));
		scroller.setBackground(Global.COLOR_CONTENIDO);
		panelInferior.setBorder(new EmptyBorder(20,20,20,20));
		panelInferior.setBackground(Global.COLOR_FONDO);
		
		panelSuperior.add(frmTitulo,BorderLayout.WEST);
		panelInferior.add(frmEliminar);
		
		getContentPane().add(panelSuperior, BorderLayout.NORTH);
		
		getContentPane().add(scroller, BorderLayout.CENTER);
		
		getContentPane().add(panelInferior, BorderLayout.SOUTH);
	}
	
	/**
	 * Demo launch showing page 0 for user 1.
	 */
	public static void main(String[] args) {		
		
			VentanaAdminUsuarioFicheros frame = new VentanaAdminUsuarioFicheros(0,1);
			frame.setVisible(true);
	}
}
