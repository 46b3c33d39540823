package com.rentazo.fa.data.oe;

import java.util.Vector;

/**
 * The destinations orders may be done away at (message 240), by name: the destination fields
 * (142) and name fields (42) it carries.
 */
public class OEDoneAwayDestinations
{
    private final Vector<String> destinations = new Vector<>();

    public OEDoneAwayDestinations(OEMessage message)
    {
        for (OEField field : message.getAllFields())
        {
            String name = null;
            if (field instanceof OEFieldDestination)
            {
                name = ((OEFieldDestination) field).getDestination();
            }
            else if (field.getID() == 42)
            {
                name = field.getDisplayString();
            }
            if (name != null && !name.isEmpty() && !destinations.contains(name))
            {
                destinations.add(name);
            }
        }
    }

    /** @return the names of the destinations, in the order received */
    public Vector<String> getDestinations()
    {
        return destinations;
    }
}
