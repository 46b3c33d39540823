/*
 * Extends the shared MLSJsonSpread with spread-wide settings read by Jackson, mapping keys such as
 * "Default_Start_Time", "Tick_Size" and "MaxClip" onto typed fields. The "leg" array is read into
 * a list of QBMLSLegAttributes, one element per JSON object, in array order. Most getters hand
 * back nullable values unchanged. Three give a fallback when the key was absent: benchmark,
 * flatten mode and must-complete. Unknown keys are ignored, and null fields are omitted on output.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSJsonSpread;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class QBMLSSpread extends MLSJsonSpread implements QBMLSConstants
{
    /**
     * Times are kept as the strings received; no format is checked here.
     */
    private String startTime;
    private String endTime;
    private Double duration;
    private String baseCcy;
    private Integer decimals;
    private Double  tickSize;
    private String  benchmark;
    private String  flattenMode;
    private Boolean mustComplete;
    private Double  pausePrice;
    private Integer maxClipPercent;
    private Double  legRiskTolerance;
    /**
     * Null when the JSON has no "leg" key, not an empty list, so callers must check for null
     * before iterating.
     */
    private List<QBMLSLegAttributes> legAttributes;

    public String getStartTime()
    {
        return startTime;
    }

    @JsonSetter("Default_Start_Time")
    public void setStartTime(String pStartTime)
    {
        startTime = pStartTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    @JsonSetter("Default_End_Time")
    public void setEndTime(String pEndTime)
    {
        endTime = pEndTime;
    }

    public Double getDuration()
    {
        return duration;
    }

    @JsonSetter("Duration")
    public void setDuration(Double value) { duration = value; }

    public Double getTickSize()
    {
        return tickSize;
    }

    @JsonSetter("Tick_Size")
    public void setTickSize(Double pSize)
    {
        tickSize = pSize;
    }

    public String getBaseCcy()
    {
        return baseCcy;
    }

    @JsonSetter("Base_Ccy")
    public void setBaseCcy(String pBaseCcy)
    {
        baseCcy = pBaseCcy;
    }

    public Integer getDecimals()
    {
        return decimals;
    }

    @JsonSetter("Decimals")
    public void setDecimals(Integer pDecimals)
    {
        decimals = pDecimals;
    }

    public Integer getMaxClipPercent()
    {
        return maxClipPercent;
    }

    @JsonSetter("MaxClip")
    public void setMaxClipPercent(Integer pMaxClip)
    {
        maxClipPercent = pMaxClip;
    }

    public Double getLegRiskTolerance()
    {
        return legRiskTolerance;
    }

    @JsonSetter("LegRiskTolerance")
    public void setLegRiskTolerance(Double pLegRiskTolerance)
    {
        legRiskTolerance = pLegRiskTolerance;
    }

    public String getBenchmark()
    {
        // Falls back to "Target Price" only when no "Benchmark" was read; an empty string from the
        // JSON is returned unchanged.
        return benchmark == null ? "Target Price" : benchmark;
    }

    @JsonSetter("Benchmark")
    public void setBenchmark(String pBenchmark)
    {
        benchmark = pBenchmark;
    }

    public String getFlattenMode()
    {
        // An absent "Flatten" key yields a single space rather than null or "", so callers always
        // get a non-null, non-empty string.
        return (flattenMode == null) ? " " : flattenMode;
    }

    @JsonSetter("Flatten")
    public void setFlattenMode(String pFlatten)
    {
        flattenMode = pFlatten;
    }

    public boolean isMustComplete()
    {
        // The Boolean is unboxed only when non-null, so a missing "MustComplete" key reads as
        // false instead of throwing on unboxing.
        return mustComplete == null ? false : mustComplete;
    }

    @JsonSetter("MustComplete")
    public void setMustComplete(Boolean pMustComplete)
    {
        mustComplete = pMustComplete;
    }

    public Double getPausePrice()
    {
        return pausePrice;
    }

    @JsonSetter("PausePrice")
    public void setPausePrice(Double pPausePrice)
    {
        pausePrice = pPausePrice;
    }

    public List<QBMLSLegAttributes> getLegAttributes()
    {
        return legAttributes;
    }

    @JsonSetter("leg")
    public void setLegAttributes(List<QBMLSLegAttributes> legs)
    {
        legAttributes = legs;
    }
}
