/*
 * Turns block print ticks from the server into BlockPrintRecord events, and clears the pending
 * requests of the subscribe and unsubscribe replies. processPacket uses readFields to split a tick
 * into length-prefixed fields. It decodes the symbol, price, size, time and up to five texts, then
 * hands the record to the BlockPrintRequester registered in the user data of the connection given
 * to setServerConnection. The requester is looked up again for each print, so a print arriving
 * before it is registered, or without a connection, is dropped.
 */
package com.rentazo.fa.data.blockprint;

import com.rentazo.api.blockprint.BlockPrintRecord;
import com.rentazo.api.blockprint.BlockPrintRecordEvent;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.fa.data.CenterCode;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the block prints (ticks 48 and 49) and the replies to the {@link BlockPrintRequester}'s
 * subscriptions (8000, 8001).
 * <p>
 * A print's fields have the tick header (2-byte id, size byte, type byte) and come in this order:
 * the symbol (a symbol structure), the price (8 bytes, in the symbol's price base), the size (8
 * or 4 bytes) and the time (4 bytes, seconds since 1970). An extended print (49) adds the issuer,
 * the instrument type, the description, the Bloomberg id and the RIC, zero terminated text.
 */
public class BlockPrintReader implements PacketReader {

    static final int PP_BP_QUOTE = 48;
    static final int PP_BP_QUOTE_EXT = 49;

    private NServerConnection serverConnection;

    @Override
    public void setServerConnection(NServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    @Override
    public void connectionEstablished() {
        // the requester renews its exchanges when the service comes up
    }

    @Override
    public void processPacket(PacketInfo packetInfo) throws IOException {
        final int message = packetInfo.getMessage();
        // Replies to 8000 and 8001 carry no print: they only release their pending request and log
        // a non-zero error code.
        if (message == BlockPrintRequester.SUB_ADD_BLOCK_PRINTS || message == BlockPrintRequester.SUB_DEL_BLOCK_PRINTS) {
            if (serverConnection != null) {
                serverConnection.removePendingRequest(packetInfo.getRequestID());
            }
            if (packetInfo.getErrorCode() != 0) {
                StringOut.println("Block print " + (message == BlockPrintRequester.SUB_ADD_BLOCK_PRINTS ? "subscription" : "unsubscription")
                        + " error " + packetInfo.getErrorCode());
            }
            return;
        }
        if (message != PP_BP_QUOTE && message != PP_BP_QUOTE_EXT) {
            return;
        }
        final BlockPrintRequester requester = getRequester();
        if (requester == null) {
            return;
        }
        final List<byte[]> fields = readFields(packetInfo);
        // Symbol, price, size and time are required, so a tick that ends early or has a truncated
        // field is dropped whole.
        if (fields.size() < 4) {
            StringOut.println("Block print with " + fields.size() + " fields dropped");
            return;
        }
        final TSymInfo symbol = new TSymInfo(fields.get(0), 0);
        final int priceBase = symbol.getBase();
        // The raw integer is scaled by the symbol's price base to give the price.
        final double price = NumberFormatUtil.getDoubleValue(readLong(fields.get(1)), priceBase);
        final long size = readLong(fields.get(2));
        // A time field shorter than 4 bytes gives 0 instead of failing.
        final int time = fields.get(3).length >= 4 ? ByteSwap.BA2INT(fields.get(3), 0) : 0;
        final String[] texts = new String[5];
        for (int i = 0; i < texts.length; i++) {
            // A plain print (48) keeps all five texts empty; an extended one fills texts 0 to 4
            // from fields 4 to 8 and leaves absent ones empty.
            texts[i] = message == PP_BP_QUOTE_EXT && fields.size() > 4 + i ? readString(fields.get(4 + i)) : "";
        }
        final String symbolString = symbol.getSymbol();
        // Symbol ABC on exchange 7 gives ABC@7, while an exchange of 0 or below leaves just ABC.
        final String subscribed = symbol.getExchangeInt() > 0 ? symbolString + "@" + symbol.getExchangeInt() : symbolString;
        String center = CenterCode.getDisplayName(symbol.getExchangeInt(), symbol.getCenter());
        // When the center has no display name, the raw center character is used if it is above a
        // space, else an empty string.
        if (center == null || center.isEmpty()) {
            center = symbol.getCenter() > ' ' ? String.valueOf((char) symbol.getCenter()) : "";
        }
        final BlockPrintRecord record = new BlockPrintRecord(subscribed, symbolString, texts[0], texts[1], texts[2],
                texts[3], texts[4], price, size, time, priceBase, center);
        requester.fireBlockPrint(symbol.getExchangeInt(), new BlockPrintRecordEvent(record));
    }

    private BlockPrintRequester getRequester() {
        final DataSource userData = serverConnection == null ? null : serverConnection.getUserData();
        final Object subscriber = userData == null ? null : userData.getSubscriber(BlockPrintRequester.userDataKey);
        return subscriber instanceof BlockPrintRequester ? (BlockPrintRequester) subscriber : null;
    }

    /**
     * Each field is a 4-byte header whose third byte is the unsigned data length, followed by that
     * many bytes. The loop stops at the packet's field count, when fewer than 4 bytes remain for a
     * header, or when a length runs past the array. For example, with 20 bytes and index 10, a
     * length of 5 takes bytes 14 to 18, and index 19 then leaves no room for another header.
     */
    private static List<byte[]> readFields(PacketInfo packetInfo) {
        final byte[] data = packetInfo.getTickPacket();
        final List<byte[]> fields = new ArrayList<>();
        int index = packetInfo.getIndex();
        for (int i = 0; i < packetInfo.getNumberFields() && index <= data.length - 4; i++) {
            final int size = data[index + 2] & 0xff;
            index += 4;
            if (size > data.length - index) {
                break;
            }
            final byte[] value = new byte[size];
            System.arraycopy(data, index, value, 0, size);
            fields.add(value);
            index += size;
        }
        return fields;
    }

    /**
     * An 8-byte value is read as a long, a 4-byte one as an int widened with its sign, and
     * anything shorter as 0.
     */
    private static long readLong(byte[] value) {
        if (value.length >= 8) {
            return ByteSwap.BA2Long(value, 0);
        }
        return value.length >= 4 ? ByteSwap.BA2INT(value, 0) : 0;
    }

    /**
     * Text ends at the first zero byte, or at the field's end if it has none.
     */
    private static String readString(byte[] value) {
        int end = 0;
        while (end < value.length && value[end] != 0) {
            end++;
        }
        return new String(value, 0, end, StandardCharsets.UTF_8);
    }
}
