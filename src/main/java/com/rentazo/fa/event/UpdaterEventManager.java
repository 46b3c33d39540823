/*
 * Turns updater service messages and user-requested update checks into status messages posted on
 * the ServerMessage event channel. All work runs on one single-threaded executor owned by the
 * singleton, so notifications and outgoing requests are handled one at a time in submission order.
 * processMessage maps each incoming message type to a notification task. The send methods either
 * forward requests to UpdaterServiceClient or, when the updateNowTestMode system property is 1 or
 * 2, schedule simulated replies with Swing timers. Messages are posted on the Swing event thread
 * through popupMessageLater.
 */
package com.rentazo.fa.event;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.updater.UpdaterServiceClient;
import com.rentazo.fa.data.updater.UpdaterUtil;
import com.rentazo.updater.lightweight.UpdaterMessage;
import com.rentazo.updater.lightweight.UpdaterMessageInfo;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class UpdaterEventManager implements UpdaterServiceClient.UpdaterMessageHandler 
{
	// single thread executor running the updater tasks
	private final ExecutorService	taskExecutor	= Executors.newSingleThreadExecutor(ThreadFactories.newFactory(UpdaterEventManager.class.getSimpleName() + "Task"));

	// singleton instance
	private static UpdaterEventManager manager = new UpdaterEventManager();
	
	// setup test mode to emulate update server responses
	private int	updateNowTestMode = Integer.getInteger("updateNowTestMode", 0);
	/**
	 * Any property value other than 1 or 2 takes the normal path through the updater service.
	 */
	private static final int	UPDATE_NOW_TEST_MODE_NORMAL		= 0;	// send request to the updater service
	private static final int	UPDATE_NOW_TEST_MODE_NO_UPDATES	= 1;	// Wait X sec send no updates found
	private static final int	UPDATE_NOW_TEST_MODE_HAS_UPDATE	= 2;	// Wait X sec send Updates Pending
	
	/**
	 * Private, so the static instance returned by getInstance is the only one.
	 */
	private UpdaterEventManager()
	{}

	public static UpdaterEventManager getInstance()
	{
		return manager;
	}
	
	
	@Override
	public void processMessage(UpdaterMessage incomingMessage)
	{
		// Null messages are ignored, and types not listed below fall through without creating a
		// task.
		if (incomingMessage == null)				
			return;
		
		switch (incomingMessage.getType())
		{
			case UPDATE_PENDING:
				submitTask(new UpdatesPendingNotification(incomingMessage));
				break;
			case UPDATE_AVAILABLE:	
				submitTask(new UpdatesAvailableNotification(incomingMessage));
				break;
			case UPDATE_SERVER_UNREACHABLE:
				submitTask(new UpdateServerUnavailable(incomingMessage));
				break;
			case UPDATE_IN_PROGRESS:
				submitTask(new UpdateServerInProgress(incomingMessage));
				break;
			default:
				break;
		}
	}

	/**
	 * Exceptions thrown by submit itself, such as rejection by a shut-down executor, are printed
	 * instead of being thrown back to the message source.
	 */
	private void submitTask(Runnable task)
	{
		try 
		{
			taskExecutor.submit(task);
		} 
		catch (Exception ex) { StringOut.printException(ex); }
	}

	
	public void sendCheckForSoftwareUpdatesNow()
	{
		// Runs on the executor thread; the catch prints failures that would otherwise stay hidden
		// in the unread Future.
		taskExecutor.submit(() -> {
			try {
				sendCheckForUpdatesNow();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		});
	}
	
	public void sendCheckForSoftwareUpdatesTime()
	{
		taskExecutor.submit(() -> {
			try {
				sendCheckForUpdatesTime();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		});
	}

	private void sendCheckForUpdatesNow()
	{
		println("send Check for Updates Now");

		// Modes 1 and 2 never contact the service; they schedule a simulated pending reply after
		// one or two seconds.
		if (updateNowTestMode == UPDATE_NOW_TEST_MODE_NO_UPDATES)
		{	// TEST: no updates found
			doTestCaseTaskLater(1000, new UpdatesPendingTest(false, null));
		}
		else if (updateNowTestMode == UPDATE_NOW_TEST_MODE_HAS_UPDATE)
		{	// TEST: updates found
			GregorianCalendar	cal		= new GregorianCalendar();
			String year		= Integer.toString(cal.get(Calendar.YEAR));
			// Calendar.MONTH counts from zero, hence the +1 in the test version labels.
			String month	= Integer.toString(cal.get(Calendar.MONTH) + 1);
			String day		= Integer.toString(cal.get(Calendar.DATE));

			// create test available updates
			String versionTest1 = "Rentazo " + year + "." + month + "." + day + ".1";
			String versionTest2 = "Rentazo Beta " + year + "." + month + "." + day;		// testing version
			
			// Two comma-separated versions make the later availability notice use its plural
			// wording.
			doTestCaseTaskLater(2000, new UpdatesPendingTest(true, versionTest1 + "," + versionTest2));
		}
		else if (isUpdaterServiceClientAvailable())
		{	// REAL TEST: check with updater service client
			// Reached only in normal mode and only when the availability check passes; that check
			// posts its own warning when it fails.
			UpdaterServiceClient.sendMessageToUpdaterService(new UpdaterMessage(UpdaterMessageInfo.CHECK_FOR_UPDATES_NOW, Boolean.valueOf(true))); 
		}
	}

	private void sendCheckForUpdatesTime()
	{
		String checkTime = UpdaterUtil.getUpdaterCheckTime();
		println("send Check for Updates Time [" + checkTime + "]");
		
		if (isUpdaterServiceClientAvailable())
			UpdaterServiceClient.sendMessageToUpdaterService(new UpdaterMessage(UpdaterMessageInfo.UPDATE_CHECK_TIME, checkTime)); 
	}

	
	/**
	 * Simulates the service by posting the pending notice at once and, when an update is flagged,
	 * the availability notice thirty seconds later.
	 */
	private class UpdatesPendingTest implements Runnable
	{
		private boolean		updateAvailable	= false;			
		private String		updateInfoCSV	= null;

		
		public UpdatesPendingTest(boolean updateAvailable, String updateInfoCSV)
		{
			this.updateAvailable = updateAvailable;
			this.updateInfoCSV = updateInfoCSV;
		}

		@Override
		public void run()
		{
			// build pending message with availability
			UpdaterMessage message = 
					new UpdaterMessage(UpdaterMessageInfo.UPDATE_PENDING, Boolean.valueOf(updateAvailable));
			// submit updates pending message
			taskExecutor.submit(
					new UpdatesPendingNotification(message));
			
			if (updateAvailable)		// send updates available
			{
				// build available message
				message = 
						new UpdaterMessage(UpdaterMessageInfo.UPDATE_AVAILABLE, updateInfoCSV);
				// submit doTestCaseTaskLater
				doTestCaseTaskLater(30000,	// 30sec delay
						new UpdatesAvailableNotification(message));
			}
		}
	}
	
	
	/**
	 * Notify if Updates is Pending.
	 * 		If none pending notify that the software is up-to-date.
	 */
	private class UpdatesPendingNotification implements Runnable
	{
		private boolean			updateAvailable	= false;
		private UpdaterMessage	updaterMessage	= null;
		
		public UpdatesPendingNotification(UpdaterMessage updaterMessage)
		{
			this.updaterMessage = updaterMessage;				// save updater message
			// A null payload counts as no update, which produces the up-to-date message.
			Boolean assertion = (Boolean)updaterMessage.getPayload();	// get UPDATE_PENDING assertion
			if (assertion != null && assertion)
				updateAvailable = true;								// indicate Updates are now available
		}

		@Override
		public void run()
		{
			StringBuilder builder = new StringBuilder();
			
			if (updateAvailable == false)
			{
				builder.append("Your software is up-to-date.");
				popupMessageLater(JOptionPane.INFORMATION_MESSAGE, builder.toString(), UpdaterUtil.getUpdatesNotifyLevel());
			}
			else
			{
				builder.append("Downloading Software Updates\n\n");
				builder.append("You will be notified when the download is complete. \n");
				builder.append("The new versions will then be available to select in \n");
				builder.append("your launcher view the next time you run.");
				
				popupMessageLater(JOptionPane.INFORMATION_MESSAGE, builder.toString(), UpdaterUtil.getUpdatesNotifyLevel());
			}
		}
	}
	
	/**
	 * Notify if Updates are Available
	 */
	private class UpdatesAvailableNotification implements Runnable
	{
		private UpdaterMessage updaterMessage = null;
		
		public UpdatesAvailableNotification(UpdaterMessage updaterMessage)
		{
			this.updaterMessage = updaterMessage;				// save updater message
		}

		@Override
		public void run()
		{
			StringBuilder builder = new StringBuilder();
			
			String updateInfoCSV = (String)updaterMessage.getPayload();
			// Splits the payload into one entry per comma; for example, "A, B" gives two trimmed
			// lines under the plural heading, followed by the plural restart note.
			String[] updates = updateInfoCSV.split(",");
			// "Software Update Available " or "Software Updates Available "
			if (updates.length == 1)
				builder.append("Software Update Available\n");
			else
				builder.append("Software Updates Available\n");
			for (String update : updates)
				builder.append("\n     ").append(update.trim());
			builder.append("\n\n");
			if (updates.length == 1)
			{
				builder.append("The new version will be available to select when \n");
				builder.append("you exit and restart the application.");
			}
			else
			{
				builder.append("The new versions will be available to select when \n");
				builder.append("you exit and restart the application.");
			}
			
			popupMessageLater(JOptionPane.INFORMATION_MESSAGE, builder.toString(), UpdaterUtil.getUpdatesNotifyLevel());
		}
	}
	
	/**
	 * Updater Service is unreachable for Updates
	 */
	private class UpdateServerUnavailable implements Runnable
	{
		private UpdaterMessage updaterMessage = null;
		
		public UpdateServerUnavailable(UpdaterMessage updaterMessage)
		{
			this.updaterMessage = updaterMessage;				// save updater message
		}

		@Override
		public void run()
		{
			popupMessageLater(JOptionPane.WARNING_MESSAGE, "The software update check failed. \nThe Update Server is not available. ", UpdaterUtil.getUpdatesNotifyLevel());
		}
	}
	
	private class UpdateServerInProgress implements Runnable
	{
		private UpdaterMessage	updateMessage	= null;
		boolean isInProgress = false;
		
		public UpdateServerInProgress(UpdaterMessage updaterMessage)
		{
			this.updateMessage = updaterMessage;
			Object payload = updateMessage.getPayload();
			// Any non-Boolean payload leaves isInProgress false, so run posts nothing.
			if (payload instanceof Boolean)
				isInProgress = ((Boolean)payload).booleanValue(); 
		}

		@Override
		public void run()
		{
			if (isInProgress)
				popupMessageLater(JOptionPane.WARNING_MESSAGE, "Check for software update is in progress.", UpdaterUtil.getUpdatesNotifyLevel());
		}
	}
	
	private boolean isUpdaterServiceClientAvailable()
	{
		// When the service is down, this also posts a warning, so callers need not report it
		// again.
		boolean isAvailable = UpdaterServiceClient.isUpdaterServiceAvailable();
		if (isAvailable == false)
		{	// if Updater Client Service is no available, popup message dialog 
			popupMessageLater(JOptionPane.WARNING_MESSAGE, "The client Updater service is currently unavailable.", UpdaterUtil.getUpdatesNotifyLevel());
		}
		
		return isAvailable;
	}
	
	private void popupMessageLater(final int messageType, final String message, final int severity)
	{
		// Posting happens on the Swing event thread, after the message is also written to
		// StringOut.
		SwingUtilities.invokeLater(() -> {
			StringOut.println(message);
			postSystemMessage(message, severity);
		});
	}
	
	private void postSystemMessage(String message, int severity)
	{	// put a space before each line break, then collapse repeated spaces
		// A space is added before every newline, and the loop then halves runs of spaces until
		// none are doubled, so a line ending "failed. " ends with exactly one space before its
		// newline, like every other line.
		message = message.replace("\n", " \n");
		while( message.indexOf("  ") != -1 )
			message = message.replace("  ", " ");
		
		ServerMessageEvent event = new ServerMessageEvent(this, 8,
				71, severity, message);

		EventRegistry.postEvent("ServerMessage", event);
	}
	
	private void doTestCaseTaskLater(int laterMillis, Runnable task)
	{
		// The Swing timer fires once on the event thread after the delay and hands the task to the
		// executor, so it runs in order with the real updater tasks.
		Timer pendingTimer = new Timer(laterMillis, e -> {
			taskExecutor.submit(() -> {
				try {
					task.run();
				} catch(Exception ex)
				{
					ex.printStackTrace();
				}
			});		
		});
		pendingTimer.setRepeats(false);
		pendingTimer.start();
	}
	
	private void println(String text)
	{
		// Prefixes each log line with the class name.
		StringOut.println(UpdaterEventManager.class.getSimpleName() + " - " + text);
	}
}
