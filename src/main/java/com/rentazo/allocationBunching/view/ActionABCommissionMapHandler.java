/*
 * Collects allocation accounts from OE server messages into a commission map and tells registered
 * listeners when the list is complete. addAllocationListeners registers this handler for
 * OEMessageReceivedEvent. Message 337 starts a new map seeded with the session's trading accounts,
 * each 339 adds one name pair, and 338 unregisters the handler and fires allocationAccountsDone.
 * requestAllocationAccounts sends a 341 request carrying an account number and the connection ID.
 * The isListener flag stops registration and removal from running twice.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.AllocationAccountsDoneListener;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the allocation commission map from the allocation account messages
 * received from the OE server.
 */
public class ActionABCommissionMapHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
	/**
	 * True from addAllocationListeners until removeAllocationListeners; it guards both against
	 * repeat calls.
	 */
	private boolean isListener;
	ABCommissionMap actionCommissionMap;
	/**
	 * Copy-on-write, so a listener may add or remove listeners while notifyAllocationAccountsDone
	 * iterates without a ConcurrentModificationException.
	 */
	CopyOnWriteArrayList<AllocationAccountsDoneListener> allocationAccountsDoneListeners;
	protected OEMessageReceivedListener<OEMessageReceivedEvent> actionMessageListener;

	public ABCommissionMap getActionCommissionMap() {
		return actionCommissionMap;
	}

	public ActionABCommissionMapHandler()
	{
		isListener = false;
		allocationAccountsDoneListeners = new CopyOnWriteArrayList<AllocationAccountsDoneListener>();
	}

	private void addTradingAccounts()
	{
		// When not authenticated nothing is added, so the map holds only pairs from 339 messages.
		if (OEServerConnection.isAuthenticated())
		{
			OEAccountCollection tradingAccounts = OEServerConnection.getAccountCollection();
			if (tradingAccounts != null)
			{
				Iterator<OEMessageAccount> iterator = tradingAccounts.iterator();
				while (iterator.hasNext())
				{
					OEMessageAccount tradingAccount = iterator.next();
					try
					{
						// The map stays null until a 337 message arrives.
						if (actionCommissionMap != null)
						{
							actionCommissionMap.addNamePair(tradingAccount, true);
						}
					}
					catch (Exception e)
					{
						// An account that throws is printed and skipped, and the remaining
						// accounts are still added.
						e.printStackTrace();
					}
				}
			}
		}
	}

	protected void removeListeners() {}
	protected void addListeners() {}

	public void addAllocationListeners()
	{
		if (!isListener)
		{
			// A subclass hook, empty here: removeListeners runs before registration, and
			// addListeners runs after removal.
			removeListeners();
			actionMessageListener = OEMessageReceivedListener.newListener(this, this);
			EventRegistry.addListener("OEMessageReceivedEvent", actionMessageListener);
			isListener = true;
		}
	}

	public void removeAllocationListeners()
	{
		if (isListener)
		{
			EventRegistry.removeListener("OEMessageReceivedEvent", this);
			actionMessageListener = null;
			addListeners();
			isListener = false;
		}
	}

	/**
	 * handleMessage() handles all of the allocation related messages received from the OE server.
	 */
	public void handleMessage(OEMessageReceivedEvent e)
	{
		OEMessage message = e.getMessage();
		int type = message.getID();
		switch (type)
		{
			case 337:
				// Each 337 discards any earlier map, so accounts from a previous round are not
				// kept.
				actionCommissionMap = new ABCommissionMap();
				addTradingAccounts();
				break;

			case 338:
				// Runs before the listeners are notified, so isListener is already false when they
				// react and they may call addAllocationListeners again.
				removeAllocationListeners();
				notifyAllocationAccountsDone();
				break;

			case 339:
				// A 339 that arrives before any 337 is dropped, because the map is still null.
				if (actionCommissionMap != null) {
					actionCommissionMap.addNamePair(message, false);
				}
				break;

			default:
				break;
		}

	}

	private void notifyAllocationAccountsDone() {
		Iterator<AllocationAccountsDoneListener> iter = allocationAccountsDoneListeners.iterator();
		while (iter.hasNext()) {
			iter.next().allocationAccountsDone();
		}
	}

	public void addAllocationAccountsDoneListener(AllocationAccountsDoneListener listener) {
		allocationAccountsDoneListeners.add(listener);
	}

	public void removeAllocationAccountsDoneListener(AllocationAccountsDoneListener listener) {
		allocationAccountsDoneListeners.remove(listener);
	}

	public void requestAllocationAccounts(int accountNum)
	{
		// The request is sent at once and nothing is returned; results can reach this class only
		// as received messages.
		OEMessage accountList = OEMessageFactory.createOEMessage(341);
		accountList.replaceField(new OEFieldLong(60, accountNum));
		accountList.replaceField(OESettingsData.getIDNum());
		accountList.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
		OEServerConnection.sendMessage(accountList);
	}

}
