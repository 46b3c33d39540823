/*
 * Toggles the account overlay of the OEAccountTabbedFrame given at construction.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

public class AccountPlusShowAccountAction extends ViewAction
{
    private OEAccountTabbedFrame accountPlusFrame; 
    public AccountPlusShowAccountAction(OEAccountTabbedFrame frame)
    {
        this.accountPlusFrame = frame;
        putValue(NAME, "AccountPlusShowAccountAction");
    }
    
    /**
     * The frame stays null here, so an action built this way does nothing when performed.
     */
    public AccountPlusShowAccountAction()
    {
        putValue(NAME, "AccountPlusShowAccountAction");
     }


    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        if (accountPlusFrame!=null)
        {
            accountPlusFrame.toggleAccountOverlay();
        }
    }

}
