/*
 * Declares what a panel hosting order plugins must expose: its order action, its order size,
 * account, apply and size-apply components, and an override-change broadcaster typed only as
 * Object. Implementers also manage a list of auto-plugin action listeners, hold a settable
 * confirming action, accept helper plugins, handle auto-plugin events and refresh their send
 * button state.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public interface PluginParentPanelInterface {
    String CONFIRM_ORDER_PANEL = "ConfirmOrderPanel";

    public NeoAction getOrderAction();

    public JComponent getOrderSizeComponent();

    public AccountComboBox getAccountComboBox();

    public void addAutoPluginActionEventListener(ActionListener l);

    public void removeAutoPluginActionEventListener(ActionListener l);

    public void removeAllAutoPluginActionEventListeners();

    public boolean isDeselectControlEnabled();

    public JComponent getApplyComponent();

    public JComponent getOrderSizeApplyComponent();

    public Object getOverrideValueChangedEventBroadcaster();

    public NeoAction getConfirmingAction();

    public void setConfirmingAction(NeoAction confirmingAction);

    public void registerHelperPlugin(NeoPlugin plugin);

    public void handleAutoPluginActionEvent(AutoPluginActionEvent ape);

    public void updateSendButtonState();
}
