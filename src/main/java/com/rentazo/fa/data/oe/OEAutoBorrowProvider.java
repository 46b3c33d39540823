/*
 * Parses one pipe-delimited auto-borrow provider record into typed fields and defines identity as
 * provider id plus display name. Positions 0 and 1 (id and name) are required. Positions 2 to 8
 * are optional, and an empty one becomes null, or the default for the two numeric flags. Any parse
 * failure sets the id to -1 and the name to "". Ordering for sorting uses the provider id only.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;

public class OEAutoBorrowProvider implements Comparable<OEAutoBorrowProvider> {
    /**
     * Positions of each value within the split record; the constructor's switch maps indices 2 to
     * 8 onto these.
     */
    private final static int ID = 0;
    private final static int NAME = 1;
    private final static int AUTO_ONLY = 2;
    private final static int PARTIAL_LOCATE = 3;
    private final static int BROKER_TEXT = 4;
    private final static int BROKER_CONTACT = 5;
    private final static int LOCATE_ID = 6;
    private final static int CLIENT_ID = 7;
    private final static int RELM_ID = 8;
    private final static boolean DEFAULT_AUTO_ONLY = false;
    private final static boolean DEFAULT_PARTIAL_LOCATE = true;

    private int providerID;
    private String displayName;
    private String locateId;
    private String brokerContact;
    private String brokerText;
    private String clientID;
    private String relmID;
    private int partialLocate;
    private int autoOnly;

    private static final String PIPE = "\\|"; // Escaped since | is special character in regex

    public OEAutoBorrowProvider(String serviceInfo)
    {
        // String.split drops trailing empty strings. A record such as "5|Name|1||" therefore
        // yields only three elements, and the missing fields keep Java defaults: null text and
        // partialLocate 0, which reads as false, instead of the default of 1 that an empty but
        // present field would get.
        String[] services = serviceInfo.split(PIPE);

        try
        {
            // A missing id or name throws ArrayIndexOutOfBoundsException, and a non-numeric id
            // throws NumberFormatException; both are caught below.
            providerID = Integer.parseInt(services[ID]);
            displayName = services[NAME];
            for (int i = 2; i < services.length; i++) {
                String servicesString = services[i];
                // An empty field becomes null, so optional text stays null and the two flags take
                // their defaults.
                if (servicesString.isEmpty())
                {
                    servicesString = null;
                }

                switch(i)
                {
                    case LOCATE_ID:
                        locateId = servicesString;
                        break;
                    case BROKER_TEXT:
                        brokerText = servicesString;
                        break;
                    case PARTIAL_LOCATE:
                        if (servicesString == null)
                        {
                            partialLocate = DEFAULT_PARTIAL_LOCATE ? 1 : 0;
                            break;
                        }
                        partialLocate = Integer.parseInt(servicesString);
                        break;
                    case AUTO_ONLY:
                        if (servicesString == null)
                        {
                            autoOnly = DEFAULT_AUTO_ONLY ? 1 : 0;
                            break;
                        }
                        autoOnly = Integer.parseInt(servicesString);
                        break;
                    case BROKER_CONTACT:
                        brokerContact = servicesString;
                        break;
                    case CLIENT_ID:
                        clientID = servicesString;
                        break;
                    case RELM_ID:
                        relmID = servicesString;
                    default:
                        break;
                }
            }
        }
        catch(Exception nfe)
        {
            // The catch also handles a bad number in a later flag field. For example, "5|X|abc"
            // parses the id as 5 and then resets it to -1. Fields parsed before the failure keep
            // their values.
            this.providerID = -1;
            this.displayName = "";
            StringOut.println("Bad Auto Borrow Service Data: " + serviceInfo);
        }
    }

    public String getBrokerText() { return brokerText; }
    public String getClientID() { return clientID; }
    public String getRelmID() { return relmID; }
    public String getLocateId() { return locateId; }

    public boolean getAutoOnly()
    {
        // Only a stored 1 reads as true; 0 and any other value read as false.
        boolean returnValue = false;

        switch(autoOnly)
        {
            case 1:
                returnValue = true;
                break;
            case 0:
                returnValue = false;
                break;
            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }

    public boolean getPartialLocate()
    {
        // Only a stored 0 reads as false; 1 and any other value read as true.
        boolean returnValue = true;

        switch(partialLocate)
        {
            case 1:
                returnValue = true;
                break;
            case 0:
                returnValue = false;
                break;
            default:
                returnValue = true;
                break;
        }

        return returnValue;
    }

    public int getProviderID() { return providerID; }
    public String getDisplayName() { return displayName; }
    public String getBrokerContact() { return brokerContact; }

    @Override
    public boolean equals(Object inObject)
    {
        boolean isEqual = false;

        if (inObject instanceof OEAutoBorrowProvider)
        {
            OEAutoBorrowProvider inAutoBorrowService = (OEAutoBorrowProvider)inObject;

            if(inAutoBorrowService.getProviderID() == this.getProviderID())
            {
                String myName = this.getDisplayName();
                String inName = inAutoBorrowService.getDisplayName();

                // Names are compared null-safely: two null names match, and a null name never
                // matches a non-null one.
                if((myName == null) && (inName == null))
                {
                    isEqual = true;
                }
                else if((myName != null) && (myName.equals(inName)))
                {
                    isEqual = true;
                }
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, so equal providers land in the same
        // HashSet bucket.
        int result = 42;

        result = 31 * result + this.getProviderID();
        result = 31 * result + (displayName == null ? 0 : this.getDisplayName().hashCode());

        return result;
    }

    @Override
    public int compareTo(OEAutoBorrowProvider inObject)
    {
        int result = 0;

        if(inObject != null)
        {
            // Sorts ascending by id alone, and a null argument compares as 0. Two providers with
            // the same id but different names therefore compare as 0 while not being equal.
            result = this.getProviderID() - inObject.getProviderID();
        }

        return result;
    }

    @Override
    public String toString()
    {
        return this.getDisplayName();
    }
}
