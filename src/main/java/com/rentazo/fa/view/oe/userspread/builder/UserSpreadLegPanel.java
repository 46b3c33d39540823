/*
 * Builds the editor for one leg of a user-defined spread. It has a header row with the symbol,
 * side, ratio, leg type and call/put, plus a center row and a bottom row. Each of those two rows
 * stacks several sections in one grid cell, and notifyLegTypeChanged shows only the ones that fit
 * the leg type: expiry dates and strikes for options, a futures label plus delta, price and quotes
 * (or an empty placeholder in futures-only strategies) for futures and stock, and a nested leg
 * list for spreads. All sections read and write one shared UserSpreadLeg, copyLeg, and each user
 * change ends in builderView.notifyLegChanged. Entering a symbol subscribes to leg market data
 * through the builder's symbol manager; the reply is moved onto the Swing thread, where
 * setLegMarketData stores it, releases the previous subscription, reloads every section and
 * refreshes visibility. dispose runs once behind an AtomicBoolean that most entry points also
 * check, so asynchronous replies arriving after teardown do nothing.
 */
package com.rentazo.fa.view.oe.userspread.builder;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.futureContract.FutureContractChain;
import com.rentazo.fa.data.futureContract.FutureContractData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NSpinner;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.mm.MMThemeColor;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.userspread.UserSpreadPrefs;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.data.LegMarketData;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplateCollection;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplateConstants;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * UserSpreadLegPanel provides UI components and display logic for a single leg based on the leg configuration.
 */
public class UserSpreadLegPanel extends JPanel implements UserSpreadLegWizardPage, StrategyTemplateConstants {

   /**
    * Display strings for headers, labels and validation messages. The MISSING_* and
    * EXCHANGE_NOT_SUPPORTED texts always pass through legErrorStr, so each reported error begins
    * with the leg label, for example "Leg 2 - missing Ratio value".
    */
   private static final String EXPIRE_DATES = "Expiry Dates";
   private static final String STRIKE_PRICES = "Strike Prices";
   private static final String LEG = "Leg";
   private static final String LEG_COUNT = "Leg Count";
   private static final String FUTURES_LEG = "Futures Leg";
   private static final String STOCK_LEG = "Stock Leg";
   private static final String FUTURE = "Future";
   private static final String FUTURE_OUTRIGHT = "Futures Leg";
   private static final String NESTED_SPREAD = "Future Option Strategy";
   private static final String SELECTED = "Selected:";
   private static final String COLOR_PACK = "Color Pack";
   private static final String RATIO = "Ratio";
   /**
    * Tooltip text describes the default spinner range of 1 to 20; loadRatio may install a
    * different range per exchange without changing this text.
    */
   private static final String RATIO_TOOLTIP = "Ratio can be 1 - 20";
   /**
    * Step of the delta spinner and also the smallest magnitude that updateNetDeltaDependentFields
    * writes into it, so a computed net delta of -0.004 is shown as 0.01 rather than 0.
    */
   private static final double DELTA_INCR = 0.01;
   /**
    * Bounds of the delta spinner model and the clamp applied by getDeltaValue: a typed 150 is
    * returned as 100.00 and a typed -250 as -100.00.
    */
   private static final double MIN_DELTA = -100.00;
   private static final double MAX_DELTA = 100.00;
   private static final String DELTA = "Delta";
   private static final String PRICE = "Price";
   private static final String LAST = "Last";
   private static final String BID = "Bid";
   private static final String ASK = "Ask";
   private static final String ERROR = "Error";
   private static final String MISSING_SYMBOL = "missing symbol information";
   private static final String MISSING_OPTION_SYMBOL = "option symbol data was missing or was not ready - try Submit again";
   private static final String MISSING_FUTURES_DELTA = "missing futures Delta value";
   private static final String MISSING_FUTURES_PRICE = "missing futures Price value";
   private static final String MISSING_STRIKE_PRICE = "Strike Price has not been selected";
   private static final String MISSING_EXPIRE_DATE = "Expiration Date has not been selected";
   private static final String MISSING_SECURITY_TYPE = "the security type has not been selected ";
   private static final String MISSING_RATIO = "missing Ratio value";
   private static final String MISSING_BUY_SELL = "Buy or Sell has not been selected";
   private static final String MISSING_CALL_PUT = "Call or Put has not been selected";
   private static final String EXCHANGE_NOT_SUPPORTED = "the exchange is not supported for user defined strategies";

   /**
    * Cycle order for SideToggleButton; index 0, BUY, is also what the button reports whenever its
    * value is unset or an unknown side ID is loaded.
    */
   private static final LAFOrderColors.SideEnum[] sidesToggleValues = new LAFOrderColors.SideEnum[]{
         LAFOrderColors.SideEnum.BUY, LAFOrderColors.SideEnum.SELL
   };

   /**
    * CALL comes first, so a button that has not been set reads as CALL; strings loaded into
    * CallPutToggleButton are matched against these ignoring case.
    */
   private static final String[] callPutToggleValues = new String[]{"CALL", "PUT"};

   /**
    * Only OPTION and FUTURE are reachable by toggling; SPREAD and STOCK legs are displayed as
    * fixed text through LegTypeToggleButton.origLegType instead.
    */
   private static final UserSpreadLeg.LegType[] legTypesToggleValues = new UserSpreadLeg.LegType[]{
         UserSpreadLeg.LegType.OPTION, UserSpreadLeg.LegType.FUTURE
   };

   /**
    * Owning builder: it supplies the symbol manager, the covered-spread flag and a copy of the
    * whole spread for delta calculation, and it receives every leg change and remove request.
    */
   private UserSpreadBuilder builderView = null;

   /**
    * Three row panels that are also returned by the getters; the center and bottom rows each hold
    * several sections in the same cell, and notifyLegTypeChanged decides which one is visible.
    */
   private JPanel legTopPanel = null;
   private JPanel legCenterPanel = null;
   private JPanel legBottomPanel = null;

   /**
    * Symbol entry shared with LegInfoPanel, which lays it out, listens for typed symbols and
    * disposes it; the outer panel writes to it in clearLeg and reads it for focus checks.
    */
   private OESymbolTextField symbolField = new OESymbolTextField(8);

   /**
    * Section panels. Each one implements UserSpreadLegWizardPage, so the outer loadFrom, saveTo,
    * checkValid and dispose calls fan out to all of them in turn.
    */
   private LegInfoPanel legInfoPanel = null;
   private LegDatesPanel legDatesPanel = null;
   private LegStrikesPanel legStrikesPanel = null;
   private EmptySectionPanel futureCenterPanel = null;
   private LegFuturesPanel futureValuesPanel = null;
   private EmptySectionPanel futuresOnlyBottomPanel = null;
   private EmptySectionPanel nestedSpreadPanel = null;
   private SpreadLegsPanel nestedSpreadLegPanel = null;

   /**
    * One CellConstraints instance reused for the add calls in this panel and its inner sections;
    * each xy or xyw call sets the position afresh before the add.
    */
   private CellConstraints cell = new CellConstraints();
   /**
    * legIndex is zero based, legNumber is legIndex + 1 and legNumberString is "Leg " plus
    * legNumber. loadFrom and legIndexChanged keep all three in step, and legErrorStr, headers and
    * component names read them.
    */
   private String legNumberString = null;
   private int legIndex = 0;
   private int legNumber = 1;
   /**
    * True when the leg comes from a futures-only template. Future and stock legs then show the
    * empty futuresOnlyBottomPanel instead of the delta, price and quote section, and that section
    * is left out of validation.
    */
   private boolean hasAllFutureLegs = false;

   /**
    * The working leg every section reads and writes. It is whatever object the constructor or
    * loadFrom received, so section edits land directly on the caller's leg.
    */
   private UserSpreadLeg copyLeg = null;
   /**
    * Current market data subscription. setLegMarketData replaces it and unsubscribes the previous
    * object; clearLeg and dispose unsubscribe it as well.
    */
   private LegMarketData legMarketData = null;
   /**
    * Replaced by the constructor argument; supplies the view font and the flag that lists expiry
    * dates per option root.
    */
   private UserSpreadPrefs prefs = new UserSpreadPrefs();
   /**
    * Four tier colors blended from the in-the-money color toward the background;
    * StrikeTableCellRenderer indexes them by a strike's in-the-money level.
    */
   private Color[] inTheMoneyColors = new Color[4];

   /**
    * Set once by dispose. loadFrom, saveTo, checkValid, the subscribe methods and setLegMarketData
    * check it and return, so a market data reply arriving after teardown changes nothing.
    */
   private AtomicBoolean disposed = new AtomicBoolean(false);

   /**
    * Order matters here. The futures-only flag must be set before the sections load, the tier
    * colors before any strike row renders, and the components must exist before loadFrom fills
    * them. inLeg must not be null, because loadFrom reads its index.
    */
   UserSpreadLegPanel(UserSpreadBuilder builderView, UserSpreadLeg inLeg, UserSpreadPrefs prefs) {
      super();

      this.builderView = builderView;
      this.copyLeg = inLeg;
      this.prefs = prefs;

      // A leg whose template is futures-only starts with the futures-only layout for future and
      // stock legs.
      if (copyLeg != null && copyLeg.getStrategyTemplate() != null && copyLeg.getStrategyTemplate().isFuturesOnly()) {
         hasAllFutureLegs = true;
      }

      initInTheMoneyColorArray();
      initComponents();
      loadFrom(copyLeg);

      // if we already have a strategy loaded, update the visible sections for the leg type
      if (inLeg.getStrategyTemplate() != null) {
         notifyLegTypeChanged(true); // no updates since we're just setting up
      }

      // Applies the preference font to the whole tree; the overridden setFont then pushes it into
      // each section.
      View.changeFontStatic(this, prefs.getViewFont());
   }

   /**
    * Called when legs are renumbered. It updates the leg's own index first, then the three derived
    * fields and this panel's name; for example, index 2 gives "Leg 3" and "panel.leg3". Each
    * section then refreshes its header text or component names from those fields.
    */
   public void legIndexChanged(int legIndex) {
      copyLeg.setLegIndex(legIndex);
      this.legIndex = legIndex;
      this.legNumber = legIndex + 1;
      this.legNumberString = LEG + " " + legNumber;
      setName("panel.leg" + legNumber);

      legInfoPanel.legIndexChanged();
      legDatesPanel.legIndexChanged();
      legStrikesPanel.legIndexChanged();
      futureCenterPanel.legIndexChanged();
      futureValuesPanel.legIndexChanged();
      futuresOnlyBottomPanel.legIndexChanged();
      nestedSpreadPanel.legIndexChanged();
      nestedSpreadLegPanel.legIndexChanged();
   }

   UserSpreadLeg getCurrentLegInfo() {
      return copyLeg;
   }

   @Override
   public void dispose() {
      // compareAndSet turns a second dispose call into a no-op. The subscription is released
      // before the sections are disposed, and LegInfoPanel also disposes the shared symbol field.
      if (disposed.compareAndSet(false, true)) {
         if (legMarketData != null) {
            builderView.getSymbolManager().unsubscribeLegMarketData(legMarketData);
         }
         legInfoPanel.dispose();
         legDatesPanel.dispose();
         legStrikesPanel.dispose();
         futureValuesPanel.dispose();
         futureCenterPanel.dispose();
         futuresOnlyBottomPanel.dispose();
         nestedSpreadPanel.dispose();
         nestedSpreadLegPanel.dispose();
      }
   }

   /**
    * Initialize the components and layout
    */
   private void initComponents() {

      legInfoPanel = new LegInfoPanel();

      legDatesPanel = new LegDatesPanel();

      legStrikesPanel = new LegStrikesPanel();

      // Every section except the option ones starts hidden; notifyLegTypeChanged sets the real
      // visibility once the leg type is known.
      futureCenterPanel = new EmptySectionPanel(FUTURES_LEG, "label.legType.futureLeg");
      futureCenterPanel.setVisible(false);

      futureValuesPanel = new LegFuturesPanel();
      futureValuesPanel.setVisible(false);

      // A null label gives a panel with only the default border, used as the bottom-row
      // placeholder for futures-only strategies.
      futuresOnlyBottomPanel = new EmptySectionPanel(null, null);
      futuresOnlyBottomPanel.setVisible(false);

      nestedSpreadPanel = new EmptySectionPanel(NESTED_SPREAD, "label.legType.nestedSpread");
      nestedSpreadPanel.setVisible(false);

      nestedSpreadLegPanel = new SpreadLegsPanel();
      nestedSpreadLegPanel.setVisible(false);

      // panels
      legTopPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
      // Each row panel has a single growing cell. The center and bottom panels below add several
      // sections to that same cell, and only one section per row is visible at a time.
      legTopPanel.add(legInfoPanel, cell.xy(1,1));

      legCenterPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
      legCenterPanel.add(legDatesPanel, cell.xy(1,1));
      legCenterPanel.add(futureCenterPanel, cell.xy(1,1));
      legCenterPanel.add(nestedSpreadPanel, cell.xy(1,1));

      legBottomPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
      legBottomPanel.add(legStrikesPanel, cell.xy(1,1));
      legBottomPanel.add(futureValuesPanel, cell.xy(1,1));
      legBottomPanel.add(futuresOnlyBottomPanel, cell.xy(1,1));
      legBottomPanel.add(nestedSpreadLegPanel, cell.xy(1,1));

      // main
      setLayout(new FormLayout(
            "fill:default:grow",
            "default, 1dlu, default, 1dlu, fill:default:grow"));
      // The outer layout puts top, center and bottom in rows 1, 3 and 5 with 1dlu gaps; only the
      // bottom row grows with extra height.
      add(legTopPanel, cell.xy(1,1));
      add(legCenterPanel, cell.xy(1,3));
      add(legBottomPanel, cell.xy(1,5));
   }

   /**
    * Refills the fixed four-slot array from the current color scheme, copying the blended colors
    * in list order. It runs at construction and again in setPreferences, so strike shading follows
    * scheme changes on the next repaint.
    */
   private void initInTheMoneyColorArray() {
      ColorScheme colors = LAFSettings.getColorScheme();
      Color inTheMoney = colors.getInTheMoneyColor();
      Color bgColor = colors.getBackgroundColor();

      List<Color> list = new ArrayList<>();
      MMThemeColor.blendTierColors(inTheMoney, bgColor, inTheMoneyColors.length, list);
      int i = 0;
      for (Color c : list) {
         inTheMoneyColors[i] = c;
         i++;
      }
   }

   public JPanel getLegTopPanel() {
      return legTopPanel;
   }

   public JPanel getLegCenterPanel() {
      return legCenterPanel;
   }

   public JPanel getLegBottomPanel() {
      return legBottomPanel;
   }

   /**
    * Stores the new preferences, reapplies the font through the overridden setFont and rebuilds
    * the tier colors used by the strike renderer.
    */
   public void setPreferences(UserSpreadPrefs prefs) {
      this.prefs = prefs;
      View.changeFontStatic(this, prefs.getViewFont());
      initInTheMoneyColorArray();
   }

   @Override
   public void setFont(Font font) {
      super.setFont(font);
      // Fonts installed by the look and feel arrive as FontUIResource and are not forwarded; an
      // application font, such as the preference font, is pushed into each section listed below.
      if (!(font instanceof FontUIResource)) {
         View.changeFontStatic(legDatesPanel, font);
         View.changeFontStatic(legStrikesPanel, font);
         View.changeFontStatic(futureCenterPanel, font);
         View.changeFontStatic(futureValuesPanel, font);
         View.changeFontStatic(futuresOnlyBottomPanel, font);
         View.changeFontStatic(nestedSpreadPanel, font);
         View.changeFontStatic(nestedSpreadLegPanel, font);
      }
   }

   /**
    * Action invoked by the remove leg button.
    */
   private void doActionRemoveLeg() {
      // The builder removes legs by zero-based index, so legIndex must already reflect any
      // renumbering done through legIndexChanged.
      builderView.doActionRemoveLeg(legIndex);
   }

   /**
    * Update the visible sections for the leg type and notify the builder view that the leg has changed.
    */
   private void notifyLegTypeChanged() {
      notifyLegTypeChanged(false);
   }

   /**
    * When editing a strategy with only futures legs we need to hide the extraneous fields
    */
   private boolean isFuturesOnlyStrategy() {
      return hasAllFutureLegs;
   }

   /**
    * Changes the futures-only flag after construction. Only a future or stock leg swaps between
    * the empty bottom panel and the delta and price panel, and no change notification is sent to
    * the builder.
    */
   public void setIsFuturesOnlyStrategy(boolean hasAllFutureLegs) {
      this.hasAllFutureLegs = hasAllFutureLegs;

      if (copyLeg != null && (copyLeg.isFutureLegType() || copyLeg.isStockLegType())) {
         futuresOnlyBottomPanel.setVisible(hasAllFutureLegs);
         futureValuesPanel.setVisible(!hasAllFutureLegs);
      }
   }

   /**
    * Update the visible sections for the leg type.
    * If the loading flag is true, then updates won't be sent on to the builder view
    * which allows us to do a bulk update at the end instead.
    */
   private void notifyLegTypeChanged(boolean loading) {
      // set visible status on each part
      if (disposed.get()) {
         return;
      }

      // Every center and bottom section is hidden first, so a leg type that matches none of the
      // branches below leaves both rows empty.
      legDatesPanel.setVisible(false);
      legStrikesPanel.setVisible(false);
      futureCenterPanel.setVisible(false);
      futureValuesPanel.setVisible(false);
      futuresOnlyBottomPanel.setVisible(false);
      nestedSpreadPanel.setVisible(false);
      nestedSpreadLegPanel.setVisible(false);

      // Options show dates and strikes; futures and stock show the futures label plus either the
      // placeholder or the delta and price panel; spreads show the nested header and leg list.
      if (copyLeg.isOptionLegType()) {
         legDatesPanel.setVisible(true);
         legStrikesPanel.setVisible(true);

      } else if (copyLeg.isFutureLegType() || copyLeg.isStockLegType()) {
         futureCenterPanel.setVisible(true);
         if (isFuturesOnlyStrategy()) {
            futuresOnlyBottomPanel.setVisible(true);
         } else {
            futureValuesPanel.setVisible(true);
         }

      } else if (copyLeg.isSpreadLegType()) {
         nestedSpreadPanel.setVisible(true);
         nestedSpreadLegPanel.setVisible(true);
      }

      // invalidate alone does not trigger a new layout. The parents are revalidated so sizes
      // follow the newly visible sections, and a row not yet added to any parent is skipped.
      legCenterPanel.invalidate();
      if (legCenterPanel.getParent() != null) {
         legCenterPanel.getParent().revalidate();
      }

      legBottomPanel.invalidate();
      if (legBottomPanel.getParent() != null) {
         legBottomPanel.getParent().revalidate();
      }

      if (!loading) {
         builderView.notifyLegChanged(copyLeg);
      }
   }

