/*
 * Builds and backs the Target Settings preference page, with grouped checkboxes and radio buttons
 * for target overrides, verification prompts, other target behaviour, a notification sub-panel and
 * the target plugin options. The constructor builds the Swing tree in init, then fills the
 * controls from an OrderEntryDefaults in loadSettings, and saveSettings writes them back, mostly
 * as tms.* keys, on the same kind of object. Sub-options are enabled or disabled by updateState
 * and updateAutoCreateTargetState, which run from action listeners and after loading. Master-user
 * feature flags and the target plugin decide which controls appear and force some stored values to
 * false.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.target.notify.TargetNotifySettingsPanel;
import com.rentazo.fa.view.preferences.PreferencePanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class TMSPrefsView extends PreferencePanel {
  protected Container parent = null;

  /**
   * Public labels taken from OrderEntryStrings and used as the checkbox text for the verification
   * options, so the wording matches the strings shared with order entry.
   */
  public static final String REQUIRE_VERIFICATION_OF_TARGET_CREATE_STR = OrderEntryStrings.VERIFY_CREATE_TARGET_STR;
  public static final String REQUIRE_VERIFICATION_OF_TARGET_MODIFY_STR = OrderEntryStrings.VERIFY_MODIFY_TARGET_STR;
  public static final String REQUIRE_VERIFICATION_OF_TARGET_REMOVE_STR = OrderEntryStrings.VERIFY_REMOVE_TARGET_STR;
  public static final String REQUIRE_VERIFICATION_NOT_TRADING_STR = OrderEntryStrings.VERIFY_TRADE_WITH_NO_TARGET_STR;
  public static final String REQUIRE_VERIFICATION_NON_OWNED_TARGET_STR = OrderEntryStrings.VERIFY_TRADE_ANOTHER_USERS_TARGET_STR;
  public static final String REQUIRE_VERIFICATION_ODD_LOT_QTY_TARGET = OrderEntryStrings.VERIFY_ODD_LOT_TARGET_QTY;

  /**
   * Fixed labels for the override panel; the sub-option labels are worded to read as the rest of a
   * sentence started by the checkbox above them.
   */
  private static final String TARGET_OVERRIDE = "Target Overrides";
  private static final String OVERRIDE_DEFAULT_ACCOUNT_STR = "Override Default Account with Cycled Target";
  private static final String OVERRIDE_QUANTITY_STR = "Override Quantity";
  private static final String OVERRIDE_QUANTITY_LEAVES_STR = "with Target Leaves Quantity";
  private static final String OVERRIDE_QUANTITY_MINIMUM_STR = "with minimum of Default Quantity vs. Target Leaves Quantity";
  private static final String OVERRIDE_PRICE_STR = "Override Price/Order Type";
  private static final String OVERRIDE_PRICE_BOTH_STR = "for both Limit and Market Targets";
  private static final String OVERRIDE_PRICE_LIMIT_STR = "for only Limit Targets";
  private static final String OVERRIDE_SIDE_STR = "Override Action Side with Target Side (Sells and Sell Shorts)";
  private static final String OVERRIDE_DEST_WITH_TARGETS_DEST = "Override Destination, Strategy and Parameters with Target's Information";
  private static final String OVERRIDE_EXPIRE_WITH_TARGETS_EXPIRE = "Override Expire with Target's Expire";
  private static final String OVERRIDE_CUSTOM_TEXT_WITH_TARGETS_CUSTOM_TEXT = "Override Order Custom Text values with Target Custom Text values";
  private static final String ORDER_SIDE_TARGET_SIDE = "Disable Buy Cover orders for Buy Targets and Sell Short orders for Sell Targets";

  private static final String SHOW_ADJ_TARGET_IN_CHANGE_ORDER = "Display \"Update Target based on Order\" field in Change Tickets and Actions";
  private static final String ADJ_TARGET_CHECKED_BY_DEFAULT = "Auto-Check by default";

  private static final String AUTO_ACCEPT_MY_TARGETS_STR = "Auto Accept My Targets";
  private static final String QUICK_ENTRY_STR = "Enable quick entry when entering Targets";
  private static final String USE_DEFAULTS = "Use General OE Defaults on Target Acceptance";
  private static final String ALLOW_PENDING_OFF_DESK = "Allow \"Off the Desk\" with Target Orders Pending";
  private static final String ALLOW_PENDING_RELEASE_OWNERSHIP = "Allow \"Release Ownership\" with Target Orders Pending";
  private static final String KEEP_CANCELED_TARGETS_IN_VIEW = "Keep Canceled Target with nothing Executed in View";

  /**
   * Each control below is built once with its label and lives for the life of the page;
   * loadSettings and saveSettings read and write their selected state directly.
   */
  protected JCheckBox overrideDefaultAccountCB = new JCheckBox(OVERRIDE_DEFAULT_ACCOUNT_STR);
  protected JCheckBox requireVerificationNonOwnedCB = new JCheckBox(REQUIRE_VERIFICATION_NON_OWNED_TARGET_STR);

  protected JCheckBox overrideQuantityCB = new JCheckBox(OVERRIDE_QUANTITY_STR);
  /**
   * This radio and the next share a ButtonGroup made in createQuantityOverridePanel, so at most
   * one of the two is selected at any time.
   */
  protected JRadioButton overrideQuantityLeaves = new JRadioButton(OVERRIDE_QUANTITY_LEAVES_STR);
  protected JRadioButton overrideQuantityMinimum = new JRadioButton(OVERRIDE_QUANTITY_MINIMUM_STR);

  protected JCheckBox overridePriceCB = new JCheckBox(OVERRIDE_PRICE_STR);
  /**
   * These two price radios share a group made in createTargetOverridePanel; the limit-only one
   * maps to stored mode 1 and the both one to mode 0.
   */
  protected JRadioButton overridePriceIfLimitRadio = new JRadioButton(OVERRIDE_PRICE_LIMIT_STR);
  protected JRadioButton overridePriceIfBothRadio = new JRadioButton(OVERRIDE_PRICE_BOTH_STR);

  protected JCheckBox overrideSideCB = new JCheckBox(OVERRIDE_SIDE_STR);
  protected JCheckBox overrideDestCB = new JCheckBox(OVERRIDE_DEST_WITH_TARGETS_DEST);
  protected JCheckBox overrideExpireCB = new JCheckBox(OVERRIDE_EXPIRE_WITH_TARGETS_EXPIRE);
  protected JCheckBox overrideCustomTextCB = new JCheckBox(OVERRIDE_CUSTOM_TEXT_WITH_TARGETS_CUSTOM_TEXT);
  protected JCheckBox orderSideExactMatchTargetSideCB = new JCheckBox(ORDER_SIDE_TARGET_SIDE);

  protected JCheckBox showAdjTargetCheckBox = new JCheckBox(SHOW_ADJ_TARGET_IN_CHANGE_ORDER);
  /**
   * Built already checked, but loadSettings overwrites this state before the page is shown.
   */
  protected JCheckBox adjTargetCheckedByDefaultCheckBox = new JCheckBox(ADJ_TARGET_CHECKED_BY_DEFAULT, true);

  protected JCheckBox requireVerificationOfTargetCreateCB = new JCheckBox(REQUIRE_VERIFICATION_OF_TARGET_CREATE_STR);
  protected JCheckBox requireVerificationOfTargetModifyCB = new JCheckBox(REQUIRE_VERIFICATION_OF_TARGET_MODIFY_STR);
  protected JCheckBox requireVerificationOfTargetRemoveCB = new JCheckBox(REQUIRE_VERIFICATION_OF_TARGET_REMOVE_STR);

  protected JCheckBox requireVerificationNotTradingCB = new JCheckBox(REQUIRE_VERIFICATION_NOT_TRADING_STR);

  protected JCheckBox requireVerificationOddLotQtyTargetCB = new JCheckBox(REQUIRE_VERIFICATION_ODD_LOT_QTY_TARGET);

  protected JCheckBox autoAcceptMyTargetsCB = new JCheckBox(AUTO_ACCEPT_MY_TARGETS_STR);
  protected JCheckBox quickEntryCB = new JCheckBox(QUICK_ENTRY_STR);

  protected JCheckBox useDefaultsCB = new JCheckBox(USE_DEFAULTS);

  protected JCheckBox allowPendingOffDeskCB = new JCheckBox(ALLOW_PENDING_OFF_DESK);
  protected JCheckBox allowPendingReleaseOwnershipCB = new JCheckBox(ALLOW_PENDING_RELEASE_OWNERSHIP);

  protected JCheckBox keepCanceledTargetWithNoExecutionsInViewCB = new JCheckBox(KEEP_CANCELED_TARGETS_IN_VIEW);

  /**
   * Created in init and used by setComponentNames, loadSettings and saveSettings, so init must run
   * before any of those or they would hit a null panel.
   */
  private TargetNotifySettingsPanel notifyPanel;

  /**
   * Labels for the plugin panel; the auto-create texts only appear when the auto-create feature is
   * available.
   */
  private static final String TARGET_MANAGEMENT_PLUGIN = "Target Management Plugin";
  private static final String ON_TRADING_DISPLAY = "On Trading Display";
  private static final String ONLY_MY_TARGETS_STR = "Only my Targets";
  private static final String ALL_TARGETS_STR = "All Targets";

  private static final String AUTO_CREATE_TARGET_STR = "Select 'New Target' by default if no Target for Order";
  private static final String AUTO_CREATE_TARGET_ON_SYMBOL_CHANGE = "Only when symbol changed and no target is available";
  private static final String AUTO_CREATE_TARGET_ALWAYS = "Always when no target is available";
  private static final String TARGET_ORDER_PRICE_STR = "For 'New Target', set Target Price to match Order Price";

  private static final String DISPLAY_TARGET_PLUGIN = "Default Target Plugin to Display";

  private NLabel targetManagementLabel = new NLabel(TARGET_MANAGEMENT_PLUGIN);
  protected JCheckBox displayTargetPluginCB = new JCheckBox(DISPLAY_TARGET_PLUGIN);
  private JRadioButton onlyMyTargetsRB = new JRadioButton(ONLY_MY_TARGETS_STR);
  private JRadioButton allTargetsRB = new JRadioButton(ALL_TARGETS_STR);
  private JCheckBox autoCreateTargetCB = new JCheckBox(AUTO_CREATE_TARGET_STR);
  private JRadioButton autoCreateTargetOnSymbolChange = new JRadioButton(AUTO_CREATE_TARGET_ON_SYMBOL_CHANGE);
  private JRadioButton autoCreateTargetAlways = new JRadioButton(AUTO_CREATE_TARGET_ALWAYS);
  private JCheckBox matchTargetToOrderPriceCB = new JCheckBox(TARGET_ORDER_PRICE_STR);

  /**
   * One CellConstraints shared by every FormLayout add in this class; each xy or xyw call sets its
   * cell again just before the component is added.
   */
  private CellConstraints cell = new CellConstraints();

  /**
   * Set once in the constructor from master-user feature 63 and read while building the plugin
   * panel and when enabling the auto-create radios.
   */
  private boolean autoCreateFeatureAvailable = false;

  public TMSPrefsView(OrderEntryDefaults defaults) {
    // The flag is set before init because createTargetPluginPanel picks its layout from it; set
    // later, the auto-create controls would never be laid out.
    if (UserData.getMasterUser().isFeatureEnabled(63)) {
      autoCreateFeatureAvailable = true;
    }

    // Order matters: init creates the components and notifyPanel, fonts are applied to that tree,
    // loadSettings fills the controls, and naming follows because it needs notifyPanel to exist.
    init();
    changeFont(LAFSettings.getDialogFont());
    loadSettings(defaults);

    setComponentNames();

    initPreferenceSearchTags();
  }

  /**
   * Gives each control a fixed component name, which lets a control be found by name regardless of
   * its label text; the notify panel names its own controls.
   */
  private void setComponentNames() {
    overrideDefaultAccountCB.setName("checkbox.override.default.account");
    overridePriceCB.setName("checkbox.override.price");
    overridePriceIfLimitRadio.setName("radio.override.priceIfLimit");
    overridePriceIfBothRadio.setName("radio.override.priceIfLimitOrMkt");
    overrideSideCB.setName("checkbox.override.side");
    overrideQuantityCB.setName("checkbox.override.quantity");
    overrideQuantityLeaves.setName("radio.override.quantity.target.leaves");
    overrideQuantityMinimum.setName("radio.override.quantity.minimum");
    overrideDestCB.setName("checkbox.override.destination");
    overrideExpireCB.setName("checkbox.override.expire");
    overrideCustomTextCB.setName("checkbox.override.customText");
    orderSideExactMatchTargetSideCB.setName("checkbox.orderSideMatchesTargetSide");
    showAdjTargetCheckBox.setName("checkbox.adjustTargetSizeFieldInChangeOrder");
    adjTargetCheckedByDefaultCheckBox.setName("checkbox.updateTargetQTYPriceOrRefID");
    requireVerificationOfTargetCreateCB.setName("checkbox.require.verification.of.target.create");
    requireVerificationOfTargetModifyCB.setName("checkbox.require.verification.of.target.modify");
    requireVerificationOfTargetRemoveCB.setName("checkbox.require.verification.of.target.remove");
    requireVerificationNotTradingCB.setName("checkbox.require.verification.not.trading");
    requireVerificationNonOwnedCB.setName("checkbox.require.verification");
    requireVerificationOddLotQtyTargetCB.setName("checkbox.require.verification.odd.lot.qty.target");
    autoAcceptMyTargetsCB.setName("checkbox.auto.accept.targets");
    quickEntryCB.setName("checkbox.quickentry");
    useDefaultsCB.setName("checkbox.use.defaults");
    allowPendingOffDeskCB.setName("checkbox.allow.pending.off.desk");
    allowPendingReleaseOwnershipCB.setName("checkbox.allow.pending.release.ownership");
    keepCanceledTargetWithNoExecutionsInViewCB.setName("checkbox.keep.canceled.target.no.executions");
    displayTargetPluginCB.setName("checkbox.display.target.plugin");
    onlyMyTargetsRB.setName("radio.only.my.targets");
    allTargetsRB.setName("radio.all.targets");
    autoCreateTargetCB.setName("checkbox.auto.create.target");
    autoCreateTargetAlways.setName("radio.auto.create.target.always");
    autoCreateTargetOnSymbolChange.setName("radio.auto.create.target.onSymbolChange");
    matchTargetToOrderPriceCB.setName("checkbox.match.target.to.order");

    notifyPanel.nameComponents();
  }

  /**
   * Assembles the page as a titled main panel in a BorderLayout center, stacking the override
   * panel, the misc panel and a side-by-side row of the notify and plugin panels.
   */
  protected void init() {
    setName("Target Settings");

    setLayout(new BorderLayout());

    JPanel overridePanel = createTargetOverridePanel();
    JPanel miscPanel = createMiscPanel();
    JPanel pluginPanel = createTargetPluginPanel();
    notifyPanel = createTargetNotifyPanel();

    // Two growing columns split by a 10dlu gap, notify panel in column 1 and plugin panel in
    // column 3, so both halves share the spare width equally.
    JPanel notifyPluginPanel = new JPanel(new FormLayout("fill:default:grow, 10dlu, fill:default:grow",
        "fill:default:grow"));
    notifyPluginPanel.add(notifyPanel, cell.xy(1, 1));
    notifyPluginPanel.add(pluginPanel, cell.xy(3, 1));

    // Odd rows and the outer columns are 5dlu spacers; the three sections sit in rows 2, 4 and 6
    // of column 2, and the final growing row takes any extra height.
    JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:default, 5dlu:grow",
        "5dlu, default, 5dlu, default, 5dlu, fill:default, 5dlu:grow"));
    Border border = ViewDefaults.getTitleBorder("Target Settings");
    mainPanel.setBorder(border);

    mainPanel.add(overridePanel, cell.xy(2, 2));
    mainPanel.add(miscPanel, cell.xy(2, 4));
    mainPanel.add(notifyPluginPanel, cell.xy(2, 6));

    add(mainPanel, BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  }

  /**
   * Builds the override section as one vertical MigLayout column, where gapx values indent
   * dependent options, 20lp under the account override and 42lp for the price radios.
   */
  private JPanel createTargetOverridePanel() {
    NLabel targetLabel = new NLabel(TARGET_OVERRIDE);
    targetLabel.setFontBold();

    // HTML label telling the user that the overrides below only apply when the account override is
    // on or the cycled target account matches the default account.
    JLabel overrideInfo = new JLabel(
        "<html>Note: The following target override settings will take effect only if either:<br>" + "<ol>" +
            "<li>Override Default Account with Cycled Target is selected above<br>" + "<li>OR the cycled target account matches the default account"
            + "</ol>");
    JPanel overrideInfoPanel = new JPanel(new BorderLayout());
    overrideInfoPanel.add(overrideInfo);

    // Shrinks the button margins so the long list of options stays compact; see adjustInsets for
    // the sizes.
    adjustInsets(overrideDefaultAccountCB);
    adjustInsets(overridePriceCB);
    adjustInsets(overridePriceIfBothRadio);
    adjustInsets(overridePriceIfLimitRadio);
    adjustInsets(overrideSideCB);
    adjustInsets(overrideDestCB);
    adjustInsets(overrideExpireCB);
    adjustInsets(overrideCustomTextCB);
    adjustInsets(orderSideExactMatchTargetSideCB);
    adjustInsets(showAdjTargetCheckBox);
    adjustInsets(adjTargetCheckedByDefaultCheckBox);

    ButtonGroup priceGroup = new ButtonGroup();
    priceGroup.add(overridePriceIfBothRadio);
    priceGroup.add(overridePriceIfLimitRadio);
    // Both is selected by default so the group never starts empty; loadSettings later resets to
    // this and switches to limit only for mode 1.
    overridePriceIfBothRadio.setSelected(true);
    // Toggling the price override enables or disables its two radios through updateState.
    overridePriceCB.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateState();
      }
    });

    JPanel quantityOverridePanel = createQuantityOverridePanel();
    quantityOverridePanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);

    // flowy makes each add go below the previous one, fillx with a single growing column lets rows
    // use the full width, and gap 0 leaves spacing to the per-component gapy values.
    MigLayout mainMig = new MigLayout("flowy, ins 0px 5lp, fillx, gap 0", "grow");
    JPanel panel = new JPanel(mainMig);
    panel.add(targetLabel);
    panel.add(overrideDefaultAccountCB, "gapy 5lp");
    panel.add(overrideInfoPanel, "gapx 20lp, gapy 5lp");
    panel.add(overridePriceCB, "gapx 20lp");
    panel.add(overridePriceIfBothRadio, "gapx 42lp");
    panel.add(overridePriceIfLimitRadio, "gapx 42lp");
    panel.add(quantityOverridePanel, "gapy 5lp, gapx 20lp");
    panel.add(overrideDestCB, "gapy 5lp, gapx 20lp");
    panel.add(overrideExpireCB, "gapx 20lp");
    panel.add(overrideSideCB, "gapx 20lp");
    panel.add(overrideCustomTextCB, "gapx 20lp");
    panel.add(orderSideExactMatchTargetSideCB, "gapy 10lp");

    // The adjust-target options are only added and wired when showAdjustTargetPrefs allows them;
    // otherwise the boxes exist but never appear on screen.
    if (showAdjustTargetPrefs()) {
      panel.add(showAdjTargetCheckBox);
      panel.add(adjTargetCheckedByDefaultCheckBox, "gapx 20px");
      // Checking the display option enables its Auto-Check sub-option through updateState;
      // unchecked, the sub-option is greyed out.
      showAdjTargetCheckBox.addActionListener(e -> updateState());
    }

    panel.setBorder(ViewDefaults.getTitleBorder(""));

    return panel;
  }

  /**
   * Builds the quantity block in a two-column FormLayout where the checkbox spans both columns and
   * the two radios sit in column 2, indented by the 22dlu first column.
   */
  private JPanel createQuantityOverridePanel() {
    adjustInsets(overrideQuantityCB);
    adjustInsets(overrideQuantityLeaves);
    adjustInsets(overrideQuantityMinimum);

    ButtonGroup group = new ButtonGroup();
    group.add(overrideQuantityLeaves);
    group.add(overrideQuantityMinimum);

    JPanel panel = new JPanel(new FormLayout("22dlu, default", "default, default, default"));
    panel.add(overrideQuantityCB, cell.xyw(1, 1, 2));
    panel.add(overrideQuantityLeaves, cell.xy(2, 2));
    panel.add(overrideQuantityMinimum, cell.xy(2, 3));

    // Toggling the quantity override enables or disables the leaves and minimum radios through
    // updateState.
    overrideQuantityCB.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateState();
      }
    });

    return panel;
  }

  /**
   * Lays out the verification and misc checkboxes as a single vertical column in the order they
   * are added, with no sub-options or listeners.
   */
  private JPanel createMiscPanel() {
    adjustInsets(requireVerificationOfTargetCreateCB);
    adjustInsets(requireVerificationOfTargetModifyCB);
    adjustInsets(requireVerificationOfTargetRemoveCB);
    adjustInsets(requireVerificationNotTradingCB);
    adjustInsets(requireVerificationNonOwnedCB);
    adjustInsets(requireVerificationOddLotQtyTargetCB);
    adjustInsets(autoAcceptMyTargetsCB);
    adjustInsets(quickEntryCB);
    adjustInsets(useDefaultsCB);
    adjustInsets(allowPendingOffDeskCB);
    adjustInsets(allowPendingReleaseOwnershipCB);
    adjustInsets(keepCanceledTargetWithNoExecutionsInViewCB);

    JPanel panel = new JPanel(new MigLayout("flowy, ins n 5lp, fillx, gap 0", "grow"));
    panel.add(requireVerificationOfTargetCreateCB);
    panel.add(requireVerificationOfTargetModifyCB);
    panel.add(requireVerificationOfTargetRemoveCB);
    panel.add(requireVerificationNotTradingCB);
    panel.add(requireVerificationNonOwnedCB);
    panel.add(requireVerificationOddLotQtyTargetCB);
    panel.add(autoAcceptMyTargetsCB);
    panel.add(quickEntryCB);
    panel.add(useDefaultsCB);
    panel.add(allowPendingOffDeskCB);
    panel.add(allowPendingReleaseOwnershipCB);
    panel.add(keepCanceledTargetWithNoExecutionsInViewCB);
    panel.setBorder(ViewDefaults.getTitleBorder(""));

    return panel;
  }

  private TargetNotifySettingsPanel createTargetNotifyPanel() {
    return new TargetNotifySettingsPanel();
  }

  /**
   * Builds the plugin section; the layout depends on autoCreateFeatureAvailable, and the radio
   * groups are set up first so both layouts use them.
   */
  private JPanel createTargetPluginPanel() {
    ButtonGroup autoCreateGroup = new ButtonGroup();
    autoCreateGroup.add(autoCreateTargetOnSymbolChange);
    autoCreateGroup.add(autoCreateTargetAlways);
    // On symbol change is the default so the auto-create group starts with one selection;
    // loadSettings replaces it from the stored mode.
    autoCreateTargetOnSymbolChange.setSelected(true);

    adjustInsets(displayTargetPluginCB);
    adjustInsets(autoCreateTargetCB);
    adjustInsets(autoCreateTargetOnSymbolChange);
    adjustInsets(autoCreateTargetAlways);
    adjustInsets(matchTargetToOrderPriceCB);
    adjustInsets(onlyMyTargetsRB);
    adjustInsets(allTargetsRB);

    targetManagementLabel.setFontBold();

    ButtonGroup group = new ButtonGroup();
    group.add(onlyMyTargetsRB);
    group.add(allTargetsRB);

    JPanel panel;

    // With the feature on, rows 1, 3, 4, 5, 7, 9 and 10 hold the label, display option,
    // auto-create block, price match, trading display label and the two target radios, the other
    // rows being spacers.
    if (autoCreateFeatureAvailable) {
      // order entry auto create feature is available
      autoCreateTargetCB.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          updateAutoCreateTargetState();
        }
      });

      panel = new JPanel(
          new FormLayout("5px, 10dlu, left:default:grow, 5px", "default, 3dlu, default, default, default, 5dlu, " +
              "default, 1dlu, default, default"));

      panel.add(targetManagementLabel, cell.xyw(1, 1, 3));
      panel.add(displayTargetPluginCB, cell.xyw(2, 3, 2));

      // Nested panel so the auto-create checkbox and its two indented radios occupy the single row
      // 4 of the outer layout.
      JPanel autoCreatePanel = new JPanel(new FormLayout("10dlu, left:default:grow", "default, 0dlu, default, default"));
      autoCreatePanel.add(autoCreateTargetCB, cell.xyw(1, 1, 2));
      autoCreatePanel.add(autoCreateTargetOnSymbolChange, cell.xy(2, 3));
      autoCreatePanel.add(autoCreateTargetAlways, cell.xy(2, 4));
      panel.add(autoCreatePanel, cell.xyw(2, 4, 2));

      panel.add(matchTargetToOrderPriceCB, cell.xyw(2, 5, 2));
      panel.add(new JLabel(ON_TRADING_DISPLAY), cell.xyw(2, 7, 2));
      panel.add(onlyMyTargetsRB, cell.xy(3, 9));
      panel.add(allTargetsRB, cell.xy(3, 10));
    } else {
      panel = new JPanel(
          new FormLayout("5px, 10dlu, left:default:grow, 5px", "default, 3dlu, default, default, 1dlu, default, " +
              "default"));

      panel.add(targetManagementLabel, cell.xyw(1, 1, 3));
      panel.add(displayTargetPluginCB, cell.xyw(2, 3, 2));
      panel.add(new JLabel(ON_TRADING_DISPLAY), cell.xyw(2, 4, 2));
      panel.add(onlyMyTargetsRB, cell.xy(3, 6));
      panel.add(allTargetsRB, cell.xy(3, 7));
    }

    // Sets the initial enabled state of the auto-create radios before any settings are loaded.
    updateAutoCreateTargetState();

    panel.setBorder(ViewDefaults.getTitleBorder(""));

    return panel;
  }

  /**
   * The radios are enabled only when the feature is available and the checkbox is checked; with
   * the feature off they stay disabled whatever the checkbox holds.
   */
  private void updateAutoCreateTargetState() {
    autoCreateTargetOnSymbolChange.setEnabled(autoCreateFeatureAvailable && autoCreateTargetCB.isSelected());
    autoCreateTargetAlways.setEnabled(autoCreateFeatureAvailable && autoCreateTargetCB.isSelected());
  }

  /**
   * Uses margins of 1 top and bottom and 2 on the sides under Nimbus, and 2 on every side
   * otherwise.
   */
  private void adjustInsets(AbstractButton b) {
    if (LAFSettings.isNimbusLookAndFeel()) {
      NSwingUtils.setMargin(b, new Insets(1, 2, 1, 2));
    } else {
      NSwingUtils.setMargin(b, new Insets(2, 2, 2, 2));
    }
  }

  /**
   * Syncs the enabled state of each sub-option with its parent checkbox; the radios keep their
   * selection while disabled, so it returns when the parent is checked again.
   */
  protected void updateState() {
    boolean enable = overrideQuantityCB.isSelected();
    overrideQuantityLeaves.setEnabled(enable);
    overrideQuantityMinimum.setEnabled(enable);
    overridePriceIfBothRadio.setEnabled(overridePriceCB.isSelected());
    overridePriceIfLimitRadio.setEnabled(overridePriceCB.isSelected());
    adjTargetCheckedByDefaultCheckBox.setEnabled(showAdjTargetCheckBox.isSelected());
  }

  /**
   * Writes every control back to the defaults, storing booleans as "true"/"false" text and the two
   * modes as integers, and lets the notify panel save its own part.
   */
  public void saveSettings(OrderEntryDefaults defaults) {
    boolean selected = overrideDefaultAccountCB.isSelected();
    // With master-user feature 109 on, the account override is always stored as false, matching
    // loadSettings, which unchecks and disables it.
    if (UserData.getMasterUser().isFeatureEnabled(109)) {
      selected = false;
    }
    defaults.setProperty(null, "tms.overrideDefaultAccount", Boolean.toString(selected));

    defaults.setProperty(null, "tms.requireVerificationOtherUserOrder", Boolean.toString(requireVerificationNonOwnedCB.isSelected()));
    defaults.setProperty(null, "tms.overrideQuantity", Boolean.toString(overrideQuantityCB.isSelected()));
    // Both quantity radio states are stored separately; with the group, at most one of them can be
    // true.
    defaults.setProperty(null, "tms.overrideQuantity.leaves", Boolean.toString(overrideQuantityLeaves.isSelected()));
    defaults.setProperty(null, "tms.overrideQuantity.minimum", Boolean.toString(overrideQuantityMinimum.isSelected()));

    defaults.setBooleanProperty(null, "tms.overridePriceWithTarget", overridePriceCB.isSelected());
    // 1 = only limit targets, 0 = both limit and market targets
    if (overridePriceIfLimitRadio.isSelected()) {
      defaults.setIntProperty(null, "tms.overridePriceMode", 1);
    } else {
      defaults.setIntProperty(null, "tms.overridePriceMode", 0);
    }

    defaults.setProperty(null, "tms.overrideSideWithTarget", Boolean.toString(overrideSideCB.isSelected()));
    defaults.setProperty(null, "tms.requireVerificationOfCreateTarget",
        Boolean.toString(requireVerificationOfTargetCreateCB.isSelected()));
    defaults.setProperty(null, "tms.requireVerificationOfModifyTarget",
        Boolean.toString(requireVerificationOfTargetModifyCB.isSelected()));
    defaults.setProperty(null, "tms.requireVerificationOfRemoveTarget",
        Boolean.toString(requireVerificationOfTargetRemoveCB.isSelected()));
    defaults.setProperty(null, "tms.requireVerificationNotTradingTarget",
        Boolean.toString(requireVerificationNotTradingCB.isSelected()));
    defaults.setProperty(null, "tms.requireVerificationOfOddLotQtyTarget",
        Boolean.toString(requireVerificationOddLotQtyTargetCB.isSelected()));
    defaults.setProperty(null, "tms.autoAccept", Boolean.toString(autoAcceptMyTargetsCB.isSelected()));
    defaults.setProperty(null, "tms.allow.pending.target.orders.off.desk", Boolean.toString(allowPendingOffDeskCB.isSelected()));
    defaults.setProperty(null, "tms.allow.pending.target.orders.release.ownership",
        Boolean.toString(allowPendingReleaseOwnershipCB.isSelected()));
    OrderEntryDefaults.setIsKeepCanceledTargets(defaults, keepCanceledTargetWithNoExecutionsInViewCB.isSelected());

    defaults.setProperty(null, "tms.quickEntry", Boolean.toString(quickEntryCB.isSelected()));
    defaults.setProperty(null, "tms.useDefaults", Boolean.toString(useDefaultsCB.isSelected()));

    defaults.setProperty(null, "tms.overrideDestWithTarget", Boolean.toString(overrideDestCB.isSelected()));
    defaults.setProperty(null, "tms.overrideExpireWithTarget", Boolean.toString(overrideExpireCB.isSelected()));
    defaults.setProperty(null, "tms.overrideCustomTextWithTarget",
        Boolean.toString(overrideCustomTextCB.isSelected()));
    defaults.setBooleanProperty(null, "tms.orderSideExactMatchTargetSide", orderSideExactMatchTargetSideCB.isSelected());

    // When the adjust-target options are hidden, both keys are written as false so a hidden option
    // never stays on in the saved settings.
    if (showAdjustTargetPrefs()) {
      defaults.setBooleanProperty(null, "tms.showAdjTargetSizeInChangeOrder", showAdjTargetCheckBox.isSelected());
      defaults.setBooleanProperty(null, "tms.updateTargetQTYPriceOrRefID", adjTargetCheckedByDefaultCheckBox.isSelected());
    } else {
      defaults.setBooleanProperty(null, "tms.showAdjTargetSizeInChangeOrder", false);
      defaults.setBooleanProperty(null, "tms.updateTargetQTYPriceOrRefID", false);
    }

    notifyPanel.saveSettings(defaults);

    defaults.setProperty(null, "tms.displayTargetPlugin", Boolean.toString(displayTargetPluginCB.isSelected()));

    defaults.setProperty(null, "tms.autoCreateTargetSelected", Boolean.toString(autoCreateTargetCB.isSelected()));

    // Stores 1 when the always radio is selected and 0 otherwise, which loadSettings reads back
    // the same way.
    int autoCreateTargetMode = 0;
    if (autoCreateTargetAlways.isSelected()) {
      autoCreateTargetMode = 1;
    }
    defaults.setProperty(null, "tms.autoCreateTargetSelectedMode", Integer.toString(autoCreateTargetMode));
    defaults.setProperty(null, "tms.loadTargetWithOrderPrice", Boolean.toString(matchTargetToOrderPriceCB.isSelected()));
    // Both target-scope radios are written, so the stored pair normally has one true and one
    // false.
    defaults.setProperty(null, "tms.onlyMyTargets", Boolean.toString(onlyMyTargetsRB.isSelected()));
    defaults.setProperty(null, "tms.allTargets", Boolean.toString(allTargetsRB.isSelected()));
  }

  /**
   * Fills every control from the defaults, using a fallback value when a key is absent, and calls
   * updateState at the end so enabled states match what was loaded.
   */
  protected void loadSettings(OrderEntryDefaults defaults) {
    // With feature 109 on the account override is shown unchecked and disabled and its stored
    // value is ignored.
    if (UserData.getMasterUser().isFeatureEnabled(109)) {
      overrideDefaultAccountCB.setSelected(false);
      overrideDefaultAccountCB.setEnabled(false);
    } else {
      boolean selected = defaults.getBooleanProperty(null, "tms.overrideDefaultAccount", false);
      overrideDefaultAccountCB.setSelected(selected);
    }
    requireVerificationNonOwnedCB.setSelected(defaults.getBooleanProperty(null, "tms.requireVerificationOtherUserOrder",
        false));

    overrideQuantityCB.setSelected(defaults.getBooleanProperty(null, "tms.overrideQuantity", false));
    // Absent keys give leaves true and minimum false; if both stored keys are true, the later
    // minimum call wins because the group keeps one selection.
    overrideQuantityLeaves.setSelected(defaults.getBooleanProperty(null, "tms.overrideQuantity.leaves", true));
    overrideQuantityMinimum.setSelected(defaults.getBooleanProperty(null, "tms.overrideQuantity.minimum", false));

    overridePriceCB.setSelected(defaults.getBooleanProperty(null, "tms.overridePriceWithTarget", false));
    // Resets to both first so that any stored mode other than 1, for example 0 or 2, shows both,
    // which saveSettings then writes as 0.
    overridePriceIfBothRadio.setSelected(true);
    int overridePriceMode = defaults.getIntProperty(null, "tms.overridePriceMode", 0);
    if (overridePriceMode == 1) {
      overridePriceIfLimitRadio.setSelected(true);
    }

    overrideSideCB.setSelected(defaults.getBooleanProperty(null, "tms.overrideSideWithTarget", false));
    // The single key tms.requireVerificationOfTarget serves as the default for the create, modify
    // and remove keys; for example, with it true and the create key absent, the create box is
    // checked.
    boolean oldVerifyTargetSetting = defaults.getBooleanProperty(null, "tms.requireVerificationOfTarget", false);
    requireVerificationOfTargetCreateCB.setSelected(defaults.getBooleanProperty(null, "tms.requireVerificationOfCreateTarget",
        oldVerifyTargetSetting));
    requireVerificationOfTargetModifyCB.setSelected(defaults.getBooleanProperty(null, "tms.requireVerificationOfModifyTarget",
        oldVerifyTargetSetting));
    requireVerificationOfTargetRemoveCB.setSelected(defaults.getBooleanProperty(null, "tms.requireVerificationOfRemoveTarget",
        oldVerifyTargetSetting));
    requireVerificationNotTradingCB.setSelected(defaults.getBooleanProperty(null, "tms.requireVerificationNotTradingTarget",
        false));
    requireVerificationOddLotQtyTargetCB.setSelected(defaults.getBooleanProperty(null, "tms.requireVerificationOfOddLotQtyTarget",
        false));
    autoAcceptMyTargetsCB.setSelected(defaults.getBooleanProperty(null, "tms.autoAccept", false));
    // Quick entry is the only misc option that defaults to checked when its key is absent.
    quickEntryCB.setSelected(defaults.getBooleanProperty(null, "tms.quickEntry", true));
    useDefaultsCB.setSelected(defaults.getBooleanProperty(null, "tms.useDefaults", false));

    overrideDestCB.setSelected(defaults.getBooleanProperty(null, "tms.overrideDestWithTarget", false));
    overrideExpireCB.setSelected(defaults.getBooleanProperty(null, "tms.overrideExpireWithTarget", false));
    overrideCustomTextCB.setSelected(defaults.getBooleanProperty(null, "tms.overrideCustomTextWithTarget", false));

    orderSideExactMatchTargetSideCB.setSelected(defaults.getBooleanProperty(null, "tms.orderSideExactMatchTargetSide", false));

    // Hidden adjust-target options are forced unchecked; shown ones default to not displayed but
    // Auto-Check on.
    if (showAdjustTargetPrefs()) {
      showAdjTargetCheckBox.setSelected(defaults.getBooleanProperty(null, "tms.showAdjTargetSizeInChangeOrder", false));
      adjTargetCheckedByDefaultCheckBox.setSelected(defaults.getBooleanProperty(null, "tms.updateTargetQTYPriceOrRefID", true));
    } else {
      showAdjTargetCheckBox.setSelected(false);
      adjTargetCheckedByDefaultCheckBox.setSelected(false);
    }

    notifyPanel.loadSettings(defaults);

    displayTargetPluginCB.setSelected(defaults.getBooleanProperty(null, "tms.displayTargetPlugin", false));
    // With neither key stored, all targets is selected; if both are true, all targets wins because
    // it is set last.
    onlyMyTargetsRB.setSelected(defaults.getBooleanProperty(null, "tms.onlyMyTargets", false));
    allTargetsRB.setSelected(defaults.getBooleanProperty(null, "tms.allTargets", true));

    autoCreateTargetCB.setSelected(defaults.getBooleanProperty(null, "tms.autoCreateTargetSelected", false));
    int autoCreateTargetMode = defaults.getIntProperty(null, "tms.autoCreateTargetSelectedMode", 0);
    // Mode 1 selects always and any other stored value selects on symbol change, so the group
    // always ends with one selection.
    if (autoCreateTargetMode == 1) {
      autoCreateTargetAlways.setSelected(true);
    } else {
      autoCreateTargetOnSymbolChange.setSelected(true);
    }

    // Refreshes the auto-create radios after their checkbox was loaded, since setSelected alone
    // does not fire the action listener.
    updateAutoCreateTargetState();

    matchTargetToOrderPriceCB.setSelected(defaults.getBooleanProperty(null, "tms.loadTargetWithOrderPrice", false));

    allowPendingOffDeskCB.setSelected(defaults.getBooleanProperty(null, "tms.allow.pending.target.orders.off.desk", false));
    allowPendingReleaseOwnershipCB.setSelected(defaults.getBooleanProperty(null, "tms.allow.pending.target.orders.release.ownership",
        false));
    keepCanceledTargetWithNoExecutionsInViewCB.setSelected(defaults.getBooleanProperty(null,
        "tms.keep.canceled.target.with.nothing.executed.in.view", false));

    // Runs after all loads because setSelected does not fire the action listeners that would
    // otherwise update the sub-options.
    updateState();
  }

  /**
   * The adjust-target options are shown only when the target plugin reports its feature enabled
   * and master-user feature 79 is not enabled.
   */
  private boolean showAdjustTargetPrefs() {
    if (!TargetPlugin.isFeatureEnabled()) {
      return false;
    }
    boolean disableTargetModify = UserData.getMasterUser().isFeatureEnabled(79);
    return !disableTargetModify;
  }
}
