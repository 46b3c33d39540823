package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.Util;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate
{
    private final JLabel destLabel = new MinJLabel(OptionsStrings.DEST_LABEL);
    private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
    private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);

    private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);
    private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);

    private final JComboBox equityPosCombo;
    private final JComboBox positionCombo;
    private final AlgoStrategyComboBox exDestCombo;
    private final OETermComboBox expireCombo;
    private final OrderTypeComboBox orderTypeCombo;

    protected final SpinnerSkin.StyledSizeSpinner sizeField;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField;
    protected final JCheckBox displaySizeCheckBox;
    protected final SpinnerSkin.StyledSizeSpinner displaySizeField;
    protected final CommodityRiskField comdtyRiskCombo;

    protected JPanel targetDetailsHolderPanel;

    protected final JTextField memoTextField;

    protected final JTextField customText1;
    protected final JTextField customText2;
    protected final JTextField customText3;

    protected final SubAccountComboBox subAccountCombo;

    /**
     * Builds one example row for a basket import file. Each header entry must be matched by
     * exactly one order entry so the columns stay aligned. Columns exist only for layout fields in
     * use, and a column's value is left empty rather than dropped. Any exception is printed and
     * swallowed, leaving both lists with whatever was added before it.
     */
    @Override
    public void createBasketImportExample(List<String> header, List<String> order, List<String> notesAndHints)
    {
        try
        {
            addImportTemplateOptionSymbolFields(header, order, notesAndHints);

            String optionPos = null;
            Object optionPosObj = positionCombo.getSelectedItem();
            if (optionPosObj != null)
            {
                String tmp = optionPosObj.toString();
                if (OptionsStrings.OPEN_LABEL.equalsIgnoreCase(tmp))
                {
                    optionPos = OptionsStrings.OPEN_LABEL;
                }
                else if (OptionsStrings.CLOSE_LABEL.equalsIgnoreCase(tmp))
                {
                    optionPos = OptionsStrings.CLOSE_LABEL;
                }
            }
            // When the selection matches neither label, the value lists both choices as a hint,
            // e.g. "<open> or <close>".
            if (optionPos == null || optionPos.length() == 0)
            {
                optionPos = OptionsStrings.OPEN_LABEL + " or " + OptionsStrings.CLOSE_LABEL;
            }
            header.add(OEBasketFieldBundle.OPTION_POSITION_TITLE);
            order.add(optionPos);
            
            String equityPos = null;
            Object equityPosObj = equityPosCombo.getSelectedItem();
            if (equityPosObj != null)
            {
                String tmp = equityPosObj.toString();
                // The full cover labels shown in the combo are written as their short labels in
                // the import file.
                if (OptionsStrings.UNCOVER_FULL_LABEL.equalsIgnoreCase(tmp))
                {
                    equityPos = OptionsStrings.UNCOVER_LABEL;
                }
                else if (OptionsStrings.COVER_FULL_LABEL.equalsIgnoreCase(tmp))
                {
                    equityPos = OptionsStrings.COVER_LABEL;
                }
            }
            if (equityPos == null || equityPos.length() == 0)
            {
                // Same hint form as the option position, listing both short labels.
                equityPos = OptionsStrings.COVER_LABEL + " or " + OptionsStrings.UNCOVER_LABEL;
            }
            header.add(OEBasketFieldBundle.EQUITY_POSITION_TITLE);
            order.add(equityPos);            

            String side = getSideForExampleImport();
            header.add(OEBasketFieldBundle.SIDE_TITLE);
            order.add(side);

            
            int size = sizeField.getInteger();
            header.add(OEBasketFieldBundle.ORDER_SIZE_TITLE);
            order.add(Integer.toString(size));

            String account = null;
            OEMessageAccount currentAccount = super.getAccountInfo();
            if (currentAccount != null)
            {
                account = currentAccount.getAccountName();
            }
            if (account == null)
            {
                // Placeholder text when no account name is available.
                account = "account";
            }
            header.add(OEBasketFieldBundle.ACCOUNT_TITLE);
            order.add(account);

            String orderTypeStr = null;
            OEFieldOrderType orderTypeField = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
            if (orderTypeField != null)
            {
                orderTypeStr = orderTypeField.getDisplayString();
            }

            // With no order type selected, the example uses MKT. The field object is replaced too,
            // so the price columns are built for a non-null type.
            if (orderTypeStr == null)
            {
                orderTypeStr = "MKT";
                orderTypeField = new OEFieldOrderType("MKT");
            }
            header.add(OEBasketFieldBundle.ORDER_TYPE_TITLE);
            order.add(orderTypeStr);

            addImportTemplateOrderPrice(header, order, orderTypeField, limitPriceField, stopPriceField);

            // The display size column is added only when the box is checked, the field is enabled
            // and the size is above 0.
            if (displaySizeCheckBox.isSelected())
            {
                int reserve = displaySizeField.getInteger();
                if (reserve > 0 && displaySizeField.isEnabled())
                {
                    header.add(OEBasketFieldBundle.DISPLAY_SIZE_TITLE);
                    order.add(Integer.toString(reserve));
                }
            }

            OEFieldTerm termField = null;
            String term = (String) expireCombo.getSelectedItem();
            // With no term selected, the display string of term 0 is used.
            if (term == null)
            {
                termField = new OEFieldTerm(0);
                term = termField.getDisplayString();
            }
            header.add(OEBasketFieldBundle.TIF_TITLE);
            order.add(term);

            String dest = null;
            if (isCustomDest)
            {
                dest = customDestName;
            }
            // Falls back to the selected destination when there is no custom destination or its
            // name is null.
            if (dest == null)
            {
                OEFieldDestination destField = getSelectedDestination();
                if (destField != null)
                {
                    dest = destField.getDestination();
                    // A destination named "None" counts as no destination and falls through to the
                    // label text.
                    if ("None".equalsIgnoreCase(dest))
                    {
                        dest = null;
                    }
                }
            }
            if (dest == null)
            {
                // Last fallback: the destination label text, lowercased and trimmed.
                dest = destLabel.getText().toLowerCase().trim();
            }
            header.add(OEBasketFieldBundle.DESTINATION_TITLE);
            order.add(dest);

            // The strategy header is always added, so every path below must add exactly one order
            // value, either the name or "".
            header.add(OEBasketFieldBundle.BROKER_STRATEGY_TITLE);
            boolean strategyAdded = false;
            AlgoStrategy strategy = null;
            if (exDestCombo.isEnabled())
            {
                strategy = currentAlgoStrategy;
                if (strategy != null)
                {
                    if (currentAlgoStrategyView != null)
                    {
                        // Copies the view's current edits into the strategy before its name and
                        // example parameters are read.
                        currentAlgoStrategyView.saveToStrategy();
                    }
                    String name = strategy.getName();
                    if (isCustomDest)
                    {
                        // For a custom destination, the custom strategy name replaces the
                        // strategy's own name.
                        name = customDestStrategy;
                    }
                    if (name != null && !name.equals(AlgoStrategyNone.NONE_NAME))
                    {
                        order.add(name);
                        strategyAdded = true;
                    }
                    else
                    {
                        // strategy is None, no strategy
                        strategy = null;
                    }
                }
            }
            if (!strategyAdded)
            {
                order.add("");
            }

            // Algo parameters are written only for a non-custom destination whose strategy has a
            // non-empty example string, so this column may be absent.
            if (!isCustomDest && strategy != null)
            {
                String algoParameterStr = strategy.getExamplePipedImportString();
                if (algoParameterStr != null && algoParameterStr.length() > 0)
                {
                    header.add(OEBasketFieldBundle.ALGO_PARAMETERS_TITLE);
                    order.add(algoParameterStr);
                    // Algo template Hint
                    addImportTempleteAlgoStrategyHints(notesAndHints);
                }
            }

            SubAccount subAccount = null;
            // The header is added whenever the sub account field is in the layout. A null or
            // "none" sub account gives an empty value.
            boolean subAccountFieldUsed = isLayoutFieldUsed("field.subAccount");
            if (subAccountFieldUsed)
            {
                header.add("Sub Account");
                subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                if (subAccount != null && subAccount.getName() != null && !subAccount.isNoneSubAccount())

                {
                    order.add(subAccount.getName());
                }
                else
                {
                    order.add("");
                }
            }

            boolean fieldUsed = isLayoutFieldUsed("field.memo");
            if (fieldUsed)
            {
                header.add("Memo");
                String memo = memoTextField.getText();
                // Blank text gives an empty value. Other text is trimmed before it is written.
                if (Util.isNotEmpty(memo, true))
                {
                    memo = memo.trim();
                    order.add(memo);
                }
                else
                {
                    order.add("");
                }
            }

            fieldUsed = isLayoutFieldUsed("field.custom.text1");
            if (fieldUsed)
            {
                header.add("CustomText1");
                String customText = customText1.getText();
                if (Util.isNotEmpty(customText, true))
                {
                    customText = customText.trim();
                    order.add(customText);
                }
                else
                {
                    order.add("");
                }
            }

            fieldUsed = isLayoutFieldUsed("field.custom.text2");
            if (fieldUsed)
            {
                header.add("CustomText2");
                String customText = customText2.getText();
                if (Util.isNotEmpty(customText, true))
                {
                    customText = customText.trim();
                    order.add(customText);
                }
                else
                {
                    order.add("");
                }
            }

            fieldUsed = isLayoutFieldUsed("field.custom.text3");
            if (fieldUsed)
            {
                header.add("CustomText3");
                String customText = customText3.getText();
                if (Util.isNotEmpty(customText, true))
                {
                    customText = customText.trim();
                    order.add(customText);
                }
                else
                {
                    order.add("");
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "BUY", "SELL", or "BUY or SELL" when the side cannot be determined. A trade type of
     * 0 means no layout control gave a side.
     */
    private String getSideForExampleImport()
    {
        String side = null;

        int tradeType = 0;
        if (isLayoutFieldUsed("radio.buy.sell") || isLayoutFieldUsed("button.buy.sell"))
        {
            TradeType selectedTradeType = getSelectedTradeType();
            if (selectedTradeType != null)
            {
                tradeType = selectedTradeType.getValue();
            }
        }
        else if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell"))
        {
            tradeType = getTradeTypeFromToggleButton();
        }
        else if (isLayoutFieldUsed("field.side.position.combo"))
        {
            tradeType = getTradeTypeFromSidePositionCombo();
        }
        // When a control gave a side, the text still comes from the radio buttons, whichever
        // control was used.
        if (tradeType != 0)
        {
            if (sellRadio.isSelected())
            {
                side = "SELL";
            }
            else if (buyRadio.isSelected())
            {
                side = "BUY";
            }
        }
        else
        {
            // With no selected side, the side is inferred only when exactly one of the buy and
            // sell buttons is enabled.
            if (sellButton.isEnabled() && !buyButton.isEnabled())
            {
                side = "SELL";
            }
            else if (buyButton.isEnabled() && !sellButton.isEnabled())
            {
                side = "BUY";
            }
        }
        if (side == null)
        {
            side = "BUY or SELL";
        }

        return side;
    }

    protected void updateCommodityRiskState(final OEFieldDestination dest, final boolean resetDefaults)
    {
        // Passes whether the commodity risk field is in the layout along with the destination and
        // reset flag.
        comdtyRiskCombo.updateCommodityRiskState(dest, resetDefaults, isLayoutFieldUsed("field.commodity.risk"));
    }

    @Override
    public void setMasterView(OEMasterView masterView)
    {
        super.setMasterView(masterView);
        // The target details panel depends on the master view, so it is rebuilt once the view is
        // set.
        initTargetDetailsPanel();
    }

    @Override
    public void notifyCurrentActiveView(boolean isActiveView)
    {
        super.notifyCurrentActiveView(isActiveView);
        // Rebuilt on every activation change so the panel follows the current layout's
        // "target.plugin.panel" flag.
        initTargetDetailsPanel();
    }

    private void initTargetDetailsPanel()
    {
        super.initTargetDetailsPanel(targetDetailsHolderPanel, isLayoutFieldUsed("target.plugin.panel"), OECustomTicket.SecurityType.TARGET_OPTIONS);
    }

    /**
     * Sets the limit price fields to market price when the selected order type is displayed as market.
     */
    @Override
    public void checkIfLimitPriceShouldBeMarket()
    {
        // A null order type counts as not market, so the prices are left unchanged.
        final OEFieldOrderType otype = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
        final boolean displayAsMarket = otype != null && OEFieldOrderType.isDisplayAsMKT(otype.getInteger());

        if (displayAsMarket)
        {
            // All three limit price fields are reset together so the buy and sell variants match
            // the main field.
            limitPriceField.setToMarketPrice();
            limitPriceFieldBuy.setToMarketPrice();
            limitPriceFieldSell.setToMarketPrice();
        }
    }

}
