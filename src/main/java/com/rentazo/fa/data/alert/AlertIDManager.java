package com.rentazo.fa.data.alert;

import java.util.UUID;

/**
 * Makes the ids of new alerts (and alert templates), unique across users and runs.
 */
public final class AlertIDManager
{
    private static final String TEMPLATE_MARK = "TEMPLATE";

    private AlertIDManager()
    {
    }

    /**
     * @param clientAlertType the client type of the alert (1 basic, 2 custom)
     * @return a new alert id
     */
    public static String getUniqueIdForAlert(int clientAlertType)
    {
        return getUniqueIdForAlert(clientAlertType, false);
    }

    /**
     * @param clientAlertType the client type of the alert (1 basic, 2 custom)
     * @param template true for the id of an alert template
     * @return a new id
     */
    public static String getUniqueIdForAlert(int clientAlertType, boolean template)
    {
        StringBuilder id = new StringBuilder();
        if (template)
        {
            id.append(TEMPLATE_MARK).append('-');
        }
        id.append(clientAlertType).append('-').append(UUID.randomUUID());
        return id.toString();
    }
}
