/*
 * Confirms a pairs action by passing it to InvokeLater, whose run calls performAbilityNow, and
 * returns true without waiting on that work. performAbilityNow repeats the order checks for parent
 * frame, login and symbol, then reads the direction attribute to pick an UNWIND or SETUP event
 * type. If the checks pass, it looks up a monitored pair by the symbol's display string and wraps
 * it in a SyntheticSymbolEvent. It then builds a PairsFrame from that event and copies the
 * PairsAction parameters into it. The frame is queued through SwingUtilities.invokeLater to
 * PairsRunnable, which focuses it and makes it visible.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.PairsAction;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.oe.pairs.MonitoredPairListView;
import com.rentazo.fa.view.oe.pairs.PairsFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PairsConfirmAbility extends OrderConfirmAbility
{
	/**
	 * The logger is created for MonitoredPairListView.class, so these errors appear under that
	 * class's name.
	 */
	public static final Logger log = LoggerFactory.getLogger(MonitoredPairListView.class );
	
	protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");

	/**
	 * The no-symbol message is read once at class load and shown when the symbol attribute is
	 * missing.
	 */
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected final static String NO_SYMBOL_ERROR   = theStringBundle.getString("MOCA_NoSymbol");

	public boolean performAbility(NeoPlugin action)
		{
		// The action travels through InvokeLater's object slot and comes back through getObject in
		// run. The true returned here does not depend on anything performAbilityNow decides.
		new InvokeLater( action ) {
			@Override
			public void run(){
				  // Calls  performAbilityNow safely from the AWT thread
				  NeoPlugin parameter = (NeoPlugin) getObject();
				  performAbilityNow( parameter );
				  }
		}.invoke();
		// TODO: it could return false that it didn't perform.
		return true;
		}
	
	private void performAbilityNow(NeoPlugin action){
		
		boolean doFinish = true; // Let it go through
		ILFrame parentFrame = new ILFrame();
	
		
		PluginAttributes actionAttributes = action.getAttributes();
		SymbolData symbolData = null;
		// SETUP stays in place when the attributes are not OrderAttributes.
		SyntheticSymbolEvent.Type mpeType = SyntheticSymbolEvent.Type.SETUP;
		
		if (actionAttributes instanceof OrderAttributes){
			OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
			// parent frame attribute
			Object temp = orderAttributes.get(65334);
			if (temp instanceof ILFrame){
				parentFrame = (ILFrame) temp;
			}
			boolean loggedOn = OEAuthenticator.synchronousLogin( parentFrame.getFrame() );
			// A failed login leaves with no dialog and no ticket.
			if ( !loggedOn )
				return ; // Just some result that tells caller to stop.
		
			// symbol data attribute
			temp = orderAttributes.get(65335);
			if (temp instanceof SymbolData){
				symbolData = (SymbolData) temp;
			
				// symbol is restricted from trading
				if (symbolData.getErrorCode() == 4119){
					Object[] parameters = new Object[1];
					parameters[0] = symbolData.getDisplaySymbolString();
					String errorString = OrderEntryStrings.resourceHandler.getString("message.error.restricted.symbol.data");
					errorString = MessageFormat.format(errorString, parameters );
					JOptionPane.showMessageDialog(parentFrame.getFrame(), errorString);
					doFinish = false;
				}
			}
			else{
				JOptionPane.showMessageDialog(parentFrame.getFrame(), NO_SYMBOL_ERROR);
				doFinish = false;
			}
	
			// get the direction
			StringAttribute directionAttribute = (StringAttribute) orderAttributes
			.get(841);
			String direction = directionAttribute.getString();
			if (direction.equals(OrderEntryFieldStrings.PAIRS_UNWIND_STRING)){
				mpeType = SyntheticSymbolEvent.Type.UNWIND;
			}
			else{
				mpeType = SyntheticSymbolEvent.Type.SETUP;
			}
		}
		
		// The null check matters on the non-OrderAttributes path, where doFinish stays true but no
		// symbol was read, so no ticket opens.
		if (doFinish && symbolData != null){
			
			PairsFrame pairsFrame = null;
			
			// If no pair is registered under the display symbol, nothing is shown and no message
			// is given.
			MonitoredPair mp = MonitoredPairMgr.getPair(symbolData.getDisplaySymbolString());

			if (mp!=null){
				SyntheticSymbolEvent mpe = new SyntheticSymbolEvent(mp,
						-1, mpeType);
				
				try
					{
					pairsFrame = new PairsFrame(parentFrame, mpe);
					// The cast requires the action to be a PairsAction, and an exception here is
					// caught below. If the constructor succeeded and this call failed, pairsFrame
					// is non-null, so the error dialog is parented to its view container and the
					// frame is still shown.
					pairsFrame.setParametersFromPairsAction((PairsAction)action);
					}
				catch (Exception e) { 
					log.error("Unable to open ticket for "+mpeType);
					System.out.println("Unable to open ticket for "+mpeType);
					e.printStackTrace();
					JOptionPane.showMessageDialog(pairsFrame != null ? pairsFrame.getViewContainer() : parentFrame.getFrame(), "Error opening ticket\r\n"+e.getMessage());
				}
				// This line prints whenever a pair was found, whether or not the frame was built.
				StringOut.println("Showing confirm dialog for action: '"+action.getName()+"' and key:"+action.getID());
				// Showing is queued on the event dispatch thread, so it runs after the current
				// event finishes.
				if (pairsFrame != null)
					SwingUtilities.invokeLater(new PairsRunnable(pairsFrame));
			}			
		}
		}
	
	
	public void cleanup()
		{
		}
	
	/**
	 * Holds the frame so it can be focused and shown from the queued event.
	 */
	class PairsRunnable implements Runnable{
		PairsFrame frame;
		public PairsRunnable(PairsFrame i_frame){
			frame = i_frame;
		}
		public void run() { 
			  frame.requestFocus(); 
			  frame.setVisible( true ); }
	}
	

	}
