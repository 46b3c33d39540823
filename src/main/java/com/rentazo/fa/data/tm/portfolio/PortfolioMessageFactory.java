package com.rentazo.fa.data.tm.portfolio;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.function.Predicate;

/**
 * Makes the messages the trade manager sends the portfolio service about targets.
 */
public final class PortfolioMessageFactory {

    /** PORTFOLIO_TARGET_ACCEPT: asks the server to accept, or give up, a target. */
    static final int PORTFOLIO_TARGET_ACCEPT = 36906;
    /** PORTFOLIO_CLIENT_TARGET_ACCEPT: the client accepted a target and needs no confirmation. */
    static final int PORTFOLIO_CLIENT_TARGET_ACCEPT = 36917;
    static final int TARGET_ID = 36903;
    static final int TARGET_ACCEPTED = 36905;
    static final int ASSIGNED_USER = 517;

    /** A portfolio id naming both a user and a portfolio. */
    public static final Predicate<OEFieldPortfolioId> IS_VALID_PORTFOLIO_ID = OEFieldPortfolioId::isValid;

    private PortfolioMessageFactory() {
    }

    /**
     * @return the id of the target of the message (36903), or null when it names none
     */
    public static Long getPortfolioTargetID(OrderMessage message) {
        OEFieldLong targetIdField = message.getLong(TARGET_ID);
        return targetIdField == null ? null : targetIdField.getLongInteger();
    }

    /**
     * @return the message telling the server the user accepted, or rejected, the target
     */
    public static OEMessage createClientTargetAcceptMsg(String userId, Integer connectId, long targetId, boolean isAccepted) {
        OEMessage message = OEMessageFactory.createOEMessage(PORTFOLIO_CLIENT_TARGET_ACCEPT);
        message.addField(new OEFieldString(9, userId));
        if (connectId != null) {
            message.addField(new OEFieldLong(51, connectId));
        }
        message.addField(new OEFieldLong(TARGET_ID, targetId));
        message.addField(new OEFieldBoolean(TARGET_ACCEPTED, isAccepted));
        return message;
    }

    /**
     * @return the message asking the server to give the target to the user: to take it, or, when
     * not taking ownership, to hand it back
     */
    public static OEMessage createChangeOwnershipMsg(OEMessage targetMessage, String userName, boolean isTakeOwnership) {
        OEMessage message = OEMessageFactory.createOEMessage(PORTFOLIO_TARGET_ACCEPT);
        OEFieldLong targetIdField = targetMessage.getLong(TARGET_ID);
        if (targetIdField != null) {
            message.addField(targetIdField);
        }
        message.addField(new OEFieldString(ASSIGNED_USER, userName));
        message.addField(new OEFieldBoolean(TARGET_ACCEPTED, isTakeOwnership));
        return message;
    }
}
