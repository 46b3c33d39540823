/*
 * Takes pending-server query updates and writes their field values into the SymbolData attributes
 * of the one AGSubscribedSymbol this listener was built for, touching only fields whose
 * aggregation group matches groupID or that carry no group. queryUpdate dispatches by message ID:
 * some IDs reset pending quantities on every symbol in the shared symbolDatas map, one merges the
 * message into attributes through modifyValues, and one removes pending quantities through
 * clearValues. modifyValues and clearValues act only when shouldProcess finds that the message's
 * lookup key maps to a symbol whose key equals this listener's own symbol key. When the query
 * completes, every attribute of every symbol is marked as returned or zeroed, and SymbolData
 * listeners are notified.
 */
package com.rentazo.fa.data.oe.positions;

import com.rentazo.fa.data.BooleanAD;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.IntegerAD;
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
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.OEFieldID;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.event.oe.PendingEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentMap;

/**
 * A class when registered with the AGSubscribedSymbol, it will call it for updates in the pending queries
 */
public class AGPendingServerDataChangeListener implements PendingDataListener
{
    /**
     * Aggregation group compared with OEFieldID.getAggregationGroupID and passed to every
     * AGSubscribedSymbol pending-quantity call, so several listeners can share one symbol map
     * without mixing groups.
     */
    private int groupID;
    /**
     * Held by reference as passed in, so entries added or removed elsewhere are seen here;
     * clearAllValues, lostConnection and the completion pass iterate all of its values, not just
     * myAGSubscribedSymbol.
     */
    private ConcurrentMap<String, AGSubscribedSymbol> symbolDatas;
    /**
     * The single symbol that modifyValues and clearValues update; if it is null, shouldProcess
     * returns false and those two methods do nothing.
     */
    private AGSubscribedSymbol myAGSubscribedSymbol;

    public AGPendingServerDataChangeListener(ConcurrentMap<String, AGSubscribedSymbol> symbolDatas, int group, AGSubscribedSymbol subscribedSymbol)
    {
        this.groupID = group;
        this.symbolDatas = symbolDatas;
        myAGSubscribedSymbol = subscribedSymbol;
    }

    public int getGroupID()
    {
        return groupID;
    }

    /**
     * Returns the first field of the message matching any of the item's type IDs, or null; an
     * ArrayIndexOutOfBoundsException raised during the lookup is treated the same as a missing
     * field, so callers only need to handle null.
     */
    public OEField getOrderField(OEMessage message, OELogViewItem field)
    {
        OEField returnValue = null;
        try
        {
            int[] type = field.getAllTypes();
            returnValue = getFieldObject(message, type);
        } catch (ArrayIndexOutOfBoundsException outOfBoundsException)
        {
            returnValue = null;
        }
        return returnValue;
    }

    // TODO find a way to combine the actual getting of the field in this and the OEFieldDataCollectionAggregationGroups
    protected OEField getFieldObject(OEMessage message, int[] fieldType)
    {
        // Tries each ID in fieldType order and stops at the first hit; with types {a, b}, a null
        // for a and a field for b returns the b field, while a null message or an empty array
        // returns null.
        OEField value = null;
        int index = 0;
        if (message != null)
        {
            while ((value == null) && (index < fieldType.length)) // Just checking all of the fields in the 'fieldType vector'
            {
                value = message.findField(fieldType[index]);
                index++;
            }
        }
        return value;
    }

