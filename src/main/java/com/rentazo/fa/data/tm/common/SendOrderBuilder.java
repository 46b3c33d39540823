/*
 * Assembles a new-order message through a fluent interface and can also transmit it. The static
 * factory creates a builder whose constructor seeds a type 23 message with the pending, term,
 * symbol and connection field groups from SendFields. Each setter then adds one order-specific
 * field and returns this for chaining, and build or send finishes the message. send builds the
 * message, transmits its converted form through OEServerConnection and returns the built message.
 */
package com.rentazo.fa.data.tm.common;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.oe.TradeType;

import java.util.Optional;

/**
 * <pre>
 * Convenient way to define a message for sending a new order
 * 
 * SendOrderBuilder.builder(symbol)
 * 		.tradeType(tradeType)
 * 		.shares(100)
 * 		.orderType(orderType)
 * 		.portfolioTargetId(123)
 * 		.append(algoFields)
 * 		.send();
 * </pre>
 */
public class SendOrderBuilder {

	private final OrderMessageBuilder builder;

	/**
	 * Seeding happens here, so the pending order ID and timestamp are taken when the builder is
	 * created, not when send is called.
	 */
	private SendOrderBuilder(SymbolData symbolData) {
		builder = ImmutableOrderMessage.builder()
				.setType(23)
				.addFields(SendFields.newPendingFields())
				.addFields(SendFields.termFields(symbolData))
				.addFields(SendFields.symbolFields(symbolData))
				.addFields(SendFields.connectionFields());
	}

	public SendOrderBuilder accountNumber(int accountNumber) {
		builder.setInteger(60, accountNumber);
		return this;
	}

	public SendOrderBuilder destination(String destination) {
		builder.setString(42, destination);
		return this;
	}

	public SendOrderBuilder tradeType(TradeType tradeType) {
		builder.setInteger(26, tradeType.getValue());
		return this;
	}

	public SendOrderBuilder orderType(int orderType) {
		builder.setInteger(27, orderType);
		return this;
	}

	public SendOrderBuilder shares(int shares) {
		builder.setInteger(22, shares);
		return this;
	}

	public SendOrderBuilder portfolioTargetId(long portfolioTargetId) {
		builder.setLong(36903, portfolioTargetId);
		return this;
	}

	/**
	 * An empty Optional leaves the message unchanged; otherwise each field of the given message is
	 * added one at a time.
	 */
	public SendOrderBuilder append(Optional<OrderMessage> orderMessage) {
		if (!orderMessage.isPresent()) {
			return this;
		}

		orderMessage.get().stream().forEach(f -> builder.addField(f));
		return this;
	}

	public OrderMessage build() {
		return builder.build();
	}

	public OrderMessage send() {
		OrderMessage sendMessage = builder.build();
		OEServerConnection.sendMessage(sendMessage.toOEMessage());

		return sendMessage;
	}

	public static SendOrderBuilder builder(SymbolData symbolData) {
		return new SendOrderBuilder(symbolData);
	}
}
