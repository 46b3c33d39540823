/*
 * Builds a preferences tab with two combo boxes that choose the ticket used for stock/futures and
 * for options target orders, placed above an OECustomTicketPrefs panel that manages the custom
 * tickets. The tab registers itself as that panel's list-changed callback, so each combo is
 * rebuilt when the TARGET_STOCK or TARGET_OPTIONS ticket list changes. loadPrefs and savePrefs
 * move a style ("legacy" or "custom") and a ticket key for each combo between the widgets and the
 * global TargetCustomTicketPrefs. savePrefs posts a settings event only when one of those four
 * values changed. Each combo's first entry is a name-only legacy placeholder whose null key makes
 * saving record the legacy style.
 */
package com.rentazo.fa.plugin.targetManager;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomTicketSettingsEvent;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketPrefs;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.preferences.TargetCustomTicketPrefs;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TPTargetTicketsPrefsView extends JPanel implements OECustomTicketPrefs.CustomTicketListChanged {
    private static final String STOCK_LABEL = "Stock/Futures";
    private static final String OPTIONS_LABEL = "Options";
    private static final String LEGACY_VIEW_NAME = "Legacy View";

    private static final String PREFS_TAB_TITLE = "Target Tickets";
    private static final String SELECT_TICKETS_TITLE = "Select Target Plugin Tickets";
    private static final String MANAGE_TICKETS_TITLE = "Manage Target Plugin Tickets";

    private TicketPanel stockTicketPanel;
    private TicketPanel optionsTicketPanel;

    private OECustomTicketPrefs customTicketPrefs;

    private CellConstraints cell = new CellConstraints();

    public TPTargetTicketsPrefsView(String initialSecurityTicketType) {
        setName(PREFS_TAB_TITLE);

        // This call also creates the stockTicketPanel and optionsTicketPanel fields, which
        // dispose, loadPrefs, savePrefs and customTicketListChanged all rely on.
        JPanel ticketSelectorPanel = initTicketSelectorPanel();
        // Passing this makes the managing panel report list changes back through
        // customTicketListChanged.
        customTicketPrefs = new OECustomTicketPrefs(this, initialSecurityTicketType, null);

        ticketSelectorPanel.setBorder(ViewDefaults.getTitleBorder(SELECT_TICKETS_TITLE, 2));
        customTicketPrefs.setBorder(ViewDefaults.getTitleBorder(MANAGE_TICKETS_TITLE, 2));

        this.setLayout(new BorderLayout(0, 5));
        add(ticketSelectorPanel, BorderLayout.NORTH);
        add(customTicketPrefs, BorderLayout.CENTER);

        setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
    }

    public void dispose() {
        customTicketPrefs.dispose();
        stockTicketPanel.dispose();
        optionsTicketPanel.dispose();
    }

    /**
     * The managing panel loads first, then each combo is reselected. If a saved custom ticket is
     * not in a combo yet, loadFrom falls back to the legacy entry, and the remembered key lets a
     * later list change select the ticket.
     */
    public void loadPrefs() {
        customTicketPrefs.loadPrefs();

        TargetCustomTicketPrefs prefs = TargetCustomTicketPrefs.getGlobalPrefs();
        stockTicketPanel.loadFrom(prefs);
        optionsTicketPanel.loadFrom(prefs);
    }

    public void savePrefs() {
        customTicketPrefs.savePrefs();

        TargetCustomTicketPrefs prefs = TargetCustomTicketPrefs.getGlobalPrefs();
        // The old values must be read before saveTo writes into the same prefs object; otherwise
        // the comparison below could never see a change.
        String prevTicketTypeOptions = prefs.getOptionsTicketStyleTP();
        String prevTicketKeyOptions = prefs.getOptionsTicketKeyTP();
        String prevTicketTypeStock = prefs.getStockTicketStyleTP();
        String prevTicketKeyStock = prefs.getStockTicketKeyTP();

        stockTicketPanel.saveTo(prefs);
        optionsTicketPanel.saveTo(prefs);

        String nowTicketTypeOptions = prefs.getOptionsTicketStyleTP();
        String nowTicketKeyOptions = prefs.getOptionsTicketKeyTP();
        String nowTicketTypeStock = prefs.getStockTicketStyleTP();
        String nowTicketKeyStock = prefs.getStockTicketKeyTP();
        // Example: stock moves from legacy to a custom ticket with key "K1", so the stock style
        // changes from "legacy" to "custom", allSame is false and the event is posted.
        boolean allSame = Util.isEqual(prevTicketTypeStock, nowTicketTypeStock) &&
                Util.isEqual(prevTicketKeyStock, nowTicketKeyStock) &&
                Util.isEqual(prevTicketTypeOptions, nowTicketTypeOptions) &&
                Util.isEqual(prevTicketKeyOptions, nowTicketKeyOptions);

        TargetCustomTicketPrefs.setGlobalPrefs(prefs);

        // Only notify listeners when the selected target tickets actually changed
        if (!allSame) {
            CustomTicketSettingsEvent event = new CustomTicketSettingsEvent(prefs);
            // Marks the event as a change of the selected target ticket rather than of some other
            // custom ticket setting.
            event.setSelectedTargetTicketChanged(true);
            EventRegistry.getProducer("CUSTOM_TICKET_SETTINGS_EVENT", true);
            EventRegistry.postEvent("CUSTOM_TICKET_SETTINGS_EVENT", event);
        }
    }

    @Override
    public void customTicketListChanged(OECustomTicket.SecurityType securityType, List<OECustomTicket> customTickets) {
        // Lists for any other security type are ignored.
        if (OECustomTicket.SecurityType.TARGET_STOCK == securityType) {
            stockTicketPanel.customTicketListChanged(customTickets);
        } else if (OECustomTicket.SecurityType.TARGET_OPTIONS == securityType) {
            optionsTicketPanel.customTicketListChanged(customTickets);
        }
    }

    private JPanel initTicketSelectorPanel() {
        stockTicketPanel = new TicketPanel(false);
        optionsTicketPanel = new TicketPanel(true);

        // Columns and rows 1, 3 and 5 are spacers, so labels go in column 2, combos in column 4,
        // stock in row 2 and options in row 4.
        JPanel ticketSelectorPanel = new JPanel(new FormLayout("5dlu, default, 10dlu, default, 5dlu",
                "5dlu, default, 2dlu, default, 5dlu"));

        ticketSelectorPanel.add(new JLabel(STOCK_LABEL), cell.xy(2, 2));
        ticketSelectorPanel.add(stockTicketPanel.customTicketCombo, cell.xy(4, 2));
        ticketSelectorPanel.add(new JLabel(OPTIONS_LABEL), cell.xy(2, 4));
        ticketSelectorPanel.add(optionsTicketPanel.customTicketCombo, cell.xy(4, 4));

        return ticketSelectorPanel;
    }

    /**
     * Wraps one combo and whether it maps to the options or the stock pair of style and key
     * properties in TargetCustomTicketPrefs.
     */
    private class TicketPanel {
        private boolean isOptions = false;

        /** Ticket key loaded from the prefs, used to reselect the ticket when the ticket list changes */
        private String layoutCustomTicketKey = null;
        NJComboBox customTicketCombo = new NJComboBox();

        public TicketPanel(boolean isOptions) {
            this.isOptions = isOptions;

            // The prototype fixes the combo's preferred width, so it does not resize to the
            // longest ticket name.
            customTicketCombo.setPrototypeDisplayValue(new NameOnlyCustomTicket("mmmmmmmmmm mmmmmmmmmm mmmmm"));
            Vector<OECustomTicket> vector = new Vector<OECustomTicket>();
            // Until the first list change arrives, the legacy placeholder is the only entry.
            vector.add(0, new LegacyCustomTicket());
            DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
            customTicketCombo.setModel(model);
            customTicketCombo.setSelectedIndex(0);

            customTicketCombo.setName("combo.custom.ticket" + (isOptions ? ".options" : ".stock"));
        }

        public void dispose() {
        }

        public void loadFrom(TargetCustomTicketPrefs prefs) {
            String ticketType;
            String ticketKey;

            if (isOptions) {
                ticketType = prefs.getOptionsTicketStyleTP();
                ticketKey = prefs.getOptionsTicketKeyTP();
            } else {
                ticketType = prefs.getStockTicketStyleTP();
                ticketKey = prefs.getStockTicketKeyTP();
            }

            // Clearing the selection lets the check at the end detect that neither branch found a
            // match.
            customTicketCombo.setSelectedIndex(-1);
            layoutCustomTicketKey = ticketKey;

            if (ticketType != null) {
                // The style match ignores case, so "LEGACY" also selects the placeholder. A
                // "custom" style with an empty key falls through to the legacy fallback.
                if ("legacy".equalsIgnoreCase(ticketType)) {
                    customTicketCombo.setSelectedIndex(0);
                } else if ("custom".equalsIgnoreCase(ticketType) && Util.isNotEmpty(layoutCustomTicketKey)) {
                    OECustomTicket ticket;
                    int count = customTicketCombo.getItemCount();

                    // Example: with style "custom", key "K1" and items [Legacy, T1(key "K1")],
                    // index 1 is selected. With no "K1" item, the fallback picks index 0.
                    for (int x = 0; x < count; x++) {
                        ticket = (OECustomTicket) customTicketCombo.getItemAt(x);
                        if (layoutCustomTicketKey.equals(ticket.getTicketKey())) {
                            customTicketCombo.setSelectedIndex(x);
                            break;
                        }
                    }
                }
            }

            if (customTicketCombo.getSelectedIndex() == -1) {
                customTicketCombo.setSelectedIndex(0);
            }
        }

        /**
         * The legacy placeholder's key is null, so selecting it, or having no selection, saves
         * style "legacy".
         */
        public void saveTo(TargetCustomTicketPrefs prefs) {
            String ticketStyle = "legacy";
            String ticketKey = null;
            OECustomTicket ticket = (OECustomTicket) customTicketCombo.getSelectedItem();
            if (ticket != null && Util.isNotEmpty(ticket.getTicketKey())) {
                ticketStyle = "custom";
                ticketKey = ticket.getTicketKey();
            }

            if (isOptions) {
                prefs.setOptionsTicketStyleTP(ticketStyle);
                // The key is written only for a custom ticket, so choosing legacy leaves the
                // previously stored key in place.
                if (ticketKey != null) {
                    prefs.setOptionsTicketKeyTP(ticketKey);
                }
            } else {
                prefs.setStockTicketStyleTP(ticketStyle);
                if (ticketKey != null) {
                    prefs.setStockTicketKeyTP(ticketKey);
                }
            }
        }

        /**
         * Rebuilds the model from the new list with a fresh legacy entry at index 0, then tries
         * three things in turn: the previous selection (matched by equals), the key loaded from
         * prefs, and finally the legacy entry.
         */
        public void customTicketListChanged(List<OECustomTicket> customTickets) {
            OECustomTicket lastSelectedTicket = (OECustomTicket) customTicketCombo.getSelectedItem();
            Vector<OECustomTicket> vector = new Vector<OECustomTicket>(customTickets);
            vector.add(0, new LegacyCustomTicket());
            int index = vector.indexOf(lastSelectedTicket);
            DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
            customTicketCombo.setModel(model);
            // An index of -1 from indexOf clears the selection, which sends control to the key
            // search below.
            customTicketCombo.setSelectedIndex(index);

            index = customTicketCombo.getSelectedIndex();
            if (index == -1 && Util.isNotEmpty(layoutCustomTicketKey)) {
                // The loop does not stop at a match, so if several tickets share the key, the last
                // one is selected.
                for (int x = 0; x < vector.size(); x++) {
                    OECustomTicket ticket = vector.get(x);
                    if (layoutCustomTicketKey.equals(ticket.getTicketKey())) {
                        index = x;
                        customTicketCombo.setSelectedIndex(index);
                    }
                }
            }

            // The list always holds at least the legacy entry, so this fallback selects it.
            if (index == -1 && customTicketCombo.getItemCount() > 0) {
                customTicketCombo.setSelectedIndex(0);
            }
        }
    }

    private static class LegacyCustomTicket extends NameOnlyCustomTicket {
        public LegacyCustomTicket() {
            super(LEGACY_VIEW_NAME);
        }
    }

    /**
     * Shows only a name in the combo through toString. Its null key never equals a loaded key, and
     * saveTo treats it as the legacy style.
     */
    private static class NameOnlyCustomTicket extends CustomRowTicket {
        NameOnlyCustomTicket(String ticketName) {
            super.setTicketName(ticketName);
        }

        @Override
        public String getTicketKey() {
            return null;
        }

        @Override
        public void setTicketKey(String ticketKey) { }

        @Override
        public void initTicketKey(boolean forceNewKey) { }

        @Override
        public boolean containsFieldKey(String key) {
            return false;
        }

        @Override
        public JPanel layoutTicket(Map<String, OECustomTicketLayoutField> comps) {
            return null;
        }

        @Override
        public String toString() {
            return getTicketName();
        }

        @Override
        public List<String> getDefaultFocusOrderKeys() {
            return null;
        }
    }

    /**
     * Removes the margin and border of a radio button or check box so it sits flush in a form
     * layout.
     */
    public static void initRadioOrCheckBoxInsets(AbstractButton radioOrCheckBox) {
        NSwingUtils.setMargin(radioOrCheckBox, new Insets(0, 0, 0, 0));
        radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Example: with the target feature on, feature 63 on, 78 on and 79 off, canModifyTarget is
     * true and this returns true. Feature 63 off always gives false.
     */
    public static boolean isTargetDetailPanelSupported () {
        if (!TargetPlugin.isFeatureEnabled()) {
            return false;
        }

        boolean allowDetails = UserData.getMasterUser().isFeatureEnabled(63);
        boolean canCreateTarget = !UserData.getMasterUser().isFeatureEnabled(78);
        boolean canModifyTarget = !UserData.getMasterUser().isFeatureEnabled(79);

        return allowDetails && (canCreateTarget || canModifyTarget);
    }
}
