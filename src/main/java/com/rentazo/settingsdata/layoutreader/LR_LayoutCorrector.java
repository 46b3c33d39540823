package com.rentazo.settingsdata.layoutreader;

import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.settingsdata.api.LogFile2;

import java.util.ArrayList;
import java.util.List;

/**
 * Corrects the order status labels that read "Working" for Replace Rejected and Cancel Rejected:
 * in each user's order entry theme settings, then in the order status filters of each of the
 * user's templates. In readonly mode it only reports what needs correcting. The report is written
 * when every answer is in: the users' theme settings, their template lists and the templates.
 */
public class LR_LayoutCorrector {
	private static final int THEME_TYPE = 3;

	private static LR_LayoutCorrector instance = null;

	private final boolean readOnly;
	private final List<String> report = new ArrayList<String>();
	private final long beginMillis = System.currentTimeMillis();
	/** Users whose theme settings are still awaited. */
	private int numUser;
	/** Users whose template list is still awaited. */
	private int changedUsers = 0;
	/** Templates still awaited. */
	private int changedTemplates = 0;
	private boolean finished = false;

	private LR_LayoutCorrector(LR_BatchInterface batch) {
		this.readOnly = batch.isReadOnly();
		this.numUser = batch.getUserDomainList().size();
		report.add(LR_Utils.getFileNameWithPrefix(batch.getOutputFileName()));
		report.add(readOnly ? "Readonly: nothing is saved" : "Corrections are saved");
		report.add("User,Domain,Template,Result");
	}

	public static synchronized LR_LayoutCorrector instance() {
		return instance;
	}

	/**
	 * Requests every user's order entry theme settings; the listeners go on from there. Returns
	 * when the report is written.
	 */
	public static void main2(LR_BatchInterface batch) throws InterruptedException {
		LR_LayoutCorrector corrector = new LR_LayoutCorrector(batch);
		synchronized (LR_LayoutCorrector.class) {
			instance = corrector;
		}
		NServerConnection conn = UserData.getMasterUser().getCurrentServerConnection();
		for (LR_UserDomain userDomain : batch.getUserDomainList()) {
			LogFile2.println("Requesting theme settings of " + userDomain);
			conn.requestSetting(userDomain.getDomain(), userDomain.getUser(), THEME_TYPE, OESettingsData.ORDER_ENTRY_DEFAULTS,
					new LR_ThemeSettingsPopulatedListener(userDomain));
		}
		corrector.checkIfFinished();
		corrector.waitUntilFinished();
	}

	public boolean isReadonly() {
		return readOnly;
	}

	public synchronized void println(String user, String domain, String templateName, String result) {
		report.add(user + "," + domain + "," + templateName + "," + result);
	}

	public synchronized void decrementNumUser() {
		numUser--;
	}

	public synchronized void incrementChangedUsers() {
		changedUsers++;
	}

	public synchronized void decrementChangedUsers() {
		changedUsers--;
	}

	public synchronized void incrementChangedTemplates() {
		changedTemplates++;
	}

	public synchronized void decrementChangedTemplates() {
		changedTemplates--;
	}

	/** Writes the report once nothing is awaited any more. */
	public synchronized void checkIfFinished() {
		if (finished || numUser > 0 || changedUsers > 0 || changedTemplates > 0) {
			return;
		}
		finished = true;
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
