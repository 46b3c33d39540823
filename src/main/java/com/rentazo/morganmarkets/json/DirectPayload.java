/*
 * Holds one slot for each kind of payload: ticket, spread, window, subscribe and token. setTicket
 * picks the ticket or spread slot by the argument's runtime class. toString lists only the ticket,
 * window and token slots, one tab-indented line each.
 */
package com.rentazo.morganmarkets.json;

public class DirectPayload {
  private DirectPayloadTicket ticket;
  private DirectPayloadSpreadTicket spread;
  private DirectPayloadWindow window;
  private DirectPayloadSubscribe subscribe;
  private DirectPayloadAuthenticate samlToken;

  public DirectPayloadTicket getTicket() {
    return ticket;
  }

  public void setTicket(DirectPayloadTicket directPayloadTicket) {
    // The other slot stays as it was; a null argument fails the instanceof test and clears ticket.
    if (directPayloadTicket instanceof DirectPayloadSpreadTicket) {
      spread = (DirectPayloadSpreadTicket) directPayloadTicket;
    } else {
      ticket = directPayloadTicket;
    }
  }

  public DirectPayloadSpreadTicket getSpread() {
    return spread;
  }

  public void setSpread(DirectPayloadSpreadTicket spread) {
    this.spread = spread;
  }

  public DirectPayloadWindow getWindow() {
    return window;
  }

  public void setWindow(DirectPayloadWindow window) {
    this.window = window;
  }

  public DirectPayloadSubscribe getSubscribe() {
    return subscribe;
  }

  public void setSubscribe(DirectPayloadSubscribe subscribe) {
    this.subscribe = subscribe;
  }

  public DirectPayloadAuthenticate getSamlToken() {
    return samlToken;
  }

  public void setSamlToken(DirectPayloadAuthenticate samlToken) {
    this.samlToken = samlToken;
  }

  @Override
  public String toString() {
    // Example: only a window with symbol "XYZ", exchange "N" and name "W" gives
    // "\twindow:symbol=XYZ, exchange=N, name=W\n"; with every listed slot empty the result is "".
    StringBuilder builder = new StringBuilder();
    if (ticket != null) {
      builder.append("\tticket:").append(ticket.toString()).append("\n");
    }
    if (window != null) {
      builder.append("\twindow:").append(window.toString()).append("\n");
    }
    if (samlToken != null) {
      builder.append("\tsamlToken:").append(samlToken.toString()).append("\n");
    }
    return builder.toString();
  }
  
  
}
