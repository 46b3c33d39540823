/*
 * Extends a ticket for a spread with a multiplier, a list of legs and a spreadLMTPrice result.
 * Request constructors set the ticket type to "spreads"; the response constructor uses
 * "spreadPriceResponse" and carries the price. Every constructor creates the leg list, so it is
 * never null after construction.
 */
package com.rentazo.morganmarkets.json;

import java.util.ArrayList;
import java.util.List;

public class DirectPayloadSpreadTicket extends DirectPayloadTicket {
  private static final String SPREADS_TYPE = "spreads";
  private static final String SPREADS_LIMIT_TYPE = "spreadPriceResponse";

  private int multiplier;
  private List<DirectPayloadSpreadLeg> legSymbols;
  
  //output
  private String spreadLMTPrice;

  public DirectPayloadSpreadTicket() {
    super(SPREADS_TYPE);
    // A spread built with no arguments starts with a multiplier of 1.
    multiplier = 1;
    legSymbols = new ArrayList<DirectPayloadSpreadLeg>();
  }
  
  //response constructor
  public DirectPayloadSpreadTicket(int multiplier, String spreadLMTPrice) {
    super(SPREADS_LIMIT_TYPE);
    this.multiplier = multiplier;
    this.spreadLMTPrice = spreadLMTPrice;
    legSymbols = new ArrayList<DirectPayloadSpreadLeg>();
  }

  public DirectPayloadSpreadTicket(int multiplier) {
    super(SPREADS_TYPE);
    this.multiplier = multiplier;
    legSymbols = new ArrayList<DirectPayloadSpreadLeg>();
  }

  public DirectPayloadSpreadTicket(String symbol, String exchange, int multiplier) {
    super(SPREADS_TYPE, symbol, exchange);   
    this.multiplier = multiplier;
    legSymbols = new ArrayList<DirectPayloadSpreadLeg>();
  }
  
  public DirectPayloadSpreadTicket(String symbolType, String instSource, String symbol, String exchange, int multiplier) {
    super(SPREADS_TYPE, symbolType, instSource, symbol, exchange);
    this.multiplier = multiplier;
    legSymbols = new ArrayList<DirectPayloadSpreadLeg>();
  }
  
  //Constructor that contructs the legs
  public DirectPayloadSpreadTicket(String symbolType, String instSource, String symbol, String exchange, int multiplier, DirectPayloadSpreadLeg[] legSymbols) {
    super(SPREADS_TYPE, symbolType, instSource, symbol, exchange);
    this.multiplier = multiplier;
    this.legSymbols = new ArrayList<DirectPayloadSpreadLeg>(); 
    for (DirectPayloadSpreadLeg leg : legSymbols) {
      this.legSymbols.add(leg);
    }
  }

 //This constructor doesn't set any spread legs
  public DirectPayloadSpreadTicket(String symbolType, String instSource,
      String symbol, String exchange, String callPut, String expMonth, String strikePrice,
      String optionExchange, String optionType, String optionExerciseType, int multiplier) {
    // Fills the option fields of the symbol part and leaves the leg list empty; add legs with
    // addSpreadLeg or setLegSymbols.
    super(SPREADS_TYPE, symbolType, instSource, symbol, exchange, callPut, expMonth, strikePrice,
        optionExchange, optionType, optionExerciseType);

    this.multiplier = multiplier;
    this.legSymbols = new ArrayList<DirectPayloadSpreadLeg>(); 
  }

  public int getMultiplier() {
    return multiplier;
  }

  public void setMultiplier(int multiplier) {
    this.multiplier = multiplier;
  }

  /**
   * Returns the live list, so changes made by callers change this ticket.
   */
  public List<DirectPayloadSpreadLeg> getLegSymbols() {
    return legSymbols;
  }

  /**
   * Clears the current legs before adding the array's, so the call replaces rather than appends; a
   * null array throws after the clear.
   */
  public void setLegSymbols(DirectPayloadSpreadLeg[] legSymbols) {
    this.legSymbols.clear();
    for (DirectPayloadSpreadLeg leg : legSymbols) {
      this.legSymbols.add(leg);
    }
  }

  /**
   * Appends without checking for duplicates or null legs.
   */
  public void addSpreadLeg(DirectPayloadSpreadLeg leg) {
    this.legSymbols.add(leg);
  }


  public String getSpreadLMTPrice() {
    return spreadLMTPrice;
  }

  public void setSpreadLMTPrice(String spreadLMTPrice) {
    this.spreadLMTPrice = spreadLMTPrice;
  }
  
  
}
