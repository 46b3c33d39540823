/*
 * Builds and sends one history request packet. The constructor stores the symbol, a start time in
 * seconds since 1940 (0 when none is given), the result of clone() on the options, and the request
 * ID. send picks a message code per interval, fills in the bar count, tick count and bar size,
 * applies the FID bit rules, caps the count, writes a fixed header plus the symbol buffer, and
 * sends it through the data source's current connection. The codes it sends (1614, 1611, 1612,
 * 1613, 1616) are among those HistoryReader decodes, and the reply is matched to its collection by
 * requestID.
 */
package com.rentazo.fa.data.chart;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NDataOutputStream;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.util.StringOut;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Requests bar history from the server.
 *
 */
public class HistoryRequest {
    private int requestID;
    private int startTime; // seconds since 1940

    private DataSource userData;
    private HistoryRequestOptions historyRequestOptions;
    /**
     * Written as a short into the packet after checkFID has adjusted it.
     */
    private short fID;   // bits, 1=includes volume
    private TSymInfo ts;
    
    public static final int TICK = 1000;
    public static final int DAILY = 1001;
    public static final int WEEKLY = 1002;
    public static final int MONTHLY = 1003;
    public static final int TICKBARS = 1004;
    public static final int INTRADAY = 1005;

    private static byte[] zeroHeader = new byte[16];

    public static final int REQUEST_FULL_VOLUME = 0x1;
    /**
     * Upper bound on the bar count sent. Tick requests also use it as the bar size or count, and
     * intraday day requests use it as the count.
     */
    protected static final int MAX_ALLOWED_NUM_BARS = 250000;


    public HistoryRequest(DataSource userData, TSymInfo ts, RsiDate startTime, HistoryRequestOptions historyRequestOptions,
                          int requestID) {

        // A null start time is sent as 0.
        int startTimeSeconds = 0;
        if (startTime != null) {
            startTimeSeconds = startTime.getSecondsSince1940();
        }

        init(userData, ts, startTimeSeconds, historyRequestOptions, requestID);
    }

    public void setFID(short inFID) {
        fID = inFID;
    }

    private void init(DataSource userData, TSymInfo ts, int startTime, HistoryRequestOptions historyRequestOptions, int requestID) {

        this.ts = ts;
        this.userData = userData;
        this.startTime = startTime;
        // Keeps the clone() result rather than the caller's object, so what send writes comes from
        // the options as they stood at construction.
        this.historyRequestOptions = (HistoryRequestOptions) historyRequestOptions.clone();
        this.requestID = requestID;
    }

    protected void checkFID() {
        // A tick request with no bits set asks for REQUEST_FULL_VOLUME. With the rule below, fID
        // 0x18 becomes 0x1E, while fID 0 becomes 1 and then gets no extra bits.
        if (historyRequestOptions.isTick() && fID == 0) {
            this.setFID((short) REQUEST_FULL_VOLUME);
        }

        // for tick requests, bit 8 also sets bit 2 and bit 0x10 also sets bit 4
        if (historyRequestOptions.isTick() && ((fID & 8) != 0 || (fID & 0x10) != 0)) {
            if ((fID & 8) != 0) {
                fID |= 2;
            }

            if ((fID & 0x10) != 0) {
                fID |= 4;
            }
        }
    }

