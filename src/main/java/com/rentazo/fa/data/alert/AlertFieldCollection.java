package com.rentazo.fa.data.alert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fields the alert server sent, and the general fields every alert log can show.
 */
public final class AlertFieldCollection
{
    /** The fields of every fired alert, shown by the alert log whatever the alert server sends. */
    public static final List<AlertField> GENERAL_LOG_FIELDS = Collections.unmodifiableList(createGeneralLogFields());

    private static final AlertFieldCollection INSTANCE = new AlertFieldCollection();

    private final List<AlertField> fields = new CopyOnWriteArrayList<AlertField>();
    private final List<AlertFieldsLoadedListener> listeners = new CopyOnWriteArrayList<AlertFieldsLoadedListener>();
    private volatile boolean fieldsLoaded = false;

    private AlertFieldCollection()
    {
    }

    public static AlertFieldCollection instance()
    {
        return INSTANCE;
    }

    private static List<AlertField> createGeneralLogFields()
    {
        List<AlertField> general = new ArrayList<AlertField>();
        // the columns AlertPostLogActor fills in ("General.Time", "Symbol.Ticker", ...)
        for (String name : new String[] { "Action", "Time", "Type", "Symbol", "Criteria", "Name", "Message", "Note", "Scheme" })
        {
            general.add(new AlertField(name, "General", AlertField.TYPE_STRING, null, true));
        }
        general.add(new AlertField("Ticker", "Symbol", AlertField.TYPE_STRING, null, true));
        return general;
    }

    public void add(AlertField field)
    {
        fields.add(field);
    }

    public void clear()
    {
        fields.clear();
        fieldsLoaded = false;
    }

    public List<AlertField> getAll()
    {
        return new ArrayList<AlertField>(fields);
    }

    /**
     * @return the fields alert messages may show
     */
    public List<AlertField> getMessagableFelds()
    {
        List<AlertField> messagable = new ArrayList<AlertField>();
        for (AlertField field : fields)
        {
            if (field.isMessagable())
            {
                messagable.add(field);
            }
        }
        return messagable;
    }

    /**
     * @return the field of that JEXL id (ignoring case), or null
     */
    public AlertField getFieldFromName(String jexlId)
    {
        if (jexlId == null)
        {
            return null;
        }
        for (AlertField field : fields)
        {
            if (jexlId.equalsIgnoreCase(field.getJEXLId()))
            {
                return field;
            }
        }
        return null;
    }

    /**
     * @return the fields whose name (without the group) is the given one, ignoring case
     */
    public List<AlertField> findField(String name)
    {
        List<AlertField> found = new ArrayList<AlertField>();
        for (AlertField field : fields)
        {
            if (field.getName() != null && field.getName().equalsIgnoreCase(name))
            {
                found.add(field);
            }
        }
        return found;
    }

    /**
     * @return the log field of that JEXL id: a general log field or a field of the alert server
     */
    public AlertField findLogField(String jexlId)
    {
        // the log's default and older settings name the fields without their group ("Time;Ticker")
        boolean named = jexlId != null && jexlId.indexOf('.') < 0;
        for (AlertField field : GENERAL_LOG_FIELDS)
        {
            if (field.getJEXLId().equalsIgnoreCase(jexlId) || named && field.getName().equalsIgnoreCase(jexlId))
            {
                return field;
            }
        }
        AlertField field = getFieldFromName(jexlId);
        if (field == null && named)
        {
            List<AlertField> found = findField(jexlId);
            field = found.isEmpty() ? null : found.get(0);
        }
        return field;
    }

    public boolean isFieldsLoaded()
    {
        return fieldsLoaded;
    }

    /**
     * Marks the fields loaded; loading tells the listeners waiting for them.
     */
    public void setFieldsLoaded(boolean fieldsLoaded)
    {
        this.fieldsLoaded = fieldsLoaded;
        if (fieldsLoaded)
        {
            for (AlertFieldsLoadedListener listener : listeners)
            {
                listener.alertFieldsLoaded();
            }
        }
    }

    public void addServiceConnectionListener(AlertFieldsLoadedListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeServiceConnectionListener(AlertFieldsLoadedListener listener)
    {
        listeners.remove(listener);
    }
}
