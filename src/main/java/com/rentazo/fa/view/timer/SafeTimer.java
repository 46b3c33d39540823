package com.rentazo.fa.view.timer;

import com.google.common.annotations.Beta;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Timer wrapper. The purpose of the wrapper is to avoid adding/removing listeners on each timer restart.
 * <p>
 * More importantly, it guarantees that after {@link #stop()} is called no {@link ActionEvent} can be advertised which means once it has been stopped, any
 * event it has advertised but have not been consumed yet by event dispatching thread are undone.
 * <p>
 * Note: {@link SafeTimer} instances should be used for <b>short term for short time</b> only.
 */

@Beta
public abstract class SafeTimer
{
	/**
	 * Negative delays are clamped to 0, so -5 becomes 0. A null listener yields a timer whose
	 * start() does nothing; it runs only through startWith.
	 */
	public static final SafeTimer newTimer( final int delay, final ActionListener listener )
	{
		return listener == null
				? new SafeTimerEmpty( delay < 0 ? 0 : delay )
				: new SafeTimerRegular( delay < 0 ? 0 : delay, listener );
	}

	/**
	 * Same clamping as newTimer; the returned timer runs only after startWith.
	 */
	public static final SafeTimer emptyTimer( final int delay )
	{
		return new SafeTimerEmpty( delay < 0 ? 0 : delay );
	}

	/**
	 * Starts a timer (be certain listener was passed to {@link #newTimer(int, ActionListener)})
	 */
	public abstract void start();

	/**
	 * In case listener could not be passed to {@link #newTimer(int, ActionListener)} it can be passed here. Other listeners associated with the timer
	 * (if any) will be removed and the timer will be started.
	 */
	public abstract void startWith( final ActionListener listener );

	/**
	 * Stops timer. After this call no {@link ActionEvent} can be advertised which means once it has been stopped, any event it has advertised but have
	 * not been consumed yet by event dispatching thread are undone.
	 */
	public abstract void stop();

	/**
	 * Sets the counting mode to {@link javax.swing.Timer#setRepeats(boolean) repetitive}. Must be set before timer start
	 *
	 * @return the instance of itself
	 */
	public abstract SafeTimer repeats();

	/**
	 * Enables coalescing of multiple action events. See {@link javax.swing.Timer#setCoalesce(boolean)}.
	 *
	 * @return the instance of itself
	 */
	public abstract SafeTimer coalescing();

	/**
	 * No-op listener, so the wrapped javax.swing.Timer always has a non-null listener to call.
	 */
	static final class EmptyListener implements ActionListener
	{
		@Override
		public void actionPerformed( ActionEvent e )
		{

		}
	}
}
