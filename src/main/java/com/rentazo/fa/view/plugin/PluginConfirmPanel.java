/*
 * Abstract Swing panel base that reports the system default display order and holds a settable
 * flag, initially true, which allowEnableSendButton returns.
 */
package com.rentazo.fa.view.plugin;

import javax.swing.JPanel;

public abstract class PluginConfirmPanel extends JPanel implements PluginDisplayTag {

    protected boolean enableSendButton = true;

    @Override
    public int getPreferredDisplayOrder()
    {
        return PluginDisplayTag.DEFAULT_SYSTEM_PREFERRED_DISPLAY_ORDER;
    }

    public boolean allowEnableSendButton()
    {
        return enableSendButton;
    }

    public void setAllowEnableSendButton(boolean bValue)
    {
        this.enableSendButton = bValue;
    }
}
