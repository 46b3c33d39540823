/*
 * Maps a message of type MSG_ID that carries two quote ids, a connection id and an action to typed
 * fields and back. fromOEMessage reads the four keyed values and keeps the source message.
 * toOEMessage writes them into a given or freshly built message, while getOeMessage writes them
 * into the kept message and stamps its type.
 */
package com.rentazo.fa.msg.FxTrading;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.msg.AbstractMessageObject;

public class QuoteCancel extends AbstractMessageObject
{
    public final static int MSG_ID = 1011;

    /**
     * Set only by fromOEMessage or setOeMessage; getOeMessage needs it non-null.
     */
    protected OEMessage oeMessage;

    protected String fxBankQuoteId;
    protected String fxNeoQuoteId;
    protected Long connectId;
    protected Long action;

    public QuoteCancel()
    {
        super();
    }

    public QuoteCancel(OEMessage oeMessage)
    {
        fromOEMessage(oeMessage);
    }

    @Override
    public void fromOEMessage(OEMessage oeMessage)
    {
        this.oeMessage = oeMessage;

        fxBankQuoteId = getString(oeMessage, 1126);
        fxNeoQuoteId = getString(oeMessage, 1128);
        connectId = getLong(oeMessage, 51);
        action = getLong(oeMessage, 25);
    }

    /**
     * Uses the same keys as fromOEMessage, which also match BookRequest's keys for these four
     * fields; the type is not set here.
     */
    @Override
    public void toOEMessage(OEMessage oeMessage)
    {
        setString(oeMessage, 1126, fxBankQuoteId);
        setString(oeMessage, 1128, fxNeoQuoteId);
        setLong(oeMessage, 51, connectId);
        setLong(oeMessage, 25, action);
    }

    public OEMessage toOEMessage()
    {
        OEMessage om = OEMessageFactory.createOEMessage(MSG_ID);
        toOEMessage(om);
        return om;
    }

    /**
     * Writes into the kept instance and sets its type to MSG_ID instead of building a new message.
     */
    public OEMessage getOeMessage()
    {
        toOEMessage(oeMessage);
        oeMessage.setType(MSG_ID);
        return oeMessage;
    }

    public void setOeMessage(OEMessage oeMessage)
    {
        this.oeMessage = oeMessage;
    }

    public String getFxBankQuoteId()
    {
        return fxBankQuoteId;
    }

    public void setFxBankQuoteId(String fxBankQuoteId)
    {
        this.fxBankQuoteId = fxBankQuoteId;
    }

    public String getFxNeoQuoteId()
    {
        return fxNeoQuoteId;
    }

    public void setFxNeoQuoteId(String fxNeoQuoteId)
    {
        this.fxNeoQuoteId = fxNeoQuoteId;
    }

    public Long getConnectId()
    {
        return connectId;
    }

    public void setConnectId(Long connectId)
    {
        this.connectId = connectId;
    }

    public Long getAction()
    {
        return action;
    }

    public void setAction(Long action)
    {
        this.action = action;
    }

}
