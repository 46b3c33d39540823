package com.rentazo.settingsdata.layoutreader;

import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NSettingsListResultsListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.StringOut;

import java.util.List;

/**
 * Receives the names of a user's templates for the layout corrector and requests each template,
 * which LR_TemplateSettingsListener then corrects.
 */
public class LR_SettingsNamesListener implements NSettingsListResultsListener {
	private final LR_UserDomain userDomain;

	public LR_SettingsNamesListener(LR_UserDomain userDomain) {
		super();
		this.userDomain = userDomain;
	}

	@Override
	public void settingsListResult(int inError, int inType, List<String> inNames) {
		LR_LayoutCorrector corrector = LR_LayoutCorrector.instance();
		try {
			if (inError == 0 && inNames != null) {
				LogFile2.println(inNames.size() + " settings of type " + inType + " for " + userDomain);
				NServerConnection conn = UserData.getMasterUser().getCurrentServerConnection();
				for (String name : inNames) {
					conn.requestSetting(userDomain.getDomain(), userDomain.getUser(), inType, name, new LR_TemplateSettingsListener(userDomain));
					// Counted once the request is out; the user is still counted until the finally
					// below, so an early answer cannot end the report.
					corrector.incrementChangedTemplates();
				}
			} else {
				corrector.println(userDomain.getUser(), userDomain.getDomain(), "", "Templates not read, error=" + inError);
			}
		} catch (Exception e) {
			StringOut.printException(e);
		} finally {
			corrector.decrementChangedUsers();
			corrector.checkIfFinished();
		}
	}
}
