package com.rentazo.fa.data.tm.symbol.util;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.HashMap;

public class OrderMessageSymbols {

    public static final Joiner SYMBOL_KEY_JOINER = Joiner.on('|').skipNulls();
    public static final String SYMBOL_NOT_RESOLVED = "symbol.not.resolved";

    private OrderMessageSymbols(){}


    /**
     * For a SymbolData object, return a String that can be resolved into a Quote Symbol.
     *
     * <p>
     * Tries, in order, the subscribe key, the symbology info, the subscribed symbol string and the TSymInfo key.
     * </p>
     *
     * @param symbolData cannot be null
     * @return A String capable of resolving to a Quote symbol in TMServer.  Cannot Be Null.
     */
    public static String getResolvedSymbolString(SymbolData symbolData) {

        // This key always ends in the exchange number, even when that number is 0.
        String subscribedString = subscribeKeyFrom(symbolData);
        if ( ! isEmptySubscribedString(getPrefixSegmentFrom(symbolData))) {
            return subscribedString;
        }

        // Fall back on the symbology info
        final SymbologyInfo symbologyInfo = symbolData.getSymbologyInfo();
        if ( ! isEmptySymbologyInfo(symbologyInfo) ) {
            return symbologyInfo.getSubscribedString();
        }

        subscribedString = symbolData.getSubscribedSymbolString();
        if ( ! isEmptySubscribedString(subscribedString)) {
            return subscribedString;
        }

        // Fall back on the TSymInfo key
        final TSymInfo tSymInfo = symbolData.getTSymInfo();
        if ( ! isEmptyTSymInfo(tSymInfo)) {
            return tSymInfo.getKey();
        }

        // Still don't have a valid subscribed symbol string.  Do Not Throw Exceptions.
        // Return the Constant to make it easy to find these errors later.
        return SYMBOL_NOT_RESOLVED;
    }


    public static String   getPrimarySymbol( OrderMessage omsg )
    {
        final boolean isOptionOrFutureOption = omsg.isOption() || omsg.isFutureOption();

        String subscribeString =  isOptionOrFutureOption

                ? OEUtil.getRentazoSymbologyInfo(omsg)

                // Need to "reset" to empty string in case it's not null but is all spaces
                : Strings.nullToEmpty(omsg.getString(787)).trim();

        // This runs for options too, so an empty symbology string also falls back on the full
        // symbol.
        if (subscribeString.isEmpty()) {
            subscribeString =  Strings.nullToEmpty(OEUtil.getFullSymbol( omsg, isOptionOrFutureOption )).trim();
        }

        // Get the subscribed string if possible
        final SymbologyInfo symbology = new SymbologyInfo( subscribeString );
        // The translated string is used only when it can be subscribed; otherwise the untranslated
        // string is returned as it is.
        if ( symbology.canSubscribe() )
        {
            // Reset the value if it was correctly translated and still trim (just in case)
            subscribeString =  Strings.nullToEmpty(symbology.getSubscribedString()).trim();
        }

        return subscribeString;
    }

    public static String      getSecondarySymbol( OrderMessage omsg )
    {
        final String defaultSymbol = Strings.nullToEmpty(omsg.getString(19)).trim();
        final Integer exchange = getExchangeField(omsg);
        // For example, symbol "IBM" with no exchange field gives "IBM,0".
        return defaultSymbol+","+exchange;
    }

    public static String      getHedgeSymbol( OrderMessage omsg )
    {
        final String hedgeSymbol =omsg.getString(709);
        // A missing hedge symbol is reported as an empty string, never as null.
        if(hedgeSymbol==null){return "";}
        return hedgeSymbol;
    }

    private static final Iterable<String> EMPTY_LEG_SYMBOLS = ImmutableList.of();

    public static Iterable<String> getLegSymbolKeys( OrderMessage headMessage ) {

        // This cheap single-field check runs before collecting all the repeated fields.
        if ( headMessage.getString( 65184 ) == null ){
            // This is a shared immutable empty list, so callers must not try to add to it.
            return EMPTY_LEG_SYMBOLS;
        }

        final Iterable<OEField> legSymbolFields = headMessage.findFieldsIterable( 65184 );

        if( legSymbolFields == null || Iterables.isEmpty(legSymbolFields) ){
            return EMPTY_LEG_SYMBOLS;
        }

        final ImmutableList.Builder<String> legSymbolBuilder = ImmutableList.builder();

        for ( final OEField legSymbolField : legSymbolFields ) {

            final String legMessageSymbol = legSymbolField.toString();
            final SymbologyInfo symbology = new SymbologyInfo(legMessageSymbol);
            legSymbolBuilder.add( symbology.getSubscribedString() );
        }
        return legSymbolBuilder.build();
    }


