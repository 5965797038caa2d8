package admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import editor.ConnectDB;
import testutil.Gui;
import utils.DataUsers;
import utils.Global;

/** Administration jobs, in English, through the windows the user grid opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdminJobsTest {
    static VentanaAdminUsuarioSel panel;

    @BeforeClass
    public static void start() throws Exception {
        Gui.freshInstall();
        Files.copy(Paths.get("db/en_GB.sqlite"), Paths.get("en_GB.sqlite"));
        Global.LANG = ResourceBundle.getBundle("MessagesBundle", new java.util.Locale("en", "GB"));
        Global.DB_HANDLER = new ConnectDB("en_GB.sqlite");
        Gui.later(() -> { panel = new VentanaAdminUsuarioSel(1); panel.setVisible(true); });
        Gui.windowTitled("Administration");
    }

    static Window createUser(String name, boolean active, String role) {
        Gui.click(panel, "Create user");
        Window detail = Gui.windowTitled("Create user");
        Gui.now(() -> {
            Gui.find(detail, JTextField.class).setText(name);
            Gui.find(detail, JCheckBox.class, c -> c.getText().isEmpty()).setSelected(active);
        });
        if (role != null)
            Gui.now(() -> Gui.find(detail, JComboBox.class).setSelectedItem(role));
        return detail;
    }

    @Test
    public void a2_createUserWithARoleThatHasTasks() throws Exception {
        Window detail = createUser("Sam", true, "Writer");
        Gui.click(detail, "Accept");
        Gui.sync();
        String[] sam = DataUsers.getUser("Sam");
        assertTrue(new File("profile/" + sam[0] + "/conf.xml").isFile());
        assertEquals("Sam", DataUsers.readUserName(Integer.parseInt(sam[0])));
        assertTrue("tasks role copies the default keyboards", new File("profile/" + sam[0] + "/tcv1/ejemplo1.xml").isFile());
        Gui.now(detail::dispose);

        Window twice = createUser("sam", true, null);
        Gui.click(twice, "Accept");
        Window refused = Gui.windowWithButton("OK");
        Gui.click(refused, "OK");
        Gui.sync();
        assertEquals(2, DataUsers.countUsers());
        Gui.now(twice::dispose);
        Gui.sync();
    }

    @Test
    public void a3_anInactiveNewUserStaysInactive() throws Exception {
        Gui.sync();
        Gui.now(() -> { try { Global.DB_HANDLER.getStatement().execute("UPDATE USERS SET ENABLE=0 WHERE NAMEUSER='Sam'"); } catch (Exception e) { throw new AssertionError(e); } });
        assertEquals(2, DataUsers.countActiveUsers());
        Window detail = createUser("Kim", false, null);
        Gui.click(detail, "Accept");
        Gui.sync();
        assertEquals(0, Global.DB_HANDLER.getStatement().executeQuery("SELECT ENABLE FROM USERS WHERE NAMEUSER='Kim'").getInt(1));
        Gui.now(detail::dispose);
    }

    @Test
    public void a5_exportAndImportAProfile() throws Exception {
        String id = DataUsers.getUser("Alex")[0];
        DataUsers.insertDocumentFileAndDB("profile/default/conf.xml", "Fairy-tale story", id);
        DataUsers.writeImportDocList(id);
        DataUsers.writeUserName(Integer.parseInt(id));
        File cfg = new File(System.getProperty("java.io.tmpdir"), "alex.cfg");
        DataUsers.exportProfile(id, cfg.getPath());
        DataUsers.importProfile(cfg.getPath());
        String[] copy = DataUsers.getUser("Alex_2");
        assertTrue(DataUsers.existDocumentTitle(copy[0], "Fairy-tale story"));
        String[] doc = DataUsers.getLastDocument(copy[0]);
        assertTrue(new File("profile/" + copy[0] + "/" + doc[0] + ".tca").isFile());
    }

    @Test
    public void a7_typeTwoKeyboardsShowWithoutTheTypeOneFolder() throws Exception {
        new File("tcv1/ejemplo1.xml").delete();
        new File("tcv1").delete();
        Gui.later(() -> new VentanaAdminTeclados("2", new VentanaAdminUsuarioDetalle(2, panel)).setVisible(true));
        Window keyboards = Gui.windowTitled("User keyboards");
        JList<?> global = Gui.find(keyboards, JList.class);
        assertEquals(1, global.getModel().getSize());
        assertEquals("TCV2_ejemplo2", global.getModel().getElementAt(0));
        Gui.now(() -> global.setSelectedIndex(0));
        Gui.now(keyboards::dispose);
    }

    @Test
    public void a8_copyADocumentToAnotherUserKeepsItsFullTitle() {
        Gui.later(() -> new VentanaAdminCopiar(panel).setVisible(true));
        Window copy = Gui.windowTitled("Copy documents");
        JComboBox<?> users = Gui.find(copy, JComboBox.class);
        String alex = DataUsers.getUser("Alex")[0];
        Gui.now(() -> users.setSelectedItem(alex + " - Alex"));
        Gui.sync();
        Gui.click(copy, "Sam");
        Gui.click(copy, "Copy");
        Gui.click(Gui.windowWithButton("OK"), "OK");
        Gui.sync();
        assertTrue(DataUsers.existDocumentTitle(DataUsers.getUser("Sam")[0], "Fairy-tale story"));
        Gui.now(copy::dispose);
    }
}
