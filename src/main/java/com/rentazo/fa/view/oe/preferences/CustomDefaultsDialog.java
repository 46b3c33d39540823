/*
 * Shows a modal dialog that splits one list of custom order-entry default settings into five
 * tabbed table panels, for stock, option, future, FX and UDS entries, each panel built from the
 * entries its category check accepts. The constructor stores its inputs, builds the tabs and
 * buttons through addComponents, and can schedule an automatic click on the edit button of the
 * panel for the initial category. After the dialog closes, a caller reads saveButtonClicked and
 * gathers the edited entries back from all five panels with getCustomDefaultsSettingsVector. Save
 * and Cancel both hide and dispose the dialog; only Save sets the flag.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.CustomDefaultConstants;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.util.ScreenBoundsUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CustomDefaultsDialog extends NDialog implements CustomDefaultConstants {

  /**
   * Tab titles, added in this order by addComponents, so tab indexes run 0 for stocks through 4
   * for UDS.
   */
  public static final String TAB_STOCKS = "Stocks";
  public static final String TAB_OPTIONS = "Options";
  public static final String TAB_FUTURES = "Futures";
  public static final String TAB_FX = "FX";
  public static final String TAB_UDS = "UDS";

  private NTabbedPane nTabbedPane;

  private JButton saveButton;
  private JButton cancelButton;
  private OrderEntryDefaults defaults;
  /**
   * Source list, read only by addComponents to build the per-category subsets.
   */
  private Vector<CustomDefaultsSettings> customDefaultsSettingsVector = null;
  /**
   * Chooses the preselected tab and, when launching, the panel whose edit button is clicked;
   * addComponents calls its category checks, so it must not be null.
   */
  private CustomDefaultsSettings.CDCategory initialCategory;
  /**
   * Set only by the Save button; closing through Cancel or the window frame leaves it false.
   */
  private boolean saveButtonClicked = false;
  /**
   * Passed unchanged to every panel; the short constructor passes null.
   */
  private CustomDefaultsSettings customDefaultsSettings;
  private SymbolData symbolData;
  private CustomDefaultsTablePanel stocksTablePanel;
  private CustomDefaultsTablePanel optionsTablePanel;
  private CustomDefaultsTablePanel futuresTablePanel;
  private CustomDefaultsTablePanel fxTablePanel;
  private CustomDefaultsTablePanel udsTablePanel;

  /**
   * Maps the security type to a category and opens with no preselected setting, no symbol and no
   * automatic edit.
   */
  public CustomDefaultsDialog(
      Container parent,
      OrderEntryDefaults defaults,
      Vector<CustomDefaultsSettings> customDefaultsSettingsVector,
      int securityType) {
    this(
        parent,
        defaults,
        customDefaultsSettingsVector,
        CustomDefaultsSettings.getCDCategory(securityType),
        null,
        false,
        null);
  }

  public CustomDefaultsDialog(
      Container parent,
      OrderEntryDefaults defaults,
      Vector<CustomDefaultsSettings> customDefaultsSettingsVector,
      CustomDefaultsSettings.CDCategory initialCategory,
      CustomDefaultsSettings customDefaultsSettings,
      boolean launchDialog,
      SymbolData sdOrOptionSD) {
    // The true flag makes the dialog modal.
    super(parent, OrderEntryStrings.CUSTOM_DEFAULT_TITLE, true);
    // addComponents turns resizing off again once the size is fixed.
    setResizable(true);

    this.defaults = defaults;
    this.customDefaultsSettingsVector = customDefaultsSettingsVector;
    this.initialCategory = initialCategory;
    this.customDefaultsSettings = customDefaultsSettings;
    this.symbolData = sdOrOptionSD;

    // Runs after the fields are assigned because it reads them, and before the timer is scheduled
    // because the timer task uses the panels it creates.
    addComponents();

    if (launchDialog) {
      // Shortly after opening, start editing in the panel of the initial category
      final Timer timer = new Timer(true);
      timer
          .schedule(
              new TimerTask() {

                @Override
                public void run() {
                  // Cancelling inside the single run ends the timer thread once its work is handed
                  // off.
                  timer.cancel();
                  new InvokeLater() {

                    @Override
                    public void run() {
                      // Checks run in the same order as the tab selection in addComponents, and
                      // any category not matched falls through to stocks. The edit button is
                      // enabled first because Swing's doClick fires no action on a disabled
                      // button; setAutoSelected is called before the click so the panel already
                      // has it set when the click is handled.
                      if (initialCategory.isOption()) {
                        optionsTablePanel.getEditButton().setEnabled(true);
                        optionsTablePanel.setAutoSelected(true);
                        optionsTablePanel.getEditButton().doClick();
                      } else if (initialCategory.isFuture()) {
                        futuresTablePanel.getEditButton().setEnabled(true);
                        futuresTablePanel.setAutoSelected(true);
                        futuresTablePanel.getEditButton().doClick();
                      } else if (initialCategory.isFx()) {
                        fxTablePanel.getEditButton().setEnabled(true);
                        fxTablePanel.setAutoSelected(true);
                        fxTablePanel.getEditButton().doClick();
                      } else if (initialCategory.isUDS()) {
                        udsTablePanel.getEditButton().setEnabled(true);
                        udsTablePanel.setAutoSelected(true);
                        udsTablePanel.getEditButton().doClick();
                      } else {
                        stocksTablePanel.getEditButton().setEnabled(true);
                        stocksTablePanel.setAutoSelected(true);
                        stocksTablePanel.getEditButton().doClick();
                      }
                    }
                  }.invoke();
                }
              },
              300);
    }
  }

  /**
   * Clears the caller's vector, then lets each panel add its entries and hand the vector on, so
   * the result lists stock, option, future, FX and UDS entries in that order. The argument must
   * not be null, and the returned reference is whatever the UDS panel returns.
   */
  public Vector<CustomDefaultsSettings> getCustomDefaultsSettingsVector(
      Vector<CustomDefaultsSettings> customDefaultsSettingsVector) {
    customDefaultsSettingsVector.clear();
    customDefaultsSettingsVector =
        this.stocksTablePanel.getCustomDefaultsSettings(customDefaultsSettingsVector);
    customDefaultsSettingsVector =
        this.optionsTablePanel.getCustomDefaultsSettings(customDefaultsSettingsVector);
    customDefaultsSettingsVector =
        this.futuresTablePanel.getCustomDefaultsSettings(customDefaultsSettingsVector);
    customDefaultsSettingsVector =
        this.fxTablePanel.getCustomDefaultsSettings(customDefaultsSettingsVector);
    customDefaultsSettingsVector =
        this.udsTablePanel.getCustomDefaultsSettings(customDefaultsSettingsVector);
    return customDefaultsSettingsVector;
  }

  /**
   * Builds the buttons and their listeners first, since getActionButtonsPanel needs both buttons,
   * then the five tabs, then sizes, places and selects.
   */
  private void addComponents() {
    this.initButtons();
    this.initComponentListeners();

    nTabbedPane = new NTabbedPane();
    nTabbedPane.setTabPlacement(SwingConstants.TOP);

    // Each tab gets its own filtered copy of the source list; an entry accepted by no category
    // check appears in no tab, and one accepted by several appears in each of them.
    Vector<CustomDefaultsSettings> stockCDSVector = new Vector<CustomDefaultsSettings>();
    for (CustomDefaultsSettings customDefaultsSettings : this.customDefaultsSettingsVector) {
      if (customDefaultsSettings.isStockCategory()) {
        stockCDSVector.add(customDefaultsSettings);
      }
    }
    stocksTablePanel =
        new CustomDefaultsTablePanel(
            defaults,
            stockCDSVector,
            this.customDefaultsSettings,
            CustomDefaultsSettings.CDCategory.STOCK,
            symbolData);
    nTabbedPane.addTab(TAB_STOCKS, stocksTablePanel);

    Vector<CustomDefaultsSettings> optionCDSVector = new Vector<CustomDefaultsSettings>();
    for (CustomDefaultsSettings customDefaultsSettings : this.customDefaultsSettingsVector) {
      if (customDefaultsSettings.isOptionCategory()) {
        optionCDSVector.add(customDefaultsSettings);
      }
    }
    optionsTablePanel =
        new CustomDefaultsTablePanel(
            defaults,
            optionCDSVector,
            this.customDefaultsSettings,
            CustomDefaultsSettings.CDCategory.OPTION,
            symbolData);
    nTabbedPane.addTab(TAB_OPTIONS, optionsTablePanel);

    Vector<CustomDefaultsSettings> futureCDSVector = new Vector<CustomDefaultsSettings>();
    for (CustomDefaultsSettings customDefaultsSettings : this.customDefaultsSettingsVector) {
      if (customDefaultsSettings.isFutureCategory()) {
        futureCDSVector.add(customDefaultsSettings);
      }
    }
    futuresTablePanel =
        new CustomDefaultsTablePanel(
            defaults,
            futureCDSVector,
            this.customDefaultsSettings,
            CustomDefaultsSettings.CDCategory.FUTURE,
            symbolData);
    nTabbedPane.addTab(TAB_FUTURES, futuresTablePanel);

    Vector<CustomDefaultsSettings> fxCDSVector = new Vector<CustomDefaultsSettings>();
    for (CustomDefaultsSettings customDefaultsSettings : this.customDefaultsSettingsVector) {
      if (customDefaultsSettings.isFxCategory()) {
        fxCDSVector.add(customDefaultsSettings);
      }
    }
    fxTablePanel =
        new CustomDefaultsTablePanel(
            defaults,
            fxCDSVector,
            this.customDefaultsSettings,
            CustomDefaultsSettings.CDCategory.FX,
            symbolData);
    nTabbedPane.addTab(TAB_FX, fxTablePanel);

    Vector<CustomDefaultsSettings> udsCDSVector = new Vector<CustomDefaultsSettings>();
    for (CustomDefaultsSettings customDefaultsSettings : this.customDefaultsSettingsVector) {
      if (customDefaultsSettings.isUDSCategory()) {
        udsCDSVector.add(customDefaultsSettings);
      }
    }
    udsTablePanel =
        new CustomDefaultsTablePanel(
            defaults,
            udsCDSVector,
            this.customDefaultsSettings,
            CustomDefaultsSettings.CDCategory.UDS,
            symbolData);
    nTabbedPane.addTab(TAB_UDS, udsTablePanel);

    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(nTabbedPane, BorderLayout.CENTER);

    JPanel buttonPanel = getActionButtonsPanel();
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    // pack lays out the components, then the fixed 1000 by 500 size replaces the packed size and
    // resizing is disabled.
    this.pack();
    this.setSize(1000, 500);
    this.setResizable(false);

    // MouseInfo.getPointerInfo returns null when no pointer is available, in which case the dialog
    // keeps its default location.
    PointerInfo pointerInfo = MouseInfo.getPointerInfo();
    if (pointerInfo != null) {
      Point locationOnScreen = MouseInfo.getPointerInfo().getLocation();
      // Puts the dialog's top-left corner at the mouse pointer, then hands the dialog and that
      // point to ScreenBoundsUtil.
      this.setLocation(locationOnScreen);
      ScreenBoundsUtil.checkScreenBoundsDialog(this, locationOnScreen);
    }

    // The index follows the order in which tabs were added; for example an FX category skips the
    // option and future checks and selects index 3.
    int selectedTabIndex = 0;
    if (this.initialCategory.isOption()) {
      selectedTabIndex = 1;
    } else if (this.initialCategory.isFuture()) {
      selectedTabIndex = 2;
    } else if (this.initialCategory.isFx()) {
      selectedTabIndex = 3;
    } else if (this.initialCategory.isUDS()) {
      selectedTabIndex = 4;
    }
    nTabbedPane.setSelectedIndex(selectedTabIndex);

    // Applied last so the dialog font reaches every component built above.
    View.changeFontStatic(this, LAFSettings.getDialogFont());
  }

  /**
   * Both buttons must exist before initComponentListeners attaches handlers to them.
   */
  private void initButtons() {
    saveButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_SAVE);
    cancelButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_CANCEL);
    installKeyboardActions(saveButton, cancelButton);
  }

  private void initComponentListeners() {
    saveButton.addActionListener(
        new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            CustomDefaultsDialog.this.saveButtonActionPerformed();
          }
        });
    cancelButton.addActionListener(
        new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            CustomDefaultsDialog.this.cancelButtonActionPerformed();
          }
        });
    // Closing from the window frame behaves like Cancel and leaves the save flag false.
    this.addWindowListener(
        new WindowAdapter() {

          @Override
          public void windowClosing(WindowEvent e) {
            CustomDefaultsDialog.this.thisWindowClosing();
          }
        });
  }

  /**
   * Save is listed before Cancel; createButtonPanel comes from NDialog.
   */
  protected JPanel getActionButtonsPanel() {
    List<JButton> buttonList = new ArrayList<JButton>();
    buttonList.add(saveButton);
    buttonList.add(cancelButton);
    return this.createButtonPanel(buttonList);
  }

  /**
   * Every closing path ends here, hiding and then disposing the dialog.
   */
  protected void close() {
    this.setVisible(false);
    this.dispose();
  }

  void thisWindowClosing() {
    close();
  }

  public void cancelButtonActionPerformed() {
    close();
  }

  public void saveButtonActionPerformed() {
    // The flag is set before close so it is already true when the modal dialog returns control to
    // its caller.
    saveButtonClicked = true;
    close();
  }

  public boolean saveButtonClicked() {
    return this.saveButtonClicked;
  }
}
