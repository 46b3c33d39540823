package com.rentazo.morganmarkets.client;

import com.rentazo.morganmarkets.json.DirectMessage;

/**
 * Gets each message the container sends. A listener that handles the message answers the
 * response to send back; otherwise null.
 */
public interface MorganMarketJsonRecievedListener {

  DirectMessage handleDirectMessage(DirectMessage message);
}
