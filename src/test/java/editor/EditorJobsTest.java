package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testutil.Gui;
import utils.DataUsers;
import utils.Global;

/** The editor's jobs, run through the editor as Launcher starts it, in Spanish. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditorJobsTest {
    static Editor editor;
    static JFrame frame;
    static JTextPane text;

    @BeforeClass
    public static void start() throws Exception {
        Gui.freshInstall();
        Files.copy(Paths.get("db/es_ES.sqlite"), Paths.get("es_ES.sqlite"));
        Launcher.main(new String[0]);
        Window font = Gui.window(w -> "Font not found".equals(Gui.title(w)));
        Gui.click(Gui.find(font, JButton.class));
        login("Lucía");
        Window name = Gui.windowTitled("Nuevo documento");
        Gui.now(() -> Gui.find(name, JTextField.class).setText("Cuento"));
        Gui.sync();
        Gui.click(name, "Aceptar");
        frame = (JFrame) Gui.window(w -> w instanceof JFrame && ("Editor de pictogramas - Cuento").equals(Gui.title(w)));
        editor = (Editor) Arrays.stream(frame.getWindowListeners()).filter(l -> l instanceof Editor).findFirst().get();
        text = Gui.find(frame, JTextPane.class);
    }

    static void login(String user) {
        Window grid = Gui.windowTitled(Gui.title(Gui.window(w -> Gui.find(w, JButton.class, b -> user.equals(b.getText())) != null)));
        Gui.click(grid, user);
    }

    static void command(String name) {
        Gui.later(() -> editor.actionPerformed(new ActionEvent(editor.getWindow(), ActionEvent.ACTION_PERFORMED, name)));
        Gui.sync();
    }

    static void type(String s) {
        for (char c : s.toCharArray()) {
            Gui.now(() -> {
                int code = c == ' ' ? KeyEvent.VK_SPACE : KeyEvent.getExtendedKeyCodeForChar(c);
                text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
                text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
                text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, c));
            });
        }
    }

    static String plain() throws Exception {
        String[] s = new String[1];
        Gui.now(() -> { try { s[0] = text.getDocument().getText(0, text.getDocument().getLength()); } catch (Exception e) { throw new AssertionError(e); } });
        return s[0].replace('\u00a0', ' ').trim();
    }

    static int pictos() {
        int[] n = new int[1];
        Gui.now(() -> {
            HTMLDocument.Iterator it = ((HTMLDocument) text.getDocument()).getIterator(HTML.Tag.IMG);
            for (; it.isValid(); it.next())
                if (it.getAttributes().isDefined(StyleConstants.ComponentAttribute))
                    n[0]++;
        });
        return n[0];
    }

    @Test
    public void a_e2_firstLoginCreatesTheDocumentAndShowsTheTools() {
        String[] doc = DataUsers.getLastDocument("2");
        assertEquals("Cuento", doc[1]);
        assertTrue(new File("profile/2/" + doc[0] + ".tca").isFile());
        assertNotNull(Gui.find(frame, JButton.class, b -> "negrita".equals(b.getActionCommand())));
        assertNotNull(Gui.find(frame, JButton.class, b -> "tareas".equals(b.getActionCommand())));
    }

    @Test
    public void b_e4_boldOnSelectedText() throws Exception {
        type("hola ");
        Gui.now(() -> text.select(text.getDocument().getLength() - 5, text.getDocument().getLength() - 1));
        command("negrita");
        Gui.now(() -> assertTrue(StyleConstants.isBold(((HTMLDocument) text.getDocument()).getCharacterElement(text.getDocument().getLength() - 3).getAttributes())));
    }

    @Test
    public void c_e7_colourCancelChangesNothingAndCopyKeepsOnlyWords() throws Exception {
        Gui.now(() -> text.select(text.getDocument().getLength() - 5, text.getDocument().getLength() - 1));
        command("color");
        Window colours = Gui.windowTitled("Elija un color");
        Gui.now(() -> Gui.find(colours, JColorChooser.class).setColor(java.awt.Color.RED));
        Gui.click(colours, "Cancelar");
        Gui.waitGone(colours);
        Gui.now(() -> assertFalse(java.awt.Color.RED.equals(StyleConstants.getForeground(((HTMLDocument) text.getDocument()).getCharacterElement(text.getDocument().getLength() - 3).getAttributes()))));
    }

    @Test
    public void d_e8_pictogramsOnAndOffAndCopyGivesWords() throws Exception {
        type("árbol jugar ");
        command("pictogramas");
        assertEquals(2, pictos());
        JLabel cycling = Gui.find(frame, JLabel.class, l -> l.getClientProperty("pictoIds") != null);
        assertEquals(2, ((String[]) cycling.getClientProperty("pictoIds")).length);
        Gui.now(() -> cycling.dispatchEvent(new java.awt.event.MouseEvent(cycling, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertEquals(1, cycling.getClientProperty("chosenIdx"));

        Gui.now(() -> text.selectAll());
        command("copiarOPegar");
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertFalse(copied, copied.contains("<"));
        assertTrue(copied, copied.contains("árbol") && copied.contains("jugar"));

        String html = editor.saveDoc();
        assertTrue(html, html.contains("rbol") && html.contains("jugar") && !html.contains("alt=") && !html.contains("¡"));
        command("pictogramas");
        assertEquals(0, pictos());
        assertTrue(plain().endsWith("árbol jugar"));
    }

    @Test
    public void e_e9_backgroundCycleAndHighlightLegend() {
        command("cambiarColorFondo");
        assertEquals(java.awt.Color.BLACK, text.getBackground());
        command("cambiarColorFondo");
        command("cambiarColorFondo");
        assertEquals(java.awt.Color.WHITE, text.getBackground());
        command("resalta");
        Window legend = Gui.windowTitled("p b d q");
        command("resalta");
        Gui.waitGone(legend);
    }

    @Test
    public void f_e3_newDocumentSwitchBackSearchAndDatesSortAsText() throws Exception {
        Gui.later(() -> editor.actionPerformed(new ActionEvent(Gui.find(frame, JButton.class, b -> "abrirDocumento".equals(b.getActionCommand())), 0, "abrirDocumento")));
        Window docs = Gui.windowTitled("Documentos");
        Gui.click(Gui.find(docs, JButton.class, b -> "nuevoDocumento".equals(b.getActionCommand())));
        Window name = Gui.windowTitled("Nuevo documento");
        Gui.now(() -> Gui.find(name, JTextField.class).setText("Cuento"));
        Gui.sync();
        assertFalse("a duplicate name is refused", Gui.button(name, "Aceptar").isEnabled());
        Gui.now(() -> Gui.find(name, JTextField.class).setText("Diario"));
        Gui.sync();
        Gui.click(name, "Aceptar");
        Gui.window(w -> "Editor de pictogramas - Diario".equals(Gui.title(w)));
        String closed = DataUsers.getUserDocListAll("2").stream().filter(d -> d[1].equals("Cuento")).findFirst().get()[3];
        assertTrue(closed, closed.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        Gui.later(() -> editor.actionPerformed(new ActionEvent(Gui.find(frame, JButton.class, b -> "abrirDocumento".equals(b.getActionCommand())), 0, "abrirDocumento")));
        Window again = Gui.windowTitled("Documentos");
        JList<?> list = Gui.find(again, JList.class);
        assertEquals(2, list.getModel().getSize());
        Gui.now(() -> Gui.find(again, JTextField.class).setText("Cuen"));
        assertEquals(1, list.getModel().getSize());
        Gui.click(Gui.find(again, JButton.class, b -> "abrirDocumento".equals(b.getActionCommand())));
        Gui.window(w -> "Editor de pictogramas - Cuento".equals(Gui.title(w)));
        assertTrue(plain().contains("jugar"));
    }

    @Test
    public void g_e5_tableRowsAreChecked() {
        command("insertarTabla");
        Window table = Gui.windowTitled("Insertar tabla");
        JTextField[] fields = {Gui.find(table, JTextField.class), null};
        fields[1] = Gui.find(table, JTextField.class, f -> f != fields[0]);
        Gui.now(() -> { fields[0].setText("21"); fields[1].setText("2"); });
        assertFalse(Gui.button(table, "Aceptar").isEnabled());
        Gui.now(() -> fields[0].setText("2"));
        Gui.click(table, "Aceptar");
        Gui.sync();
        assertTrue(text.getText().contains("<table"));
    }

    static javax.swing.JMenuItem menuItem(String name) {
        Gui.window(w -> Gui.find(w, javax.swing.JMenuItem.class, i -> name.equals(i.getText())) != null);
        for (Window w : Window.getWindows()) {
            javax.swing.JMenuItem item = Gui.find(w, javax.swing.JMenuItem.class, i -> name.equals(i.getText()));
            if (item != null && item.isShowing())
                return item;
        }
        throw new AssertionError(name);
    }

    @Test
    public void h_e10_keyboardsOpenAndInsertTheirText() throws Exception {
        JButton tasks = Gui.find(frame, JButton.class, b -> "tareas".equals(b.getActionCommand()));
        Gui.click(tasks);
        Gui.click(menuItem("ejemplo2"));
        JButton right = Gui.find(frame, JButton.class, b -> "1".equals(b.getToolTipText()) && "tecladoVirtualInsert2".equals(b.getActionCommand()));
        JButton wrong = Gui.find(frame, JButton.class, b -> "3".equals(b.getToolTipText()) && "tecladoVirtualInsert2".equals(b.getActionCommand()));
        Gui.now(() -> text.setCaretPosition(text.getDocument().getLength()));
        Gui.click(right);
        Gui.click(wrong);
        Gui.now(() -> {
            HTMLDocument doc = (HTMLDocument) text.getDocument();
            assertEquals(Global.RIGHT, StyleConstants.getForeground(doc.getCharacterElement(doc.getLength() - 3).getAttributes()));
            assertEquals(Global.WRONG, StyleConstants.getForeground(doc.getCharacterElement(doc.getLength() - 1).getAttributes()));
        });
        assertTrue(plain().endsWith("1  3") || plain().endsWith("1 3"));
        Gui.click(tasks);
        Gui.click(tasks);
        Gui.click(menuItem("ejemplo1"));
        JButton a = Gui.find(frame, JButton.class, b -> "a".equals(b.getToolTipText()) && "tecladoVirtualInsert1".equals(b.getActionCommand()));
        Gui.click(a);
        assertTrue(plain().endsWith("a"));
        Gui.click(tasks);
    }

    @Test
    public void i_e12_credits() {
        Gui.click(Gui.find(frame, JButton.class, b -> "logo".equals(b.getActionCommand())));
        Window credits = Gui.window(w -> Gui.title(w) != null && Gui.title(w).startsWith("Acerca de la versión"));
        Gui.now(credits::dispose);
    }
}
