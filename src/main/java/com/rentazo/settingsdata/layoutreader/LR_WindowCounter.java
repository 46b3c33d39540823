package com.rentazo.settingsdata.layoutreader;

import com.rentazo.settingsdata.api.LogFile2;

import java.util.ArrayList;
import java.util.List;

/**
 * The report of the layout counter: for each user, the layout IDs of the windows open in the
 * user's home layout. Each user's answer counts down the users still awaited; when none is left
 * the report is written to the output directory.
 */
public class LR_WindowCounter {
	private final boolean readOnly;
	private final List<String> report = new ArrayList<String>();
	private final long beginMillis = System.currentTimeMillis();
	private int numUser;
	private int totalUsers = 0;
	private int numUsersWithWindows = 0;
	private boolean finished = false;

	public LR_WindowCounter(boolean readOnly, List<LR_UserDomain> userList, String outputFileName) {
		this.readOnly = readOnly;
		this.numUser = userList.size();
		report.add(LR_Utils.getFileNameWithPrefix(outputFileName));
		report.add("User,Domain,Windows Open");
	}

	public synchronized void addLineToReport(String line) {
		report.add(line);
	}

	public synchronized void incrementNumUsersWithWindows() {
		numUsersWithWindows++;
	}

	public synchronized void incrementTotalUsers() {
		totalUsers++;
	}

	/** One line for the user: the open windows' layout IDs, or that the layout was not read. */
	public synchronized void println(LR_UserDomain userDomain, ArrayList<String> windowsOpen) {
		String windows = "Home layout not read";
		if (windowsOpen != null) {
			List<String> names = new ArrayList<String>();
			for (String window : windowsOpen) {
				names.add(String.valueOf(window));
			}
			windows = String.join(",", names);
		}
		report.add(userDomain.getUser() + "," + userDomain.getDomain() + "," + windows);
	}

	public synchronized void decrementNumUser() {
		numUser--;
	}

	/** Writes the report once every user has answered. */
	public synchronized void checkIfFinished() {
		if (finished || numUser > 0) {
			return;
		}
		finished = true;
		report.add("Total users=" + totalUsers + ", users with windows open=" + numUsersWithWindows + ", readOnly=" + readOnly);
		report.add(1, " TOTAL seconds =" + ((System.currentTimeMillis() - beginMillis) / 1000));
		String msg = LR_Utils.finish(report);
		LogFile2.println(msg);
		System.out.println(msg);
		notifyAll();
	}

	public synchronized void waitUntilFinished() throws InterruptedException {
		while (!finished) {
			wait();
		}
	}
}
