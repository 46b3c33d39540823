/*
 * Shows one entitlement-id text field per reference-id endpoint (plain, by symbol, by account) and
 * keeps their values in a per-user settings group read from the master user's settings collection
 * 0. The panel is built only for a qualifying master user; load fills the fields from the stored
 * group, and save writes the fields back, persists the group, then asks OERefIDsData to reload its
 * items. Each field's Refresh button and the save path share reloadEndPoints, which turns a failed
 * or throwing reload into a posted server message instead of an exception.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigureEndPointsPrefs extends PreferencePanel
{
    private static final long serialVersionUID = 1L;
    /**
     * Localized strings are looked up from this bundle when the class loads, so the settings group
     * name and the three setting keys below come from bundle content.
     */
    protected static ResourceHandler theStringBundle = ResourceManager
            .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
                    .getResourceLocationIdentifier());

    public static final String TITLE = "Configure Item End Points";
    /**
     * SETTINGS names the SettingsData group; each REFIDS_* value is the key under which one
     * selector's entitlement id is stored in that group.
     */
    public static final String SETTINGS = theStringBundle.getString("end_point");
    public static final String REFIDS_BY_ENDPOINT = theStringBundle.getString("refIdEndPoint");
    public static final String REFIDS_BY_SYMBOL_ENDPOINT = theStringBundle.getString("refIdEndPointSymbol");
    public static final String REFIDS_BY_ACCOUNT_ENDPOINT = theStringBundle.getString("refIdEndPointAccount");

    /**
     * These selectors stay null unless the constructor's user check passes and initComponents
     * runs.
     */
    private EndPointSelector refIdEndPointSelector;
    private EndPointSelector refIdBySymbolEndPointSelector;
    private EndPointSelector refIdByAccountEndPointSelector;


    /**
     * The three HTML strings are used only as tooltip text on each selector's info icon.
     */
    private String refIdEndPointInfo = "<html><b>Before allowed to use this service, all setup needs to have been completed.</b><br>"
                                 + "Please add the correct entitlment_id to pull the refIds from the server.<br><br>"
                                 + "Clicking the 'Save' and/or 'Refresh' will re-load the refIds from the server.<br><br>"
                                 + "The loading of refIds from a server is expecting a JSON list:<br>"
                                 + "<ul><li>RefId</li>";

    private String refIdBySymbolEndPointInfo = "<html><b>Before allowed to use this service, all setup needs to have been completed.</b><br>"
            + "Please add the correct entitlment_id to pull the refIds by symbol from the server.<br><br>"
            + "Clicking the 'Save' and/or 'Refresh' will re-load the refIds from the server.<br><br>"
            + "The loading of refIds from a server is expecting a JSON list:<br>"
            + "<li>Symbol and RefId</li></ul>";

    private String refIdByAccountEndPointInfo = "<html><b>Before allowed to use this service, all setup needs to have been completed.</b><br>"
            + "Please add the correct entitlment_id to pull the refIds by symbol from the server.<br><br>"
            + "Clicking the 'Save' and/or 'Refresh' will re-load the refIds from the server.<br><br>"
            + "The loading of refIds from a server is expecting a JSON list:<br>"
            + "<li>AccountName and List of RefIds</li></ul>";


    public ConfigureEndPointsPrefs()
    {
        final DataSource user = UserData.getMasterUser();
        // Components are only built for third-party enabled users with an integrated or identity-provider login
        if (user != null && (user.isUsingIdentityProvider() || user.isIntegratedLogin() || user.isPmsIntegratedLogin())&& user.isThirdPartyEnabled())
        {
            initComponents(user);
            initPreferenceSearchTags();
        }
    }

    /**
     * Each selector gets a visible label, a suffix used to build its component names, and its
     * tooltip text; the selectors are then stacked in a titled inner panel.
     */
    private void initComponents(DataSource user)
    {
        setName(TITLE);
        refIdEndPointSelector = new EndPointSelector("Reference IDs", "refIds",refIdEndPointInfo);
        refIdBySymbolEndPointSelector = new EndPointSelector("Reference IDs by Symbol", "refIdsBySymbol", refIdBySymbolEndPointInfo);
        refIdByAccountEndPointSelector = new EndPointSelector("Reference IDs by Account", "refIdsByAccount", refIdByAccountEndPointInfo);

        // The inner form has 10dlu side margins around a growing centre column, and the selectors
        // go into rows 2, 4 and 6 with 5dlu spacer rows between them.
        JPanel mainPanel = new JPanel(new FormLayout("10dlu, fill:default:grow, 10dlu",
                "10dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 10dlu"));
        mainPanel.add(refIdEndPointSelector, "2, 2");
        mainPanel.add(refIdBySymbolEndPointSelector, "2, 4");
        mainPanel.add(refIdByAccountEndPointSelector, "2, 6");

        mainPanel.setBorder(ViewDefaults.getTitleBorder(TITLE));
        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());

        // Grow weights split extra width 10/80/10, so the inner panel takes most of the width.
        // Extra height goes 10/90 to the rows above and below the pref row, which keeps the panel
        // near the top.
        setLayout(new FormLayout("10px:grow(10), fill:default:grow(80), 10px:grow(10)", "10px:grow(10), pref, 10px:grow(90)"));
        add(mainPanel, "2, 2");
    }


    public void load()
    {
        // Nothing is created here; if no group exists yet, settings is null and each selector's
        // load leaves its field as it is.
        SettingsData settings = getSettingsData(false);
        refIdEndPointSelector.load(settings, REFIDS_BY_ENDPOINT);
        refIdBySymbolEndPointSelector.load(settings, REFIDS_BY_SYMBOL_ENDPOINT);
        refIdByAccountEndPointSelector.load(settings, REFIDS_BY_ACCOUNT_ENDPOINT);
    }

    public boolean save()
    {
        // createIfMissing is true so that a first save has a group to write into; the group can
        // still be null when there is no master user or no settings collection.
        final SettingsData settings = getSettingsData(true);
        refIdEndPointSelector.save(settings, REFIDS_BY_ENDPOINT);
        refIdBySymbolEndPointSelector.save(settings, REFIDS_BY_SYMBOL_ENDPOINT);
        refIdByAccountEndPointSelector.save(settings, REFIDS_BY_ACCOUNT_ENDPOINT);
        if (settings != null)
        {
            // The fields must be written into settings before this call, because this is the step
            // that persists the group for the master user.
            UserData.getMasterUser().saveSetting(settings);
        }
        reloadEndPoints();
        // The result is true even when the reload fails; such failures show up only as the alert
        // from sendAlert.
        return true;
    }

    /**
     * Both a false return from reloadItems and any exception lead to the same alert, so callers
     * (save and every Refresh button) never see an exception from the reload.
     */
    private void reloadEndPoints()
    {
        try {
            boolean reloaded = OERefIDsData.reloadItems();
            if (!reloaded)
            {
                sendAlert();
            }
        }catch (Exception e)
        {
            sendAlert();
        }
    }

    private void sendAlert()
    {
        // The three numbers are passed to ServerMessageEvent as they stand, and the event is
        // posted on the "ServerMessage" channel with fixed message text.
        ServerMessageEvent serverEvent = new ServerMessageEvent(this, 8,
                4312, 30, "TPP End Points failed to re-load during preferences save/refresh, please review log file for the rest service and error.");
        EventRegistry.postEvent("ServerMessage",serverEvent);
    }

    public void cancel()
    {
    }

    /**
     * Returns the group named SETTINGS from the master user's collection 0. The result is null
     * when there is no master user, no collection, or no group and createIfMissing is false.
     * Example: on first use load gets null, while save gets a new SettingsData.
     */
    private static SettingsData getSettingsData(boolean createIfMissing)
    {
        SettingsData settingsData = null;
        if (UserData.getMasterUser() != null)
        {
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            if (settingsCollection != null)
            {
                settingsData = settingsCollection.get(SETTINGS);
                if (settingsData == null && createIfMissing)
                {
                    // The new group is not put into the collection here; it is stored through the
                    // saveSetting call in save.
                    settingsData = SettingsData.createSettings(0, SETTINGS, true);
                }
            }
        }
        return settingsData;
    }

    /**
     * An inner class so that its Refresh button can call the enclosing panel's reloadEndPoints. It
     * lays out a label above a text field, a Refresh button and an info icon.
     */
    public class EndPointSelector extends JPanel
    {
        private static final long serialVersionUID = 1L;

        private JLabel label;
        private JTextField entitlementIdTF;
        private JButton refreshButton;

        public EndPointSelector(String labelText, String qaName, String tooltipText)
        {
            this.label = new JLabel(labelText);

            this.entitlementIdTF = new JTextField(30);
            this.entitlementIdTF.setEditable(true);

            this.refreshButton = new JButton("Refresh");
            // Refresh does not write the field's current text into settings; it only runs
            // reloadEndPoints.
            this.refreshButton.addActionListener(ev -> refreshAction());

            Icon refreshInfo = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/informational001.svg", 16);
            JLabel infoLabel = new JLabel(refreshInfo);
            infoLabel.setToolTipText(tooltipText);

            // The text field column grows, and the button and icon keep default width with 2dlu
            // gaps. The label sits in row 1 and the controls in row 3.
            setLayout(new FormLayout("fill:default:grow, 2dlu, default, 2dlu, default",
                    "default, 2dlu, default"));

            CellConstraints cell = new CellConstraints();
            add(label, cell.xy(1, 1));
            add(entitlementIdTF, cell.xy(1, 3));
            add(refreshButton, cell.xy(3, 3));
            add(infoLabel, cell.xy(5, 3));

            setNames(qaName);
        }

        public void load(SettingsData settings, String layoutId)
        {
            if (settings != null)
            {
                // A missing key yields null, and setText(null) clears the field.
                String entitlementId = settings.get(layoutId, null);
                entitlementIdTF.setText(entitlementId);
            }
        }

        public void save(SettingsData settings, String layoutId)
        {
            if (settings != null)
            {
                // The text is trimmed before storing. Example: "  abc " is stored as "abc", and a
                // blank field stores "" rather than removing the key, so the key exists after
                // every save.
                String currentFilepath = entitlementIdTF.getText().trim();
                if (currentFilepath != null && !currentFilepath.isEmpty())
                {
                    settings.put(layoutId, currentFilepath);

                }
                else
                {
                    settings.put(layoutId, "");
                }
            }
        }


        /**
         * Only the field and the button change state; the label and icon are untouched, and
         * super.setEnabled is not called, so the panel's own enabled flag stays as it was.
         */
        public void setEnabled(boolean enabled)
        {
            this.entitlementIdTF.setEnabled(enabled);
            this.refreshButton.setEnabled(enabled);
        }

        /**
         * Component names combine a fixed prefix with the selector's suffix, for example
         * "textfield.entitlementId.refIds", which gives each selector distinct component names.
         */
        private void setNames(String name)
        {
            entitlementIdTF.setName("textfield.entitlementId." + name);
            refreshButton.setName("button.refresh.file." + name);
        }
        private void refreshAction()
        {
            reloadEndPoints();
        }

    }
}
