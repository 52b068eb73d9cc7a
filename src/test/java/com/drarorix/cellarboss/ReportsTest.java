/*
 * Checks the two Report menu items against a small cellar made in the setup. view() clicks a menu
 * item and waits for the report viewer, then closes it and checks that the main window is still
 * showing. lines() fills the same compiled report from the classpath over the program's database
 * connection. It then flattens each page into lines of text grouped by vertical position, so a
 * whole report can be compared as a list of strings.
 */
package com.drarorix.cellarboss;

import static com.drarorix.cellarboss.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drarorix.cellarboss.util.DatabaseConnection;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JMenuItem;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The two reports of the Report menu, filled from the classpath against a cellar made here.
 */
class ReportsTest {

    private CellarBoss frame;

    @BeforeEach
    void prepareCellar() throws Exception {
        // Chateau A is winery 1 and Bodega B is 2; each of the other lookups has one record with
        // id 1.
        prepare("wineries", "Chateau A", "wineries", "Bodega B", "regions", "Bordeaux", "varieties", "Merlot",
                "styles", "Red", "locations", "Rack 1");
        insertBottle(2, 1, 1, 1, 1, "Crianza", 2018, 2026);
        insertBottle(1, 1, 1, 1, 1, "Grand Vin", 2015, 2024);
        // A vintage and keep 'til of 0 are the no-value case that the reports leave out or blank.
        insertBottle(1, 1, 1, 1, 1, "Table", 0, 0);
        frame = start();
    }

    /** Each line of the filled report: its texts from left to right, joined with '|'. */
    private static List<String> lines(String report) throws Exception {
        JasperPrint print;
        try (InputStream is = ReportsTest.class.getClassLoader().getResourceAsStream(report)) {
            // No report parameters are passed; the report queries the connection directly.
            print = JasperFillManager.fillReport(is, null, DatabaseConnection.getConnection());
        }
        List<String> lines = new ArrayList<>();
        for (JRPrintPage page : print.getPages()) {
            // The TreeMap orders lines top to bottom by y. Texts sharing a y keep the page's
            // element order, and the cast assumes that every element is text.
            Map<Integer, List<String>> byY = new TreeMap<>();
            for (JRPrintElement e : page.getElements()) {
                byY.computeIfAbsent(e.getY(), y -> new ArrayList<>()).add(((JRPrintText) e).getFullText());
            }
            byY.values().forEach(texts -> lines.add(String.join("|", texts)));
        }
        return lines;
    }

    /** Clicks the Report menu item and waits for the viewer, which closes without ending the program. */
    private void view(String item) throws Exception {
        click(all(frame.getJMenuBar(), JMenuItem.class).stream()
                .filter(i -> item.equals(i.getText())).findFirst().get());
        // window polls for up to 20 seconds until the viewer is showing.
        JasperViewer viewer = (JasperViewer) window(w -> w instanceof JasperViewer);
        onEdt(viewer::dispose);
        assertTrue(frame.isShowing());
    }

    @Test
    void theWineListShowsEveryBottleByName() throws Exception {
        view("Wine List");
        // Bottles are grouped with Chateau A before Bodega B and listed by name within a winery.
        // The zero vintage and keep 'til of Table print as empty cells.
        assertEquals(List.of(
                "Wine List",
                "Winery|Name|Variety|Vintage|Style|Region|Location|Quantity|Keep 'til|Price",
                "Chateau A|Grand Vin|Merlot|2015|Red|Bordeaux|Rack 1|1|2024|10",
                "Chateau A|Table|Merlot||Red|Bordeaux|Rack 1|1||10",
                "Bodega B|Crianza|Merlot|2018|Red|Bordeaux|Rack 1|1|2026|10"),
                lines("wineReport.jasper"));
    }

    @Test
    void drinkNextListsBottlesWithAKeepTilSoonestFirst() throws Exception {
        view("Drink Next");
        List<String> lines = lines("drinkingReport.jasper");
        assertEquals("Drink Next", lines.get(0));
        assertEquals(List.of(
                "Chateau A|Grand Vin|Merlot|2015|Red|Bordeaux|Rack 1|1|2024|10",
                "Bodega B|Crianza|Merlot|2018|Red|Bordeaux|Rack 1|1|2026|10"),
                lines.subList(2, lines.size()));
    }
}
