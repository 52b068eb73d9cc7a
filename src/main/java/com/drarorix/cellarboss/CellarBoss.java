/*
 * Starts the application and builds its main window. The constructor loads a properties file from
 * the user's home directory. If that file is missing, it runs a modal dialog to choose a database
 * folder, saves the choice and creates the tables. It then passes the properties to
 * DatabaseConnection, checks the schema version against 3, reads the wine list and adds one tab
 * per managed list. Static fields hold the splash screen, the frame and the wine list for main,
 * repack and getWineList. A shutdown hook and closeApplication share the alreadyClosed flag, so
 * the connection is not closed twice.
 */
package com.drarorix.cellarboss;

import com.drarorix.cellarboss.util.DatabaseConnection;
import com.drarorix.cellarboss.util.DbUtils;

import java.awt.SplashScreen;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Display main CellarBoss window.
 *
 */
public class CellarBoss extends JFrame {
    
    /**
     * Splash screen.
     */
    private static SplashScreen splash;
    
    /**
     * The wine list.
     */
    private static WineList wineList;
    
    /**
     * The user-defined configuration.
     */
    private Properties userProps;
    
    /**
     * Dialog used to locate the database (if defauilt doesn't exist).
     */
    private CreateDatabaseDialog createDialog;
    
    /**
     * Flag to stop Shutdown Hook doing anything if connection has
     * already been closed.
     */
    private boolean alreadyClosed = false;
    
    /**
     * The main frame, used by {@link #repack()}.
     */
    private static JFrame thisFrame;
    
    /**
     * Logger.
     */
    private static Logger logger = Logger.getLogger(CellarBoss.class.getName());
    
    /**
     * The menu fields are created and wired in initComponents, so they are null until the
     * constructor calls it.
     */
    private JMenuItem aboutMenuItem;
    private JMenuItem contentsMenuItem;
    private JMenuItem drinkNextMenuItem;
    private JMenuItem exitMenuItem;
    private JMenu fileMenu;
    private JMenu helpMenu;
    private JMenuBar menuBar;
    private JMenu reportMenu;
    private JMenuItem showMenuItem;
    /**
     * Receives the six list views only after initComponents has created it.
     */
    private JTabbedPane tabbedPane;
    
