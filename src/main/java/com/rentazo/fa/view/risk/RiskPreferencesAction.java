package com.rentazo.fa.view.risk;

import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ColorSchemeFontSettable;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.preferences.ProfitAndLossPrefsView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * This action is registered as an action listener with the ToolBarButton and NTBMenuItem that
 * initiates viewing the preference dialog for RCT.
 * 
 */

public class RiskPreferencesAction extends ViewAction {
  /**
   * Object serialVersionUID.
   */
  private static final long serialVersionUID = 5532910000006597412L;

  /**
   * Parent view on which action is performed.
   */
  protected ColorSchemeFontSettable parentView;

  /**
   * Create a preferences action.
   */
  public RiskPreferencesAction() {
    super();
  }

  /**
   * Creates a preferences action with the specified parent view.
   * 
   * @param parentView ParentView containing the font on which the action is to be performed.
   */
  public RiskPreferencesAction(ColorSchemeFontSettable parentView) {
    // A view given here is replaced whenever the action fires from a toolbar button or menu item.
    this.parentView = parentView;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {

    // Display preferences dialog and apply the chosen settings.
    Object source = e.getSource();

    // Get parent view
    if (source instanceof ToolBarButton) {
      ToolBarButton toolBarBbutton = (ToolBarButton) source;
      ToolBar toolBar = toolBarBbutton.getParentToolBar();
      if (toolBar != null) {
        // parentView is overwritten on each event. An event from another source keeps the previous
        // view.
        parentView = toolBar.getParentView();
      }
    } else if (source instanceof NTBMenuItem) {
      NTBMenuItem menuItem = (NTBMenuItem) source;
      View menuParentView = menuItem.getParentView();
      parentView = menuParentView;
    }

    if (parentView != null) {
      // The cast expects a RiskControlView even though the field type is broader.
      RiskControlView riskControlView = (RiskControlView) parentView;
      RiskPreferencesDialog riskPreferencesDialog = new RiskPreferencesDialog(riskControlView);
      // Results are read once setVisible returns, which expects the dialog to stay open until a
      // button closes it.
      riskPreferencesDialog.setVisible(true);
      // Update data if ok button clicked
      if (riskPreferencesDialog.getOkButtonClicked()) {
        riskControlView.setCurrentFont(riskPreferencesDialog.getSelectedFont());
        ProfitAndLossPrefsView profitAndLossPrefsView =
            riskPreferencesDialog.getProfitAndLossPrefsView();
        // The P/L pane edits a clone of these defaults, so its changes reach the view only through
        // this save on OK.
        OrderEntryDefaults orderEntryDefaults = riskControlView.getDefaults();

        // Save P/L preferences to the view's defaults
        profitAndLossPrefsView.saveTo(orderEntryDefaults);
        // Colors and the currency setting are copied from the dialog only on OK.
        riskPreferencesDialog.updateColorMap();
        riskPreferencesDialog.updateView();
      }
      // Save last selected preferences tab
      riskControlView.setLastSelectedPreferencesTab(riskPreferencesDialog.getSelectedTab());
      riskControlView.setInitialFocus();
    }

  }

}
