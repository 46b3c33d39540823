/*
 * Decodes history reply packets into bar collections that wait in a static table keyed by request
 * ID, then posts a per-request event. processPacket routes each packet by message code to one of
 * four decoders: 32-bit or 64-bit, and daily-style or tick. Each decoder looks up the pending
 * BarCollection and reads fixed-size records into bars from BarDataFactory, adding each at the
 * front. Daily-style decoders may then add or merge today's data. Every decoder then starts trade
 * listening, marks the collection complete and posts the event. Error packets finish the pending
 * collection with an error code instead. After any packet the entry for that ID is removed, so a
 * collection must be registered with putBarCollectionRequest before its reply arrives, and only
 * the first reply for an ID is decoded.
 */
package com.rentazo.fa.data.chart;

import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.bardata.BarDataFactory;
import com.rentazo.fa.event.chart.HistoryDataReceivedEvent;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * <p> Handles the processing of daily, weekly, monthly, and tick history</p>
 *
 */
public final class HistoryReader implements PacketReader {
    /**
     * Set by setServerConnection and read only by getReaderConnectionString for the log line in
     * connectionEstablished.
     */
    private NServerConnection serverConnection;
    /**
     * Static, so every HistoryReader shares it: it maps a request ID to the BarCollection waiting
     * for that reply. putBarCollectionRequest fills it, and processPacketPrivate clears the ID
     * after each packet.
     */
    private static IntHashtable barCollectionRequests = new IntHashtable();

    /**
     * Update the NServerConnection associated with this Reader
     *
     * @param nsc New NServerConnection
     */
    @Override
    public void setServerConnection(NServerConnection nsc) {
        serverConnection = nsc;
    }

    /**
     * Called when we receive a live packet from a server.
     *
     * @param p Packet data and any associated key and connection.
     */
    @Override
    public void processPacket(PacketInfo p) throws IOException {
        processPacketPrivate(p);
    }

    /**
     * Internal call to actually process the packet from the server
     *
     * @param p Packet data and any associated key and connection.
     */
    private void processPacketPrivate(PacketInfo p) throws IOException {

        // Error code 0 means the packet carries data. The 64-bit codes 1611, 1612, 1613 and 1616
        // pass the matching 32-bit code (1600, 1601, 1602, 1702) as the type, because the decoders
        // only test for 1702 to choose the date format. A code not listed here decodes nothing but
        // is still removed below.
        if (p.getErrorCode() == 0) {
            switch (p.getMessage()) {
                case 1600:
                case 1601:
                case 1602:
                case 1702:
                    processDailyHistory(p.getTickPacket(), p.getIndex(), p.getNumberFields(), p.getRequestID(),
                            p.getMessage());
                    break;

                case 1611:
                    processDailyHistory64(p.getTickPacket(), p.getIndex(), p.getNumberFields(), p.getRequestID(),
                            1600);
                    break;
                case 1612:
                    processDailyHistory64(p.getTickPacket(), p.getIndex(), p.getNumberFields(), p.getRequestID(),
                            1601);
                    break;
                case 1613:
                    processDailyHistory64(p.getTickPacket(), p.getIndex(), p.getNumberFields(), p.getRequestID(),
                            1602);
                    break;

                case 1700:
                    processTickHistory(p.getTickPacket(), p.getIndex(), p.getNumberFields(), p.getRequestID());
                    break;

                case 1614:
                case 1703:
                    processTickHistory64(p.getTickPacket(), p.getIndex(), p.getNumberFields(), p.getRequestID());
                    break;

                case 1616:
                    processDailyHistory64(p.getTickPacket(), p.getIndex(), p.getNumberFields(), p.getRequestID(),
                            1702);
                    break;
            }

        } else {
            // On an error, a registered collection is still finished with whatever it holds: a
            // daily one gets today's data, listening starts, it is marked completed and the event
            // is posted, so a listener waiting on the ID always hears back.
            BarCollection bars = (BarCollection) barCollectionRequests.get(p.getRequestID());

            if (bars != null) {
                int barInterval = bars.getHistoryRequestOptions().getTimeInterval();
                if (barInterval == HistoryRequest.DAILY) {
                    bars.addTodaysData(null);
                }

                bars.listenForTrades();

                bars.setCompleted(true);

                SymbolData sd = bars.getSymbolData();

                // error 4110 is not flagged for symbols subscribed through Bloomberg
                if (p.getErrorCode() == 4110 && sd != null &&
                        sd.isSubscribedThroughBloomberg()) {
                    bars.setErrorCode(0);
                } else {
                    bars.setErrorCode(p.getErrorCode());
                }

                HistoryDataReceivedEvent event = new HistoryDataReceivedEvent(this, bars, p.getRequestID());
                // The event name carries the request ID. For example, ID 42 gives
                // "HistoryDataReceivedEvent42", so only listeners registered for that request
                // receive it.
                EventRegistry.postEvent("HistoryDataReceivedEvent" + p.getRequestID(), event);
            }
        }

        // This runs for every packet: error or data, known or unknown code. A later packet with
        // the same ID finds no collection and is dropped by the decoders.
        removeBarCollectionRequest(p.getRequestID());
    }

