/*
 * Log event that wraps a parsed OrderMessage with its timestamp and renders it as formatted fields
 * or as a debug string. One shared instance stands for the empty event. IOType holds the regexes
 * for sent and received order lines, either alone or preceded by a timestamp.
 */
package com.rentazo.fa.data.tm.debug.log;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.debug.FormattedFields;

import java.util.regex.Pattern;
import java.util.stream.Stream;

public class OrderMessageLogEvent extends LogEvent<OrderMessage> {

  /**
   * isEmpty compares identity against this instance, so another event built from
   * EMPTY_ORDER_MESSAGE still counts as non-empty.
   */
  static final OrderMessageLogEvent EMPTY_ORDER_MESSAGE_LOG_EVENT =
          new OrderMessageLogEvent("00:00:00::000 EDT", OrderMessageLogEvents.EMPTY_ORDER_MESSAGE);

  private final OrderMessage orderMessage;

  OrderMessageLogEvent(String timeStamp, OrderMessage orderMessage) {
    super(timeStamp);
    this.orderMessage = orderMessage;
  }

  OrderMessageLogEvent(StringLogEvent logEvent, OrderMessage orderMessage) {
    super(logEvent);
    this.orderMessage = orderMessage;
  }

  @Override
  public OrderMessage getEvent() {
    return orderMessage;
  }

  public Stream<String> formattedFieldStream() {
    return FormattedFields.fromOrderMessage(orderMessage).stream();
  }

  public boolean isEmpty() {
    return EMPTY_ORDER_MESSAGE_LOG_EVENT == this;
  }

  @Override
  public String toDebugString() {
    // todo remove from here. OrderMessage should take care of it
    final StringBuilder builder = new StringBuilder();
    // Produces "[timestamp] " followed by orderMessage.toString(1).
    builder.append("[").append(this.timeStamp).append("] ");
    builder.append(orderMessage.toString(1));

    return builder.toString();
  }

  public static OrderMessageLogEvent empty() {
    return EMPTY_ORDER_MESSAGE_LOG_EVENT;
  }

  public enum IOType {
    /**
     * Group 1 captures the prefix, such as "oe_sent:{" or "sent:", and group 2 captures the rest
     * of the line.
     */
    SENT("((?:oe_)?sent:\\{?)(.+)\\}?"),
    RECEIVE("((?:oe_)?receive:\\{?)(.+)\\}?");

    private final String regex;

    IOType(String regex) {
      this.regex = regex;
    }

    public String getRegex() {
      return regex;
    }

    /**
     * Compiles a new Pattern on every call, and requires at least one whitespace character between
     * the timestamp and the IO regex.
     */
    public Pattern getTimePattern() {
      return Pattern.compile(LogPatterns.TIMESTAMP_REGEX + "\\s+" + regex);
    }

    public Pattern getEventPattern() {
      return Pattern.compile(regex);
    }
  }

}
