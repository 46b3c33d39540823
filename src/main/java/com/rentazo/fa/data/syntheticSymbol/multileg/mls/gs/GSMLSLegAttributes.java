/*
 * Holds one leg of a multi-leg spread as read from JSON, with each setter bound by @JsonSetter to
 * a key such as "Side", "Ratio" or "PXMult1". Unknown keys are ignored on read, and null fields
 * are left out when the object is written. Most setters store the value as given, but setSide
 * upper-cases it. The two boolean getters turn a missing value into a default. GSMLSSpread holds a
 * list of these under its "leg" key.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.gs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true) 

public class GSMLSLegAttributes {

	/**
	 * setSide upper-cases this, so "buy" and "Buy" both become "BUY", the same spelling as the BUY
	 * constant in JPMMLSConstants.
	 */
	private String side;
	private Double qtyRatio;
	private String symbolName;
    private String symbolSubscribe;
    private String symbol;
	private GSMLSExchange exchange;
	private Integer instrumentType;
	private String ccy;
	private String subAccount;
	private String refId;
	/**
	 * Boxed so that a missing key stays null; isPrimaryLeg turns that null into a default.
	 */
	private Boolean primaryLeg;
	private Double priceMult1;
	private Double priceMult2;
	/**
	 * Kept as a string, unlike the two Double price multipliers above it.
	 */
	private String fxRate;
	private Integer maxLeggedQty;
	private Integer displayQty;
	/**
	 * Boxed for the same reason as primaryLeg, but isComplete defaults the other way.
	 */
	private Boolean complete;
	private String style;

	public String getSide() {
		return side;
	}

	@JsonSetter("Side")
	public void setSide(String side) {
		// Null passes through unchanged, because calling toUpperCase on it would throw.
		if (side != null) {
			side = side.toUpperCase();
		}
		this.side = side;
	}

	public Double getQtyRatio() {
		return qtyRatio;
	}

	@JsonSetter("Ratio")
	public void setQtyRatio(Double qtyRatio) {
		this.qtyRatio = qtyRatio;
	}

	public String getSymbolName() {
		return symbolName;
	}

	@JsonSetter("SymbolDisplay")
	public void setSymbolName(String symbolName) {
		this.symbolName = symbolName;
	}
	
    public String getSymbolSubscribe() {
        return symbolSubscribe;
    }

    @JsonSetter("SymbolSubscribe")
    public void setSymbolSubscribe(String symbolSubscribe) {
        this.symbolSubscribe = symbolSubscribe;
    }
    
    public String getSymbol() {
        return symbol;
    }

    @JsonSetter("SYMBOL")
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
	
	public GSMLSExchange getExchange() {
		return exchange;
	}

	@JsonSetter("Exchange")
	public void setExchange(GSMLSExchange exchange) {
		this.exchange = exchange;
	}

	public Integer getInstrumentType() {
		return instrumentType;
	}

	@JsonSetter("InstrumentType")
	public void setInstrumentType(Integer instrumentType) {
		this.instrumentType = instrumentType;
	}

	public String getCcy() {
		return ccy;
	}

	@JsonSetter("Ccy")
	public void setCcy(String ccy) {
		this.ccy = ccy;
	}

	public String getSubAccount() {
		return subAccount;
	}

	@JsonSetter("Sub_Acct")
	public void setSubAccount(String subAccount) {
		this.subAccount = subAccount;
	}

	public String getRefId() {
		return refId;
	}

	@JsonSetter("Ref_ID")
	public void setRefId(String refId) {
		this.refId = refId;
	}

	/**
	 * A null value, from an absent or null PrimaryLeg key, reads as false, so a leg is primary
	 * only when sent with true.
	 */
	public boolean isPrimaryLeg() {
		return primaryLeg == null ? false : primaryLeg;
	}

	@JsonSetter("PrimaryLeg")
	public void setPrimaryLeg(Boolean primaryLeg) {
		this.primaryLeg = primaryLeg;
	}

	public Double getPriceMult1() {
		return priceMult1;
	}

	@JsonSetter("PXMult1")
	public void setPriceMult1(Double priceMult1) {
		this.priceMult1 = priceMult1;
	}

	public Double getPriceMult2() {
		return priceMult2;
	}

	@JsonSetter("PXMult2")
	public void setPriceMult2(Double priceMult2) {
		this.priceMult2 = priceMult2;
	}

	public String getFxRate() {
		return fxRate;
	}

	@JsonSetter("FX_Rate")
	public void setFxRate(String fxRate) {
		this.fxRate = fxRate;
	}

	public Integer getMaxLeggedQty() {
		return maxLeggedQty;
	}

	@JsonSetter("MaxLeggedQty")
	public void setMaxLeggedQty(Integer maxLeggedQty) {
		this.maxLeggedQty = maxLeggedQty;
	}

	public Integer getDisplayQty() {
		return displayQty;
	}

	@JsonSetter("DispQty")
	public void setDisplayQty(Integer displayQty) {
		this.displayQty = displayQty;
	}

	/**
	 * A null value reads as true, so a leg is incomplete only when Complete is explicitly false.
	 */
	public boolean isComplete() {
		return complete == null ? true : complete;
	}

	@JsonSetter("Complete")
	public void setComplete(Boolean complete) {
		this.complete = complete;
	}

	public String getStyle() {
		return style;
	}

	@JsonSetter("Style")
	public void setStyle(String style) {
		this.style = style;
	}
}
