package com.rentazo.fa.view.tm.menu.suspend;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Immutable (if delegate is immutable and you do not expose the delegates private fields). List of {@link OrderMessage}s. <br>
 * Has a method for manipulateAndSendOrderMessage().
 */
public abstract class AbstractSuspendableOrderMessages extends ForwardingList<SuspendableOrderMessage>
{

  /**
   * Immutable list built once in the constructor; subclasses iterate it directly.
   */
  final List<SuspendableOrderMessage> wrappers;
  /**
   * Parent ids already passed by requiresCancelMsg. It is per instance, so the check only spans
   * one batch.
   */
  private final Set<String> parentIdCache = new HashSet<>();

  /**
   * Creates a wrapper around the given messages. <br>
   * Note: If the messages are multileg, the sibling messages are added automatically. e.g. if you send any one message, all the others for this multileg would
   * be skipped.
   *
   * @param messages
   */
  public AbstractSuspendableOrderMessages(final List<OrderMessage> messages)
  {
    wrappers = wrapMessages(messages);
  }

  @Override
  protected List<SuspendableOrderMessage> delegate()
  {
    return wrappers;
  }

  private List<SuspendableOrderMessage> wrapMessages(final List<OrderMessage> messages)
  {
    List<OrderMessage> effectiveMessages = messages;
    // One multileg message is enough to pull in the siblings of the whole list, so the wrapped
    // list can be larger than the input.
    final boolean isMultileg = messages.stream().anyMatch(Multileg::isMultilegAnyType);

    if (isMultileg) {
      effectiveMessages = OEMultiLegOrderUtils.addSiblings(messages);
    }

    return effectiveMessages.stream().map(SuspendableOrderMessage::new).collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
  }

  /**
   * Manipulates the {@link OrderMessage} fields before sending them (or not sending/dropping them).
   */
  abstract void manipulateAndSendOrderMessage();

  /**
   * Multileg orders share the same order id and must not be changed/sent twice.
   *
   * @return true, if this order changed/cancelled, <br>
   *         false if this order is a multileg and already in commands
   */
  public boolean requiresCancelMsg(final OrderMessage message)
  {
    // A single-leg order is always handled.
    if (!Multileg.isMultilegAnyType(message)) {
      return true;
    }

    final String parentId = OrderMessages.getParentId(message);
    // A multileg message with no parent id cannot be matched to its siblings, so it is always
    // handled.
    if (parentId == null) {
      return true;
    }

    boolean isCancelNeeded = true;
    // The first call for a parent id returns true and records it. Every later call for that id
    // returns false, even for the same message.
    if (parentIdCache.contains(parentId)) {
      isCancelNeeded = false;
    } else {
      parentIdCache.add(parentId);
    }
    return isCancelNeeded;
  }

}
