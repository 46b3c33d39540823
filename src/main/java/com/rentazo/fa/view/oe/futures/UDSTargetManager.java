/*
 * Follows live target updates for each leg of a user-defined spread order and pushes them into a
 * futures ticket. It also builds leg lists from a parent order message and opens a floating
 * futures ticket once the legs' symbol data has arrived. UDSTargetManager owns a
 * TargetQueryManager, which subscribes to a TargetPluginService target list and maps target IDs to
 * legs. The service callbacks attach targets to legs and call targetChanged, which forwards each
 * leg to the ticket until dispose. Symbol data comes in asynchronously through
 * NTargetSymbolListener, so the change-order subscription and the ticket launch both poll for it
 * on a background thread for at most 4 seconds before going on.
 */
package com.rentazo.fa.view.oe.futures;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.plugin.targetManager.RefreshCompleteListener;
import com.rentazo.fa.plugin.targetManager.TargetPluginService;
import com.rentazo.fa.plugin.targetManager.TargetPluginServiceImpl;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class UDSTargetManager
{
	/**
	 * Set in the constructor and nulled by dispose; targetChanged reads it only while isDisposed
	 * is still false.
	 */
	private FuturesTicket ticketView;
	private TargetQueryManager targetQueryManager;
	/**
	 * Holds the caller's leg objects in a list of its own, so clearing it in dispose leaves the
	 * caller's list untouched.
	 */
	private final List<UDSTargetLeg> origLegDataList = new ArrayList<UDSTargetLeg>();
	/**
	 * Atomic so that dispose runs its body once, even when it is called from more than one thread.
	 */
	private AtomicBoolean isDisposed = new AtomicBoolean(false);
	
	/**
	 * A null leg list is treated as empty. The subscription starts right away, so target callbacks
	 * can arrive once construction is under way.
	 */
	public UDSTargetManager(FuturesTicket ticket, List<UDSTargetLeg> legDataList)
	{
		this.ticketView = ticket;
		if (legDataList != null)
			origLegDataList.addAll(legDataList);
		// Whether the ticket changes an existing order picks the subscription path: change orders
		// look up targets by ID, new orders use targets already attached to the legs.
		this.targetQueryManager = new TargetQueryManager(ticket.isChangeTicket());
		targetQueryManager.subscribe(origLegDataList);
	}
	public void dispose()
	{
		// The query manager is disposed before ticketView is cleared, so a late callback finds the
		// manager's disposed flag set and never reaches a null ticket.
		if (isDisposed.compareAndSet(false, true))
		{
			// because targetChanged() may be called (asynchronously), TargetQueryManager must remove 
			// itself as a TargetListListener before removing the ticketView.
			targetQueryManager.dispose();
			
			ticketView = null;
			origLegDataList.clear();
		}
	}
	
	/**
	 * Called from the target service callbacks, which may run off the UI thread; updates that
	 * arrive after dispose are dropped.
	 */
	private void targetChanged(UDSTargetLeg legData)
	{
		if (isDisposed.get())
			return;
		ticketView.updateUDSTargetSummary(legData);
	}
	/**
	 * Owns the target service, the current subscription key and the map from target ID to leg that
	 * the callbacks use to find the leg a target belongs to.
	 */
	private class TargetQueryManager implements RefreshCompleteListener, TargetPluginServiceImpl.TargetListListener
	{
		private TargetPluginService targetService = null;
		/**
		 * Zero means no active subscription; unsubscribe checks this before releasing anything.
		 */
		private long targetListSubscriptionKey = 0;
		private boolean isChangeOrder = false;
		/**
		 * Filled before each subscription is requested, so callbacks can resolve targets. Cleared
		 * by unsubscribe and by dispose.
		 */
		private final HashMap<Long, UDSTargetLeg> targetLegMap = new HashMap<Long, UDSTargetLeg>();
		private AtomicBoolean targetQueryManagerDisposed = new AtomicBoolean(false);
		public TargetQueryManager(boolean isChangeOrder)
		{
			this.isChangeOrder = isChangeOrder;
			this.targetService = new TargetPluginServiceImpl(true);
			// The listener stays registered for the manager's whole lifetime and is removed only
			// in dispose.
			targetService.addTargetListListener(this);
		}
		public void dispose()
		{
			// The flag is set before the lock is taken. The async subscribe block checks it under
			// the same monitor, so it either finishes first and is then released by unsubscribe
			// here, or it sees the flag and skips subscribing.
			if (targetQueryManagerDisposed.compareAndSet(false, true))
			{
				synchronized (this)
				{
					//
					// remove targetService listener
					//
					unsubscribe();
					if (targetService != null)
					{
						targetService.removeTargetListListener(this);
						targetService.dispose();
						targetService = null;
					}
					targetLegMap.clear();
				}
			}
		}
		/**
		 * Any earlier subscription and its map entries are dropped first, so calling this again
		 * replaces the previous subscription rather than adding to it.
		 */
		public void subscribe(List<UDSTargetLeg> legList)
		{
			unsubscribe();
			
			if (isChangeOrder)
				subscribeTargetChangeOrder(legList);
			else
				subscribeTargetNewOrder(legList);
		}
		/**
		 * Every leg must have a target ID and an account. The account is the first non-null one
		 * among the legs, and its name is used for the whole list. For example, with two legs
		 * where the second has no account, that leg gets an error message, allValid becomes false
		 * and nothing is subscribed.
		 */
		private void subscribeTargetChangeOrder(List<UDSTargetLeg> legDataList)
		{
			boolean allValid = true;
			String accountName = null;
			OEMessageAccount account = null;
			targetLegMap.clear();
			for (UDSTargetLeg legData : legDataList)
			{
				Long targetId = legData.getLegTargetId();
				OEMessageAccount legAccount = legData.getAccountMessage();
				if (account == null)
					account = legAccount;
				if (targetId == null)
				{
					legData.setErrorMessage("UDS Targets - Leg index: " + legData.getLegIndex() + " is missing the Target Id");
					allValid = false;
				}
				else if (legAccount == null)
				{
					legData.setErrorMessage("UDS Targets - Leg index: " + legData.getLegIndex() + " is missing the Account");
					allValid = false;
				}
			}
			if (account != null)
				accountName = getAccountName(account);
			// A lookup failure in getAccountName gives a null name, which also stops the
			// subscription here.
			if (!allValid || (account == null) || (accountName == null))
			{
				StringOut.println("UDSTargetManager - Unable to subscribe to targets - missing leg information");
				for (UDSTargetLeg legData : legDataList)
					if (legData.getErrorMessage() != null)
						StringOut.println(legData.getErrorMessage());
				return;
			}
			
			// The map is filled before the async subscription, so callbacks that arrive early can
			// still find their legs.
			for (UDSTargetLeg legData : legDataList)
			{
				Long targetId = legData.getLegTargetId();
				targetLegMap.put(targetId, legData);
			}
			
			//
			// putting all the subscribe calls into a future call is required ... the initChangeOrderSymbolData may block ...
			//
			final String accountNameFinal = accountName;
			// runAsync with no executor runs on the common fork-join pool. This keeps the polling
			// wait in initChangeOrderSymbolData off the caller's thread.
			CompletableFuture.runAsync(() ->
			{
				initChangeOrderSymbolData(legDataList);
				
				boolean allHaveSD = true;
				// Symbol data is collected in leg order, one entry per leg.
				List<SymbolData> sdList = new ArrayList<SymbolData>();
				for (UDSTargetLeg legData : legDataList)
				{
					SymbolData sd = legData.getLegSymbolData();
					sdList.add(sd);
					if (sd == null)
					{
						legData.setErrorMessage("UDSTargetManager - Leg index: " + legData.getLegIndex() + " failed to subscribe to symbol data");
						allHaveSD = false;
					}
				}
				
				if (!allHaveSD)
				{
					StringOut.println("UDSTargetManager - Unable to subscribe to targets - one or more legs failed to subscribe to symbol data");
					// do not call updateTarget() in the UI since at least one leg doesn't have SymbolData
					for (UDSTargetLeg legData : legDataList)
						if (legData.getErrorMessage() != null)
							StringOut.println(legData.getErrorMessage());
				}
				else
				{
					// Inside the lambda, this is the TargetQueryManager, so this block shares its
					// monitor with dispose.
					synchronized (this)
					{
						if (!targetQueryManagerDisposed.get())
						{
							// A fresh key is taken for each subscription and stored so that
							// unsubscribe can release it later.
							targetListSubscriptionKey = this.targetService.getTargetListSubscriptionKey();
							this.targetService.subscribeTargetList(targetListSubscriptionKey, sdList, accountNameFinal, this);
						}
					}
				}
			});
		}
		/**
		 * Runs synchronously. Each leg must already carry a target. Symbol data comes from the
		 * target, or from the leg when the target has none. The account name comes from the first
		 * usable target. If any leg lacks a target or symbol data, nothing is subscribed.
		 */
		private void subscribeTargetNewOrder(List<UDSTargetLeg> legList)
		{
			List<SymbolData> sdList = new ArrayList<SymbolData>();
			String accountName = null;
			boolean allTargetDataValid = true;
			
			for (UDSTargetLeg legData : legList)
			{
				com.rentazo.fa.data.oe.ntarget.NTarget target = legData.getLegTarget();
				if (target != null)
				{
					SymbolData sd = target.getSymbolData();
					if (sd == null)
						sd = legData.getLegSymbolData();
					if (sd != null)
					{
						sdList.add(sd);
						Long targetId = target.getTargetID();
						targetLegMap.put(targetId, legData);
						if (accountName == null)
							accountName = target.getAccountName();
					}
					else
					{
						allTargetDataValid = false;
					}
				}
				else
				{
					allTargetDataValid = false;
				}
			}
			
			if (!allTargetDataValid)
			{
				StringOut.println("UDSTargetManager - unable to subscribe to target updates - missing target information or symbol data");
				return;
			}
			
			targetListSubscriptionKey = this.targetService.getTargetListSubscriptionKey();
			this.targetService.subscribeTargetList(targetListSubscriptionKey, sdList, accountName, this);
		}
		/**
		 * The key is zeroed before the service call, so a second call finds zero and does not
		 * unsubscribe the same key again.
		 */
		private void unsubscribe()
		{
			long lastSubscriptionKey = this.targetListSubscriptionKey;
			this.targetListSubscriptionKey = 0;
			if ((this.targetService != null) && (lastSubscriptionKey != 0))
			{
				StringOut.println("UDSTargetManager - unsubscribing query for key: " + lastSubscriptionKey);
				this.targetService.unsubscribeTargetList(lastSubscriptionKey);
			}
			
			if (this.targetLegMap != null)
				this.targetLegMap.clear();
		}
		/**
		 * Returns null after dispose, or when the target's ID is not one of this ticket's legs,
		 * which is how unrelated targets in the list are ignored.
		 */
		private UDSTargetLeg getTargetLegData(com.rentazo.fa.data.oe.ntarget.NTarget target)
		{
			if (!targetQueryManagerDisposed.get())
			{
				Long targetID = target.getTargetID();
				return targetLegMap.get(targetID);
			}
			return null;
		}

		/**
		 * Only change-order tickets react. The added target gets the leg's symbol data, is
		 * attached to the leg, and the ticket summary is refreshed.
		 */
		@Override
		public void addTarget(com.rentazo.fa.data.oe.ntarget.NTarget target)
		{
			if (!targetQueryManagerDisposed.get())
			{
				if (isChangeOrder)
				{
					UDSTargetLeg legData = getTargetLegData(target);
					if (legData != null)
					{
						target.setSymbolData(legData.getLegSymbolData());
						legData.setLegTarget(target);
						targetChanged(legData);
					}
				}
			}
		}

		/**
		 * In both modes, a removed target is detached from its leg and the ticket is refreshed so
		 * it shows the leg without a target.
		 */
		@Override
		public void removeTarget(com.rentazo.fa.data.oe.ntarget.NTarget target)
		{
			if (!targetQueryManagerDisposed.get())
			{
				UDSTargetLeg legData = getTargetLegData(target);
				if (legData != null)
				{
					legData.setLegTarget(null);
					targetChanged(legData);
				}
			}
		}

		/**
		 * The leg is found by the new target's ID. Symbol data comes from the leg first. Otherwise
		 * the old target's data is reused, but only if it is not temporary. Failing both, the new
		 * target gets null.
		 */
		@Override
		public void updateTarget(com.rentazo.fa.data.oe.ntarget.NTarget oldNTarget,
				com.rentazo.fa.data.oe.ntarget.NTarget newNTarget)
		{
			if (!targetQueryManagerDisposed.get())
			{
				UDSTargetLeg legData = getTargetLegData(newNTarget);
				if (legData != null)
				{
					SymbolData sd = legData.getLegSymbolData();
					if ((sd == null) && (oldNTarget != null) && (oldNTarget.getSymbolData() != null) && 
						!oldNTarget.isTmpSymbolData())
						sd = oldNTarget.getSymbolData();
					newNTarget.setSymbolData(sd);
					legData.setLegTarget(newNTarget);
					targetChanged(legData);
				}
			}
		}

		@Override
		public void refreshComplete(int plugInTaskId) {
		}
		/**
		 * Registers a one-shot symbol listener for each leg that has a subscribe string, then
		 * polls every 100 ms. The wait is 2000 ms plus 100 ms per leg, capped at 4000: 3 legs give
		 * 2300 ms, and 20 or more legs give 4000 ms. It returns on timeout without failing; the
		 * caller then checks each leg for symbol data.
		 */
		private void initChangeOrderSymbolData(List<UDSTargetLeg> legDataList)
		{
			for (UDSTargetLeg data : legDataList)
			{
				String subscribeSymbolStr = data.getLegSymbolSubscribeString();
				if (subscribeSymbolStr != null)
				{
					SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbolStr);
					UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
							symbologyInfo, new NTargetSymbolListener(data));
				}
			}
			
			long maxTime = 2000L + (legDataList.size() * 100L);
			if (maxTime > 4000)
				maxTime = 4000;
			long startTime = System.currentTimeMillis();
			long elapsedTime = 0;
			boolean allReady;
			do
			{
				allReady = true;
				for (UDSTargetLeg data : legDataList)
					if (data.getLegSymbolData() == null)
					{
						allReady = false;
						break;
					}
				if (allReady)
					break;
				// An interrupt is ignored and polling goes on until the data arrives or the time
				// runs out.
				try { Thread.sleep(100);} catch (InterruptedException e){}
				elapsedTime = (System.currentTimeMillis() - startTime);
			}
			while (elapsedTime < maxTime);
		}
	} // end class TargetQueryManager

	/**
	 * Subscribes only when the target has no symbol data or has temporary data. The listener then
	 * stores the real data on the target.
	 */
	private static void checkSubscribeSymbolData(com.rentazo.fa.data.oe.ntarget.NTarget target)
	{
		if ((target != null) && ((target.getSymbolData() == null) || (target.isTmpSymbolData())))
		{
			String subscribeSymbolStr = getSubscribeString(target.getOEMessage());
			if (subscribeSymbolStr != null)
			{
				SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbolStr);
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
						symbologyInfo, new NTargetSymbolListener(target));
			}
		}
	}

	/**
	 * Returns null for a null message. An exchange code of 0 means the field was absent, and the
	 * portfolio's default subscribe string is used without an exchange override.
	 */
	private static String getSubscribeString(OEMessage message)
	{
		String subscribeString = null;
		if (message != null)
		{
			int exchange = 0;
			OEFieldExchange exchangeField = (OEFieldExchange) message.findField(29);
			if (exchangeField != null)
				exchange = exchangeField.getInteger();
			String symbol = message.getSymbol();
			String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
			SymbologyInfo info = new SymbologyInfo(subscribeSymbol);
			if (exchange != 0)
				info.setExchangeCode(exchange);
			subscribeString = info.getSubscribedString();
		}
		return subscribeString;
	}
	
    /**
     * Exactly one of target or data is set, depending on the constructor used. The handler stores
     * incoming symbol data on whichever one is present.
     */
    private static class NTargetSymbolListener implements NSymbolChangedListener
    {
		com.rentazo.fa.data.oe.ntarget.NTarget target = null;
		UDSTargetLeg data = null;

		public NTargetSymbolListener(com.rentazo.fa.data.oe.ntarget.NTarget target)
		{
			this.target = target;
		}

		public NTargetSymbolListener(UDSTargetLeg data)
		{
			this.data = data;
		}

		public int getChangeTypeMask()
        {
            return 1;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            SymbolData symbolData = event.getSymbolData();
            if (symbolData != null)
            {
                // The data is stored only when the event type has the same bit that
                // getChangeTypeMask reports.
                if ((event.getType() & 1) != 0)
                {
					if (target != null)
						target.setSymbolData(symbolData);
					else if (data != null)
						data.setLegSymbolData(symbolData);
                }
                // The listener unregisters after the first event that carries symbol data,
                // whatever that event's type, so each listener fires at most once.
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
            }
        }
    }
	
	/**
	 * Tries the account number field first. If that field is missing or unknown, it looks up the
	 * string field first by account name and then by display name. Any exception, including one
	 * from a null message, is printed, and null is returned.
	 */
	public static OEMessageAccount getAccountMessage(OrderMessage message)
	{
		OEMessageAccount accountMessage = null;
		try
		{
			OEFieldLong accountNumberField = ((OEFieldLong)message.findField(60));
			if (accountNumberField != null)
			{
				int accountNumber = accountNumberField.getInteger();
				accountMessage = OEServerConnection.getAccountCollection().getAccount(accountNumber);
			}
			if (accountMessage == null)
			{
				String accountName = message.getStringValue(24);
				if (accountName != null)
				{
					accountMessage = OEServerConnection.getAccountCollection().getAccountByName(accountName);
					if (accountMessage == null)
						accountMessage = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
				}
			}
		}
		catch (Exception e)
		{
			StringOut.printException(e);
		}
		return (accountMessage);
	}
	
	/**
	 * Returns null for a null account or when reading the name throws.
	 */
	private static String getAccountName(OEMessageAccount messageAccount)
	{
		String accountName = null;
		try
		{
			if (messageAccount != null)
				accountName = messageAccount.getAccountName();
		}
		catch (Exception e)
		{
		}
		return accountName;
	}
	
	/**
	 * The symbol-data wait can take up to 4 seconds, so it runs on a pool thread. Exceptions are
	 * printed, not thrown, because no caller is waiting for the result.
	 */
	public static void launchUDSTargetFuturesTicket(final UDSTargetLaunchSettings settings, 
			final Container parent, final Point parentScreenPoint)
	{
		// launch the futures ticket in a worker thread because we may have to wait to subscribe to the target symbol data
		CompletableFuture.runAsync(() ->
		{
			try
			{
				waitForTargetSymbolDatas(settings);
				// launch the ticket on the GUI thread
				new TicketLauncher(settings, parent, parentScreenPoint).launch();
			}
			catch (Exception e)
			{
				StringOut.printException(e);
			}
		});
	}
	/**
	 * Starts symbol subscriptions for legs whose targets need them, then polls every 100 ms. The
	 * wait is 2000 ms plus 200 ms per leg, capped at 4000: 2 legs give 2400 ms, and 10 or more
	 * give 4000 ms. Readiness is checked before any sleep, so when all data is already present it
	 * returns at once.
	 */
	private static void waitForTargetSymbolDatas(UDSTargetLaunchSettings settings)
	{
		List<com.rentazo.fa.data.oe.ntarget.NTarget> targets = new ArrayList<com.rentazo.fa.data.oe.ntarget.NTarget>();
		for (UDSTargetLeg targetLeg : settings.getTargetLegs())
		{
			com.rentazo.fa.data.oe.ntarget.NTarget target = targetLeg.getLegTarget();
			targets.add(target);
			checkSubscribeSymbolData(target);
		}
		
		// if necessary, wait up to 4 seconds to ensure we have symbol data for all legs
		long maxTime = 2000L + (targets.size() * 200L);
		if (maxTime > 4000)
			maxTime = 4000;
		long startTime = System.currentTimeMillis();
		long elapsedTime = 0;
		boolean allReady = false;
		while (!allReady && (elapsedTime < maxTime))
		{
			allReady = true;
			for (com.rentazo.fa.data.oe.ntarget.NTarget target : targets)
				if ((target.getSymbolData() == null) || target.isTmpSymbolData())
				{
					allReady = false;
					break;
				}
			if (!allReady)
			{
				try { Thread.sleep(100);} catch (InterruptedException e){}
				elapsedTime = (System.currentTimeMillis() - startTime);
			}
		}
	}
	/**
	 * Carries the launch arguments from the worker thread into the event-dispatch thread, where
	 * the frame is built.
	 */
	private static class TicketLauncher
	{
		private UDSTargetLaunchSettings settings;
		private Container parent;
		private Point parentScreenPoint;
		public TicketLauncher(UDSTargetLaunchSettings settings, Container parent, 
				Point parentScreenPoint)
		{
			this.settings = settings;
			this.parent = parent;
			this.parentScreenPoint = parentScreenPoint;
		}
		public void launch()
		{
			SwingUtilities.invokeLater(() ->
			{
				try
				{
					// The frame floats and starts hidden; the timer below makes it visible once it
					// has been laid out.
					Set<DockingState> dockingState = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY);
					launchTicketNow(parent, dockingState, parentScreenPoint, settings);
				}
				catch (Exception e)
				{
					StringOut.printException(e);
				}
			});
		}
		private void launchTicketNow(Container parent, Set<DockingState> dockingState, 
				Point parentScreenPoint, UDSTargetLaunchSettings settings) 
						throws Exception
		{
			final OrderEntryDefaults clonedDefaults = OESettingsData.getClonedDefaults();
			final String viewID = OEMasterView.FUTURES_VIEW;
			
			// Layout stays null when no settings collection or no stored entry exists, and the
			// layout-specific steps below are then skipped.
			SettingsData layout = null;
			String settingsID = "OrderParentFDefault";
			SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
			if (settingsCollection != null)
				layout = settingsCollection.get(settingsID);
	        final SettingsData stampedLayout = layout;
			
			OEParentFrame.OEParentFrameArgs args = new OEParentFrame.OEParentFrameArgs();
			args.launchedByClickTrading = false;
	        args.dockingLayoutState = dockingState;
	        args.openAsTabs = false;
	        args.clickTradingViewType = OEMasterView.FUTURES_VIEW;
	        args.udsLegTargetsView = true;
			// The override copies the stored view style into both default sets. The custom ticket
			// key is copied only when a non-empty style was found.
			final OEParentFrame oeFrame = new OEParentFrame(args)
			{
				protected void setInitalViewType(OrderEntryDefaults oeDefaults)
				{
					if (stampedLayout != null)
					{
						String name = "OrderParentFDefault" + ".futures";
						String styleStr = stampedLayout.get(name + "oe.view.futures.viewStyle");
						String customTicketKey = stampedLayout.get(name + "oe.view.futures.customTicketKey");
						if (!Util.isEmpty(styleStr))
						{
							clonedDefaults.setProperty(null, "oe.view.futures.viewStyle", styleStr);
							oeDefaults.setProperty(null, "oe.view.futures.viewStyle", styleStr);
							if (customTicketKey != null)
							{
								clonedDefaults.setProperty(null, "oe.view.futures.customTicketKey", customTicketKey);
								oeDefaults.setProperty(null, "oe.view.futures.customTicketKey", customTicketKey);
							}
						}
					}
				}
			};
			oeFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			oeFrame.getMasterView().getFuturesView().setDefaults(clonedDefaults);
			oeFrame.getMasterView().setCurrentView(viewID, false, false);
			oeFrame.getMasterView().getCurrentView().lockPanel(false);
			
			int lockPanelMode = OESettingsData.getLockedOrderPanelMode();
			if (lockPanelMode == 2)
				oeFrame.getMasterView().getCurrentView().delayLocked();
            // The frame is registered with the window manager before the layout is loaded and
            // before it is shown.
            WindowManager.getInstance().addWindow(oeFrame);
			
			if (stampedLayout != null)
			{
				oeFrame.getMasterView().getFuturesView().loadLayoutResendOrder("OrderParentFDefault.futures", stampedLayout);
			}
			
			// The view receives the leg settings before the frame becomes visible.
			oeFrame.getMasterView().getFuturesView().setUDSTargetLaunchSettings(settings);
			
			// A single-shot Swing timer fires on the event-dispatch thread after 500 ms. It packs,
			// centers and shows the frame, then centers it again on a later event once the frame
			// is visible.
			final int delayMillis = 500;
			Timer timer = new Timer(delayMillis, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					oeFrame.getMasterView().pack();
					oeFrame.getMasterView().packAgainLater();
					ViewUtil.centerOnParentScreen(oeFrame, null);
					oeFrame.setVisible(true);
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// center again once the ticket frame is visible
							ViewUtil.centerOnParentScreen(oeFrame, null);
						}
					});
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
	} // end class TicketLauncher
	
	/**
	 * Returns null unless the symbol is a future option spread, a spread can be built, the
	 * leg-count field matches the spread's leg count, and every leg gets a target ID. For example,
	 * a 2-leg spread with a leg count of 2 and two target ID fields gives legs 0 and 1 their IDs
	 * by position. A field that is not an OEFieldLong leaves that leg's ID null, and null is
	 * returned.
	 */
	public static List<UDSTargetLeg> getUDSTargetLegs(SymbolData symbolData, OEMessage parentOEMessage)
	{
		List<UDSTargetLeg> udsTargetLegList = new ArrayList<UDSTargetLeg>();

		if ((symbolData == null) || !symbolData.isFutureOptionSpread())
			return null;

		OEMessageAccount accountMessage = getAccountMessage(parentOEMessage);
		UserSpread spread = UserSpreadUtils.createUserSpreadOrNull(symbolData, true);
		if (spread != null)
		{
			int parentShares = UDSTargetPanel.getOrderShares(parentOEMessage);
			for (UserSpreadLeg leg : spread.getLegs())
			{
				// Each leg starts with the parent order's share count; the spread ratio is cast to
				// int, dropping any fraction.
				UDSTargetLeg targetLeg = new UDSTargetLeg(leg.getLegIndex(), null, parentShares);
				targetLeg.setSpreadLegRatio((int)leg.getRatio());
				targetLeg.setAccountMessage(accountMessage);
				targetLeg.setLegSymbolSubscribeString(leg.getLegSymbolSubscribeString()); // could get symbol data now instead ...
				udsTargetLegList.add(targetLeg);
			}
		}

		if (udsTargetLegList.isEmpty())
			return null;
		
		OEFieldLong legCountField = parentOEMessage.getLong(678);
		if (legCountField == null)
			return null;
		int legCount = legCountField.getInteger();
		// The spread is non-null here, because an empty leg list has already returned null.
		if (legCount != spread.getLegCount())
			return null;

		List<OEField> targetIdFields = parentOEMessage.findFieldsList(195);
		// When the count of target ID fields does not match, the parent is printed, every leg's ID
		// stays null, and the check below returns null.
		if ((targetIdFields == null) || (targetIdFields.size() != legCount))
		{
			StringOut.println("UDSTargetManager - missing Target IDs in Parent: " + parentOEMessage.toString(2));
		}
		else
		{
			for (int legIndex = 0; legIndex < legCount; legIndex++)
			{
				Long targetId = null;
				OEField field = targetIdFields.get(legIndex);
				if (field instanceof OEFieldLong)
					targetId = ((OEFieldLong)field).getLongInteger();
				udsTargetLegList.get(legIndex).setLegTargetId(targetId);
			}
		}
		
		boolean allHaveLegTargetIds = true;
		for (int leg = 0; leg < legCount; leg++)
		{
			Long targetId = udsTargetLegList.get(leg).getLegTargetId();
			if (targetId == null)
			{
				allHaveLegTargetIds = false;
				break;
			}
		}
		if (!allHaveLegTargetIds)
			return null;

		return udsTargetLegList;
	}

} // end class UDSTargetManager
