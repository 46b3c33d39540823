/*
 * Holds one message of type MSG_ID as typed fields and converts it to and from an OEMessage whose
 * values sit under numeric keys. fromOEMessage copies each keyed value into its field and
 * remembers the source message. The two toOEMessage forms write the same fields back, either into
 * a message the caller passes or into a fresh one built by OEMessageFactory. getOeMessage writes
 * the current fields into the remembered message and stamps its type, so a setter's change reaches
 * a message only when one of these write paths runs. FxTrade extends the class with side handling
 * and rate calculations over these fields.
 */
package com.rentazo.fa.msg.FxTrading;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.msg.AbstractMessageObject;

public class BookRequest extends AbstractMessageObject
{
    /**
     * Type id given to each message built by toOEMessage() and stamped by getOeMessage on the
     * remembered message.
     */
    public final static int MSG_ID = 23;

    /**
     * Message read by fromOEMessage or given to setOeMessage; it stays null after the no-argument
     * constructor until one of those runs, and getOeMessage needs it set.
     */
    protected OEMessage oeMessage;

    /**
     * Every field from here on is read and written under one fixed numeric key in fromOEMessage
     * and toOEMessage; boxed types let each field hold null.
     */
    protected Long action;
    protected Long ttype;
    protected Long exchange;
    protected String dest;
    protected Long snumber;
    protected Long connectId;
    protected Long anumber;
    protected Long messageTypeMask;
    protected String fxCcy;
    /**
     * Amount in fxCcy; FxTrade.calcLevelTwoFromMarkup multiplies or divides it by the level-two
     * rate to get fxContraAmount, and multiplies it by the level-two markup for profit.
     */
    protected Double fxCcyAmount;
    protected String fxContraCcy;
    /**
     * Overwritten by FxTrade.calcLevelTwoFromMarkup, which derives it from fxCcyAmount and
     * fxLevelTwoRate.
     */
    protected Double fxContraAmount;
    /**
     * FxTrade.getAllInRate negates the forward points when this value is found inside "TOD TN",
     * such as "TN".
     */
    protected String tenor;
    protected String settlementDate;
    protected Double fxSpotRate;
    /**
     * FxTrade.getFlags tests whether this symbol starts with the dealt currency to choose a row of
     * its lookup table.
     */
    protected String fxSpotRateSymbol;
    /**
     * FxTrade.getFlags treats null as "M", and "M" marks the first currency as the denominator.
     */
    protected String fxSpotRateTerms;
    protected Double fxForwardPoints;
    protected Double fxLevelOneMarkup;
    protected Double fxLevelOneRate;
    protected Double fxLevelOneProfit;
    protected String fxLevelOneUser;
    protected Double fxLevelTwoMarkup;
    protected Double fxLevelTwoRate;
    /**
     * Profit from the level-two markup; calcLevelTwoFromMarkup converts it into fxBaseCcy when
     * that differs from fxCcy.
     */
    protected Double fxLevelTwoProfit;
    protected String fxLevelTwoUser;
    protected String fxBaseCcy;
    protected Double fxBaseCcyAmount;
    protected Double fxBaseCcyRate;
    protected String fxBaseCcyRateSymbol;
    protected String fxBaseCcyRateTerms;
    protected String fxBaseSide;
    protected Double fxDealRate;
    protected String fxQuoteExpiration;
    protected String fxBankQuoteId;
    protected String fxNeoQuoteId;
    protected String tradingSessions;
    protected Double fxLevelTwoContraAmount;
    protected Double fxLevelOneContraAmount;
    protected Double fxDisplaySpotRate;
    protected Long fxType;

    /**
     * Leaves every field null, including oeMessage, so fields must be set before a write and a
     * message before getOeMessage.
     */
    public BookRequest()
    {
        super();
    }

    /**
     * Reads every keyed field at once and keeps the message reference for later write-backs by
     * getOeMessage.
     */
    public BookRequest(OEMessage oeMessage)
    {
        fromOEMessage(oeMessage);
    }

