package com.rentazo.fa.view.oe;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.Util;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;

/**
 * Base order-entry ticket: holds the size, leaves and limit price spinners, trade-type buttons,
 * toggles and combo, and switches the size/leaves area between new-order and change-order display.
 */
public abstract class OrderEntryView extends OEView implements OrderEntryConstants,
        SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener,
        QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate {
    /**
     * cell.xy(...) changes and returns this one shared instance, so each result must be passed
     * straight to add and never kept for later use.
     */
    private final CellConstraints cell = new CellConstraints();
    protected final JLabel jlSize = new LAFFocusLabel(OrderEntryStrings.SIZE_STRING);
    protected final JLabel jlLeaves = new LAFFocusLabel(OrderEntryStrings.resourceHandler
            .getString("account.view.short.label.leaves"));
    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
            5);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            6, false);
    protected final SizeLeavesLabelPanel sizeLeavesLabels = new SizeLeavesLabelPanel();
    private final List<JButton> tradeTypeButtons = new ArrayList<>();
    protected final TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING,
            "button.buy", 1, jbBuy);
    protected final TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING,
            "button.sell", 2, jbSell);
    protected final TradeTypeToggleButton shortToggle = new TradeTypeToggleButton(
            OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3, jbSellShort);
    protected final TradeTypeToggleButton buyCoverToggle = new TradeTypeToggleButton(
            OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99, jbBuyCover);
    protected final SideToggleButton buySidesToggle = new SideToggleButton(false);
    protected final SideToggleButton sellSidesToggle = new SideToggleButton(true);
    protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();
    private boolean isChangeOrder = false;
    private OECustomTicket customTicket = null;

    /**
     * The pretrade alert is shown at most once per view; nothing in this class clears the flag.
     */
    private AtomicBoolean pretradeAlertFired = new AtomicBoolean(false);

    public static class PriceButton extends NColoredButton {
        double price = 0.0;

        public PriceButton(String text, String name) {
            super(text);
            setName(name);
        }

        public void setPrice(double price, String priceString) {
            this.price = price;
            // An empty price shows a single space instead of no text; getPriceString trims it, so
            // it reads back as null.
            if (Util.isEmpty(priceString)) {
                priceString = " ";
            }
            super.setText(priceString);
        }

        public double getPrice() {
            return price;
        }

        /**
         * Returns null for null, empty or whitespace-only text, otherwise the trimmed text.
         */
        public String getPriceString() {
            String text = super.getText();
            if (text != null) {
                text = text.trim();
                if (text.length() == 0) {
                    text = null;
                }
            }

            return text;
        }

        @Override
        public Dimension getPreferredSize() {
            final FontMetrics fm = getFontMetrics(getFont());
            // The width always comes from the sample "99,999.99" plus 6px, whatever the current
            // text is, so every price button gets the same width.
            final int w = fm.stringWidth("99,999.99");
            final Dimension pref = super.getPreferredSize();
            pref.width = w + 6;
            return pref;
        }
    }

    protected class TradeTypeButton extends NColoredButton {
        private boolean isCreateTargetMode = false;
        private boolean enabledForTarget = true;
        private int tradeType = 0;

        public TradeTypeButton(String text, String name, int tradeType) {
            super(text);
            setPaintDisabledGray(true);
            setName(name);
            this.tradeType = tradeType;
        }

        public int getTradeType() {
            return tradeType;
        }

        public boolean isEnabledForTarget() {
            return enabledForTarget;
        }

        public void setEnabledForTarget(boolean enabledForTarget) {
            this.enabledForTarget = enabledForTarget;
        }

        public boolean isCreateTargetMode() {
            return isCreateTargetMode;
        }

        public void setCreateTargetMode(boolean isCreateTargetMode) {
            this.isCreateTargetMode = isCreateTargetMode;
        }

        @Override
        public boolean isEnabled() {
            // Create-target mode forces the button enabled, and otherwise only enabledForTarget
            // decides, so setEnabled on this button has no effect on what isEnabled reports.
            if (isCreateTargetMode()) {
                return true;
            } else {
                return isEnabledForTarget();
            }
        }

        // All trade type buttons share the widest preferred width
        @Override
        public Dimension getPreferredSize() {
            final Dimension pref = getSuperPreferredSize();
            for (JButton button : tradeTypeButtons) {
                if (button != this && button instanceof TradeTypeButton) {
                    // Reads the other buttons' super size, not getPreferredSize, because each
                    // button's override asks the others and calling it would recurse between them
                    // without end.
                    Dimension dim = ((TradeTypeButton) button).getSuperPreferredSize();
                    if (dim.width > pref.width) {
                        pref.width = dim.width;
                    }
                }
            }
            return pref;
        }

        @Override
        public Dimension getMinimumSize() {
            Dimension min = super.getMinimumSize();
            // Caps the minimum width at 40px; smaller minimums from the superclass are kept as
            // they are.
            if (min.width > 40) {
                min.width = 40;
            }
            return min;
        }

        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }
    }

    protected class SellShortExemptButton extends TradeTypeButton {
        SymbolAttributeData restrictedAttribute;

        public SellShortExemptButton(String text, String name, int tradeType) {
            super(text, name, tradeType);
        }

        /**
         * Only "1" or "2" (any case) counts as in effect; a null attribute never does.
         */
        public boolean isRestrictionTestInEffect() {
            boolean inEffect = false;
            if (restrictedAttribute != null) {
                String ssxRestriction = restrictedAttribute.toString();
                inEffect = ssxRestriction.equalsIgnoreCase("1") || ssxRestriction.equalsIgnoreCase("2");
            }
            return inEffect;
        }

        public void setRestrictionSymbol(SymbolAttributeData attribute) {
            restrictedAttribute = attribute;
        }

        @Override
        public boolean isEnabled() {
            return super.isEnabled();
        }
    }

    /**
     * Works out the selected trade type from whichever control the layout uses: the combo if
     * present, else the four toggles, else the two side toggles. It returns false when nothing is
     * selected, true when there is no target or the target's side does not map to a trade type,
     * and otherwise defers to isSideValidForTarget.
     */
    private boolean isTradeTypeComboValid(NTarget target) {
        TradeType tradeType = null;
        if (!isLayoutFieldUsed("field.tradeType.combo")) {
            boolean usesToggleButtons = isLayoutFieldUsed("toggle.button.buy")
                    || isLayoutFieldUsed("toggle.button.buycover") || isLayoutFieldUsed("toggle.button.sell")
                    || isLayoutFieldUsed("toggle.button.sellshort");
            if (usesToggleButtons) {
                // The first selected toggle wins in the order buy, buy cover, sell, sell short, so
                // reordering these branches changes the result when more than one is selected.
                if (isLayoutFieldUsed("toggle.button.buy") && buyToggle.isSelected()) {
                    tradeType = TradeType.BUY;
                } else if (isLayoutFieldUsed("toggle.button.buycover") && buyCoverToggle.isSelected()) {
                    tradeType = TradeType.BUY_COVER;
                } else if (isLayoutFieldUsed("toggle.button.sell") && sellToggle.isSelected()) {
                    tradeType = TradeType.SELL;
                } else if (isLayoutFieldUsed("toggle.button.sellshort") && shortToggle.isSelected()) {
                    tradeType = TradeType.SELL_SHORT;
                }
            } else {
                boolean usesToggleSidesButtons = isLayoutFieldUsed("toggle.button.buySides")
                        || isLayoutFieldUsed("toggle.button.sellSides");
                if (usesToggleSidesButtons) {
                    if (isLayoutFieldUsed("toggle.button.buySides") && buySidesToggle.isSelected()) {
                        if (buySidesToggle.isBuy()) {
                            tradeType = TradeType.BUY;
                        } else if (buySidesToggle.isBuyCover()) {
                            tradeType = TradeType.BUY_COVER;
                        }
                    } else if (isLayoutFieldUsed("toggle.button.sellSides") && sellSidesToggle.isSelected()) {
                        if (sellSidesToggle.isSell()) {
                            tradeType = TradeType.SELL;
                        } else if (sellSidesToggle.isSellShort()) {
                            tradeType = TradeType.SELL_SHORT;
                        }
                    }
                }
            }
        } else {
            // In combo layouts an empty selection, or a type the combo has disabled, is never
            // valid.
            tradeType = (TradeType) jcbTradeType.getSelectedItem();
            if (tradeType == null) {
                return false;
            }

            if (!jcbTradeType.isTradeTypeEnabled(tradeType)) {
                return false;
            }
        }

        if (tradeType == null) {
            return false;
        }

        if (target == null) {
            return true;
        }

        final TradeType targetType = TradeType.fromValue(target.getSide());
        if (targetType == null) {
            return true;
        }

        final int side = tradeType.getValue();
        return super.isSideValidForTarget(side, target);
    }

    class SizeLeavesComp extends JPanel {
        private boolean editSizeInChangeMode = true;
        private boolean editLeavesInChangeMode = true;
        protected final SpinnerSkin.StyledSizeSpinner jtfLeaves = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
                5);
        private final JLabel leavesLabel = new LAFFocusLabel(OrderEntryStrings.resourceHandler
                .getString("account.view.short.label.leaves"));
        private final JPanel leavesLabelPanel;
        private AtomicBoolean settingValue = new AtomicBoolean(false);
        private boolean verticalLayout = false;
        private boolean showLeavesLabel = false;
        FormLayout layout = null;

        public SizeLeavesComp() {
            // Column 1 holds size, column 2 the optional leading leaves label and column 3 the
            // leaves field; row 2 is only used once the vertical layout is set.
            super(new FormLayout("fill:default:grow, default, default", "fill:default:grow, default"));

            leavesLabelPanel = new JPanel(new FormLayout("3dlu, default, 1dlu", "center:pref:grow"));
            leavesLabelPanel.add(leavesLabel, cell.xy(2, 1));

            layout = (FormLayout) getLayout();
            add(jtfSize, cell.xy(1, 1));
            add(leavesLabelPanel, cell.xy(2, 1));
            add(jtfLeaves, cell.xy(3, 1));
            leavesLabelPanel.setVisible(false);
            jtfLeaves.setVisible(false);
            jtfLeaves.setName("field.leaves");
        }

        public void setShowLeadingLeavesLabel() {
            showLeavesLabel = true;
            sizeLeavesLabels.setHideLeavesLabel();
            updateShowLeaves();
        }

        /**
         * verticalLayout is set before the check, so the vertical branch always runs. The leading
         * leaves label panel is not added back here, so it has no place in the vertical form.
         */
        public void setVerticalLayout(boolean rightAlign) {
            verticalLayout = true;
            removeAll();
            if (verticalLayout) {
                add(jtfSize, cell.xy(1, 1));
                add(jtfLeaves, cell.xy(1, 2));
            }

            sizeLeavesLabels.setVerticalLayout(rightAlign);
            updateShowLeaves();
        }

        public void commitEditNotEmpty() {
            jtfSize.commitEditNotEmpty();
            jtfLeaves.commitEditNotEmpty();
        }

        /**
         * If all three preferences are false, size editing is turned on so change mode never
         * leaves both fields read-only. Example: editSize=false, editLeaves=true, editBoth=false
         * gives size disabled and leaves enabled; editBoth=true enables both.
         */
        public void updateDefaults(OrderEntryDefaults defaults) {
            boolean editSize = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSize", true);
            boolean editLeaves = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editLeaves", false);
            boolean editBoth = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSizeLeaves",
                    false);
            if (!editSize && !editLeaves && !editBoth) {
                editSize = true;
            }

            editSizeInChangeMode = editSize || editBoth;
            editLeavesInChangeMode = editLeaves || editBoth;
            updateShowLeaves();
        }

        public boolean isEditLeavesInChangeMode() {
            return editLeavesInChangeMode;
        }

        public boolean isEditSizeInChangeMode() {
            return editSizeInChangeMode;
        }

        public void addLeavesDocumentListener(DocumentListener listener) {
            jtfLeaves.addDocumentListener(listener);
        }

        public void removeLeavesDocumentListener(DocumentListener listener) {
            jtfLeaves.removeDocumentListener(listener);
        }

        public void init() {
            initSpinnerMinimumSize(jtfSize);
            initSpinnerMinimumSize(jtfLeaves);
        }

        public void setEditLeaves(int leaves) {
            // settingValue drops a nested set made while another set is still in progress, so
            // listeners reacting to setValue cannot recurse back into it.
            if (settingValue.compareAndSet(false, true)) {
                jtfLeaves.setValue(Double.valueOf(leaves));
                settingValue.set(false);
            }
        }

        /**
         * Returns -1 while the leaves spinner is committing, so callers cannot tell that from a
         * real value unless they check for it.
         */
        public int getEditLeaves() {
            if (!jtfLeaves.isCommitting()) {
                return jtfLeaves.getInteger();
            } else {
                return -1;
            }
        }

        public void setEditSize(int size) {
            if (settingValue.compareAndSet(false, true)) {
                jtfSize.setValue(Double.valueOf(size));
                settingValue.set(false);
            }
        }

        public int getEditSize() {
            return jtfSize.getInteger();
        }

        public void clearAllFields() {
            jtfSize.setValue(Double.valueOf(0));
            jtfLeaves.setValue(Double.valueOf(0));
        }

        /**
         * Only the leaves spinner uses the argument, with lot-size spinning off; the size spinner
         * takes its increment from the current symbol data.
         */
        public void setIncrement(double d) {
            jtfSize.setIncrement(getSymbolData());
            jtfLeaves.setLotSizeSpinning(false);
            jtfLeaves.setIncrement(d);
        }

        /**
         * Counts visible fields before and after the update and repacks only when the count
         * changes. Size is always visible afterwards, so the count moves between 1 and 2 with the
         * leaves field.
         */
        public void updateShowLeaves() {
            int wasVisibleCount = 0;
            if (jtfSize.isVisible()) {
                wasVisibleCount++;
            }
            if (jtfLeaves.isVisible()) {
                wasVisibleCount++;
            }

            // Change mode shows both fields, each enabled by the change-order defaults, and gives
            // leaves the size field's font so they match.
            if (isChangeOrder) {
                jtfLeaves.setFont(jtfSize.getFont());
                jtfSize.setVisible(true);
                jtfLeaves.setVisible(true);
                leavesLabelPanel.setVisible(showLeavesLabel);
                jtfSize.setEnabled(editSizeInChangeMode);
                jtfLeaves.setEnabled(editLeavesInChangeMode);

                // Vertical change mode lets both rows grow; horizontal change mode lets size and
                // leaves columns grow equally.
                if (verticalLayout) {
                    layout.setRowSpec(1, RowSpec.decode("fill:default:grow"));
                    layout.setRowSpec(2, RowSpec.decode("fill:default:grow"));
                    layout.setColumnSpec(3, ColumnSpec.decode("default"));
                } else {
                    layout.setColumnSpec(1, ColumnSpec.decode("fill:default:grow"));
                    layout.setColumnSpec(3, ColumnSpec.decode("fill:default:grow"));
                    layout.setRowSpec(2, RowSpec.decode("default"));
                }
            } else {
                jtfSize.setVisible(true);
                jtfLeaves.setVisible(false);
                leavesLabelPanel.setVisible(false);
                jtfSize.setEnabled(true);
                jtfLeaves.setEnabled(false);
                if (verticalLayout) {
                    layout.setRowSpec(1, RowSpec.decode("fill:default:grow"));
                    layout.setRowSpec(2, RowSpec.decode("default"));
                    layout.setColumnSpec(3, ColumnSpec.decode("default"));
                } else {
                    layout.setColumnSpec(1, ColumnSpec.decode("fill:default:grow"));
                    layout.setColumnSpec(3, ColumnSpec.decode("default"));
                    layout.setRowSpec(2, RowSpec.decode("default"));
                }
            }

            // Labels are updated after the fields so both panels follow the same isChangeOrder
            // state.
            sizeLeavesLabels.updateLabels();

            int nowVisibleCount = 0;
            if (jtfSize.isVisible()) {
                nowVisibleCount++;
            }
            if (jtfLeaves.isVisible()) {
                nowVisibleCount++;
            }

            if (wasVisibleCount != nowVisibleCount) {
                // The repack is deferred so it runs after the row and column spec changes above
                // have been applied.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        sizeLeavesLabels.invalidate();
                        invalidate();
                        packIfLarger(true, true);
                    }
                });
            }
        }
    }

    class SizeLeavesLabelPanel extends JPanel {
        FormLayout layout = null;
        private boolean verticalLayout = false;
        private boolean hideLeavesLabel = false;
        private String columnAlign = "fill";

        public SizeLeavesLabelPanel() {
            super(new FormLayout("fill:default:grow, default", "fill:default:grow, default"));

            layout = (FormLayout) getLayout();
            add(jlSize, cell.xy(1, 1));
            add(jlLeaves, cell.xy(2, 1));
            jlLeaves.setVisible(false);
        }

        public void setHideLeavesLabel() {
            hideLeavesLabel = true;
        }

        /**
         * With rightAlign the single label column becomes "right:default:grow", otherwise
         * "fill:default:grow"; the layout is rebuilt, so earlier spec changes are lost.
         */
        public void setVerticalLayout(boolean rightAlign) {
            verticalLayout = true;
            removeAll();
            columnAlign = "fill";
            if (rightAlign) {
                columnAlign = "right";
            }

            if (verticalLayout) {
                layout = new FormLayout(columnAlign + ":default:grow", "fill:default:grow, default");
                setLayout(layout);
                add(jlSize, cell.xy(1, 1));
                add(jlLeaves, cell.xy(1, 2));
            } else {
                layout = new FormLayout("fill:default:grow, default", "fill:default:grow");
                setLayout(layout);
                add(jlSize, cell.xy(1, 1));
                add(jlLeaves, cell.xy(2, 1));
            }
        }

        public void updateLabels() {
            if (isChangeOrder) {
                jlLeaves.setFont(jlSize.getFont());
                jlSize.setVisible(true);
                jlLeaves.setVisible(!hideLeavesLabel);

                // With both labels shown, each row starts at 20px, or each column at 40px, and
                // both grow, so neither label collapses. With the leaves label hidden, the second
                // row or column falls back to its default size.
                if (!hideLeavesLabel) {
                    if (verticalLayout) {
                        layout.setRowSpec(1, RowSpec.decode("fill:20px:grow"));
                        layout.setRowSpec(2, RowSpec.decode("fill:20px:grow"));
                    } else {
                        layout.setColumnSpec(1, ColumnSpec.decode("fill:40px:grow"));
                        layout.setColumnSpec(2, ColumnSpec.decode("fill:40px:grow"));
                    }
                } else {
                    if (verticalLayout) {
                        layout.setRowSpec(1, RowSpec.decode("fill:default:grow"));
                        layout.setRowSpec(2, RowSpec.decode("default"));
                    } else {
                        layout.setColumnSpec(1, ColumnSpec.decode("fill:default:grow"));
                        layout.setColumnSpec(2, ColumnSpec.decode("default"));
                    }
                }
            } else {
                jlSize.setVisible(true);
                jlLeaves.setVisible(false);
                if (verticalLayout) {
                    layout.setRowSpec(1, RowSpec.decode("fill:default:grow"));
                    layout.setRowSpec(2, RowSpec.decode("default"));
                } else {
                    layout.setColumnSpec(1, ColumnSpec.decode("fill:default:grow"));
                    layout.setColumnSpec(2, ColumnSpec.decode("default"));
                }

            }
        }
    }

    @Override
    public SymbolData getPretradeSymbolData() {
        return getSymbolData();
    }

    @Override
    public JComponent getPretradeOrderSizeComponent() {
        return getOrderSizeComponent();
    }

    @Override
    public void firePretradeAlert() {
        // The flag is set after showPretradeAlert returns, so a call made while the alert is still
        // showing can show it again.
        if (!pretradeAlertFired.get()) {
            showPretradeAlert();
            pretradeAlertFired.set(true);
        }
    }

    @Override
    public JComponent getOrderSizeComponent() {
        return jtfSize;
    }

    @Override
    public JComponent getOrderPriceComponent() {
        return jtfLimitPrice;
    }

    private boolean layoutComponentMapInitialized = false;

    private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<String, OECustomTicketLayoutField>();

    /**
     * initLayoutComponentMap is called before every return, using whatever customTicket holds at
     * that moment.
     */
    public Map<String, OECustomTicketLayoutField> getLayoutComponentMap() {
        initLayoutComponentMap(customTicket);
        return layoutComponentMap;
    }

    /**
     * Static, so this flag and the map below are shared by every view instance, not kept per
     * ticket.
     */
    private static boolean layoutFieldDefMapInitialized = false;

    private static Map<String, OECustomTicketLayoutField> layoutFieldDefMap = new HashMap<String, OECustomTicketLayoutField>();

}
