/*
 * Opens a CreateTargetDialog in NEW mode with a fixed trade type and the portfolio name of the
 * relevant table. actionPerformed resolves the parent container from the event source once and
 * caches it; setParentContainer can instead preset it from a tree-table view. The portfolio name
 * comes from the focused TM panel when the container is a TradeManagerView, otherwise from the
 * preset table view, and stays empty when no table is found. A window listener disposes the dialog
 * once it closes.
 */
package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class launches the Create Target dialog for the Consolidator.
 */

public class CBCreateTargetAction extends ViewAction {

	/**
	 * Stays NONE unless a subclass or caller passes a trade type.
	 */
	private TargetTradeType orderType = TargetTradeType.NONE;
	private TreeTableView tableView = null;
	/**
	 * Once set, later events from other sources reuse this first container.
	 */
	private Container parentContainer = null;
   
	public CBCreateTargetAction() {
      putValue(NAME, "CBNewTarget");
	}

	public CBCreateTargetAction(TargetTradeType targetType) {
		orderType = targetType;
      putValue(NAME, "CBNewTarget");
	}
   
	public void actionPerformed(ActionEvent e) {

		// derive the parent component, if not set
      if (parentContainer == null) {
         Object source = e.getSource();
         
         if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
            if (toolBar != null) {
               parentContainer = toolBar.getParentView();
            }
         }
         else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem)source;
            parentContainer = menuItem.getParentView();
         }
         else if (source instanceof TradeManagerView) {
            parentContainer = (TradeManagerView)source;
         }
      }
		
      String portfolioName = "";
      
      // set the current portfolio name in the create target dialog
      TreeTMTable table = null;
      if (parentContainer instanceof TradeManagerView) {
         TradeManagerView view = (TradeManagerView) parentContainer;
         AbstractTMPanel selectedPanel = view.getFocusedTMPanel();
         if (selectedPanel instanceof SplitTMPanel) {       	 
        	 // For a split panel, the table of any one sub-panel is used; with no sub-panels the
        	 // table stays null.
        	 table = ((SplitTMPanel) selectedPanel).subPanels()
             		.map(p -> p.getTreeTMTable())
             		.findAny().orElse(null);   
         }
         else if (selectedPanel instanceof TableTMPanel) {
         	TableTMPanel abPanel = (TableTMPanel) selectedPanel;
         	table = abPanel.getTreeTMTable();
         }
      }
      else if (tableView != null) {
         table = tableView.getTreeTMTable();
         parentContainer = table.getParentView();
      }
      if (table != null) {
         portfolioName = table.getPortfolioName();
      }
      
		// launch the Create Target dialog
      final CreateTargetDialog createTargetDialog = new CreateTargetDialog(parentContainer, orderType, null, portfolioName, CreateTargetDialog.TargetDialogMode.NEW);
      // The listener unregisters itself before disposing the dialog.
      createTargetDialog.addWindowListener(new WindowAdapter() {
         public void windowClosed(WindowEvent e) {
            createTargetDialog.removeWindowListener(this);
            createTargetDialog.dispose();
         }
      });      
   }
   
   
   /**
    * Presets the table view and the container so that event-source resolution is skipped;
    * tableView must be non-null because its table component is read at once.
    */
   public void setParentContainer(TreeTableView tableView) {
      this.tableView = tableView;
      this.parentContainer = tableView.getTableComponent();
   }
}
