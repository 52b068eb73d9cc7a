package com.drarorix.cellarboss;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Objects;

/**
 * Encapsulates behaviour for an id/name/selector manager view for grape
 * varieties and their default styles.
 */
public class VarietiesManagerView extends IdNameWithDefaultManagerView {
    private static final String DEFAULT_LABEL = "Style";

    public VarietiesManagerView(IdNameList idNameList, IdNameList idNameSelectorList) {
        super(idNameList, idNameSelectorList, DEFAULT_LABEL);

        // Listen for changes to the selected style; checkInput is deferred
        // using EventQueue.invokeLater().
        idNameSelector.addActionListener(new ActionListener() {
            // Runs on every selection change, including those made by setSelected and setIdNames.
            public void actionPerformed(ActionEvent e) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        checkInput();
                    }
                });
            }});
    }
    //-------------------------------------------------------------------------

    @Override
    protected void setTableModel() {
        // Called from the base constructor, so it may use only idNameList and the table, which are
        // already set.
        getDataTable().setModel(new VarietiesIdNameTableModel(idNameList));
    }

    @Override
    public void setSelectorModels() {
        // Preserve the current style selection.
        IdName sel = idNameSelector.getSelected();
        
        // setIdNames reselects the first item, so the saved selection is restored afterwards.
        idNameSelector.setIdNames(CellarBoss.getWineList().getStyles());

        // Restore the last style selection.
        idNameSelector.setSelected(sel);
    }

    @Override
    protected void checkInput() {
        boolean enabled = false;
        boolean hasText = getNameFieldText().length() > 0;
        // A new record's stored name is empty, so any typed name counts as changed.
        boolean textChanged = !editIdName.getName().equals(getNameFieldText());
        boolean textUnique = !idNameList.containsName(getNameFieldText());

        Integer variety = editIdName.getId();

        Integer style = null;
        if (idNameSelector.getSelected() != null) {
            style = idNameSelector.getSelected().getId();
        }
        // Objects.equals treats two nulls as equal, so no selection and no stored default count as
        // unchanged.
        boolean styleChanged = !Objects.equals(style, CellarBoss.getWineList().getDefaultStyle(variety));

        // Save is enabled for a new, unique name, or for the same name with a different style. A
        // changed name that duplicates another stays disabled even if the style changed.
        if (hasText) {
            // Name is changed and unique.
            if (textChanged && textUnique) {
                enabled = true;
            } else if (!textChanged && styleChanged) {
                // Name not changed, style changed
                enabled = true;
            }
        }

        enableSaveButton(enabled);
    }

    @Override
    protected boolean saveDefaultRecord() throws SQLException {
        // MUST lookup the variety record to get the new id, in case this
        // is a new record and thus the edit record id is null!
        // The lookup relies on names being unique, which checkInput enforces. After an insert the
        // list has been reloaded, so the new row is found here.
        Integer variety = CellarBoss.getWineList().getVarieties().findIdNameForName(editIdName.getName()).getId();
        // A variety saved with no style chosen has no default.
        if (idNameSelector.getSelected() != null) {
            Integer style = idNameSelector.getSelected().getId();
            CellarBoss.getWineList().setVarietyStyle(variety, style);
        }

        return true;
    }

    @Override
    protected void newRecord() {
        super.newRecord();
        // The base newRecord leaves the selector alone, so it is cleared here.
        idNameSelector.setSelected((IdName) null);
    }

    @Override
    protected void editRecord() {
        super.editRecord();
        Integer variety = editIdName.getId();
        // A null default clears the selector through setSelected(Integer).
        Integer style = CellarBoss.getWineList().getDefaultStyle(variety);
        idNameSelector.setSelected(style);
    }

    @Override
    protected void deleteRecord() {
        // The variety selected in the table is the one deleted, whatever the edit fields hold.
        IdName variety = idNameList.get(getDataTable().convertRowIndexToModel(getDataTable().getSelectedRow()));
        super.deleteRecord();
        // Its default goes only if the variety did (not after No, or a Delete Error).
        if (!idNameList.contains(variety)) {
            CellarBoss.getWineList().deleteDefaultStyle(variety.getId());
        }
    }
}
