/*
 * Runs a one-shot timeout on an inner Timer. schedule arms it, reset restarts the full wait, and
 * when it fires, cancelMyTask stops the inner timer and calls the listener's timeOut. The listener
 * is cast to FileContainer for logging, so it must be one.
 */
package com.rentazo.updater.redux;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeoutTimer extends Timer
{
	private Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Static, so a constructor that finds download.timeout (in seconds) sets it for all instances;
	 * for example, 30 gives 30000 ms.
	 */
	private static int WAIT_PERIOD_MS = 15000;
	private TimerTask timerTask;
	private Timer timer;
	private TimeoutListener listener;

	public TimeoutTimer(TimeoutListener listener)
	{
		super("Timeout Timer constructed");
		timer = new Timer("Timer: " + this.getClass().getSimpleName());
		this.listener = listener;
		Integer user_timeout = Integer.getInteger("download.timeout");

		if (user_timeout != null)
		{
			WAIT_PERIOD_MS = user_timeout * 1000;
		}
	}

	@Override
    public void cancel()
	{
		super.cancel();

		if (listener != null)
		{
			FileContainer container = (FileContainer) listener;
			log.debug("Cancelling timeout timer for " + container.getFileName());
			listener = null;
		}

		if (timerTask != null)
		{
			timerTask.cancel();
		}

		if (timer != null)
		{
			timer.cancel();
		}
	}

	public void schedule()
	{
		if (listener != null)
		{
			FileContainer container = (FileContainer) listener;
			log.debug("Scheduling a timeout of " + WAIT_PERIOD_MS + "ms on " + container.getFileName());

			timerTask = new TimerTask()
			{
				@Override
                public void run()
				{
					cancelMyTask();
				}
			};

			timer.schedule(timerTask, WAIT_PERIOD_MS);
		}
	}

	public void reset()
	{
		// schedule must have run first. After cancel or a fired timeout, the inner timer is
		// cancelled, and the schedule below throws IllegalStateException, which is caught and
		// logged.
		timerTask.cancel();

		timerTask = new TimerTask()
		{
			@Override
            public void run()
			{
				cancelMyTask();
			}
		};

		try
		{
			timer.schedule(timerTask, WAIT_PERIOD_MS);
		}
		catch (Exception ex)
		{
			log.debug("reset timeout timer exception");
			ex.printStackTrace();
		}
	}

	public void cancelMyTask()
	{
		timerTask.cancel();
		timer.cancel();
		// Reads the listener once, so a concurrent cancel that nulls the field doesn't affect this
		// call.
		TimeoutListener current = listener;
		if (current == null)
		{
			return;
		}
		FileContainer container = (FileContainer) current;
		log.debug("Waited for " + WAIT_PERIOD_MS + "ms and nothing has happened, timing out on " + container.getFileName());
		current.timeOut();
	}
}