   /**
    * The ratio has already been saved into copyLeg by LegInfoPanel.stateChanged, so only the
    * builder needs telling.
    */
   private void notifyRatioChanged() {
      builderView.notifyLegChanged(copyLeg);
   }

   /**
    * Update the strike panel for the new call/put setting and notify the builder view.
    */
   private void notifyCallPutChanged() {
      // The strike section updates first, so copyLeg holds the option of the new type, and a fresh
      // symbol lookup has started, before the builder sees the change.
      legStrikesPanel.callPutChanged();
      builderView.notifyLegChanged(copyLeg);
   }

   /**
    * Both tables only repaint, because their selection highlight colors are taken from the leg's
    * side on each render.
    */
   private void notifyBuySellChanged() {
      legDatesPanel.buySellChanged();
      legStrikesPanel.buySellChanged();
      builderView.notifyLegChanged(copyLeg);
   }

   /**
    * The strike table is rebuilt for the new expiry before the builder is notified. The leg then
    * holds the same strike in the new month, or no option if that strike is not listed.
    */
   private void notifyExpireDateChanged() {
      legStrikesPanel.expirationDateChanged();
      builderView.notifyLegChanged(copyLeg);
   }

   private void notifyStrikePriceChanged() {
      builderView.notifyLegChanged(copyLeg);
   }

   /**
    * Uses the same path as a click on the side button, so the new side is saved to copyLeg, both
    * tables repaint and the builder is notified.
    */
   public void doActionInvertBuySell() {
      legInfoPanel.toggleLegBuySellAction();
   }

   /**
    * Has no effect unless copyLeg is an option leg.
    */
   public void doActionInvertCallPut() {
      legInfoPanel.toggleLegCallPutAction();
   }

   /**
    * Runs loadRatio again, recomputing the allowed range and the covered-futures lock from the
    * leg's symbol and the builder's current covered setting.
    */
   public void checkRatioSettings() {
      legInfoPanel.loadRatio(copyLeg);
   }

   /**
    * If valid checks pass, test if the leg is valid
    */
   @Override
   public void checkValid(List<String> allErrors) {
      if (disposed.get()) {
         return;
      }
      // A null list returns before saving, so the UI values are not written back to the leg in
      // that case.
      if (allErrors == null) {
         return;
      }
      // The UI is saved into copyLeg first, so every check below sees the values on screen. Errors
      // are gathered for this leg alone and appended to allErrors together at the end.
      saveTo(copyLeg);
      ArrayList<String> legErrors = new ArrayList<String>();
      if (legErrors.isEmpty()) {
         legInfoPanel.checkValid(legErrors);
      }
      // Info errors, such as a missing symbol or an unsupported exchange, stop the type-specific
      // checks, because those values depend on a resolved symbol.
      if (legErrors.isEmpty()) {
         if (copyLeg.isOptionLegType()) {
            legDatesPanel.checkValid(legErrors);
            legStrikesPanel.checkValid(legErrors);
            if (legErrors.isEmpty()) {
               // Besides a date and a strike, an option leg needs the option symbol data fetched
               // asynchronously by the strike section; it stays null until handleRequestComplete
               // stores a successful reply.
               if (copyLeg.getOptionSymbolData() == null) {
                  legErrors.add(legErrorStr(MISSING_OPTION_SYMBOL));
               }
            }
         } else if (copyLeg.isFutureLegType() || copyLeg.isStockLegType()) {
            futureCenterPanel.checkValid(legErrors);
            if (!isFuturesOnlyStrategy()) {
               futureValuesPanel.checkValid(legErrors);
            }
         } else if (copyLeg.isSpreadLegType()) {
            nestedSpreadPanel.checkValid(legErrors);
            nestedSpreadLegPanel.checkValid(legErrors);
         }
      }
      if (!legErrors.isEmpty()) {
         allErrors.addAll(legErrors);
      }
   }

   public void clearLeg() {
      if (legMarketData != null) {
         builderView.getSymbolManager().unsubscribeLegMarketData(legMarketData);
      }
      // Clears the typed symbol, then resets the leg's own values before each section reloads from
      // null into its empty state.
      symbolField.setText("", false);
      // The sections reload from null below rather than from the reset leg. notifyLegTypeChanged
      // then applies the reset leg's type and reports the change to the builder.
      copyLeg.resetLeg();

      legInfoPanel.loadFrom(null);
      legDatesPanel.loadFrom(null);
      legStrikesPanel.loadFrom(null);
      futureCenterPanel.loadFrom(null);
      futureValuesPanel.loadFrom(null);
      futuresOnlyBottomPanel.loadFrom(null);
      nestedSpreadPanel.loadFrom(null);
      nestedSpreadLegPanel.loadFrom(null);
      notifyLegTypeChanged();
   }

   /**
    * Rebinds copyLeg to the given leg and recomputes the index fields before any section reads
    * them; leg must not be null. The date and strike sections act only on a null leg here, since
    * their tables are filled by the two-argument loads in setLegMarketData, and visibility is left
    * to notifyLegTypeChanged.
    */
   @Override
   public void loadFrom(UserSpreadLeg leg) {
      if (disposed.get()) {
         return;
      }
      copyLeg = leg;
      legIndex = leg.getLegIndex();
      legNumber = legIndex + 1;
      legNumberString = LEG + " " + legNumber;
      setName("panel.leg" + legNumber);

      // set the values for our leg
      legInfoPanel.loadFrom(leg);
      legDatesPanel.loadFrom(leg);
      legStrikesPanel.loadFrom(leg);
      futureValuesPanel.loadFrom(leg);
      futureCenterPanel.loadFrom(leg);
      futuresOnlyBottomPanel.loadFrom(leg);
      nestedSpreadPanel.loadFrom(leg);
      nestedSpreadLegPanel.loadFrom(leg);
   }

   /**
    * Every section writes into copyLeg, whatever argument is passed. Info goes first because the
    * strike section reads the call/put it just saved to pick a call or a put.
    */
   @Override
   public void saveTo(UserSpreadLeg inLeg) {
      if (disposed.get()) {
         return;
      }
      // save our values back to our leg
      legInfoPanel.saveTo(copyLeg);
      legDatesPanel.saveTo(copyLeg);
      legStrikesPanel.saveTo(copyLeg);
      futureValuesPanel.saveTo(copyLeg);
      futureCenterPanel.saveTo(copyLeg);
      futuresOnlyBottomPanel.saveTo(copyLeg);
      nestedSpreadPanel.saveTo(copyLeg);
      nestedSpreadLegPanel.saveTo(copyLeg);
      // copy back to inLeg
      if (inLeg != copyLeg) {
         // A different target receives copyLeg's values through copyFrom.
         inLeg.copyFrom(copyLeg, false);
      }
      // The subscribe string is recomputed on the target in both cases, so it always reflects the
      // saved leg type and symbol.
      inLeg.updateLegSymbolSubscribeString();
   }

   /**
    * Null until market data arrives; the strike helpers hand this chain to UserSpreadUtils to find
    * opposite options and strike lists.
    */
   private OptionChain getOptionChain() {
      OptionChain oc = null;
      if (legMarketData != null) {
         oc = legMarketData.getOptionChain();
      }
      return oc;
   }

   /**
    * True when the given component is the symbol field or the text field inside it.
    */
   public boolean isCycleInSymbolField(Component lastFocusComp) {
      return (symbolField == lastFocusComp || symbolField.getTextField() == lastFocusComp);
   }

   /**
    * Empty means the leg has neither resolved symbol data nor a stored subscribe string.
    */
   public boolean isCycleInSymbolFieldEmpty() {
      return ((copyLeg.getBaseSymbolData() == null && copyLeg.getLegSymbolSubscribeString() == null));

   }

   public void setCycleInSymbolFieldNextFocus() {
      symbolField.requestFocusInWindow();
      symbolField.selectAll();
   }

   public void cycleInSubsribeSymbol(String symbolSubscribeString) {
      symbolField.getTextField().setCaretPosition(0);
      copyLeg.setLegSymbolSubscribeString(symbolSubscribeString);
      // call directly here because this is triggered by a Tab key within the symbol field, so
      // the listener there will not trigger
      subscribeLegSymbolNow();
   }

   /**
    * Subscribes with the leg's stored string and passes false, so the incoming data is allowed to
    * set the leg type.
    */
   public void subscribeLegSymbolNow() {
      if (disposed.get()) {
         return;
      }
      subscribeLegMarketData(copyLeg.getLegSymbolSubscribeString(), false);
   }

   /**
    * sourceIsSymbolField records whether the user typed the symbol; setLegMarketData then keeps
    * the user's chosen leg type instead of taking the type from the data.
    */
   void subscribeLegMarketData(String symbol, boolean sourceIsSymbolField) {
      if (disposed.get()) {
         return;
      }
      // A null or empty symbol makes no request and leaves the current subscription as it is.
      if (symbol == null || symbol.isEmpty()) {
         return;
      }

      // retrieve the new leg market data
      println("UserSpreadLegPanel - subscribeLegMarketData for symbol: " + symbol);
      // The listener may be called on another thread; the reply is posted with invokeLater because
      // setLegMarketData updates Swing components.
      builderView.getSymbolManager().subscribeLegMarketData(symbol, true, new RequestCompleteListener<LegMarketData>() {
         @Override
         public void handleRequestComplete(final LegMarketData legMarketData, int ccode) {
            // put back on Swing thread
            SwingUtilities.invokeLater(() -> setLegMarketData(legMarketData, sourceIsSymbolField));
         }
      });
   }

   void unsubscribeLegMarketData(LegMarketData legSymbolData) {
      builderView.getSymbolManager().unsubscribeLegMarketData(legSymbolData);
   }

   /**
    * Applies newly arrived market data to the leg and to every section.
    */
   void setLegMarketData(LegMarketData legMarketData, boolean sourceIsSymbolField) {
      if (disposed.get()) {
         return;
      }
      // Data typed in by the user keeps the leg's type; data from a cycled or stored symbol may
      // set the type itself.
      boolean useSymbolDataLegType = (!sourceIsSymbolField);
      println("SET MARKET DATA " + legNumberString);
      OptionChain optionChain = null;
      LegMarketData prevLegMarketData = this.legMarketData;
      this.legMarketData = legMarketData;

      // The old subscription is released only when a different object arrives, so receiving the
      // same data object again keeps it subscribed.
      if (prevLegMarketData != legMarketData) {
         unsubscribeLegMarketData(prevLegMarketData);
      }

      // Stored on the leg before the sections load, because each section reads the new symbol and
      // contract data back from copyLeg.
      copyLeg.setLegMarketData(legMarketData, useSymbolDataLegType);
      if (legMarketData != null) {
         optionChain = legMarketData.getOptionChain();
         int errorCode = legMarketData.getErrorCode();
         String errorMessage = legMarketData.getErrorMessage();
         // A dialog appears only when the code is non-zero and the message is non-empty; the
         // sections still load from whatever the data holds.
         if (errorCode != 0 && errorMessage != null && errorMessage.length() > 0) {
            JOptionPane.showMessageDialog(this, errorMessage, ERROR, JOptionPane.ERROR_MESSAGE);
         }
         legInfoPanel.updateNextPrev(legMarketData);
         SymbolData sd = legMarketData.getBaseSymbolData();
         if (sd != null) {
            // Writes the display form of the symbol without triggering symbolChanged, which would
            // otherwise subscribe again.
            legInfoPanel.setSymbolTextProgrammatically(sd.getDisplaySymbolString());
         }
      }

      // Dates and strikes use the two-argument loads that rebuild their tables from the new option
      // chain; the remaining sections reload from copyLeg.
      legInfoPanel.loadFrom(copyLeg);
      legDatesPanel.loadFrom(optionChain, copyLeg);
      legStrikesPanel.loadFrom(optionChain, copyLeg, null);
      futureCenterPanel.loadFrom(copyLeg);
      futureValuesPanel.loadFrom(copyLeg);
      futuresOnlyBottomPanel.loadFrom(copyLeg);
      nestedSpreadPanel.loadFrom(copyLeg);
      nestedSpreadLegPanel.loadFrom(copyLeg);

      // Visibility is refreshed last for the possibly changed leg type, and the builder is
      // notified once for the whole update.
      notifyLegTypeChanged();
   }

