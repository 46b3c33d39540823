package com.rentazo.fa.view.systemstatus;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.systemstatus.systemmessages.SystemMessagesStatusTabView;

import java.awt.event.ActionEvent;

/**
 * This class is intended to launch the option dialog for System Status Frame
 */
public class SystemStatusOptionAction extends ViewAction {

	/**
	 * System status view for this action
	 */
	protected SystemStatusView systemStatusView;

	/**
	 * @param newSystemStatusView New system status view
	 */
	public void setSystemStatusView(SystemStatusView newSystemStatusView) {
		systemStatusView = newSystemStatusView;
	}

	/**
	 * Display the System Status Frame option dialog and saves any changes made
	 * in the dialog to the global settings
	 * @param e action event
	 */
	public void actionPerformed(ActionEvent e) {
		// Fall back to the singleton's view when none was set
		if (systemStatusView == null) {
			// The fallback view is kept in the field, so later calls reuse it without looking it
			// up again.
			systemStatusView = SystemMessagesStatusTabView.getInstance().getSystemStatusView();
		}

		if (systemStatusView == null){
			return;
		}

		SystemStatusFrame systemStatusFrame = SystemStatusFrame.getInstance();
		if (systemStatusFrame != null ) {
			// The dialog starts from the current threshold, so cancelling leaves it unchanged.
			SystemStatusOptionsDialog dialog = new SystemStatusOptionsDialog(systemStatusFrame, true, systemStatusFrame.getAutoOpenSeverityLevel());
			SettingsDialog aDialog = new SettingsDialog(systemStatusFrame, systemStatusFrame.getContentPane(), dialog);
			aDialog.setIconImages(ImageUtil.getProgramIcons());
			aDialog.setAlwaysOnTop(true);
			aDialog.setVisible(true);

			if (dialog.getOkButtonClicked()) {
				systemStatusFrame.setAutoOpenSeverityLevel(dialog.getSeverityLevel());
				SystemStatusFrame.saveGlobalSettings(systemStatusFrame);
			}
		}
	}
}
