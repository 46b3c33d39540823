package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.data.commission.EmptyABCommissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.swing.JComboBox;

/**
 * AllAccountsSelected is an Observable class that observes all of the accounts
 * being used.  Observers are told whether they are all valid.
 */
public class AllAccountsSelected extends Observable {
	private List<JComboBox> accounts = new ArrayList<JComboBox>();
	
	/**
	 * checkAccountStatus notifies the observers with true if no account has an
	 * empty selection, else with false.
	 */
	public void checkAccountStatus() {
		// With no combo boxes, observers are not notified at all.
		if (accounts.size() < 1) {
			return;
		}
		
		boolean enableButtons = true;
		// Any one empty selection reports false, so true needs every box filled.
		for (JComboBox c : accounts) {
			if (c.getSelectedItem() instanceof EmptyABCommissionInfo) {
				enableButtons =  false;
				break;
			}
		}
		if (enableButtons) {
			this.setChanged();
			this.notifyObservers(true);
		} else {
			this.setChanged();
			this.notifyObservers(false);
		}
	}
	
	/**
	 * addAccountComboBox adds the provided JComboBox to the list that needs to be
	 * checked for validity.
	 * @param newAccount
	 */
	public void addAccountComboBox(JComboBox newAccount) {
		// A box is held only once, however often it is added.
		if (!accounts.contains(newAccount)) {
			accounts.add(newAccount);
		}
	}
	
	/**
	 * removeAccount removes the last account in the list.
	 */
	public void removeAccount() {
		// On an empty list this throws IndexOutOfBoundsException.
		accounts.remove(accounts.size()-1);
	}
	
	/**
	 * removeAllAccountComboBox clears the list of all accounts to be observed.
	 */
	public void removeAllAccountComboBox() {
		accounts.clear();
	}
}
