package editor;

import gui.CanvasWindow;
import gui.ImageArray;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import utils.Global;

/**
 * Texteditor's application launcher.
 * 
 */

public class Launcher
//======================================================================
{
    /**
     * Keys set with UIManager.put survive the look-and-feel change below. The Nimbus keys further
     * down go into the look-and-feel table only after setLookAndFeel, because that call installs a
     * fresh table.
     */
    public static void main(String[] args)
    //==================================
    {
        //Default configuration for UI components
        UIManager.put("ToolTip.background",Global.TOOLTIP_BACKGROUND);
        UIManager.put("ToolTip.font",Global.INTERFACE_FONT);
        UIManager.put("Label.font",Global.INTERFACE_FONT);
        UIManager.put("Button.font",Global.INTERFACE_FONT);
        UIManager.put("Button.margin",Global.BUTTON_MARGINS);
        UIManager.put("ComboBox.font",Global.INTERFACE_FONT);
        UIManager.put("ColorChooser.font",Global.INTERFACE_FONT);
        UIManager.put("ColorChooser.swatchesSwatchSize",new Dimension(Global.SWATCH_SIZE, Global.SWATCH_SIZE));
        UIManager.put("PopupMenu.font",Global.INTERFACE_FONT);
        UIManager.put("TextField.font",Global.INTERFACE_FONT);
        UIManager.put("OptionPane.font",Global.INTERFACE_FONT);
        UIManager.put("List.font",Global.INTERFACE_FONT); //JComboBox en modo "selector de color" y aplicado a menús
        UIManager.put("ProgressBar.font",Global.INTERFACE_FONT);
        UIManager.put("TitledBorder.font",Global.INTERFACE_FONT);
        UIManager.put("List.selectionBackground",Global.DEFAULT_HIGHLIGHT); //Para JComboBox (selector de fuente y tamaño)
        UIManager.put("TextPane.selectionBackground",Global.DEFAULT_HIGHLIGHT);
        
        //Nimbus look-and-feel
        try
        {
            // Only Nimbus is looked for. If it is absent, or any step throws, the previous
            // look-and-feel stays and the keys set above still apply.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
                if ("Nimbus".equals(info.getName()))
                {
                    UIManager.setLookAndFeel(info.getClassName());
                    UIDefaults LFDefaults = UIManager.getLookAndFeelDefaults();
                    LFDefaults.put("defaultFont",Global.INTERFACE_FONT);
                    LFDefaults.put("Button.contentMargins",Global.BUTTON_MARGINS);
                    // Hovering an unfocused button paints the same background as hovering a
                    // focused one.
                    LFDefaults.put("Button[MouseOver].backgroundPainter",LFDefaults.get("Button[Focused+MouseOver].backgroundPainter"));
                    
                    LFDefaults.put("List[Selected].textBackground",Global.DEFAULT_HIGHLIGHT);
                    LFDefaults.put("nimbusSelection",Global.DEFAULT_HIGHLIGHT);
                    LFDefaults.put("nimbusFocus",Global.DEFAULT_HIGHLIGHT); //Así los JLabel del selector de tamaño de letra tendrán borde cuando cursor encima
                    LFDefaults.put("info",Global.TOOLTIP_BACKGROUND); //tooltips
                    LFDefaults.put("Panel.background",Global.PANEL_BACKGROUND);
                    LFDefaults.put("OptionPane.background",Global.PANEL_BACKGROUND);
                    LFDefaults.put("ColorChooser.background",Global.PANEL_BACKGROUND);
                    LFDefaults.put("ScrollPane[Enabled].borderPainter",LFDefaults.get("ScrollPane[Enabled+Focused].borderPainter")); //Para que JScrollPane tenga borde ciando tenga el foco el componente que contiene
                    break;
                }
            }
        }
        catch (Exception e){ } //If Nimbus is not available, use the default look-and-feel
        
        //Se crea la barra de progreso (se añadirá al splash)
        final JProgressBar progress = new JProgressBar();
        progress.setStringPainted(true);
        // Editor receives this bar below, and 19 is its full-scale value.
        progress.setMaximum(19);
        
        //Canvas de presentación de la aplicación (rápida visualización mientras carga recursos y configura la aplicación)
        final CanvasWindow splash = new CanvasWindow(null, null, null, null, false, WindowConstants.DO_NOTHING_ON_CLOSE, Global.FAVICON_ED, false);
        // Keeps the splash above other windows while Editor is being built.
        splash.getWindow().setAlwaysOnTop(true);
        splash.getCanvas().setBackground(Color.decode("#007EED"));
        
        //Preparación de imagenes para el splash
        ImageArray logoImg = new ImageArray(Global.SPLASH_IMG,Global.IMG_FOLDER+Global.SEPARADOR_SYS,Global.PICT_EXT);
        logoImg.resize(Global.SPLASH_WIDTH,-1);
        ImageArray creditsImg = new ImageArray(Global.SPLASH_CREDITS,Global.IMG_FOLDER+Global.SEPARADOR_SYS,Global.PICT_EXT);
        creditsImg.resize(Global.SPLASH_WIDTH,-1);
        
        splash.populate(new JLabel(logoImg.toIcon()),progress,new JLabel(creditsImg.toIcon()));
        splash.display(null);
        splash.busy(true);
        
        //Se comprueba el DPI y se muestra el tamaño de letra por defecto (solo para log de depuración)
        System.out.println("Detected DPI: "+Toolkit.getDefaultToolkit().getScreenResolution());
        System.out.println("Default font size value: "+Global.FONT_SIZE);
        
        //Inicialización del editor
        SwingUtilities.invokeLater(new Runnable() 
        {
            //El editor se inicia "justo después" de mostrarse el splash
            @Override
            public void run()
            {
                // invokeLater runs this on the event dispatch thread after events already queued,
                // so the splash can paint before the editor's setup begins. progress and splash
                // are final so this anonymous class can capture them.
                new Editor(Global.LANG.getString("editorTitulo"),Global.FONT_SIZE,
                        UIManager.getLookAndFeel().getID(), progress, splash);
            }
        });
    }
}