    @Override
    public void fromOEMessage(OEMessage oeMessage)
    {
        // Kept before reading so getOeMessage later writes back into this same instance.
        this.oeMessage = oeMessage;

        action = getLong(oeMessage, 25);
        ttype = getLong(oeMessage, 26);
        exchange = getLong(oeMessage, 29);
        dest = getString(oeMessage, 42);
        snumber = getLong(oeMessage, 49);
        connectId = getLong(oeMessage, 51);
        anumber = getLong(oeMessage, 60);
        messageTypeMask = getLong(oeMessage, 681);
        fxCcy = getString(oeMessage, 1100);
        fxCcyAmount = getDouble(oeMessage, 1101);
        fxContraCcy = getString(oeMessage, 1102);
        // fxContraAmount uses key 1104 and tenor uses 1103, so keys do not follow field order;
        // toOEMessage must pair each field with the same key or a round trip would swap values.
        fxContraAmount = getDouble(oeMessage, 1104);
        tenor = getString(oeMessage, 1103);
        settlementDate = getString(oeMessage, 1105);
        fxSpotRate = getDouble(oeMessage, 1106);
        fxSpotRateSymbol = getString(oeMessage, 1107);
        fxSpotRateTerms = getString(oeMessage, 1108);
        fxForwardPoints = getDouble(oeMessage, 1109);
        fxLevelOneMarkup = getDouble(oeMessage, 1110);
        fxLevelOneRate = getDouble(oeMessage, 1111);
        fxLevelOneProfit = getDouble(oeMessage, 1112);
        fxLevelOneUser = getString(oeMessage, 1113);
        fxLevelTwoMarkup = getDouble(oeMessage, 1114);
        fxLevelTwoRate = getDouble(oeMessage, 1115);
        fxLevelTwoProfit = getDouble(oeMessage, 1116);
        fxLevelTwoUser = getString(oeMessage, 1117);
        fxBaseCcy = getString(oeMessage, 1118);
        fxBaseCcyAmount = getDouble(oeMessage, 1119);
        fxBaseCcyRate = getDouble(oeMessage, 1120);
        fxBaseCcyRateSymbol = getString(oeMessage, 1121);
        fxBaseCcyRateTerms = getString(oeMessage, 1122);
        fxBaseSide = getString(oeMessage, 1123);
        fxDealRate = getDouble(oeMessage, 1124);
        fxQuoteExpiration = getString(oeMessage, 1125);
        fxBankQuoteId = getString(oeMessage, 1126);
        fxNeoQuoteId = getString(oeMessage, 1128);
        // Key 214 sits outside the 11xx run of the FX keys; its pairing with tradingSessions must
        // match the one in toOEMessage.
        tradingSessions = getString(oeMessage, 214);
        // Level two (1131) is read before level one (1130); only the key-to-field pairing matters,
        // not the order of the calls.
        fxLevelTwoContraAmount = getDouble(oeMessage, 1131);
        fxLevelOneContraAmount = getDouble(oeMessage, 1130);
        fxDisplaySpotRate = getDouble(oeMessage, 1132);
        fxType = getLong(oeMessage, 1133);
    }

