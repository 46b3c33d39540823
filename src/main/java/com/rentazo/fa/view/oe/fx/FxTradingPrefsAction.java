package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;

import java.awt.Font;
import java.awt.event.ActionEvent;

/**
 * Show the FxTradingPrefsPanel inside a dialog.
 *
 */
public class FxTradingPrefsAction extends ViewAction {

    View view = null;

    /**
     * constructor
     *
     * @param view The view associated with this action object.
     */
    public FxTradingPrefsAction(View view) {
        super();
        this.view = view;
        setParentFrame(view.getMainFrame());
    }

    /**
     * Respond to action events. Create a dialog to host the panel.
     */
    public void actionPerformed(ActionEvent e) {
        FxTradingPrefsPanel prefs = new FxTradingPrefsPanel(view);
        SettingsDialog aDialog = new SettingsDialog(view.getParentILFrame().getJFrame(), view, prefs);
        aDialog.setVisible(true);
        // The font is applied only after an OK and only on an FxTradingView. changeFont is skipped
        // when the chosen font equals the current one.
        if (prefs.getOkButtonClicked() && view instanceof FxTradingView) {
            Font newFont = prefs.getSelectedFont();
            Font currentFont = ((FxTradingView) view).getFont();
            if (!newFont.equals(currentFont)) {
                ((FxTradingView) view).changeFont(newFont);
            }
        }
    }
}
