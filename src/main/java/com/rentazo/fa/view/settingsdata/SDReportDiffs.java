/*
 * Builds a comma-separated report of one named setting across several users, in both the 7.x and
 * 2017.x tables, on a background thread. For each user it reads both settings collections straight
 * from the database, finds the setting by case-insensitive name and writes one line per table plus
 * one per property, mirroring each line to the status component. Users with a SettingsServer name
 * are skipped with a note. Afterwards it inserts the elapsed time as the second line and shows the
 * report in a dialog on the Swing event thread.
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
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class SDReportDiffs
{
    private static final String REPORT_TITLE_PREFIX = "DiffAnalysis";
    /**
     * Holds the title, the time line inserted after the loop, the parameters, then the per-user
     * lines.
     */
    private final ArrayList<String> reportList = new ArrayList<String>();
    private final SDAdminTabReports parent;
    private final String sName;
    private final int scType;
    private final StatusComponent statusComp;

    public SDReportDiffs(SDAdminTabReports parent, StatusComponent statusComp, List<SettingsDataContainer> userList, String sName, int scType)
    {
        this.parent = parent;
        this.sName = sName;
        this.scType = scType;
        this.statusComp = statusComp;
        // The thread iterates this new Vector rather than the caller's list.
        Vector<SettingsDataContainer> destUserVec = new Vector<SettingsDataContainer>();
        destUserVec.addAll(userList);
        // The constructor returns at once; the wait cursor stays on while the analysis runs.
        new Thread(() ->
        {
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            runAnalysis(destUserVec);
            parent.setCursor(Cursor.getDefaultCursor());
        }).start();
    }

    private void runAnalysis(Vector<SettingsDataContainer> destUserVec)
    {
        long beginMillis = System.currentTimeMillis();
        addLineToReport(LR_Utils.getFileNameWithPrefix(REPORT_TITLE_PREFIX));
        addLineToReport("sType=" + this.scType + ",sName=" + this.sName);

        for (SettingsDataContainer destUser : destUserVec)
        {
            String ssServer = destUser.getSSServerName();
            // The literal text "null" counts as having no SettingsServer.
            boolean usesSS = (ssServer != null) && !ssServer.isEmpty() && !ssServer.equals("null");

            if (usesSS)
            {
                String msg = "Skipping user that uses SettingsServer data: " + destUser;
                this.statusComp.setStatusLater(msg);
                this.reportList.add(msg);
                continue;
            }
            String user = destUser.getUser() + "/" + destUser.getDomain();
            this.statusComp.setStatusLater("Reading the data of " + user);
            SettingsCollection sc = destUser.getSettingsCollectionDirectDBCall(this.scType);
            List<SettingsData> sdList = sc.getSettingsList();
            SettingsData foundSD = findSettingsDataCaseInsensitive(sdList, this.sName);
            this.process2(foundSD, user, false);
            sc = destUser.getSettingsCollection2017DirectDBCall(this.scType);
            sdList = sc.getSettingsList();
            foundSD = findSettingsDataCaseInsensitive(sdList, this.sName);
            this.process2(foundSD, user, true);
        }

        // Integer division truncates; for example 4500 ms gives 4 seconds.
        String timeStr = " TOTAL seconds =" + (System.currentTimeMillis() - beginMillis) / 1000;
        // Inserted at index 1 so the header reads title, time, parameters, matching the three
        // header lines passed below.
        this.reportList.add(1, timeStr);
        // Add 3 lines to leave room for the title, time and parameters
        int hdrLines = 3;
        String msg = LR_Utils.finish(this.reportList, hdrLines) + timeStr;
        LogFile2.println(msg);
        // The dialog and status reset run on the Swing event thread.
        SwingUtilities.invokeLater(() ->
        {
            this.statusComp.clearStatus();
            SettingsDataPanel.showListInDialog(this.parent, msg, "Success", this.reportList, hdrLines);
        });
    }

    private static SettingsData findSettingsDataCaseInsensitive(List<SettingsData> sdList, String sName)
    {
        // Returns the first match, skips settings with no name, and yields null when nothing
        // matches.
        SettingsData retval = null;

        for (SettingsData sd : sdList)
        {
            String settingsName = sd.getSettingsName();

            if ((settingsName != null) && settingsName.equalsIgnoreCase(sName))
            {
                retval = sd;
                break;
            }
        }
        return retval;
    }

    private void process2(SettingsData sd, String user, boolean using2017)
    {
        // Line format is user/domain,table,setting; a missing entry adds ",no data". Property
        // lines begin with three empty columns, and their order follows Properties key iteration,
        // which is unspecified.
        String tableStr = using2017 ? "2017.x" : "7.x";
        String line = user + "," + tableStr + "," + this.sName;

        if (sd == null)
        {
            line += ",no data";
        }
        this.addLineToReport(line);
        Properties props = sd == null ? null : sd.getProperties();

        if (props != null)
        {
            Set<Object> keyObjects = props.keySet();

            for (Object keyObject : keyObjects)
            {
                String key = keyObject.toString();
                String value = (String) props.get(key);
                line = ",,," + sd.getSettingsName() + "," + key + "=" + value;
                this.addLineToReport(line);
            }
        }
    }

    private void addLineToReport(String line)
    {
        this.statusComp.setStatusLater(line);
        this.reportList.add(line);
    }
}
