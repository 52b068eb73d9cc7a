package com.drarorix.cellarboss;

import com.drarorix.cellarboss.util.DbUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * Encapsulates behaviour for an id/name lookup table.
 */

public class IdNameList extends ArrayList<IdName> {
    //---------------------------------------
    /** 
     * Listener interface for a class to receive notification of change to the
     * set of IdName objects held by an {@link IdNameList} object.
     */
    public interface UpdateListener extends EventListener {
        /**
         * Called by an {@link IdNameList} object to indicate that the underlying
         * data has been updated in some way, such as insert, update or delete
         * operations on the data set.
         */
        public void idNameDataUpdated();
    }
    //---------------------------------------
    private Connection connection;
    private String tableName;
    private EventListenerList listenerList;
    
    public IdNameList(Connection dbConnection, String dbTableName) {
        connection = dbConnection;
        tableName = dbTableName;
        listenerList = new EventListenerList();
    }

    private void closeStatement(Statement s) {
        DbUtils.closeStatement(s);
    }

    /**
     * Read all data records from the table.
     * @throws SQLException
     */
    public void readRecords() throws SQLException {
        PreparedStatement ps = null;
        try {
            // Ordering by name makes list positions, and so table model rows, follow name order
            // rather than id.
            String q = "select * from " + tableName + " order by name";
            ps = connection.prepareStatement(q);
            ps.execute();
            ResultSet rs = ps.getResultSet();
            // Cleared only after the query has run, so a failure preparing or executing it keeps
            // the previous contents. A failure while reading rows leaves a partial list.
            clear();
            while (rs.next()) {
                add(new IdName(rs.getInt("id"), rs.getString("name")));
            }
            closeStatement(ps);
        } catch (SQLException ex) {
            closeStatement(ps);
            throw ex;
        }
    }

    /**
     * Save the id/name to the table, inserting the record if new.
     * @param idName
     * @throws SQLException
     */
    void saveRecord(IdName idName) throws SQLException {
        PreparedStatement ps = null;
        try {
            // A null id marks a record not yet stored. The insert supplies only the name, so the
            // id comes from the database.
            boolean isNewRecord = (idName.getId() == null);
            String q;
            if (isNewRecord) {
                q = "insert into " + tableName +
                        " (name)" +
                        " values (" +
                        "?" +
                        ")";
            } else {
                q = "update " + tableName +
                        " set" +
                        " name=" + "?" +
                        " where id=?";
            }
            ps = connection.prepareStatement(q);
            // JDBC parameters are numbered from 1. The name is always parameter 1, and the id is
            // parameter 2 for an update.
            int paramIndex = 1;
            ps.setString(paramIndex++, idName.getName());
            if (!isNewRecord) {
                ps.setInt(paramIndex++, idName.getId());
            }
            ps.executeUpdate();
            // After an insert the new row and its id exist only in the database, so the whole
            // table is re-read, which also restores name order. After an update the list is not
            // reloaded, so it shows the new name only if idName is the object held in the list.
            if (isNewRecord) {
                readRecords();
            }
            // Fired for updates as well as inserts so listening table models repaint.
            fireDataUpdated();
            closeStatement(ps);
        } catch (SQLException ex) {
            closeStatement(ps);
            throw ex;
        }
    }

    /**
     * Delete the specified id/name object.
     * @param idName The object to be deleted.
     * @throws SQLException If a database error occurs.
     */
    public void deleteRecord(IdName idName) throws SQLException {
        PreparedStatement ps = null;
        try {
            String q = "delete from " + tableName + " where id = " + idName.getId();
            ps = connection.prepareStatement(q);
            ps.executeUpdate();
            closeStatement(ps);
            // The element is removed from the list only after the database delete has succeeded.
            remove(idName);
            fireDataUpdated();
        } catch (SQLException ex) {
            closeStatement(ps);
            throw ex;
        }
    }

    /**
     * Get the {@link IdName} object from this list corresponding to the
     * specified id. Returns null if no object with the specified id is
     * found.
     * @param id The id to find.
     * @return The corresponding IdName object, or null if not found.
     */
    public IdName findIdNameForId(int id) {
        IdName result = null;
        for (IdName in : this) {
            // The first match wins. An empty list returns null.
            if (in.getId() == id) {
                result = in;
                break;
            }
        }
        return result;
    }

    /**
     * Get the {@link IdName} object from this list corresponding to the
     * specified name. Returns null if no object with the specified name
     * is found.
     * @param name The name to find.
     * @return The corresponding IdName object, or null if not found.
     */
    public IdName findIdNameForName(String name) {
        IdName result = null;
        for (IdName in : this) {
            // Matching is exact and case-sensitive. The first match in name order wins.
            if (in.getName().equals(name)) {
                result = in;
                break;
            }
        }
        return result;
    }

    /**
     * Check if this list contains an IdName object with the specified name.
     * @param name The specified name.
     * @return True if this list contains an object with the specified name, false otherwise.
     */
    public boolean containsName(String name) {
        // Uses the same exact, case-sensitive match as findIdNameForName. Returns false for an
        // empty list.
        boolean contains = false;
        for (IdName in : this) {
            if (in.getName().equals(name)) {
                contains = true;
                break;
            }
        }
        return contains;
    }
    //-------------------------------------------------------------------------
    // Listener list handling
    //-------------------------------------------------------------------------
    /**
     * Add a listener to receive notification when the underlying
     * data is updated.
     * @param l The listener.
     */
    public void addUpdateListener(UpdateListener l) {
	listenerList.add(UpdateListener.class, l);
    }

    /**
     * Remove the specified listener from the list for receiving
     * update notifications.
     * @param l The listener.
     */
    public void removeUpdateListener(UpdateListener l) {
	listenerList.remove(UpdateListener.class, l);
    }

    /**
     * Notify registered listeners that the underlying data
     * has been updated.
     */
    private void fireDataUpdated() {
        // getListeners returns a new typed array, so a listener that removes itself during
        // notification does not disturb this loop.
        for (UpdateListener l : listenerList.getListeners(UpdateListener.class)) {
            l.idNameDataUpdated();
        }
    }

    /**
     * Get the SQL database connection.
     * @return The SQL database conneciton.
     */
    Connection getConnection() {
        return connection;
    }
} // end IdNameList
