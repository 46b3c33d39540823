/*
 * Toolbar or menu action that asks the owning pairs ticket view to generate an example import
 * template.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class PairsExampleTemplateAction extends ViewAction {

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Finds the view from a toolbar button through its toolbar, or from a menu item directly.
        // Any other source, or a view that is not a PairsTicket, makes the action do nothing.
        View view = null;
        Object source = e.getSource();
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
            if (toolBar != null) {
                view = toolBar.getParentView();
            }
        }else if (source instanceof NTBMenuItem) {
            view = ((NTBMenuItem)source).getParentView();
        }
        if (view != null && view instanceof PairsTicket){
            ((PairsTicket)view).generateExampleImportTemplate();
        }

    }
}
