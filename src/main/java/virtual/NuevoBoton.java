/*
 * Provides a dialog for editing one key of a virtual keyboard: its type (text or pictogram), its
 * text, text and background colours, font size, width, height, and an option to delete it. The
 * caller creates the dialog and calls initComponents, which must run first because it builds every
 * widget. Next it calls setValoresVentana with the key to edit. After the window is disposed, the
 * caller reads the getters and isSuprimed. The pictogram chooser is placed in the centre of the
 * window, between the two form panels, and is shown or hidden by the type radio buttons.
 */
package virtual;

import editor.FieldPictoConfirm;

import gui.CanvasDialogue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.MaskFormatter;

import utils.Global;

import static utils.Global.*;

public class NuevoBoton extends CanvasDialogue implements ActionListener

{

    /**
     * One chooser instance serves every key edited by this dialog. It is re-added and reset on
     * each setValoresVentana call.
     */
    private FieldPictoConfirm eligePicto;

    private String sSupr;
    private String sAceptar;
    private String sCancelar;
    private String sTipoTecla;
    private String sITexto;
    private String sColorTexto;
    private String sColorBack;
    private String sAncho;
    private String sLargo;
    private String sFuente;
    private JButton jBAceptar;
    private JButton jBSupr;
    private JButton jBTexto;
    private JButton jBBack;
    private JButton jBCancelar;

    private JLabel jLTipoTecla;
    private JLabel jLTipoTeclaP;
    private JLabel jLTexto;
    private JLabel jLColorTexto;
    private JLabel jLColorBack;
    private JLabel jAncho;
    private JLabel jLargo;
    private JLabel jFuente;

    private JTextField jTTexto;
    private JFormattedTextField jTLargo;
    private JFormattedTextField jTAncho;

    private JRadioButton jRTipoTexto;
    private JRadioButton jRTipoPicto;

    private ButtonGroup BTipo;

    private JPanel jPanel1;
    private JPanel jPanel2;

    private Color cTexto;
    private Color cBack;

    /**
     * This flag becomes true only after deletion is confirmed. It is reset in initStrings and in
     * setValoresVentana, so a reused dialog does not report an earlier deletion.
     */
    private boolean bSupr;

    /**
     * The dialog only stores this id for the caller; nothing inside the dialog reads it.
     */
    private int idBoton;
    private JComboBox jFuenteList;

    public NuevoBoton (String title, Window owner)

    {
        super(title, owner, null, null, null, false, WindowConstants.DISPOSE_ON_CLOSE, FAVICON_TV, true);
        eligePicto = new FieldPictoConfirm(null,LANG.getString("buscapict"),LANG.getString("selecpict"),Global.BUTTONNAME_REGEX);
        eligePicto.removeBottomPanel();

    }

    protected String getPictoId (String sDefaultPictoId)
    {
        // The default pictogram id is passed through to the chooser unchanged.
        return eligePicto.getPictoId(sDefaultPictoId);
    }

    public void deshabilitaPictos (boolean bvalor)
    {

        // The argument is inverted: true hides the chooser canvas (text key) and false shows it
        // (pictogram key).
        eligePicto.getCanvas().setVisible(!bvalor);

    }
    /**
     * Each entry joins a translated label with its point size. The order, little, normal and big,
     * must match the index mapping in getFuente and setValoresVentana.
     */
    private String[] sfont = new String[]{LANG.getString("flittle") + LITTLE, LANG.getString("fnormal") + NORMAL, LANG.getString("fbig") + BIG};
    static public final int LITTLE = 12;
    static public final int NORMAL = 16 ;
    static public final int BIG = 20;
    /**
     * These labels are read once, when the class is first loaded. LANG must therefore be ready
     * before NuevoBoton is first used.
     */
    static public final String sTexto = LANG.getString("text");
    static public final String sPicto = LANG.getString("pict");

    private MaskFormatter mascara;

    /**
     * Copies the state of an existing key into the form. It requires initComponents to have run,
     * because every field it writes is created there.
     */
    public void setValoresVentana (JButton jBoton)

