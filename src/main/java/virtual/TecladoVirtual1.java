package virtual;

import editor.Credits;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import utils.Global;
import utils.XMLBotones;

@SuppressWarnings("serial")
public class TecladoVirtual1 extends javax.swing.JFrame implements MouseListener, MouseMotionListener, WindowListener
{
   
    private javax.swing.JFrame jFramePadre; //Menu padre

    //MENUS
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButtonC;
    private javax.swing.JMenu jMenu1;
    public javax.swing.JMenu jMenu2;
    protected javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem3; //Guardar como
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JMenuItem jMenuItem5;

    private JPanelCuadricula jPanel1;

    /**
     * Static, so every TecladoVirtual1 instance shares one keys array, and opening or creating a
     * keyboard in one window replaces it for all of them.
     */
    protected static JButton aBotones[]; //Botones del teclado
    protected int iContador; //Número de botones creados hasta entonces
    private int iJP1Width;
    private int iJP1Height;

    //CONSTRUCTOR, Iniciar elementos swing
    public TecladoVirtual1()
    {
        // setPrincipal, called from initComponentsDef, later sets EXIT_ON_CLOSE; that later call
        // is the one in effect.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initComponentsDef(); //Inicialización estándar
    }

    // Folder, type and title of the keyboards this designer edits; type 2 sets its own.
    protected String sCarpeta = Global.TCV1_FOLDER;
    protected int iTipo = Global.TIPO_TCV1;
    protected String sTitulo = "titulo1";
    protected String sImagen = null; //Imagen de fondo (solo tipo 2)

    //CONSTRUCTOR con referencia a Frame Padre
    public TecladoVirtual1(JFrame jMiFrame)
    {
        this(jMiFrame, Global.TCV1_FOLDER, Global.TIPO_TCV1, "titulo1");
    }

    protected TecladoVirtual1(JFrame jMiFrame, String sCarpeta, int iTipo, String sTitulo)
    {
        this.sCarpeta = sCarpeta;
        this.iTipo = iTipo;
        this.sTitulo = sTitulo;
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initComponentsDef();
        jFramePadre = jMiFrame; //Copia frame padre
    }

    //CONTRUCTOR con el nombre del teclado. Usado para abrir teclados desde el menu padre.
    public TecladoVirtual1(String sFichero)
    {
        initComponentsDef(); //Inicialización estándar
        // After initComponentsDef, whose setPrincipal sets EXIT_ON_CLOSE for the designer
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        AbrirTeclado(sFichero); //Abre el teclado definido en el fichero.
    }

    //CONTRUCTOR con el nombre del teclado y dimensiones. Usado para abrir teclados desde el menu padre.
    public TecladoVirtual1(String sFichero,int iwidth,int iheight)
    {
        this(sFichero, iwidth, iheight, Global.TCV1_FOLDER, Global.TIPO_TCV1, "titulo1");
    }

    protected TecladoVirtual1(String sFichero, int iwidth, int iheight, String sCarpeta, int iTipo, String sTitulo)
    {
        this.sCarpeta = sCarpeta;
        this.iTipo = iTipo;
        this.sTitulo = sTitulo;
        initComponentsDef(iwidth,iheight); //Inicialización estándar
        // After initComponentsDef, whose setPrincipal sets EXIT_ON_CLOSE
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        AbrirTeclado(sFichero); //Abre el teclado definido en el fichero.
        // Must follow AbrirTeclado, because the scale factors use the keyboard size that
        // MuestraTecladoConf reads from the file into iJP1Width and iJP1Height.
        RedimensionTeclado(iwidth,iheight);
    }
    
