package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.util.CustomDefaultsUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier,
        HasExampleImportTemplate {
    private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
    private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);
    private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);
    private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
    private final List<TradeTypeToggleButton> tradeTypeToggleButtons = new ArrayList<>();
    private final List<QuickTradeButton> quickTradeButtonList = new ArrayList<>();
    final QuickTradeComboBox sidePositionCombo;
    private final JComboBox positionCombo;
    protected final JTextField memoTextField;
    protected final JTextField customText1;
    protected final JTextField customText2;
    protected final JTextField customText3;
    protected final SubAccountComboBox subAccountCombo;
    private boolean isCustomTicket;
    private SubAccountListener subAccountListener;
    private boolean inOrderTicketUpdateDestAction;

    private void updateSubAccountDependentFields() {
        if (!OESubAccountsData.isFeatureEnabled() || !isLayoutFieldUsed("field.subAccount")) {
            return;
        }
        // During a destination update the fields are left alone unless the selected destination
        // has sub-accounts configured. A destination without that configuration therefore keeps
        // whatever memo and custom text the user typed.
        if (inOrderTicketUpdateDestAction) {
            OEFieldDestination destField = getSelectedDestination();
            if (destField == null || !OESubAccountsData.hasSubAccountsByDestConfigured(destField)) {
                return;
            }
        }
        if (!OESubAccountsData.isFeatureEnabled() || !isLayoutFieldUsed("field.subAccount")) {
            return;
        }
        // Clearing happens before the null and none checks, so no selection or the none entry
        // leaves all four fields blank rather than keeping the previous sub-account's values.
        memoTextField.setText(null);
        customText1.setText(null);
        customText2.setText(null);
        customText3.setText(null);

        SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
        if (subAccount == null) {
            return;
        }
        if (subAccount.isNoneSubAccount()) {
            return;
        }

        memoTextField.setText(subAccount.getMemo());
        customText1.setText(subAccount.getCustomText1());
        customText2.setText(subAccount.getCustomText2());
        customText3.setText(subAccount.getCustomText3());
        // The caret goes back to the start so long values show from their beginning in narrow
        // fields.
        memoTextField.setCaretPosition(0);
        customText1.setCaretPosition(0);
        customText2.setCaretPosition(0);
        customText3.setCaretPosition(0);
    }

    private void populateSubAccountCombo() {
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.populateSubAccountCombo(
                    getOrderSymbolData(), getDefaults(), getSelectedDestination(), getAccountInfo(), false,
                    subAccountListener);
            updateSubAccountDependentFields();
        }
    }

    /**
     * The selection is cleared even when the feature is off, which leaves the combo empty in that
     * case.
     */
    private void setDefaultSubAccount() {
        subAccountCombo.setSelectedIndex(-1);

        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.setDefaultSubAccount(
                    getOrderSymbolData(), getDefaults(), getSelectedDestination(), getAccountInfo());
            updateSubAccountDependentFields();
        }
    }

    /**
     * The destination default is applied only when nothing or the none entry is selected, so an
     * explicit choice is kept. Dependent fields refresh only when setDestDefaultSubAccount returns
     * true.
     */
    private void setDestDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            if ((current == null || current.isNoneSubAccount())
                    && subAccountCombo.setDestDefaultSubAccount(getSelectedDestination())) {
                updateSubAccountDependentFields();
            }
        }
    }

    /**
     * Same rule as the destination default: an explicit choice is kept, and fields refresh only
     * when the account default was applied.
     */
    private void setAcctDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            if ((current == null || current.isNoneSubAccount())
                    && subAccountCombo.setAcctDefaultSubAccount(getAccountInfo())) {
                updateSubAccountDependentFields();
            }
        }
    }

    /**
     * With no strike symbol or no stored default, the memo is set to an empty string, so a
     * previous memo never carries over.
     */
    private void setDefaultMemoField() {
        String memo = null;
        SymbolData strikeSymbolData = getStrikeSymbolData();
        if (strikeSymbolData != null) {
            String key = getOEDefaultsKey(strikeSymbolData);
            memo = CustomDefaultsUtil.getStringProperty(
                    strikeSymbolData, getDefaults(), key, "oe.default.memo");
        }
        if (memo != null) {
            memoTextField.setText(memo);
        } else {
            memoTextField.setText("");
        }
    }

    /**
     * A single combo that merges side and open/close into four entries, kept in step with the
     * buy/sell radios and the position combo in both directions. ignoreAction is set for the whole
     * of each sync, so a change made from one side is not echoed back through the other.
     */
    private class QuickTradeComboBox extends JComboBox {
        private boolean ignoreAction = false;
        private boolean isCreateTargetMode = false;

        public QuickTradeComboBox() {
            setOpaque(true);
            setRenderer(new QuickTradeComboRenderer());
            // trade type: 1 = buy, 2 = sell; position: 0 = open, 1 = close
            addItem(new QuickTradeComboItem(1, 0, OptionsStrings.BUY_OPEN_LABEL));
            addItem(new QuickTradeComboItem(1, 1, OptionsStrings.BUY_CLOSE_LABEL));
            addItem(new QuickTradeComboItem(2, 0, OptionsStrings.SELL_OPEN_LABEL));
            addItem(new QuickTradeComboItem(2, 1, OptionsStrings.SELL_CLOSE_LABEL));
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A combo that is not in the layout never changes radio or position state.
                    if (ignoreAction || !isThisFieldInLayout()) {
                        return;
                    }
                    ignoreAction = true;
                    try {
                        QuickTradeComboItem item = (QuickTradeComboItem) getSelectedItem();
                        if (item != null) {
                            // Price defaults are refreshed only when the side actually flips.
                            // Changing only open/close keeps the current prices.
                            boolean updatePriceDefaults = false;
                            if (item.isSell()) {
                                if (buyRadio.isSelected()) {
                                    updatePriceDefaults = true;
                                }
                                sellRadio.setSelected(true);
                            } else {
                                if (sellRadio.isSelected()) {
                                    updatePriceDefaults = true;
                                }
                                buyRadio.setSelected(true);
                            }
                            if (item.isOpen()) {
                                positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
                            } else {
                                positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
                            }
                            updateBuySellButton(updatePriceDefaults);
                            updateSendButtonState();
                        }
                    } finally {
                        ignoreAction = false;
                    }
                }
            });
        }

        /**
         * Nothing is sent when the combo is outside the layout, nothing is selected, or the
         * selected side is disabled.
         */
        public void doTrade() {
            if (isThisFieldInLayout()) {
                QuickTradeComboItem item = (QuickTradeComboItem) getSelectedItem();
                if (item != null && item.isEnabled()) {
                    resetFocusAndSendOrder(item.getTradeType(), item.getOptionPosition(), null, null, true);
                }
            }
        }

        /**
         * Returns 1 for buy or 2 for sell, and -1 when the combo is outside the layout, nothing is
         * selected or that side is disabled.
         */
        public int getSelectedTradeType() {
            int ttype = -1;
            if (isThisFieldInLayout()) {
                QuickTradeComboItem item = (QuickTradeComboItem) getSelectedItem();
                if (item != null && item.isEnabled()) {
                    ttype = item.getTradeType();
                }
            }
            return ttype;
        }

        private boolean isThisFieldInLayout() {
            return isLayoutFieldUsed("field.side.position.combo");
        }

        public void setCreateTargetMode(boolean isCreateTargetMode) {
            this.isCreateTargetMode = isCreateTargetMode;
        }

        /**
         * Builds the combo item from the position combo and the radios. Each value falls back
         * first to the current combo item, then to open or buy, so one of the four entries is
         * always targeted. Example: position "close" in any case with sell selected gives
         * select(2, 1), the sell/close entry.
         */
        public void updateSelectedState() {
            if (ignoreAction || !isThisFieldInLayout()) {
                return;
            }
            ignoreAction = true;
            try {
                int positionType = -1;
                String position = (String) positionCombo.getSelectedItem();
                if (OptionsStrings.OPEN_LABEL.equalsIgnoreCase(position)) {
                    positionType = 0;
                } else if (OptionsStrings.CLOSE_LABEL.equalsIgnoreCase(position)) {
                    positionType = 1;
                }
                if (positionType == -1) {
                    QuickTradeComboItem item = (QuickTradeComboItem) getSelectedItem();
                    if (item != null) {
                        positionType = item.getOptionPosition();
                    }
                }
                if (positionType == -1) {
                    positionType = 0;
                }

                int tradeType = -1;
                if (buyRadio.isSelected()) {
                    tradeType = 1;
                } else if (sellRadio.isSelected()) {
                    tradeType = 2;
                }
                if (tradeType == -1) {
                    QuickTradeComboItem item = (QuickTradeComboItem) getSelectedItem();
                    if (item != null) {
                        tradeType = item.getTradeType();
                    }
                }
                if (tradeType == -1) {
                    tradeType = 1;
                }

                select(tradeType, positionType);
                updateSendButtonState();
            } finally {
                ignoreAction = false;
            }
        }

        /**
         * Selects the first item matching both codes; if none matches, the selection is unchanged.
         * setSelectedIndex goes through setSelectedItem, so a disabled side is refused here too.
         */
        private void select(int side, int openClose) {
            for (int x = 0; x < getItemCount(); x++) {
                QuickTradeComboItem item = (QuickTradeComboItem) getItemAt(x);
                if (item.getTradeType() == side && item.getOptionPosition() == openClose) {
                    setSelectedIndex(x);
                    break;
                }
            }

            // Repaints even when the selection did not change, so enabled or colour changes become
            // visible.
            repaint();
        }

        @Override
        public void setSelectedItem(Object item) { // need to reject disabled selection
            if (item instanceof QuickTradeComboItem && !((QuickTradeComboItem) item).isEnabled()) {
                // reject this
            } else {
                super.setSelectedItem(item);
            }
        }
    }

    /**
     * Each cell is painted with its side's button colours, or with the look-and-feel disabled
     * colours when that side's radio is disabled. Index < 0 is the closed combo's display area.
     */
    private class QuickTradeComboRenderer extends DefaultListCellRenderer {
        private Border origBorder = null;
        private Border emptyBorder = new EmptyBorder(2, 1, 2, 1);
        private Border selectedBorder = BorderFactory.createMatteBorder(2, 1, 2, 1, Color.BLACK);
        private Color tradeColor = null;

        public QuickTradeComboRenderer() {
            setBorder(emptyBorder);
        }

        public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            String viewString = (value == null) ? "" : value.toString();
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // The border set by the default renderer on the first call is kept and reused for the
            // closed display area.
            if (origBorder == null) {
                origBorder = this.getBorder();
            }
            if (index < 0) {
                setBorder(origBorder);
            } else if (!isSelected) {
                setBorder(emptyBorder);
            } else {
                setBorder(selectedBorder);
            }

            if (value instanceof QuickTradeComboItem) {
                tradeColor = ((QuickTradeComboItem) value).getBackground();
                setForeground(((QuickTradeComboItem) value).getForeground());
            } else {
                tradeColor = list.getBackground();
                setForeground(list.getForeground());
            }
            if (value instanceof QuickTradeComboItem && !((QuickTradeComboItem) value).isEnabled()) {
                tradeColor = LAFSettings.getDisabledTextBgColor();
                setForeground(LAFSettings.getDisabledTextFgColor());
            }
            if (index < 0) { // show the current selection (as a non-focused cell)
                setOpaque(true);
                setBackground(UIManager.getColor("control"));
            } else {
                setOpaque(true);
                setBackground(tradeColor);
            }
            setFont(list.getFont());
            setText(viewString);

            return this;
        }

        /**
         * Draws a dotted one-pixel focus rectangle only while the combo has focus with its popup
         * closed; the dash array {1f} alternates one pixel on, one off.
         */
        public void paint(Graphics g) {
            super.paint(g);
            if (sidePositionCombo.hasFocus() &&
                    !sidePositionCombo.isPopupVisible() &&
                    // draw the focus rectangle only with the system look and feel
                    LAFSettings.isSystemLookAndFeel()) {
                Graphics2D g2d = (Graphics2D) g; // cast to get 2D drawing methods
                // Width and height minus one keep the right and bottom edges inside the component.
                Rectangle2D rectangle = new Rectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1);
                g2d.setColor(getForeground());
                g2d.setStroke(new BasicStroke(
                        1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{1f}, 0f));
                g2d.draw(rectangle);
            }
        }

        /**
         * The background is filled on a copy of the Graphics so the colour and clip do not carry
         * into super.paintComponent, which draws the text on top.
         */
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g.create();

            int w = getWidth();
            int h = getHeight();
            if (LAFSettings.isNimbusLookAndFeel()) { // need this path only for Nimbus, not Basic LAF
                // reduce alpha and round edges to make JLabel cell look like NColoredButton
                g2d.setColor(new Color(tradeColor.getRed(), tradeColor.getGreen(), tradeColor.getBlue(), 220));

                Shape clip = new Rectangle2D.Float(0, 0, w, h);
                g2d.clip(clip);
                // The rounded fill starts at x=2 and runs w+10 wide, past the right edge, so the
                // clip cuts off the right corners and only the left corners show rounded. Cells of
                // 10 pixels or less in either dimension get a plain fill instead.
                if (w > 10 && h > 10) {
                    g2d.fillRoundRect(2, 1, w + 10, h - 2, 4, 3);
                } else {
                    g2d.fillRect(0, 0, w, h);
                }
            } else { // don't reduce alpha, just fills the cell
                g2d.setColor(tradeColor);
                g2d.fillRect(0, 0, w, h);
            }
            g2d.dispose();

            super.paintComponent(g);
        }
    }

    /**
     * Colours and enabled state follow the buy button and radio when the trade type is 1, and the
     * sell ones for any other value.
     */
    private class QuickTradeComboItem {
        private final int tradeType;
        private final int openCloseType;
        private final String displayString;

        public QuickTradeComboItem(int side, int openClose, String text) {
            tradeType = side;
            openCloseType = openClose;
            displayString = text;
        }

        public int getTradeType() {
            return tradeType;
        }

        public int getOptionPosition() {
            return openCloseType;
        }

        public boolean isBuy() {
            return tradeType == 1;
        }

        public boolean isSell() {
            return tradeType == 2;
        }

        public boolean isOpen() {
            return openCloseType == 0;
        }

        public boolean isClose() {
            return openCloseType == 1;
        }

        public Color getForeground() {
            if (isBuy()) {
                return buyButton.getForeground();
            } else {
                return sellButton.getForeground();
            }
        }

        public Color getBackground() {
            if (isBuy()) {
                return buyButton.getBackground();
            } else {
                return sellButton.getBackground();
            }
        }

        public boolean isEnabled() {
            if (isBuy()) {
                return buyRadio.isEnabled();
            } else {
                return sellRadio.isEnabled();
            }
        }

        @Override
        public String toString() {
            return displayString;
        }
    }

    /**
     * Does nothing on non-custom tickets.
     */
    private void updateQuickTradeButtonsState() {
        if (!isCustomTicket) {
            return;
        }
        updateTradeButtonsForCreateTargetState();
        for (QuickTradeButton button : quickTradeButtonList) {
            button.updateState();
        }
        sidePositionCombo.updateSelectedState();
        for (TradeTypeToggleButton button : tradeTypeToggleButtons) {
            button.updateState();
        }
    }

    private void updateQuickTradeButtonsPrice() {
        if (!isCustomTicket) {
            return;
        }
        for (QuickTradeButton button : quickTradeButtonList) {
            button.updatePrice();
        }
    }

    /**
     * Unlike the state and price updates, colours are refreshed on every ticket, custom or not.
     */
    private void updateQuickTradeButtonsColor() {
        for (QuickTradeButton button : quickTradeButtonList) {
            button.updateColors();
        }
        sidePositionCombo.repaint();
        for (TradeTypeToggleButton button : tradeTypeToggleButtons) {
            button.updateState();
        }
    }

    private void resetQuickTradeButtonsText() {
        for (QuickTradeButton button : quickTradeButtonList) {
            button.resetBaseText();
        }
    }
}