    /**
     * Process the received TICK history
     *
     * @param data       Byte array containing the response fields
     * @param index      The next index for the current array
     * @param numFields  Number of fields in the packet
     * @param id         Request ID for the packet
     */
    private void processTickHistory(byte[] data, int index, int numFields, int id) {

        int time, flag, i;
        int msize, volume;

        // Each record is 18 bytes, and bytes left over after the last whole record are ignored.
        // For example, 40 bytes left gives 2 records, with 4 bytes unread. numFields plays no part
        // in the count.
        int bytesLeft = data.length - index;
        int numOfBars = bytesLeft / 18; //2 bytes for fieldID and 4*4 bytes for size, price, time, flag


        // With no collection registered under this ID, the whole packet is skipped and no event is
        // posted.
        BarCollection bars = (BarCollection) barCollectionRequests.get(id);

        if (bars != null) {

            for (i = 0; i < numOfBars; i++) {

                // Each record holds, in order: a 2-byte fid, a 4-byte time, a 4-byte size (stored
                // as volume), a 4-byte value held in `volume` that becomes the price, and a 4-byte
                // flag.
                int fID = ByteSwap.BA2SHORT(data, index);
                index += 2;   //delta
                time = ByteSwap.BA2INT(data, index);
                index += 4;   //delta
                msize = ByteSwap.BA2INT(data, index);
                index += 4;   //delta
                volume = ByteSwap.BA2INT(data, index);
                index += 4;   //delta
                flag = ByteSwap.BA2INT(data, index);
                index += 4;   //advance
                
                BarData bar = BarDataFactory.getInstance(bars);
                
                // The packet time counts seconds from a 1940 base. It is moved to the 1970 base
                // before being stored on the bar.
                time = RsiDate.convert1940SecondsTo1970(time);
                bar.setTimeSeconds(time);
                // The byte cast keeps only the low 8 bits of the 4-byte flag.
                bar.setCenter((byte) flag);

                // The fid picks the tick type and decides whether the value also goes to bid or to
                // ask. An unlisted fid is only logged; its bar still gets prices and is added,
                // with no tick type set.
                switch (fID) {
                    case 32:
                    case 106:
                        bar.setTickType(8);
                        bar.setVolume(msize);
                        bar.setBid(volume);
                        break;

                    case 33:
                    case 107:
                        bar.setTickType(16);
                        bar.setVolume(msize);
                        bar.setAsk(volume);
                        break;

                    case 105:
                    case 217:
                    case 1548:
                        bar.setTickType(1);
                        bar.setVolume(msize);
                        bar.setTickVolume(1L);
                        break;

                    case 127:
                    case 1560:
                        bar.setTickType(1024);
                        bar.setVolume(msize);
                        break;

                    case 202:
                    case 219:
                        bar.setTickType(32);
                        bar.setVolume(msize);
                        break;

                    case 212:
                        bar.setTickType(64);
                        bar.setVolume(msize);
                        break;

                    default:
                        StringOut.println("fid=" + fID);
                        break;
                }

                // Whatever the fid, the same value becomes open, close, high and low, so each tick
                // is stored as a flat bar.
                bar.setOpen(volume);
                bar.setClose(volume);
                bar.setHigh(volume);
                bar.setLow(volume);

                // Adding at the front reverses packet order, so the last record in the packet ends
                // up at index 0.
                bars.addDataToBeginning(bar);
            }

            // Listening starts and completion is set before the event is posted, so listeners
            // receive a finished collection. The same order holds in every decoder.
            bars.listenForTrades();

            bars.setCompleted(true);

            HistoryDataReceivedEvent event = new HistoryDataReceivedEvent(this, bars, id);
            String hde = "HistoryDataReceivedEvent" + id;
            EventRegistry.postEvent(hde, event);
        }
    }

