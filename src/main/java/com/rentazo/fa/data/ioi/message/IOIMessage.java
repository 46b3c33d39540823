package com.rentazo.fa.data.ioi.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * A message of the IOI (indication of interest) service: a request the client sends, or a reply
 * or update it receives. The message ID tells which (1000 an IOI, 1001 a refresh request, 1008
 * the sector list, 1013 the broker list, 1014 an IOI of a refresh blob, 1015 a blob, 1016 the
 * server information, 1018 refresh complete, 535 a service state change...). It holds its fields
 * in the order added (a field ID may repeat, as the sectors of a sector list do), the messages
 * nested in it (the IOIs of a blob), and, when it came from the order server, the order server
 * message it was read from.
 */
public class IOIMessage
{
    private static final int TRANS_TYPE = 622;
    private static final int ACTIONABLE = 663;
    private static final int MESSAGE_TYPE = 618;
    private static final int VALID_TO = 630;
    private static final String ACTIONABLE_TYPE = "Actionable";

    private final int msgId;
    private final int requestId;
    private final List<IOIField> fields = new CopyOnWriteArrayList<IOIField>();
    private final List<IOIMessage> messages = new CopyOnWriteArrayList<IOIMessage>();
    private final OEMessage oeMessage;
    private volatile boolean pending;
    private volatile boolean cancelled;
    private volatile int subscribeError;

    public IOIMessage(int msgId)
    {
        this(msgId, 0, null);
    }

    /**
     * @param requestId the ID of the request, echoed by its reply
     */
    public IOIMessage(int msgId, int requestId)
    {
        this(msgId, requestId, null);
    }

    /**
     * @param oeMessage the order server message this one was read from
     */
    public IOIMessage(int msgId, OEMessage oeMessage)
    {
        this(msgId, 0, oeMessage);
    }

    private IOIMessage(int msgId, int requestId, OEMessage oeMessage)
    {
        this.msgId = msgId;
        this.requestId = requestId;
        this.oeMessage = oeMessage;
    }

    public int getMsgId()
    {
        return msgId;
    }

    public int getRequestId()
    {
        return requestId;
    }

    /** @return the order server message this one was read from, or null */
    public OEMessage getOEMessage()
    {
        return oeMessage;
    }

    /** Adds the field after the others; a field of the same ID already there stays. */
    public void addField(IOIField field)
    {
        if (field != null)
        {
            fields.add(field);
        }
    }

    /** Replaces every field of the field's ID with it. */
    public void replaceField(IOIField field)
    {
        if (field == null)
        {
            return;
        }
        for (IOIField old : fields)
        {
            if (old.getID() == field.getID())
            {
                fields.remove(old);
            }
        }
        fields.add(field);
    }

    /** @return the field of the ID last added, or null */
    public IOIField getField(int id)
    {
        IOIField found = null;
        for (IOIField field : fields)
        {
            if (field.getID() == id)
            {
                found = field;
            }
        }
        return found;
    }

    public IOIField getField(Integer id)
    {
        return id == null ? null : getField(id.intValue());
    }

    /** @return the fields of the ID, in the order added; empty when there are none */
    public List<IOIField> getFields(int id)
    {
        List<IOIField> found = new ArrayList<IOIField>();
        for (IOIField field : fields)
        {
            if (field.getID() == id)
            {
                found.add(field);
            }
        }
        return found;
    }

    /** @return all the fields, in the order added */
    public List<IOIField> getFields()
    {
        return Collections.unmodifiableList(fields);
    }

    /** Nests a message in this one (an IOI in a blob). */
    public void addMessage(IOIMessage message)
    {
        if (message != null)
        {
            messages.add(message);
        }
    }

    /** @return the nested messages, in the order added */
    public List<IOIMessage> getMessages()
    {
        return messages;
    }

    private String getString(int id)
    {
        IOIField field = getField(id);
        return field == null || field.getData() == null ? null : field.getData().toString();
    }

    /**
     * @return the IOI's symbol: field 623, else its Bloomberg (65455), RIC (65444) or matching
     *         string (65440), else its symbology (647); null when it has none
     */
    public String getSymbol()
    {
        for (int id : new int[] { 623, 65455, 65444, 65440 })
        {
            String symbol = getString(id);
            if (symbol != null && !symbol.trim().isEmpty())
            {
                return symbol.trim();
            }
        }
        IOIField symbology = getField(647);
        if (symbology != null && symbology.getData() instanceof SymbologyInfo)
        {
            return ((SymbologyInfo) symbology.getData()).getSymbologySymbolString();
        }
        return null;
    }

    /** @return true when the time the IOI is valid to (630) has passed */
    public boolean isExpired()
    {
        IOIField validTo = getField(VALID_TO);
        if (validTo instanceof IOIFieldCalendar)
        {
            GregorianCalendar time = ((IOIFieldCalendar) validTo).getData();
            return time != null && time.getTimeInMillis() > 0 && time.getTimeInMillis() < System.currentTimeMillis();
        }
        return false;
    }

    /** @return true once the IOI was cancelled (its transaction type 622 is "C") */
    public boolean isMessageCancelled()
    {
        return cancelled || "C".equalsIgnoreCase(getString(TRANS_TYPE));
    }

    /** Marks the IOI cancelled. */
    public void setMessageCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    /** @return true when the IOI is flagged actionable (663 "Y") or is of the actionable type */
    private boolean isFlaggedActionable()
    {
        String flag = getString(ACTIONABLE);
        return (flag != null && flag.trim().toUpperCase().startsWith("Y")) || ACTIONABLE_TYPE.equalsIgnoreCase(getString(MESSAGE_TYPE));
    }

    /**
     * @return true for an IOI flagged actionable that is neither expired nor cancelled: one the
     *         broker will trade against as it stands
     */
    public boolean isActionable()
    {
        return isFlaggedActionable() && !isExpired() && !isMessageCancelled();
    }

    /**
     * @return "Actionable" for an actionable IOI, "Expired" for one flagged actionable that is no
     *         longer, "" for the others
     */
    public String getActionableDisplay()
    {
        if (isActionable())
        {
            return "Actionable";
        }
        return isFlaggedActionable() ? "Expired" : "";
    }

    /** @return true when a pending order of the user is in the IOI's symbol */
    public boolean isPending()
    {
        return pending;
    }

    public void setPending(boolean pending)
    {
        this.pending = pending;
    }

    /** @return the error of subscribing the IOI's symbol, 0 for none (4352 an unknown symbol) */
    public int getSubscribeError()
    {
        return subscribeError;
    }

    public void setSubscribeError(int subscribeError)
    {
        this.subscribeError = subscribeError;
    }

    /** @return the fields as "id=value" lines */
    public String messageFieldsToString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("IOI message ").append(msgId);
        if (requestId != 0)
        {
            sb.append(" request ").append(requestId);
        }
        for (IOIField field : fields)
        {
            sb.append("\n  ").append(field.getID()).append('=').append(field);
        }
        return sb.toString();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(messageFieldsToString());
        for (IOIMessage nested : messages)
        {
            sb.append("\n ").append(nested.messageFieldsToString().replace("\n", "\n "));
        }
        return sb.toString();
    }
}
