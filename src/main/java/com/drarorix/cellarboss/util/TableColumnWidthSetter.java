package com.drarorix.cellarboss.util;

import com.drarorix.cellarboss.CellarBoss;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes the columns of a table to fit their contents.
 */
public class TableColumnWidthSetter {

    private TableColumnWidthSetter() {
    }

    /**
     * Sets each column's width to fit its header and every cell.
     *
     * @param table the table
     * @param repack true after the contents changed on screen: the table's viewport is widened to
     *               the new total width and the main window packed again
     */
    public static void setColumnWidths(JTable table, boolean repack) {
        int spacing = table.getIntercellSpacing().width;
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            TableCellRenderer headerRenderer = column.getHeaderRenderer();
            if (headerRenderer == null) {
                headerRenderer = table.getTableHeader().getDefaultRenderer();
            }
            Component c = headerRenderer.getTableCellRendererComponent(
                    table, column.getHeaderValue(), false, false, -1, col);
            int width = c.getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }
            // The width is set as well as the preferred width, so the total is right before layout.
            column.setPreferredWidth(width + spacing + 4);
            column.setWidth(width + spacing + 4);
        }
        if (repack) {
            Dimension size = table.getPreferredScrollableViewportSize();
            size.width = table.getColumnModel().getTotalColumnWidth();
            table.setPreferredScrollableViewportSize(size);
            CellarBoss.repack();
        }
    }
}
