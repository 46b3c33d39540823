package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.review.frame.OEReviewFrame;
import com.rentazo.fa.view.review.frame.OEReviewView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ReviewTrackingFieldsAction extends ViewAction
{
	public ReviewTrackingFieldsAction()
	{
	}

	/**
	 * <p>
	 * Forwards a "Select Fields..." action to the review frame's action listener
	 * </p>
	 * 
	 * @param e
	 *          Action
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Does nothing when the source cannot be traced to a review view.
		OEReviewFrame oeOrderTrackingFrame = getParentFrame(e);

		if (oeOrderTrackingFrame != null)
		{
			ActionListener actionListener = oeOrderTrackingFrame.getActionListener();
			// The frame's listener receives a new event with this action as source and the "Select
			// Fields..." command.
			ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Select Fields...");
			actionListener.actionPerformed(ae);
		}
	}

	/**
	 * <p>
	 * Returns the review frame owning the view the event came from
	 * </p>
	 * 
	 * @param e
	 *          Action
	 * @return the review frame, or null if none is found
	 */
	private OEReviewFrame getParentFrame(ActionEvent e)
	{
		OEReviewFrame oeOrderTrackingFrame = null;
		Object source = e.getSource();
		View parentView = null;
		// Only toolbar buttons and menu items are recognized. Any other source, a button without a
		// toolbar, or a view that is not an OEReviewView gives null.
		if (source instanceof ToolBarButton)
		{
			ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
			if (toolBar != null)
			{
				parentView = toolBar.getParentView();
			}
		}
		else if (source instanceof NTBMenuItem)
		{
			parentView = ((NTBMenuItem) source).getParentView();
		}
		if (parentView instanceof OEReviewView)
		{
			oeOrderTrackingFrame = ((OEReviewView) parentView).getParentFrame();
		}
		return oeOrderTrackingFrame;
	}
}
