/*
 * Confirms and submits a multi-leg order action. performAbility defers doAbility through
 * InvokeLater. doAbility logs on, checks the symbol, builds a MultiConfirmOrderDialog, and then
 * either shows the dialog on the Swing thread or finishes the action at once. When the dialog is
 * shown, ConfirmDialogActionListener calls finishConfirm with the user's OK choice. finishConfirm
 * copies the dialog's edits back, tags each leg, finishes the action and sends messages once every
 * sub-action has completed, or resubmits user-split legs when finishing fails. When the order ends
 * up marked completed, the helper plugins' UI components are cleared.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.MultiConfirmOrderDialog;
import com.rentazo.fa.view.oe.OrderSplittling;
import com.rentazo.fa.view.oe.SymbolReadyMatchCheck;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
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
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MultiOrderConfirmAbility extends OrderConfirmAbility {
    protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public final static String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");

    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    /**
     * ResourceBundle.getString throws MissingResourceException for an absent key, so a missing
     * "MOCA_NoSymbol" entry fails class initialization.
     */
    protected static final String NO_SYMBOL_ERROR = theStringBundle.getString("MOCA_NoSymbol");

    /**
     * Always returns true, whatever the later validation decides. The action is carried into the
     * deferred runnable as InvokeLater's object.
     */
    public boolean performAbility(NeoPlugin action) {
        new InvokeLater(action) {
            public void run() {
                NeoPlugin parameter = (NeoPlugin) getObject();
                doAbility(parameter);
            }
        }.invoke();

        return true;
    }

    /**
     * doFinish records whether every check passed. showConfirmDialog starts from the verify
     * setting and can only be forced on below, never off.
     */
    protected void doAbility(NeoPlugin action) {

        // Fallback frame when the attributes carry none, so the getFrame calls below always have a
        // receiver.
        ILFrame parentFrame = new ILFrame();
        SymbolData symbolData = null;
        boolean showConfirmDialog = OESettingsData.requireVerify(1);
        boolean doFinish = true;
        PluginAttributes actionAttributes = action.getAttributes();
        if (actionAttributes instanceof OrderAttributes) {
            OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
            // parent frame attribute
            Object temp = orderAttributes.get(65334);
            if (temp instanceof ILFrame) {
                parentFrame = (ILFrame) temp;
            }
            // The frame may be null...that's ok for calling right now though

            boolean loggedOn = OEAuthenticator.synchronousLogin(parentFrame.getFrame());

            if (!loggedOn) {
                return;
            }

            // symbol attribute
            temp = orderAttributes.get(65335);
            if (temp instanceof SymbolData) {
                symbolData = (SymbolData) temp;
                // The checks run in order: readiness, then error code 4119, then future spreads.
                // The first failure clears doFinish and skips the rest. A readiness failure shows
                // no message here.
                if (!SymbolReadyMatchCheck.isSymbolReadyForAction(action)) {
                    doFinish = false;
                } else if (symbolData.getErrorCode() == 4119) {
                    Object[] parameters = new Object[1];
                    parameters[0] = symbolData.getDisplaySymbolString();
                    String errorString = OrderEntryStrings.resourceHandler.getString("message.error.restricted.symbol.data");
                    errorString = MessageFormat.format(errorString, parameters);
                    JOptionPane.showMessageDialog(parentFrame.getFrame(), errorString);
                    doFinish = false;
                } else if (!confirmNoFutureSpreadsFromActions(parentFrame.getFrame(), symbolData)) {
                    doFinish = false;
                }
            } else {
                // The method keeps going after this message. The dialog is still built and filled,
                // but with doFinish false it is never shown or finished.
                JOptionPane.showMessageDialog(parentFrame.getFrame(), NO_SYMBOL_ERROR);
                doFinish = false;
            }

            // actionFlag stays 0 for actions that are not MultiOrderAction. For example, a flag of
            // 9 (confirm plus manage-together) gives 9 & 1 = 1, which forces the dialog on.
            int actionFlag = 0;
            if (action instanceof MultiOrderAction) {
                actionFlag = ((MultiOrderAction) action).getActionFlag();
            }

            // bit 1 is the confirm flag
            if ((actionFlag & 1) == 1) {
                showConfirmDialog = true;
            } else if (parentFrame instanceof TradeManagerMainFrame) {
                showConfirmDialog = true;
            }
        }

        // Built even when doFinish is false. The casts require the action to be a
        // MultiOrderAction, and updatePanel loads the legs' values into the dialog.
        MultiConfirmOrderDialog multiOrderConfirmDialog = new MultiConfirmOrderDialog(parentFrame, null, (MultiOrderAction) action);

        multiOrderConfirmDialog.updatePanel((MultiOrderAction) action);
        if (doFinish) {
            // The listener is attached before the dialog is shown, so OK, cancel and close all
            // route through finishConfirm.
            ConfirmDialogActionListener listener = new ConfirmDialogActionListener(multiOrderConfirmDialog, action);
            multiOrderConfirmDialog.setListener(listener);
            multiOrderConfirmDialog.selectLeg(0);
            multiOrderConfirmDialog.pack();
            StringOut.println("Showing confirm dialog for action: '" + action.getName() + "' and key:" + action.getID());
            if (showConfirmDialog) {
                // The dialog opens on a later event-queue turn, so doAbility returns first.
                // Finishing then depends on the listener.
                SwingUtilities.invokeLater(new LaunchDialogRunnable(multiOrderConfirmDialog));
            } else {
                // Without a dialog, cycled-target handling runs here, and finishConfirm always
                // receives doFinish = true on this path.
                multiOrderConfirmDialog.doCycledTargetIfNeeded();
                if (!showConfirmDialog) {
                    finishConfirm(multiOrderConfirmDialog, action, doFinish);
                }
            }
        }
    }

    private class LaunchDialogRunnable implements Runnable {
        MultiConfirmOrderDialog dialog;

        public LaunchDialogRunnable(MultiConfirmOrderDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Runs on the Swing thread. Cycled-target handling and the repack happen only after
         * setVisible.
         */
        public void run() {
            dialog.setResizable(true);
            dialog.requestFocus();
            dialog.setVisible(true);
            dialog.doCycledTargetIfNeeded();
            dialog.repack(true);
        }
    }

    /**
     * With doFinish false, nothing is sent and only the completion check at the end runs. A null
     * dialog skips updateValues and always takes the else branch below.
     */
    public void finishConfirm(MultiConfirmOrderDialog mulitOrderConfirmDialog, NeoPlugin action, boolean doFinish) {
        if (doFinish) {
            if (mulitOrderConfirmDialog != null) {
                // Copies the user's dialog edits into the action before any finish call, so the
                // legs are sent with the edited values.
                mulitOrderConfirmDialog.updateValues((MultiOrderAction) action);
            }
            if (!action.isAborted()) {
                MultiOrderAction multiOrderAction = null;
                if (mulitOrderConfirmDialog != null) {
                    multiOrderAction = (MultiOrderAction) mulitOrderConfirmDialog.getOrderAction();
                }
                // The first branch handles a dialog action with more than one leg. The else branch
                // handles a single leg or a null dialog and works on the passed action directly.
                if (multiOrderAction != null && multiOrderAction.getActions().size() > 1) {
                    // Mark every leg as coming from a multi action
                        List<NeoAction> actions = multiOrderAction.getActions();
                        for (NeoAction myAction : actions) {
                            if (myAction instanceof OrderAction) {
                                OrderAction orderAction = (OrderAction) myAction;
                                PluginAttributes pluginAttributes = orderAction.getAttributes();
                                if (pluginAttributes instanceof OrderAttributes) {
                                    ((OrderAttributes) pluginAttributes).put(Integer.valueOf(61761), new BooleanAttribute(61761, true));
                                }

                            }
                        }


                    // Messages are sent only after finish() reports that every sub-action
                    // completed. Both the dialog's action and the passed action are marked
                    // completed, because the check at the end of this method reads the passed
                    // action.
                    multiOrderAction.finish();

                    if (multiOrderAction.allSubActionsCompleted()) {
                        multiOrderAction.sendMessages();
                        multiOrderAction.setOrderCompleted(true);
                        ((OrderAction) action).setOrderCompleted(true);
                    }
                } else {
                    if (action instanceof MultiOrderAction) {
                        // Mark every leg as coming from a multi action
                        List<NeoAction> actions = ((MultiOrderAction) action).getActions();
                        for (NeoAction myAction : actions) {
                            if (myAction instanceof OrderAction) {
                                OrderAction orderAction = (OrderAction) myAction;
                                PluginAttributes pluginAttributes = orderAction.getAttributes();
                                if (pluginAttributes instanceof OrderAttributes) {
                                    ((OrderAttributes) pluginAttributes).put(Integer.valueOf(61761), new BooleanAttribute(61761, true));
                                }
                            }
                        }
                    }
                    // isValid matters only when not every sub-action has completed, where it
                    // selects the split retry below.
                    boolean isValid = action.finish();

                    if (((MultiOrderAction) action).allSubActionsCompleted()) {
                        List<NeoAction> actions = ((MultiOrderAction) action).getActions();
                        for (NeoAction actn : actions) {
                            // The order source is appended only when there are at least two legs
                            // and the message is not a bundled order. A single-leg action sends
                            // its message untagged.
                            if (actn instanceof OrderAction &&
                                    actions.size() > 1) {
                                OrderAction orderAction = (OrderAction) actn;
                                OEMessage message = orderAction.getOEMessage();
                                if (message != null && !OEMessage.isBundledOrder(message)) {
                                    OEUtil.appendOrderSource(message, "action,multi", action.getName());
                                }
                            }
                        }
                        ((MultiOrderAction) action).sendMessages();
                        ((MultiOrderAction) action).setOrderCompleted(true);
                    } else if (!isValid) {
                        // Each leg is split with OrderSplittling.userSplitAction.
                        // setSendOrderOnFinish makes each split's own finish() send it,
                        // independently of sendMessages.
                        for (NeoPlugin splitAction : ((MultiOrderAction) action).getActions()) {
                            NeoPlugin[] userSplitActions = OrderSplittling.userSplitAction(splitAction);
                            for (NeoPlugin userSplitAction : userSplitActions) {
                                // drop the destination attribute before finishing the split order
                                userSplitAction.getAttributes().remove(Integer.valueOf(25));
                                ((OrderAction) userSplitAction).setSendOrderOnFinish(true);
                                userSplitAction.finish();
                            }
                        }
                    }
                }
            }
        }
        // Completion may have been set by the listener on cancel, so a cancelled dialog still gets
        // its helpers cleaned up. The cast requires an OrderAction.
        if (((OrderAction) action).isOrderCompleted()) {
            clearAllUIHelperComponents(action);
        }
    }

    // Cleans up the helper UI components of the action and of its single order legs
    protected void clearAllUIHelperComponents(NeoPlugin action) {
        // Only SingleOrderAction legs are cleared. Any other leg type is skipped.
        clearUIHelperComponents(action);
        if (action instanceof MultiOrderAction) {
            Iterator iterator = ((MultiOrderAction) action).actionIterator();
            while (iterator.hasNext()) {
                NeoAction neoAction = (NeoAction) iterator.next();
                if (neoAction instanceof SingleOrderAction) {
                    clearUIHelperComponents(neoAction);
                }
            }
        }
    }

    // Cleans up the helper plugins of the action and clears their UI components
    protected void clearUIHelperComponents(NeoPlugin action) {
        // An empty map does nothing. Values that are not NeoPlugin are skipped, and each plugin is
        // cleaned up before its UI component list is emptied.
        if (action.getHelperPluginMap().size() > 0) {
            Collection<Object> helpers = action.getHelperPluginMap().values();
            Iterator iter = helpers.iterator();
            while (iter.hasNext()) {
                Object helper = iter.next();
                if (helper instanceof NeoPlugin) {
                    NeoPlugin helperPlugin = (NeoPlugin) helper;
                    helperPlugin.cleanup();
                    helperPlugin.getUiComponents().clear();
                }
            }
        }

    }

    /**
     * No-op: this ability releases nothing here.
     */
    public void cleanup() {
    }

    class ConfirmDialogActionListener implements ActionListener {
        protected MultiConfirmOrderDialog mulitOrderConfirmDialog;
        protected NeoPlugin action;

        public ConfirmDialogActionListener(MultiConfirmOrderDialog mulitOrderConfirmDialog, NeoPlugin action) {
            this.mulitOrderConfirmDialog = mulitOrderConfirmDialog;
            this.action = action;
        }

        /**
         * For example, on cancel getOkButtonClicked is false, so the order is marked completed.
         * finishConfirm then skips finishing but still clears the helpers. With closeOnError set,
         * the order is marked completed even after OK.
         */
        public void actionPerformed(ActionEvent e) {
            boolean doFinish = mulitOrderConfirmDialog.getOkButtonClicked();

            //if cancelled or closing on error, mark the order completed
            boolean closeOnError = OrderConfirmAbility.isCloseOnError();

            if (!doFinish || closeOnError) {
                ((OrderAction) action).setOrderCompleted(true);
            }
            finishConfirm(mulitOrderConfirmDialog, action, doFinish);
        }
    }
}
