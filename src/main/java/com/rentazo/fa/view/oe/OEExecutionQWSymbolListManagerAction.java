package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/*
 * Simply brings up the Symbol List Manager
 */
 //TODO: rename to not have 'OE' prefix
public class OEExecutionQWSymbolListManagerAction extends ViewAction
{
    public static final String SYMBOL_LIST_MANAGER = "Symbol List Manager";

    ///////////////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    ///////////////////////////////////////////////////////////////////////////

    protected OEExecutionTrackingView view;

    
    /*
     * Looks up the execution tracking view that the event source belongs to
     * and remembers it. Call this at the start of actionPerformed(ActionEvent e).
     */
    protected OEExecutionTrackingView getView(ActionEvent e)
    {
        Object source = e.getSource();
                        
        if (source instanceof ToolBarButton)
        {
            // Pulldowns from toolbars will operate on the parent viewer where the toolbar sits.
    
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();      
            
            if (toolBar != null) 
            {
                View parentView = toolBar.getParentView();
                
                if (parentView instanceof OEExecutionTrackingView)
                {
                    this.view = (OEExecutionTrackingView) parentView;
                }                
            }
        }
        else if (source instanceof NTBMenuItem)
        {
            // Menu items operate on the parent viewer of the menu item.
    
            NTBMenuItem menuItem = (NTBMenuItem)source;
            View parentView = menuItem.getParentView();     
            if (parentView instanceof ExecutionTrackingView)
                parentView = ((ExecutionTrackingView) parentView).getParentView();
            
            if (parentView instanceof OEExecutionTrackingView)
            {
                this.view = (OEExecutionTrackingView) parentView;
            }                
        }

        // The field is only overwritten on a match. An event from any other source returns the
        // view remembered from an earlier event, or null if there is none yet.
        return this.view;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        getView(e);
        
        // Nothing happens until some event has resolved an execution tracking view.
        if (view != null)
            view.manageSymbolListsAction();
        
        return;
    }
}
