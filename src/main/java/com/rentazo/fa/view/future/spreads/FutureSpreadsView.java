/*
 * Provides a Swing view for a futures spread matrix: a toolbar of property buttons (tabs) above a
 * panel that accepts dropped symbols and hands them to the parent frame as new futures. A single
 * FutureSpreadDefaults object is shared by the toolbar factory, the view and every tab's settings,
 * so writes through any of them are seen by all. loadLayout reads font, flags, colors and column
 * widths from SettingsData under a name prefix into those defaults, then rebuilds each saved tab
 * later on the event thread. It either builds an empty tab through createEmptyTab, which updates
 * the filter session state, or loads the contract through the frame's addNewFuture. saveLayout
 * writes the same keys back and stores only tabs that carry an issuer or text, renumbered from
 * zero.
 */
package com.rentazo.fa.view.future.spreads;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesData;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.transfer.NSymbolTransferable;
import com.rentazo.fa.view.transfer.NSymbolTransferableData;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Through LinkedComponent, getLinked reports the toolbar's link value, while setLinked and
 * changeSymbol do nothing.
 */
public class FutureSpreadsView extends View implements LinkedComponent {

  private static final long serialVersionUID = -8429368344006787617L;
  /**
   * Base colors that the per-cell defaults below reuse.
   */
  public static final Color MED_RED = new Color(220, 16, 16);
  public static final Color MED_RED2 = new Color(204, 0, 0);
  public static final Color MED_GRAY = new Color(136, 136, 136);
  public static final Color MED_TAN = new Color(206, 182, 150);


  /**
   * Exchange spread colors; loadLayout uses them as fallbacks when a layout lacks the matching
   * color key.
   */
  public static final Color exchangeSpreadAskForgroundColor = Color.WHITE;
  public static final Color exchangeSpreadAskBackgroundColor = MED_RED;
  public static final Color exchangeSpreadBidForegroundColor = Color.WHITE;
  public static final Color exchangeSpreadBidBackgroundColor = ColorCode.LIGHT_AGGIE_BLUE;
  public static final Color exchangeSpreadLastForgroundColor = Color.BLACK;
  public static final Color exchangeSpreadLastBackgroundColor = Color.WHITE;

  /**
   * Implied spread colors define only bid and ask pairs; no last-price pair exists for this group.
   */
  public static final Color impliedSpreadAskForegroundColor = MED_RED2;
  public static final Color impliedSpreadAskBackgroundColor = MED_TAN;
  public static final Color impliedSpreadBidForegroundColor = ColorCode.LIGHT_AGGIE_BLUE;
  public static final Color impliedSpreadBidBackgroundColor = MED_TAN;


  /**
   * Best spread colors, used as loadLayout fallbacks for the color.*.best.spread.* keys.
   */
  public static final Color bestSpreadAskForegroundColor = MED_RED2;
  public static final Color bestSpreadAskBackgroundColor = Color.WHITE;
  public static final Color bestSpreadBidForegroundColor = ColorCode.LIGHT_AGGIE_BLUE;
  public static final Color bestSpreadBidBackgroundColor = Color.WHITE;


  /**
   * Contract cell colors; unlike the spread groups, these include a last-price pair.
   */
  public static final Color contractAskForegroundColor = MED_RED2;
  public static final Color contractAskBackgroundColor = MED_GRAY;
  public static final Color contractBidForegroundColor = ColorCode.LIGHT_AGGIE_BLUE;
  public static final Color contractBidBackgroundColor = MED_GRAY;
  public static final Color contractLastForegroundColor = ColorCode.BLACK;
  public static final Color contractLastBackgroundColor = MED_GRAY;

  /**
   * Bundle shared by all instances; the constructor adds its "futureSpreadsToolBar" tools to each
   * toolbar.
   */
  private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
          "com.rentazo.fa.view.future.spreads.FutureSpreadsToolbarBundle",
          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  /**
   * Holds the current table panel; replaceSpreadMatrixTablePanel swaps its content, and drops onto
   * it reach FutureSpreadsFrameDropAdapter.
   */
  private SpreadMatrixPanel spreadMatrixPanel;