    {
        jBTexto.setContentAreaFilled(false);
        jBTexto.setOpaque(true);
        // The colour swatches show the key's current foreground and background colours.
        jBTexto.setBackground(jBoton.getForeground());
        jBBack.setContentAreaFilled(false);
        jBBack.setOpaque(true);
        jBBack.setBackground(jBoton.getBackground());
        jBTexto.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        jBBack.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        jTTexto.setText(jBoton.getText());
        jTTexto.setColumns(20);

        // A non-null component name marks the key as a pictogram key. For such keys, the visible
        // text is taken from the tooltip instead of the button label.
        String sPicto = jBoton.getName();

        // The chooser is shared by every key: clear the previous key's search.
        eligePicto.reset(true);

        // BorderLayout keeps one component per region, so adding the chooser again on each call
        // simply re-places it in the centre.
        this.getWindow().getContentPane().add(eligePicto.getCanvas(), BorderLayout.CENTER);

        if (sPicto != null)
        {
            jTTexto.setText(jBoton.getToolTipText());
            jRTipoTexto.setSelected(false);
            jRTipoPicto.setSelected(true);
            deshabilitaPictos(false);
        }
        else
        {
            jRTipoTexto.setSelected(true);
            jRTipoPicto.setSelected(false);
            deshabilitaPictos(true);

        }

        cTexto = jBoton.getForeground();
        cBack = jBoton.getBackground();

        // Only exact sizes pick a non-default entry: 12 selects index 0 and 20 selects index 2.
        // Any other size, such as 14 or 16, selects index 1 (normal).
        int itam = jBoton.getFont().getSize();
        if (itam == LITTLE)
        {

            jFuenteList.setSelectedIndex(0);

        }

        else if (itam == BIG)
        {
            jFuenteList.setSelectedIndex(2);
        }
        else
        {
            jFuenteList.setSelectedIndex(1);
        }

        // The width and height fields share a formatter limited to 50..600.
        jTAncho.setValue(jBoton.getWidth());
        jTLargo.setValue(jBoton.getHeight());

        // This is reset so that a deletion confirmed in an earlier edit is not reported for this
        // key.
        bSupr=false;

    }

    public Color getColorTexto ()
    {

        return cTexto;

    }

    public Color getColorBack ()
    {

        return cBack;

    }

    public String getTexto ()

    {

        return jTTexto.getText();

    }

