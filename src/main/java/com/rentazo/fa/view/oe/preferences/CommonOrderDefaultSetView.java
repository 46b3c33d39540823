/*
 * Edits one named set of order-entry defaults in a Swing form. initGUI fills the choice lists from
 * the server connection, loads the set's properties into the controls through
 * initControls(OrderDefaultSet), then lays the controls out in titled panels. saveTo writes the
 * controls back as string properties under the same keys that initControls reads, so the two
 * methods must stay in step. The held defaultSet is the shared state: the property getters read
 * it, setData swaps it and reloads, and applyToAction saves into it before passing it on. Choosing
 * a destination rebuilds the exchange-destination, instruction and TIF lists, and the static
 * getDestinations filters server destinations by the set's exchanges and security type.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.AlgoStrategyFilter;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.IncrementEditorRoundingAlert;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NJSpinner;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Panel for one order-defaults set. The securityType given at construction decides which rows are
 * laid out, which destinations are offered and which exchange-destination filter is used, and it
 * cannot change afterwards.
 */
public class CommonOrderDefaultSetView extends OrderDefaultSetView {

    /**
     * Stock-style fallbacks that initControls uses when the set has no value for a key. Size and
     * display size start at 100 and the spinners step by the size increment.
     */
    private static final double DEFAULT_SIZE = 100;
    private static final double DEFAULT_DISPLAY_SIZE = 100;
    private static final double DEFAULT_SIZE_INCREMENT = 100;
    private static final double DEFAULT_SIZE_INCREMENT_MULTIPLIER = 1;
    private static final String DEFAULT_DECIMAL_PLACES = "2";
    private static final double DEFAULT_END_OFFSET_TIME_SIZE = 0;

    /**
     * Used instead of the values above when the resolved set name is a futures name or the view is
     * options on futures, so a new futures set starts at one contract and four decimal places.
     */
    private static final double DEFAULT_FUTURES_SIZE = 1;
    private static final double DEFAULT_FUTURES_DISPLAY_SIZE = 1;
    private static final double DEFAULT_FUTURES_SIZE_INCREMENT = 1;
    private static final double DEFAULT_FUTURES_SIZE_INCREMENT_MULTIPLIER = 1;
    private static final String DEFAULT_FUTURES_DECIMAL_PLACES = "4";

    /**
     * Step of the discretionary offset spinner and fallback for the price increment field.
     * DEFAULT_PRICE_INCREMENT_OTHER is kept as text because it is written straight into the second
     * price field.
     */
    private static final double DEFAULT_PRICE_INCREMENT = 0.01;
    private static final String DEFAULT_DECIMAL_PRECISION = "4";
    private static final double DEFAULT_DISC_OFFSET = 0.00;
    private static final String DEFAULT_PRICE_INCREMENT_OTHER = "1";
    private static final double DEFAULT_TICK_MULTIPLIER = 1;

	/**
	 * DECIMAL_PLACES_OPTIONS is what the combo shows and DECIMAL_PLACES_SAVE is what is stored,
	 * matched by index: "2" is shown and stored as "2", and "Disabled" is shown for a stored "4".
	 * Both arrays must keep the same length and order, because the two mapping methods walk them
	 * together.
	 */
	private static final String[] DECIMAL_PLACES_OPTIONS = new String[] {"2", "Disabled" };
	private static final String[] DECIMAL_PRECISION_OPTIONS = new String[] {"2", "3", "4", "5", "6", "7", "8", "9" };
	private static final String[] DECIMAL_PLACES_SAVE = new String[] {"2", "4" };
	/**
	 * Shared placeholder for "no destination". getSelectedDestination returns it when the combo
	 * holds the plain "None" text, and setDestination selects it when a name cannot be found.
	 */
	private static final OEFieldDestination NONE_DESTINATION = new OEFieldDestination(0, "None");

	/**
	 * Kept as a field because the memo label is relabelled: initControls() sets the plain memo
	 * text, and initControls(OrderDefaultSet) sets the sub-account memo text when sub-accounts are
	 * enabled.
	 */
	private final LAFFocusLabel memoLabel = new LAFFocusLabel(OrderEntryStrings.LABEL_MEMO);

	private final NJSpinner sizeDefault = new NJSpinner();
	private final NJSpinner displaySizeDefault = new NJSpinner();
	private final NJSpinner discOffsetDefault = new NJSpinner();

    /**
     * These models are rebuilt by every initControls(OrderDefaultSet) call and read by saveTo, so
     * saveTo needs the controls to have been loaded at least once; the constructors ensure this.
     */
    private SpinnerNumberModel sizeModel;
    private SpinnerNumberModel displaySizeModel;
    private SpinnerNumberModel discOffsetModel;

	private final JComboBox<String> orderTypeCombo = new JComboBox<>();
	private final JComboBox<String> partCombo = new JComboBox<>();
	private final DestinationComboBox destinationCombo = new DestinationComboBox(null);
	private final AlgoStrategyComboBox exdestCombo = new AlgoStrategyComboBox();
	private final JComboBox<String> instructionCombo = new JComboBox<>();
	private final JComboBox<String> tifCombo = new JComboBox<>();
    private final JComboBox<String> targetTIFCombo = new JComboBox<>();
	private final JComboBox<String> specialHandlingCB = new JComboBox<>();
	private final ActiveCurrencyComboBox settleCcyCB = new ActiveCurrencyComboBox(true);
	private final EnumComboBox<SettlementType> settleTypeCB = new EnumComboBox<>(SettlementType.class, true);
	private final JComboBox<String> servicesCB = new JComboBox<>();
	private final JComboBox<String> accountTypeCombo = new JComboBox<>();
    private final AccountComboBox accountCombo = new AccountComboBox(true, true);
	private final NJSpinner endTimeOffsetMinutes = new NJSpinner();
    private SpinnerNumberModel endTimeOffsetMinutesModel;
	private final NJSpinner endTimeOffsetSeconds = new NJSpinner();
    private SpinnerNumberModel endTimeOffsetSecondsModel;
	private final RefIDComboBox refIDCB = new RefIDComboBox();
	private final JComboBox<String> optionsPositionCombo = new JComboBox<>();
	private final JComboBox<String> optionsEquityPosCombo = new JComboBox<>();
	private final JTextField memoTF = new JTextField(15);
	private final NJComboBox<SubAccount> subAccountCombo = new NJComboBox<>();
	/**
	 * A single listener instance, so populateSubAccountCombo and initControls can remove it and
	 * add it back without it firing twice.
	 */
	private SubAccountListener subAccountListener = new SubAccountListener();
	private final DestinationComboBox closedDestinationCombo = new DestinationComboBox(null);

	private final NumberField decIncNF = new NumberField(4);
	private final NumberField decIncOtherNF = new NumberField(4);
	private final NumberField sizeIncNF = new NumberField(4);
	private final NumberField sizeIncMultiplierNF = new NumberField(4);
    private final JComboBox<String> decimalPlaces = new JComboBox<>(DECIMAL_PLACES_OPTIONS);
    private final JComboBox<String> decimalPrecision = new JComboBox<>(DECIMAL_PRECISION_OPTIONS);
    private final NumberField tickMultiplierNF = new NumberField(4);
    private final ButtonGroup roundingBehaviorGroup = new ButtonGroup();
    private final ButtonGroup roundingQuantityGroup = new ButtonGroup();
    private final JRadioButton dontRound = new JRadioButton(OrderEntryStrings.ROUNDING_NONE_LABEL);
    private final JRadioButton round = new JRadioButton(OrderEntryStrings.ROUNDING_NEAREST_LABEL);
    private final JRadioButton roundUp = new JRadioButton(OrderEntryStrings.ROUNDING_UP_LABEL);
    private final JRadioButton roundDown = new JRadioButton(OrderEntryStrings.ROUNDING_DOWN_LABEL);
    private final JRadioButton roundUsingLotSize = new JRadioButton(OrderEntryStrings.ROUNDING_LOT_RADIO_LABEL);
    private final JRadioButton roundUsingStaticSize = new JRadioButton(OrderEntryStrings.ROUNDING_STATIC_RADIO_LABEL);
    private final NumberField roundStaticSizeNF = new NumberField(4);
    /**
     * defaultSet is the set being edited and every getProperty call reads it, so it must be
     * non-null before initGUI runs. defaults is replaced by OESettingsData in initControls() when
     * that lookup succeeds.
     */
    OrderDefaultSet defaultSet = null;
	OrderEntryDefaults defaults = null;
	/**
	 * isFuturesView treats 1 as futures and isOptionsOnFuturesView treats 4 as options on futures.
	 * In initLayout, 3 adds the special-handling and settlement rows, and getDestinations also
	 * tests for 2 and 4.
	 */
	private final int securityType;
	/**
	 * Fallback for the static rounding quantity. It is used on load, and when the field loses
	 * focus with text that is not a positive integer.
	 */
	private static final int DEFAULT_ROUNDING_QTY_STATIC_VALUE = 100;
    /**
     * Cap applied only to the size increment field. The alert text repeats the same number as
     * 999,999,999.
     */
    private static final int MAX_VALUE = 999999999;
    /**
     * Matches the whole text of a positive integer with no leading zero: "10" passes, while "0",
     * "01" and "1.5" fail.
     */
    private static final String POSITIVE_INTEGER_EXCLUDING_ZERO = "[1-9]\\d*";
    /**
     * Matches a positive decimal. "5" and "5." pass the first branch. "0.01" passes the second,
     * which needs a nonzero digit after the point. ".5" passes the third. "0" and "0.00" fail
     * every branch.
     */
    static final String DECIMALS_GREATER_THAN_ZERO = "(([1-9]\\d*)\\.?\\d*)|([0-9]\\d*\\.+\\d*[1-9]+\\d*)|(\\.+\\d*[1-9]+\\d*)";
    /**
     * Loaded by initControls. The size fields' focus listeners reuse these values as what to
     * restore on bad input.
     */
    double sizeIncrement;
    double sizeIncrementMultiplier;

