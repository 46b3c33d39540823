/*
 * Keeps a table of portfolio summaries in step with a portfolio service subscription built from
 * the current query parameters. setQueryParameters resets old state, collects account numbers and
 * calls sendTargetRequest, which subscribes this adapter for a summarized query. Summary messages
 * then create or update PortfolioSummaryData entries through updateRowInfo and the OverviewTable.
 * A recalc message snapshots the known portfolio ids, and the following query-finished callback
 * drops every id not refreshed in between. loadLayout and saveLayout persist field order and
 * column layouts in SettingsData under keys prefixed by a caller-supplied name.
 */
package com.rentazo.fa.view.tm.overview;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.overview.PortfolioSummaryData;
import com.rentazo.fa.data.tm.overview.PortfolioSummaryField;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioCollection;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.service.TypedServiceProvider;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceAdapter;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceListener;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.table.ColumnLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.ShadowPathEffect;

@SuppressWarnings("MagicNumber")
public class OverviewInfo extends PortfolioServiceAdapter {
    /**
     * Five tints of the highlight background, used as the gradient stops below.
     */
    private static final Color b65 = ViewDefaults.deriveBrighter(ViewDefaults.getHilightBackgroundColor(), 0.65);
    private static final Color b70 = ViewDefaults.deriveBrighter(ViewDefaults.getHilightBackgroundColor(), 0.70);
    private static final Color b75 = ViewDefaults.deriveBrighter(ViewDefaults.getHilightBackgroundColor(), 0.75);
    private static final Color b77 = ViewDefaults.deriveBrighter(ViewDefaults.getHilightBackgroundColor(), 0.77);
    private static final Color b79 = ViewDefaults.deriveBrighter(ViewDefaults.getHilightBackgroundColor(), 0.79);
    /**
     * Vertical gradient from y=0 to y=1 whose ten stops mirror around the middle: b65 at both
     * edges and b79 across the centre band from 0.4 to 0.6.
     */
    private static final LinearGradientPaint ROW_HEADER_SELECTED_BG_PAINT2 = new LinearGradientPaint(
        new Point(0, 0), new Point(0, 1), new float[] { 0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f }, new Color[] {
            b65, b70, b75, b77, b79, b79, b77, b75, b70, b65
        });

    /**
     * Public constants for the portfolio that has no name in the incoming message.
     */
    public static final String UNASSIGNED_PORTFOLIO_ID = "unassigned.portfolio.id";
    public static final String UNASSIGNED_PORTFOLIO_NAME = "Unassigned";

    /**
     * Key suffixes appended to the layout name; an index is appended after the suffix, e.g. name
     * "main" and index 0 give "main.portfolio.info.field.idx:0".
     */
    private static final String PORTFOLIO_INFO_FIELD_NUM_LID = ".portfolio.info.field.num:";
    private static final String PORTFOLIO_INFO_FIELD_IDX_LID = ".portfolio.info.field.idx:";
    /**
     * These column keys have no separator before the index, so column 3's name is stored under
     * name + ".portfolio.info.column.name3".
     */
    private static final String COLUMN_NAME_LID = ".portfolio.info.column.name";
    private static final String COLUMN_WIDTH_LID = ".portfolio.info.column.width";
    private static final String COLUMN_COUNT_LID = ".portfolio.info.column.count";
    private static final String COLUMN_ALIGN_LID = ".portfolio.info.column.align";

    private final TypedServiceProvider<PortfolioServiceListener> messageProvider = TMSystem.portfolioProvider();
    private final JPanel fPanel;
    private final OverviewTable table;
    /**
     * Present only while a subscription is active; handlers use it to ignore messages arriving
     * after unsubscribe.
     */
    private Optional<PortfolioQueryRequest> currentTargetRequest = Optional.empty();
    /**
     * Portfolio id to summary entry; concurrent because service callbacks write it while other
     * code may read or clear it.
     */
    private final Map<String, PortfolioSummaryData> summaryDataLookup = new ConcurrentHashMap<>();

