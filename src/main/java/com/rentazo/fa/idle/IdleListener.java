package com.rentazo.fa.idle;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

import javax.swing.Timer;

/**
 * The away timer: once the user has not touched the mouse or keyboard of the program for the
 * time out ("AutoAwayTimerSettings": time.out.enabled, time.out.minutes, default 30) the system
 * counts as idle, and the next input makes it active again; both are told to the
 * SystemIdleHandler.
 */
public class IdleListener implements AWTEventListener
{
    private static final IdleListener instance = new IdleListener();

    private static final int CHECK_INTERVAL_MILLIS = 15 * 1000;

    private volatile boolean isEnabled = true;
    private volatile int timeOutMinutes = 30;
    private volatile long lastInputMillis = System.currentTimeMillis();
    private volatile boolean isIdle = false;

    private final Timer timer = new Timer(CHECK_INTERVAL_MILLIS, e -> checkIdle());
    private boolean started = false;

    private IdleListener()
    {
    }

    public static IdleListener instance()
    {
        return instance;
    }

    /**
     * Reads the user's away timer settings and starts watching the input.
     */
    public synchronized void start()
    {
        if (started)
        {
            return;
        }
        SettingsCollection settingsColl = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData settings = (settingsColl == null) ? null : settingsColl.get("AutoAwayTimerSettings");
        if (settings != null)
        {
            isEnabled = settings.getBoolean("time.out.enabled", true);
            timeOutMinutes = settings.getInt("time.out.minutes", 30);
        }
        lastInputMillis = System.currentTimeMillis();
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                | AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        timer.start();
        started = true;
        StringOut.println("Idle timer started: enabled=" + isEnabled + ", minutes=" + timeOutMinutes);
    }

    public synchronized void stop()
    {
        if (started)
        {
            timer.stop();
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            started = false;
        }
    }

    public void setIsEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;
    }

    /**
     * @param minutes the minutes without input after which the system counts as idle
     */
    public void setTimeOutTime(int minutes)
    {
        this.timeOutMinutes = minutes;
    }

    @Override
    public void eventDispatched(AWTEvent event)
    {
        lastInputMillis = System.currentTimeMillis();
        if (isIdle)
        {
            isIdle = false;
            SystemIdleHandler.instance().fireSystemActive();
        }
    }

    private void checkIdle()
    {
        if (isEnabled && !isIdle && System.currentTimeMillis() - lastInputMillis >= timeOutMinutes * 60L * 1000L)
        {
            isIdle = true;
            SystemIdleHandler.instance().fireSystemIdle();
        }
    }
}
