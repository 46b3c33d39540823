/*
 * Round-trips an order through serialization, packet framing and parsing, and checks that each
 * field comes back intact. `order()` builds a new order each time, and `OrderVerifierTest` uses it
 * too. The framed packet is checked at the byte level, then handed to `POE41Packet`, and its
 * payload goes to `OEServerConnectionImpl.parseMessage`. The parser adds field 65144 holding its
 * last argument, so comparisons against the sent order leave that field out.
 */
package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rentazo.connection.POE41Packet;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.PacketWriterAdapter;
import com.rentazo.util.ByteSwap;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * An order on its way to the order server and back: serialized, framed by the connection's packet
 * writer, and read again as the order connection reads its packets.
 */
class OrderWireTest
{
    /**
     * Message 23 with symbol, shares, trade type and order type, plus field 61 (price 125.25), 42
     * ("NSDQ") and 60 (1234).
     */
    static OEMessage order()
    {
        OEMessage order = OEMessageFactory.createOEMessage(23);
        order.setSymbol("IBM");
        order.setNumShares(300);
        order.setTradeType(2);
        order.setOrderType(1);
        order.addField(new OEFieldPrice(61, 125.25));
        order.addField(new OEFieldString(42, "NSDQ"));
        order.addField(new OEFieldLong(60, 1234));
        return order;
    }

    @Test
    void orderReadsBackAsItWasFramed()
    {
        OEMessage order = order();
        byte[] payload = order.getBytes();
        PacketWriterAdapter writer = OEServerConnectionImpl.getPacketWriter();
        byte[] packet = writer.createPacket(writer.createHeader(5, 23, payload.length, order), payload);

        // The first four bytes hold the length of everything after them, so the prefix equals
        // `packet.length - 4`.
        assertEquals(packet.length - 4, ByteSwap.BA2INT(packet, 0));
        POE41Packet framed = new POE41Packet(Arrays.copyOfRange(packet, 4, packet.length));
        // Tags 2106 and 2101 carry the 5 and 23 given to `createHeader`.
        assertEquals(5, framed.getTag(2106).getDataAsShort());
        assertEquals(23, framed.getTag(2101).getDataAsShort());
        assertArrayEquals(payload, framed.getPayload());

        OEMessage read = OEServerConnectionImpl.parseMessage(null, framed.getPayload(), 5);
        assertEquals(23, read.getID());
        assertEquals("IBM", read.getSymbol());
        assertEquals(300, read.getNumShares());
        assertEquals(2, read.getTradeType());
        assertEquals(1, read.getOrderType());
        assertEquals(125.25, read.findPrice());
        assertEquals("NSDQ", read.getDestination());
        assertEquals(1234, read.getLong(60).getInteger());
        // The parser adds field 65144 set to 5, the third argument of `parseMessage`.
        assertEquals(5, read.getLong(65144).getInteger());
    }

    /** Legs are built as the spread tickets build them and found as every leg reader finds them. */
    @Test
    void spreadLegsTravelInsideTheirOrder()
    {
        OEMessage spread = order();
        for (int legNo = 1; legNo <= 2; legNo++)
        {
            // Leg numbers 1 and 2 give shares of 10 and 20 and symbols `IBM1` and `IBM2`.
            OEMessage leg = OEMessageFactory.createOrderLeg(legNo, null);
            leg.setSymbol("IBM" + legNo);
            leg.setNumShares(10 * legNo);
            spread.addField(new OEFieldMessage(leg.getBytes()));
        }

        OEMessage read = OEServerConnectionImpl.parseMessage(null, spread.getBytes(), 5);
        List<OEFieldMessage> legs = read.getNestedMessageList(673);
        assertEquals(2, legs.size());
        assertEquals("IBM1", legs.get(0).getMessage().getSymbol());
        assertEquals(20, legs.get(1).getMessage().getNumShares());
        // Field 682 of the second leg holds the leg number 2 passed to `createOrderLeg`.
        assertEquals(2, legs.get(1).getMessage().getLong(682).getInteger());
    }

    /** A packet cut short gives no half field: nothing when the type is cut, else the whole fields. */
    @Test
    void cutPacketGivesOnlyWholeFields()
    {
        OEMessage order = order();
        byte[] payload = order.getBytes();
        // Twelve bytes are too few for a message, so the parser returns null.
        assertNull(OEServerConnectionImpl.parseMessage(null, Arrays.copyOf(payload, 12), 5));

        // Dropping the final byte cuts only the last field, so one field fewer comes back and
        // every remaining field matches byte for byte.
        OEMessage read = OEServerConnectionImpl.parseMessage(null, Arrays.copyOf(payload, payload.length - 1), 5);
        Set<Integer> ids = new TreeSet<>(read.keySet());
        // 65144 is added by the parser and was never sent, so it is removed before counting.
        ids.remove(65144);
        assertEquals(order.keySet().size() - 1, ids.size());
        for (int id : ids)
        {
            OEField sent = order.findField(id);
            assertArrayEquals(sent.getData(), read.findField(id).getData());
        }
    }
}
