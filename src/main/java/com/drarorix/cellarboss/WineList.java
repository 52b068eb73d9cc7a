package com.drarorix.cellarboss;

import com.drarorix.cellarboss.util.DatabaseConnection;
import com.drarorix.cellarboss.util.DbUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.event.EventListenerList;

/**
 * Contains a list of all bottles in the cellar.
 * <p/>
 * The list manages its own state. This class fires events when the state
 * changes, to which listeners should respond be updating widgets. No widget
 * state should ever need changing from the owning model.
 */
public class WineList {

  public interface UpdateListener extends EventListener {

    /**
     * Indicate that the data in the WineList has been modified.
     */
    public void dataUpdated();

  }

  private List<Bottle> bottles;

  /*
   * These are a bit like constants, and are used to link db rows in other
   * tables.
   */
  private IdNameList wineries;
  private IdNameList regions;
  private Map<Integer, Integer> wineryRegions;
  private IdNameList varieties;
  private IdNameList styles;
  private Map<Integer, Integer> varietyStyles;
  private IdNameList locations;
  private Connection connection;
  private boolean dataOk;
  private EventListenerList listenerList;

  /**
   * Sets up database connection and the sub-lists. Creates empty wineList.
   * Handles sql exceptions by closing connection and logging the exception.
   *
   * @param props Properties file containing database and authentication
   *              settings.
   */
  public WineList(Properties props) {
    // Created outside the try, so getBottles() never returns null and listeners can be added, even
    // when the connection fails.
    bottles = new ArrayList<Bottle>();
    listenerList = new EventListenerList();
    // Stays false until readDatabase() has finished every read without an exception.
    this.dataOk = false;

    try {
      DatabaseConnection.setProperties(props);
      connection = DatabaseConnection.getConnection();

      wineries = new IdNameList(connection, "wineries");
      regions = new IdNameList(connection, "regions");
      varieties = new IdNameList(connection, "varieties");
      styles = new IdNameList(connection, "styles");
      locations = new IdNameList(connection, "locations");

      wineryRegions = new HashMap<Integer, Integer>();
      varietyStyles = new HashMap<Integer, Integer>();
    } catch (SQLException ex) {
      DatabaseConnection.closeConnection();
      DbUtils.logSQLException(this.getClass(), "WineList.<init>", ex);
    }
  }

  /**
   * Goes out to the database and retrieves all bottles. Sets data ok flag if 
   * no SQLException is thrown. The sub-lists read their own data from the
   * database too, and WineList also loads up some "default" mappings too.
   * 
   * @throws java.sql.SQLException 
   */
  public void readDatabase() throws SQLException {
    // The sub-lists must be read before readBottles(), because each bottle row is resolved to
    // IdName objects by looking up its ids in these lists.
    wineries.readRecords();
    regions.readRecords();
    varieties.readRecords();
    styles.readRecords();
    locations.readRecords();

    readWineryRegions();
    readVarietyStyles();
    readBottles();
    
    // Reached only if every read above returned normally. An exception leaves the flag false, even
    // though some lists may already hold data.
    dataOk = true;
  }

  private void readBottles() throws SQLException {
    IdName w, v, l, r, s;
    int winery, variety, location, vintage, keepTil, quantity, price, id, region, style;
    String notes, name;
    
    // This ordering is the bottle list order and so the table's model row order before any view
    // sorting.
    String q = "select * from bottles order by winery, style, variety, name, vintage";
    PreparedStatement ps = connection.prepareStatement(q);
    ps.execute();

    ResultSet rs = ps.getResultSet();
    // getInt returns 0 for SQL NULL, so a missing vintage, price or keep_til arrives as 0.
    while (rs.next()) {
      winery = rs.getInt("winery");
      w = wineries.findIdNameForId(winery);

      region = rs.getInt("region");
      r = regions.findIdNameForId(region);

      variety = rs.getInt("variety");
      v = varieties.findIdNameForId(variety);

      style = rs.getInt("style");
      s = styles.findIdNameForId(style);

      location = rs.getInt("location");
      l = locations.findIdNameForId(location);

      vintage = rs.getInt("vintage");
      keepTil = rs.getInt("keep_til");
      notes = rs.getString("notes");
      name = rs.getString("name");
      quantity = rs.getInt("quantity");
      price = rs.getInt("price");
      id = rs.getInt("id");

      Bottle b = new Bottle(w, r, v, vintage, keepTil, notes, price, quantity, l, s, name, id);
      bottles.add(b);
    }
    DbUtils.closeStatement(ps);
  }

