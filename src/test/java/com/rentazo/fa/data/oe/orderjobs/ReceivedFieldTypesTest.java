/*
 * Round-trips order-server messages through their byte form and the connection's parser, and
 * checks that each field comes back with its type and value. Every message goes through received,
 * which serializes it and parses the bytes with one shared reader. The first test also passes the
 * connected message and the accounts to the connection's handling and then reads the static state
 * that handling leaves.
 */
package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEReader;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Messages from the order server, serialized as the server sends them and read by the order
 * connection's own reader: the logon's connected message, the accounts and a pending query reply.
 */
class ReceivedFieldTypesTest
{
    /**
     * One reader, shared by every parse and by processMessage.
     */
    static final OEReader READER = new OEReader();

    static OEMessage received(OEMessage sent)
    {
        byte[] payload = sent.getBytes();
        // Parses the whole payload, from offset 0 to its length, as one message, so a field lost
        // or retyped by the round trip shows up in the assertions.
        return OEServerConnectionImpl.parseMessage(READER, payload, 0, payload.length, 17);
    }

    static void handle(OEMessage sent)
    {
        // Unlike received, this feeds the parsed message to the connection's handling, which sets
        // the connected message and the account collection read below.
        OEServerConnection.processMessage(READER, received(sent), "OEMessageReceivedEvent", 17);
    }

    /**
     * Builds an account message of type 75 with the number in field 60, the name in 24, a fixed 1
     * in 87 and the given flags in 14088.
     */
    static OEMessage account(int number, String name, int infoFlags)
    {
        OEMessage account = OEMessageFactory.createOEMessage(75);
        account.addField(new OEFieldLong(60, number));
        account.addField(new OEFieldString(24, name));
        account.addField(new OEFieldLong(87, 1));
        account.addField(new OEFieldLong(14088, infoFlags));
        return account;
    }

    @Test
    void logonAccountsAndQueryRepliesReadTheirTypedFields()
    {
        OEMessage connected = OEMessageFactory.createOEMessage(6);
        connected.addField(new OEFieldLong(51, 7));
        connected.addField(new OEFieldLong(64, 1));
        connected.addField(new OEFieldLong(509, 0L));
        connected.addField(new OEFieldLong(495, 42));
        handle(connected);
        assertNotNull(OEServerConnectionImpl.getConnectedMessage());

        handle(account(1001, "TRADE1", 0));
        // The assertions expect this account, with flags 0x100000, to be left out of the list
        // minus read-only, so only 1001 remains.
        handle(account(1002, "VIEW1", 0x100000));
        List<OEMessageAccount> ticketAccounts = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
        assertEquals(1, ticketAccounts.size());
        assertEquals(1001, ticketAccounts.get(0).getLong(60).getInteger());

        // a pending order of a query: the type carries the client's query id, 26925 the server's
        OEMessage pending = OEMessageFactory.createOEMessage(new OEFieldLong(26918, 3));
        pending.addField(new OEFieldLong(26925, 900));
        pending.addField(new OEFieldString(26931, "k1"));
        // Only parsed, not handled, so the reply leaves the connection's state unchanged.
        OEMessage reply = received(pending);
        OEField type = reply.getType();
        // The type was built as an OEFieldLong, so it is cast back to one and must hold 3.
        assertEquals(3, ((OEFieldLong) type).getInteger());
        assertEquals(900, reply.getLong(26925).getInteger());
        assertEquals("k1", reply.getString(26931));
    }

    @Test
    void anAccountsRiskLimitsAndEquityReadAsEditOEAccountsWritesThem()
    {
        OEMessage sent = account(20001, "CAROL-MARGIN", 1 << 13);
        sent.addField(new OEFieldLong(14102, 200));
        sent.addField(new OEFieldDouble(14103, 50000.0));
        sent.addField(new OEFieldDouble(14082, 100000.0));
        OEMessage account = received(sent);
        assertEquals(200, ((OEFieldLong) account.findField(14102)).getInteger());
        assertEquals(50000.0, ((OEFieldDouble) account.findField(14103)).getDouble());
        assertEquals(100000.0, ((OEFieldDouble) account.findField(14082)).getDouble());
    }

    @Test
    void aGtdEndDateSetFromItsPartsReadsBackAsTheSameInstant()
    {
        OEFieldDateTime sent = new OEFieldDateTime(111, 2026, 3, 20, 16, 0, 0);
        OEMessage order = OEMessageFactory.createOEMessage(23);
        order.addField(sent);
        OEFieldDateTime read = (OEFieldDateTime) received(order).findField(111);
        // Comparing getTime checks that the parsed field is the same instant as the one built from
        // its parts.
        assertEquals(sent.getTime(), read.getTime());
    }
}
