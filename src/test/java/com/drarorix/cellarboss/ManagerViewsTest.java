/*
 * Drives the lookup tabs on cellars built by prepare. It checks which names Save and Enter refuse,
 * how records are renamed and deleted, and what the database holds afterwards. The two tabs that
 * keep a default run one parameterised body each: the default is chosen in a selector, shown in
 * its own table column and stored as an id pair in a defaults table. Deleting a record that a
 * bottle uses is confirmed, then refused with an error dialog, and the record remains.
 */
package com.drarorix.cellarboss;

import static com.drarorix.cellarboss.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The lookup tabs: the plain ones (Regions, Styles, Locations) and the two that keep a default
 * (Wineries with its region, Varieties with its style).
 */
class ManagerViewsTest {

    /**
     * One record in each lookup table, so every name here gets id 1.
     */
    private static final String ALL_LOOKUPS[] = {
        "wineries", "W", "regions", "R", "varieties", "V", "styles", "S", "locations", "L"
    };

    @Test
    void regionsAreAddedRenamedAndDeleted() throws Exception {
        prepare(ALL_LOOKUPS);
        // The bottle uses id 1 in every table, so region R is in use and its delete is refused at
        // the end.
        insertBottle(1, 1, 1, 1, 1, "Used", 0, 0);
        Component tab = tab(start(), "Regions");
        JTextField name = fieldFor(tab, "Name");
        AbstractButton save = button(tab, "Save");
        JTable table = first(tab, JTable.class);

        assertFalse(save.isEnabled(), "empty name");
        // postActionEvent acts as Enter in the field; with an empty name nothing is saved, as the
        // table check below shows.
        onEdt(name::postActionEvent);
        // "R" is already in the list, so both Save and Enter refuse it.
        type(name, "R");
        assertFalse(save.isEnabled(), "name already in the list");
        onEdt(name::postActionEvent);
        assertEquals("R", fetch(name::getText), "Enter refused, the field keeps its text");
        assertEquals(List.of("R"), column(table, "Name"));
        assertEquals(List.of("R"), query("select name from regions"));
        type(name, "Rioja");
        click(save);
        type(name, "Mosel");
        // Enter saves just as Save does and clears the field. The expected list is in name order:
        // Mosel, R, Rioja.
        onEdt(name::postActionEvent);
        assertEquals(List.of("Mosel", "R", "Rioja"), column(table, "Name"));
        assertEquals("", fetch(name::getText));

        selectRow(table, "Name", "Rioja");
        click(button(tab, "Edit"));
        assertEquals("Rioja", fetch(name::getText));
        type(name, "Rioja Alta");
        click(save);
        // Ordering by id shows that the rename kept Rioja's id 2, ahead of Mosel's 3.
        assertEquals(List.of("R", "Rioja Alta", "Mosel"), query("select name from regions order by id"));

        selectRow(table, "Name", "Mosel");
        clickLater(button(tab, "Delete"));
        // No leaves Mosel in place; the row is selected again before the second Delete.
        answer("Delete record", "No");
        selectRow(table, "Name", "Mosel");
        clickLater(button(tab, "Delete"));
        answer("Delete record", "Yes");
        assertEquals(List.of("R", "Rioja Alta"), column(table, "Name"));

        // R is used by the bottle, so the confirmed delete ends in the Delete Error dialog and
        // both the table and the database keep it.
        selectRow(table, "Name", "R");
        clickLater(button(tab, "Delete"));
        answer("Delete record", "Yes");
        answer("Delete Error", "OK");
        assertEquals(List.of("R", "Rioja Alta"), column(table, "Name"));
        assertEquals(List.of("R", "Rioja Alta"), query("select name from regions order by id"));
    }

