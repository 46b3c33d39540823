/*
 * Starts a table import for the view behind a toolbar button or an NTBMenuItem. It finds that view
 * and, if it is a QWTableParentView, calls the import listener of its QWTable directly. Events
 * from any other source, and views of any other type, do nothing.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.qw.QWTable;
import com.rentazo.fa.view.qw.QWTableParentView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This works with any toolbar button or entry in a menu that comes from a QWTableParentView
 * it just grabs the parent view and invokes the import listener of its table
 */
public class TableImportAction extends ViewAction
{
    public TableImportAction()
    {
        super();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        QWTableParentView qwView = null;
        
        final Object source = e.getSource();
        
        if (source instanceof ToolBarButton)
        {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null)
            {
                View parentView = toolBar.getParentView();
                if (parentView instanceof QWTableParentView)
                {
                    qwView = (QWTableParentView) parentView;
                }
            }
        }
        else if (source instanceof NTBMenuItem)
        {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof QWTableParentView)
            {
                qwView = (QWTableParentView) parentView;
            }
        }

        if (qwView != null)
        {
            QWTable table = qwView.getTable();
            ActionListener actionListener = table.getImportTableListener();
            // A new event is built with this action as its source and no command, instead of
            // passing on the original event.
            ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
            actionListener.actionPerformed(ae);
        }
    }
} // class TableImportAction