   /**
    * INFO PANEL
    */
   private class LegInfoPanel extends JPanel implements UserSpreadLegWizardPage, ChangeListener,
         SymbolTextFieldChangedListener, ActionListener {

      /**
       * Guards against feedback. While the panel loads, saves or handles a click, its own changes
       * to the spinner or buttons must not re-enter stateChanged or actionPerformed. Most users
       * save and restore the previous value, so nested guards unwind correctly.
       */
      private boolean ignoreListeners = false;

      private SideToggleButton rowSideButton;
      private CallPutToggleButton rowCallPutButton;
      private LegTypeToggleButton rowLegTypeButton;
      /**
       * Display-only color swatch for a future contract's color pack; updateState shows it only
       * when a known pack number is found.
       */
      private NColorChooserButton colorPackColorButton;

      private NLabel legHeaderLabel = new NLabel();
      private JLabel legRatioLabel = new JLabel(" " + RATIO);
      private JButton removeLegButton = new JButton();
      private JButton prevFutureContractButton = new JButton("<");
      private JButton nextFutureContractButton = new JButton(">");
      /**
       * Starts with the range 1 to 20 and step 1; loadRatio installs a new model when the exchange
       * range or the leg value differs.
       */
      private NSpinner ratioSpinner = new NSpinner(new SpinnerNumberModel(1, 1, 20, 1));

      /**
       * Bounds last installed by loadRatio. updateNetDeltaDependentFields clamps its computed
       * ratio to them before writing the spinner.
       */
      int minRatioValue = 1;
      int maxRatioValue = 20;

      public LegInfoPanel() {
         super();
         initComponents();
         addListeners();
      }

      /**
       * Also disposes the symbol field that this section listens to and lays out.
       */
      @Override
      public void dispose() {
         removeListeners();
         UserSpreadLegPanel.this.symbolField.dispose();
      }

      /**
       * Detaches this listener and turns off the exchange prompt while writing, so a programmatic
       * update does not reach symbolChanged and start another subscription; both are restored
       * afterwards.
       */
      private void setSymbolTextProgrammatically(String symbolText) {
         UserSpreadLegPanel.this.symbolField.enablePromptForExchange(false);
         UserSpreadLegPanel.this.symbolField.removeSymbolTextFieldChangedListener(this);
         UserSpreadLegPanel.this.symbolField.setText(symbolText, false);
         UserSpreadLegPanel.this.symbolField.addSymbolTextFieldChangedListener(this);
         UserSpreadLegPanel.this.symbolField.enablePromptForExchange(true);
      }

      /**
       * Setup components
       */
      private void initComponents() {
         // Set during setup so the value changes made by resetDefaults are ignored; the previous
         // value is restored at the end.
         boolean prev = ignoreListeners;
         ignoreListeners = true;
         legHeaderLabel.setFontBold();
         legHeaderLabel.setText(LEG);

         // now remove button
         removeLegButton.setHorizontalAlignment(SwingConstants.CENTER);
         removeLegButton.setVerticalAlignment(SwingConstants.CENTER);
         removeLegButton.setHorizontalTextPosition(SwingConstants.CENTER);
         removeLegButton.setVerticalTextPosition(SwingConstants.CENTER);
         removeLegButton.setIcon(ViewDefaults.getRedXXSmall());
         removeLegButton.setFocusable(false);
         // Margin of 3 scaled pixels left and right and one more top and bottom, so the icon
         // button stays small at any display scale.
         int z = ScaleUtil.deriveSize(3);
         NSwingUtils.setMargin(removeLegButton, new Insets(z + 1, z, z + 1, z));

         // symbol
         symbolField.setToolBar(null);
         symbolField.setFireOnLostFocus(true);
         symbolField.setSelectAllOnFocusGained(true);
         symbolField.setColumnsPlusComboPrototype(7);

         // The contract arrows stay disabled until updateNextPrev finds a neighbour in the future
         // contract chain of the loaded data.
         prevFutureContractButton.setEnabled(false);
         nextFutureContractButton.setEnabled(false);
         prevFutureContractButton.setFocusable(false);
         nextFutureContractButton.setFocusable(false);

         // ratio
         NSwingUtils.setSpinnerEditorColumns(ratioSpinner, 2);
         ratioSpinner.setToolTipText(RATIO_TOOLTIP);

         rowSideButton = new SideToggleButton();
         rowLegTypeButton = new LegTypeToggleButton();
         rowCallPutButton = new CallPutToggleButton();
         // The empty actionPerformed makes clicks do nothing, so the chooser only displays a
         // color.
         colorPackColorButton = new NColorChooserButton() {
            @Override
            public void actionPerformed(ActionEvent e) {

            }
         };
         colorPackColorButton.setVisible(false);
         colorPackColorButton.setFocusable(false);
         colorPackColorButton.setToolTipText(COLOR_PACK);

         // Runs before layout, so each button already shows its starting value when the layout
         // measures preferred sizes.
         resetDefaults();

         // layouts
         JPanel legHeaderPanel = new JPanel(new FormLayout(
               "2dlu, left:default:grow, 1dlu, default", "default"));
         // Header row: the bold leg label fills the growing column and the remove button sits at
         // the right.
         legHeaderPanel.add(legHeaderLabel, cell.xy(2, 1));
         legHeaderPanel.add(removeLegButton, cell.xy(4, 1));

         JPanel row1Panel = null;
         JPanel row2Panel = null;
         JPanel row3Panel = null;

         // Row 1 holds the symbol field, which grows, followed by the previous and next contract
         // arrows.
         row1Panel = new JPanel(new FormLayout(
               "fill:default:grow, default, default",
               "fill:pref:grow, 1dlu"));
         row1Panel.add(symbolField, cell.xy(1, 1));
         row1Panel.add(prevFutureContractButton, cell.xy(2, 1));
         row1Panel.add(nextFutureContractButton, cell.xy(3,1));

         JPanel ratioPanel = new JPanel(new FormLayout("1dlu, default, 1dlu, fill:default:grow", "fill:pref:grow"));
         ratioPanel.add(legRatioLabel, cell.xy(2,1));
         ratioPanel.add(ratioSpinner, cell.xy(4,1));

         // Grouped columns force equal widths: the side button and the ratio panel here, and the
         // leg type and call/put buttons in row 3.
         FormLayout row2Layout = new FormLayout("fill:default:grow, 1dlu, fill:default:grow", "fill:pref:grow, 1dlu");
         row2Panel = new JPanel(row2Layout);
         row2Layout.addGroupedColumn(1);
         row2Layout.addGroupedColumn(3);
         row2Panel.add(rowSideButton, cell.xy(1,1));
         row2Panel.add(ratioPanel, cell.xy(3, 1));

         // Reports the call/put button's preferred width at a height of 1 from the second row of
         // column 3, so the column can keep that width while the button is hidden for non-option
         // legs.
         WidthMatcherComponent widthMatcherComp = new WidthMatcherComponent(rowCallPutButton, null);
         FormLayout row3Layout = new FormLayout("fill:default:grow, 1dlu, fill:default:grow", "fill:pref:grow, 1dlu" );
         row3Panel = new JPanel(row3Layout);
         row3Layout.addGroupedColumn(1);
         row3Layout.addGroupedColumn(3);
         row3Panel.add(rowLegTypeButton, cell.xy(1,1));
         row3Panel.add(rowCallPutButton, cell.xy(3,1));
         // The color swatch shares the call/put cell, left aligned; updateState shows it only for
         // future legs, where call/put is hidden.
         row3Panel.add(colorPackColorButton, cell.xy(3,1, "L,C"));
         row3Panel.add(widthMatcherComp, cell.xy(3,2));

         JPanel mainPanel = new JPanel(new FormLayout(
               "2dlu, fill:default, 0dlu:grow, 2dlu",
               "default, 2dlu, default, default, default, 1dlu"));

         mainPanel.add(legHeaderPanel, cell.xyw(2, 1, 2));
         mainPanel.add(row1Panel, cell.xy(2, 3));
         mainPanel.add(row2Panel, cell.xy(2, 4));
         mainPanel.add(row3Panel, cell.xy(2, 5));

         // Rows: header, a 2dlu gap, then symbol, side/ratio and type/call-put with no gaps, since
         // each row panel ends in its own 1dlu spacer row.
         mainPanel.setBorder(getDefaultBorder());

         // add to main
         setLayout(new FormLayout("fill:default:grow", "fill:default:grow" ));
         add(mainPanel, cell.xy(1, 1));
         ignoreListeners = prev;
      }

      /**
       * Updates the header text and component names from the outer fields, which legIndexChanged
       * has already recomputed.
       */
      public void legIndexChanged() {
         legHeaderLabel.setText(legNumberString);
         initQAComponentNames();
      }

      /**
       * Names carry the one-based leg number, for example "field.symbol.leg2"; the ratio spinner's
       * name uses "spinner.ratio." followed directly by the number.
       */
      private void initQAComponentNames() {
         symbolField.setName("field.symbol.leg" + legNumber);
         ratioSpinner.setName("spinner.ratio." + legNumber);

         rowSideButton.setName("row.side.toggleButton.leg" + legNumber);
         rowCallPutButton.setName("row.callPut.toggleButton.leg" + legNumber);
         rowLegTypeButton.setName("row.legType.toggleButton.leg" + legNumber);
      }

      /**
       * Check if this info panel is valid
       */
      @Override
      public void checkValid(List<String> errors) {
         // Stops at the first blocking problem: without base symbol data, or on an exchange
         // outside the supported list, only that one message is reported.
         if (copyLeg.getBaseSymbolData() == null) {
            errors.add(legErrorStr(MISSING_SYMBOL));
            return;
         }

         SymbolData sd = copyLeg.getBaseSymbolData();
         if (!UserSpreadUtils.isUserDefinedSpreadsExchange(sd.getExchangeInt())) {
            errors.add(legErrorStr(EXCHANGE_NOT_SUPPORTED));
            return;
         }

         // Commits typed text first. The type check fires when the leg's type was loaded as null,
         // since LegTypeToggleButton then reports null.
         commitRatioSpinner();
         if (rowSideButton.getValue() == null) {
            errors.add(legErrorStr(MISSING_BUY_SELL));
         }

         if (rowLegTypeButton.getValue() == null) {
            errors.add(legErrorStr(MISSING_SECURITY_TYPE));
         }

         // Call/put is required only when the leg type reads OPTION.
         if (UserSpreadLeg.LegType.OPTION.equals(rowLegTypeButton.getValue()) &&
               rowCallPutButton.getValue() == null) {
            errors.add(legErrorStr(MISSING_CALL_PUT));
         }
      }

      /**
       * Passes side ID 1 to setSide, which looks up the matching SideEnum; setSideSell passes 2.
       * An ID with no match falls back to BUY.
       */
      public void setSideBuy() {
         rowSideButton.setSide(1);
      }

      public void setSideSell() {
         rowSideButton.setSide(2);
      }

      /**
       * Setup the initial default panel
       */
      private void resetDefaults() {
         // ratio
         setRatioValue(1.0);
         // The starting state is ratio 1 enabled, side ID 1, type OPTION with toggling on and
         // call/put showing CALL.
         ratioSpinner.setEnabled(true);

         // side
         rowSideButton.setSide(1);

         // leg type
         rowLegTypeButton.setValue(UserSpreadLeg.LegType.OPTION);
         rowLegTypeButton.setEnableToggle(true);
         colorPackColorButton.setVisible(false);
         rowLegTypeButton.setVisible(true);

         // call put
         rowCallPutButton.setValue("CALL");
         rowCallPutButton.setVisible(true);
      }

      @Override
      public void loadFrom(UserSpreadLeg leg) {
         boolean prev = ignoreListeners;
         ignoreListeners = true;
         try {
            // Starting from the defaults means a null leg leaves exactly the initial state. Ratio
            // loads before the leg type, and loadLegType then recomputes the ratio lock for the
            // loaded type.
            resetDefaults();
            legHeaderLabel.setText(legNumberString);
            initQAComponentNames();
            if (leg != null) {
               loadRatio(leg);
               loadBuySell(leg);
               loadLegType(leg);
               loadCallPut(leg);
            }
            // With a null leg this still runs: call/put stays visible for the OPTION default and
            // the color swatch is hidden.
            updateState(leg);
         } finally {
            ignoreListeners = prev;
         }
      }

      /**
       * Writes ratio, side, type and call/put into the given leg in that order. The guard makes
       * any change event fired while the spinner commits its text get ignored.
       */
      @Override
      public void saveTo(UserSpreadLeg leg) {
         boolean prev = ignoreListeners;
         ignoreListeners = true;
         saveRatio(leg);
         saveBuySell(leg);
         saveLegType(leg);
         saveCallPut(leg);
         ignoreListeners = prev;
      }

      /**
       * Starts from the range 1 to 20. Once the leg has symbol data, the range comes from
       * StrategyTemplateCollection for that exchange, with the future-or-stock and covered flags.
       */
      private void loadRatio(UserSpreadLeg leg) {
         int minRatio = 1;
         int maxRatio = 20;
         int legRatio = (int) Util.strictRound(leg.getRatio(), 0);

         // reset ranges based on exchange if we have symbol data, otherwise use the default range
         boolean isFutures = leg.isFutureLegType() || leg.isStockLegType();
         // The covered flag is read from the builder on each call, so the range follows the
         // builder's current mode.
         boolean isCovered = (builderView.isCoveredSpread());
         int exchange = 0;
         SymbolData sd = leg.getBaseSymbolData();
         if (sd != null) {
            exchange = sd.getExchangeInt();
            minRatio = StrategyTemplateCollection.getMinRatio(exchange, isFutures, isCovered);
            maxRatio = StrategyTemplateCollection.getMaxRatio(exchange, isFutures, isCovered);
         }

         // ensure currentvalue is within bounds
         if (legRatio < minRatio) {
            legRatio = minRatio;
         }
         if (legRatio > maxRatio) {
            legRatio = maxRatio;
         }

         // The current model's bounds and value are read so the model is replaced only when
         // something differs.
         SpinnerNumberModel model = (SpinnerNumberModel)ratioSpinner.getModel();
         Comparable minC = model.getMinimum();
         Comparable maxC = model.getMaximum();
         Number currentValue = model.getNumber();

         Integer min = null;
         Integer max = null;
         if (minC instanceof Number) {
            min = ((Number)minC).intValue();
         }
         if (maxC instanceof Number) {
            max = ((Number)maxC).intValue();
         }

         // A new model is built when the range or the value changed; only then are minRatioValue
         // and maxRatioValue updated.
         if (min != null && max != null && (min.intValue() != minRatio || max.intValue() != maxRatio || legRatio != currentValue.intValue())) {
            // updating the ranges
            int increment = 1;
            // Wide ranges step by 10: 100 to 1000 steps by 10, because 1000 is at least 100 + 500,
            // while 100 to 400 steps by 1.
            if (minRatio >= 100 && maxRatio >= minRatio + 500) {
               increment = 10;
            }
            minRatioValue = minRatio;
            maxRatioValue = maxRatio;
            ratioSpinner.setModel(new SpinnerNumberModel(legRatio, minRatio, maxRatio, increment));
         }
         // Set through the spinner as well, so the clamped value also applies when the existing
         // model was kept.
         setRatioValue(legRatio);
         updateRatioState(leg);
      }

      /**
       * Re-enables the spinner by default. Only a covered spread with a future or stock leg, on a
       * known non-zero exchange that demands ratio 1, locks the spinner at 1.
       */
      private void updateRatioState(UserSpreadLeg leg) {
         // enable the ratio spinner by default - it is only disabled for covered futures with a fixed ratio
         ratioSpinner.setEnabled(true);

         // check if the futures ratio uses a fixed ratio - only used with the covered futures case
         boolean isFutures = leg.isFutureLegType() || leg.isStockLegType();
         boolean isCovered = (builderView.isCoveredSpread());
         if (isCovered && isFutures) {
            int exchange = 0;
            SymbolData sd = leg.getBaseSymbolData();
            if (sd != null) {
               exchange = sd.getExchangeInt();
            }
            if (sd != null && exchange != 0) {
               boolean ratioAlways1 = StrategyTemplateCollection.coveredFutureLegRatioAlways1(exchange);
               if (ratioAlways1) {
                  ratioSpinner.setEnabled(false);
                  setRatioValue(1);
               }
            }
         }
      }

      /**
       * Stores the committed integer ratio, as computed by getRatioValue, on the leg.
       */
      private void saveRatio(UserSpreadLeg leg) {
         leg.setRatio(getRatioValue());
      }

      /**
       * Commits typed text, parses the spinner value as an integer and raises anything below 1 to
       * 1. A parse failure is logged and yields 1.
       */
      private double getRatioValue() {
         commitRatioSpinner();
         int value = 1;
         try {
            value = Integer.valueOf(ratioSpinner.getValue().toString());
         } catch (Exception e) {
            StringOut.printException(e);
         }
         if (value < 1) {
            value = 1;
         }
         return value;
      }

      /**
       * The int overload is picked for int arguments; any exception from the spinner is logged
       * rather than thrown.
       */
      private void setRatioValue(int legRatio) {
         try {
            ratioSpinner.setValue(legRatio);
         } catch (Exception e) {
            StringOut.printException(e);
         }
      }

      /**
       * Rounds to the nearest whole number first, so 2.6 sets 3; resetDefaults uses this overload
       * with 1.0.
       */
      private void setRatioValue(double value) {
         int legRatio = (int) Util.strictRound(value, 0);
         try {
            ratioSpinner.setValue(legRatio);
         } catch (Exception e) {
            StringOut.printException(e);
         }
      }

      /**
       * JSpinner.commitEdit throws ParseException for text the editor cannot parse; it is logged
       * and the model keeps its previous value.
       */
      private void commitRatioSpinner() {
         try {
            ratioSpinner.commitEdit();
         } catch (Exception e) {
            StringOut.printException(e);
         }
      }

      /**
       * Sets the type button from the leg, then recomputes the ratio lock, which depends on
       * whether the leg is a future or stock.
       */
      private void loadLegType(UserSpreadLeg leg) {
         rowLegTypeButton.loadValueFrom(leg);
         updateRatioState(leg);
      }

      /**
       * Maps the button value onto the leg, defaulting to OPTION when none is set.
       */
      private void saveLegType(UserSpreadLeg leg) {
         UserSpreadLeg.LegType legType = rowLegTypeButton.getValue();
         if (legType == null) {
            legType = UserSpreadLeg.LegType.OPTION;
         }
         if (UserSpreadLeg.LegType.SPREAD.equals(legType)) {
            leg.setLegType(UserSpreadLeg.LegType.SPREAD);
         } else if (UserSpreadLeg.LegType.STOCK.equals(legType)) {
            leg.setLegType(UserSpreadLeg.LegType.STOCK);
         } else if (UserSpreadLeg.LegType.FUTURE.equals(legType)) {
            leg.setLegType(UserSpreadLeg.LegType.FUTURE);
            // A FUTURE choice whose base symbol is a stock is saved as STOCK, so choosing FUTURE
            // on a stock symbol yields a stock leg.
            SymbolData symbolData = leg.getBaseSymbolData();
            if (symbolData != null && symbolData.isStock()) {
               leg.setLegType(UserSpreadLeg.LegType.STOCK);
            }
         } else {
            leg.setLegType(UserSpreadLeg.LegType.OPTION);
         }
      }

      /**
       * setSide maps the leg's side ID to the button value, falling back to BUY for an unknown ID.
       */
      private void loadBuySell(UserSpreadLeg leg) {
         rowSideButton.setSide(leg.getSide());
      }

      /**
       * Falls back to BUY when the button has no value.
       */
      private void saveBuySell(UserSpreadLeg leg) {
         LAFOrderColors.SideEnum side = rowSideButton.getValue();
         if (side == null) {
            side = LAFOrderColors.SideEnum.BUY;
         }
         leg.setSide(side.getID());
      }

      private void loadCallPut(UserSpreadLeg leg) {
         rowCallPutButton.setValue(leg.getCallPut());
      }

      /**
       * Anything other than PUT, including an unset button, is saved as a call.
       */
      private void saveCallPut(UserSpreadLeg leg) {
         if (rowCallPutButton.isPut()) {
            leg.setIsPut();
         } else {
            leg.setIsCall();
         }
      }

      /**
       * The arrow buttons use lambdas; the spinner, the symbol field and the other buttons route
       * through this panel's stateChanged, symbolChanged and actionPerformed.
       */
      private void addListeners() {
         ratioSpinner.addChangeListener(this);

         symbolField.addSymbolTextFieldChangedListener(this);

         removeLegButton.addActionListener(this);
         prevFutureContractButton.addActionListener((e) -> prevFutureContractAction());
         nextFutureContractButton.addActionListener((e)-> nextFutureContractAction());

         rowSideButton.addActionListener(this);
         rowCallPutButton.addActionListener(this);
         rowLegTypeButton.addActionListener(this);
      }

      /**
       * Detaches the symbol field, spinner and toggle listeners registered in addListeners.
       */
      private void removeListeners() {
         symbolField.removeSymbolTextFieldChangedListener(this);

         ratioSpinner.removeChangeListener(this);

         rowSideButton.removeActionListener(this);
         rowCallPutButton.removeActionListener(this);
         rowLegTypeButton.removeActionListener(this);
      }

      /**
       * A symbol typed by the user subscribes with sourceIsSymbolField true, so the leg keeps its
       * current type when the data arrives.
       */
      @Override
      public void symbolChanged(String newSubscribeSymbol) {
         subscribeLegMarketData(newSubscribeSymbol, true);
      }

      @Override
      public void targetChanged(NTarget newTarget) {

      }

      /**
       * Button Action - Hitting the next arrow button on the futures contract
       */
      private void nextFutureContractAction() {
         // Writes the next contract's subscribe string into the symbol field. Nothing happens
         // before market data arrives, without a chain or contract, or at the last contract.
         if (legMarketData != null) {
            FutureContractChain contractChain = legMarketData.getFutureContractChain();
            FutureContractData contract = legMarketData.getFutureContractData();
            if (contractChain != null && contract != null) {
               FutureContractData next = contractChain.getNextContract(contract);
               if (next != null) {
                  symbolField.setText(next.getSubscribeSymbolString(), false, false);
               }
            }
         }
      }

      /**
       * Button Action - Hitting the previous arrow button on the futures contract
       */
      private void prevFutureContractAction() {
         // Same as the next action but toward the earlier neighbour; nothing happens at the first
         // contract in the chain.
         if (legMarketData != null) {
            FutureContractChain contractChain = legMarketData.getFutureContractChain();
            FutureContractData contract = legMarketData.getFutureContractData();
            if (contractChain != null && contract != null) {
               FutureContractData prev = contractChain.getPrevContract(contract);
               if (prev != null) {
                  symbolField.setText(prev.getSubscribeSymbolString(), false, false);
               }
            }
         }
      }

      /**
       * Enables each arrow only when the chain has a neighbour on that side of the current
       * contract; with no data, chain or contract both arrows are disabled.
       */
      private void updateNextPrev(LegMarketData legMarketData) {
         boolean hasPrev = false;
         boolean hasNext = false;
         if (legMarketData != null) {
            FutureContractChain contractChain = legMarketData.getFutureContractChain();
            FutureContractData contract = legMarketData.getFutureContractData();
            if (contractChain != null && contract != null) {
               FutureContractData prev = contractChain.getPrevContract(contract);
               FutureContractData next = contractChain.getNextContract(contract);
               hasPrev = (prev != null);
               hasNext = (next != null);
            }
         }
         prevFutureContractButton.setEnabled(hasPrev);
         nextFutureContractButton.setEnabled(hasNext);
      }

      /**
       * Ratio Spinner Change
       */
      @Override
      public void stateChanged(ChangeEvent e) {
         // Each spinner change writes the ratio into copyLeg and tells the builder; changes the
         // panel makes itself are ignored through the guard.
         if (ignoreListeners) {
            return;
         }
         saveRatio(copyLeg);
         notifyRatioChanged();
      }

      /**
       * Button Actions
       */
      @Override
      public void actionPerformed(ActionEvent e) {
         // The guard is held while a click is handled, so the value changes the toggles make do
         // not re-enter this handler. It is restored before updateState, which shows or hides
         // call/put for the resulting type.
         if (ignoreListeners) {
            return;
         }
         boolean prev = ignoreListeners;
         ignoreListeners = true;
         Object source = e.getSource();
         if (source == rowCallPutButton) {
            toggleLegCallPutAction();
         } else if (source == rowSideButton) {
            toggleLegBuySellAction();
         } else if (source == rowLegTypeButton) {
            // Toggles, saves to the leg, then reloads so the ratio lock is recomputed;
            // notifyLegTypeChanged then swaps the visible sections and notifies the builder.
            rowLegTypeButton.toggleValue();
            rowLegTypeButton.saveValueTo(copyLeg);
            loadLegType(copyLeg);
            notifyLegTypeChanged();
         } else if (source == removeLegButton) {
            doActionRemoveLeg();
         }
         ignoreListeners = prev;
         updateState(copyLeg);
      }

      /**
       * Toggle, write to the leg, read back to normalise the button, then notify; the date and
       * strike tables repaint in the new side's colors.
       */
      void toggleLegBuySellAction() {
         rowSideButton.toggleValue();
         rowSideButton.saveValueTo(copyLeg);
         loadBuySell(copyLeg);
         notifyBuySellChanged();
      }

      /**
       * Only option legs toggle call/put; for other legs both the toggle and the notification are
       * skipped.
       */
      void toggleLegCallPutAction() {
         if (copyLeg.isOptionLegType()) {
            rowCallPutButton.toggleValue();
            rowCallPutButton.saveValueTo(copyLeg);
            loadCallPut(copyLeg);
            notifyCallPutChanged();
         }
      }

      private void updateState(UserSpreadLeg leg) {
         if (rowLegTypeButton.isOption()) {
            rowCallPutButton.setVisible(true);
         } else {
            rowCallPutButton.setVisible(false);
         }
         // color pack button
         colorPackColorButton.setVisible(false);
         // The swatch shows only for a future leg whose contract data has a color pack number
         // known to ColorPack; unknown numbers leave it hidden.
         if (leg != null && leg.isFutureLegType()) {
            FutureContractData data = leg.getFutureContractData();
            if (data != null) {
               int colorPackNum = data.getColorPackNumber();
               ColorPack colorPack = ColorPack.lookup(colorPackNum);
               if (colorPack != null) {
                  colorPackColorButton.setColor(colorPack.getColor());
                  colorPackColorButton.setVisible(true);
               }
            }
         }
      }
   }