    public void send() {
        try {
            ByteArrayOutputStream baOS = null;
            NDataOutputStream dos;

            short msg;
            int nTickCount = 0;
            // Always 1 in every packet.
            int flags = 1;
            int numOBars = historyRequestOptions.getNumOfBars();
            int numOfDays = historyRequestOptions.getNumOfDays();
            int barSize = historyRequestOptions.getBarSize();

            // Any interval not in the switch, such as TICKBARS, keeps code 1600 and an empty
            // period name.
            msg = 1600;
            String s = "";
            String num = "";
            boolean intraday = false;
            boolean isDaysRequest = historyRequestOptions.isDaysRequest();


            switch (historyRequestOptions.getTimeInterval()) {
                case TICK:
                    msg = 1614;
                    s = "Tick";
                    num = "#Days";

                    // A tick request by days sends the maximum count and puts the day count in the
                    // bar-size field. A request by count puts the maximum in the bar-size field
                    // instead.
                    if( isDaysRequest ) {
                        numOBars = MAX_ALLOWED_NUM_BARS;
                        barSize = historyRequestOptions.getNumOfDays();
                    } else {
                        barSize = MAX_ALLOWED_NUM_BARS;
                    }
                    break;

                case DAILY:
                    msg = 1611;
                    s = "Daily";
                    num = "#Days";
                    // For daily, weekly and monthly, a bar count of 0 falls back to the day count.
                    if (numOBars == 0) {
                        numOBars = numOfDays;
                    }
                    break;
                case WEEKLY:
                    msg = 1612;
                    s = "Weekly";
                    num = "#Weeks";
                    if (numOBars == 0) {
                        numOBars = numOfDays;
                    }
                    break;
                case MONTHLY:
                    msg = 1613;
                    s = "Monthly";
                    num = "#Months";
                    if (numOBars == 0) {
                        numOBars = numOfDays;
                    }
                    break;
                case INTRADAY:
                    msg = 1616;
                    intraday = true;
                    num = "#Days";
                    // An intraday request by days puts the day count in the tick-count field.
                    // barSize keeps the value from the options and is logged as minutes.
                    if( isDaysRequest ) {
                        numOBars = MAX_ALLOWED_NUM_BARS;
                        nTickCount = historyRequestOptions.getNumOfDays();
                    } else {
                        nTickCount = 0;
                    }
                    break;
            }

            checkFID(); //it has to be called before sending packet

            // The cap is applied after the switch, so any count from the options is limited. For
            // example, 300000 becomes 250000.
            if (numOBars > MAX_ALLOWED_NUM_BARS) {
                numOBars = MAX_ALLOWED_NUM_BARS;
            }

            baOS = new ByteArrayOutputStream();
            dos = new NDataOutputStream(baOS);
            // The layout is 16 zero bytes, five byte-swapped ints, the byte-swapped fID short,
            // then the symbol buffer: 38 bytes before the symbol.
            dos.write(zeroHeader);
            dos.writeByteSwappedInt(startTime);
            dos.writeByteSwappedInt(numOBars);
            dos.writeByteSwappedInt(nTickCount);
            dos.writeByteSwappedInt(barSize);
            dos.writeByteSwappedInt(flags);
            dos.writeByteSwappedShort(fID);

            byte[] tsBuffer = ts.getOutputBuffer();
            dos.write(tsBuffer);

            baOS.flush();
            dos.flush();
            byte[] data = baOS.toByteArray();

            StringBuilder LineBuf = new StringBuilder("Requesting History:" + ts.getSymbol());
            LineBuf.append("   TimePeriod:");

            if (intraday) {
                LineBuf.append(barSize).append("min");
            } else {
                LineBuf.append(s);
            }

            LineBuf.append("   ");
            // A request by days logs its day count. Otherwise it logs the count after capping, as
            // ticks or bars.
            if( isDaysRequest ) {
                LineBuf.append(num).append(':').append(numOfDays);
            } else {
               if (historyRequestOptions.getTimeInterval() == HistoryRequest.TICK)
                LineBuf.append("#Ticks:");
                else
                LineBuf.append("#Bars:");
                LineBuf.append(numOBars);
            }

            StringOut.println(LineBuf.toString());

            // With no current connection the request is silently not sent and no error is raised.
            NServerConnection currServerConn = userData.getCurrentServerConnection();
            if (null != currServerConn) {
                currServerConn.send((short) 15, msg, requestID, data, true);
            }

            dos.close();
        } catch (IOException e) {
            // An IOException is only printed, not rethrown, so the caller cannot tell whether the
            // send failed.
            e.printStackTrace();
        }
    }


    public int getRequestID() {
        return requestID;
    }
}
