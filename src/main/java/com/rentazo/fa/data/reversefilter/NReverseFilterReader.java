/*
 * Turns reverse-filter packets into listener events. processPacket looks up the
 * ReverseFilterRequester registered in the connection's user data. On an availability reply it
 * drops the pending request and asks the requester to resubscribe. On a tick it walks the fields,
 * collecting add/update and filter-id fields under the latest symbol field. fire flushes each
 * symbol's group to the requester when the next symbol field or the end of the packet is reached.
 * setServerConnection must come first: without a connection no requester is found and ticks are
 * ignored.
 */
package com.rentazo.fa.data.reversefilter;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.common.filter.FilterRanking;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.event.reversefilter.ReverseFilterDeleteEvent;
import com.rentazo.fa.event.reversefilter.ReverseFilterUpdateEvent;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the reverse filter ticks (28) and the reverse filter service's availability replies
 * (1263) for the {@link ReverseFilterRequester}.
 * <p>
 * A tick's fields have the tick header (2-byte id, size byte, field type byte). By their type: a
 * symbol field (25) names the symbol the fields after it are about; an add or update field (39)
 * holds a filter's id, the symbol's position in it and the filter's symbol count (4 bytes each);
 * a filter id field (26) holds a filter the symbol left; a status field (42) holds the service's
 * status.
 */
public class NReverseFilterReader implements PacketReader {

    static final int PP_REVERSEFILTER = 28;
    static final int RM_SERVICE_AVAILABLE = 1263;
    static final int FT_FILTER_SYM = 25;
    static final int FT_FILTER_ID = 26;
    static final int FT_REVFILTER_ADDUPD = 39;
    static final int FT_REVERSEFILTER_STATUS = 42;

    /**
     * Used both to find the requester and to clear pending requests; null until
     * setServerConnection runs.
     */
    private NServerConnection serverConnection;

    @Override
    public void setServerConnection(NServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    @Override
    public void connectionEstablished() {
        // the requester renews its symbols when the service comes up
    }

    /**
     * The lookup is repeated for each packet; a missing entry, or one of another type, yields
     * null.
     */
    private ReverseFilterRequester getRequester() {
        final DataSource userData = serverConnection == null ? null : serverConnection.getUserData();
        final Object subscriber = userData == null ? null : userData.getSubscriber(ReverseFilterRequester.userDataKey);
        return subscriber instanceof ReverseFilterRequester ? (ReverseFilterRequester) subscriber : null;
    }

    @Override
    public void processPacket(PacketInfo packetInfo) throws IOException {
        final ReverseFilterRequester requester = getRequester();
        // Availability replies are handled before the requester check, so their pending request is
        // cleared even when no requester is registered.
        if (packetInfo.getMessage() == RM_SERVICE_AVAILABLE) {
            if (serverConnection != null) {
                serverConnection.removePendingRequest(packetInfo.getRequestID());
            }
            if (packetInfo.getErrorCode() == 0) {
                if (requester != null) {
                    // Error code 0 means the service is up. Passing its own service type (27)
                    // makes the requester resend a subscribe for every symbol it holds.
                    requester.renewSubscriptions(ReverseFilterRequester.ST_REVERSEFILTERSERVER);
                }
            } else {
                StringOut.println("Reverse filter service not available: error " + packetInfo.getErrorCode());
            }
            return;
        }
        // Ticks are dropped when no requester would receive their events.
        if (packetInfo.getMessage() != PP_REVERSEFILTER || requester == null) {
            return;
        }
        final byte[] data = packetInfo.getTickPacket();
        int index = packetInfo.getIndex();
        TSymInfo symbol = null;
        List<FilterRanking> rankings = new ArrayList<>();
        List<Integer> deleted = new ArrayList<>();
        // Each field needs a 4-byte header. With a 20-byte buffer and index 17, 17 <= 16 fails and
        // parsing stops, even if getNumberFields promises more fields.
        for (int i = 0; i < packetInfo.getNumberFields() && index <= data.length - 4; i++) {
            // Size and type are unsigned bytes 2 and 3 of the header; the 2-byte id in bytes 0 and
            // 1 is skipped.
            final int size = data[index + 2] & 0xff;
            final int type = data[index + 3] & 0xff;
            index += 4;
            // A body running past the buffer ends the walk. The groups gathered so far are still
            // fired after the loop.
            if (size > data.length - index) {
                break;
            }
            switch (type) {
                case FT_FILTER_SYM:
                    // The previous symbol's group is flushed first. New lists are made because the
                    // fired events hold the old list objects.
                    fire(requester, symbol, rankings, deleted);
                    rankings = new ArrayList<>();
                    deleted = new ArrayList<>();
                    // The symbol is parsed from the body at index; the field's size is not passed
                    // to it.
                    symbol = new TSymInfo(data, index);
                    break;
                case FT_REVFILTER_ADDUPD:
                    // A 12-byte body holds the filter id at index, the position at index+4 and the
                    // filter's symbol count at index+8. Shorter bodies are skipped.
                    if (size >= 12) {
                        rankings.add(new FilterRanking(ByteSwap.BA2INT(data, index), ByteSwap.BA2INT(data, index + 4),
                                ByteSwap.BA2INT(data, index + 8)));
                    }
                    break;
                case FT_FILTER_ID:
                    if (size >= 4) {
                        deleted.add(ByteSwap.BA2INT(data, index));
                    }
                    break;
                case FT_REVERSEFILTER_STATUS:
                    if (size >= 4) {
                        StringOut.println("Reverse filter status: " + ByteSwap.BA2INT(data, index));
                    }
                    break;
                default:
                    break;
            }
            // The index advances by size for every field, so unknown types and too-short bodies
            // are stepped over.
            index += size;
        }
        // Flushes the last group. Fields that arrive before any symbol field are discarded because
        // fire ignores a null symbol.
        fire(requester, symbol, rankings, deleted);
    }

    /**
     * Sends at most one update event and then at most one delete event for the symbol, each only
     * when its list has entries. The boxed ids are copied into an int array for the delete event.
     */
    private void fire(ReverseFilterRequester requester, TSymInfo symbol, List<FilterRanking> rankings, List<Integer> deleted) {
        if (symbol == null) {
            return;
        }
        if (!rankings.isEmpty()) {
            requester.fireUpdateEvent(new ReverseFilterUpdateEvent(this, symbol, rankings));
        }
        if (!deleted.isEmpty()) {
            final int[] ids = new int[deleted.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = deleted.get(i);
            }
            requester.fireDeleteEvent(new ReverseFilterDeleteEvent(this, symbol, ids));
        }
    }
}
