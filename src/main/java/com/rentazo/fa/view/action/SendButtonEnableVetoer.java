package com.rentazo.fa.view.action;

/**
 * This interface defines a "veto" method allowing classes to optionally
 * disable/prevent enabling of the send button.
 */
public interface SendButtonEnableVetoer
{
    /**
     * Returns false to keep the send button disabled.
     */
    public boolean allowEnableSendButton();
}
