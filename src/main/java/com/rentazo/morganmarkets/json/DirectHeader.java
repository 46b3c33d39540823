/*
 * Holds the header of a message: the type, correlation id and version are fixed when it is built,
 * while status, status message and cookie can be set later. toString shows the filled-in fields
 * with placeholders for a missing id or version.
 */
package com.rentazo.morganmarkets.json;

public class DirectHeader {
  private String cookie;
  private String type;
  private String correlationId;
  private String version;
  private String status;
  private String statusMessage;

  public DirectHeader() {
    super();
  }

  /**
   * Builds a header without status, as used when a response is started.
   */
  public DirectHeader(String correlationId, String type, String version) {
    this.correlationId = correlationId;
    this.type = type;
    this.version = version;
  }
  
  public DirectHeader(String correlationId, String type, String version, String status, String statusMessage) {
    this.correlationId = correlationId;
    this.type = type;
    this.version = version;
    this.status = status;
    this.statusMessage = statusMessage;
  }

  public String getCookie() {
    return cookie;
  }

  public void setCookie(String cookie) {
    this.cookie = cookie;
  }

  public String getType() {
    return type;
  }

  public String getCorrelationId() {
    return correlationId;
  }

  public String getVersion() {
    return version;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public void setStatusMessage(String statusMessage) {
    this.statusMessage = statusMessage;
  }
  
  @Override
  public String toString() {
    // Example: type "quote", id null, version "1", status "OK", no message gives "quote@(id) v1 -
    // OK"; a null type prints as "null".
    String id = correlationId;
    if (id == null) {
      id = "(id)";
    }
    String vers = version;
    if (vers == null) {
      vers = "(none)";
    }
    
    if (status == null) {
      return type + "@" + id + " v" + vers;
    }
    if (statusMessage == null) {
      return type + "@" + id + " v" + vers + " - " + status;
    }
    return type + "@" + id + " v" + vers + " - " + status + ": " + statusMessage;
  }
}
