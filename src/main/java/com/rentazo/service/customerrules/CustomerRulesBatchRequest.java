package com.rentazo.service.customerrules;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the customer rules service for one property of many symbols at once. The caller names the
 * property by its client key (the defaults property); the service is sent its own key as the
 * request property, and the results are stored back in the entries under the client key.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class CustomerRulesBatchRequest {

    private final String company = CustomerRulesService.getCompanyName();
    private String requestProperty;
    @JsonIgnore
    private final String defaultsProperty;
    private final List<CustomerRulesEntry> entries = new ArrayList<CustomerRulesEntry>();

    public CustomerRulesBatchRequest(String defaultsProperty) {
        this.defaultsProperty = defaultsProperty;
    }

    public String getCompany() {
        return company;
    }

    public String getDefaultsProperty() {
        return defaultsProperty;
    }

    public String getRequestProperty() {
        return requestProperty;
    }

    public void setRequestProperty(String requestProperty) {
        this.requestProperty = requestProperty;
    }

    public void addRequestEntry(CustomerRulesEntry entry) {
        entries.add(entry);
    }

    public List<CustomerRulesEntry> getEntryList() {
        return entries;
    }

    public int getRequestEntryCount() {
        return entries.size();
    }

    /**
     * The entry with that ID, or null.
     */
    public CustomerRulesEntry findRequestEntry(String entryId) {
        for (CustomerRulesEntry entry : entries) {
            if (entry.getEntryId().equals(entryId)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "CustomerRulesBatchRequest{company=" + company + ", requestProperty=" + requestProperty
                + ", defaultsProperty=" + defaultsProperty + ", entries=" + entries + "}";
    }
}