    /**
     * Ids waiting to be dropped by portfolioQueryFinished unless an update arrives first.
     */
    private final List<String> summaryClearCache = Collections.synchronizedList(Lists.<String> newArrayList());

    /**
     * Accounts for the next request; as a set, duplicate account numbers collapse to one.
     */
    private final Set<Integer> accountNumbers = new HashSet<>();
    private final DebugId debug = DebugId.fromClass(this).toDebugId();

    public OverviewInfo() {
        this.fPanel = new JPanel(new BorderLayout(0, 0));
        this.table = new OverviewTable();
        // Only the table is placed in the returned panel, filling its centre.
        this.fPanel.add(table.getComponent(), BorderLayout.CENTER);

        final ShadowPathEffect shadow = new ShadowPathEffect();
        shadow.setOffset(new Point(0, 0));

        final RectanglePainter rectPainter = new RectanglePainter();
        rectPainter.setInsets(new Insets(5, 5, 5, 5));
        rectPainter.setRounded(true);
        rectPainter.setRoundWidth(5);
        rectPainter.setRoundHeight(5);
        rectPainter.setAreaEffects(new AreaEffect[] { shadow });
        rectPainter.setStyle(AbstractAreaPainter.Style.FILLED);
        rectPainter.setFillPaint(ROW_HEADER_SELECTED_BG_PAINT2);
        rectPainter.setPaintStretched(true);

        final JXPanel viewPanel = new JXPanel(new MigLayout("gap 0, aligny center"));
        viewPanel.setBorder(BorderFactory.createEmptyBorder());
        viewPanel.setBackgroundPainter(rectPainter);
    }

    public TableModel getExportableTableModel() {
        return table.getExportableTableModel();
    }

    private boolean isRequested(OrderMessage message) {
        // Messages are accepted only while a subscription is active.
        return currentTargetRequest.isPresent();
    }

    public void dispose() {
        // Unsubscribes and clears any received data; calling it twice is harmless because the
        // second call finds no request.
        clearTargetRequest();
    }

    private void sendTargetRequest() {
        // Drops any prior subscription first so at most one request is active.
        clearTargetRequest();

        if (accountNumbers.isEmpty()) {
            // With no accounts nothing is subscribed, currentTargetRequest stays empty and all
            // incoming messages are ignored.
            return;
        }

        PortfolioQueryRequest targetRequest = PortfolioQueryRequest.builder().accountNumbers(accountNumbers).isSummarizedQuery(true)
            .build();

        messageProvider.subscribe(targetRequest, this);
        // Set after subscribing, so the request is recorded only once it has been sent to the
        // provider.
        currentTargetRequest = Optional.of(targetRequest);
    }

    private void clearTargetRequest() {
        // The unsubscribe and data clearing happen only if a request exists.
        currentTargetRequest.ifPresent((q) -> {
            messageProvider.unsubscribe(this);
            table.clearData();
            summaryDataLookup.clear();
        });
        currentTargetRequest = Optional.empty();
    }

    public JPanel getComponent() {
        return fPanel;
    }

    public JTable getJTable() {
        return table.getJTable();
    }

    @Override
    public void summarizedPortfolioInfo(OrderMessage message) {
        if (!isRequested(message)) {
            return;
        }
        // numeric arguments are order message field tags
        OEField id = message.findField(36930);
        if (id != null) {
            String portfolioId = id.getDisplayString();
            // Only a non-empty id creates or updates an entry.
            if (portfolioId != null && !portfolioId.isEmpty()) {
                updateRowInfo(portfolioId, message);
            }
            PortfolioCollection.getInstance().cachePortfolioName(portfolioId);
        }
    }

