package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.NServerConnection;
import com.rentazo.util.StringOut;

import java.io.IOException;

/**
 * Writes one framed order message to the order server connection. The tasks run one after the
 * other on the order server's writer thread, so packets go out in the order they were queued. A
 * failed write is handled as a lost connection.
 */
public class QueueableWriteTask implements Runnable
{
    private final NServerConnection connection;
    private final OEMessage oeMessage;
    private final byte[] packet;

    public QueueableWriteTask(NServerConnection connection, OEMessage oeMessage, byte[] packet)
    {
        this.connection = connection;
        this.oeMessage = oeMessage;
        this.packet = packet;
    }

    @Override
    public void run()
    {
        try
        {
            connection.writeOEInfo(packet);
        }
        catch (IOException | RuntimeException e)
        {
            StringOut.println("Could not write order message " + oeMessage.getID() + ": " + e);
            OEServerConnectionImpl.lostConnection();
        }
    }

    public OEMessage getMessage()
    {
        return oeMessage;
    }
}
