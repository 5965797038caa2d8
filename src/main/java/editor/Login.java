package editor;

import admin.VentanaAdminUsuarioSel;

import gui.CanvasDialogue;
import gui.RequestFocusListener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

import utils.DataUsers;
import utils.Global;

/**
 * Main panel of the interface. Administrator's button, user's buttons and navigation through pages.
 * 
 */

public class Login extends CanvasDialogue implements ActionListener
//======================================================================
{
    private JPanel usrListPanel;
    
    private final JButton adminButton;
    private final JButton moreButton;
    private final JButton backButton;
    private JButton[] usrButtons;
    
    private Editor editor;
    
    private final ImageIcon passwordIcon;
    
    /**
     * Index of the next button to add, counted across all pages. After updateUsrList it sits at a
     * multiple of 9 or at the total count.
     */
    private int iDisplayedUsers; //User buttons actually shown
    private int iPage; //Current page of user buttons
    
    private int iUsrWidth, iUsrHeight;
    

    /**
     * moreButton must exist before configUserButtons, which sets its visibility. usrButtons must
     * be loaded before reset reads its length.
     */
    public Login(String sTitle, int iAdminButtonWidth, int iAdminButtonHeight, int iUsrWidth, int iUsrHeight, Editor editor)
    //==================================================================================================
    {
        super(sTitle, editor.getWindow(), null, null, null, true, WindowConstants.EXIT_ON_CLOSE, Global.FAVICON_ED, false);
        
        this.iUsrWidth = iUsrWidth;
        this.iUsrHeight = iUsrHeight;
        
        this.editor = editor;
        
        //Icono usado en el diálogo de contraseña de administrador
        passwordIcon = new ImageIcon(Global.IMG_FOLDER+Global.SEPARADOR_SYS+Global.ADMINLOCK+Global.PICT_EXT_PUNTO);
        passwordIcon.setImage(passwordIcon.getImage().getScaledInstance(Global.ICON_SIZE,Global.ICON_SIZE,Image.SCALE_AREA_AVERAGING));
        
        //Administrator's button
        adminButton = new JButton();
        adminButton.setPreferredSize(new Dimension(iAdminButtonWidth, iAdminButtonHeight));
        adminButton.addActionListener(this);
        
        //Next page of user buttons
        moreButton = new JButton(Global.LANG.getString("loginBotonMas"));
        moreButton.addActionListener(this);
        
        //Back to fewer users/options
        backButton = new JButton(Global.LANG.getString("loginBotonMenos"));
        backButton.addActionListener(this);
        backButton.setVisible(false);
        
        //Other aesthetic details
        adminButton.setOpaque(false);
        adminButton.setContentAreaFilled(false);
        adminButton.setBorderPainted(false);
        /*It is assumed the press of this button will always displays a window,
        and this button will not retain the focus*/
        adminButton.setFocusable(false); 
        
        Component[] topLeft = {adminButton}; 
        Component[] bottomLeft = {backButton};
        Component[] bottomRight = {new JLabel(), moreButton};
        
        //Users are shown on a grid, and group with a title
        usrListPanel = new JPanel(new GridLayout(0,3,10,10));
        usrListPanel.setBorder(BorderFactory.createTitledBorder(Global.LANG.getString("loginGrupoTitulo")));
        
        configUserButtons();        
        reset();
        
        populate(topLeft, usrListPanel, bottomLeft, bottomRight);
    }

    
    //When Login is shown to the user back again, this method can be useful
    private void reset()
    //------------------
    {
        iDisplayedUsers = 0;
        iPage = 0;
        backButton.setVisible(false);
        moreButton.setVisible(usrButtons.length > Global.NMAXPAGUSER);
        updateUsrList();
    }
    
    
    private void configUserButtons()
    //--------------------------------
    {
        usrButtons = DataUsers.getUsersButtons(iUsrWidth, iUsrHeight);
        int iSizeWithoutNulls;
        // Stops at the first null, so any buttons after a null are dropped by the copy below.
        for(iSizeWithoutNulls=0;iSizeWithoutNulls<usrButtons.length && usrButtons[iSizeWithoutNulls]!=null;iSizeWithoutNulls++)
        {
            usrButtons[iSizeWithoutNulls].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            usrButtons[iSizeWithoutNulls].addActionListener(this);
        }
        // After trimming, usrButtons.length is the real user count that every paging check relies
        // on. With no users it is 0.
        usrButtons = Arrays.copyOf(usrButtons, iSizeWithoutNulls);
        
        if(usrButtons.length <= Global.NMAXPAGUSER) moreButton.setVisible(false); //Number of buttons per page
        else moreButton.setVisible(true);
    }
    
    
    private void updateUsrList()
    //--------------------------
    {
        busy(true);
        usrListPanel.removeAll();
        // The do-while adds one button before testing, so it runs only while iDisplayedUsers is
        // below usrButtons.length; with no users the grid stays empty. Adds up to the next multiple
        // of 9: with 20 users, page 2 starts at 18 and shows 18 and 19.
        if(iDisplayedUsers < usrButtons.length) do
        {
            usrListPanel.add(usrButtons[iDisplayedUsers]);
            iDisplayedUsers++;
        }
        while(iDisplayedUsers%Global.NMAXPAGUSER != 0 && iDisplayedUsers<usrButtons.length);
        busy(false);
        refresh();
    }
  
    
    @Override
    public void actionPerformed(ActionEvent e)
    //----------------------------------------
    {
        if(e.getSource() == adminButton)
        {
            JLabel pwdFieldTitle = new JLabel(Global.LANG.getString("loginAdminTexto"));
            JPasswordField pwdField = new JPasswordField();
            pwdField.addAncestorListener(new RequestFocusListener());
            int result = JOptionPane.showOptionDialog(super.getWindow(),new Object[] {pwdFieldTitle,pwdField},
                Global.LANG.getString("loginAdminTitulo"),JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,passwordIcon,
                new String[]{Global.LANG.getString("botonAceptar"), Global.LANG.getString("botonCancelar")},Global.LANG.getString("botonAceptar"));
            
            // With a custom options array, showOptionDialog returns the chosen index. 0 is the
            // accept button and equals YES_OPTION, while closing the dialog gives -1.
            if(result == JOptionPane.YES_OPTION)
            {
                if(DataUsers.authAdmin(new String(pwdField.getPassword())))
                {
                    //Se accede al panel de administración
                    VentanaAdminUsuarioSel interfazAdmin = new VentanaAdminUsuarioSel(1);
                    interfazAdmin.setLocationRelativeTo(editor.getWindow());
                    interfazAdmin.setVisible(true);
                    
                    // Runs once setVisible returns. Buttons are fetched anew, and reset goes back
                    // to page 0 because the user count may have changed.
                    configUserButtons(); //Actualiza todos los datos sobre usuarios
                    reset();
                    
                    //Si el usuario con sesión ha cambiado, se recarga
                    if(interfazAdmin.isUsrCambiado(editor.getUsrId()))
                    {
                        editor.loadUsr(editor.getUsrId(), editor.getUsrName());
                    }
                    
                    //Se comprueba que el documento abierto exista en BD (si hay alguno abierto...)
                    if(editor.isDocOpen() && !DataUsers.existDocumentTitle(Integer.toString(editor.getUsrId()),editor.getDocName()))
                    {
                        //El documento ha desaparecido de la BD, se elige uno nuevo
                        JOptionPane.showMessageDialog(super.getWindow(), Global.LANG.getString("adminErrorDocTexto"),
                                Global.LANG.getString("adminErrorDocTitulo"), JOptionPane.INFORMATION_MESSAGE);
                        
                        SelectDoc eligeNuevo = new SelectDoc(Global.LANG.getString("nuevoTitulo"),20,80,editor,null);
                        eligeNuevo.display(super.getWindow());
                    }
                }
                else JOptionPane.showMessageDialog(super.getWindow(), Global.LANG.getString("adminErrorTexto"),
                            Global.LANG.getString("adminErrorTitulo"), JOptionPane.ERROR_MESSAGE);
            }
        }
        else if(e.getSource() == moreButton)
        {
            backButton.setVisible(true);
            // iDisplayedUsers already points at the start of the new page, where the last
            // updateUsrList left it.
            iPage++;
            // Hides the button when the new page is the last one: with 18 users, page 1 gives 18
            // >= 18.
            if((iPage+1)*Global.NMAXPAGUSER >= usrButtons.length) moreButton.setVisible(false);
            updateUsrList();
        }
        else if(e.getSource() == backButton)
        {
            iPage--;
            // Rewinds to the start of the earlier page, since the counter was left at the end of
            // the later one.
            iDisplayedUsers = iPage*Global.NMAXPAGUSER; //9 buttons per page
            if(iPage*Global.NMAXPAGUSER < usrButtons.length) moreButton.setVisible(true);
            if(iPage == 0) backButton.setVisible(false);
            updateUsrList();
        }
        else
        {
            // Any other source is a user button whose action command must hold the numeric user
            // id. Otherwise Integer.valueOf throws NumberFormatException.
            int iIdUsr = Integer.valueOf(e.getActionCommand());
            String sNameClickedUsr = ((JButton)e.getSource()).getText();
            
            close(); //Login se cierra después de guardar los datos del usuario clickado (necesarios para editor.loadUsr)
            
            //Carga y gestiona todo el contenido asociado al usuario
            editor.loadUsr(iIdUsr,sNameClickedUsr);
        }
    }
    
    @Override
    public void display()
    //--------------------
    {
        // Each showing starts again at page 0 with a freshly built first page.
        reset();
        display(editor.getWindow());
    }

}
