/*
 * Collects an option trade done away from the normal order path in a non-modal dialog, builds an
 * order-entry message from the fields, and sends it through a single-order plugin action. Typing
 * an underlier subscribes it and then its option chain, which fills the expiry and strike lists.
 * Typing an option symbol subscribes that symbol alone and feeds it back as an orphan through
 * dataRefreshed2. A red underlier field marks an invalid underlier and switches to free-text
 * expiry and strike entry. Load methods prefill from a message, a target or a calculator entry,
 * while the ignore flags and allowPluginNotify mute the change handlers.
 */
package com.rentazo.fa.view.oe;
import com.jgoodies.forms.layout.CellConstraints;
import com.rentazo.fa.data.BlotterCodes;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SubscriptionFailedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.plugin.AutoPluginList;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.OptionTypeToggleButton;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.CompListFocusTraversalPolicy;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.ParseException;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import com.rentazo.fa.data.oe.OEDoneAwayDestinations;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.view.NComboBoxRenderer;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import com.google.common.base.Strings;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldOptionExerciseType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.view.oc.OCExchangeConflictUtil;
import com.rentazo.util.StringOut;
import java.awt.Color;
import java.util.Map;
import com.rentazo.fa.data.oe.OEFieldOptionOpenClosed;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import java.awt.EventQueue;
import java.text.NumberFormat;
import com.rentazo.fa.data.oc.OptionDataFilter;
import java.util.BitSet;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioQueryCallback;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringComparator;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