   /**
    * DATES PANEL
    */
   @SuppressWarnings("serial")
   private class LegDatesPanel extends JPanel implements UserSpreadLegWizardPage, ListSelectionListener {

      /**
       * Set while the table is refilled or its selection is changed in code, so valueChanged
       * neither saves nor notifies.
       */
      private boolean ignoreListeners = false;

      private ExpireDateTableCellRenderer renderer;
      private ExpireDatesTableModel datesModel;
      private JTable datesTable;

      /**
       * Constructor
       */
      public LegDatesPanel() {
         super();
         initComponents();
         addDateListeners();
      }

      /**
       * Detaches the selection listener before emptying the model, so clearing fires no save.
       */
      @Override
      public void dispose() {
         removeDateListeners();
         clearDates();
      }

      /**
       * Called after the side changes on the leg.
       */
      void buySellChanged() {
         // repaint to update the item colors
         datesTable.repaint();
      }

      public void legIndexChanged() {
         initQAComponentNames();
      }

      /**
       * Setup components
       */
      private void initComponents() {
         // date table
         datesModel = new ExpireDatesTableModel();
         // Row height and a preferred view of 5 rows are recomputed only for application fonts.
         // The FontUIResource check also means the look-and-feel font set while the table is
         // constructed never reaches renderer, which is still null at that point.
         datesTable = new JTable(datesModel) {
            @Override
            public void setFont(Font font) {
               super.setFont(font);
               if (!(font instanceof FontUIResource)) {
                  NSwingUtils.initPreferredRowHeight(this, -2);
                  NSwingUtils.setPreferredViewRows(this, 5);
                  renderer.setFont(font);
               }
            }
         };
         // Grid lines are turned off for the dates table.
         NSwingUtils.showGrid(datesTable, false);
         renderer = new ExpireDateTableCellRenderer();
         datesTable.setDefaultRenderer(Object.class, renderer);
         // Single selection, because a leg has one expiry; getSelectedExpireDateItem reads just
         // the one selected row.
         datesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         datesTable.setPreferredScrollableViewportSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(50)));
         JScrollPane datesTableScroll = new JScrollPane(datesTable);
         if (LAFSettings.isNimbusLookAndFeel()) {
            datesTableScroll.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
         }
         // The viewport area below the last row is painted in the scheme background.
         datesTableScroll.getViewport().setBackground(LAFSettings.getColorScheme().getBackgroundColor());

