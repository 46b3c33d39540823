package com.rentazo.fa.view.oe;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The OrderEntryView has panels for entry of the order fields and send
 * buttons related to orders.
 */
public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate {

  protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);
  protected SymbolDescField symbolDescLabel = new SymbolDescField();
  /**
   * This stays null until initRowOne creates it.
   */
  protected SizeButtonGrid sizeButtonGrid = null;

  protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
  protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
  protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();
  protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);//Size editor
  protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);//Limit price editor
  protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);//Limit price editor
  protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);//Limit price editor
  protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);//Stop price editor
  protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();//Size and Leaves are combined in one component
  protected final LAFFocusCheckBox jcbReserve = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);
  protected final PriceButton jbLast = new PriceButton(" ", "price.button.last");//Button that sets the limit price to LAST
  protected final PriceButton jbBid = new PriceButton(" ", "price.button.bid");//Button that sets the limit price to BID
  protected final PriceButton jbAsk = new PriceButton(" ", "price.button.ask");//Button that sets the limit price to ASK
  protected final JComboBox jcbPegging = new JComboBox();
  protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor(false, 4);//Peg offset editor
  protected final OETermComboBox jcbExpire = new OETermComboBox(this);

  private final List<JButton> tradeTypeButtons = new ArrayList<JButton>();
  protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();
  private final JLabel memoLabel = new LAFFocusLabel(MEMO_LABEL);
  private final JLabel customText1Label = new LAFFocusLabel("Custom Text 1");
  private final JLabel customText2Label = new LAFFocusLabel("Custom Text 2");
  private final JLabel customText3Label = new LAFFocusLabel("Custom Text 3");
  private final JLabel subAccountLabel = new LAFFocusLabel(SUB_ACCOUNT);
  protected final JTextField memoTextField = new JTextField();
  protected final JTextField customText1 = new JTextField();
  protected final JTextField customText2 = new JTextField();
  protected final JTextField customText3 = new JTextField();
  protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

  protected HeldCheckBox jcbHeld = new HeldCheckBox();

  protected ShortLocateFields shortLocateFields = new ShortLocateFields();

  protected NotionalValueField notionalValueField = new NotionalValueField(this);

  /* Buttons */
  private boolean showSellShort = true;//Show the Sell Short button by default
  /**
   * This is read once from the master user at construction. A later change to that setting does
   * not affect this view.
   */
  protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
  protected final OEViewMorph viewMorph;
  //custom ticket
  private OECustomTicket customTicket = null;
  private SubDestinationListener subDestinationListener = new SubDestinationListener();
  private OrderTypeActionListener orderTypeActionListener = new OrderTypeActionListener();

  class DestinationActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      Object obj = e.getSource();
      if (obj instanceof DestinationComboBox) {
        // Destination changes are processed only while listenToDestinationChanges is set, so
        // clearing the flag mutes selection changes.
        if (listenToDestinationChanges) {
          doDestinationChanged((DestinationComboBox) obj);
        }
      }
    }
  }


  protected void clearTicketAction() {

    // A JANESTREET ticket clears only its own fields. None of the resets below run for it.
    if (viewMorph == OEViewMorph.JANESTREET) {
      clearJaneStreetFields();
    } else {
      jtfSymbol.setText("");
      jtfSize.setValue(0.0);
      sizeLeavesFields.clearAllFields();
      notionalValueField.clear();
      jtfLimitPrice.setValue(0.0);
      jtfLimitPriceBuy.setValue(0.0);
      jtfLimitPriceSell.setValue(0.0);
      jtfStopPrice.setValue(0.0);
      // The destination is reset to the "none" entry, not to an empty selection.
      jcbDestination.setSelectedItem(OrderEntryStrings.NONE_STRING);
      // The price buttons are reset to 0.0 with a blank label, matching how they are constructed.
      jbLast.setPrice(0.0, " ");
      jbBid.setPrice(0.0, " ");
      jbAsk.setPrice(0.0, " ");
      jcbHeld.setHeld(false);
      clearRefId();


      // This applies only to STANDARD_CUSTOM tickets.
      if (OEViewMorph.STANDARD_CUSTOM == viewMorph) {
        // The trade type is cleared only when a custom ticket exists, its layout uses the trade
        // type combo, and its on-send options ask for it. Index -1 leaves the combo with no
        // selection.
        if (customTicket != null && isLayoutFieldUsed("field.tradeType.combo")) {
          final OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
          if (onSend.isClearTradeTypeOnSend()) {
            jcbTradeType.setSelectedIndex(-1);
          }
        }
      }

      customText1.setText("");
      customText2.setText("");
      customText3.setText("");
      memoTextField.setText("");

      // Index -1 leaves the sub-account combo with no selection.
      subAccountCombo.setSelectedIndex(-1);

      updateSpecialHandlingInstructions(null, true);
      updateSideButtons();

      shortLocateFields.reset(true);
    }
  }


  protected void initComponents() {
    /*
     * Create buttons panel
     */
    initButtonsPanel();
    initRowOne();
    initRowTwo();
    initExpandPanel();

    // Memo text is bounded to 120 characters, and custom texts 1 to 3 to 31, 31 and 127.
    // setColumns only sets the preferred width, not the length limit.
    memoTextField.setDocument(new LimitedLengthDocument(120));
    memoTextField.setColumns(10);
    customText1.setDocument(new LimitedLengthDocument(31));
    customText1.setColumns(10);
    customText2.setDocument(new LimitedLengthDocument(31));
    customText2.setColumns(10);
    customText3.setDocument(new LimitedLengthDocument(127));
    customText3.setColumns(10);

    // The prototype value sizes the combo to eleven characters instead of measuring every item.
    subAccountCombo.setPrototypeDisplayValue("XXXXXXXXXXX");

    // setLabelFor ties each label to its field, so the label's mnemonic moves focus to that field.
    memoLabel.setLabelFor(memoTextField);
    customText1Label.setLabelFor(customText1);
    customText2Label.setLabelFor(customText2);
    customText3Label.setLabelFor(customText3);
    subAccountLabel.setLabelFor(subAccountCombo);
  }

  protected void initRowOne() {
    //Add symbol text field change listener (this is to process valid/invalid symbols)
    jtfSymbol.addSymbolTextFieldChangedListener(this);

    symbolDescLabel.setText("(symbol description)");

    // Grid clicks update jtfSize using the current symbol data, then return focus to the size
    // spinner.
    sizeButtonGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.STOCK) {
      @Override
      public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode, IntegerOrStringWrapper quantity, boolean isRightClick) {
        super.updateSizeSpinnerValue(jtfSize, isClearButton, isReplaceSizeClickMode, quantity, isRightClick, getSymbolData());
        jtfSize.requestFocusInWindow();
      }
    };
    sizeButtonGrid.setGridSize(2, 3);
    sizeButtonGrid.setQuantityValues(SizeButtonGrid.defaultQuantitiesStock);

    //Add change listener to the size field
    jtfSize.addDocumentListener(new SizeDocListener());

    jtfLimitPrice.setLenientParse(false);
    jtfLimitPriceBuy.setLenientParse(false);
    jtfLimitPriceSell.setLenientParse(false);
    jtfStopPrice.setLenientParse(false);

    jtfLimitPrice.setAllowEditOnMarket();

    jtfLimitPriceBuy.setIsBuyLimitPriceField();
    jtfLimitPriceSell.setIsSellLimitPriceField();

    // notify plugins when a limit price spinner value is incremented/decremented
    jtfLimitPrice.addIncrementActionListener(new LimitPriceIncrementActionListener(jtfLimitPrice));
    jtfLimitPriceBuy.addIncrementActionListener(new LimitPriceIncrementActionListener(jtfLimitPriceBuy));
    jtfLimitPriceSell.addIncrementActionListener(new LimitPriceIncrementActionListener(jtfLimitPriceSell));

    if (jtfLimitPrice.isAllowEditOnMarket()) {
      jtfLimitPrice.addLimitPriceOrderTypeChanged(new LimitPriceOrderTypeChangedListener(jtfLimitPrice));
    }

    jcbOrderType.addActionListener(orderTypeActionListener);

    jcbDestination.addActionListener(new DestinationActionListener());
    // Boolean.getBoolean reads a system property. It is true only when "useAutoCompleteDestField"
    // is set to "true", ignoring case. It is false when unset or set to anything else.
    if (Boolean.getBoolean("useAutoCompleteDestField")) {
      jcbDestination.setAutoCompleteEnabled(true);
    }
    jcbSubDestination.addActionListener(subDestinationListener);

    // The destination combo starts disabled.
    jcbDestination.setEnabled(false);

    jcbHeld.setHeld(false);
  }

  private class LimitPriceIncrementActionListener implements IncrementActionListener {
    private SpinnerSkin.StyledPriceSpinner spinner = null;

    public LimitPriceIncrementActionListener(SpinnerSkin.StyledPriceSpinner spinner) {
      this.spinner = spinner;
    }

    @Override
    public void incrementActionPerformed(IncrementEvent e) {
      // Only "valueChanged" increments are forwarded, and only while this view is visible.
      if (e.getActionCommand().equals("valueChanged") && isVisible()) {
        AutoPluginActionEvent event = getPriceChangedPluginEvent(this.spinner);
        if (event != null && event.getCustomData() instanceof Double) {
          double priceDouble = ((Double) event.getCustomData()).doubleValue();
          if (priceDouble != 0) {
            setNeedsLimitPrice(false);
          }
        }
        // Plugins are notified even when event is null. The limit-price flag is only cleared for a
        // non-zero Double price, so a price of exactly 0 leaves it set.
        notifyPlugins(OrderEntryView.this, event);
      }
    }
  }

  protected void initRowTwo() {

    //Reserve field
    initCheckBox(jcbReserve);

    //Eliminate the minimum value on the pegged offset field
    jtfPegOffset.setMinimum(-1.7976931348623157E308);

    //Add pegged change listeners to the reserve, pegging, and pegOffset text fields
    jcbReserve.addActionListener(new ReserveActionListener());
    //Add price listener to last, bid and ask buttons
    if (!noMarketData) {
      // The price buttons get listeners only when market data is enabled. Without market data,
      // clicking them does nothing here.
      jbLast.addActionListener(new PriceActionListener());
      jbBid.addActionListener(new PriceActionListener());
      jbAsk.addActionListener(new PriceActionListener());
    }
    jcbPegging.addActionListener(new PeggingActionListener());
    jtfPegOffset.addDocumentListener(new PegOffsetDocListener());

    //Add term change listener
    jcbExpire.addActionListener(new TermComboActionListener());
  }


  protected void initButtonsPanel() {
    //Create cancel buttons
    initCancelButtons();
    Insets buttonMargin = new Insets(1, 2, 1, 3);

    //Add buttons to the Trade Type button list
    tradeTypeButtons.add(jbBuy);
    tradeTypeButtons.add(jbSell);
    tradeTypeButtons.add(jbSellShort);
    tradeTypeButtons.add(jbSSX);
    tradeTypeButtons.add(jbBuyCover);

    jbBuy.setMargin(buttonMargin);
    jbSell.setMargin(buttonMargin);
    jbSellShort.setMargin(buttonMargin);
    jbSSX.setMargin(buttonMargin);
    jbBuyCover.setMargin(buttonMargin);

    tradeTypeToggleButtons.add(buyToggle);
    tradeTypeToggleButtons.add(sellToggle);
    tradeTypeToggleButtons.add(shortToggle);
    tradeTypeToggleButtons.add(buyCoverToggle);
    for (TradeTypeToggleButton button : tradeTypeToggleButtons) {
      tradeTypeToggleButtonGroup.add(button);
    }

    // Buy is the default trade type toggle.
    buyToggle.setSelected(true);
    buyToggle.setMargin(buttonMargin);
    sellToggle.setMargin(buttonMargin);
    shortToggle.setMargin(buttonMargin);
    buyCoverToggle.setMargin(buttonMargin);


    buySidesToggle.setSide(1);
    sellSidesToggle.setSide(2);
    buySidesToggle.setSelected(true);
    sellSidesToggle.setSelected(false);
    buySidesToggle.setMargin(buttonMargin);
    sellSidesToggle.setMargin(buttonMargin);
    // Each side toggle is given the other as its opposite.
    buySidesToggle.setOppositeSidesButton(sellSidesToggle);
    sellSidesToggle.setOppositeSidesButton(buySidesToggle);


    sidePlusPriceButtons.add(buyAskButton);
    sidePlusPriceButtons.add(buyBidButton);
    sidePlusPriceButtons.add(buyMktButton);
    sidePlusPriceButtons.add(sellAskButton);
    sidePlusPriceButtons.add(sellBidButton);
    sidePlusPriceButtons.add(sellMktButton);
    sidePlusPriceButtons.add(bcoverAskButton);
    sidePlusPriceButtons.add(bcoverBidButton);
    sidePlusPriceButtons.add(bcoverMktButton);
    sidePlusPriceButtons.add(shortAskButton);
    sidePlusPriceButtons.add(shortBidButton);
    sidePlusPriceButtons.add(shortMktButton);

    updateOrderButtonColors();

    //Check to see if there a side visibility map
    if (visibleButtonMap != null) {
      // Each visibility key is applied only when present, and an absent key keeps the default. The
      // text is parsed with Boolean.valueOf, so any value other than "true" (ignoring case) hides
      // the button.
      String showButton = visibleButtonMap.get("oe.view.showBuy");
      if (showButton != null) {
        jbBuy.setVisible(Boolean.valueOf(showButton));
      }

      showButton = visibleButtonMap.get("oe.view.showSell");
      jbSell.setVisible(Boolean.valueOf(showButton));

      showButton = visibleButtonMap.get("oe.view.showSellShort");
      if (showButton != null) {
        jbSellShort.setVisible(Boolean.valueOf(showButton));
        // showSellShort keeps its default of true unless the map supplies this key.
        showSellShort = Boolean.valueOf(showButton);
      }

      showButton = visibleButtonMap.get("oe.view.showSSX");
      if (showButton != null) {
        jbSSX.setVisible(Boolean.valueOf(showButton));
        showSSX = Boolean.valueOf(showButton);
      }

      showButton = visibleButtonMap.get("oe.view.buyCover");
      if (showButton != null) {
        jbBuyCover.setVisible(Boolean.valueOf(showButton));
        showBuyCover = Boolean.valueOf(showButton);
      }

      showButton = visibleButtonMap.get("oe.view.showCancelLast");
      if (showButton != null) {
        jbCancelLast.setVisible(Boolean.valueOf(showButton));
      }

      showButton = visibleButtonMap.get("oe.view.showCancelSymbol");
      if (showButton != null) {
        jbCancelSymbol.setVisible(Boolean.valueOf(showButton));
      }

      showButton = visibleButtonMap.get("oe.view.showCancelAll");
      if (showButton != null) {
        jbCancelAll.setVisible(Boolean.valueOf(showButton));
      }
    }

    //Add these after setting the user defs
    jbBuyCover.addActionListener(tradeAL);
    jbSell.addActionListener(tradeAL);
    jbBuy.addActionListener(tradeAL);
    jbSellShort.addActionListener(tradeAL);
    jbSSX.addActionListener(tradeAL);

    jbClear.setMargin(buttonMargin);
    jbSend.setMargin(buttonMargin);

    //Set the trade type combo prototype to show the longest value
    jcbTradeType.setPrototypeDisplayValue();
    // Every TradeType is offered in the combo after its prototype width is set.
    jcbTradeType.showTradeTypes(EnumSet.allOf(TradeType.class), false);


    buySidesToggle.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // The call is queued with invokeLater, so it runs after this action event has finished
        // dispatching and not inside the toggle's own listener call.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            selectedTradeTypeChanged(buySidesToggle, true);
          }
        });
      }
    });

    sellSidesToggle.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            // This runs from the sell-side toggle but passes buySidesToggle, the same argument as
            // the buy-side listener.
            selectedTradeTypeChanged(buySidesToggle, true);
          }
        });
      }
    });

    /**
     * Add action listener to clear the ticket
     */
    jbClear.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The symbol is cleared here because clearTicketAction leaves jtfSymbol untouched in the
        // JANESTREET branch.
        jtfSymbol.setText("");
        clearTicketAction();
        clickTradingFocusComponent = null;
        setInitialFocus();

        notifyPlugins(OrderEntryView.this, new AutoPluginActionEvent(jtfSymbol, 11, null));
      }
    });
    /**
     * Add action listener to send a trade transaction
     */
    jbSend.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        TradeType selectedTradeType = getSelectedTradeType();
        // The send uses whichever trade type is currently selected, converted to its int value.
        resetFocusDoOrder(new DoOrderParams(selectedTradeType.getValue().intValue()), false);
      }
    });
  }

  protected JPanel layoutTicket() {

    //if this is a custom ticket then layout the custom ticket and return
    if (viewMorph == OrderEntryView.OEViewMorph.STANDARD_CUSTOM) {
      return layoutCustomTicket();
    }
    JPanel topRowPanel = layoutRowOne();
    JPanel bottomRowPanel = layoutRowTwo();
    JPanel buttonsPanel = layoutButtonsPanel();
    // jpExpandedFields is assigned here as a field and placed EAST of the fields panel below.
    jpExpandedFields = layoutExpandPanel();

    // The columns are a 5px margin, a growing content column and a 5px margin. The rows are row
    // one, a 1px gap, row two, the adjusted target field, a 5dlu gap and the growing buttons row.
    JPanel jpFieldsPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "pref, 1px, pref, pref, 5dlu, fill:pref:grow")) {
      @Override
      public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        if (isViewMore() && isOEMontage() && !isDockingLayout() && dim.width > 200) {
          dim.width = 200;
        }
        return dim;
      }

      @Override
      public Dimension getMinimumSize() {
        Dimension dim = super.getMinimumSize();
        // The minimum width is always capped at 200. The preferred width is capped only in the
        // view-more montage case outside a docking layout. For example, a preferred width of 260
        // becomes 200 there and stays 260 elsewhere.
        if (dim.width > 200) {
          dim.width = 200;
        }
        return dim;
      }
    };

    jpFieldsPanel.add(topRowPanel, cell.xy(2, 1));
    jpFieldsPanel.add(bottomRowPanel, cell.xy(2, 3));
    jpFieldsPanel.add(adjTargetField, cell.xy(2, 4));
    // The buttons row spans all three columns, margins included, so it is wider than the field
    // rows.
    jpFieldsPanel.add(new NCollapsiblePanel(buttonsPanel), cell.xyw(1, 6, 3));

    JPanel topPanel = new JPanel(new BorderLayout(0, 0));
    topPanel.add(jpFieldsPanel, BorderLayout.CENTER);
    topPanel.add(jpExpandedFields, BorderLayout.EAST);
    return topPanel;
  }

  /**
   * Layout the controls on row 1 of the ticket
   */
  protected JPanel layoutRowOne() {
    JPanel panel = null;
    // JANESTREET and any unlisted morph share the Standard1 row layout. STANDARD_CUSTOM does not
    // reach here through layoutTicket.
    if (viewMorph == OEViewMorph.STANDARD) {
      panel = layoutRowOneStandard1();
    } else if (viewMorph == OEViewMorph.STANDARD_2) {
      panel = layoutRowOneStandard2();
    } else if (viewMorph == OEViewMorph.JANESTREET) {
      panel = layoutRowOneStandard1();
    } else if (viewMorph == OEViewMorph.SIMPLE) {
      panel = layoutRowOneSimple();
    } else {
      //default to the standard ticket
      panel = layoutRowOneStandard1();
    }
    return panel;
  }
}
