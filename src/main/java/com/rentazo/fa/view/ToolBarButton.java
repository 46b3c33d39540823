package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.common.ui.NeboToolBarButton;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Icon button of a toolbar. Its face shows only on rollover and while pressed, and it keeps the
 * ToolBar that holds it, through which its actions find their view. createToolbarButton builds a
 * tool from the keys "<name>Image", "<name>Selected", "<name>Tooltip", "<name>Name",
 * "<name>Action" and "<name>IsToggle" of a resource bundle.
 */
public class ToolBarButton extends NColoredButton implements NeboToolBarButton
{
    /**
     * Null when the button is not on a toolbar.
     */
    protected ToolBar parentToolBar;

    public ToolBarButton(Icon icon, ToolBar parentToolBar)
    {
        super(icon);
        this.parentToolBar = parentToolBar;
        setFocusPainted(false);
        setMyBorder(new ColoredRoundBorder()
        {
            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
            {
                AbstractButton b = (AbstractButton) c;
                ButtonModel model = b.getModel();
                if (b.isEnabled() && (model.isRollover() || (model.isArmed() && model.isPressed())))
                    super.paintBorder(c, g, x, y, width, height);
            }
        });
    }

    @Override
    public ToolBar getParentToolBar()
    {
        return parentToolBar;
    }

    @Override
    public void setParentToolBar(ToolBar parentToolBar)
    {
        this.parentToolBar = parentToolBar;
    }

    /**
     * Builds the tool name from the bundle: a NeboToggleButton when "<name>IsToggle" is true,
     * else a ToolBarButton. Its icon comes from "<name>Image" at the toolbar icon height (the
     * display name is shown instead when there is none), "<name>Selected" gives the selected icon,
     * "<name>Tooltip" the tooltip, and its action command is "<name>Name" or the name itself.
     * "<name>Action" holds an ActionListener, or the name of such a class, that is added to the
     * button; a ViewAction without a source takes parent as its source.
     *
     * @param parent  the component the tool works for; may be null
     * @param toolBar the toolbar that holds the tool; may be null
     * @return the tool, or null when the bundle or name is missing
     */
    public static AbstractButton createToolbarButton(ResourceHandler rh, Object parent, String name, ToolBar toolBar)
    {
        if (rh == null || name == null)
            return null;

        int iconHeight = LAFSettings.getToolBarIconHeight();
        Icon icon = ImageUtil.loadNSVGIcon(rh.getResource(name + "Image"), iconHeight, LAFSettings.getToolBarFgColor(), true);

        AbstractButton button;
        if (Boolean.TRUE.equals(rh.getObject(name + "IsToggle")))
        {
            NeboToggleButton toggle = new NeboToggleButton(icon);
            toggle.setParentToolBar(toolBar);
            button = toggle;
        }
        else
        {
            button = new ToolBarButton(icon, toolBar);
        }
        if (icon == null)
            button.setText(UIResourceFactory.getName(rh, name));

        URL selectedURL = rh.getResource(name + "Selected");
        if (selectedURL != null)
        {
            Icon selectedIcon = ImageUtil.loadNSVGIcon(selectedURL, iconHeight, LAFSettings.getToolBarFgColor(), true);
            if (selectedIcon != null)
                button.setSelectedIcon(selectedIcon);
        }

        String toolTip = rh.getResourceString(name + "Tooltip");
        if (toolTip != null && toolTip.length() > 0)
            button.setToolTipText(toolTip);

        String command = rh.getResourceString(name + "Name");
        button.setActionCommand(command != null ? command : name);
        button.setName(command != null ? command : name);
        button.setFocusable(false);
        button.setRolloverEnabled(true);
        button.setOpaque(false);

        ActionListener action = getAction(rh.getObject(name + "Action"));
        if (action != null)
        {
            if (action instanceof ViewAction && parent instanceof JComponent && ((ViewAction) action).getSource() == null)
                ((ViewAction) action).setSource((JComponent) parent);
            button.addActionListener(action);
            if (action instanceof Action)
                button.setEnabled(((Action) action).isEnabled());
        }
        return button;
    }

    private static ActionListener getAction(Object value)
    {
        if (value instanceof ActionListener)
            return (ActionListener) value;
        if (value instanceof String)
        {
            try
            {
                Object instance = Class.forName((String) value).getDeclaredConstructor().newInstance();
                if (instance instanceof ActionListener)
                    return (ActionListener) instance;
            }
            catch (ReflectiveOperationException | LinkageError e)
            {
                StringOut.printException(e);
            }
        }
        return null;
    }
}
