/*
 * Confirms and sends an order action whose dialog works on a single leg. performAbility hands the
 * plugin to InvokeLater; performAbilityNow then requires a login, checks the symbol stored in the
 * order attributes and picks the first leg through getSingleLegAction. If every check passed, it
 * queues LaunchDialogRunnable on the Swing event thread with a ConfirmDialogActionListener
 * attached to the dialog. That listener calls finishConfirm with the leg, which copies the dialog
 * values back and finishes the parent MultiOrderAction taken from the dialog. The parent's
 * messages are then either sent or its user-split legs retried, and helper plugins are cleaned up
 * only once the leg is marked completed.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.CustomSingleConfirmOrderDialog;
import com.rentazo.fa.view.oe.OrderSplittling;
import com.rentazo.fa.view.oe.SymbolReadyMatchCheck;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

////////////////////////////////////////////////////////////////////////////////////////////////////
public class CustomSingleConfirmAbility extends OrderConfirmAbility
{
    /**
     * Both bundle fields are static and initialised in textual order, so theStringBundle must stay
     * above NO_SYMBOL_ERROR; below it, the bundle would still be null when the message is looked
     * up at class load.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String NO_SYMBOL_ERROR = theStringBundle.getString("MOCA_NoSymbol");
    /**
     * Carries the dialog and whether it must be shown, both decided in performAbilityNow before
     * the runnable is queued with SwingUtilities.invokeLater, so the dialog is touched only on the
     * Swing event thread.
     */
    private class LaunchDialogRunnable implements Runnable
    {
        CustomSingleConfirmOrderDialog dialog;
        boolean showConfirm;
        public LaunchDialogRunnable(CustomSingleConfirmOrderDialog dialog,boolean showConfirm)
        {
           this.dialog = dialog;
           this.showConfirm = showConfirm;
        }
        @Override
		public void run()
        {
            dialog.setResizable(true);
            dialog.requestFocus();
            // With confirmation required, the dialog is shown and then repacked and placed within
            // the screen; otherwise it is never made visible, and doButtonClicked is called in its
            // place after the same cycled-target step.
            if( showConfirm == true )
            {
                dialog.setVisible(true);
                dialog.doCycledTargetIfNeeded();
                dialog.repack();
                dialog.checkLocationInScreen();
            }
            else
            {
                 dialog.doCycledTargetIfNeeded();
                 dialog.doButtonClicked();
            }

        }
    }

    private static ResourceHandler brandBundle      = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");
    /**
     This method schedules the confirm dialog for the action to be launched later
     and returns immediately.
     * @param plugin NeoPlugin
     */
    @SuppressWarnings("unchecked")
    public boolean performAbility(NeoPlugin plugin)
    {
        final NeoPlugin action = plugin;
       InvokeLater invoke = new InvokeLater(action)
        {
            @Override
            public void run()
            {
                NeoPlugin param = (NeoPlugin)getObject();
                performAbilityNow(param);
            }
        };
        invoke.invoke();
        // Always true, whatever performAbilityNow later decides, so the caller learns nothing here
        // about whether the order was confirmed, cancelled or rejected.
        return true;
   }
    /**
     * Validates the action's symbol and shows or skips the confirm dialog.
     */
    @SuppressWarnings("unchecked")
    private void performAbilityNow(NeoPlugin action)
    {
        boolean doFinish = true;
        // Defaults to a new ILFrame, replaced only when entry 65334 holds one, so the getFrame
        // calls below always have an object to call.
        ILFrame parentFrame = new ILFrame();
        PluginAttributes actionAttributes = action.getAttributes();
        SymbolData symbolData = null;
        // Use the values of the attributes and perform the ability
        if (actionAttributes instanceof OrderAttributes)
        {
            // Get the parent component or container of the dialog window.
            OrderAttributes orderAttributes = (OrderAttributes)actionAttributes;
            Object temp = orderAttributes.get(65334);
            if (temp instanceof ILFrame)
            {
                parentFrame = (ILFrame)temp;
            }
            // Make sure the user is authenticated for this order.
            boolean loggedOn = OEAuthenticator.synchronousLogin(parentFrame.getFrame());
            if (loggedOn == false)
            {
                // A failed login ends the ability here: no dialog, no message from this method,
                // and the action is left as it was.
                return;
            }
            // Get the attributes of this order action.
            temp = orderAttributes.get(65335);
            if (temp instanceof SymbolData)
            {
                symbolData = (SymbolData)temp;
                 // The checks run in order and the first failure wins. A symbol not ready for the
                 // action stops without a message here; error code 4119 shows the
                 // restricted-symbol text with the display symbol as its first argument; otherwise
                 // the inherited future-spread confirmation must return true.
                 if (SymbolReadyMatchCheck.isSymbolReadyForAction(action) == false)
                {
                    doFinish = false;
                }
               // check for restricted symbols
                else if ((symbolData.getErrorCode() == 4119) ) //restricted transaction
                 {
                     Object[] parameters = new Object[1];
                     parameters[0] = symbolData.getDisplaySymbolString();
                     String errorString = OrderEntryStrings.resourceHandler.getString("message.error.restricted.symbol.data");
                     errorString = MessageFormat.format(errorString, parameters);
                     JOptionPane.showMessageDialog(parentFrame.getFrame(), errorString);
                     doFinish = false;
                 }
                 else
                {
                    // Make sure the user has confirmed this spread order action.
                    if (confirmNoFutureSpreadsFromActions( parentFrame.getFrame(), symbolData) == false)
                    {
                        doFinish = false;
                    }
                }
            }
            else
            {
                // An entry under 65335 that is missing or not SymbolData is reported with
                // NO_SYMBOL_ERROR, and no dialog follows.
                JOptionPane.showMessageDialog(parentFrame.getFrame(), NO_SYMBOL_ERROR);
                doFinish = false;
            }
        }
        // Resolved even when doFinish is false; for a MultiOrderAction with no legs, or an action
        // of neither type, sAction is null and is passed on as such.
        SingleOrderAction sAction = getSingleLegAction((NeoAction)action);
        int actionFlag = 0;
        boolean showConfirmDialog = false;
        if (action instanceof MultiOrderAction)
        {
            actionFlag = ((MultiOrderAction)action).getActionFlag();
        }
        // Only the lowest bit of the flag matters: a flag of 3 gives 3 & 1 = 1 and the dialog is
        // shown, while a flag of 2 gives 0 and it is not; actions that are not MultiOrderAction
        // keep 0.
        if ((actionFlag & 1) == 1)
        {
            showConfirmDialog = true;
        }
        if(doFinish)
        {
          
            CustomSingleConfirmOrderDialog singleConfirmPanelDialog = new CustomSingleConfirmOrderDialog(parentFrame, null, symbolData, sAction);
            singleConfirmPanelDialog.updatePanel((NeoAction)action, sAction );
            // The listener is given the leg rather than the parent action, which is why
            // finishConfirm casts its action to SingleOrderAction and takes the MultiOrderAction
            // from the dialog instead.
            ConfirmDialogActionListener listener = new ConfirmDialogActionListener(singleConfirmPanelDialog,sAction);            
            singleConfirmPanelDialog.setListener(listener);
            StringOut.println("Showing confirm dialog for action: '" + action.getName() + "' and key:" + action.getID());
            SwingUtilities.invokeLater(new LaunchDialogRunnable(singleConfirmPanelDialog,showConfirmDialog));
        }
    }

    /**
     * Cleans up any resources that should be cleaned up when the ability is no longer in use.
     */

    ////////////////////////////////////////////////////////////////////////////
    public void cleanup()
    {
    }
        ////////////////////////////////////////////////////////////////////////////
    private SingleOrderAction getSingleLegAction(NeoAction action)
    {
        // For a MultiOrderAction, only element 0 of getActions is used, cast to SingleOrderAction.
        // A SingleOrderAction is returned itself, and the copies below then write its own name and
        // entries back onto it. Anything else yields null.
        SingleOrderAction singleAction = null;
        if (action instanceof MultiOrderAction)
        {
            List<NeoAction> actions = ((MultiOrderAction)action).getActions();
            SingleOrderAction firstAction = null;
            int size = actions.size();
            if (size > 0)
            {
                firstAction = (SingleOrderAction)actions.get(0);
                singleAction = firstAction;
            }
        }
        else if (action instanceof SingleOrderAction)
        {
            singleAction = (SingleOrderAction)action;
        }
        if( singleAction != null)
        {
            // The leg takes the parent's name and, when the parent has order attributes, its 65335
            // entry, and that entry is copied even when null. 65530 is copied only when present, so
            // otherwise the leg keeps its own value.
            singleAction.setName(action.getName());
            PluginAttributes actionAttributes = action.getAttributes();
            if (actionAttributes instanceof OrderAttributes)
            {
                OrderAttributes orderAttributes = (OrderAttributes)actionAttributes;
                Object temp  = orderAttributes.get(65335);
                Object tempTarget = orderAttributes.get(65530);
                PluginAttributes singleActionAttributes = singleAction.getAttributes();
                singleActionAttributes.put(65335, temp);
                if (tempTarget != null)
                {
                    singleActionAttributes.put(65530, tempTarget);
                }
            }
        }
        return singleAction;
    }
    ///////////////////////////////////////////////////////////////////////////////
    public void finishConfirm(CustomSingleConfirmOrderDialog singleConfirmPanelDialog, NeoPlugin action, boolean doFinish)
    {
        // doFinish comes from the dialog's OK state; when it is false nothing is written or sent,
        // and only the completion check at the end can still clear helpers.
        if (doFinish)
        {
            singleConfirmPanelDialog.updateValues((SingleOrderAction)action);
            // Finish and send the orders if the action was not aborted.
            if (action.isAborted() == false)
            {
                MultiOrderAction multiOrderAction = (MultiOrderAction)singleConfirmPanelDialog.getOrderAction();
                
                // set OE verify to false from neoview
                List<NeoAction> actions = multiOrderAction.getActions();
                for (NeoAction myAction : actions) {
					if (myAction instanceof OrderAction) {
						OrderAction orderAction = (OrderAction) myAction;
						PluginAttributes pluginAttributes = orderAction.getAttributes();
						if (pluginAttributes instanceof OrderAttributes) {
					    OrderAttributes attrs = (OrderAttributes) pluginAttributes;
						    attrs.put(Integer.valueOf(61761), new BooleanAttribute(61761, true));
						}
					}
				}
                // finish reports whether the action was valid. All legs completed leads to
                // sending; invalid leads to retrying the split legs; valid but not all completed
                // does nothing further here.
                boolean isValid = multiOrderAction.finish();
                if (multiOrderAction.allSubActionsCompleted() == true)
                {
                    // Capture the order source on each order message.
                    actions = multiOrderAction.getActions();
                    for (NeoAction actn : actions) {
						if (actn instanceof OrderAction) {
							OrderAction orderAction = (OrderAction) actn;
							OEMessage message = orderAction.getOEMessage();
							if( message != null){
								// Each leg that has an OE message is tagged with the source label
								// and the action's name before sendMessages, so the messages are
								// changed before they are sent.
								OEUtil.appendOrderSource(message, "action,custom-single", action.getName());
							}
						}
					}
                    multiOrderAction.sendMessages();
                    multiOrderAction.setOrderCompleted(true);
                    ((OrderAction)action).setOrderCompleted(true);
                }
                else if (isValid == false)
                {
                    // Remove the refresh flag.
                    List<NeoAction> actions2 = multiOrderAction.getActions();
                    for(NeoPlugin splitAction : actions2)
                    {
                        // Each leg is expanded by OrderSplittling.userSplitAction, and every
                        // resulting piece is finished on its own with send-on-finish set and
                        // attribute 25 removed.
                        NeoPlugin[] userSplitActions = OrderSplittling.userSplitAction(splitAction);
                        for(NeoPlugin userSplitAction : userSplitActions)
                        {
                            PluginAttributes pluginAttributes = userSplitAction.getAttributes();
                            pluginAttributes.remove(Integer.valueOf(25));
                            ((OrderAction)userSplitAction).setSendOrderOnFinish(true);
                            userSplitAction.finish();
                        }
                    }
                }
            }
        }
        // Helpers are cleared only when the leg is completed: after a successful send, or when the
        // listener marked it completed on cancel or close-on-error. An invalid or partial finish
        // leaves them in place.
        if (((OrderAction)action).isOrderCompleted())
        {
            clearUIHelperComponents(action);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    private void clearUIHelperComponents(NeoPlugin action)
    {
        // Only values that are NeoPlugin are cleaned: each gets cleanup and then has its UI
        // component list emptied, while the map keeps its entries; legs of the action are not
        // visited.
        if (action.getHelperPluginMap().size() > 0)
        {
            Collection<Object> helpers = action.getHelperPluginMap().values();
            Iterator<Object> iter = helpers.iterator();
            while (iter.hasNext())
            {
                Object helper = iter.next();
                if (helper instanceof NeoPlugin)
                {
                    NeoPlugin helperPlugin = (NeoPlugin)helper;
                    helperPlugin.cleanup();
                    helperPlugin.getUiComponents().clear();
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    class ConfirmDialogActionListener implements ActionListener
    {
        private CustomSingleConfirmOrderDialog SingleConfirmPanelDialog;
        private NeoPlugin action;

        ////////////////////////////////////////////////////////////////////////////
        public ConfirmDialogActionListener(CustomSingleConfirmOrderDialog brokerConfirmPanelDialog, NeoPlugin action)
        {
            SingleConfirmPanelDialog = brokerConfirmPanelDialog;
            this.action = action;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Cancel, or any click when the inherited isCloseOnError is true, marks the leg
            // completed before finishConfirm runs. For example, Cancel gives doFinish false, so
            // the leg is completed, finishConfirm skips the send block and then clears helpers.
            boolean doFinish = SingleConfirmPanelDialog.getOkButtonClicked();
            boolean closeOnError = isCloseOnError();
            if (doFinish == false || closeOnError == true)
            {
                ((OrderAction)action).setOrderCompleted(true);
            }
            finishConfirm(SingleConfirmPanelDialog, action, doFinish);
        }
    }
}