    private void RedimensionTeclado(int iwidth,int iheight)
    {
    	// Ratio of the requested size to the size the keyboard was saved at; e.g. saved 1000 wide
    	// and requested 500 gives 0.5, so a key at x=300 and 100 wide moves to x=150 and becomes
    	// 50 wide.
    	double iScalaW=(double)iwidth/(double)iJP1Width;
    	double iScalaH=(double)iheight/(double)iJP1Height;
    	for(int i=0;i<aBotones.length;i++)
    	{
    		double iBW=aBotones[i].getBounds().x*iScalaW;
    		double iBH=aBotones[i].getBounds().y*iScalaH;
    		double iW=aBotones[i].getSize().width*iScalaW;
    		double iH=aBotones[i].getSize().height*iScalaH;
    		
    		// The int casts truncate toward zero, e.g. 101 * 0.5 = 50.5 becomes 50.
    		aBotones[i].setBounds((int)iBW,(int)iBH,(int)iW,(int)iH);
    		// A non-null name marks a pictogram key; its icon is reloaded from pict/<name>.png and
    		// rescaled, because setBounds does not resize the icon.
    		if (aBotones[i].getName()!=null)
            {
                String ruta=Global.PICT_FOLDER+Global.SEPARADOR_SYS;
                ruta=ruta.concat(aBotones[i].getName());
                ruta=ruta.concat(Global.PICT_EXT_PUNTO);
                ImageIcon iPicto = new ImageIcon(ruta);
                Image img = iPicto.getImage() ;
                Image newimg = img.getScaledInstance((int)iW, (int)iH, java.awt.Image.SCALE_SMOOTH);
                ImageIcon newIcon = new ImageIcon(newimg);
                aBotones[i].setIcon(newIcon);
            }
    		aBotones[i].repaint();
    	}
    	this.repaint();
    }

    //Iniciar elementos
    private void initComponentsDef() 
    {
        /*MENU DE LA APLICACIÓN*/
        setPrincipal();
        setMenuBarra();
        setjPanels();
        setConfigurador();

        iContador=0; //Contador de botones

        // Only a starting value; MuestraTecladoConf overwrites both with the size stored in the
        // opened file.
        iJP1Width=jPanel1.getWidth();
        iJP1Height=jPanel1.getHeight();
        
        //Icono
        try {
            this.setIconImage(ImageIO.read(new File(Global.FAVICON_TV)));
        } catch (IOException e) {
            System.out.println("No se puede abrir icono.");
            e.printStackTrace();
        }
    }
    
    //Iniciar elementos con dimensiones personalizadas.
    private void initComponentsDef(int iw,int ih) 
    {
        /*MENU DE LA APLICACIÓN*/
        setPrincipal(iw,ih);
        setMenuBarra();
        setjPanel1(iw,ih);
        setConfigurador();

        iContador=0; //Contador de botones
        //Icono
        try {
            this.setIconImage(ImageIO.read(new File(Global.FAVICON_TV)));
        } catch (IOException e) {
            System.out.println("No se puede abrir icono.");
            e.printStackTrace();
        }
    }

    //Setea la ventana principal
    private void setPrincipal()
    {
        this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        this.setTitle(Global.LANG.getString(sTitulo));
        // Window fills the screen less a margin, e.g. 1920x1080 gives 1910x1030.
        this.setPreferredSize(new java.awt.Dimension(Toolkit.getDefaultToolkit().getScreenSize().width - 10, Toolkit.getDefaultToolkit().getScreenSize().height - 50));
        // pack makes the frame displayable at the preferred size; dispose releases the native
        // window but keeps that size, and a later setVisible shows it again.
        this.pack();//Carga dimensionado anterior
        this.dispose();
        this.setResizable(false);
    }
    
    private void setPrincipal(int iw,int ih)
    {
        this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        this.setTitle(Global.LANG.getString(sTitulo));
        this.setPreferredSize(new java.awt.Dimension(iw, ih));
        this.pack();//Carga dimensionado anterior
        this.dispose();
    }

    //Setea la interfaz que aparece cuando se pulsa sobre un boton.
    private void setConfigurador()
    {
        //Carga Configurador botones
        ventana = new NuevoBoton(Global.LANG.getString("configurador"), this);
        ventana.initComponents();
        // This frame listens to the key configuration window; windowClosed is where the edited
        // values are applied to the key.
        ventana.getWindow().addWindowListener(this);
    }

