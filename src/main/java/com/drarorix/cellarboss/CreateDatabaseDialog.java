/*
 * Runs a modal setup dialog with two cards: a splash card, then, after Next, a card for choosing a
 * writable folder for the database. The dialog listens to the path field's document, so each edit
 * rechecks the path. OK is enabled only for an existing writable directory, and a warning label is
 * shown or hidden by its text colour. OK, Cancel and the window close button all go through
 * doClose, which records the status and disposes the dialog. The caller then reads getReturnStatus
 * and getSelectedPath.
 */
package com.drarorix.cellarboss;

import java.awt.CardLayout;
import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The dialog is its own DocumentListener, so every change to pathField, whether typed or set by
 * Browse, runs checkPath.
 */
public class CreateDatabaseDialog extends javax.swing.JDialog implements DocumentListener {

    /**
     * The statuses returned by getReturnStatus; cancel is the default until OK is pressed.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    /**
     * Taken from jPanel3 after initComponents has installed it; Next uses it to move from the
     * splash card to the path card.
     */
    private CardLayout cardLayout;
    /**
     * Starts as the home directory and is updated by checkPath; Browse opens its chooser there.
     */
    private String path;
    /**
     * Background and foreground colours of the warning label; painting its text in the background
     * colour hides it.
     */
    private Color errorLabelBg;
    private Color errorLabelFg;
    private javax.swing.JButton browseButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel continueLabel;
    private javax.swing.JLabel imageLabel;
    private javax.swing.JLabel invalidPathLabel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JButton nextButton;
    private javax.swing.JButton okButton;
    private javax.swing.JTextField pathField;
    private javax.swing.JLabel pathLabel;
    private javax.swing.JPanel pathPanel;
    private javax.swing.JPanel splashPanel;

    /**
     * Creates new form CreateDatabaseDialog
     */
    public CreateDatabaseDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Copied into a plain opaque Color from the label's RGB; the foreground keeps the orange
        // set in initComponents.
        Color c = invalidPathLabel.getBackground();
        errorLabelBg = new Color(c.getRGB());
        errorLabelFg = invalidPathLabel.getForeground();

        // The field is filled before the listener is attached, so this first fill does not run
        // checkPath; Next checks it instead.
        path = System.getProperty("user.home");
        pathField.setText(path);
        pathField.getDocument().addDocumentListener(this);

