/*
 * Opens a preferences dialog for the supervisor view that owns the clicked toolbar menu item. The
 * view is taken from the menu item's parent view when that is a SupervisorView, and otherwise
 * found by walking up the Swing container tree; SuperFieldsAction uses the same lookup. The dialog
 * wraps a SettingsSuperPanel and adds OK and Cancel buttons. OK lets the panel apply its settings
 * and then disposes the dialog, while Cancel only disposes it.
 */
package com.rentazo.fa.view.tm.supervisor.menu.action;

import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.SupervisorView;
import com.rentazo.fa.view.tm.supervisor.preference.SettingsSuperPanel;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SuperSettingsAction extends ViewAction {

  public SuperSettingsAction() {
    super();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if(!(source instanceof NTBMenuItem)) {
      StringOut.println(
          SuperSettingsAction.class.getSimpleName() + " Warning: Unknown ActionEvent source " + source);
      return;
    }
    Optional<SupervisorView> settingsProviderOptional = getSettingsProvider((NTBMenuItem) source);
    if(!settingsProviderOptional.isPresent()) {
      StringOut.println(SuperSettingsAction.class.getSimpleName() + " Warning: Unable to find settings provider ");
      return;
    }
    SupervisorView settingsProvider = settingsProviderOptional.get();
    NDialog settingsDialog = createSettingsDialog(settingsProvider);
    settingsDialog.setVisible(true);
  }

  /**
   * Package-private and static so that SuperFieldsAction can find the same view without holding an
   * instance of this action.
   */
  static Optional<SupervisorView> getSettingsProvider(NTBMenuItem ntbMenuItem) {
    // use the menu item's parent view directly when it is a SupervisorView
    View parentView = ntbMenuItem.getParentView();
    if(parentView instanceof SupervisorView) {
      return Optional.of((SupervisorView) parentView);
    }
    // otherwise search up the component hierarchy
    return findSettingsProvider(ntbMenuItem.getParent());
  }

  /**
   * Builds the dialog around a new SettingsSuperPanel, owned by the view's container, and disposes
   * it on close so nothing is kept after the window goes away.
   */
  private static NDialog createSettingsDialog(SupervisorView supervisorView) {
    SettingsSuperPanel settingsPanel = new SettingsSuperPanel(supervisorView);
    Container container = supervisorView.getView();
    NDialog dialog = new NDialog(container, settingsPanel.getTitle(), true);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.getContentPane().setLayout(new BorderLayout());
    dialog.getContentPane().add(settingsPanel, BorderLayout.CENTER);
    // The panel's preferred size is read before pack so it can be compared with the size pack
    // produces.
    Dimension pref = settingsPanel.getPreferredSize();
    dialog.pack();
    // Determine what the total size of the dialog ought to be, given
    // the size of the panel(s) inside and possible buttons, insets,
    // title bars, etc.
    Dimension size = dialog.getSize();
    // Each dimension keeps the larger of the preferred and packed sizes and then gets padding; for
    // example, a preferred size of 400x300 and a packed size of 420x280 give 420x300, so the
    // dialog is set to 440x340.
    if(size.width > pref.width) {
      pref.width = size.width;
    }
    if(size.height > pref.height) {
      pref.height = size.height;
    }
    dialog.setSize(pref.width + 20, pref.height + 40);
    dialog.setLocationByPlatform(true);

    // One listener serves both buttons and tells them apart by action command; any other command
    // does nothing.
    ActionListener okCancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // OK applies the panel's settings and then disposes the dialog. Cancel only disposes it.
        if(e.getActionCommand().equals(NDialog.OK_STRING)) {
          settingsPanel.doOkClicked();
          dialog.dispose();
        } else if(e.getActionCommand().equals(NDialog.CANCEL_STRING)) {
          dialog.dispose();
        }
      }
    };

    JPanel okCancel = dialog.createOkCancelButtonPanel(okCancelListener, okCancelListener);
    dialog.getContentPane().add(okCancel, BorderLayout.SOUTH);
    // When the container sits inside a window, centering on that window replaces the
    // platform-chosen position set above.
    Component topLevelParent = SwingUtilities.windowForComponent(container);
    if(topLevelParent != null) {
      dialog.setLocationRelativeTo(topLevelParent);
    }

    return dialog;
  }

  /**
   * Checks only the direct children of each container, not the container itself, and returns the
   * first SupervisorView in component order. It then repeats on the parent, and gives an empty
   * result once the top of the hierarchy (a null parent) is reached.
   */
  public static Optional<SupervisorView> findSettingsProvider(Container parent) {
    if(parent == null) {
      return Optional.empty();
    }
    Component[] components = parent.getComponents();
    for(Component component : components) {
      if(component instanceof SupervisorView) {
        return Optional.of((SupervisorView) component);
      }
    }
    return findSettingsProvider(parent.getParent());
  }
}
