/*
 * Holds the reply Jackson builds from the service's JSON. Jackson fills the entryResultsList field
 * directly and ignores unknown properties.
 */
package com.rentazo.service.customerrules;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The service's answer to a batch request: one result per entry.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerRulesBatchResponse {

    private List<CustomerRulesEntryResult> entryResultsList;

    /**
     * Null when the reply has no entryResultsList property, since the field has no initial value.
     */
    public List<CustomerRulesEntryResult> getEntryResultsList() {
        return entryResultsList;
    }
}
