package com.rentazo.fa.data.analytics;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The order entry analytics service: subscriptions to the analytics of accounts and orders, the
 * field definitions and values it sends, and the initial values of account, symbol and trade
 * type fields. {@link AnalyticsFactory} hands out the one instance. (The older static
 * com.rentazo.fa.data.Analytics stays for what still calls it.)
 */
public interface Analytics
{
    AnalyticsSubscription[] subscribeAccount(OEMessageAccount account, AnalyticsListener listener, Set<Integer> fieldIds);

    AnalyticsSubscription subscribeOrder(String orderId, AnalyticsListener listener, Set<Integer> fieldIds);

    void unsubscribe(List<AnalyticsSubscription> subscribers);

    void unsubscribe(AnalyticsSubscription[] subscribers);

    void unsubscribe(AnalyticsSubscription subscriber);

    void unsubscribeAll(AnalyticsListener listener);

    /**
     * The field definitions known; when they are not known yet they are asked for, and the
     * listener is told when they come.
     */
    Map<Integer, AnalyticsField> getFieldDefinitions(AnalyticsListener listener);

    /**
     * Forgets the subscriptions, definitions and values held.
     */
    void reset();

    OEField getAccountSymbolTTypeInitialField(int fieldId, OrderMessage message);

    OEField getAccountSymbolTTypeInitialField(int fieldId, int accountNumber, String symbol, int exchange, int tradeType);

    void getAccountSymbolTTypeInitialField(int fieldId, int accountNumber, String symbol, int exchange, int tradeType,
                                           AnalyticsListener listener);

    void requestAccountSymbolTTypeInitialFields(int accountNumber, String symbol, int exchange, int tradeType,
                                                AnalyticsListener listener);

    Integer[] getAccountSymbolTTypeInitialFieldIds();

    String[] getAccountSymbolTTypeInitialFieldDisplayNames();

    boolean isAccountSymbolTTypeInitialField(String fieldName);

    boolean isAccountSymbolTTypeInitialField(int fieldId);

    String getAccountSymbolTTypeCacheString();

    String[] getSortBoundaries();

    List<AnalyticsField> getFieldsForSortBoundary(int i);

    AnalyticsField getFieldDefinitionForName(String fieldName);

    AnalyticsField getFieldValue(String orderId, int fieldId);

    AnalyticsAccountData getAccountData(int accountNumber);

    int getMaxNumSubscriptionAccounts();

    void setMaxNumSubscriptionAccounts(int maxNumSubscriptionAccounts);

    int getUpdateInterval();

    void setUpdateInterval(int interval);

    String getStats();
}
