package com.drarorix.cellarboss;

import javax.swing.table.AbstractTableModel;

/**
 * Encapsulates behaviour for a table model for an {@link IdNameList} object,
 * which in turn is a list of {@link IdName} objects. The model responds to
 * update events from any changes in content of the <code>IdNameList</code>
 * object.
 */
public class IdNameTableModel extends AbstractTableModel
        implements IdNameList.UpdateListener {
    
    //-------------------------------------------------------------------------
    // IdName column definitions
    //-------------------------------------------------------------------------
    /** IdName column definitions. */
    public enum Columns {
        /**
         * Constant order defines column order. Columns are looked up by values()[col], so col must
         * be 0 or 1.
         */
        ID("Id", Integer.class),
        NAME("Name", String.class);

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

    public IdNameTableModel(IdNameList idNameList) {
        super();
        this.idNameList = idNameList;
        // The model registers itself with the list and never unregisters.
        idNameList.addUpdateListener(this);
    }
    //-------------------------------------------------------------------------
    // UpdateListener implementation
    //-------------------------------------------------------------------------
    /**
     * Handle update events from the <code>IdNameList</code> object.
     */
    public void idNameDataUpdated() {
        // A full data change makes the table re-sort and clear its selection.
        fireTableDataChanged();
    }
    //-------------------------------------------------------------------------
    // TableModel implementation
    //-------------------------------------------------------------------------
    /**
     * Get the number of table columns.
     */
    public int getColumnCount() {
        return Columns.values().length;
    }

    /**
     * Get the display name for the specified column.
     */
    @Override
    public String getColumnName(int col) {
        return Columns.values()[col].displayName;
    }

    /**
     * Get the class for the specified column.
     */
    @Override
    public Class<?> getColumnClass(int col) {
        return Columns.values()[col].klass;
    }

    /**
     * Get the number of rows in the table.
     */
    public int getRowCount() {
        int count = 0;
        // A null list shows as an empty table.
        if (idNameList != null) {
            count = idNameList.size();
        }
        return count;
    }

    /**
     * Get the value for the cell at the specified row and column.
     */
    public Object getValueAt(int row, int col) {
        Object value = null;
        Columns column = Columns.values()[col];
        // row is a model index, equal to the position in the list.
        IdName idName = idNameList.get(row);
        switch (column) {
            case ID:
                value = idName.getId();
                break;
            case NAME:
                value = idName.getName();
                break;
        }
        return value;
    }

    /**
     * Indicate if the cell at the specified row and column is editable.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        // Cells are read-only. Names change only through the view's name field.
        return false;
    }
} // end IdNameTableModel
