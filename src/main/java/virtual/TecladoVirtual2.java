package virtual;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileNameExtensionFilter;

import utils.Global;

/**
 * Type-2 keyboard: a type-1 keyboard over a background image, whose keys may belong to an answer
 * sequence. A key's mnemonic is its place in the sequence, or -1 when it is not part of it.
 */
@SuppressWarnings("serial")
public class TecladoVirtual2 extends TecladoVirtual1
{
    private JMenuItem jMenuGrabar;
    private JMenuItem jMenuParar;

    //CONSTRUCTOR del diseñador, con referencia a Frame Padre
    public TecladoVirtual2(JFrame jMiFrame)
    {
        super(jMiFrame, Global.TCV2_FOLDER, Global.TIPO_TCV2, "titulo2");

        JMenu jMenuTipo2 = new JMenu(Global.LANG.getString("secuencia"));
        jMenuTipo2.setFont(Global.INTERFACE_FONT);
        jMenuTipo2.setIcon(new ImageIcon(Global.RUTA_IMG_TCV2));

        JMenuItem jMenuFondo = new JMenuItem(Global.LANG.getString("fondo"));
        jMenuFondo.setFont(Global.INTERFACE_FONT);
        jMenuFondo.addActionListener(evt -> EligeFondo());
        jMenuGrabar = new JMenuItem(Global.LANG.getString("grabarsec"));
        jMenuGrabar.setFont(Global.INTERFACE_FONT);
        jMenuGrabar.addActionListener(evt -> Grabar(true));
        jMenuParar = new JMenuItem(Global.LANG.getString("pararsec"));
        jMenuParar.setFont(Global.INTERFACE_FONT);
        jMenuParar.addActionListener(evt -> Grabar(false));
        jMenuParar.setEnabled(false);

        jMenuTipo2.add(jMenuFondo);
        jMenuTipo2.add(jMenuGrabar);
        jMenuTipo2.add(jMenuParar);
        jMenuBar1.add(jMenuTipo2);
        jMenuBar1.add(jlabel1);
        jMenuBar1.add(jlabel2);
        jMenuBar1.add(jlabelsec);
        MuestraSecuencia();
    }

    //CONSTRUCTOR con el nombre del teclado del usuario y dimensiones. Usado por el editor.
    public TecladoVirtual2(String sFichero, int iwidth, int iheight, int idUsr)
    {
        super(sFichero, iwidth, iheight, Global.USERS_FOLDER + Global.SEPARADOR_SYS + idUsr + Global.SEPARADOR_SYS + Global.TCV2_FOLDER,
              Global.TIPO_TCV2, "titulo2");
    }

    //Elige la imagen de fondo entre las de tcv2/img
    private void EligeFondo()
    {
        JFileChooser chooser = new JFileChooser(new SingleRootFileSystemView(new File(Global.TCV2_IMG_FOLDER)));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new FileNameExtensionFilter(Global.LANG.getString("nombreFiltro"), "png", "jpg", "gif"));
        if (chooser.showOpenDialog(rootPane) == JFileChooser.APPROVE_OPTION)
            setImagen(chooser.getSelectedFile().getName());
    }

    //Empieza a grabar la secuencia (cada tecla pulsada toma el siguiente número) o termina la grabación
    private void Grabar(boolean bEmpezar)
    {
        isRecording = bEmpezar;
        ordenSecuencia = 1;
        for (int i = 0; i < iContador; i++)
        {
            if (bEmpezar)
                aBotones[i].setMnemonic(-1);
            aBotones[i].setEnabled(aBotones[i].isVisible());
        }
        jMenuGrabar.setEnabled(!bEmpezar);
        jMenuParar.setEnabled(bEmpezar);
        MuestraSecuencia();
    }

    //Muestra el estado: grabando, sin secuencia, o las teclas de la secuencia en orden
    private void MuestraSecuencia()
    {
        JButton[] secuencia = new JButton[iContador];
        int n = 0;
        for (int i = 0; i < iContador; i++)
            if (aBotones[i].isVisible() && aBotones[i].getMnemonic() > 0)
                secuencia[n++] = aBotones[i];
        secuencia = Arrays.copyOf(secuencia, n);
        Arrays.sort(secuencia, Comparator.comparingInt(JButton::getMnemonic));
        StringBuilder sSecuencia = new StringBuilder();
        for (JButton tecla : secuencia)
            sSecuencia.append(sSecuencia.length() == 0 ? "" : " - ").append(tecla.getToolTipText());
        jlabelsec.setText(sSecuencia.toString());
        jlabel2.setVisible(isRecording);
        jlabel1.setVisible(!isRecording && n == 0);
        jlabelsec.setVisible(!isRecording && n > 0);
    }

    @Override
    protected void NuevoTeclado()
    {
        super.NuevoTeclado();
        if (jMenuGrabar != null)
            Grabar(false);
    }

    @Override
    protected void MuestraTecladoConf(boolean bIsConfig, String sname)
    {
        super.MuestraTecladoConf(bIsConfig, sname);
        if (jMenuGrabar != null)
            MuestraSecuencia();
    }
}
