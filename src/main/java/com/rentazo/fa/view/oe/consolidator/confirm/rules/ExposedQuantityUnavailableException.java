/*
 * Order-modification failure raised when the exposed quantity cannot be read for a target. It
 * carries no order action, and its message names the target reference id or N/A.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.rules;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;

public class ExposedQuantityUnavailableException extends OrderModificationException {

    private static String createMessage(OrderMessage message) {
        String targetId = TargetUtil.getTargetRefId(message);
        // A message without a target reference id still produces a readable text.
        if (targetId == null) {
            targetId = "N/A";
        }
        StringBuffer sb = new StringBuffer("Unable to retrieve exposed quantity information for target '");
        sb.append(targetId).append("'.  The TMS server may be down.");

        return sb.toString();
    }

    /**
     * @param message
     */
    public ExposedQuantityUnavailableException(OrderMessage message) {
        super(null, ExposedQuantityUnavailableException.createMessage(message));

    }

}
