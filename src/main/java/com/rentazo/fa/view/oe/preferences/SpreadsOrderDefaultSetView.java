/*
 * Builds and drives a Swing preferences panel that edits one OrderDefaultSet of order-entry
 * defaults for options, futures and spreads orders, laid out in four titled sections: order
 * defaults, ticket quantity mode, increments and rounding. Construction runs initGUI, which fills
 * the fixed lists and the destination, account and service lists, loads the set's stored strings
 * into the controls through initControls(OrderDefaultSet), then lays out the sections and names
 * the components. saveTo reverses that path and writes each control's value back into a set under
 * the same property keys, translating a few values on the way. Choosing a destination refills the
 * ExDest strategy list and the TIF list. The numeric fields reset invalid text to the set's stored
 * value when they lose focus. The current set in defaultSet and the spinner models, which are
 * rebuilt on every load, are the state shared between these steps.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyFilter;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.NJSpinner;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Provides configuration of Order Default Sets specific to Options, Futures, and
 * Spreads.
 */
public class SpreadsOrderDefaultSetView extends OrderDefaultSetView {
    private static final long serialVersionUID = -4819612784688847134L;
    /**
     * Fallbacks used when a property is missing or will not parse. getIntProperty and
     * getDoubleProperty return them, and initControls raises both order size values to at least 1.
     */
    private static final int DEFAULT_SIZE = 100;
    private static final int DEFAULT_SIZE_INCREMENT = 100;
    private static final int DEFAULT_TICK_MULTIPLIER = 1;
    private static final int DEFAULT_SIZE_INCREMENT_MULTIPLIER = 1;
    private static final double DEFAULT_PRICE_INCREMENT = 0.01d;
    /**
     * Seconds. initControls splits this value across the minutes and seconds spinners.
     */
    private static final double DEFAULT_END_OFFSET_TIME_SIZE = 0.0D;
    /**
     * Decimal places default for sets whose resolved name is not a future. Futures use the "4"
     * below, which getDecimalPlaceSelection shows as "Disabled".
     */
    private static final String DEFAULT_DECIMAL_PLACES = "2";
    private static final String DEFAULT_FUTURE_DECIMAL_PLACES = "4";
    private static final String DEFAULT_DECIMAL_PRECISION = "4";
    /**
     * Parallel to DECIMAL_PLACES_SAVE by index. The entry shown as DECIMAL_PLACES_OPTIONS[i] is
     * stored as DECIMAL_PLACES_SAVE[i], so "Disabled" is saved as "4" and a stored "4" is shown as
     * "Disabled".
     */
    private static final String[] DECIMAL_PLACES_OPTIONS = {"2", "Disabled"};
    /**
     * Both the stored and the shown value for the precision combo. saveTo writes the selected item
     * with no translation.
     */
    private static final String[] DECIMAL_PRECISION_OPTIONS = {"2", "3", "4", "5", "6", "7",};
    private static final String[] DECIMAL_PLACES_SAVE = {"2", "4"};
    /**
     * Single shared entry for "no destination". It is always the first destination offered, and it
     * is the fallback selection when a stored destination cannot be resolved.
     */
    private static final OEFieldDestination NONE_DESTINATION = new OEFieldDestination(0, "None");
    /**
     * String.matches needs the whole text to match, so "1" and "250" pass, while "0", "05", "1.0",
     * "-3" and "" are reset by numberFieldFocusLost.
     */
    private static final String POSITIVE_INTEGER_EXCLUDING_ZERO = "[1-9]\\d*";
    /**
     * A decimal point is required. "0.25" and "3." match, while "3", ".5" and "0.0" do not and are
     * reset.
     */
    private static final String DECIMALS_GREATER_THAN_ZERO = "([0-9]\\.\\d*[1-9]\\d*)|([1-9]\\d*\\.\\d*)";
    /**
     * Used when the stored static rounding quantity is missing or not a number. initControls
     * truncates the parsed double to an int.
     */
    private static final int DEFAULT_ROUNDING_QTY_STATIC_VALUE = 100;

    /**
     * Holds the price increment, which is saved as a double under "oe.default.decimal.adjust". On
     * focus loss it is validated against DECIMALS_GREATER_THAN_ZERO.
     */
    private final NumberField decimalPriceIncrementField = new NumberField(4);
    /**
     * Its text is saved under "oe.default.size", and on focus loss it also becomes the step size
     * of the order size spinner.
     */
    private final NumberField orderSizeIncrementField = new NumberField(4);
    private final JComboBox<String> decimalPlacesCombo = new JComboBox<>(DECIMAL_PLACES_OPTIONS);
    private final JComboBox<String> decimalPrecisionCombo = new JComboBox<>(DECIMAL_PRECISION_OPTIONS);
    private final NumberField sizeIncMultiplier = new NumberField(4);
    private final NumberField tickMultiplierField = new NumberField(4);
    /**
     * Its model is replaced on each load in initControls, so the bounds and step always come from
     * the set that is currently loaded.
     */
    private final JSpinner orderSizeSpinner = new JSpinner();
    private final JComboBox<String> orderTypeCombo = new JComboBox<>();
    private final JComboBox<String> restrictionCombo = new JComboBox<>();
    private final JComboBox<String> tifCombo = new JComboBox<>();
    /**
     * Items are a mix of OEFieldDestination objects, the NONE_DESTINATION entry and custom
     * destinations. setDestination may select a custom destination by its name string, which is
     * why getSelectedDestination accepts strings.
     */
    private final DestinationComboBox destinationCombo = new DestinationComboBox(null);
    /**
     * Read-only in this view. It is disabled after it is filled from the server's service
     * messages.
     */
    private final JComboBox<String> servicesCombo = new JComboBox<>();
    private final AccountComboBox accountCombo = new AccountComboBox(true, true);
    /**
     * Holds algo strategies for the selected destination. initExDest rebuilds it, and it is left
     * disabled when no strategy list applies.
     */
    private final AlgoStrategyComboBox exdestCombo = new AlgoStrategyComboBox();
    private final JComboBox<String> optionsPositionCombo = new JComboBox<>();
    /**
     * Makes the ratio and quantity choices exclusive. saveTo stores only whether the ratio button
     * is selected.
     */
    private final ButtonGroup ticketQtyButtonGroup = new ButtonGroup();
    private final JRadioButton rbtnUseRatio = new JRadioButton(OrderEntryStrings.SPREADS_USE_RATIOS);
    /**
     * Starts selected, so the quantity mode is the choice before any set is loaded.
     */
    private final JRadioButton rbtnUseQty = new JRadioButton(OrderEntryStrings.SPREADS_USE_QUANTITY, true);

