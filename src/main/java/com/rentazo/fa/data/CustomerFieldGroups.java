package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * The customer fields that are symbol lists, used as managed group lists by the symbol list
 * windows. It gives the symbols of such a field for the user's home company and tells the
 * registered windows, on the event thread, when a field's list has been received anew.
 */
public final class CustomerFieldGroups
{
    private static final CustomerFieldGroups INSTANCE = new CustomerFieldGroups();

    private final Map<Integer, List<CustomerFieldSymbolListChangedListener>> listeners = new ConcurrentHashMap<>();

    private CustomerFieldGroups()
    {
    }

    public static CustomerFieldGroups getInstance()
    {
        return INSTANCE;
    }

    /**
     * The customer fields that hold symbol lists, by title.
     */
    public List<CustomerFieldID> getFieldIDList()
    {
        List<CustomerFieldID> fields = new ArrayList<>();
        for (FieldID fieldID : FieldIDList.elements(FieldIDList.CUSTOMER_DEFINED_FIELD_TYPE))
        {
            if (fieldID instanceof CustomerFieldID)
            {
                CustomerFieldID customerFieldID = (CustomerFieldID) fieldID;
                if (customerFieldID.getUsage() == CustomerFieldUsage.BySymbolList || !customerFieldID.getAllCompanies().isEmpty())
                {
                    fields.add(customerFieldID);
                }
            }
        }
        Collections.sort(fields);
        return fields;
    }

    public boolean isFeatureAvailable()
    {
        return !getFieldIDList().isEmpty();
    }

    /**
     * The symbols of the field's list for the user's home company, in the order they came.
     */
    public List<String> getGroupListSymbols(int inFieldID)
    {
        FieldID fieldID = FieldIDList.get(inFieldID, FieldIDList.CUSTOMER_DEFINED_FIELD_TYPE);
        CustomerFieldCompanyID homeCompany = UserData.getMasterUser().getHomeCompany();
        if (fieldID instanceof CustomerFieldID && homeCompany != null)
        {
            CustomerFieldSymbolList symbolList = ((CustomerFieldID) fieldID).getSymbolList(homeCompany);
            if (symbolList != null)
            {
                return symbolList.getSymbolStrings();
            }
        }
        return new ArrayList<>();
    }

    public void addSymbolListChangedListener(int inFieldID, CustomerFieldSymbolListChangedListener inListener)
    {
        List<CustomerFieldSymbolListChangedListener> fieldListeners = listeners.computeIfAbsent(inFieldID, key -> new CopyOnWriteArrayList<>());
        if (!fieldListeners.contains(inListener))
        {
            fieldListeners.add(inListener);
        }
    }

    public void removeSymbolListChangedListener(int inFieldID, CustomerFieldSymbolListChangedListener inListener)
    {
        List<CustomerFieldSymbolListChangedListener> fieldListeners = listeners.get(inFieldID);
        if (fieldListeners != null)
        {
            fieldListeners.remove(inListener);
        }
    }

    /**
     * Removes the listener from every field it listens to.
     */
    public void removeSymbolListChangedListener(CustomerFieldSymbolListChangedListener inListener)
    {
        for (List<CustomerFieldSymbolListChangedListener> fieldListeners : listeners.values())
        {
            fieldListeners.remove(inListener);
        }
    }

    /**
     * Tells the listeners of the list's field that it has been received anew.
     */
    void fireSymbolListChanged(CustomerFieldSymbolList inSymbolList)
    {
        List<CustomerFieldSymbolListChangedListener> fieldListeners = listeners.get(inSymbolList.getCustomerFieldID());
        if (fieldListeners != null && !fieldListeners.isEmpty())
        {
            final CustomerFieldSymbolListChangedEvent event = new CustomerFieldSymbolListChangedEvent(inSymbolList);
            SwingUtilities.invokeLater(() -> {
                for (CustomerFieldSymbolListChangedListener listener : fieldListeners)
                {
                    listener.customerFieldSymbolListChanged(event);
                }
            });
        }
    }
}
