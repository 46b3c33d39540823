/*
 * Stand-in for com.bloomberglp.blpapi.Subscription (the client library of a market data server
 * that cannot be had here), written for this project from its callers. The whole package
 * answers from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A security to stream, the fields wanted, and the correlation ID its messages carry.
 */
public class Subscription
{
    private final String security;
    private final List<String> fields = new ArrayList<String>();
    private final CorrelationID correlationID;

    /**
     * @param security the security, as in the data file's section headers
     * @param fields the field names, separated by commas
     */
    public Subscription(String security, String fields, CorrelationID correlationID)
    {
        this.security = security;
        this.correlationID = correlationID;
        for (String field : fields.split(","))
        {
            if (!field.trim().isEmpty())
            {
                this.fields.add(field.trim());
            }
        }
    }

    /** A subscription with no fields, as used to unsubscribe. */
    public Subscription(String security, CorrelationID correlationID)
    {
        this(security, "", correlationID);
    }

    String security()
    {
        return security;
    }

    List<String> fields()
    {
        return Collections.unmodifiableList(fields);
    }

    CorrelationID correlationID()
    {
        return correlationID;
    }

    @Override
    public String toString()
    {
        return security + " " + String.join(",", fields) + " " + correlationID;
    }
}
