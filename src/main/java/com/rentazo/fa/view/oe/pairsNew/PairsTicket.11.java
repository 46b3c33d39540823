package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.OrderTypeFilter;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

public class PairsTicket extends View implements PairsViewID, NSymbolChangedListener, LinkedComponent, PairsConstants,
    LinkButtonChangedListener, ChangeListener {

  private CellConstraints cell = new CellConstraints();
  private AlgoStrategyPairsXml algoStrategy = null;
  private boolean initialLoadComplete = false;

  /**
   * This holds one leg's order type combo and limit price spinner, and decides when a default
   * limit price is filled in from market data.
   */
  private class OrderTypeLimitPrice implements OrderTypeFilter {
    private final int legIndex;
    private final String legNumString;
    private final LegInfo legInfo;

    private int lastOrderType = -1;
    private boolean ignoreOrderTypeChanged = false;

    private SymbolData legSymbolData = null;
    private Integer overrideOrderType = null;
    private Double overrideLimitPrice = null;

    private final AtomicBoolean needDefaultLimit = new AtomicBoolean(false);

    private final JLabel orderTypeLabelV = new InsetLabel(OrderEntryStrings.ORDER_STRING);
    private final JLabel orderTypeLabelH = new InsetLabel(" ");
    private final JLabel limitPriceLabel = new InsetLabel(OrderEntryStrings.PRICE_STRING);
    private final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    private final SpinnerSkin.StyledPriceSpinner limitPriceSpinner = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

    public OrderTypeLimitPrice(int legIndex, String legNumString, LegInfo legInfo) {
      this.legIndex = legIndex;
      this.legNumString = legNumString;
      this.legInfo = legInfo;
      initComponents();

      // The flag is armed only for tickets that are not target, resend or change tickets. Those
      // start without a default limit price and keep whatever is loaded into them.
      boolean needsDefault = isTargetTicket() || isResendTicket() || isChangeTicket();
      setNeedsDefaultLimitPrice(!needsDefault);

      orderTypeCombo.addActionListener(ev -> orderTypeChanged());
    }

    private void saveOverrideOrderTypeAndPrice() {
      overrideOrderType = getOrderType();
      // When the type is MKT (0), the override price is saved as 0 instead of being read from the
      // spinner.
      if (overrideOrderType == 0) {
        overrideLimitPrice = 0d;
      } else {
        overrideLimitPrice = getLimitPrice();
      }

    }

    private void setNeedsDefaultLimitPrice(boolean flag) {
      needDefaultLimit.set(flag);
    }

    private boolean isNeedsDefaultLimitPrice() {
      return needDefaultLimit.get();
    }

    public void setLimitSpinnerColor(Color color) {
      limitPriceSpinner.setButtonColor(color);
    }

    private void initComponents() {
      limitPriceSpinner.setValue(0d);
      limitPriceSpinner.setIncrement(0.01);
      limitPriceSpinner.initIncDecClickListener();
      limitPriceSpinner.setLenientParse(false);

      // Names use a 1-based leg number; legIndex 0 gives "leg1.field.orderType".
      orderTypeCombo.setName("leg" + (legIndex + 1) + ".field.orderType");
      limitPriceSpinner.setName("leg" + (legIndex + 1) + ".field.limitPrice");

      populateOrderTypes(null, null, true);
    }

    public void dispose() {
    }

    public void clearFields() {
      // Overrides are cleared first so that a later default pass does not bring them back.
      overrideLimitPrice = null;
      overrideOrderType = null;

      setOrderType(0);
      setLimitPrice(0, 0d);
    }

    public void setLegSymbolData(SymbolData legSymbolData) {
      debug("Set " + legNumString + " symbol data " + legSymbolData);

      this.legSymbolData = legSymbolData;
      limitPriceSpinner.setSymbolData(legSymbolData);
      // Each new symbol data arms the default again, except on change and target tickets.
      if (!isChangeTicket() && !isTargetTicket()) {
        setNeedsDefaultLimitPrice(true);
      }

      checkDefaultLimitPrice(getOrderType());
    }

    public void commitSpinnerFields() {
      limitPriceSpinner.commitEditNotEmpty();
    }

    @Override
    public boolean enableOrderTypeItem(OEFieldOrderType orderTypeField) {
      int orderType = orderTypeField.getInteger();
      // Only MKT (0) and LMT (1) are offered per leg.
      return orderType == 0 || orderType == 1;
    }

    private void orderTypeChanged() {
      if (ignoreOrderTypeChanged) {
        debug("Order Type Changed " + legNumString + " - ignoring");
        return;
      }

      int prevOrderType = lastOrderType;
      int orderType = getOrderType();
      lastOrderType = orderType;

      debug("Order Type Changed " + legNumString + " - previous order type " + prevOrderType + " new order type " + orderType);

      // The default is armed only on a real change. Choosing the same type again keeps the current
      // price.
      if (orderType != prevOrderType) {
        setNeedsDefaultLimitPrice(true);
      }

      if (orderType == 0) {
        setLimitPrice(0, 0d);
      } else {
        limitPriceLabel.setEnabled(true);
        limitPriceSpinner.setEnabled(true);
        checkDefaultLimitPrice(orderType);
      }
    }

    private void checkDefaultLimitPrice(int otype) {
      if (isNeedsDefaultLimitPrice()) {
        setDefaultLimitPrice(otype);
      }
    }

    private void setDefaultLimitPrice(int otype) {
      // This blocks orderTypeChanged from re-entering while setOrderType moves the combo here. The
      // earlier value is put back afterwards, so a caller that already set the flag keeps it set.
      boolean prev = ignoreOrderTypeChanged;
      ignoreOrderTypeChanged = true;
      try {
        print("Set Default Limit Price " + legNumString);

        // A saved override type takes the place of the type that was asked for.
        if (overrideOrderType != null) {
          print("- > using override type : " + overrideOrderType);
          otype = overrideOrderType;
        }

        if (otype == 1) {
          double price = 0d;

          // The flag is cleared only once symbol data exists. Without symbol data it stays armed,
          // the price stays 0, and the next setLegSymbolData call tries the default again.
          if (legSymbolData != null) {
            setNeedsDefaultLimitPrice(false);

            if (overrideLimitPrice != null) {
              print("- > using override price");
              price = overrideLimitPrice;

            } else {
              print("- > using ask or bid price");

              // Buy and buy-cover legs default to the ask price; every other side defaults to the
              // bid.
              if (legInfo.isBuy() || legInfo.isBuyCover()) {
                price = getAskPrice(legSymbolData);

              } else {
                price = getBidPrice(legSymbolData);
              }
            }

          } else {
            debug("- > symbol data is null, need to wait ");
          }

          setOrderType(1);
          setLimitPrice(1, price);

        } else {
          print("- > using MKT");
          setOrderType(0);
          setLimitPrice(0, 0d);
        }

        // Overrides are dropped only when both symbol data and algoStrategy are set. Until then
        // they are kept so that a later default pass applies them again.
        if (legSymbolData != null && algoStrategy != null) {
          debug("Clearing override price " + legNumString);

          overrideOrderType = null;
          overrideLimitPrice = null;

        } else if (overrideLimitPrice != null) {
          debug("Cannot clear override price yet " + legNumString);
        }

      } finally {
        ignoreOrderTypeChanged = prev;
      }
    }

    private void setOrderType(int orderType) {
      if (orderType == 1) {
        print("Setting " + legNumString + " order type to LMT");
        orderTypeCombo.setSelectedItem(Integer.valueOf(1));
        // lastOrderType follows each programmatic selection. Otherwise the next orderTypeChanged
        // would see a type change and arm the default again.
        lastOrderType = orderType;

      } else {
        print("Setting " + legNumString + " order type to MKT");
        orderTypeCombo.setSelectedItem(Integer.valueOf(0));
        lastOrderType = orderType;
      }
    }

    private int getOrderType() {
      int otype = 0;
      OEFieldOrderType selection = (OEFieldOrderType) orderTypeCombo.getSelectedItem();

      if (selection != null) {
        otype = selection.getInteger();
      }

      return otype;
    }

    private void setLimitPrice(int otype, double price) {
      if (otype == 1) {
        print("Setting " + legNumString + " limit price to " + Double.toString(price));

        if (legSymbolData == null) {
          debug("- > Leg Symbol Data is null");
        }

        limitPriceLabel.setEnabled(true);
        limitPriceSpinner.setEnabled(true);
        limitPriceSpinner.setValue(0d);
        limitPriceSpinner.getTextField().setText("0.00");
        limitPriceSpinner.setPrice(price, legSymbolData);

      } else {
        print("Setting " + legNumString + " limit price to MKT");

        if (legSymbolData == null) {
          debug("- > Leg Symbol Data is null");
        }

        limitPriceSpinner.setToMarketPrice();
        limitPriceSpinner.setEnabled(false);
        limitPriceLabel.setEnabled(false);

      }
    }

    /**
     * A pending spinner edit is committed before reading. Zero or negative values come back as 0.
     */
    private double getLimitPrice() {
      double price = 0d;

      limitPriceSpinner.commitEditNotEmpty();
      double limitPrice = limitPriceSpinner.getPrice();
      if (limitPrice > 0) {
        price = limitPrice;
      }

      return price;
    }

    void loadFromMonitoredPair(MonitoredPair mPair) {
      if (!initialLoadComplete && !isChangeTicket() && !isTargetTicket()) {
        setNeedsDefaultLimitPrice(true);
      }

      if (mPair != null) {
        boolean loadPrice = false;

        // Only normal and click-trade tickets take the order type from the pair. Change, target
        // and resend tickets keep their current type.
        if (isNormalTicket() || isClickTradeTicket()) {
          loadPrice = true;

        } else if (isChangeTicket() || isTargetTicket() || isResendTicket()) {
          loadPrice = false;
        }

        if (loadPrice) {
          ignoreOrderTypeChanged = true;

          int otype = 0;

          if (strategySupportsLegLimitOrders()) {
            // Only a stored value of 1 selects LMT. A missing value or any other value loads as
            // MKT (0).
            Integer type = (Integer) mPair.getAttribute(legIndex, "OrderType");

            if (type != null) {
              if (type == 1) {
                otype = type;
              }
            }
          }

          setOrderType(otype);

          ignoreOrderTypeChanged = false;
        }
      }
      // This runs even when mPair is null, so a default still applies when one is pending.
      checkDefaultLimitPrice(getOrderType());
    }

    public void loadFromOrderData(PairsOrderData orderData) {
      PairsOrderData.PairsLegOrderData legOrderData = orderData.getPairsLegOrderData(legIndex);

      ignoreOrderTypeChanged = true;

      // Loaded order data counts as a settled choice, so the default is turned off both before and
      // after the fields are set.
      setNeedsDefaultLimitPrice(false);

      // Target tickets load the leg's type and price even when the strategy has no leg limit
      // orders.
      if (!strategySupportsLegLimitOrders() && !isTargetTicket()) {
        setOrderType(0);
        setLimitPrice(0, 0d);

      } else {
        int otype = legOrderData.getLegOrderType();
        double price = legOrderData.getLegLimitPrice();

        if (otype != 1) {
          otype = 0;
          price = 0d;
        }

        setOrderType(otype);
        setLimitPrice(otype, price);
      }

      setNeedsDefaultLimitPrice(false);
      ignoreOrderTypeChanged = false;
    }

    public void saveToMonitoredPair(MonitoredPair mPair) {
      // Both attributes are reset to MKT/0 first. A type or price left over from earlier is then
      // never saved once the leg is MKT or leg limits are unsupported.
      mPair.putAttribute(legIndex, "OrderType", Integer.valueOf(0));
      mPair.putAttribute(legIndex, "LimitPrice", Double.valueOf(0d));

      if (strategySupportsLegLimitOrders()) {
        int otype = getOrderType();

        if (otype == 1) {
          mPair.putAttribute(legIndex, "OrderType", Integer.valueOf(1));

          double limitPrice = getLimitPrice();

          // Unlike saveToOrderData, a price of 0 is stored here without an error.
          if (limitPrice >= 0d) {
            mPair.putAttribute(legIndex, "LimitPrice", Double.valueOf(limitPrice));
          }
        }
      }
    }

    public boolean saveToOrderData(PairsOrderData orderData, List<String> errors) {
      PairsOrderData.PairsLegOrderData legOrderData = orderData.getPairsLegOrderData(legIndex);

      boolean isValid = true;
      legOrderData.setLegOrderType(0);
      legOrderData.setLegLimitPrice(0d);

      if (strategySupportsLegLimitOrders()) {
        int otype = getOrderType();

        if (otype == 1) {
          legOrderData.setLegOrderType(1);

          double limitPrice = getLimitPrice();

          // A price of 0 is rejected here, which includes blank or non-positive input because
          // getLimitPrice maps those to 0. The leg still keeps order type 1 when this returns
          // false.
          if (limitPrice > 0d) {
            legOrderData.setLegLimitPrice(limitPrice);

          } else {
            isValid = false;
            errors.add(legNumString + " - " + "Limit price cannot be 0");
          }
        }
      }

      return isValid;
    }

    private void populateOrderTypes(AlgoDestination algoDest, AlgoStrategy algoStrategy, boolean isFirstTimeInit) {
      ignoreOrderTypeChanged = true;
      try {
        Object prevSelection = orderTypeCombo.getSelectedItem();

        orderTypeCombo.removeAllItems();
        List<OEFieldOrderType> list = getLegOrderTypeList(algoDest, algoStrategy);
        Collections.sort(list, new OEFieldComparator());

        orderTypeCombo.setModel(new DefaultComboBoxModel(new Vector(list)));
        // The selection is cleared first. If the earlier type is not in the new list, the index
        // stays -1 and the fallback to MKT below takes over.
        orderTypeCombo.setSelectedIndex(-1);

        if (isFirstTimeInit) {
          setOrderType(0);

        } else {
          if (prevSelection instanceof OEFieldOrderType) {
            int prevType = ((OEFieldOrderType) prevSelection).getInteger();
            setOrderType(prevType);
          }

          if (orderTypeCombo.getSelectedIndex() == -1) {
            setOrderType(0);
          }
        }

      } finally {
        ignoreOrderTypeChanged = false;
      }

      // This runs after suppression is lifted so the spinner's enabled state matches the
      // selection. setOrderType has already updated lastOrderType, so this call alone does not arm
      // the default.
      orderTypeChanged();
    }

    private List<OEFieldOrderType> getLegOrderTypeList(AlgoDestination algoDest, AlgoStrategy algoStrategy) {
      List<OEFieldOrderType> orderTypeList = new ArrayList<OEFieldOrderType>();

      orderTypeList.add(new OEFieldOrderType(0));
      orderTypeList.add(new OEFieldOrderType(1));
      return orderTypeList;
    }
  }

  /**
   * The text is padded with a space on each side.
   */
  private class InsetLabel extends JLabel {
    InsetLabel(String text) {
      setText(" " + text + " ");
    }
  }

  private class BasketInfo extends AlgoFields {
    private JPanel algoPanel = null;

    public BasketInfo() {
      super(-1);
      algoPanel = new JPanel(new BorderLayout());
      algoPanel.add(new JLabel(" "), BorderLayout.CENTER);
      algoPanel.setBorder(ViewDefaults.getTitleBorder("Additional Trading Parameters", SwingConstants.LEFT));
    }

    /**
     * This swaps the panel content between the view's algo panel, placed inside a FormLayout with
     * 2dlu margins, and a blank placeholder when the view is null.
     */
    @Override
    public void createFields(List<String> fieldNames, MonitoredPair mPair, AlgoStrategyViewPairsXml view) {
      super.createFields(fieldNames, mPair, view);

      if (view != null) {
        JPanel panel = view.getAlgoPanel();

        algoPanel.removeAll();
        algoPanel.setLayout(new FormLayout("2dlu, fill:default:grow, 2dlu", "2dlu, fill:default:grow, 5dlu"));
        algoPanel.add(panel, cell.xy(2, 2));

      } else {
        algoPanel.removeAll();
        algoPanel.setLayout(new BorderLayout());
        algoPanel.add(new JLabel(" "), BorderLayout.CENTER);
      }
    }

    public void updateStateForTicketType() {
    }

    public void loadFromOrderData(PairsOrderData orderData) {
    }

    public boolean saveToOrderData(PairsOrderData orderData, List<String> errors) {
      boolean isValid = true;

      return isValid;
    }
  }
}
