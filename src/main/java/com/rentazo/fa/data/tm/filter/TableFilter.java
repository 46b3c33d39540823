package com.rentazo.fa.data.tm.filter;

import com.google.common.base.Predicate;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

/**
 * A filter of the rows of a trade manager view. A view holds one filter per domain; a row is shown
 * when every filter of the view accepts it.
 */
public abstract class TableFilter implements Predicate<TreeTableRow> {

    /**
     * What a filter selects rows by: the selected rows of another view, the values of the columns,
     * the fills and updates states, the order entry actions, a wave, or the orders of targets.
     */
    public enum FilterDomain {
        ROW,
        COLUMN,
        FU,
        OE_ACTIONS,
        WAVE,
        TARGETS
    }

    @Override
    public abstract boolean apply(TreeTableRow treeTableRow);

    public abstract FilterDomain getFilterDomain();

    /**
     * @return true if the filter selects nothing, so that setting it amounts to clearing its domain
     */
    public abstract boolean isEmpty();

    public String toDebugString() {
        return getClass().getSimpleName() + "[filterDomain=" + getFilterDomain() + "]";
    }

    @Override
    public String toString() {
        return toDebugString();
    }
}
