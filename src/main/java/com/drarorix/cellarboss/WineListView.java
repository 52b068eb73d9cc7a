/*
 * Shows the cellar as a sortable table of bottles, with New, Edit and Delete buttons on the right
 * and a bottle editor below. The table's model wraps the shared WineList, and a selection listener
 * enables Edit and Delete only while a row is selected. New and Edit hand a Bottle to the
 * BottleEditorPanel; Delete asks for confirmation, removes the bottle through the WineList and
 * then resizes the columns. The table sorts its rows, so every selected view row is converted to a
 * model index before it is used to read the bottles list.
 */
package com.drarorix.cellarboss;

import com.drarorix.cellarboss.util.DbUtils;
import com.drarorix.cellarboss.util.TableColumnWidthSetter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Standard view of wine list. It is presented as a table of bottles.
 *
 * The user can open a bottle for viewing and editing.
 */
public class WineListView extends JPanel implements ListSelectionListener {

  private WineList wineList;
  private BottleEditorPanel editor;

  /**
   * Instantiate the view, with table model and associated callbacks.
   *
   * @param wineList The data model for the view.
   */
  public WineListView(WineList wineList) {
    this.wineList = wineList;

    // Must run first: the table, buttons and detail panel used below are created there.
    initComponents();

    // Custom initialisation.
    editor = new BottleEditorPanel(this, wineList);
    bottleDetailPanel.add(editor);

    bottlesTable.setModel(new WineListTableModel(wineList));
    TableColumnWidthSetter.setColumnWidths(bottlesTable, false);

    // Asks for a viewport exactly as wide as all the columns together, keeping the default height,
    // so the scroll pane opens wide enough to show every column.
    int prefWidth = bottlesTable.getColumnModel().getTotalColumnWidth();
    Dimension size = bottlesTable.getPreferredScrollableViewportSize();
    size.width = prefWidth;
    bottlesTable.setPreferredScrollableViewportSize(size);

    bottlesTable.getSelectionModel().addListSelectionListener(this);

    // Nothing is selected yet, so this starts with Edit and Delete disabled.
    enableButtons();
  }

  /**
   * Check table selection state, and enable/disable buttons.
   */
  private void enableButtons() {
    // Selection is single-row, so this count is only ever 0 or 1.
    boolean selected = bottlesTable.getSelectedRowCount() > 0;
    editButton.setEnabled(selected);
    deleteButton.setEnabled(selected);
  }

  /**
   * Recomputes column widths after the data has changed, for example after a delete.
   */
  void tableChanged() {
    TableColumnWidthSetter.setColumnWidths(bottlesTable, true);
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Skips the interim events fired while a selection is still being dragged, acting once it
    // settles.
    if (!e.getValueIsAdjusting()) {
      enableButtons();
    }
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  /* custom settings:
   *  - auto resize off
   *  - auto sort on
   */
  private void initComponents() {

    controlPanel = new JPanel();
    jPanel1 = new JPanel();
    newButton = new JButton();
    editButton = new JButton();
    deleteButton = new JButton();
    bottleDetailPanel = new JPanel();
    jScrollPane1 = new JScrollPane();
    bottlesTable = new JTable();

    setLayout(new BorderLayout());

    // One column with any number of rows and a 5-pixel vertical gap, so the buttons stack at equal
    // size.
    jPanel1.setLayout(new GridLayout(0, 1, 0, 5));

    newButton.setText("New");
    newButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        newButtonActionPerformed(evt);
      }
    });
    jPanel1.add(newButton);

    editButton.setText("Edit");
    editButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        editButtonActionPerformed(evt);
      }
    });
    jPanel1.add(editButton);

    deleteButton.setText("Delete");
    deleteButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        deleteButtonActionPerformed(evt);
      }
    });
    jPanel1.add(deleteButton);

    // The button panel sits inside a FlowLayout panel, so the buttons keep their preferred height
    // and are not stretched down the full edge.
    controlPanel.add(jPanel1);

    add(controlPanel, BorderLayout.LINE_END);

    bottleDetailPanel.setLayout(new BorderLayout());
    add(bottleDetailPanel, BorderLayout.PAGE_END);

    // With the sorter on, view rows and model rows differ, which is why the button handlers
    // convert the row index.
    bottlesTable.setAutoCreateRowSorter(true);
    bottlesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    bottlesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jScrollPane1.setViewportView(bottlesTable);

    add(jScrollPane1, BorderLayout.CENTER);

  }

  private void newButtonActionPerformed(ActionEvent evt) {
    // A new Bottle is handed to the editor with no row behind it.
    editor.setBottle(new Bottle());
  }

  private void editButtonActionPerformed(ActionEvent evt) {
    // Edit is enabled only while a row is selected, so getSelectedRow gives a real view row here.
    int row = bottlesTable.convertRowIndexToModel(bottlesTable.getSelectedRow());
    // The editor gets the same Bottle instance held in the list.
    editor.setBottle(wineList.getBottles().get(row));
  }

  private void deleteButtonActionPerformed(ActionEvent evt) {
    int row = bottlesTable.convertRowIndexToModel(bottlesTable.getSelectedRow());
    Bottle bottle = wineList.getBottles().get(row);
    String message;
    String winery = bottle.getWinery().getName();
    String variety = bottle.getVariety().getName();
    String name = bottle.getName();
    int vintage = bottle.getVintage();
    // Vintage 2015 gives " 2015 ", so the text reads "W 2015 N V"; a vintage of 0 or less gives a
    // single space, "W N V".
    String vintString = vintage > 0 ? " "+vintage+" " : " ";
    message = "<html>";
    message += "You mean to tell me you've drunk all the<br/>";
    // The html wrapper lets JOptionPane render the line break and bold text.
    message += "<b>" + winery + vintString + name + " "+variety+"?</b></html>";
    int yesNo = JOptionPane.showConfirmDialog(
        this,
        message,
        "Delete bottle",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);
    if(yesNo == JOptionPane.YES_OPTION) {
      try {
        // Deletes the row from the database, drops the bottle from the list and fires the update
        // that refreshes the table model.
        wineList.deleteBottle(bottle);
        tableChanged();
      } catch (SQLException ex) {
        // Here the bottle is still in the list, since deleteBottle removes it only after the
        // database delete succeeds.
        DbUtils.logSQLException(this.getClass(), "Delete Bottle Failed", ex);
        JOptionPane.showMessageDialog(this, ex, "Delete Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Assigned in initComponents, which the constructor calls before using them.
   */
  private JPanel bottleDetailPanel;
  private JTable bottlesTable;
  private JPanel controlPanel;
  private JButton deleteButton;
  private JButton editButton;
  private JPanel jPanel1;
  private JScrollPane jScrollPane1;
  private JButton newButton;
}
