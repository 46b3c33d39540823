/*
 * BookReply maps one flat message, whose fields are addressed by numeric tags, onto typed Java
 * fields and back. fromOEMessage reads each tag through the inherited getString, getLong and
 * getDouble helpers, and keeps the source message. toOEMessage writes the same values back under
 * the same tags through the matching set helpers. A message can come out in one of two ways. The
 * first is a fresh one from OEMessageFactory stamped with MSG_ID. The second reuses the stored
 * message: its fields are overwritten and its type is set to MSG_ID. The second way needs a stored
 * message, which the OEMessage constructor, fromOEMessage or setOeMessage supplies.
 */
package com.rentazo.fa.msg.FxTrading;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.msg.AbstractMessageObject;

public class BookReply extends AbstractMessageObject {

	/**
	 * Type number given to every message this class produces, both in toOEMessage() and in
	 * getOeMessage(). Changing it changes what receivers see as the message type.
	 */
	public static final int MSG_ID = 23;
	
	/**
	 * Message last read in or set. getOeMessage writes the current field values into this same
	 * object, so whoever passed it in sees those changes.
	 */
	protected OEMessage oeMessage;
	/**
	 * Every value field uses a boxed type, so it can hold null. What a getter returns for a tag
	 * absent from the message is decided by the inherited helpers, not here.
	 */
	protected String orderIdClient;
	protected Long action;
	protected Long exchange;
	protected String dest;
	protected Long anumber;
	protected Long ttype;
	protected Long messageTypeMask;
	protected String fxCcy;
	protected Double fxCcyAmount;
	protected String fxContraCcy;
	protected Double fxContraAmount;
	protected String tenor;
	protected String settlementDate;
	protected Double fxSpotRate;
	protected String fxSpotRateSymbol;
	protected String fxSpotRateTerms;
	protected Double fxForwardPoints;
	protected Double fxLevelOneMarkup;
	protected Double fxLevelOneRate;
	protected Double fxLevelOneProfit;
	protected String fxLevelOneUser;
	protected Double fxLevelTwoMarkup;
	protected Double fxLevelTwoRate;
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
	protected Long pmPricingMask;
	protected String fxNeoQuoteId;
	protected String tradingSessions;
	protected Double fxLevelTwoContraAmount;
	protected Double fxLevelOneContraAmount;
	protected Double fxDisplaySpotRate;
	protected Long fxType;

	/**
	 * Leaves every value field unset. The fields are meant to be filled by setters before a
	 * message is built with toOEMessage().
	 */
	public BookReply() {
		super();
	}
	
	/**
	 * Delegates to fromOEMessage, so the object keeps a reference to msg and does not copy it.
	 */
	public BookReply(OEMessage msg) {
		fromOEMessage(msg);
	}
	
    @Override
	public void fromOEMessage(OEMessage msg) {
		// Stored first so that getOeMessage can later write back into this same message.
		oeMessage = msg;		
		orderIdClient = getString(msg, 17);
		action = getLong(msg, 25);
		exchange = getLong(msg, 29);
		dest = getString(msg, 42);
		anumber = getLong(msg, 60);
		ttype = getLong(msg, 26);
		messageTypeMask = getLong(msg, 681);
		fxCcy = getString(msg, 1100);
		fxCcyAmount = getDouble(msg, 1101);
		fxContraCcy = getString(msg, 1102);
		// The contra amount sits under tag 1104 and the tenor under 1103, so the tags do not
		// follow field order. Each read stands alone, so the order of these lines does not matter.
		fxContraAmount = getDouble(msg, 1104);
		tenor = getString(msg, 1103);
		settlementDate = getString(msg, 1105);
		fxSpotRate = getDouble(msg, 1106);
		fxSpotRateSymbol = getString(msg, 1107);
		fxSpotRateTerms = getString(msg, 1108);
		fxForwardPoints = getDouble(msg, 1109);
		fxLevelOneMarkup = getDouble(msg, 1110);
		fxLevelOneRate = getDouble(msg, 1111);
		fxLevelOneProfit = getDouble(msg, 1112);
		fxLevelOneUser = getString(msg, 1113);
		fxLevelTwoMarkup = getDouble(msg, 1114);
		fxLevelTwoRate = getDouble(msg, 1115);
		fxLevelTwoProfit = getDouble(msg, 1116);
		fxLevelTwoUser = getString(msg, 1117);
		fxBaseCcy = getString(msg, 1118);
		fxBaseCcyAmount = getDouble(msg, 1119);
		fxBaseCcyRate = getDouble(msg, 1120);
		fxBaseCcyRateSymbol = getString(msg, 1121);
		fxBaseCcyRateTerms = getString(msg, 1122);
		fxBaseSide = getString(msg, 1123);
		fxDealRate = getDouble(msg, 1124);
		fxQuoteExpiration = getString(msg, 1125);
		fxBankQuoteId = getString(msg, 1126);
		pmPricingMask = getLong(msg, 1127);
		fxNeoQuoteId = getString(msg, 1128);
		// The trading sessions value comes from tag 214, outside the 1100 to 1133 block used by
		// most FX fields.
		tradingSessions = getString(msg, 214);
		// Level two contra amount uses 1131 and level one uses 1130. These are the reverse of the
		// order the fields are declared in.
		fxLevelTwoContraAmount = getDouble(msg, 1131);
		fxLevelOneContraAmount = getDouble(msg, 1130);
		fxDisplaySpotRate = getDouble(msg, 1132);
		fxType = getLong(msg, 1133);
	}