    /**
     * Process the received TICK history. Big data it is here
     *
     * @param data       Byte array containing the response fields
     * @param index      The next index for the current array
     * @param numFields  Number of fields in the packet
     * @param id         Request ID for the packet
     */
    private void processTickHistory64(byte[] data, int index, int numFields, int id) {

        int time, i;
        long volume = 0;
        long msize = 0;
        int flag;

        int bytesLeft = data.length - index;
        // Each 64-bit tick record is 23 bytes. For example, 46 bytes left gives 2 records.
        int numOfBars = bytesLeft / 23; //2 bytes for fieldID, 4 for time, 8 each for size and price, 1 for flag

        BarCollection bars = (BarCollection) barCollectionRequests.get(id);

        if (bars != null) {

            for (i = 0; i < numOfBars; i++) {

                int fID = ByteSwap.BA2SHORT(data, index);
                index += 2;   //delta
                time = ByteSwap.BA2INT(data, index);
                index += 4;   //delta
                // Size and price are 8-byte longs here, in the same field order as the 32-bit
                // layout.
                msize = ByteSwap.BA2Long(data, index);
                index += 8;   //delta
                volume = ByteSwap.BA2Long(data, index);
                index += 8;   //delta
                // The flag is a single byte, sign-extended into the int and then cast back to a
                // byte for setCenter.
                flag = data[index];
                index++;

                BarData bar = BarDataFactory.getInstance(bars);

                time = RsiDate.convert1940SecondsTo1970(time);
                bar.setTimeSeconds(time);
                bar.setCenter((byte) flag);

                // This is the 32-bit mapping plus more fids: 1536 and 1549 set bid, 1537 and 1550
                // set ask, 218 gives type 1024, 1566 gives type 32 and 1569 gives type 64.
                switch (fID) {
                    case 32:
                    case 106:
                    case 1536:
                    case 1549:
                        bar.setTickType(8);
                        bar.setVolume(msize);
                        bar.setBid(volume);
                        break;

                    case 33:
                    case 107:
                    case 1537:
                    case 1550:
                        bar.setTickType(16);
                        bar.setVolume(msize);
                        bar.setAsk(volume);
                        break;

                    case 105:
                    case 217:
                    case 1548:
                        bar.setTickType(1);
                        bar.setVolume(msize);
                        bar.setTickVolume(1L);
                        break;

                    case 127:
                    case 218:
                    case 1560:
                        bar.setTickType(1024);
                        bar.setVolume(msize);
                        break;

                    case 202:
                    case 219:
                    case 1566:
                        bar.setTickType(32);
                        bar.setVolume(msize);
                        break;

                    case 212:
                    case 1569:
                        bar.setTickType(64);
                        bar.setVolume(msize);
                        break;

                    default:
                        StringOut.println("fid=" + fID);
                        break;
                }

                bar.setOpen(volume);
                bar.setClose(volume);
                bar.setHigh(volume);
                bar.setLow(volume);

                bars.addDataToBeginning(bar);
            }

            bars.listenForTrades();

            bars.setCompleted(true);

            HistoryDataReceivedEvent event = new HistoryDataReceivedEvent(this, bars, id);
            String hde = "HistoryDataReceivedEvent" + id;
            EventRegistry.postEvent(hde, event);
        }
    }

