/*
 * Gives a Swing panel for listing, adding, renaming and deleting the rows of an IdNameList. A
 * sortable table fills the centre, with New, Edit and Delete buttons on the right and a name
 * field, id label and Save button below. The default table model listens to the list, so saves and
 * deletes made through the list refresh the table. A document listener reruns checkInput on every
 * edit of the name field to enable or disable Save, and both Save and Enter go through doSave,
 * which clears the fields only after saveRecord succeeds. Subclasses change the table model, the
 * input check, the save and the field handling through the protected methods, and add controls to
 * the detail panel.
 */
package com.drarorix.cellarboss;

import com.drarorix.cellarboss.util.DbUtils;
import com.drarorix.cellarboss.util.TableColumnWidthSetter;
import com.drarorix.cellarboss.util.TextFieldFocusHandlers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Encapsulates behaviour for an id/name manager view (such as for grape varieties,
 * producers etc.
 */
public class IdNameManagerView extends JPanel implements ListSelectionListener {
    
    /**
     * The list shown in the table and written to on save and delete; the table model reads it by
     * model row index.
     */
    protected IdNameList idNameList;
    /**
     * The record the name field edits; a null id marks a new record, which the list's saveRecord
     * inserts rather than updates.
     */
    protected IdName editIdName;
    /**
     * Built by setInputCheckListener and added to the name field's document in the constructor.
     */
    protected DocumentListener nameCheckListener;

    private TextFieldFocusHandlers focusHandlers = new TextFieldFocusHandlers();
    private FocusAdapter moveToEndFocusListener = focusHandlers.getMoveToEnd();
    private FocusAdapter selectAllFocusListener = focusHandlers.getSelectAll();
    private JPanel controlPanel;
    private JTable dataTable;
    private JButton deleteButton;
    private JPanel detailPanel;
    private JButton editButton;
    private JLabel idLabel;
    private JPanel jPanel;
    private JScrollPane jScrollPane;
    private JTextField nameField;
    private JLabel nameLabel;
    private JButton newButton;
    private JButton saveButton;

    /** Creates new form */
    public IdNameManagerView(IdNameList idNameList) {
        this.idNameList = idNameList;

        initComponents();
        setTableModel();
        // Creates nameCheckListener, which is attached to the name field further down, so this
        // call has to come first.
        setInputCheckListener();
        TableColumnWidthSetter.setColumnWidths(dataTable, false);
        // With auto-resize off, the viewport is set to the summed column widths so the scroll pane
        // fits the columns rather than the default viewport width.
        int prefWidth = dataTable.getColumnModel().getTotalColumnWidth();
        Dimension size = dataTable.getPreferredScrollableViewportSize();
        size.width = prefWidth;
        dataTable.setPreferredScrollableViewportSize(size);
        dataTable.getSelectionModel().addListSelectionListener(this);
        
        // Set contents for new record.
        editIdName = new IdName(null, "");
        // The text is set before the document listener is attached, so no checkInput runs here and
        // Save is disabled explicitly instead.
        nameField.setText("");
        nameField.addFocusListener(selectAllFocusListener);
        nameField.getDocument().addDocumentListener(nameCheckListener);
        idLabel.setText("(NEW)");
        saveButton.setEnabled(false);
        // No row is selected yet, so Edit and Delete start disabled.
        enableControlButtons();
    }

    /**
     * Set the table model, using the objects IdNameTableModel class.
     * This method should be overridden in subclasses if different
     * table models are used.
     */
    protected void setTableModel() {
        dataTable.setModel(new IdNameTableModel(idNameList));
    }

    /**
     * Set the document listener for any changes to input fields,
     * and set the field for doing any input validation.
     */
    protected void setInputCheckListener() {
        // All three document events rerun the check, so typing, deleting and attribute changes
        // each refresh the Save state.
        nameCheckListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                checkInput();
            }
            public void removeUpdate(DocumentEvent e) {
                checkInput();
            }
            public void changedUpdate(DocumentEvent e) {
                checkInput();
            }
        };
    }

    /**
     * Check if the input fields should enable the save button, and perform any
     * other form validation if necessary.
     */
    protected void checkInput() {
        // The match is exact and case-sensitive: with "Merlot" in the list, typing "Merlot"
        // disables Save while "merlot" or "Merlo" enables it. When editing, the record's own
        // unchanged name is already in the list, so Save stays off until the name changes.
        boolean enabled = nameField.getText().length() > 0
                && !idNameList.containsName(nameField.getText());
        enableSaveButton(enabled);
    }

    /**
     * Enable or disable the save button.
     * @param enabled
     */
    protected void enableSaveButton(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    protected boolean isSaveEnabled() {
        return saveButton.isEnabled();
    }

    protected String getNameFieldText() {
        return nameField.getText();
    }
    //-------------------------------------------------------------------------

    private void enableControlButtons() {
        // The table allows a single selection, so this is 0 or 1; Edit and Delete read
        // getSelectedRow, and this keeps their buttons off while it would return -1.
        boolean selected = dataTable.getSelectedRowCount() > 0;
        editButton.setEnabled(selected);
        deleteButton.setEnabled(selected);
    }

    // ListSelectionListener.
    public void valueChanged(ListSelectionEvent e) {
        // Waits for the selection to settle so the buttons update once per change rather than
        // repeatedly during a drag.
        if (!e.getValueIsAdjusting()) {
            enableControlButtons();
        }
    }

    /**
     * Save the current record, clearing the input fields on a successful save.
     */
    private void doSave() {
        boolean saved = saveRecord();
        if (saved) {
            // On failure the typed name stays in the field so the user can retry.
            clearFields();
        }
    }

    /**
     * Save the current IdName record.
     * @return True if saved successfully, false otherwise.
     */
    protected boolean saveRecord() {
        boolean saved = true;
        try {
            // The name is copied into the record before the list save because the list reads it
            // from there; a null id makes the save an insert, after which the list reloads itself.
            editIdName.setName(nameField.getText());
            idNameList.saveRecord(editIdName);
            // Recomputed because a saved name may be wider than the current column.
            TableColumnWidthSetter.setColumnWidths(dataTable, false);
        } catch (SQLException ex) {
            saved = false;
            DbUtils.logSQLException(this.getClass(), "IdName Save Failed", ex);
            // Any SQLException is logged and shown here, so callers only see the false result.
            JOptionPane.showMessageDialog(this, ex, "Save Error", JOptionPane.ERROR_MESSAGE);
        }
        return saved;
    }

    /**
     * Clear the input fields: should be done after saving.
     */
    protected void clearFields() {
        // The new record is set before the text is cleared, so the check the document listener
        // triggers compares against it; clearing non-empty text leaves the field empty, and
        // checkInput then disables Save.
        editIdName = new IdName(null, "");
        nameField.setText("");
        idLabel.setText("(NEW)");
        nameField.requestFocusInWindow();
    }

    /**
     * Same reset as clearFields, but a separate hook, so subclasses can extend starting a new
     * record apart from clearing after a save, as the varieties view does.
     */
    protected void newRecord() {
        editIdName = new IdName(null, "");
        nameField.setText("");
        idLabel.setText("(NEW)");
        nameField.requestFocusInWindow();
    }

    protected void editRecord() {
        // Converts the sorted view's row to the list index; with two rows sorted by name
        // descending, view row 0 is list row 1.
        int row = dataTable.convertRowIndexToModel(dataTable.getSelectedRow());
        // The list's own element is edited, so its id steers a later save to an update; setting
        // the text below fires checkInput.
        editIdName = idNameList.get(row);
        nameField.setText(editIdName.getName());
        // Shows the id in brackets, for example "(7)" for id 7, in place of "(NEW)".
        idLabel.setText("(" + editIdName.getId() + ")");
        nameField.requestFocusInWindow();
    }

    protected void deleteRecord() {
        int row = dataTable.convertRowIndexToModel(dataTable.getSelectedRow());
        IdName idName = idNameList.get(row);
        String name = idName.getName();
        String message = "Are you sure you want to delete '" + name + "'?";
        int yesNo = JOptionPane.showConfirmDialog(this, message,
                "Delete record", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // Only Yes deletes; No or closing the dialog leaves the list and table unchanged.
        if (yesNo == JOptionPane.YES_OPTION) {
            try {
                // On success the list removes the element and fires its update event, which
                // refreshes the table.
                idNameList.deleteRecord(idName);
            } catch (SQLException ex) {
                DbUtils.logSQLException(this.getClass(), "IdName Delete Failed", ex);
                JOptionPane.showMessageDialog(this, ex, "Delete Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Subclasses add controls here; the name row uses grid columns 0, 1, 4 and 5, leaving 2 and 3
     * free.
     */
    protected JPanel getDetailPanel() {
        return detailPanel;
    }

    protected JTable getDataTable() {
        return dataTable;
    }
    //--------------------------------------------------------------------------
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        controlPanel = new JPanel();
        jPanel = new JPanel();
        newButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        detailPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        saveButton = new JButton();
        idLabel = new JLabel();
        jScrollPane = new JScrollPane();
        dataTable = new JTable();

        setLayout(new BorderLayout());

        // One column of any number of rows with 5 pixels between them, so the buttons stack
        // vertically at equal width.
        jPanel.setLayout(new GridLayout(0, 1, 0, 5));

        newButton.setText("New");
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newButtonActionPerformed(evt);
            }
        });
        jPanel.add(newButton);

        editButton.setText("Edit");
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });
        jPanel.add(editButton);

        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        jPanel.add(deleteButton);

        // Wrapping in controlPanel, whose default FlowLayout keeps preferred heights, stops the
        // button column stretching to the full height of the right edge.
        controlPanel.add(jPanel);

        add(controlPanel, BorderLayout.LINE_END);

        detailPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Name");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        detailPanel.add(nameLabel, gridBagConstraints);

        nameField.setColumns(16);
        // Enter in the name field saves as the Save button does, and only when Save is enabled.
        nameField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nameFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        detailPanel.add(nameField, gridBagConstraints);

        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 6);
        detailPanel.add(saveButton, gridBagConstraints);

        idLabel.setText("(NEW)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 9, 0, 3);
        detailPanel.add(idLabel, gridBagConstraints);

        add(detailPanel, BorderLayout.PAGE_END);

        // Clicking a header sorts only the view, so row indexes from the table must be converted
        // before indexing the list.
        dataTable.setAutoCreateRowSorter(true);
        // Columns keep the widths TableColumnWidthSetter gives them and scroll sideways when wider
        // than the view.
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane.setViewportView(dataTable);

        add(jScrollPane, BorderLayout.CENTER);

    }// </editor-fold>//GEN-END:initComponents

    private void newButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_newButtonActionPerformed
        newRecord();
    }//GEN-LAST:event_newButtonActionPerformed

    private void editButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        editRecord();
    }//GEN-LAST:event_editButtonActionPerformed

    private void deleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        deleteRecord();
    }//GEN-LAST:event_deleteButtonActionPerformed

    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        doSave();
    }//GEN-LAST:event_saveButtonActionPerformed

    private void nameFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_nameFieldActionPerformed
        // Reads the button's state, so whatever rules an overridden checkInput applies to Save
        // also govern Enter.
        if (isSaveEnabled()) {
            doSave();
        }
    }//GEN-LAST:event_nameFieldActionPerformed
} // end IdNameManagerView
