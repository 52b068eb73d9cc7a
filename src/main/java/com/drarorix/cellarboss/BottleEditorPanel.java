/*
 * Edits one Bottle at a time. setBottle copies the bottle's values into five lookup selectors and
 * six text fields; saveBottle copies them back into the same object, stores it through
 * wineList.saveBottle, tells the view and loads a fresh Bottle. Every change to a number field or
 * a selector runs checkInput, which keeps Save enabled only while all five selectors have a choice
 * and all four number fields parse. The panel also listens to the five lookup lists, and
 * idNameDataUpdated refills every selector when any one of them changes. The settingValues flag is
 * raised while code sets the selectors, which keeps the winery and variety handlers from
 * overwriting region and style with their defaults.
 */
package com.drarorix.cellarboss;

import com.drarorix.cellarboss.util.DbUtils;
import com.drarorix.cellarboss.util.TextFieldFocusHandlers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor for one bottle, shown below the bottles table. New and Edit in the {@link WineListView}
 * hand it the bottle; Save stores it and clears the editor for a new bottle.
 */
public class BottleEditorPanel extends JPanel implements IdNameList.UpdateListener {

    /**
     * Told through tableChanged only after wineList.saveBottle returns without an error.
     */
    private WineListView view;
    private WineList wineList;
    /**
     * The object setBottle was last given. saveBottle writes the fields into this same object
     * before storing it, so after a failed store it already holds the entered values and stays in
     * the editor.
     */
    private Bottle bottle;

    /**
     * True while the selectors are set by code, so a winery or variety chosen then does not
     * replace the region or style with its default.
     */
    private boolean settingValues;

    /**
     * Supplies one select-all focus listener, which the constructor adds to all six text fields.
     */
    private TextFieldFocusHandlers fh = new TextFieldFocusHandlers();
    private FocusAdapter selectAllFocusListener = fh.getSelectAll();
    private JLabel idLabel;
    private JTextField keepTilField;
    private JLabel keepTilLabel;
    private IdNameSelector locationSelector;
    private JLabel locationLabel;
    private JTextField nameField;
    private JLabel nameLabel;
    private JTextField notesField;
    private JLabel notesLabel;
    private JTextField priceField;
    private JLabel priceLabel;
    private JTextField quantityField;
    private JLabel quantityLabel;
    private IdNameSelector regionSelector;
    private JLabel regionLabel;
    private JButton saveButton;
    private IdNameSelector styleSelector;
    private JLabel styleLabel;
    private IdNameSelector varietySelector;
    private JLabel varietyLabel;
    private JTextField vintageField;
    private JLabel vintageLabel;
    private IdNameSelector winerySelector;
    private JLabel wineryLabel;

    /**
     * @param view the bottles view, told when the bottles change
     * @param wineList the bottles and the lists the selectors offer
     */
    public BottleEditorPanel(WineListView view, WineList wineList) {
        this.view = view;
        this.wineList = wineList;

        // Must run before the loops below, which use the fields and selectors it creates; until it
        // runs they are null.
        initComponents();

        // One listener serves all four number fields. Each insert or removal re-runs checkInput,
        // so Save follows every keystroke; for example, typing "20x" into vintage disables Save
        // until the "x" is removed.
        DocumentListener numberCheckListener = new DocumentListener() {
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
        // Name and notes are left out because checkInput accepts any text in them, even empty
        // text.
        for (JTextField field : new JTextField[] {vintageField, keepTilField, quantityField, priceField}) {
            field.getDocument().addDocumentListener(numberCheckListener);
        }
        for (JTextField field : new JTextField[] {nameField, vintageField, keepTilField, quantityField, priceField, notesField}) {
            field.addFocusListener(selectAllFocusListener);
        }
        // Any action from any of the five selectors re-checks, so choosing or clearing a lookup
        // updates Save at once.
        ActionListener selectorCheckListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkInput();
            }
        };
        for (IdNameSelector selector : new IdNameSelector[] {winerySelector, varietySelector, styleSelector, regionSelector, locationSelector}) {
            selector.addActionListener(selectorCheckListener);
        }

