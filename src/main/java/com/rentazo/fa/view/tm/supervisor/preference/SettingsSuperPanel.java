/*
 * Builds the supervisor view's preferences panel as a set of tabs for general defaults, fonts,
 * colors, views and rollup, each seeded from the view's current state. The views tab gets both the
 * full panel list and only the panels whose basket type is not dynamic, and its five options are
 * copied from the view's GlobalProperties. On OK, colors, defaults, rollup and font are applied
 * first. applySettings then pushes the view's defaults to detail table panels, replaces the global
 * properties with an edited copy, refreshes banners and commits. Two static helpers read a boolean
 * or a font from TMProperties and fall back to the given or built-in values.
 */
package com.rentazo.fa.view.tm.supervisor.preference;

import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.layout.GlobalProperties;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.SupervisorView;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.ActionButtonTMPanel;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.preferences.ColorTMSettings;
import com.rentazo.fa.view.tm.preferences.FontTMSettings;
import com.rentazo.fa.view.tm.preferences.RollupTMSettings;
import com.rentazo.fa.view.tm.preferences.TMGeneralPreferences;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.JPanel;

public class SettingsSuperPanel extends SettingsPanel {

  /**
   * Resource strings are looked up once, when the class loads, so tab titles do not change while
   * the class stays loaded.
   */
  private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

  private static final String VIEWS_STRING = OrderEntryStrings.TAB_VIEWS;
  private static final String PREFERENCES_TITLE = STRINGS.getResourceString("ts.title.preferences");
  private static final String FONT_STRING = STRINGS.getResourceString("tm.title.preferences.fonts");
  private static final String COLOR_STRING = STRINGS.getResourceString("tm.title.preferences.colors");
  private static final String ROLLUP_STRING = STRINGS.getResourceString("tm.prefs.rollup.tab.title");

  private final FontTMSettings fontPanel;
  private final ColorTMSettings colorsPanel;
  private final ViewSettingsSuperPanel viewsPanel;
  private final RollupTMSettings rollupPanel;
  private final TMGeneralPreferences generalPrefsPanel;

  private final NTabbedPane mainPane;

  private final SupervisorView supervisorView;
  private final Collection<TMPanel> allPanels;
  /**
   * Panels whose basket type is not dynamic, kept in the same order as allPanels.
   */
  private final Collection<TMPanel> staticPanels;

  public SettingsSuperPanel(SupervisorView supervisorView) {
    this.supervisorView = supervisorView;
    this.allPanels = supervisorView.getTMPanels();
    staticPanels = allPanels.stream()
        .filter(p -> !BasketType.isDynamicType(p.getBasketType()))
        .collect(Collectors.toList());
    TMPanel focusedPanel = supervisorView.getFocusedTMPanel();
    setLayout(new BorderLayout());
    mainPane = new NTabbedPane();
    // The font tab starts from the view's current font, and doOkClicked writes the chosen font
    // back to the view.
    fontPanel = new FontTMSettings(FONT_STRING, supervisorView.getFont());
    colorsPanel = new ColorTMSettings(COLOR_STRING, allPanels, focusedPanel);
    generalPrefsPanel = new TMGeneralPreferences();
    TMProperties defaults = supervisorView.getDefaults();
    generalPrefsPanel.setDefaults(defaults);

    viewsPanel = new ViewSettingsSuperPanel(VIEWS_STRING, staticPanels, allPanels);

    GlobalProperties globalProperties = supervisorView.getGlobalProperties();
    // These five values are read back from viewsPanel in initPanels, so a new option here needs a
    // matching setter on the builder there.
    viewsPanel.setMergeOrders(globalProperties.isShowTargetOrders());
    viewsPanel.setSummaryFilterEnabled(globalProperties.isSummaryFilterEnabled());
    viewsPanel.setWaveEnabled(globalProperties.isWaveEnabled());
    viewsPanel.setMultilegSymbolType(globalProperties.getMultilegSymbolType());
    viewsPanel.setAccountNameDisplay(globalProperties.getAccountField());

    rollupPanel = new RollupTMSettings(allPanels, focusedPanel);
    rollupPanel.setName(ROLLUP_STRING);
    mainPane.add(generalPrefsPanel);
    mainPane.add(fontPanel);
    mainPane.add(colorsPanel);
    mainPane.add(viewsPanel);
    mainPane.add(rollupPanel);
    JPanel insetsPanel = new JPanel(new BorderLayout());
    insetsPanel.add(mainPane, BorderLayout.CENTER);
    insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
    add(insetsPanel, BorderLayout.CENTER);
    setTitle(PREFERENCES_TITLE);

    // The dialog uses the look-and-feel dialog font rather than the view's font
    final Font dialogFont = LAFSettings.getDialogFont();
    View.changeFontStatic(this, dialogFont);
  }

  /**
   * Get selected font item
   *
   * @return Font
   */
  public Font getSelectedFont() {
    return fontPanel.getSelectedFont();
  }

