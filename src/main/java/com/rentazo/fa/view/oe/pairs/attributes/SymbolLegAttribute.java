/*
 * Keeps the symbol of one pairs leg and a market-data subscription for it in step with that value.
 * A String passed to setValue is compared with the old value by subscribe string. On a change the
 * old subscription is dropped, the string is stored, and the new symbol is either sent to the
 * server for an exchange-list request or subscribed at once through updateItem, which registers
 * this object as a symbol-changed listener. symbolChanged stores the SymbolData the portfolio
 * delivers and, on the Swing thread, makes it the value through run. symbolSubscribedCalled pairs
 * notifySymbolSubscribed with notifySymbolUnsubscribed, so yield consumers are added and removed
 * once per subscription.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mlsyield.MLSYieldAD;
import com.rentazo.fa.data.mlsyield.MLSYieldCTDBondAD;
import com.rentazo.fa.data.mlsyield.MLSYieldCollection;
import com.rentazo.fa.data.mlsyield.MLSYieldProvider;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.table.SymbolRenditor;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SymbolLegAttribute extends PairsLegAttribute implements NSymbolChangedListener, Runnable, SymbolExchangeReplyListener {
  public static final String NAME = IdeaLinkBundleFactory.getString("PAIRS_SymbolAttributeName");

  private Component parentComp;

  /**
   * Set from portfolio events or from a SymbolData passed to setValue; requestedSymbolData instead
   * holds what addSymbolChangedListener returned, so a subscription still waiting for data can be
   * dropped.
   */
  SymbolData subscribedSymbolData = null;
  SymbolData requestedSymbolData = null;
  /**
   * Reset by updateItem and flipped by compareAndSet, so the yield setup and teardown each run
   * once per subscription.
   */
  AtomicBoolean symbolSubscribedCalled = new AtomicBoolean(false);
  /**
   * One renderer is shared by every instance, so the alignment set in each constructor applies to
   * all of them.
   */
  private static final SymbolRenditor renditor = new SymbolRenditor();

  public SymbolLegAttribute(Integer ticketId, PairsLeg leg) {
    super(ticketId, leg, NAME);
    setOeId(19);
    setRenditor(renditor);
    renditor.setAlignment(SwingConstants.LEFT);
  }

  @Override
  public PairsLegAttribute getCopy() {
    // The copy shares this SymbolData reference but not the yield consumers, and is not added as a
    // symbol-changed listener.
    SymbolLegAttribute copy = new SymbolLegAttribute(getTicketId(), getLeg());
    copy.subscribedSymbolData = this.subscribedSymbolData;

    return super.copyTo(copy);
  }

  @Override
  public void setValue(Object value) {
    if (value instanceof String) {
      // Old and new values are compared as subscribe strings, so two inputs that map to the same
      // subscribe string count as no change and keep the subscription.
      String newSubscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString((String) value);
      String lastSubscribeSymbol = null;
      // After run has executed, the stored value is a SymbolData rather than the typed String, so
      // both forms are handled.
      Object lastObject = getValue();
      if (lastObject instanceof String) {
        lastSubscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString((String) lastObject);
      } else if (lastObject instanceof SymbolData) {
        SymbolData symbolData = (SymbolData) lastObject;
        lastSubscribeSymbol = symbolData.getSubscribedSymbolString();
      }

      // For example, an old value with no subscribe string and a new value of "" counts as a
      // change, but the length check below then skips subscribing, which leaves the leg with no
      // subscription.
      boolean symbolChanged = false;
      if (lastSubscribeSymbol == null) {
        if (newSubscribeSymbol != null) {
          symbolChanged = true;
        }
      } else if (newSubscribeSymbol == null) {
        symbolChanged = true;
      } else {
        symbolChanged = !lastSubscribeSymbol.equals(newSubscribeSymbol);
      }


      if (symbolChanged) {
        // The old subscription is dropped before the new value is stored, so events for the old
        // symbol stop before the new one is requested.
        if (this.subscribedSymbolData != null || this.requestedSymbolData != null) {
          unsubscribe();
        }

        super.setValue(value);

        if (newSubscribeSymbol != null && newSubscribeSymbol.length() > 0) {
          Log.mkt(this, "subscribing to: %s", newSubscribeSymbol);

          SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(newSubscribeSymbol);
          String exchangeStr = subscribedSymbologyInfo.getExchangeCode();

          boolean foundDefaultExchange = false;
          boolean symbolConflictEnabled = false;

          // The conflict table is read only when the typed symbol carries no exchange code and the
          // feature setting is on.
          if (exchangeStr == null || exchangeStr.length() == 0) {
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
            if (settingsData != null) {
              symbolConflictEnabled = settingsData.getBoolean("FeatureEnabled", false);
            }

            settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
            if (symbolConflictEnabled && settingsData != null) {
              int symbolCount = settingsData.getInt("SymbolCount", 0);
              for (int i = 0; i < symbolCount; i++) {
                String symbolExchStr = settingsData.get("Symbol_" + i, "");

                // Entries are stored as "symbol,exchange"; "ABC,X" gives the symbol "ABC", which
                // is matched against the display string, and the default exchange "X", which is
                // added to the subscribe string.
                int commaIndex = symbolExchStr.indexOf(',');
                String symbolStr = symbolExchStr.substring(0, commaIndex);
                if (subscribedSymbologyInfo.getDisplayString().equals(symbolStr)) {
                  String defaultExchangeStr = symbolExchStr.substring(commaIndex + 1);
                  newSubscribeSymbol = SymbologyInfo.addExchangeToPipedSymbolString(newSubscribeSymbol, defaultExchangeStr);
                  foundDefaultExchange = true;
                  break;
                }
              }
            }
          }

          // The exchange-list request is sent only for a non-option symbol without an exchange
          // that had no default in the table, with the feature on and the system property not set;
          // any other case subscribes directly, possibly using the string with the added default
          // exchange.
          if ((exchangeStr == null || exchangeStr.length() == 0) && !subscribedSymbologyInfo.isOption()
              && !foundDefaultExchange && symbolConflictEnabled && !Boolean.getBoolean("dontCheckMultipleExchanges")
              ) {
            // parentComp is replaced by the result of ViewUtil.getFrame before it is handed to the
            // request listener, which also gets this object as its reply listener.
            parentComp = ViewUtil.getFrame(parentComp);
            UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(
                subscribedSymbologyInfo.getSubscribedString(),
                new SymbolExchangeRequestListener(parentComp, 0, subscribedSymbologyInfo, null, this)
            );
          } else {
            updateItem(newSubscribeSymbol, null);
          }
        }
      }
    } else if (value instanceof SymbolData) {
      // A SymbolData value is stored as the subscription data without registering a listener or
      // comparing it with the old value.
      this.subscribedSymbolData = (SymbolData) value;
      super.setValue(value);
    }
  }

  @Override
  public boolean updateItem(String updatedSymbol, Object passThruParams) {
    // Cleared so that the next event of type 1 starts the yield consumers again for the new
    // symbol.
    symbolSubscribedCalled.set(false);
    SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(updatedSymbol);
    // The returned SymbolData is kept so that unsubscribe can remove the listener even if no event
    // has arrived yet; the method always returns false.
    requestedSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(subscribedSymbologyInfo, this);

    return false;
  }

  public SymbolData getSymbolData() {
    return subscribedSymbolData;
  }

  @Override
  public int getChangeTypeMask() {
    return 25;
  }

  public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
    this.subscribedSymbolData = event.getSymbolData();

    // Only type 1 runs the yield setup and replaces the displayed value. Every other type only
    // notifies the listeners, whose result decides whether the subscription is kept.
    if (event.getType() == 1) {
      notifySymbolSubscribed(subscribedSymbolData);

      PairsAttributeChangeEventManager.notifyMktDataListeners(getTicketId(), getLeg(), this.subscribedSymbolData);

      // The stored value is changed on the event dispatch thread by run, after the listeners have
      // been notified on the calling thread.
      SwingUtilities.invokeLater(this);
    } else {
      // the mkt data listeners must return true for the attribute to stay subscribed,
      // so if they return false we remove the subscription
      boolean ok = PairsAttributeChangeEventManager.notifyMktDataListeners(getTicketId(), getLeg(), subscribedSymbolData);
      if (!ok) {
        // unsubscribe
        unsubscribe();
      }
    }
  }

  public void run() {
    super.setValue(subscribedSymbolData);
  }

  /**
   * Fails when no data has arrived yet or when the data reports an invalid symbol. The second
   * message includes the display symbol.
   */
  public void validate() throws IllegalStateException {
    SymbolData symbolData = getSymbolData();
    if (symbolData == null) {
      throw new IllegalStateException(IdeaLinkBundleFactory.getString("PAIRS_MissingSymbolData"));
    }

    if (!symbolData.isSymbolValid()) {
      throw new IllegalStateException(IdeaLinkBundleFactory.getString("PAIRS_SymbolNotFound") + ": " +
          symbolData.getDisplaySymbolString()
      );
    }
  }

  public void unsubscribe() {
    // The fields are read and cleared first, so a second call finds null and does nothing. The
    // requested SymbolData is dropped when the symbol changes before its data has arrived.
    SymbolData sd = this.subscribedSymbolData != null ? this.subscribedSymbolData : this.requestedSymbolData;
    this.subscribedSymbolData = null;
    this.requestedSymbolData = null;
    if (sd != null) {
      Log.mkt(this, "dropping subscription to: %s", sd);
      UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
      notifySymbolUnsubscribed(sd);
    }
  }

  protected void notifySymbolSubscribed(SymbolData sd) {
    // When yield is supported, each provider for this symbol gets any missing CTD-bond, bid and
    // ask yield attributes. Attributes already present are kept, and then the consumer is
    // subscribed.
    if (symbolSubscribedCalled.compareAndSet(false, true)) {
      //check if the MLS Bond yield feature is supported
      if (MLSYieldCollection.isMLSYieldFeatureSupported()) {
        List<MLSYieldProvider> providers = MLSYieldCollection.getSingleton().getYieldSymbolProviders(sd);

        for (MLSYieldProvider provider : providers) {
          if (sd.getAttribute(4161) == null) {
            sd.putAttribute(new MLSYieldCTDBondAD());
          }
          if (sd.getAttribute(provider.getYieldBidAttrID()) == null) {
            sd.putAttribute(new MLSYieldAD(provider.getYieldBidAttrID()));
          }
          if (sd.getAttribute(provider.getYieldAskAttrID()) == null) {
            sd.putAttribute(new MLSYieldAD(provider.getYieldAskAttrID()));
          }
          provider.subscribeConsumer("SymbolLegAttribute", sd);
        }
      }
    }
  }

  protected void notifySymbolUnsubscribed(SymbolData sd) {
    // Providers are unsubscribed only if notifySymbolSubscribed ran for this subscription, so an
    // unsubscribe before data arrived does not touch them.
    if (symbolSubscribedCalled.compareAndSet(true, false)) {
      if (MLSYieldCollection.isMLSYieldFeatureSupported()) {
        List<MLSYieldProvider> providers = MLSYieldCollection.getSingleton().getYieldSymbolProviders(sd);
        for (MLSYieldProvider provider : providers) {
          provider.unsubscribeConsumer("SymbolLegAttribute", sd);
        }
      }
    }
  }

  @Override
  public int getPreferredColumnWidth() {
    return 100;
  }

  /**
   * Used as the parent for the exchange-list request sent from setValue.
   */
  public void setParentComp(Component parentComp) {
    this.parentComp = parentComp;
  }

  @Override
  public void cleanup() {
    // Releases the listener and any yield consumers held by this attribute.
    unsubscribe();
  }
}
