/*
 * Presents the bottles of a WineList as a read-only JTable model, one row per bottle and one
 * column per Columns constant. The table finds a column's header, class and value by indexing
 * Columns.values() with the column number. The model registers itself as a WineList update
 * listener, so any change the list announces redraws the whole table.
 */
package com.drarorix.cellarboss;

import javax.swing.table.AbstractTableModel;

/**
 * Present a WineList as a JTable data model.
 */
public class WineListTableModel extends AbstractTableModel implements WineList.UpdateListener{

  /**
   * Encapsulate the columns displayed in the table. 
   */
  public enum Columns {
    /**
     * Declaration order sets the column index, so reordering constants reorders the table.
     * Object.class columns hold the bottle's IdName objects themselves, not their names.
     */
    WINERY("Winery", Object.class),
    NAME("Name", String.class),
    VARIETY("Variety", Object.class),
    VINTAGE("Vintage", Integer.class),
    KEEPTIL("Keep 'til", Integer.class),
    QUANTITY("Quantity", Integer.class),
    LOCATION("Location", Object.class),
    NOTES("Notes", String.class),
    PRICE("Price", Integer.class),
    REGION("Region", Object.class),
    STYLE("Style", Object.class),
    ID("Id", Integer.class);
    
    String displayName;
    Class klass;

    private Columns(String name, Class clasz) {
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

  WineList wineList;

  /**
   * Leaves wineList null, so getRowCount returns 0 and the table shows no rows.
   */
  public WineListTableModel() {
    super();
  }

  public WineListTableModel(WineList wineList) {
    super();
    this.wineList = wineList;
    // The bottle save and delete methods of WineList call fireDataUpdated, which reaches
    // dataUpdated below.
    this.wineList.addUpdateListener(this);
  }

  @Override
  public void dataUpdated() {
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
    if(wineList != null) {
      count = wineList.getBottles().size();    
    }
    return count;
  }

  @Override
  public Object getValueAt(int row, int column) {
    Object value = null;
    Columns col = Columns.values()[column];
    // The row is a model index into the bottles list; a sorted view must convert its row first.
    Bottle bot = wineList.getBottles().get(row);
    
    switch(col) {
      case ID:
        value = bot.getId();
        break;
      case KEEPTIL:
        value = bot.getKeepTil();
        break;
      case LOCATION:
        value = bot.getLocation();
        break;
      case NAME:
        value = bot.getName();
        break;
      case NOTES:
        value = bot.getNotes();
        break;
      case PRICE:
        value = bot.getPrice();
        break;
      case QUANTITY:
        value = bot.getQuantity();
        break;
      case REGION:
        value = bot.getRegion();
        break;
      case STYLE:
        value = bot.getStyle();
        break;
      case VARIETY:
        value = bot.getVariety();
        break;
      case VINTAGE:
        value = bot.getVintage();
        break;
      case WINERY:
        value = bot.getWinery();
        break;
    }
    
    return value;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    // No cell can be edited in the table; bottles are changed through the editor panel.
    return false;
  }
  
}
