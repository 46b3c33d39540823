/*
 * Keeps a quick-quote HTML view in step with a symbol text field and a portfolio subscription.
 * When the user types a symbol, the old listener is removed and a new one is registered with the
 * portfolio. When a complete-data event arrives for the subscription that is still current, on the
 * Swing thread, that data becomes the current data and is pushed to the HTML view. A symbol coming
 * from the HTML drops the subscription and is written into the field. Layout save and load store
 * the symbol under the window name plus a suffix.
 */
package com.rentazo.fa.view.quickquote.html;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.util.StringOut;

import javax.swing.SwingUtilities;

public class QuickQuoteHtmlSymbolManager implements NSymbolChangedListener, SymbolTextFieldChangedListener
{
  /**
   * Appended to the layout name, so name "QQ1" gives the key "QQ1.Symbol".
   */
  private final static String SYMBOL_LID = ".Symbol"; //$NON-NLS-1$

  private SymbolTextField symbolTextField; // The symbol text field

  private SymbolData currentSymbolData; // The symbol data loaded into the html

  /**
   * Compared by identity in the event handler to discard completions of replaced or dropped
   * subscriptions.
   */
  private SymbolData subscribedSymbolData; // The symbol data of the active subscription, complete or not

  /**
   * The subscribed string last exchanged with the HTML, compared ignoring case so the same symbol
   * is not sent twice.
   */
  private String lastSendSymbolToHtml = ""; //$NON-NLS-1$

  private QuickQuoteHtmlView view;

  private QuickQuoteHtmlPrefs prefs;

  public QuickQuoteHtmlSymbolManager(QuickQuoteHtmlView view, QuickQuoteHtmlPrefs prefs)
  {
    this.view = view;
    this.prefs = prefs;
  }

  public SymbolData getCurrentSymbolData()
  {
    return (currentSymbolData);
  }

  public void dispose()
  {
    // The listener is removed before the field is disposed; the subscription is then dropped.
    if (symbolTextField != null)
    {
      symbolTextField.removeSymbolTextFieldChangedListener(this);
      symbolTextField.dispose();
    }

    unsubscribe();
  }

  /**
   * Lazy load and return the symbol text field.
   */
  SymbolTextField getSymbolTextField()
  {
    // Built only on the first call; loadLayoutSymbol and receiveSymbolFromHtml skip the field
    // while it is still null.
    if (symbolTextField == null)
    {
      symbolTextField = new SymbolTextField();
      symbolTextField.addSymbolTextFieldChangedListener(this);
      symbolTextField.setRequestFocusEnabled(true);
      symbolTextField.setSelectAllOnFocusGained(true);
      symbolTextField.setName("field.symbol"); //$NON-NLS-1$
    }
    return (symbolTextField);
  }

  /**
   * Initial Window Non-Default Symbol support
   */
  void loadLayoutSymbol(String name, SettingsData layout)
  {
    String symbol = layout.get(name + SYMBOL_LID);

    if (layout.isLoadSymbol() && symbol != null && symbolTextField != null)
    {
      StringOut.println("QQHtml loading layout symbol: " + symbol); //$NON-NLS-1$
      symbolTextField.setText(symbol, false);
    }
  }

  void saveLayoutSymbol(String name, SettingsData layout)
  {
    // Only complete data is saved; a pending subscription leaves the layout unchanged.
    SymbolData symbolData = getCurrentSymbolData();

    if (symbolData != null)
    {
      String symbol = symbolData.getRentazoSymbol();

      if (symbol == null)
      {
        // Falls back to the subscribed string when there is no Rentazo symbol.
        symbol = symbolData.getSubscribedSymbolString();
      }

      if (symbol != null)
      {
        // The exchange code is added so the saved string carries the exchange along with the
        // symbol.
        SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
        symbologyInfo.setExchangeCode(symbolData.getExchangeInt());
        symbol = symbologyInfo.getSubscribedString();
        layout.put(name + SYMBOL_LID, symbol);
      }
    }
  }