    /**
     * Returns null, not an empty map, when there are no leg fields.
     */
    public static HashMap<String, String> getLegSecondarySymbolKeys ( OrderMessage headMessage )
    {

        if ( headMessage.getString( 65184 ) == null ){
            return null;
        }

        final Iterable<OEField> legSymbolFields = headMessage.findFieldsIterable( 65184 );

        if( legSymbolFields == null || Iterables.isEmpty(legSymbolFields) ){
            return null;
        }

        final HashMap<String, String> secondaryLegMap = new HashMap<String, String>();

        for ( final OEField legSymbolField : legSymbolFields ) {

            final String legMessageSymbol = legSymbolField.toString();

            // For example, "ABC,12" is stored under "ABC". A value made only of commas splits into
            // an empty array, hence the length guard and the "" key. A later leg with the same
            // first segment replaces the earlier one.
            final String[] symbolStrings = legMessageSymbol.split(",");
            secondaryLegMap.put(symbolStrings.length>0 ?symbolStrings[0] : "",legMessageSymbol);
        }

        return secondaryLegMap;
    }


    /**
     * Generates a subscribed String that a valid resolved symbol from the SymbolData object
     *
     * <p>
     * The subscribed String should be able to be fed into quote Server or TMServer and be valid
     * for a look up.
     *
     * @param symbolData cannot be null
     * @return a valid string for quote server, may be empty but should not be null
     */
    public static String subscribeKeyFrom( SymbolData symbolData ) {
        final String symbolKey = getPrefixSegmentFrom( symbolData );
        final int exchangeKey = getExchangeSegmentFrom( symbolData );
        // Nulls are skipped, so "IBM" with exchange 5 gives "IBM|5", and a missing symbol gives
        // just "5".
        return SYMBOL_KEY_JOINER.join( symbolKey, exchangeKey );
    }

    /**
     * Prefers the TSymInfo symbol, falling back on the subscribed symbol string when it is missing or empty.
     */
    private static String getPrefixSegmentFrom( SymbolData symbolData ) {
        final TSymInfo tSymInfo = symbolData.getTSymInfo();

        // When a TSymInfo exists, its symbol is used; a null or empty one falls back on the
        // subscribed string, which may itself be null.
        String symbol = tSymInfo != null ? tSymInfo.getSymbol() : symbolData.getSubscribedSymbolString();
        if ( symbol == null || symbol.isEmpty()) {
            symbol = symbolData.getSubscribedSymbolString();
        }
        return symbol;
    }

    public static int getExchangeSegmentFrom( SymbolData symbolData ) {
        final TSymInfo tSymInfo = symbolData.getTSymInfo();
        // A non-null TSymInfo always supplies the exchange, even when that exchange is 0. The
        // SymbolData exchange is used only when there is no TSymInfo.
        return tSymInfo != null ? tSymInfo.getExchangeInt() : symbolData.getExchangeInt();
    }







    private static boolean isEmptySymbologyInfo(SymbologyInfo symbologyInfo) {
        if ( symbologyInfo == null ) return true;

        final String symbol = symbologyInfo.getSymbologySymbolString();
        final String exchangeCode = symbologyInfo.getExchangeCode();

        // The symbol is trimmed before the emptiness test, but the exchange code is not, so a code
        // made only of spaces counts as present.
        return symbol == null || exchangeCode == null || symbol.trim().isEmpty() || exchangeCode.isEmpty();
    }

    private static boolean isEmptyTSymInfo(TSymInfo tSymInfo) {
        if ( tSymInfo == null ) return true;

        final String symbol = tSymInfo.getSymbol();
        final int exchange = tSymInfo.getExchangeInt();

        // An exchange of 0 counts as unresolved, even when a symbol is present.
        return symbol == null || symbol.trim().isEmpty() || exchange == 0;
    }

    static boolean isEmptySubscribedString(String subscribedString) {
        if ( subscribedString == null ) return true;
        return subscribedString.trim().isEmpty();
    }


    /**
     * Resolved once, when the class loads. It may be null, so it is checked before use.
     */
    final static FieldID VOL_AVE20_FIELD  = FieldIDList.get( 12039 );

