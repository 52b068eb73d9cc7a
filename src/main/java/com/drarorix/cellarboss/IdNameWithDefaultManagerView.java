package com.drarorix.cellarboss;

import com.drarorix.cellarboss.util.DbUtils;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Encapsulates behaviour for an id/name/selector manager view (such as for
 * producers and their districts.
 */
public abstract class IdNameWithDefaultManagerView extends IdNameManagerView
        implements IdNameList.UpdateListener {
    
    protected IdNameSelector idNameSelector;
    protected JLabel defaultLabel;

    public IdNameWithDefaultManagerView(
            IdNameList idNameList,
            IdNameList idNameSelectorList,
            String defaultLabelText) {
        // The super constructor calls setTableModel and setInputCheckListener while idNameSelector
        // is still null, so overrides of those must not use it.
        super(idNameList);

        defaultLabel = new JLabel(defaultLabelText);
        idNameSelector = new IdNameSelector(idNameSelectorList);

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        // Columns 2 and 3 are the gap the base view leaves between the name field and the id
        // label.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 9, 0, 0);
        getDetailPanel().add(defaultLabel, gridBagConstraints);

        // Reuses the constraints above, keeping the EAST anchor.
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        getDetailPanel().add(idNameSelector, gridBagConstraints);
        
        // The cast picks the IdName overload, since a bare null would be ambiguous with
        // setSelected(Integer). This clears the first item auto-selected by the selector's
        // constructor.
        idNameSelector.setSelected((IdName) null);
        // Refills the selector whenever its source list changes.
        idNameSelectorList.addUpdateListener(this);
    }
    //-------------------------------------------------------------------------
    // UpdateListener implementation
    //-------------------------------------------------------------------------
    /**
     * Handle update events from the list of selector records.
     */
    public void idNameDataUpdated() {
        setSelectorModels();
    }
    //-------------------------------------------------------------------------
    // Overridden parent methods
    //-------------------------------------------------------------------------
    /**
     * Set the table model for the IdNameSelector component.
     */
    public abstract void setSelectorModels();

    /**
     * Save the current record.
     * @return True if saved successfully, false otherwise.
     */
    @Override
    protected boolean saveRecord() {
        // Save the base record first.
        boolean saved = super.saveRecord();

        // Save the default record, giving priority to the base record save error if any.
        try {
            // The default is saved only after the base record is stored, so a new record already
            // has a row.
            if (saved) {
                saved = saveDefaultRecord();
            }
        } catch (SQLException ex) {
            saved = false;
            DbUtils.logSQLException(this.getClass(), "IdNameWithDefault Save Failed", ex);
            JOptionPane.showMessageDialog(this, ex, "Save Error", JOptionPane.ERROR_MESSAGE);
        }
        return saved;
    }

    /**
     * Clear the input fields: should be done after saving.
     */
    @Override
    protected void clearFields() {
        super.clearFields();
        // The selector is reset too, so the next new record starts with no default.
        idNameSelector.setSelected((IdName) null);
    }
    //-------------------------------------------------------------------------
    // Abstract methods to be implemented
    //-------------------------------------------------------------------------
    protected abstract boolean saveDefaultRecord() throws SQLException;
} // end IdNameWithDefaultManagerView
