/*
 * Immutable record of a failed trader status stream operation: a status code, a message, an
 * optional cause and the target ids it affected. toString joins these into one log line.
 */
package com.rentazo.common.data.traderstatus;

import java.util.ArrayList;
import java.util.List;

public class TraderStatusStreamError
{
   private final String statusCode;
   private final String statusMessage;
   private final Throwable rootException;
   /**
    * Filled by copying the caller's list, so the caller changing its list later has no effect
    * here.
    */
   private final List<Long> targetIds = new ArrayList<Long>();

   /**
    * Used when there is no failure detail: empty code and message, no cause, no targets.
    */
   public TraderStatusStreamError()
   {
      statusCode = "";
      statusMessage = "";
      rootException = null;
   }

   public TraderStatusStreamError(String statusCode, String statusMessage, List<Long> targetIds, Throwable rootException)
   {
      this.statusCode = statusCode;
      this.statusMessage = statusMessage;
      // A null list leaves the error with no targets.
      if (targetIds != null)
      {
         this.targetIds.addAll(targetIds);
      }
      this.rootException = rootException;
   }

   public String getStatusCode()
   {
      return statusCode;
   }

   public String getStatusMessage()
   {
      return statusMessage;
   }

   public Throwable rootException()
   {
      return rootException;
   }

   /**
    * Returns the internal list itself, so caller edits change this error's contents.
    */
   public List<Long> getTargetIds()
   {
      return targetIds;
   }

   @Override
   public String toString()
   {
      // With no cause the text ends in ", " with nothing after it.
      return getStatusCode() + " " + getStatusMessage() + ", "
            + (rootException != null ? rootException.getLocalizedMessage() : "");
   }
}
