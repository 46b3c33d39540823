package com.rentazo.fa.data.oe.destination;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;

import java.util.ArrayList;
import java.util.List;

/**
 * The order destinations of the user's default order entry service, the one named by the
 * "oe.key.services" property of the global order entry defaults.
 */
public final class DestinationModel
{
    private static final DestinationModel INSTANCE = new DestinationModel();

    private DestinationModel()
    {
    }

    public static DestinationModel getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the destination fields (142) of the default service, in the order the server sent
     *         them; empty while that service is not known
     */
    public List<OEFieldDestination> getDefaultDestinationFields()
    {
        final List<OEFieldDestination> destinations = new ArrayList<>();
        final String serviceName = OESettingsData.getDefaults().getProperty(null, "oe.key.services");
        final OEMessage service = OEServerConnection.getActiveService(serviceName);
        if (service != null)
        {
            for (OEField field : service.findFieldsList(142))
            {
                if (field instanceof OEFieldDestination)
                {
                    destinations.add((OEFieldDestination) field);
                }
            }
        }
        return destinations;
    }
}
