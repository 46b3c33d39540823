/*
 * Adds order details to a symbol payload: the ticket type, size, price, destination and a montage
 * flag. Every constructor passes its symbol arguments up and stores the type given.
 */
package com.rentazo.morganmarkets.json;

public class DirectPayloadTicket extends DirectSymbolPayload {
  /**
   * Set from the first argument of every constructor except the empty one; the spread subclass
   * passes "spreads" or "spreadPriceResponse".
   */
  private String type;
  private String size;
  private String price;
  private String destination;
  
  /**
   * Starts false on every new ticket.
   */
  private boolean montage = false;

  public DirectPayloadTicket() {
    super();
  }
  
  /**
   * Sets only the type, leaving all symbol fields null.
   */
  public DirectPayloadTicket(String type) {
    super();
    this.type = type;
  }

  public DirectPayloadTicket(String type, String symbol, String exchange) {
    super(symbol, exchange);
    this.type = type;
  }
  
  public DirectPayloadTicket(String type, String symbolType, String instSource, String symbol,
      String exchange) {
    super(symbolType, instSource, symbol, exchange);
    this.type = type;
  }

  public DirectPayloadTicket(String type, String symbolType, String instSource,
      String symbol, String exchange, String callPut, String expMonth,
      String strikePrice, String optionExchange, String optionType,
      String optionExerciseType) {
    super(symbolType, instSource, symbol, exchange, callPut, expMonth,
        strikePrice, optionExchange, optionType, optionExerciseType);
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getSize() {
    return size;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }

  public boolean isMontage() {
    return montage;
  }

  public void setMontage(boolean montage) {
    this.montage = montage;
  }

  @Override
  public String toString() {
    // Example: symbol "XYZ", exchange "N", type "spreads" gives "symbol=XYZ, exchange=N,
    // type=spreads".
    return super.toString() + ", type=" + type;
  }
  
}
