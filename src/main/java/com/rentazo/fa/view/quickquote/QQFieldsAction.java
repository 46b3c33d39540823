/*
 * Decides which field-selection dialog to show from the event source. A toolbar button inside an
 * OCView opens the OC header fields dialog. A toolbar button in any other view, or a menu item
 * whose parent view is a QQContainer, fires that quick quote view's own select-fields listener.
 * Afterwards the originating view gets initial focus back.
 */
package com.rentazo.fa.view.quickquote;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.oc.OCFieldsContainer;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * allows user to select quickquote fields through a menu item, either on the
 * oc view toolbar or via the quick quote's menu popup
 */
public class QQFieldsAction extends ViewAction {
	private static final long serialVersionUID = 2840414369381110872L;

	public QQFieldsAction() {
	}

	public void actionPerformed(ActionEvent e) {
		QQContainer qqContainer = null;
		Object source = e.getSource();

		if (source instanceof ToolBarButton) {
			ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
			// A button with no parent toolbar does nothing.
			if (toolBar != null) {
				View view = toolBar.getParentView();
				if (view instanceof OCView) {
					OCView ocView = (OCView) view;
					createOCFieldsDialog(ocView);
					ocView.setInitialFocus();
				} else {
					// Any non-OC toolbar view must implement QQContainer, since this cast is
					// unchecked.
					qqContainer = (QQContainer) view;
				}
			}

		} else if (source instanceof NTBMenuItem) {
			NTBMenuItem menuItem = (NTBMenuItem) source;
			View parentView = menuItem.getParentView();
			// A menu item in a view that is not a QQContainer does nothing.
			if (parentView instanceof QQContainer) {
				qqContainer = (QQContainer) parentView;
			}
		}
		if (qqContainer != null) {
			QQView qqView = qqContainer.getQqView();
			ActionListener actionListener = qqView.getSelectFieldsListener();

			// 1001 is ActionEvent.ACTION_PERFORMED, and this action is the event source.
			ActionEvent actionEvent = new ActionEvent(this, 1001,
					"Select Fields...");
			actionListener.actionPerformed(actionEvent);
			// MMParentView is tested first so its own setInitialFocus runs; a container that is
			// neither type gets no focus call.
			if (qqContainer instanceof MMParentView) {
				MMParentView view = (MMParentView) qqContainer;
				view.setInitialFocus();
			} else if ( qqContainer instanceof View ) {
				((View) qqContainer).setInitialFocus();
			}
		}
	}
    
    // Allows users to change which fields to display in the OC View header
    private void createOCFieldsDialog(OCView ocView)
    {
        // The dialog edits the OC view's current list of field views and is owned by the frame of
        // its parent window.
        List<OCView.OCViewType> fieldContainers = ocView.getFieldViews();
        OCFieldsContainer fieldsContainer = new OCFieldsContainer(fieldContainers);
        SettingsDialog dialog = new SettingsDialog(ocView.getParentILFrame().getJFrame(), ocView, fieldsContainer);
        dialog.setVisible(true);
    }
}
