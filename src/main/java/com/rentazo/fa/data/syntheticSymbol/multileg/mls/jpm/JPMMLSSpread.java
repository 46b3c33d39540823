/*
 * Holds one JPM MLS spread definition read from JSON by Jackson. Each setter binds the JSON key
 * named in its @JsonSetter to one field, and the "leg" array fills a list of per-leg attribute
 * objects. Unknown keys are ignored rather than failing the read, and null fields are left out
 * when the object is written. Most values are kept as raw strings with no parsing or range checks,
 * so converting them to numbers or times falls to whoever reads the getters. Only the order-size,
 * order-percent and hedge flags are held as booleans.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSJsonSpread;

import java.util.List;

/**
 * JSON spread definition for the JPM MLS destination.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JPMMLSSpread extends MLSJsonSpread
{
    /**
     * Every String field stays null when its key is absent from the JSON.
     */
    private String execStyle;
    private String tickSize;
    private String legOutOrderType;
    private String region;
    private String baseCcy;
    private String rounding;
    private String decimals;
    private String defaultQty;
    private String stopLossTicks;
    private String legOutTicks;
    private String legOutTime;
    private String manageLegging;
    /**
     * These two flags arrive as JSON strings and are converted in their setters, so an absent key
     * leaves them false.
     */
    private boolean useOrderSize;
    private boolean useOrderPercent;
    private String orderSizeMin;
    private String orderSizeMax;
    private String orderPercentMin;
    private String orderPercentMax;
    private String startTime;
    private String endTime;
    /**
     * Unlike the two flags above, this one is bound directly as a boolean, and it starts false
     * when the key is absent.
     */
    private boolean useHedge = false;
    private String targetQtyRatio;
    private String nearTouchRatio;
    private String hedgeTimer;
    private String maxPercentVol;
    private String hedgeQtyFloor;
    private String ignoreRatiosWhenPricing;
    /**
     * This list is null when the JSON has no "leg" key; otherwise it holds one entry per array
     * element, in array order.
     */
    private List<JPMMLSLegAttributes> legAttributes;

    /**
     * Jackson needs this no-argument constructor to create the object before it calls the setters.
     */
    public JPMMLSSpread()
    {
    }

    public String getExecStyle()
    {
        return execStyle;
    }

    /**
     * The JSON key spelling differs from the Java property name, and the annotation is what links
     * them; changing the key string here changes which input field is read.
     */
    @JsonSetter("Exec_Style")
    public void setExecStyle(String execStyle)
    {
        this.execStyle = execStyle;
    }

    public String getTickSize()
    {
        return tickSize;
    }

    @JsonSetter("Tick_Size")
    public void setTickSize(String tickSize)
    {
        this.tickSize = tickSize;
    }

    public String getLegOutOrderType()
    {
        return legOutOrderType;
    }

    @JsonSetter("Leg_Out_Order_Type")
    public void setLegOutOrderType(String legOutOrderType)
    {
        this.legOutOrderType = legOutOrderType;
    }

    public String getRegion()
    {
        return region;
    }

    @JsonSetter("Region")
    public void setRegion(String region)
    {
        this.region = region;
    }

    public String getBaseCcy()
    {
        return baseCcy;
    }

    @JsonSetter("Base_Ccy")
    public void setBaseCcy(String baseCcy)
    {
        this.baseCcy = baseCcy;
    }

    public String getRounding()
    {
        return rounding;
    }

    @JsonSetter("Rounding")
    public void setRounding(String rounding)
    {
        this.rounding = rounding;
    }

    public String getDecimals()
    {
        return decimals;
    }

    @JsonSetter("Decimals")
    public void setDecimals(String decimals)
    {
        this.decimals = decimals;
    }

    public String getDefaultQty()
    {
        return defaultQty;
    }

    @JsonSetter("Default_Qty")
    public void setDefaultQty(String defaultQty)
    {
        this.defaultQty = defaultQty;
    }

    public String getStopLossTicks()
    {
        return stopLossTicks;
    }

    @JsonSetter("Stop_Loss_Ticks")
    public void setStopLossTicks(String stopLossTicks)
    {
        this.stopLossTicks = stopLossTicks;
    }

    public String getLegOutTicks()
    {
        return legOutTicks;
    }

    @JsonSetter("Leg_Out_Ticks")
    public void setLegOutTicks(String legOutTicks)
    {
        this.legOutTicks = legOutTicks;
    }

    public String getLegOutTime()
    {
        return legOutTime;
    }

    @JsonSetter("Leg_Out_Time")
    public void setLegOutTime(String legOutTime)
    {
        this.legOutTime = legOutTime;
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


    public boolean getUseOrderSize()
    {
        return useOrderSize;
    }

    @JsonSetter("Default_Use_Order_Size")
    public void setUseOrderSize(String useOrderSize)
    {
        // Boolean.valueOf is true only for "true" in any letter case; "1", "yes" or null all give
        // false, so a misspelled value silently turns the flag off.
        this.useOrderSize = Boolean.valueOf(useOrderSize);
    }

    public boolean getUseOrderPercent()
    {
        return useOrderPercent;
    }

    @JsonSetter("Default_Use_Order_Percent")
    public void setUseOrderPercent(String useOrderPercent)
    {
        // The same Boolean.valueOf rule applies here: only "true", ignoring case, sets the flag.
        this.useOrderPercent = Boolean.valueOf(useOrderPercent);
    }

    public String getOrderSizeMin()
    {
        return orderSizeMin;
    }

    /**
     * The min and max bounds are stored independently, and nothing here checks that min does not
     * exceed max; the percent bounds below work the same way.
     */
    @JsonSetter("Default_Order_Size_Min")
    public void setOrderSizeMin(String orderSizeMin)
    {
        this.orderSizeMin = orderSizeMin;
    }

    public String getOrderSizeMax()
    {
        return orderSizeMax;
    }

    @JsonSetter("Default_Order_Size_Max")
    public void setOrderSizeMax(String orderSizeMax)
    {
        this.orderSizeMax = orderSizeMax;
    }

    public String getOrderPercentMin()
    {
        return orderPercentMin;
    }

    @JsonSetter("Default_Order_Percent_Min")
    public void setOrderPercentMin(String orderPercentMin)
    {
        this.orderPercentMin = orderPercentMin;
    }

    public String getOrderPercentMax()
    {
        return orderPercentMax;
    }

    @JsonSetter("Default_Order_Percent_Max")
    public void setOrderPercentMax(String orderPercentMax)
    {
        this.orderPercentMax = orderPercentMax;
    }

    public String getStartTime()
    {
        return startTime;
    }

    /**
     * Start and end times are kept exactly as given, with no format check.
     */
    @JsonSetter("Default_Start_Time")
    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    @JsonSetter("Default_End_Time")
    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public String getHedgeQtyFloor()
    {
        return hedgeQtyFloor;
    }

    @JsonSetter("Default_Hedge_Qty_Floor")
    public void setHedgeQtyFloor(String hedgeQtyFloor)
    {
        this.hedgeQtyFloor = hedgeQtyFloor;
    }

    public String getMaxPercentVol()
    {
        return maxPercentVol;
    }

    @JsonSetter("Default_MAX_Percent_Vol")
    public void setMaxPercentVol(String maxPercentVol)
    {
        this.maxPercentVol = maxPercentVol;
    }

    public String getHedgeTimer()
    {
        return hedgeTimer;
    }

    @JsonSetter("Default_Hedge_Timer")
    public void setHedgeTimer(String hedgeTimer)
    {
        this.hedgeTimer = hedgeTimer;
    }

    public String getTargetQtyRatio()
    {
        return targetQtyRatio;
    }

    @JsonSetter("Default_Hedge_Target_Qty_Ratio")
    public void setTargetQtyRatio(String targetQtyRatio)
    {
        this.targetQtyRatio = targetQtyRatio;
    }

    public String getNearTouchRatio()
    {
        return nearTouchRatio;
    }

    @JsonSetter("Default_Hedge_Near_Touch_Ratio")
    public void setNearTouchRatio(String nearTouchRatio)
    {
        this.nearTouchRatio = nearTouchRatio;
    }

    public boolean getUseHedge()
    {
        return useHedge;
    }

    /**
     * Jackson maps the JSON value straight to the primitive parameter, so this setter takes a
     * boolean rather than a String like the two flags above.
     */
    @JsonSetter("Default_Use_Hedge")
    public void setUseHedge(boolean useHedge)
    {
        this.useHedge = useHedge;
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

    public List<JPMMLSLegAttributes> getLegAttributes()
    {
        return legAttributes;
    }

    /**
     * The key here is lower-case "leg", unlike the other keys, and each array element is bound to
     * a JPMMLSLegAttributes.
     */
    @JsonSetter("leg")
    public void setLegAttributes(List<JPMMLSLegAttributes> legAttributes)
    {
        this.legAttributes = legAttributes;
    }

}
