/*
 * Builds closing orders for a user's positions, verifies them as one batch, and sends them only
 * after the user accepts any problems. Each close method picks positions: short trade types 2, 3,
 * 5 and 6, long types 1, 99 and 4, or all positions. It turns each position into an order and
 * passes it through that symbol's verifier. Every verifier in a call shares one observer that
 * collects warnings and errors. confirmAndSend shows what was collected and, if accepted, sends
 * the queued orders grouped by account company ID, wrapping each group of two or more in a
 * compliance basket.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.ClosePositionCustomAction;
import com.rentazo.fa.data.oe.ClosePositionUtil;
import com.rentazo.fa.data.oe.ClosePositionVerifyObserver;
import com.rentazo.fa.data.oe.CurrencySymbolItem;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderCompliance;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.oe.AltIdVerifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClosePositionUtil2 is used to program the ability to close just short, long or all the positions of a user.
 */
public class ClosePositionUtil2
{
  private static final ResourceHandler theStringBundle =
    ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                       IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * An exchangeName equal to this localized label matches every exchange.
   */
  private static final String ALL_STRING = theStringBundle.getString("BEC_All");

  public static void closeShortPositions(
    List<OEMessage> messageList,
    int percent,
    Map<String, CurrencySymbolItem> currencySymbols,
    HashMap<String, OEMessageVerifier> verifiers)
  {
    // A null exchange name applies no exchange filter.
    closeShortPositions(messageList, percent, null, currencySymbols, verifiers);
  }

  public static void closeShortPositions(List<OEMessage> messageList,
                                         int percent,
                                         String exchangeName,
                                         Map<String, CurrencySymbolItem> currencySymbols,
                                         HashMap<String, OEMessageVerifier> verifiers)
  {
    // Holds orders that passed verification; nothing is sent until every message has been seen.
    ArrayList<OEMessage> orderList = new ArrayList<OEMessage>();
    // One observer per call, set on every verifier used, so confirmAndSend sees all warnings and
    // errors together.
    ClosePositionVerifyObserver observer = new ClosePositionVerifyObserver();
    // Counts matched positions that queued no order, for example when the verifier rejected the
    // order or a split warning stopped it.
    int errorCt = 0;

    for (OEMessage message : messageList)
    {
      if (message != null)
      {
        int tradeType = message.getTradeType();
        if (tradeType == 2
            || tradeType == 3
            || tradeType == 5
            || tradeType == 6)
        {
          // Every symbol that reaches this point must have an entry in verifiers, or setObserver
          // is called on null.
          OEMessageVerifier verifier = verifiers.get(message.getSymbol());
          verifier.setObserver(observer);
          boolean success = closeByExchangeName(message, percent, exchangeName, currencySymbols, verifier, orderList);
          // closeByExchangeName reports whether this message queued an order. A message that is
          // filtered out by exchange is not a failure, so it reports success as well and is not
          // counted in errorCt.
          if (!success)
          {
            // keep on processing other positions
            errorCt++;
          }
        }
      }
    }
    confirmAndSend(orderList, observer, errorCt);
  }

  public static void closeLongPositions(
    List<OEMessage> messageList,
    int percent,
    Map<String, CurrencySymbolItem> currencySymbols,
    HashMap<String, OEMessageVerifier> verifiers)
  {
    closeLongPositions(messageList, percent, null, currencySymbols, verifiers);
  }

  public static void closeLongPositions(List<OEMessage> messageList,
                                        int percent,
                                        String exchangeName,
                                        Map<String, CurrencySymbolItem> currencySymbols,
                                        HashMap<String, OEMessageVerifier> verifiers)
  {
    ArrayList<OEMessage> orderList = new ArrayList<OEMessage>();
    ClosePositionVerifyObserver observer = new ClosePositionVerifyObserver();
    int errorCt = 0;

    for (OEMessage message : messageList)
    {
      if (message != null)
      {
        int tradeType = message.getTradeType();
        // Trade types that are in neither the short set nor the long set are closed only by
        // closeAllPositions.
        if (tradeType == 1
            || tradeType == 99
            || tradeType == 4)
        {
          OEMessageVerifier verifier = verifiers.get(message.getSymbol());
          verifier.setObserver(observer);
          boolean success = closeByExchangeName(message, percent, exchangeName, currencySymbols, verifier, orderList);
          if (!success)
          {
            // keep on processing other positions
            errorCt++;
          }
        }
      }
    }
    confirmAndSend(orderList, observer, errorCt);
  }

