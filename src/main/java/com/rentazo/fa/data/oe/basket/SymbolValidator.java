package com.rentazo.fa.data.oe.basket;

// validator for a string which is also a symbol
public class SymbolValidator implements OEBADValidator {
    @Override
    public boolean isValid(String value) {
        // Rejects only values starting with "#"; every other string passes, including the empty
        // one.
        boolean isValid = true;
        if (value.startsWith("#")) {
            isValid = false;
        }
        return (isValid);
    }

}
