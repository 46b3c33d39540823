package com.rentazo.fa.data.alert;

import java.util.Date;

/**
 * An alert that fired, as the alert logs and popups show it: when it fired, how it is shown (its
 * scheme), and whether the user acknowledged it.
 */
public interface AlertBase
{
    /**
     * @return an ID no other fired alert has
     */
    String getUniqueID();

    Date getTimestamp();

    /**
     * @return the scheme the alert is shown with
     */
    AlertScheme getAlertScheme();

    /**
     * Looks the alert's scheme up again, after the schemes changed.
     */
    void refreshAlertScheme();

    boolean isAcknowledeged();

    void setAcknowledged(boolean acknowledged);

    /**
     * @return true for an alert on an order, false for a market alert
     */
    boolean isOrderType();
}
