/*
 * Starts the JDK's built-in HttpServer on a free loopback port with a /details handler that stores
 * the request body and answers 200 with an empty JSON array. A RestService subclass with stubbed
 * headers and listeners posts a JSON body containing accented letters to that handler. The test
 * decodes the stored bytes as UTF-8 and expects the same text back.
 */
package com.rentazo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.crypt.CryptStore;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;

/**
 * A service posts its JSON body to an end point, here a local stand-in that keeps what it got.
 */
class RestServiceTest
{
    /**
     * The four overrides stub out what the post does not need: empty headers, no listeners, and a
     * service that reports itself as created.
     */
    private static class PostingService extends RestService
    {
        @Override
        protected HttpHeaders setHeaders(CryptStore authToken)
        {
            return new HttpHeaders();
        }

        @Override
        protected void removeEventListeners()
        {
        }

        @Override
        protected void addEventListeners()
        {
        }

        @Override
        protected boolean isServiceCreated()
        {
            return true;
        }
    }

    /**
     * An accented name reaches the end point as the same text, sent as UTF-8.
     */
    @Test
    void postSendsAccentedNamesAsUtf8() throws Exception
    {
        AtomicReference<byte[]> received = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress; a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/details", exchange ->
        {
            try (InputStream in = exchange.getRequestBody())
            {
                // The whole body is read before the reply is sent, so the stored bytes are exactly
                // those that were posted.
                received.set(in.readAllBytes());
            }
            byte[] answer = "[]".getBytes(StandardCharsets.UTF_8);
            // The length sent is the answer's byte count, here 2.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(answer);
            }
        });
        server.start();
        try
        {
            String json = "{\"name\":\"José Müller\"}";
            String url = "http://localhost:" + server.getAddress().getPort() + "/details";
            new PostingService().postHttpsURLConnection(json, url, new CryptStore("token"));
            // Decoding as UTF-8 gives back the sent text only if the body went out as UTF-8; in
            // UTF-8 the letters é and ü take two bytes each.
            assertEquals(json, new String(received.get(), StandardCharsets.UTF_8));
        }
        finally
        {
            // stop(0) shuts the server down at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }
}
