package com.rentazo.fa.view.oe.futures;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashSet;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FuturesTicket extends OEView implements
        OrderEntryConstants,
        SymbolTextFieldChangedListener,
        OKButtonNotifier,
        HasExampleImportTemplate,
        QuantityCalculatorListener,
        RESTExampleImportTemplate {

    public enum ViewStyle {
        STYLEA("styleA", "Style A"),
        STYLEB("styleB", "Style B"),
        STYLEC("styleC", "Style C"),
        CUSTOM("styleCustom", "Custom");

        private final String preferenceKey;
        private final String orderSourceTicketStyle;

        ViewStyle(String preferenceKey, String orderSourceTicketStyle) {
            this.preferenceKey = preferenceKey;
            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }

        public String getOrderSourceTicketStyle() {
            return orderSourceTicketStyle;
        }

        public String getPreferenceKey() {
            return preferenceKey;
        }

        /**
         * Matches case-insensitively against the preference key, not the display name. Returns
         * null for a null or unknown key, so callers must supply their own default.
         */
        public static ViewStyle lookupPreferenceKey(String prefKey) {
            if (prefKey != null) {
                ViewStyle[] all = values();
                for (ViewStyle item : all) {
                    if (prefKey.equalsIgnoreCase(item.getPreferenceKey())) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    private static final String SYMBOL_LABEL = OrderEntryStrings.SYMBOL_STRING;
    private static final String BUY_STRING = OrderEntryStrings.BUY_BUTTON_STRING;
    private static final String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;
    private static final String ORDER_TYPE_LABEL = OrderEntryStrings.ORDER_STRING;
    private static final String STRATEGY_LABEL = OrderEntryStrings.BROKER_STRATEGY_STRING;
    private static final String LAST_LABEL = OrderEntryStrings.LAST_STRING;
    private static final String BID_LABEL = OrderEntryStrings.BID_STRING;
    private static final String ASK_LABEL = OrderEntryStrings.ASK_STRING;
    private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;
    protected OESymbolTextField symbolField = new OESymbolTextField();
    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
            6);
    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
    protected final NColoredButton buySellButton = new NColoredButton(FuturesTicket.BUY_STRING.toUpperCase()) {
        // Each call scales the font it is given by 1.5 and adds bold to its existing style. A 12pt
        // plain font becomes 18pt bold. Passing the button's current font back in enlarges it
        // again.
        @Override
        public void setFont(Font font) {
            // enlarged bold font for the combined buy/sell button
            float newSize = (float) (font.getSize() * 1.5);
            Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
            super.setFont(newFont);
        }
    };
    private final JPanel buySellCustomPanel = new JPanel();
    protected final TradeTypeButton buyButton = new TradeTypeButton(FuturesTicket.BUY_STRING);
    protected final TradeTypeButton sellButton = new TradeTypeButton(FuturesTicket.SELL_STRING);
    protected final HeldCheckBox jcbHeld = new HeldCheckBox();
    protected final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();
    protected NotionalValueField notionalValueField = new NotionalValueField(this);
    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;
    protected ViewStyle viewStyle = FuturesTicket.DEFAULT_FUTURES_VIEW_STYLE;
    private OECustomTicket customTicket = null;
    private UDSTargetPanel udsTargetPanel = new UDSTargetPanel(this);
    private UDSTargetLaunchSettings udsTargetSettings = null;
    private boolean udsTargetHandled = false;
    private boolean wasUDSTarget = false;
    private static boolean layoutFieldDefMapInitialized = false;

    /**
     * Fills the shared layout field definitions once. The static flag is set only after every
     * definition has been added. The feature checks below are evaluated on the first call only, so
     * a feature enabled later adds no entries until restart.
     */
    private static void initLayoutFieldDefMap() {
        if (layoutFieldDefMapInitialized) {
            return;
        }
        addLayoutFieldDef("field.symbol", SYMBOL_LABEL, false, SYMBOL_LABEL);
        addLayoutFieldDef("field.symbol.desc", "Symbol Description", false, null);
        addLayoutFieldDef("field.size.keypad", "Size Keypad", false, null);
        addLayoutFieldDef("field.destination", "Destination", false, "Destination");
        addLayoutFieldDef("field.broker.strategy", STRATEGY_LABEL, false, STRATEGY_LABEL);
        addLayoutFieldDef("field.order.type", ORDER_TYPE_LABEL, false, ORDER_TYPE_LABEL);
        addLayoutFieldDef("field.expire", "Expire", false, "Expire");
        // normal and big-button variants of a field exclude each other
        OECustomTicketLayoutField layoutField = addLayoutFieldDef("field.size", "Size", false, "Size");
        layoutField.setExcludeFieldKey("field.size.bigButton");
        layoutField = addLayoutFieldDef("field.stop.price", "Stop Price", false, "Stop Price");
        layoutField.setExcludeFieldKey("field.stop.price.bigButton");
        layoutField = addLayoutFieldDef("field.display", "Display", false, "Display");
        layoutField.setExcludeFieldKey("field.display.bigButton");
        layoutField = addLayoutFieldDef("field.size.bigButton", "Size (big buttons)", false, "Size");
        layoutField.setExcludeFieldKey("field.size");
        layoutField = addLayoutFieldDef("field.stop.price.bigButton", "Stop Price (big buttons)", false, "Stop Price");
        layoutField.setExcludeFieldKey("field.stop.price");
        layoutField = addLayoutFieldDef("field.display.bigButton", "Display (big buttons)", false, "Display");
        layoutField.setExcludeFieldKey("field.display");
        layoutField = addLayoutFieldDef("field.limit.price", "Limit Price", false, "Limit Price");
        layoutField.setExcludeFieldKey("field.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.buy.limit.price", "Buy Limit Price", false, "Buy Limit");
        layoutField.setExcludeFieldKey("field.buy.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.limit.price.bigButton", "Limit Price (big buttons)", false, "Limit Price");
        layoutField.setExcludeFieldKey("field.limit.price");
        layoutField = addLayoutFieldDef("field.sell.limit.price", "Sell Limit Price", false, "Sell Limit");
        layoutField.setExcludeFieldKey("field.sell.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.buy.limit.price.bigButton", "Buy Limit Price (big buttons)", false,
                "Buy Limit");
        layoutField.setExcludeFieldKey("field.buy.limit.price");
        layoutField = addLayoutFieldDef("field.sell.limit.price.bigButton", "Sell Limit Price (big buttons)", false,
                "Sell Limit");
        layoutField.setExcludeFieldKey("field.sell.limit.price");
        addLayoutFieldDef("price.button.last", LAST_LABEL, true, LAST_LABEL);
        addLayoutFieldDef("price.button.bid", BID_LABEL, true, BID_LABEL);
        addLayoutFieldDef("price.button.ask", ASK_LABEL, true, ASK_LABEL);
        addLayoutFieldDef("button.buy", BUY_STRING, true, BUY_STRING);
        addLayoutFieldDef("button.sell", SELL_STRING, true, SELL_STRING);
        addLayoutFieldDef("button.buy.sell", "Buy / Sell", true, null);
        addLayoutFieldDef("toggle.button.buy", "Buy Toggle - used with Send button", true, BUY_STRING);
        addLayoutFieldDef("toggle.button.sell", "Sell Toggle - used with Send button", true, SELL_STRING);
        addLayoutFieldDef("button.send", OrderEntryStrings.SEND_BUTTON_STRING + " Button", true,
                OrderEntryStrings.SEND_BUTTON_STRING);
        addLayoutFieldDef("button.buy.bid", "Buy @ Bid", true, "Join Bid");
        addLayoutFieldDef("button.buy.ask", "Buy @ Ask", true, "Take");
        addLayoutFieldDef("button.buy.mkt", "Buy @ Mkt", true, "Buy MKT");
        addLayoutFieldDef("button.sell.bid", "Sell @ Bid", true, "Hit");
        addLayoutFieldDef("button.sell.ask", "Sell @ Ask", true, "Join Ask");
        addLayoutFieldDef("button.sell.mkt", "Sell @ Mkt", true, "Sell MKT");
        addLayoutFieldDef("button.cancel.last", "Cxl Last Button", true, OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
        addLayoutFieldDef("button.cancel.symbol", "Cxl Symbol Button", true,
                OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
        addLayoutFieldDef("button.cancel.all", "Cxl All Button", true, OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);
        addLayoutFieldDef("market.field.value.preferred.currency", "Mkt Value (preferred currency)", false, "Value");
        addLayoutFieldDef("market.field.value.symbol.currency", "Mkt Value (symbol trading currency)", false, "Value");
        addLayoutFieldDef("market.field.%adv", "Mkt %ADV", false, "%ADV");
        addLayoutFieldDef("market.field.change%", "Mkt Change%", false, "Chg%");
        addLayoutFieldDef("market.field.$1m-shares", "Mkt $1M Shares", false, "Size/$1M");
        addLayoutFieldDef("market.field.volume", "Mkt Volume", false, "Volume");
        addLayoutFieldDef("field.notionalValue", "Notional Value", false, "Notional Value");
        addLayoutFieldDef("checkbox.held", "Pause Checkbox", false, null);
        addLayoutFieldDef("field.special.instructions", "Special Handling Instructions", false,
                OrderEntryStrings.SPECIAL_HANDLING_INSTRUCTIONS_STRING);
        addLayoutFieldDef("button.quantity.calculator", "Quantity Calculator", false, null);
        addLayoutFieldDef("field.account", OrderEntryStrings.ACCOUNT_STRING, false, OrderEntryStrings.ACCOUNT_STRING);
        addLayoutFieldDef("field.refid", "Ref. ID", false, "Ref. ID");
        addLayoutFieldDef("field.memo", "Memo", false, "Memo");
        addLayoutFieldDef("field.custom.text1", "Custom Text 1", false, "Custom Text 1");
        addLayoutFieldDef("field.custom.text2", "Custom Text 2", false, "Custom Text 2");
        addLayoutFieldDef("field.custom.text3", "Custom Text 3", false, "Custom Text 3");
        if (OESubAccountsData.isFeatureEnabled()) {
            addLayoutFieldDef("field.subAccount", SUB_ACCOUNT, false, SUB_ACCOUNT);
        }
        if (CreateTargetTicket.isCreateTargetFeatureSupported()) {
            addLayoutFieldDef("checkbox.create.target", "Create Target Checkbox", false, "Create Target");
        }
        if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
            addLayoutFieldDef("checkbox.compliance.override", "Compliance Override Checkbox", false,
                    OrderEntryStrings.COMPLIANCE_OVERRIDE);
        }
        if (LMEMetalsUtil.isFeatureSupported()) {
            addLayoutFieldDef("field.lme.metals.keypad", "LME Metals Lookup Bar", false, null);
            addLayoutFieldDef("field.lme.lookup.button", "LME Metals Lookup Button", true, "LME Lookup");
        }
        if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
            addLayoutFieldDef("field.p72.dr.urgency", "Urgency Field", false, "Urgency");
        }
        addLayoutFieldDef("field.commodity.risk", "Commodity Risk", false, "Commodity Risk");
        if (TargetDetailPanel.hasTargetPluginDetailsPanel()) {
            addLayoutFieldDef("target.plugin.panel", "Target Plugin Panel", false, null);
        }
        if (supportPMSComplianceOrderPlugin()) {
            addLayoutFieldDef("field.pms.pretade.compliance.plugin", "Pretrade Compliance Panel", false, null);
        }
        layoutFieldDefMapInitialized = true;
    }

    private HashSet<String> styleAKeys = null;
    private HashSet<String> styleBKeys = null;
    private HashSet<String> styleCKeys = null;

    /**
     * Decides whether a layout key is shown in the current style. It returns true when the style
     * is CUSTOM but no custom ticket is loaded. It also returns true when viewStyle matches no
     * branch, including null. The preset key sets are built lazily, per instance, the first time
     * that style is queried.
     */
    public boolean isLayoutFieldUsed(String layoutFieldKey) {
        boolean used = true;
        if (ViewStyle.CUSTOM.equals(viewStyle)) {
            // custom view is built by the user
            if (customTicket != null) {
                used = customTicket.containsFieldKey(layoutFieldKey);
            } //else default
        } else if (ViewStyle.STYLEA.equals(viewStyle)) {
            // Styles A and B use the big-button variants and the combined buy/sell button. Style C
            // (below) uses the normal fields with separate buy and sell buttons.
            if (styleAKeys == null) {
                styleAKeys = new HashSet<String>();
                styleAKeys.add("field.symbol");
                styleAKeys.add("field.symbol.desc");
                styleAKeys.add("field.size.keypad");
                styleAKeys.add("field.size.bigButton");
                styleAKeys.add("field.limit.price.bigButton");
                styleAKeys.add("price.button.bid.b");
                styleAKeys.add("price.button.ask.a");
                styleAKeys.add("field.order.type");
                styleAKeys.add("button.buy.sell");
                styleAKeys.add("field.destination");
                styleAKeys.add("field.expire");
                styleAKeys.add("field.memo");
                styleAKeys.add("field.broker.strategy");
                styleAKeys.add("field.display.bigButton");
                styleAKeys.add("field.stop.price.bigButton");
                styleAKeys.add("checkbox.held");
            }
            used = styleAKeys.contains(layoutFieldKey);
        } else if (ViewStyle.STYLEB.equals(viewStyle)) {
            if (styleBKeys == null) {
                styleBKeys = new HashSet<String>();

                styleBKeys.add("field.symbol");
                styleBKeys.add("field.symbol.desc");
                styleBKeys.add("field.size.keypad");
                styleBKeys.add("field.size.bigButton");
                styleBKeys.add("field.limit.price.bigButton");
                styleBKeys.add("field.stop.price.bigButton");
                styleBKeys.add("price.button.last");
                styleBKeys.add("price.button.bid");
                styleBKeys.add("price.button.ask");

                styleBKeys.add("button.buy.sell");
                styleBKeys.add("field.expire");
                styleBKeys.add("field.order.type");
                styleBKeys.add("field.display");
                styleBKeys.add("field.destination");
                styleBKeys.add("field.broker.strategy");
                styleBKeys.add("field.memo");
                styleBKeys.add("checkbox.held");
            }
            used = styleBKeys.contains(layoutFieldKey);
        } else if (ViewStyle.STYLEC.equals(viewStyle)) {
            if (styleCKeys == null) {
                styleCKeys = new HashSet<String>();
                styleCKeys.add("field.symbol");
                styleCKeys.add("field.size");
                styleCKeys.add("field.destination");
                styleCKeys.add("field.broker.strategy");
                styleCKeys.add("field.order.type");
                styleCKeys.add("field.limit.price");
                styleCKeys.add("field.stop.price");
                styleCKeys.add("price.button.last");
                styleCKeys.add("price.button.bid");
                styleCKeys.add("price.button.ask");
                styleCKeys.add("field.display");
                styleCKeys.add("field.expire");
                styleCKeys.add("field.memo");
                styleCKeys.add("button.buy");
                styleCKeys.add("button.sell");

            }
            used = styleCKeys.contains(layoutFieldKey);
        }
        return used;
    }

    /**
     * A price field counts as used if either its normal or its big-button variant is in the
     * layout.
     */
    protected boolean isLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.limit.price") ||
                isLayoutFieldUsed("field.limit.price.bigButton");
    }

    protected boolean isBuyLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.buy.limit.price") ||
                isLayoutFieldUsed("field.buy.limit.price.bigButton");
    }

    protected boolean isSellLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.sell.limit.price") ||
                isLayoutFieldUsed("field.sell.limit.price.bigButton");
    }

    protected boolean isStopPriceFieldUsed() {
        return isLayoutFieldUsed("field.stop.price") ||
                isLayoutFieldUsed("field.stop.price.bigButton");
    }

    /**
     * Runs after an order is sent. The compliance override and the PMS compliance plugin are reset
     * for every view style; the on-send options below apply only to a custom ticket that has been
     * loaded. The account is then cleared for any style when the master user has feature 109
     * enabled.
     */
    private void applyAfterSendActions(int tradeType) {
        complianceOverrideCheckBox.setSelected(false); //always clear this
        super.clearAfterSendPMSCompliancePlugin();
        if (ViewStyle.CUSTOM.equals(viewStyle) && customTicket != null) {
            OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
            if (onSend.isShowVisualEffectOnSend() && sweepOverLayerUI != null) {
                sweepOverLayerUI.triggerWave(getTradeTypeColor(tradeType));
            }
            if (onSend.isPlaySoundEffectOnSend()) {
                // no sound effect is played
            }
            // Clearing the whole ticket overrides the other resets. When it runs, cycling
            // defaults, resetting the default size and clearing the symbol are all skipped.
            boolean ticketCleared = false;
            if (onSend.isClearTicketOnSend()) {
                clearAllFields();
                ticketCleared = true;
            }
            if (!ticketCleared) {
                // Cycling defaults wins over resetting only the size. If both options are set,
                // only resetDefaults runs.
                if (onSend.isCycleDefaultsOnSend()) {
                    resetDefaults();
                } else if (onSend.isDefaultSizeOnSend()) {
                    resetDefaultSize();
                }
            }
            // Clearing the symbol also clears the notional value, which depends on it.
            if (!ticketCleared && onSend.isClearSymbolOnSend()) {
                symbolField.setText("");
                notionalValueField.clear();
            }
            // The held flag is only cleared when the pause checkbox is actually part of the
            // layout.
            if (isLayoutFieldUsed("checkbox.held") && onSend.isClearHeldOnSend()) {
                jcbHeld.setHeld(false);
            }
            // This runs after any clearing or default reset, so the fixed on-send size is the
            // value left in the field. The plugins get the value read back from the spinner, not
            // the configured int. For example, 500 is sent as "500.0".
            if (onSend.isSetSizeOnSend()) {
                int size = onSend.getSizeOnSendValue();
                sizeField.setValue(Double.valueOf(size));

                //Notify plugins
                if (masterView != null) {
                    masterView.notifyPlugins(this, new AutoPluginActionEvent(sizeField,
                            4,
                            String.valueOf(sizeField.getDouble())));
                }
            }
            // Special handling instructions are refreshed for the current destination after the
            // fields above have been reset.
            updateSpecialHandlingInstructions(getSelectedDestination(), true);

            // Falls back to the symbol field when focus-on-send is off, the key is empty, or the
            // key is not in the layout map. Container components are then swapped for their
            // focusable child, since focusing the panel would not put the caret in an input.
            Component focusComp = null;
            if (onSend.isFocusOnSend()) {
                String field = onSend.getFocusOnSendField();
                if (Util.isNotEmpty(field)) {
                    Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
                    OECustomTicketLayoutField focusField = comps.get(field);
                    if (focusField != null) {
                        focusComp = focusField.getFieldComponent();
                    }
                }
            }
            if (focusComp == null) {
                focusComp = symbolField;
            }
            if (focusComp == buySellCustomPanel) {
                focusComp = buySellButton;
            }
            if (focusComp == sizeLeavesFields) {
                focusComp = sizeField;
            }
            final Component focus = focusComp;
            // Focus is requested on a later event-queue pass, so it lands after the clearing and
            // resetting done above in this pass.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    focus.requestFocus();
                }
            });
        }
        if (UserData.getMasterUser().isFeatureEnabled(109)) {
            clearAccount();
        }
    }

    /**
     * A button bar exists only for style C, or for a custom ticket whose layout has one. It is
     * false for styles A and B, and for CUSTOM with no ticket loaded.
     */
    private boolean hasButtonBar() {
        boolean hasButtonBar = false;
        if (ViewStyle.CUSTOM.equals(viewStyle)) {
            if (customTicket != null) {
                hasButtonBar = customTicket.hasButtonBar();
            }
        } else if (ViewStyle.STYLEC.equals(viewStyle)) {
            hasButtonBar = true;
        }
        return hasButtonBar;
    }

    /**
     * Trade types 1 and 99 take the buy button's colour; 2, 3 and 6 take the sell button's colour.
     * Any other value gets light gray. Used for the send wave effect.
     */
    private Color getTradeTypeColor(int tradeType) {
        Color color = Color.LIGHT_GRAY;
        if (tradeType == 1 || tradeType == 99) {
            color = buyButton.getBackground();
        } else if (tradeType == 2 || tradeType == 3 || tradeType == 6) {
            color = sellButton.getBackground();
        }
        return color;
    }

    /**
     * Can be called from any thread. The panel update is deferred to the Swing event thread.
     */
    public void updateUDSTargetSummary(UDSTargetLeg legData) {
        if (udsTargetPanel != null) {
            SwingUtilities.invokeLater(() -> udsTargetPanel.updateTargetSummary(legData));
        }
    }

    /**
     * Locks the ticket to a UDS target. It links group 0, hides the link button and removes the
     * symbol and LME lookup buttons, so the user cannot change the symbol.
     */
    public void setUDSTargetLaunchSettings(UDSTargetLaunchSettings settings) {
        udsTargetSettings = settings;

        OEToolBar toolbar = getToolBar();
        if (toolbar != null) {
            setLinked(0, true);
            toolbar.getLinkButton().setVisible(false);
            toolBar.removeItem(toolBar.getNamedButton("SymbolLookup"));
            toolBar.removeItem(toolBar.getNamedButton("LMELookup"));
        }
        // The symbol is blanked before the target's own symbol is set below.
        symbolField.setText("", false);
        udsTargetSettings = settings;
        // Reset so the new target is processed once more. wasUDSTarget stays true for the life of
        // this ticket.
        udsTargetHandled = false;
        wasUDSTarget = true;
        jcbHeld.setHeld(false);
        // The held checkbox is forced off and locked while the ticket is driven by a target.
        jcbHeld.setEnabled(false);

        // settings and its UDS symbol data must be non-null. The symbol is set with the subscribed
        // symbol string and its exchange, not with user-typed text.
        SymbolData sd = settings.getUdsSymbolData(); //else exception
        String subscribedSymbol = sd.getSubscribedSymbolString();
        int exchange = sd.getExchangeInt();
        symbolField.setText(subscribedSymbol, false, false, true, exchange);
    }
}
