/*
 * Opens a ranking selection view for the table view that owns the clicked toolbar button or menu
 * item. The parent view is taken from the button's toolbar or from the menu item. Only a
 * QWTableParentView that also implements Rankable gets the selection view, placed on that view's
 * parent frame. Any other source or view leaves the action without effect.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.ranking.Rankable;
import com.rentazo.fa.view.qw.QWTableParentView;
import com.rentazo.fa.view.ranking.RankingSelectionView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class RankingAction extends ViewAction {

	@Override
	public void actionPerformed(ActionEvent e) {
    	QWTableParentView qwView = null;
        View parentView = null;
		Object source = e.getSource();
		
		if(source instanceof ToolBarButton) {
	    	ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
	        if ((toolBar != null)) {
	            parentView = toolBar.getParentView();
	            if(parentView instanceof QWTableParentView) {
	            	qwView = (QWTableParentView)parentView;
	            }
	        }
		}
		else if (source instanceof NTBMenuItem) {
			NTBMenuItem menuItem = (NTBMenuItem)source;
			parentView = menuItem.getParentView();
            if(parentView instanceof QWTableParentView) {
            	qwView = (QWTableParentView)parentView;
            }
		}
		
        if ((qwView != null) && (qwView instanceof Rankable)) {
            Rankable rankingEngineProvider = (Rankable)qwView;
            new RankingSelectionView(View.getParentILFrame(parentView), rankingEngineProvider);
        }
	}
}
