/*
 * Typed access to the numbered fields of an auto-borrow OEMessage. Each getter and setter maps one
 * property onto a single field ID through the inherited getString, setString and setLong calls.
 * Integer fields are read through getLongValueAsInt, which falls back to a default chosen per
 * field when the field is absent. Request and response times are stored as GMT text built by
 * getGMTDateTimeString. The locate mode is forced to 0 or 1 before it is stored.
 */
package com.rentazo.fa.data.oe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class OEMessageAutoBorrow extends OEMessage {

    public OEMessageAutoBorrow(OEMessage messageIn) {
        super(messageIn);
    }

    protected OEMessageAutoBorrow(int fieldID, int numFields) {
        super(fieldID, numFields);
    }

    public OEMessageAutoBorrow(int fieldID) {
        super(fieldID);
    }

    public String getVersion() {
        return getString( 974 );
    }

    public void setVersion( String version ) {
        setString( 974, version );
    }

    public void setMessageTypeAB(String autoBorrowMessageType) {
        setString( 972, autoBorrowMessageType );
    }

    public String getMessageTypeAB() {
        return getString( 972 );
    }

    public void setReplyTo( String replyToName ) {
        setString( 971, replyToName );
    }

    public String getReplyTo() {
        return getString( 971 );
    }

    public String getComment() {
        return getString( 987 );
    }

    public void setComment( String comment ) {
        setString( 987, comment );
    }

    public String getClientSiteId() {
        return getString( 961 );
    }

    public void setClientSiteId( String siteId ) {
        setString( 961, siteId );

    }

    public String getClientDesk() {
        return getString( 962 );
    }

    public void setClientDesk( String desk ) {
        setString( 962, desk );
    }

    public String getClientTraderId() {
        return getString( 963 );
    }

    public void setClientTraderId( String traderId ) {
        setString( 963, traderId );
    }

    public String getClientTraderName() {
        return getString( 964 );
    }

    public void setClientTraderName( String traderName ) {
        setString( 964, traderName );
    }

    public String getClientContactNum() {
        return getString( 965 );
    }

    public void setClientContactNum( String contactNum ) {
        setString( 965, contactNum );
    }

    public String getStockLoanSiteId() {
        return getString( 966 );
    }

    public void setStockLoanSiteId( String siteId ) {
        setString( 966, siteId );
    }

    public String getStockLoanDesk() {
        return getString( 967 );
    }

    public void setStockLoanDesk( String desk ) {
        setString( 967, desk );
    }

    public String getStockLoanTraderId() {
        return getString( 968 );
    }

    public void setStockLoanTraderId( String traderId ) {
        setString( 968, traderId );
    }

    public String getStockLoanTraderName() {
        return getString( 969 );
    }

    public void setStockLoanTraderName( String traderName ) {
        setString( 969, traderName );
    }

    public String getStockLoanContactNum() {
        return getString( 970 );
    }

    public void setStockLoanContactNum( String contactNum ) {
        setString( 970, contactNum );
    }

    public boolean isAcceptPartial() {
        // Only a stored value of exactly 1 reads as true, so a missing field (default 0) or a
        // stored 2 both give false.
        int value = getLongValueAsInt( 976, 0 );
        return value == 1;
    }

    public void setAcceptPartial( boolean acceptPartial ) {
        setLong( 976, acceptPartial ? 1 : 0 );
    }

    /**
     * An absent field reads as 1, so a message that never had a mode set reports "both" rather
     * than "auto".
     */
    public int getAutoManualLocateMode() {
        return getLongValueAsInt( 975, 1 );
    }

    public void setAutoManualLocateMode( int locateMode ) {
        // Any value other than 0 or 1 is stored as 1; for example, setAutoManualLocateMode(5) or
        // (-1) leaves isLocateModeBoth() true.
        if (locateMode != 1 && locateMode != 0)
            locateMode = 1;
        setLong( 975, locateMode );
    }

    public boolean isLocateModeAuto() {
        return (getAutoManualLocateMode() == 0);
    }

    public boolean isLocateModeBoth() {
        return (getAutoManualLocateMode() == 1);
    }

    public void setLocateModeAuto() {
        setAutoManualLocateMode( 0 );
    }

    public void setLocateModeBoth() {
        setAutoManualLocateMode( 1 );
    }

    public void setRequestedQuantity( int quantity ) {
        setLong( 22, quantity );
    }

    /**
     * Returns 0 when field 22 is absent, so an unset quantity cannot be told apart from an
     * explicit zero.
     */
    public int getRequestedQuantity() {
        return getLongValueAsInt( 22, 0 );
    }

    public void setAvailableQuantity( int quantity ) {
        setLong( 329, quantity );
    }

    /**
     * Like the requested quantity, this returns 0 when field 329 is missing.
     */
    public int getAvailableQuantity() {
        return getLongValueAsInt( 329, 0 );
    }

    /**
     * Set symbol for auto borrow
     *
     * @param symbol String to set symbol
     */
    public void setSymbol( String symbol ) {
        setString( 19, symbol );
    }

    /**
     * Get symbol for auto borrow
     *
     * @return String symbol
     */
    public String getSymbol() {
        return getString( 19 );
    }

    /**
     * set company id
     *
     * @param companyId
     */
    public void setCompanyId( int companyId ) {
        setLong( 4354, companyId );
    }

    /**
     * Despite its name, this takes no argument and reads field 4354 back as an int, returning 0
     * when it is absent.
     */
    public int setCompanyId() {
        return getLongValueAsInt( 4354, 0 );
    }

    /**
     * get tertiary account
     *
     * @return tertiary account
     */
    public String getTertiaryAccount() {
        return getString( 14135 );
    }

    /**
     * set tertiary account
     *
     * @param tertiaryAccnt
     */
    public void setTertiaryAccount( String tertiaryAccnt ) {
        setString( 14135, tertiaryAccnt );
    }

    /**
     * get client id
     *
     * @return client id
     */
    public String getClientID() {
        return getString( 261 );
    }

    /**
     * set client id
     *
     * @param clientID
     */
    public void setClientID( String clientID ) {
        setString( 261, clientID );
    }

    /**
     * set relm id
     *
     * @param relmID
     */
    public void setRelmID( String relmID ) {
        setString( 262, relmID );
    }

    /**
     * get relm id
     *
     * @return relm id
     */
    public String getRelmID() {
        return getString( 262 );
    }

    /**
     * Sets the locate ID of this message
     *
     * @param locateId
     */
    public void setLocateId( String locateId ) {
        setString( 983, locateId );
    }

    /**
     * Sets the original root locate ID referenced by this message
     *
     * @param locateId
     */
    public void setRootLocateId( String locateId ) {
        setString( 978, locateId );
    }

    /**
     * Sets a previous locate ID referenced by this message
     *
     * @param locateId
     */
    public void setPrevLocateId( String locateId ) {
        setString( 977, locateId );
    }

    /**
     * Gets the locate ID of this message
     *
     * @return locate ID
     */
    public String getLocateId() {
        return getString( 983 );
    }

    /**
     * Gets the original root locate ID referenced by this message
     *
     * @return root locate ID
     */
    public String getRootLocateId() {
        return getString( 978 );
    }

    /**
     * Gets a previous locate ID referenced by this message
     *
     * @return previous locate ID
     */
    public String getPrevLocateId() {
        return getString( 977 );
    }

    public void setStockLoanReferenceId( String loanReferenceId ) {
        setString( 984, loanReferenceId );
    }

    public String getStockLoanReferenceId() {
        return getString( 984 );
    }

    /**
     * Returns -1 when field 994 is missing or is not an OEFieldLong. This check goes through
     * findField and instanceof rather than getLong, so a field of another type yields -1 instead
     * of a cast failure.
     */
    public int getProviderID() {
        OEField providerID = findField( 994 );
        int returnProvider = -1;
        if (providerID instanceof OEFieldLong) {
            returnProvider = ((OEFieldLong) providerID).getInteger();
        }

        return returnProvider;
    }

    public void setProviderID( int provider ) {
        // The provider is written with replaceField and a new OEFieldLong rather than setLong,
        // unlike the other numeric setters.
        replaceField( new OEFieldLong( 994, provider ) );
    }

    /**
     * A null timestamp means the current time, because getGMTDateTimeString substitutes now for
     * null.
     */
    public void setResponseTime( Date timestamp ) {
        setString( 979, getGMTDateTimeString( timestamp ) );
    }

    /**
     * Stamps the response with the current time.
     */
    public void setResponseTime() {
        setResponseTime( null );
    }

    public String getResponseTime() {
        return getString( 979 );
    }

    public void setRequestTime( Date timestamp ) {
        setString( 973, getGMTDateTimeString( timestamp ) );
    }

    /**
     * Stamps the request with the current time.
     */
    public void setRequestTime() {
        setRequestTime( null );
    }

    public String getRequestTime() {
        return getString( 973 );
    }

    /**
     * Maps the code in field 985, ignoring case, to a label: "r" or "R" gives "Rebate", F gives
     * "Fee", G gives "General". Any other code, or an absent field, returns null.
     */
    public String getRateIndicatorString() {
        String rateIndString = null;
        String rateIndCode = getRateIndicatorCode();
        if (rateIndCode != null) {
            if (rateIndCode.equalsIgnoreCase( "R" )) {
                rateIndString = "Rebate";
            } else if (rateIndCode.equalsIgnoreCase( "F" )) {
                rateIndString = "Fee";
            } else if (rateIndCode.equalsIgnoreCase( "G" )) {
                rateIndString = "General";
            }
        }
        return rateIndString;
    }

    public String getRateIndicatorCode() {
        return getString( 985 );
    }

    public void setRateIndicatorCode( String rateIndCode ) {
        setString( 985, rateIndCode );
    }

    public String getRate() {
        return getString( 986 );
    }

    public void setRate( String rate ) {
        setString( 986, rate );
    }

    /**
     * Formats as year/month/day, 24-hour time and zone name, with the zone fixed to GMT so the
     * text does not depend on the host's local zone. A new SimpleDateFormat is built on each call,
     * so no formatter instance is shared between threads.
     */
    private String getGMTDateTimeString( Date timestamp ) {
        if (timestamp == null) {
            timestamp = GregorianCalendar.getInstance().getTime();
        }

        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss z" );
        sdf.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        return sdf.format( timestamp );
    }


    /**
     * getLong returns null for a missing field, in which case the caller's default is returned
     * unchanged.
     */
    private int getLongValueAsInt( int fieldId, int defaultValue ) {
        int value = defaultValue;
        OEFieldLong field = getLong( fieldId );
        if (field != null) {
            value = field.getDataAsInt();
        }
        return value;
    }
}
