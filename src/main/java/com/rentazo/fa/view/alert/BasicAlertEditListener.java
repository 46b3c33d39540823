/*
 * Sends the results of an alert edit to the alert server: it adds new alerts, modifies changed
 * ones and deletes removed ones by ID. Before sending, new and modified alerts get boolean field
 * 49199 set to true, and a null or empty list is skipped.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;

import java.util.List;

public class BasicAlertEditListener {

    public void editComplete(List<Alert> newAlerts, List<Alert> modifiedAlerts, List<Alert> removedAlerts) {

        if (newAlerts != null && !newAlerts.isEmpty()) {
            for (Alert alert : newAlerts) {
                // The flag is set on the alert itself before its message is taken and sent.
                alert.setBoolean( 49199, Boolean.TRUE );
                AlertServerMessageUtil.sendAddAlert(alert.getMessage());
            }
        }

        if (modifiedAlerts != null && !modifiedAlerts.isEmpty()) {
            for (Alert alert : modifiedAlerts) {
                alert.setBoolean(49199, Boolean.TRUE);
                AlertServerMessageUtil.sendModifyAlert(alert);
            }
        }

        if (removedAlerts != null && !removedAlerts.isEmpty()) {
            for (Alert alert : removedAlerts) {
                AlertServerMessageUtil.sendDeleteAlert(alert.getId());
            }
        }
    }
}
