/*
 * Builds and runs a Swing order ticket for a two-leg pair trade. It loads either a monitored pair
 * or existing order messages into header, leg, limit, rule and summary panels, lets the user edit
 * sides, sizes, prices and strategy parameters, and turns the result into a PairsOrderData that is
 * sent, replaced or cancelled. A private copy of the loaded pair (currentPair) and a flat script
 * store (pairsRuleData) sit under every panel; most edits pass through FieldWrapper.commitEdit
 * into setValueAt, which writes both stores and refreshes the rule display, while a 100 ms timer
 * batches refreshes caused by quote updates. The ticket type fixed at construction decides the
 * load path, which controls stay enabled and which send path runs. Every load goes through
 * loadFromMonitoredPair, which mutes change tracking, rebuilds the strategy fields and layout and
 * re-subscribes the leg symbols, whose replies finish later on the Swing thread.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDecimalT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.TimeDate;
import com.rentazo.fa.data.oe.algo.pairs.AlgoParameterDataPairsXml;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptDataProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCache;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsSyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.script.PairsScriptEngine;
import com.rentazo.fa.data.syntheticSymbol.pricers.PairsPricer;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ExcludeAutoFont;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.laf.editor.LAFOrderColors.SideEnum;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.OrderTypeFilter;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompAbstractButton;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompHiddenField;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompSpinnerBase;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXComponent;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import com.rentazo.fa.view.toolbar.BasicShelfButton;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;

/**
 * Implements the symbol-change, link-button and change-listener interfaces itself, so a single
 * instance is registered with the link button, MonitoredPairMgr and the loaded pair.
 * removeListeners and loadFromMonitoredPair undo those registrations.
 */