    /**
     * Process the received DAILY history
     *
     * @param data       Byte array containing the response fields
     * @param index      The next index for the current array
     * @param numFields  Number of fields in the packet
     * @param id         Request ID for the packet
     * @param type       Time interval for the response, based on the FC for the
     *                   request
     */
    private void processDailyHistory(byte[] data, int index, int numFields, int id, int type) {
        int i;
        int time;
        int open, high, low, close, tickVol, openInt;
        long volume;
        int date;
        int numOfBars;
        int bytesLeft = data.length - index;
        int year, days;
        RsiDate rsiTime;

        //32=8*4, each filed is four bytes
        numOfBars = bytesLeft / 32;

        BarCollection bars = (BarCollection) barCollectionRequests.get(id);
        if (bars != null) {
            for (i = 0; i < numOfBars; i++) {

                date = ByteSwap.BA2INT(data, index);
                index += 4;
                open = ByteSwap.BA2INT(data, index);
                index += 4;
                high = ByteSwap.BA2INT(data, index);
                index += 4;
                low = ByteSwap.BA2INT(data, index);
                index += 4;
                close = ByteSwap.BA2INT(data, index);
                index += 4;
                // Volume is read through BAINT2Long into a long, while the other seven fields are
                // plain ints.
                volume = ByteSwap.BAINT2Long(data, index);
                index += 4;
                tickVol = ByteSwap.BA2INT(data, index);
                index += 4;
                openInt = ByteSwap.BA2INT(data, index);
                index += 4;

                BarData bar = BarDataFactory.getInstance(bars);

                rsiTime = null;
                // For type 1702 the date field is seconds since 1940; only the seconds are set and
                // no calendar is built. Every other type encodes the date as year*1000 +
                // day-of-year.
                if (type == 1702) {

                    time = RsiDate.convert1940SecondsTo1970(date);
                    bar.setTimeSeconds(time);

                    if (false == bars.getSymbolData().isFuture()) {
                    }
                } else {
                    rsiTime = new RsiDate();

                    // For example, a year Y and day 45 arrive as Y*1000+45, giving year = Y and
                    // days = 45. The time is then set to 23:59:59.000, so the bar is stamped at
                    // the end of that day.
                    year = date / 1000;
                    days = date - (year * 1000);


                    rsiTime.set(GregorianCalendar.YEAR, year);
                    rsiTime.set(GregorianCalendar.DAY_OF_YEAR, days);
                    rsiTime.set(GregorianCalendar.HOUR_OF_DAY, 23);
                    rsiTime.set(GregorianCalendar.MINUTE, 59);
                    rsiTime.set(GregorianCalendar.SECOND, 59);
                    rsiTime.set(GregorianCalendar.MILLISECOND, 0);

                }

                // Only bars built from a calendar get setTime, and their seconds are taken from
                // that same calendar.
                if (rsiTime != null) {
                    bar.setTime(rsiTime);
                    time = (int) (rsiTime.getTimeInMillis() / 1000);
                    bar.setTimeSeconds(time);
                }

                bar.setOpen(open);
                bar.setHigh(high);
                bar.setLow(low);
                bar.setClose(close);
                bar.setVolume(volume);
                bar.setTickVolume(tickVol);
                bar.setOpenInt(openInt);

                bars.addDataToBeginning(bar);
            }
            // After all records, a DAILY collection whose last bar falls before today gets today's
            // bar added from live data.
            int barInterval = bars.getHistoryRequestOptions().getTimeInterval();
            if (barInterval == HistoryRequest.DAILY && !bars.isLastBarFromTodayOrAfter()) {
                bars.addTodaysData(null);
            }

            // For weekly or monthly bars: if the last bar falls before today and the symbol has
            // open, high, low and close values, a new bar is started for today. Otherwise today's
            // data is merged into the latest bar.
            if (barInterval == HistoryRequest.WEEKLY || barInterval == HistoryRequest.MONTHLY) {
                if (!bars.isLastBarFromTodayOrAfter() &&
                        bars.getSymbolData().doOpenHighLowCloseHaveValues()) {
                    bars.addTodaysDataForNextBar();
                } else {
                    bars.updateWeeklyOrMonthlyBarWithTodaysData();
                }
            }

            bars.listenForTrades();

            bars.setCompleted(true);

            HistoryDataReceivedEvent event = new HistoryDataReceivedEvent(this, bars, id);
            String hde = "HistoryDataReceivedEvent" + id;
            EventRegistry.postEvent(hde, event);
        }
    }

