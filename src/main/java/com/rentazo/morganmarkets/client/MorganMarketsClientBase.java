package com.rentazo.morganmarkets.client;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.morganmarkets.json.DirectMessage;
import com.rentazo.util.StringOut;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A connection to the Morgan Markets container that exchanges JSON DirectMessages. Each message
 * received goes to the listeners in the order they were added; the first that answers it has its
 * response sent back. A message no listener handles gets a FAILED response.
 */
public abstract class MorganMarketsClientBase {

  protected ObjectMapper jsonObjectMapper;

  private final List<MorganMarketJsonRecievedListener> listeners = new CopyOnWriteArrayList<MorganMarketJsonRecievedListener>();

  protected void init() {
    jsonObjectMapper = new ObjectMapper();
    jsonObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
  }

  protected abstract void start();

  protected abstract void stop();

  public abstract void sendResponse(DirectMessage response);

  /**
   * Closes the connection and forgets the listeners.
   */
  public void dispose() {
    stop();
    listeners.clear();
  }

  public void addListener(MorganMarketJsonRecievedListener listener) {
    listeners.add(listener);
  }

  public void removeListener(MorganMarketJsonRecievedListener listener) {
    listeners.remove(listener);
  }

  protected void handleMessage(DirectMessage message) {
    for (MorganMarketJsonRecievedListener listener : listeners) {
      DirectMessage response;
      try {
        response = listener.handleDirectMessage(message);
      } catch (RuntimeException e) {
        StringOut.printException(e);
        continue;
      }
      if (response != null) {
        message.setHandled(true);
        sendResponse(response);
        return;
      }
    }
    if (message.getHeader() != null) {
      DirectMessage response = DirectMessage.buildResponse(message);
      response.setStatus("FAILED", "Request not handled");
      sendResponse(response);
    }
  }
}
