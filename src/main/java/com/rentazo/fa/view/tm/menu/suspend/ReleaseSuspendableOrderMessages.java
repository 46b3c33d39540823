package com.rentazo.fa.view.tm.menu.suspend;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.NewOrderVerifierOverrides;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.List;

/**
 * Releases held orders. For SAC, each order is verified first and the original is embedded in the
 * release message.
 */
public class ReleaseSuspendableOrderMessages extends AbstractSuspendableOrderMessages
{

  /**
   * Creates a wrapper around the given messages. <br>
   * Note: If the messages are multileg, they must be all in the list.
   *
   * @param messages
   */
  public ReleaseSuspendableOrderMessages(final List<OrderMessage> messages)
  {
    super(messages);
  }

  @Override
  public void manipulateAndSendOrderMessage()
  {
    // do nothing unless the user has the held orders feature
    final boolean isHeldOrderAllowed = UserData.isFeatureEnabled(74);
    // Without the feature the whole batch is dropped silently.
    if (!isHeldOrderAllowed) {
      return;
    }

    for (final SuspendableOrderMessage wrapper : wrappers) {
      // Each multileg order is released only once, through its first wrapper.
      if (!wrapper.isAllowedToRelease() || !requiresCancelMsg(wrapper)) {
        continue;
      }

      // field 892 is the held flag
      final OEFieldLong heldField = new OEFieldLong(892, 0);
      OrderMessage releaseSendMessage = wrapper.replaceOEField(heldField);

      releaseSendMessage = DataOEMessageFactory.createReleaseOrderMessage(releaseSendMessage);

      // For a SAC client, send a modified order that represents the release message and attach the original
      // as an OEFieldMessage
      if (CompanyBrand.isSAC()) {
        final String fullSymbol = OEUtil.getFullSymbol(wrapper);
        final SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(fullSymbol);

        // verify the order before sending
        final NewOrderVerifier verifier = new NewOrderVerifier(wrapper, symbolData, OESettingsData.getDefaults(), "", "");
        final NewOrderVerifierOverrides overrides = new NewOrderVerifierOverrides();
        // The duplicate-order check is turned off for this verification.
        overrides.setOverrideDuplicateOrder(true);
        verifier.addOverrides(overrides);
        // An order that fails verification is not sent, and the loop moves on to the next wrapper.
        if (verifier.isValid()) { // send order to server
          // set the action and remove the held field
          releaseSendMessage = releaseSendMessage.replaceOEField(new OEFieldAction(1));

          // On this path field 892 is removed entirely, after it was set to 0 above.
          releaseSendMessage = releaseSendMessage.deleteOEFields(892);

          // embed the source message as a field
          try {

            // Built from the unmodified delegate, so apart from action and held flag it keeps the
            // original fields.
            final OEMessage sourceMessage = wrapper.delegate().toOEMessage();
            sourceMessage.replaceField(new OEFieldAction(1));

            // remove the held field from the source message
            sourceMessage.deleteAllField(892);
            releaseSendMessage = releaseSendMessage.addOEField(new OEFieldMessage(sourceMessage.getBytes()));

          } catch (final Exception ex) {
            // If embedding fails, the release is still sent, just without the source message.
            StringOut.println("*** Release Order: source message not embedded");
          }

          OEServerConnectionImpl.sendMessage(releaseSendMessage);
        }
      } else {
        // Outside SAC the release is sent without verification.
        OEServerConnectionImpl.sendMessage(releaseSendMessage);
      }

    }
  }

}