    /**
     * Process the received DAILY history. Big data it is here!!!
     *
     * @param data       Byte array containing the response fields
     * @param index      The next index for the current array
     * @param numFields  Number of fields in the packet
     * @param id         Request ID for the packet
     * @param type       Time interval for the response, based on the FC for the
     *                   request
     */
    private void processDailyHistory64(byte[] data, int index, int numFields, int id, int type) {
        int i;
        int time;
        long open, high, low, close, volume;
        int tickVol, openInt;
        int date;
        int numOfBars;
        int bytesLeft = data.length - index;
        int year, days;
        RsiDate rsiTime;

        //52=4+8*5+4*2, date=4, open+high+low+close+volume=5*8, tickvol,openint=2*4
        numOfBars = bytesLeft / 52;

        BarCollection bars = (BarCollection) barCollectionRequests.get(id);
        if (bars != null) {
            for (i = 0; i < numOfBars; i++) {
                date = ByteSwap.BA2INT(data, index);
                index += 4;
                open = ByteSwap.BA2Long(data, index);
                index += 8;
                high = ByteSwap.BA2Long(data, index);
                index += 8;
                low = ByteSwap.BA2Long(data, index);
                index += 8;
                close = ByteSwap.BA2Long(data, index);
                index += 8;
                volume = ByteSwap.BA2Long(data, index);
                index += 8;
                tickVol = ByteSwap.BA2INT(data, index);
                index += 4;
                openInt = ByteSwap.BA2INT(data, index);
                index += 4;

                BarData bar = BarDataFactory.getInstance(bars);

                rsiTime = null;
                // The date handling matches processDailyHistory: seconds since 1940 for type 1702,
                // and year*1000 + day-of-year otherwise.
                if (type == 1702) {

                    time = RsiDate.convert1940SecondsTo1970(date);
                    bar.setTimeSeconds(time);

                    if (false == bars.getSymbolData().isFuture()) {
                    }
                } else {
                    rsiTime = new RsiDate();

                    year = date / 1000;
                    days = date - (year * 1000);


                    rsiTime.set(GregorianCalendar.YEAR, year);
                    rsiTime.set(GregorianCalendar.DAY_OF_YEAR, days);
                    rsiTime.set(GregorianCalendar.HOUR_OF_DAY, 23);
                    rsiTime.set(GregorianCalendar.MINUTE, 59);
                    rsiTime.set(GregorianCalendar.SECOND, 59);
                    rsiTime.set(GregorianCalendar.MILLISECOND, 0);

                }

                if (rsiTime != null) {
                    bar.setTime(rsiTime);
                    time = (int) (rsiTime.getTimeInMillis() / 1000);
                    bar.setTimeSeconds(time);
                }
                bar.setOpen(open);
                bar.setHigh(high);
                bar.setLow(low);
                bar.setClose(close);
                bar.setVolume(volume);
                bar.setTickVolume(tickVol);
                bar.setOpenInt(openInt);

                bars.addDataToBeginning(bar);
            }
            int barInterval = bars.getHistoryRequestOptions().getTimeInterval();
            if (barInterval == HistoryRequest.DAILY && !bars.isLastBarFromTodayOrAfter()) {
                bars.addTodaysData(null);
            }

            if (barInterval == HistoryRequest.WEEKLY || barInterval == HistoryRequest.MONTHLY) {
                if (!bars.isLastBarFromTodayOrAfter() &&
                        bars.getSymbolData().doOpenHighLowCloseHaveValues()) {
                    bars.addTodaysDataForNextBar();
                } else {
                    bars.updateWeeklyOrMonthlyBarWithTodaysData();
                }
            }

            bars.listenForTrades();

            bars.setCompleted(true);

            HistoryDataReceivedEvent event = new HistoryDataReceivedEvent(this, bars, id);
            String hde = "HistoryDataReceivedEvent" + id;
            EventRegistry.postEvent(hde, event);

            StringOut.println("Received History:" + bars.getSymbol());
        }
    }

