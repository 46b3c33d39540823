/*
 * Builds the order-entry verification preferences page, fills it from an OrderEntryDefaults
 * property store, saves it back there, and locks any setting the connected order server forces.
 * SecurityPrefsView always has a general SecurityPrefsPanel. When feature 100 is on for the master
 * user, it also has a DepthOverridesPanel, and the two are shown as tabs. initGUI builds the
 * panels, loads stored values and then applies server overrides; saveTo writes every control back.
 * Each panel keeps a snapshot of some flags at load time, so requireAuthenication can tell whether
 * verification-related boxes were toggled. Shared static helpers build the number spinners and
 * move their values to and from string-keyed properties; the depth panel reuses the general keys
 * with a ".depthTradingOverride" suffix.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ChangePasswordDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NJSpinner;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.fa.view.preferences.PreferenceSearchTags;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Lifecycle as main uses it: construct with the owning container and an OK button, then call
 * initGUI with the stored defaults. saveTo later writes this page's keys into a defaults object
 * and returns that same object.
 */
public class SecurityPrefsView extends PreferencePanel {

    /**
     * Bounds for tick-increment spinners: a tick threshold lies between 1 and 100,000 and moves in
     * steps of 1.
     */
    private static final int DEFAULT_TICK_MAX_SIZE = 100000;
    private static final int DEFAULT_TICK_MIN_SIZE = 1;
    private static final int DEFAULT_TICK_INC_SIZE = 1;

    /**
     * Initial tick value, and also the fallback when oe.key.priceVerificationTick is absent from
     * the store.
     */
    private static final int DEFAULT_TICK_SIZE = 1;

    /**
     * Range and step for stock, options and futures size spinners. FX spinners keep the 0 minimum
     * and the step of 100 but raise the maximum to Integer.MAX_VALUE, and the hard-stop spinner
     * also uses the step of 100.
     */
    private static final int DEFAULT_MAX_SIZE = 1000000;
    private static final int DEFAULT_MIN_SIZE = 0;
    private static final int DEFAULT_INC_SIZE = 100;

    /**
     * Starting value and load fallback for non-FX size spinners: 100,000, inside the 0 to
     * 1,000,000 range.
     */
    private static final int DEFAULT_SIZE = 100000;

    /**
     * Starting value and load fallback for the FX size spinner. At 50,000,000 it is above
     * DEFAULT_MAX_SIZE, which is why the FX spinner gets the Integer.MAX_VALUE ceiling instead.
     */
    private static final int DEFAULT_FX_SIZE = 50000000;

    /**
     * The front-end hard-stop spinner starts at 0 and runs up to 999,999,999. 0 is also the value
     * forced into it whenever the hard-limit feature is off.
     */
    private static final int HARD_STOP_DOLLARS_DEFAULT = 0;
    private static final int HARD_STOP_DOLLARS_MIN = 0;
    private static final int HARD_STOP_DOLLARS_MAX = 999999999;

    /**
     * Percent spinners step by 0.1 up to 10,000. The incoming-price spinner uses 0.1 as its floor,
     * while the outgoing-price spinner is built with a floor of 0.0.
     */
    private static final double DEFAULT_PERCENT_INC = 0.1;
    private static final double DEFAULT_MINVAL_PERCENT = DEFAULT_PERCENT_INC;
    private static final double DEFAULT_MAXVAL_PERCENT = 10000;
    private static final String PERCENT_STRING = "%";

    private JButton bChangePass = new JButton();
    private NWrappingLabel changePassNote = new NWrappingLabel();
    /**
     * General verification panel, created in initComponents. loadFrom, loadFromServer and saveTo
     * dereference it without a check, so none of them may run before initComponents.
     */
    private SecurityPrefsPanel mainConfirmationPrefs;
    /**
     * Depth trader overrides tab. It is created only when depthTradingSupported is true, and every
     * use is guarded by that flag or, in requireAuthenication, by a null check.
     */
    private DepthOverridesPanel depthTradingOverridesPanel;
    private Container parent = null;
    /**
     * OK button of the enclosing preferences dialog. It is clicked before the password dialog
     * opens so pending edits are saved first. It may be null, as in main, and then nothing is
     * saved first.
     */
    private JButton okButton = null;
    /**
     * True when a master user exists and has feature 100 enabled. It is fixed at construction and
     * decides whether the depth tab is created, loaded and saved.
     */
    private boolean depthTradingSupported = false;
    /**
     * Boolean.getBoolean reads the system property showPasswordReset and yields true only when the
     * property holds the text "true", in any case. When it is true, the change-password section is
     * left out of the layout.
     */
    private boolean SHOW_PASSWORD_RESET = Boolean.getBoolean("showPasswordReset");

    /**
     * Only stores references and reads the depth feature flag; no components exist until initGUI
     * runs. A null master user simply turns depth trading off.
     */
    public SecurityPrefsView(Container parent, JButton okButton) {

        this.parent = parent;
        this.okButton = okButton;
        DataSource masterUser = UserData.getMasterUser();
        depthTradingSupported = masterUser != null && masterUser.isFeatureEnabled(100);
    }


    /**
     * True when a setting that the panels snapshot at load time was toggled: password or
     * verification on the General tab, or verification on the depth tab. && binds tighter than ||,
     * so each panel is checked only if it exists. Before initGUI both panels are null and the
     * result is false.
     */
    public boolean requireAuthenication() {
        return mainConfirmationPrefs != null && mainConfirmationPrefs.hasChangesRequiringAuth()
                || depthTradingOverridesPanel != null && depthTradingOverridesPanel.hasChangesRequiringAuth();
    }

    /**
     * Order matters here. initComponents creates the panels that loadFrom fills, search tags and
     * the dialog font are applied once the components exist, and server overrides come last so
     * they win over stored values. Any exception is printed and swallowed, which can leave the
     * page partly built.
     */
    public void initGUI(OrderEntryDefaults defaults) {

        try {
            initComponents();
            loadFrom(defaults);
            initPreferenceSearchTags();
            changeFont(LAFSettings.getDialogFont());

            // A null connected message means there is no server session. The General panel's
            // loadFrom already reaches loadFromServer through updateEnabledStates; this call
            // applies the overrides once more after the font change, and only when the server
            // reports override flags.
            OEConnected connMsg = OEServerConnection.getConnectedMessage();
            // if we have overrides apply them now
            if (connMsg != null && connMsg.hasServerOverrideFlags()) {
                loadFromServer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the outer layout: an optional titled password section above a titled verification
     * section. The verification section holds either the General panel alone or a tabbed pane with
     * General and Depth Trader Overrides. Each sub-panel's initComponents runs before the panel is
     * added, so its spinners exist before layout.
     */
    public void initComponents() throws Exception {

        changePassNote.setText(OrderEntryStrings.resourceHandler.getString("label.change.oe.password.help"));
        bChangePass.setText(OrderEntryStrings.resourceHandler.getString("label.change.oe.password"));
        bChangePass.setName("button.change.password");

        JPanel panel = new JPanel(new BorderLayout());
        mainConfirmationPrefs = new SecurityPrefsPanel(false);
        mainConfirmationPrefs.initComponents();
        if (depthTradingSupported) {
            depthTradingOverridesPanel = new DepthOverridesPanel();
            depthTradingOverridesPanel.initComponents();

            NTabbedPane tabbedPane = new NTabbedPane();
            tabbedPane.add("General", mainConfirmationPrefs);
            tabbedPane.add("Depth Trader Overrides", depthTradingOverridesPanel);
            panel.add(tabbedPane);
        } else {
            panel.add(mainConfirmationPrefs);
        }

        panel.setBorder(BorderFactory.createCompoundBorder(
                ViewDefaults.getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.prefs.verification")),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        // The centre column fills at least the 540 lower bound, or its default width if that is
        // larger, while the two 5px:grow gutters share the spare width and keep it centred. Row 2
        // holds the password section and row 4 the verification section; row 2 stays empty when
        // the password section is omitted.
        CellConstraints cell = new CellConstraints();
        JPanel mainPanel = new JPanel(new FormLayout(
                "5px:grow, fill:[540,default], 5px:grow",
                "5px, default, 5px, default, 5px"));
        // The password section appears only for a login that isn't shared and when the
        // showPasswordReset property is not true.
        if (!UserData.getMasterUser().isSharedLogin() && !SHOW_PASSWORD_RESET) {
            // Column 2 grows between 10px margins. The button is centred in row 2 and the help
            // note sits in row 4, with a 5dlu gap between them.
            JPanel passwordPanel = new JPanel(new FormLayout("10px, fill:default:grow, 10px", "5px, default, 5dlu, default, 10px"));
            passwordPanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.prefs.password")));
            passwordPanel.add(bChangePass, cell.xy(2, 2, "C,C"));
            passwordPanel.add(changePassNote, cell.xy(2, 4));
            mainPanel.add(passwordPanel, cell.xy(2, 2));
        }
        mainPanel.add(panel, cell.xy(2, 4));

        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
        this.setName(OrderEntryStrings.TAB_SECURITY);

        bChangePass.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changePassActionPerformed();
            }
        });
    }

    /**
     * Enables the change-password button only while OEServerConnection reports a connection. In
     * this file it is called only from loadFrom, so the state reflects the connection at load
     * time.
     */
    private void updateEnabledStates() {

        bChangePass.setEnabled(OEServerConnection.isConnected());
    }


    /**
     * doClick fires the OK button's action listeners right away on the current thread. invokeLater
     * then defers building ChangePasswordDialog until the current event has finished, so the
     * dialog appears after OK has been processed. The dialog's owner is the main window container,
     * not this panel's parent.
     */
    public void changePassActionPerformed() {
        // Save Preferences prior to Launching ChangePassword
        if (okButton != null) {
            okButton.doClick();
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new ChangePasswordDialog(
                        AllApplet.getMainWindowContainer(),
                        ChangePasswordDialog.PasswordType.OE_PASSWORD);
            }
        });
    }

    /**
     * Fills the General panel and, when depth trading is supported, the depth panel from the same
     * defaults, then refreshes the password button. initComponents must have run first. The panel
     * loaders declare Exception, which initGUI catches.
     */
    public void loadFrom(OrderEntryDefaults defaults) throws Exception {
        mainConfirmationPrefs.loadFrom(defaults);
        if (depthTradingSupported) {
            depthTradingOverridesPanel.loadFrom(defaults);
        }
        updateEnabledStates();
    }

    /**
     * Re-applies server-forced values and locks to each existing panel. Each panel returns early
     * when there is no connected message.
     */
    public void loadFromServer() {
        mainConfirmationPrefs.loadFromServer();
        if (depthTradingSupported) {
            depthTradingOverridesPanel.loadFromServer();
        }
    }

    /**
     * Both panels write into the same defaults object, and that object is returned. Without a
     * depth tab, the override flag is written as false, so a later depth loadFrom reads the
     * general keys and ignores any suffixed keys stored earlier.
     */
    public OrderEntryDefaults saveTo(OrderEntryDefaults defaults) {
        mainConfirmationPrefs.saveTo(defaults);
        if (depthTradingSupported) {
            depthTradingOverridesPanel.saveTo(defaults);
        } else {
            defaults.setBooleanProperty(null, "oe.key.depthTradingOverride.enabled", false);
        }
        return defaults;
    }