    @Override
	public void toOEMessage(OEMessage msg) {
		setString(msg, 17, orderIdClient);
		setLong(msg, 25, action);
		setLong(msg, 29, exchange);
		setString(msg, 42, dest);
		setLong(msg, 60, anumber);
		setLong(msg, 26, ttype);
		setLong(msg, 681, messageTypeMask);
		setString(msg, 1100, fxCcy);
		setDouble(msg, 1101, fxCcyAmount);
		setString(msg, 1102, fxContraCcy);
		setDouble(msg, 1104, fxContraAmount);
		setString(msg, 1103, tenor);
		setString(msg, 1105, settlementDate);
		setDouble(msg, 1106, fxSpotRate);
		setString(msg, 1107, fxSpotRateSymbol);
		setString(msg, 1108, fxSpotRateTerms);
		setDouble(msg, 1109, fxForwardPoints);
		setDouble(msg, 1110, fxLevelOneMarkup);
		setDouble(msg, 1111, fxLevelOneRate);
		setDouble(msg, 1112, fxLevelOneProfit);
		setString(msg, 1113, fxLevelOneUser);
		setDouble(msg, 1114, fxLevelTwoMarkup);
		setDouble(msg, 1115, fxLevelTwoRate);
		setDouble(msg, 1116, fxLevelTwoProfit);
		setString(msg, 1117, fxLevelTwoUser);
		setString(msg, 1118, fxBaseCcy);
		setDouble(msg, 1119, fxBaseCcyAmount);
		setDouble(msg, 1120, fxBaseCcyRate);
		setString(msg, 1121, fxBaseCcyRateSymbol);
		setString(msg, 1122, fxBaseCcyRateTerms);
		setString(msg, 1123, fxBaseSide);
		setDouble(msg, 1124, fxDealRate);
		setString(msg, 1125, fxQuoteExpiration);
		setString(msg, 1126, fxBankQuoteId);
		setLong(msg, 1127, pmPricingMask);
		setString(msg, 1128, fxNeoQuoteId);
		// Must stay tag 214 to mirror the read in fromOEMessage.
		setString(msg, 214, tradingSessions);
		setDouble(msg, 1131, fxLevelTwoContraAmount);
		setDouble(msg, 1130, fxLevelOneContraAmount);
		setDouble(msg, 1132, fxDisplaySpotRate);
		setLong(msg, 1133, fxType);
	}

    public OEMessage toOEMessage() {
		// The factory builds the message with type MSG_ID before any fields are written. The
		// stored oeMessage is neither used nor changed.
		OEMessage msg = OEMessageFactory.createOEMessage(MSG_ID);
		toOEMessage(msg);
		return msg;
    }

    /**
     * First copies the current field values into the stored message, then forces its type to
     * MSG_ID. A message read in under another type therefore leaves as type 23. If nothing was
     * stored, the call fails with a NullPointerException at the latest when setType runs.
     */
    public OEMessage getOeMessage() {
		toOEMessage(oeMessage);
		oeMessage.setType(MSG_ID);
    	return oeMessage;
    } 
    
	/**
	 * Only swaps the target message. The value fields are not re-read from it, so a later
	 * getOeMessage overwrites its tags with the current values.
	 */
	public void setOeMessage(OEMessage oeMessage) {
		this.oeMessage = oeMessage;
	}

	/**
	 * Value of tag 17, also written back under tag 17.
	 */
	public String getOrderIdClient() {
		return orderIdClient;
	}

	public void setOrderIdClient(String orderIdClient) {
		this.orderIdClient = orderIdClient;
	}

	/**
	 * Value of tag 25.
	 */
	public Long getAction() {
		return action;
	}

