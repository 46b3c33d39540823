package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.dob.DepthOfBook;
import com.rentazo.fa.data.mm.MMEntryGrouper;
import com.rentazo.fa.data.mm.MMSubCollectionData;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ArrowIcon;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * Swing table model for the MM view. Each column is named by an int ID, and the ID arrays below
 * hold the column sets for split (bid/ask) and combined layouts. Bid and ask view entries, sort
 * buffers and the auto-suppress timer tasks are kept apart per side.
 */
public class MMViewModel extends AbstractTableModel {
    /**
     * This must stay above every constant that calls getString. Static fields are initialized in
     * textual order, so moving it lower would leave it null while they load and make class
     * initialization fail.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String SOFTWARE_VERSION_LID = "Software_Version";
    public static final String FIELD_ID_VERSION_LID = "Field_Version";
    public static final String FIELD_ID_VERSION = "3";

    public static final String BID_ID_STRING = theStringBundle.getString("MMVM_BidIDString");
    public static final String BID_PRICE_STRING = theStringBundle.getString("MMVM_BidPriceString");
    public static final String BID_SIZE_STRING = theStringBundle.getString("MMVM_BidSizeString");
    public static final String BID_TIME_STRING = theStringBundle.getString("MMVM_BidTimeString");
    public static final String BID_TOTALS_STRING = theStringBundle.getString("MMVM_BidTotalsString");
    public static final String BID_ORDER_SIZE_STRING = theStringBundle.getString("MMVM_BidOrderSizeString");
    public static final String BID_NUM_ORDERS_STRING = theStringBundle.getString("MMVM_BidNumOrdersString");
    public static final String BID_AVG_PX_STRING = theStringBundle.getString("MMVM_BidAvgPxString");
    public static final String ASK_ID_STRING = theStringBundle.getString("MMVM_AskIDString");
    public static final String ASK_PRICE_STRING = theStringBundle.getString("MMVM_AskPriceString");
    public static final String ASK_SIZE_STRING = theStringBundle.getString("MMVM_AskSizeString");
    public static final String ASK_TIME_STRING = theStringBundle.getString("MMVM_AskTimeString");
    public static final String ASK_TOTALS_STRING = theStringBundle.getString("MMVM_AskTotalsString");
    public static final String ASK_ORDER_SIZE_STRING = theStringBundle.getString("MMVM_AskOrderSizeString");
    public static final String ASK_NUM_ORDERS_STRING = theStringBundle.getString("MMVM_AskNumOrdersString");
    public static final String ASK_AVG_PX_STRING = theStringBundle.getString("MMVM_AskAvgPxString");
    public static final String BID_CP_STRING = theStringBundle.getString("MMVM_CPBidString");
    public static final String ASK_CP_STRING = theStringBundle.getString("MMVM_CPAskString");
    public static final String BID_CQ_STRING = theStringBundle.getString("MMVM_CQBidString");
    public static final String ASK_CQ_STRING = theStringBundle.getString("MMVM_CQAskString");
    public static final String BID_IP_STRING = theStringBundle.getString("MMVM_IPBidString");
    public static final String ASK_IP_STRING = theStringBundle.getString("MMVM_IPAskString");
    public static final String BID_IQ_STRING = theStringBundle.getString("MMVM_IQBidString");
    public static final String ASK_IQ_STRING = theStringBundle.getString("MMVM_IQAskString");
    public static final String COMBINED_ID_STRING = theStringBundle.getString("MMVM_CombinedIDString");
    public static final String COMBINED_PRICE_STRING = theStringBundle.getString("MMVM_CombinedPriceString");
    public static final String COMBINED_SIZE_STRING = theStringBundle.getString("MMVM_CombinedSizeString");
    public static final String COMBINED_TIME_STRING = theStringBundle.getString("MMVM_CombinedTimeString");
    public static final String COMBINED_TOTALS_STRING = theStringBundle.getString("MMVM_CombinedTotalsString");
    public static final String COMBINED_ORDER_SIZE_STRING = theStringBundle.getString("MMVM_CombinedOrderSizeString");
    public static final String COMBINED_NUM_ORDERS_STRING = theStringBundle.getString("MMVM_CombinedNumOrdersString");
    public static final String COMBINED_AVG_PX_STRING = theStringBundle.getString("MMVM_CombinedAvgPxString");
    public static final String COMBINED_AGGR_NUMBER_STRING = theStringBundle.getString("MMVM_CombinedAggrNumberString");
    public static final String COMBINED_MASK_STRING = theStringBundle.getString("MMVM_CombinedMaskString");
    public static final String COMBINED_POSITION_STRING = theStringBundle.getString("MMVM_CombinedPositionString");
    public static final String COMBINED_CP_STRING = theStringBundle.getString("MMVM_CPCombinedString");
    public static final String COMBINED_CQ_STRING = theStringBundle.getString("MMVM_CQCombinedString");
    public static final String COMBINED_IP_STRING = theStringBundle.getString("MMVM_IPCombinedString");
    public static final String COMBINED_IQ_STRING = theStringBundle.getString("MMVM_IQCombinedString");
    public static final String BID_CP_HEADER_STRING = theStringBundle.getString("MMVM_CPBidHeaderString");
    public static final String ASK_CP_HEADER_STRING = theStringBundle.getString("MMVM_CPAskHeaderString");
    public static final String BID_CQ_HEADER_STRING = theStringBundle.getString("MMVM_CQBidHeaderString");
    public static final String ASK_CQ_HEADER_STRING = theStringBundle.getString("MMVM_CQAskHeaderString");
    public static final String BID_IP_HEADER_STRING = theStringBundle.getString("MMVM_IPBidHeaderString");
    public static final String ASK_IP_HEADER_STRING = theStringBundle.getString("MMVM_IPAskHeaderString");
    public static final String BID_IQ_HEADER_STRING = theStringBundle.getString("MMVM_IQBidHeaderString");
    public static final String ASK_IQ_HEADER_STRING = theStringBundle.getString("MMVM_IQAskHeaderString");
    public static final String ASIANMONT_PRICE_STRING = theStringBundle.getString("MMVM_AsianMontPriceString");

    protected static final String BID_ID_HEADER_STRING = theStringBundle.getString("MMVM_BidIDHeaderString");
    protected static final String BID_PRICE_HEADER_STRING = theStringBundle.getString("MMVM_BidPriceHeaderString");
    protected static final String BID_SIZE_HEADER_STRING = theStringBundle.getString("MMVM_BidSizeHeaderString");
    protected static final String BID_TIME_HEADER_STRING = theStringBundle.getString("MMVM_BidTimeHeaderString");
    protected static final String BID_TOTALS_HEADER_STRING = theStringBundle.getString("MMVM_BidTotalsHeaderString");
    protected static final String BID_AGGR_NUMBER_HEADER_STRING = theStringBundle.getString("MMVM_BidAggrNumberString");
    protected static final String BID_MASK_HEADER_STRING = theStringBundle.getString("MMVM_BidMaskString");
    protected static final String BID_POSITION_HEADER_STRING = theStringBundle.getString("MMVM_BidPositionString");
    protected static final String BID_ORDER_SIZE_HEADER_STRING = theStringBundle.getString("MMVM_BidOrderSizeHeaderString");
    protected static final String BID_NUM_ORDERS_HEADER_STRING = theStringBundle.getString("MMVM_BidNumOrdersHeaderString");
    protected static final String BID_AVG_PX_HEADER_STRING = theStringBundle.getString("MMVM_BidAvgPxHeaderString");
    protected static final String ASK_ID_HEADER_STRING = theStringBundle.getString("MMVM_AskIDHeaderString");
    protected static final String ASK_PRICE_HEADER_STRING = theStringBundle.getString("MMVM_AskPriceHeaderString");
    protected static final String ASK_SIZE_HEADER_STRING = theStringBundle.getString("MMVM_AskSizeHeaderString");
    protected static final String ASK_TIME_HEADER_STRING = theStringBundle.getString("MMVM_AskTimeHeaderString");
    protected static final String ASK_TOTALS_HEADER_STRING = theStringBundle.getString("MMVM_AskTotalsHeaderString");
    protected static final String ASK_AGGR_NUMBER_HEADER_STRING = theStringBundle.getString("MMVM_AskAggrNumberString");
    protected static final String ASK_POSITION_HEADER_STRING = theStringBundle.getString("MMVM_AskPositionString");
    protected static final String ASK_MASK_HEADER_STRING = theStringBundle.getString("MMVM_AskMaskString");
    protected static final String ASK_ORDER_SIZE_HEADER_STRING = theStringBundle.getString("MMVM_AskOrderSizeHeaderString");
    protected static final String ASK_NUM_ORDERS_HEADER_STRING = theStringBundle.getString("MMVM_AskNumOrdersHeaderString");
    protected static final String ASK_AVG_PX_HEADER_STRING = theStringBundle.getString("MMVM_AskAvgPxHeaderString");
    public static final String ASIANMONT_PRICE_HEADER_STRING = theStringBundle.getString("MMVM_AsianMontHeaderString");

    protected static final String TOOLBAR_STRING = theStringBundle.getString("MENU_Toolbar");

    /**
     * The closing parenthesis carries a trailing space, so "(" + n + ") " leaves one space before
     * whatever follows.
     */
    private static final String leftBracketString = "[";
    private static final String rightBracketString = "]";
    private static final String leftParenthesisString = "(";
    private static final String rightParenthesisString = ") ";

