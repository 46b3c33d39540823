package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityType;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.action.CustomSingleLeggedActionCreateDialog;

import java.awt.Container;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * This ability initializes or edits a single legged order action by showing its
 * configuration dialog and adding the configured action to the list of completed actions.
 */
public class CustomSingleLeggedOrderInitializeAbility implements PluginAbility, PluginAbilityType
{
    /**
     * Resource bundle for the default plug-in classes.
     */
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    // error messages
    protected static final String BAD_ORDER_LIBRARIES = theStringBundle.getString("ACD_BadOrderLibraries");
    /**
     * Edit mode is the default. Only the type "init", in any letter case, switches it off, and
     * nothing switches it back.
     */
    private boolean isEditAbility = true;
    /**
     * {@inheritDoc}
     */
    public void setAbilityType(String type)
    {
       // With the literal on the left, a null type counts as not "init" instead of throwing.
       if("init".equalsIgnoreCase(type))
        {
            isEditAbility = false;
        }
    }
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public boolean performAbility(NeoPlugin action)
    {
        boolean okButtonClicked = false;
        MultiOrderAction multiOrderAction = (MultiOrderAction)action;
        ILFrame parentFrame = null;
        Container parentContainer = null;
        // Get the attributes of the action.
        PluginAttributes actionAttributes = action.getAttributes();
        if (actionAttributes instanceof OrderAttributes)
        {
            // Get the parent component or container of the dialog window.
            OrderAttributes orderAttributes = (OrderAttributes)actionAttributes;
            Object parent = orderAttributes.get(65334);
            // NILFrame is tested first because it is itself used as the container, while its
            // ILFrame is kept for messages.
            if (parent instanceof NILFrame)
            {
                parentFrame = ((NILFrame)parent).getIlFrame();
                parentContainer = (Container)parent;
            }
            else if(parent instanceof ILFrame)
            {
                parentFrame = (ILFrame)parent;
                parentContainer = parentFrame.getFrame();
            }
        }
        boolean orderLibraryOK = false;
        // Check that the order library has configured destinations.
        Library orderLibrary = OEServerConnection.getOrderLibrary();
        // A missing order library is treated the same as destinations that are not configured.
        if(orderLibrary != null)
        {
           orderLibraryOK = orderLibrary.destinationsAreConfigured(); 
        }
        if ( orderLibraryOK == true )
        {
            CustomSingleLeggedActionCreateDialog singleActionPanelDialog = new CustomSingleLeggedActionCreateDialog(parentContainer, multiOrderAction, isEditAbility);
            if (singleActionPanelDialog.getOkButtonClicked())
            {
                SingleOrderAction singleAction = null;
                // A new action has no legs yet, so leg "0" is created and added. An existing
                // action reuses leg 0.
                if( multiOrderAction.size()== 0)
                {
                    singleAction = new SingleOrderAction(Integer.toString(0));
                    List<NeoAction> actions = multiOrderAction.getActions();
                    actions.add(singleAction);
                }
                else
                {   // Not creating a new one, so just get the single account one. 
                    singleAction = (SingleOrderAction)multiOrderAction.getActionAt(0);
                }
                singleActionPanelDialog.updateActionWithPanel(singleAction, multiOrderAction);
                // Add the action to the list of actions.
                NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
                // Only confirmed actions go on the completed list; cancel returns false without
                // touching it.
                completedList.add(multiOrderAction);
                okButtonClicked = true;
            }
        }
        else
        {
           JOptionPane.showMessageDialog( parentFrame != null ? parentFrame.getFrame() : null, BAD_ORDER_LIBRARIES);
        }
        // Return the result of having performed the ability.
        return okButtonClicked;
    }

    /**
     * Cleans up any resources that should be cleaned up when the ability is no longer in use.
     */
    ////////////////////////////////////////////////////////////////////////////
    public void cleanup()
    {
    }

    ////////////////////////////////////////////////////////////////////////////
    public Object clone()
    {
        try
        {
            // This gives a fresh instance rather than a copy, so isEditAbility is back at its
            // default of true. Without an accessible no-arg constructor the trace is printed and
            // null is returned.
            return getClass().newInstance();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
