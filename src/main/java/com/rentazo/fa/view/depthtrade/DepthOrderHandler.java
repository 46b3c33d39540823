/*
 * Turns the depth ticket's order actions (send, replace at a new price, cancel, open a change
 * ticket, pause and release) into order-server messages, with every outcome reported back through
 * the shared view. Sending validates and builds the order through the view, then stamps it and
 * hands it to DepthOrderSend. Replace, cancel and change-ticket paths first screen out orders the
 * code refuses, such as Pairs and FX Swap orders, before calling DepthOrderReplace,
 * DepthOrderCancel or a symbol-type-specific change dialog. A replace needs setReplaceOrders
 * before replaceOrders(price), which uses the stored list once and then clears it. A shared
 * disposed flag makes most entry points return early once dispose has been called.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.StockChangeTicket;
import com.rentazo.fa.view.oe.StockChangeTicketDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderTicket;
import com.rentazo.fa.view.oe.options.OptionChangeDialog;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.Timer;

public class DepthOrderHandler
{
   /**
    * Source of order data, validation, symbol data and parent frame, and the target of every error
    * and info message this class produces.
    */
   private DepthTicketView view;
   /**
    * Snapshot of the orders picked for a price replace; null when none are pending, and reset to
    * null after each replaceOrders call.
    */
   private Collection<OEMessage> replaceOrders;
   /**
    * Once true it stays true; sendOrder, the replace methods, showChangeTicket and the cancel
    * paths check it, while pause, release and the log methods do not.
    */
   private AtomicBoolean isDisposed = new AtomicBoolean(false);

   public DepthOrderHandler(DepthTicketView view)
   {
      this.view = view;
   }

   /**
    * Only sets the flag; the view reference and any pending replace list are left as they are.
    */
   public void dispose()
   {
      isDisposed.set(true);
   }

   public void logErrorMessage(String error)
   {
      view.showErrorMessage(error);
   }

   public void logInfoMessage(String info)
   {
      view.showInfoMessage(info);
   }

   /**
    * Sets an order type override of 0 before the shared send path; the limit and stop-limit
    * variants clear the override to null instead.
    */
   public boolean sendMarketOrder(DepthOrderData depthOrderData)
   {
      depthOrderData.setOrderTypeOveride(0);
      return sendOrder(depthOrderData);
   }

   public boolean sendLimitOrder(DepthOrderData depthOrderData)
   {
      depthOrderData.setOrderTypeOveride(null);
      return sendOrder(depthOrderData);
   }

   public boolean sendStopLimitOrder(DepthOrderData depthOrderData)
   {
      depthOrderData.setOrderTypeOveride(null);
      return sendOrder(depthOrderData);
   }

   /**
    * Returns true only when DepthOrderSend reports the order sent; every failure before that shows
    * its errors through the view and returns false.
    */
   public boolean sendOrder(DepthOrderData depthOrderData)
   {
      if (isDisposed.get())
      {
         return false;
      }
      // Read before validation so that field 434 carries the time the action started, not the time
      // the message is finally stamped.
      long buttonTime = OEServerConnection.getOEServerDateTimeBestGuess();
      List<String> errorMessages = new ArrayList<String>();
      boolean isValid = view.getOrderDataAndValidate(depthOrderData, errorMessages);
      // The header line differs depending on whether the view supplied detail lines, so the user
      // always gets at least one line explaining why nothing was sent.
      if (!isValid || (errorMessages.size() > 0))
      {
         if (errorMessages.size() > 0)
         {
            errorMessages.add(0, "Order was not sent - it has the following errors:");
         }
         else
         {
            errorMessages.add(0, "Order was not sent - order has errors");
         }
         view.showErrorMessages(errorMessages);
         return false;
      }
      errorMessages.clear();

      // The same list is reused, so it must be empty here; a null message with no details still
      // gets the generic header.
      OEMessage message = view.getNewOrderMessage(depthOrderData, errorMessages);
      if ((message == null) || (errorMessages.size() > 0))
      {
         if (errorMessages.size() > 0)
         {
            errorMessages.add(0, "Order not sent - order has the following errors");
         }
         else
         {
            errorMessages.add(0, "Order not sent - order has errors");
         }
         view.showErrorMessages(errorMessages);
         return false;
      }
      errorMessages.clear();

      SymbolData sd = depthOrderData.getSymbolData();

      // Plugin confirmation runs only for options, futures and stocks; other symbol types skip it.
      boolean doPlugins = sd.isAnyOption() || sd.isFuture() || sd.isStock();
      if (doPlugins)
      {
         view.performPluginConfirmAbilities(message, depthOrderData.getSymbolData());
      }

      // Errors from the target check are shown to the user, but sending still goes ahead.
      view.checkTargetInformation(message, depthOrderData, errorMessages);
      if (errorMessages.size() > 0)
      {
         view.showErrorMessages(errorMessages);
      }

      if (OEUtil.isWheelDestination(message, sd))
      {
         OEUtil.addWheelFields(message, sd);
      }

      // stamp button press time and send time on the order
      long sentTime = OEServerConnection.getOEServerDateTimeBestGuess();
      // Both stamps use replaceField, so a value already on the message under the same field is
      // overwritten rather than duplicated.
      message.replaceField(new OEFieldDateTime(434, buttonTime));
      message.replaceField(new OEFieldDateTime(435, sentTime));

      // A fresh sender is made for each order; the success log and view.orderSent run only after
      // it reports the order sent.
      DepthOrderSend orderSend = new DepthOrderSend(view);
      boolean orderSent = orderSend.sendOrder(depthOrderData, message);
      if (orderSent)
      {
         logInfoMessage("Order sent for:  " + getNewOrderSummary(message, sd));
         view.orderSent(depthOrderData);
      }
      return orderSent;

   }

   public void clearReplaceOrder()
   {
      if (isDisposed.get())
      {
         return;
      }
      replaceOrders = null;
   }

   /**
    * Copies the collection so later changes by the caller do not affect the pending replace; a
    * null argument clears it.
    */
   public void setReplaceOrders(Collection<OEMessage> collection)
   {
      if (isDisposed.get())
      {
         return;
      }
      if (collection == null)
      {
         this.replaceOrders = null;
      }
      else
      {
         this.replaceOrders = new ArrayList<OEMessage>(collection);
      }
   }

   /**
    * Consumes the pending list exactly once: whatever the result, the list is cleared, so a second
    * call without setReplaceOrders replaces nothing and returns true.
    */
   public boolean replaceOrders(double price)
   {
      if (isDisposed.get())
      {
         return false;
      }
      boolean allReplaced = replaceOrdersPrivate(replaceOrders, price);
      clearReplaceOrder();
      return allReplaced;
   }

   /**
    * Returns true for a null or empty list and for orders that are skipped; it turns false only
    * when a replace is actually attempted and DepthOrderReplace returns false.
    */
   private boolean replaceOrdersPrivate(Collection<OEMessage> orders, double price)
   {
      boolean allReplaced = true;
      if ((orders != null) && (orders.size() > 0))
      {
         SymbolData sd = view.getSymbolData();
         // Orders are checked in this order: null, not changeable (MLS child orders get their own
         // message), Pairs, FX Swap; each rejected order is skipped with an error and does not
         // stop the loop.
         for (OEMessage order : orders)
         {
            if (order == null)
            {
               continue;
            }
            if (!order.canDoChangeOrder())
            {
               if (OEMessageUtil.isMLSChildOrder(order))
               {
                  logErrorMessage("Cannot modify MLS Child order:  " + getReplaceOrderSummary(order, sd));
               }
               else
               {
                  logErrorMessage("Cannot modify order:  " + getReplaceOrderSummary(order, sd));
               }
               continue;
            }
            if (OEMultiLegOrderUtils.isPairsOrder(order))
            {
               logErrorMessage("Cannot modify Pairs orders: " + getReplaceOrderSummary(order, sd));
               continue;
            }
            if (OEMultiLegOrderUtils.isFXSwapOrder(order))
            {
               logErrorMessage("Cannot modify FX Swap orders: " + getReplaceOrderSummary(order, sd));
               continue;
            }
            // Each order gets its own DepthOrderReplace, and all of them use the view's current
            // symbol data and the same new price.
            DepthOrderReplace handler = new DepthOrderReplace(view);
            logInfoMessage("Sending Modify for order " + getReplaceOrderSummary(order, sd, price));

            boolean replaceSent = handler.replaceOrder(order, sd, price);
            if (!replaceSent)
            {
               allReplaced = false;
               logInfoMessage("Did not Replace order" + getReplaceOrderSummary(order, sd, price));
            }
         }
      }
      return allReplaced;
   }

   /**
    * Rejects MLS child, Pairs and FX Swap orders, then opens the dialog that matches the view's
    * symbol type, checking futures-related first, then stock, then any option.
    */
   public void showChangeTicket(OEMessage message)
   {
      if (isDisposed.get())
      {
         return;
      }
      if (OEMessageUtil.isMLSChildOrder(message))
      {
         logErrorMessage("Cannot use Change Ticket for MLS Child orders: " + getBaseOrderSummary(message));
         return;
      }
      if (OEMultiLegOrderUtils.isPairsOrder(message))
      {
         logErrorMessage("Cannot use Change Ticket for Pairs orders: " + getBaseOrderSummary(message));
         return;
      }
      if (OEMultiLegOrderUtils.isFXSwapOrder(message))
      {
         logErrorMessage("Cannot use Change Ticket for FX Swap orders: " + getBaseOrderSummary(message));
         return;
      }

      // The cast assumes the view's parent frame is a DepthTicketFrame; a null frame, symbol or
      // message ends the call silently.
      DepthTicketFrame parentFrame = (DepthTicketFrame) view.getParentILFrame();
      SymbolData symbolData = view.getSymbolData();
      if ((parentFrame == null) || (symbolData == null) || (message == null))
      {
         return;
      }
      logInfoMessage("Opening Change Ticket for order: " + getBaseOrderSummary(message));
      // When the symbol is none of futures-related, stock or option, the opening message is still
      // logged, but no dialog is created.
      if (SymbolDataUtil.isFuturesRelated(symbolData))
      {
         try
         {
            // Only the futures dialog calls initDefaultButtons; any exception from building a
            // dialog is logged as info and printed, and no dialog is shown.
            FuturesChangeOrderTicket ticket = new FuturesChangeOrderTicket(parentFrame, message, 22);
            FuturesChangeOrderDialog changeDialog = new FuturesChangeOrderDialog(parentFrame.getFrame(), null, ticket,
                  Dialog.ModalityType.DOCUMENT_MODAL);
            changeDialog.pack();
            changeDialog.setDefaultLocation(parentFrame.getFrame());
            changeDialog.initDefaultButtons();
            placeAndShowDialog(changeDialog);
         }
         catch (Exception ex)
         {
            logInfoMessage("Error creating Futures Change Order dialog.");
            StringOut.printException(ex);
         }
      }
      else if (view.getSymbolData().isStock())
      {
         try
         {
            StockChangeTicket ticket = StockChangeTicket.createStockChangeOrderTicket(parentFrame, message, 22);
            StockChangeTicketDialog changeDialog = new StockChangeTicketDialog(parentFrame.getFrame(), null, ticket,
                  Dialog.ModalityType.DOCUMENT_MODAL);
            changeDialog.pack();
            changeDialog.setDefaultLocation(parentFrame.getFrame());
            placeAndShowDialog(changeDialog);
         }
         catch (Exception eParent)
         {
            logInfoMessage("Error creating Stock Change Order dialog.");
            StringOut.printException(eParent);
         }
      }
      else if (view.getSymbolData().isAnyOption())
      {
         try
         {
            OptionChangeDialog changeDialog = new OptionChangeDialog(parentFrame.getFrame(), message, false);
            changeDialog.pack();
            changeDialog.setDefaultLocation(parentFrame.getFrame());
            placeAndShowDialog(changeDialog);
         }
         catch (Exception eParent)
         {
            logInfoMessage("Error creating Option Change Order dialog.");
            StringOut.printException(eParent);
         }
      }
   }

   /**
    * Reads the center-on-screen preference once, then puts off placing and showing the dialog for
    * 250 ms on a one-shot Swing timer, so the action runs on the event dispatch thread.
    */
   private void placeAndShowDialog(final JDialog dialog)
   {
      OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
      final boolean centerOnScreen = oeDefaults.getBooleanProperty(null,
            "preference.defaults.changeOrder.centerTicketOnScreen", false);

      Timer timer = new Timer(250, new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               // The view's screen position is read when the timer fires, not when it is
               // scheduled, so the dialog follows any move made in between.
               JComponent component = view;
               Point pt1 = component.getLocationOnScreen();
               if (centerOnScreen)
               {
                  ViewUtil.centerOnScreen(dialog, pt1);
               }
               else
               {
                  int h = dialog.getHeight();
                  int w = dialog.getWidth();
                  // Centers the dialog over the view; for example, a view at (100,200) sized
                  // 600x400 and a 300x200 dialog give x = 100 + (600-300)/2 = 250 and y = 200 +
                  // (400-200)/2 = 300.
                  int x = pt1.x + ((component.getWidth() - w) / 2);
                  int y = pt1.y + ((component.getHeight() - h) / 2);
                  dialog.setLocation(x, y);
                  NDialog.checkLocationInScreen(dialog);
                  Point dialogPt = dialog.getLocation();
                  // After the general on-screen check, the bottom edge is clamped to the usable
                  // screen area found for the dialog's x; for example, with a screen area starting
                  // at 0 and 1040 high, y 900 and height 200 give 1100 > 1040, so y becomes 840.
                  Rectangle screenArea = ILFrame.getScreenBoundsUseable(dialogPt.x);
                  if (screenArea != null)
                  {
                     int y2 = screenArea.y + screenArea.height;
                     if (dialogPt.y + h > y2)
                     {
                        dialogPt.y = y2 - h;
                        dialog.setLocation(dialogPt);
                     }
                  }
               }
               dialog.setVisible(true);
            }
         }

         );
      timer.setRepeats(false);
      timer.start();

   }

   /**
    * The confirm flag is passed through to DepthOrderCancel only here; cancels driven by a
    * collection always pass false.
    */
   public boolean cancel(OEMessage order, boolean confirm)
   {
      if (isDisposed.get())
      {
         return false;
      }
      return cancelPrivate(order, confirm);
   }

   /**
    * Cancels every non-null order in the collection without confirmation, whoever entered it.
    */
   public boolean cancelAll(Collection<OEMessage> orders)
   {
      return cancelPrivate(orders, false);
   }

   /**
    * Like cancelAll, but skips orders whose username does not match the logged-in order-entry
    * user.
    */
   public boolean cancelMy(Collection<OEMessage> orders)
   {
      return cancelPrivate(orders, true);
   }

   /**
    * A null or empty collection logs that nothing was cancelled and returns true.
    */
   private boolean cancelPrivate(Collection<OEMessage> orders, boolean onlyMyOrders)
   {
      if (isDisposed.get())
      {
         return false;
      }
      boolean status = true;
      if ((orders != null) && (orders.size() > 0))
      {
         for(OEMessage order : orders)
         {
            if (order == null)
            {
               continue;
            }
            if (onlyMyOrders && !isMyOrder(order))
            {
               continue;
            }
            // The non-short-circuit &= still attempts every remaining order after one fails;
            // skipped orders leave the result unchanged.
            status &= cancelPrivate(order, false);
         }
      }
      else
      {
         logInfoMessage("There were no orders to cancel");
      }
      return status;
   }

   /**
    * A null order counts as cancelled; orders that cannot be cancelled, Pairs and FX Swap orders
    * return false with an error, and anything else gives the DepthOrderCancel result.
    */
   private boolean cancelPrivate(OEMessage order, boolean doConfirm)
   {
      boolean orderCanceled = false;
      if (order == null)
      {
         orderCanceled = true;
      }
      else if (!order.canCancel())
      {
         if (OEMessageUtil.isMLSChildOrder(order))
         {
            logErrorMessage("Cannot Cancel MLS Child order:  " + getCancelOrderSummary(order));
         }
         else
         {
            logErrorMessage("Cannot Cancel order:  " + getCancelOrderSummary(order));
         }
         orderCanceled = false;
      }
      else if (OEMultiLegOrderUtils.isPairsOrder(order))
      {
         logErrorMessage("Cannot Cancel Pairs order:  " + getCancelOrderSummary(order));
         orderCanceled = false;
      }
      else if (OEMultiLegOrderUtils.isFXSwapOrder(order))
      {
         logErrorMessage("Cannot Cancel FX Swap order:  " + getCancelOrderSummary(order));
         orderCanceled = false;
      }
      else
      {
         // Prints field 17 of the order to the log before the cancel request is built.
         StringOut.println("Cancel order: " + order.getString(17));
         SymbolData symbolData = view.getSymbolData();
         orderCanceled = new DepthOrderCancel(view, doConfirm, symbolData).cancelOrder(order);
         if (orderCanceled)
         {
            logInfoMessage("Cancel request sent for order:  " + getCancelOrderSummary(order));
         }
         else
         {
            logInfoMessage("Did not Cancel order:  " + getCancelOrderSummary(order));
         }
      }
      return orderCanceled;
   }

   /**
    * Compares case-insensitively and returns false when no order-entry user ID is available, so
    * cancelMy then cancels nothing.
    */
   private boolean isMyOrder(OEMessage order)
   {
      String orderUserName = order.getUsername();
      String oeUserName = OEServerConnection.getOEUserID();
      return (oeUserName != null) && oeUserName.equalsIgnoreCase(orderUserName);
   }

   /**
    * Requires feature 74 for the master user and an order that canHoldOrPause; on success it sets
    * field 892 to 1 on the given order and then sends a hold message built from it.
    */
   public void pauseOrder(OEMessage orderMessage)
   {
      String orderSummary = getPauseReleaseOrderSummary(orderMessage);
      if (!UserData.getMasterUser().isFeatureEnabled(74))
      {
         logErrorMessage("You do not have permissions to Pause/Release order:  " + orderSummary);
         return;
      }
      if (!orderMessage.canHoldOrPause())
      {
         if (OEMessageUtil.isMLSChildOrder(orderMessage))
         {
            logErrorMessage("Cannot Pause MLS Child order:  " + orderSummary);
         }
         else
         {
            logErrorMessage("Cannot Pause order:  " + orderSummary);
         }
         return;
      }

      // Field 892 is written on the caller's own message object before the hold message is created
      // from it, so the caller sees the change as well.
      orderMessage.replaceField(new OEFieldLong(892, 1));
      OEMessage holdMessage = OEMessageFactory.createHoldOrderMessage(orderMessage);
      OEServerConnectionImpl.sendMessage(holdMessage);
      logInfoMessage("Pause request sent for order:  " + orderSummary);
   }

   /**
    * Same gating as pauseOrder, with the feature check repeated in the second condition; on
    * success it sets field 892 to 0 and sends a release message.
    */
   public void releaseOrder(OEMessage orderMessage)
   {
      String orderSummary = getPauseReleaseOrderSummary(orderMessage);
      if (!UserData.getMasterUser().isFeatureEnabled(74))
      {
         logErrorMessage("You do not have permissions to Pause/Release order:  " + orderSummary);
         return;
      }
      if (!orderMessage.canHoldOrPause() || !UserData.getMasterUser().isFeatureEnabled(74))
      {
         if (OEMessageUtil.isMLSChildOrder(orderMessage))
         {
            logErrorMessage("Cannot Release MLS Child order:  " + orderSummary);
         }
         else
         {
            logErrorMessage("Cannot Release order:  " + orderSummary);
         }
         return;
      }
      orderMessage.replaceField(new OEFieldLong(892, 0));
      OEMessage releaseMessage = OEMessageFactory.createReleaseOrderMessage(orderMessage);
      OEServerConnectionImpl.sendMessage(releaseMessage);
      logInfoMessage("Release request sent for order:  " + orderSummary);
   }

   private String getPauseReleaseOrderSummary(OEMessage order)
   {
      return getBaseOrderSummary(order);
   }

   private String getCancelOrderSummary(OEMessage order)
   {
      return getBaseOrderSummary(order);
   }

   private String getNewOrderSummary(OEMessage order, SymbolData sd)
   {
      return getBaseNewOrderSummary(order, sd);
   }

   /**
    * The rejection messages use the form without a price, and the send and did-not-replace
    * messages use this form, which appends the old and new price text.
    */
   private String getReplaceOrderSummary(OEMessage order, SymbolData sd, double newPrice)
   {
      String priceInfo = getChangePriceInfo(order, sd, newPrice);
      return getBaseOrderSummary(order) + ": " + priceInfo;
   }

   private String getReplaceOrderSummary(OEMessage order, SymbolData sd)
   {
      return getBaseOrderSummary(order);
   }

   private String getBaseNewOrderSummary(OEMessage order, SymbolData sd)
   {
      // builds: side quantity symbol, price info, destination, account
      String side = getTradeTypeForColoring(order);
      String symbol = getSymbol(order);
      String acct = getAccountName(order);
      String dest = getDestinationName(order);
      String priceInfo = getPriceInfo(order, sd);
      return side + " " + order.getNumShares() + " " + symbol + ", " + priceInfo + ", " + dest + ", " + acct;
   }

   private String getBaseOrderSummary(OEMessage order)
   {
      // builds: side quantity symbol
      String side = getTradeTypeForColoring(order);
      String symbol = getSymbol(order);
      return side + " " + order.getNumShares() + " " + symbol;
   }

   /**
    * Treats an order as short only when field 87 holds 4, and passes that with the trade type to
    * the shared display formatter to get the side text.
    */
   private static String getTradeTypeForColoring(OEMessage order)
   {
      int ttype = order.getTradeType();
      boolean isShort = false;
      OEField field = order.findField(87);
      if (field != null)
      {
         int atype = field.getDataAsInt();
         if (atype == 4)
         {
            isShort = true;
         }
      }
      return OEFieldTradeType.getDisplayString(false, isShort, ttype);
   }

   /**
    * Uses the view symbol's display string when the order's symbol matches any of its symbologies;
    * a null symbol becomes an empty string.
    */
   private String getSymbol(OEMessage order)
   {
      String symbol = order.getSymbol();
      SymbolData sd = view.getSymbolData();
      if ((sd != null) && SymbolDataUtil.isMatchForAnySymbology(sd, symbol))
      {
         symbol = sd.getDisplaySymbolString(false);
      }
      if (symbol == null)
      {
         symbol = "";
      }
      return symbol;
   }

   /**
    * Field 24 is shown as the account; when it is missing the summary shows an empty string.
    */
   private String getAccountName(OEMessage order)
   {
      OEField field = order.findField(24);
      if (field != null)
      {
         return field.toString();
      }
      return "";
   }

   /**
    * Order types 0 and 4 are shown as market, 2 as market with a stop, 3 as limit with a stop, and
    * 10 or any other value as limit; field 61 supplies the limit price and field 63 the stop
    * price.
    */
   private String getPriceInfo(OEMessage order, SymbolData sd)
   {
      int orderType = order.getOrderType();
      String otypeStr = " " + new OEFieldOrderType(orderType).getDisplayString();
      String priceStr = null;
      String stopStr = null;
      boolean isLmt = false;
      boolean isMkt = false;
      boolean isStop = false;
      switch (orderType)
      {
      case 0:
      case 4:
         isMkt = true;
         break;
      case 2:
         isMkt = true;
         isStop = true;
         break;
      case 3:
         isLmt = true;
         isStop = true;
         break;
      case 10:
         isLmt = true;
         break;
      default:
         isLmt = true;
         break;
      }
      if (isLmt)
      {
         // Without symbol data the raw field text is used; with it the price is rounded using the
         // symbol's server and display price bases.
         OEField field = order.findField(61);
         if (field != null)
         {
            priceStr = field.toString();
            if (sd != null)
            {
               priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(field.getDataAsDouble(),
                     sd.getServerPriceBase(), sd.getDisplayPriceBase());

            }
         }
      }
      if (isStop)
      {
         OEField field = order.findField(63);
         if (field != null)
         {
            stopStr = field.toString();
            if (sd != null)
            {
               stopStr = NumberFormatUtil.roundDoubleToDollarDisplay(field.getDataAsDouble(),
                     sd.getServerPriceBase(), sd.getDisplayPriceBase());
            }
         }
      }

      // A missing price field leaves its string null, which concatenation shows as the text null.
      if (isMkt)
      {
         if (isStop)
         {
            return otypeStr + " " + stopStr;
         }
         return otypeStr;
      }
      if (isLmt)
      {
         if (isStop)
         {
            // Stop-limit orders use fixed STOP and LMT labels with the stop first, for example "
            // STOP <stop>, LMT <limit>", instead of the order type's display string.
            return " " + "STOP" + " " + stopStr + ", " + "LMT" + " " + priceStr;
         }
         return otypeStr + " " + priceStr;
      }
      return "";
   }

   /**
    * Uses the same type classification as getPriceInfo, but without the leading space, and adds "
    * to <new price>" only when symbol data lets the new price be formatted.
    */
   private String getChangePriceInfo(OEMessage order, SymbolData sd, double newPrice)
   {
      int orderType = order.getOrderType();
      String otypeStr = new OEFieldOrderType(orderType).getDisplayString();
      String priceStr = null;
      String stopStr = null;
      String newPriceStr = null;
      boolean isLmt = false;
      boolean isMkt = false;
      boolean isStop = false;
      switch (orderType)
      {
      case 0:
      case 4:
         isMkt = true;
         break;
      case 2:
         isMkt = true;
         isStop = true;
         break;
      case 3:
         isLmt = true;
         isStop = true;
         break;
      case 10:
         isLmt = true;
         break;
      default:
         isLmt = true;
         break;
      }
      if (sd != null)
      {
         newPriceStr = NumberFormatUtil.roundDoubleToDollarDisplay(newPrice, sd.getServerPriceBase(),
               sd.getDisplayPriceBase());
      }
      if (isLmt)
      {
         OEField field = order.findField(61);
         if (field != null)
         {
            priceStr = field.toString();
            if (sd != null)
            {
               priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(field.getDataAsDouble(),
                     sd.getServerPriceBase(), sd.getDisplayPriceBase());

            }
         }
      }
      if (isStop)
      {
         OEField field = order.findField(63);
         if (field != null)
         {
            stopStr = field.toString();
            if (sd != null)
            {
               stopStr = NumberFormatUtil.roundDoubleToDollarDisplay(field.getDataAsDouble(),
                     sd.getServerPriceBase(), sd.getDisplayPriceBase());
            }
         }
      }

      StringBuilder builder = new StringBuilder();
      if (isMkt)
      {
         if (isStop)
         {
            builder.append(otypeStr).append(" ").append(stopStr);
            if (newPriceStr != null)
            {
               builder.append(" to ").append(newPriceStr);
            }
         }
         else
         {
            builder.append(otypeStr);
            if (newPriceStr != null)
            {
               // A plain market order being replaced is shown as moving to a limit at the new
               // price.
               builder.append(" to ").append("LMT").append(" ").append(newPriceStr);
            }
         }
      }
      else if (isLmt)
      {
         if (isStop)
         {
            // Here the limit is listed before the stop, which is the opposite order from the
            // new-order summary.
            builder.append("LMT").append(" ").append(priceStr).append(", ").append("STOP").append(" ").append(stopStr);

            if (newPriceStr != null)
            {
               builder.append(" to ").append(newPriceStr);
            }
         }
         else
         {
            builder.append(otypeStr).append(" ").append(priceStr);
            if (newPriceStr != null)
            {
               builder.append(" to ").append(newPriceStr);
            }
         }
      }
      return builder.toString();
   }

   private String getDestinationName(OEMessage order)
   {
      // first destination name field present wins
      OEField field = order.findField(885);
      if (field != null)
      {
         return field.toString();
      }
      field = order.findField(888);
      if (field != null)
      {
         return field.toString();
      }
      field = order.findField(42);
      if (field != null)
      {
         return field.toString();
      }
      // An empty string is returned when none of fields 885, 888 or 42 is present.
      return "";
   }
}