    /**
     * Writes each field under the same key fromOEMessage reads, so reading a message and writing
     * it straight back puts the same values under the same keys; the message type is not touched
     * here.
     */
    @Override
    public void toOEMessage(OEMessage oeMessage)
    {
        setLong(oeMessage, 25, action);
        setLong(oeMessage, 26, ttype);
        setLong(oeMessage, 29, exchange);
        setString(oeMessage, 42, dest);
        setLong(oeMessage, 49, snumber);
        setLong(oeMessage, 51, connectId);
        setLong(oeMessage, 60, anumber);
        setLong(oeMessage, 681, messageTypeMask);
        setString(oeMessage, 1100, fxCcy);
        setDouble(oeMessage, 1101, fxCcyAmount);
        setString(oeMessage, 1102, fxContraCcy);
        // Mirrors the read side: 1104 for the contra amount, 1103 for the tenor.
        setDouble(oeMessage, 1104, fxContraAmount);
        setString(oeMessage, 1103, tenor);
        setString(oeMessage, 1105, settlementDate);
        setDouble(oeMessage, 1106, fxSpotRate);
        setString(oeMessage, 1107, fxSpotRateSymbol);
        setString(oeMessage, 1108, fxSpotRateTerms);
        setDouble(oeMessage, 1109, fxForwardPoints);
        setDouble(oeMessage, 1110, fxLevelOneMarkup);
        setDouble(oeMessage, 1111, fxLevelOneRate);
        setDouble(oeMessage, 1112, fxLevelOneProfit);
        setString(oeMessage, 1113, fxLevelOneUser);
        setDouble(oeMessage, 1114, fxLevelTwoMarkup);
        setDouble(oeMessage, 1115, fxLevelTwoRate);
        setDouble(oeMessage, 1116, fxLevelTwoProfit);
        setString(oeMessage, 1117, fxLevelTwoUser);
        setString(oeMessage, 1118, fxBaseCcy);
        setDouble(oeMessage, 1119, fxBaseCcyAmount);
        setDouble(oeMessage, 1120, fxBaseCcyRate);
        setString(oeMessage, 1121, fxBaseCcyRateSymbol);
        setString(oeMessage, 1122, fxBaseCcyRateTerms);
        setString(oeMessage, 1123, fxBaseSide);
        setDouble(oeMessage, 1124, fxDealRate);
        setString(oeMessage, 1125, fxQuoteExpiration);
        setString(oeMessage, 1126, fxBankQuoteId);
        setString(oeMessage, 1128, fxNeoQuoteId);
        // Same out-of-sequence key 214 as in fromOEMessage.
        setString(oeMessage, 214, tradingSessions);
        setDouble(oeMessage, 1131, fxLevelTwoContraAmount);
        setDouble(oeMessage, 1130, fxLevelOneContraAmount);
        setDouble(oeMessage, 1132, fxDisplaySpotRate);
        setLong(oeMessage, 1133, fxType);

    }

    /**
     * Builds a new message typed MSG_ID by the factory, then fills it; the remembered oeMessage is
     * left as it was.
     */
    public OEMessage toOEMessage()
    {
        OEMessage om = OEMessageFactory.createOEMessage(MSG_ID);
        toOEMessage(om);
        return om;
    }

    /**
     * Pushes the current field values into the remembered message instance rather than a new one,
     * then sets its type to MSG_ID, so setter changes made since fromOEMessage appear in it;
     * oeMessage must be set first.
     */
    public OEMessage getOeMessage()
    {
        toOEMessage(oeMessage);
        oeMessage.setType(MSG_ID);
        return oeMessage;
    }

    /**
     * Only swaps the reference and does not re-read fields, so a later getOeMessage overwrites
     * this message's keys with the current field values.
     */
    public void setOeMessage(OEMessage oeMessage)
    {
        this.oeMessage = oeMessage;
    }

    public Long getAction()
    {
        return action;
    }

    public void setAction(Long action)
    {
        this.action = action;
    }

    public Long getTtype()
    {
        return ttype;
    }

    /**
     * FxTrade caches the side string it derives from ttype the first time getSide runs with side
     * null, and this setter does not clear that cache.
     */
    public void setTtype(Long ttype)
    {
        this.ttype = ttype;
    }

    public Long getExchange()
    {
        return exchange;
    }

    public void setExchange(Long exchange)
    {
        this.exchange = exchange;
    }

    public String getDest()
    {
        return dest;
    }

    public void setDest(String dest)
    {
        this.dest = dest;
    }

    public Long getSnumber()
    {
        return snumber;
    }

    public void setSnumber(Long snumber)
    {
        this.snumber = snumber;
    }

    public Long getConnectId()
    {
        return connectId;
    }

    public void setConnectId(Long connectId)
    {
        this.connectId = connectId;
    }

    public Long getAnumber()
    {
        return anumber;
    }

    public void setAnumber(Long anumber)
    {
        this.anumber = anumber;
    }

    public Long getMessageTypeMask()
    {
        return messageTypeMask;
    }

    public void setMessageTypeMask(Long messageTypeMask)
    {
        this.messageTypeMask = messageTypeMask;
    }

    public String getFxCcy()
    {
        return fxCcy;
    }

