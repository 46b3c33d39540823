/*
 * Asks for a stream of quotes on a symbol, with an on/off flag and an interval, and holds the
 * last, bid, ask and volume values as strings. The subscribe flag starts true and the interval
 * starts at 500.
 */
package com.rentazo.morganmarkets.json;

public class DirectPayloadSubscribe extends DirectSymbolPayload {
  private boolean subscribe = true;
  /**
   * The 500 default is not checked here; only setInterval applies the lower bound.
   */
  private int interval = 500;

  private String last;
  private String bid;
  private String ask;
  private String volume;

  public DirectPayloadSubscribe() {
    super();
  }

  public DirectPayloadSubscribe(String symbol, String exchange) {
    super(symbol, exchange);
  }
  
  public DirectPayloadSubscribe(String symbolType, String instSource, String symbol,
      String exchange) {
    super(symbolType, instSource, symbol, exchange);
  }

  public DirectPayloadSubscribe(String symbolType, String instSource,
      String symbol, String exchange, String callPut, String expMonth,
      String strikePrice, String optionExchange, String optionType,
      String optionExerciseType) {
    super(symbolType, instSource, symbol, exchange, callPut, expMonth,
        strikePrice, optionExchange, optionType, optionExerciseType);
  }

  public boolean isSubscribe() {
    return subscribe;
  }
  
  public void setSubscribe(boolean subscribe) {
    this.subscribe = subscribe;
  }

  public int getInterval() {
    return interval;
  }

  //the interval is never set below 250
  public void setInterval(int interval) {
    // Example: setInterval(100) stores 250, while setInterval(1000) stores 1000.
    this.interval = Math.max(interval, 250);
  }

  public String getLast() {
    return last;
  }

  public void setLast(String last) {
    this.last = last;
  }

  public String getBid() {
    return bid;
  }

  public void setBid(String bid) {
    this.bid = bid;
  }

  public String getAsk() {
    return ask;
  }

  public void setAsk(String ask) {
    this.ask = ask;
  }

  public String getVolume() {
    return volume;
  }

  public void setVolume(String volume) {
    this.volume = volume;
  }

  
}
