package com.rentazo.fa.data.ioi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Helpers of the SAC IOI server's XML protocol: the ID each element name stands for (the IOI
 * field IDs, and the message IDs of the requests and replies), and the reading of its times.
 */
public final class IOIUtility
{
    private static final Map<String, Integer> NODE_IDS;

    static
    {
        Map<String, Integer> ids = new HashMap<String, Integer>();
        // messages: the requests the client sends and the replies of the server
        ids.put("IOIUpdate", 1000);
        ids.put("SubscribeIOIByFieldRequest", 1001);
        ids.put("GetListOfFieldsRequest", 1002);
        ids.put("GetListOfFieldsResponse", 1003);
        ids.put("SubscribeByFieldRequest", 1004);
        ids.put("SubscribeByFieldResponse", 1005);
        ids.put("GetServerInformationRequest", 1006);
        ids.put("GetServerInformationResponse", 1007);
        ids.put("SubscribeIOIUserByFieldRequest", 1009);
        ids.put("SubscribeIOIUserByFieldResponse", 1010);
        ids.put("SubscribeIOIRequest", 1011);
        ids.put("SubscribeIOIByFieldResponse", 1012);
        ids.put("SaveIOISectorListRequest", 1017);
        // fields
        ids.put("IOIMessageType", 618);
        ids.put("Side", 619);
        ids.put("IOIId", 620);
        ids.put("IOIRefId", 621);
        ids.put("IOITransType", 622);
        ids.put("Symbol", 623);
        ids.put("Price", 624);
        ids.put("Broker", 625);
        ids.put("Text", 626);
        ids.put("NaturalFlag", 627);
        ids.put("Sector", 628);
        ids.put("TransactTime", 629);
        ids.put("ValidUntilTime", 630);
        ids.put("IOIMessage", 631);
        ids.put("IOIMessageList", 632);
        ids.put("Field", 633);
        ids.put("FieldKey", 634);
        ids.put("FieldUId", 635);
        ids.put("DomainName", 636);
        ids.put("XMLMessage", 637);
        ids.put("Shares", 638);
        ids.put("SymbolName", 641);
        ids.put("SymbolExchange", 642);
        ids.put("ServerName", 643);
        ids.put("SecName", 644);
        ids.put("SecSub", 645);
        ids.put("ServerTime", 646);
        ids.put("Symbology", 647);
        ids.put("AltId", 648);
        ids.put("AltIdType", 649);
        ids.put("AltIdString", 650);
        ids.put("Trader", 655);
        ids.put("PreferredSymbol", 662);
        ids.put("Actionable", 663);
        ids.put("HitRate", 664);
        ids.put("TSymSymbol", 65440);
        ids.put("RIC", 65444);
        ids.put("BBGSymbol", 65455);
        NODE_IDS = Collections.unmodifiableMap(ids);
    }

    private static final String[] TIME_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyyMMdd-HH:mm:ss" };

    private IOIUtility()
    {
    }

    /**
     * @param qName the element name, with or without its namespace prefix
     * @return the ID the element stands for, 0 for an element with no ID
     */
    public static int getNodeId(String qName)
    {
        if (qName == null)
        {
            return 0;
        }
        String name = qName.substring(qName.indexOf(':') + 1);
        Integer id = NODE_IDS.get(name);
        return id == null ? 0 : id.intValue();
    }

    /**
     * Reads a time of the server (ISO 8601, in GMT unless it names its zone).
     *
     * @return the time, or null when the text is not one
     */
    public static GregorianCalendar parseCalendar(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return null;
        }
        for (String format : TIME_FORMATS)
        {
            SimpleDateFormat parser = new SimpleDateFormat(format);
            parser.setLenient(false);
            parser.setTimeZone(TimeZone.getTimeZone("GMT"));
            try
            {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(parser.parse(text.trim()));
                return calendar;
            }
            catch (ParseException e)
            {
                // try the next format
            }
        }
        return null;
    }
}
