/*
 * Reports each batch user's order entry security settings, one comma-separated line per user.
 * main2 asks the master user for each user's settings, passing an inner listener bound to that
 * user. Each response goes through the synchronized securitySettingsReceived, which builds the
 * line and counts down numUser. Once no user is awaited, checkIfFinished writes the report and
 * wakes main2, which waits on the same object.
 */
package com.rentazo.settingsdata.layoutreader;

import com.rentazo.api.settings.SDKSecuritySettingsEvent;
import com.rentazo.api.settings.SDKSecuritySettingsListener;
import com.rentazo.api.settings.SecuritySettingsRecord;
import com.rentazo.fa.data.UserData;
import com.rentazo.settingsdata.api.LogFile2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the order entry security (verification) settings of each user of the batch, one line
 * per user.
 */
public class LR_SecuritySettings {

	private final List<String> report = new ArrayList<String>();
	private final long beginMillis = System.currentTimeMillis();
	/** Users whose security settings are still awaited. */
	private int numUser;
	private boolean finished = false;

	private LR_SecuritySettings(LR_BatchInterface batch) {
		this.numUser = batch.getUserDomainList().size();
		report.add(LR_Utils.getFileNameWithPrefix(batch.getOutputFileName()));
		// Twelve columns: user and domain, then the ten record values in the order
		// securitySettingsReceived writes them; error lines and "No security settings" lines fill
		// only the third.
		report.add("User,Domain,OrderVerify,OutboundPriceVerify,PriceValue,SizeVerifyStocks,SizeValue,VerifyOddLot,"
				+ "VerifyOtherUsersOrders,DuplicateOrder,VerifyStockAmount,CurrencyAmount");
	}

	/** Requests every user's security settings and returns when the report is written. */
	public static void main2(LR_BatchInterface batch) throws InterruptedException {
		LR_SecuritySettings securitySettings = new LR_SecuritySettings(batch);
		for (LR_UserDomain userDomain : batch.getUserDomainList()) {
			LogFile2.println("Requesting the security settings of " + userDomain);
			// This call takes the user before the domain.
			UserData.getMasterUser().requestSecuritySettings(userDomain.getUser(), userDomain.getDomain(),
					securitySettings.new SecuritySettingsListener(userDomain));
		}
		// Needed for an empty user list, where no response would ever trigger the report.
		securitySettings.checkIfFinished();
		securitySettings.waitUntilFinished();
	}

	private synchronized void securitySettingsReceived(LR_UserDomain userDomain, SDKSecuritySettingsEvent event) {
		String line = userDomain.getUser() + "," + userDomain.getDomain() + ",";
		SecuritySettingsRecord record = event.getRecord();
		// The error code is checked first, so a failed response gives an error line even when it
		// carries a record.
		if (event.getErrorCode() != 0) {
			line += "Not read: error=" + event.getErrorCode();
		} else if (record == null) {
			line += "No security settings";
		} else {
			// The currency pairs are separated by ';', so they stay in one column.
			line += record.isOrderVerify() + "," + record.isOutboundPriceVerify() + "," + record.getPriceValue() + ","
					+ record.isSizeVerifyStocks() + "," + record.getSizeValue() + "," + record.isVerifyOddLotValue() + ","
					+ record.isVerifyOtherUsersOrders() + "," + record.isDuplicateOrder() + "," + record.isVerifyStockAmount() + ","
					+ (record.getCurrencyAmount() == null ? "" : record.getCurrencyAmount());
		}
		report.add(line);
		numUser--;
		checkIfFinished();
	}

	private synchronized void checkIfFinished() {
		if (finished || numUser > 0) {
			return;
		}
		finished = true;
		report.add(1, " TOTAL seconds =" + ((System.currentTimeMillis() - beginMillis) / 1000));
		String msg = LR_Utils.finish(report);
		LogFile2.println(msg);
		System.out.println(msg);
		notifyAll();
	}

	private synchronized void waitUntilFinished() throws InterruptedException {
		// Looping on the flag keeps a wakeup that comes before the report is written from ending
		// the wait.
		while (!finished) {
			wait();
		}
	}

	private class SecuritySettingsListener implements SDKSecuritySettingsListener {
		private final LR_UserDomain userDomain;

		SecuritySettingsListener(LR_UserDomain userDomain) {
			this.userDomain = userDomain;
		}

		@Override
		public void securitySettingsResponse(SDKSecuritySettingsEvent event) {
			securitySettingsReceived(userDomain, event);
		}
	}
}
