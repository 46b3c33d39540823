package com.rentazo.service.customerrules;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the customer rules service: the company, the property asked for, and the values
 * the rules match on. Sent as JSON of its fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class CustomerRulesRequest {

    private String company;
    private String requestProperty;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setRequestProperty(String requestProperty) {
        this.requestProperty = requestProperty;
    }

    public void putValue(String name, String value) {
        values.put(name, value);
    }

    public void putValue(String name, Integer value) {
        values.put(name, value);
    }

    /**
     * A null map adds nothing.
     */
    public void putAllValues(Map<String, Object> customValues) {
        if (customValues != null) {
            values.putAll(customValues);
        }
    }

    @Override
    public String toString() {
        return "CustomerRulesRequest{company=" + company + ", requestProperty=" + requestProperty + ", values=" + values + "}";
    }
}
