/*
 * Resolves field names to trade-manager value providers. A name is first matched against the
 * titles of all standard TMFields, which are collected once per instance into an immutable list;
 * the inherited lookup runs only when nothing matches. Matches that are TMFields become providers:
 * the position-side field gets its own integer provider, and every other field gets a
 * TradeManagerValueProvider. Several providers are combined in a PriorityValueProvider.
 */
package com.rentazo.fa.data.customfields;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.script.scriptengine.providers.PriorityValueProvider;
import com.rentazo.script.scriptengine.providers.ValueProvider;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class TradeManagerDataProvider extends CustomFieldDataProvider {

    private static final String PROVIDER_I_D = "TM";
    /**
     * Looked up once by its string key and compared with equals to route that field to
     * TMPositionSideValueProvider.
     */
    private static final TMField POSITION_SIDE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65081");

    private final List<TMField> allStandardFields = TMFields.stream()
            .filter(TMField.IS_STANDARD)
            .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));

    @Override
    public String getProviderUniqueId() {
        return PROVIDER_I_D;
    }

    @Override
    public List<String> getFieldList() {
        return ImmutableList.of();
    }

    @Override
    protected List<FieldID> getFieldIDsFromName(String fieldName) {
        List<FieldID> foundFields = allStandardFields
                .stream()
                .filter(f -> f.getTitle().equals(fieldName))
                .collect(Collectors.toList());
        // Title matching is exact and case-sensitive; an empty result falls back to the superclass
        // so that non-standard names can still resolve.
        if (foundFields.isEmpty()) {
            foundFields = super.getFieldIDsFromName(fieldName);
        }
        return foundFields;
    }

    @Override
    protected ValueProvider<SymbolWithOrder> getInternalValueProvider(String fieldName) {
        List<FieldID> fieldIds = getFieldIDsFromName(fieldName);
        // Fields returned by the inherited lookup that are not TMFields are dropped here.
        List<ValueProvider<SymbolWithOrder>> providers = fieldIds
                .stream()
                .filter(fieldId -> fieldId instanceof TMField)
                .map(fieldId -> getValueProviderFromFieldId((TMField) fieldId))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (providers.size() == 0) {
            return null;
        }
        return providers.size() > 1
                ? new PriorityValueProvider<>(providers)
                : providers.get(0);
    }

    private ValueProvider<SymbolWithOrder> getValueProviderFromFieldId(TMField fieldId) {
        if (POSITION_SIDE_FIELD.equals(fieldId)) {
            return new TMPositionSideValueProvider(fieldId);
        }
        return new TradeManagerValueProvider(fieldId);
    }
}