public class PairsTicket extends View
        implements PairsViewID, NSymbolChangedListener, LinkedComponent, PairsConstants,
        LinkButtonChangedListener, ChangeListener
{
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);

    /**
     * UI text constants. Several of these texts are also written out as literals where they are
     * used, so editing a constant here does not by itself change what the ticket shows.
     */
    private static final String LEG_QUOTES = "Leg Quotes";

    private static final String SEND_ORDER_STRING = "Send Order";
    private static final String CHANGE_STRING = "Change";

    private static final String CANCEL_ORDER_STRING = "Cancel Order";
    private static final String CLEAR_STRING = "Clear Ticket";

    private static final String LOAD_MPAIR_TEXT = "Load Pair";
    private static final String SAVE_MPAIR_TEXT = "Save Pair";
    private static final String SAVE_MPAIR_AS_TEXT = "Save Pair As...";

    private static final String SAVE_MPAIR_TITLE = "Save Monitored Pair Symbol";
    private static final String SAVE_MPAIR_AS_TITLE = "Save Monitored Pair Symbol As";

    private static final String SPREAD_LIMIT = "Spread Limit";
    private static final String LEG = "Leg";
    private static final String SIZE_MULT = "Size Multiplier";
    private static final String SYMBOL_NAME_LBL = "Pair Symbol";
    private static final String GROUP_NAME_LBL = "Groups";
    private static final String ALGO_PARAMETERS_LBL = "Additional Trading Parameters";

    private static final String LEG_SIDE_LBL = "Side";
    private static final String LEG_SIZE_LBL = OrderEntryStrings.SIZE_STRING;
    private static final String LEG_SHORT_LOCATE_LBL = "Short Locate";
    private static final String LEG_SIZE_RATIO_LBL = "Ratio";

    private static final String ORDER_SIZE = "Order Size";
    private static final String COMPLETED = "Completed";
    private static final String ORDER_LEAVES = "Leaves";

    private static final String TARGET = "Target";
    private static final String TARGET_SIZE = "TgtQty";
    private static final String TARGET_LEAVES = "TgtLvsQty";
    private static final String TARGET_PRICE = "TgtPx";
    private static final String TARGET_REF_ID = "TgtRefID";

    private static final String CALC_LIMITS = "Calculated Limits";
    private static final String AGGRESSIVE = "Aggressive";
    private static final String LAST = "Last";
    private static final String PASSIVE = "Passive";
    private static final String IN_THE_MONEY = "In the Money";
    private static final String OUT_OF_THE_MONEY = "Out of the Money";
    private static final String SHOW_LBL = "Show";

    private static final String VALIDATE_ERRORS = "Validate Errors";

    /**
     * Header lines passed to showErrors above the indented error list. The order variant is used
     * by the three send paths and the pair variant by validateAndSaveMPairData.
     */
    private static final String CORRECT_ORDER_ERRORS =
            "Your Pairs order has the following error(s) that need to be corrected.";
    private static final String CORRECT_MPAIR_ERRORS =
            "Your Pair Symbol has the following error(s) that need to be corrected.";
    private static final String MISSING_DESTINATION = "Missing Destination";
    private static final String MISSING_STRATEGY = "Missing Strategy";
    private static final String MISSING_VALUE_FORMAT = "Missing [{0}] value";
    private static final String MISSING_SYMBOL = "Missing or invalid Symbol Data";
    private static final String SIZE_CANNOT_BE_0 = "Size cannot be 0";
    private static final String MISSING_MANDATORY_REFID = "Missing RefID";
    private static final String MISSING_ACCOUNT = "Missing Account";

    private static final String MISSING_ACCOUNT_LEG_1 = "Missing Account on Leg 1";
    private static final String MISSING_ACCOUNT_LEG_2 = "Missing Account on Leg 2";
    private static final String MISSING_LIMIT_PRICE = "Limit price cannot be 0";

    private static final String LEG_SYMBOLS_SAME_ERROR = "The two pairs symbols cannot be the same";

    private static final String LEG_SIZE_OVERFILL_ERROR = "Leg Size would overfill Target";

    private static final String TARGET_NO_LONGER_AVAIL = "Target is no longer available";

    /**
     * Suffixes that form SettingsData keys when appended to a layout name. saveLayout, loadLayout
     * and HeaderPanel build the same keys from literal strings, so stored layouts depend on those
     * literal spellings.
     */
    private static final String TOOLBAR_VISIBLE_LID = ".toolbarVisible";
    private static final String HIDE_TOOLS_LID = ".hideTools";
    private static final String IS_LINKED_LID = ".isLinked";
    private static final String ACCOUNT_LID = ".account.leg";

    private static final String LAST_CUSTOM_DEST_LID = ".lastCustomDest";
    private static final String LAST_DEST_LID = ".lastDest";
    private static final String LAST_STRATEGY_LID = ".lastStrategy";

    private static final String DIVIDER_LOCATION_LID = ".dividerLocation";

    private static final int SIZE_COLUMNS = 5;
    private static final int PRICE_COLUMNS = 6;

    private static final int DEFAULT_LEG_SIZE = 0;

    private static final double DEFAULT_PRICE_INCR = 0.01;

    private static final boolean SET_COLORIZED = true;

    /**
     * ROW_SPACING_SPEC turns the scaled spacing into a FormLayout pixel size, so a derived value
     * of 2 becomes the row spec "2px". getVerticalLegPanels appends it as the gap row before each
     * content row, and VSpacer uses the same height.
     */
    private static final int ROW_SPACING = ScaleUtil.deriveSize(1);
    private static final String ROW_SPACING_SPEC = ROW_SPACING + "px";

    /**
     * Side sets a leg can cycle through. The first entry is what a ValueToggleButton shows when it
     * has no current value, and toggleValue walks the array in order and wraps at the end.
     */
    private static final LAFOrderColors.SideEnum[] buySideToggleValues =
        {LAFOrderColors.SideEnum.BUY, LAFOrderColors.SideEnum.BUYCOVER};
    private static final LAFOrderColors.SideEnum[] sellSideToggleValues =
        {LAFOrderColors.SideEnum.SELL, LAFOrderColors.SideEnum.SELLSHORT};

  /**
   * One-element sets that doTargetSideValues uses for buy-cover and sell-short targets, so the
   * side toggle has no other value to move to.
   */
  private static final SideEnum[] buyCoverTargetSideValues =
      new SideEnum[] { SideEnum.BUYCOVER };

  private static final SideEnum[] sellShortTargetSideValues =
      new SideEnum[] { SideEnum.SELLSHORT };
        
    private CellConstraints cell = new CellConstraints();

    /**
     * The constructor sets exactly one of the two parent frames. That frame receives preference
     * updates, pack requests and the final dispose in closeTicketAndDispose; cleanup clears both.
     */
    private PairsFrame parentFrame = null;
    private PairsClickTicketFrame parentClickFrame = null;
    private PairsViewID pairsViewID = null;
    private PairsViewType pairsViewType = null;
    private PairsTicketPrefs prefs = null;

    private PairsToolBar pairsToolBar = null;
    private ReferenceIDPanel refIDPanel = null;
    private AccountPanel accountPanel = null;
    private ClearingBkrPanel clearingBkrPanel = null;

    // MAIN SUB PANEL 1: HEADER
    private HeaderPanel headerPanel = null;
    // MAIN SUB PANEL 3: executeOrderPanel
    private ExecuteOrderPanel executeOrderPanel = null;
    // MAIN SUB PANEL 4: activationRulePanel
    private ActivationRulePanel activationRulePanel = null;
    /**
     * Created only for change tickets. targetSummaryPanel is created for change and target tickets
     * only, so both stay null on default, click and resend tickets, and every use must allow for
     * that.
     */
    private OrderSummaryPanel orderSummaryPanel = null;
    // MAIN SUB PANEL 5: targetSummaryPanel; shown for change tickets that have targets.
    private TargetSummaryPanel targetSummaryPanel = null;

    /**
     * Panel around the leg quote widget. It is removed from the south of mainPanel and added back
     * whenever the leg quote preference or the view style changes.
     */
    private JPanel pairsQWPanel = null;
    private PairsQW pairsQW = null;

    private JPanel mainPanel = null;
    private JPanel mainStylePanel = null;

    // top level data structures which directly underly all the panels:
    private final List<LegInfo> legList = new ArrayList<>();
    /**
     * Basket-level strategy fields, using leg index -1. The two LegInfo entries that init puts in
     * legList hold the per-leg fields, and most code addresses the legs directly as index 0 and 1.
     */
    private final BasketInfo basketInfo = new BasketInfo();

    // Ratio calculation functionality:

    private PairsSizeCalculator pairsSizeCalculator = null;

    /**
     * Owns the tool bar's Show menu. Its check items flip preferences and call the matching
     * updateShow method.
     */
    private ShowWhat showWhat = new ShowWhat();

    // used only to size the label heights, see FocusLabel
    private JCheckBox sizingCheckbox = new JCheckBox("ABCabc");

    private JSplitPane pairsLookupSplitPane = null;
    /**
     * Last divider position of the lookup split pane. It is captured when the pane is hidden or
     * the layout is saved, and reapplied when the pane is shown again; -1 means there is no
     * position to restore.
     */
    private int pairsLookupSplitLocation = -1;
    private JPanel pairsLookupPanel = null;
    private JScrollPane pairsLookupScroll = null;

    private PairsLookupBar pairsLookupBar = null;

    /**
     * Single timer instance. It is started after the first load, stopped during each reload and
     * stopped again in cleanup.
     */
    private UpdateQuotesTimer updateQuotesTimer = new UpdateQuotesTimer();

    /**
     * The parameters the ticket was opened with. setPairsViewParams copies their close-on-send
     * flag onto any later parameter object, so loading another pair never changes whether the
     * ticket closes after sending.
     */
    private final PairsViewParams origViewParams;

    // databases
    private PairsViewParams currentViewParams = null;

    /**
     * Private copy of the loaded pair, made by makeCopy. setValueAt writes field edits into it,
     * and the ticket is registered as its listener while it is current.
     */
    private MonitoredPair currentPair = null;
    /**
     * Handler of currentPair when that handler is a PairsSyntheticSymbolHandler. Its rules and
     * default parameter values feed the fields and pairsRuleData.
     */
    private PairsSyntheticSymbolHandler currentStrategy = null;
    /**
     * Flat attribute and rule store read by PairsPricer, the limit buttons and the activation rule
     * labels. saveToPairsData clears it and rebuilds it from the panels; between rebuilds,
     * setValueAt keeps it in step with each edit.
     */
    private final PairsScriptData pairsRuleData = new PairsScriptData();

    /**
     * Built eagerly as a field, unlike the account and clearing broker panels, because it does not
     * take any control from the tool bar.
     */
    private SettleTypePanel settleTypePanel = new SettleTypePanel();

    // Data structures for sending orders, based on order messages:
    private PairsOEChangeOrderMessage pairsChangeOrderMsg = null;
    /**
     * pairsChangeOrderMsg is set only on change tickets and pairsTargetMsg only on target tickets.
     * The matching send path uses it, and cleanup disposes it.
     */
    private PairsTargetOrderMessage pairsTargetMsg = null;

    /**
     * Names of the destination and strategy last applied. userChangedBrokerOrStrategy compares new
     * selections against them, and loadFromMonitoredPair resets them from the loaded strategy.
     */
    private String lastDestination = null;
    private String lastStrategy = null;

    // strategy view/destination model for the current pair
    private AlgoStrategyPairsXml algoStrategy = null;
    /**
     * Taken from algoStrategy and disposed together with it each time a new pair is loaded.
     */
    private AlgoDestination algoDestination = null;
    // view objects for algo strategies
    private AlgoStrategyViewPairsXml algoStrategyView = null;

    /**
     * Parameter names that initPairFields fills from the current strategy. The algo names define
     * the basket and leg fields; the rule names decide which basket fields appear in the execute
     * panel next to the limit.
     */
    private final List<String> basketFieldNames = new ArrayList<String>();
    private final List<String> legFieldNames = new ArrayList<String>();

    private final List<String> basketRuleFieldNames = new ArrayList<String>();
    private final List<String> legRuleFieldNames = new ArrayList<String>();

    /**
     * Both maps start from the strategy's rule-to-parameter map. createFields then adds component
     * labels to the display map, which getFieldDisplayName reads to label fields that have no
     * label of their own.
     */
    private final HashMap<String , String> ruleToParameterNameMap = new HashMap<String , String>();
    private final HashMap<String , String> ruleToDisplayLabelMap = new HashMap<String , String>();

    /**
     * Shared settings object with every save category on. It is used whenever the whole ticket
     * state is written back into currentPair.
     */
    private MPairSaveSettings mpairSaveAll = MPairSaveSettings.saveAllInstance();   

    private CycleWindowListener cycleWindowListener;

    /**
     * Account numbers restored from a saved layout and returned by getLayoutAccountNumberLeg1 and
     * getLayoutAccountNumberLeg2. They stay 0 when no layout supplied an account.
     */
    private int layoutAccountNumberLeg1 = 0;
    private int layoutAccountNumberLeg2 = 0;

    /**
     * ignoreHasChanges mutes setHasChanges. loadFromMonitoredPair raises it so that fields filled
     * by code do not schedule refreshes.
     */
    private boolean ignoreHasChanges = false;
    /**
     * While true, FieldWrapper.commitEdit returns at once, so values set during a load are not
     * written back into the pair.
     */
    private boolean loading = false;
    
    /**
     * Once true, legSymbolDataChanged stops auto-sizing the quote widget's columns. loadLayout
     * sets it so that widths restored from a layout are kept.
     */
    private boolean qwFieldWidthSet = false;
    
    /**
     * The initial load counts as complete only when this flag is set and at least two leg symbol
     * replies have been counted; see isInitialTicketLoadComplete.
     */
    private boolean initialLoadComplete = false;
    private int initialLoadSymbolCompleteCount = 0;

    /**
     * The destination and leg symbols that checkExchangeValid checked last, so the
     * unsupported-exchange warning appears only for what changed since then.
     */
    private OEFieldDestination prevExchangeCheckDestination = null;
    private SymbolData prevExchangeCheckSymbolLeg1 = null;
    private SymbolData prevExchangeCheckSymbolLeg2 = null;

    /**
     * Set once by cleanup. Deferred callbacks test it through isNotDisposed before touching panels
     * that cleanup has already released.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

	/**
	 * Read once at construction. It decides, for the life of the ticket, whether leg 2 has its own
	 * account or mirrors leg 1.
	 */
	private AtomicBoolean isMultiAccount = new AtomicBoolean(PairsUtil.isMultiAccount());

    /**
     * Each ticket has its own counter, seeded from the clock at construction. updatePairID takes
     * the next value, and saveOrderData sends the current one in hex, so 255 would be sent as
     * "ff".
     */
    private AtomicLong pairIDs = new AtomicLong(System.currentTimeMillis());
    private long pairID = 0l;

    /**
     * Turns on debug output when the JVM runs with -DdebugPairs=true, in addition to the OEDebug
     * level check in debug.
     */
    private static final boolean debugPairs = Boolean.getBoolean("debugPairs");

    /**
     * Both constructors use the frame as the PairsViewID source and keep the original parameters
     * before handing over to init.
     */
    public PairsTicket(PairsFrame frame, PairsViewParams pairsViewParams, PairsTicketPrefs prefs)
    {
        this.parentFrame = frame;
        this.parentClickFrame = null;
        pairsViewID = frame;
        this.origViewParams = pairsViewParams;
        init(pairsViewParams, prefs);
    }

    public PairsTicket(PairsClickTicketFrame frame, PairsViewParams pairsViewParams, PairsTicketPrefs prefs)
    {
        this.parentFrame = null;
        this.parentClickFrame = frame;
        pairsViewID = frame;
        this.origViewParams = pairsViewParams;
        init(pairsViewParams, prefs);
    }

    /**
     * The order of steps matters. The view type must be set before the legs are built, because
     * their order type controls read it. The legs must exist before the size calculator receives
     * their spinners. Components must exist before preferences are applied to them, and listeners
     * before the load. The quote timer starts only after the first load.
     */
    private void init(PairsViewParams pairsViewParams, PairsTicketPrefs prefs)
    {
        currentViewParams = pairsViewParams;
        this.prefs = prefs;
        pairsViewType = pairsViewParams.getViewType();
        
        updatePairID();

        // Leg 0 takes side 1 on setup and side 2 on unwind, with the buy set during setup. Leg 1
        // mirrors it, so the two legs always start on opposite sides.
        legList.add(new LegInfo(0, 1, 2, buySideToggleValues, sellSideToggleValues));    // 1 indexed
        legList.add(new LegInfo(1, 2, 1, sellSideToggleValues, buySideToggleValues));    // 1 indexed

        pairsSizeCalculator = new PairsSizeCalculator(this);
        pairsSizeCalculator.setLegSizeFields(legList.get(0).sizeSpinner, legList.get(1).sizeSpinner);

        initComponents();
        setPairsPrefs(prefs);
        initListeners();
        loadFrom(pairsViewParams);
        updateQuotesTimer.start();
        setInitialFocus();
    }
    
    /**
     * A null argument falls back to the default ticket parameters.
     */
    private void setPairsViewParams(PairsViewParams viewParams)
    {
        if(viewParams == null)
            viewParams = PairsViewParams.getDefaultTicketInstance();

        // Keeps the close-on-send choice made at open time when a different parameter object is
        // loaded later, for example through Load Pair.
        if(origViewParams != null && origViewParams != viewParams)
            viewParams.setCloseOnSend(origViewParams.isCloseOnSend());

        currentViewParams = viewParams;
    }

    /**
     * Resets the initial-load markers, then picks the loader for the ticket type. Default tickets
     * take the last branch.
     */
    private void loadFrom(PairsViewParams viewParams)
    {
        initialLoadComplete = false;
        initialLoadSymbolCompleteCount = 0;
        if(pairsViewType == PairsViewType.CLICK_TRADE_TICKET)
            loadClickTradingTicket(viewParams);
        else if(pairsViewType == PairsViewType.RESEND_TICKET)
            loadResendTicket(viewParams);
        else if(pairsViewType == PairsViewType.TARGET_TICKET ||
                pairsViewType == PairsViewType.TARGET_UNWIND_TICKET)
            loadTargetTicket(viewParams);
        else if(pairsViewType == PairsViewType.CHANGE_TICKET)
            loadChangeTicket(viewParams);
        else
            loadDefaultTicket(viewParams);

        // Queued rather than called, so it runs after the Swing events this load has already
        // queued.
        SwingUtilities.invokeLater(() -> setInitialLoadComplete());
    }

    /**
     * Called at construction, on Clear Ticket and after each successful new-order send, so every
     * sent pair gets a fresh ID.
     */
    private void updatePairID()
    {
        pairID = pairIDs.incrementAndGet();
    }

    public int getPairsViewID()
    {
        return pairsViewID.getPairsViewID();
    }

    public PairsViewType getPairsViewType()
    {
        return pairsViewType;
    }

    public PairsTicketPrefs getPairsPrefs()
    {
        return prefs;
    }

    /**
     * Hands the edited preferences to whichever parent frame owns this ticket.
     */
    public void handlePairsPrefsActionComplete(PairsTicketPrefs prefs)
    {
        if(parentFrame != null)
            parentFrame.setPairsPrefs(prefs);
        else if(parentClickFrame != null)
            parentClickFrame.setPairsPrefs(prefs);
    }

    /**
     * Applies each preference in turn. setViewStyle rebuilds the whole leg layout from the new
     * prefs. The sides are derived again afterwards because getPrefSide depends on the buy-cover
     * and sell-short preferences.
     */
    public void setPairsPrefs(PairsTicketPrefs prefs)
    {
        this.prefs = prefs;

        updateShowLegQuotes(prefs.isShowLegQuotes());
        updateShowPairsLookup(prefs.isShowPairLookup());
        updateShowActivationRule(prefs.isShowActivationRule());
        updateShowCalculator(prefs.isShowCalculator());
        pairsSizeCalculator.setPairsPrefs(prefs);

        setCurrentFont(prefs.getViewFont());
        setViewStyle(prefs.getLegViewStyle());
        updatePrefSides();
        refIDPanel.setPairsPrefs(prefs);
    }

    /**
     * Forwards the link button value to the quote widget; linkButtonHide passes 0 instead.
     */
    public void linkButtonChanged(LinkButton linkButton, int newValue)
    {
        pairsQW.setLinkedState(newValue);
    }

    public void linkButtonHide()
    {
        pairsQW.setLinkedState(0);
    }

    /**
     * Each of these callbacks posts its work to the Swing event queue and drops it if the ticket
     * has been disposed by the time it runs.
     */
    public void updateSideAfterSend(int legIndex, int side, String shortLocate)
    {
        SwingUtilities.invokeLater(() -> {
        	if(isNotDisposed()) legList.get(legIndex).updateSideAfterSend(side, shortLocate);
        });
    }

    /**
     * Leg numbers are 1-based here; OrderSummaryPanel ignores any other value.
     */
    public void changeTicketUpdateLegQtyValues(int legNumber, int legOrigQty, int legLvsQty, int completedQty)
    {
        SwingUtilities.invokeLater(() -> {
        	if(isNotDisposed()) orderSummaryPanel.updateLegQuantityValues(legNumber, legOrigQty, legLvsQty, completedQty);
        });
    }

    /**
     * After the whole pair order completes, neither Change nor Cancel can be sent. A partial
     * completion disables only Change.
     */
    public void changeTicketTradeCompleted()
    {
        SwingUtilities.invokeLater(() -> {
        	if(isNotDisposed()) {
		        executeOrderPanel.setSendButtonEnabled(false);
		        executeOrderPanel.setCancelButtonEnabled(false);
        	}
        });
    }

    public void changeTicketTradePartialCompleted()
    {
        SwingUtilities.invokeLater(() -> {
        	if(isNotDisposed()) {
        		executeOrderPanel.setSendButtonEnabled(false);
        	}
        });
    }

    /**
     * Target summaries exist only on target and change tickets, so other ticket types ignore the
     * update.
     */
    public void updateTargetSummary(PairsOrderData pairsData)
    {
        if(isTargetTicket() || isChangeTicket())
        {
            SwingUtilities.invokeLater(() -> {
            	if(isNotDisposed()) targetSummaryPanel.updateTargets(pairsData);
            });
        }
    }

    private int getLegSize(int legIndex)
    {
        return legList.get(legIndex).getLegSize();
    }

    private void setSendButtonEnabled(boolean enabled)
    {
        executeOrderPanel.setSendButtonEnabled(enabled);
    }

    private void setCancelButtonEnabled(boolean enabled)
    {
        executeOrderPanel.setCancelButtonEnabled(enabled);
    }

    /**
     * The quote panel is removed first and added back only when market data is enabled and the
     * preference is on, so repeated calls never add it twice.
     */
    private void updateShowLegQuotes(boolean isShowing)
    {
        showWhat.showLegQuotesMenuItem.setSelected(isShowing);

        mainPanel.remove(pairsQWPanel);
        if(isMarketDataEnabled() && isShowing)
        {
            View.changeFontStatic(pairsQWPanel, prefs.getViewFont());
            mainPanel.add(pairsQWPanel, BorderLayout.SOUTH);
        }
        mainPanel.invalidate();
        mainPanel.validate();
        repaint();
    }

    /**
     * The expand button's icon follows the preference, so it is refreshed together with the
     * panel's visibility.
     */
    private void updateShowActivationRule(boolean isShowing)
    {
        showWhat.showActivationRuleMenuItem.setSelected(isShowing);
        executeOrderPanel.showRuleButton.updateIcon();
        activationRulePanel.setVisible(isShowing);
        mainPanel.invalidate();
        mainPanel.validate();
        repaint();
    }

    /**
     * Only the menu check and the calculator change here. ShowNotionalAction rebuilds the layout
     * for the calculator column.
     */
    private void updateShowCalculator(boolean isShowing)
    {
        showWhat.showNotionalMenuItem.setSelected(isShowing);
        pairsSizeCalculator.setPairsPrefs(prefs);
    }

    /**
     * Switches between showing mainPanel directly in the center and showing it inside the split
     * pane beside the lookup bar. The pane counts as shown when it has a parent.
     */
    private void updateShowPairsLookup(boolean show)
    {
        showWhat.showLookupMenuItem.setSelected(show);

        // The divider position is captured only while the pane is on screen.
        boolean wasShowing = pairsLookupSplitPane.getParent() != null;
        if(wasShowing && pairsLookupSplitPane.isShowing())
            pairsLookupSplitLocation = pairsLookupSplitPane.getDividerLocation();

        // Change tickets never get the lookup bar, so for them the show branch is skipped and the
        // pane stays detached.
        if(wasShowing != show)
        {
            if(!show)
            {
                remove(pairsLookupSplitPane);
                add(mainPanel, BorderLayout.CENTER);
            }
            else if(show && !isChangeTicket())
            {
                View.changeFontStatic(pairsLookupPanel, prefs.getViewFont());
                // Making mainPanel the right component moves it out of this view, because a Swing
                // component has only one parent. The hide branch adds it back to the center.
                pairsLookupSplitPane.setRightComponent(mainPanel);
                add(pairsLookupSplitPane, BorderLayout.CENTER);
                if(pairsLookupSplitLocation != -1)
                    pairsLookupSplitPane.setDividerLocation(pairsLookupSplitLocation);
            }
        }
        pairsLookupBar.invalidate();
        validate();
        repaint();
    }

    /**
     * Look-and-feel default fonts (FontUIResource) are ignored, so only a user-chosen font is
     * applied. The sizing checkbox takes the font first so that FocusLabel heights match it.
     */
    private void setCurrentFont(Font font)
    {
        if(font != null && !(font instanceof FontUIResource))
        {
            sizingCheckbox.setFont(font);
            changeFont(font);
        }
    }

    public int getLegSide(int legIndex)
    {
        return legList.get(legIndex).getLegSide();
    }

    /**
     * Setup versus unwind is stored only in HeaderPanel; isUnwind is simply its negation.
     */
    public boolean isSetup()
    {
        return headerPanel.isSetup();
    }

    public boolean isUnwind()
    {
        return !isSetup();
    }
    
    public void setIsSetup(boolean isSetup)
    {
    	headerPanel.setIsSetup(isSetup);
    }
    
    public void setSpreadLimit(double spreadLimit, boolean takeFocus)
    {
        executeOrderPanel.setSpreadLimit(spreadLimit, takeFocus);
    }
    
    /**
     * Negation of the disposed flag; every deferred update checks it.
     */
    private boolean isNotDisposed() {
    	return !disposed.get();
    }
    
    public void dispose() {
        cleanup();
    }

    /**
     * Follows cycle-window events raised by other views. Events whose source is this ticket are
     * skipped, and the rest are replayed on the event thread through InvokeLater.
     */
    private class CycleWindowListener extends EREventListener
    {
        public CycleWindowListener(Object target)
        {
            super(target);
        }

        public void doEvent(EventObject event)
        {
            if(event instanceof CycleEventManager.CycleWindowEvent && event.getSource() != PairsTicket.this)
            {
                new InvokeLater(event)
                {
                    public void run()
                    {
                        CycleEventManager.CycleWindowEvent event = (CycleEventManager.CycleWindowEvent) getObject();
                        changeSymbol(event.symbol(), event);
                    }
                }.invoke();
            }
        }
    }

    // Polls every 100 ms and refreshes rule fields only when changes were flagged.
    private class UpdateQuotesTimer implements ActionListener
    {
        /**
         * Fires every 100 ms on the Swing thread. compareAndSet in actionPerformed turns any
         * number of flags set within one tick into a single refresh.
         */
        private Timer timer = new Timer(100, this);
        private AtomicBoolean hasChanges = new AtomicBoolean(false);

        UpdateQuotesTimer() {}

        public void stop()
        {
            if(timer != null)
                timer.stop();
        }

        public void start()
        {
            if(timer != null)
                timer.start();
        }

        public void setHasChanges()
        {
            hasChanges.set(true);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Rule fields are refreshed only when something changed and a pair is loaded. The
            // lookup bar decides for itself whether its quotes need redrawing.
            if(hasChanges.compareAndSet(true, false) && currentPair != null)
                updateRuleFields();
            pairsLookupBar.updateQuotesIfNeeded();
        }
    }

	@Override
	public void cleanup() {

		// compareAndSet makes the body run only once, however often cleanup or dispose is called.
		if (disposed.compareAndSet(false, true)) {

			try {

				print("cleanup");

				// Loading a null pair detaches the ticket from the current pair, cleans up the
				// handler and disposes the algo view, strategy and destination before the panels
				// are released.
				loadFromMonitoredPair(null, null);

				if (updateQuotesTimer != null) {
					updateQuotesTimer.stop();
				}

				removeListeners();

				if (pairsChangeOrderMsg != null) {
					pairsChangeOrderMsg.dispose();
				}

				if (pairsTargetMsg != null) {
					pairsTargetMsg.dispose();
				}

				if (orderSummaryPanel != null) {
					orderSummaryPanel.dispose();
				}
				if (targetSummaryPanel != null) {
					targetSummaryPanel.dispose();
				}

				for (LegInfo info : legList) {
					info.dispose();
				}

				basketInfo.dispose();

				if (headerPanel != null) {
					headerPanel.dispose();
				}

				if (executeOrderPanel != null) {
					executeOrderPanel.dispose();
				}

				if (activationRulePanel != null) {
					activationRulePanel.dispose();
				}

				if (pairsLookupBar != null) {
					pairsLookupBar.dispose();
				}

				if (pairsQW != null) {
					pairsQW.dispose();
				}

				// The Show menu and the reference ID panel live on the tool bar, so they are
				// released only when the tool bar was built.
				if (pairsToolBar != null) {

					if (showWhat != null) {
						showWhat.dispose();
					}

					if (refIDPanel != null) {
						refIDPanel.dispose();
					}

					pairsToolBar.disposePlus();
				}

				if (pairsSizeCalculator != null) {
					pairsSizeCalculator.dispose();
				}

				// Runs after every child panel has been disposed. The fields are nulled
				// afterwards, and any exception along the way is logged rather than thrown.
				super.dispose();

				// garbage collection
				pairsToolBar = null;
				refIDPanel = null;
				pairsTargetMsg = null;
				pairsChangeOrderMsg = null;
				pairsLookupBar = null;
				pairsQW = null;
				targetSummaryPanel = null;
				activationRulePanel = null;
				orderSummaryPanel = null;
				executeOrderPanel = null;
				headerPanel = null;
				pairsSizeCalculator = null;
				parentFrame = null;
				parentClickFrame = null;
			} catch (Exception e) {
				error("Error disposing view", e);
			}
		}
	}

	/**
	 * Puts the quote panel back according to the preference, then rebuilds the leg area. Style 0
	 * gives the horizontal table; any other value gives the side-by-side leg panels.
	 */
	private void setViewStyle(int viewStyle) {
		mainPanel.remove(pairsQWPanel);
		if (isMarketDataEnabled() && prefs.isShowLegQuotes()) {
			mainPanel.add(pairsQWPanel, BorderLayout.SOUTH);
		}

		if (viewStyle == 0) {
			legViewHorizontal();
		} else {
			legViewVertical();
		}

		activationRulePanel.setVisible(prefs.isShowActivationRule());

		View.changeFontStatic(mainStylePanel, prefs.getViewFont());

		mainStylePanel.invalidate();
		mainStylePanel.validate();

		repaint();
	}

	private void updatePrefSides() {
		for (LegInfo legInfo : legList) {
			legInfo.updatePrefSide();
		}
	}

	/**
	 * Horizontal style rows, in order: calculator, leg table, collapsible execute panel, order
	 * summary, target summary, activation rule, algo panel. Each has a fixed row, so the summary
	 * rows stay empty on ticket types that do not create those panels.
	 */
	private void legViewHorizontal() {

		executeOrderPanel.updateBasketPanel();

		JPanel legsPanel = getHorizontalLegsPanel();

		JPanel panel = new JPanel(new FormLayout("fill:[300px,default]:grow",
			"default, default, default, default, default, default, default"));

		panel.add(pairsSizeCalculator.getCalculatorPanel(), cell.xy(1, 1));
		panel.add(legsPanel, cell.xy(1, 2));

		panel.add(new NCollapsiblePanel(executeOrderPanel),
			cell.xy(1, 3));

		if (isChangeTicket()) {
			panel.add(orderSummaryPanel, cell.xy(1, 4));
			panel.add(targetSummaryPanel, cell.xy(1, 5));
		} else if (isTargetTicket()) {
			panel.add(targetSummaryPanel, cell.xy(1, 5));
		}

		panel.add(activationRulePanel, cell.xy(1, 6));
		panel.add(basketInfo.algoPanel, cell.xy(1, 7));

		mainStylePanel.removeAll();
		mainStylePanel.add(panel, BorderLayout.CENTER);
	}

	/**
	 * Vertical style: each leg gets its own titled panel. Columns 1 and 2 are grouped so both legs
	 * get the same width, and a third column holds the calculator only when the preference shows
	 * it.
	 */
	private void legViewVertical() {

		executeOrderPanel.updateBasketPanel();

		List<JPanel> legPanelList = getVerticalLegPanels();
		FormLayout layout = null;

		if (prefs.isShowCalculator()) {
			layout = new FormLayout("default:grow, default:grow, fill:default:grow", "fill:default:grow");
			layout.addGroupedColumn(1);
			layout.addGroupedColumn(2);

		} else {
			layout = new FormLayout("default:grow, default:grow, default", "fill:default:grow");
			layout.addGroupedColumn(1);
			layout.addGroupedColumn(2);
		}

		JPanel legsPanel = new JPanel(layout);

		String leg1NumberString = "Leg 1";
		JPanel leg1Panel = legPanelList.get(0);
		leg1Panel.setBorder(ViewDefaults.getTitleBorder(leg1NumberString, 0));

		String leg2NumberString = "Leg 2";
		JPanel leg2Panel = legPanelList.get(1);
		leg2Panel.setBorder(ViewDefaults.getTitleBorder(leg2NumberString, 0));

		legsPanel.add(leg1Panel, cell.xy(1, 1));
		legsPanel.add(leg2Panel, cell.xy(2, 1));

		if (prefs.isShowCalculator()) {
			legsPanel.add(pairsSizeCalculator.getCalculatorPanel(), cell.xy(3, 1));
		}

		// Wrapper with three rows, of which only row 2 is used, leaving empty default rows above
		// and below the legs.
		JPanel legsWrapperPanel = new JPanel(new FormLayout("fill:[300px,default]:grow", "default, default, default"));

		legsWrapperPanel.add(legsPanel, cell.xy(1, 2));

		JPanel panel = new JPanel(new FormLayout("fill:default:grow",
			"default, default, default, default, default, default, default"));

		panel.add(legsWrapperPanel, cell.xy(1, 2));

		panel.add(executeOrderPanel, cell.xy(1, 3));

		if (isChangeTicket()) {
			panel.add(orderSummaryPanel, cell.xy(1, 4));
			panel.add(targetSummaryPanel, cell.xy(1, 5));
		} else if (isTargetTicket()) {
			panel.add(targetSummaryPanel, cell.xy(1, 5));
		}

		panel.add(activationRulePanel, cell.xy(1, 6));
		panel.add(basketInfo.algoPanel, cell.xy(1, 7));

		mainStylePanel.removeAll();
		mainStylePanel.add(panel, BorderLayout.CENTER);
	}

	/**
	 * Builds the basket rule fields shown next to the limit in the execute panel: one column per
	 * field, with the label in row 1 and the field in row 3. With two fields the columns are 0px,
	 * field 1, 1dlu, field 2, 1dlu and a closing 4dlu, so the fields sit in columns 2 and 4.
	 */
	private JPanel getRuleCommonFieldsPanel() {
		JPanel ruleFieldsPanel = new JPanel();

		if (!basketRuleFieldNames.isEmpty()) {
			FormLayout layout = new FormLayout("0px", "default, 1dlu, default");
			ruleFieldsPanel.setLayout(layout);

			for (String fieldName : basketRuleFieldNames) {
				FieldWrapper field = basketInfo.getAlgoField(fieldName);
				JComponent labelComp = getFieldLabelComp(field, fieldName, true);

				layout.appendColumn(ColumnSpec.decode("fill:default"));
				int col = layout.getColumnCount();

				if (labelComp != null) {
					ruleFieldsPanel.add(labelComp, cell.xy(col, 1));
				}

				ruleFieldsPanel.add(field.getComponent(), cell.xy(col, 3));
				layout.appendColumn(ColumnSpec.decode("1dlu"));
			}

			layout.appendColumn(ColumnSpec.decode("4dlu"));
		} else {
			ruleFieldsPanel.setLayout(new BorderLayout());
		}

		return ruleFieldsPanel;
	}

	/**
	 * Builds the horizontal leg table: a header row of labels taken from leg 0, then one row per
	 * leg, plus a second table for per-leg strategy fields. Each content column is followed by a
	 * 1dlu gap, so positions advance by two. Without leg limit orders, side, symbol, size and
	 * short locate use columns 2, 4, 6 and 8; with them, order type and price take columns 8 and
	 * 10 and short locate moves to 12.
	 */
	private JPanel getHorizontalLegsPanel() {

		int startColumn;

		FormLayout legBasicLayout = new FormLayout("3dlu", "default");
		JPanel legBasicPanel = new JPanel(legBasicLayout);

		FormLayout legAlgoLayout = new FormLayout("3dlu", "default");
		JPanel legAlgoPanel = new JPanel(legAlgoLayout);

		// labels

		int r = legBasicLayout.getRowCount();
		// Row 1 is the header. The loop below appends the leg rows after a 2dlu gap.
		int labelRow = r;
		int c;

		LegInfo info = legList.get(0);

		legBasicLayout.appendColumn(ColumnSpec.decode("fill:pref"));
		c = legBasicLayout.getColumnCount();
		legBasicPanel.add(info.sideLabel, cell.xy(c, r));
		legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));

		// Leg rows start again from this column, the side toggle's.
		startColumn = c;

		legBasicLayout.appendColumn(ColumnSpec.decode("fill:default"));
		c = legBasicLayout.getColumnCount();
		legBasicPanel.add(info.symbolLabel, cell.xy(c, r));
		legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));

		legBasicLayout.appendColumn(ColumnSpec.decode("fill:default"));
		c = legBasicLayout.getColumnCount();
		legBasicPanel.add(info.sizeLabel, cell.xy(c, r));
		legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));

		// Order type and price columns appear only when the current strategy allows limit orders
		// on the legs. The row loop repeats the same test so the headers and cells stay aligned.
		if (strategySupportsLegLimitOrders()) {
			legBasicLayout.appendColumn(ColumnSpec.decode("fill:default"));
			c = legBasicLayout.getColumnCount();
			legBasicPanel.add(info.orderTypePrice.orderTypeLabelH, cell.xy(c, r));
			legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));

			legBasicLayout.appendColumn(ColumnSpec.decode("fill:default"));
			c = legBasicLayout.getColumnCount();
			legBasicPanel.add(info.orderTypePrice.limitPriceLabel, cell.xy(c, r));
			legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));
		}

		// Column for the short-locate controls. Its header label is placed inside the row loop.
		legBasicLayout.appendColumn(ColumnSpec.decode("fill:default"));
		legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));

		// Strategy field headers come from leg 0 only, so both legs share one header row in the
		// algo table.
		if (info.legAlgoFields.hasFields()) {
			for (String fieldName : legFieldNames) {
				JComponent label = getFieldLabelComp(info, fieldName);

				legAlgoLayout.appendColumn(ColumnSpec.decode("fill:default"));

				if (label != null) {
					c = legAlgoLayout.getColumnCount();
					legAlgoPanel.add(label, cell.xy(c, r));
				}

				legAlgoLayout.appendColumn(ColumnSpec.decode("1dlu"));
			}
		}

		legBasicLayout.appendRow(RowSpec.decode("2dlu"));
		legAlgoLayout.appendRow(RowSpec.decode("2dlu"));

		// rows

		for (LegInfo info1 : legList) {

			legBasicLayout.appendRow(RowSpec.decode("default"));
			r = legBasicLayout.getRowCount();

			c = startColumn;
			legBasicPanel.add(info1.sideToggle, cell.xy(c, r));

			c += 2;
			legBasicPanel.add(info1.symbolField.getComponent(), cell.xy(c, r));

			c += 2;
			legBasicPanel.add(info1.sizeSpinner, cell.xy(c, r));

			c += 2;
			if (strategySupportsLegLimitOrders()) {
				legBasicPanel.add(info1.orderTypePrice.orderTypeCombo, cell.xy(c, r));

				c += 2;
				legBasicPanel.add(info1.orderTypePrice.limitPriceSpinner, cell.xy(c, r));

				c += 2;
			}

			// Each leg puts its own short-locate label into the same header cell. ShortLocateField
			// shows its label only for sell sides.
			legBasicPanel.add(info1.shortLocateField.getShortLocateLabel(), cell.xy(c, labelRow));
			legBasicPanel.add(info1.shortLocateField.getShortLocateField(), cell.xy(c, r));

			legBasicLayout.appendRow(RowSpec.decode("1dlu"));

			if (info1.legAlgoFields.hasFields()) {
				// Column 1 is the 3dlu margin, so strategy fields start in column 2 and step by
				// two, like the basic table.
				c = 2;

				legAlgoLayout.appendRow(RowSpec.decode("default"));
				r = legAlgoLayout.getRowCount();

				for (String fieldName : legFieldNames) {

					FieldWrapper field = info1.legAlgoFields.getAlgoField(fieldName);

					if (field != null) {
						JComponent fieldComp = field.getComponent();
						// Check boxes are centered in their cell instead of being stretched.
						if (fieldComp instanceof JCheckBox) {
							legAlgoPanel.add(fieldComp, cell.xy(c, r, "C,C"));
						} else {
							legAlgoPanel.add(fieldComp, cell.xy(c, r));
						}
					}

					c += 2;
				}

				legAlgoLayout.appendRow(RowSpec.decode("1dlu"));
			}
		}

		legBasicLayout.appendRow(RowSpec.decode("1dlu"));

		legBasicPanel.setBorder(ViewDefaults.getTitleBorder());

		if (legAlgoPanel != null) {
			legAlgoLayout.appendRow(RowSpec.decode("1dlu"));
			legAlgoPanel.setBorder(ViewDefaults.getTitleBorder());
		}

		// panel

		JPanel legsPanel = new JPanel(new FormLayout("default, fill:default:grow", "fill:default"));

		legsPanel.add(legBasicPanel, cell.xy(1, 1));

		if (legAlgoPanel != null) {
			legsPanel.add(legAlgoPanel, cell.xy(2, 1));
		}

		// A divider with a blank title above the leg tables.
		DividerTitle dividerTitle = ViewDefaults.getTitleDivider(" ", 0);
		JPanel panel = new JPanel(new FormLayout("fill:[300px,default]:grow", "default, default"));
		panel.add(dividerTitle, cell.xy(1, 1));

		panel.add(legsPanel, cell.xy(1, 2));

		return panel;
	}

    /**
     * Builds one panel per leg for the vertical style. Each panel has five columns: label, narrow
     * spacer, field, 1dlu gap and suffix. It grows by appending a spacing row and a content row
     * for each item, reading the new row number from getRowCount. Only items enabled by
     * preferences and by the strategy are added.
     */
    private List<JPanel> getVerticalLegPanels() {
        List<JPanel> legPanels = new ArrayList<>();

        int sizeRow = 0;

        for (LegInfo info : legList) {
            int legIndex = info.getLegIndex();

            // --- Leg Panel ---
            FormLayout legLayout =
                    new FormLayout("[40dlu, default], [2dlu,default], fill:default, 1dlu, fill:[15dlu,default]:grow", "default, 2dlu, 3px");
            JPanel legPanel = new JPanel(legLayout);

            legPanel.add(info.sideToggle, cell.xy(1, 1));
            legPanel.add(info.symbolField.getComponent(), cell.xy(3, 1));
            // Column 5 holds the exchange suffix for the symbol, and later the currency suffix for
            // the limit price.
            legPanel.add(info.symbolExchangeField, cell.xy(5, 1));
            
            // A 2-pixel panel with a bottom matte border draws the line under the symbol row
            // across all five columns.
            JPanel symbolDivider = new JPanel();
            symbolDivider.setPreferredSize(new Dimension(2,2));
            symbolDivider.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));
            legPanel.add(symbolDivider, cell.xyw(1, 3, 5, "F,T"));

            // account panel...
            if (isMultiAccount.get()) {
                // The account combo gets a row only when each leg can have its own account.
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                int row = legLayout.getRowCount();
                legPanel.add(accountPanel.getAccountLbl(legIndex), cell.xy(1, row));
                legPanel.add(accountPanel.getAccountCombo(legIndex), cell.xy(3, row));
            }

            // clearing broker panel...
            if (FeatureData.useClearingBroker()) {
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                int row = legLayout.getRowCount();
                legPanel.add(clearingBkrPanel.getClrBrokerLbl(legIndex), cell.xy(1, row));
                legPanel.add(clearingBkrPanel.getClearingBrokerCombo(legIndex), cell.xy(3, row));
            }

            // settle type if enabled
            if (prefs.isShowSettlementType()) {
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                int row = legLayout.getRowCount();
                legPanel.add(settleTypePanel.getSettleTypeLbl(legIndex), cell.xy(1, row));
                legPanel.add(settleTypePanel.getSettleTypeCombo(legIndex), cell.xy(3, row));
            }

            // The size row. Its number is kept so the calculator's linked-size marker can span
            // down from it.
            legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
            legLayout.appendRow(RowSpec.decode("default"));
            int row = legLayout.getRowCount();
            sizeRow = row;
            legPanel.add(info.sizeLabel, cell.xy(1, row));
            legPanel.add(info.sizeSpinner, cell.xy(3, row));

            // Calculator rows: size ratio, then notional value with its currency suffix, then a
            // divider line.
            if (prefs.isShowCalculator()){
                int sizeRatioRow = 0;
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                row = legLayout.getRowCount();
                sizeRatioRow = row;
                legPanel.add(pairsSizeCalculator.getSizeRatioLabel(legIndex), cell.xy(1,row));
                legPanel.add(pairsSizeCalculator.getSizeRatioField(legIndex), cell.xy(3,row));
                
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                row = legLayout.getRowCount();
                legPanel.add(pairsSizeCalculator.getValueLabel(legIndex), cell.xy(1,row));
                legPanel.add(pairsSizeCalculator.getValueField(legIndex), cell.xy(3,row));
                legPanel.add(pairsSizeCalculator.getValueCurrencyLabel(legIndex), cell.xy(5,row));

                // The linked-size marker sits in the narrow spacer column from the size row
                // through the ratio row. With size in row 5 and ratio in row 7 it spans 7 - 5 + 1
                // = 3 rows.
                legPanel.add(pairsSizeCalculator.getLinkedSizeField(legIndex), cell.xywh(2, sizeRow, 1, sizeRatioRow - sizeRow + 1));
                
                legLayout.appendRow(RowSpec.decode("2dlu"));
                legLayout.appendRow(RowSpec.decode("3px"));

                JPanel dividerLine = new JPanel();
                dividerLine.setPreferredSize(new Dimension(2,2));
                dividerLine.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));
                
                row = legLayout.getRowCount();
                legPanel.add(dividerLine, cell.xyw(1, row, 5, "F,T"));

                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
            }

            // price & order type
            if (strategySupportsLegLimitOrders()) {
                // Order type and limit price rows; the symbol currency is shown after the price.
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                row = legLayout.getRowCount();
                legPanel.add(info.orderTypePrice.orderTypeLabelV, cell.xy(1, row));
                legPanel.add(info.orderTypePrice.orderTypeCombo, cell.xy(3, row));

                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                row = legLayout.getRowCount();
                legPanel.add(info.orderTypePrice.limitPriceLabel, cell.xy(1, row));
                legPanel.add(info.orderTypePrice.limitPriceSpinner, cell.xy(3, row));
                legPanel.add(info.symbolCurrencyField, cell.xy(5, row));
            }

            // algo stuff
            if (info.legAlgoFields.hasFields()) {
                // Each strategy field gets a spacer row and a label-and-field row. The spacer
                // belongs to the field, so setFieldVisible hides the gap together with it.
                for (String fieldName : legFieldNames) {
                    FieldWrapper field = info.legAlgoFields.getAlgoField(fieldName);

                    JComponent fieldLabel = getFieldLabelComp(info, fieldName);
                    JComponent vspacer = field.getFieldVerticalSpacer();
                    legLayout.appendRow(RowSpec.decode("default"));
                    row = legLayout.getRowCount();
                    if (vspacer != null) {
                        legPanel.add(vspacer, cell.xy(1, row));
                    }

                    legLayout.appendRow(RowSpec.decode("default"));
                    row = legLayout.getRowCount();
                    if (fieldLabel != null) {
                        legPanel.add(fieldLabel, cell.xy(1, row));
                    }

                    JComponent fieldComp = field.getComponent();
                    if (fieldComp instanceof JCheckBox) {
                        legPanel.add(fieldComp, cell.xy(3, row, "L,C"));
                    } else {
                        legPanel.add(fieldComp, cell.xy(3, row));
                    }

                }
            }

            // short locate
            legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
            // The short-locate row always comes last.
            legLayout.appendRow(RowSpec.decode("default"));
            row = legLayout.getRowCount();
            legPanel.add(info.shortLocateField.getShortLocateLabel(), cell.xy(1, row));
            legPanel.add(info.shortLocateField.getShortLocateField(), cell.xy(3, row));
            
            // SizeMatchingComp helpers tied to the short-locate label and combo, with width or
            // height flags, go in the spacing row above and in the spacer column beside those
            // controls.
            SizeMatchingComp widthMatchingLabel = new SizeMatchingComp(info.shortLocateField.getShortLocateLabel(), true, false);
            legPanel.add(widthMatchingLabel, cell.xy(1, row - 1)); // above its target...
            SizeMatchingComp widthMatchingCombo = new SizeMatchingComp(info.shortLocateField.getShortLocateField(), true, false);
            legPanel.add(widthMatchingCombo, cell.xy(3, row - 1)); // above its target...
            SizeMatchingComp heightMatchingCombo = new SizeMatchingComp(info.shortLocateField.getShortLocateField(), false, true);
            legPanel.add(heightMatchingCombo, cell.xy(2, row));

            legLayout.appendRow(RowSpec.decode("3dlu"));

            legPanels.add(legPanel);
        }

        return legPanels;
    }

    /**
     * Creates a default label for this algo field.
     */
    private JComponent getFieldLabelComp(LegInfo info, String fieldName) {
        FieldWrapper field = info.legAlgoFields.getAlgoField(fieldName);
        return getFieldLabelComp(field, fieldName, false);
    }

    /**
     * Returns null when there is no field of that name. The leg overload passes false, so leg
     * labels never show the required icon.
     */
    private JComponent getFieldLabelComp(FieldWrapper field, String fieldName, boolean showRequiredIcon) {
        JComponent label = null;
        if (field != null) {
            label = field.getFieldLabel(fieldName, showRequiredIcon);
        }
        return label;
    }

    /**
     * Writes the tool bar state, leg accounts, divider position and each part's own settings under
     * keys built from the layout name. An account is stored only when a real account, numbered
     * above 0, is selected.
     */
    @Override
    public void saveLayout(String layoutName, SettingsData layout) {
        print("Saving layout = " + layoutName);

        super.saveLayout(layoutName, layout);

        String name = layoutName;
        layout.putBoolean(name + ".toolbarVisible", pairsToolBar.isVisible());

        layout.putBoolean(name + ".hideTools", pairsToolBar.isToolsHidden());
        // Stored under the layout name plus "Linked", without a dot; loadLayout reads the same
        // key.
        layout.putInt(layoutName + "Linked", pairsToolBar.getLinkButton().getRawLinkedValue());
        layout.putBoolean(layoutName + ".isLinked", pairsToolBar.getLinkButton().isLinked());

        // save accounts per leg
        int accountNumberLeg1 = accountPanel.getSelectedAccountNumber(0);
        if (accountNumberLeg1 > 0) {
            layout.putInt(layoutName + ".account.leg" + 1, accountNumberLeg1);
        }
        int accountNumberLeg2 = accountPanel.getSelectedAccountNumber(1);
        if (accountNumberLeg2 > 0) {
            layout.putInt(layoutName + ".account.leg" + 2, accountNumberLeg2);
        }

        // save the divider location
        if (pairsLookupSplitPane.isShowing()) {
            pairsLookupSplitLocation = pairsLookupSplitPane.getDividerLocation();
        }
        // The position is read from the pane only while it is on screen; otherwise the last
        // remembered value is stored.
        layout.putInt(name + ".dividerLocation", pairsLookupSplitLocation);

        headerPanel.saveLayout(layoutName, layout);
        for (LegInfo legInfo : legList) {
            legInfo.saveLayout(layoutName, layout);
        }
        basketInfo.saveLayout(layoutName, layout);
        pairsQW.saveLayout(layoutName, layout);
    }

    /**
     * Restores what saveLayout wrote. Missing keys fall back to a visible tool bar, shown tools,
     * no stored link value (-1) and linked on.
     */
    @Override
    public void loadLayout(String layoutName, SettingsData layout) {
        super.loadLayout(layoutName, layout);

        OEToolBar toolbar = getToolBar();
        if (toolbar != null) {
            boolean toolbarVisible = layout.getBoolean(layoutName + ".toolbarVisible", true);
            toolbar.setVisible(toolbarVisible);

            boolean hideTools = layout.getBoolean(layoutName + ".hideTools", false);
            toolbar.setToolsHidden(hideTools);
            // A stored link value is applied only when present; otherwise the button keeps its
            // current raw value.
            int linkedValue = layout.getInt(layoutName + "Linked", -1);
            if (linkedValue >= 0) {
                toolbar.getLinkButton().setRawLinkedValue(linkedValue);
            }

            boolean isLinked = layout.getBoolean(layoutName + ".isLinked", true);
            if (isLinked) {
                toolbar.setLinked(linkedValue);
            } else {
                toolbar.getLinkButton().setLinked(0);
            }

            // Accounts are restored only on default and click-trade tickets. Tickets built from
            // order messages take their accounts from the messages.
            if (isNormalTicket() || isClickTradeTicket()) {
                int accountNumberLeg1 = layout.getInt(layoutName + ".account.leg" + 1, -1);
                int accountNumberLeg2 = layout.getInt(layoutName + ".account.leg" + 2, -1);
                // if multi-account is not possible, then both accounts will track leg 1
                if (!isMultiAccount.get()) {
                    accountNumberLeg2 = accountNumberLeg1;
                }
                if (accountNumberLeg1 > 0) {
                    // Layout accounts are applied only when the master user lacks feature 109. In
                    // that case the numbers are also kept for getLayoutAccountNumberLeg1 and
                    // getLayoutAccountNumberLeg2.
                    if (!UserData.getMasterUser().isFeatureEnabled(109)) {
                        layoutAccountNumberLeg1 = accountNumberLeg1;
                        accountPanel.setAccountNumber(layoutAccountNumberLeg1, 0);
                    }
                }
                if (accountNumberLeg2 > 0) {
                    if (!UserData.getMasterUser().isFeatureEnabled(109)) {
                        layoutAccountNumberLeg2 = accountNumberLeg2;
                        accountPanel.setAccountNumber(layoutAccountNumberLeg2, 1);
                    }
                }
            }
        }

        // restore the divider location
        pairsLookupSplitLocation = layout.getInt(layoutName + ".dividerLocation", pairsLookupSplitLocation);

        headerPanel.loadLayout(layoutName, layout);
        for (LegInfo legInfo : legList) {
            legInfo.loadLayout(layoutName, layout);
        }
        basketInfo.loadLayout(layoutName, layout);
        // Marks the column widths as set before the quote widget restores its own layout, so the
        // first symbol reply does not resize them again.
        qwFieldWidthSet = true;
        pairsQW.loadLayout(layoutName, layout);
    }

    /**
     * Builds all child components. The quote widget must exist before initPairFields, which clears
     * it. initPairFields also runs before the header exists, so SideToggleButton.getPrefSide must
     * accept a null headerPanel, which it does.
     */
    private void initComponents() {
        NSwingUtils.setMargin(sizingCheckbox, new Insets(0, 0, 0, 0));

        // The lookup bar goes in a bordered scroll pane, later placed on the left of the split
        // pane.
        pairsLookupBar = new PairsLookupBar(this);
        pairsLookupScroll = new JScrollPane(pairsLookupBar);
        pairsLookupScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LAFSettings.getWindowBorderColor()));

        pairsLookupPanel = new JPanel(new BorderLayout());
        pairsLookupPanel.add(pairsLookupScroll);

        // The split pane is created detached; updateShowPairsLookup adds it when the preference
        // asks for the lookup bar.
        pairsLookupSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        pairsLookupSplitPane.setDividerSize(ScaleUtil.deriveSize(4));
        pairsLookupSplitPane.setResizeWeight(0d);
        pairsLookupSplitLocation = ScaleUtil.deriveSize(160);
        pairsLookupSplitPane.setDividerLocation(pairsLookupSplitLocation);
        pairsLookupSplitPane.setOneTouchExpandable(true);

        pairsLookupSplitPane.setLeftComponent(pairsLookupPanel);
        pairsLookupSplitPane.setBackground(LAFSettings.getPanelBgColor());

        // Set the parent panel for the pairs quote widget
        pairsQW = new PairsQW();
        
        // Leg Quotes group: the quote widget with 3dlu margins at the sides and 2dlu above and
        // below.
        pairsQWPanel = new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "2dlu, pref, 2dlu"));
        pairsQWPanel.add(pairsQW, cell.xy(2,2));
        pairsQWPanel.setBorder(ViewDefaults.getTitleBorder("Leg Quotes", 2));

        // Creates empty leg and basket field sets before any pair is loaded.
        initPairFields(null, true, true);

        headerPanel = new HeaderPanel();
        executeOrderPanel = new ExecuteOrderPanel();
        
        activationRulePanel = new ActivationRulePanel();
        // The activation panel's second in-the-money label is shown under the send button;
        // updateValues updates both labels together.
        executeOrderPanel.setInTheMoneyField(activationRulePanel.inTheMoney2);

        // Summary panels exist only for change and target tickets. A change ticket keeps the
        // target panel hidden until loadChangeTicket finds targets.
        if (isChangeTicket()) {
            orderSummaryPanel = new OrderSummaryPanel();
            targetSummaryPanel = new TargetSummaryPanel();
            targetSummaryPanel.setVisible(false);
        } else if (isTargetTicket()) {
            targetSummaryPanel = new TargetSummaryPanel();
            targetSummaryPanel.setVisible(true);
        }

        // The tool bar is built after the header because it takes the header's Load Pair button.
        initToolBar();

        // mainStylePanel is the container that setViewStyle fills; it scrolls inside a collapsible
        // scroll pane.
        mainStylePanel = new JPanel(new BorderLayout());
        JScrollPane mainStyleScrollPane = new NCollapsiblePanel.NCollapsibleScrollPane(mainStylePanel);
        mainStyleScrollPane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));

        // Main panel
        mainPanel = new JPanel(new BorderLayout());
        // the HeaderPanel stays at the top; the rest of the panels go below it
        mainPanel.add(headerPanel, "North");

        mainPanel.add(mainStyleScrollPane, "Center");
        
        // --add leg quotes if the default mode is on...
        if (isMarketDataEnabled() && prefs.isShowLegQuotes()) {
            mainPanel.add(pairsQWPanel, "South");
        }
        
        // A zero minimum size lets the split pane divider shrink the ticket freely.
        mainPanel.setMinimumSize(new Dimension(0, 0));

        // Main view
        setLayout(new BorderLayout());
        add(pairsToolBar, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Builds the tool bar, wires the preferences button, and adds the Show menu and Load Pair
     * button on the left and the reference IDs on the right. The account and clearing broker
     * panels are created here because their field initializers take their leg 1 controls from this
     * tool bar.
     */
    private void initToolBar() {
        showWhat.initShowWhatMenuButton();

        pairsToolBar = PairsToolBar.buildForPairsTicketView(this);

        // The preferences action is told which ticket type it edits, based on the kind of parent
        // frame.
        Component c = pairsToolBar.getNamedButton("preferences");
        if (c instanceof AbstractButton) {
          if(parentClickFrame!=null) {
              ((AbstractButton)c).addActionListener(
                      new PairsTicketPrefsAction(this, PairsViewType.CLICK_TRADE_TICKET));
          } else if(parentFrame!=null) {
              ((AbstractButton)c).addActionListener(
                      new PairsTicketPrefsAction(this, PairsViewType.DEFAULT_TICKET));
          }
        }
        
        // The lock button appears only when the locked order panel setting is on and its mode is
        // 3.
        if (OESettingsData.isLockedOrderPanel() && 
        	OESettingsData.getLockedOrderPanelMode() == 3 
        	&& pairsToolBar != null) {
        	pairsToolBar.setLockTicketButtonVisible(true);
        	pairsToolBar.setLockMethod((component) -> setLocked(true));
        }
        
        // Left side components
        JPanel toolbarLeftPanel = new JPanel(new FormLayout("3dlu, default, 2dlu, default", "fill:default:grow"));
        toolbarLeftPanel.add(showWhat.showWhatMenuButton, cell.xy(2, 1));
        toolbarLeftPanel.add(headerPanel.loadButton, cell.xy(4, 1));
        toolbarLeftPanel.setOpaque(false);
        pairsToolBar.add(toolbarLeftPanel);

        refIDPanel = new ReferenceIDPanel();
        accountPanel = new AccountPanel();
        if (FeatureData.useClearingBroker()) {
            clearingBkrPanel = new ClearingBkrPanel();
        }

        //right side components
        pairsToolBar.addRightPairs(refIDPanel);

        // Registers the tool bar with the view, then refreshes its font.
        setToolBar(pairsToolBar);
        
        pairsToolBar.updateFont();

    }

    @Override
    public OEToolBar getToolBar() {
        return pairsToolBar;
    }

    public void setLocked(boolean locked) {
    }

    public boolean isLocked() {
    	return false;
    }

    /**
     * Reacts only to an OEServiceChangedEvent whose service is the string
     * "global.defaults.changed". The notional currency and the calculator are then refreshed on
     * the event thread.
     */
    private class GlobalPrefsChangedListener extends EREventListener {
        public GlobalPrefsChangedListener(Object aTarget) {
            super(aTarget);
        }

        @Override
        public void doEvent(EventObject event) {
            if (event instanceof OEServiceChangedEvent) {
                OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
                Object service = oeEvent.getService();
                if (service instanceof String && ((String) service).equals("global.defaults.changed")) {
                    SwingUtilities.invokeLater(() -> {
                        prefs.reInitNotionalValueCurrency();
                        pairsSizeCalculator.setPairsPrefs(prefs);
                        pairsSizeCalculator.globalPreferencesChanged();
                    });
                }
            }
        }
    }

    /**
     * Only default tickets can be linked: they load accounts and listen to the link button. Other
     * tickets hide the button and unlink the quote widget.
     */
    private void initListeners() {
        if (getToolBar() != null) {
            if (pairsViewType == PairsViewType.DEFAULT_TICKET) {
                updateAccounts();
                getToolBar().getLinkButton().addLinkButtonChangedListener(this); // only default ticket is linkable.
            } else {
                pairsQW.setLinkedState(0);
                getToolBar().getLinkButton().setVisible(false);
            }
        }

        // Register Listeners & Monitors.
        cycleWindowListener = new CycleWindowListener(this);
        // removeListeners undoes these registrations during cleanup.
        EventRegistry.addListener("CycleWindow", cycleWindowListener);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new GlobalPrefsChangedListener(this));
        MonitoredPairMgr.addChangeListener(this);
    }

    /**
     * Tool bar listeners are removed and the tool bar disposed first, then the event registry and
     * MonitoredPairMgr registrations are removed.
     */
    private void removeListeners() {
        if (getToolBar() != null) {
            getToolBar().removeListeners();
            getToolBar().removeUpdateListener();
            getToolBar().getLinkButton().removeLinkButtonChangedListener(this);
            getToolBar().dispose();
        }
        if (cycleWindowListener != null) {
            EventRegistry.removeListener("CycleWindow", this);
            cycleWindowListener.setTarget(null);
            cycleWindowListener = null;
        }
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        MonitoredPairMgr.removeChangeListener(this);
    }

    /**
     * Only list-update events that delete a MonitoredPair matter, and only on default and
     * click-trade tickets. Handling moves to the event thread.
     */
    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        if (SyntheticSymbolEvent.isListUpdateEvent(changeEvent)) {
            SyntheticSymbolEvent event = (SyntheticSymbolEvent) changeEvent.getSource();
            if (event.typeEquals(SyntheticSymbolEvent.Type.DELETE)) {
                if (!isChangeTicket() && !isTargetTicket()) {
                    // Handle Pairs Ticket when viewing default mode or the click ticket
                    Object source = event.getSource();
                    if (source instanceof MonitoredPair) {
                        final MonitoredPair deletedPair = (MonitoredPair) source;
                        SwingUtilities.invokeLater(() -> {
                            handleMPairDeletedEvent(deletedPair);
                        });

                    }
                }
            }
        }
    }

    private void handleMPairDeletedEvent(MonitoredPair deletedPair) {
    }


    /**
     * Flags the quote timer for a rule refresh on its next tick, unless a load has set
     * ignoreHasChanges.
     */
    private void setHasChanges(boolean b) {
        if (!ignoreHasChanges) {
            updateQuotesTimer.setHasChanges();
        }
    }

    public AlgoDestination getAlgoDestination() {
        return algoDestination;
    }

    public AlgoStrategyPairsXml getAlgoStrategy() {
        return algoStrategy;
    }


    /*
     * ===============================================================
     * BEGIN AlgoStrategyViewPairsXml Save and Load
     * ===============================================================
     */
    private void userChangedBrokerOrStrategy(final OEField brokerField, final String strategy) {
        // Handles a new destination or strategy chosen in the header selector. When either differs
        // from the names last applied, the current field values are saved into the pair. A copy
        // that keeps the symbols, order types, prices and ratio data then gets the new
        // destination, strategy and handler, and the ticket reloads from it. A strategy-only
        // change also carries over old parameter values that the new strategy still has.
        print("Broker or Strategy Selected");

        // Determine if the new broker and/or strategy is different
        // from the last broker and/or strategy, and, if so, take action based on it

        String prevBroker = lastDestination;
        String prevStrategy = lastStrategy;
        String newBroker = null;
        String newStrategy = strategy;

        // without a broker there is no strategy either.
        if (brokerField != null) {
            // Without a destination, the strategy is treated as none as well.
            newBroker = ((OEFieldDestination) brokerField).getDisplayString();
        } else {
            newStrategy = null;
        }

        // Either difference triggers the reload; when both match, nothing happens.
        boolean destChanged = Util.notEqual(newBroker, prevBroker);
        boolean strategyChanged = Util.notEqual(newStrategy, prevStrategy);
        boolean changed = destChanged || strategyChanged;

        // Skip if broker/strategy has not changed
        if (changed) {
            // The setup/unwind choice is captured before the reload, which resets the header to
            // setup, and is restored afterwards.
            boolean isSetup = isSetup();
            lastDestination = newBroker;
            lastStrategy = newStrategy;
            setBrokerAndStrategy(brokerField, newStrategy, headerPanel.strategySelector);
            setHasChanges(true);
            MonitoredPair prevPairCopy = null;
            MonitoredPair newPair = null;

            if (currentPair != null) {
                // 1. For Current MonitoredPair, save the data from panels to it,
                //    including LegsLinkedBy, LinkedBySaveType, SizeRatio, ValueRatio, NotionalValue.
                saveToMonitoredPair(currentPair, mpairSaveAll);

                // 2. Copy the current pair
                prevPairCopy = makeCopy(currentPair);

                // Note that it is important that the newPair is associated with a handler, this is done by passing in a "true" to associateHandler()
                // if the newPair is not linked to the handler, the new values will not be reloaded.

                // 3. Copy the current pair once more for the sole purpose of clearing
                //    some attributes.
                //   Symbol1/Symbol2/Symbols/SYMBOL: only the broker and strategy change, not the symbols.
                //   SymbolSubscribe, OrderType, LimitPrice, LegsLinkedBy, LinkedBySaveType and the ratios are user choices and are kept.

                newPair = makeCopy(currentPair);

                // 3b. Now we have a duplicate of currentPair.
                //     Clear all attributes except these:
                List<String> excludeClear = new ArrayList<>();
                // Attributes kept across the switch. Everything else, including strategy parameter
                // values, is cleared from the copy.
                excludeClear.add("Symbol1");
                excludeClear.add("Symbol2");
                excludeClear.add("Symbols");
                excludeClear.add("SYMBOL");
                excludeClear.add("SymbolSubscribe");
                excludeClear.add("OrderType");
                excludeClear.add("LimitPrice");
                excludeClear.add("LegsLinkedBy");
                excludeClear.add("LinkedBySaveType");
                excludeClear.add("SizeRatio");
                excludeClear.add("ValueRatio");
                excludeClear.add("NotionalValue");
                newPair.clearAttributes(excludeClear);
            }

            // With no current pair, a blank pair receives the new destination and strategy.
            if (newPair == null) {
                newPair = new MonitoredPair();
            }
            // The old handler is dropped, and associateHandler(true) is called only after the new
            // destination and strategy are set.
            newPair.setHandler(null);
            newPair.setDest(newBroker);
            newPair.setExDest(newStrategy);
            newPair.associateHandler(true);

            // 4. clear out pricing
            newPair.resetPricing();

            // Note that this will set the broker and strategy again to what it currently is.
            loadFromMonitoredPair(newPair, null, false, false);


            // Old parameter values are reused only when the destination is unchanged; after a
            // destination change the new strategy's defaults stay.
            if (strategyChanged && !destChanged) {
                // if user changes strategy but not broker, then try to be very helpful
                // and keep the algo values that the new strategy still has
                loadAlgoFieldsIfStillPresent(prevPairCopy);
            }
            // Restores setup or unwind, then warns if either leg's exchange is not supported by
            // the new destination.
            setIsSetup(isSetup);
            checkExchangeValid((OEFieldDestination) brokerField);
        }
    }

    /**
     * Pushes a destination and strategy into the header selector, unless the selector itself
     * raised the change.
     */
    public void setBrokerAndStrategy(Object broker, String strategy, Object source) {
        print("Setting strategy to: " + broker + ", " + strategy);
        if (source != headerPanel.strategySelector) {
            headerPanel.strategySelector.loadFrom(broker, strategy);
        }
    }

    /**
     * The send button takes the colors of leg 0's side.
     */
    private void handleLegSideChanged() {
        LegInfo leg = legList.get(0);
        executeOrderPanel.updateBuySellColors(leg.getLegSide());
    }

    /**
     * Spreads a setup/unwind change to every part: leg sides, the algo view's order side (1 for
     * setup, 2 for unwind), the rule data, the execute panel labels and default limit, the
     * activation rules, the send button colors and the size ratios.
     */
    private void handleSetupUnwindChanged() {
        // propagate data forward
        boolean isSetup = isSetup();
        for (LegInfo leg : legList) {
            leg.setupUnwindChanged(isSetup);
        }
        if (algoStrategyView != null) {
            // order side 1 for setup, 2 for unwind
            algoStrategyView.setOrderSide(isSetup ? 1 : 2);
        }

        // store the setup/unwind state in the rule data if the current pair has none
        if (currentPair != null) {
            // The SetupUnwind attribute goes into the rule data only when the pair does not define
            // one itself.
            if (currentPair.getAttribute("SetupUnwind") == null) {
                String setupUnwindStr = isSetup() ? "Setup" : "Unwind";
                pairsRuleData.putAttribute("SetupUnwind", setupUnwindStr);
                debug("Added ParameterValue/Attribute: SetupUnwind = " + setupUnwindStr);
            }
        }

        // The default limit is recalculated from the rule data for the new direction.
        executeOrderPanel.handleSetupUnwindChanged(isSetup);
        executeOrderPanel.resetLimitValue(pairsRuleData);
        activationRulePanel.setIsSetup(isSetup);
        handleLegSideChanged();

        // update size ratios
        pairsSizeCalculator.setupUnwindChanged();
    }

    /**
     * Refreshes the limit buttons (and, on the first call after a load, the default limit), then
     * the activation rule labels, from the current rule data.
     */
    private void updateRuleFields() {
        executeOrderPanel.updateRuleFields(currentPair, pairsRuleData);
        activationRulePanel.updateValues(pairsRuleData);
    }

    /**
     * Only the click ticket frame is packed; a ticket inside PairsFrame leaves sizing to that
     * frame.
     */
    public void pack() {
        if (parentClickFrame != null) {
            parentClickFrame.pack();
        }
    }

    /**
     * Clears every panel and loads a fresh empty pair with default parameters, resetting leg sizes
     * and prices. A new pair ID is drawn first, so the cleared ticket sends under a new ID.
     */
    public void handleClearTicketAction() {
        print("Clear Ticket Action");
        updatePairID();

        headerPanel.clearFields();
        for (LegInfo info : legList) {
            info.resetAllFields(true, true);
        }
        basketInfo.resetAllFields();
        executeOrderPanel.clearFields();
        refIDPanel.resetAllFields();
        pairsSizeCalculator.clearFieldValues();

        lastDestination = null;
        lastStrategy = null;

        PairsViewParams viewParams = PairsViewParams.getDefaultTicketInstance();
        loadFromMonitoredPair(new MonitoredPair(), viewParams, true, true);

        setHasChanges(true);
    }


    /**
     * Non-basic cycle events are ignored; the others are only logged here.
     */
    @Override
    public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) {
        if (!event.isBasicCycleType()) return;
        print("symbol cycle received, symbol: " + inSymbol);
        if (getLinked() != 0 && getLinked() != 1 && getLinked() == event.windowNum().intValue()) {
        }
    }

    /**
     * Returns 0, meaning not linked, when the tool bar has no link button.
     */
    @Override
    public int getLinked() {
        if (getToolBar().getLinkButton() != null) {
            return getToolBar().getLinkButton().getLinkedValue();
        } else {
            return 0;
        }
    }

    @Override
    public void setLinked(int linked) {
        if (getToolBar().getLinkButton() != null) {
            getToolBar().getLinkButton().setLinked(linked);
        }
    }


    /**
     * Default tickets open with close-on-send off. An event carries the pair to open, which may be
     * none; without an event the ticket is cleared.
     */
    private void loadDefaultTicket(PairsViewParams viewParams) {
        SyntheticSymbolEvent mpe = viewParams.event;
        viewParams.closeOnSend = false;
        if (mpe != null) {
            MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();
            if (mPair == null) {
                print("Opening pairs ticket mode: " + mpe.getActionCommand());
            } else {
                print("Opening pairs ticket for " + mPair.getName() + " " + mPair.getSymbol1() + "-" + mPair.getSymbol2()
                        + ", mode: " + mpe.getActionCommand());
            }

            loadFromMonitoredPair(mPair, viewParams);
        } else {
            // clear the ticket
            print("Opening pairs ticket default mode");
            handleClearTicketAction();
        }
    }


    /**
     * Click tickets open with close-on-send on and are unlinked. The event must carry a pair,
     * because its name and symbols are read straight away.
     */
    public void loadClickTradingTicket(PairsViewParams viewParams) {
        SyntheticSymbolEvent mpe = viewParams.event;
        viewParams.closeOnSend = true;
        setLinked(0); // disable cycle & link

        MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();
        print("Opening pairs click trading ticket for " + mPair.getName() + " " + mPair.getSymbol1() + "-" + mPair.getSymbol2()
                + ", mode: " + mpe.getActionCommand());

        loadFromMonitoredPair(mPair, viewParams);
    }

    /**
     * Builds the ticket from the target order messages and keeps the target message helper for
     * sending. When exactly two targets are given, the lookup bar is limited to their two symbols.
     */
    private void loadTargetTicket(PairsViewParams viewParams) {
        if (viewParams.getViewType() == PairsViewType.TARGET_UNWIND_TICKET) {
            print("Opening pairs target unwind ticket");
        } else {
            print("Opening pairs target ticket");
        }

        PairsOrderData orderData = loadTicketFromMessages(viewParams);
        pairsTargetMsg = new PairsTargetOrderMessage(this, orderData);

        List<NTarget> targets = viewParams.getTargetList();
        if (targets != null && targets.size() == 2) {
            SymbolData sd0 = targets.get(0).getSymbolData();
            SymbolData sd1 = targets.get(1).getSymbolData();
            pairsLookupBar.setSymbolFilter(sd0, sd1);
        }
    }


    /**
     * Applies a pair chosen on a target ticket without losing the target legs. The ticket's
     * current leg sizes and order types are written over a copy of the chosen pair; notional
     * values, strategy parameters and pair-scope fields are not. The copy is loaded without
     * resetting size or price, and the new strategy and destination are attached to the existing
     * target order data.
     */
    private void applyMonitoredPairToTargetTicket(MonitoredPair inPair) {
        PairsViewParams viewParams = currentViewParams;

        MonitoredPair mPair = makeCopy(inPair);
        MPairSaveSettings mpairSave = new MPairSaveSettings();
        mpairSave.setSaveLegOrderType(true);
        mpairSave.setSaveLegSize(true);
        mpairSave.setSaveLegValue(false);
        mpairSave.setSaveAlgoParameters(false);
        mpairSave.setSaveMonitoredPairFields(false);

        for (LegInfo legInfo : legList) {
            legInfo.saveToMonitoredPair(mPair, mpairSave);
        }
        basketInfo.saveToMonitoredPair(mPair, mpairSave);
        // resetLegSize and resetLegPrice are both false, so the values just copied in stay.
        loadFromMonitoredPair(mPair, viewParams, false, false);

        // The target order data outlives the reload, so it is updated in place with the newly
        // built strategy objects.
        PairsOrderData orderData = pairsTargetMsg.getOrderData();
        orderData.setAlgoStrategy(algoStrategy);
        orderData.setAlgoDestination(algoDestination);
        if (algoStrategyView != null) {
            algoStrategyView.loadFromStrategy();
        }

        saveToPairsData(pairsRuleData, currentPair);
        updateRuleFields();
    }


    /**
     * Resend tickets are rebuilt from messages but keep no message helper; sending them goes
     * through sendOrders, like a new order.
     */
    private void loadResendTicket(PairsViewParams viewParams) {
        print("Opening pairs resend ticket");
        loadTicketFromMessages(viewParams);
    }


    /**
     * Change tickets keep a helper that replaces or cancels the live orders. The target summary is
     * shown only when the order has targets.
     */
    private void loadChangeTicket(PairsViewParams viewParams) {
        print("Opening pairs change ticket");
        PairsOrderData orderData = loadTicketFromMessages(viewParams);

        // create pairsChangeOrderMessage
        pairsChangeOrderMsg = new PairsOEChangeOrderMessage(this, orderData);

        // handle display or not of target panel
        targetSummaryPanel.setVisible(orderData.hasTargets());
        mainStylePanel.invalidate();
        mainStylePanel.validate();
        repaint();
    }


    private PairsOrderData loadTicketFromMessages(PairsViewParams viewParams) {
        return loadTicketFromMessages(viewParams, null, null);
    }


    /**
     * Shared loader for tickets built from messages. The pair is loaded first because that builds
     * the strategy and destination the order data then refers to. After that, tool bar values,
     * settlement, header, execute panel, legs and basket are filled from the order data, algo
     * values are applied, and ticket-type states are set last so they override whatever the loads
     * enabled.
     */
    private PairsOrderData loadTicketFromMessages(PairsViewParams viewParams, PairsOrderData orderData, MonitoredPair mPair) {
        if (orderData == null) {
            orderData = new PairsOrderData();
        }
        if (mPair == null) {
            mPair = new MonitoredPair();
        }

        // Fills both the order data and the placeholder pair from the view parameters' order
        // messages.
        PairsUtil.createPairsOrderDataFromOEMessages(viewParams, orderData, mPair);

        // first load the monitored pair to the fields, then the order data.
        loadFromMonitoredPair(mPair, viewParams);

        orderData.setAlgoStrategy(algoStrategy);
        orderData.setAlgoDestination(algoDestination);

        // load data from orderData and pairsData.
        print("Loading from Pairs Order Data");
        loadToolbarOrderValues(orderData);
        loadSettlementTypeFromMessage(orderData);
        headerPanel.loadFromOrderData(orderData);
        executeOrderPanel.loadFromOrderData(orderData);

        for (LegInfo legInfo : legList) {
            legInfo.loadFromOrderData(orderData);
        }
        basketInfo.loadFromOrderData(orderData);

        // Parameter values from the messages are loaded into the strategy, then shown through the
        // algo view.
        PairsUtil.loadAlgoValues(viewParams, orderData);
        if (algoStrategyView != null) {
            algoStrategyView.loadFromStrategy();
        }

        finishLoadFromOrder();

        // Target unwind tickets always open on unwind, whatever the messages say.
        if (viewParams.getViewType() == PairsViewType.TARGET_UNWIND_TICKET) {
            setIsSetup(false); // unwind is the default for the target unwind ticket.
        }

        updateStateForTicketType();

        return orderData;
    }

    /**
     * Applies ticket-type restrictions across all panels. Settlement type and clearing broker are
     * disabled only on change tickets.
     */
    private void updateStateForTicketType() {
        headerPanel.updateStateForTicketType();
        executeOrderPanel.updateStateForTicketType();
        for (LegInfo legInfo : legList) {
            legInfo.updateStateForTicketType();
        }
        basketInfo.updateStateForTicketType();
        activationRulePanel.updateStateForTicketType();

        if (FeatureData.useClearingBroker()) {
            clearingBkrPanel.updateStateForTicketType();
        }
        settleTypePanel.updateStateForTicketType();
    }

    /**
     * Brings labels, colors and activation rules in line with the setup/unwind state loaded from
     * the order, then rebuilds the rule data and refreshes the rule fields.
     */
    private void finishLoadFromOrder() {
        boolean isSetup = isSetup();
        executeOrderPanel.handleSetupUnwindChanged(isSetup);
        handleLegSideChanged();
        activationRulePanel.setIsSetup(isSetup);

        saveToPairsData(pairsRuleData, currentPair);
        updateRuleFields();
    }

    /**
     * Reloads keeping leg sizes but resetting the leg price selectors.
     */
    private void loadFromMonitoredPair(MonitoredPair inPair, PairsViewParams viewParams) {
        loadFromMonitoredPair(inPair, viewParams, false, true);
    }

    /**
     * Entry point for a pair chosen by the user. It first disables the calculator ratio and marks
     * the reference IDs as not yet applied for this pair. A target ticket merges the pair instead
     * of replacing the legs.
     */
    void loadFromMonitoredPairAction(MonitoredPair inPair, PairsViewParams viewParams) {
        pairsSizeCalculator.setRatioDisabled();
        refIDPanel.setIsMonitoredPairAlreadyLoaded(false);
        if (isTargetTicket()) {
            applyMonitoredPairToTargetTicket(inPair);
        } else {
            loadFromMonitoredPair(inPair, viewParams, true, true);
        }
    }
    /**
     * Opens the pair picker and, when the user confirms, loads the chosen pair with default ticket
     * parameters.
     */
    private class LoadPairSymbolAction extends AbstractAction
    {
        public LoadPairSymbolAction()
        {
            putValue(Action.NAME, "Load Pair");
        }

        public void actionPerformed(ActionEvent e)
        {
            SelectMonitoredPairDialog dialog = new SelectMonitoredPairDialog(PairsTicket.this);
            if(dialog.okButtonClicked()) {
                MonitoredPair pair = dialog.getSelectedPair();
                loadFromMonitoredPairAction(pair, PairsViewParams.getDefaultTicketInstance());
            }
        }
    }

    /**
     * Saves under the current name, or as a new pair when the ticket has no saved name yet.
     */
    private class SavePairSymbolAction extends AbstractAction
    {
        public SavePairSymbolAction()
        {
            putValue(Action.NAME, "Save Pair");
        }

        public void actionPerformed(ActionEvent e)
        {
            handleSavePair("Save Pair", !headerPanel.isExistingMPair());
        }
    }

    /**
     * Without a saved name this acts like Save of a new pair; otherwise it saves a new pair with
     * the Save As prompt.
     */
    private class SaveAsPairSymbolAction extends AbstractAction
    {
        public SaveAsPairSymbolAction()
        {
            putValue(Action.NAME, "Save Pair As...");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!headerPanel.isExistingMPair()) {
                handleSavePair("Save Pair", true);
            }
            else {
                handleSavePair("Save Pair As...", true);
            }
        }
    }

  /**
   * Label whose text is padded with one space on each side.
   */
  private class InsetLabel extends JLabel {
    InsetLabel(String text) {
      setText(" " + text + " ");
    }
  }

    // args: resetLegSize -> whether/not to reset default leg size when loading a pair, resetLegPrice -> whether/not
    // to reset leg pricing selectors when loading a pair
    private void loadFromMonitoredPair(MonitoredPair inPair, PairsViewParams viewParams, boolean resetLegSize, boolean resetLegPrice)
    {
        // Central load routine. It detaches from the previous pair, disposes the previous algo
        // objects, takes a private copy of the new pair and builds the strategy, destination and
        // algo view from the copy's handler. It then recreates the field sets and layout, fills
        // the fields and rebuilds the rule data. Change tracking is muted and the quote timer
        // stopped throughout; a null pair leaves an empty ticket with the timer stopped.
        // Exceptions are logged, and the flags are restored in finally.
        if(inPair != null) {
            print("Loading from Monitored Pair");
        }
        // The previous mute flag is restored in finally, so a nested load keeps an outer load's
        // muting.
        boolean prevIgnore = ignoreHasChanges;
        ignoreHasChanges = true;
        loading = true;
        updateQuotesTimer.stop();
        try {
            setPairsViewParams(viewParams);
            MonitoredPair prevPair = currentPair;
            PairsSyntheticSymbolHandler prevHandler = currentStrategy;
            // The old pair stops notifying this ticket, and its handler is cleaned up, before
            // anything new is built.
            if(prevPair != null) {
                prevPair.removeListener(this);
            }
            if(prevHandler != null) {
                prevHandler.cleanup();
            }
            if(algoStrategyView != null){
                algoStrategyView.dispose();
                algoStrategyView = null;
            }
            if(algoStrategy != null){
                algoStrategy.dispose();
                algoStrategy = null;
            }
            if(algoDestination != null){
                algoDestination.dispose();
                algoDestination = null;
            }

            // Fields are reset here so that a failure below leaves no references to disposed
            // objects.
            currentPair = null;
            currentStrategy = null;
            algoStrategy = null;
            algoDestination = null;
            lastStrategy = null;
            lastDestination = null;

            MonitoredPair mPair = null;
            // A copy is loaded so that edits on the ticket never change the caller's pair object.
            if(inPair != null) {
                mPair = makeCopy(inPair);
                currentPair = mPair;
            }
            else {
                currentPair = null;
            }

            if(mPair != null) {
                SyntheticSymbolHandler handler = mPair.getHandler();
                if(handler instanceof PairsSyntheticSymbolHandler) {
                    currentStrategy = (PairsSyntheticSymbolHandler) handler;
                    // Uses a clone of the handler's strategy, so changes made on the ticket stay
                    // local. The destination and the last-applied names come from it.
                    algoStrategy = initAlgoStrategy(inPair);
                    if(algoStrategy != null) {
                        algoDestination = algoStrategy.getAlgoDestination();
                        lastStrategy = algoStrategy.getName();
                        if(algoDestination != null) {
                            lastDestination = algoDestination.getName();
                        }
                    }
                    else {
                        StringOut.println("Pairs Ticket - algoStrategy was not initialized and is set to null.");
                    }
                    SymbolData sd = null;
                    // The algo view takes leg 0's symbol data when the pair has legs.
                    if(mPair.getLegCount() > 0) {
                        sd = mPair.getLegSymbolData(0);
                    }
                    algoStrategyView = createAlgoStrategyView(algoStrategy, sd, pairsViewType);
                }
            }

            // Field names and field sets must exist before setViewStyle lays them out and
            // loadFieldsFromPair fills them.
            initPairFields(mPair, resetLegSize, resetLegPrice);
            setViewStyle(prefs.getLegViewStyle());
            loadFieldsFromPair(mPair, viewParams);
            // loading is cleared here, before the setup/unwind pass, while change tracking stays
            // muted until finally.
            loading = false;
            if(!disposed.get()) {
                handleSetupUnwindChanged();
            }
            // Rebuilds the rule data from the freshly loaded fields.
            saveToPairsData(pairsRuleData, mPair);

            // Only a real pair gets the listener, a running timer and the pair-name reference ID
            // preferences.
            if(mPair != null) {
                mPair.addListener(this);
                updateQuotesTimer.start();
                refIDPanel.applyPrefsMonitoredPair(prefs, mPair.getName());
            }
        }
        catch(Exception ex) {
            error("Error loading ticket", ex);
        }
        finally {
            loading = false;
            ignoreHasChanges = prevIgnore;
        }
    }

    /**
     * Copies values from the previous pair into the new field sets. Only names the new strategy
     * created fields for are looked up, so parameters it lacks are dropped.
     */
    private void loadAlgoFieldsIfStillPresent(MonitoredPair prevPair)
    {
        for(LegInfo legInfo : legList) {
            legInfo.loadAlgoFieldsIfStillPresent(prevPair);
        }
        basketInfo.loadAlgoFieldsIfStillPresent(prevPair);
    }

    /**
     * Fills the panels from a pair in a fixed order. On default and click tickets, the
     * calculator's preload runs before the legs load and its finish step runs after them.
     */
    private void loadFieldsFromPair(MonitoredPair inPair, PairsViewParams viewParams)
    {
        headerPanel.loadFrom(inPair, viewParams);
        executeOrderPanel.loadFrom(inPair, viewParams);

        if(isNormalTicket() || isClickTradeTicket()) {
            pairsSizeCalculator.preloadFromMonitoredPair(inPair);
        }

        for(LegInfo legInfo : legList) {
            legInfo.loadFromMonitoredPair(inPair);
        }
        basketInfo.loadFromMonitoredPair(inPair);
        activationRulePanel.loadFrom(inPair);

        if(isNormalTicket() || isClickTradeTicket()) {
            pairsSizeCalculator.finishLoadFromMonitoredPair(inPair);
        }
    }

    /**
     * Writes the ticket's state back into a pair: pricing rules from its handler, then the legs,
     * basket and calculator under the given save settings, and finally hands the pair to the
     * current strategy. A pair without a handler is left untouched.
     */
    private void saveToMonitoredPair(MonitoredPair mPair, MPairSaveSettings saveWhat)
    {
        if(mPair == null || mPair.getHandler() == null) {
            return;
        }

        SyntheticSymbolHandler handler = mPair.getHandler();
        if(handler instanceof PairsSyntheticSymbolHandler) {
            PairsSyntheticSymbolHandler pairsHandler = (PairsSyntheticSymbolHandler) handler;
            mPair.setUnwindPriceRule(pairsHandler.getUnwindPriceRule());
            mPair.setSetupPriceRule(pairsHandler.getSetupPriceRule());
            mPair.setLastPriceRule(pairsHandler.getLastPriceRule());
            mPair.setBSizeRule(pairsHandler.getBSizeRule());
            mPair.setASizeRule(pairsHandler.getASizeRule());
            mPair.setLSizeRule(pairsHandler.getLSizeRule());
        }

        for(LegInfo legInfo : legList) {
            legInfo.saveToMonitoredPair(mPair, saveWhat);
        }
        basketInfo.saveToMonitoredPair(mPair, saveWhat);
        pairsSizeCalculator.saveToMonitoredPair(mPair, saveWhat);

        if(currentStrategy != null) {
            currentStrategy.fixupSyntheticSymbol(mPair);
        }
    }

    /**
     * Rebuilds the rule data from scratch. It is cleared first, then filled with the pricing rules
     * (when the pair has a handler), the limit, the basket values and the leg values. A null pair
     * leaves it empty.
     */
    private void saveToPairsData(PairsScriptData pairsData, MonitoredPair mPair)
    {
        if(pairsData != null) {
            pairsData.clear();
            if(mPair != null) {
                if(mPair.getHandler() != null) {
                    saveRulesToPairsData(pairsData, mPair);
                }
                executeOrderPanel.saveToPairsData(pairsData);
                basketInfo.saveToPairsData(pairsData);
                for(LegInfo legInfo : legList) {
                    legInfo.saveToPairsData(pairsData);
                }
            }
        }
    }

    /**
     * Copies the six pricing rules from a pairs handler; other handler types add nothing.
     */
    private void saveRulesToPairsData(PairsScriptData pairsData, MonitoredPair mPair)
    {
        if(pairsData == null || mPair == null) {
            return;
        }

        SyntheticSymbolHandler handler = mPair.getHandler();
        if(handler instanceof PairsSyntheticSymbolHandler) {
            PairsSyntheticSymbolHandler pairsHandler = (PairsSyntheticSymbolHandler) handler;
            pairsData.setUnwindPriceRule(pairsHandler.getUnwindPriceRule());
            pairsData.setSetupPriceRule(pairsHandler.getSetupPriceRule());
            pairsData.setLastPriceRule(pairsHandler.getLastPriceRule());
            pairsData.setBSizeRule(pairsHandler.getBSizeRule());
            pairsData.setASizeRule(pairsHandler.getASizeRule());
            pairsData.setLSizeRule(pairsHandler.getLSizeRule());
        }
    }

    public int getLayoutAccountNumberLeg1()
    {
        return layoutAccountNumberLeg1;
    }

    public int getLayoutAccountNumberLeg2()
    {
        return layoutAccountNumberLeg2;
    }

    public void setInitialFocus()
    {
        if(headerPanel != null) {
            headerPanel.setInitialFocus();
        }
    }

    /**
     * Short-locate combo for one leg; the leg's side decides whether it is shown and editable. The
     * combo is editable, its list comes from getLocationsWithBlank, and resetting selects index 0.
     */
    private class ShortLocateField
    {
        private int side = 0;
        private JLabel shortLocateLabel = new InsetLabel("Short Locate");
        private NJComboBox shortLocateCB;
        private boolean enabled = true;
        private boolean isChangeOrder = false;

        ShortLocateField()
        {
            shortLocateCB = new NJComboBox<String>(OEShortLocationsData.getLocationsWithBlank());
            shortLocateCB.setEditable(true);
            shortLocateCB.setPrototypeDisplayValue("mmmmmmmm");
            NSwingUtils.setComboBoxEditorColumns(shortLocateCB, 8);
            shortLocateCB.setName("comboBox.shortLocate");
            setSide(0);
        }

        /**
         * Resets to the given side and clears the typed locate.
         */
        public void clear(int side)
        {
            setSide(side);
            setShortLocate(null);
        }

        public JLabel getShortLocateLabel()
        {
            return shortLocateLabel;
        }

        public JComponent getShortLocateField()
        {
            return shortLocateCB;
        }

        /**
         * On change orders the combo stays in place but is never editable; leaving change mode
         * also resets the selection.
         */
        public void setChangeOrder(boolean isChangeOrder)
        {
            this.isChangeOrder = isChangeOrder;
            if(!isChangeOrder) {
                shortLocateCB.setSelectedIndex(0);
            }
            setEnabled(enabled);
        }

        /**
         * The combo is editable only when enabled and not on a change order, and visible when
         * enabled or on a sell side. For side 2, setSide passes false, so the combo is shown but
         * disabled; for side 3 it is shown and editable; for sides 1 and 99 it is hidden.
         */
        private void setEnabled(boolean inEnabled)
        {
            enabled = inEnabled;
            boolean enable = inEnabled && !isChangeOrder;
            // side 3 is short, side 2 is sell
            boolean isAnySell = side == 3 || side == 2;
            boolean visible = inEnabled || isAnySell;
            if(shortLocateCB != null) {
                shortLocateLabel.setEnabled(enable);
                shortLocateCB.setEnabled(enable);
                shortLocateLabel.setVisible(visible);
                shortLocateCB.setVisible(visible);
            }
        }

        /**
         * Visibility follows the sell sides (2 and 3), and editing is allowed only on side 3. The
         * selection goes back to index 0 when the leg is not selling or when the editable state
         * flips, for example when moving from 3 to 2.
         */
        public void setSide(int newSide)
        {
            side = newSide;
            boolean wasEnabled = enabled;
            boolean isShort = side == 3;
            boolean isSell = side == 2;
            boolean isAnySell = isSell || isShort;
            shortLocateLabel.setVisible(isAnySell);
            shortLocateCB.setVisible(isAnySell);
            setEnabled(isShort);
            if(!isAnySell || (wasEnabled != enabled)) {
                shortLocateCB.setSelectedIndex(0);
            }
        }

        public void setShortLocate(String shortLocate)
        {
            shortLocateCB.setSelectedItem(shortLocate);
        }

        /**
         * Returns a locate only when the combo is editable or the leg is on side 3; otherwise it
         * returns null. Typed text is committed first, and the result is trimmed.
         */
        public String getShortLocate()
        {
            if(shortLocateCB.isEnabled() || side == 3) {
                if(shortLocateCB.isEditable()) { shortLocateCB.commitEditQuietly(); }
                String shortLocate = (String) shortLocateCB.getSelectedItem();
                if(shortLocate != null) {
                    shortLocate = shortLocate.trim();
                }
                return shortLocate;
            }
            return null;
        }
    }

    // ----------------------------------------------------------------------

    private class HeaderPanel extends JPanel implements ActionListener
    {
        /**
         * Save and Save As work through Action objects, so loadMonitoredPairName can set their
         * enabled state separately from the buttons' visibility.
         */
        private Action loadAction = new LoadPairSymbolAction();
        private Action saveAction = new SavePairSymbolAction();
        private Action saveAsAction = new SaveAsPairSymbolAction();

        /**
         * Holds the setup/unwind radios; hidden on change tickets.
         */
        private JPanel setupUnwindPanel = null;
        private JRadioButton setupRadio = new JRadioButton("Setup", true);
        private JRadioButton unwindRadio = new JRadioButton("Unwind");

    // 0 for setup, 1 for unwind
    private int setupUnwind = 0;
        /**
         * While true, setup/unwind changes made inside the header do not call
         * handleSetupUnwindChanged. Loads set it so their caller can run that step once at the
         * end.
         */
        private boolean suppressNotify = false;
        private JPanel firstRowPanel = null;
        private PairsStrategySelector strategySelector = null;
        private JLabel symbolNameLabel;
        private JTextField symbolNameField;
        private JButton loadButton;
        private JButton saveButton;
        private JButton saveAsButton;
        private JButton clearButton;

        /**
         * Name of the loaded saved pair, or null when the ticket holds an unsaved pair;
         * isExistingMPair follows it.
         */
        private String origMPairSymbolName = null;
        private boolean isExistingMPair = false;

        HeaderPanel()
        {
            initComponents();
            initListeners();
            View.changeFontStatic(this, prefs.getViewFont());
        }

        public void dispose()
        {
            removeListeners();
        }

        /**
         * Focus goes to the destination combo when it is on screen and enabled; otherwise to the
         * pair name field if that is on screen and enabled.
         */
        public void setInitialFocus()
        {
            if(!strategySelector.getDestinationCombo().isShowing() || !strategySelector.getDestinationCombo().isEnabled()) {
                if(symbolNameField.isShowing() && symbolNameField.isEnabled()) {
                    symbolNameField.requestFocusInWindow();
                }
            }
            else {
                strategySelector.getDestinationCombo().requestFocusInWindow();
            }
        }

        private void initListeners()
        {
            clearButton.addActionListener(this);
            setupRadio.addActionListener(this);
            unwindRadio.addActionListener(this);

            // Selector changes go to userChangedBrokerOrStrategy, which decides whether a reload
            // is needed.
            strategySelector.addStrategySelectionListener((brokerField, strategy) -> PairsTicket.this.userChangedBrokerOrStrategy(brokerField, strategy));
        }

        /**
         * The strategy selector is disposed and nulled here.
         */
        private void removeListeners()
        {
            if(strategySelector != null) {
                strategySelector.dispose();
                strategySelector = null;
            }
            setupRadio.removeActionListener(this);
            unwindRadio.removeActionListener(this);
            clearButton.removeActionListener(this);
        }

        public boolean isExistingMPair()
        {
            return isExistingMPair;
        }

        public String getSyntheticSymbolName()
        {
            return origMPairSymbolName;
        }

        /**
         * First restores the defaults (radios enabled and shown), then hides parts by ticket type.
         * Change tickets lose the pair buttons, the radios and the selector, except a strategy
         * combo that the strategy allows to change. Resend tickets lose the pair buttons. Target
         * tickets also lose the pair name row and get locked radios.
         */
        public void updateStateForTicketType()
        {
            setupUnwindPanel.setVisible(true);
            setupRadio.setEnabled(true);
            unwindRadio.setEnabled(true);
            if(isChangeTicket()) {
                loadButton.setVisible(false);
                saveButton.setVisible(false);
                saveAsButton.setVisible(false);
                clearButton.setVisible(false);
                setupUnwindPanel.setVisible(false);
                strategySelector.setEnabled(false);
                AlgoStrategyPairsXml strategy = getAlgoStrategy();
                if(strategy != null && strategy.isMutableOnChangeOrder()) {
                    strategySelector.getStrategyCombo().setEnabled(true);
                }
            }
            else if(isResendTicket()) {
                loadButton.setVisible(false);
                saveButton.setVisible(false);
                saveAsButton.setVisible(false);
                clearButton.setVisible(false);
            }
            else if(isTargetTicket()) {
                loadButton.setVisible(false);
                saveButton.setVisible(false);
                saveAsButton.setVisible(false);
                clearButton.setVisible(false);
                firstRowPanel.setVisible(false);
                setupRadio.setEnabled(false);
                unwindRadio.setEnabled(false);
            }
        }

        /**
         * Builds two rows: the pair name with Save, Save As and Clear, then destination and
         * strategy next to the setup/unwind radios. The Load button is created here, but
         * initToolBar places it on the tool bar.
         */
        private void initComponents()
        {
            CellConstraints cell = new CellConstraints();

            symbolNameLabel = new InsetLabel("Pair Symbol");
            symbolNameField = new JTextField(20);
            symbolNameField.setForeground(LAFTheme.blendColor(LAFSettings.getDisabledTextFgColor(), LAFSettings.getReadOnlyLabelColor(), .5, .5));
            symbolNameField.setBackground(LAFSettings.getDisabledTextBgColor());
            // The name field is read-only; its text changes only through loadMonitoredPairName.
            symbolNameField.setEditable(false);
            symbolNameField.setName("field.monitoredPair.symbolName");
            loadButton = PairsTicket.createButton(loadAction, "button.loadPair");
            saveButton = PairsTicket.createButton(saveAction, "button.saverPair");
            saveAsButton = PairsTicket.createButton(saveAsAction, "button.savePairAs");
            clearButton = PairsTicket.createButton("Clear Ticket", "button.clearTicket");

            Insets insets = new Insets(0, 0, 0, 0);
            NSwingUtils.setMargin(setupRadio, insets);
            NSwingUtils.setMargin(unwindRadio, insets);
            setupRadio.setIconTextGap(2);
            unwindRadio.setIconTextGap(2);
            setupRadio.setOpaque(false);
            unwindRadio.setOpaque(false);

            // Grouped so that exactly one radio is selected.
            ButtonGroup group = new ButtonGroup();
            group.add(setupRadio);
            group.add(unwindRadio);
            setupRadio.setSelected(true);
            setupUnwind = 0;

            //  setup - unwind
            setupUnwindPanel = new JPanel(new FormLayout("2dlu, default, 5dlu, default, 5dlu", "1dlu, center:default:grow, 1dlu"));
            setupUnwindPanel.add(setupRadio, cell.xy(2, 2));
            setupUnwindPanel.add(unwindRadio, cell.xy(4, 2));
            setupUnwindPanel.setBorder(ViewDefaults.getTitleBorder());

            // destination - strategy
            strategySelector = new PairsStrategySelector(false);

            // SizeMatchingComp helpers built on the pair-name and destination labels, placed in
            // the margin rows of both header rows.
            SizeMatchingComp row2WidthMatch1 = new SizeMatchingComp(symbolNameLabel, strategySelector.getDestinationLabel(), true, false);

            FormLayout destStrategyLayout = new FormLayout("1dlu, default, 1dlu, fill:[60dlu,default,100dlu], 5dlu, default, 1dlu, fill:[60dlu,default,100dlu], 5dlu:grow", "1dlu, center:default:grow, 1dlu");
            JPanel destStrategyPanel = new JPanel(destStrategyLayout);
            destStrategyPanel.add(strategySelector.getDestinationLabel(), cell.xy(2, 2));
            destStrategyPanel.add(strategySelector.getDestinationCombo(), cell.xy(4, 2));
            destStrategyPanel.add(row2WidthMatch1, cell.xy(2, 1));
            destStrategyPanel.add(strategySelector.getStrategyLabel(), cell.xy(6, 2));
            destStrategyPanel.add(strategySelector.getStrategyCombo(), cell.xy(8, 2));
            destStrategyPanel.setBorder(ViewDefaults.getTitleBorder());

            // first row panel: ----------------------------------------------------------
            SizeMatchingComp row1WidthMatch1 = new SizeMatchingComp(symbolNameLabel, strategySelector.getDestinationLabel(), true, false);

            firstRowPanel = new JPanel(new FormLayout("1dlu, default, 1dlu, default, 0dlu, default, 6dlu, default, 2dlu, default, 2dlu:grow, default, 2dlu", "1dlu, fill:pref:grow, 1dlu"));

            firstRowPanel.add(symbolNameLabel, cell.xy(2, 2));
            firstRowPanel.add(symbolNameField, cell.xy(4, 2));
            firstRowPanel.add(row1WidthMatch1, cell.xy(2, 3));
            firstRowPanel.add(saveButton, cell.xy(8, 2));
            firstRowPanel.add(saveAsButton, cell.xy(10, 2));
            firstRowPanel.add(clearButton, cell.xy(12, 2));
            firstRowPanel.setBorder(ViewDefaults.getTitleBorder());

            // second row panel: ----------------------------------------------------------
            JPanel secondRowPanel = new JPanel(new FormLayout("fill:default:grow, fill:default", "fill:pref:grow"));
            secondRowPanel.add(destStrategyPanel, cell.xy(1, 1));
            secondRowPanel.add(setupUnwindPanel, cell.xy(2, 1));

            // the main panel: ----------------------------------------------------------
            JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "default, default"));
            mainPanel.add(firstRowPanel, cell.xy(1, 1));
            mainPanel.add(secondRowPanel, cell.xy(1, 2));

            // finally, this panel ----------------------------------------------------------
            FormLayout layout = new FormLayout("fill:default:grow",
                "default");
            setLayout(layout);
            add(mainPanel, cell.xy(1, 1));

            setComponentNames();
        }

    private void setComponentNames()
    {
	this.setupRadio.setName("radio.setup");
	this.unwindRadio.setName("radio.unwind");
    }

    public void clearFields()
    {
	// Suppressed so that resetting to setup during a clear does not run the full setup/unwind
	// handling.
	this.suppressNotify = true;
	this.setIsSetup();
	this.strategySelector.clearSelections();
	this.suppressNotify = false;
    }

    public boolean isSetup()
    {
	return (setupUnwind == 0);
    }

    public boolean isUnwind()
    {
	return (setupUnwind == 1);
    }

    public void setIsSetup(boolean isSetup)
    {
	if (isSetup)
	    setIsSetup();
	else
	    setIsUnwind();
    }

    private void setIsSetup()
    {
	setSetupUnwind(0, true);
    }

    private void setIsUnwind()
    {
	setSetupUnwind(1, true);
    }

    /**
     * Stores the new state and moves the radio selection, unless a radio was the source. The
     * ticket is notified only on an actual change and when not suppressed: switching from 0 to 1
     * calls handleSetupUnwindChanged once, and setting 1 again does nothing.
     */
    private void setSetupUnwind(int inSetupUnwind, boolean updateRadio)
    {
	int prevSetupUnwind = setupUnwind;
	setupUnwind = inSetupUnwind;
	if (updateRadio)
	{
	    if (inSetupUnwind == 1)
		unwindRadio.setSelected(true);
	    else
		setupRadio.setSelected(true);
	}
	if (prevSetupUnwind != inSetupUnwind)
	{
	    if (!suppressNotify)
	    {
		handleSetupUnwindChanged();
	    }
	}
    }

    public void actionPerformed(ActionEvent e)
    {
	Object src = e.getSource();
	if (src == this.setupRadio)
	{
	    // A radio click has already changed the selection, so false is passed to avoid setting it
	    // again.
	    setSetupUnwind(0, false);
	}
	else if (src == this.unwindRadio)
	{
	    setSetupUnwind(1, false);
	}
	else if (src == this.clearButton)
	{
	    handleClearTicketAction();
	}
    }

    /**
     * After a save, the header shows the saved name and resets the save actions.
     */
    public void updateAfterSaveAction(MonitoredPair mPair)
    {
	loadMonitoredPairName(mPair);
    }

    /**
     * Shows the loaded pair's name and decides which save buttons apply. Both buttons are made
     * visible, updateStateForTicketType then hides them for the ticket type, and the remaining
     * visibility drives the actions. On change, resend and target tickets both end up hidden and
     * disabled; on a default ticket Save is enabled, and Save As only when the pair already has a
     * name.
     */
    public void loadMonitoredPairName(MonitoredPair mPair)
    {
	String pairName = null;
	if (mPair != null)
	{
	    // nullIfEmpty treats an empty name like no name.
	    pairName = nullIfEmpty(mPair.getName());
	}
	this.origMPairSymbolName = pairName;
	if (pairName == null)
	{
	    isExistingMPair = false;
	    pairName = "";
	}
	else
	{
	    isExistingMPair = true;
	}

	saveButton.setVisible(true);
	saveAsButton.setVisible(true);
	updateStateForTicketType();

	boolean doSave = saveButton.isVisible();
	saveAction.setEnabled(doSave);
	// is enabled if ticket name exists for saving - can be saved with a different name
	boolean doSaveAs = isExistingMPair && saveAsButton.isVisible();
	// Save As needs an existing name, so an unsaved pair hides it.
	saveAsButton.setVisible(doSaveAs);
	saveAsAction.setEnabled(doSaveAs);

	symbolNameField.setText(pairName);
	// first row is hidden for change and resend tickets, unless a pair name exists
	if ((pairName != null) && pairName.length() > 0)
	{
	    if (isChangeTicket() || isResendTicket())
	    {
		firstRowPanel.setVisible(true);
	    }
	    symbolNameField.setCaretPosition(0);
	    symbolNameField.setToolTipText(pairName);
	}
	else
	{
	    if (isChangeTicket() || isResendTicket())
	    {
		firstRowPanel.setVisible(false);
	    }
	    symbolNameField.setToolTipText(null);
	}
	symbolNameField.invalidate();
    }

    /**
     * Loads the name, setup/unwind state and selector from a pair with notifications suppressed.
     * Click-trade data with side type 2, or target-unwind parameters, open on unwind; everything
     * else opens on setup.
     */
    public void loadFrom(MonitoredPair mPair, PairsViewParams params)
    {
	suppressNotify = true;
	this.loadMonitoredPairName(mPair);

	boolean isSetup = true;
	if (params != null)
	{
	    ClickTradingData data = params.clickTradeInfo;
	    if (data != null)
	    {
		{
		    int side = data.getSideType();
		    if (side == 2)
			isSetup = false;
		}
	    }
	    else
	    {
		if (params.isTargetUnwind())
		{
		    isSetup = false;
		}
	    }
	}
	if (isSetup)
	    setIsSetup();
	else
	    setIsUnwind();

	strategySelector.loadFrom(mPair);
	suppressNotify = false;
    }

    /**
     * Not suppressed, so a direction that differs from the current one runs the full setup/unwind
     * handling.
     */
    public void loadFromOrderData(PairsOrderData orderData)
    {
	if (orderData.isSetup())
	{
	    setIsSetup();
	}
	else
	{
	    setIsUnwind();
	}
    }

    /**
     * Both checks always run, so the error list can report a missing destination and a missing
     * strategy together.
     */
    public boolean saveToOrderData(PairsOrderData orderData, List<String> errors)
    {
	boolean isValid = true;

	// get destination
	AlgoDestination dest = getAlgoDestination();
	if (dest != null)
	{
	    orderData.setAlgoDestination(dest);
	}
	else
	{
	    isValid = false;
	    errors.add("Missing Destination");
	}

	AlgoStrategyPairsXml strategy = PairsTicket.this.getAlgoStrategy();
	if (strategy != null)
	{
	    orderData.setAlgoStrategy(strategy);
	}
	else
	{
	    isValid = false;
	    errors.add("Missing Strategy");
	}

	return (isValid);
    }

    /**
     * Writes the destination, strategy and saved name into the pair. A missing destination or
     * strategy adds an error and makes the result false.
     */
    public boolean saveToMonitoredPair(MonitoredPair mpair, List<String> errors)
    {
	boolean isValid = true;

	// get destination
	AlgoDestination dest = PairsTicket.this.getAlgoDestination();
	if (dest != null)
	{
	    mpair.setDest(dest.getName());
	}
	else
	{
	    isValid = false;
	    errors.add("Missing Destination");
	}

	AlgoStrategyPairsXml strategy = PairsTicket.this.getAlgoStrategy();
	if (strategy != null)
	{
	    mpair.setExDest(strategy.getName());
	}
	else
	{
	    isValid = false;
	    errors.add("Missing Strategy");
	}

	String origPairSymbolName = getSyntheticSymbolName();
	mpair.setName(origPairSymbolName);

	return (isValid);
    }

    /**
     * Normal tickets only. Empty stored strings count as none. The destination is looked up in
     * PairsStrategyCache, and the stored strategy is used only if that destination still lists it;
     * otherwise the destination alone is selected. userChangedBrokerOrStrategy then reloads the
     * ticket for the restored choice.
     */
    public void loadLayout(String name, SettingsData layout)
    {
	if (isNormalTicket())
	{
	    String dest = layout.get(name + ".lastDest");
	    if (dest != null && dest.length() == 0)
		dest = null;

	    String strategy = layout.get(name + ".lastStrategy");
	    if (strategy != null && strategy.length() == 0)
		strategy = null;

	    strategySelector.loadLayout(dest, strategy);

	    OEFieldDestination destField = PairsStrategyCache.getBrokerPlus(dest);
	    if (destField == null)
	    {
		strategySelector.loadFrom(null, null);
	    }
	    else
	    {
		// check strategy to see if it exists in the loaded strategies
		// => it will not exist if the strategy has not been loaded

		boolean strategyFound = false;
		Collection<String> strategyNames = PairsStrategyCache.getStrategyNames(destField);
		if (strategy != null)
		{
		    for (String s : strategyNames)
		    {
			if (strategy != null && strategy.equals(s))
			{
			    strategyFound = true;
			    break;
			}
		    }

		}
		if (strategyFound)
		{
		    strategySelector.loadFrom(destField, strategy);
		    userChangedBrokerOrStrategy(destField, strategy);
		}
		else
		{
		    strategySelector.loadFrom(destField, null);
		    userChangedBrokerOrStrategy(destField, null);
		}
	    }

	}
    }

    /**
     * Saves the destination and strategy names on normal tickets; a custom destination also stores
     * its custom name.
     */
    public void saveLayout(String name, SettingsData layout)
    {
	if (isNormalTicket())
	{
	    AlgoDestination algoDest = getAlgoDestination();
	    if (algoDest != null)
	    {
		debug("saving algoDestination : " + algoDest.getDisplayName());
		layout.put(name + ".lastDest", algoDest.getName());
		if (algoDest.isCustomDestination())
		{
		    layout.put(name + ".lastCustomDest", algoDest.getCustomDestinationName());
		}
	    }
	    AlgoStrategyPairsXml algoStrategy = getAlgoStrategy();
	    if (algoStrategy != null)
	    {
		debug("saving algoStrategy : " + algoStrategy.getDisplayName());
		layout.put(name + ".lastStrategy", algoStrategy.getName());
	    }
	}
    }

    public PairsStrategySelector getStrategySelector()
    {
	return (strategySelector);
    }

    }
    
    /**
     * Label whose preferred height is never less than a check box's in the same font, so label
     * rows line up with check-box rows.
     */
    private class FocusLabel extends LAFFocusLabel {
        FocusLabel(String label) { 
            super(label); 
        }
        
        @Override
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            Dimension pref2;
            if (sizingCheckbox != null) { // use the tallest one
                pref2 = sizingCheckbox.getPreferredSize();
                if (pref.height < pref2.height) {
                    pref.height = pref2.height;
                }
            }
            return pref;
        }        
    }

