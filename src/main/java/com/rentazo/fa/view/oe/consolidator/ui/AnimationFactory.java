/*
 * Builds and runs Timing Framework animators that sweep an object's "alpha" property between two
 * key values, applied by PropertySetter through reflection. Two of the factories fade from 0 to 1
 * over 300 ms, and the third takes its own range and duration. Each factory returns an animator
 * that is not yet running, with its start direction set to forward. The two run helpers start an
 * animator or turn it around, and an animator that is already running restarts from its current
 * fraction.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.Animator.Direction;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

public class AnimationFactory
{
    public static final String ALPHA_PROPERTY = "alpha";

    public static final float ALPHA_MIN = 0f;

    public static final float ALPHA_MAX = 1f;

    public static final int ALPHA_DURATION = 300;

    /**
     * Typing the target as AlphaHandler ensures the setAlpha(float) that PropertySetter calls
     * exists.
     */
    public static Animator createAlphaAnimator( AlphaHandler alphaHandler )
    {
        Float[] alphaList = new Float[]
            { ALPHA_MIN, ALPHA_MAX };
        KeyValues<Float> keyValues = KeyValues.create( alphaList );
        KeyFrames keyFrames = new KeyFrames( keyValues );
        Animator animator = PropertySetter.createAnimator( ALPHA_DURATION,
            alphaHandler, ALPHA_PROPERTY, keyFrames );
        // Set even before any run, because doReverseAnimation reads the start direction when idle;
        // so reversing an animator that never ran starts at 1.
        animator.setStartDirection( Direction.FORWARD );
        return animator;

    }

    /**
     * Same 300 ms fade from 0 to 1 for any object, which must offer an alpha setter that
     * PropertySetter can find by reflection.
     */
    public static Animator createAlphaAnimator( Object obj )
    {
        Float[] alphaList = new Float[]
            { ALPHA_MIN, ALPHA_MAX };
        KeyValues<Float> keyValues = KeyValues.create( alphaList );
        KeyFrames keyFrames = new KeyFrames( keyValues );
        Animator animator = PropertySetter.createAnimator( ALPHA_DURATION,
            obj, ALPHA_PROPERTY, keyFrames );
        animator.setStartDirection( Direction.FORWARD );
        return animator;

    }

    /**
     * Example: a range of 0.2 to 0.8 with a duration of 500 gives a 500 ms sweep between those two
     * values instead of 0 to 1.
     */
    public static Animator createAlphaAnimator( AlphaHandler alphaHandler,
        float minAlpha, float maxAlpha, int duration )
    {
        Float[] alphaList = new Float[]
            { minAlpha, maxAlpha };
        KeyValues<Float> keyValues = KeyValues.create( alphaList );
        KeyFrames keyFrames = new KeyFrames( keyValues );
        Animator animator = PropertySetter.createAnimator( duration,
            alphaHandler, ALPHA_PROPERTY, keyFrames );
        animator.setStartDirection( Direction.FORWARD );
        return animator;

    }

    public static void doForwardAnimation( Animator animator )
    {
        // When running, the current fraction becomes the new start, so the value turns around
        // where it is; a reverse run caught at 0.4 continues forward from 0.4 to 1 instead of
        // jumping to 0.
        if( animator.isRunning() )
        {
            float f = animator.getTimingFraction();
            animator.stop();
            animator.setStartFraction( f );
        }
        else
        {
            animator.setStartFraction( 0f );
        }
        animator.setStartDirection( Direction.FORWARD );
        animator.start();
    }

    public static void doReverseAnimation( Animator animator )
    {
        if( animator.isRunning() )
        {
            float f = animator.getTimingFraction();
            animator.stop();
            animator.setStartFraction( f );
        }
        else
        {
            // Idle case: starts where the last run ended, 1 after a forward run and 0 after a
            // backward one, and runs backward to 0.
            animator.setStartFraction( animator.getStartDirection() == Direction.FORWARD ? 1.0f : 0f );
        }
        animator.setStartDirection( Direction.BACKWARD );
        animator.start();
    }
}
