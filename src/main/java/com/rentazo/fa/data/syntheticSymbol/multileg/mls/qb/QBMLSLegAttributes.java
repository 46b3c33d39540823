/*
 * Holds one leg of a multi-leg spread as read by Jackson: each setter is bound to its own JSON key
 * (such as "Side", "Ratio" or "PXMult1"), unknown keys are ignored, and null fields are left out
 * on output. Getters mostly return stored values as they are, nullable. The exceptions are side,
 * which is upper-cased as it is set, and base-leg, which reads as false when the key was missing.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class QBMLSLegAttributes
{

    /**
     * Null until a "Side" key is read; once set it is always upper case, or null.
     */
    private String side;
    private Double qtyRatio;
    private String symbolName;
    private String symbolSubscribe;
    private String symbol;
    private QBMLSExchange exchange;
    private Integer instrumentType;
    private String ccy;
    private String subAccount;
    private String refId;
    /**
     * Kept as the text received, with no number parsing, so a non-numeric value is stored without
     * error.
     */
    private String fxRate;
    private Boolean baseLeg;
    private Double priceMult1;
    private Integer percentVolume;

    public String getSide() { return side; }

    @JsonSetter("Side")
    public void setSide(String pSide)
    {
        // Upper-casing on input makes "buy", "Buy" and "BUY" all store as "BUY", so callers can
        // compare against one spelling; a null side stays null.
        if(pSide != null) {
            pSide = pSide.toUpperCase();
        }
        side = pSide;
    }

    public Double getQtyRatio() { return qtyRatio; }

    @JsonSetter("Ratio")
    public void setQtyRatio(Double pRatio) { qtyRatio = pRatio; }

    public String getSymbolName() { return symbolName; }

    @JsonSetter("SymbolDisplay")
    public void setSymbolName(String pName) { symbolName = pName; }

    public String getSymbolSubscribe() { return symbolSubscribe; }

    @JsonSetter("SymbolSubscribe")
    public void setSymbolSubscribe(String pSymbolSubscribe)
    {
        symbolSubscribe = pSymbolSubscribe;
    }

    public String getSymbol() { return symbol; }

    /**
     * Bound to the all-capitals key "SYMBOL", separate from the "SymbolDisplay" and
     * "SymbolSubscribe" keys above.
     */
    @JsonSetter("SYMBOL")
    public void setSymbol(String pSymbol) { symbol = pSymbol; }

    public QBMLSExchange getExchange() { return exchange; }

    @JsonSetter("Exchange")
    public void setExchange(QBMLSExchange pExchange) { exchange = pExchange; }

    public Integer getInstrumentType() { return instrumentType; }

    @JsonSetter("InstrumentType")
    public void setInstrumentType(Integer pType) { instrumentType = pType; }

    public String getSubAccount() { return subAccount; }

    @JsonSetter("Sub_Acct")
    public void setSubAccount(String pAcct) { subAccount = pAcct; }

    public String getRefId() { return refId; }

    @JsonSetter("Ref_ID")
    public void setRefId(String pRefId) { refId = pRefId; }

    public String getCcy() { return ccy; }

    @JsonSetter("Ccy")
    public void setCcy(String pCcy) { ccy = pCcy; }

    public String getFxRate() { return fxRate; }

    @JsonSetter("FX_Rate")
    public void setFxRate(String pFxRate) { fxRate = pFxRate; }

    public boolean isBaseLeg()
    {
        // A missing "BaseLeg" key leaves the field null, which reads as false, so only an explicit
        // true marks a leg as the base leg.
        return baseLeg == null ? false : baseLeg.booleanValue();
    }

    @JsonSetter("BaseLeg")
    public void setBaseLeg(Boolean pBase) { baseLeg = pBase; }

    public Integer getPercentVolume()
    {
        return percentVolume;
    }

    @JsonSetter("PercentVolume")
    public void setPercentVolume(Integer pPercentVolume) { percentVolume = pPercentVolume; }

    public Double getPriceMult1()
    {
        return priceMult1;
    }

    @JsonSetter("PXMult1")
    public void setPriceMult1(Double pPriceMult1) { priceMult1 = pPriceMult1; }
}
