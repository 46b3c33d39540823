/*
 * Accepts a name that equals, ignoring case, one of the server's real destination names, or else
 * one that matches a custom destination. When no server destinations are available, only the
 * custom check applies. The scan stops at the first match.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEServerConnection;

import java.util.Enumeration;
import java.util.Vector;

public class DestinationValidator implements OEBADValidator {
    public boolean isValid(String value) {
        boolean isValid = false;
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            Vector<String> destinationNames = destinations.getDestinationRealNames();
            Enumeration<String> enumeration = destinationNames.elements();
            while (!isValid && enumeration.hasMoreElements()) {
                String destination = enumeration.nextElement();
                if (destination.equalsIgnoreCase(value)) {
                    isValid = true;
                }
            }
        }
        if (!isValid) {
            CustomDestination cd = CustomDestinationUtils.findCustomDestination(value);
            if (cd != null) {
                isValid = true;
            }
        }
        return isValid;
    }
}
