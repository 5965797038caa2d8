/*
 * Drives the administration panel end to end on a fresh install with the English database, and
 * checks results on disk, in the database and on the user grid. The tests run in name order and
 * build on one another: Sam becomes Samuel, Alex's export is imported as Alex_2, and Kim, created
 * in a3b, later receives documents and keyboards. z_a1 runs last because it fills the user table.
 * The static helpers wrap steps the tests repeat: picking a file in the next chooser, pressing OK,
 * opening a user's detail window and running raw SQL.
 */
package admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import editor.ConnectDB;
import testutil.Gui;
import utils.Data;
import utils.DataUsers;
import utils.Global;

/** Administration jobs, in English, through the windows that the panel opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdminJobsTest {
    /**
     * Opened once in start and shared by every test.
     */
    static VentanaAdminUsuarioSel panel;
    /**
     * Deleted and recreated in start; it receives exported profiles, documents and update zips.
     */
    static final File TMP = new File(System.getProperty("user.dir"), "../admin-files");

    @BeforeClass
    public static void start() throws Exception {
        Gui.freshInstall();
        DataUsers.deleteDirectory(TMP);
        TMP.mkdirs();
        // Files.copy without REPLACE_EXISTING throws if en_GB.sqlite is already in the working
        // directory.
        Files.copy(Paths.get("db/en_GB.sqlite"), Paths.get("en_GB.sqlite"));
        // Every text the tests look for, such as "Accept" or "Create user", comes from this
        // English bundle.
        Global.LANG = ResourceBundle.getBundle("MessagesBundle", new java.util.Locale("en", "GB"));
        Global.DB_HANDLER = new ConnectDB("en_GB.sqlite");
        Gui.later(() -> { panel = new VentanaAdminUsuarioSel(1); panel.setVisible(true); });
        Gui.window(w -> w == panel);
    }

    /** Picks a file (or folder) in the next file chooser that opens. */
    static void choose(File file) {
        Window w = Gui.window(x -> Gui.find(x, JFileChooser.class) != null);
        JFileChooser fc = Gui.find(w, JFileChooser.class);
        // The file is made absolute, then selected and approved in one task, so the chooser closes
        // with exactly that file.
        Gui.later(() -> { fc.setSelectedFile(file.getAbsoluteFile()); fc.approveSelection(); });
        Gui.waitGone(w);
        Gui.sync();
    }

    static void ok() {
        Window message = Gui.windowWithButton("OK");
        Gui.click(message, "OK");
        Gui.waitGone(message);
        Gui.sync();
    }

    /**
     * Any SQL failure becomes an AssertionError, so the test stops at that statement.
     */
    static void sql(String statement) {
        Gui.sync();
        Gui.now(() -> { try { Global.DB_HANDLER.getStatement().execute(statement); } catch (Exception e) { throw new AssertionError(e); } });
    }

    static Set<String> zipEntries(File zip) throws Exception {
        Set<String> entries = new HashSet<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
                entries.add(e.getName());
        }
        return entries;
    }

    /**
     * The first field of the row getUser returns is the id used in profile/<id> paths.
     */
    static String id(String name) { return DataUsers.getUser(name)[0]; }

    static Window detailOf(String user) {
        Gui.click(panel, user);
        return Gui.windowTitled("View user");
    }

    static void close(Window w) {
        Gui.now(w::dispose);
        Gui.sync();
    }

    @Test
    public void a2_createUserWithAvatarAndFeatures() throws Exception {
        Gui.click(panel, "Create user");
        Window detail = Gui.windowTitled("Create user");
        // The avatar button is the only one with an icon and no text.
        Gui.click(Gui.find(detail, JButton.class, b -> b.getIcon() != null && b.getText().isEmpty()));
        Window pick = Gui.window(x -> Gui.find(x, JFileChooser.class) != null);
        javax.swing.filechooser.FileFilter images = Gui.find(pick, JFileChooser.class).getFileFilter();
        // The filter must match extensions in any case.
        assertTrue(images.accept(new File("photo.jpeg")) && images.accept(new File("photo.PNG")));
        assertFalse(images.accept(new File("notes.txt")));
        Gui.later(() -> { Gui.find(pick, JFileChooser.class).setSelectedFile(new File("pict/3.png").getAbsoluteFile()); Gui.find(pick, JFileChooser.class).approveSelection(); });
        Gui.waitGone(pick);
        Gui.now(() -> {
            Gui.find(detail, JTextField.class).setText("");
            // Italic is unticked so that the saved conf.xml can be checked for "no".
            Gui.find(detail, JCheckBox.class, c -> "Italic".equals(c.getText())).setSelected(false);
        });
        Gui.click(detail, "Accept");
        // An empty name brings no message; the window simply stays open.
        assertTrue("an empty name is refused", detail.isShowing());
        Gui.now(() -> Gui.find(detail, JTextField.class).setText("alex"));
        Gui.click(detail, "Accept");
        // The existing user is Alex, so the name check is expected to ignore case; ok() dismisses
        // the message.
        ok();
        assertTrue("an existing name is refused", detail.isShowing());
        Gui.now(() -> Gui.find(detail, JTextField.class).setText("Sam"));
        Gui.click(detail, "Accept");
        String sam = id("Sam");
        assertArrayEquals(Files.readAllBytes(Paths.get("pict/3.png")), Files.readAllBytes(Paths.get("profile/" + sam + "/user.png")));
        String conf = new String(Files.readAllBytes(Paths.get("profile/" + sam + "/conf.xml")), "UTF-8");
        // Bold was never touched, so its default tick is saved as "si".
        assertTrue(conf.contains("cursiva>no<") && conf.contains("negrita>si<"));
        assertEquals("Sam", DataUsers.readUserName(Integer.parseInt(sam)));
        close(detail);
    }

    @Test
    public void a3_renameRoleAndActive() throws Exception {
        String sam = id("Sam");
        // Emptying both keyboard folders lets the Writer role be seen giving keyboards back. Both
        // folders must exist, because listFiles returns null otherwise.
        for (String folder : new String[] {"tcv1", "tcv2"})
            for (File f : new File("profile/" + sam + "/" + folder).listFiles())
                f.delete();
        Window detail = detailOf("Sam");
        Gui.click(detail, "Modify");
        Gui.now(() -> Gui.find(detail, JComboBox.class).setSelectedItem("Beginner"));
        // Choosing Beginner leaves the style boxes as Sam saved them.
        assertFalse(Gui.find(detail, JCheckBox.class, c -> "Italic".equals(c.getText())).isSelected());
        assertTrue(Gui.find(detail, JCheckBox.class, c -> "Bold".equals(c.getText())).isSelected());
        Gui.now(() -> Gui.find(detail, JComboBox.class).setSelectedItem("Writer"));
        assertTrue("a role with tasks gives the default keyboards", new File("profile/" + sam + "/tcv1/ejemplo1.xml").isFile());
        Gui.now(() -> {
            Gui.find(detail, JTextField.class).setText("Samuel");
            // The untitled check box is the active flag; with it unticked, Samuel leaves the grid
            // and only Alex is counted.
            Gui.find(detail, JCheckBox.class, c -> c.getText().isEmpty()).setSelected(false);
        });
        Gui.click(detail, "Accept");
        close(detail);
        assertEquals(sam, id("Samuel"));
        assertEquals(1, usersOnTheGrid().size());

        // With Samuel inactive, Alex is the last active user, so unticking Alex's flag must not
        // take Alex off the grid.
        sql("UPDATE USERS SET ENABLE=0 WHERE NAMEUSER='Samuel'");
        Window alex = detailOf("Alex");
        Gui.click(alex, "Modify");
        Gui.now(() -> Gui.find(alex, JCheckBox.class, c -> c.getText().isEmpty()).setSelected(false));
        Gui.click(alex, "Accept");
        close(alex);
        assertTrue("the last active user stays active", usersOnTheGrid().contains("Alex"));
    }

    @Test
    public void a3b_aNewInactiveUserStaysInactive() {
        // Setting 1 then 0 leaves Samuel inactive, whatever the earlier test left.
        sql("UPDATE USERS SET ENABLE=1 WHERE NAMEUSER='Samuel'");
        sql("UPDATE USERS SET ENABLE=0 WHERE NAMEUSER='Samuel'");
        assertEquals(2, DataUsers.countActiveUsers());
        Gui.click(panel, "Create user");
        Window detail = Gui.windowTitled("Create user");
        Gui.now(() -> {
            Gui.find(detail, JTextField.class).setText("Kim");
            // Kim is created with the active flag unticked.
            Gui.find(detail, JCheckBox.class, c -> c.getText().isEmpty()).setSelected(false);
        });
        Gui.click(detail, "Accept");
        close(detail);
        assertFalse(usersOnTheGrid().contains("Kim"));
        // Samuel is made active again before the next test.
        sql("UPDATE USERS SET ENABLE=1 WHERE NAMEUSER='Samuel'");
    }

    static Set<String> usersOnTheGrid() {
        Set<String> names = new HashSet<>();
        for (JButton b : DataUsers.getUsersButtons(10, 10))
            names.add(b.getText());
        return names;
    }

    @Test
    public void a4_exportAndImportAProfile() throws Exception {
        String alex = id("Alex");
        // One file inserted under three titles gives Alex three documents.
        Files.write(Paths.get("story.tca"), "<html><body><p>Once upon a time</p></body></html>".getBytes("UTF-8"));
        DataUsers.insertDocumentFileAndDB("story.tca", "Fairy-tale story with a long title", alex);
        DataUsers.insertDocumentFileAndDB("story.tca", "Second", alex);
        DataUsers.insertDocumentFileAndDB("story.tca", "Third", alex);
        Window detail = detailOf("Alex");
        Gui.click(detail, "Export profile");
        File cfg = new File(TMP, "alex.cfg");
        choose(cfg);
        close(detail);
        Set<String> entries = zipEntries(cfg);
        assertTrue(entries.toString(), entries.contains("usuario") && entries.contains("documentos") && entries.contains("conf.xml"));
        // Documents are stored as <id>.tca, and the export keeps that name.
        String first = DataUsers.getLastDocumentId(alex);
        assertTrue(entries.contains(first + ".tca"));

        Gui.click(panel, "Import user");
        choose(cfg);
        // Importing a profile whose name already exists names the copy Alex_2.
        String copy = id("Alex_2");
        for (String[] doc : DataUsers.getUserDocListAll(copy))
            assertTrue(doc[1], new File("profile/" + copy + "/" + doc[0] + ".tca").isFile());
        // Alex had no other documents, so exactly three arrive, each with its file.
        assertEquals(3, DataUsers.getUserDocListAll(copy).size());
        assertTrue(DataUsers.existDocumentTitle(copy, "Fairy-tale story with a long title"));
    }

    @Test
    public void a6_deleteCheckedDocuments() throws Exception {
        String copy = id("Alex_2");
        Window detail = detailOf("Alex_2");
        Gui.click(detail, "Documents");
        Window files = Gui.windowTitled("User documents");
        JList<?> list = Gui.find(files, utils.CheckList.class);
        // In this window a selection is expected to toggle a row, so the two calls leave rows 0
        // and 1 both ticked.
        Gui.now(() -> list.setSelectedIndex(0));
        Gui.now(() -> list.setSelectedIndex(1));
        assertEquals(2, list.getSelectedIndices().length);
        // The titles are read before deleting, so their absence can be checked afterwards.
        String[] gone = {(String) list.getModel().getElementAt(0), (String) list.getModel().getElementAt(1)};
        Gui.click(files, "Delete checked");
        ok();
        Gui.waitGone(files);
        close(detail);
        assertEquals(1, DataUsers.getUserDocListAll(copy).size());
        for (String title : gone)
            assertFalse(DataUsers.existDocumentTitle(copy, title));
        // One of the three documents is left, with its file.
        assertEquals(1, new File("profile/" + copy).list((d, n) -> n.endsWith(".tca")).length);
    }

    @Test
    public void a7_giveAndTakeKeyboards() throws Exception {
        String kim = id("Kim");
        Window detail = detailOf("Kim");
        Gui.click(detail, "Modify");
        Gui.click(detail, "Choose keyboards");
        Window keyboards = Gui.windowTitled("User keyboards");
        // The first JList found is the library; the user's list is any other one.
        JList<?> global = Gui.find(keyboards, JList.class);
        JList<?> user = Gui.find(keyboards, JList.class, l -> l != global);
        Gui.now(() -> user.setSelectionInterval(0, 1));
        Gui.click(keyboards, "Remove");
        assertEquals(0, new File("profile/" + kim + "/tcv1").list().length + new File("profile/" + kim + "/tcv2").list().length);
        Gui.now(() -> global.setSelectionInterval(0, 1));
        Gui.click(keyboards, "Add");
        assertTrue(new File("profile/" + kim + "/tcv1/ejemplo1.xml").isFile() && new File("profile/" + kim + "/tcv2/ejemplo2.xml").isFile());
        // Rows are named by type and file name, so TCV1_ejemplo1 stands for tcv1/ejemplo1.xml.
        Gui.now(() -> user.setSelectedValue("TCV1_ejemplo1", false));
        Gui.click(keyboards, "Remove");
        assertFalse(new File("profile/" + kim + "/tcv1/ejemplo1.xml").exists());
        Gui.click(keyboards, "Accept");
        Gui.waitGone(keyboards);
        close(detail);

        // With the library's tcv1 folder gone, the keyboards window must still open and list the
        // type-2 keyboard first.
        new File("tcv1/ejemplo1.xml").delete();
        new File("tcv1").delete();
        Gui.later(() -> new VentanaAdminTeclados("2", new VentanaAdminUsuarioDetalle(2, panel)).setVisible(true));
        Window noTypeOne = Gui.windowTitled("User keyboards");
        JList<?> library = Gui.find(noTypeOne, JList.class);
        assertEquals("TCV2_ejemplo2", library.getModel().getElementAt(0));
        close(noTypeOne);
    }

    static Window copyWindow() {
        Gui.click(panel, "Copy documents");
        return Gui.windowTitled("Copy documents");
    }

    static void source(Window copy, String user) {
        // Items of the source combo read "id - name".
        Gui.now(() -> Gui.find(copy, JComboBox.class).setSelectedItem(id(user) + " - " + user));
        Gui.sync();
    }

    static void chooseDocument(Window copy, String user, String title) {
        source(copy, user);
        // The document combo is whichever combo is not the first one found.
        JComboBox<?> docs = Gui.find(copy, JComboBox.class, c -> c != Gui.find(copy, JComboBox.class));
        Gui.now(() -> {
            // Every item containing the title is selected in turn, so the last match wins.
            for (int i = 0; i < docs.getItemCount(); i++)
                if (((String) docs.getItemAt(i)).contains(title))
                    docs.setSelectedIndex(i);
        });
    }

    @Test
    public void a8_copyBetweenUsersFromDiskAndToDisk() throws Exception {
        String alex = id("Alex"), kim = id("Kim");
        Window copy = copyWindow();
        chooseDocument(copy, "Alex", "Fairy");
        // Clicking a user's button on the copy window picks that user as target.
        Gui.click(copy, "Kim");
        Gui.click(copy, "Copy");
        ok();
        assertTrue(DataUsers.existDocumentTitle(kim, "Fairy-tale story with a long title"));

        close(copy);

        Window toDisk = copyWindow();
        chooseDocument(toDisk, "Alex", "Fairy");
        Gui.click(toDisk, "To disk");
        Gui.click(toDisk, "Copy");
        Window save = Gui.window(x -> Gui.find(x, JFileChooser.class) != null);
        // The save chooser proposes the document title plus .tca.
        assertEquals("Fairy-tale story with a long title.tca", Gui.find(save, JFileChooser.class).getSelectedFile().getName());
        Gui.later(() -> { Gui.find(save, JFileChooser.class).setSelectedFile(new File(TMP, "exported.tca")); Gui.find(save, JFileChooser.class).approveSelection(); });
        ok();
        assertTrue(new File(TMP, "exported.tca").isFile());
        close(toDisk);

        Window fromDisk = copyWindow();
        chooseDocument(fromDisk, "Alex", "Second");
        // The unticked radio switches the source to a file on disk, so the document Second, chosen
        // in the combo, is not copied.
        Gui.click(Gui.find(fromDisk, JRadioButton.class, r -> !r.isSelected()));
        Gui.click(fromDisk, "Browse...");
        choose(new File(TMP, "exported.tca"));
        int before = DataUsers.getUserDocListAll(kim).size();
        Gui.click(fromDisk, "Kim");
        Gui.click(fromDisk, "Copy");
        ok();
        assertEquals("only the file on disk is copied", before + 1, DataUsers.getUserDocListAll(kim).size());
        String[] last = DataUsers.getLastDocument(kim);
        // A file copied from disk takes its name, without the extension, as its title.
        assertTrue(DataUsers.existDocumentTitle(kim, "exported"));
        assertTrue(new File("profile/" + kim + "/" + last[0] + ".tca").isFile());
        close(fromDisk);
        assertNotNull(alex);
    }

    static void click(Component c) {
        // Sends a single MOUSE_CLICKED at (2, 2) straight to the component, for labels that act on
        // mouse clicks.
        Gui.later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false)));
        Gui.sync();
    }

    @Test
    public void a9_buildAnUpdateAndApplyIt() throws Exception {
        File images = new File(TMP, "images");
        images.mkdirs();
        // The pictures are copied now because pict/1.png no longer exists once the update is
        // applied.
        Files.copy(Paths.get("pict/1.png"), images.toPath().resolve("20.png"));
        Files.copy(Paths.get("pict/2.png"), images.toPath().resolve("21.png"));
        File csv = new File(TMP, "words.csv");
        // Each line is an id, '|', then words split on ';'. Id 22 has no picture in the folder,
        // which is where the warning's count of one comes from.
        Files.write(csv.toPath(), "20|kite;Zebra\n21|yacht\n22|ghost\n".getBytes("UTF-8"));
        File bad = new File(TMP, "bad.csv");
        // A line with three fields must be refused.
        Files.write(bad.toPath(), "20|kite|extra\n".getBytes("UTF-8"));
        // A line with no words fails the read even when a good line follows it.
        File noWords = new File(TMP, "nowords.csv");
        Files.write(noWords.toPath(), "24\n20|zorro\n".getBytes("UTF-8"));

        Gui.click(panel, "Build pictogram update");
        Window generator = Gui.windowTitled("Pictogram update generator");
        click(Gui.find(generator, javax.swing.JLabel.class, l -> l.getText().startsWith("Click to choose the pictogram folder")));
        choose(images);
        JButton generate = Gui.find(generator, JButton.class, b -> b.getText().startsWith("Generate"));
        // Both wrong files must raise the read error before the good CSV is chosen.
        for (File wrong : new File[] {bad, noWords}) {
            click(Gui.find(generator, javax.swing.JLabel.class, l -> l.getText().startsWith("Click to choose the CSV")));
            choose(wrong);
            Gui.click(generate);
            Window error = Gui.window(x -> Gui.find(x, javax.swing.JLabel.class, l -> "The CSV file could not be read.".equals(l.getText())) != null);
            Gui.click(Gui.find(error, JButton.class));
            Gui.waitGone(error);
        }
        click(Gui.find(generator, javax.swing.JLabel.class, l -> l.getText().startsWith("Click to choose the CSV")));
        choose(csv);
        Gui.click(generate);
        File zip = new File(TMP, "update.zip");
        choose(zip);
        ok();
        // With the picture folder gone and no folder for the zip, the generator says it failed
        File gone = new File(TMP, "gone");
        gone.mkdirs();
        click(Gui.find(generator, javax.swing.JLabel.class, l -> l.getText().startsWith("Click to choose the pictogram folder")));
        choose(gone);
        // The chosen folder is deleted and missing/ does not exist, so writing must fail;
        // update.zip from the run before is left as it was.
        gone.delete();
        Gui.click(generate);
        choose(new File(TMP, "missing/update.zip"));
        Window failed = Gui.window(x -> Gui.find(x, javax.swing.JLabel.class, l -> "The update file could not be written.".equals(l.getText())) != null);
        Gui.click(Gui.find(failed, JButton.class));
        close(generator);
        Set<String> entries = zipEntries(zip);
        assertTrue(entries.toString(), entries.contains("insert.sql") && entries.contains("picto/20.png") && entries.contains("picto/21.png"));

        Gui.click(panel, "Update pictograms");
        choose(zip);
        Window warning = Gui.window(x -> Gui.find(x, javax.swing.JLabel.class, l -> String.valueOf(l.getText()).startsWith("Pictograms without a picture")) != null);
        assertNotNull(Gui.find(warning, javax.swing.JLabel.class, l -> l.getText().endsWith("(1)")));
        Gui.click(Gui.find(warning, JButton.class));
        // "Zebra" is found by "zebra", so the search is expected to ignore case.
        assertArrayEquals(new String[] {"20"}, Data.buscaItemsLista("zebra"));
        assertArrayEquals(new String[] {"21"}, Data.buscaItemsLista("yacht"));
        assertEquals(0, Data.buscaItemsLista("house").length);
        // An empty search, and a word whose first letter names no table, find nothing
        for (String none : new String[] {"", "@home"})
            assertEquals(none, 0, Data.buscaItemsLista(none).length);
        assertTrue(new File("pict/20.png").isFile() && !new File("pict/1.png").exists());
    }

    /**
     * Sorts after every "a" test, so filling the table cannot disturb them.
     */
    @Test
    public void z_a1_noMoreThanThirtyUsers() {
        // Extra users are inserted straight into the table until there are 30.
        for (int n = DataUsers.countUsers(); n < 30; n++)
            sql("INSERT INTO USERS (NAMEUSER, ENABLE) VALUES ('extra" + n + "', 1)");
        Gui.click(panel, "Create user");
        Window refused = Gui.window(x -> Gui.find(x, javax.swing.JLabel.class, l -> "No more users can be added.".equals(l.getText())) != null);
        Gui.click(Gui.find(refused, JButton.class));
        Gui.click(panel, "Import user");
        refused = Gui.window(x -> Gui.find(x, javax.swing.JLabel.class, l -> "No more users can be added.".equals(l.getText())) != null);
        Gui.click(Gui.find(refused, JButton.class));
        assertEquals(30, DataUsers.countUsers());
    }
}
