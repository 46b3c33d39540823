/*
 * Opens field selection for a quote window table when a toolbar button or menu item fires. It
 * finds the QWTableParentView behind the event source and picks that view's active table, or its
 * LME table when the current group list is the LME active list. It then sends a new "Select
 * Fields..." event to that table's select-fields listener; the found view stays in a field between
 * calls.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class QWFieldsAction extends ViewAction {
    protected QWTableParentView qwTableParentView;

    public QWFieldsAction() {
        super();
    }

    /**
     * Resolves the view from a ToolBarButton through its tool bar, or from an NTBMenuItem
     * directly. If neither gives a QWTableParentView, the field keeps and returns the view found
     * by an earlier event.
     */
    protected QWTableParentView getQWTableParentView(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof QWTableParentView) {
                    qwTableParentView = (QWTableParentView)parentView;
                }
            }
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem)source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof QWTableParentView) {
                qwTableParentView = (QWTableParentView)parentView;
            }
        }
        return qwTableParentView;
    }

    public void actionPerformed(ActionEvent e) {
        getQWTableParentView(e);
        if (qwTableParentView != null) {
            QWTable table = qwTableParentView.getActiveTable();
            GroupList groupList = table.getCurrentGroupList();
            if (groupList != null && groupList.isLMEActiveList()) {
                table = qwTableParentView.getLMETable();

            }
            ActionListener actionListener = table.getSelectFieldsListener();
            ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Select Fields...");
            actionListener.actionPerformed(ae);
        }
    }
}