    /**
     * Builds one line per bar, holding its New York date, its open, high, low and close strings
     * and its volume, and writes them all to standard output in one print.
     */
    private void printBarCollection(BarCollection barList) {
        StringBuilder buf = new StringBuilder();
        buf.append("Bar Request returned " + barList.size() + " bars\n");

        for (int i = 0; i < barList.size(); i++) {
            BarData bd = barList.getBarAt(i);
            buf.append("bar " + i + ":" + "\t");

            // getDateString sets the time zone on this calendar itself, so the bar's calendar
            // keeps the New York zone afterwards.
            GregorianCalendar cal = bd.getTime();
            String dateString = getDateString(cal);
            buf.append(dateString);

            buf.append("\t");
            double d = bd.getOpenDouble();
            String priceString = bd.getOpenString();
            buf.append("open:" + priceString + "\t");

            d = bd.getHighDouble();
            priceString = bd.getHighString();
            buf.append("high:" + priceString + "\t");

            d = bd.getLowDouble();
            priceString = bd.getLowString();
            buf.append("low:" + priceString + "\t");

            d = bd.getCloseDouble();
            priceString = bd.getCloseString();
            buf.append("close:" + priceString + "\t");

            long size = bd.getVolume();
            buf.append("size:" + Long.toString(size) + "\t");

            buf.append("\n");
        }
        System.out.println(buf.toString());

    }

    /**
     * Pads hours and minutes to at least two digits. For example, 5 prints as "05".
     */
    private static DecimalFormat timeFormat = new DecimalFormat();

    static {
        timeFormat.setMinimumIntegerDigits(2);
    }

    /**
     * Indexed by the zero-based Calendar.MONTH value, so 0 gives "Jan".
     */
    private final static String[] Months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    private static String getDateString(GregorianCalendar date) {
        // The zone is set before any field is read, so day, hour and minute reflect New York time
        // rather than the calendar's previous zone.
        TimeZone tz = TimeZone.getTimeZone("America/New_York");
        date.setTimeZone(tz);

        int day = date.get(GregorianCalendar.DAY_OF_MONTH);
        int month = date.get(GregorianCalendar.MONTH);
        int hour = date.get(GregorianCalendar.HOUR_OF_DAY);
        int minute = date.get(GregorianCalendar.MINUTE);

        String monthString = Months[month];
        String hourString = timeFormat.format(hour);
        String minString = timeFormat.format(minute);

        //Constructs a string in this format ==> "17 Jul  10:36"
        return day + " " + monthString + "  " + hourString + ":" + minString;
    }

    /**
     * For tracking outstanding requests.
     *
     * @param key Unique tracking key
     */
    private static void removeBarCollectionRequest(int key) {
        barCollectionRequests.remove(key);
    }

    /**
     * For tracking outstanding requests.
     *
     * @param key     Unique tracking key
     * @param request Request data
     */
    protected static void putBarCollectionRequest(int key, Object request) {
        // The key must be the ID the request is sent with, because the decoders and the error path
        // look collections up by the reply's request ID.
        barCollectionRequests.put(key, request);
    }

    @Override
    public void connectionEstablished() {
        StringOut.println("HistoryReader.connectionEstablished() : " + getReaderConnectionString());
    }


    /**
     * Wraps the connection's text in braces; with no connection set, it gives "{}".
     */
    private String getReaderConnectionString() {
        StringBuilder con = new StringBuilder("{");

        if (null != serverConnection) {
            con.append(serverConnection.toString());
        }

        con.append("}");

        return con.toString();
    }
}
