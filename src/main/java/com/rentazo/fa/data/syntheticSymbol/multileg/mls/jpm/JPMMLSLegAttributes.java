/*
 * Holds one leg of a JPM multi-leg spread in the form Jackson maps it from JSON. Every value is
 * kept as a String except the symbol object, so the futures provider's getAttrValue does the
 * numeric typing. @JsonSetter names bind the JSON keys, several of which differ from the field
 * names, such as Price Ratio binding pxMulti1 and Coefficient binding pxMulti2. Unknown JSON keys
 * are ignored on read, and null fields are left out when written.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSLegSymbol;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JPMMLSLegAttributes {
    private String side;
    private String ratio;
    /**
     * Bound from the symbolDropdown key as an MLSLegSymbol object; the provider uses symbolName
     * instead when building the spread.
     */
    private MLSLegSymbol symbol;
    /**
     * Filled from SymbolDisplay, and copied by the provider into both the SYMBOL and SymbolDisplay
     * attributes.
     */
    private String symbolName;
    private String symbolSubscribe;
    private String exchange;
    private String description;
    private String leadLeg;
    /**
     * pxMulti1 and pxMulti2 arrive from Price Ratio and Coefficient as text and are parsed later
     * by getAttrValue.
     */
    private String pxMulti1;
    private String pxMulti2;
    private String quoteMulti;
    /**
     * The FX rate is passed to the spread unparsed, as the String it arrived as.
     */
    private String fxRate;
    private String ccy;
    private String subAccount;
    private String refId;
    private String maxCancels;
    private String childOrderType;
    private String position;
    private String speculateType;
    private String dependentCcy;
    private String ccyPricingFactor;
    /**
     * optionPos, underlierPos and instrumentType are copied only when non-empty, unlike most other
     * leg fields, which are copied when non-null.
     */
    private String optionPos;
    private String underlierPos;
    private String instrumentType;

    public String getSide() { return side; }

    @JsonSetter("Side")
    public void setSide(String side){ this.side = side; }

    public String getRatio() { return ratio; }

    @JsonSetter("Ratio")
    public void setRatio(String ratio){ this.ratio = ratio; }

    public MLSLegSymbol getSymbol() { return symbol; }

    @JsonSetter("symbolDropdown")
    public void setSymbol(MLSLegSymbol symbol){ this.symbol = symbol; }

    public String getSymbolName() { return symbolName; }

    @JsonSetter("SymbolDisplay")
    public void setSymbolName(String symbolName){ this.symbolName = symbolName; }

    public String getExchange() { return exchange; }

    public void setExchange(String exchange){ this.exchange = exchange; }

    public String getDescription() { return description; }

    public void setDescription(String description){ this.description = description; }

    public String getInstrumentType() { return this.instrumentType; }

    @JsonSetter("InstrumentType")
    public void setInstrumentType(String instrumentType){ this.instrumentType = instrumentType; }

    public String getLeadLeg() { return leadLeg; }

    @JsonSetter("LeadingLeg")
    public void setleadLeg(String leadLeg){ this.leadLeg = leadLeg; }

    public String getPxMulti1() { return pxMulti1; }

    @JsonSetter("Price Ratio")
    public void setPxMulti1(String pxMulti1){ this.pxMulti1 = pxMulti1; }

    public String getPxMulti2() { return pxMulti2; }

    @JsonSetter("Coefficient")
    public void setPxMulti2(String pxMulti2){ this.pxMulti2 = pxMulti2; }

    public String getQuoteMulti() { return quoteMulti; }

    @JsonSetter("Display_Multiplier")
    public void setQuoteMulti(String quoteMulti){ this.quoteMulti = quoteMulti; }

    public String getFxRate() { return fxRate; }

    @JsonSetter("FX_Rate")
    public void setFxRate(String fxRate){ this.fxRate = fxRate; }

    public String getCcy() { return ccy; }

    @JsonSetter("Ccy")
    public void setCcy(String ccy){ this.ccy = ccy; }

    public String getSymbolSubscribe() { return symbolSubscribe; }

    /**
     * The setter name differs from the field, but the annotation still binds the SymbolSubscribe
     * key to symbolSubscribe.
     */
    @JsonSetter("SymbolSubscribe")
    public void setSubscription(String symbolSubscribe) { this.symbolSubscribe = symbolSubscribe; }

    public String getSubAccount() { return subAccount; }

    /**
     * Holds the raw sub-account name; the provider swaps it for a display name when a matching
     * SubAccount exists.
     */
    @JsonSetter("Sub_Acct")
    public void setSubAccount(String subAccount) { this.subAccount = subAccount; }

    public String getRefId() { return refId; }

    @JsonSetter("Ref_ID")
    public void setRefId(String refId) { this.refId = refId; }

    public String getMaxCancels() { return maxCancels; }

    /**
     * Max_Cxls is copied into the spread as text when present; a new leg instead gets an empty
     * string from addDestDefaultLegAttrs.
     */
    @JsonSetter("Max_Cxls")
    public void setMaxCancels(String maxCancels) { this.maxCancels = maxCancels; }

    public String getPosition() { return position; }

    @JsonSetter("Position")
    public void setPosition(String position) { this.position = position; }

    public String getSpeculateType() { return speculateType; }

    @JsonSetter("Speculate_Type")
    public void setSpeculateType(String speculateType) { this.speculateType = speculateType; }

    public String getDependentCcy() { return dependentCcy; }

    @JsonSetter("DependentCcy")
    public void setDependentCcy(String dependentCcy) { this.dependentCcy = dependentCcy; }

    public String getCcyPricingFactor() { return ccyPricingFactor; }

    @JsonSetter("CcyPricingFactor")
    public void setCcyPricingFactor(String ccyPricingFactor) { this.ccyPricingFactor = ccyPricingFactor; }

    public String getChildOrderType() { return childOrderType; }

    @JsonSetter("Child_Order_Type")
    public void setChildOrderType(String childOrderType) { this.childOrderType = childOrderType; }

    public String getOptionPos() { return optionPos; }

    @JsonSetter("Option_Pos")
    public void setOptionPos(String optionPos) { this.optionPos = optionPos; }

    public String getUnderlierPos() { return underlierPos; }

    @JsonSetter("Underlier_Pos")
    public void setUnderlierPos(String underlierPos) { this.underlierPos = underlierPos; }
}
