/*
 * Shows IOI messages in a table whose rows are the inherited sorted list filtered through a single
 * IOIMessageMatcher. The filter setters change only the matcher's state; fireFilterChanged hands
 * the same matcher back to the FilterList so it re-evaluates every row, and callers must call it
 * after those setters. Column formats are rebuilt from field ids, bundle keys or ready headers. A
 * pending filter subscribes this table to IOICollection's pending list until clearGroupMatcher
 * unsubscribes it. Most methods either check they run on the access thread or wrap their work in
 * InvokeSwing.now.
 */
package com.rentazo.fa.view.ioi;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.ioi.IOICollection;
import com.rentazo.fa.data.ioi.IOIResolvedSymbol;
import com.rentazo.fa.data.ioi.PendingIOIMessageListener;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.resources.ResourceHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IOIViewTable extends IOIAbstractTable implements PendingIOIMessageListener {
    private static final ResourceHandler FIELDS = Resource.getResource(FieldIDBundle.class);

    /**
     * Assigned only in initDisplayEventList, so getDisplayList and fireFilterChanged depend on
     * that having run.
     */
    private FilterList<IOIMessage> filterList;
    private final IOIMessageMatcher matcher = new IOIMessageMatcher();
    private final IOITablePanel parent;

    public IOIViewTable(final IOITablePanel parent) {
        super();
        this.parent = parent;
    }

    @Override
    protected EventList<IOIMessage> initDisplayEventList() {
        InvokeSwing.checkAccessThread();
        // The filter sits on top of the sorted list, so sorting and filtering compose and the
        // matcher decides which sorted rows are visible.
        filterList = new FilterList<>(getSortedList(), matcher);
        return filterList;
    }

    @Override
    protected IOITableFormat initColumns() {
        InvokeSwing.checkAccessThread();
        // set the default columns.
        final List<IOIFieldHeader> fieldList = new ArrayList<>();
        // Default columns are every field id in the list returned for 6, kept in that list's
        // order.
        for (final FieldID fieldID : FieldIDList.getOriginalOrderList(6)) {
            fieldList.add(new IOIFieldHeader(fieldID));
        }
        return initColumns(fieldList.toArray(new IOIFieldHeader[fieldList.size()]));
    }

    protected IOITableFormat initColumns(final String[] columnIdList) {
        InvokeSwing.checkAccessThread();
        final ArrayList<IOIFieldHeader> fieldList = new ArrayList<>();
        for (final String columnId : columnIdList) {
            // Each id X needs both the X + "Title" and X + "FID" bundle entries; an id missing
            // either is silently dropped, so the table can end up with fewer columns than ids
            // given.
            final String columnName = FIELDS.getString(columnId + "Title");
            final Integer fieldId = (Integer) FIELDS.getObject(columnId + "FID");
            if (columnName != null && fieldId != null) {
                fieldList.add(new IOIFieldHeader(columnId, columnName, fieldId));
            }
        }
        return initColumns(fieldList.toArray(new IOIFieldHeader[fieldList.size()]));
    }

    protected IOITableFormat initColumns(final IOIFieldHeader[] headerList) {
        InvokeSwing.checkAccessThread();
        // Every overload ends here, so each format picks up the current allow-unresolved setting.
        return new IOITableFormat(headerList, getAllowUnresolved());
    }

    public void setLayoutColumnHeaders(final String[] columnIdList) {
        InvokeSwing.now(() -> {
            // create the new columns
            tableFormat = initColumns(columnIdList);
            eventTableModel.setTableFormat(tableFormat);
        });
    }

    /**
     * Updates the headers with the given headers.
     * 
     * @param columnHeaderList
     *            - the header list to use
     */
    public void resetColumnHeaders(final IOIFieldHeader[] columnHeaderList) {
        InvokeSwing.now(() -> {
            tableFormat = initColumns(columnHeaderList);
            eventTableModel.setTableFormat(tableFormat);
        });
    }

    /**
     * Replaces all sorting: the comparator is cleared, then columns are added in list order.
     * reverseList must be at least as long as sortedColumns.
     */
    public void setLayoutSortedColumns(final List<Integer> sortedColumns, final List<Boolean> reverseList) {
        InvokeSwing.now(() -> {
            // now sort
            tableComparatorChooser.clearComparator();
            for (int index = 0; index < sortedColumns.size(); index++) {
                addSortedColumn(sortedColumns.get(index), reverseList.get(index));
            }
        });
    }

    public EventList<IOIMessage> getDisplayList() {
        InvokeSwing.checkAccessThread();
        return filterList;
    }

    public void setBrokerMatcher(final String brokerFilter) {
        InvokeSwing.now(() -> matcher.setBrokerMatch(brokerFilter));
    }

    public void setSymbolMatcher(final SymbolData symbolFilter) {
        InvokeSwing.now(() -> matcher.setSymbolMatch(symbolFilter));
    }

    public void setGroupMatcher(final List<String> symbolList) {
        InvokeSwing.now(() -> matcher.setGroupMatch(symbolList));
    }

    /**
     * Stops listening to the pending list and turns the pending filter off, but does not refilter;
     * a later fireFilterChanged shows the result.
     */
    public void clearGroupMatcher() {
        InvokeSwing.now(() -> {
            matcher.clearGroupMatch();
            // Since we are not filtering the group list so we don't need to listen
            // the pending list anymore.
            IOICollection.getInstance().removePendingListener(this);
            matcher.setIsPendingFilter(false);
        });
    }

    public void setQuantityMatcher(final String quantityFilter) {
        InvokeSwing.now(() -> matcher.setQuantityMatch(quantityFilter));
    }

    public void fireFilterChanged() {
        // Setting the same matcher again makes the FilterList re-evaluate every element against
        // the matcher's current state.
        InvokeSwing.now(() -> filterList.setMatcher(matcher));
    }

    @Override
    public void pendingListChanged(final Collection<IOIMessage> pendingIOIMessages) {
        InvokeSwing.now(() -> {
            matcher.setPendingIOIMessages(pendingIOIMessages);
            fireFilterChanged();
        });
    }

    /**
     * enables pending as filter by adding this instance to IOICollection's pending listeners and
     * with no filter called once to make sure everything is in perspective as far as the pending
     * list is concerned.
     */
    public void enablePendingMatcher() {
        InvokeSwing.now(() -> {
            matcher.setIsPendingFilter(true);
            // Pending data is seeded only when there are already pending symbols; otherwise the
            // first pendingListChanged call supplies it.
            final Collection<IOIResolvedSymbol> symbols = IOICollection.getInstance().getPendingSymbols();
            // Update this only when this filter is enabled and after
            // some symbols are added to it.
            if (symbols != null && !symbols.isEmpty()) {
                matcher.setPendingData(IOICollection.getInstance().getPending());
            }

            IOICollection.getInstance().addPendingListener(this);
            fireFilterChanged();
        });
    }

    /**
     * 1 or 99 map to 2, 2 or 3 map to 1, and any other value maps to 0.
     */
    private static int getOppositeSide(final int side) {
        int retval = 0;
        switch (side) {
        case 1:
        case 99:
            retval = 2;
            break;
        case 2:
        case 3:
            retval = 1;
            break;
        }
        return retval;
    }

    void updateBuySellItems(final int side) {
        if (CompanyBrand.isSAC()) {
            final boolean selected = parent.isSACCheckBoxSelected();
            updateBuySellItems(selected, side);
        }
    }

    /**
     * Acts only when CompanyBrand.isSAC(). When selected, it shows the side opposite the given
     * one, for example 3 shows 1; when not selected, it sets the side match to 0. It also clears
     * the group match, refilters and updates the parent's count.
     */
    void updateBuySellItems(final boolean selected, final int side) {
        if (CompanyBrand.isSAC()) { // only for SAC
            matcher.clearGroupMatch();
            final int oppSide = selected ? getOppositeSide(side) : 0;
            matcher.setSideMatch(oppSide);
            fireFilterChanged();
            parent.updateDisplayedCount();
        }
    }
}
