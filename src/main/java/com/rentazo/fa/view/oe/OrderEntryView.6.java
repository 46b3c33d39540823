package com.rentazo.fa.view.oe;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.chart.OrderEntryViewLayerUI;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.StringOut;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
        OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener,
        HasExampleImportTemplate, RESTExampleImportTemplate
{

   private final CellConstraints cell = new CellConstraints();
   /*************************************************
    * for component placement
    *************************************************/
   protected String COMP_ROW_SPEC = "fill:p";
   /*************************************************
    * Label fields
    *************************************************/
   protected final JLabel jlSymbol = new LAFFocusLabel(OrderEntryStrings.SYMBOL_STRING);
   protected final JLabel jlSize = new LAFFocusLabel(OrderEntryStrings.SIZE_STRING);
   protected final JLabel jlLeaves = new LAFFocusLabel(
         OrderEntryStrings.resourceHandler.getString("account.view.short.label.leaves"));
   protected final JLabel jlOrderType = new LAFFocusLabel(OrderEntryStrings.ORDER_STRING);
   protected final JLabel jlLimitPrice = new LAFFocusLabel(OrderEntryStrings.PRICE_STRING);
   protected final JLabel jlLimitPriceBuy = new LAFFocusLabel("Buy Limit");
   protected final JLabel jlLimitPriceSell = new LAFFocusLabel("Sell Limit");
   protected final JLabel jlStopPrice = new LAFFocusLabel(OrderEntryStrings.STOP_TITLE_STRING);
   protected final JLabel jlDestination = new LAFFocusLabel(OrderEntryStrings.DEST_STRING);
   protected final JLabel jlSubDestination = new LAFFocusLabel(OrderEntryStrings.BROKER_STRATEGY_STRING);
   /*************************************************
    * Panel Fields
    *************************************************/
   protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);
   protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
   protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
   protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();
   protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin
         .createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);

   protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin
         .createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
   protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin
         .createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
   protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin
         .createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
   protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin
         .createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
   // combines the size and leaves fields
   protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
   protected final JTextField customText1 = new JTextField();
   /*************************************************
    * expanded panel fields
    *************************************************/
   protected final LAFFocusCheckBox jcbDiscrQty = new LAFFocusCheckBox(OrderEntryStrings.DISCR_QTY_STRING);
   protected final LAFFocusCheckBox jcbDiscrOffset = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_OFFSET_STRING);
   protected final JLabel jlDisplayRange = new LAFFocusLabel(OrderEntryStrings.DISPLAY_RANGE_STRING);
   protected final JLabel jlPriority = new LAFFocusLabel(OrderEntryStrings.PRIORITY_STRING);
   protected final SizeIncrementEditor jtfDiscrQty = new SizeIncrementEditor(5);
   protected final PriceIncrementEditor jtfDiscrOffset = new PriceIncrementEditor(false, 5);
   protected final SizeIncrementEditor jtfDisplayRange = new SizeIncrementEditor(5);
   protected final JComboBox jcbNewPriority = new JComboBox<>(priorityList);
   protected final LAFFocusCheckBox jcbPrefMM = new LAFFocusCheckBox(OrderEntryStrings.PREF_MM_STRING);
   protected final JLabel jlDisplayPrice = new LAFFocusLabel(OrderEntryStrings.DISPLAY_PRICE_STRING);
   protected final JLabel jlSessions = new LAFFocusLabel(OrderEntryStrings.SESSION_STRING);
   protected final JTextField jtfPrefMM = new JTextField();
   protected final PriceIncrementEditor jtfDisplayPrice = new PriceIncrementEditor(false, 6);
   protected final JTextField jtfSessions = new JTextField();
   // bottom row components, same as in quick ticket
   protected final JToggleButton jtbAccountType = new NColoredToggleButton();
   protected final JToggleButton jtbPart = new NColoredToggleButton();
   protected final JCheckBox jcbSolicited = new JCheckBox(OrderEntryStrings.SOLICITED_STRING);
   protected final JCheckBox jcbProactive = new JCheckBox(OrderEntryStrings.PROACTIVE_STRING);
   private JPanel ticketTopPanel = null;
   private OrderEntryViewLayerUI layerUI;

   private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);

   protected JPanel layoutExpandPanelStandard() {
      int checkBoxHeight = getCheckBoxHeight();
      // top row of the expanded panel
      JPanel jpExpandedFieldsTop = new JPanel(new FormLayout("d:grow, d:grow, d:grow",
            "1dlu, fill:[" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC));
      // The display-range label shares cell (1,2) with the discretionary-quantity checkbox, and
      // row 4 repeats this pairing for their editors. FormLayout draws both components in the same
      // cell, so only one of each pair should be visible at a time.
      jpExpandedFieldsTop.add(jcbDiscrQty, cell.xy(1, 2));
      jpExpandedFieldsTop.add(jlDisplayRange, cell.xy(1, 2));
      jpExpandedFieldsTop.add(jcbDiscrOffset, cell.xy(2, 2));
      jpExpandedFieldsTop.add(jlPriority, cell.xy(3, 2));
      jpExpandedFieldsTop.add(jtfDiscrQty, cell.xy(1, 4));
      jpExpandedFieldsTop.add(jtfDisplayRange, cell.xy(1, 4));
      jpExpandedFieldsTop.add(jtfDiscrOffset, cell.xy(2, 4));
      jpExpandedFieldsTop.add(jcbNewPriority, cell.xy(3, 4));

      // add center components
      JPanel jpExpandedFieldsCenter = new JPanel(new FormLayout("d:grow, d:grow, d:grow",
            "3dlu, fill:[" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC + ", 2px"));

      jpExpandedFieldsCenter.add(jcbPrefMM, cell.xy(1, 2));
      jpExpandedFieldsCenter.add(jlDisplayPrice, cell.xy(2, 2));
      jpExpandedFieldsCenter.add(jlSessions, cell.xy(3, 2));
      jpExpandedFieldsCenter.add(jtfPrefMM, cell.xy(1, 4));
      jpExpandedFieldsCenter.add(jtfDisplayPrice, cell.xy(2, 4));
      jpExpandedFieldsCenter.add(jtfSessions, cell.xy(3, 4));


      // Bottom row, same as in quick ticket
      LAFButtonbarPanel jpExpandedFieldsBottom = new LAFButtonbarPanel();
      // The account type and participation buttons get at least 50px and 40px, or their default
      // width if larger, and then share extra space with the checkbox columns.
      jpExpandedFieldsBottom.setLayout(new FormLayout("5px, [50px,d]:grow, [40px,d]:grow, 2dlu, d:grow, 2dlu, d:grow, 5px",
            "2px, pref, 2px"));
      jpExpandedFieldsBottom.add(jtbAccountType, cell.xy(2, 2));
      jpExpandedFieldsBottom.add(jtbPart, cell.xy(3, 2));
      jpExpandedFieldsBottom.add(jcbSolicited, cell.xy(5, 2));
      jpExpandedFieldsBottom.add(jcbProactive, cell.xy(7, 2));

      JPanel vlinePanel = new JPanel();
      vlinePanel.setLayout(null);
      vlinePanel.setBackground(Color.GRAY);
      // Column 1 is a 2px strip spanning all five rows. The empty, null-layout gray vlinePanel
      // fills it and draws a vertical rule down the left edge. The bottom bar spans columns 2-4,
      // so it runs under the 5px gap as well.
      JPanel panel = new JPanel(new FormLayout("2px, 5px, fill:default:grow, 5px", "pref, 1px, fill:pref:grow, 5dlu, pref"));
      panel.add(vlinePanel, cell.xywh(1, 1, 1, 5));
      panel.add(jpExpandedFieldsTop, cell.xy(3, 1));
      panel.add(jpExpandedFieldsCenter, cell.xy(3, 3));
      panel.add(jpExpandedFieldsBottom, cell.xyw(2, 5, 3));
      panel.setVisible(false); // defaults to closed position
      return panel;
   }

   /**
    * The simple variant has no expanded fields. It returns an empty, hidden panel so callers still
    * have a panel to show or hide.
    */
   protected JPanel layoutExpandPanelSimple() {
      JPanel panel0 = new JPanel(new FormLayout("fill:default:grow", "fill:pref:grow"));
      panel0.setVisible(false); // defaults to closed position
      return panel0;
   }

   // pretrade classes

   protected void showPretradeAlert() {
      // layerUI is null until initGUI runs, so calling this earlier throws NullPointerException.
      layerUI.showPretradeAlert();
   }

   private void initGUI() {
      // Components are added and laid out under the AWT tree lock, the same lock Swing holds while
      // validating the component hierarchy.
      synchronized (getTreeLock()) {
         super.initUrgencyFields();
         if (urgencyComboBox != null) {
            urgencyComboBox.addActionListener(e -> {
               if (!isUrgencySupported()) {
                  // Urgency changes have no effect on the order type where urgency isn't supported
                  return;
               }
               // The display-as-market flag is read before and after the urgency handler runs,
               // because the handler may switch the order type. The alert is raised only when that
               // flag flips and an order type exists both before and after.
               OEFieldOrderType otypeBefore = getOrderType();
               boolean displayAsMarketBefore = (otypeBefore != null && OEFieldOrderType.isDisplayAsMKT(otypeBefore.getInteger()));
               handleUrgencySelectedAction();
               OEFieldOrderType otypeNow = getOrderType();
               boolean displayAsMarketNow = (otypeNow != null && OEFieldOrderType.isDisplayAsMKT(otypeNow.getInteger()));
               if (otypeBefore != null && otypeNow != null && displayAsMarketBefore != displayAsMarketNow) {
                  String msg = "Order Type and Price updated due to the Urgency selection";
                  // Only the first limit price field in use gets the alert, checked in this order:
                  // single, then buy, then sell.
                  if (isLimitPriceFieldUsed()) {
                     jtfLimitPrice.showPriceSetToDefaultAlert(msg);
                  } else if (isBuyLimitPriceFieldUsed()) {
                     jtfLimitPriceBuy.showPriceSetToDefaultAlert(msg);
                  } else if (isSellLimitPriceFieldUsed()) {
                     jtfLimitPriceSell.showPriceSetToDefaultAlert(msg);
                  }
                  StringOut.println(msg);
               }
            });
         }

         initComponents();

         // The toolbar must exist before the symbol field is given it and its link button below.
         addToolBar();

         ticketTopPanel = layoutTicket();
         jtfSymbol.setToolBar(toolBar);
         jtfSymbol.setLinkButton(toolBar.getLinkButton());
         setLinkage();

         layerUI = new OrderEntryViewLayerUI(this);
         JLayer<JPanel> layer = new JLayer<>(ticketTopPanel, layerUI);
         // Three stacked rows: the collapsible ticket wrapped in the pretrade layer, the algo
         // parameter panel, and the DR panel.
         setLayout(new FormLayout("fill:default:grow", "pref, pref, pref"));
         add(new NCollapsiblePanel(layer), cell.xy(1, 1));
         add(algoStrategyParametersPanel, cell.xy(1, 2));

         // Note add drinstance to the OEView
         add(getDRInstance().getDRPanel(), cell.xy(1, 3));
         initFont(getCurrentFont());
      }
   }

   /**
    * Hook for subclasses, called from initGUI after the top panel and toolbar are wired. It does
    * nothing by default.
    */
   protected void setLinkage() {
   }

   public void init() {
      // The view type, split-button flag and custom ticket key are recorded on these defaults,
      // which updateDefaults applies at the end of init.
      OrderEntryDefaults defaults = OESettingsData.getClonedDefaults();
      defaults.setFont(getCurrentFont());
      defaults.setProperty(null, "oe.view.viewType", this.viewMorph.toString());
      defaults.setProperty(null, "oe.view.splitbutton", Boolean.toString(this.bSplitButtons));
      // The custom ticket key is stored only for STANDARD_CUSTOM views that have a custom ticket.
      if (OEView.OEViewMorph.STANDARD_CUSTOM.equals(viewMorph) && this.customTicket != null) {
         defaults.setProperty(null, "oe.view.customTicketKey", this.customTicket.getTicketKey());
      }
      initGUI();
      jtfSymbol.setFireOnLostFocus(true);
      jtfSymbol.setSelectAllOnFocusGained(true);
      // Session input is capped at 15 characters.
      jtfSessions.setDocument(new LimitedLengthDocument(15));
      // A prototype value sets each combo's preferred width from the sample string instead of from
      // its items, so long entries do not widen the ticket.
      jcbOrderType.setPrototypeDisplayValue("XXXXXXX");
      jcbSubDestination.setPrototypeDisplayValue("XXXXXXXXX");
      jcbPegging.setPrototypeDisplayValue("XXXXXXX");
      jcbExpire.setPrototypeDisplayValue("XXXXXX");
      jcbSettleCcy.setPrototypeDisplayValue("XXXXXXXXXXX");
      jcbSettleType.setPrototypeDisplayValue("XXXXXX");


      // Label-for links let a label's mnemonic move focus to its field and expose the pairing to
      // accessibility tools.
      jlSymbol.setLabelFor(jtfSymbol);
      jlSize.setLabelFor(jtfSize);
      jlLeaves.setLabelFor(sizeLeavesFields.jtfLeaves);
      jlDestination.setLabelFor(jcbDestination);
      jlSubDestination.setLabelFor(jcbSubDestination);
      jlOrderType.setLabelFor(jcbOrderType);
      jlLimitPrice.setLabelFor(jtfLimitPrice);
      jlLimitPriceBuy.setLabelFor(jtfLimitPriceBuy);
      jlLimitPriceSell.setLabelFor(jtfLimitPriceSell);
      jlStopPrice.setLabelFor(jtfStopPrice);
      jlLast.setLabelFor(jbLast);
      jlBid.setLabelFor(jbBid);
      jlAsk.setLabelFor(jbAsk);
      jlPegging.setLabelFor(jcbPegging);
      jlPegOffset.setLabelFor(jtfPegOffset);
      jcbReserve.setLabelFor(jtfReserve);
      jlMinFill.setLabelFor(jtfMinFill);
      jlExpire.setLabelFor(jcbExpire);
      jcbDiscrQty.setLabelFor(jtfDiscrQty);
      jcbDiscrOffset.setLabelFor(jtfDiscrOffset);
      jlDisplayPrice.setLabelFor(jtfDisplayPrice);
      jlDisplayRange.setLabelFor(jtfDisplayRange);
      jlPriority.setLabelFor(jcbNewPriority);
      jlSessions.setLabelFor(jtfSessions);
      // component names
      jtfSymbol.setName("ticket.oe.field.symbol");
      jtfSize.setName("field.size");
      jcbDestination.setName("field.destination");
      jcbSubDestination.setName("field.sub.destination");
      jcbOrderType.setName("field.order.type");
      jtfLimitPrice.setName("field.limit.price");
      jtfLimitPriceBuy.setName("field.buy.limit.price");
      jtfLimitPriceSell.setName("field.sell.limit.price");
      jtfStopPrice.setName("field.stop.price");
      jcbPegging.setName("field.pegging");
      jtfPegOffset.setName("field.peg.offset");
      jcbReserve.setName("checkbox.reserve");
      jtfReserve.setName("field.reserve");
      jtfMinFill.setName("field.min.fill");
      jcbExpire.setName("field.expire");


      jcbDiscrQty.setName("checkbox.disc.qty");
      jtfDiscrQty.setName("field.disc.qty");
      jtfDisplayRange.setName("field.display.name");
      jcbDiscrOffset.setName("checkbox.disc.offset");
      jtfDiscrOffset.setName("field.display.offset");
      jcbNewPriority.setName("field.priority");
      jcbPrefMM.setName("checkbox.pref.mm");
      jtfPrefMM.setName("field.pref.mm");
      jtfDisplayPrice.setName("field.display.price");
      jtfSessions.setName("field.sessions");
      // bottom row components, same as in quick ticket
      jtbAccountType.setName("button.account.type");
      jtbPart.setName("button.part");
      jcbProactive.setName("checkbox.proactive");
      jcbSolicited.setName("checkbox.solicited");
      jcbHeld.setName("checkbox.held");
      jcbTradeType.setName("combobox.trade.type");
      jbSend.setName("button.send");
      jbClear.setName("button.clear");

      memoTextField.setName("field.memo.text");
      customText1.setName("field.custom.text1");
      customText2.setName("field.custom.text2");
      customText3.setName("field.custom.text3");
      subAccountCombo.setName("field.combobox.subAccount");


      // fix maximum number of rows
      jcbOrderType.setMaximumRowCount(15);
      jcbSubDestination.setMaximumRowCount(15);



      // sync widths
      initLabelMinimumSize(jlOrderType);
      initLabelMinimumSize(jlLimitPrice);
      initLabelMinimumSize(jlLimitPriceBuy);
      initLabelMinimumSize(jlLimitPriceSell);
      initLabelMinimumSize(jlStopPrice);
      initLabelMinimumSize(jlDestination);
      initLabelMinimumSize(jlSubDestination);
      initLabelMinimumSize(jlPegging);
      initLabelMinimumSize(jlPegOffset);
      initLabelMinimumSize(jlMinFill);
      initLabelMinimumSize(jlExpire);
      initCompMinimumSize(jcbReserve, 60);

      initComboMinimumSize(jcbOrderType);
      initComboMinimumSize(jcbDestination);
      initComboMinimumSize(jcbSubDestination);
      initComboMinimumSize(jcbPegging);
      initComboMinimumSize(jcbExpire);
      initSpinnerMinimumSize(jtfSize);
      sizeLeavesFields.init();
      initSpinnerMinimumSize(jtfLimitPrice);
      initSpinnerMinimumSize(jtfLimitPriceBuy);
      initSpinnerMinimumSize(jtfLimitPriceSell);
      initSpinnerMinimumSize(jtfStopPrice);
      initSpinnerMinimumSize(jtfDisplayPrice);
      initSpinnerMinimumSize(jtfPegOffset);
      initSpinnerMinimumSize(jtfDiscrOffset);
      initSpinnerMinimumSize(jtfMinFill);
      initSpinnerMinimumSize(jtfDiscrQty);
      initSpinnerMinimumSize(jtfReserve);

      initSpinnerMinimumSize(jtfDisplayRange);

      jtfMinFill.setColumns(5);


      // Pref MM field is enabled only while its checkbox is selected
      jtfPrefMM.setEnabled(jcbPrefMM.isSelected());
      jcbPrefMM.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jtfPrefMM.setEnabled(jcbPrefMM.isSelected());
         }
      });
      // Defaults are applied last, after every component is named, sized and wired.
      updateDefaults(defaults, false);

   }

   @Override
   public void setAccount(OEMessageAccount account) {
      // A null account is ignored; the title, account type, short-locate fields and sub-accounts
      // keep their previous values.
      if (account != null) {
         // Change orders take the account through setChangeOrderAccount, and new orders through
         // setAccountInfo.
         if (isChangeOrder) {
            super.setChangeOrderAccount(account);
         } else {
            super.setAccountInfo(account);
         }

         setTitle();
         setAccountType();

         shortLocateFields.setAccount(account);
         // The sub-account combo is repopulated before setAcctDefaultSubAccount runs.
         populateSubAccountCombo();
         setAcctDefaultSubAccount();
      }
   }

}
