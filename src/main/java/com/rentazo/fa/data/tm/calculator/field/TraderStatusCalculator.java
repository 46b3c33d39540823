/*
 * Shows the trader status message text that TraderStatusCache holds for an entry's target ID, read
 * from field 36903. While the cache reports no interested party, each calculation first sends the
 * portfolio service actor a minimal copy of the entry's order message to register interest. The
 * status lookup does not depend on that send and runs on every call.
 */
package com.rentazo.fa.data.tm.calculator.field;

import akka.actor.ActorRef;

import com.rentazo.common.data.traderstatus.TraderStatusCache;
import com.rentazo.common.data.traderstatus.TraderStatusStreamUtil;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

//traderStatus shows the status message text that the TraderStatusCache holds for the entry's target.
public class TraderStatusCalculator extends AbstractCalculator
{
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
    {
        if (calculatorProvider == null)
        {
            // Returns a plain null, not a null CalculatorValue, as the method also does at the end
            // when the target field is absent or not a long.
            return null;
        }

        // send a copy of the identifying fields of the provider's order message to the
        // portfolio service to register interest in trader status
        if (!TraderStatusCache.hasInterestedParty())
        {
            //no interested party yet
            OrderMessage message = getTargetMessageCopy(calculatorProvider);
            if (message != null)
            {
                // Fire-and-forget send with no sender, so no reply reaches this calculator; until
                // the cache records an interested party, every calculation sends again.
                TMSystem.portfolioServiceRef().tell(message, ActorRef.noSender());
                TraderStatusStreamUtil.logDebugMessage("TraderStatusCalculator notify of interest");
            }
        }

        CalculatorValue returnValue = null;
        final OEField targetField = calculatorProvider.getOEField(36903);
        if (targetField instanceof OEFieldLong)
        {
            Long targetID = ((OEFieldLong) targetField).getLongInteger();
            if (targetID != null)
            {
                String messageText = TraderStatusCache.getStatusMessageText(targetID);
                return CalculatorValues.stringValue(fid, messageText);
            }
        }

        return returnValue;
    }

    /**
     * Keeps only the message type, stored as long field 36925, and the long values of fields 36920
     * and 36903, the latter being the target ID also read for the lookup.
     */
    private OrderMessage getTargetMessageCopy(final CalculatorProvider calculatorProvider)
    {
        if (calculatorProvider != null)
        {
            OrderMessage message = calculatorProvider.getOrderMessage();
            OrderMessageBuilder builder = ImmutableOrderMessage.builder()
                    .setType(new OEFieldLong(36925, message.getType().getData()))
                    .setLong(36920, message.getLongValue(36920))
                    .setLong(36903, message.getLongValue(36903));
            return builder.build();
        }
        return null;
    }
}
