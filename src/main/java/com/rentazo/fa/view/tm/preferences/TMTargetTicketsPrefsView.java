/*
 * Builds the preferences tab where the user chooses a target ticket for stock/futures/FX and for
 * options, shown above the embedded custom ticket manager (OECustomTicketPrefs). Each TicketPanel
 * owns one combo. Its first entry is always a keyless legacy placeholder, and the custom tickets
 * delivered through customTicketListChanged follow it. loadPrefs and savePrefs move the two
 * selections between the combos and a copy of the global TargetCustomTicketPrefs, and savePrefs
 * commits that copy with setGlobalPrefs. A choice is recorded by ticket key, and a key restored
 * before the ticket list arrives is kept so the choice can be applied once the list comes in.
 */
package com.rentazo.fa.view.tm.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketPrefs;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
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

public class TMTargetTicketsPrefsView extends JPanel implements OECustomTicketPrefs.CustomTicketListChanged
{
    private static final String STOCK_LABEL = "Stock/Futures/FX";
    private static final String OPTIONS_LABEL = "Options";

    /**
     * Display text of the placeholder at index 0 of both combos; the entry is recognised by its
     * null ticket key, not by this text.
     */
    private static final String LEGACY_VIEW_NAME = "Legacy View";   // LegacyCustomTicket

    private static final String PREFS_TAB_TITLE = "Target Tickets";
    private static final String SELECT_TICKETS_TITLE = "Select Target Tickets";
    private static final String MANAGE_TICKETS_TITLE = "Manage Target Custom Tickets";

    /**
     * Created in initTicketSelectorPanel, which the constructor runs before creating
     * customTicketPrefs, so both panels exist by the time customTicketPrefs is handed this view.
     */
    private TicketPanel stockTicketPanel;
    private TicketPanel optionsTicketPanel;
    private OECustomTicketPrefs customTicketPrefs;
    private CellConstraints cell = new CellConstraints();

    public TMTargetTicketsPrefsView()
    {
        this.setName(PREFS_TAB_TITLE);

        JPanel ticketSelectorPanel = initTicketSelectorPanel();
        // Built with TARGET_STOCK; ticket list updates reach the two combos through
        // customTicketListChanged, which routes them by security type.
        customTicketPrefs = new OECustomTicketPrefs(this, OECustomTicket.SecurityType.TARGET_STOCK, null);

        // override titles for target custom tickets
        ticketSelectorPanel.setBorder(ViewDefaults.getTitleBorder(SELECT_TICKETS_TITLE, 2));
        customTicketPrefs.setBorder(ViewDefaults.getTitleBorder(MANAGE_TICKETS_TITLE, 2));

        // A 5 pixel vertical gap separates the selector at the top from the ticket manager, which
        // takes the remaining space.
        this.setLayout(new BorderLayout(0, 5));
        this.add(ticketSelectorPanel, BorderLayout.NORTH);
        this.add(customTicketPrefs, BorderLayout.CENTER);

        setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
    }

    public void dispose()
    {
        customTicketPrefs.dispose();
        stockTicketPanel.dispose();
        optionsTicketPanel.dispose();
    }

    /**
     * The manager loads first, then each combo is restored from a cloned snapshot of the global
     * prefs, so nothing global changes here. If no tickets have been pushed yet, a custom choice
     * falls back to the legacy entry for now and is applied later from the remembered key.
     */
    public void loadPrefs()
    {
        customTicketPrefs.loadPrefs();
        TargetCustomTicketPrefs prefs = TargetCustomTicketPrefs.getGlobalPrefs();

        stockTicketPanel.loadFrom(prefs);
        optionsTicketPanel.loadFrom(prefs);
    }

    /**
     * The combos write into a cloned copy, and only setGlobalPrefs makes the copy global and saves
     * it to the master user's settings; without that last call the selections would be lost. Each
     * saveTo also calls customTicketPrefs.savePrefs before it reads its combo.
     */
    public void savePrefs()
    {
        customTicketPrefs.savePrefs();

        TargetCustomTicketPrefs prefs = TargetCustomTicketPrefs.getGlobalPrefs();
        stockTicketPanel.saveTo(prefs);
        optionsTicketPanel.saveTo(prefs);
        TargetCustomTicketPrefs.setGlobalPrefs(prefs);
    }

    /**
     * Ticket lists for any other security type are ignored.
     */
    public void customTicketListChanged(OECustomTicket.SecurityType securityType, List<OECustomTicket> customTickets)
    {
        if (OECustomTicket.SecurityType.TARGET_STOCK == securityType)
        {
            stockTicketPanel.customTicketListChanged(customTickets);
        }
        else if (OECustomTicket.SecurityType.TARGET_OPTIONS == securityType)
        {
            optionsTicketPanel.customTicketListChanged(customTickets);
        }
    }

