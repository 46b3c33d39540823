package com.rentazo.fa.data;

import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.ServerConstants;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

/**
 * Shows the user the disclaimers of the server. After login, the server is asked which
 * disclaimers the user still has to accept ({@link ServerConstants#SUB_AVAILABLE_DISCLAIMERS});
 * each is then retrieved ({@link ServerConstants#SUB_RETRIEVE_DISCLAIMER}) and shown, one after
 * the other. An accepted disclaimer is reported to the server
 * ({@link ServerConstants#SUB_DISCLAIMER_ACCEPTED}) with the machine's address; rejecting one ends
 * the application. From the help menu the viewer shows them all, and nothing is reported.
 * <p>
 * Requests carry the user and domain as 0-terminated strings; the availability request adds a
 * byte, 1 to list every disclaimer, and the other requests the disclaimer's name. Replies are
 * fields of 4-byte ID and 4-byte size: {@value #FID_DOC_NAME} names a disclaimer and
 * {@value #FID_DOC_CONTENT} holds its HTML text.
 */
public final class Disclaimers
{
    /** The field naming a disclaimer, as in the login reply's list of accepted disclaimers. */
    static final int FID_DOC_NAME = 853;
    /** The field holding a disclaimer's text. */
    static final int FID_DOC_CONTENT = 857;

    private static final short GROUP = 10;

    /** The requests sent and not answered yet, by request ID. */
    private static final Map<Integer, Request> pendingRequests = new ConcurrentHashMap<>();

