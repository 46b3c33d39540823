/*
 * Builds outgoing SAC request XML strings from IOIMessage objects, and creates those messages with
 * sequential request ids. getXML picks a builder by message id. For some ids it first adds a field
 * 635 value that the chosen builder then reads, and it returns null for ids it does not handle.
 * The create methods share the static requestId counter. setSectorList fills the static sectorList
 * that createSectorSubmission reads, so a sector list reply must be stored before a sector
 * submission is built. Of all the inserted values, only sector names pass through checkString.
 */
package com.rentazo.fa.data.ioi.protocol.sac;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldInteger;
import com.rentazo.fa.data.ioi.message.IOIMessage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates SAC IOI protocol request messages and their XML form.
 */
public class SacIOIMessageFactory
{
    /**
     * Known sector names in reply order, replaced as a whole by setSectorList; it is null until
     * that first call, so createSectorSubmission throws a NullPointerException if called earlier.
     */
    private static ArrayList<String> sectorList;

    /**
     * Last request id handed out; each create method pre-increments it, so the first message gets
     * 1 and the ids run on across all of them.
     */
    private static int requestId;

    /**
     * Private, so the class is used only through its static methods.
     */
    private SacIOIMessageFactory()
    {
    }

    /**
     * Translates the client IOI message into its SAC XML request.
     * 
     * @param msg
     * @return the XML request, or null for an unsupported message id
     */
    public static String getXML(IOIMessage msg)
    {
        // field 635 carries the field uid used in the request
        switch (msg.getMsgId())
        {
            case 1001:
                // The refresh XML writes 61 as a literal field uid, so this added field only
                // records the value on msg.
                msg.addField(new IOIFieldInteger(635, 61));
                return createRefreshRequest(msg);
            case 1002:
                return createListFieldsRequest(msg);
            // Messages 1004 and 1009 already carry field 635 from the factory methods below, while
            // 1019 and 1020 get the fixed uids 66 and 63 added here before reaching the same
            // builders.
            case 1004:
                return createFieldRequest(msg);
            case 1006:
                return createServerInformationRequest(msg);
            case 1009:
                return createFieldByUserRequest(msg);
            case 1017:
                return createSectorSubmission(msg);
            case 1019:
                msg.addField(new IOIFieldInteger(635, 66));
                return createFieldRequest(msg);
            case 1020:
                msg.addField(new IOIFieldInteger(635, 63));
                return createFieldByUserRequest(msg);
            default:
                return null;
        }
    }