    /**
     * Returns "T" when the text radio button is selected and "P" otherwise. Because both buttons
     * are in one group, "P" means a pictogram key.
     */
    public String getTipo ()
    {

        if (jRTipoTexto.isSelected())
        {
            return "T";
        }
        else
        {
            return "P";
        }

    }


    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so all of
     * these return false. For example, "120" gives true and "12a" gives false.
     */
    public boolean isParsableToInt (String i)
    {
        try
        {
            Integer.parseInt(i);
            return true;
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
    }

    /**
     * Reads the field's displayed text rather than its committed value. Empty or non-integer text
     * returns -1, so callers must check for that value.
     */
    public int getAncho ()
    {
        if (isParsableToInt(jTAncho.getText()))

        {
            return Integer.parseInt(jTAncho.getText());

        }
        return -1;
    }

    public int getLargo ()
    {

        if (isParsableToInt(jTLargo.getText()))
        {
            return Integer.parseInt(jTLargo.getText());

        }
        return -1;

    }


    /**
     * Only the stored colours change here. The swatch buttons keep whatever background they
     * already show.
     */
    public void setColors (Color cTextop, Color cBackp)

    {
        cTexto = cTextop;
        cBack = cBackp;
    }


    public void setIdBoton (int iD)
    {
        idBoton = iD;
    }

    public int getIdBoton ()
    {
        return idBoton;
    }


    /**
     * Maps the combo index to a point size: 0 gives 12, 1 gives 16, 2 gives 20. With no selection,
     * the index is -1, none of the checks match, and the size stays 16.
     */
    public int getFuente ()
    {
        int id = jFuenteList.getSelectedIndex();
        int itam = NORMAL;
        if (id == 0)
        {
            itam = LITTLE;

        }

        if (id == 1)
        {
            itam = NORMAL;

        }

        if (id == 2)
        {
            itam = BIG;

        }
        
        
        return itam;

    }

    public boolean isTexto ()
    {
        return jRTipoTexto.isSelected();
    }

    public boolean isSuprimed ()

    {

        return bSupr;
    }

    /**
     * Selecting the text type hides the pictogram chooser; selecting the pictogram type shows it.
     * refresh then lays the window out again for the change in visible content.
     */
    public void actionPerformed (ActionEvent e)
    {

        if (e.getActionCommand() == sTexto)
        {


            deshabilitaPictos(true);
            this.refresh();

        }

        else if (e.getActionCommand() == sPicto)
        {

            deshabilitaPictos(false);
            this.refresh();

        }

    }

    private void initStrings ()

    {

        bSupr = false;
        sTipoTecla = LANG.getString("sTipoTecla");
        sITexto = LANG.getString("sITexto");
        sColorTexto = LANG.getString("sColorTexto");
        sColorBack = LANG.getString("sColorBack");
        sAncho = LANG.getString("sAncho");
        sLargo = LANG.getString("sLargo");
        sFuente = LANG.getString("sFuente");
        sAceptar = LANG.getString("sAceptar");
        sSupr = LANG.getString("sSupr");
        sCancelar = LANG.getString("sCancelar");
    }


    /**
     * The order matters. Strings must be loaded before any widget that uses them as a label, and
     * every widget must exist before setPanels places it into the grids.
     */
    public void initComponents ()

    {

        initStrings();

        setBotonesConf();

        setFuenteList();

        setBotonesColor();

        setTextFields();

        setGrupoTipo();

        setPanels();

        this.refresh();
    }


    /**
     * Components fill each GridLayout row from left to right, so the add order pairs every label
     * with its control. The first panel uses 4 of its 5 rows; the second fills all 5.
     */
    private void setPanels ()

    {

        jPanel1 = new JPanel();
        jPanel1.setLayout(new GridLayout(5, 2, 10, 5));
        jPanel1.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        jPanel1.add(jLTexto);
        jPanel1.add(jTTexto);
        jPanel1.add(jLTipoTecla);
        jPanel1.add(jRTipoPicto);
        // The second type row has a blank label, so the text radio button lines up under the
        // pictogram radio button.
        jPanel1.add(jLTipoTeclaP);
        jPanel1.add(jRTipoTexto);
        jPanel1.add(jFuente);
        jPanel1.add(jFuenteList);

        jPanel2 = new JPanel();
        jPanel2.setLayout(new GridLayout(5, 2, 10, 10));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        jPanel2.add(jLColorTexto);
        jPanel2.add(jBTexto);
        jPanel2.add(jLColorBack);
        jPanel2.add(jBBack);
        jPanel2.add(jAncho);
        jPanel2.add(jTAncho);
        jPanel2.add(jLargo);
        jPanel2.add(jTLargo);
        jPanel2.add(jBSupr);
        jPanel2.add(jBAceptar);
        this.removeBottomPanel();

        // The form panels take the north and south regions, leaving the centre for the pictogram
        // chooser that setValoresVentana adds.
        this.getWindow().getContentPane().add(jPanel1, BorderLayout.NORTH);
        this.getWindow().getContentPane().add(jPanel2, BorderLayout.SOUTH);

    }

    private void setGrupoTipo ()    //Nos da las opciones de tipo de botón a hacer: texto o pictograma
    {

        jRTipoTexto = new JRadioButton(sTexto);
        jRTipoPicto = new JRadioButton(sPicto);
        // Pictogram is the default type until setValoresVentana reads an actual key.
        jRTipoPicto.setSelected(true);
        BTipo = new ButtonGroup();
        BTipo.add(jRTipoTexto);
        BTipo.add(jRTipoPicto);
        jRTipoTexto.setFont(FONT_TCV_TFIELD);
        jRTipoPicto.setFont(FONT_TCV_TFIELD);
        jRTipoTexto.addActionListener(this);
        jRTipoPicto.addActionListener(this);

    }

    private void setTextFields()

    {
        jLTipoTecla = new JLabel(sTipoTecla);
        jLTipoTeclaP = new JLabel(" ");
        jLTexto = new JLabel(sITexto);
        jAncho = new JLabel(sAncho);
        jLargo = new JLabel(sLargo);

        jTTexto = new JTextField();

        // One formatter instance is shared by the width and height fields, so both accept values
        // from 50 to 600.
        InternationalFormatter formato = new InternationalFormatter();
        formato.setMaximum(600);
        formato.setMinimum(50);
        jTLargo = new JFormattedTextField(formato);
        jTAncho = new JFormattedTextField(formato);
        jTLargo.setFont(FONT_TCV_TFIELD);
        jTAncho.setFont(FONT_TCV_TFIELD);
        jTTexto.setFont(FONT_TCV_TFIELD);

    }

    private void setBotonesColor ()
    {

        jLColorTexto = new JLabel(sColorTexto);

        jLColorBack = new JLabel(sColorBack);

        ImageIcon iColor = new ImageIcon(RUTA_COLOR);

        // Both swatch buttons start with the same icon. Once a colour is shown, the background is
        // painted opaque with the content area unfilled, so the colour shows through.
        jBTexto = new JButton(iColor);
        jBBack = new JButton(iColor);

        jBTexto.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked (MouseEvent evt)
            {

                jBTextoMouseClicked(evt);

            }

            private void jBTextoMouseClicked (MouseEvent evt)
            {

                // The chooser opens on the current text colour. It returns null when cancelled,
                // which is why the assignment below is guarded.
                Color newColor = JColorChooser.showDialog(getWindow(), sColorTexto, cTexto);
                // Al cancelar el selector se conserva el color anterior
                if (newColor != null)
                {
                    cTexto = newColor;
                }
                jBTexto.setContentAreaFilled(false);
                jBTexto.setOpaque(true);
                jBTexto.setBackground(cTexto);
                jBTexto.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

            }
        });
        jBBack.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked (MouseEvent evt)
            {
                jBBackMouseClicked(evt);

            }