         // main
         setLayout(new BorderLayout());
         add(datesTableScroll, BorderLayout.CENTER);
         setBorder(getDefaultBorder());
         View.changeFontStatic(this, prefs.getViewFont());
      }

      private void initQAComponentNames() {
         datesTable.setName("table.expireDates.leg" + legNumber);
      }

      /**
       * If valid checks pass, test if the panel is valid
       */
      @Override
      public void checkValid(List<String> errors) {
         // A date is required whenever the option sections are checked, that is, for option legs.
         if (getSelectedExpireDateItem() == null) {
            errors.add(legErrorStr(MISSING_EXPIRE_DATE));
         }
      }

      /**
       * Only a null leg does anything: the table is emptied and keeps its header. Real rows are
       * loaded by the two-argument overload.
       */
      @Override
      public void loadFrom(UserSpreadLeg leg) {
         // if we don't have a leg, just init the panel so it has the correct headers
         if (leg == null) {
            initDatesPanel(new ArrayList<>());
         }
      }

      /**
       * Copies both the date and the option root of the selected row, or clears both, so the leg
       * never keeps a root from a different date.
       */
      @Override
      public void saveTo(UserSpreadLeg leg) {
         ExpireDateItem item = getSelectedExpireDateItem();
         if (item != null) {
            leg.setExpireDate(item.getCalendar());
            leg.setOptionRootData(item.getOptionRoot());
         } else {
            leg.setExpireDate(null);
            leg.setOptionRootData(null);
         }
      }

      private void clearDates() {
         datesModel.clearObjectList();
      }

      private void removeDateListeners() {
         datesTable.getSelectionModel().removeListSelectionListener(this);
      }

      private void addDateListeners() {
         datesTable.getSelectionModel().addListSelectionListener(this);
      }

      /**
       * Rebuilds the table from the option chain for the option types UserSpreadUtils selects,
       * then reselects the leg's date; the guard keeps these changes from saving or notifying.
       */
      public void loadFrom(OptionChain optionChain, UserSpreadLeg leg) {
         ignoreListeners = true;
         try {
            OptionTypeBitSet optionTypes = UserSpreadUtils.getOptionTypesToShow();
            debug("showing option types: " + optionTypes);
            List<ExpireDateItem> expireDates = UserSpreadUtils.getExpireDates(optionChain, optionTypes, prefs.isDisplayAsRoots());
            initDatesPanel(expireDates);
            // With roots displayed, each root's dates are separate rows, so the old selection must
            // match both the date and the root.
            if (prefs.isDisplayAsRoots()) {
               setSelectedExpireDate(leg.getExpireDate(), leg.getOptionRootData());
            } else {
               setSelectedExpireDate(leg.getExpireDate());
            }
         } finally {
            // Cleared in finally, so an exception while building the list cannot leave the table
            // ignoring the user's later selections.
            ignoreListeners = false;
         }
      }

      /**
       * The listener is detached while the model is replaced, so clearing and refilling the rows
       * fires no selection handling.
       */
      private void initDatesPanel(List<ExpireDateItem> filteredDateList) {
         removeDateListeners();
         clearDates();
         datesModel.setObjectList(filteredDateList);
         addDateListeners();
      }

      /**
       * Selects and scrolls to the row with the same instant. With no match the selection is
       * cleared and the view scrolls to the top row, if there is one.
       */
      private void setSelectedExpireDate(GregorianCalendar inExpireDate) {
         int foundIndex = getIndexOf(inExpireDate);
         if (foundIndex != -1) {
            datesTable.setRowSelectionInterval(foundIndex, foundIndex);
            NSwingUtils.makeRowVisible(datesTable, foundIndex);
         } else {
            datesTable.clearSelection();
            if (datesTable.getRowCount() > 0) {
               NSwingUtils.makeRowVisible(datesTable, 0);
            }
         }
      }

      /**
       * Root-aware variant; both the instant and the option root must match for a row to be
       * selected.
       */
      private void setSelectedExpireDate(GregorianCalendar inExpireDate, OptionRootData inRoot) {
         int foundIndex = getIndexOf(inExpireDate, inRoot);
         if (foundIndex != -1) {
            datesTable.setRowSelectionInterval(foundIndex, foundIndex);
            NSwingUtils.makeRowVisible(datesTable, foundIndex);
         } else {
            datesTable.clearSelection();
            if (datesTable.getRowCount() > 0) {
               NSwingUtils.makeRowVisible(datesTable, 0);
            }
         }
      }

      /**
       * Reselects the given item using the overload that fits the display mode; a null item clears
       * the selection.
       */
      private void setSelectedExpireDate(ExpireDateItem inExpireDate) {
         if (inExpireDate != null) {
            GregorianCalendar inDate = inExpireDate.getCalendar();
            OptionRootData inRoot = inExpireDate.getOptionRoot();

            if (prefs.isDisplayAsRoots()) {
               setSelectedExpireDate(inDate, inRoot);
            } else {
               setSelectedExpireDate(inDate);
            }

         } else {
            datesTable.clearSelection();
            if (datesTable.getRowCount() > 0) {
               NSwingUtils.makeRowVisible(datesTable, 0);
            }
         }
      }

      /**
       * Returns the item in the selected row, or null when nothing is selected.
       */
      private ExpireDateItem getSelectedExpireDateItem() {
         ExpireDateItem expireDate = null;
         int row = datesTable.getSelectedRow();
         if (row != -1) {
            // The view row is converted to a model row, so the result stays correct if the table
            // has a row sorter.
            int mrow = datesTable.convertRowIndexToModel(row);
            expireDate = datesModel.getObjectAt(mrow);
         }
         return expireDate;
      }

      /**
       * Returns the view row of the first item with the same instant, or -1 for a null date or no
       * match.
       */
      private int getIndexOf(GregorianCalendar inExpireDate) {
         int foundIndex = -1;
         if (inExpireDate != null) {
            List<ExpireDateItem> items = new ArrayList<ExpireDateItem>();
            datesModel.getObjectList(items);

            int index = 0;
            for (ExpireDateItem item : items) {
               GregorianCalendar radioDate = item.getCalendar();
               // Compares getTimeInMillis rather than using Calendar.equals, which would also
               // compare time zone and other calendar settings.
               if (inExpireDate.getTimeInMillis() == radioDate.getTimeInMillis()) {
                  foundIndex = index;
                  break;
               }
               index++;
            }
         }
         // convert foundIndex to view
         int row = -1;
         if (foundIndex != -1) {
            row = datesTable.convertRowIndexToView(foundIndex);
         }
         return row;
      }

      /**
       * Root-aware lookup; a null date or a null root always returns -1.
       */
      private int getIndexOf(GregorianCalendar inExpireDate, OptionRootData inRoot) {
         int foundIndex = -1;
         if (inExpireDate != null && inRoot != null) {
            List<ExpireDateItem> items = new ArrayList<ExpireDateItem>();
            datesModel.getObjectList(items);

            int index = 0;
            for (ExpireDateItem item : items) {
               GregorianCalendar radioDate = item.getCalendar();
               OptionRootData radioRoot = item.getOptionRoot();

               if (inExpireDate.getTimeInMillis() == radioDate.getTimeInMillis() && inRoot.equals(radioRoot)) {
                  foundIndex = index;
                  break;
               }
               index++;
            }
         }
         // convert foundIndex to view
         int row = -1;
         if (foundIndex != -1) {
            row = datesTable.convertRowIndexToView(foundIndex);
         }
         return row;
      }

      /**
       * Listen for expiration date selection changes
       */
      @Override
      public void valueChanged(ListSelectionEvent e) {
         // Ignores adjusting events and changes the panel makes itself.
         if (ignoreListeners || e.getValueIsAdjusting()) {
            return;
         }
         // The guard is held while the picked item is reselected and saved, so the reselection
         // does not come back into this handler.
         ignoreListeners = true;
         try {
            int row = datesTable.getSelectedRow();
            if (row != -1) {
               int mrow = datesTable.convertRowIndexToModel(row);
               ExpireDateItem item = datesModel.getObjectAt(mrow);
               setSelectedExpireDate(item);
               saveTo(copyLeg);
            }
         } finally {
            ignoreListeners = false;
         }
         // Runs after the guard is lifted, also when the selection was cleared, so the strike
         // table is rebuilt for the current date and the builder is told.
         notifyExpireDateChanged();
      }
   }

   /**
    * Single read-only column. getPropertyValue returns the whole item, so the renderer receives
    * the ExpireDateItem and formats it with toString.
    */
   private class ExpireDatesTableModel extends ArrayListTableModel<ExpireDateItem> {

      public ExpireDatesTableModel() {
         ArrayList<String> headerList = new ArrayList<String>();
         ArrayList<String> propertyList = new ArrayList<String>();

         headerList.add(EXPIRE_DATES);
         propertyList.add("date");

         setColumns(headerList, propertyList);
         setDefaultEditable(false);
      }


      @Override
      protected Object getPropertyValue(ExpireDateItem item, String property) {
         return item;
      }

      @Override
      protected void setPropertyValue(ExpireDateItem item, String property, Object value) {
         // do nothing
      }
   }

   /**************************
    * renderer for the date table *
    **************************/
   @SuppressWarnings("serial")
   private class ExpireDateTableCellRenderer extends DefaultTableCellRenderer {

      /**
       * A strip of this width at the left edge is painted separately in paintComponent; the indent
       * border pushes the text past that strip plus textIndent.
       */
      private int inTheMoneyWidth = ScaleUtil.deriveSize(10);
      private int textIndent = ScaleUtil.deriveSize(5);
      private transient Border indentBorder = BorderFactory.createEmptyBorder(0, inTheMoneyWidth + textIndent, 0, 0);

      /**
       * Read from the outer copyLeg on every render, so the selection colors always match the
       * leg's current side.
       */
      private transient UserSpreadLeg leg;

      // color of item
      private Color fgColor;
      private Color bgColor;
      private Color fgColorSelected;
      private Color bgColorSelected;
      /**
       * Remembered from the last getTableCellRendererComponent call, because the same component is
       * painted right after being configured for that cell.
       */
      private boolean isSelected = false;

      /**
       * Passes the item's text, not the item itself, to the default renderer, then applies indent,
       * alignment, colors and the table's font.
       */
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         leg = UserSpreadLegPanel.this.copyLeg;
         this.isSelected = isSelected;

         String valueStr = null;
         ExpireDateItem item = (ExpireDateItem)value;
         if (item != null) {
            valueStr = item.toString();
         }
         Component comp = super.getTableCellRendererComponent(table, valueStr, isSelected, hasFocus, row, column);

         if (comp instanceof JLabel) {
            JLabel label = (JLabel) comp;
            label.setBorder(indentBorder);
            label.setHorizontalAlignment(SwingConstants.LEFT);
         }

         // set colors
         initColors(row);
         // Selected rows use the side-dependent colors computed by initColors; other rows use the
         // alternating background.
         if (isSelected) {
            comp.setForeground(fgColorSelected);
            comp.setBackground(bgColorSelected);
         } else {
            comp.setForeground(fgColor);
            comp.setBackground(bgColor);
         }

         // set the font
         Font font = table.getFont();
         // The table's font is applied on each call, because one renderer component paints every
         // cell.
         comp.setFont(font);

         return comp;
      }

      /**
       * On a selected row the left strip is repainted in the row's unselected color, so the side
       * color shows only behind the text.
       */
      @Override
      protected void paintComponent(Graphics g) {
         super.paintComponent(g);

         if (isSelected) {
            g.setColor(bgColor);
            g.fillRect(0, 0, inTheMoneyWidth, getSize().height);
         }
      }

      /**
       * Recomputes colors for one row. Row indexes 1, 3, 5 and so on use the even background
       * color.
       */
      private void initColors(int row) {
         // set colors
         fgColor = LAFSettings.getColorScheme().getForegroundColor();
         bgColor = ((row + 1) % 2 == 0) ? LAFSettings.getColorScheme().getBackgroundColorEven() : LAFSettings.getColorScheme().getBackgroundColorOdd();
         fgColorSelected = LAFSettings.getSelectedTextFgColor();
         bgColorSelected = LAFSettings.getSelectedTextBgColor();

         // When the leg has a side, selected rows take the trade button colors of that side, so a
         // selected date shows whether the leg buys or sells.
         if (leg.isBuy() || leg.isSell()) {
            if (leg.isSell()) {
               bgColorSelected = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
               fgColorSelected = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND);
            } else {
               bgColorSelected = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
               fgColorSelected = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND);
            }
         }
      }
   }


   /**
    * STRIKE PANEL
    */
   @SuppressWarnings("serial")
   private class LegStrikesPanel extends JPanel implements UserSpreadLegWizardPage, ListSelectionListener,
         RequestCompleteListener<SymbolData> {
      /**
       * Set while the strike table is refilled or selected in code, so valueChanged does not save,
       * fetch or notify.
       */
      private boolean ignoreListener = false;
      private NLabel selectedLabel = new NLabel(" " + SELECTED);
      private NLabel selectedSymbolLabel = new NLabel(" ");
      /**
       * Subscribed string of the option symbol currently shown; the popup copies it to the
       * clipboard. It is null whenever the label is blank.
       */
      private String selectedOptionSymbol = null;

      private StrikeTableCellRenderer renderer;
      private StrikeTableModel strikeModel;
      private JTable strikeTable;

      /**
       * Constructor
       */
      public LegStrikesPanel() {
         // Unlike the dates section, the selection listener is attached inside initComponents.
         super();
         initComponents();
      }

      /**
       * Only the selection listener needs detaching; pending option symbol replies still end in
       * updatedSelectedStrikePriceText.
       */
      @Override
      public void dispose() {
         strikeTable.getSelectionModel().removeListSelectionListener(this);
      }

      public void legIndexChanged() {
         initQAComponentNames();
      }

      /**
       * Setup components
       */
      private void initComponents() {
         selectedLabel = new NLabel(" " + SELECTED);
         selectedSymbolLabel = new NLabel(" ");
         selectedLabel.setFontSizeAdjustPct(0.85);

         strikeModel = new StrikeTableModel();
         // Same font handling as the dates table, with a preferred view of 6 rows.
         strikeTable = new JTable(strikeModel) {
            @Override
            public void setFont(Font font) {
               super.setFont(font);
               if (!(font instanceof FontUIResource)) {
                  NSwingUtils.initPreferredRowHeight(this, -2);
                  NSwingUtils.setPreferredViewRows(this, 6);
                  renderer.setFont(font);
               }
            }
         };
         NSwingUtils.showGrid(strikeTable, false);
         renderer = new StrikeTableCellRenderer();
         strikeTable.setDefaultRenderer(Object.class, renderer);
         strikeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         strikeTable.setPreferredScrollableViewportSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(100)));
         JScrollPane strikeTableScroll = new JScrollPane(strikeTable);
         if (LAFSettings.isNimbusLookAndFeel()) {
            strikeTableScroll.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
         }
         strikeTableScroll.getViewport().setBackground(LAFSettings.getColorScheme().getBackgroundColor());

         // now the main panel
         CellConstraints cell = new CellConstraints();
         setLayout(new FormLayout(
               "3dlu, default, 5dlu, fill:default:grow, 3dlu",
               "2dlu, default, 1dlu, fill:default:grow, 2dlu"));

         add(selectedLabel, cell.xy(2, 2));
         add(selectedSymbolLabel, cell.xy(4, 2));
         add(strikeTableScroll, cell.xyw(2, 4, 3));

         setBorder(getDefaultBorder());

         strikeTable.getSelectionModel().addListSelectionListener(this);

         // The popup is attached to the selected-symbol label only.
         initPopupMenu();
      }

      private void initQAComponentNames() {
         strikeTable.setName("table.strikeTable.leg" + legNumber);
      }

      private void initPopupMenu() {
         final JPopupMenu popup = new JPopupMenu();
         JMenuItem copyOptionSumbol = new JMenuItem("Copy Option Symbol");
         // Copies nothing while no option symbol is shown.
         copyOptionSumbol.addActionListener(e -> {
            if (!Strings.isNullOrEmpty(selectedOptionSymbol)) {
               StringSelection ss = new StringSelection(selectedOptionSymbol);
               Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
            }
         });
         popup.add(copyOptionSumbol);

         // isPopupTrigger is checked on press, release and click because platforms differ in which
         // of these events reports the popup trigger.
         selectedSymbolLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent me) {
               checkPopup(me);
            }

            @Override
            public void mousePressed(MouseEvent me) {
               checkPopup(me);
            }

            @Override
            public void mouseClicked(MouseEvent me) {
               checkPopup(me);
            }

            private boolean checkPopup(MouseEvent me) {
               if (me.isPopupTrigger()) {
                  popup.show(me.getComponent(), me.getX(), me.getY());
                  return true;
               }
               return false;
            }
         });
      }

      /**
       * Handle a change of expiration date, need to reload the options panel
       * and try to preserve the prev strike price selection
       */
      private void expirationDateChanged() {
         // reset the option panel
         Double prevStrike = copyLeg.getStrikePrice();
         // Keeps the old strike value and clears the option, so loadFrom searches by strike. A
         // 4200 call in one month becomes the 4200 call of the new month if that strike is listed;
         // otherwise no strike is selected.
         copyLeg.setOptionData(null);
         loadFrom(getOptionChain(), copyLeg, prevStrike);
      }

      /**
       * Called after the side changes on the leg.
       */
      void buySellChanged() {
         // for the select label background color
         strikeTable.repaint();
      }

      /**
       * If the user selects a call, then if the selected
       * strike price is not a call, then switch it to a call. The same works for puts.
       */
      void callPutChanged() {
         // Saving swaps the selected option for one of the leg's current call/put type through
         // getOptionDataMatching; a new symbol lookup then starts and the repaint updates the
         // CALL/PUT tag.
         saveTo(copyLeg);
         updateOptionSymbolData();
         strikeTable.repaint();
      }

      /**
       * Returns the input when it is null or already of the needed type; otherwise returns its
       * opposite from the current option chain, as found by UserSpreadUtils.
       */
      private OptionData getOptionDataMatching(boolean needCall, OptionData inOptionData) {
         OptionData optionData = inOptionData;
         if (inOptionData != null && inOptionData.isCall() != needCall) {
            optionData = UserSpreadUtils.getOppositeOptionData(getOptionChain(), inOptionData);
         }
         return optionData;
      }

      /**
       * Returns the item in the selected row, or null when nothing is selected.
       */
      private StrikePriceItem getSelectedStrike() {
         StrikePriceItem item = null;
         int row = strikeTable.getSelectedRow();
         if (row != -1) {
            item = strikeModel.getObjectAt(row);
         }
         return item;
      }

      /**
       * If valid checks pass, test if the panel is valid
       */
      @Override
      public void checkValid(List<String> errors) {
         // if the panel is being used, check if there is a selected strike price
         if (getSelectedStrike() == null) {
            errors.add(legErrorStr(MISSING_STRIKE_PRICE));
         }
      }

      /**
       * Only a null leg clears the table; the component name is refreshed in every case.
       */
      @Override
      public void loadFrom(UserSpreadLeg leg) {
         // if we don't have a leg, just init the panel so it has the correct headers
         if (leg == null) {
            ignoreListener = true;
            List<StrikePriceItem> itemList = new ArrayList<StrikePriceItem>();
            strikeModel.setObjectList(itemList);
            ignoreListener = false;
         }
         initQAComponentNames();
      }

      /**
       * Refills the strike table from the chain and decides which row to preselect for the leg.
       */
      public void loadFrom(OptionChain optionChain, UserSpreadLeg leg, Double prevStrikePriceIfAvail) {
         ignoreListener = true;
         try {
            println("Loading strikes for " + legNumberString);
            List<StrikePriceItem> itemList = UserSpreadUtils.getStrikePrices(optionChain, leg, prefs.isDisplayAsRoots());
            strikeModel.setObjectList(itemList);

            if (itemList != null) {
               boolean initializeAsCall = true;
               StrikePriceItem initialSelectItem;
               // An option already on the leg is found through an equal StrikePriceItem and keeps
               // its own call/put type.
               if (leg.getOptionData() != null) {
                  // use the strike price of the option leg
                  OptionData initialOptionData = leg.getOptionData();
                  initializeAsCall = initialOptionData.isCall();
                  StrikePriceItem item = new StrikePriceItem(initialOptionData);
                  int index = itemList.indexOf(item);
                  if (index != -1) {
                     initialSelectItem = itemList.get(index);
                  } else {
                     initialSelectItem = null;
                  }
               } else {
                  // try to select the previously selected strike
                  StrikePriceItem found = null;
                  // Otherwise the first row whose strike equals the previous value exactly is
                  // taken, with the leg's call/put type.
                  if (prevStrikePriceIfAvail != null) {
                     for (StrikePriceItem item: itemList) {
                        if (item.getOptionData().getStrikePrice() == prevStrikePriceIfAvail.doubleValue()) {
                           initializeAsCall = leg.isCall();
                           found = item;
                           break;
                        }
                     }
                  }
                  initialSelectItem = found;
               }

               // The chosen option is converted to the required type and stored on the leg, and
               // its symbol lookup starts; with no choice, the leg's option is left as it was.
               if (initialSelectItem != null) {
                  OptionData optionData = getOptionDataMatching(initializeAsCall, initialSelectItem.getOptionData());
                  leg.setOptionData(optionData);
                  updateOptionSymbolData();
               }
               StrikePriceItem inTheMoney = UserSpreadUtils.getInTheMoneyStrike(itemList);
               final StrikePriceItem initialSelectItem2 = initialSelectItem;
               // Selection and scrolling run in a later event. selectAndCenterInTable sets its own
               // guard, because this method's guard is cleared by the time the event runs.
               // Template legs have the in-the-money row centred again afterwards.
               SwingUtilities.invokeLater(() -> {
                  selectAndCenterInTable(initialSelectItem2, inTheMoney);
                  if (leg.getStrategyTemplate() != null) {
                     // centers the in the money row on a user defined spread
                     centerInTable(inTheMoney);
                  }
               });
            }
         } finally {
            ignoreListener = false;
         }
      }

      /**
       * Centres the in-the-money row first, then selects and reveals the chosen row, so a
       * selection far from the money is scrolled into view last.
       */
      private void selectAndCenterInTable(StrikePriceItem selectItem, StrikePriceItem inTheMoney) {
         ignoreListener = true;
         try {
            int selectRow = -1;
            if (selectItem != null) {
               selectRow = strikeModel.getObjectIndex(selectItem);
            }
            int inTheMoneyRow = -1;
            if (inTheMoney != null) {
               inTheMoneyRow = strikeModel.getObjectIndex(inTheMoney);
            }
            // Indexes outside the table, including -1 for items no longer in the model, are
            // skipped.
            if (inTheMoneyRow >= 0 && inTheMoneyRow < strikeTable.getRowCount()) {
               NSwingUtils.makeRowVisible(strikeTable, inTheMoneyRow);
               NSwingUtils.scrollToCenterRow(strikeTable, inTheMoneyRow);
            }
            if (selectRow >= 0 && selectRow < strikeTable.getRowCount()) {
               strikeTable.setRowSelectionInterval(selectRow, selectRow);
               NSwingUtils.makeRowVisible(strikeTable, selectRow);
            }
            updatedSelectedStrikePriceText();
         } finally {
            ignoreListener = false;
         }
      }

      /**
       * Centres one row without changing the selection, then refreshes the selected-symbol label.
       */
      private void centerInTable(StrikePriceItem strikeItem) {
         ignoreListener = true;
         try {
            int centerRow = -1;
            if (strikeItem != null) {
               centerRow = strikeModel.getObjectIndex(strikeItem);
            }
            if (centerRow >= 0 && centerRow < strikeTable.getRowCount()) {
               NSwingUtils.makeRowVisible(strikeTable, centerRow);
               NSwingUtils.scrollToCenterRow(strikeTable, centerRow);
            }
            updatedSelectedStrikePriceText();
         } finally {
            ignoreListener = false;
         }
      }

      /**
       * Save back to the leg
       * This might be called before an expiration date is selected so we need to not make any assumptions
       */
      @Override
      public void saveTo(UserSpreadLeg leg) {
         // Reads the needed call/put type from the leg itself, so call/put must be saved before
         // this runs. No selected row clears the leg's option.
         OptionData optionData = null;
         StrikePriceItem item = getSelectedStrike();
         if (item != null) {
            boolean needCall = leg.isCall();
            optionData = getOptionDataMatching(needCall, item.getOptionData());
         }
         leg.setOptionData(optionData);
      }

      /**
       * Listen for selection change
       */
      @Override
      public void valueChanged(ListSelectionEvent e) {
         // A user pick saves the option, starts its symbol lookup, notifies the builder and
         // updates the label; the label changes again when the lookup completes.
         if (ignoreListener) {
            return;
         }
         saveTo(copyLeg);
         updateOptionSymbolData();
         notifyStrikePriceChanged();
         updatedSelectedStrikePriceText();
      }

      /**
       * Clears the old symbol data before requesting the new one, so checkValid reports the option
       * symbol as not ready until a successful reply is stored.
       */
      private void updateOptionSymbolData() {
         copyLeg.setOptionSymbolData(null);
         OptionData optionData = copyLeg.getOptionData();
         if (optionData != null) {
            String symbol = optionData.getSubscribedSymbolString();
            builderView.getSymbolManager().subscribeSymbolDataOnly(symbol, this);
         }
      }

      /**
       * May run off the Swing thread. The leg field is set directly and the label update is posted
       * with invokeLater; a null symbol or a non-zero code leaves the option symbol null.
       */
      @Override
      public void handleRequestComplete(SymbolData sd, int ccode) {
         if (sd != null && ccode == 0) {
            copyLeg.setOptionSymbolData(sd);
         } else {
            copyLeg.setOptionSymbolData(null);
         }

         SwingUtilities.invokeLater(LegStrikesPanel.this::updatedSelectedStrikePriceText);
      }

      /**
       * Shows the option's display symbol only when a row is selected and the lookup succeeded
       * with error code 0; otherwise the label is blank and nothing can be copied.
       */
      private void updatedSelectedStrikePriceText() {
         StrikePriceItem item = getSelectedStrike();
         SymbolData sd = copyLeg.getOptionSymbolData();
         selectedSymbolLabel.setText(" ");
         selectedOptionSymbol = null;
         if (item != null && sd != null && sd.getErrorCode() == 0) {
            selectedOptionSymbol = sd.getSubscribedSymbolString();
            String display = sd.getDisplaySymbolString(false);
            // A display string with exactly three ";"-separated parts is shortened to the first
            // and third, so "A;B;C" shows "A C"; other forms are shown unchanged.
            if (display.indexOf(";") != -1) {
               String[] parts = display.split(";");
               if (parts.length == 3) {
                  display = parts[0] + " " + parts[2];
               }
            }
            selectedSymbolLabel.setText(display);
         }
      }

   }

   /**
    * Same single read-only column as the dates model; each cell value is the StrikePriceItem
    * itself.
    */
   private class StrikeTableModel extends ArrayListTableModel<StrikePriceItem> {

      public StrikeTableModel() {
         ArrayList<String> headerList = new ArrayList<String>();
         ArrayList<String> propertyList = new ArrayList<String>();

         headerList.add(STRIKE_PRICES);
         propertyList.add("strike");

         setColumns(headerList, propertyList);
         setDefaultEditable(false);
      }

      @Override
      protected Object getPropertyValue(StrikePriceItem item, String property) {
         return item;
      }

      @Override
      protected void setPropertyValue(StrikePriceItem item, String property, Object value) {
         // do nothing
      }
   }

   /****************************
    * renderer for the strike table *
    ****************************/
   @SuppressWarnings("serial")
   private class StrikeTableCellRenderer extends DefaultTableCellRenderer {

      /**
       * The tag box is sized from the CALL text in paintComponent, so PUT is drawn inside the same
       * width.
       */
      private String callStr = "CALL".toUpperCase();
      private String putString = "PUT".toUpperCase();
      private int inTheMoneyWidth = ScaleUtil.deriveSize(10);
      private int textIndent = ScaleUtil.deriveSize(5);
      private transient Border indentBorder = BorderFactory.createEmptyBorder(0, inTheMoneyWidth + textIndent, 0, 0);

      /**
       * Read from the outer copyLeg on every render, so the tag and colors follow the leg's
       * current call/put and side.
       */
      private transient UserSpreadLeg leg;
      private boolean strikeIsSelected = false;
      // colors of item
      private Color fgColor;
      private Color bgColor;
      private Color fgColorSelected;
      private Color bgColorSelected;
      /**
       * The row's unselected color, used to repaint the left strip of a selected row.
       */
      private Color inTheMoneyBg;

      /**
       * Cached so the bold font is derived again only when the table font changes; the bold font
       * draws the CALL/PUT tag.
       */
      private Font tableFont = null;
      private Font tableFontBold = null;

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         strikeIsSelected = isSelected;
         leg = UserSpreadLegPanel.this.copyLeg;
         String valueStr = null;
         // Integer.MAX_VALUE marks an item with no level, which falls back to the alternating row
         // color.
         int itemLevel = Integer.MAX_VALUE;
         StrikePriceItem item = (StrikePriceItem)value;
         if (item != null) {
            valueStr = item.getDisplayString();
            itemLevel = item.getLevelInTheMoney();
         }
         // Colors are computed before the default renderer runs; the selected or plain pair is
         // applied below.
         initColors(row, itemLevel);
         Component comp = super.getTableCellRendererComponent(table, valueStr, isSelected, hasFocus, row, column);

         if (comp instanceof JLabel) {
            JLabel label = (JLabel) comp;
            label.setBorder(indentBorder);
            label.setHorizontalAlignment(SwingConstants.LEFT);
         }

         // set colors
         if (isSelected) {
            comp.setForeground(fgColorSelected);
            comp.setBackground(bgColorSelected);
         } else {
            comp.setForeground(fgColor);
            comp.setBackground(bgColor);
         }

         // set the font
         Font font = table.getFont();
         // Caches the table font and its bold form for paintComponent before the plain font is set
         // on the cell.
         setTableFont(font);
         comp.setFont(font);

         return comp;
      }

      /**
       * font.getStyle() is ORed in, so an italic table font yields bold italic.
       */
      private void setTableFont(Font font) {
         if (tableFont == null || !tableFont.equals(font)) {
            tableFont = font;
            tableFontBold = font.deriveFont(Font.BOLD | font.getStyle());
         }
      }

      /**
       * Recomputes the plain and selected colors for one row.
       */
      private void initColors(int row, int inTheMoneyLevel) {
         // set colors
         fgColor = LAFSettings.getColorScheme().getForegroundColor();
         // Levels from 0 up to the array length minus 2 get a tier color; with four tiers, levels
         // 0, 1 and 2 are shaded and level 3 or higher uses the alternating row color.
         if (inTheMoneyLevel < inTheMoneyColors.length - 1) {
            bgColor = inTheMoneyColors[inTheMoneyLevel];
         } else {
            bgColor = ((row + 1) % 2 == 0) ? LAFSettings.getColorScheme().getBackgroundColorEven() : LAFSettings.getColorScheme().getBackgroundColorOdd();
         }
         inTheMoneyBg = bgColor;
         fgColorSelected = LAFSettings.getSelectedTextFgColor();
         bgColorSelected = LAFSettings.getSelectedTextBgColor();

         // When the leg has a side, selected rows take the trade button colors for that side.
         if (leg.isBuy() || leg.isSell()) {
            if (leg.isSell()) {
               bgColorSelected = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
               fgColorSelected = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND);
            } else {
               bgColorSelected = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
               fgColorSelected = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND);
            }
         }
      }

      /**
       * Adds the left strip and the CALL/PUT tag on top of the default painting.
       */
      @Override
      protected void paintComponent(Graphics g) {
         super.paintComponent(g);

         // Nothing extra is drawn unless the leg is an option leg.
         if (leg == null || !leg.isOptionLegType()) {
            return;
         }

         // Only the selected row gets the strip in its unselected color and a side-colored box at
         // the right edge holding CALL or PUT in bold.
         if (strikeIsSelected) {
            g.setColor(inTheMoneyBg);
            g.fillRect(0, 0, inTheMoneyWidth, getSize().height);
            Color sideBg = bgColorSelected;
            Color sideFg = fgColorSelected;
            // set font
            g.setFont(tableFontBold);
            FontMetrics fm = g.getFontMetrics();

            int insetL = textIndent;
            int insetR = textIndent - 1;
            // Box width is the CALL text width plus textIndent on the left and textIndent - 1 on
            // the right; a text width of 30 with an indent of 5 gives 39, anchored at the cell
            // width minus 39.
            int cellW = fm.stringWidth(callStr) + insetL + insetR;
            int cellH = getSize().height;
            int cellX = getSize().width - cellW;
            int cellY = 0;

            int strX = cellX + insetL;
            // Baseline for vertical centring: (height + ascent) / 2 - 1, so a height of 20 and an
            // ascent of 12 put the text at 15.
            int strY = (getSize().height + fm.getAscent()) / 2 - 1;

            g.setColor(sideBg);
            g.fillRect(cellX, cellY, cellW, cellH);

            // A leg that is neither call nor put gets the colored box with no text.
            String callPut = null;
            if (leg.isCall()) {
               callPut = callStr;
            } else if (leg.isPut()) {
               callPut = putString;
            }
            if (callPut != null && callPut.length() > 0) {
               Graphics2D g2 = (Graphics2D)g;
               g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
               g.setColor(sideFg);
               g.drawString(callPut, strX, strY);
            }

            // restore font
            g.setFont(tableFont);
         }
      }
   }

   /**
    * FUTURES PANEL
    */
   private class LegFuturesPanel extends JPanel implements UserSpreadLegWizardPage, ChangeListener {
      /**
       * Delta spinner with a nullable model; an empty field means no delta, and it is disabled on
       * exchanges without delta support.
       */
      private SpinnerSkin.StyledNumberSpinner deltaSpinner = null;
      private JLabel deltaLabel = new JLabel(DELTA);
      /**
       * Reference price editor. Edits in it or in the delta spinner are saved straight into
       * copyLeg by stateChanged.
       */
      private PriceIncrementEditor priceSpinner = null;
      /**
       * Labels for the tick distance between the last price and the reference price;
       * updateTicksAway blanks or fills them.
       */
      private NLabel ticksAwayText = new NLabel(" ");
      private NLabel ticksAwayValue = new NLabel(" ");
      /**
       * Starts the net delta calculation over the whole spread, then writes the delta or ratio,
       * the side and the reference price.
       */
      private NColoredButton updateDeltaButton = new NColoredButton("Calculate Delta");
      /**
       * Last, bid and ask buttons for the leg's base symbol, refreshed by a timer while this
       * section is visible.
       */
      private QuoteFields quoteFields = null;
      /**
       * Rebuilt on each calculation with the per-leg breakdown and any error text.
       */
      private JPanel deltaInfoPanel = null;
      /**
       * Header labels reused across calculations and placed into each new breakdown panel.
       */
      private NLabel legSideHeader = new NLabel("Side");
      private NLabel legRatioHeader = new NLabel("Ratio");
      private NLabel legDeltaHeader = new NLabel(DELTA);
      private NLabel legOptionHeader = new NLabel("Option");

      /**
       * Set while loading or saving, so the resulting spinner change events do not save again.
       */
      private boolean ignoreChange = false;

      /**
       * Constructor
       */
      public LegFuturesPanel() {
         super();
         initComponents();
         initQAComponentNames();
      }

      /**
       * Updates the component names from the outer legNumber.
       */
      public void legIndexChanged() {
         initQAComponentNames();
      }

      /**
       * The quote timer runs only while this section is visible, so a hidden futures section stops
       * polling.
       */
      @Override
      public void setVisible(boolean visible) {
         super.setVisible(visible);
         quoteFields.enableUpdates(visible);
      }

      /**
       * Detaches the spinner listeners and stops the quote timer and subscription.
       */
      @Override
      public void dispose() {
         deltaSpinner.removeChangeListener(this);
         priceSpinner.removeChangeListener(this);
         quoteFields.dispose();
      }

      /**
       * Setup components
       */
      private void initComponents() {
         deltaInfoPanel = new JPanel(new BorderLayout());

         updateDeltaButton.setFocusable(false);
         // Tooltip describes the effect of a calculation: Delta or Ratio and Side are updated and
         // the reference price is refreshed from Last.
         updateDeltaButton.setToolTipText(
               "<html>Calculates the Delta based on the Option Leg Delta values. " +
                     "<br>The future leg Delta (or Ratio) and Side will be updated. " +
                     "<br>The reference Price is refreshed with the current Last price.");
         updateDeltaButton.setIcon(getButtonIcon("images/SVG/gcycle.svg"));
         updateDeltaButton.setHorizontalTextPosition(SwingConstants.LEFT);
         updateDeltaButton.setIconTextGap(2);

         quoteFields = new QuoteFields();

         // spinners
         double value = 1;
         // Delta spinner: initial value 1, range -100 to 100, step 0.01, two decimals, and null
         // allowed; it is cleared right after creation.
         double min = MIN_DELTA;
         double max = MAX_DELTA;
         boolean allowNullValue = true;
         NumberSpinner.NeoSpinnerNumberModel model = new NumberSpinner.NeoSpinnerNumberModel(value, min, max, DELTA_INCR, allowNullValue);
         deltaSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, 4, "#0.00", model);
         setDeltaValue(null);

         // Price editor that allows an empty value, so getPriceValue can return null for a blank
         // field.
         priceSpinner = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 8, false, true);
         priceSpinner.setAllowEmptyValue(true);
         priceSpinner.setIncrement(0.01);
         priceSpinner.setLenientParse(false);
         setPriceValue(null);

         String tootip = "Tick difference between Last price and Future leg reference Price";
         ticksAwayText.setToolTipText(tootip);
         ticksAwayValue.setToolTipText(tootip);
         // The tick distance is drawn in the read-only label color and a slightly smaller italic
         // style.
         ticksAwayValue.setForeground(LAFSettings.getReadOnlyLabelColor());
         ticksAwayText.setFontStylePct(Font.ITALIC, 0.95);
         ticksAwayValue.setFontStylePct(Font.ITALIC, 0.95);

         JPanel ticksAwayPanel = new JPanel(new FormLayout("5dlu, default, 4dlu, default", "default"));
         ticksAwayPanel.add(ticksAwayText, cell.xy(2,1));
         ticksAwayPanel.add(ticksAwayValue, cell.xy(4,1));

         JLabel divider = new JLabel();
         // Divider drawn as a one-pixel top border in the window border color.
         divider.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getWindowBorderColor()));

         // main panel
         setLayout(new FormLayout(
               "3dlu, default, 1dlu, fill:default, 3dlu, default, 10dlu, 0dlu:grow, 2dlu",
               "1dlu, default, 1dlu, default, 2dlu, default, 5dlu, default, 5dlu, default, 1dlu, " +
                     "default, 1dlu, default, 10dlu, default, 5dlu, fill:default:grow, 1dlu"));

         // Column 2 holds labels and column 4 values. Rows 2, 4 and 6 hold delta, price and ticks
         // away; row 8 a divider; rows 10, 12 and 14 last, bid and ask; row 16 the button; and row
         // 18 the growing breakdown.
         add(deltaLabel, cell.xy(2, 2));
         add(deltaSpinner, cell.xy(4, 2));
         add(new JLabel(PRICE), cell.xy(2, 4));
         add(priceSpinner, cell.xy(4, 4));
         add(ticksAwayPanel, cell.xyw(2, 6, 7));

         add(divider, cell.xyw(2, 8, 6));

         add(new JLabel(LAST), cell.xy(2, 10));
         add(new JLabel(BID), cell.xy(2, 12));
         add(new JLabel(ASK), cell.xy(2, 14));

         add(quoteFields.lastField, cell.xy(4, 10));
         add(quoteFields.bidField, cell.xy(4, 12));
         add(quoteFields.askField, cell.xy(4, 14));

         add(updateDeltaButton, cell.xyw(2, 16, 3));
         add(deltaInfoPanel, cell.xyw(2, 18, 7));

         setBorder(getDefaultBorder());

         // Listeners are added last, so the initial clearing of both spinners triggers no save.
         deltaSpinner.addChangeListener(this);
         priceSpinner.addChangeListener(this);
         updateDeltaButton.addActionListener(e -> handleUpdateDeltaAction());
      }

      /**
       * Shows how many ticks the reference price lies from the last price, using the symbol's tick
       * increment at the reference price. It needs subscribed symbol data and a price; a missing
       * last price shows "(not available)".
       */
      private void updateTicksAway() {
         ticksAwayText.setText(" ");
         ticksAwayValue.setText(" ");

         SymbolData sd = quoteFields.getSubscribedSymbolData();
         if (sd == null) {
            return;
         }

         // Read without committing, so calls from the quote timer do not commit text the user is
         // still typing.
         Double refPrice = getPriceValue(false);
         if (refPrice == null || Double.isNaN(refPrice)) {
            return;
         }

         ticksAwayText.setText("Ticks Away from Last");
         Double lastPrice = quoteFields.lastField.getPrice();
         if (lastPrice == null) {
            ticksAwayValue.setText("(not available) ");
            return;
         }

         // check if the last == price
         double diff = Math.abs(refPrice.doubleValue() - lastPrice.doubleValue());
         // Differences below 1e-9 count as equal and show "0".
         if (diff < 0.000000001) {
            ticksAwayValue.setText("0");
            return;
         }

         double tick = sd.getTickIncrement(refPrice);
         // Both values are rounded to 15 decimals before dividing, which drops the binary noise
         // from the double-to-BigDecimal conversion.
         BigDecimal diffBD = new BigDecimal(diff).setScale(15, RoundingMode.HALF_UP);
         BigDecimal tickBD = new BigDecimal(tick).setScale(15, RoundingMode.HALF_UP);
         // The whole-tick count is shown when it is non-zero; below half a tick, one decimal is
         // shown. With ref 100.10, last 100.00 and tick 0.25, 0.4 ticks shows "+0.4"; a 0.50 gap
         // shows "+2".
         BigDecimal ticksAwayBD = diffBD.divide(tickBD, 0, RoundingMode.HALF_UP);
         BigDecimal ticksAwayBD1 = diffBD.divide(tickBD, 1, RoundingMode.HALF_UP);

         StringBuilder builder = new StringBuilder();
         int ticksAway = ticksAwayBD.intValue();
         // The sign is "+" when the reference price is above last and "-" otherwise.
         builder.append((refPrice.doubleValue() > lastPrice.doubleValue() ? "+" : "-"));
         if (ticksAway == 0) {
            builder.append(ticksAwayBD1.toPlainString());
         } else {
            builder.append(ticksAway);
         }
         ticksAwayValue.setText(builder.toString());
     }

      /**
       * Starts the net delta calculation from the button.
       */
      private void handleUpdateDeltaAction() {
         // clear the current Delta Calculations UI
         deltaInfoPanel.removeAll();
         // The old breakdown is removed and the parent repainted before the new calculation
         // starts.
         deltaInfoPanel.getParent().repaint();

         // then, calculate the net Delta using a copy of the userspread
         CompletableFuture.supplyAsync(() -> {
            // Runs on the common ForkJoin pool against a copy of the whole spread, so the Swing
            // thread is not blocked; the result returns through invokeLater.
            UserSpreadDeltaCalculator deltaCalculator = new UserSpreadDeltaCalculator(builderView.getCopyUserSpread());
            deltaCalculator.calculateNetLegDelta();
            return deltaCalculator;
         }).thenAccept(deltaCalculator -> {
            // update the UI back on the Swing thread
            SwingUtilities.invokeLater(() -> handleUpdateDeltaAction(deltaCalculator));
         });
      }

      /**
       * dispose is in finally, so the calculator is released even if a UI update throws.
       */
      private void handleUpdateDeltaAction(UserSpreadDeltaCalculator deltaCalculator) {
         try {
            updateDeltaCalculationsUI(deltaCalculator);
            updateNetDeltaDependentFields(deltaCalculator);

         } finally {
            // always dispose of our calculator
            deltaCalculator.dispose();
         }
      }

      /**
       * Rebuilds the breakdown panel from the calculator's terms and totals.
       */
      private void updateDeltaCalculationsUI(UserSpreadDeltaCalculator deltaCalculator) {
         CellConstraints cell = new CellConstraints();
         // Error text goes in the south of the breakdown, wrapped to the panel width.
         if (deltaCalculator.getErrorMessage() != null) {
            NWrappingLabel label = new NWrappingLabel(deltaCalculator.getErrorMessage());
            JPanel panel = new JPanel(new FormLayout("0dlu, fill:100px:grow, 0dlu", "5dlu, pref, 5dlu"));
            panel.add(label, cell.xy(2, 2));
            deltaInfoPanel.add(panel, BorderLayout.SOUTH);
         }

         // update headers for consistent fonts
         legSideHeader.setFontSizeAdjustPct(0.85);
         // Headers are shrunk to 85 percent on each calculation.
         legRatioHeader.setFontSizeAdjustPct(0.85);
         legDeltaHeader.setFontSizeAdjustPct(0.85);
         legOptionHeader.setFontSizeAdjustPct(0.85);

         // display the leg calculations - rows are appended dynamically for the collected terms
         FormLayout layout = new FormLayout(
               "1dlu, left:default, 4dlu, c:d, 2dlu, default, 1dlu, c:d, 1dlu, default, 3dlu, c:d, 2dlu, default, 1dlu, c:d, 1dlu");
         // Odd columns are spacers. Column 2 holds the leg label, 4 the side, 6 and 10 "*", 8 the
         // ratio, 12 the delta, 14 "=" and 16 the result.
         JPanel legDeltaPanel = new JPanel(layout);

         int row;
         // add headers
         layout.appendRow(RowSpec.decode("2dlu"));
         layout.appendRow(RowSpec.decode("pref"));
         // The grid grows by appended row specs, and row = getRowCount() after each append points
         // at the row just added.
         row = layout.getRowCount();
         legDeltaPanel.add(legOptionHeader, cell.xy(12, row));
         layout.appendRow(RowSpec.decode("pref"));
         row = layout.getRowCount();
         legDeltaPanel.add(legSideHeader, cell.xy(4, row));
         legDeltaPanel.add(legRatioHeader, cell.xy(8, row));
         legDeltaPanel.add(legDeltaHeader, cell.xy(12, row));

         // Adds one row per leg term, formatted as side * ratio * delta = result.
         List<UserSpreadDeltaCalculator.DeltaOptionTerm> list = deltaCalculator.getLegTerms();
         for (UserSpreadDeltaCalculator.DeltaOptionTerm term : list) {
            // update the labels
            String optionDeltaStr = "?";
            // A missing option delta or result shows "?". Non-negative numbers get a leading space
            // so they line up with negatives; a side multiplier of 1 shows " 1" and -1 shows "-1".
            if (term.getOptionDelta() != null) {
               double optionDelta = term.getOptionDelta();
               optionDeltaStr = NumberFormatUtil.roundDoubleTo(optionDelta, 4, 4);
               if (optionDelta >= 0) {
                  optionDeltaStr = " " + optionDeltaStr;
               }
            }
            String termResultStr = "?";
            if (term.getTermResult() != null) {
               double termResult = term.getTermResult();
               termResultStr = NumberFormatUtil.roundDoubleTo(termResult, 4, 4);
               if (termResult >= 0) {
                  termResultStr = " " + termResultStr;
               }
            }
            int sideMultiplier = (int) term.getSideMultiplier();
            String sideMultiplierStr = Integer.toString(sideMultiplier);
            if (sideMultiplier >= 0) {
               sideMultiplierStr = " " + sideMultiplierStr;
            }
            // The term carries its own zero-based leg index, which is shown one based; this local
            // name hides the outer legNumber.
            int legNumber = term.getLegIndex() + 1;
            int reducedRatio = (int) term.getReducedRatio();

            JLabel legNumberLabel = new JLabel("Leg " + Integer.toString(legNumber));
            legNumberLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
            JLabel legSideLabel = new JLabel(sideMultiplierStr);
            JLabel legRatioLabel = new JLabel(Integer.toString(reducedRatio));
            JLabel legDeltaLabel = new JLabel(optionDeltaStr);
            JLabel legResultLabel = new JLabel(termResultStr);

            // add the leg calculations row
            layout.appendRow(RowSpec.decode("pref"));
            row = layout.getRowCount();
            legDeltaPanel.add(legNumberLabel, cell.xy(2, row));
            legDeltaPanel.add(legSideLabel, cell.xy(4, row));
            legDeltaPanel.add(new JLabel("*"), cell.xy(6, row));
            legDeltaPanel.add(legRatioLabel, cell.xy(8, row));
            legDeltaPanel.add(new JLabel("*"), cell.xy(10, row));
            legDeltaPanel.add(legDeltaLabel, cell.xy(12, row));
            legDeltaPanel.add(new JLabel("="), cell.xy(14, row));
            legDeltaPanel.add(legResultLabel, cell.xy(16, row));

         }

         // add divider above total
         int span = layout.getColumnCount() - 2;
         // The divider spans the column count minus the two outer spacers, that is 15 columns
         // starting at column 2.
         JLabel totalDivider = new JLabel("");
         totalDivider.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getWindowBorderColor()));
         layout.appendRow(RowSpec.decode("2dlu"));
         layout.appendRow(RowSpec.decode("3px"));
         row = layout.getRowCount();
         legDeltaPanel.add(totalDivider, cell.xyw(2, row, span, "f,c"));

         // show net delta totals
         Integer ratioEurex = null;
         // Totals row: net delta, the side it implies and, when delta is disabled, the equivalent
         // ratio.
         String sideAdjStr = "";
         String deltaResultStr = "?";
         if (deltaCalculator.getNetDelta() != null) {
            double netDelta = deltaCalculator.getNetDelta();
            deltaResultStr = NumberFormatUtil.roundDoubleTo(netDelta, 4, 4);
            if (netDelta >= 0) {
               deltaResultStr = " " + deltaResultStr;
            }
            // when delta is not supported the net delta is shown as a ratio instead
            if (!deltaSpinner.isEnabled()) {
               // When delta is disabled, the net delta is shown as a ratio: |net delta × 100|
               // rounded half up, so -0.236 gives 24.
               double ratioEurexDbl = Math.abs(netDelta * 100);
               ratioEurex = (int) (ratioEurexDbl + 0.5);
            }
            // A negative net delta implies Buy and zero or positive implies Sell, matching the
            // side updateNetDeltaDependentFields sets.
            if (netDelta < 0) {
               sideAdjStr = "Buy ";
            } else {
               sideAdjStr = "Sell ";
            }
         }

         JLabel netDeltaLabel = new JLabel("Net Delta");
         netDeltaLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
         JLabel netDeltaField = new JLabel(deltaResultStr);
         layout.appendRow(RowSpec.decode("pref"));
         row = layout.getRowCount();
         legDeltaPanel.add(netDeltaLabel, cell.xyw(2, row, 8));
         legDeltaPanel.add(netDeltaField, cell.xy(16, row));

         JLabel sideLabel = new JLabel("Implies Side");
         sideLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
         JLabel sideValueLabel = new JLabel(sideAdjStr);
         layout.appendRow(RowSpec.decode("pref"));
         row = layout.getRowCount();
         legDeltaPanel.add(sideLabel, cell.xyw(2, row, 8));
         legDeltaPanel.add(sideValueLabel, cell.xy(16, row, "R,C"));

         if (!deltaSpinner.isEnabled() && ratioEurex != null) {
            JLabel ratioLabel = new JLabel("Ratio");
            ratioLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
            JLabel ratioValueLabel = new JLabel(Integer.toString(ratioEurex.intValue()) + " ");
            layout.appendRow(RowSpec.decode("pref"));
            row = layout.getRowCount();
            legDeltaPanel.add(ratioLabel, cell.xyw(2, row, 8));
            legDeltaPanel.add(ratioValueLabel, cell.xy(16, row, "R,C"));
         }

         // time
         SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss z");
         // Calculation time is shown in local time as hours, minutes, seconds and zone.
         String timeStr = formatter.format(new Date());
         NLabel timeLabel = new NLabel("   Calculated:  " + timeStr);
         timeLabel.setFontStylePct(Font.ITALIC, 0.95);
         layout.appendRow(RowSpec.decode("3dlu"));
         layout.appendRow(RowSpec.decode("pref"));
         row = layout.getRowCount();
         legDeltaPanel.add(timeLabel, cell.xyw(2, row, 15));

         deltaInfoPanel.add(legDeltaPanel, BorderLayout.CENTER);

         // The preference font is reapplied to the newly created labels.
         View.changeFontStatic(deltaInfoPanel, prefs.getViewFont());
      }

      /**
       * Writes the calculated result back into the leg's fields; a null net delta leaves
       * everything unchanged.
       */
      private void updateNetDeltaDependentFields(UserSpreadDeltaCalculator deltaCalculator) {
         if (deltaCalculator.getNetDelta() != null) {
            double netDelta = deltaCalculator.getNetDelta();

            if (deltaSpinner.isEnabled()) {
               // The delta spinner gets |net delta| rounded to two places and at least 0.01;
               // -0.236 becomes 0.24 and -0.004 becomes 0.01.
               double deltaValue = Math.abs(Util.round(netDelta, 2));
               if (deltaValue < DELTA_INCR) {
                  deltaValue = DELTA_INCR;
               }
               deltaSpinner.setValue(deltaValue);

            } else {
               // Otherwise the ratio spinner gets the rounded |net delta × 100|, clamped to the
               // range last installed by loadRatio; 0.236 gives 24, or 20 with a range of 1 to 20.
               double ratioEurexDbl = Math.abs(netDelta * 100);
               int ratioEurex = (int) (ratioEurexDbl + 0.5);
               if (ratioEurex < legInfoPanel.minRatioValue) {
                  ratioEurex = legInfoPanel.minRatioValue;
               }
               if (ratioEurex > legInfoPanel.maxRatioValue) {
                  ratioEurex = legInfoPanel.maxRatioValue;
               }
               legInfoPanel.ratioSpinner.setValue(ratioEurex);
            }

            // refresh the reference price with the current Last price
            quoteFields.lastField.doClick(100);

            // After the last price is copied into the reference price by the button's action, the
            // side is set opposite the delta's sign and the tick distance refreshed.
            if (netDelta < 0) {
               legInfoPanel.setSideBuy();
            } else {
               legInfoPanel.setSideSell();
            }
            updateTicksAway();
         }
      }

      /**
       * Loads an SVG icon from the application resources at toolbar icon height.
       */
      private Icon getButtonIcon(String imageName) {
         return ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + imageName, LAFSettings.getToolBarIconHeight());
      }

      /**
       * Updates the component names from the outer legNumber.
       */
      private void initQAComponentNames() {
         deltaSpinner.setName("spinner.delta.leg" + legNumber);
         priceSpinner.setName("spinner.price.leg" + legNumber);
      }

      /**
       * If valid checks pass, test if the panel is valid
       */
      @Override
      public void checkValid(List<String> errors) {
         // if the panel is being used, then they will need a value
         Double delta = getDeltaValue();
         // Delta is required only while its spinner is enabled; a price is always required.
         if (delta == null && deltaSpinner.isEnabled()) {
            errors.add(legErrorStr(MISSING_FUTURES_DELTA));
         }
         // A blank price field yields null and is reported as missing.
         Double price = getPriceValue();
         if (price == null) {
            errors.add(legErrorStr(MISSING_FUTURES_PRICE));
         }
      }

      @Override
      public void loadFrom(UserSpreadLeg leg) {
         // Guarded so setting the spinners does not write back into copyLeg while loading.
         ignoreChange = true;
         // always enable delta by default
         deltaSpinner.setEnabled(true);
         // Delta is enabled first and disabled again only for exchanges that do not support it.
         deltaLabel.setEnabled(true);

         if (leg != null) {
            setDeltaValue(leg.getDelta());
            setPriceValue(leg.getPrice());

            // disable delta when the exchange does not support it
            SymbolData sd = leg.getBaseSymbolData();
            // Without base symbol data, delta stays enabled and the price editor keeps its
            // previous symbol.
            if (sd != null) {
               boolean supportsDelta = StrategyTemplateCollection.supportsDelta(sd.getExchangeInt());
               if (!supportsDelta) {
                  deltaSpinner.setEnabled(false);
                  deltaLabel.setEnabled(false);
                  setDeltaValue(null);
               }
               // The price editor receives the leg's base symbol data.
               priceSpinner.setSymbolData(sd);
            }

            // The quote fields subscribe to the leg's base symbol; a null symbol stops polling and
            // blanks the fields.
            quoteFields.setSymbolFrom(sd);
         } else {
            setDeltaValue(null);
            setPriceValue(null);
            quoteFields.setSymbolFrom(null);
         }
         ignoreChange = false;
      }

      /**
       * Guarded because reading the values writes them back into the spinners, which fires change
       * events.
       */
      @Override
      public void saveTo(UserSpreadLeg leg) {
         ignoreChange = true;
         leg.setDelta(getDeltaValue());
         leg.setPrice(getPriceValue());
         ignoreChange = false;
      }

      /**
       * Commits typed text and returns null for an empty field. Otherwise it parses, clamps to
       * ±100 and rounds to two places, writing the rounded value back: 0.456 returns 0.46 and 250
       * returns 100.0.
       */
      private Double getDeltaValue() {
         try {
            deltaSpinner.commitEditNotEmpty();
         } catch (Exception e) {
            StringOut.printException(e);
         }
         String text = deltaSpinner.getTextField().getText();
         if (text != null) {
            text = text.trim();
         }
         if (text == null || text.length() == 0) {
            // something was empty, return null
            return null;
         }
         // A parse failure is printed and falls back to 1.
         double value = 1;
         try {
            value = Double.valueOf(deltaSpinner.getValue().toString());
         } catch (Exception e) {
            StringOut.println(e);
         }
         if (value < MIN_DELTA) {
            value = MIN_DELTA;
         } else if (value > MAX_DELTA) {
            value = MAX_DELTA;
         }
         // round for problems with too many digits after the decimal
         double delta = Util.strictRound(value, 2);
         setDeltaValue(delta);
         return delta;
      }

      /**
       * Rounds to two places; null clears the spinner.
       */
      private void setDeltaValue(Double value) {
         Double delta = null;
         if (value != null) {
            delta = Util.strictRound(value, 2);
         }
         try {
            deltaSpinner.setValue(delta);
         } catch (Exception e) {
            StringOut.printException(e);
         }
      }

      private Double getPriceValue() {
         return getPriceValue(true);
      }

      /**
       * commitEdit false reads the field as it stands without committing typed text.
       */
      private Double getPriceValue(boolean commitEdit) {
         if (commitEdit) {
            try {
               priceSpinner.commitEditNotEmpty();
            } catch (Exception e) {
               StringOut.printException(e);
            }
         }
         // Empty or whitespace-only text returns null.
         String text = priceSpinner.getTextField().getText();
         if (text != null) {
            text = text.trim();
         }
         if (text == null || text.length() == 0) {
            // something was empty, return null
            return null;
         }
         // A read failure is printed and 0 is returned.
         double value = 0;
         try {
            value = priceSpinner.getPrice();
         } catch (Exception e) {
            StringOut.println(e);
         }
         return value;
      }

      /**
       * Null clears the editor; any exception from the editor is logged.
       */
      private void setPriceValue(Double value) {
         try {
            priceSpinner.setValue(value);
         } catch (Exception e) {
            StringOut.printException(e);
         }
      }

      /**
       * ChangeListener
       * Actions from the delta and price spinners
       */
      @Override
      public void stateChanged(ChangeEvent e) {
         // User edits in either spinner save delta and price into copyLeg; changes made while
         // loading or saving are ignored.
         if (!ignoreChange) {
            saveTo(copyLeg);
         }
      }

      /******************
       * QUOTE DISPLAY  *
       ******************/
      private class QuoteFields implements NSymbolChangedListener {

         /**
          * Each button shows one price attribute of the subscribed symbol, picked by the ID passed
          * in. Clicking copies that price into the reference price editor.
          */
         private QuoteButton lastField = new QuoteButton(116, "button.last");
         private QuoteButton bidField = new QuoteButton(35, "button.bid");
         private QuoteButton askField = new QuoteButton(34, "button.ask");

         /**
          * Set only by symbolChanged events. subscribe clears it, so the quotes stay blank until
          * the first event for the new symbol.
          */
         private SymbolData subscribedSymbolData = null;
         private Timer updateTimer = null;

         public QuoteFields() {
            // Polls every 250 ms once started; coalescing merges queued ticks when the event
            // thread falls behind.
            updateTimer = new Timer(250, e -> updateQuotesNow());
            updateTimer.setRepeats(true);
            updateTimer.setCoalesce(true);
         }

         /**
          * Stops the timer, removes the symbol listener and blanks all three buttons.
          */
         public void dispose() {
            if (updateTimer != null) {
               updateTimer.stop();
            }
            unsubscribe(subscribedSymbolData);
            lastField.dispose();
            bidField.dispose();
            askField.dispose();
         }

         /**
          * Stopping only pauses polling and keeps the subscription; starting also requests an
          * immediate refresh.
          */
         public void enableUpdates(boolean enable) {
            if (!enable) {
               updateTimer.stop();
            } else {
               updateTimer.start();
               updateQuotes();
            }
         }

         public void setSymbolFrom(SymbolData notLiveSymbolData) {
            // see if we can get a subscribe symbol string
            String subscribeSymbol = UserSpreadUtils.getSaveSymbolString(notLiveSymbolData);
            // With a subscribe string the fields subscribe and start polling; without one they
            // stop, drop the subscription and blank the buttons.
            if (subscribeSymbol != null) {
               subscribe(subscribeSymbol);
               updateQuotes();
               updateTimer.start();

            } else {
               updateTimer.stop();
               SymbolData prevSD = this.subscribedSymbolData;
               this.subscribedSymbolData = null;
               unsubscribe(prevSD);
               clear();
            }
         }

         private SymbolData getSubscribedSymbolData() {
            return this.subscribedSymbolData;
         }

         /**
          * The new listener is registered before the old one is removed. subscribedSymbolData is
          * cleared first, so polling shows nothing from the previous symbol.
          */
         private void subscribe(String subscribeSymbolString) {
            SymbolData prevSD = this.subscribedSymbolData;
            this.subscribedSymbolData = null;
            SymbologyInfo info = new SymbologyInfo(subscribeSymbolString);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, this);
            unsubscribe(prevSD);
         }

         /**
          * A null symbol data object means nothing is subscribed, so there is nothing to remove.
          */
         private void unsubscribe(SymbolData sd) {
            if (sd != null) {
               UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
            }
         }

         /**
          * Posts the refresh to the event thread, because symbolChanged may be called from
          * elsewhere.
          */
         public void updateQuotes() {
            SwingUtilities.invokeLater(this::updateQuotesNow);
         }

         public void updateQuotesNow() {
            SymbolData sd = this.subscribedSymbolData;
            if (sd != null) {
               lastField.updateValue(sd);
               // Ticks away is computed right after the last button updates, since it reads that
               // button's price.
               updateTicksAway();
               bidField.updateValue(sd);
               askField.updateValue(sd);
            }
         }

         /**
          * Blanks the quote buttons; the tick distance is recomputed right after last is blanked.
          */
         public void clear() {
            lastField.clear();
            updateTicksAway();
            bidField.clear();
            askField.clear();
         }

         /**
          * symbolChanged tests this same mask bit before updating the quotes.
          */
         @Override
         public int getChangeTypeMask() {
            return 1;
         }

         @Override
         public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // Events without that bit, or without symbol data, leave the current quotes unchanged.
            if ((event.getType() & 1) != 0) {
               SymbolData sd = event.getSymbolData();
               if (sd != null) {
                  this.subscribedSymbolData = sd;
                  updateQuotes();
               }
            }
         }

         /**
          * Price display button. Double.MAX_VALUE marks that there is no price: getPrice returns
          * null for it and for NaN, and the click handler skips it.
          */
         private class QuoteButton extends NColoredButton {
            private int symbolFieldID = -1;
            private double price = Double.MAX_VALUE;

            QuoteButton(int fieldID, String qaName) {
               super();
               symbolFieldID = fieldID;
               setName(qaName);

               super.setText(" ");
               setHorizontalAlignment(SwingConstants.LEFT);
               setFocusable(false);
               // Colors depend on the luminance of the text color: below 100, text and background
               // are blended with the blue tints using different weights than for light text.
               int lumFg = ColoredButtonUtil.getLuminence2(LAFSettings.getTextFgColor());
               if (lumFg < 100) {
                  // if the text color is dark, then fade both background and text
                  setForeground(LookAndFeelUtil.blendColor(LAFSettings.getTextFgColor(), new Color(0, 64, 128), 0.25, 0.75));
                  setBackground(LookAndFeelUtil.blendColor(LAFSettings.getTextBgColor(), new Color(224, 224, 240), 0.5, 0.5));

               } else {
                  // light blue highlight, blend text with light blue
                  setForeground(LookAndFeelUtil.blendColor(LAFSettings.getTextFgColor(), new Color(0, 64, 128), 0.8, 0.2));
                  setBackground(LookAndFeelUtil.blendColor(LAFSettings.getTextBgColor(), new Color(224, 224, 240), 0.75, 0.25));
               }

               // A click copies the shown price into the reference price editor, which saves it to
               // the leg through the change listener.
               addActionListener(e -> {
                  if (price != Double.MAX_VALUE) {
                     setPriceValue(price);
                  }
               });
            }

            public void dispose() {
               clear();
            }

            /**
             * Null or empty text becomes a single space, so a blank button keeps a one-line text
             * height.
             */
            @Override
            public void setText(String str) {
               if (str == null || str.length() == 0) {
                  str = " ";
               }
               super.setText(str);
            }

            /**
             * Blanks the text and stores the no-price marker.
             */
            public void clear() {
               setPrice(Double.MAX_VALUE, null);
            }

            public Double getPrice() {
               if (price == Double.MAX_VALUE || Double.isNaN(price)) {
                  return null;
               }
               return price;
            }

            private void setPrice(double price, String priceString) {
               // save the price and set the button text
               this.price = price;
               setText(priceString);
            }

            /**
             * Only a PriceAD attribute is shown: its double value is stored and its toString
             * displayed. Any other attribute, or none, blanks the button.
             */
            public void updateValue(SymbolData sd) {
               // get the latest value
               SymbolAttributeData attr = null;
               if (sd != null) {
                  attr = sd.getAttribute(symbolFieldID);
               }
               if (attr != null && attr instanceof PriceAD) {
                  double value = ((PriceAD)attr).getDoubleValue();
                  String valueStr = attr.toString();
                  setPrice(value, valueStr);
               } else {
                  clear();
               }
            }

            /**
             * Minimum width fits "999,999.99" plus 12 scaled pixels; getPreferredSize raises the
             * preferred width to match.
             */
            @Override
            public Dimension getMinimumSize() {
               FontMetrics fm = getFontMetrics(getFont());
               int minw = fm.stringWidth("999,999.99") + ScaleUtil.deriveSize(12);
               Dimension min = super.getMinimumSize();
               if (min.width < minw) {
                  min.width = minw;
               }
               return min;
            }

            @Override
            public Dimension getPreferredSize() {
               Dimension pref = super.getPreferredSize();
               Dimension min = getMinimumSize();
               if (pref.width < min.width) {
                  pref.width = min.width;
               }
               return pref;
            }
         }

      }

   }


   /**
    * LEG PANEL
    */
   @SuppressWarnings("serial")
   private class SpreadLegsPanel extends JPanel implements UserSpreadLegWizardPage {
      private JList<String> legJList = new JList<String>();
      /**
       * Shared empty model restored at the start of every load.
       */
      private ListModel<String> emptyListModel = new DefaultListModel<String>();

      /**
       * Constructor
       */
      public SpreadLegsPanel() {
         super();
         initComponents();
      }

      public void legIndexChanged() {
         initQAComponentNames();
      }

      @Override
      public void dispose() {

      }

      /**
       * If valid checks pass, test if the panel is valid
       */
      @Override
      public void checkValid(List<String> errors) {
         // nothing to check here
      }

      /**
       * setup the panel
       */
      private void initComponents() {
         // Shows 6 rows; the fixed preferred size is scaled with the display.
         legJList.setVisibleRowCount(6);
         legJList.setModel(emptyListModel);
         legJList.setPreferredSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(100)));
         JScrollPane legJListScroll = new JScrollPane(legJList);
         if (LAFSettings.isNimbusLookAndFeel()) {
            legJListScroll.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
         }

         setLayout(new FormLayout("3dlu, fill:default:grow, 3dlu", "2dlu, fill:default:grow, 2dlu"));
         add(legJListScroll, cell.xy(2, 2));
         setBorder(getDefaultBorder());
      }

      private void initQAComponentNames() {
         legJList.setName("jlist.nestedSpreadLegs.leg" + legNumber);
      }

      /**
       * Show the nested spread legs of the passed in leg if available, else an empty list.
       */
      @Override
      public void loadFrom(UserSpreadLeg leg) {
         // The list is emptied first, so any case that returns early leaves it empty.
         initQAComponentNames();
         legJList.setModel(emptyListModel);
         // if there is a leg to view, then load the settings
         if (leg == null || !leg.isSpreadLegType()) {
            // Only spread legs list nested legs.
            return;
         }
         SymbolData sd = leg.getLegSymbolData();
         // Nested legs are listed only for symbol types UserSpreadUtils supports, and never for
         // future spreads or future multi-leg symbols.
         if (UserSpreadUtils.isSupportedSpreadType(sd)) {
            if (sd.isFutureSpread() || sd.isFutureMultiLeg()) {
               return;
            }
            // The leg descriptions come from the symbol's FutureSpreadLegsAD attribute; without it
            // the list stays empty.
            FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) sd.getAttribute(4140);
            if (spreadLegsAD != null) {
               int legCount = spreadLegsAD.getLegCount();
               ArrayList<String> legStrings = new ArrayList<String>();
               spreadLegsAD.getLegDescriptions (legStrings, false);
               DefaultListModel<String> model = new DefaultListModel<String>();
               // The first line gives the leg count, followed by one line per leg description.
               model.addElement(LEG_COUNT + ": " + legCount);
               for (String legDesc : legStrings) {
                  model.addElement(legDesc);
               }
               legJList.setModel(model);
            }
         }
      }

      @Override
      public void saveTo(UserSpreadLeg leg) {
         // nothing to do here
      }
   }

   /**
    * Utility class for creating empty sections
    */
   private class EmptySectionPanel extends JPanel implements UserSpreadLegWizardPage {
      /**
       * Placeholder section with an optional label; it stores and validates nothing.
       */
      public EmptySectionPanel(String labelText, String labelName) {
         super();
         initComponents(labelText, labelName);
      }

      /**
       * If valid checks pass, test if the panel is valid
       */
      @Override
      public void checkValid(List<String> errors) {
         // in this case, just return no errors
      }

      @Override
      public void dispose() {
         // nothing to do
      }

      @Override
      public void loadFrom(UserSpreadLeg leg) {
         // nothing to do
      }

      @Override
      public void saveTo(UserSpreadLeg leg) {
         // nothing to do
      }

      public void legIndexChanged() {
      }

      /**
       * create the UI components we will need
       */
      private void initComponents(String labelText, String labelName) {
         // A null label leaves the default layout with no children, so only the border shows.
         if (labelText != null) {
            NLabel label = new NLabel(labelText);
            label.setName(labelName);
            setLayout(new FormLayout(
                  "3dlu, fill:default:grow, 3dlu",
                  "1dlu, default, 1dlu:grow" ));
            add(label, cell.xy(2, 2));
         }
         setBorder(getDefaultBorder());
      }
   }


   /**
    * Wraps a radio button or check box in a panel whose background and text switch to the selected
    * colors whenever the button's selection changes.
    */
   private class RadioPanel extends JPanel {

      AbstractButton radio;
      Color selectedBg, selectedFg, normalBg, normalFg;

      RadioPanel() {
         this(new JRadioButton());
      }

      RadioPanel(AbstractButton radioOrCheckBox) {
         super();
         radio = radioOrCheckBox;

         // The button is made non-opaque so the panel background shows through.
         initRadioOrCheckBox(radio);
         NSwingUtils.setOpaque(radio, false);
         initColors();

         setLayout(new FormLayout("1dlu, fill:default:grow, 2dlu", "fill:default:grow"));
         add(radio, "2,1");

         // Sets the starting unselected colors; the item listener added next keeps them in step
         // with later selection changes.
         setSelected(false);
         radio.addItemListener(e -> updateColors());
      }

      /**
       * Colors are read from the current look-and-feel settings when the panel is built.
       */
      protected void initColors() {
         selectedBg = LAFSettings.getSelectedTextBgColor();
         selectedFg = LAFSettings.getSelectedTextFgColor();
         normalBg = LAFSettings.getPanelBgColor();
         normalFg = LAFSettings.getLabelFgColor();
      }

      public void setText(String text) {
         radio.setText(text);
      }

      public void setSelected(boolean selected) {
         radio.setSelected(selected);
         updateColors();
      }

      public boolean isSelected() {
         return radio.isSelected();
      }

      private void updateColors() {
         if (radio.isSelected()) {
            setBackground(selectedBg);
            radio.setForeground(selectedFg);
         } else {
            setBackground(normalBg);
            radio.setForeground(normalFg);
         }
      }
   }


   /**
    * Need a label that forces 2 buttons to have the same width
    */
   private class WidthMatcherComponent extends JLabel {
      /**
       * Component whose preferred width sets this matcher's width; comp2 is optional, and the
       * wider of the two wins.
       */
      Component comp = null;
      Component comp2 = null;
      Dimension pref = new Dimension();

      public WidthMatcherComponent(Component comp, Component comp2) {
         super();
         this.comp = comp;
         this.comp2 = comp2;
      }

      /**
       * Height 1 with the wider preferred width of the two components; 60 and 75 give 75. The same
       * Dimension object is returned each time.
       */
      @Override
      public Dimension getPreferredSize() {
         pref.height = 1;
         pref.width = comp.getPreferredSize().width;
         if (comp2 != null) {
            int comp2Width = comp2.getPreferredSize().width;
            if (comp2Width > pref.width) {
               pref.width = comp2Width;
            }
         }
         return pref;
      }

      /**
       * Minimum equals preferred, so the layout cannot shrink the column below the matched width.
       */
      @Override
      public Dimension getMinimumSize() {
         return getPreferredSize();
      }
   }

   /**
    * Buy/sell toggle colored like the trade buttons for the current side.
    */
   private class SideToggleButton extends ValueToggleButton<LAFOrderColors.SideEnum> {

      public SideToggleButton() {
         super(sidesToggleValues);
      }

      /**
       * Unknown IDs reach setValue as null, which selects the first value, BUY.
       */
      public void setSide(int oeside) {
         LAFOrderColors.SideEnum side = null;
         for (LAFOrderColors.SideEnum sideType : sidesToggleValues) {
            if (sideType.getID() == oeside) {
               side = sideType;
               break;
            }
         }
         setValue(side);
      }

      @Override
      public void loadValueFrom(UserSpreadLeg leg) {
         setSide(leg.getSide());
      }

      /**
       * getValue never returns null here, because of the BUY fallback in ValueToggleButton.
       */
      @Override
      public void saveValueTo(UserSpreadLeg leg) {
         leg.setSide(getValue().getID());
      }

      /**
       * Recolors on each value change using the order colors for that side's ID; null is treated
       * as BUY.
       */
      @Override
      protected void valueChanged(LAFOrderColors.SideEnum side) {
         if (side == null) {
            side = LAFOrderColors.SideEnum.BUY;
         }
         Color bg = LAFSettings.getOrderColors().getTradeButtonBgColor(side.getID());
         Color fg = LAFSettings.getOrderColors().getTradeButtonFgColor(side.getID());
         setBackground(bg);
         setForeground(fg);
      }
   }

   /**
    * CALL/PUT toggle. Strings loaded from the leg are matched ignoring case, and a string matching
    * neither leaves the current value.
    */
   private class CallPutToggleButton extends ValueToggleButton<String> {
      public CallPutToggleButton() {
         super(callPutToggleValues);
      }

      public void setIsCall() {
         setValue("CALL");
      }

      public void setIsPut() {
         setValue("PUT");
      }

      /**
       * Both checks ignore case, matching how setValue stores strings.
       */
      public boolean isCall() {
         return "CALL".equalsIgnoreCase(getValue());
      }

      public boolean isPut() {
         return "PUT".equalsIgnoreCase(getValue());
      }

      /**
       * Loads the leg's call/put string into the button without firing an action.
       */
      @Override
      public void loadValueFrom(UserSpreadLeg leg) {
         super.setValue(leg.getCallPut());
      }

      @Override
      public void saveValueTo(UserSpreadLeg leg) {
         leg.setCallPut(super.getValue());
      }
   }

   /**
    * Shows OPTION or FUTURE as a toggle. SPREAD, STOCK and unknown types are shown as fixed text
    * with toggling off, and getValue then reports the loaded type.
    */
   private class LegTypeToggleButton extends ValueToggleButton<UserSpreadLeg.LegType> {
      /**
       * Last type loaded or saved; it decides whether getValue returns the toggle's value or this
       * field.
       */
      UserSpreadLeg.LegType origLegType = null;

      public LegTypeToggleButton() {
         super(legTypesToggleValues);
      }

      public boolean isSpread() {
         return UserSpreadLeg.LegType.SPREAD.equals(getValue());
      }

      public boolean isFuture() {
         return UserSpreadLeg.LegType.FUTURE.equals(getValue());
      }

      public boolean isOption() {
         return UserSpreadLeg.LegType.OPTION.equals(getValue());
      }

      @Override
      public void loadValueFrom(UserSpreadLeg leg) {
         UserSpreadLeg.LegType legType = leg.getLegType();
         origLegType = legType;
         // Option legs can toggle to FUTURE unless they are index option legs.
         if (legType == UserSpreadLeg.LegType.OPTION) {
            if (leg.isIndexOptionLegType()) {
               super.setEnableToggle(false);
            } else {
               super.setEnableToggle(true);
            }
            super.setValue(UserSpreadLeg.LegType.OPTION);
         } else if (legType == UserSpreadLeg.LegType.FUTURE) {
            super.setEnableToggle(true);
            super.setValue(UserSpreadLeg.LegType.FUTURE);
         } else if (legType == UserSpreadLeg.LegType.SPREAD) {
            // For spread and stock legs only the text changes; the toggle's stored value stays as
            // it was and getValue returns the loaded type.
            super.setEnableToggle(false);
            setText(legType.getDisplayString());
         } else if (legType == UserSpreadLeg.LegType.STOCK) {
            super.setEnableToggle(false);
            setText(legType.getDisplayString());
         } else {
            super.setEnableToggle(false);
            setText(" ");
         }
      }

      /**
       * getValue is read before origLegType is overwritten, so a toggled OPTION or FUTURE is what
       * gets saved.
       */
      @Override
      public void saveValueTo(UserSpreadLeg leg) {
         UserSpreadLeg.LegType legType = getValue();
         origLegType = legType;
         leg.setLegType(legType);
      }

      /**
       * After loading a STOCK leg this returns STOCK even though the toggle still holds OPTION or
       * FUTURE; after loading a null type it returns null.
       */
      @Override
      public UserSpreadLeg.LegType getValue() {
         if (origLegType == UserSpreadLeg.LegType.FUTURE || origLegType == UserSpreadLeg.LegType.OPTION) {
            return super.getValue();
         }
         return origLegType;
      }
   }

   /**
    * Button that cycles through a fixed list of values on toggleValue and shows the current
    * value's text. Subclasses map values to and from a leg and may recolor in valueChanged.
    * Toggling fires no action event, so callers save and notify themselves.
    */
   private abstract class ValueToggleButton<T> extends NColoredButton {

      private List<T> values = new ArrayList<>();
      /**
       * After construction this is never null: setCurrentValueInternal substitutes the first
       * value.
       */
      private T currentValue = null;
      /**
       * When false, toggleValue does nothing, but setValue still works.
       */
      private boolean enableToggle = true;

      public ValueToggleButton(T[] inValues) {
         super();
         setHorizontalAlignment(SwingConstants.CENTER);
         setVerticalAlignment(SwingConstants.CENTER);
         // Keeps the border's vertical insets and sets both horizontal insets to 8 scaled pixels.
         Insets insets = new Insets(0, 0, 0, 0);
         getBorderInsets(insets);
         insets.left = insets.right = ScaleUtil.deriveSize(8);
         setBorderInsets(insets);

         for (T value : inValues) {
            values.add(value);
         }

         setCurrentValueInternal(null);
      }

      /**
       * Falls back to the first value.
       */
      public T getValue() {
         if (currentValue == null) {
            return values.get(0);
         }
         return currentValue;
      }

      /**
       * Strings match each value's toString ignoring case, so "put" selects "PUT"; other types
       * match by equals.
       */
      public void setValue(T inValue) {
         if (inValue != null) {
            if (inValue instanceof String) {
               String inValueStr = (String) inValue;
               for (T value: values) {
                  if (value != null && inValueStr.equalsIgnoreCase(value.toString())) {
                     setCurrentValueInternal(value);
                     break;
                  }
               }
            } else {
               for (T value: values) {
                  if (inValue.equals(value)) {
                     setCurrentValueInternal(value);
                     break;
                  }
               }
            }
         } else {
            // No match leaves the value unchanged, while null selects the first value.
            setCurrentValueInternal(values.get(0));
         }
      }

      /**
       * Updates the text and calls valueChanged on every set, even when the value is the same as
       * before.
       */
      private void setCurrentValueInternal(T value) {
         currentValue = ((value==null) ? values.get(0) : value);
         if (currentValue == null) {
            setText(" ");
         } else {
            setText(currentValue.toString());
         }
         valueChanged(currentValue);
      }

      protected void valueChanged(T value) {
      }

      public void setEnableToggle(boolean enableToggle) {
         this.enableToggle = enableToggle;
      }

      public boolean isEnableToggle() {
         return this.enableToggle;
      }

      /**
       * Moves to the next value and wraps, so with BUY, SELL a SELL button goes back to BUY.
       */
      public void toggleValue() {
         if (!isEnableToggle()) {
            return;
         }
         int index = values.indexOf(currentValue);
         if (index != -1) {
            index += 1;
            if (index >= values.size()) {
               index = 0;
            }
            setCurrentValueInternal(values.get(index));
         } else {
            // A current value not in the list resets to the first value.
            setCurrentValueInternal(null);
         }
      }

      abstract void loadValueFrom(UserSpreadLeg leg);

      abstract void saveValueTo(UserSpreadLeg leg);

      /**
       * Widens the button by the gap between its current text and the widest value, so it keeps
       * one width whatever it shows. Showing PUT at 25 pixels when CALL needs 30 adds 5.
       */
      @Override
      public Dimension getPreferredSize() {
         Dimension pref = super.getPreferredSize();
         FontMetrics fm = getFontMetrics(getFont());
         String buttonText = getText();
         int buttonTextWidth = fm.stringWidth(buttonText);

         int maxWidth = 0;
         for (T value : values) {
            if (value != null) {
               int width = fm.stringWidth(value.toString());
               if (width > maxWidth) {
                  maxWidth = width;
               }
            }
         }
         int diff = maxWidth - buttonTextWidth;
         if (diff > 0) {
            pref.width += diff;
         }
         return pref;
      }
   }

   /**
    * Maps color pack numbers 1 to 10 to display colors; lookup returns null for any other number,
    * which keeps the swatch hidden.
    */
   private enum ColorPack {
      WHITE1(1, new Color(255,255,255)),
      RED2(2, new Color(255,0,0)),
      GREEN3(3, new Color(0,255,0)),
      BLUE4(4, new Color(0,50,255)),
      GOLD5(5, new Color(255,215,0)), // bright gold
      PURPLE6(6, new Color(128,0,128)),
      ORANGE7(7, new Color(255,102,0)),
      PINK8(8, new Color(255,105,180)),
      SILVER9(9, new Color(153,153,153)),
      COPPER10(10, new Color(200,117,51));

      private final int number;
      private final Color color;

      ColorPack(int number, Color color) {
         this.number = number;
         this.color = color;
      }

      public int getNumber() {
         return number;
      }

      public Color getColor() {
         return color;
      }

      /**
       * Linear scan over the ten constants; returns the first match or null.
       */
      public static ColorPack lookup(int number) {
         ColorPack colorPack = null;
         for (ColorPack pack: ColorPack.values()) {
            if (pack.getNumber() == number) {
               colorPack = pack;
               break;
            }
         }
         return colorPack;
      }
   }

   /**
    * Every section uses the same title border from the view defaults.
    */
   private Border getDefaultBorder() {
      return ViewDefaults.getTitleBorder();
   }

   /**
    * Prefixes the message with the leg label: leg index 1 with MISSING_RATIO gives "Leg 2 -
    * missing Ratio value".
    */
   private String legErrorStr(String error) {
      return legNumberString + " - " + error;
   }

   /**
    * One shared zero Insets object passed to every radio or check box margin.
    */
   private static Insets noInsets = new Insets(0, 0, 0, 0);

   /**
    * Utility method
    */
   public static void initRadioOrCheckBox(AbstractButton radioOrCheckBox) {
      NSwingUtils.setMargin(radioOrCheckBox, noInsets);
      radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder(1,0,1,0));

      // The icon-to-text gap is 1 scaled pixel under the Nimbus look and feel and 2 otherwise.
      if (LAFSettings.isNimbusLookAndFeel()) {
         radioOrCheckBox.setIconTextGap(ScaleUtil.deriveSize(1));
      } else {
         radioOrCheckBox.setIconTextGap(ScaleUtil.deriveSize(2));
       }
   }

   /**
    * Tracing for this panel goes through UserSpreadUtils.println.
    */
   private static final void println(String text) {
      UserSpreadUtils.println(text);
   }

   private static final void debug(String text) {
      // Printed only when the developer level is above 1.
      if (StringOut.getDevLevel() > 1) {
         println(text);
      }
   }
}
