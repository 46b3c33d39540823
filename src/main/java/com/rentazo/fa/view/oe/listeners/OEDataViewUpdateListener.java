package com.rentazo.fa.view.oe.listeners;

import com.rentazo.fa.event.oe.OEDataUpdateEvent;

/**
 * This is a generic interface that a class can implement to receive order
 * entry data updates
 */

public interface OEDataViewUpdateListener
{
   /**
    * Every listener sub-interface in this package relies on this single callback.
    */
   public void dataUpdate(OEDataUpdateEvent event);
}
