/*
 * Builds the close-position preferences panel. It holds a rounding checkbox, four percentage
 * spinners, an override area and a custom-actions sub-panel; the override area has a share-count
 * field and two mutually exclusive radio buttons. The constructor runs init once to lay out every
 * component. After that, setDefaults copies values from an OrderEntryDefaults into the components,
 * and getDefaults writes them back under the same "account.view.closePosition" keys. Each of these
 * two methods also makes the custom-actions panel load or save its own values, so they depend on
 * init having already replaced that panel.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;

/**
 * This class is used to set default behavior/values for the close position function.
 */
public class OEClosePositionPrefsPanel extends PreferencePanel {

  // Resources
  protected static ResourceHandler theStringBundle = ResourceManager
    .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * Each label is read from the bundle once, when the class is loaded, and is shared by every
   * instance.
   */
  private static String TITLE = theStringBundle.getString("CPPP_Title");
  private static String ROUNDING_TITLE = theStringBundle.getString("CPPP_RoundingTitle");
  private static String ROUNDING_SETTINGS_MOVED = theStringBundle.getString("CPPP_RoundingSettingsMoved");
  private static String ROUNDING_DISABLE = theStringBundle.getString("CPPP_RoundingDisable");
  private static String TOTAL_LESS_LABEL = theStringBundle.getString("CPPP_TotalLessThan");
  private static String CLOSE_ENTIRE_LABEL = theStringBundle.getString("CPPP_CloseEntire");
  private static String DONT_SEND_LABEL = theStringBundle.getString("CPPP_DontSend");
  private static String PERCENTAGE_TITLE = theStringBundle.getString("CPPP_PercentageLabel");
  private static String OVERRIDE_TITLE = theStringBundle.getString("CPPP_OverrideLabel");
  private static String SHARES_LABEL = theStringBundle.getString("CPPP_SharesLabel");

  // Components
  private JCheckBox disableRounding = new JCheckBox(ROUNDING_DISABLE);
  /**
   * These spinners start with default models; getPercentagePanel gives each one its 0–100 integer
   * model before any value is set or read.
   */
  private JSpinner percentOne = new JSpinner();
  private JSpinner percentTwo = new JSpinner();
  private JSpinner percentThree = new JSpinner();
  private JSpinner percentFour = new JSpinner();
  private NumberField numSharesField = new NumberField(6);
  /**
   * These two radios are joined into one ButtonGroup in getOverridePanel, so at most one can be
   * selected.
   */
  private JRadioButton closeAllRadio = new JRadioButton(CLOSE_ENTIRE_LABEL);
  private JRadioButton noSendRadio = new JRadioButton(DONT_SEND_LABEL);
  private OEClosePositionCustomActionPrefs customActionsPanel = new OEClosePositionCustomActionPrefs();

  public OEClosePositionPrefsPanel() {
    init();
  }

  protected void init() {
    JPanel roundingPanel = getRoundingPanel();
    JPanel percentagePanel = getPercentagePanel();
    JPanel overridePanel = getOverridePanel();
    // This instance replaces the one from the field initializer, and only this one is added to the
    // layout and later receives loadValues and saveValues.
    customActionsPanel = new OEClosePositionCustomActionPrefs();

    CellConstraints cell = new CellConstraints();
    // Columns 1 and 3 are grouped below so the rounding and percentage panels get equal widths.
    // The override and custom-actions panels span all three columns, and only the last row grows,
    // so any extra height goes to the custom-actions panel.
    FormLayout layout = new FormLayout(
      "fill:default:grow, 5dlu, fill:default:grow", // columns
      "fill:default, 5dlu, default, 5dlu, fill:default:grow"); // rows
    layout.addGroupedColumn(1);
    layout.addGroupedColumn(3);
    JPanel mainPanel = new JPanel(layout);
    mainPanel.add(roundingPanel, cell.xy(1, 1));
    mainPanel.add(percentagePanel, cell.xy(3, 1));
    mainPanel.add(overridePanel, cell.xyw(1, 3, 3));
    mainPanel.add(customActionsPanel, cell.xyw(1, 5, 3));

    this.setLayout(new BorderLayout());
    this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    this.add(mainPanel, BorderLayout.CENTER);

    // The panel's name is its localized title, while addComponentNames gives each input a fixed,
    // language-independent name.
    this.setName(TITLE);
    addComponentNames();
    View.changeFontStatic(this, LAFSettings.getDialogFont());

    initPreferenceSearchTags();
  }

