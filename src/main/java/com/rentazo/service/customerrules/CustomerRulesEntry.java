package com.rentazo.service.customerrules;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentazo.fa.data.SymbolData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One symbol of a batch request: its own ID, the symbol's values the rules match on, and, once the
 * reply is in, the value found for the batch's property. The caller may attach an object to find
 * its own item again; it is not sent.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class CustomerRulesEntry {

    private static final AtomicLong nextEntryId = new AtomicLong(1);

    private final String entryId = Long.toString(nextEntryId.getAndIncrement());
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    @JsonIgnore
    private Object callerObject;

    /**
     * Takes the same symbol values a single request sends.
     */
    public CustomerRulesEntry(SymbolData symbolData) {
        values.put("symbol", symbolData.getRentazoSymbol());
        values.put("exchangeId", symbolData.getExchangeInt());
        values.put("exchangeCode", CustomerRulesService.getExchangeCode(symbolData));
        values.put("issuer", CustomerRulesService.getIssuer(symbolData));
        values.put("instrumentType", CustomerRulesService.getInstrumentType(symbolData));
        values.put("instrumentSubtype", CustomerRulesService.getInstrumentSubType(symbolData));
    }

    public String getEntryId() {
        return entryId;
    }

    public void putValue(String name, String value) {
        values.put(name, value);
    }

    public void putValueAsObject(String name, Object value) {
        values.put(name, value);
    }

    /**
     * The value's text, or null when there is none.
     */
    public String getStringValue(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public Object getCallerObject() {
        return callerObject;
    }

    public void setCallerObject(Object callerObject) {
        this.callerObject = callerObject;
    }

    @Override
    public String toString() {
        return "CustomerRulesEntry{entryId=" + entryId + ", values=" + values + "}";
    }
}
