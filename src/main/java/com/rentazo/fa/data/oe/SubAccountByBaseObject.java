/*
 * Each choice is stored as a flag plus its data, and the getters treat a choice as active only
 * when both are present, so turning a flag off never discards the list or the default sub-account.
 */
package com.rentazo.fa.data.oe;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class holding the sub-account selection and the default sub-account
 * override of an object.
 * 
 */
public class SubAccountByBaseObject implements Cloneable {

	protected boolean useSelectedSubAccounts = false;
	protected List<SubAccount> selectedSubAccounts = null;
	protected boolean overrideExchangeDefaultSubAccount = false;
	protected SubAccount baseObjectDefaultSubAccount = null;


	/**
	 * Shallow copy: the selected list is shared, so subclasses must copy it themselves.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * With the flag on but no sub-accounts listed, this is false and isUseAllSubAccounts is true.
	 */
	public boolean isUseSelectedSubAccounts() {
		return useSelectedSubAccounts && selectedSubAccounts != null && !selectedSubAccounts.isEmpty();
	}

	public boolean isUseAllSubAccounts() {
		return !isUseSelectedSubAccounts();
	}

	public void setUseSelectedSubAccounts() {
		this.useSelectedSubAccounts = true;
	}

	public void setUseAllSubAccounts() {
		this.useSelectedSubAccounts = false;
	}

	public List<SubAccount> getSelectedSubAccounts() {
		return selectedSubAccounts;
	}
	
	/**
	 * Appends without checking for duplicates.
	 */
	public void addSelectedsubAccount(SubAccount subAccount) {
		if (subAccount != null) {
			if (selectedSubAccounts == null) {
				selectedSubAccounts = new ArrayList<SubAccount>();
			}
			selectedSubAccounts.add(subAccount);
		}
	}

	/**
	 * Passing the current list returns early, since clearing it first would empty the source as
	 * well; null or empty input just clears, and a non-empty list is copied in.
	 */
	public void setSelectedSubAccounts(List<SubAccount> subAccounts) {
		if (subAccounts == this.selectedSubAccounts) {
			return;
		}
		if (this.selectedSubAccounts != null) {
			this.selectedSubAccounts.clear();
		}
		if (subAccounts != null && subAccounts.size() > 0) {
			if (this.selectedSubAccounts == null) {
				this.selectedSubAccounts = new ArrayList<>(subAccounts);
			} else {
				selectedSubAccounts.addAll(subAccounts);
			}
		}
	}

	public boolean isOverrideExchangeDefaultSubAccount() {
		return overrideExchangeDefaultSubAccount && baseObjectDefaultSubAccount != null;
	}

	public void setOverrideExchangeDefaultSubAccount(boolean overrideExchangeDefaultSubAccount) {
		this.overrideExchangeDefaultSubAccount = overrideExchangeDefaultSubAccount;
	}


	/**
	 * Null unless the override flag is on and a default has been set.
	 */
	public SubAccount getDefaultSubAccount() {
		if (isOverrideExchangeDefaultSubAccount()) {
			return baseObjectDefaultSubAccount;
		}
		return null;
	}

	public void setDefaultSubAccount(SubAccount defaultSubAccount) {
		this.baseObjectDefaultSubAccount = defaultSubAccount;
	}
}
