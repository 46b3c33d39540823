package com.rentazo.fa.data.alert;

/**
 * An error the alert server reported for a request: its code and its text.
 */
public class AlertServerError
{
    private final int id;
    private final String message;

    public AlertServerError(int id, String message)
    {
        this.id = id;
        this.message = message;
    }

    public int getId()
    {
        return id;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    public String toString()
    {
        return "error " + id + ": " + message;
    }
}
