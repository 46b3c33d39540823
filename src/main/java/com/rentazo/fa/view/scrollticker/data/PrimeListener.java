/*
 * Callback contract for the priming thread, which reads the symbol list and subscribes each symbol
 * in turn.
 */
package com.rentazo.fa.view.scrollticker.data;

import java.util.List;

public interface PrimeListener {

  public List<String> getStringSymbolList();

  public List<List<Object>> getMasterFieldArray();

  public void subscribeSymbol(String symbol);
}
