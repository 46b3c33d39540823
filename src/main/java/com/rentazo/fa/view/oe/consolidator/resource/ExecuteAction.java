/*
 * Swing action that executes targets in the focused trade manager panel. actionPerformed resolves
 * a TradeManagerView from the event source and takes its focused panel. When that panel is split
 * and has a details table, it commits pending edits there and then hands the table to
 * ExecuteOrderAction.executeTargets.
 */
package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.menu.action.ExecuteOrderAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class ExecuteAction extends ViewAction
{
    /**
     * The caller supplies the key binding; the action name is the same fixed string for every
     * instance.
     */
    public ExecuteAction(KeyStroke accelerator)
    {
        super();
        putValue(Action.ACCELERATOR_KEY, accelerator);
        putValue(Action.NAME, "executeAction");
    }

    /**
     * Three source types are accepted: a toolbar button, through its parent toolbar's view; a menu
     * item, through its parent view; or the view itself. Any other source, a missing toolbar, or a
     * parent that is not a TradeManagerView leaves the view null, and nothing happens.
     */
    public void actionPerformed(ActionEvent e)
    {
        TradeManagerView tradeManagerView = null;
        Object object = e.getSource();
        if (object instanceof ToolBarButton)
        {
            ToolBar toolBar = ((ToolBarButton)object).getParentToolBar();
            if (toolBar != null)
            {
                View view = toolBar.getParentView();
                if (view instanceof TradeManagerView)
                {
                    tradeManagerView = (TradeManagerView)view;
                }
            }
        }
        else if (object instanceof NTBMenuItem)
        {
            NTBMenuItem menuItem = (NTBMenuItem)object;
            View view = menuItem.getParentView();
            if (view instanceof TradeManagerView)
            {
                tradeManagerView = (TradeManagerView)view;
            }
        }
        else if (object instanceof TradeManagerView)
        {
            tradeManagerView = (TradeManagerView)object;
        }

        if (tradeManagerView != null)
        {
            TMPanel tmPanel = tradeManagerView.getFocusedTMPanel();
            // Only a split panel is handled; any other focused panel, or null, fails the
            // instanceof test.
            if (tmPanel instanceof SplitTMPanel)
            {
                SplitTMPanel splitTMPanel = (SplitTMPanel)tmPanel;
                splitTMPanel.getDetails()
                    .map(TableTMPanel::getTreeTMTable)
                    .ifPresent(t ->
                    {
                        // Edits are committed first so that values still being edited in the table
                        // are in place before the targets are executed.
                        t.commitEdits();
                        ExecuteOrderAction.executeTargets(t, e);
                    });
            }
        }
    }
}
