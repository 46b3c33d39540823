package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *
 * There are 2 types of "split button" implementations commonly used.
 * One just has an arrow or expando that pops up a menu, the other is
 * similar in it has an area on the right which when activated pops up a
 * menu, but also has an area where the left click will perform an action.
 * 
 * This class implements the second type.  Since there are 2 different actions available,
 * we're extending the mechanism to take a second ActionListener for the
 * right hand side (the non default action).
 */
public class NSplitButton extends JButton {

    public static final String ICON_ACTION_COMMAND = "ICON-ACTION";

    private int iconAreaWidth = 0;
    private ActionListener iconActionListener = null;
    private Integer minMsecsBetweenActions = null;
    private long lastActionEventTime = 0;

    public NSplitButton(String text) {
        super();
        super.setText(text);
        
        Icon icon = ViewUtil.getImageIcon("images/SVG/vdots.svg");
        setIcon(icon);
        setHorizontalTextPosition(SwingConstants.LEADING);
        setHorizontalAlignment(SwingConstants.TRAILING);
        setFocusPainted(true);

        Insets insets = getMargin();
        insets.left = 4;
        insets.right = 4;
        setMargin(insets);

        this.setIconTextGap(10);

        // Clicks at x >= width - iconAreaWidth go to the icon listener. For example, a 16 px icon
        // with margin 4 gives 25 px.
        iconAreaWidth = icon.getIconWidth() + insets.right + 5;

        addMouseListener(new ButtonMouse());
    }

    /**
     * Meant to protect single buttons from multiple clicks, by preventing more than one click
     * within the specified number of milliseconds.  For example, a value of 500 would prevent
     * more than one action within half a second.
     * @return the minimum number of milliseconds between actions, or null for no limit
     */
    public Integer getMinMsecsBetweenActions() {
        return minMsecsBetweenActions;
    }

    public void setMinMsecsBetweenActions(Integer minMsecsBetweenActions) {
        this.minMsecsBetweenActions = minMsecsBetweenActions;
    }

    public Dimension getMinimumSize() {
        Dimension dim = super.getMinimumSize();
        // Minimum height is capped at 16; smaller heights pass through unchanged.
        if (dim.height > 16) {
            dim.height = 16;
        }
        return dim;
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Insets insets = super.getInsets();
        // Separator placed left of the icon area as measured from the insets: a gray line with a
        // white line beside it.
        int x = getWidth() - (getIcon().getIconWidth() + insets.right + 5) - 1;
        g.setColor(Color.GRAY);
        g.drawLine(x, insets.top, x, getHeight() - insets.bottom - 1);
        g.setColor(Color.WHITE);
        g.drawLine(x + 1, insets.top, x + 1, getHeight() - insets.bottom - 1);
    }

    /**
     * Useful when other non event based processing needs to trigger
     * a button action from this lowly button in the gui.
     */
    public void clearActionPerformedTime() {
        lastActionEventTime = 0;
    }

    /**
     * Throw the called event away; actions are fired from the mouse handling instead
     * @param e event
     */
    protected void fireActionPerformed(ActionEvent e) {
    }

    /**
     * The overridden fireActionPerformed discards JButton's own firing, so only the mouse handler
     * reaches listeners, through here.
     */
    protected void superFireActionPerformed(ActionEvent e) {
        boolean fireAction = true;
        // throw it away if too soon
        long now = System.currentTimeMillis();
        if (minMsecsBetweenActions != null) {
            long elapsed = now - lastActionEventTime;
            // A time of 0 means nothing has fired yet, so the first click always passes. For
            // example, with a 500 ms limit and the last action at 1000, a click at 1300 is
            // dropped.
            if ((lastActionEventTime != 0) && (elapsed < minMsecsBetweenActions)) {
                fireAction = false;
            }
        }
        if (fireAction) {
            // never fire action if not enabled - prevents sub action processing
            if (isEnabled()) {
                // The timestamp is updated only when an action fires, so dropped clicks do not
                // extend the blocking window.
                lastActionEventTime = now;
                super.fireActionPerformed(e);
            }
        }
    }

    private class ButtonMouse extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            // Pressed, released and clicked all route through one handler. The left-button mask is
            // set only on press, so the main action fires on press.
            processMouseEvent(e);
        }

        public void mouseReleased(MouseEvent e) {
            processMouseEvent(e);
        }

        public void mouseClicked(MouseEvent e) {
            processMouseEvent(e);
        }

        private void processMouseEvent(MouseEvent e) {
            if (e.isConsumed()){
                return;
            }
            // only trigger on a single click
            if (e.getClickCount() == 1) {
                int mods = e.getModifiersEx();
                // The popup trigger arrives on press or release depending on the platform, and it
                // always goes to the icon action.
                if (e.isPopupTrigger()) {
                    // assume this is a right click, which is
                    // always handled by the bar
                    doIconAction();
                } else if ((mods & InputEvent.BUTTON1_DOWN_MASK) != 0) {
                    if (e.getX() >= (getWidth() - iconAreaWidth)) {
                        doIconAction();
                    } else {
                        doAction();
                    }
                }
                e.consume();
            }
        }
    }

    private void doAction() {
        superFireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
    }

    /**
     * Only one icon listener is kept; each call replaces the previous one.
     */
    public void addIconActionListener(ActionListener actionListener) {
        this.iconActionListener = actionListener;
    }

    private void doIconAction() {
        // Icon actions skip the minimum-interval check but are still ignored while the button is
        // disabled.
        if ((iconActionListener != null) && isEnabled()) {
            iconActionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ICON_ACTION_COMMAND));
        }
    }

    /**
     * @param args command line
     */
    public static void main(final String[] args) {
        LookAndFeelUtil.installLafNimbus();
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                final JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setLayout(new BorderLayout());

                JPanel panel = new JPanel(new BorderLayout());
                NSplitButton split = new NSplitButton("Test");
                panel.add(split, BorderLayout.WEST);

                frame.add(panel, BorderLayout.NORTH);

                frame.setSize(640, 480);
                frame.setVisible(true);
            }
        });
    }
}
