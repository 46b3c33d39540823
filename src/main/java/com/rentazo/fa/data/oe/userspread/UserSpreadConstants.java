package com.rentazo.fa.data.oe.userspread;

/**
 * Settings of the user defined spreads feature shared by its data and view code.
 */
public final class UserSpreadConstants
{
    /**
     * Whether user defined spreads carry a user name/note: the UDS name field, the note column of
     * the spread views and the note asked for when a spread is built.
     */
    public static final boolean UDS_NAME_NOTE_ENABLED = true;

    private UserSpreadConstants()
    {
    }
}
