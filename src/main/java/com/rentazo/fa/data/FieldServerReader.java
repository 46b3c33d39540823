package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the field server's replies: the lists of field categories and fields, and the answers to
 * field subscriptions. It also reads the symbol fields (field 19, and 2336 in the extended
 * structure) that the server's replies carry.
 * <p>
 * Layouts, all numbers in the connection's byte order ({@link ByteSwap}):
 * <ul>
 * <li>categories (2110, 1297): a 4-byte count, then for each category a 4-byte ID and its
 * 0-terminated name;</li>
 * <li>fields (2111, 1298): a 4-byte count, then for each field a 2-byte field ID, a 1-byte wire
 * type (as in the user field ticks: 1 char, 3 int, 4 double, 28 string, 30 int64, 82 boolean,
 * 83 date, 84 binary), a 4-byte category ID, then its 0-terminated name and description;</li>
 * <li>subscription answers (1261, 1293, 1295, 1296, 2112, 2113, 2115, 2116, 2206, 2207): the
 * error code, and optionally field values laid out as in the user field ticks (2-byte ID, 1-byte
 * size, 1-byte type, then the data).</li>
 * </ul>
 */
public class FieldServerReader implements PacketReader
{
    private NServerConnection serverConnection;

    public FieldServerReader()
    {
        super();
    }

    /**
     * Reads a symbol field in the original structure.
     *
     * @return the symbol, or null when the data cannot be read
     */
    public static TSymInfo processSymbolField(byte[] tickPacket, int index)
    {
        try
        {
            return new TSymInfo(tickPacket, index);
        }
        catch (RuntimeException e)
        {
            StringOut.println("FieldServerReader: unreadable symbol field at " + index + ": " + e);
            return null;
        }
    }

    /**
     * Reads a symbol field in the extended structure.
     *
     * @return the symbol, or null when the data cannot be read
     */
    public static TSymInfo processSymbolFieldExtended(byte[] tickPacket, int index)
    {
        try
        {
            return new TSymInfo(tickPacket, index, false, true);
        }
        catch (RuntimeException e)
        {
            StringOut.println("FieldServerReader: unreadable extended symbol field at " + index + ": " + e);
            return null;
        }
    }

    @Override
    public void setServerConnection(NServerConnection serverConnection)
    {
        this.serverConnection = serverConnection;
    }

    @Override
    public void connectionEstablished()
    {
        StringOut.println("FieldServerReader connection established");
    }

    @Override
    public void processPacket(PacketInfo packetInfo) throws IOException
    {
        switch (packetInfo.getMessage())
        {
            case 2110: // SUB_GET_CATEGORIES
            case 1297: // RM_GET_LIST_OF_HISTFIELD_CATEGORY
                processCategories(packetInfo);
                break;
            case 2111: // SUB_GET_FIELDS
            case 1298: // RM_GET_LIST_OF_HISTFIELD_FIELD
                processFields(packetInfo);
                break;
            case 1261:
            case 1293:
            case 1295:
            case 1296:
            case 2112:
            case 2113:
            case 2115:
            case 2116:
            case 2206:
            case 2207:
                processSubscriptionReply(packetInfo);
                break;
            default:
                break;
        }
    }

    private FieldServerSubscriber getSubscriber()
    {
        if (serverConnection == null || serverConnection.getUserData() == null)
        {
            return null;
        }
        Object subscriber = serverConnection.getUserData().getSubscriber(FieldServerSubscriber.userDataKey);
        return subscriber instanceof FieldServerSubscriber ? (FieldServerSubscriber) subscriber : null;
    }