  public static void closeAllPositions(List<OEMessage> messageList,
                                       int percent,
                                       Map<String, CurrencySymbolItem> currencySymbols,
                                       HashMap<String, OEMessageVerifier> verifiers)
  {
    closeAllPositions(messageList, percent, null, currencySymbols, verifiers);
  }

  public static void closeAllPositions(List<OEMessage> messageList,
                                       int percent,
                                       String exchangeName,
                                       Map<String, CurrencySymbolItem> currencySymbols,
                                       HashMap<String, OEMessageVerifier> verifiers)
  {
    // sends ALL orders in one burst
    // verify all before sending any
    ArrayList<OEMessage> orderList = new ArrayList<OEMessage>();
    ClosePositionVerifyObserver observer = new ClosePositionVerifyObserver();
    int errorCt = 0;

    for (OEMessage message : messageList)
    {
      if (message != null)
      {
        // There is no trade-type test here, so every non-null message is a candidate.
        OEMessageVerifier verifier = verifiers.get(message.getSymbol());
        verifier.setObserver(observer);
        boolean success = closeByExchangeName(message, percent, exchangeName, currencySymbols, verifier, orderList);
        if (!success)
        {
          // keep on processing other positions
          errorCt++;
        }
      }
    }
    confirmAndSend(orderList, observer, errorCt);
  }

  public static void closeAllPositions(List<OEMessage> messageList,
                                       Map<String, CurrencySymbolItem> currencySymbols,
                                       HashMap<String, OEMessageVerifier> verifiers,
                                       ClosePositionCustomAction action)
  {
    // sends ALL orders in one burst
    // verify all before sending any
    ArrayList<OEMessage> orderList = new ArrayList<OEMessage>();
    ClosePositionVerifyObserver observer = new ClosePositionVerifyObserver();
    int errorCt = 0;

    for (OEMessage message : messageList)
    {
      if (message != null)
      {
        OEMessageVerifier verifier = verifiers.get(message.getSymbol());
        verifier.setObserver(observer);

        // The custom action replaces both the percent and the exchange filter, so every null order
        // counts as an error here.
        OEMessage orderMessage = ClosePositionUtil.closePosition(message, currencySymbols, action);
        boolean success = false;
        if (orderMessage != null)
        {
          // A split warning skips the order, and it counts as an error just like a failed
          // verification.
          if (!ClosePositionUtil.orderSplitWarning(orderMessage, verifier.getObserver()))
          {
            verifier.addOrderMessage(orderMessage);
            if (verifier.isValid())
            {
              orderList.add(orderMessage);
              success = true;
            }
          }
        }
        // As in closeByExchangeName, success reflects whether this message queued an order.
        if (!success)
        {
          // keep on processing other positions
          errorCt++;
        }
      }
    }
    confirmAndSend(orderList, observer, errorCt);
  }


