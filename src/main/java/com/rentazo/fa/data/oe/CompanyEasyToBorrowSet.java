package com.rentazo.fa.data.oe;

import java.util.HashSet;
import java.util.Set;

/**
 * The symbols one company may short without a locate, or all of them when the company is marked
 * all easy to borrow. Two sets are equal when they are of the same company.
 */
public class CompanyEasyToBorrowSet {

    private final int companyID;
    private final Set<SymbolAndExchange> easyToBorrowSet = new HashSet<SymbolAndExchange>();
    private boolean allETB;

    public CompanyEasyToBorrowSet(int companyID) {
        this.companyID = companyID;
    }

    public int getCompanyID() {
        return companyID;
    }

    public void addSymbolAndExchange(SymbolAndExchange symbolAndExchange) {
        easyToBorrowSet.add(symbolAndExchange);
    }

    public Set<SymbolAndExchange> getEasyToBorrowSet() {
        return easyToBorrowSet;
    }

    public boolean isAllETB() {
        return allETB;
    }

    public void setAllETB(boolean allETB) {
        this.allETB = allETB;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof CompanyEasyToBorrowSet && ((CompanyEasyToBorrowSet) object).companyID == companyID;
    }

    @Override
    public int hashCode() {
        return companyID;
    }
}
