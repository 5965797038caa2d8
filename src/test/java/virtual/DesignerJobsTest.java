package virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testutil.Gui;
import utils.XMLBotones;

/** V2 and V3: both designers, opened from virtual.Main as a user opens them, in Spanish. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesignerJobsTest {
    static Window chooser;

    @BeforeClass
    public static void start() throws Exception {
        Gui.freshInstall();
        Files.copy(Paths.get("db/es_ES.sqlite"), Paths.get("es_ES.sqlite"));
        Gui.later(Main::new);
        chooser = Gui.windowWithButton("Teclado de tipo 2: imagen y secuencia de respuesta");
    }

    static void mouse(Component c, int id, int x, int y) {
        Gui.later(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false)));
        Gui.sync();
    }

    /** Drags the corner figure into the panel, which creates a key there. */
    static JButton newKey(TecladoVirtual1 tv, int x, int y) {
        JButton corner = Gui.find(tv.getCuadricula(), JButton.class);
        int before = tv.iContador;
        mouse(corner, MouseEvent.MOUSE_DRAGGED, x, y);
        mouse(corner, MouseEvent.MOUSE_RELEASED, x, y);
        assertEquals(before + 1, tv.iContador);
        return TecladoVirtual1.aBotones[before];
    }

    /** Clicks a key and edits it in the key window. */
    static Window edit(JButton key) {
        mouse(key, MouseEvent.MOUSE_RELEASED, 5, 5);
        return Gui.windowTitled("Configurar tecla");
    }

    static void accept(Window keyWindow) {
        mouse(Gui.button(keyWindow, "Aceptar"), MouseEvent.MOUSE_CLICKED, 2, 2);
        Gui.waitGone(keyWindow);
    }

    static void menu(TecladoVirtual1 tv, String text) {
        javax.swing.JMenuBar bar = tv.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            for (int j = 0; bar.getMenu(i) != null && j < bar.getMenu(i).getItemCount(); j++)
                if (bar.getMenu(i).getItem(j) != null && text.equals(bar.getMenu(i).getItem(j).getText())) {
                    javax.swing.JMenuItem item = bar.getMenu(i).getItem(j);
                    Gui.later(item::doClick);
                    Gui.sync();
                    return;
                }
        throw new AssertionError(text);
    }

    static void saveAs(TecladoVirtual1 tv, String name) {
        menu(tv, "Guardar como...");
        Window save = Gui.window(w -> Gui.find(w, JFileChooser.class) != null);
        JFileChooser fc = Gui.find(save, JFileChooser.class);
        Gui.later(() -> { fc.setSelectedFile(new File(name)); fc.approveSelection(); });
        Gui.waitGone(save);
        Gui.sync();
    }

    static TecladoVirtual1 open(String button) {
        Gui.click(chooser, button);
        return (TecladoVirtual1) Gui.window(w -> w instanceof TecladoVirtual1 && w.isShowing());
    }

    @Test
    public void v2_typeOneKeysSaveAndReopen() throws Exception {
        TecladoVirtual1 tv = open("Teclado de tipo 1");
        JButton text = newKey(tv, 150, 120);
        JButton picto = newKey(tv, 300, 120);
        JButton gone = newKey(tv, 450, 120);

        Window w = edit(text);
        Gui.now(() -> Gui.find(w, JTextField.class, f -> f.getText().startsWith("Tecla")).setText("niño"));
        accept(w);
        assertEquals("niño", text.getText());

        Window p = edit(picto);
        Gui.click(Gui.find(p, JRadioButton.class, r -> "Pictograma".equals(r.getText())));
        JTextField search = Gui.find(p, JTextField.class, f -> f.getText().isEmpty());
        Gui.now(() -> search.setText("sol"));
        Gui.sync();
        assertEquals(1, Gui.find(p, JList.class).getModel().getSize());
        accept(p);
        assertEquals("4", picto.getName());

        Window d = edit(gone);
        Gui.later(() -> Gui.button(d, "Borrar").dispatchEvent(new MouseEvent(Gui.button(d, "Borrar"), MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false)));
        Window sure = Gui.windowWithButton("Sí");
        Gui.click(sure, "Sí");
        Gui.waitGone(d);
        assertTrue(!gone.isVisible());

        // The shared pictogram search is cleared for each key: editing the key again keeps pictogram 4.
        Window again = edit(picto);
        accept(again);
        assertEquals("4", picto.getName());

        saveAs(tv, "prueba");
        assertTrue(new File("tcv1/prueba.xml").isFile());
        JButton[] read = new XMLBotones().readConfigXML("prueba.xml", "tcv1");
        assertEquals(2, read.length);
        assertEquals("niño", read[0].getToolTipText());
        assertEquals("4", read[1].getName());
        menu(tv, "Volver");
        assertTrue(chooser.isShowing());
    }

    @Test
    public void v3_typeTwoImageAndSequence() throws Exception {
        TecladoVirtual2 tv = (TecladoVirtual2) open("Teclado de tipo 2: imagen y secuencia de respuesta");
        assertEquals("Diseñador de teclados, tipo 2", tv.getTitle());
        JButton one = newKey(tv, 150, 120);
        JButton two = newKey(tv, 300, 120);
        JButton other = newKey(tv, 450, 120);
        Gui.now(() -> tv.setImagen("fondo.png"));
        menu(tv, "Grabar secuencia");
        mouse(two, MouseEvent.MOUSE_RELEASED, 5, 5);
        mouse(one, MouseEvent.MOUSE_RELEASED, 5, 5);
        menu(tv, "Parar grabación");
        assertEquals(2, one.getMnemonic());
        assertEquals(1, two.getMnemonic());
        assertEquals(-1, other.getMnemonic());
        assertTrue(tv.jlabelsec.isVisible());

        saveAs(tv, "orden");
        XMLBotones bt = new XMLBotones();
        JButton[] read = bt.readConfigXML("orden.xml", "tcv2");
        assertEquals("fondo.png", bt.getImagen());
        assertEquals(1, read[1].getMnemonic());
        assertEquals(-1, read[2].getMnemonic());
        assertNotNull(tv);
    }
}
