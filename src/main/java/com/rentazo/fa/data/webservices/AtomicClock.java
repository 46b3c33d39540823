package com.rentazo.fa.data.webservices;

import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.NCalendar;

/**
 * Atomic clock that shows the best guess for the time
 */
public class AtomicClock {

    public static NCalendar getNow() {
        // Each call returns a new calendar set to the server's smoothed best-guess time in
        // milliseconds.
        final NCalendar now = new NCalendar();
        now.setTimeInMillis(OEServerConnection.getOEServerDateTimeBestSmoothGuess());
        return now;
    }
}
