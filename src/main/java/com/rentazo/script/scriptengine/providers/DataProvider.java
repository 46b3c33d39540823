package com.rentazo.script.scriptengine.providers;

import java.util.List;

/**
 * One source of script fields: it says which field names it knows and gives a ValueProvider for
 * each. Its unique ID names it in the ScriptFields it serves.
 */
public interface DataProvider<T> {

    String getProviderUniqueId();

    List<String> getFieldList();

    boolean containsField(String fieldName);

    ValueProvider<T> getValueProvider(String fieldName);
}
