package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.script.scriptengine.providers.DataProvider;
import com.rentazo.script.scriptengine.providers.ValueProvider;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * A source of the fields custom field scripts read (symbol, order, trade manager fields). A
 * script names a field in its expression form; the provider looks the field up by each of the
 * system names that form may stand for, and keeps the value provider it finds for each name.
 */
public abstract class CustomFieldDataProvider implements DataProvider<SymbolWithOrder> {

    private final Map<String, Optional<ValueProvider<SymbolWithOrder>>> valueProviders = new ConcurrentHashMap<>();

    /**
     * @return the value provider of the field, null when this provider doesn't know it
     */
    protected abstract ValueProvider<SymbolWithOrder> getInternalValueProvider(String fieldName);

    /**
     * @return the system names an expression field name may stand for, the name itself first
     */
    public static List<String> getAllPossibleSystemFieldNames(String fieldName) {
        return CustomFieldID.getAllPossibleSysbemFieldNames(fieldName);
    }

    /**
     * @return the fields whose titles are among the system names the field name may stand for
     */
    protected List<FieldID> getFieldIDsFromName(String fieldName) {
        return getAllPossibleSystemFieldNames(fieldName).stream()
                .map(FieldIDList::get)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
    }

    @Override
    public boolean containsField(String fieldName) {
        return getValueProvider(fieldName) != null;
    }

    @Override
    public ValueProvider<SymbolWithOrder> getValueProvider(String fieldName) {
        return valueProviders.computeIfAbsent(fieldName, name -> Optional.ofNullable(getInternalValueProvider(name)))
                .orElse(null);
    }
}
