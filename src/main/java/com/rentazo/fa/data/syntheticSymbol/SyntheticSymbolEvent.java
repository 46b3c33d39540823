package com.rentazo.fa.data.syntheticSymbol;

import java.awt.event.ActionEvent;

import javax.swing.event.ChangeEvent;

import com.rentazo.fa.data.oe.OEMessageAccount;

/**
 * Tells what happened to a synthetic symbol (created, modified, deleted, selected, priced...) and
 * which view caused it. Managers wrap it in a {@link ChangeEvent} for their listeners. The source of
 * the event is the synthetic symbol; its action command is the name of the type.
 */
public class SyntheticSymbolEvent extends ActionEvent
{
    private static final long serialVersionUID = 1L;

    public enum Type
    {
        CREATE,
        CREATE_HTML,
        MODIFY,
        MODIFY_HTML,
        DELETE,
        SELECT,
        RESET,
        MKT_UPDATE,
        SETUP,
        UNWIND,
        BUY,
        SELL,
        TARGET_BUY,
        TARGET_SELL
    }

    private final int ownerId;
    private final Type type;
    private String prevName;
    private OEMessageAccount accountName;

    /**
     * @param syntheticSymbol the symbol the event is about
     * @param ownerId the ID of the view that caused the event, -1 or 0 when none
     * @param type what happened
     */
    public SyntheticSymbolEvent(SyntheticSymbol syntheticSymbol, int ownerId, Type type)
    {
        super(syntheticSymbol == null ? Type.class : syntheticSymbol, ACTION_PERFORMED, type == null ? null : type.name());
        this.ownerId = ownerId;
        this.type = type;
    }

    /**
     * @return true when the change event carries a synthetic symbol event that changes the list
     *         of symbols: a create, modify or delete
     */
    public static boolean isListUpdateEvent(ChangeEvent changeEvent)
    {
        if (changeEvent == null || !(changeEvent.getSource() instanceof SyntheticSymbolEvent))
        {
            return false;
        }
        SyntheticSymbolEvent event = (SyntheticSymbolEvent) changeEvent.getSource();
        switch (event.getType())
        {
            case CREATE:
            case CREATE_HTML:
            case MODIFY:
            case MODIFY_HTML:
            case DELETE:
                return true;
            default:
                return false;
        }
    }

    public SyntheticSymbol getSyntheticSymbol()
    {
        Object source = getSource();
        return source instanceof SyntheticSymbol ? (SyntheticSymbol) source : null;
    }

    public int getOwnerId()
    {
        return ownerId;
    }

    public Type getType()
    {
        return type;
    }

    public boolean typeEquals(Type other)
    {
        return type == other;
    }

    /** @return the symbol's name before a rename, or null */
    public String getPrevName()
    {
        return prevName;
    }

    public void setPrevName(String prevName)
    {
        this.prevName = prevName;
    }

    /** @return the account the ticket opened by the event trades in, or null */
    public OEMessageAccount getAccountName()
    {
        return accountName;
    }

    public void setAccountName(OEMessageAccount accountName)
    {
        this.accountName = accountName;
    }

    @Override
    public String toString()
    {
        SyntheticSymbol symbol = getSyntheticSymbol();
        return type + " " + (symbol == null ? "" : symbol.getName()) + " owner " + ownerId;
    }
}
