/*
 * Runs a destination search over a list of users' settings on a worker thread and shows the
 * matches in a dialog. The constructor copies the users and starts the thread. runAnalysis loads
 * each user's type 7 collection and passes every setting to process2, which records a line for
 * each attribute value that equals a destination. Matches and header lines go through
 * addLineToReport into reportList, which runAnalysis then finishes, logs and hands to the event
 * thread for display.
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
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

// Searches the settings collection of type 7 of every user for attribute values that equal one of the destinations.
// Values are upper-cased before the comparison, so the destinations passed in must be uppercase.
public class SDReportFindDestinations
{
  private final static String REPORT_TITLE_PREFIX = "FindDests";
  /**
   * Keys are matched by containment after upper-casing, so a key such as "x.42.Attribute.Value"
   * becomes "X.42.ATTRIBUTE.VALUE" and qualifies.
   */
  private final static String ATTR_VALUE_STR = "42.ATTRIBUTE.VALUE";

  private final ArrayList<String> reportList = new ArrayList<String>();
  private final SDAdminTabReports parent;
  private final StatusComponent statusComp;
  private final List<String> destList;

  public SDReportFindDestinations(SDAdminTabReports parent, StatusComponent statusComp, List<SettingsDataContainer> userList, List<String> aDestList)
  {
    this.parent = parent;
    this.statusComp = statusComp;
    this.destList = aDestList;

    // The users are copied into a new Vector before the thread starts, so later changes to the
    // caller's list do not alter the set being scanned.
    final Vector<SettingsDataContainer> destUserVec = new Vector<SettingsDataContainer>();
    destUserVec.addAll(userList);
    new Thread(() -> { parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); runAnalysis(destUserVec); parent.setCursor(Cursor.getDefaultCursor()); }).start();
  }

  private void runAnalysis(Vector<SettingsDataContainer> destUserVec)
  {
    final int scType = 7;

    final long beginMillis = System.currentTimeMillis();
    this.addLineToReport(LR_Utils.getFileNameWithPrefix(REPORT_TITLE_PREFIX));
    addLineToReport("sType=" + scType);

    for (SettingsDataContainer destUser : destUserVec)
    {
      final String user = destUser.getUser();
      final String domain = destUser.getDomain();
      statusComp.setStatusLater("Reading the data of " + user + "/" + domain);
      // Get this data from the site-db
      final boolean uses2017 = destUser.getUses2017Tables();
      // The table label appears only in the per-setting status text; match lines carry the matched
      // destination in its place.
      final String tableStr = (uses2017 ? "2017.x" : "7.x");
      final SettingsCollection sc = (uses2017 ? destUser.getSettingsCollection2017DirectDBCall(scType) : destUser.getSettingsCollectionDirectDBCall(scType));
      final String[] nameA = sc.getSettingNames();
      // A collection with no setting names adds nothing to the report for that user.
      if ((nameA != null) && (nameA.length > 0))
      {
        for (int ii = 0; ii < nameA.length; ii++)
        {
          final SettingsData sd = sc.get(nameA[ii]);
          process2(sd, user, domain, tableStr);
        }
      }
    }

    // print elapsed time in seconds
    final String timeStr = " TOTAL seconds =" + ((System.currentTimeMillis() - beginMillis) / 1000);
    // Inserting at index 1 puts the elapsed time right after the title, so the title, time and
    // sType lines are the three header lines; the division truncates, so 2500 ms gives 2.
    reportList.add(1, timeStr);
    final int hdrLines = 3;
    final String msg = LR_Utils.finish(reportList, hdrLines) + timeStr;
    LogFile2.println(msg);
    // The dialog is built on the event thread, while the report itself was assembled on the worker
    // thread.
    SwingUtilities.invokeLater(() -> { statusComp.clearStatus(); SettingsDataPanel.showListInDialog(parent, msg, "Success", reportList, hdrLines); }); // run on event thread
  }

  private void process2(SettingsData sd, String user, String domain, String tableStr)
  {
    String outputLine = user + "," + domain + "," + tableStr + "," + ((sd == null) ? "no data" : sd.getName());
    statusComp.setStatusLater(outputLine);

    try
    {
      if (sd != null)
      {
        final Properties properties = sd.getProperties(true);
        if (properties != null)
        {
          final Collection<Object> keys = properties.keySet();
          for (Object key : keys)
          {
            // A key that is not a String throws ClassCastException, which the catch below reports,
            // and the remaining keys of that setting are then skipped.
            if (((String) key).toUpperCase().contains(ATTR_VALUE_STR))
            {
              final String value = properties.getProperty((String) key, "");
              for (String destToFind : destList)
              {
                // Only the value is upper-cased, so a value "lax" matches the destination "LAX"
                // but never a destination "lax".
                if (value.toUpperCase().equals(destToFind))
                {
                  // A match line reads like "user1,dom1,settingA,LAX", with no table label.
                  outputLine = user + "," + domain + "," + sd.getName() + "," + destToFind;
                  addLineToReport(outputLine);
                  break; // once we find the user-dest combo we don't care if it happens again.
                }
              }
            }
          }
        } // end processing for properties
      } // end processing of settingsData
    } // end main try
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Each report line is also shown as status text while the scan runs.
   */
  private void addLineToReport(String line)
  {
    statusComp.setStatusLater(line);
    reportList.add(line);
  }
}
