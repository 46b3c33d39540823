package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class OEDestStatusOptionAction extends ViewAction {
		private static final long serialVersionUID = 767332362721210303L;
	protected OEDestStatusView oeDestStatusView;

    public void setOEDestStatusView(OEDestStatusView oeDestStatusView) {
        this.oeDestStatusView = oeDestStatusView;
    }

    /**
     * Without a view set, acts on the view of the tool bar whose menu item fired: the separate OE
     * Destination Status frame's own view, else the view held by OEDestStatusTabView. Without a
     * view or a SystemStatusFrame it does nothing.
     */
    public void actionPerformed(ActionEvent event){
        OEDestStatusView oeDestStatusView = this.oeDestStatusView;
        if(oeDestStatusView==null){
            Object parentView = event.getSource() instanceof NTBMenuItem ? ((NTBMenuItem) event.getSource()).getParentView() : null;
            oeDestStatusView = parentView instanceof OEDestStatusParentView ? ((OEDestStatusParentView) parentView).getOEDestStatusView()
                    : OEDestStatusTabView.getInstance().getOEDestStatusView();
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
