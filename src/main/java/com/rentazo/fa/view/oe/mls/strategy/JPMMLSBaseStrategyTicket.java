/*
 * Builds and drives a Swing order ticket for multi-leg spreads sent to the MLS destination, with
 * extra columns and rules for options and yield spreads chosen from the ticket's runtime type.
 * init creates the leg columns, basket spinners and hidden attributes, each tied to an order-entry
 * field id, then wires listeners and registers with the market-data and spread managers; cleanup
 * removes those registrations. A spread arrives through openTicketEvent or setOrders, which call
 * setSpread to copy its settings into the attributes and then switchMode or the radio buttons to
 * apply direction and target mode. User edits pass through valueChanged to a list of
 * FieldInteraction rules that derive dependent values, while market data and FX rates update leg
 * columns on the event thread. isTicketValid gates a send, and creatingMessageFromLeg and
 * parentMessageCreated add sequence numbers, child order types, the compressed spread and clip
 * settings to the outgoing messages.
 */
package com.rentazo.fa.view.oe.mls.strategy;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mlsyield.MLSYieldAD;
import com.rentazo.fa.data.mlsyield.MLSYieldCollection;
import com.rentazo.fa.data.mlsyield.MLSYieldSymbol;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSOptionsType;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsBundle;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.CollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.AltIdVerifier;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.mls.MLSPrefsPanel;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.mls.MLSTargetManager;
import com.rentazo.fa.view.oe.mls.MLSTicketView;
import com.rentazo.fa.view.oe.mls.MLSTicksAwayPanel;
import com.rentazo.fa.view.oe.mls.WarningsMLSAction;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.ActivationRulePanel;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.MultiLegTicket;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;
import com.rentazo.fa.view.oe.pairs.attributes.BooleanLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.CheckBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ComboBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DefaultPairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoublePrecisionBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.FractionalPriceLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.IntegerLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.RatioLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SideLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SizeLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.fa.view.oe.pairs.table.PriceRenditor;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the ticket panel and as the listener for leg market data, its own change events, FX rate
 * arrivals and spread-manager changes. Names such as MANAGE_LEGGINGS, ORDER_TYPES, POSITIONS,
 * POSITIONS_ALL, SPECULATE_TYPES, Mode, expiresTIFManager and spreadLegBuilders are not declared
 * in this class and come from the superclass or the implemented constants interface.
 */
