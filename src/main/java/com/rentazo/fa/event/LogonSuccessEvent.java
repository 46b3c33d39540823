/*
 * Carries the logged-on user's data beside the event source. The reference is set once at
 * construction and is not checked for null.
 */
package com.rentazo.fa.event;

import com.rentazo.fa.data.UserData;

import java.util.EventObject;

/**
 * The user logged on.
 */
public class LogonSuccessEvent extends EventObject
{

    private final UserData userData;

    public LogonSuccessEvent(Object source, UserData userData)
    {
        super(source);
        this.userData = userData;
    }

    public UserData getUserData()
    {
        return userData;
    }
}
