/*
 * Keeps the displayed position attributes of one aggregation group in step with incoming position
 * events. queryUpdate routes each event: a position message either clears or rewrites the
 * attribute values of its own symbol; certain order messages without a position message clear
 * every symbol; and an event of type 4 settles the returned-value flags. All work goes through the
 * map of subscribed symbols handed to the constructor, keyed by the lookup key that
 * OEFieldDataCollectionAggregationGroups derives from a message. Each update path ends by firing
 * an NSymbolChangedEvent on the affected SymbolData objects so their listeners refresh.
 */
package com.rentazo.fa.data.oe.positions;

import com.rentazo.fa.data.BooleanAD;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NetAverageAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TimeAD;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldNetAveragePrice;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.fields.OEFieldID;
import com.rentazo.fa.data.oe.helpers.AGShortableQuantityHelper;
import com.rentazo.fa.event.oe.PositionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentMap;

public class AGPositionDataChangeListener implements PositionDataListener {

    /**
     * Aggregation group this listener serves; in the clear and modify paths, OEFieldIDs whose
     * aggregation group differs from it are skipped, while field IDs of other types always count
     * as matching.
     */
    int groupID;
    /**
     * Stored by reference, not copied, so symbols the caller adds to or removes from the same map
     * later are seen by every method here.
     */
    ConcurrentMap<String, AGSubscribedSymbol> symbolDatas;

    public AGPositionDataChangeListener(ConcurrentMap<String, AGSubscribedSymbol> symbolDatas, int group) {
        this.groupID = group;
        this.symbolDatas = symbolDatas;
    }

    public int getGroupID() {
        return groupID;
    }

