package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.util.Collection;
import java.util.Collections;

/**
 * Cancels orders from the depth ticket. Each order goes through its scaled group, as a multi-leg
 * cancel, or as a single cancel message, depending on what the order belongs to.
 */
public class DepthOrderCancel 
{
    private DepthTicketView view;
    private boolean doConfirm = true;
    private SymbolData symbolData;

    public DepthOrderCancel(DepthTicketView view, boolean checkDoConfirmPrefs, SymbolData symbolData)
    {
        this.view = view;
        doConfirm=checkDoConfirmPrefs;
        this.symbolData=symbolData;
    }

    /**
     * Returns the result of sending a cancel message. Scaled-group cancels and declined
     * confirmations both return false. A message with neither field 253 nor field 17 is left
     * alone, and the method returns false.
     */
    public boolean cancelOrder(OEMessage oeMessage)
    {
        boolean orderCancelled = false;

        // 253 is the main order id -- see there is a scaled group for this order, if
        // so, send through the group and perform a cancellation
        String mainOrderID = null;
        mainOrderID = oeMessage.getString(253);
        // Field 17 is the lookup key only when the message carries no main order id.
        if(mainOrderID==null)
            mainOrderID = oeMessage.getString(17);
        if (mainOrderID != null)
        {
            DependentOrderManager depOrderManager = DependentOrderManager.getOrderManager();
            DependentOrder depOrder = depOrderManager.getDependentOrderFromMainID(mainOrderID);

            if (depOrder != null)
            {
                StringOut.println("Canceling order \"" + mainOrderID + "\" that is part of group:" + depOrder.getGroupID());
                MultiAction action = depOrder.getMultiAction();

                if (action instanceof ScaledOrderAction)
                {
                    ScaledOrderAction scaledAction = (ScaledOrderAction) action;
                    // Symbol data and parent frame are refreshed before the group cancel, so the
                    // group edited next carries this message's symbol and the current frame.
                    updateSymbolData(scaledAction, oeMessage);
                    updateCallingParentFrame(scaledAction);

                    // The group performs this cancel itself, and orderCancelled stays false, so
                    // callers cannot tell from the result that it was issued.
                    scaledAction.cancelOrder(mainOrderID);
                    scaledAction.edit();
                } else
                {
                    try {
                        // A declined confirmation is not treated as an error here; the result
                        // simply stays false.
                        orderCancelled = cancelOrder(view, oeMessage, doConfirm);
                    } catch (ConfirmDeclinedException ignore) {
                    }
                }
            }
            else if(OEMultiLegOrderUtils.isMultiLegOrder(oeMessage))
                orderCancelled = cancelMultiLeg(oeMessage);
            else
            {
                try {
                    orderCancelled = cancelOrder(view, oeMessage, doConfirm);
                } catch (ConfirmDeclinedException ignore) {
                }
            }

        }
        return orderCancelled;
    }

