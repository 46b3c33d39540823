/*
 * Opens the reverse filter table's preferences, starting from the table's current font and colour
 * scheme with the table as preview listener. The dialog's title is the view's window name followed
 * by the localized "Preferences_Str" text. When the user presses OK, the table's filter change
 * options listener is handed an "options" event. Focus returns to the view whether or not OK was
 * pressed.
 */
package com.rentazo.fa.view.filter;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;

/**
 * Opens the reverse filter's preferences (table font and colour scheme); on OK the table's
 * options listener applies them.
 */
public class ReverseFilterOptionAction extends ViewAction {

    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private ReverseFilterView parentView;

    public void setParentView(ReverseFilterView parentView) {
        this.parentView = parentView;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action does nothing until setParentView has given it a view.
        if (parentView == null) {
            return;
        }
        ReverseFilterTable table = parentView.getTable();
        ILFrame frame = parentView.getParentILFrame();
        ReverseFilterOptionsDialog dialog = new ReverseFilterOptionsDialog(frame.getFrame(), table.getTableFont(), table.getCurrentColorScheme(), table,
                parentView.getWindowName() + " " + theStringBundle.getString("Preferences_Str"));
        SettingsDialog settingsDialog = new SettingsDialog(frame.getJFrame(), frame.getContentPane(), dialog);
        settingsDialog.setVisible(true);
        if (dialog.getOkButtonClicked()) {
            // The event's source is the dialog, so the listener can read the chosen font and
            // scheme from it.
            table.getFilterChangeOptionsListener().actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "options"));
        }
        parentView.requestFocusInWindow();
    }
}
