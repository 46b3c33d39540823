/*
 * Keeps the rows and columns of a Swing table that shows a depth-of-book montage, with bid rows
 * and ask rows side by side, and tracks which order rows are selected. DepthOfBook subscribes with
 * ViewModelDepthChangedListener. Each sorted bid/ask snapshot reaches doSort on the Swing event
 * thread, where CreateViewEntriesWorker turns it into MMViewEntry rows. ModelFinishedListener then
 * stores those rows, computes the price tier boundaries, re-runs order selection and fires table
 * events. Columns are integer IDs (bid 1000s, centre price 2500, ask 3000s) that drive headers,
 * cell values, colours and saved layouts. Timer tasks re-apply the view options around market open
 * and close when MM and NYOB auto-suppression is on.
 */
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
import com.google.common.base.Optional;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.mm.MMCollectionData;
import com.rentazo.fa.data.mm.MMGroupCriteria;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.pending.OEMMEntryFilter;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMChangeOrderModeEvent;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.SwingUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.rentazo.fa.data.HideTrailingDecimals;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PCDate;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolDataUtil;
import java.util.Calendar;
import javax.swing.JTable;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import com.rentazo.fa.data.oe.OEServerConnection;
import java.util.TimerTask;
import java.util.Vector;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.event.mm.SelectMMOrderEvent;
import com.rentazo.fa.data.mm.MMEntry;
import com.rentazo.fa.view.oe.preferences.ClickTradingPrefsView;
import com.rentazo.fa.view.util.ClickTradingLevelIIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import javax.swing.Icon;
import com.rentazo.fa.view.ImageUtil;
import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;
import javax.swing.table.JTableHeader;

public class MMViewModel extends AbstractTableModel {
    /**
     * Loaded before every header constant below because static initializers run in textual order;
     * each getString call that follows needs this handler to be non-null already.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Key suffixes that isOld64Layout and isOld65Layout look up under the layout name. saveLayout
     * writes the literal "Field_Version" key with the value "3" rather than these constants, so
     * the literals and the constants have to stay equal.
     */
    public static final String SOFTWARE_VERSION_LID = "Software_Version";
    public static final String FIELD_ID_VERSION_LID = "Field_Version";
    public static final String FIELD_ID_VERSION = "3";

    /**
     * Public labels read once from the resource bundle at class load. The COMBINED_* strings among
     * them double as the headers getColumnHeaderForColumnID returns for the combined IDs 4000 to
     * 4320.
     */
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

    // calendar spread column headers.
    public static final String BID_CP_HEADER_STRING = theStringBundle.getString("MMVM_CPBidHeaderString");
    public static final String ASK_CP_HEADER_STRING = theStringBundle.getString("MMVM_CPAskHeaderString");
    public static final String BID_CQ_HEADER_STRING = theStringBundle.getString("MMVM_CQBidHeaderString");
    public static final String ASK_CQ_HEADER_STRING = theStringBundle.getString("MMVM_CQAskHeaderString");
    public static final String BID_IP_HEADER_STRING = theStringBundle.getString("MMVM_IPBidHeaderString");
    public static final String ASK_IP_HEADER_STRING = theStringBundle.getString("MMVM_IPAskHeaderString");
    public static final String BID_IQ_HEADER_STRING = theStringBundle.getString("MMVM_IQBidHeaderString");
    public static final String ASK_IQ_HEADER_STRING = theStringBundle.getString("MMVM_IQAskHeaderString");
    public static final String ASIANMONT_PRICE_STRING = theStringBundle.getString("MMVM_AsianMontPriceString");

    // bid column headers.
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

    // ask column headers.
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

    // middle asian montage column header.
    public static final String ASIANMONT_PRICE_HEADER_STRING = theStringBundle.getString("MMVM_AsianMontHeaderString");

    protected static final String TOOLBAR_STRING = theStringBundle.getString("MENU_Toolbar");

    /**
     * These fragments match the decorations getSizeFromValue builds inline: square brackets around
     * a size that rounds down to zero, and parentheses followed by a space around an order-size
     * prefix.
     */
    private static final String leftBracketString = "[";
    private static final String rightBracketString = "]";
    private static final String leftParenthesisString = "(";
    private static final String rightParenthesisString = ") ";

    /**
     * Bid column IDs run from 1000 to BID_END_ID. Each ask ID is its bid partner plus 2000, and
     * the centre price column sits at 2500 between the two ranges. Code throughout compares IDs
     * numerically, for example colID < ASIANMONT_PRICE_ID meaning bid side, and addColumn keeps
     * columns in numeric order. New IDs must therefore stay inside the right range.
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
    /**
     * The calendar spread IDs (CP, CQ, IP, IQ) also toggle column-existence flags on the entry
     * grouper through setGrouperCalendarSpreadColumnStatus.
     */
    public static final int BID_CP_ID = 1110;
    public static final int BID_CQ_ID = 1120;
    public static final int BID_IP_ID = 1130;
    public static final int BID_IQ_ID = 1140;
    public static final int BID_POSITION = 1150;
    public static final int BID_AVG_PX_ID = 1160;
    /**
     * Upper bound used by isBidColumnID's range check. It is not itself listed in allBidIDs, so it
     * never counts as a bid column.
     */
    public static final int BID_END_ID = 1999;
    /**
     * The centre price column has no bid or ask partner. Which side a cell belongs to depends on
     * the row: see isAskColumn and getViewEntryAtColumnID.
     */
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
     * Combined IDs name a bid/ask pair as one field. updateMMFieldIDs derives them as (ask - 1000)
     * * 2 or (bid + 1000) * 2, so ASK_PRICE_ID 3010 and BID_PRICE_ID 1010 both give 4020,
     * COMBINED_PRICE_ID.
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
     * Positional column numbers used by older saved layouts, translated by map65ToNewColumnID.
     * Numbers 11 and 13 have no mapping and load as -1. The same saved number means different
     * columns under the two old schemes: 15 is the ask price here but the bid aggregate number
     * under OLD64.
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
     * Older positional numbering translated by map64ToNewColumnID. Numbers 7 and 9 are absent, so
     * they map to -1 and are dropped on load.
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
     * The IDs getTableIDs returns when the showAggrNumbers system property is off. isValidColumnID
     * accepts only IDs listed here, so loading a layout drops aggregate-number, position and mask
     * columns unless that property is set.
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
     * Superset used when showAggrNumbers is set; it adds the aggregate-number, position and mask
     * columns for both sides.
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
     * isAskColumnID checks the 3000-3999 range before scanning this list, so the centre price ID
     * listed at the end never counts as an ask column there.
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

    /**
     * Mirror of allAskIDs for the bid side. The centre ID is excluded from isBidColumnID by its
     * 1000-1999 range check.
     */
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
     * Only stores the view. Subscriptions, timers and columns come later through setSymbolData,
     * setViewOptions, addColumn or loadLayout; every other field is set by its initializer.
     */
    public MMViewModel(MMView view) {
        this.view = view;
    }

    /**
     * Schedules the two daily auto-suppression tasks for the current symbol. It does nothing
     * without a symbol or after disposal, which keeps it from scheduling onto a Timer that cleanup
     * has already cancelled. Calling it again replaces any earlier tasks because cleanupTimers
     * runs first under timerLock.
     */
    private void setupTimers() {
        if (symbolData != null && !disposed.get()) {
            final long currentTime = System.currentTimeMillis();
            long startGMT;
            long endGMT;
            // Both market times come from the symbol data and are moved forward by whole days
            // until they lie in the future.
            startGMT = symbolData.getStartOfMarketGMT();
            final boolean primaryMarketOpen = symbolData.isPrimaryMarketOpen();
            if (primaryMarketOpen) {
                // With the primary market open, the start task is pushed to the next day's open.
                // For example, an open three hours ago plus one day gives an open 21 hours from
                // now.
                while (currentTime >= startGMT) {
                    startGMT += millisecondsInDay;
                }
            } else {
                // With the primary market closed, the start task fires immediately and then
                // retries every 5 seconds until the market opens (see
                // StartOfMarketAutoSuppressMMTimerTask).
                startGMT = currentTime;
            }
            //set the timer to kick off every millisecondsInDay from startGMT time
            //if startGMT is not after currentTime, then loop until it is bigger
            endGMT = symbolData.getEndOfMarketGMT();
            //set the timer to kick off every millisecondsInDay from endGMT time
            //if endGMT is not after currentTime, then loop until it is bigger
            while (currentTime >= endGMT) {
                // For example, a close at 16:00 checked at 17:00 becomes tomorrow's 16:00, 23
                // hours away.
                endGMT += millisecondsInDay;
            }
            // Used only for the log line below; the scheduling itself uses absolute dates.
            long millisToGo = endGMT - currentTime;
            StringOut.println(millisToGo + " millis till auto suppression of MM.");
            final Date startDate = new Date(startGMT);
            final Date endDate = new Date(endGMT);
            // The retry logic inside both tasks takes the same lock, so a retry cannot be
            // scheduled while the tasks are being replaced.
            synchronized (timerLock) {
                cleanupTimers();
                startOfMarketAutoSuppressMMTimerTask = new StartOfMarketAutoSuppressMMTimerTask();
                endOfMarketAutoSuppressMMTimerTask = new EndOfMarketAutoSuppressMMTimerTask();
                // Fixed-rate scheduling repeats every 24 hours from the first date, so each task
                // runs once per day until it is cancelled.
                autoSuppressTimer.scheduleAtFixedRate(startOfMarketAutoSuppressMMTimerTask, startDate, millisecondsInDay);
                autoSuppressTimer.scheduleAtFixedRate(endOfMarketAutoSuppressMMTimerTask, endDate, millisecondsInDay);
            }
        }
    }

    /**
     * Cancels both daily tasks and any pending retries and clears the references. It is reentrant
     * with setupTimers because both hold timerLock, which Java monitors allow the same thread to
     * take again.
     */
    private void cleanupTimers() {
        synchronized (timerLock) {
            if (startOfMarketAutoSuppressMMTimerTask != null) {
                startOfMarketAutoSuppressMMTimerTask.cancel();
                startOfMarketAutoSuppressMMTimerTask = null;
            }
            if (endOfMarketAutoSuppressMMTimerTask != null) {
                endOfMarketAutoSuppressMMTimerTask.cancel();
                endOfMarketAutoSuppressMMTimerTask = null;
            }
            if (retryStartOfMarketAutoSuppressMMTimerTask != null) {
                retryStartOfMarketAutoSuppressMMTimerTask.cancel();
                retryStartOfMarketAutoSuppressMMTimerTask = null;
            }
            if (retryEndOfMarketAutoSuppressMMTimerTask != null) {
                retryEndOfMarketAutoSuppressMMTimerTask.cancel();
                retryEndOfMarketAutoSuppressMMTimerTask = null;
            }
            // Resetting the flag lets the next start task log its first run again after a
            // reschedule.
            startOfMarketAutoSuppressMMTimerTaskLogged = false;
        }
    }

    /**
     * Switches order-change mode on or off from an event.
     */
    public void changeOrderModeUpdated(MMChangeOrderModeEvent event) {
        // Cleared first so a message from an earlier change-mode session cannot survive into the
        // off state, where doSort would otherwise keep using it.
        changeModeOrderMessage = null;
        this.changeOrderMode = event.isChangeOrderMode();
        if (changeOrderMode) {
            changeModeOrderMessage = event.getOrderMessage();
            if (changeModeOrderMessage != null) {

                selectOrder(changeModeOrderMessage);
            }
        } else {
            // Leaving change mode only repaints; the current selection is kept.
            fireTableDataChanged();
        }
    }

