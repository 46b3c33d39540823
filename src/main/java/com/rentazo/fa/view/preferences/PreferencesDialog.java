/*
 * Builds a preferences dialog that puts order-entry, market-data, appearance and miscellaneous
 * settings pages in a filterable tree on the left and shows the selected page on the right. Setup
 * runs in two stages: initDialog shows a loading message, and on a later event-queue turn
 * initComponents loads the order-entry defaults, builds every page and the tree, and lays out the
 * split pane with Save and Cancel buttons. The filter field marks each tree node visible or hidden
 * through searchTraverse, and PreferenceTreeModel then reports only visible children while
 * filtering is on. Save writes the pages back in a fixed order, asks for owner verification when
 * the security page requires it, and posts change events. Cancel asks the market-data, appearance
 * and miscellaneous pages to cancel before the dialog is disposed.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.common.ui.TreeUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.networkmanager.NetworkManagerFrame;
import com.rentazo.fa.view.oe.CustodialPluginPrefsPanel;
import com.rentazo.fa.view.oe.CustomOrderDefaultsUtil;
import com.rentazo.fa.view.oe.OEReportsEmailPrefsPanel;
import com.rentazo.fa.view.oe.OEShortLocatePrefsPanel;
import com.rentazo.fa.view.oe.OETicketDestinationsPrefsPanel;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.preferences.AUMSplitPluginPrefsPanel;
import com.rentazo.fa.view.oe.preferences.ClickTradingFXView;
import com.rentazo.fa.view.oe.preferences.ClickTradingGeneralView;
import com.rentazo.fa.view.oe.preferences.ClickTradingPrefsView;
import com.rentazo.fa.view.oe.preferences.ComboBoxOrderDefaultsView;
import com.rentazo.fa.view.oe.preferences.CustomDefaultsSettings;
import com.rentazo.fa.view.oe.preferences.FXOrderDefaultsView;
import com.rentazo.fa.view.oe.preferences.IOIAccounts;
import com.rentazo.fa.view.oe.preferences.OEClosePositionPrefsPanel;
import com.rentazo.fa.view.oe.preferences.OEDescriptionPrefsGeneralPanel;
import com.rentazo.fa.view.oe.preferences.OEExchangeFilteringPrefsPanel;
import com.rentazo.fa.view.oe.preferences.OEFilterExchangesPrefsPanel;
import com.rentazo.fa.view.oe.preferences.OERefIDsPrefsGeneralPanel;
import com.rentazo.fa.view.oe.preferences.OESubAccountPrefsPanel;
import com.rentazo.fa.view.oe.preferences.OrderDefaultSetViewFactory;
import com.rentazo.fa.view.oe.preferences.OrderDefaultsView;
import com.rentazo.fa.view.oe.preferences.SecurityPrefsView;
import com.rentazo.fa.view.oe.preferences.ServicesDefaultsView;
import com.rentazo.fa.view.oe.preferences.SpreadsDefaultSetViewFactory;
import com.rentazo.fa.view.oe.preferences.StockLoanPrefsView;
import com.rentazo.fa.view.oe.preferences.TMSNotesPrefsPanel;
import com.rentazo.fa.view.oe.preferences.TMSPrefsView;
import com.rentazo.fa.view.oe.preferences.TargetMergingPrefsView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeRulesPanel;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

@SuppressWarnings({"DuplicateStringLiteralInspection"})
public class PreferencesDialog extends NDialog implements OrderEntryConstants {
  // Localized labels for group and page nodes, looked up once when the class loads; PREFERENCES
  // and PREFS read the same resource key.
  private static final String PREFERENCES = OrderEntryStrings.resourceHandler.getString("pref.name.preferences");
  private static final String FIND = OrderEntryStrings.resourceHandler.getString("pref.name.find");
  private static final String OPTIONS = OrderEntryStrings.resourceHandler.getString("pref.name.options");
  private static final String PREFS = OrderEntryStrings.resourceHandler.getString("pref.name.preferences");
  private static final String OE_PREFS = OrderEntryStrings.resourceHandler.getString("pref.name.oePreferences");
  private static final String MD_PREFS = OrderEntryStrings.resourceHandler.getString("pref.name.mdPreferences");

  private static final String ORDER_DEFAULT_VALUES = OrderEntryStrings.resourceHandler.getString("pref.name.orderDefaults");

  private static final String GENERAL = OrderEntryStrings.resourceHandler.getString("pref.name.general");
  private static final String PREF_SYMBOLOGY = OrderEntryStrings.resourceHandler.getString("pref.name.preferredSymbology");
  private static final String FIELD_COLORING_TAB = OrderEntryStrings.resourceHandler.getString("pref.name.marketFieldColoring");
  private static final String SYMBOL_CONFLICT_TAB = OrderEntryStrings.resourceHandler.getString("pref.name.symbolConflicts");
  private static final String OPTION_CONFLICT_TAB = OrderEntryStrings.resourceHandler.getString("pref.name.optionChainConflicts");
  private static final String OPTION_TYPES_TAB = OrderEntryStrings.resourceHandler.getString("pref.name.optionTypes");
  private static final String SPREAD_MATRIX_TAB = OrderEntryStrings.resourceHandler.getString("pref.name.spreadMatrixFilters");
  private static final String COLOR_PACKS_TAB = OrderEntryStrings.resourceHandler.getString("pref.name.futureColorPacks");
  private static final String OPTION_TYPE_COLOR_TAB = OrderEntryStrings.resourceHandler.getString("pref.name.optionTypeColoring");

  private static final String APPEARANCE = OrderEntryStrings.resourceHandler.getString("pref.name.appearance");
  private static final String STYLE_COLOR_FONT = OrderEntryStrings.resourceHandler.getString("pref.name.styleColorFont");

  private static final String MISCELLANEOUS = OrderEntryStrings.resourceHandler.getString("pref.name.misc");
  private static final String ALERT_SOUNDS = OrderEntryStrings.resourceHandler.getString("pref.name.alertSounds");
  private static final String NAV_HOTKEYS = OrderEntryStrings.resourceHandler.getString("pref.name.navHotkeys");
  private static final String NAV_TOOLTIPS = OrderEntryStrings.resourceHandler.getString("pref.name.navTooltips");
  // SCHEDULER, LOAD_LIST_FILES and LOAD_END_POINTS are fixed text rather than resource lookups, so
  // they show the same in every locale.
  private static final String SCHEDULER = "Scheduler";


  // Public label of the file order processing node, the same string initPreferenceTree uses for
  // that tree entry.
  public static final String FILE_ORDER_PROCESSING = OrderEntryStrings.resourceHandler.getString("pref.name.fileOrderProcessing"); //$NON-NLS-1$
  public static final String LOAD_LIST_FILES = "Configure Item List Files";
  public static final String LOAD_END_POINTS = "Configure End Points";

  // Labels for the click trading pages; initViews applies each with setName, and
  // addPreferencePanel later uses that name as the node text.
  private static final String GENERAL_LABEL = OrderEntryStrings.resourceHandler.getString("click.trading.general");
  private static final String STOCKS_LABEL = OrderEntryStrings.resourceHandler.getString("click.trading.stocks");
  private static final String OPTIONS_LABEL = OrderEntryStrings.resourceHandler.getString("click.trading.options");
  private static final String FUTURES_LABEL = OrderEntryStrings.resourceHandler.getString("click.trading.futures");
  private static final String LME_LABEL = OrderEntryStrings.resourceHandler.getString("click.trading.lmefutures");
  private static final String SYNTHETICS_LABEL = OrderEntryStrings.resourceHandler.getString("click.trading.synthetics.label");
  private static final String FX_LABEL = OrderEntryStrings.resourceHandler.getString("click.trading.fx.label");


  // okButton is also handed to SecurityPrefsView in initViews and passed with cancelButton to
  // installKeyboardActions.
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();

  // The filter runs when Enter is pressed, when the field loses focus and when Clear is clicked,
  // through the listeners added in initFilterSearchPanel.
  private JTextField filterSearchField = new JTextField(10);
  // These three are built in initPreferenceTree and stay null until the deferred initComponents
  // runs, so any code that touches them must run after that.
  private JTree preferenceTree = null;
  private PreferenceTreeModel model = null;
  private JPanel preferenceTreePanel = null;

  // Right-hand side of the split pane; treeSelectionChanged replaces its single child with the
  // selected node's panel, and its preferred size comes from initialPreferredSize.
  private JPanel preferenceHolderPanel = new JPanel(new BorderLayout());
  // Service page whose service-changed listeners are the four combo-box order default views and
  // the spreads view.
  private ServicesDefaultsView generalDefaultsView = null;

  // Its requireAuthenication result decides whether saveOEPreferences asks for owner verification
  // before committing.
  private SecurityPrefsView securityView = null;

  // Order default pages per instrument type; saveOEPreferences saves each one only when its
  // isPageDirty reports true.
  private OrderDefaultsView stocksView = null;
  private OrderDefaultsView optionsView = null;
  private OrderDefaultsView futuresView = null;
  private OrderDefaultsView fxView = null;
  private OrderDefaultsView optionFuturesView = null;
  private OrderDefaultsView spreadsView = null;

  private AUMSplitPluginPrefsPanel aumSplitPrefPanel = null;

  private OEClosePositionPrefsPanel closePositionPanel = null;
  private OEShortLocatePrefsPanel oeShortLocatePrefsPanel = null;
  private OERefIDsPrefsGeneralPanel oeRefIDsPrefsPanel = null;
  // Stays null unless the sub-account feature is enabled or debugging is set, and both
  // initPreferenceTree and saveOEPreferences check it for null.
  private OESubAccountPrefsPanel oeSubAccountPrefsPanel = null;
  private OEDescriptionPrefsGeneralPanel oeDescriptionPrefsPanel = null;
  private TMSPrefsView targetPrefsView = null;

  // click trading covers stocks and fund graphical trading functionality
  private ClickTradingGeneralView clickTradingGeneralView = null;
  // One view class reused for several instrument kinds, each built in initViews with its own key
  // prefix such as "stocks." or "futures.".
  private ClickTradingPrefsView clickTradingStocksView = null;
  private ClickTradingPrefsView clickTradingOptionsView = null;
  private ClickTradingPrefsView clickTradingFuturesView = null;
  // The LME page is always built and always saved, but it is added to the tree only when
  // LMEMetalsUtil reports the feature as supported.
  private ClickTradingPrefsView clickTradingLMEView = null;
  private ClickTradingPrefsView clickTradingSyntheticsView = null;
  private ClickTradingFXView clickTradingFXView;
  

  // Graphical depth trading tab parameters
  private DepthTradingGlobalPrefs depthTradingPrefs = null;

  private TMSNotesPrefsPanel tmsOrderTypePrefsPanel = null;

  // IOI Accounts
  private IOIAccounts ioiAccounts = null;

  // stock loan prefs
  private StockLoanPrefsView stockLoanPrefsView = null;

  private OEFilterExchangesPrefsPanel filterExchangeView = null;
  private OEExchangeFilteringPrefsPanel exchangeFilteringView = null;

  private PretradeRulesPanel pretradeAnalyticsPanel = null;

  // Besides being saved, this panel gets enableSortButtons2 in the second deferred pack of
  // initComponents.
  private OETicketDestinationsPrefsPanel oeTicketDestinationsPrefsPanel = null;
  private OEReportsEmailPrefsPanel oeReportsEmailPrefsPanel = null;
  private CustodialPluginPrefsPanel custodialPluginPrefsPanel;
  private TargetMergingPrefsView targetMergingPrefsView = null;

  // saveOEPreferences tells this page whether owner verification already took place during the
  // current save.
  private FileOrderProcessingSetup fileOrderProcessingPrefs = null;

  // Market-data, appearance and miscellaneous pages share one cycle: created and loaded in
  // initViews, saved in saveAndClose, cancelled in cancelAndClose.
  private MDPrefsPanelGeneral mdGeneralPanel = null;
  private MDPrefsPanelSymbology prefSymbologyPanel = null;
  private MDPrefsPanelSymbolConflicts symbolConflictPanel = null;
  private MDPrefsPanelOptionConflicts optionConflictPanel = null;
  private MDPrefsPanelOptionTypes optionTypesPanel = null;
  private MDPrefsPanelSpreadMatrixFilters spreadMatrixPanel = null;
  private LAFPrefsPanelGeneral lafGeneralPrefsPanel = null;
  private MDPrefsPanelFieldColoring fieldColoringPanel = null;
  private MDColorPacks colorPacksPanel = null;
  private MDPrefsPanelOptionColors optionTypeColorsPanel = null;

  private SchedulerPrefsPanel schedulerPrefsPanel = null;
  private AlertSoundPrefsPanel alertSoundsPrefsPanel = null;
  private NavigationHotkeyPrefPanel navHotkeyPrefsPanel = null;
  private NavToolTipPrefsPanel navToolTipPrefsPanel = null;
  private ConfigureItemListFilePrefs configItemListFilePrefsPanel = null;
  // Created only for a master user who has third-party access and signs in through an identity
  // provider or an integrated login; tree, save and cancel code all check it for null.
  private ConfigureEndPointsPrefs configEndPointPrefsPanel = null;

  // Built once from the defaults, passed to every order default view, and written back by
  // CustomOrderDefaultsUtil on each save.
  private Vector<CustomDefaultsSettings> customDefaultsSettingsVector = null; // value of type CustomDefaultsSettings

  // Holds the largest width and largest height among pages passed through addPreferencePanel; with
  // 25 scaled pixels of height added, it becomes the holder panel's preferred size.
  private Dimension initialPreferredSize = new Dimension();

  // When true, feature and connection checks in the tree builders are bypassed and the sub-account
  // page is always created.
  private static boolean debugging = false;

  // Trimmed filter text, or null when the filter is empty; treeSelectionChanged uses it to choose
  // between the plain page and the search-highlight panel.
  private String currentSearchTerm = null;


  // Uses the default modality type inherited by this dialog.
  public PreferencesDialog(Container parent) {
    this(parent, DEFAULT_MODALITY_TYPE);
  }

  // No content is built here; initDialog must be called to fill the dialog.
  public PreferencesDialog(Container parent, Dialog.ModalityType modalityType) {
    super(parent, OrderEntryStrings.OE_PREFS_TITLE_STRING, modalityType);
    setResizable(true);
  }

  public void initDialog() {
    // Closing the window counts as Cancel, so every market-data, appearance and miscellaneous page
    // gets its cancel call.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancelAndClose();
      }
    });
    setResizable(true);

    // The first deferred task shows only a loading label at 800x600 scaled pixels and positions
    // the dialog there.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {

        NLabel initializing = new NLabel("Loading preferences . . . please wait");
        initializing.setFontStyle(Font.PLAIN, 4);
        JPanel initializingPanel = new JPanel(new FormLayout("center:default:grow", "10px:grow(25), default, 10px:grow(75)"));
        initializingPanel.add(initializing, "1,2");

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(initializingPanel, BorderLayout.CENTER);
        setSize(new Dimension(ScaleUtil.deriveSize(800), ScaleUtil.deriveSize(600)));
        initLocationAndCheckSize();

        // initComponents is queued as a separate task, so pending events, including the loading
        // panel's paint, are handled before the slow page construction starts.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            initComponents();
          }
        });
      }
    });

  }

  // The order matters: pages must exist before the tree refers to them, and the tree panel must
  // exist before the split pane. pack then sizes the dialog to its contents, and
  // initLocationAndCheckSize clamps and centers it.
  private void initComponents() {
    setTitle(PREFERENCES);

    // May be null when loading fails; the views are given that null as is.
    OrderEntryDefaults defaults = loadDefaults();
    initViews(defaults);
    initPreferenceTree();
    JPanel buttonPanel = initButtons();

    installKeyboardActions(okButton, cancelButton);

    JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, preferenceTreePanel, preferenceHolderPanel);
    // Removes the loading panel that initDialog added.
    getContentPane().removeAll();
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(splitpane, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    pack();
    initLocationAndCheckSize();

    filterSearchField.requestFocusInWindow();

    //Pack again later so the dialog is sized to the preferences tree and holder panel
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        pack();
        initLocationAndCheckSize();
        // By this point initViews has always created the ticket destinations panel, so it is not
        // null here.
        oeTicketDestinationsPrefsPanel.enableSortButtons2();
      }
    });
  }

  // Clamps the dialog to 1500x1050 scaled pixels and to the usable screen area less 100 pixels
  // each way. It then centers the dialog horizontally and places its top a quarter of the spare
  // height down the screen.
  private void initLocationAndCheckSize() {
    Rectangle bounds = getBounds();
    int w = ScaleUtil.deriveSize(1500);
    int h = ScaleUtil.deriveSize(1050);
    if (bounds.width > w) {
      bounds.width = w;
    }
    if (bounds.height > h) {
      bounds.height = h;
    }

    // Probe point used to pick a screen when the parent is missing or hidden; getLocationOnScreen
    // can throw for a component that is not showing, and that failure is ignored so the probe
    // stays at 100,100.
    int parentX = 100;
    int parentY = 100;
    if (null != parent && parent.isShowing()) {
      try {
        Point parentLocation = parent.getLocationOnScreen();
        parentX = parentLocation.x;
        parentY = parentLocation.y;
      } catch (Exception e) {
      }
    }
    // The screen is chosen from the parent's position; if none is found, the lookup is retried at
    // 100,100, and after that the toolkit's full screen size is used with origin 0,0.
    Rectangle screenArea = ILFrame.getScreenBoundsUseable(parentX, parentY);

    if (null == screenArea) {
      parentX = 100;
      parentY = 100;
      screenArea = ILFrame.getScreenBoundsUseable(parentX, parentY);

      if (null == screenArea) {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        screenArea = new Rectangle(0, 0, screenDim.width, screenDim.height);
      }
    }

    if (bounds.width > (screenArea.width - 100)) {
      bounds.width = (screenArea.width - 100);
    }
    if (bounds.height > (screenArea.height - 100)) {
      bounds.height = (screenArea.height - 100);
    }

    // Example at scale 1: screen 0,0,1920x1080 and a packed size of 1600x900 give width 1500 (the
    // first clamp), x = (1920-1500)/2 = 210 and y = (1080-900)/4 = 45.
    bounds.x = screenArea.x + (screenArea.width - bounds.width) / 2;
    bounds.y = screenArea.y + (screenArea.height - bounds.height) / 4;
    // Moves the dialog up when its bottom edge would go past the bottom of the screen area.
    int screenLastY = screenArea.y + screenArea.height;
    if (bounds.y + bounds.height > screenLastY) {
      bounds.y = screenLastY - bounds.height;
    }

    setBounds(bounds);
  }

  public void selectTab(String inTabTitle) {
  }

  // Resets the cached settings and returns the result of OESettingsData.getClonedDefaults. The
  // pages are built from that object, while saveOEPreferences writes into
  // OESettingsData.getDefaults(). Returns null after an exception, an initializer error or a
  // missing class; the first two are logged and the last is ignored silently.
  public static OrderEntryDefaults loadDefaults() {
    OrderEntryDefaults defaults = null;
    try {
      OESettingsData.resetSettings();
      defaults = OESettingsData.getClonedDefaults();

    } catch (Exception e) {
      StringOut.println("services null, defaults null");
    } catch (ExceptionInInitializerError eiie) {
      StringOut.println("services null, defaults null");
    } catch (NoClassDefFoundError e) {
      // ignored, defaults stay null
    }
    return defaults;
  }

  // Creates every settings page and loads its current values. Combo-box order default views get
  // the exchange set IDs for their instrument type and a numeric security type that is passed
  // straight to ComboBoxOrderDefaultsView. All of them, along with the FX and spreads views, share
  // customDefaultsSettingsVector.
  private void initViews(OrderEntryDefaults defaults) {
    generalDefaultsView = new ServicesDefaultsView();
    securityView = new SecurityPrefsView(parent, this.okButton);

    // The same vector object goes to every order default view below and is later written back by
    // saveOEPreferences.
    customDefaultsSettingsVector = CustomOrderDefaultsUtil.getCustomDefaultsSettings(defaults);

    String[] stockExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForStocks();
    stocksView = new ComboBoxOrderDefaultsView(defaults, stockExchangeIds, 3, customDefaultsSettingsVector);
    stocksView.setName(OrderEntryStrings.resourceHandler.getString("pref.name.stocks"));

    String[] optionExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptions();
    optionsView = new ComboBoxOrderDefaultsView(defaults, optionExchangeIds, 2, customDefaultsSettingsVector);
    optionsView.setName(OrderEntryStrings.resourceHandler.getString("pref.name.options.stock"));

    String[] futuresExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForFutures();
    futuresView = new ComboBoxOrderDefaultsView(defaults, futuresExchangeIds, 1, customDefaultsSettingsVector);
    futuresView.setName(OrderEntryStrings.resourceHandler.getString("pref.name.futures"));

    fxView = new FXOrderDefaultsView(defaults, customDefaultsSettingsVector);
    fxView.setName(OrderEntryStrings.resourceHandler.getString("pref.name.fx"));

    String[] futuresOptionExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptionsOnFutures();
    optionFuturesView = new ComboBoxOrderDefaultsView(defaults, futuresOptionExchangeIds, 4, customDefaultsSettingsVector);
    optionFuturesView.setName(OrderEntryStrings.resourceHandler.getString("pref.name.options.future"));

    // Spreads reuse the option exchange IDs and the same security type as the options view but use
    // the spreads set-view factory; the nested subclass stores its sets as spread default sets.
    spreadsView = new SpreadsComboBoxOrderDefaultsView(defaults, optionExchangeIds, 2, customDefaultsSettingsVector, SpreadsDefaultSetViewFactory.getInstance());
    spreadsView.setName(OrderEntryStrings.resourceHandler.getString("pref.name.option.spreads"));

    aumSplitPrefPanel = new AUMSplitPluginPrefsPanel();

    closePositionPanel = new OEClosePositionPrefsPanel();

    oeShortLocatePrefsPanel = new OEShortLocatePrefsPanel();
    oeRefIDsPrefsPanel = new OERefIDsPrefsGeneralPanel(defaults);

    if (OESubAccountsData.isFeatureEnabled() || debugging)
      oeSubAccountPrefsPanel = new OESubAccountPrefsPanel();

    oeDescriptionPrefsPanel = new OEDescriptionPrefsGeneralPanel();
    targetPrefsView = new TMSPrefsView(defaults);
    clickTradingGeneralView = new ClickTradingGeneralView(defaults);
    clickTradingGeneralView.setName(GENERAL_LABEL);

    clickTradingStocksView = new ClickTradingPrefsView(defaults, "stocks.");
    clickTradingStocksView.setName(STOCKS_LABEL);

    clickTradingOptionsView = new ClickTradingPrefsView(defaults, "options.");
    clickTradingOptionsView.setName(OPTIONS_LABEL);

    clickTradingFuturesView = new ClickTradingPrefsView(defaults, "futures.");
    clickTradingFuturesView.setName(FUTURES_LABEL);

    clickTradingLMEView = new ClickTradingPrefsView(defaults, "lmefutures.");
    clickTradingLMEView.setName(LME_LABEL);

    clickTradingSyntheticsView = new ClickTradingPrefsView(defaults, "mls.");
    clickTradingSyntheticsView.setName(SYNTHETICS_LABEL);
    
    clickTradingFXView = new ClickTradingFXView(defaults);
    clickTradingFXView.setName(FX_LABEL);

    depthTradingPrefs = new DepthTradingGlobalPrefs();
    tmsOrderTypePrefsPanel = new TMSNotesPrefsPanel();

    ioiAccounts = new IOIAccounts();

    stockLoanPrefsView = new StockLoanPrefsView(defaults);
    filterExchangeView = new OEFilterExchangesPrefsPanel(defaults);
    exchangeFilteringView = new OEExchangeFilteringPrefsPanel(defaults);

    pretradeAnalyticsPanel = new PretradeRulesPanel(defaults);
    oeTicketDestinationsPrefsPanel = new OETicketDestinationsPrefsPanel(defaults);
    oeReportsEmailPrefsPanel = new OEReportsEmailPrefsPanel();
    custodialPluginPrefsPanel = new CustodialPluginPrefsPanel();
    targetMergingPrefsView = new TargetMergingPrefsView();
    fileOrderProcessingPrefs = new FileOrderProcessingSetup();

    // Only these five views listen for service changes from the services page; fxView is not
    // registered.
    generalDefaultsView.addServiceChangedListener(stocksView);
    generalDefaultsView.addServiceChangedListener(optionsView);
    generalDefaultsView.addServiceChangedListener(futuresView);
    generalDefaultsView.addServiceChangedListener(optionFuturesView);

    generalDefaultsView.addServiceChangedListener(spreadsView);

    stocksView.initGUI();
    generalDefaultsView.initGUI(defaults);
    securityView.initGUI(defaults);


    optionsView.initGUI();
    futuresView.initGUI();
    fxView.initGUI();
    optionFuturesView.initGUI();
    spreadsView.initGUI();
    closePositionPanel.setDefaults(defaults);
    aumSplitPrefPanel.setDefaults(defaults);
    depthTradingPrefs.loadFrom(defaults);
    targetMergingPrefsView.load();

    // These pages take no order-entry defaults; each reads its own stored values in load.
    mdGeneralPanel = new MDPrefsPanelGeneral();
    prefSymbologyPanel = new MDPrefsPanelSymbology();
    fieldColoringPanel = new MDPrefsPanelFieldColoring();
    symbolConflictPanel = new MDPrefsPanelSymbolConflicts();
    optionConflictPanel = new MDPrefsPanelOptionConflicts();
    optionTypesPanel = new MDPrefsPanelOptionTypes();
    spreadMatrixPanel = new MDPrefsPanelSpreadMatrixFilters();
    colorPacksPanel = new MDColorPacks();
    optionTypeColorsPanel = new MDPrefsPanelOptionColors();

    mdGeneralPanel.load();
    prefSymbologyPanel.load();
    fieldColoringPanel.load();
    symbolConflictPanel.load();
    optionConflictPanel.load();
    optionTypesPanel.load();
    spreadMatrixPanel.load();
    colorPacksPanel.load();
    optionTypeColorsPanel.load();

    lafGeneralPrefsPanel = new LAFPrefsPanelGeneral();
    lafGeneralPrefsPanel.load();
    fileOrderProcessingPrefs.load();

    schedulerPrefsPanel = new SchedulerPrefsPanel();
    schedulerPrefsPanel.load();

    configItemListFilePrefsPanel = new ConfigureItemListFilePrefs();
    configItemListFilePrefsPanel.load();

    // Only show this when we are using identity provider or integrated login with third party enabled
    DataSource user = UserData.getMasterUser();
    if (user != null && (user.isUsingIdentityProvider() || user.isIntegratedLogin() || user.isPmsIntegratedLogin()) && user.isThirdPartyEnabled()) {
      configEndPointPrefsPanel = new ConfigureEndPointsPrefs();
      configEndPointPrefsPanel.load();
    }

    // The alert sounds page is the only one here that receives this dialog.
    alertSoundsPrefsPanel = new AlertSoundPrefsPanel(this);
    alertSoundsPrefsPanel.load();
    navHotkeyPrefsPanel = new NavigationHotkeyPrefPanel();
    navHotkeyPrefsPanel.load();

    navToolTipPrefsPanel = new NavToolTipPrefsPanel();
    navToolTipPrefsPanel.load();
  }

  // Builds four groups under a hidden root and adds pages to them with feature, connection and
  // brand checks. The loose order-entry pages are sorted alphabetically after the fixed entries.
  // The JTree is then created with the custom model, UI and renderer, and selecting the security
  // page is queued.
  private void initPreferenceTree() {
    DataSource masterUser = UserData.getMasterUser();

    PreferenceTreeNode root = new PreferenceTreeNode(PREFS);

    PreferenceTreeNode appearanceNode = new PreferenceTreeNode(APPEARANCE);
    PreferenceTreeNode oePrefNode = new PreferenceTreeNode(OE_PREFS);
    PreferenceTreeNode mdPrefNode = new PreferenceTreeNode(MD_PREFS);
    PreferenceTreeNode miscNode = new PreferenceTreeNode(MISCELLANEOUS);

    root.add(appearanceNode);
    root.add(oePrefNode);
    root.add(mdPrefNode);
    root.add(miscNode);

    //MD Prefs
    mdPrefNode.add(new PreferenceTreeNode(GENERAL, mdGeneralPanel));
    mdPrefNode.add(new PreferenceTreeNode(PREF_SYMBOLOGY, prefSymbologyPanel));
    mdPrefNode.add(new PreferenceTreeNode(SYMBOL_CONFLICT_TAB, symbolConflictPanel));
    mdPrefNode.add(new PreferenceTreeNode(OPTION_CONFLICT_TAB, optionConflictPanel));
    mdPrefNode.add(new PreferenceTreeNode(OPTION_TYPES_TAB, optionTypesPanel));
    // Feature checks pass numeric IDs straight to DataSource.isFeatureEnabled; without a master
    // user the page is left out.
    if (isFeatureEnabled(87))
      mdPrefNode.add(new PreferenceTreeNode(SPREAD_MATRIX_TAB, spreadMatrixPanel));

    //Appearance
    PreferenceTreeNode lafGeneralPrefsNode = new PreferenceTreeNode(STYLE_COLOR_FONT, lafGeneralPrefsPanel);
    // Appearance and market-data pages are added as nodes directly rather than through
    // addPreferencePanel, so their sizes are not counted in initialPreferredSize.
    appearanceNode.add(lafGeneralPrefsNode);
    
    // The third argument plays the role of addPreferencePanel's addScrollPane flag, so this page
    // is wrapped in a scroll pane inside the node.
    appearanceNode.add(new PreferenceTreeNode(FIELD_COLORING_TAB, fieldColoringPanel, true));
    appearanceNode.add(new PreferenceTreeNode(COLOR_PACKS_TAB, colorPacksPanel));
    appearanceNode.add(new PreferenceTreeNode(OPTION_TYPE_COLOR_TAB, optionTypeColorsPanel));
    
    
    //Miscellaneous
    miscNode.add(new PreferenceTreeNode(LOAD_LIST_FILES, configItemListFilePrefsPanel));
    if (configEndPointPrefsPanel != null) {
      miscNode.add(new PreferenceTreeNode(LOAD_END_POINTS, configEndPointPrefsPanel));
    }
    miscNode.add(new PreferenceTreeNode(FILE_ORDER_PROCESSING, fileOrderProcessingPrefs));
    miscNode.add(new PreferenceTreeNode(SCHEDULER, schedulerPrefsPanel));
    miscNode.add(new PreferenceTreeNode(ALERT_SOUNDS, alertSoundsPrefsPanel));
    miscNode.add(new PreferenceTreeNode(NAV_HOTKEYS, navHotkeyPrefsPanel));
    miscNode.add(new PreferenceTreeNode(NAV_TOOLTIPS, navToolTipPrefsPanel, true));


    //OE Prefs
    addPreferencePanel(oePrefNode, generalDefaultsView, true);
    // The node is kept so the deferred selection at the end can open the security page first.
    PreferenceTreeNode securityNode = addPreferencePanel(oePrefNode, securityView, true);

    // Order default pages need a live order-entry connection; addOEConnPreferencePanel shows a
    // login notice in their place when there is none.
    PreferenceTreeNode orderDefaultsNode = new PreferenceTreeNode(ORDER_DEFAULT_VALUES);
    oePrefNode.add(orderDefaultsNode);
    addOEConnPreferencePanel(orderDefaultsNode, stocksView, true);
    addOEConnPreferencePanel(orderDefaultsNode, futuresView, true);
    addOEConnPreferencePanel(orderDefaultsNode, fxView, true, 66);

    PreferenceTreeNode optionDefaultsNode = new PreferenceTreeNode(OPTIONS, false);
    orderDefaultsNode.add(optionDefaultsNode);
    addOEConnPreferencePanel(optionDefaultsNode, optionsView, true, 29);
    addOEConnPreferencePanel(optionDefaultsNode, optionFuturesView, true);
    addOEConnPreferencePanel(optionDefaultsNode, spreadsView, true);

    PreferenceTreeNode clickTradingNode = new PreferenceTreeNode(ClickTradingPrefsView.CLICK_TRADING_STR);
    oePrefNode.add(clickTradingNode);
    addPreferencePanel(clickTradingNode, clickTradingGeneralView, true);
    addPreferencePanel(clickTradingNode, clickTradingStocksView, true);
    addPreferencePanel(clickTradingNode, clickTradingOptionsView, true);
    addPreferencePanel(clickTradingNode, clickTradingFuturesView, true);
    if (LMEMetalsUtil.isFeatureSupported())
      addPreferencePanel(clickTradingNode, clickTradingLMEView, true);
    addPreferencePanel(clickTradingNode, clickTradingSyntheticsView, true);
    // Depth trading is added without a scroll pane and only when its feature is enabled.
    addPreferencePanel(clickTradingNode, depthTradingPrefs, false, 100);
    addPreferencePanel(clickTradingNode, clickTradingFXView, true, 66);

    // Temporary parent that only collects these pages so they can be sorted together before moving
    // under the order-entry group, after the fixed services, security, order defaults and click
    // trading entries.
    PreferenceTreeNode tmpSortNode = new PreferenceTreeNode(OE_PREFS);
    addPreferencePanel(tmpSortNode, oeDescriptionPrefsPanel, false);
    addPreferencePanel(tmpSortNode, tmsOrderTypePrefsPanel, false);
    addPreferencePanel(tmpSortNode, pretradeAnalyticsPanel, false);

    addPreferencePanel(tmpSortNode, oeRefIDsPrefsPanel, false);
    addPreferencePanel(tmpSortNode, oeReportsEmailPrefsPanel, false);
    addPreferencePanel(tmpSortNode, oeShortLocatePrefsPanel, false);
    addPreferencePanel(tmpSortNode, targetPrefsView, true);

    addPreferencePanel(tmpSortNode, targetMergingPrefsView, true, 138);

    addOEConnPreferencePanel(tmpSortNode, oeTicketDestinationsPrefsPanel, false);
    addPreferencePanel(tmpSortNode, ioiAccounts, false, 51);
    addOEConnPreferencePanel(tmpSortNode, aumSplitPrefPanel, false, 122);
    addOEConnPreferencePanel(tmpSortNode, closePositionPanel, false, 38);
    // The custodial plugin and filter-exchanges pages appear only when CompanyBrand.isSAC is true.
    if (CompanyBrand.isSAC()) {
      addPreferencePanel(tmpSortNode, custodialPluginPrefsPanel, false);
      addPreferencePanel(tmpSortNode, filterExchangeView, false);
    }
    addPreferencePanel(tmpSortNode, exchangeFilteringView, false);
    // The stock loan page needs both a master user and auto-borrow support.
    if (masterUser != null)
      if (AutoBorrowUtil.isAutoBorrowFeatureSupported())
        addPreferencePanel(tmpSortNode, stockLoanPrefsView, false);
    if (oeSubAccountPrefsPanel != null) {
      addPreferencePanel(tmpSortNode, oeSubAccountPrefsPanel, false);
    }


    // Children are first copied into a list, then sorted with StringComparator, then appended in
    // that order to oePrefNode.
    ArrayList<PreferenceTreeNode> nodes = new ArrayList<PreferenceTreeNode>();
    for (int x = 0; x < tmpSortNode.getChildCount(); x++) {
      nodes.add((PreferenceTreeNode) tmpSortNode.getChildAt(x));
    }

    Collections.sort(nodes, new StringComparator());

    for (PreferenceTreeNode node : nodes) {
      oePrefNode.add(node);
    }

    model = new PreferenceTreeModel(root);
    preferenceTree = new JTree(model);
    preferenceTree.setName("jtree.preferences");
    // PreferenceTreeUI paints the group bands and the selection gradient; the renderer wraps the
    // tree's existing renderer so its text and colors are reused.
    preferenceTree.setUI(new PreferenceTreeUI());
    preferenceTree.setCellRenderer(new PreferenceCellRenderer(preferenceTree.getCellRenderer()));
    preferenceTree.setExpandsSelectedPaths(true);
    // With the root hidden, the four groups appear as the top-level rows that PreferenceTreeUI
    // paints with a band.
    preferenceTree.setRootVisible(false);

    TreeUtil.expand(preferenceTree, root, 5);

    preferenceTree.setBackground(LAFSettings.getPanelBgColor());
    JScrollPane treeScrollPane = new JScrollPane(preferenceTree);
    treeScrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

    JPanel filterSearchPanel = initFilterSearchPanel();

    preferenceTreePanel = new JPanel(new BorderLayout());
    preferenceTreePanel.add(filterSearchPanel, BorderLayout.NORTH);
    preferenceTreePanel.add(treeScrollPane, BorderLayout.CENTER);

    View.changeFontStatic(preferenceTreePanel, LAFSettings.getDialogFont());
    // Must run after setCellRenderer, because setTreeFont reads the open icon of the installed
    // renderer to set the row height.
    setTreeFont(LAFSettings.getDialogFont());

    preferenceTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        treeSelectionChanged();
      }
    });

    // Example at scale 1: a largest page of 600x450 gives the holder panel a preferred size of
    // 600x475.
    initialPreferredSize.height += ScaleUtil.deriveSize(25);
    preferenceHolderPanel.setPreferredSize(initialPreferredSize);

    // Queued before the second pack in initComponents, so that pack runs with the security page
    // already shown in the holder panel.
    SwingUtilities.invokeLater(() -> preferenceTree.setSelectionPath(TreeUtil.getTreePath(preferenceTree, securityNode)));
  }

  private JPanel initFilterSearchPanel() {
    JLabel findLabel = new JLabel(FIND);
    NColoredButton findButton = null;

    Icon searchIcon = ViewDefaults.getSearch();
    // The find button is created only when ViewDefaults supplies a search icon, and the layout
    // leaves its column empty otherwise.
    if (searchIcon != null) {
      findButton = new NColoredButton();
      findButton.setName("button.find");
      findButton.setBackground(LAFSettings.getPanelBgColor());
      findButton.setIcon(searchIcon);
      findButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        }
      });
    }

    NColoredButton clearTextButton = new NColoredButton("Clear");
    clearTextButton.setName("button.clear");
    clearTextButton.setBackground(LAFSettings.getPanelBgColor());
    clearTextButton.setToolTipText("Clear filter string");

    // Columns are padding, label, growing text field, find button, Clear button and padding,
    // separated by small gaps; row 2 holds all the widgets.
    JPanel panel = new JPanel(new FormLayout("5px, default, 5px, fill:default:grow, 2px, default, 2px, default, 5px", "3px, fill:default, 10px"));
    panel.add(findLabel, "2,2");
    panel.add(filterSearchField, "4,2");

    if (findButton != null)
      panel.add(findButton, "6,2");
    panel.add(clearTextButton, "8,2");

    // After searching, the text is selected, so the next thing typed replaces it.
    filterSearchField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doSearchAction();
        filterSearchField.selectAll();
      }
    });
    // Losing focus applies the filter, so clicking into the tree after typing filters it without
    // pressing Enter.
    filterSearchField.addFocusListener(new FocusListener() {
      public void focusLost(FocusEvent e) {
        doSearchAction();
      }

      public void focusGained(FocusEvent e) {
        filterSearchField.selectAll();
      }
    });
    clearTextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        filterSearchField.setText("");
        doSearchAction();
      }
    });

    filterSearchField.setName("textfield.searchField");

    return panel;
  }

  // Text that is empty after trimming turns the filter off, so every node becomes visible and the
  // model reports every child. Any other text tints the field, stores the term and tests every
  // node. In both cases the model is reloaded, the tree expanded again and the old selection path
  // applied again.
  private void doSearchAction() {
    TreePath prevSelection = preferenceTree.getSelectionPath();
    
    String search = filterSearchField.getText();
    
    search = search.trim();
    
    if (search.length() == 0) {
      //pass-thru
      filterSearchField.setBackground(LAFSettings.getTextBgColor());
      filterSearchField.setForeground(LAFSettings.getTextFgColor());
      currentSearchTerm = null;
      model.setIsFilter(false);
      searchTraverse((TreeNode) model.getRoot(), null);
    } else {
      // Search tint mixes the highlight color and the panel background using the weights 0.75 and
      // 0.25.
      Color bg = LAFTheme.blendColor(PreferencePanel.DEFAULT_SEARCH_HIGHLIGHT_COLOR, LAFSettings.getPanelBgColor(), 0.75, 0.25);
      filterSearchField.setBackground(bg);
      filterSearchField.setForeground(Color.BLACK);
      currentSearchTerm = search;
      model.setIsFilter(true);
      searchTraverse((TreeNode) model.getRoot(), search);
    }

    // reload is needed because visibility flags changed without firing tree events, and it drops
    // expansion state, so the tree is expanded again right after.
    model.reload();
    TreeUtil.expand(preferenceTree, model.getRoot(), 5);

    // Applies the path that was selected before the reload.
    if (prevSelection != null) {
      preferenceTree.setSelectionPath(prevSelection);
      TreePath selection = preferenceTree.getSelectionPath();
      if (!prevSelection.equals(selection)) {
        //TODO find important panel with highlighting first?

      }
    }
  }

  /**
   * @return boolean - true if the node or any descendant is visible (and doesn't have search term)
   */
  private boolean searchTraverse(TreeNode node, String term) {
    // Returns false for a null node so the caller's visibility flag is not raised.
    if (node == null)
      return false;

    // Children are visited before their parent, and |= does not short-circuit, so every child's
    // visibility is set even after one has matched.
    boolean hasVisibleChild = false;
    for (int index = 0; index < node.getChildCount(); index++)
      hasVisibleChild |= searchTraverse(node.getChildAt(index), term);

    // Casting is valid because initPreferenceTree builds every node as a PreferenceTreeNode.
    PreferenceTreeNode prefNode = (PreferenceTreeNode) node;

    //it it's entirely visible and/or empty search, search nothing
    if (hasVisibleChild || term == null || term.length() == 0)
      prefNode.setVisible(true);
    else {
      // A node is hidden unless its display text or its panel's search tags match. Example: with
      // the term "color" and a leaf whose text contains "Coloring", the leaf stays visible, and so
      // its group does too through hasVisibleChild.
      prefNode.setVisible(false);
      String displayStr = prefNode.getDisplayText();

      if (displayStr != null) {
        displayStr = displayStr.toLowerCase();
        if (displayStr.contains(term.toLowerCase()))
          prefNode.setVisible(true);
      }

      if (!prefNode.isVisible()) {
        // The term is lowercased here for the tag check; the display-text comparison above
        // lowercases both sides itself.
        term = term.toLowerCase();
        PreferencePanel panel = prefNode.getPreferencePanel();

        if (panel != null) {
          PreferenceSearchTags tags = panel.getSearchTags();
          // A panel that returns null tags counts as a match, so its node stays visible for any
          // term.
          if (tags == null || tags.containsSearchTag(term)) {
            prefNode.setVisible(true);
          }
        }
      }
    }
    // This result feeds the parent's hasVisibleChild, so a match anywhere keeps the whole path up
    // to the root visible.
    return prefNode.isVisible();
  }

  // Width and height maxima are kept separately; pages of 500x700 and 800x400 give 800x700.
  private void checkPreferredSize(JComponent prefView) {
    if (prefView != null) {
      Dimension pref = prefView.getPreferredSize();
      if (pref.width > initialPreferredSize.width)
        initialPreferredSize.width = pref.width;
      if (pref.height > initialPreferredSize.height)
        initialPreferredSize.height = pref.height;
    }
  }

  // Adds nothing and returns null when either argument is null. The node text is the page's
  // getName, which is why initViews names the views.
  private PreferenceTreeNode addPreferencePanel(PreferenceTreeNode parentNode, JComponent prefView, boolean addScrollPane) {
    if (prefView != null && parentNode != null) {
      PreferenceTreeNode node = new PreferenceTreeNode(prefView.getName(), prefView, addScrollPane);
      parentNode.add(node);
      checkPreferredSize(prefView);
      return node;
    }
    return null;
  }

  // Feature-gated form: the page is left out and null returned unless the master user has the
  // feature or debugging is on.
  private PreferenceTreeNode addPreferencePanel(PreferenceTreeNode parentNode, JComponent prefView, boolean addScrollPane, int featureID) {
    if (isFeatureEnabled(featureID) || debugging)
      return addPreferencePanel(parentNode, prefView, addScrollPane);
    return null;
  }

  // Without an order-entry connection the page is replaced by an OELoginRequiredView with the same
  // name, so the tree label does not change. saveOEPreferences still works on the real view
  // fields.
  private PreferenceTreeNode addOEConnPreferencePanel(PreferenceTreeNode parentNode, JComponent prefView, boolean addScrollPane) {
    JComponent view = null;
    if (!OEServerConnection.isConnected() && !debugging)
      view = new OELoginRequiredView(prefView.getName());
    else
      view = prefView;

    return addPreferencePanel(parentNode, view, addScrollPane);
  }

  // Feature check comes first, then the connection check in the overload above.
  private PreferenceTreeNode addOEConnPreferencePanel(PreferenceTreeNode parentNode, JComponent prefView, boolean addScrollPane, int featureID) {
    if (isFeatureEnabled(featureID) || debugging)
      return addOEConnPreferencePanel(parentNode, prefView, addScrollPane);
    return null;
  }

  // False when there is no master user, which hides every feature-gated page.
  private boolean isFeatureEnabled(int featureID) {
    DataSource masterUser = UserData.getMasterUser();
    return masterUser != null && masterUser.isFeatureEnabled(featureID);
  }

  private JPanel initButtons() {
    // okButton is labelled Save and leads to saveAndClose; cancelButton leads to cancelAndClose.
    okButton.setText(OrderEntryStrings.resourceHandler.getString("label.button.save"));
    cancelButton.setText(OrderEntryStrings.CANCEL_STRING);

    List<JButton> buttonList = new ArrayList<JButton>();
    buttonList.add(okButton);
    buttonList.add(cancelButton);

    JPanel buttonPanel = createButtonPanelNew(buttonList, true, 2);

    okButton.setName("button.ok");
    cancelButton.setName("button.cancel");

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButtonActionPerformed();
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButtonActionPerformed();
      }
    });
    return buttonPanel;
  }

  /**
   * Hides and disposes the dialog.
   */
  private void close() {
    setVisible(false);
    dispose();
  }


  // Public entry points that do the same as clicking Cancel or Save.
  public void cancelButtonActionPerformed() {
    cancelAndClose();
  }

  public void okButtonActionPerformed() {
    saveAndClose();
  }

  // Saves in a fixed order, each step joined with &&, so the first save that returns false stops
  // all later saves and keeps the dialog open. Changed areas are collected as NMPrefsKey values
  // and posted in one event, which is posted even when the dialog stays open.
  private void saveAndClose() {
    long beginMillis = System.currentTimeMillis();
    final String MSG = "\n*********\nsave preferences to cache: ";
    StringOut.println(MSG + "START\n*********");
    UserData.getMasterUser().triggerByMessage("Preference Settings Save Start");
    boolean canClose;

    ArrayList<NetworkManagerFrame.NMPrefsKey> updatedPreferencesKeys = new ArrayList<NetworkManagerFrame.NMPrefsKey>();
    canClose = saveOEPreferences(updatedPreferencesKeys);
    // Market-data pages save only if the order-entry save succeeded; optionTypesPanel and
    // lafGeneralPrefsPanel take boolean arguments that are passed on as they are.
    canClose = canClose && mdGeneralPanel.save() && prefSymbologyPanel.save() && symbolConflictPanel.save() && optionConflictPanel.save() && optionTypesPanel.save(false) && spreadMatrixPanel.save();

    canClose = canClose && fileOrderProcessingPrefs.save();
    canClose = canClose && lafGeneralPrefsPanel.save(true) && fieldColoringPanel.save() && colorPacksPanel.save() && optionTypeColorsPanel.save();

    canClose = canClose && alertSoundsPrefsPanel.save();
    canClose = canClose && schedulerPrefsPanel.save();
    canClose = canClose && navHotkeyPrefsPanel.save() && navToolTipPrefsPanel.save();
    canClose = canClose && configItemListFilePrefsPanel.save();
    if (configEndPointPrefsPanel != null) {
      canClose = canClose && configEndPointPrefsPanel.save();
    }

    // These dirty checks run after the saves and whether or not an earlier save failed.
    if (prefSymbologyPanel.isPageDirtyForNetworkManagerNotify())
      updatedPreferencesKeys.add(NetworkManagerFrame.NMPrefsKey.SYMBOLOGIES);

    if (symbolConflictPanel.isPageDirtyForNetworkManagerNotify())
      updatedPreferencesKeys.add(NetworkManagerFrame.NMPrefsKey.SYMBOL_CONFLICTS_SETTINGS);

    if (canClose) {
      this.close();
    }

    // One global.defaults.notify.nm event carries every key gathered from saveOEPreferences and
    // from the two market-data checks.
    if (!updatedPreferencesKeys.isEmpty()) {
      OEServiceChangedEvent prefsChanged = new OEServiceChangedEvent(this, "global.defaults.notify.nm", updatedPreferencesKeys); //$NON-NLS-1$
      EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, prefsChanged);
    }

    StringOut.println(MSG + "COMPLETE millis=" + (System.currentTimeMillis() - beginMillis) + "\n*********");
    UserData.getMasterUser().triggerByMessage("Preference Settings Save Done");
  }

  // Only the market-data, appearance and miscellaneous pages get a cancel call; the order-entry
  // views get none, and the dialog is then disposed.
  private void cancelAndClose() {
    mdGeneralPanel.cancel();
    prefSymbologyPanel.cancel();
    fieldColoringPanel.cancel();
    symbolConflictPanel.cancel();
    optionConflictPanel.cancel();
    optionTypesPanel.cancel();
    spreadMatrixPanel.cancel();
    colorPacksPanel.cancel();
    optionTypeColorsPanel.cancel();
    lafGeneralPrefsPanel.cancel();
    fileOrderProcessingPrefs.cancel();
    alertSoundsPrefsPanel.cancel();
    schedulerPrefsPanel.cancel();
    navHotkeyPrefsPanel.cancel();
    navToolTipPrefsPanel.cancel();
    configItemListFilePrefsPanel.cancel();
    if (configEndPointPrefsPanel != null) {
      configEndPointPrefsPanel.cancel();
    }

    this.close();
  }

  // Writes into OESettingsData.getDefaults(). Dirty order default views save first and add
  // OE_DEFAULTS if one asks for a network manager notify, and the other order-entry pages then
  // save unconditionally. Owner verification follows when the security page requires it: 1 commits
  // the rest and posts global.defaults.changed, -1 shows an error, and any other value returns
  // false without a message.
  private boolean saveOEPreferences(ArrayList<NetworkManagerFrame.NMPrefsKey> updatedPreferencesKeys) {
    OrderEntryDefaults defaults = OESettingsData.getDefaults();

    // remove properties that are no longer needed
    this.cleanProperties(defaults.getProperties());

    boolean notifyOEDefaultsChanged = false;

    if (generalDefaultsView.isPageDirty()) {
      generalDefaultsView.saveTo(defaults);
      // After one view asks for a notify, later views skip the check, though they still save.
      if (!notifyOEDefaultsChanged)
        notifyOEDefaultsChanged = generalDefaultsView.isPageDirtyForNetworkManagerNotify();
    }

    if (stocksView.isPageDirty()) {
      stocksView.saveTo(defaults);
      if (!notifyOEDefaultsChanged)
        notifyOEDefaultsChanged = stocksView.isPageDirtyForNetworkManagerNotify();
    }

    if (optionsView.isPageDirty()) {
      optionsView.saveTo(defaults);
      if (!notifyOEDefaultsChanged)
        notifyOEDefaultsChanged = optionsView.isPageDirtyForNetworkManagerNotify();
    }

    if (futuresView.isPageDirty()) {
      futuresView.saveTo(defaults);
      if (!notifyOEDefaultsChanged)
        notifyOEDefaultsChanged = futuresView.isPageDirtyForNetworkManagerNotify();
    }

    if (fxView.isPageDirty()) {
      fxView.saveTo(defaults);
      if (!notifyOEDefaultsChanged)
        notifyOEDefaultsChanged = fxView.isPageDirtyForNetworkManagerNotify();
    }

    if (optionFuturesView.isPageDirty()) {
      optionFuturesView.saveTo(defaults);
      if (!notifyOEDefaultsChanged)
        notifyOEDefaultsChanged = optionFuturesView.isPageDirtyForNetworkManagerNotify();
    }

    if (spreadsView.isPageDirty()) {
      spreadsView.saveTo(defaults);
      if (!notifyOEDefaultsChanged)
        notifyOEDefaultsChanged = spreadsView.isPageDirtyForNetworkManagerNotify();
    }

    // Custom defaults are written back on every save, whether or not any view was dirty.
    CustomOrderDefaultsUtil.saveCustomDefaults(defaults, customDefaultsSettingsVector);

    if (notifyOEDefaultsChanged && updatedPreferencesKeys != null)
      updatedPreferencesKeys.add(NetworkManagerFrame.NMPrefsKey.OE_DEFAULTS);

    // The pages from here down write into the defaults object before verification, whatever its
    // result turns out to be.
    closePositionPanel.getDefaults(defaults);
    aumSplitPrefPanel.getDefaults(defaults);
    targetPrefsView.saveSettings(defaults);

    tmsOrderTypePrefsPanel.saveList();
    ioiAccounts.saveToOEDefaults(defaults);
    stockLoanPrefsView.saveSettings(defaults);
    filterExchangeView.saveSettings(defaults);
    exchangeFilteringView.saveSettings(defaults);

    // click trading settings
    clickTradingGeneralView.saveTo(defaults);
    clickTradingStocksView.saveTo(defaults);
    clickTradingOptionsView.saveTo(defaults);
    clickTradingFuturesView.saveTo(defaults);
    clickTradingLMEView.saveTo(defaults);
    clickTradingSyntheticsView.saveTo(defaults);
    clickTradingFXView.saveTo(defaults);
    depthTradingPrefs.saveTo(defaults);

    pretradeAnalyticsPanel.saveTo(defaults);

    oeTicketDestinationsPrefsPanel.saveSettings(defaults);

    boolean requireAuthentication = securityView.requireAuthenication();
    boolean authenticationCompleted = false;
    // result starts at 1, so without a required authentication the commit branch runs directly.
    int result = 1;

    if (requireAuthentication) {
      result = this.verifyOwner();
      authenticationCompleted = true;
    }

    if (1 == result) {
      defaults = securityView.saveTo(defaults);
      // Inside this branch authenticationCompleted is true exactly when verifyOwner ran and
      // returned 1.
      fileOrderProcessingPrefs.setRequiredPasswordAlreadyConfirmed(authenticationCompleted);

      oeDescriptionPrefsPanel.saveList();

      if (oeSubAccountPrefsPanel != null) {
        oeSubAccountPrefsPanel.saveSettings();
        if (oeSubAccountPrefsPanel.isPageDirtyForNetworkManagerNotify() && updatedPreferencesKeys != null)
          updatedPreferencesKeys.add(NetworkManagerFrame.NMPrefsKey.SUB_ACCOUNTS);
      }

      OESettingsData.setColorDefaults();
      oeRefIDsPrefsPanel.saveSettings(defaults);
      if (oeRefIDsPrefsPanel.isPageDirtyForNetworkManagerNotify() && updatedPreferencesKeys != null)
        updatedPreferencesKeys.add(NetworkManagerFrame.NMPrefsKey.REF_IDS);

      oeShortLocatePrefsPanel.saveList();
      oeReportsEmailPrefsPanel.saveList();
      custodialPluginPrefsPanel.save();
      // The defaults are stored before the changed event is posted, so listeners handling the
      // event read the updated object from OESettingsData.
      OESettingsData.setDefaults(defaults);
      OrderEntryDefaults.logVerificationPreferences();

      targetMergingPrefsView.save();

      OEServiceChangedEvent changed = new OEServiceChangedEvent(this, "global.defaults.changed", defaults);
      EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, changed);

      return true;
    } else if (-1 == result) {
      // A failed verification shows an error with no parent component and returns false, so
      // saveAndClose keeps the dialog open.
      JOptionPane.showMessageDialog(null, OrderEntryStrings.resourceHandler.getString("message.error.settings.save.failure"), OrderEntryStrings.resourceHandler.getString("message.title.informational"),
                                    JOptionPane.ERROR_MESSAGE);
    }
    return false;
  }

  // Removes the saved column order and widths of the account view's history, open, log, closed,
  // pending and average tables, plus its height and width; keys that are missing are simply not
  // there to remove.
  private void cleanProperties(Properties properties) {
    // delete width/height
    properties.remove("account.view.height");
    properties.remove("account.view.width");

    // delete history store
    properties.remove("account.view.history.order");
    properties.remove("account.view.history.widths");

    // delete open store
    properties.remove("account.view.orders.open.order");
    properties.remove("account.view.orders.open.widths");

    // delete log store
    properties.remove("account.view.log.order");
    properties.remove("account.view.log.widths");

    // delete closed store
    properties.remove("account.view.orders.closed.order");
    properties.remove("account.view.orders.closed.widths");

    //pending store
    properties.remove("account.view.pending.order");
    properties.remove("account.view.pending.widths");

    //average store
    properties.remove("account.view.average.order");
    properties.remove("account.view.average.widths");
  }

  // Wraps an informational note in a titled panel and hands it to OEViewLogUtil.verifyOwner;
  // saveOEPreferences treats a return of 1 as verified and -1 as failed.
  private int verifyOwner() {
    JPanel panel = new JPanel(new BorderLayout(0, 0));
    NTitledBorder border = new NTitledBorder("Note:", 2);
    panel.setBorder(border);
    panel.setOpaque(false);
    panel.setBackground(Color.yellow);
    panel.add(new JLabel(OrderEntryStrings.resourceHandler.getString("username.password.order.entry.dialog.info")));

    return OEViewLogUtil.verifyOwner(parent, "username.password.order.entry.dialog.title", panel);
  }

  // Order default view whose sets are read and stored as spread default sets, with all other
  // behavior taken from ComboBoxOrderDefaultsView.
  private static class SpreadsComboBoxOrderDefaultsView extends ComboBoxOrderDefaultsView {
    public SpreadsComboBoxOrderDefaultsView(OrderEntryDefaults defaults, String[] defaultSetIds, int securityType, Vector<CustomDefaultsSettings> customDefaultsSettingsVector, OrderDefaultSetViewFactory defaultSetViewFactory) {
      super(defaults, defaultSetIds, securityType, customDefaultsSettingsVector, defaultSetViewFactory);
    }

    /**
     * This constructor sets security type 2, the same value the dialog passes to the options and
     * spreads views.
     */
    public SpreadsComboBoxOrderDefaultsView(OrderEntryDefaults defaults, String[] defaultSetIds, OrderDefaultSetViewFactory defaultSetViewFactory) {
      super(defaults, defaultSetIds, defaultSetViewFactory);
      setSecurityType(2);
    }

    /**
     * saveModifiedOrderDefaultSets runs first so defaultSets holds the edits; every set is then
     * stored by its ID, edited or not.
     */
    public void saveTo(OrderEntryDefaults defaults) {
      this.saveModifiedOrderDefaultSets();

      for (final OrderDefaultSet defaultSet : this.defaultSets) {
        defaults.putSpreadDefaultSet(defaultSet.getID(), defaultSet);
      }
    }

    /**
     * Reads through the inherited defaults field, so the sets come from the spreads store instead
     * of the regular one.
     */
    public Collection<OrderDefaultSet> getDefaultSets(String[] setIds) {
      return defaults.getSpreadsDefaultSets(setIds);
    }
  }

  // Stands in for a page that needs an order-entry connection and keeps that page's name, so the
  // tree node and treeSelectionChanged's name matching stay the same.
  private static class OELoginRequiredView extends JPanel {
    public OELoginRequiredView(String name) {
      // this is used for tabs or page's that require to be logged in to OE to be able to use or set preferences
      JPanel panel = new JPanel(new FormLayout("15px, center:pref, 15px", "15px, pref, 2px, pref, 15px"));
      NLabel warning1 = new NLabel("Please login to your Order Entry server");
      NLabel warning2 = new NLabel("to edit these settings.");
      warning1.setFontStyle(Font.PLAIN, 2);
      warning2.setFontStyle(Font.PLAIN, 2);
      panel.add(warning1, "2,2");
      panel.add(warning2, "2,4");

      panel.setBorder(ViewDefaults.getTitleBorder(null));

      // The 25/75 split of the growing rows places the notice about a quarter of the way down the
      // page.
      setLayout(new FormLayout("5px, center:pref:grow, 5px", "5px:grow(25), pref, 5px:grow(75)"));
      add(panel, "2,2");
      this.setName(name);
    }
  }

  // Empties the holder and shows the panel of the first selected row. Order default pages reload
  // their destinations on each visit, and stocks also reloads special handling from the TMS notes
  // list edited on another page. A visited PreferencePanel is shown plain, or through the node's
  // highlight panel while a filter is active.
  private void treeSelectionChanged() {
    preferenceHolderPanel.removeAll();
    preferenceHolderPanel.invalidate();
    
    if (preferenceTree.getSelectionCount() >= 0) {
      int[] selections = preferenceTree.getSelectionRows();
      if (selections != null && selections.length > 0) {
        PreferenceTreeNode node = (PreferenceTreeNode) TreeUtil.getNodeForRow(preferenceTree, selections[0]);
        if (node != null) {
          String title = node.getDisplayText();

          // Matching is by display text against the view's name; a login placeholder has the same
          // name, so the real view is still reloaded.
          if (stocksView.getName().equals(title)) {
            ((ComboBoxOrderDefaultsView)stocksView).reloadDests();
            ((ComboBoxOrderDefaultsView)stocksView).reloadSpecialHandling(tmsOrderTypePrefsPanel.getList());
          } else if (optionsView.getName().equals(title)) {
            ((ComboBoxOrderDefaultsView)optionsView).reloadDests();
          } else if (futuresView.getName().equals(title)) {
            ((ComboBoxOrderDefaultsView)futuresView).reloadDests();
          } else if (optionFuturesView.getName().equals(title)) {
            ((ComboBoxOrderDefaultsView)optionFuturesView).reloadDests();
          }

          JComponent prefComp = node.getNodePanel();
          if (null != prefComp) {
            PreferencePanel prefPanel = null;
            // Scroll-wrapped nodes hand out the page inside them through getPreferencePanel.
            if (prefComp instanceof JScrollPane)
              prefPanel = node.getPreferencePanel();
            else if (prefComp instanceof PreferencePanel)
              prefPanel = (PreferencePanel) prefComp;

            if (prefPanel != null) {
              // Each visited PreferencePanel is flagged dirty whether or not anything is then
              // edited.
              prefPanel.setPageDirty(true);
              if (currentSearchTerm == null) {
                prefPanel.clearSearchTermHighlight();
                preferenceHolderPanel.add(prefComp);
              } else {
                prefPanel.addSearchTermHighlight(currentSearchTerm);
                // While a filter is active the node's highlight panel is added instead of
                // prefComp.
                preferenceHolderPanel.add(node.getSearchTermHighlightPanel());
              }
            }
            else {
              // Components that are not PreferencePanels, such as the login placeholder, are added
              // as they are.
              preferenceHolderPanel.add(prefComp);
            }

            prefComp.invalidate();
          }
        }
      }
    }

    preferenceHolderPanel.validate();
    preferenceHolderPanel.repaint();
  }


  // Takes text, foreground, icon and enabled state from the tree's original renderer and copies
  // them into one reused JLabel. It then replaces the icon and border: leaves get a small svg icon
  // and no border, and groups get no icon and an 8-pixel left indent.
  public class PreferenceCellRenderer extends DefaultTreeCellRenderer {
    Border leafBorder = BorderFactory.createEmptyBorder();
    Border groupBorder = BorderFactory.createEmptyBorder(0, 8, 0, 0);
    Icon leafIcon = null;
    Font normalFont = null;
    Font boldFont = null;

    JLabel renderer = new JLabel();
    TreeCellRenderer origRenderer = null;
    
    /**
     * Fully transparent, and returned as the non-selection background so the band painted by
     * PreferenceTreeUI shows through.
     */
    Color bgTransparent = new Color(0,0,0,0);//RGBA

    public PreferenceCellRenderer(TreeCellRenderer origRenderer) {
      this.origRenderer = origRenderer;
      normalFont = LAFSettings.getDialogFont();
      // OR-ing with the current style keeps italic if the dialog font has it.
      boldFont = normalFont.deriveFont(Font.BOLD | normalFont.getStyle());
      leafIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/single.svg", 10);

      // No gap between icon and text, since the group indent and leaf icon supply the spacing.
      setIconTextGap(0);
    }
    
    public Color getBackgroundNonSelectionColor() {
      return bgTransparent;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      Component comp = null;

      if (origRenderer != null) {
        comp = origRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      } else
        comp = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

      // The shared JLabel is returned instead of comp, so the original renderer's component is
      // only read, never shown.
      if (comp instanceof JLabel) {
        renderer.setForeground(comp.getForeground());
        renderer.setText(((JLabel) comp).getText());
        renderer.setIcon(((JLabel) comp).getIcon());
        renderer.setEnabled(comp.isEnabled());
        comp = renderer;

        if (leaf) {
          renderer.setBorder(leafBorder);
          renderer.setIcon(leafIcon);
        } else {
          renderer.setBorder(groupBorder);
          renderer.setIcon(null);
        }

        Color bg = null;
        if (selected)
          bg = this.getBackgroundSelectionColor();
        else
          bg = this.getBackgroundNonSelectionColor();

        // Falls back to the tree background when the renderer has no color for this state.
        if (bg == null)
          bg = tree.getBackground();

        renderer.setBackground(bg);
      }

      if (value instanceof PreferenceTreeNode) {
        comp.setFont(normalFont);

        PreferenceTreeNode node = (PreferenceTreeNode) value;
        // Bold applies only to group nodes that also report isBoldGroup.
        if (node.isGroup() && node.isBoldGroup()) {
          comp.setFont(boldFont);
        }

        // Under the system look and feel, icons are removed for every node, leaves included.
        if (LAFSettings.isSystemLookAndFeel() && comp instanceof JLabel) {
          ((JLabel) comp).setIcon(null);
        }
      }
      return comp;
    }
  }

  // Passing true to super makes leaf status come from each node's allowsChildren. While filtering
  // is on, child lookups use the node's visible-only overloads, so hidden nodes drop out without
  // being removed.
  public class PreferenceTreeModel extends DefaultTreeModel {
    private boolean isFiltering = false;

    public PreferenceTreeModel(PreferenceTreeNode root) {
      super(root, true);
    }
    
    public void setIsFilter(boolean filtering) {
      isFiltering = filtering;
    }
    
    public Object getChild(Object parent, int index) {
      // getChild and getChildCount must switch together, or an index would refer to a different
      // child list than the count.
      if (isFiltering && parent instanceof PreferenceTreeNode) {
        return ((PreferenceTreeNode) parent).getChildAt(index, true);
      }
      return ((TreeNode)parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
      if (isFiltering && parent instanceof PreferenceTreeNode) {
        return ((PreferenceTreeNode) parent).getChildCount(true);
      }
      return ((TreeNode)parent).getChildCount();
    }

  }

  /**
   * Loads an image from the image resource folder, scaled to 20x16.
   *
   * @param filename image file name within the resource folder
   * @return the icon, or null if it could not be loaded
   */
  public static ImageIcon initImageIcon(String filename) {
    ImageIcon imageIcon = null;

    try {
      String folder = Util.getImageResourceFolder();
      // Path is the images folder plus the subfolder from Util.getImageResourceFolder plus the
      // file name.
      BufferedImage image = ImageUtil.loadImage("/com/rentazo/fa/resources/images/" + folder + filename);
      if (image != null) {
        imageIcon = new ImageIcon(image);

        //scale to fit if necessary
        imageIcon = ImageUtil.getScaledImageIcon(imageIcon, 20, 16);
      }
    } catch (Exception e) {
      // Any failure is printed and null is returned.
      e.printStackTrace();
    }

    return imageIcon;
  }

  // Row height is the font height plus 3, raised to the renderer's open icon height plus 3 when
  // that is larger, with a floor of 16. Example: font height 13 and a 20-pixel open icon give 23.
  private void setTreeFont(Font font) {
    if (font != null) {
      FontMetrics metrics = preferenceTree.getFontMetrics(font);
      int rowHeight = metrics.getHeight() + 3;

      TreeCellRenderer renderer = preferenceTree.getCellRenderer();
      if (renderer instanceof DefaultTreeCellRenderer) {
        Icon icon = ((DefaultTreeCellRenderer) renderer).getOpenIcon();
        if (icon != null && rowHeight < icon.getIconHeight() + 3)
          rowHeight = icon.getIconHeight() + 3;
      }

      if (rowHeight < 16)
        rowHeight = 16;

      preferenceTree.setRowHeight(rowHeight);
    }
  }
  
  // Replaces BasicTreeUI's renderer pane with one that paints, under each cell, a full-width band
  // for top-level group rows and a cached gradient for selected rows.
  public class PreferenceTreeUI extends BasicTreeUI {
    /**
     * Shared by every selected row and rebuilt only when the row width or height changes.
     */
    private BufferedImage cache = null;
    private int lastWidth = 0;
    private int lastHeight = 0;

    @Override
    public void installUI(JComponent c) {
      super.installUI(c);
      // The pane that super.installUI added is removed first, so only the custom pane remains as a
      // child of the tree.
      tree.remove(rendererPane);
      rendererPane = createCustomCellRendererPane();
      tree.add(rendererPane);
    }

    private CellRendererPane createCustomCellRendererPane() {
      return new CellRendererPane() {
        @Override
        public void paintComponent(Graphics g, Component c, Container p, int x, int y, int w, int h, boolean shouldValidate) {

          Graphics2D g2d = (Graphics2D) g;
          boolean isSelected = false;
          boolean isTopLevelGroup = false;
          // w is widened to the tree's full width, so bands and selection span the whole row, not
          // just the cell.
          w = p.getWidth();

          if (c instanceof JComponent) {
            // The row is found from the cell's paint position so its node and selection state can
            // be checked.
            int rowAtPoint = tree.getRowForLocation(x, y);
            PreferenceTreeNode node = (PreferenceTreeNode) TreeUtil.getNodeForRow(tree, rowAtPoint);
            if(node != null && node.isGroup() && node.getParent() == tree.getModel().getRoot())
              isTopLevelGroup = true;
            isSelected = tree.isRowSelected(rowAtPoint);
          }

          if (isTopLevelGroup) {
            int lum = ImageUtil.getLuminosity(tree.getBackground());
            // A luminosity below 64 counts as a dark background and gets a white tint; lighter
            // backgrounds get a black tint.
            if (lum < 64) {
              g2d.setPaint(ColoredButtonUtil.white30);
              g2d.fillRect(0, y, w, h);
              g2d.setPaint(ColoredButtonUtil.white40);
              g2d.drawRect(0, y, w - 1, h - 1);
            } else {
              g2d.setPaint(ColoredButtonUtil.black30);
              g2d.fillRect(0, y, w, h);
              g2d.setPaint(ColoredButtonUtil.black40);
              g2d.drawRect(0, y, w - 1, h - 1);
            }
          }

          if (isSelected) {
            if (cache == null || w != lastWidth || h != lastHeight) {
              cache = GraphicUtil.createCompatibleTranslucentImage(w, h);
              Graphics2D cacheG2D = cache.createGraphics();
              Composite composite = cacheG2D.getComposite();
              // AlphaComposite.Clear wipes the new image to fully transparent before the gradient
              // is drawn.
              cacheG2D.setComposite(AlphaComposite.Clear);
              cacheG2D.fillRect(0, 0, w, h);
              cacheG2D.setComposite(composite);

              Color select = ViewDefaults.getHilightBackgroundColor();
              Color translucentSelect = new Color(select.getRed(), select.getGreen(), select.getBlue(), 50);
              Color selectionColor[] = new Color[]{translucentSelect, select};
              // Gradient runs from the selection color at alpha 50 at x=0 to the full color at
              // x=40, using ColoredButtonUtil.lineFractions; past x=40 the end color continues.
              LinearGradientPaint blendPaint = new LinearGradientPaint(0, 1, 40, 1, ColoredButtonUtil.lineFractions, selectionColor);
              cacheG2D.setPaint(blendPaint);
              cacheG2D.fillRect(0, 0, w, h);
              cacheG2D.dispose();
              lastWidth = w;
              lastHeight = h;
            }

            // Drawn at x=0 on the row's y, under the cell.
            g2d.drawImage(cache, 0, y, null);
          }

          // The cell itself is painted last, over the band and the gradient.
          super.paintComponent(g, c, p, x, y, w, h, shouldValidate);
        }
      };
    }
  }
}
