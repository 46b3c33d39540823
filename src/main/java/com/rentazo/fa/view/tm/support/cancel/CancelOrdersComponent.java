/*
 * Shows a set of working orders in a PViewer with a fixed field set and answers questions about
 * those orders. setWorkingOrders keeps an immutable copy of the orders and derives account
 * numbers, symbols and order ids from it. It then restricts the viewer to those ids and subscribes
 * it with a pending-order query. The getters recompute their sets or single values from the stored
 * copy on each call, while getCheckedOrderMessages reads the rows checked in the viewer. Check
 * listeners are forwarded to the viewer.
 */
package com.rentazo.fa.view.tm.support.cancel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.field.MoreOEFields;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.view.tm.support.PViewer;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.JComponent;

public class CancelOrdersComponent
{
   /**
    * ImmutableSet keeps this insertion order and drops any duplicate; the lookups run once per
    * instance because the set is an instance field.
    */
   private final Set<TMField> fields = ImmutableSet.<TMField>builder()
      .add(PViewer.CANCEL_SELECT_TM_FIELD)
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24638"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36883"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-62"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65102"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-104"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-253"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-9"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65091"))
      .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45"))
      .build();


   private final PViewer viewer = new PViewer();
   /**
    * Empty until setWorkingOrders is called, so before then the getters return empty sets and
    * Optional.empty.
    */
   private List<OrderMessage> workingOrders = ImmutableList.of();

   public CancelOrdersComponent()
   {
      viewer.setFields(fields);
   }

   public void dispose()
   {
      viewer.dispose();
   }

   public void setWorkingOrders(Iterable<OrderMessage> workingOrders)
   {
      // The copy means later changes to the caller's iterable do not affect this component;
      // ImmutableList.copyOf rejects null elements.
      this.workingOrders = ImmutableList.copyOf(workingOrders);
      // Accounts and symbols go into the query, while the order ids are passed to
      // filterOrdersById.
      Iterable<Integer> accounts = getAccountNumbers();
      Iterable<String> symbols = getSymbols();
      Iterable<String> orderIds = getOrderIds();
      PendingQueryRequest request = PendingQueryRequest.builder()
         .accountNumbers(accounts)
         .symbols(symbols)
         .queryTargetAllOrders(false)
         .queryTargetCancelReject(false)
         .build();
      // The id filter is set before the subscription is started.
      viewer.filterOrdersById(orderIds);
      viewer.subscribeByQueryRequest(request);
   }

   public Set<String> getOrderIds()
   {
      // Orders for which OrderMessages.findOrderId returns null are left out, and duplicate ids
      // collapse into one entry.
      Set<String> orderIds = StreamSupport.stream(workingOrders.spliterator(), false)
         .map(o -> OrderMessages.findOrderId(o))
         .filter(Objects::nonNull)
         .collect(Collectors.toSet());
      return ImmutableSet.copyOf(orderIds);
   }

   public Set<Integer> getAccountNumbers()
   {
      // Field 60 is read as a long field, missing values are dropped and the rest are converted by
      // MoreOEFields.FTOI; duplicates collapse, so two orders with the same value give one number.
      Set<Integer> accounts = StreamSupport.stream(workingOrders.spliterator(), false)
         .map(o -> o.getLong(60))
         .filter(Objects::nonNull)
         .map(MoreOEFields.FTOI)
         .collect(Collectors.toSet());
      return ImmutableSet.copyOf(accounts);
   }

   public Set<String> getSymbols()
   {
      // Same pattern with string field 19: nulls are dropped and duplicates merged.
      Set<String> symbols = StreamSupport.stream(workingOrders.spliterator(), false)
         .map(o -> o.getString(19))
         .filter(Objects::nonNull)
         .collect(Collectors.toSet());
      return ImmutableSet.copyOf(symbols);
   }

   public Set<String> getDestinations()
   {
      // String field 42, collected the same way; getUniqueDestination relies on this set.
      Set<String> destinations = StreamSupport.stream(workingOrders.spliterator(), false)
         .map(o -> o.getString(42))
         .filter(Objects::nonNull)
         .collect(Collectors.toSet());
      return ImmutableSet.copyOf(destinations);
   }

   public JComponent getComponent()
   {
      return viewer.getComponent();
   }

   public Iterable<OrderMessage> getCheckedOrderMessages()
   {
      // Snapshot of the order messages behind the currently checked viewer rows; later check
      // changes do not alter the returned list.
      return ImmutableList.copyOf(StreamSupport.stream(viewer.getCheckedRows().spliterator(), false)
         .map(p -> p.getOrderMessage())
         .collect(Collectors.toList()));
   }

   public Optional<String> getUniqueDestination()
   {
      Set<String> destinations = getDestinations();
      // A value is returned only for exactly one distinct non-null destination: orders with X and
      // X give X; X and Y, or no destinations at all, give empty. Orders lacking the field do not
      // count, so X plus a missing value still gives X.
      if (destinations.size() == 1)
      {
         return Optional.of(destinations.iterator().next());
      }
      return Optional.empty();
   }

   public Optional<Integer> getUniqueAccount()
   {
      // Same rule for account numbers: one distinct value, or empty.
      Set<Integer> accounts = getAccountNumbers();
      if (accounts.size() == 1)
      {
         return Optional.of(accounts.iterator().next());
      }
      return Optional.empty();
   }

   public Optional<Integer> getUniqueLeavesQuantity()
   {
      // The two checks together mean exactly one working order; with zero or several orders the
      // result is empty.
      if (!workingOrders.isEmpty() && workingOrders.size() <= 1)
      {
         OrderMessage orderMessage = workingOrders.get(0);
         // Defaults to 0 when the single order has no field 37, so a missing value and a real zero
         // are reported alike.
         int leavesQuantity = 0;
         OEFieldLong leavesQuantityField = orderMessage.getLong(37);
         if (leavesQuantityField != null)
         {
            leavesQuantity = leavesQuantityField.getInteger();
         }
         return Optional.of(leavesQuantity);
      }
      return Optional.empty();
   }

   /**
    * Listeners are registered on the inner viewer, so they hear check changes made in that viewer.
    */
   public void addCheckChangedListener(PViewer.CheckChangedListener listener)
   {
      viewer.addCheckChangedListener(listener);
   }

   public void removeCheckChangedListener(PViewer.CheckChangedListener listener)
   {
      viewer.removeCheckChangedListener(listener);
   }
}
