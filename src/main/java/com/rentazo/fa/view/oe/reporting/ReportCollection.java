/*
 * Keeps reports both in insertion order and by id, and tells each registered ReportListener of
 * every add, removal and change. Adds, removes and listener registration share one lock, so a new
 * listener is replayed every existing report before it can see a later add or removal. Listeners
 * sit in a copy-on-write list, so each firing walks a snapshot and a listener may unregister
 * during a callback.
 */
package com.rentazo.fa.view.oe.reporting;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ReportCollection implements Iterable<Report>
   {
   private List<Report>               reportList = new ArrayList<Report>();
   /**
    * Keyed by report id. A second report with the same id replaces the first in the map, but both
    * stay in the list.
    */
   private Hashtable<String, Report>  reportHash = new Hashtable<String, Report>();
   private List<ReportListener>        listeners = new CopyOnWriteArrayList<ReportListener>();
   /**
    * Guards the list and map together with listener registration. Listener callbacks run while it
    * is held.
    */
   private Object                     lock = new Object();

   public void add( Report report )
   {
      synchronized ( lock )
      {
         reportList.add( report );
         reportHash.put( report.getId(), report );
         fireReportAdded( report );
      }
   }

   public void remove( Report report )
   {
      synchronized ( lock )
      {
         reportList.remove( report );
         // Removes the id entry only if it still maps to this report.
         reportHash.remove( report.getId(), report );
         fireReportRemoved( report );
      }
   }
   
   /**
    * Only notifies listeners; it does not take the lock.
    */
   public void update( Report report )
   {
      fireReportChanged( report );
   }

   public Report get( String reportId )
   {
      return reportHash.get( reportId );
   }

   public int size()
   {
      return reportList.size();
   }
   
   public void clearListeners()
   {
      listeners.clear();
   }

   public void addReportListener( ReportListener listener )
   {
      synchronized ( lock )
      {
         // updates the listener with all existing reports
         for ( Report report : reportList )
         {
            listener.reportAdded( report );
         }

         // adds listener to listener list
         listeners.add( listener );
      }
   }

   public void removeReportListener( ReportListener listener )
   {
      // removes listener from listener list
      listeners.remove( listener );
   }

   public void fireReportAdded( Report report )
   {
      for ( ReportListener listener : listeners )
      {
         listener.reportAdded( report );
      }
   }

   public void fireReportRemoved( Report report )
   {
      for ( ReportListener listener : listeners )
      {
         listener.reportRemoved( report );
      }
   }

   public void fireReportChanged( Report report )
   {
      for ( ReportListener listener : listeners )
      {
         listener.reportChanged( report );
      }
   }

   //
   // Iterator Implementation
   //

   @Override
   public Iterator<Report> iterator()
   {
      // Callers must not add or remove while iterating, because the ArrayList iterator is
      // fail-fast and is not guarded by the lock.
      return reportList.iterator();
   }

   }
