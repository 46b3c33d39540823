package com.rentazo.fa.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Only applicable to Default Docking layout, this will toggle the title bar from hidden/shown
 *
 */
public class HideTitlesActionListener implements ActionListener
{	
	private static final String PropertyId =  "DockingLayout.HIDE_TITLEBARS"; 

	@Override
	public void actionPerformed(ActionEvent e) 
	{		
		// Outside default docking this does nothing. Otherwise it flips the current title bar
		// state.
		if (DockingLayout.isDefaultDocking())
		{
			DockingLayout.hideTitleBars( !DockingLayout.isTitleBarsHidden());
		}
		
	}	

}
