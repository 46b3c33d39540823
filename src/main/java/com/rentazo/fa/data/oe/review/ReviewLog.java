package com.rentazo.fa.data.oe.review;

import com.rentazo.util.StringOut;

/**
 * Log for events worth reviewing after the fact, such as a worker thread starting or being
 * interrupted. Entries go to the program's log, marked with "Review:".
 */
public final class ReviewLog
{
    private static final String PREFIX = "Review: ";

    private ReviewLog()
    {
    }

    public static void write(String message)
    {
        StringOut.println(PREFIX + message);
    }

    public static void write(Throwable throwable)
    {
        StringOut.println(PREFIX + throwable);
        StringOut.printException(throwable);
    }
}
