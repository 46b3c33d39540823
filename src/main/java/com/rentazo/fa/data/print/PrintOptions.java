package com.rentazo.fa.data.print;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load and save print options.  Options includes page orientation, page
 * x, page y, page width and page height.  Options are kept in the
 * master user's settings.
 */
public class PrintOptions
{
  private static Logger logger = LoggerFactory.getLogger(PrintOptions.class);

  protected final static int PAGE_LAYOUT = 0;
  protected final static String PRINT_OPTION = "PrintOptions";
  protected final static String PAGE_X = "PageX";
  protected final static String PAGE_Y = "PageY";
  protected final static String PAGE_WIDTH = "PageWidth";
  protected final static String PAGE_HEIGHT = "PageHeight";
  protected final static String PAGE_ORIENTATION = "PageOrientation";

  /**
   * Retrieve the page format from the user settings, or null if none
   * is stored or it cannot be read
   */
  public static PageFormat loadPageFormat()
  {
    PageFormat pf = new PageFormat();

    try
    {
      // A missing or empty PageX is taken to mean no page format was ever saved, so the other four
      // options are not read.
      String x_str = loadOption(PAGE_X);
      if ((x_str == null) || (x_str.length() <= 0))
      {
        return null;
      }
      String y_str = loadOption(PAGE_Y);
      String width_str = loadOption(PAGE_WIDTH);
      String height_str = loadOption(PAGE_HEIGHT);
      String orient = loadOption(PAGE_ORIENTATION);

      // An empty or missing orientation, or any number that fails to parse, throws here and ends
      // in the catch, so a partly stored format loads as null.
      Integer orientation = Integer.valueOf(orient);
      pf.setOrientation(orientation.intValue());

      Double x = Double.valueOf(x_str);
      Double y = Double.valueOf(y_str);
      Double width = Double.valueOf(width_str);
      Double height = Double.valueOf(height_str);

      // getPaper returns a copy, so the changed Paper has to be set back on the PageFormat below.
      Paper paper = pf.getPaper();
      paper.setImageableArea(x.doubleValue(), y.doubleValue(), width.doubleValue(), height.doubleValue());
      pf.setPaper(paper);
      return pf;
    }
    catch (Exception e)
    {
      // unreadable options: fall back to no stored page format
    }
    return null;
  }

  /**
   * Method to load a single print option by name.  Returns an empty
   * string if the option is not there.
   */
  public static String loadOption(String key)
  {
    // The empty string is the "not stored" value that loadPageFormat checks for.
    String value = "";
    try
    {
      DataSource userData = UserData.getMasterUser();
      // Index 0 is the same collection that savePageFormat reaches through PAGE_LAYOUT.
      SettingsCollection setColl = userData.getSettingsCollection(0);
      SettingsData settings = setColl.get(PRINT_OPTION);
      if ((settings != null) && (settings.get(key) != null))
      {
        value = settings.get(key);
      }
      return value;
    }
    catch (Exception e)
    {
      // Any failure reading the settings is logged and reported the same way as an absent option.
      logger.error("[PRINT ERROR] Cannot load print options");
      return "";
    }
  }

  /**
   * Save the page format to the user settings
   */
  public static void savePageFormat(PageFormat pf)
  {
    // All five options go into one settings entry named PrintOptions, which loadOption later reads
    // key by key.
    Map<String, String> hash = getOptions(pf);
    DataSource userData = UserData.getMasterUser();
    SettingsData sd = new SettingsData(PAGE_LAYOUT, PRINT_OPTION);
    for (Map.Entry<String, String> entry : hash.entrySet())
    {
      sd.put(entry.getKey(), entry.getValue());
    }
    userData.saveSetting(sd);

    // After saving, the entry is also added to the in-memory collection, so the next loadOption
    // sees it without a reload.
    SettingsCollection sc = userData.getSettingsCollection(PAGE_LAYOUT);
    sc.add(sd);

  }

  /**
   * Get the options from the page format
   */
  protected static Map<String, String> getOptions(PageFormat pf)
  {
    Map<String, String> hash = new Hashtable<String, String>();
    Paper paper = pf.getPaper();
    // Double.toString output parses back with Double.valueOf to the same value, e.g. 72.0 is
    // stored as "72.0".
    String x = Double.toString(paper.getImageableX());
    String y = Double.toString(paper.getImageableY());
    String width = Double.toString(paper.getImageableWidth());
    String height = Double.toString(paper.getImageableHeight());

    hash.put(PAGE_X, x);
    hash.put(PAGE_Y, y);
    hash.put(PAGE_WIDTH, width);
    hash.put(PAGE_HEIGHT, height);

    String orient = Integer.toString(pf.getOrientation());
    hash.put(PAGE_ORIENTATION, orient);
    return hash;
  }

}
