/*
 * Runs the confirm step for an order action: when its attributes are OrderAttributes it takes the
 * parent frame from them, logs in synchronously and checks the symbol attribute, showing a dialog
 * and stopping for a missing or restricted symbol. If nothing stopped it, it opens an
 * OEParentFrame, hands the action to its master view and shows the frame. finishConfirm is the
 * later half: it finishes the action unless it is aborted and clears the UI components of the
 * action's helper plugins. The inner ConfirmActionListener calls finishConfirm with true when its
 * actionPerformed runs.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class OrderTicketConfirmAbility implements ConfirmAbility
{
	/**
	 * Both bundles are resolved once when the class loads, and the two strings are read from them
	 * at the same time.
	 */
	protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected final static String NO_SYMBOL_ERROR   = theStringBundle.getString("MOCA_NoSymbol");

	public boolean performAbility(NeoPlugin action)
		{
		// Only a missing or restricted symbol sets this to false, and that is possible only on the
		// OrderAttributes path.
		boolean doFinish = true; // Let it go through 
		// A default ILFrame parents the dialogs when the attributes hold no ILFrame, or are not
		// OrderAttributes at all.
		ILFrame parentFrame = new ILFrame();
	
		
		PluginAttributes actionAttributes = action.getAttributes();
		SymbolData symbolData = null;
		
		if (actionAttributes instanceof OrderAttributes){
			OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
			// parent frame attribute
			Object temp = orderAttributes.get(65334);
			if (temp instanceof ILFrame){
				parentFrame = (ILFrame) temp;
			}
			// Login happens before any symbol check, so a failed login returns true before any
			// dialog or frame appears.
			boolean loggedOn = OEAuthenticator.synchronousLogin( parentFrame.getFrame() );
			if ( !loggedOn )
				return true; // Just some result that tells caller to stop.
		
			// symbol data attribute
			temp = orderAttributes.get(65335);
			if (temp instanceof SymbolData){
				symbolData = (SymbolData) temp;
			
				// symbol is restricted from trading
				if (symbolData.getErrorCode() == 4119){
					// The display symbol fills the one argument of the localized pattern, and
					// clearing doFinish keeps the order frame from opening.
					Object[] parameters = new Object[1];
					parameters[0] = symbolData.getDisplaySymbolString();
					String errorString = OrderEntryStrings.resourceHandler.getString("message.error.restricted.symbol.data");
					errorString = MessageFormat.format(errorString, parameters );
					JOptionPane.showMessageDialog(parentFrame.getFrame(), errorString);
					doFinish = false;
				}
			}
			else{
				// A symbol attribute that is absent or of another type is handled like a
				// restricted one: a message is shown and no frame opens.
				JOptionPane.showMessageDialog(parentFrame.getFrame(), NO_SYMBOL_ERROR);
				doFinish = false;
			}
	
		}
		if (doFinish){
			try
				{
				OEParentFrame oeView = new OEParentFrame();
				if (oeView != null)
					{
					OEMasterView masterView = oeView.getMasterView();
					if (masterView != null)
						{
						// Only a NeoAction becomes the view's order action, but any plugin still
						// gets a listener and the frame.
						if (action instanceof NeoAction)
							{
							masterView.setOrderAction((NeoAction) action);
							}
						
						new ConfirmActionListener(masterView, action);
						}
					// The frame is shown even when getMasterView returned null.
					oeView.show();
					}
				}
			catch (Exception e)
				{
				// Any exception raised while building or showing the frame is printed and its text
				// shown in a dialog, and the method still returns true.
				e.printStackTrace();
				JOptionPane.showMessageDialog(parentFrame.getFrame(), e.toString());
				}
		}

		// TODO: it could return false that it didn't perform.
		return true;
		}

	// Once order is confirmed be sure to finish the action (assuming it isn't aborted)
	// and to clean-up the ui components that were added to any helper plugins of the action
	public void finishConfirm(OEMasterView oeMasterView, NeoPlugin action, boolean doFinish)
		{
		// The action finishes only when doFinish is true and it is not aborted, while the helper
		// components are cleared in every case.
		if (doFinish)
		{
		if (!action.isAborted())
			{
			action.finish();
			}
		}
		clearUIHelperComponents(action);
		}

	// Clear out ui components
	protected void clearUIHelperComponents(NeoPlugin action)
		{
		// Map values that are not NeoPlugin are skipped, and for each plugin its cleanup runs
		// before its UI component collection is emptied.
		if (action.getHelperPluginMap().size() > 0)
			{
			Collection<Object> helpers = action.getHelperPluginMap().values();
			Iterator<Object> iter = helpers.iterator();
			while (iter.hasNext())
				{
				Object helper = iter.next();
				if (helper instanceof NeoPlugin)
					{
					NeoPlugin helperPlugin = ((NeoPlugin) helper);
					// TODO: this should not be here. leaving it here until the code writer figures out a better place for it.
					// This is for cleaning up the views.
					helperPlugin.cleanup(); 
					helperPlugin.getUiComponents().clear();
					}
				}
			}
		}

	public void cleanup()
		{
		}
	
	/**
	 * Binds one master view and action so that a later actionPerformed can complete that action's
	 * confirm.
	 */
	class ConfirmActionListener implements ActionListener
	{
	protected OEMasterView oeMasterView;
	protected NeoPlugin    action;

	public ConfirmActionListener(OEMasterView oeMasterView, NeoPlugin action)
		{
		this.oeMasterView = oeMasterView;
		this.action = action;
		}

	public void actionPerformed(ActionEvent e)
		{
		boolean doFinish = true;
		finishConfirm(oeMasterView, action, doFinish);
		}
	}

	public Object clone()
		{
		Object returnObject = null;
		// Returns null when super.clone throws CloneNotSupportedException.
		try { returnObject = super.clone(); } catch (CloneNotSupportedException e) { }
		return returnObject;
		}
	}