    private void processCategories(PacketInfo packetInfo)
    {
        Map<Integer, String> categories = new LinkedHashMap<>();
        if (packetInfo.getErrorCode() != 0)
        {
            StringOut.println("FieldServerReader: field categories error " + packetInfo.getErrorCode());
        }
        else
        {
            byte[] packet = packetInfo.getTickPacket();
            int index = packetInfo.getIndex();
            try
            {
                int count = readCount(packet, index);
                index += 4;
                for (int i = 0; i < count && index < packet.length; i++)
                {
                    int categoryID = ByteSwap.BA2INT(packet, index);
                    index += 4;
                    String name = readString(packet, index);
                    index = skipString(packet, index);
                    categories.put(categoryID, name);
                }
            }
            catch (RuntimeException e)
            {
                StringOut.println("FieldServerReader: field categories cut short after " + categories.size() + ": " + e);
            }
        }
        FieldServerSubscriber subscriber = getSubscriber();
        if (subscriber != null)
        {
            subscriber.categoriesRead(categories);
        }
    }

    private void processFields(PacketInfo packetInfo)
    {
        int added = 0;
        FieldServerSubscriber subscriber = getSubscriber();
        if (packetInfo.getErrorCode() != 0)
        {
            StringOut.println("FieldServerReader: fields error " + packetInfo.getErrorCode());
        }
        else
        {
            byte[] packet = packetInfo.getTickPacket();
            int index = packetInfo.getIndex();
            try
            {
                int count = readCount(packet, index);
                index += 4;
                for (int i = 0; i < count && index < packet.length; i++)
                {
                    int fieldID = ByteSwap.BA2SHORT(packet, index);
                    index += 2;
                    int wireType = packet[index++] & 0xff;
                    int categoryID = ByteSwap.BA2INT(packet, index);
                    index += 4;
                    String name = readString(packet, index);
                    index = skipString(packet, index);
                    String description = readString(packet, index);
                    index = skipString(packet, index);
                    String category = subscriber != null ? subscriber.getCategoryName(categoryID) : null;
                    if (addField(fieldID, wireType, name, description, category))
                    {
                        added++;
                    }
                }
            }
            catch (RuntimeException e)
            {
                StringOut.println("FieldServerReader: fields cut short after " + added + ": " + e);
            }
        }
        StringOut.println("FieldServerReader: " + added + " field server fields added");
        if (subscriber != null)
        {
            subscriber.fieldsRead();
        }
    }

    /**
     * Adds the server's field to the default fields as a multi-subscribe field. A field of the
     * client with the same ID stays; one added from an earlier list is replaced.
     */
    private static boolean addField(int fieldID, int wireType, String name, String description, String category)
    {
        FieldID existing = FieldIDList.get(fieldID);
        if (existing != null && !existing.isMultiSubscribe())
        {
            return false;
        }
        Class<? extends SymbolAttributeData> classType = attributeClass(wireType);
        FieldID fid = new FieldID(name, fieldID, name, classType);
        fid.setRequestFromServer(true);
        fid.setMultiSubscribe(true);
        String toolTip = description != null && !description.isEmpty() ? description : name;
        if (category != null && !category.isEmpty())
        {
            toolTip = category + ": " + toolTip;
        }
        fid.setToolTipText(toolTip);
        boolean number = classType == LongAD.class || classType == DoubleAD.class;
        fid.setAlignmentHint(number ? AlignmentHint.RIGHT : AlignmentHint.CENTER);
        if (existing != null)
        {
            FieldIDList.remove(existing);
        }
        FieldIDList.put(fid);
        return true;
    }

    /**
     * The attribute class holding values of the wire type.
     */
    static Class<? extends SymbolAttributeData> attributeClass(int wireType)
    {
        switch (wireType)
        {
            case 3:
            case 30:
                return LongAD.class;
            case 4:
                return DoubleAD.class;
            case 82:
                return BooleanAD.class;
            case 83:
                return TimeAD.class;
            default:
                return StringAD.class;
        }
    }

