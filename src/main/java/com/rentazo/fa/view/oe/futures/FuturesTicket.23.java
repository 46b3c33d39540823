package com.rentazo.fa.view.oe.futures;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate,
        QuantityCalculatorListener, RESTExampleImportTemplate {

    private enum LayoutStyle {
        RowLayoutTopLabels, RowLayoutLeadingLabels, ColumnLayoutLeftAlignLabels, ColumnLayoutRightAlignLabels;
    }

    public static enum ViewStyle {
        STYLEA("styleA", "Style A"), STYLEB("styleB", "Style B"), STYLEC("styleC", "Style C"), CUSTOM("styleCustom", "Custom");

        private final String preferenceKey;
        private final String orderSourceTicketStyle;

        private ViewStyle(String inPreferenceKey, String inOrderSourceTicketStyle) {
            preferenceKey = inPreferenceKey;
            orderSourceTicketStyle = inOrderSourceTicketStyle;
        }

        public String getOrderSourceTicketStyle() {
            return orderSourceTicketStyle;
        }

        public String getPreferenceKey() {
            return preferenceKey;
        }

        /**
         * The match ignores case. Null or unknown keys return null, so callers must choose a
         * fallback.
         */
        public static ViewStyle lookupPreferenceKey(String prefKey) {
            if (prefKey != null) {
                ViewStyle[] all = ViewStyle.values();
                for (ViewStyle item : all) {
                    if (prefKey.equalsIgnoreCase(item.getPreferenceKey())) {
                        return item;
                    }
                }
            }
            return null;
        }

    }

    /**
     * Read once when the ticket is created. Later changes to the user's market-data setting are
     * not picked up.
     */
    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    private final CellConstraints cell = new CellConstraints();
    private final JLabel sizeLabel = new LAFFocusLabel("Size");
    private final JLabel jlLeaves = new LAFFocusLabel("Leaves");
    private final JLabel jlLeaves2 = new LAFFocusLabel("Leaves");

    protected final JTextField memoTextField = new JTextField();

    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);

    protected final JRadioButton buyRadio = new JRadioButton(FuturesTicket.BUY_STRING, true);

    protected final JRadioButton sellRadio = new JRadioButton(FuturesTicket.SELL_STRING);

    private final List<SidePlusPriceButton> sidePlusPriceButtons = new ArrayList<SidePlusPriceButton>();

    protected final HeldCheckBox jcbHeld = new HeldCheckBox();
    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();
    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
    private boolean isChangeTicket = false;

    protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;
    private OECustomTicket customTicket = null;

    private boolean inOrderTicketUpdateDestAction = false;
    private SubAccountListener subAccountListener;

    class SizeLeavesLabelPanel extends JPanel {
        private LayoutStyle layoutStyle = LayoutStyle.RowLayoutLeadingLabels;

        /**
         * The field starts as RowLayoutLeadingLabels, but the constructor always changes it to
         * RowLayoutTopLabels.
         */
        public SizeLeavesLabelPanel() {
            super(new FormLayout("default", "center:pref:grow"));
            jlLeaves.setVisible(false);
            setLayoutStyle(LayoutStyle.RowLayoutTopLabels);
        }

        /**
         * The style is stored before the helpers run because they read layoutStyle. Calling this
         * again rebuilds the panel from scratch.
         */
        public void setLayoutStyle(LayoutStyle style) {
            layoutStyle = style;
            sizeLabel.setHorizontalAlignment(SwingConstants.LEFT);
            jlLeaves.setHorizontalAlignment(SwingConstants.LEFT);
            sizeLabel.setVerticalAlignment(SwingConstants.CENTER);
            jlLeaves.setVerticalAlignment(SwingConstants.CENTER);

            // Change tickets add a Leaves label beside or below Size. In the leading-labels style
            // only Size is placed.
            if (isChangeTicket) {
                setLayoutStyleChangeTicket();
            } else {
                setLayoutStyleNormalTicket();
            }

            doRevalidate();
        }

        private void setLayoutStyleNormalTicket() {
            jlLeaves.setVisible(false);
            // removeAll keeps repeated calls from adding the labels twice.
            removeAll();
            if (sizeField.isBigButtonSpinner() == false) {
                if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
                    setLayout(new FormLayout("left:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
                    setLayout(new FormLayout("pref", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("left:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("right:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                }
            } else {
                if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
                    // With a big-button spinner the top label is centred over the wider control.
                    sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    setLayout(new FormLayout("fill:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
                    setLayout(new FormLayout("pref", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("left:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {

                    setLayout(new FormLayout("right:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                }
            }
        }

        private void setLayoutStyleChangeTicket() {
            jlLeaves.setFont(sizeLabel.getFont());
            jlLeaves.setVisible(true);
            removeAll();
            if (sizeField.isBigButtonSpinner() == false) {
                if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
                    FormLayout layout = new FormLayout("left:pref:grow, left:pref:grow", "fill:[20px,default]:grow");
                    // Grouping both columns gives Size and Leaves equal widths.
                    layout.addGroupedColumn(1);
                    layout.addGroupedColumn(2);
                    setLayout(layout);
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(2, 1));
                } else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
                    setLayout(new FormLayout("pref", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("left:pref:grow", "fill:[20px,default]:grow, fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(1, 2));
                } else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("right:pref:grow", "fill:[20px,default]:grow, fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(1, 2));
                }
            } else {
                if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
                    sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    jlLeaves.setHorizontalAlignment(SwingConstants.CENTER);
                    FormLayout layout = new FormLayout("fill:pref:grow, fill:pref:grow", "fill:[20px,default]:grow");
                    layout.addGroupedColumn(1);
                    layout.addGroupedColumn(2);
                    setLayout(layout);
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(2, 1));
                } else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
                    setLayout(new FormLayout("pref", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("left:pref:grow", "fill:[20px,default]:grow, fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(1, 2));
                } else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("right:pref:grow", "fill:[20px,default]:grow, fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(1, 2));
                }
            }
        }

        /**
         * The labels and the panel are invalidated before the parent validates, so the new layout
         * takes effect. The parent step is skipped until the panel has a parent.
         */
        public void doRevalidate() {
            sizeLabel.invalidate();
            jlLeaves.invalidate();
            jlLeaves2.invalidate();
            invalidate();
            Container parent = getParent();
            if (parent != null) {
                parent.validate();
                parent.repaint();
            }
        }
    }

    /**
     * Needs both the CUSTOM style and a loaded custom ticket. The trade buttons act only when this
     * is true.
     */
    public boolean isCustomTicket() {
        return viewStyle == ViewStyle.CUSTOM && customTicket != null;
    }

    /**
     * Does nothing on non-custom tickets, so the buttons keep their last state there.
     */
    protected void updateSidePlusPriceButtons() {
        if (isCustomTicket() == false) {
            return;
        }

        updateTradeButtonsForCreateTargetState();
        for (SidePlusPriceButton button : sidePlusPriceButtons) {
            button.updateState();
        }
    }

    private void resetSidePlusPriceButtonText() {
        for (SidePlusPriceButton button : sidePlusPriceButtons) {
            button.resetBaseText();
        }
    }

    private class SidePlusPriceButton extends NColoredButton {
        private int tradeType = -1;
        private int orderType = -1;

        private TradeTypeButton tradeButton = null;
        private PriceButton priceButton = null;
        private final boolean isMkt;
        private final boolean isBid;
        private final boolean isAsk;
        private double price = 0.0;

        private String baseText = null;
        private JLabel dummyLabel = new JLabel(" Join Ask 12345.6789 ");

        @SuppressWarnings("unused")
        public SidePlusPriceButton(int side, TradeTypeButton tradeButton) {
            this(side, tradeButton, null, false);
        }

        /**
         * A null price button makes this a market button (order type 0) with no bid or ask side;
         * otherwise it is a limit button (order type 1) that is bid or ask by isBidPrice. Trade
         * type 1 is buy and 2 is sell, as isBuy and isSell test.
         */
        public SidePlusPriceButton(int tradeType, final TradeTypeButton inTradeButton, PriceButton inPriceButton, boolean isBidPrice) {
            this.tradeType = tradeType;
            tradeButton = inTradeButton;
            priceButton = inPriceButton;
            if (inPriceButton == null) {
                isMkt = true;
                orderType = 0;
                isBid = false;
                isAsk = false;
            } else {
                isMkt = false;
                orderType = 1;
                if (isBidPrice) {
                    isBid = true;
                    isAsk = false;
                } else {
                    isBid = false;
                    isAsk = true;
                }
            }

            setPaintDisabledGray(true);
            updateState();

            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doTrade();
                }
            });
        }

        private void doTrade() {
            if (isCustomTicket() == false) {
                return;
            }

            // Market orders send a null price.
            if (isMkt) {
                resetFocusAndDoOrder(new DoOrderParams(tradeType, orderType, null), true);
            } else {
                resetFocusAndDoOrder(new DoOrderParams(tradeType, orderType, price), true);
            }
        }

        public void updateState() {
            String priceString = null;
            if (priceButton != null) {
                // The price is cached here, and doTrade sends this value, so a limit order uses
                // the price from the last update.
                price = priceButton.getPrice();
                priceString = priceButton.getPriceString();
                if (priceString != null) {
                    priceString = priceString.trim();
                }
            }

            boolean enabled = updateEnabledState();
            String text = getBaseText();

            // The price is shown only on enabled bid or ask buttons, with market data on and a
            // non-blank price string.
            if (enabled && (isBid || isAsk) && !noMarketData && Util.isNotEmpty(priceString)) {
                text = text + "  " + priceString;
            }

            // Calls super.setText because the override here calls updateState, which would recurse
            // without end.
            super.setText(text);
            setBackground(tradeButton.getBackground());
            setForeground(tradeButton.getForeground());
        }

        /**
         * Null or blank text keeps the previous base text. Otherwise the text is trimmed and
         * becomes the base label.
         */
        @Override
        public void setText(String defaultText) {
            if (Util.isNotEmpty(defaultText, true)) {
                baseText = defaultText.trim();
            }

            updateDummyLabel();

            updateState();
        }

        /**
         * The null check matters because setText can be called while the superclass is still being
         * built, before dummyLabel is assigned.
         */
        private void updateDummyLabel() {
            if (dummyLabel != null) {
                String text = getBaseText();
                if (noMarketData) {
                    dummyLabel.setText(text + "  ");
                } else {
                    // The sample price reserves room for a price, so the button width stays fixed
                    // as quotes appear and disappear.
                    dummyLabel.setText(text + "  12345.6789  ");
                }
            }
        }

        private Dimension getPrototypePreferredWidth() {
            Dimension dim = null;
            if (dummyLabel != null) {
                dim = dummyLabel.getPreferredSize();
            }
            return dim;
        }

        /**
         * The button text is not refreshed here; the default label shows on the next updateState.
         */
        public void resetBaseText() {
            baseText = null;
            updateDummyLabel();
        }

        /**
         * An empty base text is derived again on each call from the trade type and side. An
         * unknown trade type leaves it as an empty string.
         */
        private String getBaseText() {
            if (baseText == null || baseText.length() == 0) {
                String text = null;

                if (isMkt) {
                    switch (tradeType) {
                    case 1:
                        text = "Buy MKT";
                        break;
                    case 2:
                        text = "Sell MKT";
                        break;
                    default:
                        break;
                    }
                } else {
                    switch (tradeType) {
                    case 1: // buy
                        text = isBid ? "Join Bid" : "Take"; // join bid or take
                        break;
                    case 2: // sell
                        text = isBid ? "Hit" : "Join Ask"; // hit or join ask
                        break;
                    default:
                        break;
                    }
                }

                baseText = text;
            }

            if (baseText == null) {
                baseText = "";
            }

            return baseText;
        }

        /**
         * The returned value ignores the side match, so a hidden button can still report true and
         * show its price text.
         */
        private boolean updateEnabledState() {
            boolean doToggleSideCheck = isToggleTradeButtonsWithSide();

            // starting with the value that will be used if doToggleSideCheck = false
            boolean sideMatches = true;
            // Disabled on change tickets, on non-custom tickets, and for order types the ticket
            // does not support.
            boolean enabled = tradeButton.isEnabled() && isCustomTicket() && isChangeTicket == false;
            if (enabled && !supportsOrderType(orderType)) {
                enabled = false;
            }

            // With toggling on, a button for the side that is not selected is hidden, not just
            // disabled.
            if (doToggleSideCheck) {
                if (isBuy() && sellRadio.isSelected()) {
                    sideMatches = false;
                } else if (isSell() && buyRadio.isSelected()) {
                    sideMatches = false;
                }

                setEnabled(enabled && sideMatches);
                super.setVisible(sideMatches);
            } else {
                setEnabled(enabled);
                super.setVisible(true); // always visible (but may not be enabled)
            }

            return enabled;
        }

        /**
         * Toggling applies only to a custom ticket whose layout uses the "button.buy.sell" field.
         */
        private boolean isToggleTradeButtonsWithSide() {
            boolean toggleTradeButtons = false;
            if (isCustomTicket()) {
                if (customTicket != null && isLayoutFieldUsed("button.buy.sell")) {
                    OECustomTicket.MiscSettings misc = customTicket.getMiscSettings();
                    toggleTradeButtons = misc.isToggleTradeButtonsWithSide();
                }
            }
            return toggleTradeButtons;
        }

        public boolean isBuy() {
            return tradeType == 1;
        }

        public boolean isSell() {
            return tradeType == 2;
        }

        /**
         * This can run from the superclass constructor before dummyLabel is initialised, so
         * dummyLabel may still be null here.
         */
        @Override
        public void setFont(Font font) {
            if (dummyLabel != null) {
                dummyLabel.setFont(font);
            }

            super.setFont(font);
        }

        /**
         * Non-market buttons all take the widest natural or prototype width of any button, so they
         * line up. Every button is at least 60 pixels wide.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension pref = getSuperPreferredSize();
            if (isMkt == false) { // widths must match for side plus price buttons
                for (SidePlusPriceButton button : sidePlusPriceButtons) {
                    if (button != this) {
                        // Uses the superclass size, not getPreferredSize, because calling the
                        // override on another button would loop back into this one.
                        Dimension dim = button.getSuperPreferredSize();
                        if (dim.width > pref.width) {
                            pref.width = dim.width;
                        }
                        dim = button.getPrototypePreferredWidth();
                        if (dim != null && dim.width > pref.width) {
                            pref.width = dim.width;
                        }
                    }
                }

                if (dummyLabel != null) {
                    Dimension pref2 = dummyLabel.getPreferredSize();
                    if (pref.width < pref2.width) {
                        pref.width = pref2.width;
                    }
                }
            }

            if (pref.width < 60) {
                pref.width = 60;
            }
            return pref;
        }

        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }
    }

    public HeldCheckBox getHeldCheckBox() {
        return jcbHeld;
    }

    private class SubAccountListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            FuturesTicket.this.updateSubAccountDependentFields();
        }
    }

    /**
     * Runs only when sub-accounts are enabled and the layout shows the sub-account field.
     */
    private void updateSubAccountDependentFields() {
        if (!OESubAccountsData.isFeatureEnabled() || !isLayoutFieldUsed("field.subAccount")) {
            return;
        }
        // During a destination update, the fields are left as they are unless that destination has
        // sub-accounts configured.
        if (inOrderTicketUpdateDestAction) {
            OEFieldDestination destField = getSelectedDestination();
            if (destField == null || !OESubAccountsData.hasSubAccountsByDestConfigured(destField)) {
                return;
            }
        }

        // Clears the fields first, so choosing no sub-account or the none entry leaves them empty
        // and keeps no values from the last choice.
        memoTextField.setText(null);
        customText1.setText(null);
        customText2.setText(null);
        customText3.setText(null);

        SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
        if (subAccount != null && !subAccount.isNoneSubAccount()) {
            memoTextField.setText(subAccount.getMemo());
            customText1.setText(subAccount.getCustomText1());
            customText2.setText(subAccount.getCustomText2());
            customText3.setText(subAccount.getCustomText3());
            // Moves the caret to the start so the beginning of long text stays in view.
            memoTextField.setCaretPosition(0);
            customText1.setCaretPosition(0);
            customText2.setCaretPosition(0);
            customText3.setCaretPosition(0);
        }
    }

    private void populateSubAccountCombo() {
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.populateSubAccountCombo(getOrderSymbolData(), getDefaults(), getSelectedDestination(), getAccountInfo(), false, subAccountListener);
            updateSubAccountDependentFields();
        }
    }

    private void setDefaultSubAccount() {
        // Clears the selection first, so with the feature off the combo is left empty.
        subAccountCombo.setSelectedIndex(-1);
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.setDefaultSubAccount(subscribedSymbolData, getDefaults(), getSelectedDestination(), getAccountInfo());
            updateSubAccountDependentFields();
        }
    }

    /**
     * A destination default applies only when no real sub-account is selected. The fields are
     * refreshed only if the combo reports that it changed the selection.
     */
    private void setDestDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            if (current == null || current.isNoneSubAccount()) {
                if (subAccountCombo.setDestDefaultSubAccount(getSelectedDestination())) {
                    updateSubAccountDependentFields();
                }
            }
        }
    }

    /**
     * Same rule as for the destination default, applied to the account default.
     */
    private void setAcctDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            if (current == null || current.isNoneSubAccount()) {
                if (subAccountCombo.setAcctDefaultSubAccount(getAccountInfo())) {
                    updateSubAccountDependentFields();
                }
            }
        }
    }

    /**
     * With no subscribed symbol or no memo default, the memo is set to an empty string.
     */
    private void setDefaultMemoField() {
        String memo = null;
        if (subscribedSymbolData != null) {
            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(subscribedSymbolData);
            memo = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.memo");
        }

        if (memo != null) {
            memoTextField.setText(memo);
        } else {
            memoTextField.setText("");
        }
    }

    /**
     * The superclass closes first, then the futures spread subscriptions are released.
     */
    @Override
    public void closingClickTradingWindow() {
        super.closingClickTradingWindow();

        unsubscribeAllFuturesSpreadSymbols();
    }
}
