/*
 * Part of the stand-in for the market-data ("authentication") server; see MarketDataServer.
 */
package com.rentazo.stubserver.md;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The client's address test (Help > IP Addresses Test, also run after the logon): asked for the
 * addresses it must be able to reach (480), the stand-in names its own, this machine at the port
 * it listens on; the client connects to each and reports whether all of them answered (550).
 */
final class AddressTest
{
    private AddressTest()
    {
    }

    static void register(MarketDataServer server)
    {
        server.register(10, 480, AddressTest::addresses);
        server.register(10, 550, AddressTest::result);
    }

    /**
     * Reply: start (1015, the number of addresses), then per address its name (1016) and its
     * host:port (1017), both NUL-terminated, and stop (1018).
     */
    private static void addresses(Session session, Request request) throws IOException
    {
        Session.Body body = new Session.Body().putField(1015, new byte[] { 1 });
        putText(body, 1016, "market data");
        putText(body, 1017, "localhost:" + session.getServer().getPort());
        session.reply(request, body.putField(1018, new byte[0]).toBytes());
    }

    private static void putText(Session.Body body, int fid, String text)
    {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        body.putInt(fid).putInt(bytes.length + 1).putBytes(bytes).putByte(0);
    }

    /**
     * Data: user, domain and the test's name, NUL-terminated, then 0 when every address answered.
     * The client waits for no reply.
     */
    private static void result(Session session, Request request)
    {
        ByteBuffer data = request.getBuffer();
        String user = Request.readCString(data);
        String domain = Request.readCString(data);
        Request.readCString(data);
        boolean passed = data.remaining() >= 4 && data.getInt() == 0;
        session.getServer().log("address test for " + user + "@" + domain + (passed ? " passed" : " failed"));
    }
}
