/*
 * Opens the symbol lookup window from a toolbar button or menu item. For a button source, it
 * clears the rollover highlight, finds the owning toolbar and resets that toolbar's focus.
 * SymbolLookupCheck then chooses between the older and newer lookup frames, and each is fetched
 * with getInstance(toolbar) and shown when non-null.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.symbollookup.SymbolLookupCheck;
import com.rentazo.fa.view.symbollookup.old.SymbolLookupFrame;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;

public class SymbolLookupAction extends ViewAction 
{
	private static final long serialVersionUID = 8689473548202575200L;
	
	public void actionPerformed(ActionEvent e) 
	{
		Object source = e.getSource();
		ToolBar toolbar = null;
		if(source instanceof AbstractButton )
        {
            AbstractButton button = (AbstractButton)source;
            ButtonModel buttonModel = button.getModel();
            buttonModel.setRollover(false);
            

            if (source instanceof NTBMenuItem) 
            {
            	// A menu item reaches the toolbar through its parent view, which may be null.
            	View parentView = ((NTBMenuItem)source).getParentView();
            	if (parentView != null) 
            	{
            		toolbar = parentView.getToolBar();
            	}
            } 
            else if (source instanceof ToolBarButton ) 
            {
            	toolbar = ((ToolBarButton)source).getParentToolBar();
            }

            if (toolbar != null) 
            {
            	toolbar.setInitialFocus();
            }
        }
		// The toolbar is still null when the source is neither a menu item nor a toolbar button,
		// and it is passed on as null.
		if( !SymbolLookupCheck.instance().isNewQueryAvailable() )
		{
			SymbolLookupFrame frame = SymbolLookupFrame.getInstance(toolbar);
			if (frame != null) 
			{
				frame.setVisible(true);
			}
		}
		else
		{
			com.rentazo.fa.view.symbollookup.SymbolLookupFrame frame = com.rentazo.fa.view.symbollookup.SymbolLookupFrame.getInstance( toolbar );
			if (frame != null) 
			{
				frame.setVisible(true);
			}
		}
	}
}
