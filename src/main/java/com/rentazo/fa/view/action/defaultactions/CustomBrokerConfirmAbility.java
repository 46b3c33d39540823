/*
 * Confirms and submits a custom broker order action. performAbility hands the action to
 * performAbilityNow, which logs in and checks the symbol stored in the action's attributes, then
 * builds a CustomBrokerConfirmOrderDialog, fills it from the action and queues it on the Swing
 * event thread. The ConfirmDialogActionListener turns the user's answer into a call to
 * finishConfirm, marking the order completed first on cancel or when close-on-error is set.
 * finishConfirm splits the action, finishes the parts inside a compliance basket and retries
 * failures as smaller user splits. It clears helper plugins once the order is completed.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderCompliance;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.CustomBrokerConfirmOrderDialog;
import com.rentazo.fa.view.oe.OrderSplittling;
import com.rentazo.fa.view.oe.SymbolReadyMatchCheck;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CustomBrokerConfirmAbility extends OrderConfirmAbility
{
    /**
     * Bundles and the strings read from them are resolved once, when the class is initialised.
     */
    protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand",
                                                           IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String       RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");
    protected static ResourceHandler theStringBundle      = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                   IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Shown when the attributes hold no SymbolData under key 65335.
     */
    protected static final String    NO_SYMBOL_ERROR            = theStringBundle.getString("MOCA_NoSymbol");

    /**
     * Returns true at once; the checks and the dialog run later, so a false outcome is never
     * reported through this value.
     */
    public boolean performAbility(NeoPlugin action)
    {
        new InvokeLater(action)
        {
            public void run()
            {
                NeoPlugin parameter = (NeoPlugin) getObject();
                performAbilityNow(parameter);
            }
        }.invoke();
        return true;
    }

    private void performAbilityNow(NeoPlugin action)
    {
        boolean doFinish = true;
        // Default owner used when no ILFrame is stored under key 65334.
        ILFrame parentFrame = new ILFrame();
        PluginAttributes actionAttributes = action.getAttributes();
        SymbolData symbolData = null;
        // Attributes that are not OrderAttributes bypass login and every symbol check, and the
        // dialog opens directly.
        if (actionAttributes instanceof OrderAttributes)
        {
            OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
            Object temp = orderAttributes.get(65334);
            if (temp instanceof ILFrame)
            {
                parentFrame = (ILFrame) temp;
            }
            // A failed login ends the method silently: no message, no dialog.
            boolean loggedOn = OEAuthenticator.synchronousLogin(parentFrame.getFrame());
            if (!loggedOn)
            {
                return;
            }
            temp = orderAttributes.get(65335);
            if (temp instanceof SymbolData)
            {
                symbolData = (SymbolData) temp;
                // Checks are tried in order and stop at the first failure: symbol readiness, the
                // restricted error code, then the future-spread confirmation.
                if (!SymbolReadyMatchCheck.isSymbolReadyForAction(action))
                {
                    doFinish = false;
                }
                // restricted symbol
                else if (symbolData.getErrorCode() == 4119)
                {
                    Object[] parameters = new Object[1];
                    parameters[0] = symbolData.getDisplaySymbolString();
                    String errorString = OrderEntryStrings.resourceHandler
                            .getString("message.error.restricted.symbol.data");
                    // The one placeholder in the resource text is filled with the symbol's display
                    // string.
                    errorString = MessageFormat.format(errorString, parameters);
                    JOptionPane.showMessageDialog(parentFrame.getFrame(), errorString);
                    doFinish = false;
                }
                else if (!confirmNoFutureSpreadsFromActions(parentFrame.getFrame(), symbolData))
                {
                    doFinish = false;
                }
            }
            else
            {
                // A missing symbol is reported and no dialog is built.
                JOptionPane.showMessageDialog(parentFrame.getFrame(), NO_SYMBOL_ERROR);
                doFinish = false;
            }
        }
        if (doFinish)
        {
            // The second argument is passed as null; the action is cast to OrderAction here and to
            // CustomBrokerAction for updatePanel.
            CustomBrokerConfirmOrderDialog brokerConfirmPanelDialog = new CustomBrokerConfirmOrderDialog(parentFrame,
                                                                              null, (OrderAction) action);
            brokerConfirmPanelDialog.updatePanel((CustomBrokerAction) action);
            ConfirmDialogActionListener listener = new ConfirmDialogActionListener(brokerConfirmPanelDialog, action);
            // The listener is set before the dialog is queued, so its buttons are wired by the
            // time it appears.
            brokerConfirmPanelDialog.setListener(listener);
            StringOut.println("Showing confirm dialog for action: '" + action.getName() + "' and key:"
                              + action.getID());
            // The dialog is shown later on the event thread; this method returns before the user
            // answers.
            SwingUtilities.invokeLater(new LaunchDialogRunnable(brokerConfirmPanelDialog));
        }
    }

    /**
     * Shows the confirm dialog on the event thread once it has been set up.
     */
    private class LaunchDialogRunnable implements Runnable
    {
        CustomBrokerConfirmOrderDialog dialog;

        public LaunchDialogRunnable(CustomBrokerConfirmOrderDialog dialog)
        {
            this.dialog = dialog;
        }

        public void run()
        {
            dialog.setResizable(true);
            dialog.requestFocus();
            dialog.setVisible(true);
            dialog.doCycledTargetIfNeeded();
            // Repacking and the on-screen position check follow setVisible, so they act on a
            // dialog that is already showing.
            dialog.repack();
            dialog.checkLocationInScreen();
        }
    }

    public void cleanup()
    {
    }

    /**
     * With doFinish false nothing is submitted and only the final cleanup check runs; a null
     * dialog, as in the recursive retries, skips copying panel values.
     */
    public void finishConfirm(CustomBrokerConfirmOrderDialog brokerConfirmPanelDialog, NeoPlugin action,
                              boolean doFinish)
    {
        if (doFinish)
        {
            boolean isValid = true;
            if (brokerConfirmPanelDialog != null)
            {
                brokerConfirmPanelDialog.updateValues((CustomBrokerAction) action);
            }
            // All parts from the split share one compliance basket, begun before the finishing
            // loop and ended after it.
            NeoPlugin[] actions = AGPositionPendingQuantityHelper.handleSplitOrder(action);
            int accountCompanyID = OrderCompliance.getAccountCompanyID(action);
            String basketId = OrderCompliance.beginOrderCompliance(actions, accountCompanyID);
            for (NeoPlugin splitAction : actions)
            {
                if (splitAction != null && !splitAction.isAborted())
                {
                    // finish is evaluated before isValid, so every non-null, non-aborted part is
                    // finished even after an earlier failure; one false result makes isValid
                    // false.
                    isValid = splitAction.finish() && isValid;
                }
            }
            OrderCompliance.endOrderCompliance(basketId, accountCompanyID);
            // Example: two parts, the second failing, gives isValid false; both parts are then
            // user-split and every piece is retried in its own basket, recursing again if a retry
            // fails.
            if (!isValid)
            {
                for (NeoPlugin splitAction : actions)
                {
                    NeoPlugin[] userSplitActions = OrderSplittling.userSplitAction(splitAction);
                    String userSplitBasketId = OrderCompliance.beginOrderCompliance(userSplitActions, accountCompanyID);
                    for (NeoPlugin userSplitAction : userSplitActions)
                    {
                        // Attribute key 25 is removed from each piece before its retry.
                        userSplitAction.getAttributes().remove(Integer.valueOf(25));
                        finishConfirm(null, userSplitAction, doFinish);
                    }
                    OrderCompliance.endOrderCompliance(userSplitBasketId, accountCompanyID);
                }
            }
        }
        // Runs whether or not doFinish was true; the cast expects an OrderAction.
        if (((OrderAction) action).isOrderCompleted())
        {
            clearUIHelperComponents(action);
        }
    }

    /**
     * cleans up the helper plugins and clears their UI components
     */
    protected void clearUIHelperComponents(NeoPlugin action)
    {
        // An empty helper map is skipped; only NeoPlugin values are cleaned up and have their UI
        // components cleared.
        if (action.getHelperPluginMap().size() > 0)
        {
            Collection<Object> helpers = action.getHelperPluginMap().values();
            Iterator<Object> iter = helpers.iterator();
            while (iter.hasNext())
            {
                Object helper = iter.next();
                if (helper instanceof NeoPlugin)
                {
                    NeoPlugin helperPlugin = (NeoPlugin) helper;
                    helperPlugin.cleanup();
                    helperPlugin.getUiComponents().clear();
                }
            }
        }
    }

    class ConfirmDialogActionListener implements ActionListener
    {
        protected CustomBrokerConfirmOrderDialog brokerConfirmPanelDialog;
        protected NeoPlugin      action;

        public ConfirmDialogActionListener(CustomBrokerConfirmOrderDialog brokerConfirmPanelDialog,
                                           NeoPlugin action)
        {
            this.brokerConfirmPanelDialog = brokerConfirmPanelDialog;
            this.action = action;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Cancel gives doFinish false, so the order is marked completed and finishConfirm only
            // clears helper UI; OK with closeOnError false leaves the completed flag as it was.
            boolean doFinish = brokerConfirmPanelDialog.getOkButtonClicked();
            boolean closeOnError = OrderConfirmAbility.isCloseOnError();
            if (!doFinish || closeOnError)
            {
                ((OrderAction) action).setOrderCompleted(true);
            }
            finishConfirm(brokerConfirmPanelDialog, action, doFinish);
        }
    }
}
