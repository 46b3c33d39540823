package com.rentazo.fa.view.timer;

import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Timer wrapper. The purpose of the wrapper is to avoid adding/removing listeners on timer restart.
 *
 * More importantly, it guarantees that after {@link #stop()} is called no {@link java.awt.event.ActionEvent} can be advertised which means once it has been stopped, any
 * event it has advertised but have not been consumed yet by event dispatching thread are undone.
 * <p>
 * Note: {@link SafeTimer} instances should be used for <b>short term for short time</b> only.
 */
final class SafeTimerEmpty extends SafeTimer
{
	private final Timer timer;

	SafeTimerEmpty( final int delay )
	{
		// Starts one-shot and non-coalescing; repeats() and coalescing() switch these on and only
		// ever turn them on.
		this.timer = new Timer( delay, new SafeTimer.EmptyListener() );
		timer.setRepeats( false );
		timer.setCoalesce( false );
	}

	/**
	 * Does nothing, because no real listener is bound yet; startWith is the only way to run this
	 * timer.
	 */
	@Override
	public void start()
	{
	}

	@Override
	public void startWith( final ActionListener listener )
	{
		// Stops the timer and drops every listener first, so after each startWith exactly one
		// listener is attached.
		resetTimer();

		// A null listener is replaced by a no-op one.
		timer.addActionListener( listener == null ? new EmptyListener() : listener );
		timer.start();
	}

	@Override
	public void stop()
	{
		timer.stop();
	}

	@Override
	public SafeTimer repeats()
	{
		timer.setRepeats( true );
		return this;
	}

	@Override
	public SafeTimer coalescing()
	{
		timer.setCoalesce( true );
		return this;
	}

	private void resetTimer()
	{
		if( timer.isRunning() )
		{
			timer.stop();
		}

		for( final ActionListener listener : timer.getActionListeners() )
		{
			timer.removeActionListener( listener );
		}
	}
}