    /**
     * Get the OEField corresponding to the OELogViewItem using the OEMessage. If there is no corresponding type of
     * OEField, null will be returned.
     */
    public OEField getOrderField(OEMessage message, OELogViewItem field) {
        // An ArrayIndexOutOfBoundsException raised while resolving the field is turned into null,
        // so callers treat it like a field the message does not carry.
        OEField returnValue = null;

        try {
            int[] type = field.getAllTypes();
            returnValue = getFieldObject(message, type);
        } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
            returnValue = null;
        }
        return returnValue;
    }

    /**
     * Tries each candidate type in array order and returns the first field the message has; a null
     * message or an empty type array gives null. For example, with types {a, b}, where the message
     * lacks a but has b, the result is the field for b.
     */
    protected OEField getFieldObject(OEMessage message, int[] fieldType) {
        OEField value = null;
        if (message != null) {
            int index = 0;

            // The value == null test stops the scan at the first match, so earlier types take
            // priority over later ones.
            for (; ((value == null) && (index < fieldType.length)); index++) {
                value = message.findField(fieldType[index]);
            }
        }

        return value;
    }

    /**
     * Returns true if the passed in fieldID is for a pending field.
     */
    private boolean pendingField(FieldID fieldID, int groupID) {
        // A null fieldID is never treated as pending, so clearFields goes on to check its group.
        boolean isPendingField = false;

        if (fieldID != null) {
            int id = fieldID.getID();
            // The four pending column IDs come from group-specific clones and are rebuilt on every
            // call, so the match is always against this group's variants of the columns.
            int pendingSellQtyID = ((OELogViewItem) OEColumnFields.pendingSellQty.cloneWithGroupID(groupID)).getID();
            int pendingShortQtyID = ((OELogViewItem) OEColumnFields.pendingShortQty.cloneWithGroupID(groupID)).getID();
            int pendingLongQtyID = ((OELogViewItem) OEColumnFields.pendingLongQty.cloneWithGroupID(groupID)).getID();
            int pendingNetQtyID = ((OELogViewItem) OEColumnFields.pendingNetQty.cloneWithGroupID(groupID)).getID();

            isPendingField = (id == pendingSellQtyID) || (id == pendingShortQtyID) || (id == pendingLongQtyID) || (id == pendingNetQtyID);
        }
        return isPendingField;
    }

    /**
     * Clear the data values for fieldIDs that are for this group. Pending fields in the group are skipped, since
     * these should not be cleared.
     *
     * @param subscribedSymbol the symbol whose subscribed fieldIDs will be cleared.
     */
    protected void clearFields(AGSubscribedSymbol subscribedSymbol) {
        if (subscribedSymbol != null) {
            // The iterator is copied into a list because the symbol datas are walked once for each
            // subscribed field and once more for notification, and an iterator can be walked only
            // once.
            ArrayList<SymbolData> commonSymbolDatas = new ArrayList<>();
            Iterator<SymbolData> commonSymbolDatasIterator = subscribedSymbol.getSymbolDataList();
            while (commonSymbolDatasIterator.hasNext()) {
                commonSymbolDatas.add(commonSymbolDatasIterator.next());
            }

            for (FieldID fieldID : subscribedSymbol.getSubscribedFieldIDs()) {
                boolean validGroup = true;
                if (fieldID instanceof OEFieldID) {
                    validGroup = ((OEFieldID) fieldID).getAggregationGroupID() == getGroupID();
                }

                // Pending fields keep their values, and fields belonging to another aggregation
                // group are left to that group's listener.
                if (!pendingField(fieldID, getGroupID()) && validGroup) {
                    if (commonSymbolDatas != null) {
                        commonSymbolDatasIterator = commonSymbolDatas.iterator();
                        while (commonSymbolDatasIterator.hasNext()) {
                            SymbolData symbolData = commonSymbolDatasIterator.next();
                            SymbolAttributeData attribute = symbolData.getAttribute(fieldID.getSymbolAttributeID());
                            // Only OELogViewItem field IDs are reset. NetAverageAD is tested
                            // before DoubleAD so that it takes its own branch, which also clears
                            // the multi-side flag.
                            if ((attribute != null) && (fieldID instanceof OELogViewItem)) {
                                if (attribute instanceof NetAverageAD) {
                                    ((NetAverageAD) attribute).setValue(0.0D);
                                    ((NetAverageAD) attribute).setMultiSide(false);
                                } else if (attribute instanceof DoubleAD) {
                                    ((DoubleAD) attribute).setValue(0.0D);
                                } else if (attribute instanceof IntegerAD) {
                                    ((IntegerAD) attribute).setValue(0L);
                                } else if (attribute instanceof StringAD) {
                                    ((StringAD) attribute).setValue(OrderEntryStrings.EMPTY_STRING);
                                } else if (attribute instanceof TimeAD) {
                                    ((TimeAD) attribute).setValue(0);
                                } else if (attribute instanceof BooleanAD) {
                                    ((BooleanAD) attribute).setValue(false);
                                }
                                // Every matched attribute, whatever its subtype, ends up not
                                // returned and with a non-zero error. That state is what
                                // notifySymbolDataAttributesValueReturned and the fallback branch
                                // in modifyValues treat as needing a zero reset.
                                attribute.setHasValueReturned(false);
                                attribute.setError(259);
                                attribute.setErrorDescription("UNKNOWN");
                            }
                        }
                    }
                }
            }

            // Every symbol data of the symbol is notified, even when no attribute was actually
            // cleared; modifyValues, by contrast, notifies only when something changed.
            Iterator<SymbolData> symbolDataIterator = commonSymbolDatas.iterator();
            while (symbolDataIterator.hasNext()) {
                SymbolData symbolData = symbolDataIterator.next();
                symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
            }
        }
    }

    /**
     * Clear the values of the subscribing fieldIDs if the symbol matches the one in the message.
     */
    protected void clearValues(OEPositionMessage message) {
        if (message != null) {
            // When no symbol is subscribed under this key, the lookup gives null and clearFields
            // does nothing.
            String symbol = OEFieldDataCollectionAggregationGroups.getLookupKey(message);

            AGSubscribedSymbol subscribedSymbol = symbolDatas.get(symbol);
            clearFields(subscribedSymbol);
        }
    }

    /**
     * This methods clears the values corresponding to every fieldID subscribed to, except for subscribed pending
     * fields.
     */
    protected void clearAllValues() {
        // Runs clearFields on every subscribed symbol, so pending fields and fields of other
        // groups are spared here too.
        for (AGSubscribedSymbol subscribedSymbol : symbolDatas.values()) {
            clearFields(subscribedSymbol);
        }
    }

    /**
     * Need to modify the values for the data which had a corresponding OEField in the message.
     */
    protected void modifyValues(OEPositionMessage message) {
        if (message != null) {
            String symbol = OEFieldDataCollectionAggregationGroups.getLookupKey(message);

            AGSubscribedSymbol subscribedSymbol = symbolDatas.get(symbol);
            if (subscribedSymbol != null) {
                // The quantity accumulators on the subscribed symbol are updated before any field
                // is examined and regardless of which fields are subscribed; the gross-long and
                // account-long ones only when reserve is enabled.
                subscribedSymbol.addTradedNetQuantity(message, getGroupID());
                if (AGShortableQuantityHelper.isReserveEnabled()) {
                    subscribedSymbol.addGrossLongQuantity(message, getGroupID());
                    subscribedSymbol.addAccountLongQuantities(message, getGroupID());
                }
                //
                // The next check verifies if at least one of the fields that we are subscribed to
                // has been updated. If there is no such field, then the symbol data will not be
                // notified, and will not cause a cascade of table cell value changed calls.
                //
                boolean notifyOfChange = false;

                for (FieldID fieldID : subscribedSymbol.getSubscribedFieldIDs()) {
                    //Determine if the aggregationGroupID is the same as this groupID.
                    boolean validGroup = true;
                    if (fieldID instanceof OEFieldID) {
                        validGroup = ((OEFieldID) fieldID).getAggregationGroupID() == getGroupID();
                    }

                    if (validGroup) {
                        // A fresh iterator is taken for each field ID, because the previous one
                        // has already been used up.
                        Iterator<SymbolData> commonSymbolDatas = subscribedSymbol.getSymbolDataList();
                        if (commonSymbolDatas != null) {
                            while (commonSymbolDatas.hasNext()) {
                                SymbolData symbolData = commonSymbolDatas.next();

                                SymbolAttributeData attribute = symbolData.getAttribute(fieldID.getSymbolAttributeID());
                                if ((attribute != null) && (fieldID instanceof OELogViewItem)) {
                                    //
                                    // Get the new OEField value of the message if it has
                                    // a corresponding field ID
                                    //
                                    OEField field = getOrderField(message, (OELogViewItem) fieldID);
                                    if (field != null) {
                                        // Only a net-average-price field also sets multi-side and
                                        // marks the value as returned with error 0. Any other
                                        // field sets the value alone.
                                        if (attribute instanceof NetAverageAD) {
                                            ((NetAverageAD) attribute).setValue(field.getDataAsDouble());
                                            // The change flag is set even when the field is not an
                                            // OEFieldNetAveragePrice; in that case the returned
                                            // flag and error code keep their earlier state.
                                            notifyOfChange = true;
                                            if (field instanceof OEFieldNetAveragePrice) {
                                                ((NetAverageAD) attribute).setMultiSide(((OEFieldNetAveragePrice) field).isMultiPart());
                                                attribute.setHasValueReturned(true);
                                                attribute.setError(0);
                                            }
                                        } else if (attribute instanceof DoubleAD) {
                                            ((DoubleAD) attribute).setValue(field.getDataAsDouble());
                                            attribute.setHasValueReturned(true);
                                            attribute.setError(0);
                                            notifyOfChange = true;
                                        } else if (attribute instanceof IntegerAD) {
                                            int value = field.getDataAsInt();
                                            // Field 65284 is stored with a negative sign on sell
                                            // messages; for example, a value of 100 on a sell is
                                            // stored as -100.
                                            if ((field.getID() == 65284) && (message.isSell())) {
                                                value *= -1;
                                            }
                                            // Sell-side option quantities are negated as well
                                            if ((message.isOption()) && (field.getID() == 65369) && (message.isSell())) {
                                                value *= -1;
                                            }
                                            ((IntegerAD) attribute).setValue(value);
                                            attribute.setHasValueReturned(true);
                                            attribute.setError(0);
                                            notifyOfChange = true;
                                        } else if ((attribute instanceof StringAD) && (field.getFieldId().intValue() != 0x6056)) {
                                            ((StringAD) attribute).setValue(field.getDataAsString());
                                            attribute.setHasValueReturned(true);
                                            attribute.setError(0);
                                            notifyOfChange = true;
                                        } else if (attribute instanceof TimeAD) {
                                            // If the field is not an OEFieldDateTime, the TimeAD
                                            // keeps its old value and does not count as a change.
                                            if (field instanceof OEFieldDateTime) {
                                                ((TimeAD) attribute).setValue(((OEFieldDateTime) field).getTime());
                                                attribute.setHasValueReturned(true);
                                                attribute.setError(0);
                                                notifyOfChange = true;
                                            }
                                        } else if ((attribute instanceof BooleanAD) && (field instanceof OEFieldBoolean)) {
                                            ((BooleanAD) attribute).setValue(((OEFieldBoolean) field).getBoolean());
                                            attribute.setHasValueReturned(true);
                                            attribute.setError(0);
                                            notifyOfChange = true;
                                        }
                                    } else {
                                        // When the message lacks the field, only integer
                                        // attributes get any handling; attributes of other types
                                        // keep their current values.
                                        if (attribute instanceof IntegerAD) {
                                            int[] type = ((OELogViewItem) fieldID).getAllTypes();
                                            if (type.length > 0) {
                                                // Shortable quantity is computed from the subscribed symbol
                                                if (type[0] == 65532) {
                                                    // The value comes from the subscribed symbol's
                                                    // accumulated state for this group rather than from
                                                    // the message, which is why the accumulators are
                                                    // updated before this loop.
                                                    int value = subscribedSymbol.getExposedNetQuantity(message, getGroupID());
                                                    ((IntegerAD) attribute).setValue(value);

                                                    attribute.setHasValueReturned(true);
                                                    attribute.setError(0);
                                                    notifyOfChange = true;
                                                } else if (!attribute.getHasValueReturned() || (attribute.getError() != 0)) {
                                                    attribute.setValue(Integer.valueOf(0));
                                                    attribute.setError(0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //
                // If at least one field was updated, then notify the symbol data of the change,
                // i.e., a position for that symbol has been modified
                //
                if (notifyOfChange) {
                    // One event per symbol data after all fields have been processed, rather than
                    // one per updated attribute.
                    Iterator<SymbolData> commonSymbolDatas = subscribedSymbol.getSymbolDataList();
                    while (commonSymbolDatas.hasNext()) {
                        SymbolData symbolData = commonSymbolDatas.next();

                        symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
                    }
                }
            }
        }
    }

    /**
     * This method is called when an event related to the aggregated data group happen.
     *
     * @param obj the event
     */
    @Override
    public void queryUpdate(PositionEvent obj) {
        OEPositionMessage message = obj.getPositionMessage();
        if (message != null) { // need to check it isn't a null message, or nothing to do for that message
            switch (message.getID()) {
                // Message 24576 clears the symbol's non-pending fields, 24586 and 24621 rewrite
                // them from the message, and any other ID is ignored.
                case 24576:
                    clearValues(message);
                    break;
                case 24586:
                case 24621:
                    modifyValues(message);
                    break;
                default:
                    break;
            }
        } else {
            //
            // Without a position message, certain order messages clear
            // all position data within this group
            //
            MessageTableRowAdaptor rowAdaptor = obj.getMessageTableRowAdaptor();
            // With no position message, a row adaptor carrying order message 12, 24631 or 7 resets
            // every symbol of this group, apart from pending fields.
            if (rowAdaptor != null) {
                OEMessage oeMessage = rowAdaptor.getOrderMessage();
                if (oeMessage != null) {
                    if ((oeMessage.getID() == 12) || (oeMessage.getID() == 24631) || (oeMessage.getID() == 7)) {
                        clearAllValues();
                    }
                }
            } else {
                // Only when there is neither a position message nor a row adaptor does event type
                // 4 settle the attribute flags.
                if (obj.getEventType() == 4) {
                    //
                    // Mark the subscribing symbol data fields as having returned values
                    //
                    notifySymbolDataAttributesValueReturned();
                }
            }
        }
    }

    /**
     * Unlike the clear and modify paths, this walks every subscribed field with no group or
     * pending filter. Error-free attributes are marked returned; others get error 0 and a zero or
     * empty Double, Integer or String value, with their returned flag left unchanged. The event is
     * fired inside the field loop, so a symbol data with n subscribed fields receives n events.
     */
    private void notifySymbolDataAttributesValueReturned() {
        for (AGSubscribedSymbol subscribedSymbol : symbolDatas.values()) {
            for (FieldID fieldID : subscribedSymbol.getSubscribedFieldIDs()) {
                Iterator<SymbolData> commonSymbolDatas = subscribedSymbol.getSymbolDataList();
                if (commonSymbolDatas != null) {
                    while (commonSymbolDatas.hasNext()) {
                        SymbolData symbolData = commonSymbolDatas.next();

                        SymbolAttributeData attribute = symbolData.getAttribute(fieldID.getSymbolAttributeID());
                        if ((attribute != null) && (attribute.getError() == 0)) {
                            attribute.setHasValueReturned(true);
                        } else if (attribute != null) {
                            attribute.setError(0);
                            if (attribute instanceof DoubleAD) {
                                attribute.setValue(Double.valueOf(0.0D));
                            } else if (attribute instanceof IntegerAD) {
                                attribute.setValue(Integer.valueOf(0));
                            } else if (attribute instanceof StringAD) {
                                attribute.setValue("");
                            }
                        }

                        symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
                    }
                }
            }
        }
    }

    @Override
    public int getQueryType() {
        // Fixed query type for this listener.
        return 17;
    }

    @Override
    public boolean validateMessage(OEMessage message) {
        // The message must not be null, since getID is called without a check; only the listed IDs
        // are accepted.
        boolean isValid = false;
        switch (message.getID()) {
            case 7:
            case 12:
            case 24586:
            case 24605:
            case 24606:
            case 24613:
            case 24621:
            case 24631:
                isValid = true;
                break;
        }
        return isValid;
    }

    @Override
    public void lostConnection() {
        // Queries are removed from each subscribed symbol first, and then all non-pending values
        // of this group are cleared and their listeners notified.
        for (AGSubscribedSymbol subscribedSymbol : symbolDatas.values()) {
            subscribedSymbol.removeQueries();
        }
        clearAllValues();
    }
}
