package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.msg.FxTrading.FxTrade;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class subscribes to a rate, and calculates the USD value of the notional when
 * requested.  This relies on the fact that we always subscribe USD as the basis.  If we
 * ever move away from this, this code will have to be changed to construct rate codes.
 */
public class FxMarkToMarketHandler implements NSymbolChangedListener
{
  public static final String RATE_UPDATE = "RATE_UPDATE";

  /**
   * Both maps are keyed by the subscription display string, the same key symbolChanged receives.
   */
  Map<String, SymbolData> rates = new ConcurrentHashMap<String, SymbolData>();
  Map<String, List<PropertyChangeListener>> listeners = new ConcurrentHashMap<String, List<PropertyChangeListener>>();
  String exchangeStr;
  private String USD_STRING = "USD";
  private Ccy USD_CCY = Ccy.getCcy(USD_STRING);
  private boolean isDisposed = false;

  public FxMarkToMarketHandler()
  {
    super();
    Log.put(this, 6L, "constructed");
  }

  /**
   * symbolChanged checks isDisposed before touching the maps, so late updates after the maps are
   * nulled are dropped.
   */
  public void dispose()
  {
    Log.put(this, 6L, "disposed");
    isDisposed = true;
    clear();
    rates = null;
    listeners = null;
  }

  /**
   * Removes the portfolio listener for every rate received so far, then forgets rates and waiting
   * listeners.
   */
  public void clear()
  {
    for (SymbolData sd : rates.values())
    {
      Log.put(this, 11L, "unsubscribing to: " + sd.getDisplaySymbolString());
      UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
    }
    rates.clear();
    listeners.clear();
  }

  /**
   * Returns the formatted USD amount of the contra amount.  If the needed rate is not
   * available yet, the listener is registered for a rate update and an empty string
   * is returned.
   *
   * @param listener notified when the needed rate arrives
   * @param msg      the order message
   * @return formatted USD amount, or an empty string
   */
  public synchronized String getUSDAmount(PropertyChangeListener listener, OEMessage msg)
  {
    String contraCcy = msg.getString(1102);
    if (contraCcy != null) contraCcy = contraCcy.trim();
    Double profit = msg.getDoubleValue(1116);
    if (contraCcy == null || USD_STRING.equals(contraCcy))
    {
      return Ccy.formatAmount(USD_STRING, profit);
    }
    long ttype = msg.getLongValue(26);
    // A value of 1 is treated as SELL; every other value is treated as BUY.
    String side = (ttype == 1L ? "SELL" : "BUY");
    String ccy = msg.getString(1100);
    String symbol = msg.getString(1107);
    Double rate = null;
    List<PropertyChangeListener> list = null;
    // When the traded currency is not USD, the rate comes from the USD/contra subscription.
    // Otherwise it is read from the message itself.
    if (ccy != null && !USD_STRING.equals(ccy))
    {
      Ccy ccy1 = Ccy.getCcy(contraCcy);
      symbol = Ccy.buildSubscription(USD_CCY, ccy1);
      SymbolData sd = rates.get(symbol);
      // Only the first request for a symbol subscribes; later ones just join the waiting list. The
      // caller gets "" until the rate arrives. Listeners stay registered and are notified on every
      // later update.
      if (sd == null)
      {
        boolean needSubscription = false;
        list = listeners.get(symbol);
        if (list == null)
        {
          list = new ArrayList<PropertyChangeListener>();
          listeners.put(symbol, list);
          needSubscription = true;
        }
        list.add(listener);
        if (needSubscription)
        {
          SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(symbol);
          Log.put(this, 11L, "subscribing to: " + symbol);
          UserData.getMasterUser().getPortfolio().addSymbolChangedListener(subscribedSymbologyInfo, this);
        }
        return "";
      }
      // The price attribute read depends on the side.
      int id = 35;
      if (side.equals("BUY"))
      {
        id = 34;
      }
      PriceAD rateAD = (PriceAD) sd.getAttribute(id);
      rate = rateAD.getDoubleValue();
      // A zero rate is treated as not yet priced.
      if (rate == 0)
      {
        return "";
      }
    }
    else
    {
      rate = msg.getDoubleValue(1124);
    }
    Double usdAmount = FxTrade.calcOtherAmount(side, contraCcy, USD_STRING, profit,
                                               rate, symbol, null);
    return Ccy.formatAmount(USD_STRING, usdAmount);
  }

  /**
   * This is the NSymbolChanged interface implementation.  Stores the received rate and
   * notifies the listeners waiting for it.
   *
   * @param symbologyInfo the symbol that changed
   * @param event         the change event holding the symbol data
   */
  public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
  {
    Log.put(this, 11L, "symbol received " + symbologyInfo.getDisplayString());
    if (isDisposed) return;
    // The rate is stored before listeners are notified, so a listener calling getUSDAmount finds
    // it in rates.
    rates.put(symbologyInfo.getDisplayString(), event.getSymbolData());
    List<PropertyChangeListener> list = listeners.get(symbologyInfo.getDisplayString());
    if (list != null)
    {
      PropertyChangeEvent propEvent = new PropertyChangeEvent(this, RATE_UPDATE, null, event.getSymbolData());
      for (PropertyChangeListener l : list)
      {
        l.propertyChange(propEvent);
      }
    }
  }

  public int getChangeTypeMask()
  {
    return 25;
  }
}
