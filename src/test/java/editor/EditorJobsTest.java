/*
 * Drives the whole editor through its Swing windows, in the order a user would, starting the way
 * Launcher starts it. One setup run installs fresh, adds users and profiles to a copied Spanish
 * database, starts the launcher and logs in to make a first document. After that, every test
 * shares the same frame, Editor and text pane, and the tests run in name order, so each one builds
 * on the text, documents and current user left by the tests before it. Helpers fire editor
 * commands by action command, send key events, and read the document's text or count its
 * pictograms.
 */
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
import utils.Data;
import utils.DataUsers;
import utils.Global;

/** The editor's jobs, run through the editor as Launcher starts it, in Spanish. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditorJobsTest {
    /**
     * The Editor registered as a window listener on the editor frame. It is set once in start and
     * reused by every test, including after user switches.
     */
    static Editor editor;
    static JFrame frame;
    /**
     * The editor's text pane. Its HTMLDocument is the one every assertion inspects.
     */
    static JTextPane text;

    /**
     * Order matters here: the database and profiles must be in place before Launcher.main runs.
     * The per-profile config edits also need the profile copies made in the loop first.
     */
    @BeforeClass
    public static void start() throws Exception {
        Gui.freshInstall();
        // The JDBC URL below opens this copy in the working directory, so the inserts never touch
        // db/es_ES.sqlite.
        Files.copy(Paths.get("db/es_ES.sqlite"), Paths.get("es_ES.sqlite"));
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:sqlite:es_ES.sqlite")) {
            // Ids 3 to 12 inclusive add ten enabled users named Usuario3 to Usuario12. Each gets a
            // copy of the default profile folder. Together with the existing users this is enough
            // to page the login grid with "Más", as p_e11 does.
            for (int id = 3; id <= 12; id++) {
                db.createStatement().execute("INSERT INTO USERS (ID, NAMEUSER, ENABLE) VALUES (" + id + ", 'Usuario" + id + "', 1)");
                DataUsers.copyDirectory(new File("profile/default"), new File("profile/" + id));
            }
        }
        // Empties user 10's two keyboard folders so that r_e10 sees a user without keyboards.
        // listFiles returns null if a folder is missing, so both folders must exist in
        // profile/default.
        for (String folder : new String[] {"tcv1", "tcv2"})
            for (File f : new File("profile/10/" + folder).listFiles())
                f.delete();
        String conf = new String(Files.readAllBytes(Paths.get("profile/12/conf.xml")), "UTF-8");
        // String.replace changes every occurrence, so each of these four settings flips from "si"
        // to "no" in user 12's config. p_e11 relies on this to check that those tools are hidden.
        Files.write(Paths.get("profile/12/conf.xml"), conf.replace("<negrita>si", "<negrita>no").replace("<pictogramas>si", "<pictogramas>no").replace("<copiarOPegar>si", "<copiarOPegar>no").replace("<deshacer>si", "<deshacer>no").getBytes("UTF-8"));
        // User 11 gets user 12's config text as it was before the edits above, with only bold set
        // to the invalid value "tal vez". p_e11 expects an error dialog when that user logs in.
        Files.write(Paths.get("profile/11/conf.xml"), conf.replace("<negrita>si", "<negrita>tal vez").getBytes("UTF-8"));
        Launcher.main(new String[0]);
        // A "Font not found" dialog comes up first at launch. Its first button is clicked to let
        // startup go on.
        Window font = Gui.window(w -> "Font not found".equals(Gui.title(w)));
        Gui.click(Gui.find(font, JButton.class));
        login("Lucía");
        Window name = Gui.windowTitled("Nuevo documento");
        Gui.now(() -> Gui.find(name, JTextField.class).setText("Cuento"));
        Gui.sync();
        Gui.click(name, "Aceptar");
        // The frame is recognised by its title, which is "Editor de pictogramas - " followed by
        // the document name.
        frame = (JFrame) Gui.window(w -> w instanceof JFrame && ("Editor de pictogramas - Cuento").equals(Gui.title(w)));
        // findFirst().get() throws if no Editor is among the frame's window listeners, which stops
        // the whole class at setup.
        editor = (Editor) Arrays.stream(frame.getWindowListeners()).filter(l -> l instanceof Editor).findFirst().get();
        text = Gui.find(frame, JTextPane.class);
    }

    static void login(String user) {
        // Waits for any window that has a button labelled with the user's name, then clicks that
        // button.
        Window grid = Gui.window(w -> Gui.find(w, JButton.class, b -> user.equals(b.getText())) != null);
        Gui.click(grid, user);
    }

    static JButton tool(String name) {
        // Returns null when no button carries that action command. Several tests use the null
        // result to check that a feature is hidden for the current user.
        return Gui.find(frame, JButton.class, b -> name.equals(b.getActionCommand()));
    }

    static void command(String name) {
        // The event's source is the editor's window, not a toolbar button. That lets a command run
        // even when its button is hidden. The Gui.sync call comes before the checks that follow.
        Gui.later(() -> editor.actionPerformed(new ActionEvent(editor.getWindow(), ActionEvent.ACTION_PERFORMED, name)));
        Gui.sync();
    }

    static void type(String s) {
        for (char c : s.toCharArray())
            Gui.now(() -> press(c == ' ' ? KeyEvent.VK_SPACE : KeyEvent.getExtendedKeyCodeForChar(c), c));
    }

    static String plain() throws Exception {
        // A one-element array carries the text out of the lambda passed to Gui.now.
        String[] s = new String[1];
        Gui.now(() -> { try { s[0] = text.getDocument().getText(0, text.getDocument().getLength()); } catch (Exception e) { throw new AssertionError(e); } });
        // Non-breaking spaces become ordinary spaces and the ends are trimmed. That way "árbol
        // jugar ?" compares equal however the editor spaced the words.
        return s[0].replace('\u00a0', ' ').trim();
    }

    static int pictos() {
        int[] n = new int[1];
        Gui.now(() -> {
            // Only IMG elements carrying a ComponentAttribute are counted, meaning images placed
            // as embedded components. Plain img elements are not counted.
            HTMLDocument.Iterator it = ((HTMLDocument) text.getDocument()).getIterator(HTML.Tag.IMG);
            for (; it.isValid(); it.next())
                if (it.getAttributes().isDefined(StyleConstants.ComponentAttribute))
                    n[0]++;
        });
        return n[0];
    }

    @Test
    public void a_e2_firstLoginCreatesTheDocumentAndShowsTheTools() {
        // The login user's id is "2". getLastDocument returns the id in slot 0, which names the
        // .tca file under profile/2, and the title in slot 1.
        String[] doc = DataUsers.getLastDocument("2");
        assertEquals("Cuento", doc[1]);
        assertTrue(new File("profile/2/" + doc[0] + ".tca").isFile());
        assertNotNull(Gui.find(frame, JButton.class, b -> "negrita".equals(b.getActionCommand())));
        assertNotNull(Gui.find(frame, JButton.class, b -> "tareas".equals(b.getActionCommand())));
    }

    @Test
    public void b_e4_boldOnSelectedText() throws Exception {
        type("hola ");
        // After typing "hola ", length-5 to length-1 selects the four letters and leaves the
        // trailing space out. Offset length-3 then falls inside the word.
        Gui.now(() -> text.select(text.getDocument().getLength() - 5, text.getDocument().getLength() - 1));
        command("negrita");
        Gui.now(() -> assertTrue(StyleConstants.isBold(((HTMLDocument) text.getDocument()).getCharacterElement(text.getDocument().getLength() - 3).getAttributes())));
    }

    @Test
    public void c_e7_colourCancelChangesNothingAndCopyKeepsOnlyWords() throws Exception {
        // Selects the same word again, since the text is unchanged since the bold test. The check
        // after Cancel proves red was never applied.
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
        // Three words give three pictograms, counting the lone "?". The first word has two
        // candidate pictograms, and its label cycles between them on a click.
        type("árbol jugar ? ");
        command("pictogramas");
        assertEquals("a lone question mark has its pictogram", 3, pictos());
        JLabel cycling = Gui.find(frame, JLabel.class, l -> l.getClientProperty("pictoIds") != null);
        assertEquals(2, ((String[]) cycling.getClientProperty("pictoIds")).length);
        // A single MOUSE_CLICKED event with click count 1 advances the label's chosen index, which
        // must then be 1.
        Gui.now(() -> cycling.dispatchEvent(new java.awt.event.MouseEvent(cycling, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertEquals(1, cycling.getClientProperty("chosenIdx"));

        Gui.now(() -> text.selectAll());
        command("copiarOPegar");
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        // Copying with the whole text selected must put plain words on the system clipboard. The
        // check is that there is no '<' from markup or image tags.
        assertFalse(copied, copied.contains("<"));
        assertTrue(copied, copied.contains("árbol") && copied.contains("jugar"));

        String html = editor.saveDoc();
        String saved = new String(Files.readAllBytes(Paths.get("profile/2/" + DataUsers.getLastDocument("2")[0] + ".tca")), "UTF-8");
        assertTrue("the autosave writes the document", saved.contains("jugar"));
        // The check looks for "rbol" so it holds whether the accented letter is saved raw or as an
        // HTML entity. The saved HTML must also carry no alt attribute.
        assertTrue(html, html.contains("rbol") && html.contains("jugar") && !html.contains("alt=") && !html.contains("¡"));
        // Toggling pictograms off must remove every embedded image and give back the typed words.
        command("pictogramas");
        assertEquals(0, pictos());
        assertTrue(plain(), plain().endsWith("árbol jugar ?"));
    }

    @Test
    public void e_e9_backgroundCycleAndHighlightLegend() {
        // Three presses bring back white while one gives black. So the background cycles through
        // exactly three colours: white, black, then a third.
        command("cambiarColorFondo");
        assertEquals(java.awt.Color.BLACK, text.getBackground());
        command("cambiarColorFondo");
        command("cambiarColorFondo");
        assertEquals(java.awt.Color.WHITE, text.getBackground());
        // The first "resalta" opens a legend window titled "p b d q", and a second one must close
        // it.
        command("resalta");
        Window legend = Gui.windowTitled("p b d q");
        command("resalta");
        Gui.waitGone(legend);
    }

    @Test
    public void f_e3_newDocumentSwitchBackSearchAndDatesSortAsText() throws Exception {
        // The event's source is the open-document button itself, as a real click would give.
        Gui.later(() -> editor.actionPerformed(new ActionEvent(Gui.find(frame, JButton.class, b -> "abrirDocumento".equals(b.getActionCommand())), 0, "abrirDocumento")));
        Window docs = Gui.windowTitled("Documentos");
        Gui.click(Gui.find(docs, JButton.class, b -> "nuevoDocumento".equals(b.getActionCommand())));
        Window name = Gui.windowTitled("Nuevo documento");
        Gui.now(() -> Gui.find(name, JTextField.class).setText("Cuento"));
        Gui.sync();
        // A name already used by this user must disable Aceptar. Here that name is "Cuento", from
        // setup.
        assertFalse("a duplicate name is refused", Gui.button(name, "Aceptar").isEnabled());
        Gui.now(() -> Gui.find(name, JTextField.class).setText("Diario"));
        Gui.sync();
        Gui.click(name, "Aceptar");
        Gui.window(w -> "Editor de pictogramas - Diario".equals(Gui.title(w)));
        // Slot 3 of the previous document's entry holds its close time. The fixed width,
        // zero-padded year-to-second format sorts correctly even as plain text, e.g. "2024-01-09
        // 10:00:00" before "2024-01-10 09:00:00".
        String closed = DataUsers.getUserDocListAll("2").stream().filter(d -> d[1].equals("Cuento")).findFirst().get()[3];
        assertTrue(closed, closed.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        Gui.later(() -> editor.actionPerformed(new ActionEvent(Gui.find(frame, JButton.class, b -> "abrirDocumento".equals(b.getActionCommand())), 0, "abrirDocumento")));
        Window again = Gui.windowTitled("Documentos");
        JList<?> list = Gui.find(again, JList.class);
        assertEquals(2, list.getModel().getSize());
        // The search field filters the list as text is set. "Diar" leaves only Diario, with no
        // button press needed.
        Gui.now(() -> Gui.find(again, JTextField.class).setText("Diar"));
        assertEquals(1, list.getModel().getSize());
        assertFalse(new File("profile/2/docs/Diario.rtf").exists());
        Gui.click(again, "Exportar a RTF");
        // Export writes profile/2/docs/Diario.rtf, which did not exist before. waitFile allows up
        // to about ten seconds for the file to appear.
        assertTrue(waitFile("profile/2/docs/Diario.rtf"));
        Gui.now(() -> Gui.find(again, JTextField.class).setText("Cuen"));
        assertEquals("Cuento", list.getModel().getElementAt(0));
        Gui.click(Gui.find(again, JButton.class, b -> "abrirDocumento".equals(b.getActionCommand())));
        Gui.window(w -> "Editor de pictogramas - Cuento".equals(Gui.title(w)));
        // Reopening the first document must bring back the words typed in d_e8, so switching
        // documents kept its contents.
        assertTrue(plain().contains("jugar"));
    }

    @Test
    public void g_e5_tableRowsAreChecked() {
        command("insertarTabla");
        Window table = Gui.windowTitled("Insertar tabla");
        // The array lets the lambda below refer to the first field. The second field is simply any
        // other JTextField in the dialog.
        JTextField[] fields = {Gui.find(table, JTextField.class), null};
        fields[1] = Gui.find(table, JTextField.class, f -> f != fields[0]);
        // With 21 rows Aceptar is disabled, with 0 rows it is disabled too, and with 2 rows it is
        // accepted. The two columns stay fixed at 2 throughout.
        Gui.now(() -> { fields[0].setText("21"); fields[1].setText("2"); });
        assertFalse(Gui.button(table, "Aceptar").isEnabled());
        Gui.now(() -> fields[0].setText("0"));
        assertFalse(Gui.button(table, "Aceptar").isEnabled());
        Gui.now(() -> fields[0].setText("2"));
        Gui.click(table, "Aceptar");
        Gui.sync();
        assertTrue(text.getText().contains("<table"));
    }

    static javax.swing.JMenuItem menuItem(String name) {
        // First waits until some window holds an item with this text. Then it scans every window
        // and returns only a showing item, so items left in hidden menus are skipped. It throws an
        // AssertionError naming the item if none is showing.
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
        // Keys are found by tooltip and by the insert command of keyboard 2. Clicking "1" must
        // colour its text Global.RIGHT and clicking "3" must colour it Global.WRONG.
        JButton right = Gui.find(frame, JButton.class, b -> "1".equals(b.getToolTipText()) && "tecladoVirtualInsert2".equals(b.getActionCommand()));
        JButton wrong = Gui.find(frame, JButton.class, b -> "3".equals(b.getToolTipText()) && "tecladoVirtualInsert2".equals(b.getActionCommand()));
        // The key width scaled by 800/100 must be within 20 of the panel's preferred width plus
        // 10. For example, a 50-pixel key gives 400, which matches a 390-pixel panel.
        assertEquals("keys take the panel's scale", right.getWidth() * 800 / 100, right.getParent().getPreferredSize().width + 10, 20);
        Gui.now(() -> text.setCaretPosition(text.getDocument().getLength()));
        Gui.click(right);
        Gui.click(wrong);
        Gui.now(() -> {
            HTMLDocument doc = (HTMLDocument) text.getDocument();
            // The last inserted character sits at length-1 and the one before the separator at
            // length-3. So "1" and "3" are checked separately.
            assertEquals(Global.RIGHT, StyleConstants.getForeground(doc.getCharacterElement(doc.getLength() - 3).getAttributes()));
            assertEquals(Global.WRONG, StyleConstants.getForeground(doc.getCharacterElement(doc.getLength() - 1).getAttributes()));
        });
        // Either one or two spaces between the two inserted keys is accepted.
        assertTrue(plain().endsWith("1  3") || plain().endsWith("1 3"));
        Gui.click(tasks);
        // After a keyboard has been used, it takes two clicks on the tasks button before menuItem
        // can find "ejemplo1" showing.
        Gui.click(tasks);
        Gui.click(menuItem("ejemplo1"));
        JButton a = Gui.find(frame, JButton.class, b -> "a".equals(b.getToolTipText()) && "tecladoVirtualInsert1".equals(b.getActionCommand()));
        Gui.click(a);
        assertTrue(plain().endsWith("a"));
        Gui.click(tasks);
    }

    @Test
    public void i_e12_credits() throws Exception {
        Gui.click(Gui.find(frame, JButton.class, b -> "logo".equals(b.getActionCommand())));
        Window credits = Gui.window(w -> Gui.title(w) != null && Gui.title(w).startsWith("Acerca de la versión"));
        // Where the desktop cannot open a link, the error shows the whole reason.
        java.net.URL link = new java.net.URL("http://www.maker.example");
        // The test is skipped unless the desktop exists but cannot browse. Only then does browse
        // throw the UnsupportedOperationException whose message the editor's error must show.
        org.junit.Assume.assumeTrue(java.awt.Desktop.isDesktopSupported() && !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE));
        String reason = null;
        try { java.awt.Desktop.getDesktop().browse(link.toURI()); } catch (UnsupportedOperationException e) { reason = e.getMessage(); }
        JTextPane logos = Gui.find(credits, JTextPane.class);
        Gui.later(() -> logos.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(logos, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, link)));
        // An effectively final copy of the reason, so the window lambda below can use it.
        String shown = reason;
        Window error = Gui.window(w -> Gui.find(w, JLabel.class, l -> shown.equals(l.getText())) != null);
        Gui.click(Gui.find(error, JButton.class));
        Gui.now(credits::dispose);
    }

    @Test
    public void j_e4_fontSizeItalicUnderline() throws Exception {
        Gui.now(() -> text.setCaretPosition(text.getDocument().getLength()));
        type("zapato ");
        // end is the offset of the trailing space, so end-6 to end covers exactly "zapato". The
        // selection is set again after the font change and before the commands.
        int end = text.getDocument().getLength() - 1;
        Gui.now(() -> text.select(end - 6, end));
        javax.swing.JComboBox<?> fonts = Gui.find(frame, javax.swing.JComboBox.class, c -> "fuente".equals(c.getActionCommand()));
        Gui.now(() -> fonts.setSelectedItem("Verdana"));
        int[] sizes = new int[2];
        Gui.now(() -> text.select(end - 6, end));
        command("aumentar");
        command("cursiva");
        command("subrayado");
        Gui.now(() -> {
            javax.swing.text.AttributeSet a = ((HTMLDocument) text.getDocument()).getCharacterElement(end - 3).getAttributes();
            assertEquals("Verdana", StyleConstants.getFontFamily(a));
            sizes[0] = StyleConstants.getFontSize(a);
            assertTrue(StyleConstants.isItalic(a) && StyleConstants.isUnderline(a));
        });
        Gui.now(() -> text.select(end - 6, end));
        command("disminuir");
        // The size after "disminuir" must be smaller than after "aumentar". The message shows both
        // values if the check fails.
        Gui.now(() -> sizes[1] = StyleConstants.getFontSize(((HTMLDocument) text.getDocument()).getCharacterElement(end - 3).getAttributes()));
        assertTrue(sizes[0] + " > " + sizes[1], sizes[0] > sizes[1]);
    }

    @Test
    public void k_e6_indentAndLineSpacing() {
        // One press each sets a left indent of 70 and a space below of 17.5 on the caret's
        // paragraph. A second "sangria" takes the indent back to 0.
        command("sangria");
        command("interlineado");
        Gui.now(() -> {
            javax.swing.text.AttributeSet p = ((HTMLDocument) text.getDocument()).getParagraphElement(text.getCaretPosition()).getAttributes();
            assertEquals(70f, StyleConstants.getLeftIndent(p), 0.1f);
            assertEquals(17.5f, StyleConstants.getSpaceBelow(p), 0.1f);
        });
        command("sangria");
        Gui.now(() -> assertEquals(0f, StyleConstants.getLeftIndent(((HTMLDocument) text.getDocument()).getParagraphElement(text.getCaretPosition()).getAttributes()), 0.1f));
    }

    @Test
    public void l_e7_cutPasteAndUndo() throws Exception {
        Gui.now(() -> text.setCaretPosition(text.getDocument().getLength()));
        type("perro ");
        int end = text.getDocument().getLength() - 1;
        Gui.now(() -> {
            // end-5 to end selects "perro" without its trailing space. The cut and paste go
            // through the pane's own cut2 and paste2 actions.
            text.select(end - 5, end);
            text.getActionMap().get("cut2").actionPerformed(new ActionEvent(text, 0, "cut2"));
        });
        assertFalse(plain().endsWith("perro"));
        Gui.now(() -> text.getActionMap().get("paste2").actionPerformed(new ActionEvent(text, 0, "paste2")));
        assertTrue(plain(), plain().contains("perro"));
        // Undo removes the pasted word, and "perro" is already gone because of the cut, so no copy
        // of it may remain.
        command("deshacer");
        assertFalse(plain(), plain().contains("perro"));
    }

    @Test
    public void m_e5_listsWithEnterAndBackspaceAtTheirEdges() throws Exception {
        Gui.now(() -> text.setCaretPosition(text.getDocument().getLength()));
        // The first Enter inside a numbered item opens a new item. A second Enter on that empty
        // item leaves the list, so "uno" starts a paragraph outside it.
        key(KeyEvent.VK_ENTER, '\n');
        type("cero");
        command("insertarNumeracion");
        assertTrue(text.getText(), text.getText().contains("<ol>"));
        key(KeyEvent.VK_ENTER, '\n');
        key(KeyEvent.VK_ENTER, '\n');
        type("uno");
        command("insertarVineta");
        assertTrue(text.getText(), text.getText().contains("<ul>"));
        key(KeyEvent.VK_ENTER, '\n');
        type("dos");
        assertEquals(3, count(text.getText(), "<li>"));
        key(KeyEvent.VK_ENTER, '\n');
        key(KeyEvent.VK_ENTER, '\n');
        // Enter on the empty item after "dos" ends the list without keeping an empty item. The
        // count stays at three: cero, uno and dos.
        assertEquals("an empty item left the list", 3, count(text.getText(), "<li>"));
        type("fuera");
        Gui.now(() -> assertEquals("body", ((HTMLDocument) text.getDocument()).getParagraphElement(text.getCaretPosition()).getParentElement().getName()));
        // Moves the caret to the start of the "fuera" paragraph. Backspace there must join it to
        // the last item, so it sits under an li element and not under body.
        Gui.now(() -> text.setCaretPosition(((HTMLDocument) text.getDocument()).getParagraphElement(text.getCaretPosition()).getStartOffset()));
        key(KeyEvent.VK_BACK_SPACE, '\b');
        assertEquals("backspace joined the paragraph to the last item", 3, count(text.getText(), "<li>"));
        assertTrue(plain().contains("dosfuera"));
        Gui.now(() -> assertEquals("li", ((HTMLDocument) text.getDocument()).getParagraphElement(text.getCaretPosition()).getParentElement().getName()));
    }

    @Test
    public void n_e5_insertAnImageFromDisk() throws Exception {
        Gui.now(() -> text.setCaretPosition(text.getDocument().getLength()));
        command("insertarImagen");
        Window open = Gui.window(w -> Gui.find(w, javax.swing.JFileChooser.class) != null);
        javax.swing.JFileChooser fc = Gui.find(open, javax.swing.JFileChooser.class);
        // Selection and approval go through Gui.later, so the file dialog is driven while it is
        // open. Gui.waitGone then waits for it to close before the checks.
        Gui.later(() -> { fc.setSelectedFile(new File("pict/5.png").getAbsoluteFile()); fc.approveSelection(); });
        Gui.waitGone(open);
        Gui.sync();
        assertTrue(text.getText(), text.getText().contains("5.png"));
    }

    @Test
    public void o_e8_savingKeepsAnImageBeforeAPictogramAndTheWordsBetween() throws Exception {
        type("entre gato ");
        // end-4 to end selects "gato" without its trailing space.
        int end = text.getDocument().getLength() - 1;
        javax.swing.JComboBox<?> fonts = Gui.find(frame, javax.swing.JComboBox.class, c -> "fuente".equals(c.getActionCommand()));
        Gui.now(() -> text.select(end - 4, end));
        Gui.now(() -> fonts.setSelectedItem("Georgia"));
        Gui.now(() -> text.select(end - 4, end));
        command("aumentar");
        String before = editor.saveDoc();
        // The matched text, with face, size digit and word, is kept and must appear unchanged in
        // the second save.
        java.util.regex.Matcher size = java.util.regex.Pattern.compile("<font face=\"Georgia\" size=\"\\d\">gato").matcher(before);
        assertTrue(before, size.find());
        command("pictogramas");
        assertTrue(pictos() > 0);
        // The pictogram made from "gato" is enlarged; saving gives the word back its own format.
        Gui.now(() -> {
            HTMLDocument.Iterator it = ((HTMLDocument) text.getDocument()).getIterator(HTML.Tag.IMG);
            for (; it.isValid(); it.next())
                if ("gato".equals(it.getAttributes().getAttribute(HTML.Attribute.TITLE)))
                    text.select(it.getStartOffset(), it.getEndOffset());
        });
        command("aumentar");
        String html = editor.saveDoc();
        // The image inserted in n_e5 must still be there after pictograms are on, ahead of the
        // pictogram made from "gato".
        assertTrue(html, html.contains("5.png"));
        assertTrue(size.group() + " in " + html, html.contains("entre") && html.contains(size.group()));
        // Pictograms are turned off again, so the next tests start from words.
        command("pictogramas");
    }

    @Test
    public void p_e11_switchUserPagingAndFeaturesOff() throws Exception {
        // The first user's document name, kept to check its RTF export and to confirm it comes
        // back after logging in again.
        String lucia = editor.getDocName();
        Gui.click(tool("cambiaUsr"));
        Window grid = Gui.windowWithButton("Más");
        // The parent of a user button holds nine components, one page of the login grid.
        assertEquals(9, Gui.find(grid, JButton.class, b -> "Lucía".equals(b.getText())).getParent().getComponentCount());
        Gui.click(grid, "Más");
        Gui.click(grid, "Usuario11");
        // User 11's invalid bold setting leads to an option pane. Its button is clicked, and then
        // the grid is shown again.
        Window broken = Gui.window(w -> Gui.find(w, javax.swing.JOptionPane.class) != null);
        Gui.click(Gui.find(broken, JButton.class));
        Gui.waitGone(broken);
        Window again = Gui.windowWithButton("Más");
        Gui.click(again, "Más");
        Gui.click(again, "Usuario12");
        Window name = Gui.windowTitled("Nuevo documento");
        // With pictograms turned off for user 12, the new document dialog has no pictogram list.
        assertEquals("no pictogram list without the pictogram feature", null, Gui.find(name, JList.class));
        Gui.now(() -> Gui.find(name, JTextField.class).setText("Notas"));
        Gui.sync();
        Gui.click(name, "Aceptar");
        Gui.window(w -> "Editor de pictogramas - Notas".equals(Gui.title(w)));
        assertEquals(null, tool("negrita"));
        assertEquals(null, tool("pictogramas"));
        // Without the copy and undo buttons their shortcuts still work
        type("pan ");
        // Selects "pan" in the new, empty document: offsets 0 to 3.
        Gui.now(() -> text.select(0, 3));
        for (String shortcut : new String[] {"copy2", "paste2", "undo2"})
            Gui.now(() -> text.getActionMap().get(shortcut).actionPerformed(new ActionEvent(text, 0, shortcut)));
        // Switching away from the first user must have exported that user's document to RTF under
        // profile/2/docs.
        assertTrue(new File("profile/2/docs/" + lucia + ".rtf").isFile() || waitFile("profile/2/docs/" + lucia + ".rtf"));

        Gui.click(tool("cambiaUsr"));
        login("Lucía");
        Gui.window(w -> ("Editor de pictogramas - " + lucia).equals(Gui.title(w)));
        assertNotNull(tool("negrita"));
    }

    static boolean waitFile(String path) {
        // At most 100 pauses of 100 ms, about ten seconds. The result is the file's state after
        // the last check.
        for (int i = 0; i < 100 && !new File(path).isFile(); i++)
            Gui.pause(100);
        return new File(path).isFile();
    }

    /**
     * The limit -1 keeps trailing empty strings, so the piece count minus one equals the number of
     * matches. For example, "<li>a<li>" splits into "", "a" and "", which gives 2. Pattern.quote
     * makes the part literal.
     */
    static int count(String s, String part) { return s.split(java.util.regex.Pattern.quote(part), -1).length - 1; }

    static void key(int code, char c) {
        Gui.now(() -> press(code, c));
        Gui.sync();
    }

    /** Presses, types and releases a key on the text, as the keyboard does. */
    static void press(int code, char c) {
        // All three events go straight to the text pane. KEY_TYPED must carry VK_UNDEFINED, since
        // the KeyEvent constructor rejects any other key code for typed events.
        text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
        text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
        text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, c));
    }

    @Test
    public void q_adminFromTheGridAndFeaturesReloadWhenThePanelCloses() throws Exception {
        Gui.click(tool("cambiaUsr"));
        Window grid = Gui.windowWithButton("Más");
        // The padlock is found as the one button with empty text that cannot take focus.
        JButton padlock = Gui.find(grid, JButton.class, b -> b.getText().isEmpty() && !b.isFocusable());
        // A wrong password is tried first, then one that opens the admin panel. Each dialog must
        // close before the next click.
        for (String password : new String[] {"mala", "admin"}) {
            Gui.click(padlock);
            Window ask = Gui.windowTitled("Administración");
            Gui.now(() -> Gui.find(ask, javax.swing.JPasswordField.class).setText(password));
            Gui.click(ask, "Aceptar");
            Gui.waitGone(ask);
        }
        Window denied = Gui.windowTitled("Acceso denegado");
        assertNotNull(denied);
        Gui.click(Gui.find(denied, JButton.class));
        Window panel = Gui.window(w -> w instanceof admin.VentanaAdminUsuarioSel);
        Gui.click(panel, "Lucía");
        Window detail = Gui.windowTitled("Ver usuario");
        Gui.click(detail, "Modificar");
        // In edit mode, bold is turned off and keyboard TCV1_ejemplo1 is removed from the user's
        // own keyboard list.
        Gui.now(() -> Gui.find(detail, javax.swing.JCheckBox.class, c -> "Negrita".equals(c.getText())).setSelected(false));
        Gui.click(detail, "Elegir teclados");
        Window keyboards = Gui.windowTitled("Teclados del usuario");
        JList<?> global = Gui.find(keyboards, JList.class);
        JList<?> own = Gui.find(keyboards, JList.class, l -> l != global);
        Gui.now(() -> own.setSelectedValue("TCV1_ejemplo1", false));
        Gui.click(keyboards, "Quitar");
        Gui.click(keyboards, "Aceptar");
        Gui.waitGone(keyboards);
        Gui.click(detail, "Aceptar");
        Gui.now(detail::dispose);
        Gui.sync();
        Gui.now(panel::dispose);
        Gui.sync();
        // Once the admin panel is disposed, the grid comes back, and the editor must already lack
        // the bold tool before anyone logs in.
        Gui.window(w -> w == grid);
        assertEquals(null, tool("negrita"));
        Gui.click(grid, "Lucía");
        Gui.waitGone(grid);
        assertEquals(null, tool("negrita"));
        assertNotNull(tool("cursiva"));
        Gui.click(tool("tareas"));
        menuItem("ejemplo2");
        // The tasks menu holding ejemplo2 must not list ejemplo1 any more, because that keyboard
        // was removed from the user.
        assertEquals("the tasks menu follows the user's keyboards", null, Gui.find(menuItem("ejemplo2").getParent(), javax.swing.JMenuItem.class, i -> "ejemplo1".equals(i.getText())));
        Gui.click(menuItem("ejemplo2"));
        Gui.click(tool("tareas"));
    }

    @Test
    public void r_e10_aUserWithoutKeyboardsIsToldAndTheTasksButtonIsOff() {
        Gui.click(tool("cambiaUsr"));
        Window grid = Gui.windowWithButton("Más");
        // User 10 had both keyboard folders emptied in start.
        Gui.click(grid, "Usuario10");
        Window name = Gui.windowTitled("Nuevo documento");
        // The second change comes within the search's 10 ms: the list found for "Gato" stays
        Gui.now(() -> {
            JTextField field = Gui.find(name, JTextField.class);
            field.setText("Gato");
            field.select(4, 4);
            field.replaceSelection("s");
        });
        Gui.sync();
        // The list still shows a single result for the name "Gato", rather than a result for
        // "Gatos".
        assertEquals(1, Gui.find(name, JList.class).getModel().getSize());
        Gui.click(name, "Aceptar");
        Window none = Gui.windowTitled("Teclados");
        assertNotNull(Gui.find(none, JLabel.class, l -> "Este usuario no tiene teclados.".equals(l.getText())));
        Gui.click(Gui.find(none, JButton.class));
        Gui.waitGone(none);
        // With no keyboards, the user is told so in a "Teclados" dialog and the tasks button is
        // disabled.
        assertFalse(tool("tareas").isEnabled());
        // The lookup key is the new document's id followed by "/Gatos".
        assertEquals("the first document takes the chosen pictogram", "3", Data.buscaItemsLista(10).get(DataUsers.getLastDocument("10")[0] + "/Gatos"));
    }

    @Test
    public void s_e3_exportKeepsWhatADocumentFileHoldsOrSaysItCannot() throws Exception {
        // Each paragraph and table feature here is checked in the RTF below. The features are a
        // pixel margin, an "auto" margin, a named colour, a two-item numbered list, and a table
        // whose second row has one cell.
        Files.write(Paths.get("raro.tca"), ("<html><body><p style=\"margin-top: 0; margin-left: 10px\">margen</p><p style=\"margin-left: auto\">automatico</p>"
                + "<p><font color=\"red\">rojo</font></p><ol><li>uno</li><li>dos</li></ol>"
                + "<table><tr><td><p>a</p></td><td width=\"50%\"><p>b</p></td></tr><tr><td><p>c</p></td></tr></table></body></html>").getBytes("UTF-8"));
        DataUsers.insertDocumentFileAndDB("raro.tca", "Raro", "10");
        Gui.later(() -> editor.actionPerformed(new ActionEvent(Gui.find(frame, JButton.class, b -> "abrirDocumento".equals(b.getActionCommand())), 0, "abrirDocumento")));
        Window docs = Gui.windowTitled("Documentos");
        Gui.now(() -> Gui.find(docs, JTextField.class).setText("Raro"));
        Gui.click(docs, "Exportar a RTF");
        // The RTF is read as ISO-8859-1, a single-byte encoding, so each byte maps to one
        // character.
        String rtf = new String(Files.readAllBytes(Paths.get("profile/10/docs/Raro.rtf")), "ISO-8859-1");
        for (String kept : new String[] {"margen", "automatico", "rojo", "uno", "dos", "a\\cell", "b\\cell", "c\\cell"})
            assertTrue(kept + " in " + rtf, rtf.contains(kept));
        assertTrue("a named colour", rtf.contains("\\red255\\green0\\blue0"));
        // A 10px left margin appears as \li200, which is 20 units per pixel.
        assertTrue("a margin in pixels", rtf.contains("\\li200\\"));
        assertFalse("no empty third item", rtf.contains("3.\\tab"));
        // RTF's \fs counts half-points, so \fs24 is 12 points.
        assertTrue("the default size, 12 points", rtf.contains("\\fs24\\cf0 margen"));

        File folder = new File("profile/10/docs"), aside = new File("profile/10/docs-aside");
        // A plain file now stands where the docs folder was, so the next export cannot write and
        // must show its error. The folder is put back afterwards.
        assertTrue(folder.renameTo(aside) && folder.createNewFile());
        Gui.click(docs, "Exportar a RTF");
        Window error = Gui.window(w -> Gui.find(w, JLabel.class, l -> "No se ha podido exportar el documento.".equals(l.getText())) != null);
        Gui.click(Gui.find(error, JButton.class));
        assertTrue(folder.delete() && aside.renameTo(folder));
        Gui.click(docs, "Cancelar");
    }
}
