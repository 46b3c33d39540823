package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.Util;
import java.awt.Component;
import java.util.HashSet;
import java.util.Map;
import javax.swing.SwingUtilities;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier,
        HasExampleImportTemplate {

    /**
     * This is the size label followed by " Keypad", used as the display name of the keypad layout
     * field.
     */
    private static final String SIZE_KEYPAD_LABEL = OptionsStrings.SIZE_LABEL + " Keypad";

    private static final String LAST_LABEL = OrderEntryStrings.LAST_STRING;
    private static final String BID_LABEL = OrderEntryStrings.BID_STRING;
    private static final String ASK_LABEL = OrderEntryStrings.ASK_STRING;
    private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;


    private final OESymbolTextField symbolField = new OESymbolTextField();
    protected final SpinnerSkin.StyledSizeSpinner sizeField;
    protected final ComplianceOverrideCheckBox complianceOverrideCheckBox;
    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI;
    private HeldCheckBox jcbHeld;
    private Style style;
    private OECustomTicket customTicket;
    private boolean isOptionsComboView;

    private static boolean layoutFieldDefMapInitialized;

    static {
        layoutFieldDefMapInitialized = false;
    }

    /**
     * Both sets stay null until the first lookup for their style.
     */
    private HashSet<String> styleACKeys;
    private HashSet<String> styleBKeys;

    /**
     * Runs only once per class load, because the static flag is checked first and set last. The
     * feature-gated entries below are decided at that first call, so a feature that is switched on
     * later adds no definition. If any step throws before the end, the flag stays false and the
     * next call starts again from the top.
     */
    private static void initLayoutFieldDefMap() {
        if (layoutFieldDefMapInitialized) {
            return;
        }

        addLayoutFieldDef("field.symbol", OptionsStrings.SYMBOL_LABEL, false, OptionsStrings.SYMBOL_LABEL);
        addLayoutFieldDef("field.symbol.desc", "Symbol Description", false, null);
        addLayoutFieldDef("field.option.expiration", OptionsStrings.MONTH_LABEL, false, OptionsStrings.MONTH_LABEL);

        OECustomTicketLayoutField layoutField = addLayoutFieldDef("field.option.strike", OptionsStrings.STRIKE_LABEL,
                false, OptionsStrings.STRIKE_LABEL);
        // The two strike styles exclude each other, so a layout can hold only one of them.
        layoutField.setExcludeFieldKey("field.option.strike.style2");
        layoutField = addLayoutFieldDef("field.option.strike.style2", "Strike (style 2)", false, OptionsStrings
                .STRIKE_LABEL);
        layoutField.setExcludeFieldKey("field.option.strike");
        addLayoutFieldDef("button.call.put", "Call / Put Toggle Buttons", true, null);
        addLayoutFieldDef("radio.call.put", "Call / Put Radio Buttons", false, null);

        // The keypad field sets no exclude key, so it can be placed next to either size variant.
        addLayoutFieldDef("field.size.keypad", SIZE_KEYPAD_LABEL, false, null);

        layoutField = addLayoutFieldDef("field.size", OptionsStrings.SIZE_LABEL, false, OptionsStrings.SIZE_LABEL);
        // Each plain price or size field and its big-button variant name each other as excluded,
        // so only one of each pair can be placed.
        layoutField.setExcludeFieldKey("field.size.bigButton");
        layoutField = addLayoutFieldDef("field.display", OrderEntryStrings.DISPLAY_SIZE_STRING, false,
                OrderEntryStrings.DISPLAY_STRING);
        layoutField.setExcludeFieldKey("field.display.bigButton");
        layoutField = addLayoutFieldDef("field.limit.price", OptionsStrings.LIMIT_PRICE_LABEL, false, OptionsStrings
                .LIMIT_PRICE_LABEL);
        layoutField.setExcludeFieldKey("field.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.buy.limit.price", "Buy Limit Price", false, OptionsStrings
                .BUY_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.buy.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.sell.limit.price", "Sell Limit Price", false, OptionsStrings
                .SELL_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.sell.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.stop.price", OptionsStrings.STOP_LIMIT_LABEL, false, OptionsStrings
                .STOP_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.stop.price.bigButton");

        layoutField = addLayoutFieldDef("field.size.bigButton", OptionsStrings.SIZE_LABEL + " (big buttons)", false,
                OptionsStrings.SIZE_LABEL);
        layoutField.setExcludeFieldKey("field.size");
        layoutField = addLayoutFieldDef("field.display.bigButton", OrderEntryStrings.DISPLAY_SIZE_STRING + " (big " +
                "buttons)", false, OrderEntryStrings.DISPLAY_STRING);
        layoutField.setExcludeFieldKey("field.display");
        layoutField = addLayoutFieldDef("field.limit.price.bigButton", OptionsStrings.LIMIT_PRICE_LABEL + " (big " +
                "buttons)", false, OptionsStrings.LIMIT_PRICE_LABEL);
        layoutField.setExcludeFieldKey("field.limit.price");
        layoutField = addLayoutFieldDef("field.buy.limit.price.bigButton", "Buy Limit Price (big buttons)", false,
                OptionsStrings.BUY_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.buy.limit.price");
        layoutField = addLayoutFieldDef("field.sell.limit.price.bigButton", "Sell Limit Price (big buttons)", false,
                OptionsStrings.SELL_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.sell.limit.price");
        layoutField = addLayoutFieldDef("field.stop.price.bigButton", OptionsStrings.STOP_LIMIT_LABEL + " (big " +
                "buttons)", false, OptionsStrings.STOP_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.stop.price");


        addLayoutFieldDef("field.destination", OptionsStrings.DEST_LABEL, false, OptionsStrings.DEST_LABEL);
        addLayoutFieldDef("field.broker.strategy", OptionsStrings.EXDEST_LABEL, false, OptionsStrings.EXDEST_LABEL);
        addLayoutFieldDef("field.order.type", OptionsStrings.ORDER_TYPE_LABEL, false, OptionsStrings
                .ORDER_TYPE_LABEL);
        addLayoutFieldDef("field.expire", OptionsStrings.EXPIRE_LABEL, false, OptionsStrings.EXPIRE_LABEL);
        addLayoutFieldDef("field.open.close.position", "Position Open/Close", false,
                OptionsStrings.POSITION_LABEL);
        addLayoutFieldDef("field.equity.position", "Equity Position", false, OptionsStrings.EQUITY_POS_LABEL);
        addLayoutFieldDef("field.fill.combo", "Fill Part/AON", false, OptionsStrings.FILL_LABEL);
        // The third argument is true for the button entries in this list and false for the fields.
        // A null last argument leaves the entry without a label.
        addLayoutFieldDef("price.button.last", LAST_LABEL, true, LAST_LABEL);
        addLayoutFieldDef("price.button.bid", BID_LABEL, true, BID_LABEL);
        addLayoutFieldDef("price.button.ask", ASK_LABEL, true, ASK_LABEL);
        addLayoutFieldDef("button.buy", OptionsStrings.BUY_LABEL, true, OptionsStrings.BUY_LABEL);
        addLayoutFieldDef("button.sell", OptionsStrings.SELL_LABEL, true, OptionsStrings.SELL_LABEL);
        addLayoutFieldDef("button.buy.sell", "Buy / Sell Button", true, null);
        addLayoutFieldDef("radio.buy.sell", "Buy / Sell Radio Buttons", false, null);
        addLayoutFieldDef("toggle.button.buy", "Buy Toggle Button (used with Send Button)", true, OptionsStrings
                .BUY_LABEL);
        addLayoutFieldDef("toggle.button.sell", "Sell Toggle Button (used with Send Button)", true, OptionsStrings
                .SELL_LABEL);

        addLayoutFieldDef("button.buy.open", OptionsStrings.BUY_OPEN_LABEL, true, OptionsStrings.BUY_OPEN_LABEL);
        addLayoutFieldDef("button.buy.close", OptionsStrings.BUY_CLOSE_LABEL, true, OptionsStrings.BUY_CLOSE_LABEL);
        addLayoutFieldDef("button.sell.open", OptionsStrings.SELL_OPEN_LABEL, true, OptionsStrings.SELL_OPEN_LABEL);
        addLayoutFieldDef("button.sell.close", OptionsStrings.SELL_CLOSE_LABEL, true, OptionsStrings.SELL_CLOSE_LABEL);
        addLayoutFieldDef("button.buy.bid", "Buy @ Bid", true, "Join Bid");
        addLayoutFieldDef("button.buy.ask", "Buy @ Ask", true, "Take");
        addLayoutFieldDef("button.sell.bid", "Sell @ Bid", true, "Hit");
        addLayoutFieldDef("button.sell.ask", "Sell @ Ask", true, "Join Ask");
        addLayoutFieldDef("button.buy.mkt", "Buy @ Mkt", true, "Buy MKT");
        addLayoutFieldDef("button.sell.mkt", "Sell @ Mkt", true, "Sell MKT");
        addLayoutFieldDef("button.buy.bid.open", "Buy to Open @ Bid", true, "Join Bid (Open)");
        addLayoutFieldDef("button.buy.ask.open", "Buy to Open @ Ask", true, "Take (Open)");
        addLayoutFieldDef("button.sell.bid.open", "Sell to Open @ Bid", true, "Hit (Open)");
        addLayoutFieldDef("button.sell.ask.open", "Sell to Open @ Ask", true, "Join Ask (Open)");
        addLayoutFieldDef("button.buy.bid.close", "Buy to Close @ Bid", true, "Join Bid (Close)");
        addLayoutFieldDef("button.buy.ask.close", "Buy to Close @ Ask", true, "Take (Close)");
        addLayoutFieldDef("button.sell.bid.close", "Sell to Close @ Bid", true, "Hit (Close)");
        addLayoutFieldDef("button.sell.ask.close", "Sell to Close @ Ask", true, "Join Ask (Close)");
        addLayoutFieldDef("field.side.position.combo", "Pro Style - Side and Position (used with Send Button)",
                false, null);
        addLayoutFieldDef("button.clear", "Pro Style - Clear Button", true, OrderEntryStrings
                .CLEAR_BUTTON_STRING);
        addLayoutFieldDef("button.send", "Pro Style - Send Button (used with Side and Postion)", true,
                OrderEntryStrings.SEND_BUTTON_STRING);

        addLayoutFieldDef("order.summary", "Order Summary", false, null);

        addLayoutFieldDef("market.field.value.preferred.currency", "Mkt Value (preferred currency)", false,
                "Value");
        addLayoutFieldDef("market.field.value.symbol.currency", "Mkt Value (symbol trading currency)",
                false, "Value");
        addLayoutFieldDef("market.field.%adv", "Mkt %ADV", false, "%ADV");
        addLayoutFieldDef("market.field.change%", "Mkt Change%", false, "Chg%");
        addLayoutFieldDef("market.field.$1m-shares", "Mkt $1M Shares", false, "Size/$1M");
        addLayoutFieldDef("market.field.volume", "Mkt Volume", false, "Volume");

        addLayoutFieldDef("checkbox.held", "Pause Checkbox", false, null);

        addLayoutFieldDef("field.special.instructions", "Special Handling Instructions", false,
                OrderEntryStrings.SPECIAL_HANDLING_INSTRUCTIONS_STRING);
        addLayoutFieldDef("field.account", OrderEntryStrings.ACCOUNT_STRING, false, OrderEntryStrings
                .ACCOUNT_STRING);
        addLayoutFieldDef("field.refid", "Ref. ID", false, "Ref. ID");
        addLayoutFieldDef("field.memo", "Memo", false, "Memo");
        addLayoutFieldDef("field.custom.text1", "Custom Text 1", false, "Custom Text 1");
        addLayoutFieldDef("field.custom.text2", "Custom Text 2", false, "Custom Text 2");
        addLayoutFieldDef("field.custom.text3", "Custom Text 3", false, "Custom Text 3");
        addLayoutFieldDef("field.optionTypeIndicator", "Option Type Indicator", false, null);
        // This entry is defined only when its feature is enabled at the first call of this method.
        // The same holds for the gated entries that follow.
        if (OESubAccountsData.isFeatureEnabled()) {
            addLayoutFieldDef("field.subAccount", SUB_ACCOUNT, false,
                    SUB_ACCOUNT);
        }

        if (CreateTargetTicket.isCreateTargetFeatureSupported()) {
            addLayoutFieldDef("checkbox.create.target", "Create Target Checkbox", false, "Create Target");
        }

        if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
            addLayoutFieldDef("checkbox.compliance.override", "Compliance Override Checkbox", false,
                    OrderEntryStrings.COMPLIANCE_OVERRIDE);
        }

        if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
            addLayoutFieldDef("field.p72.dr.urgency", "Urgency Field", false, "Urgency");
        }

        addLayoutFieldDef("field.commodity.risk", "Commodity Risk", false,
                "Commodity Risk");

        if (TargetDetailPanel.hasTargetPluginDetailsPanel()) {
            addLayoutFieldDef("target.plugin.panel", "Target Plugin Panel", false, null);
        }
        if (supportPMSComplianceOrderPlugin()) {
            addLayoutFieldDef("field.pms.pretade.compliance.plugin", "Pretrade Compliance Panel", false,
                    null);
        }
        layoutFieldDefMapInitialized = true;
    }


    /**
     * Each style carries the style name recorded as the ticket style of the order source.
     */
    public static enum Style {
        BUY_SELL_PLAIN_BUTTONS("Style A"),
        CALL_PUT_RADIO_BUTTONS("Style B"),
        BUY_SELL_PLAIN_BUTTONS_REVERSED("Style C"),
        CUSTOM("Custom");

        private final String orderSourceTicketStyle;

        private Style(String orderSourceTicketStyle) {
            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }

        public String getOrderSourceTicketStyle() {
            return orderSourceTicketStyle;
        }
    }


    private boolean hasButtonBar() {
        boolean hasButtonBar = false;
        // Only a loaded custom ticket can report a button bar. Every other style, and a custom
        // style with no ticket, gives false.
        if (Style.CUSTOM.equals(style)) {
            if (customTicket != null) {
                hasButtonBar = customTicket.hasButtonBar();
            }
        } else {
            hasButtonBar = false;
        }
        return hasButtonBar;
    }

    /**
     * An unknown style, a null style, and both Style A and Style C fall through to the last
     * branch. A custom style with no ticket loaded reports every key as used.
     */
    public boolean isLayoutFieldUsed(String layoutFieldKey) {
        boolean used = true;
        if (Style.CUSTOM.equals(style)) {
            if (customTicket != null) {
                used = customTicket.containsFieldKey(layoutFieldKey);
            }
        } else if (Style.CALL_PUT_RADIO_BUTTONS.equals(style)) {
            used = true;
            // Built lazily, once per instance. The Style B set differs from the A/C set only in
            // using radio call/put and buy/sell controls plus the combined buy/sell button.
            if (styleBKeys == null) {
                styleBKeys = new HashSet<String>();
                // The fixed styles list only the plain variants, so every big-button key reports
                // as unused for them.
                styleBKeys.add("field.symbol");
                styleBKeys.add("field.option.expiration");
                styleBKeys.add("field.option.strike");
                styleBKeys.add("radio.call.put");
                styleBKeys.add("radio.buy.sell");
                styleBKeys.add("button.buy.sell");
                styleBKeys.add("field.open.close.position");
                styleBKeys.add("field.destination");
                styleBKeys.add("field.broker.strategy");
                styleBKeys.add("field.expire");
                styleBKeys.add("field.equity.position");
                styleBKeys.add("field.size");
                styleBKeys.add("field.order.type");
                styleBKeys.add("field.limit.price");
                styleBKeys.add("field.stop.price");
                styleBKeys.add("field.fill.combo");
                styleBKeys.add("order.summary");
            }
            used = styleBKeys.contains(layoutFieldKey);
        } else {
            used = true;
            if (styleACKeys == null) {
                styleACKeys = new HashSet<String>();
                styleACKeys.add("field.symbol");
                styleACKeys.add("field.option.expiration");
                styleACKeys.add("field.option.strike");
                styleACKeys.add("button.call.put");
                styleACKeys.add("button.buy");
                styleACKeys.add("button.sell");
                styleACKeys.add("field.open.close.position");
                styleACKeys.add("field.destination");
                styleACKeys.add("field.broker.strategy");
                styleACKeys.add("field.expire");
                styleACKeys.add("field.equity.position");
                styleACKeys.add("field.size");
                styleACKeys.add("field.order.type");
                styleACKeys.add("field.limit.price");
                styleACKeys.add("field.stop.price");
                styleACKeys.add("field.fill.combo");
                styleACKeys.add("order.summary");
            }
            used = styleACKeys.contains(layoutFieldKey);
        }
        return used;
    }

    /**
     * Either variant counts. The exclude keys keep a custom layout from holding both the plain and
     * the big-button field.
     */
    protected boolean isLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.limit.price") || isLayoutFieldUsed("field.limit.price.bigButton");
    }

    protected boolean isBuyLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.buy.limit.price") || isLayoutFieldUsed("field.buy.limit.price.bigButton");
    }

    protected boolean isSellLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.sell.limit.price") || isLayoutFieldUsed("field.sell.limit.price.bigButton");
    }


    protected boolean isStopPriceFieldUsed() {
        return isLayoutFieldUsed("field.stop.price") || isLayoutFieldUsed("field.stop.price.bigButton");
    }

    private void applyAfterSendActions(int tradeType) {
        // The compliance override is unchecked after every send, whatever the style.
        complianceOverrideCheckBox.setSelected(false);

        super.clearAfterSendPMSCompliancePlugin();

        // Every step inside this block applies only to a custom ticket with a layout loaded. The
        // compliance reset and PMS clear above it, and the account clear after it, apply to every
        // style.
        if (Style.CUSTOM.equals(style) && (customTicket != null)) {
            OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();

            if (onSend.isShowVisualEffectOnSend() && (sweepOverLayerUI != null)) {
                sweepOverLayerUI.triggerWave(getTradeTypeColor(tradeType));
            }
            if (onSend.isPlaySoundEffectOnSend()) {
            }
            boolean ticketCleared = false;
            // Clearing everything is skipped in the options combo view. When the ticket has been
            // cleared, the default and size resets below are skipped, since the fields are already
            // cleared.
            if (onSend.isClearTicketOnSend() && !isOptionsComboView) {
                clearAllFields();
                ticketCleared = true;
            }
            if (!ticketCleared) {
                // Cycling defaults takes precedence over resetting only the size. The two never
                // both run.
                if (onSend.isCycleDefaultsOnSend()) {
                    resetDefaults();
                } else if (onSend.isDefaultSizeOnSend()) {
                    resetDefaultSize();
                }
            }
            if (!ticketCleared && onSend.isClearSymbolOnSend() && !isOptionsComboView) {
                symbolField.setText("");
            }
            // The held checkbox is only touched when it is part of the layout.
            if (isLayoutFieldUsed("checkbox.held") && onSend.isClearHeldOnSend()) {
                jcbHeld.setHeld(false);
            }

            // This runs after any default or size reset, so the fixed size wins. For example, a
            // configured 500 is set as 500.0 and then reported to plugins.
            if (onSend.isSetSizeOnSend()) {
                int size = onSend.getSizeOnSendValue();
                sizeField.setValue(Double.valueOf(size));
                notifyPlugins(this, new
                        AutoPluginActionEvent(sizeField, 4,
                        String.valueOf(sizeField.getDouble())));
            }

            // This refreshes the special instructions for the current destination after the
            // resets, so they match the destination left on the ticket.
            updateSpecialHandlingInstructions(getSelectedDestination(), true);

            Component focusComp = null;
            if (onSend.isFocusOnSend()) {
                String field = onSend.getFocusOnSendField();
                if (Util.isNotEmpty(field)) {
                    Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
                    OECustomTicketLayoutField focusField = comps.get(field);
                    if (focusField != null) {
                        focusComp = focusField.getFocusComponent();
                    }
                }
            }
            // Focus falls back to the symbol field when no focus field is configured, when its key
            // is empty, or when the key is not in the layout map.
            if (focusComp == null) {
                focusComp = symbolField;
            }
            final Component focus = focusComp;
            // The focus request is queued to run after the current event finishes, so it lands
            // after the clearing and resets above have been processed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    focus.requestFocus();
                }
            });
        }

        // The account is cleared for every style, not just custom, when this user feature is
        // enabled.
        if (UserData.getMasterUser().isFeatureEnabled(0x6d)) {
            clearAccount();
        }
    }
}