  private static void confirmAndSend(ArrayList<OEMessage> orderList,
                                     ClosePositionVerifyObserver observer,
                                     int systemErrorCt)
  {
     // Stays true when there is nothing to report, so the orders are sent without any dialog.
     boolean isOK = true;
     int totalOrders = orderList.size();
    List<String> warningList = observer.getWarningList();
    List<String> errorList = observer.getErrorList();
    int warnSize = warningList.size();
    int errSize = errorList.size();
    // The dialog also opens when only systemErrorCt is nonzero, even if both lists are empty.
    if (warnSize > 0 || errSize > 0 || systemErrorCt > 0)
    {
      String errorMsg = "";
      if (errSize > 0)
      {
        errorMsg += "<br>The orders with these errors will NOT be sent:";
      }
       // Set only in the case below. For example, one order whose only error is missing
       // identifying codes gets the cannot-continue prompt, while two orders with that same error
       // are still offered the choice to continue.
       boolean dontAllowContinue = false;
       String prompt = "<br>Continue with the orders that can be sent?<br>\u00a0";
       // specific complete abort case
      if( totalOrders <= 1
         && errorList.size() == 1
         && errorList.get(0).contains("The identifying codes are missing for ") )
      {
        // the only order fails with a single missing identifying codes error - do not allow continuing
         dontAllowContinue = true;
         prompt = "<br>You cannot continue.<br>\u00a0";
      }
      isOK = AltIdVerifier.getOKFromShownDialog("Verify Warnings", observer.getTarget(),
                                                     errorMsg, errorList, null, warningList, prompt, false, dontAllowContinue);
    }
    // If the user declines, nothing is sent and the queued orders are dropped.
    if (isOK)
    {
      // HashMap key order is not defined, so the order in which accounts are sent is not fixed,
      // while orders within one account keep list order.
      HashMap<Integer, ArrayList<OEMessage> > orderIDBins = new HashMap<Integer, ArrayList<OEMessage> >();

      // to manage multiple accounts, group orders by account company ID
      for (OEMessage message : orderList)
      {
        int accountCompanyId = OrderCompliance.getAccountCompanyID(message);
        ArrayList<OEMessage> orders = orderIDBins.get(accountCompanyId);
        if( orders == null )
        {
          orders = new ArrayList<OEMessage>();
          orderIDBins.put(accountCompanyId, orders);
        }
        orders.add(message);
      }
      // now go through all orders and create a basket for each accountCompanyID with > 1 orders
      // singles need no basket
      for( Integer accountCompanyId : orderIDBins.keySet() )
      {
        // Example: orders for accounts 7, 7 and 9 give a basket of two for account 7, opened
        // before and closed after its two sends, and a single unbasketed send for account 9.
        ArrayList<OEMessage> orders = orderIDBins.get(accountCompanyId);
        if( orders.size() > 1 )
        {
          // The returned basket ID must be passed to endOrderCompliance once all of this account's
          // orders are sent.
          String basketId = OrderCompliance.beginOrderCompliance(orders.toArray(new OEMessage[orders.size()]), accountCompanyId);

          // send the orders
          for (OEMessage message : orders)
          {
            OEServerConnection.sendMessage(message, null);
            // Overwritten on each send, so after the loops it holds the last order sent.
            LastOrderSent.setLastOrder(message);
          }

          OrderCompliance.endOrderCompliance(basketId, accountCompanyId);
        }
        else
        {
          // this is a single order: no need for basket
          for (OEMessage message : orders)
          {
            OEServerConnection.sendMessage(message, null);
            LastOrderSent.setLastOrder(message);
          }
        }
      }
    }
  }


  /**
   * A null exchangeName applies no filter. ALL_STRING matches every exchange, and any other name
   * must equal the display string of field 29 exactly. A position that does not match queues
   * nothing and returns true. Otherwise returns whether this position queued an order.
   */
  private static boolean closeByExchangeName(OEMessage message,
                                            int percent,
                                            String exchangeName,
                                            Map<String, CurrencySymbolItem> currencySymbols,
                                             OEMessageVerifier verifier,
                                             ArrayList<OEMessage> orderList)
  {
    boolean success = false;
    boolean doit = false;
    if (exchangeName != null)
    {
      String msgExchange = message.findField(29).getDisplayString();
      if (ALL_STRING.equals(exchangeName) || exchangeName.equals(msgExchange))
      {
        doit = true;
      }
    }
    else
    {
      doit = true;
    }

    if (doit)
    {
      OEMessage orderMessage = ClosePositionUtil.closePosition(message, percent, currencySymbols);
      if (orderMessage != null)
      {
        if (!ClosePositionUtil.orderSplitWarning(orderMessage, verifier.getObserver()))
        {
          verifier.addOrderMessage(orderMessage);
          if (verifier.isValid())
          {
            orderList.add(orderMessage);
            success = true;
          }
        }
      }
    }
    // Example: filter A on a position from exchange B gives doit false, so success becomes true
    // and errorCt is unchanged. When doit is true, success keeps the value computed above.
    success = success || !doit;
    return success;
  }
 }
