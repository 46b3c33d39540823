/*
 * Builds a preferences tab that shows the logged-in client trader's name and phone as read-only
 * labels and lets the user choose a locate mode (auto only or both) and whether partial locates
 * are accepted. The constructor lays out the widgets, then loadSettings fills the labels from the
 * current server connection message and selects radio buttons from OrderEntryDefaults properties.
 * saveSettings writes the two choices back under the same property keys and then asks
 * AutoBorrowUtil to reload. Load and save must agree on the key names and on the "BOTH"/"AUTO" and
 * "true"/"false" strings.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.fa.view.preferences.PreferenceSearchTags;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class StockLoanPrefsView extends PreferencePanel {

    /**
     * Every label string below is read from this bundle during class initialization, so it must
     * stay declared above them because static initializers run in textual order.
     */
    private static ResourceHandler resources = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    // the default for "locate both" mode is true
    public static final boolean LOCATE_MODE_DEFAULT_BOTH = true;

// the default for "accept partial" is false
    public static final boolean ACCEPT_PARTIAL_DEFAULT = false;

    private static final String TAB_NAME = resources.getString("AB_ConfigPanelTitle2");

    private static final String CLIENT_INFORMATION = resources.getString("AB_ClientInfo");
    private static final String CLIENT_TRADER_NAME = resources.getString("AB_ClientTraderName");
    private static final String CLIENT_CONTACT_NUMBER = resources.getString("AB_ClientTraderPhone");
    private static final String LOCATE_PREFERENCES = resources.getString("AB_LocatePrefs");
    private static final String LOCATE_AUTO_MANUAL = resources.getString("AB_AutoManualLocate");
    private static final String LOCATE_AUTO_ONLY = resources.getString("AB_Auto");
    private static final String LOCATE_BOTH = resources.getString("AB_Both");
    private static final String ACCEPT_PARTIAL_LOCATE = resources.getString("AB_AcceptPartial");
    private static final String ACCEPT_PARTIAL_YES = resources.getString("Yes_Str");
    private static final String ACCEPT_PARTIAL_NO = resources.getString("No_Str");

    private static final String NO_LOGIN_USER = resources.getString("AB_NoLoginUser");
    private static final String MISSING = resources.getString("AB_NoUserContactInfo");

    private JLabel clientTraderNameField = new JLabel();
    private JLabel clientTraderPhoneField = new JLabel();

    /**
     * Fallback colour for the read-only name and phone labels; init replaces it with the theme's
     * colour when a theme is available.
     */
    private Color readOnlyInfoColor = new Color(0, 64, 180);

    private JRadioButton locateAutoRadio = new JRadioButton(LOCATE_AUTO_ONLY);
    private JRadioButton locateBothRadio = new JRadioButton(LOCATE_BOTH);
    private JRadioButton acceptPartialYesRadio = new JRadioButton(ACCEPT_PARTIAL_YES);
    private JRadioButton acceptPartialNoRadio = new JRadioButton(ACCEPT_PARTIAL_NO);

    /**
     * init must run before loadSettings because it creates the button groups, and loadSettings
     * relies on them to clear a button when its partner is selected.
     */
    public StockLoanPrefsView(OrderEntryDefaults orderEntryDefaults) {

        init();
        loadSettings(orderEntryDefaults);
        initPreferenceSearchTags();
    }

    protected void init() {

        setName(TAB_NAME);

        JLabel clientTraderNameLabel = new JLabel(CLIENT_TRADER_NAME);
        JLabel clientTraderPhoneLabel = new JLabel(CLIENT_CONTACT_NUMBER);

        LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
        // With no current theme the built-in blue from the field initializer is kept.
        if (theme != null) {
            readOnlyInfoColor = theme.getReadOnlyLabelColor();
        }
        clientTraderNameField.setForeground(readOnlyInfoColor);
        clientTraderPhoneField.setForeground(readOnlyInfoColor);

        // the margin and border for the radio buttons
        initRadioButton(locateAutoRadio);
        initRadioButton(locateBothRadio);
        initRadioButton(acceptPartialYesRadio);
        initRadioButton(acceptPartialNoRadio);

        // set up the group of locate mode radio buttons
        ButtonGroup locateButtonGroup = new ButtonGroup();
        // The group makes auto and both mutually exclusive; because LOCATE_MODE_DEFAULT_BOTH is
        // true, "both" starts selected and "auto" starts cleared until loadSettings applies stored
        // values.
        locateButtonGroup.add(locateAutoRadio);
        locateButtonGroup.add(locateBothRadio);
        locateAutoRadio.setSelected(!LOCATE_MODE_DEFAULT_BOTH);
        locateBothRadio.setSelected(LOCATE_MODE_DEFAULT_BOTH);

        // set up the group of accept partial locate radio buttons
        ButtonGroup partialButtonGroup = new ButtonGroup();
        partialButtonGroup.add(acceptPartialYesRadio);
        partialButtonGroup.add(acceptPartialNoRadio);
        // ACCEPT_PARTIAL_DEFAULT is false, so No starts selected and Yes cleared.
        acceptPartialYesRadio.setSelected(ACCEPT_PARTIAL_DEFAULT);
        acceptPartialNoRadio.setSelected(!ACCEPT_PARTIAL_DEFAULT);

        JLabel locateModeLabel = new JLabel(LOCATE_AUTO_MANUAL);
        JLabel acceptPartialLabel = new JLabel(ACCEPT_PARTIAL_LOCATE);

        CellConstraints cc = new CellConstraints();
        // create the client info panel
        JPanel clientUserPanel = new JPanel(new FormLayout("10dlu, default, 15dlu, left:default:grow, 10dlu",
                "5dlu, default, 3dlu, default, 8dlu"));
        // Columns 1, 3 and 5 and rows 1, 3 and 5 are dialog-unit gaps, so labels go in column 2
        // and values in column 4, on rows 2 and 4.
        clientUserPanel.add(clientTraderNameLabel, cc.xy(2, 2));
        clientUserPanel.add(clientTraderPhoneLabel, cc.xy(2, 4));
        clientUserPanel.add(clientTraderNameField, cc.xy(4, 2));
        clientUserPanel.add(clientTraderPhoneField, cc.xy(4, 4));
        clientUserPanel.setBorder(ViewDefaults.getTitleBorder(CLIENT_INFORMATION));

        // create the nested panel for the radio buttons
        JPanel locateRadioPanel = new JPanel(new FormLayout("left:default, 10dlu, left:default", "default"));
        locateRadioPanel.add(locateAutoRadio, cc.xy(1, 1));
        locateRadioPanel.add(locateBothRadio, cc.xy(3, 1));

        JPanel partialRadioPanel = new JPanel(new FormLayout("left:default, 10dlu, left:default", "default"));
        partialRadioPanel.add(acceptPartialYesRadio, cc.xy(1, 1));
        partialRadioPanel.add(acceptPartialNoRadio, cc.xy(3, 1));

        // the locate preferences panel, left labels and right radio groups
        JPanel locatePrefsPanel = new JPanel(new FormLayout("10dlu, default, 15dlu, left:default:grow, 10dlu",
                "5dlu, default, 3dlu, default, 8dlu"));
        locatePrefsPanel.add(locateModeLabel, cc.xy(2, 2));
        locatePrefsPanel.add(acceptPartialLabel, cc.xy(2, 4));
        locatePrefsPanel.add(locateRadioPanel, cc.xy(4, 2));
        locatePrefsPanel.add(partialRadioPanel, cc.xy(4, 4));
        locatePrefsPanel.setBorder(ViewDefaults.getTitleBorder(LOCATE_PREFERENCES));

        // create the main panel for this view
        setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, default, 8dlu, default, 5dlu:grow"));
        add(clientUserPanel, cc.xy(2, 2));
        add(locatePrefsPanel, cc.xy(2, 4));
        // Associates each text label with its radio panel, which Swing uses for accessibility and
        // mnemonic focus.
        locateModeLabel.setLabelFor(locateRadioPanel);
        acceptPartialLabel.setLabelFor(partialRadioPanel);

        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    /**
     * Set the margin and border and any other properties of the radio button. Makes them all the same.
     * 
     * @param radio the radio button to set up
     */
    private void initRadioButton(JRadioButton radio) {
        // Zero margin and an empty border remove the default padding, so every radio button sits
        // flush in its cell and the four buttons share one look.
        radio.setMargin(new Insets(0, 0, 0, 0));
        radio.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Stores "BOTH" when the both button is selected and "AUTO" otherwise, and stores
     * acceptPartial as "true" or "false"; both properties use a null first argument, matching the
     * reads in loadSettings.
     */
    public void saveSettings(OrderEntryDefaults orderEntryDefaults) {

        // save two values - the locate mode and the "accept partial" boolean
        orderEntryDefaults.setProperty(null, "autoBorrow.locate.mode", locateBothRadio.isSelected() ? "BOTH" : "AUTO");
        orderEntryDefaults.setProperty(null, "autoBorrow.locate.acceptPartial", Boolean.toString((acceptPartialYesRadio.isSelected())));
        // force AutoBorrowUtil to reload the settings from the OrderEntryDefaults
        AutoBorrowUtil.reloadDefaults();
    }

    public void loadSettings(OrderEntryDefaults orderEntryDefaults) {

        // The labels are refreshed from the live connection on every load, not from
        // OrderEntryDefaults.
        clientTraderNameField.setText(getClientTraderName());
        clientTraderPhoneField.setText(getClientTraderPhone());


        // A missing acceptPartial property falls back to ACCEPT_PARTIAL_DEFAULT, false.
        boolean acceptPartial = orderEntryDefaults.getBooleanProperty(null, "autoBorrow.locate.acceptPartial", ACCEPT_PARTIAL_DEFAULT);
        String locateMode = orderEntryDefaults.getProperty(null, "autoBorrow.locate.mode");
        // process the locate mode - default to BOTH
        if ("BOTH".equalsIgnoreCase(locateMode)) {
            locateBothRadio.setSelected(true);
        } else if ("AUTO".equalsIgnoreCase(locateMode)) {
            locateAutoRadio.setSelected(true);
        } else {
            // default is both
            locateBothRadio.setSelected(true);
            locateAutoRadio.setSelected(false);
        }

        // Exactly one button of the pair ends up selected: true selects Yes and clears No, and
        // false does the reverse.
        acceptPartialYesRadio.setSelected(acceptPartial);
        acceptPartialNoRadio.setSelected(!acceptPartial);
    }

    /**
     * Reads field 5889 from the connected message. When there is no connection the result is the
     * not-logged-in text. When the connection exists but the field is absent or its display string
     * is empty, the result is the missing-contact-info text.
     */
    private String getClientTraderName() {
        String name = null;

        OEConnected connected = OEServerConnection.getConnectedMessage();
        if (connected != null) {
            OEField field = connected.findField(5889);
            if (field != null) {
                name = field.getDisplayString();
            }
        } else {
            name = NO_LOGIN_USER;
        }
        if (Util.isEmpty(name)) {
            name = MISSING;
        }
        return name;
    }

    /**
     * Reads field 5897 from the connected message, with the same two fallbacks as
     * getClientTraderName.
     */
    private String getClientTraderPhone() {
        String phone = null;

        OEConnected connected = OEServerConnection.getConnectedMessage();
        if (connected != null) {
            OEField field = connected.findField(5897);
            if (field != null) {
                phone = field.getDisplayString();
            }
        } else {
            phone = NO_LOGIN_USER;
        }
        if (Util.isEmpty(phone)) {
            phone = MISSING;
        }
        return phone;
    }

    @Override
    protected void addCustomSearchTags(PreferenceSearchTags preferenceSearchTags) {

        // Adds an extra phrase so that a preference search for "sell short" also finds this tab.
        preferenceSearchTags.addSearchTag("sell short");
    }
}
