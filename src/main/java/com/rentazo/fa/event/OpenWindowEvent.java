package com.rentazo.fa.event;

import com.rentazo.morganmarkets.json.DirectMessage;

import java.util.EventObject;

/**
 * Asks for a window to be opened (posted as "OpenWindow", handled by OpenWindowListener): the
 * window type is a menu feature's layout ID or long name.
 */
public class OpenWindowEvent extends EventObject
{

    private final String windowType;
    private final String subscribeString;
    private boolean loadSymbol = true;
    private int keyModifier;
    private DirectMessage directMessage;

    public OpenWindowEvent(Object source, String windowType)
    {
        this(source, windowType, null);
    }

    /**
     * @param subscribeString the symbol the new window shows, or null for its default
     */
    public OpenWindowEvent(Object source, String windowType, String subscribeString)
    {
        super(source);
        this.windowType = windowType;
        this.subscribeString = subscribeString;
    }

    public String getWindowType()
    {
        return windowType;
    }

    public String getSubscribeString()
    {
        return subscribeString;
    }

    /**
     * @return whether the new window loads its default symbol data (true unless set otherwise)
     */
    public boolean isLoadSymbol()
    {
        return loadSymbol;
    }

    public void setLoadSymbol(boolean loadSymbol)
    {
        this.loadSymbol = loadSymbol;
    }

    /**
     * @return the modifier keys (InputEvent masks) held when the window was asked for
     */
    public int getKeyModifier()
    {
        return keyModifier;
    }

    public void setKeyModifier(int keyModifier)
    {
        this.keyModifier = keyModifier;
    }

    public DirectMessage getDirectMessage()
    {
        return directMessage;
    }

    public void setDirectMessage(DirectMessage directMessage)
    {
        this.directMessage = directMessage;
    }
}