    /**
     * FxTrade.getFlags matches fxSpotRateSymbol by prefix against this currency, and
     * calcLevelTwoFromMarkup compares it with fxBaseCcy to decide whether profit needs converting.
     */
    public void setFxCcy(String fxCcy)
    {
        this.fxCcy = fxCcy;
    }

    public Double getFxCcyAmount()
    {
        return fxCcyAmount;
    }

    public void setFxCcyAmount(Double fxCcyAmount)
    {
        this.fxCcyAmount = fxCcyAmount;
    }

    public String getFxContraCcy()
    {
        return fxContraCcy;
    }

    public void setFxContraCcy(String fxContraCcy)
    {
        this.fxContraCcy = fxContraCcy;
    }

    public Double getFxContraAmount()
    {
        return fxContraAmount;
    }

    public void setFxContraAmount(Double fxContraAmount)
    {
        this.fxContraAmount = fxContraAmount;
    }

    public String getTenor()
    {
        return tenor;
    }

    public void setTenor(String tenor)
    {
        this.tenor = tenor;
    }

    public String getSettlementDate()
    {
        return settlementDate;
    }

    public void setSettlementDate(String settlementDate)
    {
        this.settlementDate = settlementDate;
    }

    public Double getFxSpotRate()
    {
        return fxSpotRate;
    }

    public void setFxSpotRate(Double fxSpotRate)
    {
        this.fxSpotRate = fxSpotRate;
    }

    public String getFxSpotRateSymbol()
    {
        return fxSpotRateSymbol;
    }

    public void setFxSpotRateSymbol(String fxSpotRateSymbol)
    {
        this.fxSpotRateSymbol = fxSpotRateSymbol;
    }

    public String getFxSpotRateTerms()
    {
        return fxSpotRateTerms;
    }

    public void setFxSpotRateTerms(String fxSpotRateTerms)
    {
        this.fxSpotRateTerms = fxSpotRateTerms;
    }

    public Double getFxForwardPoints()
    {
        return fxForwardPoints;
    }

    /**
     * FxTrade.getAllInRate adds these points to the level-one rate, negated for tenors found in
     * "TOD TN".
     */
    public void setFxForwardPoints(Double fxForwardPoints)
    {
        this.fxForwardPoints = fxForwardPoints;
    }

    public Double getFxLevelOneMarkup()
    {
        return fxLevelOneMarkup;
    }

    public void setFxLevelOneMarkup(Double fxLevelOneMarkup)
    {
        this.fxLevelOneMarkup = fxLevelOneMarkup;
    }

    public Double getFxLevelOneRate()
    {
        return fxLevelOneRate;
    }

    public void setFxLevelOneRate(Double fxLevelOneRate)
    {
        this.fxLevelOneRate = fxLevelOneRate;
    }

    public Double getFxLevelOneProfit()
    {
        return fxLevelOneProfit;
    }

    public void setFxLevelOneProfit(Double fxLevelOneProfit)
    {
        this.fxLevelOneProfit = fxLevelOneProfit;
    }

    public String getFxLevelOneUser()
    {
        return fxLevelOneUser;
    }

    public void setFxLevelOneUser(String fxLevelOneUser)
    {
        this.fxLevelOneUser = fxLevelOneUser;
    }

    public Double getFxLevelTwoMarkup()
    {
        return fxLevelTwoMarkup;
    }

    public void setFxLevelTwoMarkup(Double fxLevelTwoMarkup)
    {
        this.fxLevelTwoMarkup = fxLevelTwoMarkup;
    }

    /**
     * Filled by FxTrade.calcLevelTwoFromMarkup as the level-one rate plus the signed forward
     * points plus the signed markup.
     */
    public Double getFxLevelTwoRate()
    {
        return fxLevelTwoRate;
    }

    public void setFxLevelTwoRate(Double fxLevelTwoRate)
    {
        this.fxLevelTwoRate = fxLevelTwoRate;
    }

    public Double getFxLevelTwoProfit()
    {
        return fxLevelTwoProfit;
    }

    public void setFxLevelTwoProfit(Double fxLevelTwoProfit)
    {
        this.fxLevelTwoProfit = fxLevelTwoProfit;
    }

