/*
 * Builds reusable groups of order-entry fields. Each static method fills a fresh
 * ImmutableOrderMessage builder and returns only its fields, so callers can merge several groups
 * into one outgoing message. The groups cover a new pending order's identity and time, the
 * session's connection identity, a symbol's identifiers and optional listing attributes, and
 * default time-in-force and restriction terms. The pending and connection groups read shared state
 * from OEServerConnection and OESettingsData, while the symbol and term groups take their values
 * from the given SymbolData.
 */
package com.rentazo.fa.data.tm.common;

import com.google.common.base.Strings;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.CustomDefaultsUtil;

public class SendFields {
	private SendFields() {}

	/**
	 * Each call reads the connection ID, sequence number and estimated server time at that moment,
	 * so these values are fixed when this group is built rather than when the order is sent.
	 */
	public static Iterable<OEField> newPendingFields() {
		ImmutableOrderMessage.Builder builder = ImmutableOrderMessage.builder();
		builder.addField(new OEFieldAction(1));

		// The order ID field's own string form is copied into field 839, so both fields carry the
		// same ID text.
		OEFieldOrderID orderIdField = new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber());
		builder.addField(orderIdField);
		builder.setString(839, orderIdField.getString());
		builder.addField(new OEFieldDateTime(435, OEServerConnection.getOEServerDateTimeBestGuess()));

		return builder.build().getAllFields();
	}

	public static Iterable<OEField> connectionFields() {
		ImmutableOrderMessage.Builder builder = ImmutableOrderMessage.builder();
		builder.addField(OESettingsData.getIDNum());
		builder.setInteger(51, OEServerConnection.getConnectionID());
		return builder.build().getAllFields();
	}

	public static Iterable<OEField> symbolFields(SymbolData symbolData) {
		ImmutableOrderMessage.Builder builder = ImmutableOrderMessage.builder();

		builder.setString(19, symbolData.getRentazoSymbol());
		builder.setInteger(29, symbolData.getExchangeInt());
		builder.setString(441, symbolData.getSecurityID());
		builder.setInteger(350, symbolData.getDisplayPriceBase());

		// Only symbologies with a non-null, non-empty alternate ID get a field; a symbology
		// returning an empty string adds nothing.
		for (String symbology : SymbologyInfo.ALL_SYMBOLOGIES) {
			String alternateID = symbolData.getAlternateID(symbology);
			if (alternateID != null && alternateID.length() > 0) {
				builder.addField(new OEFieldSymbolAltId(symbology, alternateID));
			}
		}

		// nullToEmpty plus trim turns null or whitespace-only values into empty strings, so these
		// optional values are skipped instead of being sent blank.
		String subscribeString = Strings.nullToEmpty(symbolData.getSubscribedSymbolString()).trim();
		if (!subscribeString.isEmpty()) {
			// Include the subscription symbol if set
			builder.setString(787, subscribeString);
		}

		// set the symbology information
		SymbologyInfo symbologyInfo = symbolData.getSymbologyInfo();
		if (symbologyInfo != null) {
			builder.setString(568, symbologyInfo.getIdType());
		}

		// Set the country code
		String countryId = Strings.nullToEmpty(symbolData.getCountryCode()).trim();
		if (!countryId.isEmpty()) {
			builder.setString(569, countryId);
		}

		// Set the exchange
		int exchangeId = symbolData.getExchangeInt();
		if (exchangeId != 0) {
			builder.setInteger(29, exchangeId);
		}

		// Set the primary market listing
		String primaryMktListing = Strings.nullToEmpty(symbolData.getPrimaryMktListing()).trim();
		if (!primaryMktListing.isEmpty()) {
			builder.setString(810, primaryMktListing);
		}

		// Pass the issuer attribute
		SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
		if (issuerAD != null) {
			builder.setString(882, issuerAD.toString());
		}

		return builder.build().getAllFields();
	}

	public static Iterable<OEField> termFields(SymbolData symbolData) {
		ImmutableOrderMessage.Builder builder = ImmutableOrderMessage.builder();

		OrderEntryDefaults defaults = OESettingsData.getDefaults(false);
		// "DAY" is passed as the default value for the time-in-force lookup.
		String tifKey = CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolData, "oe.default.tif", "DAY");
		OEFieldTerm term = new OEFieldTerm(tifKey);
		builder.addField(term);

		// set default restriction
		String aonKey = Strings.nullToEmpty(CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolData, "oe.default.part"));
		builder.addField(new OEFieldRestrictions(aonKey));

		return builder.build().getAllFields();
	}
}
