package com.rentazo.fa.data.oe;

/**
 * A logon-done message (65) held back until the server time has been handled, with what it is
 * posted with then.
 */
public class SavedLogonDoneMessage
{
    private final Object source;
    private final OEMessage message;
    private final String key;
    private final int serviceID;

    public SavedLogonDoneMessage(Object source, OEMessage message, String key, int serviceID)
    {
        this.source = source;
        this.message = message;
        this.key = key;
        this.serviceID = serviceID;
    }

    public Object getSource()
    {
        return source;
    }

    public OEMessage getMessage()
    {
        return message;
    }

    public String getKey()
    {
        return key;
    }

    public int getServiceID()
    {
        return serviceID;
    }
}
