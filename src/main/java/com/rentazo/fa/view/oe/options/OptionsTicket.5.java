package com.rentazo.fa.view.oe.options;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import java.awt.Color;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Options order entry ticket. It can switch between a default and a custom style, and between
 * layout variants A and B.
 */
public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier,
        HasExampleImportTemplate
{
    private static final String LAST_LABEL = OrderEntryStrings.LAST_STRING;
    private static final String BID_LABEL = OrderEntryStrings.BID_STRING;
    private static final String ASK_LABEL = OrderEntryStrings.ASK_STRING;

    private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;

    /**
     * One shared constraints object is reused. Each xy call overwrites it just before the
     * component is added.
     */
    private CellConstraints cell = new CellConstraints();

    private final JLabel symbolLabel = new MinJLabel(OptionsStrings.SYMBOL_LABEL);
    private final JLabel monthLabel = new MinJLabel(OptionsStrings.MONTH_LABEL);
    private final JLabel strikeLabel = new MinJLabel(OptionsStrings.STRIKE_LABEL + "  ");
    private final JLabel callPutLabel = new MinJLabel(OptionsStrings.CALL_PUT_LABEL);
    private final JLabel equityPosLabel = new MinJLabel(OptionsStrings.EQUITY_POS_LABEL);
    private final JLabel positionLabel = new MinJLabel(OptionsStrings.POSITION_LABEL);
    private final JLabel destLabel = new MinJLabel(OptionsStrings.DEST_LABEL);
    private final JLabel exDestLabel = new MinJLabel(OptionsStrings.EXDEST_LABEL);
    private final JLabel expireLabel = new MinJLabel(OptionsStrings.EXPIRE_LABEL);
    private final JLabel sizeLabel = new MinJLabel(OptionsStrings.SIZE_LABEL);
    private final JLabel orderTypeLabel = new MinJLabel(OptionsStrings.ORDER_TYPE_LABEL);
    private final JLabel limitPriceLabel = new MinJLabel(OptionsStrings.LIMIT_PRICE_LABEL);
    private final JLabel limitPriceLabelBuy = new MinJLabel(OptionsStrings.BUY_LIMIT_LABEL);
    private final JLabel limitPriceLabelSell = new MinJLabel(OptionsStrings.SELL_LIMIT_LABEL);
    private final JLabel stopLimitLabel = new MinJLabel(OptionsStrings.STOP_LIMIT_LABEL);
    private final JLabel fillLabel = new MinJLabel(OptionsStrings.FILL_LABEL);
    private final JLabel comdtyRiskLabel = new MinJLabel("Commodity Risk");

    private final JLabel lastPriceLabel = new LAFFocusLabel(" " + LAST_LABEL);
    private final JLabel bidPriceLabel = new LAFFocusLabel(" " + BID_LABEL);
    private final JLabel askPriceLabel = new LAFFocusLabel(" " + ASK_LABEL);
    private final JLabel midPriceLabel = new LAFFocusLabel(" Mid");

    private final SymbolDescField symbolDescLabel = new SymbolDescField();
    private final JRadioButton callRadio = new JRadioButton(OptionsStrings.CALL_LABEL, true);
    private final JRadioButton putRadio = new JRadioButton(OptionsStrings.PUT_LABEL);
    private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
    private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);
    private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);
    private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
    /**
     * Each toggle is bound to its matching trade button, so the buy/sell pairs must not be
     * crossed.
     */
    protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);
    protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2, sellButton);
    final QuickTradeComboBox sidePositionCombo;
    protected final SpinnerSkin.StyledSizeSpinner sizeField;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField;
    protected final JCheckBox displaySizeCheckBox;
    protected final SpinnerSkin.StyledSizeSpinner displaySizeField;

    protected SpecialHandlingInstructions specialHandlingInstructions;

    private JPanel confirmInnerPanel;
    private JLabel confirmLabel;

    private final JPanel mainStylePanel;
    private HeldCheckBox jcbHeld;
    private final OrderMktValueFields orderMktValueFields;
    private final CreateTargetTicket createTargetField;
    private final JLabel memoLabel;
    private final JLabel customText1Label;
    private final JLabel customText2Label;
    private final JLabel customText3Label;
    private final JLabel subAccountLabel;

    // restores the default label texts, spinner styles and target modes of the ticket
    private void resetStyleDefault(boolean lastWasCustomTicket)
    {
        // Urgency styling is reset before the labels and spinners below are restored.
        resetUrgencyStyleDefaults();

        // Multiplier keys no longer move focus out of the size field in the default style.
        sizeField.setTabOutOnMultiplierKeys(false);

        // Clear the panel before re-adding the label, so that whatever a custom style put there is
        // dropped and the label never appears twice.
        confirmInnerPanel.removeAll();
        // The "2,2" constraint string places the label at column 2, row 2 and must match the cells
        // of the panel's own layout.
        confirmInnerPanel.add(confirmLabel, "2,2");

        symbolLabel.setText(OptionsStrings.SYMBOL_LABEL);
        symbolDescLabel.setText("(symbol description)");
        monthLabel.setText(OptionsStrings.MONTH_LABEL);
        // Keep the two trailing spaces the field initializer uses, or the label's width changes
        // after a reset.
        strikeLabel.setText(OptionsStrings.STRIKE_LABEL + "  ");
        callPutLabel.setText(OptionsStrings.CALL_PUT_LABEL);
        equityPosLabel.setText(OptionsStrings.EQUITY_POS_LABEL);
        positionLabel.setText(OptionsStrings.POSITION_LABEL);
        destLabel.setText(OptionsStrings.DEST_LABEL);
        exDestLabel.setText(OptionsStrings.EXDEST_LABEL);
        expireLabel.setText(OptionsStrings.EXPIRE_LABEL);
        sizeLabel.setText(OptionsStrings.SIZE_LABEL);
        displaySizeCheckBox.setText(OrderEntryStrings.DISPLAY_STRING);
        orderTypeLabel.setText(OptionsStrings.ORDER_TYPE_LABEL);
        limitPriceLabel.setText(OptionsStrings.LIMIT_PRICE_LABEL);
        limitPriceLabelBuy.setText(OptionsStrings.BUY_LIMIT_LABEL);
        limitPriceLabelSell.setText(OptionsStrings.SELL_LIMIT_LABEL);
        stopLimitLabel.setText(OptionsStrings.STOP_LIMIT_LABEL);
        fillLabel.setText(OptionsStrings.FILL_LABEL);
        comdtyRiskLabel.setText("Commodity Risk");

        // The leading space matches the initial text of these focus labels.
        lastPriceLabel.setText(" " + LAST_LABEL);
        bidPriceLabel.setText(" " + BID_LABEL);
        askPriceLabel.setText(" " + ASK_LABEL);

        buyButton.setText(OptionsStrings.BUY_LABEL);
        sellButton.setText(OptionsStrings.SELL_LABEL);

        memoLabel.setText("Memo");
        customText1Label.setText("Custom Text 1");
        customText2Label.setText("Custom Text 2");
        customText3Label.setText("Custom Text 3");
        subAccountLabel.setText(SUB_ACCOUNT);

        resetQuickTradeButtonsText();

        // Every spinner goes back to the NORMAL style so no custom styling carries over.
        sizeField.setStyle(SpinnerSkin.Style.NORMAL);
        displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);
        limitPriceField.setStyle(SpinnerSkin.Style.NORMAL);
        limitPriceFieldBuy.setStyle(SpinnerSkin.Style.NORMAL);
        limitPriceFieldSell.setStyle(SpinnerSkin.Style.NORMAL);
        stopPriceField.setStyle(SpinnerSkin.Style.NORMAL);

        // This ticket may be built without market value fields, so check for null first.
        if(orderMktValueFields!= null){
            orderMktValueFields.resetLabels();
        }
        // Create-target mode is switched off on every order control together, so no button, toggle
        // or combo keeps it while the others drop it. This is done only when the ticket has a
        // create-target field.
        if (createTargetField != null) {
            createTargetField.getCreateTargetCheckBox("Create Target");
            createTargetField.setSupported(false);

            buyButton.setCreateTargetMode(false);
            sellButton.setCreateTargetMode(false);
            buyToggle.setCreateTargetMode(false);
            sellToggle.setCreateTargetMode(false);
            sidePositionCombo.setCreateTargetMode(false);
            // Turned off in the same step so special handling follows the create-target state.
            specialHandlingInstructions.setAlwaysAllow(false);
        }

        OEToolBar toolbar = getToolBar();
        // The toolbar can be absent, so check before resetting its custom components.
        if (toolbar != null)
        {
            toolbar.resetCustomComponents();
        }

        // Label colors are restored only when leaving a custom ticket. Otherwise they already hold
        // the look-and-feel default.
        if (lastWasCustomTicket)
        {
            //
            // set the label colors back in case we were using the
            // custom style first and are now changing back
            //
            Color labelFg = LAFSettings.getLabelFgColor();
            symbolLabel.setForeground(labelFg);
            monthLabel.setForeground(labelFg);
            strikeLabel.setForeground(labelFg);
            callPutLabel.setForeground(labelFg);
            equityPosLabel.setForeground(labelFg);
            positionLabel.setForeground(labelFg);
            destLabel.setForeground(labelFg);
            exDestLabel.setForeground(labelFg);
            expireLabel.setForeground(labelFg);
            sizeLabel.setForeground(labelFg);
            orderTypeLabel.setForeground(labelFg);
            limitPriceLabel.setForeground(labelFg);
            limitPriceLabelBuy.setForeground(labelFg);
            limitPriceLabelSell.setForeground(labelFg);
            stopLimitLabel.setForeground(labelFg);
            fillLabel.setForeground(labelFg);
            comdtyRiskLabel.setForeground(labelFg);

            lastPriceLabel.setForeground(labelFg);
            bidPriceLabel.setForeground(labelFg);
            askPriceLabel.setForeground(labelFg);
            midPriceLabel.setForeground(labelFg);
            // The description field resets its own color rather than taking the plain label
            // foreground.
            symbolDescLabel.initColor();
            callRadio.setForeground(labelFg);
            putRadio.setForeground(labelFg);
            buyRadio.setForeground(labelFg);
            sellRadio.setForeground(labelFg);
            memoLabel.setForeground(labelFg);
            customText1Label.setForeground(labelFg);
            customText2Label.setForeground(labelFg);
            customText3Label.setForeground(labelFg);
            subAccountLabel.setForeground(labelFg);
            // The held checkbox is not null-checked, so it must exist whenever this branch runs.
            jcbHeld.getCheckbox().setForeground(labelFg);
        }
    }

    // lays out the three row panels, using first row variant A
    private void setStyleA(Style style)
    {
        // Remove the old rows before swapping the layout, so no component is left with constraints
        // from the previous style.
        mainStylePanel.removeAll();
        // Columns are a 5px margin, one growing fill column and a 5px margin. Rows are a 3px top
        // gap, then three pref rows each followed by a 2dlu gap, so content sits in rows 2, 4 and
        // 6.
        mainStylePanel.setLayout(new FormLayout("5px, fill:default:grow, 5px",
                                                "3px, pref, 2dlu, pref, 2dlu, pref, 2dlu"));
        // Only the first row depends on the style argument; the second and third rows are shared
        // with style B.
        mainStylePanel.add(getFirstRowPanelA(style), cell.xy(2, 2));
        mainStylePanel.add(getSecondRowPanelAB(), cell.xy(2, 4));
        mainStylePanel.add(getThirdRowPanelAB(), cell.xy(2, 6));
    }

    // lays out the three row panels, using first row variant B
    private void setStyleB()
    {
        mainStylePanel.removeAll();
        // This grid must stay identical to the one in setStyleA, since both place their rows at
        // (2,2), (2,4) and (2,6).
        mainStylePanel.setLayout(new FormLayout("5px, fill:default:grow, 5px",
                                                "3px, pref, 2dlu, pref, 2dlu, pref, 2dlu"));
        mainStylePanel.add(getFirstRowPanelB(), cell.xy(2, 2));
        mainStylePanel.add(getSecondRowPanelAB(), cell.xy(2, 4));
        mainStylePanel.add(getThirdRowPanelAB(), cell.xy(2, 6));
    }
}
