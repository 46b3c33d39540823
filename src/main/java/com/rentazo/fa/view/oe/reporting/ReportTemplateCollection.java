/*
 * Keeps report templates both in insertion order and by id, and tells ReportTemplateListeners of
 * each add, remove and clear. Mutations and listener registration share one lock and fire while
 * holding it, so a listener registered concurrently sees each template once: either replayed at
 * registration or through a later event. Listeners live in a copy-on-write list, so removal and
 * firing can run without the lock, and listener callbacks made from add, remove or clear run while
 * the lock is held.
 */
package com.rentazo.fa.view.oe.reporting;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportTemplateCollection
{
    List<ReportTemplate> templates = new ArrayList<ReportTemplate>();
    private Hashtable<Integer,ReportTemplate> reportHash = new Hashtable<Integer,ReportTemplate>();
    private List<ReportTemplateListener> listeners = new CopyOnWriteArrayList<ReportTemplateListener>();
    private Object lock = new Object();
 
    public ReportTemplateCollection() {}
    
    public void add(ReportTemplate report)
    {
        synchronized (lock)
        {
            templates.add(report);
            // With a duplicate id, the hash keeps the latest template while the list keeps both.
            reportHash.put(report.getId(), report);
            fireReportAdded(report);
        }
    }

    public void remove(ReportTemplate report)
    {
        synchronized (lock)
        {
            templates.remove(report);
            reportHash.remove(report.getId());
            fireReportRemoved(report);
        }
    }

    public ReportTemplate get( int id)
    {
        // Reads the hash without taking the lock and returns null for an unknown id.
        return reportHash.get(id);
    }

    public void clear()
    {
        synchronized (lock)
        {
            templates.clear();
            reportHash.clear();
            fireReportsCleared();
        }
    }

    /**
     * A new listener is first given every current template, while holding the lock, and is
     * registered afterwards.
     */
    public void addReportListener(ReportTemplateListener listener)
    {
        synchronized (lock)
        {
            for (ReportTemplate template : templates)
            {
                listener.templateAdded(template);
            }
            // Added only after the replay, so a template is not delivered twice to the new
            // listener.
            listeners.add(listener);
        }
    }
    
    public void removeReportListener( ReportTemplateListener listener) 
    {
        // Not taken under the lock; the copy-on-write list lets an in-progress fire finish over
        // its snapshot.
        listeners.remove(listener);
    }
    
    /**
     * Public, so a direct call notifies listeners without changing the collection's contents.
     */
    public void fireReportAdded(ReportTemplate report)
    {
        for (ReportTemplateListener listener : listeners)
        {
            listener.templateAdded(report);
        }
    }

    public void fireReportRemoved(ReportTemplate report)
    {
        for (ReportTemplateListener listener : listeners)
        {
            listener.templateRemoved(report);
        }
    }

    public void fireReportsCleared()
    {
        for (ReportTemplateListener listener : listeners)
        {
            listener.clear();
        }
    }
}
