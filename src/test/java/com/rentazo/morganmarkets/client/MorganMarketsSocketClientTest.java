/*
 * Plays the container side on loopback port 9000 and accepts the client's connection. It writes
 * one JSON message split over two lines, with a half-second pause between them. The client's
 * listener completes a future, and the test waits up to 5 seconds for a message with correlation
 * id 7.
 */
package com.rentazo.morganmarkets.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.morganmarkets.json.DirectMessage;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The connection to the Morgan Markets container, with this test as the container on the client's
 * port.
 */
class MorganMarketsSocketClientTest {

  @Test
  void aMessageWhoseSecondLineComesLaterStillArrives() throws Exception {
    CompletableFuture<DirectMessage> received = new CompletableFuture<>();
    MorganMarketsSocketClient client = new MorganMarketsSocketClient();
    client.addListener(message -> {
      received.complete(message);
      return null;
    });
    // The server socket is opened before client.start() so that something is listening on port
    // 9000 when the client connects; a backlog of 1 is enough for one connection.
    try (ServerSocket container = new ServerSocket(9000, 1, InetAddress.getLoopbackAddress())) {
      client.start();
      // The PrintWriter flushes on each println, so each half goes out at once.
      try (Socket socket = container.accept(); PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
        out.println("{\"header\":{\"correlationId\":\"7\",\"type\":\"openWindow\",");
        // The pause makes the first half arrive on its own, so the client must wait for the rest
        // of the message.
        Thread.sleep(500);
        out.println("\"version\":\"1\"}}");
        assertEquals("7", received.get(5, TimeUnit.SECONDS).getHeader().getCorrelationId());
      }
    } finally {
      // The client is stopped even if the socket work or the assertion fails.
      client.stop();
    }
  }
}
