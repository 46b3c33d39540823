/*
 * Routes order entry field subscriptions for symbols to the shared
 * OEFieldDataCollectionAggregationGroups instance. It hands out one lazily created instance of
 * itself through getInstance.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.oe.fields.OEFieldID;
import com.rentazo.fa.data.oe.positions.OEFieldDataCollectionAggregationGroups;

/**
 * Subscribes order entry fields through the order entry data collection.
 */
public class OrderEntryFieldSubscriber implements FieldSubscriber {

	private OrderEntryFieldSubscriber() {
		super();
	}

	protected static OrderEntryFieldSubscriber fieldSubscriber = null;

	public static OrderEntryFieldSubscriber getInstance() {
		// Created on the first call and reused afterwards; the private constructor keeps other
		// classes from creating more.
		if (fieldSubscriber == null) {
			fieldSubscriber = new OrderEntryFieldSubscriber();
		}

		return fieldSubscriber;
	}

	/**
	 * Subscribes the order entry field for the SymbolData, w/o
	 * force-flushing.
	 */
	public void subscribeField(NServerConnection serverConnection,
			final SymbolData inSymbolData, FieldID fieldID, boolean doFlush) {
		// Only OEFieldID values are handled and any other FieldID is ignored; serverConnection and
		// doFlush are not read.
		if (fieldID instanceof OEFieldID) {
			OEFieldDataCollectionAggregationGroups oeDataCollection = OEFieldDataCollectionAggregationGroups
					.getInstance();
			oeDataCollection.subscribeSymbol(inSymbolData, (OEFieldID) fieldID);
		}
	}

	/**
	 * Un-subscribes the order entry field for the SymbolData, w/o
	 * force-flushing.
	 */
	public void unSubscribeField(NServerConnection serverConnection,
			SymbolData inSymbolData, FieldID fieldID, boolean doFlush) {
		// Mirrors subscribeField: non-OEFieldID values are ignored, and the connection and flush
		// flag are unused.
		if (fieldID instanceof OEFieldID) {
			OEFieldDataCollectionAggregationGroups oeDataCollection = OEFieldDataCollectionAggregationGroups
					.getInstance();
			oeDataCollection.unsubscribeSymbol(inSymbolData,
					(OEFieldID) fieldID);
		}
	}

	public void finalizeAllFieldSubscriptions(final SymbolData symbolData,
			boolean resubmitQuery) {
		// Applies to the symbol as a whole with no FieldID filter, and passes resubmitQuery
		// through unchanged.
		OEFieldDataCollectionAggregationGroups oeDataCollection = OEFieldDataCollectionAggregationGroups
				.getInstance();
		oeDataCollection.finalizeSuscribedSymbol(symbolData, resubmitQuery);
	}

}
