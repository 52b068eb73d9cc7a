package com.drarorix.cellarboss;

import javax.swing.table.AbstractTableModel;

/**
 * Encapsulates behaviour for a table model for grape varieties.
 */
public class VarietiesIdNameTableModel extends AbstractTableModel
        implements IdNameList.UpdateListener {

    //-------------------------------------------------------------------------
    // VarietiesIdName column definitions
    //-------------------------------------------------------------------------
    /** VarietiesIdName column definitions. */
    public enum Columns {
        /**
         * Three columns, so col must be 0 to 2.
         */
        ID("Id", Integer.class),
        NAME("Name", String.class),
        STYLE("Default Style", String.class);

        String displayName;
        Class klass;

        Columns(String name, Class clasz) {
            this.displayName = name;
            this.klass = clasz;
        }

        public String getDisplayName() {
            return displayName;
        }

        public Class getColumnClass() {
            return klass;
        }
    }
    //---------------------
    // Instance variables.
    //---------------------
    IdNameList idNameList;

    public VarietiesIdNameTableModel(IdNameList idNameList) {
        super();
        this.idNameList = idNameList;
        idNameList.addUpdateListener(this);
    }
    //-------------------------------------------------------------------------
    // UpdateListener implementation
    //-------------------------------------------------------------------------
    /**
     * Handle update events from the <code>IdNameList</code> object.
     */
    public void idNameDataUpdated() {
        fireTableDataChanged();
    }
    //-------------------------------------------------------------------------
    // TableModel implementation.
    //-------------------------------------------------------------------------
    /** Get the number of columns in the table. */
    public int getColumnCount() {
        return Columns.values().length;
    }

    /** Get the name for the specified column. */
    @Override
    public String getColumnName(int col) {
        return Columns.values()[col].displayName;
    }

    /** Get the class of the specified column. */
    @Override
    public Class<?> getColumnClass(int col) {
        return Columns.values()[col].klass;
    }

    /** Get the number of rows in the table. */
    public int getRowCount() {
        int count = 0;
        if (idNameList != null) {
            count = idNameList.size();
        }
        return count;
    }

    /** Get the value for the specified table cell. */
    public Object getValueAt(int row, int col) {
        Object value = null;
        Columns column = Columns.values()[col];
        IdName idName = idNameList.get(row);
        switch (column) {
            case ID:
                value = idName.getId();
                break;
            case NAME:
                value = idName.getName();
                break;
            case STYLE:
                // Looked up from the wine list each time a cell is read. A variety without a
                // default shows an empty cell.
                Integer defaultStyle = CellarBoss.getWineList().getDefaultStyle(idName.getId());
                if (defaultStyle != null) {
                    // Requires the default style id to be present in the styles list.
                    value = CellarBoss.getWineList().getStyles().findIdNameForId(defaultStyle).getName();
                }
                break;
        }
        return value;
    }

    /** Test if the specified table cell is editable. */
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
} // end VarietiesIdNameTableModel
