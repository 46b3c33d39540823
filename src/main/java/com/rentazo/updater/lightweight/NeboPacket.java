package com.rentazo.updater.lightweight;

/**
 * One packet as read off the wire between two sync markers. The reader has already used its size
 * and logged its sequence; the type, tick count and body are what processing reads, and the time
 * it was read lets the queue delay be measured.
 */
public class NeboPacket
{
    private final int packetType;
    private final int numTicks;
    private final byte[] packet;
    private final long receivedTime = System.currentTimeMillis();

    public NeboPacket(int packetType, int packetSize, int numTicks, int sequence, byte[] packet)
    {
        this.packetType = packetType;
        this.numTicks = numTicks;
        this.packet = packet;
    }

    public int getPacketType()
    {
        return packetType;
    }

    public int getNumTicks()
    {
        return numTicks;
    }

    public byte[] getPacket()
    {
        return packet;
    }

    public long getReceivedTime()
    {
        return receivedTime;
    }
}