    /**
     * Reports whether the order in the message is part of a collapsed row that holds more than one
     * order. The answer is false whenever orders are not collapsed, the message is null or no
     * matching row exists.
     */
    public boolean getIsOrderInMultiTier(OEMessage orderMessage) {
        boolean bMulti = false;
        // Multi-order rows exist only when the grouping criteria collapse orders, so nothing else
        // is checked otherwise.
        if (orderMessage != null && viewOptions.getGroupCriterea().isCollapseOrders()) {
            boolean isSell = true;
            // The order is matched by comparing field 17 of the message with field 17 of each
            // entry's message. The side comes from field 26 when it is a trade-type field;
            // otherwise the side defaults to sell.
            String orderId = orderMessage.getString(17);
            OEField field = orderMessage.findField(26);
            if (field instanceof OEFieldTradeType) {
                OEFieldTradeType tradeType = (OEFieldTradeType) field;
                TradeType tt = TradeType.fromValue(tradeType.getInteger());
                isSell = TradeType.isSell(tt);
            }
            MontageEntry[] entries = null;
            // Searches the side's current sorted array. These references are swapped wholesale by
            // setBidSort and setAskSort, so the lock below is on the array instance being read.
            if (isSell) {
                entries = askSort;
            } else {
                entries = bidSort;
            }
            if (entries != null) {
                MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();
                // The same array instance is locked by selectMMOrder and checkOrderSelected while
                // they scan it.
                synchronized (entries) {
                    MontageEntry foundEntry = null;
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i] instanceof OEMontageEntry) {
                            // Only entries the spinner options treat as user-editable are
                            // candidates.
                            if (spinnerOptions.isUserEditable(entries[i])) {
                                OEMontageEntry entry = (OEMontageEntry) entries[i];
                                OEMessage entryMessage = entry.getMessage();
                                String entryOrderID = entryMessage.getString(17);
                                if (Util.equals(orderId, entryOrderID)) {
                                    foundEntry = entry;
                                    break;
                                }
                            }
                        }
                    }
                    if (foundEntry != null) {
                        // Delegates to isOrderInMultiOrderTier, which scans the current view
                        // entries for a row with more than one order that contains this one.
                        bMulti = isOrderInMultiOrderTier(foundEntry, isSell);
                    }
                    return bMulti;
                }
            }
        }
        return bMulti;
    }

    public boolean isChangeOrderMode() {
        return changeOrderMode;
    }

    /**
     * Full teardown: unsubscribes, clears the symbol and rows, and stops the auto-suppress timer
     * for good.
     */
    public void cleanup() {
        cleanup(true);
    }

    /**
     * Keeps or drops the model's timer, but always clears the symbol data.
     */
    public void cleanup(boolean cleanUpModel) {
        cleanup(cleanUpModel, true);
    }

    /**
     * Looks up the shared depth portfolio registered under "DepthPortfolio" and asks it for this
     * symbol's collection. It reads depthSubscription, so it relies on createDepthSubscription
     * having run, and it casts the subscriber to NDepthPortfolio.
     */
    private MMCollectionData getMainCollection() {
        NDepthPortfolio mmPortfolio = (NDepthPortfolio) UserData.getMasterUser().getSubscriber("DepthPortfolio");
        return mmPortfolio.getCollectionData(symbolData, depthSubscription.isShowAtBest());
    }

    /**
     * Three independent steps. With clearSymbolData false and cleanUpModel false, as
     * setViewOptions calls it, only option symbols are unsubscribed, because setViewOptions
     * resubscribes those from scratch instead of changing the subscription; the rows are still
     * cleared.
     */
    public void cleanup(boolean cleanUpModel, boolean clearSymbolData) {
        // Drops the subscription and forgets its ID so later callbacks and changeSubscription no
        // longer refer to it.
        if (clearSymbolData || (symbolData != null && symbolData.isOption())) {
            unsubscribeDepth(depthChangedListener.getSubscriptionID());
            depthChangedListener.setSubscriptionID(null);
        }

        // setSymbolData(null) is safe to reach after the unsubscribe above because a repeated
        // unsubscribe only serializes again on subCollectionSync. It also stops the daily tasks,
        // since there is no symbol left to time them for.
        if (clearSymbolData) {
            clearBidAndAskEntries();
            setSymbolData(null);
            cleanupTimers();
        }
        // compareAndSet makes the Timer shutdown happen once. After it, disposed stays true,
        // setupTimers does nothing and any task still queued returns at its first check.
        if (cleanUpModel && disposed.compareAndSet(false, true)) {
            cleanupTimers();
            autoSuppressTimer.purge();
            autoSuppressTimer.cancel();
        }
        // Always posts the row and selection reset, so the table shows no rows until the next sort
        // arrives.
        clear();
    }

    /**
     * True only for the bid and ask ID columns; the centre price and combined columns never
     * qualify.
     */
    public boolean isIDColumn(int column) {
        boolean idColumn = false;
        int colID = getColumnID(column);
        if (colID == BID_ID || colID == ASK_ID) {
            idColumn = true;
        }
        return idColumn;
    }

    /**
     * Keeps the options and the entry grouper on the same criteria; both are consulted later, the
     * options by selection code and the grouper when rows are built.
     */
    public void setGroupCriteria(MMGroupCriteria groupCriteria) {
        viewOptions.setGroupCriterea(groupCriteria);
        entryGrouper.setCriterea(groupCriteria);
    }

    public MMView getMMView() {
        return view;
    }

    public MMViewOptions getViewOptions() {
        return viewOptions;
    }

    /**
     * Applies a full set of view options. It is also called with the current options object to
     * force a resubscribe, from checkForSuppressMMAndNYOB and from getSubCollection. A null
     * argument is ignored.
     */
    public void setViewOptions(MMViewOptions viewOptions) {
        if (viewOptions != null) {
            // Clears rows first, and unsubscribes option symbols, so stale rows built under the
            // old options are never shown.
            cleanup(false, false);
            this.viewOptions = viewOptions;
            // Runs after the options are swapped in, because unselectHeldOrders reads the
            // held-suppression flag from the new options.
            unselectHeldOrders();
            setGroupCriteria(viewOptions.getGroupCriterea());
            // Option symbols get a fresh subscription with a new ID; other symbols keep their
            // subscription ID and only change its parameters.
            if (symbolData != null && symbolData.isOption()) {
                subscribeDepth(viewOptions.getSpinnerOptions());
            } else {
                changeSubscription(viewOptions.getSpinnerOptions());
            }
            // The grouper is given the spinner filters before the next sort builds rows from them.
            entryGrouper.setEntryOptions(viewOptions.getSpinnerOptions());
            entryGrouper.setHeldSuppressed(viewOptions.getSpinnerOptions().isHeldSuppressed());
            entryGrouper.setStopSuppressed(viewOptions.getSpinnerOptions().isStopSuppressed());
            entryGrouper.setAsianMontage(viewOptions.isAsianMontageMM());

            // Posted to the event thread because this method can run on the timer thread through
            // checkForSuppressMMAndNYOB.
            SwingUtilities.invokeLater(() -> fireTableDataChanged());
        }
    }

    /**
     * @return true if rx subscription is Asian Montage
     */
    public boolean isAsianMontage() {
        if (entryGrouper != null) {
            return entryGrouper.isAsianMontage();
        }
        return false;
    }

    /**
     * @return true iff left column is Ask column (rx subscription is Asian Montage)
     */
    public boolean isAskBeforeBid() {
        // Looks at the model column shown at view position 0 of the first table. An ID above 2500,
        // for example ASK_ID 3000, means the ask side is drawn on the left. Outside the Asian
        // montage layout the answer is always false.
        boolean askFirst = false;
        if (isAsianMontage()) {
            // convertColumnIndexToModel maps the user's dragged column order back to the model
            // index before the ID lookup.
            int modelColumn = getColumnID(view.getTable(0).convertColumnIndexToModel(0));
            askFirst = (modelColumn > ASIANMONT_PRICE_ID);
        }
        return askFirst;
    }

    /**
     * Normal columns get their side from the ID range. The centre price column is decided by row.
     */
    public boolean isAskColumn(int row, int columnID) {
        boolean bAskColumn = isAskColumnID(columnID);
        // Rows above the ask/bid split belong to the ask side: with getAskLength() equal to 5,
        // rows 0-4 are ask and rows 5 and below are bid.
        if (columnID == ASIANMONT_PRICE_ID) {
            bAskColumn = (row < getAskLength());
        }
        return bAskColumn;
    }

    /**
     * Pushes the current left-to-right side order to the spinner keys, which exist only in dual
     * spinner mode.
     */
    public void setAskBeforeBid() {
        if (isAsianMontage() && view != null) {
            if (view.isDualSpinnerViewMode && view.mmSpinnerKeysParent != null) {
                view.mmSpinnerKeysParent.setAskFirst(isAskBeforeBid(), true);
            }
        }
    }

    /**
     * Multi-colour painting is considered only when market data is collapsed and only for price
     * cells.
     */
    public boolean isMultiColorNeeded(int row, int column) {
        boolean bMultiColor = false;
        if (viewOptions.getGroupCriterea().isCollapseMarketData()) {
            int columnID = getColumnID(column);
            if (columnID == BID_PRICE_ID || columnID == ASK_PRICE_ID
                    || columnID == ASIANMONT_PRICE_ID) {
                MMViewEntry viewEntry = getViewEntryAt(row, column);
                // A row that merges entries from more than one field needs one colour per field;
                // getMultiTierColor supplies them.
                bMultiColor = viewEntry.getFieldIDCount() > 1 ? true : false;
            }
        }
        return bMultiColor;
    }

    /**
     * The grouper keeps its own reference, so the two must be updated together.
     */
    private void setDepthSubscription(NDepthSubscription depthSubscription) {
        this.depthSubscription = depthSubscription;
        entryGrouper.setDepthSubscription(depthSubscription);
    }

    /**
     * Replaces the subscribed symbol. The same object is also resubscribed when it is subscribed
     * through the route checked by isSubscribedThroughBloomberg, it is not any kind of option, and
     * the view is not inside an OCFrame.
     */
    public void setSymbolData(SymbolData symbolData) {
        if (symbolData != null) {
            StringOut.println("MMViewModel setSymbolData to " + symbolData.getSubscribedSymbolString());
        }
        if (this.symbolData != symbolData || (this.symbolData != null && this.symbolData.isSubscribedThroughBloomberg()
                // outside OC, a non-option Bloomberg symbol is resubscribed even when unchanged
                && !symbolData.isAnyOption() && !(view.getParentView().getParentILFrame() instanceof OCFrame))) {
            // Zero forces getAskLength to recompute its cached split, because the old value
            // belongs to the previous symbol.
            cachedAskLength = 0;
            // Only the single selection is cleared here; bid and ask selections are refreshed
            // later by the selection passes in doSort.
            deSelectAllOrders();
            unsubscribeDepth(depthChangedListener.getSubscriptionID());
            depthChangedListener.setSubscriptionID(null);
            this.symbolData = symbolData;
            // A symbol that failed to resolve is stored but gets no grouper update, timers or
            // subscription.
            if (symbolData != null && symbolData.getResolveErrorCode() == 0) {
                entryGrouper.setSymbolData(symbolData);
                setupTimers();
                subscribeDepth(viewOptions.getSpinnerOptions());

                // The decimal precision used for average price columns comes from the order
                // default set for the symbol's exchange. When no set is found the field keeps its
                // previous value; it is not reset to 4.
                OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
                if (oeDefaults != null) {
                    String lookupKey = null;
                    OrderDefaultSet orderDefaultSet = null;
                    int exchangeID = symbolData.getExchangeInt();
                    if (exchangeID != 0) {
                        lookupKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchangeID);
                        if (lookupKey != null) {
                            orderDefaultSet = oeDefaults.getOrderDefaultSet(lookupKey);
                        }
                    }
                    // Only read when a default set exists for this exchange; its own fallback is
                    // 4.
                    if (orderDefaultSet != null) {
                        symbolDecimalPrecision = orderDefaultSet.getIntProperty(
                                "oe.default.decimal.precision",
                                4);
                    }
                }
            }
        }
    }

    /**
     * Builds the subscription parameters from the current options and the given spinner options,
     * and stores them through setDepthSubscription as a side effect.
     */
    private NDepthSubscription createDepthSubscription(MMSpinnerOptions entryOptions) {
        boolean showMM = viewOptions.getShowMM();
        boolean showNYOB = viewOptions.getShowNYOB();
        // With auto-suppression on, MM and NYOB are both forced off when either the market or the
        // primary market is closed. The timer tasks re-run this when the market state changes.
        if (viewOptions.getAutoSuppressMMAndNYOB()) {
            if (symbolData != null && (!symbolData.isMarketOpen() || !symbolData.isPrimaryMarketOpen())) {
                showMM = false;
                showNYOB = false;
            }
        }
        // Bit 0x400 of the mask follows showNYOB. For example, a stored mask of 0x003 becomes
        // 0x403 when NYOB is shown and stays 0x003 when it is not, because the bit is cleared
        // rather than left as stored.
        int subTypeMask = viewOptions.getSubTypeMask();
        if (showNYOB) {
            subTypeMask |= 0x400;
        } else {
            subTypeMask &= ~0x400;
        }

        // The view's hash code is passed as the view identifier, so two models sharing one view
        // would send the same value.
        NDepthSubscription subscriptionInfo = new NDepthSubscription.Builder()
                .showMM(showMM)
                .showECN(viewOptions.getShowECN())
                .subTypeMask(subTypeMask)
                .oeFilter(createOEFilter())
                .asianMontage(viewOptions.isAsianMontageMM())
                .fieldsEnabled(viewOptions.getThemeColors().getFieldsEnabled())
                .entryOptions(entryOptions)
                .showOrders(entryOptions.isShowOrders())
                .showAllAccounts(entryOptions.isAllAccounts())
                .accounts(entryOptions.getSelectedAccounts())
                .showAtBest(viewOptions.getGroupCriterea().isAtBest())
                .viewID(view.hashCode())
                .build();
        // Stored on the model and on the grouper so later sorts and getMainCollection see the same
        // parameters.
        setDepthSubscription(subscriptionInfo);

        return subscriptionInfo;
    }

    /**
     * Opens a new subscription for the current symbol. It does nothing without a symbol.
     */
    private void subscribeDepth(MMSpinnerOptions entryOptions) {
        if (symbolData != null) {
            synchronized (subCollectionSync) {
                NDepthSubscription subscriptionInfo = createDepthSubscription(entryOptions);
                // Each subscription gets a new ID, set on the listener before subscribe is called
                // so callbacks that arrive during subscribe already see it.
                NDepthSubscriptionID subscriptionID = NDepthSubscriptionID.getNextID();
                depthChangedListener.setSubscriptionID(subscriptionID);
                Optional<NDepthSubscriptionID> subId = Optional.of(subscriptionID);
                depthOfBook.subscribe(symbolData, subscriptionInfo, depthChangedListener, subId);
            }
        }
    }

    /**
     * Keeps the existing subscription ID and only replaces its parameters.
     */
    private void changeSubscription(MMSpinnerOptions entryOptions) {
        NDepthSubscription subscriptionInfo = createDepthSubscription(entryOptions);
        depthOfBook.changeSubscription(subscriptionInfo, depthChangedListener.getSubscriptionID());
    }

    /**
     * Serialized on subCollectionSync with subscribeDepth, so a subscribe and an unsubscribe never
     * interleave.
     */
    private void unsubscribeDepth(NDepthSubscriptionID subscriptionID) {
        synchronized (subCollectionSync) {
            depthOfBook.unsubscribe();
        }
    }

    /**
     * Receives the depth callbacks for this model and remembers the subscription ID in use. Only
     * put, remove, refresh-complete and sorted notifications act; the other callbacks are
     * deliberately empty.
     */
    class ViewModelDepthChangedListener implements NDepthChangedListener {
        private NDepthSubscriptionID subscriptionID;

        public NDepthSubscriptionID getSubscriptionID() {
            return subscriptionID;
        }

        public void setSubscriptionID(NDepthSubscriptionID subscriptionID) {
            this.subscriptionID = subscriptionID;
        }

        @Override
        public void clearAllEntries(SymbologyInfo symbologyInfo) {
        }

        @Override
        public void entryChanged(SymbologyInfo symbologyInfo, MontageEntry entry) {
        }

        @Override
        public void entryPut(SymbologyInfo symbologyInfo, MontageEntry entry) {
            // An order entry equal to the one most recently reported removed has come back. It
            // regains the selection on its own side in dual spinner mode, or as the single
            // selection otherwise.
            if (entry instanceof OEMontageEntry && entry.equals(lastRemovedOrder)) {
                // The field is assigned before the setter is called, so the setter's change branch
                // sees no change: there is no re-sort, grouped marking or notification here. For
                // the bid and ask sides the setter still passes the entry on to setSelectedOrder.
                if (view.isDualSpinnerViewMode) {
                    if (entry.getIsSell()) {
                        if (selectedAskOrder != null) {
                            selectedAskOrder.setSelected(false);
                        }
                        entry.setSelected(true);
                        selectedAskOrder = entry;
                        setSelectedAskOrder(entry);
                    } else {
                        if (selectedBidOrder != null) {
                            selectedBidOrder.setSelected(false);
                        }
                        entry.setSelected(true);
                        selectedBidOrder = entry;
                        setSelectedBidOrder(entry);
                    }
                } else {
                    if (selectedOrder != null) {
                        selectedOrder.setSelected(false);
                    }
                    entry.setSelected(true);
                    selectedOrder = entry;
                    setSelectedOrder(entry);
                }
            }
        }

        /**
         * Only order entries are remembered. The selectClosest methods use this to keep a
         * selection that was removed and may be put back, instead of dropping it.
         */
        @Override
        public void entryRemoved(SymbologyInfo symbologyInfo, MontageEntry entry) {
            if (entry instanceof OEMontageEntry) {
                lastRemovedOrder = entry;
            }
        }

        @Override
        public void receivedError(SymbologyInfo symbologyInfo, int error) {
        }

        /**
         * The sub-collection becomes available only after this callback; until then
         * getSubCollection keeps re-applying the view options.
         */
        @Override
        public void refreshComplete(MMSubCollectionData inSubCollection) {
            setSubCollection(inSubCollection);
        }

        // Use an atomic reference to ensure repeated sort requests are batched. We only care about the latest sort info
        private final AtomicReference<MMSortInfo> pendingSort = new AtomicReference<>();

        /**
         * Coalesces bursts of sort results into one event-thread pass. Only the first arrival
         * after an empty slot posts a task, and the task takes whatever value is latest when it
         * runs. For example, sorts A, B and C arriving before the event thread runs produce a
         * single doSort(C).
         */
        @Override
        public void collectionSorted(MMSortInfo sortInfo) {
            // A non-null previous value means a task is already queued and will pick this newer
            // value up.
            if (pendingSort.getAndSet(sortInfo) == null) {
                SwingUtilities.invokeLater(() -> {
                    // Clearing the slot here lets the next arrival post a fresh task.
                    MMSortInfo latest = pendingSort.getAndSet(null);
                    if (latest != null) {
                        doSort(latest);
                    }
                });
            }
        }

        /**
         * Bypasses the batching. clearBidAndAskEntries uses it so its empty sort is applied on its
         * own through InvokeLater.
         */
        void collectionSortedNow(MMSortInfo sortInfo) {
            new InvokeLater(sortInfo) {
                @Override
                public void run() {
                    MMSortInfo sortInfo = (MMSortInfo) getObject();
                    doSort(sortInfo);
                }
            }.invoke();
        }
    }

    /**
     * Builds the order filter for this symbol: field 19 gets the symbol string and field 29 the
     * exchange number. The view's symbol is used when the model has none. When both are null the
     * filter carries no fields.
     */
    private OEMMEntryFilter createOEFilter() {
        OEFilter filter = new OEFilter();
        if (symbolData != null) {
            filter.addField(new OEFieldString(19, symbolData.getRentazoSymbol()));
            filter.addField(new OEFieldLong(29, symbolData.getExchangeInt()));
        } else if (view.getSymbolData() != null) {
            // Fallback used when the model's symbol has not been set yet.
            filter.addField(new OEFieldString(19, view.getSymbolData().getRentazoSymbol()));
            filter.addField(new OEFieldLong(29, view.getSymbolData().getExchangeInt()));
        }

        // The spinner options travel with the filter so the portfolio can apply them to order
        // entries.
        OEMMEntryFilter entryFilter = new OEMMEntryFilter(filter);
        entryFilter.setOptions(viewOptions.getSpinnerOptions());
        return entryFilter;
    }


    /**
     * The table is display-only; every change comes from subscription data.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Source for the static montageFieldIDs list that initMMFields fills once at class load.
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
     * Used instead of the plain list when the showAggrNumbers system property is set.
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
     * deleteAllColumns walks this list to tell the grouper that no calendar spread column remains.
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
    private static final int[] defaultTableIDs = {
            BID_ID,
            BID_PRICE_ID,
            BID_SIZE_ID,
            ASK_ID,
            ASK_PRICE_ID,
            ASK_SIZE_ID
    };

 //** instance data **//
   private NIntVector columnIDs = new NIntVector();
   /**
    * columnIDs above maps a model column index to its column ID and defines the model's column
    * order. mmFieldIDs holds one combined field per bid/ask pair present in it, kept in step by
    * updateMMFieldIDs.
    */
   private List<MMFieldID> mmFieldIDs = new ArrayList<>();
    /**
     * Row indices that end each price tier, oldest tier first; they are computed by calcBidTiers
     * and calcAskTiers whenever new rows arrive. The empty arrays mean no tiers before the first
     * sort.
     */
    private int bidTier[] = new int[0];
    private int askTier[] = new int[0]; 
	

    /** automatically suppress MM on startup according to saved view option - when primary market is open. */
    class StartOfMarketAutoSuppressMMTimerTask extends TimerTask {        
        public StartOfMarketAutoSuppressMMTimerTask() {
        }

        /**
         * Returns at once after disposal, because the Timer may still run a task that was already
         * queued.
         */
        public void run() {
        	if (disposed.get()) {
        		return;
        	}
			// Any exception or Error is printed and swallowed. An uncaught throwable would end the
			// Timer's thread and with it every task scheduled on this model.
			try {
				long currentTime=System.currentTimeMillis();
				// Logs only the first run after each setupTimers or cleanupTimers, so the 5-second
				// retries stay out of the log.
				if (!startOfMarketAutoSuppressMMTimerTaskLogged){
    				startOfMarketAutoSuppressMMTimerTaskLogged = true;
    				StringOut.println("StartOfMarketAutoSuppressMMTimerTask.run() "+currentTime);
				}
				// Both the market and the primary market must report open before options are
				// re-applied.
				if(symbolData.isMarketOpen() && symbolData.isPrimaryMarketOpen()){
				    checkForSuppressMMAndNYOB();
				}else{
				    // Only one retry is kept: any earlier retry is cancelled and replaced. The
				    // retry is a new task of this same class, so it keeps retrying every 5 seconds
				    // until the market opens or cleanup cancels it.
				    synchronized(timerLock){
				        if (retryStartOfMarketAutoSuppressMMTimerTask != null){
        		            retryStartOfMarketAutoSuppressMMTimerTask.cancel();
        		            retryStartOfMarketAutoSuppressMMTimerTask = null;                        
				        }
                		retryStartOfMarketAutoSuppressMMTimerTask = new StartOfMarketAutoSuppressMMTimerTask();
		            	// A one-shot delay; the daily task itself stays on its fixed-rate
		            	// schedule.
		            	autoSuppressTimer.schedule(retryStartOfMarketAutoSuppressMMTimerTask, 5000L);
				        
				    }
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
			catch (Error e) {
				e.printStackTrace();
			}
       }
    }
    /** automatically suppress MM before end of market according to saved view option - once market is closed. */
    class EndOfMarketAutoSuppressMMTimerTask extends TimerTask {        
        public EndOfMarketAutoSuppressMMTimerTask() {
        }

        /**
         * Same disposal guard and throwable handling as the start-of-market task.
         */
        public void run() {
        	if (disposed.get()) {
        		return;
        	}
			try {
				long currentTime=System.currentTimeMillis();
				StringOut.println("EndOfMarketAutoSuppressMMTimerTask.run() "+currentTime);
				// While the market still reports open the check is deferred, retrying every 60
				// seconds with a single replaceable retry task.
				if(symbolData.isMarketOpen()){
				    synchronized(timerLock){
				        if (retryEndOfMarketAutoSuppressMMTimerTask != null){
		    				retryEndOfMarketAutoSuppressMMTimerTask.cancel();
		    				retryEndOfMarketAutoSuppressMMTimerTask = null;
				        }
		        		retryEndOfMarketAutoSuppressMMTimerTask = new EndOfMarketAutoSuppressMMTimerTask();
		            	autoSuppressTimer.schedule(retryEndOfMarketAutoSuppressMMTimerTask, 60000L);
				    }
				}else{
				    // Once the market is closed, re-applying the options lets
				    // createDepthSubscription switch MM and NYOB off.
				    checkForSuppressMMAndNYOB();
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
			catch (Error e) {
				e.printStackTrace();
			}
        }
    }

	/** Maps a column number from an older saved layout to the current column ID, or -1 if unknown. */
	public int map65ToNewColumnID(int oldColumnID) {
		int newColumnID = -1;
		switch(oldColumnID) {
			case OLD65_BID_ID:
				newColumnID = BID_ID;
				break;
			case OLD65_BID_PRICE_ID:
				newColumnID = BID_PRICE_ID;
				break;
			case OLD65_BID_SIZE_ID:
				newColumnID = BID_SIZE_ID;
				break;
			case OLD65_BID_TIME_ID:
				newColumnID = BID_TIME_ID;
				break;
			case OLD65_BID_TOTALS_ID:
				newColumnID = BID_TOTALS_ID;
				break;
			case OLD65_BID_ORDER_SIZE_ID:
				newColumnID = BID_ORDER_SIZE_ID;
				break;
			case OLD65_BID_NUM_ORDERS_ID:
				newColumnID = BID_NUM_ORDERS_ID;
				break;
			case OLD65_BID_CP_ID:
				newColumnID = BID_CP_ID;
				break;
			case OLD65_BID_CQ_ID:
				newColumnID = BID_CQ_ID;
				break;
			case OLD65_BID_IP_ID:
				newColumnID = BID_IP_ID;
				break;
			case OLD65_BID_IQ_ID:
				newColumnID = BID_IQ_ID;
				break;
			case OLD65_ASIANMONT_PRICE_ID:
				newColumnID = ASIANMONT_PRICE_ID;
				break;
			case OLD65_ASK_ID:
				newColumnID = ASK_ID;
				break;
			case OLD65_ASK_PRICE_ID:
				newColumnID = ASK_PRICE_ID;
				break;
			case OLD65_ASK_SIZE_ID:
				newColumnID = ASK_SIZE_ID;
				break;
			case OLD65_ASK_TIME_ID:
				newColumnID = ASK_TIME_ID;
				break;
			case OLD65_ASK_TOTALS_ID:
				newColumnID = ASK_TOTALS_ID;
				break;
			case OLD65_BID_AGGR_NUMBER:
				newColumnID = BID_AGGR_NUMBER;
				break;
			case OLD65_ASK_AGGR_NUMBER:
				newColumnID = ASK_AGGR_NUMBER;
				break;
			case OLD65_ASK_ORDER_SIZE_ID:
				newColumnID = ASK_ORDER_SIZE_ID;
				break;
			case OLD65_ASK_NUM_ORDERS_ID:
				newColumnID = ASK_NUM_ORDERS_ID;
				break;
			case OLD65_ASK_CP_ID:
				newColumnID = ASK_CP_ID;
				break;
			case OLD65_ASK_CQ_ID:
				newColumnID = ASK_CQ_ID;
				break;
			case OLD65_ASK_IP_ID:
				newColumnID = ASK_IP_ID;
				break;
			case OLD65_ASK_IQ_ID:
				newColumnID = ASK_IQ_ID;
				break;
			// -1 marks a column loadLayout will skip.
			default :
				newColumnID = -1;
				break;
		}
		return newColumnID;
	}

	/**
	 * Re-applies widths captured by saveColumnWidths. Index i is the overall column position
	 * across the view's tables, so each one is turned into its table and that table's local index
	 * first. It assumes there are at least as many columns as saved widths.
	 */
	public void applyColumnWidths() {
		if (columnWidths != null){
			for (int i = 0; i < columnWidths.length; i++){
				// The view may split columns over more than one JTable; it decides which table
				// owns each position.
				JTable tableAt = view.getTableAtColumn(i);
				int tableColumnIndex = view.convertToTableSpecificColumn(i);
				TableColumn tableColumn = tableAt.getColumnModel().getColumn(tableColumnIndex);
				tableColumn.setPreferredWidth(columnWidths[i]);
			}
		}
	}

	/**
	 * Writes the layout under keys prefixed by name. For name "MM1", the first visible column
	 * being BID_ID gives "MM1Col0" = "1000", with "MM1ColWidth0" and a "MM1ColFormat0" group
	 * alongside it, plus "MM1NumCol" for the count.
	 */
	public void saveLayout(String name, SettingsData layout) {
		viewOptions.saveLayout(name, layout);
		layout.put(name+"Field_Version", "3");// if we change the way fields are addressed we need to change this number and then remap any previously saved fields
		int numberOfColumns = getColumnCount();
		layout.put(name+"NumCol", Integer.toString(numberOfColumns));
		// Walks positions in the order the user sees them, so dragged columns are saved in their
		// dragged order.
		for (int i = 0; i < numberOfColumns; i++)
		{
			JTable tableAt = view.getTableAtColumn(i);
			int tableColumnIndex = view.convertToTableSpecificColumn(i);
			// Visible index to model index to ID, so the saved value is the stable column ID
			// rather than a position.
			int columnIndex = tableAt.convertColumnIndexToModel(tableColumnIndex);
			int columnID = getColumnID(columnIndex);
			// Widths are the current actual widths, not the preferred ones.
			layout.put(name+"Col"+i, Integer.toString(columnID));
			TableColumn tc = tableAt.getColumnModel().getColumn(tableColumnIndex);
			int columnWidth = tc.getWidth();
			layout.put(name+"ColWidth"+i, Integer.toString(columnWidth));
			// Formatting hints are optional per column; columns without hints write no format
			// keys.
			FieldFormattingHints hints = view.getFormattingHintsForColumnID(columnID);
			if (hints != null)
			{
				hints.saveLayout(name+"ColFormat"+i, layout);
			}
		}
	}

	/**
	 * Captures a width for every column position. It keeps the larger of the actual and preferred
	 * width so a column that has not been laid out yet is not saved as zero.
	 */
	public void saveColumnWidths() {
		int numberOfColumns = getColumnCount();
		columnWidths = new int[numberOfColumns];
		for (int i = 0; i < numberOfColumns; i++)
		{
			JTable tableAt = view.getTableAtColumn(i);
			int tableColumnIndex = view.convertToTableSpecificColumn(i);
			// Positions past the owning table's column count, which can happen while columns are
			// being rebuilt, get a default of 75.
			if(tableColumnIndex < tableAt.getColumnCount()){
				TableColumn tc = tableAt.getColumnModel().getColumn(tableColumnIndex);
				columnWidths[i] = Math.max(tc.getWidth(), tc.getPreferredWidth());
			}else{
				columnWidths[i] = 75;
			}
		}
	}

	/**
	 * Called from the timer tasks. Re-applying the same options object makes
	 * createDepthSubscription re-check the market state. This runs setViewOptions on the timer
	 * thread, which is why setViewOptions posts its table event.
	 */
	protected void checkForSuppressMMAndNYOB() {
		MMViewOptions currentViewOptions = getViewOptions();
		// Nothing happens when auto-suppression is off, so the tasks only ever change a
		// subscription when the user asked for it.
		boolean suppressMM = currentViewOptions.getAutoSuppressMMAndNYOB(); 
		if(suppressMM){
			// apply changes to view 
			setViewOptions(currentViewOptions);
		}
	}

    /** attribute holding a SymbolData object to be used throughout */
    private SymbolData symbolData;

   /**
    * Decimal places used for average price cells. It starts at 4 and is updated from order
    * defaults by setSymbolData.
    */
   private int symbolDecimalPrecision = 4;

    /**
     * Serializes subscribe and unsubscribe calls on depthOfBook.
     */
    private final Object subCollectionSync = new Object();

    /** attribute holding a reference to the view so that data can be passed between model and view */
    private MMView view;

    /**
     * Method used to get the Icon to be displayed in a column header
     * in Level II mode. The icon is also set on the column's header renderer.
     * @param inClickTradingDefaults OrderEntryDefaults the object to use to get the default icon settings
     * @param inColumnID int the ID of the column to be queried
     * @return Icon the icon to be displayed or null if none is needed
     */
    private Icon getClickTradingColumnIconLevelII(OrderEntryDefaults inClickTradingDefaults, int inColumnID)
    {
        Icon theIcon = null;
        // Each column ID may live in a different JTable of the view, so the column model is taken
        // from the table that holds this ID.
        TableColumnModel theModel = view.getTable(inColumnID).getColumnModel();
        // The ticket type decides which click-trading columns are enabled and which icon they
        // carry.
        int theTicketType = ClickTradingUtil.getClickTradeType(symbolData);

        // Each branch has the same shape: find the column's view index, read its header renderer,
        // and fetch an icon only when that column is enabled for click trading. setBidAskIcon is
        // called even with a null icon, which clears any earlier icon. If the column is absent the
        // icon stays null and nothing is changed.
        if (inColumnID == BID_ID)
        {
            int theColumn = getColumnIndexFromID(BID_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    // The header renderer is cast to MMTableHeaderRenderer, so columns using any
                    // other renderer type would throw here.
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        // Icon keys: ID, time, totals, average price, order size and order count
                        // columns share the "other" key of their side, while price and size
                        // columns have their own keys.
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid
        else if (inColumnID == BID_PRICE_ID)
        {
            // The bid price header uses the plain bid key. adjustBidArrow later overwrites this
            // icon with a combined icon plus arrow.
            int theColumn = getColumnIndexFromID(BID_PRICE_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid Size
        else if (inColumnID == BID_SIZE_ID)
        {
            // The bid size column has its own size key.
            int theColumn = getColumnIndexFromID(BID_SIZE_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BSIZE_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BSIZE_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Other
        else if (inColumnID == BID_TIME_ID)
        {
            // Time, totals, average price, order size and order count all share the "other bid"
            // key.
            int theColumn = getColumnIndexFromID(BID_TIME_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid
        else if (inColumnID == BID_TOTALS_ID)
        {
            int theColumn = getColumnIndexFromID(BID_TOTALS_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid
        else if (inColumnID == BID_AVG_PX_ID)
        {
            int theColumn = getColumnIndexFromID(BID_AVG_PX_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid
        else if (inColumnID == BID_ORDER_SIZE_ID)
        {
            int theColumn = getColumnIndexFromID(BID_ORDER_SIZE_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid
        else if (inColumnID == BID_NUM_ORDERS_ID)
        {
            int theColumn = getColumnIndexFromID(BID_NUM_ORDERS_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_BID_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == ASK_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == ASK_PRICE_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_PRICE_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }

        // Ask Size
        else if (inColumnID == ASK_SIZE_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_SIZE_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASIZE_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASIZE_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Other
        else if (inColumnID == ASK_TIME_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_TIME_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == ASK_TOTALS_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_TOTALS_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == ASK_AVG_PX_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_AVG_PX_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == ASK_ORDER_SIZE_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_ORDER_SIZE_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask
        else if (inColumnID == ASK_NUM_ORDERS_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_NUM_ORDERS_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.OTHER_ASK_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.OTHER_ASK_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Price
        else if (inColumnID == ASIANMONT_PRICE_ID)
        {
            // The centre price column first tries the bid price key and falls back to the ask
            // price key below.
            int theColumn = getColumnIndexFromID(ASIANMONT_PRICE_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_STR, theTicketType);
                        }
                        // If there is no bid icon, fall back to the ask icon
                        if(theIcon == null)
                        {
                            if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                    ClickTradingPrefsView.ASK_STR, theTicketType))
                            {
                                theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                        ClickTradingPrefsView.ASK_STR, theTicketType);
                            }
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }

        }
        //BidComp
        else if (inColumnID == BID_CP_ID)
        {
            // Each calendar spread column has its own key per side.
            int theColumn = getColumnIndexFromID(BID_CP_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_CP_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_CP_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        else if (inColumnID == ASK_CP_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_CP_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASK_CP_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASK_CP_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        else if (inColumnID == BID_CQ_ID)
        {
            int theColumn = getColumnIndexFromID(BID_CQ_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_CQ_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_CQ_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        else if (inColumnID == ASK_CQ_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_CQ_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASK_CQ_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASK_CQ_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid IP
        else if (inColumnID == BID_IP_ID)
        {
            int theColumn = getColumnIndexFromID(BID_IP_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_IP_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_IP_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask IP
        else if (inColumnID == ASK_IP_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_IP_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASK_IP_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASK_IP_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Bid IQ
        else if (inColumnID == BID_IQ_ID)
        {
            int theColumn = getColumnIndexFromID(BID_IQ_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.BID_IQ_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.BID_IQ_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Ask IQ
        else if (inColumnID == ASK_IQ_ID)
        {
            int theColumn = getColumnIndexFromID(ASK_IQ_ID);
            if (theColumn > -1)
            {
                TableColumn theMMTableColumn = theModel.getColumn(theColumn);
                if (theMMTableColumn != null)
                {
                    MMTableHeaderRenderer theLabel = (MMTableHeaderRenderer) theMMTableColumn.getHeaderRenderer();
                    if (theLabel != null)
                    {
                        if(ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(
                                ClickTradingPrefsView.ASK_IQ_STR, theTicketType))
                        {
                            theIcon = ClickTradingLevelIIUtil.getClickTradingColumnIconII(inClickTradingDefaults,
                                    ClickTradingPrefsView.ASK_IQ_STR, theTicketType);
                        }
                        theLabel.setBidAskIcon(theIcon);
                    }
                }
            }
        }
        // Returns the icon set on the header, or null when the column is absent, has no
        // MMTableHeaderRenderer or is not enabled.
        return theIcon;
    }
    /**
     * DISPLAY_EMPTY_STRING is a single space, the value cells use when they must look blank but
     * not be empty, as in getNumOrders and getOrderSize.
     */
    private static final String EMPTY_STRING = "";
    private static final String DISPLAY_EMPTY_STRING = " ";
    /**
     * Builds view rows from sorted entries. It is configured from several places: setViewOptions,
     * setSymbolData, setDepthSubscription and the calendar spread column flags.
     */
    private MMEntryGrouper entryGrouper = new MMEntryGrouper();
    /**
     * Rows shown side by side: table row i shows bidViewEntries[i] and askViewEntries[i]. Both
     * arrays are replaced wholesale by ModelFinishedListener and clear, and are never null because
     * every assignment uses an array.
     */
    private MMViewEntry bidViewEntries[] = new MMViewEntry[0];

    private MMViewEntry askViewEntries[] = new MMViewEntry[0];
    /**
     * Cached result of initHasOrderEntries for the current rows.
     */
    private boolean containsOrderEntries = false;

    private MMViewOptions viewOptions = new MMViewOptions();

   /**
    * Shows a bid row's total size, or "" when the row fails verifyData.
    */
   protected String getDisplayedBidTotalSize(final int row)
   {
      String returnValue =  "";
      final double bidPrice = getBidPriceDouble(row);

      final boolean bidDataVerified = verifyData(bidPrice, row);
      if (bidDataVerified)
      {
         final long bidTotalSize = getBidTotalSize(row);
         long newBidSize = bidTotalSize;
         // Divide-by-100 rounds toward zero but never shows 0: 250 becomes 2, and 40 and 0 both
         // become 1.
         if (viewOptions.getShowSizeDivideBy100())
         {
             newBidSize = (bidTotalSize / 100);
             if (newBidSize == 0)
             {
                 newBidSize = 1;
             }
         }

         returnValue = Long.toString(newBidSize);
      }

      return returnValue;
   }

   /**
    * Average bid price rounded to the symbol's decimal precision, or "" when the row fails
    * verifyData.
    */
   protected String getDisplayedBidAvgPx(final int row)
   {
      String returnValue = "";

      final double bidPrice = getBidPriceDouble(row);
      final boolean bidDataVerified = verifyData(bidPrice, row);

      if (bidDataVerified)
      {
         final double bidAvgPx = getBidAvgPx(row);
         returnValue = NumberFormatUtil.roundDoubleTo(bidAvgPx, symbolDecimalPrecision);
      }

      return returnValue;
   }

   /**
    * Ask rows are gated by the sentinel from getAskPriceDouble rather than verifyData, which looks
    * only at bid rows.
    */
   protected String getDisplayedAskTotalSize(final int row)
   {
      String returnValue = "";
      final double askPrice = getAskPriceDouble(row);

      // 2147483646 marks a missing ask price
      if (askPrice != 2.147483646E09)
      {
         final long askTotalSize = getAskTotalSize(row);
         long newAskSize = askTotalSize;
         if (viewOptions.getShowSizeDivideBy100())
         {
             newAskSize = (askTotalSize / 100);
             if (newAskSize == 0)
             {
                 newAskSize = 1;
             }
         }

         returnValue = Long.toString(newAskSize);
      }

      return returnValue;
   }

   /**
    * Average ask price rounded to symbolDecimalPrecision when the row has a real ask price.
    */
   protected String getDisplayedAskAvgPx(final int row)
   {
      String returnValue = "";

      final double askPrice = getAskPriceDouble(row);
      if (askPrice != 2.147483646E09)
      {
         final double askAvgPx = getAskAvgPx(row);
         returnValue = NumberFormatUtil.roundDoubleTo(askAvgPx, symbolDecimalPrecision);
      }

      return returnValue;
   }
   /**
    * Returns -1 for an index outside the model's columns; getColumnHeaderForColumnID then yields
    * null.
    */
   public int getColumnID(final int columnIndex)
   {
      int columnID = -1;

      if ((columnIndex >= 0) && (columnIndex < columnIDs.size()))
      {
         columnID = columnIDs.elementAt(columnIndex);
      }

      return columnID;
   }

   /**
    * Converts a column ID to its visible index in the table that holds it. A missing ID gives
    * model index -1, which JTable's convertColumnIndexToView returns unchanged, so callers see -1.
    */
   public int getColumnIndexFromID(final int inColumnID)
   {
       int mcolumn = getModelColumnIndexFromID(inColumnID);
       // The view index differs from the model index once the user has dragged columns.
       return view.getTable(inColumnID).convertColumnIndexToView(mcolumn);
   }

   /**
    * Linear search of columnIDs; the first match wins, although addColumn and addColumnAt never
    * insert a duplicate.
    */
   public int getModelColumnIndexFromID(final int inColumnID)
   {
      int foundIndex = -1;

      for (int i = 0; i < columnIDs.size(); i++) {
         final int columnID = columnIDs.elementAt(i);
         if (inColumnID == columnID) {
            foundIndex = i;
            break;
         }
      }

       return foundIndex;
   }

   /**
    * Removes a column by ID if it is visible. It does nothing when the ID is absent.
    */
   public void removeColumn(final int columnID)
   {
      if (columnExists(columnID))
      {
         // Syncs columnIDs with the user's dragged order first, so the model index found below
         // matches what the user sees and the rest keep their order after the table is rebuilt.
         updateColumnIDs();
         int columnIndex = getModelColumnIndexFromID(columnID);

          if (columnIndex != -1) {
            columnIDs.removeElementAt(columnIndex);
            // Tells the grouper a calendar spread column is gone and drops the shared combined
            // field for the pair.
            setGrouperCalendarSpreadColumnStatus(columnID, false);
            updateMMFieldIDs(columnID, true);

            // Widths are captured before fireTableStructureChanged rebuilds the table's columns.
            saveColumnWidths();
            fireTableStructureChanged();
         }
      }
   }

   /**
    * Inserts at an exact model index without syncing the dragged order. loadLayout uses it after
    * deleteAllColumns to rebuild the saved order position by position.
    */
   public void addColumnAt(final int columnID, final int columnIndex)
   {
      if (!columnExists(columnID))
      {
         columnIDs.insertElementAt(columnID, columnIndex);
         setGrouperCalendarSpreadColumnStatus(columnID, true);
         updateMMFieldIDs(columnID, false);

         fireTableStructureChanged();
      }
   }

   /**
    * Inserts a new ID in numeric order. For example, adding 1020 to [1000, 1010, 3000, 3010] lands
    * at index 2, before 3000. In an Asian montage layout whose first column is an ask column, the
    * order is descending and the new ID goes before the first smaller one. If no place is found,
    * it is appended.
    */
   public void addColumn(final int columnID)
   {
      if (!columnExists(columnID))
      {
         updateColumnIDs();

         // The Asian mirror layout is recognised from the first ID being above 2500; the existing
         // comment on the next line notes it.
         int insertIndex = columnIDs.size();
         // ask columns (IDs above 2500) come first in the asian montage layout
         final boolean askFirst = insertIndex > 0 ? columnIDs.elementAt(0) > ASIANMONT_PRICE_ID : false;
         for (int i = 0; i < columnIDs.size(); i++)
         {
            final int intID = columnIDs.elementAt(i);

            // Descending rule: adding 3020 to [3000, 3010, 2500, 1010, 1000] stops at index 0
            // because 3020 > 3000.
            if (askFirst && isAsianMontage())
            {
               if (columnID > intID)
               {
                  insertIndex = i;
                  break;
               }

            }
            else
            {
               if (columnID < intID)
               {
                  insertIndex = i;
                  break;
               }
            }
         }

         // Registers the column with the grouper and the combined field list before the table is
         // rebuilt.
         columnIDs.insertElementAt(columnID, insertIndex);
         setGrouperCalendarSpreadColumnStatus(columnID, true);
         updateMMFieldIDs(columnID, false);

         fireTableStructureChanged();
      }
   }

   /**
    * Counts the columns on the bid side of the centre, that is, IDs below 2500.
    */
   private int getBidColumnCount()
   {
      int bidCount = 0;

      for (int i = 0; i < columnIDs.size(); i++)
      {

         final int colID = columnIDs.elementAt(i);
         if (colID < ASIANMONT_PRICE_ID)
         {
            bidCount++;
         }

      }

      return bidCount;
   }


   /**
    * Rewrites columnIDs into the order the user currently sees, then rebuilds mmFieldIDs and the
    * grouper's calendar spread flags from it.
    */
   public void updateColumnIDs()
   {
      final int[] newIDs = new int[columnIDs.size()];

      // All new IDs are read before any is written, because getColumnID reads columnIDs and must
      // see the old mapping throughout the pass.
      for (int i = 0; i < columnIDs.size(); i++)
      {
         final JTable tableAt = view.getTableAtColumn(i);

         final int tableColumnIndex = view.convertToTableSpecificColumn(i);
         if (tableColumnIndex < tableAt.getColumnCount())
         {
             final int columnIndex = tableAt.convertColumnIndexToModel(tableColumnIndex);
             final int modelColumnID = getColumnID(columnIndex);
             newIDs[i] = modelColumnID;

         }
         else
         {
            // A position past the owning table's column count is filled with the centre ID.
            newIDs[i] = ASIANMONT_PRICE_ID;

         }
      }

      // Rebuilt from scratch; updateMMFieldIDs adds one shared entry per pair in the new order.
      mmFieldIDs.clear();
      for (int i = 0; i < columnIDs.size(); i++)
      {
          columnIDs.setElementAt(newIDs[i], i);
          updateMMFieldIDs(columnIDs.elementAt(i), false);
          boolean displayStatus = false;

          if (columnIDs.contains(newIDs[i])) {
              displayStatus = true;
          }
          setGrouperCalendarSpreadColumnStatus(newIDs[i], displayStatus);
      }
   }

   /**
    * Rebuilds columnIDs from mmFieldIDs without firing events. It assumes columnIDs holds exactly
    * the IDs those fields imply: two per field, plus the centre column in the Asian layout.
    * Positions it does not write stay 0.
    */
   public void resetColumnOrder(final boolean asianMontage)
   {
      final int[] newIDs = new int[columnIDs.size()];

      int insertAt = 0;
      int mmFieldsCount = mmFieldIDs.size();

      // Asian layout mirrors around the centre. With fields [ID, Price] it gives [3000, 3010,
      // 2500, 1010, 1000].
      if (asianMontage)
      {

         for (int i = 0; i < mmFieldsCount; i++)
         {
            newIDs[insertAt++] = mmFieldIDs.get(i).getAskID();
         }

         newIDs[insertAt++] = ASIANMONT_PRICE_ID;

          // Bids are written in reverse so each bid column sits at the same distance from the
          // centre as its ask partner.
          for (int i = mmFieldsCount - 1; i >= 0; i--) {
             newIDs[insertAt++] = mmFieldIDs.get(i).getBidID();
          }
      }
      else
      {

          // Normal layout puts every bid column first, then the asks in the same field order:
          // [1000, 1010, 3000, 3010].
          for (int i = 0; i < mmFieldsCount; i++)
          {
              newIDs[i] = mmFieldIDs.get(i).getBidID();
              newIDs[i + mmFieldsCount] = mmFieldIDs.get(i).getAskID();
          }
      }

      // Written in place so the NIntVector instance held by the model stays the same.
      for (int i = 0; i < columnIDs.size(); i++) {
         columnIDs.setElementAt(newIDs[i], i);
      }
   }


   /**
    * Existence is judged through the visible index, so the answer follows getColumnIndexFromID and
    * the view's tables.
    */
   protected boolean columnExists(final int columnID)
   {
      boolean bExists = false;
      final int columnIndex = getColumnIndexFromID(columnID);

      if (columnIndex != -1)
      {
         bExists = true;
      }

      return bExists;
   }

   /**
    * Header text for any bid, ask, centre or combined ID. Unknown IDs, including -1, give null.
    */
   private static String getColumnHeaderForColumnID(final int columnID)
   {
      String returnValue = null;

      // bid columns are 1000-1160, the asian montage price 2500, ask columns 3000-3160, combined 4000-4320
      switch (columnID)
      {
         // Bid headers use the *_HEADER_STRING set. Combined IDs below use the public *_STRING
         // labels.
         case BID_ID:
         {
            returnValue = BID_ID_HEADER_STRING;
            break;
         }
         case BID_PRICE_ID:
         {
            returnValue = BID_PRICE_HEADER_STRING;
            break;
         }
         case BID_SIZE_ID:
         {
            returnValue = BID_SIZE_HEADER_STRING;
            break;
         }
         case BID_TIME_ID:
         {
            returnValue = BID_TIME_HEADER_STRING;
            break;
         }
         case BID_TOTALS_ID:
         {
            returnValue = BID_TOTALS_HEADER_STRING;
            break;
         }
         case BID_AGGR_NUMBER:
         {
            returnValue = BID_AGGR_NUMBER_HEADER_STRING;
            break;
         }
         case BID_ORDER_SIZE_ID:
         {
            returnValue = BID_ORDER_SIZE_HEADER_STRING;
            break;
         }
         case BID_NUM_ORDERS_ID:
         {
            returnValue = BID_NUM_ORDERS_HEADER_STRING;
            break;
         }
         case BID_MASK_ID:
         {
            returnValue = BID_MASK_HEADER_STRING;
            break;
         }
         case BID_CP_ID:
         {
            returnValue = BID_CP_HEADER_STRING;
            break;
         }
         case BID_CQ_ID:
         {
            returnValue = BID_CQ_HEADER_STRING;
            break;
         }
         case BID_IP_ID:
         {
            returnValue = BID_IP_HEADER_STRING;
            break;
         }
         case BID_IQ_ID:
         {
            returnValue = BID_IQ_HEADER_STRING;
            break;
         }
         case BID_POSITION:
         {
            returnValue = BID_POSITION_HEADER_STRING;
            break;
         }
         case BID_AVG_PX_ID:
         {
            returnValue = BID_AVG_PX_HEADER_STRING;
            break;
         }

         case ASIANMONT_PRICE_ID:
         {
            returnValue = ASIANMONT_PRICE_HEADER_STRING;
            break;
         }

         case ASK_ID:
         {
            returnValue = ASK_ID_HEADER_STRING;
            break;
         }
         case ASK_PRICE_ID:
         {
            returnValue = ASK_PRICE_HEADER_STRING;
            break;
         }
         case ASK_SIZE_ID:
         {
            returnValue = ASK_SIZE_HEADER_STRING;
            break;
         }
         case ASK_TIME_ID:
         {
            returnValue = ASK_TIME_HEADER_STRING;
            break;
         }
         case ASK_TOTALS_ID:
         {
            returnValue = ASK_TOTALS_HEADER_STRING;
            break;
         }
         case ASK_AGGR_NUMBER:
         {
            returnValue = ASK_AGGR_NUMBER_HEADER_STRING;
            break;
         }
          case ASK_ORDER_SIZE_ID:
         {
            returnValue = ASK_ORDER_SIZE_HEADER_STRING;
            break;
         }
         case ASK_NUM_ORDERS_ID:
         {
            returnValue = ASK_NUM_ORDERS_HEADER_STRING;
            break;
         }
         case ASK_MASK_ID:
         {
            returnValue = ASK_MASK_HEADER_STRING;
            break;
         }
         case ASK_CP_ID:
         {
            returnValue = ASK_CP_HEADER_STRING;
            break;
         }
         case ASK_CQ_ID:
         {
            returnValue = ASK_CQ_HEADER_STRING;
            break;
         }
         case ASK_IP_ID:
         {
            returnValue = ASK_IP_HEADER_STRING;
            break;
         }
         case ASK_IQ_ID:
         {
            returnValue = ASK_IQ_HEADER_STRING;
            break;
         }
         case ASK_POSITION:
         {
            returnValue = ASK_POSITION_HEADER_STRING;
            break;
         }
          case ASK_AVG_PX_ID:
         {
            returnValue = ASK_AVG_PX_HEADER_STRING;
            break;
         }

         case COMBINED_ID:
         {
            returnValue = COMBINED_ID_STRING;
            break;
         }
         case COMBINED_PRICE_ID:
         {
            returnValue = COMBINED_PRICE_STRING;
            break;
         }
         case COMBINED_SIZE_ID:
         {
            returnValue = COMBINED_SIZE_STRING;
            break;
         }
         case COMBINED_TIME_ID:
         {
            returnValue = COMBINED_TIME_STRING;
            break;
         }
         case COMBINED_TOTALS_ID:
         {
            returnValue = COMBINED_TOTALS_STRING;
            break;
         }
         case COMBINED_AGGR_NUMBER:
         {
            returnValue = COMBINED_AGGR_NUMBER_STRING;
            break;
         }
         case COMBINED_ORDER_SIZE_ID:
         {
            returnValue = COMBINED_ORDER_SIZE_STRING;
            break;
         }

         case COMBINED_NUM_ORDERS_ID:
         {
            returnValue = COMBINED_NUM_ORDERS_STRING;
            break;
         }

         case COMBINED_MASK_ID:
         {
            returnValue = COMBINED_MASK_STRING;
            break;
         }
         case COMBINED_CP_ID:
         {
            returnValue = COMBINED_CP_STRING;
            break;
         }
         case COMBINED_CQ_ID:
         {
            returnValue = COMBINED_CQ_STRING;
            break;
         }
         case COMBINED_IP_ID:
         {
            returnValue = COMBINED_IP_STRING;
            break;
         }
         case COMBINED_IQ_ID:
         {
            returnValue = COMBINED_IQ_STRING;
            break;
         }
         case COMBINED_POSITION:
         {
            returnValue = COMBINED_POSITION_STRING;
            break;
         }
         case COMBINED_AVG_PX_ID:
         {
            returnValue = COMBINED_AVG_PX_STRING;
            break;
         }
      }

      return returnValue;
   }

   /**
    * Maintains one MMFieldID per bid/ask pair. Both sides of a pair share the entry, so adding
    * BID_PRICE_ID when ASK_PRICE_ID is present adds nothing, and removing either side removes the
    * shared entry.
    */
   private void updateMMFieldIDs(final int columnID, boolean removeColumn) {
        // Matches on either partner, using the pair's ask and bid IDs as MMFieldID reports them.
        java.util.Optional<MMFieldID> optional = mmFieldIDs.stream()
            .filter(mf -> columnID == mf.getAskID() || columnID == mf.getBidID())
            .findFirst();

        // Removing a column without a shared entry is a no-op.
        if (removeColumn) {
            if (optional.isPresent()) {
                mmFieldIDs.remove(optional.get());
            }
        } else if (!optional.isPresent()) {
            int combinedID = 0;
            // the asian montage price column has no combined field
            if (columnID != ASIANMONT_PRICE_ID) {
                if (isAskColumnID(columnID)) {
                    // Ask IDs: (3010 - 1000) * 2 = 4020, COMBINED_PRICE_ID.
                    combinedID = (columnID - 1000) * 2;

                } else if (isBidColumnID(columnID)) {
                    // Bid IDs: (1010 + 1000) * 2 = 4020, the same combined ID as the ask partner.
                    combinedID = (columnID + 1000) * 2;
                }
            }

            // IDs outside both sides, the centre price among them, leave combinedID at 0 and add
            // no field.
            if (combinedID > 0) {
                MMFieldID fid = new MMFieldID(combinedID, getColumnHeaderForColumnID(combinedID));
                mmFieldIDs.add(fid);
            }
        }
   }


   /**
    * Formats a size cell in four steps. First, a zero size on a row that includes orders, with
    * orders not collapsed, shows the order size instead. Second, divide-by-100 applies, and a
    * result of 0 shows as "[1]". Third, with orders collapsed and no order-size column, the order
    * size is prefixed in parentheses. Fourth, with an order-size column visible, a row made only
    * of orders is blanked.
    */
   private String getSizeFromValue(long size, final MMViewEntry viewEntry, final boolean orderColumnVisible)
   {
      String returnValue =  "";

      long newSize = size;
      // viewEntry is dereferenced here before the null check in step three, so callers pass a
      // non-null entry.
      if ((newSize == 0) && (viewEntry.isIncludesOrder() && !viewOptions.getGroupCriterea().getCollapseOrders())) {
         newSize = viewEntry.getOrderSize();
      }

      returnValue = Long.toString(newSize);
      // For example, 250 shows "2", while 50 shows "[1]" so the reader can tell the value was
      // rounded up from zero.
      if (viewOptions.getShowSizeDivideBy100())
      {
         newSize = (newSize / 100);
         if (newSize == 0)
         {
             newSize = 1;
             returnValue = "[" + Long.toString(newSize) + "]";
         }
                 else
         {
             returnValue = Long.toString(newSize);
      }
      }

      // Example: an order size of 300 on a row of size 1200 with divide-by-100 on shows "(3) 12";
      // with it off, "(300) 1200".
      if (viewOptions.getGroupCriterea().getCollapseOrders() && !orderColumnVisible)
    	{
          if (viewEntry != null && viewEntry.isIncludesOrder())
          {
	        newSize = viewEntry.getOrderSize();
        	  if (viewOptions.getShowSizeDivideBy100())
        	  {
	            newSize = (newSize / 100);
	            if (newSize == 0)
	            {
	               newSize = 1;
	               returnValue = "([" + Long.toString(newSize) + "]" + ") " + returnValue;
	            }
	        	  else
	            {
	               returnValue = "(" + Long.toString(newSize) + ") " + returnValue;
	         }
        	  }
        	  else
        	  {
	            returnValue = "(" + Long.toString(newSize) + ") " + returnValue;
         }
      }
      }

      // When the order size has its own column, a row whose entries are all orders leaves the size
      // cell blank rather than repeat it.
      if (orderColumnVisible)
      {
          if (viewEntry.isIncludesOrder())
    	{
	      if (viewEntry.getNumberOfEntries() <=viewEntry.getOrderCount())
	      {
	    	     returnValue= " ";
	      }
	   }
	}
      return returnValue;
   }

   /**
    * A single space instead of "0" keeps the cell blank when there are no orders.
    */
   private String getNumOrders(final MMViewEntry viewEntry)
   {
      String returnValue = " ";
      if ( (viewEntry != null) && (viewEntry.getNumOrders() != 0))
      {
          returnValue = Long.toString(viewEntry.getNumOrders());
      }

      return returnValue;
   }

   /**
    * Blank unless the row includes an order with a non-zero size.
    */
   private String getOrderSize(final MMViewEntry viewEntry)
   {
      String returnValue = " ";

      if ((viewEntry != null) && viewEntry.isIncludesOrder() &&
          (viewEntry.getOrderSize() != 0))
      {
          returnValue = Long.toString(viewEntry.getOrderSize());
      }

      return returnValue;
   }

   public String getColumnName(final int column)
   {
      return getColumnHeaderForColumnID(getColumnID(column));
   }

   /**
    * Reflects columnIDs directly, so it changes only through the add, remove, delete and load
    * methods.
    */
   public int getColumnCount()
   {
      int numOfColumns = 0;

      if (columnIDs != null)
      {
         numOfColumns = columnIDs.size();
      }

      return numOfColumns;
   }

   /**
    * The two sides are independent arrays, so the table is as long as the longer one. With 5 bids
    * and 3 asks, rows 3 and 4 show only bid data and the ask getters return their defaults.
    */
   public int getRowCount()
   {
      int rowCount = 0;

      if ((bidViewEntries != null) && (askViewEntries != null))
      {
         final int numBids = bidViewEntries.length;
         final int numAsks = askViewEntries.length;

         rowCount = Math.max(numBids,numAsks);
      }

      return rowCount;
   }

   /**
    * Returns the live combined field list, not a copy; callers that change it change the model.
    */
   public List<MMFieldID> getColumnIDs() {
      return mmFieldIDs;
   }

   public int getBidRowCount()
   {
      int rowCount = 0;

      if (bidViewEntries != null)
      {
         rowCount = bidViewEntries.length;
      }

      return rowCount;
   }

   public int getAskRowCount()
   {
      int rowCount = 0;

      if (askViewEntries != null)
      {
         rowCount = askViewEntries.length;
      }

      return rowCount;
   }
   /**
    * The centre price column resolves its side by row through isAskColumn.
    */
   public Color getLastTierColor(final int row, final int columnID)
   {
      if (isAskColumn(row, columnID))
      {
          return getLastAskTierColor();
      }

      return getLastBidTierColor();
   }

   public Color getLastBidTierColor()
   {
      return viewOptions.getThemeColors().getLastBidTierColor();
   }

   public Color getLastAskTierColor()
   {
      return viewOptions.getThemeColors().getLastAskTierColor();
   }
    private Object timerLock = new Object();
    private StartOfMarketAutoSuppressMMTimerTask startOfMarketAutoSuppressMMTimerTask = null;
    private EndOfMarketAutoSuppressMMTimerTask endOfMarketAutoSuppressMMTimerTask = null;
    /**
     * Retry tasks are one-shot delays scheduled by the daily tasks themselves, kept here so
     * cleanupTimers can cancel them.
     */
    private StartOfMarketAutoSuppressMMTimerTask retryStartOfMarketAutoSuppressMMTimerTask = null;
    private EndOfMarketAutoSuppressMMTimerTask retryEndOfMarketAutoSuppressMMTimerTask = null;
    /**
     * Written from the Timer thread and reset under timerLock by cleanupTimers.
     */
    private boolean startOfMarketAutoSuppressMMTimerTaskLogged = false;
    /**
     * java.util.Timer starts its own non-daemon thread when it is created, so each model owns one
     * running thread until cleanup cancels it.
     */
    private Timer autoSuppressTimer = new Timer("MMViewModel auto suppress timer");

    // Puts the symbol back into the view's symbol field so that it gets subscribed again
    private final DepthOfBook.DepthOfBookListener resubscribeListener = new DepthOfBook.DepthOfBookListener() {
        @Override
        public void requestResubscribe(SymbolData newSymbolData) {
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
     * Declared after resubscribeListener because instance initializers run in textual order;
     * declared earlier, it would receive a null listener.
     */
    private final DepthOfBook depthOfBook = new DepthOfBook(resubscribeListener);

    // Reused sorting structures
    private final Object bidSync = new Object();
    /**
     * These locks guard only the replacement of the sort array references. Readers read the fields
     * without them, and several scans lock the array instance itself.
     */
    private MontageEntry bidSort[];
    private final Object askSync = new Object();
    private MontageEntry askSort[];

    // Column sort indicator icons
    private static ArrowIcon sortUpIcon = new ArrowIcon(1);
    /**
     * Shared by every model; each icon is always given the same colour before use (green up, red
     * down), so the shared mutation is consistent across instances.
     */
    private static ArrowIcon sortDnIcon = new ArrowIcon(5);

    // Font info
    private Font fontDerivedFrom = null;

    /**
     * Cache keyed by the identity of fontDerivedFrom. Slots 0 to 3 are plain, bold, italic and
     * bold-italic, matching Font.PLAIN 0, BOLD 1, ITALIC 2 and their sum 3, so a style value
     * indexes directly.
     */
    private Font derivedFonts[] = new Font[4];

    // Color Info
    Color cNewGreen = new Color(0f, 0.7f, 0f);

  /**
   * Bid headers first, then ask headers; both passes end by setting the centre column's icon, and
   * the ask pass runs last so its result stays.
   */
  protected void adjustBidAskArrow()
  {
    adjustBidArrow();
    adjustAskArrow();
  }

  /**
   * Refreshes the bid price header arrow and the click-trading icons on the bid side column headers.
   */
  protected void adjustBidArrow()
  {
    // Stays null when click trading is disabled, so every header below has its click-trading icon
    // cleared.
    Icon clickTradingIcon = null;
    // The same defaults object is passed to every icon lookup in this pass.
    OrderEntryDefaults defaultsClone = OESettingsData.getDefaults();
    boolean isClickTradingEnabled = ClickTradingUtil.isClickTradingEnabled( defaultsClone );
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_PRICE_ID );
    }
    ArrowIcon arrowIcon = null;
    // The price column additionally gets the tick-direction arrow, combined with its click-trading
    // icon.
    int bidPriceIndex = getColumnIndexFromID( BID_PRICE_ID );
    if (bidPriceIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_PRICE_ID ).getColumnModel().getColumn( bidPriceIndex );
      if (tableColumn != null)
      {
        MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
        if (label != null)
        {
          // The current icon is expected to be an ArrowIcon; the comparison below avoids
          // rebuilding and repainting when the direction has not changed.
          ArrowIcon oldIcon = (ArrowIcon) label.getIcon();
          // Direction comes from the bid price attribute's up-tick flag; with no symbol or
          // attribute it counts as up.
          if (isBidUp())
          {
            arrowIcon = sortUpIcon;
            arrowIcon.setArrowColor( cNewGreen );
          }
          else
          {
            arrowIcon = sortDnIcon;
            arrowIcon.setArrowColor( Color.red );
          }
          // Identity comparison works because the two arrows are shared static instances.
          if (arrowIcon != oldIcon)
          {
            Icon newIcon = null;
            // With a click-trading icon, both are drawn into one image via ImageUtil so the header
            // can carry them together.
            if (clickTradingIcon != null)
            {
              BufferedImage bi = ImageUtil.appendImage( ImageUtil.toBufferedImage( label, clickTradingIcon ),
                                                        ImageUtil.toBufferedImage( label, arrowIcon ), 0, 0 );
              newIcon = new ImageIcon( bi );
            }
            else
            {
              newIcon = arrowIcon;
            }
            label.setBidAskIcon( newIcon );
            JTableHeader header = view.getTable( BID_PRICE_ID ).getTableHeader();
            header.repaint();
          }
        }
      }
    }
    // Each remaining bid column repeats one pattern: fetch its click-trading icon when enabled,
    // then set it (possibly null) on its header and repaint that table's header.
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_SIZE_ID );
    }
    int bidSizeIndex = getColumnIndexFromID( BID_SIZE_ID );
    if (bidSizeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_SIZE_ID ).getColumnModel().getColumn( bidSizeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( BID_SIZE_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_ID );
    }
    int bidIndex = getColumnIndexFromID( BID_ID );
    if (bidIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_ID ).getColumnModel().getColumn( bidIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( BID_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_TIME_ID );
    }
    int timeIndex = getColumnIndexFromID( BID_TIME_ID );
    if (timeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_TIME_ID ).getColumnModel().getColumn( timeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( BID_TIME_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_TOTALS_ID );
    }
    int totalsIndex = getColumnIndexFromID( BID_TOTALS_ID );
    if (totalsIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_TOTALS_ID ).getColumnModel().getColumn( totalsIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( BID_TOTALS_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_AVG_PX_ID );
    }
    int avgPxIndex = getColumnIndexFromID( BID_AVG_PX_ID );
    if (avgPxIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_AVG_PX_ID ).getColumnModel().getColumn( avgPxIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( BID_AVG_PX_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_ORDER_SIZE_ID );
    }
    int orderSizeIndex = getColumnIndexFromID( BID_ORDER_SIZE_ID );
    if (orderSizeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_ORDER_SIZE_ID ).getColumnModel().getColumn( orderSizeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( BID_ORDER_SIZE_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_NUM_ORDERS_ID );
    }
    int numOrdersIndex = getColumnIndexFromID( BID_NUM_ORDERS_ID );
    if (numOrdersIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_NUM_ORDERS_ID ).getColumnModel().getColumn( numOrdersIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( BID_NUM_ORDERS_ID ).getTableHeader();
        header.repaint();
      }
    }
    // The centre price column is also handled in adjustAskArrow, which runs afterwards.
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASIANMONT_PRICE_ID );
    }
    int priceIndex = getColumnIndexFromID( ASIANMONT_PRICE_ID );
    if (priceIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASIANMONT_PRICE_ID ).getColumnModel().getColumn( priceIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASIANMONT_PRICE_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_CP_ID );
    }
    int bidCPIndex = getColumnIndexFromID( BID_CP_ID );
    if (bidCPIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_CP_ID ).getColumnModel().getColumn( bidCPIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( BID_CP_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_CQ_ID );
    }
    int bidCQIndex = getColumnIndexFromID( BID_CQ_ID );
    if (bidCQIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_CQ_ID ).getColumnModel().getColumn( bidCQIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( BID_CQ_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_IP_ID );
    }
    int bidIPIndex = getColumnIndexFromID( BID_IP_ID );
    if (bidIPIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_IP_ID ).getColumnModel().getColumn( bidIPIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( BID_IP_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, BID_IQ_ID );
    }
    int bidIQIndex = getColumnIndexFromID( BID_IQ_ID );
    if (bidIQIndex > -1)
    {
      TableColumn tableColumn = view.getTable( BID_IQ_ID ).getColumnModel().getColumn( bidIQIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( BID_IQ_ID ).getTableHeader();
        header.repaint();
      }
    }
  }

  /**
   * Refreshes the ask price header arrow and the click-trading icons on the ask side column headers.
   */
  private void adjustAskArrow()
  {
    // Mirror of adjustBidArrow for the ask columns, using the ask up-tick flag.
    Icon clickTradingIcon = null;
    OrderEntryDefaults defaultsClone = OESettingsData.getDefaults();
    boolean isClickTradingEnabled = ClickTradingUtil.isClickTradingEnabled( defaultsClone );
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_PRICE_ID );
    }
    ArrowIcon arrowIcon = null;
    int askPriceIndex = getColumnIndexFromID( ASK_PRICE_ID );
    if (askPriceIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_PRICE_ID ).getColumnModel().getColumn( askPriceIndex );
      if (tableColumn != null)
      {
        MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
        if (label != null)
        {
          // Same identity check as on the bid side, against the shared up or down arrow.
          ArrowIcon oldIcon = (ArrowIcon) label.getIcon();
          if (isAskUp())
          {
            arrowIcon = sortUpIcon;
            arrowIcon.setArrowColor( cNewGreen );
          }
          else
          {
            arrowIcon = sortDnIcon;
            arrowIcon.setArrowColor( Color.red );
          }
          if (arrowIcon != oldIcon)
          {
            Icon newIcon = null;
            if (clickTradingIcon != null)
            {
              BufferedImage bi = ImageUtil.appendImage( ImageUtil.toBufferedImage( label, clickTradingIcon ),
                                                        ImageUtil.toBufferedImage( label, arrowIcon ), 0, 0 );
              newIcon = new ImageIcon( bi );
            }
            else
            {
              newIcon = arrowIcon;
            }
            label.setBidAskIcon( newIcon );
            JTableHeader header = view.getTable( ASK_PRICE_ID ).getTableHeader();
            header.repaint();
          }
        }
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_SIZE_ID );
    }
    int askSizeIndex = getColumnIndexFromID( ASK_SIZE_ID );
    if (askSizeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_SIZE_ID ).getColumnModel().getColumn( askSizeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASK_SIZE_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_ID );
    }
    int bidIndex = getColumnIndexFromID( ASK_ID );
    if (bidIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_ID ).getColumnModel().getColumn( bidIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASK_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_TIME_ID );
    }
    int timeIndex = getColumnIndexFromID( ASK_TIME_ID );
    if (timeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_TIME_ID ).getColumnModel().getColumn( timeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASK_TIME_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_TOTALS_ID );
    }
    int totalsIndex = getColumnIndexFromID( ASK_TOTALS_ID );
    if (totalsIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_TOTALS_ID ).getColumnModel().getColumn( totalsIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASK_TOTALS_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_AVG_PX_ID );
    }
    int avgPxIndex = getColumnIndexFromID( ASK_AVG_PX_ID );
    if (avgPxIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_AVG_PX_ID ).getColumnModel().getColumn( avgPxIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASK_AVG_PX_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_ORDER_SIZE_ID );
    }
    int orderSizeIndex = getColumnIndexFromID( ASK_ORDER_SIZE_ID );
    if (orderSizeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_ORDER_SIZE_ID ).getColumnModel().getColumn( orderSizeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASK_ORDER_SIZE_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_NUM_ORDERS_ID );
    }
    int numOrdersIndex = getColumnIndexFromID( ASK_NUM_ORDERS_ID );
    if (numOrdersIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_NUM_ORDERS_ID ).getColumnModel().getColumn( numOrdersIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASK_NUM_ORDERS_ID ).getTableHeader();
        header.repaint();
      }
    }
    // The centre column's icon set here is the one that remains, because adjustBidAskArrow runs
    // this pass second.
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASIANMONT_PRICE_ID );
    }
    int priceIndex = getColumnIndexFromID( ASIANMONT_PRICE_ID );
    if (priceIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASIANMONT_PRICE_ID ).getColumnModel().getColumn( priceIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASIANMONT_PRICE_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_CP_ID );
    }
    int askCPIndex = getColumnIndexFromID( ASK_CP_ID );
    if (askCPIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_CP_ID ).getColumnModel().getColumn( askCPIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASK_CP_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_CQ_ID );
    }
    int askCQIndex = getColumnIndexFromID( ASK_CQ_ID );
    if (askCQIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_CQ_ID ).getColumnModel().getColumn( askCQIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASK_CQ_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_IP_ID );
    }
    int askIPIndex = getColumnIndexFromID( ASK_IP_ID );
    if (askIPIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_IP_ID ).getColumnModel().getColumn( askIPIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASK_IP_ID ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, ASK_IQ_ID );
    }
    int askIQIndex = getColumnIndexFromID( ASK_IQ_ID );
    if (askIQIndex > -1)
    {
      TableColumn tableColumn = view.getTable( ASK_IQ_ID ).getColumnModel().getColumn( askIQIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( ASK_IQ_ID ).getTableHeader();
        header.repaint();
      }
    }
  }

  /**
   * True when there is no symbol or no attribute 34, so a missing attribute shows the green up
   * arrow. getValueAt reads the same attribute for the ask IQ column.
   */
  private boolean isAskUp()
  {
    boolean askUp = true;
    if (symbolData != null)
    {
      PriceAD askAD = (PriceAD) symbolData.getAttribute( 34 );
      if (askAD != null)
      {
        askUp = askAD.getIsOnUpTick();
      }
    }
    return askUp;
  }

  /**
   * Bid counterpart reading attribute 35, also defaulting to up.
   */
  private boolean isBidUp()
  {
    boolean bidUp = true;
    if (symbolData != null)
    {
      PriceAD bidAD = (PriceAD) symbolData.getAttribute( 35 );
      if (bidAD != null)
      {
        bidUp = bidAD.getIsOnUpTick();
      }
    }
    return bidUp;
  }

    /**
     * Cached editable order counts. doSort marks them dirty on each new sort, and the getters
     * recount only then.
     */
    private boolean isAskCountDirty = true;
    private int askCount = 0;
    private boolean isBidCountDirty = true;
    private int bidCount = 0;
    /**
     * Set around bulk selection changes so notifyNewSelectedOrder is skipped until the pass ends
     * and one notification can be sent.
     */
    private boolean suppressNotify = false;

    // Change order mode
    private boolean changeOrderMode = false;
    /**
     * The message whose order should stay selected while change mode is on; doSort and
     * ModelFinishedListener re-select it after every sort.
     */
    private OEMessage changeModeOrderMessage = null;

    /**
     * Widths by overall column position, filled by saveColumnWidths and loadLayout and applied by
     * applyColumnWidths.
     */
    private int[] columnWidths;
    private ViewModelDepthChangedListener depthChangedListener = new ViewModelDepthChangedListener();

    private NDepthSubscription depthSubscription;

    // selected orders can come from either the ask or bid side.
    private MontageEntry selectedOrder;
    /**
     * Remembered by entryRemoved; entryPut and the selectClosest methods compare against it.
     */
    private MontageEntry lastRemovedOrder;
    private MontageEntry selectedBidOrder;
    private MontageEntry selectedAskOrder;

    /**
     * Returns the given font in style 0-3 from the cache, rebuilding all four when a different
     * Font object is passed. Comparison is by identity, so an equal but distinct Font also
     * triggers a rebuild.
     */
    public Font getDerivedFont(Font currentFont, int fontStyle) {
        if (fontDerivedFrom != currentFont) {
            // the font has changed, get the derived fonts.
            if (currentFont != null) {
                derivedFonts[0] = currentFont.deriveFont(Font.PLAIN);
                derivedFonts[1] = currentFont.deriveFont(Font.BOLD);
                derivedFonts[2] = currentFont.deriveFont(Font.ITALIC);
                derivedFonts[3] = currentFont.deriveFont(Font.ITALIC | Font.BOLD);
            } else {
                derivedFonts[0] = null;
                derivedFonts[1] = null;
                derivedFonts[2] = null;
                derivedFonts[3] = null;
            }
            fontDerivedFrom = currentFont;
        }

        // if font style is not valid, return the plain font.
        if (fontStyle >= 0 && fontStyle <= 3) {
            return derivedFonts[fontStyle];
        }
        // Out-of-range styles print a stack trace and fall back to the plain font, slot 0.
        Util.printStack("Unknown fontStyle: " + fontStyle); //$NON-NLS-1$
        return derivedFonts[0];
    }

    public boolean doesIncludesNYLQ(int row, int column) {
        boolean includesNYLQ = false;
        MMViewEntry entry = getViewEntryAt(row, column);
        if (entry != null) {
            includesNYLQ = entry.doesIncludesNYLQ();
        }
        return includesNYLQ;
    }

    /**
     * The flag is reported only for the bid and ask ID columns, so other cells of the same row are
     * not marked.
     */
    public boolean isIXP(int row, int column) {
        boolean isIXP = false;
        MMViewEntry entry = getViewEntryAt(row, column);
        if (entry != null) {
            isIXP = entry.isIXP();
            if (isIXP) {
                int columnID = getColumnID(column);
                if (columnID != BID_ID &&
                        columnID != ASK_ID) {
                    isIXP = false;
                }
            }
        }
        return isIXP;
    }

    public String getDestination(int row, int column) {
        String dest = null;
        MMViewEntry entry = getViewEntryAt(row, column);
        if (entry != null) {
            dest = entry.getDestination();
        }
        return dest;
    }

    /**
     * One-line description used in the debug log when selections change.
     */
    public static String getMontageEntryDescription(MontageEntry entry) {
        if (entry == null) {
            return "null"; //$NON-NLS-1$
        } else {
            return "ID= " + entry.getID() + //$NON-NLS-1$
                    ", aggrNum= " + entry.getAggrNum() + //$NON-NLS-1$
                    ", " + (entry.getIsSell() ? "sell" : "buy") + //$NON-NLS-1$ //$NON-NLS-2$
                    ", price=" + entry.getPrice(); //$NON-NLS-1$
        }
    }

    /**
     * getSubCollection can re-apply the view options when no sub-collection has arrived yet, so
     * this call may resubscribe as a side effect.
     */
    public void updateLastChangedTime() {
        if (getSubCollection() != null) {
            getSubCollection().updateLastChangedTime();
        }
    }

    /**
     * A full repaint is all that preview mode needs from the model.
     */
    public void updateToPreviewMode() {
        fireTableDataChanged();
    }

    /**
     * Debug dump of the ask rows to the console. Exceptions are printed so a dump never disturbs
     * the caller.
     */
    public void printAskSide() {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("Current Asks\n"); //$NON-NLS-1$
            MMViewEntry viewEntry;
            for (int i = 0; i < askViewEntries.length; i++) {
                viewEntry = askViewEntries[i];
                String id = viewEntry.getID();
                String size = Long.toString(viewEntry.getSize());
                String time = calcTimeString(viewEntry.getTime());
                // Prices of Long.MIN_VALUE or Long.MAX_VALUE are printed as MKT, the same values
                // getValueAt shows as MKT.
                if (viewEntry.getPrice() != Long.MIN_VALUE && viewEntry.getPrice() != Long.MAX_VALUE) {
                    String price = NumberFormatUtil.roundDoubleToDollarDisplay(viewEntry.getPriceDouble());
                    stringBuffer.append(id + " " + price + " " + size + " " + time + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    stringBuffer.append(id + " MKT " + size + " " + time + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            StringOut.println(stringBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printBidSide() {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("Current Bids\n"); //$NON-NLS-1$
            MMViewEntry viewEntry;
            for (int i = 0; i < bidViewEntries.length; i++) {
                viewEntry = bidViewEntries[i];
                String id = viewEntry.getID();
                String size = Long.toString(viewEntry.getSize());
                String time = calcTimeString(viewEntry.getTime());
                if (viewEntry.getPrice() != Long.MIN_VALUE && viewEntry.getPrice() != Long.MAX_VALUE) {
                    String price = NumberFormatUtil.roundDoubleToDollarDisplay(viewEntry.getPriceDouble());
                    stringBuffer.append(id + " " + price + " " + size + " " + time + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    stringBuffer.append(id + " MKT " + size + " " + time + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            StringOut.println(stringBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    public int[] getAllAskIDs() {
        return allAskIDs;
    }

    public int[] getAllBidIDs() {
        return allBidIDs;
    }

    /**
     * Case-insensitive lookup of a header text. Branches are tried in order and the first match
     * wins, so if two headers localize to the same text the earlier ID is returned. Combined, mask
     * and position headers are not matched and give -1.
     */
    protected int getColumnIDFromName(String columnName) {
        int returnID = -1;
        if (columnName.equalsIgnoreCase(BID_ID_HEADER_STRING)) {
            returnID = BID_ID;
        } else if (columnName.equalsIgnoreCase(ASK_ID_HEADER_STRING)) {
            returnID = ASK_ID;
        } else if (columnName.equalsIgnoreCase(BID_SIZE_HEADER_STRING)) {
            returnID = BID_SIZE_ID;
        } else if (columnName.equalsIgnoreCase(ASK_SIZE_HEADER_STRING)) {
            returnID = ASK_SIZE_ID;
        } else if (columnName.equalsIgnoreCase(BID_ORDER_SIZE_HEADER_STRING)) {
            returnID = BID_ORDER_SIZE_ID;
        } else if (columnName.equalsIgnoreCase(BID_NUM_ORDERS_HEADER_STRING)) {
            returnID = BID_NUM_ORDERS_ID;
        } else if (columnName.equalsIgnoreCase(ASK_ORDER_SIZE_HEADER_STRING)) {
            returnID = ASK_ORDER_SIZE_ID;
        } else if (columnName.equalsIgnoreCase(ASK_NUM_ORDERS_HEADER_STRING)) {
            returnID = ASK_NUM_ORDERS_ID;
        } else if (columnName.equalsIgnoreCase(BID_TIME_HEADER_STRING)) {
            returnID = BID_TIME_ID;
        } else if (columnName.equalsIgnoreCase(ASK_TIME_HEADER_STRING)) {
            returnID = ASK_TIME_ID;
        } else if (columnName.equalsIgnoreCase(BID_PRICE_HEADER_STRING)) {
            returnID = BID_PRICE_ID;
        } else if (columnName.equalsIgnoreCase(ASK_PRICE_HEADER_STRING)) {
            returnID = ASK_PRICE_ID;
        } else if (columnName.equalsIgnoreCase(BID_TOTALS_HEADER_STRING)) {
            returnID = BID_TOTALS_ID;
        } else if (columnName.equalsIgnoreCase(ASK_TOTALS_HEADER_STRING)) {
            returnID = ASK_TOTALS_ID;
        } else if (columnName.equalsIgnoreCase(BID_AGGR_NUMBER_HEADER_STRING)) {
            returnID = BID_AGGR_NUMBER;
        } else if (columnName.equalsIgnoreCase(ASK_AGGR_NUMBER_HEADER_STRING)) {
            returnID = ASK_AGGR_NUMBER;
        } else if (columnName.equalsIgnoreCase(ASIANMONT_PRICE_HEADER_STRING)) {
            returnID = ASIANMONT_PRICE_ID;
        } else if (columnName.equalsIgnoreCase(BID_CP_HEADER_STRING)) {
            returnID = BID_CP_ID;
        } else if (columnName.equalsIgnoreCase(ASK_CP_HEADER_STRING)) {
            returnID = ASK_CP_ID;
        } else if (columnName.equalsIgnoreCase(BID_CQ_HEADER_STRING)) {
            returnID = BID_CQ_ID;
        } else if (columnName.equalsIgnoreCase(ASK_CQ_HEADER_STRING)) {
            returnID = ASK_CQ_ID;
        } else if (columnName.equalsIgnoreCase(BID_IP_HEADER_STRING)) {
            returnID = BID_IP_ID;
        } else if (columnName.equalsIgnoreCase(ASK_IP_HEADER_STRING)) {
            returnID = ASK_IP_ID;
        } else if (columnName.equalsIgnoreCase(BID_IQ_HEADER_STRING)) {
            returnID = BID_IQ_ID;
        } else if (columnName.equalsIgnoreCase(ASK_IQ_HEADER_STRING)) {
            returnID = ASK_IQ_ID;
        } else if (columnName.equalsIgnoreCase(ASK_AVG_PX_HEADER_STRING)) {
            returnID = ASK_AVG_PX_ID;
        } else if (columnName.equalsIgnoreCase(BID_AVG_PX_HEADER_STRING)) {
            returnID = BID_AVG_PX_ID;
        }
        return returnID;
    }

    /**
     * Drops any selection that is a held order while held orders are suppressed. Passing null to
     * the setters is accepted, because every check in isOrderSelectable is guarded by instanceof.
     */
    private void unselectHeldOrders() {
        // if held orders are suppressed, be sure none are selected.
        if (viewOptions.getSpinnerOptions().isHeldSuppressed()) {
            // unselect the order if its a held order.
            if (selectedOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedOrder).isHeldOrder()) {
                    setSelectedOrder(null);
                }
            }
            if (selectedBidOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedBidOrder).isHeldOrder()) {
                    setSelectedBidOrder(null);
                }
            }
            if (selectedAskOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedAskOrder).isHeldOrder()) {
                    setSelectedAskOrder(null);
                }
            }
        }
    }

    /**
     * Same as unselectHeldOrders but for stop orders while stop orders are suppressed.
     */
    private void unselectStopOrders() {
        // if stop orders are suppressed, be sure none are selected.
        if (viewOptions.getSpinnerOptions().isStopSuppressed()) {
            // unselect the order if its a stop order.
            if (selectedOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedOrder).isStopOrder()) {
                    setSelectedOrder(null);
                }
            }
            if (selectedBidOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedBidOrder).isStopOrder()) {
                    setSelectedBidOrder(null);
                }
            }
            if (selectedAskOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedAskOrder).isStopOrder()) {
                    setSelectedAskOrder(null);
                }
            }
        }
    }

    /**
     * Only the eight calendar spread IDs affect the grouper; any other ID falls through and is
     * ignored.
     */
    public void setGrouperCalendarSpreadColumnStatus(int columnID, boolean doesExist) {
        switch (columnID) {
            case BID_CP_ID:
                entryGrouper.setCPBidColumnExists(doesExist);
                break;
            case ASK_CP_ID:
                entryGrouper.setCPAskColumnExists(doesExist);
                break;
            case BID_CQ_ID:
                entryGrouper.setCQBidColumnExists(doesExist);
                break;
            case ASK_CQ_ID:
                entryGrouper.setCQAskColumnExists(doesExist);
                break;
            case BID_IP_ID:
                entryGrouper.setIPBidColumnExists(doesExist);
                break;
            case ASK_IP_ID:
                entryGrouper.setIPAskColumnExists(doesExist);
                break;
            case BID_IQ_ID:
                entryGrouper.setIQBidColumnExists(doesExist);
                break;
            case ASK_IQ_ID:
                entryGrouper.setIQAskColumnExists(doesExist);
                break;
        }

    }

    /**
     * Two-step test: the range check first, then membership. For example, 3010 is an ask column,
     * but 3500 and ASK_END_ID 3999 are not, being in range but not listed.
     */
    public static boolean isAskColumnID(int columnID) {
        if (columnID >= ASK_ID && columnID <= ASK_END_ID) {
            for (int x = 0; x < allAskIDs.length; x++) {
                int id = allAskIDs[x];
                if (columnID == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Bid counterpart; 2500 fails the 1000-1999 range check even though allBidIDs lists it.
     */
    public static boolean isBidColumnID(int columnID) {
        if (columnID >= BID_ID && columnID <= BID_END_ID) {
            for (int x = 0; x < allBidIDs.length; x++) {
                int id = allBidIDs[x];
                if (columnID == id) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * True as soon as any row on either side includes at least one order; null rows are skipped.
     */
    private boolean initHasOrderEntries() {
        // check the bid entries
        for (int i = 0; i < bidViewEntries.length; i++) {
            MMViewEntry viewEntry = bidViewEntries[i];
            if (viewEntry != null && viewEntry.getOrderCount() > 0) {
                return true;
            }
        }

        //check the ask entries
        for (int i = 0; i < askViewEntries.length; i++) {
            MMViewEntry viewEntry = askViewEntries[i];
            if (viewEntry != null && viewEntry.getOrderCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reflects the rows from the last completed sort, as cached by ModelFinishedListener.
     */
    public boolean hasOrderEntries() {
        return containsOrderEntries;
    }

    public int getSymbolDecimalPrecision() {
        return symbolDecimalPrecision;
    }

    public MontageEntry getTopBid() {
        return getTopBid(true);
    }

    /**
     * Walks bidSort from the best entry and returns the first one that passes isEntryValid and is
     * not priced Long.MAX_VALUE. With includeOEEntry true, any non-synthetic entry type qualifies;
     * with false, only MMEntry instances do.
     */
    public MontageEntry getTopBid(boolean includeOEEntry) {
        MontageEntry returnEntry = null;

        if ((bidSort != null) && (bidSort.length > 0)) {
            for (int i = 0; i < bidSort.length && (returnEntry == null); i++) {
                MontageEntry foundEntry = bidSort[i];
                if (isEntryValid(includeOEEntry, foundEntry)) {
                    if (foundEntry.getPrice() != Long.MAX_VALUE) {
                        returnEntry = foundEntry;
                    }
                }
            }
        }

        return returnEntry;
    }

    public MontageEntry getTopAsk() {
        return getTopAsk(true);
    }

    /**
     * Same as getTopBid but skipping Long.MIN_VALUE prices.
     */
    public MontageEntry getTopAsk(boolean includeOEEntry) {
        MontageEntry returnEntry = null;

        if ((askSort != null) && (askSort.length > 0)) {
            // In the Asian montage layout the best ask is at the end of askSort, as doSort also
            // assumes, so the scan runs backwards.
            if (isAsianMontage()) {
                for (int i = askSort.length - 1; i >= 0 && (returnEntry == null); i--) {
                    MontageEntry foundEntry = askSort[i];
                    if (isEntryValid(includeOEEntry, foundEntry)) {
                        if (foundEntry.getPrice() != Long.MIN_VALUE) {
                            returnEntry = foundEntry;
                        }
                    }
                }
            } else {
                for (int i = 0; i < askSort.length && (returnEntry == null); i++) {
                    MontageEntry foundEntry = askSort[i];
                    if (isEntryValid(includeOEEntry, foundEntry)) {
                        if (foundEntry.getPrice() != Long.MIN_VALUE) {
                            returnEntry = foundEntry;
                        }
                    }
                }
            }
        }

        return returnEntry;
    }

    /**
     * Returns the first row whose price range covers inPrice, scanning from the end when
     * backwards, or -1 when none does.
     */
    private int findViewEntryIndex(MMViewEntry[] inEntries, long inPrice, boolean backwards) {
        int foundIndex = -1;
        if (backwards) {
            for (int i = inEntries.length - 1; i >= 0 && (foundIndex == -1); i--) {
                if (inEntries[i].isInRange(inPrice)) {
                    foundIndex = i;
                }
            }
        } else {
            for (int i = 0; i < inEntries.length && (foundIndex == -1); i++) {
                if (inEntries[i].isInRange(inPrice)) {
                    foundIndex = i;
                }
            }
        }

        return foundIndex;
    }

    /**
     * entryTier lists the last row of each tier. Forward, this returns the first tier whose end is
     * at or after the row: tiers [2, 5, 9] and row 4 give tier 1. Backwards, it returns the last
     * such tier, used with the Asian ask tiers whose unused slots are -1: [9, 6, 3, -1, ...] and
     * row 5 give tier 1.
     */
    public int findTierIndex(MMViewEntry[] inEntries, int[] entryTier, int inEntryIndex, boolean backwards) {
        int foundTier = -1;
        if (backwards) {
            for (int i = entryTier.length - 1; i >= 0 && (foundTier == -1); i--) {
                if (inEntryIndex <= entryTier[i]) {
                    foundTier = i;
                }
            }
        } else {
            for (int i = 0; i < entryTier.length && (foundTier == -1); i++) {
                if (inEntryIndex <= entryTier[i]) {
                    foundTier = i;
                }
            }
        }

        return foundTier;
    }

    /**
     * Moves numberOfLevels tiers from the tier holding inEntryIndex and returns a row in the
     * target tier. If that row's price is a MIN or MAX sentinel, it retries with one fewer level;
     * once the level count reaches one, it returns inEntryIndex unchanged.
     */
    private int findNextTierEntryIndex(MMViewEntry[] inEntries,
            int[] entryTier,
            int inEntryIndex,
            boolean nextClosest,
            final int numberOfLevels, boolean backwards) {
        int nextEntryIndex = inEntryIndex;

        int foundTier = findTierIndex(inEntries, entryTier, inEntryIndex, backwards);
        if (foundTier != -1) {

            // A starting row with a non-zero offset already counts as one step, so one fewer tier
            // is moved.
            int levelCount = numberOfLevels;
            if (inEntryIndex >= 0 && inEntryIndex < inEntries.length) {
                if (inEntries[inEntryIndex].getOffset() != 0) {
                    levelCount--;
                }
            }

            // Closer means a lower tier index. For example, 10 rows with tiers [2, 5, 9, 9, ...]:
            // from row 4 (tier 1) one level closer lands on tier 0, row 2; one level further lands
            // on tier 2, row 9.
            if (nextClosest) {
                foundTier -= levelCount;
            } else if (!nextClosest) {
                foundTier += levelCount;
            }

            // Clamped so large level counts stop at the first or last tier instead of failing.
            if (foundTier < 0) {
                foundTier = 0;
            } else if (foundTier > entryTier.length - 1) {
                foundTier = entryTier.length - 1;
            }

            // Forward, the tier's last row is used. Backwards, the comment below applies: the row
            // after the next tier's end.
            int entryIndex = entryTier[foundTier];
            // when walking backwards, the tier starts right after the end of the following tier
            if (backwards && foundTier < entryTier.length - 1) {
                entryIndex = entryTier[foundTier + 1] + 1;
            }

            // Out-of-range rows, such as the -1 in an unused Asian slot, leave nextEntryIndex at
            // the starting row.
            if (entryIndex >= 0 && entryIndex < inEntries.length) {
                nextEntryIndex = entryIndex;
            }

            // Sentinel prices mark rows without a usable price; the recursion tries the next
            // shorter move.
            long price = inEntries[nextEntryIndex].getPrice();
            if (price == Long.MIN_VALUE || price == Long.MAX_VALUE) {
                if (levelCount > 1) {
                    nextEntryIndex = findNextTierEntryIndex(inEntries, entryTier, inEntryIndex, nextClosest,
                            levelCount - 1, backwards);
                } else {
                    nextEntryIndex = inEntryIndex;
                }
            }
        }

        return nextEntryIndex;
    }

    /**
     * Returns the tier index of the row priced like inEntry on its side, or -1. When no row covers
     * the price, a buy above the first bid row, or a sell below the first ask row, counts as row
     * 0.
     */
    public int getCurrentMarketLevel(MontageEntry inEntry) {
        MMViewEntry[] inEntries = bidViewEntries;
        int[] entryTier = bidTier;
        if (inEntry.getIsSell()) {
            inEntries = askViewEntries;
            entryTier = askTier;
        }

        // The price base is taken from the first row so the entry's price is converted to the same
        // base before comparing; 0x2C is used when the side has no rows.
        int dataPriceBase = 0x2C;
        if (inEntries != null && inEntries.length > 0) {
            dataPriceBase = inEntries[0].getServerPriceBase();
        }
        int currentMarketLevel = -1;
        int entryIndex = findViewEntryIndex(inEntries, inEntry.getPrice(dataPriceBase), isAsianMontage() && inEntry
                .getIsSell());
        // Only the better-than-best case is mapped to row 0; prices beyond the book's far end stay
        // -1.
        if (entryIndex == -1 && inEntries.length > 0) {
            if (!inEntry.getIsSell()) {
                long firstPrice = inEntries[0].getPrice();
                if (inEntry.getPrice() > firstPrice) {
                    entryIndex = 0;
                }
            } else {
                long firstPrice = inEntries[0].getPrice();
                if (inEntry.getPrice() < firstPrice) {
                    entryIndex = 0;
                }
            }
        }
        // Asian sell entries use the backwards tier search to match how calcAskTiers fills the ask
        // tiers.
        if (entryIndex != -1) {
            currentMarketLevel = findTierIndex(inEntries, entryTier, entryIndex, inEntry.getIsSell() && isAsianMontage());
        }

        return currentMarketLevel;
    }

    /**
     * Returns the price numberOfLevels tiers away from inEntry's current row, or inEntry's own
     * value when its price matches no row.
     */
    public double getNextMarketLevel(MontageEntry inEntry,
            boolean nextClosest,
            final int numberOfLevels) {
        double returnPrice = inEntry.getDoubleValue();
        MMViewEntry[] inEntries = bidViewEntries;
        int[] entryTier = bidTier;
        if (inEntry.getIsSell()) {
            inEntries = askViewEntries;
            entryTier = askTier;

            if (isAsianMontage())
            { // note: on Asian montage model the ask direction is flipped
                nextClosest = !nextClosest;
            }
        }

        int dataPriceBase = 0x2C;
        if (inEntries != null && inEntries.length > 0) {
            dataPriceBase = inEntries[0].getServerPriceBase();
        }
        // Found in the entry's own side, converted to that side's price base, as in
        // getCurrentMarketLevel.
        int foundIndex = findViewEntryIndex(inEntries, inEntry.getPrice(dataPriceBase), isAsianMontage() && inEntry
                .getIsSell());
        if (foundIndex >= 0) {
            int entryIndex = findNextTierEntryIndex(inEntries,
                    entryTier,
                    foundIndex,
                    nextClosest,
                    numberOfLevels, inEntry.getIsSell() && isAsianMontage());
            MMViewEntry viewEntry = inEntries[entryIndex];
            long longPrice = viewEntry.getPrice();
            // The stored long price is converted to a double using the row's server and display
            // price bases.
            returnPrice = NumberFormatUtil.getDoubleValue(longPrice, viewEntry.getServerPriceBase(), viewEntry
                    .getDisplayPriceBase());
        }

        return returnPrice;
    }

    /**
     * Applies one sorted snapshot on the event thread. It checks the symbol, swaps in the new sort
     * arrays, updates the order selection, picks the best entries and starts the worker that
     * builds view rows. The rows themselves are stored later by ModelFinishedListener.
     */
    private void doSort(MMSortInfo sortInfo) {
        TSymInfo currentTSymInfo = null;
        if (symbolData != null) {
            currentTSymInfo = symbolData.getTSymInfo();
        } else {
            isBidCountDirty = true;
            isAskCountDirty = true;

            setBidSort(null);
            setAskSort(null);
        }

        // A sort result without a symbol or for another symbol is dropped. With no symbolData
        // the sorts have just been cleared, and this comparison against null returns early.
        if (sortInfo.getTSymInfo() == null || !sortInfo.getTSymInfo().equals(currentTSymInfo)) {
            return;
        }

        // Editable counts are recounted lazily from the new arrays on next access.
        isBidCountDirty = true;
        isAskCountDirty = true;

        // Crossed entries may be filtered out here; see getBidArray and getAskArray.
        MontageEntry[] bidSort = getBidArray(sortInfo);

        MontageEntry[] askSort = getAskArray(sortInfo);

        MontageEntry[] dataSort = sortInfo.getDataSort();

        // The previous row count lets ModelFinishedListener choose between a row update and a full
        // data change. It is 0 on the first sort, when no arrays existed.
        int prevMaxRow = 0;
        if ((this.bidSort != null) && (this.askSort != null)) {
            prevMaxRow = Math.max(bidViewEntries.length, askViewEntries.length);
        }
        setBidSort(bidSort);
        setAskSort(askSort);

        // Selection here sees the old view rows, because isOrderInMultiOrderTier reads them. That
        // is why ModelFinishedListener runs the selection pass again once the new rows exist.
        suppressNotify = true;
        if (changeOrderMode && changeModeOrderMessage != null) {
            checkOrderSelected(changeModeOrderMessage);
        } else if (viewOptions.getSpinnerOptions().isAutoSelect()) {
            selectNewestOrder();
        } else {
            if (view.isDualSpinnerViewMode) {
                selectClosestBidOrder(false);
                selectClosestAskOrder(false);
            } else {
                selectClosestOrder(false);
            }
        }
        suppressNotify = false;

        // find the best bid and ask entries to pass on for building the view entries
        MontageEntry bestBid = null;
        MontageEntry firstBid = null;
        // bestBid accepts only MMEntry rows; firstBid accepts any non-synthetic entry, including
        // orders.
        if ((bidSort != null) && (bidSort.length > 0)) {
            bestBid = getFirstBid(bidSort, false);

            firstBid = getFirstBid(bidSort, true);
        }

        MontageEntry bestAsk = null;
        int askAt;
        if ((askSort != null) && (askSort.length > 0)) {
            // Asian asks are searched from the end, where the best ask sits, moving toward the
            // front until an MMEntry that passes isEntryValid is found. If none qualifies, bestAsk
            // is left at the last element examined.
            if (isAsianMontage()) {
                bestAsk = askSort[askSort.length - 1];
                askAt = askSort.length - 2;
                for (boolean bFound = ((bestAsk instanceof MMEntry) && (isEntryValid(false, bestAsk))); !bFound && (askAt >= 0); bFound = ((bestAsk instanceof MMEntry) && (isEntryValid(
                        false,
                        bestAsk))), askAt--) {
                    bestAsk = askSort[askAt];
                }
            } else {
                // Normal layout searches from the front, the best ask first, with the same MMEntry
                // and non-synthetic test.
                bestAsk = askSort[0];
                askAt = 1;
                for (boolean bFound = ((bestAsk instanceof MMEntry) && (isEntryValid(false, bestAsk))); !bFound && (askAt < askSort.length); bFound = ((bestAsk instanceof MMEntry) && (isEntryValid(
                        false,
                        bestAsk))), askAt++) {
                    bestAsk = askSort[askAt];
                }
            }
        }

        // The listener carries prevMaxRow so the table event can be chosen once the rows are
        // built.
        CreateViewEntriesWorker worker = new CreateViewEntriesWorker(entryGrouper,
                bidSort,
                askSort,
                dataSort,
                bestBid,
                bestAsk,
                firstBid,
                new ModelFinishedListener(prevMaxRow));
        worker.execute();
    }

    /**
     * Stores the worker's rows and brings every derived state up to date, in order: flags, tiers,
     * selection, arrows, grouped marks, then the table event.
     */
    class ModelFinishedListener implements CreateViewEntriesFinishedListener {
        private int prevMaxRow;

        public ModelFinishedListener(int prevMaxRow) {
            this.prevMaxRow = prevMaxRow;
        }

        /**
         * Tiers, selection and colours below all read these new arrays, so they are stored first.
         */
        @Override
        public void finished(MMViewEntries viewEntries) {
            askViewEntries = viewEntries.getAskViewEntries();
            bidViewEntries = viewEntries.getBidViewEntries();

            // Cached so hasOrderEntries does not rescan rows on every call.
            containsOrderEntries = initHasOrderEntries();

            boolean tierOrders = viewOptions.getGroupCriterea().getCollapseOrders();

            // Tier arrays hold the last row of each price tier; getTierColor and the market-level
            // methods read them.
            bidTier = calcBidTiers(bidViewEntries, tierOrders, symbolData);

            askTier = calcAskTiers(askViewEntries, isAsianMontage(), tierOrders);

            // reset the order selection
            suppressNotify = true;
            // Selection is repeated now that isOrderInMultiOrderTier can see the new rows.
            if (changeOrderMode && changeModeOrderMessage != null) {
                checkOrderSelected(changeModeOrderMessage);
            } else {
                if (view != null && view.isDualSpinnerViewMode) {
                    selectClosestBidOrder(false);
                    selectClosestAskOrder(false);
                } else {
                    selectClosestOrder(false);
                }
            }
            suppressNotify = false;

            // Selections that ended up inside a collapsed row of several orders are dropped, since
            // those orders cannot be edited individually.
            if ((selectedOrder != null) && isOrderInMultiOrderTier(selectedOrder, selectedOrder.getIsSell())) {
                setSelectedOrder(null);
            }
            if ((selectedAskOrder != null) && isOrderInMultiOrderTier(selectedAskOrder, true)) {
                setSelectedAskOrder(null);
            }
            if ((selectedBidOrder != null) && isOrderInMultiOrderTier(selectedBidOrder, false)) {
                setSelectedBidOrder(null);
            }

            // One notification after the whole pass, because suppressNotify kept the setters
            // quiet.
            notifyNewSelectedOrder();

            adjustBidAskArrow();

            // Re-marks the grouped orders of the selection, since the entries may be new instances
            // after the sort.
            verifyGroupedOrdersSelection(getSelectedOrder());
            // Same row count, and no dual scroll bars, means a row update is enough and the table
            // keeps its scroll and selection; otherwise the whole table is refreshed.
            int curMaxRow = Math.max(bidViewEntries.length, askViewEntries.length);
            if (prevMaxRow == curMaxRow && !viewOptions.isDualScrollBars()) {
                fireTableRowsUpdated(0, curMaxRow);
            } else {
                fireTableDataChanged();
            }

            // Asks the view to recentre later; the argument is passed through to the view.
            view.setViewToCenterLater(false);
        }
    }

    /**
     * Returns the first entry from index 0 that passes isEntryValid. If none does, the last entry
     * examined is returned.
     */
    private MontageEntry getFirstBid(MontageEntry[] bidSort, boolean ignoreOE) {
        MontageEntry bestBid;
        int bidAt;
        bestBid = bidSort[0];
        bidAt = 1;
        for (boolean bFound = isEntryValid(ignoreOE, bestBid); !bFound && bidAt < bidSort.length; bFound = isEntryValid(
                ignoreOE,
                bestBid), bidAt++) {
            if (bestBid.getPrice() == Long.MAX_VALUE) {
                bestBid = bidSort[bidAt];
            }
            bestBid = bidSort[bidAt];
        }
        return bestBid;
    }

    /**
     * Entries with ID "SYNTHETIC", in any case, are always rejected. With ignoreOE false, only
     * MMEntry instances pass.
     */
    private boolean isEntryValid(boolean ignoreOE, MontageEntry bestBid) {
        return (ignoreOE || (bestBid instanceof MMEntry)) && !"SYNTHETIC".equalsIgnoreCase(bestBid.getID());
    }

    /**
     * Crossed entries are removed only when there is a symbol, it is not subscribed through the
     * route checked by isSubscribedThroughBloomberg, and the remove-crossed option is on.
     */
    private MontageEntry[] getBidArray(MMSortInfo e) {
        MontageEntry[] bidArray = e.getBidSort();
        if (symbolData != null && !symbolData.isSubscribedThroughBloomberg() && viewOptions.isRemoveCrossedMM()) {
            bidArray = removeCrossedMM(bidArray);
        }
        return bidArray;
    }

    /**
     * Asian asks use the reverse-scanning variant because their best prices are at the end.
     */
    private MontageEntry[] getAskArray(MMSortInfo e) {
        MontageEntry[] askArray = e.getAskSort();
        if (symbolData != null && !symbolData.isSubscribedThroughBloomberg() && viewOptions.isRemoveCrossedMM()) {
            if (viewOptions.isAsianMontageMM()) {
                askArray = removeCrossedMMAsianAsk(askArray);
            } else {
                askArray = removeCrossedMM(askArray);
            }
        }
        return askArray;
    }

    /**
     * Counts a leading run of crossed non-order entries from the front; order entries are skipped
     * without ending the run. If the run is non-empty, every crossed entry in the whole array is
     * removed, order entries included. Example: [A crossed, O order, B crossed, C, D crossed]
     * counts 2 and returns [O, C] when O is not crossed.
     */
    private MontageEntry[] removeCrossedMM(MontageEntry[] mmEntries) {
        MontageEntry[] returnEntries = mmEntries;
        int numCrossedMM = 0;
        // Nothing is removed when the portfolio has no collection or it reports clip-off.
        if (getMainCollection() != null && !getMainCollection().isClipOff()) {
            boolean mmCrossed = true;
            // The scan stops at the first non-order entry that is not crossed.
            for (int i = 0; i < mmEntries.length && mmCrossed; i++) {
                if (!(mmEntries[i] instanceof OEMontageEntry)) {
                    mmCrossed = mmEntries[i].isCrossed();
                    if (mmCrossed) {
                        numCrossedMM++;
                    }
                }
            }

            // A new array is built only when something is removed; otherwise the input array is
            // returned as is.
            if (numCrossedMM > 0) {
                StringOut.println("removed " + numCrossedMM + " crossed MM entries");
                ArrayList<MontageEntry> mmEntryList = new ArrayList<>();
                for (MontageEntry entry : mmEntries) {
                    if (!entry.isCrossed()) {
                        mmEntryList.add(entry);
                    }
                }
                returnEntries = new MontageEntry[mmEntryList.size()];
                mmEntryList.toArray(returnEntries);
            }
        }

        return returnEntries;
    }

    private MontageEntry[] removeCrossedMMAsianAsk(MontageEntry[] mmEntries) {
        MontageEntry[] returnEntries = mmEntries;
        int numCrossedMM = 0;
        if (getMainCollection() != null && !getMainCollection().isClipOff()) {
            boolean mmCrossed = true;
            // Scans from the end, where Asian asks keep the best prices. The removal step below is
            // identical to removeCrossedMM.
            for (int i = (mmEntries.length - 1); i >= 0 && mmCrossed; i--) {
                if (!(mmEntries[i] instanceof OEMontageEntry)) {
                    mmCrossed = mmEntries[i].isCrossed();
                    if (mmCrossed) {
                        numCrossedMM++;
                    }
                }
            }

            if (numCrossedMM > 0) {
                StringOut.println("removed " + numCrossedMM + " crossed MM entries");
                ArrayList<MontageEntry> mmEntryList = new ArrayList<>();
                for (MontageEntry entry : mmEntries) {
                    if (!entry.isCrossed()) {
                        mmEntryList.add(entry);
                    }
                }
                returnEntries = new MontageEntry[mmEntryList.size()];
                mmEntryList.toArray(returnEntries);
            }
        }

        return returnEntries;
    }

    /**
     * Sets the grouped mark on every order sharing the selection's group ID; it never clears
     * marks.
     */
    private void verifyGroupedOrdersSelection(MontageEntry selectedOrder) {
        if (selectedOrder instanceof OEMontageEntry) {
            OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedOrder;
            String groupID = oeMontageEntry.getGroupID();
            if (groupID != null) {
                List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
                for (int x = 0; x < groupedList.size(); x++) {
                    OEMontageEntry groupEntry = groupedList.get(x);
                    groupEntry.setGrouped(true);
                }
            }
        }
    }

    /**
     * Lazy: when no sub-collection has arrived, the current options are re-applied to resubscribe.
     * The result can still be null until refreshComplete delivers one, so every caller checks for
     * null, and repeated calls keep resubscribing until then.
     */
    public MMSubCollectionData getSubCollection() {
        if (subCollection == null) {
            setViewOptions(viewOptions);
        }
        return subCollection;
    }

    /**
     * Written by the listener's refreshComplete callback.
     */
    private void setSubCollection(MMSubCollectionData subCollection) {
        this.subCollection = subCollection;
    }
    

	/**
	 * Only the reference swap is locked; readers use the field without bidSync.
	 */
	private void setBidSort(MontageEntry[] bidSort) {
		synchronized (bidSync) {
			this.bidSort = bidSort;
		}
	}

	private void setAskSort(MontageEntry[] askSort) {
		synchronized (askSync) {
			this.askSort = askSort;
		}
	}

	/**
	 * Vector, so adding and removing listeners is synchronized, although notifyNewSelectedOrder
	 * iterates by index without holding its lock.
	 */
	private Vector<NewSelectedOrderListener> newSelectedOrderListeners = new Vector<NewSelectedOrderListener>();
	/**
	 * Server time at the last selection. selectNewestOrder compares entry creation times against
	 * these values divided by 1000.
	 */
	private long lastSelectedTime;
	private long lastBidSelectedTime;
	private long lastAskSelectedTime;

    /**
     * Selects an ask order. It always ends by passing the ask selection to setSelectedOrder, even
     * when nothing changed here, so the single selection mirrors it.
     */
    protected void setSelectedAskOrder(MontageEntry inSelectedOrder) {
        if( !isOrderSelectable(inSelectedOrder, true) ) {
            return;
        }

        // Without a sub-collection nothing changes, because the re-sorts below need it.
        if( inSelectedOrder != selectedAskOrder && getSubCollection() != null ) {
            log.debug("set selected ASK/SELL order: " + getMontageEntryDescription(inSelectedOrder));
            log.debug("previous selected ASK/SELL order: " + getMontageEntryDescription(selectedAskOrder));

            if( selectedAskOrder != null ) {
                selectedAskOrder.setSelected(false);

                // The collection is re-sorted only if the previously selected order is still in
                // the sorted array.
                MontageEntry[] entries = getEntriesArray(selectedAskOrder.getIsSell());
                int foundIndex = findIndex(entries, selectedAskOrder);

                if( foundIndex != -1 ) {
                    getSubCollection().sortCollection();
                }

                if( selectedAskOrder instanceof OEMontageEntry ) {
                    OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedAskOrder;
                    String groupID = oeMontageEntry.getGroupID();

                    if( groupID != null ) {
                        // clear the grouped mark on every order sharing this group
                        List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
                        OEMontageEntry groupEntry;

                        for( int x = 0; x < groupedList.size(); x++ ) {
                            groupEntry = groupedList.get(x);
                            groupEntry.setGrouped(false);
                        }


                    }
                }
            }

            // Group marks are cleared for the old order's group and set for the new one, so only
            // the current selection's group stays marked.
            selectedAskOrder = inSelectedOrder;

            if( selectedAskOrder != null ) {
                selectedAskOrder.setSelected(true);
                // mark last time a new order was selected (used to determine order to select when orders are added/deleted)
                lastAskSelectedTime = lastSelectedTime = OEServerConnection.getOEServerDateTimeBestGuess();

                if( selectedAskOrder instanceof OEMontageEntry ) {
                    OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedAskOrder;
                    String groupID = oeMontageEntry.getGroupID();

                    if( groupID != null ) {
                        List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
                        OEMontageEntry groupEntry;

                        for( int x = 0; x < groupedList.size(); x++ ) {
                            groupEntry = groupedList.get(x);
                            groupEntry.setGrouped(true);
                        }


                    }
                }
                getSubCollection().sortCollection();
            }
        }

        // Runs even when the guard above skipped, making setSelectedOrder see the ask selection.
        setSelectedOrder(selectedAskOrder);
    }


    /**
     * Returns the live sort array for a side, or null before the first sort.
     */
    private MontageEntry[] getEntriesArray(boolean isSell) {
        MontageEntry[] entries = null;

        if( isSell ) {
            entries = askSort;
        } else {
            entries = bidSort;
        }
        return entries;
    }


    /**
     * Only the single selection is cleared; the bid and ask selections are left to the selection
     * passes.
     */
    private void deSelectAllOrders() {
        setSelectedOrder(null);
    }


    /**
     * Matches by aggregate number rather than identity, so a refreshed instance of the same entry
     * is found.
     */
    private int findIndex(MontageEntry[] entries, MontageEntry inEntry) {
        int foundIndex = -1;

        if( inEntry != null ) {
            for( int i = 0; i < entries.length && foundIndex == -1; i++ ) {
                if( Util.equals(entries[i].getAggrNum(), inEntry.getAggrNum()) ) {
                    foundIndex = i;

                    break;
                }


            }
        }

        return foundIndex;
    }


    /**
     * Moves the selection to the next selectable order on one side, wrapping around. For orders at
     * indices 2, 5 and 7, moving on from 5 picks 7, and moving on from 7 wraps to 2. Without
     * selectNext the search starts at index 0.
     */
    private void selectMMOrder(boolean selectNext, boolean isSell, MontageEntry oldSelectedOrder, int viewType) {

        MontageEntry[] entries = null;

        if( isSell ) {
            entries = askSort;
        } else {
            entries = bidSort;
        }

        if( entries != null ) {
            synchronized( entries ) {
                MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();
                int currentOrderIndex = -1;

                // With selectNext false, currentOrderIndex stays -1, so the first loop covers the
                // whole array.
                if( selectNext ) {
                    currentOrderIndex = findIndex(entries, oldSelectedOrder);
                }

                MontageEntry foundEntry = null;

                // The forward pass uses isSelectable, while the wrap pass below uses
                // isUserEditable.
                for( int i = currentOrderIndex + 1; i < entries.length && foundEntry == null; i++ ) {
                    if( entries[i] instanceof OEMontageEntry && spinnerOptions.isSelectable(entries[i]) &&
                        isOrderSelectable(entries[i], isSell) ) {
                        foundEntry = entries[i];
                    }
                }

                // The wrap pass runs up to and including the current index, so a lone selectable
                // order is picked again.
                if( foundEntry == null ) {
                    for( int i = 0; i < currentOrderIndex + 1 && foundEntry == null; i++ ) {
                        if( entries[i] instanceof OEMontageEntry && spinnerOptions.isUserEditable(entries[i]) &&
                            isOrderSelectable(entries[i], isSell) ) {
                            foundEntry = entries[i];
                        }
                    }
                }

                // viewType chooses which selection is set: 0 single, 1 bid, 2 ask.
                if( foundEntry != null ) {
                    setSelectedOrder(foundEntry, viewType);
                }
            }
        }
    }

    /**
     * Collects every order on one side with the given group ID. If the side's array is null, the
     * exception is caught and an empty list is returned.
     */
    private List<OEMontageEntry> findAllGroupedOrders(String searchGroupID, boolean isSell) {
        List<OEMontageEntry> groupedOrders = new ArrayList<OEMontageEntry>();
        MontageEntry[] entryList = null;

        if( isSell ) {
            entryList = askSort;
        } else {
            entryList = bidSort;
        }

        try {
            for( int i = 0; i < entryList.length; i++ ) {
                if( entryList[i] instanceof OEMontageEntry ) {
                    OEMontageEntry oeEntry = (OEMontageEntry) entryList[i];
                    String entryGroupID = oeEntry.getGroupID();

                    if( entryGroupID != null && entryGroupID.equals(searchGroupID) ) {
                        groupedOrders.add(oeEntry);
                    }
                }
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }

        return groupedOrders;
    }

    /**
     * An order can be selected unless it sits in a multi-order row, or it is held or a stop order
     * while that kind is suppressed. null passes every check.
     */
    protected boolean isOrderSelectable(MontageEntry entry, boolean isSell) {

        boolean selectable = !isOrderInMultiOrderTier(entry, isSell);

        if( viewOptions.getSpinnerOptions().isHeldSuppressed() && entry instanceof OEMontageEntry ) {
            OEMontageEntry oemEntry = (OEMontageEntry) entry;

            if( oemEntry.isHeldOrder() ) {
                selectable = false;
            }
        }

        if( viewOptions.getSpinnerOptions().isStopSuppressed() && entry instanceof OEMontageEntry ) {
            OEMontageEntry oemEntry = (OEMontageEntry) entry;

            if( oemEntry.isStopOrder() ) {
                selectable = false;
            }
        }

        return selectable;
    }


    /**
     * Reads the current view rows; without collapsed orders, or for non-order entries, the answer
     * is false.
     */
    protected boolean isOrderInMultiOrderTier(MontageEntry entry, boolean isSell) {
        boolean bMultiOrder = false;

        if( viewOptions.getGroupCriterea().isCollapseOrders() && entry instanceof OEMontageEntry ) {
            OEMontageEntry oeEntry = (OEMontageEntry) entry;

            if( isSell ) {
                for( MMViewEntry view : askViewEntries ) {
                    if( view.isIncludesOrder() && view.getOrderCount() > 1 && view.containsOrder(oeEntry) ) {
                        bMultiOrder = true;

                        break;
                    }
                }
            } else {
                for( MMViewEntry view : bidViewEntries ) {
                    if( view.isIncludesOrder() && view.getOrderCount() > 1 && view.containsOrder(oeEntry) ) {
                        bMultiOrder = true;

                        break;
                    }
                }
            }
        }

        return bMultiOrder;
    }


    /**
     * Bids first, then asks. If bidSort is null the exception is caught before the asks are read,
     * and an empty list is returned.
     */
    protected List<OEMontageEntry> findAllOrders() {
        List<OEMontageEntry> allOrders = new ArrayList<OEMontageEntry>();

        try {
            for( MontageEntry montageEntry : bidSort ) {
                if( montageEntry instanceof OEMontageEntry ) {
                    allOrders.add((OEMontageEntry) montageEntry);
                }
            }


            for( MontageEntry montageEntry : askSort ) {
                if( montageEntry instanceof OEMontageEntry ) {
                    allOrders.add((OEMontageEntry) montageEntry);
                }
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }

        return allOrders;
    }


    /**
     * Looks an entry up by aggregate number in the side's sort array; used by the selection
     * getters when the sub-collection no longer has it.
     */
    private MontageEntry findOrder(Object aggrNum, boolean isSell) {
        MontageEntry foundEntry = null;

        if( aggrNum != null ) {
            MontageEntry[] searchArray = bidSort;

            if( isSell ) {
                searchArray = askSort;
            }

            for( MontageEntry entry : searchArray ) {
                if( aggrNum.equals(entry.getAggrNum()) ) {
                    foundEntry = entry;

                    break;
                }


            }
        }

        return foundEntry;
    }


    /**
     * Returns the first user-editable order in sort order, which is the best-priced one on that
     * side.
     */
    private MontageEntry findFirstOrder(MontageEntry[] entrySort) {
        MontageEntry firstOrder = null;

        if( entrySort != null ) {
            MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();

            try {
                for( int i = 0; i < entrySort.length && firstOrder == null; i++ ) {
                    if( entrySort[i] instanceof OEMontageEntry && spinnerOptions.isUserEditable(entrySort[i]) ) {
                        firstOrder = entrySort[i];
                    }
                }
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }
        return firstOrder;
    }


    /**
     * Returns the user-editable order belonging to this user with the greatest creation time; on a
     * tie the earlier one in sort order is kept.
     */
    private MontageEntry findMyNewestOrder(MontageEntry[] entrySort) {
        MontageEntry newestOrder = null;

        if( entrySort != null ) {
            MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();

            try {
                for( int i = 0; i < entrySort.length; i++ ) {
                    if( entrySort[i] instanceof OEMontageEntry && spinnerOptions.isUserEditable(entrySort[i]) &&
                        isMyOrder((OEMontageEntry) entrySort[i]) ) {
                        if( newestOrder == null ) {
                            newestOrder = entrySort[i];
                        } else if( newestOrder.getCreationTime() < entrySort[i].getCreationTime() ) {
                            // Strictly greater, so equal creation times do not replace the first
                            // found.
                            newestOrder = entrySort[i];
                        }
                    }
                }
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }


        return newestOrder;
    }

    /**
     * An order is "mine" when its user name equals the order connection's user ID.
     */
    private boolean isMyOrder(OEMontageEntry entry) {
        boolean isMyOrder = false;

        String orderUserName = entry.getUserName();

        if( OEServerConnectionImpl.getOEUserID().equals(orderUserName) ) {
            isMyOrder = true;
        }

        return isMyOrder;
    }


    /**
     * 0 without a symbol. Otherwise the count is cached until doSort marks it dirty, so selection
     * changes between sorts do not update it.
     */
    public int getEditableBidCount() {
        if( symbolData == null ) {
            return 0;
        }

        if( isBidCountDirty ) {
            bidCount = countEditableOrders(bidSort, false);
        }

        isBidCountDirty = false;

        return bidCount;


    }

    public int getEditableAskCount() {
        if( symbolData == null ) {
            return 0;
        }

        if( isAskCountDirty ) {
            askCount = countEditableOrders(askSort, true);
        }

        isAskCountDirty = false;

        return askCount;


    }


    /**
     * Counts user-editable orders that are not hidden inside a multi-order row.
     */
    private int countEditableOrders(MontageEntry[] entrySort, boolean isSell) {
        int count = 0;

        if( entrySort != null ) {
            MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();

            try {
                for( MontageEntry montageEntry : entrySort ) {
                    if( montageEntry instanceof OEMontageEntry && spinnerOptions.isUserEditable(montageEntry) &&
                        !isOrderInMultiOrderTier(montageEntry, isSell) ) {
                        count++;
                    }
                }
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }

        return count;
    }


    /**
     * Auto-selects the user's newest order when orders are shown, auto-select is on and change
     * mode is off. It returns true only when the single-selection branch picked something.
     */
    private boolean selectNewestOrder() {
        boolean doNotify = false;

        if( viewOptions.getSpinnerOptions().isShowOrders() && viewOptions.getSpinnerOptions().isAutoSelect() &&
            !changeOrderMode ) {
            MontageEntry newestBid = findMyNewestOrder(bidSort);
            MontageEntry newestAsk = findMyNewestOrder(askSort);

            if( newestBid != null || newestAsk != null ) {
                // In dual spinner mode each side is handled on its own, against that side's last
                // selection time.
                if( view.isDualSpinnerViewMode ) {
                    //select newest of bid/ask or both if both are newer than the last order selected
                    if( newestBid != null ) {
                        long bidEntryTime = newestBid.getCreationTime();
                        // Example: a creation time of 1700 against a lastBidSelectedTime of
                        // 1699500 gives 1699, so the bid is newer and is selected.
                        long lastBidTime = lastBidSelectedTime / 1000;

                        if( bidEntryTime > lastBidTime ) {
                            setSelectedBidOrder(newestBid);
                        }
                    }

                    if( newestAsk != null ) {
                        long askEntryTime = newestAsk.getCreationTime();
                        long lastAskTime = lastAskSelectedTime / 1000;

                        if( askEntryTime > lastAskTime ) {
                            setSelectedAskOrder(newestAsk);
                        }
                    }
                } else {
                    // Single mode takes the newer of the two; on equal creation times the ask
                    // wins.
                    MontageEntry newestEntry = findNewestEntry(newestBid, newestAsk);

                    if( newestEntry != null ) {
                        long entryTime = newestEntry.getCreationTime();
                        long lastTime = lastSelectedTime / 1000;

                        if( entryTime > lastTime ) {
                            setSelectedOrder(newestEntry);

                            doNotify = true;
                        }
                    }
                }
            }
        }

        return doNotify;
    }

    /**
     * The bid wins only when strictly newer, so ties go to the ask.
     */
    private MontageEntry findNewestEntry(MontageEntry bidEntry, MontageEntry askEntry) {
        MontageEntry newestEntry = null;

        if( bidEntry != null && askEntry != null ) {
            if( bidEntry.getCreationTime() > askEntry.getCreationTime() ) {
                newestEntry = bidEntry;
            } else {
                newestEntry = askEntry;
            }
        } else if( bidEntry == null && askEntry != null ) {
            newestEntry = askEntry;
        } else if( bidEntry != null && askEntry == null ) {
            newestEntry = bidEntry;
        }

        return newestEntry;
    }


    /**
     * Keeps the current single selection when it still exists; otherwise selects the first bid
     * order, or the first ask order if there is no bid order. Returns true when an existing
     * selection was kept. It clears the selection when orders are hidden or change mode is on,
     * unless ignoreChangeMode is set.
     */
    protected boolean selectClosestOrder(boolean ignoreChangeMode) {
        boolean doNotify = false;

        if( viewOptions.getSpinnerOptions().isShowOrders() && (!changeOrderMode || ignoreChangeMode) ) {
            MontageEntry selected = getSelectedOrder();

            if( selected != null ) {
                // getSelectedOrder may already have replaced or cleared the selection.
                boolean isLastRemoved = selected.equals(lastRemovedOrder);

                // A missing selection that is the last removed order is kept, because entryPut may
                // put it back.
                if( !orderExists(selected) ) {
                    if( !isLastRemoved ) {
                        setSelectedOrder(null);

                        selected = null;
                    }
                } else {
                    // It reappeared, so the removal marker is no longer needed.
                    if( isLastRemoved ) {
                        lastRemovedOrder = null;
                    }

                    doNotify = true;
                }
            }

            // A bid order is preferred when both sides have one.
            if( selected == null ) {
                MontageEntry firstBid = findFirstOrder(bidSort);
                MontageEntry firstAsk = findFirstOrder(askSort);

                if( firstBid != null || firstAsk != null ) {
                    if( firstBid != null && firstAsk == null ) {
                        setSelectedOrder(firstBid);
                    } else if( firstBid == null && firstAsk != null ) {
                        setSelectedOrder(firstAsk);
                    } else {
                        setSelectedOrder(firstBid);
                    }
                }
            }
        } else {
            setSelectedOrder(null);
        }

        return doNotify;
    }


    /**
     * Selects the order named by the message. It returns true when that order was already the
     * single selection, in which case nothing changes.
     */
    private boolean checkOrderSelected(OEMessage orderMessage) {
        boolean wasAlreadySelected = false;

        if( orderMessage != null && viewOptions.getSpinnerOptions().isShowOrders() ) {
            String orderId = orderMessage.getString(17);
            // The cast assumes the single selection, when present, is an order entry.
            OEMontageEntry currentEntry = (OEMontageEntry) getSelectedOrder();

            if( currentEntry != null ) {
                OEMessage currentMessage = currentEntry.getMessage();
                String currentOrderID = currentMessage.getString(17);

                if( Util.equals(orderId, currentOrderID) ) {
                    wasAlreadySelected = true;
                }
            }

            if( !wasAlreadySelected ) {
                // Side from field 26, defaulting to sell, as in getIsOrderInMultiTier.
                boolean isSell = true;
                OEField field = orderMessage.findField(26);

                if( field instanceof OEFieldTradeType ) {
                    OEFieldTradeType tradeType = (OEFieldTradeType) field;
                    TradeType tt = TradeType.fromValue(tradeType.getInteger());

                    isSell = TradeType.isSell(tt);
                }

                MontageEntry[] entries = null;

                if( isSell ) {
                    entries = askSort;
                } else {
                    entries = bidSort;
                }

                // Nothing happens before the side's first sort.
                if( entries != null ) {
                    MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();

                    synchronized( entries ) {
                        MontageEntry foundEntry = null;

                        for( int i = 0; i < entries.length; i++ ) {
                            if( entries[i] instanceof OEMontageEntry && spinnerOptions.isUserEditable(entries[i]) ) {
                                OEMontageEntry entry = (OEMontageEntry) entries[i];
                                OEMessage entryMessage = entry.getMessage();
                                String entryOrderID = entryMessage.getString(17);

                                if( Util.equals(orderId, entryOrderID) ) {
                                    foundEntry = entry;

                                    break;
                                }
                            }
                        }

                        if( foundEntry != null ) {
                            suppressNotify = true;

                            // In dual spinner mode an empty opposite side is filled first,
                            // ignoring change mode, so both spinners have something selected.
                            if( view.isDualSpinnerViewMode ) {
                                if( isSell ) {
                                    if( getSelectedBidOrder() == null ) {
                                        selectClosestBidOrder(true);
                                    }

                                    setSelectedAskOrder(foundEntry);
                                } else {
                                    if( getSelectedAskOrder() == null ) {
                                        selectClosestAskOrder(true);
                                    }

                                    setSelectedBidOrder(foundEntry);
                                }
                            } else {
                                setSelectedOrder(foundEntry);
                            }

                            // Notifications were held back during the setters; one is sent now.
                            suppressNotify = false;

                            notifyNewSelectedOrder();
                        }
                    }
                }
            }
        }

        return wasAlreadySelected;
    }


    /**
     * Bid-side version of selectClosestOrder using the bid selection and only bid orders.
     */
    protected boolean selectClosestBidOrder(boolean ignoreChangeMode) {
        boolean doNotify = false;

        if( viewOptions.getSpinnerOptions().isShowOrders() && (!changeOrderMode || ignoreChangeMode) ) {
            MontageEntry selectedBid = getSelectedBidOrder();

            if( selectedBid != null ) {
                boolean isLastRemoved = selectedBid.equals(lastRemovedOrder);

                if( !orderExists(selectedBid) ) {
                    if( !isLastRemoved ) {
                        setSelectedBidOrder(null);

                        selectedBid = null;
                    }
                } else {
                    if( isLastRemoved ) {
                        lastRemovedOrder = null;
                    }

                    doNotify = true;
                }
            }

            if( selectedBid == null ) {
                MontageEntry firstBid = findFirstOrder(bidSort);

                if( firstBid != null ) {
                    setSelectedBidOrder(firstBid);
                }
            }
        } else {
            setSelectedBidOrder(null);
        }

        return doNotify;
    }


    /**
     * Ask-side version of selectClosestOrder.
     */
    protected boolean selectClosestAskOrder(boolean ignoreChangeMode) {
        boolean doNotify = false;

        if( viewOptions.getSpinnerOptions().isShowOrders() && (!changeOrderMode || ignoreChangeMode) ) {
            MontageEntry selectedAsk = getSelectedAskOrder();

            if( selectedAsk != null ) {
                boolean isLastRemoved = selectedAsk.equals(lastRemovedOrder);

                if( !orderExists(selectedAsk) ) {
                    if( !isLastRemoved ) {
                        setSelectedAskOrder(null);

                        selectedAsk = null;
                    }
                } else {
                    if( isLastRemoved ) {
                        lastRemovedOrder = null;
                    }

                    doNotify = true;
                }
            }

            if( selectedAsk == null ) {
                MontageEntry firstAsk = findFirstOrder(askSort);

                if( firstAsk != null ) {
                    setSelectedAskOrder(firstAsk);
                }
            }
        } else {
            setSelectedAskOrder(null);
        }

        return doNotify;
    }

    /**
     * Identity by equals against the side's current sort array.
     */
    private boolean orderExists(MontageEntry inEntry) {
        boolean exists = false;

        boolean isSell = inEntry.getIsSell();
        MontageEntry[] entrySort;

        entrySort = bidSort;

        if( isSell ) {
            entrySort = askSort;
        }

        for( int i = 0; i < entrySort.length && !exists; i++ ) {
            if( entrySort[i].equals(inEntry) ) {
                exists = true;
            }
        }
        return exists;
    }


    /**
     * Entry point used by change mode; the return value of checkOrderSelected is not needed here.
     */
    public void selectOrder(OEMessage orderMessage) {
        checkOrderSelected(orderMessage);
    }


    /**
     * Steps the selection on one side for a spinner-keys event. Events from other sources are
     * ignored.
     */
    public void selectOrder(SelectMMOrderEvent e) {
        boolean isSell = e.isSellSide();
        boolean selectNext = e.isSelectNext();


        // The source view's type chooses which selection to step, so the bid and ask spinners each
        // move their own.
        if( e.getSource() instanceof MMSpinnerKeysView ) {
            MMSpinnerKeysView spinnerKeysView = (MMSpinnerKeysView) e.getSource();

            MontageEntry oldSelectedOrder = getSelectedOrder(spinnerKeysView.getViewType());

            selectMMOrder(selectNext, isSell, oldSelectedOrder, spinnerKeysView.getViewType());

            updateLastChangedTime();

            return;
        }
    }

	/**
	 * Listeners are notified by notifyNewSelectedOrder according to their view type.
	 */
	public void addNewSelectedOrderListener(NewSelectedOrderListener listener) {
		newSelectedOrderListeners.addElement(listener);
	}

	public void removeNewSelectedOrderListener(NewSelectedOrderListener listener) {
		newSelectedOrderListeners.removeElement(listener);
	}

	/**
	 * View type 1 receives the bid selection and type 2 the ask selection, only in dual spinner
	 * mode; type 0 always receives the single selection.
	 */
	protected void notifyNewSelectedOrder() {
		if (suppressNotify) {
			return;
		}
		for (int i = 0; i < newSelectedOrderListeners.size(); i++)
		{
			NewSelectedOrderListener listener = newSelectedOrderListeners.elementAt(i);
			if (listener != null)
			{
				// in dual spinner mode the bid and ask listeners get their own selection
				if (view.isDualSpinnerViewMode)
				{
					if (listener.getViewType() == 1) {
						listener.newSelectedOrder(selectedBidOrder);
					}
					if (listener.getViewType() == 2) {
						listener.newSelectedOrder(selectedAskOrder);
					}
				}
				if (listener.getViewType() == 0) {
					listener.newSelectedOrder(selectedOrder);
				}
			}
		}
	}

	/**
	 * 0 single, 1 bid, 2 ask; any other type gives null.
	 */
	public MontageEntry getSelectedOrder(int viewType) {
		MontageEntry montageEntry = null;
		switch(viewType) {
			case 0:
				montageEntry = getSelectedOrder();
				break;
			case 1:
				montageEntry = getSelectedBidOrder();
				break;
			case 2:
				montageEntry = getSelectedAskOrder();
				break;
			default :
				break;
		}
		return montageEntry;
	}

	/**
	 * Uses the same view type numbering; true when any order in any row of the chosen side or
	 * sides can be cancelled.
	 */
	public boolean getCanCancel(int viewType) {
		boolean bCanCancel = false;
		switch(viewType) {
			case 0:
				bCanCancel = getCanCancelAll(bidViewEntries) || getCanCancelAll(askViewEntries);
				break;
			case 1:
				bCanCancel = getCanCancelAll(bidViewEntries);
				break;
			case 2:
				bCanCancel = getCanCancelAll(askViewEntries);
				break;
			default :
				break;
		}
		return bCanCancel;
	}

	/**
	 * ORs over every order in every row, so one cancellable order is enough.
	 */
	private boolean getCanCancelAll(MMViewEntry[] entries) {
		boolean bCanCancel = false;
		for (MMViewEntry entry : entries)
		{
			if (entry.isIncludesOrder())
			{
				for (OEMontageEntry orderEntry : entry.getOrderEntries())
				{
					bCanCancel |= orderEntry.canCancel();
				}
			}
		}
		return bCanCancel;
	}

	/** Refreshes the selected order from the current collection and returns it, or null if it is no longer selectable. */
	public MontageEntry getSelectedOrder() {
		// Refreshes the stored selection to the current instance of the same entry, since sorts
		// may deliver new objects.
		MontageEntry selection = null;
		if (selectedOrder != null && getSubCollection() != null)
		{
			MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();
			// Looked up by aggregate number and side, first in the sub-collection and then in the
			// sort arrays.
			MontageEntry newSelectedOrder = getSubCollection().get(selectedOrder.getAggrNum(), selectedOrder.getIsSell());
			if (newSelectedOrder == null) {
				newSelectedOrder = findOrder(selectedOrder.getAggrNum(), selectedOrder.getIsSell());
			}
			// The single selection uses isSelectable, while the bid and ask getters below use
			// isUserEditable.
			if (!spinnerOptions.isSelectable(newSelectedOrder)) {
				newSelectedOrder = null;
			}
			selection = newSelectedOrder;
			// The new instance gets the selected flag and becomes the stored selection; the old
			// instance's flag is not cleared here.
			if (newSelectedOrder != null && newSelectedOrder != selectedOrder)
			{
				newSelectedOrder.setSelected(true);
				selectedOrder = newSelectedOrder;
			}
			else if (newSelectedOrder == null)
			{
				// Clearing through the setter deselects the old entry and notifies listeners.
				setSelectedOrder(newSelectedOrder);
			}
			else
			{
				newSelectedOrder.setSelected(true);
			}
		}
		return selection;
	}

	/**
	 * Same refresh as getSelectedOrder for the bid selection.
	 */
	public MontageEntry getSelectedBidOrder() {
		MontageEntry selection = null;
		if (selectedBidOrder != null && getSubCollection() != null)
		{
			MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();
			MontageEntry newSelectedOrder = getSubCollection().get(selectedBidOrder.getAggrNum(), selectedBidOrder.getIsSell());
			if (newSelectedOrder == null) {
				newSelectedOrder = findOrder(selectedBidOrder.getAggrNum(), selectedBidOrder.getIsSell());
			}
			if (!spinnerOptions.isUserEditable(newSelectedOrder)) {
				newSelectedOrder = null;
			}
			selection = newSelectedOrder;
			if (newSelectedOrder != null && newSelectedOrder != selectedBidOrder)
			{
				newSelectedOrder.setSelected(true);
				selectedBidOrder = newSelectedOrder;
			}
			else if (newSelectedOrder == null)
			{
				setSelectedBidOrder(newSelectedOrder);
			}
			else
			{
				newSelectedOrder.setSelected(true);
			}
		}
		return selection;
	}

	/**
	 * Same refresh for the ask selection.
	 */
	public MontageEntry getSelectedAskOrder() {
		MontageEntry selection = null;
		if (selectedAskOrder != null && getSubCollection() != null)
		{
			MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();
			MontageEntry newSelectedOrder = getSubCollection().get(selectedAskOrder.getAggrNum(), selectedAskOrder.getIsSell());
			if (newSelectedOrder == null) {
				newSelectedOrder = findOrder(selectedAskOrder.getAggrNum(), selectedAskOrder.getIsSell());
			}
			if (!spinnerOptions.isUserEditable(newSelectedOrder)) {
				newSelectedOrder = null;
			}
			selection = newSelectedOrder;
			if (newSelectedOrder != null && newSelectedOrder != selectedAskOrder)
			{
				newSelectedOrder.setSelected(true);
				selectedAskOrder = newSelectedOrder;
			}
			else if (newSelectedOrder == null)
			{
				setSelectedAskOrder(newSelectedOrder);
			}
			else
			{
				newSelectedOrder.setSelected(true);
			}
		}
		return selection;
	}

	/**
	 * Dispatches by view type: 0 single, 1 bid, 2 ask; other values do nothing.
	 */
	private void setSelectedOrder(MontageEntry inSelectedOrder, int viewType) {
		switch(viewType) {
			case 0:
				setSelectedOrder(inSelectedOrder);
				break;
			case 1:
				setSelectedBidOrder(inSelectedOrder);
				break;
			case 2:
				setSelectedAskOrder(inSelectedOrder);
				break;
			default :
				break;
		}
	}

	/**
	 * Changes the single selection: deselects the previous one where appropriate, updates group
	 * marks, re-sorts the sub-collection and notifies listeners. It does nothing without a
	 * sub-collection.
	 */
	protected void setSelectedOrder(MontageEntry inSelectedOrder)
	{
		// Only a non-null order is checked; null is always accepted, to clear the selection.
		if (inSelectedOrder != null && !isOrderSelectable(inSelectedOrder, inSelectedOrder.getIsSell())) {
			return;
		}
		if (inSelectedOrder != selectedOrder && getSubCollection() != null)
		{
			log.debug("set selected order: "+getMontageEntryDescription(inSelectedOrder));
			log.debug("previous selected order: "+getMontageEntryDescription(selectedOrder));
			// In dual spinner mode, switching to the other side leaves the previous order marked,
			// because it still belongs to the other spinner.
			boolean deselectLast = true;
			if (selectedOrder == null) {
				deselectLast = false;
			}
			else if (view.isDualSpinnerViewMode && inSelectedOrder != null
					&& inSelectedOrder.getIsSell() != selectedOrder.getIsSell()) {
				// in dual spinner mode the other side keeps its own selection
				deselectLast = false;
			}
			if (deselectLast)
			{
				selectedOrder.setSelected(false);
				MontageEntry[] entries = getEntriesArray(selectedOrder.getIsSell());
				int foundIndex = findIndex(entries, selectedOrder);
				// Re-sorted only when the old order is still present in its side's array.
				if (foundIndex != -1) {
					getSubCollection().sortCollection();
				}
				if(selectedOrder instanceof OEMontageEntry) {
					//set grouped to false for the selected order and any grouped orders
					OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedOrder;
					String groupID = oeMontageEntry.getGroupID();
					if(groupID != null) {
						List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
						for(int x = 0; x < groupedList.size(); ++x) {
							OEMontageEntry groupEntry = groupedList.get(x);
							groupEntry.setGrouped(false);
						}
					}
				}
			}
			// The timestamp feeds selectNewestOrder's comparison.
			selectedOrder = inSelectedOrder;
			if (selectedOrder != null)
			{
				selectedOrder.setSelected(true);
				lastSelectedTime = OEServerConnection.getOEServerDateTimeBestGuess();
				if(selectedOrder instanceof OEMontageEntry) {
					//set grouped to true for the selected order and any grouped orders
					OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedOrder;
					String groupID = oeMontageEntry.getGroupID();
					if(groupID != null) {
						List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
						for(int x = 0; x < groupedList.size(); ++x) {
							OEMontageEntry groupEntry = groupedList.get(x);
							groupEntry.setGrouped(true);
						}
					}
				}
				// The sub-collection is sorted again after the selected flag changes.
				getSubCollection().sortCollection();
			}
			// Unless suppressNotify is set, listeners hear every change made here.
			notifyNewSelectedOrder();
			view.enableChangeActions();
		}
	}

	/**
	 * Bid version of setSelectedAskOrder; it also ends by passing the bid selection to
	 * setSelectedOrder.
	 */
	protected void setSelectedBidOrder(MontageEntry inSelectedOrder)
	{
		// Checked as a buy-side order whatever the entry's own side.
		if(!isOrderSelectable(inSelectedOrder, false)){
			return;
		}
		if (inSelectedOrder != selectedBidOrder && getSubCollection() != null)
		{
			log.debug("set selected BID/BUY order: "+getMontageEntryDescription(inSelectedOrder));
			log.debug("previous selected BID/BUY order: "+getMontageEntryDescription(selectedBidOrder));
			if (selectedBidOrder != null)
			{
				selectedBidOrder.setSelected(false);
				MontageEntry[] entries = getEntriesArray(selectedBidOrder.getIsSell());
				int foundIndex = findIndex(entries, selectedBidOrder);
				if (foundIndex != -1) {
					getSubCollection().sortCollection();
				}
				if(selectedBidOrder instanceof OEMontageEntry) {
					//set grouped to false for the selected order and any grouped orders
					OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedBidOrder;
					String groupID = oeMontageEntry.getGroupID();
					if(groupID != null) {
						List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
						for(int x = 0; x < groupedList.size(); ++x) {
							OEMontageEntry groupEntry = groupedList.get(x);
							groupEntry.setGrouped(false);
						}
					}
				}
			}
			selectedBidOrder = inSelectedOrder;
			if (selectedBidOrder != null)
			{
				selectedBidOrder.setSelected(true);
				lastBidSelectedTime = lastSelectedTime = OEServerConnection.getOEServerDateTimeBestGuess();
				if(selectedBidOrder instanceof OEMontageEntry) {
					//set grouped to true for the selected order and any grouped orders
					OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedBidOrder;
					String groupID = oeMontageEntry.getGroupID();
					if(groupID != null) {
						List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
						for(int x = 0; x < groupedList.size(); ++x) {
							OEMontageEntry groupEntry = groupedList.get(x);
							groupEntry.setGrouped(true);
						}
					}
				}
				getSubCollection().sortCollection();
			}
		}
		setSelectedOrder(selectedBidOrder);
	}

    /**
     * Text colour precedence: the order foreground colour for order rows when order colours are
     * on, then a single field's text colour on price cells, then the symbol-field colour keyed by
     * the row's aggregate number, then the theme's tier foreground.
     */
    public Color getTierForegroundColor(int row, int column)
    {
        try
        {
            // An exception in the order-row test is printed and the normal colour rules apply.
            if (viewOptions.getSpinnerOptions().isDoOrderColors() && isOrderRow(row, column))
            {
                return viewOptions.getSpinnerOptions().getOrderForegroundColor();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        MMViewEntry entry = getViewEntryAt(row, column);
        Color returnColor = viewOptions.getThemeColors().getTierForegroundColor();
        if (entry != null)
        {
            int columnID = getColumnID(column);
            // Price cells of a row with exactly one field take that field's colour; rows with
            // several fields use getMultiTierColor instead.
            boolean priceField = columnID == ASK_PRICE_ID || columnID == BID_PRICE_ID || columnID == ASIANMONT_PRICE_ID;
            if (priceField)
            {
                if (entry.getFieldIDCount() == 1)
                {
                    returnColor = viewOptions.getThemeColors().getFieldTextColorFromField(entry.getFieldIDAt(0));
                }
            }
            else if (entry.isSymbolFieldFlag())
            {
                returnColor = viewOptions.getThemeColors().getFieldTextColorFromField((Integer) entry.getAggrNum());
            }
        }
        return returnColor;
    }

    /**
     * Background colour precedence: order background, then symbol-field highlight, then a field
     * highlight on price-like columns, then the colour of the row's price tier. Any exception is
     * printed and the colour reached so far is returned, gray if none.
     */
    public Color getTierColor(int row, int column)
    {
        Color returnColor = Color.gray;
        try
        {
            MMThemeColor themeColors = viewOptions.getThemeColors();
            // Order rows override every other colour when order colours are on.
            if (viewOptions.getSpinnerOptions().isDoOrderColors())
            {
                boolean isOrderRow = isOrderRow(row, column);
                if (isOrderRow)
                {
                    return viewOptions.getSpinnerOptions().getOrderBackgroundColor();
                }
            }
            int columnID = getColumnID(column);
            // The last-tier colour is the fallback for rows beyond the known tiers.
            boolean bAskColumn = isAskColumn(row, columnID);
            if (bAskColumn)
            {
                boolean priceField = columnID == ASK_PRICE_ID || columnID == ASIANMONT_PRICE_ID;
                returnColor = themeColors.getLastAskTierColor(priceField);
            }
            else
            {
                boolean priceField = columnID == BID_PRICE_ID || columnID == ASIANMONT_PRICE_ID;
                returnColor = themeColors.getLastBidTierColor(priceField);
            }
            // The centre column also checks the row on the other side, since both sides share that
            // cell.
            MMViewEntry entry = getViewEntryAt(row, column);
            MMViewEntry otherEntry = null;
            if (columnID == ASIANMONT_PRICE_ID)
            {
                otherEntry = getOppositeViewEntryAt(row, column);
            }
            // The aggregate number is cast to Integer, so symbol-field rows must carry Integer
            // aggregate numbers.
            if (entry != null && entry.isSymbolFieldFlag() && entry.getFieldIDCount() == 1)
            {
                return themeColors.getFieldHighlightColorFromField((Integer) entry.getAggrNum());
            }
            if (otherEntry != null && otherEntry.isSymbolFieldFlag() && otherEntry.getFieldIDCount() == 1)
            {
                return themeColors.getFieldHighlightColorFromField((Integer) otherEntry.getAggrNum());
            }
            // Price, CP and IP columns take the first field's highlight; other columns only the
            // symbol-field highlight.
            if (entry != null && entry.getFieldIDCount() > 0)
            {
                if (columnID == ASIANMONT_PRICE_ID || columnID == BID_PRICE_ID || columnID == ASK_PRICE_ID || columnID == BID_CP_ID || columnID == BID_IP_ID
                        || columnID == ASK_CP_ID || columnID == ASK_IP_ID)
                {
                    return themeColors.getFieldHighlightColorFromField(entry.getFieldIDAt(0));
                }
                if (entry.isSymbolFieldFlag() && entry.getFieldIDCount() == 1)
                {
                    return themeColors.getFieldHighlightColorFromField((Integer) entry.getAggrNum());
                }
            }
            else if (otherEntry != null && otherEntry.getFieldIDCount() > 0)
            {
                if (columnID == ASIANMONT_PRICE_ID || columnID == BID_PRICE_ID || columnID == ASK_PRICE_ID || columnID == BID_CP_ID || columnID == BID_IP_ID
                        || columnID == ASK_CP_ID || columnID == ASK_IP_ID)
                {
                    return themeColors.getFieldHighlightColorFromField(otherEntry.getFieldIDAt(0));
                }
                if (otherEntry.isSymbolFieldFlag() && otherEntry.getFieldIDCount() == 1)
                {
                    return themeColors.getFieldHighlightColorFromField((Integer) otherEntry.getAggrNum());
                }
            }
            // bid side columns
            if (columnID < ASIANMONT_PRICE_ID)
            {
                // Bid tier of a row: the first tier whose last row is at or after it. With bidTier
                // [2, 5, 9, ...], row 4 is tier 1.
                int tierIndex = -1;
                for (int i = 0; i < bidTier.length; i++)
                {
                    if (row <= bidTier[i])
                    {
                        tierIndex = i;
                        break;
                    }
                }
                if (tierIndex != -1)
                {
                    returnColor = themeColors.getBidTierColor(tierIndex, columnID == BID_PRICE_ID);
                }
                return returnColor;
            }
            // ask side columns
            if (columnID != ASIANMONT_PRICE_ID)
            {
                if (isAsianMontage())
                {
                    // Asian ask tiers are stored from the centre outward, so askTier[0] is the
                    // largest row index. Rows at or below it are tier 0; otherwise the scan from
                    // the end finds the smallest tier end at or after the row, skipping the -1
                    // slots. With [9, 6, 3, -1, ...], row 5 is tier 1.
                    int tierIndex = -1;
                    for (int i = askTier.length - 1; i >= 0; i--)
                    {
                        if (row >= askTier[0])
                        {
                            tierIndex = 0;
                            break;
                        }
                        if (row <= askTier[i] || row > askTier[0])
                        {
                            tierIndex = i;
                            break;
                        }
                    }
                    if (tierIndex != -1)
                    {
                        returnColor = themeColors.getAskTierColor(tierIndex, columnID == ASK_PRICE_ID);
                    }
                    return returnColor;
                }
                // Normal ask tiers are ascending, like the bid tiers.
                int tierIndex = -1;
                for (int i = 0; i < askTier.length; i++)
                {
                    if (row <= askTier[i])
                    {
                        tierIndex = i;
                        break;
                    }
                }
                if (tierIndex != -1)
                {
                    returnColor = themeColors.getAskTierColor(tierIndex, columnID == ASK_PRICE_ID);
                }
                return returnColor;
            }
            // combined price column
            int tierIndex = -1;
            // The centre column uses the Asian ask rule for rows above the split and the bid rule
            // below it.
            if (row >= 0 && row < getAskLength() && !askViewEntries[row].isDummyEntry())
            {
                for (int i = askTier.length - 1; i >= 0; i--)
                {
                    if (row >= askTier[0])
                    {
                        tierIndex = 0;
                        break;
                    }
                    if (row <= askTier[i] || row > askTier[0])
                    {
                        tierIndex = i;
                        break;
                    }
                }
            }
            else
            {
                for (int i = 0; i < bidTier.length; i++)
                {
                    if (row <= bidTier[i])
                    {
                        tierIndex = i;
                        break;
                    }
                }
            }
            // The colour family follows isAskColumn's verdict for the row, with the price-column
            // flavour.
            if (tierIndex != -1)
            {
                if (bAskColumn)
                {
                    returnColor = themeColors.getAskTierColor(tierIndex, true);
                }
                else
                {
                    returnColor = themeColors.getBidTierColor(tierIndex, true);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnColor;
    }

    /**
     * One highlight colour per field merged into the row; null when the row has no fields. The row
     * is expected to exist.
     */
    public Color[] getMultiTierColor(int row, int column)
    {
        MMViewEntry entry = getViewEntryAt(row, column);
        int count = entry.getFieldIDCount();
        if (count > 0)
        {
            Color[] colors = new Color[count];
            for (int i = 0; i < count; i++)
            {
                colors[i] = viewOptions.getThemeColors().getFieldHighlightColorFromField(entry.getFieldIDAt(i));
            }
            return colors;
        }
        return null;
    }

    /**
     * Decides which side's row is checked for orders: the centre column checks the bid row first,
     * then a non-dummy ask row; other columns go by ID range.
     */
    private boolean isOrderRow(int row, int column)
    {
        MMViewEntry[] entries = bidViewEntries;
        int columnID = getColumnID(column);
        if (columnID == ASIANMONT_PRICE_ID)
        {
            if (row < bidViewEntries.length && bidViewEntries[row].isIncludesOrder())
            {
                entries = bidViewEntries;
            }
            else if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry())
            {
                entries = askViewEntries;
            }
            else
            {
                entries = bidViewEntries;
            }
        }
        else if (columnID < ASK_ID)
        {
            // IDs below 3000 read bid rows; the centre ID was handled above.
            entries = bidViewEntries;
        }
        else
        {
            entries = askViewEntries;
        }
        boolean isOrderRow = false;
        if (entries.length > 0 && row < entries.length)
        {
            isOrderRow = entries[row].isIncludesOrder();
        }
        return isOrderRow;
    }

    /**
     * Empties both row arrays and pushes an empty sort straight through collectionSortedNow. When
     * it runs with no symbol, doSort clears bidSort and askSort; otherwise doSort drops it unless
     * its fresh TSymInfo equals the symbol's.
     */
    private void clearBidAndAskEntries()
    {
        bidViewEntries = new MMViewEntry[0];
        askViewEntries = new MMViewEntry[0];
        containsOrderEntries = false;
        MMSortInfo dummySortInfo = new MMSortInfo(new MontageEntry[0], new MontageEntry[0], new MontageEntry[0],
                new TSymInfo());
        depthChangedListener.collectionSortedNow(dummySortInfo);
    }

	/**
	 * Resets rows, selections and tiers through InvokeLater. It assigns the fields directly, so no
	 * entry is deselected and no listener is notified.
	 */
	public void clear()
	{
        new InvokeLater(){
            @Override
            public void run() {
                clearBidAndAskEntries();
                selectedAskOrder = null;
                selectedBidOrder = null;
                selectedOrder = null;
                lastRemovedOrder = null;
                bidTier = new int[0];
                askTier = new int[0];
                fireTableDataChanged();
            }
        }.invoke();
	}

    /**
     * showAggrNumbers is read once at class load from the JVM system property "showAggrNumbers"
     * via Boolean.getBoolean.
     */
    public static int[] getTableIDs()
    {
        int[] returnIDs = tableIDs;
        if (showAggrNumbers)
        {
            returnIDs = tableIDWithAggrNumber;
        }
        return returnIDs;
    }

    /**
     * Fills montageFieldIDs, which is sized by the same showAggrNumbers flag, with one combined
     * field per ID and its header.
     */
    private static void initMMFields()
    {
        int[] allIDs = combinedTableIDs;
        if (showAggrNumbers)
        {
            allIDs = combinedTableIDWithAggrNumber;
        }
		for (int i = 0; i < allIDs.length; i++)
		{
			MMFieldID fid = new MMFieldID(allIDs[i], getColumnHeaderForColumnID(allIDs[i]));
			montageFieldIDs[i] = fid;
		}
    }
    
    /**
     * Returns the shared static array itself.
     */
    public static MMFieldID[] getAllMMFieldIDs()
    {
		return montageFieldIDs;
	}

    /**
     * Always ten slots, so at most ten tier boundaries are tracked per side; unused slots keep
     * initialValue.
     */
    private static int[] createDefaultTier(int initialValue)
    {
        int[] tiers = new int[10];
        for (int i = 0; i < tiers.length; i++)
        {
            tiers[i] = initialValue;
        }
        return tiers;
    }

	/**
	 * Records the rows where a price tier ends. Unused slots hold the last row index, so rows past
	 * the last boundary still match a tier. With 4 rows and boundaries at rows 1 and 2, the result
	 * is [1, 2, 3, 3, 3, 3, 3, 3, 3, 3], and row 3 falls in tier 2.
	 */
	private int[] calcBidTiers(MMViewEntry[] bidSort, boolean tierOrders, SymbolData symbolData)
	{
		int[] tiers = createDefaultTier(bidSort.length - 1);
		int j = 0;
		for (int i = 0; i < bidSort.length; i++)
		{
            // The last row is compared with itself.
            int indexToCompare = i + 1;
            if (indexToCompare >= bidSort.length)
                indexToCompare = i;

            double indexPrice = bidSort[i].getPrice();

            boolean dataVerified = verifyData(indexPrice,i);

            // Rows that fail verifyData never end a tier.
            if (!dataVerified)
            {
                continue;
            }

			// A row ends a tier when it is not a symbol-field row, is not followed by a dummy row,
			// has no offset, and the next row's price lies outside its range.
			if ((bidSort[i].isSymbolFieldFlag() == false)
					&& ((i == bidSort.length -1) || !bidSort[i+1].isDummyEntry())
					&& (bidSort[i].isInRange(bidSort[indexToCompare].getPrice()) == false)
					&& bidSort[i].getOffset() == 0
					)
			{
				tiers[j++] = i;
				if (j >= tiers.length)
					break;
			}
		}
		return tiers;
	}
	
	/**
	 * Non-Asian asks use the same scheme as bids, with only the range and symbol-field checks.
	 * Asian asks are walked from the bottom up, so the boundaries are stored from the centre
	 * outward, with -1 in unused slots.
	 */
	private int[] calcAskTiers(MMViewEntry[] askSort, boolean asianMontage, boolean tierOrders)
	{
		int[] tiers = null;
		if (!asianMontage)
		{
			tiers = createDefaultTier(askSort.length - 1);
			int j = 0;
			for (int i = 0; i < askSort.length; i++)
			{
				int indexToCompare = i + 1;
				if (indexToCompare >= askSort.length)
					indexToCompare = i;

				// In range with the next row means both rows belong to one tier.
				boolean inRange = askSort[i].isInRange(askSort[indexToCompare].getPrice());
				boolean isSymbolField = askSort[i].isSymbolFieldFlag();
				if ((inRange == false) && (isSymbolField == false))
				{
					tiers[j++] = i;
					if (j >= tiers.length)
						break;
				}
			}
		}
		else
		{
			// -1 marks unused slots, which the backwards tier searches skip.
			tiers = createDefaultTier(-1);
			int j = 0;
			int adder = 0;
			// the asian layout walks the ask side from the bottom up
			for (int i = askSort.length - 1; i >= 0; i--)
			{
				// Each row is compared with the row above; the top row compares with itself.
				int indexToCompare = i - 1;
				if (indexToCompare < 0)
					indexToCompare = i;

				// adder counts the rows passed since the last boundary, so i + adder is the bottom
				// row of the tier just closed. For example, a boundary found at row 2 after rows 4
				// and 3 records 4.
				if (askSort[i].isDummyEntry() || askSort[indexToCompare].isDummyEntry() || askSort[indexToCompare].getOffset() != 0)
				{
					adder++;
				}
				else if (askSort[i].isSymbolFieldFlag())
				{
					adder++;
				}
				else if (!askSort[i].isInRange(askSort[indexToCompare].getPrice()))
				{
					tiers[j++] = i + adder;
					adder = 0;
					if (j >= tiers.length)
						break;
				}
				else
				{
					adder++;
				}
			}
		}
		return tiers;
	}

    /**
     * Clears every column and combined field and tells the grouper that no calendar spread column
     * remains, then rebuilds the table's columns.
     */
    public void deleteAllColumns() {
        columnIDs.clear();
        mmFieldIDs.clear();
        final int len = allCalendarSpreadIDs.length;
        for (int i = 0; i < len; i++) {
            setGrouperCalendarSpreadColumnStatus(allCalendarSpreadIDs[i], false);
        }
        fireTableStructureChanged();
    }

    /**
     * Loads options first, then columns. The columns replace the current ones only when at least
     * one saved ID is valid.
     */
    public void loadLayout(String name, SettingsData win) {
        viewOptions.loadLayout(name, win);
        setViewOptions(viewOptions);
        unselectHeldOrders();

        // A missing or unparsable count leaves 0, which keeps the current columns.
        int numColumns = 0;
        try {
            String numColumnsString = win.get(name + "NumCol");
            if (numColumnsString != null) {
                numColumns = USNumberFormatUtil.parseInt(numColumnsString);
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        ArrayList<Integer> columnIDList = new ArrayList<Integer>();
        ArrayList<Integer> columnWidthList = new ArrayList<Integer>();

        // Invalid entries stay in the lists as -1 placeholders so positions remain aligned with
        // the width and format keys.
        if (numColumns > 0) {
            for (int i = 0; i < numColumns; i++) {
                int columnID = -1;
                try {
                    String columnIDString = win.get(name + "Col" + i);
                    if (columnIDString != null && columnIDString.length() > 0) {
                        columnID = USNumberFormatUtil.parseInt(columnIDString);
                    }
                    // Old schemes are remapped: a 64 layout is detected first, then a 65 layout.
                    // Only layouts with neither marker are read as current IDs.
                    if (columnID != -1) {
                        if (this.isOld64Layout(name, win) == true) {
                            columnID = map64ToNewColumnID(columnID);
                        } else if (this.isOld65Layout(name, win) == true) {
                            columnID = map65ToNewColumnID(columnID);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // IDs not offered by getTableIDs are dropped, for example aggregate-number columns
                // when showAggrNumbers is off.
                if (columnID == -1 || isValidColumnID(columnID) == false) {
                    columnIDList.add(-1);
                } else {
                    columnIDList.add(columnID);
                }
            }
            // Widths are read only for valid positions; missing or negative widths are stored as
            // -1.
            for (int i = 0; i < numColumns; i++) {
                int columnWidth = -1;
                if (columnIDList.get(i) != -1) {
                    try {
                        String columnWidthString = win.get(name + "ColWidth" + i);
                        if (columnWidthString != null && columnWidthString.length() > 0) {
                            columnWidth = USNumberFormatUtil.parseInt(columnWidthString);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                if (columnWidth >= 0) {
                    columnWidthList.add(columnWidth);
                } else {
                    columnWidthList.add(-1);
                }
            }
        }
        // Example: Col0 = 1000, Col1 = 99 (invalid) and Col2 = 3000 rebuild as [1000, 3000], with
        // widths taken from ColWidth0 and ColWidth2.
        if (columnIDList.isEmpty() == false) {
            int count = 0;
            for (Integer columnID : columnIDList) {
                if (columnID != -1) {
                    count++;
                }
            }
            if (count > 0) {
                // Columns are rebuilt by exact position via addColumnAt, keeping the saved order
                // rather than numeric order.
                deleteAllColumns();
                int columnIndex = 0;
                for (Integer columnID : columnIDList) {
                    if (columnID != -1) {
                        addColumnAt(columnID, columnIndex);
                        columnIndex++;
                    }
                }
                // The compact width array has one slot per valid column, matching the rebuilt
                // columns.
                columnWidths = new int[count];
                JTable table = view.getTable();
                TableColumnModel columnModel = table.getColumnModel();
                columnIndex = 0;
                for (int i = 0; i < numColumns; i++) {
                    int width = columnWidthList.get(i);
                    int columnID = columnIDList.get(i);
                    if (columnID != -1) {
                        // Missing or non-positive widths default to 40.
                        if (width <= 0) {
                            width = 40;
                        }
                        columnWidths[columnIndex] = width;
                        TableColumn tableColumn = columnModel.getColumn(columnIndex);
                        tableColumn.setPreferredWidth(width);
                        columnIndex++;
                    }
                    // Hints are loaded for every saved position, invalid ones included, which are
                    // stored under column ID -1.
                    FieldFormattingHints hints = new FieldFormattingHints();
                    hints.loadLayout(name + "ColFormat" + i, win);
                    view.setFormattingHintsForColumnID(columnID, hints);
                }
            }
        }
        // A full refresh after the columns and options change.
        fireTableDataChanged();
    }

    /**
     * Accepts only non-negative IDs present in getTableIDs.
     */
    private boolean isValidColumnID(int columnID) {
        if (columnID < 0) {
            return false;
        }
        int[] tableIDs = getTableIDs();
        for (int tableID : tableIDs) {
            if (tableID == columnID) {
                return true;
            }
        }
        return false;
    }

    /**
     * A layout without either version key is the oldest scheme.
     */
    public boolean isOld64Layout(String name, SettingsData win)
    {
        boolean is64Layout = false;

        String softwareVersion = win.get(name + "Software_Version");
        String fieldVersion = win.get(name + "Field_Version");

        if (softwareVersion == null && fieldVersion == null)
        {
            is64Layout = true;
        }

        return is64Layout;
    }

    /**
     * A Software_Version key marks the 65 scheme; loadLayout checks this only after isOld64Layout
     * returns false.
     */
    public boolean isOld65Layout(String name, SettingsData win) {
        boolean is65Layout = false;

        String softwareVersion = win.get(name + "Software_Version");

        if (softwareVersion != null) {
            is65Layout = true;
        }

        return is65Layout;
    }

    /**
     * For example, 10 maps to ASK_ID 3000, while 7 and 9 give -1.
     */
    public int map64ToNewColumnID(int oldColumnID) {
        int newColumnID = -1;

        switch (oldColumnID) {
            case OLD64_BID_ID: {
                newColumnID = BID_ID;
                break;
            }
            case OLD64_BID_PRICE_ID: {
                newColumnID = BID_PRICE_ID;
                break;
            }
            case OLD64_BID_SIZE_ID: {
                newColumnID = BID_SIZE_ID;
                break;
            }
            case OLD64_BID_TIME_ID: {
                newColumnID = BID_TIME_ID;
                break;
            }
            case OLD64_BID_TOTALS_ID: {
                newColumnID = BID_TOTALS_ID;
                break;
            }
            case OLD64_BID_ORDER_SIZE_ID: {
                newColumnID = BID_ORDER_SIZE_ID;
                break;
            }
            case OLD64_BID_NUM_ORDERS_ID: {
                newColumnID = BID_NUM_ORDERS_ID;
                break;
            }
            case OLD64_ASIANMONT_PRICE_ID: {
                newColumnID = ASIANMONT_PRICE_ID;
                break;
            }
            case OLD64_ASK_ID: {
                newColumnID = ASK_ID;
                break;
            }
            case OLD64_ASK_PRICE_ID: {
                newColumnID = ASK_PRICE_ID;
                break;
            }
            case OLD64_ASK_SIZE_ID: {
                newColumnID = ASK_SIZE_ID;
                break;
            }
            case OLD64_ASK_TIME_ID: {
                newColumnID = ASK_TIME_ID;
                break;
            }
            case OLD64_ASK_TOTALS_ID: {
                newColumnID = ASK_TOTALS_ID;
                break;
            }
            case OLD64_BID_AGGR_NUMBER: {
                newColumnID = BID_AGGR_NUMBER;
                break;
            }
            case OLD64_ASK_AGGR_NUMBER: {
                newColumnID = ASK_AGGR_NUMBER;
                break;
            }
            case OLD64_ASK_ORDER_SIZE_ID: {
                newColumnID = ASK_ORDER_SIZE_ID;
                break;
            }
            case OLD64_ASK_NUM_ORDERS_ID: {
                newColumnID = ASK_NUM_ORDERS_ID;
                break;
            }
            default: {
                newColumnID = -1;
                break;
            }
        }

        return newColumnID;
    }

    /**
     * Returns how many ask rows sit above the centre. Outside the Asian montage layout with
     * collapsed orders and some bid rows, that is every ask row.
     */
    public int getAskLength() {
        int askCenter = askViewEntries.length;
        // Only this layout needs the split, because there the asks and bids share the centre
        // column.
        if (isAsianMontage() && viewOptions.getGroupCriterea().isCollapseOrders()
                && bidViewEntries.length > 0) {
            // Cached by the two row counts alone; setSymbolData zeroes cachedAskLength to force a
            // recount.
            if (askCenter != cachedAskLength || cachedBidLength != bidViewEntries.length) {
                cachedAskLength = askViewEntries.length;
                cachedBidLength = bidViewEntries.length;
                // The reference bid is row 0's price, replaced by the first later non-dummy bid
                // row that has entries other than orders.
                long bestBid = bidViewEntries[0].getPrice();
                for (int i = 1; i < bidViewEntries.length; i++) {
                    MMViewEntry bidViewAt = bidViewEntries[i];
                    if (!bidViewAt.isDummyEntry()) {
                        if (bidViewAt.getNumberOfEntries() > bidViewAt.getOrderCount()) {
                            bestBid = bidViewAt.getPrice();
                            break;
                        }
                    }
                }
                // Scanning up from the bottom ask, the first non-dummy row priced at or above the
                // reference bid ends the ask part. With asks [105, 104, 103, 101] and a bid of
                // 102, index 2 qualifies, so 3 rows are ask rows.
                for (int i = (askCenter - 1); i >= 0; i--) {
                    if (!askViewEntries[i].isDummyEntry()) {
                        // a market (MKT) ask price also ends the visible ask rows
                        if((askViewEntries[i].getPrice() >= bestBid) || (askViewEntries[i].getPrice() == Long.MIN_VALUE)) {
                            askCenter = i + 1;
                            savedAskLength = askCenter;
                            break;
                        }
                    }
                }
            } else {
                // Unchanged counts reuse the previously computed split.
                askCenter = savedAskLength;
            }
        }
        return askCenter;
    }

    public int getBidLength() {
        return bidViewEntries.length;
    }

    /**
     * Returns the price as a double, or the 2.147483646E09 sentinel for rows past the end, dummy
     * rows and the raw prices listed below. getValueAt and the display helpers test against that
     * sentinel.
     */
    public double getAskPriceDouble(int row) {
        double askPrice = 2.147483646E09;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            long lPrice = askViewEntries[row].getPrice();
            // these raw prices keep the default value
            if (lPrice != 2147483646L && lPrice != 2147483645L) {
                askPrice = askViewEntries[row].getPriceDouble();
            }
        }
        return askPrice;
    }

    /**
     * Raw ask price, with the same sentinel default for missing or dummy rows.
     */
    public long getAskPrice(int row) {
        long askPrice = 2147483646L;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askPrice = askViewEntries[row].getPrice();
        }
        return askPrice;
    }

    /**
     * Ask getters return a zero-like default for missing or dummy rows.
     */
    public long getAskSize(int row) {
        long askSize = 0;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askSize = askViewEntries[row].getSize();
        }
        return askSize;
    }

    public int getAskTime(int row) {
        int askTime = 0;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askTime = askViewEntries[row].getTime();
        }
        return askTime;
    }

    public long getAskTotalSize(int row) {
        long askSize = 0;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askSize = askViewEntries[row].getTotalSize();
        }
        return askSize;
    }

    public double getAskAvgPx(int row) {
        double askAvgPx = 0.0;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askAvgPx = askViewEntries[row].getAvgPx();
        }
        return askAvgPx;
    }

    public double getAskTotalValue(int row) {
        double askTotalValue = 0.0;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askTotalValue = askViewEntries[row].getTotalValue();
        }
        return askTotalValue;
    }

    public String getAskID(int row) {
        String id = "";
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            id = askViewEntries[row].getID();
        }
        return id;
    }

    /**
     * Rows past the end or dummy rows report a price base of 44.
     */
    public int getAskServerPriceBase(int row) {
        int priceBase = 44;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            priceBase = askViewEntries[row].getServerPriceBase();
        }
        return priceBase;
    }

    public int getAskDisplayPriceBase(int row) {
        int priceBase = 44;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            priceBase = askViewEntries[row].getDisplayPriceBase();
        }
        return priceBase;
    }

    /**
     * Bid getters check only the row bound, so dummy bid rows return their stored values; only the
     * average price and total value getters skip dummy rows.
     */
    public double getBidPriceDouble(int row) {
        double bidPrice = 0.0;
        if (row < bidViewEntries.length) {
            bidPrice = bidViewEntries[row].getPriceDouble();
        }
        return bidPrice;
    }

    public long getBidPrice(int row) {
        long bidPrice = 0L;
        if (row < bidViewEntries.length) {
            bidPrice = bidViewEntries[row].getPrice();
        }
        return bidPrice;
    }

    public long getBidSize(int row) {
        long bidSize = 0L;
        if (row < bidViewEntries.length) {
            bidSize = bidViewEntries[row].getSize();
        }
        return bidSize;
    }

    public long getBidTotalSize(int row) {
        long bidSize = 0L;
        if (row < bidViewEntries.length) {
            bidSize = bidViewEntries[row].getTotalSize();
        }
        return bidSize;
    }

    /**
     * The average price is 0.0 for missing or dummy bid rows.
     */
    public double getBidAvgPx(int row) {
        double bidAvgPx = 0.0;
        if (row < bidViewEntries.length && !bidViewEntries[row].isDummyEntry()) {
            bidAvgPx = bidViewEntries[row].getAvgPx();
        }
        return bidAvgPx;

    }

    public double getBidTotalValue(int row) {
        double bidTotalValue = 0.0;
        if (row < bidViewEntries.length && !bidViewEntries[row].isDummyEntry()) {
            bidTotalValue = bidViewEntries[row].getTotalValue();
        }
        return bidTotalValue;

    }

    public int getBidTime(int row) {
        int bidTime = 0;
        if (row < bidViewEntries.length) {
            bidTime = bidViewEntries[row].getTime();
        }
        return bidTime;
    }

    public String getBidID(int row) {
        String id = "";
        if (row < bidViewEntries.length) {
            id = bidViewEntries[row].getID();
        }
        return id;
    }

    public int getBidServerPriceBase(int row) {
        int priceBase = 44;
        if (row < bidViewEntries.length) {
            priceBase = bidViewEntries[row].getServerPriceBase();
        }
        return priceBase;
    }

    public int getBidDisplayPriceBase(int row) {
        int priceBase = 44;
        if (row < bidViewEntries.length) {
            priceBase = bidViewEntries[row].getDisplayPriceBase();
        }
        return priceBase;
    }

    /**
     * Formats a time stamp via PCDate as H:MM:SS; hours are not padded, so a stamp at 9:05:07
     * gives "9:05:07".
     */
    private static String calcTimeString(int timeStamp) {
        PCDate date = new PCDate(timeStamp);
        String hourString = Integer.toString(date.get(Calendar.HOUR_OF_DAY));
        String minString = Integer.toString(date.get(Calendar.MINUTE));
        String secondString = Integer.toString(date.get(Calendar.SECOND));
        if (minString.length() == 1) {
            minString = "0" + minString;
        }
        if (secondString.length() == 1) {
            secondString = "0" + secondString;
        }
        return hourString + COLON + minString + COLON + secondString;
    }

    /**
     * Resolves the column index to an ID; unknown columns give null.
     */
    public MMViewEntry getViewEntryAt(int row, int column) {
        int columnID = getColumnID(column);
        return getViewEntryAtColumnID(row, columnID, false);
    }

    public MMViewEntry getViewEntryAtColumnID(int row, int columnID) {
        return getViewEntryAtColumnID(row, columnID, false);
    }

    /**
     * Picks the row object behind a cell. The centre column prefers the ask row holding the single
     * selection, then any bid row with orders, then a non-dummy ask row, then the bid row.
     */
    public MMViewEntry getViewEntryAtColumnID(int row, int columnID, boolean bidOnly) {
        MMViewEntry viewEntry = null;
        if (columnID == ASIANMONT_PRICE_ID) {
            // if the ask row holds the user's selected order then use this askViewEntry
            if (row >= 0 && row < askViewEntries.length && askViewEntries[row].isIncludesOrder()
                    && selectedOrder instanceof OEMontageEntry
                    && askViewEntries[row].containsOrder((OEMontageEntry) selectedOrder)) {
                viewEntry = askViewEntries[row];
            }
            // otherwise use order from bid row, even if there is exchange data in the ask row, because orders are
            // painted on top of exchange data.
            else if (row >= 0 && row < bidViewEntries.length && bidViewEntries[row].isIncludesOrder()) {
                viewEntry = bidViewEntries[row];
            }
            else if (row >= 0 && row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
                viewEntry = askViewEntries[row];
            }
            else if (row >= 0 && row < bidViewEntries.length) {
                viewEntry = bidViewEntries[row];
            }
        }
        else if (isBidColumnID(columnID)) {
            // Asian bid columns fall back to the ask row, unless bidOnly is set, and then to a
            // possibly dummy bid row.
            if (isAsianMontage()) {
                if (row >= 0 && row < bidViewEntries.length && !bidViewEntries[row].isDummyEntry()) {
                    viewEntry = bidViewEntries[row];
                }
                else if (row >= 0 && row < askViewEntries.length && !askViewEntries[row].isDummyEntry() && !bidOnly) {
                    viewEntry = askViewEntries[row];
                }
                else if (row >= 0 && row < bidViewEntries.length) {
                    viewEntry = bidViewEntries[row];
                }
            }
            else if (row >= 0 && row < bidViewEntries.length) {
                viewEntry = bidViewEntries[row];
            }
        }
        else if (isAskColumnID(columnID)) {
            // Ask columns use the ask row; in the Asian layout a row past the asks falls back to
            // the bid row.
            if (row >= 0 && row < askViewEntries.length) {
                viewEntry = askViewEntries[row];
            }
            else if (isAsianMontage() && row >= 0 && row < bidViewEntries.length) {
                viewEntry = bidViewEntries[row];
            }
        }
        return viewEntry;
    }

    /**
     * Search for oppositeview entry. When a click on bid happens search for ask view entry at
     * the same index or vice versa.
     *
     * @param row view entry row
     * @param column view entry column
     * @return oppositeViewEntry
     */
    public MMViewEntry getOppositeViewEntryAt(int row, int column) {
        // Only the centre column has an opposite entry; other columns return null.
        MMViewEntry viewEntry = null;
        int columnID = getColumnID(column);
        switch (columnID) {
            case ASIANMONT_PRICE_ID:
                if (row >= 0 && row < bidViewEntries.length && bidViewEntries[row].isIncludesOrder()) {
                    if (row < askViewEntries.length) {
                        viewEntry = askViewEntries[row];
                    }
                } else if (row >= 0 && row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
                    if (row < bidViewEntries.length) {
                        viewEntry = bidViewEntries[row];
                    }
                } else if (row >= 0 && row < askViewEntries.length) {
                    viewEntry = askViewEntries[row];
                }
                break;
            default:
                break;
        }
        return viewEntry;
    }

    /**
     * 0 when the cell has no row.
     */
    public int getStyle(int row, int column) {
        int returnStyle = 0;
        MMViewEntry viewEntry = getViewEntryAt(row, column);
        if (viewEntry != null) {
            returnStyle = viewEntry.getStyle();
        }
        return returnStyle;
    }

    /**
     * A bid cell is shown only if its row exists among the bids, and in the Asian layout its
     * bid-only lookup is not a dummy row. Zero prices are then accepted only for futures-related
     * symbols.
     */
    public boolean verifyData(double price, int row) {
        boolean dataVerified = false;
        boolean rowValid = row < bidViewEntries.length;
        if (isAsianMontage()) {
            // bidOnly keeps the lookup from falling back to the ask row, which would otherwise
            // make an empty bid row look valid.
            MMViewEntry viewEntry = getViewEntryAtColumnID(row, BID_SIZE_ID, true);
            rowValid &= viewEntry != null && !viewEntry.isDummyEntry();
        }
        if (rowValid) {
            // a price of zero is only verified for futures related symbols
            if (price == 0) {
                if (SymbolDataUtil.isFuturesRelated(symbolData)) {
                    dataVerified = true;
                }
            } else {
                dataVerified = true;
            }
        }
        return dataVerified;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Every cell returns a String; an empty string means nothing to show.
        String returnValue = "";
        if (row >= 0 && column >= 0) {
            MMViewEntry entry = getViewEntryAt(row, column);
            try {
                // Bid and ask values are read once per call and shared by the cases below.
                double bidPrice = getBidPriceDouble(row);
                long bidSize = getBidSize(row);
                double askPrice = getAskPriceDouble(row);
                long askSize = getAskSize(row);
                int columnID = getColumnID(column);
                // Bid columns are gated by verifyData, ask columns by the price sentinel;
                // aggregate number, mask and position are shown whenever the row exists.
                boolean bidDataVerified = verifyData(bidPrice, row);
                switch (columnID) {
                    case BID_ID:
                        if (bidDataVerified) {
                            returnValue = getBidID(row);
                        }
                        break;
                    case BID_PRICE_ID:
                        if (bidDataVerified) {
                            // Long.MAX_VALUE bid prices show MKT; the ask side uses Long.MIN_VALUE
                            // for MKT.
                            if (getBidPrice(row) == Long.MAX_VALUE) {
                                returnValue = "MKT";
                                break;
                            }
                            // Precomputed price strings are shown as supplied, skipping the
                            // formatting below.
                            if (entry.isPrecomputedPrice()) {
                                returnValue = entry.getPriceString();
                                break;
                            }
                            returnValue = NumberFormatUtil.roundDoubleToDollarDisplay(bidPrice,
                                    getBidServerPriceBase(row), getBidDisplayPriceBase(row));
                            if (HideTrailingDecimals.isHideTrailingDecimals(bidPrice, symbolData,
                                    getBidDisplayPriceBase(row))) {
                                returnValue = HideTrailingDecimals.convertToWholeNum(returnValue);
                            }
                        }
                        break;
                    case BID_SIZE_ID:
                        if (bidDataVerified) {
                            // Passes whether the order-size column is visible, so the size cell
                            // does not repeat the order size.
                            returnValue = getSizeFromValue(bidSize, entry, columnExists(BID_ORDER_SIZE_ID));
                        }
                        break;
                    case BID_TIME_ID:
                        if (bidDataVerified) {
                            int bidTime = getBidTime(row);
                            returnValue = calcTimeString(bidTime);
                        }
                        break;
                    case BID_TOTALS_ID:
                        if (bidDataVerified) {
                            returnValue = getDisplayedBidTotalSize(row);
                        }
                        break;
                    // The aggregate number is shown for any row holding one, even when the bid row
                    // fails verifyData.
                    case BID_AGGR_NUMBER:
                        if (row < bidViewEntries.length && bidViewEntries[row] != null
                                && bidViewEntries[row].getAggrNum() != null) {
                            returnValue = bidViewEntries[row].getAggrNum().toString();
                        }
                        break;
                    case BID_ORDER_SIZE_ID:
                        if (bidDataVerified) {
                            returnValue = getOrderSize(entry);
                        }
                        break;
                    case BID_NUM_ORDERS_ID:
                        if (bidDataVerified) {
                            returnValue = getNumOrders(entry);
                        }
                        break;
                    case BID_MASK_ID:
                        if (row < bidViewEntries.length && bidViewEntries[row] != null) {
                            returnValue = bidViewEntries[row].getMask();
                        }
                        break;
                    case BID_CP_ID:
                        if (entry != null && bidDataVerified) {
                            returnValue = entry.getCalendarSpreadData().getCPBidString();
                        }
                        break;
                    case BID_CQ_ID:
                        if (entry != null && bidDataVerified) {
                            returnValue = entry.getCalendarSpreadData().getCQBid();
                        }
                        break;
                    case BID_IP_ID:
                        if (entry != null && bidDataVerified) {
                            returnValue = entry.getCalendarSpreadData().getIPBidString();
                        }
                        break;
                    case BID_IQ_ID:
                        if (entry != null && bidDataVerified) {
                            // IQ is shown only when the row's IP equals the best bid attribute
                            // exactly, as a double comparison.
                            boolean showIQ = false;
                            double bidIP = entry.getCalendarSpreadData().getIPBid();
                            PriceAD bestBidAttribute = (PriceAD) symbolData.getAttribute(35);
                            if (bestBidAttribute != null) {
                                double bestBidPrice = bestBidAttribute.getDoubleValue();
                                if (bidIP == bestBidPrice) {
                                    showIQ = true;
                                }
                            }
                            if (showIQ) {
                                returnValue = entry.getCalendarSpreadData().getIQBid();
                            }
                        }
                        break;
                    case BID_POSITION:
                        if (row < bidViewEntries.length && bidViewEntries[row] != null) {
                            returnValue = Integer.toString(bidViewEntries[row].getPosition());
                        }
                        break;
                    case BID_AVG_PX_ID:
                        if (bidDataVerified) {
                            returnValue = getDisplayedBidAvgPx(row);
                        }
                        break;
                    // The centre column shows the ask row when it exists and is not a dummy;
                    // otherwise it shows the bid price.
                    case ASIANMONT_PRICE_ID:
                        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
                            if (getAskPrice(row) == Long.MIN_VALUE) {
                                returnValue = "MKT";
                                break;
                            }
                            if (askPrice != 2.147483646E09) {
                                returnValue = NumberFormatUtil.roundDoubleToDollarDisplay(askPrice,
                                        getAskServerPriceBase(row), getAskDisplayPriceBase(row));
                                if (HideTrailingDecimals.isHideTrailingDecimals(askPrice, symbolData,
                                        getAskDisplayPriceBase(row))) {
                                    returnValue = HideTrailingDecimals.convertToWholeNum(returnValue);
                                }
                            }
                            break;
                        }
                        // Reached only when the ask row is missing or a dummy.
                        if (getBidPrice(row) == Long.MAX_VALUE) {
                            returnValue = "MKT";
                            break;
                        }
                        if (bidDataVerified) {
                            returnValue = NumberFormatUtil.roundDoubleToDollarDisplay(bidPrice,
                                    getBidServerPriceBase(row), getBidDisplayPriceBase(row));
                            if (HideTrailingDecimals.isHideTrailingDecimals(bidPrice, symbolData,
                                    getBidDisplayPriceBase(row))) {
                                returnValue = HideTrailingDecimals.convertToWholeNum(returnValue);
                            }
                        }
                        break;
                    case ASK_ID:
                        // Ask cells stay blank when getAskPriceDouble returned the sentinel.
                        if (askPrice != 2.147483646E09) {
                            returnValue = getAskID(row);
                        }
                        break;
                    case ASK_PRICE_ID:
                        if (askPrice != 2.147483646E09) {
                            if (getAskPrice(row) == Long.MIN_VALUE) {
                                returnValue = "MKT";
                                break;
                            }
                            if (entry.isPrecomputedPrice()) {
                                returnValue = entry.getPriceString();
                                break;
                            }
                            returnValue = NumberFormatUtil.roundDoubleToDollarDisplay(askPrice,
                                    getAskServerPriceBase(row), getAskDisplayPriceBase(row));
                            if (HideTrailingDecimals.isHideTrailingDecimals(askPrice, symbolData,
                                    getAskDisplayPriceBase(row))) {
                                returnValue = HideTrailingDecimals.convertToWholeNum(returnValue);
                            }
                        }
                        break;
                    case ASK_SIZE_ID:
                        if (askPrice != 2.147483646E09) {
                            // Same order-size handling as the bid size column.
                            returnValue = getSizeFromValue(askSize, entry, columnExists(ASK_ORDER_SIZE_ID));
                        }
                        break;
                    case ASK_TIME_ID:
                        if (askPrice != 2.147483646E09) {
                            int askTime = getAskTime(row);
                            returnValue = calcTimeString(askTime);
                        }
                        break;
                    case ASK_TOTALS_ID:
                        if (askPrice != 2.147483646E09) {
                            returnValue = getDisplayedAskTotalSize(row);
                        }
                        break;
                    case ASK_AGGR_NUMBER:
                        if (row < askViewEntries.length && askViewEntries[row] != null
                                && askViewEntries[row].getAggrNum() != null) {
                            returnValue = askViewEntries[row].getAggrNum().toString();
                        }
                        break;
                    case ASK_ORDER_SIZE_ID:
                        if (askPrice != 2.147483646E09) {
                            returnValue = getOrderSize(entry);
                        }
                        break;
                    case ASK_NUM_ORDERS_ID:
                        if (askPrice != 2.147483646E09) {
                            returnValue = getNumOrders(entry);
                        }
                        break;
                    case ASK_MASK_ID:
                        if (row < askViewEntries.length && askViewEntries[row] != null) {
                            returnValue = askViewEntries[row].getMask();
                        }
                        break;
                    case ASK_CP_ID:
                        if (entry != null && askPrice != 2.147483646E09) {
                            returnValue = entry.getCalendarSpreadData().getCPAskString();
                        }
                        break;
                    case ASK_CQ_ID:
                        if (entry != null && askPrice != 2.147483646E09) {
                            returnValue = entry.getCalendarSpreadData().getCQAsk();
                        }
                        break;
                    case ASK_IP_ID:
                        if (entry != null && askPrice != 2.147483646E09) {
                            returnValue = entry.getCalendarSpreadData().getIPAskString();
                        }
                        break;
                    case ASK_IQ_ID:
                        if (entry != null && askPrice != 2.147483646E09) {
                            boolean showIQ = false;
                            double askIP = entry.getCalendarSpreadData().getIPAsk();
                            PriceAD bestAskAttribute = (PriceAD) symbolData.getAttribute(34);
                            if (bestAskAttribute != null) {
                                double bestAskPrice = bestAskAttribute.getDoubleValue();
                                if (askIP == bestAskPrice) {
                                    showIQ = true;
                                }
                            }
                            if (showIQ) {
                                returnValue = entry.getCalendarSpreadData().getIQAsk();
                            }
                        }
                        break;
                    case ASK_POSITION:
                        if (row < askViewEntries.length && askViewEntries[row] != null) {
                            returnValue = Integer.toString(askViewEntries[row].getPosition());
                        }
                        break;
                    case ASK_AVG_PX_ID:
                        if (askPrice != 2.147483646E09) {
                            returnValue = getDisplayedAskAvgPx(row);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // symbol field rows only show the id, price and calendar spread columns
            if (entry != null && entry.isSymbolFieldFlag()) {
                int columnID = getColumnID(column);
                if (!returnValue.isEmpty() && columnID != ASIANMONT_PRICE_ID && columnID != ASK_ID && columnID != BID_ID
                        && columnID != ASK_PRICE_ID && columnID != BID_PRICE_ID && columnID != BID_CP_ID && columnID != BID_CQ_ID
                        && columnID != BID_IP_ID && columnID != BID_IQ_ID && columnID != ASK_CP_ID && columnID != ASK_CQ_ID
                        && columnID != ASK_IP_ID && columnID != ASK_IQ_ID) {
                    returnValue = " ";
                }
            }
        }
        return returnValue;
    }
    /**
     * Read once at class load, so setting the property later has no effect.
     */
    private static boolean showAggrNumbers = Boolean.getBoolean("showAggrNumbers");
    /**
     * Declared after combinedTableIDs and before the static block, so both lists exist when
     * initMMFields fills this one.
     */
    private static final MMFieldID[] montageFieldIDs = new MMFieldID[showAggrNumbers ? combinedTableIDWithAggrNumber.length
            : combinedTableIDs.length];
	static {
		// Runs after every static field above is initialized, the header strings
		// getColumnHeaderForColumnID needs among them.
		initMMFields();
	}
    /**
     * Used only for the selection debug messages.
     */
    Logger log = LoggerFactory.getLogger("oe.montage.view");
    /**
     * Once true, the timer is gone, setupTimers does nothing and queued tasks return immediately.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * 24 hours in milliseconds; period of both daily tasks and the step used to roll market times
     * forward.
     */
    private static final long millisecondsInDay = 86400000L;
    /**
     * Row counts that getAskLength last computed for, and its result.
     */
    private int cachedAskLength = 0;
    private int cachedBidLength = 0;
    private int savedAskLength = 0;
    public static final String COLON = ":";
    /**
     * loadLayout and saveLayout build these same keys from string literals, so the literals must
     * match these values.
     */
    private static final String NUM_COLUMNS_LID = "NumCol";
    private static final String COLUMNS_NUM_LID = "Col";
    private static final String COLUMN_WIDTH_LID = "ColWidth";
    private static final String COLUMN_FORMAT_LID = "ColFormat";
    /**
     * Delivered by refreshComplete; getSubCollection resubscribes while it is still null.
     */
    private MMSubCollectionData subCollection;

}
