/*
 * Builds a CSV report of the sub-accounts stored in each selected user's "SubAccounts" settings of
 * collection type 0. It runs on a background thread and then shows the lines in a dialog on the
 * event thread. For each user it reads from the 2017.x or 7.x tables, depending on what the user
 * uses. It then expands the numbered "SubAccountN.*" properties into one line per sub-account.
 * Lines go to both the status component and reportList as they are added.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;
import com.rentazo.settingsdata.layoutreader.LR_Utils;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class SDReportSubAccounts
{
    private final static String REPORT_TITLE_PREFIX = "SubAccounts";
    private final ArrayList<String> reportList = new ArrayList<>();
    private final SDAdminTabReports parent;
    private final StatusComponent statusComp;
    public SDReportSubAccounts(SDAdminTabReports _parent, StatusComponent _statusComp,
            List<SettingsDataContainer> _userList) {
        parent = _parent;
        statusComp = _statusComp;

        // Copies the caller's list before the thread starts, so later changes to the caller's list
        // do not change which users are read; a null list throws here in the constructor.
        Vector<SettingsDataContainer> destUserVec = new Vector<>();
        destUserVec.addAll(_userList);
        new Thread(() -> {
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            runAnalysis(destUserVec);
            parent.setCursor(Cursor.getDefaultCursor());
        }).start();
    }

    private void runAnalysis(Vector<SettingsDataContainer> destUserVec) {
        int scType = 0;
        String sName = "SubAccounts";
        long beginMillis = System.currentTimeMillis();
        addLineToReport(LR_Utils.getFileNameWithPrefix(REPORT_TITLE_PREFIX));
        // The header is the title, the "sType" line and the column header. After the timing line
        // is inserted at index 1, those three are followed by the data, which matches hdrLines = 3
        // below.
        addLineToReport("sType=" + scType);

        addLineToReport("User, Domain, Data, Sub Account, Item Name, Memo, Custom Text 1, Custom Text 2, Custom Text 3");

        for (SettingsDataContainer destUser : destUserVec) {
            String user = destUser.getUser();
            String domain = destUser.getDomain();
            statusComp.setStatusLater("Reading the data of " + user + "/" + domain);
            boolean uses2017 = destUser.getUses2017Tables();
            String tableStr = uses2017 ? "2017.x" : "7.x";
            // Reads straight from the database for the table set the user is on, and the data
            // column shows "2017.x" or "7.x" to match.
            SettingsCollection sc = (uses2017) ?
                    destUser.getSettingsCollection2017DirectDBCall(scType) :
                    destUser.getSettingsCollectionDirectDBCall(scType);
            SettingsData sd = sc.get(sName);
            process2(sd, user, domain, tableStr);
        }

        String timeStr = " TOTAL seconds =" + ((System.currentTimeMillis() - beginMillis) / 1000);
        reportList.add(1, timeStr);
        final int hdrLines = 3;
        String msg = LR_Utils.finish(reportList, hdrLines) + timeStr;
        statusComp.setStatusLater(msg);
        SwingUtilities.invokeLater(() -> {
            statusComp.clearStatus();
            SettingsDataPanel.showListInDialog(parent, msg, "Success", reportList, hdrLines);
        });
    }

    /**
     * Any exception for one user is logged and printed, and that user may get no line; the loop
     * continues with the next user.
     */
    private void process2(SettingsData sd, String user, String domain, String tableStr) {
        try {
            if (sd == null) {
                addLineToReport(user + "," + domain + "," + tableStr + ",no data");
            } else {
                Properties properties = sd.getProperties(false);
                if (properties != null) {
                    addLine2(properties, user, domain, tableStr);
                } else {
                    addLineToReport(user + "," + domain + "," + tableStr + ",no sub account data");
                }
            }
        } catch (Exception ex) {
            LogFile2.println("user=" + user + ", domain=" + domain + " ex=" + ex);
            ex.printStackTrace();
        }
    }

    // returns null if the property is missing or not an integer
    private Integer getIntProperty(Properties props, String key) {
        Integer retval = null;
        String prop = (props == null) ? null : props.getProperty(key);
        if (prop != null) {
            try {
                retval = Integer.valueOf(prop);
            } catch (NumberFormatException e) { }
        }
        return retval;
    }

    /**
     * NumSubAccounts sets how many numbered entries are read. For example, a value of 2 reads
     * SubAccount0.Name through SubAccount1.CustomText3 and gives two lines.
     */
    private void addLine2(Properties properties, String user, String domain, String tableStr) {
        // just need to use count to put out a line, name/display name, memo, and 3 customxxx
        boolean lineAdded = false;
        Integer count = getIntProperty(properties, "NumSubAccounts");
        if ((count != null) && (count > 0)) {
            for (int ii = 0; ii < count; ii++) {
                String key = "SubAccount" + String.valueOf(ii) + ".Name";
                // Missing keys become empty strings, so a sub-account with a count but no fields
                // still yields a line of empty quoted values.
                String name = properties.getProperty(key, "");
                key = "SubAccount" + String.valueOf(ii) + ".DisplayName";
                String display = properties.getProperty(key, "");
                key = "SubAccount" + String.valueOf(ii) + ".Memo";
                String memo = properties.getProperty(key, "");
                key = "SubAccount" + String.valueOf(ii) + ".CustomText1";
                String customText1 = properties.getProperty(key, "");
                key = "SubAccount" + String.valueOf(ii) + ".CustomText2";
                String customText2 = properties.getProperty(key, "");
                key = "SubAccount" + String.valueOf(ii) + ".CustomText3";
                String customText3 = properties.getProperty(key, "");
                String outputStr = user + "," + domain + "," + tableStr +
                        ",\"" + name + "\",\"" + display + "\",\"" + memo + "\",\"" +
                        customText1 + "\",\"" + customText2 + "\",\"" + customText3 + "\"";
                addLineToReport(outputStr);
                lineAdded = true;
            }
        }
        // Used when NumSubAccounts is missing, not an integer, zero or negative.
        if (!lineAdded) {
            addLineToReport(user + "," + domain + "," + tableStr +
                    ",sub account found but it seems there are no fields. !!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    private void addLineToReport(String line) {
        statusComp.setStatusLater(line);
        reportList.add(line);
    }
}
