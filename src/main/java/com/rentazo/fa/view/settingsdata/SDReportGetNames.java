/*
 * Lists every setting name of one settings collection type for each user, on a worker thread
 * started by the constructor. runAnalysis loads each user's collection, adds one line per setting
 * through addLineToReport, then logs the finished report and shows it in a dialog on the event
 * thread.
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
import java.util.Vector;

import javax.swing.SwingUtilities;

public class SDReportGetNames
{
  private final static String REPORT_TITLE_PREFIX = "GetNames";
  private final ArrayList<String> reportList = new ArrayList<>();
  private final SDAdminTabReports parent;
  private final int scType;
  private final StatusComponent statusComp;

  public SDReportGetNames(SDAdminTabReports parent, StatusComponent statusComp, List<SettingsDataContainer> userList, int aScType)
  {
    this.parent = parent;
    this.scType = aScType;
    this.statusComp = statusComp;

    // Copying the users into a new Vector keeps the scan independent of later changes to the
    // caller's list.
    final Vector<SettingsDataContainer> destUserVec = new Vector<SettingsDataContainer>();
    destUserVec.addAll(userList);
    new Thread(() -> { parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); runAnalysis(destUserVec); parent.setCursor(Cursor.getDefaultCursor()); }).start();
  }

  private void runAnalysis(Vector<SettingsDataContainer> destUserVec)
  {
    final long beginMillis = System.currentTimeMillis();
    addLineToReport(LR_Utils.getFileNameWithPrefix(REPORT_TITLE_PREFIX));
    addLineToReport("sType=" + scType);

    for (SettingsDataContainer destUser : destUserVec)
    {
      // User and domain are joined here, so each row reads like "u1/d1,2017.x,30,settingA".
      final String user = destUser.getUser() + "/" + destUser.getDomain();
      statusComp.setStatusLater("Reading the data of " + user);
      final boolean uses2017 = destUser.getUses2017Tables();
      final String tableStr = (uses2017 ? "2017.x" : "7.x");
      final SettingsCollection sc = (uses2017 ? destUser.getSettingsCollection2017DirectDBCall(scType) : destUser.getSettingsCollectionDirectDBCall(scType));
      final List<SettingsData> sdList = sc.getSettingsList();
      // A user with an empty list gets only a status message and no report rows.
      for (SettingsData sd : sdList)
      {
        addLineToReport(user + "," + tableStr + "," + scType + "," + sd.getSettingsName());
      }
    }

    // print elapsed time in seconds
    final String timeStr = " TOTAL seconds =" + ((System.currentTimeMillis() - beginMillis) / 1000);
    // Index 1 places the time after the title, so the title, time and sType lines form the three
    // header lines; the division truncates, so 2500 ms shows as 2.
    reportList.add(1, timeStr);
    final int hdrLines = 3;
    final String msg = LR_Utils.finish(reportList, hdrLines) + timeStr;
    LogFile2.println(msg);
    SwingUtilities.invokeLater(() -> { statusComp.clearStatus(); SettingsDataPanel.showListInDialog(parent, msg, "Success", reportList, hdrLines); }); // run on event thread
  }

  private void addLineToReport(String line)
  {
    statusComp.setStatusLater(line);
    reportList.add(line);
  }
}