    /**
     * Updates the scaled order's symbol data to be the appropriate symbol based on the symbol of the message being
     * cancelled
     *
     * @param multiAction the scaled order to update the symbol data for
     * @param oeMessage   the message from which the new symbol should be determined
     */
    private void updateSymbolData(MultiOrderAction multiAction, OEMessage oeMessage)
    {
        assert multiAction != null : "parameter 'multiAction' may not be null";
        assert oeMessage != null : "parameter 'oeMessage' may not be null";

        PluginAttributes pluginAttributes = multiAction.getAttributes();
        String symbol = OEUtil.getFullSymbol(oeMessage);
        // A null symbol leaves the group and all sub-actions unchanged. Otherwise the group and
        // every sub-action get the same symbol data.
        if (symbol != null)
        {
            SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);

            // update the group's symbol data
            pluginAttributes.remove(Integer.valueOf(65335));
            pluginAttributes.put(65335, symbolData);

            // update the all children's symbol data
            for (NeoAction subAction : multiAction.getActions())
            {
                subAction.getAttributes().put(65335, symbolData);
            }
        }
    }

    /**
     * updates the multiAction's parent frame based on the view's parentILFrame, falling back
     * to the parent frame looked up for this object
     *
     * @param multiAction the scaled order to update the parent frame for
     */
    private void updateCallingParentFrame(MultiOrderAction multiAction)
    {
        PluginAttributes pluginAttributes = multiAction.getAttributes();
        ILFrame ilFrame = view.getParentILFrame();
        // This falls back to the frame found for this object when the view has none. If neither is
        // found, the attribute keeps its previous frame.
        if(ilFrame==null)
            ilFrame=View.getParentILFrame(this);
        if (ilFrame != null)
        {
            pluginAttributes.remove(Integer.valueOf(65334));
            pluginAttributes.put(65334, ilFrame);
        }
    }

    /**
     * Cancels an order.
     *
     * @param sourceMessage Source message containing all fields
     */
    public boolean cancelOrder(Component c, OEMessage sourceMessage,
                               boolean doConfirmCancel)
            throws ConfirmDeclinedException
    {
        // Null or non-cancellable messages return false before any confirmation is shown.
        if (sourceMessage == null || !sourceMessage.canCancel()) { return false; }

        String symbol       = OEUtil.getFullSymbol(sourceMessage);
        SymbolData symbolData   = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
        int    qtyToCancel  = 0;

        // get the qty to be cancelled
        OEField sharesField = sourceMessage.findField(22);
        if (sharesField != null)
        {
            qtyToCancel = ((OEFieldLong)sharesField).getInteger();
        }

        // Field 37 overrides field 22 when both are present, so the confirmation shows the value
        // from 37. With neither field, it shows 0.
        OEFieldLong leavesField = (OEFieldLong) sourceMessage.findField(37);
        if (leavesField != null)
        {
            qtyToCancel = leavesField.getInteger();
        }

        // A declined prompt throws instead of returning false, so callers can tell a refusal apart
        // from a failed send.
        if ( doConfirmCancel && OESettingsData.requireVerify(symbolData, 4) )
        {
            if ( !OEConfirmPane.confirmCancel(c,sourceMessage,qtyToCancel) )
            {
                throw new com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException();
            }
        }



        // 253 is the main order id -- see there is a scaled group for this order, if
        // so, send through the group and perform a cancellation
        String mainOrderID = sourceMessage.getString(253);
        DependentOrderManager depOrderManager = DependentOrderManager.getOrderManager();
        DependentOrder depOrder = depOrderManager.getDependentOrderFromMainID(mainOrderID);
        // Only orders outside a scaled group get a cancel message. Scaled ones are handed back to
        // their group.
        if ((depOrder == null) || !(depOrder.getMultiAction() instanceof ScaledOrderAction))
        {
            int messageID = 23;

            if (sourceMessage.isDoneAway()) { messageID = 497; }

            OEMessage orderMessage = OEMessageFactory.createCancelMessage(sourceMessage,null);
            addUserData(sourceMessage, orderMessage);
            addParentOrderData(sourceMessage, orderMessage);

            // The password check runs after the message is built but before it is sent. -1 shows
            // an error and 0 means the dialog was dismissed; both return false without sending.
            // Any other value proceeds.
            if (OESettingsData.requirePass())
            {
                int verifyResult = verifyOwner(c);
                switch (verifyResult)
                {
                    case -1:
                    {
                        OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                        return false; // bail (permission denied)!
                    }

                    case 0:
                    {
                        return false; // bail after the cancel password dialog is cancelled!
                    }

                    default:
                        break;
                }
            }
            OEMessageUserVerifier userVerifier = new OEMessageUserVerifier(View.getParentFrame(c), sourceMessage);
            return OEServerConnection.sendMessage(orderMessage, userVerifier);
        } else
        {
            ScaledOrderAction scaledAction = (ScaledOrderAction) depOrder.getMultiAction();
            // An invalid group falls through to return false, and nothing is sent.
            if (scaledAction.isValidGroup())
            {
                updateCallingParentFrame(scaledAction, c);
                updateSymbolData(scaledAction, symbolData);
                scaledAction.cancelOrder(mainOrderID);
                scaledAction.edit();
                return false;
            }
        }

        return false;
    }

    protected boolean cancelMultiLeg(OEMessage message)
    {
        Collection<OEMessage> multiLegOrder = Collections.singletonList(message);
        try {
            return cancelMultiLeg(view, multiLegOrder);
        } catch (ConfirmDeclinedException ignored) {
        }
        return false;
    }

    /**
     * Every message needs field 25 set to one of the listed values, or nothing is cancelled. The
     * whole list is confirmed once, then only the first message is cancelled. An empty list
     * reaches cancelOrder with null and returns false.
     */
    private boolean cancelMultiLeg(Component c, Collection<OEMessage> list) throws ConfirmDeclinedException {
        OEMessage firstMsg = null;
        for (OEMessage msg: list) {
            if (firstMsg == null)
                firstMsg = msg;

            // findField(25) must not return null here, or this line throws.
            int action = msg.findField(25).getDataAsInt();
            boolean ok2Cancel = action == 1 ||
                    action == 2 ||
                    action == 3 ||
                    action == 15 ||
                    action == 11 ||
                    action == 99 ||
                    action == 65115 ||
                    action == 9;

            if (!ok2Cancel) {
                return false;
            }
        }
        if (doConfirm && OESettingsData.requireVerify(4) &&
                !OEConfirmPane.confirmCancel(c.getParent(), list)) {
            throw new com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException();
        }
        // false, because the whole list was already confirmed above and a second prompt would
        // repeat it.
        return cancelOrder(c, firstMsg, false);
    }

    /**
     * Unlike the other overload, this one does not fall back to the view's frame. If no frame is
     * found, the attribute keeps its previous value.
     */
    private void updateCallingParentFrame(MultiOrderAction multiAction, Object component) {
        PluginAttributes pluginAttributes = multiAction.getAttributes();
        ILFrame ilFrame = View.getParentILFrame(component);
        if (ilFrame != null)
        {
            pluginAttributes.remove(Integer.valueOf(65334));
            pluginAttributes.put(65334, ilFrame);
        }
    }

    /**
     * Updates the scaled order's symbol data and that of all its children
     *
     * @param multiAction the scaled order to update the symbol data for
     * @param symbolData  the symbol data to apply
     */
    private void updateSymbolData(MultiOrderAction multiAction, SymbolData symbolData)
    {
        assert multiAction != null : "parameter 'multiAction' may not be null";
        assert symbolData  != null : "parameter 'symbolData' may not be null";

        PluginAttributes pluginAttributes = multiAction.getAttributes();

        // update the group's symbol data
        pluginAttributes.remove(Integer.valueOf(65335));
        pluginAttributes.put(65335, symbolData);

        // update the all children's symbol data
        for (NeoAction subAction : multiAction.getActions())
        {
            subAction.getAttributes().put(65335, symbolData);
        }
    }

    /**
     * Copies field 104 from the source. Failing that, it uses the ref id when that is non-empty.
     * Any exception is swallowed, so the cancel still proceeds without the field.
     */
    private void addUserData(OEMessage sourceMessage, OEMessage orderMessage)
    {
        try {
            // Look for custom user data in the source message.  If found,
            // use that for the new message.  Otherwise, set the new message
            // to the user's ref ID.
            OEField userData = sourceMessage.findField(104);
            if (userData != null)
            {
                orderMessage.replaceField(userData);
            } else
            {
                String refID = OESettingsData.getRefID(sourceMessage);
                if ((refID != null) && (refID.length() > 0))
                {
                    orderMessage.replaceField(new OEFieldString(104, refID));
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Add fields relating source message to parent order message
     */
    private void addParentOrderData(OEMessage sourceMessage, OEMessage orderMessage) {
        OEMessageFactory.addParentOrderData(sourceMessage, orderMessage);
    }

    /**
     * cancelOrder reads the result as follows: -1 is denied, 0 means the dialog was cancelled, and
     * anything else passes. With no frame found, the dialog gets a null parent.
     */
    private int verifyOwner(Component c)
    {
        int returnCode = -1;
        Container cont = null;
        ILFrame ilFrame = View.getParentILFrame(c);
        if(ilFrame != null) cont = ilFrame.getFrame();
        returnCode = OEViewLogUtil.verifyOwner(cont, "username.password.order.entry.dialog.title");
        return returnCode;
    }
}
