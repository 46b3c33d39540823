/*
 * Abstract base for the status filters, each a Guava Predicate over tree-table rows that is tied
 * to one FuType. Holds the field lookups, label keys and long and short resource labels that the
 * FuType constants read when they are built. getOrCalculateValue gives a subclass the row value
 * for its type, first from the row's stored values and otherwise by computing it. The static
 * helpers turn a collection of filters into comma-joined labels, a list of labels or a key string,
 * and getNewFilterInstance turns one key back into a filter.
 */
package com.rentazo.fa.view.tm.filter.fu;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.filter.resource.FUFilterBundle;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.resources.Resource;
import com.rentazo.resources.ResourceHandler;

import java.util.Collection;
import java.util.List;

public abstract class FuFilter implements Predicate<TreeTableRow> {

    static final ResourceHandler STRINGS = Resource.getResource(FUFilterBundle.class);

    /**
     * FuType's constants read these statics during FuType's own initialization, so FuFilter's
     * static initializers must not reference FuType.
     */
    static final TMField ASSIGNED_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-517");

    static final TMField UNASSIGNED_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-517");

    static final TMField PENDINGFID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65527");

    static final TMField ACTIVE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36872");

    static final TMField CANCELED_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-25");

    static final TMField REJECTED_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-25");

    static final TMField COMPLETED_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36904");

    static final TMField DONE_FOR_DAY_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-25");

    static final TMField COMPLETED_ALT_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");

    /**
     * These ids become FuType keys, which getFilterKeys writes and getNewFilterInstance matches
     * on. Renaming one breaks that round trip for any key string built before the change.
     */
    static final String ASSIGNED_LID = "assigned";

    static final String UNASSIGNED_LID = "unassigned";

    static final String PENDING_LID = "pending";

    static final String ACTIVE_LID = "active";

    static final String COMPLETED_LID = "completed";

    static final String CANCELED_WITH_FILL_LID = "canceledWithFills";

    static final String CANCELED_NO_FILLS_LID = "canceledNoFills";

    static final String REJECTED_LID = "rejected";

    static final String DONE_FOR_DAY_LID = "doneForDay";

    static final String ASSIGNED_LABEL = STRINGS.getResourceString("fu.filter.assigned.label");

    static final String UNASSIGNED_LABEL = STRINGS.getResourceString("fu.filter.unassigned.label");

    static final String PENDING_LABEL = STRINGS.getResourceString("fu.filter.pending.label");

    static final String ACTIVE_LABEL = STRINGS.getResourceString("fu.filter.active.label");

    static final String COMPLETED_LABEL = STRINGS.getResourceString("fu.filter.completed.label");

    static final String CANCELED_WITH_FILLS_LABEL = STRINGS.getResourceString("fu.filter.canceled.with.fills.label");

    static final String CANCELED_NO_FILLS_LABEL = STRINGS.getResourceString("fu.filter.canceled.no.fills.label");

    static final String REJECTED_LABEL = STRINGS.getResourceString("fu.filter.rejected.label");

    static final String DONE_FOR_DAY_LABEL = STRINGS.getResourceString("fu.filter.done.for.day.label");

    static final String ASSIGNED_SHORT = STRINGS.getResourceString("fu.filter.assigned.short.label");

    static final String UNASSIGNED_SHORT = STRINGS.getResourceString("fu.filter.unassigned.short.label");

    static final String PENDING_SHORT = STRINGS.getResourceString("fu.filter.pending.short.label");

    static final String ACTIVE_SHORT = STRINGS.getResourceString("fu.filter.active.short.label");

    static final String COMPLETED_SHORT = STRINGS.getResourceString("fu.filter.completed.short.label");

    static final String CANCELED_WITH_FILLS_SHORT = STRINGS.getResourceString("fu.filter.canceled.with.fills.short.label");

    static final String CANCELED_NO_FILLS_SHORT = STRINGS.getResourceString("fu.filter.canceled.no.fills.short.label");

    static final String REJECTED_SHORT = STRINGS.getResourceString("fu.filter.rejected.short.label");

    static final String DONE_FOR_DAY_SHORT = STRINGS.getResourceString("fu.filter.done.for.day.short.label");

    private final FuType fuType;

    /**
     * The type fixes everything the filter reports: field, alternate field, labels and key.
     */
    public FuFilter(final FuType fuType) {
        this.fuType = fuType;
    }

    public TMField getFid() {
        return fuType.getFid();
    }

