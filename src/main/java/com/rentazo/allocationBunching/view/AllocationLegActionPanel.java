/*
 * Shows one leg of a multi-leg allocation and also acts as a plugin parent panel by forwarding
 * most plugin calls to a private ConfirmAllocationPanel subclass. The constructor builds that
 * proxy from the leg's AllocationAction and sets the parent MultiAllocationAction as its
 * confirming action. getConfirmingAction therefore reads from the proxy, and so do
 * getOriginalOrderMessage and isLong, until setConfirmingAction replaces the action. For legs, the
 * proxy returns null or does nothing for the order size, price, account and apply hooks and for
 * destination listeners.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.action.DestinationChangedListener;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class AllocationLegActionPanel extends AllocateLegBasePanel implements PluginParentPanelInterface
{
    // variables
    private PluginProxy pluginProxy = null;
    /**
     * Only stored and returned through markForSkipping and isMarkedForSkipping; nothing in this
     * class reads it.
     */
    private boolean skip = false;

    // constructor
    public AllocationLegActionPanel(MultiAllocateAccountPanel parentPanel, MultiAllocationAction parentAction, AllocationAction allocationAction, ABCommissionMap commissionMap,
                                    int unallocShares, double averagePrice, boolean defaultTo0, int legIndex,
                                    OEMessage message, AllAccountsSelected listener)
    {
        // While the superclass constructor runs, pluginProxy is still null, so any overridden
        // forwarding method it calls takes its null branch.
        super(parentPanel, parentAction, allocationAction, commissionMap, unallocShares, averagePrice, defaultTo0, legIndex, message, listener);
        pluginProxy = new PluginProxy(allocationAction);
        // The parent multi-allocation action becomes the confirming action, which is the source of
        // the original order message.
        pluginProxy.setConfirmingAction(parentAction);
    }

    /**
     * use the trade type of the original order message to determine if we're a buy or a sell, and return the result
     * @return long or short
     */
    public boolean isLong()
    {
        // Defaults to false, so a missing message, a missing field or a field of another type all
        // report not long.
        boolean buy = false;
        OEMessage message = getOriginalOrderMessage();
        if (message != null)
        {
            // field 26 holds the trade type
            OEField tradeTypeField = message.findField(26);
            // instanceof is also false when findField returns null.
            if (tradeTypeField instanceof OEFieldTradeType)
            {
                int tradeType = ((OEFieldTradeType)tradeTypeField).getInteger();
                // Only trade type values 1 and 99 count as a buy; any other value, for example 2,
                // leaves buy false.
                if (tradeType == 99 || tradeType == 1)
                {
                    buy = true;
                }
            }
        }
        return buy;
    }

    @Override
    protected OEMessage getOriginalOrderMessage() {
        OEMessage originalMessage = null;
        NeoAction action = getConfirmingAction();
        // The attributes come from the confirming action held by the proxy, so this follows
        // whatever setConfirmingAction last set.
        OrderAttributes attributes = (OrderAttributes) action.getAttributes();
        if (attributes != null) {
            // The original order is stored in the attribute map under the numeric key 65457; if
            // the attributes are null, the result stays null.
            originalMessage = (OEMessage) attributes.get(65457);
        }
        return originalMessage;
    }


    // methods to support "skipping"
    public void markForSkipping(boolean skip)
    {
        this.skip = skip;
    }

    public boolean isMarkedForSkipping()
    {
        return (skip);
    }

    // pass through methods
    private class PluginProxy extends ConfirmAllocationPanel
    {
        /**
         * Wraps the leg's own allocation action; the confirming action is set separately by the
         * outer constructor.
         */
        public PluginProxy(AllocationAction allocationAction)
        {
            super(allocationAction);
        }

        /**
         * These four re-declare the ConfirmAllocationPanel accessors as public pass-throughs so
         * the outer panel can reach them.
         */
        public void setOrderAction(NeoAction action)
        {
            super.setOrderAction(action);
        }

        public void setConfirmingAction(NeoAction action)
        {
            super.setConfirmingAction(action);
        }

        public NeoAction getOrderAction()
        {
            return super.getOrderAction();
        }

        public NeoAction getConfirmingAction()
        {
            return super.getConfirmingAction();
        }

        /**
         * The proxy reports that this component is absent, so callers get null for every leg.
         */
        public JComponent getOrderSizeComponent()
        {
            // not for legs
            return null;
        }

        public JComponent getOrderSizeApplyComponent()
        {
            // not for legs
            return null;
        }

        public AccountComboBox getAccountComboBox()
        {
            // not for legs
            return null;
        }

        public AccountComboBox getAccountApplyComboBox()
        {
            // not for legs
            return null;
        }

        public JComponent getApplyComponent()
        {
            // not for legs
            return null;
        }

        public Object getOverrideValueChangedEventBroadcaster()
        {
            // not for legs
            return null;
        }

        public void resizePanel()
        {
            // not for legs
        }

        @Override
        public void addDestinationChangedListener(DestinationChangedListener listener) {
            //not implemented here
        }

        @Override
        public void removeDestinationChangedListener(DestinationChangedListener listener) {
            //not implemented here
        }

        @Override
        public JComponent getOrderPriceComponent() {
            // not for legs
            return null;
        }
        @Override
        public JComponent getOrderPriceApplyComponent() {
            // not for legs
            return null;
        }
    }

    /**
     * Replacing the confirming action also changes which order message isLong and
     * getOriginalOrderMessage read.
     */
    public void setConfirmingAction(NeoAction action)
    {
        if (pluginProxy != null)
        {
            pluginProxy.setConfirmingAction(action);
        }
    }

    /**
     * Returns null when no proxy exists, for example during superclass construction.
     */
    public NeoAction getOrderAction()
    {
        if (pluginProxy != null)
        {
            return pluginProxy.getOrderAction();
        }
        return null;
    }

    public NeoAction getConfirmingAction()
    {
        if (pluginProxy != null)
        {
            return pluginProxy.getConfirmingAction();
        }
        return null;
    }

    /**
     * This method, the next one, getAccountComboBox and getApplyComponent call the proxy but
     * return null in every case, without using the proxy's result.
     */
    public JComponent getOrderSizeComponent()
    {
        if (pluginProxy != null)
        {
            pluginProxy.getOrderSizeComponent();
        }
        return null;
    }

    public JComponent getOrderSizeApplyComponent()
    {
        if (pluginProxy != null)
        {
            pluginProxy.getOrderSizeApplyComponent();
        }
        return null;
    }

    public AccountComboBox getAccountComboBox()
    {
        if (pluginProxy != null)
        {
            pluginProxy.getAccountComboBox();
        }
        return null;
    }

    public JComponent getApplyComponent()
    {
        if (pluginProxy != null)
        {
            pluginProxy.getApplyComponent();
        }
        return null;
    }

    /**
     * When there is no proxy, the listener is dropped and never registered.
     */
    public void addAutoPluginActionEventListener(ActionListener listener)
    {
        if (pluginProxy != null)
        {
            pluginProxy.addAutoPluginActionEventListener(listener);
        }
    }

    public void removeAutoPluginActionEventListener(ActionListener listener)
    {
        if (pluginProxy != null)
        {
            pluginProxy.removeAutoPluginActionEventListener(listener);
        }
    }

    public void removeAllAutoPluginActionEventListeners()
    {
        if (pluginProxy != null)
        {
            pluginProxy.removeAllAutoPluginActionEventListeners();
        }
    }

    /**
     * Reports false when there is no proxy to ask.
     */
    public boolean isDeselectControlEnabled()
    {
        if (pluginProxy != null)
        {
            return pluginProxy.isDeselectControlEnabled();
        }
        return false;
    }

    /**
     * This returns the proxy's value, which its override above makes null.
     */
    public Object getOverrideValueChangedEventBroadcaster()
    {
        if (pluginProxy != null)
        {
            return pluginProxy.getOverrideValueChangedEventBroadcaster();
        }
        return null;
    }

    /**
     * Helper plugins are registered on the proxy, not on this panel.
     */
    public void registerHelperPlugin(NeoPlugin helperPlugin)
    {
        if (pluginProxy != null)
        {
            pluginProxy.registerHelperPlugin(helperPlugin);
        }
    }


    /**
     * Auto plugin events are handled by the proxy's inherited ConfirmAllocationPanel logic.
     */
    public void handleAutoPluginActionEvent(AutoPluginActionEvent event)
    {
        if (pluginProxy != null)
        {
            pluginProxy.handleAutoPluginActionEvent(event);
        }
    }

    /**
     * Send button state is updated by the proxy's inherited logic; with no proxy this does
     * nothing.
     */
    public void updateSendButtonState()
    {
        if (pluginProxy != null)
        {
            pluginProxy.updateSendButtonState();
        }
    }

    
}
