package com.rentazo.fa.data;

import com.rentazo.connection.NRequestListener;

/**
 * Told the reply to a user-defined spread symbol request: the server's error code and the packet.
 */
public interface UserSpreadSymbolListener extends NRequestListener
{
    void userSpreadResponse(int inError, byte[] inTickPacket);
}