  /**
   * Saves the reference bottle to the database.
   * <p/>
   * Does not check for duplicates, just saves all records as they are.
   *
   * @param bottle The bottle to be saved.
   * @throws java.sql.SQLException 
   */
  public void saveBottle(Bottle bottle) throws SQLException {
    String q;
    PreparedStatement ps;
    boolean isNewBottle;
    int paramIndex;
    
    // A null id marks a bottle never stored; the insert leaves the id to the database.
    isNewBottle = bottle.getId() == null;

    if (isNewBottle) {
      q = "insert into bottles (winery, region, variety, vintage, keep_til, notes, price, quantity, location, style, name) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    } else {
      q = "update bottles set winery=?, region=?, variety=?, vintage=?, keep_til=?, notes=?, price=?, quantity=?, location=?, style=?, name=? where id = ?";
    }
    
    ps = connection.prepareStatement(q);
    
    // Bind order must match the column order of both statements. For an update the 12th parameter
    // is the where-clause id.
    paramIndex = 1;
    ps.setInt(paramIndex++, bottle.getWinery().getId());
    ps.setInt(paramIndex++, bottle.getRegion().getId());
    ps.setInt(paramIndex++, bottle.getVariety().getId());
    ps.setInt(paramIndex++, bottle.getVintage());
    ps.setInt(paramIndex++, bottle.getKeepTil());
    ps.setString(paramIndex++, bottle.getNotes());
    ps.setInt(paramIndex++, bottle.getPrice());
    ps.setInt(paramIndex++, bottle.getQuantity());
    ps.setInt(paramIndex++, bottle.getLocation().getId());
    ps.setInt(paramIndex++, bottle.getStyle().getId());
    ps.setString(paramIndex++, bottle.getName());
    
    if(!isNewBottle) {
      ps.setInt(paramIndex++, bottle.getId());
    }
    ps.executeUpdate();
    DbUtils.closeStatement(ps);
    
    /* If bottle is new, re-read all the bottles so the new ID is captured. */
    if(isNewBottle) {
      // Clear first, or every existing bottle would be appended a second time by readBottles().
      // The bottle passed in is not changed here and keeps its null id.
      bottles.clear();
      readBottles();
    }
    fireDataUpdated();
  }
  
  /**
   * Remove a bottle from the database.
   * @param bottle the bottle to remove
   * @throws SQLException if a database error occurs
   */
  public void deleteBottle(Bottle bottle) throws SQLException {
    String q = "delete from bottles where id = "+bottle.getId();
    PreparedStatement ps = connection.prepareStatement(q);
    ps.executeUpdate();
    DbUtils.closeStatement(ps);
    // Removes the first element equal to the bottle, after the row has been deleted.
    bottles.remove(bottle);
    fireDataUpdated();
  }

  private void readWineryRegions() throws SQLException {
    String q = "select * from default_regions";
    PreparedStatement ps = connection.prepareStatement(q);
    ps.execute();

    Integer winery, region;
    ResultSet rs = ps.getResultSet();
    // A repeated winery_id overwrites the earlier row's region in the map.
    while (rs.next()) {
      winery = rs.getInt("winery_id");
      region = rs.getInt("region_id");

      wineryRegions.put(winery, region);
    }
    DbUtils.closeStatement(ps);
  }
  
  /**
   * Set the defualt region for a winery (overwrite if already there).
   * @param winery winery
   * @param region region
   * @throws SQLException 
   */
  public void setWineryRegion(Integer winery, Integer region) throws SQLException {
    String q;
    PreparedStatement ps = null;
    boolean isNewRecord;
    int paramIndex;
    
    try{
      // Insert versus update is decided from the in-memory map, so the map must mirror the table.
      // That is why the map is updated only after executeUpdate succeeds.
      isNewRecord = !wineryRegions.containsKey(winery);
      
      if(isNewRecord) {
        q = "insert into default_regions (region_id, winery_id) values (?, ?)";
      }else{
        q = "update default_regions set region_id=? where winery_id=?";
      }
      
      ps = connection.prepareStatement(q);

      paramIndex = 1;
      // Both statements take region first and winery second, so one binding sequence serves
      // either.
      ps.setInt(paramIndex++, region);
      ps.setInt(paramIndex++, winery);

      ps.executeUpdate();

      DbUtils.closeStatement(ps);

      wineryRegions.put(winery, region);
    }catch(SQLException ex) {
      DbUtils.closeStatement(ps);
      throw ex;
    }
  }

