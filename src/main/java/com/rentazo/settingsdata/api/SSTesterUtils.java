package com.rentazo.settingsdata.api;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.settingsdata.layoutreader.LR_Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * Shared steps of the settings server testers (DebugWindow, SystemCheck, MDByteStreamTester,
 * HammerOnSettingsServerPrefsTester): logging in the test user, printing, timing each step,
 * recording failures, and ending the run with the results.
 */
public final class SSTesterUtils {

    private static final int DFLT_MD_PORT = 5600;

    private static final List<String> timeLines = new ArrayList<String>();
    private static final List<String> failures = new ArrayList<String>();

    private SSTesterUtils() {
    }

    /** Prints to the console and to the settings log. */
    public static void println(String msg) {
        System.out.println(msg);
        LogFile2.println(msg);
    }

    /**
     * Records and prints how long the step named by the status line took.
     */
    public static String addEndTimeString(String statusLine, long millisTaken) {
        String line = statusLine + "\n     took " + millisTaken + " ms";
        synchronized (timeLines) {
            timeLines.add(line);
        }
        println(line);
        return line;
    }

    /**
     * Records a failed check, and logs a stack trace of where it was found.
     */
    public static void createFailureStackTrace(String msg) {
        synchronized (failures) {
            failures.add(msg);
        }
        Exception ex = new Exception("TEST FAILURE: " + msg);
        ex.printStackTrace();
        LogFile2.printStackTrace(ex);
    }

    /**
     * Makes the user the one the settings calls run for, chooses whether the settings server is
     * reached through the market data connection, and whether errors may stop the run with a
     * dialog; starts a new record of times and failures.
     */
    public static void initTest(UserData userData, boolean useSSBridge, boolean showDialogs) {
        System.setProperty("useSSBridge", Boolean.toString(useSSBridge));
        DataController.setIsHeadless(!showDialogs);
        UserData.setMasterUser(userData);
        synchronized (timeLines) {
            timeLines.clear();
        }
        synchronized (failures) {
            failures.clear();
        }
        println("\n========================= initTest user=" + userData.getUserID() + ", domain=" + userData.getDomain()
                + ", useSSBridge=" + useSSBridge + ", showDialogs=" + showDialogs
                + ", settings server=" + SettingsDataVMOptions.getCurrentIPAndPortString());
    }

    /**
     * Prints the times and failures and ends the program: status 0 when the test passed and no
     * failure was recorded, else 1. This runs on the event thread after what is already queued
     * there, so steps the tester handed to that thread finish (and record) first.
     */
    public static void printTestResultsAndExit(boolean success, long beginTestMillis) {
        SwingUtilities.invokeLater(() -> {
            StringBuilder sb = new StringBuilder("\n========================= TEST RESULTS =========================\n");
            synchronized (timeLines) {
                for (String line : timeLines) {
                    sb.append(line).append('\n');
                }
            }
            boolean passed;
            synchronized (failures) {
                for (String failure : failures) {
                    sb.append("FAILED: ").append(failure).append('\n');
                }
                passed = success && failures.isEmpty();
            }
            sb.append("Total seconds=").append((System.currentTimeMillis() - beginTestMillis) / 1000.0).append('\n');
            sb.append(passed ? "SUCCESS" : "FAILURE");
            println(sb.toString());
            System.exit(passed ? 0 : 1);
        });
    }

    /**
     * Logs in the test user and makes it the master user. The arguments are user, password,
     * domain, market data server and port; those not given come from the startup properties
     * (userID, password, domain, MainServerIP0, MainServerPort0), the port from 5600 at last.
     */
    public static UserData createUserData(String[] args) throws IOException {
        String[] given = args == null ? new String[0] : args;
        Properties props = new Properties();
        if (given.length < 5) {
            LR_Utils.loadStartupProperties(props);
        }
        String user = getArg(given, 0, props.getProperty("userID"));
        String password = getArg(given, 1, props.getProperty("password"));
        String domain = getArg(given, 2, props.getProperty("domain"));
        String mdServer = getArg(given, 3, props.getProperty("MainServerIP0"));
        String portStr = getArg(given, 4, props.getProperty("MainServerPort0"));
        int mdPort = DFLT_MD_PORT;
        try {
            mdPort = Integer.parseInt(portStr.trim());
        } catch (RuntimeException ex) {
            println("Using port " + DFLT_MD_PORT + " for portStr=" + portStr);
        }

        println("Logging in user=" + user + ", domain=" + domain + ", mdServer=" + mdServer + ", mdPort=" + mdPort);
        UserData userData = new UserData(new CryptStore(user), new CryptStore(password), domain, mdServer, mdPort);
        int error = userData.login();
        if (error != 0) {
            throw new IOException("Login of " + user + " failed, ERROR=" + error + " " + ServerConstants.getNameOfError(error));
        }
        UserData.setMasterUser(userData);
        return userData;
    }

    private static String getArg(String[] args, int index, String dflt) {
        return args.length > index ? args[index] : dflt;
    }
}
