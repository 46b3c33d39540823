/*
 * Picks a free port for the local HTTP server, starts it, and sends three requests with the JDK
 * HTTP client: a check that must answer with JSON, and two calls sent without their input that
 * must be refused with status 400.
 */
package com.rentazo.fa.data.localjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.html.service.RentazoHttpServer;
import com.rentazo.html.service.RentazoHttpUtil;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The local HTTP server the HTML screens call, started as the program starts it after logon.
 */
class LocalHttpHandlersTest
{
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception
    {
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void theHtmlScreensServicesAnswerOnTheLocalServer() throws Exception
    {
        // The socket only finds a free port; closing it at the end of the block releases that port
        // for the server to bind.
        try (ServerSocket free = new ServerSocket(0))
        {
            RentazoHttpUtil.setDynamicOverridePort(free.getLocalPort());
        }
        // Started after the override port is set, so the server and the URLs from getUrl use the
        // same port.
        RentazoHttpServer.initInstance();

        HttpResponse<String> check = send(HttpRequest.newBuilder(URI.create(RentazoHttpUtil.getUrl("useLocalResolveCheck"))));
        assertEquals(HttpURLConnection.HTTP_OK, check.statusCode());
        // Spaces are removed so the comparison holds however the JSON is spaced.
        assertEquals("{\"useLocalResolveCheck\":true}", check.body().replace(" ", ""));

        HttpResponse<String> noSymbol = send(HttpRequest.newBuilder(URI.create(RentazoHttpUtil.getUrl("resolveSymbol"))));
        assertEquals(HttpURLConnection.HTTP_BAD_REQUEST, noSymbol.statusCode());

        // An empty POST body to stream must be refused with 400 and a message that names the
        // request body.
        HttpResponse<String> noStream = send(HttpRequest.newBuilder(URI.create(RentazoHttpUtil.getUrl("stream")))
                .POST(HttpRequest.BodyPublishers.noBody()));
        assertEquals(HttpURLConnection.HTTP_BAD_REQUEST, noStream.statusCode());
        assertTrue(noStream.body().contains("request body"), noStream.body());
    }
}
