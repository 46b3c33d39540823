/*
 * Holds the fixed description of one supervisor menu entry (text, name, image paths, tooltip,
 * action and priority) and builds its Swing menu item during construction. Instances come only
 * from the nested Builder, which can be filled setter by setter or from key/value pairs through
 * property. Equality and the cached hash cover the id, priority and text fields. Ordering uses
 * priority and then name, both descending. The view and action can be detached later with setView
 * and dispose.
 */
package com.rentazo.fa.view.tm.supervisor.menu;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class SuperMenuItem implements Comparable<SuperMenuItem>
{

    private final String id;
    private final String displayText;
    private final String name;
    private final String windowName;
    private final String image;
    private final String rollover;
    private final String pressed;
    private final String hideTool;
    private final String tooltip;
    private final ViewAction viewAction;
    private final Integer priority;
    private final NTBMenuItem menuItem;
    /**
     * Computed once in the constructor; every input is final, so the value cannot go stale.
     */
    private final int hashCode;

    private SuperMenuItem(Builder builder)
    {
        id = builder.id;
        displayText = builder.item;
        name = builder.name;
        windowName = builder.windowName;
        image = builder.image;
        rollover = builder.rollover;
        pressed = builder.pressed;
        hideTool = builder.hideTool;
        tooltip = builder.tooltip;
        viewAction = builder.viewAction;
        priority = builder.priority;

        // Covers the same ten fields that equals compares, so equal items get equal hashes; the
        // action, view and Swing item take no part.
        hashCode = Objects.hash(id,
                                displayText,
                                name,
                                priority,
                                windowName,
                                image,
                                rollover,
                                pressed,
                                hideTool,
                                tooltip);

        // The icon is loaded for every item, but when the LookAndFeelUtil check is true the button
        // gets no icon and shows only its text.
        Icon imageIcon = SuperMenuItems.createImageIcon(image);
        AbstractButton button = new ToolBarButton(LookAndFeelUtil.isMorganMarketsLAF() ? null : imageIcon, null);
        button.setRolloverEnabled(true);
        button.setRequestFocusEnabled(true);
        button.setContentAreaFilled(false);
        button.setText(displayText);
        // The action becomes the button's click handler, so activating the menu item runs it.
        button.addActionListener(viewAction);
        // The view given to the Builder becomes the menu item's parent view; setView can replace
        // it later.
        menuItem = new NTBMenuItem(button, builder.view);
    }

    @Override
    public int compareTo(SuperMenuItem o)
    {
        // The operands are swapped, so higher priority sorts first: for priorities 300 and 100
        // this computes 100.compareTo(300) < 0, placing the 300 item ahead. Ties fall to name,
        // also reversed. Both items need a non-null priority and name or the call throws.
        int result = o.getPriority().compareTo(getPriority());
        if (result == 0)
        {
            result = o.getName().compareTo(getName());
        }
        return result;
    }

    public String getId()
    {
        return id;
    }

    public String getItem()
    {
        return displayText;
    }

    public String getName()
    {
        return name;
    }

    public String getWindowName()
    {
        return windowName;
    }

    public String getImage()
    {
        return image;
    }

    public String getRollover()
    {
        return rollover;
    }

    public String getPressed()
    {
        return pressed;
    }

    public String getHideTool()
    {
        return hideTool;
    }

    public String getTooltip()
    {
        return tooltip;
    }

    public ViewAction getViewAction()
    {
        return viewAction;
    }

    public Integer getPriority()
    {
        return priority;
    }

    public JMenuItem getMenuItem()
    {
        return menuItem;
    }

    @Override
    public int hashCode()
    {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof SuperMenuItem))
        {
            return false;
        }
        SuperMenuItem s = (SuperMenuItem) obj;
        // Two items with different actions or views are still equal when these fields match.
        return Objects.equals(id, s.id)
                && Objects.equals(priority, s.priority)
                && Objects.equals(displayText, s.displayText)
                && Objects.equals(name, s.name)
                && Objects.equals(windowName, s.windowName)
                && Objects.equals(image, s.image)
                && Objects.equals(rollover, s.rollover)
                && Objects.equals(pressed, s.pressed)
                && Objects.equals(hideTool, s.hideTool)
                && Objects.equals(tooltip, s.tooltip);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("priority", priority)
                .add("id", id)
                .add("item", displayText)
                .add("name", name)
                .add("windowName", windowName)
                .add("image", image)
                .add("rollover", rollover)
                .add("pressed", pressed)
                .add("hideTool", hideTool)
                .add("tooltip", tooltip)
                .add("viewAction", viewAction == null ? null : viewAction.getClass().getSimpleName())
                .toString();
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Starts with empty strings, priority 0 and no action or view, so any field never set keeps
     * these values in the built item.
     */
    public static class Builder
    {
        private String id = "";
        private String item = "";
        private String name = "";
        private String windowName = "";
        private String image = "";
        private String rollover = "";
        private String pressed = "";
        private String hideTool = "";
        private String tooltip = "";
        private ViewAction viewAction;
        private Integer priority = 0;
        private View view = null;

        public Builder()
        {
        }

        /**
         * property has no id key, so this constructor is the only way to give the item an id.
         */
        public Builder(String resourceId)
        {
            id = resourceId;
        }

        public Builder priority(Integer priority)
        {
            this.priority = priority;
            return this;
        }

        public Builder viewAction(ViewAction viewAction)
        {
            this.viewAction = viewAction;
            return this;
        }

        public Builder item(String item)
        {
            this.item = item;
            return this;
        }

        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        public Builder windowName(String windowName)
        {
            this.windowName = windowName;
            return this;
        }

        public Builder image(String image)
        {
            this.image = image;
            return this;
        }

        public Builder rollover(String rollover)
        {
            this.rollover = rollover;
            return this;
        }

        public Builder pressed(String pressed)
        {
            this.pressed = pressed;
            return this;
        }

        public Builder hideTool(String hideTool)
        {
            this.hideTool = hideTool;
            return this;
        }

        public Builder tooltip(String tooltip)
        {
            this.tooltip = tooltip;
            return this;
        }

        public Builder property(String key, Object obj)
        {
            // Null keys and values are ignored and the field keeps its current value; the key
            // check also keeps the string switch from throwing on null.
            if (key == null)
            {
                return this;
            }
            if (obj == null)
            {
                return this;
            }
            // Keys outside these constants fall through with no effect.
            switch (key)
            {
                case SuperMenuItems.KEY_ITEM:
                    item(obj.toString());
                    break;
                case SuperMenuItems.KEY_NAME:
                    name(obj.toString());
                    break;
                case SuperMenuItems.KEY_WINDOW_NAME:
                    windowName(obj.toString());
                    break;
                case SuperMenuItems.KEY_PRIORITY:
                    // A priority of another type, such as a Long or a numeric string, is skipped
                    // without error.
                    if (obj instanceof Integer)
                    {
                        priority((Integer) obj);
                    }
                    break;
                case SuperMenuItems.KEY_IMAGE:
                    image(obj.toString());
                    break;
                case SuperMenuItems.KEY_ROLLOVER:
                    rollover(obj.toString());
                    break;
                case SuperMenuItems.KEY_PRESSED:
                    pressed(obj.toString());
                    break;
                case SuperMenuItems.KEY_HIDE_TOOL:
                    hideTool(obj.toString());
                    break;
                case SuperMenuItems.KEY_TOOLTIP:
                    tooltip(obj.toString());
                    break;
                case SuperMenuItems.KEY_ACTION:
                    // Likewise, an action value that is not a ViewAction leaves the action
                    // unchanged.
                    if (obj instanceof ViewAction)
                    {
                        viewAction((ViewAction) obj);
                    }
                    break;
            }
            return this;
        }

        public Builder view(View view)
        {
            this.view = view;
            return this;
        }

        /**
         * Each build creates a fresh button, icon and menu item, so building twice from one
         * builder gives two distinct Swing components.
         */
        public SuperMenuItem build()
        {
            return new SuperMenuItem(this);
        }
    }

    /**
     * Returns the leading decimal digit of the priority by dividing by ten until one more division
     * would reach zero. For 4310 the loop keeps 431, then 43, then 4, and returns 4. A single
     * digit such as 7 is returned as is. Zero and negative values skip the loop and come back
     * unchanged, for example -25.
     */
    public int getMenuPriority()
    {
        int priority = getPriority();
        int msd = priority;
        while ((msd /= 10) > 0)
        {
            priority = msd;
        }
        return priority;
    }

    public void setView(View view)
    {
        menuItem.setParentView(view);
    }

    /**
     * Detaches the action's parent frame and the menu item's view, then strips its mouse listeners
     * and child components; requires a non-null action. Actions from the SuperMenuItems default
     * map are shared by every item built from that map, so clearing the parent frame here affects
     * those other items as well.
     */
    public void dispose()
    {
        viewAction.setParentFrame(null);
        menuItem.setParentView(null);
        ImmutableList<MouseListener> listeners = ImmutableList.copyOf(menuItem.getMouseListeners());
        for (MouseListener listener : listeners)
        {
            menuItem.removeMouseListener(listener);
        }
        menuItem.removeAll();
    }
}
