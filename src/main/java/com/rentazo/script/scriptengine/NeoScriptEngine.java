package com.rentazo.script.scriptengine;

import com.google.common.collect.ImmutableList;
import com.rentazo.script.scriptengine.providers.DataProvider;
import com.rentazo.script.scriptengine.providers.NullValueProvider;
import com.rentazo.script.scriptengine.providers.ScriptField;
import com.rentazo.script.scriptengine.providers.ValueProvider;

import java.util.List;
import java.util.Map;

/**
 * Makes scripts whose fields are served by a list of data providers. Each field a script reads
 * goes to the first provider, in list order, that knows it. In a strict engine a field that no
 * provider knows fails the script; otherwise its value is null.
 */
public class NeoScriptEngine<T> {

    private final List<DataProvider<T>> providers;
    private final NeoScriptFactory<T> factory;
    private final boolean strict;

    protected NeoScriptEngine(List<DataProvider<T>> providers, NeoScriptFactory<T> factory, boolean strict) {
        this.providers = ImmutableList.copyOf(providers);
        this.factory = factory;
        this.strict = strict;
    }

    public static <T> NeoScriptEngine<T> fromStrictProviderList(List<DataProvider<T>> providers, NeoScriptFactory<T> factory) {
        return new NeoScriptEngine<T>(providers, factory, true);
    }

    public NeoScript<T> createScript(NeoAvailableEngines language, String scriptText) {
        return factory.createScript(language, scriptText, this);
    }

    /**
     * Adds the field and its value provider to the map. A field written with a provider's ID in
     * front (ID.name) goes to that provider under the rest of its name.
     *
     * @throws IllegalArgumentException in a strict engine, for a field no provider knows
     */
    public void addField(String fieldName, Map<ScriptField, ValueProvider<T>> valueProviderMap) {
        for (DataProvider<T> provider : providers) {
            // a field may name its provider first, as Symbol.Leg1.Bid does
            String prefix = provider.getProviderUniqueId() + ".";
            String name = fieldName.startsWith(prefix) ? fieldName.substring(prefix.length()) : null;
            if (name == null || !provider.containsField(name)) {
                name = provider.containsField(fieldName) ? fieldName : null;
            }
            if (name != null) {
                ValueProvider<T> valueProvider = provider.getValueProvider(name);
                valueProviderMap.put(new ScriptField(provider.getProviderUniqueId(), name, fieldName),
                        valueProvider != null ? valueProvider : new NullValueProvider<T>());
                return;
            }
        }
        if (strict) {
            throw new IllegalArgumentException("Unknown field: " + fieldName);
        }
        valueProviderMap.put(new ScriptField("", fieldName, fieldName), new NullValueProvider<T>());
    }
}