    public String getFxLevelTwoUser()
    {
        return fxLevelTwoUser;
    }

    public void setFxLevelTwoUser(String fxLevelTwoUser)
    {
        this.fxLevelTwoUser = fxLevelTwoUser;
    }

    public String getFxBaseCcy()
    {
        return fxBaseCcy;
    }

    public void setFxBaseCcy(String fxBaseCcy)
    {
        this.fxBaseCcy = fxBaseCcy;
    }

    public Double getFxBaseCcyAmount()
    {
        return fxBaseCcyAmount;
    }

    public void setFxBaseCcyAmount(Double fxBaseCcyAmount)
    {
        this.fxBaseCcyAmount = fxBaseCcyAmount;
    }

    public Double getFxBaseCcyRate()
    {
        return fxBaseCcyRate;
    }

    /**
     * Used by calcLevelTwoFromMarkup to convert level-two profit from fxCcy into fxBaseCcy.
     */
    public void setFxBaseCcyRate(Double fxBaseCcyRate)
    {
        this.fxBaseCcyRate = fxBaseCcyRate;
    }

    public String getFxBaseCcyRateSymbol()
    {
        return fxBaseCcyRateSymbol;
    }

    public void setFxBaseCcyRateSymbol(String fxBaseCcyRateSymbol)
    {
        this.fxBaseCcyRateSymbol = fxBaseCcyRateSymbol;
    }

    public String getFxBaseCcyRateTerms()
    {
        return fxBaseCcyRateTerms;
    }

    public void setFxBaseCcyRateTerms(String fxBaseCcyRateTerms)
    {
        this.fxBaseCcyRateTerms = fxBaseCcyRateTerms;
    }

    public String getFxBaseSide()
    {
        return fxBaseSide;
    }

    public void setFxBaseSide(String fxBaseSide)
    {
        this.fxBaseSide = fxBaseSide;
    }

    public Double getFxDealRate()
    {
        return fxDealRate;
    }

    public void setFxDealRate(Double fxDealRate)
    {
        this.fxDealRate = fxDealRate;
    }

    public String getFxQuoteExpiration()
    {
        return fxQuoteExpiration;
    }

    public void setFxQuoteExpiration(String fxQuoteExpiration)
    {
        this.fxQuoteExpiration = fxQuoteExpiration;
    }

    public String getFxBankQuoteId()
    {
        return fxBankQuoteId;
    }

    public void setFxBankQuoteId(String fxBankQuoteId)
    {
        this.fxBankQuoteId = fxBankQuoteId;
    }

    public String getFxNeoQuoteId()
    {
        return fxNeoQuoteId;
    }

    public void setFxNeoQuoteId(String fxNeoQuoteId)
    {
        this.fxNeoQuoteId = fxNeoQuoteId;
    }

    public String getTradingSessions()
    {
        return tradingSessions;
    }

    public void setTradingSessions(String tradingSessions)
    {
        this.tradingSessions = tradingSessions;
    }

    public Double getFxLevelTwoContraAmount()
    {
        return fxLevelTwoContraAmount;
    }

    public void setFxLevelTwoContraAmount(Double fxLevelTwoContraAmount)
    {
        this.fxLevelTwoContraAmount = fxLevelTwoContraAmount;
    }

    public Double getFxLevelOneContraAmount()
    {
        return fxLevelOneContraAmount;
    }

    public void setFxLevelOneContraAmount(Double fxLevelOneContraAmount)
    {
        this.fxLevelOneContraAmount = fxLevelOneContraAmount;
    }

    public Double getFxDisplaySpotRate()
    {
        return fxDisplaySpotRate;
    }

    public void setFxDisplaySpotRate(Double fxDisplaySpotRate)
    {
        this.fxDisplaySpotRate = fxDisplaySpotRate;
    }

    public Long getFxType()
    {
        return fxType;
    }

    /**
     * Spelled with a capital FX, unlike getFxType, so callers must use this exact name to set the
     * value.
     */
    public void setFXType(Long fxType)
    {
        this.fxType = fxType;
    }

}
