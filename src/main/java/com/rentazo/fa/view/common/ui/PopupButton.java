package com.rentazo.fa.view.common.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A JButton that displays a popup until it is clicked again, then it reverts to normal JButton function
 * Use PopupButton.configPopup to customize the popup menu bound to the button
 */
public abstract class PopupButton
        extends JButton implements ActionListener
{

    /** The menu to show on the popup */
    protected JPopupMenu popupMenu;

    /**
     * Adds a listener that customizes and displays the popup menu if the menu is not currently visible
     */
    private ActionListener popupActivator;


    /**
     * Constructs a PopupButton. Adds a listener for clicking the button that displays the button's popup
     * menu if it is not already displayed. If it is already displayed, then the action listener attached
     * by the constructor does nothing, and instead, the button click is passed to any subsequently
     * added action listeners.
     *
     * @param text the text to display in the button
     */
    public PopupButton(String text)
    {
        super(text);

        popupMenu = new JPopupMenu();

        // configPopup runs before every show, so the menu is rebuilt at each opening; it appears
        // at the button's top-left corner.
        popupActivator = new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                configPopup();
                popupMenu.show(PopupButton.this, 0, 0);
            }

        };

        // Registered as an ordinary listener so the forwarding loops can recognise and skip it by
        // equality; fireActionPerformed calls it directly instead.
        addActionListener(popupActivator);

    }

    /**
     * Callback for customizing the popup menu that is displayed when this button is clicked. Called
     * immediately before the popup is displayed to the user.
     */
    public abstract void configPopup();

    /**
     * Activates the popup menu if it is not already displayed. If the popup menu is already
     * showing, then the event is forwarded to the other action listeners.
     *
     * @param evt the action event
     */
    public void fireActionPerformed(ActionEvent evt)
    {
        //if the popup menu is not visible then activate it
        if (!popupMenu.isVisible())
        {
            // Only popupActivator runs here; other listeners see no event while the popup is
            // closed.
            popupActivator.actionPerformed(evt);
        } else
        {
            //else forward to the other listeners
            evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                    evt.getActionCommand() != null ? evt.getActionCommand() : getActionCommand(),
                    evt.getWhen(), evt.getModifiers());
            for (ActionListener l : getActionListeners())
            {
                if (!l.equals(popupActivator))
                {
                    l.actionPerformed(evt);
                }
            }
        }
    }

    /**
     * Unlike fireActionPerformed, this forwards to the other listeners whatever the popup's
     * visibility.
     */
    public void actionPerformed(ActionEvent evt)
    {
        //forward to all listeners, except for the activation action
        for (ActionListener l : getActionListeners())
        {
            if (!l.equals(popupActivator))
            {
                l.actionPerformed(evt);
            }
        }
    }

}
