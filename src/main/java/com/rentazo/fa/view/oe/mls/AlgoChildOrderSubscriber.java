/*
 * Manages a server subscription for child order data. It sends subscribe and unsubscribe messages
 * that list the accounts, and turns incoming order-entry messages and server status text into
 * callbacks on its own listener. Each instance registers two event listeners, one for order-entry
 * messages and one for server messages. A server notice containing "(1038)" and "is available."
 * triggers subscribe, and service up or down changes are passed to the listener on the Swing
 * thread.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * 
 * This class is used to subscribe to and unsubscribe from Algo child orders
 */
public class AlgoChildOrderSubscriber implements OEMessageReceivedHandler<OEMessageReceivedEvent>{
	
	/**
	 * Shared by all subscribers. dispose always drops this subscriber's event listeners and
	 * unsubscribes only when the last listener leaves.
	 */
	static List<AlgoChildOrderListener> listeners = new CopyOnWriteArrayList<AlgoChildOrderListener>();
	/**
	 * Set to null by dispose, so a second dispose does not remove the registrations again.
	 */
	OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
	ServerMessageListener serverListener;
	/**
	 * Guards unsubscribe. Only a subscription this instance sent, and that no rejection or down
	 * notice has since cleared, leads to an unsubscribe message.
	 */
	boolean isSubscribed = false;
	/**
	 * Set by the subscribe ack or an available notice and cleared by a rejection or a down notice.
	 * The server listener notifies the UI only when this value changes.
	 */
	boolean isServiceAvailable = false;
	AlgoChildOrderListener listener;

	public AlgoChildOrderSubscriber(AlgoChildOrderListener listener)
	{
		this.listener = listener;
		// Skips duplicates, so one listener shared by two subscribers appears once, and the first
		// dispose of either subscriber removes it.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}

		Log.oe(this,"Adding algo child order (ACO) listener");
		messageListener = OEMessageReceivedListener.newListener(this, this);
		serverListener = new ServerMessageListener(this);	
		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
		EventRegistry.addListener("ServerMessage", serverListener);		
	}
	
	public void dispose() {
		Log.ui(this, "Disposing algo child order (ACO) subscriber");
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
		if (listeners.isEmpty()) {
			unsubscribe();
		}
		if (messageListener != null) {
			Log.oe(this,"Removing algo child order (ACO) listener");

			EventRegistry.removeListener("OEMessageReceivedEvent", messageListener);
			EventRegistry.removeListener("ServerMessage", serverListener);
			messageListener = null;
		}
	}

	public void subscribe(  ) {

		// Any current subscription is withdrawn first, so each call leaves a single outstanding
		// subscribe from this instance.
		unsubscribe();

		// Message 533 of type 57522 carries the accounts, the settings ID, the connection ID as
		// field 51 and the user ID as field 9, and it is sent with 1038.
		OEMessage msg = OEMessageFactory.createOEMessage(533);
		msg.setType(57522);
		addAllAccounts(msg);
		msg.addField(OESettingsData.getIDNum());
		msg.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
		msg.addField(new OEFieldString(9, OEServerConnection.getOEUserID()));

		Log.msg(this,"Subscribing to accounts",msg);

		OEServerConnection.sendMessage(msg, 1038);

		System.out.println(" subscribe msg "+msg.toString(2));
		
		// Marked subscribed as soon as the message is sent, before any ack arrives.
		isSubscribed = true;
	}


	/**
	 * Sends the same field set as subscribe but with type 57523, and does nothing when no
	 * subscription is marked.
	 */
	private void unsubscribe() {

		if (isSubscribed) {
			OEMessage msg = OEMessageFactory.createOEMessage(533);
			msg.setType(57523);
			addAllAccounts(msg);
			msg.addField(OESettingsData.getIDNum());
			msg.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			msg.addField(new OEFieldString(9, OEServerConnection.getOEUserID()));

			Log.msg(this,"Un-subscribing to accounts",msg);

			OEServerConnection.sendMessage(msg, 1038);

			System.out.println(" unscribe msg "+msg.toString(2));

			isSubscribed = false;
		}
	}

	/**
	 * Appends fields 60 and 24 of each account in list order. At the first account lacking either
	 * field it logs and stops, so earlier accounts stay in the message, later ones are left out,
	 * and the message is still sent.
	 */
	private void addAllAccounts(OEMessage msg) {

		for( OEMessageAccount acct : OEServerConnection.getAccountCollection().getAccountList() ) {

			OEField acctNumField = acct.findField(60);
			OEField acctNameField = acct.findField(24);
			if (acctNumField != null && acctNameField != null) {
				msg.addField(acctNumField);
				msg.addField(acctNameField);
			} else {
				Log.err(this,"Unable to subscribe to ACO (child order) data, account number or name missing");
				break;
			}
		}
	}
	
	int counter = 0;
	@Override
	public void handleMessage(OEMessageReceivedEvent e) {
		OEMessage msg = e.getMessage();

		// Flags are updated on the calling thread, while listener callbacks are queued to the
		// Swing event thread.
		switch(msg.getID()) {
		case 57521:

			SwingUtilities.invokeLater(() -> {				
				listener.updateChildOrder(msg);
			});
			break;
		case 57524:
			// The subscribe ack marks the service available without notifying the listener.
			isServiceAvailable = true;
			Log.msg(this,"ACO subscription ack'd",null);
			break;
		case 57525:
			Log.msg(this,"ACO unsubscription ack'd",null);
			break;
		// Only a 20480 message with 1038 in field 179 and 2 in field 65435 counts as a rejection;
		// any other 20480 message falls through to default and is ignored.
		case 20480:
			if (msg.getLongValue(179) == 1038
			&& msg.getLongValue(65435) == 2) {			
				isServiceAvailable = false;
				isSubscribed = false;
				SwingUtilities.invokeLater(() -> {
					listener.updateACOServiceStatus(false, false, false);
				});	
				Log.err(this,"subscription rejected, service unavailable: ");
				break;
			}
		default:
			break;
		}
	}

	class ServerMessageListener extends EREventListener {

		public ServerMessageListener(Object objectWithDoEvent) {
			super(objectWithDoEvent);
		}

		@Override
		public void doEvent(EventObject e) {
			if (!(e instanceof ServerMessageEvent)) {
				return;
			}
			ServerMessageEvent serverEvent = (ServerMessageEvent)e;

			System.out.println("Message: " + serverEvent.getMessage());
			// Because the test is indexOf > 0, the tag counts only when it appears after the first
			// character of the text.
			boolean isACO = serverEvent.getMessage().indexOf("(1038)") > 0 ? true : false;
			
			if (isACO) {
				boolean isUp = serverEvent.getMessage().indexOf("is available.") > 0 ? true : false;

				// Every available notice resubscribes, even when the service is already up,
				// because subscribe first withdraws the current subscription.
				if (isUp) {
					subscribe();
				}

				// The listener hears only transitions. A down notice also clears isSubscribed, so
				// a later dispose sends no unsubscribe.
				if (isServiceAvailable != isUp) {
					isServiceAvailable = isUp;
					if (!isUp) {
						isSubscribed = false;
					}
					// The lambda reads the field when it runs, so if the value changes again
					// before then, the listener sees the later value.
					SwingUtilities.invokeLater(() -> {
						/*
						 * Flags a change to the up or down state of the service;
						 * the subscription itself is not reported as confirmed here
						 */
						listener.updateACOServiceStatus(isServiceAvailable,false,false);
					});
				}

			}
		}
	}
}
