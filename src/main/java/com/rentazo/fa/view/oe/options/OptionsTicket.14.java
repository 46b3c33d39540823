package com.rentazo.fa.view.oe.options;

import com.google.common.base.Joiner;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.plugin.ChangeTicketPluginParent;
import com.rentazo.util.CustomDefaultsUtil;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the options ticket display.
 */
public class OptionsTicket extends OEView
    implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate
{
  private static final Logger log = LoggerFactory.getLogger(OptionsTicket.class);

  // active button for buy and sell
  private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
  private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);

  private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);
  private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
  private final TradeTypeButton buySellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);

  protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1,
                                                                        buyButton);
  protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2,
                                                                         sellButton);

  private boolean openPosEnabled = true;
  private boolean closePosEnabled = true;

  private final JComboBox<String> equityPosCombo;
  private final JComboBox<String> positionCombo;

  private final NeoDestinationComboBox destinationCombo;
  private final AlgoStrategyComboBox exDestCombo;
  private final OETermComboBox expireCombo;
  private final OrderTypeComboBox orderTypeCombo;

  protected final SpinnerSkin.StyledSizeSpinner sizeField;
  protected final SpinnerSkin.StyledPriceSpinner limitPriceField;
  protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;
  protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;

  protected SpecialHandlingInstructions specialHandlingInstructions;

  protected final JTextField memoTextField;

  protected final JTextField customText1;
  protected final JTextField customText2;
  protected final JTextField customText3;

  protected final SubAccountComboBox subAccountCombo;

  private SymbolData subscribedOptionSymbolData;

  private NTarget currentSelectedTarget;

  @Override
  public void updateSelectedTarget(NTarget selectedTarget, boolean processOverridePrefs, boolean isSelectionChanged)
  {
    debugTargetCycling("updateSelectedTarget : " + getDisplayString(selectedTarget));

    // The target is stored before the null check, so a null target also clears the stored
    // selection.
    currentSelectedTarget = selectedTarget;

    if (selectedTarget == null)
    {
      log.debug("Clearing target order selection (subTarget==null)");
      updateSideButtonsWithTarget(null);
      doTargetDestinationListFilter(null, isChangeTicket(), destinationCombo);
    }
    else
    {
      String logMessage = Joiner.on("").join("Target order selection: ", selectedTarget.getSide(), ", ",
                                             selectedTarget.getOrderLeaves(), ", ", selectedTarget.getPreferredSymbol(), ", ",
                                             selectedTarget.getAccount()
      );
      log.debug(logMessage);

      updateSideButtonsWithTarget(selectedTarget);
      recheckTargetOverrides(selectedTarget, processOverridePrefs);
    }

    // Plugins are notified for both a cleared and a set target, with the target (possibly null) as
    // payload.
    notifyPlugins(this, new AutoPluginActionEvent(this, 13, selectedTarget));
  }

  @Override
  public void updateSideButtonsWithTarget(NTarget target)
  {
    if (target == null)
    {
      setAllSideButtonsEnabled(true);
    }
    else if (shouldUpdateSideButtonsWithTarget(target, false))
    {
      // Everything is disabled first so that only the target's side is re-enabled. A side string
      // matching none of the four labels (compared ignoring case) leaves every side button and
      // both position flags disabled.
      setAllSideButtonsEnabled(false);
      boolean isBuy = false, isSell = false;
      if (target.getSideString().equalsIgnoreCase(OptionsStrings.BUY_LABEL) ||
          target.getSideString().equalsIgnoreCase(OptionsStrings.BUY_COVER_LABEL))
      {
        isBuy = true;
        isSell = false;
      }
      else if (target.getSideString().equalsIgnoreCase(OptionsStrings.SELL_LABEL) ||
               target.getSideString().equalsIgnoreCase(OptionsStrings.SELL_SHORT_LABEL))
      {
        isBuy = false;
        isSell = true;
      }

      if (isBuy)
      {
        buyRadio.setEnabled(true);
        buyRadio.setSelected(true);
        buyButton.setEnabled(true);
        buyButton.setEnabledForTarget(true);
        buyToggle.setEnabled(true);
        buyToggle.setEnabledForTarget(true);
        buySellButton.setEnabled(true);
      }
      else if (isSell)
      {
        sellRadio.setEnabled(true);
        sellRadio.setSelected(true);
        sellButton.setEnabled(true);
        sellButton.setEnabledForTarget(true);
        sellToggle.setEnabled(true);
        sellToggle.setEnabledForTarget(true);
        buySellButton.setEnabled(true);
      }
    }
    // open/close position is processed whether or not the side buttons were updated
    doTargetOptionPositionOverride(target);
    updateBuySellButton();

  }

  private void setAllSideButtonsEnabled(boolean b)
  {
    buyButton.setEnabled(b);
    sellButton.setEnabled(b);
    buyRadio.setEnabled(b);
    sellRadio.setEnabled(b);
    buySellButton.setEnabled(b);
    buyToggle.setEnabled(b);
    sellToggle.setEnabled(b);
    buyButton.setEnabledForTarget(b);
    sellButton.setEnabledForTarget(b);
    buyToggle.setEnabledForTarget(b);
    sellToggle.setEnabledForTarget(b);
    // The open/close position flags follow the side buttons' enabled state.
    openPosEnabled = b;
    closePosEnabled = b;
    updateQuickTradeButtonsState();
  }

  private TargetOption doTargetOptionPositionOverride(NTarget target)
  {
    if (target == null)
    {
      // A null target re-enables both positions but leaves the position combo's selection as it
      // is.
      openPosEnabled = true;
      closePosEnabled = true;

      return null;
    }

    // When the cycled target is not processed, the open/close flags are left as they were. After
    // the disabling in updateSideButtonsWithTarget, that means both stay false.
    if (!shouldProcessCycledTarget(target,  false))
    {
      return null;
    }

    // Assume we are good, then enable / disable
    openPosEnabled = true;
    closePosEnabled = true;

    TargetOption targetOption = null;
    SymbolData sd = target.getSymbolData();
    if (sd != null && sd.isOption())
    {
      // Field 36944 is read only for option symbols. Any value other than the CLOSE text (ignoring
      // case) is treated as OPEN. If the field is absent, both positions stay enabled and the
      // combo is untouched.
      String targetOptionPos = target.getOEMessage().getString(36944);
      if (targetOptionPos != null)
      {
        targetOption = TargetOption.OPEN; //assume open as default
        if (TargetOption.CLOSE.getText().equalsIgnoreCase(targetOptionPos))
        {
          targetOption = TargetOption.CLOSE;
        }
      }
    }

    // With no parsed position, both flags stay true from the reset above.
    if (targetOption != null)
    {
      switch (targetOption)
      {
        case OPEN:
          positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
          openPosEnabled = true;
          closePosEnabled = false;

          break;
        case CLOSE:
          positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
          openPosEnabled = false;
          closePosEnabled = true;
          break;
      }
    }
    return targetOption;
  }

  private void doTargetEquityPositionOverride(NTarget target)
  {
    if (target == null)
    {
      return;
    }
    if (!shouldProcessCycledTarget(target, false))
    {
      return;
    }

    SymbolData sd = target.getSymbolData();
    if (sd != null && sd.isOption())
    {
      // Field 395 applies only when it is an OEFieldLong. A value of 1 selects uncovered and every
      // other value, including 0, selects covered. A missing or differently typed field leaves the
      // combo unchanged.
      OEField field = target.getOEMessage().findField(395);
      if (field instanceof OEFieldLong)
      {
        int fieldValue = ((OEFieldLong) field).getInteger();
        String fieldStr = OptionsStrings.COVER_FULL_LABEL; // 0 is default
        if (fieldValue == 1)
        {
          fieldStr = OptionsStrings.UNCOVER_FULL_LABEL;
        }
        equityPosCombo.setSelectedItem(fieldStr);
      }
    }
  }

  private void doTargetDestinationOverride(NTarget subTarget)
  {
    super.doTargetDestinationOverride(subTarget, false, destinationCombo, exDestCombo);
  }

  @SuppressWarnings("SimplifiableIfStatement")
  private void doTargetExpiresOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }
    // Without a destination, the expiry is neither matched nor reset to the default.
    if (!isDestinationSelected())
    {
      return;
    }

    String externalNote;
    boolean doSelectDefault = true; // default to true
    OEMessage targetMessage = target.getOEMessage();

    // we have a tif, attempt to match it to one of the ones in the expireCombo
    externalNote = null;
    OEField expireField = targetMessage.findField(31);
    if (expireField != null)
    {
      externalNote = expireField.getDisplayString();
    }
    if (externalNote != null)
    {
      for (int i = 0; i < expireCombo.getItemCount(); i++)
      {
        // The field's display string must equal an item's string exactly, case included.
        if (externalNote.equals(expireCombo.getItemAt(i).toString()))
        {
          doSelectDefault = false;

          // we have a GTD or a DAY and don't want to do dialog
          expireCombo.setEnablePromptIfGTD(false);

          // this will set the expire combo to the proper previous state (DAY vs GTD)
          expireCombo.setSelectedItem(externalNote);

          // apply the end times for GTD/DAY
          OEFieldDateTime expireTime = null;
          OEField endField = targetMessage.findField(111);
          if (endField != null)
          {
            expireTime = new OEFieldDateTime(endField);
          }
          // The end time from field 111 is applied only when the matched item is GTD; for DAY it
          // is ignored.
          if (expireTime != null && expireCombo.isGTD())
          {
            expireCombo.setGTDEndDate(expireTime);
          }

          // return to normal mode
          expireCombo.setEnablePromptIfGTD(true);
          break;
        }
      }
    }
    // Reached when field 31 is absent or matches no item. The default tif is looked up under the
    // strike symbol's defaults key.
    if (doSelectDefault)
    {
      String key = getOEDefaultsKey(getStrikeSymbolData());

      expireCombo.setSelectedItem(
          CustomDefaultsUtil.getStringProperty(getStrikeSymbolData(), getDefaults(), key, "oe.default.tif"));
    }
  }

  private void doTargetSpecialInstructionOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }

    // default to true
    boolean doSelectDefault = true;

    String externalNote;

    // build up the special instructions
    updateSpecialHandlingInstructions(getSelectedDestination(), true);
    boolean fieldUsed = isLayoutFieldUsed("field.special.instructions");
    if (fieldUsed && specialHandlingInstructions.isSupported())
    {
      externalNote = null;
      OEField field = target.getOEMessage().findField(1321);
      if (field != null)
      {
        externalNote = field.getDisplayString();
        specialHandlingInstructions.setInstructions(externalNote);
        doSelectDefault = false;
      }
      // Defaults apply only when field 1321 is absent. A field that is present always replaces the
      // instructions, even with an empty string.
      if (doSelectDefault)
      {
        initSpecialHandlingDefaults();
      }
    }
  }

  private void doTargetMemoOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }
    // default to true
    boolean doSelectDefault = true;

    if (isLayoutFieldUsed("field.memo"))
    {
      String externalNote;
      OEField field = target.getOEMessage().findField(1320);
      if (field != null)
      {
        doSelectDefault = false;
        externalNote = field.getDisplayString();
        memoTextField.setText(externalNote);
        // The caret is moved to the start so a long memo shows its beginning.
        memoTextField.setCaretPosition(0);
      }
    }
    // Unlike special instructions, the default memo is applied even when the memo field is not in
    // the layout.
    if (doSelectDefault)
    {
      setDefaultMemoField();
    }
  }

  private void doTargetSubAccountOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }
    if (isLayoutFieldUsed("field.subAccount"))
    {
      subAccountCombo.doTargetSubAccountOverride(target);
      // Fields that depend on the sub account are refreshed after the combo changes.
      updateSubAccountDependentFields();
    }
  }

  private void doTargetCustomTextOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }

    setCustomTextFromOEField(customText1, target.getOEMessage().findField(280));
    setCustomTextFromOEField(customText2, target.getOEMessage().findField(283));
    setCustomTextFromOEField(customText3, target.getOEMessage().findField(284));
  }


  private void doTargetPriceOverride(NTarget target)
  {
    // A change ticket keeps its own order type and price whatever the target holds.
    if (isChangeTicket())
    {
      return; // no overrides using the change order ticket
    }

    if (target == null || target.getOEMessage() == null)
    {
      return;
    }

    int targetSide = target.getSide();
    double targetPrice = target.getPrice();
    // A target price of exactly zero counts as a market order and any other price counts as a
    // limit order. For example, 0.0 takes the MKT branch and 1.25 takes the LMT branch with 1.25
    // as the price.
    boolean targetIsLMT = (targetPrice != 0);
    boolean targetIsMKT = !targetIsLMT;

    // With tms.overridePriceMode set to 1, a market target leaves the order type and price fields
    // as they are. Only the default 0 lets market targets override them.
    int overridePriceMode = getDefaults().getIntProperty(null, "tms.overridePriceMode", 0);
    if (overridePriceMode == 1 && !targetIsLMT)
    {
      return;
    }

    // With no destination selected, both order types count as supported. The branch below then
    // installs a one-item model so the combo holds the type being selected.
    boolean mktSupported = true;
    boolean lmtSupported = true;
    if (isDestinationSelected())
    {
      mktSupported = supportsOrderType(0);
      lmtSupported = supportsOrderType(1);
    }

    // The limit field is re-enabled before branching. Only the MKT branch disables it again, so a
    // target whose type is unsupported leaves it enabled with its old value.
    limitPriceField.setLimitPriceFieldEnabled(true);

    // Each side-specific price field ends up enabled only when it is used and matches the target's
    // side. The other one is disabled.
    limitPriceFieldBuy.setEnabled(isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide));
    limitPriceFieldSell.setEnabled(isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide));

    if (targetIsLMT && lmtSupported)
    {
      if (!isDestinationSelected())
      {
        // there is no destination set, set one up
        OEFieldOrderType tmpField = new OEFieldOrderType("LMT");
        Vector<OEFieldOrderType> tmpList = new Vector<OEFieldOrderType>();
        tmpList.add(tmpField);
        orderTypeCombo.setModel(new DefaultComboBoxModel<>(tmpList));
      }

      orderTypeCombo.setSelectedItem("LMT");

      // put the price in the money field
      limitPriceField.setPrice(targetPrice);
      if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide))
      {
        limitPriceFieldBuy.setPrice(targetPrice);
      }
      if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide))
      {
        limitPriceFieldSell.setPrice(targetPrice);
      }
    }
    else if (targetIsMKT && mktSupported)
    {
      if (!isDestinationSelected())
      {
        // there is no destination set, set one up
        OEFieldOrderType tmpField = new OEFieldOrderType("MKT");
        Vector<OEFieldOrderType> tmpList = new Vector<OEFieldOrderType>();
        tmpList.add(tmpField);
        orderTypeCombo.setModel(new DefaultComboBoxModel<>(tmpList));
      }

      orderTypeCombo.setSelectedItem("MKT");
      limitPriceField.setText("MKT");
      limitPriceField.setLimitPriceFieldEnabled(false);
      if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide))
      {
        limitPriceFieldBuy.setText("MKT");
        limitPriceFieldBuy.setEnabled(false);
      }
      if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide))
      {
        limitPriceFieldSell.setText("MKT");
        limitPriceFieldSell.setEnabled(false);
      }
    }
  }

  protected void doTargetSizeOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }

    // size comes from the cycled target or the defaults, not from the leaves
    int size = getCycledTargetOrDefaultSize(getDefaults(), target);
    sizeField.setValue(size);
    // The size is sent to plugins as a decimal string, so 100 becomes "100".
    notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, Integer.toString(size)));
  }

  private boolean isDestinationSelected()
  {
    Object obj = destinationCombo.getSelectedItem();
    String noneString = OrderEntryStrings.NONE_STRING;
    // The NONE_STRING placeholder counts as no destination, the same as null.
    if (obj == null || noneString.equals(obj))
    {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings("Duplicates")
  public void fireAutoPluginActionEvent(int actionEventId)
  {
    OEMasterView masterView = getMasterView();

    ChangeTicketPluginParent pluginParent = null;
    // A ticket with neither a master view nor a change-ticket plugin parent fires no plugin event
    // at all.
    if (masterView == null)
    {
      pluginParent = getChangeTicketPluginParent();
      if (pluginParent == null)
      {
        return;
      }
    }

    switch (actionEventId)
    {
      case 1:
        notifyPlugins(this, new AutoPluginActionEvent(this, 1, subscribedOptionSymbolData));
        break;

      case 5:
        AutoPluginActionEvent event = getPriceChangedPluginEvent(limitPriceField);
        notifyPlugins(this, event);
        break;

      case 11:
        notifyPlugins(this, new AutoPluginActionEvent(this, 11, subscribedOptionSymbolData));
        break;

      // Ids not handled here fall through to the base view.
      default:
        super.fireAutoPluginActionEvent(actionEventId);
        break;
    }
  }

  @Override
  public void loadLayout(String layoutName, SettingsData layout)
  {
    loadLayout(layoutName, layout, false);
  }

  public void loadLayoutResendOrder(String layoutName, SettingsData layout)
  {
    // Same layout load as loadLayout, but passing true for the resend case.
    loadLayout(layoutName, layout, true);
  }

}
