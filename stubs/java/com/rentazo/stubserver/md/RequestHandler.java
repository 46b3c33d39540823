/*
 * Part of the stand-in for the market-data ("authentication") server; see MarketDataServer.
 */
package com.rentazo.stubserver.md;

import java.io.IOException;

/**
 * Answers the client's requests of one (group, message), registered with
 * MarketDataServer.register. Runs on the reading thread of the connection the request came in
 * on; it answers with Session.reply, or sends nothing where the client waits for nothing.
 */
public interface RequestHandler
{
    void handle(Session session, Request request) throws IOException;
}