    @Override
    public void summarizedTargetInfo(OrderMessage message) {
        if (!isRequested(message)) {
            return;
        }
        // The target count is only logged; no table state changes.
        OEFieldLong count = message.getLong(36932);
        if (count != null) {
            debug.infoFormat("Target Count: %d", count.getInteger());
        }
    }

    @Override
    public void portfolioQueryStarted() {
        // Ignore
    }

    @Override
    public void portfolioQueryFinished() {
        // Iterating a synchronized list requires holding its lock; recalc's clear-and-refill uses
        // the same lock, so the snapshot and this sweep never interleave.
        synchronized (summaryClearCache) {
            for (String oldPortfolioId : summaryClearCache) {
                // Any id still here had no update since the last recalc. For example, known
                // {A,B,C} are snapshotted, updates for A and C remove them, and here B is dropped
                // from the lookup and table and disposed.
                PortfolioSummaryData data = summaryDataLookup.remove(oldPortfolioId);
                if (data != null) {
                    table.removeEvent(data);
                    data.dispose();
                }
            }
            // Emptied so a later finish without a new recalc removes nothing.
            summaryClearCache.clear();
        }
    }

    @Override
    public void summarizedPortfolioInfoRecalc(OrderMessage message) {
        synchronized (summaryClearCache) {
            // Replaces, not merges, the snapshot with every id currently shown.
            summaryClearCache.clear();
            summaryClearCache.addAll(summaryDataLookup.keySet());
        }
    }

    private void updateRowInfo(String portfolioId, OrderMessage message) {
        // remove from clear cache (keep it if there is an update)
        summaryClearCache.remove(portfolioId);

        PortfolioSummaryData data = summaryDataLookup.get(portfolioId);
        // The first message for an id builds the entry; later ones update it in place.
        if (data == null) {
            data = createPortfolioSummaryDataFromMessage(message);
            // Stored before the table add is handed to InvokeSwing, so a second message for the
            // same id takes the update branch.
            summaryDataLookup.put(portfolioId, data);

            new InvokeSwing<PortfolioSummaryData>(data) {
                @Override
                public void run() {
                    PortfolioSummaryData summaryData = getData();
                    table.addEvent(summaryData);
                }
            }.invoke();

        } else {
            new InvokeSwing<PortfolioSummaryData>(data) {
                @Override
                public void run() {
                    // The message is captured by the task, so values are copied from it when the
                    // task runs.
                    getData().updateValuesFromMessage(message);
                }
            }.invoke();
        }
    }

    @Override
    public void refreshQuery() {
        // Nothing to refresh without an active request.
        if (!currentTargetRequest.isPresent()) {
            return;
        }

        // Refresh by removing old data and re-sending request.

        // Unsubscribe listeners
        messageProvider.unsubscribe(this);

        // clear out data
        table.clearData();
        // The request itself is kept, so the same request is re-subscribed below.
        summaryDataLookup.clear();

        // Re-subscribe listeners
        messageProvider.subscribe(currentTargetRequest.get(), this);
    }

