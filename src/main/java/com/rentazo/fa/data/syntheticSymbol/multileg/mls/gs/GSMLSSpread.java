/*
 * Deserializes one spread definition: its default start and end times, duration, participation
 * rate, currency, decimals, tick size and completion flag. Jackson builds its legs from the JSON
 * "leg" array into GSMLSLegAttributes objects. Other spread data comes through the MLSJsonSpread
 * parent. Unknown keys are ignored, and null fields are left out when the object is written.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.gs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSJsonSpread;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true) 
public class GSMLSSpread extends MLSJsonSpread implements GSMLSConstants{

	/**
	 * Start, end and duration are kept as raw strings, and nothing here parses them or checks them
	 * against each other.
	 */
	private String startTime;
	private String endTime;
	private String duration;
	private Double targetRate;
	private Boolean shouldComplete;
	private String baseCcy;
	private Integer decimals;
	private Double tickSize;
	private List<GSMLSLegAttributes> legAttributes;

	public String getStartTime() {
		return startTime;
	}

	@JsonSetter("Default_Start_Time")
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	@JsonSetter("Default_End_Time")
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDuration() {
		return duration;
	}

	@JsonSetter("Duration")
	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Double getTargetRate() {
		return targetRate;
	}

	@JsonSetter("TargetParticipationRate")
	public void setTargetRate(Double targetRate) {
		this.targetRate = targetRate;
	}

	/**
	 * A spread without ShouldComplete, or with it null, reads as false, while each leg's
	 * isComplete defaults to true.
	 */
	public boolean isShouldComplete() {
		return shouldComplete == null ? false : shouldComplete;
	}

	@JsonSetter("ShouldComplete")
	public void setShouldComplete(Boolean shouldComplete) {
		this.shouldComplete = shouldComplete;
	}

	public Double getTickSize() {
		return tickSize;
	}

	@JsonSetter("Tick_Size")
	public void setTickSize(Double tickSize) {
		this.tickSize = tickSize;
	}

	public String getBaseCcy() {
		return baseCcy;
	}

	@JsonSetter("Base_Ccy")
	public void setBaseCcy(String baseCcy) {
		this.baseCcy = baseCcy;
	}

	public Integer getDecimals() {
		return decimals;
	}

	@JsonSetter("Decimals")
	public void setDecimals(Integer decimals) {
		this.decimals = decimals;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this spread; it is null if
	 * no leg list was set.
	 */
	public List<GSMLSLegAttributes> getLegAttributes() {
		return legAttributes;
	}

	@JsonSetter("leg")
	public void setLegAttributes(List<GSMLSLegAttributes> legAttributes) {
		this.legAttributes = legAttributes;
	}
}
