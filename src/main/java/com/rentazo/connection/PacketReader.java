package com.rentazo.connection;

import com.rentazo.fa.data.NServerConnection;

import java.io.IOException;

/**
 * Reads the packets of one kind that a server connection receives. NServerConnection creates one
 * per kind, hands itself to it, and tells it when a login has succeeded.
 */
public interface PacketReader {

    void setServerConnection(NServerConnection serverConnection);

    void processPacket(PacketInfo packetInfo) throws IOException;

    void connectionEstablished();
}
