package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSComplianceEntitlements;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.AutoSendOrderActionHandler;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.pms.complianceorderplugin.PMSComplianceOrderPlugin;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.DefaultFocusManager;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Abstract base for order entry views. The PMS compliance plugin is created only when the
 * entitlement allows it, and it is used only while the custom ticket layout holds its field key.
 */
public abstract class OEView extends View implements OEViewBaseline, OEViewListener, OEToolBarHandler, NSymbolChangedListener, OrderTypeFilter, PackVertically {
    /**
     * The PMS pre-trade compliance plugin of the order ticket.
     */
    protected PMSComplianceOrderPlugin pmsComplianceOrderPlugin = null;

    /**
     * Embeds the target detail panel in the holder only when there is a target plugin and a master
     * view, this is the active view, and isTargetDetailInCustomTicket is set. In every other case
     * the holder is hidden and the plugin lays out its own detail panel.
     */
    protected void initTargetDetailsPanel(JPanel targetDetailsHolderPanel, boolean isTargetDetailInCustomTicket, OECustomTicket.SecurityType ticketSecurityType) {
        boolean hasTargetDetails = false;

        // The holder is emptied first so repeated calls never stack a second copy of the detail
        // panel.
        targetDetailsHolderPanel.removeAll();

        TargetPluginPanel targetPlugin = getTargetPluginPanel();
        if (targetPlugin != null && getMasterView() != null && isCurrentActiveView()) {
            TargetDetailPanel targetDetails = targetPlugin.getTargetDetailPanel();
            if (targetDetails != null) {
                // The ticket style is refreshed even when the panel is not embedded here, so it
                // matches the ticket wherever it is shown.
                targetDetails.refreshTicketStyleIfNotSame(ticketSecurityType, isTargetDetailInCustomTicket);
                if (isTargetDetailInCustomTicket) {
                    hasTargetDetails = true;
                    targetDetailsHolderPanel.setLayout(new FormLayout("fill:default:grow", "default"));
                    targetDetailsHolderPanel.add(targetDetails, "1,1");
                    // The font is applied after adding, so the embedded panel matches the ticket's
                    // current font.
                    View.changeFontStatic(targetDetails, getCurrentFont()); 
                }
            }
        }

        // An empty holder is hidden so it takes no room in the ticket.
        targetDetailsHolderPanel.setVisible(hasTargetDetails);

        if (!hasTargetDetails) {
            targetDetailsHolderPanel.setLayout(new BorderLayout());
            if (targetPlugin != null) {
                targetPlugin.layoutTargetPluginDetailPanel();
            }
        }
    }

    /**
     * Forwards the preference change under the same conditions that allow the detail panel to be
     * embedded.
     */
    protected void notifyTargetPluginGlobalPrefsChanged() {
        TargetPluginPanel targetPlugin = getTargetPluginPanel();
        if (targetPlugin != null && getMasterView() != null && isCurrentActiveView()) {
            TargetDetailPanel targetDetails = targetPlugin.getTargetDetailPanel();
            if (targetDetails != null) {
                targetDetails.globalPrefsChanged();
            }
        }
    }