    /**
     * Registers the space-separated words confirm, confirmation, verify, validation and validate
     * as extra search terms for this page.
     */
    protected void addCustomSearchTags(PreferenceSearchTags preferenceSearchTags) {
        preferenceSearchTags.addSearchTagsFromLabel("confirm confirmation verify validation validate");
    }

    /**
     * Reads feature 176 from the master user on every call. initLayout, loadFrom and
     * loadFromServer each consult it, so the hard-stop row, its stored value and its server lock
     * all follow the same flag.
     */
    private static boolean isHardLimitDollarsFeatureEnabled() {
        return UserData.getMasterUser().isFeatureEnabled(176);
    }

    /**
     * Shorthand for a spinner that is not FX: a tick spinner when isTick is true, otherwise a
     * stock, options or futures size spinner.
     */
    private static JSpinner initSizeSpinner(boolean isTick) {
        return initSizeSpinner(isTick, false);
    }

    /**
     * Builds an Integer-valued spinner. For example, isTick=false with isFX=true gives 0 to
     * Integer.MAX_VALUE in steps of 100, starting at 50,000,000; isTick=true gives 1 to 100,000 in
     * steps of 1, starting at 1. Because the bounds are Integers, loadIntSpinnerValue and
     * loadFromServer set Integer values to match.
     */
    private static JSpinner initSizeSpinner(boolean isTick, boolean isFX) {

        JSpinner spinner = new NJSpinner();
        // The no-argument model starts at Integer 0 with no bounds and a step of 1; the bounds,
        // step and value are all replaced below.
        SpinnerNumberModel model = new SpinnerNumberModel();

        // isTick takes precedence, so initSizeSpinner(true, true) still produces a tick spinner;
        // isFX matters only for size spinners.
        Integer defaultValue = isTick
                ? DEFAULT_TICK_SIZE
                : (isFX ? DEFAULT_FX_SIZE : DEFAULT_SIZE);

        // Tick spinners run from 1 to 100,000 in steps of 1. Size spinners run from 0 to 1,000,000
        // (FX up to Integer.MAX_VALUE) in steps of 100.
        if (isTick) {
            model.setMaximum(DEFAULT_TICK_MAX_SIZE);
            model.setMinimum(DEFAULT_TICK_MIN_SIZE);
            model.setStepSize(DEFAULT_TICK_INC_SIZE);
        } else {
            model.setMaximum(isFX ? Integer.MAX_VALUE : DEFAULT_MAX_SIZE);
            model.setMinimum(DEFAULT_MIN_SIZE);
            model.setStepSize(DEFAULT_INC_SIZE);
        }
        model.setValue(defaultValue.intValue());
        // Five text columns set the editor's preferred width; the hard-stop spinner uses six and
        // the days spinner three.
        configureSpinner(spinner, model, 5);
        return spinner;
    }

    /**
     * Builds the front-end hard-stop amount spinner: whole dollars from 0 to 999,999,999, stepping
     * by 100 and starting at 0, with a six-column editor.
     */
    private static JSpinner initHardLimitSpinner() {

        JSpinner spinner = new NJSpinner();
        SpinnerNumberModel model = new SpinnerNumberModel();
        model.setMaximum(HARD_STOP_DOLLARS_MAX);
        model.setMinimum(HARD_STOP_DOLLARS_MIN);
        model.setStepSize(DEFAULT_INC_SIZE);
        model.setValue(HARD_STOP_DOLLARS_DEFAULT);
        configureSpinner(spinner, model, 6);
        return spinner;
    }

