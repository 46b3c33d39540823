package com.rentazo.fa.view.oe.futures;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Map;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate, QuantityCalculatorListener, RESTExampleImportTemplate
{

  private enum LayoutStyle
  {
    RowLayoutTopLabels, RowLayoutLeadingLabels, ColumnLayoutLeftAlignLabels, ColumnLayoutRightAlignLabels
  }

  public enum ViewStyle
  {
    /**
     * The first value is the stored preference key. The second is the style name reported as the
     * order source ticket style.
     */
    STYLEA("styleA", "Style A"),
    STYLEB("styleB", "Style B"),
    STYLEC("styleC", "Style C"),
    CUSTOM("styleCustom", "Custom"),;

    private final String preferenceKey;
    private final String orderSourceTicketStyle;

    private ViewStyle(String preferenceKey, String orderSourceTicketStyle)
    {
      this.preferenceKey = preferenceKey;
      this.orderSourceTicketStyle = orderSourceTicketStyle;
    }

    public String getOrderSourceTicketStyle()
    {
      return orderSourceTicketStyle;
    }

    public String getPreferenceKey()
    {
      return preferenceKey;
    }

    /**
     * Matching ignores case. A null or unknown key returns null, not a default style.
     */
    public static ViewStyle lookupPreferenceKey(String prefKey)
    {
      if (prefKey != null)
      {
        for (ViewStyle item : values())
        {
          if (prefKey.equalsIgnoreCase(item.getPreferenceKey()))
          {
            return item;
          }
        }
      }
      return null;
    }
  }

  protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
  private final CellConstraints cell = new CellConstraints();
  protected OESymbolTextField symbolField = new OESymbolTextField();
  protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
  protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
  protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
  protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
  protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
  protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
  protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
  protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
  protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
  protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
  private final PriceButton bidPriceButton = new PriceButton(" ", true);
  private final PriceButton askPriceButton = new PriceButton(" ", true);
  protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
  protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);
  protected final NColoredButton buySellButton = new NColoredButton(BUY_STRING.toUpperCase())
  {
    @Override
    public void setFont(Font font)
    {
      // Each font set on the button is enlarged to 1.5 times its size and made bold, for example
      // 12 pt becomes 18 pt bold. This applies on every setFont call, including look-and-feel
      // updates.
      float newSize = (float)(font.getSize() * 1.5);
      final Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
      super.setFont(newFont);
    }
  };
  private final JPanel buySellCustomPanel = new JPanel();
  private final CreateTargetTicket createTargetField = new CreateTargetTicket(this);
  protected final OEView.ChangeOrderAdjTarget adjTargetField = new OEView.ChangeOrderAdjTarget(this);
  protected JPanel ticketButtonBar = null;
  protected QuantityCalculatorButton quantityCalcButton = new QuantityCalculatorButton(this, this);
  private final JPanel mainStylePanel = new JPanel();
  private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;
  private boolean isChangeTicket = false;
  protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;
  private OECustomTicket customTicket = null;
  private boolean wasResend = false;

  /**
   * Rebuilds the custom layout into mainStylePanel from scratch. customTicket must be set before
   * this is called, because it is used without a null check.
   */
  private void setStyleCustomTicket()
  {
    mainStylePanel.removeAll();

    setStyleSpecificLabels();

    // create buy sell panel
    buySellCustomPanel.removeAll();
    JPanel buySellRadioPanel = new JPanel(new FormLayout("2px:grow, default, 8dlu:grow, default, 8px:grow", "pref"))
    {
      @Override
      public Dimension getPreferredSize()
      {
        final Dimension pref = super.getPreferredSize();
        // With the sell radio hidden, the panel keeps the width of both radios but collapses to 5
        // pixels high. This keeps the buy/sell button column from narrowing when the radios are
        // not shown.
        if (!sellRadio.isVisible())
        {
          pref.width += sellRadio.getPreferredSize().width;
          pref.width += buyRadio.getPreferredSize().width;
          pref.height = 5;
        }
        return pref;
      }
    };
    buySellRadioPanel.add(buyRadio, cell.xy(2, 1));
    buySellRadioPanel.add(sellRadio, cell.xy(4, 1));
    buySellRadioPanel.setOpaque(false);
    buyRadio.setOpaque(false);
    sellRadio.setOpaque(false);
    JPanel buySellButtonPanel = new JPanel(new FormLayout("fill:default:grow", "2dlu, fill:pref:grow"));
    buySellButtonPanel.add(buySellButton, cell.xy(1, 2));
    buySellButtonPanel.setOpaque(false);
    buySellCustomPanel.setLayout(new FormLayout("fill:default", "pref, 1dlu, fill:default:grow"));
    buySellCustomPanel.add(buySellRadioPanel, cell.xy(1, 1));
    buySellCustomPanel.add(buySellButtonPanel, cell.xy(1, 3));
    buySellCustomPanel.setOpaque(false);

    // apply settings to spinners
    if (customTicket.containsFieldKey("field.size.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.size.bigButton", OECustomTicket.Align.CENTER);
      sizeLeavesFields.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }
    if (customTicket.containsFieldKey("field.limit.price.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.limit.price.bigButton", OECustomTicket.Align.CENTER);
      limitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }
    if (customTicket.containsFieldKey("field.buy.limit.price.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.buy.limit.price.bigButton", OECustomTicket.Align.CENTER);
      buyLimitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }
    if (customTicket.containsFieldKey("field.sell.limit.price.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.sell.limit.price.bigButton", OECustomTicket.Align.CENTER);
      sellLimitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }
    if (customTicket.containsFieldKey("field.display.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.display.bigButton", OECustomTicket.Align.CENTER);
      displaySizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }
    if (customTicket.containsFieldKey("field.stop.price.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.stop.price.bigButton", OECustomTicket.Align.CENTER);
      stopPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }

    // default the account and ref id labels
    final Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
    if (customTicket.containsFieldKey("field.account"))
    {
      final OECustomTicketLayoutField layoutField = comps.get("field.account");
      if (layoutField != null && layoutField.getLabelComponent() != null)
      {
        final Component comp = layoutField.getLabelComponent();
        if (comp instanceof JLabel)
        {
          ((JLabel)comp).setText(OrderEntryStrings.ACCOUNT_STRING);
          ((JLabel)comp).setForeground(LAFSettings.getLabelFgColor());
        }
      }
    }
    if (customTicket.containsFieldKey("field.refid"))
    {
      final OECustomTicketLayoutField layoutField = comps.get("field.refid");
      if (layoutField != null && layoutField.getLabelComponent() != null)
      {
        final Component comp = layoutField.getLabelComponent();
        if (comp instanceof JLabel)
        {
          ((JLabel)comp).setText("Ref. ID");
          ((JLabel)comp).setForeground(LAFSettings.getLabelFgColor());
        }
      }
    }
    // Account and Ref. ID labels get their defaults first, so this call can replace them with the
    // ticket's own labels.
    customTicket.applyCustomLabels(comps);

    // set create target label
    if (isLayoutFieldUsed("checkbox.create.target"))
    {
      final String label = customTicket.getCustomLabel("checkbox.create.target", "Create Target");
      createTargetField.setTextAndMnemonic(label);
    }

    // check if we need plugin setup
    if (customTicket.containsFieldKey("field.pms.pretade.compliance.plugin"))
    {
      initPMSComplianceOrderPluginNow();
    }

    // layout the view
    final JPanel fieldsPanel = customTicket.layoutTicket(comps);
    boolean hasButtonBar = true;
    JPanel buttonsBar = customTicket.layoutButtonBar(comps);
    // Without a configured button bar, an empty horizontal bar fills the bottom row.
    // ticketButtonBar is only replaced when the layout actually supplies a bar.
    if (buttonsBar == null)
    {
      hasButtonBar = false;
      buttonsBar = new LAFButtonbarPanel();
      buttonsBar.setLayout(new BoxLayout(buttonsBar, BoxLayout.X_AXIS));
      buttonsBar.setBorder(null);
    }
    else
    {
      ticketButtonBar = buttonsBar;
    }

    // add target to fields panel and then fields and buttons into one panel
    fieldsPanel.setMinimumSize(new Dimension(200, 20));
    if (buttonsBar != null && hasButtonBar)
    {
      buttonsBar.setMinimumSize(new Dimension(200, 20));
    }
    final JPanel fieldsPanelWithInsets = createTargetField.initCreateTargetIndicatorPanel(new FormLayout("5px, fill:default:grow, 5px", "2px, pref, pref, 5px"));
    fieldsPanelWithInsets.add(fieldsPanel, cell.xy(2, 2));
    fieldsPanelWithInsets.add(adjTargetField, cell.xy(2, 3));

    JLayer<JPanel> sweepOverLayer = null;
    // The sweep-over layer wraps the fields only when the on-send visual effect is enabled.
    // Otherwise sweepOverLayerUI is not set here.
    if (customTicket.getOnSendOptions().isShowVisualEffectOnSend())
    {
      sweepOverLayer = new JLayer<>(fieldsPanelWithInsets);
      sweepOverLayerUI = new OECustomTicketSweepOverWaveLayerUI();
      sweepOverLayer.setUI(sweepOverLayerUI);
    }

    final JPanel ticketPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 0dlu, pref"));
    if (sweepOverLayer != null)
    {
      ticketPanel.add(sweepOverLayer, cell.xy(1, 1));
    }
    else
    {
      ticketPanel.add(fieldsPanelWithInsets, cell.xy(1, 1));
    }
    // A change ticket shows no button bar row.
    if(!isChangeTicket)
    {
      ticketPanel.add(new NCollapsiblePanel(buttonsBar), cell.xy(1, 3));
    }

    // set focus traversal order
    customTicket.setFocusPolicy(ticketPanel, comps);
    customTicket.applyCustomHotKeys(mainFrame, this, comps);
    customTicket.applyFieldPropertySettings(comps);

    // check if we have a buy sell key code
    if (customTicket.containsFieldKey("button.buy.sell"))
    {
      // The buy/sell hot key needs three things: the button in the layout, custom hot keys turned
      // on, and a key sequence configured for it. It is bound on ticketPanel.
      if (customTicket.isUseCustomHotKeys())
      {
        final KeySequence keySequence = customTicket.getCustomHotKey("button.buy.sell");
        if (keySequence != null)
        {
          customTicket.applyCustomHotKey(mainFrame, ticketPanel, "button.buy.sell", buySellButton, keySequence);
        }
      }
    }

    if (customTicket.getLayoutType().equals(OECustomTicket.LayoutType.COLUMN_LAYOUT) && customTicket instanceof CustomColumnTicket)
    {
      final OECustomTicket.Align align = ((CustomColumnTicket)customTicket).getLabelAlignment();
      // Only RIGHT alignment gives right-aligned size labels. Any other alignment, including null,
      // falls back to left.
      boolean alignRight = OECustomTicket.Align.RIGHT.equals(align);
      if (alignRight)
      {
        sizeLeavesFields.setLayoutStyle(LayoutStyle.ColumnLayoutRightAlignLabels);
      }
      else
      {
        sizeLeavesFields.setLayoutStyle(LayoutStyle.ColumnLayoutLeftAlignLabels);
      }
    }

    // The quantity calculator button joins the focus cycle only when it is in the layout and the
    // custom focus order is on.
    if (isLayoutFieldUsed("button.quantity.calculator") && customTicket.isUseCustomFocusOrder())
    {
      quantityCalcButton.setFocusable(true);
    }

    // check if row label placement is top or left and fix up size leave fields
    if (customTicket.getLayoutType().equals(OECustomTicket.LayoutType.ROW_LAYOUT) && customTicket instanceof CustomRowTicket)
    {
      final OECustomTicket.Align placement = ((CustomRowTicket)customTicket).getLabelPlacement();
      // Only LEFT placement puts the size labels at the leading edge. Every other placement puts
      // them on top.
      boolean leadingPlacement = OECustomTicket.Align.LEFT == placement;
      if (leadingPlacement)
      {
        sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutLeadingLabels);
      }
      else
      {
        sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutTopLabels);
      }
    }

    // This runs after the target indicator panel was created from createTargetField above.
    initCreateTargetField(createTargetField, customTicket);

    // The size field's multiplier-key tab-out behaviour follows the custom ticket setting.
    if (getSizeField() != null)
    {
      getSizeField().setTabOutOnMultiplierKeys(customTicket.isTabOutOnSizeMultiplierKeys());
    }

    // main layout for ticket
    mainStylePanel.setLayout(new FormLayout("fill:default:grow", "pref"));
    mainStylePanel.add(ticketPanel, cell.xy(1, 1));
  }

  /**
   * Buy and sell limit spinners are committed only when their fields are in use. The other
   * spinners are always committed.
   */
  @Override
  public void commitSpinnerFields()
  {
    // commit editing for spinners
    sizeLeavesFields.commitEditNotEmpty();
    limitPriceField.commitEditNotEmpty();
    if (isBuyLimitPriceFieldUsed())
    {
      buyLimitPriceField.commitEditNotEmpty();
    }
    if (isSellLimitPriceFieldUsed())
    {
      sellLimitPriceField.commitEditNotEmpty();
    }
    stopPriceField.commitEditNotEmpty();
    displaySizeField.commitEditNotEmpty();
  }

  @Override
  public void requestInitialFocus()
  {
    requestInitialFocus(false);
  }

  /**
   * Focus precedence, lowest to highest: the custom ticket's initial focus field, then the size
   * field on a resend or action ticket, then the click-trading component. The symbol field is used
   * when nothing else applies, or when the click-trading component cannot take focus.
   */
  @Override
  public void requestInitialFocus(boolean inWindow)
  {
    Component focusComp = null;
    if (viewStyle == ViewStyle.CUSTOM && customTicket != null)
    {
      final String field = customTicket.getInitialFocusField();
      if (Util.isNotEmpty(field))
      {
        final Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
        final OECustomTicketLayoutField focusField = comps.get(field);
        if (focusField != null)
        {
          focusComp = focusField.getFieldComponent();
        }
      }
    }

    // The size/leaves composite is not focused itself. Its size spinner is.
    if (focusComp == sizeLeavesFields)
    {
      focusComp = sizeField;
    }
    if (wasResend || this.isActionTicket())
    {
      focusComp = sizeField;
    }

    if (clickTradingFocusComponent != null)
    {
      if (clickTradingFocusComponent.isEnabled() && clickTradingFocusComponent.isFocusable())
      {
        focusComp = clickTradingFocusComponent;
      }
      else
      {
        focusComp = symbolField;
      }
    }

    if (focusComp == null)
    {
      focusComp = symbolField; // use symbolField if focusComp=null
    }

    if (focusComp != null)
    {
      if (inWindow)
      {
        focusComp.requestFocusInWindow();
      }
      else
      {
        // Besides the immediate request, the request is repeated through
        // NSwingUtils.setFocusInvokeLater, so focus can still land after pending layout.
        focusComp.requestFocusInWindow();
        NSwingUtils.setFocusInvokeLater(focusComp);
      }
    }
  }

  @Override
  public void setDefaultsDeferred()
  {
    final OEMessage message = deferredDefaults;
    // The deferred message is cleared before it is used, so each deferred message is applied at
    // most once, even when the symbol check below rejects it.
    deferredDefaults = null;
    if (message != null)
    {
      final SymbolData sd = getSymbolData();
      final String deferredSymbol = message.getSymbol();
      // A null current symbol or a message without a symbol still lets the defaults apply. Only a
      // symbol that differs from the ticket's blocks them.
      if (sd == null || deferredSymbol == null || deferredSymbol.equals(sd.getRentazoSymbol())) // make sure we don't apply deferred defaults to a new ticket
      {
        final Object currentDest = destinationCombo.getSelectedItem();
        final Object currentStrategy = exDestCombo.getSelectedStrategyName();

        // Account lookup order: field 64793 by display name, then field 60 by account number, then
        // field 24 by display name. Only the first field present is used, even when its lookup
        // finds no account.
        OEField field = message.findField(64793);
        if (field instanceof OEFieldString)
        {
          setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString)field).getString()));
        }
        else
        {
          field = message.findField(60);
          if (field instanceof OEFieldLong)
          {
            final int accountNumber = ((OEFieldLong)field).getInteger();
            setAccount(OEServerConnection.getAccountCollection().getAccount(accountNumber));
          }
          else
          {
            field = message.findField(24);
            if (field instanceof OEFieldString)
            {
              setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString)field).getString()));
            }
          }
        }

        field = message.findField(42);
        if (field instanceof OEFieldString)
        {
          // The current destination and strategy are put back first. If the deferred destination
          // is not available, the ticket keeps what it already showed.
          destinationCombo.setSelectedItem(currentDest);
          exDestCombo.setSelectedItem(currentStrategy);
          String dest = ((OEFieldString)field).getString();
          // The destination string "ARCX" is replaced by "ARCA" before the availability check and
          // lookup.
          if (dest.equals("ARCX"))
          {
            dest = "ARCA";
          }
          if (destinationAvailable(dest, destinationCombo, sd))
          {
            final OEFieldDestination d = AlgoStrategyUtil.getDestination(dest, sd, true);
            destinationCombo.setSelectedItem(d);
          }
        }

        field = message.findField(27);
        if (field instanceof OEFieldOrderType)
        {
          orderTypeCombo.setSelectedItem(((OEFieldOrderType)field).getDisplayString());
        }

        field = message.findField(61);
        if (field instanceof OEFieldDouble)
        {
          double price = ((OEFieldDouble)field).getDouble();
          // The price goes to all three limit spinners, but only while the limit price field is
          // enabled for the current order type.
          if (limitPriceField.isLimitPriceFieldEnabled())
          {
            limitPriceField.setPrice(price);
            buyLimitPriceField.setPrice(price);
            sellLimitPriceField.setPrice(price);
          }
        }

        field = message.findField(26);
        if (field instanceof OEFieldTradeType)
        {
          int ttype = ((OEFieldTradeType)field).getInteger();
          final OEField contraSideField = message.findField(65172);
          if (contraSideField instanceof OEFieldLong)
          {
            ttype = ((OEFieldLong)contraSideField).getInteger();
            if (isLayoutFieldUsed("button.buy.sell")
                || isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell"))
            {
              // Only 1 and 99 select buy, and only 2 and 3 select sell. Any other value leaves
              // both radios as they were. The button is refreshed either way.
              switch(ttype)
              {
                case 1:
                case 99:
                  buyRadio.setSelected(true);
                  break;

                case 2:
                case 3:
                  sellRadio.setSelected(true);
                  break;
              }
              updateBuySellButton();
            }
            clearDeferredDefaultsSide(false);
          }

          // The trade type read above may be replaced by field 65172, and that replaced value also
          // drives this switch. When market data is enabled, the bid or ask text written here
          // overwrites any limit price taken from field 61 just above.
          switch(ttype)
          {
            case 1:
            case 4:
              setPriceIncrementsPriceBase();
              if (!noMarketData)
              {
                limitPriceField.setText(bidPriceButton.getText());
                buyLimitPriceField.setText(bidPriceButton.getText());
              }
              break;

            case 2:
            case 3:
            case 5:
            case 6:
              setPriceIncrementsPriceBase();
              if (!noMarketData)
              {
                limitPriceField.setText(askPriceButton.getText());
                sellLimitPriceField.setText(askPriceButton.getText());
              }
              break;
          }
        }

        field = message.findField(64789);
        if (field instanceof OEFieldString)
        {
          deferredDefaultsPositionRefId = field.getDataAsString();
          final OEToolBar oeToolBar = this.getToolBar();
          oeToolBar.setRefID(deferredDefaultsPositionRefId);
        }

        final double size = getOrderSize(message);
        // A zero or negative size leaves the size field alone, and plugins are not notified.
        if (size > 0)
        {
          sizeField.setValue(Double.valueOf(size));
          notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, String.valueOf(sizeField.getDouble())));
        }
      }
    }
  }

}
