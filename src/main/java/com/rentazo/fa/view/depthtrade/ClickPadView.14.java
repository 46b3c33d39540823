package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

public class ClickPadView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
        OKButtonNotifier {

    private final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

    /**
     * This is read once at construction. Entering a button sets the shared ToolTipManager delay to
     * 200 ms for the whole application, and leaving restores this value.
     */
    private final int defaultTooltipInitialDelay = ToolTipManager.sharedInstance().getInitialDelay();

    private final OrderTypeComponent orderTypeField = new OrderTypeComponent();
    private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    private final JTextField memoTextField = new JTextField();
    private JComboBox clrBkrCB = null;

    private final OrderSizeTypeField orderSizeTypeField = new OrderSizeTypeField();

    private TradeTypeToggleButton buyTradeTypeToggle = new TradeTypeToggleButton(buySides);
    private TradeTypeToggleButton sellTradeTypeToggle = new TradeTypeToggleButton(sellSides);

    private final JTextField customText1 = new JTextField();
    private final JTextField customText2 = new JTextField();
    private final JTextField customText3 = new JTextField();

    private final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

    /**
     * Limit buttons size themselves against every button in this list.
     */
    private final List<SidePlusPriceButton> sidePlusPriceButtons = new ArrayList<SidePlusPriceButton>();

    private final boolean isChangeTicket = false;
    private boolean inOrderTicketUpdateDestAction = false;
    private DepthTicketView parentView = null;
    private DepthOrderHandler depthOrderHandler = null;

    private class SidePlusPriceButton extends NColoredButton {

        private int side = -1;
        private int orderType = -1;

        private PriceButton priceButton = null;
        private final boolean isMkt;
        private final boolean isBid;
        private final boolean isAsk;

        private double price = 0.0d; //current bid or ask

        private String baseText = null; //the normal text displayed (ex, Join Bid)
        /**
         * A method overridden here and called from the superclass constructor sees this field as
         * null, so setFont and the sizing helpers check for null before using it.
         */
        private JLabel dummyLabel = new JLabel(" Join Ask 12345.6789 ");

        public SidePlusPriceButton(int side, int orderType) {
            this(side, orderType, null, false);
        }

        /**
         * A null price button makes a market button. Otherwise isBidPrice picks bid or ask.
         */
        public SidePlusPriceButton(int side, int orderType, PriceButton inPriceButton, boolean isBidPrice) {

            this.side = side;
            this.orderType = orderType;
            this.priceButton = inPriceButton;

            if (priceButton == null) {
                isMkt = true;
                isBid = false;
                isAsk = false;
            } else {
                isMkt = false;
                if (isBidPrice) {
                    isBid = true;
                    isAsk = false;
                } else {
                    isBid = false;
                    isAsk = true;
                }
            }
            // Clicking does not take keyboard focus from the ticket fields.
            setFocusable(false);
            setPaintDisabledGray(true);

            updateState();

            addActionListener(new ActionListener() {

                /**
                 * Invoked when an action occurs.
                 */
                public void actionPerformed(ActionEvent e) {
                    doTrade();
                }
            });

            // Any non-null text registers the button with ToolTipManager. The text actually shown
            // comes from getToolTipText(MouseEvent).
            setToolTipText("?");

            addMouseListener(new MouseAdapter() {

                /**
                 * Invoked when the mouse enters a component.
                 */
                public void mouseEntered(MouseEvent event) {
                    ToolTipManager.sharedInstance().setInitialDelay(200);
                }

                /**
                 * Invoked when the mouse exits a component.
                 */
                public void mouseExited(MouseEvent event) {
                    ToolTipManager.sharedInstance().setInitialDelay(defaultTooltipInitialDelay);
                }
            });
        }

        /**
         * Describes the market order this button sends; limit buttons have no tooltip.
         */
        public String getToolTipText(MouseEvent event) {
            if (isMkt) {
                StringBuilder builder = new StringBuilder();
                builder.append("Send order for ");
                int adjSide = side;
                if (isBuy())
                    adjSide = getBuySideTradeType();
                else
                    adjSide = getSellSideTradeType();
                builder.append(OEFieldTradeType.getDisplayString(false, false, adjSide));

                DepthOrderData orderData = parentView.getDepthOrderData(null);
                // The size appears only when it comes from the ticket. Other size types show just
                // the side and MKT.
                if (orderData.getOrderSizeType() == DepthOrderData.OrderSizeType.TICKET_SIZE) {
                    int size = orderData.getTicketOrderSize();
                    builder.append(" ").append(size);
                }
                builder.append(" at MKT");
                return builder.toString();
            } else
                return null;
        }

        private void doTrade() {
            // Buy buttons take their side from the buy toggle (Buy or Buy Cover). Every other
            // button takes it from the sell toggle.
            int adjSide = side;
            if (isBuy())
                adjSide = getBuySideTradeType();
            else
                adjSide = getSellSideTradeType();

            // Only market buttons send on click. Each click builds new order data with the
            // toggle's side and this button's order type.
            if (isMkt && depthOrderHandler != null) {
                //send market order for the appropriate side
                DepthOrderData orderData = parentView.getDepthOrderData(null);
                orderData.setOrderSide(adjSide);
                orderData.setOrderTypeOveride(orderType);
                depthOrderHandler.sendOrder(orderData);
            }
        }

        public void updateState() {

            String priceString = null;
            if (priceButton != null) {
                price = priceButton.getPrice();
                priceString = priceButton.getPriceString();
                if (priceString != null)
                    priceString = priceString.trim();
            }

            boolean enabled = updateEnabledState();

            int adjSide = side;
            if (isBuy())
                adjSide = getBuySideTradeType();
            else
                adjSide = getSellSideTradeType();

            String text = getBaseText(adjSide);
            // The price is appended only on an enabled limit button, with market data allowed and
            // a non-empty price.
            if (enabled && (isBid || isAsk) && !noMarketData && Util.isNotEmpty(priceString))
                text += "  " + priceString;

            super.setText(text);

            Color bg = LAFSettings.getOrderColors().getTradeButtonBgColor(adjSide);
            Color fg = LAFSettings.getOrderColors().getTradeButtonFgColor(adjSide);

            setBackground(bg);
            setForeground(fg);
        }

        /**
         * Blank text leaves baseText alone. The shown caption is always rebuilt from the current
         * side by updateState.
         */
        public void setText(String defaultText) {
            if (Util.isNotEmpty(defaultText, true)) {
                baseText = defaultText.trim();
            }
            updateDummyLabel();
            updateState();
        }

        private void updateDummyLabel() {
            if (dummyLabel != null) {
                // Side 99 is the widest caption a button can show, so the prototype uses it: a
                // market button gets "Buy Cover MKT  ", and a bid limit button gets "Join Bid
                // 12345.6789  " unless market data is off.
                String text = getBaseText(99);
                if (noMarketData) {
                    dummyLabel.setText(text + "  ");
                } else {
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

        public void resetBaseText() {
            baseText = null;
            updateDummyLabel();
        }

        /**
         * This maps a side code to a caption and also overwrites baseText. Unknown codes give "".
         */
        private String getBaseText(int side) {

            String text = null;
            if (isMkt) {
                switch (side) {
                    default:
                        break;
                    case 1:
                        text = "Buy MKT";
                        break;
                    case 99:
                        text = "Buy Cover MKT";
                        break;
                    case 2:
                        text = "Sell MKT";
                        break;
                    case 3:
                        text = "Sell Short MKT";
                        break;

                }
            } else {
                switch (side) {
                    default:
                        break;
                    case 1:
                    case 99:
                        // For a buy, the bid button joins the bid and the ask button takes. For a
                        // sell, the bid button hits and the ask button joins the ask.
                        text = isBid ? "Join Bid" : "Take";
                        break;
                    case 2:
                    case 3:
                        text = isBid ? "Hit" : "Join Ask";
                        break;

                }
            }
            baseText = text;
            if (baseText == null)
                baseText = "";
            return baseText;
        }

        /**
         * The button is enabled only when the destination supports its order type and the size
         * comes from the ticket.
         */
        private boolean updateEnabledState() {
            boolean enabled = false;
            if (orderTypeField != null)
                enabled = orderTypeField.isDestSupportedOrderType(orderType);
            if (enabled) {
                DepthOrderData.OrderSizeType sizeType = orderSizeTypeField.getOrderSizeType();
                enabled = (sizeType == DepthOrderData.OrderSizeType.TICKET_SIZE);
            }
            setEnabled(enabled);
            return enabled;
        }

        public boolean isBuy() {
            return (side == 1);
        }

        public boolean isSell() {
            return (side == 2);
        }

        public void setFont(Font font) {
            if (dummyLabel != null)
                dummyLabel.setFont(font);
            super.setFont(font);
        }

        public Dimension getPreferredSize() {
            Dimension pref;
            if (isMkt)
                pref = getPreferredSizeMarket();
            else
                pref = getPreferredSizeLimit();

            // Caps every button at a floor of 60 scaled pixels.
            if (pref.width < ScaleUtil.deriveSize(60))
                pref.width = ScaleUtil.deriveSize(60);

            return pref;
        }

        public Dimension getPreferredSizeMarket() {
            Dimension pref;
            pref = getSuperPreferredSize();

            //add a little bit to the width to ensure it is sufficient
            FontMetrics fm = getFontMetrics(getFont());

            String buttonText = getText();
            int buttonTextWidth = fm.stringWidth(buttonText);
            int mktTextWidth = fm.stringWidth(" MKT");

            //test the width of each of the button captions to see which is the widest
            int maxWidth = 0;

            boolean supportsBCoverToggle = isLayoutFieldUsed("toggle.button.buySides");
            boolean supportsShortToggle = isLayoutFieldUsed("toggle.button.sellSides");
            LAFOrderColors.SideEnum side;

            for (LAFOrderColors.SideEnum element : LAFOrderColors.SideEnum.values()) {

                side = element;
                // Buy Cover and Sell Short only count toward the width when their toggle is in the
                // layout.
                if (side != LAFOrderColors.SideEnum.BUYCOVER || supportsBCoverToggle) {
                    //don't involve Buy Cover if not displayed
                    if (side != LAFOrderColors.SideEnum.SELLSHORT || supportsShortToggle) {
                        //don't involve SellShort if not displayed
                        int width = fm.stringWidth(side.getName()) + mktTextWidth;
                        if (width > maxWidth)
                            maxWidth = width;
                    }
                }
            }
            // This widens the button by the gap between its current caption and the widest caption
            // it could show. For example, a 50 px caption and a widest of 70 px add 20 px, so
            // flipping the side toggle never resizes the button.
            int diff = maxWidth - buttonTextWidth;
            if (diff > 0)
                pref.width += diff;

            return pref;
        }

        public Dimension getPreferredSizeLimit() {
            Dimension pref;

            pref = getSuperPreferredSize();

            // Every other button in the list adds both its real width and its prototype width, so
            // all limit buttons settle on the same widest width and stay lined up as prices
            // change.
            for (SidePlusPriceButton button : sidePlusPriceButtons) {
                if (button != this) {
                    //ask the button to calc its own size and set this width if larger
                    Dimension dim = button.getSuperPreferredSize();
                    if (dim.width > pref.width) {
                        pref.width = dim.width;
                    }
                    dim = button.getPrototypePreferredWidth();
                    if (dim != null) {
                        if (dim.width > pref.width) {
                            pref.width = dim.width;
                        }
                    }
                }
            }
            if (dummyLabel != null) {
                Dimension pref2 = dummyLabel.getPreferredSize();
                if (pref.width < pref2.width)
                    pref.width = pref2.width;
            }
            return pref;
        }

        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }

    }

    /**
     * Either display-size field variant counts.
     */
    public boolean isDisplaySizeFieldUsed() {
        return isLayoutFieldUsed("field.display") || isLayoutFieldUsed("field.display.bigButton");
    }

    /**
     * Returns an error message, or null. Custom fields and the memo are cleared only when the
     * action carries a sub-account attribute.
     */
    public String setOEActionSubAccountRelatedFields(OrderAttributes attributes) {
        String error = null;
        StringAttribute attr = null;
        if (OESubAccountsData.isFeatureEnabled()) {
            if (isLayoutFieldUsed("field.subAccount")) {
                //special case - don't blank the field if no value has been set in the action attributes
                attr = (StringAttribute) (attributes.get(1327));
                if (attr != null) {
                    customText1.setText("");
                    customText2.setText("");
                    customText3.setText("");
                    memoTextField.setText("");

                    boolean success = subAccountCombo.loadFromAttributes(attributes);
                    // A selection left after loading, even a failed load, still refreshes the
                    // dependent fields. The error comes only when nothing ends up selected.
                    if (subAccountCombo.getSelectedIndex() != -1) {
                        updateSubAccountDependentFields();
                    } else if (!success) {
                        error =
                                "The SubAccount configured in the action is not available.";
                    }
                }
            }
        }
        // These run after the sub-account load, so action values override whatever the sub-account
        // filled in.
        if (isLayoutFieldUsed("field.custom.text1"))
            setCustomTextFromAttr(customText1, attributes.get(1318));
        if (isLayoutFieldUsed("field.custom.text2"))
            setCustomTextFromAttr(customText2, attributes.get(1319));
        if (isLayoutFieldUsed("field.custom.text3"))
            setCustomTextFromAttr(customText3, attributes.get(1563));

        if (isLayoutFieldUsed("field.memo")) {
            attr = (StringAttribute) attributes.get(883);
            if (attr != null) {
                String memo = attr.toString();
                // An empty memo keeps the current text. Caret 0 shows the start of a long memo.
                if (Util.isNotEmpty(memo)) {
                    memoTextField.setText(memo);
                    memoTextField.setCaretPosition(0);
                }
            }
        }

        return error;
    }

    /**
     * Selects the given destination in the destination combo when the order ticket changes it.
     * Does nothing on a change ticket.
     */
    public String doOrderTicketUpdateDestAction(Object destObject) {
        String error = null;
        if (isChangeTicket())
            return null;
        // This stays true only while the combo selection changes. The finally clears it even if
        // the selection throws.
        inOrderTicketUpdateDestAction = true;
        try {
            destinationCombo.setSelectedItem(destObject);
        } finally {
            inOrderTicketUpdateDestAction = false;
        }
        return error;
    }

    /**
     * Checks run in order: the layout has side controls, the side code is known (Buy Cover and
     * Sell Short only for stocks), then any selected target. Returns null on success.
     */
    public String doOrderTicketUpdateSideAction(int side) {
        boolean hasSideSelectorControls = isLayoutFieldUsed("toggle.button.buySides") || isLayoutFieldUsed("toggle.button.sellSides");
        if (!hasSideSelectorControls)
            return "Unable to Update Side - the ticket is not setup with controls to select the Side";
        String error = null;

        SymbolData sd = getSymbolData();
        boolean supported = false;

        TradeType ttype = null;
        if (side == 1) {
            ttype = TradeType.BUY;
            supported = true;
        } else if (side == 2) {
            ttype = TradeType.SELL;
            supported = true;
        } else if (side == 99) {
            ttype = TradeType.BUY_COVER;
            supported = sd != null && sd.isStock();
            if (!supported)
                error = "Unable to Update Side - the symbol type does not support " + ttype.getName();
        } else if (side == 3) {
            ttype = TradeType.SELL_SHORT;
            supported = sd != null && sd.isStock();
            if (!supported)
                error = "Unable to Update Side - the symbol type does not support " + ttype.getName();
        }
        if (!supported) {
            if (error != null)
                return error;
            else if (ttype != null)
                return "Unable to Update Side - ticket does not support " + ttype.getName();
            else
                return "Unable to Update Side - unsupported trade type (side) " + side;
        }
        NTarget target = getTargetPluginSelectedTarget();
        // A target fixes the side. A matching side succeeds without touching the toggles.
        if (target != null) {
            int targetSide = target.getSide();
            if (side == targetSide) {
                //alright
            } else {
                return "Unable to Update Side to " + ttype.getName() + " - the order Target controls the side";
            }
            return null;
        }
        if (side == 1) {
            if (isLayoutFieldUsed("toggle.button.buySides")) {
                buyTradeTypeToggle.setCurrentSide(LAFOrderColors.SideEnum.BUY);
            } else {
                error = "Unable to Update Side to BUY";
            }
        } else if (side == 2) {
            if (isLayoutFieldUsed("toggle.button.sellSides")) {
                sellTradeTypeToggle.setCurrentSide(LAFOrderColors.SideEnum.SELL);
            } else {
                error = "Unable to Update Side to SELL";
            }
        } else if (side == 99) {
            if (isLayoutFieldUsed("toggle.button.buySides")) {
                buyTradeTypeToggle.setCurrentSide(LAFOrderColors.SideEnum.BUYCOVER);
            } else {
                error = "Unable to Update Side to BUY COVER";
            }
        } else if (side == 3) {
            if (isLayoutFieldUsed("toggle.button.sellSides")) {
                sellTradeTypeToggle.setCurrentSide(LAFOrderColors.SideEnum.SELLSHORT);
            } else {
                error = "Unable to Update Side to SELL SHORT";
            }
        }
        // Buttons are refreshed only on success so their captions follow the new toggle side.
        if (error == null)
            updateSidePlusPriceButtons();
        return error;
    }

    /**
     * OPRA options and a null symbol use the default options set. Other symbols key by their data
     * type.
     */
    private String getOptionsOEDefaultsKey(SymbolData sd) {
        String key = OrderEntryDefaults.getDefaultOptionsSetID();
        if (sd != null) {
            if (!sd.isOptionOPRA()) {
                key = OrderEntryDefaults.getKeyBySymbolDataType(sd);
            }
        }
        return key;
    }

    public boolean isOptionsTradingEnabled() {
        return isOptionsTradingEnabled(getOrderSymbolData());
    }

    /**
     * OPRA options need both position fields in the layout. Anything else, including null, is
     * allowed.
     */
    public boolean isOptionsTradingEnabled(SymbolData sd) {
        if (sd != null) {
            if (sd.isOptionOPRA()) {
                return isLayoutFieldUsed("field.open.close.position") && isLayoutFieldUsed("field.equity.position");
            }
        }
        return true;
    }

    /**
     * Null unless the symbol is some kind of option.
     */
    public static String getBloombergOptionStr(SymbolData sd) {
        if (sd != null && sd.isAnyOption()) {
            return sd.getAlternateID("BLT");
        }
        return null;
    }

    protected void doDepthTradeClearingBrokerOverride(NTarget target) {
        // Change tickets, a missing target or message, and an absent or hidden combo leave the
        // clearing broker as it is.
        if (isChangeTicket() || target == null || target.getOEMessage() == null)
            return;
        if (clrBkrCB != null)
            if (clrBkrCB.isVisible()) { //don't need to process this if invisible
                OEField field = target.getOEMessage().findField(826);
                if (field != null) {
                    String clrBkr = field.getDisplayString(); //lookup in CB
                    // On a non-editable JComboBox, an item not in the list leaves the selection
                    // unchanged.
                    clrBkrCB.setSelectedItem(clrBkr);
                }
            }
    }

}
