/*
 * Confirms and sends an IOI broker action. performAbility passes the action to an InvokeLater
 * wrapper and returns at once; the wrapper calls performAbilityNow. That method picks the parent
 * frame, requires a synchronous login and checks the symbol. If the action can show, it builds an
 * IOIBrokerConfirmDialog and makes it visible later on the Swing event queue. The dialog's
 * myActionListener calls finishConfirm, which copies the dialog values into the action, splits it
 * and finishes each piece inside one compliance basket. Any piece that fails is re-split by the
 * user and finished by recursion; helper cleanup runs only once the action is marked completed.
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
import com.rentazo.fa.data.plugin.action.defaultactions.IOIBrokerAction;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ioi.notify.IOIBrokerConfirmDialog;
import com.rentazo.fa.view.oe.OrderSplittling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class IOIBrokerConfirmAbility extends CustomBrokerConfirmAbility {
    @Override
	public boolean performAbility(NeoPlugin action) {
        System.out.println("");
	    InvokeLater invokeLater = new InvokeLater(action) {
	        @Override
	    	public void run() {
                // The action given to the wrapper comes back through getObject(); the cast to
                // IOIBrokerAction below throws ClassCastException for any other plugin type.
                NeoPlugin parameter = (NeoPlugin) getObject();
	            IOIBrokerAction brokerAction = (IOIBrokerAction) parameter;
	            performAbilityNow(brokerAction);
	        }
	    };
	    invokeLater.invoke();

	    // Returns true without waiting, so the result says nothing about whether the order is
	    // later confirmed or sent.
	    return true;
	}

    private void performAbilityNow(final IOIBrokerAction action) {
		ILFrame parentFrame = null;
		boolean doFinish = true;

        // A fresh ILFrame is the default, so parentFrame is not null where getFrame() is called
        // below, even when the attributes hold no frame.
        parentFrame = new ILFrame();
        PluginAttributes actionAttributes = action.getAttributes();
        SymbolData symbolData = null;

        // Attributes that are not OrderAttributes skip the login and symbol checks, which leaves
        // doFinish true.
        if (actionAttributes instanceof OrderAttributes) {
            OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
            Object temp = orderAttributes.get(65334);
            if (temp instanceof ILFrame) {
                parentFrame = (ILFrame) temp;
            }

			// Login runs after the parent frame is chosen so that frame can own any prompt; on
			// failure the method returns with no dialog and no cleanup.
			boolean loggedOn = OEAuthenticator.synchronousLogin(parentFrame.getFrame());

			// If not, bail.
			if (!loggedOn) {
				return;
			}

            // Only a SymbolData value passes; a missing value or a value of another type shows
            // NO_SYMBOL_ERROR and blocks the dialog.
            temp = orderAttributes.get(65335);
            if (temp instanceof SymbolData) {
                // All is well
                symbolData = (SymbolData) temp;
                // Restricted symbol
                if (symbolData.getErrorCode() == 4119) {
                    Object[] parameters = new Object[1];
                    parameters[0] = symbolData.getDisplaySymbolString();
                    String errorString = OrderEntryStrings.resourceHandler
                            .getString("message.error.restricted.symbol.data");
                    // The display symbol fills the first argument of the resource pattern.
                    errorString = MessageFormat.format(errorString, parameters);
                    JOptionPane.showMessageDialog(parentFrame.getFrame(), errorString);
                    doFinish = false;
                } else if (!confirmNoFutureSpreadsFromActions(parentFrame.getFrame(), symbolData)) {
                    doFinish = false;
                }
            } else {
                // No Symbol was specified
                JOptionPane.showMessageDialog(parentFrame.getFrame(), NO_SYMBOL_ERROR);
                doFinish = false;
            }
        }

        // Check the state of the action
        boolean canShow = action.canShow();
        // Both checks must pass; canShow() is still called when an earlier check has already
        // failed.
        if (doFinish && canShow) {
            final IOIBrokerConfirmDialog dlg = new IOIBrokerConfirmDialog();
            // The listener holds this dialog and this action so the dialog's button callback
            // finishes the same action it was built for.
            myActionListener listener = new myActionListener(dlg, action);
            dlg.updatePanel(parentFrame, action, listener);
            // Showing is queued only after updatePanel has filled the dialog.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    dlg.setVisible(true);
                }
            });
        }
	}

    /**
     * With doFinish false, sending is skipped and only the completed check runs. Recursive calls
     * pass a null dialog, so values are read from a dialog only on the first call.
     */
    public void finishConfirm(final IOIBrokerConfirmDialog dlg,
                              final IOIBrokerAction action,
                              boolean doFinish) {
        if (doFinish) {
            boolean isValid = true;
            if (dlg != null) {
                dlg.updateValues(action);
            }
            // Handle splitting
            NeoPlugin[] actions = AGPositionPendingQuantityHelper.handleSplitOrder(action);

            // See if compliance is desired
            int accountCompanyID = OrderCompliance.getAccountCompanyID(action);
            String basketId = OrderCompliance.beginOrderCompliance(actions,accountCompanyID);

            // Send it to the server!
            List<NeoPlugin> failedActions = new ArrayList<NeoPlugin>();
            for (NeoPlugin splitAction : actions) {
                // Null and aborted pieces are skipped and are not counted as failures.
                if ((splitAction != null) && (!splitAction.isAborted())) {
                    // A false finish() keeps the piece for the retry below. For example, with
                    // three pieces where only the second fails, the basket closes after all three,
                    // and then only the second is user-split and its pieces finished recursively.
                    if (!splitAction.finish()) {
                        failedActions.add(splitAction);
                        isValid = false;
                    }
                }
            }

            // End compliance
            OrderCompliance.endOrderCompliance(basketId, accountCompanyID);


            // After a failed send, each failed action is split again by the user. Each piece is finished
            // through this method, with each group in its own compliance basket.
            if (!isValid) {
                for (NeoPlugin splitAction : failedActions) {
                    NeoPlugin[] userSplitActions = OrderSplittling.userSplitAction(splitAction);
                    String userSplitBasketId = OrderCompliance.beginOrderCompliance(userSplitActions,accountCompanyID);
                    for (NeoPlugin userSplitAction : userSplitActions) {
                        // Get rid of this attribute on the userSplitAction.  It keeps me from recursively splitting
                        userSplitAction.getAttributes().remove(Integer.valueOf(25));
                        // Each recursive call opens its own compliance basket for its split, and
                        // can user-split again if one of its pieces fails once more.
                        finishConfirm(null, userSplitAction, true);
                    }

                    // End compliance
                    OrderCompliance.endOrderCompliance(userSplitBasketId, accountCompanyID);

                }
            }
        }

        // clean up
        if (action.isOrderCompleted()) {
            // Cleanup depends on the completed flag, which the listener sets on cancel or when
            // close-on-error is on.
            clearUIHelperComponents(action);
        }
    }

    /**
     * Bridges the dialog's action event to finishConfirm for one dialog and action pair.
     */
    class myActionListener implements ActionListener {
        protected IOIBrokerConfirmDialog dlg;
        protected IOIBrokerAction action;

        public myActionListener(IOIBrokerConfirmDialog dlg,
                                IOIBrokerAction action) {
            this.dlg = dlg;
            this.action = action;
        }

        @Override
		public void actionPerformed(ActionEvent e) {
            boolean doFinish = dlg.getSendButtonClicked();
            boolean closeOnError = OrderConfirmAbility.isCloseOnError();
            // On cancel, or with close-on-error set, the action is marked completed first so
            // finishConfirm's cleanup runs; otherwise the flag is left as the action has it.
            if (!doFinish || closeOnError) {
                action.setOrderCompleted(true);
            }
            finishConfirm(dlg, action, doFinish);
        }
    }
}
