/*
 * Shows a list of wineries as a read-only JTable model with Id, Name and Default Region columns.
 * The Id and Name cells come straight from the IdName at each row. The region cell is looked up
 * through the WineList from CellarBoss.getWineList(), by mapping the winery id to a region id and
 * then that id to a region name. The model registers as an IdNameList listener and redraws the
 * whole table when that list reports a change.
 */
package com.drarorix.cellarboss;

import javax.swing.table.AbstractTableModel;

/**
 * Present an IdNameList as a JTable data model. This is a special
 * subclass just for wineries, because it has the added 'default
 * region' column which requires extra lookups into the WineList 
 * itself.
 */
public class WineriesIdNameTableModel
    extends AbstractTableModel
    implements IdNameList.UpdateListener {

  public enum Columns {

    /**
     * Declaration order sets the column index, which getColumnName, getColumnClass and getValueAt
     * all read through Columns.values().
     */
    ID("Id", Integer.class),
    NAME("Name", String.class),
    /**
     * Declared as String because the cell holds the region's name, not the IdName.
     */
    REGION("Default Region", String.class);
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
  };
  IdNameList idNameList;

  public WineriesIdNameTableModel(IdNameList idNameList) {
    super();
    this.idNameList = idNameList;
    idNameList.addUpdateListener(this);
  }

  @Override
  public void idNameDataUpdated() {
    this.fireTableDataChanged();
  }

  @Override
  public int getColumnCount() {
    return Columns.values().length;
  }

  @Override
  public String getColumnName(int column) {
    return Columns.values()[column].displayName;
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return Columns.values()[columnIndex].klass;
  }

  @Override
  public int getRowCount() {
    int count = 0;
    if (idNameList != null) {
      count = idNameList.size();
    }
    return count;
  }

  @Override
  public Object getValueAt(int row, int column) {
    Object value = null;
    Columns col = Columns.values()[column];
    // The row is a model index into the list.
    IdName idName = idNameList.get(row);

    switch (col) {
      case ID:
        value = idName.getId();
        break;
      case NAME:
        value = idName.getName();
        break;
      case REGION:
        // With no default set this is null, value stays null and the cell is shown empty.
        Integer defaultRegion = CellarBoss.getWineList().getDefaultRegion(idName.getId());
        if (defaultRegion != null) {
          // Example: winery 3 mapped to region 7 shows the name of the region whose id is 7.
          value = CellarBoss.getWineList().getRegions().findIdNameForId(defaultRegion).getName();
        }
        break;
    }

    return value;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    // No cell can be edited; the manager view's fields and buttons make the changes.
    return false;
  }
}
