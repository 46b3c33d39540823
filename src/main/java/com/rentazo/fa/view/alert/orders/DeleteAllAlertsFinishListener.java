/*
 * A single no-argument callback for notice that deleting all alerts has finished.
 */
package com.rentazo.fa.view.alert.orders;

public interface DeleteAllAlertsFinishListener {
    public void deleteAllAlertsComplete();
}
