package com.rentazo.fa.data.wheel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One broker route of a broker wheel: the destination and algo strategy the wheel may send an
 * order to, the strategy's parameters (as the order's algo parameter fields and their control
 * state), and the rules that map the order's own values (start and end time, price offsets) onto
 * the strategy's parameters, keyed by field id. The wheel admin page sends and receives it as
 * JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WheelBrokerRoute {

	private String destinationName;
	private String destinationDisplayName;
	private String strategyName;
	private String strategyDisplayName;
	private String strategyDisplayNameUnique;
	private List<String> parameterFields = new ArrayList<String>();
	private String parameterControlField;
	private Map<Integer, String> parameterMappingRules = new TreeMap<Integer, String>();
	private String parameterDisplayString;

	public String getDestinationName() {
		return destinationName;
	}

	public String getDestinationDisplayName() {
		return destinationDisplayName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public void setDestinationDisplayName(String destinationDisplayName) {
		this.destinationDisplayName = destinationDisplayName;
	}

	/**
	 * @param name the destination's name
	 * @param displayName the name shown for it
	 */
	public void setDestination(String name, String displayName) {
		this.destinationName = name;
		this.destinationDisplayName = displayName;
	}

	public String getStrategyName() {
		return strategyName;
	}

	public void setStrategyName(String strategyName) {
		this.strategyName = strategyName;
	}

	public String getStrategyDisplayName() {
		return strategyDisplayName;
	}

	public void setStrategyDisplayName(String strategyDisplayName) {
		this.strategyDisplayName = strategyDisplayName;
	}

	public String getStrategyDisplayNameUnique() {
		return strategyDisplayNameUnique;
	}

	public void setStrategyDisplayNameUnique(String strategyDisplayNameUnique) {
		this.strategyDisplayNameUnique = strategyDisplayNameUnique;
	}

	/**
	 * @return the strategy's display name, its name when it has none
	 */
	@JsonIgnore
	public String getStrategyDisplay() {
		return strategyDisplayName != null && !strategyDisplayName.isEmpty() ? strategyDisplayName : strategyName;
	}

	/**
	 * @return the strategy's parameters, each as the text of an algo parameter field
	 */
	public List<String> getParameterFields() {
		return parameterFields;
	}

	public void setParameterFields(List<String> parameterFields) {
		this.parameterFields = parameterFields == null ? new ArrayList<String>() : parameterFields;
	}

	public void addParameterField(String parameterField) {
		parameterFields.add(parameterField);
	}

	public void clearAllParameterFields() {
		parameterFields.clear();
		parameterMappingRules.clear();
		parameterControlField = null;
		parameterDisplayString = null;
	}

	public String getParameterControlField() {
		return parameterControlField;
	}

	public void setParameterControlField(String parameterControlField) {
		this.parameterControlField = parameterControlField;
	}

	public Map<Integer, String> getParameterMappingRules() {
		return parameterMappingRules;
	}

	public void setParameterMappingRules(Map<Integer, String> parameterMappingRules) {
		this.parameterMappingRules = parameterMappingRules == null ? new TreeMap<Integer, String>() : parameterMappingRules;
	}

	/**
	 * Adds the rule that maps the order's value of a field onto a parameter; a rule for the same
	 * field replaces the earlier one.
	 */
	public void addParameterMappingRule(int fieldID, String rule) {
		parameterMappingRules.put(Integer.valueOf(fieldID), rule);
	}

	public String getParameterDisplayString() {
		return parameterDisplayString;
	}

	public void setParameterDisplayString(String parameterDisplayString) {
		this.parameterDisplayString = parameterDisplayString;
	}
}
