/*
 * Collects the values and errors gathered for one customer field of one symbol and domain,
 * together with flags for the start and end of the exchange. Callers fill it through the setters
 * and addValue/addError, and merge an older instance in with addAll. getHashKey, built from the
 * symbol, field ID and domain, serves as the map key. isRefresh decides from the start flag or the
 * first error's code.
 */
package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Information required to reconstruct collected messages for CustomerFieldResponseListeners.
 */
class PendingCustomerFieldInfo {

	private String domain;

	private int fieldId;

	private TSymInfo tSymInfo;

	private final List<CustomerFieldValue> values = new ArrayList<CustomerFieldValue>();

	private final List<CustomerFieldError> errors = new ArrayList<CustomerFieldError>();

	private boolean finished;
	
	private boolean startReceived;
	
	private boolean endReceived;
	
	private boolean autoBySymbol;

	/**
	 * An empty, unpopulated <code>PendingCustomerFieldInfo</code>.
	 */
	public PendingCustomerFieldInfo() {
		super();
	}

	/**
	 * Adds the data from the oldFieldInfo to this object.
	 */
	public void addAll(PendingCustomerFieldInfo oldFieldInfo) {
		// The older values and errors are appended after any already held, and endReceived and
		// autoBySymbol are overwritten. startReceived, finished, domain, fieldId and tSymInfo stay
		// as they are.
		values.addAll(oldFieldInfo.values);
		errors.addAll(oldFieldInfo.errors);
		this.endReceived = oldFieldInfo.endReceived;
		this.autoBySymbol = oldFieldInfo.autoBySymbol;
	}

	public boolean isRefresh() {
		boolean isRefresh = startReceived;
		if (!isRefresh) {
			// Only the first error is checked: errors with codes 0 then 5 give false unless a
			// start was received.
			if (errors != null && errors.size() > 0) {
				CustomerFieldError error = errors.get(0);
				if (error.getError() != 0) {
					isRefresh = true;
				}
			}
		}
		return isRefresh;
	}

	/**
	 * Returns a hash key suitable for Map lookups.
	 */
	public CustomerFieldKey getHashKey() {
		// A new key is built on each call from the current symbol, field ID and domain.
		return new CustomerFieldKey(tSymInfo, fieldId, domain);
	}

	/**
	 * finished, endReceived and startReceived are one-way flags; nothing here clears them.
	 */
	public void setFinished() {
		this.finished = true;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public void addValue(Object fieldValue, CustomerFieldCompanyID companyNameAndAggregationGroup, boolean display,
			int valueIndex, int msgGroup) {
		CustomerFieldValue value = new CustomerFieldValue(fieldValue, companyNameAndAggregationGroup, display, valueIndex, msgGroup);
		values.add(value);
	}

	public void addValue(Object fieldValue, CustomerFieldCompanyID companyNameAndAggregationGroup, boolean display) {
		CustomerFieldValue value = new CustomerFieldValue(fieldValue, companyNameAndAggregationGroup, display);
		values.add(value);
	}

	public void addError(int error, String descriptionString, CustomerFieldCompanyID companyNameAndAggregationGroup) {
		CustomerFieldError fieldError = new CustomerFieldError(error, descriptionString, companyNameAndAggregationGroup);
		errors.add(fieldError);

	}

	public void setTSymInfo(TSymInfo tSymInfo) {
		this.tSymInfo = tSymInfo;
	}

	public String getDomain() {
		return domain;
	}

	public int getFieldId() {
		return fieldId;
	}

	public TSymInfo gettSymInfo() {
		return tSymInfo;
	}

	/**
	 * Returns the internal list itself, so anything the caller adds lands in this object.
	 */
	public List<CustomerFieldValue> getValues() {
		return values;
	}

	public List<CustomerFieldError> getErrors() {
		return errors;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isEndReceived() {
		return endReceived;
	}

	public void setEndReceived() {
		this.endReceived = true;
	}

	public boolean isStartReceived() {
		return startReceived;
	}

	public void setStartReceived() {
		this.startReceived = true;
	}

	public boolean isAutoBySymbol() {
		return autoBySymbol;
	}

	public void setAutoBySymbol(boolean autoBySymbol) {
		this.autoBySymbol = autoBySymbol;
	}

}
