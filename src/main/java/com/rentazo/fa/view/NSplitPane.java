package com.rentazo.fa.view;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JSplitPane;

/**
 * Split pane that hides its right component when the divider reaches either edge and can apply an
 * initial divider location once it has a size.
 */
public class NSplitPane extends JSplitPane {
    private double initialDividerLocationPercent;
    private int initialDividerLocation;
    private int initialDividerLocationBottom;

    public NSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent) {
        super(newOrientation, newLeftComponent, newRightComponent);
    }

    /**
     * Hides the right component when the divider is moved to either edge and
     * shows it otherwise. Does nothing if there is no right component.
     * @param location The new divider location in pixels.
     */
    public void setDividerLocation(int location) {
        Component rightComp = getRightComponent();
        if(rightComp != null)
        {
            Insets insets = getInsets();
            int orientation = getOrientation();

            if (orientation == JSplitPane.VERTICAL_SPLIT)
            {
                // Room the divider can travel. With height 400, no insets and a 5-pixel divider
                // this is 395, so 395 or more hides the bottom component and 200 shows it.
                int maxHeight = getHeight() - insets.top - insets.bottom
                        - getDividerSize();
                // A non-positive maximum means the pane has no size yet; then any positive
                // location shows the component.
                if ((location < maxHeight || maxHeight <= 0) && location > 0)
                {
                    rightComp.setVisible(true);
                }
                else
                {
                    rightComp.setVisible(false);
                }
            }
            else
            {
                int maxWidth = getWidth() - insets.left - insets.right
                        - getDividerSize();
                if ((location < maxWidth || maxWidth <= 0) && location > 0)
                {
                    rightComp.setVisible(true);
                }
                else
                {
                    rightComp.setVisible(false);
                }
            }
            // Visibility is set before the divider moves.
            super.setDividerLocation(location);
        }
    }

    /**
     * Sets the divider location without the visibility handling of setDividerLocation.
     * @param location The new divider location in pixels.
     */
    public void setSuperDividerLocation(int location) {
        super.setDividerLocation(location);
    }

    /**
     * Stores a divider location that is applied on the next paint.
     * @param location The location in % from 0 to 1.
     */
    public void setInitialDividerLocation(double location) {
        initialDividerLocationPercent = location;
    }

    /**
     * Stores a divider location that is applied on the next paint.
     * @param location The location in pixels from the top of the panel
     */
    public void setInitialDividerLocation(int location) {
        initialDividerLocation = location;
    }

    /**
     * Stores a divider location that is applied on the next paint.
     * @param location The location in pixels from the bottom of the panel.
     */
    public void setInitialDividerLocationBottom(int location) {
        initialDividerLocationBottom = location;
    }

    /**
     * Paints this JSplitPane and its subcomponents. Also sets the divider location if
     * it hasn't already been set.
     * @param g Graphics object with which to paint with.
     *
     */
    public void paint(Graphics g) {
        // Zero means unset, so an initial location of exactly 0 or 0.0 can never be requested.
        if (initialDividerLocationPercent != 0)
        {
            // Deferred to paint because the proportional setter computes pixels from the current
            // size; it routes through the int override, so the visibility handling applies too.
            this.setDividerLocation(initialDividerLocationPercent);
            initialDividerLocationPercent = 0;
        }
        // The bottom offset wins over the top offset and clears both. Height 500, divider 5 and
        // bottom 100 give a location of 395.
        if (initialDividerLocationBottom != 0)
        {
            // Uses the height whatever the orientation.
            int myHeight = getHeight();
            myHeight -= getDividerSize();
            int newDividerLocation = myHeight - initialDividerLocationBottom;
            this.setDividerLocation(newDividerLocation);
            initialDividerLocationBottom = 0;
            initialDividerLocation = 0;
        }
        else if (initialDividerLocation != 0)
        {
            setDividerLocation(initialDividerLocation);
            initialDividerLocation = 0;
        }
        super.paint(g);
    }
}
