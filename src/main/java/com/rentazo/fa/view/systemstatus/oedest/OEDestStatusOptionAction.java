package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;

import java.awt.event.ActionEvent;

public class OEDestStatusOptionAction extends ViewAction {
		private static final long serialVersionUID = 767332362721210303L;
	protected OEDestStatusView oeDestStatusView;

    public void setOEDestStatusView(OEDestStatusView oeDestStatusView) {
        this.oeDestStatusView = oeDestStatusView;
    }

    /**
     * Falls back to the view held by OEDestStatusTabView when none was set. Without a view or a
     * SystemStatusFrame it does nothing.
     */
    public void actionPerformed(ActionEvent event){
        if(oeDestStatusView==null){
            oeDestStatusView = OEDestStatusTabView.getInstance().getOEDestStatusView();
        }
        if(oeDestStatusView!=null){
            SystemStatusFrame statusFrame = SystemStatusFrame.getInstance();
            if(statusFrame!=null){
                OEDestStatusOptionsSettings settings = new OEDestStatusOptionsSettings(oeDestStatusView);
                OEDestStatusOptionsDialog dialog = new OEDestStatusOptionsDialog(statusFrame, true, settings);
                SettingsDialog aDialog = new SettingsDialog(statusFrame, statusFrame.getContentPane(), dialog);
                aDialog.setVisible(true);
                // Settings are applied to the view and saved only when OK was clicked; otherwise
                // the view is left as it was.
                if(dialog.getOkButtonClicked()){
                    oeDestStatusView.distributeSettings(dialog.getSettings());
                    oeDestStatusView.saveGlobalSettings();
                }
            }
        }
    }
}