  private void addComponentNames() {
    disableRounding.setName("checkbox.disable.rounding");
    percentOne.setName("spinner.precent.one");
    percentTwo.setName("spinner.percent.two");
    percentThree.setName("spinner.percent.three");
    percentFour.setName("spinner.percent.four");
    numSharesField.setName("field.number.shares");
    closeAllRadio.setName("radio.close.all");
    noSendRadio.setName("radio.no.send");
  }

  private JPanel getRoundingPanel() {
    JLabel settingsMovedLabel = new JLabel(ROUNDING_SETTINGS_MOVED);
    // Removing the checkbox margin lines its box up with the left edge of the label placed above
    // it in column 2.
    NSwingUtils.setMargin(this.disableRounding, new Insets(0, 0, 0, 0));
    CellConstraints cell = new CellConstraints();
    JPanel roundPanel = new JPanel(new FormLayout(
      "5dlu, left:default, 5dlu:grow", // columns
      "2dlu, default, 10dlu, default, 2dlu:grow")); // rows

    roundPanel.setBorder(ViewDefaults.getTitleBorder(ROUNDING_TITLE));
    roundPanel.add(settingsMovedLabel, cell.xy(2, 2));
    roundPanel.add(this.disableRounding, cell.xy(2, 4));

    return roundPanel;
  }

  private JPanel getPercentagePanel() {
    // Each model allows whole numbers from 0 to 100 in steps of 1 and starts at 100. setDefaults
    // later replaces these starting values with stored values or with fallbacks of 100, 75, 50 and
    // 25.
    this.percentOne.setModel(new SpinnerNumberModel(100, 0, 100, 1));
    this.percentTwo.setModel(new SpinnerNumberModel(100, 0, 100, 1));
    this.percentThree.setModel(new SpinnerNumberModel(100, 0, 100, 1));
    this.percentFour.setModel(new SpinnerNumberModel(100, 0, 100, 1));

    CellConstraints cell = new CellConstraints();
    JPanel mainPanel = new JPanel(new FormLayout(
      "5dlu, left:default, 5dlu:grow", // columns
      "1dlu, default, default, default, default, 2dlu:grow")); // rows

    mainPanel.add(this.percentOne, cell.xy(2, 2));
    mainPanel.add(this.percentTwo, cell.xy(2, 3));
    mainPanel.add(this.percentThree, cell.xy(2, 4));
    mainPanel.add(this.percentFour, cell.xy(2, 5));

    Border border = ViewDefaults.getTitleBorder(PERCENTAGE_TITLE, 0);
    mainPanel.setBorder(border);
    return mainPanel;
  }

  private JPanel getOverridePanel() {
    JLabel totalLessLabel = new JLabel(TOTAL_LESS_LABEL);
    JLabel sharesLabel = new JLabel(SHARES_LABEL);

    // Grouping makes selecting one radio deselect the other.
    ButtonGroup bGroup = new ButtonGroup();
    bGroup.add(this.closeAllRadio);
    bGroup.add(this.noSendRadio);

    NSwingUtils.setMargin(this.closeAllRadio, new Insets(0, 5, 0, 0));
    NSwingUtils.setMargin(this.noSendRadio, new Insets(0, 5, 0, 0));

    CellConstraints cell = new CellConstraints();
    JPanel totalLessPanel = new JPanel(new FormLayout(
      "5dlu, default, 3dlu, default, 3dlu, default, 5dlu:grow", // columns
      "default, 2dlu, default, 2dlu, default, 5dlu:grow")); // rows

    totalLessPanel.add(totalLessLabel, cell.xy(2, 1));
    totalLessPanel.add(this.numSharesField, cell.xy(4, 1));
    totalLessPanel.add(sharesLabel, cell.xy(6, 1));
    // Both radios span columns 2 to 7, left-aligned and vertically centred, so they sit under the
    // label, field and unit text of row 1.
    totalLessPanel.add(this.noSendRadio, cell.xyw(2, 3, 6, "L,C"));
    totalLessPanel.add(this.closeAllRadio, cell.xyw(2, 5, 6, "L,C"));

    Border border = ViewDefaults.getTitleBorder(OVERRIDE_TITLE);
    totalLessPanel.setBorder(border);

    return totalLessPanel;
  }

