/*
 * Receives notices from the trader status stream and forwards them to the portfolio service. For
 * each target ID, it copies a reduced order message from the target provider and sends it to the
 * portfolio service actor. Stream errors are logged and reported as a system server message. An
 * error whose status code contains "Stream Liveliness" also marks the trader status service
 * unavailable.
 */
package com.rentazo.fa.view.traderstatus;

import akka.actor.ActorRef;

import com.rentazo.common.data.traderstatus.TraderStatusListener;
import com.rentazo.common.data.traderstatus.TraderStatusStreamError;
import com.rentazo.common.data.traderstatus.TraderStatusStreamUtil;
import com.rentazo.common.data.traderstatus.TraderStatusTargetProvider;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.tm.TMSystem;

import java.util.Set;

public class TraderStatusListenerImpl implements TraderStatusListener {

    /**
     * When null, getTargetMessageCopy returns null for every ID, so notifyListener forwards
     * nothing.
     */
    TraderStatusTargetProvider targetProvider = null;

    public TraderStatusListenerImpl(TraderStatusTargetProvider targetProvider) {
        this.targetProvider = targetProvider;
    }

    @Override
    public void notifyListener(Set<Long> targetIDs) {

        // One message is sent per target ID; the log line is written only when a message was sent.
        for (Long l : targetIDs) {
            OrderMessage message = getTargetMessageCopy(l);
            if (message != null) {

                // Sent with no sender, so the portfolio service has no actor to reply to.
                TMSystem.portfolioServiceRef().tell(message, ActorRef.noSender());
                TraderStatusStreamUtil.logDebugMessage("TraderStatusListener : " + l + " portfolioServiceRef tell PORTFOLIO_TARGET_DELTA");
            }
        }
    }

    @Override
    public void notifyListenerError(TraderStatusStreamError error) {
        TraderStatusStreamUtil.logDebugMessage("TraderStatusListener : " + error.toString());
        TraderStatusStreamUtil.sendSystemServerMessage(this, "Error in Target Status Streaming " + error.getStatusCode() + ", " + error.getStatusMessage());
        // mark the service unavailable if a liveliness error is received
        if (error.getStatusCode().contains("Stream Liveliness")) {
            TraderStatus.getInstance().serviceUnavailable();
        }
    }

    /**
     * Builds a new message that carries only the source target's type, wrapped in its own field,
     * plus a fixed long value, the symbol and one copied long field. Everything else from the
     * target is left out.
     */
    private OrderMessage getTargetMessageCopy(Long targetID) {

        if (targetProvider != null) {

            OrderMessage message = targetProvider.getTarget(targetID);
            OrderMessageBuilder builder = ImmutableOrderMessage.builder().
                    setType(new OEFieldLong(36925, message.getType().getData())).
                    setLong(36920, 618L).
                    setString(19, message.getSymbol()).
                    setLong(36903, message.getLongValue(36903));

            return builder.build();
        }

        return null;
    }
}
