/*
 * Lets the user edit MLS preferences for one view and, on OK, applies the chosen font to the right
 * view. A fresh MLSPrefsPanel is shown inside a SettingsDialog. The panel records whether OK was
 * pressed and which font was picked, and this action reads both once setVisible returns, then
 * picks the font setter by the concrete view type.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;

import java.awt.Font;
import java.awt.event.ActionEvent;

public class MLSPrefsAction extends ViewAction {

    View view = null;

    public MLSPrefsAction(View inView) {
        super();
        view = inView;
        setParentFrame(inView.getMainFrame());
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // A new panel on every invocation reloads the stored preferences and the view's current
        // font each time the dialog opens.
        MLSPrefsPanel options = new MLSPrefsPanel(view);

        SettingsDialog aDialog = new SettingsDialog(view.getParentILFrame().getJFrame(), view, options);
        aDialog.setVisible(true);
        // The flag is true only if doOkClicked ran before setVisible returned; Cancel leaves it
        // false, so nothing is applied.
        if (options.getOkButtonClicked()) {
            Font newFont = options.getSelectedFont();
            if (view instanceof MLSManagerView) {
                ((MLSManagerView) view).setCurrentFont(newFont);
            } else if (view instanceof MLSManagerNewView) {
                ((MLSManagerNewView) view).setCurrentFont(newFont);
            } else if (view instanceof MLSTicketView) {
                ((MLSTicketView) view).setCurrentFont(newFont);
            } else if (view instanceof MLSChildOrderManagerView) {
                ((MLSChildOrderManagerView) view).setCurrentFont(newFont);
            } else if (view instanceof MLSChildOrderView) {
                // A child order view's font is not set here; it goes to its manager view, and only
                // when that manager is a MLSChildOrderManagerView.
                View pView = ((MLSChildOrderView) view).getMgrView();
                if (pView instanceof MLSChildOrderManagerView) {
                    ((MLSChildOrderManagerView) pView).setCurrentFont(newFont);
                }
            }
        }

    }
}
