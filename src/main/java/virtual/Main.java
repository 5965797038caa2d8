/*
 * Shows a fixed-size start window holding a banner image. It then asks for the language, opens the
 * database connection and offers two buttons, one for each virtual keyboard. The steps run in
 * order inside the constructor, on the Swing event thread. The window is made visible before the
 * language prompt and serves as that prompt's parent. Picking a keyboard hides this window and
 * passes it to the keyboard as its owner, so the window stays alive while hidden.
 */
package virtual;

import editor.ConnectDB;
import editor.Editor;

import gui.ImageArray;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import static utils.Global.*;

public class Main

{


    public Main ()
    {



        // The variable is final so that both anonymous button listeners can capture the frame and
        // hide it.
        final JFrame jF1 = new JFrame();
        jF1.setResizable(false);
        // If the icon file cannot be read, the error is printed and the window keeps the
        // platform's default icon.
        try
        {
            jF1.setIconImage(ImageIO.read(new File(FAVICON_TV)));
        }
        catch (IOException ex)
        {
            System.out.println("No se puede abrir icono.");
            ex.printStackTrace();
        }

        final JPanel jP1 = new JPanel();
        jP1.setPreferredSize(new Dimension(640, 480));
        jP1.setLayout(new BoxLayout(jP1, BoxLayout.PAGE_AXIS));
        // The outer frame is a 50-pixel solid line border; the etched border sits inside it.
        jP1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(205, 218, 232), 50), BorderFactory.createEtchedBorder(EtchedBorder.RAISED)));
        jP1.setBackground(Color.WHITE);

        ImageArray imagen = new ImageArray(BANNER, IMG_FOLDER + SEPARADOR_SYS, PICT_EXT);
        imagen.resize(640, -1);

        JLabel jL1 = new JLabel(imagen.toIcon());
        jL1.setHorizontalTextPosition(SwingConstants.CENTER);
        jL1.setVerticalTextPosition(SwingConstants.BOTTOM);
        jL1.setAlignmentX(Component.CENTER_ALIGNMENT);
        jL1.setForeground(DEFAULT_HIGHLIGHT);
        jP1.add(jL1);
        jF1.getContentPane().add(jP1);

        // pack() has to run before setLocationRelativeTo(null), so that the final size is known
        // when the window is centred on screen.
        jF1.pack();
        jF1.setLocationRelativeTo(null);
        jF1.setVisible(true);

        // Preguntar idioma
        Editor.selectLanguage(jF1, null);

        // Conectar BD
        DB_HANDLER = new ConnectDB(INSTALL_FOLDER + SEPARADOR_SYS + DB_FILE);

        // Elegir Teclado Virtual

        jL1.setText(LANG.getString("tecvirt"));
        // All LANG lookups in this window happen after the language prompt and the database
        // connection step.
        jF1.setTitle(LANG.getString("tecvirt"));

        ImageIcon iTV1 = new ImageIcon(RUTA_IMG_TCV1);

        JButton jBTV1 = new JButton(LANG.getString("tipotcv1"), iTV1);
        jBTV1.setFont(INTERFACE_FONT);
        jBTV1.setOpaque(true);
        jBTV1.setForeground(Color.GRAY);
        jBTV1.setFocusable(false);
        jBTV1.setBackground(Color.WHITE);
        jBTV1.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jBTV1.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed (ActionEvent evt)
            {
                // The start frame is only hidden, not disposed, because the keyboard receives it
                // as its owner.
                jF1.setVisible(false);
                TecladoVirtual1 t = new TecladoVirtual1(jF1);
                t.setVisible(true);
            }
        });
        jBTV1.setAlignmentX(Component.CENTER_ALIGNMENT);
        // The rigid areas add a fixed 55-pixel vertical gap above each keyboard button in the
        // page-axis box layout.
        jP1.add(Box.createRigidArea(new Dimension(0, 55)));
        jP1.add(jBTV1);

        ImageIcon iTV2 = new ImageIcon(RUTA_IMG_TCV2);

        JButton jBTV2 = new JButton(LANG.getString("tipotcv2"), iTV2);
        jBTV2.setFont(INTERFACE_FONT);
        jBTV2.setOpaque(true);
        jBTV2.setForeground(Color.GRAY);
        jBTV2.setFocusable(false);
        jBTV2.setBackground(Color.WHITE);
        jBTV2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jBTV2.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed (ActionEvent evt)
            {
                jF1.setVisible(false);
                TecladoVirtual2 t = new TecladoVirtual2(jF1);
                t.setVisible(true);
            }
        });
        jBTV2.setAlignmentX(Component.CENTER_ALIGNMENT);
        jP1.add(Box.createRigidArea(new Dimension(0, 55)));
        jP1.add(jBTV2);

        // Both buttons were added after the window was shown, so the panel is repainted to display
        // them.
        jP1.repaint();


    }




    public static void main (String[] args)
    {

        // These UIManager defaults are set before the look and feel is installed.
        UIManager.put("ToolTip.background", TOOLTIP_BACKGROUND);
        UIManager.put("List.selectionBackground", DEFAULT_HIGHLIGHT);
        try
        {
            // Any failure to load the system look and feel is ignored, and Swing's default look
            // and feel stays in use.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
        }

        // The whole interface is built on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable()
                                        {
                                            public void run ()
                                            {

                                                new Main();

                                            }
                                        });


    }


}
