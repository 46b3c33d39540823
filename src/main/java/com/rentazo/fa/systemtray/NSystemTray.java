package com.rentazo.fa.systemtray;

import com.rentazo.fa.idle.SystemIdleHandler;
import com.rentazo.fa.idle.SystemIdleListener;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.RenderingHints;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;

/**
 * Manages the system tray icon, switching its image when the system goes idle or becomes active.
 */
public class NSystemTray implements SystemIdleListener
{


	private String folder = Util.getImageResourceFolder();

	private URL programIconURL = NSystemTray.class.getResource("/com/rentazo/fa/resources/images/programicon.png");

	/**
	 * The away icon is looked up under the configured image folder, but the program icon is not. A
	 * missing resource gives null here, and reading it later fails inside init's catch.
	 */
	private URL awayIconURL = NSystemTray.class.getResource("/com/rentazo/fa/resources/images/" + folder + "gbackafter.png");
     
	private TrayIcon trayIcon;

	private SystemTray tray;

	private BufferedImage activeImage = null;

	private BufferedImage idleImage = null;

	/**
	 * Holder class, so the shared instance is built on the first instance() call, under the JVM's
	 * class-initialisation locking.
	 */
	private static class LazyInitializationHolder {
		static final NSystemTray instance = new NSystemTray();  // constructor will be called by java to initialize the static instance variable
	}

	/**
	 * Each construction adds its own tray icon and registers another idle listener. instance()
	 * avoids this by always returning the single holder instance.
	 */
	public NSystemTray()
	{
		init();

		// also register this as a listener, then if it is active/inactive it will notify us
		SystemIdleHandler.instance().addListener(this);

	}

	/**
	 * returns the instance of this class
	 * 
	 * @return the shared system tray instance
	 */
	public static NSystemTray instance()
	{
		return LazyInitializationHolder.instance;
	}

	/**
	 * disposes the system tray
	 */
	public void dispose()
	{
		StringOut.println("Disposing System Tray");

		// remove this so we are no longer updated when the system is active/idle
		SystemIdleHandler.instance().removeListener(this);

		// no tray when the desktop has none (init then leaves it unset)
		if (tray != null)
		{
			tray.remove(trayIcon);
		}

		StringOut.println("Disposed System Tray");
	}

	/**
	 * initializes the system tray
	 */
	private void init()
	{
		// verify java support of system tray
		if (SystemTray.isSupported())
		{
			try
			{
				tray = SystemTray.getSystemTray();

				Dimension traySize = tray.getTrayIconSize();

				activeImage = ImageIO.read(programIconURL);

				// create the idle image, which is the standard active image overlaid with a smaller away icon
				BufferedImage awayImage = ImageIO.read(awayIconURL);
				// The away overlay is scaled to the tray size divided by 1.2. For example, a 16x16
				// tray gives a 13x13 overlay.
				awayImage = ImageUtil.getScaledInstance(awayImage, (int) (traySize.width / 1.2), (int) (traySize.height / 1.2), RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);

				activeImage = ImageUtil.getScaledInstance(activeImage, traySize.width, traySize.height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);

				// This must run after activeImage is scaled, so the idle image matches the tray
				// size.
				idleImage = ImageUtil.overLayImage(activeImage, awayImage, 3, 4, 3);
                                                                     

				PopupMenu menu = new PopupMenu();

				// The menu items appear only when the system property is "true" (case ignored).
				// Otherwise the popup menu stays empty.
				if (Boolean.getBoolean("idle.timer.tray.menu"))
				{

					MenuItem activeMI = new MenuItem("Set Active");
					activeMI.addActionListener(new ActiveAction());
					MenuItem inactiveMI = new MenuItem("Set Idle");
					inactiveMI.addActionListener(new InactiveAction());

					menu.add(activeMI);
					menu.add(inactiveMI);
				}

				trayIcon = new TrayIcon(activeImage, "Rentazo", menu);

				tray.add(trayIcon);

			}
			catch (Exception e)
			{
				// Any failure is only printed. trayIcon is then not added to the tray and may stay
				// null.
				e.printStackTrace();
			}
		}
		else
		{
			// display message if tray is not supported
			StringOut.println("Java SystemTray is not supported on this platform");
		}
	}
	private class InactiveAction extends AbstractAction 
	{
		public void actionPerformed(ActionEvent e) 
		{
			// This goes through SystemIdleHandler, so every registered listener is notified, not
			// just this icon.
			SystemIdleHandler.instance().fireSystemIdle();
		}
	}

	private class ActiveAction extends AbstractAction 
	{
		public void actionPerformed(ActionEvent e) 
		{
			SystemIdleHandler.instance().fireSystemActive();
		}
	}
	/**
	 * called when the system ceases being idle
	 */
	public void fireSystemActive()
	{
		// Called by SystemIdleHandler through the listener registered in the constructor.
		if (trayIcon != null)
		{
			trayIcon.setImage(activeImage);
		}
	}

	/**
	 * called when the system goes idle
	 */
	public void fireSystemIdle()
	{
		if (trayIcon != null)
		{
			trayIcon.setImage(idleImage);
		}
	}

}
