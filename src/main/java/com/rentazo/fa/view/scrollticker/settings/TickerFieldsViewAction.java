/*
 * Opens the ticker field settings dialog for the ticker view that raised the event.
 * actionPerformed finds that TickerView either through a toolbar button's parent toolbar or
 * through a menu item's parent view, and goes on only if the view's interface is a TrackModel. It
 * builds a TickerFieldsParentFrame around that model and shows it document-modal. Only if the
 * dialog closed through OK does it ask the model to apply the new field properties.
 */
package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.scrollticker.TickerView;
import com.rentazo.fa.view.scrollticker.data.TickerViewInterface;
import com.rentazo.fa.view.scrollticker.data.TrackModel;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceHandler;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

/**
 * Handles the properties menu action. This 
 * class is responsible for configuring and 
 * launching the properties dialog. This class
 * will get the current ticker instance, get the
 * TrackModel instance from the ticker, and pass this instance
 * to the properties dialog.
 * 
 */
public class TickerFieldsViewAction extends ViewAction {
    private static final ResourceHandler resource = Resource.getResource(IdeaLinkBundle.class);
    /**
     * Looked up once, when the class loads, from the STS_FieldTitle key of the bundle.
     */
    private static final String TITLE = resource.getResourceString("STS_FieldTitle");
	
	public void actionPerformed(ActionEvent e){
		TickerView tickerView = null;
		Object source  = e.getSource();
		// Any other source type, a missing toolbar or a parent view that is not a TickerView
		// leaves tickerView null, so the action does nothing.
		if (source instanceof ToolBarButton){
			ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
			if (toolBar != null){
				View parentView = toolBar.getParentView();
				if (parentView instanceof TickerView){
					tickerView = (TickerView)parentView;
				}
			}
		}else if (source instanceof NTBMenuItem){
			NTBMenuItem menuItem = (NTBMenuItem)source;					
			View menuParentView = menuItem.getParentView();
			if (menuParentView instanceof TickerView){
				tickerView = (TickerView)menuParentView;
			}
		}
		
		if (tickerView != null){
			TickerViewInterface viewInterface = tickerView.getTickerViewInterface();
			if (viewInterface instanceof TrackModel){
				TrackModel trackModel = (TrackModel) viewInterface;
	
				TickerFieldsParentFrame props = new TickerFieldsParentFrame(trackModel,
				    View.getParentILFrame(tickerView), TickerFieldsViewAction.TITLE, true);
				props.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
				// The dialog is modal, so setVisible blocks until the dialog is disposed; the
				// check below then reads the state that its OK or Cancel button left.
				props.setVisible(true);
			
				if (props.getOkButtonClicked()){
				    trackModel.setFieldProperties();
				}
			}
		}

	}
}
