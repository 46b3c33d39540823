/*
 * Relays incoming events to the handler's handleSummaryUpdate in two steps: doEvent(EventObject)
 * passes the event to sendToEventDispatchThread, and doOnEventDispatchThread casts it to
 * UpdateReceivedEvent and calls the typed doEvent overload.
 */
package com.rentazo.fa.view.oe.listeners;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.view.oe.helpers.OESummaryUpdateHandler;

import java.util.EventObject;

public class OESummaryUpdateListener extends EREventListener
{
   protected OESummaryUpdateHandler handler;
   public OESummaryUpdateListener(OESummaryUpdateHandler theHandler, Object theListener)
   {
      super(theListener);
      handler = theHandler;
   }
   
   @Override
   public void doEvent(EventObject event)
   {
      // send it over to the ui thread
      sendToEventDispatchThread(event);
   }
   
   @Override
   public void doOnEventDispatchThread(EventObject event)
   {
      // The cast throws ClassCastException for any event that is not an UpdateReceivedEvent.
      doEvent((UpdateReceivedEvent) event);
   }
   
   public void doEvent(UpdateReceivedEvent ure)
   {
      handler.handleSummaryUpdate(ure);
   }
   
}