/**
 * Bottom panel holding the calculated limit buttons, the spread limit field taken from the
 * strategy view, the basket rule fields, the send and cancel buttons and the activation rule
 * toggle.
 */
private class ExecuteOrderPanel extends JPanel
{
    private CellConstraints cell = new CellConstraints();

    private JLabel calcLimitLabel = new InsetLabel("Calculated Limits");
    private JLabel setupLabel = new InsetLabel("Setup");
    private JLabel unwindLabel = new InsetLabel("Unwind");
    private JPanel basketHolderPanel = null;
    private PairsLimitButtons limitButtons = null;
    private VerticalLimitButtons limitButtonsPanel = null;

    /**
     * When true, the next rule refresh fills the spread limit with a calculated default. It is
     * cleared once a default or clicked price has been applied.
     */
    private AtomicBoolean needDefaultLimit = new AtomicBoolean(true);

    private FocusLabel limitLabel = new FocusLabel("Spread Limit");
    private JPanel limitHolder = new JPanel(new FormLayout("fill:default:grow",
	    "center:default:grow"));

    /**
     * Wrapper around the strategy's spread limit component, or null when the strategy has none.
     * Its edits are written to a basket-level attribute.
     */
    private FieldWrapper algoLimitField = null;

    private JPanel sendButtonPanel = new JPanel();

