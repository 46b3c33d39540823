package com.rentazo.script.scriptengine;

import com.rentazo.script.scriptengine.providers.ScriptField;
import com.rentazo.script.scriptengine.providers.ValueProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed script and the fields it reads. Running it for a data object first fills a context
 * with each field's value for that object, then evaluates the script in it.
 */
public abstract class NeoScript<T> {

    private final String scriptText;
    private final Map<ScriptField, ValueProvider<T>> valueProviderMap;

    protected NeoScript(String scriptText, Map<ScriptField, ValueProvider<T>> valueProviderMap) {
        this.scriptText = scriptText;
        this.valueProviderMap = Collections.unmodifiableMap(new LinkedHashMap<ScriptField, ValueProvider<T>>(valueProviderMap));
    }

    public String getScriptAsText() {
        return scriptText;
    }

    /** The fields the script reads, each with the provider of its value. */
    public Map<ScriptField, ValueProvider<T>> getValueProviderMap() {
        return valueProviderMap;
    }

    public List<ValueProvider<T>> getValueProviders() {
        return Collections.unmodifiableList(new ArrayList<ValueProvider<T>>(valueProviderMap.values()));
    }

    /**
     * Puts the value of each field the script reads for the data into the context, and answers the
     * context.
     */
    public NeoScriptContext populateContext(NeoScriptContext context, T data) {
        for (Map.Entry<ScriptField, ValueProvider<T>> entry : valueProviderMap.entrySet()) {
            context.put(entry.getKey().getField(), entry.getValue().getValue(data));
        }
        return context;
    }

    public Object execute(T data) {
        return executeWithContext(populateContext(new NeoScriptContext(), data));
    }

    public abstract Object executeWithContext(NeoScriptContext context);

    @Override
    public String toString() {
        return scriptText;
    }
}
