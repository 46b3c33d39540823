/*
 * Callback told an alert's previous and current names when it is renamed.
 */
package com.rentazo.fa.view.alert.orders;

public interface AlertNameListener {
    public void updateAlertName(String oldAlertName, String curAlertName);
}