    //Barra superior del menú.
    private void setMenuBarra()
    {
        //Carga menú files.
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenu1.setText(Global.LANG.getString("archivo"));
        jMenu1.setIcon(new ImageIcon("img/archivo.png"));
        jMenu1.setFont(Global.INTERFACE_FONT);
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenuItem3 = new javax.swing.JMenuItem();
        jMenuItem4 = new javax.swing.JMenuItem();
        jMenuItem5 = new javax.swing.JMenuItem();

        //MENU ABRIR TECLADO
        jMenuItem1.setFont(Global.INTERFACE_FONT);
        jMenuItem1.setText(Global.LANG.getString("abrir"));
        ImageIcon icono = new ImageIcon("img/archivo.png");
        jMenuItem1.setIcon(icono);
        jMenuItem1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                AbrirTeclado();
            }
        });

        //MENU NEW
        jMenuItem2.setFont(Global.INTERFACE_FONT);
        jMenuItem2.setText(Global.LANG.getString("nuevo"));
        icono = new ImageIcon("img/hoja.png");
        jMenuItem2.setIcon(icono);
        jMenuItem2.addActionListener(new java.awt.event.ActionListener()
        {
        	 public void actionPerformed(java.awt.event.ActionEvent evt)
             {
                NuevoTeclado();
             }
          });

        //MENU SAVE AS
        jMenuItem3.setFont(Global.INTERFACE_FONT);
        jMenuItem3.setText(Global.LANG.getString("guardarcomo"));
        icono = new ImageIcon("img/guardarcomo.png");
        jMenuItem3.setIcon(icono);
        jMenuItem3.addActionListener(new java.awt.event.ActionListener()
        {
        	 public void actionPerformed(java.awt.event.ActionEvent evt)
             {
					GuardarTeclado();
             }
         });
        // Stays disabled until a key is created or a keyboard is opened.
        jMenuItem3.setEnabled(false);

        //MENU VOLVER
        jMenuItem4.setFont(Global.INTERFACE_FONT);
        jMenuItem4.setText(Global.LANG.getString("volver"));
        icono = new ImageIcon("img/back.png");
        jMenuItem4.setIcon(icono);
        jMenuItem4.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
				// jFramePadre is only assigned by the TecladoVirtual1(JFrame) constructor; without
				// it there is nothing to go back to.
				if (jFramePadre == null)
					return;
				setVisible(false);
				jFramePadre.setVisible(true);
            }
		});

        //MENU ABOUT
        jMenuItem5.setFont(Global.INTERFACE_FONT);
        jMenuItem5.setText(Global.LANG.getString("acercade"));
        icono = new ImageIcon("img/info.png");
        jMenuItem5.setIcon(icono);
        jMenuItem5.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				acerca.display();
			}
		});
        
        jMenu1.setBorder( BorderFactory.createEmptyBorder( 7, 10, 7, 10 ) );
        jMenu1.add(jMenuItem1);
        jMenu1.add(jMenuItem2);
        jMenu1.add(jMenuItem3);
        jMenu1.add(jMenuItem4);
        jMenu1.add(jMenuItem5);
        jMenuBar1.add(jMenu1);

        jMenu2 = new javax.swing.JMenu();
        jMenu2.setMargin( new java.awt.Insets(0, 50, 0, 0) );
        jMenu2.setText(Global.LANG.getString("nuevotcv"));
        // Default file name offered by the save dialog until a keyboard is opened.
        sArchivo="nuevo.xml"; //Nombre inicial por defecto;
        jMenu2.setEnabled(false);
        jMenuBar1.add(jMenu2);

        this.setJMenuBar(jMenuBar1);
    }
    
    //Setea el color del menu
    private void setMenuColor()
    {
    	/*MENU COLOR BLANCO*/
        jMenuBar1.setBackground( Color.white );
        jMenuBar1.setOpaque(true);
        jMenu1.setBackground( Color.white );
        jMenu1.setOpaque(true);
        jMenu2.setBackground( Color.white );
        jMenu2.setOpaque(true);
        jMenuItem1.setBackground( Color.white );
        jMenuItem1.setOpaque(true);
        jMenuItem2.setBackground( Color.white );
        jMenuItem2.setOpaque(true);
        jMenuItem3.setBackground( Color.white );
        jMenuItem3.setOpaque(true);
        jMenuItem4.setBackground( Color.white );
        jMenuItem4.setOpaque(true);
        jMenuItem5.setBackground( Color.white );
        jMenuItem5.setOpaque(true);
    }
    
    //Paneles de la interfaz.
    private void setjPanels()
    {
        /*PANEL CUADRICULADO*/
        jPanel1 = new JPanelCuadricula();

        /*PERSONAJE DE LA ESQUINA*/
        javax.swing.ImageIcon icono = new ImageIcon("img/tecladovirtual.png");
        jButton1 = new javax.swing.JButton(icono);

        jButton1.setBounds(5, 5, 100, 100);
        jButton1.setFocusable(false);
        jButton1.setFont(Global.INTERFACE_FONT);

        jButton1.addMouseListener(this);
        jButton1.addMouseMotionListener(this);
        jPanel1.add(jButton1);

        // The labels are field initializers, which run before the constructor body, so they
        // already exist here.
        jlabel1.setVisible(false);
        jlabel2.setVisible(false);
        jlabelsec.setVisible(false);

        this.add(jPanel1, java.awt.BorderLayout.CENTER);

    }
    
    //paneles a un tamaño específico.
    private void setjPanel1(int iw,int ih)
    {
        /*PANEL CUADRICULADO*/
        jPanel1  = new JPanelCuadricula();
        jPanel1.setPreferredSize(new java.awt.Dimension(iw, ih));

        this.add(jPanel1, java.awt.BorderLayout.CENTER);

    }

    //Devuelve objeto con el panel de cuadricula.
    public JPanel getCuadricula()
    {
        return jPanel1;
    }
    
    public JButton[] getaBotones()
    {
        return aBotones;
    }

    public void setaBotones(JButton[] arrayBotones)
    {

    }

    protected int ordenSecuencia = 1;//Orden de secuencia para recorrer los botones.

    private int initX = 0;//Position information regarding moving JButtons
    private int initY = 0;

    /**
     * Field initializers run before the constructor body, so this null does not overwrite the
     * window built by setConfigurador.
     */
    private NuevoBoton ventana = null;//Ventana de configuración de botones

    private boolean bHuboDrag=false;
    private boolean bBotonesIniciado = false;//Vale true si al menos un botón ha sido creado.
    protected boolean isRecording = false;
    
    private JFileChooser fileChooser=new JFileChooser();//Entorno para seleccionar la ruta donde guardar los ficheros de configuración

    //Textos a imprimir de manera gráfica en el JPanel.
    protected JLabel jlabel1 = new JLabel(Global.LANG.getString("nohaysec"));
    protected JLabel jlabel2 = new JLabel(Global.LANG.getString("grabando"));
    protected JLabel jlabelsec = new JLabel("");

    private String[] sSecuencia;
    private String sSec; //Secuencia
    private String sArchivo; //Nombre del archivo donde guardamos el teclado
    
    private final Credits acerca = new Credits(Global.LANG.getString("creditTitulo")+Global.VERSION,this,Global.FAVICON_TV,Global.FRAME_WIDTH,Global.IMG_FOLDER+Global.SEPARADOR_SYS,Global.TEMP_FOLDER,"tcv");

    //MÉTODOS
    
    //Limpia teclado
    protected void NuevoTeclado()
    {
        // Keys are hidden, not removed from jPanel1, and the array is replaced by an empty one.
        if (bBotonesIniciado == true)
        {
            for (int i = 0; i < aBotones.length; i++)
            {

                aBotones[i].setVisible(false);
                aBotones[i].repaint();

            }
            jlabelsec.setVisible(false);

            aBotones = new JButton[0];
            iContador = 0;
            bBotonesIniciado = false;

            // jMenu2 only shows the keyboard name; it ends up disabled.
            jMenu2.setEnabled(true);
            jMenu2.setText(Global.LANG.getString("nuevotcv"));

            sArchivo = "nuevo.xml";//Restaura nombre del archivo.

            jMenu2.setEnabled(false);

        }
        jMenuItem3.setEnabled(false);
        setImagen(null);
    }
    
    private void GuardarTeclado()
    {
    	XMLBotones bt=new XMLBotones();
    	   	
			FileNameExtensionFilter filtro = new FileNameExtensionFilter(Global.LANG.getString("nombreFiltroXML") , "xml");
			// The chooser is rooted at tcv1/, so the dialog cannot browse above that folder.
			File root=new File(sCarpeta+Global.SEPARADOR_SYS);
			FileSystemView fsv=new SingleRootFileSystemView(root);
			fileChooser=new JFileChooser(fsv);
			fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY);
			fileChooser.setFileFilter( filtro );			
			fileChooser.setSelectedFile(new File(sArchivo));
			int seleccion = fileChooser.showSaveDialog(rootPane);
			if (seleccion == JFileChooser.APPROVE_OPTION)
			{
				// Only the file name is kept; the file is always written under tcv1/ whatever
				// folder was picked.
				String fichero=fileChooser.getSelectedFile().getName();
				// Appends the extension when missing, e.g. "teclado" becomes "teclado" plus the
				// localized extension.
				if (fichero.endsWith(Global.LANG.getString("extension")))
				{
					;
				}
				else
				{
					fichero=fichero+Global.LANG.getString("extension");;
				}
				if (bt.newConfigXML(this, iTipo, jPanel1.getSize().width, jPanel1.getSize().height, aBotones, fichero, sCarpeta+Global.SEPARADOR_SYS,sImagen))
				{
					jMenu2.setText(Global.LANG.getString("ejercicio") + fichero);
					
				}							
			}
    }

    //Limpia el teclado y abre nuevo teclado
    private void AbrirTeclado()
    {
        // The current keyboard is cleared before the dialog opens, so cancelling still leaves an
        // empty keyboard.
        NuevoTeclado();
		FileNameExtensionFilter filtro = new FileNameExtensionFilter(Global.LANG.getString("nombreFiltroXML") , "xml");

		// Rooted at the keyboard folder, where the chosen name is looked up
		fileChooser=new JFileChooser(new SingleRootFileSystemView(new File(sCarpeta+Global.SEPARADOR_SYS)));
		fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter( filtro );
		fileChooser.setCurrentDirectory(new File(sCarpeta+Global.SEPARADOR_SYS));
		int seleccion = fileChooser.showOpenDialog( rootPane );
		if( seleccion == JFileChooser.APPROVE_OPTION )
		{
					// true attaches mouse listeners, so the loaded keys can be dragged and edited.
					MuestraTecladoConf(true, fileChooser.getSelectedFile().getName());
			        jMenu2.setEnabled(true);
			        sArchivo=fileChooser.getSelectedFile().getName();
			        jMenu2.setText( Global.LANG.getString("ejercicio") +sArchivo);
				    jMenu2.setEnabled(false);
				    jMenuItem3.setEnabled(true);
		            

		}
    }
    //Limpia el teclado y abre  nuevo teclado, recibiendo nombre del fichero de configuración
    private void AbrirTeclado(String sname)
    {
        NuevoTeclado();
        // false loads the keys without mouse listeners, so they cannot be dragged or edited here.
        MuestraTecladoConf(false,sname);
    }

    //Muestra detrás de las teclas la imagen de tcv2/img con ese nombre; vacío o null, ninguna
    protected void setImagen(String sNombre)
    {
        sImagen = (sNombre == null || sNombre.isEmpty()) ? null : sNombre;
        jPanel1.setImagen(sImagen == null ? null : new ImageIcon(Global.TCV2_IMG_FOLDER + Global.SEPARADOR_SYS + sImagen).getImage());
    }

    protected void MuestraTecladoConf(boolean bIsConfig,String sname)//Muestra teclado leido desde fichero de configuracion
    {
        boolean bisTexto=true;
        XMLBotones bt = new XMLBotones();
        aBotones = bt.readConfigXML(sname,sCarpeta);
        setImagen(bt.getImagen());
        // A null result leaves the keyboard empty, with iContador still 0 from NuevoTeclado.
        if (aBotones!=null)
        {
            for (int i = 0; i < aBotones.length; i++)
            {
                if (aBotones[i].getName() != null)
                {
                    bisTexto=false;
                }
                CambiaTecla(i,bisTexto,aBotones[i].getSize().width,aBotones[i].getSize().height,aBotones[i].getToolTipText(),aBotones[i].getName(),aBotones[i].getBackground(),aBotones[i].getForeground(),aBotones[i].getFont().getSize());
                aBotones[i].setVisible(true);
                if (bIsConfig == true)
                {
                    aBotones[i].addMouseMotionListener(this);
                    aBotones[i].addMouseListener(this);
                }
                aBotones[i].repaint();
                jPanel1.add(aBotones[i]);
            }
            jPanel1.revalidate();
            this.repaint();
            // Saved keyboard size, used later as the reference for RedimensionTeclado.
            iJP1Width=bt.getLastKeyboardSize().width;
            iJP1Height=bt.getLastKeyboardSize().height;
            bBotonesIniciado = true;
            iContador = aBotones.length;
        }
    }

    //Detecta los eventos del ratón
    public void mouseMoved(MouseEvent e)
    {
    }
    public void mouseDragged(MouseEvent e)
    {
        // While recording a sequence, dragging does nothing.
        if (isRecording == false)
        {
            bHuboDrag = true;
            // Hidden during the drag and shown again at the end of this handler.
            e.getComponent().setVisible(false);
            initX = e.getX();
            initY = e.getY();

            if (e.getComponent() != jButton1)      //Si no es el botón inicial.
            {
                Component component = e.getComponent();
                // Index of the dragged key, found by scanning the first iContador entries; it
                // stays 0 when nothing matches.
                int iD = 0;
                for (int i = 0; i < iContador; i++)
                {
                    if (component.equals(aBotones[i])) //Comparo los componentes por equals y obtengo el ID
                    {
                        iD = i;
                    }
                }
                if (isInPanel(e,aBotones[iD]) == true) {
                     // Event coordinates are relative to the key, so adding the key's own x and y
                     // gives a position in the panel.
                     aBotones[iD].setBounds(e.getX() + e.getComponent().getBounds().x, e.getY() + e.getComponent().getBounds().y, aBotones[iD].getWidth(), aBotones[iD].getHeight());

                }
                else {
                     // Reapplies the current bounds, leaving the key where it was when the drop
                     // point is outside the panel.
                     aBotones[iD].setBounds(aBotones[iD].getBounds().x, aBotones[iD].getBounds().y, aBotones[iD].getWidth(), aBotones[iD].getHeight()); //Reseteamos posición
                }
                aBotones[iD].setVisible(true);
            }
            else  //Si es el botón principal mantiene esta condición:
            {
                if (isInPanel(e,jButton1) == true) {
                    jButton1.setBounds(e.getX() + e.getComponent().getBounds().x, e.getY() + e.getComponent().getBounds().y, jButton1.getWidth(), jButton1.getHeight());
                }
                else {
                    jButton1.setBounds(jButton1.getBounds().x, jButton1.getBounds().y, jButton1.getWidth(), jButton1.getHeight());
                }
                jButton1.setVisible(true);
            }
        }
    }

    public void mousePressed(MouseEvent e)
    {
    }
    
    @Override
    public void mouseEntered(MouseEvent e) { }
    
    @Override
    public void mouseExited(MouseEvent e) { }

    //En este evento es donde se libera el ratón de los botones, si se ha movido el botón inicial, el componente en concreto, si se está en modo configuración...
    public void mouseReleased(MouseEvent e)
    {
        Component component = e.getComponent();
        int iD = 0;
        for (int i = 0; i < iContador; i++)
        {
            if (component.equals(aBotones[i])) //Comparo los componentes por equals y obtengo el ID
            {
                iD = i;
            }
        }
        // In recording mode each enabled key gets the next sequence number, starting at 1, then is
        // disabled so a second click cannot renumber it; e.g. the first key clicked gets 1 and the
        // second gets 2.
        if (isRecording == true)
        {
            if (aBotones[iD].isEnabled() == true)
            {
                aBotones[iD].setMnemonic(ordenSecuencia); //Introduce la secuencia de grabación
                ordenSecuencia++;
            }
            aBotones[iD].setEnabled(false);
        }
        else if (bHuboDrag == true) //Mover componentes.
        {
            bHuboDrag = false;
            // Dragging the corner button creates a new key at the drop point, and the corner
            // button goes back to (5, 5).
            if (e.getComponent() == jButton1) //Si era el botón inicial:
            {
                creaBoton(e);
                jButton1.setBounds(5, 5, jButton1.getWidth(), jButton1.getHeight());
            }
            else              //SI NO:
            {
                if (isInPanel(e,aBotones[iD]) == true) //Si se encuentra en el container
                {
                    aBotones[iD].setBounds(e.getX() + e.getComponent().getBounds().x, e.getY() + e.getComponent().getBounds().y, aBotones[iD].getSize().width, aBotones[iD].getSize().height);
                }
                else //Si no está en el contenedor
                {
                    aBotones[iD].setBounds(aBotones[iD].getBounds().x, aBotones[iD].getBounds().y, aBotones[iD].getWidth(), aBotones[iD].getHeight()); //Reseteamos posición
                }
                aBotones[iD].setVisible(true);
            }
        }
        else if (e.getComponent() != jButton1) //Si por el contrario no era el botón inicial:
        {
            // A mnemonic other than -1 means the key already has a sequence position, so the user
            // is warned before it is edited.
            if (bBotonesIniciado==true && aBotones[iD].getMnemonic() != -1) //En caso de que se haya asignado un menemonic, saca un mensaje de aviso
            JOptionPane.showMessageDialog(this, Global.LANG.getString("cuidado"));
            ventana.setIdBoton(iD);
            ventana.setColors(aBotones[iD].getForeground(),aBotones[iD].getBackground());
            ventana.setValoresVentana(aBotones[iD]);
            // Opening this window fires windowOpened and windowActivated, which disable this frame
            // until it closes.
            ventana.display(null);
        }
    }
    
    @Override
    public void mouseClicked(MouseEvent e) { }


    //Crea un botón
    private void creaBoton(MouseEvent e)
    {
        // Grows the array by one and copies the existing keys, so iContador stays equal to
        // aBotones.length.
        if (iContador!=0) //Si son diferentes de 0:
        {
            JButton[] aAuxiliar = new JButton[iContador + 1]; //Crea array auxiliar con un nuevo botón
            for (int i = 0; i < iContador; i++)
            {
                aAuxiliar[i] = aBotones[i]; //Copiamos el contenido de los primeros al array auxiliar.
            }
            // Default label is the localized word plus the index, e.g. the third key gets index 2.
            aAuxiliar[iContador] = new JButton(Global.LANG.getString("boton")+iContador); //Introducimos el nuevo botón al final
            aAuxiliar[iContador].setToolTipText(Global.LANG.getString("boton")+iContador);
            aBotones=aAuxiliar.clone();
        }
        else //Caso con 0 botones :
        {
            aBotones =new JButton[1];  //Array con un solo botón
            aBotones[iContador] = new JButton(Global.LANG.getString("boton")+iContador); //Introducimos el nuevo botón
            aBotones[iContador].setToolTipText(Global.LANG.getString("boton")+iContador);
        }
        aBotones[iContador].setFont(Global.INTERFACE_FONT);
        // -1 means no position in the recorded sequence.
        aBotones[iContador].setMnemonic(-1); //Sin secuencia asignada
        aBotones[iContador].setBackground( new java.awt.Color(224, 236, 248) );
        aBotones[iContador].setContentAreaFilled( false );
        aBotones[iContador].setOpaque( true );
        aBotones[iContador].setBorder( BorderFactory.createEtchedBorder( EtchedBorder.RAISED ) );

        //Posición relativa al container:
        int iBx = e.getComponent().getBounds().x;
        int iBy = e.getComponent().getBounds().y;

        aBotones[iContador].addMouseMotionListener(this); //Si arrastras botón
        aBotones[iContador].addMouseListener(this); //Si colocas botón en contenedor.

        // Event coordinates are relative to the corner button; adding its position gives panel
        // coordinates.
        iBx = e.getX() + iBx; //Posición nuevo botón
        iBy = e.getY() + iBy;

        //Limita la posición al interior del contenedor
        if (iBx<0)
        {
            iBx=0;
        }

        if (iBy<0)
        {
            iBy=0;
        }

        // Keeps the 100x100 key inside the panel, e.g. a drop at x=750 in an 800-wide panel
        // becomes 700.
        if (iBx>jPanel1.getWidth()-100)
        {
            iBx=jPanel1.getWidth()-100;
        }

        if (iBy>jPanel1.getHeight()-100)
        {
            iBy=jPanel1.getHeight()-100;
        }


        aBotones[iContador].setBounds(iBx,iBy, 100, 100);

        jPanel1.add(aBotones[iContador]); //Añade botón al contenedor
        jPanel1.revalidate();
        this.repaint();
        bBotonesIniciado = true;

        // Incremented only after the new key has been stored at index iContador.
        iContador++; //Suma uno al contador
        jMenuItem3.setEnabled(true);
    }

    /******************************************/
    /*Detección de eventos en la ventana de ajuste*/
    /******************************************/

    public void windowOpened(WindowEvent e) 
    {
        this.setEnabled(false);
    }

    public void windowClosing(WindowEvent e) 
    {

    }

    public void windowIconified(WindowEvent e)
    {
        this.setVisible(true);
    }

    public void windowDeiconified(WindowEvent e) { }

    public void windowClosed(WindowEvent e)
    {
        int iD=ventana.getIdBoton();//Obtiene ID del botón del constructor.

        int iAncho=ventana.getAncho();
        int iLargo=ventana.getLargo();
        int iFuente=ventana.getFuente();

        String sTexto=ventana.getTexto();
        String sPictoSelec=aBotones[iD].getName();
        String sPicto;

        boolean isTexto=ventana.isTexto();
        Color cTexto=ventana.getColorTexto();
        Color cBack=ventana.getColorBack();

        // A deleted key stays in the array, hidden and disabled, so the indices of the other keys
        // do not change.
        if (ventana.isSuprimed()==true) //Si es surpimido lo deja invisible;
        {
            BorraTecla(iD);
        }
        this.setEnabled(true);
        // getPictoId receives the key's current pictogram name, which is null for text keys.
        sPicto=ventana.getPictoId(sPictoSelec); //Obtiene nombre del pictograma
        CambiaTecla(iD,isTexto,iAncho,iLargo,sTexto,sPicto,cBack,cTexto,iFuente);
        this.setVisible(true);
    }

    public void windowActivated(WindowEvent e)
    {
        // These window events come from the configuration window; while it is active this frame
        // stays disabled.
        this.setEnabled(false);
    }

    public void windowDeactivated(WindowEvent e)
    {
        this.setVisible(true);
    }

    //Borra una tecla.
    private void BorraTecla(int idBoton)
    {
        jMenuItem3.setEnabled(false);
        // Save As is enabled again only if some key is still visible; the deleted key is hidden
        // before the check, so it does not count.
        for (int i = 0; i < aBotones.length; i++)
        {
            if (i == idBoton)
            {
                aBotones[i].setEnabled(false);
                aBotones[i].setVisible(false);
                aBotones[i].repaint();
            }
            if (aBotones[i].isVisible() == true)
            {
                jMenuItem3.setEnabled(true);
            }
        }

    }
    //Cambiar un botón.
    private void CambiaTecla(int idBoton, boolean btipotexto,int iancho, int ilargo,String stexto,String picto,Color colorBack, Color colorTexto, int ifuente)
    {
        // Sizes outside 0 to 600 fall back to 100, e.g. 700 becomes 100, while 0 is kept.
        if ((iancho < 0)|(iancho > 600))
            iancho = 100;
        if ((ilargo < 0)|(ilargo > 600))
            ilargo = 100;
        aBotones[idBoton].setSize(iancho, ilargo);
        aBotones[idBoton].setText(stexto);

        aBotones[idBoton].setContentAreaFilled( false );
        aBotones[idBoton].setOpaque( true );
        aBotones[idBoton].setBorder( BorderFactory.createEtchedBorder( EtchedBorder.RAISED ) );

        aBotones[idBoton].setBackground(colorBack);
        aBotones[idBoton].setToolTipText(stexto);
        aBotones[idBoton].setForeground(colorTexto);

        aBotones[idBoton].setMargin(new Insets(0, 0, 0, 0));

        aBotones[idBoton].setFocusable(false);
        java.awt.Font mifuente;

        mifuente = new java.awt.Font("sansserif", java.awt.Font.PLAIN, ifuente);
        aBotones[idBoton].setFont(mifuente);

        // Pictogram key: the text is cleared but kept as the tooltip, and the name stores the
        // pictogram id used to tell pictogram keys from text keys.
        if (btipotexto == false) {
            if (picto != null)
            {
                String ruta=Global.PICT_FOLDER+Global.SEPARADOR_SYS;
                ruta=ruta.concat(picto);
                ruta=ruta.concat(Global.PICT_EXT_PUNTO);
                ImageIcon iPicto = new ImageIcon(ruta);
                Image img = iPicto.getImage() ;
                Image newimg = img.getScaledInstance(iancho, ilargo, java.awt.Image.SCALE_SMOOTH);
                ImageIcon newIcon = new ImageIcon(newimg);
                aBotones[idBoton].setIcon(newIcon);
                aBotones[idBoton].setText("");
                aBotones[idBoton].setToolTipText(stexto);
                aBotones[idBoton].setName(picto);
                aBotones[idBoton].setBackground(Color.WHITE);
            }
        }
        else {
            // A text key gets a null name, so RedimensionTeclado and MuestraTecladoConf treat it
            // as text.
            aBotones[idBoton].setIcon(null);
            aBotones[idBoton].setName(null);
        }

        aBotones[idBoton].repaint();

    }

    //Comprueba si el botón, en la posición del ratón, queda dentro del panel
    public boolean isInPanel(MouseEvent e, JButton b) {
        // Strict bounds exclude the edges; in an 800-wide panel a 100-wide key fits only for x
        // from 1 to 699.
        if (e.getX() + e.getComponent().getBounds().x > 0&&e.getY() + e.getComponent().getBounds().y > 0&&e.getX() + e.getComponent().getBounds().x + b.getWidth() < jPanel1.getWidth()&&e.getY() + e.getComponent().getBounds().y + b.getHeight() < jPanel1.getHeight()) {
            return true;
        }
        return false;
    }
}
