/*
 * Holds the parameters of one ExtraInfo strategy in an AlgoParameterDataExtraInfo and forwards
 * every parameter call to it. The parameter data is made from this strategy each time
 * setAlgoDestination runs. Subclasses that fix their destination in the constructor therefore have
 * parameters at once, while strategies made with only a name have none until a destination is
 * given. With no parameter data, void calls return at once and boolean queries give false, except
 * validate, which gives true; list, map and string queries give null.
 */
package com.rentazo.fa.data.oe.algo.extrainfo;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoParameterData;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;

import java.util.List;
import java.util.Map;

/**
 * A strategy whose parameters the order server describes as ExtraInfo entries of its destination.
 * The parameters are built when the destination is set, from the entries for that destination
 * and this strategy; until then every parameter operation does nothing.
 */
public class AlgoStrategyExtraInfo extends AlgoStrategy {
	/**
	 * Null until the first setAlgoDestination call and again after dispose; each
	 * setAlgoDestination call puts a new object here.
	 */
	private AlgoParameterDataExtraInfo parameterData = null;

	public AlgoStrategyExtraInfo(String strategyNameAndDisplayName) {
		super(strategyNameAndDisplayName);
	}

	public AlgoStrategyExtraInfo(String strategyName, String strategyDisplayName) {
		super(strategyName, strategyDisplayName);
	}

	@Override
	public void dispose() {
		// The parameter data is disposed after the base strategy and the field is cleared, so
		// later calls on this strategy act as if it had no parameters.
		super.dispose();
		if (parameterData != null) {
			parameterData.dispose();
			parameterData = null;
		}
	}

	@Override
	public boolean isNoneStrategySupported() {
		return true;
	}

	/**
	 * Each call builds the parameters again for the new destination.
	 */
	@Override
	public void setAlgoDestination(AlgoDestination parentDestination) {
		// The base destination is set before the parameter data is built, because the new
		// AlgoParameterDataExtraInfo is made from this strategy and its parameters depend on the
		// destination. Values held by the previous parameter data are not carried over.
		super.setAlgoDestination(parentDestination);
		parameterData = new AlgoParameterDataExtraInfo(this);
	}

	@Override
	public AlgoParameterData getAlgoParameterData() {
		return parameterData;
	}

	@Override
	public void clearParameterValues() {
		if (parameterData != null) {
			parameterData.clearParameterValues();
		}
	}

	@Override
	public boolean loadFrom(SettingsData settingsData) {
		// False both when there is no parameter data and when it loads nothing, so a caller cannot
		// tell the two apart.
		return (parameterData != null) && parameterData.loadFrom(settingsData);
	}

	@Override
	public void loadFrom(OrderAttributes attributes) {
		if (parameterData != null) {
			parameterData.loadFrom(attributes);
		}
	}

	@Override
	public void loadFrom(OrderMessage message, boolean isChangeOrder) {
		if (parameterData != null) {
			parameterData.loadFrom(message, isChangeOrder);
		}
	}

	@Override
	public void loadFrom(AlgoStrategy strategy) {
		if (parameterData != null) {
			parameterData.loadFrom(strategy);
		}
	}

	@Override
	public boolean resetDateTimeValuesIfNeeded(SymbolData sd, boolean isChangeOrder) {
		return (parameterData != null) && parameterData.resetDateTimeValuesIfNeeded(sd, isChangeOrder);
	}

	@Override
	public void printParameterValues(AlgoLog log) {
		if (parameterData != null) {
			parameterData.printParameterValues(log);
		}
	}

	@Override
	public void saveTo(SettingsData settingsData) {
		if (parameterData != null) {
			parameterData.saveTo(settingsData);
		}
	}

	@Override
	public void saveTo(OrderAttributes attributes, SymbolData symbolData) {
		if (parameterData != null) {
			parameterData.saveTo(attributes, symbolData);
		}
	}

	@Override
	public void saveTo(OEMessage message, SymbolData symbolData, boolean isChangeTicket, boolean adjustDatesToNextDayIfAfterMarket) {
		if (parameterData != null) {
			parameterData.saveTo(message, symbolData, isChangeTicket, adjustDatesToNextDayIfAfterMarket);
		}
	}

	@Override
	public void transfer(OrderAttributes fromAttributes, OEMessage toMessage, SymbolData symbolData,
						 boolean adjustDatesToNextDayIfAfterMarket) {
		if (parameterData != null) {
			parameterData.transfer(fromAttributes, toMessage, symbolData, adjustDatesToNextDayIfAfterMarket);
		}
	}

	@Override
	public void prepareValuesForOrder(SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket) {
		if (parameterData != null) {
			parameterData.prepareValuesForOrder(symbolData, adjustDatesToNextDayIfAfterMarket);
		}
	}

	/**
	 * A strategy without parameters passes.
	 */
	@Override
	public boolean validate(AlgoLog log, boolean isTemplate, TicketBridge ticketBridge) {
		return (parameterData == null) || parameterData.validate(log, isTemplate, ticketBridge);
	}

	@Override
	public List<Integer> getAllParameterFieldIDs() {
		// Null rather than an empty list when there are no parameters; callers must check for
		// null.
		return (parameterData == null) ? null : parameterData.getAllParameterFieldIDs();
	}

	@Override
	public Map<String, String> getDisplayNameValueMap(boolean adjustForSendIfNeeded, boolean includeEmptyAndNull,
													  boolean markRequiredNamesWithAsterisk) {
		// Null, not an empty map, when no destination has been set.
		return (parameterData == null) ? null
									   : parameterData.getDisplayNameValueMap(adjustForSendIfNeeded, includeEmptyAndNull,
																			  markRequiredNamesWithAsterisk);
	}

	@Override
	public boolean hasAlgoParameters() {
		return (parameterData != null) && parameterData.hasAlgoParameters();
	}

	@Override
	public List<AlgoBatchEditParameter> getBatchEditableParameters(boolean isChangeTicket, boolean markRequiredNamesWithAsterisk) {
		// Null, not an empty list, when there are no parameters.
		return (parameterData == null) ? null : parameterData.getBatchEditableParameters(isChangeTicket, markRequiredNamesWithAsterisk);
	}

	@Override
	public void applyBatchEditUpdates(List<AlgoBatchEditParameter> batchEditedParameters) {
		if (parameterData != null) {
			parameterData.applyBatchEditUpdates(batchEditedParameters);
		}
	}

	@Override
	public boolean setSDKParameterValue(String parmName, Object value) {
		// False means the value was not taken, including when there are no parameters to take it.
		return (parameterData != null) && parameterData.setSDKParameterValue(parmName, value);
	}

	@Override
	public boolean loadFromPipedImport(String algoValues) {
		// Both piped import forms report false when there are no parameters, whatever the input
		// string holds.
		return (parameterData != null) && parameterData.loadFromPipedImport(algoValues);
	}

	@Override
	public boolean loadFromPipedImport(String algoValues, boolean dateTimeValuesUseLocalTimeZone) {
		return (parameterData != null) && parameterData.loadFromPipedImport(algoValues, dateTimeValuesUseLocalTimeZone);
	}

	@Override
	public String getExamplePipedImportString() {
		// Null when no destination has been set, as no parameter names exist to build an example
		// from.
		return (parameterData == null) ? null : parameterData.getExamplePipedImportString();
	}
}
