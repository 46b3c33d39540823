/*
 * Opens the allocation preferences from an action event: it finds the root frame of the event
 * source and, only when that is an ABCMainFrame with a non-null main view, calls doPrefrences and
 * then returns focus to the view; any other frame is ignored.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

public class AllocatePrefsAction extends ViewAction{

	private static final long serialVersionUID = 5999189943675654871L;

	public void actionPerformed(ActionEvent e) {		
		ILFrame parent = getRootILFrame(e.getSource());
		
        if (parent instanceof ABCMainFrame){
            ABCMainFrame ABCParent =  (ABCMainFrame)parent;
            
            ABCView view = ABCParent.getMainView();
            
            if (view != null) {
                view.doPrefrences();

                view.setInitialFocus();
            }
        }
	}
}
