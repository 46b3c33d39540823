/*
 * Finds the company name to show for an order. A name stored directly in the order wins. Otherwise
 * the order's account is found in the server's account collection, and the company name is taken
 * from that account. A group with exactly one entry shows that entry's name; any other group uses
 * the base class handling.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.OEUtil;

/**
 * Calculator to determine the company name for a transport
 */
public class CompanyNameCalculator extends AbstractCalculator 
{
    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) 
    {
        CalculatorValue value;
        // Orders come first; targets are used only when there are no orders.
        Iterable<? extends AbstractCalculatorProvider> calculatorProviders = compositeProvider.getOrders();
        if (Iterables.isEmpty(calculatorProviders)) {
            calculatorProviders = compositeProvider.getTargets();
        }
        if (Iterables.size(calculatorProviders) == 1) {
            AbstractCalculatorProvider calculatorProvier = calculatorProviders.iterator().next();
            value = calculateComponentValue(fid, calculatorProvier);
        } else {
            // Groups with more than one entry, or with none at all, are handled by the base class.
            value = super.calculateCompositeValue(fid, compositeProvider);
        }
        return value;
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) 
    {
        OEFieldString companyField;

        // A name in field 11 is shown as is, and no account lookup is done.
        companyField = calculatorProvider.getOrderMessage().getOEFieldString(11);
        if (companyField != null) {
            return CalculatorValues.stringValue(fid, companyField.getDisplayString());
        }
        OEAccountCollection collection = OEServerConnection.getAccountCollection();
        // Without an account collection no lookup is possible, so the value is null.
        if (collection == null) {
            return CalculatorValues.nullValue(fid);
        }

        // otherwise look up the order's account and take its company name
        OEMessageAccount accountMessage = null;
        // The lookup keys are tried in this order: the account number in field 60, then the
        // display name in field 145, then the display name in field 24. If field 60 is present but
        // matches no account, the other fields are not tried.
        OEFieldLong accountNumberField = calculatorProvider.getOrderMessage().getLong(60);
        if (accountNumberField != null) {
            accountMessage = collection.getAccount(accountNumberField.getInteger());
        } else 
        {
            companyField = calculatorProvider.getOrderMessage().getOEFieldString(145);
            if (companyField != null) {				
                accountMessage = collection.getAccountByDisplayName(companyField.toString());
            } else 
            {
                companyField = calculatorProvider.getOrderMessage().getOEFieldString(24);
                if (companyField != null) {
                    accountMessage = collection.getAccountByDisplayName(companyField.toString());
                }
            }
        }

        // Null when no account matched or when the account has no company name.
        if (accountMessage != null) {
        	CustomerFieldCompanyID fieldId = OEUtil.getCompanyName(accountMessage);
        	if (fieldId != null) {
                return CalculatorValues.stringValue(fid, fieldId.getCompanyName());
            }
        }

        return CalculatorValues.nullValue(fid);
    }
}
