/*
 * Refresh progress callbacks: begin with a total, then updates, then end.
 */
package com.rentazo.fa.view.ioi;

public interface IOIStatusListener {
  public void refreshBegin(int totalSymbols);

  public void refreshUpdate(int processedSymbol);

  public void refreshEnd();

}