    /**
     * Builds an UPDATE_TICKET_ACTION order ticket action from the given message
     * and runs its finish ability on a separate thread.
     */
    private void processCycledOrderTicketAction(OEMessage orderTicketActionMessage) {
        // Runs on a new thread, so this method returns before the ability has finished.
        OrderTicketAction plugin = new OrderTicketAction(OrderTicketAction.UPDATE_TICKET_ACTION);
        OrderAttributes attrs = OrderAttributeFactory.createOrderTicketActionAttributes(orderTicketActionMessage);
        ILFrame ilFrame = getParentILFrame();
        // Falls back to the static lookup when this view has no parent frame of its own.
        if (ilFrame == null) {
            ilFrame = View.getParentILFrame(this);
        }

        // The frame attribute is added only when some frame was found.
        if (ilFrame != null) {
            // attribute key of the frame the action belongs to
            attrs.put(Integer.valueOf(65334), ilFrame);
        }

        plugin.setAttributes(attrs);

        final FinishAbility ability = (FinishAbility) plugin.getAbilityCollection().getFinishAbility();
        // With no finish ability, nothing is started.
        if (ability != null) {
            Thread abilityThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ability.performAbility(plugin);
                }
            });

            abilityThread.start(); 
        }
    }

    /**
     * @return true if limit price should be reset when tradetype is changed.
     */
    protected boolean isResetLimitPriceOnSideChange() {
        // Missing preferences and a missing key both give false.
        SettingsData ticketPricesPrefs = OEUtil.getGlobalOrderTicketPriceDefaults();
        if (ticketPricesPrefs != null) {
            return ticketPricesPrefs.getBoolean("reset.price.on.side.change", false);
        }
        return false;
    }

    /**
     * Empty hook for subclasses. The limit price listener calls it after handling a market change.
     */
    protected void checkIfLimitPriceShouldBeMarket() {
    }

    /**
     * Provides a "standard" way for our views to determine if the order type is supported.
     * Some may need/want to override/expand it.
     * 
     * @param orderType the order type to lookup
     * @return true, if the view supports the order type, false otherwise.
     */
    protected boolean supportsOrderType(int orderType) {
        // Null combo or no matching entry gives false. Null items are skipped, and every other
        // item must be an OEFieldOrderType.
        OrderTypeComboBox cb = getOrderTypeCB();

        if (cb != null) {
            for (int x = 0; x < cb.getItemCount(); x++) {
                OEFieldOrderType orderTypeField = (OEFieldOrderType) cb.getItemAt(x);

                if (orderTypeField != null) {
                    if (orderTypeField.getInteger() == orderType) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * <code>packPMSComplianceOrderPlugin</code> is a standard method an OEView
     * should call to update/repack the plugin. There is nothing to do if the PMS plugin
     * does not exist or was not added to the CM layout.
     */
    public void packPMSComplianceOrderPlugin() {
        // Does nothing unless the plugin is in the layout and this is the active view. Options
        // combo and montage views stop after revalidate and repaint, without resizing. A docked
        // view that is not the only undocked view only grows vertically.
        if (hasPMSCompliancePluginInLayout() && isCurrentActiveView()) {
            pmsComplianceOrderPlugin.invalidate();
            revalidate();
            repaint();
            if (isOptionsComboView()) {
                return;
            }
            if (isOEMontage()) {
                return;
            }
            if (isDockingLayout() && !isUnDockedAndOnlyView()) {
                packVertically();
            }
            else {
                pack();
            }
        }
    }

    protected static boolean supportPMSComplianceOrderPlugin() {
        return PMSComplianceEntitlements.supportsPMSComplianceCheck();
    }

    protected void createPMSComplianceOrderPlugin(String parentViewNameDebug, boolean isCustomTicketWizard) {
        if (supportPMSComplianceOrderPlugin()) {
            // Created at most once, so repeat calls keep the existing instance.
            if (pmsComplianceOrderPlugin == null) {
                pmsComplianceOrderPlugin = new PMSComplianceOrderPlugin(this, parentViewNameDebug, isCustomTicketWizard);
            }
        }
    }

    protected void initPMSComplianceOrderPluginNow() {
        if (hasPMSCompliancePluginInLayout()) {
            pmsComplianceOrderPlugin.initializeNow();
        }
    }

    /**
     * Saves the PMSCompliance plugin settings to the SettingsData,
     * if the plugin is in the layout.
     * 
     * @param name The layout name.
     * @param layout The layout's settings data.
     */
    public void saveLayoutPMSCompliancePlugin(String name, SettingsData layout) {
        if (hasPMSCompliancePluginInLayout()) {
            pmsComplianceOrderPlugin.saveLayout(name, layout);
        }
    }

    /**
     * Loads the PMSCompliance plugin settings from the SettingsData,
     * if the plugin is in the layout.
     * 
     * @param name The layout name.
     * @param layout The layout's settings data.
     */
    public void loadLayoutPMSCompliancePlugin(String name, SettingsData layout) {
        if (hasPMSCompliancePluginInLayout()) {
            pmsComplianceOrderPlugin.loadLayout(name, layout);
        }
    }

    protected void disposePMSComplianceOrderPlugin() {
        if (pmsComplianceOrderPlugin != null) {
            pmsComplianceOrderPlugin.dispose();
            // Cleared after dispose so hasPMSCompliancePluginInLayout returns false and later
            // plugin calls do nothing.
            pmsComplianceOrderPlugin = null;
        }
    }

    protected void clearAllPMSCompliancePlugin() {
        if (hasPMSCompliancePluginInLayout()) {
            pmsComplianceOrderPlugin.clearAllValues();
        }
    }

    /**
     * True only when the plugin exists and the custom ticket layout contains its field key. No
     * custom ticket gives false.
     */
    protected boolean hasPMSCompliancePluginInLayout() {
        if (pmsComplianceOrderPlugin == null) {
            return false;
        }

        OECustomTicket customTicket = getCustomTicket();
        boolean hasFieldInLayout = (customTicket != null ? customTicket.containsFieldKey("field.pms.pretade.compliance.plugin") : false);
        return hasFieldInLayout;
    }

    protected void clearAfterSendPMSCompliancePlugin() {
        if (hasPMSCompliancePluginInLayout()) {
            pmsComplianceOrderPlugin.clearAfterSendValues();
        }
    }

    protected void updatePMSComplianceOrderPlugin() {
        // Change tickets never push order information to the plugin.
        if (hasPMSCompliancePluginInLayout() && isCurrentActiveView() && !isChangeTicket()) {

            SymbolData symbolData = getOrderSymbolData();

            int tradeType = getSelectedTradeTypeIfOnlyOne();

            // A negative trade type is sent as 0.
            if (tradeType < 0) {
                tradeType = 0;
            }

            // These stay 0 when a component is missing or cannot be read. Read errors are logged,
            // not thrown.
            long size = 0;
            double price = 0;
            int otype = 0;

            JComponent sizeComp = getOrderSizeComponent();
            if (sizeComp instanceof SizeIncrementEditor) {
                try {
                    SizeIncrementEditor sizeSpinner = (SizeIncrementEditor) sizeComp;
                    // The cast drops the fraction, so 100.9 becomes 100.
                    size = (long) sizeSpinner.getDouble();
                }
                catch (Exception ex) {
                    StringOut.printException(ex);
                }
            }

            // map the ticket's order type to the plugin's order type
            OrderTypeComboBox cb = getOrderTypeCB();
            if (null != cb) {
                Object selectedItem = cb.getSelectedItem();
                if (selectedItem instanceof OEFieldOrderType) {
                    OEFieldOrderType oeFieldOrderType = (OEFieldOrderType)selectedItem;
                    int orderType = oeFieldOrderType.getInteger();
                    // Types 2 and 3 pass through unchanged, market-display types become 0, and all
                    // others become 1. With no combo or no OEFieldOrderType selected, otype stays
                    // 0.
                    if (orderType == 2) {
                        otype = 2;
                    } 
                    else if (orderType == 3) {
                        otype = 3;          
                    } 
                    else if (OEFieldOrderType.isDisplayAsMKT(orderType)) {
                        otype = 0;         
                    } 
                    else {
                        otype = 1;
                    }
                }
            }

            // Tested on the mapped otype, not the combo's raw order type.
            if (OEFieldOrderType.isDisplayAsMKT(otype)) {
                price = getLastPrice(symbolData);
            }
            else {
                JComponent limitPriceComp = getOrderPriceComponent();
                if (limitPriceComp instanceof PriceIncrementEditor) {
                    PriceIncrementEditor limitPriceSpinner = (PriceIncrementEditor) limitPriceComp;

                    try {
                        String strPrice = limitPriceSpinner.getText();
                        // Typing "MKT" in the price field uses the last price even when the order
                        // type is not a market type.
                        boolean useMktPrice = "MKT".equalsIgnoreCase(strPrice) || OEFieldOrderType.isDisplayAsMKT(otype);

                        if (useMktPrice) {
                            price = getLastPrice(symbolData);
                        }
                        else {
                            double dblPrice = limitPriceSpinner.getDouble();
			    // Rounded to the display price base before it reaches the plugin.
			    price = NumberFormatUtil.roundToDollarDisplay(dblPrice, getDisplayPriceBase());
                        }
                    }
                    catch (Exception ex) {
                        StringOut.printException(ex);
                    }
                }
            }

            pmsComplianceOrderPlugin.setOrderInformation(symbolData, size, price, tradeType, otype);
        }
    }

    /**
     * Appends the PMS compliance fields to the message, from the plugin if it is in the layout,
     * otherwise copies the compliance params (1833) and uuid (1834) from the target's message.
     */
    protected void appendPMSComplianceFields(OEMessage message, NTarget target) {
        // Only the active view adds fields, and never on a change ticket. Without the plugin in
        // the layout, values are copied from the target's message.
        if (isCurrentActiveView() && !isChangeTicket() && message != null) {
            if (hasPMSCompliancePluginInLayout()) {
                pmsComplianceOrderPlugin.appendPMSComplianceFields(message, null);
            }
            else {
		if (target != null && target.getOEMessage() != null){
		    OEMessage targetMessage = target.getOEMessage();

		    String complianceParams = null;
		    String complianceUuid = null;

		    OEFieldString complianceParamsField = targetMessage.getOEFieldString(1833); 
		    if (complianceParamsField != null) {
			complianceParams = complianceParamsField.getString();
		    }

		    OEFieldString complianceUuidField = targetMessage.getOEFieldString(1834);
		    if (complianceUuidField != null) {
			complianceUuid = complianceUuidField.getString();
		    }            
                    
		    // Each field is replaced only when the target has it, so a missing field leaves the
		    // message's own value in place.
		    if (complianceParams != null) {
			message.replaceField(new OEFieldString(1833, complianceParams));
		    }

		    if (complianceUuid != null) {
			message.replaceField(new OEFieldString(1834, complianceUuid));
		    }

		}
            }
        }
    }

    protected void doPMSComplianceTargetOverride(NTarget target) {
        // A field missing from the target's message is passed to the plugin as null.
        if (!isChangeTicket() && target != null && target.getOEMessage() != null) {
            if (hasPMSCompliancePluginInLayout() && isCurrentActiveView()) {

                String complianceParams = null;
                String complianceUuid = null;
                OEMessage targetMessage = target.getOEMessage();
                OEFieldString compParamsField = targetMessage.getOEFieldString(1833); 
                if (compParamsField != null) {
                    complianceParams = compParamsField.getString();
                }

                OEFieldString compUuidField = targetMessage.getOEFieldString(1834);
                if (compUuidField != null) {
                    complianceUuid = compUuidField.getString();
                }            

                pmsComplianceOrderPlugin.setPMSComplianceParams(complianceParams);
                pmsComplianceOrderPlugin.setPMSComplianceUuid(complianceUuid);
            }
        }
    }

    /**
     * The command "MKTPriceOrderTypeChange" (any case) moves the ticket toward market, and any
     * other command moves it toward limit. The event's action command must not be null.
     */
    public class LimitPriceOrderTypeChangedListener implements ActionListener {
        private PriceIncrementEditor spinner = null;

        public LimitPriceOrderTypeChangedListener(PriceIncrementEditor spinner) {
            this.spinner = spinner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String actionCommand = e.getActionCommand();
            if (actionCommand.equalsIgnoreCase("MKTPriceOrderTypeChange")) {
                boolean changeToMarket = false;

                OrderTypeComboBox cb = getOrderTypeCB();

                if (cb != null) {
                    Object selectedItem = cb.getSelectedItem();

                    if (selectedItem instanceof OEFieldOrderType) {
                        int orderType = ((OEFieldOrderType) selectedItem).getInteger();

                        if (!OEFieldOrderType.isDisplayAsMKT(orderType)) {
                            changeToMarket = true;
                        }
                    }
                    else {
                        // safety check
                        changeToMarket = true;
                    }

                    if (changeToMarket) {
                        // 0 is the market order type
                        if (supportsOrderType(0)) {
                            // The combo is switched to market only when market is one of its
                            // entries. Otherwise the typed price is kept and selected.
                            cb.setSelectedItem("MKT");
                            KeyboardFocusManager fm = DefaultFocusManager.getCurrentKeyboardFocusManager();
                            // Focus leaves the price field once the order type has become market.
                            fm.focusNextComponent();
                        }
                        else {
                            double price = spinner.getDouble();
                            spinner.setPrice(0); // clear the value
                            spinner.setPrice(price); // set it back

                            spinner.selectAll();
                        }
                    }

                    // Called whenever a combo exists, even if nothing was changed.
                    checkIfLimitPriceShouldBeMarket();
                }
            }
            else {
                boolean changeToLimit = false;

                OrderTypeComboBox cb = getOrderTypeCB();

                if (cb != null) {
                    Object selectedItem = cb.getSelectedItem();

                    if (selectedItem instanceof OEFieldOrderType) {
                        int orderType = ((OEFieldOrderType) selectedItem).getInteger();

                        if (OEFieldOrderType.isDisplayAsMKT(orderType)) {
                            changeToLimit = true;
                        }
                    }
                    else {
                        // safety check
                        changeToLimit = true;
                    }

                    if (changeToLimit) {
                        // 1 is the limit order type
                        if (supportsOrderType(1)) {
                            cb.setSelectedItem("LMT");
                        }
                        else {
                            // When limit is not offered, the spinner itself is set to market price
                            // instead.
                            spinner.setToMarketPrice();
                            spinner.selectAll();
                        }
                    }
                }
            }
        }
    }

    /**
     * Parameters for placing an order. By default action is 1, there are no order type or price
     * overrides, no target is created and there is no auto-send handler.
     */
    public class DoOrderParams {

        int action;
        int tradeType;
        Integer overrideOrderType;
        Double overridePrice;
        boolean createTarget;
        AutoSendOrderActionHandler autoSendOrderAction;

        public DoOrderParams(int tradeType) {
            this.tradeType = tradeType;
            action = 1;
            overrideOrderType = null;
            overridePrice = null;
            createTarget = false;
            autoSendOrderAction = null;
        }

        public DoOrderParams(int tradeType, int action) {
            this.tradeType = tradeType;
            this.action = action;
            overrideOrderType = null;
            overridePrice = null;
            createTarget = false;
            autoSendOrderAction = null;            
        }

        public DoOrderParams(int tradeType, Integer overrideOrderType, Double overridePrice) {
            this.tradeType = tradeType;
            action = 1;
            this.overrideOrderType = overrideOrderType;
            this.overridePrice = overridePrice;
            createTarget = false;
            autoSendOrderAction = null;            
        }

        public int getTradeType() {
            return tradeType;
        }

        public void setTradeType(int tradeType) {
            this.tradeType = tradeType;
        }

        public int getAction() {
            return action;
        }

        public void setAction2(int action) {
            this.action = action;
        }

        public Integer getOverrideOrderType() {
            return overrideOrderType;
        }

        public void setOverrideOrderType(Integer overrideOrderType) {
            this.overrideOrderType = overrideOrderType;
        }

        public Double getOverridePrice() {
            return overridePrice;
        }

        public void setOverridePrice(Double overridePrice) {
            this.overridePrice = overridePrice;
        }

        public boolean isCreateTarget() {
            return createTarget;
        }

        public void setCreateTarget(boolean createTarget) {
            this.createTarget = createTarget;
        }

        public AutoSendOrderActionHandler getAutoSendOrderAction() {
            return autoSendOrderAction;
        }

        public void setAutoSendOrderAction(AutoSendOrderActionHandler autoSendOrderAction) {
            this.autoSendOrderAction = autoSendOrderAction;
        }
    }

    /**
     * Subclasses may override this. By default it reports the auto-send request as complete.
     */
    public void handleAfterUpdateAutoSendAction(TradeType ttype, AutoSendOrderActionHandler autoSendAction) {
        // Reports completion at once with null and -1. autoSendAction and its after-send listener
        // must not be null.
        autoSendAction.getAfterSendRequestCompleteListener().handleRequestComplete(null, -1);
    }
}
