package com.rentazo.fa.view.toolbar;

/**
 * Instances of this class are used as targets to an <code>Animator</code> class to do shift animations.
 * 
 */
public interface ShiftAnimator
{
  /**
   * Getter for the current animation's progress. Used by an <code>Animator</code> object to determine the current
   * animation state. Range between 0-1.
   * 
   * @return shiftMultiplier current animation progress
   */
  public float getShiftMultiplier();

  /**
   * Setter for the current animation's progress. Used by an <code>Animator</code> object to increment the animation
   * state. Range between 0-1.
   * 
   * @param shiftMultiplier current animation progress
   */
  public void setShiftMultiplier( float shiftMultiplier );
}
