/*
 * Runs a symbol-list subscription off the Swing event thread and hands the results back through an
 * overridable callback. subscribe() builds a SymbolImport from the given strings, sets its
 * timeouts and starts the worker. doInBackground() then calls subscribeAll() on a worker thread,
 * and done() passes the results and an error code to symbolDataComplete(). unsubscribe() acts on
 * the same SymbolImport, so once dispose() clears the fields it does nothing.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.symbol.util.SymbolImport;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

public class NBasketSymbolListSubscribeWorker extends SwingWorker<List<SymbolData>, Object> {

  private List<String>     symbolSubscribeStrings = null;
  private SymbolImport symbolSubscribeManager = null;
  private List<SymbolData> symbolDataResults   = null;
  private int              errorCode           = 0;

  public NBasketSymbolListSubscribeWorker(List<String> symbolSubscribeStrings) {
    this.symbolSubscribeStrings = symbolSubscribeStrings;
  }

  /**
   * A SwingWorker runs only once, so only the first call starts it. If building or configuring the
   * SymbolImport throws, errorCode becomes -1 and done() is called directly on the calling thread,
   * so the callback still fires with an empty list.
   */
  public void subscribe() {
    try {
      symbolSubscribeManager = new SymbolImport(symbolSubscribeStrings);

      //ensure a timeout so the application doesn't hang
      symbolSubscribeManager.setSubscribeTimeout(6000l); //wait 6 seconds for the subscription to complete
      symbolSubscribeManager.setUnsubscribeTimeout(3000l); //wait 3 seconds for unsubscribe to complete

      this.execute();

    } catch (Exception e) {
      StringOut.printException(e);
      errorCode = -1;
      done();
    }
  }

  public void unsubscribe() {
    try {
      if (symbolSubscribeManager != null) {
        symbolSubscribeManager.unsubscribe();
      }
    } catch (Exception e) {
      StringOut.printException(e);
    }
  }

  public void dispose() {
    symbolSubscribeStrings = null;
    symbolSubscribeManager = null;
    symbolDataResults = null;
  }

  /**
   * Subclasses override this hook. errorCode is 0 on success and -1 when setup or subscribeAll()
   * threw, and sd is never null.
   */
  public void symbolDataComplete(List<SymbolData> sd, int errorCode) {
    //override
  }

  @Override
  protected void done() {
    if (symbolDataResults == null) {
      symbolDataResults = new ArrayList<SymbolData>();
    }

    symbolDataComplete(symbolDataResults, errorCode);
  }

  @Override
  protected List<SymbolData> doInBackground() throws Exception {
    try {
      StringOut.println("Subscribing to symbol list START");
      symbolDataResults = symbolSubscribeManager.subscribeAll();
      StringOut.println("Subscribing to symbol list DONE");
    } catch (Exception e) {
      StringOut.printException(e);
      errorCode = -1;
    }

    return symbolDataResults;
  }
}
