/*
 * Shows a customer field for the company named on the order. The field id is resolved through
 * FieldIDList, the company name comes from the order message, and the symbol is asked for its
 * customer field for that company. Missing ids, missing companies and errors show fixed message
 * strings instead of data.
 */
package com.rentazo.fa.data.tm.calculator.field.sad;

import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.OEUtil;

import java.util.Objects;
import java.util.Optional;

public class CustomerADCalculator  extends AbstractCalculator{
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        final int sid = fid.getID();
        FieldID fieldId = FieldIDList.get(sid, 4);
        if (!(fieldId instanceof CustomerFieldID)) {
            return CalculatorValues.stringValue(fid, FIELD_ID_MSG);
        }
        CustomerFieldID customerFieldId = (CustomerFieldID) fieldId;
        OrderMessage message = calculatorProvider.getOrderMessage();
        SymbolData symbolData = calculatorProvider.getSymbolData();
        // The Optional is empty when the order has no company name or the symbol has no customer
        // field for that company.
        final Optional<SymbolAttributeData> customerFieldADOptional = OEUtil.findCompanyName(message)
                .map(companyId -> symbolData.findCustomerField(customerFieldId, companyId,  false))
                .filter(Objects::nonNull);

        if (!customerFieldADOptional.isPresent()) {
            // Covers both empty cases above, so a missing customer field also shows the
            // company-name message.
            return CalculatorValues.stringValue(fid, COMPANY_NAME_MSG);
        }

        final SymbolAttributeData  sad = customerFieldADOptional.get();
        if (sad instanceof CustomerFieldAD) {
            final CustomerFieldAD customerFieldAD = (CustomerFieldAD)sad;

            // A notification is registered only when there is no error and no value has come back
            // yet. The cell shows the waiting text on this branch.
            if (customerFieldAD.getError() == 0 && !customerFieldAD.getHasValueReturned()) {
                customerFieldAD.notifyOnValueReturned(TMSystem.symbolProvider());
            }

            return CalculatorValues.stringValue(fid, WAITING_MSG);

        } else {
            // Example: an error description "Timeout" with code 5 shows "<< Error: Timeout (5)
            // >>".
            if (sad.getError() != 0) {
                return CalculatorValues.stringValue(fid,
                        String.format(ERROR_MSG, sad.getErrorDescription(), sad.getError())
                );
            }
            return CalculatorValues.sadValue(fid, sad);
        }
    }

    /**
     * Display strings written into the cell in place of a field value.
     */
    static final String COMPANY_NAME_MSG = "<< Company name not found. >>";
    static final String FIELD_ID_MSG = "<< Field id not found. >>";

    static final String WAITING_MSG = "<< Waiting for server... >>";
    static final String ERROR_MSG = "<< Error: %s (%d) >>";

}
