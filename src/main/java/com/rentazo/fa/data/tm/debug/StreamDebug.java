package com.rentazo.fa.data.tm.debug;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;
import akka.japi.Creator;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.multileg.Multilegs;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A debug class to find diffs between stream Order messages and the RowComposite messages in the view. 
 */
public class StreamDebug extends UntypedAbstractActor {

    /**
     * All maps are keyed by order id, so a later message replaces an earlier one with the same id;
     * they are never cleared and build up over replays.
     */
    private final Map<String, OrderMessage> viewMessages = Maps.newHashMap();
	private final Map<String, OrderMessage> orderMessages = Maps.newHashMap();
	private final Map<String, OrderMessage> targetMessages = Maps.newHashMap();
	/**
	 * Until TreeTableRows arrives, reports go to noSender, which Akka routes to dead letters.
	 */
	private ActorRef replyToRef = ActorRef.noSender();
	
	/** Saves the received treeTableRows {@link TreeTableRows} and launches the stream replay {@link ActorInfo#CHANNEL_REPLAY}; replies with a {@link DiffReport} for each {@link ServiceMessage} */
	@Override
	public void onReceive(Object message) throws Exception {

		if (message instanceof TreeTableRows ) {
			// The requester is saved before the replay starts so that every report produced during
			// the replay reaches it.
			replyToRef = getSender();
			TreeTableRows treeTableRows = (TreeTableRows) message;
			handleTreeTableRows(treeTableRows);
			// The view is fully recorded before the replay is requested, so each diff compares the
			// stream against the complete view.
			treeTableRows.streamHandlerRef.tell(ActorInfo.CHANNEL_REPLAY, getSelf());
	    } else if (message instanceof ServiceMessage) {
			serviceMessage((ServiceMessage) message);
		    // A report follows every ServiceMessage and covers everything received so far, so
		    // early reports may list orders the stream has not sent yet.
		    DiffReport diffReport = debugFindDiffs();
			replyToRef.tell(diffReport, getSelf());
	    } 
		
	}

	/** Records the OrderMessages of the view's treeTableRows in {@link #viewMessages} */
	private void handleTreeTableRows(TreeTableRows treeTableRows) {
		List<TreeTableRow> ttRows = treeTableRows.treeTableRows;
		for (TreeTableRow ttRow : ttRows) {
            Iterable<OrderCalculatorProvider> orderProviders = ttRow.getRowComposite().getOrders();
			for (OrderCalculatorProvider orderProvider : orderProviders) {
				OrderMessage orderMessage = orderProvider.getOrderMessage();
			    // Multileg parents are not recorded; only their legs and non-multileg orders are.
			    if (Multileg.isMultilegAnyType(orderMessage)) {
			    	// Within a multileg only the legs are recorded.
                    if (!Multileg.isLegAnyType(orderMessage))
                    	continue;
                    viewMessages.put(OrderMessages.getOrderId(orderMessage), orderMessage);
                } else { 					
                    viewMessages.put(OrderMessages.getOrderId(orderMessage), orderMessage);
                }
			}
		}
		
	}
	
	/** Stores the stream's ORDER OrderMessages in {@link #orderMessages} and the TARGET ones in {@link #targetMessages} */
	private void serviceMessage(ServiceMessage serviceMessage) {
		for (OrderMessage orderMessage : serviceMessage) {
			String orderId = OrderMessages.getOrderId(orderMessage);
			ProviderDomain domain = ProviderDomain.getDomainFrom(orderMessage);
			// Domains other than ORDER and TARGET are dropped; a null domain would make the switch
			// throw NullPointerException.
			switch (domain) {			
			case ORDER:
				orderMessages.put(orderId, orderMessage);
				break;				
			case TARGET:
				targetMessages.put(orderId, orderMessage);
				break;			
			default:
				break;
			}
		}
	}
	
