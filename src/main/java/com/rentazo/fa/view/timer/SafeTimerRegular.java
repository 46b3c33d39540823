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
final class SafeTimerRegular extends SafeTimer
{
	private final Timer timer;
	private final ActionListener listener;

	SafeTimerRegular( final int delay, final ActionListener listener )
	{
		// The constructor listener stays bound for the timer's whole life, because resetTimer
		// never removes it.
		this.timer = new Timer( delay, listener );
		this.listener = listener;
		timer.setRepeats( false );
		timer.setCoalesce( false );
	}

	@Override
	public void start()
	{
		// A running timer is stopped first, so start() also restarts the full delay.
		resetTimer();
		timer.start();
	}

	@Override
	public void startWith( final ActionListener listener )
	{
		resetTimer();

		timer.addActionListener( listener );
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

		// Drops every listener except the constructor one, compared by identity.
		if( timer.getActionListeners().length > 0 )
		{
			for( final ActionListener listener : timer.getActionListeners() )
			{
				if( this.listener != listener )
				{
					timer.removeActionListener( listener );
				}
			}
		}
	}
}
