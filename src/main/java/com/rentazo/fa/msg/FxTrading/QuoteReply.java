/*
 * Converts an exchange quote reply between typed fields and an OEMessage whose values sit under
 * numeric tags, using message type 1012. fromOEMessage keeps a reference to the source message and
 * reads each tag into a nullable wrapper field. toOEMessage writes the same fields back under the
 * same tags. Output comes two ways: toOEMessage() fills a fresh message from OEMessageFactory,
 * while getOeMessage() overwrites the message kept from the last read or setOeMessage call. The
 * getters and setters pass values through with no conversion or checks.
 */
package com.rentazo.fa.msg.FxTrading;

import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.msg.AbstractMessageObject;

/**
 * Communicates exchange quote to client
 *
 */
public class QuoteReply extends AbstractMessageObject {

    /**
     * Type id used when toOEMessage() creates a new message, and stamped onto the stored message
     * by getOeMessage.
     */
    public static final int MSG_ID = 1012;
    /**
     * The same object passed to fromOEMessage or setOeMessage, not a copy. getOeMessage writes
     * into it, so the caller's message changes too.
     */
    protected OEMessage oeMessage;

    /**
     * Wrapper types let every field hold null. fromOEMessage assigns each one from its tag on
     * every call, so no value survives from an earlier read.
     */
    protected String fxNeoQuoteId;
    protected Long snumber;
    protected Long connectId;
    protected Long action;
    protected Long anumber;
    protected Long ttype;
    protected String fxCcy;
    protected Double fxCcyAmount;
    protected String fxContraCcy;
    protected String tenor;
    protected Long exchange;
    protected String dest;
    protected String text;
    protected String tradingSessions;
    protected String settlementDate;
    protected Double fxSpotRate;
    protected String fxSpotRateSymbol;
    protected String fxSpotRateTerms;
    protected Double fxForwardPoints;
    protected Double fxLevelOneMarkup;
    protected Double fxLevelOneRate;
    protected Double fxLevelOneProfit;
    protected String fxLevelOneUser;
    protected String fxBaseCcy;
    protected Double fxBaseCcyAmount;
    protected Double fxBaseCcyRate;
    protected String fxBaseCcyRateSymbol;
    protected String fxBaseCcyRateTerms;
    protected String fxBaseSide;
    protected String fxQuoteExpiration;
    protected String fxBankQuoteId;
    protected Long pmPricingMask;
    protected String fxBankText;
    protected Long fxType;

    /**
     * Leaves every field null, including oeMessage. Use toOEMessage() for output, or call
     * setOeMessage first, because getOeMessage dereferences the stored message.
     */
    public QuoteReply() {}

    /**
     * Goes through fromOEMessage, so msg also becomes the stored oeMessage.
     */
    public QuoteReply(OEMessage msg) {
        fromOEMessage(msg);
    }

    @Override
    public void fromOEMessage(OEMessage msg) {
        oeMessage = msg;
        fxNeoQuoteId = getString(msg, 1128);
        snumber = getLong(msg, 49);
        connectId = getLong(msg, 51);
        action = getLong(msg, 25);
        anumber = getLong(msg, 60);
        ttype = getLong(msg, 26);
        fxCcy = getString(msg, 1100);
        fxCcyAmount = getDouble(msg, 1101);
        fxContraCcy = getString(msg, 1102);
        tenor = getString(msg, 1103);
        exchange = getLong(msg, 29);

        dest = getString(msg, 42);
        // Only this field is read through OEServerMessageFormatter rather than getString.
        // toOEMessage writes it back with setString, so a read followed by a write stores the
        // formatter's output under tag 45.
        text = OEServerMessageFormatter.formatMessage(msg, 45);
        tradingSessions = getString(msg, 214);
        // Same tag 1105 that QuoteRequest uses for its settlement date.
        settlementDate = getString(msg, 1105); // FXSettlementDate

        fxSpotRate = getDouble(msg, 1106);
        fxSpotRateSymbol = getString(msg, 1107);
        fxSpotRateTerms = getString(msg, 1108);

        fxForwardPoints = getDouble(msg, 1109);
        fxLevelOneMarkup = getDouble(msg, 1110);
        fxLevelOneRate = getDouble(msg, 1111);
        fxLevelOneProfit = getDouble(msg, 1112);
        fxLevelOneUser = getString(msg, 1113);

        fxBaseCcy = getString(msg, 1118);
        fxBaseCcyAmount = getDouble(msg, 1119);
        fxBaseCcyRate = getDouble(msg, 1120);
        fxBaseCcyRateSymbol = getString(msg, 1121);
        fxBaseCcyRateTerms = getString(msg, 1122);
        fxBaseSide = getString(msg, 1123);
        fxQuoteExpiration = getString(msg, 1125);

        fxBankQuoteId = getString(msg, 1126);
        pmPricingMask = getLong(msg, 1127);
        fxBankText = getString(msg, 1129);
        fxType = getLong(msg, 1133);
    }

