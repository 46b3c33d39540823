/*
 * Checked exception whose message is the failure reason.
 */
package com.rentazo.common.data.traderstatus;

public class TraderStatusStreamException extends Exception
{
   public TraderStatusStreamException(String failureReason)
   {
      super(failureReason);
   }
}