    /**
     * The grid has five columns: 5dlu and 10dlu gaps around a label column (2) and a combo column
     * (4). It has five rows: 5dlu, 2dlu and 5dlu gaps around the stock row (2) and the options row
     * (4).
     */
    private JPanel initTicketSelectorPanel()
    {
        stockTicketPanel = new TicketPanel(false);
        optionsTicketPanel = new TicketPanel(true);

        JPanel ticketSelectorPanel = new JPanel(new FormLayout("5dlu, default, 10dlu, default, 5dlu",
                                                               "5dlu, default, 2dlu, default, 5dlu"));
        // stock
        ticketSelectorPanel.add(new JLabel(STOCK_LABEL), cell.xy(2, 2));
        ticketSelectorPanel.add(stockTicketPanel.customTicketCombo, cell.xy(4, 2));

        // options
        ticketSelectorPanel.add(new JLabel(OPTIONS_LABEL), cell.xy(2, 4));
        ticketSelectorPanel.add(optionsTicketPanel.customTicketCombo, cell.xy(4, 4));

        return ticketSelectorPanel;
    }

    /**
     * This is not a Swing component: it holds one combo, the flag that picks the stock or the
     * options fields of TargetCustomTicketPrefs, and the ticket key last read from prefs.
     */
    private class TicketPanel
    {
        private boolean isOptions = false;
        /**
         * Only loadFrom assigns this, so a user's selection never changes it. It is kept even when
         * no combo item matches yet, so customTicketListChanged can select that ticket when it
         * arrives.
         */
        private String layoutCustomTicketKey = null;
        NJComboBox customTicketCombo;

        public TicketPanel(boolean isOptions)
        {
            this.customTicketCombo = new NJComboBox();
            this.isOptions = isOptions;
            // The prototype sets the combo's width from this sample name instead of measuring the
            // items, so the width does not change as ticket lists are swapped in.
            customTicketCombo.setPrototypeDisplayValue(new NameOnlyCustomTicket("mmmmmmmmmm mmmmmmmmmm mmmmm"));

            Vector<OECustomTicket> vector = new Vector<OECustomTicket>();

            // the "legacy view" (i.e. no custom ticket) should always be first in the list
            // but we can select something else when saving / restoring prefs
            vector.add(0, new LegacyCustomTicket());

            DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
            customTicketCombo.setModel(model);
            customTicketCombo.setSelectedIndex(0);

            // The component name ends in .options or .stock, which tells the two combos apart by
            // name.
            customTicketCombo.setName("combo.custom.ticket" + (isOptions ? ".options" : ".stock"));
        }

        public void dispose()
        {
        }

        public void loadFrom(TargetCustomTicketPrefs prefs)
        {
            String ticketType;
            String ticketKey;

            if (isOptions)
            {
                ticketType = prefs.getOptionsTicketStyleTM();
                ticketKey = prefs.getOptionsTicketKeyTM();
            }
            else
            {
                ticketType = prefs.getStockTicketStyleTM();
                ticketKey = prefs.getStockTicketKeyTM();
            }

            customTicketCombo.setSelectedIndex(-1); // clear the selection before restoring it
            layoutCustomTicketKey = ticketKey;

            if (ticketType != null)
            {
                if (TargetCustomTicketPrefs.LEGACY_TICKET_STYLE.equalsIgnoreCase(ticketType))
                {
                    customTicketCombo.setSelectedIndex(0);
                }
                else if (TargetCustomTicketPrefs.CUSTOM_TICKET_STYLE.equalsIgnoreCase(ticketType))
                {
                    // Only the custom style with a non-empty key searches the items. For example,
                    // with items [Legacy View, A with key k1, B with key k2] and stored key k2,
                    // index 2 is selected; the legacy entry's key is null, so it never matches.
                    if (Util.isNotEmpty(layoutCustomTicketKey))
                    {
                        int count = customTicketCombo.getItemCount();
                        for (int x = 0; x < count; x++)
                        {
                            OECustomTicket ticket = (OECustomTicket) customTicketCombo.getItemAt(x);
                            if (layoutCustomTicketKey.equals(ticket.getTicketKey()))
                            {
                                customTicketCombo.setSelectedIndex(x);
                                break;
                            }
                        }
                    }
                }
            }

            // if customTicketKey is null or it doesn't exist in the customTicketCombo then choose the first (Legacy View)
            if (customTicketCombo.getSelectedIndex() == -1)
            {
                customTicketCombo.setSelectedIndex(0);
            }
        }