public class JPMMLSBaseStrategyTicket extends AbstractMultiLegTicket implements PairsMktDataListener, ChangeListener,
		FxRateSubscriber.Listener, JPMMLSConstants {

	/**
	 * Shared by every instance; init passes it to ToolBarButton.createToolbarButton with the key
	 * "refresh" to build the suggest-limit-price button.
	 */
	protected static ResourceHandler pairsBundle =
			ResourceManager.getResourceHandler( PairsBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );

	/**
	 * MessageFormat patterns: the first renders a number with two decimals, so 12.5 becomes
	 * "12.50"; the second wraps a term and a price, so ("Limit", 12.5) becomes "(Limit @ 12.50)".
	 */
	public static final String ITM_PRICE_SPEC = "{0, number, #.00}";
	public static final String ITM_TERM_SPEC = "({0} @ {1, number, #.00})";
	public static final String ITM_LIMIT = "Limit";

	/**
	 * Dialog title and message prefix for a required value that was left blank.
	 */
	public static final String INPUT_ERROR = "Input Error";
	public static final String VALUE_REQUIRED_FOR = "A value is required for ";

	/**
	 * Titles of broker parameters. init and creatingMessageFromLeg pass the same text as string
	 * literals to getFixIdForTitle and getDefaultForTitle, so a renamed constant here would not
	 * change those lookups; the two have to be edited together.
	 */
	protected static final String EIE_PRODUCT_VERSION = "Product Version";
	protected static final String EIE_EMS_NAME = "OMS/EMS Name";
	protected static final String EIE_EMS_VERSION = "OMS/EMS Version";
	protected static final String EIE_MLSID = "MLS ID";
	protected static final String EIE_SPREAD_FORMULA = "Spread Formula";
	protected static final String EIE_SEQ_NO = "Seq No.";
	protected static final String EIE_NUM_ORDERS = "Total Num Orders";
	protected static final String EIE_POSITION = "Position";
	protected static final String EIE_SPREAD_LIMIT = "Spread Limit";
	protected static final String EIE_MAX_CLIP_SHARES = "Max Clip Shares";
	protected static final String EIE_MIN_CLIP_SHARES = "Min Clip Shares";
	protected static final String EIE_EXEC_STYLE = "Posting Style";
	protected static final String EIE_EXEC_STYLE_ALTERNATE = "Execution Style";
	protected static final String EIE_MAX_VOL = "Max Percentage of Volume";
	protected static final String EIE_LEAD_LEG = "Leading Leg";
	protected static final String EIE_MANAGE_LEGGING = "Manage Legging";
	protected static final String EIE_BASE_CCY = "Base Currency";
	protected static final String EIE_START_TIME = "Start Time";
	protected static final String EIE_END_TIME = "End Time";

	/**
	 * Leg-level parameter titles; each is resolved to an order-entry field id in init, for example
	 * the Lead Leg column takes the id found for "WorkingLeg".
	 */
	protected static final String EIE_LEG_LEAD_LEG = "WorkingLeg";
	protected static final String EIE_LEG_PRICE_RATIO = "Price Ratio";
	protected static final String EIE_LEG_FX_RATE = "FX Rate";
	protected static final String EIE_LEG_COEFF = "Coefficient";
	protected static final String EIE_LEG_DISP_MULT = "Display Multiplier";
	protected static final String EIE_LEG_PRICE = "Leg Price";

	/**
	 * Titles looked up when each leg message is built or when the leg-out columns are created in
	 * init.
	 */
	protected static final String EIE_LEG_CHILD_ORDER_TYPE = "Child Order Type";
	protected static final String EIE_LEG_OUT_ORDER_TYPE = "Leg Out Order Type";
	protected static final String EIE_LEG_OUT_TICKS = "Leg Out Ticks";
	protected static final String EIE_STOP_LOSS_TICKS = "Stop Loss Ticks";
	protected static final String EIE_LEG_OUT_TIME_LIMIT = "Leg Out Time Limit";

	/**
	 * Title of the hidden region attribute whose value comes from getRegion in setSpread.
	 */
	protected static final String EIE_REGION = "MLS Region";

	/**
	 * Options-only titles; init looks them up only when isOptionsTicket is true.
	 */
	protected static final String EIE_MIN_PRICE_OPTIONS = "Min Price";
	protected static final String EIE_MAX_PRICE_OPTIONS = "Max Price";

	/**
	 * Better Hedges titles; init resolves them with getFixIdForTitleQuietly rather than
	 * getFixIdForTitle.
	 */
	protected static final String EIE_HEDGE_USE_BETTER_HEDGE = "UseBetterHedge";
	protected static final String EIE_HEDGE_TARGET_QTY_RATIO = "HedgeQtyToFar";
	protected static final String EIE_HEDGE_QTY_NEAR_TOUCH_RATIO = "FarTouchToNear";
	protected static final String EIE_HEDGE_QTY_FLOOR = "FarTouchQtyThresh";
	protected static final String EIE_HEDGE_TIMER = "BetterHedgeTimeout";

	/**
	 * Names under which attributes are registered and later found with getAttr(leg, name) or
	 * getLegAttribute(name). The code mostly passes the literal text, and a lookup must match the
	 * string exactly, including any HTML.
	 */
	public static final String EXEC_STYLE = "Posting";
	public static final String POSITION = "Position";
	public static final String SHARES = "Qty";
	/**
	 * The html forms let Swing table headers wrap onto two lines; the br tag is what splits the
	 * header.
	 */
	public static final String ORDER_RATIO = "<html>Trade<br />Ratio</html>";
	public static final String LIMIT_PRICE = "Limit Price";
	public static final String TRADE_AMOUNT = "Value";
	public static final String NAME = "MLS ID";
	public static final String ORDER_QTY = "Order Qty";
	public static final String PRICE_RATIO = "<html>Price<br />Mult1</html>";
	public static final String COEFF = "<html>Price<br />Mult2</html>";
	public static final String FX_RATE = "<html>FX<br />Rate</html>";
	public static final String CURRENCY = "Ccy";
	public static final String MAX_CXLS = "<html>Max<br />Cxls</html>";

	/**
	 * Column names for the options min and max price columns, created only on options tickets.
	 */
	public static final String LEG_MIN_PRICE_OPTIONS = "<html>Min<br />Price</html>";
	public static final String LEG_MAX_PRICE_OPTIONS = "<html>Max<br />Price</html>";

	public static final String LEG_OPTIONS_UNDERLIER = "<html>Underlier</html>";
	public static final String LEG_OPTIONS_EXPIRE_DATE = "<html>Expire Date</html>";
	public static final String LEG_OPTIONS_STRIKE_PRICE = "<html>Strike Price</html>";
	public static final String LEG_OPTIONS_CALL_PUT = "<html>Call/Put</html>";
	public static final String LEG_OPTION_POS = "<html>Option<br />Pos</html>";
	public static final String LEG_UNDERLIER_POS = "<html>Underlier<br />Pos</html>";

	/**
	 * Two names for the leg limit column: loadLayout maps each to the other so a saved layout
	 * keeps its column settings under either name, and isLegLimitField accepts both.
	 */
	public static final String LEG_LIMIT_OLD = "<html>Price<br />Constraint</html>";
	public static final String LEG_LIMIT_NEW = "<html>Limit<br />Price</html>";
	public static final String LEG_PRICE = "<html>Leg<br />Price</html>";
	public static final String LEG_LEGGING = "<html>Manage<br />Legging</html>";
	public static final String LEG_OUT_ORDER_TYPE = "<html>Leg Out<br />Order Type</html>";
	public static final String LEG_STOP_LOSS_TICKS = "<html>Stop Loss<br />Ticks</html>";
	public static final String LEG_LEG_OUT_TIME_LIMIT = "<html>Time<br />Limit</html>";
	public static final String LEG_LEG_OUT_TICKS = "<html>Leg Out<br />Ticks</html>";
	public static final String LEG_LEAD_LEG = "<html>Lead<br />Leg?</html>";
	public static final String MAX_CLIP_QTY = "Max Order Size";
	public static final String MAX_CLIP_PCT = "Max Order %";
	public static final String MIN_CLIP_QTY = "Min Order Size";
	public static final String MIN_CLIP_PCT = "Min Order %";
	public static final String DISP_MULT = "<html>Disp.<br />Mult.</html>";
	public static final String MEMO = "Memo";
	public static final String SUB_ACCOUNT = "<html>Sub<br />Account</html>";
	public static final String REF_ID = "<html>Ref ID</html>";

	public static final String FREE_TEXT1 = "<html>CustText1</html>";
	public static final String FREE_TEXT2 = "<html>CustText2</html>";
	public static final String FREE_TEXT3 = "<html>CustText3</html>";

	public static final String START_TIME = "Start Time";
	public static final String END_TIME = "End Time";
	public static final String MAX_VOL = "Max Pct Vol";
	public static final String ENFORCE_EXACT_RATIOS = "Use Exact Ratio";
	public static final String SUPPRESS_HEAD_QTYS = "SuppressHeadQtys";
	public static final String REGION = "Server";

	/**
	 * Market-data columns filled by updateMarketDataAttributes whenever a leg's quote changes.
	 */
	public static final String BID_PRICE = "<html>Bid</html>";
	public static final String ASK_PRICE = "<html>Ask</html>";
	public static final String BID_SIZE = "<html>BSize</html>";
	public static final String ASK_SIZE = "<html>ASize</html>";

	/**
	 * Labels shown in the Better Hedges panel and used as the names of its basket attributes.
	 */
	public static final String HEDGE_TO_TARGET_RATIO = "Hedge Qty to Target Qty Ratio";
	public static final String FAR_TO_NEAR_RATIO = "Far to Near Touch Qty Ratio";
	public static final String QTY_AT_NEAR_RATIO = "Qty @ Target Price";
	public static final String HEDGE_TIMER = "Timer";

	public static final String EXPIRE = "Expire";

	/**
	 * Yield columns, created only when isYieldTicket is true and filled for symbols the yield
	 * collection recognises.
	 */
	public static final String BID_YIELD = "<html>Bid Yield</html>";
	public static final String ASK_YIELD = "<html>Ask Yield</html>";
	public static final String CTD_BOND = "<html>CTD Bond</html>";

	public static final String SPREAD_LIMIT_PRICE = "Price";

	/**
	 * Column names plus the prefixes that PosValueTransformer and SpeculateTypeValueTransformer
	 * put in front of, and strip from, the value sent in field 1097; for example "Close" is sent
	 * as "Positions~77=C".
	 */
	public static final String LEG_POSITION = "Positions";
	public static final String LEG_SPECULATE_TYPE = "<html>Speculate<br />Type</html>";
	public static final String LEG_POSITION_TAG = "Positions~77=";
	public static final String LEG_SPECULATE_TYPE_TAG = "Speculate Type~8400=";

	/**
	 * Names of hidden attributes that carry the clip type, the clip UI values and the trade type
	 * in the order so that resend and modify can restore the clip checkboxes.
	 */
	public static final String CLIP_TYPE = "CLIP_TYPE";
	public static final String MAX_CLIP_UI_VALUE = "MAX_CLIP_UI_VALUE";
	public static final String MIN_CLIP_UI_VALUE = "MIN_CLIP_UI_VALUE";
	public static final String TRADE_TYPE = "TRADE_TYPE";

	public static final String YES = "Yes";
	public static final String NO = "No";

	public static final String BUY = "Buy";
	public static final String SELL = "Sell";
	public static final String POS_DEFAULT = "Open";
	/**
	 * Position values written by updateBuySellButton: selling sets "1" and buying sets "2".
	 */
	public static final String POSITION_SETUP = "1";
	public static final String POSITION_UNWIND = "2";

	/* This the display values for the EXEC_STYLE combo box. */
	protected static final String[] EXEC_STYLE_DISPLAY_VALUES = new String[]{
			"Aggressive",
			"Passive"
	};
	/* These are the OE values associated with the EXEC_STYLE_DISPLAY_VALUES. */
	protected static final String[] EXEC_STYLE_OE_VALUES = new String[]{
			"1", "2"
	};
	/**
	 * Parallel arrays: the display value at index i is sent as the OE value at the same index, so
	 * "SELL" goes out as "2" and "All" as "4"; both arrays need the same length and order.
	 */
	protected static final String[] LEAD_LEG_DISPLAY_VALUES = new String[]{
			"All",
			"SELL",
			"BUY"
	};
	protected static final String[] LEAD_LEG_OE_VALUES = new String[]{
			"4", "2", "3"
	};

	/**
	 * OE values matched by index to the MANAGE_LEGGINGS display names in the Manage Legging
	 * transformer; the leg-out order type array below plays the same role for ORDER_TYPES.
	 */
	protected static final String[] MANAGE_LEGGING_OE_VALUES = new String[]{
			"1", "2", "3", "4"
	};
   ///////////////////////////////////////////////////////////////////
   //  constants

   protected static final String[] LEG_OUT_ORDER_TYPE_OE_VALUES = new String[] { "1",
                                                                                 "2"
   };

	/**
	 * Underlier position strings; updateUnderlierPosOrDefault also accepts CVRD and UNCOVR and
	 * turns them into these.
	 */
	protected static final String UNDERLIER_POS_COVERED_STR = "COVERED";
	protected static final String UNDERLIER_POS_UNCOVERED_STR = "UNCOVERED";

	protected static final String OPTION_POS_OPEN_STR = "OPEN";
	protected static final String OPTION_POS_CLOSE_STR = "CLOSE";

	/**
	 * Popup choices for the option and underlier position columns; init restricts input to these
	 * items, and the mapper transformers turn them into 0 or 1 on the order.
	 */
	protected static final String[] OPTION_POS_STRS = new String[]{
			OPTION_POS_OPEN_STR,
			OPTION_POS_CLOSE_STR
	};
	protected static final String[] UNDERLIER_POS_STRS = new String[]{
			UNDERLIER_POS_COVERED_STR,
			UNDERLIER_POS_UNCOVERED_STR
	};

	/**
	 * HTML pieces for the in-the-money label. The prefix ends at "color=", so the status text
	 * supplies the colour and closing bracket: prefix + ITM_IN_THE_MONEY + suffix renders a bold,
	 * larger, green "In the Money".
	 */
	protected static final String ITM_PREFIX = "<html><body><b><font size=+1 color=";
	protected static final String ITM_SUFFIX = "</font></b></body></html>";
	protected static final String ITM_SPREAD = " = ";
	protected static final String ITM_IN_THE_MONEY = "green>In the Money";
	protected static final String ITM_OUT_OF_THE_MONEY = "gray>Out of the Money";

	/**
	 * Bounds for the spread size spinner and each leg's Qty column; the size grid click handler
	 * passes the same upper bound as a literal.
	 */
	protected static final int MIN_SIZE = 0;
	protected static final int MAX_SIZE = 10000000;

	/**
	 * A ticket counts as options when its class implements MLSOptionsType; isFuturesTicket is
	 * simply the negation, so any ticket that is not an options ticket takes the futures paths for
	 * sub-account and expiry destinations.
	 */
	protected boolean isOptionsTicket() {
		return this instanceof MLSOptionsType;
	}

	protected boolean isFuturesTicket() {
		return !isOptionsTicket();
	}

	/**
	 * Yield tickets are recognised by subclass type, which adds the yield and CTD columns and
	 * turns off step-size calculation for leg limit prices.
	 */
	protected boolean isYieldTicket() {
		return this instanceof JPMMLSYIELDDIFFERENCEStrategyTicket;
	}

	/**
	 * Shared by getEntryFieldsPanel, getBetterHedgesPanel and getSpreadParamsPanel; getTopPanel
	 * and getBottomPanel declare a local one with the same name.
	 */
	private CellConstraints cc = new CellConstraints();
    // Spread Panel Attributes
    protected PairsAttribute legCountAttribute;

   ///////////////////////////////////////////////////////////////////
   //  data members

   /** used in shortcut panel as a reminder which sub-account got picked */
   protected StringLegAttribute subAcctNameAttribute;

   /** used in shortcut panel as a reminder which ref id got picked */
   protected StringLegAttribute refIDDisplayNameAttribute;
	/**
	 * Per-leg text fields filled from the chosen sub-account by the Sub Account field interaction
	 * and updateSubAccountOrDefault, or from a loaded order by legCreatedFromMessage; they can be
	 * edited only when the ticket is not replacing.
	 */
	protected StringLegAttribute memoAttribute;
	protected StringLegAttribute freeText1Attribute;
	protected StringLegAttribute freeText2Attribute;
	protected StringLegAttribute freeText3Attribute;
    // END Spread Panel Attributes
    protected ActivationRulePanel rulePanel;

    // Child Order Types Panel Fields
    protected MLSTicksAwayPanel ticksAwayPanel;
	/**
	 * Created in getActivationRulePanel only when the activation rule or ticks-away panel is
	 * shown; saveLayout and loadLayout persist its divider location.
	 */
	protected JSplitPane ticksAwaySplitPane;
	/**
	 * Created only on options tickets and null otherwise.
	 */
	protected StringLegAttribute optionPosAttribute;
	protected StringLegAttribute underlierPosAttribute;

	/**
	 * Built by getBottomPanel only in target mode; code that reads it first checks isTargetMode or
	 * a null reference.
	 */
	protected MLSTargetSummaryPanel targetSummaryPanel;
	// Data Members__________________________________________________________________________

	protected MLSTargetManager targetManager = null;
	/**
	 * Filled by legCreatedFromMessage in target mode for loaded orders that carry a target id,
	 * then handed to a new MLSTargetManager in setOrdersIsCompleted.
	 */
	protected List<MLSTargetLegData> replaceTargetLegs = new ArrayList<MLSTargetLegData>( );

    // Attributes
    protected PairsAttribute positionAttr;
	/**
	 * The MLS ID; orderSent and doResendOrdersIsCompleted replace it with a fresh unique id so the
	 * next send is a separate MLS.
	 */
	protected PairsAttribute nameAttr;
	/**
	 * Spread-level quantity mirrored from the size field and sent in field 250; setOrders reads
	 * that field back to restore the size.
	 */
	protected SpinnerBasketAttribute orderQtyAttr;
	/**
	 * Spread limit price; the price spinner updates it when shown, and parentMessageCreated copies
	 * a non-null value onto the parent message as field 61.
	 */
	protected PairsBasketAttribute spreadPriceAttr;
    // END Child Order Types Panel Fields

    // MLS Order Details Panel Attributes
    protected PairsAttribute baseCcyAttr;
	/**
	 * Hidden combo that maps the posting style display value from the spread to its OE value.
	 */
	protected ComboBoxBasketAttribute execStyleAttr;
	/**
	 * Hidden lead-leg setting initialised from getDefaultForTitle.
	 */
	protected PairsAttribute leadLegAttr;
    // END MLS Order Details Panel Attributes

    // MLS Execution Controls Panel Attributes
    protected SpinnerBasketAttribute pctVolAttr;
	/**
	 * Values may be the strings NOW, CLOSE or blank, or a Date; only a Date yields a timestamp for
	 * validation.
	 */
	protected TimeBasketAttribute startTimeAttr;
	protected TimeBasketAttribute endTimeAttr;

	/**
	 * Clip controls: at most one of the percent and size checkboxes is selected at a time. Only
	 * the size attributes have field ids, and their transformers send sizes computed by
	 * getOrderSize, which reads the percent attributes when the percent box is ticked.
	 */
	protected SpinnerBasketAttribute maxClipPctAttribute;
	protected SpinnerBasketAttribute maxClipQtyAttribute;
	protected SpinnerBasketAttribute minClipPctAttribute;
	protected SpinnerBasketAttribute minClipQtyAttribute;

	/**
	 * Hidden copies of the clip type name and the max and min UI values, sent in fields 842, 843
	 * and 845 so a resent or modified order can restore the checkbox and fields.
	 */
	protected PairsAttribute clipTypeCheckboxAttribute;
	protected PairsAttribute maxClipUIValueAttribute;
	protected PairsAttribute minClipUIValueAttribute;

	/**
	 * "1" for buy and "2" for sell, set by updateBuySellButton and read back in setOrders.
	 */
	protected PairsAttribute tradeTypeAttribute;
	protected PairsAttribute inTheMoneyPriceAttribute;
	/**
	 * Set to "Y" while leg quantities are entered individually and "N" otherwise.
	 */
	protected PairsAttribute suppressHeadQtyAttribute;
	protected PairsAttribute regionAttr;

	/**
	 * Better Hedges attributes; the enabled checkbox's listener adds or removes all five from the
	 * outgoing message together.
	 */
	protected CheckBoxBasketAttribute hedgeEnabled;
	protected SpinnerBasketAttribute hedgeTargetQtyRatio;
	protected SpinnerBasketAttribute hedgeQtyNearTouchRatio;
	protected SpinnerBasketAttribute hedgeQtyFloor;
	protected SpinnerBasketAttribute hedgeTimer;

	protected ToolBarButton btnSuggestLimitPrice;
    // END MLS Execution Controls Panel Attributes

    protected JCheckBox cbxMaxClipPct;
	protected JCheckBox cbxMaxClipQty;

	/**
	 * Labels shown in the top panel and the MLS Settings panel, filled by setSpread and
	 * showWarning.
	 */
	NLabel lblSpreadName;
	NLabel lblWarningText;
	NLabel lblSpreadType;
	NLabel lblExecStyle;
	NLabel lblBaseCcy;


	NLabel lblRegion;

	NLabel lblChildOrderTypes;

	/**
	 * Shared value transformers for double and integer attributes.
	 */
	protected PairsAttribute.DoubleToStringValueTransformer dxform =
			new PairsAttribute.DoubleToStringValueTransformer();
	protected PairsAttribute.IntegerToStringValueTransformer ixform =
			new PairsAttribute.IntegerToStringValueTransformer();

	/**
	 * valueChanged pushes the changed attribute before running the interactions and pops it
	 * afterwards. A size of one means the change came straight from a user or caller; when an
	 * interaction's own setValue leads back into valueChanged the stack is deeper, and several
	 * interactions check for size one to avoid reacting to values they set themselves.
	 */
	protected Stack<PairsAttribute> stack = new Stack<PairsAttribute>();
	/**
	 * Filled once by defineFieldInteractions during init; cleanup clears it and sets it to null.
	 */
	protected List<FieldInteraction> fieldInteractions = new ArrayList<FieldInteraction>();
	protected MultiLegSpread spread;

	/**
	 * Feature switches and progress flags. init and the panel builders read the show and edit
	 * switches while they run, so a subclass has to set them before those methods are called.
	 */
	protected final boolean useEndTime = true;
	protected boolean enableLimitPrices = false;
	protected boolean setSharesBasedOnMktValue = false;
	/**
	 * Raised while market data is copied into the leg columns in mktDataChanged.
	 */
	protected boolean isMktValueUdateInProgress = false;

	/**
	 * isSizeChangeInProgress is raised while the size listener spreads the size over the legs;
	 * isPriceInitialized is set when setOrders loads an order.
	 */
	protected boolean isSizeChangeInProgress = false;
	protected boolean isPriceInitialized = false;

    /**
     * Set while setSpread changes the size spinner's increment so the size listener ignores the
     * change event that causes; isInTheMoneyCalcReady is set once a loaded order is complete.
     */
    protected boolean isSizeIncrementChangeInProgress = false;
	protected boolean isInTheMoneyCalcReady = false;


	protected boolean showLegPrice = false;
	protected boolean isLegQtyEditable = false;
	protected boolean isLegQtyDefaultEnabled = true;
	protected boolean showPrice = false;
	protected boolean showActivationRule = false;
	protected boolean showTicksAway = false;
	protected boolean quoteBidAskSize = false;

	/**
	 * Lowest share count the ticket starts from.
	 */
	protected static final int INIT_MIN_SHARES = 1;

	/**
	 * Reset by setSpread and widened over the leg ratios, so ratios 1 and 3 give max 3 and min 1.
	 * The size listener uses maxRatio for the largest clip, and getOrderSize uses max or min for
	 * percentage clips.
	 */
	protected Double maxRatio = 0.0;
	protected Double minRatio = Double.MAX_VALUE;
	/**
	 * When true, setRenderedButtonsColor tints the spinner buttons with the buy or sell colour.
	 */
	private boolean colorRenderedButtons = true;

	private static final String BUY_STRING = OrderEntryStrings.BUY_BUTTON_STRING;
	private static final String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;
	/**
	 * Copies of the orders passed to setOrders; doResendOrdersIsCompleted reads the clip fields
	 * from the first one.
	 */
	protected List<OEMessage> messages = Lists.newArrayList();
	/**
	 * Created in getTopPanel; handleEnableLegQtysChanged enables and disables it, so the top panel
	 * has to exist before that method runs.
	 */
	protected SizeButtonGrid sizeButtonGrid = null;

	// GUI Members___________________________________________________________________________

	protected SpinnerSkin.StyledSizeSpinner sizeField;
	protected SpinnerSkin.StyledPriceSpinner priceField;
	protected JRadioButton buyRadio;
	protected JRadioButton sellRadio;
	protected ButtonGroup buySellButtonGroup;
	protected NColoredButton buySellButton;

	/**
	 * When ticked, leg Qty cells become editable and the size grid and field are disabled.
	 */
	protected JCheckBox cbxEnableLegQtys;


	/**
	 * Derived from the selected account's flags in accountChangedCheckSubAccountItems; it starts
	 * false, so init loads sub-account lists that include a blank entry.
	 */
	private boolean isSubAccountRequired = false;

   /////////////////////////////////////////////////////////
   // Tracks whether the "no sub-accounts" warning has already been shown.
   private boolean subAccountWarningWasShown = false;

	/**
	 * Holds the sub-account lists rebuilt by initSubAccounts; display names, memos and custom
	 * texts are parallel arrays with the same index per sub-account.
	 */
	private AbstractMultiLegTicket.SubAccountInfo subAccountInfo = new AbstractMultiLegTicket.SubAccountInfo();

	/**
	 * Target panel captions; MLSTargetSummaryPanel writes the same text as literals with a
	 * trailing colon.
	 */
	private static final String TARGET = "Target";
	private static final String TARGET_SIZE = "TgtQty";
	private static final String TARGET_LEAVES = "TgtLvsQty";
	private static final String TARGET_PRICE = "TgtPx";
	private static final String TARGET_REF_ID = "TgtRefID";

	/**
	 * Suffix appended to a layout name to form the settings key for the ticks-away divider
	 * location.
	 */
	public static final String TICKS_AWAY_SPLIT_PANE_DIVIDER_LOCATION_LID = ".ticksaway.splitpane.dividerlocation";

	/**
	 * Set when getFxRateValues starts loading rates for a spread.
	 */
	protected Boolean isFxInitialized = false;
	/**
	 * Kept so cleanup can remove the same listener from the account combo.
	 */
	private ActionListener acctListener;
	/**
	 * isInTheMoneyCalcThrottled is set by setSpread for spreads with more than ten legs; the time
	 * and threshold fields sit beside it.
	 */
	protected static final long IN_THE_MONEY_THROTTLE_THRESHOLD = 500;
	protected boolean isInTheMoneyCalcThrottled = false;
	protected long lastInTheMoneyUpdateTime = 0;
	/**
	 * The last layout given to loadLayout; saveLayout copies its ticks-away keys when the
	 * ticks-away panel is not shown.
	 */
	protected SettingsData loadedLayout;

    /**
     * Exchange ints for which setSpread makes the Positions, Max Cxls and Speculate Type columns
     * editable; legs on the first list get POSITIONS_ALL as choices, legs on the second get
     * POSITIONS.
     */
    public static final int[] CHINA_MARKETS_TODAY = new int[]{
            186, 240
    };

    public static final int[] CHINA_MARKETS = new int[]{
            185, 187, 188
    };

    // Exchanges that always put a spread into the EMEA region
    public static final int[] EMEA_EXEMPTION_EXCHANGES = {
            24,
            80,
            277,
            279,
            340,
            342,
            344,
            };

	/**
	 * Sends the max or min clip size computed by getOrderSize, ignoring the attribute's own value:
	 * with the size box ticked and 500 entered, "500" is sent. Reading from an order returns null,
	 * so restoring clip values goes through the hidden UI value attributes.
	 */
	class ClipSizeValueTransformer extends PairsValueTransformer {

		boolean useMax = true;

		public ClipSizeValueTransformer(boolean useMax) {
			this.useMax = useMax;
		}

		@Override
		public Object getAttributeValue(Object value) {
			return null;
		}

		@Override
		public Object getOEValue(Object value) {
			// A null from getOrderSize, when no clip type is usable, sends null rather than the
			// string "null".
			value = getOrderSize(useMax);
			return (value == null ? null : value.toString());
		}
	}

	/**
	 * Builds every attribute and widget in a fixed order and returns true. It has to run after
	 * setTicketView, because it reads ticketView.isReplaceMode and registers a listener on the
	 * toolbar's account combo; the attribute order also sets the leg column order.
	 */
	@Override
	public boolean init() {
		Insets zeroInsets = new Insets(0, 0, 0, 0);

		lblSpreadName = new NLabel();
		lblSpreadName.setFontStylePct(Font.BOLD, 1.4);
		lblSpreadName.setForeground(LAFSettings.getReadOnlyLabelColor());

		lblWarningText = new NLabel();
		lblWarningText.setFontStylePct(Font.BOLD, 1.4);
		lblWarningText.setForeground(Color.RED);
		lblWarningText.setBackground(Color.DARK_GRAY);
		lblSpreadType = new NLabel();
		lblSpreadType.setFontBold();
		lblExecStyle = new NLabel();
		lblBaseCcy = new NLabel();
		lblRegion = new NLabel();
		lblChildOrderTypes = new NLabel();

		// Size spinner with big vertical buttons, bounded from 0 to MAX_SIZE.
		sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 5);
		sizeField.setMinimum(0.0);
		sizeField.setMaximum(MAX_SIZE);
        priceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 10, false, true);	
        buyRadio = new JRadioButton(BUY_STRING, true);
        sellRadio = new JRadioButton(SELL_STRING);    
        buySellButtonGroup = new ButtonGroup();
        // The override enlarges any font it is given by half and makes it bold, so a 12 point font
        // becomes 18 point bold.
        buySellButton = new NColoredButton(BUY_STRING.toUpperCase()) {
        	@Override
        	public void setFont(Font font) {
                float newSize = (float)(font.getSize()*1.5);
                Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
                super.setFont(newFont);
            }
        };
        
    	cbxEnableLegQtys = new JCheckBox("Enter leg quantities individually", false);
    	this.sizeField.setIncrement(1.0);

		// One buy/sell row only, and no default basket panel, because getBasketPanel supplies this
		// ticket's own top and bottom panels.
		setMinBuySellCount(1);
		setDefaultBuySellCount(1);
		setMaxBuySellCount(1);
		setUseDefaultBasketPanel(false);
		
		// Logs an error if the broker parameter "Realized Spread Price" no longer resolves to
		// field id 426; the ticket still builds.
		dependencyCheck("Realized Spread Price", 426);

		// hidden fields
		PairsAttribute apiVersion = new PairsAttribute(getTicketId(), "Product Version");
		// Hidden spread-level parameters sent with every order; the EMS name and version identify
		// the client, and the version comes from Util.getVersionString.
		apiVersion.oeId(getFixIdForTitle("Product Version"));
		apiVersion.defaultValue("1.0");
		addHiddenAttribute(apiVersion);

		PairsAttribute emsName = new PairsAttribute(getTicketId(), "OMS/EMS Name");
		emsName.oeId(getFixIdForTitle("OMS/EMS Name"));
		emsName.defaultValue("RENTAZO");
		addHiddenAttribute(emsName);

		PairsAttribute emsVersion = new PairsAttribute(getTicketId(), "OMS/EMS Version");
		emsVersion.oeId(getFixIdForTitle("OMS/EMS Version"));
		emsVersion.defaultValue(Util.getVersionString());
		addHiddenAttribute(emsVersion);

		// Default of two legs; setSpread overwrites it with the spread's actual leg count.
		legCountAttribute = new PairsAttribute(getTicketId(), "Total Num Orders");
		legCountAttribute.oeId(getFixIdForTitle("Total Num Orders"));
		legCountAttribute.defaultValue("2");
		addHiddenAttribute(legCountAttribute);

		// Read-only options columns shown for display only; setEnabledForMessage(false) keeps them
		// out of the order messages.
		if (isOptionsTicket()) {
	    	StringLegAttribute underlierAttr = new StringLegAttribute(getTicketId(), null, "<html>Underlier</html>");
	    	underlierAttr.defaultValue(null);
	    	underlierAttr.setEditable(false);
	    	underlierAttr.getRenditor().setAlignment(SwingConstants.LEFT);
	    	underlierAttr.setEnabledForMessage(false);
	    	addLegAttribute(underlierAttr);		
	    	
	    	StringLegAttribute expireDateAttr = new StringLegAttribute(getTicketId(), null, "<html>Expire Date</html>");
	    	expireDateAttr.defaultValue(null);
	    	expireDateAttr.setEditable(false);
	    	expireDateAttr.getRenditor().setAlignment(SwingConstants.LEFT);
	    	expireDateAttr.setEnabledForMessage(false);
	    	addLegAttribute(expireDateAttr);		
	    	
	    	StringLegAttribute strikePriceAttr = new StringLegAttribute(getTicketId(), null, "<html>Strike Price</html>");
	    	strikePriceAttr.defaultValue(null);
	    	strikePriceAttr.setEditable(false);
	    	strikePriceAttr.getRenditor().setAlignment(SwingConstants.LEFT);
	    	strikePriceAttr.setEnabledForMessage(false);
	    	addLegAttribute(strikePriceAttr);		

	    	StringLegAttribute callPutAttr = new StringLegAttribute(getTicketId(), null, "<html>Call/Put</html>");
	    	callPutAttr.defaultValue(null);
	    	callPutAttr.setEditable(false);
	    	callPutAttr.getRenditor().setAlignment(SwingConstants.LEFT);
	    	callPutAttr.setEnabledForMessage(false);
	    	addLegAttribute(callPutAttr);		
		}

		// Read-only market-data columns tied to fixed field ids; updateMarketDataAttributes fills
		// them.
		FractionalPriceLegAttribute bidPriceAttribute = new FractionalPriceLegAttribute(getTicketId(), null, "<html>Bid</html>");
		bidPriceAttribute.defaultValue("");
		bidPriceAttribute.oeId(65398);
		bidPriceAttribute.setEditable(false);
		addLegAttribute(bidPriceAttribute);

		FractionalPriceLegAttribute askPriceAttribute = new FractionalPriceLegAttribute(getTicketId(), null, "<html>Ask</html>");
		askPriceAttribute.defaultValue("");
		askPriceAttribute.oeId(65399);
		askPriceAttribute.setEditable(false);
		addLegAttribute(askPriceAttribute);

		FractionalPriceLegAttribute bidSizeAttribute = new FractionalPriceLegAttribute(getTicketId(), null, "<html>BSize</html>");
		bidSizeAttribute.defaultValue("");
		bidSizeAttribute.oeId(45175);
		bidSizeAttribute.setEditable(false);
		addLegAttribute(bidSizeAttribute);

		FractionalPriceLegAttribute askSizeAttribute = new FractionalPriceLegAttribute(getTicketId(), null, "<html>ASize</html>");
		askSizeAttribute.defaultValue("");
		askSizeAttribute.oeId(45176);
		askSizeAttribute.setEditable(false);
		addLegAttribute(askSizeAttribute);
		
		// Yield columns carry no field id and are filled from yield symbol attributes.
		if (isYieldTicket()) {	    	
			StringLegAttribute bidYieldAttribute = new StringLegAttribute(getTicketId(), null,"<html>Bid Yield</html>");
			bidYieldAttribute.defaultValue("");
			bidYieldAttribute.setEditable(false);
			addLegAttribute(bidYieldAttribute);

			StringLegAttribute askYieldAttribute = new StringLegAttribute(getTicketId(), null,"<html>Ask Yield</html>");
			askYieldAttribute.defaultValue("");
			askYieldAttribute.setEditable(false);
			addLegAttribute(askYieldAttribute);

			StringLegAttribute cdtBondAttribute = new StringLegAttribute(getTicketId(), null,"<html>CTD Bond</html>");
			cdtBondAttribute.defaultValue("");
			cdtBondAttribute.setEditable(false);
			addLegAttribute(cdtBondAttribute);
		}

		// The Qty column is inserted at index 1 rather than appended, so it sits next to the first
		// column; it allows 0 to MAX_SIZE and starts at 1.
		SizeLegAttribute sharesAttribute = new SizeLegAttribute(getTicketId(), null, "Qty");		
		sharesAttribute.oeId(22);
		sharesAttribute.defaultValue(1);
		sharesAttribute.setMinimumValue(0L);
		sharesAttribute.setMaximumValue(MAX_SIZE);
		insertLegAttribute(1, sharesAttribute);

		// Ref ID can be edited only when not replacing; its choices come from initRefIds or the
		// account-specific list.
		refIDDisplayNameAttribute = new StringLegAttribute(getTicketId(), null, "<html>Ref ID</html>");
		refIDDisplayNameAttribute.oeId(104);
		refIDDisplayNameAttribute.setEditable(!ticketView.isReplaceMode());
		addLegAttribute(refIDDisplayNameAttribute);

		// Positions and Speculate Type share field id 1097; each value carries its own prefix from
		// its transformer, for example "Positions~77=O" and "Speculate Type~8400=0".
		StringLegAttribute legPositionAttribute = new StringLegAttribute(getTicketId(), null, "Positions");
		legPositionAttribute.oeId(1097);     // fill with position value
		legPositionAttribute.transform(new PosValueTransformer());		
		legPositionAttribute.setEditable(false);
		
		addLegAttribute(legPositionAttribute);		
		
		StringLegAttribute legSpeculateAttribute = new StringLegAttribute(getTicketId(), null, "<html>Speculate<br />Type</html>");
		legSpeculateAttribute.oeId(1097);     // fill with speculate type
		legSpeculateAttribute.transform(new SpeculateTypeValueTransformer());		
		legSpeculateAttribute.setEditable(false);
		addLegAttribute(legSpeculateAttribute);
		
		// Trade ratio per leg, with four decimals and read-only, sent in field 841; setOrders
		// divides the leg quantity by this value when field 250 is absent.
		DoubleLegAttribute orderRatioAttribute = new DoubleLegAttribute(getTicketId(), null, "<html>Trade<br />Ratio</html>");
		orderRatioAttribute.defaultValue(1.0d);
		orderRatioAttribute.setDecimalPlaces(4);
		orderRatioAttribute.setOeId(841);
		orderRatioAttribute.setEditable(false);
		orderRatioAttribute.transform(dxform);
		addLegAttribute(orderRatioAttribute);

		// Price multipliers from the spread, eight decimals and read-only.
		DoubleLegAttribute priceRatioAttribute = new DoubleLegAttribute(getTicketId(), null, "<html>Price<br />Mult1</html>", true, false);
		priceRatioAttribute.defaultValue(1.0d);
		priceRatioAttribute.setDecimalPlaces(8);
		priceRatioAttribute.oeId(getFixIdForTitle("Price Ratio"));
		priceRatioAttribute.transform(dxform);
		priceRatioAttribute.setEditable(false);		
		addLegAttribute(priceRatioAttribute);


		RatioLegAttribute coeffAttribute = new RatioLegAttribute(getTicketId(), null, "<html>Price<br />Mult2</html>");
		coeffAttribute.defaultValue(1.0d);
		coeffAttribute.setDecimalPlaces(8);
		coeffAttribute.setEditable(false);
		coeffAttribute.oeId(getFixIdForTitle("Coefficient"));
		coeffAttribute.transform(dxform);
		addLegAttribute(coeffAttribute);		

		if (isOptionsTicket()) {	    	
			// Options min and max price; type-ahead is off so a typed price is not auto-completed.
			FractionalPriceLegAttribute minPriceOptionsAttr = new FractionalPriceLegAttribute(getTicketId(), null, "<html>Min<br />Price</html>", true, true);
			minPriceOptionsAttr.defaultValue(null);
			minPriceOptionsAttr.setOeId(getFixIdForTitle("Min Price"));
			minPriceOptionsAttr.setUseTypeAhead(false);
			minPriceOptionsAttr.transform(dxform);
			addLegAttribute(minPriceOptionsAttr);

			FractionalPriceLegAttribute maxPriceOptionsAttr = new FractionalPriceLegAttribute(getTicketId(), null, "<html>Max<br />Price</html>", true, true);
			maxPriceOptionsAttr.defaultValue(null);
			maxPriceOptionsAttr.setOeId(getFixIdForTitle("Max Price"));
			maxPriceOptionsAttr.setUseTypeAhead(false);
			maxPriceOptionsAttr.transform(dxform);
			addLegAttribute(maxPriceOptionsAttr);

			// OPEN and CLOSE are sent as 0 and 1 through the mapper, and only the popup items are
			// accepted.
			optionPosAttribute = new StringLegAttribute(getTicketId(), null, "<html>Option<br />Pos</html>");
			optionPosAttribute.oeId(376);
			optionPosAttribute.setEditable(!ticketView.isReplaceMode());
			optionPosAttribute.setAllowPopupHelpItemsOnly(true);
			optionPosAttribute.setPopupHelp(OPTION_POS_STRS);

			MapperValueTransformer<Integer, String> optionPosValueMapper = new MapperValueTransformer<Integer, String>();
			optionPosValueMapper.addEntry(0, "OPEN");
			optionPosValueMapper.addEntry(1, "CLOSE");			
			optionPosAttribute.addValueTransformer(optionPosValueMapper);
			addLegAttribute(optionPosAttribute);
			
			// COVERED and UNCOVERED are sent as 0 and 1 in field 395; loadTargets and
			// updateUnderlierPosOrDefault read the same field from a target's message.
			underlierPosAttribute = new StringLegAttribute(getTicketId(), null, "<html>Underlier<br />Pos</html>");
			underlierPosAttribute.oeId(395);
			underlierPosAttribute.setEditable(!ticketView.isReplaceMode());
			underlierPosAttribute.setAllowPopupHelpItemsOnly(true);
			underlierPosAttribute.setPopupHelp(UNDERLIER_POS_STRS);

			MapperValueTransformer<Integer, String> underlierPosValueMapper = new MapperValueTransformer<Integer, String>();
			underlierPosValueMapper.addEntry(0, "COVERED");
			underlierPosValueMapper.addEntry(1, "UNCOVERED");			
			underlierPosAttribute.addValueTransformer(underlierPosValueMapper);
			addLegAttribute(underlierPosAttribute);			
		}
		// Read-only until setSpread opens it for legs on the listed exchanges.
		SizeLegAttribute maxCxlsAttribute = new SizeLegAttribute(getTicketId(), null, "<html>Max<br />Cxls</html>");
		maxCxlsAttribute.oeId(1600);
		maxCxlsAttribute.setEditable(false);
		addLegAttribute(maxCxlsAttribute);

		// Leg currency, USD until setSpread copies the spread's value; getFxRateValues uses it
		// with the base currency to subscribe for rates.
		StringLegAttribute ccyAttribute = new StringLegAttribute(getTicketId(), null, "Ccy");
		ccyAttribute.defaultValue("USD");
		ccyAttribute.setEditable(false);
		addLegAttribute(ccyAttribute);

		// FX rate with five decimals, filled by handleRate; isTicketValid rejects a NaN value.
		DoubleLegAttribute fxRateAttribute = new DoubleLegAttribute(getTicketId(), null, "<html>FX<br />Rate</html>", false, false);
		fxRateAttribute.defaultValue(1.0D);
		fxRateAttribute.setDecimalPlaces(5);
		fxRateAttribute.oeId(getFixIdForTitle("FX Rate"));
		fxRateAttribute.transform(dxform);
		addLegAttribute(fxRateAttribute);

		// Shown as a checkbox-like Y/N value; isTicketValid requires at least one leg with Y.
		BooleanLegAttribute leadLegAttribute = new BooleanLegAttribute(getTicketId(), null, "<html>Lead<br />Leg?</html>", "Y", "N");
		leadLegAttribute.defaultValue("N");
		leadLegAttribute.oeId(getFixIdForTitle("WorkingLeg"));
		addLegAttribute(leadLegAttribute);
		
		// Leg limit price; the Limit Price field interaction reformats it to the leg's price
		// bases, and yield tickets skip step-size calculation.
		FractionalPriceLegAttribute legLimitPriceAttribute = new FractionalPriceLegAttribute(getTicketId(), null, "<html>Limit<br />Price</html>", true, true);
		legLimitPriceAttribute.defaultValue("");
		legLimitPriceAttribute.oeId(61);
		legLimitPriceAttribute.setUseTypeAhead(false);
		if (isYieldTicket()) {
			// skip the step size calculation for yield spreads
			((PriceRenditor)legLimitPriceAttribute.getRenditor()).setCalculateStepSize(false);
		}
		addLegAttribute(legLimitPriceAttribute);

		// Created only when showLegPrice is already true at this point.
		if (showLegPrice) {
			FractionalPriceLegAttribute legPriceAttribute = new FractionalPriceLegAttribute(true, getTicketId(), null, "<html>Leg<br />Price</html>", true, false);
			legPriceAttribute.defaultValue("");
			legPriceAttribute.oeId(getFixIdForTitle("Leg Price"));
			legPriceAttribute.setUseTypeAhead(false);
			addLegAttribute(legPriceAttribute);
		}

		// Read-only display of the spread's legging mode; a change triggers the Manage Legging
		// interaction that fills or clears the stop-loss and time-limit columns.
		StringLegAttribute leggingAttribute = new StringLegAttribute(getTicketId(), null, "<html>Manage<br />Legging</html>");
		leggingAttribute.oeId(getFixIdForTitle("Manage Legging"));
		leggingAttribute.transform(new PairsAttribute.StringTransformer(MANAGE_LEGGINGS, MANAGE_LEGGING_OE_VALUES));
		leggingAttribute.setPopupHelp(MANAGE_LEGGINGS);
		leggingAttribute.setEditable(false);
		addLegAttribute(leggingAttribute);

		StringLegAttribute legOutOrderTypeAttribute = new StringLegAttribute(getTicketId(), null, "<html>Leg Out<br />Order Type</html>");
		legOutOrderTypeAttribute.oeId(getFixIdForTitle("Leg Out Order Type"));
		legOutOrderTypeAttribute.transform(new PairsAttribute.StringTransformer(ORDER_TYPES, LEG_OUT_ORDER_TYPE_OE_VALUES));
		legOutOrderTypeAttribute.setEditable(false);
		addLegAttribute(legOutOrderTypeAttribute);

		// Blank is allowed while read-only, so legging modes without a stop loss show an empty
		// cell.
		IntegerLegAttribute stopLossTicksAttribute = new IntegerLegAttribute(getTicketId(), null, "<html>Stop Loss<br />Ticks</html>");
		stopLossTicksAttribute.setEditable(false);
		stopLossTicksAttribute.setAllowBlankWhenNotEditable(true);
		stopLossTicksAttribute.oeId(getFixIdForTitle("Stop Loss Ticks"));
		stopLossTicksAttribute.transform(ixform);
		addLegAttribute(stopLossTicksAttribute);

		// Shown in seconds and sent in milliseconds through MillisecondValueTransformer.
		IntegerLegAttribute timeLimitAttribute = new IntegerLegAttribute(getTicketId(), null, "<html>Time<br />Limit</html>");
		timeLimitAttribute.setEditable(false);
		timeLimitAttribute.setAllowBlankWhenNotEditable(true);
		timeLimitAttribute.oeId(getFixIdForTitle("Leg Out Time Limit"));
		timeLimitAttribute.transform(new MillisecondValueTransformer());
		addLegAttribute(timeLimitAttribute);

		// Defaults to 1 and cannot be blank while editable; the Leg Out Order Type interaction
		// makes it editable only for LMT.
		IntegerLegAttribute legOutTicksAttribute = new IntegerLegAttribute(getTicketId(), null, "<html>Leg Out<br />Ticks</html>");
		legOutTicksAttribute.defaultValue(1);
		legOutTicksAttribute.setMinimumValue(0L);
		legOutTicksAttribute.setAllowBlank(false);
		legOutTicksAttribute.setAllowBlankWhenNotEditable(true);
		legOutTicksAttribute.oeId(getFixIdForTitle("Leg Out Ticks"));
		legOutTicksAttribute.transform(ixform);
		addLegAttribute(legOutTicksAttribute);

		DoubleLegAttribute dispMultAttribute = new DoubleLegAttribute(getTicketId(), null, "<html>Disp.<br />Mult.</html>", false, false);
		dispMultAttribute.defaultValue(1.0D);
		dispMultAttribute.setDecimalPlaces(4);
		dispMultAttribute.oeId(getFixIdForTitle("Display Multiplier"));
		dispMultAttribute.transform(dxform);
		addLegAttribute(dispMultAttribute);

		// Memo, sub-account and custom text columns can be edited only when not replacing;
		// doEditOrdersIsCompleted reopens a fixed list of them for modify.
		memoAttribute = new StringLegAttribute(getTicketId(), null, "Memo");
		memoAttribute.oeId(883);
		memoAttribute.setEditable(!ticketView.isReplaceMode());
		addLegAttribute(memoAttribute);

		// Only popup items are accepted, and the popup list comes from initSubAccounts.
		subAcctNameAttribute = new StringLegAttribute(getTicketId(), null, "<html>Sub<br />Account</html>");
		subAcctNameAttribute.oeId(61768);
		subAcctNameAttribute.setAllowPopupHelpItemsOnly(true);
		subAcctNameAttribute.setEditable(!ticketView.isReplaceMode());
		addLegAttribute(subAcctNameAttribute);

		freeText1Attribute = new StringLegAttribute(getTicketId(), null, "<html>CustText1</html>");
		freeText1Attribute.oeId(1318);
		freeText1Attribute.setEditable(!ticketView.isReplaceMode());
    	addLegAttribute(freeText1Attribute);    	
    	
		freeText2Attribute = new StringLegAttribute(getTicketId(), null, "<html>CustText2</html>");
		freeText2Attribute.oeId(1319);
		freeText2Attribute.setEditable(!ticketView.isReplaceMode());
    	addLegAttribute(freeText2Attribute);    	

		freeText3Attribute = new StringLegAttribute(getTicketId(), null, "<html>CustText3</html>");
		freeText3Attribute.oeId(1563);
    	freeText3Attribute.setEditable(!ticketView.isReplaceMode());
    	addLegAttribute(freeText3Attribute);

		// Basket order quantity, starting at 1, sent in field 250.
		orderQtyAttr = new SpinnerBasketAttribute(getTicketId(), "Order Qty", SpinnerBasketAttribute.Flavor.SIZE);
		orderQtyAttr.defaultValue(1);
		orderQtyAttr.setOeId(250);
		addBasketAttribute(orderQtyAttr);

		// No value until the price spinner or a loaded order sets one.
		spreadPriceAttr = new DoublePrecisionBasketAttribute(getTicketId(), "Spread Limit");
		spreadPriceAttr.setOeId(getFixIdForTitle("Spread Limit"));
		spreadPriceAttr.transform(dxform);
		spreadPriceAttr.defaultValue(null);
		addBasketAttribute(spreadPriceAttr);


		// Max percentage of volume; the default is a single space, not an empty string.
		pctVolAttr = new SpinnerBasketAttribute(getTicketId(), "Max Pct Vol", SpinnerBasketAttribute.Flavor.PERCENT, false, true);
		pctVolAttr.defaultValue(" ");
		pctVolAttr.oeId(getFixIdForTitle("Max Percentage of Volume"));
		pctVolAttr.transform(ixform);
		addBasketAttribute(pctVolAttr);

		// Start defaults to NOW; both times can still be changed when modifying.
		startTimeAttr = new TimeBasketAttribute(getTicketId(), "Start Time", "NOW", getExtraInfoEntry("Start Time"));
		startTimeAttr.defaultValue("NOW");
		startTimeAttr.oeId(getFixIdForTitle("Start Time"));
		startTimeAttr.setCanEditOnModify(true);
		addBasketAttribute(startTimeAttr);

		// End time has no default; a CLOSE value is sent as COB, and a blank entry is allowed.
		endTimeAttr = new TimeBasketAttribute(getTicketId(), "End Time", null, getExtraInfoEntry("End Time"));
		endTimeAttr.oeId(getFixIdForTitle("End Time"));
		endTimeAttr.addTransformMapping("CLOSE", "COB");
		endTimeAttr.addStringConstant("");
		endTimeAttr.setCanEditOnModify(true);
		endTimeAttr.setAllowBlank(true);
		addBasketAttribute(endTimeAttr);

		// Percentage clip fields have no field id; they feed getOrderSize, which turns them into
		// sizes sent by the size attributes.
		maxClipPctAttribute = new SpinnerBasketAttribute(getTicketId(), "Max Order %", SpinnerBasketAttribute.Flavor.FRACTIONAL_PERCENT, false, true);
		maxClipPctAttribute.defaultValue("");
		addBasketAttribute(maxClipPctAttribute);

		// Clip size fields send computed sizes through ClipSizeValueTransformer, max first and min
		// second.
		maxClipQtyAttribute = new SpinnerBasketAttribute(getTicketId(), "Max Order Size", SpinnerBasketAttribute.Flavor.INTEGER, false, true);
		maxClipQtyAttribute.defaultValue("");
		maxClipQtyAttribute.setMin(1);
		maxClipQtyAttribute.oeId(getFixIdForTitle("Max Clip Shares"));
		maxClipQtyAttribute.transform(new ClipSizeValueTransformer(true));
		addBasketAttribute(maxClipQtyAttribute);

		minClipPctAttribute = new SpinnerBasketAttribute(getTicketId(), "Min Order %", SpinnerBasketAttribute.Flavor.FRACTIONAL_PERCENT, false, true);
		minClipPctAttribute.defaultValue("");
		minClipPctAttribute.setMinFractionalPercent(0.0);
		addBasketAttribute(minClipPctAttribute);

		minClipQtyAttribute = new SpinnerBasketAttribute(getTicketId(), "Min Order Size", SpinnerBasketAttribute.Flavor.INTEGER, false, true);
		minClipQtyAttribute.defaultValue("");
		minClipQtyAttribute.setMin(1);
		minClipQtyAttribute.oeId(getFixIdForTitle("Min Clip Shares"));
		minClipQtyAttribute.transform(new ClipSizeValueTransformer(false));
		addBasketAttribute(minClipQtyAttribute);

		// The four Better Hedges settings can be changed on modify; the enabled checkbox controls
		// whether they are sent.
		hedgeTargetQtyRatio = new SpinnerBasketAttribute(getTicketId(), "Hedge Qty to Target Qty Ratio", SpinnerBasketAttribute.Flavor.FRACTIONAL_PERCENT, false, true);
		hedgeTargetQtyRatio.transform(dxform);
		hedgeTargetQtyRatio.oeId(getFixIdForTitleQuietly("HedgeQtyToFar"));
		hedgeTargetQtyRatio.setCanEditOnModify(true);
		addBasketAttribute(hedgeTargetQtyRatio);

		hedgeQtyNearTouchRatio = new SpinnerBasketAttribute(getTicketId(), "Far to Near Touch Qty Ratio", SpinnerBasketAttribute.Flavor.FRACTIONAL_PERCENT, false, true);
		hedgeQtyNearTouchRatio.transform(dxform);
		hedgeQtyNearTouchRatio.oeId(getFixIdForTitleQuietly("FarTouchToNear"));
		hedgeQtyNearTouchRatio.setCanEditOnModify(true);
		addBasketAttribute(hedgeQtyNearTouchRatio);

		// Quantity threshold capped at 999999 and timer capped at 999.
		hedgeQtyFloor = new SpinnerBasketAttribute(getTicketId(), "Qty @ Target Price", SpinnerBasketAttribute.Flavor.INTEGER, false, true);
		hedgeQtyFloor.transform(ixform);
		hedgeQtyFloor.oeId(getFixIdForTitleQuietly("FarTouchQtyThresh"));
		hedgeQtyFloor.setCanEditOnModify(true);
		hedgeQtyFloor.setMax(999999);
		addBasketAttribute(hedgeQtyFloor);

		hedgeTimer = new SpinnerBasketAttribute(getTicketId(), "Timer", SpinnerBasketAttribute.Flavor.INTEGER, false, true);
		hedgeTimer.transform(ixform);
		hedgeTimer.oeId(getFixIdForTitleQuietly("BetterHedgeTimeout"));
		hedgeTimer.setCanEditOnModify(true);
		hedgeTimer.setMax(999);
		addBasketAttribute(hedgeTimer);

		// Checkbox values "true" and "false" are sent for the enabled state.
		String[] hedgeEnabledValues = {"true", "false"};
		hedgeEnabled = new CheckBoxBasketAttribute(getTicketId(), "Enabled", hedgeEnabledValues);
		hedgeEnabled.oeId(getFixIdForTitleQuietly("UseBetterHedge"));
		hedgeEnabled.setCanEditOnModify(true);
		addBasketAttribute(hedgeEnabled);

		// Starts with a fresh unique id, read-only and hidden.
		nameAttr = new PairsAttribute(getTicketId(), "MLS ID");
		nameAttr.oeId(getFixIdForTitle("MLS ID"));
		nameAttr.setValue(AutoBorrowUtil.getUniqueLocateId());
		nameAttr.setEditable(false);
		addHiddenAttribute(nameAttr);

		// The position field's id is also given to the ticket view as its mode field id.
		positionAttr = new PairsAttribute(getTicketId(), "Position");
		positionAttr.oeId(getFixIdForTitle("Position"));
		positionAttr.setEditable(false);
		addHiddenAttribute(positionAttr);
		ticketView.setModeOeId(positionAttr.getOeId());

		// Base currency and region are set by setSpread.
		baseCcyAttr = new PairsAttribute(getTicketId(), "Base Currency");
		baseCcyAttr.oeId(getFixIdForTitle("Base Currency"));
		addHiddenAttribute(baseCcyAttr);

		regionAttr = new PairsAttribute(getTicketId(), "MLS Region");
		regionAttr.oeId(getFixIdForTitle("MLS Region"));
		addHiddenAttribute(regionAttr);
		
		// put the value maps into the attribute
		execStyleAttr = new ComboBoxBasketAttribute(getTicketId(), "Posting", EXEC_STYLE_DISPLAY_VALUES);
		// The posting style id is looked up under "Posting Style" first; if that lookup throws
		// IllegalArgumentException, "Execution Style" is tried instead.
		try {
			execStyleAttr.oeId(getFixIdForTitle("Posting Style"));
		}
		catch (IllegalArgumentException ex) {
			execStyleAttr.oeId(getFixIdForTitle("Execution Style"));
		}
		execStyleAttr.setOeValues(EXEC_STYLE_OE_VALUES);
		addHiddenAttribute(execStyleAttr);
		
		// Default lead-leg value comes from getDefaultForTitle, and the spread formula is sent
		// with its configured default.
		leadLegAttr = new PairsAttribute(getTicketId(), "Leading Leg");
		leadLegAttr.oeId(getFixIdForTitle("Leading Leg"));
		leadLegAttr.setValue(getDefaultForTitle("Leading Leg"));
		addHiddenAttribute(leadLegAttr);

		PairsAttribute spreadFormulaAttr = new PairsAttribute(getTicketId(), "Spread Formula");
		spreadFormulaAttr.oeId(getFixIdForTitle("Spread Formula"));
		spreadFormulaAttr.defaultValue( getDefaultForTitle("Spread Formula"));
		addHiddenAttribute(spreadFormulaAttr);

		// Hidden clip fields sent in 842, 843 and 845 so resend and modify can restore the clip
		// controls; the trade type goes in 844.
		clipTypeCheckboxAttribute = new PairsAttribute(getTicketId(), "CLIP_TYPE");
		clipTypeCheckboxAttribute.oeId(842);
		addHiddenAttribute(clipTypeCheckboxAttribute);

		maxClipUIValueAttribute = new PairsAttribute(getTicketId(), "MAX_CLIP_UI_VALUE");
		maxClipUIValueAttribute.oeId(843);
		maxClipUIValueAttribute.transform(dxform);
		addHiddenAttribute(maxClipUIValueAttribute);

		minClipUIValueAttribute = new PairsAttribute(getTicketId(), "MIN_CLIP_UI_VALUE");
		minClipUIValueAttribute.oeId(845);
		minClipUIValueAttribute.transform(dxform);
		addHiddenAttribute(minClipUIValueAttribute);

		tradeTypeAttribute = new PairsAttribute(getTicketId(), "TRADE_TYPE");
		tradeTypeAttribute.oeId(844);
		tradeTypeAttribute.transform(ixform);
		addHiddenAttribute(tradeTypeAttribute);

		// Hidden fields for head quantity suppression and the in-the-money price.
		suppressHeadQtyAttribute = new PairsAttribute(getTicketId(), "SuppressHeadQtys");
		suppressHeadQtyAttribute.oeId(846);
		suppressHeadQtyAttribute.defaultValue("N");
		addHiddenAttribute(suppressHeadQtyAttribute);

		inTheMoneyPriceAttribute = new PairsAttribute(getTicketId(), "IN_THE_MONEY_PRICE");
		inTheMoneyPriceAttribute.oeId(847);
		inTheMoneyPriceAttribute.transform(dxform);
		addHiddenAttribute(inTheMoneyPriceAttribute);

		// Built disabled, from pairsBundle.
		btnSuggestLimitPrice = (ToolBarButton) ToolBarButton.createToolbarButton(pairsBundle, null, "refresh", null);
		btnSuggestLimitPrice.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
			}
		});
		btnSuggestLimitPrice.setEnabled(false);

		// init the internal monitor
		PairsAttributeChangeEventManager.addMktDataChangeListener(getTicketId(), this);

		// Radio buttons go into one ButtonGroup so exactly one direction stays selected.
		buySellButton.setBorderInsets(new Insets(8, 8, 9, 8));
		buySellButton.setPaintDisabledGray(true);
		NSwingUtils.setMargin(sellRadio, zeroInsets);
		NSwingUtils.setMargin(buyRadio, zeroInsets);
		buySellButtonGroup.add(buyRadio);
		buySellButtonGroup.add(sellRadio);

		// Reacts only to SELECTED events, so a direction change calls updateBuySellButton once,
		// not also for the radio being deselected.
		buyRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateBuySellButton();
				}
			}
		});
		sellRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateBuySellButton();
				}
			}
		});
		// buyRadio is already selected when constructed, so setSelected(true) fires no item event;
		// the explicit updateBuySellButton call sets the trade type, position and colours.
		buyRadio.setSelected(true);
		updateBuySellButton();

		// The send button hands off to the MLS ticket view, which requires ticketView to be an
		// MLSTicketView.
		buySellButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((MLSTicketView)ticketView).sendOrders();
			}
		});

		// Spreads the size over the legs: leg qty is ratio times size rounded half up, so size 10
		// with ratio 1.5 gives 15. A result of zero or less falls back to the ratio and then to at
		// least 1, so size 0 with ratio 2.5 gives 2. The largest clip is size times maxRatio, so
		// size 10 with maxRatio 3 gives 30.
		sizeField.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Ignores the change event caused when setSpread changes the spinner increment.
				if (isSizeIncrementChangeInProgress) {
					return;
				}
				
				isSizeChangeInProgress = true;
	        	Object v = sizeField.getValue();			
				if (v instanceof Number) {
		        	// Nothing is distributed until a model exists.
		        	if (getModel() == null) return;
					BigDecimal bdSize = MultiLegEntity.getBigDecimal(v.toString());
					boolean disableSend = false;
		        	for (int i = 0; i < getModel(false).getLegs().size(); i++) {
		        		PairsAttribute attr = getAttr(i, "Qty");
		        		BigDecimal ratio = MultiLegEntity.getBigDecimal(getAttr(i, "<html>Trade<br />Ratio</html>").getValue().toString());
		        		BigDecimal legQty = ratio.multiply(bdSize).setScale(0, RoundingMode.HALF_UP);
		        		if (legQty.compareTo(BigDecimal.ZERO) < 1) legQty = ratio;
		        		legQty = legQty.max(BigDecimal.ONE);
		        		attr.setValue(legQty.intValue());
	        			// In target mode each leg's qty is checked against its target; an invalid
	        			// leg shows its error text and keeps the send button disabled.
	        			if (((MLSTicketView)ticketView).isTargetMode()) {
	        				MLSTargetLegData legData = targetSummaryPanel.getTargetLegData(i);
		        			if (legData != null && targetManager != null) {
		        				boolean isLegValid = targetManager.validateOrderSizeTargetSize(legQty.intValue(), legData);
		        		        targetSummaryPanel.targetLegErrorLabel[i].setText( isLegValid ? "" : legData.getErrorMessage());
		        		        if (!isLegValid) disableSend = true;
		        			}
	        			}
		        	}
					int size = bdSize.multiply(MultiLegEntity.getBigDecimal(maxRatio.doubleValue())).setScale(0, RoundingMode.HALF_UP).intValue();
					updateMinMax(size);
					// Copies the spread-level size into the Order Qty attribute sent in field 250.
					orderQtyAttr.setValueQuietly(bdSize);
					// Sending needs a positive largest clip and no invalid target leg.
					buySellButton.setEnabled(size > 0 && !disableSend);
		        }
				isSizeChangeInProgress = false;
			}
		});
		
        initExpire();

        // Checkbox captions built from attribute names read "Use Max Order %" and "Use Max Order
        // Size", matching the text in isTicketValid's error message.
        cbxMaxClipPct = new JCheckBox("Use " + maxClipPctAttribute.getName());
        cbxMaxClipQty = new JCheckBox("Use " + maxClipQtyAttribute.getName());
        
        NSwingUtils.setMargin(cbxMaxClipPct, zeroInsets);
        NSwingUtils.setMargin(cbxMaxClipQty, zeroInsets);
        
		// the clip fields are initially disabled
		minClipPctAttribute.getComponent().setEnabled(false);
		minClipQtyAttribute.getComponent().setEnabled(false);
		maxClipPctAttribute.getComponent().setEnabled(false);
		maxClipQtyAttribute.getComponent().setEnabled(false);
		
		// Keeps the percent and size clip choices mutually exclusive and records the chosen type.
		// In replace mode it returns at once, so doEditOrdersIsCompleted can set the boxes without
		// clearing restored values.
		cbxMaxClipPct.addItemListener(new ItemListener() { 
        	@Override
        	public void itemStateChanged(ItemEvent e) {
        		if (ticketView.isReplaceMode()) return;
        		boolean isSelected = cbxMaxClipPct.isSelected();
        		if (isSelected) {
        			// first, turn off size if enabled
        			if (cbxMaxClipQty.isSelected()) {
        				// The other box is turned off first; its own listener then sets the clip
        				// type to null, so this listener has to set its own clip type afterwards
        				// or the null would win.
        				cbxMaxClipQty.setSelected(false);
        			}
        			// With no max percentage entered, both fields are reset to blank; the min is
        			// cleared as well.
        			if (maxClipPctAttribute.isNullOrEmpty()) {
        				minClipPctAttribute.setValue("");
        				maxClipPctAttribute.setValue("");
        			}
        			clipTypeCheckboxAttribute.setValue("Max Order %");
        		}
        		else {
        			// have to clear these attributes in the basket too
        			clipTypeCheckboxAttribute.setValue(null);
        			maxClipPctAttribute.setValue("");
        			minClipPctAttribute.setValue("");
        		}
        		// the clip fields are enabled only if checked
        		minClipPctAttribute.getComponent().setEnabled(isSelected);
        		maxClipPctAttribute.getComponent().setEnabled(isSelected);
        	}
		});

		cbxMaxClipQty.addItemListener(new ItemListener() {
        	@Override
        	public void itemStateChanged(ItemEvent e) {
        		// Same rules as the percent listener, with the roles of the two boxes swapped.
        		if (ticketView.isReplaceMode()) return;
        		boolean isSelected = cbxMaxClipQty.isSelected();
        		if (isSelected) {
        			// first, turn off percent if enabled
        			if (cbxMaxClipPct.isSelected()) {
        				// Turning off the percent box first lets its listener clear the percent
        				// fields before this box records "Max Order Size".
        				cbxMaxClipPct.setSelected(false);
        			}
        			if (maxClipQtyAttribute.isNullOrEmpty()) {
        				minClipQtyAttribute.setValue("");
        				maxClipQtyAttribute.setValue("");
        			}
        			clipTypeCheckboxAttribute.setValue("Max Order Size");
        		}
        		else {
        			// have to clear these attributes in the basket too
        			clipTypeCheckboxAttribute.setValue(null);
        			maxClipQtyAttribute.setValue("");
        			minClipQtyAttribute.setValue("");
        		}
        		// the clip fields are enabled only if checked
        		minClipQtyAttribute.getComponent().setEnabled(isSelected);
        		maxClipQtyAttribute.getComponent().setEnabled(isSelected);
        	}
        });
		
		cbxEnableLegQtys.addItemListener(new ItemListener() {
        	@Override
        	public void itemStateChanged(ItemEvent e) {
        		// Switches between one spread size and individually entered leg quantities.
        		handleEnableLegQtysChanged();
        	}
		});
    	        
		// When the hedge component is a JCheckBox, ticking it adds the five hedge attributes to
		// the outgoing message and unticking removes them all.
		JComponent comp = hedgeEnabled.getComponent();
		if (comp instanceof JCheckBox) {
		    JCheckBox cb = (JCheckBox)comp;
		    cb.addItemListener(new ItemListener(){
		    	@Override
		    	public void itemStateChanged(ItemEvent e) {
		    		boolean selected = hedgeEnabled.isSelected();
		    		hedgeEnabled.setEnabledForMessage(selected);
				    hedgeTargetQtyRatio.setEnabledForMessage(selected);
				    hedgeQtyNearTouchRatio.setEnabledForMessage(selected);
				    hedgeQtyFloor.setEnabledForMessage(selected);
				    hedgeTimer.setEnabledForMessage(selected);
		    	}
		    });
		}
        
        // The interactions have to exist before any attribute change reaches valueChanged.
        defineFieldInteractions();
    	
    	// An account change recomputes whether a sub-account is required, reloads sub-account
    	// choices and resets ref ids for the new account.
    	acctListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountChangedCheckSubAccountItems();
				accountChangedInitRefIDByAccount();
			}
		};
    	ticketView.getToolBar().getAccountComboBox().addActionListener(acctListener);
   		// Loads the initial ref id choices and the sub-account lists; isSubAccountRequired is
   		// still false here, so the lists include a blank entry.
   		initRefIds();
   		initSubAccounts(isSubAccountRequired);

    	// cleanup removes this registration again when the GUI was initialised.
    	MultiLegSpreadMgr.addChangeListener(this);
	 	
		return true;
	}

    /**
     * Ticking the box disables the size grid and field and makes each leg's Qty editable;
     * unticking does the reverse. A leg whose Qty is 0 is seeded from a positive size field value,
     * for example 5. sizeButtonGrid has to be built by getTopPanel first.
     */
    protected void handleEnableLegQtysChanged() {
        boolean editLegQty = cbxEnableLegQtys.isSelected();
        sizeButtonGrid.setEnabled(!editLegQty);
        sizeField.setEnabled(!editLegQty);
        java.util.List<PairsLeg> legs = getModel(false).getLegs();

        for (PairsLeg leg : legs) {

            PairsAttribute sharesAttr = leg.getLegAttribute("Qty");
            if (sharesAttr.getIntegerValue() == 0) {
                Long qty = ((Number)sizeField.getValue()).longValue();
                if (qty > 0)
                    sharesAttr.setValue(qty.intValue());
            }
            sharesAttr.setEditable(editLegQty);
        }

        // Signals in field 846 whether leg quantities were entered individually.
        suppressHeadQtyAttribute.setValue(editLegQty ? "Y" : "N");
    }

    protected void accountChangedInitRefIDByAccount()
    {
        // Runs only when ref ids are configured per account, a spread is loaded and the ticket is
        // not replacing.
        if ((spread == null) || !OERefIDsData.hasRefIdByAccount() || (ticketView == null) || ticketView.isReplaceMode()) {
            return;
        }

        for (int leg = 0; leg < spread.getLegCount(); ++leg) {
            PairsAttribute pa = getAttr(leg, "<html>Ref ID</html>");
            OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
            // An account without its own list falls back to every ref id, including those read
            // from file.
            String[] refIDArray = OERefIDsData.getRefIdByAccount(acct);
            if ((refIDArray == null) || (refIDArray.length <= 0)) {
                refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();
            }
            ArrayList<String> list = new ArrayList<String>(refIDArray.length);
            // A leading star is removed, so " *ABC " becomes "ABC".
            for (String refId : refIDArray) {
                if (refId.trim().startsWith("*")) {
                    list.add(refId.replaceFirst("\\*", " ").trim());
                } else {
                    list.add(refId.trim());
                }
            }
            ((StringLegAttribute) pa).setPopupHelp(list.toArray(new String[list.size()]));   // init account-specific pop-up
            // The account default is used unless the spread's saved Ref_ID is non-blank and
            // appears in the list.
            String defaultRefID = OERefIDsData.getDefaultIDorEmpty(acct);
            Object value = spread.getAttribute(leg, "Ref_ID");
            if ((value instanceof String) && (value.toString().trim().length() > 0) && list.contains(value)) {
                defaultRefID = value.toString().trim();
            }
            pa.setValue(defaultRefID);
        }
    }

    /**
     * Bit 2 of the account's misc flags marks a sub-account as required; with no account selected
     * none is required, and if reading the flags throws, the previous requirement is kept.
     */
    void accountChangedCheckSubAccountItems()
    {
        if (ticketView == null) return;
        StringOut.println("Account changed - checking if SubAccount required");

        boolean prevReq = isSubAccountRequired;
        boolean nowReq = prevReq;

        OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();


        if (acct == null)
        {
            nowReq = false;
        }
        else {
            try {
                int flag = acct.getAccountMiscFlags();
                nowReq = (((flag & 2) == 2));
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }


        // A change in the requirement rebuilds the lists but only refreshes the shortcut tray;
        // with no change, an account with its own sub-accounts gets the leg combos reloaded
        // instead, because its choices may differ from the last account's.
        if (prevReq != nowReq)
        {
            isSubAccountRequired = nowReq;
            initSubAccounts(nowReq);
        }
        else if (
                (acct != null)
             && (spread != null)
             && OESubAccountsData.hasSubAccountsByAccountConfigured(acct)
             && (ticketView != null)
             && !ticketView.isReplaceMode()
        ) {
            // even if the flag setting has not changed, still need to render sub-accounts as they may differ for this account
            initSubAccounts(isSubAccountRequired, true);
        }

    }

    /**
     * Clamps the clip size spinners to the largest clip. With max 50 and size 30 the max value
     * becomes 30 and both limits become 30; with size 80 the max stays 50, its limit becomes 80
     * and the min's limit stays 50. With no max value both limits become size.
     */
    public void updateMinMax(int size) {
        if(maxClipQtyAttribute.getIntegerValue() != null){
            int currentMaxValue = ((Number) maxClipQtyAttribute.getIntegerValue()).intValue();

            if (size < currentMaxValue){
                currentMaxValue = size;
                maxClipQtyAttribute.setValue(size);
                Log.ui(this, "max order size: %d", size);
            }
            Log.ui(this, "max possible order size: %d", size);
            maxClipQtyAttribute.setMax(size);
            minClipQtyAttribute.setMax(currentMaxValue);

        } else {
            Log.ui(this, "max possible order size: %d", size);
            maxClipQtyAttribute.setMax(size);
            minClipQtyAttribute.setMax(size);
        }

    }

    /**
     * Each call creates a fresh PairsModel, so anything held in the previous model is discarded;
     * init depends on the ticket view set here.
     */
    @Override
    public void setTicketView(MultiLegTicket ticketView) {
        this.ticketView = ticketView;
        setModel(new PairsModel(getTicketId(), false, this));
    }

    /**
     * Locks the Side and Symbol columns, sets Qty editability, then reapplies the leg quantity
     * checkbox state. With editable quantities the checkbox takes its default and editing starts
     * in row 0, column 2. switchMode calls this on every mode change.
     */
    @Override
    public void postInit() {
        java.util.List<PairsLeg> legs = getModel(false).getLegs();

        for (PairsLeg leg : legs) {
            leg.getLegAttribute("Side").setEditable(false);
            leg.getLegAttribute(SymbolLegAttribute.NAME).setEditable(false);
            leg.getLegAttribute("Qty").setEditable(isLegQtyEditable);
        }

        handleEnableLegQtysChanged();

        if (isLegQtyEditable) {
            cbxEnableLegQtys.setSelected(isLegQtyDefaultEnabled);
            editCellAt(0, 2);
        }


        useHorizontalScrollbar();
        setInTheMoneyDisplay();
    }

    /**
     * In target mode the target supplies direction, account and ref ids, so the radios, account
     * and ref id combos and each leg's Ref ID are locked.
     */
    @Override
    public void postInitTarget() {
        buyRadio.setEnabled(false);
        sellRadio.setEnabled(false);
        ticketView.getToolBar().getAccountComboBox().setEnabled(false);
        ticketView.getToolBar().getRefIDComboBox().setEnabled(false);

        java.util.List<PairsLeg> legs = getModel(false).getLegs();
        for (PairsLeg leg : legs) {
            leg.getLegAttribute("<html>Ref ID</html>").setEditable(false);
        }
    }

    /**
     * Delegates to the same unique locate id generator used for the initial MLS ID.
     */
    protected String getUniqueID()
    {
        return AutoBorrowUtil.getUniqueLocateId();
    }

    /**
     * The market-data and spread-manager listeners are removed only when the GUI was initialised;
     * the account listener is removed whenever a ticket view exists. The target manager is
     * disposed before the superclass cleanup.
     */
    @Override
    public void cleanup() {
        if (isGUIInitialized()) {
            PairsAttributeChangeEventManager.removeMktDataChangeListener(getTicketId(), this);
            MultiLegSpreadMgr.removeChangeListener(this);
        }
        if (ticketView != null) {
            ticketView.getToolBar().getAccountComboBox().removeActionListener(acctListener);
        }
        if (fieldInteractions != null) {
            fieldInteractions.clear();
            fieldInteractions = null;
        }

        if (targetManager != null) {
            targetManager.dispose();
            targetManager = null;
        }
        super.cleanup();
    }

    /**
     * Sets the mode, syncs the radio with it (selecting a radio fires updateBuySellButton),
     * applies the mode's mappings and reruns postInit; target modes then also lock the
     * target-defined fields.
     */
    @Override
    public void switchMode(Mode newMode) {
        Log.ui(this, "mode switch " + newMode);

        setCurrentMode(newMode);
        if ((newMode == Mode.BUY || newMode == Mode.TARGET_BUY) && !buyRadio.isSelected()) {
            buyRadio.setSelected(true);
        } else if ((newMode == Mode.SELL || newMode == Mode.TARGET_SELL) && !sellRadio.isSelected()) {
            sellRadio.setSelected(true);
        }
        newMode.assignMappings(this);
        postInit();

        if (newMode == Mode.TARGET_BUY || newMode == Mode.TARGET_SELL) {
            postInitTarget();
        }

    }

    /**
     * TOP and BOTTOM get this ticket's own panels; any other orientation gets null.
     */
    @Override
    public JComponent getBasketPanel(BasketOrientation basketOrientation) {
        if (basketOrientation.equals(BasketOrientation.TOP)) {
            return getTopPanel();
        } else if (basketOrientation.equals(BasketOrientation.BOTTOM)) {
            return getBottomPanel();
        }
        return null;
    }

    /**
     * Builds the size grid, size field, optional leg-quantity checkbox, optional price field and
     * the buy/sell side panel in one row, with the spread name and warning to the right.
     */
    protected JPanel getTopPanel() {
        CellConstraints cc = new CellConstraints();


        JPanel symbolPanel = new JPanel(new FormLayout("3dlu, default, 3dlu:grow", "5dlu, center:pref:grow, 10dlu, center:pref:grow"));
        symbolPanel.add(lblSpreadName, cc.xy(2, 2));
        symbolPanel.add(lblWarningText, cc.xy(2, 4));

        
		// A grid click updates the size spinner within 0 to 10000000 using the spread's symbol
		// data, then moves focus to the spinner; getSpread has to return a spread by then.
		sizeButtonGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.FUTURES) {
			@Override
			public void buttonClicked(
					boolean isClearButton,
					boolean isReplaceSizeClickMode,
					SizeButtonGrid.IntegerOrStringWrapper quantity,
					boolean isRightClick) {
				super.updateSizeSpinnerValue(sizeField, isClearButton, isReplaceSizeClickMode, quantity, isRightClick, getSpread().getSyntheticSymbolData(), 0, 10000000);
				sizeField.requestFocusInWindow();
			}

		};

		// Starts from the default futures quantities, then replaces button i with the saved MLS
		// preference for key i when one is stored.
		sizeButtonGrid.setGridSize(2, 3);
		SizeButtonGrid.IntegerOrStringWrapper[] buttonValues = new SizeButtonGrid.IntegerOrStringWrapper[SizeButtonGrid.defaultQuantitiesFutures.length];

		for (int i = 0; i < SizeButtonGrid.defaultQuantitiesFutures.length; i++) {
			buttonValues[i] = sizeButtonGrid.new IntegerOrStringWrapper(SizeButtonGrid.defaultQuantitiesFutures[i]);
		}

		for (int i = 0; i < MLSPrefsPanel.keys.length; i++) {


			String v = MLSPrefsPanel.getPreference(MLSPrefsPanel.keys[i]);
			if (v != null) {
				SizeButtonGrid.IntegerOrStringWrapper buttonText = sizeButtonGrid.new IntegerOrStringWrapper(v);

				buttonValues[i] = buttonText;
			}

		}
		sizeButtonGrid.setQuantityValues(buttonValues);



        JPanel sizeFieldPanel = new JPanel(new FormLayout("default", "3dlu, default, 2dlu, default, 3dlu"));
        sizeFieldPanel.add(new JLabel("Quantity", JLabel.CENTER), cc.xy(1, 2));
        sizeFieldPanel.add(sizeField, cc.xy(1, 4));

        JPanel priceFieldPanel = new JPanel(new FormLayout("default, 2dlu, default", "3dlu, default, 2dlu, default, 3dlu"));
        if (showPrice) {
            priceFieldPanel.add(new JLabel("Price", JLabel.CENTER), cc.xy(1, 2));
            priceFieldPanel.add(priceField, cc.xy(1, 4));

            // With the price shown, every change copies the price into the spread limit attribute
            // sent on the parent message.
            priceField.addChangeListener(

                    new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            spreadPriceAttr.setValue(priceField.getValue());
                            setInTheMoneyDisplay();
                        }
                    }
            );
        }

        // When the radios are hidden, the panel still reports their combined width with a 5 pixel
        // height so the layout keeps its width.
        JPanel buySellRadioPanel = new JPanel(new FormLayout("2px:grow, default, 8dlu:grow, default, 8px:grow", "pref")) {
            @Override
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();

                if (!sellRadio.isVisible()) {
                    pref.width += sellRadio.getPreferredSize().width;
                    pref.width += buyRadio.getPreferredSize().width;
                    pref.height = 5;
                }
                return pref;
            }
        };

        buySellRadioPanel.add(buyRadio, cc.xy(2, 1));
        buySellRadioPanel.add(sellRadio, cc.xy(4, 1));

        JPanel buySellButtonPanel = new JPanel(new FormLayout("fill:default:grow", "4dlu, fill:pref:grow"));
        buySellButtonPanel.add(buySellButton, cc.xy(1, 2));

        JPanel sidePanel = new JPanel(new BorderLayout());
        sidePanel.add(buySellRadioPanel, BorderLayout.NORTH);
        sidePanel.add(buySellButtonPanel, BorderLayout.CENTER);

        // Each optional piece adds a gap and a column, so nextCol advances by two: with both
        // optional pieces the checkbox is in column 6, the price in 8 and the side panel in 10;
        // with neither the side panel is in column 6.
        String colSpec = "2dlu, default, 5dlu, default, ";

        if (isLegQtyEditable) {
            colSpec += " 5dlu, default, ";
        }

        if (showPrice) {
            colSpec += " 5dlu, default, ";
        }

        colSpec += "8dlu, default, 5dlu:grow";

        JPanel fieldsPanel = new JPanel(new FormLayout(colSpec, "center:default:grow"));
        fieldsPanel.add(sizeButtonGrid, cc.xy(2, 1));
        fieldsPanel.add(sizeFieldPanel, cc.xy(4, 1));

        int nextCol = 6;

        if (isLegQtyEditable) {
            fieldsPanel.add(cbxEnableLegQtys, cc.xy(nextCol, 1, CellConstraints.DEFAULT, CellConstraints.BOTTOM));
            nextCol += 2;
        }

        if (showPrice) {
            fieldsPanel.add(priceFieldPanel, cc.xy(nextCol, 1));
            nextCol += 2;
        }

        fieldsPanel.add(sidePanel, cc.xy(nextCol, 1));

        FormLayout layout = new FormLayout("left:default, 40dlu, left:default:grow", "top:default:grow");
        JPanel panel = new JPanel(layout);

        panel.add(fieldsPanel, "1,1");
        panel.add(symbolPanel, "3,1");

        return panel;
    }

    /**
     * Stacks the entry fields, the collapsible Better Hedges and MLS Settings sections, the
     * activation rule when either flag is set, and the target summary in target mode.
     */
    protected JPanel getBottomPanel() {

        CellConstraints cc = new CellConstraints();

        JPanel mainPanel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu",
                                                     "1dlu, fill:default, 2dlu, fill:default, 2dlu, fill:default, 2dlu, fill:default, 2dlu, fill:default, 2dlu:grow"));
        mainPanel.add(getEntryFieldsPanel(), cc.xy(2, 2));

        CollapsiblePanel cp1 = new CollapsiblePanel("Better Hedges", true, 2);
        cp1.setContent(getBetterHedgesPanel());
        mainPanel.add(cp1, cc.xy(2, 4));

        CollapsiblePanel cp2 = new CollapsiblePanel("MLS Settings", true, 2);
        cp2.setContent(getSpreadParamsPanel());
        mainPanel.add(cp2, cc.xy(2, 6));

        if (showActivationRule || showTicksAway) {
            CollapsiblePanel cp3 = new CollapsiblePanel("Activation Rule", true, 2);
            cp3.setContent(getActivationRulePanel());
            mainPanel.add(cp3, cc.xy(2, 8));
        }
        if (((MLSTicketView)ticketView).isTargetMode()) {
            int legCount = ((MLSTicketView)ticketView).getTargetCount();
            targetSummaryPanel = getMLSTargetsPanel(legCount);
            // getMLSTargetsPanel returns the inner panel, so the scroll pane that wraps it is
            // found as its ancestor and added instead.
            mainPanel.add(SwingUtilities.getAncestorOfClass(JScrollPane.class, targetSummaryPanel), cc.xy(2, 10));
        }
        return mainPanel;
    }

    /**
     * Four column groups: volume and expiry, percentage clips, size clips, and start and end
     * times. The size and percent checkboxes act as labels for the max fields.
     */
    protected JPanel getEntryFieldsPanel() {

        JPanel c1Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default, 1dlu, fill:default"));
        JPanel c2Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default"));
        JPanel c3Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default"));
        JPanel c4Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default"));

        //Col 1
        c1Panel.add(new JLabel(pctVolAttr.getName()), cc.xy(1, 1));
        c1Panel.add(pctVolAttr.getComponent(), cc.xy(3, 1));

        c1Panel.add(expiresTIFManager.getExpiresLabel(), cc.xy(1, 3));
        c1Panel.add(expiresTIFManager.getExpiresFields(), cc.xy(3, 3));

        c1Panel.add(expiresTIFManager.getExpireGTDLabel(), cc.xyw(1, 5, 3, CellConstraints.RIGHT, CellConstraints.TOP));

        //Col 2
        c2Panel.add(cbxMaxClipPct, cc.xy(1, 1));
        c2Panel.add(maxClipPctAttribute.getComponent(), cc.xy(3, 1));
        c2Panel.add(new JLabel(minClipPctAttribute.getName()), cc.xy(1, 3));
        c2Panel.add(minClipPctAttribute.getComponent(), cc.xy(3, 3));

        //Col 3
        c3Panel.add(cbxMaxClipQty, cc.xy(1, 1));
        c3Panel.add(maxClipQtyAttribute.getComponent(), cc.xy(3, 1));
        c3Panel.add(new JLabel(minClipQtyAttribute.getName()), cc.xy(1, 3));
        c3Panel.add(minClipQtyAttribute.getComponent(), cc.xy(3, 3));

        //Col 4
        c4Panel.add(new JLabel(startTimeAttr.getName()), cc.xy(1, 1));
        c4Panel.add(startTimeAttr.getComponent(), cc.xy(3, 1));
        c4Panel.add(new JLabel(endTimeAttr.getName()), cc.xy(1, 3));
        c4Panel.add(endTimeAttr.getComponent(), cc.xy(3, 3));

        JPanel panel = new JPanel(new FormLayout("10dlu, default, 10dlu, default, 10dlu, default, 10dlu, default, 5dlu:grow",
                                                 "3dlu, fill:default, 3dlu:grow"));
        panel.add(c1Panel, cc.xy(2, 2));
        panel.add(c2Panel, cc.xy(4, 2));
        panel.add(c3Panel, cc.xy(6, 2));
        panel.add(c4Panel, cc.xy(8, 2));

        return panel;
    }

    /**
     * One row holding the enabled checkbox followed by each hedge label and its spinner.
     */
    protected JPanel getBetterHedgesPanel() {
        JPanel panel;

        panel = new JPanel(new FormLayout("2dlu, default, 10dlu, default, 1dlu, default, 5dlu," +
                " default, 1dlu, default, 5dlu," +
                " default, 1dlu, default, 5dlu," +
                " default, 1dlu, default, 5dlu," +
                " default, 5dlu:grow, default, 2dlu:grow",
                "2dlu, default:grow, 2dlu"));


        panel.add(hedgeEnabled.getComponent(), cc.xy(2, 2));
        panel.add(new JLabel("Hedge Qty to Target Qty Ratio"), cc.xy(4, 2));
        panel.add(hedgeTargetQtyRatio.getComponent(), cc.xy(6, 2));
        panel.add(new JLabel("Far to Near Touch Qty Ratio"), cc.xy(8, 2));
        panel.add(hedgeQtyNearTouchRatio.getComponent(), cc.xy(10, 2));
        panel.add(new JLabel("Qty @ Target Price"), cc.xy(12, 2));
        panel.add(hedgeQtyFloor.getComponent(), cc.xy(14, 2));
        panel.add(new JLabel("Timer"), cc.xy(16, 2));
        panel.add(hedgeTimer.getComponent(), cc.xy(18, 2));

        return panel;
    }

    /**
     * Read-only summary of spread settings; setSpread fills the labels and revalidates this panel.
     */
    protected JPanel getSpreadParamsPanel() {
        JPanel panel;

        panel = new JPanel(new FormLayout("10dlu, default, 2dlu, default, 10dlu, default, 2dlu, default," +
                " 10dlu, default, 2dlu, default, 10dlu, default, 2dlu, default," +
                " 10dlu, default, 2dlu, default, 5dlu:grow, default, 2dlu:grow",
                "2dlu, default:grow, 2dlu"));

        panel.add(new JLabel("Spread Type:"), cc.xy(2, 2));
        panel.add(lblSpreadType, cc.xy(4, 2));
        panel.add(new JLabel("Posting:"), cc.xy(6, 2));
        panel.add(lblExecStyle, cc.xy(8, 2));
        panel.add(new JLabel("Base Currency:"), cc.xy(10, 2));
        panel.add(lblBaseCcy, cc.xy(12, 2));
        panel.add(new JLabel("Server:"), cc.xy(14, 2));
        panel.add(lblRegion, cc.xy(16, 2));
        panel.add(new JLabel("Child Order Types:"), cc.xy(18, 2));
        panel.add(lblChildOrderTypes, cc.xy(20, 2));

        return panel;
    }

    /**
     * Places the rule panel and a new ticks-away panel in a split pane whose divider starts at 900
     * and may be changed by loadLayout; the wrapper reports a scaled preferred width of 400 and
     * uses that as its minimum too.
     */
    protected JComponent getActivationRulePanel() {
        rulePanel.setResultDecimals(4);
        rulePanel.setShowIcon(false);

        ticksAwayPanel = new MLSTicksAwayPanel(isYieldTicket());

        ticksAwaySplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, rulePanel, ticksAwayPanel);
        ticksAwaySplitPane.setDividerLocation(900);
        ticksAwaySplitPane.setDividerSize(4);

        JPanel panel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                dim.width = ScaleUtil.deriveSize(400);
                return dim;
            }

            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };
        panel.add(ticksAwaySplitPane);
        return panel;
    }


    /**
     * Puts the label right-aligned in column col and the component two columns to the right,
     * leaving one gap column.
     */
    protected void addToPanel(JPanel panel, CellConstraints cc,
                              PairsBasketAttribute attribute, int row, int col) {
        addToPanel(panel, cc, attribute.getName(), attribute, row, col);
    }

    /**
     * Same as the overload above, but with an explicit label text.
     */
    protected void addToPanel(JPanel panel, CellConstraints cc, String label,
                              PairsBasketAttribute attribute, int row, int col) {
        panel.add(new JLabel(label),
                cc.xy(col, row, CellConstraints.RIGHT, CellConstraints.CENTER));
        panel.add(attribute.getComponent(), cc.xy(col + 2, row));
    }

    /**
     * Copies a spread's settings into the ticket: spread-level attributes and labels, then each
     * leg's side, ratio, symbol, multipliers, options data, currency, sub-account, ref id and
     * leg-out settings, then size, tick, time, clip and hedge defaults. A null spread only resets
     * the ratios. It relies on getSpreadParamsPanel having been built, because it revalidates the
     * child order types label's parent.
     */
    public void setSpread(MultiLegSpread spread) {
        this.spread = spread;

        maxRatio = 0.0;
        minRatio = Double.MAX_VALUE;

        if (spread != null) {
            priceField.setSymbolData(spread.getSyntheticSymbolData());

            //Spread Panel Attributes
            legCountAttribute.setValue(String.valueOf(spread.getLegCount()));

            // MLS Order Details Panel Attributes
            baseCcyAttr.setValue(spread.getAttribute("Base_Ccy"));
            execStyleAttr.setValue(spread.getAttribute("Exec_Style"));
            // END MLS Order Details Panel Attributes

            String regionStr = getRegion(spread);
            // Falls back to the configured default region when getRegion yields none.
            if (regionStr == null) {
                regionStr = getDefaultForTitle("MLS Region");
            }

            regionAttr.setValue(regionStr);

            lblSpreadName.setText(spread.getName());
            lblWarningText.setText("");
            lblSpreadType.setText(spread.getExDest());
            // Exec_Style holds a key; a key matching passive or aggressive is shown by its display
            // text, and any other value is shown as is.
            String execStyle = spread.getAttribute("Exec_Style").toString();
            if (execStyle.equalsIgnoreCase(JPMMLSConstants.EXECUTION_STYLE.EXEC_PASSIVE.getKey())) {
                execStyle = JPMMLSConstants.EXECUTION_STYLE.EXEC_PASSIVE.toString();
            } else if (execStyle.equalsIgnoreCase(JPMMLSConstants.EXECUTION_STYLE.EXEC_AGGRESSIVE.getKey())) {
                execStyle = JPMMLSConstants.EXECUTION_STYLE.EXEC_AGGRESSIVE.toString();
            }
            lblExecStyle.setText(execStyle);
            lblBaseCcy.setText(spread.getAttribute("Base_Ccy").toString());
            lblRegion.setText(regionStr);

            // Lists child order types in leg order, for example "LMT, MKT, LMT"; any value other
            // than LMT counts as MKT.
            String childOrderTypes = "";
            int lmtCount = 0;
            int mktCount = 0;
            for (int i = 0; i < spread.getLegCount(); i++) {
                if (i > 0) {
                    childOrderTypes += ", ";
                }
                String s = (String) spread.getAttribute(i, "Child_Order_Type");
                childOrderTypes += s;

                if (s.equals("LMT")) {
                    lmtCount++;
                } else {
                    mktCount++;
                }
            }
            // Too many legs to list individually: summarize as counts instead
            if (spread.getLegCount() > 8) {
                childOrderTypes = (lmtCount > 0 ? (lmtCount + " " + "LMT") : "");
                childOrderTypes += (lmtCount > 0 && mktCount > 0 ? ", " : "");
                childOrderTypes += (mktCount > 0 ? (mktCount + " " + "MKT") : "");
            }

            lblChildOrderTypes.setText(childOrderTypes);
            lblChildOrderTypes.getParent().revalidate();

            //Spread Leg Attributes
            for (int leg = 0; leg < spread.getLegCount(); leg++) {
                SymbolData legSymbolData = spread.getSubscribedSymbolData(leg);
                String sideStr = spread.getAttribute(leg, "Side").toString();
                // Only the exact string BUY gives a buy leg; anything else gives a sell leg.
                PairsLeg.Side side = sideStr.compareTo("BUY") == 0 ? PairsLeg.Side.BUY : PairsLeg.Side.SELL;

                SideLegAttribute sideAttr = (SideLegAttribute) getAttr(leg, "Side");
                // A leg row is created when the model has none at this index; an existing row only
                // gets its side updated.
                if (sideAttr == null) {
                    getModel().addLeg(side, leg);
                } else {
                    getAttr(leg, "Side").setValue(spread.getAttribute(leg, "Side"));
                }

                // No symbol data gives -1, which matches none of the listed exchanges.
                final int exchInt = legSymbolData != null ? legSymbolData.getExchangeInt() : -1;

                if (IntStream.concat(IntStream.of(CHINA_MARKETS_TODAY), IntStream.of(CHINA_MARKETS)).anyMatch(ex -> ex == exchInt)) {
                    PairsLegAttribute legPosAttr = (PairsLegAttribute) getAttr(leg, "Positions");
                    legPosAttr.setValue(spread.getAttribute(leg, "Position"));

                    // A missing or blank position defaults to Open.
                    if (legPosAttr.getValue() == null || Util.isEmpty(legPosAttr.getStringValue())) {
                        legPosAttr.setValue("Open"); // Default to open
                    }

                    legPosAttr.setEditable(true);
                    if (IntStream.of(CHINA_MARKETS_TODAY).anyMatch(ex -> ex == exchInt)) {
                        legPosAttr.setPopupHelp(POSITIONS_ALL);
                    } else if (IntStream.of(CHINA_MARKETS).anyMatch(ex -> ex == exchInt)) {
                        legPosAttr.setPopupHelp(POSITIONS);
                    }

                    legPosAttr.setAllowPopupHelpItemsOnly(true);

                    PairsLegAttribute maxCxlsAttr = (PairsLegAttribute) getAttr(leg, "<html>Max<br />Cxls</html>");
                    maxCxlsAttr.setValue(spread.getAttribute(leg, "Max_Cxls"));
                    maxCxlsAttr.setEditable(true);

                    PairsLegAttribute speculateTypeAttr = (PairsLegAttribute) getAttr(leg, "<html>Speculate<br />Type</html>");
                    speculateTypeAttr.setValue(spread.getAttribute(leg, "Speculate_Type"));
                    speculateTypeAttr.setEditable(true);

                    speculateTypeAttr.setPopupHelp(SPECULATE_TYPES);
                    speculateTypeAttr.setAllowPopupHelpItemsOnly(true);
                }

                // Ratio has to be a Number; the running max and min feed the size listener and
                // getOrderSize.
                Number ratio = (Number) spread.getAttribute(leg, "Ratio");
                maxRatio = Math.max(maxRatio, ratio.doubleValue());
                minRatio = Math.min(minRatio, ratio.doubleValue());
                getAttr(leg, "<html>Trade<br />Ratio</html>").setValue(ratio);
                getAttr(leg, SymbolLegAttribute.NAME).setValue(spread.getSymbolSubscribeString(leg));
                getAttr(leg, "<html>Price<br />Mult1</html>").setValue(spread.getAttribute(leg, "Price Ratio"));
                getAttr(leg, "<html>Price<br />Mult2</html>").setValue(spread.getAttribute(leg, "Coefficient"));
                if (isOptionsTicket()) {
                    getAttr(leg, "<html>Min<br />Price</html>").setValue(spread.getAttribute(leg, "Min Price"));
                    getAttr(leg, "<html>Max<br />Price</html>").setValue(spread.getAttribute(leg, "Max Price"));
                    // Option details are read from the leg's symbol data only when it describes an
                    // option.
                    if (legSymbolData != null && legSymbolData.isAnyOption()) {
                        OptionData optionData = getLegOptionData(legSymbolData);
                        if (optionData != null) {
                            getAttr(leg, "<html>Underlier</html>").setValue(optionData.getUnderlierDisplayString());
                            getAttr(leg, "<html>Expire Date</html>").setValue(optionData.getExpireDateDisplayString());
                            getAttr(leg, "<html>Strike Price</html>").setValue(optionData.getStrikePriceString());
                            getAttr(leg, "<html>Call/Put</html>").setValue(optionData.isCall() ? "CALL" : "PUT");
                        }
                    }

                    getAttr(leg, "<html>Option<br />Pos</html>").setValue(spread.getAttribute(leg, "Option_Pos"));
                    getAttr(leg, "<html>Underlier<br />Pos</html>").setValue(spread.getAttribute(leg, "Underlier_Pos"));
                }
                getAttr(leg, "Ccy").setValue(spread.getAttribute(leg, "Ccy"));
                getAttr(leg, "<html>Disp.<br />Mult.</html>").setValue(spread.getAttribute(leg, "Display_Multiplier"));

                getAttr(leg, "<html>Sub<br />Account</html>").setValue(spread.getAttribute(leg, "Sub_Acct"));
                Object attrObj = spread.getAttribute(leg, "Ref_ID");
                String refID = attrObj == null ? "" : attrObj.toString();
                getAttr(leg, "<html>Ref ID</html>").setValue(refID);
                // Leg-out settings are spread-level values copied onto every leg; for LMT the
                // ticks default to 1 when the spread has none.
                Object legOutType = spread.getAttribute("Leg_Out_Order_Type");
                getAttr(leg, "<html>Leg Out<br />Order Type</html>").setValue(legOutType);
                getAttr(leg, "<html>Stop Loss<br />Ticks</html>").setValue(spread.getAttribute("Stop_Loss_Ticks"));
                getAttr(leg, "<html>Time<br />Limit</html>").setValue(spread.getAttribute("Leg_Out_Time"));
                getAttr(leg, "<html>Manage<br />Legging</html>").setValue(spread.getAttribute("Manage_Legging"));
                if (legOutType.toString().compareTo("LMT") == 0) {
                    Object legOutTicks = spread.getAttribute("Leg_Out_Ticks");
                    getAttr(leg, "<html>Leg Out<br />Ticks</html>").setValue(legOutTicks == null ? 1 : legOutTicks);
                }

                getAttr(leg, "<html>Lead<br />Leg?</html>").setValue(spread.getAttribute(leg, "LeadingLeg"));

                // With a toolbar present, a leg without a saved ref id gets the default for its
                // symbol, when one exists.
                if (ticketView != null && ticketView.getToolBar() != null) {
                    // default refID if none exists
                    if ((refID == null || refID.trim().length() <= 0) && legSymbolData != null) {
                        refID = OERefIDsData.getDefaultID(legSymbolData);
                    }

                    if (refID != null && refID.trim().length() > 0) {
                        getAttr(leg, "<html>Ref ID</html>").setValue(refID);
                    }
                }
            }

            //END Spread Leg Attributes

            Object qty = spread.getAttribute("Default_Qty");
            // A missing Default_Qty clears the size to 0. The setup's spinner keeps it as a Double
            // ("100.0"); a value that is no number is logged and leaves the size field unchanged.
            if (qty == null) {
                sizeField.setValue(0);
            } else {
                try {
                    // The string is parsed as a double and truncated, so "100.0" gives 100 and
                    // "2.7" gives 2.
                    Integer n = (int) Double.parseDouble(qty.toString());
                    sizeField.setValue(n);
                   Log.put(this, 4L, "size field set to: " + n);
                } catch (Exception ex) {
                   Log.err(this, "Error converting size: " + qty + " to integer", ex);
                }
            }

            // Notifies the table that the legs changed after all leg attributes are set.
            fireLegsChanged();

            // An expired spread leaves the send button disabled.
            if (spread.getSyntheticSymbolData().isExpired()) {
                buySellButton.setEnabled(false);
            }

            // A configured tick size turns off step-size calculation so the price spinner moves by
            // exactly that tick.
            Object tickObject  = spread.getAttribute("Tick_Size");

            if (tickObject != null) {
                try {
                    Double d = Double.valueOf(tickObject.toString());
                    priceField.setCalculateStepSize(false);
                    priceField.setIncrement(d);
                   Log.put(this, 4L, "price increment set to: " + d);
                } catch (Exception ex) {
                   Log.err(this, "Error converting tick size: " + tickObject + " to double", ex);
                }
            }

            Object startTime = spread.getAttribute("Default_Start_Time");
            if (startTime != null) {
                startTimeAttr.setValue(startTime.toString());
                Log.put(this, 4L, "start time set to: " + startTime.toString());
            }

            Object endTime = spread.getAttribute("Default_End_Time");
            // FIRST CLOSE is replaced by the result of getEarliestClose; any other value is passed
            // on as text, and null clears the end time.
            if (endTime != null && "FIRST CLOSE".equalsIgnoreCase(endTime.toString())) {
                endTime = getEarliestClose(spread);
                endTimeAttr.setValue(endTime);
            } else {
                endTimeAttr.setValue(endTime == null ? null : endTime.toString());
            }
            Log.put(this, 4L, "end time set to: " + endTime);

            // The increment is parsed like the default quantity, so "25.0" gives 25; the guard
            // flag stops the size listener reacting meanwhile.
            Object qtyIncr = spread.getAttribute("Default_Qty_Increment");
            if (qtyIncr != null) {
                isSizeIncrementChangeInProgress = true;

                try {
                    Integer n = (int) Double.parseDouble(qtyIncr.toString());
                    sizeField.setIncrement(n.intValue());
                   Log.put(this, 4L, "size field increment set to: " + n);
                } catch (Exception ex) {
                   Log.err(this, "Error converting size increment: " + qtyIncr + " to integer", ex);
                }

                isSizeIncrementChangeInProgress = false;

            }

            // Clip values are loaded before the checkboxes, so when a checkbox listener fires it
            // finds the max filled and does not clear it.
            Object obj = spread.getAttribute("Default_Order_Size_Max");
            if (obj != null) {
                maxClipQtyAttribute.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Order_Size_Min");
            if (obj != null) {
                minClipQtyAttribute.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Order_Percent_Max");
            if (obj != null) {
                maxClipPctAttribute.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Order_Percent_Min");
            if (obj != null) {
                minClipPctAttribute.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Use_Order_Size");
            if (obj != null) {
                // Selecting a checkbox fires its listener, which unticks the other box and records
                // the clip type.
                cbxMaxClipQty.setSelected(obj.toString().equalsIgnoreCase("true"));
            }

            obj = spread.getAttribute("Default_Use_Order_Percent");
            if (obj != null) {
                cbxMaxClipPct.setSelected(obj.toString().equalsIgnoreCase("true"));
            }

            obj = spread.getAttribute("Default_MAX_Percent_Vol");
            if (obj != null) {
                pctVolAttr.setValue(obj.toString());
            }

            // Better Hedges attribute setting
            obj = spread.getAttribute("Default_Hedge_Target_Qty_Ratio");
            if (obj != null) {
                hedgeTargetQtyRatio.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Hedge_Near_Touch_Ratio");
            if (obj != null) {
                hedgeQtyNearTouchRatio.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Hedge_Qty_Floor");
            if (obj != null) {
                hedgeQtyFloor.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Hedge_Timer");
            if (obj != null) {
                hedgeTimer.setValue(obj.toString());
            }

            obj = spread.getAttribute("Default_Use_Hedge");
            if (obj != null) {
                // Boolean.valueOf treats any text other than "true", in any case, as false.
                hedgeEnabled.setSelected(Boolean.valueOf(obj.toString()));
            }

        }

        // add for sell direction
        if (spread != null && spread.isSellingOil()) {
            invertLegSides();
        }

        // Spreads with more than ten legs switch on the in-the-money throttle flag.
        if (spread != null && spread.getLegCount() > 10) {
            isInTheMoneyCalcThrottled = true;
        }
    }

  @Override
  public MultiLegSpread getSpread() {
    return spread;
  }

  public void setInTheMoneyDisplay() {

  }

  /**
   * Sets the price spinner to the spread's tick increment with step-size calculation off, then
   * sets the value.
   */
  protected void setPrice(Double price, MultiLegSpread spread) {
    priceField.setSymbolData(spread.getSyntheticSymbolData());
    priceField.setCalculateStepSize(false);
    priceField.setIncrement(spread.getTickIncrement().doubleValue());
    priceField.setValue(price);

    Log.put(this, 4L,
            "price field set to: " + price + ", increment: " + spread.getTickIncrement().doubleValue());
  }

  public void setTradeAmount(PairsLeg leg) {

  }

  // PairsMktDataListener interface implementation

  private void updateMarketDataAttributes(PairsLeg leg, SymbolData symbolData) {
    // Copies bid, ask and their sizes from the leg's symbol attributes into the matching columns,
    // skipping any column the leg lacks and firing an update per column. Yield values are copied
    // only on yield tickets for symbols the yield collection recognises.
    PairsAttribute attribute = leg.getLegAttribute("<html>Bid</html>");
    PriceAD price = null;
    LongAD size = null;
    MLSYieldAD yield = null;

    if (attribute != null) {
      price = (PriceAD) symbolData.getAttribute(35);
      attribute.setValue(price);
      fireLegAttributeUpdated(leg.getLegNum(), "<html>Bid</html>");
    }

    attribute = leg.getLegAttribute("<html>Ask</html>");

    if (attribute != null) {
      price = (PriceAD) symbolData.getAttribute(34);
      attribute.setValue(price);
      fireLegAttributeUpdated(leg.getLegNum(), "<html>Ask</html>");
    }

    attribute = leg.getLegAttribute("<html>BSize</html>");

    if (attribute != null) {
      size = (LongAD) symbolData.getAttribute(112);
      attribute.setValue(size);
      fireLegAttributeUpdated(leg.getLegNum(), "<html>BSize</html>");
    }

    attribute = leg.getLegAttribute("<html>ASize</html>");

    if (attribute != null) {
      size = (LongAD) symbolData.getAttribute(103);
      attribute.setValue(size);
      fireLegAttributeUpdated(leg.getLegNum(), "<html>ASize</html>");
    }

    // update bid and ask yield values
    if (isYieldTicket()
      && MLSYieldCollection.getSingleton().isYieldSymbol(195, symbolData)) {
      attribute = leg.getLegAttribute("<html>Bid Yield</html>");
      if (attribute != null) {
        yield = (MLSYieldAD) symbolData.getAttribute(4154);
        attribute.setValue(yield);
        fireLegAttributeUpdated(leg.getLegNum(), "<html>Bid Yield</html>");
      }

      attribute = leg.getLegAttribute("<html>Ask Yield</html>");
      if (attribute != null) {
        yield = (MLSYieldAD) symbolData.getAttribute(4155);
        attribute.setValue(yield);
        fireLegAttributeUpdated(leg.getLegNum(), "<html>Ask Yield</html>");
      }
    }
  }

  @Override
  public void mktDataChanged(final PairsLeg leg, final SymbolData symbolData) {
    // Work is queued onto the event thread through InvokeLater, keyed by the leg; updates arriving
    // before the model exists are dropped.
    if (getModel(false) != null) {
      new InvokeLater(leg) {
        @Override
        public void run() {
          try {
            isMktValueUdateInProgress = true;
            updateMarketDataAttributes(leg, symbolData);
            setInTheMoneyDisplay();
            isMktValueUdateInProgress = false;
          } catch (Exception ex) {
            Log.err(this, "Error calculating based on market data, " + ex);
          }
        }
      }.invoke();
    }
  }

  // end PairsMktDataListener interface implementation

  @Override
  public void valueChanged(PairsAttribute attr) {
    // Runs every interaction matching the changed attribute, passing the leg when the attribute
    // belongs to one; a failing interaction is logged with the attribute stack and the rest still
    // run. The stack push here and pop at the end let interactions tell a direct change from one
    // they caused themselves.
    stack.push(attr);

    try {
      PairsLeg leg = null;
      if (attr instanceof PairsLegAttribute) {
        leg = ((PairsLegAttribute) attr).getLeg();
      }

      for (FieldInteraction fi : fieldInteractions) {
        if (fi.isMatch(attr)) {
          try {
            Log.ui(this, "FieldInteraction: %s, attr: %s", fi, attr);
            fi.setDerivedValues(attr, leg);
          } catch (Exception e) {
            Log.err(this, "Exception deriving values based on attribute change");
            Log.err(this, "Attribute stack: " + stack);
            Log.err(this, "FieldInteraction: " + fi, e);
          }
        }
      }

    } catch (Exception e) {
      Log.err(this, "Exception deriving values based on attribute change");
      Log.err(this, "Attribute stack: " + stack, e);
    }

    setInTheMoneyDisplay();

    stack.pop();
  }

  /**
   * Registers the rules that derive dependent values; each FieldInteraction matches by type (leg
   * or basket) and attribute name, and valueChanged calls its setDerivedValues.
   */
  public void defineFieldInteractions() {
    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "<html>Manage<br />Legging</html>") {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        // Fills stop-loss ticks and time limit for the chosen legging mode. Both default to 1
        // unless the spread holds Integer values; with Stop_Loss_Ticks 3, "Stop Loss Only" sets 3
        // ticks and clears the time limit. An unknown mode changes nothing.
        PairsAttribute stopTicksAttr =
            getAttr(leg.getLegNum(), "<html>Stop Loss<br />Ticks</html>"),
            timeLimitAttr = getAttr(leg.getLegNum(), "<html>Time<br />Limit</html>");

        // get default config values
        int stopLossValue = 1;
        if (spread.getAttribute("Stop_Loss_Ticks") != null) {
          stopLossValue = (Integer) spread.getAttribute("Stop_Loss_Ticks");
        }
        int timeLimitValue = 1;
        if (spread.getAttribute("Leg_Out_Time") != null) {
          timeLimitValue = (Integer) spread.getAttribute("Leg_Out_Time");
        }

        String legging = attr.getValue() == null ? "" : attr.getValue().toString();
        switch (legging) {
          case "Aggress Immediately":
            stopTicksAttr.setValue(null);
            timeLimitAttr.setValue(null);
            break;
          case "Stop Loss w/ Time Limit":
            stopTicksAttr.setValue(stopLossValue);
            timeLimitAttr.setValue(timeLimitValue);
            break;
          case "Stop Loss Only":
            stopTicksAttr.setValue(stopLossValue);
            timeLimitAttr.setValue(null);
            break;
          case "Time Limit Only":
            stopTicksAttr.setValue(null);
            timeLimitAttr.setValue(timeLimitValue);
            break;
          default:
            break;
        }
      }
    });

    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "<html>Leg Out<br />Order Type</html>") {

      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        // Only a direct change counts: LMT makes the leg-out ticks editable with the spread's
        // value or 1, and any other type locks and clears them.
        if (stack.size() == 1) {
          PairsAttribute legOutTicks = getAttr(leg.getLegNum(), "<html>Leg Out<br />Ticks</html>");
          if (attr.getValue().toString().compareTo("LMT") == 0) {
            Object internal = spread.getAttribute("Leg_Out_Ticks");
            // set default value to 1
            legOutTicks.setEditable(true);
            legOutTicks.setValue(internal == null ? Integer.valueOf(1) : internal);
          } else {
            legOutTicks.setEditable(false);
            legOutTicks.setValue(null);
          }

        }
      }
    });

    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SymbolLegAttribute.NAME) {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        // When a leg symbol is chosen directly, futures spread symbols get a leg builder, and the
        // leg's sub-account, option and underlier positions, options read-only fields and CTD bond
        // are refreshed from it.
        if (stack.size() == 1) {
          SymbolData sd = ((SymbolLegAttribute) attr).getSymbolData();
          if (sd != null) {
            if (sd.isFutureSpread() || sd.isFutureMultiLeg() || sd.isInterCommoditySpread()) {
              Log.oe(this, "created spread leg builder for " + sd.getSubscribedSymbolString());
              spreadLegBuilders.put(sd.getSubscribedSymbolString(), new FuturesSpreadUtil.Builder(sd));
            }
          }
          updateSubAccountOrDefault(sd, leg);
          updateOptionPosOrDefault(sd, leg);
          updateUnderlierPosOrDefault(sd, leg);
          updateOptionReadOnlyFields(sd, leg);
          updateCTDBond(sd, leg);
        }
      }
    });

    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "<html>Sub<br />Account</html>") {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        // Finds the chosen sub-account by display name, ignoring case, and copies its memo and
        // custom texts from the same index of the parallel arrays; no match leaves those fields
        // unchanged.
        String subAcct = attr.getValue() == null ? "" : attr.getValue().toString();
        if (subAccountInfo.subAcctDisplayNames != null) {
          for (int i = 0; i < subAccountInfo.subAcctDisplayNames.length; i++) {
            if (subAcct.equalsIgnoreCase(subAccountInfo.subAcctDisplayNames[i])) {
              getAttr(leg.getLegNum(), "Memo").setValue(subAccountInfo.memos[i]);
              getAttr(leg.getLegNum(), "<html>CustText1</html>").setValue(
                  subAccountInfo.custom1s[i]);
              getAttr(leg.getLegNum(), "<html>CustText2</html>").setValue(
                  subAccountInfo.custom2s[i]);
              getAttr(leg.getLegNum(), "<html>CustText3</html>").setValue(
                  subAccountInfo.custom3s[i]);
              return;
            }
          }
        }
      }
    });

    // the max order percentage bounds the min order percentage spinner
    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, "Max Order %") {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        // A blank max percentage bounds the min at 100; a max of 40 limits the min spinner to 40.
        if (stack.size() == 1 && attr.getValue() != null) {
          double max = 100d;
          if (!attr.getValue().toString().isEmpty()) {
            max = (Double) attr.getValue();
          }
          Log.ui(this, "max value for min order pct spinner: %f", max);
          ((SpinnerBasketAttribute) getAttr("Min Order %")).setMaxFractionalPercent(max);
        }
      }
    });

    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, "Max Order Size") {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        // A blank max size bounds the min by the size field times the integer part of maxRatio, at
        // least 1: size 10 with maxRatio 2.5 gives 20.
        if (stack.size() == 1 && attr.getValue() != null) {
          int max = Math.max(1, sizeField.getInteger() * maxRatio.intValue());
          if (!attr.getValue().toString().isEmpty()) {
            max = (Integer) attr.getValue();
          }
          Log.ui(this, "max value for min clip qty spinner: %d", max);
          ((SpinnerBasketAttribute) getAttr("Min Order Size")).setMax(max);
        }
      }
    });

    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "<html>Limit<br />Price</html>") {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        // Normalises a typed leg limit price to the leg's server and display price bases: the text
        // is parsed, formatted back and written only when it differs, and text that cannot be
        // parsed is cleared and logged. The stack check stops the write-back from being
        // reformatted again.
        if (stack.size() == 1 && attr.getValue() != null) {
          Object v = attr.getValue();
          if (v != null && v.toString().isEmpty()) {
            v = null;
          }

          if (v != null) {
            try {
              UniversalNumberFormat nf = new UniversalNumberFormat();
              nf.setPriceBases(leg.getSymbolData().getServerPriceBase(), leg.getSymbolData().getDisplayPriceBase());
              String in = v.toString();
              Double d = nf.parse(in.trim()).doubleValue();
              String out = nf.format(d);

              // only if they're different
              if (!in.equalsIgnoreCase(out)) {
                attr.setValue(out);
              }
            } catch (Exception e) {
              attr.setValue("");
              Log.err(this, "Unable to parse: '" + v + "'");
            }
          }
        }
      }
    });
  }

  private void updateSubAccountOrDefault(SymbolData sd, PairsLeg leg) {
    // Runs only outside mode 1 and when not resending, and only when sub-accounts are loaded. The
    // source order is the spread's saved value, then the account default, then the options or
    // futures destination default, then the exchange default for the leg symbol.
    if (ticketView.getMode() != 1 && !isResend()) {
      SubAccount subAcct = null;

      if (subAccountInfo.subAcctDisplayNames != null && subAccountInfo.subAcctDisplayNames.length > 0) {
        Object value = spread.getAttribute(leg.getLegNum(), "Sub_Acct");
        final String subAcctStr = value == null ? "" : value.toString();
        subAcct = OESubAccountsData.getSubAccountByDisplayName(subAcctStr);
        // 1) spread defaults, 2) Account defaults, 3) Destination defaults, 4) Exchange defaults
        if (subAcct != null && subAcct.getDisplayName().length() > 0) {
          Log.ui(this, "Using SubAccount saved from spreads settings: %s", subAcctStr);
        } else if (subAccountInfo.subAccountByAccounts != null && subAccountInfo.subAccountByAccounts.isOverrideExchangeDefaultSubAccount()) {
          // note: besides the check for valid subAccount below, there is also a validity check of the subAccount based on the currently selected account
          final OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
          subAcct = OESubAccountsData.getAcctDefaultSubAccount(acct);
          Log.ui(this, "Using SubAccount defaults for Account: %s", acct.getDisplayName());
        } else if (isOptionsTicket() && subAccountInfo.subAccountDestinations != null && subAccountInfo.subAccountDestinations.isOverrideExchangeDefaultSubAccount()) {
          // option destination subAccount default
          subAcct = OESubAccountsData.getDestDefaultSubAccount("JPM-MLS-OPT");
          Log.ui(this, "Using SubAccount defaults for MLS destination: %s", "JPM-MLS-OPT");
        } else if (isFuturesTicket() && subAccountInfo.subAccountDestinations != null && subAccountInfo.subAccountDestinations.isOverrideExchangeDefaultSubAccount()) {
          // futures destination subAccount default
          subAcct = OESubAccountsData.getDestDefaultSubAccount("JPM-MLS");
          Log.ui(this, "Using SubAccount defaults for MLS destination: %s", "JPM-MLS");
        } else if (sd != null) {
            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(sd.getExchangeInt());
            OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(exchangeId);
            String subAcctName =
                CustomDefaultsUtil.getStringProperty(sd, defaults, defaultSet, "oe.default.subAccount");
          if (subAcctName != null) {
            subAcct = OESubAccountsData.getSubAccountByName(subAcctName);
            Log.ui(this, "Using SubAccount defaults for leg symbol exchange: %s", exchangeId);
          }
        }
      }

      // set attr values for selected subaccount name
      if (subAcct != null) {
        // check that subAccount is available based on the currently selected account
        if (subAccountInfo.isAvailableSubAccount(subAcct.getDisplayName())) {
          getAttr(leg.getLegNum(), "<html>Sub<br />Account</html>").setValue(subAcct.getDisplayName());
          if (subAcct.getMemo() != null) {
            getAttr(leg.getLegNum(), "Memo").setValue(subAcct.getMemo());
          }
          if (subAcct.getCustomText1() != null) {
            getAttr(leg.getLegNum(), "<html>CustText1</html>").setValue(subAcct.getCustomText1());
          }
          if (subAcct.getCustomText2() != null) {
            getAttr(leg.getLegNum(), "<html>CustText2</html>").setValue(subAcct.getCustomText2());
          }
          if (subAcct.getCustomText3() != null) {
            getAttr(leg.getLegNum(), "<html>CustText3</html>").setValue(subAcct.getCustomText3());
          }
          Log.ui(this, "SubAccount: %s, memo: %s, text1: %s, text2: %s", subAcct.getDisplayName(), subAcct.getMemo(),
              subAcct.getCustomText1(), subAcct.getCustomText2());
        } else {
          // configured subAccount is not available
          StringOut.println("Error - SubAccount configured in spread is not available: " + subAcct.getDisplayName());
        }
      }
    }
  }

  /**
   * On options tickets, copies underlier, expiry, strike and call/put into the read-only columns
   * for option legs; other legs are left untouched.
   */
  private void updateOptionReadOnlyFields(SymbolData sd, PairsLeg leg) {
    if (isOptionsTicket()) {
      if (sd != null) {
        if (sd.isOption()) {
          OptionData optionData = getLegOptionData(sd);
          if (optionData != null) {
            int legNum = leg.getLegNum();
            getAttr(legNum, "<html>Underlier</html>").setValue(optionData.getUnderlierDisplayString());
            getAttr(legNum, "<html>Expire Date</html>").setValue(optionData.getExpireDateDisplayString());
            getAttr(legNum, "<html>Strike Price</html>").setValue(optionData.getStrikePriceString());
            getAttr(legNum, "<html>Call/Put</html>").setValue(optionData.isCall() ? "CALL" : "PUT");
          }
        }
      }
    }
  }


  /**
   * True only when the ticket view is an MLS view that reports a resend.
   */
  private boolean isResend() {
    return (ticketView instanceof MLSTicketView) && ((MLSTicketView)ticketView).isResend();
  }

   /////////////////////////////////////////////////////////
   //  methods

   /**
    * if option pos is on the ticket, get the value from the spread proto and use
    * it as the default.
    *
    * if the spread proto has no value, and there's a custom symbol property set, use that
    */
   private void updateOptionPosOrDefault( SymbolData sd, PairsLeg leg )
   {
      // Non-option legs get a locked column with their value kept. In target mode a target value
      // other than -1 wins; otherwise the spread value, then the symbol default, is used, and a
      // null result leaves the column unchanged.
      if (!isOptionsTicket())
         return;

      if (sd != null && !sd.isOption())
      {
         final StringLegAttribute attr = (StringLegAttribute)getAttr( leg.getLegNum(), "<html>Option<br />Pos</html>" );
         if (attr != null)
            attr.setEditable( false );
         return;
      }

      // leave the value alone in mode 1 or when resending
      if (ticketView.getMode() == 1 || isResend())
         return;

      boolean loadedFromTarget = false;

      // if in targeting mode...
      if (((MLSTicketView) ticketView).isTargetMode())
      {
         MLSTargetLegData legData = targetSummaryPanel.getTargetLegData( leg.getLegNum() );
         if (legData != null)
         {
            NTarget target = legData.getLegTarget();
            int oeValue = target.getOptionPosition();

            // if we got it...
            if (oeValue != -1)
            {
               getAttr( leg.getLegNum(), "<html>Option<br />Pos</html>" ).setValueFromOE( oeValue, false );
               getAttr( leg.getLegNum(), "<html>Option<br />Pos</html>" ).getValue();
               loadedFromTarget = true;
            }
         }
      }

      if (!loadedFromTarget)
      {
         Object obj = spread.getAttribute( leg.getLegNum(), "Option_Pos" );
         String optionPos = obj == null ? "" : obj.toString();

         if (optionPos == null || optionPos.isEmpty())
         {
            if (sd != null)
            {
               final OrderEntryDefaults defaults = OESettingsData.getDefaults();
               final String propertyName = OrderEntryDefaults.getSecurityAndExchangeSetID( sd.getExchangeInt() );
               final OrderDefaultSet defaultSet = defaults.getOrderDefaultSet( propertyName );

               optionPos = CustomDefaultsUtil.getStringProperty( sd, defaults, defaultSet,
                        "oe.default.option.position" );

               if (optionPos != null)
               {
                  Log.ui( this, "Using Option Pos from symbol defaults: %s", optionPos );
               }
            }

         }
         else
         {
            if (optionPos != null)
            {
               Log.ui( this, "Using Option Pos from saved spread leg settings: %s", optionPos );
            }
         }

         if (optionPos != null)
         {
            getAttr( leg.getLegNum(), "<html>Option<br />Pos</html>" ).setValue( optionPos );
         }
      }
   }

   /**
    * if underlier pos is on the ticket, get the value from the spread proto and use
    * it as the default.
    *
    * if the spread proto has no value, and there's a custom symbol property set, use that
    */
   private void updateUnderlierPosOrDefault( SymbolData sd, PairsLeg leg )
   {
      // Uses the same source order as the option position, then normalises: empty or unknown
      // values become COVERED, and CVRD or UNCOVR are expanded regardless of case, so "cvrd"
      // becomes COVERED.
      if (!isOptionsTicket())
         return;

      if (sd != null && !sd.isOption())
      {
         final StringLegAttribute attr = (StringLegAttribute)getAttr( leg.getLegNum(), "<html>Underlier<br />Pos</html>" );
         if (attr != null)
            attr.setEditable( false );
         return;
      }

      // leave the value alone in mode 1 or when resending
      if (ticketView.getMode() == 1 || isResend())
         return;

      boolean loadedFromTarget = false;

      // if in targeting mode...
      if (((MLSTicketView) ticketView).isTargetMode())
      {
         MLSTargetLegData legData = targetSummaryPanel.getTargetLegData( leg.getLegNum() );
         if (legData != null)
         {
            NTarget target = legData.getLegTarget();

            OEMessage targetMessage = target.getOEMessage();

            OEField field = targetMessage.getOEField( 395 );

            if (field != null)
            {
               int oeValue = field.getDataAsInt();
               getAttr( leg.getLegNum(), "<html>Underlier<br />Pos</html>" ).setValueFromOE( oeValue, false );
               loadedFromTarget = true;
            }
         }
      }

      // A target's field 395 overrides the spread and symbol defaults; in that case the value set
      // from the target is not normalised.
      if (!loadedFromTarget)
      {
         Object obj = spread.getAttribute( leg.getLegNum(), "Underlier_Pos" );
         String underlierPos = obj == null ? "" : obj.toString();

         if (underlierPos == null || underlierPos.isEmpty())
         {
            if (sd != null)
            {
               final OrderEntryDefaults defaults = OESettingsData.getDefaults();
               final String propertyName = OrderEntryDefaults.getSecurityAndExchangeSetID( sd.getExchangeInt() );
               final OrderDefaultSet defaultSet = defaults.getOrderDefaultSet( propertyName );

               underlierPos = CustomDefaultsUtil.getStringProperty( sd, defaults, defaultSet,
                        "oe.default.option.position.equity" );

               if (underlierPos != null)
               {
                  Log.ui( this, "Using Underlier Pos from symbol defaults: %s", underlierPos );
               }
            }

         }
         else
         {
            Log.ui( this, "Using Underlier Pos from saved spread leg settings: %s", underlierPos );
         }

         if (underlierPos == null || underlierPos.isEmpty())
            underlierPos = "COVERED";

         // accept the abbreviations CVRD and UNCOVR for COVERED and UNCOVERED
         if ("CVRD".equalsIgnoreCase( underlierPos ))
            underlierPos = "COVERED";
         else if ("UNCOVR".equalsIgnoreCase( underlierPos ))
            underlierPos = "UNCOVERED";

         boolean validValue = "COVERED".equalsIgnoreCase( underlierPos ) || "UNCOVERED".equalsIgnoreCase( underlierPos );

         if (!validValue)
            underlierPos = "COVERED";

         // update attribute
         getAttr( leg.getLegNum(), "<html>Underlier<br />Pos</html>" ).setValue( underlierPos );
      }
   }

   /**
    * On yield tickets, shows the cheapest-to-deliver bond of the leg's yield symbol when the
    * collection knows it.
    */
   private void updateCTDBond( SymbolData sd, PairsLeg leg )
   {

      if (isYieldTicket() && sd != null)
      {

         final MLSYieldSymbol yieldSymbol = MLSYieldCollection.getSingleton().getYieldSymbol( 195, sd );

         if (yieldSymbol != null)
         {
            PairsAttribute attribute = leg.getLegAttribute( "<html>CTD Bond</html>" );
            if (attribute != null)
            {
               attribute.setValue( yieldSymbol.getCTDBond() );
               fireLegAttributeUpdated( leg.getLegNum(), "<html>CTD Bond</html>" );
            }
         }
      }

   }

   ///////////////////////////////////////////////////////////////////
   //  Pairs event methods
   @Override
   public void orderSent()
   {
      // A new id after each send makes the next send a separate MLS.
      nameAttr.setValue( getUniqueID() );
   }

   @Override
   public void creatingMessageFromLeg( List<PairsLegAttribute> attributes )
   {
      // Adds a 1-based sequence number to each leg message, so the first leg gets 1, plus that
      // leg's child order type from the spread.
      final int legNum = attributes.get( 0 ).getLeg().getLegNum() + 1;

      // the sequence number for multi leg spread sub-orders
      IntegerLegAttribute legNumAttr = new IntegerLegAttribute( getTicketId(), attributes.get( 0 ).getLeg(), "Seq No." );
      legNumAttr.oeId( getFixIdForTitle( "Seq No." ) );
      legNumAttr.transform( ixform );
      legNumAttr.setValueQuietly( legNum );
      attributes.add( legNumAttr );

      // the child order type field
      final StringLegAttribute childOrderTypeAttribute = new StringLegAttribute( getTicketId(), null, "Child Order Type" );
      childOrderTypeAttribute.oeId( getFixIdForTitle( "Child Order Type" ) );
      childOrderTypeAttribute.transform( new PairsAttribute.StringTransformer( ORDER_TYPES, LEG_OUT_ORDER_TYPE_OE_VALUES ) );
      childOrderTypeAttribute.setValueQuietly( spread.getAttribute( legNum - 1, "Child_Order_Type" ).toString() );
      attributes.add( childOrderTypeAttribute );

      // add the serialized spread -- but only if it is a new order. Replace orders do not get spread serialization
      if (!ticketView.isReplaceMode())
      {
         DefaultPairsLegAttribute spreadAttribute = new DefaultPairsLegAttribute( getTicketId(), null, "Spread" );
         spreadAttribute.oeId( 462 );
         byte[] b = spread.compress();
         spreadAttribute.setValueQuietly( b );
         attributes.add( spreadAttribute );
      }

      // The clip type's max value and a numeric min are copied into the shared hidden UI
      // attributes. An empty min is skipped, so the hidden min keeps its earlier value.
      if (cbxMaxClipPct.isSelected())
      {
         maxClipUIValueAttribute.setValue( maxClipPctAttribute.getValue() );
         if (minClipPctAttribute.getValue() instanceof Double)
            minClipUIValueAttribute.setValue( minClipPctAttribute.getValue() );
      }
      else
      {
         maxClipUIValueAttribute.setValue( maxClipQtyAttribute.getValue() );
         if (minClipQtyAttribute.getValue() instanceof Integer)
            minClipUIValueAttribute.setValue( minClipQtyAttribute.getValue() );
      }

      // loop over attributes for the leg to find the sub account field name
      for (PairsLegAttribute attr : attributes)
      {
         // Only the first sub-account attribute is handled: a non-blank display name adds its
         // sub-account name in field 1327, and a blank one is cleared.
         if (attr.getName().compareTo( "<html>Sub<br />Account</html>" ) == 0)
         {
            //if we have a value
            if (attr.getValue() != null)
            {
               // get the sub account display name
               String subAccountDisplayName = attr.getStringValue();

               //if it is not blank
               if (!subAccountDisplayName.isEmpty())
               {
                  // get the sub account name
                  String name = subAccountInfo.getSubAccountName( subAccountDisplayName );

                  StringLegAttribute itemNameAttribute = new StringLegAttribute( getTicketId(), null, "SubAccountItemName" );
                  itemNameAttribute.oeId( 1327 );
                  itemNameAttribute.setValueQuietly( name );
                  attributes.add( itemNameAttribute );
               }
               else // it is blank -- clear it
               {
                  attr.setValueQuietly( null );
               }

            }
            break;  //break from attribute for loop.  We've found what we need
         }
      }

      Log.ui( this, "Add sequence number to leg #" + legNum + " message (tag " + getFixIdForTitle( "Seq No." ) + ")" );
   }

   @Override
   public void parentMessageCreated( OEMessage message )
   {
      // A non-null spread limit is added to the parent message as field 61; the value has to be a
      // Double.
      if (spreadPriceAttr != null && spreadPriceAttr.getValue() != null)
         message.addField( new OEFieldDouble( 61, (Double) spreadPriceAttr.getValue() ) );
   }

   @Override
   public void openTicketEvent( ClickTradingData data, SyntheticSymbolEvent mpe )
   {
      // Opens without target legs.
      openTicketEvent( data, mpe, null );
   }

   @Override
   public void openTicketEvent( ClickTradingData data, SyntheticSymbolEvent mpe, List<MLSTargetLegData> targetLegs )
   {
      // The order matters: setSpread creates the legs, switchMode then applies direction and locks
      // leg columns, loadTargets fills target data, and FX rates are requested last.
      MultiLegSpread spread = (MultiLegSpread) mpe.getSource();

      Log.put( this, 4L, "opening ticket for spread:" + spread.toString() );

      Mode mode = Mode.BUY;

      // SELL, TARGET_BUY and TARGET_SELL events pick their modes; any other event type opens as
      // BUY.
      if (mpe.typeEquals( SyntheticSymbolEvent.Type.SELL ))
         mode = Mode.SELL;
      else if (mpe.typeEquals( SyntheticSymbolEvent.Type.TARGET_BUY ))
         mode = Mode.TARGET_BUY;
      else if (mpe.typeEquals( SyntheticSymbolEvent.Type.TARGET_SELL ))
         mode = Mode.TARGET_SELL;

      setSpread( spread );
      switchMode( mode );
      loadTargets( targetLegs );

      getFxRateValues( spread );
   }

   public void getFxRateValues( MultiLegSpread s )
   {
      // Skipped for a null spread and in mode 1.
      if (s == null)
         return;

      if (ticketView != null && ticketView.getMode() == 1)
         return;

      isFxInitialized = true;

      Log.ui( this, "Initializing FX rates for: " + s.getName() );

      String baseCcy = (String) s.getAttribute( "Base_Ccy" );

      for (int legIndex = 0; legIndex < s.getLegCount(); legIndex++)
      {
         // A leg without an FX setting uses Last+. A Double or a fixed-rate string is applied at
         // once through handleRate.
         Object fxSetting = spread.getAttribute( legIndex, "FX_Rate" );
         if (fxSetting == null)
            fxSetting = "Last+";  // default FX to last plus

         if (fxSetting instanceof Double)
         {
            Optional<BigDecimal> googleOptional = Optional.of( MultiLegEntity.getFxRateBigDecimal( (Double) fxSetting ) );
            handleRate( legIndex, googleOptional );
         }
         else if (fxSetting instanceof String)
         {
            // "PClose", "Last+" or a fixed rate
            String fxValueStr = (String) fxSetting;

            boolean isPCloseOrLastPlus = fxValueStr.equalsIgnoreCase( "PClose" ) || fxValueStr.equalsIgnoreCase( "Last+" );

            // if we don't have 'PClose' or 'Last+'
            if (!isPCloseOrLastPlus)
            {
               Optional<BigDecimal> googleOptional = Optional.of( MultiLegEntity.getFxRateBigDecimal( fxValueStr ) );
               handleRate( legIndex, googleOptional );
            }
            else
            {
               // for 'PClose' or 'Last+'
               String ccy = (String) s.getAttribute( legIndex, "Ccy" );
               // PClose and Last+ subscribe for a live rate from the leg currency to the base
               // currency, PClose using field 121 and Last+ field 202; the subscriber calls
               // handleRate back.
               int fieldId = fxValueStr.equalsIgnoreCase( "PClose" ) ? 121 : 202;

               new FxRateSubscriber( fieldId, legIndex, ccy, baseCcy, this );
            }
         }
      }
   }

   @Override
   public void handleRate( int legIndex, Optional<BigDecimal> googleOptional )
   {
      // An absent rate is only logged, and the leg's FX value stays as it was.
      if (googleOptional.isPresent())
      {
         Log.mkt( this, "recv'd ccy rate for leg: %d: %s", legIndex, googleOptional.get() );

         PairsAttribute attr = getAttr( legIndex, "<html>FX<br />Rate</html>" );

         if (attr == null)
         {
            Log.err( this, "setting fx rate on null attribute, leg#" + legIndex + ", rate: " + googleOptional.get() );
         }
         else
         {
            attr.setValue( googleOptional.get().doubleValue() );
         }
      }
      else
      {
         Log.mkt( this, "ccy rate for leg: %d: not available", legIndex );
      }

   }

   private void invertLegSides()
   {
      // Each call flips every leg's side, so calls have to match real changes of direction:
      // selecting sell flips once, and selecting buy flips back.
      if (spread == null)
         return;

      for (int i = 0; i < spread.getLegCount(); i++)
      {
         getModel( false ).getLeg( i ).invertSide();
      }
   }

   private void initSubAccounts( boolean isSubAccountRequired )
   {
      // Refreshes only the shortcut tray, not the leg combos.
      initSubAccounts( isSubAccountRequired, false );
   }


   /**
    * Loads the sub-accounts of the selected account, filtered by the MLS destination,
    * into the leg combos or the shortcut tray.
    */
   private void initSubAccounts( boolean isSubAccountRequired, boolean reloadLegCombos )
   {
      try
      {
         // Keeps the account's sub-accounts that the destination also allows, in the account's
         // order; when a sub-account is required the lists carry no blank entry.
         OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();

         subAccountInfo.subAccountByAccounts = OESubAccountsData.getSubAccountByAccount( acct );

         //Get the sub-accounts for the selected account
         List<SubAccount> subAccountsAcct = isSubAccountRequired ? OESubAccountsData.getSubAccountList( acct, true )
                  : OESubAccountsData.getSubAccountListWithBlank( acct, true );

         List<SubAccount> subAccountsDest;

         if (isOptionsTicket())
         {
            subAccountInfo.subAccountDestinations = OESubAccountsData.getSubAccountDestination( "JPM-MLS-OPT" );
            subAccountsDest = isSubAccountRequired ? OESubAccountsData.getSubAccountList( "JPM-MLS-OPT" )
                     : OESubAccountsData.getSubAccountListWithBlank( "JPM-MLS-OPT" );
         }
         else
         {
            subAccountInfo.subAccountDestinations = OESubAccountsData.getSubAccountDestination( "JPM-MLS" );
            subAccountsDest = isSubAccountRequired ? OESubAccountsData.getSubAccountList( "JPM-MLS" )
                     : OESubAccountsData.getSubAccountListWithBlank( "JPM-MLS" );
         }


         // the account's sub-accounts filtered by destination
         subAccountInfo.subAccounts = subAccountsAcct.stream().filter( subAccountsDest::contains ).collect( Collectors.toList() );

         // generate the arrays now
         subAccountInfo.initArrays();

         // The warning dialog is shown at most once per ticket and is queued on the event thread.
         if (isSubAccountRequired && subAccountInfo.subAccounts.isEmpty() && !subAccountWarningWasShown)
         {
            subAccountWarningWasShown = true;
            SwingUtilities.invokeLater( () -> JOptionPane.showMessageDialog( null, "SubAccount required on order but no SubAccounts defined" ) );
         }

         // make sure the leg sub-acct pulldowns get updated
         if (reloadLegCombos)
         {
            // Reloading the leg combos resets each leg to the account default, unless the spread's
            // saved sub-account is non-blank and in the new list.
            for (int leg = 0; leg < spread.getLegCount(); leg++)
            {
               PairsAttribute pa = getAttr( leg, "<html>Sub<br />Account</html>" );
               ((StringLegAttribute) pa).setPopupHelp( subAccountInfo.subAcctDisplayNames );

               // re-set the combo selection
               SubAccount acctSubAccount = OESubAccountsData.getAcctDefaultSubAccount( acct );
               String defaultSubAcctName = acctSubAccount != null ? acctSubAccount.getDisplayName() : "";

               Object value = spread.getAttribute( leg, "Sub_Acct" );
               if (value instanceof String && value.toString().trim().length() > 0
                        && Arrays.asList( subAccountInfo.subAcctDisplayNames ).contains( value ))
               {
                  defaultSubAcctName = value.toString().trim();
               }

               pa.setValue( defaultSubAcctName );
            }
         }
         else
         {
            // always update the shortcut tray
            subAcctNameAttribute.setPopupHelp( subAccountInfo.subAcctDisplayNames );
         }

      }
      catch (Exception ex)
      {
         Log.err( this, "Error getting sub-accounts", ex );
      }
   }

   private void initRefIds()
   {
      // Loads every ref id, including those read from file, into the shortcut tray's popup.
      String[] refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();
      refIDDisplayNameAttribute.setPopupHelp( refIDArray );
   }

   private void initExpire()
   {
      // Expiry choices come from the options or futures destination; choosing GTD or GTC shows the
      // end-of-week cancel warning, and any other choice clears it.
      if (isOptionsTicket())
         expiresTIFManager.initExpire( "JPM-MLS-OPT" );
      else
         expiresTIFManager.initExpire( "JPM-MLS" );

      expiresTIFManager.addExpiredChangedListener( e -> {
         boolean gtd = expiresTIFManager.isGTCorGTD();

         if (gtd)
         {
            showWarning( "Unfilled GTD/GTC MLS orders will be auto cancelled by JPM at end of week" );
         }
         else
         {
            showWarning( "" );
         }
      } );
   }

   /** sets the trade ratio of the other leg from the two leg quantities */
   private void calculateRatios()
   {
      // Sets the other leg's trade ratio to other qty over main qty, so 100 and 250 give 2.5.
      int mainShares = getAttr( mainQtyLeg, "Qty" ).getIntegerValue();
      int otherShares = getAttr( otherQtyLeg, "Qty" ).getIntegerValue();

      final double ratio = (double) otherShares / (double) mainShares;

      getAttr( otherQtyLeg, "<html>Trade<br />Ratio</html>" ).setValue( ratio );
   }

	// Methods_______________________________________________________________________________

	@Override
	public boolean isTicketValid()
	{
		// Collects per-leg and spread-level errors into one title and one HTML text, asks about
		// invalid alt ids and odd lots along the way, and shows a single error dialog if anything
		// failed. With no errors it returns the result of the MLS warnings, plus the yield warning
		// in mode 0.
		StringBuilder dlgTitle = new StringBuilder( );
		StringBuilder dlgText = new StringBuilder( );
		StringBuilder roundLotWarnings = new StringBuilder( );

		int errorCount = 0;
		int leadLegCount = 0;
		ArrayList<String> altIdErrList = new ArrayList<String>( );
		ArrayList<Integer> customTextMissing = new ArrayList<Integer>( );

		for( PairsLeg leg : getModel( ).getLegs( ) )
		{
			int qty = getAttr( leg.getLegNum( ), "Qty" ).getIntegerValue( );

			SymbolData legData = leg.getSymbolData( );
			// Round Lot Warning
			if( OESettingsData.requireVerifyOddLotOrder( ) && (legData != null) )
			{
				// With odd-lot checks on, a quantity that is not a multiple of the round lot adds
				// a table row; 150 with a lot of 100 leaves 50 and is flagged.
				SymbolAttributeData roundLotSize = legData.getAttribute( 2352 );
				if( (roundLotSize != null) && (((Long)roundLotSize.getValue( )) != 0) )
				{
					if( qty % ((Long)roundLotSize.getValue( )) != 0 )
					{
						String message = "<TR>" + "<TH align=left>Leg Symbol<br></TH>" + "<TD>" +
						                 legData.getDisplaySymbolString( ) + " </TD></TR>" + "<TR>" +
						                 "<TH align=left>Order Quantity<br></TH>" + "<TD>" + qty +
						                 " </TD></TR>" + "<TR>" + "<TH align=left>Round Lot Size<br></TH>" + "<TD>" +
						                 roundLotSize + " </TD></TR>" + "<TD>" + "</TD>";
						roundLotWarnings.append( message );
					}
				}
			}

			// A zero leg quantity or trade ratio is an error.
			if( qty == 0 )
			{
				dlgTitle.append( "Qty" );
				dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) + ": " + "Qty" + "  is required<br />" );
				errorCount += 1;
			}

			double r = getAttr( leg.getLegNum( ), "<html>Trade<br />Ratio</html>" ).getDoubleValue( );
			if( r == 0 )
			{
				// The HTML name is flattened for messages, so the header becomes "Trade Ratio".
				String name = "<html>Trade<br />Ratio</html>".replace( "<html>", "" ).replace( "</html>", "" ).replace( "<br />", " " );
				dlgTitle.append( name );
				dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) + ": " + name + "  is required<br />" );
				errorCount += 1;
			}

			Double fx = getAttr( leg.getLegNum( ), "<html>FX<br />Rate</html>" ).getDoubleValue( );
			// A NaN FX rate is an error.
			if( fx.isNaN( ) )
			{
				String name = "<html>FX<br />Rate</html>".replace( "<html>", "" ).replace( "</html>", "" ).replace( "<br />", " " );
				dlgTitle.append( name );
				dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) + ": " + name + " must be a number " + "<br />" );
				errorCount += 1;
			}

			String price = getAttr( leg.getLegNum( ), "<html>Limit<br />Price</html>" ).getStringValue( );
			if( !Strings.isNullOrEmpty( price ) )
			{
				UniversalNumberFormat nf = new UniversalNumberFormat( );
				nf.setPriceBases( leg.getSymbolData( ).getServerPriceBase( ), leg.getSymbolData( ).getDisplayPriceBase( ) );

				// Only checks that the price can be parsed
				try
				{
					// The price is parsed with the leg's price bases; the number itself is not
					// kept.
					nf.parse( price.trim( ) ).doubleValue( );
				}
				catch( ParseException e )
				{
					dlgTitle.append( "Price Constraint" );
					dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) + ": Price Constraint must be a number.<br />" );
					errorCount += 1;
				}
			}
			String err = AltIdVerifier.getAltIdValidationMessageString( this, leg.getSymbolData( ) );

			if( err != null )
			{
				altIdErrList.add( err );
			}

			if( isSubAccountRequired )
			{
				// When required, the sub-account has to be non-blank and either in the loaded
				// list, ignoring case, or known to the sub-account data.
				String subAcct = getAttr( leg.getLegNum( ), "<html>Sub<br />Account</html>" ).getStringValue( );
				if( subAcct != null && !subAcct.isEmpty( ) )
				{
					boolean found = false;

					for( int i = 0; i < subAccountInfo.subAcctDisplayNames.length; i++ )
					{
						if( subAcct.equalsIgnoreCase( subAccountInfo.subAcctDisplayNames[i] ) )
						{
							found = true;
							break;
						}
					}
					if( !found && !OESubAccountsData.isSubAccountExist( subAcct ) )
					{
						dlgTitle.append( "Sub Account" );
						dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) +
						                ": <b>" + subAcct + "</b> is not a valid Sub-Account<br />" );
						errorCount += 1;
					}
				}
				else
				{
					dlgTitle.append( "Sub Account" );
					dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) + ": Sub-Account is required<br />" );
					errorCount += 1;
				}
			}

			// When the feature is enabled, CustText1 is required to send an order.

			if( UserData.getMasterUser( ).isFeatureEnabled( 115 ) )
			{
				// With feature 115 enabled, legs missing CustText1 are collected and reported
				// once.
				String customText = this.getAttr( leg.getLegNum( ), "<html>CustText1</html>" ).getStringValue( );
				if( customText == null || customText.isEmpty( ) )
				{
					customTextMissing.add( leg.getLegNum( ) + 1 );
				}
			}

			// Counts legs marked Y as lead legs.
			String ll = getAttr( leg.getLegNum( ), "<html>Lead<br />Leg?</html>" ).toStringValue( );
			if( (ll != null) && ll.equals( "Y" ) )
			{
				leadLegCount += 1;
			}

		}
		if( customTextMissing.size( ) > 0 )
		{
			dlgTitle.append( "Custom Text 1" );
			// The list prints in brackets, so legs 1 and 3 read "Leg: [1, 3]".
			dlgText.append( "Leg: " + customTextMissing.toString( )
			                + ": CustText1 is required when sending orders from this ticket.<br />" );
			errorCount += 1;
		}
		if( altIdErrList.size( ) > 0 )
		{
			// Invalid alt ids prompt before any error dialog; declining returns false without
			// showing the errors found so far.
			boolean okToContinue = AltIdVerifier.continueWithInvalidAltIds( this, altIdErrList );
			if( !okToContinue )
			{
				return false;
			}
		}

		// Round Lot Warning
		if( roundLotWarnings.length( ) > 0 )
		{
			// Insert message and headers
			// 'int' represents the dialog option, yes or no
			roundLotWarnings.insert( 0, "<html><TABLE border=\"0\"" );
			// Inserted in reverse order, so the heading ends up before the table tag.
			roundLotWarnings.insert( 0, "Order Quantity is an Odd Lot Quantity\n" );
			roundLotWarnings.append( "</TABLE></html>" );
			roundLotWarnings.append( "\nContinue with this order?" );
			int okToContinue = JOptionPane.showConfirmDialog(
				this, roundLotWarnings, "Verify Warnings", JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE );

			if( okToContinue != JOptionPane.YES_OPTION )
			{
				return false;
			}
		}

		// At least one leg has to be the lead leg.
		if( leadLegCount == 0 )
		{
			String name = "<html>Lead<br />Leg?</html>".replace( "<html>", "" ).replace( "</html>", "" )
			                         .replace( "<br />", " " ).replace( "?", "" );
			dlgTitle.append( name );
			dlgText.append( "At least one leg must be selected as a " + name + ".<br />" );
			errorCount += 1;
		}

		// One clip type has to be chosen, and the chosen type needs a max or min value.
		if( !cbxMaxClipPct.isSelected( ) && !cbxMaxClipQty.isSelected( ) )
		{
			dlgTitle.append( "Order % or Clip Size" );
			dlgText.append( "Either \"Use Max Order %\" or \"Use Max Order Size\" must be selected " +
			                "and value entered.<br />" );
			errorCount += 1;
		}
		if( cbxMaxClipPct.isSelected( ) &&
		    maxClipPctAttribute.getValue( ).toString( ).isEmpty( ) &&
		    minClipPctAttribute.getValue( ).toString( ).isEmpty( ) )
		{
			dlgTitle.append( "Order %" );
			dlgText.append( "Both Max and Min Order " +
			                "% cannot be blank if box is checked.<br />" );
			errorCount += 1;
		}

		if( cbxMaxClipQty.isSelected( ) )
		{
			if( maxClipQtyAttribute.isNullOrEmpty( ) && minClipQtyAttribute.isNullOrEmpty( ) )
			{
				dlgTitle.append( "Clip Size" );
				dlgText.append( "Both Max and Min Clip Size " +
				                "cannot be blank if box is checked.<br />" );
				errorCount += 1;
			}

			// A min clip size above the max is an error.
			if( !maxClipQtyAttribute.isNullOrEmpty( ) &&
			    !minClipQtyAttribute.isNullOrEmpty( ) &&
			    maxClipQtyAttribute.toIntegerValue( ) < minClipQtyAttribute.toIntegerValue( ) )
			{
				dlgTitle.append( "Clip Size" );
				dlgText.append( "Min Clip Size cannot be larger than Max Clip Size.<br />" );
				errorCount += 1;
			}
		}

		if( !validateStartAndEndTimes( dlgTitle, dlgText ) )
		{
			errorCount++;
		}

		// All errors appear together; the title is used only when there is one error.
		if( errorCount > 0 )
		{
			notifyInvalid( errorCount, dlgTitle.toString( ), dlgText.toString( ) );
			return false;
		}

		// check if clip is Max Order Size or Max Order % (One must be selected) and if clip
		// field is blank

		boolean isClipSizeBlank = false;
		// Flags a chosen clip type whose max is blank for the MLS warning.
		if( cbxMaxClipPct.isSelected( ) && maxClipPctAttribute.getValue( ).toString( ).isEmpty( ) )
		{
			isClipSizeBlank = true;
		}
		else if( cbxMaxClipQty.isSelected( ) && maxClipQtyAttribute.getValue( ).toString( ).isEmpty( ) )
		{
			isClipSizeBlank = true;
		}
		else if( !cbxMaxClipQty.isSelected( ) && !cbxMaxClipPct.isSelected( ) )
		{
			isClipSizeBlank = true;
		}


		// All validation steps have passed OK - now check if user wants to
		// continue with the order data provided.
		boolean isValid = WarningsMLSAction.handleWarning(
			this, -1, // Leg Num not needed for Multi-leg.
			isClipSizeBlank, spread );

		// The yield warning runs only after the other warnings pass, in mode 0, on yield tickets.
		if( isValid == true &&
		    ticketView.getMode( ) == 0 &&
		    isYieldTicket( ) )
		{
			isValid = WarningsMLSAction.handleYieldWarning( this );
		}

		return isValid; // No errors found
	}

	private boolean validateStartAndEndTimes( StringBuilder dlgTitle, StringBuilder dlgText )
	{
		// Checks in order and stops at the first failure, so at most one end-time message is
		// added: an end time in the past, an end before the start, or an end time together with
		// GTC or GTD.
		boolean isValid = true;
		Long startTimestamp = getStartTimestampOrNull( );
		Long endTimestamp = getEndTimestampOrNull( );
		long now = Calendar.getInstance( ).getTimeInMillis( );
		boolean isGtd = expiresTIFManager.isGTCorGTD( );

		if( (endTimestamp != null) && (endTimestamp < now) )
		{
			dlgTitle.append( "End Time" );
			dlgText.append( "The End Time cannot be in the past.<br />" );
			isValid = false;
		}
		if( isValid && (startTimestamp != null) && (endTimestamp != null) && (startTimestamp > endTimestamp) )
		{
			dlgTitle.append( "End Time" );
			dlgText.append( "The End Time must be later than the Start Time.<br />" );
			isValid = false;
		}
		if( isValid && (endTimestamp != null) && isGtd )
		{
			dlgTitle.append( "End Time" );
			dlgText.append( "GTC and GTD expires cannot be used with an End Time selected, " +
			                "please update your order ticket." +
			                "<br />" );
			isValid = false;
		}
		return isValid;
	}

	private Long getStartTimestampOrNull( )
	{
		Long timestamp = null;
		// Only a Date gives a timestamp; strings such as NOW give null and skip the time checks.
		Object value = startTimeAttr.getValue( );
		if( value instanceof Date )
		{
			timestamp = ((Date)value).getTime( );
		}
		return timestamp;
	}

	private Long getEndTimestampOrNull( )
	{
		Long timestamp = null;
		Object value = endTimeAttr.getValue( );
		if( value instanceof Date )
		{
			timestamp = ((Date)value).getTime( );
		}
		return timestamp;
	}

	protected void notifyInvalid( int errorCount, String title, String errorText )
	{
		// More than ten errors go into a 300 by 200 scroll pane; the title is "Invalid " followed
		// by the single error's title, or "Invalid Entries" for several.
		String str = "<html><body>" + errorText + "</body></html>";
		JComponent comp = new JLabel( str );

		if( errorCount > 10 )
		{
			comp = new JScrollPane( comp, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
			comp.setPreferredSize( new Dimension( 300, 200 ) );
		}
		JOptionPane.showMessageDialog( this, comp, "Invalid " + (errorCount == 1 ? title : "Entries"),
		                               JOptionPane.ERROR_MESSAGE );
	}

	@Override
	public void setCurrentMode( Mode mode )
	{

		// Delegates to the superclass unchanged.
		super.setCurrentMode( mode );
	}

	@Override
	public void setOrders( Collection<OEMessage> messages )
	{
		// Keeps copies of the non-null messages for use when the load completes.
		if( messages != null )
		{
			this.messages = Lists.newArrayList( );
			for( OEMessage message : messages )
			{
				if( message != null )
				{
					this.messages.add( message.copy( ) );
				}
			}
		}

		try
		{
			isPriceInitialized = true;

			// The first message supplies everything: the spread from field 462, the size from
			// field 250 or leg quantity over the ratio in field 841 (300 over 1.5 gives 200.0),
			// the direction from the trade type, and the price when shown. Any failure is logged
			// and shown in an error dialog.
			OEMessage firstMsg = messages.iterator( ).next( );
			OEField f = firstMsg.findField( 462 );
			byte[] b = f.getData( );
			MultiLegSpread spread = MultiLegSpread.decompress( b );
			spread.associateHandler( true );
			setSpread( spread );

			OEField originalQtyF = firstMsg.findField( 250 );
			if( originalQtyF != null )
			{
				int originalQty = originalQtyF.getDataAsInt( );
				sizeField.setValue( originalQty );
			}
			else
			{
				int legQty = firstMsg.getNumShares( );
				String ratioStr = firstMsg.getString( 841 );
				Double ratio = Double.valueOf( ratioStr );
				Double spreadQty = legQty / ratio;

				sizeField.setValue( spreadQty );
			}

			OEField ttypeField = firstMsg.findField( tradeTypeAttribute.getOeId( ) );
			// Trade type 1 selects buy; 2 selects sell and flips the legs set up by setSpread;
			// other values are only reported.
			if( ttypeField.toString( ).compareTo( "1" ) == 0 )
			{
				buyRadio.setSelected( true );
			}
			else if( ttypeField.toString( ).compareTo( "2" ) == 0 )
			{
				sellRadio.setSelected( true );
				invertLegSides( );
			}
			else
			{
				StringOut.println( "MLS ticket opened with unsupported mode: " + ttypeField.toString( ) );
			}

			updateBuySellButton( );

			// In mode 1 the send button reads Change and the direction is locked.
			if( ticketView.getMode( ) == 1 )
			{
				buySellButton.setText( "Change" );
				buyRadio.setEnabled( false );
				sellRadio.setEnabled( false );
			}

			if( showPrice )
			{
				OEField priceF = firstMsg.findField( spreadPriceAttr.getOeId( ) );
				priceField.setCalculateStepSize( false );
				// The stored price is parsed with the default locale's DecimalFormat.
				Double d = DecimalFormat.getInstance( ).parse( priceF.getDataAsString( ) ).doubleValue( );
				setPrice( d, spread );
			}
			isInTheMoneyCalcReady = true;

			expiresTIFManager.loadFromOEMessage( firstMsg );
		}
		catch( Exception ex )
		{
			String errMsg = "Sorry, an error has occurred." + "\r\n" +
			                "The ticket can't be populated with the given order data." + "\r\n\r\n" +
			                ex.toString( );
			Log.err( this, errMsg, ex );
			JOptionPane.showMessageDialog( this, errMsg, "Error", JOptionPane.ERROR_MESSAGE );
		}
	}

	// Inherit
	@Override
	public void legCreatedFromMessage( PairsLeg leg, OEMessage message )
	{
		// After the superclass fills the leg, copies the sub-account, memo and custom texts
		// present in the message into the leg's columns.
		super.legCreatedFromMessage( leg, message );

		OEField subAcctField = message.getOEField( 1327 );
		OEField memoField = message.getOEField( 883 );
		OEField custText1Field = message.getOEField( 1318 );
		OEField custText2Field = message.getOEField( 1319 );
		OEField custText3Field = message.getOEField( 1563 );

		if( subAcctField != null )
		{
			leg.getLegAttribute( "<html>Sub<br />Account</html>" ).setValue( subAcctField.getDataAsString( ) );
		}
		if( memoField != null )
		{
			leg.getLegAttribute( "Memo" ).setValue( memoField.getDataAsString( ) );
		}
		if( custText1Field != null )
		{
			leg.getLegAttribute( "<html>CustText1</html>" ).setValue( custText1Field.getDataAsString( ) );
		}
		if( custText2Field != null )
		{
			leg.getLegAttribute( "<html>CustText2</html>" ).setValue( custText2Field.getDataAsString( ) );
		}
		if( custText3Field != null )
		{
			leg.getLegAttribute( "<html>CustText3</html>" ).setValue( custText3Field.getDataAsString( ) );
		}

		PairsAttribute attr = getAttr( leg.getLegNum( ), "<html>FX<br />Rate</html>" );
		if( attr == null )
		{
			Log.err( this, "Error: no fx rate in message during replace" );
		}

		// In target mode a message carrying target id field 36903 is kept as target leg data for
		// setOrdersIsCompleted.
		if( ((MLSTicketView)ticketView).isTargetMode( ) )
		{
			Long targetId = message.getLongValue( 36903 );
			if( targetId != null )
			{
				MLSTargetLegData targetData = new MLSTargetLegData( leg.getLegNum( ), message );
				replaceTargetLegs.add( targetData );
			}
		}
	}

	@Override
	public void setOrdersIsCompleted( )
	{
		// Mode 1 completes a modify and creates a target manager when target legs were collected;
		// mode 0 completes a resend.
		if( ticketView.getMode( ) == 1 )
		{
			doEditOrdersIsCompleted( );

			if( !replaceTargetLegs.isEmpty( ) )
			{
				targetManager = new MLSTargetManager(
					(MLSTicketView)ticketView, replaceTargetLegs );
			}
		}
		else if( ticketView.getMode( ) == 0 )
		{
			doResendOrdersIsCompleted( );
		}
	}

	private void doResendOrdersIsCompleted( )
	{

		// A resend gets a new MLS ID even when no messages were kept.
		String uniqueLocateID = AutoBorrowUtil.getUniqueLocateId( );
		nameAttr.setValue( uniqueLocateID );

		if( messages.isEmpty( ) )
		{
			return;
		}

		try
		{
			if( spread != null )
			{
				setSyntheticSymbolName( spread.getName( ) );
			}

			// Resets past start and end times before the clip settings are restored.
			doTimeValidation( );

			OrderMessage message = messages.get( 0 );
			OEField clipField = message.findField( 842 );
			if( clipField == null )
			{
				return;
			}
			// The clip type in field 842 selects which checkbox to tick; fields 845 and 843 then
			// restore the min and max.
			if( "Max Order Size".equals( clipField.getDataAsString( ) ) )
			{
				cbxMaxClipQty.setSelected( true );
				if( message.findField( 845 ) != null )
				{
					minClipQtyAttribute.setValue( message.findField( 845 ).getDataAsString( ) );
				}
				if( message.findField( 843 ) != null )
				{
					maxClipQtyAttribute.setValue( message.findField( 843 ).getDataAsString( ) );
				}
			}
			else if( "Max Order %".equals( clipField.getDataAsString( ) ) )
			{
				cbxMaxClipPct.setSelected( true );
				if( message.findField( 845 ) != null )
				{
					minClipPctAttribute.setValue( message.findField( 845 ).getDataAsString( ) );
				}
				if( message.findField( 843 ) != null )
				{
					maxClipPctAttribute.setValue( message.findField( 843 ).getDataAsString( ) );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace( );
			throw e;
		}
	}
    
    /**
     * Restores the clip type fields from the loaded order and locks the fields that
     * may not be changed while modifying an order.
     */
    private void doEditOrdersIsCompleted() {
        // Special handling for clip type field
        cbxMaxClipPct.setSelected(false);
        // Both boxes are cleared first; if the ticket is in replace mode their listeners return at
        // once, so the values below come from the hidden UI attributes without being cleared
        // again.
        cbxMaxClipQty.setSelected(false);

        if ("Max Order %".equals(clipTypeCheckboxAttribute.getValue())) {
            cbxMaxClipPct.setSelected(true);
            maxClipPctAttribute.setValue(maxClipUIValueAttribute.getValue());
            minClipPctAttribute.setValue(minClipUIValueAttribute.getValue());
        } else if ("Max Order Size".equals(clipTypeCheckboxAttribute.getValue())) {
            cbxMaxClipQty.setSelected(true);
            maxClipQtyAttribute.setValue(maxClipUIValueAttribute.getValue());
            minClipQtyAttribute.setValue(minClipUIValueAttribute.getValue());
        }
        PairsModel m = getModel(false);

        // Enable / disable fields for editing
        ticketView.getToolBar().getAccountComboBox().setEnabled(false);
        ticketView.getToolBar().getRefIDComboBox().setEnabled(false);
        cbxMaxClipPct.setEnabled(false);
        cbxMaxClipQty.setEnabled(false);

        // Basket fields stay enabled only if they can be edited on modify.
        for (PairsBasketAttribute a : m.getBasketAttributes()) {
            a.getComponent().setEnabled(a.isEditOnModify());
        }

        // Leg columns stay editable if they allow editing on modify or appear in this delimited
        // list; the "!" around each name stops partial matches, so "!Memo!" matches only the Memo
        // column.
        String delim = "!";
        String allowedToEditAttrs = delim + "<html>Leg<br />Price</html>" + delim + "<html>Sub<br />Account</html>"
                                   	+ delim + "Memo" + delim + "<html>" + "CustText1" + "</html>"
                                   	+ delim + "<html>" + "CustText2" + "</html>" + delim + "<html>"
                                   	+ "CustText3" + "</html>" + delim;
        for (int i = 0; i < m.getLegs().size(); i++) {
            PairsLeg leg = m.getLeg(i);
            for (PairsLegAttribute attr : leg.getLegAttributes()) {
                boolean editOnChangeOrder = attr.isEditOnModify()
                                            	|| allowedToEditAttrs.indexOf(delim + attr.getName() + delim) != -1;
                if (!editOnChangeOrder) {
                    attr.setEditable(false);
                }
            }
        }
        // Marks the loaded order as ready for in-the-money calculation.
        isInTheMoneyCalcReady = true;
    } 

    private void doTimeValidation() {

        // Remove any times not matching NOW or CLOSE
        updateTime(true);
        // Start time first, then end time.
        updateTime(false);
    }
    private void updateTime(boolean isStartTime) {
        // NOW for the start and CLOSE for the end are left alone; a past Date becomes NOW for the
        // start and blank for the end, and other values are not changed.
        TimeBasketAttribute timeAttribute = isStartTime ? startTimeAttr : endTimeAttr;
        String validNonDate = isStartTime ? "NOW" : "CLOSE";
        Object object = timeAttribute.getValue();
        // If time is NOW or CLOSE, do nothing, return
        if (object instanceof String && validNonDate.equals(object)) {
            return;
        }
        // If time is an actual date, is that date in the past?
        if (object instanceof Date) {
            Date date = (Date)object;
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();
            if (now.after(date)) {
                timeAttribute.setValue(isStartTime ? "NOW" : "");
            }
        }
        return;
    }
    private Date getEarliestClose(MultiLegSpread spread) {
        // Returns null, so a FIRST CLOSE default leaves the end time unset.
        return null;
    }
    /**
     * If the spread has any EMEA exchange, the EMEA region is used.
     *
     * @return presumed region where spread is traded, NA or EMEA
     */
    private String getRegion(MultiLegSpread spread) {
        // Finds each leg's exchange from its subscribed symbol, or else from a numeric exchange
        // code in a pipe-separated symbology string. Exempt exchanges and any non-Americas region
        // give EMEA, which wins over NA, so one Americas leg and one other leg give EMEA. Legs
        // with no known exchange leave EMEA as the default.
        boolean forceEMEA = false;
        boolean hasEMEA = false;
        boolean hasNA = false;
        for (int leg = 0; leg < spread.getLegCount(); leg++) {
            int exchInt = -1;

            // if the symbol is subscribed it knows its exchInt
            SymbolData legSymbolData = spread.getSubscribedSymbolData(leg);
            if (legSymbolData != null) {
                int legExchange = legSymbolData.getExchangeInt();
                if (legExchange > 0) {
                    exchInt = legExchange;
                }
            }

            // if the Symbol is unsubscribed (or SymbolData didn't know the exchInt)
            // get the exchInt by parsing the symbology code
            if (exchInt <= 0) {
                String symbolSubscribeStr = spread.getSymbolSubscribeString(leg);
                if (symbolSubscribeStr != null) {
                    if (symbolSubscribeStr.contains("|")){
                        SymbologyInfo info = new SymbologyInfo(symbolSubscribeStr);
                        String exchangeCode = info.getExchangeCode();
                        if (exchangeCode != null && !exchangeCode.isEmpty()) {
                            // only a numeric exchange code can be interpreted as an exchInt
                            try { int legExchange = Integer.parseInt(exchangeCode); if (legExchange > 0) { exchInt = legExchange; } } catch (NumberFormatException e) {}
                        }
                    }
                }
            }

            // determine what this exchInt maps into, if anything
            if (exchInt > 0) {
                final int exchIntFinal = exchInt;
                if (IntStream.of(EMEA_EXEMPTION_EXCHANGES).anyMatch(ex->ex==exchIntFinal)) {
                    forceEMEA = true;
                    hasEMEA = true;
                } else {
                    ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchInt);
                    if (exchangeCode != null) {
                        if ("Americas".equalsIgnoreCase(exchangeCode.getExchangeRegion())) {
                            hasNA = true;
                        } else {
                            hasEMEA = true;
                        }
                    }
                }
            }
        }
        if (forceEMEA == true || hasEMEA == true) {
            return "EMEA";
        }
        else if (hasNA == true) {
            return "NA";
        }
        else {
            return "EMEA"; // Default
        }
    }

    /**
     * Sets the button text and colour from the selected radio, writes trade type and position when
     * not replacing (sell gives 2 and 1, buy gives 1 and 2), and flips the legs to match the new
     * direction.
     */
    protected void updateBuySellButton() {
        if (sellRadio.isSelected()) {
            buySellButton.setText(SELL_STRING.toUpperCase());
            setSellButtonColor(buySellButton);
            if (!ticketView.isReplaceMode()) {
                tradeTypeAttribute.setValue("2");
                positionAttr.setValue("1");
            }
        }
        else if (buyRadio.isSelected()) {
            buySellButton.setText(BUY_STRING.toUpperCase());
            setBuyButtonColor(buySellButton);
            if (!ticketView.isReplaceMode()) {
                tradeTypeAttribute.setValue("1");
                positionAttr.setValue("2");
            }
        }

        if (!ticketView.isReplaceMode()) {
            invertLegSides();
        }

        setRenderedButtonsColor();

        setInTheMoneyDisplay();
    }
    
    /**
     * Buy and sell colours come from the order-entry colour defaults, foreground and background.
     */
    protected void setBuyButtonColor(final JButton button) {
        setButtonColor(button,
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND)),
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
    }
    
    protected void setSellButtonColor(final JButton button) {
        setButtonColor(button,
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND)),
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
    }
    
    protected void setButtonColor(final JButton button, final Color fgColor, final Color bgColor) {
        button.setForeground(fgColor);
        button.setBackground(bgColor);
    }
    
    /**
     * Tints the size and price spinner buttons with the current direction's background colour.
     */
    protected void setRenderedButtonsColor() {
        if (colorRenderedButtons) {
            Color bgColor = getBuySellColor();
            sizeField.setButtonColor(bgColor);
            priceField.setButtonColor(bgColor);
        }
    }
    
    /**
     * Anything other than a selected sell radio uses the buy colour.
     */
    private Color getBuySellColor() {
        Color buttonColor = null;
        
        if (sellRadio.isSelected()) { //Sell
            buttonColor = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        } else {
            buttonColor = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        }
        
        return buttonColor;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        // After the superclass handles the event, only spread MODIFY events for this ticket's
        // spread, matched by UUID, prompt the user to reopen; mode 1 ignores them.
        super.stateChanged(evt);
        if (ticketView.getMode() != 1 && evt.getSource() instanceof SyntheticSymbolEvent) {
            SyntheticSymbolEvent sse = (SyntheticSymbolEvent) evt.getSource();
            // only modifications of the spread are of interest here
            if (!sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY)
                    && !sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML)) {
                return;
            }
            if (spread != null && spread.getUuid().compareTo(sse.getSyntheticSymbol().getUuid()) == 0) {
                JOptionPane.showMessageDialog(this, "To apply changes to spread, close and re-open ticket");
            }
            return;
        }
    }

    /**
     * Max/min order size, taken either from the clip qty attribute or from the clip pct
     * attribute applied to the ratio times the size field.
     *
     * @return the order size, or null when no clip type is selected or the value is unusable
     */
    protected Integer getOrderSize(boolean useMax) {
        // With the size box ticked the entered Integer is used as is. With the percent box ticked
        // the size is pct times ratio times the size field over 100, rounded and at least 1: 25
        // percent, maxRatio 2 and size 10 give 5. The ratio is truncated to an int first.
        String s = useMax ? "max" : "min";
        PairsBasketAttribute clipPctAttr = useMax ? maxClipPctAttribute : minClipPctAttribute;
        PairsBasketAttribute clipQtyAttr = useMax ? maxClipQtyAttribute : minClipQtyAttribute;
        int ratio = useMax ? maxRatio.intValue() : minRatio.intValue();
        if (cbxMaxClipQty.isSelected() && !clipQtyAttr.getValue().toString().isEmpty()) {
            Object v = clipQtyAttr.getValue();
            if (v instanceof Integer) {
                int clip = (Integer) v;
                int order = clip;
                Log.put(this, 4L,
                        "getOEValue, using qty, " + s + " order = " + order + " based on order size of " + clip);
                return order;
            }
            Log.err(this, s + " Clip Size, expecting Integer, got: " + v + " " + v.getClass().getSimpleName());
        } else if (cbxMaxClipPct.isSelected() && !clipPctAttr.getValue().toString().isEmpty()) {
            Object v = clipPctAttr.getValue();
            if (v instanceof Double) {
                double pct = (Double) v;
                double maxSize = ratio * sizeField.getDouble();
                int order = (int) Math.round(pct * maxSize / 100.0);
                // never go below a single unit
                order = Math.max(1, order);
                Log.put(this, 4L,
                        "getOEValue, using pct, " + s + "Order = " + order + " based on pct of " + pct + " and size of "
                        + maxSize);
                return order;
            }
            Log.err(this, s + "Order Pct, expecting Integer, got: " + v + " " + v.getClass().getSimpleName());
        }
        return null;
    }

    /**
     * Converts between milliseconds on the order entry side and seconds on the attribute side.
     */
    class MillisecondValueTransformer extends PairsValueTransformer {
        /**
         * Converts order milliseconds to whole seconds, so "30000" becomes 30 and "1500" becomes
         * 1, and appends "000" when sending, so 30 becomes "30000".
         */
        @Override
        public Object getAttributeValue(Object value) {
            if (value == null) return null;
            Integer i = Integer.valueOf(value.toString()) / 1000;
            return i;
        }
        @Override
        public Object getOEValue(Object value) {
            if (value == null) return null;
            return value.toString()+"000"; 
        }
    }
    
    class PosValueTransformer extends PairsValueTransformer {
        
        /**
         * Strips the position prefix and maps O, C or T in any case, so "Positions~77=t" becomes
         * Close Today; anything else becomes Open.
         */
        @Override
        public Object getAttributeValue(Object value) {
            if (value instanceof String) {
                int startIndex = "Positions~77=".length();
                String attrValue = ((String)value).substring(startIndex);
                switch(attrValue.toUpperCase()) {
                case "O": return "Open";
                case "C": return "Close";
                case "T": return "Close Today";
                }
            }
            return "Open"; // by default
        }

        @Override
        public Object getOEValue(Object value) {
            // Open, Close and Close Today, ignoring case, get the prefix and letter; other values
            // send null.
            if (value instanceof String) {
                if (value.toString().equalsIgnoreCase("Open")) {
                    return "Positions~77=O";
                } else if (value.toString().equalsIgnoreCase("Close")) {
                    return "Positions~77=C";
                } else if (value.toString().equalsIgnoreCase("Close Today")) {
                    return "Positions~77=T";
                }
            }
            return null;
        }
    }
        
    
    class StringValueTransformer extends PairsValueTransformer {

        /**
         * Strings and boxed numbers pass through unchanged, and other objects become their text.
         */
        @Override
        public Object getAttributeValue(Object value) {
            if (value instanceof String) {
                return value;
            } else if (value instanceof Double) {
                return ((Double)value).doubleValue();
            } else if (value instanceof Integer) {
                return ((Integer)value).intValue();
            } else if (value instanceof Long) {
                return ((Long)value).longValue();
            }
            return value.toString();
        }
        
        @Override
        public Object getOEValue(Object value) {
        	// A non-empty string is parsed with the locale-aware format and sent as a double;
        	// empty or unparseable text sends null, other numbers pass through, and anything else
        	// sends 0.
        	if (value instanceof String) {
        		if (value.toString().length()>0) {
        			// parse with the locale aware number format
        			try {
            			Number number = UniversalNumberFormat.getNumberInstance().parse(value.toString());
            			return PairsAttribute.toDoubleValue(number);
        			}
        			catch (ParseException e) {
        				StringOut.stackTrace(e.getMessage());
        				return null;
        			}
        		} else {
                    return null;            
        		}
            } else if (value instanceof Integer || value instanceof Long || value instanceof Double) {
            	return value;
            } else {
            	return 0;
            }
        }
    }

    /**
     * Maps the numeric value of the tag 8400 fix field to the string expected in the Speculate Type ComboBox
     */
    class SpeculateTypeValueTransformer extends PairsValueTransformer {

        @Override
        public Object getOEValue(Object value) {
            // Speculate and Hedge, ignoring case, become 0 and 1 after the prefix; other values
            // send null.
            if (value instanceof String) {
                if (value.toString().equalsIgnoreCase("Speculate")) {
                    return "Speculate Type~8400=0"; // tag = 0 means "Speculate"
                } else if (value.toString().equalsIgnoreCase("Hedge")) {
                    return "Speculate Type~8400=1"; // tag = 1 means "Hedge"
                }
            }
            return null;
        }

        @Override
        public Object getAttributeValue(Object value) {
            // Strips the prefix and maps 0 to Speculate and 1 to Hedge; other numbers give null.
            if (value instanceof String) {
                int startIndex = "Speculate Type~8400=".length();
                String attrValue = ((String)value).substring(startIndex);
                switch(Integer.valueOf(attrValue)) {
                    case 0:
                        return "Speculate"; //  0 = Speculate
                    case 1:
                        return "Hedge"; //  1 = Hedge
                }
            }
            return null;
        }
    }

    //
    // Generic class that implements 1-1 mapping, not restricted to strings
    //
    class MapperValueTransformer<OE, ATTR> extends PairsValueTransformer {

        /**
         * Two maps kept in step by addEntry; adding the same key again overwrites its earlier
         * pair.
         */
        HashMap<OE, ATTR> mapOEToAttr = new HashMap<OE, ATTR>();
        HashMap<ATTR, OE> mapAttrToOE = new HashMap<ATTR, OE>();

        public void addEntry(OE oeValue, ATTR attrValue) {
            mapOEToAttr.put(oeValue, attrValue);
            mapAttrToOE.put(attrValue, oeValue);
        }

        @Override
        public Object getOEValue(Object value) {
            return mapAttrToOE.get(value);
        }

        @Override
        public Object getAttributeValue(Object value) {
            return mapOEToAttr.get(value);
        }
    }
    
    private void dependencyCheck(String title, int expectedOeId) {
		// A mismatch is logged with a stack trace and does not stop the ticket from building.
		int oeId = getFixIdForTitle(title);
		if (oeId != expectedOeId) {
			Log.err(this, "Dependency check failed, broker algo param: " + title + ", oe id: " + oeId
					+ " does not match expected oe id value of " + expectedOeId);
			Log.err(this, "Expected values are hard-coded in SynthetheticSymbolMgr", new Exception());
		}
    }

    @Override
	public void saveLayout(String name, SettingsData layout) {
		// With the ticks-away panel shown, saves it and the divider location under name plus the
		// suffix. Without it, copies every ticks-away key from the loaded layout, taking 60 for a
		// missing column width.
		super.saveLayout(name, layout);
		if (ticksAwayPanel != null) {
			ticksAwayPanel.saveLayout(name, layout);

			// add splitpane divider location
			String lid = name + ".ticksaway.splitpane.dividerlocation";
			int value = ticksAwaySplitPane.getDividerLocation();
			Log.put(this, 3L, "save " + lid + "= " + value);
			layout.putInt(lid, value);
		} else if (loadedLayout != null) {
			// the ticks away panel is not shown, so copy the ticks away settings of the
			// original layout to keep them between sessions
			for (Object key : loadedLayout.getProperties().keySet()) {
				if (key.toString().contains(".ticksaway.")) {
					if (key.toString().contains(".colWidth.")) {
						// for colWidth, if the loadedLayout does not have the key then set it to 60
						layout.putInt(key.toString(), loadedLayout.getInt(key.toString(), 60));
					}
					else {
						layout.put(key.toString(), loadedLayout.get(key.toString()));
					}
				}
			}
			Log.put(this, 3L, "copied ticks away settings from original layout");
		}
	}

    @Override
	public void loadLayout(String name, SettingsData layout) {
		// Lets layouts saved under either leg limit column name apply to the current one; yield
		// tickets anchor the yield columns beside bid and ask.
		HashMap<String, String> altColNamesMap = new HashMap<String, String>();
		altColNamesMap.put("<html>Limit<br />Price</html>", "<html>Price<br />Constraint</html>"); 
		altColNamesMap.put("<html>Price<br />Constraint</html>", "<html>Limit<br />Price</html>"); 
		HashMap<String, String> anchoredColsMap = null;
		if (isYieldTicket()) {
			anchoredColsMap = new HashMap<>();
			anchoredColsMap.put("<html>Ask Yield</html>", "<html>Ask</html>");
			anchoredColsMap.put("<html>Bid Yield</html>", "<html>Bid</html>");
		}
		super.loadLayout(name, layout, altColNamesMap, anchoredColsMap);
		if (ticksAwayPanel != null) {
			ticksAwayPanel.loadLayout(name, layout);

			// read splitpane divider location
			String lid = name + ".ticksaway.splitpane.dividerlocation";
			// A missing divider setting reads -1 and leaves the current location.
			int value = layout.getInt(lid, -1);
			Log.put(this, 3L, "load " + lid + "= " + value);
			if (value > -1) {
				ticksAwaySplitPane.setDividerLocation(value);
			}
		}
		// Remembered so saveLayout can carry over ticks-away settings later.
		loadedLayout = layout;
	}

	@Override
	public void setExecutable(boolean b) {
		// Only toggles the send button.
		buySellButton.setEnabled(b);
	}

    @Override
    public void showWarning(String warning) {
        // An empty string clears the warning.
        lblWarningText.setText(warning);
    }

    protected void loadTargets(List<MLSTargetLegData> targetLegs) {
        // Needs target data, a target panel and a spread, and expects one target per spread leg.
        // It copies the ref id and option and underlier positions from each target, shows it in
        // the summary and then creates the target manager.
        if(targetSummaryPanel != null &&
           targetLegs != null &&
           spread != null) {
            for(int i = 0; i < spread.getLegCount(); i++) {
                MLSTargetLegData targetLeg = targetLegs.get(i);
                NTarget target = targetLeg.getLegTarget();
                OEMessage targetMessage = target.getOEMessage();

                // Set reference id
                getAttr(i, "<html>Ref ID</html>").setValue(target.getUserRefID());

                // Option and underlier position values from the target
                if(isOptionsTicket()) {
                    int oeValue = target.getOptionPosition();
    
                    if(oeValue != -1) {
                        if(getAttr(i, "<html>Option<br />Pos</html>") != null) {
                            getAttr(i, "<html>Option<br />Pos</html>").setValueFromOE(oeValue, false);
                        }
                    }
    
                    OEField field =
                            targetMessage.getOEField(395);
                    if(field != null) {
                        if(getAttr(i, "<html>Underlier<br />Pos</html>") != null) {
                            oeValue = field.getDataAsInt();
                            getAttr(i, "<html>Underlier<br />Pos</html>").setValueFromOE(oeValue,
                                                                           false);
                        }
                    }
                }
                targetSummaryPanel.loadTargetInfo(targetLeg, false);
            }

            if(targetLegs.size() > 0) {
                targetManager = new MLSTargetManager((MLSTicketView)ticketView, targetLegs);
            }
        }
    }


    @Override
	public void updateTarget(MLSTargetLegData legData) {
        // Shows the updated target, checks the leg's current Qty against it and sets or clears
        // that leg's error, then recomputes whether sending is allowed.
        targetSummaryPanel.loadTargetInfo(legData, true);
        final int legSize = getAttr(legData.getLegIndex(), "Qty").getIntegerValue();
        boolean isLegValid = targetManager.validateOrderSizeTargetSize(legSize, legData);
        targetSummaryPanel.
                targetLegErrorLabel[legData.getLegIndex()].
                setText(isLegValid ? "" :
                        legData.getErrorMessage());

        checkEnableSend();
    }

    @Override
	public MLSTargetLegData getTargetLegData(int legIndex) {
        // Returns the target stored for the leg, or null beyond the loaded range.
        return targetSummaryPanel.getTargetLegData(legIndex);
    }

    private void checkEnableSend()  {
        // Any target row with error text disables sending.
        boolean enable = true;
        for(int i = 0; i < targetSummaryPanel.getTargetCount(); i++) {
            if(!Util.isEmpty(targetSummaryPanel.targetLegErrorLabel[i].getText(), true)) {
                enable = false;
                break;
            }
        }
        buySellButton.setEnabled(enable);
    }


    protected MLSTargetSummaryPanel getMLSTargetsPanel(int targetNum) {
        // The scroll pane becomes the panel's parent; callers recover it with getAncestorOfClass.
        final MLSTargetSummaryPanel targetsPanel = new MLSTargetSummaryPanel(targetNum);
        final JScrollPane scrollpane = new JScrollPane(targetsPanel);
        scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollpane.setBorder(BorderFactory.createEmptyBorder());
        return targetsPanel;
    }


    /**
     * One row per target showing side, symbol, quantities, price, ref id and a validation error;
     * the arrays and the leg data list share the leg index.
     */
    protected class MLSTargetSummaryPanel extends JPanel {
        private List<MLSTargetLegData> legDatas = new ArrayList<MLSTargetLegData>();

        private int targetCount = 0;
        private JLabel[] targetLegSideField;
        private JLabel[] targetLegSymbolField;
        private JLabel[] targetLegSizeField;
        private JLabel[] targetLegLeavesField;
        private JLabel[] targetLegPriceField;
        private JLabel[] targetLegRefIdField;
        private JLabel[] targetLegErrorLabel;

        protected MLSTargetSummaryPanel(final int targetCount) {
            super();
            this.targetCount = targetCount;
            initComponents();
        }


        private void initComponents() {
            // Labels go in even columns from 2 to 26 with gaps in between; column 4 stays empty.
            final String colSpec = "5dlu, " + // Margin
                    "default, " + // Target,
                    "4dlu, " + // padding
                    "default, " + // unused
                    "1dlu, " + // padding
                    "default, " + // Buy/sell
                    "4dlu, " + // padding
                    "default, " + // Symbol
                    "4dlu, " + // padding
                    "default, " + // Size label
                    "1dlu, " + // padding
                    "fill:[10dlu,default], " + // Size field
                    "4dlu, " + // padding
                    "default, " + // Leaves label
                    "1dlu, " + // padding
                    "fill:[5dlu,default], " + // Leaves field
                    "4dlu, " + // padding
                    "default, " + // Price label
                    "1dlu, " + // padding
                    "fill:[10dlu,default], " + // Price field
                    "4dlu, " + // padding
                    "default, " + // Ref ID label
                    "1dlu, " + // padding
                    "default, " + // Ref ID field
                    "5dlu, " + // Padding - margin
                    "fill:default:grow, " + // Error label
                    "5dlu";     // Margin

            // A 5 pixel top row, then one row per target appended in turn, so target i lands in
            // row i + 2, then a 5 pixel bottom row.
            final String rowSpec = "5px";
            int row = 0;
            checkLegDataListSize(targetCount);
            targetLegSideField = new JLabel[targetCount];
            targetLegSymbolField = new JLabel[targetCount];
            targetLegSizeField = new JLabel[targetCount];
            targetLegLeavesField = new JLabel[targetCount];
            targetLegPriceField = new JLabel[targetCount];
            targetLegRefIdField = new JLabel[targetCount];
            targetLegErrorLabel = new JLabel[targetCount];
            FormLayout layout = new FormLayout(colSpec, rowSpec);

            setLayout(layout);
            CellConstraints cell = new CellConstraints();

            for(int i = 0; i < targetCount; i++) {
                layout.appendRow(RowSpec.decode("default"));
                row = layout.getRowCount();
                JLabel targetLeg =
                        new JLabel("Target " + (i + 1));
                JLabel targetLegSizeLabel = new JLabel("TgtQty:");
                JLabel targetLegLeavesLabel = new JLabel("TgtLvsQty:");
                JLabel targetLegPriceLabel = new JLabel("TgtPx:");
                JLabel targetLegRefIdLabel = new JLabel("TgtRefID:");

                targetLegSideField[i] = new JLabel();
                targetLegSymbolField[i] = new JLabel();
                targetLegSizeField[i] = new JLabel();
                targetLegLeavesField[i] = new JLabel();
                targetLegPriceField[i] = new JLabel();
                targetLegRefIdField[i] = new JLabel();
                targetLegErrorLabel[i] = new JLabel();
                targetLegErrorLabel[i].setForeground(Color.MAGENTA);
                targetLegSideField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                targetLegSymbolField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                targetLegSizeField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                targetLegLeavesField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                targetLegPriceField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                targetLegRefIdField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                NSwingUtils.setOpaque(targetLegSideField[i], true);
                int insetLR = ScaleUtil.deriveSize(3);
                targetLegSideField[i].setBorder(BorderFactory.createEmptyBorder(0, insetLR, 0, insetLR));

                add(targetLeg,
                    cell.xy(2, row));
                add(targetLegSideField[i], cell.xy(6, row));
                add(targetLegSymbolField[i], cell.xy(8, row));
                add(targetLegSizeLabel, cell.xy(10, row));
                add(targetLegSizeField[i], cell.xy(12, row));
                add(targetLegLeavesLabel, cell.xy(14, row));
                add(targetLegLeavesField[i], cell.xy(16, row));
                add(targetLegPriceLabel, cell.xy(18, row));
                add(targetLegPriceField[i], cell.xy(20, row));
                add(targetLegRefIdLabel, cell.xy(22, row));
                add(targetLegRefIdField[i], cell.xy(24, row));
                add(targetLegErrorLabel[i], cell.xy(26, row));
            }

            layout.appendRow(RowSpec.decode("5px"));
        }


        protected void loadTargetInfo(MLSTargetLegData legData, boolean isUpdate) {
            // Stores the leg data at its index, padding the list first, then fills the row from
            // the target. A price within 5e-9 of zero shows MKT; otherwise it is formatted with
            // the symbol's price bases, or shown as blanks when the symbol data is temporary.
            int legIndex = legData.getLegIndex();
            checkLegDataListSize(legIndex + 1);
            legDatas.set(legIndex, legData);
            NTarget target = legData.getLegTarget();

            if(target != null) {
                targetLegSideField[legIndex].setText(target.getSideString());
                targetLegSymbolField[legIndex].setText(target.toString());
                targetLegSizeField[legIndex].setText(Integer.toString(target.getOrderQty()));
                targetLegLeavesField[legIndex].setText(Integer.toString(target.getLeavesQuantity()));
                targetLegSideField[legIndex].setBackground(LAFSettings.getOrderColors().getTradeButtonBgColor(target.getSide()));
                targetLegSideField[legIndex].setForeground(LAFSettings.getOrderColors().getTradeButtonFgColor(target.getSide()));
                double price = target.getPrice();
                boolean targetIsMKT = price > -0.000000005 && price < 0.000000005;

                String priceStr = "MKT";

                if(!targetIsMKT) {
                    SymbolData symbolData = target.getSymbolData();
                    if(symbolData != null && !target.isTmpSymbolData()) {
                        priceStr =
                                NumberFormatUtil.roundDoubleToDollarDisplay(price,
                                                                            symbolData.
                                                                            getServerPriceBase(),
                                                                            symbolData.
                                                                            getDisplayPriceBase());
                    } else {
                        priceStr = "   ";
                    }
                }
                targetLegPriceField[legIndex].setText(priceStr);
                targetLegRefIdField[legIndex].setText(target.getUserRefID());
            }
            validate();
        }


        private void checkLegDataListSize(final int sizeNeeded) {
            // Pads with nulls up to the needed size, so needing 3 with 1 entry adds two nulls.
            while(legDatas.size() < sizeNeeded) {
                legDatas.add(null);
            }
        }

        protected int getTargetCount() {
            return this.targetCount;
        }

        protected MLSTargetLegData getTargetLegData(final int legIndex) {
            // An index past the list gives null rather than an exception.
            return legIndex < legDatas.size() ? legDatas.get(legIndex) : null;
        }
    }

    @Override
	public boolean isLegLimitField(final String name) {
        // Accepts four spellings: either HTML column name, or its flattened form "Limit Price" or
        // "Price Constraint".
        final String legLimitName1 = "<html>Limit<br />Price</html>";
        final String legLimitName2 = "<html>Price<br />Constraint</html>";
        final String legLimitName1b = legLimitName1.replace("<html>", "").replace("</html>", "").replace("<br />", " ");
        final String legLimitName2b = legLimitName2.replace("<html>", "").replace("</html>", "").replace("<br />", " ");

        return legLimitName1.equals(name) || legLimitName1b.equals(name) ||
               legLimitName2.equals(name) || legLimitName2b.equals(name);
    }

    private SymbolData getLegSymbolData(final int legIndex) {
        SymbolData sd = null;

        // Returns null when there is no model or no leg at that index.
        if(getModel() != null) {
            final PairsLeg leg = getModel().getLeg(legIndex);

            if(leg != null) {
                sd = leg.getSymbolData();
            }
        }

        return sd;
    }

    private OptionData getLegOptionData(final SymbolData sd) {
        OptionData optionData = null;

        // Reads the option data held in symbol attribute 3868, or null when the symbol has none.
        if(sd != null) {
            final OptionDataAD optionsAD =
                    (OptionDataAD)sd.getAttribute(3868);

            if(optionsAD != null) {
                optionData = (OptionData)optionsAD.getValue();
            }
        }

        return optionData;
    }

}
