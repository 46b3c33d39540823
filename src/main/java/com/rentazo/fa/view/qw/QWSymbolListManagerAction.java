/*
 * Action that opens the symbol list manager of the quote view that fired it, finding that view
 * through the source button's parent toolbar or through the menu item.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class QWSymbolListManagerAction extends ViewAction
{
    public final static String SYMBOL_LIST_MANAGER = "Symbol List Manager";
    protected QWView qwView;

    /**
     * The field is assigned only when a QWView is found, so a source that resolves to nothing
     * returns whatever view an earlier event stored, or null if none was stored.
     */
    protected QWView getQWView(ActionEvent e)
    {
        Object source = e.getSource();
        if (source instanceof ToolBarButton)
        {
            ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
            if (toolBar != null)
            {
                View parentView = toolBar.getParentView();
                if (parentView instanceof QWView)
                {
                    qwView = (QWView)parentView;
                }
            }
        }
        else if (source instanceof NTBMenuItem)
        {
            NTBMenuItem menuItem = (NTBMenuItem)source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof QWView)
            {
                qwView = (QWView)parentView;
            }
        }
        return qwView;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The return value is ignored; the call is made for what it stores in qwView.
        getQWView(e);
        if (qwView != null)
        {
            qwView.manageSymbolListsAction();
        }
    }
}
