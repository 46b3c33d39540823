/*
 * Opens the spread options dialog for the frame behind a toolbar or menu action, passing the
 * frame's JFrame as owner and the same frame cast to FutureSpreadsFrame.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class FutureSpreadsOptionsAction extends ViewAction {

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        View parentView = null;

        if (source instanceof ToolBarButton)
        {
            ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
            if (toolBar != null)
            {
                parentView = toolBar.getParentView();
            }
        }
        else if (source instanceof NTBMenuItem)
        {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            parentView = menuItem.getParentView();
        }

        MainFrame parent = getParentMainFrame(e);

        // Frames that do not implement FutureSpreadSettingsProvider, and a null frame, get no
        // dialog; no reference to the created dialog is kept here.
        if (parent instanceof FutureSpreadSettingsProvider) {
			new SpreadMatrixOptionsDialog(
					parent.getJFrame(),
					(FutureSpreadsFrame) parent);
		}
    }


}
