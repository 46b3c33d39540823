package com.rentazo.fa.view.laf;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.util.StringComparator;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * a cache of all the themes for an XT user: the current theme, the list of
 * saved themes, functions to manage the contents of that cache, etc.
 * 
 * themes are loaded from the master user on first use and persisted back to
 * the master user when saved.
 */
public class LAFThemeCache implements LAFConstants {
   
   /*
    * shared data: cache of the themes, the current theme
    */
   
   /**
    * true if the shared themes cache has been loaded
    */
   private static final AtomicBoolean themesLoaded = new AtomicBoolean(false);
   
   /**
    * Guards themesList and themesMap together, so every replacement of one replaces the other
    * under the same lock. Readers copy references while holding it and clone only after releasing
    * it.
    */
   private static final Object themesListLock = new Object(); 
   
   /**
    * single list that saves themes: empty before the theme cache is loaded,
    * afterwards it contains the user's theme cache 
    */
   private static final List<LAFTheme> themesList = new ArrayList<LAFTheme>();
   
   /**
    * hash table of themes, for quicker indexing, needs to be kept in sync
    * with the themes list
    */
   private static final HashMap<String, LAFTheme> themesMap = new HashMap<String, LAFTheme>();
   
   /**
    * key of the current theme
    */
   private static String currentThemeKey = null;
   
   /**
    * holds the current theme
    */
   private static LAFTheme currentTheme = null;
   
   /*
    * public theme cache methods
    */
   
   /**
    * gets a list of LAFThemes stored in the cache: this is a copy of the items 
    * in the cache, so changes to the list of LAFTheme instances returned by
    * this method will not affect items in the cache
    *   
    * @return copy of the theme list
    */
   public static List<LAFTheme> getThemeList() {
      return cloneThemeList();
   }
   
   /**
    * gets a Vector of LAFThemes stored in the cache: same deal as getThemeList(),
    * as this also is a copy of the contents of the cache
    * 
    * @return copy of the theme list as a Vector
    */
   public static Vector<LAFTheme> getThemeVector() {
      return cloneThemeVector();
   }
   
   /**
    * saves the passed theme and list of themes into the shared user settings data
    * 
    * @param currentTheme current theme, if any
    * @param list list of themes that replaces the cached themes
    */
   public static void saveThemeSettings(LAFTheme currentTheme, List<LAFTheme> list) {
      saveThemeSettingsPrivate(currentTheme, list);
      
      // re-apply the current theme from the updated cache
      getCurrentTheme(); 
   }
   
   /**
    * gets the current theme: if no current theme has been set, a default
    * theme is returned
    * 
    * @return current theme, or the default theme for the platform 
    */
   public static LAFTheme getCurrentTheme() {
      // make sure the theme cache is loaded before using it
      checkThemesLoaded();

      String key = currentThemeKey;
      // Null when nothing was stored, when the stored key was not found, or after a save without a
      // current theme.
      if (key == null) {
         // set default theme based on platform, as no user value to base upon
         if (LookAndFeelUtil.isUnix()) {
            // On Unix the default is Nimbus, because "theme.system" is never put in the list
            // there.
            key = "theme.default.NimbusDefault";
         } else {
            key = "theme.system";
         }
      }
      // Returns the shared cached instance, not a clone. saveTheme's identity test depends on
      // this. If the key is absent this is null, and setCurrentThemeTransient then leaves the
      // previous fonts and colors in place.
      currentTheme = getThemePrivate(key, false);
      
      setCurrentThemeTransient(currentTheme);
      return currentTheme;
   }
   
   /**
    * sets the internal structures that persist until next XT application launch
    * so that theme font and color data is persisted -- this method is useful 
    * for updating the fonts/colors in order entry OrderControl instances, for
    * example
    * 
    * @param theme
    */
   public static void setCurrentThemeTransient(LAFTheme theme) {
      if (theme != null) {
         currentThemeKey = theme.getKey();
         currentTheme = theme;
         // set font defaults for SettingsData
         Font f = theme.getThemeFont();
         // Pushes the font into static defaults, so fonts follow the theme even where the theme
         // object is not consulted.
         SettingsData.setThemeFont(f, theme.isAlwaysUseThemeFont());
         OrderEntryDefaults.setThemeFont(f, theme.isAlwaysUseThemeFont());

         // set order colors in the user
         LAFOrderColors oc = theme.getOrderColors();
         oc.saveToOEColorDefaults();
      }
   }

