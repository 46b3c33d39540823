package com.rentazo.settingsdata.layoutreader;

import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.settingsdata.api.LogFile2;

import java.util.Properties;

/**
 * Reports, for each user of the batch, the windows open in the user's home layout.
 */
public class LR_LayoutCounter {
	private static final int LAYOUT_TYPE = 1;

	private LR_LayoutCounter() {
		throw new AssertionError();
	}

	/**
	 * Requests every user's home layout and waits until the window counter has written its
	 * report; then ends the program when exitWhenDone.
	 */
	public static void main2(LR_BatchInterface batch, boolean exitWhenDone) throws InterruptedException {
		LR_WindowCounter windowCounter = batch.getWindowCounterInstance();
		if (windowCounter == null) {
			windowCounter = new LR_WindowCounter(batch.isReadOnly(), batch.getUserDomainList(), batch.getOutputFileName());
		}
		String homeLayout = getHomeLayoutName();
		NServerConnection conn = UserData.getMasterUser().getCurrentServerConnection();
		for (LR_UserDomain userDomain : batch.getUserDomainList()) {
			LogFile2.println("Requesting layout " + homeLayout + " of " + userDomain);
			conn.requestSetting(userDomain.getDomain(), userDomain.getUser(), LAYOUT_TYPE, homeLayout,
					new LR_ThemeSettingsLayoutListener(userDomain, windowCounter));
		}
		windowCounter.checkIfFinished();
		windowCounter.waitUntilFinished();

		if (exitWhenDone) {
			System.exit(0);
		}
	}

	/** The layout the startup property home.layout names, "home" by default. */
	private static String getHomeLayoutName() {
		Properties props = UserDataImpl.getStartupProperties();
		return props == null ? "home" : props.getProperty("home.layout", "home");
	}
}
