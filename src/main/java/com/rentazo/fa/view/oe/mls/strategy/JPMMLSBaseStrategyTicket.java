package com.rentazo.fa.view.oe.mls.strategy;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSOptionsType;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.mls.MLSTargetManager;
import com.rentazo.fa.view.oe.mls.MLSTicksAwayPanel;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.ActivationRulePanel;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.attributes.CheckBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ComboBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeListener;

public class JPMMLSBaseStrategyTicket extends AbstractMultiLegTicket implements PairsMktDataListener, ChangeListener,
		FxRateSubscriber.Listener, JPMMLSConstants {

	/**
	 * Static and shared by every ticket instance. It is looked up once, when the class loads,
	 * using the PairsBundle class name.
	 */
	protected static ResourceHandler pairsBundle =
			ResourceManager.getResourceHandler( PairsBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );

	/**
	 * MessageFormat pattern with two fixed decimals, e.g. 12.5 formats as "12.50" and 3 as "3.00".
	 */
	public static final String ITM_PRICE_SPEC = "{0, number, #.00}";
	/**
	 * MessageFormat pattern with a label and a two-decimal price, e.g. ITM_LIMIT and 3.1 give
	 * "(Limit @ 3.10)".
	 */
	public static final String ITM_TERM_SPEC = "({0} @ {1, number, #.00})";
	public static final String ITM_LIMIT = "Limit";

	public static final String INPUT_ERROR = "Input Error";
	public static final String VALUE_REQUIRED_FOR = "A value is required for ";

	/**
	 * EIE_ names are separate constants from the column headers below, although some share text,
	 * such as EIE_MLSID and NAME ("MLS ID") or EIE_START_TIME and START_TIME. Changing one text
	 * does not change the other.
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

	protected static final String EIE_LEG_LEAD_LEG = "WorkingLeg";
	protected static final String EIE_LEG_PRICE_RATIO = "Price Ratio";
	protected static final String EIE_LEG_FX_RATE = "FX Rate";
	protected static final String EIE_LEG_COEFF = "Coefficient";
	protected static final String EIE_LEG_DISP_MULT = "Display Multiplier";
	protected static final String EIE_LEG_PRICE = "Leg Price";

	protected static final String EIE_LEG_CHILD_ORDER_TYPE = "Child Order Type";
	protected static final String EIE_LEG_OUT_ORDER_TYPE = "Leg Out Order Type";
	protected static final String EIE_LEG_OUT_TICKS = "Leg Out Ticks";
	protected static final String EIE_STOP_LOSS_TICKS = "Stop Loss Ticks";
	protected static final String EIE_LEG_OUT_TIME_LIMIT = "Leg Out Time Limit";

	protected static final String EIE_REGION = "MLS Region";

	protected static final String EIE_MIN_PRICE_OPTIONS = "Min Price";
	protected static final String EIE_MAX_PRICE_OPTIONS = "Max Price";

	/**
	 * Unlike the other EIE_ names, these values are single words with no spaces and do not match
	 * the constant names, so search by value when tracing them.
	 */
	protected static final String EIE_HEDGE_USE_BETTER_HEDGE = "UseBetterHedge";
	protected static final String EIE_HEDGE_TARGET_QTY_RATIO = "HedgeQtyToFar";
	protected static final String EIE_HEDGE_QTY_NEAR_TOUCH_RATIO = "FarTouchToNear";
	protected static final String EIE_HEDGE_QTY_FLOOR = "FarTouchQtyThresh";
	protected static final String EIE_HEDGE_TIMER = "BetterHedgeTimeout";

	public static final String EXEC_STYLE = "Posting";
	public static final String POSITION = "Position";
	public static final String SHARES = "Qty";
	/**
	 * Headers that start with <html> are rendered as HTML by Swing, so the <br /> splits the
	 * header over two lines. Plain-text headers stay on one line.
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

	public static final String LEG_MIN_PRICE_OPTIONS = "<html>Min<br />Price</html>";
	public static final String LEG_MAX_PRICE_OPTIONS = "<html>Max<br />Price</html>";

	public static final String LEG_OPTIONS_UNDERLIER = "<html>Underlier</html>";
	public static final String LEG_OPTIONS_EXPIRE_DATE = "<html>Expire Date</html>";
	public static final String LEG_OPTIONS_STRIKE_PRICE = "<html>Strike Price</html>";
	public static final String LEG_OPTIONS_CALL_PUT = "<html>Call/Put</html>";
	public static final String LEG_OPTION_POS = "<html>Option<br />Pos</html>";
	public static final String LEG_UNDERLIER_POS = "<html>Underlier<br />Pos</html>";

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

	public static final String BID_PRICE = "<html>Bid</html>";
	public static final String ASK_PRICE = "<html>Ask</html>";
	public static final String BID_SIZE = "<html>BSize</html>";
	public static final String ASK_SIZE = "<html>ASize</html>";

	public static final String HEDGE_TO_TARGET_RATIO = "Hedge Qty to Target Qty Ratio";
	public static final String FAR_TO_NEAR_RATIO = "Far to Near Touch Qty Ratio";
	public static final String QTY_AT_NEAR_RATIO = "Qty @ Target Price";
	public static final String HEDGE_TIMER = "Timer";

	public static final String EXPIRE = "Expire";

	public static final String BID_YIELD = "<html>Bid Yield</html>";
	public static final String ASK_YIELD = "<html>Ask Yield</html>";
	public static final String CTD_BOND = "<html>CTD Bond</html>";

	public static final String SPREAD_LIMIT_PRICE = "Price";

	public static final String LEG_POSITION = "Positions";
	public static final String LEG_SPECULATE_TYPE = "<html>Speculate<br />Type</html>";
	/**
	 * These extend the display texts "Positions" and "Speculate Type" with "~" and a suffix, so
	 * they are not interchangeable with LEG_POSITION or LEG_SPECULATE_TYPE.
	 */
	public static final String LEG_POSITION_TAG = "Positions~77=";
	public static final String LEG_SPECULATE_TYPE_TAG = "Speculate Type~8400=";

	/**
	 * Each key's value is spelled exactly like its constant name.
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
	 * The position codes are strings, "1" for setup and "2" for unwind, not numbers.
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
	 * Parallel to LEAD_LEG_OE_VALUES by index, so "All" sends "4", "SELL" sends "2" and "BUY"
	 * sends "3". The OE values are not in ascending order, so reordering either array alone would
	 * send a different lead leg than the one shown.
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
	 * Holds only OE values; no matching display array is declared in this class.
	 */
	protected static final String[] MANAGE_LEGGING_OE_VALUES = new String[]{
			"1", "2", "3", "4"
	};

	protected static final String[] LEG_OUT_ORDER_TYPE_OE_VALUES = new String[]{
			"1", "2"
	};

	protected static final String UNDERLIER_POS_COVERED_STR = "COVERED";
	protected static final String UNDERLIER_POS_UNCOVERED_STR = "UNCOVERED";

	protected static final String OPTION_POS_OPEN_STR = "OPEN";
	protected static final String OPTION_POS_CLOSE_STR = "CLOSE";

	/**
	 * Built from the single-string constants, so the array entries and the named strings cannot
	 * drift apart.
	 */
	protected static final String[] OPTION_POS_STRS = new String[]{
			OPTION_POS_OPEN_STR,
			OPTION_POS_CLOSE_STR
	};
	/**
	 * Built from the covered and uncovered constants for the same reason, so they stay in step.
	 */
	protected static final String[] UNDERLIER_POS_STRS = new String[]{
			UNDERLIER_POS_COVERED_STR,
			UNDERLIER_POS_UNCOVERED_STR
	};

	/**
	 * The prefix ends inside the font tag at "color=", and ITM_IN_THE_MONEY and
	 * ITM_OUT_OF_THE_MONEY begin with the colour and the closing ">". A status string must
	 * therefore follow the prefix directly, as in prefix + "green>In the Money" + ITM_SUFFIX.
	 */
	protected static final String ITM_PREFIX = "<html><body><b><font size=+1 color=";
	protected static final String ITM_SUFFIX = "</font></b></body></html>";
	protected static final String ITM_SPREAD = " = ";
	protected static final String ITM_IN_THE_MONEY = "green>In the Money";
	protected static final String ITM_OUT_OF_THE_MONEY = "gray>Out of the Money";

	protected static final int MIN_SIZE = 0;
	protected static final int MAX_SIZE = 10000000;

	/**
	 * A ticket counts as options only if its class implements MLSOptionsType. isFuturesTicket is
	 * just the negation, so every other ticket counts as futures, yield tickets included.
	 */
	protected boolean isOptionsTicket() {
		return this instanceof MLSOptionsType;
	}

	protected boolean isFuturesTicket() {
		return !isOptionsTicket();
	}

	/**
	 * Tests for the concrete yield subclass, so it is true for that class and anything extending
	 * it, independent of the options/futures split.
	 */
	protected boolean isYieldTicket() {
		return this instanceof JPMMLSYIELDDIFFERENCEStrategyTicket;
	}

	/**
	 * One CellConstraints per ticket instance, not shared across tickets.
	 */
	private CellConstraints cc = new CellConstraints();

	protected PairsAttribute legCountAttribute;
	protected StringLegAttribute subAcctNameAttribute;
	protected StringLegAttribute refIDDisplayNameAttribute;
	protected StringLegAttribute memoAttribute;
	protected StringLegAttribute freeText1Attribute;
	protected StringLegAttribute freeText2Attribute;
	protected StringLegAttribute freeText3Attribute;
	protected ActivationRulePanel rulePanel;
	protected MLSTicksAwayPanel ticksAwayPanel;
	protected JSplitPane ticksAwaySplitPane;
	protected StringLegAttribute optionPosAttribute;
	protected StringLegAttribute underlierPosAttribute;

	protected MLSTargetSummaryPanel targetSummaryPanel;
	protected MLSTargetManager targetManager = null;
	protected List<MLSTargetLegData> replaceTargetLegs = new ArrayList<MLSTargetLegData>();

	protected PairsAttribute positionAttr;
	protected PairsAttribute nameAttr;
	protected SpinnerBasketAttribute orderQtyAttr;
	protected PairsBasketAttribute spreadPriceAttr;
	protected PairsAttribute baseCcyAttr;
	protected ComboBoxBasketAttribute execStyleAttr;
	protected PairsAttribute leadLegAttr;

	protected SpinnerBasketAttribute pctVolAttr;
	protected TimeBasketAttribute startTimeAttr;
	protected TimeBasketAttribute endTimeAttr;

	protected SpinnerBasketAttribute maxClipPctAttribute;
	protected SpinnerBasketAttribute maxClipQtyAttribute;
	protected SpinnerBasketAttribute minClipPctAttribute;
	protected SpinnerBasketAttribute minClipQtyAttribute;

	protected PairsAttribute clipTypeCheckboxAttribute;
	protected PairsAttribute maxClipUIValueAttribute;
	protected PairsAttribute minClipUIValueAttribute;

	protected PairsAttribute tradeTypeAttribute;
	protected PairsAttribute inTheMoneyPriceAttribute;
	protected PairsAttribute suppressHeadQtyAttribute;
	protected PairsAttribute regionAttr;

	protected CheckBoxBasketAttribute hedgeEnabled;
	protected SpinnerBasketAttribute hedgeTargetQtyRatio;
	protected SpinnerBasketAttribute hedgeQtyNearTouchRatio;
	protected SpinnerBasketAttribute hedgeQtyFloor;
	protected SpinnerBasketAttribute hedgeTimer;

	protected ToolBarButton btnSuggestLimitPrice;
	protected JCheckBox cbxMaxClipPct;
	protected JCheckBox cbxMaxClipQty;

	NLabel lblSpreadName;
	NLabel lblWarningText;
	NLabel lblSpreadType;
	NLabel lblExecStyle;
	NLabel lblBaseCcy;


	NLabel lblRegion;

	NLabel lblChildOrderTypes;

	protected PairsAttribute.DoubleToStringValueTransformer dxform =
			new PairsAttribute.DoubleToStringValueTransformer();
	protected PairsAttribute.IntegerToStringValueTransformer ixform =
			new PairsAttribute.IntegerToStringValueTransformer();

	protected Stack<PairsAttribute> stack = new Stack<PairsAttribute>();
	protected List<FieldInteraction> fieldInteractions = new ArrayList<FieldInteraction>();
	protected MultiLegSpread spread;

	/**
	 * final and always true, so no code path can switch end times off.
	 */
	protected final boolean useEndTime = true;
	protected boolean enableLimitPrices = false;
	protected boolean setSharesBasedOnMktValue = false;
	protected boolean isMktValueUdateInProgress = false;
	protected boolean isSizeChangeInProgress = false;
	protected boolean isPriceInitialized = false;
	protected boolean isSizeIncrementChangeInProgress = false;
	protected boolean isInTheMoneyCalcReady = false;


	protected boolean showLegPrice = false;
	protected boolean isLegQtyEditable = false;
	protected boolean isLegQtyDefaultEnabled = true;
	protected boolean showPrice = false;
	protected boolean showActivationRule = false;
	protected boolean showTicksAway = false;
	protected boolean quoteBidAskSize = false;

	protected static final int INIT_MIN_SHARES = 1;

	/**
	 * Seeded at opposite extremes: any non-negative ratio is at least maxRatio and at most
	 * minRatio.
	 */
	protected Double maxRatio = 0.0;
	protected Double minRatio = Double.MAX_VALUE;
	private boolean colorRenderedButtons = true;

	/**
	 * Taken from OrderEntryStrings and kept apart from the BUY and SELL constants ("Buy" and
	 * "Sell") declared above.
	 */
	private static final String BUY_STRING = OrderEntryStrings.BUY_BUTTON_STRING;
	private static final String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;
	protected List<OEMessage> messages = Lists.newArrayList();
	protected SizeButtonGrid sizeButtonGrid = null;

	protected SpinnerSkin.StyledSizeSpinner sizeField;
	protected SpinnerSkin.StyledPriceSpinner priceField;
	protected JRadioButton buyRadio;
	protected JRadioButton sellRadio;
	protected ButtonGroup buySellButtonGroup;
	protected NColoredButton buySellButton;

	protected JCheckBox cbxEnableLegQtys;


	private boolean isSubAccountRequired = false;
	private boolean subAccountWarningWasShown = false;

	private AbstractMultiLegTicket.SubAccountInfo subAccountInfo = new AbstractMultiLegTicket.SubAccountInfo();

	/**
	 * Private target labels used only inside this class.
	 */
	private static final String TARGET = "Target";
	private static final String TARGET_SIZE = "TgtQty";
	private static final String TARGET_LEAVES = "TgtLvsQty";
	private static final String TARGET_PRICE = "TgtPx";
	private static final String TARGET_REF_ID = "TgtRefID";

	/**
	 * Starts with a dot, so it reads as a suffix appended to another key rather than a full key.
	 */
	public static final String TICKS_AWAY_SPLIT_PANE_DIVIDER_LOCATION_LID = ".ticksaway.splitpane.dividerlocation";

	/**
	 * A boxed Boolean that starts at false rather than null.
	 */
	protected Boolean isFxInitialized = false;
	private ActionListener acctListener;
	/**
	 * Belongs with isInTheMoneyCalcThrottled and lastInTheMoneyUpdateTime, which starts at 0.
	 */
	protected static final long IN_THE_MONEY_THROTTLE_THRESHOLD = 500;
	protected boolean isInTheMoneyCalcThrottled = false;
	protected long lastInTheMoneyUpdateTime = 0;
	protected SettingsData loadedLayout;

	/**
	 * These are public arrays. final fixes only the reference, and their elements can still be
	 * written by any code that reaches these fields.
	 */
	public static final int[] CHINA_MARKETS_TODAY = {186, 240};
	public static final int[] CHINA_MARKETS = {185, 187, 188};
	public static final int[] EMEA_EXEMPTION_EXCHANGES = {24, 80, 277, 279, 340, 342, 344};

}