   /**
    * gets the LAF theme associated with the passed key.  this method will return null 
    * if the passed key does not reference an existing LAF theme
    * 
    * @param themeKey key for which LAFTheme will be returned
    * 
    * @return the cached LAF theme, or null if a LAF theme was not found
    */
   public static LAFTheme getTheme(String themeKey) {
      return getThemePrivate(themeKey, false);
   }
   
   /**
    * gets a ThemeSortComparator
    * 
    * @return comparator that can be used to sort themes: a new instance is created 
    *         by each call
    */
   public static Comparator getThemeSortComparator() {
      return new LAFThemeSortComparator();
   }
   
   /**
    * saves down the settings for the passed theme
    * 
    * @param updatedTheme
    */
   public static void saveTheme(LAFTheme updatedTheme) {
      // equals() spots an edited copy of the current theme. The identity test below skips the swap
      // when the caller passed the cached instance itself.
      boolean wasCurrent = updatedTheme.equals(currentTheme);

      // save the theme; if it is an updated copy of the current theme, the
      // cached current theme is replaced by the passed object
      if (saveThemePrivate(updatedTheme) && wasCurrent && currentTheme != updatedTheme) {
         // saveThemePrivate returns false for example themes or when there is no master user. In
         // those cases the cached current theme stays the old object.
         synchronized (themesListLock) {
            // update the cached theme to the passed object
            String key = updatedTheme.getKey();
            themesMap.put(key, updatedTheme);
            // indexOf uses equals(). Swapping at the same index keeps the theme's place in the
            // list order.
            int index = themesList.indexOf(currentTheme);
            if (index != -1) {
               themesList.remove(index);
               themesList.add(index, updatedTheme);
            }
         }
         // passed instance must be the current theme, so set it as such
         setCurrentThemeTransient(updatedTheme);
      }
   }
   
   /*
    * internal theme cache operations
    */
   
   /**
    * gets the passed theme: if the theme has not yet been loaded, it is 
    * loaded before this method returns an answer
    * 
    * @param key key for which theme will be found (if it exists)
    * @param makeClone if true, the returned LAFTheme will be a clone
    * @return the LAFTheme with the passed key, or null if no such LAFTheme exists
    */
   private static LAFTheme getThemePrivate(String key, boolean makeClone) {
      checkThemesLoaded();

      LAFTheme retval = null;
      synchronized (themesListLock) {
         // The lookup is a map get under the lock. Cloning happens outside it.
         retval = themesMap.get(key);
      }
      if (retval != null && makeClone) {
         retval = (LAFTheme)retval.clone();
      }
      return retval;
   }
   
   /**
    * clones the contents of the shared themes list, returns the cloned list
    * 
    * @return non-null list with clones of the items in the theme cache
    */
   private static ArrayList<LAFTheme> cloneThemeList() {
      checkThemesLoaded();

      ArrayList<LAFTheme> items = new ArrayList<LAFTheme>();
      synchronized (themesListLock) {
         // Holds only references under the lock. The clone() calls run outside it. Order matches
         // the cache: sorted after a load, the caller's order after saveThemeSettings.
         items.addAll(themesList);
      }
      ArrayList<LAFTheme> retval = new ArrayList<LAFTheme>();
      
      for (LAFTheme item : items) {
         LAFTheme clone = (LAFTheme)item.clone();
         retval.add(clone);
      }
      return retval;
   }

   /**
    * clones the contents of the shared themes list, returns the cloned list as a Vector
    * 
    * @return non-null list with clones of the items in the theme cache encapsulated in a Vector
    */
   private static Vector<LAFTheme> cloneThemeVector() {
      checkThemesLoaded();

      ArrayList<LAFTheme> items = new ArrayList<LAFTheme>();
      synchronized (themesListLock) {
         items.addAll(themesList);
      }
      Vector<LAFTheme> retval = new Vector<LAFTheme>();
      
      for (LAFTheme item : items) {
         LAFTheme clone = (LAFTheme)item.clone();
         retval.add(clone);
      }
      return retval;
   }
   
