/*
 * Schedules one update run at a fixed hour and minute of the day, using a java.util.Timer that
 * fires an UpdateTask. The time comes from system properties, from defaults passed to
 * setupUpdateTimer, or from an "H:M" string given to updateUpdateTime, which also saves it to the
 * updater properties. setupUpdateTimer must run before updateUpdateTime because it sets the logger
 * that both paths use. Each reschedule first cancels the previous timer and task, so at most one
 * is pending.
 */
package com.rentazo.updater.event;

import ch.qos.logback.classic.Logger;

import com.rentazo.updater.util.SystemUtil;

import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;

/** 
 * 
 * Timer used for performing update tasks 
 * 
 */  
public class UpdateTimer { 

	public static final String UPDATE_SETTINGS="UpdateSettings";
    public static final String UPDATE_TIME="UpdateTime";
    public static final String UPDATE_TIME_MINUTE="UpdateTimeMinute";
    public static final String UPDATE_DAY = "UpdateDay";
    public static final String UPDATE_DAILY = "UpdateDaily";

    
    private UpdateTask updateTask;
    private Timer updateTimer;
    protected Logger log;
  
    protected Integer updateHour;
    protected Integer updateMinute;
    private Random random =new Random();
	
    public UpdateTimer() {
    	   // Integer.getInteger returns the default 0 when the property is absent or not a valid
    	   // integer, and 0 is later read as "not set".
    	   updateHour = Integer.getInteger("updateHour", 0);
    	   updateMinute = Integer.getInteger("updateMinute", 0);
        }
    
    private void cancelUpdateTimer () {
        if (updateTask!=null) {
            updateTask.cancel();
            updateTask=null;
        }
        if (updateTimer!=null) {
            updateTimer.cancel();
            updateTimer=null;
        }
    }
    

/**
 * Setup the update timer for the first time. If the update time is set to 0 by the system properties, the given defaults are used instead
 * @param log
 * @param defaultUpdateHour
 * @param defaultUpdateMinute
 */
    public synchronized void setupUpdateTimer(Logger log, int defaultUpdateHour, int defaultUpdateMinute) {
    	// A value of 0 cannot be told apart from "unset", so a property of updateHour=0 with a
    	// default hour of 3 gives 3.
    	updateHour=updateHour!=0 ? updateHour: defaultUpdateHour;
    	updateMinute=updateMinute!=0 ? updateMinute: defaultUpdateMinute;
        this.log=log;
        startUpdateTask();
    }


    private void startUpdateTask() {
        // Cancelling first matters because every call creates a new Timer with its own thread and
        // a fresh task, and a cancelled TimerTask cannot be scheduled again.
        cancelUpdateTimer();
    	updateTimer = new Timer("Update Timer wake:("+updateHour+":"+updateMinute+")");
        updateTask = new UpdateTask(log);
        Calendar calendar = new GregorianCalendar();
    	GregorianCalendar now=new GregorianCalendar();
        startUpdateTask (updateTask, updateTimer, calendar, now);
    }
    
    /**
     * startUpdateTask but split into two methods 
     * @param updateTask
     * @param updateTimer
     * @param calendar
     * @param nowCal
     */
    public void startUpdateTask(UpdateTask updateTask, Timer updateTimer,Calendar calendar, Calendar nowCal) {
    	calendar.set(Calendar.MILLISECOND, 0);
    	calendar.set(Calendar.SECOND, 0);
    	calendar.set(Calendar.MINUTE, updateMinute); 
    	calendar.set(Calendar.HOUR_OF_DAY, updateHour); 
    	// Rolls forward a day when the slot has already passed: at 14:30 a time of 02:15 becomes
    	// 02:15 tomorrow. An exactly equal time is not "after", so it stays today.
    	if (nowCal.after(calendar)) 
    			calendar.add(Calendar.DAY_OF_YEAR,1);
        log.info("Check for updates at: "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE));	
        // A one-shot schedule, and nothing in this class reschedules it after it fires.
        updateTimer.schedule(updateTask,calendar.getTime()); 
    }

    /**
     * Used to set the update time. Will record the time and restart the update timer. 
     * @param time
     */
    public void updateUpdateTime(String time) {
    	// Expects "H:M". Input without a colon throws ArrayIndexOutOfBoundsException, and
    	// non-numeric parts throw NumberFormatException.
    	String[] splitTime =time.split(":");
    	updateHour=Integer.parseInt(splitTime[0]);
    	updateMinute=Integer.parseInt(splitTime[1]);

    	if ((updateHour==0) && (updateMinute==0)) { 
    		// Spreads runs over 23:00 to 02:59: nextInt(240) returns 0..239, so 100 minutes after
    		// 23:00 gives 00:40.
    		int randomMinutes =random.nextInt(240);
    		LocalDateTime todayPlusRandomMinutes =LocalDateTime.now().withHour(23).withMinute(0).withSecond(0).plusMinutes(randomMinutes);
    		updateHour = todayPlusRandomMinutes.getHour();
    		updateMinute = todayPlusRandomMinutes.getMinute();
            log.info("Update time should not be 0:0, adjusted to "+updateHour+":"+updateMinute+" (HH:MM) ");
    	}

    	Properties props = SystemUtil.getUpdaterProperties();
    	props.put("updateHour",updateHour.toString());
    	props.put("updateMinute",updateMinute.toString());
    	// When the save fails, the timer is not restarted, so a task that is already scheduled
    	// keeps its earlier time while the fields hold the new one.
    	if (SystemUtil.saveUpdaterProperties(props)) {
		startUpdateTask();

	} else { 
		log.error("Error: unable to record update time, update task will not run.", time);
	}
    }

    
}