        public void saveTo(TargetCustomTicketPrefs tmDefaults)
        {
            customTicketPrefs.savePrefs();  // make sure custom ticket prefs are saved before saving my prefs

            // The defaults describe the legacy entry. An item counts as custom only if it has a
            // non-empty key, so both the name-only legacy entry and an empty selection save as
            // legacy.
            String ticketStyle = TargetCustomTicketPrefs.LEGACY_TICKET_STYLE;
            String ticketKey = null;

            OECustomTicket ticket = (OECustomTicket) customTicketCombo.getSelectedItem();
            if ((ticket != null) && Util.isNotEmpty(ticket.getTicketKey()))
            {
                ticketStyle = TargetCustomTicketPrefs.CUSTOM_TICKET_STYLE;
                ticketKey = ticket.getTicketKey();
            }

            // The key is written only when non-null, so choosing the legacy entry changes the
            // style but leaves the earlier key in the prefs object.
            if (isOptions)
            {
                tmDefaults.setOptionsTicketStyleTM(ticketStyle);
                if (ticketKey != null)
                {
                    tmDefaults.setOptionsTicketKeyTM(ticketKey);
                }
            }
            else
            {
                tmDefaults.setStockTicketStyleTM(ticketStyle);
                if (ticketKey != null)
                {
                    tmDefaults.setStockTicketKeyTM(ticketKey);
                }
            }
        }

        public void customTicketListChanged(List<OECustomTicket> customTickets)
        {
            // try to select the same ticket I had selected before refreshing the tickets
            OECustomTicket lastSelectedTicket = (OECustomTicket) customTicketCombo.getSelectedItem();

            // The incoming list is copied, so inserting the legacy entry does not change the
            // caller's list.
            Vector<OECustomTicket> vector = new Vector<OECustomTicket>(customTickets);
            vector.add(0, new LegacyCustomTicket());     // add first row...

            // Each refresh creates a new legacy instance, so finding the old selection depends on
            // the tickets' equals. indexOf gives -1 when nothing matches, and setSelectedIndex(-1)
            // then clears the selection.
            int index = vector.indexOf(lastSelectedTicket);
            DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
            customTicketCombo.setModel(model);
            customTicketCombo.setSelectedIndex(index);

            // if previous ticket is still selected, do nothing,
            // otherwise, select the one restored from preferences (if it exists)
            // or just select the first one
            index = customTicketCombo.getSelectedIndex();
            if (index == -1)
            {
                if (Util.isNotEmpty(layoutCustomTicketKey))
                {
                    // The loop has no break, so if several tickets share the key, the last one
                    // ends up selected.
                    for (int x = 0; x < vector.size(); x++) // make sure we don't go past vector size because that's what we set!
                    {
                        OECustomTicket ticket = vector.get(x);
                        if (layoutCustomTicketKey.equals(ticket.getTicketKey()))
                        {
                            index = x;
                            customTicketCombo.setSelectedIndex(index);
                        }
                    }
                }
            }

            if (index == -1)
            {
                // The legacy entry added above keeps the count at one or more, so index 0 is a
                // valid choice here.
                if (customTicketCombo.getItemCount() > 0)
                {
                    customTicketCombo.setSelectedIndex(0);
                }
            }
        }
    }

    /**
     * The keyless placeholder shown as LEGACY_VIEW_NAME; saveTo stores it as the legacy style
     * because its key is null.
     */
    private static class LegacyCustomTicket extends NameOnlyCustomTicket
    {
        public LegacyCustomTicket()
        {
            super(LEGACY_VIEW_NAME);
        }
    }

    /**
     * Simple class for populating the combo box in TM Prefs GUI for showing the custom ticket names and to flag the "legacy view"
     * Don't use this anywhere else without looking at the hard-coded overrides below
     */
    private static class NameOnlyCustomTicket extends CustomRowTicket
    {
        NameOnlyCustomTicket(String ticketName)
        {
            super.setTicketName(ticketName);
        }

        public String getTicketKey()
        {
            // name-only tickets (like the "legacy view") have no key
            return null;
        }

        /**
         * The key setters do nothing, so a name-only ticket always keeps its null key, which
         * loadFrom and saveTo rely on to tell it apart from custom tickets.
         */
        public void setTicketKey(String ticketKey)
        {
            //  do nothing
        }

        public void initTicketKey(boolean forceNewKey)
        {
            // do nothing
        }

        public boolean containsFieldKey(String inFieldKey)
        {
            return false;
        }

        /**
         * There is no layout; these objects exist only as combo items.
         */
        public JPanel layoutTicket(Map<String, OECustomTicketLayoutField> layoutComponents)
        {
            return null;
        }

        /**
         * The default combo renderer shows items through toString, so this name is the visible
         * text.
         */
        public String toString()
        {
            return getTicketName(); // this is set to LEGACY_VIEW_NAME in LegacyCustomTicket
        }

        public List<String> getDefaultFocusOrderKeys()
        {
            return null;
        }
    }

    /**
     * Sets margin and border to empty
     *
     * @param radioOrCheckBox
     */
    public static void initRadioOrCheckBoxInsets(AbstractButton radioOrCheckBox)
    {
        // Zero insets plus an empty border leave the button with no padding or border space around
        // its content.
        NSwingUtils.setMargin(radioOrCheckBox, new Insets(0, 0, 0, 0));
        radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
    }
}