    private final NJSpinner endTimeOffsetMinutes = new NJSpinner();
    /**
     * Minutes are unbounded, and the seconds model beside it is limited to 0..59. saveTo joins the
     * two as minutes * 60 + seconds.
     */
    private SpinnerNumberModel endTimeOffsetMinutesModel;
    private final NJSpinner endTimeOffsetSeconds = new NJSpinner();
    private SpinnerNumberModel endTimeOffsetSecondsModel;
    private final RefIDComboBox refIDComboBox = new RefIDComboBox();
    /**
     * saveTo reads the selected button's action command from each of these two groups, so one
     * button in each must be selected. initControls always selects one, using its default
     * branches.
     */
    private final ButtonGroup roundingBehaviorGroup = new ButtonGroup();
    private final ButtonGroup roundingQuantityGroup = new ButtonGroup();
    private final JRadioButton dontRound = new JRadioButton(OrderEntryStrings.ROUNDING_NONE_LABEL);
    private final JRadioButton round = new JRadioButton(OrderEntryStrings.ROUNDING_NEAREST_LABEL);
    private final JRadioButton roundUp = new JRadioButton(OrderEntryStrings.ROUNDING_UP_LABEL);
    private final JRadioButton roundDown = new JRadioButton(OrderEntryStrings.ROUNDING_DOWN_LABEL);
    private final JRadioButton roundUsingLotSize = new JRadioButton(OrderEntryStrings.ROUNDING_LOT_RADIO_LABEL);
    private final JRadioButton roundUsingStaticSize = new JRadioButton(OrderEntryStrings.ROUNDING_STATIC_RADIO_LABEL);
    /**
     * Typed static rounding quantity. It is only meaningful when roundUsingStaticSize is selected,
     * and it is saved through getPersistantIntString.
     */
    private final NumberField roundStaticSize = new NumberField(4);

