/*
 * Enumerates the states of an auto-borrow locate. Each state carries a cancel flag and a resource
 * key, and a static block resolves that key into a localized display string. toString returns that
 * display string, and lookup turns a display string back into its constant by comparing while
 * ignoring case. Because of this, the shown text and the parsed text must come from the same
 * bundle.
 */
package com.rentazo.fa.view.autoborrow;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;

public enum AutoBorrowStatus
{//--Keep these in sync with the resource bundle keys
   NONE(false, ""),
   IN_PROGRESS(true, "ABStatus_In Progress"),
   FULL_APPROVE_NEEDS_ACCEPT(true, "ABStatus_FullApprove"),
   PARTIAL_APPROVE_NEEDS_ACCEPT(true, "ABStatus_PartialApprove"),
   ACCEPTED(true, "ABStatus_Accepted"),
   REJECTED(false, "ABStatus_Rejected"),
   CANCEL(false, "ABStatus_Cancel"),
   CANCELED(false, "ABStatus_Canceled"),
   ERROR(false, "ABStatus_Error");

   /**
    * Static initializers run in textual order after the enum constants are built, so resources is
    * still null inside the constructor; that is why the display strings are resolved in the static
    * block below.
    */
   private static ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);

   private String displayString;

   private String resourceString;

   private boolean canCancel = false;

   //resolve display strings once the resource handler is available
   static
   {
      NONE.initDisplayString();
      IN_PROGRESS.initDisplayString();
      FULL_APPROVE_NEEDS_ACCEPT.initDisplayString();
      PARTIAL_APPROVE_NEEDS_ACCEPT.initDisplayString();
      ACCEPTED.initDisplayString();
      REJECTED.initDisplayString();
      CANCEL.initDisplayString();
      CANCELED.initDisplayString();
      ERROR.initDisplayString();
   }


   AutoBorrowStatus(boolean canCancel, String resourceString)
   {
      this.canCancel = canCancel;
      this.resourceString = resourceString;
   }

   private void initDisplayString() {
      // An empty or null key skips the bundle lookup and yields an empty display string.
      if (resourceString == null || resourceString.length() == 0)
      {
         displayString = "";
      }
      else
      {
         displayString = resources.getString(resourceString);
      }
   }

   public String getDisplayString()
   {
      return displayString;
   }

   /**
    * Reads only its argument, never this; true just for the two NEEDS_ACCEPT states, false for
    * null or any other state.
    */
   public boolean isAcceptState(AutoBorrowStatus abStatus)
   {
      return ((abStatus != null)
              && (abStatus.ordinal() == FULL_APPROVE_NEEDS_ACCEPT.ordinal()
                  || abStatus.ordinal() == PARTIAL_APPROVE_NEEDS_ACCEPT.ordinal()));
   }

   public boolean canCancel()
   {
      return canCancel;
   }

   public String toString()
   {
      return getDisplayString();
   }

   /**
    * Walks values() in declaration order and returns the first case-insensitive match, so if two
    * keys resolve to the same text the earlier constant wins; null input or no match gives null.
    */
   public static AutoBorrowStatus lookup(String displayString)
   {
      if (displayString != null)
      {
         AutoBorrowStatus[] statuses = AutoBorrowStatus.values();

         for (AutoBorrowStatus status : statuses)
         {
            if (displayString.equalsIgnoreCase(status.getDisplayString()))
            {
               return status;
            }
         }
      }

      return null;
   }
}
