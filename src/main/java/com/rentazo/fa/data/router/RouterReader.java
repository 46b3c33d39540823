package com.rentazo.fa.data.router;

import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.lme.LMECalendar;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the router's replies to the {@link RouterSubscriber}: the LME calendar symbol
 * (RM_SUB_LME_CALENDER_SYMBOL), a run of 4-byte dates on which the LME does not trade, each as
 * years after 1940 times 1000 plus the day of the year (the prompt date form), which go to the
 * user's {@link LMECalendar}.
 */
public class RouterReader implements PacketReader {

    private NServerConnection serverConnection;

    @Override
    public void setServerConnection(NServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    @Override
    public void connectionEstablished() {
        // the subscriber subscribes once the router service is up
    }

    @Override
    public void processPacket(PacketInfo packetInfo) throws IOException {
        if (packetInfo.getMessage() != RouterSubscriber.RM_SUB_LME_CALENDER_SYMBOL || serverConnection == null) {
            return;
        }
        serverConnection.removePendingRequest(packetInfo.getRequestID());
        if (packetInfo.getErrorCode() != 0) {
            StringOut.println("LME calendar subscription error: " + packetInfo.getErrorCode());
            return;
        }
        final DataSource userData = serverConnection.getUserData();
        final LMECalendar calendar = userData == null ? null : userData.getLMECalendar();
        if (calendar == null) {
            return;
        }
        final byte[] data = packetInfo.getTickPacket();
        final List<LocalDate> holidays = new ArrayList<>();
        for (int index = packetInfo.getIndex(); index <= data.length - 4; index += 4) {
            final LocalDate date = toDate(ByteSwap.BA2INT(data, index));
            if (date != null) {
                holidays.add(date);
            }
        }
        StringOut.println("LME calendar: " + holidays.size() + " holidays");
        calendar.addHolidays(holidays);
    }

    /**
     * A date given as years after 1940 times 1000 plus the day of the year, or null.
     */
    static LocalDate toDate(int julianDate) {
        final int dayOfYear = julianDate % 1000;
        final int year = 1940 + julianDate / 1000;
        if (julianDate <= 0 || dayOfYear < 1 || dayOfYear > (LocalDate.of(year, 1, 1).isLeapYear() ? 366 : 365)) {
            return null;
        }
        return LocalDate.ofYearDay(year, dayOfYear);
    }
}
