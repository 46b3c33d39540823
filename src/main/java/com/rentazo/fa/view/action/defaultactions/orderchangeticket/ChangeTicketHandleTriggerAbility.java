/*
 * Handles the finish trigger of a change-ticket action by choosing the window that should own the
 * action and passing it on through the plugin's attributes. Key 65334 of the trigger gives the
 * owner when the event source is ActionProperties, checked by the window's type. For any other
 * source, the owner is found by walking up from the source component. If no owner is found,
 * fallbacks try the action button panel's parent and then an enclosing dialog. The code copies a
 * click count, and for MM windows a view, into the attributes. It then stores the owner under
 * 65334 and calls plugin.finish(); if there is still no owner it returns without finishing.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.properties.ActionProperties;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonPanel;
import com.rentazo.fa.view.action.NActionButton;
import com.rentazo.fa.view.mm.MMFrame;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.StockChangeTicketDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.options.OptionChangeDialog;
import com.rentazo.util.Util;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ChangeTicketHandleTriggerAbility implements HandleTriggerAbility
{

    public ChangeTicketHandleTriggerAbility()
    {
        super();
        // nothing to do
    }

    /**
     * Does nothing unless the trigger is a FinishTriggeredEvent. Each early return below also
     * skips plugin.finish(), so the action is left unfinished.
     */
    public void performAbility ( NeoPlugin plugin, TriggerReceivedEvent event )
    {
        FinishTriggeredEvent fte = null;
        Object object = event.getTrigger();
        Object src = event.getSource();
        if ( object instanceof FinishTriggeredEvent )
        {
            fte = ( FinishTriggeredEvent ) object;
            Object parent = null;
            if ( src instanceof ActionProperties )
            {
                // The stored window is tested against NILFrame, ILFrame, JFrame and JDialog in
                // that order, and the first match decides how the owner is found.
                Object frame = fte.get ( 65334 );
                if ( frame instanceof NILFrame )
                {
                    Component comp = ( ( NILFrame ) frame ).getFocusOwner();
                    // If the frame has no focus owner, comp is null, getParentView returns null
                    // and parent stays null for the fallbacks below.
                    View view = getParentView ( comp );
                    if ( view instanceof OEView )
                    {
                        // An OEView that is not a change ticket ends the whole trigger rather than
                        // falling back.
                        if ( !( ( OEView ) view ).isChangeTicket() )
                        {
                            Util.debug ( "Not a Change Ticket, so do nothing" );
                            return;
                        }
                        parent = ( ( NILFrame ) frame ).getIlFrame();
                    }
                }
                else if ( frame instanceof ILFrame )
                {
                    parent = frame;
                }
                else if ( frame instanceof JFrame )
                {
                    Component comp = ( ( JFrame ) frame ).getFocusOwner();
                    // A frame without focus has a null focus owner, so the content pane is used as
                    // the starting point for the upward walk.
                    if ( comp == null )
                        comp = ( ( JFrame ) frame ).getContentPane();
                    View view = getParentView ( comp );
                    if ( view instanceof OEView )
                    {
                        if ( !( ( OEView ) view ).isChangeTicket() )
                        {
                            Util.debug ( "Not a Change Ticket, so do nothing" );
                            return;
                        }
                        parent = View.getParentILFrame ( comp );
                    }
                }
                else if ( frame instanceof JDialog )
                {
                    Component comp = ( ( JDialog ) frame ).getFocusOwner();
                    // The dialog and ILFrame ancestors are both looked up before it is known which
                    // one the branches below will use.
                    Object frameChangeWindow = View.getParentDialog ( comp );
                    Object frameCheck = View.getParentILFrame ( comp );
                    View view = getParentView ( comp );
                    // For the three change dialogs, the owner is the dialog that encloses the
                    // focus owner, and no change-ticket check is made.
                    if ( frame instanceof StockChangeTicketDialog ||
                            frame instanceof OptionChangeDialog ||
                            frame instanceof FuturesChangeOrderDialog )
                        parent = frameChangeWindow;
                    else if ( view instanceof OEView )
                    {
                        // Unlike the frame branches, an OEView that is not a change ticket leaves
                        // parent null here and continues to the fallbacks instead of returning.
                        if ( ( ( OEView ) view ).isChangeTicket() )
                            parent = frameCheck;
                    }
                    else
                    {
                        // Reached only when the focus owner has no OEView ancestor.
                        Util.debug ( "Not a Change Ticket, so do nothing" );
                        return;
                    }
                }
            }
            else
            {
                // Non-ActionProperties sources give the nearest ILFrame ancestor, or null if the
                // source is not a Component.
                parent = getParentFrame ( src );
            }
            // The click count is copied under the same key only when it is an Integer; otherwise
            // the attributes are left as they were.
            Object clickCount = fte.get ( 65130 );
            if ( clickCount instanceof Integer )
            {
                plugin.getAttributes().put ( 65130, new IntegerAttribute (
                                                  65130, ( ( Integer ) clickCount ).intValue() ) );
            }
            if ( parent == null )
            {
                // First fallback: the ILFrame above the parent panel of the action button panel
                // that holds the source.
                ActionButtonPanel abPanel = NActionButton.getActionButtonPanel ( src );
                if ( abPanel != null )
                {
                    parent = getParentFrame ( abPanel.getParentPanel() );
                }
            }
            // An OEAccountTabbedFrame is never kept as the owner; it is swapped for the source's
            // dialog, which may be null and so end the trigger below.
            if ( parent instanceof OEAccountTabbedFrame )
                parent = getParentDialog ( src );
            if ( parent == null )
                parent = getParentDialog ( src );
            // don't cast to ILFrame
            {
                // For MM windows the view comes from the frame itself when the source is
                // ActionProperties, and otherwise from the source's component ancestry.
                if ( parent instanceof OEMMParentFrame || parent instanceof MMFrame )
                {
                    Object view = null;
                    if ( src instanceof ActionProperties )
                    {
                        if ( parent instanceof OEMMParentFrame )
                        {
                            view = ( ( OEMMParentFrame ) parent ).getMMParentView();
                        }
                        else
                        {
                            view = ( ( MMFrame ) parent ).getMMParentView();
                        }
                    }

                    else
                        view = getParentView ( src );
                    if ( view == null )
                    {
                        ActionButtonPanel abPanel = NActionButton.getActionButtonPanel ( src );
                        if ( abPanel != null )
                        {
                            view = getParentView ( abPanel.getParentPanel() );
                        }
                    }
                    if ( view != null )
                    {
                        // Stored only when a view was found, so an earlier value under 65128
                        // survives a failed lookup.
                        plugin.getAttributes().put ( 65128,
                                                     view );
                    }
                }
            }
            if ( parent == null )
            {
                Util.debug ( "null parent, so do nothing" );
                return;
            }
            // ChangeTicketInitializeAbility reads the owner back from this same key; it must be
            // set before finish() runs.
            plugin.getAttributes().put ( 65334,
                                         parent );
            plugin.finish();
        }
    }

    private ILFrame getParentFrame ( Object source )
    {
        ILFrame parent = null;
        if ( source instanceof Component ) //TODO: Also handle case of ActionProperties
        {
            parent = View.getParentILFrame ( source );
        }
        return parent;
    }

    /**
     * Walks getParent() upward until it reaches a View or the chain ends, and returns null for a
     * non-Component source. For example, a button in a panel in an OEView yields the OEView after
     * two steps.
     */
    private View getParentView ( Object source )
    {
        View view = null;
        while ( source instanceof Component && view == null ) //TODO: Also handle case of ActionProperties
        {
            if ( source instanceof View )
            {
                view = ( View ) source;
            }
            else
            {
                Component comp = ( ( Component ) source ).getParent();
                source = comp;
            }
        }
        return view;
    }

    private JDialog getParentDialog ( Object source )
    {
        JDialog parent = null;
        if ( source instanceof Component ) //TODO: Also handle case of ActionProperties
        {
            parent = View.getParentDialog ( source );
        }
        return parent;
    }

    /**
     * Always reports success without touching the plugin.
     */
    public boolean performAbility ( NeoPlugin plugin )
    {
        return true;
    }

    /**
     * Performs a shallow copy of the object by calling through to the
     * <code>Object.clone()</code> method.
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
        // Returns null when super.clone() throws CloneNotSupportedException.
        Object returnObject = null;
        try
        {
            returnObject = super.clone();
        }
        catch ( CloneNotSupportedException e )
        {
            //do nothing
        }
        return returnObject;
    }

    public void cleanup()
    {
        // nothing to do
    }
}