    @Override
    public void toOEMessage(OEMessage msg) {
        setString(msg, 1128, fxNeoQuoteId);
        setLong(msg, 49, snumber);
        setLong(msg, 51, connectId);
        setLong(msg, 25, action);
        setLong(msg, 60, anumber);
        setLong(msg, 26, ttype);
        setString(msg, 1100, fxCcy);
        setDouble(msg, 1101, fxCcyAmount);
        setString(msg, 1102, fxContraCcy);
        setString(msg, 1103, tenor);
        setLong(msg, 29, exchange);

        setString(msg, 42, dest);
        setString(msg, 45, text);
        setString(msg, 214, tradingSessions);
        setString(msg, 1105, settlementDate); // FXSettlementDate

        setDouble(msg, 1106, fxSpotRate);
        setString(msg, 1107, fxSpotRateSymbol);
        setString(msg, 1108, fxSpotRateTerms);

        setDouble(msg, 1109, fxForwardPoints);
        setDouble(msg, 1110, fxLevelOneMarkup);
        setDouble(msg, 1111, fxLevelOneRate);
        setDouble(msg, 1112, fxLevelOneProfit);
        setString(msg, 1113, fxLevelOneUser);

        setString(msg, 1118, fxBaseCcy);
        setDouble(msg, 1119, fxBaseCcyAmount);
        setDouble(msg, 1120, fxBaseCcyRate);
        setString(msg, 1121, fxBaseCcyRateSymbol);
        setString(msg, 1122, fxBaseCcyRateTerms);
        setString(msg, 1123, fxBaseSide);
        setString(msg, 1125, fxQuoteExpiration);

        setString(msg, 1126, fxBankQuoteId);
        setLong(msg, 1127, pmPricingMask);
        setString(msg, 1129, fxBankText);
        setLong(msg, 1133, fxType);

    }

    /**
     * The local variable shadows the field, so the stored oeMessage is neither used nor changed.
     * Each call returns a new message already typed MSG_ID.
     */
    public OEMessage toOEMessage() {
        OEMessage oeMessage = OEMessageFactory.createOEMessage(MSG_ID);
        toOEMessage(oeMessage);
        return oeMessage;
    }

    /**
     * Writes the current field values into the stored message and then sets its type. A message
     * read under another type therefore comes back typed 1012. Needs a non-null oeMessage from the
     * OEMessage constructor, fromOEMessage or setOeMessage.
     */
    public OEMessage getOeMessage() {
        toOEMessage(oeMessage);
        oeMessage.setType(MSG_ID);
        return oeMessage;
    }

    /**
     * Only swaps the target of getOeMessage. The fields keep their current values, and their next
     * getOeMessage call writes them into this message.
     */
    public void setOeMessage(OEMessage oeMessage) {
        this.oeMessage = oeMessage;
    }

    public String getFxNeoQuoteId() {
        return fxNeoQuoteId;
    }

    public void setFxNeoQuoteId(String fxNeoQuoteId) {
        this.fxNeoQuoteId = fxNeoQuoteId;
    }

    public Long getSnumber() {
        return snumber;
    }

    public void setSnumber(Long snumber) {
        this.snumber = snumber;
    }

    public Long getConnectId() {
        return connectId;
    }

    public void setConnectId(Long connectId) {
        this.connectId = connectId;
    }

    public Long getAction() {
        return action;
    }

    public void setAction(Long action) {
        this.action = action;
    }

    public Long getAnumber() {
        return anumber;
    }

    public void setAnumber(Long anumber) {
        this.anumber = anumber;
    }

    public Long getTtype() {
        return ttype;
    }

    public void setTtype(Long ttype) {
        this.ttype = ttype;
    }

    public String getFxCcy() {
        return fxCcy;
    }

    public void setFxCcy(String fxCcy) {
        this.fxCcy = fxCcy;
    }

    public Double getFxCcyAmount() {
        return fxCcyAmount;
    }

    public void setFxCcyAmount(Double fxCcyAmount) {
        this.fxCcyAmount = fxCcyAmount;
    }

    public String getFxContraCcy() {
        return fxContraCcy;
    }

    public void setFxContraCcy(String fxContraCcy) {
        this.fxContraCcy = fxContraCcy;
    }

    public String getTenor() {
        return tenor;
    }

    public void setTenor(String tenor) {
        this.tenor = tenor;
    }

    public Long getExchange() {
        return exchange;
    }

