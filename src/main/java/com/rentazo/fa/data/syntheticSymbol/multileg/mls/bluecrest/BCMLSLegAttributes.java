/*
 * Holds one leg of a spread's JSON definition for Jackson. The annotated setters take their JSON
 * property names from BCMLSConstants, and those same names are reused as per-leg attribute keys.
 * Unknown JSON properties are skipped, and null fields are left out when the object is written
 * back. BCMLSDestProvider.toMultiLegSpread reads these getters to fill the leg attributes.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.bluecrest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BCMLSLegAttributes
{
    private String side;    // Buy or Sell
    private String symbolName;        // e.g. GSA 4.1 42
    private String symbolSubscribe; // e.g. GSA 27/11/42
    private String symbol;  // e.g. GSA-4.1-42
    /**
     * toMultiLegSpread never reads the exchange, instrument symbol or quantity-ratio setter names;
     * the exchange is kept only for JSON round trips.
     */
    private BCMLSExchange exchange;
    /**
     * Integer rather than String, so a JSON InstrumentType that is not numeric makes Jackson
     * reject the whole spread, and mapJSONtoMLSSpread then returns null.
     */
    private Integer instrumentType;
    private String ccy;    
    private String subAccount;
    private String refId;
    private Double qtyRatio;
    private Double priceRatio;
    /**
     * Held as text with an initial "1.0", so a leg without FX_Rate still converts to a rate of
     * 1.0.
     */
    private String fxRate = "1.0";
    
    public String getSide()
    {
        return side;        
    }
    @JsonSetter(BCMLSConstants.LEG_SIDE)
    public void setSide(String side)
    {
        this.side = side;
    }

    public Double getQtyRatio()
    {
        return qtyRatio;        
    }
    @JsonSetter(BCMLSConstants.LEG_QTY_RATIO_MLS)
    public void setQtyRatio(Double ratio)
    {
        this.qtyRatio = ratio;
    }
    
    public String getSymbol()
    {
        return symbol;        
    }
    /**
     * This setter has no JsonSetter, so Jackson binds it under its bean name "symbol".
     */
    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    public String getSymbolName()
    {
        return symbolName;
    }
    /**
     * The display name comes from the JSON "SymbolDisplay", not from a property named symbolName.
     */
    @JsonSetter(BCMLSConstants.LEG_SYMBOL_DISPLAY)
    public void setSymbolName(String symbolName)
    {
        this.symbolName = symbolName;
    }

    /**
     * This setter and setSubscription both write symbolSubscribe; only setSubscription is bound to
     * the JSON name "SymbolSubscribe".
     */
    public void setSymbolSubscribe(String symbolSubscribe)
    {
        this.symbolSubscribe = symbolSubscribe;
    }

    public BCMLSExchange getExchange()
    {
        return exchange;        
    }
    public void setExchange(BCMLSExchange exchange)
    {
        this.exchange = exchange;
    }

    public Integer getInstrumentType()
    {
        return instrumentType;
    }
    
    @JsonSetter(BCMLSConstants.LEG_INSTRUMENT_TYPE)
    public void setInstrumentType(Integer instrumentType)
    {
        this.instrumentType = instrumentType;
    }

    public Double getPriceRatio()
    {
        return priceRatio;
    }
    @JsonSetter(BCMLSConstants.LEG_PRICE_RATIO)
    public void setPriceRatio(Double priceRatio)
    {
        this.priceRatio = priceRatio;
    }

    public String getFxRate()
    {
        return fxRate;
    }
    
    @JsonSetter(BCMLSConstants.FX_RATE_MLS)
    public void setFxRate(String fxRate)
    {
        this.fxRate = fxRate;
    }
    
    public String getCcy()
    {
        return ccy;
    }
    @JsonSetter(BCMLSConstants.LEG_CCY)
    public void setCcy(String ccy)
    {
        this.ccy = ccy;
    }
    
    public String getSymbolSubscribe()
    {
        return symbolSubscribe;
    }
    @JsonSetter(BCMLSConstants.LEG_SYMBOL_SUBSCRIBE)
    public void setSubscription(String symbolSubscribe)
    {
        this.symbolSubscribe = symbolSubscribe;
    }
    
    public String getSubAccount()
    {
        return subAccount;
    }
    /**
     * The raw sub-account text; toMultiLegSpread later swaps in the display name when the name is
     * known.
     */
    @JsonSetter(BCMLSConstants.SUB_ACCOUNT_MLS)
    public void setSubAccount(String subAccount)
    {
        this.subAccount = subAccount;
    }
    
    public String getRefId()
    {
        return refId;
    }
    @JsonSetter(BCMLSConstants.LEG_REF_ID_MLS)
    public void setRefId(String refId)
    {
        this.refId = refId;
    }
}
