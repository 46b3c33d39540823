package com.rentazo.fa.view.oe.futures;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
                                                     OKButtonNotifier, HasExampleImportTemplate,
                                                     QuantityCalculatorListener, RESTExampleImportTemplate {
    /**
     * Read once when the ticket is created. The style methods check this value to decide whether
     * the last, bid and ask controls are added at all.
     */
    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    /**
     * One CellConstraints is reused for every add. Each xy or xyw call resets it before the
     * component is added.
     */
    private final CellConstraints cell = new CellConstraints();

    // Labels
    private final JLabel symbolLabel = new LAFFocusLabel(SYMBOL_LABEL);
    private final JLabel limitPriceLabel = new LAFFocusLabel("Limit Price");
    private final JLabel orderTypeLabel = new LAFFocusLabel(ORDER_TYPE_LABEL);
    private final JLabel destinationLabel = new LAFFocusLabel("Destination");
    private final JLabel exDestLabel = new LAFFocusLabel(STRATEGY_LABEL);
    private final JLabel expireLabel = new LAFFocusLabel("Expire ");
    private final JLabel memoLabel = new LAFFocusLabel("Memo");
    private final JLabel displaySizeLabel = new LAFFocusLabel("Display Qty");
    private final JLabel stopPriceLabel = new LAFFocusLabel("Stop Price");
    private final JLabel lastPriceLabel = new LAFFocusLabel(" " + LAST_LABEL);
    private final JLabel bidPriceLabel = new LAFFocusLabel(" " + BID_LABEL);
    private final JLabel askPriceLabel = new LAFFocusLabel(" " + ASK_LABEL);
    private final JLabel row3SpacerLabel = new JLabel();

    // Components
    protected OESymbolTextField symbolField = new OESymbolTextField();
    protected SymbolDescField symbolDescLabel = new SymbolDescField();
    protected SizeButtonGrid sizeButtonGrid = null;
    protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
    protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();
    private JLabel expireGTDLabel = null;
    protected final JTextField memoTextField = new JTextField();
    protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);

    protected final SizeLeavesLabelPanel sizeLeavesLabels = new SizeLeavesLabelPanel();
    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();

    protected final PriceButton bidButton = new PriceButton("B", false);
    protected final PriceButton askButton = new PriceButton("A", false);
    private final PriceButton lastPriceButton = new PriceButton(" ", true);
    private final PriceButton bidPriceButton = new PriceButton(" ", true);

    // Buttons
    protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
    protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);
    protected final NColoredButton buySellButton = new NColoredButton(BUY_STRING.toUpperCase()) {
        @Override
        public void setFont(Font font) {
            // Every font handed to the button, including ones set by the look and feel, comes out
            // bold at 1.5 times its size, e.g. 12 pt becomes 18.0 pt. The scale applies to
            // whatever font is passed in.
            float newSize = (float) (font.getSize() * 1.5);
            Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
            super.setFont(newFont);
        }
    };
    protected final HeldCheckBox jcbHeld = new HeldCheckBox();
    protected final ChangeOrderAdjTarget adjTargetField = new ChangeOrderAdjTarget(this);
    protected QuantityCalculatorButton quantityCalcButton = new QuantityCalculatorButton(this, this);

    private final JPanel mainStylePanel = new JPanel();

    private boolean isChangeTicket = false;

    private enum LayoutStyle {
        RowLayoutTopLabels,
        RowLayoutLeadingLabels,
        ColumnLayoutLeftAlignLabels,
        ColumnLayoutRightAlignLabels,
    }

    private class WidthMatcherComponent extends JLabel {
        Component comp = null;

        public WidthMatcherComponent(Component comp) {
            this.comp = comp;
        }

        // special spacer label that forces its column width to be the
        // preferred width of the given comp, or zero while comp is hidden
        @Override
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();

            if (comp != null && comp.isVisible()) {
                pref.width = comp.getPreferredSize().width;
                // The height is held at 1 so the spacer row adds almost nothing vertically.
                pref.height = 1;
            } else {
                pref.width = 0;
                pref.height = 1;
            }

            return pref;
        }

        /**
         * Minimum equals preferred, so FormLayout cannot shrink the column below the matched width
         * when the ticket is narrowed.
         */
        @Override
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
    }

    private void setStyleA() {
        // Each style method starts from an empty panel so it can be called again to switch
        // layouts. The labels and fields are shared instance fields, and adding one to a new panel
        // takes it out of its old parent.
        mainStylePanel.removeAll();

        setStyleSpecificLabels();

        // The description column is capped at 100 px by default and then takes any spare width.
        // The held check box keeps its own width at the right end.
        JPanel symbolPanel = new JPanel(new FormLayout("default, 2dlu, default, 0dlu, fill:[default,100px]:grow, default", "fill:pref"));
        symbolPanel.add(symbolField, cell.xy(1, 1));
        symbolPanel.add(symbolLabel, cell.xy(3, 1));
        symbolPanel.add(symbolDescLabel, cell.xy(5, 1));
        symbolPanel.add(jcbHeld, cell.xy(6, 1));

        sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutTopLabels);

        // The 1px column keeps the ask button just clear of the limit price field.
        JPanel priceFieldPanel = new JPanel(new FormLayout("default, center:pref, 1px, default", "default"));
        priceFieldPanel.add(bidButton, cell.xy(1, 1));
        priceFieldPanel.add(limitPriceField, cell.xy(2, 1));
        priceFieldPanel.add(askButton, cell.xy(4, 1));

        JPanel buySellRadioPanel = new JPanel(new FormLayout("2px:grow, default, 8dlu:grow, default, 8px:grow", "pref")) {
            // Keeps the width of the radios when they are hidden
            @Override
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();
                if (!sellRadio.isVisible()) {
                    pref.width += sellRadio.getPreferredSize().width;
                    pref.width += buyRadio.getPreferredSize().width;
                    // When the radios are hidden the panel also drops to 5 px high, so only the
                    // width is reserved, not the row height.
                    pref.height = 5;
                }

                return pref;
            }
        };

        buySellRadioPanel.add(buyRadio, cell.xy(2, 1));
        buySellRadioPanel.add(sellRadio, cell.xy(4, 1));

        JPanel buySellButtonPanel = new JPanel(new FormLayout("fill:default:grow", "4dlu, fill:pref:grow"));
        buySellButtonPanel.add(buySellButton, cell.xy(1, 2));

        JPanel orderTypePanel = new JPanel(new FormLayout("fill:default:grow", "0px:grow, default, 2dlu, default, 2dlu, default, 0px:grow"));
        orderTypePanel.add(orderTypeLabel, cell.xy(1, 2, "C,C"));
        orderTypePanel.add(orderTypeCombo, cell.xy(1, 4));
        orderTypePanel.add(new JLabel(" "), cell.xy(1, 6, "C,C"));

        // The 10dlu:grow column takes the spare width, which pushes the buy/sell controls to the
        // right edge. The order type column is never narrower than 60 px.
        JPanel row1PanelA = new JPanel(new FormLayout("center:pref, d, 5dlu, center:pref, 10dlu, fill:[60px,default], 10dlu:grow, fill:default", "pref, 1dlu, center:pref, 0px:grow"));
        row1PanelA.add(sizeLeavesLabels, cell.xy(1, 1, "F,F"));
        row1PanelA.add(limitPriceLabel, cell.xy(4, 1));
        // Change tickets get neither the buy/sell radios nor the buy/sell button, so the side
        // cannot be switched from them.
        if (!isChangeTicket) {
            row1PanelA.add(buySellRadioPanel, cell.xy(8, 1));
        }

        row1PanelA.add(sizeLeavesFields, cell.xy(1, 3));
        row1PanelA.add(quantityCalcButton, cell.xy(2, 3));
        row1PanelA.add(priceFieldPanel, cell.xy(4, 3));
        row1PanelA.add(orderTypePanel, cell.xy(6, 3, "F,F"));
        if (!isChangeTicket) {
            row1PanelA.add(buySellButtonPanel, cell.xy(8, 3, "F,F"));
        }

        JPanel row1Panel = new JPanel(new FormLayout("default, 5dlu, fill:default:grow", "top:default:grow"));
        row1Panel.add(sizeButtonGrid, cell.xy(1, 1, "F,C"));
        row1Panel.add(row1PanelA, cell.xy(3, 1));

        JPanel row2Panel = new JPanel(new FormLayout("default, 2dlu, default, 2dlu, fill:default:grow, 2dlu, default, 2dlu, default", "pref, 1dlu, fill:pref:grow, pref"));
        row2Panel.add(destinationLabel, cell.xy(1, 1));
        row2Panel.add(expireLabel, cell.xy(3, 1));
        row2Panel.add(memoLabel, cell.xy(5, 1));
        row2Panel.add(exDestLabel, cell.xy(7, 1));

        row2Panel.add(destinationCombo, cell.xy(1, 3));
        row2Panel.add(expireCombo, cell.xy(3, 3));
        row2Panel.add(memoTextField, cell.xy(5, 3));
        row2Panel.add(exDestCombo, cell.xy(7, 3));
        row2Panel.add(displaySizeCheckBox, cell.xy(9, 3));
        // The GTD label gets its own row under the combos and spans from the expire column to the
        // display check box.
        row2Panel.add(expireGTDLabel, cell.xyw(3, 4, 7));


        // Widthmatchers
        WidthMatcherComponent spacerToMatchSizeGrid_row3 = new WidthMatcherComponent(sizeButtonGrid);
        WidthMatcherComponent spacerToMatchSizeField_row3 = new WidthMatcherComponent(sizeLeavesFields);
        WidthMatcherComponent spacerToMatchBidButton_row3 = new WidthMatcherComponent(bidButton);

        // Row3 Panel
        JPanel row3Panel = new JPanel(new FormLayout("default, 5dlu, center:pref, 5dlu, default, center:pref, 0px:grow", "pref, 1dlu, fill:pref:grow, default"));
        row3Panel.add(displaySizeLabel, cell.xy(3, 1));
        row3Panel.add(stopPriceLabel, cell.xy(6, 1));

        // These spacers sit in their own thin row and copy the widths of the size grid, size field
        // and bid button. Display size and stop price then fall under the size field and limit
        // price field of row 1. A hidden source component collapses its spacer to zero, and the
        // fields move left with it.
        row3Panel.add(spacerToMatchSizeGrid_row3, cell.xy(1, 2));
        row3Panel.add(spacerToMatchSizeField_row3, cell.xy(3, 2));
        row3Panel.add(spacerToMatchBidButton_row3, cell.xy(5, 2));

        row3Panel.add(displaySizeField, cell.xy(3, 3));
        row3Panel.add(stopPriceField, cell.xy(6, 3));
        row3Panel.add(row3SpacerLabel, cell.xy(1, 4));

        mainStylePanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, pref, 5dlu, pref, 3dlu, pref, 3dlu, pref, pref"));
        mainStylePanel.add(symbolPanel, cell.xy(2, 2));
        mainStylePanel.add(row1Panel, cell.xy(2, 4));
        mainStylePanel.add(row2Panel, cell.xy(2, 6));
        mainStylePanel.add(row3Panel, cell.xy(2, 8));

        // The bottom padding separates the adjust target field from the ticket edge, since it is
        // the last row.
        adjTargetField.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        mainStylePanel.add(adjTargetField, cell.xy(2, 9));
    }

    private void setStyleB() {
        mainStylePanel.removeAll();

        setStyleSpecificLabels();

        JPanel symbolPanel = new JPanel(new FormLayout("default, 2dlu, default, 0dlu, fill:[default,100px]:grow, default", "fill:pref"));
        symbolPanel.add(symbolField, cell.xy(1, 1));
        symbolPanel.add(symbolLabel, cell.xy(3, 1));
        symbolPanel.add(symbolDescLabel, cell.xy(5, 1));
        symbolPanel.add(jcbHeld, cell.xy(6, 1));

        sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutTopLabels);

        final JPanel priceButtonPanel = new JPanel(new FormLayout("fill:default, 2px, default", "default, default, default"));
        // With market data disabled the price panel stays empty, and its column in row1PanelA
        // shrinks to nothing.
        if (!noMarketData) {
            priceButtonPanel.add(lastPriceButton, cell.xy(1, 1));
            priceButtonPanel.add(bidPriceButton, cell.xy(1, 2));
            priceButtonPanel.add(askPriceButton, cell.xy(1, 3));
            priceButtonPanel.add(lastPriceLabel, cell.xy(3, 1));
            priceButtonPanel.add(bidPriceLabel, cell.xy(3, 2));
            priceButtonPanel.add(askPriceLabel, cell.xy(3, 3));
        }

        final JPanel buySellRadioPanel = new JPanel(new FormLayout("2px:grow, default, 8dlu:grow, default, 8px:grow", "pref"));
        buySellRadioPanel.add(buyRadio, cell.xy(2, 1));
        buySellRadioPanel.add(sellRadio, cell.xy(4, 1));

        final JPanel buySellButtonPanel = new JPanel(new FormLayout("fill:default:grow", "4dlu, fill:pref:grow"));
        buySellButtonPanel.add(buySellButton, cell.xy(1, 2));

        final JPanel row1PanelA = new JPanel(new FormLayout("center:pref, d, center:pref, 5dlu, center:pref, 5dlu, 10dlu, default, 10dlu:grow, fill:default", "pref, 1dlu, top:pref, 0px:grow"));
        row1PanelA.add(sizeLeavesLabels, cell.xy(1, 1, "F,F"));
        row1PanelA.add(limitPriceLabel, cell.xy(3, 1));
        // Spanning the 5dlu gaps on both sides centres the label over stopPriceField in column 5.
        row1PanelA.add(stopPriceLabel, cell.xyw(4, 1, 3, "C,C"));
        if (!isChangeTicket) {
            row1PanelA.add(buySellRadioPanel, cell.xy(10, 1));
        }
        row1PanelA.add(sizeLeavesFields, cell.xy(1, 3));
        row1PanelA.add(quantityCalcButton, cell.xy(2, 3, "C,C"));

        row1PanelA.add(limitPriceField, cell.xy(3, 3));
        row1PanelA.add(stopPriceField, cell.xy(5, 3));
        // The price buttons span the field row and the 0px:grow row below it. They can therefore
        // grow taller than the price fields without stretching that row.
        row1PanelA.add(priceButtonPanel, cell.xywh(8, 3, 1, 2));
        if (!isChangeTicket) {
            row1PanelA.add(buySellButtonPanel, cell.xy(10, 3, "F,F"));
        }

        JPanel row1Panel = new JPanel(new FormLayout("default, 5dlu, fill:default:grow", "fill:default:grow"));
        row1Panel.add(sizeButtonGrid, cell.xy(1, 1, "F,C"));
        row1Panel.add(row1PanelA, cell.xy(3, 1));

        JPanel row2Panel = new JPanel(new FormLayout("default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, fill:default:grow", "pref, 1dlu, fill:pref:grow, pref"));
        row2Panel.add(expireLabel, cell.xy(1, 1));
        row2Panel.add(orderTypeLabel, cell.xy(3, 1));
        row2Panel.add(displaySizeCheckBox, cell.xy(5, 1));
        row2Panel.add(destinationLabel, cell.xy(7, 1));
        row2Panel.add(exDestLabel, cell.xy(9, 1));
        row2Panel.add(memoLabel, cell.xy(11, 1));

        row2Panel.add(expireCombo, cell.xy(1, 3));
        // The GTD label spans all eleven columns beneath the combos.
        row2Panel.add(expireGTDLabel, cell.xyw(1, 4, 11));
        row2Panel.add(orderTypeCombo, cell.xy(3, 3));
        row2Panel.add(displaySizeField, cell.xy(5, 3));
        row2Panel.add(destinationCombo, cell.xy(7, 3));
        row2Panel.add(exDestCombo, cell.xy(9, 3));
        row2Panel.add(memoTextField, cell.xy(11, 3));

        mainStylePanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, pref, 5dlu, pref, 5dlu, pref, pref, 5dlu"));
        mainStylePanel.add(symbolPanel, cell.xy(2, 2));
        mainStylePanel.add(row1Panel, cell.xy(2, 4));
        mainStylePanel.add(row2Panel, cell.xy(2, 6));
        mainStylePanel.add(adjTargetField, cell.xy(2, 7));
    }

    private String compRowSpec = "fill:p";

    private void setStyleC() {
        mainStylePanel.removeAll();

        setStyleSpecificLabels();

        sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutTopLabels);

        // compRowSpec sets the component row in both row panels, so their field rows size the same
        // way. Changing it affects both.
        FormLayout layout = new FormLayout("p:grow, d:grow, d, d:grow, d:grow, [40dlu,d]:grow, d:grow, d:grow", "1dlu, p, 1dlu, " + compRowSpec);
        JPanel row1Panel = new JPanel(layout);
        row1Panel.add(symbolLabel, cell.xy(1, 2));
        row1Panel.add(sizeLeavesLabels, cell.xy(2, 2));
        row1Panel.add(destinationLabel, cell.xy(4, 2));
        row1Panel.add(exDestLabel, cell.xy(5, 2));
        row1Panel.add(orderTypeLabel, cell.xy(6, 2));
        row1Panel.add(limitPriceLabel, cell.xy(7, 2));
        row1Panel.add(stopPriceLabel, cell.xy(8, 2));

        row1Panel.add(symbolField, cell.xy(1, 4));
        row1Panel.add(sizeLeavesFields, cell.xy(2, 4));
        row1Panel.add(quantityCalcButton, cell.xy(3, 4));
        row1Panel.add(destinationCombo, cell.xy(4, 4));
        row1Panel.add(exDestCombo, cell.xy(5, 4));
        row1Panel.add(orderTypeCombo, cell.xy(6, 4));
        row1Panel.add(limitPriceField, cell.xy(7, 4));
        row1Panel.add(stopPriceField, cell.xy(8, 4));

        // the last, bid and ask columns share one width
        layout = new FormLayout("p, p, p, p, d, [40dlu,d], d:grow", "3dlu, p, 1dlu, " + compRowSpec + ", 2px, p");
        // The last, bid and ask columns are grouped, so all three take the width of the widest.
        layout.setColumnGroups(new int[][]{{1, 2, 3}});

        JPanel row2Panel = new JPanel(layout);

        if (!noMarketData) {
            row2Panel.add(lastPriceLabel, cell.xy(1, 2));
            row2Panel.add(bidPriceLabel, cell.xy(2, 2));
            row2Panel.add(askPriceLabel, cell.xy(3, 2));
            if (OSUtil.isMac()) {
                row2Panel.add(lastPriceButton, cell.xy(1, 4));
                row2Panel.add(bidPriceButton, cell.xy(2, 4));
                row2Panel.add(askPriceButton, cell.xy(3, 4));
            } else {
                // Off the Mac the price buttons also cover the 2px row below, making them 2px
                // taller than the other fields in that row.
                row2Panel.add(lastPriceButton, cell.xywh(1, 4, 1, 2));
                row2Panel.add(bidPriceButton, cell.xywh(2, 4, 1, 2));
                row2Panel.add(askPriceButton, cell.xywh(3, 4, 1, 2));
            }
        }

        row2Panel.add(displaySizeCheckBox, cell.xy(5, 2));
        row2Panel.add(expireLabel, cell.xy(6, 2));
        row2Panel.add(memoLabel, cell.xy(7, 2));

        row2Panel.add(displaySizeField, cell.xy(5, 4));
        row2Panel.add(expireCombo, cell.xy(6, 4));
        row2Panel.add(memoTextField, cell.xy(7, 4));
        row2Panel.add(expireGTDLabel, cell.xyw(6, 6, 2));

        // This style uses separate buy and sell buttons in place of the radios and the single
        // buy/sell button. Each is at least 60 px wide and centred by the growing outer columns.
        JPanel buttonsPanel = new JPanel(new FormLayout("5px:grow, [60px, default], 15dlu, [60px, default], 5px:grow", "3px, default, 2px"));
        // Transparent so the button bar's own background shows behind the buttons.
        buttonsPanel.setOpaque(false);
        buttonsPanel.add(buyButton, cell.xy(2, 2));
        buttonsPanel.add(sellButton, cell.xy(4, 2));
        ticketButtonBar = buttonsPanel;

        LAFButtonbarPanel buttonsBar = new LAFButtonbarPanel();
        buttonsBar.setLayout(new BoxLayout(buttonsBar, BoxLayout.X_AXIS));
        buttonsBar.add(buttonsPanel);

        mainStylePanel.setLayout(new FormLayout("5px, fill:default:grow, 5px", "3px, pref, 1dlu, pref, pref, 3dlu, pref"));
        mainStylePanel.add(row1Panel, cell.xy(2, 2));
        mainStylePanel.add(row2Panel, cell.xy(2, 4));
        mainStylePanel.add(adjTargetField, cell.xy(2, 5));
        if (!isChangeTicket) {
            // Only new-order tickets get the collapsible buy/sell bar, and it spans the margin
            // columns as well.
            mainStylePanel.add(new NCollapsiblePanel(buttonsBar), cell.xyw(1, 7, 3));
        }
    }

}
