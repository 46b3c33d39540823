/*
 * Supplies the starting field collections for the consolidator and the aggregation attribute for
 * each field id. The default and weighting sets are built once from string keys and then cached.
 * The exclusion set is built from integer keys plus a range of analytics keys, and the
 * all-positions set is every field outside that exclusion. getAggregrateAttriubute maps a handful
 * of ids to a specific summarizer kind and gives every other id a DefaultAggregaterAttribute.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Ints;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.oe.consolidator.attribute.AggregateAttribute;
import com.rentazo.fa.view.oe.consolidator.attribute.BooleanNumeratorAttribute;
import com.rentazo.fa.view.oe.consolidator.attribute.DefaultAggregaterAttribute;
import com.rentazo.fa.view.oe.consolidator.attribute.NoopAggregaterAttribute;
import com.rentazo.fa.view.oe.consolidator.attribute.StringNumeratorAttribute;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class PortfolioInitialFieldIDs {

    /**
     * Each key is the CONSOLIDATED_FIELD- prefix followed by a numeric id, resolved through
     * TMFields.includeFieldsByStringKey.
     */
    protected static String[] defaultFieldIDStrings = { "CONSOLIDATED_FIELD-61728", "CONSOLIDATED_FIELD-19", "CONSOLIDATED_FIELD-348",
            "CONSOLIDATED_FIELD-26", "CONSOLIDATED_FIELD-65032", "CONSOLIDATED_FIELD-45177", "CONSOLIDATED_FIELD-65031",
            "CONSOLIDATED_FIELD-65030" };

    protected static String[] weightingFieldIDStrings = { "CONSOLIDATED_FIELD-61728", "CONSOLIDATED_FIELD-31", "CONSOLIDATED_FIELD-19",
            "CONSOLIDATED_FIELD-348", "CONSOLIDATED_FIELD-26", "CONSOLIDATED_FIELD-65030", "CONSOLIDATED_FIELD-61737" };

    private static int[] excludeFields = { 37, 65347, 65489, 25, 27, 65328, 61, 104, 65383, 65384, 24851, 717, 437,
            65049, 65056, 64792, 65079, 65057, 65027, 65045 };

    private static Collection<TMField> excludeFieldIDs;

    private static Collection<TMField> defaultFieldIDs;

    private static Collection<TMField> weightingFieldIDs;

    private static Collection<TMField> allPositionFieldIDs;

    /**
     * Built on the first call and reused after that, so a later change to defaultFieldIDStrings is
     * not picked up.
     */
    public static Collection<TMField> getDefaultPositionFieldIDs() {
        if (defaultFieldIDs == null) {
            defaultFieldIDs = TMFields.includeFieldsByStringKey(Arrays.asList(defaultFieldIDStrings));
        }
        return defaultFieldIDs;
    }

    public static Collection<TMField> getWeightingFieldIDs() {
        if (weightingFieldIDs == null) {
            weightingFieldIDs = TMFields.includeFieldsByStringKey(Arrays.asList(weightingFieldIDStrings));
        }
        return weightingFieldIDs;
    }

    /**
     * refresh rebuilds the base set from excludeFields; the analytics loop below runs on every
     * call, whether or not the base set was rebuilt.
     */
    public static Collection<TMField> getExcludeFieldIDs(boolean refresh) {
        if (excludeFieldIDs == null || refresh) {
            excludeFieldIDs = TMFields.includeFieldsByIntegerKey(Ints.asList(excludeFields));
        }
        // analytics fields are keyed from 41472 upwards
        for (int i = ANALYTICS_START; i < ANALYTICS_END; ++i)
        {
            // i runs from ANALYTICS_START 1 up to but not including ANALYTICS_END 119, giving keys
            // 41473 through 41590, which is 118 fields.
            excludeFieldIDs.add(TMFields.getFieldByIntegerKey(41472 + i));
        }
        return excludeFieldIDs;
    }

    /**
     * Recomputed and stored on every call rather than reused; refresh is passed through so the
     * exclusion set is rebuilt first.
     */
    public static Collection<TMField> getAllPositionFieldIDs(boolean refresh) {
        allPositionFieldIDs = TMFields.excludeFields(getExcludeFieldIDs(refresh), ImmutableSet.of());
        return allPositionFieldIDs;
    }

    /**
     * Ids whose aggregation differs from the default. The holder map is keyed by id, so a repeated
     * id would overwrite the earlier entry.
     */
    private enum FieldSummarizer {
        EXCLUDE_FIELD(61728, SummarizerType.BOOLEAN_NUMERATOR),
        EXPIRE_FIELD(31, SummarizerType.NO_NUMERATOR),
        LAST_FIELD(45172, SummarizerType.NO_NUMERATOR),
        BID_FIELD(45091, SummarizerType.NO_NUMERATOR),
        ASK_FIELD(45090, SummarizerType.NO_NUMERATOR),
        PCLOSE_FIELD(45177, SummarizerType.NO_NUMERATOR),
        LAST_PLUS_FIELD(45258, SummarizerType.NO_NUMERATOR),
        MID_FIELD(48907, SummarizerType.NO_NUMERATOR),
        SYMBOL_FIELD(19, SummarizerType.UNIQUE_STRING_NUMERATOR),
        ACCOUNT_FIELD(24, SummarizerType.UNIQUE_STRING_NUMERATOR),
        CURRENCY_FIELD(348, SummarizerType.UNIQUE_STRING_NUMERATOR),;
        final int id;

        final SummarizerType type;

        private FieldSummarizer(int id, SummarizerType type) {
            this.id = id;
            this.type = type;
        }

        /**
         * Builds a new attribute on each call, so callers get separate instances.
         */
        AggregateAttribute getAttribute() {
            return type.summarizer(id);
        }
    }

    private enum SummarizerType {
        BOOLEAN_NUMERATOR {
            AggregateAttribute summarizer(int id) {
                return new BooleanNumeratorAttribute(id);
            }
        },
        UNIQUE_STRING_NUMERATOR {
            AggregateAttribute summarizer(int id) {
                return new StringNumeratorAttribute(id);
            }
        },
        NO_NUMERATOR {
            AggregateAttribute summarizer(int id) {
                return new NoopAggregaterAttribute(id);
            }
        },;
        abstract AggregateAttribute summarizer(int id);
    }

    /**
     * The static block fills the map when this holder class first loads, which happens on the
     * first getAggregators call.
     */
    private final static class LazyInitializationHolder {

        private static HashMap<Integer, FieldSummarizer> aggregators = new HashMap<Integer, FieldSummarizer>();

        static {
            for (FieldSummarizer summarizer : FieldSummarizer.values()) {
                aggregators.put(summarizer.id, summarizer);
            }
        }
    }

    /**
     * Unlisted ids fall back to DefaultAggregaterAttribute: id 19 gives a
     * StringNumeratorAttribute, 45090 gives a NoopAggregaterAttribute, and 26 gives a
     * DefaultAggregaterAttribute.
     */
    public static AggregateAttribute getAggregrateAttriubute(int id) {
        HashMap<Integer, FieldSummarizer> summarizers = getAggregators();
        FieldSummarizer summarizer = summarizers.get(id);
        if (summarizer != null) {
            return summarizer.getAttribute();
        } else {
            return new DefaultAggregaterAttribute(id);
        }
    }

    private static HashMap<Integer, FieldSummarizer> getAggregators() {
        return LazyInitializationHolder.aggregators;
    }

    /**
     * Bounds of the analytics loop in getExcludeFieldIDs; the end bound is exclusive.
     */
    private static final int ANALYTICS_START = 1;

    private static final int ANALYTICS_END = 119;

}
