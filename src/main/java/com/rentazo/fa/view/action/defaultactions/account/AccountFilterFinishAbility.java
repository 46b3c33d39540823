/*
 * Applies an account query action to the account frame once its toggle button is set or cleared.
 * performAbility acts only when the plugin is an AccountQueryAction whose attributes hold an
 * OEAccountActionFrame under "AccountFrame". It then sends the integer "QueryType" to one of five
 * apply methods. Each method uses the "ButtonHash" string as the key, so deselecting removes
 * exactly what selecting added. Afterwards the order data or the account tree is refreshed.
 */
package com.rentazo.fa.view.action.defaultactions.account;

import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.account.filter.AccountQueryAction;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.view.oe.OEAccountTreeView;
import com.rentazo.util.NCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class AccountFilterFinishAbility implements FinishAbility {

	/* (non-Javadoc)
	 * @see com.rentazo.fa.data.plugin.FinishAbility#performAbility(com.rentazo.fa.data.plugin.NeoPlugin)
	 */
	public boolean performAbility(NeoPlugin plugin) {
		if (plugin instanceof AccountQueryAction) {
			AccountQueryAction action = (AccountQueryAction) plugin;
			// Get Attributes
			PluginAttributes attributes = plugin.getAttributes();
			if (attributes != null) {
				// Get a pointer to the AccountFrame
				Object frame = attributes.get("AccountFrame");
				// The instanceof test alone already rejects null; when it fails, nothing is
				// changed and true is still returned.
				if (frame != null && frame instanceof OEAccountActionFrame) {
					OEAccountActionFrame actionFrame = (OEAccountActionFrame) frame;
					// Get the type of query (symbol, user, time, etc...)
					IntegerAttribute queryTypeAttribute = (IntegerAttribute) attributes.get("QueryType");
					// Get the setting of the button
					Boolean selectedBoolean = (Boolean)attributes.get("ButtonSelected");
					// "ButtonSelected" is read and unboxed before the query type is checked, so it
					// must be present whenever a frame is found.
					boolean isSelected = selectedBoolean.booleanValue();
					if (queryTypeAttribute != null) {
						int queryType = queryTypeAttribute.getInteger();
						// The values 1 to 5 pick symbol, user, time, destination or account
						// handling; any other value does nothing.
						switch (queryType) {
							case 1:
								applySymbolQuery(action, isSelected, attributes, actionFrame);
								break;
							case 2:
								applyUserQuery(action, isSelected, attributes, actionFrame);
								break;
							case 3:
								applyTimeQuery(action, isSelected, attributes, actionFrame);
								break;
							case 4:
								applyDestinationQuery(action, isSelected, attributes, actionFrame);
								break;
							case 5:
								applyAccountQuery(action, isSelected, attributes, actionFrame);
								break;
							default:
								break;
						}
					}

				}
			}
		}

		// The result does not depend on whether any branch ran.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.rentazo.fa.data.plugin.FinishAbility#cleanup()
	 */
	public void cleanup() {
		// Nothing to do in here

	}

	protected void applyAccountQuery(AccountQueryAction action, boolean isSelected, PluginAttributes attributes, OEAccountActionFrame actionFrame) {
		// The button's key, used to register this action's account list and later to remove it.
		String buttonHash = attributes.get("ButtonHash").toString();
		if (isSelected) {
			// The account branch is the only one that passes the list both when adding and
			// removing, and it sends no refresh request.
			actionFrame.addAccountList(buttonHash, action.getAccountList());
		} else {
			actionFrame.removeAcountList(buttonHash, action.getAccountList());
		}
	}
	
	protected void applyDestinationQuery(AccountQueryAction action, boolean isSelected, PluginAttributes attributes, OEAccountActionFrame actionFrame) {
		String buttonHash = attributes.get("ButtonHash").toString();
		if (isSelected) {
			List<String> destList = action.getDestList();
			actionFrame.addDestinationList(buttonHash, destList);
		} else {
			actionFrame.removeDestinationList(buttonHash);
		}
        // Destination, user and symbol changes all end by asking the frame to fetch order data
        // again, whether added or removed.
        actionFrame.requestOrderData();
	}
	protected void applyUserQuery(AccountQueryAction action, boolean isSelected, PluginAttributes attributes, OEAccountActionFrame actionFrame) {
		String buttonHash = attributes.get("ButtonHash").toString();
		if (isSelected) {
			List<String> userList = action.getUserList();
			actionFrame.addUserList(buttonHash, userList);
		} else {
			actionFrame.removeUserList(buttonHash);
		}
        actionFrame.requestOrderData();
	}
	protected void applySymbolQuery(AccountQueryAction action, boolean isSelected, PluginAttributes attributes, OEAccountActionFrame actionFrame) {
		String buttonHash = attributes.get("ButtonHash").toString();
		if (isSelected) {
			SymbolStringList symbolList = action.getSymbolList(true);
			actionFrame.addSymbolList(buttonHash, symbolList);
		} else {
			actionFrame.removeSymbolList(buttonHash);
		}
        actionFrame.requestOrderData();
	}
	protected void applyTimeQuery(AccountQueryAction action, boolean isSelected, PluginAttributes attributes, OEAccountActionFrame actionFrame) {
		String buttonHash = attributes.get("ButtonHash").toString();
		if (isSelected) {

			// These are day offsets back from today: 0 means today, 1 means yesterday.
			IntegerAttribute startDateAttribute = (IntegerAttribute) attributes.get("FromToday");
			IntegerAttribute endDateAttribute = (IntegerAttribute) attributes.get("ToToday");
			//	If we've got the items we need to set the time range
			if ((startDateAttribute != null) && (endDateAttribute != null)) {
				//	Set this date range up to be all the day in question
				TimeZone tz = TimeZone.getTimeZone("America/New_York");
				NCalendar cal = new NCalendar(tz);
				int startDateInt = startDateAttribute.getInteger();
				int endDateInt = endDateAttribute.getInteger();
				// Start is midnight at the start of (today minus FromToday) days; milliseconds are
				// left as they were.
				GregorianCalendar startGC = new NCalendar();
				startGC.set(Calendar.HOUR_OF_DAY, 0);
				startGC.set(Calendar.MINUTE, 0);
				startGC.set(Calendar.SECOND, 0);
				//	Add a negative number to go to a prior date
				startGC.add(Calendar.DAY_OF_YEAR, -1 * startDateInt);

				// End is computed the same way, then pushed to one second before the next
				// midnight. Example with FromToday 3 and ToToday 1: the range runs from 00:00:00
				// three days ago to 23:59:59 yesterday.
				GregorianCalendar endGC = new NCalendar();
				endGC.set(Calendar.HOUR_OF_DAY, 0);
				endGC.set(Calendar.MINUTE, 0);
				endGC.set(Calendar.SECOND, 0);
				//	Add a negative number to go to a prior date
				endGC.add(Calendar.DAY_OF_YEAR, -1 * endDateInt);
				//	Set the date to be the NEXT date, then step back one second to end just before midnight
				endGC.add(Calendar.DAY_OF_YEAR, 1);
				endGC.add(Calendar.SECOND, -1);
				actionFrame.addHistoryRange(buttonHash, startGC.getTime(), endGC.getTime());
				// Once a button range is set, the range under the key "DefaultHistoryRange" is
				// dropped so that only the button's range is left.
				actionFrame.removeHistoryRange("DefaultHistoryRange");
			}
		} else {
			actionFrame.removeHistoryRange(buttonHash);
		}

		// Time changes refresh the tree view when one exists; only without one do they fall back
		// to requesting order data.
		OEAccountTreeView treeView = actionFrame.getTreeView();
		if (treeView != null) {
			treeView.refreshAccount();
		}
		else {
		    actionFrame.requestOrderData();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// Returns null if super.clone throws CloneNotSupportedException, because the exception is
		// caught and ignored.
		Object returnObject = null;
		try {
			returnObject = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return returnObject;
	}

}
