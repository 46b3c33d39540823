/*
 * Lists, for each batch user, the names of the layouts saved as settings type 1, as a
 * comma-separated report. main2 sends one list request per user, each with an inner listener bound
 * to that user. Every answer goes through the synchronized layoutNamesReceived, which adds the
 * user's lines and counts down numUser. When no user is awaited, checkIfFinished writes the report
 * and wakes main2, which blocks in waitUntilFinished on the same reader.
 */
package com.rentazo.settingsdata.layoutreader;

import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NSettingsListResultsListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.settingsdata.api.LogFile2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the names of the layouts each user of the batch has saved, one line per layout.
 */
public class LR_LayoutReader {
	private static final int LAYOUT_TYPE = 1;

	private final List<String> report = new ArrayList<String>();
	private final long beginMillis = System.currentTimeMillis();
	/** Users whose layout list is still awaited. */
	private int numUser;
	private boolean finished = false;

	private LR_LayoutReader(LR_BatchInterface batch) {
		this.numUser = batch.getUserDomainList().size();
		report.add(LR_Utils.getFileNameWithPrefix(batch.getOutputFileName()));
		report.add("User,Domain,Layout");
	}

	/** Requests every user's layout names and returns when the report is written. */
	public static void main2(LR_BatchInterface batch) throws InterruptedException {
		LR_LayoutReader reader = new LR_LayoutReader(batch);
		NServerConnection conn = UserData.getMasterUser().getCurrentServerConnection();
		for (LR_UserDomain userDomain : batch.getUserDomainList()) {
			LogFile2.println("Requesting the layout names of " + userDomain);
			conn.sendSettingsListRequest(userDomain.getDomain(), userDomain.getUser(), LAYOUT_TYPE, reader.new LayoutNamesListener(userDomain));
		}
		// With an empty user list no answer ever comes, so this call is what writes the report;
		// otherwise it returns at once.
		reader.checkIfFinished();
		reader.waitUntilFinished();
	}

	/**
	 * An error or a null list gives one error line, an empty list one "No layouts" line, and a
	 * list of two names two lines; each call counts the user off once.
	 */
	private synchronized void layoutNamesReceived(LR_UserDomain userDomain, int error, List<String> names) {
		if (error != 0 || names == null) {
			report.add(userDomain.getUser() + "," + userDomain.getDomain() + ",Layouts not read: error=" + error);
		} else if (names.isEmpty()) {
			report.add(userDomain.getUser() + "," + userDomain.getDomain() + ",No layouts");
		} else {
			for (String name : names) {
				report.add(userDomain.getUser() + "," + userDomain.getDomain() + "," + name);
			}
		}
		numUser--;
		checkIfFinished();
	}

	private synchronized void checkIfFinished() {
		if (finished || numUser > 0) {
			return;
		}
		finished = true;
		// Index 1 puts the time right after the file name line, above the column header.
		report.add(1, " TOTAL seconds =" + ((System.currentTimeMillis() - beginMillis) / 1000));
		String msg = LR_Utils.finish(report);
		LogFile2.println(msg);
		System.out.println(msg);
		notifyAll();
	}

	private synchronized void waitUntilFinished() throws InterruptedException {
		while (!finished) {
			wait();
		}
	}

	private class LayoutNamesListener implements NSettingsListResultsListener {
		private final LR_UserDomain userDomain;

		LayoutNamesListener(LR_UserDomain userDomain) {
			this.userDomain = userDomain;
		}

		@Override
		public void settingsListResult(int inError, int inType, List<String> inNames) {
			layoutNamesReceived(userDomain, inError, inNames);
		}
	}
}
