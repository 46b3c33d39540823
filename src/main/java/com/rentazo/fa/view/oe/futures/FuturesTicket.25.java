package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.AutoSendOrderActionHandler;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.UpdateAutoSendOrderPanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * OrderEntry ticket.
 */
public class FuturesTicket extends OEView implements OrderEntryConstants,
        SymbolTextFieldChangedListener, OKButtonNotifier,
        HasExampleImportTemplate, QuantityCalculatorListener,
        RESTExampleImportTemplate {
    private static final String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;
    private final JLabel symbolLabel = new LAFFocusLabel(SYMBOL_LABEL);
    protected SymbolDescField symbolDescLabel = new FuturesTicket.SymbolDescField();
    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final FuturesTicket.SizeLeavesComp sizeLeavesFields = new FuturesTicket.SizeLeavesComp();
    protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
    protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);
    private final List<JButton> tradeTypeButtons = new ArrayList();
    protected final FuturesTicket.TradeTypeButton buyButton = new FuturesTicket.TradeTypeButton(BUY_STRING);
    protected final FuturesTicket.TradeTypeButton sellButton = new FuturesTicket.TradeTypeButton(SELL_STRING);
    protected FuturesTicket.TradeTypeToggleButton buyToggle = new FuturesTicket.TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1, this.buyButton);
    protected FuturesTicket.TradeTypeToggleButton sellToggle = new FuturesTicket.TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2, this.sellButton);
    protected NColoredButton sendButton = new NColoredButton(OrderEntryStrings.SEND_BUTTON_STRING);
    protected final OEView.ChangeOrderAdjTarget adjTargetField = new OEView.ChangeOrderAdjTarget(this);
    protected final CommodityRiskField comdtyRiskCombo = new CommodityRiskField();
    protected final JPanel targetDetailsHolderPanel = new JPanel();
    private boolean isChangeTicket = false;
    private OECustomTicket customTicket = null;
    private AutoSendOrderActionHandler autoSendOrderTicketAction = null;

    /**
     * Always passes the criteria change to the DR instance. A DR message is cycled only when the
     * ticket is linked (non-zero), has symbol data and an account, a side is selected, size is
     * above zero and the symbol text is not blank. Any exception while building or cycling is
     * swallowed, so nothing is cycled.
     */
    private void cycleDestRecommendMessage(int eventType) {
        this.getDRInstance().handleDRCriteriaChange(eventType);
        int linked = this.getLinked();
        if (linked != 0) {
            SymbolData symbolData = this.getSymbolData();
            if (symbolData != null) {
                OEMessageAccount currentAccount = this.getAccountInfo();
                if (currentAccount != null) {
                    try {
                        OEMessage orderMessage = null;
                        String symbol = null;
                        if (this.getSymbolTextField() != null) {
                            symbol = this.getSymbolTextField().getText();
                        }

                        if (this.getSelectedTradeType() != null && this.getSizeField().getInteger() > 0 && symbol != null && symbol.trim().length() > 0) {
                            orderMessage = DataOEMessageFactory.createOEMessage(23, currentAccount);
                            orderMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
                            orderMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
                            orderMessage.addField(this.createFieldString(19, symbolData.getRentazoSymbol(), this.getSymbolTextField().getText(), this.getSymbolTextField()));
                            TradeType orderSide = this.getSelectedTradeType();
                            orderMessage.addField(new OEFieldTradeType(orderSide.getValue().intValue()));
                            orderMessage.addField(this.createField(22, this.getSizeField().getText(), this.getSizeField()));
                            // The linked value is sent as WINDOWNUM, so only windows in that link
                            // group receive the message.
                            CycleEventManager.cycle((new CycleEventManager.CycleEventMap(this.mainFrame, symbolData.getSubscribedSymbolString())).put(CycleEventManager.PARAMS.WINDOWNUM, linked).put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
                        }
                    } catch (Exception e) {
                        //Ignore
                    }
                }
            }
        }
    }

    private void cycleAccountMessage() {
        int linked = this.getLinked();
        if (linked != 0) {
            SymbolData symbolData = this.getSymbolData();
            if (symbolData != null) {
                OEMessageAccount currentAccount = this.getAccountInfo();
                if (currentAccount != null) {
                    CycleEventManager.cycle((new CycleEventManager.CycleEventMap(this.mainFrame, symbolData.getSubscribedSymbolString())).put(CycleEventManager.PARAMS.WINDOWNUM, linked).put(CycleEventManager.PARAMS.ACCOUNT_MESSAGE, currentAccount));
                }
            }
        }
    }

    private void cycleIOISide() {
        // Does nothing unless CompanyBrand.isSAC() is true.
        if (CompanyBrand.isSAC()) {
            int linked = this.getLinked();
            if (linked != 0) {
                SymbolData symbolData = this.getSymbolData();
                if (symbolData != null) {
                    TradeType ttype = this.getSelectedTradeType();
                    if (ttype != null) {
                        CycleEventManager.cycle((new CycleEventManager.CycleEventMap(this.mainFrame, symbolData.getSubscribedSymbolString())).put(CycleEventManager.PARAMS.WINDOWNUM, linked).put(CycleEventManager.PARAMS.IOI_SIDE_CYCLE, ttype.getValue()));
                    }
                }
            }
        }
    }

    /**
     * Only acts when the order type displays as market. The buy and sell limit fields are reset
     * only if the layout uses them.
     */
    public void checkIfLimitPriceShouldBeMarket() {
        OEFieldOrderType otype = this.getOrderType();
        if (otype != null && OEFieldOrderType.isDisplayAsMKT(otype.getInteger())) {
            this.limitPriceField.setToMarketPrice();
            if (this.isBuyLimitPriceFieldUsed()) {
                this.buyLimitPriceField.setToMarketPrice();
            }
            if (this.isSellLimitPriceFieldUsed()) {
                this.sellLimitPriceField.setToMarketPrice();
            }
        }

    }

    /**
     * Always false, so the spread description below is always built from the unsigned order size.
     */
    private boolean isUseSellSymbolDescription() {
        return false;
    }

    private void updateSymbolDescription(SymbolData sd) {
        String symbolDesc = null;
        if (sd != null) {
            symbolDesc = this.getSymbolDescription(sd);
            if (sd.isFutureOptionSpread()) {
                FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) sd.getAttribute(4140);
                if (spreadLegsAD != null) {
                    // The cast truncates toward zero, so a size of 2.9 becomes 2.
                    int orderSize = (int) this.sizeField.getDouble();
                    if (this.isUseSellSymbolDescription()) {
                        orderSize *= -1;
                    }

                    String desc = spreadLegsAD.getDescriptionNoExchange(orderSize);
                    if (desc != null && !desc.isEmpty()) {
                        symbolDesc = desc;
                    }
                }
            } else if (LMEMetalsUtil.isLMEFutureSpread(sd) && symbolDesc != null && symbolDesc.length() > 0) {
                // LME spreads get a suffix from the sign of the price. Market-style orders use the
                // last trade price; the rest use the limit rounded to the display base. If the
                // last trade is undefined, the price stays 0, so no suffix is added.
                double price = 0.0D;
                OEFieldOrderType otype = this.getOrderType();
                if (otype != null && OEFieldOrderType.isDisplayAsMKT(otype.getInteger())) {
                    try {
                        price = this.getLastTradePrice(sd);
                    } catch (ValueUndefinedException e) {
                        e.printStackTrace();
                    }
                } else {
                    price = this.limitPriceField.getDouble();
                    price = NumberFormatUtil.roundToDollarDisplay(price, this.getDisplayPriceBase());
                }

                // MAX_VALUE and NaN are treated as no price. Zero also adds no suffix. For
                // example, a limit of -2.5 turns "desc" into "desc (C)".
                if (price != Double.MAX_VALUE && !Double.isNaN(price)) {
                    if (price > 0.0D) {
                        symbolDesc = symbolDesc + " (B)";
                    } else if (price < 0.0D) {
                        symbolDesc = symbolDesc + " (C)";
                    }
                }
            }
        }

        // When no description exists, a hidden symbol label has its text shown in the description
        // field instead. Otherwise a single space is set rather than empty text.
        if (Util.isEmpty(symbolDesc)) {
            if (!this.symbolLabel.isVisible()) {
                this.symbolDescLabel.setText(this.symbolLabel.getText());
            } else {
                this.symbolDescLabel.setText(" ");
            }
        } else {
            this.symbolDescLabel.setText(symbolDesc);
        }

    }

    /**
     * Returns 0 for anything that is not a TradeTypeButton, 2 when the text matches SELL_STRING
     * ignoring case, and 1 otherwise.
     */
    public int getTradeTypeFromButton(JButton tradeButton) {
        int tradeType = 0;
        if (tradeButton instanceof FuturesTicket.TradeTypeButton) {
            tradeType = 1;
            if (((FuturesTicket.TradeTypeButton) tradeButton).getText().equalsIgnoreCase(SELL_STRING)) {
                tradeType = 2;
            }
        }

        return tradeType;
    }

    public void updateAdjTargetDefaults() {
        if (this.adjTargetField != null) {
            this.adjTargetField.updateDefaults(this.getDefaults());
        }

    }

    protected void updateCommodityRiskState(OEFieldDestination dest, boolean resetDefaults) {
        this.comdtyRiskCombo.updateCommodityRiskState(dest, resetDefaults, this.isLayoutFieldUsed("field.commodity.risk"));
    }

    /**
     * Toggle that mirrors one TradeTypeButton. updateState copies that button's colours,
     * visibility and enabled state onto it.
     */
    private class TradeTypeToggleButton extends NColoredToggleButton {
        private FuturesTicket.TradeTypeButton tradeButton = null;
        private boolean isCreateTargetMode = false;
        private boolean enabledForTarget = true;
        private int tradeType = 0;

        public TradeTypeToggleButton(String text, int tradeType, FuturesTicket.TradeTypeButton tradeButton) {
            super(text);
            this.tradeType = tradeType;
            this.tradeButton = tradeButton;
        }

        /**
         * Unselected toggles always use the look-and-feel button colour, whatever background was
         * set.
         */
        public Color getBackground() {
            Color bgColor = super.getBackground();
            if (!this.isSelected()) {
                bgColor = LAFSettings.getButtonBgColor();
            }

            return bgColor;
        }

        public Color getForeground() {
            Color fgColor = super.getForeground();
            if (!this.isSelected()) {
                fgColor = LAFSettings.getButtonFgColor();
            }

            return fgColor;
        }

        public int getTradeType() {
            return this.tradeType;
        }

        public boolean isEnabledForTarget() {
            return this.enabledForTarget;
        }

        public void setEnabledForTarget(boolean enabledForTarget) {
            this.enabledForTarget = enabledForTarget;
        }

        public boolean isCreateTargetMode() {
            return this.isCreateTargetMode;
        }

        public void setCreateTargetMode(boolean isCreateTargetMode) {
            this.isCreateTargetMode = isCreateTargetMode;
        }

        /**
         * Create-target mode forces enabled. Otherwise a toggle not enabled for target is
         * disabled, whatever setEnabled was given.
         */
        public boolean isEnabled() {
            if (this.isCreateTargetMode()) {
                return true;
            } else {
                return !this.isEnabledForTarget() ? false : super.isEnabled();
            }
        }

        /**
         * Widens to the widest unadjusted width among this toggle and the trade buttons, with a
         * floor of 50. Widths of 38 and 62 give 62; if all are below 50, the result is 50.
         */
        public Dimension getPreferredSize() {
            Dimension pref = this.getSuperPreferredSize();
            Iterator iter = FuturesTicket.this.tradeTypeButtons.iterator();

            while (iter.hasNext()) {
                JButton button = (JButton) iter.next();
                if (button instanceof FuturesTicket.TradeTypeButton) {
                    Dimension dim = ((FuturesTicket.TradeTypeButton) button).getSuperPreferredSize();
                    if (dim.width > pref.width) {
                        pref.width = dim.width;
                    }
                }
            }

            if (pref.width < 50) {
                pref.width = 50;
            }

            return pref;
        }

        /**
         * Caps the minimum width at 40 so layouts can shrink the toggle below its preferred size.
         */
        public Dimension getMinimumSize() {
            Dimension min = super.getMinimumSize();
            if (min.width > 40) {
                min.width = 40;
            }

            return min;
        }

        /**
         * Returns the unadjusted preferred size, before the width matching in getPreferredSize.
         */
        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }

        public void updateState() {
            this.updateEnabledState();
            this.setBackground(this.tradeButton.getBackground());
            this.setForeground(this.tradeButton.getForeground());
        }

        private boolean updateEnabledState() {
            // Enabled only on a custom ticket that is not a change ticket, and only while the
            // mirrored button is enabled.
            boolean enabled = this.tradeButton.isEnabled() && FuturesTicket.this.isCustomTicket() && !FuturesTicket.this.isChangeTicket();
            this.setEnabled(enabled);
            this.setVisible(this.tradeButton.isVisible());
            return enabled;
        }
    }

    /**
     * Starts disabled. Send is enabled only if the selected toggle's side is in the layout, its
     * radio is enabled and its button is enabled for target, or if that button is in create-target
     * mode. Buy is checked before sell.
     */
    private void updateSendButtonState() {
        this.sendButton.setEnabled(false);
        boolean showingBuyToggle = this.isLayoutFieldUsed("toggle.button.buy");
        boolean showingSellToggle = this.isLayoutFieldUsed("toggle.button.sell");
        if (showingBuyToggle || showingSellToggle) {
            if (this.buyToggle.isSelected()) {
                boolean enable = this.buyRadio.isEnabled() && showingBuyToggle && this.buyButton.isEnabledForTarget();
                if (enable || this.buyButton.isCreateTargetMode()) {
                    this.sendButton.setEnabled(true);
                }
            } else if (this.sellToggle.isSelected()) {
                boolean enable = this.sellRadio.isEnabled() && showingSellToggle && this.sellButton.isEnabledForTarget();
                if (enable || this.sellButton.isCreateTargetMode()) {
                    this.sendButton.setEnabled(true);
                }
            }
        }

    }

    public String getSymbolForCalculator() {
        return this.getSubscribedSymbolString();
    }

    public int getSideForCalculator() {
        // Always reports side 1 to the calculator, whatever side is selected.
        return 1;
    }

    public OEMessageAccount getAccountForCalculator() {
        return this.getAccountInfo();
    }

    public void fireQuantityUpdated(long quantity) {
        // The long is narrowed to int, so quantities beyond int range wrap.
        this.sizeLeavesFields.setEditSize((int) quantity);
    }

    public void setMasterView(OEMasterView masterView) {
        super.setMasterView(masterView);
        // The target details panel depends on the master view, so it is rebuilt after the master
        // view is set.
        this.initTargetDetailsPanel();
    }

    public void notifyCurrentActiveView(boolean isActiveView) {
        super.notifyCurrentActiveView(isActiveView);
        // Rebuilt on every activation change as well.
        this.initTargetDetailsPanel();
    }

    private void initTargetDetailsPanel() {
        super.initTargetDetailsPanel(this.targetDetailsHolderPanel, this.isLayoutFieldUsed("target.plugin.panel"), OECustomTicket.SecurityType.TARGET_STOCK);
    }

    /**
     * Change tickets and a null side report failure at once. Side 0 means "use ticket side" and
     * needs a custom ticket with exactly one trade button. Sides 1 and 2 click the buy or sell
     * button. Any other side is an error. On success the handler is stored in
     * autoSendOrderTicketAction and no completion is reported here.
     */
    public void handleAfterUpdateAutoSendAction(TradeType ttype, AutoSendOrderActionHandler autoSendAction) {
        if (!this.isChangeTicket() && ttype != null) {
            boolean sendAborted = true;
            String autoSendCommand = UpdateAutoSendOrderPanel.AUTO_SEND_ORDER_COMMAND;
            String errorMessage = null;
            int side = ttype.getValue();
            if (side != 0) {
                FuturesTicket.TradeTypeButton sideButton = null;
                switch (side) {
                    case 0:
                        break;
                    case 1:
                        sideButton = this.buyButton;
                        break;
                    case 2:
                        sideButton = this.sellButton;
                        break;
                    // Sides other than 0, 1 and 2 have no button on this ticket.
                    default:
                        errorMessage = "Your action button is configured to trigger a " + ttype.getName() + " order after applying \nthe action updates. However, this side is not available for a Futures ticket.";
                        break;
                }

                if (sideButton != null) {
                    if (sideButton.isEnabled()) {
                        FuturesTicket.TradeTypeButton sideButtonF = sideButton;
                        StringOut.println("The Order Ticket Update action button is running the [" + autoSendCommand + "] command using the action configured Side: " + ttype.getName());
                        this.autoSendOrderTicketAction = autoSendAction;
                        sendAborted = false;
                        // Deferred to the event queue so the click runs after the current updates.
                        // doClick(300) keeps the button pressed for 300 ms.
                        SwingUtilities.invokeLater(() -> {
                            sideButtonF.doClick(300);
                        });
                    } else {
                        errorMessage = "Your action button is configured to trigger a " + ttype.getName() + " order after applying \nthe action updates. However, the side is currently not enabled for the ticket.";
                    }
                }
            } else if (!this.isCustomTicket()) {
                errorMessage = "Your action button is configured to send the order after applying the \naction updates. However, the order ticket must be a custom ticket to \nuse the action \"Use Ticket Side\" setting.";
            } else {
                // A null result means there is no single trade button, which is reported as an
                // error below.
                JButton tradeButton = this.getOneAndOnlyTradeButton(this.customTicket, this.getLayoutComponentMap());
                if (tradeButton != null) {
                    StringOut.println("The Order Ticket Update action button is running the [" + autoSendCommand + "] command using the action configured: Ticket Side with Send button");
                    this.autoSendOrderTicketAction = autoSendAction;
                    sendAborted = false;
                    SwingUtilities.invokeLater(() -> {
                        tradeButton.doClick(300);
                    });
                } else {
                    errorMessage = "Your action button is configured with \"Use Ticket Side\" to Send the Order \nafter applying the action updates. However, the order ticket has multiple \nSide buttons for sending the order. The \"Use Ticket Side\" setting requires \nthe ticket have only a single Send button.";
                }
            }

            // Errors are logged, then shown in a warning dialog on the event thread.
            if (errorMessage != null) {
                String warnMessage = "The Order Ticket Update action was unable to Auto-Send the Order";
                String popupMessage = warnMessage + " \n\n" + errorMessage;
                // Flattens the message for a one-line log. " \n" becomes a double space, which
                // then collapses: "applying \nthe" ends up as "applying the".
                String debugLogMsg = warnMessage + ". " + errorMessage.replace("\n", " ").replace("  ", " ");
                StringOut.println(debugLogMsg);
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(this, popupMessage, "Action Warning!", 2);
                });
            }

            // Every path that did not schedule a click reports failure, so the handler is always
            // answered once.
            if (sendAborted) {
                autoSendAction.notifyAutoSendComplete(false);
            }
        } else {
            autoSendAction.notifyAutoSendComplete(false);
        }

    }

    public void debug(String text) {
        StringOut.println("FuturesTicket: " + text);
    }
}
