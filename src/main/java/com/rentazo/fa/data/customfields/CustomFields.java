package com.rentazo.fa.data.customfields;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.script.scriptengine.NeoAvailableEngines;
import com.rentazo.script.scriptengine.NeoScript;
import com.rentazo.script.scriptengine.NeoScriptEngine;
import com.rentazo.script.scriptengine.NeoScriptFactory;
import com.rentazo.script.scriptengine.providers.ValueProvider;

import java.util.List;

/**
 * Parses the expressions of custom fields. A field an expression reads is looked up, in order,
 * among the fields used as shown ("_asField"), the symbol's fields, the order's fields and the
 * trade manager's fields; a field none of them knows makes the expression invalid.
 */
public final class CustomFields {

    private static final CustomFields INSTANCE = new CustomFields();

    private final NeoScriptEngine<SymbolWithOrder> engine = NeoScriptEngine.fromStrictProviderList(
            ImmutableList.of(new AsFieldDataProvider(), new SymbolDataProvider(), new OrderFieldDataProvider(),
                    new TradeManagerDataProvider()),
            new NeoScriptFactory<SymbolWithOrder>());

    private CustomFields() {
    }

    public static CustomFields instance() {
        return INSTANCE;
    }

    /**
     * @throws IllegalArgumentException for an expression that reads an unknown field
     */
    public NeoScript<SymbolWithOrder> createScript(NeoAvailableEngines language, String expression) {
        return engine.createScript(language, expression);
    }

    /** the symbol fields read as shown, named with the "_asField" suffix */
    private static final class AsFieldDataProvider extends CustomFieldDataProvider {

        @Override
        public String getProviderUniqueId() {
            return "AsField";
        }

        @Override
        public List<String> getFieldList() {
            return ImmutableList.of();
        }

        @Override
        protected ValueProvider<SymbolWithOrder> getInternalValueProvider(String fieldName) {
            if (!fieldName.endsWith(CustomFieldID.AS_FIELD_SUFFIX)) {
                return null;
            }
            final FieldID field = FieldIDList.get(CustomFieldID.getSystemFieldName(fieldName));
            return field == null ? null : new AsFieldCustomFieldValueProvider(field);
        }
    }
}
