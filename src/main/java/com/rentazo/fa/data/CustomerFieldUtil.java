package com.rentazo.fa.data;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Checks, before an order is sent, that the customer field configuration the site requires is
 * in place: that the order has a company, that the required customer fields are defined and
 * that the fields that must not be empty hold a symbol list for the company. The rules come with
 * the user settings at the primary login.
 */
public final class CustomerFieldUtil
{
    private static volatile boolean companyRequired;
    private static final Set<Integer> requiredFields = new CopyOnWriteArraySet<>();
    private static final Set<Integer> requiredNonEmptyFields = new CopyOnWriteArraySet<>();

    private CustomerFieldUtil()
    {
    }

    /**
     * Drops the rules of an earlier login.
     */
    public static void reset()
    {
        companyRequired = false;
        requiredFields.clear();
        requiredNonEmptyFields.clear();
    }

    public static void setCompanyRequired(boolean inCompanyRequired)
    {
        companyRequired = inCompanyRequired;
    }

    /**
     * @param inFieldID the server's field ID (without the customer field offset) or the client's
     */
    public static void addRequiredField(int inFieldID)
    {
        requiredFields.add(toClientFieldID(inFieldID));
    }

    public static void addRequiredNonEmptyField(int inFieldID)
    {
        requiredNonEmptyFields.add(toClientFieldID(inFieldID));
    }

    private static int toClientFieldID(int inFieldID)
    {
        return inFieldID < FieldIDList.CUSTOMER_DEFINED_ID_START_ID ? inFieldID + FieldIDList.CUSTOMER_DEFINED_ID_START_ID : inFieldID;
    }

    /**
     * @return null when the configuration is valid, else the reason it is not
     */
    public static String checkCustomerFieldConfigValid(String inDestination, CustomerFieldCompanyID inCompanyID, int inTradeType)
    {
        String companyName = inCompanyID != null ? inCompanyID.getCompanyName() : null;
        if (companyRequired && (companyName == null || companyName.trim().isEmpty()))
        {
            return "No company is set for the order to " + inDestination + ".";
        }
        for (Integer fieldID : requiredFields)
        {
            if (!(FieldIDList.get(fieldID, FieldIDList.CUSTOMER_DEFINED_FIELD_TYPE) instanceof CustomerFieldID))
            {
                return "The customer field " + (fieldID - FieldIDList.CUSTOMER_DEFINED_ID_START_ID)
                    + " required for orders to " + inDestination + " is not configured.";
            }
        }
        for (Integer fieldID : requiredNonEmptyFields)
        {
            FieldID fieldIDObject = FieldIDList.get(fieldID, FieldIDList.CUSTOMER_DEFINED_FIELD_TYPE);
            CustomerFieldSymbolList symbolList = null;
            if (fieldIDObject instanceof CustomerFieldID && inCompanyID != null)
            {
                symbolList = ((CustomerFieldID) fieldIDObject).getSymbolList(inCompanyID);
            }
            if (symbolList == null || symbolList.getSymbolList().isEmpty())
            {
                String title = fieldIDObject != null ? fieldIDObject.getTitle() : String.valueOf(fieldID - FieldIDList.CUSTOMER_DEFINED_ID_START_ID);
                return "The customer field " + title + " required for orders to " + inDestination + " is empty for "
                    + (companyName != null ? companyName : "the company") + ".";
            }
        }
        return null;
    }
}
