package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;

/**
 * The filter of an order view as the user sets it: a symbol (19), reference id (104) and user
 * name (9), or the symbol of the linked window instead of the typed one, the further criteria of
 * the view's search, and whether the filter is off. A change the view has still to apply is
 * flagged as needing a refresh.
 */
public class OEFilterData extends OEFilter {

    private boolean filterDisabled;
    private boolean linkedSymbol;
    private boolean needRefresh;
    private final OESearchCriteria searchCriteria = new OESearchCriteria();

    public OEFilterData() {
        super();
    }

    public OESearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    public String getReferenceID() {
        return getString(104);
    }

    public void setReferenceID(String referenceID) {
        replaceField(new OEFieldString(104, referenceID));
    }

    public String getUsername() {
        return getString(9);
    }

    public void setUsername(String username) {
        replaceField(new OEFieldString(9, username));
    }

    public boolean isFilterDisabled() {
        return filterDisabled;
    }

    public void setFilterDisabled(boolean filterDisabled) {
        this.filterDisabled = filterDisabled;
    }

    /** @return true when the symbol is the linked window's rather than the typed one */
    public boolean isLinkedSymbol() {
        return linkedSymbol;
    }

    public void setLinkedSymbol(boolean linkedSymbol) {
        this.linkedSymbol = linkedSymbol;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** @return true when the filter is on and selects something */
    public boolean isFilterActive() {
        return !filterDisabled && (linkedSymbol || getAllFields().iterator().hasNext() || !searchCriteria.isEmpty());
    }

    /**
     * @return true when the message passes: the filter is off, or the message matches its fields
     *         and its search criteria
     */
    @Override
    public boolean isMatch(OEMessage message) {
        if (filterDisabled) {
            return true;
        }
        return super.isMatch(message) && searchCriteria.isMatch(new MessageTableRowAdaptor(message));
    }

    public boolean isMatch(MessageTableRowAdaptor row) {
        if (filterDisabled) {
            return true;
        }
        return super.isMatch(row.getOrderMessage()) && searchCriteria.isMatch(row);
    }
}