    private void processSubscriptionReply(PacketInfo packetInfo)
    {
        FieldServerSubscriber subscriber = getSubscriber();
        FieldServerSubscriber.FieldRequest request = subscriber != null ? subscriber.removePendingRequest(packetInfo.getRequestID()) : null;
        if (request == null)
        {
            // A single field request of the connection; it keeps its own bookkeeping.
            if (serverConnection != null)
            {
                serverConnection.removeFieldRequest(packetInfo.getRequestID());
            }
            return;
        }
        SymbolData symbolData = request.symbolData;
        int errorCode = packetInfo.getErrorCode();
        if (errorCode != 0)
        {
            StringOut.println("SYMBOL", "FieldServerReader: " + (request.subscribe ? "subscribe" : "unsubscribe") + " of fields "
                                        + request.fieldIDs + " for " + symbolData.getTSymInfo() + " failed, error " + errorCode);
        }
        if (request.subscribe)
        {
            for (Integer fieldID : request.fieldIDs)
            {
                SymbolAttributeData attribute = symbolData.getAttribute(fieldID);
                if (attribute != null)
                {
                    attribute.setError(errorCode);
                    attribute.setSubscribed(errorCode == 0);
                }
            }
            if (errorCode == 0 && packetInfo.getNumberFields() > 0)
            {
                applyValues(symbolData, packetInfo.getTickPacket(), packetInfo.getIndex(), packetInfo.getNumberFields());
            }
            symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(errorCode, 2, symbolData));
        }
    }

    /**
     * Puts the field values of a reply on the symbol's attributes.
     */
    private static void applyValues(SymbolData symbolData, byte[] packet, int index, int numberFields)
    {
        try
        {
            for (int i = 0; i < numberFields && index + 4 <= packet.length; i++)
            {
                int fieldID = ByteSwap.BA2SHORT(packet, index);
                index += 2;
                int fieldSize = packet[index++] & 0xff;
                int fieldType = packet[index++] & 0xff;
                FieldServerValue value = readValue(fieldID, fieldType, packet, index, fieldSize);
                if (value != null)
                {
                    SymbolAttributeData attribute = symbolData.getAttribute(fieldID);
                    if (attribute != null)
                    {
                        attribute.setValue(value.getValue());
                    }
                }
                index += fieldSize;
            }
        }
        catch (RuntimeException e)
        {
            StringOut.println("FieldServerReader: field values cut short for " + symbolData.getTSymInfo() + ": " + e);
        }
    }

    /**
     * Reads one field value of the wire type; null for a type that holds no value.
     */
    static FieldServerValue readValue(int fieldID, int fieldType, byte[] packet, int index, int fieldSize)
    {
        FieldServerValue value = new FieldServerValue();
        value.setID(fieldID);
        value.setType(fieldType);
        switch (fieldType)
        {
            case 1:
                value.setValue(String.valueOf((char) (packet[index] & 0xff)));
                break;
            case 3:
                value.setValue(Integer.valueOf(ByteSwap.BA2INT(packet, index)));
                break;
            case 4:
                value.setValue(Double.valueOf(ByteSwap.BA2DOUBLE(packet, index)));
                break;
            case 28:
                value.setValue(new String(packet, index, Math.max(0, fieldSize - 1), StandardCharsets.ISO_8859_1));
                break;
            case 30:
            case 83:
                value.setValue(Long.valueOf(ByteSwap.BA2Long(packet, index)));
                break;
            case 82:
                value.setValue(Boolean.valueOf(packet[index] != 0));
                break;
            case 84:
                byte[] data = new byte[fieldSize];
                System.arraycopy(packet, index, data, 0, fieldSize);
                value.setData(data);
                break;
            default:
                return null;
        }
        return value;
    }

    private static int readCount(byte[] packet, int index)
    {
        if (packet == null || index + 4 > packet.length)
        {
            return 0;
        }
        return Math.max(0, ByteSwap.BA2INT(packet, index));
    }

    private static String readString(byte[] packet, int index)
    {
        return Util.createStringFromBytes(packet, index, (String) null);
    }

    /**
     * The index just past the 0-terminated string at the index.
     */
    private static int skipString(byte[] packet, int index)
    {
        while (index < packet.length && packet[index] != 0)
        {
            index++;
        }
        return index + 1;
    }
}
