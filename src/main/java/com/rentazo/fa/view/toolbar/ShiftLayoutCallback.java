package com.rentazo.fa.view.toolbar;

import java.awt.Rectangle;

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

/**
 * <code>ShiftLayoutCallback</code> is a <code>LayoutCallback</code> that positions the shifting component according to
 * the progress of its shift animation.
 * <p>
 * Additional timing targets can be attached to the animator through <code>addTimingTarget()</code>, which allows other
 * parts of an animation to run simultaneously. The <code>Animator</code> is created in the constructor.
 * 
 */
public class ShiftLayoutCallback extends LayoutCallback implements ShiftAnimator
{
  /**
   * Bounds of the value the animator sweeps; getPosition scales the full travel by it, so 0 is the
   * start location and 1 is the full offset.
   */
  public static final float SHIFT_MIN = 0.0f;
  public static final float SHIFT_MAX = 1.0f;
  /**
   * Duration in milliseconds, passed straight to PropertySetter.createAnimator.
   */
  public static final int SHIFT_DURATION = 150;
  // Tells the property setter to increment via setShiftMultiplier set method.
  private static final String SHIFT_PROPERTY = "shiftMultiplier";

  // Parameters for shift animation.
  private final int endHeight;
  private final int endWidth;
  /**
   * All locations and deltas are snapshotted once in the constructor; moving either component
   * afterwards does not change the animation path.
   */
  private final int maxDeltaX;
  private final int startLocX;
  private final int maxDeltaY;
  private final int startLocY;
  private final JComponent draggingComp;
  private final JComponent shiftingComp;
  /**
   * Starts at SHIFT_MIN, so before any animation getPosition returns the shifting component's
   * original location. The animator writes it by reflection through setShiftMultiplier (named by
   * SHIFT_PROPERTY), and every write revalidates parentContainer so MigLayout asks getPosition
   * again.
   */
  private float shiftMultiplier = SHIFT_MIN;
  private final Animator animator;
  // This is the component that will be revalidated during animation.
  private final JPanel parentContainer;

  /**
   * The most recently added timing target. Accessible via getTimingTarget() for testing purposes.
   */
  private TimingTargetAdapter timingTarget;

  /**
   * The standard singular constructor for this object.
   * 
   * @param parentContainer the revalidated panel during animation
   * @param draggingComponent the component to be moved
   * @param shiftingComponent the shifting blocker that is not moving
   */
  public ShiftLayoutCallback( final JPanel parentContainer,
      final JComponent draggingComponent,
      final JComponent shiftingComponent )
  {
    // Get reference to the current drag component and shift component.
    this.parentContainer = parentContainer;
    draggingComp = draggingComponent;
    shiftingComp = shiftingComponent;

    //
    // Compute travel coordinates of the animation.
    //

    // Calculate the travel vector magnitude and the direction.
    startLocX = shiftingComp.getLocation().x;
    startLocY = shiftingComp.getLocation().y;

    // Calculate the size and the direction of the X axis travel.
    final int dragLocX = draggingComp.getLocation().x;
    // The sign points the travel toward the dragging component. Example: dragging width 40 at
    // x=100 and shifting at x=140 give maxDeltaX=-40, a move left. Equal x values give +width.
    final int shiftLocX = shiftingComp.getLocation().x;

    // Travel one dragging component width, towards the dragging component's side.
    maxDeltaX = draggingComp.getSize().width * ( shiftLocX > dragLocX ? -1 : 1 );

    // Calculate the size of the Y axis travel.
    maxDeltaY = draggingComp.getLocation().y - shiftingComp.getLocation().y;

    // Max the width and height of the component we need to consistently fade from one component to the next.
    endWidth = draggingComp.getPreferredSize().width;
    // The shifting component is laid out at the dragging component's preferred size for the whole
    // animation, not only at the end.
    endHeight = draggingComp.getPreferredSize().height;

    // Create the animation objects.
    animator = createShiftAnimator( this );
  }

  /**
   * 
   * @return true means we are currently transitioning (animating) - false means we can start another transition
   */
  public boolean isAnimating()
  {
    if ( animator != null )
    {
      return animator.isRunning();
    }

    return false;
  }

  /**
   * Stops the animator if it's currently running. Be VERY careful calling this, it will cause a weird jump in animation.
   * It causes the animator to immediately jump to its ending state.
   */
  public void stopAnimator()
  {
    if ( animator != null && animator.isRunning() )
    {
      animator.stop();
    }
  }

  /**
   * Update a component location
   */
  @Override
  public UnitValue[] getPosition( final ComponentWrapper comp )
  {
    // Return computed shift location.
    if ( comp.getComponent().equals( shiftingComp ) )
    {
      // Example: multiplier 0.5, maxDeltaX -41, startLocX 140 gives dx -20.5, and the int cast
      // truncates 119.5 to 119.
      final float dx = shiftMultiplier * maxDeltaX;
      final int newLocX = (int) ( startLocX + dx );
      final float dy = shiftMultiplier * maxDeltaY;
      final int newLocY = (int) ( startLocY + dy );
      // Order is x, y, right edge, bottom edge. A null return for other components leaves their
      // normal layout untouched.
      return new UnitValue[] {
          new UnitValue( newLocX ),
          new UnitValue( newLocY ),
          new UnitValue( newLocX + endWidth ),
          new UnitValue( newLocY + endHeight ) };
    }

    // Return null for all other components.
    return null;
  }

  /**
   * Getter for the current animation's progress. Used by an <code>Animator</code> object to determine the current
   * animation state. Range between 0-1.
   * 
   * @return shiftMultiplier current animation progress
   */
  @Override
  public float getShiftMultiplier()
  {
    return shiftMultiplier;
  }

