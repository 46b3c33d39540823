package com.rentazo.fa.view.tm.menu.suspend;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.List;

/**
 * It changes the HELD tag to hold before sending.
 */
public class HoldSuspendableOrderMessages extends AbstractSuspendableOrderMessages
{

  /**
   * Creates a wrapper around the given messages. <br>
   * Note: If the messages are multileg, they must be all in the list.
   *
   * @param messages
   */
  public HoldSuspendableOrderMessages(final List<OrderMessage> messages)
  {
    super(messages);
  }

  @Override
  public void manipulateAndSendOrderMessage()
  {
    // An exception for one order does not stop the others. Holds already sent stay sent.
    try {

      // do nothing unless the user has the held orders feature
      final boolean isHeldOrderAllowed = UserData.isFeatureEnabled(74);
      if (!isHeldOrderAllowed) {
        return;
      }

      for (final SuspendableOrderMessage wrapper : wrappers) {
        // Skips wrappers flagged as not holdable, and every multileg sibling after the first with
        // the same parent id, so each multileg order is held once.
        if (!wrapper.isAllowedToHold() || !requiresCancelMsg(wrapper)) {
          continue;
        }

        try {
          // field 892 is the held flag
          final OEFieldLong heldField = new OEFieldLong(892, 1);
          // The message sent is the one returned with the held flag set to 1.
          final OrderMessage sendMessage = wrapper.replaceOEField(heldField);

          final OEMessage holdMessage = OEMessageFactory.createHoldOrderMessage(sendMessage);
          OEServerConnectionImpl.sendMessage(holdMessage);
        } catch (final Exception ex) {
          ex.printStackTrace();
        }
      }
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
  }
}
