/*
 * Builds a settings panel with three tabs, each supplied by its own helper: AUMandPandL, the
 * position-query rollup options, and the P&L calculation preferences. OK applies each helper's
 * values in turn and then publishes a profit/loss-changed event on the system bus. Cancel does
 * nothing, and dispose passes only to the AUMandPandL helper.
 */
package com.rentazo.fa.view.position.properties;

import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.bus.SystemBus;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;

public class PositionProperties extends SettingsPanel {

    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    static final String TITLE = STRINGS.getResourceString("tm.view.position.settings");

    final AUMandPandL aumPl = new AUMandPandL();
    final PositionQueryPreferences posQuery;
    final PositionProfitAndLossCalcPrefs plCalcPrefs;

    final NTabbedPane tabPane;

    public PositionProperties(final PositionQueryView posQueryProvider) {

        // The accounts are set on the helper before its component is added to the tabs.
        aumPl.setAccounts(OEServerConnection.getAccountCollection().getAccountList());

        posQuery = new PositionQueryPreferences(posQueryProvider);

        plCalcPrefs = new PositionProfitAndLossCalcPrefs();

        tabPane = new NTabbedPane();

        // The tabs appear in the order they are added: AUMandPandL, then the query options, then
        // the P&L calculation options.
        tabPane.add(aumPl.getComponent());
        tabPane.add(posQuery.getComponent());
        tabPane.add(plCalcPrefs.getComponent());

        add(tabPane, BorderLayout.CENTER);

        // Runs after the tabs are added, so the child components already exist when the dialog
        // font is applied.
        View.changeFontStatic(this, LAFSettings.getDialogFont());

        setTitle(TITLE);

    }

    @Override
    public void doOkClicked() {

        // All three helpers write their values before the bus event below is published, so
        // anything reacting to it sees the complete new settings.
        aumPl.applyValues();
        posQuery.applyValues();
        plCalcPrefs.applyValues();

        TMSystem.systemBus().publish(SystemBus.profitLossChanged("Position P&L settings changed"));
    }

    @Override
    public void doCancelClicked() {

    }

    @Override
    public void dispose() {
        // Only aumPl is disposed here.
        aumPl.dispose();
    }

}
