/*
 * Covers each path a start can take: creating the database on a first start, updating an older
 * one, refusing a newer or unreadable one, and exiting when the user cancels. The starts that end
 * in System.exit run in a child JVM through runProbe, which returns the exit status followed by
 * what ExitProbe printed. The other tests drive the dialog in this JVM and then read the config
 * file and the database directly. Before handing a database to a child process, a test closes this
 * JVM's connection to it; afterwards getConnection reopens it for the checks.
 */
package com.drarorix.cellarboss;

import static com.drarorix.cellarboss.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drarorix.cellarboss.util.DatabaseConnection;
import com.drarorix.cellarboss.util.DbUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The first start, which creates the database, and the later starts, which read or update it.
 */
class StartupTest {

    @Test
    void firstStartCreatesTheDatabaseInTheChosenFolder() throws Exception {
        Path home = newHome();
        Path chosen = Files.createDirectory(home.resolve("cellar"));
        // The new home has no config, so the program opens its modal first-start dialog;
        // startLater keeps the test thread free to drive it.
        startLater();
        CreateDatabaseDialog dialog = (CreateDatabaseDialog) window(w -> w instanceof CreateDatabaseDialog);

        JTextField path = first(dialog, JTextField.class);
        // The warning label always exists; whether it is visible is judged by comparing its
        // colours.
        JLabel warning = label(dialog, "That folder does not exist or cannot be written to.");
        assertTrue(label(dialog, "Press Next to continue").isShowing(), "the splash card shows first");
        assertFalse(path.isShowing());
        assertFalse(button(dialog, "OK").isEnabled());

        click(button(dialog, "Next"));
        assertTrue(path.isShowing());
        assertTrue(button(dialog, "OK").isEnabled(), "the home folder is writable");
        // A warning drawn in its background colour cannot be seen, so equal colours mean it is
        // hidden.
        assertEquals(warning.getBackground().getRGB(), warning.getForeground().getRGB(), "warning hidden");

        // A folder that does not exist disables OK and shows the warning.
        type(path, home.resolve("missing").toString());
        assertFalse(button(dialog, "OK").isEnabled());
        assertNotEquals(warning.getBackground().getRGB(), warning.getForeground().getRGB(), "warning shown");

        // The file chooser is modal, so it is opened with clickLater and found as whichever window
        // holds a JFileChooser. Approving the selection must copy the path into the text field.
        clickLater(button(dialog, "Browse..."));
        JFileChooser chooser = first(window(w -> !all(w, JFileChooser.class).isEmpty()), JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(chosen.toFile());
            chooser.approveSelection();
        });
        assertEquals(chosen.toString(), fetch(path::getText));
        click(button(dialog, "OK"));

        CellarBoss frame = (CellarBoss) window(w -> w instanceof CellarBoss);
        String config = Files.readString(home.resolve("CellarBoss.config"), StandardCharsets.ISO_8859_1);
        // Properties.store writes ':' as '\:', so the expected line escapes colons the same way.
        assertTrue(config.contains("derby.system.home=" + chosen.toString().replace(":", "\\:")), config);
        assertTrue(new File(chosen.toFile(), "CellarBossDB").isDirectory());
        // A newly created database is at version 3, and the tab titles below are those of the main
        // window.
        assertEquals(3, DbUtils.getDatabaseVersion(DatabaseConnection.getConnection()));
        JTabbedPane tabs = first(frame, JTabbedPane.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        assertEquals(List.of("Bottles", "Wineries", "Regions", "Varieties", "Styles", "Locations"), titles);
    }

    @Test
    void cancellingTheFirstStartExitsWithoutAConfig() throws Exception {
        Path home = newHome();
        // Cancel exits with status 0 before any main window opens, and the dialog printed no
        // option-pane message.
        assertEquals("0 shown: CreateDatabaseDialog", runProbe(home, "CreateDatabaseDialog", "Cancel"));
        assertFalse(Files.exists(home.resolve("CellarBoss.config")));
    }

    private static JLabel label(CreateDatabaseDialog dialog, String text) {
        return all(dialog, JLabel.class).stream().filter(l -> text.equals(l.getText())).findFirst().get();
    }

    /** Makes the database look as version 1 made it: no default tables. */
    private static void makeVersion1() throws Exception {
        newHome();
        createDatabase();
        // default_styles is dropped before default_regions, and the version is then set back to 1.
        update("drop table default_styles");
        update("drop table default_regions");
        update("update db_version set version = ?", 1);
    }

