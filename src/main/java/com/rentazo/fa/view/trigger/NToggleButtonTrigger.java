package com.rentazo.fa.view.trigger;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.data.trigger.Trigger;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * A NButton that can talk to plugins It can be used
 * inside an ActionButtonListPanel
 */
public class NToggleButtonTrigger extends NColoredToggleButton implements Trigger, ActionListener
{
    //--------------------------------------------------------------------------------------------------
    //  Static Attributes
    //--------------------------------------------------------------------------------------------------
    protected static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.DefaultActionsLangBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * This message is read from DefaultActionsLangBundle, not the bundle NButtonTrigger uses.
     */
    protected final static String ACTION_NOT_FOUND_ERROR = theStringBundle.getString("ABLP_ActionNotFoundError");

    /**
     * Only one key is held. setTriggerKey replaces it, whereas NButtonTrigger appends to a list.
     */
    private java.lang.String triggerKey;


	// ////////////////////////////////////////////////////////////////////////
	// Constructors
	// ////////////////////////////////////////////////////////////////////////
	//--------------------------------------------------------------------------
	//  Desc: Constructor
	//
	//    - Creates a button with the text
	//    - Creates an Event Listener so the actionPerformed(ActionEvent()) method can be invoked
	//    - Sets the triggerKey for this action button so that, it can post an event with the
	//      Desired triggerKey.  This is how we bind an event fired with a desired plugin, by
	//      passing this triggerKey into the .postEvent() method of event registery
	//
	//
	//--------------------------------------------------------------------------
    public NToggleButtonTrigger(String text, String triggerKey)
    {
        super(text);

        addActionListener(this);
        initTriggerKey( triggerKey );
        setUseMargins(false);
    }


    public NToggleButtonTrigger(String text, Icon icon, String triggerKey)
            {
                super(text, icon);

                addActionListener(this);
                initTriggerKey( triggerKey );
                setUseMargins(false);
            }

    // ////////////////////////////////////////////////////////////////////////
    // Member Methods
    // ////////////////////////////////////////////////////////////////////////
    public void triggerEvent( Object source, Object trigger )
    {
        TriggerReceivedEvent event = new TriggerReceivedEvent( source, trigger );
        String key = getTriggerKey();

        if( key != null )
        {
            EventRegistry.postEvent( key, event );
        }
        else
        {
            StringOut.println( "Button has no key" );
            String message = ACTION_NOT_FOUND_ERROR;
            String buttonText = getText();
            if (buttonText != null && buttonText.length() > 0)
            {
                message = "[" + buttonText + "]. " + ACTION_NOT_FOUND_ERROR;
            }
            // With no key, the user sees the not-found message, prefixed with the button text when
            // it is non-empty, for example "[Buy]. " followed by the message. The dialog is
            // parented to the enclosing frame.
            JOptionPane.showMessageDialog( View.getParentILFrame(this).getFrame(), message);
        }
    }

    //--------------------------------------------------------------------------------------------------
    //  Name:    initTriggerKey
    //  Desc:    Associates the triggerKey from the passed in parameter to this action button object
    //--------------------------------------------------------------------------------------------------
    public void initTriggerKey( String triggerKey )
    {
        // Null is accepted here and is only reported when the button is clicked.
        this.triggerKey = triggerKey;
    }

    public void dispose()
    {
    }

    public java.lang.String getTriggerKey()
    {
        return triggerKey;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Overridden Methods
    // ////////////////////////////////////////////////////////////////////////

    protected void fireButtonActionPerformed( ActionEvent e )
    {
        actionPerformed( e );							// fire the method that actually performs the above action
    }

    //--------------------------------------------------------------------------------------------------
    //  Name:    actionPerformed
    //  Desc:    When a button on a button panel is clicked, send out an event
    //--------------------------------------------------------------------------------------------------
    public void actionPerformed( ActionEvent event )
    {

        // Every action event posts, with no double-click filtering or buffering, and the posted
        // FinishTriggeredEvent has nothing put into it.
        FinishTriggeredEvent finishTrigger = new FinishTriggeredEvent();
        triggerEvent( this, finishTrigger );
    }

    public void setTriggerKey( String triggerKey )
    {
        initTriggerKey( triggerKey );
    }
}