    /**
     * Constructor
     */
    public CellarBoss() {
      
        // Stored statically so repack can pack this frame from code that holds no reference to it.
        thisFrame = this;
        
        // Add a shutdown hook t close database connection if the user aborts
        // the application.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            // The hook runs while the JVM shuts down, including after any System.exit call in this
            // class or a close of the window.
            @Override
            public void run() {
                // closeApplication sets the flag after closing the connection, so the exit it
                // starts does not trigger a second close here.
                if (!alreadyClosed) {
                    DatabaseConnection.closeConnection();
                }
            }
        });
        
        // look in user's home directory for configuration files

        String userConfig = System.getProperty("user.home");
        // Builds a path of the form <home><separator>CellarBoss.config, using the platform's own
        // separator.
        userConfig += System.getProperty("file.separator");
        userConfig += "CellarBoss.config";
        
        userProps = new Properties();

        // load configuration
        FileReader reader;
        // A missing file is the first-run case and leads to the setup dialog; any other read error
        // is logged and ends the program with status 1.
        try {
            reader = new FileReader(userConfig);
            userProps.load(reader);
            reader.close();
        } catch (FileNotFoundException ex) {
            // could not load config file: no previous database?
            createDialog = new CreateDatabaseDialog(null, true);
            // The splash is closed and cleared before the modal dialog opens so it cannot cover
            // it; main then finds it null and skips closing it again.
            if (splash != null) {
                splash.close();
                splash = null;
            }
            createDialog.setLocationRelativeTo(null);
            createDialog.setVisible(true);
            // Only the OK button gives RET_OK; Cancel or closing the window leaves RET_CANCEL, and
            // the program exits with status 0.
            if (createDialog.getReturnStatus() == CreateDatabaseDialog.RET_OK) {
                // create the database
                FileWriter writer = null;
                try {
                    // The chosen folder is stored under derby.system.home and written to the
                    // config file, so the next start takes the normal load path.
                    userProps.setProperty("derby.system.home", createDialog.getSelectedPath());
                    writer = new FileWriter(userConfig);
                    userProps.store(writer, "CellarBoss database config");

                    // The properties must be set before getConnection so that the new connection
                    // uses the chosen folder.
                    DatabaseConnection.setProperties(userProps);
                    // create the tables
                    try {
                        // Table creation failing is fatal: the error is shown, logged, and the
                        // program exits with status 1.
                        DbUtils.createDatabaseTables(DatabaseConnection.getConnection());
                    } catch (SQLException ex1) {
                        JOptionPane.showMessageDialog(this,
                                "Failed to create the database tables : " + ex1.getMessage(),
                                "Create Failed",
                                JOptionPane.ERROR_MESSAGE);
                        DbUtils.logSQLException(getClass(), "Create Database Failed", ex1);
                        System.exit(1);
                    }
                } catch (IOException ex1) {
                    logger.log(Level.SEVERE, null, ex1);
                    System.exit(1);
                } finally {
                    try {
                        writer.close();
                    } catch (IOException ex1) {
                        logger.log(Level.SEVERE, null, ex1);
                    }
                }
            } else {
                logger.log(Level.INFO, "Startup cancelled.");
                System.exit(0);
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, null, ex);
            System.exit(1);
        }


        // database should exist with this version of the code, though we
        // may be dealing with an older version of the database.
        
        try {
            // Needed here for the normal path, where the config was loaded but not yet handed
            // over; on first run it repeats the earlier call with the same properties.
            DatabaseConnection.setProperties(userProps);
            // compare current and required (3) database versions
            int dbVersion = DbUtils.getDatabaseVersion(DatabaseConnection.getConnection());
            // Version 3 is the schema this code expects. For example, a version 1 database is
            // upgraded from 1 to 3 after the user confirms. A version 4 database shows a mismatch
            // message and exits with status 1.
            if (dbVersion < 3) {
                // database is older: update it
                int resp = JOptionPane.showConfirmDialog(
                        this,
                        "<html>About to update the database<br> from Version "
                            + dbVersion
                            + " to Version "
                            + 3
                            + "</html>",
                        "Update Database",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);
                // Declining the upgrade exits with status 0 before anything is read.
                if (resp == JOptionPane.OK_OPTION) {
                    DbUtils.updateSchema(DatabaseConnection.getConnection(), dbVersion, 3);
                } else {
                    System.exit(0);
                }
            } else if (dbVersion > 3) {
                StringBuilder sbDialog = new StringBuilder();
                sbDialog.append("<html>You seem to be using a new database (<b>Version ");
                sbDialog.append(dbVersion).append("</b>)<br>");
                sbDialog.append("with an older version of the program (<b>Version ").append(3).append("</b>).<br><br>");
                sbDialog.append("Please download the latest version of CellarBoss from<br><br>");
                sbDialog.append("<tt>http://cellarboss.example</tt>");
                JOptionPane.showMessageDialog(this,
                        sbDialog.toString(),
                        "Version Mismatch",
                        JOptionPane.ERROR_MESSAGE);

                System.exit(1);
            }
            
            // read in the database
            wineList = new WineList(userProps);
            wineList.readDatabase();
            
            
        } catch (SQLException ex) {
            // Each message returned by getMessages goes on its own line of the HTML error dialog.
            List<String> messages = DbUtils.getMessages(ex);
            StringBuilder sbDialog = new StringBuilder();
            for (String m : messages) {
                sbDialog.append(m);
                sbDialog.append("<br />");
            }
            JOptionPane.showMessageDialog(
                    this,
                    "<html>Failed to read the database<br>" +
                    sbDialog.toString() + "</html>",
                    "Read Failed",
                    JOptionPane.ERROR_MESSAGE);
            DbUtils.logSQLException(getClass(), "Read Failed", ex);
            System.exit(1);
        }
        
        
        // initComponents creates tabbedPane, so the tabs can only be added after this call.
        initComponents();
        tabbedPane.add("Bottles", new WineListView(wineList));
        // The Wineries and Varieties views also get the regions and the styles, and those lists
        // have their own tabs.
        tabbedPane.add("Wineries", new WineriesManagerView(wineList.getWineries(), wineList.getRegions()));
        tabbedPane.add("Regions", new IdNameManagerView(wineList.getRegions()));
        tabbedPane.add("Varieties", new VarietiesManagerView(wineList.getVarieties(), wineList.getStyles()));
        tabbedPane.add("Styles", new IdNameManagerView(wineList.getStyles()));
        tabbedPane.add("Locations", new IdNameManagerView(wineList.getLocations()));
        // Packed again because the tabs were added after the pack inside initComponents.
        pack();
        setLocationRelativeTo(null);
        
    }
    
    /**
     * Pack me.
     */
    public static void repack() {
        // Requires a CellarBoss to have been constructed, since thisFrame is set only in the
        // constructor.
        thisFrame.pack();
    }
    
    /**
     * @return the wine list read from the database
     */
    public static WineList getWineList() {
        // Stays null until the constructor has read the database.
        return wineList;
    }
    
    /**
     * Fills the given compiled report in the background and shows it.
     *
     * @param reportFileName classpath resource name of the report
     */
    private void generateReport(final String reportFileName) {
        // The fill runs off the event thread so the window stays responsive; done runs back on the
        // event thread to show the result.
        SwingWorker<JasperPrint, Object> w = new SwingWorker<JasperPrint, Object>() {
            @Override
            protected JasperPrint doInBackground() throws Exception {
                // The report is found on the classpath by name, with no parameters, and filled
                // through the shared connection; the stream closes once the fill returns.
                try (InputStream is = this.getClass().getClassLoader().getResourceAsStream(reportFileName)) {
                    return JasperFillManager.fillReport(is, null, DatabaseConnection.getConnection());
                }
            }

            @Override
            protected void done() {
                // Re-enabled whether the fill succeeded or failed, undoing the disable made before
                // the worker started.
                reportMenu.setEnabled(true);
                try {
                    // get() throws ExecutionException if the fill failed, and then the error is
                    // shown instead of a viewer. false keeps the application running when the
                    // viewer is closed.
                    JasperViewer.viewReport(get(), false);
                } catch (InterruptedException ex) {
                    logger.log(Level.SEVERE, null, ex);
                } catch (ExecutionException ex) {
                    logger.log(Level.SEVERE, null, ex);
                    // The cause is passed as the message object, so the dialog shows its string
                    // form.
                    JOptionPane.showMessageDialog(CellarBoss.this, ex.getCause(), "Report Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        // Disabling the menu while a report fills stops a second report from starting at the same
        // time.
        reportMenu.setEnabled(false);
        w.execute();
    }
    
    /**
     * Closes the database connection and exits.
     */
    private void closeApplication() {
        // The connection is closed before the flag is set and before exit, so the shutdown hook
        // finds nothing left to do.
        DatabaseConnection.closeConnection();
        alreadyClosed = true;
        System.exit(0);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        tabbedPane = new JTabbedPane();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        exitMenuItem = new JMenuItem();
        reportMenu = new JMenu();
        showMenuItem = new JMenuItem();
        drinkNextMenuItem = new JMenuItem();
        helpMenu = new JMenu();
        contentsMenuItem = new JMenuItem();
        aboutMenuItem = new JMenuItem();

        // Closing the window exits without calling closeApplication; the shutdown hook then closes
        // the connection, because alreadyClosed is still false.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("CellarBoss");
        getContentPane().add(tabbedPane, java.awt.BorderLayout.CENTER);
        tabbedPane.getAccessibleContext().setAccessibleName("Bottles");

        fileMenu.setMnemonic('F');
        // All menu texts come from this bundle, and a missing key throws MissingResourceException
        // while the frame is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/drarorix/cellarboss/Bundle"); // NOI18N
        fileMenu.setText(bundle.getString("CellarBoss.menuBar.FileMenu.text")); // NOI18N

        exitMenuItem.setText(bundle.getString("CellarBoss.menuBar.FileMenu.exitMenuItem.text")); // NOI18N
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        reportMenu.setMnemonic('R');
        reportMenu.setText(bundle.getString("CellarBoss.menuBar.reportMenu.text")); // NOI18N

        showMenuItem.setMnemonic('W');
        showMenuItem.setText(bundle.getString("CellarBoss.menuBar.reportMenu.showMenuItem.text")); // NOI18N
        showMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showMenuItemActionPerformed(evt);
            }
        });
        reportMenu.add(showMenuItem);

        drinkNextMenuItem.setMnemonic('D');
        drinkNextMenuItem.setText(bundle.getString("CellarBoss.menuBar.reportMenu.drinkNextMenuItem.text")); // NOI18N
        drinkNextMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                drinkNextMenuItemActionPerformed(evt);
            }
        });
        reportMenu.add(drinkNextMenuItem);

        menuBar.add(reportMenu);

        helpMenu.setText(bundle.getString("CellarBoss.menuBar.helpMenu.text")); // NOI18N

        contentsMenuItem.setText(bundle.getString("CellarBoss.menuBar.helpMenu.contentsMenuItem.text")); // NOI18N
        helpMenu.add(contentsMenuItem);

        aboutMenuItem.setText(bundle.getString("CellarBoss.menuBar.helpMenu.aboutMenuItem.text")); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        pack();
    }
    // </editor-fold>

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Goes through closeApplication so the connection is closed before the JVM exits.
        closeApplication();
    }

    private void showMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Both report items share generateReport and differ only in the compiled report resource
        // they load.
        generateReport("wineReport.jasper");
    }

    private void drinkNextMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        generateReport("drinkingReport.jasper");
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // The look and feel and the frame are set up on the event dispatch thread, as Swing
        // requires.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // getSplashScreen returns null when no splash image was configured at launch,
                // which is why every later use checks for null.
                splash = SplashScreen.getSplashScreen();
                try {
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        // Nimbus is used when it is installed; otherwise the default look and feel
                        // stays, and the empty catch ignores any error from setting it.
                        if ("Nimbus".equals(info.getName())) {
                            UIManager.setLookAndFeel(info.getClassName());
                            break;
                        }
                    }
                } catch (Exception e) {
                    // If Nimbus is not available, you can set the GUI to another look and feel.
                }
                // The constructor can end the JVM through System.exit during setup, so the frame
                // is shown only if setup completes.
                CellarBoss cm = new CellarBoss();
                // May already be null if the constructor closed the splash before showing the
                // create-database dialog, or closed by AWT when the update dialog was shown.
                if (splash != null && splash.isVisible()) {
                    splash.close();
                }
                cm.setVisible(true);
            }
        });

    }
}
