package com.rentazo.fa.data;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NRequestListener;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.connection.ServerConnection;
import com.rentazo.fa.data.future.spreads.FuturesExchangeRequestListener;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.settingsdata.api.SettingsServerRequestListener;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.MarketHours;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Server connection that parses replies for symbol conflicts, forwarded HTTP requests, symbol
 * lookup, user spreads, user fields and symbol resolves, and routes each reply to the listener of
 * its pending request.
 */
public class NSubConnection extends ServerConnection 
{

    private PortfolioData serverPortfolioData;

    private DataSource userData;
    /**
     * Starts true and is cleared once the server answers 0x105 to a match-symbol resolve.
     */
    private boolean RM_RES_EXT_MATCH_SYMBOLSupported = true;

    /**
     * Resolve response for symbol conflicts, providing a list of available exchanges as record fields.
     */
    private void processSymbolExchangeList(PacketInfo packet, int requestID)
    {
        FuturesExchangeRequestListener exchangesListener = null;
        // The pending request is removed before parsing, so a repeated response for this ID finds
        // no request.
        PendingRequest pendingRequest = getPendingRequest(requestID);
        removePendingRequest(requestID);
        StringOut.println("SYMBOL", "Received resolve symbol conflict (RM_RES_MULTI_SYMBOL) requestId = " + requestID);
        NRequestListener listener = pendingRequest.getListener();
        if (listener instanceof FuturesExchangeRequestListener)
        {
            exchangesListener = (FuturesExchangeRequestListener) listener;
        }

        if (packet.getErrorCode() == 0)
        {
            byte[] tickPacket = packet.getTickPacket();
            // A successful reply with an empty payload is reported to the listener as error 0.
            if (tickPacket.length == 0)
            {
                exchangesListener.errorReceived(0);
                return;
            }
            List<ExchangeCode> exchangeList = new ArrayList<>();
            TSymInfo tsym = null;

            int index = packet.getIndex();
            int fid = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            int size = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            //check fasserver field ID for full fields
            if (fid == 947)
            {
                // Only a reply whose first field is 947 is parsed. Its records list is skipped,
                // then fields are read until 949, and 949's own payload is skipped too. With any
                // other first field, the exchange list stays empty.
                index += size;//skip records list
                while (fid != 949)
                {
                    fid = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    size = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;

                    switch (fid)
                    {
                        case 948:
                        {
                            int fid2 = ByteSwap.BA2SHORT(tickPacket, index);
                            index += 2;
                            // Each 948 record holds one inner field: a 2-byte field ID, a 1-byte
                            // size, a 1-byte type, then the data. Here index moves past only that
                            // inner header and data. The outer size read at 80 is not used for
                            // this record.
                            int size2 = tickPacket[index++] & 0xff;
                            int type = (int) tickPacket[index++] & 0xff;
                            switch (fid2)
                            {
                                case 19://org SYMBOL FID
                                case 2336://extended SYMBOL FID
                                    if (fid2 == 2336)
                                    {
                                        //if exists, sets tSymInfo from the extended symbol field
                                        tsym = FieldServerReader.processSymbolFieldExtended(tickPacket, index);
                                    } else
                                    {
                                        //if exists, sets tSymInfo from the symbol field
                                        tsym = FieldServerReader.processSymbolField(tickPacket, index);
                                    }
                                    //now get the exchange
                                    String exchange = "";
                                    if (tsym != null)
                                    {
                                        int exchangeInt = tsym.getExchangeInt();

                                        String entitled = "";
                                        HashMap<Integer, Object> loginResponseSettings = UserData.getMasterUser().getCurrentServerConnection()
                                                                                                 .getLoginResponseSettings();
                                        // Setting 14 of the login response holds the entitled
                                        // exchange IDs. Exchanges outside it are dropped, and
                                        // duplicates are kept once.
                                        List<?> entitledExchangeList = (List<?>) loginResponseSettings.get(14);
                                        if (entitledExchangeList.contains((Integer) exchangeInt))
                                        {
                                            ExchangeCode exCode = ExchangeCode.findExchangeCode(exchangeInt);
                                            if (exCode != null)
                                            {
                                                if (!exchangeList.contains(exCode))
                                                {
                                                    exchangeList.add(exCode);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            index += size2;//skip data
                            continue;
                        }
                        default:
                        {
                            index += size;
                            continue;
                        }
                    }//switch
                }//while
            }
            // filter by exchanges based on priority of regions defined in settings
            Object callerData = pendingRequest.getCallerData();
            boolean doFilter = true;
            if (callerData instanceof String)
            {
                // The caller data "suppressFilterByRegion", in any case, turns off region
                // filtering. Any other caller data leaves filtering on.
                doFilter = !("suppressFilterByRegion".equalsIgnoreCase((String) callerData));//if conflicts not to be filtered by region
            }
            if (doFilter)
            {
                List<ExchangeCode> tempList = new ArrayList<>();
                SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
                SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
                if (settingsData != null)
                {
                    int regionsCount = settingsData.getInt("RegionsCount", 0);
                    // Regions are tried in settings order, Region_0 first. The first region that
                    // matches at least one exchange replaces the whole list. If no region matches,
                    // the unfiltered list is delivered.
                    for (int i = 0; i < regionsCount; i++)
                    {
                        String region = settingsData.get("Region_" + i, "");
                        for (ExchangeCode exCode : exchangeList)
                        {
                            String sandeKey = "";
                            if (exCode.isListedExchange())
                            {
                                // Listed exchanges share the single securities-and-exchanges key
                                // "listed" instead of their own key.
                                sandeKey = "listed";
                            } else
                            {
                                sandeKey = exCode.getSecuritiesAndExchangeKey();
                            }
                            SecurityAndExchange sande =
                                SecuritiesAndExchanges.getSecurityAndExchange(sandeKey, "securitiesAndExchanges");
                            if (sande != null)
                            {
                                String regionAndClass = sande.getRegionNameAndAssetClass();
                                // Any region and asset class containing "Futures" collapses to
                                // "Futures", so one "Futures" region entry matches every futures
                                // exchange.
                                if (regionAndClass.indexOf("Futures") >= 0)
                                    regionAndClass = "Futures";
                                if (region.equalsIgnoreCase(regionAndClass))
                                {
                                    tempList.add(exCode);
                                }
                            } else
                            {
                                StringOut.println("SYMBOL", "Security key for : " + sandeKey + " not found.");
                            }
                        }
                        if (tempList.size() >= 1)
                        {
                            exchangeList = tempList;
                            break;
                        }
                        //else leave as is
                    }
                }
            }
            // Exchanges are delivered only to a FuturesExchangeRequestListener. Other listener
            // types receive nothing.
            if (exchangesListener != null)
            {
                exchangesListener.exchangesReceived(exchangeList);
            }
        } else
        {
            if (exchangesListener != null)
                exchangesListener.errorReceived(packet.getErrorCode());
        }
    }
    

    private void processResponseFrom_RM_FORWARD_HTTP_REQUEST(final PacketInfo packet, final int requestID)
    {
        byte[] tickPacket = packet.getTickPacket();
        PendingRequest pendingRequest = getPendingRequest(requestID);
        removePendingRequest(requestID);
        if (pendingRequest != null)
        {
            NRequestListener listener = pendingRequest.getListener();
            if (listener instanceof SettingsServerRequestListener)
            {
                // deliver the response on a separate thread
                final SettingsServerRequestListener finalListener = (SettingsServerRequestListener) listener;
                // Each response gets its own new thread, so the listener runs neither on the
                // connection's thread nor on the Swing thread.
                new Thread(() -> finalListener.processResponseFrom_RM_FORWARD_HTTP_REQUEST(packet.getErrorCode(), requestID, tickPacket)).start();
            }
        }

    }

    private void processSymbolLookup(PacketInfo packet, int requestID)
    {
        final byte[] tickPacket = packet.getTickPacket();
        PendingRequest pendingRequest = getPendingRequest(requestID);
        removePendingRequest(requestID);
        if (pendingRequest != null)
        {
            NRequestListener listener = pendingRequest.getListener();
            if (listener instanceof SymbolLookupListener)
            {
                // deliver the lookup results on the Swing thread
                final SymbolLookupListener finalListener = (SymbolLookupListener) listener;
                // Lookup results are handed over on the Swing event thread.
                SwingUtilities.invokeLater(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        finalListener.lookupResultsReceived(packet.getErrorCode(), tickPacket);
                    }
                });
            }
        }

    }

    private void processUserDefinedSpreadSymbol(PacketInfo packet, int requestID)
    {
        byte[] tickPacket = packet.getTickPacket();
        PendingRequest pendingRequest = getPendingRequest(requestID);
        removePendingRequest(requestID);
        if (pendingRequest != null)
        {
            NRequestListener listener = pendingRequest.getListener();
            if (listener instanceof UserSpreadSymbolListener)
            {
                ((UserSpreadSymbolListener) listener).userSpreadResponse(packet.getErrorCode(), tickPacket);
            }
        }
    }

    /**
     * Field processing is not implemented.
     */
    private void processField(byte[] tickPacket, int index, int numberFields)
    {
    }

    /**
     * Converts a packed field date into "M/D" text.
     */
    private static String fieldDateToString( int date )
    {
        String returnString = "**/**";

        if(date!=0){
            int year = 1940 + (date / 1000);
            int dayOfYear = date % 1000;

            GregorianCalendar cal = new NCalendar();

            cal.set(Calendar.YEAR,year);
            // DAY_OF_YEAR is set after YEAR, so it is the most recently set date field and governs
            // the result over the calendar's month and day. Leap years are counted, so day 60 of
            // 2024 is 2/29.
            cal.set(Calendar.DAY_OF_YEAR,dayOfYear);
            int month = cal.get(Calendar.MONTH) + 1;    // Calendar months starts with zero!
            int day = cal.get(Calendar.DAY_OF_MONTH);

            returnString = Integer.toString(month) + "/" + Integer.toString(day);

        }

        return returnString;
    }

    /**
     * Reads numberFields fields, each with a 2-byte ID, a 1-byte size and a 1-byte type, and
     * applies the result to pending field requests or portfolio symbols.
     */
    private void processUserField( byte[] tickPacket, int index, int numberFields, int requestID )
    {

        int fieldID;
        int fieldSize;
        int fieldType;
        SymbolAttributeData attribute;
        SymbolData symbolData;
        Long longValue;
        Boolean boolValue;
        byte[] byteArrayValue = null;
        Integer intValue;
        int charValue;
        Double dValue;

        FieldServerValue fvalue = null;

        for( int fieldPosition = 0; fieldPosition < numberFields; fieldPosition++)
        {
            fieldID = ByteSwap.BA2SHORT( tickPacket, index );
            index += 2;
            fieldSize = tickPacket[ index++ ] & 0x000000ff;
            fieldType = tickPacket[ index++ ] & 0x000000ff;


            switch( fieldType )
            {
                case 1: // char
                {
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    charValue = tickPacket[ index++ ];
                    fvalue.setValue(charValue);

                    break;
                }
                case 3: // int
                {
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    intValue = ByteSwap.BA2INT( tickPacket, index );
                    fvalue.setValue(intValue);
                    
                    break;
                }
                case 4: // double
                {

                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    dValue = ByteSwap.BA2DOUBLE( tickPacket, index );
                    fvalue.setValue(dValue);
                    break;
                }

                // Symbol and extended symbol fields start a new value. The other types fill the
                // current one, so the symbol field must come first in the packet.
                case 5: // symbol
                {
                    fvalue = new FieldServerValue();
                    TSymInfo tsym = FieldServerReader.processSymbolField(tickPacket, index );
                    fvalue.setTSymInfo(tsym);
                   
                    break;
                }

                case 27: // symbol attribute for a pending field request
                {
                    symbolData = (SymbolData) getFieldRequest(requestID);
                    // Type 27 carries a 2-byte symbol field ID followed by an 8-byte double.
                    int symbolFieldID = ByteSwap.BA2SHORT( tickPacket, index );
                    index += 2;
                    attribute = null;
                    double value = ByteSwap.BA2DOUBLE( tickPacket, index );
                    switch (symbolFieldID)
                    {
                        case 18004:
                        {
                            String date = fieldDateToString((int) value);
                            attribute = new StringAD(symbolFieldID);
                            attribute.setValue(date);
                            break;
                        }
                        // These attributes arrive scaled by 1000. For example, 12345 becomes
                        // 12.345.
                        case 18013:
                        case 18021:
                        case 18037:
                            value /= 1000.0;
                            attribute = new DoubleAD(symbolFieldID);
                            ((DoubleAD) attribute).setValue(value);
                            break;
                        default:
                            attribute = new DoubleAD(symbolFieldID);
                            ((DoubleAD) attribute).setValue(value);
                            break;
                    }
                    if (symbolData != null)
                    {
                        try
                        {
                            symbolData.putAttribute(attribute);
                            symbolData.notifySymbolChangedListeners( new NSymbolChangedEvent( 0, 2, symbolData ));
                        } catch (Exception e)
                        {
                            StringOut.printException(e);
                        }
                    }
                    // The field request is removed once its attribute arrives, even if no
                    // SymbolData was waiting for it.
                    removeFieldRequest(requestID);
                    break;
                }

                case 28: // string
                {
                    StringWriter writer = new StringWriter();
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    // The last byte of the field is a terminator and is not copied. Each byte
                    // becomes one char, with no charset decoding.
                    for (int idx = 0; idx < fieldSize - 1; idx ++) {
                        charValue = tickPacket[index++];
                        writer.append((char)charValue);
                    }

                    fvalue.setValue(writer.toString());
                 
                    break;
                }

                case 30: // int64
                {
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    longValue = ByteSwap.BA2Long( tickPacket, index );
                    fvalue.setValue(longValue);
                    
                    break;
                }

                case 82: // boolean
                {
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    boolValue = tickPacket[ index++ ] != 0;
                    fvalue.setValue(boolValue);
                    
                    break;
                }

                case 83: // date
                {

                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    longValue = ByteSwap.BA2Long( tickPacket, index );
                    fvalue.setValue(longValue);
                   
                    break;
                }

                case 84: // binary
                {
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    ByteBuffer buffer = ByteBuffer.wrap(tickPacket);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.position(index);

                    byteArrayValue = new byte[fieldSize];
                    buffer.get(byteArrayValue);
                    // Field 14201 is inflated before it is stored, so setData receives the
                    // uncompressed bytes.
                    if (fieldID == 14201) {// this field arrives compressed
                        byte[] deflate = Util.inflate(byteArrayValue);
                        byteArrayValue = deflate;
                    }
                    fvalue.setData(byteArrayValue);
                    break;

                }

                case 96: // extended symbol
                {
                    fvalue = new FieldServerValue();
                    TSymInfo tsymExt = FieldServerReader.processSymbolFieldExtended(tickPacket, index );
                    fvalue.setTSymInfo(tsymExt);


                    break;
                }

                default:
                    break;

            }

            // The data start moves by the declared field size, so the case bodies that read at
            // absolute offsets do not move the cursor themselves.
            index += fieldSize;

        }

        // Only the value held after the last field is applied. It updates the matching attribute
        // on every portfolio SymbolData for that symbol, and listeners are notified even when the
        // attribute is absent.
        if (fvalue != null) {
            Iterator<SymbolData> symbolDatas = UserData.getMasterUser().getPortfolio().getSymbolDatas(fvalue.getTSymInfo());
            if (symbolDatas != null) {
                while(symbolDatas.hasNext()){
                    SymbolData symbolData1 = symbolDatas.next();
                    if(symbolData1 != null){
                        SymbolAttributeData attributeData = symbolData1.getAttribute(fvalue.getID());
                        if (attributeData != null) {
                            attributeData.setValue(fvalue.getValue());
                        }
                        symbolData1.notifySymbolChangedListeners( new NSymbolChangedEvent( 0, 2, symbolData1 ));

                    }
                }
            }
        }

    }

    public PortfolioData getServerPortfolioData()
    {
        // The first call caches the user data's portfolio. The setter replaces it afterwards.
        if (serverPortfolioData == null)
        {
            serverPortfolioData = userData.getPortfolio();
        }
        return serverPortfolioData;
    }

    public void setServerPortfolioData(PortfolioData serverPortfolioData)
    {
        this.serverPortfolioData = serverPortfolioData;
    }

    private void processResolveString(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID)
    {
        /*
      Function that processes the server's response to a symbol resolve request.
         */
        TSymInfo tSymInfo = null;
        // A TSymInfo is built only on success with a non-empty payload. Otherwise the listener
        // receives null. The pending request is left registered.
        if (errorCode == 0 && tickPacket.length > 0)
        {
            tSymInfo = new TSymInfo(tickPacket, index);
        }

        PendingRequest pendingRequest = getPendingRequest(requestID);
        if (pendingRequest != null)
        {
            NRequestListener listener = pendingRequest.getListener();

            if (listener instanceof NSymbolResolveListener)
            {
                ((NSymbolResolveListener) listener).symbolResolved(errorCode, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
            }
        }
    }

    private void processExtendedOptionSymbol(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID)
        throws IOException
    {
        // Errors 8210 and 8207 retry the resolve as an option string, but only when the caller
        // data is a SymbologyInfo. Otherwise nothing is delivered for this request.
        if (errorCode == 8210 || errorCode == 8207)
        {
            PendingRequest pendingRequest = getPendingRequest(requestID);
            if (pendingRequest != null)
            {
                Object callerData = pendingRequest.getCallerData();
                if (callerData instanceof SymbologyInfo)
                {
                    this.sendResolveOptionString(
                        (SymbologyInfo) callerData, (NSymbolResolveListener) pendingRequest.getListener());
                }
            }
        } else
        {
            processExtendedSymbol(errorCode, tickPacket, index, bNewInfo, requestID, serviceID);
        }
    }

    /**
     * Reads the resolve reply fields for the symbol, company name, currency, alternate IDs,
     * trading hours and matched name, then finishes the resolve.
     */
    private void processExtendedSymbolWithName(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID)
        throws IOException
    {
        PendingRequest pendingRequest = getPendingRequest(requestID);
        // 0x105 means the server does not support this request. The flag is cleared, and the same
        // request data, listener and caller data are resent as 37/2209 under a new request ID.
        // Nothing is delivered for the old ID.
        if (errorCode == 0x105)
        {//request not supported, resend with RM_RES_EXTENDED_SYMBOL
            StringOut.println("SYMBOL", "NSubConnection.processExtendedSymbolWithName() error " + errorCode + " on symbol "
                                      + findRequestSymbolString(requestID) + " requestID: " + requestID);
            setRM_RES_EXT_MATCH_SYMBOLSupported(false);
            PendingRequest newPendingRequest =
                new PendingRequest(NServerConnection.getNewRequestID(), (short) 37,
                                      (short) 2209, pendingRequest.getRequestData(), pendingRequest.isTrackResponseTime(),
                                      pendingRequest.getListener());
            newPendingRequest.setCallerData(pendingRequest.getCallerData());
            StringOut.println("SYMBOL", "NSubConnection.processExtendedSymbolWithName() resending resolve with RM_RES_EXTENDED_SYMBOL on symbol "
                                      + findRequestSymbolString(requestID) + " requestID: " + newPendingRequest.getRequestID());
            send((short) 37, (short) 2209, newPendingRequest, newPendingRequest.getRequestData(), true);
            return;
        }
        String currency, companyName;
        currency = null;
        String matchedString = null;
        companyName = null;
        int openTimeSeconds = 0;
        int closeTimeSeconds = 0;
        Map<String, String> alternateIDs = new HashMap<>();
        int numberTicks = 0;

        TSymInfo tsym = null;
        if (errorCode == 0 && tickPacket.length > 0)
        {
            int fid = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            int size = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            //check fasserver field ID for full fields
            if (fid == 947)
            {
                index += size;//skip records list
                while (fid != 949)
                {
                    fid = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    size = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;

                    switch (fid)
                    {
                        case 948:
                            // A separate cursor reads the inner field, so index is advanced by the
                            // outer 948 record size at 661 whatever the inner field consumed.
                            int symbolIndex = index;
                            int fid2 = ByteSwap.BA2SHORT(tickPacket, symbolIndex);
                            symbolIndex += 2;
                            int size2 = tickPacket[symbolIndex++] & 0xff;
                            int type = (int) tickPacket[symbolIndex++] & 0xff;

                            switch (fid2)
                            {
                                case 19:
                                    //if exists, sets tSymInfo from the symbol field
                                    tsym = FieldServerReader.processSymbolField(tickPacket, symbolIndex);
                                    break;
                                case 136://company name
                                    companyName = Util.createStringFromBytes(tickPacket, symbolIndex);
                                    break;
                                case 2336:
                                    tsym = FieldServerReader.processSymbolFieldExtended(tickPacket, symbolIndex);
                                    break;
                                case 258://currency
                                    currency = Util.createStringFromBytes(tickPacket, symbolIndex);
                                    break;
                                case 273:
                                    matchedString = Util.createStringFromBytes(tickPacket, symbolIndex);
                                    break;
                                case 158:
                                    String name = Util.createStringFromBytes(tickPacket, symbolIndex);
                                    // The value is read a fixed 5 bytes after the start of the
                                    // name, whatever the name's length.
                                    symbolIndex += 5;
                                    String data = Util.createStringFromBytes(tickPacket, symbolIndex);
                                    alternateIDs.put(name, data);

                                    break;
                                case 209:
                                    // Times arrive as GMT seconds since midnight and are converted
                                    // before they are stored.
                                    int openSecondsSinceMidnight = ByteSwap.BA2INT(tickPacket, symbolIndex);
                                    openTimeSeconds = MarketHours.calcGMTSecondsFromGMTSecondsFromMidnight(openSecondsSinceMidnight);
                                    break;
                                case 210:
                                    int closeSecondsSinceMidnight = ByteSwap.BA2INT(tickPacket, symbolIndex);
                                    closeTimeSeconds = MarketHours.calcGMTSecondsFromGMTSecondsFromMidnight(closeSecondsSinceMidnight);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 966:
                            numberTicks = ByteSwap.BA2INT(tickPacket, index);
                            break;
                        default:
                            break;
                    }//switch

                    index += size;
                }
            }


            // Bytes left after the field block hold the matched name, which replaces any value
            // from field 273. The cursor steps over its text plus one terminator byte.
            if (index < tickPacket.length)
            {//matched name may follow at the end
                matchedString = Util.createStringFromBytes(tickPacket, index);
                index += matchedString.length() + 1;
            }

            if (tsym != null)
            {
                // With no matched name, the symbol text of the original request is used.
                if (matchedString == null || matchedString.length() == 0)
                {
                    matchedString = pendingRequest.findOriginalSymbolString();//default to request string
                }

                if (matchedString != null)
                {
                    tsym.setMatchingString(matchedString);
                }

                if (companyName != null)
                {
                    tsym.setCompanyName(companyName);
                }

                if (currency != null)
                {
                    tsym.setCurrency(currency);
                }

                if (alternateIDs.size() > 0)
                {
                    tsym.setAlternateIDs(alternateIDs);
                }

                // Open and close times are applied only when positive, so zero keeps whatever the
                // TSymInfo already holds.
                if (openTimeSeconds > 0)
                {
                    tsym.setOpenTime(openTimeSeconds);
                }

                if (closeTimeSeconds > 0)
                {
                    tsym.setCloseTime(closeTimeSeconds);
                }
            }
        }

        // When no symbol came back, a placeholder TSymInfo is built from the request's
        // SymbologyInfo, or from its symbol string. A non-empty exchange code must be numeric
        // text, because Integer.valueOf throws NumberFormatException otherwise.
        if (tsym == null)
        {
            StringOut.println("SYMBOL", "NSubConnection.processExtendedSymbolWithName(). no tSymInfo " + errorCode + " on symbol "
                                      + findRequestSymbolString(requestID) + " requestID: " + requestID);
            tsym = new TSymInfo();
            if (pendingRequest != null)
            {
                SymbologyInfo symbologyInfo = (pendingRequest.getCallerData() instanceof SymbologyInfo) ?
                    (SymbologyInfo) pendingRequest.getCallerData() : new SymbologyInfo(findRequestSymbolString(requestID));
                tsym.setSymbol(symbologyInfo.getSymbologySymbolString());
                if (!Util.isEmpty(symbologyInfo.getExchangeCode()))
                {
                    tsym.setUseExtendedStructure(true);
                    tsym.setExchange(Integer.valueOf(symbologyInfo.getExchangeCode()));
                }
            }

            // A success code with no symbol is turned into 0x3502, so callers never see error 0
            // with a placeholder symbol.
            if (errorCode == 0)
            {
                //no symbol returned without an error code
                errorCode = 0x3502;
            }

            tsym.setErrorCode(errorCode);
        }

        // Always reached with a non-null TSymInfo and the final error code.
        finishResolveSymbol(errorCode, tickPacket, index, bNewInfo, requestID, serviceID, tsym, false);

    }

    private void setRM_RES_EXT_MATCH_SYMBOLSupported(boolean RM_RES_EXT_MATCH_SYMBOLSupported)
    {
        this.RM_RES_EXT_MATCH_SYMBOLSupported = RM_RES_EXT_MATCH_SYMBOLSupported;
    }

    private boolean isRM_RES_EXT_MATCH_SYMBOLSupported()
    {
        return RM_RES_EXT_MATCH_SYMBOLSupported;
    }
}