    /**
     * Each row gives the tab, the label of its default selector, the table column that shows the
     * default, the lookup table the defaults come from, and the table that stores them.
     */
    @ParameterizedTest
    @CsvSource({
        "Wineries, Region, Default Region, regions, default_regions",
        "Varieties, Style, Default Style, styles, default_styles"
    })
    void defaultsAreSavedChangedAndKeptOnRename(String tabTitle, String label, String defaultColumn,
            String defaultsFrom, String defaultsTable) throws Exception {
        // Only the default lookup is filled, as First (id 1) and Second (id 2); Alpha and Beta
        // will become ids 1 and 2 of the tab's own table.
        prepare(defaultsFrom, "First", defaultsFrom, "Second");
        Component tab = tab(start(), tabTitle);
        JTextField name = fieldFor(tab, "Name");
        IdNameSelector selector = fieldFor(tab, label);
        AbstractButton save = button(tab, "Save");
        JTable table = first(tab, JTable.class);

        type(name, "Alpha");
        choose(selector, "First");
        click(save);
        // Beta is saved with no default chosen, and Save stays enabled without one.
        type(name, "Beta");
        assertTrue(save.isEnabled());
        click(save);
        assertEquals("", fetch(name::getText), "saved with no default, the fields are cleared");
        type(name, "Beta");
        assertFalse(save.isEnabled(), "name already in the list");
        type(name, "");
        assertFalse(save.isEnabled(), "empty name");
        assertEquals(List.of("Alpha", "Beta"), column(table, "Name"));
        // Beta's missing default is listed as "null", the String.valueOf of its empty cell.
        assertEquals(Arrays.asList("First", "null"), column(table, defaultColumn));

        selectRow(table, "Name", "Beta");
        click(button(tab, "Edit"));
        // Editing Beta gives it the default Second.
        choose(selector, "Second");
        click(save);
        selectRow(table, "Name", "Alpha");
        click(button(tab, "Edit"));
        // Renaming Alpha to Aleph must keep its default First.
        type(name, "Aleph");
        click(save);
        assertEquals(List.of("Aleph", "Beta"), column(table, "Name"));
        assertEquals(List.of("First", "Second"), column(table, defaultColumn));
        // Each stored row is a record id and its default's id: Aleph 1 with First 1, and Beta 2
        // with Second 2.
        assertEquals(List.of("1|1", "2|2"), query("select * from " + defaultsTable + " order by 1"));
    }

    /**
     * Each row gives the tab, the column that shows the default, the name of that default, and the
     * table that stores the defaults.
     */
    @ParameterizedTest
    @CsvSource({
        "Wineries, Default Region, R, default_regions",
        "Varieties, Default Style, S, default_styles"
    })
    void deletingARecordDeletesItsOwnDefaultOnly(String tabTitle, String defaultColumn, String defaultName,
            String defaultsTable) throws Exception {
        prepare(ALL_LOOKUPS);
        // The W and V records from ALL_LOOKUPS take id 1, so Alpha gets id 2 and Beta id 3 in both
        // wineries and varieties.
        for (String records : new String[] {"wineries", "varieties"}) {
            update("insert into " + records + " (name) values (?)", "Alpha");
            update("insert into " + records + " (name) values (?)", "Beta");
        }
        // Alpha (2) and Beta (3) both default to record 1, named R or S.
        update("insert into " + defaultsTable + " values (?, 1)", 2);
        update("insert into " + defaultsTable + " values (?, 1)", 3);
        // The bottle uses winery 2 and variety 2, which is Alpha in both tabs, so Alpha cannot be
        // deleted.
        insertBottle(2, 1, 2, 1, 1, "Used", 0, 0);
        Component tab = tab(start(), tabTitle);
        JTable table = first(tab, JTable.class);

        // Alpha is loaded into the editor before Beta is deleted, and Alpha's default row must
        // come through the deletion unchanged.
        selectRow(table, "Name", "Alpha");
        click(button(tab, "Edit"));
        selectRow(table, "Name", "Beta");
        clickLater(button(tab, "Delete"));
        answer("Delete record", "No");
        assertEquals(List.of("2|1", "3|1"), query("select * from " + defaultsTable + " order by 1"));

        selectRow(table, "Name", "Beta");
        clickLater(button(tab, "Delete"));
        answer("Delete record", "Yes");
        assertFalse(column(table, "Name").contains("Beta"));
        // Only Beta's row (3) is removed; Alpha's shared default id 1 is untouched.
        assertEquals(List.of("2|1"), query("select * from " + defaultsTable + " order by 1"));

        selectRow(table, "Name", "Alpha");
        clickLater(button(tab, "Delete"));
        answer("Delete record", "Yes");
        // The refused delete keeps Alpha, which sorts first, together with its default in both the
        // table and the database.
        answer("Delete Error", "OK");
        assertEquals("Alpha", column(table, "Name").get(0));
        assertEquals(defaultName, column(table, defaultColumn).get(0));
        assertEquals(List.of("2|1"), query("select * from " + defaultsTable + " order by 1"));
    }
}
