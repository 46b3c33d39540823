/*
 * Event carrying a batch of OE messages and a position query key. The parent event receives only
 * the first message, or null when the list is null or empty. The full list is kept as given and
 * returned by getMessages.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.ArrayList;

public class OETrackingMessageReceivedEvent extends OEMessageReceivedEvent {

   private ArrayList<OEMessage> messages;

   private int posQueryKey = -1;


   public OETrackingMessageReceivedEvent(Object inSource, ArrayList<OEMessage> messages, int posQueryKey) {
      super(inSource, messages != null && !messages.isEmpty() ? messages.get(0) : null);
      this.posQueryKey = posQueryKey;
      this.messages = messages;
   }

   public ArrayList<OEMessage> getMessages() {
      return messages;
   }

   public int getPosQueryKey() {
      return posQueryKey;
   }

   public void setPosQueryKey(int posQueryKey) {
      this.posQueryKey = posQueryKey;
   }
}