    /**
     * Bid IDs run from 1000 up to BID_END_ID (1999) and ask IDs from 3000 up to ASK_END_ID (3999),
     * so an ID's side follows from its range. ASIANMONT_PRICE_ID (2500) sits between them in
     * neither range. Every ask ID is its bid ID plus 2000, e.g. BID_CP_ID 1110 and ASK_CP_ID 3110.
     * New IDs must keep inside the range for their side.
     */
    public static final int BID_ID = 1000;
    public static final int BID_PRICE_ID = 1010;
    public static final int BID_SIZE_ID = 1020;
    public static final int BID_TIME_ID = 1030;
    public static final int BID_TOTALS_ID = 1040;
    public static final int BID_AGGR_NUMBER = 1050;
    public static final int BID_ORDER_SIZE_ID = 1060;
    public static final int BID_NUM_ORDERS_ID = 1070;
    public static final int BID_MASK_ID = 1080;
    public static final int BID_CP_ID = 1110;
    public static final int BID_CQ_ID = 1120;
    public static final int BID_IP_ID = 1130;
    public static final int BID_IQ_ID = 1140;
    public static final int BID_POSITION = 1150;
    public static final int BID_AVG_PX_ID = 1160;
    public static final int BID_END_ID = 1999;
    public static final int ASIANMONT_PRICE_ID = 2500;
    public static final int ASK_ID = 3000;
    public static final int ASK_PRICE_ID = 3010;
    public static final int ASK_SIZE_ID = 3020;
    public static final int ASK_TIME_ID = 3030;
    public static final int ASK_TOTALS_ID = 3040;
    public static final int ASK_AGGR_NUMBER = 3050;
    public static final int ASK_ORDER_SIZE_ID = 3060;
    public static final int ASK_NUM_ORDERS_ID = 3070;
    public static final int ASK_MASK_ID = 3080;
    public static final int ASK_CP_ID = 3110;
    public static final int ASK_CQ_ID = 3120;
    public static final int ASK_IP_ID = 3130;
    public static final int ASK_IQ_ID = 3140;
    public static final int ASK_POSITION = 3150;
    public static final int ASK_AVG_PX_ID = 3160;
    public static final int ASK_END_ID = 3999;
    /**
     * Combined IDs double the bid offset: combined = 4000 + 2 * (bid - 1000). For example,
     * BID_PRICE_ID 1010 maps to 4020 and BID_AVG_PX_ID 1160 maps to 4320.
     */
    public static final int COMBINED_ID = 4000;
    public static final int COMBINED_PRICE_ID = 4020;
    public static final int COMBINED_SIZE_ID = 4040;
    public static final int COMBINED_TIME_ID = 4060;
    public static final int COMBINED_TOTALS_ID = 4080;
    public static final int COMBINED_AGGR_NUMBER = 4100;
    public static final int COMBINED_ORDER_SIZE_ID = 4120;
    public static final int COMBINED_NUM_ORDERS_ID = 4140;
    public static final int COMBINED_MASK_ID = 4160;
    public static final int COMBINED_CP_ID = 4220;
    public static final int COMBINED_CQ_ID = 4240;
    public static final int COMBINED_IP_ID = 4260;
    public static final int COMBINED_IQ_ID = 4280;
    public static final int COMBINED_POSITION = 4300;
    public static final int COMBINED_AVG_PX_ID = 4320;