   /**
    * ensures that themes have been read in from the master user
    */
   private static void checkThemesLoaded() {
      // This check holds no lock, so concurrent first callers may each run a full load. The
      // compareAndSet below keeps only one result.
      if (themesLoaded.get()) {
         return;
      }
      loadThemeSettingsPrivate();
   }
   
   /**
    * loads theme settings from the XT master user
    */
   private static void loadThemeSettingsPrivate() {
      ArrayList<LAFTheme> themeList = new ArrayList<LAFTheme>();

      // the "System" theme is only offered on non-Unix platforms
      if (!LookAndFeelUtil.isUnix()) {
         // "theme.system" is only offered on non-Unix platforms.
         LAFTheme theme = LAFThemeFactory.getPredefinedTheme("theme.system");
         themeList.add(theme);
      }

      // included default-generated themes
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.NimbusDefault"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.rentazo"));
      if (LookAndFeelUtil.isMorganMarketsLAF()) {
         themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.JPMorganMarkets"));
      }
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.Black"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.Charcoal"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.Gray"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.Mocha"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.Khaki"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.AquaMist"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.Seafoam"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.Sand"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.SandAndSea"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.TerraCotta"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.Pesto"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.Glacier"));
      themeList.add(LAFThemeFactory.getPredefinedTheme("theme.default.BlueDusk"));

      // load themes from the master user
      SettingsData globalSettings = null;
      DataSource master = UserData.getMasterUser();
      if (master != null) {
         // Collection 30 is the same one that saving and deleteTheme use.
         SettingsCollection sc = master.getSettingsCollection(30);
         Enumeration<SettingsData> e = sc.elements();
         while (e.hasMoreElements()) {
            SettingsData set = e.nextElement();
            if (set == null) continue;
            // prefix for the stored value names; empty since each theme is 
            // stored in its own SettingsData
            String magicSequence = "";
            
            // current theme is stored in the global settings object
            if ("#GlobalThemeSettings".equalsIgnoreCase(set.getName())) {
               // Read into currentThemeKey only if this load installs its list. The value is
               // checked against the loaded map before it is used.
               globalSettings = set;
               continue;
            }

            LAFTheme theme = LAFThemeFactory.loadTheme(magicSequence, set);
            
            if (theme != null) {
               // a stored system theme replaces the one already in the list
               if (themeList.contains(theme) && theme.isSystemLookAndFeel()) {
                  themeList.remove(theme);
               }
               themeList.add(theme);
            }
         }
      }

      // system themes first, then example themes, then by name
      Collections.sort(themeList, new LAFThemeSortComparator());

      // set the shared themes list unless another caller has loaded it meanwhile
      synchronized (themesListLock) {
         // The loading step builds its list without holding the lock, so two first callers can
         // both get this far. Only the first one here installs its list. The installed list is
         // also kept if saveThemeSettingsPrivate already filled the cache, so a saved list is
         // never overwritten by an older load.
         if (themesLoaded.compareAndSet(false, true)) {
            // set the shared themes list
            themesList.clear();
            themesList.addAll(themeList);
            themesMap.clear();
            for (LAFTheme theme : themesList) {
               themesMap.put(theme.getKey(), theme);
            }
            loadGlobalThemeSettings("", globalSettings);
            themesLoaded.set(true);
         }
         // maintain cache consistency by ensuring that the currentThemeKey 
         // refers to a theme in the map
         if (currentThemeKey != null) {
            // A stored current key with no matching theme is dropped. getCurrentTheme then falls
            // back to the platform default.
            if (!themesMap.containsKey(currentThemeKey)) {
               currentThemeKey = null;
            }
         }
      }
   }
   
   /**
    * saves a copy of the passed themes to the theme cache, replacing the items in 
    * the theme cache with the items passed by the caller
    * 
    * this method is called by saveThemeSettings() to update the theme cache and 
    * persist the passed themes
    * 
    * @param saveCurrentTheme current theme, if any
    * @param themeListToSave list of themes to save; nothing is done if null
    */
   private static void saveThemeSettingsPrivate(LAFTheme saveCurrentTheme, List<LAFTheme> themeListToSave) {
      // prefix for the stored value names; empty since each theme is stored 
      // in its own SettingsData
      String magicSequence = "";
      
      // if passed null list
      if (themeListToSave == null) {
         // Returning here leaves the cache and current key untouched.
         return;
      }
      
      // can't save if no persistence provider provided
      DataSource master = UserData.getMasterUser();
      if (master == null) {
         return;
      }

      // Each theme is cloned, so later edits to the caller's objects do not reach the cache. The
      // same clones are written to storage.
      ArrayList<LAFTheme> cloneList = new ArrayList<LAFTheme>(themeListToSave);
      // detach from the caller's list by cloning each theme
      {
         ArrayList<LAFTheme> copy = cloneList;
         cloneList = new ArrayList<LAFTheme>();
         for (LAFTheme e : copy) {
            LAFTheme clone = (LAFTheme)e.clone();
            cloneList.add(clone);
         }
      }
      
      String keyOfCurrentTheme = null;
      if (saveCurrentTheme != null) {
         keyOfCurrentTheme = saveCurrentTheme.getKey();
      }
      synchronized (themesListLock) {
         // always replace the list of themes when saving themes
         themesList.clear();
         themesList.addAll(cloneList);
         // and set the themesMap
         themesMap.clear();
         for (LAFTheme each : themesList) {
            themesMap.put(each.getKey(), each);
         }
         // make sure the current theme key isn't set to a key that's not in the 
         // list of themes being persisted
         if (themesMap.containsKey(keyOfCurrentTheme)) {
            currentThemeKey = keyOfCurrentTheme;
         } else {
            // Also reached when saveCurrentTheme is null, because containsKey(null) finds no theme
            // key.
            currentThemeKey = null;
         }
         // Marks the cache loaded, so a later checkThemesLoaded does not reload from the master
         // user and replace the list just saved.
         themesLoaded.set(true);
      }
   
      // delete the stored themes before saving the new list
      SettingsCollection sc = master.getSettingsCollection(30);
      Enumeration<SettingsData> e = sc.elements();
      while (e.hasMoreElements()) {
         SettingsData set = e.nextElement();
         if (set == null) continue;
         // Removes every stored record, including the previous "#GlobalThemeSettings" entry.
         // Everything is rewritten below.
         master.deleteSetting(set);
      }
      // remove everything from this collection, as we'll be removing everything
      sc.removeAll();

      for (LAFTheme theme : cloneList) {
         // Example themes are skipped by saveThemePrivate and so are never stored.
         saveThemePrivate(theme);
      }
      
      // Written last, after currentThemeKey was updated under the lock. With a null key the record
      // is saved empty, and a later load reads the key back as null.
      SettingsData settings = new SettingsData(30, "#GlobalThemeSettings", true);
      saveGlobalThemeSettings(magicSequence, settings);
      // save the settings 
      master.saveSetting(settings);
   }
   
   /**
    * loads global theme settings from the passed SettingsData
    * 
    * @param magicSequence prefix for the names of the stored values
    * @param settings source data object from which stored values are read
    * @return true if the passed settings are the global theme settings, false otherwise 
    */
   private static boolean loadGlobalThemeSettings(String magicSequence, SettingsData settings) {
      boolean retval = false;
      if (settings != null && "#GlobalThemeSettings".equalsIgnoreCase(settings.getName())) {
         retval = true;
         
         // Overwrites any earlier value. If nothing is stored under the name, the field becomes
         // null.
         currentThemeKey = settings.get(magicSequence + "currentThemeKey", null);
      }
      return retval;
   }
   
   /**
    * saves global theme settings to the passed SettingsData
    *
    * @param magicSequence prefix for the names of the stored values
    * @param settings destination data object into which stored values are written
    */
   private static void saveGlobalThemeSettings(String magicSequence, SettingsData settings) {
      if (currentThemeKey != null) {
          settings.put(magicSequence + "currentThemeKey", currentThemeKey);

          // mark the migrations as complete
          settings.putBoolean(magicSequence + "migrateCompleteKey", true);
          // The migration flags are written only together with a current key.
          settings.putBoolean(magicSequence + "migrateLaunchbarCompleteKey", true);
       }
   }

   /**
    * saves only the passed theme -- no global user settings, etc., are saved
    * using this method
    *
    * @param theme object containing existing theme configurations
    * 
    * @return true if the theme was actually saved, false if it was not
    */
   private static boolean saveThemePrivate(LAFTheme theme) {
      // prefix for the stored value names; empty since each theme is stored 
      // in its own SettingsData
      String magicSequence = "";
      
      // don't save example themes
      if (theme == null || theme.isExampleTheme()) {
         return false;
      }
      // can't save if no persistence provider provided
      DataSource master = UserData.getMasterUser();
      if (master == null) {
         return false;
      }

      // Expects a non-null display name, since its length is taken below.
      String themeName = theme.getDisplayName();
      String themeKey = theme.getKey();

      // remove any stored copy of this theme first
      deleteTheme(themeKey);
      // Stored name example: display name "Ocean" with key "user.1" gives "Ocean (#user.1)". A
      // 40-character name keeps only its first 32 characters before the key is appended.
      String tn = themeName;
      // don't allow saved theme names longer than 32 chars
      if (tn.length() > 32) {
         tn = tn.substring(0, 32);
      }
      // append the theme key to the saved theme name
      String cleanThemeName = tn + " (#" + themeKey + ")";
      // This name is only a label. deleteTheme matches on the stored "theme.general.key" value
      // instead.
      SettingsData settings = new SettingsData(30, cleanThemeName, true);
      
      theme.saveTo(magicSequence, settings);
      
      // save the settings 
      master.saveSetting(settings);

      return true;
   }
   
   /**
    * deletes this theme from the persistence mechanism
    * 
    * @param themeKey key of theme to be deleted
    */
   public static void deleteTheme(String themeKey) {
      if (themeKey == null) {
         return;
      }
      DataSource master = UserData.getMasterUser();
      if (master == null) return;
      String magicSequence = "";

      SettingsCollection sc = master.getSettingsCollection(30);
      // search the collection until a theme is found that has the same key
      Enumeration<SettingsData> e = sc.elements();
      while (e.hasMoreElements()) {
         SettingsData set = e.nextElement();
         if (set == null) {
            continue;
         }
         String thisKey = set.get(magicSequence + "theme.general.key", null);
         // Matching ignores case, and an empty stored key never matches. The break means only the
         // first matching record is deleted.
         if (thisKey != null && thisKey.length() > 0 && thisKey.equalsIgnoreCase(themeKey)) {
            master.deleteSetting(set);
            break;
         }
      }
   }
   
   /*
    * private classes
    */
   
   /**
    * LAFThemeSortComparator sorts system themes first, then example themes,
    * then by display name
    */
   private static class LAFThemeSortComparator extends StringComparator {

      /**
       * returns an int indicating which of the two items sorts first
       * 
       * @param firstRef
       * @param secondRef
       * @return lower number if first item sorts first, or higher number if second item sorts first
       */
      @Override
      public int compare(Object firstRef, Object secondRef) {
         // if first item is null
         if (firstRef == null) {
            // Nulls sort before any theme.
            return secondRef == null ? 0 /*both null*/ : -1 /*lhs null, rhs not*/;
         } else if (secondRef == null) {
            // lhs not null, but rhs is null
            return +1;
         }

         boolean firstIsExample = false;
         boolean secondIsExample = false;
         
         boolean firstIsSystem = false;
         boolean secondIsSystem = false;
         
         String firstThemeName = null;
         String secondThemeName = null;
         // get the theme names to compare
         if (firstRef instanceof LAFTheme) {
            // Objects that are not LAFTheme get a null name and count as neither system nor
            // example.
            firstThemeName = ((LAFTheme)firstRef).getDisplayName();
            firstIsExample = ((LAFTheme)firstRef).isExampleTheme();
            firstIsSystem = ((LAFTheme)firstRef).isSystemLookAndFeel();
         }
         if (secondRef instanceof LAFTheme) {
            secondThemeName = ((LAFTheme)secondRef).getDisplayName();
            secondIsExample = ((LAFTheme)secondRef).isExampleTheme();
            secondIsSystem = ((LAFTheme)secondRef).isSystemLookAndFeel();
         }

         // ordering is two-part: system is first, then example
         if (firstIsSystem != secondIsSystem) {
            // System themes sort first. Next come example themes, then all others, and each group
            // is ordered by display name.
            return firstIsSystem ? -1 : +1;
         }
         if (firstIsExample != secondIsExample) {
            return firstIsExample ? -1 : +1;
         }

         // otherwise, compare by name
         return super.compare(firstThemeName, secondThemeName);
      }
   }
}
