/*
 * Opens a modal options dialog filled with a view's current settings and, on OK, copies each
 * chosen value back into that view. The view comes from setTSView or, failing that, is looked up
 * from the event and then kept in the field for later events.
 */
package com.rentazo.fa.view.ts;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

public class TSOptionAction extends ViewAction {
    
    private static final long serialVersionUID = 8023294628232248809L;
    
    protected TSView tsView;

    public TSOptionAction() {
    }
    
    public void setTSView(TSView inTSView) {
        this.tsView = inTSView;
    }

    @Override
	public void actionPerformed(ActionEvent ae) {
        if (tsView == null) {
            tsView = TSView.findTSView(ae);
        }

        if (tsView != null) {
        	// The dialog is modal and shows itself in its own constructor, so this call returns
        	// only after the user closes it.
        	TSOptionsDialog dialog = new TSOptionsDialog(View.getParentILFrame(tsView).getFrame(), true, tsView.getTradeBidAskFlag(), tsView.getMaxNumTicks(), 
                                                         tsView.getMaxTimeDuration(), tsView.getUseTickCount(), tsView.isSizeDivideBy100(), tsView.getBlockPercent(), 
                                                         tsView.getTableFont(), tsView.getCurrentColorScheme(), tsView);
        
            if (dialog.getOkButtonClicked()) {
                tsView.resetPause(); // reset any pause indicators
                tsView.setMaxNumTicks(dialog.getNumTicks());
                // The dialog gives minutes and the view gets that value times 60, so 5 becomes
                // 300.
                tsView.setMaxTimeDuration(dialog.getTimePeriod() * 60);
                tsView.setUseTickCount(dialog.getUseTickCount());
                tsView.setTradeBidAskFlag(dialog.getTradeBidAskFlag());
                // Font and color scheme go to the parent view when there is one, otherwise to this
                // view.
                if (tsView.getParentView() != null) {
                	TSParentView tsp = tsView.getParentView();
                	tsp.setTableFont(dialog.getSelectedFont());
                	tsp.setCurrentColorScheme(dialog.getSelectedColorScheme());
                }
                else {
	                tsView.setTableFont(dialog.getSelectedFont());
	                tsView.setCurrentColorScheme(dialog.getSelectedColorScheme());
                }
                tsView.setSizeDivideBy100(dialog.isSizeDivideBy100());
                tsView.setBlockPercent(dialog.getBlockPercent());
            }
            
            // This runs after both OK and cancel, handing focus back to the parent's symbol field.
            if (tsView.getParentView() != null) {
                tsView.getParentView().requestSymbolTextFocus();
            }
        }
    }
}
