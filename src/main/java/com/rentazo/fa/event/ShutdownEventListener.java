/*
 * Each call to setupShutdownTime schedules one automatic shutdown. It reads the master user's
 * shutdown record, works out the next matching moment, and puts a warning task and a quit task on
 * one daemon Timer. The Timer is static shared state, so the method is synchronized, and each call
 * cancels the previous Timer before it schedules anything. With no master user or no record, the
 * defaults give a daily shutdown at midnight.
 */
package com.rentazo.fa.event;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shuts the program down automatically at the time the user set in the scheduler preferences (the
 * "ShutdownSettings" record: ShutdownTime hour, ShutdownTimeMinute, ShutdownDaily, and for a weekly
 * shutdown ShutdownDay). The user is warned a few minutes before; at the time a QuitEvent that asks
 * nothing is posted.
 */
public final class ShutdownEventListener
{

    private static final String SHUTDOWN_SETTINGS = "ShutdownSettings";
    /**
     * Sets the warning lead time: with a shutdown at 17:00, the warning task is scheduled for
     * 16:57.
     */
    private static final int WARNING_MINUTES = 3;
    /** The day names the preferences store, in Calendar order from Sunday. */
    private static final String[] DAY_KEYS = {"LPF_AutoShutdown_SUNDAY", "LPF_AutoShutdown_MONDAY",
            "LPF_AutoShutdown_TUESDAY", "LPF_AutoShutdown_WEDNESDAY", "LPF_AutoShutdown_THUSDAY",
            "LPF_AutoShutdown_FRIDAY", "LPF_AutoShutdown_SATURDAY"};

    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Every call shares this Timer, and the method's lock guards it. It runs on a daemon thread,
     * so a pending shutdown does not by itself keep the JVM alive.
     */
    private static Timer timer;

    private ShutdownEventListener()
    {
    }

    /**
     * Reads the shutdown settings again and (re)schedules the warning and the shutdown.
     */
    public static synchronized void setupShutdownTime()
    {
        // Cancelling drops the previous schedule's pending tasks, so only the new warning and
        // shutdown remain.
        if (timer != null)
        {
            timer.cancel();
        }
        // A cancelled Timer cannot take new tasks, so a fresh one is needed on every call.
        timer = new Timer("AutoShutdown", true);

        boolean daily = true;
        int hour = 0;
        int minute = 0;
        // The default is the localized Sunday name, the same form in which getDayOfWeek compares
        // the stored day.
        String day = theStringBundle.getString(DAY_KEYS[0]);
        SettingsData settings = getShutdownSettings();
        if (settings != null)
        {
            daily = settings.getBoolean("ShutdownDaily", true);
            // Clamping keeps a bad stored hour such as 25 at 23, rather than letting the Calendar
            // roll into the next day.
            hour = Math.max(0, Math.min(23, settings.getInt("ShutdownTime", 0)));
            minute = Math.max(0, Math.min(59, settings.getInt("ShutdownTimeMinute", 0)));
            day = settings.get("ShutdownDay", day);
        }

        Calendar shutdown = Calendar.getInstance();
        shutdown.set(Calendar.HOUR_OF_DAY, hour);
        shutdown.set(Calendar.MINUTE, minute);
        shutdown.set(Calendar.SECOND, 0);
        shutdown.set(Calendar.MILLISECOND, 0);
        if (daily)
        {
            // A time that is now or already past moves to tomorrow. At 18:30 with a 17:00 setting,
            // the shutdown lands on the next day's 17:00.
            if (!shutdown.after(Calendar.getInstance()))
            {
                shutdown.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        else
        {
            // Setting the weekday stays within the current calendar week, so the result may
            // already be past. The check below then moves it one week ahead.
            shutdown.set(Calendar.DAY_OF_WEEK, getDayOfWeek(day));
            if (!shutdown.after(Calendar.getInstance()))
            {
                shutdown.add(Calendar.WEEK_OF_YEAR, 1);
            }
        }

        ShutdownWarningTask warningTask = new ShutdownWarningTask();
        warningTask.setWarningDisplayMinutes(WARNING_MINUTES + " minutes");
        warningTask.setShutDownDisplayTime(DateFormat.getTimeInstance(DateFormat.SHORT).format(shutdown.getTime()));
        // When this moment has already passed, because the shutdown is under WARNING_MINUTES away,
        // no warning is scheduled at all.
        long warningTime = shutdown.getTimeInMillis() - WARNING_MINUTES * 60_000L;
        if (warningTime > System.currentTimeMillis())
        {
            timer.schedule(warningTask, warningTime - System.currentTimeMillis());
        }
        // The delay is clamped at zero because time passes between the checks above and this call,
        // and Timer rejects a negative delay.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                NStringOutDelegate.NStringOut.println("Automatically shutting down program...");
                EventRegistry.postEvent("QuitEvent", new QuitEvent(ShutdownEventListener.class, false));
            }
        }, Math.max(0L, shutdown.getTimeInMillis() - System.currentTimeMillis()));
        NStringOutDelegate.NStringOut.println("Automatic shutdown at " + shutdown.getTime());
    }

    private static SettingsData getShutdownSettings()
    {
        if (UserData.getMasterUser() == null)
        {
            return null;
        }
        // The record is looked up in settings collection 0. A missing collection or record yields
        // null, and the caller then keeps its defaults.
        SettingsCollection collection = UserData.getMasterUser().getSettingsCollection(0);
        return (collection != null) ? collection.get(SHUTDOWN_SETTINGS) : null;
    }

    /**
     * @return the Calendar day of the stored day name, Sunday when it is none of them
     */
    private static int getDayOfWeek(String day)
    {
        for (int i = 0; i < DAY_KEYS.length; i++)
        {
            if (theStringBundle.getString(DAY_KEYS[i]).equals(day))
            {
                // The index follows DAY_KEYS' order, so a match at index 1 gives Calendar.SUNDAY +
                // 1, which is Calendar.MONDAY.
                return Calendar.SUNDAY + i;
            }
        }
        return Calendar.SUNDAY;
    }
}