    private final NColoredButton sendButton = new NColoredButton("Send Order");
    private final NColoredButton cancelButton = new NColoredButton("   Cancel Order   ");
    private final ExpandButton showRuleButton = new ExpandButton();

    /**
     * Set after construction by setInTheMoneyField, because the activation rule panel is created
     * after this panel.
     */
    private InTheMoney inTheMoney = null;

    {
	// Instance initializer. It runs before the constructor body, so the outer ticket's prefs and
	// view type must already be set.
	initComponents();
	initListeners();
    }

    public ExecuteOrderPanel()
    {
    }

    private void setInTheMoneyField(InTheMoney inTheMoney)
    {
	this.inTheMoney = inTheMoney;
	initSendButtonPanel();
    }

    /**
     * Setup and unwind limit buttons share the same cells, and only the set for the current
     * direction is visible. Target tickets hide the direction labels.
     */
    private void handleSetupUnwindChanged(boolean isSetup)
    {
	setupLabel.setVisible(isSetup && !isTargetTicket());
	unwindLabel.setVisible(!isSetup && !isTargetTicket());

	limitButtons.getPairsUnwindFieldAggressive().setVisible(!isSetup);
	limitButtons.getPairsUnwindFieldLast().setVisible(!isSetup);
	limitButtons.getPairsUnwindFieldPassive().setVisible(!isSetup);

	limitButtons.getPairsSetupFieldAggressive().setVisible(isSetup);
	limitButtons.getPairsSetupFieldLast().setVisible(isSetup);
	limitButtons.getPairsSetupFieldPassive().setVisible(isSetup);
    }

    public void dispose()
    {
	removeListeners();

	if (limitButtons != null)
	{
	    limitButtons.dispose();
	    limitButtons = null;
	}
    }

    private void removeListeners()
    {
    }

    /**
     * Change tickets turn Send into Change and show an enabled Cancel; target tickets hide the
     * setup/unwind labels.
     */
    public void updateStateForTicketType()
    {
	if (isChangeTicket())
	{
	    sendButton.setText("Change");
	    cancelButton.setVisible(true);
	    sendButton.setEnabled(true);
	    cancelButton.setEnabled(true);
	}
	else
	if (isTargetTicket())
	{
	    setupLabel.setVisible(false);
	    unwindLabel.setVisible(false);
	}
    }

    public void setCancelButtonEnabled(boolean setEnabled)
    {
	cancelButton.setEnabled(setEnabled);
    }

    public void setSendButtonEnabled(boolean setEnabled)
    {
	sendButton.setEnabled(setEnabled);
    }

    public void loadFromOrderData(PairsOrderData orderData)
    {
    }

    public boolean saveToMonitoredPair(MonitoredPair mpair, List<String> errors)
    {
	boolean isValid = true;
	// A hidden or missing limit field is not validated.
	if (hasVisibleSpreadLimitField())
	{
	    Double limit = getSpreadLimitNoCommit();
	    if (limit == null)
	    {
		errors.add(MessageFormat.format("Missing [{0}] value", this.limitLabel.getText()));
		isValid = false;
	    }
	}
	return (isValid);
    }

    /**
     * Fills the basket-level order values. The size multiplier is fixed at 1, and the limit stays
     * 0 unless a visible limit field holds a value. The committed value is preferred; if
     * committing yields null, the uncommitted value is used.
     */
    public boolean saveToOrderData(PairsOrderData orderData, List<String> errors)
    {
	boolean isValid = true;

	orderData.setSizeMultiplier(1);
	orderData.setPairLimitValue(0.0);

	if (hasVisibleSpreadLimitField())
	{
	    Double limitNoCommit = getSpreadLimitNoCommit();
	    if (limitNoCommit == null)
	    {
		errors.add(MessageFormat.format("Missing [{0}] value", this.limitLabel.getText()));
		isValid = false;
	    }
	    else
	    {
		Double limitCommit = getSpreadLimitCommit();
		if (limitCommit == null)
		{
		    orderData.setPairLimitValue(limitNoCommit);
		}
		else
		{
		    orderData.setPairLimitValue(limitCommit);
		}
	    }
	}

	return (isValid);
    }

    /**
     * Rebuilds the basket rule field panel after the field set or the layout has changed.
     */
    public void updateBasketPanel()
    {
	JPanel ruleFieldsPanel = getRuleCommonFieldsPanel();
	basketHolderPanel.removeAll();
	basketHolderPanel.add(ruleFieldsPanel, cell.xy(1, 1));
    }

    private void initComponents()
    {
	sendButton.setPaintDisabledGray(true);
	cancelButton.setPaintDisabledGray(true);
	// Cancel starts hidden and disabled; only change tickets show it.
	cancelButton.setEnabled(false);
	cancelButton.setVisible(false);
	cancelButton.setForeground(LAFSettings.getOrderColors().getTradeButtonFgColor(OEColorDefaults.TRADE_BUTTON.CANCELORDER));
	cancelButton.setBackground(LAFSettings.getOrderColors().getTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON.CANCELORDER));

	showRuleButton.setToolTipText("Show/Hide Activation Rule");

	basketHolderPanel = new JPanel(new FormLayout("fill:default:grow",
		"fill:default:grow"));
	basketHolderPanel.setOpaque(false);

	this.limitHolder.setOpaque(false);

	// The limit buttons compute setup and unwind prices from the rule data.
	limitButtons = new PairsLimitButtons(PairsTicket.this, pairsViewType);
	limitButtonsPanel = new VerticalLimitButtons();

	initSendButtonPanel();

	// Columns hold the calculated limits, spread limit, basket fields, send area and rule toggle,
	// separated by 5dlu gaps.
	JPanel panel = new JPanel(new FormLayout(
		"5dlu, default, 5dlu, center:[60dlu, default], 5dlu, fill:default, 5dlu:grow, center:default, 2dlu, default, 10dlu",
		"1dlu, default, 1dlu, default, 2dlu"));
	panel.add(calcLimitLabel, cell.xy(2,2,"R,C"));
	panel.add(limitButtonsPanel, cell.xy(2,4,"F,C"));
	panel.add(limitLabel, cell.xy(4, 2));
	panel.add(limitHolder, cell.xy(4, 4));
	panel.add(basketHolderPanel, cell.xywh(6, 2, 1, 3));
	panel.add(setupLabel, cell.xy(8, 2));
	// Setup and unwind labels share one cell; handleSetupUnwindChanged shows one of them.
	panel.add(unwindLabel, cell.xy(8, 2));
	panel.add(sendButtonPanel, cell.xy(8, 4));
	panel.add(showRuleButton, cell.xy(10, 4, "L,B"));

	setLayout(new BorderLayout());
	this.add(panel);
	setBorder(ViewDefaults.getTitleBorder());