    /**
     * Static so the entry can be built from a message without an instance. Each numeric argument
     * is a message field tag; a field that is missing is not set on the builder.
     */
    public static PortfolioSummaryData createPortfolioSummaryDataFromMessage(OrderMessage message) {
        String portfolioId = message.getString(36930);
        String portfolioName = message.getString(717);

        boolean isUnassigned = false;
        // A missing name (tag 717) marks the unassigned portfolio, which is given the fixed name
        // and only a target count.
        if (portfolioName == null) {
            portfolioName = UNASSIGNED_PORTFOLIO_NAME;
            isUnassigned = true;

            // only count data for the un-assigned portfolio
            OEFieldLong count = message.getLong(36932);
            // A missing count defaults to 0.
            int countValue = count == null ? 0 : count.getInteger();
            return new PortfolioSummaryData.Builder(portfolioName, portfolioId, isUnassigned)
                .portfolioTargetCount(countValue).build();
        }

        // Assigned portfolios take their target count from tag 36931, while the unassigned branch
        // above uses 36932.
        OEFieldLong count = message.getLong(36931);
        OEFieldDouble pAdv = message.getDouble(36941);
        OEFieldDouble pErv = message.getDouble(36942);
        OEFieldLong heldQty = message.getLong(36951);
        OEFieldLong buyQty = message.getLong(36961);
        OEFieldLong buycoverQty = message.getLong(36962);
        OEFieldLong shortQty = message.getLong(24840);
        OEFieldLong sellQty = message.getLong(24841);
        OEFieldLong numOrders = message.getLong(36936);
        OEFieldLong numPending = message.getLong(36937);
        OEFieldLong sharesPending = message.getLong(36877);
        OEFieldLong pComplete = message.getLong(24639);
        String accountName = message.getString(24);
        String userName = message.getString(9);
        OEFieldLong assignedQty = message.getLong(36866);
        OEFieldDouble price = message.getDouble(61);
        OEFieldDouble cost = message.getDouble(65297);
        OEFieldDouble leavesCost = message.getDouble(36956);
        OEFieldDouble workingCost = message.getDouble(36974);
        OEFieldDouble projectedCost = message.getDouble(36957);
        OEFieldDouble buyCost = message.getDouble(36963);
        OEFieldDouble buycoverCost = message.getDouble(36964);
        OEFieldDouble sellCost = message.getDouble(36959);
        OEFieldDouble shortCost = message.getDouble(36960);
        OEFieldDouble mktValue = message.getDouble(36938);
        OEFieldDouble buyMktValue = message.getDouble(36967);
        OEFieldDouble buycoverMktValue = message.getDouble(36968);
        OEFieldDouble shortMktValue = message.getDouble(36940);
        OEFieldLong sharesTraded = message.getLong(36);
        OEFieldDouble buyAvgPrice = message.getDouble(36965);
        OEFieldDouble buycoverAvgPrice = message.getDouble(36966);
        OEFieldDouble sellAvgPrice = message.getDouble(24843);
        OEFieldDouble shortAvgPrice = message.getDouble(24844);
        OEFieldLong exposed = message.getLong(36871);
        OEFieldLong shares = message.getLong(22);
        OEFieldLong sharesLeaves = message.getLong(37);

        // The isUnassigned flag is always false at this point because the null-name case returned
        // earlier.
        PortfolioSummaryData.Builder builder = new PortfolioSummaryData.Builder(portfolioName, portfolioId, isUnassigned);

        if (count != null) {
            builder.portfolioTargetCount(count.getInteger());
        }
        if (pAdv != null) {
            builder.percentAdv(pAdv.getDouble());
        }
        if (pErv != null) {
            builder.percentErv(pErv.getDouble());
        }
        if (buyQty != null) {
            builder.buyQty(buyQty.getInteger());
        }
        if (buycoverQty != null) {
            builder.buycoverQty(buycoverQty.getInteger());
        }
        if (shortQty != null) {
            builder.shortQty(shortQty.getInteger());
        }
        if (sellQty != null) {
            builder.sellQty(sellQty.getInteger());
        }
        if (heldQty != null) {
            builder.heldQty(heldQty.getInteger());
        }
        if (numOrders != null) {
            builder.numOrders(numOrders.getInteger());
        }
        if (numPending != null) {
            builder.numPending(numPending.getInteger());
        }
        if (sharesPending != null) {
            builder.sharesPending(sharesPending.getInteger());
        }
        if (pComplete != null) {
            builder.percentComplete(pComplete.getInteger());
        }
        if (accountName != null) {
            builder.account(accountName);
        }
        if (userName != null) {
            builder.userName(userName);
        }
        if (assignedQty != null) {
            builder.assignedQty(assignedQty.getInteger());
        }
        if (price != null) {
            builder.price(price.getDouble());
        }
        if (cost != null) {
            builder.cost(cost.getDouble());
        }
        if (leavesCost != null) {
            builder.leavesCost(leavesCost.getDouble());
        }
        if (workingCost != null) {
            builder.workingCost(workingCost.getDouble());
        }
        if (projectedCost != null) {
            builder.projectedCost(projectedCost.getDouble());
        }
        if (buyCost != null) {
            builder.buyCost(buyCost.getDouble());
        }
        if (buycoverCost != null) {
            builder.buycoverCost(buycoverCost.getDouble());
        }
        if (sellCost != null) {
            builder.sellCost(sellCost.getDouble());
        }
        if (shortCost != null) {
            builder.shortCost(shortCost.getDouble());
        }
        if (mktValue != null) {
            builder.marketValue(mktValue.getDouble());
        }
        if (buyMktValue != null) {
            builder.buyMarketValue(buyMktValue.getDouble());
        }
        if (buycoverMktValue != null) {
            builder.buycoverMarketValue(buycoverMktValue.getDouble());
        }
        if (shortMktValue != null) {
            builder.shortMarketValue(shortMktValue.getDouble());
        }
        if (sharesTraded != null) {
            builder.sharesTraded(sharesTraded.getInteger());
        }
        if (buyAvgPrice != null) {
            builder.buyAvgPrice(buyAvgPrice.getDouble());
        }
        if (buycoverAvgPrice != null) {
            builder.buycoverAvgPrice(buycoverAvgPrice.getDouble());
        }
        if (sellAvgPrice != null) {
            builder.sellAvgPrice(sellAvgPrice.getDouble());
        }
        if (shortAvgPrice != null) {
            builder.shortAvgPrice(shortAvgPrice.getDouble());
        }
        if (exposed != null) {
            builder.exposed(exposed.getInteger());
        }
        if (shares != null) {
            builder.shares(shares.getInteger());
        }
        if (sharesLeaves != null) {
            builder.sharesLeaves(sharesLeaves.getInteger());
        }

        // Every setter call above is guarded by a null check, so any subset of fields yields a
        // valid build.
        return builder.build();
    }

