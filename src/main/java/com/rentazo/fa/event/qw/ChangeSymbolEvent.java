package com.rentazo.fa.event.qw;

import java.util.EventObject;

/**
 * A symbol was added to, changed in or removed from a quote watch pane; posted as
 * "CHANGE_SYMBOL_EVENT".
 */
public class ChangeSymbolEvent extends EventObject
{

    public enum ChangeType
    {
        ADD,
        MODIFY,
        REMOVE
    }

    private final String newSymbol;
    private final String oldSymbol;
    private final String issuer;
    private final ChangeType changeType;

    /**
     * @param issuer the LME issuer of the symbol, or null
     */
    public ChangeSymbolEvent(Object source, String newSymbol, String oldSymbol, String issuer, ChangeType changeType)
    {
        super(source);
        this.newSymbol = newSymbol;
        this.oldSymbol = oldSymbol;
        this.issuer = issuer;
        this.changeType = changeType;
    }

    public String getNewSymbol()
    {
        return newSymbol;
    }

    public String getOldSymbol()
    {
        return oldSymbol;
    }

    public String getIssuer()
    {
        return issuer;
    }

    public ChangeType getChangeType()
    {
        return changeType;
    }
}