  /**
   * Get the default region for a winery.
   * @param winery
   * @return default region, or null if not set.
   */
  public Integer getDefaultRegion(Integer winery) {
    return wineryRegions.get(winery);
  }
  
  /**
   * Delete default region. If it hasn't been set, nothing happens.
   * @param winery 
   */
  public void deleteDefaultRegion(Integer winery) {
    PreparedStatement ps = null;
    
    try {
      String q = "delete from default_regions where winery_id = "+winery;
      ps = connection.prepareStatement(q);
      ps.executeUpdate();

      DbUtils.closeStatement(ps);
      
      // The map entry is dropped only after the delete succeeds. On failure the exception is
      // logged, not rethrown, and the map keeps the entry.
      wineryRegions.remove(winery);
    } catch (SQLException ex) {
      DbUtils.closeStatement(ps);
      DbUtils.logSQLException(this.getClass(), "deleteDefaultRegion", ex);
    }
  }

  private void readVarietyStyles() throws SQLException {
    String q = "select * from default_styles";
    PreparedStatement ps = connection.prepareStatement(q);
    ps.execute();

    Integer variety, style;
    ResultSet rs = ps.getResultSet();
    while (rs.next()) {
      variety = rs.getInt("variety_id");
      style = rs.getInt("style_id");

      // A repeated variety_id overwrites the earlier row's style.
      varietyStyles.put(variety, style);
    }
    DbUtils.closeStatement(ps);
  }
  
  /**
   * Set the default style for a variety (overwrting if already there).
   * @param variety 
   * @param style 
   * @throws java.sql.SQLException 
   */
  public void setVarietyStyle(Integer variety, Integer style) throws SQLException {
    String q;
    PreparedStatement ps = null;
    boolean isNewRecord;
    int paramIndex;
    
    try{
      isNewRecord = !varietyStyles.containsKey(variety);
      
      if(isNewRecord) {
        q = "insert into default_styles(style_id, variety_id) values (?, ?)";
      }else{
        q = "update default_styles set style_id=? where variety_id=?";
      }
      
      ps = connection.prepareStatement(q);

      paramIndex = 1;
      // Style then variety matches the parameter order of both the insert and the update.
      ps.setInt(paramIndex++, style);
      ps.setInt(paramIndex++, variety);
      ps.executeUpdate();

      DbUtils.closeStatement(ps);

      // The map is changed only after the database write succeeds, keeping the insert/update
      // choice above correct.
      varietyStyles.put(variety, style);
    }catch(SQLException ex) {
      DbUtils.closeStatement(ps);
      throw ex;
    }
  }

  /**
   * Get default style for variety, or null if not set.
   * @param variety 
   * @return
   */
  public Integer getDefaultStyle(Integer variety) {
    return varietyStyles.get(variety);
  }
  
  /**
   * Delete a default style. If none has been set, nothing happens.
   * @param variety 
   */
  public void deleteDefaultStyle(Integer variety) {
    PreparedStatement ps = null;
    
    try {
      String q = "delete from default_styles where variety_id = "+variety;
      ps = connection.prepareStatement(q);
      ps.executeUpdate();

      DbUtils.closeStatement(ps);
      
      varietyStyles.remove(variety);
    } catch (SQLException ex) {
      DbUtils.closeStatement(ps);
      DbUtils.logSQLException(this.getClass(), "deleteDefaultStyle", ex);
    }
  }

  public void addUpdateListener(UpdateListener l) {
    listenerList.add(UpdateListener.class, l);
  }

  public void removeUpdateListener(UpdateListener l) {
    listenerList.remove(UpdateListener.class, l);
  }

  /**
   * Notify interested listeners that this list's state may have switched.
   * <p/>
   * It's up to the listener to check the state of the list.
   */
  private void fireDataUpdated() {
    for(UpdateListener l : listenerList.getListeners(UpdateListener.class)) {
      l.dataUpdated();
    }
  }

  /**
   * Returns the live list. The table model and view index into it by model row.
   */
  public List<Bottle> getBottles() {
    return bottles;
  }

  public IdNameList getLocations() {
    return locations;
  }

  public IdNameList getRegions() {
    return regions;
  }

  public IdNameList getStyles() {
    return styles;
  }

  public IdNameList getVarieties() {
    return varieties;
  }

  public Map<Integer, Integer> getVarietyStyles() {
    return varietyStyles;
  }

  public IdNameList getWineries() {
    return wineries;
  }

  public Map<Integer, Integer> getWineryRegions() {
    return wineryRegions;
  }
  
  public boolean isDataOk() {
    return dataOk;
  }
  
}
