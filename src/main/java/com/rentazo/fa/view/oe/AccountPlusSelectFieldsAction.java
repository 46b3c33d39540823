package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

/**
 * This action is used to open the "Select Fields" window on a specified view
 *  
 * @see ViewAction
 */
public class AccountPlusSelectFieldsAction extends ViewAction
{
    public AccountPlusSelectFieldsAction()
    {
        super();
    }
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent ev)
    {
		MainFrame pframe = getParentMainFrame(ev);
		// Does nothing unless the parent frame is an OEAccountTabbedFrame.
		if(pframe instanceof OEAccountTabbedFrame)
		{
			OEAccountTabbedFrame parentFrame = (OEAccountTabbedFrame) pframe;
			OEAccountView view = parentFrame.guessSelectedView();
		
			// With no view found, a null view ID is passed on to doSelectFields.
			String viewID = (view==null)?null:view.getViewID();
		    parentFrame.doSelectFields(viewID);
		}
    }
}