public class OEAccountOptionsDoneAway extends NDialog implements OCDataReceivedListener,
        OptionDataRefreshListener, OEAccountDoneAwayInterface, PluginParentPanelInterface {

    private static final long serialVersionUID = 447832669737924181L;
    private static final Logger logger = LoggerFactory.getLogger(OEAccountOptionsDoneAway.class);
    /**
     * Bundle for this dialog's labels and error texts; every string constant below is looked up
     * from it once, when the class loads.
     */
    private static final ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);
    /**
     * Shared bundle that here supplies only the OK and Cancel button captions.
     */
    private static final ResourceHandler generalBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class
            .getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Dialog title passed to the NDialog constructor; being protected, it is also visible to
     * subclasses and to this package.
     */
    protected static final String DONE_AWAY_TITLE = doneAwayBundle.getString("OptionsDoneAway_Title");
    /**
     * Items of the position combo; setupOpenClose selects these exact strings and compares a
     * message string against CLOSE_STRING ignoring case.
     */
    private static final String OPEN_STRING = doneAwayBundle.getString("AODA_Open");
    private static final String CLOSE_STRING = doneAwayBundle.getString("AODA_Close");
    /**
     * sizeErrStr is shown when a typed fill exceeds an order size that was already set;
     * sizeErrorStr is shown when the order or fill size is rejected, or when an edit finds no
     * leaves value in the loaded message.
     */
    private static final String sizeErrStr = doneAwayBundle.getString("DoneAway_SizeErr");
    private static final String sizeErrorStr = doneAwayBundle.getString("DoneAway_SizeError");
    private static final String sizeErrTitleStr = doneAwayBundle.getString("DoneAway_SizeErrTitle");

    /**
     * Labels of the trade panel, plus the errors that createDoneAwayMessage shows when it rejects
     * a field and stops building the message.
     */
    private static final String BUY_SELL = doneAwayBundle.getString("DoneAway_BuySell");
    private static final String ORDER_SIZE = doneAwayBundle.getString("DoneAway_OrderSize");
    private static final String FILL_SIZE = doneAwayBundle.getString("DoneAway_FillSize");
    /**
     * Tooltip text of the fill size spinner.
     */
    private static final String FILL_SIZE_BY = doneAwayBundle.getString("DoneAway_FillSize.bypass");
    private static final String PRICE = doneAwayBundle.getString("DoneAway_Price");
    private static final String PRICE_ERR = doneAwayBundle.getString("DoneAway_PriceError");
    private static final String DEST = doneAwayBundle.getString("DoneAway_Destination");
    private static final String DEST_ERR = doneAwayBundle.getString("DoneAway_DestinationError");
    private static final String VALID_FROM = doneAwayBundle.getString("DoneAway_ValidFrom");
    private static final String COMMISSION = doneAwayBundle.getString("DoneAway_Commission");
    private static final String COMM_ERR = doneAwayBundle.getString("DoneAway_CommissionError");
    private static final String OTHER_FEE = doneAwayBundle.getString("DoneAway_OtherFee");
    private static final String OTHER_FEE_ERR = doneAwayBundle.getString("DoneAway_OtherFeeError");
    private static final String ACCOUNT = doneAwayBundle.getString("DoneAway_Account");
    private static final String ACCOUNT_ERR = doneAwayBundle.getString("DoneAway_AccountError");
    private static final String BLOTTER = doneAwayBundle.getString("BlotterCodeComboBox_label");
    private static final String CURRENCY = doneAwayBundle.getString("CurrencyComboBox_label");

    /**
     * Position label, and the error shown when the position combo gives no text.
     */
    private static final String AODA_POS = doneAwayBundle.getString("AODA_Position");
    private static final String AODA_POS_ERR = doneAwayBundle.getString("AODA_Position_Error");
    private static final String COMM_FEES = "Commission/Fees:";

    /**
     * Side texts that getSide and setupTradeType translate to and from the numeric trade type;
     * only the bought and sold texts are ever added to the side combo.
     */
    private static final String buyString = OrderEntryStrings.BOUGHT_STRING;
    private static final String sellString = OrderEntryStrings.SOLD_STRING;
    private static final String shortString = OrderEntryStrings.SHORTED_STRING;
    private static final String coverString = OrderEntryStrings.COVERED_STRING;
    private static final String buyMinusString = OrderEntryStrings.BUYMINUS_STRING;
    private static final String sellPlusString = OrderEntryStrings.SELLPLUS_STRING;
    private static final String sellShortExString = OrderEntryStrings.SSX_STRING;

    private static final String JANUARY = "JAN";
    private static final String FEBRUARY = "FEB";
    private static final String MARCH = "MAR";
    private static final String APRIL = "APR";
    private static final String MAY = "MAY";
    private static final String JUNE = "JUN";
    private static final String JULY = "JUL";
    private static final String AUGUST = "AUG";
    private static final String SEPTEMBER = "SEP";
    private static final String OCTOBER = "OCT";
    private static final String NOVEMBER = "NOV";
    private static final String DECEMBER = "DEC";

    private static final String JANUARY_CALL = "A";
    private static final String FEBRUARY_CALL = "B";
    private static final String MARCH_CALL = "C";
    private static final String APRIL_CALL = "D";
    private static final String MAY_CALL = "E";
    private static final String JUNE_CALL = "F";
    private static final String JULY_CALL = "G";
    private static final String AUGUST_CALL = "H";
    private static final String SEPTEMBER_CALL = "I";
    private static final String OCTOBER_CALL = "J";
    private static final String NOVEMBER_CALL = "K";
    private static final String DECEMBER_CALL = "L";

    private static final String JANUARY_PUT = "M";
    private static final String FEBRUARY_PUT = "N";
    private static final String MARCH_PUT = "O";
    private static final String APRIL_PUT = "P";
    private static final String MAY_PUT = "Q";
    private static final String JUNE_PUT = "R";
    private static final String JULY_PUT = "S";
    private static final String AUGUST_PUT = "T";
    private static final String SEPTEMBER_PUT = "U";
    private static final String OCTOBER_PUT = "V";
    private static final String NOVEMBER_PUT = "W";
    private static final String DECEMBER_PUT = "X";

    private static final String BLANK = "";

    private static final String EXP_MONTH_REGEX = "\\d{2}[A-Za-z]{3}\\d{2}";
    private final String STRIKE_REGEX = "[\\d]*+[.]{0,1}[\\d]*+";

    private static final int DEFAULT_MONTH_INDEX = 0;
    private static final int DEFAULT_PRICE_INDEX = 0;
    private static final boolean DEFAULT_IS_CALL = true;

    /**
     * Formats totals and fees with two to four decimals, so 1.5 shows as 1.50; static, so every
     * open dialog shares it.
     */
    private static final StrictRoundDecimalFormat priceFormat = new StrictRoundDecimalFormat();

    /**
     * Price format whose fraction digits and price bases are reset from the selected option
     * symbol; static, so every open dialog sees whatever settings were applied last by any of
     * them.
     */
    protected static final UniversalNumberFormat localPriceFormat = new UniversalNumberFormat(new StrictRoundDecimalFormat());
	/**
	 * Format of the commission rate field; the radio handlers change its minimum fraction digits
	 * (0 for cents, 2 otherwise), and because it is static that change reaches every instance.
	 */
	private static final StrictRoundDecimalFormat centsTextFormat = new StrictRoundDecimalFormat();
    private static final DecimalFormat strikePriceFormat = new DecimalFormat();

    static {
        priceFormat.setMaximumFractionDigits(4);
        priceFormat.setMinimumFractionDigits(2);
        centsTextFormat.setMaximumFractionDigits(4);
        centsTextFormat.setMinimumFractionDigits(2);
        strikePriceFormat.setMaximumFractionDigits(2);
        strikePriceFormat.setMinimumFractionDigits(2);
    }

    /**
     * A single CellConstraints reused for every add call; its insets field is reassigned while the
     * commission panel is laid out, and every later add uses whatever insets were assigned last.
     */
    private final CellConstraints cell = new CellConstraints();

	// DoneAway combobox elements and related stuff.
	private final NJComboBox<String> sideComboBox = new NJComboBox<>();
    private final SizeIncrementEditor incOrderSize = new SizeIncrementEditor();
    private final SizeIncrementEditor incFillSize = new SizeIncrementEditor();
    /**
     * Price entry with its own pattern of up to nine decimals, independent of localPriceFormat;
     * its text is parsed with the option's price bases when the message is built.
     */
    private final NumberField incPrice = new NumberField(new DecimalFormat("0.#########"));
    /**
     * Destination combo filled by addDoneAwayDests and made editable, so a typed destination is
     * accepted as plain text.
     */
    private final NJComboBox<String> destinationComboBox = new NJComboBox<>();

	// Boolean checkBox if user wants to clear open orders when done away.
	private final JCheckBox clearOrderCheckbox = new JCheckBox(
			doneAwayBundle.getString("DoneAway_Clear"));

	// Reference ID field.
	private final RefIDComboBox refIDCB = new RefIDComboBox();
    /**
     * Account selector filled from the server account collection; a selection notifies plugins,
     * refreshes clearing brokers and reloads the default ref IDs for that account.
     */
    private final AccountComboBox accountComboBox = new AccountComboBox(false);

	// DoneAway radio button elements and related stuff.
	private final JRadioButton cashRadio = new JRadioButton(
			doneAwayBundle.getString("DoneAway_Cash"));
    /**
     * Cash and margin share one button group; createDoneAwayMessage turns them into account type
     * bits 1 and 2.
     */
    private final JRadioButton marginRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_Margin"));

	// Calendar button elements and related stuff.
	private final JButton dateButton = new JButton(
			doneAwayBundle.getString("DoneAway_Date"));

	// Commision panel elements and related stuff.
	private final JRadioButton centsRadio = new JRadioButton(
			doneAwayBundle.getString("OptionsDoneAway_Cents"));
    /**
     * The three commission modes share a button group and decide how centsText is read: a flat
     * amount, cents per unit, or basis points of the traded value.
     */
    private final JRadioButton flatRateRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_FlatRate"));
    private final JRadioButton basisPointsRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_BasisPoints"));
    /**
     * Rate or amount for the selected commission mode; each key release and each focus loss
     * recomputes totalCommText.
     */
    private final NumberField centsText = new NumberField(centsTextFormat);
    /**
     * Total commission computed by adjustTotalCommission; it is disabled during layout, so it only
     * displays the result.
     */
    private final JTextField totalCommText = new JTextField("0");
    /**
     * Colour settings shared with the destination renderer; addDoneAwayDests hands it the full
     * server destination list.
     */
    private DestinationComboBox.DestinationColors defaultDestinationColors = new DestinationComboBox.DestinationColors();
    /**
     * Other fee; createDoneAwayMessage rejects a negative value and sends one only when above
     * zero.
     */
    private final NumberField otherFeeText = new NumberField(priceFormat);
    /**
     * Open/close choice, sent as 0 or 1 in field 376.
     */
    private final NJComboBox<String> positionComboBox = new NJComboBox<>();
    /**
     * Selects underlier entry; together with symbolRB it forms a button group that
     * setDoneAwayEnabledFields reads to enable exactly one input path in create mode.
     */
    private final JRadioButton underlierRB = new JRadioButton(doneAwayBundle.getString("AODA_Underlyer"));
    private final JTextField underlierTextField = new JTextField();
    /**
     * Expiry entries; each carries a calendar and, when expiries are shown as roots, the
     * OptionRootData used to filter the strikes.
     */
    private final DefaultComboBoxModel<ExpireMonthComboBoxItem> expMonthModel = new DefaultComboBoxModel<ExpireMonthComboBoxItem>();

    private final NJComboBox<ExpireMonthComboBoxItem> expMonthCB = new NJComboBox<>(expMonthModel);
    /**
     * Strikes for the selected expiry and call/put side, each wrapping the chain OptionData it
     * came from; in free-text mode the combo becomes editable and its selection can be a plain
     * String.
     */
    private final DefaultComboBoxModel<StrikePriceItem> strikePriceModel = new DefaultComboBoxModel<StrikePriceItem>();
    private final NJComboBox<StrikePriceItem> strikePriceCB = new NJComboBox<>(strikePriceModel);
    /**
     * Raw-typed combo holding ExchangeCode items, a separator String and an empty entry, all built
     * by initExchangeCodeList; getExchangeCode treats every non-ExchangeCode item as no exchange.
     */
    private final NJComboBox exchangeComboBox = new NJComboBox<>();
    /**
     * Call/put toggle; switching it reloads the strike list for the other side while trying to
     * keep the same strike.
     */
    private final OptionTypeToggleButton callPutButton = new OptionTypeToggleButton();
    private final JRadioButton symbolRB = new JRadioButton(doneAwayBundle.getString("AODA_Options_Symbol"));
    private final JTextField symbolField = new JTextField();

    private final CurrencyComboBox currencyComboBox = new CurrencyComboBox();

	/**
	 * Blotter codes are read once, when the dialog is built; a chosen non-empty code is sent in
	 * field 813.
	 */
	private final NJComboBox<String> blotterCodeComboBox = new NJComboBox<>(
			BlotterCodes.getCodes().toArray(new String[0]));
    /**
     * Sub-account, memo and custom text controls are created by initSubAccount only when feature
     * 103 is enabled and stay null otherwise; createDoneAwayMessage and setupSubAccount read them
     * only under that same feature check.
     */
    private NJComboBox subAccountComboBox = null;
    private JTextField memoTextField = null;
    private JTextField customText1TextField = null;
    private JTextField customText2TextField = null;
    private JTextField customText3TextField = null;

    private final JButton okButton = new JButton(generalBundle.getString("OK_Str"));
    private final JButton cancelButton = new JButton(generalBundle.getString("Cancel_Str"));

    /**
     * Kept as fields because the same instances must be removed later: the combo listeners are
     * detached while lists are rebuilt, and the symbol listeners are handed to
     * removeSymbolChangedListener on unsubscribe.
     */
    private final ExpMonthActionListener expMonthListener = new ExpMonthActionListener();
    private final StrikeComboListener strikeComboListener = new StrikeComboListener();
    private final UnderlierSymbolListener underlierSymbolListener = new UnderlierSymbolListener();
    private final OptionSymbolListener optionSymbolListener = new OptionSymbolListener();
    /**
     * Auto plugins fetched at construction; initTargetPluginPanel prepares the TargetPlugin ones
     * among them.
     */
    private final List<NeoPlugin> allAutoPlugins = AutoPluginList.getAutoPluginsList(1);
    /**
     * Helpers added through registerHelperPlugin; their confirm panel can be embedded in the
     * dialog, and close calls cleanup on each of them.
     */
    private final List<NeoPlugin> registeredHelperPlugins = new Vector<NeoPlugin>();
    // Listener for failed symbol subscriptions
    private final SubscriptionFailedListener subscriptionFailedListener;

    /**
     * Trade date sent as the message's date-time; the calendar action and setupDate change it, and
     * the date button shows it.
     */
    private Date orderDate = new Date();
    /**
     * SymbolData made for chain options, keyed by display symbol with exchange, so repeated
     * lookups return the same object; cleared whenever another underlier is subscribed.
     */
    private HashMap<String, SymbolData> optionSymbolDataMap = new HashMap<String, SymbolData>();

    /**
     * Remembered contract from saveStateFromOptionsData: expiry, strike, call flag, type, exchange
     * and root. List rebuilds use them to reselect the same contract and then reset them; -1 or
     * null means match anything.
     */
    private GregorianCalendar expDate = null;
    private double strikePrice = -1;
    /**
     * Call/put side applied when the lists are rebuilt; set back to call for a new underlier
     * without an option symbol, except in edit mode or for a target-related dialog.
     */
    private boolean optionIsCall = true;
    // Properties for holding onto RootData informations.
    private int optionType = 0;
    private int optionExchange = -1;
    private OptionRootData optionRoot = null;
    /**
     * True from a new underlier subscription until the next chain update; it makes
     * updateFieldsQuietly pick the first expiry and strike and copy the underlier's symbol and
     * currency.
     */
    private boolean underlierChanged = true;
    /**
     * Last underlier handed on to subscription; isUnderlierUnchanged compares new text against it.
     */
    private String previousUnderlier = "";
    /**
     * Subscribe string the subscription-failed listener matches; only a failure for this exact
     * string triggers the invalid-underlier handling.
     */
    private String subscribeString;
    // Symbol Data Objects
    private SymbolData subscribedSymbolData = null;
    /**
     * subscribedSymbolData is the underlier once its request completes; subscribedOptionSymbolData
     * is the symbol typed into the option field, or null.
     */
    private SymbolData subscribedOptionSymbolData = null;
    // Option Chain
    private OCPortfolio ocPortfolio;
    /**
     * Chain last received; getSelectedOptionData needs it non-null, and
     * getSelectedOptionSymbolData checks it before calling.
     */
    private OptionChain optionChain;
    /**
     * Type and exercise filters applied when expiries and strikes are listed; init sets both to
     * the library defaults.
     */
    private OptionTypeBitSet optionTypeBitSet;
    private OptionExerciseTypeBitSet exerciseTypeBitSet;
    /**
     * Decides which fields are editable, whether plugins are notified, and whether OK creates or
     * replaces; handleAutoPluginActionEvent can switch it while the dialog is open.
     */
    private OEAccountDoneAway.MODE currentMode;
    /**
     * Raised while code writes the order or fill size itself, so the change listeners ignore their
     * own updates instead of recursing.
     */
    private boolean ignoreFillSizeChange = false;
    private boolean ignoreOrderSizeChange = false;
    /**
     * When false, every order size change copies the order size into the fill size; the value
     * comes from user defaults in getDoneAwayBasePanel.
     */
    private boolean allowPartialFills = false;
    /**
     * Whether the order size was non-zero when the fill field last gained or lost focus; decides
     * whether an oversize fill is clipped or instead raises the order size.
     */
    private boolean orderSizeIsSet = false;
    /**
     * Held while a validation error dialog is up, so a second one is not stacked and the combo
     * focus handlers can commit their edits quietly.
     */
    private boolean errorDialogShowing = false;
    /**
     * Target found in the tree node at construction; getNTarget hands it out once.
     */
    private NTarget initialNTarget = null;

    /**
     * Target whose leaves quantity caps the order size in edit mode; set by the loaders or by
     * GetOrderTargetThread.
     */
    private NTarget associatedNTarget = null;
    /**
     * Message the dialog was loaded from; edit mode copies its time and checks its leaves, and
     * free-text edit rebuilds the contract fields from its symbol.
     */
    private OEMessage originalMessage = null;
    private OEFieldOrderID sourceOrderID = null;
    /**
     * Target identifiers copied into the outgoing message, but only while isTargetRelated is true.
     */
    private boolean isTargetRelated = false;
    private long selectedPortfolioTargetID = 0;
    private String selectedTargetID = null;
    private String selectedTargetIDStr = null;
    private String selectedTargetRefID = "";
    /**
     * Source of the plugin event being handled; notifyPlugins stamps it on events fired meanwhile,
     * and it is cleared when handling ends.
     */
    private String pluginEventSource = null;
    /**
     * False while the dialog prefills itself, so plugins are not told about each intermediate
     * field value.
     */
    private boolean allowPluginNotify = true;
    private JComponent pluginPanel;
    /**
     * Created lazily by getOrderAction when no action was set.
     */
    private NeoAction orderAction;
    private NeoAction confirmingAction;
    private List<ActionListener> pluginActionEventListeners = new Vector<ActionListener>();

    /**
     * Exchange selected when the exchange combo gained focus; its focus-lost handler compares
     * against it.
     */
    private ExchangeCode previousExchangeCode;

    private JPanel mainPanel = null;
    /**
     * Null unless the clearing-broker feature is on; created by createClearingBrokerPanel.
     */
    protected ClearingBrokerPanel clearingBrokerPanel;

    public OEAccountOptionsDoneAway(final Container parent) {
        // Defaults to CREATE mode with no tree node.
        this(parent, OEAccountDoneAway.MODE.CREATE);
    }

    public OEAccountOptionsDoneAway(final Container parent, final OEAccountDoneAway.MODE mode) {
        this(parent, mode, null);
    }

    /**
     * Reads target identifiers from the tree node before the UI is built, so isTargetRelated and
     * the IDs are in place when plugins and chain updates read them. Field 36903, field 194, a
     * target calculator provider, or a non-blank field 271 from a forwarding message each mark the
     * dialog target related; field 270 alone does not.
     */
    public OEAccountOptionsDoneAway(final Container parent, final OEAccountDoneAway.MODE mode, final TreeTableNode tmNode) {
        super(parent, DONE_AWAY_TITLE, false);
        this.currentMode = mode;
        if (tmNode != null) {
            final OEFieldLong portfolioTargetIDField = (OEFieldLong) tmNode.findOEField(36903);
            if (portfolioTargetIDField != null) {
                selectedPortfolioTargetID = portfolioTargetIDField.getLongInteger();
                isTargetRelated = true;
            }

            final OEField selectedTargetIDField = tmNode.findOEField(270);
            if (selectedTargetIDField != null) {
                selectedTargetID = selectedTargetIDField.getDataAsString();
            }

            final OEField targetIDStrField = tmNode.findOEField(194);
            if (targetIDStrField != null) {
                selectedTargetIDStr = targetIDStrField.getDataAsString();
                isTargetRelated = true;
            }

            // A target provider supplies both the initial target and the ref ID; without one, a
            // forwarding message chosen by the node's kind (order provider or editable node) is
            // built only to read field 271 from it.
            final TargetCalculatorProvider target = TreeTableNodes.firstTargetCalculatorProvider(tmNode).orElse(null);
            if (target != null) {
                initialNTarget = new NTarget(target.getOrderMessage());
                selectedTargetRefID = target.getId();
                isTargetRelated = true;
            } else {
                OEField targetRefIDField = null;
                final OrderConfirmMessage toa = target != null ? OrderConfirmMessage.createTargetForwardingMessage(tmNode)
                        : (tmNode instanceof OrderCalculatorProvider) ? OrderConfirmMessage.createOrderForwardingMessage(tmNode)
                                : (tmNode instanceof EditableTreeTableNode) ? OrderConfirmMessage.createDoneAwayForwardingMessage(tmNode)
                                        : null;
                targetRefIDField = toa != null ? toa.getField(Integer.valueOf(271)) : null;
                if (targetRefIDField != null) {
                    selectedTargetRefID = targetRefIDField.getDataAsString();
                    if ((selectedTargetRefID != null) && (selectedTargetRefID.trim().length() > 0)) {
                        isTargetRelated = true;
                    }
                }
            }
        }
        // Symbol subscription failure listener
        this.subscriptionFailedListener = new SubscriptionFailedListener() {
            @Override
            public void subscriptionFailed(final String subscribeString) {
                // Only a failure for the string held in subscribeString counts: the exchange and
                // currency combos are enabled again and the invalid-underlier handling, including
                // the red marking, is applied.
                if ((subscribeString != null) && subscribeString.equals(OEAccountOptionsDoneAway.this.subscribeString)) {
                    // Re-enable the exchange combo box
                    OEAccountOptionsDoneAway.this.exchangeComboBox.setEnabled(true);
                    // Re-enable the currency combo box
                    OEAccountOptionsDoneAway.this.currencyComboBox.setEnabled(true);
                    // Revert to actual currency mapping
                    OEAccountOptionsDoneAway.this.applyCurrencyMapping(subscribeString);
                }
            }
        };
        // init runs after the listener exists because it registers that listener with the
        // portfolio.
        init();
        // Outside edit mode the item listeners are added now; initFieldsFromMessage also queues
        // addItemListeners when a message is loaded.
        if (currentMode != OEAccountDoneAway.MODE.EDIT) {
            addItemListeners();
        }
        // Set the initial OK button state
        updateOKButtonState();
    }

    /**
     * A new expiry forgets the remembered strike, type, exchange and root, so the reloaded strike
     * list falls back to its first entry before the symbol is rebuilt.
     */
    private class ExpMonthActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            // Reset the strike price and related option parameters before reloading the strike list
            strikePrice = -1.0;
            optionType = -1;
            optionExchange = -1;
            optionRoot = null;
            loadStrikeList(optionChain);
            setOptionSymbolFromStrikeCBSelection();
        }
    }

    /**
     * Any strike selection rebuilds the option symbol and everything that follows from it.
     */
    private class StrikeComboListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            setOptionSymbolFromStrikeCBSelection();
        }
    }

    /**
     * Combo entry wrapping one chain OptionData; it displays the strike followed by the option's
     * display symbol, and the send and symbol logic reach the contract through getOptionData.
     */
    private class StrikePriceItem {
        private final OptionData optionData;

        public StrikePriceItem(final OptionData optionData) {
            this.optionData = optionData;
        }

        public OptionData getOptionData() {
            return optionData;
        }

        @Override
        public String toString() {
            return optionData.getStrikePriceString() + " " + optionData.getDisplaySymbolString();
        }
    }

    /**
     * Listens to the typed option symbol; once its request completes, the subscription is dropped
     * and the symbol's option data is handed to dataRefreshed2 as an orphan on the event thread.
     */
    private class OptionSymbolListener implements NSymbolChangedListener {
        @Override
        public void symbolChanged(final SymbologyInfo si, final NSymbolChangedEvent event) {
            final SymbolData sd = event.getSymbolData();
            if (sd.isRequestComplete()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        setupOrphanOptionSymbol(sd);
                    }
                });
            }
        }

        @Override
        public int getChangeTypeMask() {
            return 1;
        }

        /**
         * Attribute 3868 carries the option data wrapper; a symbol without it is unsubscribed and
         * leaves the dialog unchanged.
         */
        private void setupOrphanOptionSymbol(final SymbolData symbolData) {
            unsubscribeOptionSymbol(symbolData);
            final OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            if (optionDataAD != null) {
                final OptionData od = (OptionData) optionDataAD.getValue();
                dataRefreshed2(od, true);
            }
        }
    }

    /**
     * Closing from the title bar goes through close, so subscriptions, plugins and the failure
     * listener are released the same way as with Cancel.
     */
    private class OptionsDoneAwayWindowAdapter extends WindowAdapter
    {
        @Override
        public void windowClosing(WindowEvent e)
        {
            close();
        }
    }

    /**
     * Builds and wires the whole dialog. The filters must exist before the panel is built, the
     * panel before its focus policy, and pack before centring; the failure listener registered
     * here is removed in close. Plugins are then told the initial account and side.
     */
    public void init()
    {
        // The shared localPriceFormat is reset to priceFormat's two to four digits for each new
        // dialog, undoing settings left by an earlier one.
        localPriceFormat.setMinimumFractionDigits(priceFormat.getMinimumFractionDigits());
        localPriceFormat.setMaximumFractionDigits(priceFormat.getMaximumFractionDigits());
        optionTypeBitSet = OptionTypeBitSet.getDefaultTypes();
        exerciseTypeBitSet = OptionExerciseTypeBitSet.getDefaultTypes();
        mainPanel = getOptionsDoneAwayPanel();
        initFocusTraversalPolicy(mainPanel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
        pack();
        UserData.getMasterUser().getPortfolio().addSubscriptionFailedListener(subscriptionFailedListener);
        addWindowListener(new OptionsDoneAwayWindowAdapter());
        addComponentNames();
        ViewUtil.centerOnParent(getParent(), this);
        // tell plugins the initial account and side
        notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        // Event type 2 carries the account and type 17 the side, the same pairs the combo
        // listeners send later.
        notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));
    }

    /**
     * Installs a renderer that colours destination entries from defaultDestinationColors; the
     * renderer keeps a reference to the combo it draws.
     */
    private void initDestColorRenderer()
    {
        DestinationComboBox.DestColorRenderer defaultDestRenderer = new DestinationComboBox.DestColorRenderer();
        defaultDestRenderer.setDestinationColors(defaultDestinationColors);
        defaultDestRenderer.setComboBox(destinationComboBox);
        destinationComboBox.setRenderer(defaultDestRenderer);
    }

    /**
     * Tab order follows this list: contract fields first, then trade fields, commission, and
     * finally the sub-account fields, which initSubAccount has already created when feature 103 is
     * on.
     */
    private void initFocusTraversalPolicy(JPanel policyPanel)
    {
        ArrayList<Component> list = new ArrayList<>();
        list.add(underlierRB);
        list.add(underlierTextField);
        list.add(expMonthCB);
        list.add(strikePriceCB);
        list.add(callPutButton.getButton());
        list.add(exchangeComboBox);
        list.add(symbolRB);
        list.add(symbolField);
        list.add(sideComboBox);
        list.add(incOrderSize);
        list.add(incFillSize);
        list.add(positionComboBox);
        list.add(destinationComboBox);
        list.add(incPrice);
        list.add(accountComboBox);
        list.add(currencyComboBox);
        list.add(refIDCB);
        list.add(blotterCodeComboBox);
        list.add(dateButton);
        list.add(clearOrderCheckbox);
        list.add(cashRadio);
        list.add(marginRadio);
        list.add(flatRateRadio);
        list.add(centsRadio);
        list.add(centsText);
        list.add(basisPointsRadio);
        list.add(totalCommText);
        list.add(otherFeeText);
        list.add(subAccountComboBox);
        list.add(customText1TextField);
        list.add(memoTextField);
        list.add(customText2TextField);
        list.add(customText3TextField);
        CompListFocusTraversalPolicy policy = new CompListFocusTraversalPolicy(list);
        policyPanel.setFocusTraversalPolicy(policy);
        policyPanel.setFocusTraversalPolicyProvider(true);
    }

    /**
     * Gives each control a stable name to find it by; the sub-account and clearing broker controls
     * get their names where they are created.
     */
    private void addComponentNames()
    {
        sideComboBox.setName("field.combobox.side");
        incOrderSize.setName("field.order.size");
        incFillSize.setName("field.fill.size");
        incPrice.setName("field.price");
        destinationComboBox.setName("field.combobox.destination");
        clearOrderCheckbox.setName("field.clear.order");
        accountComboBox.setName("field.accounts");
        cashRadio.setName("button.cash");
        marginRadio.setName("button.margin");
        dateButton.setName("button.date");
        centsRadio.setName("button.cents");
        flatRateRadio.setName("button.flat.rate");
        basisPointsRadio.setName("button.basis.points");
        centsText.setName("field.cents");
        totalCommText.setName("field.total.comm");
        otherFeeText.setName("field.other.fee");
        positionComboBox.setName("feld.combobox.position");
        underlierRB.setName("button.underlier");
        underlierTextField.setName("field.underlier");
        expMonthCB.setName("field.combobox.exp.month");
        strikePriceCB.setName("field.combobox.strike.price");
        callPutButton.setName("button.putcall");
        symbolRB.setName("button.symbol");
        symbolField.setName("field.symbol");
        currencyComboBox.setName("field.combobox.currency");
        blotterCodeComboBox.setName("field.combobox.blotter");
        exchangeComboBox.setName("field.combobox.exchange");
        okButton.setName("button.ok");
        cancelButton.setName("button.cancel");
    }

    private JPanel getButtonPanel()
    {
        okButton.setOpaque(false);
        cancelButton.setOpaque(false);

        // OK and Cancel sit in grouped columns 2 and 4, so both get the same width, and the
        // growing first column pushes them to the right.
        FormLayout layout = new FormLayout("10dlu:grow, default, 5dlu, default, 20dlu", "3px, default, 2px");
        layout.addGroupedColumn(2);
        layout.addGroupedColumn(4);
        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(layout);

        buttonPanel.add(okButton, "2,2");
        buttonPanel.add(cancelButton, "4,2");

        okButton.addActionListener(ev -> okButtonActionPerformed());

        cancelButton.addActionListener(ev -> cancelButtonActionPerformed());

        return buttonPanel;
    }

	/**
	 * Builds the trade panel: side, position, destination, account, ref ID, date, clear checkbox
	 * and account type on the left; sizes, price, currency, blotter and commission on the right.
	 * It reads user defaults and server permissions, registers the field listeners, and ends with
	 * a flat-rate click and a destination update so commission and clearing broker start in a
	 * known state.
	 */
	private JPanel getDoneAwayBasePanel() {
		final JLabel sideLabel = new JLabel(BUY_SELL, SwingConstants.TRAILING);
		final JLabel sizeLabel = new JLabel(ORDER_SIZE, SwingConstants.TRAILING);
		final JLabel fillSizeLabel = new JLabel(FILL_SIZE, SwingConstants.TRAILING);
		final JLabel priceLabel = new JLabel(PRICE, SwingConstants.TRAILING);
		final JLabel destinationLabel = new JLabel(DEST, SwingConstants.TRAILING);
		final JLabel refIDLabel = new JLabel("Ref. ID:", SwingConstants.TRAILING);
		final JLabel dateLabel = new JLabel(VALID_FROM, SwingConstants.TRAILING);
		final JLabel totalCommLabel = new JLabel(COMMISSION, SwingConstants.TRAILING);
		final JLabel otherFeeLabel = new JLabel(OTHER_FEE, SwingConstants.TRAILING);
		final JLabel accountLabel = new JLabel(ACCOUNT, SwingConstants.TRAILING);
		final JLabel blotterCodeLabel = new JLabel(BLOTTER, SwingConstants.TRAILING);
		final JLabel currencyLabel = new JLabel(CURRENCY, SwingConstants.TRAILING);
		final JLabel positionLabel = new JLabel(AODA_POS, SwingConstants.TRAILING);
		final JLabel commissionLabel = new JLabel("Commission/Fees:", SwingConstants.TRAILING);

		// Only two sides are offered here, although getSide also recognises the short, cover and
		// other texts.
		this.sideComboBox.addItem(OrderEntryStrings.BOUGHT_STRING);
		this.sideComboBox.addItem(OrderEntryStrings.SOLD_STRING);
		this.positionComboBox.addItem(OPEN_STRING);
		this.positionComboBox.addItem(CLOSE_STRING);
		this.destinationComboBox.setEditable(true);

		initDestColorRenderer();
		addDoneAwayDests();

		this.accountComboBox.setRenderer(new AccountRenderer());
		this.accountComboBox.setData(OEServerConnection.getAccountCollection().getAccountList());
		this.accountComboBox.setEditable(true);

		this.incOrderSize.setValue(Integer.valueOf(0));
		this.incOrderSize.setMaximum(Integer.MAX_VALUE);
		this.incOrderSize.setMinimum(0.0);
		this.incOrderSize.setLotSizeSpinning(true);
		// No chain has arrived yet, so the increment is set without a symbol here; dataRefreshed2
		// and the underlier listener set it again later.
		this.incOrderSize.setIncrement(getSelectedOptionSymbolData());

		this.incFillSize.setValue(Integer.valueOf(0));
		this.incFillSize.setMaximum(Integer.MAX_VALUE);
		this.incFillSize.setMinimum(0.0);
		this.incFillSize.setLotSizeSpinning(true);
		this.incFillSize.setIncrement(getSelectedOptionSymbolData());

		// Set the default ref ID.
		OrderEntryDefaults defaults = OESettingsData.getDefaults(false);
		// subscribedSymbolData is still null at this point, so the default ref ID is looked up
		// without a symbol.
		String defaultRefIDString = OESettingsData.getRefID(this.subscribedSymbolData);
		this.refIDCB.setSelectedItem(defaultRefIDString);
		// The ref ID combo is editable only when the user default allows it; an unset default
		// means not editable.
		boolean refIDEditable = defaults.getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
		this.refIDCB.setEditable(refIDEditable);

		// Fill size is editable only when partial fills are allowed; the default comes from user
		// settings, with a brand check as the fallback.
		this.allowPartialFills = defaults.getBooleanProperty(null, "preference.defaults.doneAway.show.fillSize", CompanyBrand.isSAC());
		this.incFillSize.setEnabled(this.allowPartialFills);

		String toolTip = FILL_SIZE_BY;
		this.incFillSize.setToolTipText(toolTip);

		// Starts in the currency with ID usd_key; the underlier's currency attribute or the
		// currency mapping may replace it later.
		Currency usCurrency = Currencies.getCurrencyByID("usd_key");
		this.currencyComboBox.setSelectedCurrency(usCurrency.getID());

		DateFormat df = DateFormat.getDateInstance();

		this.dateButton.setText(df.format(this.orderDate));

		///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//
		// Initialize Account Type
		//
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(this.marginRadio);
		buttonGroup.add(this.cashRadio);
		this.cashRadio.setSelected(true);

		///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//
		// Initialize Clear Orders Checkbox
		//
		this.clearOrderCheckbox.setSelected(false);
		this.clearOrderCheckbox.setEnabled(true);

		// Outside edit mode the clear checkbox starts from the user default; the server permission
		// checked next can still force it off and disable it.
		if (this.currentMode != OEAccountDoneAway.MODE.EDIT) {
			boolean clearOrderDefault = defaults.getBooleanProperty(null, "preference.defaults.doneAway.clearOrders", CompanyBrand.isSAC());
			this.clearOrderCheckbox.setSelected(clearOrderDefault);
		}

		// Without a connected message the checkbox keeps the state set above.
		OEConnected oeConnect = OEServerConnection.getConnectedMessage();
		if (oeConnect != null) {
			boolean canClear = oeConnect.canClearDoneAway();
			this.clearOrderCheckbox.setEnabled(canClear);
			if (!canClear) {
				this.clearOrderCheckbox.setSelected(false);
			}
		}

		// Under this brand, an edited trade cannot change the clearing choice.
		if ((CompanyBrand.isSAC()) && (this.currentMode == OEAccountDoneAway.MODE.EDIT)) {
			this.clearOrderCheckbox.setEnabled(false);
		}

		ButtonGroup commissionGroup = new ButtonGroup();
		commissionGroup.add(this.flatRateRadio);
		commissionGroup.add(this.centsRadio);
		commissionGroup.add(this.basisPointsRadio);

		// Commision panel elements and related stuff.
		this.centsText.setText(centsTextFormat.format(0L));
		// Total commission is display only; it is recomputed from the rate and fill size.
		this.totalCommText.setEnabled(false);

		this.incOrderSize.setColumns(8);
		this.incFillSize.setColumns(8);
		this.incPrice.setColumns(8);
		// Prototype values fix combo widths at about ten or fifteen wide characters, so widths do
		// not change with the content.
		this.refIDCB.setPrototypeDisplayValue("NNNNNNNNNN");
		this.centsText.setColumns(8);
		this.totalCommText.setColumns(8);
		this.otherFeeText.setColumns(8);

		this.sideComboBox.setPrototypeDisplayValue("NNNNNNNNNN");
		this.positionComboBox.setPrototypeDisplayValue("NNNNNNNNNN");
		this.blotterCodeComboBox.setPrototypeDisplayValue("NNNNNNNNNN");
		this.destinationComboBox.setPrototypeDisplayValue("NNNNNNNNNNNNNNN");
		this.accountComboBox.setPrototypeDisplayValue("NNNNNNNNNNNNNNN");

		initRadioOrCheckBox(this.marginRadio);
		initRadioOrCheckBox(this.cashRadio);
		initRadioOrCheckBox(this.flatRateRadio);
		initRadioOrCheckBox(this.centsRadio);
		initRadioOrCheckBox(this.basisPointsRadio);

		// Called for creating clearingBrokerPanel when the feature is on; its label and combo are
		// placed directly into topPanel below.
		createClearingBrokerPanel();

		//
		// Now create main panels and lay it out.
		//
		JPanel accountTypePanel = new JPanel(new FormLayout("5px, default", "default, 2dlu, default"));

		accountTypePanel.add(this.cashRadio, this.cell.xy(2, 1));

		accountTypePanel.add(this.marginRadio, this.cell.xy(2, 3));

		accountTypePanel.setBorder(ViewDefaults.getTitleBorder(null));

		// Rows 1-5 hold the three modes with the rate field beside cents, row 7 a divider, rows 9
		// and 11 the total and the other fee.
		JPanel commissionPanel = new JPanel(new FormLayout("5px, left:default, 2dlu, fill:default:grow, 5px", "default, 1px, default, 1px, default, 2dlu, default, 1px, default, 2dlu, default, 2px"));

		Insets leftInsets = new Insets(0, 4, 0, 0);
		this.cell.insets = leftInsets;
		commissionPanel.add(this.flatRateRadio, this.cell.xy(2, 1));

		commissionPanel.add(this.centsRadio, this.cell.xy(2, 3));

		commissionPanel.add(this.centsText, this.cell.xy(4, 3));

		commissionPanel.add(this.basisPointsRadio, this.cell.xy(2, 5));

		Insets bottomInsets = new Insets(0, 0, 4, 0);
		this.cell.insets = bottomInsets;

		Insets defaultInsets = new Insets(0, 0, 0, 0);
		this.cell.insets = defaultInsets;
		commissionPanel.add(new Divider(), this.cell.xyw(2, 7, 3));

		commissionPanel.add(totalCommLabel, this.cell.xy(2, 9, "R,C"));

		commissionPanel.add(this.totalCommText, this.cell.xy(4, 9));

		commissionPanel.add(otherFeeLabel, this.cell.xy(2, 11, "R,C"));

		commissionPanel.add(this.otherFeeText, this.cell.xy(4, 11));

		commissionPanel.setBorder(ViewDefaults.getTitleBorder(null));

		// With feature 103 extra rows 20 to 26 hold sub-account, memo, clearing broker and custom
		// texts; without it the clearing broker goes in row 18.
		FormLayout topLayout = null;
		if (!UserData.getMasterUser().isFeatureEnabled(103)) {
			topLayout = new FormLayout("right:default, 5dlu, fill:200px:grow, 10dlu, default, 5dlu, fill:210px:grow, 4dlu", "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu,default, 5dlu, default, 5dlu, default, 2dlu, default, 9dlu");
		} else {
			topLayout = new FormLayout("right:default, 5dlu, fill:200px:grow, 10dlu, default, 5dlu, fill:210px:grow, 4dlu", "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 5dlu, default, 5dlu, default, 2dlu, default, 10dlu, 5dlu,default, 2dlu, default, 2dlu, default, 2dlu");
		}
		// Label columns 1 and 5 and field columns 3 and 7 are width-grouped, so both halves of the
		// form line up.
		topLayout.setColumnGroups(new int[][]{{1, 5}, {3, 7}});

		new JLabel("    ");

		JPanel topPanel = new JPanel(topLayout);

		topPanel.add(sideLabel, this.cell.xy(1, 2));
		topPanel.add(this.sideComboBox, this.cell.xy(3, 2));

		topPanel.add(positionLabel, this.cell.xy(1, 4));
		topPanel.add(this.positionComboBox, this.cell.xy(3, 4));

		topPanel.add(destinationLabel, this.cell.xy(1, 6));
		topPanel.add(this.destinationComboBox, this.cell.xy(3, 6));

		topPanel.add(accountLabel, this.cell.xy(1, 8));
		topPanel.add(this.accountComboBox, this.cell.xy(3, 8));

		topPanel.add(refIDLabel, this.cell.xy(1, 10));
		topPanel.add(this.refIDCB, this.cell.xy(3, 10));

		topPanel.add(dateLabel, this.cell.xy(1, 12));
		topPanel.add(this.dateButton, this.cell.xy(3, 12));

		topPanel.add(this.clearOrderCheckbox, this.cell.xy(3, 14));

		topPanel.add(accountTypePanel, this.cell.xy(3, 16));

		topPanel.add(sizeLabel, this.cell.xy(5, 2));
		topPanel.add(this.incOrderSize, this.cell.xy(7, 2));

		topPanel.add(fillSizeLabel, this.cell.xy(5, 4));
		topPanel.add(this.incFillSize, this.cell.xy(7, 4));

		topPanel.add(priceLabel, this.cell.xy(5, 6));
		topPanel.add(this.incPrice, this.cell.xy(7, 6));

		topPanel.add(currencyLabel, this.cell.xy(5, 8));
		topPanel.add(this.currencyComboBox, this.cell.xy(7, 8));

		topPanel.add(blotterCodeLabel, this.cell.xy(5, 10));
		topPanel.add(this.blotterCodeComboBox, this.cell.xy(7, 10));

		topPanel.add(commissionLabel, this.cell.xy(5, 12));
		// The commission panel spans columns 7-8 and rows 12-19.
		topPanel.add(commissionPanel, this.cell.xywh(7, 12, 2, 8));

		if (UserData.getMasterUser().isFeatureEnabled(103)) {

			initSubAccount();
			JLabel subAccountLabel = new JLabel(doneAwayBundle.getString("DoneAway_SubAccount"), SwingConstants.TRAILING);
			JLabel memoLabel = new JLabel(doneAwayBundle.getString("DoneAway_Memo"), SwingConstants.TRAILING);
			JLabel customText1Label = new JLabel(doneAwayBundle.getString("DoneAway_CustomText1"), SwingConstants.TRAILING);
			JLabel customText2Label = new JLabel(doneAwayBundle.getString("DoneAway_CustomText2"), SwingConstants.TRAILING);
			JLabel customText3Label = new JLabel(doneAwayBundle.getString("DoneAway_CustomText3"), SwingConstants.TRAILING);

			topPanel.add(subAccountLabel, this.cell.xy(1, 21));
			topPanel.add(this.subAccountComboBox, this.cell.xy(3, 21));

			topPanel.add(memoLabel, this.cell.xy(1, 23));
			topPanel.add(this.memoTextField, this.cell.xy(3, 23));

			if ((FeatureData.useClearingBroker()) && (this.clearingBrokerPanel != null)) {
				topPanel.add(this.clearingBrokerPanel.getClearingBrokerLabel(), this.cell.xy(1, 25));
				topPanel.add(this.clearingBrokerPanel.getClearingBrokerComboBox(), this.cell.xy(3, 25));
			}

			topPanel.add(customText1Label, this.cell.xy(5, 21));
			topPanel.add(this.customText1TextField, this.cell.xy(7, 21));

			topPanel.add(customText2Label, this.cell.xy(5, 23));
			topPanel.add(this.customText2TextField, this.cell.xy(7, 23));

			topPanel.add(customText3Label, this.cell.xy(5, 25));
			topPanel.add(this.customText3TextField, this.cell.xy(7, 25));
		} else if ((FeatureData.useClearingBroker()) && (this.clearingBrokerPanel != null)) {
			topPanel.add(this.clearingBrokerPanel.getClearingBrokerLabel(), this.cell.xy(1, 18));
			topPanel.add(this.clearingBrokerPanel.getClearingBrokerComboBox(), this.cell.xy(3, 18));
		}

		///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//
		// Register listeners.
		//
		this.accountComboBox.addActionListener(ev -> {
			// An account change notifies plugins, refreshes clearing brokers for the new account
			// and reloads its default ref IDs.
			notifyPlugins(new AutoPluginActionEvent(this.accountComboBox, 2, this.accountComboBox.getSelectedItem()));

			destinationComboxActionPerformed();

			this.refIDCB.updateDefaultRefIDList(this.accountComboBox.getSelectedAccount(), true);
		});

		// Plugins learn the numeric trade type, not the combo text.
		this.sideComboBox.addActionListener(ev -> notifyPlugins(new AutoPluginActionEvent(this.sideComboBox, 17, Integer.valueOf(getSide()))));

		// The tooltip shows the full currency text, which may not fit the combo.
		this.currencyComboBox.addActionListener(evt -> {
			Object selection = this.currencyComboBox.getSelectedItem();
			if (selection != null)
				this.currencyComboBox.setToolTipText(selection.toString());
			else {
				this.currencyComboBox.setToolTipText(null);
			}
		});

		// Order-size changes made by code are ignored; user changes re-clip the fill size, notify
		// plugins and refresh the commission.
		this.incOrderSize.getModel().addChangeListener(ev -> {
			if (this.ignoreOrderSizeChange) {
				return;
			}
			orderSizeChangedCheckValid();
		});

		this.incFillSize.getModel().addChangeListener(ev -> incFillSizeChanged());

		// Each key release commits the typed fill size, so the model, commission and OK state
		// follow typing. Committing can reformat the text, so the caret is then restored relative
		// to the end; a parse failure puts it at the end instead.
		this.incFillSize.getTextField().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try {
					int origPos = OEAccountOptionsDoneAway.this.incFillSize.getTextField().getCaretPosition();
					int origLen = OEAccountOptionsDoneAway.this.incFillSize.getTextField().getText().length();
					OEAccountOptionsDoneAway.this.incFillSize.commitEdit();
					OEAccountOptionsDoneAway.this.setFillSizeCaretPosition(origPos, origLen);
				} catch (ParseException pe) {
					OEAccountOptionsDoneAway.this.setFillSizeCaretAtEnd();
				}
				OEAccountOptionsDoneAway.this.updateOKButtonState();
			}
		});

		// orderSizeIsSet is sampled on both focus gain and loss; an emptied fill field becomes 0
		// when focus leaves it.
		this.incFillSize.getTextField().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				OEAccountOptionsDoneAway.this.orderSizeIsSet = (OEAccountOptionsDoneAway.this.incOrderSize.getInteger() != 0);
			}

			public void focusLost(FocusEvent e) {
				OEAccountOptionsDoneAway.this.orderSizeIsSet = (OEAccountOptionsDoneAway.this.incOrderSize.getInteger() != 0);
				if (OEAccountOptionsDoneAway.this.incFillSize.getTextField().getText().length() == 0)
					OEAccountOptionsDoneAway.this.setFillSize(0);
			}
		});

		// Price typing only refreshes the OK state.
		this.incPrice.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				OEAccountOptionsDoneAway.this.updateOKButtonState();
			}
		});

		// Losing focus or releasing a key in the rate field recomputes the total commission.
		this.centsText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				OEAccountOptionsDoneAway.this.adjustTotalCommission();
			}
		});

		this.centsText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				OEAccountOptionsDoneAway.this.adjustTotalCommission();
			}
		});

		this.destinationComboBox.addActionListener(evt -> destinationComboxActionPerformed());

		this.flatRateRadio.addActionListener(evt -> flatRateRadioActionPerformed());

		this.centsRadio.addActionListener(evt -> centsRadioActionPerformed());

		// The calendar action changes the trade date through getOrderDate and setOrderDate.
		this.dateButton.addActionListener(new OEAccountDoneAwayCalendarAction(this));

		this.basisPointsRadio.addActionListener(evt -> basisPointsRadioActionPerformed());

		// doClick selects flat rate and runs its handler, which zeroes the rate and the total.
		this.flatRateRadio.doClick();

		// Initial clearing broker update for the default destination.
		destinationComboxActionPerformed();

		//
		// add the panel to the rest.
		//
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(ViewDefaults.getTitleBorder(""));

		panel.add(topPanel);

		return panel;
	}

    /**
     * Enter in the option symbol field trims and upper-cases the text, writes it back and
     * subscribes it; focus loss does the same through OptionSymbolFocusListener.
     */
    private class OptionSymbolKeyListener extends KeyAdapter {
        @Override
        public void keyTyped(KeyEvent e) {
            if (e.getSource() == symbolField) {
                char keyChar = e.getKeyChar();
                // If the ENTER key was pressed:
                if (keyChar == KeyEvent.VK_ENTER) {
                    String symbol = symbolField.getText().trim().toUpperCase();
                    symbolField.setText(symbol);
                    subscribeOptionSymbol(symbol);
                }
            }
        }
    }

    /**
     * Clicking a disabled input selects its radio button and then re-enables the matching path,
     * since the radio group alone decides which input is enabled.
     */
    private class OptionSymbolMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent mouseEvent) {
            if (mouseEvent.getSource() == underlierTextField) {
                underlierRB.setSelected(true);
            } else if (mouseEvent.getSource() == symbolField) {
                symbolRB.setSelected(true);
            }
            setDoneAwayEnabledFields();
        }
    }

    private class OptionSymbolFocusListener extends FocusAdapter {
        @Override
        public void focusLost(FocusEvent e) {
            if (e.getSource() == symbolField) {
                String symbol = symbolField.getText().trim().toUpperCase();
                symbolField.setText(symbol);
                subscribeOptionSymbol(symbol);
            }
        }
    }

    /**
     * Enter resubscribes the underlier; subscribeUnderlierSymbol returns early when
     * isUnderlierUnchanged reports no change.
     */
    private class UnderlyerKeyListener extends KeyAdapter {
        @Override
        public void keyTyped(KeyEvent e) {
            if (e.getSource() == underlierTextField) {
                char keyChar = e.getKeyChar();
                // If the ENTER key was pressed:
                if (keyChar == KeyEvent.VK_ENTER) {
                    String newUnderlyer = underlierTextField.getText();
                    subscribeUnderlierSymbol(newUnderlyer);
                }
            }
        }
    }

    /**
     * Only free-text mode checks the typed expiry; otherwise it passes unconditionally. The text
     * needs two digits, three letters and two digits: '04apr15' passes and is written back as
     * '04APR15', '04ABC15' fails the month check, '4APR15' fails the pattern. errorDialogShowing
     * is held while the modal error is up.
     */
    private boolean validateExpMonth() {
        boolean isValid = true;
        JTextField textField = (JTextField) expMonthCB.getEditor().getEditorComponent();
        if (nonSupportedInstrumentMode()) {
            String expMonth = textField.getText().toUpperCase();
            if (expMonth.matches("\\d{2}[A-Za-z]{3}\\d{2}")) {
                if (validateMonthString(expMonth)) {
                    textField.setText(expMonth);
                } else {
                    isValid = false;
                    if (!isErrorDialogShowing()) {
                        setErrorDialogShowing(true);
                        JOptionPane.showMessageDialog(expMonthCB, "Month must be 3 letter format.\n" + "For Example: JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC.",
                                "Exp. Month Format Error", JOptionPane.ERROR_MESSAGE, null);
                        setErrorDialogShowing(false);
                    }

                }
            } else {
                isValid = false;
                if (!isErrorDialogShowing()) {
                    setErrorDialogShowing(true);
                    JOptionPane.showMessageDialog(expMonthCB, "Exp. Month must be in 'DDMMMYY' format.\n" + "For Example: 04APR15", "Exp. Month Format Error",
                            JOptionPane.ERROR_MESSAGE, null);
                    setErrorDialogShowing(false);
                }
            }
        }

        return isValid;
    }

    /**
     * Accepts only the twelve English three-letter month abbreviations at positions 2 to 4, in any
     * case; 'DDMMMYY' text with any other letters is rejected.
     */
    private boolean validateMonthString(String expMonth) {
        boolean valid = false;
        if (expMonth.matches("\\d{2}[A-Za-z]{3}\\d{2}")) {
            String month = expMonth.substring(2, 5).toUpperCase();
            switch (month) {
                case "JAN":
                case "FEB":
                case "MAR":
                case "APR":
                case "MAY":
                case "JUN":
                case "JUL":
                case "AUG":
                case "SEP":
                case "OCT":
                case "NOV":
                case "DEC":
                    valid = true;
                    break;
                default:
                    break;
            }
        }
        return valid;
    }

    /**
     * With the clearing-broker feature off it returns an empty panel and leaves
     * clearingBrokerPanel null.
     */
    protected JPanel createClearingBrokerPanel() {
        final JPanel panel = new JPanel(new FormLayout("default, 2px, pref", "fill:pref:grow"));
        if (FeatureData.useClearingBroker()) {
            clearingBrokerPanel = new ClearingBrokerPanel();
            clearingBrokerPanel.getClearingBrokerComboBox().setName("field.combobox.clearingBroker");
            panel.add(clearingBrokerPanel, "3,1");
        }
        return panel;
    }

    /**
     * With the clearing-broker feature on, reloads brokers for the selected account, the
     * destination's broker requirement and the underlier's exchange (0 until an underlier is
     * subscribed), then selects the destination's default broker; an empty destination skips the
     * reload. Returns the selected broker, or "" with the feature off.
     */
    private Object destinationComboxActionPerformed() {
        if (FeatureData.useClearingBroker() && clearingBrokerPanel != null) {
            int exchangeCode = 0;
            if (subscribedSymbolData != null) {
                exchangeCode = subscribedSymbolData.getExchangeInt();
            }
            String destination = (String) destinationComboBox.getSelectedItem();
            if ((destination != null) && (!destination.isEmpty())) {                
                clearingBrokerPanel.updateClearingBrokers(accountComboBox.getSelectedAccount(), ClearingBrokerPanel.defaultBrokerRequiredByDestination(destination), exchangeCode);
                clearingBrokerPanel.setDefaultClearBroker(destination);
            }
            return clearingBrokerPanel.getSelectedClearingBroker();
        } else {
            return "";
        }
    }

    /**
     * A fill above the order size is resolved with both ignore flags up so the listeners do not
     * re-enter. If the order size was already set, the fill is clipped and an error shown: order
     * 10, fill 15 gives fill 10. Otherwise the order size is raised to the fill, fill 15 gives
     * order 15, and then checked like a typed order size.
     */
    private void incFillSizeChanged() {
        if (ignoreFillSizeChange) {
            return;
        }
        if (incFillSize.getInteger() > incOrderSize.getInteger()) {
            boolean orderSizeChanged = false;
            ignoreFillSizeChange = true;
            ignoreOrderSizeChange = true;
            if (orderSizeIsSet) {
                setFillSize(incOrderSize.getInteger());
                JOptionPane.showMessageDialog(getContentPane(), sizeErrStr, sizeErrTitleStr, JOptionPane.ERROR_MESSAGE);
            } else {
                orderSizeChanged = true;
                setOrderSize(incFillSize.getInteger());
            }
            ignoreFillSizeChange = false;
            ignoreOrderSizeChange = false;
            if (orderSizeChanged) {
                orderSizeChangedCheckValid();
            }
        }
        adjustTotalCommission();
        updateOKButtonState();
    }

    /**
     * Removes margin and border so the buttons sit flush in the form cells.
     */
    private void initRadioOrCheckBox(AbstractButton radioOrCheckBox) {
        radioOrCheckBox.setMargin(new Insets(0, 0, 0, 0));
        radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Works only in the two create modes: each TargetPlugin is initialised, given this dialog as
     * its confirm panel and asked to prepare. The panel then comes from helpers registered so far;
     * when several supply one, the last wins. Other modes return null.
     */
    private JComponent initTargetPluginPanel(){
        JComponent pluginPanel = null;
        //refresh panel
        if (OEAccountDoneAway.MODE.CREATE == this.currentMode || OEAccountDoneAway.MODE.CREATE_WITH_TARGET == this.currentMode) {
            for (NeoPlugin plugin : allAutoPlugins) {
                if (plugin instanceof TargetPlugin) {
                    plugin.initAction();
                    plugin.getUiComponents().put("ConfirmOrderPanel", this);
                    plugin.getAbilityCollection().getConfirmPrepAbility().performAbility(plugin);
                }
            }

            // Iterates over an array copy, so a helper registering itself during the loop cannot
            // disturb the iteration over the Vector.
            NeoPlugin[] pluginList = registeredHelperPlugins.toArray(new NeoPlugin[registeredHelperPlugins.size()]);
            for (NeoPlugin plugin : pluginList) {
                HashMap<?, ?> freshUiComponents = plugin.getUiComponents();

                pluginPanel = (JComponent) freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");
                if (pluginPanel != null) {
                    pluginPanel.setName(plugin.getName());
                    pluginPanel.setVisible(true);
                }
            }
        }
        return pluginPanel;
    }

    /**
     * Builds the contract panel (underlier, expiry, strike with call/put, exchange, option symbol)
     * above the trade panel, wires the symbol entry and focus handlers, and adds the target plugin
     * panel when feature 99 is on. It ends by enabling the input path chosen by the radio buttons,
     * underlier by default.
     */
    private JPanel getOptionsDoneAwayPanel() {
        JLabel expMonthLabel = new JLabel(doneAwayBundle.getString("AODA_ExpMonth"));
        JLabel strikeLabel = new JLabel(doneAwayBundle.getString("AODA_Strike"));
        JLabel exchangeLabel = new JLabel(doneAwayBundle.getString("ExchangeComboBox_label"));

        expMonthLabel.setHorizontalTextPosition(JLabel.LEFT);
        strikeLabel.setHorizontalTextPosition(JLabel.LEFT);
        exchangeLabel.setHorizontalTextPosition(JLabel.LEFT);

        initExchangeCodeList();
        exchangeComboBox.setMaximumRowCount(25);
        exchangeComboBox.setRenderer(new NComboBoxRenderer());
        // Exchange 12 is preselected and recorded as the previous exchange, but
        // initExchangeCodeList queued a switch to the empty entry at index 0, which runs after
        // this on the event queue.
        exchangeComboBox.setSelectedItem(ExchangeCode.findExchangeCode(12));
        previousExchangeCode = getExchangeCode();
        exchangeComboBox.addFocusListener(new ExchangeFocusListener());        
        
        underlierRB.setSelected(true);
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(underlierRB);
        buttonGroup.add(symbolRB);

        initRadioOrCheckBox(underlierRB);
        initRadioOrCheckBox(symbolRB);

        symbolField.setColumns(10);
        underlierTextField.setColumns(10);

        FormLayout topLayout = new FormLayout("right:default, 5dlu, fill:200px:grow, 10dlu, default, 5dlu, fill:200px:grow, 4dlu", "2dlu, default, 2dlu, default, 2dlu, fill:default, 2dlu, default, 2dlu");
        topLayout.setColumnGroups(new int[][]{{1, 5}, {3, 7}});

        JPanel topPanel = new JPanel(topLayout);
        topPanel.add(underlierRB, cell.xy(1, 2));
        topPanel.add(underlierTextField, cell.xy(3, 2));

        topPanel.add(expMonthLabel, cell.xy(1, 4));
        topPanel.add(expMonthCB, cell.xy(3, 4));

        topPanel.add(strikeLabel, cell.xy(1, 6));
        topPanel.add(strikePriceCB, cell.xy(3, 6));
        topPanel.add(callPutButton, cell.xyw(4, 6, 3, "L,F"));
        
        topPanel.add(exchangeLabel, cell.xy(1, 8));
        topPanel.add(exchangeComboBox, cell.xy(3, 8));
                
        topPanel.add(symbolRB, cell.xy(5, 2));
        topPanel.add(symbolField, cell.xy(7, 2));

        topPanel.setBorder(ViewDefaults.getTitleBorder(""));

        MouseListener mouseListener = new OptionSymbolMouseListener();

        underlierRB.addActionListener(ev -> setDoneAwayEnabledFields());
        symbolRB.addActionListener(ev -> setDoneAwayEnabledFields());

        underlierTextField.addKeyListener(new UnderlyerKeyListener());
        underlierTextField.addFocusListener(new UnderlyerFocusListener());
        underlierTextField.addMouseListener(mouseListener);

        symbolField.addKeyListener(new OptionSymbolKeyListener());
        symbolField.addFocusListener(new OptionSymbolFocusListener());
        symbolField.addMouseListener(mouseListener);

        callPutButton.addActionListener(ev -> callButtonActionPerformed());

        // While an error dialog is up, a combo editor gaining focus gets autocomplete back and its
        // pending edit committed through commitEditQuietly.
        expMonthCB.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    expMonthCB.setAutoCompleteEnabled(true);
                    expMonthCB.commitEditQuietly();
                }
            }
        });

        strikePriceCB.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    strikePriceCB.setAutoCompleteEnabled(true);
                    strikePriceCB.commitEditQuietly();
                }
            }
        });

        // For these combos the selection is saved before the quiet commit and restored after, so
        // the commit cannot change the chosen item.
        sideComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    Object item = sideComboBox.getSelectedItem();
                    sideComboBox.setAutoCompleteEnabled(true);
                    sideComboBox.commitEditQuietly();
                    sideComboBox.setSelectedItem(item);
                }
            }
        });

        destinationComboBox.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    Object item = destinationComboBox.getSelectedItem();
                    destinationComboBox.setAutoCompleteEnabled(true);
                    destinationComboBox.commitEditQuietly();
                    destinationComboBox.setSelectedItem(item);
                }
            }
        });

        positionComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    Object item = positionComboBox.getSelectedItem();
                    positionComboBox.setAutoCompleteEnabled(true);
                    positionComboBox.commitEditQuietly();
                    positionComboBox.setSelectedItem(item);
                }
            }
        });

        currencyComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    Object item = currencyComboBox.getSelectedItem();
                    currencyComboBox.setAutoCompleteEnabled(true);
                    currencyComboBox.commitEditQuietly();
                    currencyComboBox.setSelectedItem(item);
                }
            }
        });

        blotterCodeComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    Object item = blotterCodeComboBox.getSelectedItem();
                    blotterCodeComboBox.setAutoCompleteEnabled(true);
                    blotterCodeComboBox.commitEditQuietly();
                    blotterCodeComboBox.setSelectedItem(item);
                }
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(topPanel);
        panel.add(getDoneAwayBasePanel());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(panel);

        // Feature 99 adds the target plugin's confirm panel below the form when a helper supplied
        // one.
        if (UserData.getMasterUser().isFeatureEnabled(99)) {
            pluginPanel = initTargetPluginPanel();
            if (pluginPanel != null) {
                mainPanel.add(pluginPanel);
            }
        }

        setDoneAwayEnabledFields();
        return mainPanel;
    }

    /**
     * Records the exchange when the combo gains focus and compares it when focus leaves.
     */
    class ExchangeFocusListener implements FocusListener{

        @Override
        public void focusGained(FocusEvent e) {
            previousExchangeCode = getExchangeCode();
            if (isErrorDialogShowing()) {
                Object item = exchangeComboBox.getSelectedItem();
                exchangeComboBox.setAutoCompleteEnabled(true);
                exchangeComboBox.commitEditQuietly();
                exchangeComboBox.setSelectedItem(item);
            }
        }

        @Override
        public void focusLost(FocusEvent e) {
            // When the exchange has changed and an underlier is typed, subscribeString becomes
            // that underlier's subscribe string, which the subscription-failed listener matches;
            // previousExchangeCode is then updated in every case with a real exchange.
            SymbologyInfo symbologyInfo;
            final ExchangeCode exchangeCode = getExchangeCode();
            if (exchangeCode == null){
                return;
            }
            
            String symbolString = underlierTextField.getText();
            if (symbolString != null && symbolString.trim().length() > 0 && (previousExchangeCode == null ||
                                                                            previousExchangeCode.getExchangeCodeInt() != exchangeCode.getExchangeCodeInt())) {
                subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolString);
                symbologyInfo = new SymbologyInfo(subscribeString);
 
                if (exchangeCode != null) {
                    symbologyInfo.setExchangeCode(exchangeCode.getExchangeCodeInt());
                }   
            } 
            previousExchangeCode = exchangeCode;      
        }
        
    }

    /**
     * Returns null for the separator String or an empty selection, since only ExchangeCode items
     * count.
     */
    private ExchangeCode getExchangeCode(){
        ExchangeCode exchangeCode = null;
        final Object tmpExchangeCode = exchangeComboBox.getSelectedItem();
        if (tmpExchangeCode instanceof ExchangeCode)
        {
            exchangeCode = (ExchangeCode)tmpExchangeCode;
        }     
        return exchangeCode;
    }

    /**
     * Only in CREATE mode: enables the underlier or the symbol path according to the selected
     * radio button, and moves focus to it after pending events. Other modes are left to
     * adjustEditableFields.
     */
    public void setDoneAwayEnabledFields() {
        if (currentMode == OEAccountDoneAway.MODE.CREATE) {
            boolean enableUnderlier = underlierRB.isSelected() && underlierRB.isEnabled();
            underlierTextField.setEnabled(enableUnderlier);
            underlierTextField.setEditable(enableUnderlier);

            expMonthCB.setEnabled(enableUnderlier);

            strikePriceCB.setEnabled(enableUnderlier);

            callPutButton.setEnabled(enableUnderlier);

            boolean enableSymbol = symbolRB.isSelected() && symbolRB.isEnabled();
            symbolField.setEnabled(enableSymbol);
            symbolField.setEditable(enableSymbol);

            // Focus is requested later, after the enable changes have taken effect.
            SwingUtilities.invokeLater(() -> {
                if (enableUnderlier) {
                    underlierTextField.requestFocusInWindow();
                }
                if (enableSymbol) {
                    symbolField.requestFocusInWindow();
                }
            });
        }
    }

    /**
     * Lists the server's done-away destinations. If any starts with "~", only those are listed,
     * with the "~" removed; otherwise all are. Example: ["~X","Y"] lists X; ["X","Y"] lists X and
     * Y. The colour renderer always gets the full, unstripped list; nothing is added when the
     * server has none.
     */
    public void addDoneAwayDests() {
        OEDoneAwayDestinations doneAwayDests = OEServerConnection.getDoneAwayDestinations();
        if (doneAwayDests == null) {
            return;
        }

        List<String> destList = doneAwayDests.getDestinations();
        if (destList == null){
            return;
        }

        boolean haveOptionOnlyDest = false;
        for (String item : destList){
            if (item != null && item.startsWith("~")){
                haveOptionOnlyDest = true;
                break;
            }
        }

        // When option-only destinations ("~" prefix) exist, only those are listed, without the prefix
        for (String item : destList){
            if (item != null && (item.startsWith("~") == haveOptionOnlyDest)){
                if (haveOptionOnlyDest){
                    destinationComboBox.addItem(item.substring(1));
                } else {
                    destinationComboBox.addItem(item);
                }
            }
        }

        defaultDestinationColors.setDestinationList(new ArrayList<>(destList));
    }

    //////////////////////////////////////////////////////////////////
    ///////////////  Bean Get/Set Methods: properties  //////////////////////
    //////////////////////////////////////////////////////////////////
    public void setAccount(OEMessageAccount account)
    {
        // Selects by account number; any exception is printed and swallowed.
        try {
            if (account != null) {
                accountComboBox.setSelectedAccount(account.getAccountNumber());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void cancelButtonActionPerformed()
    {
        // Cancel only releases the dialog; nothing is sent.
        close();
    }

    public void okButtonActionPerformed()
    {
        // The free-text expiry and strike are checked first; the dialog closes only when doSend
        // reports the message went out.
        if (!validateExpMonth()) {
            return;
        }
        if (!validateStrikePrice()) {
            return;
        }
        if (doSend()) {
            close();
        }
    }

    //////////////////////////////////////////////////////////////////
    ///////////////  Private Helper Methods  //////////////////////
    //////////////////////////////////////////////////////////////////
    private void showError(String errorStr)
    {
        // Modal error over the parent window with the informational title; callers return null
        // right after.
        JOptionPane.showMessageDialog(
                getParent(),
                errorStr,
                OrderEntryStrings.resourceHandler.getString("message.title.informational"),
                JOptionPane.ERROR_MESSAGE
        );
    }

    /**
     * Builds the message from the dialog field by field and returns null after showing an error at
     * the first rejected input. Order size must be above 0; a zero fill is allowed only in create
     * modes; a fill needs a price above 0; underlier, position text and option symbol are
     * required.
     */
    private OEMessage createDoneAwayMessage(int messageType)
    {
        OEMessage message = OEMessageFactory.createOEMessage(messageType);
        int side = getSide();
        message.addField(new OEFieldTradeType(side));
        SymbolData selectedOptionSD = getSelectedOptionSymbolData();
        if (selectedOptionSD != null) {
            // The selected chain option's symbology goes in first; a typed symbol replaces field
            // 19 later.
            OEUtil.appendSymbology(selectedOptionSD, message);
        }
        int orderSize = ((Number) incOrderSize.getValue()).intValue();
        if (orderSize > 0) {
            message.addField(new OEFieldLong(22, orderSize));
        } else {
            showError(sizeErrorStr);
            return null;
        }
        int fillSize = ((Number) incFillSize.getValue()).intValue();
        if (fillSize > 0) {
            // Fill size goes into field 36 only when positive, so a create-mode message with zero
            // fill carries neither fill nor price.
            message.addField(new OEFieldLong(36, fillSize));
        } else if (!currentMode.isCreate()) {
            showError(sizeErrorStr);
            return null;
        }
        String valueStr = incPrice.getText();
        double price = 0.0;
        // Parsed with the option's server and display price bases, or -1 and 22 when no chain
        // option matches; unparsable text counts as price 0.
        if (!Util.isEmpty(valueStr)) {
            try {
                price = Util.parsePrice(
                        valueStr,
                        (selectedOptionSD != null ? selectedOptionSD.getServerPriceBase() : -1),
                        (selectedOptionSD != null ? selectedOptionSD.getDisplayPriceBase() : 22)
                );
            } catch (NumberFormatException e) {
                // an unparsable price is treated as no price
            }
        }
        if (price <= 0.0 && fillSize > 0) {
            showError(PRICE_ERR);
            return null;
        }
        // Field 27 is set to 1 here, so setAction's default for a missing field 27 does not apply
        // to messages built by this method.
        message.addField(new OEFieldLong(27, 1));
        if (fillSize > 0) {
            message.addField(new OEFieldDouble(62, price));
        }

        // Contract size comes from the selected chain strike; a typed strike gives 0 and adds no
        // field.
        int contrSize = getCurrentContractSize();
        if (contrSize > 0) {
            message.addField(new OEFieldLong(1298, contrSize));
        }

        // Only an OEMessageAccount selection adds account fields and re-types the message with a
        // field of ID messageType holding the account's ref ID; text typed into the editable combo
        // adds nothing.
        Object obj = accountComboBox.getSelectedItem();
        if (obj instanceof OEMessageAccount) {
            OEMessageAccount oema = (OEMessageAccount) obj;
            try {
                message.addField(new OEFieldString(24, oema.getAccountName()));
                message.addField(new OEFieldLong(60, oema.getAccountNumber()));
                OEFieldLong typeRefID = new OEFieldLong(messageType, oema.getRefID());
                message.setType(typeRefID);
            } catch (Exception e) {
                showError(ACCOUNT_ERR);
                return null;
            }
        }
        // Cash sets bit 1 and margin bit 2; with neither selected the type is 0.
        int atype = 0;
        if (cashRadio.isSelected()) {
            atype |= 1;
        } else if (marginRadio.isSelected()) {
            atype |= 2;
        }
        message.addField(new OEFieldAccountType(atype));
        message.addField(new OEFieldDateTime(orderDate.getTime()));

        // destStr stays "" unless the destination combo holds a String; the clearing check below
        // depends on that.
        String destStr = "";
        obj = destinationComboBox.getSelectedItem();
        if (obj instanceof String) {
            destStr = (String) obj;
            if (destStr.length() > 0) {
                message.addField(new OEFieldString(42, destStr));
            }
        }
        valueStr = (String) refIDCB.getSelectedItem();
        if (valueStr.trim().length() > 0) {
            message.addField(new OEFieldString(104, valueStr));
        }
        // Clearing with a fill needs a destination: fill 100 with an empty destination is
        // rejected, while fill 0 passes.
        if (clearOrderCheckbox.isSelected()) {
            message.addField(new OEFieldBoolean(226, true));
            if ((destStr.length() <= 0) && (fillSize > 0)) {
                showError(DEST_ERR);
                return null;
            }
        } else {
            message.addField(new OEFieldBoolean(226, false));
        }
        // The rate text goes into one of three fields by mode: 93 for flat, 92 for cents, 894 for
        // basis points; unparsable text rejects the whole message.
        valueStr = centsText.getText();
        try {
            double commAmount = Util.parseDouble(valueStr);
            if (flatRateRadio.isSelected()) {
                message.addField(new OEFieldDouble(93, commAmount));
            } else {
                if (centsRadio.isSelected()) {
                    message.addField(new OEFieldDouble(92, commAmount));
                } else {
                    message.addField(new OEFieldDouble(894, commAmount));
                }
            }
        } catch (NumberFormatException e) {
            showError(COMM_ERR);
            return null;
        }
        valueStr = otherFeeText.getText();
        double otherFee = 0.0;
        if (!Util.isEmpty(valueStr)) {
            try {
                otherFee = Util.parseDouble(valueStr);
            } catch (NumberFormatException e) {
                // an unparsable fee is treated as no fee
            }
        }
        // An unparsable or zero fee adds nothing; only a negative one is rejected.
        if (otherFee < 0) {
            showError(OTHER_FEE_ERR);
            return null;
        } else if (otherFee > 0) {
            message.addField(new OEFieldDouble(877, otherFee));
        }
        // Identity fields: the user's ID number and the connection ID in field 51; setAction later
        // leaves fields 51, 49 and 435 out of the action attributes.
        message.addField(OESettingsData.getIDNum());
        message.addField(
                new OEFieldLong(
                        51,
                        OEServerConnection.getConnectionID()
                )
        );

        // Everything after this needs a non-blank underlier: field 388 gets it upper-cased, then
        // expiry, strike, put/call, position and the symbol details follow.
        valueStr = underlierTextField.getText().toUpperCase();
        if (valueStr.trim().length() > 0) {
            message.addField(new OEFieldString(388, valueStr));
            // A chain expiry adds month and day fields; a typed String adds nothing; any other
            // selection is checked only for a null editor text, so an empty editor text passes.
            Object expMonth = expMonthCB.getSelectedItem();
            if (expMonth instanceof ExpireMonthComboBoxItem) {
                ExpireMonthComboBoxItem exp1Month = (ExpireMonthComboBoxItem) expMonth;
                GregorianCalendar expires = exp1Month.getCalendar();
                message.addField(new OEFieldString(377, OptionData.getExpireMonthOEString(expires)));
                message.addField(new OEFieldString(836, OptionData.getExpireDayOEString(expires)));
            } else if (expMonth instanceof String) {
                // ok
            } else {
                JTextField editor = (JTextField) expMonthCB.getEditor().getEditorComponent();
                String inputEditorString = editor.getText();
                if (inputEditorString == null) {
                    showError(doneAwayBundle.getString("AODA_Expire_Error"));
                    return null;
                }
            }
            // The strike comes either from a chain item or from typed text. Unparsable typed text
            // is shown as an error and no message is built.
            try {
                Object item = strikePriceCB.getSelectedItem();
                if (item instanceof StrikePriceItem) {
                    double strikePrice = ((StrikePriceItem) strikePriceCB.getSelectedItem()).getOptionData().getStrikePrice();
                    message.addField(new OEFieldDouble(379, strikePrice));
                } else if (item instanceof String) {
                    String strikePrice = (String) strikePriceCB.getSelectedItem();
                    message.addField(new OEFieldDouble(379, Double.valueOf(strikePrice)));
                }

            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                showError("Strike Price must be in 'dollars.cents' format.");
                return null;
            }

            // Field 378 is 1 for a call and 0 for a put; setupPutOrCall reads 0 as put and
            // anything else as call.
            int putCall = 0;

            if (callPutButton.isCallSelected()) {
                putCall = 1;
            }
            message.addField(new OEFieldLong(378, putCall));
            // Position text matching OptionsStrings' open label sends 0 and the close label sends
            // 1; any other text sends no position field but building continues.
            String positionStr = positionComboBox.getSelectedItem().toString();
            if (positionStr != null) {
                if (OptionsStrings.OPEN_LABEL.compareTo(positionStr) == 0) {
                    message.addField(new OEFieldLong(376, 0));
                } else if (OptionsStrings.CLOSE_LABEL.compareTo(positionStr) == 0) {
                    message.addField(new OEFieldLong(376, 1));
                }

                // The symbol text replaces field 19 and the "T" alternate ID; an empty symbol
                // rejects the message.
                valueStr = symbolField.getText().toUpperCase();
                if (valueStr.trim().length() > 0) {
                    message.replaceField(new OEFieldString(19, valueStr));
                    message.replaceField(new OEFieldSymbolAltId("T", valueStr));
                    // The underlier's attribute 1589, when present, is sent as text in field 882.
                    if (subscribedSymbolData != null) {
                        SymbolAttributeData issuerAD = subscribedSymbolData.getAttribute(1589);
                        if (issuerAD != null) {
                            message.addField(new OEFieldString(882, issuerAD.toString()));
                        }
                    }
                    // A chain strike supplies the instrument type and exercise type; a typed
                    // strike sends exercise type -1.
                    if (strikePriceCB.getSelectedItem() instanceof StrikePriceItem) {
                        OptionData optionData = ((StrikePriceItem) strikePriceCB.getSelectedItem()).getOptionData();
                        if (optionData != null) {
                            OEUtil.addInstrumentType(message, optionData.getTSymInfo().getType());
                            message.addField(new OEFieldOptionExerciseType(1397, optionData.getExerciseType()));
                        }
                    } else {
                        message.addField(new OEFieldOptionExerciseType(1397, -1));
                    }
                    // Field 245 is 4 for an option on a future and 2 otherwise.
                    if ((selectedOptionSD != null) && selectedOptionSD.isFutureOption()) {
                        message.addField(new OEFieldLong(245, 4));
                    } else {
                        message.addField(new OEFieldLong(245, 2));
                    }

                    // Currency is always taken from the combo, whichever path chose it.
                    OEUtil.addCurrency(message, currencyComboBox.getSelectedCurrency());
                    // The separator or no selection sends exchange -1.
                    ExchangeCode exchangeCode = getExchangeCode();
                    int exchangeId = (exchangeCode != null) ? exchangeCode.getExchangeCodeInt() : -1;
                    message.addField(new OEFieldExchange(exchangeId));

                    String blotterCode = (String) blotterCodeComboBox.getSelectedItem();
                    if ((blotterCode != null) && (blotterCode.length() > 0)) {
                        message.replaceField(new OEFieldString(813, blotterCode));
                    }

                    // The underlier's exchange goes into field 694 only when it is non-zero.
                    if (subscribedSymbolData != null) {
                        int exchange = subscribedSymbolData.getExchangeInt();
                        if (exchange != 0) {
                            message.addField(new OEFieldExchange(694, exchange));
                        }
                    }

                    // Each target identifier is sent only when set; selectedTargetRefID defaults
                    // to "", so field 271 is sent even when empty.
                    if (isTargetRelated) {
                        if (selectedPortfolioTargetID != 0) {
                            message.addField(new OEFieldLong(36903, selectedPortfolioTargetID));
                        }
                        if (selectedTargetID != null) {
                            message.addField(new OEFieldString(270, selectedTargetID));
                        }
                        if (selectedTargetIDStr != null) {
                            message.addField(new OEFieldString(194, selectedTargetIDStr));
                        }
                        if (selectedTargetRefID != null) {
                            message.addField(new OEFieldString(271, selectedTargetRefID));
                        }
                    }

                } else {
                    showError(doneAwayBundle.getString("DoneAway_SymbolError"));
                    return null;
                }
            } else {
                showError(AODA_POS_ERR);
                return null;
            }
        } else {
            showError(doneAwayBundle.getString("DoneAway_UnderlyerError"));
            return null;
        }
        // Index 0 is the blank entry added by getSubAccountListWithBlank, so only a real
        // sub-account is sent; empty texts are skipped.
        if (UserData.getMasterUser().isFeatureEnabled(103)) {
            if (subAccountComboBox.getSelectedIndex() > 0) {
                SubAccount subAccount = (SubAccount) subAccountComboBox.getSelectedItem();
                message.replaceField(new OEFieldString(1327, subAccount.getName()));
            }
            String memo = memoTextField.getText();
            if (!Strings.isNullOrEmpty(memo)) {
                message.replaceField(new OEFieldString(883, memo));
            }
            String customText1 = customText1TextField.getText();
            if (!Strings.isNullOrEmpty(customText1)) {
                message.replaceField(new OEFieldString(1318, customText1));
            }
            String customText2 = customText2TextField.getText();
            if (!Strings.isNullOrEmpty(customText2)) {
                message.replaceField(new OEFieldString(1319, customText2));
            }
            String customText3 = customText3TextField.getText();
            if (!Strings.isNullOrEmpty(customText3)) {
                message.replaceField(new OEFieldString(1563, customText3));
            }
        }

        // With the clearing-broker feature on, a selected broker goes into field 826.
        if (FeatureData.useClearingBroker()) {
            String clrBkr = clearingBrokerPanel.getSelectedClearingBroker();
            if (clrBkr != null) {
                message.addField(new OEFieldString(826, clrBkr));
            }
        }
        return message;
    }

    /**
     * EDIT builds a type 497 message that keeps the loaded message's time (field 110) and order
     * ID. With a loaded message, the action is 9 when the fill equals the order and the leaves
     * value is above 0, or the fill is 0 with a positive order; otherwise 12. Order 100, fill 100,
     * leaves 30 gives 9; order 100, fill 40 gives 12. Other modes use createThenSend.
     */
    private boolean doSend()
    {
        boolean messageSent = false;
        if (currentMode == OEAccountDoneAway.MODE.EDIT) {
            OEMessage message = createDoneAwayMessage(497);
            if (message != null) {
                OEField origTime
                        = (originalMessage == null)
                        ? null
                        : originalMessage.getOEField(110);
                if (origTime != null) {
                    message.replaceField(origTime);
                }

                boolean success = true;
                // sourceOrderID comes from field 17 of the loaded message.
                message.replaceField(sourceOrderID);

                // Leaves come from field 37, else field 24639; with neither, the edit is refused
                // with the size error.
                if (originalMessage != null) {
                    int orderSize = incOrderSize.getInteger();
                    int fillSize = incFillSize.getInteger();
                    OEFieldLong leavesField = originalMessage.getLong(37);
                    boolean hasFills = false;
                    if (leavesField != null) {
                        hasFills = leavesField.getInteger() > 0;
                    } else {
                        // we don't have the orders leaves, we must have fillSize for replace
                        leavesField = originalMessage.getLong(24639);
                        if (leavesField != null) {
                            hasFills = leavesField.getInteger() > 0;
                        }  else {
                            success = false;
                            showError(sizeErrorStr);
                        }
                    }
                    if (success) {
                        if (((fillSize == orderSize) && hasFills) || ((fillSize == 0) && (orderSize > 0))) {
                            message.addField(new OEFieldAction(9));
                        } else {
                            message.addField(new OEFieldAction(12));
                        }
                    }
                }
                if (success) {
                    // The message runs through the plugin action first; only when every sub-action
                    // completes are fields 26, 87 and 384 copied from the action's message, the
                    // message sent and the action marked complete.
                    MultiOrderAction multiOrderAction = setAction(message);
                    multiOrderAction.finish();
                    messageSent = multiOrderAction.allSubActionsCompleted();
                    if (messageSent) {
                        List<NeoAction> actionList = multiOrderAction.getActions();
                        if (!actionList.isEmpty()) {
                            NeoAction action = actionList.get(0);
                            if (action instanceof OrderAction) {
                                OrderAction orderAction = (OrderAction) action;
                                OEMessage actionMessage = orderAction.getOEMessage();
                                message.replaceField(actionMessage.findField(26));
                                message.replaceField(actionMessage.findField(87));
                                message.replaceField(actionMessage.findField(384));
                                OEServerConnection.sendMessage(message);
                                messageSent = true;
                                multiOrderAction.setOrderCompleted(true);

                            }
                        }
                    }
                }

            } else {
                messageSent = false;
            }
        } else {
            messageSent = createThenSend();
        }
        // If messageSent is false the dialog stays open without telling the user why.
        if (!messageSent) {
            logger.warn("Option Done Away order not sent");
        }
        return messageSent;

    }

    /**
     * Creates a new order of type 197 with a fresh order ID from the connection ID and the next
     * sequence number, then follows the same action-then-send path as edit mode.
     */
    private boolean createThenSend()
    {
        boolean messageSent = false;
        OEMessage message = createDoneAwayMessage(197);
        if (message != null) {
            // replaceField sets the new ID even if the built message already carried one.
            message.replaceField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber()));
            MultiOrderAction multiOrderAction = setAction(message);
            multiOrderAction.finish();
            messageSent = multiOrderAction.allSubActionsCompleted();
            if (messageSent) {
                List<NeoAction> actionList = multiOrderAction.getActions();
                if (!actionList.isEmpty()) {
                    NeoAction action = actionList.get(0);
                    if (action instanceof OrderAction) {
                        OrderAction orderAction = (OrderAction) action;
                        OEMessage actionMessage = orderAction.getOEMessage();
                        message.replaceField(actionMessage.findField(26));
                        message.replaceField(actionMessage.findField(87));
                        message.replaceField(actionMessage.findField(384));
                        OEServerConnection.sendMessage(message);
                        messageSent = true;
                        multiOrderAction.setOrderCompleted(true);
                    }
                }
            }
        } else {
            messageSent = false;
        }
        return messageSent;
    }

    // Exchange of the typed option symbol from the chain, exchange code 12 when the chain doesn't know it.
    private OEField createExchangeField()
    {
        int exchange = 12;
        String optionString = symbolField.getText().toUpperCase();
        OptionData optionData = optionChain.findOptionData(optionString);
        if (optionData != null) {
            exchange = optionData.getTSymInfo().getExchangeInt();
        }
        return new OEFieldExchange(exchange);
    }

    /**
     * Returns null without a chain, without a chain option matching the symbol text, or without
     * its TSymInfo; otherwise a cached or newly made SymbolData.
     */
    private SymbolData getSelectedOptionSymbolData()
    {
        SymbolData symbolData = null;
        if (optionChain != null) {
            OptionData optionData = getSelectedOptionData();
            if (optionData != null) {
                TSymInfo tSymInfo = optionData.getTSymInfo();
                if (tSymInfo != null) {
                    symbolData = getOrCreateDummySymbolData(tSymInfo);
                }
            }
        }
        return symbolData;
    }

    /**
     * Builds SymbolData from chain info without a live subscription: flagged as an option, given
     * the info's alternate IDs, and cached under the display-with-exchange key so repeated lookups
     * for one contract return the same object. The cache is emptied when another underlier is
     * subscribed.
     */
    private SymbolData getOrCreateDummySymbolData(TSymInfo inTSymInfo)
    {
        if (inTSymInfo == null) {
            return null;
        }
        SymbolData returnSymbolData;
        String symbolKey = inTSymInfo.getSymbolDisplayWithExchange();
        returnSymbolData = optionSymbolDataMap.get(symbolKey);
        if (returnSymbolData != null) {
            StringOut.println("Found Option symbol data in cache for " + symbolKey);
            return returnSymbolData;
        }
        if (returnSymbolData == null) {
            SymbologyInfo symbologyInfo = new SymbologyInfo(inTSymInfo.getSymbol());
            symbologyInfo.setSymbolType(inTSymInfo.getTypeCode());
            returnSymbolData = SymbolDataFactory.newInstance(symbologyInfo.getSubscribedString(), true, UserData.getMasterUser());
            returnSymbolData.setTSymInfo(inTSymInfo, false);
            returnSymbolData.setIsOption(true);
        }
        if (returnSymbolData != null) {
            final Map<String, String> altIDMap = inTSymInfo.getAlternateIDs();
            if (altIDMap != null) {
                for (String altIdKey : altIDMap.keySet()) {
                    final String name = altIDMap.get(altIdKey);
                    returnSymbolData.addAlternateID(altIdKey, name);
                }
            }
        }
        if (returnSymbolData != null) {
            StringOut.println("Putting fabricated Option symbol data in cache for " + symbolKey);
            optionSymbolDataMap.put(inTSymInfo.getSymbolDisplayWithExchange(), returnSymbolData);
        }
        return returnSymbolData;
    }

    /**
     * @return the OptionData that matches the user supplied Option symbol.
     */
    private OptionData getSelectedOptionData()
    {
        OptionData optionData = null;
        String optionString = symbolField.getText().toUpperCase();
        final OptionChain oc = optionChain;
        optionData = oc.findOptionData(optionString);

        // When the option's TSymInfo has an alternate ID map without "T", the info's symbol is put
        // into that map as "T".
        if (optionData != null) {
            TSymInfo tSymInfo = optionData.getTSymInfo().getRentazoTSymInfo();
            if (tSymInfo != null) {
                final Map<String, String> map = tSymInfo.getAlternateIDs();
                if ((map != null) && (!map.containsKey("T"))) {
                    String optionTickerSymbol = tSymInfo.getSymbol();
                    map.put("T", optionTickerSymbol);
                }
            }
        }
        return optionData;
    }

    /**
     * Releases both symbol subscriptions and the chain, hides the dialog, cleans up helper
     * plugins, disposes the toggle, removes the failure listener and disposes the window. OK,
     * Cancel and the window's close box all end here.
     */
    private void close()
    {
        unsubscribeSymbol(subscribedSymbolData);
        unsubscribeOptionSymbol(subscribedOptionSymbolData);
        unsubscribeOptionChain();

        setVisible(false);
        for (NeoPlugin plugin : registeredHelperPlugins) {
            plugin.cleanup();
        }
        if (callPutButton != null) {
            callPutButton.dispose();
        }
        UserData.getMasterUser().getPortfolio().removeSubscriptionFailedListener(subscriptionFailedListener);
        dispose();
    }

    /**
     * A non-empty symbol is subscribed with optionSymbolListener and its data kept; an empty one
     * drops the reference and rebuilds the symbol from the strike selection.
     */
    private void subscribeOptionSymbol(String optionSymbol)
    {
        if ((optionSymbol != null) && (optionSymbol.length() > 0)) {
            String tmpSymbol = optionSymbol.trim().toUpperCase();

            // Subscribe using the symbol
            subscribedOptionSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(tmpSymbol),
                                                                                                          optionSymbolListener);
        }
        else {

            // Force unsubscription of the option symbol
            subscribedOptionSymbolData = null;
            setOptionSymbolFromStrikeCBSelection();
        }
    }

    // Implement the OptionDataRefreshListener interface.
    @Override
    public void dataRefreshed(OptionData data)
    {
        // Queued onto the event thread; chain-driven refreshes are not orphans.
        SwingUtilities.invokeLater(() -> dataRefreshed2(data));
    }

    /**
     * OptionDataRefreshListener's dataRefreshed method needs to execute with [Swing event thread]
     */
    private void dataRefreshed2(OptionData data)
    {
        // Non-orphan refresh: the chain's selected option supplies the price bases and increments.
        dataRefreshed2(data, false);
    }

    /**
     * OptionDataRefreshListener's dataRefreshed method needs to execute with [Swing event thread]
     */
    private void dataRefreshed2(OptionData data, boolean isOrphan)
    {
        // check for error.
        if (data.getError() != 0) {
            // On an error nothing happens until the data is complete; then the underlier is marked
            // red (free-text mode), the symbol is rebuilt and the subscription dropped.
            if (data.isComplete()) {
                underlierTextField.setBackground(Color.RED);
                underlierTextField.setForeground(Color.WHITE);
                setOptionSymbolFromStrikeCBSelection();
                // We've received an error, so unsubscribe and stop.
                getOCPortfolio().unsubscribeOrphanOptionData(data, this);
            }
            return;
        }

        // Success clears the red marking, so the dialog returns to chain mode.
        underlierTextField.setBackground(Color.WHITE);
        underlierTextField.setForeground(Color.BLACK);
        // unsubscribe now that we're finished
        getOCPortfolio().unsubscribeOrphanOptionData(data, this);

        // set underlier if it's empty
        String underlier = data.getUnderlierDisplayString();
        // The underlier text is replaced when it is empty, when nothing is subscribed, or when the
        // subscribed underlier differs from the option's.
        if (Util.isEmpty(underlierTextField.getText()) || (subscribedSymbolData == null)
            || (!subscribedSymbolData.getSymbologyInfo().getSymbologySymbolString().equalsIgnoreCase(underlier))) {
            underlierTextField.setText(underlier);
        }

        saveStateFromOptionsData(data);

        // An orphan with an unchanged underlier only refreshes the lists from the current chain;
        // otherwise the option's underlier is subscribed, which fetches a new chain.
        if (isOrphan && isUnderlierUnchanged(data.getUnderlier())) {

            // trigger update with current option chain
            updateFieldsQuietly(getOptionChain(), null, false);
        }
        else {
            // underlier changed so re-subscribe
            subscribeUnderlierSymbol(data.getUnderlier());
        }

        // An orphan uses its own subscribed data; a chain refresh uses the option selected from
        // the chain.
        SymbolData selectedOptionSD = isOrphan ? subscribedOptionSymbolData : getSelectedOptionSymbolData();
        if (selectedOptionSD != null) {
            // Two extra price digits, at most 8, unless the server base is 22: 4 display digits
            // become 6, 7 become 8.
            int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits(selectedOptionSD.getDisplayPriceBase());
            if (selectedOptionSD.getServerPriceBase() != 22) {
                maxFractionDigits = Math.min(maxFractionDigits + 2, 8);
            }
            localPriceFormat.setMaximumFractionDigits(maxFractionDigits);
            localPriceFormat.setPriceBases(selectedOptionSD.getServerPriceBase(), selectedOptionSD.getDisplayPriceBase());
        }
        // The spinners step by the option's size increment, or without one when no symbol data is
        // found.
        incOrderSize.setIncrement(isOrphan ? subscribedOptionSymbolData : getSelectedOptionSymbolData());
        incFillSize.setIncrement(isOrphan ? subscribedOptionSymbolData : getSelectedOptionSymbolData());
    }

    /**
     * Skips unchanged underliers. Otherwise it clears the option symbol unless one is being
     * entered, resets the exchange to code 13, empties both lists, and either refreshes from the
     * current chain when the text matches the current subscription, or drops the old underlier,
     * chain and symbol cache and subscribes the new one. The chain follows once
     * UnderlierSymbolListener sees it complete.
     */
    private void subscribeUnderlierSymbol(String newUnderlier)
    {
        if (isUnderlierUnchanged(newUnderlier)) {
            return;
        }

        // A symbol being entered on the symbol path is kept so it can still be matched against the
        // new chain.
        final boolean hasOptionSymbol = symbolRB.isSelected() && symbolRB.isEnabled() && !Util.isEmpty(symbolField.getText(), true);

        if (!hasOptionSymbol) {
            symbolField.setText("");
        }

        // Reset the exchange selection to its default.
        exchangeComboBox.setSelectedItem(ExchangeCode.findExchangeCode(13));
        // Recorded before subscribing, so repeated Enter or focus loss with the same text is
        // skipped.
        previousUnderlier = newUnderlier;

        // translate the new underlier if possible.
        String newSubscribeUnderlier = newUnderlier.toUpperCase();
        // The portfolio translates the typed text into its subscribe form, used only for the
        // comparison below.
        newSubscribeUnderlier = UserData.getMasterUser().getPortfolio().getSubscribeString(newSubscribeUnderlier);

        String currentSubscribeString = getSubscribedSymbolString();
        String currentSymbolDataDisplayString = getCurrentSymbolDataDisplayString();

        // Empty expiration dropdown list and strike combo.
        // If they do not empty then when subscriptionmessage is handled and setselecteditme is done
        // they will fire action event and to premature null pointer exception as strike price parameters
        //  will be null.
        expMonthCB.removeAllItems();
        strikePriceCB.removeAllItems();

        // Matching either the subscribe string or the display string, for the raw or translated
        // text, avoids a resubscription.
        if (newSubscribeUnderlier.equalsIgnoreCase(currentSubscribeString) || newSubscribeUnderlier.equalsIgnoreCase(
                currentSymbolDataDisplayString) || newUnderlier.equalsIgnoreCase(currentSubscribeString) || newUnderlier.equalsIgnoreCase(
                currentSymbolDataDisplayString)) {
            updateFieldsQuietly(getOptionChain(), null, false);
        }
        else {
            // The next chain update treats this as a new underlier and selects the first expiry
            // and strike.
            underlierChanged = true;
            unsubscribeSymbol(subscribedSymbolData);
            unsubscribeOptionChain();
            optionSymbolDataMap.clear();
            subscribedSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(newUnderlier),
                                                                                                    underlierSymbolListener);
        }
    }

    /**
     * Expiry display text, used to compare remembered and listed expiries.
     */
    private static String calcDateString(GregorianCalendar calendar)
    {
        return OptionData.getExpireDateDisplayString(calendar);
    }

    // we are never priority
    @Override
    public boolean ocPriorityConflict()
    {
        return false;
    }

    @Override
    public boolean ocConflictReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData)
    {
        // Claims the conflict only for the current underlier, and asks the user to resolve it only
        // while the chain has no user choice; returns false for other underliers.
        if ((subscribedSymbolData != null) && (subscribedSymbolData.equalsIgnoreCenter(underlierSymbolData))) {
            if (optionChain.getUserSelectedConflictData() == null) {
                OCExchangeConflictUtil.ocHandleConflictReceived(this, errorCode, optionChain, underlierSymbolData);
            }

            return true;
        }
        return false;
    }

    /**
     * @param optionChain      the option chain the server returned to us
     * @param underlierSymbolData the underlier symbol associated with the underlier
     */
    @Override
    public void ocDataReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData)
    {
        // make sure we were have underlier symbol listeners and underlier symbol
        if ((subscribedSymbolData != null) && (subscribedSymbolData.equalsIgnoreCenter(underlierSymbolData))) {
            // An error for the current underlier is dropped without a message; chains for any
            // other underlier are unsubscribed.
            if (errorCode != 0) {
                return;
            }
            logger.debug("Option chain data received");
            SwingUtilities.invokeLater(() -> updateFieldsQuietly(optionChain, underlierSymbolData, underlierChanged));

        }
        else {
            // stray option chain for a different underlier. Unsubscribe.
            unsubscribeOptionChain(optionChain);
        }
    }

    /**
     * Rebuilds the expiry and strike lists with the combo listeners detached, reselecting the
     * remembered contract or, for a new underlier, the first expiry and strike. It then reattaches
     * the listeners, clears the remembered state, copies the new underlier's symbol and currency,
     * refreshes OK and tells plugins the selection. The lists stay as they are without an
     * OCPortfolio or option info.
     */
    private void updateFieldsQuietly(OptionChain optionChain, SymbolData underlierSymbolData, boolean underlierChanged)
    {
        OCPortfolio ocPortfolio = getOCPortfolio();
        // make sure we have properly subscribed to the ocPortfolio
        if (ocPortfolio != null) {
            // The chain is stored even when it has no option info yet.
            setOptionChain(optionChain);
            if (optionChain != null && optionChain.getHaveOptionInfo()) {
                strikePriceCB.removeActionListener(strikeComboListener);
                expMonthCB.removeActionListener(expMonthListener);
                expMonthModel.removeAllElements();
                int monthIndex = -1;
                int strikeIndex = -1;

                // An option symbol counts only when the symbol path is active, its text is
                // non-blank, and the chain knows that text or the subscribed option's symbol.
                final boolean hasOptionSymbol = symbolRB.isSelected() && symbolRB.isEnabled() && !Util.isEmpty(
                        symbolField.getText(), true) && (optionChain.findOptionData(symbolField.getText()) != null
                                                         || (subscribedOptionSymbolData != null && optionChain.findOptionData(
                        subscribedOptionSymbolData.getTSymInfo().getSymbol()) != null));

                if (underlierChanged && !hasOptionSymbol) {
                    monthIndex = 0;
                    strikeIndex = 0;
                    // Do not change call/put selection here if we come into the dialog via the "Edit" mode
                    if (currentMode != OEAccountDoneAway.MODE.EDIT && !isTargetRelated) {
                        // Edit and target-related dialogs keep the call/put side loaded from the
                        // message.
                        optionIsCall = true;
                    }
                }
                String selectedDate = null;
                if (expDate != null) {
                    selectedDate = calcDateString(expDate);
                }

                // look to see if displaying as roots.
                OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
                // The roots option lists one entry per option root, so an expiry can appear more
                // than once; otherwise one entry per date.
                boolean isDisplayAsRoots = globalDefaults.getBooleanProperty(null, "preference.defaults.displayOptionExpireAsRoots", false);
                if (isDisplayAsRoots) {
                    // A root matches when its date text equals the remembered expiry and also the
                    // remembered type, exchange and root, where -1 or null matches anything; the
                    // last match wins.
                    OptionRootData[] rootArray = optionChain.getOptionRoots(optionTypeBitSet, exerciseTypeBitSet);
                    for (int i = 0; i < rootArray.length; i++) {
                        OptionRootData root = rootArray[i];
                        if (root != null) {
                            String optionDate = calcDateString(root.getRootExpire());
                            if ((selectedDate != null) && (optionDate.equalsIgnoreCase(selectedDate.toUpperCase()))) {
                                // if looking for all option types (weird) or found matching
                                // Then choose this expire date as the default.
                                if ((optionType == -1) || (optionType == root.getRootOptionType())) {
                                    // if looking for all exchanges (weird) or matching exchange
                                    if ((optionExchange == -1) || (optionExchange == root.getRootExchange())) {
                                        if ((optionRoot == null) || (optionRoot.equals(root))) { // if we've not yet been selected a specific root, or this is it
                                            monthIndex = i;
                                        }
                                    }
                                }

                            }
                            ExpireMonthComboBoxItem item = new ExpireMonthComboBoxItem(root.getRootExpire(), root);
                            expMonthModel.addElement(item);
                        }
                    }
                }
                else {
                    // In date mode only the remembered expiry date decides the match; the last
                    // match wins.
                    GregorianCalendar[] calendarArray = optionChain.getOptionDates(optionTypeBitSet, exerciseTypeBitSet);
                    for (int i = 0; i < calendarArray.length; i++) {
                        if (calendarArray[i] != null) {
                            String optionDate = calcDateString(calendarArray[i]);
                            if ((selectedDate != null) && (optionDate.equalsIgnoreCase(selectedDate.toUpperCase()))) {
                                monthIndex = i;
                            }
                            ExpireMonthComboBoxItem item = new ExpireMonthComboBoxItem(calendarArray[i]);
                            expMonthModel.addElement(item);
                        }
                    }
                }
                // The call/put side is set before the strikes load, because loadStrikeList reads
                // the toggle.
                if (optionIsCall) {
                    callPutButton.setCallSelected();
                }
                else {
                    callPutButton.setPutSelected();
                }
                // loadStrikeList returns the index of the remembered strike, or 0 when none
                // matches.
                if (monthIndex >= 0) {
                    strikeIndex = loadStrikeList(optionChain, monthIndex);
                }
                // Indices are bounds-checked, since a remembered index can exceed a shorter list.
                if ((monthIndex >= 0) && (monthIndex < expMonthCB.getItemCount())) {
                    expMonthCB.setSelectedIndex(monthIndex);
                }
                if ((strikeIndex >= 0) && (strikeIndex < strikePriceCB.getItemCount())) {
                    strikePriceCB.setSelectedIndex(strikeIndex);
                    setOptionSymbolFromStrikeCBSelection();
                }
                // Listeners return only now, so the rebuild itself fired no expiry or strike
                // handlers.
                strikePriceCB.addActionListener(strikeComboListener);
                expMonthCB.addActionListener(expMonthListener);
                // The remembered contract has been applied; clearing it keeps it from steering
                // later rebuilds.
                strikePrice = -1;
                optionType = -1;
                optionExchange = -1;
                optionRoot = null;
                expDate = null;
            }
        }
        if (underlierChanged && (underlierSymbolData != null)) {
            underlierTextField.setText(underlierSymbolData.getPreferredSymbolString());
            underlierTextField.selectAll();
            if (currentMode != OEAccountDoneAway.MODE.EDIT) {
                // Attribute 0x0102 holds a currency name; outside edit mode the currency follows
                // the new underlier.
                SymbolAttributeData sad = underlierSymbolData.getAttribute(0x0102);
                if (sad != null) {
                    Currency usCurrency = Currencies.getCurrencyByName((String) sad.getValue());
                    currencyComboBox.setSelectedCurrency(usCurrency.getID());
                }
            }
        }
        // underlierChanged is consumed by the first update after a subscription.
        underlierChanged = false;
        updateOKButtonState();
        // Let plugins know about the currently selected option symbol
        notifyPluginsSymbolChanged();
    }

    /**
     * Fires events 1 and 11 only when the chain-selected option differs from the subscribed option
     * symbol.
     */
    private void notifyPluginsSymbolChanged()
    {
        final SymbolData sd = getSelectedOptionSymbolData();
        if (sd != null && isDifferenOptionSymbolData(sd)) {
            notifyPlugins(new AutoPluginActionEvent(sd, 1, sd));
            notifyPlugins(new AutoPluginActionEvent(sd, 11, sd));
        }
    }

    // Return true if new SymbolData is different with subcribedOptionSymbolData
    private boolean isDifferenOptionSymbolData(SymbolData optionSD)
    {
        // Missing subscription or info counts as different; otherwise the two TSymInfo values are
        // compared.
        if (subscribedOptionSymbolData != null) {
            TSymInfo inTSymInfo = optionSD.getTSymInfo();
            TSymInfo subscribedTSymInfo = subscribedOptionSymbolData.getTSymInfo();
            if (inTSymInfo != null && subscribedTSymInfo != null) {
                return !inTSymInfo.getRentazoTSymInfo().equals(subscribedTSymInfo.getRentazoTSymInfo());
            }
        }
        return true;
    }

    /**
     * Looks up the portfolio subscriber named "OCPortfolio" once and keeps it.
     */
    public OCPortfolio getOCPortfolio()
    {
        if (ocPortfolio == null) {
            ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
        }
        return ocPortfolio;
    }

    private OptionChain getOptionChain()
    {
        return optionChain;
    }

    private void setOptionChain(OptionChain optionChain)
    {
        this.optionChain = optionChain;
    }

    /**
     * Removes the underlier listener registered for that data.
     */
    private void unsubscribeSymbol(SymbolData symbolData)
    {
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, underlierSymbolListener);
    }

    /**
     * Removes the option symbol listener registered for that data.
     */
    private void unsubscribeOptionSymbol(SymbolData symbolData)
    {
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, optionSymbolListener);
    }

    /**
     * Subscribes the chain for the underlier's subscribe string and exchange; data returns through
     * ocDataReceived. Without an underlier nothing happens.
     */
    public void subscribeOptionChain()
    {
        SymbologyInfo info = getOCSubscribeSymbologyInfo();
        if (info != null) {
            getOCPortfolio().subscribeOptionChain(info, this);
        }
    }

    /**
     * Drops the chain currently held by the dialog.
     */
    public void unsubscribeOptionChain()
    {
        OptionChain oldOptionChain = getOptionChain();
        unsubscribeOptionChain(oldOptionChain);
    }

    /**
     * @param optionChain oldOptionChain
     */
    public void unsubscribeOptionChain(OptionChain optionChain)
    {
        // Stops this dialog from listening and unsubscribes the chain's underlier string from the
        // portfolio.
        if (optionChain != null) {
            optionChain.removeDataReceivedListener(this);
            logger.debug("Unsubscribed " + optionChain.getSymbolData().getSubscribedSymbolString() + " from Option Chain");
            getOCPortfolio().unsubscribe(optionChain.getSymbolData().getSubscribedSymbolString());
        }
    }

    /**
     * Flat rate shows the amount as 0.00 and zeroes the total.
     */
    private void flatRateRadioActionPerformed()
    {
        centsTextFormat.setMinimumFractionDigits(2);
        centsText.setText(centsTextFormat.format(0L));
        totalCommText.setText(priceFormat.format(0L));
    }

    /**
     * Cents drop the minimum decimals to 0, so the rate shows "0" while the total still shows
     * 0.00.
     */
    private void centsRadioActionPerformed()
    {
        centsTextFormat.setMinimumFractionDigits(0);
        centsText.setText(centsTextFormat.format(0L));
        totalCommText.setText(priceFormat.format(0L));
    }

    /**
     * Basis points show the rate as 0.00 and zero the total.
     */
    private void basisPointsRadioActionPerformed()
    {
        centsTextFormat.setMinimumFractionDigits(2);
        centsText.setText(centsTextFormat.format(0L));
        totalCommText.setText(priceFormat.format(0L));
    }

    /**
     * OK is enabled only with a non-blank underlier (free-text mode) or option symbol (chain
     * mode), order and fill above 0, fill not above order, and a price of at least 0.00001. Order
     * 100, fill 100, price 1.25 enables it; fill 120 disables it.
     */
    private void updateOKButtonState()
    {
        int orderSize = incOrderSize.getInteger();
        int fillSize = incFillSize.getInteger();
        double price = incPrice.getDouble();
        boolean enableOkButton = true;

        if( nonSupportedInstrumentMode() )
        {
            if( underlierTextField.getText().trim().equals( "" )
                    || ( orderSize <= 0 ) || ( fillSize <= 0 ) || ( fillSize > orderSize )
                    || ( ( price < 0.00001 ) && ( fillSize > 0 ) ) ) // (price < 0.00001) means 0 under precision
            {
                enableOkButton = false;
            }
        }
        else
        {
            if( ( symbolField.getText().trim().equals( "" ) )
                    || ( orderSize <= 0 ) || ( fillSize <= 0 ) || ( fillSize > orderSize )
                    || ( ( price < 0.00001 ) && ( fillSize > 0 ) ) ) // (price < 0.00001) means 0 under precision
            {
                enableOkButton = false;
            }
        }

        // setEnabled is called only on a real change.
        if( okButton.isEnabled() != enableOkButton )
        {
            okButton.setEnabled( enableOkButton );
        }
    }

    /**
     * Runs with both ignore flags up so its own size writes do not loop back. In edit mode for a
     * target, the order size is capped at the loaded order size plus the target's leaves: 100 plus
     * 50 caps a typed 200 at 150. Then the fill follows the order: copied when partial fills are
     * off, only lowered when on (order 80, fill 90 gives 80).
     */
    private void orderSizeChangedCheckValid()
    {
        ignoreFillSizeChange = true;
        ignoreOrderSizeChange = true;

        try
        {
            NTarget target = associatedNTarget;

            if( isTargetRelated && ( currentMode == OEAccountDoneAway.MODE.EDIT ) && ( target != null ) && ( originalMessage != null ) )
            {
                // The loaded order size comes from field 22, else field 24638, and is 0 when
                // neither is present.
                OEFieldLong orderSizeField = originalMessage.getLong( 22 );

                if( orderSizeField == null )
                {
                    orderSizeField = originalMessage.getLong( 24638 );
                }

                int origOrderSize = 0;

                if( orderSizeField != null )
                {
                    origOrderSize = orderSizeField.getInteger();
                }

                int tgtLvsQty = 0;

                if( target != null )
                {
                    tgtLvsQty = target.getLeavesQuantity();
                }

                int orderSize = incOrderSize.getInteger();
                int maxOrderSize = origOrderSize + tgtLvsQty;

                if( orderSize > maxOrderSize )
                {
                    setOrderSize( maxOrderSize );
                }
            }

            int orderSize = incOrderSize.getInteger();

            if( allowPartialFills )
            {
                if( orderSize < incFillSize.getInteger() )
                {
                    setFillSize( orderSize );
                }
            }
            else
            {
                setFillSize( orderSize );
            }
        }
        finally
        {
            ignoreFillSizeChange = false;
            ignoreOrderSizeChange = false;
        }

        // Plugins get event 4 with the order size text once the flags are down again.
        notifyPlugins( new AutoPluginActionEvent( incOrderSize, 4, incOrderSize.getText() ) );

        updateOKButtonState();
        adjustTotalCommission();
    }

    /**
     * Empty text or a lone "." gives 0. Flat rate: the total is the amount. Cents: fill × cents /
     * 100, so 200 × 1.5 gives 3.00. Basis points: fill × price × points / 10000, so 100 × 2.50 ×
     * 10 gives 0.25, or 0 with no price. The fill size, not the order size, is the unit count.
     */
    private void adjustTotalCommission()
    {
        String centsString = centsText.getText();

        if( ( centsString.equals( "." ) ) || ( centsString.length() == 0 ) )
        {
            totalCommText.setText( priceFormat.format( 0L ) );
        }
        else
        {
            try
            {
                // Parsed with the default locale's number format, which reads the leading number
                // and stops at the first character it cannot use.
                double commAmount = NumberFormat.getNumberInstance().parse( centsString ).doubleValue();
                int numUnits = ( (Number)incFillSize.getValue() ).intValue();
                double totalComm;

                if( flatRateRadio.isSelected() )
                {
                    totalComm = commAmount;
                }
                else if( basisPointsRadio.isSelected() )
                {
                    String priceStr = incPrice.getText();

                    if( !priceStr.equals( "" ) )
                    {
                        SymbolData selectedOptionSD = getSelectedOptionSymbolData();
                        double pricePerShare = Util.parsePrice( priceStr, selectedOptionSD != null ? selectedOptionSD.getServerPriceBase() : -1, selectedOptionSD != null ? selectedOptionSD.getDisplayPriceBase() : 22 );

                        // The price text uses the same price bases as when the message is built.
                        totalComm = numUnits * pricePerShare * 0.0001 * commAmount;
                    }
                    else
                    {
                        totalComm = 0;
                    }
                }
                else
                {
                    totalComm = numUnits * commAmount * 0.01;
                }

                totalCommText.setText( priceFormat.format( Double.valueOf( totalComm ) ) );
            }
            catch( ParseException e )
            {
                showError( COMM_ERR );
            }
        }
    }

    /**
     * Keeps the caret the same distance from the end after reformatting: "1000" with the caret at
     * 1 becomes "1,000" with the caret at 2. Runs later so the reformatted text is in place;
     * positions out of range are ignored.
     */
    private void setFillSizeCaretPosition( int origPos, int origLen )
    {
        EventQueue.invokeLater( () -> {
            try
            {
                int delta = origLen - origPos;
                int newLen = incFillSize.getTextField().getText().length();
                int newPos = newLen - delta;
                incFillSize.getTextField().setCaretPosition( newPos );
            }
            catch( IllegalArgumentException ignored )
            {
            }
        } );
    }

    /**
     * Used after a parse failure, when the text cannot be reformatted.
     */
    private void setFillSizeCaretAtEnd()
    {
        EventQueue.invokeLater( () -> {
            try
            {
                incFillSize.getTextField().setCaretPosition( incFillSize.getTextField().getText().length() );
            }
            catch( IllegalArgumentException ignored )
            {
            }
        } );
    }

    /**
     * CREATE enables both input paths according to the radio choice; CREATE_WITH_TARGET locks
     * contract, currency, side, account and date to the target; every other mode locks the same
     * fields except currency, which keeps its current state.
     */
    private void adjustEditableFields()
    {
        if( OEAccountDoneAway.MODE.CREATE == currentMode )
        {
            symbolRB.setEnabled( true );
            symbolField.setEnabled( symbolRB.isSelected() );
            underlierRB.setEnabled( true );

            boolean underlierSelected = underlierRB.isSelected();
            underlierTextField.setEnabled( underlierSelected );
            underlierTextField.setEditable( true );

            expMonthCB.setEnabled( underlierSelected );
            strikePriceCB.setEnabled( underlierSelected );
            callPutButton.setEnabled( underlierSelected );
            currencyComboBox.setEnabled( true );
            sideComboBox.setEnabled( true );
            accountComboBox.setEnabled( true );
            dateButton.setEnabled( true );
        }
        else if( OEAccountDoneAway.MODE.CREATE_WITH_TARGET == currentMode )
        {
            symbolRB.setEnabled( false );
            symbolField.setEnabled( false );
            underlierRB.setEnabled( false );
            underlierTextField.setEnabled( false );
            underlierTextField.setEditable( false );
            expMonthCB.setEnabled( false );
            strikePriceCB.setEnabled( false );
            callPutButton.setEnabled( false );
            currencyComboBox.setEnabled( false );
            sideComboBox.setEnabled( false );
            accountComboBox.setEnabled( false );
            dateButton.setEnabled( false );
        }
        else
        {
            symbolRB.setEnabled( false );
            symbolField.setEnabled( false );
            underlierRB.setEnabled( false );
            underlierTextField.setEnabled( false );
            underlierTextField.setEditable( false );
            expMonthCB.setEnabled( false );
            strikePriceCB.setEnabled( false );
            callPutButton.setEnabled( false );
            sideComboBox.setEnabled( false );
            accountComboBox.setEnabled( false );
            dateButton.setEnabled( false );
        }
    }

    // initializers

    private void setupCurrency( OEMessage message )
    {
        // Selects the currency named by field 348.
        currencyComboBox.setSelectedCurrency( message.getString( 348 ) );
    }

    // selects the blotter code found in a "BC:<code>" marker of the text field
    private void setupBlotterCode( OEFieldString textCodeField )
    {
        // Text such as "note BC:<AB> end" selects "AB"; without "BC:<" or a closing ">" the
        // selection stays.
        if( textCodeField != null )
        {
            String textCodeString = textCodeField.toString();

            if( textCodeString != null )
            {
                int beginingIndex = textCodeString.indexOf( "BC:<" );

                if( beginingIndex != -1 )
                {
                    int endIndex = textCodeString.indexOf( ">", beginingIndex );

                    if( endIndex != -1 )
                    {
                        // Skips the four characters of "BC:<".
                        String blotterString = textCodeString.substring( beginingIndex + 4, endIndex );
                        blotterCodeComboBox.setSelectedItem( blotterString );
                    }
                }
            }
        }
    }

    /**
     * When the total commission field is absent, or is zero while a cents or basis-point rate is
     * not, the total is recomputed from the message. The mode is then chosen by which rate exists,
     * cents first; flat rate shows the total as its amount. doClick runs the radio handlers, which
     * zero the texts, so the texts are set afterwards.
     */
    private void setupCommission( OEMessage message )
    {
        OEField centsPerShare = message.findField( 92 );
        OEFieldPrice basisPointsField = message.getPrice( 894 );
        OEField totalCommissionField = message.findField( 65309 );

        if( ( totalCommissionField == null )
                || ( ( totalCommissionField.getDataAsDouble() == 0.0 )
                        && ( ( ( centsPerShare != null ) && ( centsPerShare.getDataAsDouble() != 0.0 ) )
                                || ( ( basisPointsField != null ) && ( basisPointsField.getDataAsDouble() != 0.0 ) ) ) ) )
        {
            totalCommissionField = OrderMessages.computeCommission( message );
        }

        if( centsPerShare instanceof OEFieldDouble )
        {
            centsRadio.doClick();
            centsText.setText( centsTextFormat.format( Double.valueOf( ( (OEFieldDouble)centsPerShare ).getDouble() ) ) );
        }
        else if( basisPointsField != null )
        {
            basisPointsRadio.doClick();
            centsText.setText( centsTextFormat.format( Double.valueOf( basisPointsField.getDataAsDouble() ) ) );
        }
        else
        {
            flatRateRadio.doClick();

            if( totalCommissionField instanceof OEFieldDouble )
            {
                centsText.setText( priceFormat.format( Double.valueOf( ( (OEFieldDouble)totalCommissionField ).getDouble() ) ) );
            }
        }

        if( totalCommissionField instanceof OEFieldDouble )
        {
            totalCommText.setText( priceFormat.format( Double.valueOf( ( (OEFieldDouble)totalCommissionField ).getDouble() ) ) );
        }

        // Other fee comes from field 877 when it is a double.
        OEField otherFeeField = message.findField( 877 );

        if( otherFeeField instanceof OEFieldDouble )
        {
            otherFeeText.setText( priceFormat.format( Double.valueOf( ( (OEFieldDouble)otherFeeField ).getDouble() ) ) );
        }
    }

    /**
     * Maps the combo text to a trade type: bought 1, sold 2, shorted 3, buyMinusString 4,
     * sellPlusString 5, sellShortExString 6, covered 99, anything else 0.
     */
    private int getSide()
    {
        int side = 0;
        Object obj = sideComboBox.getSelectedItem();

        if( obj instanceof String )
        {
            String valueStr = (String)obj;

            if( valueStr.equals( buyString ) )
            {
                side = 1;
            }
            else if( valueStr.equals( sellString ) )
            {
                side = 2;
            }
            else if( valueStr.equals( shortString ) )
            {
                side = 3;
            }
            else if( valueStr.equals( coverString ) )
            {
                side = 99;
            }
            else if( valueStr.equals( buyMinusString ) )
            {
                side = 4;
            }
            else if( valueStr.equals( sellPlusString ) )
            {
                side = 5;
            }
            else if( valueStr.equals( sellShortExString ) )
            {
                side = 6;
            }
        }

        return side;
    }

    /**
     * Inverse of getSide; unknown trade types fall back to the bought text.
     */
    private void setupTradeType( OEMessage message )
    {
        int tradeType = message.getTradeType();
        String itemStr = OrderEntryStrings.BOUGHT_STRING;

        switch( tradeType )
        {
            case 1:
                itemStr = OrderEntryStrings.BOUGHT_STRING;
                break;

            case 2:
                itemStr = OrderEntryStrings.SOLD_STRING;
                break;

            case 3:
                itemStr = OrderEntryStrings.SHORTED_STRING;
                break;

            case 4:
                itemStr = OrderEntryStrings.BUYMINUS_STRING;
                break;

            case 5:
                itemStr = OrderEntryStrings.SELLPLUS_STRING;
                break;

            case 6:
                itemStr = OrderEntryStrings.SSX_STRING;
                break;

            case 99:
                itemStr = OrderEntryStrings.COVERED_STRING;
                break;

            default:
                break;
        }

        sideComboBox.setSelectedItem( itemStr );
    }

    /**
     * Field 24638 is preferred over field 22; setOrderSize turns a negative value into 0.
     */
    private void setupOrderSize( OEMessage message )
    {
        OEField field = message.findField( 24638 );

        if( field == null )
        {
            field = message.findField( 22 );
        }

        if( field instanceof OEFieldLong )
        {
            int value = ( (OEFieldLong)field ).getInteger();
            setOrderSize( value );
        }
    }

    /**
     * Position messages read field 65369 and others field 65284, both falling back to field 36.
     * The value is clipped to the order size already set, so setupOrderSize must run first: order
     * 50 and a stored 80 give fill 50.
     */
    private void setupFillSize( OEMessage message )
    {
        OEField field;

        if( message instanceof OEPositionMessage )
        {
            field = message.findField( 65369 );
        }
        else
        {
            field = message.findField( 65284 );
        }

        if( field == null )
        {
            field = message.findField( 36 );
        }

        if( field instanceof OEFieldLong )
        {
            int value = ( (OEFieldLong)field ).getInteger();
            int orderSize = incOrderSize.getInteger();

            if( value > orderSize )
            {
                value = orderSize;
            }

            setFillSize( value );
        }
    }

    /**
     * Sets the shared price format's bases from field 350 and the message's symbol, then the price
     * from field 62 or, failing that, field 24601.
     */
    private void setupPrice( OEMessage message )
    {
        OEFieldLong displayPriceBase = message.getLong( 350 );

        if( displayPriceBase != null )
        {
            SymbolData sd = OEUtil.getSymbolDataFromMessage( message );
            localPriceFormat.setPriceBases( sd != null ? sd.getServerPriceBase() : -1, displayPriceBase.getInteger() );
        }

        OEField field = message.findField( 62 );

        if( field == null )
        {
            field = message.findField( 24601 );
        }

        if( field instanceof OEFieldDouble )
        {
            double value = ( (OEFieldDouble)field ).getDouble();
            incPrice.setValue( value );
        }
    }

    /**
     * An account number unknown to the collection leaves the selection unchanged.
     */
    private void setupAccount( OEFieldLong accountNumberField )
    {
        OEMessageAccount accountData =
                OEServerConnection.getAccountCollection().getAccount( accountNumberField.getInteger() );
        if( null != accountData )
        {
            setAccount( accountData );
        }
    }

    /**
     * Field 87: 1 selects cash, 2 margin; other values keep the current choice.
     */
    private void setupAccountType( OEMessage message )
    {
        OEFieldAccountType accountTypeField = (OEFieldAccountType)message.findField( 87 );

        if( accountTypeField != null )
        {
            switch( accountTypeField.getInteger() )
            {
                case 1:
                    cashRadio.setSelected( true );
                    break;

                case 2:
                    marginRadio.setSelected( true );
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Field 110 changes orderDate through setTime, keeping the same Date object, and the date
     * button shows the new date.
     */
    private void setupDate( OEMessage message )
    {
        OEField field = message.findField( 110 );

        if( field instanceof OEFieldDateTime )
        {
            orderDate.setTime( ( (OEFieldDateTime)field ).getTimeWithOETimeZone() );
            DateFormat df = DateFormat.getDateInstance();
            dateButton.setText( df.format( orderDate ) );
        }
    }

    /**
     * A ref ID in field 104 replaces the default selection.
     */
    private void setupRefID( OEMessage message )
    {
        if( message.getString( 104 ) != null )
        {
            refIDCB.setSelectedItem( message.getString( 104 ) );
        }
    }

    /**
     * With the clearing-broker feature on, a broker in field 826 is selected.
     */
    private void setupClrBkr( OEMessage message )
    {
        if( ( FeatureData.useClearingBroker() ) && ( message.getString( 826 ) != null ) )
        {
            clearingBrokerPanel.setSelectedClearingBroker( originalMessage.getString( 826 ) );
        }
    }

    /**
     * Writes the symbol and subscribes it; the chain lists follow once the option data arrives.
     */
    private void setupOptionSymbol( String symbol )
    {
        if( symbol != null )
        {
            symbolField.setText( symbol );
            subscribeOptionSymbol( symbol );
        }
    }

    /**
     * Selects the display text of field 379 as a String item.
     */
    private void setupStrikePrice( OEMessage message )
    {
        OEFieldDouble strikePriceField = message.getDouble( 379 );

        if( strikePriceField != null )
        {
            strikePriceCB.setSelectedItem( strikePriceField.getDisplayString() );
        }
    }

    private void setupPutOrCall( OEMessage message )
    {
        OEFieldLong putOrCall = message.getLong( 378 );

        if( putOrCall != null )
        {
            if( putOrCall.getInteger() == 0 )
            {
                callPutButton.setPutSelected();
            }
            else
            {
                callPutButton.setCallSelected();
            }
        }
    }

    /**
     * Field 36944 is preferred over field 376. A typed open/closed field that says close, or a
     * string equal to CLOSE_STRING ignoring case, selects close; every other case, including no
     * field, selects open.
     */
    private void setupOpenClose( OEMessage message )
    {
        OEField field = message.findField( 36944 );

        if( field == null )
        {
            field = message.findField( 376 );
        }

        if( field instanceof OEFieldOptionOpenClosed )
        {
            OEFieldOptionOpenClosed openClosed = (OEFieldOptionOpenClosed)field;

            if( openClosed.isClose() )
            {
                positionComboBox.setSelectedItem( CLOSE_STRING );
            }
            else
            {
                positionComboBox.setSelectedItem( OPEN_STRING );
            }
        }
        else if( field instanceof OEFieldString )
        {
            OEFieldString positionField = (OEFieldString)field;
            String value = positionField.toString();

            if( CLOSE_STRING.equalsIgnoreCase( value ) )
            {
                positionComboBox.setSelectedItem( CLOSE_STRING );
            }
            else
            {
                positionComboBox.setSelectedItem( OPEN_STRING );
            }
        }
        else
        {
            positionComboBox.setSelectedItem( OPEN_STRING );
        }
    }

    /**
     * Field 226 may be a boolean or a number; any non-zero number counts as true.
     */
    private void setupDoClearing( OEMessage message )
    {
        OEField field = message.findField( 226 );

        if( field instanceof OEFieldBoolean )
        {
            boolean value = ( (OEFieldBoolean)field ).getBoolean();
            clearOrderCheckbox.setSelected( value );
        }
        else if( field instanceof OEFieldLong )
        {
            int value = ( (OEFieldLong)field ).getInteger();
            clearOrderCheckbox.setSelected( value != 0 );
        }
    }

    @Override
    public Date getOrderDate()
    {
        return orderDate;
    }

    @Override
    public void setOrderDate( Date orderDate )
    {
        this.orderDate = orderDate;
    }

    /**
     * Empty until an underlier subscription completes.
     */
    private String getSubscribedSymbolString()
    {
        if( subscribedSymbolData != null )
        {
            return subscribedSymbolData.getSubscribedSymbolString();
        }

        return "";
    }

    private String getCurrentSymbolDataDisplayString()
    {
        if( subscribedSymbolData != null )
        {
            return subscribedSymbolData.getDisplaySymbolString();
        }

        return "";
    }

    /**
     * Null without an underlier. The subscribe string and exchange come from the underlier; when
     * its subscription-source check is true, the ID type becomes "BLT" and the TSymInfo symbol is
     * used instead.
     */
    private SymbologyInfo getOCSubscribeSymbologyInfo() {

        SymbologyInfo info = null;
        if (subscribedSymbolData != null) {
            info = new SymbologyInfo(subscribedSymbolData.getSubscribedSymbolString());
            info.setExchangeCode(subscribedSymbolData.getExchangeInt());

            //check if data is subscribed through Bloomberg
            if (subscribedSymbolData.isSubscribedThroughBloomberg()) {
                info.setIdType("BLT");
                info.setSymbologySymbolString(subscribedSymbolData.getTSymInfo().getSymbol());
            }

        }

        return info;

    }

    /**
     * Returns "" when no underlier is subscribed.
     */
    public String getSubscribedSymbolSecurityId() {
        if (subscribedSymbolData != null) {
            return subscribedSymbolData.getSubscribedSymbolString();
        }
        return "";
    }

    /**
     * Reloads the strikes for the selected expiry with the strike listener detached, then selects
     * the matched strike with the listener attached again, which can fire it and rebuild the
     * option symbol.
     */
    private void loadStrikeList(OptionChain opChain) {
        if (opChain == null) return;

        int index = expMonthCB.getSelectedIndex();
        //detach the listener while the list is rebuilt so that it does not fire recursively

        strikePriceCB.removeActionListener(strikeComboListener);
        int strikeIndex = loadStrikeList(opChain, index);
        strikePriceCB.addActionListener(strikeComboListener);

        if (strikeIndex >= 0 && strikeIndex < strikePriceCB.getItemCount()) {
            strikePriceCB.setSelectedIndex(strikeIndex);
        }

    }

    /**
     * Empties the strikes, then for expiry index monthIdx lists calls or puts passing a filter
     * built from the month mask, the chain's exchange and conflict choice, the item's root and the
     * type filters. Returns the index of the last strike equal to the remembered one that also
     * matches the remembered type, exchange and root, else 0; index -1 leaves the list empty and
     * returns 0.
     */
    private int loadStrikeList(OptionChain opChain, int monthIdx) {
        int strikePriceIdx = 0;
        strikePriceModel.removeAllElements();
        if (monthIdx >= 0) {
            Object selectedExpire = expMonthCB.getItemAt(monthIdx);
            OptionRootData optionRoot = null;
            BitSet monthMask;
            // A chain expiry item gives a mask from its calendar and its root; any other item uses
            // bit monthIdx.
            if (selectedExpire instanceof ExpireMonthComboBoxItem) {
                ExpireMonthComboBoxItem expireItem = (ExpireMonthComboBoxItem) selectedExpire;
                monthMask = opChain.createMonthMaskFromExpirationDate(expireItem.getCalendar());
                optionRoot = expireItem.getOptionRoot();
            } else {
                monthMask = new BitSet();
                monthMask.set(monthIdx);
            }
            OptionDataFilter filter = OptionRootData.getOptionFilter(monthMask, Integer.MAX_VALUE, 1, opChain.getFilterOptionExchange(), opChain.getUserSelectedConflictData(),
                    optionRoot);
            filter.setOptionTypeBitSet(optionTypeBitSet);
            filter.setExerciseTypeBitSet(exerciseTypeBitSet);
            OptionData[] opData = null;
            // The toggle decides whether calls or puts are listed.
            if (callPutButton.isCallSelected()) {
                opData = opChain.getCallOptions(filter);
            } else {
                opData = opChain.getPutOptions(filter);
            }

            for (int j = 0; j < opData.length; j++) {
                double strkPrice = opData[j].getStrikePrice();
                if (strikePrice != -1 && strkPrice == strikePrice) {
                    // right strike, double check type and roots
                    if ((optionType == -1 || optionType == opData[j].getOptionType()) && (optionExchange == -1 || optionExchange == opData[j].getExchangeInt())
                            && (this.optionRoot == null || this.optionRoot.equals(new OptionRootData(opData[j])))) {
                        strikePriceIdx = j;
                    }
                }
                strikePriceModel.addElement(new StrikePriceItem(opData[j]));
            }
        }
        return strikePriceIdx;
    }

    // rebuilds the option symbol from the current underlier, expiry and strike selection
    public void setOptionSymbolFromStrikeCBSelection() {
        // Clearing first means any path below that cannot build a symbol leaves it blank, which
        // keeps OK disabled.
        symbolField.setText("");
        String underlyer = underlierTextField.getText().toUpperCase();

        if (nonSupportedInstrumentMode()) {
            // Free-text edit rebuilds every contract field from the loaded message: underlier from
            // field 388, expiry and strike parsed from the field 19 symbol, put/call from field
            // 378, and the symbol itself.
            if (currentMode == OEAccountDoneAway.MODE.EDIT) {
                //Set changes for widgets as per message
                expMonthCB.setEditable(true);
                strikePriceCB.setEditable(true);
                //Set underlier
                underlierTextField.setText(originalMessage.getString(388));
                //Set exp date
                String expMonth = getExpMonthFromMessageSymbol(originalMessage);
                ((JTextField) expMonthCB.getEditor().getEditorComponent()).setText(expMonth);
                //Set strikePrice
                String strikePrice = getStrikePriceFromMessageSymbol(originalMessage);
                ((JTextField) strikePriceCB.getEditor().getEditorComponent()).setText(strikePrice);
                //Set put/call
                setupPutOrCall(originalMessage);
                //Set option Symbol
                symbolField.setText(originalMessage.getString(19));

            } else {
                // Free-text create joins underlier, coded month and strike: XYZ, 04APR15 as a call
                // and 150 give XYZD0415150. A missing part, an unknown month or a strike that is
                // not digits with at most one dot leaves the symbol blank.
                StringBuffer strBuf = new StringBuffer();
                String expMonth = ((JTextField) expMonthCB.getEditor().getEditorComponent()).getText();
                String formattedMonth = formatMonth(expMonth);
                String strikePrice = ((JTextField) strikePriceCB.getEditor().getEditorComponent()).getText();

                if (!underlyer.isEmpty() && !formattedMonth.isEmpty() && !strikePrice.isEmpty() && strikePrice.matches("[\\d]*+[.]{0,1}[\\d]*+")) {
                    strBuf.append(underlyer);
                    strBuf.append(formattedMonth);
                    strBuf.append(strikePrice);
                    symbolField.setText(strBuf.toString());
                }
            }
        } else {
            // Chain mode takes the symbol from the selected strike's option, remembers that
            // contract and tells plugins; in this mode the strike combo holds StrikePriceItem
            // entries or nothing.
            StrikePriceItem strikePriceItem = (StrikePriceItem) strikePriceCB.getSelectedItem();
            if ((underlyer != null) && (strikePriceItem != null)) {
                try {
                    OptionData optionData = strikePriceItem.getOptionData();
                    String optionDisplayString = optionData.getDisplaySymbolString();
                    if (optionDisplayString != null) {
                        saveStateFromOptionsData(optionData);
                        symbolField.setText(optionDisplayString);
                    }
                    notifyPluginsSymbolChanged();
                } catch (NullPointerException npe) {
                    StringOut.printException(npe);
                }
            }

            // Ref ID defaults and clearing brokers follow the option; a loaded message restores
            // its own ref ID and broker, otherwise the defaults are selected.
            SymbolData selectedOptionsSymbolData = getSelectedOptionSymbolData();
            refIDCB.updateDefaultRefIDList(selectedOptionsSymbolData, subscribedSymbolData);

            if (FeatureData.useClearingBroker()) {
                clearingBrokerPanel.updateClearingBrokers(accountComboBox.getSelectedAccount(),
                        ClearingBrokerPanel.defaultBrokerRequiredByDestination(destinationComboBox.getSelectedItem().toString()), 0);
            }

            if (originalMessage != null) {
                setupRefID(originalMessage);
                setupClrBkr(originalMessage);
            } else {
                refIDCB.setSelectedItem(OESettingsData.getRefID(selectedOptionsSymbolData, subscribedSymbolData));
                if (FeatureData.useClearingBroker()) {
                    clearingBrokerPanel.setDefaultClearBroker(destinationComboBox.getSelectedItem().toString());
                }
            }

            // When the underlier's subscription-source check is true and the option differs from
            // the subscribed one, the option symbol is subscribed directly. The exchange combo
            // then shows the option's exchange, using the symbology code when it is 0.
            if (selectedOptionsSymbolData != null) {
                if (subscribedSymbolData != null && subscribedSymbolData.isSubscribedThroughBloomberg()) {
                    if (isDifferenOptionSymbolData(selectedOptionsSymbolData)) {
                        subscribeOptionSymbol(symbolField.getText());
                    }
                }
                int exchangeId = selectedOptionsSymbolData.getExchangeInt();
                if (exchangeId == 0) {
                    // fall back to the exchange code from the symbology info
                    String exchangeIdStr = selectedOptionsSymbolData.getSymbologyInfo().getExchangeCode();
                    if (exchangeIdStr != null && exchangeIdStr.length() > 0) {
                        exchangeId = Integer.parseInt(exchangeIdStr);
                    }
                }

                ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeId);

                exchangeComboBox.setSelectedItem(exchangeCode);
                previousExchangeCode = getExchangeCode();

                // Two extra price digits, at most 8, unless the server base is 22.
                int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits(selectedOptionsSymbolData.getDisplayPriceBase());
                if (selectedOptionsSymbolData.getServerPriceBase() != 22) {
                    //allow two extra fraction digits, at most 8
                    maxFractionDigits = Math.min(maxFractionDigits + 2, 8);
                }
                localPriceFormat.setMaximumFractionDigits(maxFractionDigits);
                localPriceFormat.setPriceBases(selectedOptionsSymbolData.getServerPriceBase(), selectedOptionsSymbolData.getDisplayPriceBase());
            }
        }
    }

    /**
     * Turns DDMMMYY into a month letter plus day and year, with A to L for January to December
     * calls and M to X for puts: '04APR15' gives 'D0415' for a call and 'P0415' for a put. Text of
     * another shape or an unknown month gives "".
     */
    private String formatMonth(String expMonth) {
        String monStr = "";
        // Check to see if it is in orginal format
        if (expMonth.matches("\\d{2}[A-Za-z]{3}\\d{2}")) {
            String day = expMonth.substring(0, 2);
            String month = expMonth.substring(2, 5).toUpperCase();
            String year = expMonth.substring(5, expMonth.length());
            String monthPreFix = "";
            // 1 == call; 0 == put;
            int putCall = 1;
            // The toggle decides between the call and the put letter.
            if (callPutButton.isPutSelected()) {
                putCall = 0;
            }
            // month letter code: A-L for calls, M-X for puts
            switch (month) {
                case "JAN":
                    monthPreFix = "A";
                    if (putCall == 0) {
                        monthPreFix = "M";
                    }
                    break;
                case "FEB":
                    monthPreFix = "B";
                    if (putCall == 0) {
                        monthPreFix = "N";
                    }
                    break;
                case "MAR":
                    monthPreFix = "C";
                    if (putCall == 0) {
                        monthPreFix = "O";
                    }
                    break;
                case "APR":
                    monthPreFix = "D";
                    if (putCall == 0) {
                        monthPreFix = "P";
                    }
                    break;
                case "MAY":
                    monthPreFix = "E";
                    if (putCall == 0) {
                        monthPreFix = "Q";
                    }
                    break;
                case "JUN":
                    monthPreFix = "F";
                    if (putCall == 0) {
                        monthPreFix = "R";
                    }
                    break;
                case "JUL":
                    monthPreFix = "G";
                    if (putCall == 0) {
                        monthPreFix = "S";
                    }
                    break;
                case "AUG":
                    monthPreFix = "H";
                    if (putCall == 0) {
                        monthPreFix = "T";
                    }
                    break;
                case "SEP":
                    monthPreFix = "I";
                    if (putCall == 0) {
                        monthPreFix = "U";
                    }
                    break;
                case "OCT":
                    monthPreFix = "J";
                    if (putCall == 0) {
                        monthPreFix = "V";
                    }
                    break;
                case "NOV":
                    monthPreFix = "K";
                    if (putCall == 0) {
                        monthPreFix = "W";
                    }
                    break;
                case "DEC":
                    monthPreFix = "L";
                    if (putCall == 0) {
                        monthPreFix = "X";
                    }
                    break;
                default:
                    break;
            }
            if (!monthPreFix.isEmpty()) {
                monStr = monthPreFix + day + year;
            }
        }
        return monStr;
    }

    /**
     * Remembers the option so the next list rebuild can reselect it; updateFieldsQuietly clears it
     * again.
     */
    private void saveStateFromOptionsData(OptionData optionData) {
        expDate = optionData.getExpireDate();
        strikePrice = optionData.getStrikePrice();
        optionIsCall = optionData.isCall();
        optionType = optionData.getOptionType();
        optionExchange = optionData.getExchangeInt();
        optionRoot = new OptionRootData(optionData);
    }

    /**
     * Strike of the selected chain item, or of a typed String of digits with at most one dot (not
     * a lone "."), else -1: '12.5' gives 12.5, '12a' gives -1.
     */
    private double getCurrentStrikePrice() {
        double price = -1;
        if (strikePriceCB.getSelectedItem() instanceof StrikePriceItem) {
            StrikePriceItem item = (StrikePriceItem) strikePriceCB.getSelectedItem();
            if (item != null) {
                OptionData odata = item.getOptionData();
                if (odata != null) {
                    price = odata.getStrikePrice();
                }
            }
        } else if (strikePriceCB.getSelectedItem() instanceof String) {
            String strikePrice = (String) strikePriceCB.getSelectedItem();
            if (!strikePrice.isEmpty() && !strikePrice.equals(".") && strikePrice.matches("[\\d]*+[.]{0,1}[\\d]*+")) {
                price = Double.valueOf(strikePrice);
            }
        }

        return price;
    }

    /**
     * Type of the selected chain item, or 0 when a String or nothing is selected.
     */
    private int getCurrentOptionType() {
        int optionType = 0;

        if (strikePriceCB.getSelectedItem() instanceof StrikePriceItem) {
            StrikePriceItem item = (StrikePriceItem) strikePriceCB.getSelectedItem();
            if (item != null) {
                OptionData odata = item.getOptionData();
                if (odata != null) {
                    optionType = odata.getOptionType();
                }
            }
        }
        return optionType;
    }

    /**
     * Exchange of the selected chain item, or -1, which later matches any exchange.
     */
    private int getCurrentOptionExchange() {
        int optionExchange = -1;
        if (strikePriceCB.getSelectedItem() instanceof StrikePriceItem) {
            StrikePriceItem item = (StrikePriceItem) strikePriceCB.getSelectedItem();
            if (item != null) {
                OptionData odata = item.getOptionData();
                if (odata != null) {
                    optionExchange = odata.getExchangeInt();
                }
            }
        }
        return optionExchange;
    }

    /**
     * Root of the selected chain item, or null, which later matches any root.
     */
    private OptionRootData getCurrentOptionRoot() {
        OptionRootData optionRoot = null;

        if (strikePriceCB.getSelectedItem() instanceof StrikePriceItem) {
            StrikePriceItem item = (StrikePriceItem) strikePriceCB.getSelectedItem();
            if (item != null) {
                OptionData odata = item.getOptionData();
                if (odata != null) {
                    optionRoot = new OptionRootData(odata);
                }
            }
        }
        return optionRoot;
    }

    /**
     * Contract size of the selected chain strike, or 0 for a typed strike or none.
     */
    private int getCurrentContractSize() {
        int contractSize = 0;
        Object item = strikePriceCB.getSelectedItem();
        if (item instanceof StrikePriceItem) {
            StrikePriceItem spItem = (StrikePriceItem) item;
            OptionData odata = spItem.getOptionData();
            if (odata != null) {
                contractSize = odata.getContrSize();
            }
        }
        return contractSize;
    }

    /**
     * Remembers the current strike, type, exchange and root before listing the other side, so the
     * same strike is reselected when it exists there; then the symbol is rebuilt.
     */
    private void callButtonActionPerformed() {
        strikePrice = getCurrentStrikePrice();
        optionType = getCurrentOptionType();
        optionExchange = getCurrentOptionExchange();
        optionRoot = getCurrentOptionRoot();

        loadStrikeList(optionChain);
        setOptionSymbolFromStrikeCBSelection();
    }

    /**
     * Only in free-text mode: the typed strike must be non-empty digits with at most one dot;
     * '10.22' and '.25' pass, '10,22' fails. Outside that mode it passes unconditionally.
     */
    private boolean validateStrikePrice()
    {
        boolean isValid = true;
        JTextField textField = (JTextField)strikePriceCB.getEditor().getEditorComponent();
        if (nonSupportedInstrumentMode())
        {
            String strike = textField.getText().toUpperCase();
            if (strike.isEmpty() == false && strike.matches("[\\d]*+[.]{0,1}[\\d]*+"))
            {
                textField.setText(strike);
            }
            else
            {
                isValid = false;
                if (false == isErrorDialogShowing())
                {
                    setErrorDialogShowing(true);
                    JOptionPane.showMessageDialog(strikePriceCB,
                            "Strike Price must be in 'dollars.cents' format.\n For example:\n4\n10.22\n1.1234\n.25",
                            "Strike Price Format Error", JOptionPane.ERROR_MESSAGE, null);
                    setErrorDialogShowing(false);
                }

            }
        }
        return isValid;

    }
    /**
     * Leaving the underlier field subscribes its text, as Enter does.
     */
    private class UnderlyerFocusListener extends FocusAdapter
    {
        @Override
        public void focusLost(FocusEvent e)
        {
            if (e.getSource() == underlierTextField)
            {
                String newUnderlyer = underlierTextField.getText();
                subscribeUnderlierSymbol(newUnderlyer);
            }
        }
    }

    // Looks up the portfolio target off the EDT and attaches it to the dialog on the EDT.
    private class GetOrderTargetThread extends Thread
    {
        /**
         * Runs off the event thread; only a non-zero portfolio target ID triggers the lookup.
         */
        public void run()
        {
            NTarget target = null;
            // The found target reaches the dialog on the event thread, where it re-applies the
            // order-size cap.
            if (selectedPortfolioTargetID != 0)
                target = PortfolioQueryCallback.getNTarget(selectedPortfolioTargetID, originalMessage, "OEAccountOptionsDoneAway");
            final NTarget finalTarget = target;
            if (finalTarget != null)
            {
                SwingUtilities.invokeLater(() -> {
                    if (finalTarget != null)
                    {
                        associatedNTarget = finalTarget;
                        orderSizeChangedCheckValid();
                    }
                });
            }
        }
    }

    /**
     * Prefills from a message: clears the target identifiers and re-reads them from fields 36903,
     * 270, 194 and 271. Any of 36903, 194 or 271 marks the dialog target related and starts the
     * background target lookup. Fields are set with handlers and plugin events muted; then plugins
     * receive symbol, side, size and account, and editability, OK state and size are refreshed.
     */
    public void loadFromPositionMessage(OEMessage message)
    {
        originalMessage = message;
        associatedNTarget = null;
        sourceOrderID = (OEFieldOrderID) message.findField(17);
        selectedPortfolioTargetID = 0;
        selectedTargetID = null;
        selectedTargetIDStr = null;
        selectedTargetRefID = "";
        OEFieldLong portfolioTargetIDField = message.getLong(36903);
        if (portfolioTargetIDField != null)
            selectedPortfolioTargetID = portfolioTargetIDField.getLongInteger();
        OEField field = message.findField(270);
        if (field != null)
            selectedTargetID = field.getDataAsString();
        field = message.findField(194);
        if (field != null)
            selectedTargetIDStr = field.getDataAsString();
        field = message.findField(271);
        if (field != null)
            selectedTargetRefID = field.getDataAsString();
        isTargetRelated = false;
        if (message.getLong(36903) != null || message.findField(194) != null || message.findField(271) != null)
        {
            isTargetRelated = true;
            new GetOrderTargetThread().start();
        }
        // Muting in a try block guarantees the flags are restored even if a setup method throws.
        allowPluginNotify = false;
        ignoreFillSizeChange = true;
        ignoreOrderSizeChange = true;
        try
        {
            initFieldsFromMessage(message);
        }
        finally
        {
            ignoreFillSizeChange = false;
            ignoreOrderSizeChange = false;
            allowPluginNotify = true;
        }
        notifyPluginsSymbolChanged();
        notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));
        notifyPlugins(new AutoPluginActionEvent(incOrderSize, 4, incOrderSize.getText()));
        notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        adjustEditableFields();
        updateOKButtonState();
        pack();
    }

    /**
     * Uses the target's message and IDs. In CREATE_WITH_TARGET the order size becomes the target's
     * leaves and the fill either 0 (partial fills allowed) or the leaves: leaves 300 gives order
     * 300 and fill 0 or 300. Plugins also receive event 12 with the target and event 13 with null.
     */
    public void loadFromNTarget(NTarget target)
    {
        if (target == null)
            return;
        OEMessage message = target.getOEMessage();
        originalMessage = message;
        associatedNTarget = target;
        sourceOrderID = (OEFieldOrderID) message.findField(17);
        isTargetRelated = true;
        selectedTargetID = target.getID();
        selectedTargetRefID = target.getRefID();
        selectedPortfolioTargetID = target.getTargetID();
        selectedTargetIDStr = null;
        allowPluginNotify = false;
        ignoreFillSizeChange = true;
        ignoreOrderSizeChange = true;
        try
        {
            initFieldsFromMessage(message);
            if (currentMode == OEAccountDoneAway.MODE.CREATE_WITH_TARGET)
            {
                int tgtLvsQty = target.getLeavesQuantity();
                setOrderSize(tgtLvsQty);
                if (allowPartialFills)
                    setFillSize(0);
                else
                    setFillSize(tgtLvsQty);
            }
        }
        finally
        {
            ignoreFillSizeChange = false;
            ignoreOrderSizeChange = false;
            allowPluginNotify = true;
        }
        notifyPluginsSymbolChanged();
        notifyPlugins(new AutoPluginActionEvent(symbolField, 12, associatedNTarget));
        notifyPlugins(new AutoPluginActionEvent(symbolField, 13, null));
        notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));
        notifyPlugins(new AutoPluginActionEvent(incOrderSize, 4, incOrderSize.getText()));
        notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        adjustEditableFields();
        updateOKButtonState();
        pack();
    }

    /**
     * Target providers are handled like loadFromNTarget with a target built from the message;
     * order providers like loadFromPositionMessage, including the background lookup. Any other
     * provider only sets the loaded message and order ID before the refresh at the end.
     */
    public void loadFromCBEntry(CalculatorProvider calculatorProvider)
    {
        if (calculatorProvider == null)
            return;
        OEMessage message = calculatorProvider.getOrderMessage().toOEMessage();
        originalMessage = message;
        associatedNTarget = null;
        sourceOrderID = (OEFieldOrderID) message.findField(17);
        if (calculatorProvider instanceof TargetCalculatorProvider)
        {
            associatedNTarget = new NTarget(message);
            isTargetRelated = true;
            allowPluginNotify = false;
            ignoreFillSizeChange = true;
            ignoreOrderSizeChange = true;
            try
            {
                int tgtLvsQty = associatedNTarget.getLeavesQuantity();
                initFieldsFromMessage(message);
                if (currentMode == OEAccountDoneAway.MODE.CREATE_WITH_TARGET)
                {
                    setOrderSize(tgtLvsQty);
                    if (allowPartialFills)
                        setFillSize(0);
                    else
                        setFillSize(tgtLvsQty);
                }
            }
            finally
            {
                ignoreFillSizeChange = false;
                ignoreOrderSizeChange = false;
                allowPluginNotify = true;
            }
            notifyPluginsSymbolChanged();
            notifyPlugins(new AutoPluginActionEvent(symbolField, 12, associatedNTarget));
            notifyPlugins(new AutoPluginActionEvent(symbolField, 13, null));
            notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));
            notifyPlugins(new AutoPluginActionEvent(incOrderSize, 4, incOrderSize.getText()));
            notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        }
        else if (calculatorProvider instanceof OrderCalculatorProvider)
        {
            isTargetRelated = false;
            if (message.getLong(36903) != null || message.findField(194) != null || message.findField(271) != null)
            {
                isTargetRelated = true;
                new GetOrderTargetThread().start();
            }
            allowPluginNotify = false;
            ignoreFillSizeChange = true;
            ignoreOrderSizeChange = true;
            try
            {
                initFieldsFromMessage(message);
            }
            finally
            {
                ignoreFillSizeChange = false;
                ignoreOrderSizeChange = false;
                allowPluginNotify = true;
            }
            notifyPluginsSymbolChanged();
            notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));
            notifyPlugins(new AutoPluginActionEvent(incOrderSize, 4, incOrderSize.getText()));
            notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        }
        adjustEditableFields();
        updateOKButtonState();
        pack();
    }

    private void initFieldsFromMessage(OEMessage message)
    {
        // The option symbol subscription starts first; its data arrives later and fills the
        // contract fields.
        setupOptionSymbol(message.getSymbol());
        setupAccount(message.getLong(60));
        setupAccountType(message);
        setupTradeType(message);
        setupOrderSize(message);
        // Order size must be set before fill size so the fill can be clipped to it.
        setupFillSize(message);
        setupPrice(message);
        setupOpenClose(message);
        // Target messages keep the dialog's current date.
        if (!OrderMessages.isTargetMessage(message))
        {
            setupDate(message);
        }
        destinationComboBox.setSelectedItem(message.getString(42));
        setupRefID(message);
        setupClrBkr(message);
        setupCurrency(message);
        setupCommission(message);
        setupDoClearing(message);
        setupBlotterCode((OEFieldString) message.findField(45));
        // A message exchange selects that exchange and locks the combo.
        setupExchangeCode((OEFieldExchange) message.findField(29));
        setupSubAccount(message);
        // Item listeners are queued so they are registered after the selections made here.
        SwingUtilities.invokeLater(this::addItemListeners);
    }

    /**
     * Only with feature 103: each field present as a string fills its control, and a sub-account
     * name is selected only when it is known.
     */
    private void setupSubAccount(OEMessage message)
    {
        if(UserData.getMasterUser().isFeatureEnabled(103))
        {
            OEField subAcctField = message.findField(1327);
            if(subAcctField instanceof OEFieldString)
            {
                String subAccountName = ((OEFieldString) subAcctField).getString();
                SubAccount subAccount = OESubAccountsData.getSubAccountByName(subAccountName);
                if(subAccount != null)
                    subAccountComboBox.setSelectedItem(subAccount);
            }
            OEField memoField = message.findField(883);
            if(memoField instanceof OEFieldString)
            {
                String memo = ((OEFieldString) memoField).getString();
                memoTextField.setText(memo);
            }

            OEField custText1Field = message.findField(1318);
            if (custText1Field instanceof OEFieldString)
            {
                String custText1 = ((OEFieldString)custText1Field).getString();
                customText1TextField.setText(custText1);
            }

            OEField custText2Field = message.findField(1319);
            if (custText2Field instanceof OEFieldString)
            {
                String custText2 = ((OEFieldString)custText2Field).getString();
                customText2TextField.setText(custText2);
            }

            OEField custText3Field = message.findField(1563);
            if (custText3Field instanceof OEFieldString)
            {
                String custText3 = ((OEFieldString)custText3Field).getString();
                customText3TextField.setText(custText3);
            }
        }
    }

    /**
     * A message exchange is selected and the combo disabled; the subscription-failed listener can
     * enable it again.
     */
    private void setupExchangeCode(OEFieldExchange exchangeCodeField)
    {
        if (exchangeCodeField != null)
        {
            ExchangeCode exCode = ExchangeCode.findExchangeCode(exchangeCodeField.getInteger());
            exchangeComboBox.setSelectedItem(exCode);
            exchangeComboBox.setEnabled(false);
        }
    }

    /**
     * Negative sizes become 0; setFillSize has no such clamp.
     */
    public void setOrderSize(int orderSize)
    {
        this.incOrderSize.setValue(orderSize>0?orderSize:0);
    }

    public void setFillSize(int fillSize)
    {
        this.incFillSize.setValue(fillSize);
    }

    @Override
    public AccountComboBox getAccountComboBox()
    {
        return null;
    }

    @Override
    public JComponent getApplyComponent()
    {
        return null;
    }

    @Override
    public NeoAction getConfirmingAction()
    {
        return confirmingAction;
    }

    @Override
    public void setConfirmingAction(NeoAction confirmingAction)
    {
        this.confirmingAction = confirmingAction;
    }
    
    /**
     * A SingleOrderAction is created and initialised on first use when none was set.
     */
    @Override
    public NeoAction getOrderAction()
    {
        if(orderAction == null)
        {
            orderAction = new SingleOrderAction();
            orderAction.initAction();                        
        }
        
        return orderAction;
    }
    
    public void setOrderAction(NeoAction orderAction)
    {
        this.orderAction = orderAction;
    }

    @Override
    public JComponent getOrderSizeApplyComponent()
    {
        return null;
    }

    @Override
    public JComponent getOrderSizeComponent()
    {
        return incOrderSize;
    }

    @Override
    public Object getOverrideValueChangedEventBroadcaster()
    {
        return null;
    }

    /**
     * Replaces the list rather than clearing it, so a notifyPlugins loop already iterating the old
     * list is not affected.
     */
    @Override
    public void removeAllAutoPluginActionEventListeners()
    {
        pluginActionEventListeners = new Vector<>();
    }

    @Override
    public void removeAutoPluginActionEventListener(ActionListener actionListener)
    {
        pluginActionEventListeners.remove(actionListener);
    }

    @Override
    public void addAutoPluginActionEventListener(ActionListener actionListener)
    {
        pluginActionEventListeners.add(actionListener);
    }

    /**
     * Delivers only in create modes and when not muted. A listener exception is logged and the
     * remaining listeners still run. Events fired while a plugin event is handled carry that
     * event's source.
     */
    public void notifyPlugins(AutoPluginActionEvent pluginEvent)
    {
        if (currentMode.isCreate() && allowPluginNotify)
        {
            if (pluginEventSource != null)
                pluginEvent.setEventSource(pluginEventSource);
            for (ActionListener actionListener : pluginActionEventListeners)
            {
                try
                {
                    actionListener.actionPerformed(pluginEvent);
                }
                catch (Exception ex)
                {
                    StringOut.stackTrace(ex.getMessage());
                }
            }
        }
    }

    /**
     * Only event type 9 is acted on. A null target drops every target link and returns to CREATE,
     * with plugins muted during the switch; a target with another ref ID or portfolio target ID is
     * loaded in CREATE_WITH_TARGET. The source is kept for events fired meanwhile and cleared
     * afterwards.
     */
    @Override
    public void handleAutoPluginActionEvent(AutoPluginActionEvent pluginEvent)
    {
        pluginEventSource = pluginEvent.getEventSource();
        if (pluginEvent.getEventType() == 9)
        {
            NTarget target = (NTarget) pluginEvent.getEventObject();
            if (target == null)
            {
                allowPluginNotify = false;
                currentMode = OEAccountDoneAway.MODE.CREATE;
                associatedNTarget = null;
                isTargetRelated = false;
                selectedTargetID = null;
                selectedTargetRefID = "";
                selectedPortfolioTargetID = 0;
                selectedTargetIDStr = null;
                adjustEditableFields();
                updateOKButtonState();
                allowPluginNotify = true;
            }
            else if (selectedTargetRefID != null && !selectedTargetRefID.equals(target.getRefID()) || selectedPortfolioTargetID != target.getTargetID())
            {
                currentMode = OEAccountDoneAway.MODE.CREATE_WITH_TARGET;
                loadFromNTarget(target);
            }
        }
        pluginEventSource = null;
    }

    @Override
    public boolean isDeselectControlEnabled()
    {
        return true;
    }

    @Override
    public void updateSendButtonState()
    {
    }

    @Override
    public void registerHelperPlugin(NeoPlugin helperPlugin)
    {
        registeredHelperPlugins.add(helperPlugin);
    }

    /**
     * One-shot: the first call returns the target found at construction, later calls return null.
     */
    public NTarget getNTarget()
    {
        NTarget target = initialNTarget;
        initialNTarget = null;
        return target;
    }

    @Override
    public boolean isTargetRelated()
    {
        return isTargetRelated;
    }

    /**
     * Receives the underlier subscription; completed requests are handled on the event thread by
     * symbolChanged2.
     */
    private class UnderlierSymbolListener implements NSymbolChangedListener
    {
        public UnderlierSymbolListener()
        {
        }

        @Override
        public int getChangeTypeMask()
        {
            return 1;
        }

        @Override
        public void symbolChanged(final SymbologyInfo si, final NSymbolChangedEvent event)
        {
            SymbolData sd = event.getSymbolData();
            if( sd.isRequestComplete() )
            {
                SwingUtilities.invokeLater(() -> symbolChanged2(si, sd));
            }
        }

        /**
         * A valid underlier clears the red marking, locks expiry and strike to list selection,
         * subscribes the chain, selects the underlier's exchange and updates price format,
         * increments, ref IDs and clearing brokers. An invalid one sets price bases 29 and 29,
         * applies the red marking and currency mapping, and refreshes OK.
         */
        private void symbolChanged2(final SymbologyInfo symbologyInfo, final SymbolData symbolData)
        {
            subscribedSymbolData = symbolData;

            if( subscribedSymbolData.isSymbolValid() )
            {
                underlierTextField.setBackground(Color.WHITE);
                underlierTextField.setForeground(Color.BLACK);
                expMonthCB.setEditable(false);
                strikePriceCB.setEditable(false);

                // The chain arrives later through ocDataReceived, which fills the lists.
                subscribeOptionChain();

                // An exchange of 0 falls back to the code carried in the symbology info.
                int exchangeId = subscribedSymbolData.getExchangeInt();
                if( exchangeId == 0 )
                {
                    String exchangeIdStr = symbologyInfo.getExchangeCode();
                    if( exchangeIdStr != null && exchangeIdStr.length() > 0 )
                    {
                        exchangeId = Integer.parseInt(symbologyInfo.getExchangeCode());
                    }
                }
                ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeId);
                exchangeComboBox.setSelectedItem(exchangeCode);
                previousExchangeCode = getExchangeCode();

                // No chain has arrived yet for a new underlier, so this normally finds no option
                // symbol.
                SymbolData selectedOptionSD = getSelectedOptionSymbolData();
                if( selectedOptionSD != null )
                {
                    int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits(selectedOptionSD.getDisplayPriceBase());
                    // Add two extra digits (at most 9) unless the server price base is 22
                    if( selectedOptionSD.getServerPriceBase() != 22 )
                    {
                        maxFractionDigits = Math.min(maxFractionDigits + 2, 9);
                    }
                    localPriceFormat.setMaximumFractionDigits(maxFractionDigits);
                    localPriceFormat
                            .setPriceBases(selectedOptionSD.getServerPriceBase(), selectedOptionSD.getDisplayPriceBase());
                }
                incOrderSize.setIncrement(selectedOptionSD);
                incFillSize.setIncrement(selectedOptionSD);

                refIDCB.updateDefaultRefIDList(selectedOptionSD, symbolData);

                if( FeatureData.useClearingBroker() )
                {
                    clearingBrokerPanel.updateClearingBrokers(accountComboBox.getSelectedAccount(), ClearingBrokerPanel
                            .defaultBrokerRequiredByDestination(destinationComboBox.getSelectedItem().toString()),
                            0);

                }

                if( originalMessage != null )
                {
                    setupRefID(originalMessage);
                    setupClrBkr(originalMessage);
                }
                else
                {
                    refIDCB.setSelectedItem(OESettingsData.getRefID(selectedOptionSD, symbolData));
                    if( FeatureData.useClearingBroker() )
                    {
                        clearingBrokerPanel.setDefaultClearBroker(destinationComboBox.getSelectedItem().toString());
                    }

                }

            }
            else
            {
                // Invalid underliers switch to free-text entry, so there is no option to take
                // price bases from.
                localPriceFormat.setPriceBases(29, 29);
                applyCurrencyMapping(subscribedSymbolData.getSymbologyInfo().getSymbologySymbolString());
                updateOKButtonState();
            }
        }
    }

    /**
     * The red background is the only flag for free-text mode: applyCurrencyMapping and
     * dataRefreshed2 paint it red, while symbolChanged2 and a successful dataRefreshed2 restore
     * white.
     */
    private boolean nonSupportedInstrumentMode()
    {
        boolean nonSupportedMode = false;

        // if Underlying text field is RED so we know that the Symbol was found
        // to be Invalid
        if( underlierTextField.getBackground().equals(Color.RED) )
        {
            nonSupportedMode = true;
        }
        return (nonSupportedMode);
    }

    /**
     * Enters free-text mode by painting the underlier red and making expiry and strike editable.
     * With mapping on, the currency is looked up from the text after the first dot of the symbol:
     * 'XYZ.AB' looks up 'AB'; no dot or no mapping keeps the currency.
     */
    private void applyCurrencyMapping(String subscribeString)
    {
        underlierTextField.setBackground(Color.RED);
        underlierTextField.setForeground(Color.WHITE);
        expMonthCB.setEditable(true);
        strikePriceCB.setEditable(true);

        StringOut.println(subscribedSymbolData.getDisplaySymbolString() + " is invalid");

        if( Currencies.isCurrencyMappingEnabled() )
        {
            SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
            String symbologySymbolString = symbologyInfo.getSymbologySymbolString();
            // Only the first dot counts, so everything after it is used as the exchange text.
            int dotIndex = symbologySymbolString.indexOf('.');
            if( dotIndex != -1 )
            {
                String exchange = symbologySymbolString.substring(dotIndex + 1);
                String currencyId = Currencies.getCurrencyId(exchange);
                if( currencyId != null )
                {
                    currencyComboBox.setSelectedCurrency(currencyId);
                }
            }
        }
    }

    /**
     * Wraps the message in a one-element ScaledOrderAction. The single action gets attribute 65335
     * with the option SymbolData (made from the symbol text in free-text mode) and one attribute
     * per message field except 51, 49 and 435; the outer action gets the underlier, or in
     * free-text edit the symbol text's data.
     */
    public MultiOrderAction setAction(OEMessage orderMessage)
    {
        SingleOrderAction singleOrderAction = new SingleOrderAction();
        singleOrderAction.initAction();

        // if Underlying text field is RED so we know that the Symbol was found to be Invalid
        if( nonSupportedInstrumentMode() )
        {
            // Free-text mode has no chain option, so plain symbol data is made from the typed
            // symbol.
            SymbolData sd = SymbolDataFactory.newInstance(symbolField.getText());
            singleOrderAction.getAttributes().put(65335, sd);
        }
        else
        {
            singleOrderAction.getAttributes().put(65335, getSelectedOptionSymbolData());
        }

        // A missing field 27 is defaulted through setOrderType(0).
        OEFieldLong orderTypeF = (OEFieldLong) orderMessage.findField(27);
        if( orderTypeF == null )
        {
            orderMessage.setOrderType(0);
        }

        // Without field 61 the trade price from field 62 is copied into it before the fields are
        // converted.
        OEFieldDouble priceField = orderMessage.getDouble(61);
        if( priceField == null )
        {
            OEFieldDouble tradePrice = orderMessage.getDouble(62);
            if( tradePrice != null )
            {
                orderMessage.addField(new OEFieldDouble(61, tradePrice.getDouble()));
            }
        }

        // Fields the attribute factory cannot convert are printed and skipped.
        Enumeration< ? > fields = orderMessage.getFields();

        while( fields.hasMoreElements() )
        {
            OEField field = (OEField) fields.nextElement();
            // These fields are not copied to the action.
            //
            if( field.getID() != 51 && field.getID() != 49
                    && field.getID() != 435 )
            {
                try
                {
                    Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);
                    singleOrderAction.getAttributes().put(attribute.getID(), attribute);
                }
                catch( Exception ex )
                {
                    StringOut.println("OrderAttributeFactory can't deal with field: " + field.getID());
                }
            }
        }

        // A single child action carries all attributes gathered above.
        ScaledOrderAction multiOrderAction = new ScaledOrderAction("done away");
        multiOrderAction.createSingleActionList(1);
        multiOrderAction.getActionAt(0).setAttributes(singleOrderAction.getAttributes());

        // Free-text edit has no subscribed underlier to rely on, so the outer action also gets
        // data made from the symbol text.
        if( nonSupportedInstrumentMode() && currentMode == OEAccountDoneAway.MODE.EDIT )
        {
            SymbolData sd = SymbolDataFactory.newInstance(symbolField.getText());
            multiOrderAction.getAttributes().put(65335, sd);
        }
        else
        {
            multiOrderAction.getAttributes().put(65335, subscribedSymbolData);
        }

        return multiOrderAction;
    }

    /**
     * Parses field 19 from the end: the last letter before the trailing digits is the month code,
     * followed by two-digit day and year. 'XYZD0415150' gives 'D', '04' and '15' and returns
     * '04APR15'; a missing symbol gives "".
     */
    private String getExpMonthFromMessageSymbol(OEMessage message)
    {
        StringBuffer returnString = new StringBuffer();
        String indexString = "";
        String twoDigitDate = "";
        String monthAlphaCharacter = "";
        String twoDigitYear = "";

        String symbolString = message.getString(19);
        if( symbolString != null )
        {
            // if the symbol has a ".", start the search at the last "."
            int index = symbolString.lastIndexOf(".");
            // Without a dot the search starts at the last character.
            if( index == -1 )
            {
                index = symbolString.length() - 1;
            }

            // now work our way from last character in, until we are at the
            // first alpha character
            while( index >= 0 )
            {
                // Digits and the dot are skipped until a letter is reached.
                if( !Character.isAlphabetic(symbolString.charAt(index)) )
                {
                    index--;
                }
                else
                {
                    indexString = symbolString.substring(index);

                    monthAlphaCharacter = symbolString.substring(index, index + 1);

                    index++;
                    indexString = symbolString.substring(index);

                    break;
                }
            }

            // hopefully, we should have at this point a portion of the symbol
            // that looks like this: 19CEE500.00
            // from this string, we now want to extract the first two digits
            // (cdate), which is index 0,1
            // and the next two digits (cyear)
            if( !indexString.isEmpty() )
            {
                twoDigitDate = indexString.substring(0, 2);
                twoDigitYear = indexString.substring(2, 4);
            }

            // now we have the month, which must be translated to the
            // appropriate 3 letter alpha representation
            // and save off the date and year after the translation
            String expMonthString = getExpMonthFromMonthAlphaCharacter(monthAlphaCharacter);

            returnString.append(twoDigitDate);
            returnString.append(expMonthString);
            returnString.append(twoDigitYear);
        }
        return returnString.toString();
    }

    /**
     * Inverse of formatMonth's letters: A and M give JAN through L and X giving DEC; any other
     * letter gives "".
     */
    private String getExpMonthFromMonthAlphaCharacter(String inString)
    {
        String returnString = "";

        switch( inString.toUpperCase() )
        {
            case "A":
            case "M":
                returnString = "JAN";
                break;
            case "B":
            case "N":
                returnString = "FEB";
                break;
            case "C":
            case "O":
                returnString = "MAR";
                break;
            case "D":
            case "P":
                returnString = "APR";
                break;
            case "E":
            case "Q":
                returnString = "MAY";
                break;
            case "F":
            case "R":
                returnString = "JUN";
                break;
            case "G":
            case "S":
                returnString = "JUL";
                break;
            case "H":
            case "T":
                returnString = "AUG";
                break;
            case "I":
            case "U":
                returnString = "SEP";
                break;
            case "J":
            case "V":
                returnString = "OCT";
                break;
            case "K":
            case "W":
                returnString = "NOV";
                break;
            case "L":
            case "X":
                returnString = "DEC";
                break;
            default:
                break;
        }

        return returnString;
    }

    /**
     * Takes everything after the month letter and four date digits: 'XYZD0415150' gives 'D0415150'
     * and then '150'; no letter gives "".
     */
    private String getStrikePriceFromMessageSymbol(OEMessage message)
    {
        String returnString = "";
        String indexString = "";

        String symbolString = message.getString(19);
        if( symbolString != null )
        {
            // if the symbol has a ".", start the search at the last "."
            int index = symbolString.lastIndexOf(".");
            if( index == -1 )
            {
                index = symbolString.length() - 1;
            }

            // now work our way from last character in, until we are at the
            // first alpha character
            while( index >= 0 )
            {
                if( Character.isAlphabetic(symbolString.charAt(index)) )
                {
                    indexString = symbolString.substring(index);
                    break;
                }
                else
                {
                    index--;
                }
            }
        }

        // hopefully, we should have at this point a portion of the symbol that
        // looks like this: 19CEE500.00
        // from this string, we now want to extract the Strike price which
        // starts at index 5 to the end...
        if( !indexString.isEmpty() )
        {
            returnString = indexString.substring(5);
        }

        return returnString;
    }

    /**
     * Combo order: the empty entry at index 0, the exchange held in opra when applicable, a
     * "------" separator String, then the other applicable exchanges sorted by description. The
     * empty entry is selected later on the event queue.
     */
    private void initExchangeCodeList()
    {
        String[] optionExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptions();
        String[] futuresOptionExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptionsOnFutures();
        List< String > exchangeKeys = new ArrayList< String >(
                optionExchangeIds.length + futuresOptionExchangeIds.length);
        exchangeKeys.addAll(Arrays.asList(optionExchangeIds));
        exchangeKeys.addAll(Arrays.asList(futuresOptionExchangeIds));

        List< ExchangeCode > exchangeList = new ArrayList< >(
                Arrays.asList(ExchangeCode.supportedExchanges));

        // A fresh model discards whatever the combo held before.
        exchangeComboBox.setModel(new DefaultComboBoxModel< >());

        ExchangeCode opra = ExchangeCode.findExchangeCode(12);

        // only show OPRA, if applicable
        exchangeList.remove(opra);
        // The exchange held in opra is taken out of the list so it is shown only once, above the
        // separator.
        if( isExchangeApplicable(opra, exchangeKeys) )
        {
            exchangeComboBox.addItem(opra);
        }
        exchangeComboBox.addItem("------");

        // only present exchanges, which are applicable
        Collections.sort(exchangeList, new ExchangeListComparator());
        for( int x = 0; x < exchangeList.size(); x++ )
        {
            ExchangeCode exchange = exchangeList.get(x);
            if( isExchangeApplicable(exchange, exchangeKeys) )
            {
                exchangeComboBox.addItem(exchange);
            }
        }

        // now insert the empty exchange selection
        ExchangeCode emptyExchange = new ExchangeCode("Empty", -1, "", "", false);
        // The empty entry has code -1 and is inserted last, at index 0.
        exchangeComboBox.insertItemAt(emptyExchange, 0);

        // Set empty exchange by default
        SwingUtilities.invokeLater(() -> exchangeComboBox.setSelectedIndex(0));
    }

    /**
     * Find out if a given exchange is applicable. Conditions: - Exchange key is in the given list of exchange keys -
     * exchanges named IN1..IN4 are applicable - exchanges that support any options are applicable - nothing else is.
     * 
     * @param exchange
     * @param exchangeKeys
     * @return true, if exchange is applicable
     */
    private boolean isExchangeApplicable(ExchangeCode exchange, List< String > exchangeKeys)
    {
        // Checks the key list first, then the IN1 to IN4 names, then option support; a null
        // exchange is never applicable.
        if( exchange == null )
        {
            return false;
        }

        String key = exchange.getSecuritiesAndExchangeKey();

        // Exchange key is in the given list of exchange keys
        if( exchangeKeys.contains(key) )
        {
            return true;
        }
        String name = exchange.getExchangeName();

        // exchanges named IN1..IN4 are always applicable
        if( "IN1".equalsIgnoreCase(name) || "IN2".equalsIgnoreCase(name) || "IN3".equalsIgnoreCase(name)
                || "IN4".equalsIgnoreCase(name) )
        {
            return true;
        }

        // check if any options are supported on that exchange
        if( exchange.isAnyOptionsSupported() )
        {
            return true;
        }

        return false;
    }

    public boolean isErrorDialogShowing()
    {
        return errorDialogShowing;
    }

    public void setErrorDialogShowing(boolean errorDialogShowing)
    {
        this.errorDialogShowing = errorDialogShowing;
    }

    /**
     * Compares two exchanges by their descriptions.
     */
    private class ExchangeListComparator implements Comparator< ExchangeCode >
    {
        /**
         * Compares descriptions through StringComparator.
         */
        StringComparator stringCompare = new StringComparator();

        @Override
        public int compare(ExchangeCode o1, ExchangeCode o2)
        {

            // Nulls sort first.
            if( o1 == null )
            {
                return (o2 == null ? 0 : -1);
            }

            if( o2 == null )
            {
                return 1;
            }

            String s1 = o1.getExchangeDescription();
            String s2 = o2.getExchangeDescription();

            return (stringCompare.compare(s1, s2));
        }
    }

    /**
     * Creates the sub-account combo and the four text fields, fills the combo from a list that
     * starts with a blank entry, and leaves nothing selected.
     */
    @SuppressWarnings("unchecked")
    private void initSubAccount()
    {
        subAccountComboBox = new NJComboBox< >();
        subAccountComboBox.setMaximumRowCount(10);

        memoTextField = new JTextField();
        memoTextField.setEditable(true);

        customText1TextField = new JTextField();
        customText1TextField.setEditable(true);

        customText2TextField = new JTextField();
        customText2TextField.setEditable(true);

        customText3TextField = new JTextField();
        customText3TextField.setEditable(true);

        //
        // Now initialize subaccount data
        List< SubAccount > list = OESubAccountsData.getSubAccountListWithBlank();
        // A null or empty list leaves the combo empty.
        if( list != null && !list.isEmpty() )
        {
            for( SubAccount item : list )
            {
                subAccountComboBox.addItem(item);
            }
        }

        // Start with no subaccount selected
        subAccountComboBox.setSelectedIndex(-1);

        // Component names used as test ids
        subAccountComboBox.setName("field.combobox.subaccount");
        memoTextField.setName("field.memo");
        customText1TextField.setName("field.custom.text.1");
        customText2TextField.setName("field.custom.text.2");
        customText3TextField.setName("field.custom.text.3");

    }

    private void addItemListeners()
    {
        // Both listeners exist only with feature 103, because the controls they use are created
        // only then.
        if( UserData.getMasterUser().isFeatureEnabled(103) )
        {
            // The exchange listener is only registered when the order is not being edited.
            // It selects the default subaccount configured for the selected option symbol.
            if( currentMode != OEAccountDoneAway.MODE.EDIT )
            {
                exchangeComboBox.addItemListener(new ItemListener()
                {
                    @Override
                    public void itemStateChanged(ItemEvent e)
                    {
                        if( e.getStateChange() == ItemEvent.SELECTED )
                        {
                            if( e.getItem() instanceof ExchangeCode )
                            {
                                OrderEntryDefaults oedefaults = OESettingsData.getDefaults();
                                SymbolData selectedOptionSymbolData = getSelectedOptionSymbolData();
                                OrderDefaultSet defaultSet = oedefaults.getOrderDefaultSet(selectedOptionSymbolData);

                                String subAccountItemName = CustomDefaultsUtil
                                        .getStringProperty(selectedOptionSymbolData, oedefaults, defaultSet,
                                                "oe.default.subAccount");
                                SubAccount subAccount = OESubAccountsData
                                        .getSubAccountByName(subAccountItemName);
                                if( subAccount != null )
                                {
                                    subAccountComboBox.setSelectedItem(subAccount);
                                }
                                else
                                {
                                    subAccountComboBox.setSelectedIndex(0);
                                }
                            }
                            else
                            {
                                // something not an ExchangeCode showed up in the ExchangeComboBox
                                // as the item to be displayed.  Most likely this is the "------"
                                // line that we display in a separate list item.
                                subAccountComboBox.setSelectedIndex(0);
                            }
                        }
                        else
                        {
                            subAccountComboBox.setSelectedIndex(0);
                        }
                    }
                });
            }

            // Now we register the listener for when the user selects a subAccount
            subAccountComboBox.addItemListener(new ItemListener()
            {
                // Selecting a sub-account fills memo and custom texts from it; a deselection
                // clears them. A combo sends the deselection of the old item before the selection
                // of the new one, so the new values remain.
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    if( e.getStateChange() == ItemEvent.SELECTED )
                    {
                        if( e.getItem() instanceof SubAccount )
                        {
                            SubAccount subAccount = (SubAccount) e.getItem();
                            memoTextField.setText(subAccount.getMemo());
                            customText1TextField.setText(subAccount.getCustomText1());
                            customText2TextField.setText(subAccount.getCustomText2());
                            customText3TextField.setText(subAccount.getCustomText3());
                        }
                    }
                    else
                    {
                        memoTextField.setText("");
                        customText1TextField.setText("");
                        customText2TextField.setText("");
                        customText3TextField.setText("");
                    }
                }
            });
        }
    }

    /**
     * Empty text counts as unchanged, so nothing is subscribed. The test is a case-insensitive
     * prefix check: after 'XYZ', both 'xyz' and 'XYZW' count as unchanged while 'XY' counts as
     * changed. Before any underlier, every non-empty text counts as changed.
     */
    private boolean isUnderlierUnchanged(String newUnderlier)
    {
        // Check if we have an empty underlier
        if( newUnderlier == null || newUnderlier.length() == 0 )
        {
            return true;
        }

        // Unchanged if the new underlier starts with the previous one
        return (!previousUnderlier.isEmpty()
                && newUnderlier.toUpperCase().startsWith(previousUnderlier.toUpperCase()));
    }

    /**
     * Draws a one-pixel top line in the window border colour between the commission rates and the
     * totals.
     */
    private class Divider extends JPanel
    {
        Divider()
        {
            setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getWindowBorderColor()));
        }
    }
}
