package com.rentazo.fa.data.customerfields;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.CustomerFieldValueContainer;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserAndDomain;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The customer field values of every symbol, for each user: by user and domain, then by symbol
 * (its name and exchange; a Bloomberg symbol by its name alone), a {@link CustomerFieldValues}.
 */
public final class CustomerFieldCollection {

    private static final CustomerFieldCollection INSTANCE = new CustomerFieldCollection();

    private final Map<UserAndDomain, Map<String, CustomerFieldValues>> valuesByUser = new ConcurrentHashMap<>();

    private CustomerFieldCollection() {
    }

    public static CustomerFieldCollection getInstance() {
        return INSTANCE;
    }

    static String getKey(TSymInfo symbol) {
        final String name = String.valueOf(symbol.getSymbol());
        return symbol.isBloombergSymbol() ? "BBG:" + name.toUpperCase(Locale.ROOT) : name + "@" + symbol.getExchangeInt();
    }

    private Map<String, CustomerFieldValues> getUserValues(UserAndDomain user, boolean create) {
        if (user == null) {
            return null;
        }
        return create ? valuesByUser.computeIfAbsent(user, u -> new ConcurrentHashMap<>()) : valuesByUser.get(user);
    }

    /**
     * The values of a symbol, or null when it has none.
     */
    public CustomerFieldValues getCustomerFieldValues(UserAndDomain user, TSymInfo symbol) {
        final Map<String, CustomerFieldValues> userValues = getUserValues(user, false);
        return userValues == null || symbol == null ? null : userValues.get(getKey(symbol));
    }

    /**
     * Keeps the values of a symbol (after its name changed, for example).
     */
    public void setCustomerFieldValues(UserAndDomain user, TSymInfo symbol, CustomerFieldValues values) {
        if (symbol == null || values == null) {
            return;
        }
        final Map<String, CustomerFieldValues> userValues = getUserValues(user, true);
        if (userValues != null) {
            userValues.put(getKey(symbol), values);
        }
    }

    /**
     * A field's values for a symbol, or null.
     */
    public CustomerFieldValueContainer getValueContainer(UserAndDomain user, TSymInfo symbol, int fieldID) {
        final CustomerFieldValues values = getCustomerFieldValues(user, symbol);
        return values == null ? null : values.get(fieldID);
    }

    /**
     * A field's values for a symbol, made empty when there are none yet.
     */
    public CustomerFieldValueContainer getOrCreateValueContainer(DataSource userData, TSymInfo symbol, CustomerFieldID field) {
        if (userData == null || symbol == null || field == null) {
            return null;
        }
        final Map<String, CustomerFieldValues> userValues = getUserValues(userData.getUserAndDomain(), true);
        final String key = getKey(symbol);
        while (true) {
            final CustomerFieldValues values = userValues.computeIfAbsent(key, k -> new CustomerFieldValues());
            synchronized (values) {
                if (userValues.get(key) != values) {
                    continue;
                }
                CustomerFieldValueContainer container = values.get(field.getID());
                if (container == null) {
                    container = new CustomerFieldValueContainer(userData, symbol, field);
                    values.put(container);
                }
                return container;
            }
        }
    }

    /**
     * Keeps a field's values for a symbol.
     */
    public void setValueContainer(UserAndDomain user, TSymInfo symbol, CustomerFieldValueContainer container) {
        if (symbol == null || container == null) {
            return;
        }
        final Map<String, CustomerFieldValues> userValues = getUserValues(user, true);
        if (userValues != null) {
            userValues.computeIfAbsent(getKey(symbol), k -> new CustomerFieldValues()).put(container);
        }
    }

    /**
     * Drops a field's values for a symbol.
     */
    public void removeValueContainer(UserAndDomain user, TSymInfo symbol, int fieldID) {
        final CustomerFieldValues values = getCustomerFieldValues(user, symbol);
        if (values != null) {
            synchronized (values) {
                values.remove(fieldID);
                if (values.isEmpty()) {
                    getUserValues(user, false).remove(getKey(symbol), values);
                }
            }
        }
    }

    /**
     * Drops every value of a symbol the user no longer shows.
     */
    public void unSubscribe(DataSource userData, TSymInfo symbol) {
        if (userData == null || symbol == null) {
            return;
        }
        final Map<String, CustomerFieldValues> userValues = getUserValues(userData.getUserAndDomain(), false);
        if (userValues != null) {
            userValues.remove(getKey(symbol));
        }
    }

    /**
     * Logs the user's values, symbol by symbol.
     */
    public void printBySymbolFieldValues(UserAndDomain user) {
        final Map<String, CustomerFieldValues> userValues = getUserValues(user, false);
        if (userValues == null) {
            StringOut.println("Customer field values: none");
            return;
        }
        final List<String> symbols = new ArrayList<>(userValues.keySet());
        symbols.sort(null);
        StringOut.println("Customer field values of " + symbols.size() + " symbols");
        for (String symbol : symbols) {
            StringOut.println("  " + symbol + ": " + userValues.get(symbol));
        }
    }
}
