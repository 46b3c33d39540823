package com.rentazo.fa.view.common.ui.notused;

import com.rentazo.fa.data.ClassHandler;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.resources.ResourceHandler;

import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * This class provides methods to easily construct buttons and glue them up with a
 * resource handler.  Buttons can either be created normally or as a toggle button.
 * Buttons get their tool tip text and image from the resource, and set the text
 * on the button as a fallback if they can't get the icon image.
 */

public class NButton extends JButton implements TagConstants
{
    public static JButton createButton(ResourceHandler rh, String key, boolean curveEdges)
    {
        return createButton(rh, key, null, curveEdges);
    }


    public static JButton createButton(ResourceHandler rh, String key)
    {
        return createButton(rh, key, null, false);
    }


    public static JButton createButton(ResourceHandler rh, String key, String tipText)
    {
        return createButton(rh, key, tipText, false);
    }


    /**
     * Builds a plain button from the resources "<key>Image", "<key>Name" or "<key>Item",
     * "<key>Tooltip" and "<key>Action". Any exception while loading the image gives a text button
     * labelled by getName instead.
     */
    public static JButton createButton(ResourceHandler rh, String key, String tipText, boolean curveEdges)
    {
        JButton button = null;

        try
        {
            URL url = rh.getResource(key + "Image");
            ImageIcon icon = new ImageIcon(url);
            button = new JButton(icon);
        }
        catch(Exception e)
        {
            button = new JButton(getName(rh, key));
        }

        initIconResource(button, rh, key, tipText, curveEdges);

        return button;
    }


    /**
     * Tries "<key>Name", then "<key>Item", then the key itself. For key "save" with neither
     * resource present, the label is "save".
     */
    public static String getName(ResourceHandler rh, String key)
    {
        String name = rh.getResourceString(key + "Name");

        if (name == null)
        {
            name = rh.getResourceString(key + "Item");
        }

        if (name == null)
        {
            name = key;
        }

        return name;
    }


    public static NeboToggleButton createNeboToggleButton(ResourceHandler rh, String key)
    {
        return createNeboToggleButton(rh, key, null);
    }


    public static NeboToggleButton createNeboToggleButton(ResourceHandler rh, String key, String tipText)
    {
        NeboToggleButton button = null;

        try
        {
            URL url = rh.getResource(key + "Image");
            ImageIcon icon = new ImageIcon(url);

            // keep the icon vertically centred
            button = new NeboToggleButton(icon)
            {
                public float getAlignmentY()
                {
                    return 0.5f;
                }
            };
        }
        catch(Exception e)
        {
            // The fallback keeps an empty icon and shows the resolved name as text instead.
            button = new NeboToggleButton(new ImageIcon());

            button.setText(getName(rh, key));
        }

        // Toggle buttons always keep their look-and-feel border.
        initIconResource(button, rh, key, tipText, true);

        return button;
    }


    /**
     * An explicit tipText wins over "<key>Tooltip". The action, action command, name and selected
     * icon all come from resources derived from the key.
     */
    public static void initIconResource(AbstractButton button, ResourceHandler rh, String key, String tipText, boolean curveEdges)
    {
        //set the tooltip text if it wasn't supplied programmatically but is in the ResourceHandler
        if (tipText == null)
        {
            try
            {
                tipText = rh.getResourceString(key + "Tooltip");
            }
            catch(Exception e)
            {
                tipText = "";
            }
        }

        button.setToolTipText(tipText);

        //create the action and assign to the button if specified
        String action = rh.getResourceString(key + "Action");

        if (action != null)
        {
            // The named class must be an AbstractAction with an accessible no-argument
            // constructor. Instantiation failures are printed and leave the button without a
            // listener.
            Class c = ClassHandler.getClassFromName(action);

            if (c != null)
            {
                try
                {
                    AbstractAction a = (AbstractAction)c.newInstance();    // may throw InstantiationException if it fails at instantiation
                    button.addActionListener(a);
                    // The action's enabled state is copied once, when the button is created.
                    button.setEnabled(a.isEnabled());
                }
                catch(InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch(IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }

        //set the action command if one exists in the resource
        String item = rh.getResourceString(key + "Item");

        if (item != null)
        {
            // "<key>Item" serves both as the action command here and as the second label choice in
            // getName.
            button.setActionCommand(item);
        }

        // The resource key becomes the component name, so the button can be looked up by it.
        button.setName(key);
        button.setFocusPainted(false);

        if (button instanceof JToggleButton)
        {
            // The optional selected icon is read from "<key>Selected" and applies only to toggle
            // buttons.
            Icon selectedIcon = getIcon(rh, key + "Selected");

            if (selectedIcon != null)
            {
                button.setSelectedIcon(selectedIcon);
            }
        }

        button.setRolloverEnabled(true);

        if (!curveEdges)
        {
            // Without curved edges, the empty border drops the look-and-feel border entirely.
            button.setBorder(BorderFactory.createEmptyBorder());
        }
    }

    /**
     * Returns null when the resource is absent or fails to load.
     */
    private static ImageIcon getIcon(ResourceHandler rh, String key)
    {
        ImageIcon icon = null;
        try
        {
            URL url = rh.getResource(key);
            if (url != null)
            {
                icon = new ImageIcon(url);
            }
        }
        catch(Exception e1)
        {
            // ignore. the selected icon is not required.
        }

        return icon;
    }
}
