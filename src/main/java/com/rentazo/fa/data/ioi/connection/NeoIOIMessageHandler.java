/*
 * Connects the IOI message layer to service 1011 of the order entry server. Outgoing requests pass
 * through sendMessage, which turns each IOI request ID into an order server message and sends it
 * on service 1011; the server-information request is instead answered locally. Incoming order
 * server messages arrive through handleMessage, are converted by toIOIMessage and copyFields into
 * IOIMessages with typed fields, and are delivered to every registered listener. The constructor
 * registers the handler with the authentication helper. Close unregisters it, sends the
 * unrequest-data message while still connected, and sets the closed flag, after which sends and
 * received messages are ignored.
 */
package com.rentazo.fa.data.ioi.connection;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldCalendar;
import com.rentazo.fa.data.ioi.message.IOIFieldDouble;
import com.rentazo.fa.data.ioi.message.IOIFieldInteger;
import com.rentazo.fa.data.ioi.message.IOIFieldString;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.ioi.message.IOIMessageFactory;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.event.ioi.IOIActionListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.StringOut;

/**
 * The IOI service reached through the order entry server (service 1011). The server's IOI
 * messages (an IOI 675, a blob 651 of nested IOIs, the blob count 660, the end of a refresh 653,
 * the broker 656 and sector 658 lists, the service state 535) are read into IOI messages for the
 * listeners; the IOI requests are sent as the server's requests.
 */
public class NeoIOIMessageHandler implements IOIMessageHandler, OEConnectionListener
{
    /**
     * Passed with every send so the server routes the request to the IOI service.
     */
    public static final int IOI_SERVICE = 1011;

    /** Order server IOI message IDs. */
    private static final int OE_IOI_SECTOR_SUBSCRIBE = 0x285;
    /**
     * In decimal these are 651, 652, 653, 654, 656, 658, 660 and 675; 0x285 above is 645.
     */
    private static final int OE_IOI_DATA = 0x28B;
    private static final int OE_IOI_REQ_DATA = 0x28C;
    private static final int OE_IOI_DONE = 0x28D;
    private static final int OE_IOI_UNREQ_DATA = 0x28E;
    private static final int OE_IOI_BROKER_LIST = 0x290;
    private static final int OE_IOI_SECTOR_LIST = 0x292;
    private static final int OE_IOI_BLOB_COUNT = 0x294;
    private static final int OE_IOI_MESSAGE = 0x2A3;
    private static final int OE_SERVICE_STATE = 535;
    /**
     * A message carrying this field is treated as an error whatever its ID, because toIOIMessage
     * checks for it before switching on the ID.
     */
    private static final int ROUTER_ERROR_FIELD = 65435;
    private static final int NESTED_MESSAGE_FIELD = OEFieldMessage.NESTED_MESSAGE_ID;

    /**
     * Every occurrence of these IDs is copied, so repeated fields such as several sectors (628)
     * all survive.
     */
    private static final int[] STRING_FIELDS = { 618, 620, 621, 622, 623, 625, 626, 627, 628, 655, 662, 663, 664, 65440, 65444, 65455 };
    /**
     * Only the single field that findField returns is copied, so a repeated ID here yields one IOI
     * field.
     */
    private static final int[] INT_FIELDS = { 619, 638, 661 };
    private static final int[] DOUBLE_FIELDS = { 624 };
    /**
     * Copied only when the field is an OEFieldDateTime; a time field of any other type is dropped.
     */
    private static final int[] TIME_FIELDS = { 629, 630, 646 };

    /**
     * Copy-on-write lets deliver iterate while a listener adds or removes listeners from inside
     * its callback.
     */
    private final List<IOIActionListener> listeners = new CopyOnWriteArrayList<IOIActionListener>();
    /**
     * Volatile so a close on one thread is seen by the thread receiving server messages.
     */
    private volatile boolean closed;

    public NeoIOIMessageHandler()
    {
        OEAuthenticationHelper.getInstance().addOEListener(this);
    }