            private void jBBackMouseClicked (MouseEvent evt)
            {

                Color newColorB = JColorChooser.showDialog(getWindow(), sColorBack, cBack);
                // Al cancelar el selector se conserva el color anterior
                if (newColorB != null)
                {
                    cBack = newColorB;
                }
                jBBack.setContentAreaFilled(false);
                jBBack.setOpaque(true);
                jBBack.setBackground(cBack);
                jBBack.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

            }
        });

    }

    private void setBotonesConf ()

    {
        jBAceptar = new JButton(sAceptar);
        jBAceptar.setFont(FONT_TCV_TFIELD);
        jBAceptar.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked (MouseEvent evt)
            {
                jBAceptarMouseClicked(evt);
            }

            private void jBAceptarMouseClicked (MouseEvent evt)
            {
                // Accept only closes the window. The caller then reads the form through the
                // getters, and bSupr stays false.
                getWindow().dispose();

            }
        });

        jBCancelar = new JButton(sCancelar);
        jBCancelar.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked (MouseEvent evt)
            {
                jBCancelarMouseClicked(evt);
            }

            private void jBCancelarMouseClicked (MouseEvent evt)
            {
                getWindow().dispose();

            }
        });


        jBSupr = new JButton(sSupr);
        jBSupr.setFont(FONT_TCV_TFIELD);
        jBSupr.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked (MouseEvent evt)
            {
                jBSuprMouseClicked(evt);
            }

            private void jBSuprMouseClicked (MouseEvent evt)
            {

                Object[] options =
                        {
                                LANG.getString("si"), LANG.getString("no")
                        };
                // showOptionDialog returns the index of the chosen option. "si" is at index 0,
                // which equals YES_OPTION. Choosing "no" returns 1, and closing the dialog returns
                // CLOSED_OPTION (-1); in both cases the key is kept.
                int n = JOptionPane.showOptionDialog(
                        getWindow(),
                        LANG.getString("preguntaborrado"),
                        LANG.getString("confirmborrado"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, //do not use a custom Icon
                        options, //the titles of buttons
                        options[0]); //default button title

                if (n == JOptionPane.YES_OPTION)

                {

                    bSupr = true;
                    getWindow().dispose();

                }

            }
        });

    }

    private void setFuenteList ()

    {

        jFuenteList = new JComboBox(sfont);

        // Index 1, the normal size, is selected until setValoresVentana reads the key's actual
        // font size.
        jFuenteList.setSelectedIndex(1);

        jFuenteList.setFont(FONT_TCV_TFIELD);
        jFuente = new JLabel(sFuente);

    }





}
