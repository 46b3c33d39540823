package com.rentazo.fa.data.alert;

/**
 * What an alert watches, as the alert server defines it (1 a symbol, 2 orders...): its title, id,
 * and the field groups its expressions may use. The server also sends the filters the kind
 * allows, which the client does not use.
 */
public class AlertOnType
{
    private final String title;
    private final int id;
    private final String[] allowedGroups;

    public AlertOnType(String title, int id, int[] filters, String[] allowedGroups)
    {
        this.title = title;
        this.id = id;
        this.allowedGroups = allowedGroups == null ? new String[0] : allowedGroups.clone();
    }

    public String getTitle()
    {
        return title;
    }

    public int getId()
    {
        return id;
    }

    public String[] getAllowedGroups()
    {
        return allowedGroups.clone();
    }

    @Override
    public String toString()
    {
        return title;
    }
}