	View.changeFontStatic(this, prefs.getViewFont());
    }

    /**
     * A real font change is also passed to the limit buttons panel, which is excluded from
     * automatic font changes.
     */
    public void setFont(Font font)
    {
	super.setFont(font);
	if (!(font instanceof FontUIResource))
	{
	    limitButtonsPanel.changeFont(font);
	}
    }
    
    /**
     * Aggressive, Last and Passive rows, with the setup and unwind button sets stacked in the same
     * cells.
     */
    private class VerticalLimitButtons extends JPanel implements ExcludeAutoFont
    {
	JPanel panel = null;

	public VerticalLimitButtons()
	{
	    this.panel = new JPanel(new FormLayout("right:default, 1dlu, fill:default",
		    "default, 1px, default, 1px, default"));

	    panel.add(new JLabel("Aggressive"), cell.xy(1, 1));
	    panel.add(new JLabel("Last"), cell.xy(1, 3));
	    panel.add(new JLabel("Passive"), cell.xy(1, 5));

	    panel.add(limitButtons.getPairsSetupFieldAggressive(), cell.xy(3, 1));
	    panel.add(limitButtons.getPairsSetupFieldLast(), cell.xy(3, 3));
	    panel.add(limitButtons.getPairsSetupFieldPassive(), cell.xy(3, 5));
	    panel.add(limitButtons.getPairsUnwindFieldAggressive(), cell.xy(3, 1));
	    panel.add(limitButtons.getPairsUnwindFieldLast(), cell.xy(3, 3));
	    panel.add(limitButtons.getPairsUnwindFieldPassive(), cell.xy(3, 5));

	    this.setLayout(new BorderLayout());
	    this.add(panel);
	}

	/**
	 * Derives a font at 85% of the given size through an NLabel and applies it to the button grid.
	 */
	public void changeFont(Font font)
	{
	    if (!(font instanceof FontUIResource))
	    {
		NLabel label = new NLabel();
		label.setFontSizeAdjustPct(.85);
		label.setFont(font);
		Font adj = label.getFont();
		View.changeFontStatic(this.panel, adj);
	    }
	}

    }

    /**
     * Rebuilt when the in-the-money label arrives, so the label can sit below the send button.
     */
    private void initSendButtonPanel()
    {
	sendButtonPanel.removeAll();
	sendButtonPanel.setLayout(new FormLayout("default, 10dlu, fill:[60dlu,default]",
		"fill:[25dlu, pref]:grow, 1dlu, default"));
	sendButtonPanel.add(cancelButton, cell.xy(1,1,"c,c"));
	sendButtonPanel.add(sendButton, cell.xy(3, 1));
	if (inTheMoney != null)
	    sendButtonPanel.add(inTheMoney, cell.xy(3, 3));
    }

    private void initListeners()
    {
	sendButton.addActionListener(e -> {
	    handleSendOrderAction();
	});

	cancelButton.addActionListener(e -> {
	    handleCancelOrderAction();
	});

	// Flips the activation rule preference and applies it.
	showRuleButton.addActionListener(e -> {
	    prefs.setShowActivationRule( !prefs.isShowActivationRule() );
	    updateShowActivationRule(prefs.isShowActivationRule());
	});
    }

    /**
     * Refreshes the limit buttons from the ticket's rule data. The calculated default limit is
     * applied at most once per load.
     */
    public void updateRuleFields(MonitoredPair mpair, PairsScriptData data)
    {
	limitButtons.updatePairSetupUnwind(mpair, pairsRuleData);

	if (needDefaultLimit.compareAndSet(true, false))
	{
	    resetLimitValue(data);
	}
    }


    // returns true if the limit field exists and is not a hidden field
    public boolean hasVisibleSpreadLimitField()
    {
	// True only when a limit field exists and its component is not a hidden field.
	boolean hasField = true;
	if (algoLimitField != null)
	{
	    FXComponent field = algoLimitField.fxcomp;
	    if (field != null)
	    {
		if (field instanceof FXCompHiddenField)
		{
		    hasField = false;
		}
	    }
	}
	else
	{
	    hasField = false;
	}
	return (hasField);
    }

    /**
     * Commits the edit before reading, so a typed but unconfirmed number is included.
     */
    private Double getSpreadLimitCommit()
    {
	Double limit = null;
	if (algoLimitField != null)
	{
	    Object value = algoLimitField.getValueCommit();
	    limit = FXAlgoUtil.toDoubleValue(value);
	}
	return (limit);
    }

    /**
     * Reads without committing, so text still being typed is not taken.
     */
    private Double getSpreadLimitNoCommit()
    {
	Double limit = null;
	if (algoLimitField != null)
	{
	    Object value = algoLimitField.getValueNoCommit();
	    limit = FXAlgoUtil.toDoubleValue(value);
	}
	return (limit);
    }
		
		/**
		 * Focus is requested later, and only when the field is visible.
		 */
		public void setSpreadLimit(double spreadLimit, boolean takeFocus) {
			if (algoLimitField != null) {
				algoLimitField.setValue(spreadLimit);
				if (takeFocus && hasVisibleSpreadLimitField()) {
					NSwingUtils.setFocusInvokeLater(algoLimitField.getComponent());
				}
			}
		}
		
		/**
		 * The send button and the limit spinner's buttons take the colors of the given side.
		 */
		public void updateBuySellColors(int side) {

			Color fg = getSideFgColor(side);
			Color bg = getSideBgColor(side);

			sendButton.setForeground(fg);
			sendButton.setBackground(bg);

			if (algoLimitField != null) {
				JComponent comp = algoLimitField.getComponent();
				if (comp instanceof SpinnerSkin.StyledSpinner) {
					((SpinnerSkin.StyledSpinner)comp).setButtonColor(bg);
				}
			}
		}
		
		/**
		 * Resets the label to the default text, releases the old wrapper's listeners and clears
		 * the limit buttons.
		 */
		public void clearFields() {
		
			setLimitField(null, null);
			if (algoLimitField != null) {
				algoLimitField.dispose();
				algoLimitField = null;
			}

			limitButtons.updatePairSetupUnwind(null, null);
		}
		
		/**
		 * The label text and icon come from the strategy's label, and an empty label falls back to
		 * "Spread Limit". Label and field are hidden together when the strategy's field component
		 * is itself hidden.
		 */
		private void setLimitField(JComponent labelComp, JComponent limitField) {
			
			String text = null;
			Icon icon = null;

			if (labelComp instanceof JLabel) {
				text = ((JLabel) labelComp).getText();
				icon = ((JLabel) labelComp).getIcon();
			}

			if (text == null || text.length() == 0) {
				text = "Spread Limit";
			}

			limitLabel.setText(text);
			limitLabel.setIcon(icon);

			limitHolder.removeAll();
			if (limitField != null) {
				limitHolder.add(limitField, cell.xy(1, 1));
				limitField.invalidate();
				limitHolder.validate();
			}
			limitLabel.setVisible(true);
			limitHolder.setVisible(true);
			
			if (limitField != null && !limitField.isVisible()) {
				limitLabel.setVisible(false);
				limitHolder.setVisible(false);
			}
			
			View.changeFontStatic(limitHolder, prefs.getViewFont());
		}

		/**
		 * Looks up the strategy's spread limit parameter in the algo view and shows its component
		 * in the execute panel. The component is wrapped so that edits are written to a
		 * basket-level attribute named with the JEXL form of the parameter name.
		 */
		private void initSpreadLimitField() {
			
			AlgoStrategyPairsXml algoStrategy = getAlgoStrategy();
			
			if (algoStrategy != null && algoStrategyView != null) {
				FXComponent fxcomp = null;
				// Null when the strategy names no spread limit parameter; the holder then stays
				// empty.
				String pname = getSpreadLimitParameterName(algoStrategy);
				if (pname != null) {
					fxcomp = algoStrategyView.getParameterComponent(pname);
				}
				if (fxcomp != null) {
					//strategy parameter level
					activationRulePanel.setSpreadLimitParameter(fxcomp.getParameter());
					JComponent label = fxcomp.getFieldLabel();
					JComponent comp = fxcomp.getFieldComponent();
					if (comp != null) {
						// A styled spinner is switched to large vertical buttons and six columns.
						if (comp instanceof SpinnerSkin.StyledSpinner) {
							SpinnerSkin.StyledSpinner spinner = (SpinnerSkin.StyledSpinner)comp;
							spinner.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
							spinner.setColumns(6);
						}

						//leg level
						String attrName = PairsScriptEngine.convertParameterNameToJexl(pname);
						// The override writes through setValueAt with leg -1, which stores the
						// value as a basket attribute.
						algoLimitField = new FieldWrapper(fxcomp) {
							@Override
							public void stateChanged(ChangeEvent e) {
								commitEdit();
							}

							@Override
							protected void commitEdit() {
								if ((!suppressAction) && enableCommit) {
									setHasChanges(true);
									Object value = getValueCommit();
									setValueAt(leg, this.attrName, value);
								}
							}
						};
						algoLimitField.setLegInfo(-1, attrName);

						setLimitField(label, comp);
					}
				}
			}
		}
		
		/**
		 * Change tickets never get a default limit. Resend and click tickets wait until the ticket
		 * and both leg symbols have loaded.
		 */
		private boolean canDoSpreadLimitDefault() {
			boolean allow = true;
			if (isChangeTicket()) {
				allow = false; //not handled currently
			} else if (isResendTicket()) {
				if (!isInitialTicketLoadComplete()) {
					allow = false;
				}
			} else if (isClickTradeTicket()) {
				if (!isInitialTicketLoadComplete()) {
					allow = false;
				}
			}
			return allow;
		}

		/**
		 * Resets the limit field for the new pair. Click tickets use the clicked price from the
		 * click data; other tickets that allow a default take the pair's bid price on setup or its
		 * ask price on unwind. A value found here cancels the later calculated default.
		 */
		public void loadFrom(MonitoredPair mPair, PairsViewParams params) {
			
			boolean allowDefault = canDoSpreadLimitDefault();
			needDefaultLimit.set(allowDefault);
			
			clearFields();
			initSpreadLimitField();

			Double limit = null;
			if (isClickTradeTicket()) {
				if (params != null) {
					ClickTradingData data = params.clickTradeInfo;
					if (data != null) {
						limit = data.getPrice();
					}
					if (limit != null) {
						needDefaultLimit.set(false);
						setSpreadLimit(limit.doubleValue(), false);
					}
				}
			} else if (allowDefault) {
				if (mPair != null) {
					limit = getDefaultLimitValue(mPair);
				}
				if (limit != null) {
					needDefaultLimit.set(false);
					setSpreadLimit(limit.doubleValue(), false);
				}
			}
		}
		
		/**
		 * Recomputes the default limit from the rule data for the current direction when defaults
		 * are allowed. Nothing is set when no price can be computed.
		 */
		public void resetLimitValue(PairsScriptData pairsRuleData) {
			if (canDoSpreadLimitDefault()) {
				Double limit = getDefaultLimitValue(pairsRuleData);
				if (limit != null) {
					needDefaultLimit.set(false);
					setSpreadLimit(limit.doubleValue(), false);
				}
			}
		}
		
		/**
		 * Setup uses the pair's bid price, unwind its ask price.
		 */
		private Double getDefaultLimitValue(MonitoredPair mPair) {
			Double limit = null;
			boolean isSetup = isSetup();
			if (isSetup) {
				limit = mPair.getBidPrice();
			} else {
				limit = mPair.getAskPrice();
			}
			return limit;
		}
		
		/**
		 * Double.MAX_VALUE is passed as the fallback. Getting it back means no price could be
		 * calculated, which is reported as null.
		 */
		private Double getDefaultLimitValue(PairsScriptData pairsRuleData) {
			Double limit = null;

			boolean isSetup = isSetup();
			if (isSetup) {
				limit = PairsPricer.calculateSetupPrice(pairsRuleData, Double.MAX_VALUE);
			} else {
				limit = PairsPricer.calculateUnwindPrice(pairsRuleData, Double.MAX_VALUE);
			}
			
			if (limit != null && limit.doubleValue() != Double.MAX_VALUE) {
				return limit;
			} else {
				return null;
			}
		}
		
		/*
		 * insert limit settings into data map
		 */
		public void saveToPairsData(PairsScriptData pairsData) {
			// The limit goes into the rule data under the wrapper's attribute name; with no value,
			// nothing is written.
			Double value = getSpreadLimitNoCommit();
			if (value != null) {
				String attrName = algoLimitField.attrName;
				pairsData.putAttribute(attrName, value);
			}
		}

}
	
	/**
	 * Static nested class, so it cannot reach ticket state. It shows the three activation rules
	 * for the current direction, each as left side, operator and right side, plus the in-the-money
	 * indicator.
	 */
	private static class ActivationRulePanel extends JPanel {
		
		private JScrollPane scrollpane = null;
		
		private PairsRuleLabel rule1Left = new PairsRuleLabel(true);
		private PairsRuleLabel rule1Oper = new PairsRuleLabel(true);
		private PairsRuleLabel rule1Right = new PairsRuleLabel(true);

		private PairsRuleLabel rule2Left = new PairsRuleLabel(true);
		private PairsRuleLabel rule2Oper = new PairsRuleLabel(true);
		private PairsRuleLabel rule2Right = new PairsRuleLabel(true);

		private PairsRuleLabel rule3Left = new PairsRuleLabel(false);
		private PairsRuleLabel rule3Oper = new PairsRuleLabel(true);
		private PairsRuleLabel rule3Right = new PairsRuleLabel(false);
		
		private InTheMoney inTheMoney1 = new InTheMoney();
		/**
		 * Second indicator, placed under the send button by the ticket. It receives the same rule
		 * and values as the first.
		 */
		private InTheMoney inTheMoney2 = new InTheMoney(); //same entry is updated for both
		
		private MonitoredPair mPair = null;
		private boolean isSetup = true;
		
		public ActivationRulePanel() {
			 initPanels();
		}
		
		/**
		 * Adds room for the horizontal scroll bar and caps the width at 400. A preferred 500x60
		 * with a 15-pixel scroll bar becomes 400x76.
		 */
		@Override
		public Dimension getPreferredSize() {
			int scrollbarAdj = 20;
			if (scrollpane != null) {
				Dimension pref = scrollpane.getHorizontalScrollBar().getPreferredSize();
				scrollbarAdj = pref.height + 1;
			}
			Dimension pref = super.getPreferredSize();
			pref.height += scrollbarAdj;
			if (pref.width > 400) {
				pref.width = 400;
			}
			return pref;
		}

		/**
		 * The minimum equals the preferred size, so the layout never squeezes the rules below
		 * their natural height.
		 */
		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
		
		public void updateStateForTicketType() {
		}
		
		public void dispose() {
		}
		
		private void initPanels() {
	        CellConstraints cell = new CellConstraints();

	        String cols = "3dlu:grow(25), right:default, 5dlu, default, 5dlu, left:default, 3dlu:grow(75)";
	        String rows = "2dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 2dlu";
			JPanel rulePanel = new JPanel(new FormLayout(cols, rows));
			
			rulePanel.add(rule1Left, cell.xy(2, 2));
			rulePanel.add(rule1Oper, cell.xy(4, 2));
			rulePanel.add(rule1Right, cell.xy(6, 2));

			rulePanel.add(rule2Left, cell.xy(2, 4));
			rulePanel.add(rule2Oper, cell.xy(4, 4));
			rulePanel.add(rule2Right, cell.xy(6, 4));

			rulePanel.add(rule3Left, cell.xy(2, 6));
			rulePanel.add(rule3Oper, cell.xy(4, 6));
			rulePanel.add(rule3Right, cell.xy(6, 6));

			rulePanel.add(inTheMoney1, cell.xyw(4, 8, 4));
			
			scrollpane = new JScrollPane(rulePanel);
			scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			scrollpane.setBorder(BorderFactory.createEmptyBorder());
			scrollpane.setViewportBorder(BorderFactory.createEmptyBorder());
			scrollpane.getViewport().setBackground(LAFSettings.getPanelBgColor());
	        setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
			add(scrollpane, cell.xy(1, 1));
			
			setBorder(ViewDefaults.getTitleBorder());
		}
	
		/**
		 * Left and right labels take every update; operator labels are updated only for a non-null
		 * provider.
		 */
		public void updateValues(PairsScriptDataProvider dataProvider) {
			rule1Left.updateValue(dataProvider);
			rule2Left.updateValue(dataProvider);
			rule3Left.updateValue(dataProvider);

			rule1Right.updateValue(dataProvider);
			rule2Right.updateValue(dataProvider);
			rule3Right.updateValue(dataProvider);
			
			//oper is same per panel
			if (dataProvider != null) {
				rule1Oper.updateValue(dataProvider);
				rule2Oper.updateValue(dataProvider);
				rule3Oper.updateValue(dataProvider);
			}
			
			//in the money is same for both types
			inTheMoney1.updateValue(dataProvider);
			inTheMoney2.updateValue(dataProvider);
			
			validate();
			repaint();
		}
		
		public void setIsSetup(boolean isSetup) {
			this.isSetup = isSetup;
			updateFormulaRules();
		}
		
		public void loadFrom(MonitoredPair mPair) {
			this.mPair = mPair;
			updateFormulaRules();
		}

		/**
		 * Sets the decimals for the third left label from a decimal parameter. Precision 4 allows
		 * up to 5 digits, and the minimum precision becomes the minimum digit count.
		 */
		public void setSpreadLimitParameter(ParameterT parameter) {
			if (parameter instanceof ParameterDecimalT) {
				ParameterDecimalT decimalParam = (ParameterDecimalT)parameter;
				Integer precision = decimalParam.getPrecision();
				Integer minPrecision = decimalParam.getMinPrecision();
				if (precision != null) {
					rule3Left.maxDecimalDigits = precision + 1;
				}
				if (minPrecision != null) {
					rule3Left.minDecimalDigits = minPrecision;
				}
			}
		}
	
		/**
		 * Fetches the rule texts for the current direction from the pair's pairs handler and names
		 * every label with the matching Buy or Sell rule name. Without such a handler, all texts
		 * are null.
		 */
		private void updateFormulaRules() {

			String rule1L = null;
			String rule2L = null;
			String rule3L = null;
			
			String rule1R = null;
			String rule2R = null;
			String rule3R = null;
			
			String operatorRule = null;
			String inTheMoneyRule = null;
			
			if (mPair != null) {

				SyntheticSymbolHandler handler = mPair.getHandler();
				if (handler instanceof PairsSyntheticSymbolHandler) {
					PairsSyntheticSymbolHandler pairsHandler = (PairsSyntheticSymbolHandler)handler;
					if (isSetup) {
						// The first and third left rules pass a second rule name to getPairsRule;
						// the others pass null.
						rule1L = pairsHandler.getPairsRule("BuyRule1", "SetupRuleDisplay");
						rule2L = pairsHandler.getPairsRule("BuyRule2", null);
						rule3L = pairsHandler.getPairsRule("BuyRule3", "SetupRule");
						
						rule1R = pairsHandler.getPairsRule("BuyRule1R", null);
						rule2R = pairsHandler.getPairsRule("BuyRule2R", null);
						rule3R = pairsHandler.getPairsRule("BuyRule3R", null);
						
						operatorRule = pairsHandler.getBuyOperator();
						inTheMoneyRule = pairsHandler.getPairsRule("BuyInTheMoney", null);
					} else {
						rule1L = pairsHandler.getPairsRule("SellRule1", "UnwindRuleDisplay");
						rule2L = pairsHandler.getPairsRule("SellRule2", null);
						rule3L = pairsHandler.getPairsRule("SellRule3", "UnwindRule");
						
						rule1R = pairsHandler.getPairsRule("SellRule1R", null);
						rule2R = pairsHandler.getPairsRule("SellRule2R", null);
						rule3R = pairsHandler.getPairsRule("SellRule3R", null);
						
						operatorRule = pairsHandler.getSellOperator();
						inTheMoneyRule = pairsHandler.getPairsRule("SellInTheMoney", null);
					}
				}
			}

			rule1Left.setRule(rule1L);
			rule2Left.setRule(rule2L);
			rule3Left.setRule(rule3L);

			rule1Oper.setRule(operatorRule);
			rule2Oper.setRule(operatorRule);
			rule3Oper.setRule(operatorRule);
			
			rule1Right.setRule(rule1R);
			rule2Right.setRule(rule2R);
			rule3Right.setRule(rule3R);
			
			if (isSetup) {
				rule1Left.setRuleName("BuyRule1");
				rule2Left.setRuleName("BuyRule2");
				rule3Left.setRuleName("BuyRule3");

				rule1Oper.setRuleName("BuyRuleOper");
				rule2Oper.setRuleName("BuyRuleOper");
				rule3Oper.setRuleName("BuyRuleOper");
				
				rule1Right.setRuleName("BuyRule1R");
				rule2Right.setRuleName("BuyRule2R");
				rule3Right.setRuleName("BuyRule3R");
				
				inTheMoney1.setRuleName("BuyInTheMoney");
				inTheMoney2.setRuleName("BuyInTheMoney");
			} else {
				rule1Left.setRuleName("SellRule1");
				rule2Left.setRuleName("SellRule2");
				rule3Left.setRuleName("SellRule3");

				rule1Oper.setRuleName("SellRuleOper");
				rule2Oper.setRuleName("SellRuleOper");
				rule3Oper.setRuleName("SellRuleOper");
				
				rule1Right.setRuleName("SellRule1R");
				rule2Right.setRuleName("SellRule2R");
				rule3Right.setRuleName("SellRule3R");
				
				inTheMoney1.setRuleName("SellInTheMoney");
				inTheMoney2.setRuleName("SellInTheMoney");
			}
			
			inTheMoney1.setRule(inTheMoneyRule);
			inTheMoney2.setRule(inTheMoneyRule);
		}
	}
	
	/**
	 * Shows a green check or a red spot with text for a Boolean value; any other value shows a
	 * blank text with no icon.
	 */
	private static class InTheMoney extends PairsRuleLabel {
		
		private Icon greenIcon = ViewDefaults.getGreenCheckSmall();
		/**
		 * The red spot is drawn at the green icon's height.
		 */
		private ImageIcon redIcon = new ImageIcon(ColoredButtonUtil.createSpotImage(greenIcon.getIconHeight(), Color.red));

		public InTheMoney() {
			super(false);
		}
		
		@Override
		protected void setValue(Object value) { 
			boolean isInTheMoney = false;
			String text = null;
			Icon icon = null;
			Color textFg = LAFSettings.getLabelFgColor();
			int fgLum = ImageUtil.getLuminosity(textFg);
			if (value instanceof Boolean) {
				isInTheMoney = ((Boolean)value).booleanValue();
				if (isInTheMoney) {
					text = "In the Money";
					icon = greenIcon;
					// With dark label text (luminosity below 128) the text blends in more green,
					// 60/40, than with light text, 50/50.
					if (fgLum < 128) {
						textFg = LAFTheme.blendColor(Color.GREEN, LAFSettings.getLabelFgColor(),0.6, 0.4);
					} else {
						textFg = LAFTheme.blendColor(Color.GREEN, LAFSettings.getLabelFgColor(),0.5, 0.5);
					}
				} else {
					text = "Out of the Money";
					icon = redIcon;
					textFg = LAFSettings.getLabelFgColorDisabled();
				}
			} 
			if (text == null || text.length() == 0) {
				text = " ";
			}
			setText(text);
			setIcon(icon);
			setForeground(textFg);
		}
	}

    /**
     * Plain text field used for symbols and free-text strategy values; ten columns by default.
     */
    private class DefaultField extends NTextField {
        DefaultField() {
            this(10);
        }

        DefaultField(int columns) {
            super(columns);
        }
    } 
    
    // displays the Leg Order data as the orders are sent, modified and filled 
    private class OrderSummaryPanel extends JPanel
    {
        /**
         * Legs are numbered 1 and 2 here; updateLegQuantityValues ignores other numbers.
         */
        private JLabel leg1SizeLabel = null;
        private JLabel leg1SizeField = null;
        private JLabel leg1FilledLabel = null;
        private JLabel leg1FilledField = null;
        private JLabel leg1LeavesLabel = null;
        private JLabel leg1LeavesField = null;

        private JLabel leg2SizeLabel = null;
        private JLabel leg2SizeField = null;
        private JLabel leg2FilledLabel = null;
        private JLabel leg2FilledField = null;
        private JLabel leg2LeavesLabel = null;
        private JLabel leg2LeavesField = null;

        OrderSummaryPanel()
        {
            super();
            initComponents();
            View.changeFontStatic(this, prefs.getViewFont());
        }
        
        private void initComponents()
        {
            JLabel leg1 = new JLabel("Leg 1");
            JLabel leg2 = new JLabel("Leg 2");

            String sizeLabel = "Order Size:";
            leg1SizeLabel = new JLabel(sizeLabel);
            leg1SizeField = new JLabel();
            
            String execLabel = "Completed:";
            leg1FilledLabel = new JLabel(execLabel);
            leg1FilledField = new JLabel();
            
            String leavesLabel = "Leaves:";
            leg1LeavesLabel = new JLabel(leavesLabel);
            leg1LeavesField = new JLabel();

            // leg 2
            leg2SizeLabel = new JLabel(sizeLabel);
            leg2SizeField = new JLabel();
            leg2FilledLabel = new JLabel(execLabel);
            leg2FilledField = new JLabel();
            leg2LeavesLabel = new JLabel(leavesLabel);
            leg2LeavesField = new JLabel();
            
            leg1LeavesField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1FilledField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1SizeField.setForeground(LAFSettings.getReadOnlyLabelColor());
              
            leg2LeavesField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2FilledField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2SizeField.setForeground(LAFSettings.getReadOnlyLabelColor());
            						
            setLayout(new FormLayout(
                    "5dlu, default, 6dlu, default, 1px, fill:[10dlu,default], 4dlu, default, 1px, fill:[10dlu,default], " +
                    	"4dlu, default, 1px, fill:[10dlu,default], 5dlu", 
                    "3dlu, default, 3dlu, default, 3dlu"));
            
            // leg 1 
            add(leg1, cell.xy(2, 2));
            add(leg1SizeLabel, cell.xy(4, 2));
            add(leg1SizeField, cell.xy(6, 2));

            add(leg1FilledLabel, cell.xy(8, 2));
            add(leg1FilledField, cell.xy(10, 2));

            add(leg1LeavesLabel, cell.xy(12, 2));
            add(leg1LeavesField, cell.xy(14, 2));

            // leg 2
            add(leg2, cell.xy(2, 4));
            add(leg2SizeLabel, cell.xy(4, 4));
            add(leg2SizeField, cell.xy(6, 4));

            add(leg2FilledLabel, cell.xy(8, 4));
            add(leg2FilledField, cell.xy(10, 4));

            add(leg2LeavesLabel, cell.xy(12, 4));
            add(leg2LeavesField, cell.xy(14, 4));
            
            setBorder(ViewDefaults.getTitleBorder());            
        }
		
		public void dispose()
		{		
		}
        
        /**
         * Shows the original, completed and leaves quantities for one leg.
         */
        public void updateLegQuantityValues(int legNumber, int origQty, int leavesQty, int completedQty)
        {
            if (legNumber == 1) {
                leg1SizeField.setText(Integer.toString(origQty));
                leg1FilledField.setText(Integer.toString(completedQty));
                leg1LeavesField.setText(Integer.toString(leavesQty));
            } else if (legNumber == 2) {
                leg2SizeField.setText(Integer.toString(origQty));
                leg2FilledField.setText(Integer.toString(completedQty));
                leg2LeavesField.setText(Integer.toString(leavesQty));                
            }
            leg1SizeField.invalidate();
            validate();
            repaint();
        }        
    }

    /**
     * Shows the target order behind each leg and checks leg sizes against what the targets have
     * left.
     */
    private class TargetSummaryPanel extends JPanel
    {
        /**
         * Last target loaded for each leg; the size check reads them.
         */
        private NTarget target1 = null;
        private NTarget target2 = null;
        
        private JLabel leg1SideField = null;
        private JLabel leg1SizeField = null;
        private JLabel leg1LeavesField = null;
        private JLabel leg1PriceField = null;
        private JLabel leg1RefIdField = null;
        private JLabel leg1ErrorLabel = null;
        
        private JLabel leg2SideField = null;
        private JLabel leg2SizeField = null;
        private JLabel leg2LeavesField = null;
        private JLabel leg2PriceField = null;
        private JLabel leg2RefIdField = null;
        private JLabel leg2ErrorLabel = null;

        TargetSummaryPanel()
        {
            super();
            initComponents();
            View.changeFontStatic(this, prefs.getViewFont());
        }
        
        private void initComponents()
        {
            JLabel leg1 = new JLabel("Target 1");
            JLabel leg2 = new JLabel("Target 2");

            String sizeLabel = "TgtQty:";
            JLabel leg1SizeLabel = new JLabel(sizeLabel);
            
            String leavesLabel = "TgtLvsQty:";
            JLabel leg1LeavesLabel = new JLabel(leavesLabel);

            String priceLabel = "TgtPx:";
            JLabel leg1PriceLabel = new JLabel(priceLabel);

            String refIdLabel = "TgtRefID:";
            JLabel leg1RefIdLabel = new JLabel(refIdLabel);
            leg1SideField = new JLabel();
            leg1SizeField = new JLabel();
            leg1LeavesField = new JLabel();
            leg1PriceField = new JLabel();
            leg1RefIdField = new JLabel();
         
            // leg 2
            JLabel leg2SizeLabel = new JLabel(sizeLabel);
            
            JLabel leg2LeavesLabel = new JLabel(leavesLabel);
            
            JLabel leg2PriceLabel = new JLabel(priceLabel);
            
            JLabel leg2RefIdLabel = new JLabel(refIdLabel);
            
            leg2SideField = new JLabel();
            leg2SizeField = new JLabel();
            leg2LeavesField = new JLabel();
            leg2PriceField = new JLabel();
            leg2RefIdField = new JLabel();

            leg1ErrorLabel = new JLabel();
            leg2ErrorLabel = new JLabel();
            
            leg1ErrorLabel.setForeground(Color.MAGENTA);
            leg2ErrorLabel.setForeground(Color.MAGENTA);
            
            leg1SideField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1SizeField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1LeavesField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1PriceField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1RefIdField.setForeground(LAFSettings.getReadOnlyLabelColor());
            
            leg2SideField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2SizeField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2LeavesField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2PriceField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2RefIdField.setForeground(LAFSettings.getReadOnlyLabelColor());
            
            NSwingUtils.setOpaque(leg1SideField, true);
            NSwingUtils.setOpaque(leg2SideField, true);

    	    leg1SideField.setBackground(getSideBgColor(1));
    	    leg1SideField.setForeground(getSideFgColor(1));
    	    leg2SideField.setBackground(getSideBgColor(2));
    	    leg2SideField.setForeground(getSideFgColor(2));

            int insetLR = ScaleUtil.deriveSize(3);
    	    leg1SideField.setBorder(BorderFactory.createEmptyBorder(0, insetLR, 0, insetLR));
    	    leg2SideField.setBorder(BorderFactory.createEmptyBorder(0, insetLR, 0, insetLR));
            
            setLayout(new FormLayout(
                    "5dlu, default, 4dlu, default, 1dlu, default, 4dlu, default, 1dlu, fill:[10dlu,default], " +
                    	"4dlu, default, 1dlu, fill:[5dlu,default], 4dlu, default, 1dlu, fill:[10dlu,default], " +
                    	"4dlu, default, 1dlu, default, 5dlu, fill:default:grow, 5dlu",
                    "3dlu, default, 3dlu, default, 3dlu"));
            
            // leg 1
            add(leg1, cell.xy(2, 2));
            add(leg1SideField, cell.xy(6, 2));
            add(leg1SizeLabel, cell.xy(8, 2));
            add(leg1SizeField, cell.xy(10, 2));

            add(leg1LeavesLabel, cell.xy(12, 2));
            add(leg1LeavesField, cell.xy(14, 2));

            add(leg1PriceLabel, cell.xy(16, 2));
            add(leg1PriceField, cell.xy(18, 2));

            add(leg1RefIdLabel, cell.xy(20, 2));
            add(leg1RefIdField, cell.xy(22, 2));
            
            add(leg1ErrorLabel, cell.xy(24, 2));
            
            // leg 2
            add(leg2, cell.xy(2, 4));
            add(leg2SideField, cell.xy(6, 4));

            add(leg2SizeLabel, cell.xy(8, 4));
            add(leg2SizeField, cell.xy(10, 4));

            add(leg2LeavesLabel, cell.xy(12, 4));
            add(leg2LeavesField, cell.xy(14, 4));

            add(leg2PriceLabel, cell.xy(16, 4));
            add(leg2PriceField, cell.xy(18, 4));

            add(leg2RefIdLabel, cell.xy(20, 4));
            add(leg2RefIdField, cell.xy(22, 4));
            
            add(leg2ErrorLabel, cell.xy(24, 4));
            
            setBorder(ViewDefaults.getTitleBorder());    
        }
		
		public void dispose()
		{	
		}
        
        /**
         * A hidden panel ignores updates. Each leg's target goes to the row for its leg index.
         */
        public void updateTargets(PairsOrderData pairsData)
        {
            if (!isVisible()) {
                return;
            }

            for (PairsOrderData.PairsLegOrderData legData : pairsData.getPairsLegsOrderData()) {
                NTarget target = legData.getTarget();
    			loadTargetInfo(target, legData.getLegIndex());
            }
        }

        /**
         * Leg index 0 fills row 1 and any other index row 2. A null target blanks the row;
         * otherwise side, quantities, price and reference ID are shown, and the sizes are checked
         * again.
         */
        private void loadTargetInfo(NTarget target, int legIndex)
        {
            JLabel legSideField = null;
            JLabel legSizeField = null;
            JLabel legLeavesField = null;
            JLabel legPriceField = null;
            JLabel legRefIdField = null;
            
            if (legIndex == 0) {
                target1 = target;
                legSideField = leg1SideField;
                legSizeField = leg1SizeField;
                legLeavesField = leg1LeavesField;
                legPriceField = leg1PriceField;
                legRefIdField = leg1RefIdField;
            } else {
                target2 = target;
                legSideField = leg2SideField;
                legSizeField = leg2SizeField;
                legLeavesField = leg2LeavesField;
                legPriceField = leg2PriceField;
                legRefIdField = leg2RefIdField;
            }
            
            if (target == null) { // clear out the fields
                legSideField.setText("   ");
                legSizeField.setText("   ");
                legLeavesField.setText("   ");
                legPriceField.setText("   ");
                legRefIdField.setText("   ");
            } else {
                legSideField.setText(target.getSideString());
                legSizeField.setText(Integer.toString(target.getOrderQty()));
                legLeavesField.setText(Integer.toString(target.getLeavesQuantity()));
                legSideField.setBackground(getSideBgColor(target.getSide()));
                legSideField.setForeground(getSideFgColor(target.getSide()));
                
                double price = target.getPrice();
                // A price within 0.000000005 of zero is shown as MKT.
                boolean targetIsMKT = (price > -0.000000005d && price < 0.000000005d);
                String priceStr = "MKT";
                if (targetIsMKT == false) {
                    SymbolData symbolData = target.getSymbolData();
                    // Without usable symbol data the price cannot be formatted and is left blank.
                    if (symbolData == null || target.isTmpSymbolData()) {
                        priceStr = "   ";
                    } else {
                        priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(price,
							symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                    }
                }
                legPriceField.setText(priceStr);
                
                legRefIdField.setText(target.getUserRefID());
            }
            
            validateOrderSizeTargetSize();
        }
        
        public void legSizeChanged()
        {
            validateOrderSizeTargetSize();
        }  
        
        /**
         * Checks leg sizes against the targets and enables the buttons to match. On a change
         * ticket only the increase over the leg's original size must fit: original 100, new 150
         * and 30 available gives an increase of 50, which is over 30, so the leg is flagged. A
         * completed leg also disables Change. On other tickets the whole leg size must fit, and a
         * target that is null, has no leaves or is completed counts as unavailable.
         */
        private void validateOrderSizeTargetSize()
        {
            boolean isValid = true;
            int leg1Size = getLegSize(0);
            int leg2Size = getLegSize(1);
            
            leg1ErrorLabel.setText(" ");
            leg2ErrorLabel.setText(" ");
            if (isChangeTicket()) {
                if (pairsChangeOrderMsg != null) {
                    
                    if (pairsChangeOrderMsg.isLegOrderComplete(0)) {
                        isValid = false;
                    }
                    
                    if (target1 != null) {
                        int leg1OrigSize = pairsChangeOrderMsg.getLegOrigSize(0);
                        int diffSize = leg1Size - leg1OrigSize;
                        int target1AvailSize = (int)PairsUtil.getTargetAvailableSize(target1);
                        // A decrease or no change can never overfill.
                        if ( (diffSize > 0) && (diffSize > target1AvailSize) ) {
                            leg1ErrorLabel.setText("Leg Size would overfill Target");
                            isValid = false;
                        }
                    }
                    
                    if (pairsChangeOrderMsg.isLegOrderComplete(1)) {
                        isValid = false;
                    }
                    
                    if (target2 != null) {
                        int leg2OrigSize = pairsChangeOrderMsg.getLegOrigSize(1);
                        int diffSize = leg2Size - leg2OrigSize;
                        int target2AvailSize = (int)PairsUtil.getTargetAvailableSize(target2);
                        if ( (diffSize > 0) && (diffSize > target2AvailSize) ) {
                            leg2ErrorLabel.setText("Leg Size would overfill Target");
                            isValid = false;
                        }
                    }
                    
                    leg1ErrorLabel.invalidate();
                    leg2ErrorLabel.invalidate();
                    validate();
                    repaint();
                
                    setSendButtonEnabled(isValid);
                }
                
            } else { // buy/sell pair
                if (target1 == null || target1.getLeavesQuantity() == 0 || TargetUtil.isTargetCompleted(target1.getOEMessage())) {
                    leg1ErrorLabel.setText("Target is no longer available");
                    isValid = false;
                } else {
                    int target1AvailSize = (int)PairsUtil.getTargetAvailableSize(target1);
                    if (leg1Size > target1AvailSize) {
                        leg1ErrorLabel.setText("Leg Size would overfill Target");
                        isValid = false;
                    }
                }
    
                if (target2 == null || target2.getLeavesQuantity() == 0 || TargetUtil.isTargetCompleted(target2.getOEMessage())) {
                    leg2ErrorLabel.setText("Target is no longer available");
                    isValid = false;
                } else {
                    int target2AvailSize = (int)PairsUtil.getTargetAvailableSize(target2);
                    if (leg2Size > target2AvailSize) {
                        leg2ErrorLabel.setText("Leg Size would overfill Target");
                        isValid = false;
                    }
                }
    
                leg1ErrorLabel.invalidate();
                leg2ErrorLabel.invalidate();
                validate();
                repaint();
            
                // On target tickets, Send and Cancel follow the check together.
                setSendButtonEnabled(isValid);
                setCancelButtonEnabled(isValid);
            }
        }
    }
    
    /**
     * Wrapper for the leg symbol text field. It remembers whether the field had focus when Enter
     * was pressed, so the resolved symbol can be selected once it arrives.
     */
    private class SymbolField extends FieldWrapper {
        private DefaultField defaultField;
        private boolean hadFocus = false;
        
        SymbolField() {
            super(new DefaultField(10));
            this.defaultField = (DefaultField)comp;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            saveHadFocusState();
            super.actionPerformed(e);
        }

        public void saveHadFocusState()
        {
            this.hadFocus = defaultField.hasFocus();
        }
        
        /**
         * Selects the text if the field has focus now, or had it when the symbol was submitted,
         * then forgets the remembered state.
         */
        public void selectAllIfHasFocused() 
        {
            if (defaultField.hasFocus() || hadFocus) {
                defaultField.selectAll();
            }
            hadFocus = false;
        }
        
        /**
         * Shows the display symbol; null clears the field.
         */
        public void setSymbol(SymbolData sd) {
            if (sd != null) {
                super.setValue(sd.getDisplaySymbolString());
            } else {
                clearSymbol();
            }
        }
        
        public void clearSymbol() {
            hadFocus = false;
            this.defaultField.setText(null);
        }
    }

    /**
     * Shows the symbol's exchange name in upper case after the leg symbol.
     */
    private class SymbolExchangeField extends JLabel {
        SymbolExchangeField() {
            setText(null);
            setBorder(BorderFactory.createEmptyBorder());
        }

        public void setSymbolData(SymbolData sd) {
            String exchange = null;
            if (sd != null) {
                ExchangeCode code = SymbolDataUtil.getSymbolExchangeCode(sd);
                if (code != null) {
                    String name = code.getExchangeName();
                    if (name != null) {
                        exchange = name.toUpperCase();
                    }
                }
            }
            setText(exchange);
        }

        /**
         * Null becomes empty, and one trailing space is always added.
         */
        public void setText(String text) {
            if (text != null) {
                text = text.trim();
            }
            if (text == null) text = "";
            super.setText(text + " ");
            revalidate();
        }

    }


    /**
     * Wrapper for different field types
     * Allows the dialogs to blindly populate different control types
     */

    private class FieldWrapper implements ActionListener, FocusListener, ChangeListener, ItemListener {
        /**
         * fxcomp is the strategy component, or null for plain Swing fields; comp is the control
         * that listeners are attached to.
         */
        protected FXComponent fxcomp;
        protected JComponent comp;
        protected JComponent labelComp;
        protected VSpacer vspacer = new VSpacer();
        /**
         * Leg index and attribute name that edits are written to; leg -1 means the basket.
         */
        protected int leg = -1;
        protected String attrName;
        /**
         * suppressAction blocks commits during setValueQuietly. enableCommit turns commits off
         * entirely, as for the leg size spinner.
         */
        protected boolean suppressAction = false;
        protected boolean enableCommit = true; // when false, edits are not committed

        FieldWrapper(FXComponent fxComp) {
            fxcomp = fxComp;
            comp = fxComp.getFieldComponent();
            // For a wrapped spinner whose field component is not itself a JSpinner, the inner
            // spinner is used for values and listeners.
            if (fxcomp instanceof FXCompSpinnerBase && !(comp instanceof JSpinner)) {
                // if this is a wrapped spinner, find the underlying spinner
                comp = ((FXCompSpinnerBase) fxcomp).getSpinner();
            }
            addListeners();
        }

        FieldWrapper(JComponent comp) {
            fxcomp = null;
            this.comp = comp;
            addListeners();
        }

        /**
         * Builds the label once. A strategy label is reused and padded with spaces unless it
         * already starts with one. Otherwise a label is made from the display name, but only for a
         * visible component, so hidden fields get no label.
         */
        private void initFieldLabel(String fieldName) {
            if (labelComp == null) {
                JComponent label = null;
                String text = null;
                if (fxcomp != null) {
                    label = fxcomp.getFieldLabel();
                    if (label instanceof JLabel) {
                        text = ((JLabel) label).getText();
                        if (!text.startsWith(" ")) {
                            text = " " + text + " ";
                        }
                        ((JLabel) label).setText(text);
                    }
                }
                if (label == null) {
                    if (getComponent() != null && getComponent().isVisible()) {
                        String displayName = getFieldDisplayName(fieldName);
                        label = new InsetLabel(displayName);
                    }
                }
                labelComp = label;
            }
        }

        public JComponent getFieldLabel(String fieldName) {
            initFieldLabel(fieldName);
            return labelComp;
        }

        public JComponent getFieldLabel(String fieldName, boolean showRequiredIcon) {
            initFieldLabel(fieldName);
            // When the required icon is not wanted, it is removed from the shared label itself.
            if (labelComp instanceof JLabel && !showRequiredIcon) {
                ((JLabel) labelComp).setIcon(null);
            }
            return labelComp;
        }

        /**
         * Hides or shows the control, its label and its spacer together.
         */
        public void setFieldVisible(String fieldName, boolean isVisible) {
            JComponent fieldComp = getComponent();
            if (fieldComp != null) fieldComp.setVisible(isVisible);
            JComponent fieldLabel = getFieldLabel(fieldName);
            if (fieldLabel != null) fieldLabel.setVisible(isVisible);
            if (vspacer != null) vspacer.setVisible(isVisible);
        }

        public ParameterT getParameter() {
            if (fxcomp != null) return fxcomp.getParameter();
            return null;
        }

        public JComponent getComponent() {
            return comp;
        }

        public JComponent getFieldVerticalSpacer() {
            return vspacer;
        }

        public void dispose() {
            // detach listeners from the component
            removeListeners();
        }
        public void setName(String name) {
            comp.setName(name);
        }

        /**
         * Text fields commit on Enter and on focus loss, combos on selection, spinners on change,
         * and buttons on item change. A component that matches none of these, such as a plain
         * JLabel placeholder, gets no listener and never commits.
         */
        private void addListeners() {

            if (comp instanceof JTextField) {
                ((JTextField) comp).addActionListener(this);
                ((JTextField) comp).addFocusListener(this);
            } else if (comp instanceof JComboBox) {
                ((JComboBox) comp).addActionListener(this);
            } else if (comp instanceof JSpinner) {
                ((JSpinner) comp).addChangeListener(this);
            } else if (comp instanceof AbstractButton) {
                ((AbstractButton) comp).addItemListener(this);
            } else if (fxcomp instanceof FXCompSpinnerBase) {
                JSpinner spinner = ((FXCompSpinnerBase) fxcomp).getSpinner();
                if (spinner != null) {
                    spinner.addChangeListener(this);
                }
            }
        }

        private void removeListeners() {
            if (comp instanceof JTextField) {
                ((JTextField) comp).removeActionListener(this);
                ((JTextField) comp).removeFocusListener(this);
            } else if (comp instanceof JComboBox) {
                ((JComboBox) comp).removeActionListener(this);
            } else if (comp instanceof JSpinner) {
                ((JSpinner) comp).removeChangeListener(this);
            } else if (comp instanceof AbstractButton) {
                ((AbstractButton) comp).removeItemListener(this);
            } else if (fxcomp instanceof FXCompSpinnerBase) {
                JSpinner spinner = ((FXCompSpinnerBase) fxcomp).getSpinner();
                if (spinner != null) {
                    spinner.removeChangeListener(this);
                }
            }
        }

        /**
         * Only text fields are enabled or disabled here; other components are left unchanged.
         */
        public void setEnabled(boolean isEnabled) {
            if (comp instanceof JTextField) {
                ((JTextField) comp).setEnabled(isEnabled);
            }
        }


        public void setValue(Object value) {
            setValueInternal(value);
        }

        /**
         * Sets the value without writing it back into the pair.
         */
        public void setValueQuietly(Object value) {
            suppressAction = true;
            setValueInternal(value);
            suppressAction = false;
        }

        /**
         * Strategy components take the value through setControlValue, and sized or priced spinners
         * through their own setters. Errors are logged, not thrown.
         */
        private void setValueInternal(Object value) {
            try {
                if (fxcomp != null) {
                    fxcomp.setControlValue(value);
                } else if (comp instanceof JComboBox) {
                    JComboBox combo = (JComboBox) comp;
                    combo.setSelectedItem(value);
                } else if (comp instanceof JTextField) {
                    if (value != null) {
                        ((JTextField) comp).setText(value.toString());
                    } else {
                        ((JTextField) comp).setText(null);
                    }
                } else if (comp instanceof JSpinner) {
                    if (value instanceof Number) {
                        if (comp instanceof SizeIncrementEditor) {
                            ((SizeIncrementEditor) comp).setDouble(((Number) value).intValue());
                        } else if (comp instanceof PriceIncrementEditor) {
                            ((PriceIncrementEditor) comp).setPrice(((Number) value).doubleValue());
                        } else {
                            ((JSpinner) comp).setValue(value);
                        }
                    } else {
                        ((JSpinner) comp).setValue(value);
                    }
                }
            } catch (Exception ex) {
                error(ex.getMessage(), ex);
            }
        }

        /**
         * Reads the value after committing pending edits. A spinner parse error is printed and the
         * spinner's current value is returned. Doubles pass through PairsPricer.roundValue with
         * 10.
         */
        public Object getValueCommit() {
            Object value = null;

            if (fxcomp != null) {
                value = fxcomp.getControlValue();
            } else if (comp instanceof JComboBox) {
                JComboBox combo = (JComboBox) comp;
                value = combo.getSelectedItem();
            } else if (comp instanceof JTextField) {
                JTextField field = (JTextField) comp;
                value = emptyIfNull(field.getText());
            } else if (comp instanceof JSpinner) {
                try {
                    ((JSpinner) comp).commitEdit();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                value = ((JSpinner) comp).getValue();
            }
            if (value instanceof Double) {
                value = PairsPricer.roundValue((Double)value, 10);
            }
            return value;
        }

        /**
         * Reads without committing. Plain combo selections come back as strings.
         */
        public Object getValueNoCommit() {
            JComponent field = comp;
            boolean handled = false;
            Object value = null;

            if (fxcomp != null) {
                field = fxcomp.getFieldComponent();
                value = fxcomp.getControlValueNoCommit();
                handled = true;
            }
            if (!handled) {
                if (field instanceof JComboBox) {
                    JComboBox combo = (JComboBox) field;
                    value = combo.getSelectedItem();
                    if (value != null) value = value.toString();
                } else if (field instanceof JTextField) {
                    JTextField textfield = (JTextField) comp;
                    value = emptyIfNull(textfield.getText());
                } else if (field instanceof JSpinner) {
                    value = ((JSpinner) field).getValue();
                }
            }
            if (value instanceof Double) {
                value = PairsPricer.roundValue((Double)value, 10);
            }
            return value;
        }

        /**
         * Spinners keep their value.
         */
        public void clearValue() {
            if (fxcomp != null) {
                fxcomp.setControlValue(null);
            } else if (comp instanceof JTextField) {
                ((JTextField) comp).setText("");
            } else if (comp instanceof JComboBox) {
                ((JComboBox) comp).setSelectedItem(null);
            } else if (comp instanceof JSpinner) {
            }
        }

        public void setEnableCommit(boolean enable) {
            enableCommit = enable;
        }

        public void setLegInfo(int leg, String attrName) {
            this.leg = leg;
            this.attrName = attrName;
        }

        public void focusGained(FocusEvent e) {
            if (comp instanceof JTextField) {
                ((JTextField) comp).selectAll();
            }
        }

        public void focusLost(FocusEvent e) {
            commitEdit();
        }

        public void actionPerformed(ActionEvent e) {
            commitEdit();
        }

        public void stateChanged(ChangeEvent e) {
            commitEdit();
        }

        public void itemStateChanged(ItemEvent e) {
            commitEdit();
        }

        /**
         * Writes the committed value to the pair and the rule data, unless the write is
         * suppressed, commits are off or the ticket is loading.
         */
        protected void commitEdit() {
            if (suppressAction || !enableCommit || loading) return;
            setHasChanges(true);
            Object value = getValueCommit();
            setValueAt(leg, attrName, value);
        }

        /*
        * Fixed-height spacer placed between field rows
        */
        private class VSpacer extends JComponent {
            /**
             * Width at least 1 pixel and height fixed to ROW_SPACING for every size query, so the
             * layout cannot stretch or squeeze it.
             */
            int vspace = ROW_SPACING;

            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                if (dim.width < 1) dim.width = 1;
                dim.height = vspace;
                return dim;
            }

            public Dimension getMinimumSize() {
                Dimension dim = super.getMinimumSize();
                if (dim.width < 1) dim.width = 1;
                dim.height = vspace;
                return dim;
            }

            public Dimension getMaximumSize() {
                Dimension dim = super.getMaximumSize();
                if (dim.width < 1) dim.width = 1;
                dim.height = vspace;
                return dim;
            }
        }

    }

    /**
     * Combo for attributes whose handler lists the allowed values.
     */
    private class ComboBoxField extends JComboBox {
        public ComboBoxField(Object[] items) {
            super(new DefaultComboBoxModel(items));
        }
    }

    /**
     * Shared by all legs and tickets, so every subscribe request gets a distinct number.
     */
    private static AtomicInteger seqeunceIDs = new AtomicInteger(0);

    /**
     * Symbol exchange resolution
     */
    private class LegSymbolManager implements NSymbolChangedListener, SymbolExchangeReplyListener {
        /**
         * Resolves a leg's typed symbol into symbol data. subscribe draws a request number;
         * resolveSymbolConflict may add a default exchange or ask the server for the exchange
         * list; updateItem and subscribeNow register with the portfolio only if no newer request
         * has replaced the one being answered. The first symbol data notification then goes to
         * LegInfo.setLegSymbolData. If a user types A and then B, requests 5 and 6 are drawn and a
         * late answer for 5 is ignored.
         */
        private LegInfo legInfo;
        private String subscribeSymbol;
        private SymbolData symbolData;
        private int errorCode = 0;
        /**
         * Number of the latest request; answers carrying any other number are dropped.
         */
        private AtomicInteger currentSequenceID = new AtomicInteger(0);
        /**
         * Only the first symbol-data event after subscribing is passed on.
         */
        private AtomicBoolean wasNotified = new AtomicBoolean(false);

        public LegSymbolManager(LegInfo legInfo) {
            this.legInfo = legInfo;
        }

        public void dispose() {
            // Zero never matches a drawn number, which starts at 1, so answers still in flight are
            // ignored.
            currentSequenceID.set(0);
            unsubscribe();
            legInfo = null;
        }

        private void notifySymbolComplete() {
            if (errorCode == 0) {
                print("Symbol complete for Leg" + (legInfo.legIndex + 1) + " for subscribe symbol " + subscribeSymbol);
            } else {
                print("Symbol error " + errorCode + " ("  + "0x" + Integer.toHexString(errorCode) + ") for Leg" + (legInfo.legIndex + 1)
                        + " for subscribe symbol " + subscribeSymbol);
            }
            legInfo.setLegSymbolData(symbolData, subscribeSymbol, errorCode);
        }

        private void notifyQuoteUpdate() {
            if (symbolData != null) {
                updateQuotesTimer.setHasChanges();
            }
        }

        /**
         * Drops the current subscription and state. The portfolio listener is removed against the
         * last symbol data, so removal happens only once data has arrived.
         */
        public void unsubscribe() {
            SymbolData prev = symbolData;
            symbolData = null;
            subscribeSymbol = null;
            wasNotified.set(false);
            errorCode = 0;
            if (prev != null) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(prev, this);
            }
        }

        /**
         * Starts a new request for the typed text, superseding any request in flight.
         */
        public void subscribe(String inSymbol) {
            print("Resolve exchange conflicts: Leg" + (legInfo.legIndex + 1) + " for symbol text " + inSymbol);
            int seqId = seqeunceIDs.incrementAndGet();
            currentSequenceID.set(seqId);
            String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(inSymbol);
            resolveSymbolConflict(subscribeSymbol, seqId);
        }

        /**
         * Acts only for the latest request: it drops the old subscription and listens on the new
         * subscribe string.
         */
        private void subscribeNow(String inSymbol, int sequenceID) {
            if (currentSequenceID.get() == sequenceID) {
                unsubscribe();
                print("Subscribe: Leg" + (legInfo.legIndex + 1) + " to symbol " + inSymbol);
                String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(inSymbol);
                SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
                this.subscribeSymbol = subscribeSymbol;
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
            }
        }

        /**
         * -1 sets every bit, so this listener receives all change types.
         */
        public int getChangeTypeMask() {
            return -1;
        }

        /**
         * Events with bit 1 set in their type carry symbol data and complete the subscription
         * once. All other events count as quote updates and flag the refresh timer.
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if ((event.getType() & 1) != 0) {
                SymbolData symbolData = event.getSymbolData();
                if (symbolData != null && wasNotified.compareAndSet(false, true)) {
                    errorCode = event.getError();
                    this.symbolData = symbolData;
                    subscribeSymbol = initSubscribedSymbolString(symbolData);
                    notifySymbolComplete();
                }
            } else {
                notifyQuoteUpdate();
            }
        }

        /**
         * Builds the subscribe string saved for the leg. Options take the complete symbology
         * string from valid symbol info. Other symbols with valid info are rebuilt with id type
         * "BLT" for Bloomberg symbols, or "T" plus any exchange. Without valid info, completed
         * data adds its exchange to the plain string.
         */
        private String initSubscribedSymbolString(SymbolData sd) {
            if (sd == null) return null;
            String symbolSaveString = sd.getSubscribedSymbolString();
            TSymInfo tsym = sd.getTSymInfo();
            if (sd.isOption()) {
                if (tsym != null && tsym.getErrorCode() == 0) {
                    SymbologyInfo info = tsym.getCompleteSymbologyInfo();
                    if (info != null) {
                        symbolSaveString = info.getSubscribedString();
                    }
                }
            } else {
                if (tsym != null && tsym.getErrorCode() == 0) {
                    SymbologyInfo info = new SymbologyInfo();
                    if (tsym.isBloombergSymbol()) {
                        info.setIdType("BLT");
                        info.setSymbologySymbolString(tsym.getSymbol());
                    } else {
                        info.setIdType("T");
                        info.setSymbologySymbolString(tsym.getSymbol());
                        if (tsym.getExchangeInt() != 0) {
                            info.setExchangeCode(tsym.getExchangeInt());
                        }
                    }
                    info.updateSubscribedString();
                    symbolSaveString = info.getSubscribedString();
                } else if (sd.isRequestComplete()) {
                    if (sd.getExchangeInt() != 0) {
                        SymbologyInfo info = new SymbologyInfo(symbolSaveString);
                        info.setExchangeCode(sd.getExchangeInt());
                        info.updateSubscribedString();
                        symbolSaveString = info.getSubscribedString();
                    }
                }
            }
            return symbolSaveString;
        }

        /*
         * Used for exchange conflict handling
         */

        private void resolveSymbolConflict(String newSubscribeSymbol, Integer sequenceID) {
            // Empty input does nothing.
            if (newSubscribeSymbol != null && newSubscribeSymbol.length() > 0) {
                SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(newSubscribeSymbol);
                String exchangeStr = subscribedSymbologyInfo.getExchangeCode();
                boolean foundDefaultExchange = false;
                boolean symbolConflictEnabled = false;
                // When the text names no exchange and the conflict feature is enabled, the
                // settings list of "symbol,exchange" entries is searched; an entry "XYZ,EX" adds
                // exchange EX to a typed XYZ.
                if (exchangeStr == null || exchangeStr.length() == 0) {
                    // first check the symbol conflict mappings in the settings
                    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
                    SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
                    if (settingsData != null) {
                        symbolConflictEnabled = settingsData.getBoolean("FeatureEnabled", false);
                    }
                    settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
                    if (symbolConflictEnabled && settingsData != null) {
                        int symbolCount = settingsData.getInt("SymbolCount", 0);
                        for (int i = 0; i < symbolCount; i++) {
                            String symbolExchStr = settingsData.get("Symbol_" + i, "");
                            int commaIndex = symbolExchStr.indexOf(',');
                            // Each entry is split at its first comma.
                            String symbolStr = symbolExchStr.substring(0, commaIndex);
                            if (subscribedSymbologyInfo.getDisplayString().equals(symbolStr)) {
                                String defaultExchangeStr = symbolExchStr.substring(commaIndex + 1);
                                newSubscribeSymbol = SymbologyInfo.addExchangeToPipedSymbolString(newSubscribeSymbol, defaultExchangeStr);
                                foundDefaultExchange = true;
                                break;
                            }
                        }
                    }
                }

                // If there is still no exchange, a non-option symbol triggers an exchange list
                // request to the server when conflict handling is on and not turned off by the
                // dontCheckMultipleExchanges property; the reply arrives through updateItem.
                // Otherwise the symbol is subscribed as it stands.
                if ((exchangeStr == null || exchangeStr.length() == 0) && !subscribedSymbologyInfo.isOption() && !foundDefaultExchange) {
                    if (symbolConflictEnabled && !Boolean.getBoolean("dontCheckMultipleExchanges")) {
                        UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(subscribedSymbologyInfo.getSubscribedString(), new SymbolExchangeRequestListener(PairsTicket.this, 0, subscribedSymbologyInfo, sequenceID,this));
                    } else {
                        updateItem(newSubscribeSymbol, sequenceID);
                    }
                } else {
                    updateItem(newSubscribeSymbol, sequenceID);
                }
            }
        }


        /**
         * Called both by the exchange request reply and directly; the pass-through value is the
         * request number.
         */
        public boolean updateItem(String updatedSymbol, Object passThruParams) {
            if (updatedSymbol != null) {

                Integer sequenceID = (Integer) passThruParams;
                subscribeNow(updatedSymbol, sequenceID);
                return true;
            }
            return false;
        }
    }

    /*
    * Internal Class for each Leg
    */
    public class LegInfo {

        /**
         * Holds one leg's controls and state: side, symbol, size, order type and price, short
         * locate, strategy fields and symbol subscription.
         */
        private String legNumString = null;
        private final JLabel sideLabel = new InsetLabel("Side");
        private final JLabel symbolLabel = new InsetLabel(OrderEntryStrings.SYMBOL_STRING);
        private final JLabel sizeLabel = new InsetLabel(LEG_SIZE_LBL);
        private SideToggleButton sideToggle = null;
        private final ShortLocateField shortLocateField = new ShortLocateField();
        private final SymbolField symbolField = new SymbolField();
        private final SymbolExchangeField symbolExchangeField = new SymbolExchangeField();

        /**
         * The size wrapper never commits into the pair; getLegSize reads sizes on demand.
         */
        private final SpinnerSkin.StyledSizeSpinner sizeSpinner = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
        private final FieldWrapper sizeField = new FieldWrapper(sizeSpinner);
        private final int legIndex;
        /**
         * Side codes this leg takes on setup and on unwind.
         */
        private final int legSetupSide;
        private final int legUnwindSide;
        private LAFOrderColors.SideEnum[] setupSides;
        private LAFOrderColors.SideEnum[] unwindSides;
        private AtomicBoolean isDisposed = new AtomicBoolean(false);

        public LegInfo(int legIndex, int legSetupSide, int legUnwindSide, LAFOrderColors.SideEnum[] setupSides, LAFOrderColors.SideEnum[] unwindSides) {
            this.legIndex = legIndex;
            this.legSetupSide = legSetupSide;
            this.legUnwindSide = legUnwindSide;
            this.setupSides = setupSides;
            this.unwindSides = unwindSides;
            legNumString = "Leg " + (legIndex + 1);
            sideToggle = new SideToggleButton(setupSides);
            symbolField.setLegInfo(legIndex, "Symbol");
            sizeField.setLegInfo(legIndex, "Size");

            // The order type and price controls take the leg number text for their log messages.
            orderTypePrice = new OrderTypeLimitPrice(legIndex, legNumString, this);

            legSymbolManager = new LegSymbolManager(this);

            initComponents();
            addListeners();
            setComponentNames();
        }

        public void updateSideAfterSend(int side, String shortLocate){
            if (isTargetTicket()) {
                sideToggle.setTargetSide(side);
            } else {
                sideToggle.setSideAfterSend(side);
            }

            shortLocateField.setSide(side);
            if (side == 3) {
                shortLocateField.setShortLocate(shortLocate);
            }
        }

        private OrderTypeLimitPrice orderTypePrice = null;

        private final SymbolCurrencyField symbolCurrencyField = new SymbolCurrencyField();

        private AlgoFields legAlgoFields = null;

        /**
         * Latest symbol data, its subscribe string and the user's symbol text. setSymbolText
         * clears the first two until the subscription answers.
         */
        private LegSymbolManager legSymbolManager = null;
        private SymbolData legSymbolData = null; // symbol data from subscription mgr
        private String legSubscribeSymbolString = null; // active subscribe string
        private String legSymbolText = null; // actual symbol text, user entered or pairs order when loading
        private int legSubscribeErrorCode = 0;

        private void initComponents() {
            sizeField.setEnableCommit(false);

            legAlgoFields = new AlgoFields(legIndex);
        }

        private void setComponentNames() {
            sideToggle.setName("leg" + (legIndex + 1) + ".field.sideToggle");
            symbolField.setName("leg" + (legIndex + 1) + ".field.symbol");
            sizeField.setName("leg" + (legIndex + 1) + ".field.size");
            shortLocateField.getShortLocateField().setName("leg" + (legIndex + 1) + ".field.shortLocate");
        }

        public void dispose() {
            if (isDisposed.compareAndSet(false, true)) {
                legSymbolManager.dispose();
                sideToggle.dispose();
                symbolField.dispose();
                sizeField.dispose();
                orderTypePrice.dispose();
                legAlgoFields.dispose();

                legSymbolData = null;
                legSubscribeSymbolString = null;
            }
        }

        /**
         * Shows or hides strategy fields limited to certain legs or sides. A buy-usage field shows
         * only on a buy-side leg and a sell-usage field only on a sell-side leg. A leg-one field
         * shows only on leg index 0 and a leg-two field only on index 1; other specific-usage
         * fields stay visible.
         */
        public void updateVisibleLegFields() {
            for (String legFieldName : legFieldNames) { // UI fields
                FieldWrapper algoField = legAlgoFields.getAlgoField(legFieldName);
                if (algoField != null) {
                    ParameterT ourParameter = algoField.getParameter();
                    if (ourParameter != null && ourParameter.isSpecificLegUsage()) {
                        if (ourParameter.isLegUsageBuy() && this.isBuySide()) { // this one is buy usage, leg is buy side, make it visible
                            algoField.setFieldVisible(legFieldName, true);
                        }
                        if (ourParameter.isLegUsageBuy() && this.isSellSide()) { // this one is buy usage, leg is sell side, make it invisible
                            algoField.setFieldVisible(legFieldName, false);
                        } else if (ourParameter.isLegUsageSell() && this.isSellSide()) { // this one is sell usage, leg is sell side, make it visible
                            algoField.setFieldVisible(legFieldName, true);
                        } else if (ourParameter.isLegUsageSell() && this.isBuySide()) { // this one is sell usage, leg is buy side, make it invisible
                            algoField.setFieldVisible(legFieldName, false);
                        } else if (ourParameter.isLegUsageOne() && this.legIndex == 0) {
                            algoField.setFieldVisible(legFieldName, true);
                        } else if (ourParameter.isLegUsageOne() && this.legIndex == 1) {  // this one is leg 1 usage, leg is the second leg, make it not visible
                            algoField.setFieldVisible(legFieldName, false);
                        } else if (ourParameter.isLegUsageTwo() && this.legIndex == 1) {
                            algoField.setFieldVisible(legFieldName, true);
                        } else if (ourParameter.isLegUsageTwo() && this.legIndex == 0) { // this one is leg 2 usage, leg is the first leg, make it not visible
                            algoField.setFieldVisible(legFieldName, false);
                        } else {
                            algoField.setFieldVisible(legFieldName, true);
                        }
                    }
                }
            }
        }

        public int getLegIndex() {
            return legIndex;
        }

        /**
         * Legs keep no layout state.
         */
        public void saveLayout(String persistenceKey, SettingsData data) {

        }

        public void loadLayout(String persistenceKey, SettingsData data) {
        }

        /**
         * Loads the leg from a pair. If symbol data is present, its subscribe string is
         * subscribed; otherwise the stored subscribe string or symbol text is resolved. Non-target
         * tickets reset to the setup side. Size is loaded on default and click tickets, and on
         * resend tickets only after the initial load. Order type, price and strategy fields
         * follow.
         */
        void loadFromMonitoredPair(MonitoredPair mPair) {
            if (mPair != null) {
                SymbolData sd = mPair.getLegSymbolData(legIndex);
                if (sd != null) {
                    legSymbolManager.subscribe(sd.getSubscribedSymbolString());
                } else {
                    String symbol = mPair.getSymbolSubscribeString(legIndex);
                    if (symbol == null) {
                        symbol = mPair.getSymbol(legIndex);
                    }
                    setSymbolText(symbol);
                }
            }

            if (!isTargetTicket()) {
                sideToggle.setSide(legSetupSide);
                shortLocateField.setSide(sideToggle.getSide());
            }

            if (mPair != null) {
                boolean loadLegSize = false;
                if (isNormalTicket() || isClickTradeTicket()) {
                    loadLegSize = true;
                } else if (isChangeTicket()) {
                    loadLegSize = false; // can't change leg size
                } else if (isTargetTicket()) {
                    loadLegSize = false;
                } else if (isResendTicket()) {
                    if (!isInitialTicketLoadComplete()) {
                        loadLegSize = false; // leg size is not loaded during the initial ticket load
                    } else {
                        loadLegSize = true;
                    }
                }
                if (loadLegSize) {
                    Integer size = (Integer) mPair.getAttribute(legIndex, "Size");
                    if (size != null) {
                        sizeField.setValueQuietly(size);
                    }
                }
            }
            orderTypePrice.loadFromMonitoredPair(mPair);

            if (mPair != null) {
                legAlgoFields.loadFromMonitoredPair(mPair);
            }

            updateBuySellState();
        }

        void loadAlgoFieldsIfStillPresent(MonitoredPair prevPair) {
            legAlgoFields.loadAlgoFieldsIfStillPresent(prevPair);
        }

        void saveToMonitoredPair(MonitoredPair mPair, MPairSaveSettings saveWhat) {
            saveToMonitoredPairPrivate(mPair, saveWhat);
            legAlgoFields.saveToMonitoredPair(mPair, saveWhat, null, false); // errors and checking done elsewhere
        }

        /**
         * Like the other overload, but also reports a leg without symbol data and strategy field
         * errors, committing edits when asked.
         */
        boolean saveToMonitoredPair(MonitoredPair mPair, MPairSaveSettings saveWhat, List<String> errors, boolean commit) {// if false then invalid
            boolean isValid = true;
            saveToMonitoredPairPrivate(mPair, saveWhat);
            if (legSymbolData == null) {
                isValid = false;
                errors.add(legNumString + " - " + "Missing or invalid Symbol Data");
            }
            if (!legAlgoFields.saveToMonitoredPair(mPair, saveWhat, errors,
                    commit)) {
                isValid = false;
            }
            return isValid;
        }

        /**
         * The side is always written; size and order type only when the save settings ask for
         * them. The display symbol is preferred over the subscribe string, which is written
         * separately.
         */
        private void saveToMonitoredPairPrivate(MonitoredPair mPair,
                                                MPairSaveSettings saveWhat) {
            if (saveWhat != null) {
                if (saveWhat.isSaveLegSize()) {
                    int size = getLegSize();
                    mPair.putAttribute(legIndex, "Size", Integer.valueOf(size));
                }
                if (saveWhat.isSaveLegOrderType()) {
                    orderTypePrice.saveToMonitoredPair(mPair);
                }
            }
            int side = getLegSide();
            mPair.putAttribute(legIndex, "Side", Integer.valueOf(side));
            String symbol = legSubscribeSymbolString;
            if (legSymbolData != null) {
                symbol = legSymbolData.getDisplaySymbolString();
            }
            if (symbol != null) {
                mPair.setSymbol(legIndex, symbol);
            }
            if (legSubscribeSymbolString != null) {
                mPair.setSymbolSubscribeString(legIndex, legSubscribeSymbolString);
            }
        }

        /**
         * The rule data gets this leg's side, symbol data and strategy values.
         */
        void saveToPairsData(PairsScriptData pairsData) {
            int side = getLegSide();
            pairsData.putAttribute(legIndex, "Side", Integer.valueOf(side));
            pairsData.setLegSymbolData(legIndex, getLegSymbolData());
            legAlgoFields.saveToPairsData(pairsData);
        }

        /**
         * Change tickets lock side, symbol and short locate. Target tickets lock the symbol, and
         * also the side for buy-cover (99) or sell-short (3) targets.
         */
        public void updateStateForTicketType() {
            if (isChangeTicket()) {
                sideToggle.setEnableToggle(false);
                symbolField.setEnabled(false);
                shortLocateField.setChangeOrder(true);
            } else if (isTargetTicket()) {
                NTarget target = origViewParams.getTargetList().get(legIndex);
                // side cannot be toggled for a buy cover or sell short target leg
                if (target != null && (target.getSide() == 99 ||
                        target.getSide() == 3)) {
                    sideToggle.setEnableToggle(false);
                }
                symbolField.setEnabled(false);
            }
        }

        /**
         * Loads size, side, short locate and order type from the order data. Target tickets pin
         * the side to the target's side values.
         */
        public void loadFromOrderData(PairsOrderData orderData) {
            PairsOrderData.PairsLegOrderData legOrderData = orderData.getPairsLegOrderData(legIndex);

            sizeField.setValue(legOrderData.getLegSize());
            int side = legOrderData.getLegSide();

            if (isTargetTicket()) {
                sideToggle.setTargetSide(side); // dont allow toggle of side in current target
                shortLocateField.setSide(side);
            } else {
                sideToggle.setSide(side);
                shortLocateField.setSide(sideToggle.getSide());
            }

            if (side == 3) {
                String shortLocate = legOrderData.getLegShortLocate();
                if (shortLocate != null) {
                    shortLocateField.setShortLocate(shortLocate);
                }
            }

            orderTypePrice.loadFromOrderData(orderData);
        }

        /**
         * Writes this leg into the order data; valid symbol data and a size above 0 are required.
         * A missing mandatory reference ID only adds an error, but the send paths require an empty
         * error list, so it still blocks sending. Because both legs run this check, the message
         * appears once per leg.
         */
        public boolean saveToOrderData(PairsOrderData orderData, List<String> errors) {
            boolean isValid = true;
            PairsOrderData.PairsLegOrderData legOrderData = orderData.getPairsLegOrderData(legIndex);

            SymbolData sd = getLegSymbolData();
            if (sd != null && sd.isSymbolValid()) {
                legOrderData.setLegSymbolData(sd);
            } else {
                isValid = false;
                errors.add(legNumString + " - " + "Missing or invalid Symbol Data");
            }
            orderTypePrice.saveToOrderData(orderData, errors);

            int size = getLegSize();
            if (size > 0) {
                legOrderData.setLegSize(size);
            } else {
                isValid = false;
                errors.add(legNumString + " - " + "Size cannot be 0");
            }

            boolean legRefIDisEmpty = ((refIDPanel.getLeg1ReferenceID() == null || refIDPanel.getLeg1ReferenceID().isEmpty()) && (refIDPanel.getLeg2ReferenceID() == null || refIDPanel.getLeg2ReferenceID().isEmpty()));
            if (OERefIDsData.isRefIDMandatory() && legRefIDisEmpty) {
                errors.add(legNumString + " - " + "Missing RefID");
            }

            int side = getLegSide();
            legOrderData.setLegSide(side);
            // The short locate is sent only for side 3, and only when it is not empty.
            if (side == 3) {
                String shortField = shortLocateField.getShortLocate();
                if (shortField != null && !shortField.isEmpty()) {
                    legOrderData.setLegShortLocate(shortLocateField.getShortLocate());
                }
            }

            return isValid;
        }

        /**
         * Switches the leg to the side and side set for the new direction. Target tickets keep
         * their side on setup and move to the unwind side only on unwind.
         */
        public void setupUnwindChanged(boolean isSetup) {
            if (!isTargetTicket()) {
                int legSide = isSetup ? legSetupSide : legUnwindSide;

                sideToggle.setSideValues(isSetup ? setupSides : unwindSides); // allow new side as now on setup or unwind
                sideToggle.setSide(legSide); // manually set as new side
                shortLocateField.setSide(sideToggle.getSide());
                updateBuySellState();
            } else if (!isSetup) {
                int legSide = legUnwindSide;
                sideToggle.setSideValues(unwindSides); // allow new side as now on setup or unwind
                sideToggle.setSide(legSide); // manually set as new side
                shortLocateField.setSide(sideToggle.getSide());
                updateBuySellState();
            }
            updateVisibleLegFields();
        }

        public String getSymbolText() {
            return legSymbolText;
        }

        /**
         * Resets the symbol state and starts resolving the new text; empty text unsubscribes and
         * clears the leg at once.
         */
        public void setSymbolText(String symbolText) {
            this.legSymbolData = null;
            this.legSubscribeSymbolString = null;
            this.legSubscribeErrorCode = 0;
            this.legSymbolText = emptyIfNull(symbolText);

            if (nullIfEmpty(symbolText) != null) {
                legSymbolManager.subscribe(symbolText);
            } else {
                legSymbolManager.unsubscribe();
                setLegSymbolData(null, null, 0);
            }
        }

        public SymbolData getLegSymbolData() {
            return this.legSymbolData;
        }

        /**
         * Stores the resolved symbol at once, then updates the UI on the event thread: symbol
         * text, exchange, rule data, spinner increments, order type pricing and currency. A second
         * queued step then refreshes the calculator, quotes, reference IDs, clearing brokers and
         * exchange check, after the first step's changes are in place.
         */
        public void setLegSymbolData(final SymbolData legSymbolData, String legSubscribeSymbolString, int errorCode) {
            this.legSymbolData = legSymbolData;
            this.legSubscribeSymbolString = legSubscribeSymbolString;
            this.legSubscribeErrorCode = 0;
            this.legSymbolText = "";
            if (legSymbolData != null) {
                this.legSymbolText = legSymbolData.getDisplaySymbolString();
            }

            SwingUtilities.invokeLater(() -> {
                if (legSymbolData != null) {
                    symbolField.setValueQuietly(legSymbolData.getDisplaySymbolString());
                    symbolField.selectAllIfHasFocused();
                } else {
                    symbolField.setValueQuietly(null);
                }
                symbolExchangeField.setSymbolData(legSymbolData);

                pairsRuleData.setLegSymbolData(legIndex, legSymbolData);

                sizeSpinner.setLotSizeSpinning(true);
                sizeSpinner.setIncrement(legSymbolData);

                orderTypePrice.setLegSymbolData(legSymbolData);
                symbolCurrencyField.setSymbolData(legSymbolData);


                SwingUtilities.invokeLater(() -> {
                    legSymbolDataChanged(legIndex);
                    refIDPanel.applyPrefsSymbolChange(prefs, legSymbolData, legIndex);
                    updateClrBkrs(legSymbolData, legIndex);
                    checkExchangeValid();
                });
            });
        }

        void createFields(java.util.List<String> parsedAlgoString, MonitoredPair mPair, AlgoStrategyViewPairsXml adjustViewParams) {
            legAlgoFields.createFields(parsedAlgoString, mPair, adjustViewParams);
        }

        /**
         * Target tickets keep side, size and price and drop only the symbol and strategy fields.
         * Other tickets also reset the side and short locate, and size and price when asked.
         */
        void resetAllFields(boolean resetLegSize, boolean resetLegPrice) {
            if (isTargetTicket()) {
                legSymbolManager.unsubscribe();
                symbolField.clearSymbol();
                legAlgoFields.resetAllFields();
            } else {
                legSymbolManager.unsubscribe();
                sideToggle.setSide(legSetupSide);
                shortLocateField.clear(sideToggle.getSide());
                symbolField.clearSymbol();
                if (resetLegSize) {
                    sizeField.setValue(0);
                }
                if (resetLegPrice) {
                    orderTypePrice.clearFields();
                }
                legAlgoFields.resetAllFields();
            }
        }

        public int getLegSide() {
            return sideToggle.getSide();
        }

        public void updatePrefSide() {
            int currentSide = getLegSide();
            sideToggle.setSide(currentSide);
            shortLocateField.setSide(sideToggle.getSide());
        }

        /**
         * A buy side is 1 or 99 and a sell side 2 or 3.
         */
        public boolean isBuySide() {
            int side = sideToggle.getSide();
            return side == 99 || side == 1;
        }

        public boolean isSellSide() {
            int side = sideToggle.getSide();
            return side == 3 || side == 2;
        }

        public boolean isBuy() {
            return getLegSide() == 1;
        }

        public boolean isBuyCover() {
            return getLegSide() == 99;
        }

        public boolean isSell() {
            return getLegSide() == 2;
        }

        public boolean isSellShort() {
            return getLegSide() == 3;
        }

        public void setLegSizeQuietly(int size) {
            sizeField.setValueQuietly(size);
        }

        /**
         * Reads the spinner without committing; anything that is not a number counts as 0.
         */
        public int getLegSize() {
            int size = 0;
            Object value = sizeField.getValueNoCommit();
            if (value instanceof Number) {
                size = ((Number) value).intValue();
            }
            return size;
        }

        /**
         * Clicking the side button cycles the side. Size changes re-run the target size check when
         * a target panel exists.
         */
        private void addListeners() {
            sideToggle.addActionListener(e -> {
                sideToggle.toggleValue();
                updateBuySellState();
            });
            sizeSpinner.addChangeListener(e -> {
                if (targetSummaryPanel != null) {
                    targetSummaryPanel.legSizeChanged();
                }

            });
        }

        /**
         * Applies the side colors and the short-locate rules; leg 0 also recolors the send button.
         */
        public void updateBuySellState() {
            shortLocateField.setSide(sideToggle.getSide());
            Color bg = getSideBgColor(sideToggle.getSide());
            orderTypePrice.setLimitSpinnerColor(bg);
            sizeSpinner.setButtonColor(bg);
            if (legIndex == 0) {
                handleLegSideChanged();
            }
        }

        /**
         * Commits typed price and size text.
         */
        public void commitSpinnerFields() {
            orderTypePrice.commitSpinnerFields();
            sizeSpinner.commitEditNotEmpty();
        }

    }

    /**
     * Shows the symbol's currency, read from the formatted string of symbol attribute 258, in
     * upper case.
     */
    private class SymbolCurrencyField extends JLabel {

        SymbolCurrencyField() {
            setText(null);
            this.setBorder(BorderFactory.createEmptyBorder());
        }

        public void setSymbolData(SymbolData sd) {
            String currency = null;
            if (sd != null) {
                SymbolAttributeData sad = sd.getAttribute(258);
                if (sad != null) {
                    String currencyString = sad.getFormattedString();
                    if (currencyString != null) {
                        currency = currencyString.toUpperCase();
                    }
                }
            }
            setText(currency);
        }

        @Override
        public void setText(String text) {
            if (text != null) {
                text = text.trim();
            }
            if (text == null) {
                text = "";
            }
            super.setText(text + " "); // padding
            revalidate();
        }
    }

  /**
   * Order type combo and limit price for one leg. Only types 0 and 1 are offered: type 1 is logged
   * as LMT and enables the price, and anything else is treated as MKT with the price disabled.
   * When needDefaultLimit is set, a default price is taken from the leg quote.
   */
  private class OrderTypeLimitPrice implements OrderTypeFilter {
    private final int legIndex;
    private final String legNumString;
    private final LegInfo legInfo;

    /**
     * Type before the latest change, so only a real change asks for a new default.
     */
    private int lastOrderType = -1;
    /**
     * Set while the combo is changed by code, so orderTypeChanged ignores those events.
     */
    private boolean ignoreOrderTypeChanged = false;

    private SymbolData legSymbolData = null;
    /**
     * Type and price used in place of the quote-based default. They are cleared once applied with
     * symbol data and a strategy present.
     */
    private Integer overrideOrderType = null;
    private Double overrideLimitPrice = null;

    private final AtomicBoolean needDefaultLimit = new AtomicBoolean(false);

    private final JLabel orderTypeLabelV = new InsetLabel(OrderEntryStrings.ORDER_STRING);
    private final JLabel orderTypeLabelH = new InsetLabel(" ");
    private final JLabel limitPriceLabel = new InsetLabel(OrderEntryStrings.PRICE_STRING);
    private final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    private final SpinnerSkin.StyledPriceSpinner limitPriceSpinner = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

    public OrderTypeLimitPrice(int legIndex, String legNumString, LegInfo legInfo) {
      this.legIndex = legIndex;
      this.legNumString = legNumString;
      this.legInfo = legInfo;
      initComponents();

      // Target, resend and change tickets take their prices from their orders, so they start
      // without a default.
      boolean needsDefault = isTargetTicket() || isResendTicket() || isChangeTicket();
      setNeedsDefaultLimitPrice(!needsDefault);

      orderTypeCombo.addActionListener(ev -> orderTypeChanged());
    }

    /**
     * Remembers the current type and price as overrides; MKT stores price 0.
     */
    private void saveOverrideOrderTypeAndPrice() {
      overrideOrderType = getOrderType();
      if (overrideOrderType == 0) {
        overrideLimitPrice = 0d;
      } else {
        overrideLimitPrice = getLimitPrice();
      }

    }

    private void setNeedsDefaultLimitPrice(boolean flag) {
      needDefaultLimit.set(flag);
    }

    private boolean isNeedsDefaultLimitPrice() {
      return needDefaultLimit.get();
    }

    public void setLimitSpinnerColor(Color color) {
      limitPriceSpinner.setButtonColor(color);
    }

    private void initComponents() {
      limitPriceSpinner.setValue(0d);
      limitPriceSpinner.setIncrement(0.01);
      limitPriceSpinner.initIncDecClickListener();
      limitPriceSpinner.setLenientParse(false);

      orderTypeCombo.setName("leg" + (legIndex + 1) + ".field.orderType");
      limitPriceSpinner.setName("leg" + (legIndex + 1) + ".field.limitPrice");

      populateOrderTypes(null, null, true);
    }

    public void dispose() {
    }

    /**
     * Back to MKT with price 0 and no overrides.
     */
    public void clearFields() {
      overrideLimitPrice = null;
      overrideOrderType = null;

      setOrderType(0);
      setLimitPrice(0, 0d);
    }

    /**
     * New symbol data asks for a fresh default price on tickets whose prices are not fixed by an
     * existing order.
     */
    public void setLegSymbolData(SymbolData legSymbolData) {
      debug("Set " + legNumString + " symbol data " + legSymbolData);

      this.legSymbolData = legSymbolData;
      limitPriceSpinner.setSymbolData(legSymbolData);
      if (!isChangeTicket() && !isTargetTicket()) {
        setNeedsDefaultLimitPrice(true);
      }

      checkDefaultLimitPrice(getOrderType());
    }

    public void commitSpinnerFields() {
      limitPriceSpinner.commitEditNotEmpty();
    }

    /**
     * Limits the combo to types 0 and 1.
     */
    @Override
    public boolean enableOrderTypeItem(OEFieldOrderType orderTypeField) {
      int orderType = orderTypeField.getInteger();
      return orderType == 0 || orderType == 1;
    }

    /**
     * Reacts to user changes of the type. A different type asks for a new default. Type 0 clears
     * the price; any other type enables it and applies the default if needed.
     */
    private void orderTypeChanged() {
      if (ignoreOrderTypeChanged) {
        debug("Order Type Changed " + legNumString + " - ignoring");
        return;
      }

      int prevOrderType = lastOrderType;
      int orderType = getOrderType();
      lastOrderType = orderType;

      debug("Order Type Changed " + legNumString + " - previous order type " + prevOrderType + " new order type " + orderType);

      if (orderType != prevOrderType) {
        setNeedsDefaultLimitPrice(true);
      }

      if (orderType == 0) {
        setLimitPrice(0, 0d);
      } else {
        limitPriceLabel.setEnabled(true);
        limitPriceSpinner.setEnabled(true);
        checkDefaultLimitPrice(orderType);
      }
    }

    private void checkDefaultLimitPrice(int otype) {
      if (isNeedsDefaultLimitPrice()) {
        setDefaultLimitPrice(otype);
      }
    }

    /**
     * Sets type and price for the default. Type 1 takes the override price if there is one,
     * otherwise the ask for buy or buy-cover legs and the bid for sell legs. Without symbol data
     * the price is 0 and the request stays pending until data arrives. Any other type sets MKT.
     */
    private void setDefaultLimitPrice(int otype) {
      boolean prev = ignoreOrderTypeChanged;
      ignoreOrderTypeChanged = true;
      try {
        print("Set Default Limit Price " + legNumString);

        if (overrideOrderType != null) {
          print("- > using override type : " + overrideOrderType);
          otype = overrideOrderType;
        }

        if (otype == 1) {
          double price = 0d;

          if (legSymbolData != null) {
            setNeedsDefaultLimitPrice(false);

            if (overrideLimitPrice != null) {
              print("- > using override price");
              price = overrideLimitPrice;

            } else {
              print("- > using ask or bid price");

              if (legInfo.isBuy() || legInfo.isBuyCover()) {
                price = getAskPrice(legSymbolData);

              } else {
                price = getBidPrice(legSymbolData);
              }
            }

          } else {
            debug("- > symbol data is null, need to wait ");
          }

          setOrderType(1);
          setLimitPrice(1, price);

        } else {
          print("- > using MKT");
          setOrderType(0);
          setLimitPrice(0, 0d);
        }

        // Overrides stay in use until both symbol data and a strategy exist.
        if (legSymbolData != null && algoStrategy != null) {
          debug("Clearing override price " + legNumString);

          overrideOrderType = null;
          overrideLimitPrice = null;

        } else if (overrideLimitPrice != null) {
          debug("Cannot clear override price yet " + legNumString);
        }

      } finally {
        ignoreOrderTypeChanged = prev;
      }
    }

    private void setOrderType(int orderType) {
      if (orderType == 1) {
        print("Setting " + legNumString + " order type to LMT");
        orderTypeCombo.setSelectedItem(Integer.valueOf(1));
        lastOrderType = orderType;

      } else {
        print("Setting " + legNumString + " order type to MKT");
        orderTypeCombo.setSelectedItem(Integer.valueOf(0));
        lastOrderType = orderType;
      }
    }

    private int getOrderType() {
      int otype = 0;
      OEFieldOrderType selection = (OEFieldOrderType) orderTypeCombo.getSelectedItem();

      if (selection != null) {
        otype = selection.getInteger();
      }

      return otype;
    }

    /**
     * The spinner is zeroed before the real price is applied. MKT disables both the label and the
     * spinner.
     */
    private void setLimitPrice(int otype, double price) {
      if (otype == 1) {
        print("Setting " + legNumString + " limit price to " + Double.toString(price));

        if (legSymbolData == null) {
          debug("- > Leg Symbol Data is null");
        }

        limitPriceLabel.setEnabled(true);
        limitPriceSpinner.setEnabled(true);
        limitPriceSpinner.setValue(0d);
        limitPriceSpinner.getTextField().setText("0.00");
        limitPriceSpinner.setPrice(price, legSymbolData);

      } else {
        print("Setting " + legNumString + " limit price to MKT");

        if (legSymbolData == null) {
          debug("- > Leg Symbol Data is null");
        }

        limitPriceSpinner.setToMarketPrice();
        limitPriceSpinner.setEnabled(false);
        limitPriceLabel.setEnabled(false);

      }
    }

    /**
     * Commits first; a zero or negative price reads as 0.
     */
    private double getLimitPrice() {
      double price = 0d;

      limitPriceSpinner.commitEditNotEmpty();
      double limitPrice = limitPriceSpinner.getPrice();
      if (limitPrice > 0) {
        price = limitPrice;
      }

      return price;
    }

    /**
     * Before the initial load completes, tickets other than change and target tickets ask for a
     * default price. Default and click tickets take the pair's order type, which is honoured only
     * when it is 1 and the strategy allows leg limit orders.
     */
    void loadFromMonitoredPair(MonitoredPair mPair) {
      if (!initialLoadComplete && !isChangeTicket() && !isTargetTicket()) {
        setNeedsDefaultLimitPrice(true);
      }

      if (mPair != null) {
        boolean loadPrice = false;

        if (isNormalTicket() || isClickTradeTicket()) {
          loadPrice = true;

        } else if (isChangeTicket() || isTargetTicket() || isResendTicket()) {
          loadPrice = false;
        }

        if (loadPrice) {
          ignoreOrderTypeChanged = true;

          int otype = 0;

          if (strategySupportsLegLimitOrders()) {
            Integer type = (Integer) mPair.getAttribute(legIndex, "OrderType");

            if (type != null) {
              if (type == 1) {
                otype = type;
              }
            }
          }

          setOrderType(otype);

          ignoreOrderTypeChanged = false;
        }
      }
      checkDefaultLimitPrice(getOrderType());
    }

    /**
     * Loads type and price from the order with defaults off. When the strategy disallows leg
     * limits on a non-target ticket, the leg becomes MKT.
     */
    public void loadFromOrderData(PairsOrderData orderData) {
      PairsOrderData.PairsLegOrderData legOrderData = orderData.getPairsLegOrderData(legIndex);

      ignoreOrderTypeChanged = true;

      setNeedsDefaultLimitPrice(false);

      if (!strategySupportsLegLimitOrders() && !isTargetTicket()) {
        setOrderType(0);
        setLimitPrice(0, 0d);

      } else {
        int otype = legOrderData.getLegOrderType();
        double price = legOrderData.getLegLimitPrice();

        // Any type other than 1 becomes MKT with price 0.
        if (otype != 1) {
          otype = 0;
          price = 0d;
        }

        setOrderType(otype);
        setLimitPrice(otype, price);
      }

      setNeedsDefaultLimitPrice(false);
      ignoreOrderTypeChanged = false;
    }

    public void saveToMonitoredPair(MonitoredPair mPair) {
      // Defaults are written first, so the pair always holds both attributes, even when leg limits
      // are not allowed.
      mPair.putAttribute(legIndex, "OrderType", Integer.valueOf(0));
      mPair.putAttribute(legIndex, "LimitPrice", Double.valueOf(0d));

      if (strategySupportsLegLimitOrders()) {
        int otype = getOrderType();

        if (otype == 1) {
          mPair.putAttribute(legIndex, "OrderType", Integer.valueOf(1));

          double limitPrice = getLimitPrice();

          if (limitPrice >= 0d) {
            mPair.putAttribute(legIndex, "LimitPrice", Double.valueOf(limitPrice));
          }
        }
      }
    }

    /**
     * Writes MKT unless leg limits are allowed and type 1 is chosen; in that case the price must
     * be above 0.
     */
    public boolean saveToOrderData(PairsOrderData orderData, List<String> errors) {
      PairsOrderData.PairsLegOrderData legOrderData = orderData.getPairsLegOrderData(legIndex);

      boolean isValid = true;
      legOrderData.setLegOrderType(0);
      legOrderData.setLegLimitPrice(0d);

      if (strategySupportsLegLimitOrders()) {
        int otype = getOrderType();

        if (otype == 1) {
          legOrderData.setLegOrderType(1);

          double limitPrice = getLimitPrice();

          if (limitPrice > 0d) {
            legOrderData.setLegLimitPrice(limitPrice);

          } else {
            isValid = false;
            errors.add(legNumString + " - " + "Limit price cannot be 0");
          }
        }
      }

      return isValid;
    }

    /**
     * Rebuilds the combo items while ignoring events, keeping the previous type when it is still
     * offered and otherwise falling back to MKT. orderTypeChanged then runs once with the final
     * selection.
     */
    private void populateOrderTypes(AlgoDestination algoDest, AlgoStrategy algoStrategy, boolean isFirstTimeInit) {
      ignoreOrderTypeChanged = true;
      try {
        Object prevSelection = orderTypeCombo.getSelectedItem();

        orderTypeCombo.removeAllItems();
        List<OEFieldOrderType> list = getLegOrderTypeList(algoDest, algoStrategy);
        Collections.sort(list, new OEFieldComparator());

        orderTypeCombo.setModel(new DefaultComboBoxModel(new Vector(list)));
        orderTypeCombo.setSelectedIndex(-1);

        if (isFirstTimeInit) {
          setOrderType(0);

        } else {
          if (prevSelection instanceof OEFieldOrderType) {
            int prevType = ((OEFieldOrderType) prevSelection).getInteger();
            setOrderType(prevType);
          }

          if (orderTypeCombo.getSelectedIndex() == -1) {
            setOrderType(0);
          }
        }

      } finally {
        ignoreOrderTypeChanged = false;
      }

      orderTypeChanged();
    }

    /**
     * Always returns the two types 0 and 1.
     */
    private List<OEFieldOrderType> getLegOrderTypeList(AlgoDestination algoDest, AlgoStrategy algoStrategy) {
      List<OEFieldOrderType> orderTypeList = new ArrayList<OEFieldOrderType>();

      orderTypeList.add(new OEFieldOrderType(0));
      orderTypeList.add(new OEFieldOrderType(1));
      return orderTypeList;
    }
  }

  /**
   * Basket-level field set (leg -1) that also owns the Additional Trading Parameters panel showing
   * the strategy view.
   */
  private class BasketInfo extends AlgoFields {
    private JPanel algoPanel = null;

    public BasketInfo() {
      super(-1);
      algoPanel = new JPanel(new BorderLayout());
      algoPanel.add(new JLabel(" "), BorderLayout.CENTER);
      algoPanel.setBorder(ViewDefaults.getTitleBorder("Additional Trading Parameters", SwingConstants.LEFT));
    }

    /**
     * Besides creating the basket fields, puts the algo view's panel into the Additional Trading
     * Parameters box, or a blank label when there is no view.
     */
    @Override
    public void createFields(List<String> fieldNames, MonitoredPair mPair, AlgoStrategyViewPairsXml view) {
      super.createFields(fieldNames, mPair, view);

      if (view != null) {
        JPanel panel = view.getAlgoPanel();

        algoPanel.removeAll();
        algoPanel.setLayout(new FormLayout("2dlu, fill:default:grow, 2dlu", "2dlu, fill:default:grow, 5dlu"));
        algoPanel.add(panel, cell.xy(2, 2));

      } else {
        algoPanel.removeAll();
        algoPanel.setLayout(new BorderLayout());
        algoPanel.add(new JLabel(" "), BorderLayout.CENTER);
      }
    }

    public void updateStateForTicketType() {
    }

    public void loadFromOrderData(PairsOrderData orderData) {
    }

    public boolean saveToOrderData(PairsOrderData orderData, List<String> errors) {
      return true;
    }
  }

	/**
	 * Field set for one leg (index 0 or 1) or for the basket (index -1): ordered names plus
	 * wrappers keyed by name.
	 */
	private class AlgoFields {
		private final List<String> fieldNames = new ArrayList<String>();
		private final HashMap<String, FieldWrapper> fieldsMap = new HashMap<String, FieldWrapper>();
		protected final int legIndex;

		public AlgoFields(int legIndex) {
			this.legIndex = legIndex;
		}

		public void dispose() {
			for (FieldWrapper field : fieldsMap.values()) {
				field.dispose();
			}
			fieldsMap.clear();
		}

		/**
		 * Drops the names and wrappers and detaches their listeners; clearFields only blanks the
		 * values.
		 */
		void resetAllFields() {
			fieldNames.clear();
			for (FieldWrapper field : fieldsMap.values()) {
				field.dispose();
			}
			fieldsMap.clear();
		}

		void clearFields() {
			for (FieldWrapper field : fieldsMap.values()) {
				field.clearValue();
			}
		}

		public FieldWrapper getAlgoField(String fieldName) {
			return fieldsMap.get(fieldName);
		}

		public boolean hasFields() {
			return fieldsMap.size() > 0;
		}

		public void saveLayout(String name, SettingsData layout) {
		}

		public void loadLayout(String name, SettingsData layout) {
		}

		public void createFields(List<String> fieldNames, MonitoredPair mPair, AlgoStrategyViewPairsXml view) {
			this.fieldNames.clear();
			if (fieldNames == null || fieldNames.isEmpty())
				return;
			this.fieldNames.addAll(fieldNames);
			String namePrefix = null;
			if (isLegSpecific()) {
				namePrefix = "algoField.leg" + (legIndex + 1) + ".";
			} else {
				namePrefix = "algoField.";
			}
			Map<String, FXComponent> map = null;
			if (view != null) {
				if (isLegSpecific()) {
					map = view.getParameterComponentMap(legIndex);
				} else {
					map = view.getParameterComponentMap();
				}
			}
			if (map != null && map.size() != 0) {
				for (String attrName : fieldNames) {
					FieldWrapper field = null;
					FXComponent fxcomp = map.get(attrName);
					if (fxcomp != null) {
						field = new FieldWrapper(fxcomp);
						String label = fxcomp.getLabel();
						if (label != null && label.length() > 0) {
							ruleToDisplayLabelMap.put(attrName, label);
						}
						if (legIndex != -1 && fxcomp instanceof FXCompAbstractButton) {
							String groupName = ((FXCompAbstractButton) fxcomp).getRadioGroup();
							if (groupName != null && groupName.length() > 0) {
								label = FXAlgoUtil.breakCamelHumpsIntoWords(groupName);
								ruleToDisplayLabelMap.put(attrName, label);
							}
						}
					} else if (mPair != null && mPair.getHandler() != null) {
						String[] items = mPair.getHandler().getSyntheticSymbolAttributeValues(attrName);
						if (items != null) {
							ComboBoxField comp = new ComboBoxField(items);
							field = new FieldWrapper(comp);
						} else {
							DefaultField comp = new DefaultField();
							field = new FieldWrapper(comp);
						}
					}
					if (field == null) {
						field = new FieldWrapper(new JLabel(attrName));
					}
					field.setLegInfo(legIndex, attrName);
					field.setName(namePrefix + attrName);
					fieldsMap.put(attrName, field);
				}
			} else {
				for (String attrName : fieldNames) {
					FieldWrapper field = new FieldWrapper(new JLabel(attrName));
					field.setLegInfo(legIndex, attrName);
					field.setName(namePrefix + attrName);
					fieldsMap.put(attrName, field);
				}
			}
		}

		void loadAlgoFieldsIfStillPresent(MonitoredPair prevPair) {
			loadFromMonitoredPair(prevPair);
		}

		void loadFromMonitoredPair(MonitoredPair mPair) {
			for (String attrName : fieldNames) {
				FieldWrapper field = fieldsMap.get(attrName);
				Object value = null;
				if (isLegSpecific()) {
					value = mPair.getAttribute(legIndex, attrName);
				} else {
					value = mPair.getAttribute(attrName);
				}
				boolean isEmpty = (value == null);
				if (value instanceof String) {
					String str = (String) value;
					if (str.length() == 0) {
						isEmpty = true;
					}
				}
				// fall back to the strategy's default for empty values
				if (isEmpty && currentStrategy != null) {
					Object defaultValue = currentStrategy.getDefaultParameterValue(attrName);
					if (defaultValue != null) {
						value = defaultValue;
					}
				}
				if (value != null) {
					field.setValue(value);
				}
			}
		}

		void saveToMonitoredPair(MonitoredPair mPair, MPairSaveSettings saveWhat) {
			saveToMonitoredPair(mPair, saveWhat, null, false);
		}

		boolean saveToMonitoredPair(MonitoredPair mPair, MPairSaveSettings saveWhat, List<String> errors,
				boolean commit) {
			boolean isValid = true;
			for (String attrName : fieldNames) {
				FieldWrapper field = fieldsMap.get(attrName);
				if (field == null) {
					continue;
				}
				boolean saveField = true;
				if (!saveWhat.isSaveMonitoredPairFields()) {
					ParameterT parameter = field.getParameter();
					if (parameter != null && !parameter.isParameterNormalScope()) {
						saveField = false;
					}
				}
				if (!saveWhat.isSaveAlgoParameters()) {
					ParameterT parameter = field.getParameter();
					if (parameter != null && parameter.isParameterNormalScope()) {
						saveField = false;
					}
				}
				if (saveField) {
					Object value = null;
					if (commit) {
						value = field.getValueCommit();
					} else {
						value = field.getValueNoCommit();
					}
					value = fixValueObject(value);
					if (value == null) {
						if (isLegSpecific()) {
							mPair.removeAttribute(legIndex, attrName);
						} else {
							mPair.removeAttribute(attrName);
						}
					} else if (isSupportedMPairValueType(attrName, value)) {
						if (isLegSpecific()) {
							mPair.putAttribute(legIndex, attrName, value);
						} else {
							mPair.putAttribute(attrName, value);
						}
					}
				}
			}
			return isValid;
		}

		void saveToPairsData(PairsScriptData pairsData) {
			for (String attrName : fieldNames) {
				FieldWrapper field = fieldsMap.get(attrName);
				if (field == null) {
					continue;
				}
				boolean saveField = true;
				ParameterT parameter = field.getParameter();
				if (parameter != null && parameter.isParameterNormalScope()) {
					saveField = false;
				}
				if (saveField) {
					Object value = fixValueObject(field.getValueNoCommit());
					if (value == null) {
						if (isLegSpecific()) {
							pairsData.removeAttribute(legIndex, attrName);
						} else {
							pairsData.removeAttribute(attrName);
						}
					} else {
						if (isLegSpecific()) {
							pairsData.putAttribute(legIndex, attrName, value);
						} else {
							pairsData.putAttribute(attrName, value);
						}
					}
				}
			}
		}

		// a negative leg index marks the basket-level fields
		private boolean isLegSpecific() {
			return legIndex >= 0;
		}
	}

	public void setValueAt(int leg, String attrName, Object inValue) {
		MonitoredPair mPair = currentPair;
		PairsScriptData pdata = pairsRuleData;
		if (mPair == null || attrName == null)
			return;
		Object value = fixValueObject(inValue);
		if (leg == -1) {
			try {
				if (value == null) {
					mPair.removeAttribute(attrName);
					pdata.removeAttribute(attrName);
				} else if (isSupportedMPairValueType(attrName, value)) {
					mPair.putAttribute(attrName, value);
					pdata.putAttribute(attrName, value);
				}
			} catch (IllegalArgumentException iae) {
				error(iae.getMessage(), iae);
				return;
			}
		} else {
			LegInfo legInfo = legList.get(leg);
			if (attrName.equalsIgnoreCase("Symbol")) {
				String valueSymbol = null;
				if (value != null) {
					valueSymbol = value.toString();
				}
				if (valueSymbol == null) {
					valueSymbol = "";
				}
				String prevSymbol = legInfo.getSymbolText();
				if (value == null || prevSymbol == null || !valueSymbol.equals(prevSymbol)) {
					mPair.setSymbolSubscribeString(leg, "");
					if (value == null) {
						legInfo.setSymbolText("");
					} else {
						legInfo.setSymbolText(value.toString());
					}
				}
			} else {
				try {
					if (value == null) {
						mPair.removeAttribute(leg, attrName);
						pdata.removeAttribute(leg, attrName);
					} else if (isSupportedMPairValueType(attrName, value)) {
						mPair.putAttribute(leg, attrName, value);
						pdata.putAttribute(leg, attrName, value);
					}
				} catch (IllegalArgumentException iae) {
					error(iae.getMessage(), iae);
					return;
				}
			}
		}
		setHasChanges(true);
		updateRuleFields();
	}

	private Object fixValueObject(final Object value) {
		Object returnValue = value;
		if (value instanceof TimeDate) {
			TimeDate timeDate = (TimeDate) value;
			if (timeDate.isOffsetTime()) {
				returnValue = timeDate.getTimeOffsetString();
			} else {
				Long timeStamp = timeDate.getTimestamp();
				returnValue = timeStamp.doubleValue();
			}
		}
		return returnValue;
	}

	private boolean isSupportedMPairValueType(String attrName, final Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof String || value instanceof Integer || value instanceof Double
				|| value instanceof Boolean) {
			return true;
		}
		print("Value " + attrName + " invalid value data type " + value.getClass().getSimpleName()
				+ " - values are limited to String, Integer, Double or Boolean for Monitored Pair attributes");
		return false;
	}

	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
		updateQuotesTimer.setHasChanges();
	}

	@Override
	public int getChangeTypeMask() {
		return 25;
	}

	private void initPairFields(MonitoredPair mPair, boolean resetLegSize, boolean resetLegPrice) {
		pairsQW.clear();
		legFieldNames.clear();
		basketFieldNames.clear();
		legRuleFieldNames.clear();
		basketRuleFieldNames.clear();
		ruleToParameterNameMap.clear();
		ruleToDisplayLabelMap.clear();
		for (LegInfo legInfo : legList) {
			legInfo.resetAllFields(resetLegSize, resetLegPrice);
		}
		basketInfo.resetAllFields();
		pairsSizeCalculator.clearFieldValues();
		if (mPair != null && mPair.getHandler() != null && currentStrategy != null && algoStrategyView != null) {
			List<String> orderedBasketNames = algoStrategyView.getParameterNameOrderedList();
			List<String> orderedLegNames = algoStrategyView.getParameterNameOrderedList(0);
			currentStrategy.getAlgoAttributeNames(basketFieldNames, legFieldNames);
			currentStrategy.getPricingAttributeNames(basketRuleFieldNames, legRuleFieldNames);
			sortFields(orderedBasketNames, basketRuleFieldNames);
			sortFields(orderedLegNames, legFieldNames);
			sortFields(orderedLegNames, legRuleFieldNames);
			String spreadLimitParameter = getSpreadLimitParameterName(algoStrategy);
			if (spreadLimitParameter != null) {
				String spreadLimitParameter2 = PairsScriptEngine.convertParameterNameToJexl(spreadLimitParameter);
				basketFieldNames.remove(spreadLimitParameter);
				basketFieldNames.remove(spreadLimitParameter2);
				basketRuleFieldNames.remove(spreadLimitParameter);
				basketRuleFieldNames.remove(spreadLimitParameter2);
			}
			HashMap<String, String> map = currentStrategy.getRuleToParameterNameMap();
			if (map != null) {
				ruleToParameterNameMap.putAll(map);
				ruleToDisplayLabelMap.putAll(map);
			}
		}
		for (int leg = 0; leg < legList.size(); leg++) {
			LegInfo legInfo = legList.get(leg);
			legInfo.createFields(legFieldNames, mPair, algoStrategyView);
		}
		basketInfo.createFields(basketFieldNames, mPair, algoStrategyView);
	}

	private void sortFields(List<String> orderedNames, List<String> names) {
		List<String> sorted = new ArrayList<String>(names.size());
		for (String name : orderedNames) {
			if (names.contains(name)) {
				sorted.add(name);
			}
		}
		names.clear();
		names.addAll(sorted);
	}

	private String getFieldDisplayName(String name) {
		String displayName = ruleToDisplayLabelMap.get(name);
		if (displayName == null) {
			displayName = name;
		}
		return displayName;
	}

	private void legSymbolDataChanged(final int changedLegIndex) {
		List<SymbolData> sdList = new ArrayList<SymbolData>();
		for (LegInfo leg : legList) {
			SymbolData symbolData = leg.getLegSymbolData();
			pairsSizeCalculator.setLegSymbolData(leg.getLegIndex(), symbolData);
			if (symbolData != null) {
				sdList.add(symbolData);
				currentPair.setSymbolSubscribeString(leg.getLegIndex(), symbolData.getSubscribedSymbolString());
			}
		}
		pairsQW.setSymbolData(sdList);
		if (!qwFieldWidthSet) {
			qwFieldWidthSet = true;
			pairsQW.doResizeColumnsAction();
		}
		saveToPairsData(pairsRuleData, currentPair);
		executeOrderPanel.resetLimitValue(pairsRuleData);
		if (isResendTicket() || isClickTradeTicket()) {
			incrementLoadSymbolCompleteCount();
		}
		saveToPairsData(pairsRuleData, currentPair);
		if (!legList.isEmpty() && changedLegIndex == 0) {
			LegInfo firstLeg = legList.get(0);
			if (firstLeg != null) {
				updateAlgoStrategySymbolData(firstLeg.getLegSymbolData());
			}
		}
		updateRuleFields();
	}

	private void handleSendOrderAction() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (pairsViewType == PairsViewType.CHANGE_TICKET) {
					sendChangeOrders();
				} else if ((pairsViewType == PairsViewType.TARGET_TICKET)
						|| (pairsViewType == PairsViewType.TARGET_UNWIND_TICKET)) {
					sendTargetOrders();
				} else {
					sendOrders();
				}
			}
		});
		setInitialFocus();
	}

	private void sendChangeOrders() {
		final PairsOrderData orderData = new PairsOrderData();
		final List<String> errors = new ArrayList<String>();
		final boolean isValid = saveOrderData(orderData, errors);
		if (isValid && errors.isEmpty()) {
			boolean sendCompleted = pairsChangeOrderMsg.replaceOrders(orderData);
			if (sendCompleted) {
				closeTicketAndDispose();
			}
		} else {
			if (!errors.isEmpty()) {
				showErrors(this, "Validate Errors",
						"Your Pairs order has the following error(s) that need to be corrected.", errors);
			}
		}
	}

	private void handleCancelOrderAction() {
		if (pairsViewType == PairsViewType.CHANGE_TICKET) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					cancelPairsOrder();
				}
			});
			setInitialFocus();
		}
	}

	private void cancelPairsOrder() {
		boolean sendCompleted = pairsChangeOrderMsg.sendCancel();
		if (sendCompleted) {
			closeTicketAndDispose();
		}
	}

	private void sendTargetOrders() {
		final PairsOrderData orderData = pairsTargetMsg.getOrderData();
		final List<String> errors = new ArrayList<String>();
		final boolean isValid = saveOrderData(orderData, errors);
		if (isValid && errors.isEmpty()) {
			boolean sendCompleted = pairsTargetMsg.sendOrders(orderData);
			if (sendCompleted) {
				closeTicketAndDispose();
			}
		} else {
			if (!errors.isEmpty()) {
				showErrors(this, "Validate Errors",
						"Your Pairs order has the following error(s) that need to be corrected.", errors);
			}
		}
	}

	private void sendOrders() {
		boolean closeOnSend = currentViewParams.isCloseOnSend();
		final PairsOrderData orderData = new PairsOrderData();
		final List<String> errors = new ArrayList<String>();
		final boolean isValid = saveOrderData(orderData, errors);
		if (isValid && errors.isEmpty()) {
			orderData.setPairViewType(getPairsViewType());
			PairsOECreateMessage createOEMessage = new PairsOECreateMessage(this);
			boolean sendCompleted = createOEMessage.sendOrder(orderData);
			if (!sendCompleted) {
				// Stay open if the send failed.
				closeOnSend = false;
			} else {
				updatePairID();
			}
			if (closeOnSend) {
				closeTicketAndDispose();
			}
		} else {
			if (!errors.isEmpty()) {
				showErrors(this, "Validate Errors",
						"Your Pairs order has the following error(s) that need to be corrected.", errors);
			}
		}
	}

	private void closeTicketAndDispose() {
		SwingUtilities.invokeLater(() -> {
			if (parentClickFrame != null) {
				parentClickFrame.dispose();
			} else if (parentFrame != null) {
				parentFrame.dispose();
			}
		});
	}

    private boolean saveOrderData(PairsOrderData orderData, List<String> errors) {
        boolean isValid = true;

        orderData.setPairID(Long.toHexString(pairID));

        orderData.setIsSetup(isSetup());

        isValid = saveToolbarOrderValues(orderData, errors);

        if (isValid) {
            isValid = headerPanel.saveToOrderData(orderData, errors);
        }

        if (isValid) {
            isValid = saveSettlementType(orderData, errors);
        }

        if (isValid) {
            for (LegInfo info : legList) {
                if (!info.saveToOrderData(orderData, errors)) {
                    isValid = false;
                }
            }

            //  --- validate that the leg symbol's are not the same
            if (isValid) {
                SymbolData symbolData1 = orderData.getPairsLegOrderData(0).getLegSymbolData();
                SymbolData symbolData2 = orderData.getPairsLegOrderData(1).getLegSymbolData();
                if (symbolData1 != null && symbolData2 != null && symbolsEqual(symbolData1, symbolData2)) {
                    isValid = false;
                    errors.add("The two pairs symbols cannot be the same");
                }
            }
        }

        if (isValid) {
            isValid = basketInfo.saveToOrderData(orderData, errors);
        }

        if (isValid) {
            isValid = executeOrderPanel.saveToOrderData(orderData, errors);
        }

        if (isValid) {
            if (!validateAlgoStrategyFields(isSetup())) {
                isValid = false;
            }

            if (isValid) {
                algoStrategyView.saveToStrategy();

                algoStrategy.setSetupUnwindParameterValue(orderData.isSetup());
            }
        }

        if (isValid) {
            MonitoredPair mPair = currentPair;
            if (mPair != null) {
                saveToMonitoredPair(mPair, mpairSaveAll);

                orderData.setSyntheticSymbolName(mPair.getName());
            }
        }

        return isValid;
    }

    private boolean saveAccount(PairsOrderData data, List<String> errors) {
        boolean isValid = true;

        if (FeatureData.useClearingBroker()) {
            String clrBkrLeg1 = clearingBkrPanel.getLeg1ClrBkr();
            String clrBkrLeg2 = clearingBkrPanel.getLeg2ClrBkr();
            if (clrBkrLeg1 != null) {
                data.getPairsLegOrderData(0).setClearingBroker(clrBkrLeg1);
            }
            if (clrBkrLeg2 != null) {
                data.getPairsLegOrderData(1).setClearingBroker(clrBkrLeg2);
            }
        }

        if (isMultiAccount.get()) {
            OEMessageAccount accountLeg1 = accountPanel.getLeg1Account();
            OEMessageAccount accountLeg2 = accountPanel.getLeg2Account();
            if (accountLeg1 != null) {
                data.getPairsLegOrderData(0).setAccount(accountLeg1);
            }
            else {
                isValid = false;
                errors.add("Missing Account on Leg 1");
            }
            if (accountLeg2 != null) {
                data.getPairsLegOrderData(1).setAccount(accountLeg2);
            }
            else {
                isValid = false;
                errors.add("Missing Account on Leg 2");
            }
        }
        else {
            OEMessageAccount account = accountPanel.getLeg1Account();
            if (account != null) {
                data.getPairsLegOrderData(0).setAccount(account);
                data.getPairsLegOrderData(1).setAccount(account);
            }
            else {
                isValid = false;
                errors.add("Missing Account");
            }
        }

        return isValid;
    }

    private boolean saveSettlementType(PairsOrderData data, List<String> errors) {
        boolean isValid = true;

        if (prefs.isShowSettlementType()) {
            SettlementType settleTypeLeg1 = settleTypePanel.getLeg1SettleType();
            SettlementType settleTypeLeg2 = settleTypePanel.getLeg2SettleType();

            if (settleTypeLeg1 != null) {
                data.getPairsLegOrderData(0).setSettlementType(settleTypeLeg1);
            }
            if (settleTypeLeg2 != null) {
                data.getPairsLegOrderData(1).setSettlementType(settleTypeLeg2);
            }
        }

        return isValid;
    }

    private boolean saveToolbarOrderValues(PairsOrderData data, List<String> errors) {
        boolean isValid = true;

        isValid = saveAccount(data, errors);

        String leg1RefID = getRefID(1, data);
        String leg2RefID = getRefID(2, data);

        if (leg1RefID != null) {
            data.getPairsLegOrderData(0).setLegRefID(leg1RefID);
        }
        if (leg2RefID != null) {
            data.getPairsLegOrderData(1).setLegRefID(leg2RefID);
        }

        return isValid;
    }

    private String getRefID(int legNo, PairsOrderData data) {
        String legRefID = null;
        if (legNo == 1) {
            legRefID = refIDPanel.getLeg1ReferenceID();
        }
        else if (legNo == 2) {
            legRefID = refIDPanel.getLeg2ReferenceID();
        }

        return legRefID;
    }

    private void setClrBkrMessage(PairsOrderData data) {
        if (FeatureData.useClearingBroker()) {
            try {
                String clrBkrLeg1 = data.getPairsLegOrderData(0).getClearingBroker();
                String clrBkrLeg2 = data.getPairsLegOrderData(1).getClearingBroker();
                if (clrBkrLeg1 != null) {
                    clearingBkrPanel.setClearingBroker(clrBkrLeg1, 0);
                }
                if (clrBkrLeg2 != null) {
                    clearingBkrPanel.setClearingBroker(clrBkrLeg2, 1);
                }
            }
            catch (Exception e) {
                error(e.getMessage(), e);
            }
        }
    }

    private void setSettleTypeMessage(PairsOrderData data) {
        try {
            SettlementType settleTypeLeg1 = data.getPairsLegOrderData(0).getSettlementType();
            SettlementType settleTypeLeg2 = data.getPairsLegOrderData(1).getSettlementType();

            if (settleTypeLeg1 != null) {
                settleTypePanel.setSettleType(settleTypeLeg1, 0);
            }
            if (settleTypeLeg2 != null) {
                settleTypePanel.setSettleType(settleTypeLeg2, 1);
            }
        }
        catch (Exception e) {
            error(e.getMessage(), e);
        }
    }

    private void setAccountFromMessage(PairsOrderData data) {
        if (isMultiAccount.get()) {
            try {
                int accountNumLeg1 = -1;
                int accountNumLeg2 = -1;
                OEMessageAccount accountLeg1 = data.getPairsLegOrderData(0).getAccount();
                OEMessageAccount accountLeg2 = data.getPairsLegOrderData(1).getAccount();
                if (accountLeg1 != null) {
                    accountNumLeg1 = accountLeg1.getAccountNumber();
                    accountPanel.setAccountNumber(accountNumLeg1, 0);

                    if (isChangeTicket() || isTargetTicket()) {
                        pairsToolBar.setChangeOrderAccount(accountNumLeg1);
                    }
                }
                if (accountLeg2 != null) {
                    accountNumLeg2 = accountLeg2.getAccountNumber();
                    accountPanel.setAccountNumber(accountNumLeg2, 1);
                }
            }
            catch (Exception e) {
                error(e.getMessage(), e);
            }
        }
        else {
            OEMessageAccount account = data.getPairsLegOrderData(0).getAccount();
            if (account != null) {
                try {
                    int accountNum = account.getAccountNumber();
                    accountPanel.setAccountNumber(accountNum, 0);
                    accountPanel.setAccountNumber(accountNum, 1);

                    if (isChangeTicket() || isTargetTicket()) {
                        pairsToolBar.setChangeOrderAccount(accountNum);
                    }
                }
                catch (Exception e) {
                    error(e.getMessage(), e);
                }
            }
        }
    }

    private void loadToolbarOrderValues(PairsOrderData data) {
        try {

            updateAccounts();

            if (isChangeTicket()) {
                pairsToolBar.setChangeOrderMode(true, data.getOrderMessages().get(0));
                pairsToolBar.setLinked(0);      // turn off linked mode
                setReferenceIDFromMessage(data);
                setAccountFromMessage(data);
                accountPanel.setAccountEnabled(false);

                if (FeatureData.useClearingBroker()) {
                    setClrBkrMessage(data);
                    clearingBkrPanel.setClrBkrEnabled(false);
                }
            }
            else if (isTargetTicket()) {
                pairsToolBar.setLinked(0);      // turn off linked mode
                pairsToolBar.setChangeOrderAccount(data.getPairsLegOrderData(0).getAccount().getAccountNumber());
                setReferenceIDFromMessage(data);
                setAccountFromMessage(data);
                accountPanel.setAccountEnabled(false);

                if (FeatureData.useClearingBroker()) {
                    setClrBkrMessage(data);
                    clearingBkrPanel.setClrBkrEnabled(false);
                }
            }
            else {
                setReferenceIDFromMessage(data);
                setAccountFromMessage(data);

                if (FeatureData.useClearingBroker()) {
                    setClrBkrMessage(data);
                }
            }
        }
        catch (Exception e) {
            error(e.getMessage(), e);
        }
    }

    private void loadSettlementTypeFromMessage(PairsOrderData data) {
        settleTypePanel.setSettleTypeEnabled(false);

        setSettleTypeMessage(data);
    }

    private void setReferenceIDFromMessage(PairsOrderData data) {
        String refID1 = data.getPairsLegOrderData(0).getLegRefID();
        String refID2 = data.getPairsLegOrderData(1).getLegRefID();

        refIDPanel.setLeg1ReferenceID(refID1);
        refIDPanel.setLeg2ReferenceID(refID2);
    }

    public static void showErrors(Component parent, String title, String headerprompt, List<String> errors) {
        if (errors != null && !errors.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            if (headerprompt != null) {
                builder.append(headerprompt).append(" \n\n");
            }
            for (String error : errors) {
                builder.append("      ").append(error).append(" \n");
            }
            JOptionPane.showMessageDialog(parent, builder.toString(), title, JOptionPane.ERROR_MESSAGE);
        }
    }

    public boolean validateAlgoStrategyFields(boolean isSetup) {
        AlgoStrategyViewPairsXml view = algoStrategyView;

        boolean valid = true;
        if (view != null) {
            AlgoLog log = new AlgoLog();
            TicketBridge bridge = new TicketBridge();
            bridge.setOrderSide(isSetup ? 1 : 2);

            valid = view.validate(log, bridge);
            if (log.hasErrors() || log.hasWarnings()) {
                int selection = AlgoLogDialog.showLog(getParent(), log);
                if (selection != JOptionPane.OK_OPTION) {
                    valid = false;
                }
            }
        }

        return valid;
    }

    private static JButton createButton(Action action, String qaName) {
        GridButton gridButton = new GridButton("");
        JButton button = gridButton.getComponent();

        button.setAction(action);
        button.setText(button.getText() + " ");

        button.setName(qaName);
        gridButton.usePanelBgToCalculateBorderColor(true);

        return button;
    }

    private static JButton createButton(String text, String qaName) {
        GridButton gridButton = new GridButton(text + " ");
        JButton button = gridButton.getComponent();
        button.setText(text + " ");

        button.setName(qaName);
        gridButton.usePanelBgToCalculateBorderColor(true);
        return button;
    }

    private void handleSavePair(String prompt, boolean isAddNewPair) {
        MonitoredPair mpairAllSave = new MonitoredPair();
        if (validateAndSaveMPairData(mpairAllSave, mpairSaveAll)) {
            PairsSaveMPairDialog.Mode mode = isAddNewPair ? PairsSaveMPairDialog.Mode.SAVE_AS : PairsSaveMPairDialog.Mode.SAVE;

            String title = isAddNewPair ? "Save Monitored Pair Symbol As" : "Save Monitored Pair Symbol";
            // calculator mode: 1 = size ratio, 2 = notional value, 0 = otherwise, -1 = no calculator
            int calculatorMode = -1;
            if (prefs.isShowCalculator()) {
                if (prefs.isLinkLegsBySizeRatio()) {
                    calculatorMode = 1;
                }
                else if (prefs.isLinkLegsByNotionalValue()) {
                    calculatorMode = 2;
                }
                else {
                    calculatorMode = 0;
                }
            }

            PairsSaveMPairDialog dialog = new PairsSaveMPairDialog(this, mpairAllSave, algoStrategy, algoDestination,
                mode, calculatorMode, title, prompt);

            if (dialog.confirmSave()) {
                MonitoredPair mpairSave = mpairAllSave;
                if (!dialog.isSaveAll()) {
                    MonitoredPair mpairSavePartial = new MonitoredPair();
                    MPairSaveSettings settings = new  MPairSaveSettings();
                    settings.setSaveLegSize(dialog.isSaveLegSizes());
                    settings.setSaveLegValue(dialog.isSaveLegNotionalValues());
                    settings.setSaveLegOrderType(dialog.isSaveLegOrderTypes());
                    settings.setSaveAlgoParameters(dialog.isSaveAlgoParameters());

                    validateAndSaveMPairData(mpairSavePartial, settings);
                    mpairSavePartial.setName(mpairAllSave.getName());
                    mpairSave = mpairSavePartial;
                }
                // create a uuid on add; use original uuid on modify
                if (isAddNewPair) {
                    mpairSave.setUuid(UUID.randomUUID().toString());
                }
                else {
                    if (currentPair != null) {
                        mpairSave.setUuid(currentPair.getUuid());
                    }
                }

                dialog.dispose();
                MonitoredPairMgr.addOrUpdateMonitoredPair(mpairSave, hashCode());
                saveToMonitoredPair(currentPair, mpairSaveAll);
                currentPair.setUuid(mpairSave.getUuid());
                currentPair.setName(mpairSave.getName());
                headerPanel.updateAfterSaveAction(currentPair);

            }
        }
    }

    private boolean validateAndSaveMPairData(MonitoredPair mpair, MPairSaveSettings saveWhat) {
        List<String> errors = new ArrayList<>();
        boolean isValid = true;

        if (isValid) {
            isValid = headerPanel.saveToMonitoredPair(mpair, errors);
        }

        if (isValid) {
            for (LegInfo info : legList) {
                if (!info.saveToMonitoredPair(mpair, saveWhat, errors, true)) {
                    isValid = false;
                }
            }

            //  --- validate that the leg symbol's are not the same
            if (isValid) {
                SymbolData symbolData1 = mpair.getLegSymbolData(0);
                SymbolData symbolData2 = mpair.getLegSymbolData(1);
                if (symbolData1 != null && symbolData2 != null && symbolsEqual(symbolData1, symbolData2)) {
                    isValid = false;
                    errors.add("The two pairs symbols cannot be the same");
                }
            }
        }

        if (isValid) {
            isValid = basketInfo.saveToMonitoredPair(mpair, saveWhat, errors, true);
        }

        if (isValid) {
            isValid = pairsSizeCalculator.saveToMonitoredPair(mpair, saveWhat, errors, true);
        }

        if (isValid) {
            isValid = executeOrderPanel.saveToMonitoredPair(mpair, errors);
        }

        if (!isValid || !errors.isEmpty()) {
            showErrors(this, "Validate Errors", "Your Pair Symbol has the following error(s) that need to be corrected.", errors);
            return false;
        }

        return true;
    }


  private class SideToggleButton extends ValueToggleButton<SideEnum> {

    SideEnum[] sideToggleValues = null;

    SideEnum targetSide = null;

    public SideToggleButton(SideEnum[] sideToggleValues) {
      super(sideToggleValues);
      this.sideToggleValues = sideToggleValues;
    }


    public void setSideValues(SideEnum[] sideToggleValues) {

      if (targetSide != null) {
        doTargetSideValues(targetSide.getID());
      }
      else {
        this.sideToggleValues = sideToggleValues;
        super.setToggleValues(sideToggleValues);
      }

    }


    private void doTargetSideValues(int oeside) {

      SideEnum currentSide = super.getValue();

      if (oeside == 99) {
        sideToggleValues = buyCoverTargetSideValues;
      }
      else if (oeside == 1) {
        sideToggleValues = buySideToggleValues;
      }
      else if (oeside == 3) {
        sideToggleValues = sellShortTargetSideValues;
      }
      else if (oeside == 2) {
        sideToggleValues = sellSideToggleValues;
      }

      super.setToggleValues(sideToggleValues);

      if (currentSide != null) {
        this.setSidePrivate(currentSide.getID());
      }
    }


    @Override
    public void dispose() {
      super.dispose();
      sideToggleValues = null;
    }


    public void setTargetSide(int oeside) {

      doTargetSideValues(oeside);

      targetSide = setSidePrivate(oeside);

    }


    public void setSide(int oeside) {

      if (isTargetTicket()) {
        // Can't change side
        return;
      }

      if (!isChangeTicket() && (!isResendTicket() || initialLoadComplete)) {
        // Set side default from preferences if not a ChangeTicket
        oeside = getPrefSide(oeside);

      }

      this.setSidePrivate(oeside);

    }


    public void setSideAfterSend(int oeside) {

      if (isTargetTicket()) {
        // Can't change side
        return;
      }

      this.setSidePrivate(oeside);

    }


    private SideEnum setSidePrivate(int oeside) {

      SideEnum side = null;

      for (SideEnum sideType : sideToggleValues) {
        if (sideType.getID() == oeside) {
          side = sideType;
          break;
        }
      }

      setValue(side);

      return side;
    }


    private int getPrefSide(int side) {

      if (headerPanel == null || prefs == null) {
        return side;
      }

      if (!isSetup() && (side == 1
          || side == 99)) {

        if (prefs.isBuyCoverUnwind()) {
          side = 99;
        }
        else {
          side = 1;
        }

      }
      else if (isSetup() && (side == 2
          || side == 3)) {

        if (prefs.isSellShortSetup()) {
          side = 3;
        }
        else {
          side = 2;
        }
      }

      return side;
    }


    public int getSide() {
      SideEnum sideE = getValue();
      return sideE.getID();
    }


    @Override
    protected void valueChanged(SideEnum side) {

      if (side == null && sideToggleValues == null) {
        return;
      }
      else if (side == null) {
        side = sideToggleValues[0];
      }

      Color bg = getSideBgColor(side.getID());
      Color fg = getSideFgColor(side.getID());

      setBackground(bg);
      setForeground(fg);

    }
  }


  private abstract class ValueToggleButton<T>
      extends NColoredButton {

    private java.util.List<T> values = new ArrayList<T>();

    private T currentValue = null;

    private boolean enableToggle = true;


    public ValueToggleButton(T[] inValues) {
      super();

      setHorizontalAlignment(SwingConstants.CENTER);
      setVerticalAlignment(SwingConstants.CENTER);

      Insets insets = new Insets(0, 0, 0, 0);
      getBorderInsets(insets);
      insets.left = insets.right = ScaleUtil.deriveSize(4);
      setBorderInsets(insets);

      setToggleValues(inValues);

      setCurrentValueInternal(null);
    }


    public void dispose() {

    }


    public void setToggleValues(T[] inValues) {

      values.clear();
      currentValue = null;

      for (final T value : inValues) {
        values.add(value);
      }

      setCurrentValueInternal(null);
    }


    public T getValue() {
      if (currentValue == null) {
        return values.get(0);
      }
      return currentValue;
    }


    public void setValue(T inValue) {

      if (inValue != null) {

        if (inValue instanceof String) {
          String inValueStr = (String) inValue;
          for (T value : values) {
            if (value != null
                && inValueStr.equalsIgnoreCase(value.toString())) {
              setCurrentValueInternal(value);
              break;
            }
          }
        }
        else {
          for (T value : values) {
            if (inValue.equals(value)) {
              setCurrentValueInternal(value);
              break;
            }
          }
        }
      }
      else {
        setCurrentValueInternal(values.get(0));
      }
    }


    private void setCurrentValueInternal(T value) {

      currentValue = value == null ? values.get(0) : value;

      if (currentValue == null) {
        setText(" ");
      }
      else {
        setText(currentValue.toString());
      }

      valueChanged(currentValue);
    }


    protected void valueChanged(T value) {

    }


    public void setEnableToggle(boolean enableToggle) {
      this.enableToggle = enableToggle;
    }


    public boolean isEnableToggle() {
      return enableToggle;
    }


    public void toggleValue() {
      if (!isEnableToggle()) {
        return;
      }

      int index = values.indexOf(currentValue);
      if (index != -1) {
        index++;
        if (index >= values.size()) {
          index = 0;
        }
        this.setCurrentValueInternal(values.get(index));
      }
      else {
        setCurrentValueInternal(null);
      }
    }


    @Override
    public Dimension getPreferredSize() {

      Dimension pref = super.getPreferredSize();

      FontMetrics fm = getFontMetrics(getFont());

      String buttonText = getText();
      int buttonTextWidth = fm.stringWidth(buttonText);

      int maxWidth = 0;
      for (T value : values) {
        if (value != null) {
          int width = fm.stringWidth(value.toString());
          if (width > maxWidth) {
            maxWidth = width;
          }
        }
      }

      int diff = maxWidth - buttonTextWidth;
      if (diff > 0) {
        pref.width += diff;
      }

      return pref;
    }

  }


  boolean isNormalTicket() {
    return pairsViewType == PairsViewType.DEFAULT_TICKET;
  }


  boolean isChangeTicket() {
    return (pairsViewType == PairsViewType.CHANGE_TICKET);
  }


  boolean isResendTicket() {
    return (pairsViewType == PairsViewType.RESEND_TICKET);
  }


  boolean isTargetTicket() {
    return (pairsViewType == PairsViewType.TARGET_TICKET)
        || (pairsViewType == PairsViewType.TARGET_UNWIND_TICKET);
  }


  boolean isClickTradeTicket() {
    return pairsViewType == PairsViewType.CLICK_TRADE_TICKET;
  }


  private void setInitialLoadComplete() {

    initialLoadComplete = true;

    if (isClickTradeTicket() && algoStrategy != null && algoStrategy.isRecalculateSpreadAtClickTrade()
        && isInitialTicketLoadComplete()) {

      SwingUtilities.invokeLater(() -> {
        executeOrderPanel.resetLimitValue(pairsRuleData);
      });

    }

    SwingUtilities.invokeLater(this::updateVisibleLegFields);
  }


  private void incrementLoadSymbolCompleteCount() {
    initialLoadSymbolCompleteCount++;

    if (isClickTradeTicket() && algoStrategy != null && algoStrategy.isRecalculateSpreadAtClickTrade()
        && isInitialTicketLoadComplete()) {
      SwingUtilities.invokeLater(() -> {
        executeOrderPanel.resetLimitValue(pairsRuleData);
      });
    }
  }


  private void updateVisibleLegFields() {

    for (LegInfo leg : legList) {
      leg.updateVisibleLegFields();
    }
  }


  private boolean isInitialTicketLoadComplete() {
    return initialLoadComplete && initialLoadSymbolCompleteCount >= 2;
  }


  private boolean strategySupportsLegLimitOrders() {
    boolean enableLegLimitOrders = false;

    if (algoStrategy != null) {
      enableLegLimitOrders = algoStrategy.isEnabledLegLimitOrders();
    }

    return enableLegLimitOrders;
  }

  private static boolean isMarketDataEnabled() {
    return PairsUtil.isMarketDataEnabled();
  }

  private static String nullIfEmpty(String str) {
    return PairsUtil.nullIfEmpty(str);
  }

  private static String emptyIfNull(String str) {
    return PairsUtil.emptyIfNull(str);
  }

  private static void print(String message) {
    StringOut.println("Pairs Ticket - " + message); //$NON-NLS-1$
  }

  private static void printStack(String message) {
    StringOut.stackTrace("Pairs Ticket - " + message); //$NON-NLS-1$
  }

  private static void error(String message, Exception e) {
    StringOut.println("Pairs Ticket Error - " + message); //$NON-NLS-1$
    StringOut.printException(e);
  }

  private static void debug(String message) {
    debug(message, false);
  }

  private static void debug(String message, boolean stackTrace) {
    if (OEDebug.debug >= 2 || debugPairs) {
      if (stackTrace) {
        StringOut.stackTrace("Pairs Ticket - " + message); //$NON-NLS-1$
      }
      else {
        StringOut.println("Pairs Ticket - " + message); //$NON-NLS-1$
      }
    }
  }

  private static Color getSideBgColor(int side) {
    LAFOrderColors orderColors = LAFSettings.getOrderColors();
    return orderColors.getTradeButtonBgColor(side);
  }

  private static Color getSideFgColor(int side) {
    LAFOrderColors orderColors = LAFSettings.getOrderColors();
    return orderColors.getTradeButtonFgColor(side);
  }


  private static double getBidPrice(SymbolData sd) {
    return getPrice(sd, 35);
  }


  private static double getAskPrice(SymbolData sd) {
    return getPrice(sd, 34);
  }


  private static double getPrice(SymbolData sd, int attrID) {
    double price = 0.0;

    if (sd != null) {
      NumberAD attr = (NumberAD) sd.getAttribute(attrID);
      if (attr != null) {
        price = attr.getDoubleValue();
      }
    }

    return price;
  }


  private void updateAlgoStrategySymbolData(SymbolData firstLegSymbolData) {

    if (algoStrategyView != null && firstLegSymbolData != null) {
      algoStrategyView.updateSymbolDataPairs(firstLegSymbolData);
    }
  }


  private static AlgoStrategyViewPairsXml createAlgoStrategyView(
      AlgoStrategyPairsXml strategy, SymbolData firstLegSymbolData,
      PairsViewType pairsViewType) {

    AlgoStrategyViewPairsXml view = null;

    if (strategy != null) {
      view = (AlgoStrategyViewPairsXml) AlgoStrategyView
          .getAlgoStrategyView(strategy);

      if (pairsViewType == PairsViewType.CHANGE_TICKET) {
        view.createAlgoPanel(AlgoStrategyView.ViewType.CHANGE_ORDER, null,
            firstLegSymbolData, null);
      }
      else {
        view.createAlgoPanel(AlgoStrategyView.ViewType.NEW_ORDER, null,
            firstLegSymbolData, null);
      }
    }

    return view;
  }


  private static AlgoStrategyPairsXml initAlgoStrategy(MonitoredPair mpair) {

    AlgoStrategyPairsXml strategy = null;

    if (mpair != null) {

      SyntheticSymbolHandler handler = mpair.getHandler();

      if (handler instanceof PairsSyntheticSymbolHandler) {
        strategy = ((PairsSyntheticSymbolHandler) handler)
            .getAlgoStrategyClone();
      }
      else {
        StringOut.println("Pairs Ticket - "
            + "(initAlgoStrategy) MonitoredPair is not PairsSyntheticSymbolHandler, "
            + "returning null strategy");
      }
    }

    return strategy;
  }


  private static MonitoredPair makeCopy(MonitoredPair inPair) {

    ArrayList<String> errors = new ArrayList<String>();
    SettingsData settings = new SettingsData(23,
        "tmpCopy"); //$NON-NLS-1$

    if (inPair != null) {
      inPair.saveToSettingsData(settings, errors);
    }

    MonitoredPair copy = new MonitoredPair();
    copy.loadFromSettingsData(settings, errors);
    copy.associateHandler(false);

    SyntheticSymbolHandler handler = copy.getHandler();
    if (handler != null) {
      handler.calculateSyntheticSymbolDataAttributes(copy);
    }

    return copy;
  }


  private static String getSpreadLimitParameterName(
      AlgoStrategyPairsXml algoStrategy) {

    String pname = null;

    if (algoStrategy != null) {
      pname = algoStrategy.getSpreadLimitParameterName();
    }

    return pname;
  }


  public static class MPairSaveSettings {

    private boolean saveMonitoredPairFields = true;

    private boolean saveLegSize = true;
    private boolean saveLegValue = true;
    private boolean saveLegOrderType = true;

    private boolean saveOtherAlgoParameters = true;


    public static MPairSaveSettings saveAllInstance() {
      MPairSaveSettings saveAll = new MPairSaveSettings();

      saveAll.saveLegOrderType = true;
      saveAll.saveLegSize = true;
      saveAll.saveLegValue = true;
      saveAll.saveOtherAlgoParameters = true;

      return saveAll;
    }


    public boolean isSaveMonitoredPairFields() {
      return saveMonitoredPairFields;
    }


    public void setSaveMonitoredPairFields(
        boolean saveMonitoredPairFields) {
      this.saveMonitoredPairFields = saveMonitoredPairFields;
    }


    public boolean isSaveLegOrderType() {
      return saveLegOrderType;
    }


    public void setSaveLegOrderType(boolean saveLegOrderType) {
      this.saveLegOrderType = saveLegOrderType;
    }


    public boolean isSaveLegSize() {
      return saveLegSize;
    }


    public void setSaveLegSize(boolean saveLegSize) {
      this.saveLegSize = saveLegSize;
    }


    public boolean isSaveLegValue() {
      return saveLegValue;
    }


    public void setSaveLegValue(boolean saveLegValue) {
      this.saveLegValue = saveLegValue;
    }


    public boolean isSaveAlgoParameters() {
      return saveOtherAlgoParameters;
    }


    public void setSaveAlgoParameters(boolean saveAlgoParameters) {
      this.saveOtherAlgoParameters = saveAlgoParameters;
    }

  }
	
	private class ShowWhat implements ActionListener
	{
		
		JButton showWhatMenuButton = null;
		JCheckBoxMenuItem showLegQuotesMenuItem = null;
		JCheckBoxMenuItem showLookupMenuItem = null;
		JCheckBoxMenuItem showActivationRuleMenuItem = null;
		JCheckBoxMenuItem showNotionalMenuItem = null;
		
		private Action showLookupAction = new ShowPairLookupAction();
		private Action showLegQWAction = new ShowLegQuotesAction();
		private Action showActivationRuleAction = new ShowActivationRuleAction();
		private Action showNotionalAction = new ShowNotionalAction();
		private JPopupMenu popupMenu = new JPopupMenu();

		ShowWhat() {
			super();
		}
		
		public void initShowWhatMenuButton() {
			showLegQuotesMenuItem = new JCheckBoxMenuItem(showLegQWAction);
			showLookupMenuItem = new JCheckBoxMenuItem(showLookupAction);
			showActivationRuleMenuItem = new JCheckBoxMenuItem(showActivationRuleAction);
			showNotionalMenuItem = new JCheckBoxMenuItem(showNotionalAction);
			popupMenu = new JPopupMenu();
			popupMenu.add(showLegQuotesMenuItem);
			if (!PairsTicket.this.isChangeTicket()) {
				popupMenu.add(showLookupMenuItem);
			}
			popupMenu.add(showActivationRuleMenuItem);
			popupMenu.add(showNotionalMenuItem);
			Icon downIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 10);
			BasicShelfButton showBtn = new BasicShelfButton("Show", downIcon);
			showBtn.getComponent().setName("mPairMenu");
			showBtn.setHorizontalTextPosition(SwingConstants.LEADING);
			showWhatMenuButton = showBtn.getComponent();
			showWhatMenuButton.addActionListener(this);
			showWhatMenuButton.setForeground(LAFSettings.getToolBarFgColor());
		}	
		
		public void dispose() {
			if (showWhatMenuButton != null && showWhatMenuButton.getParent() != null) {
				showWhatMenuButton.getParent().remove(showWhatMenuButton);
				showWhatMenuButton.removeActionListener(this);
			}
			
			showWhatMenuButton = null;
			showLegQuotesMenuItem = null;
			showLookupMenuItem = null;
			showActivationRuleMenuItem = null;
			showNotionalMenuItem = null;
			
			showLookupAction = null;
			showLegQWAction = null;
			showActivationRuleAction = null;
			showNotionalAction = null;
			
			popupMenu = null;
		}
		
		 private class ShowPairLookupAction extends AbstractAction
		 {
			 public ShowPairLookupAction()
			 {
				 super();
				 
				 putValue(Action.NAME, "Show Pairs Lookup Bar");
			 }
			 public void actionPerformed(ActionEvent e)
			 {
				 prefs.setShowPairLookup(!prefs.isShowPairLookup());
				 updateShowPairsLookup(prefs.isShowPairLookup());
			 }
		 }
		 
		private class ShowLegQuotesAction extends AbstractAction
		{
			public ShowLegQuotesAction()
			{
				super();
		        
	    		putValue(AbstractAction.NAME, "Show Leg Quotes");
		    }
		
	 		public void actionPerformed(ActionEvent e)	
	 		{
	 			prefs.setShowLegQuotes(!prefs.isShowLegQuotes());
	 			updateShowLegQuotes(prefs.isShowLegQuotes());
	 		}
		}
		 
		private class ShowActivationRuleAction extends AbstractAction
		{
			public ShowActivationRuleAction()
			{
				super();
		        
	    		putValue(AbstractAction.NAME, "Show Activation Rule");
		    }
		
	 		public void actionPerformed(ActionEvent e)	
	 		{
	 			prefs.setShowActivationRule(!prefs.isShowActivationRule());
	 			updateShowActivationRule(prefs.isShowActivationRule());
	 		}
		}
		
		private class ShowNotionalAction extends AbstractAction
		{
			public ShowNotionalAction()
			{
				super();
		        
	    		putValue(AbstractAction.NAME, "Show Quantity Calculator");
		    }
		
	 		public void actionPerformed(ActionEvent e)	
	 		{
	 			prefs.setShowCalculator(!prefs.isShowCalculator());
	 			updateShowCalculator(prefs.isShowCalculator());
				PairsTicket.this.setViewStyle(prefs.getLegViewStyle());
	 		}
		}
		
		public void actionPerformed(ActionEvent e)
		{
			Object src = e.getSource();
			
			if(src == showWhatMenuButton)
			{
				popupMenu.show(showWhatMenuButton, 0, showWhatMenuButton.getHeight());
			}
		}
	}

	private class ClearingBkrPanel extends JPanel
	{
		public final static String CLR_BKR_STRING = "ClrBkr";
		private final ClearingBrokerPanel leg1ClrBkrPanel =
			pairsToolBar.getClearingBrokersPanel();
		private final ClearingBrokerPanel leg2ClrBkrPanel = new ClearingBrokerPanel();
		private String lastClrBkrLeg1 = null;
		private String lastClrBkrLeg2 = null;

		ClearingBkrPanel()
		{
			super();
			initComponents();
			setComponentNames();
		}

		public void updateStateForTicketType()
		{
			setClrBkrEnabled(!PairsTicket.this.isChangeTicket());
		}

		private void initComponents()
		{
			leg1ClrBkrPanel.getClearingBrokerComboBox().addItemListener(
				new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						try
						{
							String anum = getSelectedClrBkr(0);
							if(anum != null)
								lastClrBkrLeg1 = anum;
						}
						catch(NullPointerException exc)
						{
							;
						}
					}
				}
			);

			leg2ClrBkrPanel.getClearingBrokerComboBox().addItemListener(
					new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{
							try
							{
								String anum = getSelectedClrBkr(1);
								if(anum != null)
									lastClrBkrLeg2 = anum;
							}
							catch(NullPointerException exc)
							{
								;
							}
						}
					}
				);
		}

		private void setComponentNames()
		{
			leg1ClrBkrPanel.getClearingBrokerComboBox().setName("combo.clrBkr.leg1");
			leg2ClrBkrPanel.getClearingBrokerComboBox().setName("combo.clrBkr.leg2");
		}

		public void setClrBkrEnabled(boolean value)
		{
			leg1ClrBkrPanel.setClearingBrokerEnabled(value);
			leg2ClrBkrPanel.setClearingBrokerEnabled(value);
		}
		
		public JComboBox getClearingBrokerCombo(int legIndex)
		{
			if(legIndex == 0)
			{
				return leg1ClrBkrPanel.getClearingBrokerComboBox();
			}
			else
			{
				return leg2ClrBkrPanel.getClearingBrokerComboBox();
			}
		}
		
		public JLabel getClrBrokerLbl(int legIndex)
		{
			if(legIndex == 0)
			{
				JLabel oldLbl = pairsToolBar.getClearingBrokersPanel().getClearingBrokerLabel();
				if(oldLbl.getParent() != null)
				{
					oldLbl.getParent().remove(oldLbl);
				}
				
				return new InsetLabel(CLR_BKR_STRING);
			}
			else
			{
				return new InsetLabel(CLR_BKR_STRING);
			}
		}

		public String getSelectedClrBkr(int legIndex)
		{
			Object clrBkr = null;
			
			try
			{
				if(legIndex == 0)
				{
					clrBkr = leg1ClrBkrPanel.getSelectedClearingBroker();
				}
				else
				{
					clrBkr = leg2ClrBkrPanel.getSelectedClearingBroker();
				}
			}
			catch(Exception e)
			{
				error("Selecting account leg " + legIndex, e);
			}

			if(clrBkr instanceof String)
			{
				return clrBkr.toString();
			}
			else
			{
				return null;
			}
		}
		
		public String getLeg1ClrBkr()
		{
			String clrBkr = null;
			
			Object obj = getSelectedClrBkr(0);
			if(obj instanceof String)
			{
				clrBkr = (String)obj;
			}

			return clrBkr;
		}

		public String getLeg2ClrBkr()
		{
			String clrBkr = null;
			
			Object obj = getSelectedClrBkr(1);
			if(obj instanceof String)
			{
				clrBkr = (String)obj;
			}

			return clrBkr;
		}

		public void dispose()
		{
		}

		public void setClearingBroker(String clrBkr, int legIndex)
		{
			if(legIndex == 0 && clrBkr != null)
			{
				leg1ClrBkrPanel.setSelectedClearingBroker(clrBkr);
			}
			else if(legIndex == 1 && clrBkr != null)
			{
				leg2ClrBkrPanel.setSelectedClearingBroker(clrBkr);
			}
		}

		public void updateClearingBrokers(final SymbolData sd, final int legIndex)
		{
			new InvokeLater()
			{
				public void run()
				{
					if (legIndex == 0)
					{
						int exchangeCode = 0;
						if (sd != null)
						{
							exchangeCode = sd.getExchangeInt();
						}
						leg1ClrBkrPanel.updateClearingBrokers(accountPanel.getLeg1Account(), false, exchangeCode);
						String destination = getAlgoDestination() == null ? null : getAlgoDestination().getName();
						leg1ClrBkrPanel.setDefaultClearBroker(destination);
					}
					else
					{
						int exchangeCode = 0;
						if (sd != null)
						{
							exchangeCode = sd.getExchangeInt();
						}
						leg2ClrBkrPanel.updateClearingBrokers(accountPanel.getLeg2Account(), false, exchangeCode);
						String destination = getAlgoDestination() == null ? null : getAlgoDestination().getName();
						leg2ClrBkrPanel.setDefaultClearBroker(destination);
					}
				}
			}.invoke();
		}
	}

	private class SettleTypePanel extends JPanel
	{
		public final static String SETTLE_TYPE_STRING = "SettleType";
		private final EnumComboBox leg1SettleTypeCombo = new EnumComboBox<SettlementType>(SettlementType.class,true);
		private final EnumComboBox leg2SettleTypeCombo = new EnumComboBox<SettlementType>(SettlementType.class,true);
		private SettlementType lastSettleTypeLeg1 = null;
		private SettlementType lastSettleTypeLeg2 = null;

		SettleTypePanel()
		{
			super();
			initComponents();
			setComponentNames();
		}

		public void updateStateForTicketType()
		{
			setSettleTypeEnabled(!PairsTicket.this.isChangeTicket());
		}

		private void initComponents()
		{
			leg1SettleTypeCombo.addItemListener(
				new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						try
						{
							SettlementType type = getSelectedSettleType(0);
							if(type != null)
								lastSettleTypeLeg1 = type;
						}
						catch(NullPointerException exc)
						{
							;
						}
					}
				}
			);

			leg2SettleTypeCombo.addItemListener(
					new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{
							try
							{
								SettlementType type = getSelectedSettleType(1);
								if(type != null)
									lastSettleTypeLeg2 = type;
							}
							catch(NullPointerException exc)
							{
								;
							}
						}
					}
				);
		}

		private void setComponentNames()
		{
			leg1SettleTypeCombo.setName("combo.settleType.leg1");
			leg2SettleTypeCombo.setName("combo.settleType.leg2");
		}

		public void setSettleTypeEnabled(boolean value)
		{
			leg1SettleTypeCombo.setEnabled(value);
			leg2SettleTypeCombo.setEnabled(value);
		}
		
		public EnumComboBox getSettleTypeCombo(int legIndex)
		{
			if(legIndex == 0)
			{
				return leg1SettleTypeCombo;
			}
			else
			{
				return leg2SettleTypeCombo;
			}
		}
		
		public JLabel getSettleTypeLbl(int legIndex)
		{
			return new InsetLabel(SETTLE_TYPE_STRING);
		}
		
		public SettlementType getSelectedSettleType(int legIndex)
		{
			Object settleType = null;
			try
			{
				if(legIndex == 0)
				{
					settleType = leg1SettleTypeCombo.getSelectedItem();
				}
				else
				{
					settleType = leg2SettleTypeCombo.getSelectedItem();
				}
			}
			catch(Exception e)
			{
				error("Selecting settle type leg " + legIndex, e);
			}
			if(settleType instanceof SettlementType)
			{
				return (SettlementType)settleType;
			}
			return null;
		}
		
		public SettlementType getLeg1SettleType()
		{
			return getSelectedSettleType(0);
		}

		public SettlementType getLeg2SettleType()
		{
			return getSelectedSettleType(1);
		}
		
		public void dispose()
		{
		}

		public void setSettleType(SettlementType settleType, int legIndex)
		{
			if(legIndex == 0 && settleType != null)
			{
				leg1SettleTypeCombo.setSelectedItem(settleType);
			}
			else if(legIndex == 1 && settleType != null)
			{
				leg2SettleTypeCombo.setSelectedItem(settleType);
			}
		}
	}	
	
	private class AccountPanel extends JPanel
	{
		public final static String ACCOUNT_STRING = "Acct";
		private final AccountComboBox leg1AccountCombo = pairsToolBar.getAccountComboBox();
		private final AccountComboBox leg2AccountCombo = new AccountComboBox(false);
		private int lastAccountNumberLeg1 = -1;
		private int lastAccountNumberLeg2 = -1;

		AccountPanel()
		{
			super();
			initComponents();
			setComponentNames();
		}

		public AccountComboBox getAccountCombo(int legIndex)
		{
			if(legIndex == 0)
			{
				return leg1AccountCombo;
			}
			else
			{
				return leg2AccountCombo;
			}
		}
		
		public JLabel getAccountLbl(int legIndex)
		{
			if(legIndex == 0)
			{
				JLabel oldLbl = pairsToolBar.getAccountLabel();
				if(oldLbl.getParent() != null)
				{
					oldLbl.getParent().remove(oldLbl);
				}

				return new InsetLabel(ACCOUNT_STRING);
			}
			else
			{
				return new InsetLabel(ACCOUNT_STRING);
			}
		}

		private int getAccountNumber(Object obj)
		{
			int accountNumber = -1;

			if(obj instanceof OEMessageAccount)
			{
				try
				{
					accountNumber = ((OEMessageAccount)obj).getAccountNumber();
				}
				catch (Exception e)
				{
					// account unusable
				}
			}

			return accountNumber;

		}

		public int getSelectedAccountNumber(int legIndex)
		{
			try
			{
				if(legIndex == 0 || !isMultiAccount.get())
				{
					return getAccountNumber(leg1AccountCombo.getSelectedItem());
				}
				else
				{
					return getAccountNumber(leg2AccountCombo.getSelectedItem());
				}
			}
			catch(Exception e)
			{
				error("Selecting account leg " + legIndex, e);
			}

			return -1;
		}

		public void setAccountEnabled(boolean value)
		{
			leg1AccountCombo.setEnabled(value);
			leg2AccountCombo.setEnabled(value);
		}

		private void initComponents()
		{
			leg1AccountCombo.addItemListener(
				new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						try
						{
							int anum = getSelectedAccountNumber(0);
							if(anum != -1)
								lastAccountNumberLeg1 = anum;
							updateClrBkrs(0);
							if(!isMultiAccount.get())
							{
								updateLeg2AccountCombo();
							}
						}
						catch(NullPointerException exc)
						{
							;
						}
					}
				}
			);
			leg2AccountCombo.addItemListener(
					new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{
							updateLeg2AccountCombo();
						}

					}
				);
			leg2AccountCombo.setEditable(true);
			leg2AccountCombo.insertBlankAccount();
			leg2AccountCombo.selectBlankAccount();
		}
		
		private void updateLeg2AccountCombo()
		{
			try
			{
				int anum = getSelectedAccountNumber(1);
				if(anum != -1)
					lastAccountNumberLeg2 = anum;
				updateClrBkrs(1);
			}
			catch(NullPointerException exc)
			{
				;
			}
		}

		private void setComponentNames()
		{
			leg1AccountCombo.setName("combo.account.leg1");
			leg2AccountCombo.setName("combo.account.leg2");
		}

		public OEMessageAccount getLeg1Account()
		{
			OEMessageAccount account = null;
			
			Object obj = leg1AccountCombo.getSelectedItem();
			if(obj instanceof OEMessageAccount)
			{
				account = (OEMessageAccount)obj;
			}

			return account;
		}

		public OEMessageAccount getLeg2Account()
		{
			if(isMultiAccount.get())
			{
				OEMessageAccount account = null;
				
				Object obj = leg2AccountCombo.getSelectedItem();
				if(obj instanceof OEMessageAccount)
				{
					account = (OEMessageAccount)obj;
				}
	
				return account;
			}
			else
			{
				return this.getLeg1Account();
			}
		}


		public void dispose()
		{
		}

		public void setAccountNumber(int accountNumber, int legIndex)
		{
			if(legIndex == 0 && accountNumber != -1)
			{
				leg1AccountCombo.setSelectedAccount(accountNumber);
			}
			else if(legIndex == 1 && accountNumber != -1)
			{
				if(isMultiAccount.get())
				{
					leg2AccountCombo.setSelectedAccount(accountNumber);
				}
				else
				{
					leg2AccountCombo.setSelectedItem(leg1AccountCombo.getSelectedItem()); 
				}
			}
		}

		/**
		 * Reloads both account drop down lists from the server's account collection.
		 */
		public void updateAccounts()
		{
			new InvokeLater()
			{
				@Override
				public void run()
				{
					// wrap this action in an action listener variable so that as the items are moved in the combo box the listener is not fired
					boolean prevLeg1 = leg1AccountCombo.setIgnoreActionListeners(true);    //force listener not to be used
					boolean prevLeg2 = leg2AccountCombo.setIgnoreActionListeners(true);    //force listener not to be used

					int prevAccountNumLeg1 = lastAccountNumberLeg1;
					int prevAccountNumLeg2 = lastAccountNumberLeg2;

					List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();

					StringOut.println(47, "Number of OE Accounts received = " + accountList.size());

					leg1AccountCombo.setData(accountList, false);
					leg1AccountCombo.insertBlankAccount();
					leg2AccountCombo.setData(accountList, false);
					leg2AccountCombo.insertBlankAccount();

					if (pairsToolBar.isBlankOutAccount() && !PairsTicket.this.isChangeTicket()) //blank out the account on a new ticket
					{
						leg1AccountCombo.selectBlankAccount();
						leg2AccountCombo.selectBlankAccount();
					}
					else
					{
						if (prevAccountNumLeg1 != -1) //put back the value set before
						{
							setAccountNumber(prevAccountNumLeg1, 0);
						}

						if (prevAccountNumLeg2 != -1) //put back the value set before
						{
							setAccountNumber(prevAccountNumLeg2, 1);
						}

					}

					leg1AccountCombo.setIgnoreActionListeners(prevLeg1); //reset the listener status
					leg2AccountCombo.setIgnoreActionListeners(prevLeg2); //reset the listener status
				}
			}.invoke();
		}
	}

	private class ReferenceIDPanel extends JPanel {

		private final RefIDComboBox leg1RefCombo = new RefIDComboBox();
		private final RefIDComboBox leg2RefCombo = new RefIDComboBox();
		private final JLabel leg1Label = new JLabel("Ref. ID 1");
		private final JLabel leg2Label = new JLabel("Ref. ID 2");

		private boolean isLeg1UsingDefaultRefID = false;
		private boolean isLeg2UsingDefaultRefID = false;
		private String leg1OrigRefID = OERefIDsData.getDefaultID();
		private String leg2OrigRefID = OERefIDsData.getDefaultID();

		private String symbolRefID = null;

		private SymbolData leg1SymbolData = null;
		private SymbolData leg2SymbolData = null;
		private boolean isMonitoredPairAlreadyLoaded = false;

		private boolean leg1AppliedNewSymbolRefID = false;
		private boolean leg2AppliedNewSymbolRefID = false;

		private boolean isResendLoaded = false;


		ReferenceIDPanel() {
			super();
			initPanel();
		}

		public void resetAllFields() {
			leg1OrigRefID = OERefIDsData.getDefaultID(); // used for target ticket
			leg2OrigRefID = OERefIDsData.getDefaultID(); // used for target ticket
			symbolRefID = null; // pairs group id

			leg1SymbolData = null;
			leg2SymbolData = null;
			isMonitoredPairAlreadyLoaded = false;

			leg1AppliedNewSymbolRefID = false;
			leg2AppliedNewSymbolRefID = false;

			isResendLoaded = false;

			updateSelectedItem(leg1OrigRefID, leg2OrigRefID);
		}

		private void initPanel() {
			FormLayout formLayout = new FormLayout("default, 1dlu, default, 3dlu, default, 1dlu, default", // columns
					"fill:default:grow"); // rows
			setLayout(formLayout);

			add(leg1Label, cell.xy(1, 1));
			add(leg1RefCombo, cell.xy(3, 1));

			add(leg2Label, cell.xy(5, 1));
			add(leg2RefCombo, cell.xy(7, 1));

			setLAFFocus();
			setComponentNames();
		}

		private void setComponentNames() {
			leg1RefCombo.setName("combo.ref.leg1");
			leg2RefCombo.setName("combo.ref.leg2");
		}

		private void setLAFFocus() {
			leg1Label.setLabelFor(leg1RefCombo);
			leg2Label.setLabelFor(leg2RefCombo);
		}

		private void setIsMonitoredPairAlreadyLoaded(boolean value) {
			isMonitoredPairAlreadyLoaded = value;
		}

		private void updateSelectedItem(String leg1Ref, String leg2Ref) {
			if (leg1Ref != null)
				leg1RefCombo.setSelectedItem(leg1Ref);

			if (leg2Ref != null)
				leg2RefCombo.setSelectedItem(leg2Ref);
		}

		private void updateSelectedToDefault(SymbolData sd, int legIndex) {
			if (legIndex == 0) {
				leg1RefCombo.setEnabled(true);
				leg1RefCombo.setSelectedItem(OERefIDsData.getDefaultID(sd));
			}

			if (legIndex == 1) {
				leg2RefCombo.setEnabled(true);
				leg2RefCombo.setSelectedItem(OERefIDsData.getDefaultID(sd));
			}
		}

		private boolean setSymbolData(SymbolData sd, int legIndex) {
			boolean differentSymbol = false;
			if (legIndex == 0) {
				if (leg1SymbolData == null || !leg1SymbolData.equals(sd)) {
					leg1SymbolData = sd;
					differentSymbol = true;
					leg1RefCombo.updateDefaultRefIDList(sd);
				}
			}
			if (legIndex == 1) {
				if (leg2SymbolData == null || !leg2SymbolData.equals(sd)) {
					leg2SymbolData = sd;
					differentSymbol = true;
					leg2RefCombo.updateDefaultRefIDList(sd);
				}
			}
			return differentSymbol;
		}

		public void applyPrefsSymbolChange(PairsTicketPrefs prefs, SymbolData sd, int legIndex) {
			boolean differentSymbol = setSymbolData(sd, legIndex);
			if (differentSymbol) {
				if (isTargetTicket() && isMonitoredPairAlreadyLoaded) {
					if (legIndex == 0 && isLeg1UsingDefaultRefID) {
						leg1RefCombo.setEnabled(true);
						leg1RefCombo.setSelectedItem(OERefIDsData.getDefaultID(sd));
					}
					if (legIndex == 1 && isLeg2UsingDefaultRefID) {
						leg2RefCombo.setEnabled(true);
						leg2RefCombo.setSelectedItem(OERefIDsData.getDefaultID(sd));
					}
				}
				else {
					boolean leg1HasNewSymbolRefID = (legIndex == 0 && !leg1AppliedNewSymbolRefID);
					boolean leg2HasNewSymbolRefID = (legIndex == 1 && !leg2AppliedNewSymbolRefID);
					if (isNormalTicket() || isClickTradeTicket()) {
						if (!prefs.isUsePairSymbolRefID()
								|| prefs.isUsePairSymbolRefID() && (leg1HasNewSymbolRefID || leg2HasNewSymbolRefID)) {
							updateSelectedToDefault(sd, legIndex);
						}
						setAppliedNewSymbolRefIDFalse(legIndex);
					}
					else if (isResendTicket()) {
						if ((legIndex == 0 && !leg1HasNewSymbolRefID
								|| (legIndex == 1 && !leg2HasNewSymbolRefID))) {
							setAppliedNewSymbolRefIDFalse(legIndex);
							isResendLoaded = true;
						}
						else {
							updateSelectedToDefault(sd, legIndex);
						}
					}
				}
			}
		}

		private void setAppliedNewSymbolRefIDFalse(int legIndex) {
			if (leg1AppliedNewSymbolRefID && legIndex == 0) {
				leg1AppliedNewSymbolRefID = false;
			}
			if (leg2AppliedNewSymbolRefID && legIndex == 1) {
				leg2AppliedNewSymbolRefID = false;
			}
		}

		public void applyPrefsMonitoredPair(PairsTicketPrefs prefs, String symbolRefID) {
			if (symbolRefID == null && !isResendTicket())
				return;

			if (this.symbolRefID == null || !this.symbolRefID.equalsIgnoreCase(symbolRefID)) {
				isMonitoredPairAlreadyLoaded = false;
				this.symbolRefID = symbolRefID;
				leg1AppliedNewSymbolRefID = true;
				leg2AppliedNewSymbolRefID = true;
			}

			applyPreferences(prefs);
			isMonitoredPairAlreadyLoaded = true;
		}

		public void setPairsPrefs(PairsTicketPrefs prefs) {
			isMonitoredPairAlreadyLoaded = false;
			applyPreferences(prefs);
			setDisplayRefIDFields(prefs);

			isMonitoredPairAlreadyLoaded = true;
		}

		private void setDisplayRefIDFields(PairsTicketPrefs prefs) {
			boolean displayRefIDs = prefs.isDisplayRefIDs();
			leg1RefCombo.setVisible(displayRefIDs);
			leg2RefCombo.setVisible(displayRefIDs);
			leg1Label.setVisible(displayRefIDs);
			leg2Label.setVisible(displayRefIDs);
		}

		private void applyPreferences(PairsTicketPrefs prefs) {
			if (!isMonitoredPairAlreadyLoaded) {
				if (isTargetTicket()) {
					if (prefs.isUseTargetRefID()) {
						updateSelectedItem(leg1OrigRefID, leg2OrigRefID);
						leg1RefCombo.setEnabled(isLeg1UsingDefaultRefID);
						leg2RefCombo.setEnabled(isLeg2UsingDefaultRefID);
					}
					else if (prefs.isUsePairSymbolRefID()) {
						updateSelectedItem(symbolRefID, symbolRefID);
						leg1RefCombo.setEnabled(true);
						leg2RefCombo.setEnabled(true);
					}
					else {
						applyTargetDefaultPreferences();
					}
				}
				else if (isNormalTicket() || isClickTradeTicket()) {
					if (prefs.isUsePairSymbolRefID()) {
						updateSelectedItem(symbolRefID, symbolRefID);
						leg1RefCombo.setEnabled(true);
						leg2RefCombo.setEnabled(true);
					}
					else {
						applyDefaultPreferences();
					}
				}
				else if (isResendTicket() && isResendLoaded) {
					if (prefs.isUsePairSymbolRefID()) {
						updateSelectedItem(symbolRefID, symbolRefID);
						leg1RefCombo.setEnabled(true);
						leg2RefCombo.setEnabled(true);
					}
					else {
						leg1RefCombo.setEnabled(true);
						leg2RefCombo.setEnabled(true);
					}
				}
				else {
					leg1RefCombo.setEnabled(true);
					leg2RefCombo.setEnabled(true);
				}
			}
		}

		private void applyTargetDefaultPreferences() {
			if (leg1SymbolData != null && isLeg1UsingDefaultRefID) {
				updateSelectedToDefault(leg1SymbolData, 0);
			}
			if (leg2SymbolData != null && isLeg2UsingDefaultRefID) {
				updateSelectedToDefault(leg2SymbolData, 1);
			}

			leg1RefCombo.setEnabled(true);
			leg2RefCombo.setEnabled(true);
		}

		private void applyDefaultPreferences() {
			if (leg1SymbolData != null) {
				updateSelectedToDefault(leg1SymbolData, 0);

			}
			if (leg2SymbolData != null) {
				updateSelectedToDefault(leg2SymbolData, 1);
			}

			leg1RefCombo.setEnabled(true);
			leg2RefCombo.setEnabled(true);

		}

		public String getLeg1ReferenceID() {
			Object refId = leg1RefCombo.getSelectedItem();
			if (refId == null)
				return null;

			return ((String) refId).trim();
		}

		public String getLeg2ReferenceID() {
			Object refId = leg2RefCombo.getSelectedItem();
			if (refId == null)
				return null;

			return ((String) refId).trim();
		}

		public void setLeg1ReferenceID(String leg1RefID) {
			if (leg1RefID == null)
				isLeg1UsingDefaultRefID = true;
			else {
				leg1RefCombo.setSelectedItem(leg1RefID);
				leg1OrigRefID = leg1RefID;
			}
		}

		public void setLeg2ReferenceID(String leg2RefID) {
			if (leg2RefID == null)
				isLeg2UsingDefaultRefID = true;
			else {
				leg2RefCombo.setSelectedItem(leg2RefID);
				leg2OrigRefID = leg2RefID;
			}
		}

		public void dispose() {
		}
	}

	private class ExpandButton extends NColoredButton {
		private Icon expandIcon = ViewUtil.getImageIcon("images/SVG/down-arrow.svg", 12, LAFSettings.getTextFgColor());
		private Icon collapseIcon = ViewUtil.getImageIcon("images/SVG/up-arrow.svg", 12, LAFSettings.getTextFgColor());

		ExpandButton() {
			super();
			updateIcon();
			ColoredRoundBorder border = new ColoredRoundBorder() {
				public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
					if (c instanceof AbstractButton) {
						AbstractButton b = (AbstractButton) c;
						ButtonModel model = b.getModel();
						if (b.isSelected()
								|| b.isRolloverEnabled() && model.isRollover()
								|| model.isArmed() && model.isPressed()) {
							super.paintBorder(c, g, x, y, w, h);
						}
					}
				}
			};
			border.setBorderInsets(new Insets(0, 0, 0, 0));
			setMyBorder(border);
			setPreferredSize(new Dimension(20, 20));
			setRolloverEnabled(true);
			setFocusable(false);
			setOpaque(false);
		}

		public void updateIcon() {
			setIcon(prefs.isShowActivationRule() ? collapseIcon : expandIcon);
		}
	}


	private void checkExchangeValid() {
		OEFieldDestination currentDestination = (OEFieldDestination) headerPanel.getStrategySelector()
		                                                                        .getDestinationCombo()
		                                                                        .getSelectedItem();
		checkExchangeValid(currentDestination);
	}

	private void checkExchangeValid(OEFieldDestination currentDestination) {
		if (currentDestination == null)
			return;

		String dest = currentDestination.getDestination();
		if (dest == null || dest.isEmpty()) {
			prevExchangeCheckDestination = null;
			return;
		}

		boolean symbolLeg1Changed = false;
		boolean symbolLeg2Changed = false;

		boolean destChanged = Util.notEqual(prevExchangeCheckDestination, currentDestination);
		prevExchangeCheckDestination = currentDestination;

		int legListSize = legList.size();
		for (int i = 0; i < legListSize; i++) {
			LegInfo leg = legList.get(i);
			SymbolData symbolData = leg.getLegSymbolData();

			switch (i) {
				case 0:
					symbolLeg1Changed = !symbolsEqual(prevExchangeCheckSymbolLeg1, symbolData);
					prevExchangeCheckSymbolLeg1 = symbolData;
					break;
				case 1:
					symbolLeg2Changed = !symbolsEqual(prevExchangeCheckSymbolLeg2, symbolData);
					prevExchangeCheckSymbolLeg2 = symbolData;
					break;
				default:
					break;
			}
		}

		showExchangeNonValidWarning(destChanged, symbolLeg1Changed, symbolLeg2Changed);

	}

	private boolean symbolsEqual(SymbolData symbolData1, SymbolData symbolData2) {
		boolean isSymbolsSame = true;
		if (symbolData1 == null && symbolData2 == null)
			isSymbolsSame = true;
		else if ((symbolData1 == null && symbolData2 != null) || (symbolData1 != null && symbolData2 == null)) {
			isSymbolsSame = false;
		}
		else {
			SymbologyInfo info1 = symbolData1.getRentazoSymbologyInfo();
			SymbologyInfo info2 = symbolData2.getRentazoSymbologyInfo();
			if (info1 != null && info2 != null) {
				if (!info1.equalsIgnoreCenter(info2)) {
					isSymbolsSame = false;
				}
			}
		}
		return isSymbolsSame;
	}

	private void showExchangeNonValidWarning(boolean destChanged, boolean symbolLeg1Changed,
	                                         boolean symbolLeg2Changed) {
		List<String> messageList = new ArrayList<String>();

		if (destChanged) {
			addExchangeNonValidMessage(messageList, prevExchangeCheckDestination, prevExchangeCheckSymbolLeg1, 1);
			addExchangeNonValidMessage(messageList, prevExchangeCheckDestination, prevExchangeCheckSymbolLeg2, 2);
		}
		else {
			if (symbolLeg1Changed) {
				addExchangeNonValidMessage(messageList, prevExchangeCheckDestination, prevExchangeCheckSymbolLeg1, 1);
			}
			if (symbolLeg2Changed) {
				addExchangeNonValidMessage(messageList, prevExchangeCheckDestination, prevExchangeCheckSymbolLeg2, 2);
			}
		}

		if (!messageList.isEmpty()) {
			StringBuilder message = new StringBuilder();
			message.append("<html>");
			int msgSize = messageList.size();
			for (int i = 0; i < msgSize; i++) {
				message.append(messageList.get(i));
				if (messageList.size() > 1 && i == 0) {
					message.append("<br><br>");
				}
			}
			message.append("</html>");
			JOptionPane.showMessageDialog(this, message);
		}
	}

	private void addExchangeNonValidMessage(List<String> messageList, OEFieldDestination destField,
	                                        SymbolData symbolData, int legNo) {
		if (destField == null || symbolData == null)
			return;

		if (!PairsUtil.checkExchange(destField, symbolData)) {

			String exchangeStr = null;
			ExchangeCode exchCode = ExchangeCode.getExchangeCodeFromList(symbolData.getExchangeInt());
			if (exchCode != null) {
				exchangeStr = exchCode.getExchangeDescription();
			}
			else {
				exchangeStr = Integer.toString(symbolData.getExchangeInt());
			}
			String symbolStr = symbolData.getDisplaySymbolString();
			String destFieldStr = destField.getDisplayString();

			String msg = "The exchange <b>{0}</b> for Leg {1} symbol <b>{2}</b><br> is not supported by the destination <b>{3}</b>.";
			messageList.add(MessageFormat.format(msg, exchangeStr, legNo, symbolStr, destFieldStr));

		}
	}

	public void setAccount(int accountNumber, int legIndex) {
		accountPanel.setAccountNumber(accountNumber, legIndex);
	}

	public void updateAccounts() {
		accountPanel.updateAccounts();
	}

	public boolean isMultiAccount() {
		return isMultiAccount.get();
	}

	public void updateClrBkrs(int legIndex) {
		if (FeatureData.useClearingBroker()) {
			SymbolData sd = legList.get(legIndex).getLegSymbolData();
			updateClrBkrs(sd, legIndex);
		}
	}

	public void updateClrBkrs(SymbolData sd, int legIndex) {
		if (FeatureData.useClearingBroker()) {
			clearingBkrPanel.updateClearingBrokers(sd, legIndex);
		}
	}

    // Shows a dialog with an example of the fields accepted by the SDK / import
    // for the current destination, strategy and leg parameters.
    public void generateExampleImportTemplate() {
        String  destination     = "";
        String  strategy        = "";
        String  parameters[]    = new String[0];
        String  leg1Parameters[] = new String[0];
        String  leg2Parameters[] = new String[0];

        String  parameterStr    = null;
        String  parameter1Str   = null;
        String  parameter2Str   = null;

        if (algoDestination != null) {
            destination = algoDestination.getName();
        }
        if (algoStrategy != null && !algoStrategy.isNoneStrategy()) {
            strategy = algoStrategy.getName(); 
            algoStrategyView.saveToStrategy();
            algoStrategy.setSetupUnwindParameterValue(isSetup());
            AlgoParameterDataPairsXml   algoParms = (AlgoParameterDataPairsXml)algoStrategy.getAlgoParameterData();
            parameterStr = algoParms.getExamplePipedImportString();
            if (parameterStr != null && !parameterStr.isEmpty()) {
                parameters  = parameterStr.split(Pattern.quote("|"));
            }

            parameter1Str = algoParms.getLegExamplePipedImportString(0, getLegSide(0));
            if (parameter1Str != null && !parameter1Str.isEmpty()) {
                leg1Parameters  = parameter1Str.split(Pattern.quote("|"));
            }

            parameter2Str = algoParms.getLegExamplePipedImportString(1, getLegSide(1));
            if (parameter2Str != null && !parameter2Str.isEmpty()) {
                leg2Parameters  = parameter2Str.split(Pattern.quote("|"));
            }
        }

        StringBuilder textAreaBuilder = new StringBuilder();

        textAreaBuilder.append("Destination").append(" = ").append(destination).append("\n");
        textAreaBuilder.append("Broker Strategy").append(" = ").append(strategy).append("\n");
        appendExampleParameters("Algo Parameters", textAreaBuilder, parameters);
        appendExampleParameters("Leg 1 Algo Parameters", textAreaBuilder, leg1Parameters);
        appendExampleParameters("Leg 2 Algo Parameters", textAreaBuilder, leg2Parameters);
        textAreaBuilder.append("\n");
        appendExampleNotesAndHints(textAreaBuilder);
        textAreaBuilder.append("\n");
        
        JTextArea area = new JTextArea(parameters.length + leg1Parameters.length + leg2Parameters.length + 15, 80);
        area.setLineWrap(false);
        area.append(textAreaBuilder.toString());
        area.append("\n");
        area.setCaretPosition(0);
        area.setFont(LAFSettings.getThemeFont());

        JScrollPane scrollpane = new JScrollPane(area);
        if (LAFSettings.isNimbusLookAndFeel()) {
            scrollpane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
        }

        Container   parent  = getParentILFrame(this).getFrame();
        JOptionPane.showMessageDialog(parent, scrollpane, 
                                  "Example SDK/Import Fields", JOptionPane.PLAIN_MESSAGE);        
    }

    // Appends the non-empty parameters of one section, leaving out the setup/unwind parameter.
    private void appendExampleParameters(String sectionTitle, StringBuilder builder, String[] parameters) {
        String setupUnwindParm = algoStrategy != null ? algoStrategy.getSetupUnwindParameterName() : null;

        if (setupUnwindParm != null && setupUnwindParm.isEmpty()) {
            setupUnwindParm = null;
        }

        builder.append(sectionTitle).append("\n");

        for (String parm : parameters) {
            parm = parm.trim();
            if (setupUnwindParm == null || !parm.startsWith(setupUnwindParm)) {
                if (!parm.isEmpty()) {
                    builder.append("     ").append(parm).append("\n");
                }
            }
        }        
    }

    protected void appendExampleNotesAndHints(StringBuilder builder) {
        builder.append("Notes and Hints").append("\n");
        builder.append("========================================================================").append("\n");
        builder.append("You can use Bloomberg symbols to avoid conflicts for symbols on multiple exchanges.").append("\n");
        builder.append("Caution - The algo Parameter names are the internal names and may not match the display label.").append("\n");

        builder.append("For strategies with a Start time, you may also specify values like \"Now\" or \"Now;+;5\"").
                  append("\n");

        builder.append("For strategies with an End time, you may also specify values like \"Close\" or \"Close;-;2\"").
                  append("\n");
    }
}
