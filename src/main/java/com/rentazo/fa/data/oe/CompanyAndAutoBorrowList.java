package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;

import java.util.Vector;

/**
 * The auto borrow providers of one company, from a company auto borrow data message (1210): the
 * company id (4354) and name (11), and the providers in the auto borrow info fields (1211, and
 * 1662 for providers that expire), each a comma separated list of pipe separated provider
 * entries. Two lists are equal when they are of the same company.
 */
public class CompanyAndAutoBorrowList {

    private final int companyID;
    private final String companyName;
    private final Vector<OEAutoBorrowProvider> autoBorrowServiceList = new Vector<OEAutoBorrowProvider>();

    public CompanyAndAutoBorrowList(OEMessage message) {
        OEField companyField = message.findField(OEMessageInfo.iOEA_COMPANY_ID);
        companyID = companyField instanceof OEFieldLong ? ((OEFieldLong) companyField).getInteger() : -1;
        companyName = message.getString(OEMessageInfo.szOE_COMPANY_NAME);
        addProviders(message, OEMessageInfo.szOE_AUTO_BORROW_INFO);
        addProviders(message, OEMessageInfo.szOE_AUTO_BORROW_INFO_2);
    }

    private void addProviders(OEMessage message, int fieldID) {
        for (OEField field : message.findFieldsList(fieldID)) {
            for (String entry : field.getDisplayString().split(",")) {
                if (entry.trim().isEmpty()) {
                    continue;
                }
                try {
                    OEAutoBorrowProvider provider = new OEAutoBorrowProvider(entry.trim());
                    if (!autoBorrowServiceList.contains(provider)) {
                        autoBorrowServiceList.add(provider);
                    }
                } catch (RuntimeException e) {
                    StringOut.println("Skipping auto borrow provider <" + entry + ">: " + e);
                }
            }
        }
    }

    public int getCompanyID() {
        return companyID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public Vector<OEAutoBorrowProvider> getAutoBorrowServiceList() {
        return autoBorrowServiceList;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof CompanyAndAutoBorrowList && ((CompanyAndAutoBorrowList) object).companyID == companyID;
    }

    @Override
    public int hashCode() {
        return companyID;
    }

    @Override
    public String toString() {
        return "company " + companyID + " " + companyName + " auto borrow providers " + autoBorrowServiceList;
    }
}
