/*
 * Splits one trade message among several allocation legs and lets the user edit, round, level and
 * submit them. Each leg is an AllocationLegActionPanel whose Swing components are laid out in
 * shared grids here, and leg j is paired with action j of a MultiAllocationAction. Loading goes
 * through updatePanelFromAction: it computes group targets, loads the settlement date, sizes the
 * leg list, then rounds or levels shares against positions. Every quantity change ends in
 * recalculateTotals, which refreshes the totals row and status label, notifies the over-allocation
 * observers and enables or disables the parent frame's allocate buttons. The settlement date may
 * arrive asynchronously from SettlementDateUtil, and cleanup cancels any outstanding request once.
 */
package com.rentazo.allocationBunching.view;

import com.google.common.collect.HashMultimap;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.ABConstants;
import com.rentazo.allocationBunching.AllocateTradeActionFrame;
import com.rentazo.allocationBunching.AllocateTradeFrame;
import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.allocationBunching.SettlementDateUtil;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.allocationBunching.util.AveragePriceObservable;
import com.rentazo.allocationBunching.util.OverAllocatedObservable;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeID;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.RawAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldBooleanDirty;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.AlgoParamTimeButton;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.defaultactions.GroupShares;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MultiAllocateAccountPanel extends JPanel
{
    private static final long serialVersionUID = 1618462348473460272L;
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    /**
     * Prompt and response prefixes that sendAllocations writes to StringOut around the
     * under-allocation confirmation; YES_STR or NO_STR records which answer the user gave.
     */
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");

    private static final ResourceHandler imageHandler = Resource.getResource(ImageBundle.class);
    /**
     * Toggle whose selected state is what isExpanded reports; refreshExpanded uses it to show or
     * hide the right-hand grid of commission, fee and settlement-total columns.
     */
    NeboToggleButton expanderButton = UIResourceFactory.createNeboToggleButton(imageHandler, "moreLess"); //$NON-NLS-1$

    /**
     * Most header and status texts come from this handler; the few literals below bypass resource
     * lookup and are not localized.
     */
    private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(AllocationBunchingBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String CURRENCY = resourceHandler.getResourceString("CurrencyLabel");
    private static final String AMOUNT = resourceHandler.getResourceString("AmountLabel");

    private static final String NUM_ALLOCATIONS = resourceHandler.getResourceString("AAP_NumAllocations");
    private static final String UNALLOCATED_SHARES = resourceHandler.getResourceString("AAP_UnallocatedShares");

    private static final String SETTLE_DATE = resourceHandler.getResourceString("AAP_SettleDate");
    private static final String ALLOC_METHOD = resourceHandler.getResourceString("AAP_AllocMethod");

    private static final String ACCOUNT_LABEL = resourceHandler.getResourceString("AccountColumn");
    private static final String PERCENT_LABEL = resourceHandler.getResourceString("PercentColumn");
    private static final String PAY_REP_LABEL = resourceHandler.getResourceString("PayRepColumn");
    private static final String PERCENT_LEVELING_LABEL = resourceHandler.getResourceString("PercentLevelingColumn");
    private static final String SHARES_LABEL = resourceHandler.getResourceString("SharesColumn");
    private static final String AVERAGE_PRICE_LABEL = resourceHandler.getResourceString("AveragePriceColumn");
    private static final String EXEC_CURRENCY = resourceHandler.getResourceString("ExecCurrencyLabel");
    private static final String ACCOUNT_TYPE_LABEL = resourceHandler.getResourceString("AcctTypeColumn");
    private static final String SOLICITED_LABEL = resourceHandler.getResourceString("SolicColumn");
    private static final String DISCRETIONARY_LABEL = resourceHandler.getResourceString("DiscrColumn");
    /**
     * A literal, so this header appears only when showRefId is on and is never translated.
     */
    private static final String REF_ID_LABEL = "Ref. ID";

    private static final String SETTLE_CURRENCY = resourceHandler.getResourceString("SettleCurrencyLabel");
    private static final String FX_RATE_LABEL = resourceHandler.getResourceString("FxRateLabel");
    private static final String COMMISSIONS_LABEL = resourceHandler.getResourceString("CommissionsLabel");
    private static final String NO_COMMISSION_FEES = resourceHandler.getResourceString("NoCommissionFeesLabel");
    private static final String NONE_LABEL = resourceHandler.getResourceString("NoneLabel");
    private static final String CENTS_SHARE_LABEL = resourceHandler.getResourceString("CentsPerShareColumn");
    private static final String BASIS_POINTS_LABEL = resourceHandler.getResourceString("BasisPointsColumn");
    private static final String FLAT_FEE_LABEL = resourceHandler.getResourceString("FlatFeeColumn");
    private static final String COMMISSION_AMOUNT = AMOUNT;
    private static final String FLAT_CURRENCY = CURRENCY;
    private static final String OTHER_FEES_LABEL = resourceHandler.getResourceString("OtherColumn");
    private static final String FEE_TYPE_LABEL = resourceHandler.getResourceString("FeeTypeLabel");
    private static final String FEE_AMOUNT = AMOUNT;
    private static final String FEE_CURRENCY = CURRENCY;
    private static final String SETTLE_TOTALS = resourceHandler.getResourceString("SettleTotals");
    private static final String COMM_PLUS_FEES = resourceHandler.getResourceString("CommPlusFees");
    private static final String GROSS_VALUE = resourceHandler.getResourceString("GrossValueLabel");
    private static final String NET_MONEY = resourceHandler.getResourceString("NetMoneyLabel");
    private static final String TRAILER_LABEL = resourceHandler.getResourceString("TrailerColumn");
    private static final String DESCRIPTION_LABEL = resourceHandler.getResourceString("DescriptionColumn");
    private static final String ALLOC_NOTES_LABEL = resourceHandler.getResourceString("AllocNotes");
    private static final String TOTALS_LABEL = resourceHandler.getResourceString("AAP_TotalsLabel");
    private static final String OVER_ALLOCATED_LABEL = resourceHandler.getResourceString("ATF_OverAllocated");
    private static final String UNDER_ALLOCATED_LABEL = resourceHandler.getResourceString("ATF_UnderAllocated");
    private static final String FULLY_ALLOCATED_LABEL = resourceHandler.getResourceString("ATF_FullyAllocated");
    private static final String UNDER_ALLOCATED_WARNING = resourceHandler.getResourceString("Warning_UnderAllocated");
    private static final String ZERO_ALLOCATED_WARNING = resourceHandler.getResourceString("Warning_Zero");
    /**
     * Literal status texts; setLevelingDirty writes the literal "Leveled" for the clean state
     * instead of FULLY_LEVELED_LABEL, so changing this constant alone does not change what is
     * shown after a reset.
     */
    private static final String FULLY_LEVELED_LABEL = "Leveled";
    private static final String NOT_LEVELED_LABEL = "Not Leveled";
    private static final String PERCENT_CHANGED_LABEL = resourceHandler.getResourceString("ATF_PercentChanged");
    private static final String PERCENT_CHANGED_LEVEL_LABEL = resourceHandler.getResourceString("ATF_PercentChangedLeveling");
    private static final String PERCENT_NOTE_LABEL = "*Note: ";

    private static final boolean DEBUG_DISPLAY = false;

    /**
     * Caps the scroll viewport's preferred height: ScrollableJPanel asks for rowHeightPerLeg times
     * the leg count, but never more than this many rows, so larger allocations scroll.
     */
    private static final int MAX_VISIBLE_LEG_PANELS = 10;
    /**
     * Thickness of the divider lines under the group headings and along the left edge of the
     * right-hand grid; the header spacer uses the same value so both grids' rows line up.
     */
    private static final int LABEL_UNDERLINE_WIDTH = 2;
    private static final Color DIVIDER_COLOR = new Color(160, 180, 200);

    /**
     * formatDouble shows 2 to 4 fraction digits, so 1.5 appears as "1.50" and 1.23456 as "1.2346";
     * formatQty groups thousands, so 12500 appears as "12,500".
     */
    private static final DecimalFormat formatDouble = new DecimalFormat();
    private static final DecimalFormat formatQty = new DecimalFormat("#,###");
    /**
     * Static and shared by every instance: initAveragePricePrecisionFormat replaces its pattern,
     * and avgPricePrecisionRound reads its maximum fraction digits, so the last panel to load sets
     * the precision all panels use.
     */
    private static final DecimalFormat avgPriceFormat = new DecimalFormat();
    static
    {
        formatDouble.setMaximumFractionDigits(4);
        formatDouble.setMinimumFractionDigits(2);
        avgPriceFormat.setMaximumFractionDigits(8);
        avgPriceFormat.setMinimumFractionDigits(2);
    }

    private final JLabel commissionsLabel = new JLabel(COMMISSIONS_LABEL);
    private final JLabel otherFeesLabel = new JLabel(OTHER_FEES_LABEL);
    private final JLabel settleTotalsLabel = new JLabel(SETTLE_TOTALS);
    private final JLabel numAllocLabel = new JLabel(NUM_ALLOCATIONS);
    /**
     * Text and colour are switched by setLevelingDirty; the label is only added to the layout when
     * leveling is enabled.
     */
    private final JLabel levelingStatusLabel = new JLabel(FULLY_LEVELED_LABEL);
    private final NLabel tradeSummaryLabel = new NLabel();
    /**
     * setAllocatedText sets this to fully, over or under allocated and colours it white on red or
     * white on blue for the latter two.
     */
    private final NLabel allocatedStatusLabel = new NLabel(FULLY_ALLOCATED_LABEL);
    /**
     * These two labels are filled by setAllocatedText when any leg's percent differs from its
     * original value and are cleared otherwise.
     */
    private final NLabel percentageNoteLabel = new NLabel();
    private final NLabel percentageChangedLabel = new NLabel();

    /**
     * One CellConstraints reused for every add call; each xy or xyw call overwrites and returns
     * the same instance, so it must be passed straight to add before the next call.
     */
    private final CellConstraints cell = new CellConstraints();

    /**
     * Mirrors the spinner value; numAllocSpinnerChanged updates it before resizing the leg list.
     */
    private int numLegPanels = 1;
    /**
     * Sum of the legs' share counts, recomputed by calculateLegAmounts and recalculateTotals and
     * compared with unallocatedQty to choose between the fully, over and under allocated states.
     */
    private int totalQty = 0;
    /**
     * The quantity being split, taken from the constructor or from field 37 in resetAccountPanel;
     * it is the denominator for derived percentages and the ceiling for rounding.
     */
    private int unallocatedQty = 0;
    /**
     * Pixel height of one leg row, measured from dummyTextField with the current font; 20 only
     * until the first measurement. It sizes new layout rows and the scroll increments.
     */
    private int rowHeightPerLeg = 20;

    /**
     * One panel per leg, in leg order; index j pairs with action.getActionAt(j) when
     * adjustLegPanels created the panels in step with the actions.
     */
    private final List<AllocationLegActionPanel> legPanelList = new ArrayList<AllocationLegActionPanel>();
    /**
     * The left grid holds the per-leg identity columns (number, account, percent, shares, price
     * and flags); the right grid holds currency, commission, fee and settlement-total columns and
     * can be hidden.
     */
    private JPanel mainLeftLegsPanel;
    private JPanel mainRightLegsPanel;
    private JPanel mainLegsPanel;

    private final AlgoParamTimeButton settleDateButton = new AlgoParamTimeButton();

    private final JComboBox methodComboBox = new JComboBox();
    /**
     * Never added to the layout; it is given the current font only so its preferred height can
     * serve as the leg row height.
     */
    private final JTextField dummyTextField = new JTextField();
    private final JSpinner numAllocationsSpinner = new JSpinner();
    private final NumberField unallocatedSharesField = new NumberField();
    private final NumberField dollarDiffField = new NumberField(formatDouble);
    private final NumberField totalPercentField = new NumberField(new DecimalFormat("#.##"));
    private final NumberField totalSharesField = new NumberField();
    private final NumberField totalAveragePriceField = new NumberField(avgPriceFormat);

    private AllocateTradeActionFrame parentFrame = null;
    private OEMessage originalMessage = null;
    /**
     * Set by updatePanelFromAction around its spinner update so that the spinner's listener,
     * through adjustLegPanels, reuses the action's existing legs instead of creating new
     * AllocationActions.
     */
    private boolean loading = false;
    /**
     * Fixed at construction; when on, the spinner is disabled, the percent header uses the
     * leveling text, the leveling status label is shown and recalculateTotals sums leg percents
     * instead of deriving them.
     */
    private boolean levelingEnabled = true;
    /**
     * Mirrored into field 65097 of the trade message by setLevelingDirty; while true,
     * updatePanelFromAction skips leveling.
     */
    private boolean levelingDirty = false;
    /**
     * These four flags come from the connected message in init and stay false when there is no
     * connection.
     */
    private boolean forceTotalAllocation = false;
    private boolean showAllAccounts = false;
    private boolean overrideAvgPrice = false;
    /**
     * Recomputed by setTotalAveragePrice: true when any leg's price differs from the message price
     * at 12 decimals; setAllocatedText uses it to decide whether a price mismatch blocks
     * allocation.
     */
    private boolean averagePriceEdited = false;
    private boolean useBasisPoints = false;
    /**
     * Read once from the ShowAllocateRefID system property and false unless that property is
     * "true"; it adds the Ref. ID column to the header and the rows.
     */
    private boolean showRefId = Boolean.parseBoolean(System.getProperty("ShowAllocateRefID", "false")); //$NON-NLS-1$ //$NON-NLS-2$
    private boolean enableCurrencyChoosing = false;
    private boolean allowNoCommission = false;
    private boolean allocNotesSupported = false;
    private boolean allocMethodSupported = false;
    private Font preferredFont = null;
    /**
     * Feature 94 adds a pay-rep column, which shifts every later left-grid column two places to
     * the right.
     */
    private boolean payRepEnabled = UserData.getMasterUser().isFeatureEnabled(94);
    /**
     * Message price times total shares, set by setDefaultAveragePrice; setTotalAveragePrice starts
     * totalLegDollarAmount from it before summing the legs.
     */
    private double totalDollarAmount;
    private double totalLegDollarAmount;
    private double defaultAvgPrice;
    /**
     * Share-weighted mean of leg prices from the last setTotalAveragePrice call that had non-zero
     * totals; compared with defaultAvgPrice at 8 decimals.
     */
    private double weightedAvgPrice;
    private String avgPricePrecisionFormat = OEFieldDouble.DECIMAL_PRECISION_NINE;

    private MultiAllocationAction action;
    /**
     * Group number to leveling listeners, one per distinct positive position account in that
     * group; built by levelLegAmounts and reused by reLevel.
     */
    private HashMultimap<Integer, SymbolChangedListener> symbolListeners;
    /**
     * Shares targeted per allocation group, indexed by group number minus one, from
     * computeTargetAllocationShares.
     */
    private int[] targetShares;
    private ABCView mainView;
    private ABCommissionMap abCommissionMap;
    /**
     * Id of the outstanding settlement-date request, or 0 when none; replies carrying any other id
     * are ignored, and cleanup and requestSettleDate cancel the previous one.
     */
    private long currentSettlementDateRequest = 0L;
    /**
     * True from sending a settlement-date request until its reply is applied on the event thread;
     * while it is true, getSettleDate answers from settleDateBackgroundCalendar instead of the
     * button.
     */
    private boolean isSettlementDateReplyPending = false;
    private MySettlementDateListener settlementDateListener = new MySettlementDateListener();
    /**
     * Latest settlement date known, kept apart from the button so a reply can store it immediately
     * from a non-Swing thread while the button is updated later on the event thread.
     */
    private GregorianCalendar settleDateBackgroundCalendar = new GregorianCalendar();

    /**
     * Makes cleanup run its body at most once, however often it is called.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * Observers registered through the add methods below are told whether the averaged price is
     * acceptable and whether the legs exceed the available quantity.
     */
    private transient AveragePriceObservable averagePriceObservable = new AveragePriceObservable();
    private transient OverAllocatedObservable overAllocatedObservable = new OverAllocatedObservable();

    /**
     * Marks the listener canceled before cancelling the request, so a reply already in flight is
     * dropped by handleSettlementDateReply. Nulling the listener also stops any later
     * requestSettleDate from sending.
     */
    public void cleanup()
    {
        if (disposed.compareAndSet(false, true))
        {
            final long lastRequestID = currentSettlementDateRequest;
            currentSettlementDateRequest = 0L;
            final MySettlementDateListener lastListener = settlementDateListener;
            if (lastRequestID != 0L)
            {
                if (lastListener != null)
                {
                    lastListener.setCanceled();
                }

                SettlementDateUtil.cancelRequestSettlementDate(lastRequestID);
            }
            settlementDateListener = null;
            removeListeners();
            parentFrame.shutdownLevelingService();
        }
    }

    /**
     * Receives the owning frame, the main frame whose view supplies the commission map and font,
     * the multi-leg action and the quantity to split. The font is applied before init builds the
     * children, and preferredFont is reused for every leg row appended later.
     */
    public MultiAllocateAccountPanel(AllocateTradeActionFrame parent, ILFrame abcFrame, MultiAllocationAction action, int unallocShares, boolean levelingEnabled)
    {
        this.levelingEnabled = levelingEnabled;
        parentFrame = parent;
        this.action = action;
        this.originalMessage = action.getTradeMessage();
        unallocatedQty = unallocShares;
        abCommissionMap = ((ABCMainFrame) abcFrame).getMainView().getActionABCommissionMapHandler().getActionCommissionMap();
        mainView = ((ABCMainFrame) abcFrame).getMainView();
        if (mainView != null)
        {
            preferredFont = mainView.getFont();
            View.changeFontStatic(this, preferredFont);
        }

        init();
    }

    /**
     * The flags must be read before initComponents and initLegPanelsLayout because they decide
     * which columns and combo items exist. setDefaultAveragePrice runs first so the totals field
     * starts at the message price. legPanelList is still empty, so only the header rows are laid
     * out. updateTradeSummary needs its label already parented, since it validates the parent.
     */
    protected void init()
    {
        final OEConnected oeConnection = OEServerConnection.getConnectedMessage();
        if (oeConnection != null)
        {
            // Tests a capability bit on the connection; allowNoCommission adds the "none"
            // commission header and the per-leg no-commission control.
            allowNoCommission = oeConnection.allows(2251799813685248L);
            forceTotalAllocation = oeConnection.isForceTotalAllocation();
            showAllAccounts = oeConnection.isShowAllAccounts();
            overrideAvgPrice = oeConnection.canOverrideAveragePrice();
        }
        enableCurrencyChoosing = UserData.getMasterUser().isFeatureEnabled(81);
        allocNotesSupported = UserData.getMasterUser().isFeatureEnabled(85);
        allocMethodSupported = UserData.getMasterUser().isFeatureEnabled(86);
        final int securityType = getSecurityType();
        // Security types 1 and 4, the ones isFutureOrFutureSpread tests, get no basis-point
        // header, radio button or field.
        useBasisPoints = ((securityType != 1) && (securityType != 4));
        setDefaultAveragePrice();

        initComponents();
        initLegPanelsLayout(legPanelList);
        updateTradeSummary(originalMessage);
        addListeners();
        initSettleDate(originalMessage);
    }

    /**
     * Swing can call setFont from the JPanel constructor before this class's field initializers
     * run, which is why changeFontRowHeight checks dummyTextField for null.
     */
    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        changeFontRowHeight(font);
    }

    /**
     * Measures a text field in the new font; for example, a font that makes the field 22 pixels
     * tall makes later leg rows "fill:22px:grow". Rows already in the grids keep their old height
     * until initLegPanelsLayout rebuilds them.
     */
    private void changeFontRowHeight(Font font)
    {
        if (dummyTextField != null && font != null)
        {
            dummyTextField.setFont(font);
            rowHeightPerLeg = dummyTextField.getPreferredSize().height;
        }
    }

    private void addListeners()
    {
    }

    /**
     * Empties the multimap but keeps the object; levelLegAmounts replaces it with a fresh map
     * right afterwards.
     */
    protected void removeListeners()
    {
        if (symbolListeners != null)
        {
            symbolListeners.clear();
        }
    }

    /**
     * Reloads the panel for another trade while keeping the existing leg panels, which
     * updatePanelFromAction then grows or shrinks to the new action's leg count. Rounding runs
     * only when doLeveling is false, because doRounding is passed as false.
     */
    public void resetAccountPanel(MultiAllocationAction action, boolean doLeveling)
    {
        final OEMessage allocationMessage = action.getTradeMessage();
        int unallocShares = 0;
        final OEFieldLong fieldLeaves = (OEFieldLong) allocationMessage.findField(37);
        // A missing or non-positive field 37 leaves the quantity to split at 0.
        if ((fieldLeaves != null) && (fieldLeaves.getInteger() > 0))
        {
            unallocShares = fieldLeaves.getInteger();
        }

        this.action = action;
        originalMessage = allocationMessage;
        unallocatedQty = unallocShares;
        unallocatedSharesField.setValue(unallocatedQty);

        // A dirty flag stored in the message wins; without one, an enabled panel resets to clean,
        // which also writes field 65097 into the message through setLevelingDirty.
        final OEFieldBoolean levelingDirty = (OEFieldBoolean) allocationMessage.findField(65097);
        if (levelingDirty != null)
        {
            setLevelingDirty(levelingDirty.getBoolean());
        }
        else if (levelingEnabled)
        {
            setLevelingDirty(false);
        }
        setDefaultAveragePrice();

        // Each leg is given the new message, action and price before updatePanelFromAction,
        // because that method reads the legs' percents and shares against the new quantity.
        for (final AllocationLegActionPanel legPanel : legPanelList)
        {
            legPanel.setOriginalMessage(originalMessage);
            legPanel.setConfirmingAction(action);
            legPanel.setAveragePriceDefault(defaultAvgPrice, true);
        }

        updatePanelFromAction(action, doLeveling, false, true);
        updateTradeSummary(originalMessage);
    }

    private void initComponents()
    {
        // Both colours start from the leg-panel defaults and are then replaced: the foreground by
        // a fixed dark blue, the background by a 75/25 blend of the default with the text
        // background.
        Color TOTALS_FGCOLOR = AllocateLegBasePanel.TOTALS_FGCOLOR_DEFAULT;
        Color TOTALS_BGCOLOR = AllocateLegBasePanel.TOTALS_BGCOLOR_DEFAULT;
        TOTALS_FGCOLOR = new Color(0, 64, 128);
        TOTALS_BGCOLOR = LookAndFeelUtil.blendColor(AllocateLegBasePanel.TOTALS_BGCOLOR_DEFAULT, LAFSettings.getTextBgColor(), 0.75, 0.25);
        Color readOnlyLabelFg = LAFSettings.getReadOnlyLabelColor();

        final JLabel unallocatedSharesLabel = new JLabel(UNALLOCATED_SHARES);
        final JLabel settleDateLabel = new JLabel(SETTLE_DATE);
        final JLabel allocMethodLabel = new JLabel(ALLOC_METHOD);

        // One to 1000 legs in steps of one; the spinner is disabled under leveling because the leg
        // count then comes from the action.
        final SpinnerNumberModel spinModel = new SpinnerNumberModel(1, 1, 1000, 1);
        spinModel.setValue(numLegPanels);
        numAllocationsSpinner.setModel(spinModel);
        NSwingUtils.setSpinnerEditorColumns(numAllocationsSpinner, 4);
        if (levelingEnabled)
        {
            numAllocationsSpinner.setEnabled(false);
        }

        // SpinnerNumberModel only fires when the value actually changes, so a programmatic
        // setValue to the current count triggers no resize.
        numAllocationsSpinner.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                numAllocSpinnerChanged(e);
            }
        });

        unallocatedSharesField.setValue(unallocatedQty);
        unallocatedSharesField.setEditable(false);
        unallocatedSharesField.setColumns(8);

        settleDateButton.setDateTimeMode(true, false);
        settleDateButton.setRestrictCalendar(null, null);
        settleDateButton.setValidateIsToday(false);

        // Until initSettleDate runs, the button and the background calendar both hold the current
        // date.
        GregorianCalendar settleDate = new GregorianCalendar();
        settleDateBackgroundCalendar.setTimeInMillis(settleDate.getTimeInMillis());

        settleDateButton.setCalendar(settleDate);

        JLabel dollarDiff = null;

        levelingStatusLabel.setFont(getFont().deriveFont(ScaleUtil.deriveSizeFloat(12)));
        levelingStatusLabel.setToolTipText("Leveled: Allocation is calculated to target allocation percentage based on the executed order quantity plus the fund holdings.\n" + //$NON-NLS-1$
                "   Target allocation percentage is configured in the allocation action.\n" + "Not Leveled: Allocation is based on percentage of executed order."); //$NON-NLS-1$ //$NON-NLS-2$

        tradeSummaryLabel.setFontBold();
        tradeSummaryLabel.setForeground(readOnlyLabelFg);
        tradeSummaryLabel.setMinimumSize(new Dimension(100, 14));

        methodComboBox.setModel(new DefaultComboBoxModel(ABConstants.methodStrings));
        // Only SELECTED events act, so a single choice that also produces a DESELECTED event
        // refreshes the legs once.
        methodComboBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    updateEnabledAvgPriceLegs();
                }
            }
        });
        methodComboBox.setMaximumRowCount(15);
        // For futures the average-price method stays in the list only when feature 96 is on and
        // the message is bunched.
        if (isFutureOrFutureSpread() && (!isFuturesAvgPricingOngiveUpAcctsEnabled() || !isBunched(originalMessage)))
        {
            methodComboBox.removeItem(ABConstants.AVGPRICE_METHOD);
        }
        // Futures default to pro-rata for bunched or auto-bunched orders and to manual pro-rata
        // otherwise, removing the other pro-rata option. This test matches only "Bunched", while
        // isBunchedOriginal also accepts "Multiple". Other security types default to the
        // average-price method.
        if (isFutureOrFutureSpread())
        {
            final OEField field = originalMessage.findField(65325);
            if (field != null)
            {
                final String status = field.getDataAsString();
                if (status.equalsIgnoreCase("Bunched") || //$NON-NLS-1$
                        isAutoBunchedOrder(originalMessage))
                {
                    methodComboBox.setSelectedItem(ABConstants.PRORATA_METHOD);
                    methodComboBox.removeItem(ABConstants.PRORATA_MANUAL);
                }
                else
                {
                    methodComboBox.setSelectedItem(ABConstants.PRORATA_MANUAL);
                    methodComboBox.removeItem(ABConstants.PRORATA_METHOD);
                }
            }
            else
            {
                methodComboBox.setSelectedItem(ABConstants.PRORATA_MANUAL);
                methodComboBox.removeItem(ABConstants.PRORATA_METHOD);
            }
        }
        else
        {
            methodComboBox.setSelectedItem(ABConstants.AVGPRICE_METHOD);
        }

        // Components sit in the even columns 2 to 20 with spacer columns between. Column 9 holds
        // the leveling status only when leveling is on, and columns 18 and 20 hold the method
        // chooser only with feature 86.
        final JPanel numberAllocBar = new JPanel(new FormLayout(
                "5px, default, 3px, default, 8dlu, default, 3px, default, default, 8dlu, default, 3px, [70px,default], default, 8dlu, left:default:grow, 3px, default, 3px, default, 3px", "default")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

        numberAllocBar.add(numAllocLabel, cell.xy(2, 1));
        numberAllocBar.add(numAllocationsSpinner, cell.xy(4, 1));
        numberAllocBar.add(unallocatedSharesLabel, cell.xy(6, 1));
        numberAllocBar.add(unallocatedSharesField, cell.xy(8, 1));
        if (levelingEnabled)
        {
            final JPanel panel = new JPanel(new FormLayout("8dlu, default", "default")); //$NON-NLS-1$ //$NON-NLS-2$
            panel.add(levelingStatusLabel, cell.xy(2, 1));
            numberAllocBar.add(panel, cell.xy(9, 1));
        }
        numberAllocBar.add(settleDateLabel, cell.xy(11, 1));
        numberAllocBar.add(settleDateButton, cell.xy(13, 1, "F,F")); //$NON-NLS-1$
        numberAllocBar.add(tradeSummaryLabel, cell.xy(16, 1));

        if (allocMethodSupported)
        {
            numberAllocBar.add(allocMethodLabel, cell.xy(18, 1));
            numberAllocBar.add(methodComboBox, cell.xy(20, 1));
        }

        // Matte borders draw only the bottom edge, giving the three group headings an underline in
        // the divider colour.
        commissionsLabel.setBorder(BorderFactory.createMatteBorder(0, 0, LABEL_UNDERLINE_WIDTH, 0, DIVIDER_COLOR));
        otherFeesLabel.setBorder(BorderFactory.createMatteBorder(0, 0, LABEL_UNDERLINE_WIDTH, 0, DIVIDER_COLOR));
        settleTotalsLabel.setBorder(BorderFactory.createMatteBorder(0, 0, LABEL_UNDERLINE_WIDTH, 0, DIVIDER_COLOR));
        commissionsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        otherFeesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        settleTotalsLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Clicking toggles the right-hand grid. The button is not focusable, so clicking it does
        // not take focus away from a leg field being edited.
        expanderButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                refreshExpanded();
            }
        });
        expanderButton.setFocusable(false);

        mainLeftLegsPanel = new JPanel();
        mainRightLegsPanel = new JPanel();
        mainRightLegsPanel.setBorder(BorderFactory.createMatteBorder(0, LABEL_UNDERLINE_WIDTH, 0, 0, DIVIDER_COLOR));

        // Three columns side by side: left grid, expander button aligned to the top, right grid.
        final JPanel legRowsPanel = new JPanel(new FormLayout("default, default, default", "fill:default:grow"));
        legRowsPanel.add(mainLeftLegsPanel, cell.xy(1, 1));
        legRowsPanel.add(expanderButton, cell.xy(2, 1, "F,T"));
        legRowsPanel.add(mainRightLegsPanel, cell.xy(3, 1));

        // ScrollableJPanel lets the viewport's preferred height follow the leg count instead of
        // the full content height.
        mainLegsPanel = new ScrollableJPanel(new FormLayout("2px, fill:default:grow, 5px", "2px, top:default, 5px:grow")); //$NON-NLS-1$ //$NON-NLS-2$
        mainLegsPanel.add(legRowsPanel, cell.xy(2, 2));

        final JScrollPane mainLegsPanelScroll = new JScrollPane(mainLegsPanel)
        {
            @Override
            public Dimension getPreferredSize()
            {
                return super.getPreferredSize();
            }
        };

        mainLegsPanelScroll.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        mainLegsPanelScroll.setViewportBorder(BorderFactory.createEmptyBorder());
        mainLegsPanelScroll.getViewport().setBackground(LAFSettings.getPanelBgColor());

        mainLegsPanel.setBorder(BorderFactory.createEmptyBorder());

        allocatedStatusLabel.setFontBold();
        allocatedStatusLabel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));

        percentageNoteLabel.setFontBold();
        percentageNoteLabel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        percentageNoteLabel.setForeground(Color.RED);

        percentageChangedLabel.setFontBold();
        percentageChangedLabel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));

        // The totals row starts at 100 percent, the full quantity and the message price;
        // recalculateTotals and setTotalAveragePrice replace these values later.
        final JLabel totalsLabel = new JLabel(TOTALS_LABEL);
        totalPercentField.setHorizontalAlignment(SwingConstants.CENTER);
        totalPercentField.setEditable(false);
        totalPercentField.setValue(100);
        totalPercentField.setColumns(8);
        totalPercentField.setBackground(TOTALS_BGCOLOR);
        totalPercentField.setForeground(TOTALS_FGCOLOR);
        totalSharesField.setHorizontalAlignment(SwingConstants.CENTER);
        totalSharesField.setEditable(false);
        totalSharesField.setValue(unallocatedQty);
        totalSharesField.setColumns(8);
        totalSharesField.setBackground(TOTALS_BGCOLOR);
        totalSharesField.setForeground(TOTALS_FGCOLOR);
        totalAveragePriceField.setHorizontalAlignment(SwingConstants.CENTER);
        totalAveragePriceField.setEditable(false);
        totalAveragePriceField.setValue(defaultAvgPrice);
        totalAveragePriceField.setColumns(8);
        totalAveragePriceField.setBackground(TOTALS_BGCOLOR);
        totalAveragePriceField.setForeground(TOTALS_FGCOLOR);

        final JPanel bottomPanel = new JPanel(
                new FormLayout("5px, fill:[112px, default], 6px, default, 6px, default, 6px, default, 6px, default, 6px, default, default, 15px:grow", "default")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        bottomPanel.add(allocatedStatusLabel, cell.xy(2, 1));
        bottomPanel.add(totalsLabel, cell.xy(4, 1));
        bottomPanel.add(totalPercentField, cell.xy(6, 1));
        bottomPanel.add(totalSharesField, cell.xy(8, 1));
        bottomPanel.add(totalAveragePriceField, cell.xy(10, 1));
        bottomPanel.add(percentageNoteLabel, cell.xy(12, 1));
        bottomPanel.add(percentageChangedLabel, cell.xy(13, 1));

        // Header bar on top, the scrolling legs area taking any extra height, and the totals row
        // at the bottom.
        setLayout(new FormLayout("fill:default:grow", "default, 5px, fill:default:grow, 5px, default")); //$NON-NLS-1$ //$NON-NLS-2$
        add(numberAllocBar, cell.xy(1, 1));
        add(mainLegsPanelScroll, cell.xy(1, 3));
        add(bottomPanel, cell.xy(1, 5));

        setBorder(ViewUtil.getTitleBorder("")); //$NON-NLS-1$

        setComponentNames();
    }

    /**
     * Fixed, locale-independent names, so these components can be looked up by name.
     */
    private void setComponentNames()
    {
        numAllocationsSpinner.setName("spinner.num.allocations"); //$NON-NLS-1$
        unallocatedSharesField.setName("field.unallocated"); //$NON-NLS-1$
        dollarDiffField.setName("field.dollar.diff"); //$NON-NLS-1$
        totalPercentField.setName("field.total.percent"); //$NON-NLS-1$
        totalSharesField.setName("field.total.shares"); //$NON-NLS-1$
        totalAveragePriceField.setName("field.total.average.price"); //$NON-NLS-1$
        expanderButton.setName("button.expand"); //$NON-NLS-1$
    }

    /**
     * Rebuilds both grids from scratch: clears them, installs fresh column specs, adds two label
     * rows and a 2-pixel spacer row, then appends one row per leg. The parameter is the list laid
     * out; callers pass legPanelList.
     */
    private void initLegPanelsLayout(List<AllocationLegActionPanel> legPanelList2)
    {
        rowHeightPerLeg = dummyTextField.getPreferredSize().height;

        mainLeftLegsPanel.removeAll();
        mainRightLegsPanel.removeAll();

        // Content columns are the even indexes with gap columns between; the header code below
        // steps col by 2, so each optional column shifts the rest. For example, with pay-rep off
        // the percent header sits in column 6 and shares in 8; with it on, they move to 8 and 10.
        final FormLayout leftLayout = new FormLayout(
                "4px, center:[20px,default], 6px, default, 6px, default, 6px, default, 6px, default, 6px, default, 6px, default, 6px, center:default, 6px, center:default, 6px, default, 6px, default, 3px"); //$NON-NLS-1$
        mainLeftLegsPanel.setLayout(leftLayout);

        //@formatter:off
        String rightLayoutString = "6px, default, 6px, default, 15px, center:default, 8px, center:default, 8px, center:default, 6px, center:default, 6px, default, 6px, default, 15px, default, 6px, default, 6px, default, 15px, default, 6px, default, 6px, center:default, 15px, default, 6px, default, 5px"; //$NON-NLS-1$
        //@formatter:on

        if (allocNotesSupported)
        {
            // With notes enabled, column 34 and a 5-pixel gap are appended for the notes header
            // and field.
            rightLayoutString += ", default, 5px"; //$NON-NLS-1$
        }
        final FormLayout rightLayout = new FormLayout(rightLayoutString);
        mainRightLegsPanel.setLayout(rightLayout);

        leftLayout.appendRow(RowSpec.decode("default")); //$NON-NLS-1$
        leftLayout.appendRow(RowSpec.decode("default")); //$NON-NLS-1$
        leftLayout.appendRow(RowSpec.decode("2px")); //$NON-NLS-1$

        rightLayout.appendRow(RowSpec.decode("default")); //$NON-NLS-1$
        rightLayout.appendRow(RowSpec.decode("default")); //$NON-NLS-1$
        rightLayout.appendRow(RowSpec.decode("2px")); //$NON-NLS-1$

        // Row 1 carries the spanning group headings, row 2 the column headers. The spacer has the
        // underline's height in its border, so the first row is as tall in the left grid as in the
        // right, where the headings are underlined.
        final int topLabelRow = 1;
        final int mainLabelRow = 2;
        final JLabel spacer = new JLabel(" ");
        spacer.setBorder(BorderFactory.createEmptyBorder(0, 0, LABEL_UNDERLINE_WIDTH, 0));

        String percentLabelStr = PERCENT_LABEL;
        if (levelingEnabled)
        {
            percentLabelStr = PERCENT_LEVELING_LABEL;
        }

        mainLeftLegsPanel.add(spacer, cell.xy(2, topLabelRow));
        mainLeftLegsPanel.add(new JLabel("#"), cell.xy(2, mainLabelRow)); //$NON-NLS-1$
        mainLeftLegsPanel.add(new JLabel(ACCOUNT_LABEL), cell.xy(4, mainLabelRow));
        int col = 6;
        if (payRepEnabled)
        {
            mainLeftLegsPanel.add(new JLabel(PAY_REP_LABEL), cell.xy(col, mainLabelRow));
            col += 2;
        }
        mainLeftLegsPanel.add(new JLabel(percentLabelStr), cell.xy(col, mainLabelRow));
        col += 2;
        mainLeftLegsPanel.add(new JLabel(SHARES_LABEL), cell.xy(col, mainLabelRow));
        col += 2;
        mainLeftLegsPanel.add(new JLabel(AVERAGE_PRICE_LABEL), cell.xy(col, mainLabelRow));
        col += 2;
        mainLeftLegsPanel.add(new JLabel(EXEC_CURRENCY + " "), cell.xy(col, mainLabelRow)); //$NON-NLS-1$
        col += 2;
        mainLeftLegsPanel.add(new JLabel(ACCOUNT_TYPE_LABEL), cell.xy(col, mainLabelRow));
        col += 2;
        mainLeftLegsPanel.add(new JLabel(SOLICITED_LABEL), cell.xy(col, mainLabelRow));
        col += 2;
        mainLeftLegsPanel.add(new JLabel(DISCRETIONARY_LABEL), cell.xy(col, mainLabelRow));
        col += 2;
        if (showRefId)
        {
            mainLeftLegsPanel.add(new JLabel(REF_ID_LABEL), cell.xy(col, mainLabelRow));
            col += 2;
        }

        if (enableCurrencyChoosing)
        {
            mainRightLegsPanel.add(new JLabel(SETTLE_CURRENCY), cell.xy(2, mainLabelRow));
            mainRightLegsPanel.add(new JLabel(" " + FX_RATE_LABEL), cell.xy(4, mainLabelRow)); //$NON-NLS-1$
        }
        // Group headings span their columns: commissions covers 6 to 16, other fees 18 to 22 and
        // settlement totals 24 to 28. Optional headers inside a span leave their column empty
        // rather than shifting the rest.
        mainRightLegsPanel.add(commissionsLabel, cell.xyw(6, topLabelRow, 11));
        if (allowNoCommission)
        {
            mainRightLegsPanel.add(new JLabel(NONE_LABEL), cell.xy(6, mainLabelRow));
        }
        mainRightLegsPanel.add(new JLabel(CENTS_SHARE_LABEL), cell.xy(8, mainLabelRow));
        if (useBasisPoints)
        {
            mainRightLegsPanel.add(new JLabel(BASIS_POINTS_LABEL), cell.xy(10, mainLabelRow));
        }

        mainRightLegsPanel.add(new JLabel(FLAT_FEE_LABEL), cell.xy(12, mainLabelRow));
        mainRightLegsPanel.add(new JLabel(COMMISSION_AMOUNT), cell.xy(14, mainLabelRow));
        if (enableCurrencyChoosing)
        {
            mainRightLegsPanel.add(new JLabel(FLAT_CURRENCY), cell.xy(16, mainLabelRow, "C,C")); //$NON-NLS-1$
        }
        mainRightLegsPanel.add(otherFeesLabel, cell.xyw(18, topLabelRow, 5));
        mainRightLegsPanel.add(new JLabel(FEE_TYPE_LABEL), cell.xy(18, mainLabelRow));
        mainRightLegsPanel.add(new JLabel(FEE_AMOUNT), cell.xy(20, mainLabelRow));
        if (enableCurrencyChoosing)
        {
            mainRightLegsPanel.add(new JLabel(FEE_CURRENCY), cell.xy(22, mainLabelRow, "C,C")); //$NON-NLS-1$
        }
        mainRightLegsPanel.add(settleTotalsLabel, cell.xyw(24, topLabelRow, 5));
        mainRightLegsPanel.add(new JLabel(GROSS_VALUE), cell.xy(24, mainLabelRow));
        mainRightLegsPanel.add(new JLabel(COMM_PLUS_FEES), cell.xy(26, mainLabelRow));
        mainRightLegsPanel.add(new JLabel(NET_MONEY), cell.xy(28, mainLabelRow));
        mainRightLegsPanel.add(new JLabel(TRAILER_LABEL), cell.xy(30, mainLabelRow));
        mainRightLegsPanel.add(new JLabel(DESCRIPTION_LABEL), cell.xy(32, mainLabelRow));
        if (allocNotesSupported)
        {
            mainRightLegsPanel.add(new JLabel(ALLOC_NOTES_LABEL), cell.xy(34, mainLabelRow));
        }

        for (final AllocationLegActionPanel legPanel : legPanelList2)
        {
            appendLegToLayout(legPanel);
        }

        mainLeftLegsPanel.invalidate();
        mainRightLegsPanel.invalidate();

        // Validates the whole frame because adding or removing columns and rows can change the
        // panel's preferred size.
        parentFrame.validate();
        repaint();
    }

    /**
     * Growing appends only the new rows; shrinking removes panels from the end, disposes them and
     * rebuilds the whole layout, since rows are never removed from the grids. Only
     * AllocationAction entries get a panel, so the list can end up shorter than newLegCount.
     */
    private void adjustLegPanels(int newLegCount)
    {
        final int currentCount = legPanelList.size();
        final boolean disableAutoCalculate = isDisableAutoCalculate();
        NeoAction action;

        if (currentCount < newLegCount)
        {
            int legIndex = currentCount;
            for (int j = currentCount; j < newLegCount; j++)
            {
                // When not loading, a missing action j is created and added to the multi action.
                // Its name is j in binary, so leg 5 becomes "101". It stores this panel under
                // attribute 65334 and takes the first group's shares attribute.
                if (!loading)
                {
                    action = this.action.getActionAt(j);
                    if (action == null)
                    {
                        action = new AllocationAction(Integer.toBinaryString(j));
                        final PluginAttributes attributes = action.getAttributes();
                        attributes.put(65334, this);
                        final GroupShares[] groupShares = GroupShares.getSharesPercentGroups(attributes);
                        StringAttribute groupSharesAttribute;
                        groupSharesAttribute = groupShares[0].getAttribute();
                        attributes.put(groupSharesAttribute.getID(), groupSharesAttribute);
                        this.action.addAction(action);
                    }
                }
                else
                {
                    // While loading, only actions already present are used; a missing one gives
                    // null, which the instanceof test below skips.
                    action = this.action.getActionAt(j);
                }
                if (action instanceof AllocationAction)
                {
                    // legIndex counts panels actually created, starting from the current size, so
                    // it stays equal to the panel's position in legPanelList.
                    final AllocationLegActionPanel legPanel = new AllocationLegActionPanel(this, this.action, (AllocationAction) action, parentFrame.getnpAccountList(), unallocatedQty, defaultAvgPrice, disableAutoCalculate,
                            legIndex, originalMessage, null);
                    legIndex++;
                    legPanelList.add(legPanel);
                    appendLegToLayout(legPanel);
                }
            }
            mainLeftLegsPanel.invalidate();
            mainRightLegsPanel.invalidate();
            parentFrame.invalidate();
            parentFrame.validate();
            repaint();
        }
        else if (currentCount > newLegCount)
        {
            for (int row = currentCount - 1; row >= newLegCount; row--)
            {
                final AllocationLegActionPanel legPanel = legPanelList.remove(row);
                legPanel.dispose();
            }
            initLegPanelsLayout(legPanelList);
        }
    }

    /**
     * Adds one row to each grid, grown to fill and rowHeightPerLeg tall, and places the leg's
     * components in that new last row. Legs without a component map add nothing.
     */
    private void appendLegToLayout(AllocationLegActionPanel legPanel)
    {
        if (legPanel == null)
        {
            return;
        }

        final HashMap<AllocateFieldEnum, Component> compMap = legPanel.getFieldComponentMap();
        if ((compMap == null) || (compMap.size() == 0))
        {
            return;
        }

        Component comp = null;

        final FormLayout leftLayout = (FormLayout) mainLeftLegsPanel.getLayout();
        final FormLayout rightLayout = (FormLayout) mainRightLegsPanel.getLayout();
        leftLayout.appendRow(RowSpec.decode("fill:" + rowHeightPerLeg + "px:grow")); //$NON-NLS-1$ //$NON-NLS-2$
        rightLayout.appendRow(RowSpec.decode("fill:" + rowHeightPerLeg + "px:grow")); //$NON-NLS-1$ //$NON-NLS-2$

        int row = leftLayout.getRowCount();
        comp = compMap.get(AllocateFieldEnum.LEG_NUMBER);
        if (comp != null)
        {
            mainLeftLegsPanel.add(comp, cell.xy(2, row));
        }
        comp = compMap.get(AllocateFieldEnum.ACCOUNT_FIELD);
        if (comp != null)
        {
            mainLeftLegsPanel.add(comp, cell.xy(4, row));
        }
        // Left columns advance by 2 only when the component exists, so a leg lacking a field puts
        // the following fields one slot earlier than the headers.
        int column = 6;
        if (payRepEnabled)
        {
            comp = compMap.get(AllocateFieldEnum.PAY_REP_FIELD);
            if (comp != null)
            {
                mainLeftLegsPanel.add(comp, cell.xy(column, row));
                column += 2;
            }
        }
        comp = compMap.get(AllocateFieldEnum.PERCENT_FIELD);
        if (comp != null)
        {
            mainLeftLegsPanel.add(comp, cell.xy(column, row));
            column += 2;
        }
        comp = compMap.get(AllocateFieldEnum.SHARES_FIELD);
        if (comp != null)
        {
            mainLeftLegsPanel.add(comp, cell.xy(column, row));
            column += 2;
        }
        comp = compMap.get(AllocateFieldEnum.AVERAGE_PRICE_FIELD);
        if (comp != null)
        {
            mainLeftLegsPanel.add(comp, cell.xy(column, row));
            column += 2;
        }
        comp = compMap.get(AllocateFieldEnum.EXECUTED_CURRENCY_FIELD);
        if (comp != null)
        {
            mainLeftLegsPanel.add(comp, cell.xy(column, row));
            column += 2;
        }
        comp = compMap.get(AllocateFieldEnum.ACCOUNT_TYPE_FIELD);
        if (comp != null)
        {
            mainLeftLegsPanel.add(comp, cell.xy(column, row));
            column += 2;
        }
        comp = compMap.get(AllocateFieldEnum.SOLICITED_FIELD);
        if (comp != null)
        {
            mainLeftLegsPanel.add(comp, cell.xy(column, row));
            column += 2;
        }
        comp = compMap.get(AllocateFieldEnum.DISCRETIONARY_FIELD);
        if (comp != null)
        {
            mainLeftLegsPanel.add(comp, cell.xy(column, row));
            column += 2;
        }
        if (allocMethodSupported)
        {
            comp = compMap.get(AllocateFieldEnum.METHOD_FIELD);
            if (comp != null)
            {
                mainLeftLegsPanel.add(comp, cell.xy(column, row));
                column += 2;
            }
        }
        if (showRefId)
        {
            comp = compMap.get(AllocateFieldEnum.REF_ID_FIELD);
            if (comp != null)
            {
                mainLeftLegsPanel.add(comp, cell.xy(column, row));
            }
        }

        // The right grid uses fixed columns that match its headers, so a missing component leaves
        // a blank cell rather than shifting the row.
        row = rightLayout.getRowCount();
        if (enableCurrencyChoosing)
        {
            comp = compMap.get(AllocateFieldEnum.SETTLE_CURRENCY_FIELD);
            if (comp != null)
            {
                mainRightLegsPanel.add(comp, cell.xy(2, row));
            }
            comp = compMap.get(AllocateFieldEnum.SETTLE_FX_RATE_FIELD);
            if (comp != null)
            {
                mainRightLegsPanel.add(comp, cell.xy(4, row));
            }
        }
        if (allowNoCommission)
        {
            comp = compMap.get(AllocateFieldEnum.NO_COMMISSION_FIELD);
            if (comp != null)
            {
                ((AbstractButton) comp).setToolTipText(NO_COMMISSION_FEES);
                mainRightLegsPanel.add(comp, cell.xy(6, row, "C,C")); //$NON-NLS-1$
            }
        }

        comp = compMap.get(AllocateFieldEnum.CENTS_SHARE_RADIO);
        if (comp != null)
        {
            ((AbstractButton) comp).setToolTipText(CENTS_SHARE_LABEL);
            mainRightLegsPanel.add(comp, cell.xy(8, row, "C,C")); //$NON-NLS-1$
        }

        if (useBasisPoints)
        {
            comp = compMap.get(AllocateFieldEnum.BASIS_POINTS_RADIO);
            if (comp != null)
            {
                ((AbstractButton) comp).setToolTipText(BASIS_POINTS_LABEL);
                mainRightLegsPanel.add(comp, cell.xy(10, row, "C,C")); //$NON-NLS-1$
            }
        }

        comp = compMap.get(AllocateFieldEnum.FLAT_FEE_RADIO);
        if (comp != null)
        {
            ((AbstractButton) comp).setToolTipText(FLAT_FEE_LABEL);
            mainRightLegsPanel.add(comp, cell.xy(12, row, "C,C")); //$NON-NLS-1$
        }

        // The cents-per-share, basis-point and flat-fee fields all go into the same single cell,
        // so they overlap; which one is visible is left to the leg panel.
        final JPanel commissionAmountPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow")); //$NON-NLS-1$ //$NON-NLS-2$
        mainRightLegsPanel.add(commissionAmountPanel, cell.xy(14, row));

        comp = compMap.get(AllocateFieldEnum.CENTS_SHARE_FIELD);
        if (comp != null)
        {
            commissionAmountPanel.add(comp, cell.xy(1, 1));
        }
        if (useBasisPoints)
        {
            comp = compMap.get(AllocateFieldEnum.BASIS_POINTS_FIELD);
            if (comp != null)
            {
                commissionAmountPanel.add(comp, cell.xy(1, 1));
            }
        }

        comp = compMap.get(AllocateFieldEnum.FLAT_FEE_FIELD);
        if (comp != null)
        {
            commissionAmountPanel.add(comp, cell.xy(1, 1));
        }

        if (enableCurrencyChoosing)
        {
            comp = compMap.get(AllocateFieldEnum.FLAT_FEE_CURRENCY_FIELD);
            if (comp != null)
            {
                mainRightLegsPanel.add(comp, cell.xy(16, row));
            }
        }

        comp = compMap.get(AllocateFieldEnum.OTHER_FEE_TYPE_FIELD);
        if (comp != null)
        {
            mainRightLegsPanel.add(comp, cell.xy(18, row, "C,C")); //$NON-NLS-1$
        }

        // The fee amount stretches, and the optional calculator control sits beside it at its
        // natural width.
        final JPanel feeFieldPanel = new JPanel(new FormLayout("fill:default:grow, default", "fill:18px:grow")); //$NON-NLS-1$ //$NON-NLS-2$
        comp = compMap.get(AllocateFieldEnum.OTHER_FEE_AMOUNT_FIELD);
        if (comp != null)
        {
            feeFieldPanel.add(comp, cell.xy(1, 1));
        }
        comp = compMap.get(AllocateFieldEnum.OTHER_FEE_CALCULATOR);
        if (comp != null)
        {
            feeFieldPanel.add(comp, cell.xy(2, 1));
        }
        mainRightLegsPanel.add(feeFieldPanel, cell.xy(20, row));

        if (enableCurrencyChoosing)
        {
            comp = compMap.get(AllocateFieldEnum.OTHER_FEE_CURRENCY_FIELD);
            if (comp != null)
            {
                mainRightLegsPanel.add(comp, cell.xy(22, row));
            }
        }

        comp = compMap.get(AllocateFieldEnum.VALUE_FIELD);
        if (comp != null)
        {
            mainRightLegsPanel.add(comp, cell.xy(24, row));
        }
        comp = compMap.get(AllocateFieldEnum.TOTAL_COMMISSION_FIELD);
        if (comp != null)
        {
            mainRightLegsPanel.add(comp, cell.xy(26, row));
        }
        comp = compMap.get(AllocateFieldEnum.NET_MONEY_SETTLE_FIELD);
        if (comp != null)
        {
            mainRightLegsPanel.add(comp, cell.xy(28, row));
        }
        comp = compMap.get(AllocateFieldEnum.TRAILING_FIELD);
        if (comp != null)
        {
            mainRightLegsPanel.add(comp, cell.xy(30, row));
        }
        comp = compMap.get(AllocateFieldEnum.DESCRIPTION_FIELD);
        if (comp != null)
        {
            mainRightLegsPanel.add(comp, cell.xy(32, row));
        }
        if (allocNotesSupported)
        {
            comp = compMap.get(AllocateFieldEnum.ALLOC_NOTES_FIELD);
            if (comp != null)
            {
                mainRightLegsPanel.add(comp, cell.xy(34, row));
            }
        }

        // Reapplied to the whole legs panel so the new row's components use the main view's font
        // like the rest.
        View.changeFontStatic(mainLegsPanel, preferredFont);
    }

    public MultiAllocationAction getMultiAction()
    {
        return action;
    }

    /**
     * After resizing, calculateLegAmounts splits the quantity evenly, replacing any hand-entered
     * shares unless auto-calculation is disabled.
     */
    protected void numAllocSpinnerChanged(ChangeEvent e)
    {
        final Number spinValue = (Number) numAllocationsSpinner.getValue();
        numLegPanels = spinValue.intValue();
        adjustLegPanels(numLegPanels);
        calculateLegAmounts();
        clearUnallocatedTrades();
    }

    /**
     * Rounds to the current average-price pattern's maximum fraction digits, so the precision
     * follows initAveragePricePrecisionFormat.
     */
    public double avgPricePrecisionRound(double dValue)
    {
        return Util.strictRound(dValue, avgPriceFormat.getMaximumFractionDigits());
    }

    /**
     * Field 68 as a double, or 0.0 when the field is absent or of another type.
     */
    private double getDefaultAveragePrice()
    {
        double priceValue = 0.0;
        final OEField field = originalMessage.findField(68);
        if (field instanceof OEFieldDouble)
        {
            priceValue = ((OEFieldDouble) field).getDouble();
        }
        return priceValue;
    }

    /**
     * Refreshes the price pattern first. Only when field 68 is a double does it reset the totals
     * field to the full quantity and compute the dollar total, for example 1,000 × 25.50 = 25,500;
     * otherwise defaultAvgPrice keeps its previous value.
     */
    private void setDefaultAveragePrice()
    {
        initAveragePricePrecisionFormat();
        final OEField field = originalMessage.findField(68);
        if (field instanceof OEFieldDouble)
        {
            setTotalShares(unallocatedQty);
            defaultAvgPrice = getDefaultAveragePrice();
            totalDollarAmount = defaultAvgPrice * getTotalShares();
        }
    }

    /**
     * Matches on field 85 of the two messages by equals.
     */
    public boolean isMatchOriginalMessage(OEMessage message)
    {
        final OEField id1 = originalMessage.findField(85);
        final OEField id2 = message.findField(85);
        return id1.equals(id2);
    }

    /**
     * While a reply is pending, the background calendar may already hold the reply's date, or
     * otherwise the last date loaded, before the button shows it.
     */
    protected GregorianCalendar getSettleDate()
    {
        if (isSettlementDateReplyPending)
        {
            return settleDateBackgroundCalendar;
        }

        return settleDateButton.getCalendar();
    }

    protected boolean isEnableCurrencyChoosing()
    {
        return enableCurrencyChoosing;
    }

    protected boolean canOverrideAveragePrice()
    {
        return overrideAvgPrice;
    }

    protected String getAveragePricePrecisionFormat()
    {
        return avgPricePrecisionFormat;
    }

    protected boolean showAllAccounts()
    {
        return showAllAccounts;
    }

    private boolean forceTotalAllocation()
    {
        return forceTotalAllocation;
    }

    public ABCommissionMap getABCommissionMap()
    {
        return abCommissionMap;
    }

    public boolean getLevelingEnabled()
    {
        return levelingEnabled;
    }

    public boolean getLevelingDirty()
    {
        return levelingDirty;
    }

    /**
     * Does nothing unless leveling is enabled. Otherwise it updates the label, replaces field
     * 65097 in the current trade message with the new flag and asks the parent frame to refresh
     * its trade table.
     */
    public void setLevelingDirty(boolean dirty)
    {
        if (levelingEnabled)
        {
            if (dirty)
            {
                levelingStatusLabel.setText(NOT_LEVELED_LABEL);
                levelingStatusLabel.setForeground(Color.RED);
            }
            else
            {
                levelingStatusLabel.setText("Leveled");
                levelingStatusLabel.setForeground(LAFSettings.getLabelFgColor());
            }
            levelingDirty = dirty;
            final OEMessage allocationMessage = action.getTradeMessage();
            if (allocationMessage != null)
            {
                final OEFieldBoolean dirtyField = new OEFieldBooleanDirty(65097, dirty);
                allocationMessage.replaceField(dirtyField);
                parentFrame.updateSelectedTradeTableUnLeveled();
            }
        }
    }

    /**
     * Even split: for example, 1,000 shares over 3 legs gives a base of 333 and a leftover of 1,
     * so the legs get 334, 333 and 333 at 33.33 percent each. With auto-calculation disabled the
     * legs keep their shares and only the totals are recomputed.
     */
    private void calculateLegAmounts()
    {
        final int numPanels = legPanelList.size();
        final int baseQty = unallocatedQty / numPanels;
        int leftoverQty = unallocatedQty % numPanels;
        final double percentage = 1.0 / numPanels * 100.0;
        totalQty = 0;
        final DataSource userData = UserData.getMasterUser();
        boolean bDisabled = false;
        if (userData != null)
        {
            final SettingsCollection setColl = userData.getSettingsCollection(0);
            final SettingsData settingsData = setColl.get("ab.general.autocalc"); //$NON-NLS-1$
            if (settingsData != null)
            {
                bDisabled = settingsData.getBoolean("disabled", false); //$NON-NLS-1$
            }
        }

        int currentQty = 0;
        for (final AllocationLegActionPanel legPanel : legPanelList)
        {
            if (legPanel == null)
            {
                continue;
            }
            currentQty = 0;
            if (!bDisabled)
            {
                currentQty = baseQty;
                if (leftoverQty > 0)
                {
                    currentQty++;
                    leftoverQty--;
                }
                legPanel.setNumShares(currentQty);
                legPanel.setPercentShares(percentage);
                legPanel.setAveragePriceDefault(defaultAvgPrice, true);
            }
            else
            {
                currentQty = legPanel.getNumShares();
            }
            totalQty += currentQty;
        }

        // The percent is derived from shares against the full quantity, so 900 of 1,000 shows 90.
        final double totalPercent = (double) totalQty / unallocatedQty * 100.0;
        setTotalPercent(totalPercent);
        setTotalShares(totalQty);
        setAllocatedText(totalQty);

        processOverAllocation();
    }

    /**
     * Picks the leg that receives leftover shares. It starts from the first leg, even if that leg
     * is skipped, and only a strictly greater value replaces it, so ties go to the earlier leg.
     * With odd-lot preference 1 it compares the fractional part of each leg's unrounded share; for
     * example, at 1,000 shares, 33.37 percent gives 333.7 and beats 66.63 percent with 666.3.
     */
    private AllocationLegActionPanel getHighestPercentageLeg(int oddLotPreference)
    {
        AllocationLegActionPanel returnPanel = legPanelList.get(0);
        if (oddLotPreference == 1)
        {
            // Break tie based on fractional part of un-rounded quantities
            double highestFractional = 0.0;
            for (final AllocationLegActionPanel legPanel : legPanelList)
            {
                if (!legPanel.isMarkedForSkipping())
                {
                    final double percent = legPanel.getPercentShares();
                    final double allocateAmount = unallocatedQty * (percent / 100.0);
                    final int allocateAmountInt = (int) allocateAmount;
                    final double fractional = allocateAmount - allocateAmountInt;
                    if (fractional > highestFractional)
                    {
                        highestFractional = fractional;
                        returnPanel = legPanel;
                    }

                }
            }
        }
        else
        {
            // Break tie based on percentage numbers
            double highestPercent = 0.0;
            for (final AllocationLegActionPanel legPanel : legPanelList)
            {
                if (!legPanel.isMarkedForSkipping())
                {
                    final double percent = legPanel.getPercentShares();
                    if (percent > highestPercent)
                    {
                        highestPercent = percent;
                        returnPanel = legPanel;
                    }

                }
            }
        }
        return returnPanel;
    }

    /**
     * Builds a list of numLegs entries by repeatedly scanning for the highest remaining
     * non-skipped leg, by fractional part when the preference is 1, else by percent; ties keep the
     * earlier leg.
     */
    private List<AllocationLegActionPanel> getlegPanelsSortedbyHighestPercentage(int oddLotPreference)
    {
        final int numLegs = legPanelList.size();
        AllocationLegActionPanel returnPanel = legPanelList.get(0);
        final List<AllocationLegActionPanel> returnList = new ArrayList<AllocationLegActionPanel>(numLegs);
        for (int i = 0; i < numLegs; ++i)
        {
            double highestPercent = 0.0;
            for (final AllocationLegActionPanel legPanel : legPanelList)
            {
                if (!returnList.contains(legPanel) && !legPanel.isMarkedForSkipping())
                {
                    final double percent = legPanel.getPercentShares();
                    if (oddLotPreference == 1)
                    {
                        // Break tie based on fractional part of un-rounded quantities
                        final double allocateAmount = unallocatedQty * (percent / 100.0);
                        final int allocateAmountInt = (int) allocateAmount;
                        final double fractional = allocateAmount - allocateAmountInt;
                        if (fractional > highestPercent)
                        {
                            highestPercent = fractional;
                            returnPanel = legPanel;
                        }
                    }
                    else
                    {
                        // Break tie based on percentage numbers
                        if (percent > highestPercent)
                        {
                            highestPercent = percent;
                            returnPanel = legPanel;
                        }
                    }
                }
            }
            returnList.add(i, returnPanel);
        }
        return returnList;
    }

    /**
     * Counts non-skipped legs whose percent equals the previous non-skipped leg's. The first leg
     * counts because lastPercent starts at 0. The result is true only when that count equals the
     * total leg count, so any skipped leg makes it false. For example, 25, 25, 25, 25 gives 4
     * (true); 50, 25, 25 gives 2 (false).
     */
    private boolean isPrecentageSame()
    {
        final int numLegs = legPanelList.size();
        int samePercentage = 0;
        Double lastPercent = 0.0;
        for (int i = 0; i < numLegs; ++i)
        {
            final AllocationLegActionPanel legPanel = legPanelList.get(i);
            final Double percent = legPanel.getPercentShares();
            if (!legPanel.isMarkedForSkipping())
            {
                if (percent.compareTo(lastPercent) == 0 || lastPercent.compareTo(0.0) == 0)
                {
                    ++samePercentage;
                }
                lastPercent = percent;
            }
        }
        if (samePercentage == numLegs)
        {
            return true;
        }
        return false;
    }

    /**
     * Sums every leg's percent, skipped legs included; anything above 99.01 counts as full, so
     * three legs at 33.33 (99.99) qualify while 99.0 does not.
     */
    private boolean isFullyAllocated()
    {
        boolean isFullyAllocated = false;
        double totalPercent = 0.0d;
        for (final AllocationLegActionPanel legPanel : legPanelList)
        {
            final double percent = legPanel.getPercentShares();
            totalPercent += percent;
            if (totalPercent > 99.01)
            {
                isFullyAllocated = true;
            }
        }
        return isFullyAllocated;
    }

    /**
     * Lot size comes from action attributes 1, 2 or 3 chosen by security type, defaulting to 1;
     * attribute 65173 gives the odd-lot preference. Example: lot 100, 1,050 shares, target 1,050,
     * two legs at 50 percent. The first pass gives 525 → 500 each with 0 remaining; percents are
     * equal but 0 is below a lot; 50 leftover goes to the first leg, giving 550 and 500.
     */
    private void roundLegAmounts(MultiAllocationAction multiAction, int[] targetShares)
    {
        int roundVal = 1;
        int securityType = 3;

        final OEField field = originalMessage.findField(245);
        if (field instanceof OEFieldLong)
        {
            securityType = ((OEFieldLong) field).getInteger();
        }
        IntegerAttribute attribute;
        final PluginAttributes attributes = action.getAttributes();
        switch (securityType)
        {
            case 1:
                attribute = (IntegerAttribute) attributes.get(1);
                break;

            case 2:
                attribute = (IntegerAttribute) attributes.get(2);
                break;

            default:
                attribute = (IntegerAttribute) attributes.get(3);
        }
        if (attribute != null)
        {
            roundVal = attribute.getInteger();
        }

        final IntegerAttribute oddLotRoundingAttribute = (IntegerAttribute) attributes.get(65173);
        final int oddLotRounding = (oddLotRoundingAttribute != null) ? oddLotRoundingAttribute.getInteger() : 0;

        // Less than one lot in total: every leg is zeroed and the whole quantity goes to the
        // preferred leg.
        if (unallocatedQty < roundVal)
        {
            // There are not enough shares to allocate even one lot
            for (final AllocationLegActionPanel legPanel : legPanelList)
            {
                legPanel.setNumShares(0);
            }
            final AllocationLegActionPanel legPanel = getHighestPercentageLeg(oddLotRounding);
            legPanel.setNumShares(unallocatedQty);
        }
        else
        {
            final int numLegs = legPanelList.size();
            final int leftoverQty = unallocatedQty % roundVal;
            final int qtyToAllocate = unallocatedQty - leftoverQty;
            int remainingQty = qtyToAllocate;

            // First pass, rounded the percentages in each legPanel
            for (int i = 0; i < numLegs; ++i)
            {
                final AllocationLegActionPanel legPanel = legPanelList.get(i);
                final double percent = legPanel.getPercentShares();
                final GroupShares groupShares = getGroup(multiAction.getActionAt(i));
                int groupNum = groupShares.getGroupNum();
                if (groupNum <= 0)
                {
                    groupNum = 1;
                }
                final int targetShare = targetShares[groupNum - 1];
                // Each leg takes its group's target share scaled by its percent. Util.round to 10
                // places first, so a product such as 499.99999999 is not rounded down a whole lot
                // below 500.
                final int rounded = roundDown(Util.round(targetShare * percent / 100.0, 10), roundVal); // Because of possible floating point errata
                legPanel.setNumShares(rounded);
                remainingQty -= rounded;
            }

            // The second pass only runs with an odd-lot preference or when all percents are equal;
            // legs are visited by preference order until less than a lot remains.
            if (oddLotRounding != 0 || isPrecentageSame())
            {
                final List<AllocationLegActionPanel> sortedLegs = getlegPanelsSortedbyHighestPercentage(oddLotRounding);

                // Second pass, fill up remaining qty in order of highest Percentage
                for (final AllocationLegActionPanel legPanel : sortedLegs)
                {
                    if (remainingQty < roundVal)
                    {
                        break;
                    }
                    int shares = legPanel.getNumShares();
                    final double roundingThreshold = shares + (roundVal / 2.0);
                    final double totalShares = (legPanel.getPercentShares() / 100) * unallocatedQty;
                    // A leg gains one lot when its exact share exceeds its rounded share by more
                    // than half a lot (lot 1) or at least half a lot (larger lots). With no
                    // odd-lot preference and equal percents, each leg gains one in turn.
                    if (remainingQty > 0 && ((roundVal <= 1 && totalShares > roundingThreshold) || (roundVal > 1 && totalShares >= roundingThreshold) || (oddLotRounding == 0 && isPrecentageSame())))
                    {
                        shares += roundVal;
                        remainingQty -= roundVal;
                    }
                    legPanel.setNumShares(shares);
                }
            }
            // Check if the cumulated percentage of the lots is >99%, and if it is assign the remaining leftoverQty and remainingQty on the account with highest percentage.
            final AllocationLegActionPanel legPanel = getHighestPercentageLeg(oddLotRounding);
            // Only when percents total over 99.01 are the unassigned lots and the sub-lot leftover
            // given to the preferred leg; otherwise they stay unallocated.
            if (isFullyAllocated())
            {
                int shares = legPanel.getNumShares();
                shares += remainingQty + leftoverQty;
                legPanel.setNumShares(shares);
            }
        }
        recalculateTotals();
        clearUnallocatedTrades();

    }

    /**
     * Used after leveling: rounds each leg's current shares down to the lot instead of recomputing
     * from percents, and adds any spare back to the preferred leg. A negative remainder, from
     * leveled legs exceeding the quantity, is counted as 0.
     */
    private synchronized void reRoundLegAmounts(MultiAllocationAction multiAction)
    {
        int roundVal = 1;
        int securityType = 3;

        final OEField field = originalMessage.findField(245);
        if (field instanceof OEFieldLong)
        {
            securityType = ((OEFieldLong) field).getInteger();
        }
        IntegerAttribute attribute;
        final PluginAttributes attributes = action.getAttributes();
        switch (securityType)
        {
            case 1:
                attribute = (IntegerAttribute) attributes.get(1);
                break;

            case 2:
                attribute = (IntegerAttribute) attributes.get(2);
                break;

            default:
                attribute = (IntegerAttribute) attributes.get(3);
        }
        if (attribute != null)
        {
            roundVal = attribute.getInteger();
        }

        final IntegerAttribute oddLotRoundingAttribute = (IntegerAttribute) attributes.get(65173);
        final int oddLotRounding = (oddLotRoundingAttribute != null) ? oddLotRoundingAttribute.getInteger() : 0;

        if (unallocatedQty < roundVal)
        {
            // There are not enough shares to allocate even one lot
            for (final AllocationLegActionPanel legPanel : legPanelList)
            {
                legPanel.setNumShares(0);
            }
            final AllocationLegActionPanel legPanel = getHighestPercentageLeg(oddLotRounding);
            legPanel.setNumShares(unallocatedQty);
        }
        else
        {
            final int leftoverQty = unallocatedQty % roundVal;
            final int qtyToAllocate = unallocatedQty - leftoverQty;
            int remainingQty = qtyToAllocate;

            for (final AllocationLegActionPanel legPanel : legPanelList)
            {
                final int targetShare = legPanel.getNumShares();
                final int rounded = roundDown(targetShare, roundVal);
                legPanel.setNumShares(rounded);
                remainingQty -= rounded;
            }
            final AllocationLegActionPanel legPanel = getHighestPercentageLeg(oddLotRounding);
            // Check if the cumulated percentage of the lots is >99%, and if it is assign the remaining leftoverQty and remainingQty on the account with highest percentage.
            if (isFullyAllocated() && (legPanel != null))
            {
                int shares = legPanel.getNumShares();
                shares += ((remainingQty < 0) ? 0 : remainingQty) + leftoverQty;
                legPanel.setNumShares(shares);
            }
            else if ((legPanel == null) && (remainingQty >= qtyToAllocate) && (legPanelList.size() > 0))
            {
                final AllocationLegActionPanel legPanel1 = legPanelList.get(0);
                int shares = legPanel1.getNumShares();
                shares += ((remainingQty < 0) ? 0 : remainingQty) + leftoverQty;
                legPanel1.setNumShares(shares);
            }
        }
        recalculateTotals();
        clearUnallocatedTrades();

    }

    /**
     * Math.round followed by stepping down acts as a floor: 249.6 becomes 250, then 249, and then
     * the remainder modulo the lot is dropped, giving 200 for a lot of 100. Java's remainder keeps
     * the dividend's sign, so -250 becomes -200, toward zero.
     */
    private int roundDown(double dVal, int nearest)
    {
        int val = Long.valueOf(Math.round(dVal)).intValue();
        while (val > dVal)
        {
            val--;
        }
        final int leftover = val % nearest;
        return val - leftover;
    }

    /**
     * Weighted mean of leg prices: for example, 100 shares at 10.00 and 300 at 10.20 give 4,060 /
     * 400 = 10.15. The plain mean of the prices is shown only when the dollar or share total is
     * zero.
     */
    public void setTotalAveragePrice()
    {
        double totalPrice = 0.0;
        double totalShares = 0.0;
        totalLegDollarAmount = totalDollarAmount;
        if (legPanelList.size() > 0)
        {
            totalLegDollarAmount = 0;
            averagePriceEdited = false;
            final double defaultAveragePrice = getDefaultAveragePrice();
            for (final AllocationLegActionPanel legPanel : legPanelList)
            {
                if (legPanel != null)
                {
                    final double legPrice = legPanel.getLegAveragePrice();
                    if (isAveragePriceEdited(legPrice, defaultAveragePrice))
                    {
                        averagePriceEdited = true;
                    }
                    final double legShares = legPanel.getNumShares();
                    totalLegDollarAmount += (legPrice * legShares);
                    totalPrice += legPrice;
                    totalShares += legShares;
                }
            }
            if (totalPrice != 0.0)
            {
                if (totalAveragePriceField != null)
                {
                    totalPrice = avgPricePrecisionRound(totalPrice / legPanelList.size());
                    totalAveragePriceField.setValue(totalPrice);
                    if ((totalLegDollarAmount != 0.0) && (totalShares != 0.0))
                    {
                        weightedAvgPrice = totalLegDollarAmount / totalShares;
                        final double weightedAvgPriceRounded = avgPricePrecisionRound(weightedAvgPrice);
                        totalAveragePriceField.setValue(weightedAvgPriceRounded);
                    }
                }
            }
        }
        // With price override allowed, observers hear "valid" only if the weighted price equals
        // the message price at 8 decimals or currency choosing is on; without override they always
        // hear "valid".
        if (canOverrideAveragePrice())
        {
            final boolean averagePriceValid = sameAvgPrice(defaultAvgPrice, weightedAvgPrice);
            if (averagePriceValid || enableCurrencyChoosing)
            {
                averagePriceObservable.averagePriceValid();
            }
            else
            {
                averagePriceObservable.averagePriceInvalid();
            }
        }
        else
        {
            averagePriceObservable.averagePriceValid();
        }
    }

    /**
     * Over-allocation is strictly more shares than available; exactly equal counts as not over.
     */
    private void processOverAllocation()
    {
        final boolean overAllocated = totalQty > unallocatedQty;
        if (overAllocated)
        {
            overAllocatedObservable.setOverAllocated(Boolean.TRUE);
        }
        else
        {
            overAllocatedObservable.setOverAllocated(Boolean.FALSE);
        }
    }

    /**
     * Called when the method selection changes, so each leg can re-evaluate whether its price
     * field is editable.
     */
    private void updateEnabledAvgPriceLegs()
    {
        final int numPanels = legPanelList.size();
        for (int j = 0; j < numPanels; j++)
        {
            final AllocationLegActionPanel legPanel = legPanelList.get(j);
            if (legPanel != null)
            {
                legPanel.updateEnabledAvgPriceField();
            }
        }
    }

    public void setTotalPercent(double percent)
    {
        if (totalPercentField != null)
        {
            totalPercentField.setValue(percent);
        }
    }

    public void setTotalShares(int shares)
    {
        if (totalSharesField != null)
        {
            totalSharesField.setValue(shares);
        }
    }

    /**
     * Reads back the value shown in the totals field, so sendAllocations checks what
     * recalculateTotals last displayed.
     */
    public int getTotalShares()
    {
        int returnVal = 0;
        if (totalSharesField != null)
        {
            returnVal = totalSharesField.getInt();
        }
        return returnVal;
    }

    /**
     * Sums the legs' own percents rather than reading the totals field.
     */
    public double getTotalPercent()
    {
        double totalPercent = 0.0;
        for (final AllocationLegActionPanel legPanel : legPanelList)
        {
            if (legPanel != null)
            {
                totalPercent += legPanel.getPercentShares();
            }
        }

        return totalPercent;
    }

    public int getFromAccount()
    {
        return parentFrame.getFromAccount();
    }

    /**
     * Without leveling the percent is derived from shares, so 750 of 1,000 shows 75. With leveling
     * the legs' percents are summed instead, because leveled shares no longer follow the
     * percentages.
     */
    public void recalculateTotals()
    {
        totalQty = 0;
        double totalPercent = 0.0;
        for (final AllocationLegActionPanel legPanel : legPanelList)
        {
            if (legPanel != null)
            {
                totalQty += legPanel.getNumShares();
                totalPercent += legPanel.getPercentShares();
            }
        }
        if (!levelingEnabled)
        {
            totalPercent = (double) totalQty / unallocatedQty * 100.0;
        }
        setTotalPercent(totalPercent);
        setTotalShares(totalQty);
        setAllocatedText(totalQty);
        processOverAllocation();
    }

    public void recalculatePercentage()
    {
        for (final AllocationLegActionPanel legPanel : legPanelList)
        {
            if (legPanel != null)
            {
                final int size = legPanel.getNumShares();
                final double percent = legPanel.getPercentFromShares(size);
                legPanel.setPercentShares(percent);
            }
        }
    }

    /**
     * After leg legIndex is edited, legs after it split what is left evenly and earlier legs keep
     * their values. For example, 1,000 shares over 4 legs with leg 0 set to 400 leaves 600, giving
     * 200 each. If nothing is left, the later legs get 0; editing the last leg changes nothing.
     */
    public void recalculateQtyTotal(int legIndex)
    {
        final int numPanels = legPanelList.size();
        if ((numPanels > 1) && (legIndex + 1 < numPanels))
        {
            int remainingQty = unallocatedQty;
            for (int index = 0; index < legIndex + 1; ++index)
            {
                final AllocationLegActionPanel legPanel = legPanelList.get(index);
                remainingQty -= legPanel.getNumShares();
            }
            final int remainingLegs = numPanels - (legIndex + 1);
            int newQty = 0;
            int remainder = 0;
            if (remainingQty > 0)
            {
                newQty = remainingQty / remainingLegs;
                remainder = remainingQty % remainingLegs;
            }
            for (int index = legIndex + 1; index < numPanels; ++index)
            {
                final AllocationLegActionPanel legPanel = legPanelList.get(index);
                if (remainder > 0)
                {
                    remainder--;
                    legPanel.setNumShares(newQty + 1);
                }
                else
                {
                    legPanel.setNumShares(newQty);
                }
            }
        }
    }

    /**
     * Returns the shares still unallocated, but only when leg percents sum to exactly 100.0; e.g.
     * 333+333+333 at 50/25/25 leaves 1. Percents summing to 99.99 return 0.
     */
    public int getModIf100Percent()
    {
        int totalAllocated = 0;
        double totalPercent = 0.0;
        int remainder = 0;
        for (final AllocationLegActionPanel legPanel : legPanelList)
        {
            if (legPanel != null)
            {
                totalAllocated += legPanel.getNumShares();
                totalPercent += legPanel.getPercentShares();
            }
        }
        if (totalPercent == 100.0)
        {
            remainder = unallocatedQty - totalAllocated;
        }
        return remainder;
    }

    /**
     * Sets the status and whether the parent frame's allocate buttons are enabled. Full allocation
     * is allowed unless an edited price no longer matches the message price, with override allowed
     * and currency choosing off. Over-allocation is blocked. Under-allocation is blocked when
     * total allocation is forced or an edited price mismatches under override.
     */
    public void setAllocatedText(int totalQty)
    {
        final Color fg = LAFSettings.getLabelFgColor();

        boolean bEnable = false;
        boolean percentageChanged = false;
        if (totalQty == unallocatedQty)
        {
            allocatedStatusLabel.setText(FULLY_ALLOCATED_LABEL);
            allocatedStatusLabel.setOpaque(false);
            allocatedStatusLabel.setForeground(fg);
            bEnable = true;

            if (canOverrideAveragePrice() && averagePriceEdited && !sameAvgPrice(defaultAvgPrice, weightedAvgPrice) && !enableCurrencyChoosing)
            {
                bEnable = false;
            }
        }
        else if (totalQty > unallocatedQty)
        {
            allocatedStatusLabel.setText(OVER_ALLOCATED_LABEL);
            allocatedStatusLabel.setOpaque(true);
            allocatedStatusLabel.setBackground(Color.red);
            allocatedStatusLabel.setForeground(Color.white);
        }
        else
        {
            allocatedStatusLabel.setText(UNDER_ALLOCATED_LABEL);
            allocatedStatusLabel.setOpaque(true);
            allocatedStatusLabel.setBackground(new Color(0, 64, 220));
            allocatedStatusLabel.setForeground(Color.white);
            if (canOverrideAveragePrice())
            {
                bEnable = true;
                if (averagePriceEdited && !sameAvgPrice(defaultAvgPrice, weightedAvgPrice) && !enableCurrencyChoosing)
                {
                    bEnable = false;
                }

                if (forceTotalAllocation())
                {
                    bEnable = false;
                }
            }
            else if (!forceTotalAllocation())
            {
                bEnable = true;
            }
        }
        // Legs with an original percent strictly between 0 and 100 whose current percent differs,
        // compared exactly, are highlighted and trigger the note; otherwise every leg's highlight
        // is cleared.
        final List<AllocationLegActionPanel> changedList = legPanelList.stream().filter(lp -> lp.getOriginalPercentShares() > 0.0 && lp.getOriginalPercentShares() < 100.0)
                .filter(lp -> lp.getOriginalPercentShares() != lp.getPercentShares()).collect(Collectors.toList());
        if (changedList.size() > 0)
        {
            percentageNoteLabel.setText(PERCENT_NOTE_LABEL);
            percentageChangedLabel.setText(levelingEnabled ? PERCENT_CHANGED_LEVEL_LABEL : PERCENT_CHANGED_LABEL);
            changedList.forEach(lp -> lp.setPercentBackround(true));
        }
        else
        {
            percentageNoteLabel.setText("");
            percentageChangedLabel.setText("");
            legPanelList.forEach(lp -> lp.setPercentBackround(false));
        }

        enableAllocateButtons(bEnable);
    }

    private void enableAllocateButtons(boolean enable)
    {
        parentFrame.enableAllocateButtons(enable);
    }

    /**
     * Removes the placeholder unallocated trades from the parent's symbol view, when that view
     * exists and holds any.
     */
    public void clearUnallocatedTrades()
    {
        if ((parentFrame != null) && (parentFrame.getSymbolAllocatedView() != null))
        {
            if (parentFrame.getSymbolAllocatedView().containsUnallocatedTrades())
            {
                parentFrame.getSymbolAllocatedView().removeUnallocatedTrades();
            }
        }
    }

    /**
     * Checks totals first: zero shares shows an error, and a short total under forced allocation
     * needs a confirmed Yes. Then each leg's allocation info is built in order with its index and
     * the leg count. A null result stops the loop, so legs before it have already been processed.
     */
    public boolean sendAllocations(int allocationMethod)
    {
        final int numShares = getTotalShares();
        if (numShares == 0)
        {
            JOptionPane.showMessageDialog(this, ZERO_ALLOCATED_WARNING, "Warning", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (numShares < unallocatedQty && forceTotalAllocation())
        {
            final int result = JOptionPane.showConfirmDialog(this, UNDER_ALLOCATED_WARNING, AllocateTradeFrame.ALLOCATE_TITLE, JOptionPane.YES_NO_OPTION);
            StringOut.println(USER_VERIFICATION_PROMPT + UNDER_ALLOCATED_WARNING);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((result == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));
            if (JOptionPane.YES_OPTION != result)
            {
                return false;
            }
        }
        boolean allLegsValid = validateAllLegs(allocationMethod);
        if (allLegsValid)
        {
            final int numPanels = legPanelList.size();
            for (int j = 0; j < numPanels; j++)
            {
                final AllocationLegActionPanel legPanel = legPanelList.get(j);
                if (legPanel != null)
                {
                    final OEMessage allocatedMessage = legPanel.getAllocationInfo(originalMessage, parentFrame.getFromAccount(), false, j, numPanels, true, allocationMethod);
                    if (allocatedMessage == null)
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same checks and per-leg pass as the overload above, but the method comes from the combo
     * through getAllocMethod.
     */
    public boolean sendAllocations()
    {
        final int numShares = getTotalShares();
        if (numShares == 0)
        {
            JOptionPane.showMessageDialog(this, ZERO_ALLOCATED_WARNING, "Warning", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (numShares < unallocatedQty && forceTotalAllocation())
        {
            final int result = JOptionPane.showConfirmDialog(this, UNDER_ALLOCATED_WARNING, AllocateTradeFrame.ALLOCATE_TITLE, JOptionPane.YES_NO_OPTION);
            StringOut.println(USER_VERIFICATION_PROMPT + UNDER_ALLOCATED_WARNING);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((result == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));
            if (JOptionPane.YES_OPTION != result)
            {
                return false;
            }
        }
        final int numPanels = legPanelList.size();
        final int allocationMethod = getAllocMethod();
        boolean allLegsValid = validateAllLegs(allocationMethod);
        if (allLegsValid)
        {
            for (int j = 0; j < numPanels; j++)
            {
                final AllocationLegActionPanel legPanel = legPanelList.get(j);
                if (legPanel != null)
                {
                    final OEMessage allocatedMessage = legPanel.getAllocationInfo(originalMessage, parentFrame.getFromAccount(), false, j, numPanels, true, allocationMethod);
                    if (allocatedMessage == null)
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only checks legs when feature 96 is on and the trade is a future. Method 1 on a bunched
     * message whose exchange lacks average pricing is rejected for a give-up account; the first
     * such leg shows the warning and the check returns false.
     */
    public boolean validateAllLegs(int allocationMethod)
    {
        boolean allLegsValid = true;
        final int numPanels = legPanelList.size();
        if (isFuturesAvgPricingOngiveUpAcctsEnabled() && isFutureOrFutureSpread())
        {
            for (int j = 0; j < numPanels; j++)
            {
                final AllocationLegActionPanel legPanel = legPanelList.get(j);
                if (legPanel != null && allocationMethod == 1 && isBunched(originalMessage) && !isAveragePricingSupported(originalMessage) && accountIsGiveUp(legPanel))
                {
                    JOptionPane.showMessageDialog(this, AllocateAccountPanel.AVG_PRICE_WARNING, "Warning", JOptionPane.ERROR_MESSAGE);
                    allLegsValid = false;
                    return allLegsValid;
                }
            }
            return allLegsValid;
        }
        return allLegsValid;
    }

    /**
     * When feature 86 is off the combo is not shown, so method type 1 is used regardless of its
     * selection.
     */
    public int getAllocMethod()
    {
        int methodType = AllocateAccountPanel.getMethodTypeFromString((String) methodComboBox.getSelectedItem());

        if (!allocMethodSupported)
        {
            methodType = 1;
        }
        return methodType;
    }

    /**
     * Resolves field 29 as an exchange code and asks it; a missing field gives false.
     */
    public boolean isAveragePricingSupported(OEMessage message)
    {
        final OEField exchange = message.findField(29);
        if (exchange != null)
        {
            final int ex = exchange.getDataAsInt();
            final ExchangeCode code = ExchangeCode.getExchangeCodeFromList(ex);
            if (code.isAveragePricingSupported())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The account combo holds ABCommissionInfo items; an empty selection is not a give-up account.
     */
    public boolean accountIsGiveUp(AllocationLegActionPanel legPanel)
    {
        final JComboBox account = legPanel.getAccountCombo();
        if (account != null)
        {
            final ABCommissionInfo info = (ABCommissionInfo) account.getSelectedItem();
            if (info != null && info.isGiveUpAccount())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes each leg's allocation message to the parent's symbol view in leg order, stopping at
     * the first leg that yields none; no zero, under-allocation or leg validation happens here.
     */
    public void showAllocations()
    {
        final int numPanels = legPanelList.size();
        for (int j = 0; j < numPanels; j++)
        {
            final AllocationLegActionPanel legPanel = legPanelList.get(j);
            final int allocationMethod = getAllocMethod();
            if (legPanel != null)
            {
                final OEMessage allocatedMessage = legPanel.getAllocationInfo(originalMessage, parentFrame.getFromAccount(), false, j, numPanels, true, allocationMethod);
                if (allocatedMessage == null)
                {
                    return;
                }
                parentFrame.getSymbolAllocatedView().writeMessage(allocatedMessage);
            }
        }
    }

    /**
     * Frame width becomes the larger of this panel's preferred width plus 24 and the legs panel's
     * plus 60, capped at the screen width; height is kept. The frame is then moved onto the usable
     * screen area: for a screen spanning 0 to 1920, a 600-wide frame at x 1500 moves to 1320, then
     * is clamped to the top-left edges.
     */
    private void packWidth()
    {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        try
        {
            final Dimension scrnsize = toolkit.getScreenSize();
            final Dimension legDim = mainLegsPanel.getPreferredSize();
            final Dimension pref = getPreferredSize();
            final Dimension pDim = parentFrame.getSize();
            pref.width += 24;
            legDim.width += 60;
            pDim.width = pref.width;
            if (pDim.width < legDim.width)
            {
                pDim.width = legDim.width;
            }
            if (pDim.width > scrnsize.width)
            {
                pDim.width = scrnsize.width;
            }
            parentFrame.setSize(pDim);

            final Rectangle dialogBounds = parentFrame.getBounds();
            int x = dialogBounds.x;
            int y = dialogBounds.y;
            final int w = dialogBounds.width;
            final int h = dialogBounds.height;

            final Rectangle screen = ILFrame.getScreenBoundsUseable(x, y);

            if (screen != null)
            {
                if (x + w > screen.x + screen.width)
                {
                    x = screen.x + (screen.width - w);
                }
                if (y + h > screen.y + screen.height)
                {
                    y = screen.y + (screen.height - h);
                }
                if (x < screen.x)
                {
                    x = screen.x;
                }
                if (y < screen.y)
                {
                    y = screen.y;
                }
                if ((x != dialogBounds.x) || (y != dialogBounds.y))
                {
                    parentFrame.setLocation(x, y);
                }
            }
        }
        catch (HeadlessException e)
        {
        }
    }

    /**
     * doClick toggles the button and fires its listener, which calls refreshExpanded; when the
     * state already matches, refreshExpanded is called directly so layout and width are still
     * recomputed.
     */
    public void setExpanded(boolean isExpanded)
    {
        if (expanderButton != null)
        {
            if (isExpanded != expanderButton.isSelected())
            {
                expanderButton.doClick();
            }
            else
            {
                refreshExpanded();
            }
        }
    }

    public boolean isExpanded()
    {
        return expanderButton.isSelected();
    }

    public void refreshExpanded()
    {
        mainRightLegsPanel.setVisible(isExpanded());
        mainRightLegsPanel.invalidate();
        validate();
        packWidth();
    }

    /**
     * Field 245 as an integer, defaulting to 3 when absent, the same default the rounding methods
     * use.
     */
    public int getSecurityType()
    {
        int fieldType = 3;
        final OEField field = originalMessage.findField(245);
        if ((field != null) && (field instanceof OEFieldLong))
        {
            fieldType = ((OEFieldLong) field).getInteger();
        }
        return fieldType;
    }

    /**
     * Field 42 as a string, or an empty string.
     */
    public String getDestination()
    {
        String dest = "";
        final OEField field = originalMessage.findField(42);
        if ((field != null) && (field instanceof OEFieldString))
        {
            dest = ((OEFieldString) field).getString();
        }
        return dest;
    }

    /**
     * Field 29 as an exchange description, or an empty string.
     */
    public String getExchange()
    {
        String exch = "";
        final OEFieldExchange exchange = (OEFieldExchange) originalMessage.findField(29);
        if (exchange != null)
        {
            exch = exchange.getExchangeDescription();
        }
        return exch;
    }

    /**
     * Writes the leg count (65459), method (1233) and settlement date into the multi action, then
     * has each leg write its own action. The first leg error is returned at once, leaving later
     * legs unchanged; null means every leg succeeded. Successful legs also get the method and the
     * leg count under 678.
     */
    public String updateActionFromChanges()
    {
        final int allocationMethod = getAllocMethod();
        final MultiAllocationAction multiAction = action;

        final OrderAttributes attributes = (OrderAttributes) multiAction.getAttributes();
        if (attributes != null)
        {
            final IntegerAttribute numLegsAtt = new IntegerAttribute(65459, legPanelList.size());
            attributes.put(numLegsAtt.getID(), numLegsAtt);

            attributes.put(new IntegerAttribute(1233, allocationMethod));

            saveSettleDate(attributes);
        }

        for (int j = 0; j < legPanelList.size(); j++)
        {
            final AllocationLegActionPanel legPanel = legPanelList.get(j);
            final NeoAction action = multiAction.getActionAt(j);
            if (action instanceof AllocationAction)
            {
                if (legPanel != null)
                {
                    final AllocationAction allocationAction = (AllocationAction) action;
                    final String errorMsg = legPanel.updateActionFromChanges(allocationAction);
                    if (errorMsg == null)
                    {
                        final OrderAttributes legAttributes = (OrderAttributes) allocationAction.getAttributes();
                        legAttributes.put(new IntegerAttribute(1233, allocationMethod));
                        legAttributes.put(new IntegerAttribute(678, legPanelList.size()));
                    }
                    else
                    {
                        return errorMsg;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Like updateActionFromChanges but without the leg-count attribute on the multi action or any
     * error result; each leg also gets a tracking number counting down, so with 3 legs, leg 0 gets
     * 3, leg 1 gets 2 and leg 2 gets 1.
     */
    public void updateActionFromPanel(MultiAllocationAction multiAction)
    {
        final OrderAttributes attributes = (OrderAttributes) multiAction.getAttributes();
        if (attributes != null)
        {
            saveSettleDate(attributes);
        }

        final int allocationMethod = getAllocMethod();
        for (int j = 0; j < legPanelList.size(); j++)
        {
            final AllocationLegActionPanel legPanel = legPanelList.get(j);
            final NeoAction action = this.action.getActionAt(j);
            if (action instanceof AllocationAction)
            {
                if (legPanel != null)
                {
                    final AllocationAction allocationAction = (AllocationAction) action;

                    legPanel.updateActionFromPanel(allocationAction);
                    insertTrackingNumber(allocationAction, (legPanelList.size() - j));

                    final OrderAttributes legAttributes = (OrderAttributes) allocationAction.getAttributes();
                    legAttributes.put(new IntegerAttribute(1233, allocationMethod));
                    legAttributes.put(new IntegerAttribute(678, legPanelList.size()));
                }
            }
        }
    }

    /**
     * Stored under attribute 66, replacing any earlier value.
     */
    private void insertTrackingNumber(NeoAction allocationAction, int trackingNumber)
    {
        if (allocationAction != null)
        {
            final OrderAttributes attributes = (OrderAttributes) allocationAction.getAttributes();
            final IntegerAttribute fromAccountAttribute = new IntegerAttribute(66, trackingNumber);
            attributes.put(fromAccountAttribute.getID(), fromAccountAttribute);
        }
    }

    /**
     * One target per group, stored at index group number minus one. Each is the field 37 quantity
     * times the group percent, floored without an odd-lot preference and rounded with one; for
     * example, 1,005 at 50 percent gives 502 or 503. A missing or non-positive field 37 leaves
     * every target 0.
     */
    private int[] computeTargetAllocationShares(PluginAttributes attributes)
    {
        final GroupShares[] groupShares = GroupShares.getSharesPercentGroups(attributes);
        final int[] targetAllocationShares = new int[groupShares.length];

        final OEMessage message = action.getTradeMessage();
        final OEFieldLong fieldLeaves = (OEFieldLong) message.findField(37);

        final IntegerAttribute oddLotRoundingAttribute = (IntegerAttribute) attributes.get(65173);
        final int oddLotRounding = (oddLotRoundingAttribute != null) ? oddLotRoundingAttribute.getInteger() : 0;

        if ((fieldLeaves != null) && (fieldLeaves.getInteger() > 0))
        {
            final double totalShares = fieldLeaves.getInteger();
            for (final GroupShares share : groupShares)
            {
                final int groupNum = share.getGroupNum();
                final double sharePercent = share.getSharesPercent();
                if (oddLotRounding == 0)
                {
                    targetAllocationShares[groupNum - 1] = (int) (Math.floor(totalShares * (sharePercent / 100.0)));
                }
                else
                {
                    targetAllocationShares[groupNum - 1] = (int) (Math.round(totalShares * (sharePercent / 100.0)));
                }

            }
        }

        return targetAllocationShares;
    }

    /**
     * The earliest pickable date is cleared and then set to the message's date-time. A message
     * field 1221 supplies the settlement date and the method returns false. Otherwise today's date
     * is shown and it returns true to say a date must still be fetched; button and background
     * calendar are set alike.
     */
    private boolean initSettleDate(OEMessage orderMessage)
    {
        settleDateButton.setRestrictCalendar(null, null);
        if (orderMessage != null)
        {
            final OEFieldDateTime field = orderMessage.getDateTime();
            if (field != null)
            {
                final GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(field.getTime());
                settleDateButton.setRestrictCalendar(calendar, null);
            }
        }

        final GregorianCalendar date = new GregorianCalendar();
        boolean needsSettlementDate = true;

        if (orderMessage != null)
        {
            final OEFieldDateTime field = (OEFieldDateTime) orderMessage.findField(1221);

            if (field != null)
            {
                final long timestamp = field.getTime();
                date.setTimeInMillis(timestamp);
                needsSettlementDate = false;
            }
        }

        settleDateButton.setCalendar(date);
        settleDateBackgroundCalendar.setTimeInMillis(date.getTimeInMillis());

        return needsSettlementDate;
    }

    /**
     * Precedence: a date already saved in the action's attribute 1221 wins; failing that, a date
     * in the message is copied into the attributes; only when neither exists is the date requested
     * asynchronously.
     */
    private void loadSettleDate(PluginAttributes attributes)
    {
        final boolean needsSettlementDate = initSettleDate(originalMessage);

        GregorianCalendar date = null;

        final RawAttribute settleDateAttribute = (RawAttribute) attributes.get(1221);
        if (settleDateAttribute != null)
        {
            final OEFieldDateTime field = new OEFieldDateTime(1221, settleDateAttribute.getBytes());
            final long timestamp = field.getTime();
            date = new GregorianCalendar();
            date.setTimeInMillis(timestamp);
        }

        if (date != null)
        {
            settleDateBackgroundCalendar.setTimeInMillis(date.getTimeInMillis());
            settleDateButton.setCalendar(date);
            isSettlementDateReplyPending = false;
        }
        else
        {
            if (needsSettlementDate == false)
            {
                saveSettleDate(attributes);
                isSettlementDateReplyPending = false;
            }
            else if (needsSettlementDate)
            {
                requestSettleDate();
            }
        }
    }

    /**
     * Needs field 29 and the message date-time, else nothing is sent. The previous request is
     * canceled and the new id recorded before sending, so only the newest reply is accepted. After
     * cleanup the listener is null, so no request goes out.
     */
    private void requestSettleDate()
    {
        if (originalMessage != null)
        {
            final OEFieldLong exchangeField = (OEFieldLong) originalMessage.findField(29);
            if (exchangeField != null)
            {
                final OEFieldDateTime dateTimeField = originalMessage.getDateTime();
                if (dateTimeField != null)
                {
                    final long lastRequestID = currentSettlementDateRequest;
                    currentSettlementDateRequest = 0L;
                    if (lastRequestID != 0L)
                    {
                        SettlementDateUtil.cancelRequestSettlementDate(lastRequestID);
                    }

                    // Create a request and set the global so it can only be processed once
                    final Long requestID = SettlementDateUtil.getRequestId();
                    currentSettlementDateRequest = requestID;

                    // Make the request
                    final long timestamp = dateTimeField.getTime();
                    if (settlementDateListener != null)
                    {
                        isSettlementDateReplyPending = true;
                        SettlementDateUtil.requestSettlementDate(requestID, exchangeField.getInteger(), timestamp, settlementDateListener);
                    }
                }
            }
        }
    }

    /**
     * Replies may arrive off the event thread: the background calendar is updated at once and the
     * button only through invokeLater. An error code or a non-positive timestamp turns the button
     * text red, keeping its previous date; either way the pending flag clears on the event thread.
     */
    private class MySettlementDateListener implements SettlementDateUtil.SettlementDateListener
    {
        private AtomicBoolean canceled = new AtomicBoolean(false);

        public void setCanceled()
        {
            canceled.set(true);
        }

        @Override
        public void handleSettlementDateReply(SettlementDateUtil.SettlementDateData data)
        {
            if (canceled.get() == false)
            {
                if (data.getRequestId() == currentSettlementDateRequest)
                {
                    currentSettlementDateRequest = 0L;
                    final long settlementDateTimestamp = data.getSettlementDate();
                    settleDateBackgroundCalendar.setTimeInMillis(settlementDateTimestamp);
                    if ((data.getErrorCode() != 0) || (settlementDateTimestamp <= 0L))
                    {
                        SwingUtilities.invokeLater(() ->
                        {
                            settleDateButton.setForeground(Color.red);
                            isSettlementDateReplyPending = false;
                        });
                    }
                    else
                    {
                        final GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTimeInMillis(settlementDateTimestamp);
                        SwingUtilities.invokeLater(() ->
                        {
                            settleDateButton.setCalendar(calendar);
                            isSettlementDateReplyPending = false;
                        });
                    }
                }
            }
        }
    }

    /**
     * Uses getSettleDate, so a date received while a reply is still pending is saved instead of
     * the button's stale value.
     */
    private void saveSettleDate(PluginAttributes attributes)
    {
        final GregorianCalendar cal = getSettleDate();
        if (cal != null)
        {
            saveSettleDate(attributes, cal.getTimeInMillis());
        }
    }

    /**
     * Encodes the timestamp with setTimeGMT and stores the field's raw bytes under attribute 1221,
     * the form loadSettleDate decodes.
     */
    private void saveSettleDate(PluginAttributes attributes, long settleTimestamp)
    {
        if (attributes != null)
        {
            final OEFieldDateTime field = new OEFieldDateTime(1221L);
            field.setTimeGMT(settleTimestamp);
            final RawAttribute settleDateAttribute = new RawAttribute(1221, field.getData());
            attributes.put(1221, settleDateAttribute);
        }
    }

    /**
     * Built from string attribute 65026 of the action; null when the action or its attributes are
     * null.
     */
    private GroupShares getGroup(NeoAction allocationAction)
    {
        GroupShares retval = null;
        final OrderAttributes attributes = (allocationAction == null) ? null : (OrderAttributes) allocationAction.getAttributes();

        if (attributes != null)
        {
            final StringAttribute groupSharesAtt = (StringAttribute) attributes.get(65026);
            retval = new GroupShares(groupSharesAtt);
        }
        return retval;
    }

    /**
     * Null when the leg has no selected commission info.
     */
    private Integer getPositionAccount(int legIndex)
    {
        Integer positionAccount = null;
        if (legPanelList != null)
        {
            final AllocationLegActionPanel legPanel = legPanelList.get(legIndex);
            final ABCommissionInfo abCommInfo = legPanel.getSelectedAccountCommissionInfo();
            if (abCommInfo != null)
            {
                positionAccount = abCommInfo.getPositionAccountNumber();
            }
        }
        return positionAccount;
    }

    /**
     * A set, so legs sharing an account contribute it once; legs without commission info add null.
     */
    public Set<Integer> getPositionAccounts()
    {
        final HashSet<Integer> accountSet = new HashSet<>();
        for (int i = 0; i < legPanelList.size(); i++)
        {
            final Integer positionAccountNumber = getPositionAccount(i);
            accountSet.add(positionAccountNumber);
        }
        return accountSet;
    }

    /**
     * Setting the spinner under the loading flag resizes through its listener using the action's
     * existing legs; adjustLegPanels is called again for when the value did not change. Each leg
     * is then unskipped and reloaded. Rounding runs when not leveling or when forced, and leveling
     * runs only if the panel is not dirty, before totals and method are refreshed.
     */
    public void updatePanelFromAction(MultiAllocationAction multiAction, boolean doLeveling, boolean doRounding, boolean isOriginalValue)
    {
        if (multiAction != null)
        {
            final PluginAttributes attributes = multiAction.getAttributes();
            if (attributes != null)
            {
                targetShares = computeTargetAllocationShares(attributes);
                loadSettleDate(attributes);

                final IntegerAttribute numLegsAttribute = (IntegerAttribute) attributes.get(65459);
                if (numLegsAttribute != null)
                {
                    final int numLegs = numLegsAttribute.getInteger();
                    loading = true;
                    numAllocationsSpinner.setValue(numLegs);
                    loading = false;

                    adjustLegPanels(numLegs);

                    for (int i = 0; i < numLegs; i++)
                    {
                        final AllocationLegActionPanel legPanel = legPanelList.get(i);
                        legPanel.markForSkipping(false);
                        final GroupShares groupShares = getGroup(multiAction.getActionAt(i));
                        int groupNum = groupShares.getGroupNum();
                        if (groupNum <= 0)
                        {
                            groupNum = 1;
                        }

                        legPanel.updatePanelFromAction(multiAction.getActionAt(i), unallocatedQty, isOriginalValue);
                    }

                    if (!doLeveling || doRounding)
                    {
                        roundLegAmounts(multiAction, targetShares);
                    }

                    if (doLeveling)
                    {
                        if (!levelingDirty)
                        {
                            levelLegAmounts(multiAction, targetShares);
                        }
                    }
                    recalculateTotals();
                }

                final IntegerAttribute methodTypeAttribute = (IntegerAttribute) attributes.get(1233);
                if (methodTypeAttribute != null)
                {
                    methodComboBox.setSelectedItem(AllocateAccountPanel.getMethodStringFromType(methodTypeAttribute.getInteger()));
                }
            }
        }
    }

    private void setEnabledButtons(MultiAllocationAction multiAction, boolean enabled)
    {
        setEnabledAllocationAmnts(multiAction, enabled);
        enableAllocateButtons(enabled);
    }

    /**
     * Disables leg editing and the allocate buttons until doLeveling finishes. It collects each
     * group's distinct positive position accounts, so two legs with one account share a listener.
     * Legs with no account or a group of 0 or less are left out. Each listener captures its
     * group's target and the account's current position.
     */
    private void levelLegAmounts(MultiAllocationAction multiAction, int[] targetShares)
    {

        setEnabledButtons(multiAction, false);
        final PluginAttributes attributes = multiAction.getAttributes();
        if (attributes != null)
        {
            final HashMultimap<Integer, Integer> accountMap = HashMultimap.create();

            final IntegerAttribute numLegsAttribute = (IntegerAttribute) attributes.get(65459);
            if (numLegsAttribute != null)
            {
                final int numLegs = numLegsAttribute.getInteger();
                for (int i = 0; i < numLegs; i++)
                {
                    final NeoAction allocationAction = multiAction.getActionAt(i);

                    final GroupShares groupShares = getGroup(allocationAction);
                    final Integer positionAccount = getPositionAccount(i);

                    if ((positionAccount != null) && (positionAccount > 0) && (groupShares != null) && (groupShares.getGroupNum() > 0))
                    {
                        accountMap.put(groupShares.getGroupNum(), positionAccount);
                    }
                }
            }

            if (symbolListeners != null)
            {
                removeListeners();
            }
            symbolListeners = HashMultimap.create();

            for (final Integer groupNum : accountMap.keySet())
            {
                final Set<Integer> accountNumbers = accountMap.get(groupNum);
                for (final Integer accountNumber : accountNumbers)
                {
                    final SymbolChangedListener listener = new SymbolChangedListener(groupNum, accountNumber, targetShares[groupNum - 1]);
                    symbolListeners.put(groupNum, listener);
                }
            }
            doLeveling(multiAction, targetShares, symbolListeners);
        }
    }

    /**
     * Uses attribute 65459 for the leg count, so it expects legPanelList to hold at least that
     * many panels.
     */
    private void setEnabledAllocationAmnts(MultiAllocationAction multiAction, boolean b)
    {
        if (multiAction != null)
        {
            final PluginAttributes attributes = multiAction.getAttributes();
            if (attributes != null)
            {
                final IntegerAttribute numLegsAttribute = (IntegerAttribute) attributes.get(65459);
                if (numLegsAttribute != null)
                {
                    final int numLegs = numLegsAttribute.getInteger();
                    for (int i = 0; i < numLegs; i++)
                    {
                        final AllocationLegActionPanel legPanel = legPanelList.get(i);
                        legPanel.setEnabledLeveling(b);
                    }
                }
            }
        }
    }

    /**
     * Per group and account leveling state: the group target, the position read from the parent
     * frame (0 if none was found) and a bypass flag. Once bypassed, the account's position no
     * longer counts toward the group's total position.
     */
    class SymbolChangedListener implements NSymbolChangedListener
    {
        Integer accountNumber;
        int groupNum;
        int groupAllocationShares;
        int position;
        int allocationGroupHashKey;
        SymbolAttributeID attributeID;
        boolean byPass = false;

        public boolean isByPass()
        {
            return byPass;
        }

        public void setByPass(boolean byPass)
        {
            this.byPass = byPass;
        }

        private AtomicInteger attempts = new AtomicInteger(0);

        public int getAttempts()
        {
            return attempts.get();
        }

        public int incAttempts()
        {
            return attempts.incrementAndGet();
        }

        public SymbolChangedListener(int groupNum, Integer accountNumber, int shares)
        {
            this.groupNum = groupNum;
            this.accountNumber = accountNumber;
            groupAllocationShares = shares;
            final String symbol = action.getTradeMessage().getSymbol();
            final Integer position = parentFrame.getPosition(accountNumber, symbol);
            if (position != null)
            {
                setPosition(position);
            }
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {

        }

        @Override
        public int getChangeTypeMask()
        {
            return 2;
        }

        public int getGroupNum()
        {
            return groupNum;
        }

        public Integer getAccountNumber()
        {
            return accountNumber;
        }

        public int getGroupAllocationShares()
        {
            return groupAllocationShares;
        }

        public synchronized void setPosition(int position)
        {
            this.position = position;
        }

        public synchronized int getPosition()
        {
            return position;
        }

        public synchronized void setAttributeID(SymbolAttributeID attributeID)
        {
            this.attributeID = attributeID;
        }

        public synchronized SymbolAttributeID getAttributeID()
        {
            return attributeID;
        }

        public int getAllocationGroupHashKey()
        {
            return allocationGroupHashKey;
        }

        public void setAllocationGroupHashKey(int allocationGroupHashKey)
        {
            this.allocationGroupHashKey = allocationGroupHashKey;
        }
    }

    /**
     * Reruns leveling with the stored targets and listeners; before the first levelLegAmounts it
     * does nothing.
     */
    public void reLevel()
    {
        if (this.targetShares != null && action != null && symbolListeners != null)
        {
            doLeveling(action, this.targetShares, symbolListeners);
        }
    }

    /**
     * Each group is retried until doLevelingGroup succeeds or attempts reach the larger of 3 and
     * the listener count across all groups; for example, 2 listeners allow 3 tries, 5 allow 5. A
     * failed try marks a leg skipped and bypasses its listener, so each retry spreads the target
     * over fewer accounts. Buttons are re-enabled afterwards whether or not every group succeeded.
     */
    private void doLeveling(MultiAllocationAction multiAction, int[] targetShares, HashMultimap<Integer, SymbolChangedListener> symbolListeners)
    {
        int maxAttempts = (symbolListeners.size() < 3) ? 3 : symbolListeners.size();

        for (int groupNum = 1; groupNum <= targetShares.length; groupNum++)
        {
            int attempts = 0;
            boolean success = false;
            do
            {
                success = doLevelingGroup(groupNum, multiAction, targetShares, symbolListeners);
                if (success)
                {
                    break;
                }
                else
                {
                    if (++attempts >= maxAttempts)
                    {
                        break;
                    }
                }
            }
            while (true);
        }
        setEnabledButtons(multiAction, true);
    }

    /**
     * The group's total position is taken once, before the loop, so a bypass made in this pass
     * only affects the next attempt; the first failing account ends the pass.
     */
    private boolean doLevelingGroup(int groupNum, MultiAllocationAction multiAction, int[] targetShares, HashMultimap<Integer, SymbolChangedListener> symbolListeners)
    {
        boolean success = true;
        final int totalPosition = getTotalPosition(groupNum);
        for (final SymbolChangedListener listener : symbolListeners.values())
        {
            if (listener.getGroupNum() != groupNum)
            {
                continue;
            }
            final int optimalShares = targetShares[groupNum - 1];
            final int position = listener.getPosition();
            final int account = listener.getAccountNumber();
            if (!updateLegAllocationAmount(multiAction, optimalShares, position, totalPosition, groupNum, account))
            {
                success = false;
                listener.setByPass(true);
                break;
            }
        }
        return success;
    }

    private int getTotalPosition(int groupNum)
    {
        int position = 0;
        for (final SymbolChangedListener listener : symbolListeners.values())
        {
            if (listener.getGroupNum() == groupNum && !listener.isByPass())
            {
                position += listener.getPosition();
            }
        }
        return position;
    }

    /**
     * Previous allocation of the account in this symbol from the main view, or 0 without one.
     */
    private int getPreviousAlloc(String allocationAccount, String symbol)
    {
        int previousAllocAmt = 0;
        if (mainView != null)
        {
            previousAllocAmt = mainView.getAllocationAmt(allocationAccount, symbol);
        }
        return previousAllocAmt;
    }

    /**
     * Each account's desired holding is (side × target + group position + group previous
     * allocations) × its percent share, minus what it already holds. For example, target 1,000
     * over two 50 percent accounts holding 300 and 100: 1,400 × 0.5 = 700, giving 400 and 600.
     * Long legs are clamped to 0..target, short legs to −target..0.
     */
    public boolean updateLegAllocationAmount(MultiAllocationAction multiAction, int optimalShares, int position, int totalPosition, int groupNum, int account)
    {
        boolean valid = true;
        if (multiAction != null)
        {
            final PluginAttributes attributes = multiAction.getAttributes();
            if (attributes != null)
            {
                final String symbol = multiAction.getTradeMessage().getSymbol();

                final IntegerAttribute numLegsAttribute = (IntegerAttribute) attributes.get(65459);
                if (numLegsAttribute != null)
                {
                    final int numLegs = numLegsAttribute.getInteger();

                    // First pass over the group's non-skipped legs gathers total previous
                    // allocations and total percent; the second pass works on the legs whose
                    // position account matches.
                    double totalPercentShares = 0;
                    int totalPreviousAllocationAmt = 0;
                    for (int i = 0; i < numLegs; i++)
                    {
                        final NeoAction allocationAction = multiAction.getActionAt(i);
                        final GroupShares groupShares = getGroup(allocationAction);
                        if (groupShares.getGroupNum() == groupNum)
                        {
                            AllocationLegActionPanel legPanel = legPanelList.get(i);
                            if (!legPanel.isMarkedForSkipping())
                            {
                                final ABCommissionInfo abCommInfo = legPanel.getSelectedAccountCommissionInfo();
                                final String allocationAccount = abCommInfo.getLongName();
                                totalPreviousAllocationAmt += getPreviousAlloc(allocationAccount, symbol);
                                totalPercentShares += legPanel.getPercentShares();
                            }
                        }
                    }

                    for (int i = 0; i < numLegs; i++)
                    {
                        final NeoAction allocationAction = multiAction.getActionAt(i);
                        final GroupShares groupShares = getGroup(allocationAction);
                        final Integer positionAccount = getPositionAccount(i);

                        if ((groupShares.getGroupNum() == groupNum) && (positionAccount != null) && (positionAccount == account))
                        {
                            AllocationLegActionPanel legPanel = legPanelList.get(i);
                            if (!legPanel.isMarkedForSkipping())
                            {
                                final double percentShares = legPanel.getPercentShares();
                                final ABCommissionInfo abCommInfo = legPanel.getSelectedAccountCommissionInfo();
                                final boolean isLong = legPanel.isLong();
                                int side = 1;
                                if (!isLong)
                                {
                                    side = -1;
                                }
                                final String allocationAccount = abCommInfo.getLongName();
                                final int previousAllocationAmt = getPreviousAlloc(allocationAccount, symbol);
                                Double allocationAmt = (((side * optimalShares) + totalPosition + totalPreviousAllocationAmt) * (percentShares / totalPercentShares));
                                allocationAmt = allocationAmt - (position + previousAllocationAmt);
                                if (isLong)
                                {
                                    if (allocationAmt < 0.0)
                                    {
                                        allocationAmt = 0.0;
                                    }
                                    else if (allocationAmt > optimalShares)
                                    {
                                        allocationAmt = (double) optimalShares;
                                    }
                                }
                                else
                                {
                                    if (allocationAmt > 0.0)
                                    {
                                        allocationAmt = 0.0;
                                    }
                                    else if (Math.abs(allocationAmt) > optimalShares)
                                    {
                                        allocationAmt = (double) (side * optimalShares);
                                    }
                                }

                                legPanel = legPanelList.get(i);
                                legPanel.setNumShares(Math.abs(allocationAmt.intValue()));

                                final OrderAttributes legAttributes = (OrderAttributes) allocationAction.getAttributes();
                                if (attributes != null)
                                {
                                    final BooleanAttribute isLeveledAttribute = new BooleanAttribute(65059, true);
                                    legAttributes.put(isLeveledAttribute.getID(), isLeveledAttribute);
                                }
                                // With more than two legs, an account that ends up with nothing or
                                // the wrong side, such as holding 900 of a 1,100 total at 50
                                // percent, is skipped and the call reports failure so the group is
                                // retried without it.
                                if ((isLong && allocationAmt <= 0.0 || !isLong && allocationAmt >= 0.0) && numLegs > 2)
                                {
                                    valid = false;
                                    legPanel.markForSkipping(true);
                                    break;
                                }
                                if (allocationAmt == optimalShares)
                                {
                                    break;
                                }
                            }
                        }
                    }
                    // Re-rounds every leg to lots after each call, including legs of other groups.
                    reRoundLegAmounts(multiAction);
                    return valid;
                }
            }
        }
        return valid;
    }

    public String getCurrency()
    {
        String currency = null;
        final OEField field = originalMessage.findField(348);
        if ((field != null) && (field instanceof OEFieldString))
        {
            currency = ((OEFieldString) field).getString();
        }
        return currency;
    }

    /**
     * Observers of AveragePriceObservable are notified by setTotalAveragePrice; those of
     * OverAllocatedObservable by processOverAllocation.
     */
    public void addAveragePriceObserver(Observer observer)
    {
        averagePriceObservable.addObserver(observer);
    }

    public void deleteAveragePriceObserver(Observer o)
    {
        averagePriceObservable.deleteObserver(o);
    }

    public void addOverAllocatedObserver(Observer observer)
    {
        overAllocatedObservable.addObserver(observer);
    }

    public void deleteOverAllocatedObserver(Observer o)
    {
        overAllocatedObservable.deleteObserver(o);
    }

    /**
     * Scrollable content panel for the legs. The viewport asks for rowHeightPerLeg times the leg
     * count, at most MAX_VISIBLE_LEG_PANELS rows: with 20-pixel rows, 4 legs give 80 and 15 legs
     * give 200. With no legs it returns null. It does not track the viewport in either direction,
     * so scroll bars appear instead of squeezing the grids.
     */
    private class ScrollableJPanel extends JPanel implements Scrollable
    {

        private static final double BLOCK_FACTOR = 0.97;

        ScrollableJPanel(LayoutManager layout)
        {
            super(layout);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize()
        {
            Dimension pref = null;
            final int count = legPanelList.size();
            if (count > 0)
            {
                pref = mainLegsPanel.getPreferredSize();
                if (count < MAX_VISIBLE_LEG_PANELS)
                {
                    pref.height = rowHeightPerLeg * count;
                }
                else
                {
                    pref.height = rowHeightPerLeg * MAX_VISIBLE_LEG_PANELS;
                }
            }
            return pref;
        }

        /**
         * Paging moves 97 percent of the width horizontally and the visible height minus one row
         * vertically, so a row stays in view; e.g. 200 − 20 = 180.
         */
        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            int result = 0;
            switch (orientation)
            {
                case SwingConstants.HORIZONTAL:
                    result = (int) (visibleRect.width * BLOCK_FACTOR);
                    break;
                case SwingConstants.VERTICAL:
                    result = visibleRect.height - rowHeightPerLeg;
                    break;
            }
            return result;
        }

        @Override
        public boolean getScrollableTracksViewportHeight()
        {
            return false;
        }

        @Override
        public boolean getScrollableTracksViewportWidth()
        {
            return false;
        }

        /**
         * Arrow scrolling moves 30 pixels horizontally or one leg row vertically.
         */
        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            int result = 0;
            switch (orientation)
            {
                case SwingConstants.HORIZONTAL:
                    result = 30;
                    break;
                case SwingConstants.VERTICAL:
                    result = rowHeightPerLeg;
                    break;
            }
            return result;
        }
    }

    /**
     * Reads the "disabled" flag of the "ab.general.autocalc" settings, false when absent; new leg
     * panels receive it at creation.
     */
    private boolean isDisableAutoCalculate()
    {
        boolean disable = false;
        final DataSource userData = UserData.getMasterUser();
        if (userData != null)
        {
            final SettingsCollection setColl = userData.getSettingsCollection(0);
            final SettingsData settingsData = setColl.get("ab.general.autocalc"); //$NON-NLS-1$
            if (settingsData != null)
            {
                disable = settingsData.getBoolean("disabled", false); //$NON-NLS-1$
            }
        }
        return disable;
    }

    /**
     * Builds a line such as "SIDE  1,000  SYMBOL  25.50  ACCOUNT", with two spaces between parts,
     * from trade type, quantity, symbol, field 68 and field 145, else field 24. A missing symbol
     * blanks the label. The label must already have a parent, since its parent is validated.
     */
    private void updateTradeSummary(OEMessage message)
    {
        final String symbol = message.getSymbol();
        if (symbol == null)
        {
            tradeSummaryLabel.setText("");
        }
        else
        {
            final StringBuilder builder = new StringBuilder();

            final int tradeTypeId = message.getTradeType();
            String side = "";
            final TradeType tt = TradeType.fromValue(tradeTypeId);
            if (tt != null)
            {
                side = tt.getName().toUpperCase();
            }
            final int qty = message.getNumShares();
            final String qtyStr = formatQty.format(qty);
            builder.append(side).append("  ").append(qtyStr).append("  ").append(symbol);

            final Double avgPrice = message.getDoubleValue(68);
            if (avgPrice != null)
            {
                final String avgPriceStr = avgPriceFormat.format(avgPrice);
                builder.append("  ").append(avgPriceStr);
            }

            final String accountShort = message.getString(145);
            final String account = message.getString(24);
            if (accountShort != null)
            {
                builder.append("  ").append(accountShort);
            }
            else if (account != null)
            {
                builder.append("  ").append(account);
            }

            tradeSummaryLabel.setText(builder.toString());
            tradeSummaryLabel.invalidate();
            tradeSummaryLabel.getParent().validate();
            tradeSummaryLabel.getParent().repaint();
        }
    }

    /**
     * Property "oe.default.decimal.precision" picks a pattern for 1 to 9 digits; any other value,
     * or no default set, keeps the nine-digit pattern.
     */
    private void initAveragePricePrecisionFormat()
    {
        String formatPattern = OEFieldDouble.DECIMAL_PRECISION_NINE;
        final OrderDefaultSet orderDefaultSet = getOrderDefaultSet(originalMessage);
        if (orderDefaultSet != null)
        {
            final int precision = orderDefaultSet.getIntProperty("oe.default.decimal.precision", 9); //$NON-NLS-1$
            switch (precision)
            {
                case 1:
                    formatPattern = OEFieldDouble.DECIMAL_PRECISION_ONE;
                    break;
                case 2:
                    formatPattern = OEFieldDouble.DECIMAL_PRECISION_TWO;
                    break;
                case 3:
                    formatPattern = OEFieldDouble.DECIMAL_PRECISION_THREE;
                    break;
                case 4:
                    formatPattern = OEFieldDouble.DECIMAL_PRECISION_FOUR;
                    break;
                case 5:
                    formatPattern = OEFieldDouble.DECIMAL_PRECISION_FIVE;
                    break;
                case 6:
                    formatPattern = OEFieldDouble.DECIMAL_PRECISION_SIX;
                    break;
                case 7:
                    formatPattern = OEFieldDouble.DECIMAL_PRECISION_SEVEN;
                    break;
                case 8:
                    formatPattern = OEFieldDouble.DECIMAL_PRECISION_EIGHT;
                    break;
                case 9:
                    formatPattern = OEFieldDouble.DECIMAL_PRECISION_NINE;
                    break;
            }
        }
        avgPricePrecisionFormat = formatPattern;
        avgPriceFormat.applyPattern(formatPattern);
    }

    /**
     * Looks first for the set keyed by the message's exchange in field 29, then by field 787,
     * falling back to field 19; null when none is found or no defaults are loaded.
     */
    private OrderDefaultSet getOrderDefaultSet(OEMessage message)
    {
        if (message == null)
        {
            return null;
        }

        final OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults == null)
        {
            return null;
        }

        String lookupKey = null;
        OrderDefaultSet orderDefaultSet = null;

        final Long exchangeID = message.getLongValue(29);
        if (exchangeID != null)
        {
            lookupKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchangeID.intValue());
            if (lookupKey != null)
            {
                orderDefaultSet = oeDefaults.getOrderDefaultSet(lookupKey);
            }
        }

        // Otherwise, get the default set with the user
        if (orderDefaultSet == null)
        {
            lookupKey = message.getString(787);
            if (lookupKey == null)
            {
                lookupKey = message.getString(19);
            }
            if (lookupKey != null)
            {
                orderDefaultSet = oeDefaults.getOrderDefaultSet(lookupKey);
            }
        }

        return orderDefaultSet;
    }

    private boolean isFutureOrFutureSpread()
    {
        final int securityType = getSecurityType();
        return (securityType == 1) || (securityType == 4);
    }

    /**
     * Compares at 8 decimals, while isAveragePriceEdited compares at 12, so a price differing only
     * beyond the eighth decimal counts as edited yet still matching.
     */
    private boolean sameAvgPrice(double avgPrice1, double avgPrice2)
    {
        final double avgPrice1b = Util.strictRound(avgPrice1, 8);
        final double avgPrice2b = Util.strictRound(avgPrice2, 8);
        return (avgPrice1b == avgPrice2b);
    }

    private boolean isAveragePriceEdited(double avgPrice1, double avgPrice2)
    {
        final double avgPrice1b = Util.strictRound(avgPrice1, 12);
        final double avgPrice2b = Util.strictRound(avgPrice2, 12);
        return (avgPrice1b != avgPrice2b);
    }

    public boolean isFuturesAvgPricingOngiveUpAcctsEnabled()
    {
        return UserData.getMasterUser().isFeatureEnabled(96);
    }

    /**
     * Static so that callers elsewhere can test a message without a panel; true for a "Bunched" or
     * "Multiple" status or the auto-bunched flag.
     */
    public static boolean isBunched(OEMessage message)
    {
        return (isBunchedOriginal(message) || isAutoBunchedOrder(message));
    }

    private static boolean isBunchedOriginal(OEMessage message)
    {
        final OEField field = message.findField(65325);
        if (field != null)
        {
            final String status = field.getDataAsString();
            if (status != null && (status.equalsIgnoreCase("Bunched") || status.equalsIgnoreCase("Multiple"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                return true;
            }

        }
        return false;
    }

    /**
     * Field 1772 as a boolean; absent or another field type gives false.
     */
    public static boolean isAutoBunchedOrder(OEMessage message)
    {
        boolean isAutoBunched = false;
        final OEField field = message.findField(1772);
        if (field instanceof OEFieldBoolean)
        {
            isAutoBunched = ((OEFieldBoolean) field).getBoolean();
        }
        return isAutoBunched;
    }

    public AllocateTradeActionFrame getParentFrame()
    {
        return parentFrame;
    }


}
