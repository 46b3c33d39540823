/*
 * Confirms and finishes a MultiOrderAction as a whole. performAbility hands the plugin to
 * InvokeLater, whose run calls doAbility. doAbility requires a login, validates the symbol stored
 * in the order attributes, and decides whether a confirm dialog is needed. If it is, the dialog is
 * shown and its ConfirmDialogActionListener later calls finishConfirm; otherwise finishConfirm
 * runs at once. finishConfirm copies the dialog values into the action, finishes it when not
 * aborted and the owner is confirmed, and always clears helper plugins on the action and its
 * single-order legs.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.MultiConfirmOrderDialog;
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

////////////////////////////////////////////////////////////////////////////////////////////////////
public class CustomSingleOrderConfirmAbility extends OrderConfirmAbility
{
    protected static ResourceHandler brandBundle     = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");
    /**
     * The blank final NO_SYMBOL_ERROR is assigned exactly once in the static block, after
     * theStringBundle, so the lookup never runs against an unset bundle.
     */
    protected static ResourceHandler theStringBundle ;
    protected static final String NO_SYMBOL_ERROR;
    static
    {
           theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
           NO_SYMBOL_ERROR = theStringBundle.getString("MOCA_NoSymbol");
    }
    /**
        This method schedules the confirm dialog for the action to be launched later
        and returns immediately.
        @param plugin NeoPlugin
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
                doAbility(param);
            }
        };
        invoke.invoke();
        // Always true, so the caller cannot tell from it whether the order was later confirmed,
        // cancelled or rejected.
        return true;
    }
    protected void doAbility(NeoPlugin action)
    {
        // Defaults to a new ILFrame, replaced only when entry 65334 holds one, so getFrame below
        // always has an object to call.
        ILFrame parentFrame = new ILFrame();
        SymbolData symbolData = null;
        // The dialog requirement starts from the order-entry setting, and the action flag can only
        // switch it on. For example, with the setting false and a flag of 5, 5 & 1 = 1 turns it
        // on. Actions without OrderAttributes skip the flag and use the setting alone.
        boolean showConfirmDialog = OESettingsData.requireVerify(1);
        // Get the attributes of the action.
        PluginAttributes actionAttributes = action.getAttributes();
        boolean doFinish = true;
        // Use the values of the attributes and perform the ability.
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
            boolean loggedOn = OEAuthenticator.synchronousLogin(parentFrame.getFrame() );
            if(loggedOn == false)
            {
                return;
            }
            // Get the attributes of this order action.
            temp = orderAttributes.get(65335);
            if (temp instanceof SymbolData)
            {
                symbolData = (SymbolData)temp;
                // The first failing check wins: a symbol not ready stops without a message here,
                // and error code 4119 shows the restricted-symbol text with the display symbol as
                // its first argument.
                if (SymbolReadyMatchCheck.isSymbolReadyForAction(action) == false)
                {
                    doFinish = false;
                }
                // check for restricted symbols
                else if ((symbolData.getErrorCode() == 4119) ) //restricted transaction
                {
                    Object[] parameters = new Object[1];
                    parameters[0] = symbolData.getDisplaySymbolString();
                    String errorString =  OrderEntryStrings.resourceHandler.getString("message.error.restricted.symbol.data");
                    errorString = MessageFormat.format(errorString, parameters);
                    JOptionPane.showMessageDialog(parentFrame.getFrame(), errorString);
                    doFinish = false;
                }
            }
            else
            {
                JOptionPane.showMessageDialog(parentFrame.getFrame(), NO_SYMBOL_ERROR);
                doFinish = false;
            }
            int actionFlag = 0;
            if (action instanceof MultiOrderAction)
            {
                actionFlag = ((MultiOrderAction)action).getActionFlag();
            }
            if ((actionFlag & 1) == 1)
            {
                showConfirmDialog = true;
            }
        }
        // The dialog is created and filled even when it will not be shown, because finishConfirm
        // reads the order values from it through updateValues.
        MultiConfirmOrderDialog multiOrderConfirmDialog = new MultiConfirmOrderDialog(parentFrame, null, (MultiOrderAction)action);
        multiOrderConfirmDialog.updatePanel( (MultiOrderAction)action);
        if(doFinish && showConfirmDialog )
        {   
            ConfirmDialogActionListener listener = new ConfirmDialogActionListener(multiOrderConfirmDialog, action);
            multiOrderConfirmDialog.setListener(listener);
            multiOrderConfirmDialog.selectLeg(0); // select the first leg
            multiOrderConfirmDialog.pack();
            StringOut.println("Showing confirm dialog for action: '" + action.getName() + "' and key:" + action.getID());
            multiOrderConfirmDialog.setVisible(true);
        }
        else
        {   // Finish without showing the confirm dialog.
            // Reached both when no confirmation is required and when a check failed. doFinish true
            // finishes the order with values the user never saw; false only clears helpers.
            finishConfirm(multiOrderConfirmDialog, action, doFinish);
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    public void finishConfirm(final MultiConfirmOrderDialog mulitOrderConfirmDialog, NeoPlugin action, boolean doFinish)
    {
        if (doFinish)
        {
            mulitOrderConfirmDialog.updateValues((MultiOrderAction)action);
            // Finish the action if it is not aborted and the owner is confirmed.
            if (action.isAborted() ==  false && confirmOwner( mulitOrderConfirmDialog, (MultiOrderAction)action))
            {
                action.finish();
            }
        }
        // Helpers are cleared on every path, whether or not the order was finished;
        // SingleOrderAction legs are cleared too.
        clearUIHelperComponents(action);
        if (action instanceof MultiOrderAction)
        {
            Iterator<NeoAction> iterator = ((MultiOrderAction)action).actionIterator();
            while (iterator.hasNext())
            {
                NeoAction action2 = iterator.next();
                if (action2 instanceof SingleOrderAction)
                {
                    clearUIHelperComponents(action2);
                }
            }            
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    class ConfirmDialogActionListener implements ActionListener
    {
        protected MultiConfirmOrderDialog mulitOrderConfirmDialog;
        protected NeoPlugin action;
        public ConfirmDialogActionListener(MultiConfirmOrderDialog mulitOrderConfirmDialog, NeoPlugin action)
        {
            this.mulitOrderConfirmDialog = mulitOrderConfirmDialog;
            this.action = action;
        }
        public void actionPerformed(ActionEvent e)
        {
            // Unlike the single-leg listener, this passes the whole action and marks nothing
            // completed before finishConfirm.
            boolean doFinish = mulitOrderConfirmDialog.getOkButtonClicked();
            finishConfirm(mulitOrderConfirmDialog, action, doFinish);
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    protected void clearUIHelperComponents(NeoPlugin action)
    {
        // Only helper values that are NeoPlugin are cleaned and have their UI component lists
        // emptied, and the map keeps its entries.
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
    /**
        Override this method with your cleanup code when your ability is no longer in use.
    */
    public void cleanup()
    {
    }

}
