/*
 * Looks up spread objects in a Hashtable whose keys join two contract symbols with a hyphen.
 */
package com.rentazo.fa.view.future.spreads;

import java.util.Hashtable;

public class FutureCalendarSpreads {

  Hashtable<String, Object> spreads = new Hashtable<String, Object>();

  /**
   * Constructor for FutureCalendarSpreads.
   */
  public FutureCalendarSpreads() {

    super();

  }

  public Object getSpread(String contractSymbol1, String contractSymbol2) {

    // Argument order matters, since swapped symbols form a different key; a missing key yields
    // null.
    String key = contractSymbol1 + "-" + contractSymbol2;
    return spreads.get(key);

  }

}