    /**
     * These are positional indices rather than range IDs. Bid fields take 0-10 and ask fields
     * 14-26, with 11 and 13 unused and ASIANMONT at 12 between them.
     */
    public static final int OLD65_BID_ID = 0;
    public static final int OLD65_BID_PRICE_ID = 1;
    public static final int OLD65_BID_SIZE_ID = 2;
    public static final int OLD65_BID_TIME_ID = 3;
    public static final int OLD65_BID_TOTALS_ID = 4;
    public static final int OLD65_BID_ORDER_SIZE_ID = 5;
    public static final int OLD65_BID_NUM_ORDERS_ID = 6;
    public static final int OLD65_BID_CP_ID = 7;
    public static final int OLD65_BID_CQ_ID = 8;
    public static final int OLD65_BID_IP_ID = 9;
    public static final int OLD65_BID_IQ_ID = 10;
    public static final int OLD65_ASIANMONT_PRICE_ID = 12;
    public static final int OLD65_ASK_ID = 14;
    public static final int OLD65_ASK_PRICE_ID = 15;
    public static final int OLD65_ASK_SIZE_ID = 16;
    public static final int OLD65_ASK_TIME_ID = 17;
    public static final int OLD65_ASK_TOTALS_ID = 18;
    public static final int OLD65_BID_AGGR_NUMBER = 19;
    public static final int OLD65_ASK_AGGR_NUMBER = 20;
    public static final int OLD65_ASK_ORDER_SIZE_ID = 21;
    public static final int OLD65_ASK_NUM_ORDERS_ID = 22;
    public static final int OLD65_ASK_CP_ID = 23;
    public static final int OLD65_ASK_CQ_ID = 24;
    public static final int OLD65_ASK_IP_ID = 25;
    public static final int OLD65_ASK_IQ_ID = 26;

