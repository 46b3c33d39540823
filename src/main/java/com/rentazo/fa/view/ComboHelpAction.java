package com.rentazo.fa.view;

import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.util.RentazoHelp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;

/**
 * ComboHelpAction - Help option available from the menubar for combo frames.
 * It shows help for a tool or for tools contained within a combo frame.
 */

public class ComboHelpAction extends ViewAction {
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        MainFrame parent = getParentMainFrame(actionEvent);

        if (source instanceof AbstractButton) {
            ButtonModel buttonModel = ((AbstractButton) source).getModel();
            // Reset roll over so label will be populated properly when shown again.
            buttonModel.setRollover(false);
        }

        // Falls back to the root frame's help context when the event yields none.
        HelpContextProvider provider = getHelpContextProvider(actionEvent);
        if (provider == null) {
            provider = getHelpContextProvider(getRootILFrame());
        }

        RentazoHelp.launchURL(provider);

        //Focus still needs to be set on window where button
        //was pushed. Focus gets lost when mouse button is pushed.
        View parentView = null;
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                parentView = toolBar.getParentView();
            }
        }
        else if(source instanceof NTBMenuItem) {
        	parentView = ((NTBMenuItem)source).getParentView();
        }

        if (parentView != null) {
            parentView.setInitialFocus();
        } else if (parent != null) {
            parent.setInitialFocus();
        }
    }
}