    public void loadLayout(String name, SettingsData layout) {
        // set field order
        List<Integer> layoutOrder = Lists.newArrayList();
        // The stored count bounds the loop; a missing count gives 0 and no field entries are read.
        int numFields = layout.getInt(name + PORTFOLIO_INFO_FIELD_NUM_LID, 0);
        for (int index = 0; index < numFields; index++) {
            String layoutName = name + PORTFOLIO_INFO_FIELD_IDX_LID + index;
            int fieldId = layout.getInt(layoutName, -1);
            // Missing or negative ids (default -1) are skipped, so the order may hold fewer
            // entries than numFields.
            if (fieldId > -1) {
                layoutOrder.add(fieldId);
            }
        }
        // An empty order leaves the table's current field order unchanged.
        if (!layoutOrder.isEmpty()) {
            table.setLayoutOrder(layoutOrder);
        }

        // set column layout
        ImmutableMap.Builder<String, ColumnLayout> builder = ImmutableMap.<String, ColumnLayout> builder();
        // A missing count gives -1, so the loop is skipped and an empty map is still applied
        // below.
        int numColumns = layout.getInt(name + COLUMN_COUNT_LID, -1);
        for (int index = 0; index < numColumns; index++) {
            // A missing name defaults to the empty string and a missing width to -1.
            String columnName = layout.get(name + COLUMN_NAME_LID + index, "");
            int columnWidth = layout.getInt(name + COLUMN_WIDTH_LID + index, -1);
            int alignmentId = layout.getInt(name + COLUMN_ALIGN_LID + index, -1);
            ColumnLayout columnLayout;
            // Alignment id -1, which is also the value when no alignment was saved, means no
            // alignment hint.
            if (alignmentId == -1) {
                columnLayout = new ColumnLayout(columnName, columnWidth, null);
            } else {
                columnLayout = new ColumnLayout(columnName, columnWidth, AlignmentHint.getAlignmentFromID(alignmentId));
            }
            // Guava's ImmutableMap.Builder throws IllegalArgumentException on build if two columns
            // share a name.
            builder.put(columnName, columnLayout);
        }
        table.setColumnLayouts(builder.build());
    }

