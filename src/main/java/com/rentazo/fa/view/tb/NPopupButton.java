/*
 * Provides a toggle button that shows its popup menu below itself while selected, placed on the
 * east side of a panel. Button changes drive stateChanged, which paints the border on rollover,
 * tells the registered NRolloverListeners and shows the menu. When the menu hides,
 * popupMenuWillBecomeInvisible clears the pressed and selected state so the button pops back up.
 * The panel's minimum and maximum sizes equal its fixed preferred size.
 */
package com.rentazo.fa.view.tb;

import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Implements a popup menu button that acts as a toggle button
 * to control the display of a popup menu.
 * A default icon is provided or one can be specified
 * to be used as the button face.
 */

public class NPopupButton extends JPanel implements ChangeListener,
        PopupMenuListener
{
    protected JPopupMenu popupMenu;
    protected JToggleButton popupButton;
    protected static Insets insets0 = new Insets(0, 0, 0, 0);

    /**
     * Notified in registration order on each rollover change; NPopupComboButton registers here to
     * outline its own button.
     */
    protected Vector<NRolloverListener> listeners = new Vector<>();

    /**
     * Loaded from a relative file path when the class loads; used by the one-argument constructor.
     */
    protected static final Icon defaultIcon = new ImageIcon("buttons/sortdn.gif");
    protected Icon icon;

    public NPopupButton(JPopupMenu menu)
    {
        this(menu, defaultIcon);
    }

    public NPopupButton(JPopupMenu menu, Icon inIcon)
    {
        icon = inIcon;
        popupMenu = menu;
        popupButton = new JToggleButton(inIcon);
        popupButton.setFocusPainted(false);
        popupButton.addChangeListener(this);
        popupMenu.addPopupMenuListener(this);
        popupButton.setRolloverEnabled(true);
        popupButton.setBorderPainted(false);
        setLayout(new BorderLayout());
        add(popupButton, BorderLayout.EAST);
        popupButton.setMargin(insets0);
    }

    /**
     * Unlike the icon constructor, this one leaves focus and border painting as the factory set
     * them.
     */
    public NPopupButton(JPopupMenu menu, ResourceHandler resourceHandler, String resourceName)
    {
        popupMenu = menu;
        popupButton = UIResourceFactory.createNeboToggleButton(resourceHandler, resourceName);
        icon = popupButton.getIcon();
        popupButton.addChangeListener(this);
        popupMenu.addPopupMenuListener(this);
        popupButton.setRolloverEnabled(true);
        setLayout(new BorderLayout());
        add(popupButton, BorderLayout.EAST);
        popupButton.setMargin(insets0);
    }

    public void setBorderPainted(boolean doPaint)
    {
        popupButton.setBorderPainted(doPaint);
    }

    public JPopupMenu getPopupMenu()
    {
        return popupMenu;
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    /**
     * Height is fixed at 20, and width is the icon width plus 6, or 26 with no icon. Example: a
     * 16-pixel icon gives 22 by 20.
     */
    public Dimension getPreferredSize()
    {
        final int h = 20;

        int w = 20;
        if (icon != null)
        {
            w = icon.getIconWidth();
        }

        w = w + 6;

        return new Dimension(w, h);
    }

    public void actionPerformed(ActionEvent e)
    {
    }

    // implements ChangeListener
    public void stateChanged(ChangeEvent e)
    {
        // bs is the toggle's selected state and bp its pressed state.
        boolean bs = popupButton.isSelected();
        ButtonModel bm = popupButton.getModel();
        boolean bp = bm.isPressed();

        // Rollover shows the border; leaving hides it only when the button is neither selected nor
        // pressed, so the button stays outlined while its menu is open.
        if (bm.isRollover())
        {
            popupButton.setBorderPainted(true);
            notifyRollover(true);
        }
        else if (!bs && !bp)
        {
            popupButton.setBorderPainted(false);
            notifyRollover(false);
        }

        // Every change event while selected calls show again, placing the menu just below the
        // button's left edge.
        if (bs)
        {
            popupMenu.show(popupButton, 0, popupButton.getHeight());
        }

        // A press on an unselected button selects it straight away rather than waiting for the
        // release.
        if (bp && !bs)
        {
            popupButton.setSelected(true);
        }
    }

    // implements PopupMenuListener
    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

    /**
     * Runs on any hide of the menu, returning the toggle to unselected so the next press opens it
     * again.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
        ButtonModel bm = popupButton.getModel();
        bm.setPressed(false);
        bm.setSelected(false);
    }

    // implements PopupMenuListener
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
    }

    public void itemStateChanged(ItemEvent e)
    {

    }

    public void addRolloverListener(NRolloverListener l)
    {
        listeners.add(l);
    }

    /**
     * Each listener receives the same flag that just set this button's border.
     */
    protected void notifyRollover(boolean rolloverState)
    {
        Enumeration<NRolloverListener> enumeration = listeners.elements();
        while (enumeration.hasMoreElements())
        {
            NRolloverListener l = enumeration.nextElement();
            l.rolloverStateChanged(rolloverState);
        }
    }

    /**
     * Called by a partner such as NPopupComboButton to mirror its rollover on this button's
     * border.
     */
    public void rolloverStateChanged(boolean rolloverState)
    {
        popupButton.setBorderPainted(rolloverState);
    }

}
