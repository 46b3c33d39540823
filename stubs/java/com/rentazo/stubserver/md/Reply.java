/*
 * Part of the stand-in market-data server (see MarketDataServer). The answer to one request: an
 * error code (0 for success) and the body of the reply.
 */
package com.rentazo.stubserver.md;

final class Reply
{
    final int error;
    final byte[] body;

    private Reply(int error, byte[] body)
    {
        this.error = error;
        this.body = body;
    }

    static Reply of(byte[] body)
    {
        return new Reply(0, body);
    }

    static Reply error(int error)
    {
        return new Reply(error, new byte[0]);
    }
}