    /**
     * Each lookup is optional and is skipped when it returns null. The set drops duplicate fields.
     * Any exception, including a failed cast, gives an empty list instead of a partial result.
     */
    public static Collection<FieldID> getFieldsNeededForVerification(OrderMessage omsg) {
        try {

            final ImmutableSet.Builder<FieldID> fields = ImmutableSet.builder();
            if (VOL_AVE20_FIELD != null) {
                fields.add(VOL_AVE20_FIELD);
            }

            final CustomerFieldID companyPositionField = (CustomerFieldID) FieldIDList.get(30050, 4);
            if (companyPositionField != null) {
                fields.add(companyPositionField);
            }

            //Broker field
            if (CompanyBrand.isSAC()) {
                final CustomerFieldID shortLocateBrokerField = (CustomerFieldID) FieldIDList.get(30100, 4);
                if (shortLocateBrokerField != null) {
                    fields.add(shortLocateBrokerField);
                }
            }

            //Obtain the shortLocatedID field
            final CustomerFieldID shortLocatedID = (CustomerFieldID) FieldIDList.get(
                30091, 4);
            if (shortLocatedID != null) {
                fields.add(shortLocatedID);
            }

            //Open Quantity field, only when the master user has the feature and the brand is not SAC
            final DataSource masterUser = UserData.getMasterUser();
            // The feature flag, the brand check and the company name must all pass before the open
            // quantity field is added for that company's aggregation group.
            if (masterUser != null && masterUser.isFeatureEnabled(49) && !CompanyBrand.isSAC()) {
                final CustomerFieldCompanyID companyName = OEUtil.getCompanyName(omsg);
                if (companyName != null) {
                    final int aggregationGroupID = companyName.getAggregationGroupID();
                    final OELogViewItem openQuantityField = (OELogViewItem) OEColumnFields.openQty.cloneWithGroupID(aggregationGroupID);
                    if (openQuantityField != null) {
                        fields.add(openQuantityField);
                    }
                }
            }

            return fields.build();
        } catch (Exception e) {
            e.printStackTrace();
            return ImmutableList.of();
        }
    }

    public static Integer getExchangeField(OrderMessage omsg) {

        final OEFieldLong exchangeField = omsg.getLong(29);

        if (exchangeField != null) {
            return exchangeField.getInteger();
        }

        // An absent exchange field is reported as 0, never as null.
        return 0;
    }

    /**
     * Returns "" for a null order, a non-MLS order, an order without the required fields, or an
     * MLS child order. Otherwise a key is always built, even when some data is missing.
     */
    public static String mlsSymbolKeyFrom(OrderMessage orderMessage) {
        if (orderMessage == null) {
            return "";
        }
        if (!Multileg.isMLS(orderMessage)) {
            return "";
        }

        //Not all symbols have these fields set.  Return empty Strings in this case
        if (!orderMessage.containsOEField(462)) {
            return "";
        }
        if (!orderMessage.containsOEField(844)) {
            return "";
        }

        if (OEMessageUtil.isMLSChildOrder(orderMessage)) {
            return "";
        }

        // The head uses its own order id, any other order its parent id

        String orderId = Multileg.MLS.isHead(orderMessage) ? OrderMessages.getOrderId(orderMessage) : OrderMessages.getParentId(orderMessage);
        if (Strings.isNullOrEmpty(orderId)) {
            final String missingField = Multileg.MLS.isHead(orderMessage) ? "szMSG_KEY(szOE_MAIN_ORDERID)" : "szOE_PARENT_ID";
            // Placeholders stand in for a missing order id or synthetic name, so a key is still
            // produced and the error is logged instead of thrown.
            StringOut.println("Error: Unable to create MLS Symbol Key.  Order data is missing required OEField \"" + missingField + "\".  OE Level 2..." + orderMessage.toString(2));
            orderId = "ERROR_ORDER_ID";
        }

        String syntheticSymbolName = orderMessage.getString(1348);
        if (syntheticSymbolName == null) {
            StringOut.println("Error: Unable to create MLS Symbol Key.  Order data is missing required OEField \"szOE_SYNTHETIC_SYMBOL_NAME\".  OE Level 2..." + orderMessage.toString(2));
            syntheticSymbolName = "ERROR_SYNTHETIC_SYMBOL_NAME";
        }

        return MultiLegSpread.getKey(orderId, syntheticSymbolName);
    }

    /**
     *  Catch future option spread leg orderMessages.
     */
    public static boolean isFutureOptionSpreadLeg(OrderMessage orderMessage){
        final boolean isFutureOptionSpread = orderMessage.isFutureSpread();
        // An order counts as a leg only when field 684 is present and not empty.
        final boolean isLeg = !Strings.isNullOrEmpty( orderMessage.getString(684));
        return isFutureOptionSpread && isLeg;
    }

}
