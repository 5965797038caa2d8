package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.Test;

import testutil.Gui;
import utils.DataUsers;
import utils.Global;

/** E1: the first start asks for the language and copies its template; later starts do not ask. */
public class FirstStartTest {

    @Test
    public void firstStartCopiesTheChosenTemplateAndLaterStartsUseIt() throws Exception {
        Gui.freshInstall();
        assertEquals(0, new File(".").list((d, n) -> n.endsWith(".sqlite")).length);
        Gui.later(() -> Editor.selectLanguage(null, null));
        Window ask = Gui.window(w -> Gui.find(w, JOptionPane.class) != null);
        Gui.now(() -> Gui.find(ask, JComboBox.class).setSelectedItem("Español"));
        Gui.click(ask, javax.swing.UIManager.getString("OptionPane.okButtonText"));
        Gui.waitGone(ask);

        assertTrue(new File("es_ES.sqlite").isFile());
        assertEquals("es_ES.sqlite", Global.DB_FILE);
        assertEquals("Usuarios", Global.LANG.getString("loginGrupoTitulo"));
        Global.DB_HANDLER = new ConnectDB(Global.INSTALL_FOLDER + Global.SEPARADOR_SYS + Global.DB_FILE);
        assertEquals(1, DataUsers.countUsers());
        assertTrue(DataUsers.authAdmin("admin"));

        Global.LANG = java.util.ResourceBundle.getBundle("MessagesBundle");
        Global.DB_FILE = "";
        Gui.now(() -> Editor.selectLanguage(null, null));
        assertEquals("es_ES.sqlite", Global.DB_FILE);
        assertEquals("Tareas", Global.LANG.getString("xml_tareas"));

        // E2: with no active user the editor still opens its user grid, for the administrator
        Global.DB_HANDLER.getStatement().execute("UPDATE USERS SET ENABLE=0");
        Launcher.main(new String[0]);
        Window font = Gui.windowTitled("Fuente no encontrada");
        Gui.click(Gui.find(font, javax.swing.JButton.class));
        Window grid = Gui.windowTitled("¿Quién eres?");
        assertEquals(null, Gui.find(grid, javax.swing.JButton.class, b -> b.getActionCommand().matches("\\d+")));
    }
}