    /**
     * Passes security type 0, which matches none of the securityType checks in this class, so the
     * set is laid out as a stock set.
     */
    public CommonOrderDefaultSetView(OrderEntryDefaults defaults, OrderDefaultSet defaultSet) {
		this(defaults, defaultSet, 0);
	}

	/**
	 * initGUI loads defaultSet's properties at once, so defaultSet must not be null.
	 */
	public CommonOrderDefaultSetView(OrderEntryDefaults defaults, OrderDefaultSet defaultSet, int securityType) {
		this.defaultSet = defaultSet;
		this.defaults = defaults;
		this.securityType = securityType;
		initGUI();
	}

	/**
	 * A null or blank name gets a fresh set named "un-named"; any other name is looked up in
	 * defaults. The security type is fixed at 0.
	 */
	public CommonOrderDefaultSetView(OrderEntryDefaults defaults, String setName) {
		if (null != setName && setName.trim().length() > 0) {
			this.defaultSet = defaults.getOrderDefaultSet(setName);
		} else {
			this.defaultSet = new OrderDefaultSet("un-named", "un-named");
        }
		this.defaults = defaults;
		this.securityType = 0;
		initGUI();
	}

	/**
	 * Reloads the controls from the given set, which becomes the held set. It then rebuilds the
	 * destination lists, keeping the current selections where they still exist.
	 */
	@Override
	public void setData(OrderDefaultSet orderDefaultSet) {
		initControls(orderDefaultSet);
        reloadDests();
	}

	public OrderDefaultSet getOrderDefaultSet() {
		return this.defaultSet;
	}

	/**
	 * Returns empty text when no set is held.
	 */
	@Override
	public String getDefaultSetName() {
		if (null != defaultSet) {
			return defaultSet.getName();
		} else {
			return "";
		}
	}

	public String getDefaultSetID() {
		if (null != defaultSet) {
			return defaultSet.getID();
		} else {
			return "";
		}
	}

	public String getProperty(String key) {
		return defaultSet.getProperty(key);
    }

	public String getProperty(String key, String defaultValue) {
		return defaultSet.getProperty(key, defaultValue);
    }

	/**
	 * Boolean.valueOf gives true only for the text true in any letter case. When the lookup
	 * throws, the exception is printed and defaultValue is returned.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		boolean returnValue = defaultValue;
		try {
			returnValue = Boolean.valueOf(getProperty(key));
		} catch(Exception e) {
			StringOut.printException(e);
		}
		return returnValue;
	}

	/**
	 * Only swaps the reference. The controls keep showing the earlier set until initControls or
	 * setData runs.
	 */
	public void setOrderDefaultSet(OrderDefaultSet defaultSet) {
		this.defaultSet = defaultSet;
	}

	/**
	 * Parses with USNumberFormatUtil. Text that fails as a number logs a message naming the key
	 * and returns defaultValue; for example, "abc" under oe.default.size yields the fallback
	 * increment. Any other exception is printed and also yields defaultValue.
	 */
	protected double getDoubleProperty(String key, double defaultValue) {
		double value = defaultValue;
		try {
			value = USNumberFormatUtil.parseDouble(getProperty(key));
		} catch (NumberFormatException e) {
			StringOut.println("Value '" + getProperty(key) + "' for " + key + " is not a number," + " using " + defaultValue);
		} catch (Exception e) {
			StringOut.printException(e);
		}
		return value;
	}

	/**
	 * Gives the controls fixed component names so they can be found by name in the component tree.
	 * It runs last in initControls(), after every control exists.
	 */
	private void addComponentNames() {
		decIncNF.setName("field.dec.inc");
		decIncOtherNF.setName("field.dec.inc");
		sizeIncNF.setName("field.increment.size");
		sizeIncMultiplierNF.setName("field.size.increment.multiplier");
		decimalPlaces.setName("field.decimal.places");
        decimalPrecision.setName("field.decimal.precision");
		tickMultiplierNF.setName("field.tick.multiplier");
		sizeDefault.setName("field.size");
		displaySizeDefault.setName("field.display.size");
		discOffsetDefault.setName("field.disc.offset");
		orderTypeCombo.setName("field.order.type");
		partCombo.setName("field.part");
		tifCombo.setName("field.tif");
        targetTIFCombo.setName("field.target.tif");
		destinationCombo.setName("field.combobox.destination");
		specialHandlingCB.setName("field.combobox.special.handling");
		settleCcyCB.setName("field.combobox.settle.ccy");
		settleTypeCB.setName("field.combobox.settle.type");
		servicesCB.setName("field.combobox.services");
		accountTypeCombo.setName("field.account.type");
		accountCombo.setName("field.accounts");
		instructionCombo.setName("field.combobox.instruction");
		exdestCombo.setName("field.combobox.exdest");
		optionsPositionCombo.setName("field.combobox.position");
		optionsEquityPosCombo.setName("field.combobox.equity");
		closedDestinationCombo.setName("field.closed.destination");
		memoTF.setName("field.memo");
		subAccountCombo.setName("field.combobox.subAccount");

        endTimeOffsetMinutes.setName("field.end.time.offset.minutes");
		endTimeOffsetSeconds.setName("field.end.time.offset.seconds");
		refIDCB.setName("field.ref.id");

		dontRound.setName("button.rounding.none");
		round.setName("button.rounding.nearest");
		roundUp.setName("button.rounding.up");
		roundDown.setName("button.rounding.down");
		roundStaticSizeNF.setName("button.rounding.static");
		roundUsingLotSize.setName("button.rounding.lot");
        roundUsingStaticSize.setName("button.round.use.static.size");
	}