  /**
   * Goes through the sub-panels of each AbstractTMPanel and keeps the DetailsTMPanel ones. The
   * cast means each such panel must also be a TableTMPanel, or the stream throws
   * ClassCastException.
   */
  private void initPanels(boolean showColumnBanners) {
    allPanels.stream()
        .filter(p -> p instanceof AbstractTMPanel)
        .map(p -> (AbstractTMPanel) p)
        .flatMap(a -> a.subPanels())
        .filter(a -> a instanceof DetailsTMPanel)
        .map(a -> (TableTMPanel) a)
        .forEach(t -> {
          // Defaults are fetched again for each panel, so every panel gets whatever the view
          // returns at that moment.
          TMProperties properties = supervisorView.getDefaults();
          t.setProperties(properties);
          if(t instanceof ActionButtonTMPanel) {
            ((ActionButtonTMPanel) t).doActionPanels(properties);
          }
        });
    GlobalProperties oldGlobalProperties = supervisorView.getGlobalProperties();
    // copyBuilder keeps every other global property and only the five values edited on the views
    // tab are replaced; the new object is then set on the view.
    GlobalProperties newGlobalProperties =
        oldGlobalProperties.copyBuilder()
            .setIsShowTargetOrders(viewsPanel.getMergeOrders())
            .setIsSummaryFilter(viewsPanel.getSummaryFilterEnabled())
            .setIsWaveEnabled(viewsPanel.getWaveEnabled())
            .setMultilegSymbolType(viewsPanel.getMultilegSymbolType())
            .setAccountField(viewsPanel.getAccountNameDisplay())
            .build();
    supervisorView.setGlobalProperties(newGlobalProperties);
  }

  @Override
  public void doOkClicked() {
    // The tab edits are applied before applySettings, which is where the view's defaults go to the
    // detail panels and the settings are committed.
    colorsPanel.applyColorSettings();
    TMProperties defaults = supervisorView.getDefaults();
    generalPrefsPanel.applyDefaults(defaults);
    rollupPanel.doOkClicked();
    supervisorView.setFont(getSelectedFont());
    applySettings(false);
    // This only releases the color panel's resources; the dialog that holds this panel is disposed
    // by its own OK handler.
    dispose();
  }

  public void applySettings(boolean isToggleColumnBanners) {
    boolean showColumnBanners = false;
    // Panels and global properties are updated before the banners are refreshed, and committing
    // comes last.
    initPanels(showColumnBanners);
    supervisorView.updateAllBanners();
    supervisorView.commitSettings();
  }

  @Override
  public void dispose() {
    colorsPanel.cleanup();
  }

  @Override
  public void doCancelClicked() {
    dispose();
  }

  /**
   * Get boolean value for token if valid and not null or default boolean value
   *
   * @param defaults     TMProperties
   * @param defaultSetKey String
   * @param defaultValue boolean
   * @return boolean
   */
  public static boolean getDefaultBoolean(TMProperties defaults, String defaultSetKey, boolean defaultValue) {
    // The default's text is passed as the fallback, so a missing key yields defaultValue.
    // Boolean.valueOf returns true only for "true" in any letter case; for example, a stored "yes"
    // gives false. A null result from the lookup gives false.
    String stringValue = defaults.getProperty(defaultSetKey, Boolean.toString(defaultValue));
    boolean returnValue = false;
    if(stringValue != null) {
      returnValue = Boolean.valueOf(stringValue);
    }
    return returnValue;
  }

  /**
   * Builds a font from the name, size and style stored under the given keys, falling back to defaults
   *
   * @param defaults    TMProperties
   * @param fontID      String
   * @param fontSizeID  String
   * @param fontStyleID String
   * @return Font
   */
  public static Font getDefaultFont(TMProperties defaults, String fontID, String fontSizeID, String fontStyleID) {
    // This scaled default font is returned only if the name lookup comes back null. Missing keys
    // otherwise fall back to "SansSerif", size 10 and style 0 (plain). For example, a stored size
    // "12" and style "1" build a bold font at the scaled size of 12.
    Font returnFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));
    String newFontName = defaults.getProperty(fontID, "SansSerif");
    String fontSize = defaults.getProperty(fontSizeID, Integer.toString(10));
    String fontStyle = defaults.getProperty(fontStyleID, Integer.toString(0));
    // Recreate font
    if(newFontName != null) {
      int newFontSize = 10;
      // Recreate font size
      if(fontSize != null) {
        newFontSize = USNumberFormatUtil.parseInt(fontSize);
      }
      int newFontStyle = 0;
      // Recreate font style
      if(fontStyle != null) {
        newFontStyle = USNumberFormatUtil.parseInt(fontStyle);
      }
      returnFont = new Font(newFontName, newFontStyle, ScaleUtil.deriveSize(newFontSize));
    }
    return returnFont;
  }
}
