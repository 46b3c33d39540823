/*
 * Contract for checking a panel's input and collecting error messages into a list.
 */
package com.rentazo.fa.view.alert.orders;

import java.util.List;

public interface AlertValidation {
    public boolean isCriteriaValid(List<String> errorMessages, boolean isTemplate);
}
