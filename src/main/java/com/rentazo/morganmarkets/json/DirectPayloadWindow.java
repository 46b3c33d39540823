/*
 * Describes a window by name, with an optional list name and list of symbols, on top of its own
 * symbol fields. The symbol list exists only after setSymbolList or the list constructor.
 */
package com.rentazo.morganmarkets.json;

import java.util.ArrayList;
import java.util.List;

public class DirectPayloadWindow extends DirectSymbolPayload {
  private String name;
  private String listName;
  /**
   * Stays null under the first three constructors until setSymbolList is called.
   */
  private List<DirectSymbolPayload> symbolList;

  public DirectPayloadWindow() {
    super();
  }


  public DirectPayloadWindow(String name) {
    super();
    this.name = name;
  }

  public DirectPayloadWindow(String name, String symbol, String exchange) {
    super(symbol, exchange);
    this.name = name;
  }

  /**
   * Uses the empty parent constructor, so the window's own symbol and exchange stay null.
   */
  public DirectPayloadWindow(String name, String listName, DirectSymbolPayload[] symbolList) {
    this.name = name;
    this.listName = listName;
    setSymbolList(symbolList);
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    // Shows only symbol, exchange and name; listName and the symbol list are left out.
    return super.toString() + ", name=" + name;
  }


  public String getListName() {
    return listName;
  }


  public void setListName(String listName) {
    this.listName = listName;
  }

  public void setSymbolList(DirectSymbolPayload[] symbolList) {
    // Replaces any earlier list with a new list of the array's items; a null array throws
    // NullPointerException.
    this.symbolList = new ArrayList<>();
    for (DirectSymbolPayload symbol : symbolList) {
      this.symbolList.add(symbol);
    }
  }


  public List<DirectSymbolPayload> getSymbolList() {
    return symbolList;
  }

}
