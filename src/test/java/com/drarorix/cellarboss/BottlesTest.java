/*
 * Drives the Bottles tab the way a user would, against a new cellar for each test. The setup
 * writes the lookup records and two default rows. open() must run before enter() or save(),
 * because it fills the editor and table fields that both of them use. Each test fills the bottle
 * editor by its labels, clicks buttons, and then checks the table, the editor's fields or the
 * database. Restarting the program checks that a change was written to the database and not only
 * shown.
 */
package com.drarorix.cellarboss;

import static com.drarorix.cellarboss.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Bottles tab: its table and the bottle editor below it.
 */
class BottlesTest {

    /**
     * Set by open(); frame and table are set again after each restart, because the old window's
     * components are gone.
     */
    private CellarBoss frame;
    private BottleEditorPanel editor;
    private JTable table;

    /** Two of each lookup; the second winery and variety have defaults (Rioja, Rosé). */
    @BeforeEach
    void prepareCellar() throws Exception {
        // prepare numbers each table's ids from 1 in the order given: Chateau A is winery 1 and
        // Bodega B is 2, Bordeaux is region 1 and Rioja is 2, Red is style 1 and Rosé is 2.
        prepare("wineries", "Chateau A", "wineries", "Bodega B", "regions", "Bordeaux", "regions", "Rioja",
                "varieties", "Merlot", "varieties", "Tempranillo", "styles", "Red", "styles", "Rosé",
                "locations", "Rack 1", "locations", "Rack 2");
        // Both values are ids: winery 2 (Bodega B) paired with region 2 (Rioja). The next row
        // pairs variety 2 (Tempranillo) with style 2 (Rosé).
        update("insert into default_regions values (?, ?)", 2, 2);
        update("insert into default_styles values (?, ?)", 2, 2);
    }

    private void open() throws Exception {
        frame = start();
        Component tab = tab(frame, "Bottles");
        editor = first(tab, BottleEditorPanel.class);
        table = first(tab, JTable.class);
    }

    /** Fills the editor: each value is "Label=value", for a selector or a text field. */
    private void enter(String... labelValues) throws Exception {
        for (String lv : labelValues) {
            // The limit -1 keeps an empty part after '=', so "Vintage=" gives {"Vintage", ""} and
            // types an empty text instead of failing on parts[1].
            String[] parts = lv.split("=", -1);
            Component c = fieldFor(editor, parts[0]);
            // A selector is chosen from its list, and any other field is taken to be a text field;
            // a label beside some other component type fails on the cast.
            if (c instanceof IdNameSelector) {
                choose((IdNameSelector) c, parts[1]);
            } else {
                type((JTextField) c, parts[1]);
            }
        }
    }

    private AbstractButton save() {
        return button(editor, "Save");
    }

    @Test
    void addedBottlesAreListedAndKept() throws Exception {
        open();
        // The first bottle fills every field of the editor.
        enter("Winery=Chateau A", "Variety=Merlot", "Style=Red", "Region=Bordeaux", "Location=Rack 1",
                "Name=Grand Vin", "Vintage=2015", "Keep 'til=2030", "Quantity=6", "Price=40", "Notes=gift");
        click(save());
        assertEquals("", fetch(() -> ((JTextField) fieldFor(editor, "Name")).getText()), "cleared for a new bottle");
        // Style and Region are not entered: choosing Bodega B and Tempranillo selects their
        // defaults. The empty Vintage still allows a save.
        enter("Winery=Bodega B", "Variety=Tempranillo", "Location=Rack 2", "Name=Crianza", "Vintage=");
        click(save());

        // The first run checks the table just after the saves, and the second run checks it after
        // a restart, when the rows come back from the database.
        for (int run = 0; run < 2; run++) {
            assertEquals(List.of("Chateau A", "Bodega B"), column(table, "Winery"));
            assertEquals(List.of("Grand Vin", "Crianza"), column(table, "Name"));
            assertEquals(List.of("Merlot", "Tempranillo"), column(table, "Variety"));
            // The bottle saved with an empty vintage is listed as 0.
            assertEquals(List.of("2015", "0"), column(table, "Vintage"));
            assertEquals(List.of("Rack 1", "Rack 2"), column(table, "Location"));
            assertEquals(List.of("gift", ""), column(table, "Notes"));
            frame = restart(frame);
            table = first(tab(frame, "Bottles"), JTable.class);
        }
    }

