/*
 * Opens the basket preferences dialog for a basket frame and applies the edited settings only when
 * the user confirms. The frame's prefs object, or a fresh default one if it has none, is edited by
 * a preferences panel shown in a settings dialog, and the panel's OK flag decides whether the
 * result is handed back to the frame.
 */
package com.rentazo.fa.view.oe.nbasket.prefs;

import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;
import com.rentazo.fa.view.oe.nbasket.action.NBasketAction;

import java.awt.event.ActionEvent;

public class NBasketPrefsAction extends NBasketAction {

    public NBasketPrefsAction() {
        super();
    }

    public NBasketPrefsAction(NBasketView view) {
        super(view);
    }

    public NBasketPrefsAction(NBasketFrame basketFrame) {
        super(basketFrame);
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }

    protected void doAction() {
        // Without a basket frame the action does nothing.
        if (basketFrame != null) {
            NBasketPrefs prefs = basketFrame.getBasketPrefs();
            if (prefs == null) {
                prefs = new NBasketPrefs();
            }

            NBasketPrefsPanel prefsPanel = new NBasketPrefsPanel(basketFrame,
                    prefs);
            SettingsDialog aDialog = new SettingsDialog(basketFrame.getJFrame(),
                    basketView, prefsPanel);
            aDialog.setVisible(true);
            // apply the preferences only if the user clicked OK
            if (prefsPanel.getOkButtonClicked()) {
                // On OK the panel has already written the edits into prefs, so this hands the
                // edited object to the frame; on cancel nothing is written back.
                basketFrame.setBasketPrefs(prefs);
            }
        }
    }
}