  private final transient FutureSpreadsFrame parentFrame;
  /**
   * Same instance that getDefaultSettings returns and that each tab receives as settings, so
   * loadLayout, tabs and saveLayout all share these values.
   */
  private transient FutureSpreadDefaults defaults;
  /**
   * When false, loadLayout still loads fonts, colors and widths but neither creates nor fills any
   * tab buttons; it still calls parentFrame.initDefaults if the saved tab count is 0.
   */
  private boolean loadButtons = true;
  /**
   * One constraints object reused for every add into the FormLayout panels.
   */
  private CellConstraints cell = new CellConstraints();

  /**
   * The toolbar must exist before the main panel is built, because it is added as the first row;
   * the toolbar field is inherited from View.
   */
  public FutureSpreadsView(FutureSpreadsFrame parentFrame, FutureSpreadDefaults defaults) {
    super();
    this.parentFrame = parentFrame;
    this.defaults = defaults;


    // The factory and the toolbar share one property model bound to this view, so button state
    // changes route back here.
    FutureSpreadsToolBarViewButtonFactory toolBarFactory = new FutureSpreadsToolBarViewButtonFactory(true, false,
            getDefaultSettings());
    FutureSpreadsDataStateModel propertyModel = new FutureSpreadsDataStateModel(this);
    toolBarFactory.setModel(propertyModel);

    toolBar = new ToolBar(this, toolBarFactory, propertyModel);
    toolBar.addResourceTools(resourceHandler, "futureSpreadsToolBar");

    spreadMatrixPanel = new SpreadMatrixPanel();
    // Drops onto the matrix go to the inner adapter, which adds the dropped symbol as a new future
    // in the parent frame.
    spreadMatrixPanel.setDropTarget(new DropTarget(spreadMatrixPanel, new FutureSpreadsFrameDropAdapter()));

    // One growing column with two rows: the toolbar at its natural height on top and the matrix
    // filling the remaining height.
    JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow",
            "default, fill:default:grow"));
    mainPanel.add(toolBar, cell.xy(1, 1));
    mainPanel.add(spreadMatrixPanel, cell.xy(1, 2));

    // The view itself holds only mainPanel, stretched over a single growing cell.
    setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
    add(mainPanel, cell.xy(1, 1));
  }

  @Override
  public void initDefaults() {
    if (this.toolBar != null && this.toolBar.getPropertyButtonCount() == 0) {
      LinkedPropertyButton newButton = toolBar.createLegacyLinkedButton();
      newButton.setLinkedOn(true);
      newButton.setLinkedValue(1);
    }
  }

  @Override
  public void dispose() {
    if (parentFrame.getSpreadMatrixTablePanel() != null) {
      parentFrame.getSpreadMatrixTablePanel().cleanup();
    }

    this.toolBar.dispose();

    super.dispose();
  }

  public int getPropertyButtonCount() {
    return toolBar.getPropertyButtonCount();
  }

  public AbstractPropertyButton getPropertyButton(int i) {
    return toolBar.getPropertyButton(i);
  }

  /**
   * Returns where the panel's own property button sits in the toolbar, as the toolbar computes it.
   */
  public int getPropertyButtonLocation(SpreadMatrixTablePanel panel) {
    return toolBar.getPropertyButtonLocation(panel.getPropertyButton());
  }

  /**
   * Looks up the start contract of the frame's current tab by its display symbol string; if the
   * map has an entry, the tab's button is reloaded with that entry's end symbol and exchange. For
   * example, a start symbol "A" mapped to an entry whose end symbol is "B" reloads the button with
   * "B". A null panel, button, start symbol or map entry leaves everything unchanged.
   */
  public void autoRollExpiredFutures(
          Hashtable<String, AutoRollExpiredFuturesData> autoRollExpiredFuturesDataHashtable) {
    String issuer;
    SymbolData startSymbolData;
    SymbolData endSymbolData;
    FutureSpreadsSymbolPropertyButton propBtn;
    AutoRollExpiredFuturesData autoRollExpiredFuturesData;


    SpreadMatrixTablePanel spreadMatrixTablePanel = parentFrame.getSpreadMatrixTablePanel();

    if (spreadMatrixTablePanel != null) {
      propBtn = spreadMatrixTablePanel.getPropertyButton();
      if (propBtn != null) {
        startSymbolData = propBtn.getStartSymbolData();
        if (startSymbolData != null) {
          issuer = startSymbolData.getDisplaySymbolString();
          autoRollExpiredFuturesData = autoRollExpiredFuturesDataHashtable.get(issuer);
          if (autoRollExpiredFuturesData != null) {
            endSymbolData = autoRollExpiredFuturesData.getEndSymbolData();
            parentFrame.reloadPropBtn(propBtn, endSymbolData.getDisplaySymbolString(), endSymbolData.getExchangeInt());
          }
        }
      }
    }
  }

  public FutureSpreadsFrame getFutureSpreadsFrame() {
    return this.parentFrame;
  }

  // Adds a future for a symbol dropped onto the spread matrix
  private class FutureSpreadsFrameDropAdapter extends DropTargetAdapter {
    /**
     * Accepts the drop as a copy, tries the symbol flavor first and falls back to a plain string
     * parsed as a ticker. dropComplete runs in finally, so the drop is always completed and
     * reports false unless a future was added.
     */
    @Override
    public void drop(DropTargetDropEvent event) {
      Transferable xfrData = event.getTransferable();
      NSymbolTransferableData data;
      SymbolData symbol;

      event.acceptDrop(DnDConstants.ACTION_COPY);
      boolean success = false;

      // The returned flavor list is not used; the flavors are tested below through
      // getTransferData.
      xfrData.getTransferDataFlavors();
      try {
        // Throws UnsupportedFlavorException when the source offers no symbol flavor, which sends
        // control to the string fallback.
        data = (NSymbolTransferableData) xfrData.getTransferData(NSymbolTransferable.SYMBOL_FLAVOR);


        symbol = data.getSymbolData();

        // Returning here still runs finally, which completes the drop with success false.
        if (symbol == null) {
          return;
        }

        TSymInfo info = symbol.getTSymInfo();
        // Dropped symbols are added at index 0 with null settings, unlike the tabs restored by
        // loadLayout.
        parentFrame.addNewFuture(info.getSymbol(), info.getExchangeInt(), 0, null);
        success = true;

      } catch (UnsupportedFlavorException e) {
        try {
          // A string drop whose exchange code is not numeric fails in processTickerString with
          // NumberFormatException, which is caught below.
          final String obj = (String) xfrData.getTransferData(DataFlavor.stringFlavor);
          processTickerString(obj);
          success = true;
        } catch (UnsupportedFlavorException | IOException | NumberFormatException e1) {
          // Failures are only printed; success stays false for dropComplete.
          e1.printStackTrace();
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        event.dropComplete(success);
      }
    }

    /**
     * Handles a dropped ticker string
     */
    private void processTickerString(String tickerStr) {
      // SymbologyInfo splits the dropped string into the symbol and exchange code used below.
      SymbologyInfo info = new SymbologyInfo(tickerStr);
      // The exchange code must be numeric; otherwise parseInt throws NumberFormatException, which
      // drop catches.
      parentFrame.addNewFuture(info.getSymbologySymbolString(), Integer.parseInt(info.getExchangeCode()), 0, null);
    }
  }


  /**
   * Applies the "font" entry of the shared defaults to this view; loadLayout calls this after
   * storing the layout's font.
   */
  public void fontChanged() {
    Font font = defaults.getFont("font");
    View.changeFontStatic(this, font);
  }

  /**
   * Top-left corner of the frame in screen coordinates, which saveLayout stores as the mini
   * montage position.
   */
  private Point getMiniMontageLocation() {
    Container frame = parentFrame.getJFrame();
    return frame.getLocationOnScreen();
  }

  @Override
  public boolean doLoadToolBarLayout() {
    return (!parentFrame.isLaunchedFromQuoteWatch());
  }


  @Override
  public void loadLayout(String name, SettingsData layout) {
    super.loadLayout(name, layout);

    // The font is set both on this view and in defaults; fontChanged at the end reapplies it from
    // defaults.
    Font font = layout.getFont(name + "font", FontList.getDefaultFont());
    setFont(font);
    defaults.put("font", font);

    boolean bool = layout.getBoolean(name + "show.last.price", false);
    defaults.put("show.last.price", bool);

    bool = layout.getBoolean(name + "show.row.headers", false);
    defaults.put("show.row.headers", bool);

    bool = layout.getBoolean(name + "show.upper.row.contract", false);
    defaults.put("show.upper.row.contract", bool);

    bool = layout.getBoolean(name + "enable.symbol.cycling", false);
    defaults.put("enable.symbol.cycling", bool);

    // Up to 20 contracts unless the layout saves another number.
    int contracts = layout.getInt(name + "max.contracts.number", 20);
    defaults.put("max.contracts.number", contracts);

    Color color;
    color = layout.getColor(name + "color.bid.exchange.spread.fg", FutureSpreadsView.exchangeSpreadBidForegroundColor);
    defaults.put("color.bid.exchange.spread.fg", color);

    color = layout.getColor(name + "color.bid.exchange.spread.bg", FutureSpreadsView.exchangeSpreadBidBackgroundColor);
    defaults.put("color.bid.exchange.spread.bg", color);

    color = layout.getColor(name + "color.ask.exchange.spread.fg", FutureSpreadsView.exchangeSpreadAskForgroundColor);
    defaults.put("color.ask.exchange.spread.fg", color);

    color = layout.getColor(name + "color.ask.exchange.spread.bg", FutureSpreadsView.exchangeSpreadAskBackgroundColor);
    defaults.put("color.ask.exchange.spread.bg", color);

    color = layout.getColor(name + "color.last.exchange.spread.fg", FutureSpreadsView.exchangeSpreadLastForgroundColor);
    defaults.put("color.last.exchange.spread.fg", color);

    color = layout.getColor(name + "color.last.exchange.spread.bg", FutureSpreadsView.exchangeSpreadLastBackgroundColor);
    defaults.put("color.last.exchange.spread.bg", color);


    color = layout.getColor(name + "color.bid.best.spread.fg", FutureSpreadsView.bestSpreadBidForegroundColor);
    defaults.put("color.bid.best.spread.fg", color);

    color = layout.getColor(name + "color.bid.best.spread.bg", FutureSpreadsView.bestSpreadBidBackgroundColor);
    defaults.put("color.bid.best.spread.bg", color);

    color = layout.getColor(name + "color.ask.best.spread.fg", FutureSpreadsView.bestSpreadAskForegroundColor);
    defaults.put("color.ask.best.spread.fg", color);

    color = layout.getColor(name + "color.ask.best.spread.bg", FutureSpreadsView.bestSpreadAskBackgroundColor);
    defaults.put("color.ask.best.spread.bg", color);


    color = layout.getColor(name + "color.bid.implied.spread.fg", FutureSpreadsView.impliedSpreadBidForegroundColor);
    defaults.put("color.bid.implied.spread.fg", color);

    color = layout.getColor(name + "color.bid.implied.spread.bg", FutureSpreadsView.impliedSpreadBidBackgroundColor);
    defaults.put("color.bid.implied.spread.bg", color);

    color = layout.getColor(name + "color.ask.implied.spread.fg", FutureSpreadsView.impliedSpreadAskForegroundColor);
    defaults.put("color.ask.implied.spread.fg", color);

    color = layout.getColor(name + "color.ask.implied.spread.bg", FutureSpreadsView.impliedSpreadAskBackgroundColor);
    defaults.put("color.ask.implied.spread.bg", color);


    color = layout.getColor(name + "color.contract.ask.bg", FutureSpreadsView.contractAskBackgroundColor);
    defaults.put("color.contract.ask.bg", color);

    color = layout.getColor(name + "color.contract.ask.fg", FutureSpreadsView.contractAskForegroundColor);
    defaults.put("color.contract.ask.fg", color);

    color = layout.getColor(name + "color.contract.bid.bg", FutureSpreadsView.contractBidBackgroundColor);
    defaults.put("color.contract.bid.bg", color);

    color = layout.getColor(name + "color.contract.bid.fg", FutureSpreadsView.contractBidForegroundColor);
    defaults.put("color.contract.bid.fg", color);

    color = layout.getColor(name + "color.contract.last.bg", FutureSpreadsView.contractLastBackgroundColor);
    defaults.put("color.contract.last.bg", color);

    color = layout.getColor(name + "color.contract.last.fg", FutureSpreadsView.contractLastForegroundColor);
    defaults.put("color.contract.last.fg", color);


    // Both widths default to 50 and are also copied into each tab's settings below.
    int intVal = layout.getInt(name + "column.width", 50);
    defaults.put("column.width", intVal);

    int intFixedColVal = layout.getInt(name + "fixed.column.width", 50);
    defaults.put("fixed.column.width", intFixedColVal);

    // A missing count means 0 saved tabs, so no tab is rebuilt and the frame's initDefaults runs
    // instead.
    int savedPropertyButtonCount = layout.getInt(name + "tab.quantity", 0);

    StringOut.println("SpreadMatrix loadLayout(): savedButtonCount = " + savedPropertyButtonCount);
    // Buttons already on the toolbar are counted so that only the missing ones are created.
    int currentButtonCount = getToolBar().getPropertyButtonList().size();

    if (loadButtons) {
      boolean legacyButtonCreated = false;

      // Tops the toolbar up to the saved count. With 1 existing button and 3 saved, 2 legacy
      // buttons are created. With at least as many existing as saved, none are created and the
      // flag stays false.
      for (int count = currentButtonCount; count < savedPropertyButtonCount; count++) {
        getToolBar().createLegacyLinkedButton();
        legacyButtonCreated = true;
      }
      boolean haveSelectedButton = false;

      for (int i = 0; i < savedPropertyButtonCount; ++i) {
        AbstractPropertyButton propertyButton = toolBar.getPropertyButton(i);

        if (propertyButton != null) {
          haveSelectedButton = propertyButton.isSelected();
          if (haveSelectedButton) {
            break;
          }
        }
      }


      // Tab i reads "tab.issuer" plus i and "tab.exchange" plus i, matching the compact numbering
      // saveLayout writes.
      for (int i = 0; i < savedPropertyButtonCount; ++i) {
        // Loads layout for a 'tab' prior to sending call to create/recreate new one
        boolean isSelected = false;
        final String issuer = layout.get(name + "tab.issuer" + i, "");
        final int exchange = layout.getInt(name + "tab.exchange" + i, 0);
        // This is the shared defaults object, so the two width puts update defaults as well.
        final FutureSpreadDefaults settings = getDefaultSettings();
        settings.put("column.width", intVal);
        settings.put("fixed.column.width", intFixedColVal);
        AbstractPropertyButton propertyButton = toolBar.getPropertyButton(i);


        if (propertyButton != null) {
          // If any legacy button was created in this call, every button is filled through
          // string-keyed values, with a country code derived from the exchange. Otherwise each
          // button is cast to FutureSpreadsSymbolPropertyButton and given issuer, exchange and
          // settings directly.
          if (legacyButtonCreated) {
            propertyButton.setValue("DisText", issuer);
            propertyButton.setValue("SymbolText", issuer);
            propertyButton.setValue("DisSymbolText", issuer);
            final String countryCode = getCountryCode(exchange);
            propertyButton.setValue("SymbolCountryCode", countryCode);
          } else {
            ((FutureSpreadsSymbolPropertyButton) propertyButton).setIssuer(issuer);
            ((FutureSpreadsSymbolPropertyButton) propertyButton).setExchange(exchange);
            ((FutureSpreadsSymbolPropertyButton) propertyButton).setSettings(settings);
          }
          isSelected = propertyButton.isSelected();
        }

        // With several saved tabs, unselected ones are created empty;
        // otherwise the contract is loaded into the tab.
        final String issuerLong = issuer;
        final int index = i;
        // Inside the loop (i + 1) <= savedPropertyButtonCount always holds, so the choice depends
        // on the count and selection alone. With 3 saved tabs and tab 1 selected, tabs 0 and 2 are
        // created empty and tab 1 loads its contract. With a single saved tab, the contract is
        // always loaded.
        if ((savedPropertyButtonCount > 1) && ((i + 1) <= savedPropertyButtonCount)
                && !isSelected) {

          // invokeLater defers tab building until after loadLayout returns, so fontChanged runs
          // first and the tabs are built in index order on the event thread.
          SwingUtilities.invokeLater(() -> createEmptyTab(issuerLong
                  , exchange, index, settings, parentFrame.getFilterSessionObj()));
        } else {
          SwingUtilities.invokeLater(() -> processAddNewFuture(issuerLong, exchange, index, settings));
        }

      }
    }
    // With no saved tabs, the frame sets up its own defaults.
    if(savedPropertyButtonCount == 0) {
      this.parentFrame.initDefaults();
    }
    fontChanged();
  }

  /**
   * Used by loadLayout's deferred tasks to add a saved contract at its tab index with the tab's
   * settings.
   */
  private void processAddNewFuture(String issuer, int exchange, int i, FutureSpreadDefaults settings) {
    parentFrame.addNewFuture(issuer, exchange, i, settings);
  }


  /**
   * Returns an empty string when the exchange id has no ExchangeCode entry.
   */
  private String getCountryCode(int exchangeID) {
    String countryCode = "";
    ExchangeCode exCode = ExchangeCode.getExchangeCodeFromList(exchangeID);

    if (exCode != null) {
      countryCode = exCode.getCountryCode();
    }

    return countryCode;
  }

  @Override
  public void saveLayout(String name, SettingsData layout) {
    super.saveLayout(name, layout);

    layout.putFont(name + "font", defaults.getFont("font"));
    layout.putBoolean(name + "show.last.price", defaults.getBoolean("show.last.price"));
    layout.putBoolean(name + "show.row.headers", defaults.getBoolean("show.row.headers"));
    layout.putBoolean(name + "show.upper.row.contract", defaults.getBoolean("show.upper.row.contract"));
    layout.putBoolean(name + "enable.symbol.cycling", defaults.getBoolean("enable.symbol.cycling"));
    layout.putInt(name + "max.contracts.number", defaults.getInteger("max.contracts.number").intValue());

    layout.putColor(name + "color.bid.exchange.spread.fg", defaults.getColor("color.bid.exchange.spread.fg"));
    layout.putColor(name + "color.bid.exchange.spread.bg", defaults.getColor("color.bid.exchange.spread.bg"));

    layout.putColor(name + "color.ask.exchange.spread.fg", defaults.getColor("color.ask.exchange.spread.fg"));
    layout.putColor(name + "color.ask.exchange.spread.bg", defaults.getColor("color.ask.exchange.spread.bg"));

    layout.putColor(name + "color.last.exchange.spread.fg", defaults.getColor("color.last.exchange.spread.fg"));
    layout.putColor(name + "color.last.exchange.spread.bg", defaults.getColor("color.last.exchange.spread.bg"));


    layout.putColor(name + "color.bid.best.spread.fg", defaults.getColor("color.bid.best.spread.fg"));
    layout.putColor(name + "color.bid.best.spread.bg", defaults.getColor("color.bid.best.spread.bg"));

    layout.putColor(name + "color.ask.best.spread.fg", defaults.getColor("color.ask.best.spread.fg"));
    layout.putColor(name + "color.ask.best.spread.bg", defaults.getColor("color.ask.best.spread.bg"));


    layout.putColor(name + "color.bid.implied.spread.fg", defaults.getColor("color.bid.implied.spread.fg"));
    layout.putColor(name + "color.bid.implied.spread.bg", defaults.getColor("color.bid.implied.spread.bg"));

    layout.putColor(name + "color.ask.implied.spread.fg", defaults.getColor("color.ask.implied.spread.fg"));
    layout.putColor(name + "color.ask.implied.spread.bg", defaults.getColor("color.ask.implied.spread.bg"));

    layout.putInt(name + "column.width", defaults.getInteger("column.width").intValue());
    layout.putInt(name + "fixed.column.width", defaults.getInteger("fixed.column.width").intValue());

    // getMiniMontageLocation reads the frame's screen position through getLocationOnScreen.
    Point miniMontageLocation = getMiniMontageLocation();
    if (miniMontageLocation != null) {
      layout.putInt(name + "mini.montage.x", miniMontageLocation.x);
      layout.putInt(name + "mini.montage.y", miniMontageLocation.y);
    }

    layout.putColor(name + "color.contract.bid.fg", defaults.getColor("color.contract.bid.fg"));
    layout.putColor(name + "color.contract.bid.bg", defaults.getColor("color.contract.bid.bg"));
    layout.putColor(name + "color.contract.ask.fg", defaults.getColor("color.contract.ask.fg"));
    layout.putColor(name + "color.contract.ask.bg", defaults.getColor("color.contract.ask.bg"));
    layout.putColor(name + "color.contract.last.fg", defaults.getColor("color.contract.last.fg"));
    layout.putColor(name + "color.contract.last.bg", defaults.getColor("color.contract.last.bg"));

    int buttonCount = getPropertyButtonCount();
    int saveCount = 0;


    // Only FutureSpreadsSymbolPropertyButton instances are considered. If buttons 0 and 2 qualify
    // and button 1 has a null issuer and empty text, they are saved as tabs 0 and 1, and
    // tab.quantity becomes 2.
    for (int count = 0; count < buttonCount; count++) {


      AbstractPropertyButton button = getPropertyButton(count);

      if (button instanceof FutureSpreadsSymbolPropertyButton) {
        FutureSpreadsSymbolPropertyButton propertyButton = (FutureSpreadsSymbolPropertyButton) button;
        String issuer = propertyButton.getIssuer();
        int exchange = propertyButton.getExchange();

        if ((issuer != null) || (!Util.isEmpty(propertyButton.getText()))) {
          // The key index is saveCount, which counts only the buttons that get
          // written. A button is written when it has an issuer or non-empty text.
          layout.put(name + "tab.issuer" + saveCount, issuer);
          layout.putInt(name + "tab.exchange" + saveCount, exchange);
          saveCount++;
        }
      }

    }

    // Written after the loop so it matches the number of tab entries actually stored, which
    // loadLayout uses as its loop bound.
    layout.putInt(name + "tab.quantity", saveCount);

  }

  /**
   * Gives callers a cloned FutureSpreadDefaults instead of the shared instance.
   */
  public FutureSpreadDefaults getDefaultsClone() {
    return (FutureSpreadDefaults) defaults.clone();
  }

  public void setLoadButtons(boolean loadButtons) {
    this.loadButtons = loadButtons;
  }

  /**
   * Returns the shared instance itself, so a put on the result changes defaults.
   */
  private FutureSpreadDefaults getDefaultSettings() {
    return defaults;
  }

  /**
   * After swapping in the new table, validate and repaint make the change show without waiting for
   * another layout pass.
   */
  void replaceSpreadMatrixTablePanel(SpreadMatrixTablePanel spreadMatrixTablePanel) {
    spreadMatrixPanel.replaceSpreadMatrixTablePanel(spreadMatrixTablePanel);
    spreadMatrixTablePanel.validate();
    validate();
    repaint();
  }


  /**
   * Records a tab state for index in the filter session, then prepares the toolbar button and
   * table panel without loading the contract. If a state already exists at index and a filter
   * matches the issuer, it is replaced with a filtered state with an empty state string. If the
   * existing state is "FILTER", only its start contract is updated. If no filter matches, the
   * existing state is left alone.
   */
  public void createEmptyTab(String issuer,
                             int exchange,
                             int index,
                             FutureSpreadDefaults settings,
                             FilterSessionObj filterSessionObj

  ) {
    // The issuer is reduced to its short form, which is used for the filter lookup and stored in
    // the state.
    String futureShort = FutureSpreadsUtil.getIssuerFromContract(issuer);
    // -1 means the frame has no filter for this issuer and exchange.
    int filterFoundIndex = parentFrame.getSpreadMatrixFilterIndex(futureShort, exchange);
    FilterTabsState filterTabsState = null;

    // The index is within the current state list, so an existing entry is updated.
    if (index < filterSessionObj.getFilterTabsStateList().size()) {
      // replacing contracts in state list
      if (filterFoundIndex > -1
              && !filterSessionObj.getFilterTabsStateList().get(index).getState().equalsIgnoreCase("FILTER")) {

        filterTabsState = new FilterTabsState(
                futureShort,
                exchange,
                issuer,
                "",
                filterSessionObj.getFilterObjVector().get(filterFoundIndex).isQuarterllies(),
                filterSessionObj.getFilterObjVector().get(filterFoundIndex).getFilterList(),
                filterSessionObj.getFilterObjVector().get(filterFoundIndex).getExpiryFalsefilterList(),
                filterSessionObj.getFilterObjVector().get(filterFoundIndex).getFilterType()

        );
        filterSessionObj.getFilterTabsStateList().set(index, filterTabsState);
      } else if (filterFoundIndex > -1 && filterSessionObj.getFilterTabsStateList().get(index)
              .getState().equalsIgnoreCase("FILTER")) {
        filterSessionObj.getFilterTabsStateList().get(index).setStartContractID(issuer);
      }
    } else {
      //add new contracts in state list
      if (filterFoundIndex > -1) {

        // New entries are appended at the end of the list, not at index. A matching filter yields
        // a "FILTER" state marked to apply to preference defaults; otherwise the entry has no
        // filter lists.
        filterTabsState = new FilterTabsState(
                futureShort,
                exchange,
                issuer,
                "FILTER",
                filterSessionObj.getFilterObjVector().get(filterFoundIndex).isQuarterllies(),
                filterSessionObj.getFilterObjVector().get(filterFoundIndex).getFilterList(),
                filterSessionObj.getFilterObjVector().get(filterFoundIndex).getExpiryFalsefilterList(),
                filterSessionObj.getFilterObjVector().get(filterFoundIndex).getFilterType()

        );
        filterTabsState.setApplyToPrefDefault(true);

        filterSessionObj.getFilterTabsStateList().add(filterSessionObj.getFilterTabsStateList().size(), filterTabsState);
      } else {
        filterTabsState = new FilterTabsState(
                futureShort,
                exchange,
                issuer,
                "",
                false,
                null,
                null,
                ""
        );


        filterSessionObj.getFilterTabsStateList().add(filterSessionObj.getFilterTabsStateList().size(), filterTabsState);
      }
    }
    // Reuses the toolbar's button at index, or builds a new one with a fresh model and the shared
    // defaults when none exists there.
    FutureSpreadsSymbolPropertyButton propBtn = (FutureSpreadsSymbolPropertyButton)
            toolBar.getPropertyButton(index);
    if (propBtn == null) {
      propBtn = new FutureSpreadsSymbolPropertyButton(this.toolBar,
              new FutureSpreadsDataStateModel
                      (this),
              getDefaultSettings());
    }
    propBtn.setSettings(settings);
    // Updates the toolbar's starting button before the table panel is built for propBtn.
    toolBar.updateButtonStartAt();

    SpreadMatrixTablePanel spreadMatrixTablePanel = new SpreadMatrixTablePanel(parentFrame, filterSessionObj, propBtn, toolBar);

    spreadMatrixTablePanel.setFlagFilterIcon(propBtn);


    // Reapplies the button's current display mode, then the toolbar refreshes its displayed
    // buttons.
    propBtn.setDisplayTextAs(propBtn.getDisplayTextAs());

    toolBar.updateDisplayButtons();


  }


  @Override
  public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent inEvent) {

  }

  @Override
  public void setLinked(int inVal) {

  }

  @Override
  public int getLinked() {
    int linkedValue = 0;
    if (getToolBar() != null) {
      linkedValue = getToolBar().getLinked();
    }

    return linkedValue;
  }
}
