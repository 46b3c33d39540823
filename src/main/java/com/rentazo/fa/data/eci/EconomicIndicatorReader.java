package com.rentazo.fa.data.eci;

import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the economic indicator packets (31) into the user's {@link EconomicIndicatorCollection}.
 * Each field of a packet has the usual header (2-byte id, size byte, type byte); a string field
 * (type 54) holds the indicator's symbol, the field's name and the value, each zero terminated,
 * and a double field (type 55) holds the symbol and the field's name, zero terminated, then the
 * 8-byte value.
 */
public class EconomicIndicatorReader implements PacketReader {

    private static final int PP_ECONOMIC_INDICATOR = 31;
    private static final int FT_ECI_STRING_DATA = 54;
    private static final int FT_ECI_DOUBLE_DATA = 55;

    private NServerConnection serverConnection;

    public EconomicIndicatorReader() {
    }

    @Override
    public void setServerConnection(NServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    @Override
    public void processPacket(PacketInfo packetInfo) throws IOException {
        if (packetInfo.getErrorCode() != 0) {
            StringOut.println("Economic indicator error code " + packetInfo.getErrorCode());
            return;
        }
        if (packetInfo.getMessage() != PP_ECONOMIC_INDICATOR || serverConnection == null) {
            return;
        }
        final EconomicIndicatorCollection collection = (EconomicIndicatorCollection) serverConnection.getUserData()
                .getSubscriber(EconomicIndicatorCollection.userDataKey);
        if (collection == null) {
            return;
        }
        final byte[] packet = packetInfo.getTickPacket();
        int index = packetInfo.getIndex();
        for (int i = 0; i < packetInfo.getNumberFields(); i++) {
            index += 2; // field id
            final int size = packet[index++] & 0xff;
            final int type = packet[index++] & 0xff;
            final int end = index + size;
            if (type == FT_ECI_STRING_DATA || type == FT_ECI_DOUBLE_DATA) {
                final int[] cursor = { index };
                final String indicator = readString(packet, cursor, end);
                final String field = readString(packet, cursor, end);
                final Object value = type == FT_ECI_STRING_DATA ? readString(packet, cursor, end)
                        : Double.valueOf(ByteSwap.BA2DOUBLE(packet, cursor[0]));
                collection.setFieldValue(indicator, field, value);
            }
            index = end;
        }
    }

    /**
     * Reads a zero terminated string and moves the cursor past it.
     */
    private static String readString(byte[] packet, int[] cursor, int end) {
        int stop = cursor[0];
        while (stop < end && packet[stop] != 0) {
            stop++;
        }
        final String text = new String(packet, cursor[0], stop - cursor[0], StandardCharsets.UTF_8);
        cursor[0] = Math.min(stop + 1, end);
        return text;
    }

    /**
     * Nothing to do: the collection asks for the indicators when the connection renews its
     * subscribers.
     */
    @Override
    public void connectionEstablished() {
    }
}
