package com.rentazo.fa.data.customerfields;

import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.CustomerFieldSymbolList;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The symbol lists of one customer field, one per company that configured it.
 */
public class CFSymbolListPerCompany {

    private final CustomerFieldID customerFieldID;
    private final Map<String, CustomerFieldSymbolList> listsByCompany = new ConcurrentHashMap<>();

    public CFSymbolListPerCompany(CustomerFieldID customerFieldID) {
        this.customerFieldID = customerFieldID;
    }

    /**
     * The company's list, or null when it has none (or the name is null).
     */
    public CustomerFieldSymbolList get(String companyName) {
        return companyName == null ? null : listsByCompany.get(companyName);
    }

    /**
     * The company's list, made empty when it has none yet.
     */
    public CustomerFieldSymbolList getOrCreateCustomerFieldList(String companyName) {
        final String key = companyName == null ? "" : companyName;
        return listsByCompany.computeIfAbsent(key, name -> new CustomerFieldSymbolList(customerFieldID, name));
    }

    /**
     * Drops a company's list.
     */
    public CustomerFieldSymbolList remove(String companyName) {
        return companyName == null ? null : listsByCompany.remove(companyName);
    }

    /**
     * The companies that have a list, sorted.
     */
    public Set<String> getAllCompanies() {
        return new TreeSet<>(listsByCompany.keySet());
    }

    @Override
    public String toString() {
        return "CFSymbolListPerCompany[" + customerFieldID.getID() + ": " + getAllCompanies() + "]";
    }
}
