/*
 * Builds a login timing report in a background thread and shows it in a dialog on the Swing event
 * thread. When no user list is given, it reads the last line of each "login_Rentazo" file in the
 * chosen log folder. When a list is given, it reverts each non-PROD user's data, logs that user in
 * and waits for settings, then logs out. It then reads the "LoginInfoSummary" lines from the
 * newest matching "ssadmin_" file. Every report line is also sent to the status component as it is
 * added, and reportList is filled only by that one worker thread.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.microservice.db.AuthServer;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;
import com.rentazo.settingsdata.layoutreader.LR_Utils;
import com.rentazo.util.StringOut;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class SDReportLoginTimes
{
    public final static String LOGIN_FILE_PREFIX = "login_Rentazo";
    private final static String SSADMIN_FILE_PREFIX = "ssadmin_";
    private final static String REPORT_TITLE_PREFIX = "LoginTimes";
    private final File selectedLogFolder;
    private final ArrayList<String> reportList = new ArrayList<>();
    private final SDAdminTabReports parent;
    private final StatusComponent statusComp;
    /**
     * Starts the analysis at once on a new thread, with a wait cursor on the parent until it
     * finishes. The constructor returns before any report lines exist, and the results arrive only
     * through the dialog.
     */
    public SDReportLoginTimes(SDAdminTabReports _parent, StatusComponent _statusComp,
            List<SettingsDataContainer> _userList, File _selectedLogFolder) {
        parent = _parent;
        statusComp = _statusComp;
        selectedLogFolder = _selectedLogFolder;
        new Thread(() -> {
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            runAnalysis(_userList);
            parent.setCursor(Cursor.getDefaultCursor());
        }).start();
    }

    // _userList can be null to get the info from the current "login_Rentazo" files
    private void runAnalysis(List<SettingsDataContainer> _userList) {
        long beginMillis = System.currentTimeMillis();
        // The report begins with the title line, then the CSV column header, then a line naming
        // the mode.
        addLineToReport(LR_Utils.getFileNameWithPrefix(REPORT_TITLE_PREFIX));
        addLineToReport(NStringOutDelegate.getDateFormatStr() + ",User,Domain,Router," +
                "uses2017,is2017First,isSSFirst,SettingsCount,mdMillis,sdMillis,LoginMillis");
        if (_userList == null) {
            addLineToReport("Report on current 'login_Rentazo_...' files.");
            reportOnCurrentInfo();
        } else {
            addLineToReport("Report on selected users.");
            reportOnCreatedInfo(_userList);
        }

        String timeStr = " TOTAL seconds =" + ((System.currentTimeMillis() - beginMillis) / 1000);
        // Inserts the timing line at index 1, after the title, so the list becomes title, time,
        // column header, mode line, data. With hdrLines = 2, the title and time lines are what is
        // passed as the header count to LR_Utils.finish.
        reportList.add(1, timeStr);
        final int hdrLines = 2;
        String msg = LR_Utils.finish(reportList, hdrLines) + timeStr;
        statusComp.setStatusLater(msg);
        // The dialog and clearStatus run on the event thread because this method runs on the
        // worker thread started in the constructor.
        SwingUtilities.invokeLater(() -> {
            statusComp.clearStatus();
            SettingsDataPanel.showListInDialog(parent, msg, "Success", reportList, hdrLines);
        });
    }

    private void reportOnCurrentInfo() {
        // listFiles returns null when the folder does not exist or cannot be read, and that case
        // gives a single "No Data" line.
        File[] fileList = selectedLogFolder.listFiles();
        if (fileList == null) {
            addLineToReport("No Data");
        } else {
            for (int ii = 0; fileList != null && ii < fileList.length; ii++) {
                if (fileList[ii].isFile()) {
                    String fileName = fileList[ii].getName();
                    if (fileName.startsWith(LOGIN_FILE_PREFIX)) {
                        // Only the last line of each login file is used; an empty or unreadable
                        // file gives null, which parseLine adds to the report as is.
                        String line = getLastLineOfFile(new File(selectedLogFolder, fileName));
                        parseLine(line);
                    }
                }
            }
        }
    }

    /**
     * Returns the newest regular file whose name starts with "ssadmin_" and also contains
     * "login_Rentazo". Returns null if there is none or the folder cannot be listed.
     */
    private File getFileWithNewlyCreatedInfo() {
        File[] fileList = selectedLogFolder.listFiles();
        if (fileList == null) {
            return null;
        } else {
            File retval = null;
            for (int ii = 0; fileList != null && ii < fileList.length; ii++) {
                File file = fileList[ii];
                if (file.isFile()) {
                    String fileName = file.getName();
                    if (fileName.startsWith(SSADMIN_FILE_PREFIX)) {
                        if (fileName.contains(LOGIN_FILE_PREFIX)) {
                            if (retval == null) {
                                retval = file;
                            } else {
                                // keep the newest file
                                if (file.lastModified() > retval.lastModified()) {
                                    retval = file;
                                }
                            }
                        }
                    }
                }
            }
            return retval;
        }
    }

    /**
     * Keeps only the text after "LoginInfoSummary" plus one more character. For example, "t
     * LoginInfoSummary:u1,d1,..." becomes "u1,d1,...". A null line, or one without the keyword, is
     * added unchanged.
     */
    private void parseLine(String _line) {
        int index = (_line == null) ? -1 : _line.indexOf("LoginInfoSummary");
        if (index == -1) {
            addLineToReport(_line);// no login info
        } else {
            String tmp = _line.substring(index + "LoginInfoSummary".length() + 1);
            addLineToReport(tmp);
        }
    }

    private void reportOnCreatedInfo(List<SettingsDataContainer> _userList) {
        // Sets a JVM-wide system property before any login, so it stays set for the rest of the
        // process and not only for this report.
        System.setProperty("isLoginLogging", "true");
        for (SettingsDataContainer sdc : _userList) {
            // Each failed or skipped user adds one quoted ERROR line. The logins run one after
            // another, in list order.
            boolean success = createLoginInfo(sdc);
            if (!success) {
                addLineToReport("\"An ERROR happened on " + sdc + "\"");
            }
        }
        // The summary file is looked up only after all users are processed, and only lines
        // containing "LoginInfoSummary" are copied from it; a read error ends the copying with the
        // exception printed.
        File file = getFileWithNewlyCreatedInfo();
        statusComp.setStatusLater("info file=" + file);
        if (file != null) {
            try (BufferedReader input = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = input.readLine()) != null) {
                    if (line.contains("LoginInfoSummary")) {
                        parseLine(line);
                    }
                }
            } catch (Exception ex) {
                StringOut.printException(ex);
            }
        }
    }

    /**
     * Returns false for PROD users without touching their data, so they also get an ERROR line in
     * the report. For other users it returns false only when createLoginInfo2 throws.
     */
    private boolean createLoginInfo(SettingsDataContainer sdc) {
        String user = sdc.getUser();
        String domain = sdc.getDomain();
        boolean isProd = AuthServer.isAuthServerProd(sdc.getAuthServerName());
        if (isProd) {
            statusComp.setStatusLater("Skipping PROD user=" + user);
            return false;
        } else {
            boolean success = true;
            statusComp.setStatusLater("Getting data of " + user);
            // Revert the user's data to 7.x before logging in
            resetDataTo75(sdc);
            try {
                createLoginInfo2(user, domain, false);
            } catch (Exception ex) {
                success = false;
                StringOut.printException(ex);
            }
            return success;
        }
    }

    /**
     * Expects resetSettings to return a non-empty list, and treats the revert as successful when
     * the first message contains "Success".
     */
    private void resetDataTo75(SettingsDataContainer sdc) {
        String user = sdc.getDisplayName();
        statusComp.setStatusLater("Reverting data of " + user);
        List<String> errMsgList = sdc.resetSettings(true);
        if (errMsgList.get(0).contains("Success")) {
            statusComp.setStatusLater("Successful 'Revert' of data for " + user);
        } else {
            statusComp.setStatusLater(errMsgList.toString());
        }

    }

    /**
     * Sets a JVM-wide system property from authSetting before logging in; createLoginInfo always
     * passes false.
     */
    private void createLoginInfo2(String _user, String _domain, boolean authSetting) throws IOException {
        System.setProperty("UseMicroServiceSettingsDataAndSettingsCache", "" + authSetting);
        String user = _user + "/" + _domain;
        statusComp.setStatusLater("Logging in as " + user);
        CryptStore authPW = new CryptStore(_user);
        CryptStore settingsPW = new CryptStore(_user);
        UserData loginUser = new UserData(authPW, settingsPW, _domain, "savbeta", 5600);
        // A zero return means success. Any other code is written to the report with its name from
        // ServerConstants and also thrown as an IOException, so a failed login adds both this line
        // and the caller's ERROR line.
        int error = loginUser.login();
        if (error == 0) {
            // The new user is made the master user before its settings are loaded.
            UserData.setMasterUser(loginUser);
            statusComp.setStatusLater("Getting SettingsData for " + user);
            // sdMillis covers only the wait for the settings lists. It is stored on the user
            // before the login end time is set and the login file is printed, and the user is then
            // logged out.
            long millis = System.currentTimeMillis();
            loginUser.waitForSettingsLists();
            long sdMillis = System.currentTimeMillis() - millis;
            loginUser.setSettingsDataTimeMillis(sdMillis);
            loginUser.setLoginEndMillis();
            NStringOutDelegate.NStringOut.printLoginFile();
            statusComp.setStatusLater("Done with info for " + user);
            loginUser.logout();
        } else {
            String errStr = "ERROR logging in with user=" + _user + ", domain=" + _domain + ", error=" + error + "\n" +
                    ServerConstants.getNameOfError(error);
            addLineToReport(errStr);
            throw new IOException(errStr);
        }
    }

    /**
     * Reads the whole file line by line and keeps the last one. Returns null for an empty file or
     * when reading fails, and the exception is printed.
     */
    private static String getLastLineOfFile(File file) {
        String line;
        String retval = null;
        try (BufferedReader input = new BufferedReader(new FileReader(file))) {
            while ((line = input.readLine()) != null) {
                retval = line; // keep the last line read
            }
        } catch (Exception ex) {
            StringOut.printException(ex);
        }
        return retval;
    }

    private void addLineToReport(String line) {
        statusComp.setStatusLater(line);
        reportList.add(line);
    }
}
