/*
 * Opens the settings dialog with an FXPricingPrefsPanel for the attached view. After setVisible
 * returns, it applies the chosen font if OK was clicked and the view is an FXPricingView.
 */
package com.rentazo.fa.view.oe.fx.pricing;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;

import java.awt.Font;
import java.awt.event.ActionEvent;

public class FXPricingPrefsAction extends ViewAction {

    View view = null;

    public FXPricingPrefsAction(View view) {
        this.view = view;
        setParentFrame(view.getMainFrame());
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        FXPricingPrefsPanel prefs = new FXPricingPrefsPanel(this.view);

        SettingsDialog aDialog = new SettingsDialog(view.getParentILFrame().getJFrame(), view, prefs);
        aDialog.setVisible(true);

        if (prefs.getOkButtonClicked() && (view instanceof FXPricingView)) {

            Font newFont = prefs.getSelectedFont();
            Font currentFont = ((FXPricingView) view).getFont();

            // The font is changed only when it differs from the view's current one, so pressing OK
            // without choosing a new font leaves the view untouched.
            if (!newFont.equals(currentFont)) {
                ((FXPricingView) view).changeFont(newFont);
            }
        }
    }
}