    /**
     * This method 'clears' the fields' value in the AGSubscribedSymbol: all the numerical, integer, or long values that are
     * defined to be displayed are shown as Zero. Only the Subscribed fields within the AGSubscribedSymbol are used to
     * display data - we don't query for all field so setting to zero is a nice default so we don't display a previous selected
     * symbol Values!
     */
    protected void clearFields(AGSubscribedSymbol subscribedSymbol)
    {
        if (subscribedSymbol != null)
        {
            // The iterator can be walked only once, but the SymbolData list is needed once per
            // subscribed field and again for notification, so it is copied into a list first.
            ArrayList<SymbolData> commonSymbolDatas = new ArrayList<SymbolData>();
            Iterator<SymbolData> commonSymbolDatasIterator = subscribedSymbol.getSymbolDataList();

            while (commonSymbolDatasIterator.hasNext())
            {
                commonSymbolDatas.add(commonSymbolDatasIterator.next());
            }

            for (FieldID fieldID : subscribedSymbol.getSubscribedFieldIDs())
            {
                boolean validGroup = true;
                // Fields that are not OEFieldID apply to every group; an OEFieldID is cleared only
                // when its aggregation group equals this listener's group.
                if (fieldID instanceof OEFieldID)
                {
                    validGroup = ((OEFieldID) fieldID).getAggregationGroupID() == getGroupID();
                }

                if (validGroup && (commonSymbolDatas != null))
                {
                    commonSymbolDatasIterator = commonSymbolDatas.iterator();
                    while (commonSymbolDatasIterator.hasNext())
                    {
                        SymbolData symbolData = commonSymbolDatasIterator.next();
                        SymbolAttributeData attribute = symbolData.getAttribute(fieldID.getSymbolAttributeID());
                        // Only OELogViewItem fields are reset; the instanceof chain takes the
                        // first matching type, and NetAverageAD also has its multi-side flag
                        // cleared so a stale flag is not shown next to a zero value.
                        if ((attribute != null) && (fieldID instanceof OELogViewItem))
                        {
                            if (attribute instanceof NetAverageAD)
                            {
                                ((NetAverageAD) attribute).setValue(0.0);
                                ((NetAverageAD) attribute).setMultiSide(false);
                            }
                            else if (attribute instanceof DoubleAD)
                            {
                                ((DoubleAD) attribute).setValue(0.0);
                            }
                            else if (attribute instanceof IntegerAD)
                            {
                                ((IntegerAD) attribute).setValue(0L);
                            }
                            else if (attribute instanceof StringAD)
                            {
                                ((StringAD) attribute).setValue(OrderEntryStrings.EMPTY_STRING);
                            }
                            else if (attribute instanceof TimeAD)
                            {
                                ((TimeAD) attribute).setValue(0);
                            }
                            else if (attribute instanceof BooleanAD) // Not sure what Boolean value to set
                            {
                                ((BooleanAD) attribute).setValue(false);
                            }
                        }
                    }
                }
            }

            // Listeners are notified once per SymbolData after all fields are reset, rather than
            // once per field.
            Iterator<SymbolData> symbolDataIterator = commonSymbolDatas.iterator();
            while (symbolDataIterator.hasNext())
            {
                SymbolData symbolData = symbolDataIterator.next();
                symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
            }
        }
    }

    /**
     * The message will have to contain a record for our group we're looking for and then a value will be sent
     */
    protected void clearValues(OEMessage message)
    {
        // Removal is delegated to the symbol for this group only when the message belongs to this
        // listener's symbol; no change notification is sent from here.
        if (shouldProcess(message))
        {
            myAGSubscribedSymbol.removePendingQuantityPendingServer(message, getGroupID());
        }
    }

    /**
     * Something in the connection went bad on us so we want to clear all the groups
     */
    protected void clearAllValues(OEMessage message)
    { // Cycle through all the values within the list
        // Runs without a shouldProcess check and resets this group's pending quantities on every
        // symbol in the shared map.
        Collection<AGSubscribedSymbol> listOfSymbols = symbolDatas.values();
        Iterator<AGSubscribedSymbol> list = listOfSymbols.iterator();
        while (list.hasNext())
        {
            AGSubscribedSymbol tempSubscribedSymbol = list.next();
            tempSubscribedSymbol.resetPendinQuantities(message, this.getGroupID());
        }
    }

