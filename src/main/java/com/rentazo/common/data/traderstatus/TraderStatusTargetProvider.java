/*
 * Looks up the current order message for a target id.
 */
package com.rentazo.common.data.traderstatus;

import com.rentazo.fa.data.oe.OrderMessage;

public interface TraderStatusTargetProvider
{
   OrderMessage getTarget(Long targetId);   
}
