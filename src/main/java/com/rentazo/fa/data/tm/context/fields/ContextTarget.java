/*
 * An immutable pair of a context table and the value selected in it. It works as a value type
 * through equals and hashCode, and it hands filter-field building to ContextFields.
 */
package com.rentazo.fa.data.tm.context.fields;

import com.google.common.base.MoreObjects;
import com.rentazo.fa.data.oe.OEField;

public class ContextTarget {
    private final ContextTable contextTable;
    private final String contextSelection;

    private ContextTarget(ContextTable contextTable, String contextSelection) {
        this.contextTable = contextTable;
        this.contextSelection = contextSelection;
    }

    public ContextTable getContextTable() {
        return contextTable;
    }

    public String getContextSelection() {
        return contextSelection;
    }

    public Integer getId() {
        return contextTable.getId();
    }

    /**
     * For example, COMPANY with selection "12" gives one field, 4354 = 12, in either domain.
     */
    public Iterable<OEField> getContextFields(ContextFields.ContextDomain contextDomain) {
        return ContextFields.getContextFields(contextTable.getId(), contextSelection, contextDomain);
    }

    public static ContextTarget create(ContextTable contextField, String contextKey) {
        return new ContextTarget(contextField, contextKey);
    }

    /**
     * Both fields are dereferenced, so the table and the selection must be non-null.
     */
    public int hashCode() {
        int result = 17;
        result = 31 * result + contextTable.hashCode();
        result = 31 * result + contextSelection.hashCode();
        return result;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ContextTarget)) {
            return false;
        } else {
            ContextTarget ct = (ContextTarget) obj;
            // Equality uses the same two fields as hashCode, so equal targets hash alike.
            return ct.getContextTable().equals(contextTable) && ct.getContextSelection().equals(contextSelection);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("contextTable", contextTable)
            .add("contextSelection", contextSelection)
            .toString();
    }
}