    /** Shows the disclaimers one at a time, in the order they arrive. */
    private static final ExecutorService displayQueue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Disclaimers");
        thread.setDaemon(true);
        return thread;
    });

    private Disclaimers()
    {
    }

    /**
     * One showing of the disclaimers: the viewer asked for and the user's data.
     */
    private static final class Session
    {
        final DisclaimerViewer viewer;
        final UserData userData;
        final boolean showAll;
        volatile boolean firstViewerUsed;
        volatile boolean rejected;

        Session(DisclaimerViewer viewer, UserData userData)
        {
            this.viewer = viewer;
            this.userData = userData;
            this.showAll = viewer.isShowAlways();
        }

        /**
         * The viewer given for the first disclaimer, a new one of its class for each other.
         */
        DisclaimerViewer nextViewer()
        {
            if (!firstViewerUsed)
            {
                firstViewerUsed = true;
                return viewer;
            }
            try
            {
                return viewer.getClass().getDeclaredConstructor().newInstance();
            }
            catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e)
            {
                StringOut.printException(e);
                return viewer;
            }
        }
    }

    private static final class Request
    {
        final Session session;
        final String docName;

        Request(Session session, String docName)
        {
            this.session = session;
            this.docName = docName;
        }
    }

    /**
     * Asks the server for the disclaimers to show with the viewer.
     */
    public static void processDisclaimers(DisclaimerViewer viewer, UserData userData)
    {
        if (viewer == null || userData == null)
        {
            return;
        }
        NServerConnection connection = userData.getCurrentServerConnection();
        if (connection == null)
        {
            StringOut.println("Disclaimers: no connection");
            return;
        }
        Session session = new Session(viewer, userData);
        ByteArrayOutputStream body = userAndDomain(userData);
        body.write(session.showAll ? 1 : 0);
        int requestID = NServerConnection.getNewRequestID();
        pendingRequests.put(requestID, new Request(session, null));
        connection.send(GROUP, ServerConstants.SUB_AVAILABLE_DISCLAIMERS, requestID, body.toByteArray(), true);
    }

    /**
     * Reads the list of disclaimers to show and retrieves each.
     */
    public static void processAvailableDisclaimers(NServerConnection connection, PacketInfo packetInfo)
    {
        Request request = pendingRequests.remove(packetInfo.getRequestID());
        if (request == null)
        {
            return;
        }
        if (packetInfo.getErrorCode() != 0)
        {
            StringOut.println("Disclaimers: available disclaimers error " + packetInfo.getErrorCode());
            return;
        }
        List<String> names = new ArrayList<>();
        readFields(packetInfo, (fid, text) -> {
            if (fid == FID_DOC_NAME && !text.isEmpty())
            {
                names.add(text);
            }
        });
        StringOut.println("Disclaimers: " + names.size() + " to show " + names);
        for (String name : names)
        {
            ByteArrayOutputStream body = userAndDomain(request.session.userData);
            writeString(body, name);
            int requestID = NServerConnection.getNewRequestID();
            pendingRequests.put(requestID, new Request(request.session, name));
            connection.send(GROUP, ServerConstants.SUB_RETRIEVE_DISCLAIMER, requestID, body.toByteArray(), true);
        }
    }

    /**
     * Reads a disclaimer's text and puts it in line to be shown.
     */
    public static void processRetrieveDisclaimer(PacketInfo packetInfo)
    {
        Request request = pendingRequests.remove(packetInfo.getRequestID());
        if (request == null)
        {
            return;
        }
        if (packetInfo.getErrorCode() != 0)
        {
            StringOut.println("Disclaimers: retrieving " + request.docName + " failed, error " + packetInfo.getErrorCode());
            return;
        }
        String[] doc = { request.docName, null };
        readFields(packetInfo, (fid, text) -> {
            if (fid == FID_DOC_NAME && !text.isEmpty())
            {
                doc[0] = text;
            }
            else if (fid == FID_DOC_CONTENT)
            {
                doc[1] = text;
            }
        });
        if (doc[1] == null)
        {
            StringOut.println("Disclaimers: " + doc[0] + " came without text");
            return;
        }
        displayQueue.execute(() -> show(request.session, doc[0], doc[1]));
    }

    /**
     * Shows the disclaimer on the event thread and waits for the user.
     */
    private static void show(Session session, String name, String content)
    {
        if (session.rejected)
        {
            return;
        }
        DisclaimerViewer[] viewer = { null };
        boolean[] accepted = { false };
        // the viewer, a Swing dialog, is made on the event thread too: made on this thread while
        // the look and feel was being set, it failed and the first viewer was shown again
        Runnable display = () -> {
            viewer[0] = session.nextViewer();
            accepted[0] = viewer[0].display(name, content);
        };
        try
        {
            if (SwingUtilities.isEventDispatchThread())
            {
                display.run();
            }
            else
            {
                SwingUtilities.invokeAndWait(display);
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return;
        }
        catch (InvocationTargetException e)
        {
            StringOut.printException(e);
            return;
        }
        if (session.showAll)
        {
            return;
        }
        if (accepted[0])
        {
            sendAccepted(session.userData, name);
        }
        else
        {
            session.rejected = true;
            StringOut.println("Disclaimers: " + name + " rejected, quitting");
            viewer[0].quitApplet(false);
        }
    }

    private static void sendAccepted(UserData userData, String name)
    {
        NServerConnection connection = userData.getCurrentServerConnection();
        if (connection == null)
        {
            return;
        }
        ByteArrayOutputStream body = userAndDomain(userData);
        writeString(body, name);
        writeString(body, macAddress());
        connection.send(GROUP, ServerConstants.SUB_DISCLAIMER_ACCEPTED, NServerConnection.getNewRequestID(), body.toByteArray(), true);
    }

    /**
     * The address of this machine's network interface, as "00-11-22-33-44-55", or "" when it
     * cannot be found.
     */
    private static String macAddress()
    {
        try
        {
            return new String(Util.getMACAddress(InetAddress.getLocalHost()), StandardCharsets.US_ASCII);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    private static ByteArrayOutputStream userAndDomain(UserData userData)
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeString(body, userData.getUserID());
        writeString(body, userData.getDomain());
        return body;
    }

    private static void writeString(ByteArrayOutputStream body, String text)
    {
        if (text != null)
        {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            body.write(bytes, 0, bytes.length);
        }
        body.write(0);
    }

    private interface FieldHandler
    {
        void field(int fid, String text);
    }

    /**
     * Reads the reply's fields, giving each one's text (without terminating zeros).
     */
    private static void readFields(PacketInfo packetInfo, FieldHandler handler)
    {
        byte[] packet = packetInfo.getTickPacket();
        if (packet == null)
        {
            return;
        }
        int index = packetInfo.getIndex();
        while (index + 8 <= packet.length)
        {
            int fid = ByteSwap.BA2INT(packet, index);
            index += 4;
            int size = ByteSwap.BA2INT(packet, index);
            index += 4;
            if (size < 0 || size > packet.length - index)
            {
                StringOut.println("Disclaimers: field " + fid + " has a bad size " + size);
                return;
            }
            int length = size;
            while (length > 0 && packet[index + length - 1] == 0)
            {
                length--;
            }
            handler.field(fid, new String(packet, index, length, StandardCharsets.UTF_8));
            index += size;
        }
    }
}