    /**
     * This layout reuses the same small numbers as OLD65 for different fields. For example, 15 is
     * OLD65_ASK_PRICE_ID but OLD64_BID_AGGR_NUMBER, so an index means nothing without knowing
     * which layout it belongs to. Here 7 and 9 are unused.
     */
    public static final int OLD64_BID_ID = 0;
    public static final int OLD64_BID_PRICE_ID = 1;
    public static final int OLD64_BID_SIZE_ID = 2;
    public static final int OLD64_BID_TIME_ID = 3;
    public static final int OLD64_BID_TOTALS_ID = 4;
    public static final int OLD64_BID_ORDER_SIZE_ID = 5;
    public static final int OLD64_BID_NUM_ORDERS_ID = 6;
    public static final int OLD64_ASIANMONT_PRICE_ID = 8;
    public static final int OLD64_ASK_ID = 10;
    public static final int OLD64_ASK_PRICE_ID = 11;
    public static final int OLD64_ASK_SIZE_ID = 12;
    public static final int OLD64_ASK_TIME_ID = 13;
    public static final int OLD64_ASK_TOTALS_ID = 14;
    public static final int OLD64_BID_AGGR_NUMBER = 15;
    public static final int OLD64_ASK_AGGR_NUMBER = 16;
    public static final int OLD64_ASK_ORDER_SIZE_ID = 17;
    public static final int OLD64_ASK_NUM_ORDERS_ID = 18;

    /**
     * This set has no AGGR_NUMBER, POSITION or MASK columns. tableIDWithAggrNumber adds them and
     * also moves AVG_PX to the end of each side, so the two arrays do not share positions.
     */
    private static final int[] tableIDs = {
            BID_ID,
            BID_PRICE_ID,
            BID_SIZE_ID,
            BID_TIME_ID,
            BID_TOTALS_ID,
            BID_ORDER_SIZE_ID,
            BID_NUM_ORDERS_ID,
            BID_AVG_PX_ID,
            BID_CP_ID,
            BID_CQ_ID,
            BID_IP_ID,
            BID_IQ_ID,
            ASIANMONT_PRICE_ID,
            ASK_ID,
            ASK_PRICE_ID,
            ASK_SIZE_ID,
            ASK_TIME_ID,
            ASK_TOTALS_ID,
            ASK_ORDER_SIZE_ID,
            ASK_NUM_ORDERS_ID,
            ASK_AVG_PX_ID,
            ASK_CP_ID,
            ASK_CQ_ID,
            ASK_IP_ID,
            ASK_IQ_ID
    };

