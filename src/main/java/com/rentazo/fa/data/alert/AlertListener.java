package com.rentazo.fa.data.alert;

import java.util.List;

/**
 * Told when the user's alerts change or fire.
 */
public interface AlertListener
{
    void alertsAdded(List<Alert> alerts);

    void alertRemoved(Alert alert);

    void alertModified(Alert alert);

    void alertFired(Alert alert);

    void alertsCleared();

    /** The alert server refused a change of the alerts; the message tells why. */
    void serverError(String message);
}
