/*
 * Resolves a custom field name to value providers that read from the order attached to a
 * SymbolWithOrder. The name is expanded into possible system field names, and each one is mapped
 * to an order-entry log view item. Each item becomes an order-field provider, or the market-data
 * fallback variant when the item supports it. Several matches are wrapped in a
 * PriorityValueProvider, a single match is returned alone, and no match yields null.
 */
package com.rentazo.fa.data.customfields;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OELogViewItemWithMD;
import com.rentazo.fa.data.oe.fields.AllOEFields;
import com.rentazo.script.scriptengine.providers.PriorityValueProvider;
import com.rentazo.script.scriptengine.providers.ValueProvider;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class OrderFieldDataProvider extends CustomFieldDataProvider {

    public static final String PROVIDER_I_D = "Order";

    @Override
    public String getProviderUniqueId() {
        return PROVIDER_I_D;
    }

    @Override
    public List<String> getFieldList() {
        // The advertised field list is empty; fields are still resolved by name through
        // getInternalValueProvider.
        return ImmutableList.of();
    }

    @Override
    public ValueProvider<SymbolWithOrder> getInternalValueProvider(String fieldName) {
        List<FieldID> fieldIds = getFieldIDsFromName(fieldName);
        List<ValueProvider<SymbolWithOrder>> providers = fieldIds
                .stream()
                .map(this::getValueProviderFromFieldId)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (providers.size() == 0) {
            return null;
        }
        return providers.size() > 1
                ? new PriorityValueProvider<>(providers)
                : providers.get(0);
    }

    @Override
    protected List<FieldID> getFieldIDsFromName(String fieldName) {
        return CustomFieldDataProvider.getAllPossibleSystemFieldNames(fieldName)
                .stream()
                .map(AllOEFields::getLogViewItem)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private ValueProvider<SymbolWithOrder> getValueProviderFromFieldId(FieldID fieldId) {
        // The MD subtype must be tested first because it is also an OELogViewItem, as the cast
        // passed to OrderFieldWithMDValueProvider's constructor shows; with the checks swapped,
        // the fallback provider would never be chosen.
        if (fieldId instanceof OELogViewItemWithMD) {
            return new OrderFieldWithMDValueProvider((OELogViewItemWithMD) fieldId);
        }
        return fieldId instanceof OELogViewItem ? new OrderFieldValueProvider(((OELogViewItem) fieldId)) : null;
    }
}
