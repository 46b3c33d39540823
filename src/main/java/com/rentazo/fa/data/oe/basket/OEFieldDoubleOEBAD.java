/*
 * Reads the order-execution field returned by findOEField as a double: an OEFieldLong's integer is
 * widened, and a missing field or any other field type gives 0.0.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;

public class OEFieldDoubleOEBAD extends OEFieldOEBAD implements BasketNumberIdentifier {
    public OEFieldDoubleOEBAD() {
    }

    public OEFieldDoubleOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    public double getDoubleValue() {
        double doubleValue = 0.00;
        OEField field = findOEField();
        if (field instanceof OEFieldLong) {
            doubleValue = ((OEFieldLong) field).getInteger();
        } else if (field instanceof OEFieldDouble) {
            doubleValue = ((OEFieldDouble) field).getDouble();
        }
        return doubleValue;
    }
}
