package com.drarorix.cellarboss;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Encapsulates behaviour for a list (combo box) selector for {@link IdName} objects.
 */
public class IdNameSelector extends JPanel {

    private JComboBox<IdName> nameCombo;
    
    public IdNameSelector() {
        initComponents();
    }

    /**
     * Adding to an empty combo box selects the first item, so a selection exists after
     * construction unless it is cleared.
     */
    public IdNameSelector(List<IdName> items) {
        initComponents();
        for (IdName i : items) {
            nameCombo.addItem(i);
        }
    }
    //-------------------------------------------------------------------------

    /**
     * Set the contents of this selector.
     * @param items The List of IdName objects containing the contents.
     */
    public void setIdNames(List<IdName> items) {
        // Refilling fires selection changes and ends with the first item selected. A caller
        // wanting to keep a selection must restore it afterwards.
        nameCombo.removeAllItems();
        for (IdName i : items) {
            nameCombo.addItem(i);
        }
    }

    /**
     * Get the selected object from this selector.
     * @return The selected IdName object.
     */
    public IdName getSelected() {
        // Null when nothing is selected.
        return (IdName) nameCombo.getSelectedItem();
    }

    /**
     * Set the selected object in this selector.
     * @param item The object to be selected.
     */
    public void setSelected(IdName item) {
        nameCombo.setSelectedItem(item);
    }

    /**
     * Set the selected object in this selector.
     * @param id The id of the object to be selected.
     */
    public void setSelected(Integer id) {
        if (id != null) {
            // Matches by id. If no item has that id, the current selection is left unchanged.
            for (int i = 0; i < nameCombo.getItemCount(); i++) {
                IdName idn = nameCombo.getItemAt(i);
                if (id.equals(idn.getId())) {
                    nameCombo.setSelectedItem(idn);
                    break;
                }
            }
        } else {
            // Null clears the selection.
            nameCombo.setSelectedItem(null);
        }
    }
    //-------------------------------------------------------------------------
    /** Set the component name. */
    @Override
    public void setName(String name) {
        super.setName(name);
        nameCombo.setName(name);
    }

    /** Enable or disable this component. */
    @Override
    public void setEnabled(boolean enabled) {
        // Only the combo box changes state. The panel's own enabled flag is left as it was.
        nameCombo.setEnabled(enabled);
    }

    /**
     * Request focus on this component, returning true if successful.
     * @return True is this component was able to gain focus, false otherwise.
     */
    @Override
    public boolean requestFocusInWindow() {
        return nameCombo.requestFocusInWindow();
    }
    //-------------------------------------------------------------------------
    // Wrapper methods for JComboBox.
    //-------------------------------------------------------------------------
    /**
     * Add an action listener to the combo box.
     * @param l The listener.
     */
    public void addActionListener(ActionListener l) {
        nameCombo.addActionListener(l);
    }
    //--------------------------------------------------------------------------
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        nameCombo = new JComboBox<>();

        setLayout(new BorderLayout());

        // Set font with no bold.
        // Clears only the bold bit and keeps the other style bits. For example, BOLD|ITALIC (3) &
        // ~BOLD (1) gives ITALIC (2).
        nameCombo.setFont(nameCombo.getFont().deriveFont(nameCombo.getFont().getStyle() & ~Font.BOLD));
        add(nameCombo, BorderLayout.CENTER);

    }// </editor-fold>//GEN-END:initComponents

} // end IdNameSelector class