    /**
     * Installs the model first and then a NumberEditor with pattern "#". The order is needed
     * because NumberEditor requires the spinner to already hold a SpinnerNumberModel. The "#"
     * pattern shows whole numbers without grouping, e.g. 50000000 rather than 50,000,000.
     */
    private static void configureSpinner(JSpinner spinner, SpinnerNumberModel model, int columns) {
        spinner.setModel(model);
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.NumberEditor) {
            JFormattedTextField textField = ((JSpinner.NumberEditor) editor).getTextField();
            textField.setColumns(columns);
        }
    }

    /**
     * Makes a double-valued percent spinner that starts at its floor; for example, minVal 0.1
     * gives 0.1 to 10,000 in steps of 0.1. Passing doubles makes the bounds Doubles, which
     * loadPercentSpinnerValue relies on when it casts them. It keeps the editor JSpinner creates
     * for the model rather than the "#" editor used for integer spinners.
     */
    private static JSpinner initPercentSpinner(double minVal) {

        double value = minVal;
        JSpinner spinner = new NJSpinner();
        spinner.setModel(new SpinnerNumberModel(value, minVal, DEFAULT_MAXVAL_PERCENT, DEFAULT_PERCENT_INC));
        // The editor is read only after setModel, because JSpinner replaces its default editor
        // when the model changes.
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.NumberEditor) {
            JFormattedTextField textField = ((JSpinner.NumberEditor) editor).getTextField();
            textField.setColumns(5);
        }
        return spinner;
    }

    /**
     * Reads an int property with the given fallback and puts it in the spinner as an Integer. This
     * matches the Integer bounds set by initSizeSpinner, initHardLimitSpinner and the first-notice
     * days model.
     */
    private static void loadIntSpinnerValue(JSpinner spinner, OrderEntryDefaults defaults, String propertyKey,
            int defaultValue) {

        Integer value = defaults.getIntProperty(null, propertyKey, defaultValue);
        spinner.setValue(value);
    }

    /**
     * Works only on spinners built by initPercentSpinner; the Double casts fail for an Integer
     * model. A missing key falls back to the floor, and a stored value is clamped into range. For
     * example, 0.05 with floor 0.1 loads as 0.1, and 20000 loads as 10000.
     */
    private static void loadPercentSpinnerValue(JSpinner spinner, OrderEntryDefaults defaults, String propertyKey) {

        SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();
        Double maxVal = (Double) model.getMaximum();
        Double minVal = (Double) model.getMinimum();

        double percentValue = defaults.getDoubleProperty(null, propertyKey, minVal);
        if (percentValue < minVal) {
            percentValue = minVal;
        } else if (percentValue > maxVal) {
            percentValue = maxVal;
        }
        model.setValue(percentValue);
    }

    /**
     * Stores the spinner's current value as an int. If the value is not a Number, nothing is
     * written and the key keeps its previous value.
     */
    private static void saveIntSpinnerValue(JSpinner spinner, OrderEntryDefaults defaults, String propertyKey) {

        Object value = spinner.getValue();
        if (value instanceof Number) {
            defaults.setIntProperty(null, propertyKey, ((Number) value).intValue());
        }
    }

    /**
     * Percent values are written as text through Double.toString, so 2.5 becomes "2.5", under the
     * same key that loadPercentSpinnerValue reads with getDoubleProperty. A value that is not a
     * Number leaves the key unchanged.
     */
    private static void savePercentSpinnerValue(JSpinner spinner, OrderEntryDefaults defaults, String propertyKey) {

        Object value = spinner.getValue();
        if (value instanceof Number) {
            Double percentValue = ((Number) value).doubleValue();
            defaults.setProperty(null, propertyKey, percentValue.toString());
        }
    }


    /**
     * General tab, with one control per verification preference, loaded from and saved to
     * unsuffixed oe.key.* properties. It is an inner class because the currency dialog is given
     * SecurityPrefsView.this as its owner. The panel itself is passed to that dialog as the
     * CurrencyLimitListener that receives the edited limits string.
     */
    private class SecurityPrefsPanel extends JPanel implements ActionListener, CurrencyLimitListener {

        private JCheckBox cbRequirePass = new JCheckBox();
        private JCheckBox cbRequireVerification = new JCheckBox();
        /**
         * Makes the all-orders and future-spreads radios mutually exclusive; they act as
         * sub-options of cbRequireVerification.
         */
        private ButtonGroup rbRequireVerificationGroup = new ButtonGroup();
        private JRadioButton rbRequireVerificationAllOrders = new JRadioButton();
        private JRadioButton rbRequireVerificationFutureSpreads = new JRadioButton();
        private JCheckBox cbRequireVerificationOnOrderModify = new JCheckBox();
        private JCheckBox cbRequireVerificationCancels = new JCheckBox();


        private LAFFocusCheckBox cbRequirePriceVerification = new LAFFocusCheckBox();
        /**
         * Outgoing price percent spinner with a floor of 0.0. It is built in initComponents and
         * stays null until then.
         */
        private JSpinner priceVerificationPercent = null;
        private final JLabel priceVerificationPercentLabel = new JLabel(PERCENT_STRING);

        private JCheckBox cbDoNotAlertOutOfMoney = new JCheckBox();

        private LAFFocusCheckBox cbRequireTickVerification = new LAFFocusCheckBox();
        private JSpinner priceVerificationTick = null;
        private JCheckBox cbDoNotAlertOutOfMoneyTick = new JCheckBox();

        private LAFFocusCheckBox cbRequireIncomingPriceVerification = new LAFFocusCheckBox();
        /**
         * Incoming price percent spinner, built with a floor of 0.1 rather than 0.0.
         */
        private JSpinner incomingPriceVerificationPercent;
        private final JLabel incomingPriceVerificationPercentLabel = new JLabel(PERCENT_STRING);

        private LAFFocusCheckBox cbRequireStockSizeVerification = new LAFFocusCheckBox();
        private LAFFocusCheckBox cbRequireOptionsSizeVerification = new LAFFocusCheckBox();

        private LAFFocusCheckBox cbRequireFuturesSizeVerification = new LAFFocusCheckBox();

        private LAFFocusCheckBox cbRequireFxSizeVerification = new LAFFocusCheckBox();

        /**
         * Shown, loaded and server-locked only when feature 176 is on; otherwise it is forced to
         * unchecked with an amount of 0.
         */
        private LAFFocusCheckBox cbFrontEndHardStop = new LAFFocusCheckBox();

        private JSpinner stockSizeVerificationAmount;
        private JSpinner optionsSizeVerificationAmount;
        private JSpinner futuresSizeVerificationAmount;

        /**
         * The FX amount spinner is the only size spinner built with the Integer.MAX_VALUE ceiling.
         */
        private JSpinner fxSizeVerificationAmount;
        private JSpinner frontEndHardStopAmount;

        private JCheckBox cbRequireVerifyOddLotOrder = new JCheckBox();
        private JCheckBox cbRequireVerifyChangeDiffUserOrder = new JCheckBox();
        private JCheckBox cbVerifyDuplicateOrder = new JCheckBox();
        private JCheckBox cbRequireVerifyPencePounds = new JCheckBox();
        private JCheckBox cbOrderPriceTargetVerification = new JCheckBox();

        private JCheckBox cbRequireCurrencyAmountVerification = new JCheckBox();
        /**
         * Opens NotionalValidationDialog to edit currencyLimits; the button's own handler does not
         * change the string.
         */
        private JButton buttonConfigureCurrencies = new JButton("Configure");

        /**
         * These two boxes are loaded and saved in every case, but laid out only when
         * CompanyBrand.isSAC() is true.
         */
        private JCheckBox cbCloseOnErrorSAC = new JCheckBox();
        private JCheckBox cbShortLocateAllSAC = new JCheckBox();

        /**
         * First-notice-date check. Its box enables the warn and hard-stop radios and the
         * days-before spinner, which counts 0 to 365 days.
         */
        private JCheckBox pastFirstNoticeDateCheckBox = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.verifyPastFirstNoticeDate"));
        private ButtonGroup pastFirstNoticeDateGroup = new ButtonGroup();
        private JRadioButton pastFirstNoticeDateWarnRadio = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.verifyPastFirstNoticeDateWarn"));
        private JRadioButton pastFirstNoticeDateHardStopRadio = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.verifyPastFirstNoticeDateHardStop"));
        private JSpinner fndDaysBeforeSpinner = null;
        private final JLabel fndDaysBeforeLabel = new JLabel("Days before First Notice Day:");

        /**
         * Modify-series verification. Its two radios are editable only while this box is cleared;
         * see updateEnabledStates.
         */
        private JCheckBox verifyModifySeriesCheckBox =
                new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.verifyModifySeries"));
        private ButtonGroup verifyModifySeriesGroup = new ButtonGroup();
        private JRadioButton verifyModifySeriesAllRadio =
                new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.verifyModifySeriesAllOrders"));
        private JRadioButton verifyModifySeriesSingleRadio =
                new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.verifyModifySeriesSingleOrder"));

        /**
         * Currency limits text loaded from oe.key.currencyLimits, handed to the dialog, replaced
         * by saveCurrencyLimitPref and written back in saveTo. It is empty when never set, and
         * this panel never parses it.
         */
        private String currencyLimits = "";

        /**
         * Snapshots taken in loadFrom. hasChangesRequiringAuth compares the first two with the
         * live checkboxes.
         */
        private boolean bRequirePass,
                bRequireVerification,
                bRequireVerificationCancels;

        /**
         * When true, initLayout leaves out the require-password row. The only construction in this
         * file passes false.
         */
        private boolean isDepthTrading = false;

        public SecurityPrefsPanel(boolean isDepthTrading) {
            this.isDepthTrading = isDepthTrading;
        }

        /**
         * True when the password or verification box differs from its value at the last loadFrom,
         * so toggling a box twice returns false again. Before any loadFrom the snapshots are
         * false, so any selected box counts as a change.
         */
        public boolean hasChangesRequiringAuth() {
            boolean requireAuthentication = false;
            if (bRequirePass != cbRequirePass.isSelected()
                    || bRequireVerification != cbRequireVerification.isSelected()) {
                requireAuthentication = true;
            }
            return requireAuthentication;
        }


        /**
         * Sets texts, indents sub-options with a 22px left border, groups the radios and builds
         * the spinners; then it lays out and names the components and wires listeners last.
         * initLayout and addComponentNames use the spinner fields, so they must come after the
         * spinners are created.
         */
        public void initComponents() throws Exception {
            cbRequirePass.setText(OrderEntryStrings.REQUIRE_PASS_STRING);
            cbRequireVerification.setText(OrderEntryStrings.REQUIRE_VERIFICATION_STRING);
            rbRequireVerificationAllOrders.setBorder(new EmptyBorder(2, 22, 2, 2));
            rbRequireVerificationAllOrders.setText(OrderEntryStrings.REQUIRE_VERIFICATION_ALL_ORDERS_STRING);
            rbRequireVerificationFutureSpreads.setBorder(new EmptyBorder(2, 22, 2, 2));
            rbRequireVerificationFutureSpreads.setText(OrderEntryStrings.REQUIRE_VERIFICATION_FUTURE_SPREADS_STRING);
            cbRequireVerificationOnOrderModify.setBorder(new EmptyBorder(2, 22, 2, 2));
            cbRequireVerificationOnOrderModify.setText(OrderEntryStrings.REQUIRE_VERIFICATION_ON_ORDER_MODIFY_STRING);

            rbRequireVerificationGroup.add(rbRequireVerificationAllOrders);
            rbRequireVerificationGroup.add(rbRequireVerificationFutureSpreads);
            // All orders starts selected, so the group already has a choice before any defaults
            // are loaded.
            rbRequireVerificationAllOrders.setSelected(true);

            cbRequireVerificationCancels.setText(OrderEntryStrings.REQUIRE_VERIFICATION_CANCEL_STRING);


            cbRequirePriceVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.price"));
            cbDoNotAlertOutOfMoney.setBorder(new EmptyBorder(2, 22, 2, 2));
            cbDoNotAlertOutOfMoney.setText(OrderEntryStrings.resourceHandler.getString("label.do.not.alert.out.of.money"));

            // The outgoing percent floor is 0.0, so 0 is allowed here, unlike the incoming
            // spinner's floor of 0.1.
            priceVerificationPercent = initPercentSpinner(0.0);
            cbRequirePriceVerification.setLabelFor(priceVerificationPercent, false);


            cbRequireTickVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.tick"));
            cbDoNotAlertOutOfMoneyTick.setBorder(new EmptyBorder(2, 22, 2, 2));
            cbDoNotAlertOutOfMoneyTick.setText(OrderEntryStrings.resourceHandler.getString("label.do.not.alert.out.of.money"));
            priceVerificationTick = initSizeSpinner(true);
            cbRequireTickVerification.setLabelFor(priceVerificationTick, false);


            cbRequireIncomingPriceVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.incoming.verification.price"));
            incomingPriceVerificationPercent = initPercentSpinner(DEFAULT_MINVAL_PERCENT);
            cbRequireIncomingPriceVerification.setLabelFor(incomingPriceVerificationPercent, false);

            cbRequireStockSizeVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.size"));
            cbRequireOptionsSizeVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.size.options"));

            cbRequireFuturesSizeVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.size.futures"));

            cbRequireFxSizeVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.size.fx"));

            cbFrontEndHardStop.setText("Enforce Front-end Hard Stop (USD)");

            stockSizeVerificationAmount = initSizeSpinner(false);
            optionsSizeVerificationAmount = initSizeSpinner(false);
            futuresSizeVerificationAmount = initSizeSpinner(false);

            fxSizeVerificationAmount = initSizeSpinner(false, true);
            frontEndHardStopAmount = initHardLimitSpinner();

            cbRequireStockSizeVerification.setLabelFor(stockSizeVerificationAmount, false);
            cbRequireOptionsSizeVerification.setLabelFor(optionsSizeVerificationAmount, false);

            cbRequireFuturesSizeVerification.setLabelFor(futuresSizeVerificationAmount, false);

            cbRequireFxSizeVerification.setLabelFor(fxSizeVerificationAmount, false);
            cbFrontEndHardStop.setLabelFor(frontEndHardStopAmount, false);

            cbRequireVerifyOddLotOrder.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.odd.lot"));
            cbRequireVerifyChangeDiffUserOrder.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.edit.another.user.order"));
            cbVerifyDuplicateOrder.setText(OrderEntryStrings.resourceHandler.getString("label.duplicate.order.verification"));
            cbRequireVerifyPencePounds.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.pence.pounds"));
            cbOrderPriceTargetVerification.setText(OrderEntryStrings.REQUIRE_ORDER_PRICE_VERIFICATION_STRING);
            cbRequireCurrencyAmountVerification.setText(OrderEntryStrings.resourceHandler.getString("label.requireCurrencyAmountVerification"));

            pastFirstNoticeDateGroup.add(pastFirstNoticeDateWarnRadio);
            pastFirstNoticeDateGroup.add(pastFirstNoticeDateHardStopRadio);
            pastFirstNoticeDateWarnRadio.setBorder(new EmptyBorder(2, 22, 2, 2));
            pastFirstNoticeDateHardStopRadio.setBorder(new EmptyBorder(2, 22, 2, 2));

            // Days-before-first-notice spinner: an Integer model from 0 to 365 stepping by 1,
            // starting at 0, with a three-column "#" editor.
            SpinnerNumberModel fndDaysModel = new SpinnerNumberModel(0, 0, 365, 1);
            fndDaysBeforeSpinner = new NJSpinner();
            configureSpinner(fndDaysBeforeSpinner, fndDaysModel, 3);
            fndDaysBeforeLabel.setBorder(new EmptyBorder(2, 22, 2, 4));

            verifyModifySeriesGroup.add(verifyModifySeriesAllRadio);
            verifyModifySeriesGroup.add(verifyModifySeriesSingleRadio);

            verifyModifySeriesAllRadio.setBorder(new EmptyBorder(2, 22, 2, 2));
            verifyModifySeriesSingleRadio.setBorder(new EmptyBorder(2, 22, 2, 2));

            cbCloseOnErrorSAC.setText(OrderEntryStrings.resourceHandler.getString("label.close.on.error"));
            cbShortLocateAllSAC.setText(OrderEntryStrings.resourceHandler.getString("label.short.locate.all"));

            // layout comps
            initLayout();
            addComponentNames();

            // listeners
            cbRequireVerification.addActionListener(this);
            // Only checkboxes that drive other controls' enabled state, plus the configure button,
            // get this listener; each event goes to actionPerformed.
            cbRequireVerificationCancels.addActionListener(this);
            cbRequirePriceVerification.addActionListener(this);
            cbRequireTickVerification.addActionListener(this);
            buttonConfigureCurrencies.addActionListener(this);

            pastFirstNoticeDateCheckBox.addActionListener(this);
            verifyModifySeriesCheckBox.addActionListener(this);
        }

        /**
         * Assigns fixed component names that don't depend on the localized display text. The depth
         * panel uses the same names with a depthTrading. prefix, so the two tabs never share a
         * name.
         */
        private void addComponentNames() {

            cbRequirePass.setName("check.require.password"); //$NON-NLS-1$
            cbRequireVerification.setName("check.require.verification"); //$NON-NLS-1$
            rbRequireVerificationAllOrders.setName("button.req.verification.all.orders");
            rbRequireVerificationFutureSpreads.setName("button.req.verification.future.spreads");
            cbRequireVerificationOnOrderModify.setName("check.require.verification.on.order.modify"); //$NON-NLS-1$
            cbRequireVerificationCancels.setName("check.require.verification.cancels"); //$NON-NLS-1$
            cbRequirePriceVerification.setName("check.require.price.verification"); //$NON-NLS-1$
            cbDoNotAlertOutOfMoney.setName("check.do.not.alert.out.of.money"); //$NON-NLS-1$
            priceVerificationPercent.setName("price.verification.percent"); //$NON-NLS-1$
            cbRequireTickVerification.setName("check.require.tick.verification"); //$NON-NLS-1$
            cbDoNotAlertOutOfMoneyTick.setName("check.do.not.alert.out.of.money.tick"); //$NON-NLS-1$
            priceVerificationTick.setName("price.verification.tick"); //$NON-NLS-1$
            cbRequireIncomingPriceVerification.setName("check.req.incoming.price.verification"); //$NON-NLS-1$
            incomingPriceVerificationPercent.setName("spinner.price.verification.percent"); //$NON-NLS-1$
            cbRequireStockSizeVerification.setName("check.require.size.verification"); //$NON-NLS-1$
            cbRequireOptionsSizeVerification.setName("check.req.options.size.verification"); //$NON-NLS-1$
            cbRequireFuturesSizeVerification.setName("check.req.futures.size.verification"); //$NON-NLS-1$
            cbRequireFxSizeVerification.setName("check.req.fx.size.verification"); //$NON-NLS-1$
            cbFrontEndHardStop.setName("check.req.front.end.hardstop"); //$NON-NLS-1$
            stockSizeVerificationAmount.setName("spinner.size.verify.amt"); //$NON-NLS-1$
            optionsSizeVerificationAmount.setName("spinner.options.size.verify.amt"); //$NON-NLS-1$
            futuresSizeVerificationAmount.setName("spinner.future.size.verify.amt"); // $NON-NLS-1$
            fxSizeVerificationAmount.setName("spinner.fx.size.verify.amt"); // $NON-NLS-1$
            frontEndHardStopAmount.setName("spinner.front.end.hardstop"); // $NON-NLS-1$
            cbRequireVerifyOddLotOrder.setName("check.req.verify.odd.lot.order"); //$NON-NLS-1$
            cbRequireVerifyChangeDiffUserOrder.setName("check.req.verify.change.diff.user.order"); //$NON-NLS-1$
            cbVerifyDuplicateOrder.setName("check.verify.duplicate.order"); //$NON-NLS-1$
            cbRequireVerifyPencePounds.setName("require.verify.pence.pounds"); //$NON-NLS-1$
            cbOrderPriceTargetVerification.setName("check.order.price.verification");
            cbRequireCurrencyAmountVerification.setName("check.require.currency.amt.verification");
            buttonConfigureCurrencies.setName("button.configure.currencies");


            cbCloseOnErrorSAC.setName("check.close.on.error");
            cbShortLocateAllSAC.setName("check.short,locate.all");

            pastFirstNoticeDateCheckBox.setName("check.verifyFirstNoticeData");
            pastFirstNoticeDateWarnRadio.setName("radio.verifyFirstNoticeDataWarn");
            pastFirstNoticeDateHardStopRadio.setName("radio.verifyFirstNoticeDataHardStop");
            fndDaysBeforeSpinner.setName("spinner.fndDaysBefore");
            verifyModifySeriesCheckBox.setName("check.verifyModifySeries");
            verifyModifySeriesAllRadio.setName("radio.verifyModifySeriesAll");
            verifyModifySeriesSingleRadio.setName("radio.verifyModifySeriesSingle");

        }

        /**
         * Lays everything out on one FormLayout grid: checkbox or label in column 2, spinner or
         * button in column 4, and the % label in column 6. row advances after each line, so
         * optional rows (password, hard stop, the CompanyBrand.isSAC pair) move later lines up
         * instead of leaving gaps. Unused pref rows collapse to zero height, but every added line
         * needs a spare declared row, since FormLayout rejects cells outside its grid.
         */
        private void initLayout() {

            CellConstraints cell = new CellConstraints();
            JPanel panel = new JPanel(new FormLayout(
                    "10px, left:default:grow, 10px, fill:default, 3px, default, 10px",
                    "5px:grow, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, 5px:grow"));

            // Row 1 is the top 5px:grow margin, so content starts at row 2. The matching grow row
            // at the bottom splits spare height with it.
            int row = 2;
            if (!isDepthTrading) {
                panel.add(cbRequirePass, cell.xy(2, row++));
            }
            panel.add(cbRequireVerification, cell.xy(2, row++));
            panel.add(rbRequireVerificationAllOrders, cell.xy(2, row++));
            panel.add(rbRequireVerificationFutureSpreads, cell.xy(2, row++));
            panel.add(cbRequireVerificationOnOrderModify, cell.xy(2, row++));
            panel.add(cbRequireVerificationCancels, cell.xy(2, row++));
            // On lines that carry a spinner, the checkbox uses row without ++, and only the last
            // cell of the line advances to the next row.
            panel.add(cbRequirePriceVerification, cell.xy(2, row));
            panel.add(priceVerificationPercent, cell.xy(4, row));
            panel.add(priceVerificationPercentLabel, cell.xy(6, row++));
            panel.add(cbDoNotAlertOutOfMoney, cell.xy(2, row++));
            panel.add(cbRequireTickVerification, cell.xy(2, row));
            panel.add(priceVerificationTick, cell.xy(4, row++));
            panel.add(cbDoNotAlertOutOfMoneyTick, cell.xy(2, row++));
            panel.add(cbRequireIncomingPriceVerification, cell.xy(2, row));
            panel.add(incomingPriceVerificationPercent, cell.xy(4, row));
            panel.add(incomingPriceVerificationPercentLabel, cell.xy(6, row++));
            panel.add(cbRequireStockSizeVerification, cell.xy(2, row));
            panel.add(stockSizeVerificationAmount, cell.xy(4, row++));
            panel.add(cbRequireOptionsSizeVerification, cell.xy(2, row));
            panel.add(optionsSizeVerificationAmount, cell.xy(4, row++));
            panel.add(cbRequireFuturesSizeVerification, cell.xy(2, row));
            panel.add(futuresSizeVerificationAmount, cell.xy(4, row++));
            panel.add(cbRequireFxSizeVerification, cell.xy(2, row));
            panel.add(fxSizeVerificationAmount, cell.xy(4, row++));
            panel.add(cbRequireVerifyOddLotOrder, cell.xy(2, row++));
            panel.add(cbRequireVerifyChangeDiffUserOrder, cell.xy(2, row++));
            panel.add(cbVerifyDuplicateOrder, cell.xy(2, row++));
            panel.add(cbRequireVerifyPencePounds, cell.xy(2, row++));
            panel.add(cbOrderPriceTargetVerification, cell.xy(2, row++));
            panel.add(cbRequireCurrencyAmountVerification, cell.xy(2, row));
            panel.add(buttonConfigureCurrencies, cell.xy(4, row++));


            // The two first-notice radios sit side by side in a nested one-row grid, so together
            // they take a single row of the main grid.
            JPanel pastFirstNoticePanel = new JPanel(new FormLayout(
                    "default, 5px, default", "pref"));
            pastFirstNoticePanel.add(pastFirstNoticeDateWarnRadio, cell.xy(1, 1));
            pastFirstNoticePanel.add(pastFirstNoticeDateHardStopRadio, cell.xy(3, 1));
            panel.add(pastFirstNoticeDateCheckBox, cell.xy(2, row++));
            panel.add(pastFirstNoticePanel, cell.xy(2, row++));
            panel.add(fndDaysBeforeLabel, cell.xy(2, row));
            panel.add(fndDaysBeforeSpinner, cell.xy(4, row++));


            JPanel verifyModifySeriesPanel = new JPanel(new FormLayout(
                    "default, 5px, default", "pref"));
            verifyModifySeriesPanel.add(verifyModifySeriesAllRadio, cell.xy(1, 1));
            verifyModifySeriesPanel.add(verifyModifySeriesSingleRadio, cell.xy(3, 1));
            panel.add(verifyModifySeriesCheckBox, cell.xy(2, row++));
            panel.add(verifyModifySeriesPanel, cell.xy(2, row++));

            // The hard-stop row is added only when feature 176 is on, matching the guards in
            // loadFrom and loadFromServer.
            if (isHardLimitDollarsFeatureEnabled()) {
                panel.add(cbFrontEndHardStop, cell.xy(2, row));
                panel.add(frontEndHardStopAmount, cell.xy(4, row++));
            }
            if (CompanyBrand.isSAC()) {
                panel.add(cbCloseOnErrorSAC, cell.xy(2,row++));
                panel.add(cbShortLocateAllSAC, cell.xy(2,row++));
            }
            this.setLayout(new BorderLayout());
            this.add(panel, BorderLayout.CENTER);
        }


        /**
         * The configure button opens NotionalValidationDialog, owned by the outer view and titled
         * "Notional Validation", with the current limits and this panel as listener. Every other
         * registered control re-runs updateEnabledStates, which also re-applies the server locks.
         */
        public void actionPerformed(ActionEvent action) {
            Object source = action.getSource();
            if (source == buttonConfigureCurrencies) {
                new NotionalValidationDialog(SecurityPrefsView.this,
                        this, "Notional Validation", true, currencyLimits).setVisible(true);
            } else {
                updateEnabledStates();
            }
        }

        /**
         * Recomputes enabled states from authentication, the server's force-verify flag and the
         * parent checkboxes. It calls loadFromServer last, so any control the server forces ends
         * up disabled even if this method has just enabled it.
         */
        private void updateEnabledStates() {
            boolean isAuthenticated = OEServerConnection.isAuthenticated();

            // The password requirement can be changed only during an authenticated session.
            cbRequirePass.setEnabled(isAuthenticated);

            OEConnected connected = OEServerConnection.getConnectedMessage();
            // With isForceVerify set, the whole verification group is locked regardless of
            // authentication. Otherwise the radios and the modify box follow the verification box:
            // for example, when authenticated with the box cleared, the box stays enabled but its
            // sub-options are disabled.
            boolean bForceVerification = ((connected != null) && connected.isForceVerify());
            if (bForceVerification) {
                cbRequireVerification.setEnabled(false);
                rbRequireVerificationAllOrders.setEnabled(false);
                rbRequireVerificationFutureSpreads.setEnabled(false);
                cbRequireVerificationOnOrderModify.setEnabled(false);
            } else {
                boolean selected = cbRequireVerification.isSelected();
                cbRequireVerification.setEnabled(isAuthenticated);
                rbRequireVerificationAllOrders.setEnabled(isAuthenticated && selected);
                rbRequireVerificationFutureSpreads.setEnabled(isAuthenticated && selected);
                cbRequireVerificationOnOrderModify.setEnabled(isAuthenticated && selected);
            }

            // These sub-options follow only their parent box. The price and tick spinners
            // themselves are not enabled or disabled here.
            boolean selected = cbRequirePriceVerification.isSelected();
            cbDoNotAlertOutOfMoney.setEnabled(selected);
            selected = cbRequireTickVerification.isSelected();
            cbDoNotAlertOutOfMoneyTick.setEnabled(selected);
            selected = pastFirstNoticeDateCheckBox.isSelected();
            pastFirstNoticeDateWarnRadio.setEnabled(selected);
            pastFirstNoticeDateHardStopRadio.setEnabled(selected);
            fndDaysBeforeLabel.setEnabled(selected);
            fndDaysBeforeSpinner.setEnabled(selected);
            // This group works the other way round: the All and Single radios are enabled only
            // while verifyModifySeriesCheckBox is not selected.
            selected = verifyModifySeriesCheckBox.isSelected();
            verifyModifySeriesAllRadio.setEnabled(!selected);
            verifyModifySeriesSingleRadio.setEnabled(!selected);

            loadFromServer();
        }

        /**
         * Copies each oe.key.* property into its control. The fallback is false, except for
         * onOrderModify and verifyModifySeries, which fall back to true. It records snapshots for
         * hasChangesRequiringAuth, picks a radio for groups left without a choice and applies
         * force-verify. It ends in updateEnabledStates, which also applies the server locks.
         */
        public void loadFrom(OrderEntryDefaults defaults) throws Exception {

            bRequirePass = defaults.getBooleanProperty(null,
                    "oe.key.requirePassword", false);
            cbRequirePass.setSelected(bRequirePass);

            bRequireVerification = defaults.getBooleanProperty(null,
                    "oe.key.requireVerification", false);
            cbRequireVerification.setSelected(bRequireVerification);

            rbRequireVerificationAllOrders.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.requireVerification.allOrders", false));
            rbRequireVerificationFutureSpreads.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.requireVerification.futureSpreads", false));
            cbRequireVerificationOnOrderModify.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.requireVerification.onOrderModify", true));
            // If verification is on but neither stored radio flag is true, All orders is selected
            // so a scope is chosen.
            if (cbRequireVerification.isSelected()) {
                boolean b1 = rbRequireVerificationAllOrders.isSelected();
                boolean b2 = rbRequireVerificationFutureSpreads.isSelected();

                if (!b1 && !b2) {
                    rbRequireVerificationAllOrders.setSelected(true);
                }
            }
            bRequireVerificationCancels = defaults.getBooleanProperty(null,
                    "oe.key.requireVerification.cancels", false);
            cbRequireVerificationCancels.setSelected(bRequireVerificationCancels);

            // isForceVerify overrides the stored values: verification on, all orders, and verify
            // on modify. saveTo later writes these control states, replacing stored false values.
            OEConnected connected = OEServerConnection.getConnectedMessage();
            boolean bForceVerification = ((connected != null) && connected.isForceVerify());
            if (bForceVerification) {
                cbRequireVerification.setSelected(true);
                rbRequireVerificationAllOrders.setSelected(true);
                rbRequireVerificationFutureSpreads.setSelected(false);
                cbRequireVerificationOnOrderModify.setSelected(true);
            }


            boolean requirePriceVerificationSelected = defaults.getBooleanProperty(null,
                    "oe.key.requirePriceVerification", false);
            cbRequirePriceVerification.setSelected(requirePriceVerificationSelected);
            loadPercentSpinnerValue(priceVerificationPercent, defaults, "oe.key.priceVerificationPercent");

            cbDoNotAlertOutOfMoney.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.doNotAlertOutOfMoney", false));

            boolean requireTickVerificationSelected = defaults.getBooleanProperty(null,
                    "oe.key.requireTickVerification", false);
            cbRequireTickVerification.setSelected(requireTickVerificationSelected);

            loadIntSpinnerValue(priceVerificationTick, defaults, "oe.key.priceVerificationTick", DEFAULT_TICK_SIZE);

            cbDoNotAlertOutOfMoneyTick.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.doNotAlertOutOfMoneyTick", false));

            cbRequireIncomingPriceVerification.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requireIncomingPriceVerificationPercent", false));
            loadPercentSpinnerValue(incomingPriceVerificationPercent, defaults, "oe.key.incomingPriceVerificationPercent");

            cbRequireStockSizeVerification.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requireSizeVerification", false));

            cbRequireOptionsSizeVerification.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requireSizeVerification.options", false));

            cbRequireFuturesSizeVerification.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requireSizeVerification.futures", false));

            cbRequireFxSizeVerification.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requireSizeVerification.fx", false));

            // When feature 176 is off, stored hard-stop settings are ignored and the controls
            // reset to unchecked and 0, so saveTo writes false and 0.
            if (isHardLimitDollarsFeatureEnabled()) {
                cbFrontEndHardStop.setSelected(defaults.getBooleanProperty(null,
                        "oe.key.requireSizeVerification.frontEndHardStop", false));
                loadIntSpinnerValue(frontEndHardStopAmount, defaults, "oe.key.sizeVerificationAmount.frontEndHardStop", HARD_STOP_DOLLARS_DEFAULT);
            } else {
                cbFrontEndHardStop.setSelected(false);
                frontEndHardStopAmount.setValue(HARD_STOP_DOLLARS_DEFAULT);
            }
            // Size fallbacks equal the spinners' starting values: 100,000 for stock, options and
            // futures, and 50,000,000 for FX.
            loadIntSpinnerValue(stockSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount", DEFAULT_SIZE);
            loadIntSpinnerValue(optionsSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount.options", DEFAULT_SIZE);
            loadIntSpinnerValue(futuresSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount.futures", DEFAULT_SIZE);
            loadIntSpinnerValue(fxSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount.fx", DEFAULT_FX_SIZE);
            cbRequireVerifyOddLotOrder.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.oddLotOrderVerification", false));
            cbRequireVerifyChangeDiffUserOrder.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requireVerificationToEditDiffUsersOrder", false));
            cbVerifyDuplicateOrder.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.duplicateOrderVerification", false));
            cbRequireVerifyPencePounds.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requirePencePoundsVerification", false));
            cbOrderPriceTargetVerification.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requireOrderPriceVerification", false));
            cbRequireCurrencyAmountVerification.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requireCurrencyAmountVerification", false));
            currencyLimits = defaults.getProperty(null,
                    "oe.key.currencyLimits", "");
            cbCloseOnErrorSAC.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.closeonerror", false));
            cbShortLocateAllSAC.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.shortlocateall", false));

            // setSelected(false) cannot empty a ButtonGroup, so the group is cleared first; then
            // Warn is chosen if neither stored flag is true. If both flags are true, the later
            // Hard stop call wins, because the group keeps only one selection.
            pastFirstNoticeDateGroup.clearSelection();
            pastFirstNoticeDateCheckBox.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.verifyPastFirstNoticeDate", false));
            pastFirstNoticeDateWarnRadio.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.verifyPastFirstNoticeDateWarn", false));
            pastFirstNoticeDateHardStopRadio.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.verifyPastFirstNoticeDateHardStop", false));
            if (!pastFirstNoticeDateWarnRadio.isSelected() && !pastFirstNoticeDateHardStopRadio.isSelected()) {
                pastFirstNoticeDateWarnRadio.setSelected(true);
            }
            loadIntSpinnerValue(
                    fndDaysBeforeSpinner, defaults,
                    "oe.key.verifyPastFirstNoticeDateDaysBefore",
                    0);

            // Same pattern as the first-notice group, but here the fallback radio is Single order.
            verifyModifySeriesGroup.clearSelection();
            verifyModifySeriesCheckBox.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.verifyModifySeries", true));
            verifyModifySeriesAllRadio.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.verifyModifySeriesAllOrders", false));
            verifyModifySeriesSingleRadio.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.verifyModifySeriesSingleOrder", false));
            if (!verifyModifySeriesAllRadio.isSelected() && !verifyModifySeriesSingleRadio.isSelected()) {
                verifyModifySeriesSingleRadio.setSelected(true);
            }

            updateEnabledStates();
        }

        /**
         * Applies server-mandated settings from the connected message. Each isForce2 flag that is
         * true selects its box, copies any server value with negatives clamped to 0, and disables
         * the controls. A false flag leaves the user's value and enabled state as they were.
         * Nothing changes when there is no connected message.
         */
        public void loadFromServer() {
            OEConnected connMsg = OEServerConnection.getConnectedMessage();
            if (connMsg == null) {
                return;
            }

            // password
            boolean valueFromServer = connMsg.isForce2Password();
            if (valueFromServer) {
                cbRequirePass.setSelected(valueFromServer);
                cbRequirePass.setEnabled(false);
            }
            // verification
            valueFromServer = connMsg.isForce2Verify();
            if (valueFromServer) {
                cbRequireVerification.setSelected(valueFromServer);
                cbRequireVerification.setEnabled(false);

                // The server picks the scope: spreads-only selects Future spreads, otherwise All
                // orders is selected, and both radios are locked either way.
                boolean spreadsOnly = connMsg.isForce2VerificationOnSpreadsOnly();
                if (spreadsOnly) {
                    rbRequireVerificationFutureSpreads.setSelected(true);
                } else {
                    rbRequireVerificationAllOrders.setSelected(true);
                }
                rbRequireVerificationAllOrders.setEnabled(false);
                rbRequireVerificationFutureSpreads.setEnabled(false);

                // Unlike the parent flags, the server's on-modify value is copied even when false,
                // and the box is locked in both cases.
                valueFromServer = connMsg.isForce2VerifyOnOrderModify();
                cbRequireVerificationOnOrderModify.setSelected(valueFromServer);
                cbRequireVerificationOnOrderModify.setEnabled(false);
            }
            valueFromServer = connMsg.isForce2VerifyOnCancels();
            if (valueFromServer) {
                cbRequireVerificationCancels.setSelected(valueFromServer);
                cbRequireVerificationCancels.setEnabled(false);
            }
            // price verification
            valueFromServer = connMsg.isForce2OutboundPricePercent();
            if (valueFromServer) {
                cbRequirePriceVerification.setSelected(valueFromServer);
                cbRequirePriceVerification.setEnabled(false);

                // A server percent below zero becomes 0, so -1.5 is shown as 0.0. Both the spinner
                // and its % label are disabled.
                double dblFromServer = connMsg.getValueOutboundPricePercent();
                if (dblFromServer < 0) {
                    dblFromServer = 0;
                }

                priceVerificationPercent.setValue(dblFromServer);
                priceVerificationPercent.setEnabled(false);
                priceVerificationPercentLabel.setEnabled(false);

                valueFromServer = connMsg.isForce2OutboundPricePercentDoNotAlertOutOfMoney();
                cbDoNotAlertOutOfMoney.setSelected(valueFromServer);
                cbDoNotAlertOutOfMoney.setEnabled(false);
            }

            // tick verification
            valueFromServer = connMsg.isForce2PriceTickIncrement();
            if (valueFromServer) {
                cbRequireTickVerification.setSelected(valueFromServer);
                cbRequireTickVerification.setEnabled(false);

                // A negative server tick value is clamped to 0 before it is set as an Integer.
                int intFromServer = connMsg.getValuePriceTickIncrement();
                if (intFromServer < 0) {
                    intFromServer = 0;
                }

                priceVerificationTick.setValue(intFromServer);
                priceVerificationTick.setEnabled(false);

                valueFromServer = connMsg.isForce2PriceTickIncrementDoNotAlertOutOfMoney();
                cbDoNotAlertOutOfMoneyTick.setSelected(valueFromServer);
                cbDoNotAlertOutOfMoneyTick.setEnabled(false);
            }

            // incoming verification
            valueFromServer = connMsg.isForce2InboundPricePercent();
            if (valueFromServer) {
                cbRequireIncomingPriceVerification.setSelected(valueFromServer);
                cbRequireIncomingPriceVerification.setEnabled(false);

                double dblFromServer = connMsg.getValueInboundPricePercent();
                if (dblFromServer < 0) {
                    dblFromServer = 0;
                }

                incomingPriceVerificationPercent.setValue(dblFromServer);
                incomingPriceVerificationPercent.setEnabled(false);
                incomingPriceVerificationPercentLabel.setEnabled(false);
            }
            // stock size verification
            valueFromServer = connMsg.isForce2VerifyStockSize();
            if (valueFromServer) {
                cbRequireStockSizeVerification.setSelected(valueFromServer);
                cbRequireStockSizeVerification.setEnabled(false);

                int intFromServer = connMsg.getValueStockSize();
                if (intFromServer < 0) {
                    intFromServer = 0;
                }

                stockSizeVerificationAmount.setValue(intFromServer);
                stockSizeVerificationAmount.setEnabled(false);
            }
            // options size verification
            valueFromServer = connMsg.isForce2VerifyOptionsSize();
            if (valueFromServer) {
                cbRequireOptionsSizeVerification.setSelected(valueFromServer);
                cbRequireOptionsSizeVerification.setEnabled(false);
                int intFromServer = connMsg.getValueOptionsSize();
                if (intFromServer < 0) {
                    intFromServer = 0;
                }
                optionsSizeVerificationAmount.setValue(intFromServer);
                optionsSizeVerificationAmount.setEnabled(false);
            }
            // futures size verification
            valueFromServer = connMsg.isForce2VerifyFuturesSize();
            if (valueFromServer) {
                cbRequireFuturesSizeVerification.setSelected(valueFromServer);
                cbRequireFuturesSizeVerification.setEnabled(false);
                int intFromServer = connMsg.getValueFuturesSize();
                if (intFromServer < 0) {
                    intFromServer = 0;
                }
                futuresSizeVerificationAmount.setValue(intFromServer);
                futuresSizeVerificationAmount.setEnabled(false);
            }
            // With feature 176 on, only a server force locks the hard stop. With it off, the box
            // and amount are forced to unchecked and 0 and disabled, whether or not the server
            // asks.
            if (isHardLimitDollarsFeatureEnabled()) {
                // front end hard stop
                valueFromServer = connMsg.isForce2FrontEndHardStop();
                if (valueFromServer) {
                    cbFrontEndHardStop.setSelected(valueFromServer);
                    cbFrontEndHardStop.setEnabled(false);
                    // The cast narrows the server amount to int before the negative clamp is
                    // applied.
                    int valFromServer = (int) connMsg.getValueFrontEndHardStop();
                    if (valFromServer < 0) {
                        valFromServer = 0;
                    }
                    frontEndHardStopAmount.setValue(valFromServer);
                    frontEndHardStopAmount.setEnabled(false);
                }
            } else {
                // front end hard stop
                cbFrontEndHardStop.setSelected(false);
                cbFrontEndHardStop.setEnabled(false);
                frontEndHardStopAmount.setValue(0);
                frontEndHardStopAmount.setEnabled(false);
            }
            // fx size verification
            valueFromServer = connMsg.isForce2VerifyFxSize();
            if (valueFromServer) {
                cbRequireFxSizeVerification.setSelected(valueFromServer);
                cbRequireFxSizeVerification.setEnabled(false);

                int intFromServer = connMsg.getValueFxSize();
                if (intFromServer < 0) {
                    intFromServer = 0;
                }

                fxSizeVerificationAmount.setValue(intFromServer);
                fxSizeVerificationAmount.setEnabled(false);
            }
            // verify odd lot order
            valueFromServer = connMsg.isForce2VerifyOddLotOrder();
            if (valueFromServer) {
                cbRequireVerifyOddLotOrder.setSelected(valueFromServer);
                cbRequireVerifyOddLotOrder.setEnabled(false);
            }
            // verify edit of diff user order
            valueFromServer = connMsg.isForce2VerifyChangeDiffUserOrder();
            if (valueFromServer) {
                cbRequireVerifyChangeDiffUserOrder.setSelected(valueFromServer);
                cbRequireVerifyChangeDiffUserOrder.setEnabled(false);
            }
            // verify duplicate order
            valueFromServer = connMsg.isForce2VerifyDuplicateOrder();
            if (valueFromServer) {
                cbVerifyDuplicateOrder.setSelected(valueFromServer);
                cbVerifyDuplicateOrder.setEnabled(false);
            }
            // verify pence pounds
            valueFromServer = connMsg.isForce2VerifyPenceToPounds();
            if (valueFromServer) {
                cbRequireVerifyPencePounds.setSelected(valueFromServer);
                cbRequireVerifyPencePounds.setEnabled(false);
            }
            valueFromServer = connMsg.isForce2VerifyOrderPriceTarget();
            if (valueFromServer) {
                cbOrderPriceTargetVerification.setSelected(valueFromServer);
                cbOrderPriceTargetVerification.setEnabled(false);
            }
            // A first-notice force picks Hard stop or Warn from the server and locks both radios.
            // The days spinner and its label are not touched here.
            valueFromServer = connMsg.isForce2VerifyFirstNoticeDate();
            if (valueFromServer) {
                pastFirstNoticeDateCheckBox.setSelected(valueFromServer);
                pastFirstNoticeDateCheckBox.setEnabled(false);

                boolean hardStop = connMsg.isForce2VerifyFirstNoticeDateHardStop();
                if (hardStop) {
                    pastFirstNoticeDateHardStopRadio.setSelected(true);
                } else {
                    pastFirstNoticeDateWarnRadio.setSelected(true);
                }
                pastFirstNoticeDateHardStopRadio.setEnabled(false);
                pastFirstNoticeDateWarnRadio.setEnabled(false);
            }
        }

        /**
         * Writes every control, including disabled and server-forced ones, to its unsuffixed
         * oe.key.* property and returns the same defaults object. Before writing, it selects a
         * radio in any group left without a choice, which also changes the visible selection.
         */
        public OrderEntryDefaults saveTo(OrderEntryDefaults defaults) {
            defaults.setBooleanProperty(
                    null,
                    "oe.key.requirePassword",
                    cbRequirePass.isSelected());

            // Verification on with no scope becomes All orders, matching the same rule in
            // loadFrom.
            if ((cbRequireVerification.isSelected())
                    && !(rbRequireVerificationAllOrders.isSelected())
                    && !(rbRequireVerificationFutureSpreads.isSelected())) {
                rbRequireVerificationAllOrders.setSelected(true);
            }
            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireVerification",
                    cbRequireVerification.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireVerification.allOrders",
                    rbRequireVerificationAllOrders.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireVerification.futureSpreads",
                    rbRequireVerificationFutureSpreads.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireVerification.onOrderModify",
                    cbRequireVerificationOnOrderModify.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireVerification.cancels",
                    cbRequireVerificationCancels.isSelected());

            defaults.setBooleanProperty(
                    null,
                    "oe.key.requirePriceVerification",
                    cbRequirePriceVerification.isSelected());
            savePercentSpinnerValue(priceVerificationPercent, defaults, "oe.key.priceVerificationPercent");

            defaults.setBooleanProperty(
                    null,
                    "oe.key.doNotAlertOutOfMoney",
                    cbDoNotAlertOutOfMoney.isSelected());

            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireTickVerification",
                    cbRequireTickVerification.isSelected());
            saveIntSpinnerValue(priceVerificationTick, defaults, "oe.key.priceVerificationTick");

            defaults.setBooleanProperty(
                    null,
                    "oe.key.doNotAlertOutOfMoneyTick",
                    cbDoNotAlertOutOfMoneyTick.isSelected());

            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireIncomingPriceVerificationPercent",
                    cbRequireIncomingPriceVerification.isSelected());
            savePercentSpinnerValue(incomingPriceVerificationPercent, defaults, "oe.key.incomingPriceVerificationPercent");

            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireSizeVerification",
                    cbRequireStockSizeVerification.isSelected());

            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireSizeVerification.options",
                    cbRequireOptionsSizeVerification.isSelected());

            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireSizeVerification.futures",
                    cbRequireFuturesSizeVerification.isSelected());

            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireSizeVerification.fx",
                    cbRequireFxSizeVerification.isSelected());

            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireSizeVerification.frontEndHardStop",
                    cbFrontEndHardStop.isSelected());
            // The hard stop is saved even when the feature is off; in that case loadFrom and
            // loadFromServer have already reset it to unchecked and 0.
            saveIntSpinnerValue(frontEndHardStopAmount, defaults, "oe.key.sizeVerificationAmount.frontEndHardStop");

            saveIntSpinnerValue(stockSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount");
            saveIntSpinnerValue(optionsSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount.options");
            saveIntSpinnerValue(futuresSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount.futures");

            saveIntSpinnerValue(fxSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount.fx");
            defaults.setBooleanProperty(
                    null,
                    "oe.key.oddLotOrderVerification",
                    cbRequireVerifyOddLotOrder.isSelected());

            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireVerificationToEditDiffUsersOrder",
                    cbRequireVerifyChangeDiffUserOrder.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.duplicateOrderVerification",
                    cbVerifyDuplicateOrder.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.requirePencePoundsVerification",
                    cbRequireVerifyPencePounds.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireOrderPriceVerification",
                    cbOrderPriceTargetVerification.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.requireCurrencyAmountVerification",
                    cbRequireCurrencyAmountVerification.isSelected());
            // Writes currencyLimits as last set by loadFrom or by saveCurrencyLimitPref.
            defaults.setProperty(
                    null,
                    "oe.key.currencyLimits",
                    currencyLimits);
            defaults.setBooleanProperty(
                    null,
                    "oe.key.closeonerror",
                    cbCloseOnErrorSAC.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.shortlocateall",
                    cbShortLocateAllSAC.isSelected());


            // Check for no selection when check box is on
            if (pastFirstNoticeDateCheckBox.isSelected() &&
                    !pastFirstNoticeDateWarnRadio.isSelected() &&
                    !pastFirstNoticeDateHardStopRadio.isSelected()) {
                pastFirstNoticeDateWarnRadio.setSelected(true);
            }
            defaults.setBooleanProperty(
                    null,
                    "oe.key.verifyPastFirstNoticeDate",
                    pastFirstNoticeDateCheckBox.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.verifyPastFirstNoticeDateWarn",
                    pastFirstNoticeDateWarnRadio.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.verifyPastFirstNoticeDateHardStop",
                    pastFirstNoticeDateHardStopRadio.isSelected());
            // The days value is saved whether or not the first-notice check is on.
            saveIntSpinnerValue(
                    fndDaysBeforeSpinner, defaults,
                    "oe.key.verifyPastFirstNoticeDateDaysBefore");

            // Check for no selection when check box is off
            if (!verifyModifySeriesCheckBox.isSelected() && !verifyModifySeriesAllRadio.isSelected() &&
                    !verifyModifySeriesSingleRadio.isSelected()) {
                verifyModifySeriesSingleRadio.setSelected(true);
            }
            defaults.setBooleanProperty(
                    null,
                    "oe.key.verifyModifySeries",
                    verifyModifySeriesCheckBox.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.verifyModifySeriesAllOrders",
                    verifyModifySeriesAllRadio.isSelected());
            defaults.setBooleanProperty(
                    null,
                    "oe.key.verifyModifySeriesSingleOrder",
                    verifyModifySeriesSingleRadio.isSelected());
            return defaults;
        }


        /**
         * Receives the edited limits string and only stores it in the field, so the change reaches
         * the property store the next time saveTo runs.
         */
        @Override
        public void saveCurrencyLimitPref(String currencyLimitString) {
            this.currencyLimits = currencyLimitString;
        }

    }

    /**
     * Depth trader overrides tab: a subset of the General controls (verification, price percent,
     * tick, and stock, options and futures size) stored under the same keys with the suffix
     * .depthTradingOverride. A master checkbox decides whether the overrides are active; while it
     * is cleared, the panel shows the general values with every other control disabled. The class
     * is static because it never uses the outer view.
     */
    private static class DepthOverridesPanel extends JPanel implements ActionListener {

        /**
         * Master switch, stored as oe.key.depthTradingOverride.enabled. It decides which key set
         * loadFrom reads and what saveTo writes.
         */
        private JCheckBox cbOverrideValues = new JCheckBox("Override General values with these settings");

        private JCheckBox cbRequireVerification = new JCheckBox();
        private ButtonGroup rbRequireVerificationGroup = new ButtonGroup();
        private JRadioButton rbRequireVerificationAllOrders = new JRadioButton();
        private JCheckBox cbRequireVerificationOnOrderModify = new JCheckBox();
        private JRadioButton rbRequireVerificationFutureSpreads = new JRadioButton();
        private JCheckBox cbRequireVerificationCancels = new JCheckBox();


        private LAFFocusCheckBox cbRequirePriceVerification = new LAFFocusCheckBox();
        private JSpinner priceVerificationPercent = null;
        private final JLabel priceVerificationPercentLabel = new JLabel(PERCENT_STRING);

        private JCheckBox cbDoNotAlertOutOfMoney = new JCheckBox();

        private LAFFocusCheckBox cbRequireTickVerification = new LAFFocusCheckBox();
        private JSpinner priceVerificationTick = null;
        private JCheckBox cbDoNotAlertOutOfMoneyTick = new JCheckBox();

        private LAFFocusCheckBox cbRequireStockSizeVerification = new LAFFocusCheckBox();
        private LAFFocusCheckBox cbRequireOptionsSizeVerification = new LAFFocusCheckBox();

        private LAFFocusCheckBox cbRequireFuturesSizeVerification = new LAFFocusCheckBox();

        private JSpinner stockSizeVerificationAmount;
        private JSpinner optionsSizeVerificationAmount;
        private JSpinner futuresSizeVerificationAmount;


        /**
         * Snapshots taken in loadFrom; only bRequireVerification is compared in
         * hasChangesRequiringAuth.
         */
        private boolean bRequireVerification, bRequireVerificationCancels;

        public DepthOverridesPanel() {
        }

        /**
         * True when the verification box differs from its value at the last loadFrom; toggling the
         * override checkbox itself does not count.
         */
        public boolean hasChangesRequiringAuth() {
            boolean requireAuthentication = false;
            if (bRequireVerification != cbRequireVerification.isSelected()) {
                requireAuthentication = true;
            }
            return requireAuthentication;
        }


        /**
         * Sets up the same controls as the General panel, without password, incoming price, FX,
         * hard stop and the extra order checks. The override box starts cleared and also gets a
         * listener, so toggling it re-runs updateEnabledStates.
         */
        public void initComponents() throws Exception {

            cbOverrideValues.setSelected(false);

            cbRequireVerification.setText(OrderEntryStrings.REQUIRE_VERIFICATION_STRING);
            rbRequireVerificationAllOrders.setBorder(new EmptyBorder(2, 22, 2, 2));
            rbRequireVerificationAllOrders.setText(OrderEntryStrings.REQUIRE_VERIFICATION_ALL_ORDERS_STRING);
            rbRequireVerificationFutureSpreads.setBorder(new EmptyBorder(2, 22, 2, 2));
            rbRequireVerificationFutureSpreads.setText(OrderEntryStrings.REQUIRE_VERIFICATION_FUTURE_SPREADS_STRING);
            cbRequireVerificationOnOrderModify.setBorder(new EmptyBorder(2, 22, 2, 2));
            cbRequireVerificationOnOrderModify.setText(OrderEntryStrings.REQUIRE_VERIFICATION_ON_ORDER_MODIFY_STRING);

            rbRequireVerificationGroup.add(rbRequireVerificationAllOrders);
            rbRequireVerificationGroup.add(rbRequireVerificationFutureSpreads);
            rbRequireVerificationAllOrders.setSelected(true);

            cbRequireVerificationCancels.setText(OrderEntryStrings.REQUIRE_VERIFICATION_CANCEL_STRING);


            cbRequirePriceVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.price"));
            cbDoNotAlertOutOfMoney.setBorder(new EmptyBorder(2, 22, 2, 2));
            cbDoNotAlertOutOfMoney.setText(OrderEntryStrings.resourceHandler.getString("label.do.not.alert.out.of.money"));

            priceVerificationPercent = initPercentSpinner(0.0);
            cbRequirePriceVerification.setLabelFor(priceVerificationPercent, false);

            cbRequireTickVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.tick"));
            cbDoNotAlertOutOfMoneyTick.setBorder(new EmptyBorder(2, 22, 2, 2));
            cbDoNotAlertOutOfMoneyTick.setText(OrderEntryStrings.resourceHandler.getString("label.do.not.alert.out.of.money"));
            priceVerificationTick = initSizeSpinner(true);
            cbRequireTickVerification.setLabelFor(priceVerificationTick, false);

            cbRequireStockSizeVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.size"));
            cbRequireOptionsSizeVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.size.options"));
            cbRequireFuturesSizeVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.verification.size.futures"));

            stockSizeVerificationAmount = initSizeSpinner(false);
            optionsSizeVerificationAmount = initSizeSpinner(false);
            futuresSizeVerificationAmount = initSizeSpinner(false);

            cbRequireStockSizeVerification.setLabelFor(stockSizeVerificationAmount, false);
            cbRequireOptionsSizeVerification.setLabelFor(optionsSizeVerificationAmount, false);

            cbRequireFuturesSizeVerification.setLabelFor(futuresSizeVerificationAmount, false);

            // layout comps
            initLayout();
            addComponentNames();

            // listeners
            cbOverrideValues.addActionListener(this);
            cbRequireVerification.addActionListener(this);
            cbRequireVerificationCancels.addActionListener(this);
            cbRequirePriceVerification.addActionListener(this);
            cbRequireTickVerification.addActionListener(this);
        }

        private void addComponentNames() {

            cbOverrideValues.setName("depthTrading.check.overrideEnabled");
            cbRequireVerification.setName("depthTrading.check.require.verification"); //$NON-NLS-1$
            rbRequireVerificationAllOrders.setName("depthTrading.button.req.verification.all.orders");
            rbRequireVerificationFutureSpreads.setName("depthTrading.button.req.verification.future.spreads");
            cbRequireVerificationOnOrderModify.setName("depthTrading.check.require.verification.on.order.modify"); //$NON-NLS-1$
            cbRequireVerificationCancels.setName("depthTrading.check.require.verification.cancels"); //$NON-NLS-1$
            cbRequirePriceVerification.setName("depthTrading.check.require.price.verification"); //$NON-NLS-1$
            cbDoNotAlertOutOfMoney.setName("depthTrading.check.do.not.alert.out.of.money"); //$NON-NLS-1$
            priceVerificationPercent.setName("depthTrading.price.verification.percent"); //$NON-NLS-1$
            cbRequireTickVerification.setName("depthTrading.check.require.tick.verification"); //$NON-NLS-1$
            cbDoNotAlertOutOfMoneyTick.setName("depthTrading.check.do.not.alert.out.of.money.tick"); //$NON-NLS-1$
            priceVerificationTick.setName("depthTrading.price.verification.tick"); //$NON-NLS-1$
            cbRequireStockSizeVerification.setName("depthTrading.check.require.size.verification"); //$NON-NLS-1$
            cbRequireOptionsSizeVerification.setName("depthTrading.check.req.options.size.verification"); //$NON-NLS-1$
            cbRequireFuturesSizeVerification.setName("depthTrading.check.req.futures.size.verification"); //$NON-NLS-1$
            stockSizeVerificationAmount.setName("depthTrading.spinner.size.verify.amt"); //$NON-NLS-1$
            optionsSizeVerificationAmount.setName("depthTrading.spinner.options.size.verify.amt"); //$NON-NLS-1$
            futuresSizeVerificationAmount.setName("depthTrading.spinner.future.size.verify.amt"); // $NON-NLS-1$
        }

        /**
         * Puts the override box in row 2, leaves a 10dlu gap in row 3, and places the controls
         * from row 4 in the General tab's column scheme. There are no optional rows, so the row
         * count here is fixed.
         */
        private void initLayout() {

            CellConstraints cell = new CellConstraints();
            JPanel panel = new JPanel(new FormLayout(
                    "10px, left:default:grow, 10px, fill:default, 3px, default, 10px",
                    "5px, pref, 10dlu, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref"));

            panel.add(cbOverrideValues, cell.xy(2, 2));
            int row = 4;
            panel.add(cbRequireVerification, cell.xy(2, row++));
            panel.add(rbRequireVerificationAllOrders, cell.xy(2, row++));
            panel.add(rbRequireVerificationFutureSpreads, cell.xy(2, row++));
            panel.add(cbRequireVerificationOnOrderModify, cell.xy(2, row++));
            panel.add(cbRequireVerificationCancels, cell.xy(2, row++));
            panel.add(cbRequirePriceVerification, cell.xy(2, row));
            panel.add(priceVerificationPercent, cell.xy(4, row));
            panel.add(priceVerificationPercentLabel, cell.xy(6, row++));
            panel.add(cbDoNotAlertOutOfMoney, cell.xy(2, row++));
            panel.add(cbRequireTickVerification, cell.xy(2, row));
            panel.add(priceVerificationTick, cell.xy(4, row++));
            panel.add(cbDoNotAlertOutOfMoneyTick, cell.xy(2, row++));
            panel.add(cbRequireStockSizeVerification, cell.xy(2, row));
            panel.add(stockSizeVerificationAmount, cell.xy(4, row++));
            panel.add(cbRequireOptionsSizeVerification, cell.xy(2, row));
            panel.add(optionsSizeVerificationAmount, cell.xy(4, row++));
            panel.add(cbRequireFuturesSizeVerification, cell.xy(2, row));
            panel.add(futuresSizeVerificationAmount, cell.xy(4, row++));

            this.setLayout(new BorderLayout());
            this.add(panel, BorderLayout.CENTER);
        }


        /**
         * Every listened control, the override box included, only refreshes the enabled states.
         */
        public void actionPerformed(ActionEvent action) {
            updateEnabledStates();
        }

        /**
         * While overrides are off, the whole panel is disabled except the override box, and the
         * method returns before the server locks run. When they are on, everything is enabled
         * first, then narrowed by authentication, force-verify and the parent boxes, and finally
         * by loadFromServer, so server-forced controls end up disabled.
         */
        private void updateEnabledStates() {
            if (!cbOverrideValues.isSelected()) {
                ViewUtil.setEnabledComponent(this, false);
                cbOverrideValues.setEnabled(true);
                return;
            }
            ViewUtil.setEnabledComponent(this, true);
            cbOverrideValues.setEnabled(true);

            boolean isAuthenticated = OEServerConnection.isAuthenticated();
            OEConnected connMsg = OEServerConnection.getConnectedMessage();
            boolean bForceVerification = ((connMsg != null) && connMsg.isForceVerify());
            if (bForceVerification) {
                cbRequireVerification.setEnabled(false);
                rbRequireVerificationAllOrders.setEnabled(false);
                rbRequireVerificationFutureSpreads.setEnabled(false);
                cbRequireVerificationOnOrderModify.setEnabled(false);
            } else {
                boolean selected = cbRequireVerification.isSelected();
                cbRequireVerification.setEnabled(isAuthenticated);
                rbRequireVerificationAllOrders.setEnabled(isAuthenticated && selected);
                rbRequireVerificationFutureSpreads.setEnabled(isAuthenticated && selected);
                cbRequireVerificationOnOrderModify.setEnabled(isAuthenticated && selected);
            }

            boolean selected = cbRequirePriceVerification.isSelected();
            cbDoNotAlertOutOfMoney.setEnabled(selected);
            selected = cbRequireTickVerification.isSelected();
            cbDoNotAlertOutOfMoneyTick.setEnabled(selected);

            loadFromServer();
        }

        /**
         * Chooses the key set from the override flag. With overrides on, each key gets the suffix,
         * e.g. oe.key.requireTickVerification.depthTradingOverride. With them off, the general
         * keys are read, so the tab mirrors the General values until overrides are turned on. The
         * fallbacks match the General panel: tick 1 and sizes 100,000.
         */
        public void loadFrom(OrderEntryDefaults defaults) throws Exception {

            boolean hasDepthValues = defaults.getBooleanProperty(null,
                    "oe.key.depthTradingOverride.enabled", false);

            String suffix = "";
            if (hasDepthValues) {
                suffix = ".depthTradingOverride";
            }
            cbOverrideValues.setSelected(hasDepthValues);

            bRequireVerification = defaults.getBooleanProperty(null,
                    "oe.key.requireVerification" + suffix, false);
            cbRequireVerification.setSelected(bRequireVerification);

            rbRequireVerificationAllOrders.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.requireVerification.allOrders" + suffix, false));
            rbRequireVerificationFutureSpreads.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.requireVerification.futureSpreads" + suffix, false));
            cbRequireVerificationOnOrderModify.setSelected(
                    defaults.getBooleanProperty(null,
                            "oe.key.requireVerification.onOrderModify" + suffix, true));
            if (cbRequireVerification.isSelected()) {
                boolean b1 = rbRequireVerificationAllOrders.isSelected();
                boolean b2 = rbRequireVerificationFutureSpreads.isSelected();

                if (!b1 && !b2) {
                    rbRequireVerificationAllOrders.setSelected(true);
                }
            }
            bRequireVerificationCancels = defaults.getBooleanProperty(null,
                    "oe.key.requireVerification.cancels" + suffix, false);
            cbRequireVerificationCancels.setSelected(bRequireVerificationCancels);

            // Force-verify overrides the loaded verification values here as well, the same way as
            // on the General tab.
            OEConnected connected = OEServerConnection.getConnectedMessage();
            boolean bForceVerification = ((connected != null) && connected.isForceVerify());
            if (bForceVerification) {
                cbRequireVerification.setSelected(true);
                rbRequireVerificationAllOrders.setSelected(true);
                rbRequireVerificationFutureSpreads.setSelected(false);
                cbRequireVerificationOnOrderModify.setSelected(true);
            }

            boolean requirePriceVerificationSelected = defaults.getBooleanProperty(null,
                    "oe.key.requirePriceVerification" + suffix, false);
            cbRequirePriceVerification.setSelected(requirePriceVerificationSelected);
            loadPercentSpinnerValue(priceVerificationPercent, defaults,
                    "oe.key.priceVerificationPercent" + suffix);

            cbDoNotAlertOutOfMoney.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.doNotAlertOutOfMoney" + suffix, false));

            boolean requireTickVerificationSelected = defaults.getBooleanProperty(null,
                    "oe.key.requireTickVerification" + suffix, false);
            cbRequireTickVerification.setSelected(requireTickVerificationSelected);
            loadIntSpinnerValue(priceVerificationTick, defaults, "oe.key.priceVerificationTick" + suffix, 1);

            cbDoNotAlertOutOfMoneyTick.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.doNotAlertOutOfMoneyTick" + suffix, false));

            cbRequireStockSizeVerification.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requireSizeVerification" + suffix, false));

            cbRequireOptionsSizeVerification.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requireSizeVerification.options" + suffix, false));

            cbRequireFuturesSizeVerification.setSelected(defaults.getBooleanProperty(null,
                    "oe.key.requireSizeVerification.futures" + suffix, false));

            loadIntSpinnerValue(stockSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount" + suffix, DEFAULT_SIZE);
            loadIntSpinnerValue(optionsSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount.options" + suffix, DEFAULT_SIZE);
            loadIntSpinnerValue(futuresSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount.futures" + suffix, DEFAULT_SIZE);

            updateEnabledStates();
        }

        /**
         * Applies the same server locks as the General panel for the controls this tab has.
         * Nothing changes when there is no connected message.
         */
        public void loadFromServer() {
            OEConnected connMsg = OEServerConnection.getConnectedMessage();
            if (connMsg == null) {
                return;
            }

            boolean valueFromServer = connMsg.isForce2Verify();
            if (valueFromServer) {
                cbRequireVerification.setSelected(valueFromServer);
                cbRequireVerification.setEnabled(false);

                boolean spreadsOnly = connMsg.isForce2VerificationOnSpreadsOnly();
                if (spreadsOnly) {
                    rbRequireVerificationFutureSpreads.setSelected(true);
                } else {
                    rbRequireVerificationAllOrders.setSelected(true);
                }
                rbRequireVerificationAllOrders.setEnabled(false);
                rbRequireVerificationFutureSpreads.setEnabled(false);

                valueFromServer = connMsg.isForce2VerifyOnOrderModify();
                cbRequireVerificationOnOrderModify.setSelected(valueFromServer);
                cbRequireVerificationOnOrderModify.setEnabled(false);
            }
            valueFromServer = connMsg.isForce2VerifyOnCancels();
            if (valueFromServer) {
                cbRequireVerificationCancels.setSelected(valueFromServer);
                cbRequireVerificationCancels.setEnabled(false);
            }
            // price verification
            valueFromServer = connMsg.isForce2OutboundPricePercent();
            if (valueFromServer) {
                cbRequirePriceVerification.setSelected(valueFromServer);
                cbRequirePriceVerification.setEnabled(false);

                double dblFromServer = connMsg.getValueOutboundPricePercent();
                if (dblFromServer < 0) {
                    dblFromServer = 0;
                }

                priceVerificationPercent.setValue(dblFromServer);
                priceVerificationPercent.setEnabled(false);
                priceVerificationPercentLabel.setEnabled(false);

                valueFromServer = connMsg.isForce2OutboundPricePercentDoNotAlertOutOfMoney();
                cbDoNotAlertOutOfMoney.setSelected(valueFromServer);
                cbDoNotAlertOutOfMoney.setEnabled(false);
            }

            // tick verification
            valueFromServer = connMsg.isForce2PriceTickIncrement();
            if (valueFromServer) {
                cbRequireTickVerification.setSelected(valueFromServer);
                cbRequireTickVerification.setEnabled(false);

                int intFromServer = connMsg.getValuePriceTickIncrement();
                if (intFromServer < 0) {
                    intFromServer = 0;
                }

                priceVerificationTick.setValue(intFromServer);
                priceVerificationTick.setEnabled(false);

                valueFromServer = connMsg.isForce2PriceTickIncrementDoNotAlertOutOfMoney();
                cbDoNotAlertOutOfMoneyTick.setSelected(valueFromServer);
                cbDoNotAlertOutOfMoneyTick.setEnabled(false);
            }
            // stock size verification
            valueFromServer = connMsg.isForce2VerifyStockSize();
            if (valueFromServer) {
                cbRequireStockSizeVerification.setSelected(valueFromServer);
                cbRequireStockSizeVerification.setEnabled(false);

                int intFromServer = connMsg.getValueStockSize();
                if (intFromServer < 0) {
                    intFromServer = 0;
                }

                stockSizeVerificationAmount.setValue(intFromServer);
                stockSizeVerificationAmount.setEnabled(false);
            }
            // options size verification
            valueFromServer = connMsg.isForce2VerifyOptionsSize();
            if (valueFromServer) {
                cbRequireOptionsSizeVerification.setSelected(valueFromServer);
                cbRequireOptionsSizeVerification.setEnabled(false);
                int intFromServer = connMsg.getValueOptionsSize();
                if (intFromServer < 0) {
                    intFromServer = 0;
                }
                optionsSizeVerificationAmount.setValue(intFromServer);
                optionsSizeVerificationAmount.setEnabled(false);
            }
            // futures size verification
            valueFromServer = connMsg.isForce2VerifyFuturesSize();
            if (valueFromServer) {
                cbRequireFuturesSizeVerification.setSelected(valueFromServer);
                cbRequireFuturesSizeVerification.setEnabled(false);
                int intFromServer = connMsg.getValueFuturesSize();
                if (intFromServer < 0) {
                    intFromServer = 0;
                }
                futuresSizeVerificationAmount.setValue(intFromServer);
                futuresSizeVerificationAmount.setEnabled(false);
                futuresSizeVerificationAmount.setEnabled(false);
            }
        }

        /**
         * With overrides off, only the enabled flag is written, as false; earlier suffixed keys
         * stay stored but loadFrom ignores them. With overrides on, the flag is written true and
         * every control is saved under a suffixed key, after the same verification-scope default
         * as on the General panel.
         */
        public OrderEntryDefaults saveTo(OrderEntryDefaults defaults) {

            if (!cbOverrideValues.isSelected()) {
                defaults.setBooleanProperty(null,
                        "oe.key.depthTradingOverride.enabled", false);
            } else {
                defaults.setBooleanProperty(null,
                        "oe.key.depthTradingOverride.enabled", true);
                String suffix = ".depthTradingOverride";

                if ((cbRequireVerification.isSelected())
                        && !(rbRequireVerificationAllOrders.isSelected())
                        && !(rbRequireVerificationFutureSpreads.isSelected())) {
                    rbRequireVerificationAllOrders.setSelected(true);
                }
                defaults.setBooleanProperty(
                        null,
                        "oe.key.requireVerification" + suffix,
                        cbRequireVerification.isSelected());
                defaults.setBooleanProperty(
                        null,
                        "oe.key.requireVerification.allOrders" + suffix,
                        rbRequireVerificationAllOrders.isSelected());
                defaults.setBooleanProperty(
                        null,
                        "oe.key.requireVerification.futureSpreads" + suffix,
                        rbRequireVerificationFutureSpreads.isSelected());
                defaults.setBooleanProperty(
                        null,
                        "oe.key.requireVerification.onOrderModify" + suffix,
                        cbRequireVerificationOnOrderModify.isSelected());
                defaults.setBooleanProperty(
                        null,
                        "oe.key.requireVerification.cancels" + suffix,
                        cbRequireVerificationCancels.isSelected());

                defaults.setBooleanProperty(
                        null,
                        "oe.key.requirePriceVerification" + suffix,
                        cbRequirePriceVerification.isSelected());
                savePercentSpinnerValue(priceVerificationPercent, defaults,
                        "oe.key.priceVerificationPercent" + suffix);

                defaults.setBooleanProperty(
                        null,
                        "oe.key.doNotAlertOutOfMoney" + suffix,
                        cbDoNotAlertOutOfMoney.isSelected());


                defaults.setBooleanProperty(
                        null,
                        "oe.key.requireTickVerification" + suffix,
                        cbRequireTickVerification.isSelected());
                saveIntSpinnerValue(priceVerificationTick, defaults, "oe.key.priceVerificationTick" + suffix);
                defaults.setBooleanProperty(
                        null,
                        "oe.key.doNotAlertOutOfMoneyTick" + suffix,
                        cbDoNotAlertOutOfMoneyTick.isSelected());

                defaults.setBooleanProperty(
                        null,
                        "oe.key.requireSizeVerification" + suffix,
                        cbRequireStockSizeVerification.isSelected());

                defaults.setBooleanProperty(
                        null,
                        "oe.key.requireSizeVerification.options" + suffix,
                        cbRequireOptionsSizeVerification.isSelected());

                defaults.setBooleanProperty(
                        null,
                        "oe.key.requireSizeVerification.futures" + suffix,
                        cbRequireFuturesSizeVerification.isSelected());

                saveIntSpinnerValue(stockSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount" + suffix);
                saveIntSpinnerValue(optionsSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount.options" + suffix);
                saveIntSpinnerValue(futuresSizeVerificationAmount, defaults, "oe.key.sizeVerificationAmount.futures" + suffix);
            }
            return defaults;
        }

    }

    /**
     * Standalone preview: loads defaults from OESettingsData and builds the view in a JFrame with
     * no OK button, so changePassActionPerformed opens the dialog without saving first.
     */
    public static void main(String[] args) {

        OrderEntryDefaults defaults = null;
        defaults = OESettingsData.getDefaults();

        JFrame frame = new JFrame();
        SecurityPrefsView view = new SecurityPrefsView(frame, null);
        view.initGUI(defaults);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(view);

        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Callback through which the currency limits dialog hands back the edited string.
     * SecurityPrefsPanel implements it by storing the string for its next saveTo.
     */
    public interface CurrencyLimitListener {
        public void saveCurrencyLimitPref(String currencyLimitString);
    }

}
