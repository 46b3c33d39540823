package com.rentazo.fa.data.customerfields;

import com.rentazo.fa.data.CustomerFieldValueContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * The customer field values of one symbol for one user: a value container per customer field,
 * by the field's id.
 */
public class CustomerFieldValues {

    private final Map<Integer, CustomerFieldValueContainer> containers = new TreeMap<>();

    public synchronized CustomerFieldValueContainer get(int fieldID) {
        return containers.get(fieldID);
    }

    /**
     * Keeps a field's container, replacing the one before.
     */
    public synchronized void put(CustomerFieldValueContainer container) {
        if (container != null) {
            containers.put(container.getID(), container);
        }
    }

    public synchronized CustomerFieldValueContainer remove(int fieldID) {
        return containers.remove(fieldID);
    }

    public synchronized int size() {
        return containers.size();
    }

    public synchronized boolean isEmpty() {
        return containers.isEmpty();
    }

    /**
     * The containers, by field id.
     */
    public synchronized Collection<CustomerFieldValueContainer> getValueContainers() {
        return new ArrayList<>(containers.values());
    }

    @Override
    public synchronized String toString() {
        final StringBuilder text = new StringBuilder();
        for (CustomerFieldValueContainer container : containers.values()) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(container.getName()).append('=').append(container);
        }
        return text.toString();
    }
}
