/*
 * Runs a single shared client that connects over TCP to a JSON service, turns incoming lines into
 * DirectMessage objects, passes each to the inherited handleMessage and writes replies back as one
 * JSON line each. getInstance starts a background thread once; that thread loops through connect,
 * read until the stream ends, close, then wait RECONNECT_TIME, for as long as the started flag
 * stays set. The socket, in and out fields are filled by connectToServer on that thread and read
 * by sendResponse from whichever thread replies. stop clears the flag, interrupts the thread and
 * closes the connection, which also ends a blocked read.
 */
package com.rentazo.morganmarkets.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.morganmarkets.json.DirectMessage;
import com.rentazo.util.StringOut;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

public class MorganMarketsSocketClient extends MorganMarketsClientBase {
  private static final String DEFAULT_HOST = "127.0.0.1";

  private static final int DEFAULT_PORT = 9000;

  /**
   * Milliseconds passed to Thread.sleep, so 60000 is a 60 second wait before each reconnect
   * attempt.
   */
  private static final int RECONNECT_TIME = 60000;

  private static final String CLOSE_REQUEST_TYPE = "rentazoCloseRequest";

  /**
   * Built eagerly when the class loads; the constructor is package-private, so other code goes
   * through getInstance.
   */
  private static MorganMarketsSocketClient client = new MorganMarketsSocketClient();

  /**
   * Starts the reader thread if it is not running, then returns the shared client even if the
   * connection is not up yet.
   */
  public static MorganMarketsSocketClient getInstance() {
    if (!client.isRunning()) client.start();
    return client;
  }

  private int port;
  private String host;
  private AtomicBoolean started = new AtomicBoolean(false);
  private Thread thread;
  private Socket socket;
  private PrintWriter out;
  private BufferedReader in;

  /**
   * init runs before host and port are set, so it cannot see those values.
   */
  MorganMarketsSocketClient() {
    super.init();
    port = DEFAULT_PORT;
    host = DEFAULT_HOST;
  }

  @Override
  protected void start() {
    // The compare-and-set lets exactly one caller start a thread, even when several call
    // getInstance at once.
    if (started.compareAndSet(false, true)) {
      thread = new Thread(new JSonRunnable());
      thread.setName("JPMM Direct JSon Connection");
      thread.start();
    }
  }

  @Override
  protected void stop() {
    // Clearing the flag makes the run loop exit after its current pass, and the interrupt cuts
    // short a pending sleep; closeConnection runs even when the flag was already clear.
    if (started.compareAndSet(true, false)) {
      //not really a safe method of getting the thread to stop.
      thread.interrupt();
    }
    closeConnection();
  }

  /**
   * On failure the fields keep their old values, so socket may still hold a previously closed
   * socket, which the run loop's isClosed check filters out.
   */
  private void connectToServer() {
    try {
      StringOut.println("<<MMDirect>> Trying to Connect to @ " + host + ":" + port);
      socket = new Socket(host, port);
      // Auto-flush is on, so each println in sendResponse is sent at once.
      out = new PrintWriter(socket.getOutputStream(), true);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      StringOut.println("<<MMDirect>> Connected to " + host + ":" + port);
    } catch (UnknownHostException e) {
      StringOut.println("<<MMDirect>> Unknown host " + host + " - " + e.getMessage());
    } catch (IOException e) {
      StringOut.println("<<MMDirect>> I/O error - " + e.getMessage());
    }
  }

  //here we will build a json message until it is valid - we do this since
  //a message can arrive split over several lines
  private void readFromServer() {
    String fromServer = null;
    String fullParse = null;
    try {
      while ((fromServer = in.readLine()) != null) {
        try {
          // Lines are joined with '\n' until they parse: for example '{"header":' fails as cut
          // short and is kept, then the next line '{...}}' is appended and the joined text parses.
          fullParse = (fullParse != null) ? (fullParse + '\n' + fromServer) : (fromServer);
          ObjectMapper mapper = new ObjectMapper();
          DirectMessage message = mapper.readValue(fullParse, DirectMessage.class);
          StringOut.println("<<MMDirect>> JSON recieved:\n" + fullParse);
          handleMessage(message);
          // Cleared only after a successful parse and handling, so the next message starts from
          // its own first line.
          fullParse = null;
        } catch (JsonProcessingException jsonException) {
          
          //report the parse error only when the text is not merely cut short
          //and no more input is waiting, otherwise keep adding lines to the message
          boolean cutShort = String.valueOf(jsonException.getOriginalMessage()).startsWith("Unexpected end-of-input");
          // Example: a syntax error with nothing buffered is reported and dropped, but if
          // in.ready() is true the bad text is kept and more lines are appended; text that is only
          // cut short is never dropped here.
          if (!cutShort && !in.ready()) {
            StringOut.println("<<MMDirect>> JSON Parse error: " + jsonException.getMessage());
            StringOut.println(fullParse);
            // The reply carries fixed header values because the failed text gave no correlation id
            // to echo.
            DirectMessage errorMessage = new DirectMessage();
            errorMessage.setHeader("UNKNOWN", "Unknown", "XX");
            errorMessage.setStatus("FATALERROR", jsonException.getMessage());
            sendResponse(errorMessage);
            fullParse = null;
          }
        }
      }
    } catch (IOException e) {
      // A read error, including one from a socket closed by stop, ends reading; the run loop then
      // closes and maybe reconnects.
      StringOut.println("<<MMDirect>> I/O error - " + e.getMessage());
    }
  }

  @Override
  public void sendResponse(DirectMessage response) {
    try {
      // Uses the inherited jsonObjectMapper and writes one line on the current connection.
      String responseStr = jsonObjectMapper.writeValueAsString(response);
      out.println(responseStr);
    } catch (JsonProcessingException e) {
      StringOut.println("<<MMDirect>> JSON Processing error: " + e.getMessage());
    }
  }

  /**
   * The fields are not reset to null after closing; the run loop relies on isClosed instead.
   */
  private void closeConnection() {
    try {
      StringOut.println("<<MMDirect>> Closing Connection");
      if (in != null) in.close();
      if (out != null) out.close();
      if (socket != null) socket.close();
    } catch (IOException e) {
      StringOut.printException(e);
    }
  }

  private boolean isRunning() {
    return started.get();
  }

  private class JSonRunnable implements Runnable {
    @Override
    public void run() {
      while (isRunning()) {
        connectToServer();
        // Reads only when this attempt produced an open socket, not one left over from an earlier
        // connection.
        if (socket != null && socket.isConnected() && !socket.isClosed()) {
          readFromServer();
          closeConnection();
        }

        // Skips the wait once stop has cleared the flag, so the thread can exit without sleeping
        // again.
        if (isRunning()) {
          try {
            Thread.sleep(RECONNECT_TIME);
          } catch (InterruptedException e) {
            StringOut.printException(e);
          }
        }

      }
    }
  }

}