    public void setExchange(Long exchange) {
        this.exchange = exchange;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    /**
     * After a read, this holds the formatter's result for tag 45, not the value getString would
     * give.
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    public String getTradingSessions() {
        return tradingSessions;
    }

    public void setTradingSessions(String tradingSessions) {
        this.tradingSessions = tradingSessions;
    }

    public String getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(String settlementDate) {
        this.settlementDate = settlementDate;
    }

    public Double getFxSpotRate() {
        return fxSpotRate;
    }

    public void setFxSpotRate(Double fxSpotRate) {
        this.fxSpotRate = fxSpotRate;
    }

    public String getFxSpotRateSymbol() {
        return fxSpotRateSymbol;
    }

    public void setFxSpotRateSymbol(String fxSpotRateSymbol) {
        this.fxSpotRateSymbol = fxSpotRateSymbol;
    }

    public String getFxSpotRateTerms() {
        return fxSpotRateTerms;
    }

    public void setFxSpotRateTerms(String fxSpotRateTerms) {
        this.fxSpotRateTerms = fxSpotRateTerms;
    }

    public Double getFxForwardPoints() {
        return fxForwardPoints;
    }

    public void setFxForwardPoints(Double fxForwardPoints) {
        this.fxForwardPoints = fxForwardPoints;
    }

    public Double getFxLevelOneMarkup() {
        return fxLevelOneMarkup;
    }

    public void setFxLevelOneMarkup(Double fxLevelOneMarkup) {
        this.fxLevelOneMarkup = fxLevelOneMarkup;
    }

    public Double getFxLevelOneRate() {
        return fxLevelOneRate;
    }

    public void setFxLevelOneRate(Double fxLevelOneRate) {
        this.fxLevelOneRate = fxLevelOneRate;
    }

    public Double getFxLevelOneProfit() {
        return fxLevelOneProfit;
    }

    public void setFxLevelOneProfit(Double fxLevelOneProfit) {
        this.fxLevelOneProfit = fxLevelOneProfit;
    }

    public String getFxLevelOneUser() {
        return fxLevelOneUser;
    }

    public void setFxLevelOneUser(String fxLevelOneUser) {
        this.fxLevelOneUser = fxLevelOneUser;
    }

    public String getFxBaseCcy() {
        return fxBaseCcy;
    }

    public void setFxBaseCcy(String fxBaseCcy) {
        this.fxBaseCcy = fxBaseCcy;
    }

    public Double getFxBaseCcyAmount() {
        return fxBaseCcyAmount;
    }

    public void setFxBaseCcyAmount(Double fxBaseCcyAmount) {
        this.fxBaseCcyAmount = fxBaseCcyAmount;
    }

    public Double getFxBaseCcyRate() {
        return fxBaseCcyRate;
    }

    public void setFxBaseCcyRate(Double fxBaseCcyRate) {
        this.fxBaseCcyRate = fxBaseCcyRate;
    }

    public String getFxBaseCcyRateSymbol() {
        return fxBaseCcyRateSymbol;
    }

    public void setFxBaseCcyRateSymbol(String fxBaseCcyRateSymbol) {
        this.fxBaseCcyRateSymbol = fxBaseCcyRateSymbol;
    }

    public String getFxBaseCcyRateTerms() {
        return fxBaseCcyRateTerms;
    }

    public void setFxBaseCcyRateTerms(String fxBaseCcyRateTerms) {
        this.fxBaseCcyRateTerms = fxBaseCcyRateTerms;
    }

    public String getFxBaseSide() {
        return fxBaseSide;
    }

    public void setFxBaseSide(String fxBaseSide) {
        this.fxBaseSide = fxBaseSide;
    }

    public String getFxQuoteExpiration() {
        return fxQuoteExpiration;
    }

    public void setFxQuoteExpiration(String fxQuoteExpiration) {
        this.fxQuoteExpiration = fxQuoteExpiration;
    }

    public String getFxBankQuoteId() {
        return fxBankQuoteId;
    }

    public void setFxBankQuoteId(String fxBankQuoteId) {
        this.fxBankQuoteId = fxBankQuoteId;
    }

    public Long getPmPricingMask() {
        return pmPricingMask;
    }

    public void setPmPricingMask(Long pmPricingMask) {
        this.pmPricingMask = pmPricingMask;
    }

    public String getFxBankText() {
        return fxBankText;
    }

    public void setFxBankText(String fxBankText) {
        this.fxBankText = fxBankText;
    }

    public Long getFxType() {
        return this.fxType;
    }

    /**
     * Spelled setFXType, unlike getFxType, but both use fxType, which maps to tag 1133.
     */
    public void setFXType(Long type) {
        this.fxType = type;
    }
}
