/*
 * Wraps an order message as a calculator input keyed by a provider id, optionally tied to a symbol
 * group that supplies primary, hedge, head and leg symbol keys. The instance is itself the order
 * message: it extends SymbolOrderMessage and hands back this from getOrderMessage. Equality and
 * the hash rest on id, order id and concrete class. The hash is computed once at construction, so
 * neither the id nor the message's order id may change afterwards.
 */
package com.rentazo.fa.data.tm.calculator.provider;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.message.SymbolOrderMessage;
import com.rentazo.fa.data.tm.calculator.field.AccountCalculator;
import com.rentazo.fa.data.tm.portfolio.CalculatorModifyTargetFields;
import com.rentazo.fa.data.tm.portfolio.ModifyTargetFieldProvider;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public abstract class AbstractCalculatorProvider extends SymbolOrderMessage implements CalculatorProvider, Comparable<AbstractCalculatorProvider>, Serializable {

	private static final long serialVersionUID = -1572142386898574393L;

	/**
	 * Selects which keys getSymbolKeys returns; PRIMARY is served by its default branch.
	 */
	public enum SymbolDomain {
		PRIMARY, HEDGE, LEG, HEAD
	}

	final String id;

	final SymbolGroup symbolGroup;

	/**
	 * Cached from calculateHashCode at construction; a later change to the values it reads would
	 * leave the cache stale.
	 */
	private final int hashCode;

	AbstractCalculatorProvider(String id, SymbolGroup symbolGroup, OrderMessage message) {
		// The symbol data is resolved from the group's primary key for this message before any
		// field is set, so the group must be non-null here.
		super(symbolGroup.getPrimaryCompleteSymbolKey(message).getSymbolData(), message);
		this.id = id;
		this.symbolGroup = symbolGroup;
		// Must run last because it reads id and, through OrderMessages.getOrderId, the message
		// passed to super. A subclass override of calculateHashCode would run before the
		// subclass's own fields are assigned.
		this.hashCode = calculateHashCode();
	}

	AbstractCalculatorProvider(String id, SymbolData symbolData, OrderMessage message) {
		super(symbolData, message);
		this.id = id;
		// With no group, getSymbolKeys returns an empty list for every domain and toString leaves
		// out the primary key.
		this.symbolGroup = null;
		this.hashCode = calculateHashCode();
	}

	@Override
	public int hashCode() {
		return this.hashCode;
	}

	int calculateHashCode() {
		return Objects.hash(this.id, OrderMessages.getOrderId(this), this.getClass().getSimpleName());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Requires an exact class match, so an OrderCalculatorProvider never equals a subclass
		// instance with the same id and order.
		if (this.getClass() != obj.getClass()) {
			return false;
		}

		AbstractCalculatorProvider other = (AbstractCalculatorProvider) obj;

		return Objects.equals(this.id, other.id) && Objects.equals(OrderMessages.getOrderId(this), OrderMessages.getOrderId(other))
				&& Objects.equals(this.getClass().getSimpleName(), other.getClass().getSimpleName());

	}

	@Override
	public int compareTo(AbstractCalculatorProvider o) {
		// Orders by id, then by order id; the concrete class plays no part here.
		return ComparisonChain.start()
				.compare(this.id, o.id)
				.compare(OrderMessages.getOrderId(this), OrderMessages.getOrderId(o))
				.result();
	}

	// this is to satisfy CalculatorProvider interface
	@Override
	public OrderMessage getOrderMessage() {
		return this;
	}

	@Override
	public List<CompleteSymbolKey> getSymbolKeys(SymbolDomain symbolDomain) {
		if (this.symbolGroup == null) {
			return ImmutableList.of();
		}

		switch (symbolDomain) {
		case HEDGE:
			CompleteSymbolKey hedgeSymbolKey = this.symbolGroup.getCompleteSymbolKey(SymbolDomain.HEDGE);
			// A missing hedge is reported by the group as the EMPTY_HEDGE_SYMBOL_KEY sentinel,
			// which becomes an empty list rather than being returned as a key.
			if (Objects.equals(hedgeSymbolKey, SymbolGroup.EMPTY_HEDGE_SYMBOL_KEY)) {
				return ImmutableList.of();
			}

			return ImmutableList.of(hedgeSymbolKey);
		case LEG:
			return ImmutableList.copyOf(this.symbolGroup.getLegs());
		case HEAD:
			// HEAD asks the group for its PRIMARY key directly, while the default branch resolves
			// the primary key against this message.
			return ImmutableList.of(this.symbolGroup.getCompleteSymbolKey(SymbolDomain.PRIMARY));
		default:
			return ImmutableList.of(this.symbolGroup.getPrimaryCompleteSymbolKey(this));
		}
	}

	public String getId() {
		return this.id;
	}

	public OEMessageAccount getAccount() {
		return AccountCalculator.findAccount(this);
	}

	public TradeType getSide() {
		return TradeType.fromOrderMessage(this);
	}

	public int getShares() {
		// Reads the shares field from the message, with 0 passed as the default; getLeaves does
		// the same for the calculated leaves field.
		return OrderMessages.getInteger(this.getOrderMessage(), OEFieldIDs.iOE_SHARES, 0);
	}

	public int getLeaves() {
		return OrderMessages.getInteger(this.getOrderMessage(), OEFieldIDs.iOE_CALCULATED_LEAVES, 0);
	}

	public ModifyTargetFieldProvider provideRequiredModifyFields() {
		return new CalculatorModifyTargetFields(this);
	}

	@Override
	public String toString() {
		if (this.symbolGroup != null) {
			return MoreObjects.toStringHelper(this)
					.add("id", this.id)
					.add("orderId", OrderMessages.getOrderId(this))
					.add("primarySymbolKey", this.symbolGroup.getPrimaryCompleteSymbolKey(this))
					.add("hashCode", Integer.toHexString(hashCode()))
					.toString();
		} else {
			return MoreObjects.toStringHelper(this)
					.add("id", this.id)
					.add("orderId", OrderMessages.getOrderId(this))
					.add("hashCode", Integer.toHexString(hashCode()))
					.toString();
		}

	}
}