    public void saveLayout(String name, SettingsData layout) {
        // store field order
        Collection<PortfolioSummaryField> selected = table.getSelectedFieldInfo();
        // The count is written first; loadLayout reads exactly this many index keys.
        layout.putInt(name + PORTFOLIO_INFO_FIELD_NUM_LID, selected.size());
        int index = 0;
        for (PortfolioSummaryField info : selected) {
            String layoutName = name + PORTFOLIO_INFO_FIELD_IDX_LID + index;
            // Each field is stored by message id, the same kind of id loadLayout passes to
            // setLayoutOrder.
            layout.putInt(layoutName, info.getMsgId());
            index++;
        }

        // store column layout
        Map<String, ColumnLayout> columnLayouts = table.getColumnLayouts();
        int index1 = 0;
        Collection<ColumnLayout> colLayouts = columnLayouts.values();
        // Columns are numbered in the map's iteration order, which becomes the load order.
        for (ColumnLayout columnLayout : colLayouts) {
            layout.put(name + COLUMN_NAME_LID + index1, columnLayout.getColumnId());
            layout.putInt(name + COLUMN_WIDTH_LID + index1, columnLayout.getColumnWidth());
            AlignmentHint align = columnLayout.getColumnAlignment();
            // A null alignment writes no key, so loadLayout reads the default -1 and restores a
            // null hint.
            if (align != null) {
                layout.putInt(name + COLUMN_ALIGN_LID + index1, align.getID());
            }
            index1++;
        }
        int numColumns = colLayouts.size();
        // Written after the loop, equal to the number of indices written.
        layout.putInt(name + COLUMN_COUNT_LID, numColumns);

    }

    public Collection<PortfolioSummaryField> getCompleteFieldInfo() {
        return table.getCompleteFieldInfo();
    }

    public Collection<PortfolioSummaryField> getSelectedFieldInfo() {
        return table.getSelectedFieldInfo();
    }

    public void setSelectedFields(List<TMField> selectedFields) {
        // Field ids become the table's layout order, through the same call loadLayout uses.
        List<Integer> fieldInfoIdList = Lists.newArrayListWithExpectedSize(selectedFields.size());
        for (TMField fid : selectedFields) {
            fieldInfoIdList.add(Integer.valueOf(fid.getID()));
        }
        table.setLayoutOrder(fieldInfoIdList);
    }

    /**
     * Set the font for the overview table.
     *
     * @param font font to use.
     * @see javax.swing.JComponent#setFont(java.awt.Font)
     */
    public void setFont(Font font) {
        if (table != null) {
            table.setFont(font);
        }
    }

    /**
     * Sets query parameters.
     *
     * @param queryParameters parameters
     */
    public void setQueryParameters(QueryParameters queryParameters) {
        // Clear old query parameters
        clearQueryParameters();

        // Set accounts
        Iterables.addAll(accountNumbers, queryParameters.getAccountNumbers());

        // User
        table.setUserNameFilter(queryParameters.getUserNameFilter());

        // create and send target request
        sendTargetRequest();
    }

    /**
     * Resets the name filter to empty, cancels the subscription and empties the accounts, leaving
     * no active request until new parameters are set.
     */
    public void clearQueryParameters() {
        // Clear filters
        table.setUserNameFilter("");

        // Cancel any previous targetInfo request
        clearTargetRequest();

        // Cleared after cancelling the request so the next sendTargetRequest starts from an empty
        // set.
        accountNumbers.clear();
    }

    /**
     * Changes only the table filter; the subscription is not re-sent.
     */
    public void setUserNameFilter(String userName) {
        table.setUserNameFilter(userName);
    }
}
