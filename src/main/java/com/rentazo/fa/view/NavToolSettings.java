/*
 * Lazily created singleton that loads per-layout Navigator tool settings from the master user's
 * "NavToolBarSettings" data and decides which menu features each layout enables. initSettings maps
 * every NAMES constant to a NavToolSetting, read from keys "<layoutID>.<flag>" or defaulted to all
 * false, and also builds a GeneralSetting. getEnabledFeatures reloads the settings and rebuilds
 * the fixed feature list while the dirty flag is set, which is true at first and after
 * setSettingsDirty. It then filters that list through isEnabled.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.menufeature.AnalyzeMenuFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NavToolSettings {
  /**
   * Each constant carries the key prefix for its stored flags; for example, chart reads
   * "chartSettings.enabled".
   */
  public static enum NAMES {
    marketData_quotes("marketDataSettings"),
    account_tm("accountSettings"),
    rFilter("rFilterSettings"),
    chart("chartSettings"),
    montage("montageSettings");

    private String id;

    private NAMES(String id) {
      this.id = id;
    }

    public String getLayoutID() {
      return this.id;
    }
  }

  /**
   * Prefix for the general keys, as in "generalSettings.showDelay".
   */
  public final String GENERAL_SETTING_LAYOUT_ID = "generalSettings";

  protected List<MenuFeature> menuFeatures;
  /**
   * Starts true, so the first getEnabledFeatures call reloads settings even though the constructor
   * already loaded them.
   */
  private boolean dirty = true;
  protected ConcurrentHashMap<NAMES, NavToolTipSetting> settings;
  protected GeneralSetting generalSetting;

  /**
   * The JVM initializes the holder class on the first getInstance call, which gives one lazily
   * created instance without explicit locking.
   */
  private static final class LazyInitializationHolder {
    private final static NavToolSettings settings = new NavToolSettings();
  }

  public static NavToolSettings getInstance() {
    return LazyInitializationHolder.settings;
  }

  private NavToolSettings() {
    initSettings();
  }

  /**
   * The cast holds for every value initSettings stores; the result is null when the map is empty
   * because no settings collection was found.
   */
  public NavToolSetting getNavToolSetting(NAMES settingName) {
    return (NavToolSetting) this.settings.get(settingName);
  }

  public GeneralSetting getGeneralSetting() {
    return this.generalSetting;
  }

  public ConcurrentHashMap<NAMES, NavToolTipSetting> getSettings() {
    return this.settings;
  }

  public void setSettingsDirty() {
    this.dirty = true;
  }

  private void initSettings() {
    settings = new ConcurrentHashMap<NavToolSettings.NAMES, NavToolTipSetting>();

    SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
    // With no collection, the map stays empty and generalSetting keeps its previous value, which
    // is null on the first load.
    if (setColl != null) {
      SettingsData settingsData = setColl.get("NavToolBarSettings");
      if (settingsData != null) {
        for (NAMES name : NAMES.values()) {
          settings.put(name, loadSetting(name, settingsData));
        }

        // The general setting is only replaced when stored data exists; otherwise the earlier
        // object is kept, or a default is created below if there is none.
        generalSetting = loadGeneralSetting(settingsData);
      } else {
        for (NAMES name : NAMES.values()) {
          settings.put(name, new NavToolSetting(name.getLayoutID()));
        }
      }

      if (generalSetting == null) {
        generalSetting = new GeneralSetting(GENERAL_SETTING_LAYOUT_ID);
      }
    }
  }

  private GeneralSetting loadGeneralSetting(SettingsData settingsData) {
    GeneralSetting gs = new GeneralSetting(GENERAL_SETTING_LAYOUT_ID);
    String id = gs.getLayoutID();

    // Missing keys fall back to false and 0.
    gs.enabled.setBool(settingsData.getBoolean(id + ".enabled", false));
    gs.showDelay.setIngteger(settingsData.getInt(id + ".showDelay", 0));

    return gs;
  }

  private NavToolTipSetting loadSetting(NAMES name, SettingsData settingsData) {
    NavToolSetting settings = new NavToolSetting(name.getLayoutID());
    String id = settings.getLayoutID();

    // Each flag is read from "<layoutID>.<flag>"; for montage, "montageSettings.news" sets news.
    settings.enabled.setBool(settingsData.getBoolean(id + ".enabled", false));
    settings.alert.setBool(settingsData.getBoolean(id + ".alert", false));
    settings.analyze.setBool(settingsData.getBoolean(id + ".analyze", false));
    settings.marketInformation.setBool(settingsData.getBoolean(id + ".marketInformation", false));
    settings.news.setBool(settingsData.getBoolean(id + ".news", false));
    settings.chart.setBool(settingsData.getBoolean(id + ".chart", false));
    settings.reverseFilter.setBool(settingsData.getBoolean(id + ".reverseFilter", false));
    settings.showTop.setBool(settingsData.getBoolean(id + ".showTop", false));
    settings.filter.setBool(settingsData.getBoolean(id + ".filter", false));

    return settings;
  }

  /**
   * Rebuilds the seven features in a fixed order and clears dirty, so later calls reuse both the
   * settings and the list until setSettingsDirty is called.
   */
  private void initTools() {
    if (settings == null || this.dirty) {
      initSettings();
    }

    menuFeatures = new ArrayList<MenuFeature>();
    menuFeatures.add(new AnalyzeMenuFeature());
    menuFeatures.add(MenuFeatureData.getMenuFeatureByLayoutID("ChartF"));
    menuFeatures.add(MenuFeatureData.getMenuFeatureByLayoutID("NEWS"));
    menuFeatures.add(MenuFeatureData.getMenuFeatureByLayoutID("AlertF"));
    menuFeatures.add(MenuFeatureData.getMenuFeatureByLayoutID("RFL"));
    menuFeatures.add(MenuFeatureData.getMenuFeatureByLayoutID("QuickQuoteF"));
    menuFeatures.add(MenuFeatureData.getMenuFeatureByLayoutID("FilterF"));

    dirty = false;
  }

  /**
   * The result keeps the menuFeatures order; for example, a layout whose only true flags are chart
   * and news yields the chart feature, then the news feature.
   */
  public List<MenuFeature> getEnabledFeatures(NAMES settingName) {
    if (menuFeatures == null || this.dirty) {
      initTools();
    }

    // A name missing from the map gives null here, which isEnabled rejects, so the list comes back
    // empty.
    NavToolTipSetting setting = settings.get(settingName);
    ArrayList<MenuFeature> enabledList = new ArrayList<MenuFeature>();
    for (MenuFeature menuFeature : menuFeatures) {
      if (isEnabled(setting, menuFeature))
        enabledList.add(menuFeature);
    }

    return enabledList;
  }

  /**
   * Matches the feature ID against each known feature in turn and returns the one flag tied to it;
   * an unmatched feature gives false. The enabled and showTop flags are not consulted here.
   */
  public boolean isEnabled(NavToolTipSetting setting, MenuFeature menuFeature) {
    boolean enabled = false;
    // A null setting or a setting that is not a NavToolSetting fails this check, so the result is
    // false.
    if (setting instanceof NavToolSetting) {

      NavToolSetting ntSetting = (NavToolSetting) setting;
      if (menuFeature.getID() == MenuFeatureData.getMenuFeatureByLayoutID(
          "ChartF").getID()) {
        enabled = ntSetting.chart.getBool();
      } else if (menuFeature.getID() == MenuFeatureData.getMenuFeatureByLayoutID(
          "NEWS").getID()) {
        enabled = ntSetting.news.getBool();
      } else if (menuFeature.getID() == MenuFeatureData.getMenuFeatureByLayoutID(
          "AlertF").getID()) {
        enabled = ntSetting.alert.getBool();
      } else if (menuFeature.getID() == MenuFeatureData.getMenuFeatureByLayoutID(
          "RFL").getID()) {
        // The "RFL" feature is governed by reverseFilter, and "QuickQuoteF" below by
        // marketInformation.
        enabled = ntSetting.reverseFilter.getBool();

      } else if (menuFeature.getID() == MenuFeatureData.getMenuFeatureByLayoutID(
          "QuickQuoteF").getID()) {
        enabled = ntSetting.marketInformation.getBool();
      } else if (menuFeature.getID() == 60)// AnalyzeMenuFeature
      {
        enabled = ntSetting.analyze.getBool();
      } else if (menuFeature.getID() == MenuFeatureData.getMenuFeatureByLayoutID(
          "FilterF").getID()) {
        enabled = ntSetting.filter.getBool();
      }
    }// is NavToolSetting

    return enabled;
  }
}
