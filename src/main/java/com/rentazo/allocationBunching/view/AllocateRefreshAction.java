/*
 * Refreshes the allocation main view's accounts: it finds the event's parent MainFrame and, only
 * when that is an ABCMainFrame with a non-null main view, calls refreshAccounts and then
 * setInitialFocus; other frames are ignored.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

public class AllocateRefreshAction extends ViewAction
{
	
	private static final long serialVersionUID = 3138114128456921341L;

	public void actionPerformed (ActionEvent e) {
	    
	    MainFrame parent = getParentMainFrame(e);

        if (parent instanceof ABCMainFrame){
            ABCMainFrame ABCParent =  (ABCMainFrame)parent;
            
            ABCView view = ABCParent.getMainView();
            
            if (view != null) {
                view.refreshAccounts();

                view.setInitialFocus();
            }
        }
	}
    
}