    /**
     * This is the same as tableIDs plus AGGR_NUMBER, POSITION and MASK for both sides.
     */
    private static final int[] tableIDWithAggrNumber = {
            BID_ID,
            BID_PRICE_ID,
            BID_SIZE_ID,
            BID_TIME_ID,
            BID_TOTALS_ID,
            BID_AGGR_NUMBER,
            BID_POSITION,
            BID_ORDER_SIZE_ID,
            BID_NUM_ORDERS_ID,
            BID_MASK_ID,
            BID_CP_ID,
            BID_CQ_ID,
            BID_IP_ID,
            BID_IQ_ID,
            BID_AVG_PX_ID,
            ASIANMONT_PRICE_ID,
            ASK_ID,
            ASK_PRICE_ID,
            ASK_SIZE_ID,
            ASK_TIME_ID,
            ASK_TOTALS_ID,
            ASK_AGGR_NUMBER,
            ASK_POSITION,
            ASK_ORDER_SIZE_ID,
            ASK_NUM_ORDERS_ID,
            ASK_MASK_ID,
            ASK_CP_ID,
            ASK_CQ_ID,
            ASK_IP_ID,
            ASK_IQ_ID,
            ASK_AVG_PX_ID
    };

    /**
     * ASIANMONT_PRICE_ID appears in both allAskIDs and allBidIDs, so it counts as a member of
     * either side's set.
     */
    private static final int[] allAskIDs = {
            ASK_ID,
            ASK_PRICE_ID,
            ASK_SIZE_ID,
            ASK_TIME_ID,
            ASK_TOTALS_ID,
            ASK_AGGR_NUMBER,
            ASK_POSITION,
            ASK_ORDER_SIZE_ID,
            ASK_NUM_ORDERS_ID,
            ASK_MASK_ID,
            ASK_CP_ID,
            ASK_CQ_ID,
            ASK_IP_ID,
            ASK_IQ_ID,
            ASK_AVG_PX_ID,
            ASIANMONT_PRICE_ID
    };

    private static final int[] allBidIDs = {
            BID_ID,
            BID_PRICE_ID,
            BID_SIZE_ID,
            BID_TIME_ID,
            BID_TOTALS_ID,
            BID_AGGR_NUMBER,
            BID_POSITION,
            BID_ORDER_SIZE_ID,
            BID_NUM_ORDERS_ID,
            BID_MASK_ID,
            BID_CP_ID,
            BID_CQ_ID,
            BID_IP_ID,
            BID_IQ_ID,
            BID_AVG_PX_ID,
            ASIANMONT_PRICE_ID
    };

    /**
     * This is the combined counterpart of tableIDs, again without AGGR_NUMBER, POSITION and MASK.
     */
    private static final int[] combinedTableIDs = {
            COMBINED_ID
            , COMBINED_PRICE_ID
            , COMBINED_SIZE_ID
            , COMBINED_TIME_ID
            , COMBINED_TOTALS_ID
            , COMBINED_ORDER_SIZE_ID
            , COMBINED_NUM_ORDERS_ID
            , COMBINED_AVG_PX_ID
            , COMBINED_CP_ID
            , COMBINED_CQ_ID
            , COMBINED_IP_ID
            , COMBINED_IQ_ID
    };
    /**
     * This is the combined counterpart of tableIDWithAggrNumber, with AVG_PX last.
     */
    private static final int[] combinedTableIDWithAggrNumber = {
            COMBINED_ID
            , COMBINED_PRICE_ID
            , COMBINED_SIZE_ID
            , COMBINED_TIME_ID
            , COMBINED_TOTALS_ID
            , COMBINED_AGGR_NUMBER
            , COMBINED_POSITION
            , COMBINED_ORDER_SIZE_ID
            , COMBINED_NUM_ORDERS_ID
            , COMBINED_MASK_ID
            , COMBINED_CP_ID
            , COMBINED_CQ_ID
            , COMBINED_IP_ID
            , COMBINED_IQ_ID
            , COMBINED_AVG_PX_ID
    };
    /**
     * It lists the CP, CQ, IP and IQ IDs of both sides, asks first.
     */
    private static final int[] allCalendarSpreadIDs = {
            ASK_CP_ID,
            ASK_CQ_ID,
            ASK_IP_ID,
            ASK_IQ_ID,
            BID_CP_ID,
            BID_CQ_ID,
            BID_IP_ID,
            BID_IQ_ID
    };
    /**
     * Only ID, price and size on each side are included, with no ASIANMONT column.
     */
    private static final int[] defaultTableIDs = {
            BID_ID,
            BID_PRICE_ID,
            BID_SIZE_ID,
            ASK_ID,
            ASK_PRICE_ID,
            ASK_SIZE_ID
    };