	public void setAction(Long action) {
		this.action = action;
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
	 * Value of tag 60.
	 */
	public Long getAnumber() {
		return anumber;
	}

	public void setAnumber(Long anumber) {
		this.anumber = anumber;
	}

	/**
	 * Value of tag 26.
	 */
	public Long getTtype() {
		return ttype;
	}

	public void setTtype(Long ttype) {
		this.ttype = ttype;
	}

	/**
	 * Value of tag 681.
	 */
	public Long getMessageTypeMask() {
		return messageTypeMask;
	}

	public void setMessageTypeMask(Long messageTypeMask) {
		this.messageTypeMask = messageTypeMask;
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

	public void setFxContraAmount(Double fxContraAmount) {
		this.fxContraAmount = fxContraAmount;
	}

	/**
	 * Value of tag 1103, held as a string exactly as read.
	 */
	public String getTenor() {
		return tenor;
	}

	public void setTenor(String tenor) {
		this.tenor = tenor;
	}

	/**
	 * Value of tag 1105, kept as a string. No date parsing happens in this class.
	 */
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

	/**
	 * Value of tag 1109.
	 */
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

	public Double getFxLevelTwoMarkup() {
		return fxLevelTwoMarkup;
	}

	public void setFxLevelTwoMarkup(Double fxLevelTwoMarkup) {
		this.fxLevelTwoMarkup = fxLevelTwoMarkup;
	}

	public Double getFxLevelTwoRate() {
		return fxLevelTwoRate;
	}

	public void setFxLevelTwoRate(Double fxLevelTwoRate) {
		this.fxLevelTwoRate = fxLevelTwoRate;
	}

	public Double getFxLevelTwoProfit() {
		return fxLevelTwoProfit;
	}

	public void setFxLevelTwoProfit(Double fxLevelTwoProfit) {
		this.fxLevelTwoProfit = fxLevelTwoProfit;
	}

	public String getFxLevelTwoUser() {
		return fxLevelTwoUser;
	}

	public void setFxLevelTwoUser(String fxLevelTwoUser) {
		this.fxLevelTwoUser = fxLevelTwoUser;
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

	/**
	 * Value of tag 1124.
	 */
	public Double getFxDealRate() {
		return fxDealRate;
	}

	public void setFxDealRate(Double fxDealRate) {
		this.fxDealRate = fxDealRate;
	}

	/**
	 * Value of tag 1125, kept as a string with no time parsing here.
	 */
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

	/**
	 * Value of tag 1127.
	 */
	public Long getPmPricingMask() {
		return pmPricingMask;
	}

	public void setPmPricingMask(Long pmPricingMask) {
		this.pmPricingMask = pmPricingMask;
	}

	/**
	 * Value of tag 1128.
	 */
	public String getFxNeoQuoteId() {
		return fxNeoQuoteId;
	}

	public void setFxNeoQuoteId(String fxNeoQuoteId) {
		this.fxNeoQuoteId = fxNeoQuoteId;
	}

	/**
	 * Value of tag 214.
	 */
	public String getTradingSessions() {
		return tradingSessions;
	}

	public void setTradingSessions(String tradingSessions) {
		this.tradingSessions = tradingSessions;
	}

	/**
	 * Value of tag 1131.
	 */
	public Double getFxLevelTwoContraAmount() {
		return fxLevelTwoContraAmount;
	}

	public void setFxLevelTwoContraAmount(Double fxLevelTwoContraAmount) {
		this.fxLevelTwoContraAmount = fxLevelTwoContraAmount;
	}

	/**
	 * Value of tag 1130.
	 */
	public Double getFxLevelOneContraAmount() {
		return fxLevelOneContraAmount;
	}

	public void setFxLevelOneContraAmount(Double fxLevelOneContraAmount) {
		this.fxLevelOneContraAmount = fxLevelOneContraAmount;
	}

	/**
	 * Value of tag 1132.
	 */
	public Double getFxDisplaySpotRate() {
		return fxDisplaySpotRate;
	}

	public void setFxDisplaySpotRate(Double fxDisplaySpotRate) {
		this.fxDisplaySpotRate = fxDisplaySpotRate;
	}

	/**
	 * Value of tag 1133, read in fromOEMessage and written by toOEMessage.
	 */
	public Long getFxType() {
		return fxType;
	}

	/**
	 * Sets the value that toOEMessage stores under tag 1133. The method name is spelled setFXType
	 * while the getter is getFxType.
	 */
	public void setFXType(Long fxType) {
		this.fxType = fxType;
	}

}
