/*
 * Builds the Swing editor for one multi-leg spread: a leg table on top bound to the per-leg
 * attributes of a MultiLegSpread, and a collapsible parameter area below whose listeners write
 * spread-level attributes as the user edits. setSpread pushes a spread into every control and
 * rebuilds one MLSEditRow per leg plus a trailing "Add New..." placeholder row; clear builds a
 * fresh two-leg spread and loads it the same way. Each row subscribes to market data for its leg's
 * symbol and, on the first update, copies currency, description, ref ID and sub-account defaults
 * into the spread. Saving validates through MLSSaveConditions, strips the placeholder leg and
 * throws a CREATE or MODIFY SyntheticSymbolEvent to MultiLegSpreadMgr, while stateChanged listens
 * to that manager to load selected spreads or clear on delete. The OILSHARES and US Basis spread
 * types add rules that reshape legs, lock cells and derive ratios whenever the type or a leg
 * symbol changes.
 */
package com.rentazo.fa.view.oe.mls;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.documents.AGFloatDocument;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSStrategyCache;
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSStrategyCacheListener;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.view.HelpButton;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.DialogSettings;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.common.ui.NVTimeField;
import com.rentazo.fa.view.common.ui.QuickerEditTable;
import com.rentazo.fa.view.common.ui.xtable.CheckboxRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.FutureSpreadsUtil;
import com.rentazo.fa.view.future.spreads.FutureSubscriptionWorker;
import com.rentazo.fa.view.future.spreads.listeners.FutureContractsSubscribedListener;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.qw.cell.TickCellRenderer;
import com.rentazo.fa.view.qw.cell.TickCellUpdater;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

/**
 * The top part of the display is a table with multiple legs of spread components. The bottom part of the display
 * allows the user to configure the spread itself (e.g., its name, type, etc). The spread can be instantiated in a
 * standalone context, or can be instantiated as part of a managed context (i.e., when its in the "saved spreads"
 * panel).
 */
public class MLSEditPanel extends JPanel implements MLSStrategyCacheListener, ChangeListener, MLSActionParent {
    /**
     * Suffixes appended to the layout name given to saveLayout and loadLayout, so the table layout
     * and the parameter-area visibility are stored under separate keys of the same SettingsData.
     */
    private static final String TABLE_LID = ".table";
    private static final String PARAMETERS_SHOWN_LID = ".parameters";

    public static final String COL_DISP_MULT = "<html>Disp.<br />Mult.</html>";
    public static final String COL_CHILD_ORDER_TYPE = "<html>Child<br /> Order</html>";
    private static final String SAVE_FAILED_TITLE = " Failed";
    private static final String SAVE_FAILED_MSG_3 = "Please fix the following error(s) and try again: ";
    private static final String ADD_NEW = "New";
    private static final String SAVE = "Save";
    public static final String MORE = "More...";
    protected static final String LABEL_SUFFIX = ": ";
    public static final String ADD_NEW_ROW = "Add New...";
    private static final String EXPAND_LABEL = "Expand Parameters Area";
    private static final String COLLAPSE_LABEL = "Collapse Parameters Area";
    /**
     * The spread every control edits; the listeners wired in the constructor write into it without
     * a null check, which holds because the constructor ends with clear(), and setSpread replaces
     * it on every load.
     */
    private MultiLegSpread spread;
    private boolean isEdit = false;  // true when editing a saved spread rather than creating a new one

    /**
     * Null when the panel runs as a standalone dialog from showAsDialog; that choice decides the
     * button set, the owner id sent with events and how the frame is resized.
     */
    private MLSManagerView mgrView;

    /**
     * Model column indexes; they must stay aligned with the order of columns, defaultColumnWidth
     * and attrNameForCol, which are all indexed the same way. Index 5 (Max Cxls) and 9 (Child
     * Order) have no constant.
     */
    protected static final int SIDE_IDX = 0;
    protected static final int RATIO_IDX = 1;
    protected static final int SYM_IDX = 2;
    protected static final int PRICE_RATIO_IDX = 3;
    protected static final int COEF_IDX = 4;
    protected static final int FX_RATE_IDX = 6;
    protected static final int CCY_IDX = 7;
    protected static final int LEAD_LEG_IDX = 8;
    protected static final int DISP_MULT_IDX = 10;
    protected static final int EXCH_IDX = 11;
    protected static final int DESC_IDX = 12;
    protected static final int BID_QTY_IDX = 13;
    protected static final int BID_PRICE_IDX = 14;
    protected static final int ASK_PRICE_IDX = 15;
    protected static final int ASK_QTY_IDX = 16;
    protected static final int SUB_ACCOUNT_IDX=17;
    protected static final int REF_ID_IDX=18;
    protected static final int POSITION_IDX=19;
    protected static final int SPECULATE_TYPE_IDX=20;

    public static final String COL_TERM = "Term";
    public static final String COL_SIDE = "Side";
    public static final String COL_SYM_DESC = "Desc.";
    public static final String COL_BID_QTY = "<html>Bid<br />Qty</html>";
    public static final String COL_BID_PRICE = "<html>Bid<br />Price</html>";
    public static final String COL_ASK_PRICE = "<html>Ask<br />Price</html>";
    public static final String COL_ASK_QTY = "<html>Ask<br />Qty</html>";
    public static final String COL_MAX_CXLS = "<html>Max<br />Cxls</html>";
    public static final String COL_CURRENCY = "Ccy";
    public static final String COL_FX_RATE = "<html>FX<br /> Rate</html>";
    public static final String COL_COEF = "<html>Price<br />Mult2</html>";
    public static final String COL_LEADING_LEG = "<html>Lead<br />Leg?</html>";
    public static final String COL_RATIO = "<html>Trade<br />Ratio</html>";
    public static final String COL_PRICE_RATIO = "<html>Price<br />Mult1</html>";
    public static final String COL_EXCHANGE = "Exchange";
    public static final String COL_SUB_ACCOUNT = "<html>Sub<br />Account</html>";
    public static final String COL_REF_ID = "<html>Ref ID</html>";
    public static final String COL_POSITION = "<html>Position</html>";
    public static final String COL_SPECULATE_TYPE = "<html>Speculate Type</html>";

    /**
     * Array order is the model column order, so the *_IDX constants and the two parallel arrays
     * below depend on it; inserting a column means updating all of them together.
     */
    protected XTableColumn[] columns = new XTableColumn[]{
                new XTableColumn(COL_SIDE),
                new XTableColumn(COL_RATIO),
                new XTableColumn("Symbol", new MLSSymbolRenditor()),
                new XTableColumn(COL_PRICE_RATIO),
                new XTableColumn(COL_COEF),
                new XTableColumn(COL_MAX_CXLS),
                new XTableColumn(COL_FX_RATE),
                new XTableColumn(COL_CURRENCY),
                new XTableColumn(COL_LEADING_LEG, new CheckboxRenditor("Y", "N", true)),
                new XTableColumn(COL_CHILD_ORDER_TYPE),
                new XTableColumn(COL_DISP_MULT),
                new XTableColumn(COL_EXCHANGE, new XTableRenditor(SwingConstants.LEFT)),
                new XTableColumn(COL_SYM_DESC, new XTableRenditor(SwingConstants.LEFT)),
                new XTableColumn(COL_BID_QTY),
                new XTableColumn(COL_BID_PRICE),
                new XTableColumn(COL_ASK_PRICE),
                new XTableColumn(COL_ASK_QTY),
                new XTableColumn(COL_SUB_ACCOUNT),
                new XTableColumn(COL_REF_ID),
                new XTableColumn(COL_POSITION),
                new XTableColumn(COL_SPECULATE_TYPE)
            };

    /**
     * One width per entry of columns, in the same order, passed through ScaleUtil so the widths
     * follow display scaling.
     */
    static final int[] defaultColumnWidth = new int[]{
                ScaleUtil.deriveSize(50),   // side
                ScaleUtil.deriveSize(50),   // ratio
                ScaleUtil.deriveSize(85),   // symbol
                ScaleUtil.deriveSize(55),   // price mult 1
                ScaleUtil.deriveSize(40),   // price mult 2
                ScaleUtil.deriveSize(40),   // max cxls
                ScaleUtil.deriveSize(70),   // FX rate
                ScaleUtil.deriveSize(40),   // currency
                ScaleUtil.deriveSize(40),   // leading leg
                ScaleUtil.deriveSize(50),   // order type
                ScaleUtil.deriveSize(45),   // display mult.
                ScaleUtil.deriveSize(115),  // Exchange
                ScaleUtil.deriveSize(145),  // Description
                ScaleUtil.deriveSize(40),   // Bid qty
                ScaleUtil.deriveSize(60),  // Bid price
                ScaleUtil.deriveSize(60),   // Ask price
                ScaleUtil.deriveSize(40),   // Ask qty
                ScaleUtil.deriveSize(100),   // SubAccount
                ScaleUtil.deriveSize(100),   // RefID
                ScaleUtil.deriveSize(100),   // Positions
                ScaleUtil.deriveSize(120)   // Speculate
            };

    // spread attribute name for each column; null for columns whose values are not stored in the spread
    protected String[] attrNameForCol = new String[]{
        		"Side",
        		"Ratio",
        		"SYMBOL",
        		"Price Ratio",
        		"Coefficient",
        		"Max_Cxls",
        		"FX_Rate",
        		"Ccy",
        		"LeadingLeg",
        		"Child_Order_Type",
        		"Display_Multiplier",
        		null,  // exchange not stored
        		null,  // description not stored
        		null,  // bid qty not stored
        		null,  // bid price not stored
        		null,  // ask price not stored
        		null,  // ask qty not stored
                "Sub_Acct",
                "Ref_ID",
                "Position",
                "Speculate_Type" };

    /**
     * One MLSEditRow per leg followed by the placeholder row; row i always describes leg i because
     * insertRow and deleteRow shift each row's legIndex as legs move.
     */
    private MLSEditTableModel<MLSEditRow> model;
    protected XTable table;

    public static final String TITLE = "Create/Edit Spread";

    public static final String NAME = "MLS Symbol";
    public static final String DESCRIPTION = "Description";
    public static final String SPREAD_TYPE = "Spread Type";
    public static final String BASE_CCY = "Base Currency";
    public static final String EXEC_STYLE = "Posting";
    public static final String MANAGE_LEGGING = "Manage Legging";
    public static final String STOP_LOSS_TICKS = "Stop Loss Ticks";
    public static final String LEG_OUT_ORDER_TYPE = "Leg Out Order Type";
    public static final String LEG_OUT_TIME = "<html>Time Limit (secs)</html";
    public static final String LEG_OUT_TICKS = "Leg Out Ticks";
    public static final String TICK_SIZE = "Tick Size";
    public static final String PRICE_ROUNDING = "Rounding";
    public static final String DECIMALS = "# Decimals";
    public static final String IGNORE_RATIOS = "Top-of-Book Only";

    public static final String REGION_LABEL = "Server";

    /**
     * The combo is built from this array but the constructor may remove entries, so code selects
     * types by label; clear() relies on "Difference" staying at index 1, which holds because only
     * later entries are ever removed.
     */
    public static final String[] SPREAD_TYPES = new String[]{"Ratio", "Difference", "In-line", "PnL Neutral Difference", "OILSHARES", "US Basis", "US Basis Fly"};
    /**
     * Exchange ints compared with SymbolData.getExchangeInt(); a leg on any of them unlocks its
     * Position, Speculate Type and Max Cxls cells, and getPopupHelp offers POSITIONS_ALL for the
     * first array and POSITIONS for the second.
     */
    public static final int[] CHINA_MARKETS_TODAY = new int[] {186,240};
    public static final int[] CHINA_MARKETS = new int[]{185,187,188};
    // one entry per SPREAD_TYPES entry
    protected static final boolean[] allowRatioBySpread = new boolean[] { true, true, false, false, true, true, true };
    /**
     * Editability of the Trade Ratio column for normal rows; the spread-type listener refreshes it
     * from allowRatioBySpread using the combo's selected index.
     */
    protected boolean allowRatio = true;

    /**
     * Set by the spread-type listener; they switch on the type-specific cell locks in
     * isCellEditable and the leg setup run from symbolChanged.
     */
    protected boolean isOilSharesSpread = false;
    protected boolean isUSBasisSpread = false;

    public static final String EXEC_STYLE_HELP = "Child orders to be released either passively or aggressively.";
    public static final String MANAGE_LEGGING_HELP = "Determines how to manage legged out orders.";

    public static final int DEFAULT_QTY = 0;
    public static final int DEFAULT_QTY_INCR = 1;
    /**
     * "NOW" is registered as a string constant on startTime in getDefaultsPanel so the time field
     * accepts it as a value; the end time default of null leaves that field blank.
     */
    public static final String DEFAULT_START_TIME = "NOW";
    public static final String DEFAULT_END_TIME = null; // no default
    public static final String DEFAULT_UST_END_TIME = "17:00:00";//5 PM
    /**
     * Used only by setUSTDefaults to turn the locally converted US Basis end time into a Date for
     * endTime.
     */
    private SimpleDateFormat endTimeFormatter = new SimpleDateFormat("hh:mm:ss");

    // configuration
    NTextField txtName = new NTextField(25);
    JTextField txtDesc = new JTextField(50);
    JLabel lblFormula = new JLabel();
    JComboBox<String> cboSpreadType = new JComboBox<String>(SPREAD_TYPES);

    JComboBox<String> cboBaseCcy = new JComboBox<String>(JPMMLSConstants.BASE_CCYS);
    JComboBox<JPMMLSConstants.EXECUTION_STYLE> cboExecStyle = new JComboBox<JPMMLSConstants.EXECUTION_STYLE>(JPMMLSConstants.EXEC_STYLES);
    JComboBox<String> cboManageLegging = new JComboBox<String>(JPMMLSConstants.MANAGE_LEGGINGS);
    /**
     * Stop loss ticks range 1 to 300 starting at 1; the leg-out listener below keeps
     * spnLegOutTicks at least this high.
     */
    public JSpinner spnStopLossTicks = SpinnerSkin.createStyledJSpinner(SpinnerSkin.Style.NORMAL, 3, new SpinnerNumberModel(1, 1, 300, 1));
    /**
     * Time limit in seconds, 1 to 1,000,000; enabled only for the manage-legging choices that
     * mention a time limit.
     */
    JSpinner spnTimeLimit = SpinnerSkin.createStyledJSpinner(SpinnerSkin.Style.NORMAL, 3, new SpinnerNumberModel(1, 1, 1000000, 1));

    JComboBox<String> cboLegOutOrderType = new JComboBox<String>(JPMMLSConstants.ORDER_TYPES);
    /**
     * Leg-out ticks range 0 to 300; enabled only while the leg-out order type is "LMT".
     */
    public JSpinner spnLegOutTicks = SpinnerSkin.createStyledJSpinner(SpinnerSkin.Style.NORMAL, 3, new SpinnerNumberModel(0, 0, 300, 1));

    JTextField txtConfigurableTickSize = new JTextField(10);
    JComboBox<String> cboPriceRounding = new JComboBox<String>(JPMMLSConstants.PRICE_ROUNDINGS);
    /**
     * Price decimals 1 to 8, default 4; the tick-size focus listener can raise it but never lowers
     * it.
     */
    public JSpinner spnDecimals = SpinnerSkin.createStyledJSpinner(SpinnerSkin.Style.NORMAL, 3, new SpinnerNumberModel(4, 1, 8, 1));
    JCheckBox cbxIgnoreRatios = new JCheckBox();
    /**
     * These spinners and time fields are created in getDefaultsPanel and getHedgePanel during
     * construction, so the constructor must build those panels before attaching their listeners.
     */
    JSpinner spnDefaultQty;
    JSpinner spnDefaultQtyIncr;
    NVTimeField startTime;
    NVTimeField endTime;
    JComboBox<String> cboRegions = new JComboBox<String>(JPMMLSConstants.REGIONS);


    JSpinner maxClipQtyIncr, minClipQtyIncr;
    JSpinner maxClipPctIncr, minClipPctIncr;
    JCheckBox cbxUseMaxQty = new JCheckBox("Use Max Order Size");
    JCheckBox cbxUseMaxPct = new JCheckBox("Use Max Order %");
    /**
     * Makes the two "Use Max" check boxes mutually exclusive; setSpread clears the group before
     * restoring either box.
     */
    ButtonGroup maxOrderButtonGroup = new ButtonGroup();
    
    /**
     * Toggles mainScrollPane through updateShowParameters; lblExpandText and the button icon are
     * updated with it.
     */
    private final ExpandButton showParametersButton = new ExpandButton();
    private JScrollPane mainScrollPane;
    JLabel lblExpandText = new JLabel("Expand Parameters Area");
    JSpinner maxPctVol;
    
    // action buttons
    com.rentazo.fa.view.oe.fx.ui.ButtonPanel btnPanel;
    DeleteMLSAction deleteAction;

    private String previousVersion;  // if this and the spread differ, the user is asked to save before clearing
    /**
     * Name at load time; sent as the previous name on MODIFY events so a renamed spread can still
     * be matched to what was loaded.
     */
    private String previousName;

    private static final String SETTINGS_KEY = "MLS_STANDALONE";
    /**
     * Standalone dialogs keyed by their panel's hashCode, the same value getMLSManagerViewId
     * returns without a manager; shared by every standalone panel and emptied per entry in
     * closeStandaloneDialog.
     */
    private static Map<Integer, NDialog> dlgs = new HashMap<Integer, NDialog>();
    /**
     * True while setSpread pushes stored values into controls; listeners check it so loading a
     * spread does not bump leg-out ticks, add US Basis Fly legs or rerun the type-specific leg
     * setup in symbolChanged.
     */
    private boolean isSpreadIniting = false;

    /**
     * Hedge controls; the spinners are created in getHedgePanel, and setDefaultsForHedging fills
     * them from destination extra info whenever the spread type changes.
     */
    JCheckBox hedgeEnabled = new JCheckBox("Include Hedging");
    JSpinner hedgeTargetQtyRatio;
    JSpinner hedgeQtyNearTouchRatio;
    JSpinner hedgeQtyFloor;
    JSpinner hedgeTimer;

