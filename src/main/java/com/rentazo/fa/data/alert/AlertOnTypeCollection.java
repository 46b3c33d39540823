package com.rentazo.fa.data.alert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kinds of alert the alert server sent.
 */
public final class AlertOnTypeCollection
{
    private static final AlertOnTypeCollection INSTANCE = new AlertOnTypeCollection();

    private final List<AlertOnType> types = new CopyOnWriteArrayList<AlertOnType>();

    private AlertOnTypeCollection()
    {
    }

    public static AlertOnTypeCollection instance()
    {
        return INSTANCE;
    }

    /**
     * Adds a kind, replacing the one with the same id.
     */
    public void add(AlertOnType type)
    {
        AlertOnType existing = getAlertOnTypeById(type.getId());
        if (existing != null)
        {
            types.remove(existing);
        }
        types.add(type);
    }

    public void clear()
    {
        types.clear();
    }

    public Collection<AlertOnType> getAll()
    {
        return new ArrayList<AlertOnType>(types);
    }

    public AlertOnType[] getAllArray()
    {
        return types.toArray(new AlertOnType[0]);
    }

    /**
     * @return the kind of that id, or null
     */
    public AlertOnType getAlertOnTypeById(int id)
    {
        for (AlertOnType type : types)
        {
            if (type.getId() == id)
            {
                return type;
            }
        }
        return null;
    }

    /**
     * @return the kind of that title (ignoring case), or null
     */
    public AlertOnType getByTitle(String title)
    {
        for (AlertOnType type : types)
        {
            if (type.getTitle() != null && type.getTitle().equalsIgnoreCase(title))
            {
                return type;
            }
        }
        return null;
    }
}