    /**
     * In this event the Message exists and it is just a matter or passing it along to the correct AGSubscribedSymbol
     */
    protected void modifyValues(OEMessage message)
    {
        if (shouldProcess(message))
        { // check that it's the correct AGGRegation Number
            AGSubscribedSymbol subscribedSymbol = myAGSubscribedSymbol;

            if (subscribedSymbol != null)
            { // At the moment we're dumping all the records and using OE methods to help us with Net Average, gross averages
                // and stuff

                subscribedSymbol.addPendingQuantityPendingServer(message, getGroupID());

                // Set when any attribute receives a value; listeners are then notified once at the
                // end instead of inside the loop.
                boolean notifyOfChange = false;
                for (FieldID fieldID : subscribedSymbol.getSubscribedFieldIDs())
                {
                    boolean validGroup = true;
                    if (fieldID instanceof OEFieldID)
                    {
                        validGroup = ((OEFieldID) fieldID).getAggregationGroupID() == getGroupID();
                    }

                    if (validGroup)
                    { // This is for our Group of Values
                        // A new iterator is fetched for each field because the previous one was
                        // used up by the last field.
                        Iterator<SymbolData> commonSymbolDatas = subscribedSymbol.getSymbolDataList();
                        if (commonSymbolDatas != null)
                        {
                            while (commonSymbolDatas.hasNext()) // TODO - commonSymbol Datas can have a second NetAverageAD that
                                                                 // will overwrite the first
                            {
                                SymbolData symbolData = commonSymbolDatas.next();
                                SymbolAttributeData attribute = symbolData.getAttribute(fieldID.getSymbolAttributeID());
                                if ((attribute != null) && (fieldID instanceof OELogViewItem))
                                {
                                    OELogViewItem item = (OELogViewItem) fieldID;

                                    OEField field = getOrderField(message, item);

                                    if (field != null)
                                    {
                                        // The value and the notify flag are always set for a
                                        // NetAverageAD, but the multi-side flag, returned flag and
                                        // error are updated only when the field is an
                                        // OEFieldNetAveragePrice.
                                        if (attribute instanceof NetAverageAD)
                                        {
                                            ((NetAverageAD) attribute).setValue(field.getDataAsDouble());
                                            notifyOfChange = true;
                                            if (field instanceof OEFieldNetAveragePrice)
                                            {
                                                ((NetAverageAD) attribute).setMultiSide(((OEFieldNetAveragePrice) field)
                                                        .isMultiPart());
                                                attribute.setHasValueReturned(true);
                                                attribute.setError(0);
                                            }
                                        }
                                        else if (attribute instanceof DoubleAD)
                                        {
                                            ((DoubleAD) attribute).setValue(field.getDataAsDouble());
                                            attribute.setHasValueReturned(true);
                                            attribute.setError(0);
                                            notifyOfChange = true;
                                        }
                                        else if (attribute instanceof IntegerAD)
                                        {
                                            // Integer attributes read the field through
                                            // getDataAsInt, so the value stored is int-sized
                                            // whatever the field type.
                                            int value = field.getDataAsInt();
                                            ((IntegerAD) attribute).setValue(value);
                                            attribute.setHasValueReturned(true);
                                            attribute.setError(0);
                                            notifyOfChange = true;
                                        }
                                        else if (attribute instanceof StringAD)
                                        {
                                            ((StringAD) attribute).setValue(field.getDataAsString());
                                            attribute.setHasValueReturned(true);
                                            attribute.setError(0);
                                            notifyOfChange = true;
                                        }
                                        else if (attribute instanceof TimeAD)
                                        {
                                            // A TimeAD is only updated from an OEFieldDateTime;
                                            // any other field type leaves the attribute unchanged
                                            // and does not trigger a notification, and the
                                            // BooleanAD branch below behaves the same way with
                                            // OEFieldBoolean.
                                            if (field instanceof OEFieldDateTime)
                                            {
                                                ((TimeAD) attribute).setValue(((OEFieldDateTime) field).getTime());
                                                attribute.setHasValueReturned(true);
                                                attribute.setError(0);
                                                notifyOfChange = true;
                                            }
                                        }
                                        else if (attribute instanceof BooleanAD) // Not sure what Boolean value to set
                                        {
                                            if (field instanceof OEFieldBoolean)
                                            {
                                                ((BooleanAD) attribute).setValue(((OEFieldBoolean) field).getBoolean());
                                                attribute.setHasValueReturned(true);
                                                attribute.setError(0);
                                                notifyOfChange = true;
                                            }
                                        }
                                    }
                                    else
                                    { // We were looking for a Field that we didn't get - check for special case!
                                        // Only integer attributes get special handling when the
                                        // message lacks the field; other attribute types are left
                                        // as they were.
                                        if (attribute instanceof IntegerAD)
                                        {
                                            int[] type = item.getAllTypes();

                                            if (type.length > 0)
                                            {
                                                // 65532 is the computed pending net quantity field
                                                if (type[0] == 65532)
                                                {
                                                    // The value comes from the subscribed symbol's own
                                                    // computation for this group, not from a field in
                                                    // the message.
                                                    int value = subscribedSymbol.getExposedNetQuantity(message, this.getGroupID());

                                                    ((IntegerAD) attribute).setValue(value);
                                                    attribute.setHasValueReturned(true);
                                                    attribute.setError(0);
                                                    notifyOfChange = true;
                                                }
                                                else
                                                { // We still did not find the value!
                                                    // A value that has already been received without
                                                    // error is kept; only an attribute never returned or
                                                    // in error is zeroed, and this path neither marks it
                                                    // returned nor requests a notification.
                                                    if (!attribute.getHasValueReturned() || (attribute.getError() != 0))
                                                    {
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
                }

                // Need to combine user Change here
                subscribedSymbol.addAccountPendingQuantities(message, this.getGroupID());

                if (notifyOfChange)
                {
                    Iterator<SymbolData> commonSymbolDatas = subscribedSymbol.getSymbolDataList();

                    while (commonSymbolDatas.hasNext())
                    {
                        SymbolData symbolData = commonSymbolDatas.next();
                        symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
                    }
                }
            }
        }
    }

    @Override
    public void queryUpdate(PendingEvent event)
    {
        OEMessage message = event.getOrderMessage();
        if (message != null)
        {
            // IDs not listed here fall to the default and are ignored, including ones that
            // validateMessage accepts.
            switch (message.getID())
            {
                case 7:
                case 12:
                    clearAllValues(message);
                    break;
                case 26930:
                    modifyValues(message);
                    break;
                case 26932:
                    clearValues(message);
                    break;
                default:
                    break;
            }
        }
        else if (event.getEventType() == 4)
        { // Query subscription complete
            notifySymbolDataAttributesValueReturned();
        }
    }

    /**
     * Walks every symbol, every subscribed field and every SymbolData with no group filter:
     * error-free attributes are flagged as returned, and attributes in error have the error
     * cleared and Double, Integer or String values zeroed, other types keeping their value and
     * staying unflagged.
     */
    private void notifySymbolDataAttributesValueReturned()
    {
        Collection<AGSubscribedSymbol> listOfSymbols = symbolDatas.values();
        Iterator<AGSubscribedSymbol> list = listOfSymbols.iterator();

        while (list.hasNext())
        { // Loop through symbol list like this!

            AGSubscribedSymbol subscribedSymbol = list.next();

            for (FieldID fieldID : subscribedSymbol.getSubscribedFieldIDs())
            {

                Iterator<SymbolData> commonSymbolDatas = subscribedSymbol.getSymbolDataList();
                if (commonSymbolDatas != null)
                {
                    while (commonSymbolDatas.hasNext()) // TODO - commonSymbol Datas can have a second NetAverageAD that will
                                                         // overwrite the first
                    {
                        SymbolData symbolData = commonSymbolDatas.next();
                        SymbolAttributeData attribute = symbolData.getAttribute(fieldID.getSymbolAttributeID());
                        if ((attribute != null) && (attribute.getError() == 0))
                        {
                            attribute.setHasValueReturned(true);
                        }
                        else if (attribute != null)
                        {
                            // Set both the value and the error on this case.
                            attribute.setError(0);

                            if (attribute instanceof DoubleAD)
                            {
                                attribute.setValue(0.0d);
                            }
                            else if (attribute instanceof IntegerAD)
                            {
                                attribute.setValue(0);
                            }
                            else if (attribute instanceof StringAD)
                            {
                                attribute.setValue("");
                            }
                        }

                        // Sent once per field per SymbolData, so a SymbolData backing three
                        // subscribed fields receives three events.
                        symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
                    }
                }
            }
        }
    }

    /**
     * This is checked for each message even other than the group id
     */
    @Override
    public int getQueryType()
    {
        // The query type is a fixed value, the same for every instance regardless of group.
        return 2;
    }

    /**
     * The 'passed' message is the ones we care about opposed to the 'Pending Orders' type accepted by other cases
     */
    @Override
    public boolean validateMessage(OEMessage message)
    {
        // Acts as a whitelist of message IDs; queryUpdate acts on only some of them, so the rest
        // pass validation and are then ignored there.
        boolean isValid = false;

        switch (message.getID())
        {
            case 7:
            case 12:
            case 26918:
            case 26920:
            case 26921:
            case 26922:
            case 26923:
            case 26927:
            case 26928:
            case 26930:
            case 26932:
                isValid = true;
                break;
            default:
                break;
        }

        return isValid;
    }

    /**
     * Matches by lookup key rather than object identity: a message keyed X that maps to a symbol
     * keyed X passes when this listener's symbol is keyed X, fails when it is keyed Y, and fails
     * whenever X is absent from the map even if the own key is X.
     */
    protected boolean shouldProcess(OEMessage message)
    { // Check if this is our group of Symbols we're sending this to
        boolean shouldProcess = false;
        if (message != null)
        {
            String symbol = OEFieldDataCollectionAggregationGroups.getLookupKey(message);
            AGSubscribedSymbol subscribedSymbol = this.symbolDatas.get(symbol);

            if ((subscribedSymbol != null) && (this.myAGSubscribedSymbol != null))
            {
                String myLookupKey = this.myAGSubscribedSymbol.getLookupKey();
                if ((myLookupKey != null) && (myLookupKey.equals(subscribedSymbol.getLookupKey())))
                {
                    shouldProcess = true;
                }
            }
        }

        return shouldProcess;
    }

    @Override
    public void lostConnection()
    {
        // Clears queries on every symbol in the shared map, not only on this listener's own
        // symbol.
        Collection<AGSubscribedSymbol> listOfSymbols = symbolDatas.values();
        Iterator<AGSubscribedSymbol> list = listOfSymbols.iterator();

        while (list.hasNext())
        { // Loop through symbol list like this!

            list.next().removeQueries();
        }
    }

    public String debugDump()
    {
        // Builds a text listing all map keys, this listener's own lookup key, its hash code and
        // its toString, for inspection while debugging.
        StringBuilder builder = new StringBuilder("   All Symbols:  ");

        for (String symbol : symbolDatas.keySet())
        {
            builder.append(symbol).append("  ");
        }

        builder.append("\n\tMy Symbol:  ").append(this.myAGSubscribedSymbol.getLookupKey());
        builder.append("\n\t" + this.hashCode() + "   " + this.toString());

        return builder.toString();
    }
}
