package com.rentazo.service.customerrules;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * The service's answer for one entry of a batch: an error code (0 for success) and message, or the
 * values the rules gave.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerRulesEntryResult {

    private String entryId;
    private int errorCode;
    private String errorMessage;
    private Map<String, Object> valuesMap;

    public String getEntryId() {
        return entryId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Map<String, Object> getValuesMap() {
        return valuesMap;
    }
}
