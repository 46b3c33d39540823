/*
 * Strategy with no parameters. Every AlgoParameterData operation either does nothing or returns a
 * fixed value: settings loads and validation report success, piped imports and SDK value sets
 * report failure, and the queries for parameter data, field IDs, display maps, batch-edit
 * parameters and the example string return null. isNoneStrategySupported reports true.
 */
package com.rentazo.fa.data.oe.algo;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;

import java.util.List;
import java.util.Map;

// strategy without any parameters; all parameter operations are no-ops
public class AlgoStrategyEmpty extends AlgoStrategy {

	public AlgoStrategyEmpty(String strategyNameAndDisplayName) {
		super(strategyNameAndDisplayName);
	}

	public AlgoStrategyEmpty(String strategyName, String strategyDisplayName) {
		super(strategyName, strategyDisplayName);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public boolean isNoneStrategySupported() {
		return true;
	}

	@Override
	public AlgoParameterData getAlgoParameterData() {
		// Returns null rather than this object, so callers must check for null.
		return null;
	}

	@Override
	public void clearParameterValues() {
	}

	@Override
	public boolean loadFrom(SettingsData settingsData) {
		return true;
	}

	@Override
	public void loadFrom(OrderAttributes attributes) {
	}

	@Override
	public void loadFrom(OrderMessage message, boolean isChangeOrder) {
	}

	/**
	 * Empty, so the base clone copies only the base fields.
	 */
	@Override
	public void loadFrom(AlgoStrategy strategy) {
	}

	@Override
	public boolean resetDateTimeValuesIfNeeded(SymbolData sd, boolean isChangeOrder) {
		return false;
	}

	@Override
	public void printParameterValues(AlgoLog log) {
	}

	@Override
	public void saveTo(SettingsData settingsData) {
	}

	@Override
	public void saveTo(OrderAttributes attributes, SymbolData symbolData) {
	}

	@Override
	public void saveTo(OEMessage message, SymbolData symbolData, boolean isChangeTicket, boolean adjustDatesToNextDayIfAfterMarket) {
	}

	@Override
	public void transfer(OrderAttributes fromAttributes, OEMessage toMessage, SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket) {
	}

	@Override
	public void prepareValuesForOrder(SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket) {
	}

	/**
	 * There is nothing to check, so validation always passes.
	 */
	@Override
	public boolean validate(AlgoLog log, boolean isTemplate, TicketBridge ticketBridge) {
		return true;
	}

	@Override
	public List<Integer> getAllParameterFieldIDs() {
		return null;
	}

	@Override
	public Map<String, String> getDisplayNameValueMap(boolean adjustForSendIfNeeded, boolean includeEmptyAndNull, boolean markRequiredNamesWithAsterisk) {
		return null;
	}

	@Override
	public boolean hasAlgoParameters() {
		return false;
	}

	@Override
	public List<AlgoBatchEditParameter> getBatchEditableParameters(boolean isChangeTicket, boolean markRequiredNamesWithAsterisk) {
		return null;
	}

	@Override
	public void applyBatchEditUpdates(List<AlgoBatchEditParameter> batchEditedParameters) {
	}

	@Override
	public boolean setSDKParameterValue(String parmName, Object value) {
		return false;
	}

	/**
	 * Reports false because there are no parameters to import into.
	 */
	@Override
	public boolean loadFromPipedImport(String algoValues) {
		return false;
	}

	@Override
	public boolean loadFromPipedImport(String algoValues, boolean dateTimeValuesUseLocalTimeZone) {
		return false;
	}

	@Override
	public String getExamplePipedImportString() {
		return null;
	}

}