  /**
   * Returns the spinner's value as text, or null when it has none. The cast relies on the Integer
   * model that getPercentagePanel installs; a model of another number type would fail here.
   */
  private String getPercentString(JSpinner percentSpinner) {
    String percentStr = null;

    Integer percentVal = (Integer)percentSpinner.getValue();
    if(percentVal != null) {
      percentStr = percentVal.toString();
    }

    return percentStr;
  }

  // ==================================================================
  // Settings methods

  public void setDefaults(OrderEntryDefaults defaults) {
    // Get settings and save them to components
    // Rounding settings
    String disableRoundingProperty = defaults.getProperty(null,
      "account.view.closePosition.disable.rounding", Boolean.FALSE.toString());
    // Boolean.valueOf treats only "true", in any letter case, as true, so a missing or malformed
    // property leaves the box unchecked.
    this.disableRounding.setSelected(Boolean.valueOf(disableRoundingProperty));

    // Percentage settings
    int percent = defaults.getIntProperty(null,
      "account.view.closePosition.percent1", 100);
    // If a key is absent, the fallbacks 100, 75, 50 and 25 are used; they fill the four spinners
    // from top to bottom.
    this.percentOne.setValue(percent);

    percent = defaults.getIntProperty(null,
      "account.view.closePosition.percent2", 75);
    this.percentTwo.setValue(percent);

    percent = defaults.getIntProperty(null,
      "account.view.closePosition.percent3", 50);
    this.percentThree.setValue(percent);

    percent = defaults.getIntProperty(null,
      "account.view.closePosition.percent4", 25);
    this.percentFour.setValue(percent);

    // Override settings
    int shares = defaults.getIntProperty(null,
      "account.view.closePosition.total", 100);
    // The share-count threshold falls back to 100 when no value is stored.
    this.numSharesField.setValue(shares);

    String overrideType = defaults.getProperty(null,
      "account.view.closePosition.override", "account.view.closePosition.override.closeEntire");
    // Only the exact noSend key selects noSendRadio; the default and any other stored text select
    // closeAllRadio, so one radio is always selected after this method runs.
    if(overrideType.compareTo("account.view.closePosition.override.noSend") == 0) {
      this.noSendRadio.setSelected(true);
    }
    else {
      this.closeAllRadio.setSelected(true);
    }

    // The custom actions are loaded by their own panel, not from the defaults object passed in
    // here.
    this.customActionsPanel.loadValues();
  }

  public void getDefaults(OrderEntryDefaults defaults) {
    // Get components values and set settings
    Boolean isDisableRounding = this.disableRounding.isSelected();
    // The flag is stored as "true" or "false", the same form that setDefaults parses with
    // Boolean.valueOf.
    defaults.setProperty(null, "account.view.closePosition.disable.rounding", isDisableRounding.toString());

    // When a spinner has no value, its key is not written, so the value already stored stays
    // unchanged.
    String percentStr = getPercentString(this.percentOne);
    if(percentStr != null) {
      defaults.setProperty(null, "account.view.closePosition.percent1", percentStr);
    }

    percentStr = getPercentString(this.percentTwo);
    if(percentStr != null) {
      defaults.setProperty(null, "account.view.closePosition.percent2", percentStr);
    }

    percentStr = getPercentString(this.percentThree);
    if(percentStr != null) {
      defaults.setProperty(null, "account.view.closePosition.percent3", percentStr);
    }

    percentStr = getPercentString(this.percentFour);
    if(percentStr != null) {
      defaults.setProperty(null, "account.view.closePosition.percent4", percentStr);
    }

    Object obj = this.numSharesField.getValue();
    // An empty share field is saved as "0" rather than being left out; for example, a null value
    // writes total = "0".
    String numSharesStr = "0";
    if(obj != null) {
      numSharesStr = obj.toString();
    }

    defaults.setProperty(null, "account.view.closePosition.total", numSharesStr);

    String overrideType = "account.view.closePosition.override.closeEntire";
    // The noSend key is written only when that radio is selected; in every other case closeEntire
    // is written, which matches how setDefaults reads the key back.
    if(this.noSendRadio.isSelected()) {
      overrideType = "account.view.closePosition.override.noSend";
    }
    else {
      overrideType = "account.view.closePosition.override.closeEntire";
    }

    defaults.setProperty(null, "account.view.closePosition.override", overrideType);

    // Custom actions are saved by their own panel, not into the defaults object.
    this.customActionsPanel.saveValues();
  }

}
