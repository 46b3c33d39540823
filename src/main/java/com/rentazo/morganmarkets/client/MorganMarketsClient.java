package com.rentazo.morganmarkets.client;

/**
 * Hands out the running connection to the Morgan Markets container.
 */
public class MorganMarketsClient {

  private MorganMarketsClient() {
  }

  /**
   * The socket connection, started on first use.
   */
  public static MorganMarketsClientBase getInstance() {
    return MorganMarketsSocketClient.getInstance();
  }
}
