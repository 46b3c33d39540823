/*
 * Runs a three-page wizard that edits a MultiAllocationAction: group setup, allocation setup and
 * commission setup. The first two pages share the action, the parent frame, the account, the
 * initializing flag and an ActionCreatePanel taken from the action's attributes. An
 * AllAccountsSelected observable is shared with the allocation page; after each button press the
 * dialog asks it to check the account status, and its Boolean notifications turn Next on or off
 * while the allocation page is showing. Leaving the group page with Next copies the group values
 * into the action and refreshes the allocation page from it, so that page reflects the latest
 * group choices.
 */
package com.rentazo.fa.view.action;

import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.allocationBunching.view.AllAccountsSelected;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.action.defaultactions.AllocationCommissionSetupPanel;
import com.rentazo.fa.view.action.defaultactions.AllocationGroupSetupPanel;
import com.rentazo.fa.view.action.defaultactions.AllocationSetupPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This class displays the multi allocation action dialog and allows the user to
 * edit the action.
 * 
 */
public class AllocationActionSetupDialog extends WizardDialog implements Observer {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String OK_STRING = theStringBundle.getString("OK_Str");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    protected static final String TITLE = theStringBundle.getString("AASD_Title");

    protected AllocationGroupSetupPanel groupSetupPanel;
    protected AllocationSetupPanel allocationSetupPanel;
    protected AllocationCommissionSetupPanel allocationCommissionSetupPanel;
    protected JButton okButton;
    protected MultiAllocationAction action;
    protected ActionCreatePanel actionCreatePanel;
    protected ILFrame parent;
    protected OEMessageAccount account;
    protected boolean initializing;
    private AllAccountsSelected accountsListener;

    /**
     * A wizard dialog that allows a multi allocation action to be edited and
     * many parameters of the action to be set.
     * 
     * @param action
     *            the action the user is editing.
     */
    public AllocationActionSetupDialog(ILFrame parent, MultiAllocationAction action, OEMessageAccount account, boolean initializing) {
        super(parent.getFrame(), TITLE);
        this.parent = parent;
        this.action = action;
        this.account = account;
        this.initializing = initializing;
        // The panel is stored in the action's attributes under a numeric key and cast on the way
        // out.
        this.actionCreatePanel = (ActionCreatePanel) action.getAttributes().get(65456);
        setResizable(true);
        // The listener is set and observed before super.init(), so it is available whenever
        // addPanels hands it to the allocation page.
        accountsListener = new AllAccountsSelected();
        accountsListener.addObserver(this);
        super.init();
    }

    /**
     * The flag is inherited from the wizard; in this class it is set to true only when Finish is
     * pressed.
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    @Override
    protected void addPanels() {
        groupSetupPanel = new AllocationGroupSetupPanel(parent, action, actionCreatePanel, account, initializing);
        addPanel(groupSetupPanel);
        allocationSetupPanel = new AllocationSetupPanel(parent, action, actionCreatePanel, account, initializing, accountsListener);
        addPanel(allocationSetupPanel);
        allocationCommissionSetupPanel = new AllocationCommissionSetupPanel(action);
        addPanel(allocationCommissionSetupPanel);
    }

    /**
     * Responds to the Finish and Next button presses.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        // The page is checked before the superclass moves on, so getPaneIndex still points at the
        // page being left; Cancel skips both branches.
        if (!CANCEL_STRING.equals(command)) {
            if (FINISH_STRING.equals(command)) {
                okButtonClicked = true;
                
            } else if (NEXT_STRING.equals(command)) {
                JPanel panel = getPanelAt(getPaneIndex());
                if (panel.equals(groupSetupPanel)){
                    groupSetupPanel.updateActionFromPanel(action);
                    allocationSetupPanel.updatePanelFromAction( action );
                }
            }
        }

        // Navigation and closing are left to the wizard; the status check after it lets Next
        // reflect the page now showing.
        super.actionPerformed(e);
        
        if (accountsListener != null){
            accountsListener.checkAccountStatus();
        }
    }

    /**
     * Copies every page's fields into the action; the null checks cover a call made before the
     * pages exist. The commission page updates the action it was built with, not the argument.
     */
    public void updateValues(MultiAllocationAction action) {
        if (groupSetupPanel != null) {
            groupSetupPanel.updateActionFromPanel(action);
        }
        if (allocationSetupPanel != null) {
            allocationSetupPanel.updateActionFromPanel(action);
        }
        if (allocationCommissionSetupPanel != null) {
            allocationCommissionSetupPanel.updateActionFromPanel();
        }
    }

    public void update(Observable o, Object arg) {
        // Only Boolean notifications are acted on; the value gates Next on the allocation page,
        // and on any other page Next is forced back on.
        if ( arg instanceof Boolean ){
            JPanel panel = getPanelAt(getPaneIndex());
            if (panel.equals(allocationSetupPanel)) {
                nextButton.setEnabled(((Boolean)arg).booleanValue());
            } else {
                nextButton.setEnabled(true);
            }
        }
    }
}
