/*
 * Holds the spread-level part of the JSON definition for Jackson, on top of the fields inherited
 * from MLSJsonSpread. Region, currency, rounding and legging settings sit beside the list of legs,
 * bound from "leg". Initial values and getLegOutTicks supply defaults for missing properties, and
 * BCMLSDestProvider.toMultiLegSpread copies everything into a MultiLegSpread.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.bluecrest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSJsonSpread;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)

public class BCMLSSpread extends MLSJsonSpread
{
    private String region;
    /**
     * Stays "USD", because setBaseCcy does not assign the field.
     */
    private String baseCcy = "USD";  // Base Ccy
    /**
     * Left as "None" when the JSON has no "Rounding" property.
     */
    private String rounding = "None";
    private String ignoreRatiosWhenPricing;
    /**
     * Boxed, so a missing value can be told apart from 0; getLegOutTicks maps null to 1.
     */
    private Integer legOutTicks;  
    private String manageLegging;  
    
    private List<BCMLSLegAttributes> legAttributes;
    
    public String getRegion()
    {
        return region;
    }
    
    /**
     * The literal matches BCMLSConstants.REGION, which is also the attribute key this value is
     * stored under.
     */
    @JsonSetter("Region")
    public void setRegion(String region)
    {
        this.region = region;
    }
    
    public String getBaseCcy()
    {
        return baseCcy;
    }
    
    // The base currency stays USD; the incoming value is ignored.
    @JsonSetter(BCMLSConstants.BASE_CCY)
    public void setBaseCcy(String baseCcy)
    {
    }
    
    public String getRounding()
    {
        return rounding;
    }

    @JsonSetter(BCMLSConstants.PRICE_ROUNDING)
    public void setRounding(String rounding)
    {
        this.rounding = rounding;
    }

    public String getIgnoreRatiosWhenPricing()
    {
        return ignoreRatiosWhenPricing;
    }
    
    @JsonSetter("Ignore_Ratios_When_Pricing")
    public void setIgnoreRatiosWhenPricing(String ignoreRatiosWhenPricing)
    {
        this.ignoreRatiosWhenPricing = ignoreRatiosWhenPricing;
    }
    
    public int getLegOutTicks()
    {
        return legOutTicks == null ? 1 : legOutTicks;
    }
    
    /**
     * The JSON name is the underscored "Leg_Out_Ticks", while the attribute key is "Leg Out
     * Ticks".
     */
    @JsonSetter("Leg_Out_Ticks")
    public void setLegOutTicks(Integer legOutTicks)
    {
        this.legOutTicks = legOutTicks;
    }
    
    public String getManageLegging()
    {
        return manageLegging;
    }
    
    @JsonSetter("Manage_Legging")
    public void setManageLegging(String manageLegging)
    {
        this.manageLegging = manageLegging;
    }
    
    public List<BCMLSLegAttributes> getLegAttributes()
    {
        return legAttributes;
    }
    
    /**
     * Legs come from the JSON array "leg", and their order sets the leg indexes in the
     * MultiLegSpread.
     */
    @JsonSetter("leg")
    public void setLegAttributes(List<BCMLSLegAttributes> legAttributes)
    {
        this.legAttributes = legAttributes;
    }
}
