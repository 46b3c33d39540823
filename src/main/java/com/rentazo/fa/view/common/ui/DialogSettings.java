/*
 * Stores and restores a dialog's location and size for each settings key, using settings
 * collection 0 of the master user. get returns a new holder whose isFound flag tells whether a
 * stored entry existed, and otherwise falls back to the given defaults. save writes the four
 * values under the same key names that get reads, and creates the entry on first use.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JDialog;

public class DialogSettings
{
   public boolean isFound = false;
   public Point location = new Point();
   public Dimension size = new Dimension();

   private static final String SETTINGS_X = "location.x";
   private static final String SETTINGS_Y = "location.y";
   private static final String SETTINGS_W = "size.w";
   private static final String SETTINGS_H = "size.h";
   private static final boolean isQuiet = true;

   private DialogSettings()
   {
      // NO OP
   }

   public static DialogSettings get(String settingsKey, Point defaultLocation, Dimension defaultSize)
   {
      DialogSettings dialogSettings = new DialogSettings();
      DataSource userData = UserData.getMasterUser();

      SettingsCollection sc = userData.getSettingsCollection(0);
      SettingsData sd = sc.get(settingsKey);
      if(sd == null)
      {
         // With no stored entry the holder points at the default objects themselves, so null
         // defaults give null fields and isFound stays false.
         dialogSettings.location = defaultLocation;
         dialogSettings.size = defaultSize;
      }
      else
      {
         dialogSettings.isFound = true;
         // Each stored int wins; a missing one falls back to the default, or to 0 when that
         // default is null.
         dialogSettings.location.x = sd.getInt(SETTINGS_X, defaultLocation == null?0:defaultLocation.x);
         dialogSettings.location.y = sd.getInt(SETTINGS_Y, defaultLocation == null?0:defaultLocation.y);
         dialogSettings.size.width = sd.getInt(SETTINGS_W, defaultSize == null?0:defaultSize.width);
         dialogSettings.size.height = sd.getInt(SETTINGS_H, defaultSize == null?0:defaultSize.height);
      }
      return dialogSettings;
   }

   public static void save(String settingsKey, JDialog dlg)
   {
      save(settingsKey, dlg.getLocation(), dlg.getSize());
   }

   public static void save(String settingsKey, Point location, Dimension size)
   {
      DataSource userData = UserData.getMasterUser();

      SettingsCollection sc = userData.getSettingsCollection(0);
      SettingsData sd = sc.get(settingsKey);
      if(sd == null)
      {
         // The first save for a key creates and registers the entry so later get calls find it.
         sd = SettingsData.createSettings(0, settingsKey, isQuiet);
         sc.add(sd);
      }
      sd.putInt(SETTINGS_X, location.x);
      sd.putInt(SETTINGS_Y, location.y);
      sd.putInt(SETTINGS_W, size.width);
      sd.putInt(SETTINGS_H, size.height);

      UserData.getMasterUser().saveSetting(sd);
   }

}
