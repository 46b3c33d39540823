/*
 * Picks a value provider for each symbol field that matches a field name, choosing by field ID and
 * by the attribute class the field declares. Field names are resolved to FieldIDs by the inherited
 * getFieldIDsFromName. Each ID is mapped to a typed provider, unusable IDs are dropped, and
 * several surviving providers are combined in a PriorityValueProvider. The unique ID defaults to
 * "Symbol" but can be supplied, so one class can serve under different provider names.
 */
package com.rentazo.fa.data.customfields;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.CloseDateTimeAD;
import com.rentazo.fa.data.CloseTimeAD;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.CustomerFieldValueContainer;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.OpenDateTimeAD;
import com.rentazo.fa.data.OpenTimeAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.TimeAD;
import com.rentazo.script.scriptengine.providers.PriorityValueProvider;
import com.rentazo.script.scriptengine.providers.ValueProvider;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class SymbolDataProvider extends CustomFieldDataProvider {

    private final String uniqueId;

    public SymbolDataProvider() {
        uniqueId = "Symbol";
    }

    public SymbolDataProvider(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public String getProviderUniqueId() {
        return uniqueId;
    }

    @Override
    public List<String> getFieldList() {
        return ImmutableList.of();
    }

    @Override
    protected ValueProvider<SymbolWithOrder> getInternalValueProvider(String fieldName) {
        List<FieldID> fieldIds = getFieldIDsFromName(fieldName);
        List<ValueProvider<SymbolWithOrder>> providers = fieldIds
                .stream()
                .map(this::getValueProviderFromFieldId)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // No usable field yields null rather than an empty priority provider, and a single match
        // is returned unwrapped.
        if (providers.size() == 0) {
            return null;
        }
        return providers.size() > 1
                ? new PriorityValueProvider<>(providers)
                : providers.get(0);
    }

    public ValueProvider<SymbolWithOrder> getValueProviderFromFieldId(FieldID fieldId) {
        // Fields with no class type, or whose type is not a SymbolAttributeData, get no provider
        // and are filtered out by the caller.
        if (fieldId == null || fieldId.getClassType() == null || !(SymbolAttributeData.class.isAssignableFrom(fieldId.getClassType()))) {
            return null;
        }
        // 3862: news story, 3920: hard to borrow
        if (fieldId.getID() == 3862) {
            return new NewsStoryValueProvider(fieldId);
        } else if (fieldId.getID() == 3920){
            return new HardToBorrowValueProvider(fieldId);
        } else if (fieldId instanceof CustomFieldID) {
            return new CustomADValueProvider((CustomFieldID) fieldId);
        } else if (CustomerFieldValueContainer.class.isAssignableFrom(fieldId.getClassType())) {
            return new CustomerFieldValueProvider(fieldId);
        } else if (NumberAD.class.isAssignableFrom(fieldId.getClassType())) {
            return new NumberADValueProvider(fieldId);
        } else if (OpenTimeAD.class.isAssignableFrom(fieldId.getClassType())) {
            return new OpenTimeADValueProvider(fieldId);
        } else if (CloseTimeAD.class.isAssignableFrom(fieldId.getClassType())) {
            return new CloseTimeADValueProvider(fieldId);
        } else if (OpenDateTimeAD.class.isAssignableFrom(fieldId.getClassType())) {
            return new OpenDataTimeADValueProvider(fieldId);
        } else if (CloseDateTimeAD.class.isAssignableFrom(fieldId.getClassType())) {
            return new CloseDateTimeADValueProvider(fieldId);
        } else if (TimeAD.class.isAssignableFrom(fieldId.getClassType())) {
            return new TimeADVAlueProvider(fieldId);
        } else {
            // Any other SymbolAttributeData type falls back to its string form.
            return new SymbolAttributeDataValueProvider(fieldId);
        }
    }
}