    public TMField getAltFid() {
        return fuType.getAltFid();
    }

    public FuType getFuType() {
        return fuType;
    }

    @Override
    public String toString() {
        // Returns the long label, so getFilterDescription and getFilterDescriptions show the long
        // form.
        return fuType.getLongDescription();
    }

    public String getLongDescription() {
        return fuType.getLongDescription();
    }

    public String getShortDescription() {
        return fuType.getShortDescription();
    }

    /**
     * Tries three sources in order: the row's stored value for the main field, then its stored
     * value for the alternate field, then a fresh calculation. The calculation always uses the
     * main field, never the alternate. For every type except COMPLETED the alternate is the same
     * field as the main one, so the second check repeats the first and the calculation runs
     * whenever the first check misses.
     */
    public CalculatorValue getOrCalculateValue(TreeTableRow treeTableRow) {
        final TMField fid = getFid();

        // check to see if the row already has the value
        if (treeTableRow.hasCalculatorValue(fid)) {
            return treeTableRow.getCalculatorValue(fid);
        }

        // try altfids
        final TMField altFid = getAltFid();
        if (treeTableRow.hasCalculatorValue(altFid)) {
            return treeTableRow.getCalculatorValue(altFid);
        }

        // calculate
        return Calculators.calculateCompositeValue(fid, treeTableRow.getRowComposite());
    }

    /**
     * Joins the long labels with commas. The trailing comma is always the last character, so
     * removing the last comma found strips exactly that one; for labels A and B, "A,B," becomes
     * "A,B". An empty collection gives an empty string.
     */
    public static String getFilterDescription(Collection<FuFilter> filters) {
        StringBuilder builder = new StringBuilder();
        for (FuFilter filter : filters) {
            builder.append(filter.toString());
            builder.append(",");
        }
        final int index = builder.lastIndexOf(",");
        if (index > -1) {
            builder.deleteCharAt(index);
        }
        return builder.toString();
    }

    /**
     * Same labels as getFilterDescription, kept as separate elements in iteration order in a new
     * mutable list.
     */
    public static List<String> getFilterDescriptions(Collection<FuFilter> filters) {
        List<String> filterDescriptions = Lists.newArrayList();
        for (FuFilter filter : filters) {
            filterDescriptions.add(filter.toString());
        }
        return filterDescriptions;
    }

    /**
     * Same joining as getFilterDescription but with the short labels.
     */
    public static String getShortDescription(Collection<FuFilter> filters) {
        StringBuilder builder = new StringBuilder();
        for (FuFilter filter : filters) {
            builder.append(filter.getShortDescription());
            builder.append(",");
        }
        final int index = builder.lastIndexOf(",");
        if (index > -1) {
            builder.deleteCharAt(index);
        }
        return builder.toString();
    }

    /**
     * Joins each filter's key (FuType.toString), for example "pending,active".
     * getNewFilterInstance takes one key at a time, so a caller must split this string on commas
     * first.
     */
    public static String getFilterKeys(Collection<FuFilter> filters) {
        StringBuilder builder = new StringBuilder();
        for (FuFilter filter : filters) {
            builder.append(filter.getFuType().toString());
            builder.append(",");
        }
        final int index = builder.lastIndexOf(",");
        if (index > -1) {
            builder.deleteCharAt(index);
        }
        return builder.toString();
    }

    /**
     * Compares the key with each type's key. Any other string, including null or a key from no
     * listed type, returns null, so callers must handle null.
     */
    public static FuFilter getNewFilterInstance(String key) {
        FuFilter filter = null;
        if (FuType.ASSIGNED.toString().equals(key)) {
            filter = new AssignedFuFilter();
        } else if (FuType.UNASSIGNED.toString().equals(key)) {
            filter = new UnassignedFuFilter();
        } else if (FuType.PENDING.toString().equals(key)) {
            filter = new PendingFuFilter();
        } else if (FuType.ACTIVE.toString().equals(key)) {
            filter = new ActiveFuFilter();
        } else if (FuType.COMPLETED.toString().equals(key)) {
            filter = new CompletedFuFilter();
        } else if (FuType.CANCELED_WITH_FILLS.toString().equals(key)) {
            filter = new CanceledWithFillsFuFilter();
        } else if (FuType.CANCELED_NO_FILLS.toString().equals(key)) {
            filter = new CanceledNoFillsFuFilter();
        } else if (FuType.REJECTED.toString().equals(key)) {
            filter = new RejectedFuFilter();
        }
        return filter;
    }
}
