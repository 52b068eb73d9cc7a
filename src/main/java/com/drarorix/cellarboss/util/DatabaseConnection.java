package com.drarorix.cellarboss.util;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the one connection to the embedded Derby database shared by the whole program.
 */
public class DatabaseConnection {

    /**
     * Name of the database directory Derby creates in the chosen folder.
     */
    private static final String DATABASE_NAME = "CellarBossDB";

    private static Properties properties = new Properties();
    private static Connection connection;
    private static Logger logger = Logger.getLogger(DatabaseConnection.class.getName());

    private DatabaseConnection() {
    }

    /**
     * @param props the user's configuration; derby.system.home names the database folder
     */
    public static void setProperties(Properties props) {
        properties = props;
    }

    /**
     * Opens the database in the folder named by derby.system.home, creating it on first use, and
     * returns the same connection after that.
     *
     * @return the shared connection
     * @throws SQLException if the database cannot be opened
     */
    public static synchronized Connection getConnection() throws SQLException {
        if (connection == null) {
            String home = properties.getProperty("derby.system.home");
            System.setProperty("derby.system.home", home);
            String url = "jdbc:derby:" + new File(home, DATABASE_NAME).getPath() + ";create=true";
            connection = DriverManager.getConnection(url);
        }
        return connection;
    }

    /**
     * Closes the shared connection, if open, and shuts Derby down.
     */
    public static synchronized void closeConnection() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException ex) {
            DbUtils.logSQLException(DatabaseConnection.class, "Close Failed", ex);
        }
        connection = null;
        try {
            // deregister=false keeps the driver registered, so a later getConnection starts
            // Derby again.
            DriverManager.getConnection("jdbc:derby:;shutdown=true;deregister=false");
        } catch (SQLException ex) {
            // A clean shutdown is always reported by Derby as an exception with state XJ015.
            if (!"XJ015".equals(ex.getSQLState())) {
                DbUtils.logSQLException(DatabaseConnection.class, "Shutdown Failed", ex);
            } else {
                logger.log(Level.INFO, "Database shut down.");
            }
        }
    }
}
