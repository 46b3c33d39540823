package com.rentazo.script.scriptengine.providers;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Gives the value of the first of several providers that has one: a field name that stands for
 * several fields takes the first that is set, in the order given.
 */
public class PriorityValueProvider<T> implements ValueProvider<T> {

    private final List<ValueProvider<T>> valueProviders;

    public PriorityValueProvider(List<ValueProvider<T>> valueProviders) {
        this.valueProviders = ImmutableList.copyOf(valueProviders);
    }

    public List<ValueProvider<T>> getValueProviders() {
        return valueProviders;
    }

    @Override
    public Object getValue(T data) {
        for (ValueProvider<T> provider : valueProviders) {
            Object value = provider.getValue(data);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
