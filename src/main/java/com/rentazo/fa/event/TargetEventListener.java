/*
 * Opens the target dialog in response to target events, but only while the order-entry server
 * connection is up. doEvent sends a modify request to modifySelectedTarget and every other
 * non-null type to createNewTarget, each through InvokeSwing.now. A new target gets a trade type
 * mapped from the event type and a dialog parented on the focused window or the main window.
 * Modify acts only when the top frame is the trade manager frame and it has a selected incomplete
 * target. Each dialog removes its close listener and disposes itself once closed.
 */
package com.rentazo.fa.event;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.properties.TargetProperties;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.fa.view.tm.TradeManagerView;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;
import java.util.Optional;

import javax.swing.DefaultFocusManager;

public class TargetEventListener extends EREventListener
{
	public TargetEventListener(Object inSource)
	{
		super(inSource);
	}

	@Override
	public void doEvent(EventObject inEvent)
	{
		// Events are dropped when there is no connection, so no dialog opens offline.
		if (!OEServerConnection.isConnected())
		{
			return;
		}

		if (inEvent instanceof TargetEvent)
		{
			final String type = ((TargetEvent) inEvent).getType();
			if (type != null)
			{
				if (TargetProperties.MODIFY_TYPE.equals(type))
					InvokeSwing.now(()->modifySelectedTarget());
				else
					InvokeSwing.now(()->createNewTarget(type));
			}
		}
	}

	private void createNewTarget(final String inType)
	{
		// Stays NONE for CREATE_NEW_TYPE and for any unrecognized type, leaving the choice to the
		// user in the dialog.
		TargetTradeType type = TargetTradeType.NONE;
		if (TargetProperties.NEW_BUY_TYPE.equals(inType))
		{
			type = TargetTradeType.BUY;
		}
		else if (TargetProperties.NEW_COVER_TYPE.equals(inType))
		{
			type = TargetTradeType.COVER;
		}
		else if (TargetProperties.NEW_SELL_TYPE.equals(inType))
		{
			type = TargetTradeType.SELL;
		}
		else if (TargetProperties.NEW_SHORT_TYPE.equals(inType))
		{
			type = TargetTradeType.SHORT;
		}
		else if (TargetProperties.CREATE_NEW_TYPE.equals(inType))
		{// allow user to select it
		}

		final CreateTargetDialog dialog = new CreateTargetDialog(getTopContainer(), type);
		// On close, the listener detaches itself and disposes the dialog to release its native
		// window resources.
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				dialog.removeWindowListener(this);  
				dialog.dispose();  
			}
		});
	}

	/**
	 * The top window container
	 * 
	 * @return top container
	 */
	private Container getTopContainer()
	{
		// Prefers the current focus cycle root and falls back to the main window container when
		// there is none.
		Container topContainer = DefaultFocusManager.getCurrentManager().getCurrentFocusCycleRoot();
		if (topContainer == null)
			topContainer = AllApplet.getMainWindowContainer();
		return topContainer;
	}

	/**
	 * The top ILFrame
	 * 
	 * @return top frame
	 */
	private ILFrame getTopFrame()
	{
		ILFrame topContainer = null;
		Container cc = DefaultFocusManager.getCurrentManager().getCurrentFocusCycleRoot();
		// Walks up from the focus root to its enclosing ILFrame; the main window is used when none
		// is found.
		if (cc != null)
			topContainer = View.getParentILFrame(cc);
		if (topContainer == null)
			topContainer = AllApplet.getMainWindow();
		return topContainer;
	}

	private void modifySelectedTarget()
	{
		ILFrame topFrame = getTopFrame();
		// For any other top frame, or when no incomplete target is selected, nothing happens.
		if (topFrame instanceof TradeManagerMainFrame)
		{
			TradeManagerMainFrame managerMainFrame = (TradeManagerMainFrame) topFrame;
			TradeManagerView cbView = managerMainFrame.getView();
			Optional<TargetCalculatorProvider> entry  = TMViews.getFirstSelectedIncompleteTarget(cbView);

			if (entry.isPresent())
			{
				final CreateTargetDialog dialog = new CreateTargetDialog(getTopContainer(), TargetTradeType.NONE, entry.get(), null, CreateTargetDialog.TargetDialogMode.MODIFY);
				dialog.addWindowListener(new WindowAdapter()
				{
					@Override
					public void windowClosed(WindowEvent e)
					{
						dialog.removeWindowListener(this);  
						dialog.dispose();  
					}
				});
			}
		}
	}
}
