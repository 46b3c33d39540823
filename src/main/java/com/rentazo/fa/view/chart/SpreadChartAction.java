/*
 * Finds the parent view once and keeps it, so later events reuse the stored view; the spread
 * command runs only when a view was found.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * Action that triggers spread charting on the owning MultiChartParentView,
 * resolved from the event source when not supplied.
 */
public class SpreadChartAction extends ViewAction {
    
	protected MultiChartParentView multiChartParentView;

    /**
     * Leaves the view unset, so it is resolved from the first event's source.
     */
    public SpreadChartAction() {
    	
    }
    
    public SpreadChartAction(MultiChartParentView multiChartParentView) {
    	
        this.multiChartParentView = multiChartParentView;
    }
	
   /**
    * A toolbar button is traced through its toolbar's parent view, and a menu item through its own
    * parent view. Either parent must be a MultiChartView, whose parentView field is then cached.
    * Any other source, or a parent that is not a chart view, leaves the field null, so the next
    * event tries again.
    */
   protected MultiChartParentView getMultiChartParentView(ActionEvent e) {
	    
	    if (multiChartParentView == null) {
	        MultiChartView multiChartView = null;
	        Object source = e.getSource();

	        if (source instanceof ToolBarButton ) {
	            
	            ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
		        if (toolBar != null) {
		            View parentView = toolBar.getParentView();
		            if (parentView instanceof com.rentazo.fa.view.chart.MultiChartView) {
		                multiChartView =(com.rentazo.fa.view.chart.MultiChartView)parentView;
	        		}
		        }
	        }
	        else if (source instanceof NTBMenuItem) {
	            NTBMenuItem menuItem = (NTBMenuItem)source;
	            View menuParentView = menuItem.getParentView();
	            
	            if (menuParentView instanceof com.rentazo.fa.view.chart.MultiChartView) {
	                multiChartView = (com.rentazo.fa.view.chart.MultiChartView)menuParentView;
	            }
	        }
	        
	        if (multiChartView != null) {
	            multiChartParentView= multiChartView.parentView;
		    }
	      }
        return multiChartParentView;
	}
    
     public void actionPerformed(ActionEvent e) {
    	 
    	 // The return value is ignored because the lookup stores its result in the field read
    	 // below.
    	 getMultiChartParentView(e);
    	 
    	 if (multiChartParentView != null)
   	          multiChartParentView.doSpreadButton();
    }

    
}
