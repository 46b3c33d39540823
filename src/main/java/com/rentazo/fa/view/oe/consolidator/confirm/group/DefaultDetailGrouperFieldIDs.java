/*
 * Holds fixed lists of field keys and turns each one, on first request, into a cached collection
 * of TMField objects through TMFields.includeFieldsByStringKey. The default list decides which
 * columns OrderDetailGrouper shows and in what order, and its ex-destination entry marks where the
 * algo strategy columns go.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;

import java.util.Arrays;
import java.util.Collection;

public class DefaultDetailGrouperFieldIDs {

	/**
	 * Order matters: createColumns walks this array in sequence, and a message field that is not
	 * listed here gets no column.
	 */
	protected static String[] defaultFieldIDStrings = { "CONSOLIDATED_FIELD-26", // SIDE
			"CONSOLIDATED_FIELD-19", // QTY
			"CONSOLIDATED_FIELD-22", // SYMBOL
			"CONSOLIDATED_FIELD-27", // PRICE
			"CONSOLIDATED_FIELD-61", // TIF
			"CONSOLIDATED_FIELD-42", // DESTINATION
			"CONSOLIDATED_FIELD-106", // EX_DESTINATION
			"CONSOLIDATED_FIELD-437", // MAX_SHOW
			"CONSOLIDATED_FIELD-24", // MIN_QTY
			"CONSOLIDATED_FIELD-826", // CAP_AND_TRADE_FLAG
			"CONSOLIDATED_FIELD-1320", // opening reference price
			"CONSOLIDATED_FIELD-1321", // closing reference price
			"CONSOLIDATED_FIELD-104", // SHORT_SELL_LOCATE
	"CONSOLIDATED_FIELD-1216", // ASSET TYPE
	};

	protected static String[] requiredFieldIDStrings = { "CONSOLIDATED_FIELD-19", // QTY
			"CONSOLIDATED_FIELD-22", // SYMBOL
			"CONSOLIDATED_FIELD-61", // TIF
			"CONSOLIDATED_FIELD-437", // MAX_SHOW
			"CONSOLIDATED_FIELD-1320", // opening reference price
			"CONSOLIDATED_FIELD-1321", // closing reference price
	};

	protected static String[] excludeFieldIDStrings = { "CONSOLIDATED_FIELD-65491", "CONSOLIDATED_FIELD-65483" };

	private static Collection<TMField> excludeFieldIDs;

	private static Collection<TMField> defaultFieldIDs;

	private static Collection<TMField> requiredFieldIDs;

	/**
	 * Built once and reused; edits to the string array after the first call are not picked up.
	 */
	public static Collection<TMField> getDefaultFieldIDs() {
		if (defaultFieldIDs == null) {
			defaultFieldIDs = TMFields.includeFieldsByStringKey(Arrays.asList(defaultFieldIDStrings));
		}
		return defaultFieldIDs;
	}

	/**
	 * Same lazy, cached build as the default list, from its own array.
	 */
	public static Collection<TMField> getExcludeFieldIDs() {
		if (excludeFieldIDs == null) {
			excludeFieldIDs = TMFields.includeFieldsByStringKey(Arrays.asList(excludeFieldIDStrings));
		}
		return excludeFieldIDs;
	}

	public static Collection<TMField> getRequiredFieldIDs() {
		if (requiredFieldIDs == null) {
			requiredFieldIDs = TMFields.includeFieldsByStringKey(Arrays.asList(requiredFieldIDStrings));
		}
		return requiredFieldIDs;
	}

}
