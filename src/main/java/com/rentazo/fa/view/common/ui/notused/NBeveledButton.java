/*
 * Button with no filled content area that records whether it was last used through the mouse or
 * through doClick. The static createButton factories load an icon from a resource key ending in
 * "Image". If that fails they fall back to a text label, and in both cases they pass the button to
 * NButton.initIconResource for further setup. changeIcon swaps the icon later using the same key
 * scheme.
 */
package com.rentazo.fa.view.common.ui.notused;

import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.resources.ResourceHandler;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class NBeveledButton extends NColoredButton implements TagConstants, MouseListener 
{
    enum MethodOfAction {MOUSE_PRESS, KEY_PRESS, UNKNOWN};
    /**
     * Reset by init, set to MOUSE_PRESS for every processed mouse event, not just presses, and to
     * KEY_PRESS by doClick.
     */
    MethodOfAction lastMethodOfAction = MethodOfAction.UNKNOWN;

    public NBeveledButton() 
    {
        super();
        init();
    }

    public NBeveledButton(Icon icon) 
    {
        super(icon);
        init();
    }

    public NBeveledButton(String text) 
    {
        super(text);
        init();
    }

    public NBeveledButton(String text, Icon icon) 
    {
        super(text, icon);
        init();
    }

    public void init()
    {
        lastMethodOfAction = MethodOfAction.UNKNOWN;
        addMouseListener(this);
        // The look and feel does not paint the button background.
        setContentAreaFilled(false);
    }

    public void mouseClicked(MouseEvent e) 
    {
    }

    public void mouseEntered(MouseEvent e) 
    {
    }

    public void mouseExited(MouseEvent e) 
    {
    }

    public void mousePressed(MouseEvent e) 
    {
        if (isEnabled())
        {
        }
    }

    public void mouseReleased(MouseEvent e) 
    {
    }

    public static NBeveledButton createButton(ResourceHandler resourceHandler, String resourceHandle, boolean showBorder)
    {
        return createButton(resourceHandler, resourceHandle, null, showBorder);
    }
    
    public static NBeveledButton createButton(ResourceHandler resourceHandler, String resourceHandle)
    {
        return createButton(resourceHandler, resourceHandle, null, false);
    }

    public static NBeveledButton createButton(ResourceHandler resourceHandler, String resourceHandle, String tipText)
    {
        return createButton(resourceHandler, resourceHandle, tipText, false);
    }

    public static NBeveledButton createButton(ResourceHandler resourceHandler, String resourceHandle, String tipText, boolean showBorder)
    {
        NBeveledButton button = null;

        try
        {
            // Example: a handle of "save" looks up "saveImage". If the lookup or icon creation
            // throws, the button is built with a text label instead.
            URL url = resourceHandler.getResource(resourceHandle + "Image");
            ImageIcon imageIcon = new ImageIcon(url);
            button = new NBeveledButton(imageIcon);
        }
        catch (Exception ex)
        {
            button = new NBeveledButton(NButton.getName(resourceHandler, resourceHandle));
        }
        NButton.initIconResource(button, resourceHandler, resourceHandle, tipText, showBorder);
        return button;
    }

    public static NBeveledButton createButton(ResourceHandler resourceHandler, String resourceHandle, String tipText, boolean showBorder, String text)
    {
        NBeveledButton button = null;

        try
        {
            URL url = resourceHandler.getResource(resourceHandle + "Image");
            ImageIcon imageIcon = new ImageIcon(url);
            // Only this branch uses the text argument; the fallback below labels the button from
            // the resource handle instead.
            button = new NBeveledButton(text, imageIcon);
        }
        catch (Exception ex)
        {
            button = new NBeveledButton(NButton.getName(resourceHandler, resourceHandle));
        }
        NButton.initIconResource(button, resourceHandler, resourceHandle, tipText, showBorder);
        return button;
    }

    public void changeIcon(ResourceHandler resourceHandler, String resourceHandle)
    {
        // No exception is caught here, so a failed lookup reaches the caller and the icon is left
        // unchanged.
        URL url = resourceHandler.getResource(resourceHandle + "Image");
        ImageIcon imageIcon = new ImageIcon(url);
        setIcon(imageIcon);
    }

    private static String getName(ResourceHandler resourceHandler, String resourceHandle)
    {
        // Tries handle + "Name", then handle + "Item", then the bare handle, e.g. "saveName", then
        // "saveItem", then "save".
        String nameString = resourceHandler.getResourceString(resourceHandle + "Name");
        if (nameString == null)
        {
            nameString = resourceHandler.getResourceString(resourceHandle + "Item");
        }
        if (nameString == null)
        {
            nameString = resourceHandle;
        }
        return nameString;
    }

    protected void processMouseEvent(MouseEvent e)
    {
        lastMethodOfAction = MethodOfAction.MOUSE_PRESS;
        // The source is recorded before the superclass handles the event, so it is already set
        // when listeners run.
        super.processMouseEvent(e);
    }

    public void doClick()
    {
        lastMethodOfAction = MethodOfAction.KEY_PRESS;
        super.doClick();
    }

    public void fireActionPerformed(ActionEvent event)
    {
        super.fireActionPerformed(event);
    }

    public void setMargins(int top, int left, int bottom, int right)
    {
    }
}
