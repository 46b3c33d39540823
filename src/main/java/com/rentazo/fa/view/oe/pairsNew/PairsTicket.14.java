package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsSyntheticSymbolHandler;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.laf.editor.LAFOrderColors.SideEnum;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public class PairsTicket extends
    View implements PairsViewID, NSymbolChangedListener,
    LinkedComponent, PairsConstants, LinkButtonChangedListener, ChangeListener {

  /**
   * The first entry of each array is the side shown when no value is set.
   */
  private static final SideEnum[] buySideToggleValues =
      new SideEnum[] { SideEnum.BUY, SideEnum.BUYCOVER };

  private static final SideEnum[] sellSideToggleValues =
      new SideEnum[] { SideEnum.SELL, SideEnum.SELLSHORT };

  private static final SideEnum[] buyCoverTargetSideValues =
      new SideEnum[] { SideEnum.BUYCOVER };

  private static final SideEnum[] sellShortTargetSideValues =
      new SideEnum[] { SideEnum.SELLSHORT };

  private PairsViewType pairsViewType = null;

  private PairsTicketPrefs prefs = null;

  private HeaderPanel headerPanel = null;

  private ExecuteOrderPanel executeOrderPanel = null;

  private final List<LegInfo> legList = new ArrayList<LegInfo>();

  private final PairsScriptData pairsRuleData = new PairsScriptData();

  private AlgoStrategyPairsXml algoStrategy = null;

  private AlgoStrategyViewPairsXml algoStrategyView = null;

  private boolean initialLoadComplete = false;

  private int initialLoadSymbolCompleteCount = 0;

  private static final boolean debugPairs = Boolean
      .getBoolean("debugPairs"); //$NON-NLS-1$


  private class SideToggleButton extends ValueToggleButton<SideEnum> {

    SideEnum[] sideToggleValues = null;

    SideEnum targetSide = null;

    public SideToggleButton(SideEnum[] sideToggleValues) {
      super(sideToggleValues);
      this.sideToggleValues = sideToggleValues;
    }


    public void setSideValues(SideEnum[] sideToggleValues) {

      // Once a target side is fixed, the toggle values always come from it and the passed array is
      // ignored.
      if (targetSide != null) {
        doTargetSideValues(targetSide.getID());
      }
      else {
        this.sideToggleValues = sideToggleValues;
        super.setToggleValues(sideToggleValues);
      }

    }


    /**
     * Reads the current side before replacing the toggle values, because setToggleValues resets
     * the selection to the first entry. The side is then restored, and a side missing from the new
     * set falls back to the first entry.
     */
    private void doTargetSideValues(int oeside) {

      SideEnum currentSide = super.getValue();

      // 99 narrows the toggle to buy-cover only and 3 to sell-short only, while 1 and 2 give the
      // two-way buy or sell toggles. Any other ID keeps the previous array.
      if (oeside == 99) {
        sideToggleValues = buyCoverTargetSideValues;
      }
      else if (oeside == 1) {
        sideToggleValues = buySideToggleValues;
      }
      else if (oeside == 3) {
        sideToggleValues = sellShortTargetSideValues;
      }
      else if (oeside == 2) {
        sideToggleValues = sellSideToggleValues;
      }

      super.setToggleValues(sideToggleValues);

      if (currentSide != null) {
        this.setSidePrivate(currentSide.getID());
      }
    }


    @Override
    public void dispose() {
      super.dispose();
      sideToggleValues = null;
    }


    public void setTargetSide(int oeside) {

      doTargetSideValues(oeside);

      // Holds the matched enum, or null when the ID is not in the new toggle set. A null
      // targetSide lets later setSideValues calls replace the values again.
      targetSide = setSidePrivate(oeside);

    }


    public void setSide(int oeside) {

      // A target ticket keeps the side set through setTargetSide.
      if (isTargetTicket()) {
        // Can't change side
        return;
      }

      // Preferences apply to new tickets, and to resend tickets only after the initial load, so a
      // resend keeps the side it was loaded with.
      if (!isChangeTicket() && (!isResendTicket() || initialLoadComplete)) {
        // Set side default from preferences if not a ChangeTicket
        oeside = getPrefSide(oeside);

      }

      this.setSidePrivate(oeside);

    }


    public void setSideAfterSend(int oeside) {

      if (isTargetTicket()) {
        // Can't change side
        return;
      }

      this.setSidePrivate(oeside);

    }


    /**
     * An ID not in the toggle set makes setValue(null) show the first entry, but this still
     * returns null rather than the side shown.
     */
    private SideEnum setSidePrivate(int oeside) {

      SideEnum side = null;

      for (SideEnum sideType : sideToggleValues) {
        if (sideType.getID() == oeside) {
          side = sideType;
          break;
        }
      }

      setValue(side);

      return side;
    }


    private int getPrefSide(int side) {

      if (headerPanel == null || prefs == null) {
        return side;
      }

      // A buy side (1 or 99) on a non-setup ticket becomes 99 or 1 by the buy-cover-unwind
      // preference. A sell side (2 or 3) on a setup ticket becomes 3 or 2 by the sell-short-setup
      // preference. Every other combination is returned unchanged.
      if (!isSetup() && (side == 1
          || side == 99)) {

        if (prefs.isBuyCoverUnwind()) {
          side = 99;
        }
        else {
          side = 1;
        }

      }
      else if (isSetup() && (side == 2
          || side == 3)) {

        if (prefs.isSellShortSetup()) {
          side = 3;
        }
        else {
          side = 2;
        }
      }

      return side;
    }


    public int getSide() {
      SideEnum sideE = getValue();
      return sideE.getID();
    }


    @Override
    protected void valueChanged(SideEnum side) {

      // Also runs from the superclass constructor, before sideToggleValues is assigned here. After
      // dispose the field is null, so a null side is left uncolored.
      if (side == null && sideToggleValues == null) {
        return;
      }
      else if (side == null) {
        side = sideToggleValues[0];
      }

      Color bg = getSideBgColor(side.getID());
      Color fg = getSideFgColor(side.getID());

      setBackground(bg);
      setForeground(fg);

    }
  }


  private abstract class ValueToggleButton<T>
      extends NColoredButton {

    private java.util.List<T> values = new ArrayList<T>();

    private T currentValue = null;

    private boolean enableToggle = true;


    public ValueToggleButton(T[] inValues) {
      super();

      setHorizontalAlignment(SwingConstants.CENTER);
      setVerticalAlignment(SwingConstants.CENTER);

      // getBorderInsets fills the passed insets, and only the left and right padding is replaced
      // with a scaled 4.
      Insets insets = new Insets(0, 0, 0, 0);
      getBorderInsets(insets);
      insets.left = insets.right = ScaleUtil.deriveSize(4);
      setBorderInsets(insets);

      setToggleValues(inValues);

      setCurrentValueInternal(null);
    }


    public void dispose() {

    }


    public void setToggleValues(T[] inValues) {

      values.clear();
      currentValue = null;

      for (final T value : inValues) {
        values.add(value);
      }

      setCurrentValueInternal(null);
    }


    public T getValue() {
      if (currentValue == null) {
        return values.get(0);
      }
      return currentValue;
    }


    public void setValue(T inValue) {

      if (inValue != null) {

        // Strings match case-insensitively against each value's toString and other types match by
        // equals. With no match the current value stays.
        if (inValue instanceof String) {
          String inValueStr = (String) inValue;
          for (T value : values) {
            if (value != null
                && inValueStr.equalsIgnoreCase(value.toString())) {
              setCurrentValueInternal(value);
              break;
            }
          }
        }
        else {
          for (T value : values) {
            if (inValue.equals(value)) {
              setCurrentValueInternal(value);
              break;
            }
          }
        }
      }
      else {
        setCurrentValueInternal(values.get(0));
      }
    }


    private void setCurrentValueInternal(T value) {

      // Null selects the first value, so there must be at least one value, or get(0) throws.
      currentValue = value == null ? values.get(0) : value;

      if (currentValue == null) {
        setText(" ");
      }
      else {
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
      return enableToggle;
    }


    public void toggleValue() {
      if (!isEnableToggle()) {
        return;
      }

      // Wraps from the last value to the first, so with two values index 1 goes back to 0. A
      // current value no longer in the list resets to the first.
      int index = values.indexOf(currentValue);
      if (index != -1) {
        index++;
        if (index >= values.size()) {
          index = 0;
        }
        this.setCurrentValueInternal(values.get(index));
      }
      else {
        setCurrentValueInternal(null);
      }
    }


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

      // Widens the button to fit the widest value so toggling never resizes it. For example, text
      // 30 px wide with a widest value of 50 px adds 20.
      int diff = maxWidth - buttonTextWidth;
      if (diff > 0) {
        pref.width += diff;
      }

      return pref;
    }

  }


  private class InsetLabel extends JLabel {

    InsetLabel(String text) {
      super();
      // Pads the text with a space on each side.
      setText(" " + text + " ");
    }
  }


  boolean isNormalTicket() {
    return pairsViewType == PairsViewType.DEFAULT_TICKET;
  }


  boolean isChangeTicket() {
    return (pairsViewType == PairsViewType.CHANGE_TICKET);
  }


  boolean isResendTicket() {
    return (pairsViewType == PairsViewType.RESEND_TICKET);
  }


  boolean isTargetTicket() {
    return (pairsViewType == PairsViewType.TARGET_TICKET)
        || (pairsViewType == PairsViewType.TARGET_UNWIND_TICKET);
  }


  boolean isClickTradeTicket() {
    return pairsViewType == PairsViewType.CLICK_TRADE_TICKET;
  }


  private void setInitialLoadComplete() {

    initialLoadComplete = true;

    // Resets the limit from the spread only for click-trade tickets whose strategy asks for
    // recalculation, once all loads are in.
    if (isClickTradeTicket() && algoStrategy.isRecalculateSpreadAtClickTrade()
        && isInitialTicketLoadComplete()) {

      SwingUtilities.invokeLater(() -> {
        executeOrderPanel.resetLimitValue(pairsRuleData);
      });

    }

    // Leg fields refresh after the initial load for every ticket type.
    SwingUtilities.invokeLater(this::updateVisibleLegFields);
  }


  private void incrementLoadSymbolCompleteCount() {
    initialLoadSymbolCompleteCount++;

    if (isClickTradeTicket() && algoStrategy.isRecalculateSpreadAtClickTrade()
        && isInitialTicketLoadComplete()) {
      SwingUtilities.invokeLater(() -> {
        executeOrderPanel.resetLimitValue(pairsRuleData);
      });
    }
  }


  private void updateVisibleLegFields() {

    for (LegInfo leg : legList) {
      leg.updateVisibleLegFields();
    }
  }


  private boolean isInitialTicketLoadComplete() {
    // Both the initial-load flag and at least two symbol-load completions are needed. The same
    // check follows each event, so the limit reset fires on whichever comes last.
    return initialLoadComplete && initialLoadSymbolCompleteCount >= 2;
  }


  private boolean strategySupportsLegLimitOrders() {
    boolean enableLegLimitOrders = false;

    if (algoStrategy != null) {
      enableLegLimitOrders = algoStrategy.isEnabledLegLimitOrders();
    }

    return enableLegLimitOrders;
  }

  private static boolean isMarketDataEnabled() {
    return PairsUtil.isMarketDataEnabled();
  }

  private static String nullIfEmpty(String str) {
    return PairsUtil.nullIfEmpty(str);
  }

  private static String emptyIfNull(String str) {
    return PairsUtil.emptyIfNull(str);
  }

  private static void print(String message) {
    StringOut.println("Pairs Ticket - " + message); //$NON-NLS-1$
  }

  private static void printStack(String message) {
    StringOut.stackTrace("Pairs Ticket - " + message); //$NON-NLS-1$
  }

  private static void error(String message, Exception e) {
    StringOut.println("Pairs Ticket Error - " + message); //$NON-NLS-1$
    StringOut.printException(e);
  }

  private static void debug(String message) {
    debug(message, false);
  }

  /**
   * Prints only when OEDebug.debug is 2 or more, or when the debugPairs system property is true.
   */
  private static void debug(String message, boolean stackTrace) {
    if (OEDebug.debug >= 2 || debugPairs) {
      if (stackTrace) {
        StringOut.stackTrace("Pairs Ticket - " + message); //$NON-NLS-1$
      }
      else {
        StringOut.println("Pairs Ticket - " + message); //$NON-NLS-1$
      }
    }
  }

  private static Color getSideBgColor(int side) {
    LAFOrderColors orderColors = LAFSettings.getOrderColors();
    return orderColors.getTradeButtonBgColor(side);
  }

  private static Color getSideFgColor(int side) {
    LAFOrderColors orderColors = LAFSettings.getOrderColors();
    return orderColors.getTradeButtonFgColor(side);
  }


  private static double getBidPrice(SymbolData sd) {
    return getPrice(sd, 35);
  }


  private static double getAskPrice(SymbolData sd) {
    return getPrice(sd, 34);
  }


  /**
   * Returns 0.0 when the symbol data or the attribute is missing, so zero means no price.
   */
  private static double getPrice(SymbolData sd, int attrID) {
    double price = 0.0;

    if (sd != null) {
      NumberAD attr = (NumberAD) sd.getAttribute(attrID);
      if (attr != null) {
        price = attr.getDoubleValue();
      }
    }

    return price;
  }


  private void updateAlgoStrategySymbolData(SymbolData firstLegSymbolData) {

    if (algoStrategyView != null && firstLegSymbolData != null) {
      algoStrategyView.updateSymbolDataPairs(firstLegSymbolData);
    }
  }


  private static AlgoStrategyViewPairsXml createAlgoStrategyView(
      AlgoStrategyPairsXml strategy, SymbolData firstLegSymbolData,
      PairsViewType pairsViewType) {

    AlgoStrategyViewPairsXml view = null;

    if (strategy != null) {
      view = (AlgoStrategyViewPairsXml) AlgoStrategyView
          .getAlgoStrategyView(strategy);

      // Change tickets get a change-order algo panel and all other ticket types get a new-order
      // panel.
      if (pairsViewType == PairsViewType.CHANGE_TICKET) {
        view.createAlgoPanel(AlgoStrategyView.ViewType.CHANGE_ORDER, null,
            firstLegSymbolData, null);
      }
      else {
        view.createAlgoPanel(AlgoStrategyView.ViewType.NEW_ORDER, null,
            firstLegSymbolData, null);
      }
    }

    return view;
  }


  /**
   * Returns null when the pair is null or its handler is not a pairs handler.
   */
  private static AlgoStrategyPairsXml initAlgoStrategy(MonitoredPair mpair) {

    AlgoStrategyPairsXml strategy = null;

    if (mpair != null) {

      SyntheticSymbolHandler handler = mpair.getHandler();

      if (handler instanceof PairsSyntheticSymbolHandler) {
        strategy = ((PairsSyntheticSymbolHandler) handler)
            .getAlgoStrategyClone();
      }
      else {
        StringOut.println("Pairs Ticket - "
            + "(initAlgoStrategy) MonitoredPair is not PairsSyntheticSymbolHandler, "
            + "returning null strategy");
      }
    }

    return strategy;
  }


  /**
   * Copies by saving to a temporary settings object and loading it into a new pair. A null input
   * yields a pair loaded from empty settings.
   */
  private static MonitoredPair makeCopy(MonitoredPair inPair) {

    ArrayList<String> errors = new ArrayList<String>();
    SettingsData settings = new SettingsData(23,
        "tmpCopy"); //$NON-NLS-1$

    if (inPair != null) {
      inPair.saveToSettingsData(settings, errors);
    }

    MonitoredPair copy = new MonitoredPair();
    copy.loadFromSettingsData(settings, errors);
    copy.associateHandler(false);

    // Recalculates the synthetic attributes on the copy only when a handler was found.
    SyntheticSymbolHandler handler = copy.getHandler();
    if (handler != null) {
      handler.calculateSyntheticSymbolDataAttributes(copy);
    }

    return copy;
  }


  private static String getSpreadLimitParameterName(
      AlgoStrategyPairsXml algoStrategy) {

    String pname = null;

    if (algoStrategy != null) {
      pname = algoStrategy.getSpreadLimitParameterName();
    }

    return pname;
  }


  public static class MPairSaveSettings {

    private boolean saveMonitoredPairFields = true;

    private boolean saveLegSize = true;
    private boolean saveLegValue = true;
    private boolean saveLegOrderType = true;

    private boolean saveOtherAlgoParameters = true;


    /**
     * saveMonitoredPairFields is already true by default, so every flag ends up true.
     */
    public static MPairSaveSettings saveAllInstance() {
      MPairSaveSettings saveAll = new MPairSaveSettings();

      saveAll.saveLegOrderType = true;
      saveAll.saveLegSize = true;
      saveAll.saveLegValue = true;
      saveAll.saveOtherAlgoParameters = true;

      return saveAll;
    }


    public boolean isSaveMonitoredPairFields() {
      return saveMonitoredPairFields;
    }


    public void setSaveMonitoredPairFields(
        boolean saveMonitoredPairFields) {
      this.saveMonitoredPairFields = saveMonitoredPairFields;
    }


    public boolean isSaveLegOrderType() {
      return saveLegOrderType;
    }


    public void setSaveLegOrderType(boolean saveLegOrderType) {
      this.saveLegOrderType = saveLegOrderType;
    }


    public boolean isSaveLegSize() {
      return saveLegSize;
    }


    public void setSaveLegSize(boolean saveLegSize) {
      this.saveLegSize = saveLegSize;
    }


    public boolean isSaveLegValue() {
      return saveLegValue;
    }


    public void setSaveLegValue(boolean saveLegValue) {
      this.saveLegValue = saveLegValue;
    }


    public boolean isSaveAlgoParameters() {
      return saveOtherAlgoParameters;
    }


    public void setSaveAlgoParameters(boolean saveAlgoParameters) {
      this.saveOtherAlgoParameters = saveAlgoParameters;
    }

  }

}