	/**
	 * Performs a symmetric difference between {@link #viewMessages} and {@link #orderMessages} and returns the orderMessages that are in either map but not both.
	 */
	private DiffReport debugFindDiffs() {
		
		Set<String> viewKeys = viewMessages.keySet();
		Set<String> orderKeys = orderMessages.keySet();

		List<String> diffStrings = Lists.newArrayList();

		// Example: view {A,B} and stream {B,C} give A (reported as missing from DATA) and C
		// (missing from VIEW).
		Sets.SetView<String> diffs = Sets.symmetricDifference(viewKeys, orderKeys);
		if (diffs.isEmpty()) {
			// The first report lines always hold the counts, with or without differences.
			diffStrings.add("No differences found. #stream OrderMessages=" + orderKeys.size() + ", #view OrderMessages=" + viewKeys.size());
		} else {
			diffStrings.add("#stream OrderMessages="+ orderKeys.size()) ;
			diffStrings.add("#view OrderMessages="+  viewKeys.size()) ;
		}

		ImmutableList.Builder<OrderMessage> orderMessageBuilder = ImmutableList.builder();
		for (String diff : diffs) {
			OrderMessage orderMessage;
			if (viewKeys.contains(diff)) {
				diffStrings.add("DATA is missing OrderID-->" + diff);
				orderMessage = viewMessages.get(diff);
			} else {
				diffStrings.add("VIEW is missing OrderID-->" + diff);
				orderMessage = orderMessages.get(diff);
			}
			// There may be null OrderMessages.
			if (orderMessage != null) {
				diffStrings.addAll(findErrorsFrom(orderMessage));
				orderMessageBuilder.add(orderMessage);
			}
		}
		
		return report(diffStrings, orderMessageBuilder.build());
	}
		
	/** Reports the number of stream orders sharing the multileg orderMessage's parentId against its expected leg count. */
	private List<String> findErrorsFrom( OrderMessage orderMessage ) {
		
		if (Multileg.isMultilegAnyType(orderMessage)) {
			String parentId = OrderMessages.getParentId(orderMessage);
			if (Strings.isNullOrEmpty(parentId))
				return ImmutableList.of("Null parentId");
			List<OrderMessage> siblings = findSiblingsFor(parentId);
			// Siblings come only from stream ORDER messages, e.g. two of an expected three legs
			// gives "#SIBLINGS=2, #EXPECTED=3".
			int expectedLegCount = Multilegs.getLegCount(orderMessage);
			String report = "\t#SIBLINGS=" + siblings.size() + ", #EXPECTED="+ expectedLegCount + ", PARENT_ID=" + parentId;
			return ImmutableList.of(report);
		}
	    return ImmutableList.of();
	}

	/** Finds the stream orders whose parentId equals the given parentId. */
	private List<OrderMessage> findSiblingsFor( String parentId ) {
		
		ImmutableList.Builder<OrderMessage> siblingsBuilder = ImmutableList.builder(); 
		// This scans every stream order once for each differing multileg order.
		for (OrderMessage orderMessage : orderMessages.values()) {
			String aParentId = OrderMessages.getParentId(orderMessage);
			if (Strings.isNullOrEmpty(aParentId))
				continue;
			if (parentId.equals(aParentId))
				siblingsBuilder.add(orderMessage);
		}
		return siblingsBuilder.build();
		
	}
	
	/** The treeTableRows to be used for stream replay, along with the streamHandler to call the replay. */
	public static class TreeTableRows {
		final List<TreeTableRow> treeTableRows;
		final ActorRef streamHandlerRef;
		public TreeTableRows(Iterable<TreeTableRow> treeTableRows, ActorRef streamHandlerRef) {
			this.treeTableRows = ImmutableList.copyOf(treeTableRows);
			this.streamHandlerRef = streamHandlerRef;
		}
	}
	
	/** Creator for {@link StreamDebug} actors */
	public static class StreamDebugCreator implements Creator<StreamDebug> {
	
		@Override
		public StreamDebug create() throws Exception {
			return new StreamDebug();
		}
	
	}

	/** Launches the debug actor, which: 1. records the orders of the view {@link #handleTreeTableRows(TreeTableRows)}. 2. records the
	 * orders sent back from the stream {@link #serviceMessage(ServiceMessage)}.  3. finds the orders that are in the stream but not
	 * in the view and those in the view but not in the stream {@link #debugFindDiffs()}. 
	 * */
	public static ActorRef launchStreamDebug() {
		// Each launch creates a new actor with empty maps.
		return TMSystem.system().actorOf(Props.create(new StreamDebugCreator()), PathId.fromClass(StreamDebug.class).toAkkaUniqueId());
	}
	
	/** Short report containing any orderMessages missing in either {@link StreamDebug#orderMessages} or {@link StreamDebug#viewMessages}
	 * and the message content. */
	public static class DiffReport {
		
		public final ImmutableList<String> reports;
		public final ImmutableList<OrderMessage> orderMessages;
		
		private DiffReport(Iterable<String> reports, Iterable<OrderMessage> orderMessages) {
			this.reports = ImmutableList.copyOf(reports);
			this.orderMessages = ImmutableList.copyOf(orderMessages);
		}
		 
	}
	
	/** factory method for {@link #debugFindDiffs()} */
	private static DiffReport report(Iterable<String> reports, Iterable<OrderMessage> orderMessages) {
		return new DiffReport(reports, orderMessages);
	}
}
