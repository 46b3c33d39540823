/*
 * Runs layout-reader batch reports named on the command line. main reads the user list once and
 * calls main2 for each argument in turn. main2 loads startup properties, logs in, picks the output
 * file name, and starts the matching report with an LR_BatchInterfaceImpl.
 */
package com.rentazo.fa.view.settingsdata.layoutreader;

import com.rentazo.settingsdata.layoutreader.LR_LayoutCorrector;
import com.rentazo.settingsdata.layoutreader.LR_LayoutCounter;
import com.rentazo.settingsdata.layoutreader.LR_LayoutReader;
import com.rentazo.settingsdata.layoutreader.LR_SecuritySettings;
import com.rentazo.settingsdata.layoutreader.LR_UserDomain;
import com.rentazo.settingsdata.layoutreader.LR_Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LR_Main {

    /**
     * The command names that main2 accepts. RPT_LayoutCorrectorRead maps to the value
     * "RPT_LayoutCorrectorReadOnly" and runs the corrector in read-only mode.
     */
    public static final String RPT_LayoutCorrector = "RPT_LayoutCorrector";
    public static final String RPT_LayoutCorrectorRead = "RPT_LayoutCorrectorReadOnly";
    public static final String RPT_LayoutCounter = "RPT_LayoutCounter";
    public static final String RPT_LayoutReader = "RPT_LayoutReader";
    public static final String RPT_SecuritySettings = "RPT_SecuritySettings";

    private static LR_BatchInterfaceImpl getMyBatchInterface(final boolean readOnly, final List<LR_UserDomain> userList, final String outputFileName, final boolean createWindowCounter) {
        return new LR_BatchInterfaceImpl(readOnly, userList, outputFileName, createWindowCounter);
    }

    public static void main2(final List<LR_UserDomain> userList, final boolean exitWhenDone, final String command) {
        if (command == null) {
            System.out.println("No report to run.");
            return;
        }

        // This property is set before login and before any report runs.
        System.setProperty("UseMicroServiceSettingsDataAndSettingsCache", "false");

        try {
            String outputFileName = null;
            String user;

            final Properties properties = new Properties();
            LR_Utils.loadStartupProperties(properties);

            // Assume there is only ONE user for the login
            user = properties.getProperty("userID");

            // A userID in the startup properties takes priority. Otherwise the first entry in
            // userList is used, and an empty list throws there into the catch below.
            if (user != null) {
                LR_Utils.login(properties);
            } else {
                final LR_UserDomain userDomain = userList.get(0);
                user = userDomain.getUser();
                // The user name is passed twice, together with the entry's domain and a fixed
                // server and port.
                LR_Utils.login2(user, user, userDomain.getDomain(), "beta-server.example", 5600);
            }

            outputFileName = properties.getProperty("OutputFileName");
            if (outputFileName == null) {
                // Without an OutputFileName property, the command name becomes the output name;
                // trimming turns " RPT_LayoutReader " into "RPT_LayoutReader".
                outputFileName = command;
            }
            outputFileName = outputFileName.trim();
            System.out.println("outputFileName=" + outputFileName);

            boolean readOnly = false;

            // A command that matches no case runs nothing, but the login above has already
            // happened. Every matched case sets singleConnectionMode to true.
            switch (command)
            {
                case RPT_LayoutCorrector:
                    System.setProperty("singleConnectionMode", "true");
                    LR_LayoutCorrector.main2(getMyBatchInterface(readOnly, userList, outputFileName, false));
                    break;

                case RPT_LayoutCorrectorRead:
                    readOnly = true;
                    System.setProperty("singleConnectionMode", "true");
                    LR_LayoutCorrector.main2(getMyBatchInterface(readOnly, userList, outputFileName, false));
                    break;

                case RPT_LayoutCounter:
                    System.setProperty("singleConnectionMode", "true");
                    // Only the counter report gets a window counter and the exitWhenDone flag.
                    LR_LayoutCounter.main2(getMyBatchInterface(readOnly, userList, outputFileName, true), exitWhenDone);
                    break;

                case RPT_LayoutReader:
                    System.setProperty("singleConnectionMode", "true");
                    LR_LayoutReader.main2(getMyBatchInterface(readOnly, userList, outputFileName, false));
                    break;

                case RPT_SecuritySettings:
                    System.setProperty("singleConnectionMode", "true");
                    LR_SecuritySettings.main2(getMyBatchInterface(readOnly, userList, outputFileName, false));
                    break;
            }

        } catch (final Exception ex) {
            // Failures in login or a report are printed and not rethrown, so main goes on to the
            // next command.
            ex.printStackTrace();
        }
    }


    public static void main(String[] args) {
        try {

            if (args == null || args.length <= 0) {
                System.out.println("No args to run.");
                return;
            }

            final ArrayList<LR_UserDomain> userList = new ArrayList<>();
            LR_Utils.readUsers(userList);

            // Commands run in argument order and share one user list; each call logs in again and
            // passes true for exitWhenDone.
            for (int i = 0; i < args.length; i++) {
                final String command = args[i];
                main2(userList, true, command);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
