package com.rentazo.fa.data.oe.positions;

/**
 * Keeps one kind of order entry data (positions, pending orders as the pending server sums them,
 * or pending orders as this client sees them) coming for the symbols subscribed in one
 * aggregation group.
 */
public interface OEFieldDataProvider {

    /**
     * @param resubmitQuery true to replace a query already made for the group
     */
    void submitQuery(boolean resubmitQuery, int groupID, AGSubscribedSymbol subscribedSymbol);

    void removeQuery(int groupID, AGSubscribedSymbol subscribedSymbol);
}
