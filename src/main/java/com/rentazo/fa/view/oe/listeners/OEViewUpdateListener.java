/*
 * Forwards each update event to the handler's handleUpdate, queued with SwingUtilities.invokeLater
 * so that the handler runs later on the Swing event dispatch thread, whatever thread delivered the
 * event.
 */
package com.rentazo.fa.view.oe.listeners;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;

import java.util.EventObject;

import javax.swing.SwingUtilities;

public class OEViewUpdateListener extends EREventListener
{
   
   public static String ORDER_ENTRY_UPDATE = "order.entry.changed"; //$NON-NLS-1$
   public static String SELECT_ACCOUNT = "select.account"; //$NON-NLS-1$
   
   protected OEViewUpdateHandler handler;
   
   public OEViewUpdateListener(OEViewUpdateHandler theHandler, Object theListener)
   {
      super(theListener);
      handler = theHandler;
   }
   
   @Override
   public void doEvent(EventObject event)
   {
      // Because of this cast, an event of any other type fails with ClassCastException on the
      // caller's thread, before anything is queued.
      doEvent((UpdateReceivedEvent) event);
   }
   
   /**
    * The parameter is final so that the anonymous Runnable can capture it.
    */
   public void doEvent(final UpdateReceivedEvent ure)
   {
      // send it over to the ui thread
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            handler.handleUpdate(ure);
         }
      });
   }
   
}
