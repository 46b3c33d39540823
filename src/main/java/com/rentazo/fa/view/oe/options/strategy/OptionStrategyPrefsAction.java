/*
 * Opens the option strategy preferences dialog for a view. Once setVisible returns and OK was
 * clicked, it pushes the chosen font and ref-ID setting back into that view.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Optional;

public class OptionStrategyPrefsAction extends ViewAction
{
    View view = null;

    public OptionStrategyPrefsAction(View view)
    {
        super();

        this.view = view;
        setParentFrame(view.getMainFrame());
    }

    public void actionPerformed(ActionEvent e)
    {
        OptionStrategyPrefsPanel prefs = new OptionStrategyPrefsPanel(view);
        SettingsDialog aDialog = new SettingsDialog(view.getParentILFrame().getJFrame(), view, prefs);
        aDialog.setVisible(true);

        // Nothing is applied after cancel, or for views that are not option strategy views.
        if (prefs.getOkButtonClicked() && view instanceof OptionStrategyView)
        {
            Font newFont = prefs.getSelectedFont();
            Font currentFont = ((OptionStrategyView)view).getFont();
            // changeFont is called only when the font actually differs.
            if (!newFont.equals(currentFont))
            {
                ((OptionStrategyView)view).changeFont(newFont);
            }

            // Only the two ticket view types accept the ref-ID flag; other strategy views get just
            // the font.
            if (view instanceof OptionStrategyTicketView)
            {
                ((OptionStrategyTicketView)view).setShowRefId(Optional.of(prefs.getShowRefIdOnLegs()));
            }
            else if (view instanceof TargetOptionStrategyTicket)
            {
                ((TargetOptionStrategyTicket)view).setShowRefId(Optional.of(prefs.getShowRefIdOnLegs()));
            }
        }
    }
}
