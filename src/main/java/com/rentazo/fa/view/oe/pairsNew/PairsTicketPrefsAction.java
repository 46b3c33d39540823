/*
 * Opens the pairs ticket preferences dialog. It builds a preferences panel over the ticket's
 * current prefs, or over fresh defaults for the stored view type when the ticket has none. The
 * panel is shown in a SettingsDialog, and that same prefs instance goes back to the ticket only
 * when the panel reports OK.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class PairsTicketPrefsAction extends ViewAction {

    PairsTicket view = null;
    PairsViewType viewType = null;

    public PairsTicketPrefsAction( PairsTicket pairsView, PairsViewType pairsViewType ) {
        this.view = pairsView;
        this.viewType = pairsViewType;
        setParentFrame( view.getMainFrame() );
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        if ( view != null ) {
            PairsTicketPrefs prefs = view.getPairsPrefs();

            if ( prefs == null ) {
                // Fresh defaults for the view type given at construction.
                prefs = new PairsTicketPrefs( viewType );
            }
                
            PairsTicketPrefsPanel prefsPanel = new PairsTicketPrefsPanel( prefs, viewType );
            
            SettingsDialog aDialog = new SettingsDialog( SwingUtilities.windowForComponent( view ), view, prefsPanel );
            aDialog.setVisible(true);
            
            // only take action if Ok was pressed
            if ( prefsPanel.getOkButtonClicked() ) {
                view.handlePairsPrefsActionComplete( prefs );
            }
        }
    }
}
