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
        java.util.List<Window> before = java.util.Arrays.asList(Window.getWindows());
        Gui.click(chooser, button);
        return (TecladoVirtual1) Gui.window(w -> w instanceof TecladoVirtual1 && !before.contains(w));
    }

    static void openFile(TecladoVirtual1 tv, String name) {
        menu(tv, "Abrir...");
        Window open = Gui.window(w -> Gui.find(w, JFileChooser.class) != null);
        JFileChooser fc = Gui.find(open, JFileChooser.class);
        Gui.later(() -> { fc.setSelectedFile(new File(fc.getCurrentDirectory(), name)); fc.approveSelection(); });
        Gui.waitGone(open);
        Gui.sync();
    }

    static JButton[] visibleKeys() {
        return java.util.Arrays.stream(TecladoVirtual1.aBotones).filter(java.awt.Component::isVisible).toArray(JButton[]::new);
    }

    static void pictogram(Window keyWindow, String word) {
        Gui.click(Gui.find(keyWindow, JRadioButton.class, r -> "Pictograma".equals(r.getText())));
        JTextField search = Gui.find(keyWindow, JTextField.class, f -> f.getText().isEmpty());
        Gui.now(() -> search.setText(word));
        Gui.sync();
    }

    @Test
    public void v2_typeOneKeysSaveAndReopen() throws Exception {
        TecladoVirtual1 tv = open("Teclado de tipo 1");
        JButton text = newKey(tv, 150, 120);
        JButton sun = newKey(tv, 300, 120);
        JButton cat = newKey(tv, 450, 120);
        JButton gone = newKey(tv, 600, 120);

        Window w = edit(text);
        Gui.now(() -> {
            Gui.find(w, JTextField.class, f -> f.getText().startsWith("Tecla")).setText("niño");
            Gui.find(w, javax.swing.JFormattedTextField.class).setText("150");
            Gui.find(w, javax.swing.JComboBox.class).setSelectedIndex(2);
        });
        mouse(Gui.find(w, JButton.class, b -> b.getIcon() != null), MouseEvent.MOUSE_CLICKED, 2, 2);
        Window colours = Gui.window(x -> Gui.find(x, javax.swing.JColorChooser.class) != null);
        Gui.now(() -> Gui.find(colours, javax.swing.JColorChooser.class).setColor(java.awt.Color.RED));
        Gui.click(colours, javax.swing.UIManager.getString("ColorChooser.okText", new java.util.Locale("es")));
        accept(w);
        assertEquals("niño", text.getText());
        assertEquals(150, text.getWidth());
        assertEquals(20, text.getFont().getSize());
        assertEquals(java.awt.Color.RED, text.getForeground());

        Window p = edit(sun);
        pictogram(p, "sol");
        assertEquals(1, Gui.find(p, JList.class).getModel().getSize());
        accept(p);
        assertEquals("4", sun.getName());
        Window c = edit(cat);
        pictogram(c, "gato");
        accept(c);
        assertEquals("3", cat.getName());
        // Editing the first pictogram key again, without a search, keeps its own pictogram.
        accept(edit(sun));
        assertEquals("4", sun.getName());

        Window d = edit(gone);
        Gui.later(() -> Gui.button(d, "Borrar").dispatchEvent(new MouseEvent(Gui.button(d, "Borrar"), MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false)));
        Window sure = Gui.windowWithButton("Sí");
        Gui.click(sure, "Sí");
        Gui.waitGone(d);
        assertTrue(!gone.isVisible());

        int x = text.getX();
        mouse(text, MouseEvent.MOUSE_DRAGGED, 40, 5);
        mouse(text, MouseEvent.MOUSE_RELEASED, 0, 0);
        assertEquals(x + 40, text.getX());

        saveAs(tv, "prueba");
        assertTrue(new File("tcv1/prueba.xml").isFile());
        menu(tv, "Nuevo");
        assertEquals(0, TecladoVirtual1.aBotones.length);
        openFile(tv, "prueba.xml");
        JButton[] read = visibleKeys();
        assertEquals(3, read.length);
        assertEquals("niño", read[0].getText());
        assertEquals(java.awt.Color.RED, read[0].getForeground());
        assertEquals(150, read[0].getWidth());
        assertEquals(x + 40, read[0].getX());
        assertEquals(20, read[0].getFont().getSize());
        assertEquals("4", read[1].getName());
        assertEquals("3", read[2].getName());

        menu(tv, "Acerca de");
        Window about = Gui.window(a -> String.valueOf(Gui.title(a)).startsWith("Acerca de la versión"));
        Gui.now(about::dispose);
        menu(tv, "Volver");
        assertTrue(chooser.isShowing());
        assertTrue(!tv.isShowing());
    }

    /** Types into a size field and moves the focus on, which commits or refuses the entry. */
    static void typeAndLeave(Window keyWindow, String text) {
        javax.swing.JFormattedTextField field = Gui.find(keyWindow, javax.swing.JFormattedTextField.class);
        Gui.now(field::requestFocusInWindow);
        Gui.sync();
        Gui.now(() -> field.setText(text));
        Gui.now(() -> Gui.find(keyWindow, JTextField.class, f -> f != field).requestFocusInWindow());
        Gui.sync();
        assertTrue(!field.hasFocus());
    }

    @Test
    public void v2b_keyWindowListsEveryPictogramAndRefusesSizes() {
        TecladoVirtual1 tv = open("Teclado de tipo 1");
        JButton play = newKey(tv, 150, 300);
        JButton other = newKey(tv, 400, 300);
        JButton third = newKey(tv, 650, 300);
        // A pictogram without its picture is listed with the error image, and so are the next ones
        new File("pict/7.png").delete();
        Window p = edit(play);
        pictogram(p, "jugar");
        JList<?> list = Gui.find(p, JList.class);
        assertTrue(list.getVisibleRect().contains(list.getCellBounds(0, 1)));
        Gui.now(() -> list.setSelectedIndex(1));
        typeAndLeave(p, "150");
        accept(p);
        assertEquals("8", play.getName());
        assertEquals(150, play.getWidth());

        int width = other.getWidth();
        Window o = edit(other);
        typeAndLeave(o, "700");
        accept(o);
        assertEquals(width, other.getWidth());

        // With no pictogram chosen in the list, the key keeps its own
        Window t = edit(third);
        pictogram(t, "jugar");
        Gui.now(() -> Gui.find(t, JList.class).clearSelection());
        typeAndLeave(t, "200");
        accept(t);
        assertEquals(200, third.getWidth());
        assertEquals(null, third.getName());
    }

    @Test
    public void v3_typeTwoImageAndSequence() throws Exception {
        TecladoVirtual2 tv = (TecladoVirtual2) open("Teclado de tipo 2: imagen y secuencia de respuesta");
        assertEquals("Diseñador de teclados, tipo 2", tv.getTitle());
        JButton one = newKey(tv, 150, 120);
        JButton two = newKey(tv, 300, 120);
        JButton other = newKey(tv, 450, 120);
        menu(tv, "Imagen de fondo...");
        Window images = Gui.window(w -> Gui.find(w, JFileChooser.class) != null);
        JFileChooser fc = Gui.find(images, JFileChooser.class);
        assertEquals(new File("tcv2/img").getAbsoluteFile(), fc.getCurrentDirectory());
        Gui.later(() -> { fc.setSelectedFile(new File("tcv2/img/fondo.png").getAbsoluteFile()); fc.approveSelection(); });
        Gui.waitGone(images);
        Gui.sync();
        assertEquals("fondo.png", tv.sImagen);
        menu(tv, "Grabar secuencia");
        mouse(two, MouseEvent.MOUSE_RELEASED, 5, 5);
        mouse(one, MouseEvent.MOUSE_RELEASED, 5, 5);
        menu(tv, "Parar grabación");
        assertEquals(2, one.getMnemonic());
        assertEquals(1, two.getMnemonic());
        assertEquals(-1, other.getMnemonic());
        assertTrue(tv.jlabelsec.isVisible());

        saveAs(tv, "orden");
        assertTrue(new File("tcv2/orden.xml").isFile());
        menu(tv, "Nuevo");
        assertEquals(null, tv.sImagen);
        openFile(tv, "orden.xml");
        assertEquals("fondo.png", tv.sImagen);
        JButton[] read = visibleKeys();
        assertEquals(2, read[0].getMnemonic());
        assertEquals(1, read[1].getMnemonic());
        assertEquals(-1, read[2].getMnemonic());
        assertEquals(two.getToolTipText() + " - " + one.getToolTipText(), tv.jlabelsec.getText());
        assertNotNull(tv);
    }
}