  void receiveSymbolFromHtml(final String symbol)
  {
    // Runs even for a null or empty symbol, so such input from the HTML clears the current data.
    unsubscribe();

    if (symbol != null && !symbol.isEmpty())
    {
      StringOut.println("QQHtml received symbol from Html: " + symbol); //$NON-NLS-1$

      // Recording it here means a later send with the same subscribed string (ignoring case) is
      // skipped rather than echoed back.
      lastSendSymbolToHtml = symbol;

      // The field update is deferred to the Swing thread; the null check runs there too.
      SwingUtilities.invokeLater(() -> {
        if (symbolTextField != null)
        {
          symbolTextField.setText(symbol, false);
        }
      });
    }
  }

  void sendSymbolToHtml(SymbolData symbolData)
  {
    if (symbolData != null)
    {
      SymbologyInfo symbologyInfo = new SymbologyInfo(symbolData.getRentazoSymbol());
      symbologyInfo.setExchangeCode(symbolData.getExchangeInt());

      String symbol = symbologyInfo.getSubscribedString();
      if (!lastSendSymbolToHtml.equalsIgnoreCase(symbol))
      {
        lastSendSymbolToHtml = symbol;

        StringOut.println("QQHtml sending symbol to Html: " + symbol); //$NON-NLS-1$

        view.sendSymbolToHtml(symbolData);

        // The title is refreshed only when a different symbol was actually sent.
        view.updateTitle();
      }
    }
    else
    {
      // Null data resets the marker, so the next non-null symbol is always sent.
      lastSendSymbolToHtml = ""; //$NON-NLS-1$
    }
  }

  private void unsubscribe()
  {
    SymbolData sd = currentSymbolData;

    // Both fields are cleared first, so a completion that arrives later fails the identity check.
    currentSymbolData = null;
    subscribedSymbolData = null;

    if (sd != null)
    {
      StringOut.println("QQHtml unsubscribing: " + sd); //$NON-NLS-1$

      UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
    }
  }

  private void subscribe(String inSymbol)
  {
    // The old subscription is dropped even when the new text is null or empty, so clearing the
    // field clears the data.
    unsubscribe();

    StringOut.println("QQHtml subscribing: " + inSymbol); //$NON-NLS-1$

    if (inSymbol != null && !inSymbol.isEmpty())
    {
      String symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(inSymbol);

      SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);

      // The returned data may still be incomplete; it only becomes current when the completion
      // event for it arrives.
      subscribedSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
    }
  }

  /**
   * On receipt of a symbol change from the symbol text field. User has typed a symbol.
   */
  @Override
  public void symbolChanged(String symbol)
  {
    StringOut.println("QQHtml symbolChanged: " + symbol); //$NON-NLS-1$

    subscribe(symbol);
  }

  /**
   * On receipt of a target change from the symbol text field. Ignored.
   */
  @Override
  public void targetChanged(NTarget newTarget)
  {
  }

  @Override
  public int getChangeTypeMask()
  {
    // Returns 1, the same value the event handler tests event types against.
    return 1;
  }

  /**
   * On receipt of an complete valid symbol data.
   */
  @Override
  public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
  {
    // Events of any other type are ignored.
    if (event.getType() == 1)
    {
      SwingUtilities.invokeLater(() -> {
        SymbolData sd = event.getSymbolData();

        // A mismatch removes this listener from the stale data and leaves the current data
        // untouched.
        if (sd != subscribedSymbolData)
        {
          // Completion of a subscription that has since been replaced or dropped.
          if (sd != null)
          {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
          }
          return;
        }

        currentSymbolData = sd;

        StringOut.println("QQHtml symbol complete: " + symbologyInfo.getOriginalString()); //$NON-NLS-1$

        sendSymbolToHtml(sd);
      });
    }
  }
}
