package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.oe.OEFields;

import java.util.ArrayList;
import java.util.List;

/**
 * Raised when a basket cannot be executed. It gathers the problems of every row, so one report
 * lists them all. Each order error is an Object[] holding the zero-based row (Integer) and the
 * description (String).
 */
public class BasketExecutionException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Row given to problems that belong to no single row.
     */
    public static final int NO_ROW = -1;

    protected static final String MISSING_FIELD_STRING = "Missing field: "; // $NON-NLS$

    protected final List<Object> orderErrors = new ArrayList<Object>();

    public BasketExecutionException(String message) {
        super(message);
    }

    public List<Object> getOrderErrors() {
        return orderErrors;
    }

    public void addOrderError(int row, String description) {
        orderErrors.add(new Object[]{Integer.valueOf(row), description});
    }

    public void addOrderError(String description) {
        addOrderError(NO_ROW, description);
    }

    public void addOrderError(int row, List<String> descriptions) {
        for (String description : descriptions) {
            addOrderError(row, description);
        }
    }

    /**
     * One error per order message field the row could not fill.
     */
    public void addOrderError(int row, NIntVector missingOEFields) {
        for (int i = 0; i < missingOEFields.size(); i++) {
            int fieldID = missingOEFields.elementAt(i);
            addOrderError(row, MISSING_FIELD_STRING + OEFields.guessTerseFieldName(Integer.valueOf(fieldID)));
        }
    }

    /**
     * One error per basket column the row leaves empty.
     */
    public void addBasketFieldOrderError(int row, List<String> missingBasketFields) {
        for (String fieldTitle : missingBasketFields) {
            addOrderError(row, MISSING_FIELD_STRING + fieldTitle);
        }
    }

    public void addErrors(BasketExecutionException other) {
        if (other != null) {
            orderErrors.addAll(other.getOrderErrors());
        }
    }
}
