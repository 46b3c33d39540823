/*
 * Decodes server responses for a yield service and passes the results to the MLSYieldCollection
 * singleton. processPacket routes each message number to a handler. Most handlers walk a stream of
 * tagged fields, each made of a 4-byte field id, a 4-byte payload size and the payload. A
 * begin-marker field opens the list and an end-marker field closes it. The supported-providers
 * response sets version 2 support and per-provider flags, then asks MLSYieldSubscriber for symbol
 * lists. The list, subscribe and unsubscribe handlers consume the pending request kept on the
 * server connection. Tick packets use a shorter header: a 2-byte id, a 1-byte size and a 1-byte
 * type.
 */
package com.rentazo.fa.data.mlsyield;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.connection.PendingRequest;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MLSYieldReader implements PacketReader
{
    /**
     * Used to look up and remove pending requests by request id; it must be set through
     * setServerConnection before list, subscribe or unsubscribe responses arrive.
     */
    private NServerConnection serverConnection;

    @Override
    public void setServerConnection(NServerConnection serverConnection)
    {
        this.serverConnection = serverConnection;
    }

    @Override
    public void connectionEstablished()
    {
        StringOut.println("MLSYieldReader connection established");
    }

    @Override
    public void processPacket(PacketInfo packetInfo) throws IOException
    {
        // Each of the list, subscribe and unsubscribe handlers has two message numbers that reach
        // it; any message number not listed is dropped without logging.
        switch (packetInfo.getMessage())
        {
            case 23000:
            case 23011:
                processYieldSymbolList(packetInfo);
                break;
            case 23001:
            case 23012:
                processYieldSymbolSubscribe(packetInfo);
                break;
            case 23004:
            case 23013:
                processYieldSymbolUnsubscribe(packetInfo);
                break;
            case 63: // symbol tick
                processYieldSymbolTick(packetInfo);
                break;
            case 23010:
                processSupportedYieldProviders(packetInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Works out whether the service supports version 2 and which configured providers it serves,
     * then starts the symbol-list requests.
     */
    private void processSupportedYieldProviders(PacketInfo packetInfo)
    {
        int requestID = packetInfo.getRequestID();
        int messageType = packetInfo.getMessage();

        StringOut.println("MLSYield GetSupportedYieldProviders response received, requestID:" +
            requestID + ", messageType:" + messageType);

        MLSYieldCollection yieldCollection = MLSYieldCollection.getSingleton();
        // Reset before the error code is checked, so every path except full success leaves version
        // 2 marked unsupported.
        yieldCollection.setSupportsYieldServiceVersion2(false); //default

        boolean supportsYieldProviders = false;
        int ccode = packetInfo.getErrorCode();
        // 8207 reports the error and returns without requesting symbol lists. 261 only logs, and
        // any other nonzero code reports the error; both then fall through so the symbol lists are
        // still requested with version 2 off.
        if (ccode == 8207)
        {
            // service not available in the requested domain
            StringOut.println("MLSYield Service not available in the requested domain");
            yieldCollection.yieldServiceError(ccode);
            return;
        } else if (ccode == 261)
        {
            // 0x0105 - source service does not support the operation
            StringOut.println("MLSYield GetSupportedYieldProviders (Service v2) not supported in the requested domain");
        } else if (ccode != 0)
        {
            StringOut.println("MLSYield GetSupportedYieldProviders response Error ccode:" + ccode );
            yieldCollection.yieldServiceError(ccode);
        } else
        {
            supportsYieldProviders = true;
            yieldCollection.setSupportsYieldServiceVersion2(true);
            StringOut.println("MLSYield GetSupportedYieldProviders (Service v2) is supported in the requested domain");
        }

        if (supportsYieldProviders)
        {
            // Reached only when the error code is 0.
            byte tickPacket[] = packetInfo.getTickPacket();
            if (tickPacket.length == 0)
            {
                StringOut.println("MLSYield GetSupportedYieldProviders response Error: tickPacket length is 0");
                // With an empty body the provider flags are left untouched and only version 2
                // support is turned off.
                yieldCollection.setSupportsYieldServiceVersion2(false);
            } else
            {
                HashSet<Integer> supportedProviders = new HashSet<>();
                int expectedCount = 0;
                // The body starts at the packet's index, not at offset 0.
                int index = packetInfo.getIndex();
                int fid = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
                int size = ByteSwap.BA2INT(tickPacket, index);
                index += 4;

                // 2590 begins the capability list, 2591 ends it
                if (fid == 2590)
                {
                    // Skip the begin field's payload so index points at the next field header.
                    index += size;

                    // Stop after reading the end field, or when fewer than 8 bytes remain for
                    // another header. For example, with a 40-byte packet a header can still be
                    // read at index 32 but not at 33.
                    while (fid != 2591 && index >= 0 && index <= tickPacket.length - 8)
                    {
                        fid = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;
                        size = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;
                        // A negative size, or one that runs past the end of the buffer, stops
                        // parsing. Providers already collected are kept and still applied below.
                        if (size < 0 || size > tickPacket.length - index)
                        {
                            StringOut.println("MLSYield GetSupportedYieldProviders response Error: invalid field size " + size);
                            break;
                        }

                        int providerId;
                        switch (fid)
                        {
                            case 2592: // provider count
                                // The expected count is only logged and is never checked against
                                // the ids read.
                                expectedCount = ByteSwap.BA2INT(tickPacket, index);
                                StringOut.println("MLSYield GetSupportedYieldProviders expected provider count: " + expectedCount);
                                break;
                            case 2593: // provider id
                                providerId = ByteSwap.BA2INT(tickPacket, index);
                                // A set, so a repeated provider id counts once.
                                supportedProviders.add(providerId);
                                break;
                            default:
                                //ignore
                        }
                        index += size;
                    }
                }

                // Every configured provider gets its flag set from the collected ids. If the first
                // field was not the begin marker the set is empty, and every provider is marked
                // unsupported.
                List<MLSYieldProvider> userEnabledProviders = MLSYieldCollection.getSingleton().getYieldProviders();
                for (MLSYieldProvider provider : userEnabledProviders)
                {
                    if (!supportedProviders.contains(provider.getProviderId()))
                    {
                        StringOut.println("MLSYield GetSupportedYieldProviders providerId:" + provider.getProviderId() + " not supported by service");
                        // Marked unsupported.
                        provider.setServiceSupportsYieldProvider(false); //the service does not support this provider
                    } else
                    {
                        StringOut.println("MLSYield GetSupportedYieldProviders providerId:" + provider.getProviderId() + " supported");
                        // Marked supported.
                        provider.setServiceSupportsYieldProvider(true); //the service supports this provider
                    }
                }
            }
        }

        //all of the checks have completed - request the symbol lists
        MLSYieldSubscriber.requestYieldSymbolLists();
    }

    /**
     * Builds the symbol list for one provider and hands it to initYieldSymbolList; error paths
     * pass a null list instead.
     */
    private void processYieldSymbolList(PacketInfo packetInfo)
    {
        int requestID = packetInfo.getRequestID();
        int messageType = packetInfo.getMessage();
        // Runs before the error check, so the pending request is removed on every response, error
        // or not.
        int providerId = getPendingRequestProviderId(packetInfo, messageType);
        StringOut.println("MLSYieldSymbolList response received for provider:" + providerId +
            ", requestID:" + requestID + ", messageType:" + messageType);

        MLSYieldCollection yieldCollection = MLSYieldCollection.getSingleton();
        int ccode = packetInfo.getErrorCode();
        if (ccode != 0)
        {
            // 8207 is reported as a service-wide error and the provider's list is never
            // initialised. Any other code initialises the list as null, carrying that code.
            if (ccode == 8207)
            {
                // service not available in the requested domain
                StringOut.println("MLSYieldSymbolList Service not available in the requested domain");
                yieldCollection.yieldServiceError(packetInfo.getErrorCode());
            } else
            {
                StringOut.println("MLSYieldSymbolList response Error ccode:" + ccode);
                yieldCollection.initYieldSymbolList(providerId, null, packetInfo.getErrorCode());
            }
            return;
        }

        byte tickPacket[] = packetInfo.getTickPacket();
        if(tickPacket.length == 0)
        {
            StringOut.println("MLSYieldSymbolList response Error: tickPacket length is 0");
            // An empty body is reported as a null list with code 0, not as an error code.
            yieldCollection.initYieldSymbolList(providerId, null, 0);
            return;
        }

        // If the first field is not the begin marker, this list stays empty and is passed on with
        // code 0.
        List<MLSYieldSymbol> list = new ArrayList<>();
        int index = packetInfo.getIndex();
        int fid = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        int size = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        // 2550 begins the symbol list, 2551 ends it
        if(fid == 2550)
        {
            index += size;
            // The symbol being built between a begin field and an end field; every field read in
            // between is applied to it.
            MLSYieldSymbol symbol = null;
            int expectedCount = 0;
            while(fid != 2551 && index >= 0 && index <= tickPacket.length - 8)
            {
                fid = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
                size = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
                if (size < 0 || size > tickPacket.length - index)
                {
                    StringOut.println("MLSYieldSymbolList response Error: invalid field size " + size);
                    break;
                }
                int type;
                String name;
                switch(fid)
                {
                    case 2552: // symbol count
                        // The expected count is logged but not compared with the number of symbols
                        // kept.
                        expectedCount = ByteSwap.BA2INT(tickPacket, index);
                        StringOut.println("MLSYieldSymbolList expected symbol count: " + expectedCount);
                        break;
                    case 2553: // symbol begin
                        symbol = new MLSYieldSymbol();
                        break;
                    case 2554: // symbol end
                        // Only symbols with a name and a nonzero exchange are kept; any other
                        // symbol is dropped without logging.
                        if(symbol != null && symbol.getRentazoSymbol() != null &&
                                symbol.getExchange() != 0)
                        {
                            list.add(symbol);
                        }
                        // Cleared so fields that arrive after an end marker cannot change a symbol
                        // already in the list.
                        symbol = null;
                        break;
                    case 2555: // symbol name
                        // The length is size-1 so the payload's final terminator byte is left out.
                        // For example, a 5-byte field gives a 4-character name. The bytes are
                        // decoded with the platform default charset.
                        name = new String(tickPacket, index, size-1);
                        symbol.setRentazoSymbol(name);
                        break;
                    case 2556: // exchange
                        int exchange = ByteSwap.BA2INT(tickPacket, index);
                        symbol.setExchange(exchange);
                        break;
                    case 2557: // type
                        type = ByteSwap.BA2INT(tickPacket, index);
                        symbol.setType(type);
                        break;
                    case 2558: // country
                        int country = ByteSwap.BA2INT(tickPacket, index);
                        symbol.setCountry(country);
                        break;
                    case 2559: // base
                        int base = ByteSwap.BA2INT(tickPacket, index);
                        symbol.setBase(base);
                        break;
                    case 2560: // CTD bond
                        // String fields all drop their last byte, just like the name field.
                        String ctd = new String(tickPacket, index, size-1);
                        symbol.setCTDBond(ctd);
                        break;
                    case 2561: // alternate RIC
                        String ric = new String(tickPacket, index, size-1);
                        symbol.setAltRIC(ric);
                        break;
                    case 2562: // alternate BLT
                        String blt = new String(tickPacket, index, size-1);
                        symbol.setAltBLT(blt);
                        break;
                    case 2563: // close price
                        // The 8-byte price is stored as the raw long, with no scaling.
                        long price = ByteSwap.BA2Long(tickPacket, index);
                        symbol.setClosePrice(price);
                        break;
                    default:
                        break;
                }
                index += size;
            }
        }
        // ccode is always 0 here, because nonzero codes returned earlier.
        yieldCollection.initYieldSymbolList(providerId, list, ccode);
    }

    /**
     * Parses one symbol's price-to-yield table and stores it through setPriceYieldValues for the
     * provider found from the pending request.
     */
    private void processYieldSymbolSubscribe(PacketInfo packetInfo)
    {
        int requestID = packetInfo.getRequestID();
        int messageType = packetInfo.getMessage();
        // Also removes the pending request, before the error check below.
        int providerId = getPendingRequestProviderId(packetInfo, messageType);
        // Used only in log messages; it stays empty when the provider id has no configured
        // provider.
        String providerName = "";
        MLSYieldProvider yieldProvider = MLSYieldCollection.getSingleton().getYieldProvider(providerId);
        if (yieldProvider != null)
        {
            providerName = yieldProvider.getProviderName();
        }

        // An error response is logged and nothing is stored.
        if (packetInfo.getErrorCode() != 0)
        {
            StringOut.println("MLSYieldSymbolSubscribe Error ccode=" + packetInfo.getErrorCode() + " response received for provider:" +
                    providerName + " (" + providerId + "), requestID:" + requestID + ", messageType:" + messageType);
            return;
        }

        StringOut.println("MLSYieldSymbolSubscribe response received for provider:" +
                providerName + " (" + providerId + "), requestID:" + requestID + ", messageType:" + messageType);
        byte tickPacket[] = packetInfo.getTickPacket();
        if(tickPacket.length == 0)
        {
            StringOut.println("MLSYieldSymbolSubscribe response Error: tickPacket length is 0");
            return;
        }

        int index = packetInfo.getIndex();
        int fid = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        int size = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        logDebug("MLSYieldSymbolSubscribe fid=" + fid + " size=" + size);
        // If the first field is not the value-list begin marker, the response is ignored without a
        // message.
        if(fid == 2570)
        {
            logDebug("MLSYieldSymbolSubscribe MLS_YIELD_VALUE_LIST_BEGIN");
            index += size;
            // Keyed by the raw long price, so each price maps to a single yield.
            Map<Long, Double> yieldMap = new HashMap<>();
            String symbolName = null;
            // -1 marks that no exchange field has been seen yet.
            int symbolExchange = -1;
            int expectedCount = 0;
            Long priceLong = null;
            Double yieldDouble = null;
            boolean valueListEnd = false;
            // Unlike the other loops, the end marker is tracked with a flag, and the loop also
            // stops when fewer than 8 header bytes remain.
            while(!valueListEnd && index >= 0 && index <= tickPacket.length - 8)
            {
                fid = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
                size = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
                logDebug("MLSYieldSymbolSubscribe next fid=" + fid + " size=" + size);
                if (size < 0 || size > tickPacket.length - index)
                {
                    StringOut.println("MLSYieldSymbolSubscribe response Error: invalid field size " + size);
                    break;
                }

                switch (fid)
                {
                    case 2571:
                        logDebug("MLSYieldSymbolSubscribe MLS_YIELD_VALUE_LIST_END");
                        valueListEnd = true;
                        break;
                    case 2572:
                        logDebug("MLSYieldSymbolSubscribe MLS_YIELD_VALUE_COUNT");
                        expectedCount = ByteSwap.BA2INT(tickPacket, index);
                        logDebug("MLSYieldSymbolSubscribe expected value count: " + expectedCount);
                        break;
                    case 2573:
                        logDebug("MLSYieldSymbolSubscribe MLS_YIELD_VALUE_BEGIN");
                        // Cleared at each value begin, so a price or yield left over from an
                        // incomplete entry is not paired with the next one.
                        priceLong = null;
                        yieldDouble = null;
                        break;
                    case 2575:
                        logDebug("MLSYieldSymbolSubscribe MLS_YIELD_VALUE_PRICE");
                        priceLong = ByteSwap.BA2Long(tickPacket, index);
                        break;
                    case 2576:
                        logDebug("MLSYieldSymbolSubscribe MLS_YIELD_VALUE_YIELD");
                        yieldDouble = ByteSwap.BA2DOUBLE(tickPacket, index);
                        break;
                    case 2574:
                        logDebug("MLSYieldSymbolSubscribe MLS_YIELD_VALUE_END");
                        // An entry that lacks a price or a yield is skipped. Its partial value
                        // stays until the next begin field clears it.
                        if (priceLong != null && yieldDouble != null)
                        {
                            // A repeated price is logged, then overwritten by the later yield.
                            if (yieldMap.containsKey(priceLong))
                            {
                                StringOut.println("MLSYieldSymbolSubscribe response warning - duplicate entry received for long Price " + priceLong);
                            }
                            // The yield is rounded with Util.strictRound using 8 before it is
                            // stored.
                            yieldDouble = Util.strictRound(yieldDouble, 8);
                            yieldMap.put(priceLong, yieldDouble);
                            priceLong = null;
                            yieldDouble = null;
                        }
                        break;
                    case 2555:
                        logDebug("MLSYieldSymbolSubscribe MLS_YIELD_SYMBOL_NAME");
                        symbolName = new String(tickPacket, index, size - 1); // -1 to remove \0
                        logDebug("MLSYieldSymbolSubscribe MLS_YIELD_SYMBOL_NAME = " + symbolName);
                        break;
                    case 2556:
                        logDebug("MLSYieldSymbolSubscribe MLS_YIELD_SYMBOL_EXCHANGE");
                        symbolExchange = ByteSwap.BA2INT(tickPacket, index);
                        logDebug("MLSYieldSymbolSubscribe MLS_YIELD_SYMBOL_EXCHANGE = " + symbolExchange);
                        break;
                    default:
                        break;
                }
                index += size;
            }

            // Name and exchange may come before or after the values, since storing waits until the
            // whole list has been read.
            if (symbolName != null && symbolExchange != -1)
            {
                // A mismatch only warns and the map is still stored. Duplicate prices shrink the
                // map, so an expected count of 3 with one repeated price gives size 2 and triggers
                // this warning.
                if (yieldMap.size() != expectedCount)
                {
                    StringOut.println("MLSYieldSymbolSubscribe response warning - expected value count " + expectedCount +
                            " does not match read values size " + yieldMap.size());
                }

                MLSYieldCollection.getSingleton().setPriceYieldValues(providerId, symbolName, symbolExchange, yieldMap);
            } else
            {
                StringOut.println("MLSYieldSymbolSubscribe response error - missing symbol name or exchange");
            }
        }
    }

    /**
     * Only removes the pending request; the error code and the body are not read.
     */
    private void processYieldSymbolUnsubscribe(PacketInfo packetInfo)
    {
        int requestID = packetInfo.getRequestID();
        serverConnection.removePendingRequest(requestID);
    }

    /**
     * Reads a symbol identity and one following field, then forwards an update or a clear for that
     * symbol to the collection.
     */
    private void processYieldSymbolTick(PacketInfo packetInfo)
    {
        StringOut.println("MLSYieldSymbolTick received");
        if(packetInfo.getErrorCode() != 0)
        {
            StringOut.println("MLSYieldSymbolTick Error: ccode=" + packetInfo.getErrorCode());
            return;
        }

        int fid, index, size, type;
        byte[] tickPacket = packetInfo.getTickPacket();
        if(tickPacket.length ==0)
        {
            StringOut.println("MLSYieldSymbolTick Error: tickPacket length is 0");
            return;
        }
        index = packetInfo.getIndex();
        // The first header describes the symbol-info block that follows it.
        fid = ByteSwap.BA2SHORT(tickPacket, index);
        index += 2;
        // Masking turns the signed byte into 0 to 255; a byte of -1 gives a size of 255.
        size = tickPacket[index++] & 0xFF;
        type = tickPacket[index++] & 0xFF;

        // TSymInfo reads from index, and index then moves on by the header's size, not by how much
        // TSymInfo read.
        TSymInfo tSymInfo = new TSymInfo(tickPacket, index);
        index += size;

        String symbol = tSymInfo.getSymbol();
        int exchange = tSymInfo.getExchangeInt();

        //ensure that rentazo symbol & exchange are present
        if(symbol == null || symbol.isEmpty() || exchange == 0)
        {
            StringOut.println("MLSYieldSymbolTick Error: tickPacket missing symbol name or exchange - (symbol=" + symbol + ", exch=" + exchange + ")");
            return;
        }

        // The second header's field id decides whether this is an update or a clear.
        fid = ByteSwap.BA2SHORT(tickPacket, index);
        index += 2;
        size = tickPacket[index++] & 0xFF;
        type = tickPacket[index++] & 0xFF;

        switch (fid)
        {
            case 2396: // yield update
                logDebug("MLSYieldSymbolTick: P_JPM_MLS_YIELD_UPDATE: " + symbol + "," + exchange);
                // Passes the fixed provider id 195, the same value getPendingRequestProviderId
                // falls back to.
                MLSYieldCollection.getSingleton().handleRefreshSymbolReceived(195, tSymInfo);
                break;
            case 2397: // yield clear
                logDebug("MLSYieldSymbolTick: P_JPM_MLS_YIELD_CLEAR: " + symbol + "," + exchange);
                MLSYieldCollection.getSingleton().handleClearSymbolReceived(195, tSymInfo);
                break;
            // Any other field id is only logged.
            default:
                // skip unknown fields
                logDebug("MLSYieldSymbolTick unknown fid=" + fid + " size=" + size);
        }
        index += size;
    }

    /**
     * Returns the provider id stored as caller data on the request's pending entry, or 195 when
     * there is no entry, the message numbers differ, or the caller data is not an Integer. For
     * example, an entry made for 23000 with caller data 7 gives 7 for a 23000 response but 195 for
     * a 23011 response.
     */
    private int getPendingRequestProviderId(PacketInfo packetInfo, int messageType)
    {
        int providerId = 195;
        int requestID = packetInfo.getRequestID();
        PendingRequest pendingRequest = serverConnection.getPendingRequest(requestID);
        if (pendingRequest != null && pendingRequest.getMessage() == messageType)
        {
            Object callerData = pendingRequest.getCallerData();
            if (callerData instanceof Integer)
            {
                providerId = ((Integer) callerData).intValue();
            }
        }

        // The entry is removed on every call, so a second lookup for the same request id returns
        // 195.
        serverConnection.removePendingRequest(requestID);
        return providerId;
    }

    private static void logDebug(String s)
    {
    }
}
