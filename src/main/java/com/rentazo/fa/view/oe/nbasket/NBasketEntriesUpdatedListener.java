package com.rentazo.fa.view.oe.nbasket;

/**
 * Listener fired when basket entries have been updated.
 */
public interface NBasketEntriesUpdatedListener
{
   /**
    * Carries no detail about which entries changed.
    */
   void entriesUpdated();
}
