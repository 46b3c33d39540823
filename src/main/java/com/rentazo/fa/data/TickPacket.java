package com.rentazo.fa.data;

/**
 * A packet being read together with the read position, so helpers that read a value can move
 * the position for their caller.
 */
public class TickPacket
{
    public final byte[] tickPacket;
    public int index;

    public TickPacket(byte[] inTickPacket, int inIndex)
    {
        tickPacket = inTickPacket;
        index = inIndex;
    }
}