    @Test
    void anEditedBottleIsSaved() throws Exception {
        // The bottle has winery 2 (Bodega B), whose default is Rioja, but region 1 (Bordeaux).
        // That difference is what the Region check below relies on.
        insertBottle(2, 1, 1, 1, 1, "Reserva", 2010, 2020);
        open();
        selectRow(table, "Name", "Reserva");
        click(button(frame, "Edit"));
        // The bottle's own region is shown, not its winery's default.
        assertEquals("Bordeaux", chosen(fieldFor(editor, "Region")));
        assertEquals("2010", fetch(() -> ((JTextField) fieldFor(editor, "Vintage")).getText()));
        enter("Quantity=3", "Notes=two drunk");
        click(save());
        // One row with quantity 3 shows that the edit replaced the bottle rather than adding a new
        // one.
        assertEquals(List.of("3"), column(table, "Quantity"));
        // The join reads the stored region's name, so it proves that Bordeaux survived the save.
        assertEquals(List.of("Reserva|3|two drunk|Bordeaux"),
                query("select b.name, quantity, notes, r.name from bottles b join regions r on region = r.id"));
    }

    @Test
    void aDeletedBottleStaysGone() throws Exception {
        insertBottle(1, 1, 1, 1, 1, "Drunk", 2010, 0);
        insertBottle(1, 1, 1, 1, 1, "Kept", 2010, 0);
        open();
        selectRow(table, "Name", "Drunk");
        // clickLater is used because Delete opens a modal confirmation; click would wait on the
        // event thread until the dialog closed. answer then waits for the dialog and presses Yes.
        clickLater(button(frame, "Delete"));
        answer("Delete bottle", "Yes");
        assertEquals(List.of("Kept"), column(table, "Name"));
        // After the restart the table is read from the database again, so the deletion must have
        // been stored.
        frame = restart(frame);
        assertEquals(List.of("Kept"), column(first(tab(frame, "Bottles"), JTable.class), "Name"));
    }

    @Test
    void aWineryOrVarietyChosenSelectsItsDefault() throws Exception {
        open();
        // Region and Style are set first, so that choosing Bodega B and Tempranillo afterwards has
        // to replace them with the defaults.
        enter("Region=Bordeaux", "Style=Red", "Winery=Bodega B", "Variety=Tempranillo");
        assertEquals("Rioja", chosen(fieldFor(editor, "Region")));
        assertEquals("Rosé", chosen(fieldFor(editor, "Style")));
        // Chateau A and Merlot have no default rows, so Rioja and Rosé stay selected.
        enter("Winery=Chateau A", "Variety=Merlot");
        assertEquals("Rioja", chosen(fieldFor(editor, "Region")), "no default: the choice stays");
        assertEquals("Rosé", chosen(fieldFor(editor, "Style")));
    }

    @Test
    void saveNeedsEveryChoiceAndWholeNumbers() throws Exception {
        open();
        enter("Winery=Chateau A", "Variety=Merlot", "Style=Red", "Region=Bordeaux");
        assertFalse(save().isEnabled(), "no location");
        enter("Location=Rack 1");
        assertTrue(save().isEnabled());
        // The letter l in place of a 1 makes the vintage not a whole number.
        enter("Vintage=20l5");
        assertFalse(save().isEnabled());
        // With the vintage fixed, the decimal price alone still keeps Save disabled.
        enter("Vintage=2015", "Price=9.50");
        assertFalse(save().isEnabled());
    }

    @Test
    void selectorsFollowTheirListsAndKeepTheChoice() throws Exception {
        open();
        // The editor's Location choice is made before the Locations tab adds a new record, to show
        // that the list refresh keeps the selection and offers the new name.
        enter("Location=Rack 2");
        Component locations = tab(frame, "Locations");
        type(fieldFor(locations, "Name"), "Cellar");
        click(button(locations, "Save"));
        assertEquals("Rack 2", chosen(fieldFor(editor, "Location")));
        choose(fieldFor(editor, "Location"), "Cellar");
        assertEquals("Cellar", chosen(fieldFor(editor, "Location")));
    }
}
