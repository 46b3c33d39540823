/*
 * Gives calculators a view of an order message, plus static factories that turn batches of
 * messages into providers. createOrders classifies each message as a pairs parent, an MLS order or
 * a plain order. For the first two kinds it looks up related messages in possibleLegs and builds
 * the matching provider type. createTargets builds target providers instead. Ids come from idFrom
 * or the target id string, and every default method reads through getOrderMessage.
 */
package com.rentazo.fa.data.tm.calculator.provider;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.multileg.Multilegs;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public interface CalculatorProvider {

	OrderMessage getOrderMessage();

	SymbolData getSymbolData();

	List<CompleteSymbolKey> getSymbolKeys(AbstractCalculatorProvider.SymbolDomain symbolDomain);

	/**
	 * The type checks below all delegate to the wrapped order message.
	 */
	default boolean isOption() {
		return this.getOrderMessage()
				.isOption();
	}

	default boolean isFutureOption() {
		return this.getOrderMessage()
				.isFutureOption();
	}

	default boolean isFutureSpread() {
		return this.getOrderMessage()
				.isFutureSpread();
	}

	default boolean isFuture() {
		return this.getOrderMessage()
				.isFuture();
	}

	default boolean isFX() {
		return this.getOrderMessage()
				.isFx();
	}

	default OEField getOEField(Integer fieldId) {
		return this.getOrderMessage()
				.getOEField(fieldId);
	}

	public static List<TargetCalculatorProvider> createTargets(Collection<OrderMessage> messages, SymbolGroup symbolGroup) {
		// Empty input gives an immutable empty list; otherwise there is one
		// TargetCalculatorProvider per message, all sharing symbolGroup, in stream order.
		if (Iterables.isEmpty(messages)) {
			return ImmutableList.of();
		}
		return messages.stream()
				.map((OrderMessage om) -> new TargetCalculatorProvider(OrderMessages.getTargetIdString(om), om, symbolGroup))
				.collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
	}
	/**
	 * Returns null, not an empty list, when either argument is null or empty, when the parent
	 * lacks field 253, or when nothing matches. A message is a child when its field 684 equals the
	 * parent's field 253, and each child is converted with toOEMessage.
	 */
	public static List<OEMessage> getChildMessages(OrderMessage parentMessage, Collection<OrderMessage> messages)
	{
		if((parentMessage == null) || (messages == null) || (messages.isEmpty()))
			return null;
		String mainParentID = parentMessage.getString(253);
		if(mainParentID == null)
			return null;
		List<OEMessage> childMessages = null;
		String ordID;
		for(OrderMessage message: messages)
		{
			ordID = message.getStringValue(684);
			if((ordID != null) && (ordID.equals(mainParentID))) {
				if(childMessages == null) //first child found, allocate list
					childMessages = new ArrayList<OEMessage>();
				childMessages.add(message.toOEMessage());
				}
		}

		return childMessages;
	}
	/**
	 * Returns null for null or empty input, but otherwise a list, possibly empty. It collects each
	 * MLS message whose field 421 equals the input's, so the input itself is included when it is
	 * among messages. Each sibling gets its own single-symbol group from findSymbol.
	 */
	public static List<OrderCalculatorProvider> getMLSSiblingMessages(OrderMessage parentOrChildMessage, Collection<OrderMessage> messages, SymbolGroup symbolGroup)
	{
		if((parentOrChildMessage == null) || (messages == null) || (messages.isEmpty()))
			return null;
		List<OrderCalculatorProvider> siblingProviders = new ArrayList<>();
		String mlsParentID = parentOrChildMessage.getStringValue(421);
		String mlsSiblingID;
		if(mlsParentID != null) {
			for (OrderMessage message : messages) {
				mlsSiblingID = message.getStringValue(421);
				if ((isMLS(message)) &&
						(mlsSiblingID != null) &&
						(mlsParentID.compareTo(mlsSiblingID) == 0)) {
					if (siblingProviders == null) //first child found, allocate list
						siblingProviders = new ArrayList<>();
//over ride symbolgroup with MLSSIblings Symbol
					SymbolGroup legSymbol = findSymbol(message, symbolGroup);
					OrderCalculatorProvider provider = new OrderCalculatorProvider(idFrom(message), message, legSymbol);
					siblingProviders.add(provider);
				}
			}
		}
		return siblingProviders;
	}
	/**
	 * Resolves the message's primary key within symbolGroup, then builds a new group keyed by that
	 * key's requested symbol key, with the key as primary.
	 */
	public static SymbolGroup findSymbol(OrderMessage message, SymbolGroup symbolGroup)
	{
		CompleteSymbolKey symbolKey = symbolGroup.getPrimaryCompleteSymbolKey(message);
		return  SymbolGroup.builder(symbolKey.getRequestedSymbolKey()).primary(symbolKey).build();

	}
	public static List<OrderCalculatorProvider> createOrders(Collection<OrderMessage> messages, SymbolGroup symbolGroup) {
		return createOrders(messages, symbolGroup, null);
	}
	/**
	 * Pairs parents are tested before MLS. A pairs parent becomes a PairsOrderCalculatorProvider
	 * only when exactly two children are found; with none, one or three it falls back to a plain
	 * provider. The two-argument overload passes null possibleLegs, so in that case pairs parents
	 * always stay plain and MLS providers receive null siblings.
	 */
	public static List<OrderCalculatorProvider> createOrders(Collection<OrderMessage> messages, SymbolGroup symbolGroup, Collection<OrderMessage> possibleLegs) {
		if (Iterables.isEmpty(messages)) {
			return ImmutableList.of();
		}
		List<OrderCalculatorProvider> retval = new ArrayList<>();
		for(OrderMessage message: messages) {
			if(isPairsParent(message)) {
				List<OEMessage> childMessages = getChildMessages(message, possibleLegs);
				if((childMessages != null) && (childMessages.size() == 2))
					retval.add(new PairsOrderCalculatorProvider(idFrom(message), message, symbolGroup, childMessages));
				else
					retval.add(new OrderCalculatorProvider(idFrom(message), message, symbolGroup));
			}
			else if(isMLS(message)) {
				List<OrderCalculatorProvider> childMessages = getMLSSiblingMessages(message, possibleLegs, symbolGroup);
				findSymbol(message, symbolGroup);
				retval.add(new MLSOrderCalculatorProvider(idFrom(message), message, symbolGroup, childMessages));

			}
			else {
				retval.add(new OrderCalculatorProvider(idFrom(message), message, symbolGroup));
			}
		}

		// Copies into an immutable list, keeping input order.
		return retval.stream().collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
	}
	public static boolean isMLS(OrderMessage message) {
		return message.isMLS();
	}
	public static boolean isPairsParent(OrderMessage message) {
		return message.isPairsOrder() && OrderMessages.isSyntheticMessage(message);
	}


	/**
	 * Builds the row id from the parent id and the order id with MLS leg number. An empty parent
	 * id is turned into null before joining with RowKey.PATH_JOINER.
	 */
	public static String idFrom(OrderMessage orderMessage) {
		String orderId = Multilegs.ORDER_ID_WITH_MLS_LEGNO.apply(orderMessage);
		String parentId = OrderMessages.getParentId(orderMessage);
		return RowKey.PATH_JOINER.join(Strings.emptyToNull(parentId), orderId);
	}
}