    /**
     * Set currently shown and saved by applyToAction. setData replaces it, and every property
     * getter in this class reads from it.
     */
    private OrderDefaultSet defaultSet;
    /**
     * Shared defaults. They supply the custom destinations and the services value, and the named
     * set when the constructor is given a name.
     */
    private final OrderEntryDefaults defaults;
    /**
     * Kept so that saveTo can read the size and numberFieldFocusLost can change the step. It is
     * reassigned whenever initControls reloads.
     */
    private SpinnerNumberModel orderSizeModel;
    /**
     * Kept as one instance so that initControls can remove it before adding it again. This keeps
     * repeated loads from stacking duplicate listeners on the account combo.
     */
    private final ActionListener accountRefIDListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Refreshes the reference ID choices for whichever account is now selected. This runs
            // whenever the account combo fires an action.
            refIDComboBox.updateDefaultRefIDList(accountCombo.getSelectedAccount(), true);
        }
    };

    /**
     * Shows a given set as is. The set must be assigned before initGUI, because initGUI loads its
     * values.
     */
    public SpreadsOrderDefaultSetView(OrderEntryDefaults defaults, OrderDefaultSet defaultSet) {
        this.defaultSet = defaultSet;
        this.defaults = defaults;
        initGUI();
    }

    /**
     * Looks the set up by name in the shared defaults. A null or blank name, such as "  ", gets a
     * fresh set with ID and name "un-named" instead.
     */
    public SpreadsOrderDefaultSetView(OrderEntryDefaults defaults, String setName) {
        if (null != setName && setName.trim().length() > 0) {
            defaultSet = defaults.getOrderDefaultSet(setName);
        } else {
            defaultSet = new OrderDefaultSet("un-named", "un-named");
        }
        // Assigned before initGUI because building the destination list and the services selection
        // read it.
        this.defaults = defaults;
        initGUI();
    }

    @Override
    public void setData(OrderDefaultSet orderDefaultSet) {
        // Replaces the current set and reloads every control from it. The lists built in
        // initControls() are kept.
        defaultSet = orderDefaultSet;
        initControls(orderDefaultSet);
    }

    /**
     * Get the OrderDefaultSet for this view.
     */
    public OrderDefaultSet getOrderDefaultSet() {
        return defaultSet;
    }

    /**
     * Get the name of the OrderDefaultSet for this view.
     */
    @Override
    public String getDefaultSetName() {
        // Returns "" rather than null when no set is held, so callers can compare the name without
        // a null check.
        String result = "";

        if (null != defaultSet) {
            result = defaultSet.getName();
        }
        return result;
    }

    /**
     * Get the ID of the OrderDefaultSet for this view.
     */
    public String getDefaultSetID() {
        String result = "";

        if (null != defaultSet) {
            result = defaultSet.getID();
        }
        return result;
    }

    /**
     * Used to get what the defaults would contain.
     */
    public String getProperty(String key) {
        return defaultSet.getProperty(key);
    }

    /**
     * Used to get what the defaults would contain.
     */
    public String getProperty(String key, String defaultValue) {
        return defaultSet.getProperty(key, defaultValue);
    }

    /**
     * Extract property value for the key in the default set that belongs to this
     * view or use the default passed in.
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        // Boolean.valueOf is true only for "true" in any case. So a stored "yes" gives false
        // rather than the default, and the default is used only when the key is absent.
        boolean returnValue = defaultValue;

        try {
            returnValue = Boolean.valueOf(getProperty(key, String.valueOf(defaultValue))).booleanValue();
        } catch (Exception e) {
            StringOut.printException(e);
        }

        return returnValue;
    }

    /**
     * For a specific key try to find the double value of this key inside of the
     * OrderDefaultSet that goes with this view. If it cannot be found use the
     * value passed in.
     */
    protected double getDoubleProperty(String key, double defaultValue) {
        // Falls back to defaultValue when the stored text is not a number, and logs the offending
        // value. Any other failure, such as an absent key, is printed and also leaves the default.
        double value = defaultValue;

        try {
            value = USNumberFormatUtil.parseDouble(getProperty(key));
        } catch (NumberFormatException e) {
            StringOut.println("Value '" + getProperty(key) + "' for " + key + " is not a number, using " + defaultValue);
        } catch (Exception e) {
            StringOut.printException(e);
        }

        return value;
    }

    /**
     * For a specific key try to find the int value of this key inside of the
     * OrderDefaultSet that goes with this view. If it cannot be found use the
     * value passed in.
     */
    protected int getIntProperty(String key, int defaultValue) {
        // Works the same way as getDoubleProperty but parses an int. A stored "2.5" would
        // therefore be treated as not a number, if the parser rejects fractions.
        int value = defaultValue;

        try {
            value = USNumberFormatUtil.parseInt(getProperty(key));
        } catch (NumberFormatException e) {
            StringOut.println("Value '" + getProperty(key) + "' for " + key + " is not a number, using " + defaultValue);
        } catch (Exception e) {
            StringOut.printException(e);
        }

        return value;
    }

    /**
     * Gives each control a fixed component name, which lets the controls be found by name. It runs
     * last in initGUI, after all the components exist.
     */
    private void addComponentNames() {
        decimalPriceIncrementField.setName("field.dec.inc");
        orderSizeIncrementField.setName("field.increment.size");
        decimalPlacesCombo.setName("field.decimal.places");
        decimalPrecisionCombo.setName("field.decimal.precision");
        sizeIncMultiplier.setName("field.size.inc.multiplier");
        tickMultiplierField.setName("field.tick.multiplier");
        orderSizeSpinner.setName("field.size");
        orderTypeCombo.setName("field.order.type");
        restrictionCombo.setName("field.part");
        tifCombo.setName("field.tif");
        destinationCombo.setName("field.combobox.destination");
        servicesCombo.setName("field.combobox.services");
        accountCombo.setName("field.accounts");
        exdestCombo.setName("field.combobox.exdest");
        optionsPositionCombo.setName("field.combobox.position");
        endTimeOffsetMinutes.setName("field.end.time.offset.minutes");
        endTimeOffsetSeconds.setName("field.end.time.offset.seconds");
        refIDComboBox.setName("field.ref.id");
        rbtnUseRatio.setName("button.use.ratio");
        rbtnUseQty.setName("button.use.quantity");
        dontRound.setName("button.rounding.none");
        round.setName("button.rounding.nearest");
        roundUp.setName("button.rounding.up");
        roundDown.setName("button.rounding.down");
        roundStaticSize.setName("button.rounding.static");
        roundUsingLotSize.setName("button.rounding.lot");
        roundUsingStaticSize.setName("button.round.use.static.size");
    }

    /**
     * Copies every stored value of the given set into the controls. It must run after
     * initControls() has filled the combo lists, since selecting an item that is not in a
     * non-editable list leaves the old selection in place.
     */
    public void initControls(OrderDefaultSet defaultSet) {
        String name = defaultSet.getProperty("oe.default.display.name");
        // The display name can be a securities set ID. When it maps to a known security, that
        // security's defaults-set name decides whether the futures default for decimal places
        // applies.
        SecurityAndExchange security = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(name, "securitiesAndExchanges");
        if (null != security) {
            name = security.getDefaultsSetName();
        }

        // order size
        int orderSizeValue = Math.max(getIntProperty("oe.default.initialSize", DEFAULT_SIZE), 1);
        int orderSizeIncrementValue = Math.max(getIntProperty("oe.default.size", DEFAULT_SIZE_INCREMENT), 1);
        orderSizeModel = new SpinnerNumberModel(orderSizeValue, 1, 1000000, orderSizeIncrementValue);
        orderSizeSpinner.setModel(orderSizeModel);
        orderSizeSpinner.setPreferredSize(new Dimension(100, 20));

        // end time offset
        double endTimeOffsetSize = getDoubleProperty("oe.default.end.time.offset", DEFAULT_END_OFFSET_TIME_SIZE);
        // The stored offset is in seconds and is split for the two spinners, with any fraction of
        // a second dropped. For example, 125.0 gives 2 minutes and 5 seconds, and 90.7 gives 1
        // minute and 30 seconds. The seconds stay within 0..59, so -30.0 gives -1 minute and 30
        // seconds.
        int endTimeOffsetSizeMinutes = (int) Math.floorDiv((long) endTimeOffsetSize, 60L);
        int endTimeOffsetSizeSeconds = (int) Math.floorMod((long) endTimeOffsetSize, 60L);

        // saveTo turns the two spinners back into seconds: -1 minute and 30 seconds gives -60 + 30
        // = -30.0, which matches the split above.
        endTimeOffsetMinutesModel = new SpinnerNumberModel(endTimeOffsetSizeMinutes, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
        endTimeOffsetMinutes.setModel(endTimeOffsetMinutesModel);
        endTimeOffsetSecondsModel = new SpinnerNumberModel(endTimeOffsetSizeSeconds, 0, 59, 1);
        endTimeOffsetSeconds.setModel(endTimeOffsetSecondsModel);

        // The increment field is given the value after clamping, so a stored "0" shows as 1.0.
        orderSizeIncrementField.setValue((double) orderSizeIncrementValue);

        orderTypeCombo.setSelectedItem(getProperty("oe.default.orderType"));
        // Clears the selection first, so an ID from a previously loaded set does not remain when
        // the new value is absent or not in the list.
        refIDComboBox.setSelectedItem(null);
        refIDComboBox.setSelectedItem(getProperty("oe.default.ref.id"));
        restrictionCombo.setSelectedItem(getProperty("oe.default.part"));
        // Comes from the shared defaults, not from this set, and the combo is disabled. saveTo
        // nevertheless writes its selection into the set.
        servicesCombo.setSelectedItem(defaults.getProperty(null, "oe.key.services"));

        String destinationString = getProperty("oe.default.destination");

        // The combo's action listener calls destinationChanged here, which refills the ExDest and
        // TIF lists before their stored values are selected further down.
        setDestination(destinationCombo, destinationString);

        tifCombo.setSelectedItem(getProperty("oe.default.tif"));
        accountCombo.setSelectedAccount(getProperty("oe.account.name"), OrderEntryStrings.NONE_STRING);
        // Removing the listener first keeps exactly one copy registered when setData reloads the
        // same view.
        accountCombo.removeActionListener(accountRefIDListener);
        accountCombo.addActionListener(accountRefIDListener);
        String decimalPlacesString = getProperty("oe.default.decimal.places", DEFAULT_DECIMAL_PLACES);
        // if is future give default of 4 decimals
        if (ExchangeUtil.isFuture(name)) {
            decimalPlacesString = getProperty("oe.default.decimal.places", DEFAULT_FUTURE_DECIMAL_PLACES);
        }

        decimalPlacesCombo.setSelectedItem(getDecimalPlaceSelection(decimalPlacesString));
        decimalPrecisionCombo.setSelectedItem(getProperty("oe.default.decimal.precision", DEFAULT_DECIMAL_PRECISION));
        sizeIncMultiplier.setValue(getDoubleProperty("oe.default.size.increment.multiplier", DEFAULT_SIZE_INCREMENT_MULTIPLIER));
        double decIncValue = getDoubleProperty("oe.default.decimal.adjust", DEFAULT_PRICE_INCREMENT);
        decimalPriceIncrementField.setValue(decIncValue);
        // The value is read as an int here, but the focus-loss check compares the field's text
        // against POSITIVE_INTEGER_EXCLUDING_ZERO.
        int multiplier = getIntProperty("oe.default.tick.multiplier", DEFAULT_TICK_MULTIPLIER);
        tickMultiplierField.setValue(multiplier);
        exdestCombo.setSelectedItem(getProperty("oe.default.exdest"));
        optionsPositionCombo.setSelectedItem(getProperty("oe.default.option.position"));

        // Only the exact uppercase "TRUE" selects the ratio mode, which matches what saveTo
        // writes. A stored "true" falls back to the quantity mode.
        boolean useRatio = getProperty("oe.default.option.ticket.useRatio", "FALSE").equals("TRUE");

        if (useRatio) {
            rbtnUseRatio.setSelected(true);
        } else {
            rbtnUseQty.setSelected(true);
        }

        // The stored value is the action command of the chosen button. Unknown or missing values
        // select "no rounding", so the group always has a selection.
        String roundingBehavior = getProperty("oe.default.rounding.behavior", "oe.default.rounding.none");
        switch (roundingBehavior) {
            case "oe.default.rounding.nearest":
                round.setSelected(true);
                break;
            case "oe.default.rounding.up":
                roundUp.setSelected(true);
                break;
            case "oe.default.rounding.down":
                roundDown.setSelected(true);
                break;
            case "oe.default.rounding.none":
            default:
                dontRound.setSelected(true);
                break;
        }

        // An unknown value selects the lot-size option, so saveTo always finds a selection in this
        // group.
        String roundingQuantityString = getProperty("oe.default.rounding.quantity.string", "oe.default.rounding.quantity.lot.string");
        switch (roundingQuantityString) {
            case "oe.default.rounding.quantity.static.string":
                roundUsingStaticSize.setSelected(true);
                break;
            case "oe.default.rounding.quantity.lot.string":
            default:
                roundUsingLotSize.setSelected(true);
                break;
        }

        // Truncated toward zero, so a stored "150.7" shows as 150. This field is shown as plain
        // text, not as a formatted value.
        int roundStaticValue = (int) getDoubleProperty("oe.default.rounding.quantity.static.value", DEFAULT_ROUNDING_QTY_STATIC_VALUE);
        roundStaticSize.setText(String.valueOf(roundStaticValue));
    }

    @Override
    public OrderDefaultSet saveTo(OrderDefaultSet defaultSet) {
        Number minutes;
        Number seconds;
        double value;
        // Comes from the spinner model, which keeps values within 1..1,000,000, and is saved as
        // the initial size. The increment field below is saved separately under "oe.default.size".
        defaultSet.setIntProperty("oe.default.initialSize", orderSizeModel.getNumber().intValue());
        defaultSet.setProperty("oe.default.orderType", (String) orderTypeCombo.getSelectedItem());
        defaultSet.setProperty("oe.default.part", (String) restrictionCombo.getSelectedItem());
        defaultSet.setProperty("oe.default.tif", nullToEmpty((String) tifCombo.getSelectedItem()));
        String refID = refIDComboBox.getSelectedItem() != null ? (String) refIDComboBox.getSelectedItem() : "";
        defaultSet.setProperty("oe.default.ref.id", refID);

        minutes = endTimeOffsetMinutesModel.getNumber();
        seconds = endTimeOffsetSecondsModel.getNumber();
        // For example, 2 minutes and 5 seconds gives 125.0 seconds.
        value = minutes.doubleValue() * 60.0 + seconds.doubleValue();
        defaultSet.setDoubleProperty("oe.default.end.time.offset", value);

        String scratch = ((String) servicesCombo.getSelectedItem());

        if (null == scratch) {
            scratch = "no service";
        }

        defaultSet.setProperty("oe.default.services", scratch);
        String dest = getSelectedDestinationString(destinationCombo);
        // When no destination resolves to a name, the key is not written, so the target set keeps
        // whatever destination it already held.
        if (null != dest && dest.length() > 0) {
            defaultSet.setProperty("oe.default.destination", dest);
        }

        Object obj = accountCombo.getSelectedItem();

        // Account objects are saved by display name. A value typed into the editable combo arrives
        // as a plain string and is saved as typed.
        if (obj instanceof OEMessageAccount) {
            scratch = ((OEMessageAccount) obj).getDisplayName();
        } else {
            scratch = null != obj ? obj.toString() : null;
        }

        if (null == scratch || scratch.compareTo("None") == 0) {
            scratch = "";
        }

        defaultSet.setProperty("oe.account.name", scratch);
        // Turns the shown "Disabled" back into "4". Other selections, such as "2", are stored
        // unchanged.
        defaultSet.setProperty("oe.default.decimal.places", getDecimalPlaceSave((String) decimalPlacesCombo.getSelectedItem()));
        defaultSet.setProperty("oe.default.decimal.precision", (String) decimalPrecisionCombo.getSelectedItem());
        defaultSet.setProperty("oe.default.size.increment.multiplier", sizeIncMultiplier.getPersistantIntString());
        defaultSet.setProperty("oe.default.size", orderSizeIncrementField.getText());
        defaultSet.setDoubleProperty("oe.default.decimal.adjust", decimalPriceIncrementField.getDouble());
        defaultSet.setProperty("oe.default.exdest", exdestCombo.getSelectedStrategyName());
        // Copied from this view's own set, so saving into a different target set carries over the
        // display name that initControls uses to detect futures.
        defaultSet.setProperty("oe.default.display.name", getProperty("oe.default.display.name"));
        defaultSet.setProperty("oe.default.option.position", (String) optionsPositionCombo.getSelectedItem());

        defaultSet.setProperty("oe.default.tick.multiplier", tickMultiplierField.getText());
        // Boolean text is uppercased to "TRUE" or "FALSE", which is the form initControls compares
        // against.
        defaultSet.setProperty("oe.default.option.ticket.useRatio", String.valueOf(rbtnUseRatio.isSelected()).toUpperCase());

        // The action commands are set in createRoundingPrefsPanel to the property values that
        // initControls switches on, so a value survives a save and a reload unchanged.
        defaultSet.setProperty("oe.default.rounding.behavior", roundingBehaviorGroup.getSelection().getActionCommand());
        defaultSet.setProperty("oe.default.rounding.quantity.string",
                roundingQuantityGroup.getSelection().getActionCommand());
        defaultSet.setProperty("oe.default.rounding.quantity.static.value", roundStaticSize.getPersistantIntString());

        return defaultSet;
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns the selected item as a destination object. Server destinations come back as they
     * are; the string "None" maps to NONE_DESTINATION; any other string is looked up as a custom
     * destination. The result is null when nothing is selected or the lookup fails.
     */
    private Object getSelectedDestination(DestinationComboBox destCB) {
        Object result = null;
        Object selectedItem = destCB.getSelectedItem();

        if (selectedItem instanceof OEFieldDestination) {

            result = destCB.getSelectedItem();
        } else {

            if (null != selectedItem) {

                if ("None".equals(selectedItem)) {
                    result = NONE_DESTINATION;
                } else {

                    CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedItem.toString(), false);
                    if (null != customDest) {
                        result = customDest;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the name to store for the selected destination, or null when none resolves. saveTo
     * then skips writing the destination key.
     */
    private String getSelectedDestinationString(DestinationComboBox destCB) {
        String destString = null;
        Object destField = getSelectedDestination(destCB);
        if (destField instanceof OEFieldDestination) {
            destString = ((OEFieldDestination) destField).getDestination();
        } else {
            if (destField instanceof CustomDestination) {
                destString = ((CustomDestination) destField).getDestName();
            }
        }

        return destString;
    }

    /**
     * Fills the fixed and server-supplied lists, then loads the set's values and attaches the
     * focus validators. The destination listener is added only after setDestinations, so the
     * initial fill does not trigger the ExDest and TIF refresh.
     */
    private final void initControls() {

        populateOrderTypes();

        restrictionCombo.addItem("Part");
        restrictionCombo.addItem("AON");

        destinationCombo.addItem(NONE_DESTINATION);

        List<OEMessage> services = getServices();

        for (OEMessage message : services) {
            // Field 50 of each service message carries the service name. Messages without a string
            // in that field are skipped.
            OEField field = message.findField(50);
            if (field instanceof OEFieldString) {
                servicesCombo.addItem(((OEFieldString) field).getString());
            }
        }

        servicesCombo.setEnabled(false);

        setDestinations();

        accountCombo.setRenderer(new AccountRenderer());
        accountCombo.setData(OEServerConnection.getAccountCollection().getAccountList());
        // The "None" entry is put first, so an empty or unmatched stored account can fall back to
        // it.
        accountCombo.insertItemAt(OrderEntryStrings.NONE_STRING, 0);
        accountCombo.setEditable(true);
        // Make the combo box editor opaque on Windows when the XP theme is not active
        Boolean themeActive = (Boolean) Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
        if (null != themeActive && themeActive.equals(Boolean.FALSE) && OSUtil.isWindows()) {
            JComponent editor = (JComponent) accountCombo.getEditor().getEditorComponent();
            editor.setOpaque(true);
        }
        String accountStr = defaultSet.getProperty("oe.account.name");
        accountCombo.setSelectedAccount(accountStr, OrderEntryStrings.NONE_STRING);

        optionsPositionCombo.addItem(OptionsStrings.POS_BLANK_LABEL);
        optionsPositionCombo.addItem(OptionsStrings.OPEN_LABEL);
        optionsPositionCombo.addItem(OptionsStrings.CLOSE_LABEL);
        destinationCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                destinationChanged();
            }
        });

        ticketQtyButtonGroup.add(rbtnUseRatio);
        ticketQtyButtonGroup.add(rbtnUseQty);

        // Loads the stored values only now that every list is filled and the destination listener
        // is attached.
        initControls(defaultSet);
        // Runs again after the load so the TIF list matches the destination that was finally
        // selected.
        populateTIF();

        // Make changes to stuff if focus is lost.
        roundStaticSize.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (e.getSource() instanceof JFormattedTextField) {
                    JFormattedTextField textField = (JFormattedTextField) e.getSource();
                    double roundStaticValue = getDoubleProperty("oe.default.rounding.quantity.static.value",
                            DEFAULT_ROUNDING_QTY_STATIC_VALUE);
                    numberFieldFocusLost(textField, POSITIVE_INTEGER_EXCLUDING_ZERO, roundStaticValue);
                }
            }
        });
        sizeIncMultiplier.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (e.getSource() instanceof JFormattedTextField) {
                    JFormattedTextField textField = (JFormattedTextField) e.getSource();
                    double sizeIncrementMultiplier = getDoubleProperty("oe.default.size.increment.multiplier",
                            DEFAULT_SIZE_INCREMENT_MULTIPLIER);
                    numberFieldFocusLost(textField, POSITIVE_INTEGER_EXCLUDING_ZERO, sizeIncrementMultiplier);
                }
            }
        });
        tickMultiplierField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (e.getSource() instanceof JFormattedTextField) {
                    JFormattedTextField textField = (JFormattedTextField) e.getSource();
                    int tickMultiplier = getIntProperty("oe.default.tick.multiplier", DEFAULT_TICK_MULTIPLIER);
                    numberFieldFocusLost(textField, POSITIVE_INTEGER_EXCLUDING_ZERO, tickMultiplier);
                }
            }
        });
        // Besides validating, this field's handler updates the order size spinner's step through
        // numberFieldFocusLost.
        orderSizeIncrementField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (e.getSource() instanceof JFormattedTextField) {
                    JFormattedTextField textField = (JFormattedTextField) e.getSource();
                    int sizeIncrement = getIntProperty("oe.default.size", DEFAULT_SIZE_INCREMENT);
                    numberFieldFocusLost(textField, POSITIVE_INTEGER_EXCLUDING_ZERO, sizeIncrement);
                }
            }
        });
        decimalPriceIncrementField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (e.getSource() instanceof JFormattedTextField) {
                    JFormattedTextField textField = (JFormattedTextField) e.getSource();
                    double priceIncrement = getDoubleProperty("oe.default.decimal.adjust", DEFAULT_PRICE_INCREMENT);
                    numberFieldFocusLost(textField, DECIMALS_GREATER_THAN_ZERO, priceIncrement);
                }
            }
        });
    }

    /**
     * Falls back to an empty list when the server call throws, including class loading failures.
     * This keeps the constructor working without a connection.
     */
    private List<OEMessage> getServices() {
        List<OEMessage> result = new ArrayList<>();

        try {
            result = OEServerConnection.getServices();
        } catch (Exception e) {
            StringOut.println("services null, defaults null");
        } catch (ExceptionInInitializerError eiie) {
            StringOut.println("services null, defaults null");
        } catch (NoClassDefFoundError e) {
        }

        return result;
    }

    private void populateOrderTypes() {
        List<String> items = new ArrayList<>();

        items.add("MKT");
        items.add("LMT");
        items.add("STOP");
        items.add("SLMT");
        items.add("MOC");
        items.add("Direct+");
        items.add("LOB");
        items.add("ONC");
        items.add("LOC");
        items.add("PEG");

        // String sorting puts "Direct+" first, followed by LMT, LOB, LOC, MKT, MOC, ONC, PEG, SLMT
        // and STOP.
        Collections.sort(items);

        orderTypeCombo.setModel(new DefaultComboBoxModel<String>(items.toArray(new String[items.size()])));
    }

    /**
     * Fill the time in force combo box with the valid values for the selected
     * destination, keeping the current selection if possible.
     */
    private void populateTIF() {
        // Saved before clearing, because removeAllItems drops the selection. The old TIF is then
        // selected again if the new list contains it.
        String currentTIF = (String) tifCombo.getSelectedItem();
        tifCombo.removeAllItems();

        if (destinationCombo != null) {
            OEFieldDestination destination = null;

            Object destObject = getSelectedDestination(destinationCombo);

            if (destObject instanceof OEFieldDestination) {

                destination = (OEFieldDestination) destObject;
            } else {
                if (destObject instanceof CustomDestination) {

                    // A custom destination uses the TIF list of the destination it is based on.
                    destination = ((CustomDestination) destObject).getParentDest();
                }
            }
            try {
                if (null != destination) {
                    // Any failure while building the list is ignored, which leaves the TIF combo
                    // empty rather than stopping the destination change.
                    List<String> expireList = OEView.getExpireList(destination);
                    if (null != expireList) {
                        for (String expireString : expireList) {
                            tifCombo.addItem(expireString);
                        }
                        tifCombo.setSelectedItem(currentTIF);
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Called when the destination is changed in the combo box since the change
     * in destination triggers change in exdest and tif fields.
     */
    protected void destinationChanged() {

        initExDest();
        populateTIF();
    }

    /**
     * Put in the algo strategies for the selected dest field. If there are
     * none, leave the combo box empty and disabled.
     */
    protected void initExDest() {
        // Cleared and disabled first, so a destination with no strategies leaves an empty,
        // disabled combo.
        exdestCombo.setEnabled(false);
        exdestCombo.removeAllItems();
        Object destObject = getSelectedDestination(destinationCombo);
        AlgoStrategyList exDestList = null;

        if (destObject instanceof OEFieldDestination) {
            OEFieldDestination destField = (OEFieldDestination) destObject;

            OEDestinations destinations = OEServerConnection.getDestinations();

            if (destinations != null) {
                AlgoStrategyFilter filter = new AlgoStrategyFilter();
                // Strategies are filtered to the exchanges of this set's ID. getSupportedExchanges
                // always returns at least one code.
                List<ExchangeCode> exchangeList = getSupportedExchanges(getDefaultSetID());
                filter.addExchanges(exchangeList);
                exDestList = AlgoStrategyUtil.getStrategyList(destField.getDestination(), filter, false);
                // A "no strategy" entry is put first, so a server destination always offers that
                // choice.
                exDestList.add(0, new AlgoStrategyNone());
            }
        } else {

            if (destObject instanceof CustomDestination) {
                CustomDestination customDest = (CustomDestination) destObject;
                // A custom destination offers just its own configured strategy, added only if it
                // is not already in the new list.
                exDestList = new AlgoStrategyList(customDest.getDestName(), null);
                exDestList.addAlgoStrategyIfMissing(customDest.getStrategy());
            }
        }
        if (null != exDestList) {
            exdestCombo.setAlgoStrategyList(exDestList);
            exdestCombo.setEnabled(true);
        }
    }

    public boolean isListed() {
        return ExchangeUtil.isListed(defaultSet.getName());
    }

    public boolean isOptionsView() {
        // True only when this set's ID equals the shared default options set ID. The comparison
        // throws if the set has no ID.
        return defaultSet.getID().equals(OrderEntryDefaults.getDefaultOptionsSetID());
    }

    private final void initLayout() {

        CellConstraints cell = new CellConstraints();
        // Four stacked sections with 3dlu gaps, filled in rows 1, 3, 5 and 7. The panel is placed
        // at NORTH so the sections keep their preferred height instead of stretching.
        JPanel defaultsPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 3dlu, pref, 3dlu, pref,"
                + " 3dlu, pref, 3dlu"));
        defaultsPanel.add(createOrderDefaultsPanel(), cell.xy(1, 1));
        defaultsPanel.add(createTicketPrefsPanel(), cell.xy(1, 3));
        defaultsPanel.add(createIncrementDefaultsPanel(), cell.xy(1, 5));
        defaultsPanel.add(createRoundingPrefsPanel(), cell.xy(1, 7));

        setLayout(new BorderLayout());

        add(defaultsPanel, BorderLayout.NORTH);
        invalidate();
    }

    private JPanel createOrderDefaultsPanel() {
        JPanel result = new JPanel();
        // 13 rows
        FormLayout layout = new FormLayout("6dlu, left:[140dlu, default]:grow, 6dlu, fill:[120dlu, default, 180dlu], 6dlu",
                "3dlu, fill:pref, fill:pref, fill:pref, fill:pref, fill:pref, fill:pref, fill:pref, fill:pref, fill:pref,"
                        + " fill:pref, fill:pref, fill:pref, fill:pref, 3dlu");
        // Rows 2..12 get equal heights. Labels and controls fill rows 2..13, one label and control
        // pair per row.
        layout.setRowGroups(new int[][]{{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}});

        result.setLayout(layout);
        result.setBorder(ViewDefaults.getTitleBorder("Order Defaults"));

        // Each row holds a label in column 2 and its control in column 4. row++ moves down one row
        // after each control is placed.
        int row = 2;
        CellConstraints cell = new CellConstraints();
        result.add(createLabel(OrderEntryStrings.SIZE_STRING, orderSizeSpinner), cell.xy(2, row));
        result.add(orderSizeSpinner, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.ORDER_STRING, orderTypeCombo), cell.xy(2, row));
        result.add(orderTypeCombo, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.PART_TITLE_STRING, restrictionCombo), cell.xy(2, row));
        result.add(restrictionCombo, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.DEST_STRING, destinationCombo), cell.xy(2, row));
        result.add(destinationCombo, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.EXDEST_STRING, exdestCombo), cell.xy(2, row));
        result.add(exdestCombo, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.TIF_STRING, tifCombo), cell.xy(2, row));
        result.add(tifCombo, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.SERVICE_STRING, servicesCombo), cell.xy(2, row));
        result.add(servicesCombo, cell.xy(4, row++));
        result.add(createLabel(OptionsStrings.POSITION_LABEL, optionsPositionCombo), cell.xy(2, row));
        result.add(optionsPositionCombo, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.ACCOUNT_STRING, accountCombo), cell.xy(2, row));
        result.add(accountCombo, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.END_TIME_OFFSET_MINUTES_STRING, endTimeOffsetMinutes), cell.xy(2, row));
        result.add(endTimeOffsetMinutes, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.END_TIME_OFFSET_SECONDS_STRING, endTimeOffsetSeconds), cell.xy(2, row));
        result.add(endTimeOffsetSeconds, cell.xy(4, row++));
        result.add(createLabel("Ref. ID", refIDComboBox), cell.xy(2, row));
        result.add(refIDComboBox, cell.xy(4, row++));

        return result;
    }

    // increment defaults
    private JPanel createIncrementDefaultsPanel() {
        JPanel result = new JPanel();
        // Six label and control rows, rows 2..7, with 3dlu padding rows above and below.
        result.setLayout(new FormLayout("6dlu, left:default:grow, 6dlu, fill:[60dlu, default], 6dlu", "3dlu, fill:pref,"
                + " fill:pref, fill:pref, fill:pref, fill:pref, fill:pref, 3dlu"));
        result.setBorder(ViewDefaults.getTitleBorder("Increment Defaults"));

        int row = 2;
        CellConstraints cell = new CellConstraints();
        result.add(createLabel(OrderEntryStrings.DECIMAL_ADJUST_STRING, decimalPriceIncrementField), cell.xy(2, row));
        result.add(decimalPriceIncrementField, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.BASE_QTY_INCREMENT_STRING, tickMultiplierField), cell.xy(2, row));
        result.add(tickMultiplierField, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.PRICE_ROUND_DECIMAL, decimalPlacesCombo), cell.xy(2, row));
        result.add(decimalPlacesCombo, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.SIZE_ADJUST_STRING, orderSizeIncrementField), cell.xy(2, row));
        result.add(orderSizeIncrementField, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.SIZE_INCREMENT_MULTIPLIER, sizeIncMultiplier), cell.xy(2, row));
        result.add(sizeIncMultiplier, cell.xy(4, row++));
        result.add(createLabel(OrderEntryStrings.DECIMAL_PRECISION, decimalPrecisionCombo), cell.xy(2, row));
        result.add(decimalPrecisionCombo, cell.xy(4, row++));

        return result;
    }

    private JPanel createTicketPrefsPanel() {
        JPanel result = new JPanel();
        // The two radio buttons sit side by side. Their group, set up in initControls(), makes
        // them exclusive.
        result.setLayout(new FlowLayout(FlowLayout.CENTER));
        result.add(rbtnUseRatio);
        result.add(rbtnUseQty);
        result.setBorder(ViewDefaults.getTitleBorder("Spreads Ticket Preferences"));

        return result;
    }

    /**
     * Creates the section to set the rounding defaults.
     */
    private JPanel createRoundingPrefsPanel() {
        CellConstraints cell = new CellConstraints();

        JPanel roundPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        Border roundBorder = ViewDefaults.getTitleBorder(OrderEntryStrings.ROUNDING_BEHAVIOR_STRING);
        roundPanel.setBorder(roundBorder);
        roundPanel.setToolTipText(OrderEntryStrings.ROUNDING_TOOLTIP);

        // Stack the rounding options vertically.
        JPanel innerPanel = new JPanel(new GridLayout(4, 1));
        // Set the action commands for each radio button. They must match the
        // config properties field names.
        dontRound.setActionCommand("oe.default.rounding.none");
        round.setActionCommand("oe.default.rounding.nearest");
        roundUp.setActionCommand("oe.default.rounding.up");
        roundDown.setActionCommand("oe.default.rounding.down");
        // Add the radio button effect to the radio buttons.
        roundingBehaviorGroup.add(dontRound);
        roundingBehaviorGroup.add(round);
        roundingBehaviorGroup.add(roundUp);
        roundingBehaviorGroup.add(roundDown);
        innerPanel.add(dontRound);
        innerPanel.add(round);
        innerPanel.add(roundUp);
        innerPanel.add(roundDown);
        roundPanel.add(innerPanel);

        JPanel roundQtyPanel = new JPanel(new FormLayout("6dlu, default, 6dlu, default, 5dlu:grow, 6dlu",
                "3dlu, pref, pref, 3dlu"));
        Border roundQtyBorder = ViewDefaults.getTitleBorder(OrderEntryStrings.ROUNDING_QUANTITY_STRING);
        roundQtyPanel.setBorder(roundQtyBorder);
        // Set the action commands for each radio button. They must match the
        // config properties field names.
        roundUsingLotSize.setActionCommand("oe.default.rounding.quantity.lot.string");
        roundUsingStaticSize.setActionCommand("oe.default.rounding.quantity.static.string");
        roundingQuantityGroup.add(roundUsingLotSize);
        roundingQuantityGroup.add(roundUsingStaticSize);
        // The lot-size choice spans columns 2..5, while the static choice shares row 3 with its
        // quantity field.
        roundQtyPanel.add(roundUsingLotSize, cell.xyw(2, 2, 4));
        roundQtyPanel.add(roundUsingStaticSize, cell.xy(2, 3));
        roundQtyPanel.add(roundStaticSize, cell.xy(4, 3));

        // Make a layout for both panels.
        FormLayout roundLayout = new FormLayout("fill:default:grow(70), 3dlu, fill:default:grow(30)", "fill:default:grow");
        JPanel roundingPanels = new JPanel(roundLayout);
        roundingPanels.add(roundPanel, cell.xy(1, 1));
        roundingPanels.add(roundQtyPanel, cell.xy(3, 1));

        return roundingPanels;
    }

    /**
     * The order is required: the controls must hold their lists and values before the layout adds
     * them, and the fonts and names apply to components that already exist.
     */
    private final void initGUI() {
        initControls();
        initLayout();
        changeFont(ViewDefaults.dialogFont);
        addComponentNames();
    }

    private void setDestinations() {
        destinationCombo.removeAllItems();
        // Replaces any earlier items, so the list holds exactly None, the option strategy
        // destinations and the custom destinations, in that order.
        Vector<Object> dests = getDestinations(defaults);
        for (Object dest : dests) {
            destinationCombo.addItem(dest);
        }
        // Gives the combo the same list it now shows, so it can colour its entries.
        destinationCombo.setDestinationColorList(dests);
        String destinationString = getProperty("oe.default.destination");
        setDestination(destinationCombo, destinationString);
    }

    /**
     * NONE_DESTINATION is always first, followed by the option strategy destinations.
     * CustomDestinationUtils then adds the custom destinations, with 2 passed as its third
     * argument.
     */
    public static Vector<Object> getDestinations(OrderEntryDefaults oDefaults) {
        Vector<Object> dests = new Vector<>();
        dests.add(NONE_DESTINATION);
        for (OEFieldDestination field : OptionStrategyUtils.getOptionStrategyDestinations()) {
            dests.add(field);
        }
        dests = CustomDestinationUtils.addCustomDests(dests, oDefaults, 2);
        return dests;
    }

    /**
     * Selects a server destination object when the name matches one, otherwise a custom
     * destination by its name string, and otherwise NONE_DESTINATION. When the server's
     * destination list is unavailable, NONE_DESTINATION is always chosen.
     */
    private void setDestination(DestinationComboBox destinationCombo, String destinationString) {
        Object itemToSelect = NONE_DESTINATION;
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (null != destinations) {
            OEFieldDestination destination = destinations.findDestination(destinationString);
            if (destination != null) {
                itemToSelect = destination;
            } else {
                CustomDestination customDestination = CustomDestinationUtils.findCustomDestination(destinationString, false);
                if (null != customDestination) {
                    itemToSelect = customDestination.getDestName();
                }
            }
        }
        destinationCombo.setSelectedItem(itemToSelect);
    }

    /**
     * Given the saved value of the decimal place property, this will translate
     * what it stored in the DecimalPlacesCombo.
     */
    private String getDecimalPlaceSelection(String digits) {
        // Values that have no entry in the save table pass through unchanged. For example, "3"
        // stays "3", and the combo may not accept it because it is not one of its items.
        String retVal = digits;
        for (int i = 0; i < DECIMAL_PLACES_OPTIONS.length; i++) {
            if (DECIMAL_PLACES_SAVE[i].equals(digits)) {
                retVal = DECIMAL_PLACES_OPTIONS[i];
            }
        }
        return retVal;
    }

    /**
     * Given the displayed value in the DecimalPlacesCombo, this will translate
     * it to the value to save for the decimal place property.
     */
    private String getDecimalPlaceSave(String cbString) {
        // Inverse of getDecimalPlaceSelection: "Disabled" gives "4" and "2" gives "2". Any other
        // text is returned as is.
        String retVal = cbString;
        for (int i = 0; i < DECIMAL_PLACES_OPTIONS.length; i++) {
            if (DECIMAL_PLACES_OPTIONS[i].equals(cbString)) {
                retVal = DECIMAL_PLACES_SAVE[i];
            }
        }
        return retVal;
    }

    /**
     * The exchange categories are tried in order: stock, then option, then futures, then the
     * combined category. The first category whose security matches the set ID supplies the list.
     */
    protected List<ExchangeCode> getSupportedExchanges(String setID) {
        List<ExchangeCode> exchangeCodes = new ArrayList<>();

        SecurityAndExchange sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID, "stockExchanges");
        if (null != sande) {
            exchangeCodes = sande.getExchanges();
        } else {
            sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID, "optionExchanges");
            if (null != sande) {
                exchangeCodes = sande.getExchanges();
            } else {
                sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID, "futuresExchanges");
                if (null != sande) {
                    exchangeCodes = sande.getExchanges();
                } else {
                    sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID, "securitiesAndExchanges");
                    if (null != sande) {
                        exchangeCodes = sande.getExchanges();
                    }
                }
            }
        }
        // An empty result is replaced by a single code, exchange code 13, so the strategy filter
        // always has at least one exchange.
        if (exchangeCodes.size() <= 0) {
            exchangeCodes.add(ExchangeUtil.getExchangeCode(13));
        }
        return exchangeCodes;
    }

    /** Resets a number field to the default value if its text doesn't match the regex.
     * @param textField The text field that lost focus.
     * @param regex The regex we are checking for.
     * @param defaultValue The default value to replace the textField text if it doesn't match the regex.
     */
    public void numberFieldFocusLost(JFormattedTextField textField, String regex, double defaultValue) {
        // The field's current text is checked, not its committed value. For example, with
        // POSITIVE_INTEGER_EXCLUDING_ZERO, "0" is replaced by defaultValue and "25" is kept.
        String text = textField.getText();
        if (!text.matches(regex)) {
            textField.setValue(defaultValue);
        }

        // Keep the order size spinner step in sync with the size increment.
        if (textField.equals(orderSizeIncrementField)) {
            Number numberVal = Double.valueOf(textField.getText());
            orderSizeModel.setStepSize(numberVal);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) { }

    /**
     * Standalone launcher. It sets the look and feel, logs in and opens an order-entry connection.
     * Once user info arrives, it shows a panel for the default options set.
     */
    public static void main(String[] args) {
        // Set look and feel
        try {
            // A missing look and feel only prints the stack trace, and the launcher continues with
            // the default look.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // login to server
        UserData loginUserData = new UserData(new CryptStore("demo-user"), new CryptStore("PASSWORD_PLACEHOLDER"), "demofirm",
                "demoserver", 5600);
        loginUserData.login();
        UserData.setMasterUser(loginUserData);
        OEAuthenticationHelper helper = OEAuthenticationHelper.getInstance();
        if (helper.doSimpleConnection("oe-test.example", 9798, new CryptStore("demo-user"), new CryptStore("PASSWORD_PLACEHOLDER"))) {
            // make sure we have done our user info first

            helper.startConnection(new OEConnectionListener() {
                @Override
                public void connectionClosed() { }

                @Override
                public void connectionExists(String serverConnectionName) { }

                @Override
                public void connectionOpened(String serverConnectionName) { }

                @Override
                public void serviceUpdate(OEMessage message) { }

                @Override
                public void userInfoReceived(OEMessage message) {
                    // run on swing thread
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // The defaults are read only after user info is received, so the
                                // account and destination lists that the panel reads are
                                // available.
                                OrderEntryDefaults defaults = OESettingsData.getDefaults();

                                // The set ID is passed where the constructor expects a set name.
                                SpreadsOrderDefaultSetView view = new SpreadsOrderDefaultSetView(defaults, OrderEntryDefaults
                                        .getDefaultOptionsSetID());

                                JFrame appFrame = new JFrame();
                                appFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                                appFrame.setSize(new Dimension(200, 300));
                                Container contentPane = appFrame.getContentPane();
                                contentPane.setLayout(new BorderLayout());
                                contentPane.add(view);

                                appFrame.pack();
                                appFrame.setVisible(true);
                            }
                        });
                }
            });
        }
    }

    @Override
    public void applyToAction() {
        // save first then apply
        saveTo(getOrderDefaultSet());

        // The owner window is found from a control of this panel. The exchange default sets are
        // offered as targets, with -1 passed as the final argument.
        CommonOrderDefaultApplyTo.invokeApplyToDialog(SwingUtilities.windowForComponent(orderTypeCombo), this,
                getOrderDefaultSet(), getExchangeDefaultSets(), -1);
    }

    /** Get a label with the focus listener.
     * @param text The label text.
     * @param forComp The component this label is for.
     * @return A label.
     */
    protected JLabel createLabel(String text, JComponent forComp) {
        // The label is linked to its control when one is given. The text goes through fixLabel
        // before it is shown.
        LAFFocusLabel label = new LAFFocusLabel();

        label.setText(fixLabel(text));
        if (forComp != null) {
            label.setLabelFor(forComp);
        }

        return label;
    }

}
