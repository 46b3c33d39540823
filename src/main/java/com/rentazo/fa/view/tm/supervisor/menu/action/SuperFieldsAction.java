/*
 * Handles a toolbar menu item's action by finding the supervisor view that owns the item and
 * opening a dialog for choosing which fields its panels show. It reuses
 * SuperSettingsAction.getSettingsProvider, so both actions find their view the same way. If the
 * event source is of another type, no provider is found or there are no panels, it prints a
 * warning and returns without opening anything.
 */
package com.rentazo.fa.view.tm.supervisor.menu.action;

import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.SupervisorView;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.preferences.TMSettingsProvider;
import com.rentazo.fa.view.tm.preferences.fields.SelectTMFieldsContainer;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Optional;

public class SuperFieldsAction extends ViewAction {

  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    // Only an NTBMenuItem gives a starting point for the view lookup, so any other source is
    // ignored.
    if(!(source instanceof NTBMenuItem)) {
      StringOut.println(
          SuperSettingsAction.class.getSimpleName() + " Warning: Unknown ActionEvent source " + source);
      return;
    }
    Optional<SupervisorView> settingsProviderOptional =
        SuperSettingsAction.getSettingsProvider((NTBMenuItem) source);
    if(!settingsProviderOptional.isPresent()) {
      StringOut.println(SuperSettingsAction.class.getSimpleName() + " Warning: Unable to find settings provider ");
      return;
    }
    TMSettingsProvider settingsProvider = settingsProviderOptional.get();
    Collection<TMPanel> allPanels = settingsProvider.getTMPanels();
    if(allPanels.isEmpty()) {
      StringOut.println(getClass().getSimpleName()
          + ": No field views available. (toolbarView.getViewList() returned null.)");
      return;
    }
    // The view may report no focused panel (null), in which case the dialog gets an empty
    // Optional.
    Optional<TMPanel> focusedPanel = Optional.ofNullable(settingsProvider.getFocusedTMPanel());
    NDialog dialog = SelectTMFieldsContainer.selectPanelFields(settingsProvider.getView(), allPanels, focusedPanel);
    dialog.setVisible(true);
  }
}
