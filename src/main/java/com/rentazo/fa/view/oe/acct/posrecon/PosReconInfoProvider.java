package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.fa.view.tm.TradeManagerView;

import java.util.List;

/**
 * Handles retrieving sod recon info.
 */
public class PosReconInfoProvider implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
	/**
	 * Created when the class loads, so the listener in the constructor is registered once.
	 */
	private static final PosReconInfoProvider INSTANCE = new PosReconInfoProvider(); 
	private List<OEField> sodReconProblemList = null;
	private ILFrame parent;

	private PosReconInfoProvider() {
		super();

		// This receives every received message event; handleMessage() acts only on ID 1553.
		OEMessageReceivedListener<OEMessageReceivedEvent> listener = new OEMessageReceivedListener<OEMessageReceivedEvent>(this, this);
		EventRegistry.addListener(OEMessageReceivedEvent.getKey(), listener);
	}

	/**
	 * This sends a message to the server to get the sod recon data.  
	 * 
	 * The reply is handled in {@link #handleMessage(OEMessageReceivedEvent)}, which stores the
	 * fields of the problem accounts and refreshes the banners of the caller.
	 * 
	 * @param parent ILFrame parent
	 */
	public void querySodReconInfo(ILFrame parent) {
		// Only the frame from the latest query is refreshed when the reply arrives.
		this.parent = parent;
		OEMessage oeMsg = OEMessageFactory.createOEPositionMessage(1553);
		OEServerConnection.sendMessage(oeMsg);
	}
	
	/**
	 * @return PosReconInfoProvider singleton instance
	 */
	public static PosReconInfoProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public void handleMessage(OEMessageReceivedEvent ev) {
		OEMessage message = ev.getMessage().copy();
		int msgID = message.getID();
		switch (msgID) {

			case 1553:

				// Each reply replaces the previous list; a null or empty list means no account is
				// reported.
				sodReconProblemList = message.findFieldsList(60);
				// Frames of other types only get the stored list, with no banner refresh.
				if (parent instanceof OEAccountTabbedFrame) {
					((OEAccountTabbedFrame)parent).checkBanners();
				} else if (parent instanceof TradeManagerMainFrame) {
					TradeManagerView tmView = ((TradeManagerMainFrame)parent).getView();
					if (tmView != null) {
						tmView.updateAccountBanners();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Determines if there is a recon problem for the given Account message  
	 * 
	 * @param acctMsg the OEMessageAccount
	 * @return <code>true</code> if the account has a sod recon problem, <code>false</code> if no problem
	 */
	public boolean hasSodReconProblem(OEMessageAccount acctMsg) {
		
		// Returns false until a reply with entries has been received.
		if (acctMsg == null || (sodReconProblemList == null || sodReconProblemList.isEmpty())) {
			return false;
		}

		List<OEField> accountsList = acctMsg == null ? null : acctMsg.findFieldsList(60);
		if (accountsList == null || accountsList.isEmpty()) {
			return false;
		}

		boolean retval = false;
		// True on the first field of the account that equals an entry in the stored list.
		for (OEField field : accountsList) {
			if (sodReconProblemList.contains(field)) {
				retval = true;
				break;
			}
		}
		return retval;
	}
}
