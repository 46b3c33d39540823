/*
 * Keeps client-side caches of allocation accounts, bunched FX orders and their allocations for one
 * selected account, and passes change events on to registered listeners. refreshAll debounces
 * account selection through a timer task, which sends three fetch requests. Server messages reach
 * handleMessage in the same pattern for each cache: a start message empties the cache, item
 * messages append to it, and an end message clears the in-progress flag and publishes a completion
 * event. Allocations queued with addPendingAllocation are sent once a matching bunched order
 * arrives outside a refresh. addAllocation and deleteAllocation build and send request messages
 * directly.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.msg.FxTrading.FxTrade;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FxAllocationMsgHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
     /**
      * Cached server messages. handleMessage refills each list between its start and end message,
      * and the getters hand out the lists themselves, so callers see later changes.
      */
     private final List<OEMessage> allocationAccounts = new ArrayList<OEMessage>();
     private final List<OEMessage> bunchedTrades = new ArrayList<OEMessage>();
     private final List<OEMessage> allocations = new ArrayList<OEMessage>();
     /**
      * Maps field 24 of each allocation-account message to its field 145. It is filled alongside
      * allocationAccounts and cleared with it on message 337.
      */
     private final Map<String, String> accountShortNames = new HashMap<String, String>();

     /**
      * Subscription with EventRegistry. It is created on the first addListener and dropped when
      * the last listener is removed or on dispose, so non-null means subscribed.
      */
     private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

     private final List<Listener> listeners = new ArrayList<Listener>();
     /**
      * Each flag is set when its fetch is sent and cleared by its end message (58, 338 or 259).
      * While a flag is set, its refresh method sends nothing and AccountSelectorTask keeps
      * deferring. While the bunched-trade flag is set, per-item BUNCHED_ORDER and ALLOC events are
      * not published.
      */
     private volatile boolean isBunchedTradeRefresh = false;
     private volatile boolean isAccountRefresh = false;
     private volatile boolean isAllocationRefresh = false;
     /**
      * Allocations waiting for a bunched order whose field 1128 equals their quote id. Only
      * entries with a non-null quote id are accepted.
      */
     private final List<FxAllocation> pendingAllocations = new ArrayList<FxAllocation>();

     /**
      * Field 60 of the account chosen by the latest run of AccountSelectorTask. It is null after
      * clear or after refreshAll(null), and then handleMessage drops every message except 338.
      */
     volatile Long selectedAccountNumber;

     public enum EventType
     {
          ACCT_COMPLETE,
          BUNCHED_ORDER,
          BUNCHED_ORDER_COMPLETE,
          ALLOC,
          ALLOC_COMPLETE,
          ALLOC_DELETED
     }

     public List<OEMessage> getAllocationAccounts()
     {
          return this.allocationAccounts;
     }

     public List<OEMessage> getBunchedTrades()
     {
          return this.bunchedTrades;
     }

     /**
      * Linear scan of the cached allocations by field 85. addAllocation copies field 85 from the
      * bunched order, so this finds allocations sent against that order. It returns a new list,
      * which is empty when nothing matches.
      */
     public List<OEMessage> getAllocationsForTrade(long bunchId)
     {
          Log.put(this, 4L, "getting allocations for bunchId= " + bunchId);
          List<OEMessage> list = new ArrayList<OEMessage>();
          for (OEMessage allocation : this.allocations)
          {
               long allocationBunchId = allocation.getLongValue(85);
               if (allocationBunchId == bunchId)
                    list.add(allocation);
          }
          return list;
     }

     public List<OEMessage> getAllocations()
     {
          Log.put(this, 4L, "getting allocations");
          return this.allocations;
     }

     public FxAllocationMsgHandler()
     {
     }

     /**
      * Subscribes to EventRegistry only on the first call, or on the first call after the last
      * removeListener, so all listeners share one subscription.
      */
     public void addListener(Listener listener)
     {
          Log.put(this, 2L, "Adding listener: " + listener.hashCode() + " " + listener.getClass().getSimpleName());
          // Start our listener
          if (this.messageListener == null)
          {
               this.messageListener = OEMessageReceivedListener.newListener(this, this);
               EventRegistry.addListener("OEMessageReceivedEvent", this.messageListener);
          }
          this.listeners.add(listener);
     }

     private boolean isDisposed = false;

     /**
      * Once this flag is set, EventWrapper skips delivery. The shared timer is also cancelled, so
      * a later refreshAll cannot schedule work, because Timer.schedule throws on a cancelled
      * timer.
      */
     public void dispose()
     {
          this.isDisposed = true;
          Log.put(this, 6L, "disposed: " + hashCode() + " " + getClass().getSimpleName());
          this.listeners.clear();
          if (this.messageListener != null)
          {
               Log.put(this, 2L, "Removing listener: " + this.messageListener.hashCode() + " " + this.messageListener.getClass().getSimpleName());
               EventRegistry.removeListener("OEMessageReceivedEvent", this);
               this.messageListener = null;
          }
          this.accountRefreshTimer.cancel();
     }

     public void removeListener(Listener listener)
     {
          Log.put(this, 2L, "Removing listener: " + listener.hashCode() + " " + listener.getClass().getSimpleName());
          this.listeners.remove(listener);
          // With the last listener gone, unsubscribe and null the field so a later addListener
          // subscribes again.
          if (this.listeners.size() == 0)
          {
               Log.put(this, 2L, "No listeners left, removing oe listener");
               EventRegistry.removeListener("OEMessageReceivedEvent", this);
               this.messageListener = null;
          }
     }

     /**
      * Nothing is refreshed here; the task debounces the request. With calls at 0 ms and 200 ms,
      * only the second call's account is refreshed, at about 700 ms.
      */
     public void refreshAll(OEMessageAccount accountInfo)
     {
          Log.put(this, 2L, "Deferring acct refresh: " + (accountInfo == null ? "null" : accountInfo.getString(24)));
          (new AccountSelectorTask(accountInfo)).start();
     }

     /**
      * Debounces account selection. Each start cancels the previous pending task, so rapid
      * refreshAll calls collapse into the last one, which runs 500 ms later. Every start schedules
      * on the handler's shared daemon Timer.
      */
     class AccountSelectorTask extends TimerTask
     {
          private final static int ACCOUNT_REFRESH_DELAY_INTERVAL = 500;
          final OEMessageAccount accountInfo;

          public AccountSelectorTask(OEMessageAccount accountInfo)
          {
               this.accountInfo = accountInfo;
          }

          /**
           * A TimerTask can be scheduled only once, so run defers by starting a new instance
           * instead of rescheduling this one. Cancelling a pending task that has already run has
           * no effect.
           */
          public void start()
          {
               if (FxAllocationMsgHandler.this.pendingAccountSelection != null)
                    FxAllocationMsgHandler.this.pendingAccountSelection.cancel();

               FxAllocationMsgHandler.this.pendingAccountSelection = this;
               FxAllocationMsgHandler.this.accountRefreshTimer.schedule(this, ACCOUNT_REFRESH_DELAY_INTERVAL);
          }

          /**
           * Each refresh method returns without sending while its flag is set, so starting before
           * all three earlier fetches got their end messages would skip that fetch. The check is
           * retried every 500 ms until they finish.
           */
          public void run()
          {
               // see if the other refreshes are done
               if (FxAllocationMsgHandler.this.isAccountRefresh || FxAllocationMsgHandler.this.isAllocationRefresh || FxAllocationMsgHandler.this.isBunchedTradeRefresh)
               {
                    Log.put(this, 2L, "Old refresh in progress, deferring new one");
                    new AccountSelectorTask(this.accountInfo).start();
               }
               else
               {
                    Log.put(this, 2L, "Refreshing acct: " + (this.accountInfo == null ? "null" : this.accountInfo.getString(24)));
                    // The selection is set before sending so that handleMessage's account filter
                    // accepts the replies. A null account clears the selection, and the three
                    // refresh calls below then return without sending.
                    FxAllocationMsgHandler.this.selectedAccountNumber = this.accountInfo == null ? null : this.accountInfo.getLongValue(60);
                    FxAllocationMsgHandler.this.refreshAllocationAccounts(this.accountInfo);
                    FxAllocationMsgHandler.this.refreshAllocations(this.accountInfo);
                    FxAllocationMsgHandler.this.refreshBunchedOrderData(this.accountInfo);
                    FxAllocationMsgHandler.this.pendingAccountSelection = null;
               }
          }
     }

     private volatile TimerTask pendingAccountSelection;
     /**
      * Daemon timer shared by every AccountSelectorTask, so it does not keep the JVM running.
      */
     private final Timer accountRefreshTimer = new Timer(true);

     /**
      * Returns without sending when no account is given or an allocation fetch is still
      * outstanding. The request is message 82 carrying every field 60 from the account info, plus
      * the ID number and connection id. The flag stays set until message 259 arrives.
      */
     public void refreshAllocations(OEMessageAccount accountInfo)
     {
          if (accountInfo == null)
               return;
          if (this.isAllocationRefresh)
               return;
          this.isAllocationRefresh = true;
          OEMessage allocMessage = OEMessageFactory.createOEMessage(82);
          Collection<OEField> accountNumbers = accountInfo.findFieldsVector(60);
          Iterator<OEField> accountIterator = accountNumbers.iterator();
          while (accountIterator.hasNext())
          {
               allocMessage.addField(accountIterator.next());
          }
          allocMessage.addField(OESettingsData.getIDNum());
          allocMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
          Log.msg(this, "Fetch allocations", allocMessage);
          OEServerConnection.sendMessage(allocMessage);
     }

     /**
      * Uses the same guard as refreshAllocations but builds an untyped message typed through field
      * 48 with value -4. replaceField keeps a single copy of each ID field. The flag is cleared by
      * message 58.
      */
     public void refreshBunchedOrderData(OEMessageAccount accountInfo)
     {
          if (accountInfo == null)
               return;
          if (this.isBunchedTradeRefresh)
               return;
          this.isBunchedTradeRefresh = true;

          OEMessage message = OEMessageFactory.createOEMessage();

          OEFieldLong typeID = new OEFieldLong(48, -4);
          message.setType(typeID);
          message.replaceField(OESettingsData.getIDNum());
          message.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

          Collection<OEField> accountNumbers = accountInfo.findFieldsVector(60);
          Iterator<OEField> accountIterator = accountNumbers.iterator();
          while (accountIterator.hasNext())
          {
               message.addField(accountIterator.next());
          }

          Log.msg(this, "Fetch bunched orders", message);
          OEServerConnection.sendMessage(message);

     }

     /**
      * Typed through field 341 with value 0. The flag is cleared by message 338, which
      * handleMessage accepts whatever account is selected.
      */
     public void refreshAllocationAccounts(OEMessageAccount accountInfo)
     {
          if (accountInfo == null)
               return;
          if (this.isAccountRefresh)
               return;
          this.isAccountRefresh = true;

          OEMessage message = OEMessageFactory.createOEMessage();

          OEFieldLong typeID = new OEFieldLong(341, 0);
          message.setType(typeID);
          message.replaceField(OESettingsData.getIDNum());
          message.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

          Collection<OEField> accountNumbers = accountInfo.findFieldsVector(60);
          Iterator<OEField> accountIterator = accountNumbers.iterator();
          while (accountIterator.hasNext())
          {
               message.addField(accountIterator.next());
          }
          Log.msg(this, "Fetch allocation accounts", message);
          OEServerConnection.sendMessage(message);
     }

     public String getAccountShortName(String account)
     {
          return this.accountShortNames.get(account);
     }

     /**
      * @see OEMessageReceivedHandler#handleMessage(OEMessageReceivedEvent)
      */
     public void handleMessage(OEMessageReceivedEvent event)
     {
          // Dispatches on the message ID. Start messages (57, 258, 337) empty a cache, item
          // messages (83, 236, 339) append to one, and end messages (58, 259, 338) clear a flag
          // and set a completion event. Listeners are notified only when eventType ends up
          // non-null.
          OEMessage msg = event.getMessage();

          // Filter messages that aren't related to the current selected account
          if (msg.getID() != 338)
          {
               // A message without field 60 is dropped as well, because it can never match the
               // selected number.
               Long acctNumber = msg.getLongValue(60);
               if (acctNumber == null || !acctNumber.equals(this.selectedAccountNumber))
                    return;
          }

          EventType eventType = null;
          OEMessage eventMsg = null;
          OEFieldLong allocId;
          switch (msg.getID())
          {
          case 57:
               this.bunchedTrades.clear();
               break;
          case 58:
               // Ends the bunched-order refresh. The completion event carries this end message,
               // not the list.
               this.isBunchedTradeRefresh = false;
               Log.put(this, 2L, "Received: " + this.bunchedTrades.size() + " bunched fx order(s)");
               eventMsg = msg;
               eventType = EventType.BUNCHED_ORDER_COMPLETE;
               break;
          case 83:
               // Pre-emptively filter out anything except for our FX orders on a per bunched order basis
               if (msg.isFx())
               {
                    // Only FX messages without field 247 are cached. Outside a refresh, the new
                    // order is first used to send any matching pending allocations, and then
                    // listeners are told.
                    if (msg.findField(247) == null)
                    {
                         Log.msg(this, "Received fx bunched order", msg);
                         this.bunchedTrades.add(msg);
                         if (!this.isBunchedTradeRefresh)
                         {
                              this.processPendingAllocations(msg);
                              eventType = EventType.BUNCHED_ORDER;
                              eventMsg = msg;
                         }
                    }
               }
               break;
          case 258:
               this.allocations.clear();
               break;
          case 259:
               this.isAllocationRefresh = false;
               Log.put(this, 2L, "Received: " + this.allocations.size() + " allocation(s)");
               eventType = EventType.ALLOC_COMPLETE;
               eventMsg = msg;
               break;
          case 236:
               Log.msg(this, "Received fx allocation", msg);
               if (msg.isFx())
               {
                    // The allocation is cached whenever it is FX, but ALLOC is published only when
                    // no bunched-order refresh is running.
                    this.allocations.add(msg);
                    if (!this.isBunchedTradeRefresh)
                    {
                         eventType = EventType.ALLOC;
                         eventMsg = msg;
                    }
               }
               break;
          case 337:
               this.allocationAccounts.clear();
               this.accountShortNames.clear();
               break;
          case 338:
               this.isAccountRefresh = false;
               Log.put(this, 2L, "Received: " + this.allocationAccounts.size() + " allocation account(s)");
               // ACCT_COMPLETE carries no message, so listeners receive null.
               eventType = EventType.ACCT_COMPLETE;
               break;
          case 339:
               Log.msg(this, "alloc account recv'd", msg);
               this.allocationAccounts.add(msg);
               // A later account with the same field 24 overwrites the earlier account's short
               // name.
               this.accountShortNames.put(msg.getString(24), msg.getString(145));
               break;

          case 234:
               // Delete acknowledgement. Allocations are matched on the long value of field 237.
               allocId = (OEFieldLong) msg.findField(237);
               if (allocId != null)
               {
                    Log.put(this, 2L, "Received delete ack for: " + allocId.getDisplayString());
                    // Find this allocation in our allocation list and delete it
                    for (OEMessage allocation : this.allocations)
                    {
                         OEFieldLong id = (OEFieldLong) allocation.findField(237);
                         // Only the first match is removed, and the loop breaks at once so the
                         // list is not iterated after the change. ALLOC_DELETED is published even
                         // when no cached allocation matched.
                         if (id.getLongInteger() == allocId.getLongInteger())
                         {
                              this.allocations.remove(allocation);
                              break;
                         }
                    }
                    eventType = EventType.ALLOC_DELETED;
                    eventMsg = msg;
               }
               break;
          default:
               break;
          }
          publish(eventType, eventMsg);
     }

     /**
      * Each listener gets its own EventWrapper, so an exception in one listener does not stop
      * delivery to the others.
      */
     private void publish(final EventType eventType, final OEMessage eventMsg)
     {
          if (eventType != null)
          {
               Log.put(this, 4L, " posting: " + eventType);
               for (Listener listener : this.listeners)
               {
                    (new EventWrapper(listener, eventType, eventMsg)).invoke();
               }
          }
     }

     /**
      * Publishes the three completion events with a null message so listeners re-read the now
      * empty lists. accountShortNames and the in-progress flags are left unchanged.
      */
     public void clear()
     {
          this.selectedAccountNumber = null;
          this.bunchedTrades.clear();
          this.allocations.clear();
          this.allocationAccounts.clear();
          publish(EventType.ACCT_COMPLETE, null);
          publish(EventType.BUNCHED_ORDER_COMPLETE, null);
          publish(EventType.ALLOC_COMPLETE, null);
     }

     public static interface Listener
     {
          void dataReceived(final EventType eventType, final OEMessage eventMsg);
     }

     private class EventWrapper extends InvokeLater
     {
          Listener listener;
          EventType eventType;
          OEMessage eventMsg;

          public EventWrapper(Listener listener, EventType eventType, OEMessage eventMsg)
          {
               this.listener = listener;
               this.eventType = eventType;
               this.eventMsg = eventMsg;
          }

          @Override
          public void run()
          {
               // The flag is checked when the wrapper runs, not when it was created, so events
               // created just before dispose are still dropped.
               if (!FxAllocationMsgHandler.this.isDisposed)
               {
                    try
                    {

                         listener.dataReceived(this.eventType, this.eventMsg);
                    }
                    catch (Exception e)
                    {
                         e.printStackTrace();
                    }
               }
          }
     }

     /**
      * Builds and sends message 233 for one allocation leg. index and count go into fields 682 and
      * 678 unchanged; addAllocations passes 0 to n-1 and processPendingAllocations passes 1 to n.
      */
     public void addAllocation(final int index, int count, FxAllocation alloc, OEMessage bunchedOrderData)
     {
          final OEMessage message = OEMessageFactory.createOEMessage(233);
          message.addField(new OEFieldAction(1));
          message.addField(OESettingsData.getIDNum());
          message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

          // Fields copied over from the bunched order
          int bunchedIds[] =
          {
               17,
               85,
               1100,
               1102,
               1124,
               1107,
               1108,
               1103,
               1105,
               245,
               1344,
               29,
               19,
               22,
               68,
               1116
          };

          // Listed fields that the bunched order lacks are skipped.
          for (int i : bunchedIds)
          {
               OEField f = bunchedOrderData.findField(i);
               if (f != null)
                    message.addField(f);
          }
          message.addField(new OEFieldLong(682, index));
          message.addField(new OEFieldLong(678, count));
          message.addField(new OEFieldString(24, alloc.getAccount()));
          // Resolves the account name to its number through the cached allocation accounts. With
          // duplicate names the last match wins, and with no match field 60 is left out.
          long aNumber = -1;
          for (OEMessage allocAcct : this.allocationAccounts)
          {
               String aName = allocAcct.getString(24);
               if (aName.equals(alloc.getAccount()))
               {
                    aNumber = allocAcct.getLongValue(60);
               }
          }
          if (aNumber > -1)
               message.addField(new OEFieldLong(60, aNumber));
          // Any side text other than exactly "BUY" (case matters) gives 2.
          int ttype = alloc.getSide().equals("BUY") ? 1 : 2;

          message.addField(new OEFieldLong(26, ttype));

          try
          {
               // Parsed with the frame's shared display format. A parse failure logs an error and
               // returns before anything is sent.
               Double amt = FxTradingFrame.displayFormat2.parse(alloc.getAmountString()).doubleValue();
               message.addField(new OEFieldDouble(1101, amt));
          }
          catch (ParseException e)
          {
               Log.err(this, "Error formatting amount string into allocation message");
               return;
          }
          // The contra amount is sent as its absolute value, so the sign that
          // processPendingAllocations sets for sells does not reach this field.
          message.addField(new OEFieldDouble(1104, Math.abs(alloc.getContraAmount())));
          message.addField(new OEFieldDouble(1111, alloc.getDealRate()));
          message.addField(new OEFieldDouble(1114, alloc.getMarkup()));
          message.addField(new OEFieldDouble(1124, alloc.getAllInRate()));

          Log.msg(this, "Sending allocation", message);
          OEServerConnection.sendMessage(message);
     }

     /**
      * Sends each leg with its zero-based position and the list size. An empty list sends nothing.
      */
     public void addAllocations(List<FxAllocation> allocs, OEMessage bunchedOrderData)
     {
          for (int i = 0; i < allocs.size(); i++)
          {
               addAllocation(i, allocs.size(), allocs.get(i), bunchedOrderData);
          }
     }

     public void deleteAllocations(List<FxAllocation> allocs)
     {
          for (int i = 0; i < allocs.size(); i++)
          {
               deleteAllocation(i, allocs.size(), allocs.get(i));
          }
     }

     /**
      * Reuses the message stored on the allocation, retyping it to 234 and adding an action field
      * in place, so the FxAllocation's own message is changed too. Allocations without a message
      * are skipped.
      */
     public void deleteAllocation(int index, int count, FxAllocation alloc)
     {
          OEMessage message = alloc.getMessage();
          if (message == null)
               return;
          message.setType(234);
          message.addField(new OEFieldAction(1));
          Log.msg(this, "Deleteing allocation", message);
          OEServerConnection.sendMessage(message);

     }

     /**
      * Allocations without a quote id are rejected, because processPendingAllocations matches only
      * on the quote id.
      */
     public void addPendingAllocation(FxAllocation alloc)
     {
          if (alloc.getQuoteId() == null)
          {
               Log.err(this, "Error, expecting allocation have a quote id");
               return;
          }
          Log.put(this, 4L, "Adding pending allocation: " + alloc);
          this.pendingAllocations.add(alloc);
     }

     public void removePendingAllocation(FxAllocation alloc)
     {
          Log.put(this, 4L, "Removing pending allocation: " + alloc);
          this.pendingAllocations.remove(alloc);
     }

     /**
      * Runs only when neither a bunched-order refresh nor an allocation refresh is in progress.
      * Otherwise pending allocations stay queued until a later bunched order arrives outside a
      * refresh.
      */
     private void processPendingAllocations(OEMessage bunchedOrderData)
     {
          if (this.isBunchedTradeRefresh || this.isAllocationRefresh)
          {
               return;
          }
          String quoteId = bunchedOrderData.getString(1128);
          if (quoteId == null)
          {
               Log.err(this, "Error, expecting bunched order to have szOE_FX_NEO_QUOTE_ID");
               return;
          }

          Log.put(this, 4L, "Processing pending allocations for: " + quoteId);
          final List<FxAllocation> matchList = new ArrayList<FxAllocation>();

          // Matches are collected first and removed after sending, so pendingAllocations is not
          // changed while it is being iterated.
          for (FxAllocation alloc : this.pendingAllocations)
          {
               if (alloc.getQuoteId() == null)
               {
                    Log.err(this, "Error, expecting allocation have a quote id");
                    return;
               }
               if (quoteId.equals(alloc.getQuoteId()))
               {
                    matchList.add(alloc);
               }
          }

          int legNo = 1;
          for (FxAllocation alloc : matchList)
          {
               try
               {
                    FxTrade trade = new FxTrade();
                    trade.fromOEMessage(bunchedOrderData);
                    Double allocAmount = Double.parseDouble(alloc.getAmountString());
                    // The contra amount comes from the bunched order's side, currencies, deal rate
                    // and spot values, and is then negated; for a sell both values are negated
                    // again. For example, if calcOtherAmount returns 1350 for a buy, contraAmount
                    // is -1350; for a sell it becomes 1350.
                    Double contraAmount = -1 * FxTrade.calcOtherAmount(
                         trade.getSide(),
                         trade.getFxCcy(),
                         trade.getFxContraCcy(),
                         allocAmount,
                         trade.getFxDealRate(),
                         trade.getFxSpotRateSymbol(),
                         trade.getFxSpotRateTerms());
                    // For sells, we need to change value sign
                    if (!alloc.isBuy())
                    {
                         allocAmount *= -1;
                         contraAmount *= -1;
                    }
                    alloc.setContraAmount(contraAmount);
                    // Legs are numbered from 1. A failure on one allocation is logged and the
                    // remaining allocations are still sent.
                    addAllocation(legNo++, matchList.size(), alloc, bunchedOrderData);
               }
               catch (Exception ex)
               {
                    Log.err(this, "Exception while calculating allocation, " + ex.toString());
               }
          }

          // Matched allocations are removed even when calculating their values threw an exception.
          this.pendingAllocations.removeAll(matchList);
     }
}
