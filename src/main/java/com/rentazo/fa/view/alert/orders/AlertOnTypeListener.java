/*
 * Callback receiving the new alert-on type each time it changes.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.alert.AlertOnType;

public interface AlertOnTypeListener {
    public void alertOnTypeChanged(AlertOnType alertOnType);
}
