/*
 * Builds the "General" preferences tab for order entry and moves its values between the panel's
 * widgets and stored settings. initGUI reads an OrderEntryDefaults and builds six titled sections:
 * services, display and numeric formatting, currency, ticket default prices, cycle settings, and
 * miscellaneous order options. Each section's init method loads stored values into its widgets.
 * saveTo writes the widget state back to the same keys, pushes some values into static
 * OrderEntryDefaults setters, and saves the ticket price defaults through the master user. saveTo
 * reads widgets that only exist after initGUI has run, so initGUI must be called first.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NPriceOffsetPanel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class ServicesDefaultsView extends PreferencePanel {
    protected final JLabel jlServices = new JLabel();
    protected final JComboBox<String> servicesCB = new JComboBox<String>();

    /**
     * These three check boxes are created inside initDisplayFormatPanel, so they stay null until
     * initGUI has run; addComponentNames and saveTo both depend on them.
     */
    protected JCheckBox groupSeparatorsCheckBox;
    protected JCheckBox useParenForNegativeCheckBox;
    protected JCheckBox hideDecimalPrecisionCheckBox;

    /**
     * Its selected state is stored under "oe.currency.boolean.use" and is also passed to
     * OrderEntryDefaults.setSystemCurrency on save.
     */
    private final JCheckBox jcbAdjustCurrency = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.adjust.currency"));
    private final ActiveCurrencyComboBox jcomboCurrency = new ActiveCurrencyComboBox();

    /**
     * Created in initCycleSettings rather than here, so these are null before initGUI;
     * noCycleOptionDefaultsCB is enabled only while cycleDefaultsCB is checked.
     */
    protected JCheckBox cycleDefaultsCB;
    protected JCheckBox noCycleOptionDefaultsCB;
    private JCheckBox accountPendingChangeOrderCB;

    private JCheckBox cbLoadAfterMarket, cbAlwaysDefaultClrBroker;

    private final JCheckBox wrappingHeadersCB = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.view.enableWrappingTableHeaders"));

    private final JCheckBox showFillSizeCB = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.prefrences.done.away.showFillSize"));
    private final JCheckBox clearDoneAwayOrdersCB = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.preferences.done.away.defaultClearOrder"));

    private final JCheckBox displayTimeIn24HourCB = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.view.displayTimeIn24hourNotation"));

    private final JCheckBox disableAcctSelectionCB = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.view.disableAcctSelection"));

    private final JCheckBox removeMassCancelCB = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.view.removeMassCancelMenuItems"));

    // show user name in tool tip
    private final JCheckBox showUserNameToolTipCB = new JCheckBox("Show User Name Tool Tip");

    private final JCheckBox displayOptionExpireAsRootsCB = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.view.displayOptionExpireAsRoot"));

    private final JCheckBox displayInactiveDestinationsCB = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.view.displayInactiveDestinations"));

    /**
     * The three radio buttons are put into one ButtonGroup in initMiscOrderEntrySettings, so at
     * most one of them is selected at a time.
     */
    private final JRadioButton editSizeInChangeOrder = new JRadioButton("Edit Size in Change Orders");
    private final JRadioButton editLeavesInChangeOrder = new JRadioButton("Edit Leaves in Change Orders");
    private final JRadioButton editSizeOrLeavesInChangeOrder = new JRadioButton("Edit Size or Leaves in Change Orders");

    private JCheckBox centerOnScreenCheckBox = new JCheckBox("Center Change Ticket on Screen");
    private JCheckBox showChangeTicketPlugins = new JCheckBox("Show Plugins in Change Ticket");

    private final NLabel showActionPriceButtonsLabel = new NLabel("Display Price Buttons on Order Actions (Broker, Single, Multi-order, and Bundle)");

    private final JCheckBox showActionLastButton = new JCheckBox("Last");
    private final JCheckBox showActionBidButton = new JCheckBox("Bid");
    private final JCheckBox showActionAskButton = new JCheckBox("Ask");
    private final JCheckBox targetPluginAboveActionCheck = new JCheckBox("Order Actions - place Target Details panel above Action Confirm panel");
    private final JCheckBox incDecTicketSpinnersWithKeypadAddSub = new JCheckBox("Enable numeric keypad [ + ] and [ - ] to increment and decrement ticket Size and Price spinners");

    // price offset panels
    private final NPriceOffsetPanel buyPricePanel =
            new NPriceOffsetPanel(OrderEntryStrings.DEFAULT_BUY_STRING, false, NPriceOffsetPanel.LMT_PRICE_TYPES, NPriceOffsetPanel.PRICE_OPERATORS_2);
    private final NPriceOffsetPanel sellPricePanel =
            new NPriceOffsetPanel(OrderEntryStrings.DEFAULT_SELL_STRING, false, NPriceOffsetPanel.LMT_PRICE_TYPES, NPriceOffsetPanel.PRICE_OPERATORS_2);
    private final NPriceOffsetPanel noSidePricePanel =
            new NPriceOffsetPanel(OrderEntryStrings.DEFAULT_NO_SIDE_STRING, false, NPriceOffsetPanel.LMT_PRICE_TYPES, NPriceOffsetPanel.PRICE_OPERATORS_2);

    // specific setting for option-spread, part of the prices preferences
    private final JCheckBox resetPriceOnSideChangedCheckBox = new JCheckBox("Reset default Limit Price on Side change", false);
    private final JLabel optionSpreadPriceLabel = new JLabel(OrderEntryStrings.DEFAULT_OPTION_SPREADS_PRICE_STRING);
    /**
     * The combo starts with its first entry selected, so getSelectedItem in
     * saveTicketPriceDefaults returns an item even when no stored value was applied.
     */
    private final JComboBox<String> optionSpreadPriceCombo =
            new JComboBox<String>(new String[]{OrderEntryStrings.OPTION_SPREADS_PRICE_EMPTY, OrderEntryStrings.OPTION_SPREADS_PRICE_AGGRESSIVE,
                    OrderEntryStrings.OPTION_SPREADS_PRICE_PASSIVE, OrderEntryStrings.OPTION_SPREADS_PRICE_MID});

    /**
     * One CellConstraints instance is reused for every add call; this works because FormLayout
     * stores a copy of the constraints for each component, so later xy calls do not move
     * components already added.
     */
    private final CellConstraints cc = new CellConstraints();

    public static final String LOCK_ORDER_PANEL_MODE_AUTOLOCK_STR = "Auto Lock after Order is Sent";
    public static final String LOCK_ORDER_PANEL_MODE_RELOCK_TIMER_STR = "Stay Active for...";
    public static final String LOCK_ORDER_PANEL_MODE_MANUAL_STR = "Manual Lock";
    public static final String LOCK_ORDER_PANEL_MODE_RELOCK_TIMER_SEC_STR = "Seconds";
    /**
     * Lock modes shown in the ticket-locking combo; the id is the integer stored under
     * "preference.defaults.order.panel.lock.mode" and runs 1 to 3.
     */
    enum ORDER_LOCKING_MODE {
        AUTO(LOCK_ORDER_PANEL_MODE_AUTOLOCK_STR, 1),
        TIMEOUT(LOCK_ORDER_PANEL_MODE_RELOCK_TIMER_STR, 2),
        MANUAL(LOCK_ORDER_PANEL_MODE_MANUAL_STR, 3);

        private int id;
        private String name;

        ORDER_LOCKING_MODE(String name, int id) {
            this.id = id;
            this.name = name;
        }

        /**
         * The combo shows the label text because JComboBox renders items through toString.
         */
        @Override
        public String toString() {
            return name;
        }

        /**
         * saveTo stores this id, and initMiscOrderEntrySettings maps a stored id back to a combo
         * index by subtracting one.
         */
        public int getID() {
            return id;
        }
    }

    /**
     * The order here must match the ids: index = id - 1, so AUTO (1) is index 0, TIMEOUT (2) is
     * index 1 and MANUAL (3) is index 2. The timeout field is shown only when index 1 is selected.
     */
    private final ORDER_LOCKING_MODE[] lockingModeDefault = new ORDER_LOCKING_MODE[]{
            ORDER_LOCKING_MODE.AUTO,
            ORDER_LOCKING_MODE.TIMEOUT,
            ORDER_LOCKING_MODE.MANUAL
    };
    private final JCheckBox lockOrderEntryTickets = new JCheckBox("Lock Order Entry Tickets");
    /**
     * Raw JComboBox over the enum array; saveTo casts its selected item back to
     * ORDER_LOCKING_MODE.
     */
    private final JComboBox lockOrderEntryTicketsMethod = new JComboBox(lockingModeDefault);
    private final NumberField autoLockTimeoutSeconds = new NumberField(4);
    private final JLabel autoLockTimeoutSecondsLabel = new JLabel("Seconds");

    /**
     * Builds the preference sections from the given defaults and lays them out in this panel.
     *
     * @param defaults - Defaults
     */
    public void initGUI(OrderEntryDefaults defaults) {
        // Each init method both builds its section and loads the stored values into its widgets,
        // so after these calls the panel shows the current preferences.
        JPanel servicePanel = initServicePanel(defaults);

        JPanel displayFormatPanel = initDisplayFormatPanel(defaults);
        JPanel currencyPanel = initCurrencySettings(defaults);
        JPanel ticketPricePanel = initOrderTicketDefaultPrices();

        JPanel cycleDefaultsPanel = initCycleSettings(defaults);
        JPanel miscOrderPanel = initMiscOrderEntrySettings(defaults);

        // One stretching middle column between 5px margins, with the six sections on rows 2, 4, 6,
        // 8, 10 and 12 and 3dlu gaps between them.
        setLayout(new FormLayout(
                "5px, fill:default:grow, 5px",
                "2px, default, 3dlu, default, 3dlu, default, 3dlu, default, 3dlu, default, 3dlu, default, 5px"));

        add(servicePanel, cc.xy(2, 2));
        add(displayFormatPanel, cc.xy(2, 4));
        add(currencyPanel, cc.xy(2, 6));
        add(ticketPricePanel, cc.xy(2, 8));
        add(cycleDefaultsPanel, cc.xy(2, 10));
        add(miscOrderPanel, cc.xy(2, 12));
        changeFont(ViewDefaults.dialogFont);
        setName(OrderEntryStrings.TAB_GENERAL);
        // Must come after all the init calls, because several of the named widgets are only
        // created inside those methods.
        addComponentNames();
        initPreferenceSearchTags();
    }

    /**
     * Gives widgets fixed component names so they can be found by name. Each widget it touches
     * must already exist, so it runs only from initGUI after the sections are built.
     */
    private void addComponentNames() {
        servicesCB.setName("combo.services");
        groupSeparatorsCheckBox.setName("check.group.separators");
        useParenForNegativeCheckBox.setName("check.use.paren.for.negative");
        hideDecimalPrecisionCheckBox.setName("check.hide.decimal.precision");

        jcbAdjustCurrency.setName("check.adjust.currency");
        jcomboCurrency.setName("combo.active.currency");

        cycleDefaultsCB.setName("check.cycle.defaults");
        noCycleOptionDefaultsCB.setName("check.nocycle.options.defaults");
        accountPendingChangeOrderCB.setName("check.account.pending.change.order");
        cbLoadAfterMarket.setName("button.load.after.market");
        cbAlwaysDefaultClrBroker.setName("button.clrbkr.always.default");

        wrappingHeadersCB.setName("check.wrap.table.headers");
        showFillSizeCB.setName("check.done.away.show.fill.size");
        clearDoneAwayOrdersCB.setName("check.done.away.clear.orders");
        displayTimeIn24HourCB.setName("check.display.time.24.hour");
        displayOptionExpireAsRootsCB.setName("check.display.option.expire.asRoot");
        displayInactiveDestinationsCB.setName("Display.inactive.destinations");


        editSizeInChangeOrder.setName("button.edit.size.change.order");
        editLeavesInChangeOrder.setName("button.edit.leaves.change.order");
        editSizeOrLeavesInChangeOrder.setName("button.edit.size.leaves.change.order");

        disableAcctSelectionCB.setName("check.disable.acct.selection");

        lockOrderEntryTickets.setName("lock.order.entry.tickets.checkBox");
        lockOrderEntryTicketsMethod.setName("lock.order.entry.tickets.comboBox");

        centerOnScreenCheckBox.setName("check.centerChangeTicketOnScreen");
        showChangeTicketPlugins.setName("check.showChangeTicketPlugins");
        targetPluginAboveActionCheck.setName("check.targetPluginAboveAction");
    }

    // ----------------------------------
    protected JPanel initServicePanel(OrderEntryDefaults defaults) {
        // Starts as an empty list so that, if fetching the services fails, the loop below adds
        // nothing and the panel is still built with an empty combo.
        List<OEMessage> services = new Vector<OEMessage>();
        // Any Exception, a static-initialisation failure or a missing class while loading the
        // services is caught, so the tab is still shown; only the first two cases print a message.
        try {
            services = OEServerConnection.getServices();
        }
        catch (Exception e) // all exceptions, nullpointer etc
        {
            StringOut.println("services null, defaults null");
        }
        catch (ExceptionInInitializerError eiie) {
            StringOut.println("services null, defaults null");
        }
        catch (NoClassDefFoundError e) {
        }
        // Only string-valued fields are added; a message whose field is missing or of another type
        // adds no entry.
        jlServices.setText(OrderEntryStrings.SERVICE_STRING);
        for (OEMessage message : services) {
            OEField field;
            // field 50 holds the service name
            if ((field = message.findField(50)) instanceof OEFieldString) {
                servicesCB.addItem(((OEFieldString) field).getString());
            }
        }
        // The listener is attached before the stored selection is applied, so the setSelectedItem
        // call below already reaches servicesCBItemStateChanged.
        servicesCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                servicesCBItemStateChanged(e);
            }
        });
        // On this non-editable combo a stored name that matches no loaded service leaves the
        // current selection, which is the first service added; a null property clears the
        // selection.
        servicesCB.setSelectedItem(defaults.getProperty(null, "oe.key.services"));

        // Label in column 2 and combo in column 4; the combo is at least 200px wide, and the last
        // column absorbs extra width.
        JPanel servicePanel = new JPanel(new FormLayout(
                "10dlu, [45px,default], 5px, fill:[200px,default], 10px:grow",
                "2px, default, 4px"));
        servicePanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.SERVICE_STRING));
        servicePanel.add(jlServices, cc.xy(2, 2));
        servicePanel.add(servicesCB, cc.xy(4, 2));

        return servicePanel;
    }

    /**
     * Reads the display flags from defaults (each defaulting to false), builds the three
     * numeric-format check boxes, and lays all eight check boxes out in one titled column.
     */
    protected JPanel initDisplayFormatPanel(OrderEntryDefaults defaults) {
        boolean isWrappingHeaders = defaults.getBooleanProperty(null, "preference.defaults.wrappingTableHeaders", false);
        boolean is24HourNotation = defaults.getBooleanProperty(null, "preference.defaults.displayTime24HourNotation", false);
        boolean isDisplayAsRoots = defaults.getBooleanProperty(null, "preference.defaults.displayOptionExpireAsRoots", false);
        boolean isAcctSelectionDisabled = defaults.getBooleanProperty(null, "preference.defaults.acctSelectionDisabled", false);

        // When this feature is on, the inactive-destinations option is forced on: the box is
        // checked and disabled here, and saveTo always writes true.
        boolean isDisplayInactiveDestinationsFeatureEnabled = supportsDisplayInactiveDestinationsFeature();
        boolean isDisplayInactiveDestinations = (isDisplayInactiveDestinationsFeatureEnabled ?
                true :
                defaults.getBooleanProperty(null, "preference.defaults.displayInactiveDestinations", false));

        wrappingHeadersCB.setSelected(isWrappingHeaders);
        displayTimeIn24HourCB.setSelected(is24HourNotation);
        displayOptionExpireAsRootsCB.setSelected(isDisplayAsRoots);
        disableAcctSelectionCB.setSelected(isAcctSelectionDisabled);

        displayInactiveDestinationsCB.setSelected(isDisplayInactiveDestinations);
        displayInactiveDestinationsCB.setEnabled(!isDisplayInactiveDestinationsFeatureEnabled);

        JPanel viewPanel = new JPanel(new FormLayout("10dlu, default, 10px:grow",
                "2px, default, 2dlu, default, 4px"));
        viewPanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.view.display")));

        // set data
        String separatorString = OrderEntryStrings.resourceHandler.getString("label.use.separator");
        // The separator shown in the label comes from the default locale, so the text adapts: in a
        // US English locale, for example, "," is put into the {0} slot of the resource string.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        char groupSeparator = decimalFormatSymbols.getGroupingSeparator();
        Object[] parameters = {groupSeparator};
        String groupSeparatorMessage = MessageFormat.format(separatorString, parameters);
        groupSeparatorsCheckBox = new JCheckBox(groupSeparatorMessage);
        // Boolean.valueOf returns false for null or any text other than "true" (case ignored), so
        // a missing key leaves the box unchecked.
        Boolean useGroupSep = Boolean.valueOf(defaults.getProperty(null, "oe.view.numeric.format.group.separator"));
        groupSeparatorsCheckBox.setSelected(useGroupSep);

        useParenForNegativeCheckBox = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.use.parentheses"));
        Boolean useParenAsNeg = Boolean.valueOf(defaults.getProperty(null, "oe.view.numeric.format.neg.paren"));
        useParenForNegativeCheckBox.setSelected(useParenAsNeg);

        hideDecimalPrecisionCheckBox = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.hide.decimal.precision"));
        Boolean hideDecimal = Boolean.valueOf(defaults.getProperty(null, "oe.hide.decimal.precision"));
        hideDecimalPrecisionCheckBox.setSelected(hideDecimal);
        // Zero margins line the check boxes up flush in their column; the same insets are applied
        // in each section.
        Insets insets = new Insets(0, 0, 0, 0);
        NSwingUtils.setMargin(groupSeparatorsCheckBox, insets);
        NSwingUtils.setMargin(useParenForNegativeCheckBox, insets);
        NSwingUtils.setMargin(hideDecimalPrecisionCheckBox, insets);

        NSwingUtils.setMargin(displayTimeIn24HourCB, insets);
        NSwingUtils.setMargin(displayOptionExpireAsRootsCB, insets);
        NSwingUtils.setMargin(wrappingHeadersCB, insets);
        NSwingUtils.setMargin(disableAcctSelectionCB, insets);
        NSwingUtils.setMargin(displayInactiveDestinationsCB, insets);

        // Rows 2 to 10 hold components except row 5, which is left empty to split the
        // numeric-format boxes from the display boxes.
        JPanel panel = new JPanel(new FormLayout("10dlu, left:default, 10px:grow", "2px, default, default, default, default, default, default, default, default, default, 4px"));
        panel.add(groupSeparatorsCheckBox, cc.xy(2, 2));
        panel.add(useParenForNegativeCheckBox, cc.xy(2, 3));
        panel.add(hideDecimalPrecisionCheckBox, cc.xy(2, 4));
        panel.add(displayTimeIn24HourCB, cc.xy(2, 6));
        panel.add(wrappingHeadersCB, cc.xy(2, 7));
        panel.add(disableAcctSelectionCB, cc.xy(2, 8));
        panel.add(displayOptionExpireAsRootsCB, cc.xy(2, 9));
        panel.add(displayInactiveDestinationsCB, cc.xy(2, 10));

        panel.setBorder(ViewDefaults.getTitleBorder("Display / Numeric Formatting"));
        return panel;
    }

    /**
     * Loads the adjust-currency flag and the global currency into their widgets and places the
     * combo beside the check box, indented 50px in its own small panel.
     */
    protected JPanel initCurrencySettings(OrderEntryDefaults defaults) {
        // make initial selections from existing preferences: -----------
        // checkbox, using window local boolean var
        Boolean bAdjust = Boolean.valueOf(defaults.getProperty(null, "oe.currency.boolean.use", "true"));
        // The fallback here is "true", so unlike the numeric-format boxes this one is checked when
        // the key is missing.
        jcbAdjustCurrency.setSelected(bAdjust);

        Insets insets = new Insets(0, 0, 0, 0);
        NSwingUtils.setMargin(jcbAdjustCurrency, insets);

        // setup combo by manually selecting object
        String strCurrencyValue = Currencies.getGlobalCurrencyKey(defaults);
        // The key comes from Currencies.getGlobalCurrencyKey rather than a direct property read;
        // the combo picks the matching currency itself.
        jcomboCurrency.setSelectedCurrency(strCurrencyValue);

        JPanel currencyComboIndentPanel = new JPanel(new FormLayout("50px, fill:[200px,default,300px], 0px:grow", "default"));
        currencyComboIndentPanel.add(jcomboCurrency, cc.xy(2, 1));

        JPanel currencyPanel = new JPanel(new FormLayout(
                "10dlu, default, 10px, default",
                "2px, default"));
        currencyPanel.add(jcbAdjustCurrency, cc.xy(2, 2));
        currencyPanel.add(currencyComboIndentPanel, cc.xy(4, 2));

        currencyPanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.view.currency")));

        return currencyPanel;
    }

    /**
     * Loads the five cycle-related flags, with their own per-key fallbacks, and stacks the check
     * boxes in one column.
     */
    protected JPanel initCycleSettings(OrderEntryDefaults defaults) {
        boolean cycleDefaults = defaults.getBooleanProperty(null, "preference.defaults.cycle", true);
        boolean noCycleOptionDefaults = defaults.getBooleanProperty(null, "preference.general.defaults.optionNoCycle", false);
        boolean openChangeTicket = defaults.getBooleanProperty(null, "preference.defaults.accountPending.fieldClicksOpenChangeTicket", true);
        boolean loadPrice = defaults.getBooleanProperty(null, "oe.view.load.price.market.close", true);
        boolean alwaysDefaultClrBroker = defaults.getBooleanProperty(null, "preference.defaults.clr.broker.use.default", false);

        // Cycle Settings
        cycleDefaultsCB = new JCheckBox(OrderEntryStrings.CYCLE_DEFAULTS);
        cycleDefaultsCB.setSelected(cycleDefaults);
        // Only user clicks fire this ActionListener; calling setSelected does not, so the initial
        // enabled state is set separately below.
        cycleDefaultsCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                noCycleOptionDefaultsCB.setEnabled(cycleDefaultsCB.isSelected());
            }
        });

        noCycleOptionDefaultsCB = new JCheckBox(OrderEntryStrings.NO_CYCLE_OPTION_DEFAULTS);
        noCycleOptionDefaultsCB.setSelected(noCycleOptionDefaults);
        // Mirrors the listener for the loaded state: with cycling off, the option-no-cycle box
        // starts disabled but keeps its stored value.
        noCycleOptionDefaultsCB.setEnabled(cycleDefaults);

        accountPendingChangeOrderCB = new JCheckBox("Disable quick change ticket from Account+ Pending View");
        // Inverted mapping: the stored flag means "field clicks open the change ticket" while the
        // box means "disable", so stored true shows unchecked and saveTo negates it back.
        accountPendingChangeOrderCB.setSelected(!openChangeTicket);

        cbLoadAfterMarket = new JCheckBox();
        cbLoadAfterMarket.setText(OrderEntryStrings.LOAD_AFTER_MARKET);
        cbLoadAfterMarket.setSelected(loadPrice);

        cbAlwaysDefaultClrBroker = new JCheckBox();
        cbAlwaysDefaultClrBroker.setText("Cycle ClrBkr Default with Account or Symbol Change");
        cbAlwaysDefaultClrBroker.setSelected(alwaysDefaultClrBroker);

        // -----------------------
        Insets insets = new Insets(0, 0, 0, 0);
        NSwingUtils.setMargin(cycleDefaultsCB, insets);
        NSwingUtils.setMargin(accountPendingChangeOrderCB, insets);
        NSwingUtils.setMargin(cbLoadAfterMarket, insets);
        NSwingUtils.setMargin(cbAlwaysDefaultClrBroker, insets);

        // A 20px left margin makes the dependent box appear nested under the cycle-defaults box.
        Insets indent = new Insets(0, 20, 0, 0);
        noCycleOptionDefaultsCB.setMargin(indent);

        JPanel cyclePanel = new JPanel(new FormLayout(
                "10dlu, left:default:grow, 10px",
                "2px, default, default, default, default, default, 4px"));
        cyclePanel.add(cycleDefaultsCB, cc.xy(2, 2));
        cyclePanel.add(noCycleOptionDefaultsCB, cc.xy(2, 3));
        cyclePanel.add(accountPendingChangeOrderCB, cc.xy(2, 4));
        cyclePanel.add(cbLoadAfterMarket, cc.xy(2, 5));
        cyclePanel.add(cbAlwaysDefaultClrBroker, cc.xy(2, 6));

        cyclePanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.view.cycle")));

        return cyclePanel;
    }

    /**
     * Loads the change-order, done-away, price-button, keypad and ticket-locking preferences and
     * lays them out in one titled panel with nested sub-panels.
     */
    protected JPanel initMiscOrderEntrySettings(OrderEntryDefaults defaults) {
        // change orders:
        JLabel changeOrderLabel = new JLabel("Change Order Options");
        ButtonGroup group = new ButtonGroup();
        group.add(editSizeInChangeOrder);
        group.add(editLeavesInChangeOrder);
        group.add(editSizeOrLeavesInChangeOrder);
        // A starting selection; the setSelected calls below replace it.
        editSizeInChangeOrder.setSelected(true);
        boolean editSize = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSize", true);
        boolean editLeaves = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editLeaves", false);
        boolean editBoth = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSizeLeaves", false);
        // With none of the three stored flags set, edit-size is chosen. Example: all three missing
        // gives true, false, false.
        if (!editSize && !editLeaves && !editBoth) {
            editSize = true;
        }

        // In the ButtonGroup, setSelected(false) on the selected button is refused and
        // setSelected(true) moves the selection, so the last stored true among the three wins;
        // with editSize and editBoth both true, "Size or Leaves" ends selected.
        editSizeInChangeOrder.setSelected(editSize);
        editLeavesInChangeOrder.setSelected(editLeaves);
        editSizeOrLeavesInChangeOrder.setSelected(editBoth);

        boolean centerTicket = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.centerTicketOnScreen", false);
        centerOnScreenCheckBox.setSelected(centerTicket);

        boolean showChangePlugins = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.showChangeTicketPlugins", false);
        showChangeTicketPlugins.setSelected(showChangePlugins);
        boolean targetPluginAboveAction = defaults.getBooleanProperty(null, "preference.defaults.placeTargetDetailsAboveAction", false);
        targetPluginAboveActionCheck.setSelected(targetPluginAboveAction);

        Insets insets = new Insets(0, 0, 0, 0);
        NSwingUtils.setMargin(editSizeInChangeOrder, insets);
        NSwingUtils.setMargin(editLeavesInChangeOrder, insets);
        NSwingUtils.setMargin(editSizeOrLeavesInChangeOrder, insets);
        NSwingUtils.setMargin(showFillSizeCB, insets);
        NSwingUtils.setMargin(clearDoneAwayOrdersCB, insets);
        NSwingUtils.setMargin(removeMassCancelCB, insets);

        // action price buttons
        NSwingUtils.setMargin(showActionLastButton, insets);
        NSwingUtils.setMargin(showActionBidButton, insets);
        NSwingUtils.setMargin(showActionAskButton, insets);

        NSwingUtils.setMargin(incDecTicketSpinnersWithKeypadAddSub, insets);
        NSwingUtils.setMargin(lockOrderEntryTickets, insets);

        // Change Ticket Centering
        NSwingUtils.setMargin(centerOnScreenCheckBox, insets);
        NSwingUtils.setMargin(showChangeTicketPlugins, insets);

        NSwingUtils.setMargin(showUserNameToolTipCB, insets);

        NSwingUtils.setMargin(targetPluginAboveActionCheck, insets);

        // done away
        JLabel doneAwayLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("label.view.done.away"));
        // The fallback depends on the build brand, so a missing key gives true under
        // CompanyBrand.isSAC() and false otherwise.
        boolean showFillSize = defaults.getBooleanProperty(null, "preference.defaults.doneAway.show.fillSize", CompanyBrand.isSAC()); // default on for SAC
        showFillSizeCB.setSelected(showFillSize);

        boolean clearDoneAwayOrders = defaults.getBooleanProperty(null, "preference.defaults.doneAway.clearOrders", CompanyBrand.isSAC()); // default on for SAC
        clearDoneAwayOrdersCB.setSelected(clearDoneAwayOrders);

        boolean removeCancel = defaults.getBooleanProperty(null, "preference.defaults.account.remove.cancel.menuItems", false);
        removeMassCancelCB.setSelected(removeCancel);

        boolean showUserNameToolTip = defaults.getBooleanProperty(null, "preference.defaults.account.show.user.name.tool.tip", true);
        showUserNameToolTipCB.setSelected(showUserNameToolTip);

        // disable done away order clear checkbox if user cannot clear done away orders
        OEConnected oeConnect = OEServerConnection.getConnectedMessage();
        // Without a connected message the box keeps its loaded state and stays enabled; with one,
        // the server's permission decides.
        if (oeConnect != null) {
            boolean canClear = oeConnect.canClearDoneAway();
            clearDoneAwayOrdersCB.setEnabled(canClear);
            if (!canClear) {
                // Unchecking as well as disabling keeps the displayed state in line with what
                // saveTo writes, which requires the box to be enabled.
                clearDoneAwayOrdersCB.setSelected(false);
            }
        }

        // action price buttons
        showActionLastButton.setSelected(defaults.getBooleanProperty(null, "preference.defaults.action.displayLastButton", false));
        showActionBidButton.setSelected(defaults.getBooleanProperty(null, "preference.defaults.action.displayBidButton", false));
        showActionAskButton.setSelected(defaults.getBooleanProperty(null, "preference.defaults.action.displayAskButton", false));

        incDecTicketSpinnersWithKeypadAddSub.setSelected(defaults.getBooleanProperty(null, "preference.defaults.order.incDecSpinnersOnKeyPadAddSub", false));

        lockOrderEntryTickets.setSelected(defaults.getBooleanProperty(null, "preference.defaults.order.panel.lock", false));
        lockOrderEntryTickets.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                lockOrderEntryTicketsMethod.setEnabled(lockOrderEntryTickets.isSelected());
            }
        });
        lockOrderEntryTicketsMethod.setEnabled(lockOrderEntryTickets.isSelected());
        // Fallbacks are mode 1 (AUTO) and a 10 second relock delay.
        int lockingMode = defaults.getIntProperty(null, "preference.defaults.order.panel.lock.mode", 1);
        int relockDelay = defaults.getIntProperty(null, "preference.defaults.order.panel.lock.relock.delay", 10);

        // Converts the stored 1-based id to a 0-based combo index; only 1 to 3 fall inside the
        // combo's three items.
        lockOrderEntryTicketsMethod.setSelectedIndex(lockingMode - 1);
        // Shows the seconds field and its label only for index 1, the TIMEOUT mode.
        lockOrderEntryTicketsMethod.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                autoLockTimeoutSeconds.setVisible(lockOrderEntryTicketsMethod.getSelectedIndex() == 1);
                autoLockTimeoutSecondsLabel.setVisible(lockOrderEntryTicketsMethod.getSelectedIndex() == 1);
            }
        });
        autoLockTimeoutSeconds.setValue(relockDelay);
        // Set here as well because the listener above was added after setSelectedIndex, so it did
        // not run for the loaded mode.
        autoLockTimeoutSeconds.setVisible(lockOrderEntryTicketsMethod.getSelectedIndex() == 1);
        autoLockTimeoutSecondsLabel.setVisible(lockOrderEntryTicketsMethod.getSelectedIndex() == 1);

        JLabel lockNote = new JLabel("Note: Changes will apply to new window instances");

        // With "hidemode 0", MigLayout still sizes hidden components as if visible, so showing or
        // hiding the timeout field does not shift the rest of the row.
        JPanel lockPanel = new JPanel(new MigLayout("insets 0, hidemode 0"));
        lockPanel.add(lockOrderEntryTickets);
        lockPanel.add(lockNote, "wrap");
        // Second row of the lock panel: mode combo, then the seconds field and its label sharing
        // one cell through "split 2".
        lockPanel.add(lockOrderEntryTicketsMethod, "gapbefore 10 ");
        lockPanel.add(autoLockTimeoutSeconds, "split 2");
        lockPanel.add(autoLockTimeoutSecondsLabel, "gapbefore 5, wrap");

        // OVERALL LAYOUT:
        JPanel changeOrderPanel = new JPanel(new FormLayout("10dlu, default, 20dlu, left:default:grow",
                "default, 2dlu, default, default, default"));
        // The label spans columns 1 and 2 and is left-aligned and vertically centred; the radio
        // buttons sit under it in column 2, indented by the 10dlu first column.
        changeOrderPanel.add(changeOrderLabel, cc.xyw(1, 1, 2, "L,C"));
        changeOrderPanel.add(editSizeInChangeOrder, cc.xy(2, 3));
        changeOrderPanel.add(editLeavesInChangeOrder, cc.xy(2, 4));
        changeOrderPanel.add(editSizeOrLeavesInChangeOrder, cc.xy(2, 5));

        changeOrderPanel.add(centerOnScreenCheckBox, cc.xy(4, 3));
        // Outside SAC builds row 4 of column 4 stays empty, and saveTo does not write this
        // setting.
        if (CompanyBrand.isSAC()) { // Change Ticket Plugin is only offered for SAC builds
            changeOrderPanel.add(showChangeTicketPlugins, cc.xy(4, 4));
        }

        // The even-numbered default rows 2 to 20 and row 21 hold sections; rows 13 and the others
        // use spacer rows, and row 13 stays empty when the target-plugin option is not offered.
        JPanel panel = new JPanel(new FormLayout("10dlu, 10dlu, left:default:grow, 10px",
                "2px, default, 3dlu, default, 2dlu, default, default, 3dlu, default, 2dlu, default, 3dlu, default, 3dlu, default, 4dlu, default, 4dlu, default, 4dlu, default, 4px"));
        panel.add(changeOrderPanel, cc.xyw(2, 2, 2, "L,C"));

        panel.add(doneAwayLabel, cc.xyw(2, 4, 2, "L,C"));
        panel.add(showFillSizeCB, cc.xy(3, 6));
        panel.add(clearDoneAwayOrdersCB, cc.xy(3, 7));

        JPanel actionPricePanel = new JPanel(new FormLayout("default, 10dlu, default, 10dlu, default", "default"));
        actionPricePanel.add(showActionLastButton, cc.xy(1, 1));
        actionPricePanel.add(showActionBidButton, cc.xy(3, 1));
        actionPricePanel.add(showActionAskButton, cc.xy(5, 1));

        panel.add(showActionPriceButtonsLabel, cc.xyw(2, 9, 2, "L,C"));
        panel.add(actionPricePanel, cc.xy(3, 11));
        // The check box is shown only when target plugin details are supported; otherwise saveTo
        // stores false for it.
        if (supportsTargetPluginDetails()) {
            panel.add(targetPluginAboveActionCheck, cc.xyw(2, 13, 2, "L,C"));

        }
        panel.add(removeMassCancelCB, cc.xyw(2, 15, 2, "L,C"));
        panel.add(showUserNameToolTipCB, cc.xyw(2, 17, 2, "L,C"));
        panel.add(incDecTicketSpinnersWithKeypadAddSub, cc.xyw(2, 19, 2, "L,C"));

        panel.add(lockPanel, cc.xyw(2, 21, 2));

        panel.setBorder(ViewDefaults.getTitleBorder("Misc. Order Preferences"));
        return panel;
    }

    /**
     * Loads the ticket price defaults from the global settings object rather than from the
     * defaults parameter used elsewhere, and lays out the three side price panels and the
     * option-spread controls.
     */
    protected JPanel initOrderTicketDefaultPrices() {
        SettingsData ticketPricesPrefs = OEUtil.getGlobalOrderTicketPriceDefaults();

        String buyPriceDefault = ticketPricesPrefs.get("buy.cover.price");
        String sellPriceDefault = ticketPricesPrefs.get("sell.short.price");
        String noSidePriceDefault = ticketPricesPrefs.get("no.side.price");
        boolean resetOnSideChange = ticketPricesPrefs.getBoolean("reset.price.on.side.change", false);
        String optionSpreadPriceDefault = ticketPricesPrefs.get("option.spread.price");
        // An empty or missing stored value leaves the panel showing its own initial value.
        if (!Util.isEmpty(buyPriceDefault)) {
            buyPricePanel.setPriceOffsetString(buyPriceDefault);
        }
        if (!Util.isEmpty(sellPriceDefault)) {
            sellPricePanel.setPriceOffsetString(sellPriceDefault);
        }
        if (!Util.isEmpty(noSidePriceDefault)) {
            noSidePricePanel.setPriceOffsetString(noSidePriceDefault);
        }
        if (!Util.isEmpty(optionSpreadPriceDefault)) {
            // A stored string that is not one of the four combo entries is ignored by the
            // non-editable combo, leaving the first entry selected.
            optionSpreadPriceCombo.setSelectedItem(optionSpreadPriceDefault);
        }
        resetPriceOnSideChangedCheckBox.setSelected(resetOnSideChange);

        JPanel ticketDefaultPricesPanel = new JPanel(new FormLayout("10dlu, default, 5dlu, default, 10dlu, default, 5dlu, default, 80dlu, 5dlu", "2px, default, 2dlu, default, 2dlu, default, 2dlu, default, 4px"));

        ticketDefaultPricesPanel.add(buyPricePanel.getLabel(), cc.xy(2, 2));
        ticketDefaultPricesPanel.add(buyPricePanel, cc.xy(4, 2));

        ticketDefaultPricesPanel.add(sellPricePanel.getLabel(), cc.xy(2, 4));
        ticketDefaultPricesPanel.add(sellPricePanel, cc.xy(4, 4));

        ticketDefaultPricesPanel.add(noSidePricePanel.getLabel(), cc.xy(2, 6));
        ticketDefaultPricesPanel.add(noSidePricePanel, cc.xy(4, 6));

        ticketDefaultPricesPanel.add(optionSpreadPriceLabel, cc.xy(6, 2));
        ticketDefaultPricesPanel.add(optionSpreadPriceCombo, cc.xyw(8, 2, 2));
        ticketDefaultPricesPanel.add(resetPriceOnSideChangedCheckBox, cc.xywh(6, 6, 4, 2));

        ticketDefaultPricesPanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.view.ticket.prices")));

        return ticketDefaultPricesPanel;
    }

    /**
     * Writes every widget back to its preference key and calls the static setters for currency,
     * numeric format and time format. initGUI must have run first, since many widgets are created
     * there.
     */
    public void saveTo(OrderEntryDefaults defaults) {
        // services setting
        String scratch = (String) servicesCB.getSelectedItem();
        // The combo has no selection only when no services were loaded; the stored service is then
        // kept, and this placeholder, which matches no service on the next load, is used only when
        // none is stored.
        if (scratch == null) {
            scratch = defaults.getProperty(null, "oe.key.services", "no service");
        }
        defaults.setProperty(null, "oe.key.services", scratch);

        // set standard format separator
        defaults.setBooleanProperty(null, "oe.view.numeric.format.group.separator", groupSeparatorsCheckBox.isSelected());
        defaults.setBooleanProperty(null, "oe.view.numeric.format.neg.paren", useParenForNegativeCheckBox.isSelected());
        defaults.setBooleanProperty(null, "oe.hide.decimal.precision", hideDecimalPrecisionCheckBox.isSelected());

        // adjust currency
        defaults.setBooleanProperty(null, "oe.currency.boolean.use", jcbAdjustCurrency.isSelected());
        // set currency ID, apply change
        if (jcomboCurrency != null && jcomboCurrency.getSelectedCurrency() != null) {
            // The currency ID is stored, and its display name from CurrencyBundle is passed with
            // the adjust flag to setSystemCurrency; with no currency selected both steps are
            // skipped, while the adjust flag above is still saved.
            scratch = jcomboCurrency.getSelectedCurrency().getID();
            defaults.setProperty(null, "oe.currency.string.id", scratch);
            String strCurrencyTo = CurrencyBundle.getCurrencyName(scratch);
            OrderEntryDefaults.setSystemCurrency(jcbAdjustCurrency.isSelected(), strCurrencyTo);
        }
        // Applies the three numeric-format choices at once, in addition to storing them above.
        OrderEntryDefaults.setNumericFormat(groupSeparatorsCheckBox.isSelected(), useParenForNegativeCheckBox.isSelected(), hideDecimalPrecisionCheckBox.isSelected());

        // Cycle Settings
        defaults.setBooleanProperty(null, "preference.defaults.cycle", cycleDefaultsCB.isSelected());
        defaults.setBooleanProperty(null, "preference.general.defaults.optionNoCycle", noCycleOptionDefaultsCB.isSelected());
        // Negated to match the inverted load in initCycleSettings.
        defaults.setBooleanProperty(null, "preference.defaults.accountPending.fieldClicksOpenChangeTicket", !accountPendingChangeOrderCB.isSelected());
        defaults.setBooleanProperty(null, "oe.view.load.price.market.close", cbLoadAfterMarket.isSelected());
        defaults.setBooleanProperty(null, "preference.defaults.clr.broker.use.default", cbAlwaysDefaultClrBroker.isSelected());

        // display settings: wrapping headers and display time in 24hour notation
        defaults.setBooleanProperty(null, "preference.defaults.wrappingTableHeaders", wrappingHeadersCB.isSelected());
        defaults.setBooleanProperty(null, "preference.defaults.displayTime24HourNotation", displayTimeIn24HourCB.isSelected());
        defaults.setBooleanProperty(null, "preference.defaults.displayOptionExpireAsRoots", displayOptionExpireAsRootsCB.isSelected());
        // When the feature is on, true is written regardless of the disabled box's state.
        defaults.setBooleanProperty(null, "preference.defaults.displayInactiveDestinations", supportsDisplayInactiveDestinationsFeature() ? true : displayInactiveDestinationsCB.isSelected());

        // done away settings
        defaults.setBooleanProperty(null, "preference.defaults.doneAway.show.fillSize", showFillSizeCB.isSelected());
        // Requiring isEnabled means a user whose connection forbids clearing done-away orders
        // always stores false here.
        defaults.setBooleanProperty(null, "preference.defaults.doneAway.clearOrders", clearDoneAwayOrdersCB.isSelected() && clearDoneAwayOrdersCB.isEnabled());
        defaults.setBooleanProperty(null, "preference.defaults.account.remove.cancel.menuItems", removeMassCancelCB.isSelected() && removeMassCancelCB.isEnabled());
        defaults.setBooleanProperty(null, "preference.defaults.account.show.user.name.tool.tip", showUserNameToolTipCB.isSelected() && showUserNameToolTipCB.isEnabled());

        // change orders
        defaults.setBooleanProperty(null, "preference.defaults.changeOrder.editSize", editSizeInChangeOrder.isSelected());
        defaults.setBooleanProperty(null, "preference.defaults.changeOrder.editLeaves", editLeavesInChangeOrder.isSelected());
        defaults.setBooleanProperty(null, "preference.defaults.changeOrder.editSizeLeaves", editSizeOrLeavesInChangeOrder.isSelected());
        defaults.setBooleanProperty(null, "preference.defaults.changeOrder.centerTicketOnScreen", centerOnScreenCheckBox.isSelected());

        // In other builds the stored value for this key is left unchanged.
        if (CompanyBrand.isSAC()) { // Change Ticket Plugin is only offered for SAC builds
            defaults.setBooleanProperty(null, "preference.defaults.changeOrder.showChangeTicketPlugins", showChangeTicketPlugins.isSelected());
        }

        defaults.setBooleanProperty(null, "preference.defaults.action.displayLastButton", showActionLastButton.isSelected());
        defaults.setBooleanProperty(null, "preference.defaults.action.displayBidButton", showActionBidButton.isSelected());
        defaults.setBooleanProperty(null, "preference.defaults.action.displayAskButton", showActionAskButton.isSelected());
        // When details are not supported, the key is reset to false instead of being left as
        // stored.
        if (supportsTargetPluginDetails()) {
            defaults.setBooleanProperty(null, "preference.defaults.placeTargetDetailsAboveAction", targetPluginAboveActionCheck.isSelected());
        }
        else {
            defaults.setBooleanProperty(null, "preference.defaults.placeTargetDetailsAboveAction", false);
        }

        defaults.setBooleanProperty(null, "preference.defaults.order.incDecSpinnersOnKeyPadAddSub", incDecTicketSpinnersWithKeypadAddSub.isSelected());

        defaults.setBooleanProperty(null, "preference.defaults.acctSelectionDisabled", disableAcctSelectionCB.isSelected());

        defaults.setBooleanProperty(null, "preference.defaults.order.panel.lock", lockOrderEntryTickets.isSelected());
        // The selected item is cast back to the enum, and its id (1 to 3) is stored rather than
        // the combo index.
        ORDER_LOCKING_MODE lockingMode = (ORDER_LOCKING_MODE) lockOrderEntryTicketsMethod.getSelectedItem();
        defaults.setIntProperty(null, "preference.defaults.order.panel.lock.mode", lockingMode.getID());
        // Stored as the NumberField's int value even when the seconds field is hidden.
        defaults.setIntProperty(null, "preference.defaults.order.panel.lock.relock.delay", autoLockTimeoutSeconds.getInt());

        // Applies the 24-hour choice at once, in addition to storing it above.
        OrderEntryDefaults.setTimeHourFormat(displayTimeIn24HourCB.isSelected());

        // for the price offset default preferences
        saveTicketPriceDefaults();

    }

    /**
     * Target of the combo's built-in ItemListener; its body is empty, and other listeners are
     * attached through addServiceChangedListener.
     */
    public void servicesCBItemStateChanged(ItemEvent itemEvent) {
    }

    /**
     * Opens the panel alone in a frame, filled from the stored defaults, without the surrounding
     * preferences dialog.
     */
    public static void main(String[] args) {
        OrderEntryDefaults defaults = null;
        defaults = OESettingsData.getDefaults();
        ServicesDefaultsView view = new ServicesDefaultsView();
        JFrame frame = new JFrame();
        view.initGUI(defaults);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(view);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Added listeners get every ItemEvent from the services combo, including the deselect and
     * select events of a single change.
     */
    public void addServiceChangedListener(ItemListener listener) {
        servicesCB.addItemListener(listener);
    }


    /**
     * True only when the target plugin feature is on, master-user feature 63 is enabled, and
     * feature 78 is not; any failed check returns false right away.
     */
    private boolean supportsTargetPluginDetails() {
        if (!TargetPlugin.isFeatureEnabled()) {
            return false;
        }
        if (!UserData.getMasterUser().isFeatureEnabled(63)) {
            return false;
        }
        boolean disable = UserData.getMasterUser().isFeatureEnabled(78);
        if (disable) {
            return false;
        }

        return true;
    }


    /**
     * Decides whether the display-inactive-destinations option is forced on, for both loading and
     * saving.
     */
    private boolean supportsDisplayInactiveDestinationsFeature() {
        return UserData.getMasterUser().isFeatureEnabled(209);
    }


    /**
     * Writes the price panel strings, the reset flag and the option-spread choice into the global
     * price settings object and saves it through the master user, separate from the
     * OrderEntryDefaults keys saved by saveTo.
     */
    private void saveTicketPriceDefaults() {
        SettingsData ticketPricesPrefs = OEUtil.getGlobalOrderTicketPriceDefaults();
        ticketPricesPrefs.put("buy.cover.price", buyPricePanel.getPriceOffsetString());
        ticketPricesPrefs.put("sell.short.price", sellPricePanel.getPriceOffsetString());
        ticketPricesPrefs.put("no.side.price", noSidePricePanel.getPriceOffsetString());
        ticketPricesPrefs.putBoolean("reset.price.on.side.change", resetPriceOnSideChangedCheckBox.isSelected());
        // The combo always has a selection, as noted at its declaration, so toString gets an item
        // here.
        ticketPricesPrefs.put("option.spread.price", optionSpreadPriceCombo.getSelectedItem().toString());

        // Saves the whole settings object, including the keys just written.
        UserData.getMasterUser().saveSetting(ticketPricesPrefs);
    }

}