        // Each selector follows its list as records are added, renamed or deleted on their tabs.
        wineList.getWineries().addUpdateListener(this);
        wineList.getVarieties().addUpdateListener(this);
        wineList.getStyles().addUpdateListener(this);
        wineList.getRegions().addUpdateListener(this);
        wineList.getLocations().addUpdateListener(this);

        // A fresh Bottle has null lookups, zero numbers that show as empty fields, and a null id
        // that shows as (NEW). setBottle ends with checkInput, so Save starts in the state those
        // values give.
        setBottle(new Bottle());
    }

    /**
     * Shows the values of the bottle; Save writes them back into it.
     *
     * @param bottle the bottle to edit, or a new one
     */
    public void setBottle(Bottle bottle) {
        this.bottle = bottle;
        // Raised so the winery and variety handlers skip their defaults. Region and style are also
        // set after winery and variety, so the bottle's own values win even if a default were
        // applied.
        settingValues = true;
        winerySelector.setSelected(bottle.getWinery());
        varietySelector.setSelected(bottle.getVariety());
        styleSelector.setSelected(bottle.getStyle());
        regionSelector.setSelected(bottle.getRegion());
        locationSelector.setSelected(bottle.getLocation());
        // Lowered before the text fields are filled, because only the selector handlers read it.
        settingValues = false;
        // A bottle's name and notes may be null, which a JTextField shows as empty.
        nameField.setText(bottle.getName());
        // numberText turns 0 into an empty field; for example, vintage 2015 shows "2015" and
        // vintage 0 shows nothing.
        vintageField.setText(numberText(bottle.getVintage()));
        keepTilField.setText(numberText(bottle.getKeepTil()));
        quantityField.setText(numberText(bottle.getQuantity()));
        priceField.setText(numberText(bottle.getPrice()));
        notesField.setText(bottle.getNotes());
        // Id 42 shows "(42)"; a bottle not yet stored shows "(NEW)".
        idLabel.setText(bottle.getId() == null ? "(NEW)" : "(" + bottle.getId() + ")");
        // Checks once more on the fully loaded values, whatever events the calls above did or did
        // not fire.
        checkInput();
    }

    //-------------------------------------------------------------------------
    // UpdateListener implementation
    //-------------------------------------------------------------------------
    /**
     * Refills the selectors from their lists, keeping each choice that is still in its list.
     */
    public void idNameDataUpdated() {
        // Keeps the refilled selections from triggering the default region or style lookups.
        settingValues = true;
        // An update to any one list refills all five selectors, not just the one whose list
        // changed.
        refill(winerySelector, wineList.getWineries());
        refill(varietySelector, wineList.getVarieties());
        refill(styleSelector, wineList.getStyles());
        refill(regionSelector, wineList.getRegions());
        refill(locationSelector, wineList.getLocations());
        settingValues = false;
        // A choice deleted from its list is now null, which disables Save.
        checkInput();
        // New names may need wider selectors.
        CellarBoss.repack();
    }

    /**
     * Reads the choice before setIdNames replaces the items, then puts it back only when
     * list.contains finds it and clears it otherwise. IdName.equals compares ids only, so a record
     * renamed on its tab equals its old copy.
     */
    private void refill(IdNameSelector selector, IdNameList list) {
        IdName selected = selector.getSelected();
        selector.setIdNames(list);
        selector.setSelected(list.contains(selected) ? selected : null);
    }
    //-------------------------------------------------------------------------

    /**
     * An empty field counts as 0, so 0 shows as an empty field.
     */
    private static String numberText(int value) {
        return value == 0 ? "" : String.valueOf(value);
    }

    private static int parseNumber(JTextField field) {
        // Surrounding spaces are ignored, so " 12 " reads as 12 and a blank field reads as 0.
        String text = field.getText().trim();
        // Integer.parseInt throws NumberFormatException on any other text that is not a whole int,
        // such as "12.5", "abc" or "3000000000", which is past the int range. A sign is accepted,
        // so "-3" reads as -3.
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /**
     * Parses and discards the value; returns true for every text parseNumber accepts, blank text
     * included.
     */
    private static boolean isNumber(JTextField field) {
        try {
            parseNumber(field);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Save is enabled only when every selector has a choice and the number fields hold whole
     * numbers.
     */
    private void checkInput() {
        // The && chain stops at the first failing test, so while a selector is empty the number
        // fields are not parsed. Name and notes are not checked at all.
        boolean enabled = winerySelector.getSelected() != null
                && varietySelector.getSelected() != null
                && styleSelector.getSelected() != null
                && regionSelector.getSelected() != null
                && locationSelector.getSelected() != null
                && isNumber(vintageField)
                && isNumber(keepTilField)
                && isNumber(quantityField)
                && isNumber(priceField);
        saveButton.setEnabled(enabled);
    }

    /**
     * Writes the fields into the bottle and stores it, then clears the editor for a new bottle.
     */
    private void saveBottle() {
        // Save can be clicked only after checkInput has passed, so the selectors are non-null here
        // and parseNumber below does not throw.
        bottle.setWinery(winerySelector.getSelected());
        bottle.setVariety(varietySelector.getSelected());
        bottle.setStyle(styleSelector.getSelected());
        bottle.setRegion(regionSelector.getSelected());
        bottle.setLocation(locationSelector.getSelected());
        // Name and notes are stored as typed, untrimmed and possibly empty.
        bottle.setName(nameField.getText());
        bottle.setVintage(parseNumber(vintageField));
        bottle.setKeepTil(parseNumber(keepTilField));
        bottle.setQuantity(parseNumber(quantityField));
        bottle.setPrice(parseNumber(priceField));
        bottle.setNotes(notesField.getText());
        try {
            // The view update and the reset run only when the store returns normally; an
            // SQLException skips both.
            wineList.saveBottle(bottle);
            view.tableChanged();
            // Loading a fresh Bottle clears the editor, so the next Save stores a new bottle
            // instead of the one just saved.
            setBottle(new Bottle());
        } catch (SQLException ex) {
            // Logs every exception in the chain, then shows the exception in a dialog. The entered
            // values stay in the editor, so Save can be tried again.
            DbUtils.logSQLException(this.getClass(), "Bottle Save Failed", ex);
            JOptionPane.showMessageDialog(this, ex, "Save Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    //--------------------------------------------------------------------------
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds three rows of label and control pairs over columns 0 to 7. Labels are
        // right-aligned with 9 pixels on their left, selectors stretch across their column, and
        // text fields are left-aligned at the width their column count gives.
        wineryLabel = new JLabel();
        // Each selector starts with the items of the list it is later refilled from in
        // idNameDataUpdated.
        winerySelector = new IdNameSelector(wineList.getWineries());
        nameLabel = new JLabel();
        nameField = new JTextField();
        varietyLabel = new JLabel();
        varietySelector = new IdNameSelector(wineList.getVarieties());
        vintageLabel = new JLabel();
        vintageField = new JTextField();
        styleLabel = new JLabel();
        styleSelector = new IdNameSelector(wineList.getStyles());
        regionLabel = new JLabel();
        regionSelector = new IdNameSelector(wineList.getRegions());
        locationLabel = new JLabel();
        locationSelector = new IdNameSelector(wineList.getLocations());
        keepTilLabel = new JLabel();
        keepTilField = new JTextField();
        quantityLabel = new JLabel();
        quantityField = new JTextField();
        priceLabel = new JLabel();
        priceField = new JTextField();
        notesLabel = new JLabel();
        notesField = new JTextField();
        idLabel = new JLabel();
        saveButton = new JButton();

        setLayout(new GridBagLayout());

        wineryLabel.setText("Winery");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(wineryLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(winerySelector, gridBagConstraints);

        nameLabel.setText("Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(nameLabel, gridBagConstraints);

        // Widths in columns: 16 for name and notes, 6 for price, and 4 for vintage, keep 'til and
        // quantity.
        nameField.setColumns(16);
        // Text fields keep their width, so a narrow window does not squeeze them to nothing.
        nameField.setMinimumSize(nameField.getPreferredSize());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(nameField, gridBagConstraints);

        varietyLabel.setText("Variety");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(varietyLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(varietySelector, gridBagConstraints);

        vintageLabel.setText("Vintage");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(vintageLabel, gridBagConstraints);

        vintageField.setColumns(4);
        vintageField.setMinimumSize(vintageField.getPreferredSize());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(vintageField, gridBagConstraints);

        styleLabel.setText("Style");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(styleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(styleSelector, gridBagConstraints);

        regionLabel.setText("Region");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(regionLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(regionSelector, gridBagConstraints);

        locationLabel.setText("Location");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(locationLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(locationSelector, gridBagConstraints);

        keepTilLabel.setText("Keep 'til");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(keepTilLabel, gridBagConstraints);

        keepTilField.setColumns(4);
        keepTilField.setMinimumSize(keepTilField.getPreferredSize());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(keepTilField, gridBagConstraints);

        quantityLabel.setText("Quantity");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(quantityLabel, gridBagConstraints);

        quantityField.setColumns(4);
        quantityField.setMinimumSize(quantityField.getPreferredSize());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(quantityField, gridBagConstraints);

        priceLabel.setText("Price");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(priceLabel, gridBagConstraints);

        priceField.setColumns(6);
        priceField.setMinimumSize(priceField.getPreferredSize());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(priceField, gridBagConstraints);

        notesLabel.setText("Notes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(notesLabel, gridBagConstraints);

        notesField.setColumns(16);
        notesField.setMinimumSize(notesField.getPreferredSize());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(notesField, gridBagConstraints);
        // Replaced by setBottle, which the constructor calls once this method returns.
        idLabel.setText("(NEW)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 9, 0, 3);
        add(idLabel, gridBagConstraints);

        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // Save sits in the bottom-right cell, with 6 pixels on its right and 3 below, unlike the
        // other cells.
        gridBagConstraints.insets = new Insets(3, 3, 3, 6);
        add(saveButton, gridBagConstraints);

        // The default handlers are added here, before the constructor adds the checkInput listener
        // to the same selectors, so both run on each winery or variety action.
        winerySelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                winerySelectorActionPerformed(evt);
            }
        });
        varietySelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                varietySelectorActionPerformed(evt);
            }
        });
    }// </editor-fold>//GEN-END:initComponents

    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        saveBottle();
    }//GEN-LAST:event_saveButtonActionPerformed

    private void winerySelectorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_winerySelectorActionPerformed
        // A winery chosen by the user selects its default region, when it has one.
        IdName winery = winerySelector.getSelected();
        // Skipped while code sets the selectors and when the winery is cleared. A winery without a
        // default region leaves the region as it is.
        if (!settingValues && winery != null) {
            Integer region = wineList.getDefaultRegion(winery.getId());
            if (region != null) {
                // Selects by region id; for example, a default of 7 selects the region record
                // whose id is 7.
                regionSelector.setSelected(region);
            }
        }
    }//GEN-LAST:event_winerySelectorActionPerformed

    private void varietySelectorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_varietySelectorActionPerformed
        // A variety chosen by the user selects its default style, when it has one.
        IdName variety = varietySelector.getSelected();
        // The same guards as for the winery apply. No style is set while code sets the selectors,
        // when the variety is cleared, or when getDefaultStyle finds no default.
        if (!settingValues && variety != null) {
            Integer style = wineList.getDefaultStyle(variety.getId());
            if (style != null) {
                styleSelector.setSelected(style);
            }
        }
    }//GEN-LAST:event_varietySelectorActionPerformed
} // end BottleEditorPanel
