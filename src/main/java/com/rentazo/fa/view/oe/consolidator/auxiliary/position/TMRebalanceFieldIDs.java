/*
 * Supplies the field sets used by the rebalance view and picks an aggregate attribute for each
 * field ID. Default fields are resolved by string key once and cached. The exclude list is
 * resolved by integer key and can be rebuilt on request. The full position list is recomputed on
 * every call by passing the exclude list and the ANALYTIC type to TMFields.excludeFields.
 * Aggregate attributes come from a map of field ID to FieldSummarizer that is built once on first
 * use, with a default attribute for any ID not in it.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.position;

import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Ints;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFieldType;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.oe.consolidator.attribute.AggregateAttribute;
import com.rentazo.fa.view.oe.consolidator.attribute.BooleanNumeratorAttribute;
import com.rentazo.fa.view.oe.consolidator.attribute.DefaultAggregaterAttribute;
import com.rentazo.fa.view.oe.consolidator.attribute.GrossNetSharesNumeratorAttribute;
import com.rentazo.fa.view.oe.consolidator.attribute.NoopAggregaterAttribute;
import com.rentazo.fa.view.oe.consolidator.attribute.StringNumeratorAttribute;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class TMRebalanceFieldIDs {

	/**
	 * Binds each field ID to the kind of aggregate attribute it needs; the IDs here are all
	 * distinct, so each constant becomes exactly one key in the lookup map.
	 */
	private enum FieldSummarizer {
		EXCLUDE_FIELD (61728, SummarizerType.BOOLEAN_NUMERATOR),
		EXPIRE_FIELD (31, SummarizerType.NO_NUMERATOR),
		LAST_FIELD (45172, SummarizerType.NO_NUMERATOR),
		BID_FIELD (45091, SummarizerType.NO_NUMERATOR),
		ASK_FIELD (45090, SummarizerType.NO_NUMERATOR),
		PCLOSE_FIELD (45177, SummarizerType.NO_NUMERATOR),
		LAST_PLUS_FIELD (45258, SummarizerType.NO_NUMERATOR),
		MID_FIELD (48907, SummarizerType.NO_NUMERATOR),
		SYMBOL_FIELD (19, SummarizerType.UNIQUE_STRING_NUMERATOR),
		ACCOUNT_FIELD (24, SummarizerType.UNIQUE_STRING_NUMERATOR),
		CURRENCY_FIELD (348, SummarizerType.UNIQUE_STRING_NUMERATOR),
		TRADETYPE_FIELD (61738, SummarizerType.NO_NUMERATOR),
		QTY_FIELD ( 65483, SummarizerType.NO_NUMERATOR),
		ENDING_SHARES_FIELD (65035, SummarizerType.ENDING_SHARES_NUMERATOR),
		DELTA_SHARES_FIELD (65036, SummarizerType.ENDING_SHARES_NUMERATOR);

		final int id;
		final SummarizerType type;

		FieldSummarizer(int id, SummarizerType type) {
			this.id = id;
			this.type = type;
		}

		/**
		 * Returns a new attribute on every call, built by this constant's SummarizerType for its
		 * own ID.
		 */
		AggregateAttribute getAttribute() {
			return type.summarizer(id);
		}

	}

	/**
	 * Each constant overrides summarizer to construct one AggregateAttribute subclass for the
	 * given ID.
	 */
	private enum SummarizerType {
		BOOLEAN_NUMERATOR {
			@Override
			AggregateAttribute summarizer(int id) {
				return new BooleanNumeratorAttribute(id);
			}
		},

		UNIQUE_STRING_NUMERATOR {
			@Override
			AggregateAttribute summarizer(int id) {
				return new StringNumeratorAttribute(id);
			}
		},

		NO_NUMERATOR {
			@Override
			AggregateAttribute summarizer(int id) {
				return new NoopAggregaterAttribute(id);
			}
		}, 
		
		ENDING_SHARES_NUMERATOR {
			@Override
			AggregateAttribute summarizer(int id) {
				return new GrossNetSharesNumeratorAttribute(id);
			}
		}, ;

		abstract AggregateAttribute summarizer(int id);
	}

	/**
	 * Keys use the form CONSOLIDATED_FIELD-<id>, the same form the editor bundle uses for its
	 * keys.
	 */
	private static final String[] defaultFieldIDStrings = { 
		"CONSOLIDATED_FIELD-61728",
		"CONSOLIDATED_FIELD-31",
		"CONSOLIDATED_FIELD-19",
		"CONSOLIDATED_FIELD-24",
		"CONSOLIDATED_FIELD-104",
		"CONSOLIDATED_FIELD-65483",
		"CONSOLIDATED_FIELD-65030",
		"CONSOLIDATED_FIELD-65031",
		"CONSOLIDATED_FIELD-65032",
		"CONSOLIDATED_FIELD-65033",
		"CONSOLIDATED_FIELD-65034",
		"CONSOLIDATED_FIELD-65037",
		"CONSOLIDATED_FIELD-65035",
		"CONSOLIDATED_FIELD-65036",
		"CONSOLIDATED_FIELD-36944",
		"CONSOLIDATED_FIELD-45172",
		"CONSOLIDATED_FIELD-45091",
		"CONSOLIDATED_FIELD-45090",
		"CONSOLIDATED_FIELD-45177",
		"CONSOLIDATED_FIELD-45258",
		"CONSOLIDATED_FIELD-48907",
		"CONSOLIDATED_FIELD-348",
	};

	private static int[] excludeFields = {
		37,
		65347,
		65489,
		25,
		27,
		65328,
		61,
		104,
		65383,
		65384,
		24851,
		717, 
		437, 
		65049, 
		65056, 
		64792, 
		65079, 
		65057, 
		65027, 
		65045
	};

	private static Collection<TMField> excludeFieldIDs;
	private static Collection<TMField> defaultFieldIDs;
	private static Collection<TMField> allPositionFieldIDs;

	public static Collection<TMField> getDefaultPositionFieldIDs() {
		// Resolved on the first call only; later calls return the same collection.
		if (defaultFieldIDs == null) {
			defaultFieldIDs = TMFields.includeFieldsByStringKey(Arrays.asList(defaultFieldIDStrings));
		}
		return defaultFieldIDs;
	}

	public static Collection<TMField> getExcludeFieldIDs(boolean refresh) {
		// Passing true rebuilds the list from excludeFields even when a cached one already exists.
		if ((excludeFieldIDs == null) || refresh) {
			excludeFieldIDs = TMFields.includeFieldsByIntegerKey(Ints.asList(excludeFields));
		}
		return excludeFieldIDs;
	}

	public static TMField getExpireFieldID(boolean refresh) {
		return TMFields.getFieldByIntegerKey(31);
	}

	public static Collection<TMField> getAllPositionFieldIDs(boolean refresh) {
		// Recomputed on each call, so the stored field only ever holds the latest result; refresh
		// is passed through so the exclude list can be rebuilt first.
		allPositionFieldIDs = TMFields.excludeFields(getExcludeFieldIDs(refresh), ImmutableSet.of(TMFieldType.ANALYTIC));
		return allPositionFieldIDs;
	}

	/**
	 * Nested holder so that the map is filled during this class's initialization, which the JVM
	 * runs once, on first access to aggregators.
	 */
	private static final class LazyInitializationHolder {
		static private HashMap<Integer, FieldSummarizer> aggregators = new HashMap<Integer, FieldSummarizer>();

		static {
			for (FieldSummarizer summarizer : FieldSummarizer.values()) {
				aggregators.put(summarizer.id, summarizer);
			}
		}
	}

	/**
	 * For example, ID 19 maps to SYMBOL_FIELD and yields a new StringNumeratorAttribute(19), while
	 * ID 104, which is absent from FieldSummarizer, yields a DefaultAggregaterAttribute(104).
	 */
	public static AggregateAttribute getAggregrateAttriubute(int id) {
		HashMap<Integer, FieldSummarizer> summarizers = getAggregators();
		final FieldSummarizer summarizer = summarizers.get(id);
		if (summarizer != null) {
			return summarizer.getAttribute();
		}
		return new DefaultAggregaterAttribute(id);
	}

	private static HashMap<Integer, FieldSummarizer> getAggregators() {
		return LazyInitializationHolder.aggregators;
	}

}
