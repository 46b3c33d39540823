package com.rentazo.fa.data.analytics;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The analytics values held for the orders of one account, by order id and field id.
 */
public class AnalyticsAccountData
{

    private final int accountNumber;
    private final Map<String, Map<Integer, AnalyticsField>> orders = new LinkedHashMap<String, Map<Integer, AnalyticsField>>();

    public AnalyticsAccountData(int accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    public int getAccountNumber()
    {
        return accountNumber;
    }

    /**
     * Keeps a value, replacing the order's earlier value of the field.
     */
    public synchronized void setFieldValue(AnalyticsField field)
    {
        Map<Integer, AnalyticsField> fields = orders.get(field.getOrderId());
        if (fields == null)
        {
            fields = new LinkedHashMap<Integer, AnalyticsField>();
            orders.put(field.getOrderId(), fields);
        }
        fields.put(Integer.valueOf(field.getId()), field);
    }

    /**
     * @return the order's value of the field, null when there is none
     */
    public synchronized AnalyticsField getFieldValue(String orderId, int fieldId)
    {
        final Map<Integer, AnalyticsField> fields = orders.get(orderId);
        return fields == null ? null : fields.get(Integer.valueOf(fieldId));
    }

    /**
     * @return the ids of the orders with values
     */
    public synchronized String[] getOrderIds()
    {
        return orders.keySet().toArray(new String[orders.size()]);
    }

    public synchronized int getOrderCount()
    {
        return orders.size();
    }

    /**
     * Drops the order's values of every field not among those still wanted; an order left without
     * values is dropped.
     */
    public synchronized void removeExcessFields(String orderId, Set<Integer> requiredFieldIds)
    {
        final Map<Integer, AnalyticsField> fields = orders.get(orderId);
        if (fields == null)
        {
            return;
        }
        fields.keySet().retainAll(requiredFieldIds);
        if (fields.isEmpty())
        {
            orders.remove(orderId);
        }
    }

    public synchronized void clear()
    {
        orders.clear();
    }

    @Override
    public synchronized String toString()
    {
        final StringBuilder builder = new StringBuilder("Account ").append(accountNumber);
        for (Map.Entry<String, Map<Integer, AnalyticsField>> order : orders.entrySet())
        {
            builder.append(System.lineSeparator()).append("  order ").append(order.getKey());
            for (AnalyticsField field : order.getValue().values())
            {
                builder.append(System.lineSeparator()).append("    ").append(field.toDebugString());
            }
        }
        return builder.toString();
    }
}