	/**
	 * The order of steps matters. The set is made current first so getProperty reads it. The
	 * destination list is rebuilt before a destination is chosen. The destination is chosen before
	 * TIF, instruction and exchange destination, because selecting it fires the combo's listener,
	 * which repopulates those lists. The name resolved from the display name is written back into
	 * the set at the end.
	 */
	public void initControls(OrderDefaultSet defaultSet) {
		setOrderDefaultSet(defaultSet);
		String name = defaultSet.getProperty("oe.default.display.name");

		// When the display name maps to a SecurityAndExchange entry, that entry's defaults set
		// name drives the futures test and becomes the set's name.
		SecurityAndExchange security = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(name, "securitiesAndExchanges");
		if (security != null) {
			name = security.getDefaultsSetName();
		}

        String decimalPlacesString;
        double defaultValue;
        double defaultDisplaySize;
        // The futures choice here rests on the resolved name, while saveTo and initLayout test
        // securityType. Both paths read the same keys, but with different fallbacks.
        if (ExchangeUtil.isFuture(name) || isOptionsOnFuturesView()) {
            decimalPlacesString = getProperty("oe.default.decimal.places", DEFAULT_FUTURES_DECIMAL_PLACES);
			defaultValue = getDoubleProperty("oe.default.initialSize", DEFAULT_FUTURES_SIZE);
			defaultDisplaySize = getDoubleProperty("oe.default.displaySize", DEFAULT_FUTURES_DISPLAY_SIZE);
			sizeIncrement = getDoubleProperty("oe.default.size", DEFAULT_FUTURES_SIZE_INCREMENT);
			sizeIncrementMultiplier = getDoubleProperty("oe.default.size.increment.multiplier", DEFAULT_FUTURES_SIZE_INCREMENT_MULTIPLIER);
        } else {
            decimalPlacesString = getProperty("oe.default.decimal.places", DEFAULT_DECIMAL_PLACES);
			defaultValue = getDoubleProperty("oe.default.initialSize", DEFAULT_SIZE);
            defaultDisplaySize = getDoubleProperty("oe.default.displaySize", DEFAULT_DISPLAY_SIZE);
			sizeIncrement = getDoubleProperty("oe.default.size", DEFAULT_SIZE_INCREMENT);
			sizeIncrementMultiplier = getDoubleProperty("oe.default.size.increment.multiplier", DEFAULT_SIZE_INCREMENT_MULTIPLIER);
        }
        String decimalPrecisionString = getProperty("oe.default.decimal.precision", DEFAULT_DECIMAL_PRECISION);
        double discOffet = getDoubleProperty("oe.default.discretionary.offset", DEFAULT_DISC_OFFSET);

		// Sizes are bounded below at zero and stepped by the loaded size increment, so with an
		// increment of 100 the arrows move 100 at a time. numberFieldFocusLost later changes this
		// step when the increment field is edited.
		sizeModel = new SpinnerNumberModel(defaultValue, 0.0, Double.MAX_VALUE, sizeIncrement);
		sizeDefault.setModel(sizeModel);
		NSwingUtils.setSpinnerEditorColumns(sizeDefault, 8);

		displaySizeModel = new SpinnerNumberModel(defaultDisplaySize, 0.0, Double.MAX_VALUE, sizeIncrement);
		displaySizeDefault.setModel(displaySizeModel);
		NSwingUtils.setSpinnerEditorColumns(displaySizeDefault, 8);

		discOffsetModel = new SpinnerNumberModel(discOffet, 0.0, Double.MAX_VALUE, DEFAULT_PRICE_INCREMENT);
		discOffsetDefault.setModel(discOffsetModel);
		NSwingUtils.setSpinnerEditorColumns(discOffsetDefault, 8);

        // The offset is stored as total seconds and split across the two spinners. 150 gives 2
        // minutes and 30 seconds. -90 gives -1 minute and -30 seconds, because the int cast
        // truncates toward zero, which keeps ordinary values inside the -59 to 59 seconds range. A
        // fractional value such as 90.7 loses its fraction and shows as 1 minute 30 seconds.
        double endTimeOffsetSize = getDoubleProperty("oe.default.end.time.offset", DEFAULT_END_OFFSET_TIME_SIZE);
        int endTimeOffsetSizeMinutes = (int) (endTimeOffsetSize / 60);
        int endTimeOffsetSizeSeconds = (int) (endTimeOffsetSize - (endTimeOffsetSizeMinutes * 60));
        endTimeOffsetMinutesModel = new SpinnerNumberModel(endTimeOffsetSizeMinutes, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
        endTimeOffsetMinutes.setModel((endTimeOffsetMinutesModel));
		NSwingUtils.setSpinnerEditorColumns(endTimeOffsetMinutes, 8);

        endTimeOffsetSecondsModel = new SpinnerNumberModel(endTimeOffsetSizeSeconds, -59, 59, 1);
        endTimeOffsetSeconds.setModel(endTimeOffsetSecondsModel);
		NSwingUtils.setSpinnerEditorColumns(endTimeOffsetSeconds, 8);

		orderTypeCombo.setSelectedItem(getProperty("oe.default.orderType"));

		partCombo.setSelectedItem(getProperty("oe.default.part"));

		// Call with null to clear
		refIDCB.setSelectedItem(null);
		// The saved ref ID is selected here and again after the account is set, because the
		// account combo's listener reloads the ref ID list for the chosen account.
		String savedRefID = getProperty("oe.default.ref.id");
		refIDCB.setSelectedItem(savedRefID);

		// A missing value falls back to the none entry, which initControls() and
		// reloadSpecialHandling both place first in the list.
		specialHandlingCB.setSelectedItem(getProperty("oe.default.special.hadling", OrderEntryStrings.NONE_STRING));
		settleCcyCB.setSelectedCurrency(getProperty("oe.default.settle.ccy", ""));
		// Only a name that SettlementType.isValid accepts is converted with valueOf. Anything
		// else, including the empty fallback, clears the selection.
		String settleTypeStr = getProperty("oe.default.settle.type", "");
		if (SettlementType.isValid(settleTypeStr)) {
			settleTypeCB.setSelectedItem(SettlementType.valueOf(settleTypeStr));
		} else {
			settleTypeCB.setSelectedItem(null);
		}
		// The services choice is read from defaults with a null set argument rather than from this
		// set.
		servicesCB.setSelectedItem(defaults.getProperty(null, "oe.key.services"));

		// setDestinations rebuilds both destination lists for this set's ID before the saved
		// destination is selected, so the saved name can be found in the new list.
		String destinationString = getProperty("oe.default.destination");
        setDestinations();
		setDestination(destinationCombo, destinationString);
		tifCombo.setSelectedItem(getProperty("oe.default.tif"));
        targetTIFCombo.setSelectedItem(getProperty("oe.default.target.tif"));

		accountTypeCombo.setSelectedItem(getProperty("oe.default.accountType"));

		accountCombo.setSelectedAccount(getProperty("oe.account.name"), OrderEntryStrings.NONE_STRING);
        // Choosing the account fires its listener, which rebuilds the ref ID list for that
        // account. When ref IDs are kept per account and the saved ID is still listed, it is
        // chosen again so the account change does not drop it.
        if ((OERefIDsData.hasRefIdByAccount() && savedRefID != null && !savedRefID.isEmpty()) && refIDCB.containsRefID(savedRefID)) {
            refIDCB.setSelectedItem(savedRefID);
        }

		memoTF.setEnabled(true);
		memoTF.setText(getProperty("oe.default.memo"));
		memoTF.setCaretPosition(0);

        // With sub-accounts enabled, the memo field becomes a disabled echo of the selected
        // sub-account's memo. The listener is removed before being added, so repeated loads attach
        // it only once. The saved sub-account is looked up by name before the memo is refreshed.
        if (OESubAccountsData.isFeatureEnabled()) {
			memoLabel.setText(OrderEntryStrings.LABEL_SUB_ACCOUNT_MEMO);
            memoTF.setEnabled(false);
			subAccountCombo.setSelectedIndex(-1);
			subAccountCombo.removeActionListener(subAccountListener);
			subAccountCombo.addActionListener(subAccountListener);

			String subAccountName = getProperty("oe.default.subAccount");
			SubAccount subAccount = OESubAccountsData.getSubAccountByName(subAccountName);
			if (subAccount != null) {
				subAccountCombo.setSelectedItem(subAccount);
			}
			updateSubAccountState();
        }

        sizeIncMultiplierNF.setValue(sizeIncrementMultiplier);
		// Stored digits are turned into the shown choice; for example, a stored "4" selects
		// "Disabled".
		decimalPlaces.setSelectedItem(getDecimalPlaceSelection(decimalPlacesString));

        decimalPrecision.setSelectedItem(decimalPrecisionString);

        sizeIncNF.setValue(sizeIncrement);
		// The price increment falls back to 0.01, while the other increment is copied as raw text.
		double decIncValue = getDoubleProperty("oe.default.decimal.adjust", DEFAULT_PRICE_INCREMENT);
		decIncNF.setValue(decIncValue);
        decIncOtherNF.setText(getProperty("oe.default.decimal.adjust.other", DEFAULT_PRICE_INCREMENT_OTHER));
		double multiplier = getDoubleProperty("oe.default.tick.multiplier", DEFAULT_TICK_MULTIPLIER);
		tickMultiplierNF.setValue(multiplier);

		// Instruction and exchange destination are set after the destination, so the lists rebuilt
		// by destinationChanged already hold their choices.
		instructionCombo.setSelectedItem(getProperty("oe.default.instruction"));

		exdestCombo.setSelectedItem(getProperty("oe.default.exdest"));
		optionsPositionCombo.setSelectedItem(getProperty("oe.default.option.position"));
		optionsEquityPosCombo.setSelectedItem(getProperty("oe.default.option.position.equity"));

		// The closed-positions destination uses the same lookup. Its combo has no listener, so
		// nothing else is rebuilt.
		destinationString = getProperty("oe.default.close.positions.destination");
		setDestination(closedDestinationCombo, destinationString);

        // Stored values are the action commands set on the radio buttons in initLayout. An unknown
        // value selects no rounding, so one button of the group is selected before saveTo reads
        // the group.
        String roundingBehavior = getProperty("oe.default.rounding.behavior", "oe.default.rounding.none");
		switch (roundingBehavior) {
			case "oe.default.rounding.none":
				dontRound.setSelected(true);
				break;
			case "oe.default.rounding.nearest":
				round.setSelected(true);
				break;
			case "oe.default.rounding.up":
				roundUp.setSelected(true);
				break;
			case "oe.default.rounding.down":
				roundDown.setSelected(true);
				break;
			default:
				// default to rounding none
				dontRound.setSelected(true);
				break;
		}

		// The same rule applies to the quantity basis: anything other than the static command
		// selects lot size.
		String roundingQuantityString = getProperty("oe.default.rounding.quantity.string", "oe.default.rounding.quantity.lot.string");
		switch (roundingQuantityString) {
			case "oe.default.rounding.quantity.lot.string":
				roundUsingLotSize.setSelected(true);
				break;
			case "oe.default.rounding.quantity.static.string":
				roundUsingStaticSize.setSelected(true);
				break;
			default:
				// default to lot size
				roundUsingLotSize.setSelected(true);
				break;
		}

		// The stored value may be text such as "100.0" and is truncated to an int, so 150.9 shows
		// as 150.
		int roundStaticValue = (int) getDoubleProperty("oe.default.rounding.quantity.static.value", DEFAULT_ROUNDING_QTY_STATIC_VALUE);
		roundStaticSizeNF.setText(String.valueOf(roundStaticValue));

        // After this, getDefaultSetName returns the resolved defaults set name whenever a
        // SecurityAndExchange entry matched.
        defaultSet.setName(name);
	}

	@Override
	public OrderDefaultSet saveTo(OrderDefaultSet defaultSet) {
		boolean isFutures = isFuturesView() || isOptionsOnFuturesView();

		// Save unique properties
		defaultSet.setProperty("oe.default.initialSize", sizeModel.getNumber().toString());
		defaultSet.setProperty("oe.default.displaySize", displaySizeModel.getNumber().toString());
		defaultSet.setProperty("oe.default.discretionary.offset", discOffsetModel.getNumber().toString());

		defaultSet.setProperty("oe.default.orderType", (String)orderTypeCombo.getSelectedItem());
		defaultSet.setProperty("oe.default.part", (String)partCombo.getSelectedItem());
		// A null selection becomes empty text, so the key is still written.
		String refID = refIDCB.getSelectedItem() != null ? (String) refIDCB.getSelectedItem() : "";
		defaultSet.setProperty("oe.default.ref.id", refID);
        defaultSet.setProperty("oe.default.tif", nullToEmpty((String) tifCombo.getSelectedItem()));
        defaultSet.setProperty("oe.default.target.tif", nullToEmpty((String) targetTIFCombo.getSelectedItem()));
        defaultSet.setProperty("oe.default.special.hadling", nullToEmpty((String) specialHandlingCB.getSelectedItem()));
		if (!isOptionsView() && !isFutures) {
			Currency settleCcy = (Currency)settleCcyCB.getSelectedItem();
			String currency = null;
			if (null != settleCcy) {
				currency = settleCcy.getName();
			}
			defaultSet.setProperty("oe.default.settle.ccy", nullToEmpty(currency));
        }
		SettlementType settleType = (SettlementType) settleTypeCB.getSelectedItem();
		defaultSet.setProperty("oe.default.settle.type", settleType != null ? settleType.name() : "");

		// Recombines the two spinners into total seconds: 2 minutes and 30 seconds is saved as
		// "150.0".
		Number minutes = endTimeOffsetMinutesModel.getNumber();
        Number seconds = endTimeOffsetSecondsModel.getNumber();
		double value = (minutes.doubleValue() * 60) + seconds.doubleValue();
		defaultSet.setProperty("oe.default.end.time.offset", Double.toString(value));

		// A missing service is stored as the literal text "no service".
		String scratch = (String) servicesCB.getSelectedItem();
		if (scratch == null) {
			scratch = "no service";
		}
		defaultSet.setProperty("oe.default.services", scratch);
		String dest = getSelectedDestinationString(destinationCombo);
		if (null != dest && dest.length() > 0) {
			defaultSet.setProperty("oe.default.destination", dest);
		}
		dest = getSelectedDestinationString(closedDestinationCombo);
		if (null != dest && dest.length() > 0) {
			defaultSet.setProperty("oe.default.close.positions.destination", dest);
		}
        // Account entries are either message objects or plain strings, such as the inserted none
        // entry or text typed into the editable combo. A value of exactly "None" is stored as
        // empty text.
        Object obj = accountCombo.getSelectedItem();
        if (obj instanceof OEMessageAccount) {
            OEMessageAccount oma = (OEMessageAccount) obj;
            scratch = oma.getDisplayName();
        } else {
            scratch = obj.toString();
        }

		if (scratch == null || scratch.compareTo("None") == 0) {
			scratch = "";
		}
		defaultSet.setProperty("oe.account.name", scratch);

		defaultSet.setProperty("oe.default.accountType", (String) accountTypeCombo.getSelectedItem());

		// Futures views do not lay out the decimal places combo, so for them its key is left
		// untouched.
		if (!isFutures) {
            defaultSet.setProperty("oe.default.decimal.places", getDecimalPlaceSave((String)decimalPlaces.getSelectedItem()));
        }

		defaultSet.setProperty("oe.default.decimal.precision", (String)decimalPrecision.getSelectedItem());
		// Size increment, size multiplier and static quantity go through NumberField's
		// integer-string getter, and the two price increments through its double-string getter.
		defaultSet.setProperty("oe.default.size.increment.multiplier", sizeIncMultiplierNF.getPersistantIntString());
		defaultSet.setProperty("oe.default.size", sizeIncNF.getPersistantIntString());
		defaultSet.setProperty("oe.default.decimal.adjust", decIncNF.getPersistantDoubleString());
		defaultSet.setProperty("oe.default.decimal.adjust.other", decIncOtherNF.getPersistantDoubleString());
		defaultSet.setProperty("oe.default.instruction", (String) instructionCombo.getSelectedItem());
		defaultSet.setProperty("oe.default.exdest", exdestCombo.getSelectedStrategyName());
		// The display name is copied from the held set, not from a control, so saving into another
		// set carries this set's display name across.
		defaultSet.setProperty("oe.default.display.name", getProperty("oe.default.display.name"));
        defaultSet.setProperty("oe.default.option.position", (String)optionsPositionCombo.getSelectedItem());
        defaultSet.setProperty("oe.default.option.position.equity", (String)optionsEquityPosCombo.getSelectedItem());
        defaultSet.setProperty("oe.default.tick.multiplier", tickMultiplierNF.getText());
		defaultSet.setProperty("oe.default.memo", memoTF.getText());
        // getSelection is non-null here because initControls selects one button in each group and
        // the groups keep that selection.
        defaultSet.setProperty("oe.default.rounding.behavior", roundingBehaviorGroup.getSelection().getActionCommand());
		defaultSet.setProperty("oe.default.rounding.quantity.string", roundingQuantityGroup.getSelection().getActionCommand());
		defaultSet.setProperty("oe.default.rounding.quantity.static.value", roundStaticSizeNF.getPersistantIntString());
		// The sub-account is saved by its system key; a null or none-type entry clears the key.
		if (OESubAccountsData.isFeatureEnabled()) {
			SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
			if (subAccount != null && !subAccount.isNoneSubAccount()) {
				defaultSet.setProperty("oe.default.subAccount", subAccount.getSystemKey());
			} else {
				defaultSet.setProperty("oe.default.subAccount", "");
			}
        }

		return defaultSet;
	}

	private String nullToEmpty(String value) {
		return (null == value) ? "" : value;
	}

	/**
	 * Maps the combo's selection to a destination object. A server destination is returned as is,
	 * the "None" text maps to NONE_DESTINATION, and other text maps to the custom destination of
	 * that name. The result is null when nothing is selected or no custom destination matches.
	 */
	private Object getSelectedDestination(DestinationComboBox destCB) {
		Object result = null;
		Object selectedItem = destCB.getSelectedItem();
		if (selectedItem instanceof OEFieldDestination) {
			result = destCB.getSelectedItem();
		} else if (null != selectedItem) {
			if ("None".equals(selectedItem)) {
				result = NONE_DESTINATION;
			} else {
				CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedItem.toString(), false);
				if (null != customDest) {
					result = customDest;
        }
			}
        }
		return result;
		}

