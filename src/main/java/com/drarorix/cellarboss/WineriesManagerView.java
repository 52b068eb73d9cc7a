package com.drarorix.cellarboss;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Objects;

/**
 * View extends IdNameWithDefaultManagerView, and provides a default wine region for each
 * winery: sets the default region when a winery is saved, and cleans it up if the winery is deleted.
 */
public class WineriesManagerView extends IdNameWithDefaultManagerView {

  private static final String DEFAULT_LABEL = "Region";

  public WineriesManagerView(IdNameList idNameList, IdNameList idNameSelectorList) {
    super(idNameList, idNameSelectorList, DEFAULT_LABEL);
    idNameSelector.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Deferred to a later event-queue turn, so checkInput runs after the current selector
        // action event has been fully dispatched.
        EventQueue.invokeLater(new Runnable() {

          public void run() {
            checkInput();
          }
        });
      }
    });
  }

  @Override
  protected void setTableModel() {
    // Winery exception: need to use custom table for display.
    getDataTable().setModel(new WineriesIdNameTableModel(idNameList));
  }

  @Override
  public void setSelectorModels() {
    IdName sel = idNameSelector.getSelected();
    idNameSelector.setIdNames(CellarBoss.getWineList().getRegions());
    // Need to reset or model will lose selection.
    idNameSelector.setSelected(sel);
  }

  @Override
  protected void checkInput() {
    boolean enabled = false;
    boolean hasText = getNameFieldText().length() > 0;
    boolean textChanged = !editIdName.getName().equals(getNameFieldText());
    boolean textUnique = !idNameList.containsName(getNameFieldText());

    Integer winery = editIdName.getId();
    Integer region = null;
    if (idNameSelector.getSelected() != null) {
      region = idNameSelector.getSelected().getId();
    }
    // Objects.equals treats no selection and no stored default (both null) as unchanged.
    boolean regionChanged = !Objects.equals(region, CellarBoss.getWineList().getDefaultRegion(winery));

    if (hasText) {
      // Save is allowed when the name is non-empty and either changed to a name not already in the
      // list, or unchanged with a different region. For example, the same name with region 3
      // selected against a stored null enables Save.
      enabled = (textChanged && textUnique) || (!textChanged && regionChanged);
    }
    enableSaveButton(enabled);
  }

  /**
   * Always returns true; database errors are thrown.
   *
   * @return true
   * @throws java.sql.SQLException
   */
  @Override
  protected boolean saveDefaultRecord() throws SQLException {
    // IdName could be new, so ID will have to be looked up.
    Integer winery = CellarBoss.getWineList().getWineries().findIdNameForName(editIdName.getName()).getId();
    // A winery saved with no region chosen has no default.
    if (idNameSelector.getSelected() != null) {
      Integer region = idNameSelector.getSelected().getId();
      CellarBoss.getWineList().setWineryRegion(winery, region);
    }
    return true;
  }

  @Override
  protected void newRecord() {
    super.newRecord();
    // The cast selects the IdName overload, since setSelected also accepts an Integer region id.
    idNameSelector.setSelected((IdName) null);
  }

  @Override
  protected void editRecord() {
    super.editRecord();
    Integer winery = editIdName.getId();
    Integer region = CellarBoss.getWineList().getDefaultRegion(winery);
    idNameSelector.setSelected(region);
  }

  @Override
  protected void deleteRecord() {
    // The winery selected in the table is the one deleted, whatever the edit fields hold.
    IdName winery = idNameList.get(getDataTable().convertRowIndexToModel(getDataTable().getSelectedRow()));
    super.deleteRecord();
    // Its default goes only if the winery did (not after No, or a Delete Error). A failure here is
    // logged inside deleteDefaultRegion and not thrown to this method.
    if (!idNameList.contains(winery)) {
      CellarBoss.getWineList().deleteDefaultRegion(winery.getId());
    }
  }
}
