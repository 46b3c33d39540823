/*
 * Stand-in for com.bloomberglp.blpapi.Request (the client library of a market data server that
 * cannot be had here), written for this project from its callers. The whole package answers
 * from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

/**
 * A request to a service, such as a ReferenceDataRequest (arrays "securities" and "fields") or an
 * IntradayTickRequest ("security", array "eventTypes", "startDateTime", "endDateTime").
 */
public class Request
{
    private final String operation;
    private final Element root;

    Request(String operation)
    {
        this.operation = operation;
        this.root = Element.sequence(operation);
    }

    String operation()
    {
        return operation;
    }

    Element root()
    {
        return root;
    }

    /** The array element of that name, made empty on first use. */
    public Element getElement(Name name)
    {
        if (!root.hasElement(name))
        {
            root.add(Element.array(name.toString()));
        }
        return root.getElement(name);
    }

    public void set(Name name, String value)
    {
        setValue(name, value);
    }

    public void set(Name name, Datetime value)
    {
        setValue(name, value);
    }

    /** Adds a value to the array element of that name. */
    public void append(Name name, Name value)
    {
        getElement(name).appendValue(value.toString());
    }

    private void setValue(Name name, Object value)
    {
        if (root.hasElement(name))
        {
            Element element = root.getElement(name);
            element.values().clear();
            element.values().add(value);
        }
        else
        {
            root.add(name.toString(), value);
        }
    }

    @Override
    public String toString()
    {
        return root.toString();
    }
}
