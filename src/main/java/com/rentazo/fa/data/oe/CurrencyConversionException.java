package com.rentazo.fa.data.oe;

/**
 * A value could not be converted to the wanted currency. It carries the value as far as it was
 * computed, which callers may still show, marked as suspect.
 */
public class CurrencyConversionException extends Exception {

    private static final long serialVersionUID = -5096337453718838232L;

    private final double suspectValue;

    /** @param suspectValue the value as far as it was computed */
    public CurrencyConversionException(double suspectValue) {
        super("Currency conversion failed, suspect value " + suspectValue);
        this.suspectValue = suspectValue;
    }

    public double getSuspectValue() {
        return suspectValue;
    }
}
