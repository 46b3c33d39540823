package com.rentazo.fa.data.alert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.rentazo.fa.data.SymbolData;

/**
 * One row of the basic alerts view: the up to four basic alerts (high, low, volume and block) of
 * one symbol that share a basic group ID. The kind of an alert is 0 high, 1 low, 2 volume and
 * 3 block, as in {@link BasicAlertUtil}.
 */
public class AlertBasicDataItem
{
    private static final int KINDS = 4;

    private final String groupId;
    private final Alert[] alerts = new Alert[KINDS];

    public AlertBasicDataItem(String groupId)
    {
        this.groupId = groupId;
    }

    public String getGroupId()
    {
        return groupId;
    }

    /** The group ID identifies the item. */
    public String getId()
    {
        return groupId;
    }

    /**
     * @return the alert of the kind (0 high, 1 low, 2 volume, 3 block), or null
     */
    public synchronized Alert getAlert(int kind)
    {
        return kind >= 0 && kind < KINDS ? alerts[kind] : null;
    }

    /**
     * @return the alerts the item holds, high first; empty when it holds none
     */
    public synchronized Collection<Alert> getAlerts()
    {
        List<Alert> list = new ArrayList<Alert>(KINDS);
        for (Alert alert : alerts)
        {
            if (alert != null)
            {
                list.add(alert);
            }
        }
        return list;
    }

    /**
     * Puts the alert in the slot of its kind, replacing the alert there. An alert that is not a
     * basic high, low, volume or block alert is ignored.
     */
    public synchronized void setAlert(Alert alert)
    {
        int kind = kindOf(alert);
        if (kind >= 0)
        {
            alerts[kind] = alert;
        }
    }

    /**
     * Removes the alert from whichever slot holds it (matched by identity or alert ID).
     */
    public synchronized void removeAlert(Alert alert)
    {
        if (alert == null)
        {
            return;
        }
        for (int i = 0; i < KINDS; i++)
        {
            Alert held = alerts[i];
            if (held != null && (held == alert || (held.getId() != null && held.getId().equals(alert.getId()))))
            {
                alerts[i] = null;
            }
        }
    }

    /**
     * @return true if the item holds an active alert of the kind
     */
    public boolean isActive(int kind)
    {
        Alert alert = getAlert(kind);
        return alert != null && alert.isActive();
    }

    /**
     * Switches the alert of the kind on or off. A kind without an alert does nothing.
     */
    public void setActive(int kind, boolean active)
    {
        Alert alert = getAlert(kind);
        if (alert != null)
        {
            alert.setActive(active);
        }
    }

    /** Switches all the item's alerts on or off. */
    public void setAllActive(boolean active)
    {
        for (int i = 0; i < KINDS; i++)
        {
            setActive(i, active);
        }
    }

    /**
     * @return true if the alert of the kind keeps firing; false when it fires once or is absent
     */
    public boolean isAlwaysOn(int kind)
    {
        Alert alert = getAlert(kind);
        return alert != null && alert.isAlwaysOn();
    }

    /**
     * @return the action of the alert of the kind, or null
     */
    public AlertActionSettings getAlertActionSettings(int kind)
    {
        Alert alert = getAlert(kind);
        return alert == null ? null : alert.getAction();
    }

    /**
     * @return the scheme of the first alert that names one, or null
     */
    public AlertScheme getScheme()
    {
        for (Alert alert : getAlerts())
        {
            AlertScheme scheme = alert.getAlertScheme();
            if (scheme != null)
            {
                return scheme;
            }
        }
        return null;
    }

    /**
     * @return the symbol string the alerts subscribe to, or null
     */
    public String getSubscribeSymbol()
    {
        for (Alert alert : getAlerts())
        {
            String symbol = alert.getSubscribeString();
            if (symbol != null)
            {
                return symbol;
            }
        }
        return null;
    }

    /**
     * @return the symbol data of the first alert that has one, or null
     */
    public SymbolData getSymbolData()
    {
        for (Alert alert : getAlerts())
        {
            SymbolData data = alert.getSymbolData();
            if (data != null)
            {
                return data;
            }
        }
        return null;
    }

    private static int kindOf(Alert alert)
    {
        if (BasicAlertUtil.isHighAlert(alert))
        {
            return BasicAlertUtil.HIGH;
        }
        if (BasicAlertUtil.isLowAlert(alert))
        {
            return BasicAlertUtil.LOW;
        }
        if (BasicAlertUtil.isVolumeAlert(alert))
        {
            return BasicAlertUtil.VOLUME;
        }
        if (BasicAlertUtil.isBlockAlert(alert))
        {
            return BasicAlertUtil.BLOCK;
        }
        return -1;
    }

    @Override
    public String toString()
    {
        String symbol = getSubscribeSymbol();
        return symbol != null ? symbol : String.valueOf(groupId);
    }
}
