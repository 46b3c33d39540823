package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.Util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.stream.Stream;

public class SymbolDataUtil
  {
    final static ResourceHandler STRINGS = Resource.getResource( IdeaLinkBundle.class );

    final static String TS_CODE_1 = STRINGS.getResourceString( "FB_TradingStatus_Code_1" );
    final static String TS_CODE_2 = STRINGS.getResourceString( "FB_TradingStatus_Code_2" );
    final static String TS_CODE_3 = STRINGS.getResourceString( "FB_TradingStatus_Code_3" );
    final static String TS_CODE_4 = STRINGS.getResourceString( "FB_TradingStatus_Code_4" );
    final static String TS_CODE_5 = STRINGS.getResourceString( "FB_TradingStatus_Code_5" );
    final static String TS_CODE_6 = STRINGS.getResourceString( "FB_TradingStatus_Code_6" );
    final static String TS_CODE_H = STRINGS.getResourceString( "FB_TradingStatus_Code_H" );
    final static String TS_CODE_Q = STRINGS.getResourceString( "FB_TradingStatus_Code_Q" );
    final static String TS_CODE_T = STRINGS.getResourceString( "FB_TradingStatus_Code_T" );
    final static String TS_CODE_EXCL = STRINGS.getResourceString( "FB_TradingStatus_Code_!" );
    final static String TS_CODE_AT = STRINGS.getResourceString( "FB_TradingStatus_Code_@" );
    final static String TS_CODE_POUND = STRINGS.getResourceString( "FB_TradingStatus_Code_#" );
    final static String TS_CODE_TILD = STRINGS.getResourceString( "FB_TradingStatus_Code_~" );
    final static String TS_CODE_P = STRINGS.getResourceString( "FB_TradingStatus_Code_P" );

    private static final transient String normalizationString = " ,:";

    private static final int MINIMUM_OPRA_LENGTH = 13;
    private static final int MAXIMUM_OPRA_LENGTH = 20;

    /**
     * The literal is not in ascending order, because 100 comes before 17. The static sort below is
     * required for binarySearch in isOPRAUnderlier to find every entry.
     */
    private static final int[] FILTERED_OPTION_EXCHANGES = { 13, 14, 15, 98, 100, 17, 127 };
    static
    {
        // binarySearch in isOPRAUnderlier needs a sorted array
        Arrays.sort( FILTERED_OPTION_EXCHANGES );
    }

    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Static helpers only. Throwing here also blocks instantiation through reflection.
     */
    private SymbolDataUtil()
    {
        throw new AssertionError();
    }

    public static boolean isOption( String inSymbolString )
    {
        SymbologyInfo symbologyInfo = new SymbologyInfo( inSymbolString );
        return symbologyInfo.isOption();
    }

    /**
     * Returns the first token split on space, comma or colon. For example, "IBM,N" gives "IBM" and
     * "A:B C" gives "A". A string made only of delimiters is returned unchanged. A null input
     * throws, because StringTokenizer dereferences it.
     */
    public static String calcRootString( String inSymbolString )
    {
        String rootSymbolString = inSymbolString;
        StringTokenizer st = new StringTokenizer( inSymbolString, normalizationString );
        if ( st.hasMoreTokens() )
        {
            rootSymbolString = st.nextToken();
        }

        return rootSymbolString;
    }

    /**
     * @param symbolData The symbolData to be tested
     * @return True if the restriction attribute is "1" or "2"
     */
    public static boolean isSSXRestrictionTestInEffect( SymbolData symbolData )
    {
        SymbolAttributeData restrictedAttribute = symbolData.getAttribute( 1800 );
        boolean inEffect = false;
        if ( restrictedAttribute != null )
        {
            String ssxRestriction = restrictedAttribute.toString();
            if ( ssxRestriction != null )
            {
                inEffect = ssxRestriction.equalsIgnoreCase( "1" ) || ssxRestriction.equalsIgnoreCase( "2" );
            }
        }
        return inEffect;
    }

    /**
     * Never returns null. A null symbolData or a missing 1799 attribute gives "".
     */
    public static String getQuoteTradeStatusString( SymbolData symbolData )
    {
        String strValue = null;

        if ( symbolData != null )
        {
            SymbolAttributeData attr = symbolData.getAttribute( 1799 );
            if ( attr != null )
            {
                String code = attr.toString();
                strValue = getQuoteTradeStatusString( code );
            }
        }

        if ( strValue == null )
        {
            strValue = "";
        }

        return strValue;
    }

    /**
     * Only the first character of code selects a status. "Hxyz" maps like "H". An unknown first
     * character returns the whole code unchanged. A null or empty code returns "", and the result
     * is never null.
     */
    public static String getQuoteTradeStatusString( String code )
    {
        String strValue = null;

        if ( ( code != null ) && ( !code.isEmpty() ) )
        {
            char ch = code.charAt( 0 );

            switch ( ch )
            {
                case '1':
                    strValue = TS_CODE_1;
                    break;
                case '2':
                    strValue = TS_CODE_2;
                    break;
                case '3':
                    strValue = TS_CODE_3;
                    break;
                case '4':
                    strValue = TS_CODE_4;
                    break;
                case '5':
                    strValue = TS_CODE_5;
                    break;
                case '6':
                    strValue = TS_CODE_6;
                    break;
                case 'H':
                    strValue = TS_CODE_H;
                    break;
                case 'Q':
                    strValue = TS_CODE_Q;
                    break;
                case 'T':
                    strValue = TS_CODE_T;
                    break;
                case '!':
                    strValue = TS_CODE_EXCL;
                    break;
                case '@':
                    strValue = TS_CODE_AT;
                    break;
                case '#':
                    strValue = TS_CODE_POUND;
                    break;
                case '~':
                    strValue = TS_CODE_TILD;
                    break;
                case 'P':
                    strValue = TS_CODE_P;
                    break;
                default:
                    strValue = code;
                    break;
            }
        }

        if ( strValue == null )
        {
            strValue = "";
        }

        return strValue;
    }

    /**
     * This returns a key suitable to be used in a hashtable to uniquely identify this symbol and figure out what
     * subscribed id was initially used to initiate the subscribe call for this symbol. One example of this use is for
     * managing "virtual" subscribes. A virtual subscribe is where we want a particular symbol to be resubscribed after
     * the initial real subscribe completes. We need to retain the id used in the virtual subscribe call to be able to
     * resubscribe. The key generated from this function allows that id to be reconstructed later on no matter what
     * symbology it was in originally.
     *
     * @param symbolData The SymbolData associated with the symbol for which we want to gather its id.
     * @return A String containing the id used to initiate the initial (real) subscribe call for this symbol.
     */
    public static String getSymbolHashKey( SymbolData symbolData )
    {
        String key = null;
        if ( symbolData != null )
        {
            // Unfortunately if this symbol data has come in via map index or
            // virtual subscribe or a variety of other means, we'll have to do a bunch
            // of checks to grunt out the key for us.
            TSymInfo tsym = symbolData.getTSymInfo();
            if ( tsym != null )
            {
                SymbologyInfo info = new SymbologyInfo();
                // All keys built from TSymInfo will produce a Symphony hashkey
                info.setIdType( "T" );

                // The symbol string should be the exact string used as the id for subscribing.
                info.setSymbologySymbolString( tsym.getSymbol() );

                // The exchange code should be the exchange number used also for subscribing.
                // Note that we want to set the exchange INT in this case not the string because
                // we wanted to express the value to be parseable, and we don't know the char
                // that was used for subscribing. It could be '3' or 'c' and both would
                // generate the same result if we generated the string
                info.setExchangeCode( tsym.getExchangeInt() );

                if ( tsym.isOption() )
                {
                    // The center code applies only to options, and a blank center is left unset so
                    // that it does not become part of the key.
                    char center = ( char ) tsym.getCenter();
                    if ( center != ' ' )
                    {
                        // Only set center code if this is not a space.
                        String centerCode = Character.toString( center );
                        info.setCenterCode( centerCode );
                    }
                }
                // Now that we've set the components form the TSymInfo, we know
                // how the id was built to subscribe to this symbol for the intial
                // subscribe call.
                key = info.getSubscribedString();
            }

            if ( key == null || key.length() == 0 )
            {
                // if we still don't have one, check to see if the Symbol Data has any additional info.
                SymbologyInfo sdInfo = symbolData.getSymbologyInfo();
                if ( sdInfo != null )
                {
                    // try to build a symbology info from the symbology info in the SD.
                    SymbologyInfo info = new SymbologyInfo();

                    // The type can be any of the potential symbologies
                    info.setIdType( sdInfo.getIdType() );

                    // The symbol string should be the exact string used as the id for subscribing.
                    info.setSymbologySymbolString( sdInfo.getSymbologySymbolString() );

                    // The exchange code should be the exchange used also for subscribing.
                    info.setExchangeCode( sdInfo.getExchangeCode() );

                    if ( sdInfo.isOption() )
                    {
                        String centerCode = sdInfo.getCenterCode();
                        // This mirrors the TSymInfo branch: a null, empty or single-space center
                        // code is not copied, so both stages build keys the same way.
                        if ( centerCode != null && centerCode.length() > 0 && !centerCode.equals( " " ) )
                        {
                            // Only set center code if this is not a space.
                            info.setCenterCode( centerCode );
                        }
                    }
                    // Now that we've set the components form the Symbol Data, we know
                    // how the id was built to subscribe to this symbol for the intial
                    // subscribe call.
                    key = info.getSubscribedString();

                }
            }

            if ( key == null || key.length() == 0 )
            {
                // Back stop returns the ID we were handed to subscribe.
                key = symbolData.getSubscribedSymbolString();
            }

        }
        return key;
    }

    /**
     * The same rules as the SymbolData overload, except that the order's exchange is never filled
     * in from elsewhere. Alternate IDs are read from the order's 571 fields, and fields of other
     * types are skipped.
     */
    public static boolean isMatchForExchangeAndAnySymbology( OrderMessage orderMessage, String inPipeSymbol )
    {
        boolean rv = false;
        if ( ( orderMessage != null ) && ( inPipeSymbol != null ) && ( inPipeSymbol.length() != 0 ) )
        {
            SymbologyInfo symbolInfo = new SymbologyInfo( UserData.getMasterUser().getPortfolio()
                .getSubscribeString( inPipeSymbol ) );
            String symbolExchange = symbolInfo.getExchangeCode();
            String symbolString = symbolInfo.getSymbologySymbolString();

            // parse our orderMessage into its symbology info components
            SymbologyInfo orderSymbolInfo = new SymbologyInfo( UserData.getMasterUser().getPortfolio()
                .getSubscribeString( orderMessage.getSymbolWithExchange() ) );
            String orderExchange = orderSymbolInfo.getExchangeCode();
            String orderSymbolString = orderSymbolInfo.getSymbologySymbolString();

            // Both must have exchange for them to match.
            if ( ( symbolExchange != null ) && ( !symbolExchange.isEmpty() ) )
            {
                if ( !symbolExchange.equals( orderExchange ) )
                {
                    return false; // not the same exchange
                }
            }
            else
            {
                // If the symbolExchange is empty, only a Bloomberg style symbol may still match
                // (otherwise they don't match and get rejected)
                if ( !symbolInfo.isBloombergStyleSymbol() )
                {
                    return false;
                }
            }

            // We only check for the symbol string in the OrderMessage's symbol symbology, not both.
            if ( ( symbolString != null ) && ( !symbolString.isEmpty() ) )
            {
                // check for the symbol matching
                if ( symbolString.equalsIgnoreCase( orderSymbolString ) )
                {
                    return true;
                }
                // check for a match on the alternate IDs
                Iterable<OEField> alternateIDs = orderMessage.findFieldsIterable( 571 );
                if ( alternateIDs != null )
                {
                    for ( OEField field : alternateIDs )
                    {
                        if ( field instanceof OEFieldSymbolAltId )
                        {
                            OEFieldSymbolAltId altID = ( OEFieldSymbolAltId ) field;

                            if ( symbolString.equalsIgnoreCase( altID.getSymbol() ) )
                            {
                                return true;
                            }
                        }
                    }
                }
                // no match
                return false;
            }
        }
        return rv;
    }

    /**
     * Requires a completed request on currentSymbolData. A null or empty cycledSymbol returns
     * false. Exchanges are compared as exact strings, and symbol strings are compared ignoring
     * case.
     */
    public static boolean isMatchForExchangeAndAnySymbology( SymbolData currentSymbolData, String cycledSymbol )
    {
        boolean rv = false;
        if ( ( currentSymbolData != null ) && ( currentSymbolData.isRequestComplete() ) && ( cycledSymbol != null ) && ( cycledSymbol.length() != 0 ) )
        {
            // Parse the cycled symbol into its constituent components
            SymbologyInfo cycledSymbolInfo = new SymbologyInfo( UserData.getMasterUser().getPortfolio().getSubscribeString( cycledSymbol ) );
            String cycledExchange = cycledSymbolInfo.getExchangeCode();
            String cycledSymbolString = cycledSymbolInfo.getSymbologySymbolString();

            // parse the current symbol data into its symbology info components
            SymbologyInfo currentSymbolInfo = new SymbologyInfo( UserData.getMasterUser().getPortfolio().getSubscribeString( currentSymbolData.getSubscribedSymbolString() ) );
            String currentExchange = currentSymbolInfo.getExchangeCode();
            String currentSymbolString = currentSymbolInfo.getSymbologySymbolString();

            // The fallback exchange is the SD's exchange number in decimal. A cycled symbol's
            // exchange must be in the same numeric form for the equality below to succeed.
            if (Util.isEmpty(currentExchange))
            {
              // if we don't have exchange from the symbol string, grab it from the SD
              currentExchange = String.valueOf(currentSymbolData.getExchangeInt());
            }

            // Both must have exchange for them to match because otherwise they are from different exchanges
            // UNLESS, it is a Bloomberg type of symbol and then it should be allowed.
            if ( ( cycledExchange != null ) && ( !cycledExchange.isEmpty() ) )
            {
                if ( !cycledExchange.equals( currentExchange ) )
                {
                    return false; // not the same exchange
                }
            }
            else
            {
                if ( !cycledSymbolInfo.isBloombergStyleSymbol() )
                {
                    return false;
                }
            }

            // We only check for the symbol string in the cycled symbol's symbology, not both.
            if ( ( cycledSymbolString != null ) && ( !cycledSymbolString.isEmpty() ) )
            {
                // check for the symbol matching
                if ( cycledSymbolString.equalsIgnoreCase( currentSymbolString ) )
                {
                    return true;
                }
                // check for a match on the alternate IDs
                for ( String symbology : SymbologyInfo.ALL_SYMBOLOGIES )
                {
                    String altSymbolString = currentSymbolData.getAlternateID( symbology );
                    if ( cycledSymbolString.equalsIgnoreCase( altSymbolString ) )
                    {
                        return true;
                    }
                }
                // no match
                return false;
            }
        }
        return rv;
    }

    /**
     * This method is used to match two symbols without concern for the current symbology of the application and without concern for the exchange matching. It simply compares the symbol strings and
     * then compares the alternative IDs to see if the are identical. This is LESS of a match test than isMatchForExchangeAndAnySymbology, but some symbols really need to be matched with this method where
     * it needs to NOT match symbology or exchanges as long as they inherently relate to the same instrument (e.g. UNH.A|N vs. UNH|n).
     *
     * @param currentSymbolData The data of the currently displayed symbol
     * @param inSymbolString    The symbol string to match
     * @return True if they match, false otherwise.
     */
    public static boolean isMatchForAnySymbology( SymbolData currentSymbolData, String inSymbolString )
    {
        boolean rv = false;
        if ( ( currentSymbolData != null ) && ( inSymbolString != null ) && ( inSymbolString.length() != 0 ) )
        {
            SymbologyInfo symbolInfo = new SymbologyInfo( UserData.getMasterUser().getPortfolio()
                .getSubscribeString( inSymbolString ) );
            String symbolString = symbolInfo.getSymbologySymbolString();

            // parse the current symbol data into its symbology info components
            SymbologyInfo currentSymbolInfo =
                new SymbologyInfo( UserData.getMasterUser().getPortfolio().getSubscribeString( currentSymbolData.getSubscribedSymbolString() ) );
            String currentSymbolString = currentSymbolInfo.getSymbologySymbolString();

            // We only check for the symbol string in the given symbol's symbology, not both.
            if ( ( symbolString != null ) && ( !symbolString.isEmpty() ) )
            {
                // check for the symbol matching
                if ( symbolString.equalsIgnoreCase( currentSymbolString ) )
                {
                    return true;
                }
                // check for a match on the alternate IDs
                for ( String symbology : SymbologyInfo.ALL_SYMBOLOGIES )
                {
                    String altSymbolString = currentSymbolData.getAlternateID( symbology );
                    if ( symbolString.equalsIgnoreCase( altSymbolString ) )
                    {
                        return true;
                    }
                }
                // no match
                return false;
            }
        }
        return rv;
    }

    /**
     * sd must be non-null. For any option, the alternate ID in the portfolio's default symbology
     * replaces the preferred string, even if that ID is missing. The Rentazo symbol is the
     * fallback whenever the result is null or empty.
     */
    public static String getDisplaySymbol( SymbolData sd )
    {
        String displaySymbol = sd.getPreferredSymbolString();
        if ( sd.isAnyOption() )
        {
            String symbology = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
            displaySymbol = sd.getAlternateID( symbology );
        }
        if ( ( displaySymbol == null ) || ( displaySymbol.isEmpty() ) )
        {
            // Do not use subscribedSymbolString() here, it could contain exchange hint info.
            displaySymbol = sd.getRentazoSymbol();
        }
        return displaySymbol;
    }

    public static String getSymbolTypeCode( int symbolType )
    {
        InstrumentTypeEnum instrument = InstrumentTypeEnum.lookup( symbolType );
        if ( instrument != null )
        {
            return instrument.getSymbolTypeCode();
        }
        return null;
    }

    /**
     * Quick check for Futures spread related symbology types. This omits standard Futures Symbols.
     *
     * @param symbolData The SymbolData of interested.
     * @return true if this is one of several "spread" or multi-leg related futures symbology types.
     * @see SymbolData#isFutureSpread()
     * @see SymbolData#isFutureOptionSpread()
     * @see SymbolData#isFutureMultiLeg()
     */
    public static boolean isSpreadOrMultiLegType( SymbolData symbolData )
    {
        if ( symbolData != null )
        {
            return ( ( symbolData.isFutureSpread() ) || ( symbolData.isFutureOptionSpread() ) ||
                     ( symbolData.isFutureMultiLeg() ) || isLMEFutureSpread(symbolData) || symbolData.isInterCommoditySpread() );
        }
        return false;
    }

    // this method excludes options on futures
    public static boolean isFuturesRelated(SymbolData symbolData)
    {
    	return isFuturesRelated(symbolData, false);
    }

    /**
     * Indicates whether this symbol is a Futures contract, including spreads, multi-leg spreads, LME futures
     * and inter-commodity spreads.
     *
     * @param symbolData The SymbolData of interested.
     * @param includeOptionsOnFutures Determines whether options on futures should be included.
     * @return true if this is a Futures related contract.
     * @see SymbolData#isFuture()
     */
    public static boolean isFuturesRelated( SymbolData symbolData, boolean includeOptionsOnFutures )
    {
        return symbolData != null && (
                symbolData.isFuture() || symbolData.isFutureSpread() || symbolData.isFutureOptionSpread() ||
                        symbolData.isFutureMultiLeg() || MultiLegSpreadMgr.isMultiLegSpread( symbolData ) ||
                        isLMEFuture( symbolData ) || isLMEFutureSpread( symbolData ) || symbolData.isInterCommoditySpread() ||
                        ( includeOptionsOnFutures && symbolData.isFutureOption() ) );
    }

    /**
     * Only future option spreads count here. A null symbolData returns false.
     */
    public static boolean isUDSSymbol( SymbolData symbolData )
    {
        if ( symbolData != null )
            return symbolData.isFutureOptionSpread();
        return false;
    }

    /**
     * Stocks are rejected before the other checks, so a stock is never reported as having an
     * expire date. A null symbolData returns false.
     */
    public static boolean supportsExpireDate( SymbolData symbolData )
    {
        if ( symbolData != null )
        {
            if ( symbolData.isStock() )
                return false;

            if ( symbolData.isAnyOption() || symbolData.isFuture() || symbolData.isFutureSpread() || symbolData.isFutureOptionSpread() ||
                    symbolData.isFutureMultiLeg() ||
                    isLMEFuture( symbolData ) || isLMEFutureSpread( symbolData ) || symbolData.isInterCommoditySpread() )
                return true;
        }
        return false;
    }

    /**
     * Uses the same type list as supportsExpireDate but without the stock exclusion. Keep the two
     * lists in step when a new contract type is added.
     */
    public static boolean supportsContractSizeAndTickValue( SymbolData symbolData )
    {
        if ( symbolData != null )
        {
            if ( symbolData.isAnyOption() || symbolData.isFuture() || symbolData.isFutureSpread() || symbolData.isFutureOptionSpread() ||
                    symbolData.isFutureMultiLeg() || isLMEFuture( symbolData ) || isLMEFutureSpread( symbolData ) || symbolData.isInterCommoditySpread() )
                return true;
        }
        return false;
    }

    /**
     * Requires a TSymInfo. Symbols without one are never reported as LME spreads.
     */
    public static boolean isLMEFutureSpread( SymbolData sd )
    {
        boolean isLMEFutureSpread = false;
        if ( ( sd != null ) && ( sd.getTSymInfo() != null ) )
        {
            isLMEFutureSpread = sd.getTSymInfo().isLMEFutureSpread();
        }
        return isLMEFutureSpread;
    }

    /**
     * As with isLMEFutureSpread, a missing TSymInfo means false.
     */
    public static boolean isLMEFuture( SymbolData sd )
    {
        boolean isLMEFuture = false;
        if ( ( sd != null ) && ( sd.getTSymInfo() != null ) )
        {
            isLMEFuture = sd.getTSymInfo().isLMEFuture();
        }
        return isLMEFuture;
    }

    /**
     * Options are never treated as treasury related. Otherwise the symbol qualifies if its 1589
     * issuer is in UST_ISSUERS or its Rentazo symbol is in UST_PRODUCTS, both compared ignoring
     * case.
     */
    public static boolean isUSTreasuriesRelated( SymbolData sd ) {
        boolean isTreasuryRelated = false;
        if ( null!=sd && sd.isAnyOption() )
           return false;

        SymbolAttributeData issuerAD = sd!=null ? sd.getAttribute(1589) : null;
        String symbol = sd!=null ? sd.getRentazoSymbol() : null;

        // A null sd leaves symbol null. equalsIgnoreCase(null) is false, so the product check
        // cannot match and the method returns false.
        if ((issuerAD!=null && Stream.of(JPMMLSConstants.UST_ISSUERS).anyMatch( iss->iss.equalsIgnoreCase(issuerAD.toString()))) ||
                Stream.of(JPMMLSConstants.UST_PRODUCTS).anyMatch( s->s.equalsIgnoreCase(symbol))) {
            isTreasuryRelated = true;
        }

        return isTreasuryRelated;
    }

    /**
     * Decides expiry from the first source present. That is the explicit mark on attribute 50,
     * then the option expire date, then the TSymInfo type. Only symbols that pass
     * supportsExpireDate and carry a TSymInfo are checked. A null sd returns false because
     * supportsExpireDate rejects it.
     */
    public static boolean isSymbolExpired( SymbolData sd )
    {
        boolean isExpired = false;
        boolean qualifiesForCheck = supportsExpireDate( sd );
        if ( qualifiesForCheck && ( sd.getTSymInfo() != null ) )
        {
            PExpireDateAD expireDateAttr = ( PExpireDateAD ) sd.getAttribute( 50 );

            if ( expireDateAttr != null )
            {
                isExpired = expireDateAttr.isMarkExpired();
            }
            else
            {
                OptionDataAD optionDataAD = ( OptionDataAD ) sd.getAttribute( 3868 );

                if ( optionDataAD != null )
                {
                    OptionData optionData = ( OptionData ) optionDataAD.getValue();
                    if ( ( optionData != null ) && ( optionData.getExpireDate() != null ) )
                    {
                        // The option path allows a full day of grace after the expiry timestamp.
                        // ONE_DAY is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int, so
                        // the constant expression does not overflow.
                        if ( ( optionData.getExpireDate().getTimeInMillis() + ONE_DAY ) < System.currentTimeMillis() )
                        {
                            isExpired = true;
                        }
                    }
                }
                else
                {
                    // Reached only when neither expiry attribute exists. The type alone then
                    // decides.
                    int type = sd.getTSymInfo().getType();
                    if ( ( type == 127 ) || ( type == 10 ) )
                    {
                        isExpired = true;
                    }
                }
            }
        }
        return isExpired;
    }

    private static boolean isSymbolExpired( SymbolData sd, Calendar expireDate )
    {
        if ( ( sd != null ) && ( expireDate != null ) )
        {
            long closeTimestamp = sd.getEndOfMarketGMT();
            long nowTimestamp = OEServerConnection.getOEServerDateTimeBestGuess();
            TimeZone tz = getSymbolExchangeTimeZone( sd );
            GregorianCalendar nowCalendar = new GregorianCalendar();
            GregorianCalendar expireCalendar = new GregorianCalendar();
            GregorianCalendar closeCalendar = new GregorianCalendar();
            if ( tz != null )
            {
                nowCalendar.setTimeZone( tz );
                expireCalendar.setTimeZone( tz );
                closeCalendar.setTimeZone( tz );
            }
            nowCalendar.setTimeInMillis( nowTimestamp );
            expireCalendar.setTimeInMillis( expireDate.getTimeInMillis() );
            closeCalendar.setTimeInMillis( closeTimestamp );

            int yearExpires = expireCalendar.get( Calendar.YEAR );
            int yearNow = nowCalendar.get( Calendar.YEAR );
            int monthExpires = expireCalendar.get( Calendar.MONTH );
            int monthNow = nowCalendar.get( Calendar.MONTH );
            int dayExpires = expireCalendar.get( Calendar.DAY_OF_MONTH );
            int dayNow = nowCalendar.get( Calendar.DAY_OF_MONTH );
            boolean isExpired = false;

            if ( yearExpires < yearNow )
            {
                isExpired = true;
            }
            else if ( yearExpires == yearNow )
            {
                if ( monthExpires < monthNow )
                {
                    isExpired = true;
                }
                else if ( monthExpires == monthNow )
                {
                    if ( dayExpires < dayNow )
                    {
                        isExpired = true;
                    }
                    else if ( dayExpires == dayNow )
                    {
                        int hourClose = closeCalendar.get( Calendar.HOUR_OF_DAY );
                        int hourNow = nowCalendar.get( Calendar.HOUR_OF_DAY );
                        int minuteClose = closeCalendar.get( Calendar.MINUTE );
                        int minuteNow = nowCalendar.get( Calendar.MINUTE );
                        int secondClose = closeCalendar.get( Calendar.SECOND );
                        int secondNow = nowCalendar.get( Calendar.SECOND );

                        boolean useCloseTime = false;
                        if ( useCloseTime )
                        {
                            if ( hourClose < hourNow )
                            {
                                isExpired = true;
                            }
                            else if ( hourClose == hourNow )
                            {
                                if ( minuteClose < minuteNow )
                                {
                                    isExpired = true;
                                }
                                else if ( minuteClose == minuteNow )
                                {
                                    if ( secondClose < secondNow )
                                    {
                                        isExpired = true;
                                    }
                                }
                            }
                        }
                        else
                        {
                            isExpired = false; // no need for this line, but left it in if some one sets useCloseTime to true by accident.
                        }
                    }
                }
            }
            return isExpired;
        }
        return false;
    }

    /**
     * sd must be non-null. An unknown exchange number returns false.
     */
    public static boolean isTranslationSupportedExchange( SymbolData sd )
    {
        ExchangeCode exch = ExchangeCode.getExchangeCode( sd.getExchangeInt() );
        return ( exch != null && exch.isTranslationEnabledExchange() );
    }

    /**
     * this method will return null if the given symbol does not support expire date
     *
     * @param sd
     * @return
     */
    public static GregorianCalendar getExpireDateExchangeTz( SymbolData sd )
    {
        if ( sd == null )
            return null;

        GregorianCalendar calendar = null;
        GregorianCalendar expireCalendar = null;
        if ( supportsExpireDate( sd ) )
        {
            PExpireDateAD expireDateAttr = ( PExpireDateAD ) sd.getAttribute( 50 );
            if ( expireDateAttr != null )
            {
                calendar = expireDateAttr.getCalendar();
            }
            else
            {
                OptionDataAD optionDataAD = ( OptionDataAD ) sd.getAttribute( 3868 );
                if ( optionDataAD != null )
                {
                    OptionData optionData = ( OptionData ) optionDataAD.getValue();
                    if ( ( optionData != null ) && ( optionData.getExpireDate() != null ) )
                    {
                        calendar = optionData.getExpireDate();
                    }
                }
            }
        }
        if ( calendar != null )
        {
            TimeZone tz = getSymbolExchangeTimeZone( sd );
            expireCalendar = new GregorianCalendar();
            if ( tz != null )
            {
                expireCalendar.setTimeZone( tz );
            }
            expireCalendar.setTimeInMillis( calendar.getTimeInMillis() );
        }
        return expireCalendar;
    }

    /**
     * Uses the OE server's best-guess time rather than the local clock, so comparisons with
     * exchange-side times share one source. A null sd keeps the JVM default zone.
     */
    public static GregorianCalendar getNowExchangeTz( SymbolData sd )
    {
        GregorianCalendar calendar = new GregorianCalendar();
        if ( sd != null )
        {
            TimeZone tz = getSymbolExchangeTimeZone( sd );
            if ( tz != null )
            {
                calendar.setTimeZone( tz );
            }
        }
        calendar.setTimeInMillis( OEServerConnection.getOEServerDateTimeBestGuess() );
        return calendar;
    }


    /**
     * Returns null when sd is null or its exchange is unknown. TimeZone.getTimeZone falls back to
     * GMT for an unrecognised zone ID, so a bad zone string yields GMT rather than null.
     */
    public static TimeZone getSymbolExchangeTimeZone( SymbolData sd )
    {
        TimeZone tz = null;
        if ( sd != null )
        {
            ExchangeCode exchangeCode = ExchangeCode.getExchangeCode( sd.getExchangeInt() );
            if ( exchangeCode != null )
            {
                tz = TimeZone.getTimeZone( exchangeCode.getTimeZoneString() );
            }
        }
        return tz;
    }

    public static ExchangeCode getSymbolExchangeCode( SymbolData sd )
    {
        ExchangeCode exchangeCode = null;
        if ( sd != null )
        {
            exchangeCode = ExchangeCode.getExchangeCode( sd.getExchangeInt() );
        }
        return exchangeCode;
    }

    /**
     * The attribute value is cast to String. A null sd or a missing attribute returns null.
     */
    public static String getSymbolDescription( SymbolData sd )
    {
        SymbolAttributeData attr = null == sd ? null : sd.getAttribute( 136 );
        return null == attr ? null : ( String ) attr.getValue();
    }

    /**
     * Never returns null. The 136 description is preferred, then the string form of 3852, then "".
     */
    public static String getSymbolDescription2( SymbolData sd )
    {
        String retval = getSymbolDescription( sd );
        if ( null == retval )
        {
            retval = "";
            SymbolAttributeData descAttributeData = ( null == sd ? null : sd.getAttribute( 3852 ) );
            if ( null != descAttributeData )
            {
                retval = descAttributeData.toString();
            }
        }
        return retval;
    }

    public static boolean isContractSizeDouble( SymbolData symbolData )
    {
        Number contractSizeNum = getContractSizeNumber( symbolData );
        return ( contractSizeNum instanceof Double );
    }

    /**
     * Returns 0 when no usable contract size exists. The int variant below truncates a double
     * size, so 2.5 becomes 2.
     */
    public static double getContractSizeDouble( SymbolData symbolData )
    {
        double contractSizeD = 0;
        Number contractSizeNum = getContractSizeNumber( symbolData );
        if ( contractSizeNum != null )
        {
            contractSizeD = contractSizeNum.doubleValue();
        }
        return contractSizeD;
    }

    public static int getContractSizeInteger( SymbolData symbolData )
    {
        int contractSize = 0;
        Number contractSizeNum = getContractSizeNumber( symbolData );
        if ( contractSizeNum != null )
            contractSize = contractSizeNum.intValue();
        return contractSize;
    }

    /**
     * Returns the contract size as a Double or an Integer, or null when no size is known. The
     * sources are tried in a fixed order: 4145 first, then the 64-bit 1796, then 1795, and a later
     * source is never consulted once an earlier one exists. A double-format value is used only
     * when it is above zero. A double-format 4145 with zero or a negative value therefore yields
     * null, not the integer fallback. The getters then report 0, and isContractSizeDouble reports
     * false.
     */
    private static Number getContractSizeNumber( SymbolData symbolData )
    {
        Double contractSizeD = null;
        Integer contractSizeI = null;
        if ( symbolData != null )
        {
            ContrSizeDblAD contractSizeDblAD = ( ContrSizeDblAD ) symbolData.getAttribute( 4145 );
            IntegerAD contractSizeAD = ( IntegerAD ) symbolData.getAttribute( 1795 );
            LongAD contractSizeAD64 = ( LongAD ) symbolData.getAttribute( 1796 );

            if ( contractSizeDblAD != null )
            {
                if ( contractSizeDblAD.isDoubleFormat() )
                {
                    contractSizeD = contractSizeDblAD.getContractSizeDbl();
                }
                else
                {
                    contractSizeI = ( int ) contractSizeDblAD.getContractSize();
                }

            }
            else if ( contractSizeAD64 != null )
            {
                contractSizeI = contractSizeAD64.getIntValue();
            }
            else if ( contractSizeAD != null )
            {
                contractSizeI = contractSizeAD.getIntValue();
            }
        }
        // The Double wins only when positive. contractSizeI is still null on that path, so the
        // method returns null.
        if ( ( contractSizeD != null ) && ( contractSizeD > 0 ) )
        {
            return contractSizeD;
        }
        return contractSizeI;
    }

    /**
     * This method will return the value of 1 point on the symbol
     * or retValue < 0 : when value one point is not defined
     *
     * @param symbolData
     * @return
     */
    public static double getValueOnePointIfDiffFromContractSize( SymbolData symbolData )
    {
        double retValue = -1;
        if ( symbolData != null )
        {
            double valueOnePointD = 0;
            double contrZiseD = getContractSizeDouble( symbolData );
            ValueOnePointAD valueOnePointAD = ( ValueOnePointAD ) symbolData.getAttribute( 4146 );
            if ( valueOnePointAD != null && valueOnePointAD.isDoubleFormat() )
            {
                valueOnePointD = valueOnePointAD.getValueOnePointDbl();
                if ( valueOnePointD > 0 && valueOnePointD != contrZiseD )
                {
                    retValue = valueOnePointD;
                }
            }
        }
        return retValue;
    }


    /**
     * Resolves the value of one point in three steps. The first is an explicit value that differs
     * from the contract size. The second is tick value divided by tick increment, so 12.5 / 0.25
     * gives 50. The last is the contract size itself. symbolData must be non-null: the two helpers
     * tolerate null, but the tick increment lookup below does not.
     */
    public static double getValOnePoint( SymbolData symbolData )
    {
        double valOnePoint = getValueOnePointIfDiffFromContractSize( symbolData );
        if ( valOnePoint > 0 )
        {
            // value one point is different from contract size for this symbol
            return valOnePoint;
        }
        double tickValue = getTickValue( symbolData );
        double tickIncr = 0;
        TickIncrementAD tickIncrementAD = ( TickIncrementAD ) symbolData.getAttribute( 3888 );
        if ( tickIncrementAD != null )
            tickIncr = tickIncrementAD.getDoubleValue();

        if ( tickValue > 0 && tickIncr > 0 )
        {
            //tick value and tick increment found so set value one point using this methodology
            valOnePoint = tickValue / tickIncr;
            return valOnePoint;
        }
        // value one point, tick value or tick increment not defined so set to the contract size.
        valOnePoint = getContractSizeDouble( symbolData );
        return valOnePoint;
    }

    /**
     * Returns 0 when symbolData or the 1804 attribute is missing. getValOnePoint treats 0 as "not
     * defined".
     */
    public static double getTickValue( SymbolData symbolData )
    {
        double tickValue = 0;
        if ( symbolData != null )
        {
            PriceAD tickValueAD = ( PriceAD ) ( symbolData.getAttribute( 1804 ) );
            if ( tickValueAD != null )
                tickValue = tickValueAD.getDoubleValue();
        }
        return tickValue;
    }

    /**
     * Heuristic, not a parse. A dotted string counts as a possible option only if several things
     * hold. Its length must be 13 to 20 characters inclusive. It must have no symbol type and not
     * be on the LME exchange. Any dash must come before the dot. A string with a semicolon and no
     * dot also counts. The exchange code must be empty or numeric, because Integer.valueOf throws
     * on anything else.
     */
    public static boolean isPossiblyAnOption( SymbologyInfo originalSymbologyInfo )
    {
        boolean possiblyAnOption = false;
        String possibleOptionString = originalSymbologyInfo.getSymbologySymbolString();

        if ( possibleOptionString != null )
        {
            if ( possibleOptionString.indexOf( "." ) != -1 ) // OPRA format uses a dot (.)
            {
                int length = possibleOptionString.length();
                if ( ( length >= MINIMUM_OPRA_LENGTH ) && ( length <= MAXIMUM_OPRA_LENGTH ) )
                {
                    String symbolType = originalSymbologyInfo.getSymbolType();
                    if ( ( symbolType == null || symbolType.length() == 0 ) )
                    {
                        // No symbol type.
                        int exchCode = originalSymbologyInfo.getExchangeCode().isEmpty() ? 0 : Integer.valueOf( originalSymbologyInfo.getExchangeCode() );
                        if ( exchCode != LMEMetalsUtil.getLMEExchangeID() )
                        {
                            // Not LME
                            if ( possibleOptionString.indexOf( "-" ) <= possibleOptionString.indexOf( "." ) )
                            {
                                // No dash after the dot
                                possiblyAnOption = true;
                            }
                        }
                    }
                }
            }
            else if ( possibleOptionString.indexOf( ";" ) != -1 )
            {
                possiblyAnOption = true;
            }
        }
        return possiblyAnOption;
    }

    /**
     * sd must be non-null. Matching is purely by exchange number against
     * FILTERED_OPTION_EXCHANGES.
     */
    public static boolean isOPRAUnderlier( SymbolData sd )
    {
        boolean isOPRA = false;
        int exchInt = sd.getExchangeInt();

        // check to see if the exchange is one of our OPRA exchanges
        if ( Arrays.binarySearch( FILTERED_OPTION_EXCHANGES, exchInt ) >= 0 )
        {
            isOPRA = true;
        }

        return isOPRA;
    }

    /**
     * The 4151 source must equal "External" or "External (Delayed)", ignoring case. A missing
     * attribute or a null sd returns false.
     */
    public static boolean isBloombergSymbol( SymbolData sd )
    {
        if ( sd != null )
        {
            StringAD mdSource = ( StringAD ) sd.getAttribute( 4151 );
            if ( mdSource != null )
            {
                return ( mdSource.toString().equalsIgnoreCase( "External (Delayed)" ) || mdSource.toString().equalsIgnoreCase( "External" ) );
            }
        }
        return false;
    }

    /**
     * sd must be non-null, and any attribute already stored under attributeID must be a PremMultAD
     * or the cast fails. An existing instance is updated in place, so other holders of it see the
     * new value. The timestamp is always overwritten, whether the attribute is new or reused.
     */
    public static PremMultAD putPremiumAttribute( SymbolData sd, int attributeID, int value, int timeStamp )
    {
        PremMultAD premMultAD = ( PremMultAD ) sd.getAttribute( attributeID );
        if ( premMultAD != null )
        {
            premMultAD.setValue( value );
        }
        else
        {
            premMultAD = new PremMultAD( attributeID );
            premMultAD.setValue( value );
            sd.putAttribute( premMultAD );
        }
        premMultAD.setTimeStamp( timeStamp );
        return premMultAD;
    }

    /**
     * This follows the same reuse-or-create rule as putPremiumAttribute. The stored attribute must
     * be a StrikeMultAD.
     */
    public static StrikeMultAD putStrikeAttribute( SymbolData sd, int attributeID, int value, int timeStamp )
    {
        StrikeMultAD strikeMultAD = ( StrikeMultAD ) sd.getAttribute( attributeID );
        if ( strikeMultAD != null )
        {
            strikeMultAD.setValue( value );
        }
        else
        {
            strikeMultAD = new StrikeMultAD( attributeID );
            strikeMultAD.setValue( value );
            sd.putAttribute( strikeMultAD );
        }
        strikeMultAD.setTimeStamp( timeStamp );
        return strikeMultAD;
    }

    /**
     * This follows the same reuse-or-create rule as putPremiumAttribute. The stored attribute must
     * be a ContrSizeAD.
     */
    public static ContrSizeAD putContrSizeAttribute( SymbolData sd, int attributeID, long value, int timeStamp )
    {
        ContrSizeAD sizeAD = ( ContrSizeAD ) sd.getAttribute( attributeID );
        if ( sizeAD != null )
        {
            sizeAD.setValue( value );
        }
        else
        {
            sizeAD = new ContrSizeAD( attributeID );
            sizeAD.setValue( value );
            sd.putAttribute( sizeAD );
        }
        sizeAD.setTimeStamp( timeStamp );
        return sizeAD;
    }

    /**
     * This follows the same reuse-or-create rule as putPremiumAttribute. The stored attribute must
     * be a StrikeQtyAD.
     */
    public static StrikeQtyAD putStrikeQtyAttribute( SymbolData sd, int attributeID, long value, int timeStamp )
    {
        StrikeQtyAD qtyAD = ( StrikeQtyAD ) sd.getAttribute( attributeID );
        if ( qtyAD != null )
        {
            qtyAD.setValue( value );
        }
        else
        {
            qtyAD = new StrikeQtyAD( attributeID );
            qtyAD.setValue( value );
            sd.putAttribute( qtyAD );
        }
        qtyAD.setTimeStamp( timeStamp );
        return qtyAD;
    }
}
