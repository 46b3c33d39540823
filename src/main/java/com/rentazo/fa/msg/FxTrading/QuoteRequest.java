/*
 * Converts a client quote request between typed fields and an OEMessage with numeric tags, using
 * message type 1010. It follows the same pattern as QuoteReply: fromOEMessage keeps the source
 * message and fills the fields, toOEMessage writes them back under the same tags, toOEMessage()
 * builds a fresh typed message, and getOeMessage overwrites the stored one. The shared fields use
 * the same tags as in QuoteReply. The request also carries a contra amount under tag 1104, which
 * QuoteReply neither reads nor writes.
 */
package com.rentazo.fa.msg.FxTrading;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.msg.AbstractMessageObject;

/**
 * Informs exchange of request from client
 *
 */
public class QuoteRequest extends AbstractMessageObject {

    /**
     * Type id for new messages from toOEMessage() and for the type stamped on the stored message
     * in getOeMessage.
     */
    public static final int MSG_ID = 1010;
    protected OEMessage oeMessage;

    protected String fxNeoQuoteId;
    protected Long action;
    protected Long ttype;
    protected Long snumber;
    protected Long connectId;
    protected Long anumber;
    protected String fxCcy;
    protected Double fxCcyAmount;
    protected String fxContraCcy;
    /**
     * Read from and written to tag 1104, a tag QuoteReply does not use.
     */
    protected Double fxContraAmount;
    protected String tenor;
    protected String settlementDate;

    /**
     * All fields, oeMessage included, start null, so getOeMessage needs setOeMessage to be called
     * first.
     */
    public QuoteRequest() {}

    public QuoteRequest(OEMessage msg) {
        fromOEMessage(msg);
    }

    @Override
    public void fromOEMessage(OEMessage msg) {
        oeMessage = msg;
        fxNeoQuoteId = getString(msg, 1128);
        action = getLong(msg, 25);
        ttype = getLong(msg, 26);
        snumber = getLong(msg, 49);
        connectId = getLong(msg, 51);
        anumber = getLong(msg, 60);
        fxCcy = getString(msg, 1100);
        fxCcyAmount = getDouble(msg, 1101);
        fxContraCcy = getString(msg, 1102);
        fxContraAmount = getDouble(msg, 1104);
        tenor = getString(msg, 1103);
        settlementDate = getString(msg, 1105);
    }

    @Override
    public void toOEMessage(OEMessage msg) {
        setString(msg, 1128, fxNeoQuoteId);
        setLong(msg, 25, action);
        setLong(msg, 26, ttype);
        setLong(msg, 49, snumber);
        setLong(msg, 51, connectId);
        setLong(msg, 60, anumber);
        setString(msg, 1100, fxCcy);
        setDouble(msg, 1101, fxCcyAmount);
        setString(msg, 1102, fxContraCcy);
        setDouble(msg, 1104, fxContraAmount);
        setString(msg, 1103, tenor);
        setString(msg, 1105, settlementDate);
    }

    /**
     * The local variable shadows the field, so the stored message stays untouched and a new
     * message of type MSG_ID is returned.
     */
    public OEMessage toOEMessage() {
        OEMessage oeMessage = OEMessageFactory.createOEMessage(MSG_ID);
        toOEMessage(oeMessage);
        return oeMessage;
    }

    /**
     * Mutates the stored message in place and forces its type to 1010. It needs oeMessage to be
     * non-null.
     */
    public OEMessage getOeMessage() {
        toOEMessage(oeMessage);
        oeMessage.setType(MSG_ID);
        return oeMessage;
    }

    /**
     * Changes only where getOeMessage writes. Call fromOEMessage instead if the fields should be
     * loaded from this message.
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

    public Long getAction() {
        return action;
    }

    public void setAction(Long action) {
        this.action = action;
    }

    public Long getTtype() {
        return ttype;
    }

    public void setTtype(Long ttype) {
        this.ttype = ttype;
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

    public Long getAnumber() {
        return anumber;
    }

    public void setAnumber(Long anumber) {
        this.anumber = anumber;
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

    public Double getFxContraAmount() {
        return fxContraAmount;
    }

    public void setFxContraAmount(Double fxContraCcyAmount) {
        this.fxContraAmount = fxContraCcyAmount;
    }

    public String getTenor() {
        return tenor;
    }

    public void setTenor(String tenor) {
        this.tenor = tenor;
    }

    public String getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(String settlementDate) {
        this.settlementDate = settlementDate;
    }
}
