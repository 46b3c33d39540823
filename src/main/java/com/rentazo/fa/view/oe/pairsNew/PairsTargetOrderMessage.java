/*
 * Builds and sends a pairs order whose two legs are each tied to a target, and keeps those targets
 * current while the ticket is open. The constructor flags the order data as having targets,
 * subscribes the inner query manager to target list updates for the legs, and pushes a first
 * summary to the ticket. From then on, removals and updates from the target service replace a
 * leg's target and refresh the summary. sendOrders builds a parent message with one embedded
 * message per leg, stamps target ids and compliance fields, verifies it and sends it. Static
 * helpers open a floating pairs ticket from target order messages after a short wait for symbol
 * data.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.AlwaysTrueOEMessageVerifier;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.plugin.targetManager.RefreshCompleteListener;
import com.rentazo.fa.plugin.targetManager.TargetPluginService;
import com.rentazo.fa.plugin.targetManager.TargetPluginServiceImpl;
import com.rentazo.fa.view.DockingState;
import com.rentazo.util.StringOut;

import java.awt.Point;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class PairsTargetOrderMessage  {

	private PairsTicket ticketView=null;
	/**
	 * Order data given at construction; its leg targets are the ones replaced by target updates
	 * and the ones read when sending, so they can differ from the targets of the data passed to
	 * sendOrders.
	 */
	private PairsOrderData origPairsOrderData = null;

	private TargetQueryManager targetQueryManager = new TargetQueryManager();

	public PairsTargetOrderMessage(PairsTicket ticketView, PairsOrderData pairsData) {
		super();

		this.ticketView = ticketView;
		this.origPairsOrderData  =  pairsData;
		
		this.origPairsOrderData.setHasTargets( true );

		this.targetQueryManager.subscribe( pairsData.getPairsLegsOrderData() );

		// The summary is shown once here; afterwards it is refreshed only from removeTarget and
		// updateTarget.
		targetsChanged();
	}

	public PairsOrderData getOrderData() {
		return origPairsOrderData;
	}

	/**
	 * Once the query manager is disposed, its disposed flag makes target callbacks do nothing.
	 */
	public void dispose() {

		this.ticketView = null;
		this.origPairsOrderData = null;
		
		this.targetQueryManager.dispose();
	}

	private void targetsChanged() {

		ticketView.updateTargetSummary( origPairsOrderData );
	}

	/**
	 * Copies string fields 1833 and 1834 from the target's own message onto the given message,
	 * each only when present; a null message, a null target or a target without a message leaves
	 * the message unchanged.
	 */
	protected void appendPMSComplianceFields(OEMessage message, NTarget target) {
		
		if (message == null) return;
		
		if (target == null) return;
		
		if (target.getOEMessage() == null) return;
		
        OEMessage targetMessage =  target.getOEMessage(); 
        
        String complianceParams = null;
        String complianceUuid = null;
			
        OEFieldString complianceParamsField = targetMessage.getOEFieldString(1833);
        if(complianceParamsField != null){
        	complianceParams = complianceParamsField.getString(); 
        }
			
        OEFieldString complianceUuidField = targetMessage.getOEFieldString(1834);
        if(complianceUuidField != null){
        	complianceUuid = complianceUuidField.getString();
        }
			
        // copy the target's compliance fields onto the outgoing message
        if (complianceParams != null) {
            message.addField(new OEFieldString(1833, complianceParams));
        }

        if (complianceUuid != null) {
            message.addField(new OEFieldString(1834,complianceUuid));
        }		
	}	
	
	/**
	 * Returns false without sending when either original leg lacks a target or target-specific
	 * verification fails; otherwise it sends, records the message as the last order and writes the
	 * built leg values back to the ticket. The leg list is filled by createOEMessage and reused by
	 * verification and the ticket update.
	 */
	public boolean sendOrders(PairsOrderData orderData) {

		List<OEFieldMessage> pairsLegMessageList = new ArrayList<OEFieldMessage>();

		// Checks the original order data, not the argument, because createOEMessage reads target
		// ids from the original legs.
		if (origPairsOrderData.getPairsLegOrderData(0).getTarget() == null
				|| origPairsOrderData.getPairsLegOrderData(1).getTarget() == null) {
			StringOut.println("Unable to send pairs order - a leg has no target");
			return false;
		}

		OEMessage orderMessage = createOEMessage(orderData, pairsLegMessageList);

		//deal with switching from one target to another...
		setNTargets( orderData );

		//verify order (with target specific rules)
		if (!PairsUtil.verifyTargetPairsOrder(ticketView, orderMessage, orderData, pairsLegMessageList)  ) {
			return false;
		}  

		OEServerConnection.sendMessage(orderMessage, new AlwaysTrueOEMessageVerifier());
		LastOrderSent.setLastOrder(orderMessage);	  	 
		PairsUtil.setUpdatedValues(ticketView, origPairsOrderData, pairsLegMessageList);
		StringOut.println("Pairs OE Message Created:\n" + orderMessage.toString( 5 ) );

		return true;
	}

	/**
	 * Copies the original legs' targets onto the order being sent, so verification sees the
	 * targets kept current by the subscription.
	 */
	private void setNTargets(PairsOrderData orderData) {

		orderData.getPairsLegOrderData( 0 ).setTarget( origPairsOrderData.getPairsLegOrderData( 0 ).getTarget() );
		orderData.getPairsLegOrderData( 1 ).setTarget( origPairsOrderData.getPairsLegOrderData( 1 ).getTarget() );
	}

	/**
	 * Leg index 0 also supplies the parent's symbol fields. Each leg message gets field 36903 with
	 * that leg's target id plus the compliance fields, is wrapped as a field message, recorded in
	 * the caller's list and embedded in the parent. Finally the parent gets field 36903 with leg
	 * 0's target id.
	 */
	private OEMessage createOEMessage(PairsOrderData orderData, List<OEFieldMessage> pairsLegMessageList) {

		OEMessage orderMessage =  PairsUtil.createParentOrderMessage(orderData);

		for (PairsOrderData.PairsLegOrderData leg : orderData.getPairsLegsOrderData()) { 
			int legIndex = leg.getLegIndex();

			if (legIndex == 0) {
				//set parent symbol to numerator leg symbol
				PairsUtil.addSymbolFields(orderMessage, leg.getLegSymbolData());
			}

			OEMessage legMessage = PairsUtil.createLegOEMessage( orderData, leg, orderMessage, legIndex );	  

			legMessage.addField(new OEFieldLong(36903, origPairsOrderData.getPairsLegOrderData(legIndex).getTarget().getTargetID().longValue()));

			this.appendPMSComplianceFields( legMessage, origPairsOrderData.getPairsLegOrderData(legIndex).getTarget() );
			
			// The leg is serialized here, so a field added to legMessage after this line would not
			// reach the parent.
			OEFieldMessage legFieldMessage = new OEFieldMessage(legMessage.getBytes());
			pairsLegMessageList.add(legFieldMessage);

			orderMessage.addField(legFieldMessage);
		} 	//end loop

		//set target id for numerator leg
		Long legOneTargetID = origPairsOrderData.getPairsLegOrderData(0).getTarget().getTargetID();
		orderMessage.addField(new OEFieldLong(36903, legOneTargetID.longValue()));

		return orderMessage;
	}

	//inner class TargetQueryManager
	private class TargetQueryManager implements RefreshCompleteListener, TargetPluginServiceImpl.TargetListListener {
		TargetPluginService targetService = null;

		/**
		 * Zero means no active subscription; unsubscribe tests for it and resets the key to zero.
		 */
		long targetListSubscriptionKey = 0;
		/**
		 * Maps a target id to its leg so callbacks can find the leg; filled by subscribe and
		 * cleared by every unsubscribe.
		 */
		HashMap<Long, PairsOrderData.PairsLegOrderData> targetLegMap = new HashMap<Long, PairsOrderData.PairsLegOrderData>();
		/**
		 * Lets dispose run once and makes callbacks ignore events after disposal.
		 */
		AtomicBoolean disposed = new AtomicBoolean(false);

		public TargetQueryManager() {
			targetService = new TargetPluginServiceImpl(true);
			targetService.addTargetListListener(this);
		}

		/**
		 * Collects one symbol per leg, preferring the target's symbol and falling back to the leg
		 * symbol, plus the first target's account name. Subscribes only when every leg has a
		 * target and a symbol. Example: leg 0 complete and leg 1 without a target leaves leg 0
		 * mapped, one symbol collected, and only a log line.
		 */
		public void subscribe(List<PairsOrderData.PairsLegOrderData> legList) {
			this.unsubscribe();

			List<SymbolData> sdList = new ArrayList<SymbolData>();
			String accountName = null;
			boolean allTargetDataValid = true;

			for (PairsOrderData.PairsLegOrderData legData : legList) {

				NTarget target = legData.getTarget();
				if (target != null) {
					SymbolData sd = target.getSymbolData();
					if (sd == null) {
						sd = legData.getLegSymbolData();
					}

					if (sd != null) {
						sdList.add(sd);
						Long targetId = target.getTargetID();
						targetLegMap.put(targetId, legData);

						if (accountName == null) {
							accountName = target.getAccountName();
						}
					} else {
						allTargetDataValid = false;
					}
				} else {
					allTargetDataValid = false;
				}
			}

			if (!allTargetDataValid) {
				StringOut.println("Unable to subscribe to target updates - missing target information or symbol data");
			} else {
				targetListSubscriptionKey = this.targetService.getTargetListSubscriptionKey();
				this.targetService.subscribeTargetList(targetListSubscriptionKey, sdList, accountName, this);
			}
		}

		private void unsubscribe() {

			// The key is reset before the service call, so a repeated call does not unsubscribe
			// the same key twice.
			long lastSubscriptionKey = this.targetListSubscriptionKey;
			this.targetListSubscriptionKey = 0L;

			if (this.targetService != null && lastSubscriptionKey != 0) {
				StringOut.println("PairsTargetOrderMessage unsubscribing query for key: " + lastSubscriptionKey);
				this.targetService.unsubscribeTargetList(lastSubscriptionKey);
			}

			if (this.targetLegMap != null) {
				this.targetLegMap.clear();
			}
		}

		/**
		 * compareAndSet lets only the first call tear down; the service is then nulled, so later
		 * unsubscribe calls skip it.
		 */
		public void dispose() {
			if (this.disposed.compareAndSet(false, true)) {
				this.unsubscribe();

				if (this.targetService != null) {
					this.targetService.removeTargetListListener(this);
					this.targetService.dispose();
					this.targetService = null;
				}
			}
		}

		/**
		 * Returns null after disposal or when subscribe never mapped this target id.
		 */
		private PairsOrderData.PairsLegOrderData getTargetLegData(NTarget target) {

			PairsOrderData.PairsLegOrderData pairsTargetData = null;

			if (!this.disposed.get()) {
				Long targetID = target.getTargetID();
				pairsTargetData = this.targetLegMap.get(targetID);
			}

			return pairsTargetData;
		}

		/**
		 * New targets are ignored; only targets already mapped to a leg are tracked.
		 */
		@Override
		public void addTarget(NTarget target) {
		}

		/**
		 * Clears the leg's target and refreshes the summary, after which sendOrders returns false
		 * until a target is set again.
		 */
		@Override
		public void removeTarget(NTarget target) {

			if (!this.disposed.get()) {
				PairsOrderData.PairsLegOrderData legData = this.getTargetLegData(target);
				if (legData != null) {
					legData.setTarget( null );
					targetsChanged();
				}
			}
		}

		/**
		 * Looks up the leg by the new target's id, gives the new target the leg's symbol, or when
		 * the leg has none the old target's symbol if that is not temporary, then stores it on the
		 * leg.
		 */
		@Override
		public void updateTarget(NTarget oldTarget, NTarget target) {
			StringOut.println(target.getOEMessage());
			if (!this.disposed.get()) {
				PairsOrderData.PairsLegOrderData legData = this.getTargetLegData(target);
				if (legData != null) {
					SymbolData sd = legData.getLegSymbolData();
					if ((sd == null) && (oldTarget != null) && (oldTarget.getSymbolData() != null) && !oldTarget.isTmpSymbolData()) {
						sd = oldTarget.getSymbolData();
					}
					target.setSymbolData( sd );
					legData.setTarget(target);
					targetsChanged();
				}
			}
		}

		@Override
		public void refreshComplete(int statusCode) {
		}
	}
	//end inner class TargetQueryManager

	//section: target to ticket
	public boolean hasValidTarget() {
		return false;
	}

	public static void launchTargetTicket(final List<OrderMessage> targetMessages, final Point parentScreenPoint) {
		launchTargetTicket(targetMessages, parentScreenPoint, false);
	}

	public static void launchTargetUnwindTicket(final List<OrderMessage> targetMessages, final Point parentScreenPoint) {
		launchTargetTicket(targetMessages, parentScreenPoint, true);
	}

	/**
	 * Places each message's target by side code: side 1 or 99 goes to index 0 normally and to
	 * index 1 for unwind, any other side to the other index. With sides 1 and 2 the list is [side
	 * 1, side 2] normally and [side 2, side 1] for unwind.
	 */
	private static void launchTargetTicket(final List<OrderMessage> targetMessages, final Point parentScreenPoint,
			final boolean openAsUnwind) {
		// Filled with nulls so set can place targets at fixed indexes.
		final List<NTarget> targets = new ArrayList<NTarget>();
		for (OrderMessage targetMessage : targetMessages) {
			targets.add(null);
		}

		for (OrderMessage targetMessage : targetMessages) {
			int side = targetMessage.getTradeType();
			NTarget target = new NTarget(targetMessage);
			if (openAsUnwind) {
				if (side == 1 || side == 99) {
					targets.set(1, target);
				} else {
					targets.set(0, target);
				}
			} else {
				if (side == 1 || side == 99) {
					targets.set(0, target);
				} else {
					targets.set(1, target);
				}
			}
		}

		for (NTarget target : targets) {
			checkSubscribeSymbolData(target);
		}

		// Polls every 100 ms until every target has non-temporary symbol data or 2000 ms pass, so
		// the ticket still opens when symbol data never arrives.
		Thread isReadyThread = new Thread(() -> {
			long startTime = System.currentTimeMillis();
			long elapsedTime = 0;
			while (true) {
				boolean allReady = true;
				for (NTarget target : targets) {
					if (target.getSymbolData() == null || target.isTmpSymbolData()) {
						allReady = false;
						break;
					}
				}
				if (allReady) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				elapsedTime = System.currentTimeMillis() - startTime;
				if (elapsedTime >= 2000) {
					break;
				}
			}
			// Swing components are built on the event dispatch thread; exceptions there are
			// logged.
			SwingUtilities.invokeLater(() -> {
				try {
					Set<DockingState> dockingState = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY);
					PairsClickTicketFrame frame = new PairsClickTicketFrame(targets, openAsUnwind, dockingState);
					frame.setCenterOnScreen(parentScreenPoint);
					frame.setVisible(true);
				} catch (Exception e) {
					StringOut.printException(e);
				}
			});
		});
		isReadyThread.start();
	}

	/**
	 * A listener is added only for a target lacking symbol data or holding temporary symbol data,
	 * and only when a subscribe string can be built from its message.
	 */
	private static void checkSubscribeSymbolData(NTarget target) {
		if (target != null) {
			if (target.getSymbolData() == null || target.isTmpSymbolData()) {
				String subscribeSymbolStr = PairsUtil.getSubscribeString(target.getOEMessage());
				if (subscribeSymbolStr != null) {
					SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbolStr);
					UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new NTargetSymbolListener(target));
				}
			}
		}
	}

	/**
	 * Fills in one target's symbol data from a portfolio symbol change, then removes itself.
	 */
	private static class NTargetSymbolListener implements NSymbolChangedListener {

		NTarget target = null;

		public NTargetSymbolListener(NTarget target) {
			this.target = target;
		}

		@Override
		public int getChangeTypeMask() {
			// Mask 1 selects the change type handled in symbolChanged.
			return 1;
		}

		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			// A null symbol leaves the target unchanged, but the remove call still runs.
			if ((event.getType() & 1) != 0) {
				SymbolData symbolData = event.getSymbolData();
				if (symbolData != null) {
					this.target.setSymbolData(symbolData);
				}
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
			}
		}
	}

	//end section: target to ticket
}