	/**
	 * Turns the resolved selection into the name saved in the properties: a server destination's
	 * destination string, or a custom destination's name. It returns null when the selection does
	 * not resolve.
	 */
	private String getSelectedDestinationString(DestinationComboBox destCB) {
		String destString = null;
		Object destField = getSelectedDestination(destCB);
		if (destField instanceof OEFieldDestination) {
			destString = ((OEFieldDestination) destField).getDestination();
		} else if (destField instanceof CustomDestination) {
			destString = ((CustomDestination) destField).getDestName();
        }
		return destString;
    }

    /**
     * Builds the choice lists once at construction, then loads the held set and attaches the
     * validation listeners. A failure fetching services or defaults is printed, leaving the
     * service list empty and defaults unchanged. The destination listener is attached before
     * initControls(defaultSet), so selecting the saved destination already repopulates the
     * dependent lists. populateTIF runs again afterwards so TIF matches the final destination.
     */
    protected void initControls() {
        Collection<OEMessage> services = new ArrayList<>();
		try {
			services = OEServerConnection.getServices();
			defaults = OESettingsData.getDefaults();
        } catch (Exception e) {
			StringOut.println("services null, defaults null");
		} catch (ExceptionInInitializerError eiie) {
			StringOut.println("services null, defaults null");
        } catch (java.lang.NoClassDefFoundError e) {
        }

		// Order types are sorted in natural String order, so "Direct+" comes first and "STOP"
		// last.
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
        items.add("MLM");

		Collections.sort(items);
		orderTypeCombo.setModel(new DefaultComboBoxModel<>(items.toArray(new String[items.size()])));
		partCombo.addItem("Part");
		partCombo.addItem("AON");

		// These entries do not last: setDestinations below installs new models for both combos.
		destinationCombo.addItem(NONE_DESTINATION);
		closedDestinationCombo.addItem(NONE_DESTINATION);
		specialHandlingCB.addItem(OrderEntryStrings.NONE_STRING);
		// The none entry is kept first and selected, so an unset special handling shows as none.
		String[] targetNotes = TargetNotes.getTargetNotes();
		if (targetNotes != null) {
			for (int i = 0; i < targetNotes.length; i++) {
				specialHandlingCB.addItem(targetNotes[i]);
			}
        }
		specialHandlingCB.setSelectedIndex(0);
		// Each service message contributes the text of its field 50 when that field is a string
		// field; other messages are skipped. The combo is then disabled, so it shows the choice
		// but cannot be changed.
		for (OEMessage message : services) {
			OEField field = message.findField(50);
			if (field instanceof OEFieldString) {
				servicesCB.addItem(((OEFieldString) field).getString());
        }
        }

		servicesCB.setEnabled(false);
		setDestinations();
        accountTypeCombo.addItem(OrderEntryStrings.LABEL_ATYPE_CASH);
        accountTypeCombo.addItem(OrderEntryStrings.LABEL_ATYPE_MARGIN);
        // The none text sits at index 0, ahead of the server's accounts, and the combo is editable
        // so an account can be typed. Choosing an account refreshes the ref ID list for that
        // account.
        accountCombo.setRenderer(new AccountRenderer());
		accountCombo.setData(OEServerConnection.getAccountCollection().getAccountList());
        accountCombo.insertItemAt(OrderEntryStrings.NONE_STRING, 0);
		accountCombo.setEditable(true);
        accountCombo.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				refIDCB.updateDefaultRefIDList(accountCombo.getSelectedAccount(), true);
            }
        });

		memoLabel.setText(OrderEntryStrings.LABEL_MEMO);
		populateSubAccountCombo();

		optionsPositionCombo.addItem(OptionsStrings.POS_BLANK_LABEL);
		optionsPositionCombo.addItem(OptionsStrings.OPEN_LABEL);
		optionsPositionCombo.addItem(OptionsStrings.CLOSE_LABEL);

		optionsEquityPosCombo.addItem(OptionsStrings.COVER_LABEL);
        optionsEquityPosCombo.addItem(OptionsStrings.UNCOVER_LABEL);

        destinationCombo.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				destinationChanged();
            }
        });

        // Target TIF is filled before the set is loaded, so its saved value can be selected.
        populateTargetTIF();
		initControls(defaultSet);

        // Refilled after loading so the TIF choices match the final destination; the loaded TIF is
        // kept if it is still offered.
        populateTIF();

		tickMultiplierNF.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				StringOut.println("\n");
            }
        });

		// Each focus listener checks the text when the field loses focus and restores a fallback
		// when the pattern fails. The static quantity, tick multiplier and price increment fall
		// back to their stored property. The size multiplier and size increment fall back to the
		// values last loaded by initControls.
		roundStaticSizeNF.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (e.getSource() instanceof JFormattedTextField) {
                    JFormattedTextField textField = (JFormattedTextField) e.getSource();
					double roundStaticValue = getDoubleProperty("oe.default.rounding.quantity.static.value", DEFAULT_ROUNDING_QTY_STATIC_VALUE);

                    numberFieldFocusLost(textField, POSITIVE_INTEGER_EXCLUDING_ZERO, roundStaticValue);
                }
            }
        });

        sizeIncMultiplierNF.addFocusListener(new FocusAdapter() {
			@Override
            public void focusLost(FocusEvent e) {
				if (e.getSource() instanceof JFormattedTextField) {
                    JFormattedTextField textField = (JFormattedTextField) e.getSource();
					numberFieldFocusLost(textField, POSITIVE_INTEGER_EXCLUDING_ZERO, sizeIncrementMultiplier);
                }
            }
        });

        tickMultiplierNF.addFocusListener(new FocusAdapter() {
			@Override
            public void focusLost(FocusEvent e) {
				if (e.getSource() instanceof JFormattedTextField) {
                    JFormattedTextField textField = (JFormattedTextField) e.getSource();
					double tickMultiplier = getDoubleProperty("oe.default.tick.multiplier", DEFAULT_TICK_MULTIPLIER);
					numberFieldFocusLost(textField, POSITIVE_INTEGER_EXCLUDING_ZERO, tickMultiplier);
                }
            }
        });

        // The size increment also gets the 999,999,999 cap, and through numberFieldFocusLost it
        // becomes the size spinner's step.
        sizeIncNF.addFocusListener(new FocusAdapter() {
			@Override
            public void focusLost(FocusEvent e) {
				if (e.getSource() instanceof JFormattedTextField) {
                    JFormattedTextField textField = (JFormattedTextField) e.getSource();
					numberFieldFocusLost(textField, POSITIVE_INTEGER_EXCLUDING_ZERO, sizeIncrement, MAX_VALUE);
                }
            }
        });

        // The price increment accepts any positive decimal, such as 0.05, not only integers.
        decIncNF.addFocusListener(new FocusAdapter() {
			@Override
            public void focusLost(FocusEvent e) {
				if (e.getSource() instanceof JFormattedTextField) {
                    JFormattedTextField textField = (JFormattedTextField) e.getSource();
					double priceIncrement = getDoubleProperty("oe.default.decimal.adjust", DEFAULT_PRICE_INCREMENT);
					numberFieldFocusLost(textField, DECIMALS_GREATER_THAN_ZERO, priceIncrement);
                }
            }
        });

		addComponentNames();
    }

	/**
	 * Rebuilds the TIF choices from the expire list of the selected destination, using a custom
	 * destination's parent destination. The earlier TIF is kept if it is still offered. With no
	 * resolved destination, a null list or an exception, the combo is left empty.
	 */
	private void populateTIF() {
		String currentTIF = (String) tifCombo.getSelectedItem();
		tifCombo.removeAllItems();
		if (null != destinationCombo) {
			OEFieldDestination destination = null;
			Object destObject = getSelectedDestination(destinationCombo);
			if (destObject instanceof OEFieldDestination) {
				destination = (OEFieldDestination) destObject;
			} else if (destObject instanceof CustomDestination) {
				destination = ((CustomDestination) destObject).getParentDest();
            }
			try {
				if (null != destination) {
					List<String> expireList = OEView.getExpireList(destination);
					if (expireList != null) {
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
     * DAY is always offered; GTC and GTD are added only when the master user has feature 97
     * enabled. The earlier choice is reselected if it is in the new list.
     */
    private void populateTargetTIF() {
        String currentTargetTIF = (String) targetTIFCombo.getSelectedItem();
        targetTIFCombo.removeAllItems();
        boolean enabled = UserData.getMasterUser().isFeatureEnabled(97);
        targetTIFCombo.addItem("DAY");
        if (enabled) {
            targetTIFCombo.addItem("GTC");
            targetTIFCombo.addItem("GTD");
        }
        targetTIFCombo.setSelectedItem(currentTargetTIF);
    }

	/**
	 * Runs on every destination selection and rebuilds the sub-destination, exchange-destination
	 * and TIF lists, in that order.
	 */
	protected void destinationChanged() {
		initInstruction();
		initExDest();
		populateTIF();
	}

	/**
	 * Replaces every item with the given options. With Swing's default model, the first item added
	 * to the emptied combo becomes selected.
	 */
	protected void initComboBox(JComboBox<String> cbInit, List<String> options) {
		cbInit.removeAllItems();
		for (String option : options) {
			cbInit.addItem(option);
		}
	}

	/**
	 * Starts disabled and empty and is enabled only when a strategy list is built. For a server
	 * destination, the list holds that destination's strategies, filtered by security kind and the
	 * set's exchanges, with a none strategy at the top. For a custom destination, it holds only
	 * that destination's strategy. An unresolved selection or missing server destinations leave it
	 * disabled.
	 */
	protected void initExDest() {
		exdestCombo.setEnabled(false);
		exdestCombo.removeAllItems();
		Object destObject = getSelectedDestination(destinationCombo);

		AlgoStrategyList exDestList = null;
		if (destObject instanceof OEFieldDestination) {
			OEDestinations destinations = OEServerConnection.getDestinations();
			if (null != destinations) {
				AlgoStrategyFilter filter = new AlgoStrategyFilter();
				// The first matching test wins, so options on futures takes precedence over the
				// options and futures tests, and anything else is filtered as stock.
				if (isOptionsOnFuturesView()) {
					filter = new AlgoStrategyFilter(AlgoStrategyFilter.SecurityType.FUTURE_OPTION);
				} else if (isOptionsView()) {
					filter = new AlgoStrategyFilter(AlgoStrategyFilter.SecurityType.OPTION);
				} else if (isFuturesView()) {
					filter = new AlgoStrategyFilter(AlgoStrategyFilter.SecurityType.FUTURE);
				} else {
					filter = new AlgoStrategyFilter(AlgoStrategyFilter.SecurityType.STOCK);
                }
				List<ExchangeCode> exchangeList = getSupportedExchanges(getDefaultSetID());
                filter.addExchanges(exchangeList);
				exDestList = AlgoStrategyUtil.getStrategyList(((OEFieldDestination) destObject).getDestination(), filter, false);
				// add none option
				exDestList.add(0, new AlgoStrategyNone());
			}
		} else if (destObject instanceof CustomDestination) {
			CustomDestination customDest = (CustomDestination) destObject;
			exDestList = new AlgoStrategyList(customDest.getDestName(), null);
			exDestList.addAlgoStrategyIfMissing(customDest.getStrategy());
		}
		if (null != exDestList) {
			exdestCombo.setAlgoStrategyList(exDestList);
			exdestCombo.setEnabled(true);
        }
		}

	/**
	 * Listed versus OTC is judged from the held set's name.
	 */
	public boolean isListed() {
		return ExchangeUtil.isListed(defaultSet.getName());
		}

	/**
	 * Lists the sub-destinations of the selected destination, using a custom destination's parent,
	 * and picks listed or OTC ones according to isListed. The combo stays disabled and empty when
	 * there is no destination, no server list or no sub-destination; otherwise it reselects the
	 * set's saved instruction.
	 */
	protected void initInstruction() {
		instructionCombo.setEnabled(false);
		instructionCombo.removeAllItems();
		OEFieldDestination destination = null;
		Object destObject = getSelectedDestination(destinationCombo);
		if (destObject instanceof OEFieldDestination) {
			destination = (OEFieldDestination) destObject;
		} else if (destObject instanceof CustomDestination) {
			destination = ((CustomDestination) destObject).getParentDest();
        }
		if (null != destination) {
			OEDestinations destinations = OEServerConnection.getDestinations();
			if (null != destinations) {
				List<String> destList = destinations.findSubDestinations(destination, (isListed() ? OEDestinations.SUBDEST_LISTED : OEDestinations.SUBDEST_OTC));
				if (!destList.isEmpty()) {
					initComboBox(instructionCombo, destList);
					instructionCombo.setEnabled(true);
					instructionCombo.setSelectedItem(getProperty("oe.default.instruction"));
        }
        }
		}
		}

	/**
	 * Depends on the held set's ID rather than on securityType, so the options layout follows
	 * whichever set is loaded when initLayout runs.
	 */
	public boolean isOptionsView() {
		return defaultSet.getID().equals(OrderEntryDefaults.getDefaultOptionsSetID());
	}

	public boolean isFuturesView() {
		return securityType == 1;
	}

	public boolean isOptionsOnFuturesView() {
		return securityType == 4;
		}

	/**
	 * Lays out the controls built by initControls in five stacked titled panels. Rows are placed
	 * with a running counter, so rows left out for a security type leave no gaps. The widest case,
	 * a non-options view with securityType 3, fills rows 2 through 20 of topPanel, so adding rows
	 * may require extending its row spec.
	 */
	protected void initLayout() {
		Icon browseInfo = ImageUtil.loadImageIcon ("/com/rentazo/fa/resources/images/SVG/informational001.svg", 16);
		JLabel settleCcyIcon = new JLabel(browseInfo);
		JLabel settleTypeIcon = new JLabel(browseInfo);

        LAFFocusLabel sizeLabel = new LAFFocusLabel(OrderEntryStrings.SIZE_STRING);
        LAFFocusLabel displaySizeLabel = new LAFFocusLabel(OrderEntryStrings.DISPLAY_SIZE_STRING);
        LAFFocusLabel discOffsetLabel = new LAFFocusLabel(OrderEntryStrings.DISC_OFFSET_STRING);
        LAFFocusLabel orderTypeLabel = new LAFFocusLabel(OrderEntryStrings.ORDER_STRING);
        LAFFocusLabel partLabel = new LAFFocusLabel(OrderEntryStrings.PART_TITLE_STRING);
        LAFFocusLabel destinationLabel = new LAFFocusLabel(OrderEntryStrings.DEST_STRING);
        LAFFocusLabel exdestLabel = new LAFFocusLabel(OrderEntryStrings.resourceHandler.getString("field.label.exdestination"));
        LAFFocusLabel instructionLabel = new LAFFocusLabel(OrderEntryStrings.resourceHandler.getString("field.label.subdestination"));
        LAFFocusLabel tifLabel = new LAFFocusLabel(OrderEntryStrings.TIF_STRING);

        LAFFocusLabel jlSpecialHandling = new LAFFocusLabel(OrderEntryStrings.SPECIAL_HANDLING_STRING);
        LAFFocusLabel jlSettleCcy = new LAFFocusLabel(OrderEntryStrings.SETTLEMENT_CURRENCY);
        LAFFocusLabel jlSettleType = new LAFFocusLabel(OrderEntryStrings.SETTLEMENT_TYPE);
        LAFFocusLabel jlServices = new LAFFocusLabel(OrderEntryStrings.SERVICE_STRING);
        LAFFocusLabel jlAccountType = new LAFFocusLabel(OrderEntryStrings.LABEL_ATYPE);
        LAFFocusLabel accountLabel = new LAFFocusLabel(OrderEntryStrings.ACCOUNT_STRING);
        LAFFocusLabel jlEndTimeOffsetMinutes = new LAFFocusLabel(OrderEntryStrings.END_TIME_OFFSET_MINUTES_STRING);
        LAFFocusLabel jlEndTimeOffsetSeconds = new LAFFocusLabel(OrderEntryStrings.END_TIME_OFFSET_SECONDS_STRING);
        LAFFocusLabel jlRefID = new LAFFocusLabel("Ref. ID");
        LAFFocusLabel optionsPositionLabel = new LAFFocusLabel(OptionsStrings.POSITION_LABEL);
        LAFFocusLabel optionsEquityPosLabel = new LAFFocusLabel(OptionsStrings.EQUITY_POS_LABEL);
        LAFFocusLabel subAccountLabel = new LAFFocusLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT);
        LAFFocusLabel closedDestinationLabel = new LAFFocusLabel(OrderEntryStrings.CLOSE_POS_DEST_STRING);

        LAFFocusLabel targetTIFLabel = new LAFFocusLabel(OrderEntryStrings.TIF_STRING);
        sizeLabel.setLabelFor(sizeDefault);
		displaySizeLabel.setLabelFor(displaySizeDefault);
        discOffsetLabel.setLabelFor(discOffsetDefault);
        orderTypeLabel.setLabelFor(orderTypeCombo);
        partLabel.setLabelFor(partCombo);
        destinationLabel.setLabelFor(destinationCombo);
        exdestLabel.setLabelFor(exdestCombo);
        instructionLabel.setLabelFor(instructionCombo);
        tifLabel.setLabelFor(tifCombo);
        targetTIFLabel.setLabelFor(targetTIFCombo);
        jlSpecialHandling.setLabelFor(specialHandlingCB);
        jlSettleCcy.setLabelFor(settleCcyCB);
        jlSettleType.setLabelFor(settleTypeCB);
        settleCcyIcon.setToolTipText(OrderEntryStrings.SETTLEMENT_CURRENCY_TOOLTIP);
        settleTypeIcon.setToolTipText(OrderEntryStrings.SETTLEMENT_TYPE_TOOLTIP);
        jlServices.setLabelFor(servicesCB);
        jlAccountType.setLabelFor(accountTypeCombo);
        accountLabel.setLabelFor(accountCombo);
        jlEndTimeOffsetMinutes.setLabelFor(endTimeOffsetMinutes);
        jlEndTimeOffsetSeconds.setLabelFor(endTimeOffsetSeconds);
        jlRefID.setLabelFor(refIDCB);

        optionsPositionLabel.setLabelFor(optionsPositionCombo);
        optionsEquityPosLabel.setLabelFor(optionsEquityPosCombo);
        subAccountLabel.setLabelFor(subAccountCombo);
        memoLabel.setLabelFor(memoTF);
        closedDestinationLabel.setLabelFor(closedDestinationCombo);

		// Options on futures counts as both options and futures here. It gets the options rows in
		// topPanel and loses the decimal places row in incPanel.
		boolean isOptions = isOptionsView() || isOptionsOnFuturesView();
        boolean isFutures = isFuturesView() || isOptionsOnFuturesView();

		CellConstraints cell = new CellConstraints();
        JPanel topPanel = new JPanel(new FormLayout("6dlu, left:[140dlu, default]:grow, 6dlu, fill:[120dlu, default, 180dlu], 6dlu",
                "3dlu, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, 3dlu"));
        int row = 2;
        topPanel.add(sizeLabel, cell.xy(2, row));
        topPanel.add(sizeDefault, cell.xy(4, row++));
        if (!isOptions) {
            topPanel.add(displaySizeLabel, cell.xy(2, row));
            topPanel.add(displaySizeDefault, cell.xy(4, row++));
            topPanel.add(discOffsetLabel, cell.xy(2, row));
            topPanel.add(discOffsetDefault, cell.xy(4, row++));
		}
        topPanel.add(orderTypeLabel, cell.xy(2, row));
        topPanel.add(orderTypeCombo, cell.xy(4, row++));
        topPanel.add(partLabel, cell.xy(2, row));
        topPanel.add(partCombo, cell.xy(4, row++));
        topPanel.add(destinationLabel, cell.xy(2, row));
        topPanel.add(destinationCombo, cell.xy(4, row++));
        if (!isOptions) {
            topPanel.add(exdestLabel, cell.xy(2, row));
            topPanel.add(exdestCombo, cell.xy(4, row++));
            topPanel.add(instructionLabel, cell.xy(2, row));
            topPanel.add(instructionCombo, cell.xy(4, row++));
            topPanel.add(tifLabel, cell.xy(2, row));
            topPanel.add(tifCombo, cell.xy(4, row++));
            // Only securityType 3 adds special handling and the two settlement rows. Each
            // settlement label is paired with an info icon whose tooltip explains it.
            if (securityType == 3) {
                topPanel.add(jlSpecialHandling, cell.xy(2, row));
                topPanel.add(specialHandlingCB, cell.xy(4, row++));
                JPanel settleCcyPanel = new JPanel(new FormLayout("default, 1dlu, left:default", "default"));
                settleCcyPanel.add(jlSettleCcy, cell.xy(1, 1));
                settleCcyPanel.add(settleCcyIcon, cell.xy(3, 1));
                topPanel.add(settleCcyPanel, cell.xy(2, row));
                topPanel.add(settleCcyCB, cell.xy(4, row++));
                JPanel settleTypePanel = new JPanel(new FormLayout("default, 1dlu, left:default", "default"));
                settleTypePanel.add(jlSettleType, cell.xy(1, 1));
                settleTypePanel.add(settleTypeIcon, cell.xy(3, 1));
                topPanel.add(settleTypePanel, cell.xy(2, row));
                topPanel.add(settleTypeCB, cell.xy(4, row++));
            }
            topPanel.add(jlServices, cell.xy(2, row));
            topPanel.add(servicesCB, cell.xy(4, row++));
            topPanel.add(jlAccountType, cell.xy(2, row));
            topPanel.add(accountTypeCombo, cell.xy(4, row++));
        } else {
            topPanel.add(exdestLabel, cell.xy(2, row));
            topPanel.add(exdestCombo, cell.xy(4, row++));
            topPanel.add(tifLabel, cell.xy(2, row));
            topPanel.add(tifCombo, cell.xy(4, row++));
            if (securityType == 3) {
                topPanel.add(jlSpecialHandling, cell.xy(2, row));
                topPanel.add(specialHandlingCB, cell.xy(4, row++));
            }
            topPanel.add(jlServices, cell.xy(2, row));
            topPanel.add(servicesCB, cell.xy(4, row++));
            topPanel.add(optionsPositionLabel, cell.xy(2, row));
            topPanel.add(optionsPositionCombo, cell.xy(4, row++));
            topPanel.add(optionsEquityPosLabel, cell.xy(2, row));
            topPanel.add(optionsEquityPosCombo, cell.xy(4, row++));
        }
        topPanel.add(accountLabel, cell.xy(2, row));
        topPanel.add(accountCombo, cell.xy(4, row++));
        topPanel.add(jlEndTimeOffsetMinutes, cell.xy(2, row));
        topPanel.add(endTimeOffsetMinutes, cell.xy(4, row++));
        topPanel.add(jlEndTimeOffsetSeconds, cell.xy(2, row));
        topPanel.add(endTimeOffsetSeconds, cell.xy(4, row++));
        topPanel.add(jlRefID, cell.xy(2, row));
        topPanel.add(refIDCB, cell.xy(4, row++));
			// With sub-accounts enabled, the sub-account combo takes the memo row in the layout,
			// even though initControls still fills the memo field.
			if (OESubAccountsData.isFeatureEnabled()) {
                topPanel.add(subAccountLabel, cell.xy(2, row));
                topPanel.add(subAccountCombo, cell.xy(4, row++));
            } else {
                topPanel.add(memoLabel, cell.xy(2, row));
                topPanel.add(memoTF, cell.xy(4, row++));
			}
        topPanel.setBorder(ViewDefaults.getTitleBorder("Order Defaults"));

        JPanel closedPanel = new JPanel(new FormLayout("6dlu, left:default:grow, 6dlu, fill:[120dlu, default, 150dlu], 6dlu", "3dlu, pref, 3dlu"));
        closedPanel.add(closedDestinationLabel, cell.xy(2, 2));
        closedPanel.add(closedDestinationCombo, cell.xy(4, 2));
        closedPanel.setBorder(ViewDefaults.getTitleBorder("Closed Positions Default Destination"));

        JPanel targetPanel = new JPanel(new FormLayout("6dlu, left:default:grow, 6dlu, fill:[120dlu, default, 150dlu], 6dlu", "3dlu, pref, 3dlu"));
        targetPanel.add(targetTIFLabel, cell.xy(2, 2));
        targetPanel.add(targetTIFCombo, cell.xy(4, 2));
        targetPanel.setBorder(ViewDefaults.getTitleBorder("Target Defaults"));

        LAFFocusLabel jlDecInc = new LAFFocusLabel (OrderEntryStrings.DECIMAL_ADJUST_STRING);
        LAFFocusLabel tickMultiplierLabel = new LAFFocusLabel (OrderEntryStrings.LABEL_TICK_MULTIPLIER);
        LAFFocusLabel decimalPlacesLabel = new LAFFocusLabel (OrderEntryStrings.PRICE_ROUND_DECIMAL);
        LAFFocusLabel sizeIncLabel = new LAFFocusLabel (OrderEntryStrings.SIZE_ADJUST_STRING);
        LAFFocusLabel sizeIncMultiplierLabel = new LAFFocusLabel (OrderEntryStrings.SIZE_INCREMENT_MULTIPLIER);
        LAFFocusLabel decimalPrecisionLabel = new LAFFocusLabel (OrderEntryStrings.DECIMAL_PRECISION);

		jlDecInc.setLabelFor(decIncNF);
		tickMultiplierLabel.setLabelFor(tickMultiplierNF);
		decimalPlacesLabel.setLabelFor(decimalPlaces);
		sizeIncLabel.setLabelFor(sizeIncNF);
		sizeIncMultiplierLabel.setLabelFor(sizeIncMultiplierNF);
		decimalPrecisionLabel.setLabelFor(decimalPrecision);

        // Futures views skip the decimal places row, which matches saveTo leaving that key alone
        // for them.
        JPanel incPanel = new JPanel(new FormLayout("6dlu, left:default:grow, 6dlu, fill:[60dlu, default], 6dlu", "3dlu, pref, pref, pref, pref, pref, pref, 3dlu"));
        row = 2;
        incPanel.add(jlDecInc, cell.xy(2, row));
        incPanel.add(decIncNF, cell.xy(4, row++));
        incPanel.add(tickMultiplierLabel, cell.xy(2, row));
        incPanel.add(tickMultiplierNF, cell.xy(4, row++));
        if (!isFutures) {
            incPanel.add(decimalPlacesLabel, cell.xy(2, row));
            incPanel.add(decimalPlaces, cell.xy(4, row++));
        }
        incPanel.add(sizeIncLabel, cell.xy(2, row));
        incPanel.add(sizeIncNF, cell.xy(4, row++));
        incPanel.add(sizeIncMultiplierLabel, cell.xy(2, row));
        incPanel.add(sizeIncMultiplierNF, cell.xy(4, row++));
        incPanel.add(decimalPrecisionLabel, cell.xy(2, row));
        incPanel.add(decimalPrecision, cell.xy(4, row++));
        incPanel.setBorder(ViewDefaults.getTitleBorder("Increment Defaults"));

        JPanel roundPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        Border roundBorder = ViewDefaults.getTitleBorder(OrderEntryStrings.ROUNDING_BEHAVIOR_STRING);
        roundPanel.setBorder(roundBorder);
		roundPanel.setToolTipText(OrderEntryStrings.ROUNDING_TOOLTIP);

        JPanel innerPanel = new JPanel(new GridLayout(4, 1));
		// These action commands are the exact strings initControls switches on and saveTo stores.
		// Changing one would stop existing sets from loading their rounding choice.
		dontRound.setActionCommand("oe.default.rounding.none");
		round.setActionCommand("oe.default.rounding.nearest");
		roundUp.setActionCommand("oe.default.rounding.up");
		roundDown.setActionCommand("oe.default.rounding.down");

        // initControls has already selected one button per group. A ButtonGroup keeps the first
        // selected button added to it, so the loaded choice survives grouping.
        roundingBehaviorGroup.add(dontRound);
        roundingBehaviorGroup.add(round);
        roundingBehaviorGroup.add(roundUp);
        roundingBehaviorGroup.add(roundDown);

        innerPanel.add(dontRound);
        innerPanel.add(round);
        innerPanel.add(roundUp);
        innerPanel.add(roundDown);
        roundPanel.add(innerPanel);

        JPanel roundQtyPanel = new JPanel(new FormLayout("6dlu, default, 6dlu, default, 5dlu:grow, 6dlu", "3dlu, pref, pref, 3dlu"));
        Border roundQtyBorder = ViewDefaults.getTitleBorder(OrderEntryStrings.ROUNDING_QUANTITY_STRING);
        roundQtyPanel.setBorder(roundQtyBorder);
		roundUsingLotSize.setActionCommand("oe.default.rounding.quantity.lot.string");
		roundUsingStaticSize.setActionCommand("oe.default.rounding.quantity.static.string");
        roundingQuantityGroup.add(roundUsingLotSize);
        roundingQuantityGroup.add(roundUsingStaticSize);
		roundQtyPanel.add(roundUsingLotSize, cell.xyw(2, 2, 4));
        roundQtyPanel.add(roundUsingStaticSize, cell.xy(2, 3));
		roundQtyPanel.add(roundStaticSizeNF, cell.xy(4, 3));

        // The rounding behaviour panel takes about 70 percent of the width and the quantity panel
        // about 30 percent.
        FormLayout roundLayout = new FormLayout("fill:default:grow(70), 3dlu, fill:default:grow(30)", "fill:default:grow");
        JPanel roundingPanels = new JPanel(roundLayout);
		roundingPanels.add(roundPanel, cell.xy(1, 1));
		roundingPanels.add(roundQtyPanel, cell.xy(3, 1));

		JPanel defaultsPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu"));
		defaultsPanel.add(topPanel, cell.xy(1, 1));
		defaultsPanel.add(closedPanel, cell.xy(1, 3));
		defaultsPanel.add(targetPanel, cell.xy(1, 5));
		defaultsPanel.add(incPanel, cell.xy(1, 7));
		defaultsPanel.add(roundingPanels, cell.xy(1, 9));
		setLayout(new BorderLayout());
		add(defaultsPanel, BorderLayout.NORTH);
    }

	/**
	 * initControls runs first because the layout reads isOptionsView, which needs the loaded set.
	 * The font is applied last, to the finished panel.
	 */
	public void initGUI() {
		initControls();
        initLayout();
		changeFont(ViewDefaults.dialogFont);
	}

	/**
	 * Rebuilds both destination combos from getDestinations, then restores the earlier selections
	 * by destination name. The exchange destination, TIF and instruction are captured first,
	 * because selecting a destination fires its listener and rebuilds those lists. An earlier
	 * "None" selection is restored through NONE_DESTINATION and clears TIF.
	 */
	private void setDestinations() {
		Object selectedDest = destinationCombo.getSelectedItem();
		Object selectedClosedDest = closedDestinationCombo.getSelectedItem();
		Object selectedExDest = exdestCombo.getSelectedStrategyName();
		Object selectedTif = tifCombo.getSelectedItem();
		Object selectedInstruction = instructionCombo.getSelectedItem();
		destinationCombo.removeAllItems();
		closedDestinationCombo.removeAllItems();
        Vector<Object> comboList = getDestinations(getDefaultSetID(), securityType, defaults);
		// Both models are built from separate arrays of the same list.
		destinationCombo.setModel(new DefaultComboBoxModel<>(comboList.toArray(new Object[comboList.size()])));
		closedDestinationCombo.setModel(new DefaultComboBoxModel<>(comboList.toArray(new Object[comboList.size()])));
		// restore selected if possible
        if (null != selectedDest) {
			if ("None".equalsIgnoreCase(selectedDest.toString())) {
				selectedDest = NONE_DESTINATION;
				String str = ((OEFieldDestination) selectedDest).getDestination();
				setDestination(destinationCombo, str);
				tifCombo.setSelectedItem(null);
			} else {
                String destName = null;
				if (selectedDest instanceof OEFieldDestination) {
                    destName = ((OEFieldDestination) selectedDest).getDestination();
				} else {
                    destName = selectedDest.toString();
                }
				// A name that no longer exists in the new list makes setDestination fall back to
				// NONE_DESTINATION.
				if (null != destName) {
					setDestination(destinationCombo, destName);
                }
				tifCombo.setSelectedItem(selectedTif);
            }
			// Reselected after the destination listener has rebuilt these lists; values no longer
			// offered are not kept.
			exdestCombo.setSelectedItem(selectedExDest);
			instructionCombo.setSelectedItem(selectedInstruction);
        }
		if (null != selectedClosedDest) {
			if ("None".equalsIgnoreCase(selectedClosedDest.toString())) {
				selectedClosedDest = NONE_DESTINATION;
            }
			String str = null;
			if (selectedClosedDest instanceof OEFieldDestination) {
				str = ((OEFieldDestination) selectedClosedDest).getDestination();
			} else {
				str = selectedClosedDest.toString();
            }
			setDestination(closedDestinationCombo, str);
        }
		// Both combos receive the full list, including the none entry and custom destinations.
		destinationCombo.setDestinationColorList(comboList);
		closedDestinationCombo.setDestinationColorList(comboList);
        }

    /**
     * Builds the destination choices for a set. Server destinations that fit the set's exchanges
     * and security type come first, then custom destinations, all sorted by OEFieldComparator. The
     * none text is inserted after sorting, so it stays at the top. Without server destinations,
     * the list holds only custom destinations and the none entry. Lookup errors are printed and
     * treated as no destinations.
     */
    public static Vector<Object> getDestinations(String defaultSetID, int securityType, OrderEntryDefaults defaults)
    {
		OEDestinations destinations = null;
        Enumeration<OEField> enumeration = null;
		try {
			destinations = OEServerConnection.getDestinations();
			if (null != destinations) {
				enumeration = destinations.findDestinations();
			}
		} catch (java.lang.NoClassDefFoundError ncdfe) { StringOut.printException(ncdfe);
		} catch (Exception e) { StringOut.printException(e); }
		List<OEFieldDestination> destList = new ArrayList<>();
		if (null != enumeration) {
            while (enumeration.hasMoreElements()) {
				destList.add((OEFieldDestination) enumeration.nextElement());
            }
        }
		List<Object> destinationList = new ArrayList<>();
		if (null != destinations) {
			for (OEFieldDestination dest : destList) {
				// One destination is excluded by its display string.
				if (dest != null
						&& !"JPMS-FLEX".equals(dest.getDisplayString()))
                {

					List<String> exchanges = destinations.findExchanges(dest);
					// For types 2 and 4, a destination with this flag is taken only when its
					// exchanges include one of the set's. Type 2 never takes any other
					// destination, while type 4 without the flag falls through to the general
					// rules below.
					if (((2 == securityType) || (4 == securityType)) && dest.allows2(268435456)) {
						// make sure this is an options destination
						if (exchanges != null && !exchanges.isEmpty() && exchangeBelongsInSet(defaultSetID, exchanges)) {
							destinationList.add(dest);
						}

					} else if (2 != securityType) {

						// When a destination reports exchanges, membership in the set's exchanges
						// decides. Otherwise, the set's SecurityAndExchange entry decides by
						// capability, taking the first matching branch, and a set with no such
						// entry skips the destination.
						if (exchanges != null && !exchanges.isEmpty()) {
							if (exchangeBelongsInSet(defaultSetID, exchanges)) {
								destinationList.add(dest);
                    }
						} else {
							SecurityAndExchange sande = SecuritiesAndExchanges.getResourceSecurityAndExchange(defaultSetID);
							if (sande == null) {
								continue;
							}

							if (dest.allows(4) && sande.isOTCExchange()) {
								destinationList.add(dest);
							} else if (dest.allows(2) && sande.isListedExchange()) {
								destinationList.add(dest);
							} else if (dest.allows2(268435456) && sande.isOptionsSupported()) {
								destinationList.add(dest);
							} else if ((dest.allows2(1073741824)
										|| dest.allows3(1024)
										|| dest.allows3(1024)) && sande.isFuturesSupported()) {
								destinationList.add(dest);
                    }
						}

					}
				}
				}
			}
		// The capacity leaves room for the none entry added last.
		Vector<Object> comboList = new Vector<>(destinationList.size() + 1);
                comboList.addAll(destinationList);
        comboList = CustomDestinationUtils.addCustomDests(comboList, defaults, securityType, null, CustomDestinationUtils.Context.SETUP);
		Collections.sort(comboList, new OEFieldComparator());
		comboList.add(0, OrderEntryStrings.NONE_STRING);
		return comboList;
	}

	/**
	 * Selects the server destination with that name, otherwise the custom destination's name as
	 * text, otherwise NONE_DESTINATION. Without server destinations it selects NONE_DESTINATION.
	 * On destinationCombo the selection fires destinationChanged through its listener.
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
	 * Maps stored digits to the shown choice: "2" stays "2", "4" becomes "Disabled", and any other
	 * value, such as "3", is returned unchanged. Because the combo does not list such a value, it
	 * keeps its current selection.
	 */
	private String getDecimalPlaceSelection(String digits) {
		String retVal = digits;
		for (int i = 0; i < DECIMAL_PLACES_OPTIONS.length; i++) {
			if (DECIMAL_PLACES_SAVE[i].equals(digits)) {
				retVal = DECIMAL_PLACES_OPTIONS[i];
			}
		}
		return retVal;
        }

	/**
	 * Reverse mapping used by saveTo: "Disabled" is stored as "4", and unmatched text passes
	 * through unchanged.
	 */
	private String getDecimalPlaceSave(String cbString) {
		String retVal = cbString;
		for (int i = 0; i < DECIMAL_PLACES_OPTIONS.length; i++) {
			if (DECIMAL_PLACES_OPTIONS[i].equals(cbString)) {
				retVal = DECIMAL_PLACES_SAVE[i];
			}
		}
		return retVal;
	}

	/**
	 * Returns true as soon as any supported exchange name of the set appears in the given list; an
	 * empty list gives false. getSupportedExchanges adds a fallback code when its list is empty,
	 * so there is at least one name to test.
	 */
	public static boolean exchangeBelongsInSet(String setID, List<String> exchanges) {
		boolean belongs = false;
		List<ExchangeCode> defaultSetExchangeCode = getSupportedExchanges(setID);
		for (ExchangeCode exchangeCode : defaultSetExchangeCode) {
			if (exchanges.contains(exchangeCode.getExchangeName())) {
				belongs = true;
				break;
			}
		}
		return belongs;
		}

    /**
     * Looks the set ID up in the stock, option, futures and combined exchange categories, in that
     * order. The first entry found supplies the list, even if that list is empty. An empty result
     * gets one fallback code from ExchangeUtil, so callers receive at least one code.
     */
    protected static List<ExchangeCode> getSupportedExchanges(String setID) {
        List<ExchangeCode> exchangeCodes = new ArrayList<>();
        SecurityAndExchange sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID, "stockExchanges");
        if (sande != null) {
            exchangeCodes = sande.getExchanges();
        } else {
            sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID, "optionExchanges");
            if (sande != null) {
                exchangeCodes = sande.getExchanges();
        } else {
            sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID, "futuresExchanges");
            if (sande != null) {
                exchangeCodes = sande.getExchanges();
        } else {
                sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID, "securitiesAndExchanges");
            if (sande != null) {
                exchangeCodes = sande.getExchanges();
            }
        }
        }
        }

        if (exchangeCodes.isEmpty()) {
            exchangeCodes.add(ExchangeUtil.getExchangeCode(13));
	    }

        return exchangeCodes;
		}

	/**
	 * Rebuilds both destination lists, keeping the current choices where they still exist.
	 */
	public void reloadDests() {
		setDestinations();
	}

	/**
	 * Rebuilds special handling with the none entry first, followed by the given notes, then
	 * reselects the earlier choice. A null array leaves only the none entry.
	 */
	public void reloadSpecialHandling(String[] targetNotes) {
		String selectedItem = (String) specialHandlingCB.getSelectedItem();
		specialHandlingCB.removeAllItems();
		specialHandlingCB.addItem(OrderEntryStrings.NONE_STRING);
		if (targetNotes != null) {
			for (int i = 0; i < targetNotes.length; i++) {
				specialHandlingCB.addItem(targetNotes[i]);
		}
	}
		specialHandlingCB.setSelectedItem(selectedItem);
	}

	public void numberFieldFocusLost(final JFormattedTextField textField, final String regex, final double defaultValue) {
		// Double.MAX_VALUE turns the cap check off.
		numberFieldFocusLost(textField, regex, defaultValue, Double.MAX_VALUE);
	}

	/**
	 * Validates a field's text when it loses focus. Text that fails the pattern resets the field
	 * to defaultValue. The cap is checked on the original text: "1500000000" passes the integer
	 * pattern but exceeds 999999999, so the field is set to the cap and an alert is queued on the
	 * event thread. Text that does not parse as a number skips the cap check silently.
	 */
	public void numberFieldFocusLost(final JFormattedTextField textField, final String regex, final double defaultValue, final double maxValue) {

        String text = textField.getText();
		if (!text.matches(regex)) {
			textField.setValue(defaultValue);
		}

		try {
			if (Double.MAX_VALUE != maxValue && (Double.valueOf(text) > maxValue)) {
				textField.setValue(maxValue);
				SwingUtilities.invokeLater(() -> new IncrementEditorRoundingAlert(textField,
						"Number entered exceeded maximum allowed value of 999,999,999.").showRoundedAlertPopup());
			}
		} catch (NumberFormatException e) {}

		// For the size increment field only, the field's value becomes the size spinner's step.
		// The value is read rather than the text, so any reset or capped value is the one used.
		if (textField.equals(sizeIncNF)) {
            Number numberVal = Double.valueOf(String.valueOf(textField.getValue()));
        sizeModel.setStepSize(numberVal);
		}
    }

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	/**
	 * Refreshes the memo whenever the sub-account selection changes.
	 */
	private class SubAccountListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			updateSubAccountState();
		}
	}

	/**
	 * Clears the memo, then shows the selected sub-account's memo in the field and as its tooltip.
	 * It shows nothing when no sub-account is selected and does nothing when the feature is off.
	 */
	private void updateSubAccountState() {

		if (OESubAccountsData.isFeatureEnabled()) {
			memoTF.setText(null);
			SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
			if (subAccount != null) {
				memoTF.setText(subAccount.getMemo());
				memoTF.setCaretPosition(0);
				memoTF.setToolTipText(subAccount.getMemo());
    }
				}
				}

	/**
	 * Rebuilds the sub-account list with the listener detached, so clearing and refilling do not
	 * rewrite the memo. It clears the selection, reselects the previous entry if there was one,
	 * then reattaches the listener once.
	 */
	private void populateSubAccountCombo() {
		if (OESubAccountsData.isFeatureEnabled()) {
			SubAccount prev = (SubAccount) subAccountCombo.getSelectedItem();
			subAccountCombo.removeActionListener(subAccountListener);
			subAccountCombo.removeAllItems();
			List<SubAccount> list = OESubAccountsData.getSubAccountListWithBlank();
			if (list != null && !list.isEmpty()) {
				for (SubAccount item : list) {
					subAccountCombo.addItem(item);
			}
		}
			subAccountCombo.setSelectedIndex(-1);
			if (prev != null) {
				subAccountCombo.setSelectedItem(prev);
	}
			subAccountCombo.addActionListener(subAccountListener);
	}
			}

	@Override
	public void applyToAction() {
        // Saves the controls into the held set before opening the dialog, so the dialog works with
        // current values. The window containing orderTypeCombo becomes the dialog's parent.
        saveTo(getOrderDefaultSet());
        CommonOrderDefaultApplyTo.invokeApplyToDialog(SwingUtilities.windowForComponent(orderTypeCombo), this, getOrderDefaultSet(), getExchangeDefaultSets(), securityType);
	}
}