    @Override
    public void addIOIListener(IOIActionListener listener)
    {
        // The contains check keeps a listener from getting each message twice; null is ignored.
        if (listener != null && !listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    @Override
    public void removeIOIListener(IOIActionListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public boolean isConnected()
    {
        return !closed && OEServerConnection.isConnected();
    }

    @Override
    public void close()
    {
        // Guards a repeated close, so the unrequest is sent and the helper listener removed only
        // once.
        if (!closed)
        {
            if (OEServerConnection.isConnected())
            {
                OEServerConnection.sendMessage(OEMessageFactory.createOEMessage(OE_IOI_UNREQ_DATA), IOI_SERVICE);
            }
            closed = true;
            listeners.clear();
            OEAuthenticationHelper.getInstance().removeOEListener(this);
        }
    }

    /**
     * Sends the IOI request as the order server's request: a refresh, the broker or sector list,
     * or the sectors subscribed. The server information is answered at once with the client's
     * clock, which the order server's IOIs are stamped against.
     */
    @Override
    public void sendMessage(IOIMessage message)
    {
        if (message == null || closed)
        {
            return;
        }
        OEMessage request;
        switch (message.getMsgId())
        {
            case IOIMessageFactory.REFRESH_REQUEST:
                request = OEMessageFactory.createOEMessage(OE_IOI_REQ_DATA);
                break;
            case IOIMessageFactory.BROKER_LIST_REQUEST:
                request = OEMessageFactory.createOEMessage(OE_IOI_BROKER_LIST);
                break;
            case IOIMessageFactory.SECTOR_LIST_REQUEST:
                request = OEMessageFactory.createOEMessage(OE_IOI_SECTOR_LIST);
                break;
            case IOIMessageFactory.SECTOR_SUBMISSION:
                request = OEMessageFactory.createOEMessage(OE_IOI_SECTOR_SUBSCRIBE);
                // Each sector field of the request becomes a server string field with the same ID
                // 628; with no sectors, a subscribe with no sector fields is still sent.
                for (IOIField sector : message.getFields(628))
                {
                    request.addField(new OEFieldString(628, sector.toString()));
                }
                break;
            case IOIMessageFactory.SERVER_INFO_REQUEST:
                // Answered without a server round trip; the reply has request ID 0, not the
                // request's ID, and carries the local clock in field 646.
                IOIMessage info = new IOIMessage(IOIMessageFactory.SERVER_INFO);
                GregorianCalendar now = new GregorianCalendar();
                info.addField(new IOIFieldCalendar(646, now));
                deliver(info);
                return;
            default:
                // Requests of any other ID are logged and nothing is sent.
                StringOut.println("IOI request " + message.getMsgId() + " is not served by the order server's IOI service");
                return;
        }
        OEServerConnection.sendMessage(request, IOI_SERVICE);
    }

    /**
     * Reads a message of the order server's IOI service and hands it to the listeners.
     */
    public void handleMessage(OEMessageReceivedEvent event)
    {
        // A null event or an event without a message is ignored, as is any message after close.
        OEMessage message = event == null ? null : event.getMessage();
        if (message == null || closed)
        {
            return;
        }
        IOIMessage ioiMessage = toIOIMessage(message);
        if (ioiMessage != null)
        {
            deliver(ioiMessage);
        }
    }

    private void deliver(IOIMessage ioiMessage)
    {
        // A listener that throws a RuntimeException is logged and the remaining listeners still
        // get the message.
        for (IOIActionListener listener : listeners)
        {
            try
            {
                listener.handleIOIMessage(ioiMessage);
            }
            catch (RuntimeException e)
            {
                StringOut.printException(e);
            }
        }
    }

    /** @return the IOI message the order server message stands for */
    static IOIMessage toIOIMessage(OEMessage message)
    {
        int id = message.getID();
        // Such a message becomes IOI message 2000 with no fields copied; listeners read the
        // details through getOEMessage.
        if (message.findField(ROUTER_ERROR_FIELD) != null)
        {
            return new IOIMessage(2000, message);
        }
        switch (id)
        {
            case OE_IOI_MESSAGE:
                return copyFields(new IOIMessage(IOIMessageFactory.IOI_MESSAGE, message), message);
            case OE_IOI_DATA:
                // The blob itself gets no copied fields; only the nested messages are read.
                IOIMessage blob = new IOIMessage(IOIMessageFactory.BLOB, message);
                for (OEField field : message.findFieldsVector(NESTED_MESSAGE_FIELD))
                {
                    // Fields of the nested-message ID that are not OEFieldMessage, or that hold no
                    // message, are skipped, so a blob may hold fewer entries than such fields.
                    if (field instanceof OEFieldMessage)
                    {
                        OEMessage nested = ((OEFieldMessage) field).getMessage();
                        if (nested != null)
                        {
                            blob.addMessage(copyFields(new IOIMessage(IOIMessageFactory.BLOB_ENTRY, nested), nested));
                        }
                    }
                }
                return blob;
            case OE_IOI_BLOB_COUNT:
                // Keeps the server ID 660 as its message ID, since the factory defines no constant
                // for the count.
                return copyFields(new IOIMessage(OE_IOI_BLOB_COUNT, message), message);
            case OE_IOI_DONE:
                return new IOIMessage(IOIMessageFactory.REFRESH_COMPLETE, message);
            case OE_IOI_BROKER_LIST:
                return copyFields(new IOIMessage(IOIMessageFactory.BROKER_LIST, message), message);
            case OE_IOI_SECTOR_LIST:
                IOIMessage sectors = copyFields(new IOIMessage(IOIMessageFactory.SECTOR_LIST, message), message);
                // Each field 0x284 (644) is appended as a sector field 628 after the copied ones,
                // so a list carrying both kinds holds all of them under 628, copied fields first.
                for (OEField name : message.findFieldsVector(0x284))
                {
                    sectors.addField(new IOIFieldString(628, name.getDataAsString()));
                }
                return sectors;
            // A service state or unknown message passes through with its server ID and no fields
            // copied.
            case OE_SERVICE_STATE:
            default:
                return new IOIMessage(id, message);
        }
    }

    /** Copies the IOI fields of the order server message, typed as the IOI views read them. */
    private static IOIMessage copyFields(IOIMessage target, OEMessage source)
    {
        // Fields are added in groups (strings, integers, doubles, times), so the order of fields
        // follows these arrays rather than the server message.
        for (int id : STRING_FIELDS)
        {
            for (OEField field : source.findFieldsVector(id))
            {
                target.addField(new IOIFieldString(id, field.getDataAsString()));
            }
        }
        for (int id : INT_FIELDS)
        {
            OEField field = source.findField(id);
            if (field != null)
            {
                target.addField(new IOIFieldInteger(id, field.getDataAsInt()));
            }
        }
        for (int id : DOUBLE_FIELDS)
        {
            OEField field = source.findField(id);
            // A native double is taken as is; any other field is parsed from its text, so "12.5"
            // gives 12.5.
            if (field instanceof OEFieldDouble)
            {
                target.addField(new IOIFieldDouble(id, ((OEFieldDouble) field).getDouble()));
            }
            else if (field != null)
            {
                try
                {
                    target.addField(new IOIFieldDouble(id, Double.parseDouble(field.getDataAsString())));
                }
                catch (NumberFormatException e)
                {
                    // Text that is not a number is logged and the price field is left out instead
                    // of failing the message.
                    StringOut.println("IOI field " + id + " is not a number: " + field.getDataAsString());
                }
            }
        }
        for (int id : TIME_FIELDS)
        {
            OEField field = source.findField(id);
            if (field instanceof OEFieldDateTime)
            {
                // The server time in milliseconds is placed in a calendar of the default time
                // zone.
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(((OEFieldDateTime) field).getTime());
                target.addField(new IOIFieldCalendar(id, calendar));
            }
        }
        return target;
    }

    @Override
    public void userInfoReceived(OEMessage message)
    {
        StringOut.println("IOI: order server user information received");
    }

    @Override
    public void connectionClosed()
    {
        // Unlike deliver, a listener's exception is not caught here; it ends the loop and reaches
        // the caller.
        for (IOIActionListener listener : listeners)
        {
            listener.handleConnectionLost();
        }
    }

    @Override
    public void connectionOpened(String serverConnectionName)
    {
        // A new connection and one found already open both tell the handler factory the same way.
        IOIMessageHandlerFactory.notifyConnected();
    }

    @Override
    public void connectionExists(String serverConnectionName)
    {
        IOIMessageHandlerFactory.notifyConnected();
    }

    /**
     * Logs a change of the IOI service's state; the state message itself reaches the listeners
     * through the IOI service (handleMessage) and the server message events.
     */
    @Override
    public void serviceUpdate(OEMessage message)
    {
        // Only state messages whose field 179 names service 1011 are logged; field 190 nonzero
        // reads as up, zero as down, and a missing 190 as a plain state change.
        if (message != null && message.getID() == OE_SERVICE_STATE)
        {
            OEField service = message.findField(179);
            if (service != null && service.getDataAsInt() == IOI_SERVICE)
            {
                OEField available = message.findField(190);
                StringOut.println("IOI service " + (available == null ? "state changed" : available.getDataAsInt() != 0 ? "up" : "down"));
            }
        }
    }
}
