package com.rentazo.morganmarkets.json;

/**
 * The SAML token the container passes to authenticate its user.
 */
public class DirectPayloadAuthenticate {
  private String token;

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * The token itself is never printed.
   */
  @Override
  public String toString() {
    return token == null ? "no token" : "token of " + token.length() + " characters";
  }
}
