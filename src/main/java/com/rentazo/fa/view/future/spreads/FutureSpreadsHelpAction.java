/*
 * Launches help for the main frame behind the event and then puts focus back. The help context
 * comes from that frame's provider, or from the root frame's provider if the first is null. Focus
 * goes to the view owning the toolbar button or menu item that fired the event, otherwise to the
 * main frame.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.HelpContextProvider;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.util.RentazoHelp;

import java.awt.event.ActionEvent;

public class FutureSpreadsHelpAction extends HelpAction
{
    View parentView = null;

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        View parentView = null;
        MainFrame parent = getParentMainFrame(e);
        HelpContextProvider provider = getHelpContextProvider(parent);
        if (provider == null)
        {
            provider = getHelpContextProvider(getRootILFrame());
        }
        RentazoHelp.launchURL(provider);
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
            parentView = ((NTBMenuItem)source).getParentView();
        }
        // If neither a view nor a main frame is found, focus is left as it is.
        if (parentView != null)
        {
            parentView.setInitialFocus();
        }
        else
        {
            // set focus back to parent frame
            if (parent != null) parent.setInitialFocus();
        }
    }
}
