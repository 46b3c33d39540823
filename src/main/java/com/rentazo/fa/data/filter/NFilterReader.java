package com.rentazo.fa.data.filter;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads what the filter server sends: the user's filters (the reply to RM_GET_FILTERS, 1208) and
 * the results of subscribed filters (the reply to SUB_ADD_FILTER, 2003, and filter ticks, 23),
 * and the errors of filter subscriptions.
 * <p>
 * Both carry fields with the tick header (2-byte id, size byte, field type byte). By type: a
 * filter info field (29) holds a filter's id (4 bytes), short name and long name (zero
 * terminated); a filter id field (26) holds an id and the filter name field (24) after it the two
 * names. A filter symbol field (25) holds one result (a symbol structure). A filter tick, found
 * by its request id, holds the filter's whole result list in rank order.
 */
public class NFilterReader implements PacketReader {

    static final int PP_FILTER = 23;
    static final int RM_GET_FILTERS = 1208;
    static final int SUB_ADD_FILTER = 2003;
    static final int FT_FILTER_NAME = 24;
    static final int FT_FILTER_SYM = 25;
    static final int FT_FILTER_ID = 26;
    static final int FT_FILTER_INFO = 29;

    private NServerConnection serverConnection;

    @Override
    public void setServerConnection(NServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    @Override
    public void connectionEstablished() {
        // the filter list subscribes its filters again itself
    }

    @Override
    public void processPacket(PacketInfo packetInfo) throws IOException {
        if (serverConnection == null) {
            return;
        }
        final int message = packetInfo.getMessage();
        final Object request = serverConnection.getFieldRequest(packetInfo.getRequestID());
        final Filter filter = request instanceof Filter ? (Filter) request : null;
        if (message == SUB_ADD_FILTER) {
            if (packetInfo.getErrorCode() != 0) {
                StringOut.println("Filter subscription error " + packetInfo.getErrorCode()
                        + (filter == null ? "" : " for " + filter.getLongName()));
                if (filter != null) {
                    filter.resetResults();
                    filter.setReceivedResults(true);
                    filter.postResults();
                }
            } else if (filter != null) {
                readResults(packetInfo, filter);
            }
            return;
        }
        if (packetInfo.getErrorCode() != 0) {
            StringOut.println("Filter error " + packetInfo.getErrorCode() + " for message " + message);
            return;
        }
        if (message == PP_FILTER && filter != null) {
            readResults(packetInfo, filter);
        } else if (message == RM_GET_FILTERS || message == PP_FILTER) {
            readFilterList(packetInfo);
        }
    }

    private void readResults(PacketInfo packetInfo, Filter filter) {
        final byte[] data = packetInfo.getTickPacket();
        int index = packetInfo.getIndex();
        // a reply gives no field count: its fields run to its end
        final int fields = packetInfo.getNumberFields() > 0 ? packetInfo.getNumberFields() : Integer.MAX_VALUE;
        filter.resetResults();
        for (int i = 0; i < fields && index <= data.length - 4; i++) {
            final int size = data[index + 2] & 0xff;
            final int type = data[index + 3] & 0xff;
            index += 4;
            if (size > data.length - index) {
                break;
            }
            if (type == FT_FILTER_SYM && size > 0) {
                final TSymInfo symbol = new TSymInfo(data, index);
                filter.addResult(symbol.getSymbol(), symbol.getExchangeInt());
            }
            index += size;
        }
        filter.setReceivedResults(true);
        filter.postResults();
    }

    private void readFilterList(PacketInfo packetInfo) {
        final DataSource userData = serverConnection.getUserData();
        final Object subscriber = userData == null ? null : userData.getSubscriber(FilterList.userDataKey);
        if (!(subscriber instanceof FilterList)) {
            return;
        }
        final FilterList filterList = (FilterList) subscriber;
        final byte[] data = packetInfo.getTickPacket();
        int index = packetInfo.getIndex();
        int fields = packetInfo.getNumberFields();
        if (packetInfo.getMessage() == RM_GET_FILTERS && fields <= 0) {
            fields = Integer.MAX_VALUE;
        }
        int pendingID = -1;
        int added = 0;
        for (int i = 0; i < fields && index <= data.length - 4; i++) {
            final int size = data[index + 2] & 0xff;
            final int type = data[index + 3] & 0xff;
            index += 4;
            if (size > data.length - index) {
                break;
            }
            if (type == FT_FILTER_INFO && size >= 4) {
                final String[] names = readStrings(data, index + 4, index + size);
                addFilter(filterList, ByteSwap.BA2INT(data, index), names);
                added++;
            } else if (type == FT_FILTER_ID && size >= 4) {
                pendingID = ByteSwap.BA2INT(data, index);
            } else if (type == FT_FILTER_NAME && pendingID >= 0) {
                addFilter(filterList, pendingID, readStrings(data, index, index + size));
                pendingID = -1;
                added++;
            }
            index += size;
        }
        if (added > 0) {
            filterList.setFilterListInitialized();
            StringOut.println("Filters received: " + added);
        }
    }

    private static void addFilter(FilterList filterList, int id, String[] names) {
        final String shortName = names[0];
        final String longName = names[1].isEmpty() ? shortName : names[1];
        if (!shortName.isEmpty() && filterList.getFilter(longName) == null) {
            filterList.addFilter(id, shortName, longName);
        }
    }

    /**
     * The first two zero terminated strings between start and end (empty when missing).
     */
    private static String[] readStrings(byte[] data, int start, int end) {
        final String[] strings = { "", "" };
        int index = start;
        for (int s = 0; s < strings.length && index < end; s++) {
            int stop = index;
            while (stop < end && data[stop] != 0) {
                stop++;
            }
            strings[s] = new String(data, index, stop - index, StandardCharsets.UTF_8);
            index = stop + 1;
        }
        return strings;
    }
}
