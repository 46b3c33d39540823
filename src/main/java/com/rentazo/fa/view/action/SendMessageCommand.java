/*
 * Wraps an order message and its verifier as a send command, recording the wave ID found in field
 * 543 at construction. execute sends only when both message and verifier are set. sendMessage
 * writes the wave ID back, strips field 790 and hands the message to OEServerConnection. The
 * message source and cache flag are only stored here for callers to read.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;

/**
 * Command sends a fully-formed message to the server, as well as perform any
 * pre-processing required for the message.
 */
public class SendMessageCommand
{
    public static final String COMMAND_KEY = "SendMessageCommand.COMMAND_KEY";

    protected OEMessage message;
    protected OEMessageVerifier verifier;
    protected Object messageSource;

    private boolean cacheLastMessage;
    private String waveID;

    public SendMessageCommand()
    {
        // Both parts start null, so execute returns false until setMessage and setVerifier are
        // called.
        this(null, null);
    }

    public SendMessageCommand(OEMessage message, OEMessageVerifier verifier)
    {
        this.message = message;
        this.verifier = verifier;
       
        // tag the command with the source wave, if there is one...
        if (message != null)
        {
            OEField waveField = message.findField(543); 
            if (waveField != null)
            {
                String waveID = waveField.getDisplayString();
                // A null or empty display string leaves waveID null, so sendMessage adds no wave
                // field.
                if (waveID != null && waveID.isEmpty() == false)
                {
                    setWaveID(waveID);
                }
            }
        }
        
        // by default, cache the last message
        setCacheLastMessage(true);
    }

    /**
     * Executes the command.
     * 
     * @return true if send is successfull
     */
    public boolean execute()
    {
        // Returns false without sending when either part is missing.
        if (message != null && verifier != null)
        {
            return sendMessage();
        }

        return false;
    }

    /**
     * Send message.
     */
    protected boolean sendMessage()
    {
        if (getWaveID() != null)
        {
            // The stored ID, including one set through setWaveID after construction, is written
            // into field 543 before sending.
            message.replaceField(new OEFieldString(543,
                    getWaveID()));
        }

        // strip out the expiration time field before sending
        message.deleteAllField(790);
        
        return OEServerConnection.sendMessage(message, verifier);
    }

    public OEMessage getMessage()
    {
        return message;
    }

    public void setMessage(OEMessage message)
    {
        this.message = message;
    }

    public OEMessageVerifier getVerifier()
    {
        return verifier;
    }

    public void setVerifier(OEMessageVerifier verifier)
    {
        this.verifier = verifier;
    }

    public Object getMessageSource()
    {
        return messageSource;
    }

    public void setMessageSource(Object messageSource)
    {
        this.messageSource = messageSource;
    }

    public boolean isCacheLastMessage()
    {
        return cacheLastMessage;
    }

    public void setCacheLastMessage(boolean cacheLastMessage)
    {
        this.cacheLastMessage = cacheLastMessage;
    }

    public String getWaveID()
    {
        return waveID;
    }

    public void setWaveID(final String waveID)
    {
        this.waveID = waveID;
    }
}
