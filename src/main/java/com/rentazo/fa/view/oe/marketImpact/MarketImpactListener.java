/*
 * Listeners receive market impact table updates keyed by parent frame and are kept in one shared
 * static list. addMarketImpactListener appends to that list, and each fire method calls the
 * matching callback on every registered listener in insertion order. Because the list is a plain
 * ArrayList, a listener added twice is notified twice.
 */
package com.rentazo.fa.view.oe.marketImpact;

import java.util.ArrayList;
import java.util.List;

public interface MarketImpactListener
{
   void tableDataChanged(MarketImpactParentFrame notificationKey, List<List<String>> data);
   void tableDataExpired(MarketImpactParentFrame notificationKey);
   void tableDataMessage(MarketImpactParentFrame notificationKey, String msg);
   
   // use this as a quick way to manage notification for listeners that can be used
   // across the application
   public static ArrayList<MarketImpactListener> listenerList = new ArrayList<>();
   
   /**
    * This is a default method, so it needs an existing instance to call it on, but it registers
    * the argument rather than that instance.
    */
   default public void addMarketImpactListener(MarketImpactListener listener)
   {
      listenerList.add(listener);
   }
   
   public static void fireDataExpired(MarketImpactParentFrame notificationKey)
   {
      for (MarketImpactListener listener : listenerList)
      {
         listener.tableDataExpired(notificationKey);
      }
   }
   
   public static void fireDataMessage(MarketImpactParentFrame notificationKey, String msg)
   {
      for (MarketImpactListener listener : listenerList)
      {
         listener.tableDataMessage(notificationKey, msg);
      }
   }
   
   public static void fireDataChanged(MarketImpactParentFrame notificationKey, List<List<String>> data)
   {
      for (MarketImpactListener listener : listenerList)
      {
         listener.tableDataChanged(notificationKey, data);
      }
   }
}
