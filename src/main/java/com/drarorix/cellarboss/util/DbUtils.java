package com.drarorix.cellarboss.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database helpers: statement closing, exception reporting and the schema.
 */
public class DbUtils {

    /**
     * The lookup tables, each a generated id and a name.
     */
    private static final String[] LOOKUP_TABLES = {
        "wineries", "regions", "varieties", "styles", "locations"
    };

    /**
     * At index n, the statements that take the schema from version n - 1 to version n. The tables
     * of version 1 are made by {@link #createVersion1Tables}.
     */
    private static final String[][] SCHEMA_UPDATES = {
        {},
        {},
        // Version 2: each winery's default region. Deleting the winery deletes its default.
        {"create table default_regions ("
            + " winery_id int not null primary key references wineries(id) on delete cascade,"
            + " region_id int not null references regions(id))"},
        // Version 3: each variety's default style. Deleting the variety deletes its default.
        {"create table default_styles ("
            + " variety_id int not null primary key references varieties(id) on delete cascade,"
            + " style_id int not null references styles(id))"}
    };

    private DbUtils() {
    }

    /**
     * Closes the statement, if any, logging a failure.
     *
     * @param s the statement, or null
     */
    public static void closeStatement(Statement s) {
        if (s != null) {
            try {
                s.close();
            } catch (SQLException ex) {
                logSQLException(DbUtils.class, "Close Statement Failed", ex);
            }
        }
    }

    /**
     * Logs each exception of the chain with its message, SQL state and error code.
     *
     * @param c the class reporting the failure
     * @param message what failed
     * @param ex the exception
     */
    public static void logSQLException(Class<?> c, String message, SQLException ex) {
        Logger logger = Logger.getLogger(c.getName());
        for (SQLException e = ex; e != null; e = e.getNextException()) {
            logger.log(Level.SEVERE, message + ": " + e.getMessage() + " (SQL state "
                    + e.getSQLState() + ", error code " + e.getErrorCode() + ")", e);
        }
    }

    /**
     * @param ex the exception
     * @return the message of each exception of the chain
     */
    public static List<String> getMessages(SQLException ex) {
        List<String> messages = new ArrayList<String>();
        for (SQLException e = ex; e != null; e = e.getNextException()) {
            messages.add(e.getMessage());
        }
        return messages;
    }

    /**
     * @param connection the database
     * @return the schema version the database records
     * @throws SQLException if the version cannot be read
     */
    public static int getDatabaseVersion(Connection connection) throws SQLException {
        PreparedStatement ps = connection.prepareStatement("select version from db_version");
        try {
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt("version");
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Creates the tables of the current (version 3) schema in an empty database.
     *
     * @param connection the database
     * @throws SQLException if a table cannot be created
     */
    public static void createDatabaseTables(Connection connection) throws SQLException {
        createVersion1Tables(connection);
        updateSchema(connection, 1, 3);
    }

    /**
     * Version 1: the version table, the lookup tables and the bottles, whose lookup columns refer
     * to the lookup tables, so a record a bottle uses cannot be deleted.
     */
    private static void createVersion1Tables(Connection connection) throws SQLException {
        List<String> statements = new ArrayList<String>();
        statements.add("create table db_version (version int not null)");
        for (String table : LOOKUP_TABLES) {
            statements.add("create table " + table + " ("
                    + " id int generated always as identity primary key,"
                    + " name varchar(100) not null)");
        }
        statements.add("create table bottles ("
                + " id int generated always as identity primary key,"
                + " winery int not null references wineries(id),"
                + " region int not null references regions(id),"
                + " variety int not null references varieties(id),"
                + " vintage int,"
                + " keep_til int,"
                + " notes varchar(1000),"
                + " price int,"
                + " quantity int,"
                + " location int not null references locations(id),"
                + " style int not null references styles(id),"
                + " name varchar(100))");
        execute(connection, statements.toArray(new String[0]));
        PreparedStatement ps = connection.prepareStatement("insert into db_version (version) values (?)");
        try {
            ps.setInt(1, 1);
            ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Applies each schema step from version from to version to, and records the new version.
     *
     * @param connection the database
     * @param from the version the database has
     * @param to the version wanted
     * @throws SQLException if a step fails
     */
    public static void updateSchema(Connection connection, int from, int to) throws SQLException {
        for (int version = from; version < to; version++) {
            execute(connection, SCHEMA_UPDATES[version + 1]);
        }
        PreparedStatement ps = connection.prepareStatement("update db_version set version = ?");
        try {
            ps.setInt(1, to);
            ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
    }

    private static void execute(Connection connection, String[] statements) throws SQLException {
        Statement s = connection.createStatement();
        try {
            for (String q : statements) {
                s.executeUpdate(q);
            }
        } finally {
            closeStatement(s);
        }
    }
}
