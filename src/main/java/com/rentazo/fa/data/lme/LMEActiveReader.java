package com.rentazo.fa.data.lme;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NRequestListener;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.connection.PendingRequest;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the LME active lists: the reply to SUB_ADD_ACTIVE_BY_METAL (10600) and the LME active
 * ticks (51).
 * <p>
 * The reply is a run of fields, each a 4-byte id, a 4-byte size and the value: 1046 opens the
 * list, 1047 holds the count of contracts, each 1048 holds one contract (a symbol structure) and
 * 1049 closes the list. The listener of the request gets the contracts.
 * <p>
 * A tick's fields have the tick header (2-byte id, size byte, type byte). Field 1048 carries a
 * contract and its type byte tells what happened to it: 1 added, 0 removed; with type 2 the field
 * holds the metal's root, zero terminated, and every contract of that root is dropped. Each change
 * is posted as an {@link LMEActiveListAddEvent}.
 */
public class LMEActiveReader implements PacketReader {

    static final int PP_LME_ACTIVE_TICK = 51;
    static final int LME_ACTIVE_SYMS_START = 1046;
    static final int LME_ACTIVE_SYMS_COUNT = 1047;
    static final int LME_ACTIVE_SYM = 1048;
    static final int LME_ACTIVE_SYMS_STOP = 1049;

    private NServerConnection serverConnection;

    @Override
    public void setServerConnection(NServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    @Override
    public void connectionEstablished() {
        // the subscriber renews the lists once the quote service is up
    }

    @Override
    public void processPacket(PacketInfo packetInfo) throws IOException {
        if (packetInfo.getMessage() == PP_LME_ACTIVE_TICK) {
            processTick(packetInfo);
        } else if (packetInfo.getMessage() == LMEActiveSubscriber.SUB_ADD_ACTIVE_BY_METAL) {
            processActiveList(packetInfo);
        }
    }

    private void processActiveList(PacketInfo packetInfo) {
        if (serverConnection == null) {
            return;
        }
        final int requestID = packetInfo.getRequestID();
        final PendingRequest pendingRequest = serverConnection.getPendingRequest(requestID);
        serverConnection.removePendingRequest(requestID);
        if (pendingRequest == null) {
            return;
        }
        final NRequestListener requestListener = pendingRequest.getListener();
        final LMEActiveListRequestListener listener = requestListener instanceof LMEActiveListRequestListener
                ? (LMEActiveListRequestListener) requestListener : null;
        final Object callerData = pendingRequest.getCallerData();
        final LMEActiveSubscriber.ActiveListRequest request = callerData instanceof LMEActiveSubscriber.ActiveListRequest
                ? (LMEActiveSubscriber.ActiveListRequest) callerData : null;
        if (packetInfo.getErrorCode() != 0) {
            StringOut.println("LME active list error " + packetInfo.getErrorCode()
                    + (request == null ? "" : " for " + request.root));
            if (listener != null) {
                listener.errorReceived(packetInfo.getErrorCode());
            }
            return;
        }
        final byte[] data = packetInfo.getTickPacket();
        final List<TSymInfo> active = new ArrayList<>();
        int expected = -1;
        int index = packetInfo.getIndex();
        while (index >= 0 && index <= data.length - 8) {
            final int fid = ByteSwap.BA2INT(data, index);
            final int size = ByteSwap.BA2INT(data, index + 4);
            index += 8;
            if (size < 0 || size > data.length - index) {
                StringOut.println("LME active list: bad field size " + size);
                break;
            }
            if (fid == LME_ACTIVE_SYMS_COUNT && size >= 4) {
                expected = ByteSwap.BA2INT(data, index);
            } else if (fid == LME_ACTIVE_SYM && size > 0) {
                active.add(new TSymInfo(data, index));
            } else if (fid == LME_ACTIVE_SYMS_STOP) {
                break;
            }
            index += size;
        }
        if (expected >= 0 && expected != active.size()) {
            StringOut.println("LME active list: expected " + expected + " contracts, read " + active.size());
        }
        if (listener != null) {
            final String root = request == null ? "" : request.root;
            final int exchange = request == null ? LMEMetalsUtil.getLMEExchangeID() : request.exchange;
            listener.dataReceived(root, exchange, active);
        }
    }

    private void processTick(PacketInfo packetInfo) {
        final byte[] data = packetInfo.getTickPacket();
        int index = packetInfo.getIndex();
        for (int i = 0; i < packetInfo.getNumberFields() && index <= data.length - 4; i++) {
            final int fid = ByteSwap.BA2SHORT(data, index) & 0xffff;
            final int size = data[index + 2] & 0xff;
            final int type = data[index + 3] & 0xff;
            index += 4;
            if (size > data.length - index) {
                break;
            }
            if (fid == LME_ACTIVE_SYM) {
                if (type == LMEActiveListAddEvent.CLEAR) {
                    final String root = readString(data, index, size);
                    post(new LMEActiveListAddEvent(this, LMEActiveListAddEvent.CLEAR, root, null));
                } else if (type == LMEActiveListAddEvent.ADD || type == LMEActiveListAddEvent.DELETE) {
                    final TSymInfo symbol = new TSymInfo(data, index);
                    post(new LMEActiveListAddEvent(this, type, rootOf(symbol.getSymbol()), symbol));
                }
            }
            index += size;
        }
    }

    private static void post(LMEActiveListAddEvent event) {
        EventRegistry.postEvent("LMEActiveListAddEvent", event);
    }

    private static String readString(byte[] data, int index, int size) {
        int end = index;
        while (end < index + size && data[end] != 0) {
            end++;
        }
        return new String(data, index, end - index, StandardCharsets.UTF_8);
    }

    /**
     * The metal root of a contract's symbol ("CA" of "CA.3M").
     */
    private static String rootOf(String symbol) {
        if (symbol == null) {
            return "";
        }
        int end = 0;
        while (end < symbol.length() && Character.isLetter(symbol.charAt(end))) {
            end++;
        }
        return symbol.substring(0, end);
    }
}
