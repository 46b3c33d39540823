package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.rentazo.event.EREventListener;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsSyntheticSymbolHandler;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;

public class PairsTicket extends View
        implements PairsViewID, NSymbolChangedListener, LinkedComponent, PairsConstants,
        LinkButtonChangedListener, ChangeListener
{
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);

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
     * This is the scaled pixel size. If deriveSize(1) returns 2, the layout spec becomes "2px".
     */
    private static final int ROW_SPACING = ScaleUtil.deriveSize(1);
    private static final String ROW_SPACING_SPEC = ROW_SPACING + "px";

    /**
     * These arrays are static and shared by every ticket, so they must not be modified.
     */
    private static final LAFOrderColors.SideEnum[] buySideToggleValues =
        {LAFOrderColors.SideEnum.BUY, LAFOrderColors.SideEnum.BUYCOVER};
    private static final LAFOrderColors.SideEnum[] sellSideToggleValues =
        {LAFOrderColors.SideEnum.SELL, LAFOrderColors.SideEnum.SELLSHORT};
        
    private static final LAFOrderColors.SideEnum[] buyCoverTargetSideValues = {LAFOrderColors.SideEnum.BUYCOVER};
    private static final LAFOrderColors.SideEnum[] sellShortTargetSideValues = {LAFOrderColors.SideEnum.SELLSHORT};
        
    private CellConstraints cell = new CellConstraints();

    private PairsFrame parentFrame = null;
    private PairsClickTicketFrame parentClickFrame = null;
    private PairsViewID pairsViewID = null;
    private PairsViewType pairsViewType = null;
    private PairsTicketPrefs prefs = null;

    private PairsToolBar pairsToolBar = null;
    private ReferenceIDPanel refIDPanel = null;
    private AccountPanel accountPanel = null;
    private ClearingBkrPanel clearingBkrPanel = null;

    private HeaderPanel headerPanel = null;
    private ExecuteOrderPanel executeOrderPanel = null;
    private ActivationRulePanel activationRulePanel = null;
    private OrderSummaryPanel orderSummaryPanel = null;
    private TargetSummaryPanel targetSummaryPanel = null;

    private JPanel pairsQWPanel = null;
    private PairsQW pairsQW = null;

    private JPanel mainPanel = null;
    private JPanel mainStylePanel = null;

    private final List<LegInfo> legList = new ArrayList<LegInfo>();
    private final BasketInfo basketInfo = new BasketInfo();

    private PairsSizeCalculator pairsSizeCalculator = null;

    private ShowWhat showWhat = new ShowWhat();

    private JCheckBox sizingCheckbox = new JCheckBox("ABCabc");

    private JSplitPane pairsLookupSplitPane = null;
    /**
     * -1 marks that no divider position has been saved.
     */
    private int pairsLookupSplitLocation = -1;
    private JPanel pairsLookupPanel = null;
    private JScrollPane pairsLookupScroll = null;

    private PairsLookupBar pairsLookupBar = null;

    private UpdateQuotesTimer updateQuotesTimer = new UpdateQuotesTimer();

    private final PairsViewParams origViewParams;
    private PairsViewParams currentViewParams = null;

    private MonitoredPair currentPair = null;
    private PairsSyntheticSymbolHandler currentStrategy = null;
    private final PairsScriptData pairsRuleData = new PairsScriptData();

    private SettleTypePanel settleTypePanel = new SettleTypePanel();

    private PairsOEChangeOrderMessage pairsChangeOrderMsg = null;
    private PairsTargetOrderMessage pairsTargetMsg = null;

    private String lastDestination = null;
    private String lastStrategy = null;
    private AlgoStrategyPairsXml algoStrategy = null;
    private AlgoDestination algoDestination = null;
    private AlgoStrategyViewPairsXml algoStrategyView = null;

    private final List<String> basketFieldNames = new ArrayList<String>();
    private final List<String> legFieldNames = new ArrayList<String>();

    private final List<String> basketRuleFieldNames = new ArrayList<String>();
    private final List<String> legRuleFieldNames = new ArrayList<String>();

    private final HashMap<String , String> ruleToParameterNameMap = new HashMap<String , String>();
    private final HashMap<String , String> ruleToDisplayLabelMap = new HashMap<String , String>();
    
    private MPairSaveSettings mpairSaveAll = MPairSaveSettings.saveAllInstance();   

    private CycleWindowListener cycleWindowListener;

    private int layoutAccountNumberLeg1 = 0;
    private int layoutAccountNumberLeg2 = 0;

    private boolean ignoreHasChanges = false;
    private boolean loading = false;
    
    private boolean qwFieldWidthSet = false;
    
    private boolean initialLoadComplete = false;
    private int initialLoadSymbolCompleteCount = 0;

    private OEFieldDestination prevExchangeCheckDestination = null;
    private SymbolData prevExchangeCheckSymbolLeg1 = null;
    private SymbolData prevExchangeCheckSymbolLeg2 = null;

	private AtomicBoolean disposed = new AtomicBoolean(false);
    
    /**
     * The multi-account setting is read once, when the ticket is built.
     */
    private AtomicBoolean isMultiAccount = new AtomicBoolean(PairsUtil.isMultiAccount());

    /**
     * The counter belongs to this ticket and is seeded from the clock. IDs strictly increase
     * within this ticket: with a seed of 1000, the first ID is 1001.
     */
    private AtomicLong pairIDs = new AtomicLong(System.currentTimeMillis());
    private long pairID = 0l;

    /**
     * Read once from the system property, for example -DdebugPairs=true.
     */
    private static final boolean debugPairs = Boolean.getBoolean("debugPairs");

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

    private void init(PairsViewParams pairsViewParams, PairsTicketPrefs prefs)
    {
        currentViewParams = pairsViewParams;
        this.prefs = prefs;
        pairsViewType = pairsViewParams.getViewType();
        
        // The first ID is taken before any leg or component exists.
        updatePairID();

        // The second leg gets the two side arrays in the opposite order, so the legs start on
        // opposite sides.
        legList.add(new LegInfo(0, 1, 2, buySideToggleValues, sellSideToggleValues));    // 1 indexed
        legList.add(new LegInfo(1, 2, 1, sellSideToggleValues, buySideToggleValues));    // 1 indexed

        pairsSizeCalculator = new PairsSizeCalculator(this);
        // The calculator reads the size spinners of both legs, so it must be set up after both
        // LegInfo objects are created.
        pairsSizeCalculator.setLegSizeFields(legList.get(0).sizeSpinner, legList.get(1).sizeSpinner);

        // setPairsPrefs uses mainPanel, pairsLookupSplitPane, executeOrderPanel and refIDPanel,
        // which all start null, so it must run after initComponents.
        initComponents();
        setPairsPrefs(prefs);
        initListeners();
        loadFrom(pairsViewParams);
        // The timer starts only after loadFrom, so its first ticks see the loaded state.
        updateQuotesTimer.start();
        setInitialFocus();
    }
    
    private void setPairsViewParams(PairsViewParams viewParams)
    {
        if(viewParams == null)
            viewParams = PairsViewParams.getDefaultTicketInstance();

        // A replacement params object inherits close-on-send from the params the ticket was built
        // with. The identity check skips copying a value onto itself. A null argument is first
        // replaced by the default ticket params.
        if(origViewParams != null && origViewParams != viewParams)
            viewParams.setCloseOnSend(origViewParams.isCloseOnSend());

        currentViewParams = viewParams;
    }

    private void loadFrom(PairsViewParams viewParams)
    {
        // Both markers are reset on every load, so completion is tracked again from zero for each
        // load.
        initialLoadComplete = false;
        initialLoadSymbolCompleteCount = 0;
        // TARGET_TICKET and TARGET_UNWIND_TICKET share one loader. Any other type, including null,
        // falls through to the default ticket.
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

        // This is queued behind any events the loaders posted to the event dispatch thread, so the
        // load is marked complete only after those events have run.
        SwingUtilities.invokeLater(() -> setInitialLoadComplete());
    }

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

    public void handlePairsPrefsActionComplete(PairsTicketPrefs prefs)
    {
        // Exactly one of the two parent frames is set, depending on which constructor ran.
        if(parentFrame != null)
            parentFrame.setPairsPrefs(prefs);
        else if(parentClickFrame != null)
            parentClickFrame.setPairsPrefs(prefs);
    }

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

    public void linkButtonChanged(LinkButton linkButton, int newValue)
    {
        pairsQW.setLinkedState(newValue);
    }

    public void linkButtonHide()
    {
        pairsQW.setLinkedState(0);
    }

    public void updateSideAfterSend(int legIndex, int side, String shortLocate)
    {
        // These public updates may arrive off the event dispatch thread. The disposed check runs
        // when the task executes, because the ticket can be disposed after the task is queued.
        SwingUtilities.invokeLater(() -> {
        	if(isNotDisposed()) legList.get(legIndex).updateSideAfterSend(side, shortLocate);
        });
    }

    public void changeTicketUpdateLegQtyValues(int legNumber, int legOrigQty, int legLvsQty, int completedQty)
    {
        SwingUtilities.invokeLater(() -> {
        	if(isNotDisposed()) orderSummaryPanel.updateLegQuantityValues(legNumber, legOrigQty, legLvsQty, completedQty);
        });
    }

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

    public void updateTargetSummary(PairsOrderData pairsData)
    {
        // The ticket type is checked on the caller's thread, before scheduling, so non-target,
        // non-change tickets never queue an update.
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

    private void updateShowLegQuotes(boolean isShowing)
    {
        showWhat.showLegQuotesMenuItem.setSelected(isShowing);

        // Removing first keeps the panel from being added twice. Removing a component that is not
        // a child has no effect, so this is also fine when the panel is hidden.
        mainPanel.remove(pairsQWPanel);
        // The quote panel is shown only when market data is enabled and the preference is on.
        if(isMarketDataEnabled() && isShowing)
        {
            View.changeFontStatic(pairsQWPanel, prefs.getViewFont());
            mainPanel.add(pairsQWPanel, BorderLayout.SOUTH);
        }
        mainPanel.invalidate();
        mainPanel.validate();
        repaint();
    }

    private void updateShowActivationRule(boolean isShowing)
    {
        showWhat.showActivationRuleMenuItem.setSelected(isShowing);
        executeOrderPanel.showRuleButton.updateIcon();
        activationRulePanel.setVisible(isShowing);
        mainPanel.invalidate();
        mainPanel.validate();
        repaint();
    }

    private void updateShowCalculator(boolean isShowing)
    {
        showWhat.showNotionalMenuItem.setSelected(isShowing);
        pairsSizeCalculator.setPairsPrefs(prefs);
    }

    private void updateShowPairsLookup(boolean show)
    {
        showWhat.showLookupMenuItem.setSelected(show);

        // A parent means the split pane is currently in the hierarchy. The divider position is
        // saved only while the pane is on screen.
        boolean wasShowing = pairsLookupSplitPane.getParent() != null;
        if(wasShowing && pairsLookupSplitPane.isShowing())
            pairsLookupSplitLocation = pairsLookupSplitPane.getDividerLocation();

        if(wasShowing != show)
        {
            if(!show)
            {
                // When hiding, mainPanel goes straight back into the center of this view.
                remove(pairsLookupSplitPane);
                add(mainPanel, BorderLayout.CENTER);
            }
            else if(show && !isChangeTicket())
            {
                View.changeFontStatic(pairsLookupPanel, prefs.getViewFont());
                // setRightComponent moves mainPanel out of its current parent into the split pane.
                pairsLookupSplitPane.setRightComponent(mainPanel);
                add(pairsLookupSplitPane, BorderLayout.CENTER);
                // -1 means no position has been saved yet, so the split pane keeps its own default
                // divider location.
                if(pairsLookupSplitLocation != -1)
                    pairsLookupSplitPane.setDividerLocation(pairsLookupSplitLocation);
            }
        }
        pairsLookupBar.invalidate();
        validate();
        repaint();
    }

    private void setCurrentFont(Font font)
    {
        // Fonts that came from look-and-feel defaults (FontUIResource) and null are ignored. Only
        // an explicitly chosen font is applied.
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

    public boolean isSetup()
    {
        return headerPanel.isSetup();
    }

    public boolean isUnwind()
    {
        // Unwind is defined as "not setup", so the header's setup flag alone drives both.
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
    
    private boolean isNotDisposed() {
    	return !disposed.get();
    }
    
    public void dispose() {
        cleanup();
    }

    private class CycleWindowListener extends EREventListener
    {
        public CycleWindowListener(Object target)
        {
            super(target);
        }

        public void doEvent(EventObject event)
        {
            // Cycle events posted by this ticket are ignored, so it does not react to its own
            // symbol changes.
            if(event instanceof CycleEventManager.CycleWindowEvent && event.getSource() != PairsTicket.this)
            {
                new InvokeLater(event)
                {
                    public void run()
                    {
                        // The event is read back from getObject inside run rather than taken from
                        // the outer variable.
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
         * javax.swing.Timer repeats by default and fires on the event dispatch thread, so
         * actionPerformed can touch Swing components directly.
         */
        private Timer timer = new Timer(100, this);
        private AtomicBoolean hasChanges = new AtomicBoolean(false);

        UpdateQuotesTimer() {}

        public void stop()
        {
            // Both start and stop tolerate a null timer.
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
            // compareAndSet clears the flag before the refresh runs, so a change flagged while
            // updateRuleFields is running is kept for the next tick instead of being lost. If no
            // pair is loaded, the flag is still cleared, so that change is dropped without a
            // refresh.
            if(hasChanges.compareAndSet(true, false) && currentPair != null)
                updateRuleFields();
            // This runs on every tick, whether or not changes were flagged, so the lookup bar
            // decides for itself whether its quotes need refreshing.
            pairsLookupBar.updateQuotesIfNeeded();
        }
    }
}