    /**
     * With a null mgrView the panel is built for showAsDialog with Save and Cancel only; otherwise
     * it is the editor inside the manager view.
     */
    public MLSEditPanel(MLSManagerView mgrView) {
        this.mgrView = mgrView;

        // The name field uses MLSNameDocument as its document, which governs what text it accepts.
        MLSNameDocument nameDoc = new MLSNameDocument();
        txtName.setDocument(nameDoc);

        // tick size allows up to 8 decimal places
        AGFloatDocument tickSizeDocument = new AGFloatDocument("0.01");
        tickSizeDocument.setDecimalPlaces(8);

        txtConfigurableTickSize.setDocument(tickSizeDocument);


        // The table reads and writes the spread through the rows of this model; each MLSEditRow
        // maps model columns to spread attributes via attrNameForCol.
        model = new MLSEditTableModel<MLSEditRow>(columns);
        table = new XTable(model, defaultColumnWidth);
        table.setName("table.multi-leg.spread");
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setFillsViewportHeight(true);
        // Starts at three visible rows; adjustTableSizing grows the viewport as rows are added.
        table.setPreferredScrollableViewportSize(new Dimension(300, 3 * table.getRowHeight()));
        // When editing leaves the last cell, focus moves to cboBaseCcy, the component named as
        // next.
        table.setTransferFocusOutOnLastCell(true);
        table.setAutoInvokeEditor(true);
        table.setNextComponent(cboBaseCcy);

        // Bid and ask price columns get tick renderers built with 0 and 1; the model's
        // TickCellUpdater hooks are no-ops.
        TickCellRenderer tcrBid = new TickCellRenderer(0);
        TickCellRenderer tcrAsk = new TickCellRenderer(1);

        TableColumn tcBid = table.getColumnModel().getColumn(BID_PRICE_IDX);
        tcBid.setCellRenderer(tcrBid);
        TableColumn tcAsk = table.getColumnModel().getColumn(ASK_PRICE_IDX);
        tcAsk.setCellRenderer(tcrAsk);

        // Starts disabled; clear() and setSpread still set its selection, which runs both of its
        // listeners.
        cboLegOutOrderType.setEnabled(false);

        // Spread types gated by feature flags of the master user are removed by label, so the
        // combo can hold fewer entries than SPREAD_TYPES.
        if (!UserData.getMasterUser().isFeatureEnabled(151)) {
            cboSpreadType.removeItem("OILSHARES");
        }
        if (!UserData.getMasterUser().isFeatureEnabled(160)) {
            cboSpreadType.removeItem("US Basis");
            cboSpreadType.removeItem("US Basis Fly");
        }

        // create buttons
        deleteAction = new DeleteMLSAction(this);
        // Managed-mode actions in button order; the mnemonics array below lists one key per action
        // in the same order.
        AbstractAction[] actions = new AbstractAction[]{new ClearAction(), new SaveAction(), new CopyMLSAction(this), deleteAction, new MoreAction()};
        AbstractAction[] standAloneActions = new AbstractAction[] { new SaveAction(), new CancelAction() };


        JPanel bottomPanel = new JPanel(new BorderLayout());
        JPanel regionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        regionPanel.add(new JLabel("Server:"));
        regionPanel.add(cboRegions);
        bottomPanel.add(regionPanel, "West");
        // Standalone mode gets Save and Cancel; managed mode gets the full set, with Delete
        // disabled until a spread is loaded or saved.
        if (mgrView == null) {
            int [] mnemonics = new int[]{KeyEvent.VK_S, KeyEvent.VK_C};
            btnPanel = new com.rentazo.fa.view.oe.fx.ui.ButtonPanel(standAloneActions, mnemonics);
        }
        else {
            int[] mnemonics = new int[]{KeyEvent.VK_N, KeyEvent.VK_S, KeyEvent.VK_C, KeyEvent.VK_D, KeyEvent.VK_M};
            btnPanel = new com.rentazo.fa.view.oe.fx.ui.ButtonPanel(actions, mnemonics);
            btnPanel.getButton("Delete").setEnabled(false);
            btnPanel.getButton("Save").setName("multi-leg.spread.save");
            btnPanel.getButton("New").setName("multi-leg.spread.clear");
            btnPanel.getButton("Copy").setName("multi-leg.spread.copy");
            btnPanel.getButton("Delete").setName("multi-leg.spread.delete");
        }

        bottomPanel.add(btnPanel, "East");


        JPanel mainPanel = new JPanel(new BorderLayout());

        CellConstraints cc = new CellConstraints();
        JLabel redAsterisk = new JLabel(" *");
        redAsterisk.setForeground(Color.red);

        // Content sits in the even rows and columns of this grid; the odd ones are spacing, which
        // is why addToPanel places labels at even columns and components two columns further.
        String rowSpec = "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default,2dlu, default, 1dlu";
        String colSpec = "1dlu, default, 1dlu, default:grow(40), 4dlu, 4dlu, default, 1dlu, default:grow(60), 3dlu";

        this.setLayout(new FormLayout(colSpec, rowSpec));
        
        addToPanel(cc, NAME, txtName, 2, 2, 1);
        this.add(redAsterisk, cc.xy(5, 2, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        addToPanel(cc, DESCRIPTION, txtDesc, 2, 7, 2);
        
        addToPanel(cc, SPREAD_TYPE, cboSpreadType, 4, 2, 2);  // 2/4 creates two ranges for grow (2-6 and 7-10)
        this.add(lblFormula, cc.xyw(7, 4, 4));
        // The leg table spans nine columns of row 6, the full width between the outer spacing
        // columns.
        this.add(table.getAnimatedScrollPaneLayer(), cc.xyw(2, 6, 9));
        
        JPanel expandPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        expandPanel.add(showParametersButton);
        expandPanel.add(lblExpandText);        
        this.add(expandPanel, cc.xyw(2, 8, 3));

        // rather than create a confusing/non-resizable layout with rows 1-70,
        // create a central panel on the north and add the "other" panels to it
        JPanel execPanel = getExecPanel(cc);
        JPanel betterHedgePanel = getHedgePanel(cc);
        JPanel leftPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default, 2dlu, fill:default:grow"));
        leftPanel.add(execPanel, cc.xy(1, 1));
        leftPanel.add(betterHedgePanel, cc.xy(1, 3));

        JPanel pricePanel = getPricePanel(cc);
        JPanel defaultsPanel = getDefaultsPanel(cc);
        JPanel rightPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow, 2dlu, fill:default:grow"));
        rightPanel.add(pricePanel, cc.xy(1, 1));
        rightPanel.add(defaultsPanel, cc.xy(1, 3));

        mainPanel.add(leftPanel, "West");
        mainPanel.add(rightPanel, "East");

        // Hidden on construction; updateShowParameters and loadLayout toggle it, and the frame is
        // resized by its preferred height when it appears or disappears.
        mainScrollPane = new NCollapsiblePanel.NCollapsibleScrollPane(mainPanel);        
        mainScrollPane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
        mainScrollPane.getViewport().setViewPosition(new Point(0,0));
        // Visibility is saved per layout under PARAMETERS_SHOWN_LID, and showAsDialog restores it
        // from settings.
        mainScrollPane.setVisible(false);  // logic to enable when user clicks +
        this.add(mainScrollPane, cc.xyw(2, 10, 8));
        
        this.add(bottomPanel, cc.xyw(2, 12, 8));

        // Grouping the boxes means selecting one deselects the other without an action event on
        // the deselected box.
        maxOrderButtonGroup.add(cbxUseMaxPct);
        maxOrderButtonGroup.add(cbxUseMaxQty);
        
        // set up listeners
        showParametersButton.addActionListener(e -> {
            boolean isShowing = !mainScrollPane.isVisible();
            updateShowParameters(isShowing, false);
        });
        
        cbxUseMaxPct.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                    // Both flags are written because the group deselects the other box silently,
                    // so updating only the clicked one would leave a stale true in the spread.
                    spread.putAttribute("Default_Use_Order_Percent", String.valueOf(cbxUseMaxPct.isSelected()));
                    spread.putAttribute("Default_Use_Order_Size", String.valueOf(cbxUseMaxQty.isSelected()));

            }
        });
        cbxUseMaxQty.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){              
                    // Same pairing as above, with the clicked box written first.
                    spread.putAttribute("Default_Use_Order_Size", String.valueOf(cbxUseMaxQty.isSelected()));
                    spread.putAttribute("Default_Use_Order_Percent", String.valueOf(cbxUseMaxPct.isSelected()));
            }
        });

        table.useHorizontalScrollbar();

        //  when user is done editing: upper-case the name, prefix it with #, update spread obj
        txtName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Example: " abc " becomes "#ABC", which is both stored on the spread and written
                // back to the field; the name is not checked here for uniqueness.
                String name = txtName.getText().trim().toUpperCase();  // trim surrounding spaces
                if (!name.startsWith("#")) {
                    name = "#" + name;
                }

                spread.setName(name);
                txtName.setText(name);

            }
        });

        txtDesc.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Stored only when the field loses focus, so typed text that has not yet lost
                // focus is not in the spread.
                spread.putAttribute("Description", txtDesc.getText());
            }
        });

        cboSpreadType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The text of the new selection; spread.getExDest() still holds the previous type
                // until setExDest below, and the three flags that follow compare old with new.
                String newSpread = cboSpreadType.getSelectedItem().toString();
                // True only when the spread already had a type and a first-leg symbol, the type
                // really changed, and it moved into or out of OILSHARES. Example: Difference to
                // OILSHARES with leg 0 set gives true; the same switch with an empty leg 0 gives
                // false, so legs are not reshaped.
                boolean oilSharesChanged = spread.getExDest() != null && !Util.isEmpty(spread.getSymbol(0)) && !newSpread.equalsIgnoreCase(spread.getExDest()) && ("OILSHARES".equalsIgnoreCase(newSpread) || "OILSHARES".equalsIgnoreCase(spread.getExDest()));
                // Same test for the US Basis pair; switching between US Basis and US Basis Fly
                // also counts as a change, since the labels differ and one side is always in the
                // pair.
                boolean usBasisChanged = spread.getExDest() != null && !Util.isEmpty(spread.getSymbol(0)) && !newSpread.equalsIgnoreCase(spread.getExDest())
                		&& ("US Basis".equalsIgnoreCase(newSpread) || "US Basis".equalsIgnoreCase(spread.getExDest())
                				|| "US Basis Fly".equalsIgnoreCase(newSpread) || "US Basis Fly".equalsIgnoreCase(spread.getExDest()));
                // Leaving US Basis Fly for any other type, used below to reshape legs even when
                // the other flags are false.
                boolean switchedFromFly = "US Basis Fly".equalsIgnoreCase(spread.getExDest()) && !"US Basis Fly".equalsIgnoreCase(newSpread);
                // Recorded before the rest of the handler so setDefaultsForHedging looks up extra
                // info for the new type.
                spread.setExDest(newSpread);
               	
                // Ratio editability of row 0 under the old allowRatio; the ratio cells are
                // repainted only when the new type flips that setting.
                boolean hasPrevRatioValue = model.isCellEditable(0,RATIO_IDX);
                allowRatio = allowRatioBySpread[cboSpreadType.getSelectedIndex()];
                if(allowRatio != hasPrevRatioValue) {
                	for(int i=0; i < model.getRowCount(); i++) {
                		model.fireTableCellUpdated(i,RATIO_IDX);
                	}
                }

                // Hedge defaults come from the extra info for the destination and the new type;
                // values already stored on the spread are kept.
                setDefaultsForHedging();
                isOilSharesSpread = "OILSHARES".equalsIgnoreCase(newSpread);
                isUSBasisSpread = "US Basis".equalsIgnoreCase(newSpread) || "US Basis Fly".equalsIgnoreCase(newSpread);
                // Both US Basis types force USD and the fixed end time; a Fly gets its third leg
                // here only when no reshape will follow and no spread is being loaded, since
                // makeUSBasisAdjustments creates the legs itself.
                if(isUSBasisSpread){
                	setUSTDefaults();
                	if(!usBasisChanged && !isSpreadIniting && "US Basis Fly".equalsIgnoreCase(newSpread)) {
                		createBasisFlyLegs();
                	}
                }
                // Legs are reshaped only when the type crossed into or out of a special type or
                // left US Basis Fly; a plain reselection leaves legs untouched.
                if(isOilSharesSpread && (oilSharesChanged || switchedFromFly)) {
                	makeOilSharesAdjustments();
                }else if (isUSBasisSpread && (usBasisChanged || switchedFromFly)){
                	makeUSBasisAdjustments("US Basis Fly".equalsIgnoreCase(newSpread));
                }
            }
        });

        cboManageLegging.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String s = cboManageLegging.getSelectedItem().toString();
                // Stop loss applies to the two "Stop Loss" choices and the time limit to the two
                // "Time Limit" choices, so a combined choice enables both.
                spnStopLossTicks.setEnabled("Stop Loss w/ Time Limit".equals(s) || "Stop Loss Only".equals(s));
                spnTimeLimit.setEnabled("Stop Loss w/ Time Limit".equals(s) || "Time Limit Only".equals(s));
                // A spinner's change listener fires only when its value changes, so the current
                // values are written explicitly when a spinner becomes enabled.
                if (spnStopLossTicks.isEnabled()) {
                    spread.putAttribute("Stop_Loss_Ticks", spnStopLossTicks.getValue());
                }
                if (spnTimeLimit.isEnabled()) {
                    spread.putAttribute("Leg_Out_Time", spnTimeLimit.getValue());
                }
            }
        });

        cboLegOutOrderType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String s = cboLegOutOrderType.getSelectedItem().toString();
                // Leg-out ticks only mean something for a limit leg-out order; any other type
                // disables the spinner but keeps its value.
                spnLegOutTicks.setEnabled("LMT".equals(s));
            }
        });


        // Each combo writes its selection to one spread attribute; cboManageLegging also has the
        // enabling listener added above, so both run on every selection.
        cboBaseCcy.addActionListener(new ComboBoxActionListener("Base_Ccy"));
        cboExecStyle.addActionListener(new ComboBoxActionListener("Exec_Style"));
        cboManageLegging.addActionListener(new ComboBoxActionListener("Manage_Legging"));
        cboLegOutOrderType.addActionListener(new ComboBoxActionListener("Leg_Out_Order_Type"));
        cboPriceRounding.addActionListener(new ComboBoxActionListener("Rounding"));
        
        // Each spinner copies its value into the named spread attribute on change.
        spnStopLossTicks.addChangeListener(new SpinnerChangeListener("Stop_Loss_Ticks"));
        spnTimeLimit.addChangeListener(new SpinnerChangeListener("Leg_Out_Time"));
        spnLegOutTicks.addChangeListener(new SpinnerChangeListener("Leg_Out_Ticks"));
        spnDecimals.addChangeListener(new SpinnerChangeListener("Decimals"));
        
        // raise spnLegOutTicks if the stop loss ticks become higher
        spnStopLossTicks.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Skipped during setSpread so loaded values stay as stored. Example: stop loss
				// raised to 5 while leg-out ticks is 3 sets leg-out ticks to 5, which its own
				// listener then stores.
				if(!isSpreadIniting) {
					Integer stopLoss = (Integer) spnStopLossTicks.getValue();
					Integer legOut = (Integer) spnLegOutTicks.getValue();
					if(stopLoss > legOut) {
						spnLegOutTicks.setValue(stopLoss);
					}
				}
			}});

        cbxIgnoreRatios.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Stored as "TRUE" when checked and removed when cleared; setSpread tests only
                // whether the attribute is present.
                if (cbxIgnoreRatios.isSelected()) {
                    spread.putAttribute("Ignore_Ratios_When_Pricing", "TRUE");
                } else {
                    spread.removeAttribute("Ignore_Ratios_When_Pricing");
                }
            }
        });


        spnDefaultQty.addChangeListener(new SpinnerChangeListener("Default_Qty"));
        spnDefaultQtyIncr.addChangeListener(new SpinnerChangeListener("Default_Qty_Increment"));
        // The field's action command carries the entered text, which is stored as-is.
        startTime.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				spread.putAttribute("Default_Start_Time", e.getActionCommand());
			}});

        endTime.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A blank end time removes the attribute instead of storing an empty string.
				if(e.getActionCommand() == null || e.getActionCommand().isEmpty()) {
					spread.removeAttribute("Default_End_Time");
				} else { 
					spread.putAttribute("Default_End_Time", e.getActionCommand());
				}
				}});
        
        maxClipQtyIncr.addChangeListener(new SpinnerChangeListener("Default_Order_Size_Max"));
        minClipQtyIncr.addChangeListener(new SpinnerChangeListener("Default_Order_Size_Min"));
        maxClipPctIncr.addChangeListener(new SpinnerChangeListener("Default_Order_Percent_Max"));
        minClipPctIncr.addChangeListener(new SpinnerChangeListener("Default_Order_Percent_Min"));
        maxPctVol.addChangeListener(new SpinnerChangeListener("Default_MAX_Percent_Vol"));

        hedgeTargetQtyRatio.addChangeListener(new SpinnerChangeListener("Default_Hedge_Target_Qty_Ratio"));
        hedgeQtyNearTouchRatio.addChangeListener(new SpinnerChangeListener("Default_Hedge_Near_Touch_Ratio"));
        hedgeQtyFloor.addChangeListener(new SpinnerChangeListener("Default_Hedge_Qty_Floor"));
        hedgeTimer.addChangeListener(new SpinnerChangeListener("Default_Hedge_Timer"));
        
        // A ChangeListener on a check box also fires for rollover and press, so the current
        // selection is rewritten on every such state change, not only on toggling.
        hedgeEnabled.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				spread.putAttribute("Default_Use_Hedge",String.valueOf(hedgeEnabled.isSelected()));				
			}});

        cboRegions.addActionListener(new ComboBoxActionListener("Region"));


        // The panel receives every SyntheticSymbolEvent from the manager and filters them in
        // stateChanged.
        MultiLegSpreadMgr.addChangeListener(this);
        MLSStrategyCache.addListener(this);

        txtConfigurableTickSize.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                String editValue = txtConfigurableTickSize.getText();
                // An empty or zero tick size is reset to "0.01" in both the field and the
                // attribute that follows.
                if (editValue.isEmpty() || (new BigDecimal(editValue)).compareTo(BigDecimal.ZERO) == 0) {
                    editValue = "0.01";
                    txtConfigurableTickSize.setText(editValue);
                }

                String spreadValue = (String) spread.getAttribute("Tick_Size");

                // A textual comparison, so "0.010" against a stored "0.01" counts as a change and
                // is rewritten.
                if (spreadValue == null || (editValue.compareTo(spreadValue) != 0)) { // only process if user change to tick_Size
                    spread.putAttribute("Tick_Size", editValue);
                    // Example: tick "0.0005" gives 4 decimals; with Decimals at 2 the spinner is
                    // raised to 4, and its change listener stores the new Decimals.
                    int tickDecimals = MultiLegSpread.getTickSizeDecimals(editValue);
                    // Falls back to the spinner when Decimals has not been written yet.
                    // Decimals is only raised to fit the tick size, never lowered.
                    Object decimalsAttr = spread.getAttribute("Decimals");
                    int spreadDecimals = decimalsAttr == null ? (Integer) spnDecimals.getValue() : Integer.valueOf(decimalsAttr.toString());
                    if (tickDecimals > spreadDecimals) {
                        spnDecimals.setValue(tickDecimals);
                    }
                }
            }
        });


        // Runs last because it needs every control, listener and the model to exist; it installs
        // the first spread.
        clear();

    }

    /**
     * Extra-info entries for the spread's destination and its type (held in exDest), looked up
     * from the server connection's mapping and returned in a new list.
     */
    public ArrayList<OEDestinationExtraInfoEntry> getExdestInfo() {
        OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
        OEDestinationExtraInfo extraInfo = mapping.getInfo(spread.getDest(), spread.getExDest());
        return new ArrayList<OEDestinationExtraInfoEntry>(extraInfo.getEntryList());
    }

    // parses the default value of the entry with the given title into the type of defaultParser
    private Object getDefaultForTitle(ArrayList<OEDestinationExtraInfoEntry> extraInfoEntries, String title,
            Object defaultParser) throws IllegalArgumentException {
        // With no entries the parser object itself is returned as the default.
        if (extraInfoEntries == null) {
            return defaultParser;
        }
        String defaultValue = null;
        // The first entry whose title matches wins; with none, defaultValue stays null and the
        // parser value is used.
        for (OEDestinationExtraInfoEntry entry : extraInfoEntries) {
            if (title.equals(entry.getTitle())) {
                defaultValue = entry.getDefaultValue();
                break;
            }
        }
        Object returnNumber = null;
        try {
            // The parser's runtime type picks the parse. Example: parser 50.0 and entry "60" gives
            // Double 60.0; parser 500 and no entry gives 500.
            if (defaultParser instanceof Double) {
                returnNumber = defaultValue != null ? Double.valueOf(defaultValue) : defaultParser;
            } else if (defaultParser instanceof Integer) {
                returnNumber = defaultValue != null ? Integer.valueOf(defaultValue) : defaultParser;
            } else if (defaultParser instanceof Boolean) {
                // For booleans a missing entry yields false whatever the parser held.
                boolean booleanValue = defaultValue != null ? Boolean.valueOf(defaultValue) : false;
                returnNumber = booleanValue;
            }
        } catch (Exception e) {
            // A value that does not parse is logged and null is returned, since returnNumber stays
            // unset.
            StringOut.println("Error parsing Strategy Paramegter " + title + " value was " + defaultValue);
        }
        return returnNumber;
    }

    /**
     * Numeric hedge defaults go through setSpinnerValue, which writes a default only when the
     * spread lacks the attribute, so stored values win over destination defaults.
     */
    private void setDefaultsForHedging() {
        ArrayList<OEDestinationExtraInfoEntry> extraInfoList = getExdestInfo();
        Object defaultValue = getDefaultForTitle(extraInfoList, "HedgeQtyToFar", 50.0);
        setSpinnerValue("Default_Hedge_Target_Qty_Ratio", hedgeTargetQtyRatio, (Number) defaultValue);
        defaultValue = getDefaultForTitle(extraInfoList, "FarTouchToNear", 75.0);
        setSpinnerValue("Default_Hedge_Near_Touch_Ratio", hedgeQtyNearTouchRatio, (Number) defaultValue);
        defaultValue = getDefaultForTitle(extraInfoList, "FarTouchQtyThresh", 500);
        setSpinnerValue("Default_Hedge_Qty_Floor", hedgeQtyFloor, (Number) defaultValue);
        defaultValue = getDefaultForTitle(extraInfoList, "BetterHedgeTimeout", 10);
        setSpinnerValue("Default_Hedge_Timer", hedgeTimer, (Number) defaultValue);
        defaultValue = getDefaultForTitle(extraInfoList, "UseBetterHedge", false);
        // When the destination does not turn hedging on, the spread's own Default_Use_Hedge,
        // stored as a String or a Boolean, is kept; otherwise hedging is forced on.
        if (!(Boolean) defaultValue) {
            Object attr = spread.getAttribute("Default_Use_Hedge");
            if (attr != null && attr instanceof String) {
                defaultValue = Boolean.valueOf((String) attr);
            } else if (attr instanceof Boolean) {
                defaultValue = attr;
            }
        }
        hedgeEnabled.setSelected((Boolean) defaultValue);
        // Written back even when unchanged, so the attribute always exists after a type change.
        spread.putAttribute("Default_Use_Hedge", defaultValue);
    }


    /**
     * "New" button: offers to save unsaved edits, then loads an empty spread.
     */
    class ClearAction extends AbstractAction {
        public ClearAction() {
            super(ADD_NEW);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // check if changes have been made before resetting on new
            if (spread.toString().compareTo(previousVersion) != 0) {
                String name = spread.getName() == null ? "this spread" : spread.getName();
                int answer = JOptionPane.showConfirmDialog(MLSEditPanel.this, "Do you want to save changes to " + name + "?", "Save Changes?", JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION) {
                    // Runs the Save button's own action; clear() below runs whatever that save
                    // does, including when validation fails or the user declines.
                    btnPanel.getButton(SAVE).getAction().actionPerformed(e);
                }
            }
            clear();
        }
    }

	/**
	 * Saves through a SaveAction of its own, then starts the rollover handler for this panel; the
	 * rollover runs even if the save returned early.
	 */
	class SaveRolloverAction extends AbstractAction {
		private final SaveAction saveAction;
		public SaveRolloverAction() {
			super("Roll Expirations...");
			saveAction = new SaveAction();
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			saveAction.actionPerformed( event );
			RolloverMLSAction.rolloverHandler( MLSEditPanel.this ).actionPerformed( event );
		}
	}

    /**
     * Validates, strips the placeholder leg, and publishes the spread to MultiLegSpreadMgr as a
     * create or a modify.
     */
    class SaveAction extends AbstractAction {
        public SaveAction() {
            super(SAVE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A spread identical to the last loaded snapshot is not saved again and not
            // revalidated.
            if (previousVersion != null && previousVersion.compareTo(spread.toString()) == 0) {
                return; // nothing to do
            }            

            if (mgrView != null) {
                // Enabled before validation, so Delete becomes available even when the save is
                // then refused.
                btnPanel.getButton("Delete").setEnabled(true);
            }            

            if (!isEntryValid(true)) {
                return; // nothing to do
            }

            // The placeholder leg must not reach the manager; the table still shows its row, and
            // the next setSpread adds a new one.
            MLSEditPanel.stripExtraRows(spread);
            // Leg subscribe strings and SYMBOL are rewritten from each row's subscribed data
            // before the event is built.
            setLegsRentazoSymbol();

            // The first save of a new spread is a CREATE and every later one a MODIFY, tracked by
            // isEdit.
            SyntheticSymbolEvent.Type eventType = isEdit ? SyntheticSymbolEvent.Type.MODIFY : SyntheticSymbolEvent.Type.CREATE;
            SyntheticSymbolEvent sse = new SyntheticSymbolEvent(spread, getMLSManagerViewId(), eventType);
            if (eventType.equals(SyntheticSymbolEvent.Type.MODIFY)){
            	sse.setPrevName(previousName);
            }
            MultiLegSpreadMgr.throwEvent(sse);
            isEdit = true;  // transition from add to edit!
            if(mgrView == null) {
            	// A standalone dialog closes once the event is thrown.
            	closeStandaloneDialog();
            }
        }
    }

    /**
     * Standalone-only button; closes the dialog without saving.
     */
    class CancelAction extends AbstractAction{

		public CancelAction() {
			super("Cancel");
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			closeStandaloneDialog();
		}
    	
    }
    
    class MoreAction extends AbstractAction {
        public MoreAction() {
            super(MORE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The menu is built on each click and shown at the More button's top-left corner.
            JPopupMenu menu = new JPopupMenu();
            menu.add(new JMenuItem(new ImportMLSAction(MLSEditPanel.this)));
            menu.add(new JMenuItem(new ExportMLSAction(MLSEditPanel.this)));
            menu.add(new JMenuItem(new SaveRolloverAction()));
            menu.show(btnPanel.getButton(MLSEditPanel.MORE), 0, 0);
        }
    }

    /**
     * Resets the panel to a new, unsaved spread and announces it with a RESET event.
     */
    public void clear() {
        isEdit = false;
        // Rows of the outgoing spread are unsubscribed first; setSpread later drops them from the
        // model.
        model.cleanup();
        // Commits any open cell edit into the outgoing spread before it is replaced.
        table.saveAndCloseEditor();

        if (mgrView != null) {
            btnPanel.getButton("Delete").setEnabled(false); // don't allow delete until its been saved
        }

        // The new spread always starts with the fixed destination and two default legs.
        MultiLegSpread s = new MultiLegSpread();
        s.setDest("JPM-MLS");
        s.createDefaultLeg(0);
        s.createDefaultLeg(1);
        // Empty rather than null, because setSpread builds rows until a leg's Side is null; leg 1
        // still gets a row, shown with no side.
        s.putAttribute(1, "Side", "");  // default second row to blank

        // On the first call spread is still null, so SpinnerChangeListener skips these; on later
        // calls the zeros go to the outgoing spread.
        hedgeTargetQtyRatio.setValue(0);
        hedgeQtyNearTouchRatio.setValue(0);
        hedgeQtyFloor.setValue(0);
        hedgeTimer.setValue(0);
        
        setSpread(s);

        // Index 1 is "Difference", which stays at index 1 even after feature-gated types are
        // removed from the combo.
        cboSpreadType.setSelectedIndex(1);	// default to difference
        cboBaseCcy.setEnabled(true);
        cboBaseCcy.setSelectedIndex(0);
        cboExecStyle.setSelectedIndex(0);

        txtConfigurableTickSize.setText("0.01");
        cboPriceRounding.setSelectedIndex(0);
        spnDecimals.setValue(4);
        spnStopLossTicks.setValue(1);
        spnTimeLimit.setValue(1);
        cboManageLegging.setSelectedIndex(0);

        spnStopLossTicks.setEnabled(false);
        spnTimeLimit.setEnabled(false);

        spnLegOutTicks.setEnabled(true);  // this is only disabled if the order type isn't LMT
        spnLegOutTicks.setValue(1);
        cboLegOutOrderType.setSelectedIndex(1);

        cbxIgnoreRatios.setSelected(false);
        spnDefaultQty.setValue(DEFAULT_QTY);
        spnDefaultQtyIncr.setValue(DEFAULT_QTY_INCR);
        startTime.setValue(DEFAULT_START_TIME);
        endTime.setValue(DEFAULT_END_TIME);

        // Snapshot after the controls are reset, so values their listeners wrote during the reset
        // count as unchanged for ClearAction and SaveAction.
        previousVersion = spread.toString();

        maxClipQtyIncr.setValue(0);
        minClipQtyIncr.setValue(0);
        maxClipPctIncr.setValue(0);
        minClipPctIncr.setValue(0);
        cbxUseMaxQty.setSelected(false);
        cbxUseMaxPct.setSelected(false);
        StringOut.println("&&&&&& set cbxUseMaxPct to " + cbxUseMaxPct.isSelected());
        maxPctVol.setValue(0);

        // Tells the manager and other listeners that this owner now shows a fresh spread.
        MultiLegSpreadMgr.throwEvent(spread, getMLSManagerViewId(), SyntheticSymbolEvent.Type.RESET);
    }

    /**
     * Only acts in standalone mode; the dialog is found by this panel's hashCode and its size and
     * location are saved under SETTINGS_KEY for the next showAsDialog.
     */
    public void closeStandaloneDialog(){
        if (mgrView == null) {
            NDialog dlg = dlgs.get(hashCode());
            if (dlg != null) {
                DialogSettings.save(SETTINGS_KEY, dlg);
                dlg.dispose();
                dlgs.remove(hashCode());
            }
        }
    }
	/**
	 * Removes every placeholder leg, whose Side is "Add New..." compared ignoring case.
	 */
	public static void stripExtraRows(MultiLegSpread s) {
        // strip extra Add New... rows

        for (int i = 0; i < s.getLegCount(); i++) {
            Object attr = s.getAttribute(i, "Side");
            if (attr != null && ADD_NEW_ROW.equalsIgnoreCase(attr.toString())) {
                s.removeLeg(i);
                // Removing a leg shifts the next one into index i, so i is stepped back to test
                // that leg too. Example: Sides BUY, SELL, Add New... leave only legs 0 and 1.
                i--;
            }
        }
    }

    /**
     * Prompts until MultiLegSpreadMgr accepts the name; returns null when the user cancels or
     * enters nothing, otherwise the formatted, upper-cased name starting with "#".
     */
    public static String getValidName(JComponent parent, String name, boolean useInitPrompt) {
        String prompt = "Please enter name for new spread:";

        // With useInitPrompt the user always sees one dialog first, worded as a conflict when the
        // given name is already invalid.
        if (useInitPrompt) {
            boolean ok = MultiLegSpreadMgr.isNameValid(name);
            if (!ok) {
                prompt = "A spread named: " + name + "\r\n" + "already exists or the name contains invalid characters.\r\n\r\n" + "Please choose a different name:\r\n";
            }

            name = JOptionPane.showInputDialog(parent, prompt, name);
            if (Strings.isNullOrEmpty(name)) {
                return null;
            }

        }

        // Example: "abc" is upper-cased to "ABC" and passed through formatSpreadName; the "#" is
        // added at the end if still missing.
        name = MultiLegSpreadMgr.formatSpreadName(name.toUpperCase());

        boolean ok = MultiLegSpreadMgr.isNameValid(name);
        // Each retry is upper-cased and formatted before being checked again, so a name is
        // returned only once isNameValid accepts it.
        while (!ok) {
            prompt = "A spread named: " + name + "\r\n" + " already exists or the name contains invalid characters.\r\n\r\n" + "Please choose a different name:\r\n";
            name = JOptionPane.showInputDialog(parent, prompt, name);
            if (Strings.isNullOrEmpty(name)) {
                return null;
            }
            name = MultiLegSpreadMgr.formatSpreadName(name.toUpperCase());
            ok = MultiLegSpreadMgr.isNameValid(name);
        }

        if (!name.startsWith("#")) {
            name = "#".concat(name);
        }
        return name;
    }


    /**
     * Loads a spread into every control and rebuilds the table; listeners fired by these updates
     * see isSpreadIniting and skip their side effects.
     */
    public void setSpread(MultiLegSpread spread) {
        isSpreadIniting = true;  // set to false below
        String empty = "";
        this.spread = spread;

        // A spread without a destination gets the fixed default destination before any lookup uses
        // it.
        if (spread.getDest() == null) {
            spread.setDest("JPM-MLS");
        }

        txtName.setText(spread.getName());
        Object attr = spread.getAttribute("Description");
        txtDesc.setText(attr == null ? empty : attr.toString());
        // Selecting the type runs the spread-type listener, which also refreshes the hedge
        // defaults for this spread.
        if(spread.getExDest() != null) {
        	cboSpreadType.setSelectedItem(spread.getExDest());

        }
        select(cboBaseCcy, "Base_Ccy");

        attr = JPMMLSConstants.EXECUTION_STYLE.EXEC_PASSIVE;
       	attr = spread.getAttribute("Exec_Style");
        // The stored value may be the word Passive or Aggressive or an enum constant name, in any
        // case; each is mapped to the enum the combo holds.
        if (attr != null) {
            if(attr.toString().equalsIgnoreCase("Passive")) {
            	attr = JPMMLSConstants.EXECUTION_STYLE.EXEC_PASSIVE;
            }else if(attr.toString().equalsIgnoreCase("Aggressive")) {
            	attr = JPMMLSConstants.EXECUTION_STYLE.EXEC_AGGRESSIVE;
            }else if (attr.toString().equalsIgnoreCase(JPMMLSConstants.EXECUTION_STYLE.EXEC_PASSIVE.name())) {
            	attr = JPMMLSConstants.EXECUTION_STYLE.EXEC_PASSIVE;
            	}else if(attr.toString().equalsIgnoreCase(JPMMLSConstants.EXECUTION_STYLE.EXEC_AGGRESSIVE.name())) {
                	attr = JPMMLSConstants.EXECUTION_STYLE.EXEC_AGGRESSIVE;
                }
       	}

        cboExecStyle.setSelectedItem(attr);

        attr = spread.getAttribute("Stop_Loss_Ticks");
        if (attr == null) {
            spnStopLossTicks.setValue(1);
        } else {
            // Stored as an Integer by SpinnerChangeListener, hence the direct cast; Leg_Out_Ticks
            // below goes through toString and so also accepts a String.
            spnStopLossTicks.setValue((Integer) attr);
        }

        attr = spread.getAttribute("Leg_Out_Time");
        if (attr == null) {
            spnTimeLimit.setValue(1);
        } else {
            spnTimeLimit.setValue((Integer) attr);
        }
        select(cboManageLegging, "Manage_Legging");

        attr = spread.getAttribute("Leg_Out_Ticks");
        spnLegOutTicks.setValue(attr == null ? 0 : Integer.valueOf(attr.toString()));
        select(cboLegOutOrderType, "Leg_Out_Order_Type");

        attr = spread.getAttribute("Tick_Size");
        txtConfigurableTickSize.setText(attr == null ? "0.01" : attr.toString());
        select(cboPriceRounding, "Rounding");

        attr = spread.getAttribute("Decimals");
        // Without a stored Decimals the spinner keeps its current value; clear() sets it to 4
        // afterwards.
        if (attr != null) {
            spnDecimals.setValue(Integer.valueOf(attr.toString()));
        }
        attr = spread.getAttribute("Ignore_Ratios_When_Pricing");
        cbxIgnoreRatios.setSelected(attr != null);

        // Missing defaults are written into the spread here, before previousVersion is taken, so
        // they never count as unsaved edits.
        setSpinnerValue("Default_Qty", spnDefaultQty, DEFAULT_QTY);
        setSpinnerValue("Default_Qty_Increment", spnDefaultQtyIncr, DEFAULT_QTY_INCR);

        attr = spread.getAttribute("Default_Start_Time");
        if (attr == null) {
            startTime.setValue(DEFAULT_START_TIME);
        } else {
            startTime.setValue((String) attr);
        }

        attr = spread.getAttribute("Default_End_Time");
        if (attr == null) {
            endTime.setValue(DEFAULT_END_TIME);
        } else {
            endTime.setValue((String) attr);
        }

        setSpinnerValue("Default_Order_Size_Max", maxClipQtyIncr, 0);
        setSpinnerValue("Default_Order_Size_Min", minClipQtyIncr, 0);
        setSpinnerValue("Default_Order_Percent_Max", maxClipPctIncr, 0);
        setSpinnerValue("Default_Order_Percent_Min", minClipPctIncr, 0);

        // Clearing the group is needed because a grouped button cannot be deselected with
        // setSelected(false).
        maxOrderButtonGroup.clearSelection();
        attr = spread.getAttribute("Default_Use_Order_Size");
        if(attr != null) {
        	cbxUseMaxQty.setSelected(attr.toString().equalsIgnoreCase("true"));
        } else {
        	cbxUseMaxQty.setSelected(false);
        }
        attr = spread.getAttribute("Default_Use_Order_Percent");
        if(attr != null) {
        	StringOut.println("&&&&&& attr != null, setting cbxUseMaxPct to " + attr.toString() + " = " + cbxUseMaxPct.isSelected());

        	cbxUseMaxPct.setSelected(attr.toString().equalsIgnoreCase("true"));
        } else {
           	cbxUseMaxPct.setSelected(false);
           	StringOut.println("&&&&&& set cbxUseMaxPct to false = " + cbxUseMaxPct.isSelected());
        }

        setSpinnerValue("Default_MAX_Percent_Vol", maxPctVol, 0);

        // Old rows are removed without unsubscribing; callers run model.cleanup() first.
        model.deleteAll();

        int legIndex;
        // Rows are built only while a leg has a non-null Side; the first leg without one ends the
        // table.
        for (legIndex = 0; spread.getAttribute(legIndex, "Side") != null; legIndex++) {
            MLSEditRow row = new MLSEditRow(legIndex, spread);
            model.addRow(row);
        }

        // Example: two stored legs give rows 0 and 1 and a placeholder leg and row at index 2; the
        // placeholder leg stays in the spread until SaveAction strips it.
        if (legIndex < 99) { // 99 legs max! account for addNew row
            spread.createDefaultLeg(legIndex);
            spread.putAttribute(legIndex, "Side", ADD_NEW_ROW);

            MLSEditRow row = new MLSEditRow(legIndex, spread, true);
            model.addRow(row);
        }

        model.fireTableDataChanged();
        // Row 0 always exists here because the loop or the placeholder added at least one row.
        table.setRowSelectionInterval(0, 0);
        if (mgrView != null) {
            btnPanel.getButton("Delete").setEnabled(true);
        }

        adjustTableSizing();

        // Name and snapshot are taken after every default above has been written, so a freshly
        // loaded spread compares as unchanged.
        previousName = spread.getName();
        previousVersion = spread.toString();

        attr = spread.getAttribute("Region");
        // A saved spread with no Region makes the user pick one; closing the dialog returns -1,
        // which is clamped to 0, the first region.
        if (attr == null && spread.getName() != null) {  // name == null means new spread
            int idx = JOptionPane.showOptionDialog(MLSEditPanel.this, "\"" + REGION_LABEL + "\" has been added to direct\n execution to the right region.\n\nPlease select a region for this spread:",
                    "Select Server",
                    JPMMLSConstants.REGIONS.length,
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    JPMMLSConstants.REGIONS,
                    "EMEA");

            idx = Math.max(0, idx);
            attr = JPMMLSConstants.REGIONS[idx];
            spread.putAttribute("Region", attr);
        }

        // New, unnamed spreads show "EMEA"; selecting it runs the Region listener, which then
        // stores it.
        if (attr == null) {
            attr = "EMEA";
        }

        cboRegions.setSelectedItem(attr.toString());

        isSpreadIniting = false;  // we're done setting up the screen now
    }

    /**
     * Percentage spinner that may be left empty; the editor always shows two decimals, so 5
     * displays as "5.00".
     */
    private JSpinner createPctSpinner(String name, SpinnerSkin.Style style, int column, int min, int max, int inc) {
        SpinnerSkin.StyledPriceSpinner spinner = SpinnerSkin.createStyledPriceSpinner(style, column, false, false);
        spinner.setName(name);
        spinner.setMinimum(min);
        spinner.setMaximum(max);
        spinner.setIncrement(inc);
        // An empty spinner can yield a null value, which SpinnerChangeListener does not store.
        spinner.setAllowEmptyValue(true);

        JSpinner.NumberEditor sizeNumberEditor = new JSpinner.NumberEditor(spinner, "#,###.##");
        sizeNumberEditor.getFormat().setMinimumFractionDigits(2);
        spinner.setEditor(sizeNumberEditor);

        return spinner;
    }

    private JSpinner createSizeSpinner(String name, SpinnerSkin.Style style, int column, int min, int max, int inc) {
        SpinnerSkin.StyledSizeSpinner spinner = SpinnerSkin.createStyledSizeSpinner(style, column);
        spinner.setName(name);
        spinner.setMinimum(min);
        spinner.setMaximum(max);
        spinner.setIncrement(inc);
        spinner.setAllowEmptyValue(true);
        return spinner;
    }

    /**
     * Shows the stored value, creating it from defaultValue when missing. Example: "12" shows 12,
     * "12.5" shows 12.5, "abc" clears the spinner; any other stored type shows the default without
     * changing the spread.
     */
    private void setSpinnerValue(String defaultID, JSpinner spinner, Number defaultValue) {
        Object attr = getOrCreateAttribute(defaultID, defaultValue);
        if (attr instanceof Double) {
            spinner.setValue((Double) attr);
        } else if (attr instanceof Integer) {
            spinner.setValue((Integer) attr);
        } else if (attr instanceof String) {
            try {
                spinner.setValue(Integer.valueOf((String) attr));
            } catch (NumberFormatException nfe) {
                try {
                    spinner.setValue(Double.valueOf((String) attr));
                } catch (NumberFormatException nfe2) {
                    spinner.setValue(null);
                }
            }
        } else {
            spinner.setValue(defaultValue);
        }
    }

    /**
     * Writes the default only when the attribute is absent, then reads it back so the caller gets
     * what the spread holds; the branches choose the putAttribute overload by the default's type.
     */
    private Object getOrCreateAttribute(String defaultID, Number defaultValue) {
        Object attr = spread.getAttribute(defaultID);
        if (attr == null) {
            if (defaultValue instanceof Double) {
                spread.putAttribute(defaultID, (Double) defaultValue);
                attr = spread.getAttribute(defaultID);
            } else if (defaultValue instanceof Integer) {
                spread.putAttribute(defaultID, (Integer) defaultValue);
                attr = spread.getAttribute(defaultID);
            } else {
                spread.putAttribute(defaultID, defaultValue);
                attr = spread.getAttribute(defaultID);
            }
        }
        return attr;
    }

    // resize the scroller view content as new rows are added. return row count in case this is overridden.
    private int adjustTableSizing() {
        int visibleRowCount = model.getRowCount() < 3 ? 3 : model.getRowCount();
        table.setPreferredScrollableViewportSize(new Dimension(300, visibleRowCount * table.getRowHeight()));
        revalidate();

        return visibleRowCount;
    }

    // selects an element from the given combo which matches the value of the attribute.
    private void select(JComboBox cbo, String attrName) {
        Object attr = spread.getAttribute(attrName);
        if (attr != null) {
            cbo.setSelectedItem(attr.toString());
        }
    }

    // returns false if save conditions are not consistent or the user declines to save
    public boolean isEntryValid(boolean notifyUser) {

        // see MLSSaveConditions for details on conditions tested here.
        List<String> errors = Lists.newArrayList();
        List<String> warnings = Lists.newArrayList();

        // Fills the error and warning lists from the panel's current state.
        MLSSaveConditions.validateEditPanelSpread(this, errors, warnings);

        // Errors stop the save only when notifyUser is true; otherwise the method goes on to the
        // confirmation below.
        if (!errors.isEmpty() && notifyUser) {
            StringBuilder sb = new StringBuilder();
            sb.append("<html><body>");
            sb.append(SAVE_FAILED_MSG_3);
            sb.append("<br>");
            sb.append("<ul>");
            for (String s : errors) {
                sb.append("<li>").append(s).append("</li>");
            }
            sb.append("</ul>");
            sb.append("</body></html>");
            JOptionPane.showMessageDialog(this, sb.toString(), btnPanel.getButton(MLSEditPanel.SAVE).getText() + SAVE_FAILED_TITLE, JOptionPane.ERROR_MESSAGE);
            return false;

        }

        StringBuilder msgText = new StringBuilder("<html><body>");
        if(!warnings.isEmpty()) {
        	msgText.append("Potential Issues:<p><br /><ul>");
        	for(String warning : warnings) {
        		msgText.append("<li>" + warning);
        	}
        	msgText.append("</ul>");
        }
        msgText.append("<p><br />Are you sure you want to save?</body></html>");
        // The user always confirms, with any warnings listed first.
        int answer = JOptionPane.showConfirmDialog(this, msgText.toString(), "Confirm Save", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Only an explicit No refuses; closing the dialog returns CLOSED_OPTION and is taken as
        // yes.
        return answer != JOptionPane.NO_OPTION;
    }

    public void cacheUpdated() {
        // not used
    }

    /**
     * Unsubscribes every row and stops listening to the strategy cache.
     */
    public void cleanup() {
        model.cleanup();
        MLSStrategyCache.removeListener(this);
    }


    public MLSManagerView getMgrView() {
        return mgrView;
    }

    /**
     * Stores the table layout and whether the parameter area is open, under keys derived from
     * name.
     */
    public void saveLayout(String name, SettingsData layout) {
    	Log.put(this, 3, "saving layout");
        table.saveLayout(name + TABLE_LID, layout);
                
        String value = String.valueOf(mainScrollPane.isVisible());
        Log.put(this, 3, name+", Parameters visible=  "+value);
        layout.put(name + PARAMETERS_SHOWN_LID, value);
    }

    /**
     * Restores the table and the parameter area without resizing the frame, because isInitializing
     * is true.
     */
    public void loadLayout(String name, SettingsData layout) {
    	Log.put(this, 3, "loading layout");
        table.loadLayout(name + TABLE_LID, layout);        
        
        String value = layout.get(name + PARAMETERS_SHOWN_LID);
        Log.put(this, 3, "Parameters visible= " + value);
        boolean shouldUpdate = value != null;
        if (shouldUpdate) {
            // Any stored value other than "true" hides the parameter area.
            updateShowParameters(value.equals("true"), true);
        }
    }

    public QuickerEditTable getTable() {
        return this.table;
    }

    /**
     * Reacts only to events for this panel's owner id: SELECT and MODIFY events load the spread,
     * and DELETE of the shown spread clears the editor.
     */
    public void stateChanged(ChangeEvent evt) {
        // MultiLegSpreadMgr is the source of these events.

        if (!(evt.getSource() instanceof SyntheticSymbolEvent)) {
            MLSListView.log.error("Unexpected change event received, expecting SyntheticSymbolEvent, received: " + evt.getSource().getClass().getCanonicalName());
            return;
        }

        SyntheticSymbolEvent sse = (SyntheticSymbolEvent) evt.getSource();
        // Market-data updates and non-multi-leg symbols are ignored.
        if (sse.typeEquals(SyntheticSymbolEvent.Type.MKT_UPDATE) || !(sse.getSyntheticSymbol() instanceof MultiLegSpread)) {
            return; // don't process any events not relevant to us!
        }

        if (sse.getOwnerId() == getMLSManagerViewId()) {
            if (sse.typeEquals(SyntheticSymbolEvent.Type.SELECT) || sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY) || sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML)) {
                if (sse.typeEquals(SyntheticSymbolEvent.Type.SELECT) && spread != null && spread.getUuid() == null) {
                    spread.setUuid(sse.getSyntheticSymbol().getUuid()); // assign an uuid so its "logically" the same object for the purpose of overwriting it when its "saved"
                }

                // Commits any open edit and unsubscribes the current rows before the new spread
                // replaces them.
                table.saveAndCloseEditor();
                model.cleanup();
                isEdit = true;
                // The editor loads the result of copy(), with depth of book suppressed and handler
                // association off, rather than the event's own object.
                MultiLegSpread copy = ((MultiLegSpread) sse.getSyntheticSymbol()).copy();
                copy.setSuppressDepthOfBook(true);
                copy.associateHandler(false);
                setSpread(copy);
            } else if (sse.typeEquals(SyntheticSymbolEvent.Type.DELETE)) {
                MultiLegSpread deletedSpread = (MultiLegSpread) sse.getSyntheticSymbol();
                // Cleared only when the deleted spread's uuid matches the one being edited.
                if (deletedSpread.getUuid().equals(spread.getUuid())) {
                    clear();
                }
            }
        }
    }

    public MultiLegSpread getCurrentSpread() {
        return spread;
    }

    /**
     * Appends a placeholder leg and row and scrolls it into view; nothing happens at 99 legs.
     */
    public void addRow() {
        int newIndex = spread.getLegCount();
        if (newIndex >= 99) {
            return;
        }

        spread.createDefaultLeg(newIndex);
        spread.putAttribute(newIndex, "Side", ADD_NEW_ROW);

        model.addRow(new MLSEditRow(newIndex, spread, true));
        model.fireTableRowsInserted(newIndex, newIndex);
        int rowCount = adjustTableSizing();

        int viewportHeight = table.getParent().getParent().getHeight();
        Rectangle rect = table.getCellRect(rowCount, 0, true);
        // The cell rectangle is pushed down by the viewport height less one row, so the new row
        // ends up at the bottom of the view.
        rect.y += (viewportHeight - table.getRowHeight()); //make sure row is south-most visible
        table.scrollRectToVisible(rect);
    }

    /**
     * Inserts a new leg at index for the given symbol, shifting later legs down, and subscribes
     * the new row.
     */
    public void insertRow(int index, SymbolData sd) {
        spread.insertLeg(index);
        spread.createDefaultLeg(index);

        // shift down the rows at or after the insertion point
        for (MLSEditRow r : model.getRows()) {
            // Existing rows at or after index move down one so that row i still maps to leg i once
            // the new row is inserted.
            if (r.legIndex >= index) {
                r.legIndex++;
            }
        }

        MLSEditRow row = new MLSEditRow(index, spread);
        model.insertRow(index, row);
        row.setSymbol(sd.getTSymInfo().getMatchingString());

        // drop the "Add New..." row when the leg limit is reached
        MLSEditRow lastRow = model.getRow(model.getRowCount() - 1);
        // At 99 rows the placeholder row and its leg are dropped so the table cannot grow past the
        // limit.
        if (lastRow.isAddNewRow() && model.getRowCount() >= 99) {
            model.deleteRow(lastRow);
            spread.removeLeg(spread.getLegCount() - 1);
        }

        int rowCount = adjustTableSizing();

        // Scrolls as in addRow, so the bottom of the table is visible after the insert.
        int viewportHeight = table.getParent().getParent().getHeight();
        Rectangle rect = table.getCellRect(rowCount, 0, true);
        rect.y += (viewportHeight - table.getRowHeight());
        table.scrollRectToVisible(rect);
    }

    /**
     * Table model for the leg rows; the TickCellUpdater hooks are no-ops.
     */
    class MLSEditTableModel<T extends XTableRow> extends XTableModel<MLSEditRow> implements TickCellUpdater {

        /**
         * Unsubscribes every row but keeps them in the model; used before rows are replaced.
         */
        public void cleanup() {
            for (MLSEditRow row : getRows()) {
                row.unsubscribe();
            }
        }

        public MLSEditTableModel(XTableColumn[] columns) {
            super(columns);
        }

        public void addRow(MLSEditRow row) {
            super.addRow(row);
        }

        @Override
        public void setLastUpdate(int row, long nowTime) {
            // n/a
        }

        @Override
        public void setNeedsUpdate(int row, boolean needsUpdate) {
            // n/a
        }

        /**
         * Reads the panel's model field rather than this instance.
         */
        public MLSEditRow getLastRow() {
            return model.getRow(model.getRowCount() - 1);
        }
    }

    /**
     * One leg of the spread in the table: reads and writes the spread's attributes at legIndex,
     * subscribes to the leg's symbol, and on updates schedules run() on the event thread to
     * refresh its cells.
     */
    class MLSEditRow extends XTableRow implements NSymbolChangedListener, Runnable, SymbolExchangeReplyListener {
        int legIndex;
        MultiLegSpread spread;
        SymbolData subscribedSymbolData = null;
        /**
         * True until run() has copied symbol attributes into the spread; unsubscribe and
         * incomplete option data set it back so the copy happens again.
         */
        boolean firstSymbolUpdate = true;
        boolean isAddNew = false;

        public MLSEditRow(int legIndex, MultiLegSpread spread) {
            this(legIndex, spread, false);
        }

        public MLSEditRow(int legIndex, MultiLegSpread spread, boolean isAddNew) {
            this.legIndex = legIndex;
            this.spread = spread;
            this.isAddNew = isAddNew;

            // Subscribes at once using the leg's stored subscribe string; an empty string
            // subscribes nothing.
            setSymbol(spread.getSymbolSubscribeString(legIndex));
        }

        public String toString() {
            return MoreObjects.toStringHelper(MLSEditRow.class)
                    .add("legIndex", legIndex)
                    .add("firstSymbolUpdate", firstSymbolUpdate)
                    .add("isAddNew", isAddNew)
                    .add("side", getValueAt(columns[SIDE_IDX]) == null ? "" : getValueAt(columns[SIDE_IDX]).toString())
                    .toString();
        }

        /**
         * Rows compare by state rather than identity; deleteRow uses this to recognize the last
         * row.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof MLSEditRow)) return false;
            MLSEditRow that = (MLSEditRow) obj;
            return this == that ||
                    (this.firstSymbolUpdate == that.firstSymbolUpdate &&
                            this.legIndex == that.legIndex &&
                            this.isAddNew == that.isAddNew &&
                            this.spread == that.spread);
        }

        public boolean isCellEditable(XTableColumn col) {
            // Rules for normal rows; the placeholder row skips them and is editable only in Side.
            if (!isAddNewRow()) {
	            // only the "Add New..." row restricts editing to the side column
	            final MLSEditRow currentRow = this;
	            if(col.isNamed(MLSEditPanel.COL_RATIO)) {
	            	// Trade Ratio follows the current spread type through allowRatio.
	            	return allowRatio;
	            }                
	            else if(col.isNamed(MLSEditPanel.COL_CURRENCY)) {
	            	return false;
	            }
                else if(col.isNamed(MLSEditPanel.COL_CHILD_ORDER_TYPE)) {
                    return false;
                }
                else if(attrNameForCol[col.getColIndex()] == null) {
                    return false;
                }
                else if(col.isNamed(MLSEditPanel.COL_POSITION) || col.isNamed(MLSEditPanel.COL_SPECULATE_TYPE) || col.isNamed(MLSEditPanel.COL_MAX_CXLS)) {
                	if(this instanceof MLSEditRow) {
                		// Without subscribed data the exchange is -1, which matches none of the
                		// listed exchanges, so these cells stay locked.
                		int exchInt = currentRow.getSubscribedSymbolData() != null ? currentRow.getSubscribedSymbolData().getExchangeInt() : -1;
                		if(IntStream.concat(IntStream.of(MLSEditPanel.CHINA_MARKETS_TODAY), IntStream.of(MLSEditPanel.CHINA_MARKETS)).anyMatch(ex -> ex == exchInt)) {
                			return true;
                		}
                	}
                	return false;
                }
                // For OILSHARES the multiplier columns are fixed and Price Mult1 opens only when
                // it differs from the issuer's standard value.
                if(isOilSharesSpread) {
	                if(col.isNamed(MLSEditPanel.COL_COEF) ||col.isNamed(MLSEditPanel.COL_DISP_MULT) ) {
	                	return false;
	                }else if(col.isNamed(MLSEditPanel.COL_PRICE_RATIO)) {
	                	String issuer = "";
	                    SymbolData sd = currentRow.getSubscribedSymbolData();
	                    // The issuer comes from the subscribed data when present, else from the
	                    // contract symbol.
	                    SymbolAttributeData issuerAD = sd != null ? sd.getAttribute(1589) : null;
	                    if (issuerAD != null) {
	                    	issuer = issuerAD.toString();
	                    } else {
	                    	issuer = FutureSpreadsUtil.getIssuerFromContract(spread.getSymbol(legIndex));
	                    }
	                	int issuerIndex = Arrays.asList(JPMMLSConstants.OILSHARE_ISSUERS).indexOf(issuer);
	                	double ratio = (Double) getValueAt(col);
	                	// Example: issuer at index 1 with ratio 11.0 is locked and with ratio 5.0
	                	// editable; at index 4 the locked value is 2.2; an unknown issuer is
	                	// always locked.
	                	return issuerIndex >= 0 && ((issuerIndex >= 3 && ratio != 2.2) || (issuerIndex < 3 && ratio != 11.0));
	                }
                }
                // US Basis locks FX rate, display multiplier and exchange, and locks the lead-leg
                // flag except on a Fly.
                if(isUSBasisSpread) {
                	boolean isFly = "US Basis Fly".equalsIgnoreCase(cboSpreadType.getSelectedItem().toString());
                	if(col.isNamed(MLSEditPanel.COL_FX_RATE) || (col.isNamed(MLSEditPanel.COL_LEADING_LEG) && !isFly)
                			|| col.isNamed(MLSEditPanel.COL_DISP_MULT) || col.isNamed(MLSEditPanel.COL_EXCHANGE)) {
	                	return false;
                	}
                }
            }
            // Side is always editable; for other columns this lets through normal rows and rejects
            // the placeholder.
            return  (col.isNamed(MLSEditPanel.COL_SIDE) || !isAddNewRow());
        }

        private boolean isAddNewRow() {
            return isAddNew;
        }

        @Override
        public Object getRowId() {
            // Leg index plus spread uuid, e.g. "2:" followed by the uuid.
            return legIndex + ":" + spread.getUuid();
        }

        public Object getValueAt(XTableColumn col) {
            // The placeholder row shows blanks in every column except Side.
            if (isAddNew && !col.isNamed(MLSEditPanel.COL_SIDE)) {
                return "";
            }

            switch (col.getName()) {
            case "Symbol":
                // The symbol column is given the whole spread; MLSSymbolRenditor draws it.
                return spread;
            case "Exchange":
                // The cases for columns showing subscribed data read attributes of that data;
                // without a subscription each case falls through the later ones to the attribute
                // lookup below, whose attribute name for these columns is null.
                if (subscribedSymbolData != null) {
                	int exchInt = subscribedSymbolData.getExchangeInt();
                    return ExchangeCode.getExchangeCode(exchInt).getExchangeDescription();
                }
            case "Desc.":
                if (subscribedSymbolData != null) {
                    SymbolAttributeData ad = subscribedSymbolData.getAttribute(3906);
                    return ad.getValue();
                }
            case "<html>Bid<br />Qty</html>":
                if (subscribedSymbolData != null) {
                    IntegerAD ad = (IntegerAD)subscribedSymbolData.getAttribute(112);
                    return ad.getIntValue();
                }
            case "<html>Bid<br />Price</html>":
                if (subscribedSymbolData != null) {
                    PriceAD ad = (PriceAD)subscribedSymbolData.getAttribute(35);
                    return ad;
                }
            case "<html>Ask<br />Price</html>":
                if (subscribedSymbolData != null) {
                    PriceAD ad = (PriceAD)subscribedSymbolData.getAttribute(34);
                    return ad;
                }
            case "<html>Ask<br />Qty</html>":
                if (subscribedSymbolData != null) {
                    IntegerAD ad = (IntegerAD)subscribedSymbolData.getAttribute(103);
                    return ad.getIntValue();
                }
            } // end switch

            // All other columns read the leg attribute named in attrNameForCol; a lookup failure
            // is logged and shown as blank.
            try {
                String attrName = attrNameForCol[col.getColIndex()];
                return spread.getAttribute(legIndex, attrName);
            } catch (Exception ex) {
                Log.err(this, "Error getting value for leg: " + legIndex + ", column: " + col.getName());
                return "";
            }
        }

        public void setValueAt(Object value, XTableColumn col) {
            String attrName = attrNameForCol[col.getColIndex()];
            Object oldValue = spread.getAttribute(legIndex, attrName);
            // A value equal to the stored one changes nothing and skips formula and row updates.
            if (oldValue != null && value != null) {
                if (value.equals(oldValue)) {
                    return;
                }
            }

            // Every case below works on this trimmed text; null becomes an empty string.
            String newValue = value == null ? "" : value.toString().trim();

            switch (col.getName()) {
            case "Side":
                String prev = getValueAt(col).toString();
                // Leaving "Add New..." for any other text turns the placeholder into a real leg
                // and appends a new placeholder; editing moves to Trade Ratio once pending events
                // have run.
                if (ADD_NEW_ROW.equals(prev) && !ADD_NEW_ROW.equals(newValue)) {
                    isAddNew = false;
                    addRow();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            table.editCellAt(table.getSelectedRow(), 1); // focus on Ratio/"Trade Ratio" column
                        }
                    });
                }

                // make sure values are consistent...
                if (newValue.equalsIgnoreCase("BUY") || newValue.equalsIgnoreCase("SELL")) {
                    spread.putAttribute(legIndex, "Side", newValue.toUpperCase());
                }
                break;

            case "Symbol":
                // Clearing the symbol removes the attribute and keeps the current subscription.
                if (newValue.isEmpty()) {
                    spread.removeAttribute(legIndex, attrName);
                    return;
                }

                // symbols are delivered in upper-case, and we need to subscribe to upper case versions
                newValue = newValue.toUpperCase();

                spread.putAttribute(legIndex, attrName, newValue);
                // Resubscribes this row; the derived attributes of the old symbol are removed in
                // setSymbol.
                setSymbol(newValue);
                break;

            case MLSEditPanel.COL_FX_RATE:
                // PClose and Last+ are stored in their canonical spelling; any other FX rate text
                // is parsed as a number below.
                if (newValue.equalsIgnoreCase("PClose")) {
                    spread.putAttribute(legIndex, attrName, "PClose");
                    break;
                }
                if (newValue.equalsIgnoreCase("Last+")) {
                    spread.putAttribute(legIndex, attrName, "Last+");
                    break;
                }
                // any other value is stored as a numeric rate below

            case MLSEditPanel.COL_PRICE_RATIO:
            case MLSEditPanel.COL_COEF:
            case MLSEditPanel.COL_DISP_MULT:
            case MLSEditPanel.COL_RATIO:
                // Text is parsed with StrictRoundDecimalFormat, so "2.5" becomes 2.5; text that
                // fails to parse is logged and the old value kept.
                if (!(value instanceof Double)) {
                    try {
                        Number x = StrictRoundDecimalFormat.getNumberInstance().parse(newValue);
                        value = x.doubleValue();
                    } catch (Exception ex) {
                        Log.err(this, "Error saving " + attrName + ": " + ex.toString());
                        return;
                    }
                }
                spread.putAttribute(legIndex, attrName, value);
                // In US Basis a new Price Mult1 may derive this leg's trade ratio.
                if(col.getName().equals(MLSEditPanel.COL_PRICE_RATIO) && isUSBasisSpread) {
                	setDefaultUSTTradeRatioIfNeeded((double)value, legIndex, false);
                }
                break;

            case MLSEditPanel.COL_CHILD_ORDER_TYPE:
                // Only LMT or MKT, in any case, is stored, as upper case.
                if (newValue.equalsIgnoreCase("LMT")) {
                    spread.putAttribute(legIndex, "Child_Order_Type", "LMT");
                } else if (newValue.equalsIgnoreCase("MKT")) {
                    spread.putAttribute(legIndex, "Child_Order_Type", "MKT");
                }
                break;
            case MLSEditPanel.COL_MAX_CXLS:
                // Parsed to an int, so "3.7" becomes 3; text that fails to parse removes the
                // attribute.
                if (!(value instanceof Integer)) {
                    try {
                        Number x = StrictRoundDecimalFormat.getNumberInstance().parse(newValue);
                        value = x.intValue();
                    } catch (Exception ex) {
                        Log.err(this, "Error saving " + attrName + ": " + ex.toString());
                        spread.removeAttribute(legIndex, attrName);
                        return;
                    }
                    
                }
                spread.putAttribute(legIndex, attrName, value);
                break;
            case MLSEditPanel.COL_LEADING_LEG:
                // Stored as given; the column's check box renditor supplies "Y" or "N".
                spread.putAttribute(legIndex, "LeadingLeg", newValue);
                break;

            case "Term":
                String[] terms = new String[]{"First", "Second", "Both"};
                // Only First, Second or Both is stored, in that spelling; anything else is
                // ignored.
                for (String t : terms) {
                    if (newValue.equalsIgnoreCase(t)) {
                        spread.putAttribute(legIndex, "Term", t);
                        break;
                    }
                }
                updateFormulaDisplay();
                return;
            case "<html>Sub<br />Account</html>":
            case "<html>Ref ID</html>":
            case "<html>Speculate Type</html>":
            case "<html>Position</html>":
            	spread.putAttribute(legIndex, attrName, newValue);
            	break;            
            }

            updateFormulaDisplay();
        }

        /**
         * Choices offered while editing a cell; Position choices depend on which exchange list
         * holds the leg's exchange, and columns without their own list use the default.
         */
        @Override
        public String[] getPopupHelp(XTableColumn col) {
            if (col.isNamed(MLSEditPanel.COL_SIDE)) {
                return new String[]{"BUY", "SELL"};
            } else if (col.isNamed(MLSEditPanel.COL_TERM)) {
                return new String[]{"First", "Second", "Both"};
            } else if (col.isNamed(MLSEditPanel.COL_CHILD_ORDER_TYPE)) {
                return new String[]{"LMT", "MKT"};
            } else if (col.isNamed(MLSEditPanel.COL_FX_RATE)) {
                return new String[]{"PClose", "Last+"};
            } else if (col.isNamed(MLSEditPanel.COL_SUB_ACCOUNT)) {                
                return getSubAccounts();
            } else if (col.isNamed(MLSEditPanel.COL_REF_ID)) {
            	return OERefIDsData.getRefIDsIncludingOnesFromFile();
            } else if (col.isNamed(MLSEditPanel.COL_POSITION)) {
	            if(this instanceof MLSEditRow) {
	            	final MLSEditRow currentRow = this;
	            	int exchInt = (currentRow.getSubscribedSymbolData() != null) ? currentRow.getSubscribedSymbolData().getExchangeInt() : -1;
	            	if(IntStream.of(MLSEditPanel.CHINA_MARKETS_TODAY).anyMatch(ex -> ex == exchInt)) {
	            		return JPMMLSConstants.POSITIONS_ALL;
	            	}else if(IntStream.of(MLSEditPanel.CHINA_MARKETS).anyMatch(ex -> ex == exchInt)) {
	            		return JPMMLSConstants.POSITIONS;
	            	}
	            }
	    	}else if (col.isNamed(MLSEditPanel.COL_SPECULATE_TYPE)) {
             	return JPMMLSConstants.SPECULATE_TYPES;
	    	}
            return super.getPopupHelp(col);
        }

        /**
         * Sub-account names for the account selected in the manager view's toolbar; without a
         * manager view or account an empty list is returned, and any failure is logged with the
         * same result.
         */
        private String[] getSubAccounts() {
            String[] subAcctDisplayNames = new String[0];
            try {
                OEMessageAccount acct = null;
                ToolBar tb = getMgrView().getToolBar();
                if (tb instanceof OEToolBar) {
                    OEToolBar oetb = (OEToolBar) tb;
                    acct = oetb.getSelectedAccountMessage();
                }

                if (acct == null) {
                    return subAcctDisplayNames;
                }

                int flag = acct.getAccountMiscFlags();
                // When bit 2 of the account's misc flags is set the list omits the blank choice,
                // and an empty list triggers a warning on the event thread.
                boolean isSubAccountRequired = (flag & 2) == 2;

                List<SubAccount> subAccts = isSubAccountRequired ? OESubAccountsData.getSubAccountList("JPM-MLS") : OESubAccountsData.getSubAccountListWithBlank("JPM-MLS");
                if (isSubAccountRequired && subAccts.size() == 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(null, "Sub Account required on order but no sub-Accounts defined");
                        }
                    });
                }


                int i = 0;
                subAcctDisplayNames = new String[subAccts.size()];
                for (SubAccount subacct : subAccts) {
                    // A null display name is shown as an empty string so positions stay aligned
                    // with the list.
                    subAcctDisplayNames[i] = subacct.getDisplayName() == null ? "" : subacct.getDisplayName();
                    i++;
                }
            } catch (Exception ex) {
                Log.err(this, "Error getting sub-accounts", ex);
            }
            return subAcctDisplayNames;
        }

        @Override
        public JPopupMenu getRightClickMenu(XTableColumn col) {
            // Note: check for isAddNew and do not display menu if new row exist
            if (model.getRow(table.getSelectedRow()).isAddNewRow()) {
                return super.getRightClickMenu(col);
            }

            JPopupMenu menu = new JPopupMenu();

            if (subscribedSymbolData != null) {
                JMenuItem rolloverNext = new JMenuItem("Roll To Next Contract");
                rolloverNext.addActionListener(new RolloverContractListener());
                menu.add(rolloverNext);

                JMenuItem insertNextItem = new JMenuItem("Insert Next Contract");
                insertNextItem.addActionListener(new InsertNextContractsListener(1));
                menu.add(insertNextItem);
                // "Insert Next Contract" needs room, which is true only while the last row is the
                // placeholder, i.e. under the leg limit.
                insertNextItem.setEnabled(model.getRow(model.getRowCount() - 1).isAddNewRow());

                // Rolling and the single insert are for futures that are not options; the
                // multi-insert submenu is added either way.
                if (subscribedSymbolData.isAnyOption() || !subscribedSymbolData.isFuture()) {
                    insertNextItem.setEnabled(false);
                    rolloverNext.setEnabled(false);
                }

                JMenu insertNextMenu = new JMenu("Insert Next Contract(s)...");
                menu.add(insertNextMenu);

                // Entries "Next 1" to "Next 12" each insert that many following contracts.
                for (int i = 0; i < 12; i++) {
                    JMenuItem item = new JMenuItem("Next " + (i + 1));
                    item.addActionListener(new InsertNextContractsListener(i + 1));
                    insertNextMenu.add(item);
                }
            }

            JMenuItem deleteItem = new JMenuItem("Delete Leg");
            deleteItem.addActionListener(new DeleteLegActionListener());
            menu.add(deleteItem);

            return menu;
        }

        /**
         * Copies symbol-derived values into the spread for this leg: subscribe string, display
         * symbol, currency, description, and default ref ID and sub-account.
         */
        public void setSymbolAttributes(SymbolData sd) {
            subscribedSymbolData = sd;
            spread.setSymbolSubscribeString(legIndex, sd.getTSymInfo().getMatchingString());

            Log.put(this, 4, "SYMBOL_SUBSCRIBE for " + sd.getDisplaySymbolString() + " = " + sd.getTSymInfo().getMatchingString());

            spread.putAttribute(legIndex, "SYMBOL", sd.getDisplaySymbolString());

            // store the symbol's CCY
            SymbolAttributeData ad = sd.getAttribute(258);
            if (ad != null) {
                String ccy = ad.getFormattedString();
                // Test hook active only when the named JVM system property is true, leg 0 is being
                // set, and the spread has that exact name.
                if (legIndex == 0 && Boolean.getBoolean("inject-mls-ccy-bug")) {
                    // test hook: inject a bad currency code
                    if (spread.getName() != null && spread.getName().equals("#FX-BAD-CCY")) {
                        ccy = "XYZ";
                    }
                }
                spread.putAttribute(legIndex, "Ccy", ccy);
                Log.put(this, 4, "CCY for " + sd.getDisplaySymbolString() + " = " + ccy);
                if (Ccy.getCcy(ccy) == null) {
                    Currency pricingFactor = Currencies.getCurrencyByID(ccy);
                    if (pricingFactor != null) {
                        spread.putAttribute(legIndex, "DependentCcy", pricingFactor.getDependentCurrency());
                        spread.putAttribute(legIndex, "CcyPricingFactor", pricingFactor.getDependentFixedRatio());
                        Log.ui(this, "%s is dependent on %s at a price factor of: %.4f", ccy, pricingFactor.getDependentCurrency(), pricingFactor.getDependentFixedRatio());
                    } else {
                        Log.err(this, "No MLS support for currency code: " + ccy);
                        JOptionPane.showMessageDialog(MLSEditPanel.this
                                , "The currency for this symbol: " + ccy + " is not supported.\r\nNo prices will be calculated."
                                , "Unsupported Currency", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }

            // store the description of the symbol
            ad = sd.getAttribute(3936);
            if (ad != null) {
                // An option with incomplete OptionData leaves the description unset and returns
                // early; resetting firstSymbolUpdate makes the next run() try again, and ref ID
                // and sub-account defaults wait for that pass too.
                if (sd.isAnyOption()) {  // options need complete OptionData before the description is usable
                    OptionDataAD optionDataAD = (OptionDataAD) sd.getAttribute(3868);
                    if (optionDataAD != null) {
                        if (!((OptionData) optionDataAD.getValue()).isComplete()) {
                            firstSymbolUpdate = true;
                            return;  // wait until we have all the data necessary
                        }
                    }
                }

                String symDisplay = ad.getFormattedString();

                spread.putAttribute(legIndex, "SymbolDisplay", symDisplay);
                Log.put(this, 4, "Description for " + sd.getDisplaySymbolString() + " = " + symDisplay);
            }

            //default Ref ID
            String refID = OERefIDsData.getDefaultID(sd);

            Object value = spread.getAttribute( legIndex, "Ref_ID" );

            // The default ref ID is written only when the leg has none, so a user's choice is
            // kept.
            if ( refID != null && !refID.trim().isEmpty()) {
            	if ( value == null || value.toString().isEmpty() ) {
            		spread.putAttribute(legIndex, "Ref_ID", refID);
            	}
            }

            // default Sub Account
            SubAccount subAccount = getDefaultSubAccount( sd );

            value = spread.getAttribute( legIndex, "Sub_Acct" );

            // Same rule for sub-accounts: only an empty leg value is filled, and only with a
            // non-empty display name.
            if (subAccount != null) {
            	if ( value == null || value.toString().isEmpty() ) {
                    String subAccountName = subAccount.getDisplayName();

                    if ( subAccountName.isEmpty() == false ) {
                        spread.putAttribute( legIndex, "Sub_Acct", subAccountName );
                    }
				}
            }

        }

        /**
         * Picks a default sub-account: the destination default wins, then the symbol-specific
         * setting, then the exchange-level setting. Example: with no destination default and no
         * symbol setting, the exchange default set's "oe.default.subAccount" name is looked up.
         */
        private SubAccount getDefaultSubAccount(SymbolData symbolData) {

            SubAccount subAccount = null;

            SubAccount destSubAccount = OESubAccountsData.getDestDefaultSubAccount("JPM-MLS");

            String symSpecificSubAccount = null;
            String exchSpecificSubAccount = null;

 			// Symbol and exchange settings are read only when symbol data is present.
 			if (null != symbolData) {

	            OrderEntryDefaults defaults	= OESettingsData.getDefaults();
				String exchangeId    		= OrderEntryDefaults.getSecurityAndExchangeSetID(symbolData.getExchangeInt());
				OrderDefaultSet defaultSet 	= defaults.getOrderDefaultSet(exchangeId);

				exchSpecificSubAccount 	= defaultSet.getProperty("oe.default.subAccount");
				symSpecificSubAccount   = CustomDefaultsUtil.getStringProperty(symbolData, defaults, defaultSet,"oe.default.subAccount");
			}

            if (null != destSubAccount) {

            	subAccount = destSubAccount;

            } else if (null != symSpecificSubAccount) {

            	subAccount = OESubAccountsData.getSubAccountByName(symSpecificSubAccount);
			}

            if (null == subAccount && null != exchSpecificSubAccount) {

            		subAccount = OESubAccountsData.getSubAccountByName(exchSpecificSubAccount);
            }

            return subAccount;
        }

        /**
         * Defers setSymbol through InvokeLater, which carries the symbol string as its object.
         */
        public void setSymbolEDT(final String newSymbolString) {
            new InvokeLater(newSymbolString) {
                public void run() {
                    setSymbol((String) getObject());
                }
            }.invoke();
        }

        /**
         * Replaces this row's subscription with one for newSymbolString, resolving an exchange
         * first when the symbol has none.
         */
        public void setSymbol(String newSymbolString) {
            String newSubscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(newSymbolString);
            // Dropping the old subscription also removes the attributes derived from it, so stale
            // currency or description data is not kept for the new symbol.
            if (subscribedSymbolData != null) {
                unsubscribe();
                spread.removeAttribute(legIndex, "Ccy");
                spread.removeAttribute(legIndex, "SymbolDisplay");
                spread.removeAttribute(legIndex, "DependentCcy");
                spread.removeAttribute(legIndex, "CcyPricingFactor");

                //Fire an update so the GUI can be refreshed
                model.fireTableRowsUpdated(this.legIndex, this.legIndex);
            }

            if (newSubscribeSymbol != null && newSubscribeSymbol.length() > 0) {
                Log.put(this, 11, "subscribing to: " + newSubscribeSymbol);
                SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(newSubscribeSymbol);

                String exchangeStr = subscribedSymbologyInfo.getExchangeCode();

                // See if there is a SymbolConflicts setting to potentially add an exchange to the symbol
                boolean foundDefaultExchange = false;
                boolean symbolConflictEnabled = false;

                // Only symbols without an exchange go through the symbol-conflict settings.
                if (exchangeStr == null || exchangeStr.length() == 0) {
                    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);

                    SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");

                    if (settingsData != null) {
                        symbolConflictEnabled = settingsData.getBoolean("FeatureEnabled", false);
                    }

                    settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
                    if (symbolConflictEnabled && settingsData != null) {
                        int symbolCount = settingsData.getInt("SymbolCount", 0);

                        for (int i = 0; i < symbolCount; i++) {
                            // Entries are "SYMBOL,EXCH" pairs; example "ABC,XYZ" adds exchange XYZ
                            // when the subscribed display string is "ABC".
                            String symbolExchStr = settingsData.get("Symbol_" + i, "");

                            // If the symbol in the portfolio matches one of the symbols with conflicted exchanges, add the exchange to the symbol string
                            int commaIndex = symbolExchStr.indexOf(',');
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

                // Subscribes directly when an exchange is known or added, for options, when
                // conflict checking is off, or when the system property disables the check;
                // otherwise the server is asked for the symbol's exchanges with this row as the
                // reply listener.
                if (exchangeStr != null && exchangeStr.length() > 0
                        || subscribedSymbologyInfo.isOption()
                        || foundDefaultExchange
                        || !symbolConflictEnabled
                        || Boolean.getBoolean("dontCheckMultipleExchanges")) {
                    updateItem(newSubscribeSymbol, null);
                } else {
                    Component parentComp = ViewUtil.getFrame(table);
                    UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(subscribedSymbologyInfo.getSubscribedString(), new SymbolExchangeRequestListener(parentComp, 0, subscribedSymbologyInfo, null, this));
                }
            }
        }

        /**
         * Registers this row for changes of the symbol, asking for two extra field ids; always
         * returns false.
         */
        public boolean updateItem(String updatedSymbol, Object passThruParams) {
            SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(updatedSymbol);
            Collection<FieldID> fids = new ArrayList<FieldID>();
            fids.add(FieldIDList.get(3936));
            fids.add(FieldIDList.get(3906));
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(subscribedSymbologyInfo, fids, this);
            return false;
        }

        public int getChangeTypeMask() {
            return -1; // all change types
        }

        /**
         * Stores the latest data and defers table updates to the event thread; type 1 events
         * outside loading also rerun the OILSHARES or US Basis leg setup.
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            subscribedSymbolData = event.getSymbolData();
            if (event.getType() == 1 && !isSpreadIniting) {
            	if(isOilSharesSpread) {
            		SwingUtilities.invokeLater( () -> { setupOilShares(this, false); } );
            	} else if (isUSBasisSpread) {
            		boolean isFly = "US Basis Fly".equalsIgnoreCase(cboSpreadType.getSelectedItem().toString());
            		SwingUtilities.invokeLater( () -> { setupUSBasis(this, isFly, false); } );
            		// A positive Price Mult1 lets the US Basis trade ratio be derived again for
            		// this leg.
            		double priceRatio = (double) spread.getAttribute(legIndex, "Price Ratio");
            		if(priceRatio > 0) {
            			SwingUtilities.invokeLater( () -> { setDefaultUSTTradeRatioIfNeeded(priceRatio, legIndex, true); } );
            		}
            	}
            }
            SwingUtilities.invokeLater(this);  // defer UI updates to EDT
        }

        // pokes the model as subscription data comes in...
        public void run() {
            if (subscribedSymbolData == null) {
                return;
            }

            // The first update copies attributes and refreshes identity columns; every update
            // refreshes the description and quote columns.
            if (firstSymbolUpdate) {
                firstSymbolUpdate = false;
                setSymbolAttributes(subscribedSymbolData);  // set up the attribute model values
                model.fireTableCellUpdated(legIndex, SYM_IDX);
                model.fireTableCellUpdated(legIndex, CCY_IDX);
                model.fireTableCellUpdated(legIndex, EXCH_IDX);
                model.fireTableCellUpdated(legIndex, REF_ID_IDX);
                model.fireTableCellUpdated(legIndex, SUB_ACCOUNT_IDX);
                model.fireTableCellUpdated(legIndex, POSITION_IDX);
                model.fireTableCellUpdated(legIndex, SPECULATE_TYPE_IDX);
            }

            model.fireTableCellUpdated(legIndex, DESC_IDX);
            model.fireTableCellUpdated(legIndex, BID_QTY_IDX);
            model.fireTableCellUpdated(legIndex, BID_PRICE_IDX);
            model.fireTableCellUpdated(legIndex, ASK_PRICE_IDX);
            model.fireTableCellUpdated(legIndex, ASK_QTY_IDX);
        }


        /**
         * Resetting firstSymbolUpdate makes a later subscription copy its attributes again.
         */
        public void unsubscribe() {
            if (subscribedSymbolData != null) {
                Log.put(this, 11, "dropping subscription to: " + subscribedSymbolData);
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbolData, this);
                subscribedSymbolData = null;
                firstSymbolUpdate = true;
            }
        }

        public SymbolData getSubscribedSymbolData() {
            return this.subscribedSymbolData;
        }


        class RolloverContractListener implements ActionListener, FutureContractsSubscribedListener {

            public void actionPerformed(ActionEvent e) {
                if (subscribedSymbolData == null) {
                    return;
                }
                Log.put(this, 4, "rolling over to next contract for " + subscribedSymbolData.getDisplaySymbolString());
                // Asks for two contracts, the current one and the next.
                new FutureSubscriptionWorker(subscribedSymbolData, this, 2);
            }

            public void futuresSubscribed(List<FutureContract> contracts, List<FutureSpread> spreads) {
                for (FutureContract contract : contracts) {
                    SymbolData sd = contract.getSymbolData();
                    // The first contract whose display symbol differs from the current one becomes
                    // this leg's symbol.
                    if (sd != null && !Strings.isNullOrEmpty(sd.getDisplaySymbolString()) && !sd.getDisplaySymbolString().equals(subscribedSymbolData.getDisplaySymbolString())) {
                        Log.put(this, 4, "leg: " + legIndex + ", rolloverNextSymbol=" + sd.getDisplaySymbolString());
                        setSymbolEDT(sd.getSubscribedSymbolString());
                        break;
                    }
                }
            }

            public void postMessage(String message) {
                Log.err(this, "Probable error requesting next futures contracts for " + subscribedSymbolData.getDisplaySymbolString() + ": " + message);
            }
        }

        class InsertNextContractsListener implements ActionListener, FutureContractsSubscribedListener {

            int numContracts = 1;

            public InsertNextContractsListener(int numContracts) {
                this.numContracts = numContracts + 1; // +1 because the current contract is returned as well
            }

            public void actionPerformed(ActionEvent e) {
                if (subscribedSymbolData == null) {
                    return;
                }
                Log.put(this, 4, "gettting next " + numContracts + " contract(s) for: " + subscribedSymbolData.getDisplaySymbolString());
                new FutureSubscriptionWorker(subscribedSymbolData, this, numContracts);
            }

            /**
             * Inserts each following contract as a new leg right after this one, keeping contract
             * order.
             */
            public void futuresSubscribed(List<FutureContract> contractList, List<FutureSpread> notused) {
                System.out.println("leg count: " + spread.getLegCount());
                System.out.println("recv'd: ");
                for (FutureContract fl : contractList) {
                    System.out.println("   -- contracts: " + fl.getSymbolData().getDisplaySymbolString());
                }

                int insertCount = 0;
                for (FutureContract contract : contractList) {
                    SymbolData sd = contract.getSymbolData();
                    if (sd != null && !Strings.isNullOrEmpty(sd.getDisplaySymbolString()) && !sd.getDisplaySymbolString().equals(subscribedSymbolData.getDisplaySymbolString())) {
                        Log.put(this, 4, "leg: " + legIndex + ", nextContractSymbol=" + sd.getDisplaySymbolString());
                        insertCount++;

                        // Example: from leg 1, two following contracts go to indexes 2 and 3; each
                        // insert is queued separately in the same order, so every index is right
                        // once the earlier insert has shifted the later rows.
                        final int nextRowIndex = legIndex + insertCount;
                        final SymbolData nextSymbolData = sd;

                        class RowInserterRunnable implements Runnable{
                            int r;
                            SymbolData s;
                            public RowInserterRunnable(int r, SymbolData s){
                                this.r = r;
                                this.s = s;
                            }

                            public void run() {
                                insertRow(r, s);
                            }
                        }
                        SwingUtilities.invokeLater(new RowInserterRunnable(nextRowIndex, nextSymbolData));
                     }
                }
            }

            public void postMessage(String message) {
                Log.err(this, "Probable error inserting next futures contracts for " + subscribedSymbolData.getDisplaySymbolString() + ": " + message);
            }
        }

        class DeleteLegActionListener implements ActionListener {

            public void actionPerformed(ActionEvent e) {
                // Acts on the selected table row rather than on the row that built the menu.
                int rowIndex = table.getSelectedRow();
                deleteRow(rowIndex);
            }

        }
    } // end MLSEditRow

    /**
     * Deletes a leg, or with three or fewer rows blanks it in place so the table keeps its minimum
     * size.
     */
    private void deleteRow(final int rowIndex) {
        int rowCount = table.getRowCount();
        MLSEditRow row = model.getRow(rowIndex);
        boolean isValidRow = 0 <= rowIndex && rowIndex < rowCount && row != null;
        if (!isValidRow) {
            return;
        }

        boolean isLastRow = row.equals( model.getLastRow() );   	  	
        // The trailing placeholder row cannot be deleted.
        if ( isLastRow && row.isAddNew ) {
        	return;
        }

        // Counts include the placeholder, so two legs plus the placeholder are blanked: the row is
        // unsubscribed and createDefaultLeg is called for its index.
        if ( model.getRowCount() <= 3 ) {
        	//	Keep the same count and just blank the symbol for this row.
        	row.unsubscribe();
	        spread.createDefaultLeg(rowIndex);
	       	Log.ui(this, "delete: blanking out row: " + rowIndex + ", rows remaining: " + model.getRowCount());
        } else {
	        // remove the row, data from the spread itself + shift up any
	        // remaining rows that have a index > rowIndex
	        row.unsubscribe();
	        model.deleteRow(row);
	        spread.removeLeg(rowIndex);
	
	        // shift up any remaining rows
	        for (int i = rowIndex; i < model.getRowCount(); i++) {
	            MLSEditRow r = model.getRow(i);
	            r.legIndex--;
	        }
	       	Log.ui(this, "delete: deleting row: " + rowIndex + ", rows remaining: " + model.getRowCount());
        }

        model.fireTableDataChanged();
    }

    private void updateFormulaDisplay() {
        // intentionally empty
    }

    /**
     * Writes the selected combo item to one spread attribute; an EXECUTION_STYLE is stored by its
     * key, other items by toString, and null is ignored.
     */
    class ComboBoxActionListener implements ActionListener {
        String attrName;

        public ComboBoxActionListener(String attrName) {
            this.attrName = attrName;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object value = ((JComboBox) e.getSource()).getSelectedItem();
            if (value instanceof JPMMLSConstants.EXECUTION_STYLE) {
            	 spread.putAttribute(attrName, ((JPMMLSConstants.EXECUTION_STYLE)value).getKey());  
            } else if (value != null) {
                spread.putAttribute(attrName, value.toString());
            }
        }
    }

    class SpinnerChangeListener implements ChangeListener {
        String attrName;

        public SpinnerChangeListener(String attrName) {
            this.attrName = attrName;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            Object value = ((JSpinner) e.getSource()).getValue();
            // Also skipped while spread is still null during construction.
            if (spread != null && value != null) { // can be null if user enters garbage
                spread.putAttribute(attrName, value);
            }
        }
    }

    /**
     * Borderless icon button that shows its border only when selected, rolled over or pressed.
     */
    private class ExpandButton extends NColoredButton {
        private Icon expandIcon = ViewUtil.getImageIcon("images/SVG/down-arrow.svg", 12, LAFSettings.getTextFgColor());
        private Icon collapseIcon = ViewUtil.getImageIcon("images/SVG/up-arrow.svg", 12, LAFSettings.getTextFgColor());

        ExpandButton() {
            updateIcon();
            ColoredRoundBorder b = new ColoredRoundBorder() {
                @Override
                public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
                    if (c instanceof AbstractButton) {
                        AbstractButton b = (AbstractButton) c;
                        ButtonModel m = b.getModel();
                        if (b.isSelected()
                                || (b.isRolloverEnabled() && m.isRollover())
                                || (m.isArmed() && m.isPressed())) {
                            super.paintBorder(c, g, x, y, w, h);
                        }
                    }                        
                }
            };
            b.setBorderInsets(new Insets(0,0,0,0));
            setMyBorder(b);
            setPreferredSize(new Dimension(20, 20));
            setRolloverEnabled(true);
            setFocusable(false);
            setOpaque(false);
        }

        public void updateIcon() {
            // mainScrollPane is still null while this field is initialized, so the expand icon is
            // used then.
            if (mainScrollPane != null) {
                setIcon(mainScrollPane.isVisible() ? collapseIcon : expandIcon);
            } else {
                setIcon(expandIcon);
            }
        }
    }

    @Override
    public JComponent getParentComponent() {
        return this;
    }

    @Override
    public MultiLegSpread getSpread() {
        return this.spread;
    }

    @Override
    public int getMLSManagerViewId() {
        // Without a manager the panel's hashCode is the owner id, the same key used in dlgs;
        // events are filtered on this id in stateChanged.
        return null == mgrView ? this.hashCode() : mgrView.getId();
    }

    /**
     * Opens a standalone editor with the given symbol on the first leg.
     */
    public static void showAsDialog(SymbolData firstlegSymbol) {
    	showAsDialog(firstlegSymbol, null);
    }
    
    public static void showAsDialog(SymbolData firstlegSymbol, String spreadType) {
        MLSEditPanel panel = new MLSEditPanel(null);
        NDialog dlg = new NDialog(null, "Create Multi-Leg Spread", false);
        Icon icon = null;

        MenuFeature mf = MenuFeatureData.getMenuFeatureByLayoutID("MultiLegSpreadF");
        if (mf != null) {
            icon = mf.getColorIcon();
            if (icon != null) {
                // The menu feature's color icon is supplied at its own size and at 48, 32 and 16
                // pixels.
                ArrayList<Image> iconList = new ArrayList<Image>();
                BufferedImage image = ImageUtil.toBufferedImageFromIcon(icon);
                iconList.add(image);
                iconList.add(ImageUtil.getFastestScaledInstance(image, 48, 48));
                iconList.add(ImageUtil.getFastestScaledInstance(image, 32, 32));
                iconList.add(ImageUtil.getFastestScaledInstance(image, 16, 16));
                dlg.setIconImages(iconList);
            }
        }

        dlgs.put(panel.hashCode(), dlg);
        dlg.getContentPane().add(panel);

        Font f = LAFSettings.getThemeFont();
        View.changeFontStatic(panel, f);
        // The dialog is packed and shown before saved bounds are applied.
        dlg.pack();
        dlg.setResizable(true);  // enable resizing
        dlg.setVisible(true);

        Point location = dlg.getLocationOnScreen();
        DialogSettings settings = DialogSettings.get(SETTINGS_KEY, location, dlg.getSize());
        if (settings.isFound) {
            if ((settings.size.width != dlg.getSize().width) || (settings.size.height != dlg.getSize().height)) {
                dlg.setSize(settings.size);
            }

            // A saved location is used only if it lies in the union of every screen's bounds, so a
            // dialog is not placed off-screen after a monitor change.
            location = settings.location;
            Rectangle virtualBounds = new Rectangle();
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();

            for (int j = 0; j < gs.length; j++) {
                GraphicsDevice gd = gs[j];
                GraphicsConfiguration[] gc = gd.getConfigurations();

                for (int i = 0; i < gc.length; i++) {
                    virtualBounds = virtualBounds.union(gc[i].getBounds());
                }
            }
            if (virtualBounds.contains(location)) {
                dlg.setLocation(location);
            }
        } else {
            panel.adjustTableSizing();  // get correct size first
            // First use sizes the dialog from the packed panel. Example: a 600 by 400 panel gives
            // a 900 by 520 dialog.
            dlg.setSize(new Dimension((int) (panel.getSize().width * 1.5), (int) (panel.getSize().height * 1.3)));
        }

        // hack: get the show params chosen from settings after the dialog is made visible and sized as above
        String layoutName = "MultiLegSpreadFDefault";
        SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);

        if(setColl != null)
        {
            SettingsData setData = setColl.get(layoutName);
            if(setData != null)
            {
                // Visibility comes from the key "MultiLegSpreadFDefault.edit.parameters" of the
                // default layout.
                String value = setData.get(layoutName + ".edit" + PARAMETERS_SHOWN_LID);
                Log.put(dlg, 3, "Parameters visible= " + value);
                boolean shouldUpdate = value != null;
                if (shouldUpdate) {
                    boolean isShowing = value.equals("true");
                    panel.mainScrollPane.setVisible(isShowing);
                    panel.lblExpandText.setText(isShowing ? COLLAPSE_LABEL : EXPAND_LABEL);
                    panel.showParametersButton.updateIcon();                    
                    if(isShowing) {
                    	int hDiff = panel.mainScrollPane.getPreferredSize().height;
                    	int dlgHeight = dlg.getHeight();
                    	int dlgWidth = dlg.getWidth();
                    	// The dialog grows by the parameter area's height only when it is shorter
                    	// than 1.2 times the panel height plus that area.
                    	if(dlgHeight < (panel.getHeight() * 1.2) + hDiff) {
                    		dlg.setSize(dlgWidth, dlgHeight + hDiff);
                    	}
                    }
                }
            }
        }
        
        
        // Selecting the type runs the spread-type listener before the first leg gets its symbol.
        if(!Strings.isNullOrEmpty(spreadType)) {
        	panel.cboSpreadType.setSelectedItem(spreadType);
        }
        
        panel.model.getRow(0).setSymbol(firstlegSymbol.getSubscribedSymbolString());        
        // Row 1 is selected so the user can start on the second leg.
        panel.table.setRowSelectionInterval(1,1);
        
        if(panel.isUSBasisSpread) {
        	// Leg 0's US Basis values are set from the symbol passed in rather than from
        	// subscribed data.
        	panel.setupInitialUSBasis(firstlegSymbol.getRentazoSymbol(), "US Basis Fly".equalsIgnoreCase(spreadType));
        }

    }
    
    /**
     * Return the list of subscribe strings for rows currently selected by the user,
     * or null if none.
     */
    public List<String> getActiveSymbolDataList() {
    	// Returns null, not an empty list, when nothing is selected or no selected row has
    	// subscribed data.
    	List<String> retval = null;

    	int rows[] = table.getSelectedRows();
    	int len = rows.length;

        if (len > 0) {
        	retval = new ArrayList<String>(len);
        	for (int ii=0; ii < len; ii++) {
        		MLSEditRow mlsRow = model.getRow(rows[ii]);
        		SymbolData sd = mlsRow == null ? null : mlsRow.getSubscribedSymbolData();
        		String sdStr = sd == null ? null : sd.getSubscribedSymbolString();

        		if (sdStr != null) {
        			retval.add(sdStr);
        		}
        	}

        	if ( retval.isEmpty() ) {
        		retval = null;
        	}
        }

        return retval;
    }


    /**
     * Set the symbol contained in the first row of the view.
     */
    public void setActiveSymbolData(final String subscribeStr) {
    	// Changes only row 0; with no model or rows nothing happens.
    	int count = (model == null) ? 0 : model.getRowCount();
    	if ( count > 0 ) {
            MLSEditRow row = model.getRow(0);
            row.setSymbol(subscribeStr);
    	}
    }
    
    public void setLegsRentazoSymbol() {
		// Row i is assumed to hold leg i; legs with subscribed data get the rentazo subscribe
		// string and SYMBOL.
		for ( int i=0; i < spread.getLegCount(); i++ ) {
			MLSEditRow  mlsRow     = model.getRow( i );
			SymbolData  sd         = mlsRow == null ? null : mlsRow.getSubscribedSymbolData();

        	if (sd != null) {
        		spread.setSymbolSubscribeString( i, sd.getTSymInfo().getRentazoSymbologyMatchingString( sd.getRentazoTrueSymbologyInfo() ));
        		spread.putAttribute( i, "SYMBOL", sd.getRentazoSymbol() );
        	}
    	}
    }
    
    /**
     * Pairs an OILSHARES leg with its counterpart: issuers at i and i+3 form a pair, and the
     * partner symbol is this symbol with the issuer text replaced.
     */
    private void setupOilShares(MLSEditRow legRow, boolean updateRatio) {
    	boolean isValidSymbol = false;
    	String secondSymbol = "";
    	int issuerIndex = -1;
    	String firstSymbol = spread.getSymbol(legRow.legIndex);
    	String issuer = FutureSpreadsUtil.getIssuerFromContract( firstSymbol );
    	if ( Stream.of(JPMMLSConstants.OILSHARE_ISSUERS).anyMatch(iss -> iss.equalsIgnoreCase(issuer)) ) {
    		isValidSymbol = true;
    		issuerIndex = Arrays.asList(JPMMLSConstants.OILSHARE_ISSUERS).indexOf(issuer.toUpperCase());
    		// Example: an issuer at index 1 pairs with index 4 and the reverse; a leg whose issuer
    		// is at index 3 or higher gets Price Mult1 2.2 and its partner 11.0.
    		String secondIssuer = issuerIndex >= 3 ? JPMMLSConstants.OILSHARE_ISSUERS[issuerIndex - 3] : JPMMLSConstants.OILSHARE_ISSUERS[issuerIndex + 3];
    		secondSymbol = firstSymbol.replaceFirst(Matcher.quoteReplacement(issuer), secondIssuer);
    	}
    	
    	if(isValidSymbol) {
    		StringOut.println("setting second leg for " + firstSymbol);
    		// The partner is leg 1 unless this is leg 1, then leg 0; a missing second leg is
    		// inserted first.
    		int secondLegIndex = legRow.legIndex == 0 ? 1 : 0;
    		long rowCount = model.getRows().stream().filter(r -> !r.isAddNewRow()).count();
    		if(rowCount < 2) {
		    	spread.insertLeg(secondLegIndex);
		        spread.createDefaultLeg(secondLegIndex);
		        MLSEditRow row = new MLSEditRow(secondLegIndex, spread);
		        model.insertRow(secondLegIndex, row);	    		 
    		}
     		// Partner attributes are rewritten only when its symbol changes; otherwise updateRatio
     		// resets just the two price multipliers.
     		if(!secondSymbol.equalsIgnoreCase(spread.getSymbol(secondLegIndex))) {
     			model.getRow(secondLegIndex).setSymbol(secondSymbol);
                spread.putAttribute(secondLegIndex, "Side", spread.getAttribute(legRow.legIndex, "Side").equals("BUY") ? "SELL" : "BUY");
                spread.putAttribute(secondLegIndex, "Ratio", 1.0);
                spread.putAttribute(legRow.legIndex, "Price Ratio", issuerIndex >= 3 ? 2.2 : 11.0);
                spread.putAttribute(secondLegIndex, "Price Ratio", issuerIndex >= 3 ? 11.0 : 2.2);
                spread.putAttribute(secondLegIndex, "Coefficient", 1.0);
                spread.putAttribute(secondLegIndex, "Max_Cxls", "");
                spread.putAttribute(secondLegIndex, "FX_Rate", "PClose");
                if(spread.getAttribute(legRow.legIndex, "Ccy") != null) {
                	spread.putAttribute(secondLegIndex, "Ccy", spread.getAttribute(legRow.legIndex, "Ccy")); // CCY for second to match first
                }
                spread.putAttribute(secondLegIndex, "Child_Order_Type", "LMT");	
                spread.putAttribute(secondLegIndex, "Display_Multiplier", 1.0);
            	if(!"Y".equals(spread.getAttribute(secondLegIndex, "LeadingLeg"))) {
            		spread.putAttribute(secondLegIndex, "LeadingLeg", "");
            	}

     		}else if(updateRatio) {         	
     			spread.putAttribute(legRow.legIndex, "Price Ratio", issuerIndex >= 3 ? 2.2 : 11.0);
     			spread.putAttribute(secondLegIndex, "Price Ratio", issuerIndex >= 3 ? 11.0 : 2.2);
     		}
            model.fireTableDataChanged();
    	}
    }
    
    /**
     * Brings the current legs into OILSHARES form: with no usable leg the editor is reset,
     * otherwise legs without a known issuer are deleted and the rest are paired.
     */
    private void makeOilSharesAdjustments() {
        if(isOilSharesSpread) {
        	
        	JOptionPane.showMessageDialog(this, 
        			"You have selected OILSHARES Spread Type.\r\n"  
        			+ "Due to specific rules pertaining to this Spread Type current leg data might be cleared."
        			, "Spread Type Selection", JOptionPane.WARNING_MESSAGE);
        	List<MLSEditRow> wrongLegs = new ArrayList<MLSEditRow>();
        	int currentRows = 0;
        	MLSEditRow oilSharesRow = null;
        	int issuerIndex = -1;
            for(int i = 0; i < model.getRowCount(); i++) {
            	MLSEditRow legRow = model.getRow(i);
            	if(!legRow.isAddNewRow()) {
	                SymbolData sd = legRow == null ? null : legRow.getSubscribedSymbolData();
	                SymbolAttributeData issuerAD = sd != null ? sd.getAttribute(1589) : null;
	                // A leg counts only when its subscribed data carries an issuer from
	                // OILSHARE_ISSUERS; the last such leg found becomes the anchor.
	                if(issuerAD != null && Stream.of( JPMMLSConstants.OILSHARE_ISSUERS ).anyMatch(iss -> iss.equalsIgnoreCase(issuerAD.toString())) ) {
	                	oilSharesRow = legRow;
	                	issuerIndex = Arrays.asList(JPMMLSConstants.OILSHARE_ISSUERS).indexOf(issuerAD.toString().toUpperCase());
	                }else {
	                	wrongLegs.add(legRow);
	                }
	                currentRows++;
            	}
            }
            // No usable leg: clear() starts over and the type is set back to OILSHARES with leg 1
            // as SELL.
            if(wrongLegs.size() == currentRows) {
            	clear();                    		
                cboSpreadType.setSelectedItem("OILSHARES");
                spread.setExDest("OILSHARES");
            	if(spread.getLegCount() >= 2) {
                    spread.putAttribute(1, "Side", "SELL");
            	}
            }else if(wrongLegs.size() > 0) {
            	// Wrong legs are deleted from last to first so each deletion leaves the pending
            	// row indexes valid.
            	for(int i = wrongLegs.size() - 1; i >= 0; i--) {
            		int index = wrongLegs.get(i).getRowIndex();
            		deleteRow(index);
            	}
            	setupOilShares(oilSharesRow, true);
            } else if(wrongLegs.size() == 0 && currentRows == 2) {
            	spread.putAttribute(oilSharesRow.legIndex, "Price Ratio", issuerIndex >= 3 ? 2.2 : 11.0);
            	spread.putAttribute((oilSharesRow.legIndex == 0 ? 1 : 0), "Price Ratio", issuerIndex >= 3 ? 11.0 : 2.2);
            }
            MultiLegSpreadMgr.throwEvent(spread, getMLSManagerViewId(), SyntheticSymbolEvent.Type.RESET);
        
        }

        // Runs for any type, repainting the multiplier columns whose editability depends on the
        // type.
        for(int i = 0; i < model.getRowCount(); i++) {
            model.fireTableCellUpdated(i, COEF_IDX);
            model.fireTableCellUpdated(i, DISP_MULT_IDX);     	
        }
    }
    
    /**
     * Brings the current legs into US Basis form: two legs, or three for a Fly, split into cash
     * legs (symbols in UST_PRODUCTS) and futures legs (issuer in the US issuer lists).
     */
    private void makeUSBasisAdjustments(boolean isFly) {
        if(isUSBasisSpread) {
        	
        	JOptionPane.showMessageDialog(this, 
        			"You have selected " + (isFly ? "US Basis Fly" : "US Basis") + " Spread Type.\r\n"  
        			+ "Due to specific rules pertaining to this Spread Type current leg data might be cleared."
        			, "Spread Type Selection", JOptionPane.WARNING_MESSAGE);
        	List<MLSEditRow> wrongLegs = new ArrayList<MLSEditRow>();
        	int allowedLegs = isFly ? 3 : 2;
           	String selectedSpreadType = isFly ? "US Basis Fly" : "US Basis";
        	int currentRows = 0;
        	List<MLSEditRow> cashRows = new ArrayList<MLSEditRow>();
        	List<MLSEditRow> futureRows = new ArrayList<MLSEditRow>();

            for(int i = 0; i < model.getRowCount(); i++) {
            	MLSEditRow legRow = model.getRow(i);
            	if(!legRow.isAddNewRow()) {
	                SymbolData sd = legRow == null ? null : legRow.getSubscribedSymbolData();
	                String symbol = sd != null ? sd.getDisplaySymbolString() : null;
	                SymbolAttributeData issuerAD = sd != null ? sd.getAttribute(1589) : null;
	                boolean isWrongLeg = false;
	                if(symbol == null) {
	                	isWrongLeg = true;
	                }else if(Stream.of( JPMMLSConstants.UST_PRODUCTS ).anyMatch(smb -> smb.equalsIgnoreCase(symbol))){
	                	cashRows.add(legRow);
	                }else if(issuerAD != null && Stream.of( JPMMLSConstants.UST_ALL_SYMBOLOGY_ISSUERS ).anyMatch(iss -> iss.equalsIgnoreCase(issuerAD.toString())) ){
	                	futureRows.add(legRow);
	                } else {
	                	isWrongLeg = true;
	                }
	                if(isWrongLeg) {
	                	wrongLegs.add(legRow);                	
	                }
	                // currentRows counts earlier rows, so this applies from the first row past the
	                // allowed count; a Fly rejects that row, a plain spread drops surplus cash or
	                // futures legs keeping the first.
	                if(currentRows >= allowedLegs) {
	                	if(isFly) {
	                		wrongLegs.add(legRow);	                		
	                	}else if(cashRows.size() > 1){
	                		while(cashRows.size() > 1) {
	                			// Example: cash, cash, future on a plain spread: at the third row
	                			// the second cash leg moves to wrongLegs, leaving one cash and one
	                			// future.
	                			wrongLegs.add(0, cashRows.get(cashRows.size() - 1));
	                			cashRows.remove(cashRows.size() - 1);
	                		}
	                	}else if(futureRows.size() > 1){
	                		while(futureRows.size() > 1) {
	                			wrongLegs.add(0, futureRows.get(futureRows.size() - 1));
	                			futureRows.remove(futureRows.size() - 1);
	                		}
	                	}
	                }
	                
	                currentRows++;
            	}
            }
            // No usable leg: start over, creating the Fly legs or making leg 1 SELL.
            if(wrongLegs.size() == currentRows) {
            	clear();  
            	if(isFly) {
            		createBasisFlyLegs();
            	}else {
            		if(spread.getLegCount() >= 2) {
	                    spread.putAttribute(1, "Side", "SELL");
	            	}
            	}
                cboSpreadType.setSelectedItem(selectedSpreadType);
                spread.setExDest(selectedSpreadType);
            }else if(wrongLegs.size() > 0) {
            	// Deleting shifts later rows' legIndex, so the setup calls below act on the
            	// updated leg indexes.
            	for(int i = wrongLegs.size() - 1; i >= 0; i--) {
            		int index = wrongLegs.get(i).getRowIndex();
            		deleteRow(index);
            	}
            	if(isFly) {
            		createBasisFlyLegs();
            		// With three usable legs the single future, or failing that the single cash
            		// leg, leads as BUY.
            		if(cashRows.size() + futureRows.size() == 3) {
                		if(futureRows.size() == 1) {
                			setupUSBasis(futureRows.get(0), true, true);
                		}else if (cashRows.size() == 1){
                			setupUSBasis(cashRows.get(0), true, true);
                		}
                	}
            		if(cashRows.size() > 1) {
                		for(int i = 0; i < cashRows.size(); i++) {
	                		spread.putAttribute(cashRows.get(i).legIndex, "Price Ratio", 1.0);
	                		spread.putAttribute(cashRows.get(i).legIndex, "Side", "SELL");
	                		spread.putAttribute(cashRows.get(i).legIndex, "LeadingLeg", "");
		            	}
                	}
            		if(futureRows.size() > 1) {
                		for(int i = 0; i < futureRows.size(); i++) {
	                		spread.putAttribute(futureRows.get(i).legIndex, "Side", "SELL");
	                		spread.putAttribute(futureRows.get(i).legIndex, "LeadingLeg", "");
		            	}
		            }
            	} else {
            		cashRows.forEach( l -> setupUSBasis(l, false, true));
            		if(futureRows.size() > 0) {
            			futureRows.forEach( f -> setupUSBasis(f, false, true));
            		}else {
            			// Without a futures leg, leg 1 takes the default short-side values.
            			spread.putAttribute(1, "Side", "SELL");
                    	spread.putAttribute(1, "FX_Rate", "PClose");
                    	spread.putAttribute(1, "LeadingLeg", "");
                    	spread.putAttribute(1, "Display_Multiplier", 1.0);
            		}
            	}
            } else if(wrongLegs.size() == 0 && currentRows == allowedLegs){
            	// Already in shape: each leg is reset to SELL, PClose and multiplier 1 before the
            	// leading leg is chosen.
            	long rowCount = model.getRows().stream().filter(r -> !r.isAddNewRow()).count();
            	for(int i = 0; i < rowCount; i++) {
            		spread.putAttribute(i, "Side", "SELL");
            		spread.putAttribute(i, "FX_Rate", "PClose");
            		spread.putAttribute(i, "LeadingLeg", "");
            		spread.putAttribute(i, "Display_Multiplier", 1.0);
            	}
            	if(isFly) {
            		if(futureRows.size() == 1) {
            			setupUSBasis(futureRows.get(0), true, true);
            		}else if (cashRows.size() == 1){
            			setupUSBasis(cashRows.get(0), true, true);
            		}
            		if(cashRows.size() > 1) {
                		for(int i = 0; i < cashRows.size(); i++) {
	                		setupUSBasis(cashRows.get(i), true, false);
		            	}
                	}
            	} else {
                	if(cashRows.size() == 1) {
                		setupUSBasis(cashRows.get(0), false, true);
                	} else if (cashRows.size() > 1){
	                	// Surplus cash or futures legs are deleted from the last back to the
	                	// second, keeping the first of each kind.
	                	for(int i = cashRows.size() - 1; i > 0 ; i--) {
	                		int index = cashRows.get(i).getRowIndex();
	                		deleteRow(index);
	                	}
	                	spread.putAttribute(1, "Side", "SELL");
                		spread.putAttribute(1, "FX_Rate", "PClose");
	            		spread.putAttribute(1, "LeadingLeg", "");
	            		spread.putAttribute(1, "Display_Multiplier", 1.0);                	
	                	setupUSBasis(cashRows.get(0), false, true);
	                } else if (futureRows.size() > 1){
	                	for(int i = futureRows.size() - 1; i > 0 ; i--) {
	                		int index = futureRows.get(i).getRowIndex();
	                		deleteRow(index);
	                	}
	                } 
                }
            } else if(isFly && wrongLegs.size() == 0 && currentRows < allowedLegs) {
            	createBasisFlyLegs();
            } 
            MultiLegSpreadMgr.throwEvent(spread, getMLSManagerViewId(), SyntheticSymbolEvent.Type.RESET);
        
        }

        // Runs for any type, repainting the columns this type may have changed or locked.
        for(int i = 0; i < model.getRowCount(); i++) {    
        	model.fireTableCellUpdated(i, SIDE_IDX);     	
    		model.fireTableCellUpdated(i, FX_RATE_IDX);  
    		model.fireTableCellUpdated(i, LEAD_LEG_IDX);
    		model.fireTableCellUpdated(i, DISP_MULT_IDX);
    		model.fireTableCellUpdated(i, PRICE_RATIO_IDX);
        }
    }
    
    /**
     * Sets one leg's role from its symbol: cash legs take Price Mult1 1.0; on a plain spread cash
     * leads as BUY and futures follow as SELL, while a Fly changes lead and side only when
     * updateAll is true.
     */
    private void setupUSBasis(MLSEditRow legRow, boolean isFly, boolean updateAll) {
    	String symbol = spread.getSymbol(legRow.legIndex);
    	if(! Strings.isNullOrEmpty(symbol)) {
        	String issuer = FutureSpreadsUtil.getIssuerFromContract( symbol );
        	boolean isValidSymbol = Stream.of( JPMMLSConstants.UST_ALL_SYMBOLOGY_ISSUERS ).anyMatch(iss -> iss.equalsIgnoreCase(issuer))
        			|| Stream.of( JPMMLSConstants.UST_PRODUCTS ).anyMatch(iss -> iss.equalsIgnoreCase(symbol));
        	if(isValidSymbol) {
        		if(isFly) {
        			if(Stream.of( JPMMLSConstants.UST_PRODUCTS ).anyMatch(smb -> smb.equalsIgnoreCase(symbol))) {
        				spread.putAttribute(legRow.legIndex, "Price Ratio", 1.0);
        			}
        			if(updateAll) {
	        			spread.putAttribute(legRow.legIndex, "LeadingLeg", "Y");
	        			spread.putAttribute(legRow.legIndex, "Side", "BUY");
	        		}
        		}else {// not fly
	        		if(Stream.of( JPMMLSConstants.UST_PRODUCTS ).anyMatch(smb -> smb.equalsIgnoreCase(symbol))){
		        		spread.putAttribute(legRow.legIndex, "LeadingLeg", "Y");
		        		spread.putAttribute(legRow.legIndex, "Side", "BUY");	

			    		spread.putAttribute(legRow.legIndex, "Price Ratio", 1.0);
			    		
			    	} else {
			      		spread.putAttribute(legRow.legIndex, "LeadingLeg", "N");
			    		spread.putAttribute(legRow.legIndex, "Side", "SELL");	

			    	}
	        	}
                model.fireTableDataChanged();
        	}
    	}
    }
    
    /**
     * Same roles as setupUSBasis, applied to leg 0 for the symbol passed in, without touching
     * other legs or a Fly's side.
     */
    private void setupInitialUSBasis(String symbol, boolean isFly) {
    	if(! Strings.isNullOrEmpty(symbol)) {
        	String issuer = FutureSpreadsUtil.getIssuerFromContract( symbol );
        	boolean isValidSymbol = Stream.of( JPMMLSConstants.UST_ALL_SYMBOLOGY_ISSUERS ).anyMatch(iss -> iss.equalsIgnoreCase(issuer))
        			|| Stream.of( JPMMLSConstants.UST_PRODUCTS ).anyMatch(iss -> iss.equalsIgnoreCase(symbol));
        	if(isValidSymbol) {
        		if(isFly) {
        			if(Stream.of( JPMMLSConstants.UST_PRODUCTS ).anyMatch(smb -> smb.equalsIgnoreCase(symbol))) {
        				spread.putAttribute(0, "Price Ratio", 1.0);
        			}
        		}else {// not fly
	        		if(Stream.of( JPMMLSConstants.UST_PRODUCTS ).anyMatch(smb -> smb.equalsIgnoreCase(symbol))){
		        		spread.putAttribute(0, "LeadingLeg", "Y");
		        		spread.putAttribute(0, "Side", "BUY");	

			    		spread.putAttribute(0, "Price Ratio", 1.0);
			    		
			    	} 
	        	}
                model.fireTableDataChanged();
        	}
    	}
    }
    
    /**
     * US Basis always prices in USD and ends at 17:00:00 converted to local time.
     */
    private void setUSTDefaults() {
    	cboBaseCcy.setSelectedItem("USD");
    	Date endTimeValue = null;
        try
        {
        	endTimeValue = endTimeFormatter.parse(AlgoDateTimeHelper.convertToLocalTime(DEFAULT_UST_END_TIME));
        }
        catch(ParseException e)
        {
            // If parsing fails, endTimeValue stays null and the end time field is set blank.
            e.printStackTrace();
        }
    	endTime.setValue(endTimeValue);
    	// The end time is written directly only for unnamed, new spreads.
    	if(spread.getName() == null) {
        	spread.putAttribute("Default_End_Time", endTime.getTextValue());
    	}

    }
    
    /**
     * Derives a leg's trade ratio from its Price Mult1: a Fly BUY leg takes it unchanged, a US
     * futures leg scales it by 5 for the 2-year issuers and 10 for the others.
     */
    private void setDefaultUSTTradeRatioIfNeeded(double priceRatio, int legIndex, boolean stopEditing) {
		String symbol = spread.getSymbol(legIndex);
		String side = spread.getAttribute(legIndex, "Side").toString();
		boolean isFly = "US Basis Fly".equalsIgnoreCase(cboSpreadType.getSelectedItem().toString());
		if(isFly && "BUY".equals(side)){
			updateRatio(legIndex, stopEditing, priceRatio);
		}else if( Stream.of( JPMMLSConstants.UST_PRODUCTS ).noneMatch(smb -> smb.equalsIgnoreCase(symbol))) {
			String issuer = FutureSpreadsUtil.getIssuerFromContract( symbol );
			if(Stream.of( JPMMLSConstants.UST_ALL_SYMBOLOGY_ISSUERS ).anyMatch(iss -> iss.equalsIgnoreCase(issuer))) {
				int multiplier = Stream.of( JPMMLSConstants.UST_2_YEAR_ALL_SYMBOLOGY_ISSUERS ).anyMatch(iss -> iss.equalsIgnoreCase(issuer)) ? 5 : 10; 
				// Example: price ratio 0.85 gives 4.25 for a 2-year issuer and 8.5 otherwise,
				// rounded to 10 decimals.
				updateRatio(legIndex, stopEditing, Util.round( priceRatio * multiplier, 10));
			}
		}else if (stopEditing && table.getEditingColumn() >= 0 && Stream.of( JPMMLSConstants.UST_PRODUCTS ).anyMatch(smb -> smb.equalsIgnoreCase(symbol))) {
			table.changeSelection(legIndex,table.getEditingColumn(), false, false);
		}
    }
    
    private void updateRatio(int legIndex, boolean stopEditing, double newRatio) {
		int editCol = -1;
    	int newColumn = -1;
		// An open editor is stopped first so it cannot overwrite the new ratio.
		if(stopEditing && table.isEditing()) {
			editCol = table.getEditingColumn();
			table.getCellEditor().stopCellEditing();
		}
		spread.putAttribute(legIndex, "Ratio", newRatio);
		model.fireTableCellUpdated(legIndex, RATIO_IDX);
		// Editing resumes in the same column so the user's place in the row is kept.
		if(editCol >= 0) {
			table.editCellAt(legIndex, editCol);
			newColumn = editCol;
		} else {
			newColumn = table.getEditingColumn();
		}
		if(newColumn >= 0) {
			table.changeSelection(legIndex, newColumn, false, false);
		}
    }
    
    /**
     * A Fly needs three legs; with fewer, sides become BUY, SELL, SELL, leg 2 is created in place
     * and setSpread rebuilds every row from the spread.
     */
    private void createBasisFlyLegs() {
		long rowCount = model.getRows().stream().filter(r -> !r.isAddNewRow()).count();
		if(rowCount < 3) {
			spread.putAttribute(0, "Side", "BUY");
			spread.putAttribute(1, "Side", "SELL");
			spread.createDefaultLeg(2);
			spread.putAttribute(2, "Side", "SELL");
	        MLSEditRow row = new MLSEditRow(2, spread);
	        model.insertRow(2, row);
			model.cleanup();
			setSpread(spread);
		}
    }

    /**
     * Creates the hedge spinners, which the constructor needs before it attaches their listeners:
     * ratios 0 to 100, floor 0 to 999999, timer 0 to 999.
     */
    private JPanel getHedgePanel(CellConstraints cc) {
        JPanel newPanel = new JPanel(new FormLayout("2dlu:grow, default, 1dlu, [36dlu, default], 1dlu, default, 1dlu, [40dlu, default], 2dlu:grow",
                "2dlu, default, 2dlu, default, 2dlu:grow"));
        JPanel parentPanel = new JPanel(new BorderLayout());

        hedgeTargetQtyRatio = createPctSpinner("mls.edit.panel.hedge.target.qty.ratio", SpinnerSkin.Style.NORMAL, 5, 0, 100, 1);
        hedgeQtyNearTouchRatio = createPctSpinner("mls.edit.panel.hedge.qty.near.touch.ratio", SpinnerSkin.Style.NORMAL, 5, 0, 100, 1);
        hedgeQtyFloor = createSizeSpinner("mls.edit.panel.hedge.qty.floor", SpinnerSkin.Style.NORMAL, 5, 0, 999999, 1);
        hedgeTimer = createSizeSpinner("mls.edit.panel.hedge.timer", SpinnerSkin.Style.NORMAL, 4, 0, 999, 1);

        parentPanel.setBorder(new NTitledBorder("Better Hedges"));
        parentPanel.add(hedgeEnabled, "North");

        addToPanel(newPanel, cc, "Hedge Qty to Target Qty Ratio", hedgeTargetQtyRatio, 2, 2, 1);
        addToPanel(newPanel, cc, "Far to Near Touch Qty Ratio", hedgeQtyNearTouchRatio, 4, 2, 1);
        addToPanel(newPanel, cc, "Qty @ Target Price", hedgeQtyFloor, 2, 6, 1);
        addToPanel(newPanel, cc, "Timer", hedgeTimer, 4, 6, 1);
        
        parentPanel.add(newPanel, "South");

        return parentPanel;
    }
    
    /**
     * Lays out base currency, posting style, legging and leg-out controls on alternate rows, with
     * help buttons in column 10.
     */
    private JPanel getExecPanel(CellConstraints cc) {
        HelpButton hlpExecStyle = new HelpButton(MLSEditPanel.EXEC_STYLE, EXEC_STYLE_HELP);
        HelpButton hlpManageLegging = new HelpButton(MLSEditPanel.MANAGE_LEGGING, MANAGE_LEGGING_HELP);


        JPanel execPanel = new JPanel(new FormLayout("2dlu:grow, default, 1dlu, default, 4dlu, default, 1dlu, default, 1dlu, default, 2dlu:grow",
                "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu:grow"));
        execPanel.setBorder(new NTitledBorder("Execution & Legging"));
        addToPanel(execPanel, cc, BASE_CCY, cboBaseCcy, 2, 2, 1);

        int row = 4;
        addToPanel(execPanel, cc, MLSEditPanel.EXEC_STYLE, cboExecStyle, row, 2, 5);
        execPanel.add(hlpExecStyle, cc.xy(10, row));
        row += 2;

        addToPanel(execPanel, cc, MLSEditPanel.MANAGE_LEGGING, cboManageLegging, row, 2, 5);
        execPanel.add(hlpManageLegging, cc.xy(10, row));

        row += 2;
        addToPanel(execPanel, cc, MLSEditPanel.STOP_LOSS_TICKS, spnStopLossTicks, row, 2, 1);
        addToPanel(execPanel, cc, MLSEditPanel.LEG_OUT_TIME, spnTimeLimit, row, 6, 1);

        row += 2;
        addToPanel(execPanel, cc, MLSEditPanel.LEG_OUT_ORDER_TYPE, cboLegOutOrderType, row, 2, 1);
        addToPanel(execPanel, cc, MLSEditPanel.LEG_OUT_TICKS, spnLegOutTicks, row, 6, 1);
        return execPanel;
    }

    /**
     * Tick size and decimals on the left, rounding and top-of-book options on the right.
     */
    private JPanel getPricePanel(CellConstraints cc) {
        JPanel pricePanel = new JPanel(new FormLayout("2dlu:grow, default, 1dlu, default, 5dlu, default, 1dlu, default, 2dlu:grow",
                "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu:grow"));
        pricePanel.setBorder(new NTitledBorder("Pricing"));

        addToPanel(pricePanel, cc, MLSEditPanel.TICK_SIZE, txtConfigurableTickSize, 2, 2, 1);
        addToPanel(pricePanel, cc, MLSEditPanel.DECIMALS, spnDecimals, 4, 2, 1);

        pricePanel.add(new JLabel(MLSEditPanel.PRICE_ROUNDING + LABEL_SUFFIX), cc.xy(6, 2, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        pricePanel.add(cboPriceRounding, cc.xy(8, 2));

        pricePanel.add(new JLabel(MLSEditPanel.IGNORE_RATIOS + LABEL_SUFFIX), cc.xy(6, 4, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        pricePanel.add(cbxIgnoreRatios, cc.xy(8, 4, CellConstraints.LEFT, CellConstraints.DEFAULT));

        return pricePanel;
    }

    /**
     * Creates the order-default spinners and time fields that the constructor later attaches
     * listeners to.
     */
    private JPanel getDefaultsPanel(CellConstraints cc) {
        JPanel defaultsPanel= new JPanel(new FormLayout("2dlu:grow, default, 1dlu, [36dlu, default], 2dlu, default, 1dlu, [36dlu, default], 2dlu, default, 1dlu, [40dlu,default], 5dlu, default, 1dlu, default, 2dlu:grow",
                "2dlu, default, 2dlu, default, 2dlu, default, 2dlu,	default, 2dlu:grow"));

        spnDefaultQty = createSizeSpinner("mls.edit.panel.default.qty", SpinnerSkin.Style.NORMAL, 3, 0, 10000000, 1);
        spnDefaultQtyIncr = createSizeSpinner("mls.edit.panel.default.qty.incr", SpinnerSkin.Style.NORMAL, 3, 0, 1000, 1);
        maxClipQtyIncr = createSizeSpinner("mls.edit.panel.clip.size.max", SpinnerSkin.Style.NORMAL, 3, 0, 10000000, 1);
        minClipQtyIncr = createSizeSpinner("mls.edit.panel.clip.size.min", SpinnerSkin.Style.NORMAL, 3, 0, 10000000, 1);
        maxClipPctIncr = createPctSpinner("mls.edit.panel.clip.pct.max", SpinnerSkin.Style.NORMAL, 4, 0, 100, 1);
        minClipPctIncr = createPctSpinner("mls.edit.panel.clip.pct.min", SpinnerSkin.Style.NORMAL, 4, 0, 100, 1);
        maxPctVol = createPctSpinner("mls.edit.panel.vol.pct.max", SpinnerSkin.Style.NORMAL, 4, 0, 100, 1);
        
        boolean allowSeconds = true;
        boolean useDate = false;
        // Only the pattern is used; both time fields accept seconds and no date.
        final SimpleDateFormat formatter = new java.text.SimpleDateFormat("h:mm:ss a");
        String pattern = formatter.toPattern();
        startTime = new NVTimeField(allowSeconds, pattern, useDate);
        endTime = new NVTimeField(allowSeconds, pattern,useDate);
        // End time may be blank and also accepts the constant "FIRST CLOSE".
        endTime.setAllowBlank(true);
        startTime.addStringConstant(DEFAULT_START_TIME);
        startTime.setValue(DEFAULT_START_TIME);
        endTime.addStringConstant("FIRST CLOSE");
        endTime.setValue(DEFAULT_END_TIME);
        startTime.setColumns(12);
        endTime.setColumns(12);

        defaultsPanel.setBorder(new NTitledBorder("Order Defaults"));
        defaultsPanel.add(cbxUseMaxPct,cc.xy(2, 2, CellConstraints.RIGHT, CellConstraints.CENTER));
        defaultsPanel.add(maxClipPctIncr, cc.xyw(4, 2, 1));
        defaultsPanel.add(cbxUseMaxQty,cc.xy(6, 2, CellConstraints.RIGHT, CellConstraints.CENTER));
        defaultsPanel.add(maxClipQtyIncr, cc.xyw(8, 2, 1));
       
        addToPanel(defaultsPanel, cc, "Min Order %", minClipPctIncr, 4, 2, 1);
        addToPanel(defaultsPanel, cc, "Min Order Size", minClipQtyIncr, 4, 6, 1);
        addToPanel(defaultsPanel, cc, "Start Time", startTime ,2, 10, 1);
        addToPanel(defaultsPanel, cc, "End Time", endTime ,4, 10, 1);
        
        addToPanel(defaultsPanel, cc, "Quantity", spnDefaultQty, 6, 6, 1);
        addToPanel(defaultsPanel, cc, "Qty Inc", spnDefaultQtyIncr, 6, 10, 1);
        addToPanel(defaultsPanel, cc, "Max Pct Vol", maxPctVol ,6, 2, 1);
        return defaultsPanel;
    }

    // add a label and component to the current panel, return the label if caller
    // needs it for some reason (e.g., to change the text)
    protected JLabel addToPanel(CellConstraints cc, String labelText,
                              JComponent component, int row, int col, int w) {
        return addToPanel(this, cc, labelText, component, row, col, w);
    }

    // same as above, but adds to the given panel
    protected JLabel addToPanel( JPanel p, CellConstraints cc, String labelText,
            JComponent component, int row, int col, int w) {
          // Label is right-aligned in column col and the component spans w columns from col + 2.
          // Example: col 2, w 1 puts the label in column 2 and the component in column 4.
          JLabel label = new JLabel(labelText + LABEL_SUFFIX);
          p.add(label, cc.xy(col, row, CellConstraints.RIGHT, CellConstraints.CENTER));
          p.add(component, cc.xyw(col + 2, row, w));
          return label;
    }
    
    /**
     * Shows or hides the parameter area and, unless initializing, resizes the frame by the area's
     * preferred height.
     */
    private void updateShowParameters(boolean isShowing, boolean isInitializing) {
        mainScrollPane.setVisible(isShowing);
        lblExpandText.setText(isShowing ? COLLAPSE_LABEL : EXPAND_LABEL);
        showParametersButton.updateIcon();
        if (!isInitializing) {
        	int heightDiff = mainScrollPane.getPreferredSize().height;
        	  if(mgrView != null) {
        		  int fW = mgrView.getFrame().getWidth();
        		  int fH = mgrView.getFrame().getHeight();
        		  // In the manager view the divider moves and the frame grows or shrinks by the
        		  // full height.
        		  mgrView.adjustDivider(isShowing);
        		  mgrView.getFrame().setSize(fW, isShowing ?  fH + heightDiff :  fH - heightDiff);
        	  } else {
	        	Container mlsFrame = ViewUtil.getFrame(MLSEditPanel.this);
	        	int fW = mlsFrame.getWidth();
	      		int fH = mlsFrame.getHeight();
	      		if(isShowing) {
	      			// Standalone: opening grows the frame only when it would otherwise leave 200
	      			// pixels or less. Example: a 400-pixel frame with a 300-pixel area grows to
	      			// 700; a 700-pixel frame stays 700.
	      			if(fH - heightDiff > 200) {
	      				heightDiff = 0;
	      			}
	      			mlsFrame.setSize(fW, fH + heightDiff);
	          		
	          	} else {
	          		// Closing always shrinks by the area's height.
	          		mlsFrame.setSize(fW, fH - heightDiff);	          		
	          	}
        	  }
          	invalidate();
        	validate();
        	repaint();
        }
    }
}
