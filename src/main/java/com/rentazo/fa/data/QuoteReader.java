/*
 * Decodes incoming tick packets from the server connection and pushes the decoded fields into the
 * matching SymbolData entries of the server user's portfolio. processPacket dispatches packets
 * with error code 0 by message code. Quote-style messages go through processQuote, order-imbalance
 * messages also post an OrderImbalancedChangedEvent, and company-name messages fill in descriptive
 * attributes. Each field-bearing packet is walked twice: findSymbols first scans for the symbol
 * field to build a TSymInfo, then each field is handed to the shared SymbolDataReader for the
 * portfolio entries whose symbol matches. setServerConnection must be called before any packet
 * arrives, because the pending-request lookup and portfolio access both go through that
 * connection.
 */
package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.connection.PendingRequest;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.orderimbalance.OrderImbalancedChangedEvent;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.util.Iterator;

public class QuoteReader
    implements
        PacketReader
{
    /**
     * Source of pending requests and of the user portfolio; null until setServerConnection runs.
     */
    private NServerConnection _serverConnection;
    /**
     * Shared decoder that turns one packet field into an attribute update on a SymbolData; it is
     * given the same connection as this reader.
     */
    private SymbolDataReader _symbolReader = new SymbolDataReader();

    public QuoteReader()
    {
    }

    public void setServerConnection(NServerConnection serverConnection)
    {
        _serverConnection = serverConnection;
        // Keeps the field decoder on the same connection, so both readers resolve data against one
        // server.
        _symbolReader.setServerConnection(serverConnection);
    }

    public void connectionEstablished()
    {
        //nothing to do, yet
    }

    public void processPacket(PacketInfo packetInfo)
        throws IOException
    {
        // Packets with any nonzero error code are ignored, and message codes not listed below fall
        // through the switch with no effect.
        if (packetInfo.getErrorCode() == 0)
        {
            switch (packetInfo.getMessage())
            {
                case 1:
                case 12:
                case 27:
                case 39:
                    // These four message codes share one field layout and one path: locate the
                    // symbol, then feed every field to the matching portfolio entries.
                    processQuote(packetInfo.getMessage(),
                                 packetInfo.getTickPacket(),
                                 packetInfo.getIndex(),
                                 packetInfo.getNumberFields(),
                                 packetInfo.getTickTime(),
                                 packetInfo.getRequestID(),
                                 packetInfo.isNewInfo());
                    break;

                case 32:
                    processOrderImbalance(packetInfo.getMessage(),
                                          packetInfo.getTickPacket(),
                                          packetInfo.getIndex(),
                                          packetInfo.getNumberFields(),
                                          packetInfo.getTickTime(),
                                          packetInfo.getRequestID(),
                                          packetInfo.isNewInfo());
                    break;

                // Company-name packets carry their own header, so the raw length is passed instead
                // of a field count, and parsing starts at the header bytes at index.
                case 1505:
                    processCompanyName(packetInfo.getErrorCode(),
                                       packetInfo.getTickPacket(),
                                       packetInfo.getIndex(),
                                       packetInfo.getLength(),
                                       packetInfo.getRequestID());
                    break;
            }
        }
    }

    /**
     * Resolves the packet's symbol first, then decodes all fields against it.
     */
    protected void processQuote(int tickType,
                                byte[] tickPacket,
                                int index,
                                int numberFields,
                                int tickTime,
                                int requestID,
                                boolean bNewInfo)
    {
        // findSymbols only reads the packet and works on its own copy of index, so the field walk
        // below starts again at the first field.
        TSymInfo symbolInfo = findSymbols(tickPacket, index, numberFields, requestID);
        processQuote(symbolInfo, tickType, tickPacket, index, numberFields, tickTime, requestID, bNewInfo);
    }

    protected void processQuote(TSymInfo tSymInfo,
                                int tickType,
                                byte[] tickPacket,
                                int index,
                                int numberFields,
                                int tickTime,
                                int requestID,
                                boolean bNewInfo)
    {
        // A packet with no symbol field yields null, and then no field is delivered anywhere.
        if (tSymInfo != null)
        {
            // Each field is a 2-byte ID, a 1-byte size, a 1-byte type, then size payload bytes.
            // Example: with index 10 and a first field of size 4, the ID is at 10-11, the size at
            // 12 and the type at 13; the payload starts at 14 and the next field at 18.
            for (int i = 0; i < numberFields; i++)
            {
                int fieldID = ByteSwap.BA2SHORT(tickPacket, index);
                index += 2;

                // Masking with 0xff reads the byte as unsigned, so sizes from 128 to 255 do not
                // turn negative.
                int fieldSize = tickPacket[index++] & 0xff;
                int fieldType = tickPacket[index++] & 0xff;

                // index now points at the payload; the symbol field itself is delivered like any
                // other field.
                notifyAllSymbols(tSymInfo, fieldID, fieldSize, fieldType, tickTime, requestID, tickPacket, index, bNewInfo);

                // Steps past the payload whether or not any entry used it; a wrong fieldSize would
                // misalign every later field.
                index += fieldSize;
            }
        }
    }

    /**
     * Scans fields up to the first symbol field and decodes it into a TSymInfo. Returns null when
     * none of the first numberFields fields has type 5 or 96. index is a local copy, so the
     * caller's position is unchanged.
     */
    protected TSymInfo findSymbols(byte[] tickPacket, int index, int numberFields, int requestID)
    {
        SymbolData originalRequestedSymbolData = null;
        // A requestID of 0 skips the pending-request lookup entirely.
        if (requestID != 0)
        {
            PendingRequest pendingRequest = _serverConnection.getPendingRequest(requestID);
            if (pendingRequest != null)
            {
                SymbolData identifier = pendingRequest.getRequestedIdentifier();
                originalRequestedSymbolData = identifier;
            }
        }

        TSymInfo tSymInfo = null;
        boolean bFound = false;
        // The loop stops at the first symbol field, so a second symbol field later in the packet
        // is never read.
        for (int i = 0; i < numberFields && !bFound; i++)
        {
            // We do not need the field ID.  Skip it.
            index += 2;

            int fieldSize = tickPacket[index++] & 0xff;

            int fieldType = tickPacket[index++] & 0xff;

            // Find the symbol field (plain or extended); skip all other fields.
            if (fieldType == 5)
            {
                tSymInfo = processSymbolField(tickPacket, index, originalRequestedSymbolData);
                bFound = true;
            }
            else if (fieldType == 96)
            {
                tSymInfo = processSymbolFieldExtended(tickPacket, index, originalRequestedSymbolData);
                bFound = true;
            }
            else
            {
                // Only non-symbol fields are skipped by size; once a symbol field is found the
                // loop ends and index is not needed again.
                index += fieldSize;
            }
        }
        return tSymInfo;
    }

    /**
     * Delivers one field to the portfolio entries for tSymInfo whose symbol matches. An entry
     * matches when the packet's requestID equals the entry's own request ID, and the entry then
     * adopts the packet's TSymInfo. Otherwise it matches when its stored TSymInfo, trying the
     * getRentazoTSymInfo form first, equals the packet's symbol under equals(..., false). Matching
     * entries get the field through the shared SymbolDataReader unless their error code is 4119.
     * Every non-null entry then gets a symbol-changed event, whether it matched or not.
     */
    protected void notifyAllSymbols(TSymInfo tSymInfo, int fieldID, int fieldSize, int fieldType, int tickTime,
                                    int requestID, byte[] tickPacket, int index, boolean bNewInfo)
    {
        // The portfolio is fetched on each call, so this lookup runs once per field of each
        // packet.
        PortfolioData portfolio = getServerPortfolioData();
        Iterator<SymbolData> iterator = portfolio.getSymbolDatas(tSymInfo);
        while (iterator.hasNext())
        {
            SymbolData symbolData = iterator.next();
            if (symbolData != null)
            {
                boolean symbolsMatch = false;
                if (requestID != 0)
                {
                    int symbolRequestID = symbolData.getRequestID();
                    if (requestID == symbolRequestID)
                    {
                        // Stores the packet's symbol on the entry, so the symbol comparisons below
                        // can match it on later packets.
                        symbolData.setTSymInfo(tSymInfo);
                        symbolsMatch = true;
                    }
                }

                if (symbolsMatch == false)
                {
                    TSymInfo sdTSym = symbolData.getTSymInfo();
                    TSymInfo sdTSymRentazo = null;
                    if (sdTSym != null)
                    {
                        sdTSymRentazo = sdTSym.getRentazoTSymInfo();
                    }

                    if (sdTSymRentazo != null)
                    {
                        symbolsMatch = sdTSymRentazo.equals(tSymInfo, false);
                    }

                    // The plain stored symbol is compared only when it is a different object from
                    // its Rentazo form, so the same comparison is not made twice.
                    if (symbolsMatch == false && sdTSym != null && sdTSym != sdTSymRentazo)
                    {
                        symbolsMatch = sdTSym.equals(tSymInfo, false);
                    }
                }
                
                if (symbolsMatch == true && symbolData.getErrorCode() != 4119)
                {
                    _symbolReader.newInformation(symbolData, tSymInfo, fieldID, fieldSize, tickTime, tickPacket, index, bNewInfo);
                }
                // Fired for each non-null entry the iterator returns, including entries that did
                // not match, once per field.
                symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
            }
        }
    }

    /**
     * Applies the packet as a normal quote first, then posts an order-imbalance event for each
     * portfolio entry of the symbol. When the portfolio holds no entry, a standalone SymbolData
     * from SymbolDataFactory receives all fields and is posted instead, so an event still goes out
     * for symbols no entry holds.
     */
    protected void processOrderImbalance(int tickType,
                                         byte[] tickPacket,
                                         int index,
                                         int numberFields,
                                         int tickTime,
                                         int requestID,
                                         boolean bNewInfo)
    {
        // Updates the portfolio entries before any event is posted, so the events carry the new
        // field values.
        processQuote(tickType, tickPacket, index, numberFields, tickTime, requestID, bNewInfo);

        boolean notified = false;
        // The packet is scanned a second time because processQuote does not return the TSymInfo it
        // found.
        TSymInfo tSymInfo = findSymbols(tickPacket, index, numberFields, requestID);
        // Without a symbol field no event is posted at all.
        if (tSymInfo == null)
        {
            return;
        }
        PortfolioData portfolio = getServerPortfolioData();
        Iterator<SymbolData> iterator = portfolio.getSymbolDatas(tSymInfo);
        while (iterator.hasNext())
        {
            SymbolData symbolData = iterator.next();
            if (symbolData != null)
            {
                notifyOrderImbalanceChanges(symbolData, tSymInfo.getSymbol());
                notified = true;
            }
        }

        // Reached when the iterator returned no non-null entry.
        if (notified == false)
        {
            SymbolData dummySymbolData = SymbolDataFactory.newInstance();
            dummySymbolData.setTSymInfo(tSymInfo);
            dummySymbolData.setSymbolString(tSymInfo.getSymbol());

            // Uses the same field walk as processQuote, but every field goes to the standalone
            // entry with no symbol or request matching and no error-code check.
            for (int i = 0; i < numberFields; i++)
            {
                int fieldID = ByteSwap.BA2SHORT(tickPacket, index);
                index += 2;

                int fieldSize = tickPacket[index++] & 0xff;
                int fieldType = tickPacket[index++] & 0xff;

                _symbolReader.newInformation(dummySymbolData, tSymInfo, fieldID, fieldSize, tickTime, tickPacket, index, bNewInfo);

                index += fieldSize;
            }

            notifyOrderImbalanceChanges(dummySymbolData, tSymInfo.getSymbol());
        }
    }

    protected void notifyOrderImbalanceChanges(SymbolData symbolData, String symbolString)
    {
        OrderImbalancedChangedEvent event = new OrderImbalancedChangedEvent(this, symbolData, symbolString);
        // The event carries this reader as its source, together with the entry and the symbol
        // string, and is posted under a fixed string key.
        EventRegistry.postEvent("OrderImbalancedChangedEvent", event);
    }

    /**
     * Parses a company-name packet. Its header holds type, size, a 2-byte symbol code, a 4-byte
     * tick time, a feed byte and a field count, followed by fields with the usual 4-byte prefix.
     * The symbol field and four text fields are picked out by field ID, and each text value is
     * stored on every portfolio entry for the symbol, followed by a symbol-changed event.
     */
    protected void processCompanyName(int errorCode,
                                      byte[] tickPacket,
                                      int index,
                                      int length,
                                      int requestID)
    {
        if (errorCode == 0)
        {
            // The header values are read in order to step past them; only tickTime and
            // numberFields are used below.
            int tickType = tickPacket[index++] & 0xff;
            int tickSize = tickPacket[index++] & 0xff;
            int symbolCode = ByteSwap.BA2SHORT(tickPacket, index);

            index += 2;

            int tickTime = ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            int dataFeed = tickPacket[index++] & 0xff;

            // Read as a signed byte: a count of 128 or more becomes negative, and then no field is
            // parsed.
            int numberFields = tickPacket[index++];

            String companyNameString = null;
            String cusipString = null;
            String sedolString = null;
            String isinNameString = null;

            TSymInfo tSymInfo = null;

            // Need to check to see if requestID has been pendingRequest; Currently ignored
            for (int i = 0; i < numberFields; i++)
            {
                int fieldID = ByteSwap.BA2SHORT(tickPacket, index);
                index += 2;

                int fieldSize = tickPacket[index++] & 0xff;
                int fieldType = tickPacket[index++] & 0xff;

                // Fields are selected by field ID here, not by field type as in findSymbols; IDs
                // not listed are skipped using fieldSize.
                switch (fieldID)
                {
                    case 19:

                        // Decoded without a requested identifier; if several symbol fields appear,
                        // the last one wins.
                        tSymInfo = processSymbolField(tickPacket, index);
                        break;

                    case 136:
                        int companyNameLenth = 0;
                        // Text values are null-terminated inside the payload, and the length
                        // counts bytes up to the first zero. Example: bytes A,B,C,0 give length 3
                        // and the string ABC. The scan relies on a zero byte following the text.
                        while (0 != tickPacket[companyNameLenth + index])
                            companyNameLenth++;
                        // Decoded with the platform default charset.
                        companyNameString = new String(tickPacket, index, companyNameLenth);
                        break;

                    case 135:
                        int cusipLenth = 0;
                        while (0 != tickPacket[cusipLenth + index])
                            cusipLenth++;
                        cusipString = new String(tickPacket, index, cusipLenth);
                        break;

                    case 134:
                        int sedolLenth = 0;
                        while (0 != tickPacket[sedolLenth + index])
                            sedolLenth++;
                        sedolString = new String(tickPacket, index, sedolLenth);
                        break;

                    case 137:
                        int isinLenth = 0;
                        while (0 != tickPacket[isinLenth + index])
                            isinLenth++;
                        isinNameString = new String(tickPacket, index, isinLenth);
                        break;
                }

                // Advances by the declared size, independent of how many bytes the text scan read.
                index += fieldSize;
            }

            // Text values found in a packet without a symbol field are discarded.
            if (tSymInfo != null)
            {
                Iterator<SymbolData> iterator = getServerPortfolioData().getSymbolDatas(tSymInfo);
                while (iterator.hasNext())
                {
                    SymbolData symbolData = iterator.next();
                    if (symbolData != null)
                    {
                        // Only values present in this packet overwrite stored ones; fields absent
                        // from the packet keep their earlier values.
                        if (companyNameString != null)
                        {
                            symbolData.setCompanyName(companyNameString);
                        }

                        if (cusipString != null)
                        {
                            symbolData.setCusip(cusipString);
                        }

                        if (sedolString != null)
                        {
                            // SEDOL and ISIN are stored as generic string attributes keyed by
                            // their field IDs and stamped with the packet's tick time.
                            symbolData.putStringAttribute(134, sedolString, tickTime);
                        }

                        if (isinNameString != null)
                        {
                            symbolData.putStringAttribute(137, isinNameString, tickTime);
                        }
                        symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
                    }
                }
            }
        }
        else
        {
            StringOut.println("processCompanyName.errorCode:" + errorCode);
        }
    }

    protected TSymInfo processSymbolField(byte[] tickPacket, int index)
    {
        return processSymbolField(tickPacket, index, null);
    }

    /**
     * Decodes a plain symbol field: six single-byte codes (type, exchange, center, country, base,
     * source) followed by a null-terminated symbol string. Example: six code bytes, then X,Y,Z,0,
     * give a TSymInfo whose symbol is XYZ.
     */
    protected TSymInfo processSymbolField(byte[] tickPacket, int index, SymbolData originalRequestedSymbolData)
    {
        {
            TSymInfo tSymInfo = new TSymInfo();
            tSymInfo.setType((byte)(tickPacket[index++] & 0xff));
            // Exchange is passed as an unsigned int, while the other five codes are narrowed to
            // byte.
            tSymInfo.setExchange(tickPacket[index++] & 0xff);
            tSymInfo.setCenter((byte)(tickPacket[index++] & 0xff));
            tSymInfo.setCountry((byte)(tickPacket[index++] & 0xff));
            tSymInfo.setBase((byte)(tickPacket[index++] & 0xff));
            tSymInfo.setSource((byte)(tickPacket[index++] & 0xff));
            int symbolLength = 0;
            while (0 != tickPacket[symbolLength + index])
            {
                symbolLength++;
            }
            String symbolString = new String(tickPacket, index, symbolLength);
            symbolLength++;
            index += symbolLength;

            tSymInfo.setSymbol(symbolString);
            return tSymInfo;
        }
    }

    /**
     * The extended layout is parsed entirely by the TSymInfo constructor, starting at index.
     */
    protected TSymInfo processSymbolFieldExtended(byte[] tickPacket, int index, SymbolData originalRequestedSymbolData)
    {
        return new TSymInfo(tickPacket, index, false, true);
    }

    public PortfolioData getServerPortfolioData()
    {
        // Resolved on every call, so it always follows the portfolio the connection's user data
        // holds at that moment.
        return _serverConnection.getUserData().getPortfolio();
    }
}
