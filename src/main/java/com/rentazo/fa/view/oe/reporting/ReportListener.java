/*
 * Receives report add, removal and change events from a report collection.
 */
package com.rentazo.fa.view.oe.reporting;

public interface ReportListener
   {
   public void reportAdded(Report report);
   public void reportRemoved(Report report);
   public void reportChanged(Report report);
   }