        // The cast holds because initComponents gives jPanel3 a CardLayout.
        cardLayout = (CardLayout) jPanel3.getLayout();


    }

    // <editor-fold defaultstate="collapsed" desc="DocumentListener stuff">
    @Override
    public void changedUpdate(DocumentEvent e) {
        checkPath();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        checkPath();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        checkPath();
    }
    // </editor-fold>

    private void checkPath() {
        // Runs on every insertion, removal and attribute change in the field, and once when Next
        // is pressed.
        path = pathField.getText();
        File f = new File(path);
        // check path exists and is writeable
        boolean valid = f.isDirectory() && f.canWrite();
        okButton.setEnabled(valid);
        // When the path is valid, the text is painted in the label's own background colour, which
        // hides the warning while keeping the layout unchanged.
        invalidPathLabel.setForeground(valid ? errorLabelBg : errorLabelFg);
    }

    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        // Remains RET_CANCEL unless the dialog was closed with OK.
        return returnStatus;
    }

    public String getSelectedPath() {
        // Reads the field itself; because each edit reruns checkPath and OK is enabled only for a
        // valid path, this is a path that passed the check when OK was pressed.
        return pathField.getText();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        nextButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        splashPanel = new javax.swing.JPanel();
        imageLabel = new javax.swing.JLabel();
        continueLabel = new javax.swing.JLabel();
        pathPanel = new javax.swing.JPanel();
        messageLabel = new javax.swing.JLabel();
        pathLabel = new javax.swing.JLabel();
        pathField = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        invalidPathLabel = new javax.swing.JLabel();

        setName("Form"); // NOI18N
        // Closing the window with its close button is treated exactly like Cancel.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/drarorix/cellarboss/Bundle"); // NOI18N
        nextButton.setText(bundle.getString("CreateDatabaseDialog.nextButton.text")); // NOI18N
        nextButton.setName("nextButton"); // NOI18N
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });
        jPanel2.add(nextButton);

        okButton.setText(bundle.getString("CreateDatabaseDialog.okButton.text")); // NOI18N
        // OK starts disabled, and only checkPath enables it, which first happens on Next or on an
        // edit.
        okButton.setEnabled(false);
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jPanel2.add(okButton);

        cancelButton.setText(bundle.getString("CreateDatabaseDialog.cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel2.add(cancelButton);

        jPanel1.add(jPanel2);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

        jPanel3.setName("jPanel3"); // NOI18N
        // The splash card is added first and is shown first; the path card is added second and is
        // the one Next shows.
        jPanel3.setLayout(new java.awt.CardLayout());

        splashPanel.setName("splashPanel"); // NOI18N
        splashPanel.setLayout(new java.awt.BorderLayout());

        imageLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/drarorix/cellarboss/resources/CellarBossSplash.png"))); // NOI18N
        imageLabel.setName("imageLabel"); // NOI18N
        splashPanel.add(imageLabel, java.awt.BorderLayout.CENTER);

        // The background only shows because the label is made opaque below.
        continueLabel.setBackground(new java.awt.Color(255, 255, 255));
        continueLabel.setFont(continueLabel.getFont().deriveFont(continueLabel.getFont().getStyle() | java.awt.Font.ITALIC | java.awt.Font.BOLD, continueLabel.getFont().getSize()+6));
        continueLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        continueLabel.setText(bundle.getString("CreateDatabaseDialog.continueLabel.text")); // NOI18N
        continueLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 1, 4, 1));
        continueLabel.setName("continueLabel"); // NOI18N
        continueLabel.setOpaque(true);
        splashPanel.add(continueLabel, java.awt.BorderLayout.PAGE_END);

        jPanel3.add(splashPanel, "card3");

        pathPanel.setName("pathPanel"); // NOI18N
        pathPanel.setLayout(new java.awt.GridBagLayout());

        messageLabel.setText(bundle.getString("CreateDatabaseDialog.messageLabel.text")); // NOI18N
        messageLabel.setName("messageLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 11, 6);
        pathPanel.add(messageLabel, gridBagConstraints);

        pathLabel.setText(bundle.getString("CreateDatabaseDialog.pathLabel.text")); // NOI18N
        pathLabel.setName("pathLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 6);
        pathPanel.add(pathLabel, gridBagConstraints);

        pathField.setColumns(20);
        pathField.setName("pathField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
        pathPanel.add(pathField, gridBagConstraints);

        browseButton.setText(bundle.getString("CreateDatabaseDialog.browseButton.text")); // NOI18N
        browseButton.setName("browseButton"); // NOI18N
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
        pathPanel.add(browseButton, gridBagConstraints);

        // This orange is the visible warning colour, captured in the constructor as errorLabelFg.
        invalidPathLabel.setForeground(new java.awt.Color(255, 102, 0));
        invalidPathLabel.setText(bundle.getString("CreateDatabaseDialog.invalidPathLabel.text")); // NOI18N
        invalidPathLabel.setName("invalidPathLabel"); // NOI18N
        // Opaque so the label fills its background, which is the colour used to hide the warning
        // text.
        invalidPathLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        pathPanel.add(invalidPathLabel, gridBagConstraints);

        jPanel3.add(pathPanel, "card2");

        getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

        pack();
    }
    // </editor-fold>

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doClose(RET_OK);
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    private void browseButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Limited to directories, since checkPath rejects anything that is not a directory.
        JFileChooser fc = new JFileChooser(path);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int res = fc.showDialog(this, "Ok");
        if (res == JFileChooser.APPROVE_OPTION) {
            // setText fires document events, so checkPath runs on the chosen folder without a
            // direct call.
            pathField.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }

    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // With two cards, one call reaches the path card; disabling the button stops a second call
        // from wrapping back to the splash card.
        cardLayout.next(jPanel3);
        // button should be disabled now because we are on last card
        nextButton.setEnabled(false);
        // Checks the pre-filled home path, because no document event has fired for it yet.
        checkPath();
    }

    private void doClose(int retStatus) {
        // The status is set before hiding, because setVisible(false) on this modal dialog releases
        // the caller blocked in setVisible(true), which then reads it.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }
    /**
     * Defaults to cancel, so any way of closing the dialog other than OK reports RET_CANCEL.
     */
    private int returnStatus = RET_CANCEL;
}
