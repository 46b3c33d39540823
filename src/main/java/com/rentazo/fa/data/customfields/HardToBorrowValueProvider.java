/*
 * Supplies a symbol's hard-to-borrow status as a custom field value by asking HardToBorrowHelper
 * with the symbol's data, but only while the order-entry server connection is authenticated;
 * otherwise the value is null.
 */
package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;

public class HardToBorrowValueProvider extends CustomFieldValueProvider {

    public HardToBorrowValueProvider(FieldID fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        return (OEServerConnection.isAuthenticated()
                ? HardToBorrowHelper.isHardToBorrowCustomerFieldSymbol(value.getSymbolData(), null) : null);
    }
}