    private NIntVector columnIDs = new NIntVector();
    private List<MMFieldID> mmFieldIDs = new ArrayList<>();
    /**
     * Tiers start as empty arrays rather than null, so a read before any data is set sees length
     * zero.
     */
    private int bidTier[] = new int[0];
    private int askTier[] = new int[0];

    private SymbolData symbolData;

    private int symbolDecimalPrecision = 4;

    private final Object subCollectionSync = new Object();

    private MMView view;
    private static final String EMPTY_STRING = "";
    private static final String DISPLAY_EMPTY_STRING = " ";
    private MMEntryGrouper entryGrouper = new MMEntryGrouper();
    /**
     * Per-side entries also start empty rather than null.
     */
    private MMViewEntry bidViewEntries[] = new MMViewEntry[0];
    private MMViewEntry askViewEntries[] = new MMViewEntry[0];
    private boolean containsOrderEntries = false;

    private MMViewOptions viewOptions = new MMViewOptions();

    private Object timerLock = new Object();
    /**
     * Each retry field holds a task apart from the first scheduled task of the same kind, so a
     * pending retry does not replace the reference to the original.
     */
    private StartOfMarketAutoSuppressMMTimerTask startOfMarketAutoSuppressMMTimerTask = null;
    private EndOfMarketAutoSuppressMMTimerTask endOfMarketAutoSuppressMMTimerTask = null;
    private StartOfMarketAutoSuppressMMTimerTask retryStartOfMarketAutoSuppressMMTimerTask = null;
    private EndOfMarketAutoSuppressMMTimerTask retryEndOfMarketAutoSuppressMMTimerTask = null;
    private boolean startOfMarketAutoSuppressMMTimerTaskLogged = false;
    /**
     * One timer thread exists per model instance. Timer(String) makes a non-daemon thread, which
     * keeps running until the timer is cancelled.
     */
    private Timer autoSuppressTimer = new Timer("MMViewModel auto suppress timer");

    // Puts the symbol back into the view's symbol field so that it gets subscribed again
    private final DepthOfBook.DepthOfBookListener resubscribeListener = new DepthOfBook.DepthOfBookListener() {
        @Override
        public void requestResubscribe(SymbolData newSymbolData) {
            // Clearing comes first, so a null newSymbolData leaves the field empty instead of
            // keeping the old symbol.
            MMViewModel.this.view.getSymbolTextField().setText(null);
            if (newSymbolData != null) {
                MMViewModel.this.view.getSymbolTextField().setText(newSymbolData.getSubscribedSymbolString());
            }
        }

        @Override
        public boolean isAsianMontage() {
            return MMViewModel.this.isAsianMontage();
        }
    };

    /**
     * This must stay below resubscribeListener. Instance field initializers run in textual order,
     * so declaring it earlier would pass a null listener.
     */
    private final DepthOfBook depthOfBook = new DepthOfBook(resubscribeListener);

    // Reused sorting structures
    private final Object bidSync = new Object();
    /**
     * Sort buffers are reused across sorts. Each side has its own lock object, bidSync and
     * askSync.
     */
    private MontageEntry bidSort[];
    private final Object askSync = new Object();
    private MontageEntry askSort[];

    // Column sort indicator icons
    private static ArrowIcon sortUpIcon = new ArrowIcon(1);
    private static ArrowIcon sortDnIcon = new ArrowIcon(5);

    // Font info
    private Font fontDerivedFrom = null;
    private Font derivedFonts[] = new Font[4];

    // Color Info
    Color cNewGreen = new Color(0f, 0.7f, 0f);

    /**
     * Counts start dirty, so their initial 0 is never taken as a computed value.
     */
    private boolean isAskCountDirty = true;
    private int askCount = 0;
    private boolean isBidCountDirty = true;
    private int bidCount = 0;
    private boolean suppressNotify = false;

    // Change order mode
    private boolean changeOrderMode = false;
    private OEMessage changeModeOrderMessage = null;

    private int[] columnWidths;
    private ViewModelDepthChangedListener depthChangedListener = new ViewModelDepthChangedListener();

    private NDepthSubscription depthSubscription;
    private MMSubCollectionData subCollection;

}
