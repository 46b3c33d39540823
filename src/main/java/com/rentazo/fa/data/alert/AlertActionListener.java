package com.rentazo.fa.data.alert;

import com.rentazo.fa.event.alert.AlertMessageEvent;

/**
 * Runs the action of a legacy alert when it fires.
 */
public interface AlertActionListener
{
    void fireAlertAction(AlertCustomDataItem alert, AlertDataModel data, AlertMessageEvent event);
}
