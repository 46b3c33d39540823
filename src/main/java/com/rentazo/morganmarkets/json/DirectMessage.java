/*
 * Wraps one message as a header plus an optional payload, and adds a handled flag that is not part
 * of the JSON. Headers set here are always freshly built from the given values, and buildResponse
 * starts a reply that echoes a request's id, type and version.
 */
package com.rentazo.morganmarkets.json;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class DirectMessage {
  private DirectHeader header;
  private DirectPayload payload;
  /**
   * Excluded from JSON in both directions, so it stays false on every parsed message until code
   * sets it.
   */
  @JsonIgnore
  private boolean handled = false;

  public DirectHeader getHeader() {
    return header;
  }

  public DirectPayload getPayload() {
    return payload;
  }

  @Override
  public String toString() {
    if (payload == null) {
      return String.valueOf(header);
    }
    return String.valueOf(header) + " {" + payload.toString() + "}";
  }

  /**
   * Copies id, type, version, status and message into a new header; the cookie is not carried
   * over, and a null argument leaves the current header in place.
   */
  public void setHeader(DirectHeader header) {
    if (header != null) {
      this.setHeader(header.getCorrelationId(), header.getType(), header.getVersion(), header.getStatus(),
          header.getStatusMessage());
    }
  }

  public void setPayload(DirectPayload payload) {
    this.payload = payload;
  }

  public void setHeader(String correlationId, String type, String version) {
    header = new DirectHeader(correlationId, type, version);
  }

  public void setHeader(String correlationId, String type, String version, String status, String statusMessage) {
    header = new DirectHeader(correlationId, type, version, status, statusMessage);
  }

  /**
   * Does nothing when no header is set yet, so set the header first.
   */
  public void setStatus(String status, String statusMessage) {
    if (header != null) {
      header.setStatus(status);
      header.setStatusMessage(statusMessage);
    }
  }

  /**
   * Creates the payload on first use; a spread ticket lands in the spread slot, not the ticket
   * slot.
   */
  public void addPayload(DirectPayloadTicket directPayloadTicket) {
    if (payload == null) {
      payload = new DirectPayload();
    }
    payload.setTicket(directPayloadTicket);
  }

  public void addEmptyPayload() {
    if (payload == null) {
      payload = new DirectPayload();
    }
  }

  public boolean isHandled() {
    return handled;
  }

  public void setHandled(boolean handled) {
    this.handled = handled;
  }

  /**
   * Copies only correlation id, type and version, so the reply starts without status or cookie; a
   * null request gives a message with no header.
   */
  public static DirectMessage buildResponse(DirectMessage directMessage) {
    DirectMessage message = new DirectMessage();
    if (directMessage != null) {
      DirectHeader header = directMessage.getHeader();
      message.setHeader(header.getCorrelationId(), header.getType(), header.getVersion());
    }
    return message;
  }
}
