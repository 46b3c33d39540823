/*
 * Background thread that walks the listener's symbol list, subscribing one symbol every 100 ms,
 * and marks the data primed only if it got through the whole list. Another thread stops it with
 * setPrimeThreadRunning(false), which is checked before each symbol; the flag is volatile so that
 * write is seen.
 */
package com.rentazo.fa.view.scrollticker.data;

import com.rentazo.util.StringOut;

import java.util.List;

public class PrimeTickerDataThread extends Thread {

  public PrimeTickerDataThread(PrimeListener primeListener) {
    super("Prime Ticker Data Thread");
    this.primeListener = primeListener;
  }

  public void setPrimeThreadRunning(boolean running) {
    primeThreadRunning = running;
  }

  private void setDataPrimed(boolean primed) {
    dataPrimed = primed;
  }

  public boolean getDataPrimed() {
    return dataPrimed;
  }

  public boolean getPrimeThreadRunning() {
    return primeThreadRunning;
  }

  /**
   * Running is set to true here, so a false written before start() is overwritten and does not
   * stop the thread.
   */
  public void run() {
    List<String> stringSymbolList;
    int primeCount;

    StringOut.println("Starting ticker prime data thread.");

    primeCount = 0;
    setPrimeThreadRunning(true);

    stringSymbolList = primeListener.getStringSymbolList();
    for (String symbol : stringSymbolList) {
      if (!getPrimeThreadRunning()) {
        break;
      }

      try {
        primeListener.subscribeSymbol(symbol);
        // Throttles subscriptions; e.g. 50 symbols take about 5 seconds.
        sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
        // Restores the interrupt flag and stops looping, so dataPrimed stays false.
        Thread.currentThread().interrupt();
        break;
      }

      primeCount++;
      StringOut.println(47, "Ticker primeCount = " + primeCount + "/"
          + stringSymbolList.size() + " symbols primed");
    } // end for loop

    StringOut.println(47, "Ticker prime thread terminated.");
    // Compares against a freshly fetched list size; an early stop leaves the count short and
    // dataPrimed false.
    if (primeCount >= primeListener.getStringSymbolList().size()) {
      setDataPrimed(true);
    }
  }

  private boolean dataPrimed = false;
  private volatile boolean primeThreadRunning = false;

  private final PrimeListener primeListener;

}
