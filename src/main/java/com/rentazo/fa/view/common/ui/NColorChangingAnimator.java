/*
 * Animates a Swing component's foreground colour with a Timing Framework Animator whose
 * PropertySetter calls this object's public setBlend or setAlpha on each frame. The pulse
 * constructor swings a blend factor between 0 and 1 endlessly to move between two colours, while
 * the fade constructor drives the alpha of a single colour from 1 to 0 once, after an optional
 * delay. startEffect and stopEffect control the running animator and any pending delay timer, and
 * dispose stops both and drops all references so later calls do nothing.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * This Animator class can be used to manipulate a swing components foreground color.
 * The animator supports a number of different "effects", like "pulse", "fade", etc.
 *
 */
public class NColorChangingAnimator
{
	public enum Effect
	{
		PULSE,
		FADE
	}
	
    private Effect effect = Effect.PULSE;
	private JComponent component = null;				// JPanel, JLabel or JTextField whose foreground color will change
	private Animator animator;
	private float blend = 0.0f;							// interpolation factor for foreground color
	private float alpha = 1.0f;							// value used for fade effect 
	private int duration = 1000;						// pulsing duration or fading duration in ms
	private int fadeStartDelay = 2000;					// this is used to delay the start of the fade
	private Timer fadeStartTimer = null;
	private Color initialColor;
	private Color finalColor;
	
	/**
	 * In pulse mode the duration covers one sweep of blend between 0 and 1; because cycles
	 * reverse, a full there-and-back pulse takes twice as long.
	 */
	public NColorChangingAnimator( JComponent component, Color initialColor, Color finalColor, int pulsingDuration)
	{
		this.component = component;
		this.initialColor = initialColor;
		this.finalColor = finalColor;
		this.effect = Effect.PULSE;
		this.duration = pulsingDuration;
		this.animator = createPulseAnimator();
	}

	/**
	 * In fade mode both colours are the same, so only the alpha of initialColor changes.
	 */
	public NColorChangingAnimator( JComponent component, Color initialColor, int fadeDelay, int fadeDuration)
	{
		this.component = component;
		this.initialColor = initialColor;
		this.finalColor = initialColor;
		this.effect = Effect.FADE;
		this.fadeStartDelay = fadeDelay;
		this.duration = fadeDuration;
		this.animator = createFadeAnimator();
	}

	public void dispose()
	{
		stopEffect();
		component = null;
		animator = null;
		initialColor = null;
		finalColor = null;
		fadeStartTimer = null;
	}
	
	public void startEffect()
	{
		// Does nothing if the animator is already running or was cleared by dispose.
		if( animator != null && !animator.isRunning() )
		{
			if( effect == Effect.PULSE )
			{
				animator.setStartDirection( Animator.Direction.FORWARD );
				animator.setStartFraction( 0.0f );
				animator.start();
			}	
			else if( effect == Effect.FADE )
			{
				// The animator is known not to be running here, so this call mainly cancels a
				// delay timer from an earlier start, and resetting alpha shows the colour fully
				// opaque during the wait.
				stopEffect();
				setAlpha(1.0f);
				animator.setStartDirection( Animator.Direction.FORWARD );
				animator.setStartFraction( 0.0f );
				if( fadeStartDelay > 0)
				{
					Timer timer = new Timer( fadeStartDelay, new ActionListener() 
					{
					    @Override
					    public void actionPerformed(ActionEvent e) 
					    {
							// Guards against dispose having cleared the animator before the
							// delayed start fires.
							if(animator != null )
							{
								animator.start();
							}
					    }
					} );
					
					// One-shot timer: the fade begins once after fadeStartDelay milliseconds.
					timer.setRepeats(false);
					fadeStartTimer = timer;
					timer.start();
				}
				else
				{
					animator.start();
				}
			}	
		}
	}

	public void stopEffect()
	{
		if( animator != null && animator.isRunning() )
		{
			animator.stop();
		}
		if (fadeStartTimer != null)
		{
			fadeStartTimer.stop();
		}
	}

	/**
	 * The initial color represents the color the pulsing animation starts with
	 *
	 * @param initialColor
	 */
	public void setInitialColor(Color initialColor)
	{
		this.initialColor = initialColor;
	}

	/**
	 * The final color represents the color the pulsing animation ends with
	 *
	 * @param finalColor
	 */
	public void setFinalColor(Color finalColor)
	{
		this.finalColor = finalColor;
	}

	
	private Animator createPulseAnimator()
	{
		//---------------------------------------------------------------------------------
		// create blend animator
		//---------------------------------------------------------------------------------
		Float[] blendList = { 0.0f, 1.0f };
		KeyValues<Float> keyValues = KeyValues.create( blendList );
		KeyFrames keyFrames = new KeyFrames( keyValues );
		// PropertySetter finds setBlend through the name "blend", so that setter must stay public
		// and keep its name; REVERSE with INFINITE repeats runs 0 to 1, then 1 to 0, without end,
		// easing in and out over the first and last 30% of each cycle.
		Animator animator = PropertySetter.createAnimator( duration, this, "blend", keyFrames );
		animator.setRepeatBehavior( Animator.RepeatBehavior.REVERSE );
		animator.setRepeatCount( Animator.INFINITE );
		animator.setStartDirection( Animator.Direction.FORWARD );
		animator.setAcceleration( 0.3f ); animator.setDeceleration( 0.3f );
		return animator;
	}

	private Animator createFadeAnimator()
	{
		//---------------------------------------------------------------------------------
		// create alpha animator
		//---------------------------------------------------------------------------------
		Float[] alphaList = { 1.0f, 0.0f };
		KeyValues<Float> keyValues = KeyValues.create( alphaList );
		KeyFrames keyFrames = new KeyFrames( keyValues );
		// With no repeat settings the fade runs one linear cycle from alpha 1 to 0 and stops.
		Animator animator = PropertySetter.createAnimator( duration, this, "alpha", keyFrames );
		animator.setStartDirection( Animator.Direction.FORWARD );
		animator.setAcceleration( 0.0f ); animator.setDeceleration( 0.0f );
		return animator;
	}


	public void setAlpha( float alpha )
	{
		this.alpha = alpha;
		// The alpha is scaled to 0 to 255 and truncated, e.g. 0.5 gives 127.
		Color color = GraphicUtil.setAlpha(this.initialColor, (int)(alpha * 255.0f) );
		component.setForeground( color);
	}

	public void setBlend( float blend )
	{
		this.blend = blend;
		// The blend factor picks a point between the two colours, with finalColor passed first to
		// GraphicUtil.interpolate.
		Color color = GraphicUtil.interpolate(this.finalColor, this.initialColor, blend);
		component.setForeground( color);
	}
}
