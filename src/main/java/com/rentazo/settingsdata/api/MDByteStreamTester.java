/*
 * Saves one large type 43 setting through the user's data, then asks the current market data
 * connection for it back (from the 2017 tables or the 7.x ones, as the user uses) and compares
 * both the body and a time stamp with what was saved. The answer arrives on a listener, so main2
 * waits on a latch up to a timeout and reports each step through SSTesterUtils; it returns true
 * only when the copy read back matches.
 */
package com.rentazo.settingsdata.api;

import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NSettingsPopulatedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Checks that a big setting makes the round trip through the market data server's byte stream:
 * it is saved, read back over the market data connection, and must come back unchanged.
 */
public class MDByteStreamTester {

    /** The settings type SystemCheck keeps its reports in. */
    private static final int TEST_TYPE = 43;
    private static final String TEST_NAME = "MDByteStreamTester";
    private static final String TEST_TIME_KEY = "MDByteStreamTester_TimeStamp";
    /**
     * Target length in chars; createTestString stops at the first whole line that reaches it, so
     * the body is a little longer.
     */
    private static final int TEST_SIZE = 100000;
    /**
     * An answer later than this counts as a failed check rather than an exception.
     */
    private static final long TIMEOUT_SECONDS = 60;

    public static boolean main2(UserData userData) throws Exception {
        String user = userData.getUserID();
        String domain = userData.getDomain();
        SSTesterUtils.println("\n+++++++++++++++++++++++++ MDByteStreamTester.main2() user=" + user);
        long beginMillis = System.currentTimeMillis();

        String statusLine = "@@@@@@@@@@@@@ saving and reading back a " + TEST_SIZE + "-char setting with user=" + user;
        SSTesterUtils.println(statusLine);

        String value = createTestString(TEST_SIZE);
        // The start time, stored with the value, ties the read-back copy to this run: a copy left
        // by an earlier run carries another stamp and fails the check.
        String timeStamp = Long.toString(beginMillis);
        SettingsData sd = new SettingsData(TEST_TYPE, TEST_NAME);
        sd.put(TEST_NAME, value);
        sd.put(TEST_TIME_KEY, timeStamp);
        userData.saveSetting(sd);

        boolean success = false;
        NServerConnection conn = userData.getCurrentServerConnection();
        if (conn == null) {
            SSTesterUtils.println("No market data connection to read the setting back through.");
        } else {
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<SettingsData> received = new AtomicReference<SettingsData>();
            // The listener sets the result before counting down, so once await returns true the
            // reference already holds it.
            NSettingsPopulatedListener listener = settingsData -> {
                received.set(settingsData);
                done.countDown();
            };
            if (userData.getUses2017Tables()) {
                conn.request2017Setting(domain, user, TEST_TYPE, TEST_NAME, listener);
            } else {
                conn.requestSetting(domain, user, TEST_TYPE, TEST_NAME, listener);
            }

            // await gives false on timeout, and success then stays false.
            if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                SSTesterUtils.println("The setting did not come back in " + TIMEOUT_SECONDS + " seconds.");
            } else {
                SettingsData readBack = received.get();
                if (readBack == null || readBack.getErrorCode() != 0) {
                    SSTesterUtils.println("Reading the setting back failed: " + (readBack == null ? "null" : "error=" + readBack.getErrorCode()));
                } else {
                    String readValue = readBack.get(TEST_NAME, false);
                    String readTimeStamp = readBack.get(TEST_TIME_KEY, false);
                    // Both fields must match exactly; a null read value makes equals answer false
                    // rather than throwing.
                    success = value.equals(readValue) && timeStamp.equals(readTimeStamp);
                    SSTesterUtils.println("Read back " + (readValue == null ? "null" : readValue.length() + " chars")
                            + ", timeStamp=" + readTimeStamp + (success ? ", same as saved." : ", NOT the same as saved."));
                }
            }
        }

        long millisTaken = System.currentTimeMillis() - beginMillis;
        // The time taken is logged whether or not the check passed.
        SSTesterUtils.addEndTimeString(statusLine, millisTaken);
        return success;
    }

    /** Numbered lines of letters and digits, so a lost or moved block shows in the comparison. */
    private static String createTestString(int size) {
        // Each line is 67 chars plus its number, at most four digits for 100000 chars, so 80 spare
        // chars cover the one line that can run past size.
        StringBuilder sb = new StringBuilder(size + 80);
        for (int line = 0; sb.length() < size; line++) {
            sb.append(line).append(": ABCDEFGHIJKLMNOPQRSTUVWXYZ abcdefghijklmnopqrstuvwxyz 0123456789\n");
        }
        return sb.toString();
    }
}
