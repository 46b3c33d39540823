package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's alerts, by id, as the alert server reports them; listeners are told of every change.
 * A report that carries an error from the alert server changes nothing.
 */
public final class AlertCollection
{
    private static final AlertCollection INSTANCE = new AlertCollection();

    private final Map<String, Alert> alerts = new LinkedHashMap<String, Alert>();
    private final List<AlertListener> listeners = new CopyOnWriteArrayList<AlertListener>();

    private AlertCollection()
    {
    }

    public static AlertCollection instance()
    {
        return INSTANCE;
    }

    /**
     * Adds the listener and tells it of the alerts already held, as a window opened after the
     * alert server sent them shows them.
     */
    public void addAlertListener(AlertListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
            List<Alert> held;
            synchronized (alerts)
            {
                held = new ArrayList<Alert>(alerts.values());
            }
            if (!held.isEmpty())
            {
                listener.alertsAdded(held);
            }
        }
    }

    public void removeAlertListener(AlertListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Adds an alert the alert server sent, replacing the one with the same id.
     */
    public void add(Alert alert, AlertServerError error)
    {
        if (!accept(error, "add") || alert.getId() == null)
        {
            return;
        }
        synchronized (alerts)
        {
            alerts.put(alert.getId(), alert);
        }
        List<Alert> added = Collections.singletonList(alert);
        for (AlertListener listener : listeners)
        {
            listener.alertsAdded(added);
        }
    }

    /**
     * Applies an alert definition the alert server sent: a new alert is added, a known one takes
     * the new definition in place, as the tables and their Edit dialogs hold that Alert object.
     */
    public void modify(OEMessage message, AlertServerError error)
    {
        String id = message.getString(49186);
        if (!accept(error, "modify") || id == null)
        {
            return;
        }
        Alert alert = new Alert(message);
        Alert previous;
        synchronized (alerts)
        {
            previous = alerts.putIfAbsent(id, alert);
            if (previous != null)
            {
                previous.getMessage().clear();
                previous.getMessage().addAll(message);
            }
        }
        for (AlertListener listener : listeners)
        {
            if (previous == null)
            {
                listener.alertsAdded(Collections.singletonList(alert));
            }
            else
            {
                listener.alertModified(previous);
            }
        }
    }

    /**
     * Sets one field of a known alert (such as its active flag after it fired) and tells the
     * listeners it fired.
     */
    public void modifySingleField(OEField field, String id)
    {
        Alert alert = getAlertById(id);
        if (alert == null)
        {
            return;
        }
        if (field != null)
        {
            alert.replaceField(field);
        }
        for (AlertListener listener : listeners)
        {
            listener.alertFired(alert);
        }
    }

    public void delete(String id, AlertServerError error)
    {
        if (!accept(error, "delete"))
        {
            return;
        }
        Alert removed;
        synchronized (alerts)
        {
            removed = alerts.remove(id);
        }
        if (removed != null)
        {
            for (AlertListener listener : listeners)
            {
                listener.alertRemoved(removed);
            }
        }
    }

    public void clear()
    {
        synchronized (alerts)
        {
            alerts.clear();
        }
        for (AlertListener listener : listeners)
        {
            listener.alertsCleared();
        }
    }

    public Alert getAlertById(String id)
    {
        if (id == null)
        {
            return null;
        }
        synchronized (alerts)
        {
            return alerts.get(id);
        }
    }

    public Collection<Alert> getAll()
    {
        synchronized (alerts)
        {
            return new ArrayList<Alert>(alerts.values());
        }
    }

    /**
     * @param type the client type: 1 basic, 2 custom
     */
    public List<Alert> getAlertsByType(int type)
    {
        List<Alert> found = new ArrayList<Alert>();
        for (Alert alert : getAll())
        {
            if (alert.getType() == type)
            {
                found.add(alert);
            }
        }
        return found;
    }

    /**
     * @param alertOnTypeId what the alerts watch: 1 a symbol, 2 orders
     */
    public List<Alert> getAlertsByAlertOnType(int alertOnTypeId)
    {
        List<Alert> found = new ArrayList<Alert>();
        for (Alert alert : getAll())
        {
            AlertOnType alertOnType = alert.getAlertOnType();
            if (alertOnType != null && alertOnType.getId() == alertOnTypeId)
            {
                found.add(alert);
            }
        }
        return found;
    }

    /**
     * @return true when the server reported no error; otherwise the listeners are told its message
     */
    private boolean accept(AlertServerError error, String operation)
    {
        if (error != null)
        {
            StringOut.println("Alert server " + operation + " failed: " + error);
            for (AlertListener listener : listeners)
            {
                listener.serverError(error.getMessage());
            }
            return false;
        }
        return true;
    }
}
