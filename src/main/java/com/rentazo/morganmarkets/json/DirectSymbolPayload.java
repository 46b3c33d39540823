/*
 * Serves as the base for payloads that name an instrument: symbol type, source, symbol and
 * exchange, plus fields used only for options. The ticket, subscribe and window classes build on
 * it through its constructors, which fill more fields at each step. toString shows just the symbol
 * and exchange.
 */
package com.rentazo.morganmarkets.json;

public class DirectSymbolPayload {
  private String symbolType;
  private String instSource;
  private String symbol;
  private String exchange;

  //Options only
  private String callPut;
  private String expMonth;
  private String strikePrice;
  private String optionExchange;
  private String optionType;
  private String optionExerciseType;

  /**
   * Leaves every field null.
   */
  public DirectSymbolPayload() {
    super();
  }

  /**
   * Sets only symbol and exchange; symbol type and source stay null.
   */
  public DirectSymbolPayload(String symbol, String exchange) {
    this.symbol = symbol;
    this.exchange = exchange;
  }
  
  public DirectSymbolPayload(String symbolType, String instSource, String symbol,
      String exchange) {
    this.symbolType = symbolType;
    this.instSource = instSource;
    this.symbol = symbol;
    this.exchange = exchange;
  }


  /**
   * Symbol type and source go through their setters, while the rest are assigned directly; the
   * subclasses shown do not override those setters.
   */
  public DirectSymbolPayload(String symbolType, String instSource, String symbol,
      String exchange, String callPut, String expMonth,
      String strikePrice, String optionExchange, String optionType,
      String optionExerciseType) {
    
    this.setSymbolType(symbolType);
    this.setInstSource(instSource);
    this.symbol = symbol;
    this.exchange = exchange;
    this.callPut = callPut;
    this.expMonth = expMonth;
    this.strikePrice = strikePrice;
    this.optionExchange = optionExchange;
    this.optionType = optionType;
    this.optionExerciseType = optionExerciseType;
  }

  public String getInstSource() {
    return instSource;
  }

  public void setInstSource(String instSource) {
    this.instSource = instSource;
  }

  public String getSymbolType() {
    return symbolType;
  }

  public void setSymbolType(String symbolType) {
    this.symbolType = symbolType;
  }

  public String getSymbol() {
    return symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }


  public String getExchange() {
    return exchange;
  }


  public void setExchange(String exchange) {
    this.exchange = exchange;
  }


  @Override
  public String toString() {
    // Example: symbol "XYZ" with a null exchange gives "symbol=XYZ, exchange=null".
    return "symbol=" + symbol + ", exchange=" + exchange;
  }

  public String getCallPut() {
    return callPut;
  }

  public void setCallPut(String callPut) {
    this.callPut = callPut;
  }

  public String getExpMonth() {
    return expMonth;
  }

  public void setExpMonth(String expMonth) {
    this.expMonth = expMonth;
  }

  public String getStrikePrice() {
    return strikePrice;
  }

  public void setStrikePrice(String strikePrice) {
    this.strikePrice = strikePrice;
  }

  public String getOptionExchange() {
    return optionExchange;
  }

  public void setOptionExchange(String optionExchange) {
    this.optionExchange = optionExchange;
  }

  public String getOptionType() {
    return optionType;
  }

  public void setOptionType(String optionType) {
    this.optionType = optionType;
  }

  public String getOptionExerciseType() {
    return optionExerciseType;
  }

  public void setOptionExerciseType(String optionExerciseType) {
    this.optionExerciseType = optionExerciseType;
  }

}
