package com.drarorix.cellarboss;

import com.drarorix.cellarboss.util.DatabaseConnection;
import com.drarorix.cellarboss.util.DbUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helpers that drive the program's windows as a user would (under Xvfb where there is no
 * display). Each test gets its own home folder, so the real home is never touched.
 */
final class Gui {

    static Path home;

    private Gui() {
    }

    /** Closes what an earlier test left open and points user.home at a new temporary folder. */
    static Path newHome() throws Exception {
        DatabaseConnection.closeConnection();
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        home = Files.createTempDirectory("cellarboss");
        System.setProperty("user.home", home.toString());
        return home;
    }

    /** Writes the config and a version 3 database into the home folder, as a first start does. */
    static void createDatabase() throws Exception {
        Properties props = new Properties();
        props.setProperty("derby.system.home", home.toString());
        try (Writer w = Files.newBufferedWriter(home.resolve("CellarBoss.config"))) {
            props.store(w, null);
        }
        DatabaseConnection.setProperties(props);
        DbUtils.createDatabaseTables(DatabaseConnection.getConnection());
    }

    /**
     * A new home with a database holding the given lookup records, e.g. "regions", "Rioja"; the
     * ids of each table count from 1 in this order.
     */
    static void prepare(String... tableAndNames) throws Exception {
        newHome();
        createDatabase();
        for (int i = 0; i < tableAndNames.length; i += 2) {
            update("insert into " + tableAndNames[i] + " (name) values (?)", tableAndNames[i + 1]);
        }
    }

    /** A bottle of the records with these ids. */
    static void insertBottle(int winery, int region, int variety, int style, int location, String name,
            int vintage, int keepTil) throws SQLException {
        update("insert into bottles (winery, region, variety, style, location, name, vintage, keep_til,"
                + " quantity, price, notes) values (?, ?, ?, ?, ?, ?, ?, ?, 1, 10, '')",
                winery, region, variety, style, location, name, vintage, keepTil);
    }

    static CellarBoss start() throws Exception {
        return fetch(() -> {
            CellarBoss frame = new CellarBoss();
            frame.setVisible(true);
            return frame;
        });
    }

    /** Starts the program without waiting, for a start that shows a modal dialog first. */
    static void startLater() {
        SwingUtilities.invokeLater(() -> new CellarBoss().setVisible(true));
    }

    /** Closes the window and the database, then starts the program again. */
    static CellarBoss restart(CellarBoss frame) throws Exception {
        onEdt(frame::dispose);
        DatabaseConnection.closeConnection();
        return start();
    }

    interface Action {
        void run() throws Exception;
    }

    static void onEdt(Action action) throws Exception {
        fetch(() -> {
            action.run();
            return null;
        });
    }

    static <T> T fetch(Callable<T> call) throws Exception {
        List<T> result = new ArrayList<>();
        List<Exception> failure = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(call.call());
            } catch (Exception ex) {
                failure.add(ex);
            }
        });
        if (!failure.isEmpty()) {
            throw failure.get(0);
        }
        return result.get(0);
    }

    /** Clicks without waiting, for a button that opens a modal dialog. */
    static void clickLater(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    static void click(AbstractButton button) throws Exception {
        onEdt(button::doClick);
    }

    static void type(JTextField field, String text) throws Exception {
        onEdt(() -> field.setText(text));
    }

    static <T extends Component> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                found.addAll(all(c, type));
            }
        }
        if (root instanceof javax.swing.JMenu) {
            for (Component c : ((javax.swing.JMenu) root).getMenuComponents()) {
                found.addAll(all(c, type));
            }
        }
        return found;
    }

    static <T extends Component> T first(Component root, Class<T> type) {
        return all(root, type).get(0);
    }

    static AbstractButton button(Component root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /** The component to the right of the label with this text, in a GridBagLayout panel. */
    @SuppressWarnings("unchecked")
    static <T extends Component> T fieldFor(Component root, String labelText) {
        for (JLabel label : all(root, JLabel.class)) {
            Container panel = label.getParent();
            if (labelText.equals(label.getText()) && panel.getLayout() instanceof GridBagLayout) {
                GridBagLayout layout = (GridBagLayout) panel.getLayout();
                GridBagConstraints lc = layout.getConstraints(label);
                for (Component c : panel.getComponents()) {
                    GridBagConstraints cc = layout.getConstraints(c);
                    if (cc.gridx == lc.gridx + 1 && cc.gridy == lc.gridy) {
                        return (T) c;
                    }
                }
            }
        }
        throw new AssertionError("No field for " + labelText);
    }

    /** Chooses the item with this name, as a user picking it from the list would. */
    static void choose(IdNameSelector selector, String name) throws Exception {
        JComboBox<?> combo = first(selector, JComboBox.class);
        onEdt(() -> {
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (name.equals(String.valueOf(combo.getItemAt(i)))) {
                    combo.setSelectedIndex(i);
                    return;
                }
            }
            throw new AssertionError("No choice " + name);
        });
    }

    static String chosen(IdNameSelector selector) throws Exception {
        return fetch(() -> String.valueOf(selector.getSelected()));
    }

    static Component tab(CellarBoss frame, String title) {
        JTabbedPane tabs = first(frame, JTabbedPane.class);
        return tabs.getComponentAt(tabs.indexOfTab(title));
    }

    /** The cells of a column, in the table's view order. */
    static List<String> column(JTable table, String name) throws Exception {
        return fetch(() -> {
            List<String> cells = new ArrayList<>();
            int col = table.getColumnModel().getColumnIndex(name);
            for (int row = 0; row < table.getRowCount(); row++) {
                cells.add(String.valueOf(table.getValueAt(row, col)));
            }
            return cells;
        });
    }

    static void selectRow(JTable table, String column, String value) throws Exception {
        int row = column(table, column).indexOf(value);
        onEdt(() -> table.setRowSelectionInterval(row, row));
    }

    static Window window(Predicate<Window> wanted) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && wanted.test(w)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No window appeared");
    }

    static JDialog dialog(String title) throws InterruptedException {
        return (JDialog) window(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
    }

    /** Waits for the dialog with this title and presses one of its buttons. */
    static void answer(String title, String buttonText) throws Exception {
        click(button(dialog(title), buttonText));
    }

    static void update(String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = DatabaseConnection.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    /** The rows of a query, each as its columns joined with '|'. */
    static List<String> query(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement s = DatabaseConnection.getConnection().createStatement();
                ResultSet rs = s.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
