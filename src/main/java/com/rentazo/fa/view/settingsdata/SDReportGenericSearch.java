package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataUtil;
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

// This class can process any SettingsCollection.  And the search string can be of any length.
public class SDReportGenericSearch
{
  private final String reportTitlePrefix;
  private final ArrayList<String> reportList = new ArrayList<String>();
  private final SDAdminTabReports parent;
  private final StatusComponent statusComp;
  private final int scType;
  private final String searchStr;
  private final String valueSrchStr;

  public SDReportGenericSearch(SDAdminTabReports parent, StatusComponent statusComp, List<SettingsDataContainer> userList, int aScType, String aSearchStr, String aValueSrchStr)
  {
    this.parent = parent;
    this.statusComp = statusComp;
    this.scType = aScType;
    // A null search string throws here, on the caller's thread, before any thread starts.
    this.searchStr = aSearchStr.toLowerCase().trim(); // case is ignored
    this.valueSrchStr = aValueSrchStr.toLowerCase().trim();
    // Uses the untrimmed value, so a value of only spaces still titles the report KeyValueSearch,
    // even though valueSrchStr is then "".
    reportTitlePrefix = (aValueSrchStr.isEmpty() ? "GenericSearch" : "KeyValueSearch");
    final Vector<SettingsDataContainer> destUserVec = new Vector<SettingsDataContainer>();
    destUserVec.addAll(userList);
    new Thread(() -> { parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); runAnalysis(destUserVec); parent.setCursor(Cursor.getDefaultCursor()); }).start();
  }

  private void runAnalysis(Vector<SettingsDataContainer> destUserVec)
  {
    final long beginMillis = System.currentTimeMillis();
    addLineToReport(LR_Utils.getFileNameWithPrefix(reportTitlePrefix));
    addLineToReport("sType=" + scType + " (" + SettingsDataUtil.getSettingsCollectionNameFromType(scType) + ")");

    for (SettingsDataContainer destUser : destUserVec)
    {
      final String user = destUser.getUser();
      final String domain = destUser.getDomain();
      String line = "Reading the data of " + user + "/" + domain + " - searchStr=" + searchStr;
      if (!valueSrchStr.isEmpty())
      {
        line += ", valueSrchStr=" + valueSrchStr;
      }
      // Unlike the other reports, each user's "Reading" line goes into the report itself, not only
      // into the status.
      addLineToReport(line);
      // Get this data from the site-db
      final boolean uses2017 = destUser.getUses2017Tables();
      final String use2017Str = uses2017 ? "2017.x" : "7.x";
      final SettingsCollection sc = (uses2017 ? destUser.getSettingsCollection2017DirectDBCall(scType) : destUser.getSettingsCollectionDirectDBCall(scType));
      final String[] nameA = sc.getSettingNames();
      if ((nameA != null) && (nameA.length > 0))
      {
        for (int ii = 0; ii < nameA.length; ii++)
        {
          final SettingsData sd = sc.get(nameA[ii]);
          process2(sd, user, domain, use2017Str);
        }
      }
    }

    // print elapsed time in seconds
    final String timeStr = " TOTAL seconds =" + ((System.currentTimeMillis() - beginMillis) / 1000);
    reportList.add(1, timeStr);
    // Four lines come before the first result: title, time, sType and the first user's "Reading"
    // line.
    final int hdrLines = 4;
    final String msg = LR_Utils.finish(reportList, hdrLines) + timeStr;
    LogFile2.println(msg);
    SwingUtilities.invokeLater(() -> { statusComp.clearStatus(); SettingsDataPanel.showListInDialog(parent, msg, "Success", reportList, hdrLines); }); // run on event thread
  }

  private void process2(SettingsData sd, String user, String domain, String use2017Str)
  {
    // A null setting only updates the status and adds nothing to the report.
    String outputLine = user + "," + domain + "," + use2017Str + "," + ((sd == null) ? "no data" : sd.getName());
    statusComp.setStatusLater(outputLine);

    try
    {
      // what we want to do is search the name in the normal standard way
      // and then the key and value in that standard way
      // if there is only a name that is enough for a report line
      // if there is a key and value print that line if both match
      if (sd != null)
      {
        final String sdName = sd.getName();
        if ((sdName != null) && (SettingsDataPanel.compareStrings(sdName, searchStr)))
        {
          // A name match gives a line with empty key and value, for example "user,domain,name,=".
          this.addLineToReport(user, domain, sdName, "", "");
        }
        // we can just check for keys. if the key is there we know there will be a value.
        final Properties props = sd.getProperties();
        if (props != null)
        {
          String value;
          final Set<Object> keys = props.keySet();
          for (Object key : keys)
          {
            // Keys come from the same Properties table, which holds no null values, so get never
            // returns null here.
            value = props.get(key).toString();
            // if the key is there we want to check it.
            // if valueSrchStr is blank that always matches.
            if (SettingsDataPanel.compareStrings(key.toString(), searchStr) && SettingsDataPanel.compareStrings(value, valueSrchStr))
            {
              // One line per matching key. A setting whose name and keys both match adds several
              // lines.
              this.addLineToReport(user, domain, sdName, key.toString(), value);
            }
          }
        } // end processing for properties
      } // end processing of sd
    } // end main try
    catch (Exception ex)
    {
      // Logs the failure and leaves the loop in runAnalysis to continue with the next setting.
      LogFile2.printStackTrace(ex);
    }
  }

  private void addLineToReport(String user, String domain, String sdName, String key, String value)
  {
    final String outputLine = user + "," + domain + "," + sdName + "," + key + "=" + value;
    addLineToReport(outputLine);
  }

  private void addLineToReport(String line)
  {
    statusComp.setStatusLater(line);
    reportList.add(line);
  }
}
