package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/** The shipped bundles and database templates hold what the code reads. */
public class InstallDataTest {
    private static final String[] LOCALES = {"", "en_GB", "es_ES", "pt_PT"};

    private static ResourceBundle bundle(String code) {
        Locale locale = code.isEmpty() ? Locale.ROOT : new Locale(code.substring(0, 2), code.substring(3));
        return ResourceBundle.getBundle("MessagesBundle", locale, ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    @Test
    public void everyKeyTheCodeReadsIsInEveryBundle() throws Exception {
        Set<String> keys = new HashSet<>();
        Pattern literal = Pattern.compile("getString\\(\\s*\"([^\"]+)\"\\s*\\)");
        Path sources = Paths.get(System.getProperty("install.source"), "..", "src", "main", "java");
        try (Stream<Path> files = Files.walk(sources)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = literal.matcher(new String(Files.readAllBytes(f), "UTF-8"));
                while (m.find())
                    if (!m.group(1).matches("[A-Z_0-9]+"))
                        keys.add(m.group(1));
            }
        }
        Matcher button = Pattern.compile("<(\\w+)>(si|no)<").matcher(new String(Files.readAllBytes(Paths.get("profile/default/conf.xml")), "UTF-8"));
        while (button.find())
            keys.add(button.group(1));
        keys.add("titulo1");
        keys.add("titulo2");
        assertTrue(keys.size() > 200);
        for (String code : LOCALES) {
            ResourceBundle texts = code.equals("en_GB") ? ResourceBundle.getBundle("MessagesBundle", new Locale("en", "GB")) : bundle(code);
            for (String key : keys)
                assertTrue(code + " lacks " + key, texts.containsKey(key));
            Set<String> labels = new HashSet<>();
            for (String key : keys)
                if (key.startsWith("xml_"))
                    labels.add(texts.getString(key));
            assertEquals(code + ": the feature labels must differ", 19, labels.size());
            assertNotEquals(texts.getString("aceptar"), texts.getString("vaud_modificar"));
            assertNotEquals(texts.getString("text"), texts.getString("pict"));
            assertEquals(".xml", texts.getString("extension"));
        }
        assertEquals("Tasks", bundle("").getString("xml_tareas"));
        assertEquals("Tareas", bundle("es_ES").getString("xml_tareas"));
        assertEquals("Tarefas", bundle("pt_PT").getString("xml_tareas"));
    }

    @Test
    public void everyTemplateHoldsTheTablesAndColumnsTheCodeUses() throws Exception {
        String[] pictoTables = "a b c d e f g h i j k l m n ñ o p q r s t u v w x y z noletter".split(" ");
        for (String code : new String[] {"en_GB", "es_ES", "pt_PT"}) {
            try (Connection db = DriverManager.getConnection("jdbc:sqlite:db/" + code + ".sqlite")) {
                db.createStatement().executeQuery("SELECT ID,NAMEUSER,ENABLE,PASSUSER,PASSUSERTEXT,TYPEUSER,CONFIGUSER FROM USERS").close();
                db.createStatement().executeQuery("SELECT ID,TITLE,NAMEDOC,DATE_CREATION,DATE_MODIFICATION,USER_ID,IMG_ID FROM DOCS").close();
                db.createStatement().executeQuery("SELECT ID,NAME FROM ROL").close();
                for (String table : pictoTables)
                    db.createStatement().executeQuery("SELECT IMG_ID,TEXTPIC,STATEPIC FROM \"" + table + "\"").close();
                ResultSet admin = db.createStatement().executeQuery("SELECT PASSUSER FROM USERS WHERE ID=1 AND ENABLE=1");
                assertEquals(DataUsers.MD5("admin"), admin.getString(1));
                ResultSet users = db.createStatement().executeQuery("SELECT ID FROM USERS WHERE ID>1 AND ENABLE=1");
                assertTrue(users.next());
                assertTrue(new File("profile/" + users.getString(1) + "/conf.xml").isFile());
                ResultSet roles = db.createStatement().executeQuery("SELECT ID FROM ROL");
                while (roles.next())
                    assertTrue(new File("role/rol" + roles.getString(1) + ".xml").isFile());
                ResultSet pictos = db.createStatement().executeQuery("SELECT IMG_ID FROM noletter WHERE STATEPIC='A' AND TEXTPIC IN ('?','!')");
                for (int n = 0; n < 2; n++) {
                    assertTrue(pictos.next());
                    assertTrue(new File("pict/" + pictos.getString(1) + ".png").isFile());
                }
            }
        }
    }

    @org.junit.BeforeClass
    public static void install() throws Exception { testutil.Gui.freshInstall(); }
}
