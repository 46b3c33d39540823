/*
 * Shows a brief pop effect over a Swing window by installing itself as the root pane's glass pane
 * for the length of an animation. showPop stores the point, moves the DropShadowThing there and
 * starts a 350 ms animator that drives its roundFactor property through PropertySetter. The
 * animator's begin installs the overlay and its end puts the previous glass pane back. showOverlay
 * must run before hideOverlay, since hideOverlay reads the glass pane and visibility that
 * showOverlay saved.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JRootPane;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyTimes;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

public class PopGlassPane extends JComponent
{
    private final Container     parentContainer;
    private Component           originalGlassPane;
    private boolean             glassPaneWasVisible = false;
    private final DropShadowThing shadowThang;

    private Point               location;

    private TimingTargetAdapter externalTimingTarget;

    /**
     * Returns the point last passed to showPop rather than this component's bounds, and is null
     * before the first showPop.
     */
    @Override
    public Point getLocation()
    {
        return location;
    }

    public int getDrawWidth()
    {
        return shadowThang.getDrawWidth();
    }

    /**
     * Starts hidden and transparent with no layout manager, so the single child is placed only by
     * the setLocation call in showPop.
     */
    public PopGlassPane(Container parentContainer)
    {
        this.parentContainer = parentContainer;
        setDoubleBuffered(true);
        setOpaque(false);
        setVisible(false);
        setLayout(null);
        shadowThang = new DropShadowThing(new SquareThing());
        shadowThang.setDrawWidth(20);
        add(shadowThang);
    }

    public Container getParentContainer()
    {
        return parentContainer;
    }

    public void showOverlay()
    {
        // The parent must be a JComponent inside a root pane, or the cast or the root pane lookup
        // fails.
        JComponent parentComp = (JComponent) parentContainer;
        JRootPane rootPane = parentComp.getRootPane();
        originalGlassPane = rootPane.getGlassPane();
        glassPaneWasVisible = originalGlassPane.isVisible();
        rootPane.setGlassPane(this);
        setVisible(true);
    }

    public void hideOverlay()
    {
        setVisible(false);
        JComponent parentComp = (JComponent) parentContainer;
        JRootPane rootPane = parentComp.getRootPane();
        rootPane.setGlassPane(originalGlassPane);
        // Restores the saved visibility and repaints only when the old glass pane was showing, so
        // a hidden one is left untouched.
        originalGlassPane.setVisible(glassPaneWasVisible);
        if (glassPaneWasVisible)
        {
            originalGlassPane.repaint();
        }
    }

    public void showPop(Point location)
    {
        this.location = location;
        shadowThang.setLocation(location);

        // roundFactor climbs to 0.3 by half time (175 ms of 350) and to 0.4 by fraction 0.8 (280
        // ms), then holds at 0.4 to the end.
        Float[] sizes = new Float[] { 0.0f, 0.3f, 0.4f, 0.4f, 0.4f };
        KeyValues<Float> keyValues = KeyValues.create(sizes);
        KeyTimes keyTimes = new KeyTimes(0f, 0.5f, 0.8f, 0.9f, 1.0f);
        KeyFrames keyFrames = new KeyFrames(keyValues, keyTimes);

        final Animator animator1 = PropertySetter.createAnimator(350, shadowThang, "roundFactor", keyFrames);
        animator1.setAcceleration(0.09f);
        animator1.setDeceleration(0.9f);
        animator1.addTarget(new TimingTargetAdapter()
        {
            @Override
            public void begin()
            {
                PopGlassPane.this.showOverlay();
                shadowThang.setRounded(true);
            }

            @Override
            public void end()
            {
                shadowThang.setRounded(false);
                PopGlassPane.this.hideOverlay();
            }
        });

        // Added when each animator is built, so a target registered later affects only later pops.
        animator1.addTarget(externalTimingTarget);
        animator1.start();
    }

    public void registerTimingTarget(TimingTargetAdapter timingTarget)
    {
        this.externalTimingTarget = timingTarget;
    }
}
