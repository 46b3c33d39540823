package com.rentazo.allocationBunching.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * AllocateFeeCodes is a singleton class to handle the Fee Type list for allocation and bunching.
 * It provides interfaces to the rest of the app to get and set a list of fee codes.
 */
public class AllocateFeeCodes implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    // These item are special/system fee codes which have to be treated separately
    public static final String NONE = "(none)";
    public static final String OTHER = "Other";

    private final Object feeCodesLock = new Object(); // lock on access to the feeCodes list
    private final List<String> feeCodes = new ArrayList<String>();

    /**
     * Created when the class loads, so the listener is registered and the request sent then; if
     * not connected, the list stays empty until a 65 message or resetList.
     */
    private static AllocateFeeCodes singleton = new AllocateFeeCodes();

    public static AllocateFeeCodes getInstance() { return singleton; }

    private AllocateFeeCodes()
    {
        EventRegistry.addListener("OEMessageReceivedEvent", OEMessageReceivedListener.newListener(this, this));

        requestFeeTypeListFromServer();
    }

    /**
     * Get a (sorted) copy of the current list of Fee Types
     * @param includeNone If true, this flag adds "(none)" to the list
     * @param includeOther If true, this flag adds "Other" to the list
     * @return A list of Fee Codes sorted alphabetically, on demand
     */
    public List<String> getList(boolean includeNone, boolean includeOther)
    {
        // Empty when not connected, so the result may hold only the special codes.
        ArrayList<String> list = getListSync(new ArrayList<String>());
        if (includeOther)
        {
            list.add(OTHER);
        }

        // Other is sorted among the codes, while (none) is inserted after sorting and so always
        // comes first.
        Collections.sort(list, new StringComparator());

        if (includeNone)
        {
            list.add(0, NONE);
        }

        return list;
    }

    /**
     * Method to allow updating the list of fee codes
     * @param adds List of Fee Types to add to the list
     * @param removes List of Fee Types to remove from the list
     */
    public void updateList(List<String> adds, List<String> removes)
    {
        // The local list changes at once, before the server confirms; a later 1218 message
        // replaces it.
        saveToServer(adds, removes);
    }

    /**
     * Method to allow resetting of fee code list
     */
    public void resetList()
    {
        requestFeeTypeListFromServer();
    }

    /**
     * Send a message to the OE server to update the Fee Type list
     */
    private void saveToServer(List<String> adds, List<String> removes)
    {
        // For logging and debugging purposes
        StringBuilder builder = new StringBuilder();
        builder.append("Save updated Fee Types list to OE server: ");

        // When not connected nothing is saved, neither locally nor on the server.
        if (!OEServerConnection.isConnected())
        {
            builder.append(" error - not connected");
            debug(builder.toString());
            return;
        }

        // Handle removes...
        ArrayList<String> feeList = getListSync(new ArrayList<String>());

        // Removes run before adds, so a code in both lists ends up present; null or empty entries
        // are ignored, and a null list throws NullPointerException.
        for (String fee : removes)
        {
            if ((fee != null) && (fee.length() != 0))
            {
                if (feeList.contains(fee))
                {
                    feeList.remove(fee);
                }
            }
        }

        // Handle adds
        for (String fee : adds)
        {
            if ((fee != null) && (fee.length() != 0))
            {
                if (!feeList.contains(fee))
                {
                    feeList.add(fee);
                }
            }
        }

        // The whole resulting list is sent, not just the changes.
        OEMessage message = OEMessageFactory.createOEMessage(1218);

        // Add company id
        int companyID = UserDataImpl.getCompanyId();
        message.addField(new OEFieldLong(495, companyID));
        // Add fee codes
        for (String fee : feeList)
        {
            if ((fee != null) && (fee.length() != 0))
            {
                builder.append(fee).append(", ");
                message.addField(new OEFieldString(1215, fee));
            }
        }
        debug(builder.toString());
        setListSync(feeList);

        OEServerConnection.sendMessage(message);
    }

    /**
     * Send a message to the OE server asking for current Fee Type list
     */
    private void requestFeeTypeListFromServer()
    {
        debug("Request Fee Types list from OE server");

        if (OEServerConnection.isConnected())
        {
            OEMessage message = OEMessageFactory.createOEMessage();
            // The request carries the type field 1218 with value 1, while a save is built as
            // message 1218.
            message.setType(new OEFieldLong(1218, 1));

            // Add company id
            int companyID = UserDataImpl.getCompanyId();
            message.addField(new OEFieldLong(495, companyID));

            OEServerConnection.sendMessage(message);
        }
        else
        {
            debug("Request Fee Types failed - no OE connection");
        }
    }

    /**
     * Handle incoming messages: user data and fee types updates
     */
    public void handleMessage(OEMessageReceivedEvent e)
    {
        OEMessage message = e.getMessage();
        int id = message.getID();

        switch (id)
        {
            // A 65 message causes a fresh request for the list.
            case 65:
                // Re-request the company fees list from the server
                requestFeeTypeListFromServer();
                break;

            case 1218:
                handleFeeTypesUpdateReceived(message);
                break;

            default:
                break;
        }

    }

    /**
     * Extract and store fee type strings from msg
     * @param feesUpdatedMessage the fee types update message
     */
    private void handleFeeTypesUpdateReceived(OEMessage feesUpdatedMessage)
    {
        // For logging and debugging purposes...
        StringBuilder builder = new StringBuilder();
        builder.append("Fee Types list received:  ");

        OEFieldLong companyIdField = (OEFieldLong)feesUpdatedMessage.findField(495);
        // A message without field 495 is accepted; one for another company is ignored.
        if (companyIdField != null)
        {
            int companyID = UserDataImpl.getCompanyId();
            if (companyIdField.getInteger() != companyID)
            {
                return;
            }
        }
        final List<String> list = new ArrayList<String>();
        Vector<OEField> fields = feesUpdatedMessage.findFieldsVector(1215);

        if (fields != null)
        {
            for (OEField field : fields)
            {
                String feeType = field.getDataAsString();
                // Null or empty fee types are skipped.
                if ((feeType == null) || (feeType.length() <= 0))
                {
                    continue; // Skip empty fields
                }

                builder.append(feeType).append(", ");
                list.add(feeType);
            }
        }
        debug(builder.toString());

        // Stored later on the event thread, so getList called straight after may still return the
        // old list.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setListSync(list);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    // These methods synchronize setting/getting of the feeCodes list.
    //////////////////////////////////////////////////////////////////////////
    private void setListSync(List<String> inList)
    {
        // Copy and sort happen outside the lock so it is held only for the swap.
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(inList);
        Collections.sort(list, new StringComparator());

        synchronized(feeCodesLock)
        {
            feeCodes.clear();
            feeCodes.addAll(list);
        }
    }

    private ArrayList<String> getListSync(ArrayList<String> list)
    {
        // A null argument gets a new list.
        if (list == null)
        {
            list = new ArrayList<String>();
        }

        // When not connected the cached codes are left out and the passed list comes back
        // unchanged.
        if (OEServerConnection.isConnected())
        {
            synchronized(feeCodesLock)
            {
                list.addAll(feeCodes);
            }
        }

        return list;
    }

    /**
     * For logging and debugging purposes
     */
    private void debug(String message)
    {
        StringOut.println(message);
    }

    /**
     *
     * @param feeType One of the Server's special or system defined fee types
     * @return True if feeType is one of the system/special-purpose fee types
     */
    public static boolean isSystemFeeType(Object feeType)
    {
        if (feeType == null)
        {
            return false;
        }

        // Strings match ignoring case, so "OTHER" and "(NONE)" also count.
        if (feeType instanceof String)
        {
            String feeTypeStr = (String)feeType;
            return NONE.equalsIgnoreCase(feeTypeStr) || OTHER.equalsIgnoreCase(feeTypeStr);
        }

        // String.equals is false for any non-String, so other objects always give false.
        return NONE.equals(feeType) || OTHER.equals(feeType);
    }
}