    @Test
    void anOlderDatabaseIsUpdatedWhenTheUserAgrees() throws Exception {
        makeVersion1();
        update("insert into wineries (name) values (?)", "Kept");
        // The child JVM opens the same database, so this JVM releases it first.
        DatabaseConnection.closeConnection();
        // The ending shows that OK was pressed and the main window then opened.
        assertTrue(runProbe(home, "Update Database", "OK").endsWith("shown: Update Database opened"));
        // getConnection reopens the database in this JVM after the probe has exited.
        assertEquals(3, DbUtils.getDatabaseVersion(DatabaseConnection.getConnection()));
        assertEquals(List.of(), query("select * from default_regions"));
        assertEquals(List.of(), query("select * from default_styles"));
        // The update adds the default tables empty and keeps the existing records.
        assertEquals(List.of("Kept"), query("select name from wineries"));
    }

    @Test
    void aVersion2DatabaseGainsOnlyTheDefaultStyles() throws Exception {
        newHome();
        createDatabase();
        update("insert into wineries (name) values (?)", "W");
        update("insert into regions (name) values (?)", "R");
        update("insert into default_regions values (?, ?)", 1, 1);
        update("drop table default_styles");
        // updateSchema is called directly from version 2 to 3. It must add default_styles and keep
        // the existing default_regions row.
        DbUtils.updateSchema(DatabaseConnection.getConnection(), 2, 3);
        assertEquals(3, DbUtils.getDatabaseVersion(DatabaseConnection.getConnection()));
        assertEquals(List.of("1|1"), query("select * from default_regions"));
        assertEquals(List.of(), query("select * from default_styles"));
    }

    @Test
    void declinedUpdateExitsAndLeavesTheDatabaseAlone() throws Exception {
        makeVersion1();
        DatabaseConnection.closeConnection();
        // Cancel exits with status 0, and the message names both versions; the version check that
        // follows shows the update was never applied.
        assertEquals("0 message: <html>About to update the database<br> from Version 1 to Version 3</html>"
                + " shown: Update Database", runProbe(home, "Update Database", "Cancel"));
        assertEquals(1, DbUtils.getDatabaseVersion(DatabaseConnection.getConnection()));
    }

    @Test
    void aNewerDatabaseShowsVersionMismatchAndExits() throws Exception {
        newHome();
        createDatabase();
        // Version 4 is newer than the version 3 this program creates, so the start ends with exit
        // status 1.
        update("update db_version set version = ?", 4);
        DatabaseConnection.closeConnection();
        assertTrue(runProbe(home, "Version Mismatch", "OK").startsWith("1 message: <html>You seem to be using a new database (<b>Version 4"));
    }

    @Test
    void anUnreadableDatabaseShowsReadFailedWithItsMessages() throws Exception {
        newHome();
        createDatabase();
        // Without db_version the version cannot be read, and the message includes the table name
        // as DB_VERSION.
        update("drop table db_version");
        DatabaseConnection.closeConnection();
        String out = runProbe(home, "Read Failed", "OK");
        assertTrue(out.startsWith("1 message: <html>Failed to read the database<br>"), out);
        assertTrue(out.contains("DB_VERSION"), out);
    }

    /**
     * Starts the program in a JVM of its own with this home folder and the splash screen of the
     * jar's manifest, answers the dialog and returns the exit status followed by what the probe
     * printed.
     */
    private static String runProbe(Path home, String dialog, String button) throws Exception {
        // The splash image is taken from the classpath resources and passed with -splash, as the
        // doc comment above describes.
        String splash = new File(CellarBoss.class.getResource("resources/CellarBossSplash.png").toURI()).getPath();
        // The child runs the same java binary and classpath. The fixed English locale makes the
        // message texts comparable, and stderr is discarded so that only the probe's prints are
        // read.
        Process p = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-splash:" + splash,
                "-Duser.home=" + home, "-Duser.language=en", "-Duser.country=US",
                ExitProbe.class.getName(), dialog, button)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        // If the child is still running after 60 seconds it is killed, so a start that never exits
        // fails the test instead of hanging it.
        boolean exited = p.waitFor(60, TimeUnit.SECONDS);
        if (!exited) {
            p.destroyForcibly();
        }
        assertTrue(exited, "the program exits");
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Line separators become spaces, giving for example "0 shown: Update Database opened".
        return p.exitValue() + " " + out.replace(System.lineSeparator(), " ").trim();
    }
}
