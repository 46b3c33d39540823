package com.rentazo.fa.data.alert.template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.data.alert.AlertServerError;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.util.StringOut;

/**
 * The alert templates the alert server sent, by id; listeners are told of every change. A report
 * that carries an error from the alert server changes nothing.
 */
public final class AlertTemplateCollection
{
    private static final AlertTemplateCollection INSTANCE = new AlertTemplateCollection();

    private final Map<String, AlertTemplate> templates = new LinkedHashMap<String, AlertTemplate>();
    private final List<TemplateListener> listeners = new CopyOnWriteArrayList<TemplateListener>();

    private AlertTemplateCollection()
    {
    }

    public static AlertTemplateCollection instance()
    {
        return INSTANCE;
    }

    public void addTemplateListener(TemplateListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeTemplateListener(TemplateListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Adds a template the alert server sent, replacing the one with the same id.
     */
    public void add(AlertTemplate template, AlertServerError error)
    {
        if (!accept(error, "add") || template.getId() == null)
        {
            return;
        }
        AlertTemplate previous;
        synchronized (templates)
        {
            previous = templates.put(template.getId(), template);
        }
        for (TemplateListener listener : listeners)
        {
            if (previous == null)
            {
                listener.templateAdded(template);
            }
            else
            {
                listener.templateModified(template);
            }
        }
    }

    /**
     * Applies a template definition the alert server sent: a new template is added, a known one
     * replaced.
     */
    public void modify(OEMessage message, AlertServerError error)
    {
        add(new AlertTemplate(message), error);
    }

    public void delete(String id, AlertServerError error)
    {
        if (!accept(error, "delete"))
        {
            return;
        }
        AlertTemplate removed;
        synchronized (templates)
        {
            removed = templates.remove(id);
        }
        if (removed != null)
        {
            for (TemplateListener listener : listeners)
            {
                listener.templateRemoved(removed);
            }
        }
    }

    public void clear()
    {
        synchronized (templates)
        {
            templates.clear();
        }
        for (TemplateListener listener : listeners)
        {
            listener.templatesCleared();
        }
    }

    public int size()
    {
        synchronized (templates)
        {
            return templates.size();
        }
    }

    public Collection<AlertTemplate> getAll()
    {
        synchronized (templates)
        {
            return new ArrayList<AlertTemplate>(templates.values());
        }
    }

    /**
     * @return the categories of the templates of this alert-on type, each once, in the order of
     *         their first template
     */
    public List<String> getCategoriesByAlertOnType(int alertOnTypeId)
    {
        List<String> categories = new ArrayList<String>();
        for (AlertTemplate template : getAll())
        {
            String category = template.getCategory();
            if (template.getAlertOnTypeId() == alertOnTypeId && category != null && !categories.contains(category))
            {
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * @return the templates of the alert-on type in the category, sorted by title
     */
    public List<AlertTemplate> getTemplatesByCategory(AlertOnType alertOnType, String category)
    {
        List<AlertTemplate> found = new ArrayList<AlertTemplate>();
        for (AlertTemplate template : getAll())
        {
            if (alertOnType != null && template.getAlertOnTypeId() == alertOnType.getId()
                    && category != null && category.equals(template.getCategory()))
            {
                found.add(template);
            }
        }
        Collections.sort(found);
        return found;
    }

    /**
     * @return true when the server reported no error; otherwise the listeners are told its message
     */
    private boolean accept(AlertServerError error, String operation)
    {
        if (error != null)
        {
            StringOut.println("Alert server template " + operation + " failed: " + error);
            for (TemplateListener listener : listeners)
            {
                listener.serverError(error.getMessage());
            }
            return false;
        }
        return true;
    }
}
