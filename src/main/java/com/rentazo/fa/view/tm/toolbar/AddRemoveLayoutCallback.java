/*
 * Shifts a set of components under MigLayout from their current spots toward a target offset while
 * a 0-to-1 multiplier is animated. The constructor records each shifting component's start point
 * and full delta. Horizontally the delta is the dragged component's width, positive when adding
 * and negative when removing; vertically it is the gap to the dragged component's row. An Animator
 * built by createShiftAnimator sets shiftMultiplier over 150 ms, and each set revalidates the
 * parent container. MigLayout then calls getPosition, which interpolates the bounds of every
 * recorded component.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.collect.Maps;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.fa.view.toolbar.ShiftAnimator;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

public class AddRemoveLayoutCallback extends LayoutCallback implements ShiftAnimator
{
    public static final float SHIFT_MIN = 0.0f;
    public static final float SHIFT_MAX = 1.0f;

    public static final int SHIFT_DURATION = 150;

    private static final String SHIFT_PROPERTY = "shiftMultiplier";

    private final JComponent draggingComp;

    /**
     * One entry per shifting component, filled once in the constructor; components not in it are
     * left to MigLayout.
     */
    private final Map<JComponent, ShiftData> shiftMap = Maps.newHashMap();

    /**
     * Fraction of each maxDelta currently applied: 0 is the start layout, 1 the fully shifted one.
     */
    private float shiftMultiplier = 0.0f;

    private final Animator animator;
    private final JPanel parentContainer;
    private TimingTargetAdapter timingTarget;

    /**
     * Values are copied as ints at construction, so later moves or resizes of the components are
     * not reflected.
     */
    class ShiftData
    {
        int dragLocX;
        int dragWidth;
        int dragHeight;
        int startLocX;
        int startLocY;
        int maxDeltaX;
        int maxDeltaY;
    }

    public AddRemoveLayoutCallback(boolean isAdd, JPanel parentContainer, JComponent draggingComponent,
                                   List<JComponent>shiftingComps)
    {
        this.parentContainer = parentContainer;
        draggingComp = draggingComponent;
        int dragLocX = draggingComp.getLocation().x;
        int dragWidth = draggingComp.getPreferredSize().width;
        int dragHeight = draggingComp.getPreferredSize().height;

        for (JComponent comp : shiftingComps)
        {
            int startLocX = comp.getLocation().x;
            int startLocY = comp.getLocation().y;

            // Example: a dragged width of 80 gives +80 when adding and -80 when removing.
            int maxDeltaX = draggingComp.getSize().width * (isAdd ? 1 : -1);
            // At multiplier 1 this brings the component onto the dragged component's row.
            int maxDeltaY = draggingComp.getLocation().y - comp.getLocation().y;

            ShiftData shiftData = new ShiftData();
            shiftData.dragLocX = dragLocX;
            shiftData.dragWidth = dragWidth;
            shiftData.dragHeight = dragHeight;

            shiftData.startLocX = startLocX;
            shiftData.startLocY = startLocY;
            shiftData.maxDeltaX = maxDeltaX;
            shiftData.maxDeltaY = maxDeltaY;

            shiftMap.put(comp, shiftData);
        }

        // Passing this means the animator drives setShiftMultiplier on this instance.
        animator = createShiftAnimator(this);
    }

    public boolean isAnimating()
    {
        if (animator != null)
        {
            return animator.isRunning();
        }

        return false;
    }

    public void stopAnimator()
    {
        if (animator != null && animator.isRunning())
        {
            animator.stop();
        }
    }

    @Override
    public UnitValue[] getPosition(ComponentWrapper c)
    {
        ShiftData data = shiftMap.get(c.getComponent());
        if (data == null)
        {
            return null;
        }

        // Example: startLocX 100, maxDeltaX 80 and multiplier 0.5 give x 140; the float sum is
        // truncated to int.
        float dx = shiftMultiplier * data.maxDeltaX;
        int newLocX = (int) (data.startLocX + dx);

        float dy = shiftMultiplier * data.maxDeltaY;
        int newLocY = (int) (data.startLocY + dy);

        // Bounds are x, y, x2, y2; the far edges use the dragged component's preferred size, not
        // the shifted component's own.
        return new UnitValue[]{new UnitValue(newLocX), new UnitValue(newLocY), new UnitValue(newLocX + data.dragWidth),
                new UnitValue(newLocY + data.dragHeight)};
    }

    @Override
    public float getShiftMultiplier()
    {
        return shiftMultiplier;
    }

    @Override
    public void setShiftMultiplier(float shiftMultiplier)
    {
        this.shiftMultiplier = shiftMultiplier;
        // Revalidating makes MigLayout lay out again and call getPosition with the new multiplier.
        parentContainer.revalidate();
    }

    public static Animator createShiftAnimator(ShiftAnimator target)
    {
        Float shiftList[] = {SHIFT_MIN, SHIFT_MAX};
        KeyValues<Float> keyValues = KeyValues.create(shiftList);
        KeyFrames keyFrames = new KeyFrames(keyValues);

        // PropertySetter reaches the multiplier through this property name, which matches
        // getShiftMultiplier and setShiftMultiplier.
        Animator animator = PropertySetter.createAnimator(SHIFT_DURATION, target, AddRemoveLayoutCallback.SHIFT_PROPERTY,
                keyFrames);
        animator.setStartDirection(Animator.Direction.FORWARD);

        return animator;
    }

    public void doForwardAnimation()
    {
        // Restarting from the current fraction avoids a jump when a run is already under way; stop
        // comes before setStartFraction because the animator rejects that change while running.
        if (animator.isRunning())
        {
            float fraction = animator.getTimingFraction();
            animator.stop();
            animator.setStartFraction(fraction);
        }
        else
        {
            animator.setStartFraction(0.0f);
        }

        animator.setStartDirection(Animator.Direction.FORWARD);
        animator.start();
    }

    public void doReverseAnimation()
    {
        AnimationFactory.doReverseAnimation(animator);
    }

    public void addTimingTarget(TimingTargetAdapter shiftTimingTarget)
    {
        timingTarget = shiftTimingTarget;
        animator.addTarget(shiftTimingTarget);
    }

    public void removeTimingTarget(TimingTargetAdapter shiftTimingTarget)
    {
        // Clears the field whatever target is passed in.
        timingTarget = null;
        animator.removeTarget(shiftTimingTarget);
    }

    public TimingTargetAdapter getTimingTarget()
    {
        return timingTarget;
    }

    public boolean isForward()
    {
        return animator.getStartDirection() == Animator.Direction.FORWARD;
    }
}
