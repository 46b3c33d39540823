package com.rentazo.fa.data.oe;

import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.fa.data.NServerConnection;

import java.io.IOException;

/**
 * Reads the order server's packets: each one holds an order message, which is decrypted and
 * parsed, then handled at once, or, when it is part of a request's reply, held until the reply is
 * complete. The login turns decryption on for this reader once the server asks for it.
 */
public class OEReader implements PacketReader
{
    private static final String KEY = "OEMessageReceivedEvent"; //$NON-NLS-1$

    private NServerConnection serverConnection;
    private volatile boolean wantEncrypt = true;

    public OEReader()
    {
    }

    @Override
    public void setServerConnection(NServerConnection serverConnection)
    {
        this.serverConnection = serverConnection;
    }

    public NServerConnection getServerConnection()
    {
        return serverConnection;
    }

    @Override
    public void processPacket(PacketInfo packetInfo) throws IOException
    {
        if (packetInfo.getErrorCode() != 0 || packetInfo.getLength() <= 0)
        {
            return;
        }

        int serviceID = packetInfo.getServiceID();
        OEMessage message = OEServerConnectionImpl.parseMessage(this, packetInfo.getTickPacket(), packetInfo.getIndex(),
                packetInfo.getLength(), serviceID);
        if (message == null)
        {
            return;
        }
        // as the packet dispatcher does: each message read gets its unique id (65337), which the
        // account windows' tables key their rows by
        message.deserializationPostProcess();

        int requestID = packetInfo.getRequestID();
        // request ids 0 and 1 are not requests: the message is handled as it comes
        if (requestID == 0 || requestID == 1)
        {
            OEServerConnection.processMessage(this, message, KEY, serviceID);
        }
        else
        {
            OEServerConnectionImpl.queueResponse(this, message, KEY, serviceID, requestID, packetInfo.isComplete());
        }
    }

    @Override
    public void connectionEstablished()
    {
        // a new login decrypts again as soon as it has a cipher
        wantEncrypt = true;
    }

    public boolean wantEncrypt()
    {
        return wantEncrypt;
    }

    public void setWantEncrypt(boolean wantEncrypt)
    {
        this.wantEncrypt = wantEncrypt;
    }
}