  /**
   * Setter for the current animation's progress. Used by an <code>Animator</code> object to increment the animation
   * state. Range between 0-1.
   * 
   * @param shiftMultiplier current animation progress
   */
  @Override
  public void setShiftMultiplier( final float shiftMultiplier )
  {
    // Set the class data.
    this.shiftMultiplier = shiftMultiplier;

    // Update the layout.
    parentContainer.revalidate();
  }

  /**
   * This method creates the animation object.
   */
  public static Animator createShiftAnimator( final ShiftAnimator target )
  {
    // The values to be iterated over.
    final Float[] shiftList = {
        SHIFT_MIN, SHIFT_MAX
    };

    // The values for the animator
    final KeyValues<Float> keyValues = KeyValues.create( shiftList );

    // The animator keyframes
    final KeyFrames keyFrames = new KeyFrames( keyValues );

    // The animator
    final Animator animator = PropertySetter.createAnimator(
        SHIFT_DURATION, // 150ms
        target, // Target whose property is to be changed
        SHIFT_PROPERTY, // The property to be changed
        keyFrames );

    // Default the direction.
    animator.setStartDirection( Animator.Direction.FORWARD );
    // The returned animator is not started. The target must expose public get/setShiftMultiplier
    // for PropertySetter to drive it.
    return animator;
  }

  /**
   * Starts the final shift animation forward.
   */
  public void doForwardAnimation()
  {
    // Get the starting fraction for the animation.
    // A running animation is interrupted and resumed from its current state instead of being restarted.
    if ( animator.isRunning() ) // True if the animation was initiated AND the animation hasn't completed yet
    {
      // We must grab the animation state and reset the starter fraction to it, since was are stopping something in the
      // middle of its animation.
      final float f = animator.getTimingFraction();
      // stop() has to come first: the timing framework rejects setStartFraction and
      // setStartDirection on a running Animator.
      animator.stop();
      animator.setStartFraction( f );
    }
    else
    {
      // No animation is running, start from the beginning facing forwards.
      animator.setStartFraction( SHIFT_MIN );
    }

    // Go forward
    animator.setStartDirection( Animator.Direction.FORWARD );
    // Continues forward from the captured fraction, or from 0 when idle.
    animator.start();
  }

  /**
   * Starts the final shift animation in reverse.
   */
  public void doReverseAnimation()
  {
    // Get the starting fraction for the animation.
    // A running animation is interrupted and resumed from its current state instead of being restarted.
    if ( animator.isRunning() ) // True if animation was initiated AND the animation has not completed
    {
      // We must grab the animation state and reset the starter fraction to it, since we are stopping something in the
      // middle of its animation.
      final float f = animator.getTimingFraction();
      // Stop before changing the fraction and direction, for the same reason as in
      // doForwardAnimation.
      animator.stop();
      animator.setStartFraction( f );
    }
    else
    {
      // No animation is running, start from the complement of the last start fraction facing backwards.
      animator.setStartFraction( SHIFT_MAX - animator.getStartFraction() );
    }

    // Go reverse
    animator.setStartDirection( Animator.Direction.BACKWARD );
    // When idle, a last start fraction of 0 (a full forward run) gives 1 - 0 = 1, so the reverse
    // begins at the fully shifted end.
    animator.start();
  }

  /**
   * Add a timing target to the <code>ShiftLayoutCallback</code>.
   */
  public void addTimingTarget( final TimingTargetAdapter shiftTimingTarget )
  {
    // Save the reference
    timingTarget = shiftTimingTarget;
    // Only the latest target is remembered for getTimingTarget; earlier ones stay attached to the
    // animator.
    animator.addTarget( shiftTimingTarget );
  }

  /**
   * Removes a timing target from the <code>ShiftLayoutCallback</code>.
   */
  public void removeTimingTarget( final TimingTargetAdapter shiftTimingTarget )
  {
    timingTarget = null;
    // Clears the remembered reference even if a different target than the latest one is passed.
    animator.removeTarget( shiftTimingTarget );
  }

  /**
   * For testing mostly - you can get a reference to the timing target to make sure our listeners are working.
   */
  public TimingTargetAdapter getTimingTarget()
  {
    return timingTarget;
  }

  /**
   * Check the animator's direction of movement.
   * 
   * @return true if the animator's travel direction is forward.
   */
  public boolean isForward()
  {
    // Reports the last requested direction, whether or not an animation is running.
    return animator.getStartDirection() == Animator.Direction.FORWARD;
  }

  /**
   * @return the calculated end bounds of a shift animation (independent of whether or not an animation is taking place
   *         at the moment, calling this method returns the same result)
   */
  public Rectangle getCalculatedDestinationBounds()
  {
    int locX = 0;

    // Remember that our moving component is going to be size one of the shiftingComponent at the end of the animation.
    if ( maxDeltaX > 1 ) // Left justify
    {
      // A positive delta means the shifting component moves right, so its left edge stays put.
      // These reads use live locations, not the constructor snapshot.
      locX = shiftingComp.getLocation().x;
    }
    else
    // Right justify
    {
      // Right edges are aligned. Example: shifting x=140 and width 60 with dragging width 40 give
      // locX=160.
      locX = ( shiftingComp.getLocation().x + shiftingComp.getWidth() ) - draggingComp.getWidth();
    }

    // Align vertically with the shift component.
    final int locY = shiftingComp.getLocation().y;

    // Return the calculated result.
    return new Rectangle( locX, locY, endWidth, endHeight );
  }
}
