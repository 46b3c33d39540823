/*
 * Builds a per-user report of the active theme and default font found in each user's type 30
 * settings collection, on a worker thread started by the constructor. For each user, runAnalysis
 * loads the collection once and appends two parts to one report line. The theme part comes from
 * the currentThemeKey property of the #GlobalThemeSettings setting, replaced where possible by the
 * name of a setting that contains that value. The font part comes from the first setting that
 * carries a default font name. Missing data falls back to ",sys_dflt", and the finished list is
 * logged and shown in a dialog on the event thread.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.connection.ServerConstants;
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

public class SDReportFontTheme
{
  private final static String REPORT_TITLE_PREFIX = "ThemeAnalysis";
  /**
   * The leading comma lets the marker be appended directly as a report column.
   */
  private static final String SYS_DFLT = ",sys_dflt";
  private static final String THEME_SNAME = "#GlobalThemeSettings";
  private static final String THEME_KEY = "currentThemeKey";
  private static final String FONT_NAME_KEY = "theme.laf.font.defaultFontName";
  private static final String FONT_STYLE_KEY = "theme.laf.font.defaultFontStyle";
  private static final String FONT_SIZE_KEY = "theme.laf.font.defaultFontSize";

  private final ArrayList<String> reportList = new ArrayList<String>();
  private final SDAdminTabReports parent;
  private final StatusComponent statusComp;

  public SDReportFontTheme(SDAdminTabReports parent, StatusComponent statusComp, List<SettingsDataContainer> userList)
  {
    this.parent = parent;
    this.statusComp = statusComp;

    final Vector<SettingsDataContainer> destUserVec = new Vector<SettingsDataContainer>();
    destUserVec.addAll(userList);
    new Thread(() -> { parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); runAnalysis(destUserVec); parent.setCursor(Cursor.getDefaultCursor()); }).start();
  }

  private void runAnalysis(Vector<SettingsDataContainer> destUserVec)
  {
    final int scType = 30;
    final String sName = THEME_SNAME;

    final long beginMillis = System.currentTimeMillis();
    addLineToReport(LR_Utils.getFileNameWithPrefix(REPORT_TITLE_PREFIX));
    addLineToReport("sType=" + scType + ",sName=" + sName);

    for (SettingsDataContainer destUser : destUserVec)
    {
      final String user = destUser.getUser();
      final String domain = destUser.getDomain();
      // This reading line becomes the start of the user's report row, e.g. "Reading the data of
      // u1/d1,7.x,Theme_Dark,Arial:1:14".
      String reportLine = "Reading the data of " + user + "/" + domain;
      statusComp.setStatusLater(reportLine);
      // Get this data from the site-db
      final boolean uses2017 = destUser.getUses2017Tables();
      final String tableStr = (uses2017 ? ",2017.x" : ",7.x");
      final SettingsCollection sc = (uses2017 ? destUser.getSettingsCollection2017DirectDBCall(scType) : destUser.getSettingsCollectionDirectDBCall(scType));
      reportLine = reportLine + tableStr;
      reportLine = reportLine + getThemeReportLine(sc, THEME_SNAME, THEME_KEY);
      reportLine = reportLine + getThemeReportLine(sc);
      addLineToReport(reportLine);
    }

    // print elapsed time in seconds
    final String timeStr = " TOTAL seconds =" + ((System.currentTimeMillis() - beginMillis) / 1000);
    // Index 1 puts the time after the title, making the title, time and sType/sName lines the
    // three header lines.
    reportList.add(1, timeStr);
    final int hdrLines = 3;
    final String msg = LR_Utils.finish(reportList, hdrLines) + timeStr;
    LogFile2.println(msg);
    SwingUtilities.invokeLater(() -> { statusComp.clearStatus(); SettingsDataPanel.showListInDialog(parent, msg, "Success", reportList, hdrLines); }); // run on event thread
  }

  /**
   * Scans the settings in list order and stops at the first whose properties hold a default font
   * name; style and size come from that same setting. With name "Arial", style "1" and size "14"
   * the result is ",Arial:1:14", and with no such setting it is ",sys_dflt".
   */
  private String getThemeReportLine(SettingsCollection sc)
  {
    String retval = null;
    Object value;
    Properties props;
    final List<SettingsData> sdList = sc.getSettingsList();
    for (SettingsData sd : sdList)
    {
      props = sd.getProperties();
      if (props == null)
      {
        continue;
      }
      value = props.get(FONT_NAME_KEY);
      if (value != null)
      {
        // A setting with a font name may lack style or size. A missing one makes get
        // return null, which is reported as "null".
        retval = "," + value + ":" + props.get(FONT_STYLE_KEY) + ":" + props.get(FONT_SIZE_KEY);
        break;
      }
    }
    if (retval == null)
    {
      retval = SYS_DFLT;
    }
    return retval;
  }

  /**
   * Produces the theme column: ",sys_dflt" when the named setting is absent, ",System Default"
   * after logging when it has a nonzero error code, an empty string when it has no properties, and
   * otherwise the matching setting name or "key=value".
   */
  private static String getThemeReportLine(SettingsCollection sc, String sNameText, String keyText)
  {
    final SettingsData sd = sc.get(sNameText);
    String retval = "";
    if (sd == null)
    {
      retval += SYS_DFLT;
    }
    else
    {
      final int errorCode = sd.getErrorCode();
      if (errorCode != 0)
      {
        final String errorName = ServerConstants.getNameOfError(errorCode);
        final String msg = "errorCode=" + errorCode + ", " + errorName;
        LogFile2.println(msg);
        retval += ",System Default";
      }
      else
      {
        final Properties props = sd.getProperties();
        if (props != null)
        {
          // The key may be absent. A null value is not searched for, as contains would throw.
          final String value = props.getProperty(keyText);
          final String sName = (value == null ? null : searchSettingsCollectionForSettingsNameContaining(sc, value));
          if (sName == null)
          {
            // Reached when the key is absent or no setting name contains its value, giving e.g.
            // ",currentThemeKey=Dark" or ",currentThemeKey=null".
            retval += "," + keyText + "=" + value;
          }
          else
          {
            retval += "," + sName;
          }
        }
      }
    }
    return retval;
  }

  /**
   * Returns the first setting name in list order that contains the given text, or null when none
   * does. The match is case-sensitive and can be the #GlobalThemeSettings name itself if that name
   * contains the text; "Dark" would match "Theme_Dark".
   */
  private static String searchSettingsCollectionForSettingsNameContaining(SettingsCollection sc, String partialSName)
  {
    String sName, retval = null;
    final List<SettingsData> sdList = sc.getSettingsList();
    for (SettingsData sd : sdList)
    {
      sName = sd.getSettingsName();
      if (sName.contains(partialSName))
      {
        retval = sName;
        break;
      }
    }
    return retval;
  }

  private void addLineToReport(String line)
  {
    statusComp.setStatusLater(line);
    reportList.add(line);
  }
}