    /**
     * Builds the save-sector-list request with the fixed field uid 63 and fixed display settings,
     * then one Sector element for each entry of sectorList, with SecSub true when that name is
     * among msg's field 628 values. Subscribed names missing from sectorList are not sent.
     */
    private static String createSectorSubmission(IOIMessage msg)
    {
        String sector = null;
        // An empty list of 628 fields marks every known sector false.
        List<IOIField> list = msg.getFields(628);
        int size = list.size();
        ArrayList<String> subscriptionList = new ArrayList<String>(size);
        for (int i = 0; i < size; i++)
        {
            subscriptionList.add(list.get(i).getData().toString());
        }
        StringBuilder builder = new StringBuilder(2048);
        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><m:Message xmlns:m=\"http://csf.example/xml/csf\"><SaveIOISectorListRequest RequestId=\""
                + msg.getRequestId() + "\"><FieldKey><FieldUId>63</FieldUId><DomainName>SAC</DomainName><UserName>"
                + System.getProperty("user.name")
                + "</UserName><IOIEnabledSettings>true</IOIEnabledSettings><IOIShowPopup>false</IOIShowPopup><BuyForeColor>0</BuyForeColor><BuyBackColor>0</BuyBackColor><SellForeColor>-1</SellForeColor><SellBackColor>0</SellBackColor></FieldKey><Sectors>");
        // every known sector is sent, flagged with whether it is subscribed
        size = sectorList.size();
        for (int i = 0; i < size; i++)
        {
            // Only the name written into the XML is escaped; the contains check uses the raw name,
            // which is how the 628 values are stored. Example: with sectorList [Tech, R&D] and
            // subscribed [R&D], Tech gets SecSub false, and R&D gets SecName R&amp;D with SecSub
            // true.
            sector = checkString(sectorList.get(i));
            builder.append("<Sector>").append("<SecName>").append(sector).append(
                    "</SecName>").append("<SecSub>").append(
                    subscriptionList.contains(sectorList.get(i))).append(
                    "</SecSub>").append("</Sector>");
        }
        builder.append("</Sectors></SaveIOISectorListRequest></m:Message>");
        return builder.toString();
    }

    /**
     * Escapes &, < and > for element text only; quotes pass through unchanged. Example: "R&D <x>"
     * becomes "R&amp;D &lt;x&gt;". A null str throws a NullPointerException.
     */
    private static String checkString(String str)
    {
        StringBuilder builder = new StringBuilder(2048);
        char[] chars = str.toCharArray();
        int size = chars.length;
        // One pass copies or replaces each character, so an empty string gives an empty result.
        for (int i = 0; i < size; i++)
        {
            switch (chars[i])
            {
                case '&':
                    builder.append("&amp;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                default:
                    builder.append(chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Subscribes the operating system user to the field uid held in msg's field 635, which the
     * factory set for 1009 or getXML added for 1020; msg must carry that field.
     */
    private static String createFieldByUserRequest(IOIMessage msg)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><m:Message xmlns:m=\"http://csf.example/xml/csf\"><SubscribeIOIUserByFieldRequest RequestId=\""
                + msg.getRequestId() + "\"><FieldKey><FieldUId>"
                + msg.getField(635).getData()
                + "</FieldUId><DomainName>SAC</DomainName><UserName>"
                + System.getProperty("user.name")
                + "</UserName></FieldKey></SubscribeIOIUserByFieldRequest></m:Message>";
    }

    /**
     * The field uid 61 is fixed here; only the request id comes from msg.
     */
    private static String createRefreshRequest(IOIMessage msg)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><m:Message xmlns:m=\"http://csf.example/xml/csf\"><SubscribeIOIByFieldRequest RequestId=\""
                + msg.getRequestId() + "\"><FieldKey><FieldUId>" + 61
                + "</FieldUId><DomainName>SAC</DomainName></FieldKey></SubscribeIOIByFieldRequest></m:Message>";
    }

    /**
     * Asks for the field list, naming the master user and domain from UserData and the local
     * host's name and address.
     */
    private static String createListFieldsRequest(IOIMessage msg)
    {
        String clientIPAddress = "";
        String clientMachineName = "";

        // If the local host lookup throws, the values not yet set stay empty strings and the
        // request is still built; with both empty, ClientIPAddress becomes "/".
        try
        {
            clientIPAddress = InetAddress.getLocalHost().getHostAddress();
            clientMachineName = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }

        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><m:Message xmlns:m=\"http://csf.example/xml/csf\"><GetListOfFieldsRequest RequestId=\""
                + msg.getRequestId() + "\"/><User UserName=\""
                + UserData.getMasterUser().getUserID()
                + "\"/><Domain DomainName=\""
                + UserData.getMasterUser().getDomain()
                + "\"/><ClientIP ClientIPAddress=\""
                + clientMachineName + "/"
                + clientIPAddress
                + "\"/><ClientMachineName ClientMachine=\"" + clientMachineName
                + "\"/></m:Message>";
    }

    /**
     * Subscribes to the field uid in msg's field 635, set by createFieldSubscriptionRequest for
     * 1004 or added by getXML for 1019.
     */
    private static String createFieldRequest(IOIMessage msg)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><m:Message xmlns:m=\"http://csf.example/xml/csf\"><SubscribeByFieldRequest RequestId=\""
                + msg.getRequestId() + "\"><FieldKey><FieldUId>"
                + msg.getField(635).getData()
                + "</FieldUId><DomainName>SAC</DomainName></FieldKey></SubscribeByFieldRequest></m:Message>";
    }

    /**
     * The RequestId is a fixed literal; msg's own request id is not used.
     */
    private static String createServerInformationRequest(IOIMessage msg)
    {
        return "<?xml version=\"1.0\"?><m:Message xmlns:m=\"http://csf.example/xml/csf\"><GetServerInformationRequest RequestId=\"C392CF8A-04D3-4E95-B755-10D7B3B321AF\"/></m:Message>";
    }

    /**
     * Creates a message to request the list of available fields.
     * 
     * @return
     */
    public static IOIMessage createFieldListRequest()
    {
        return new IOIMessage(1002, ++requestId);
    }

    /**
     * Creates a message to subscribe for a field.
     * 
     * @param fieldId
     * 
     * @return
     */
    public static IOIMessage createFieldSubscriptionRequest(int fieldId)
    {
        IOIMessage msg = new IOIMessage(1004,
                ++requestId);
        // Field 635 holds the uid that createFieldRequest writes into FieldUId.
        msg.addField(new IOIFieldInteger(635, fieldId));
        return msg;
    }

    /**
     * Creates a message to subscribe for an IOI field.
     * 
     * @param fieldId
     * 
     * @return
     */
    public static IOIMessage createIOIFieldSubscriptionRequest(int fieldId)
    {
        IOIMessage msg = new IOIMessage(1011,
                ++requestId);
        msg.addField(new IOIFieldInteger(635, fieldId));
        return msg;
    }

    /**
     * Creates a per-user field request message.
     * 
     * @param fieldId
     * 
     * @return
     */
    public static IOIMessage createFieldByUserSubscriptionRequest(int fieldId)
    {
        IOIMessage msg = new IOIMessage(1009,
                ++requestId);
        // createFieldByUserRequest reads this uid through getXML's 1009 case.
        msg.addField(new IOIFieldInteger(635, fieldId));
        return msg;
    }

    /**
     * Replaces the known sector list with the text of each field 628 in msg, the form
     * SacSectorListHandler produces from a sector list reply; a message with no such fields leaves
     * an empty list.
     */
    public static void setSectorList(IOIMessage msg)
    {
        List<IOIField> list = msg.getFields(628);
        int size = list.size();
        sectorList = new ArrayList<String>(size);
        for (int i = 0; i < size; i++)
        {
            sectorList.add(list.get(i).getData().toString());
        }
    }
}
