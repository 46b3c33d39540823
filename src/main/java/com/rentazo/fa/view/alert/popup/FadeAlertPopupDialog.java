/*
 * Shows incoming alerts one at a time in an undecorated, always-on-top popup that slides up from
 * the bottom of the screen, holds, fades, and then either moves on or hands the alert to a queue
 * dialog. handleAlertPopup moves to the Swing event thread, creates the single dialog lazily and
 * gives the alert to ListManager, which orders the waiting alerts with critical ones first and
 * schedules loadAlert through nextAlert. loadAlert positions and shows the matching panel and
 * starts SlideUpAnimator. The slide's end starts FadeAnimator with a queue-adjusted duration, and
 * the fade's end calls completeCurrentAlertAction, which either runs SweepPositionAnimator or
 * advances at once; each stage posts the next back to the event queue, so the cycle is a chain of
 * callbacks. The glass pane pauses the fade on hover and handles clicks and horizontal drags, and
 * the chosen x position is kept in the master user's settings.
 */
package com.rentazo.fa.view.alert.popup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.AlertBase;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.AlertScheme.AlertLevel;
import com.rentazo.fa.event.alert.AlertMessageActionEvent;
import com.rentazo.fa.event.alert.AlertMessageEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.util.AWTUtilitiesWrapper;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.Animator.Direction;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

public class FadeAlertPopupDialog extends JDialog {

	public static enum InstanceType {
		MARkET,
		ORDER
	}

	public static final int SHADOW_SIZE = 5;

	/**
	 * Opacity of the snapshot frame that SweepPositionAnimator flies toward the queue dialog; it
	 * is applied once, when that frame is built.
	 */
	public static final float SWEEP_ALPHA = 0.30F;

	/**
	 * Concatenated with LOCATION_X_LID to form the one setting name under which the popup's left
	 * edge is stored.
	 */
	private static final String POPUP_FADE_PREFIX_LID = "fadePopup.";

	private static final String LOCATION_X_LID = "location.x";

	/**
	 * Name of the settings record, in settings collection 0, that holds the popup position.
	 */
	private static final String ALERT_POPUP_SETTINGS_DATA = "AlertMessagePopup";

	/**
	 * Both panels share one layout cell, and loadAlert makes only one of them visible for each
	 * alert.
	 */
	private FadeAlertPanelMarket legacyAlertPanel = new FadeAlertPanelMarket(false);

	private FadeAlertPanelOrder orderAlertPanel = new FadeAlertPanelOrder(false);

	/**
	 * -1 marks that nothing has been saved or loaded yet, so saveSettings writes on its first call
	 * with any other x.
	 */
	private int lastSavedScreenX = -1;

	/**
	 * Left edge used when a popup starts; it is changed by a drag release, by loadSettings, and by
	 * getPopupStartPoint when no screen holds the old value.
	 */
	private int prefScreenX = 200;

	/**
	 * Bottom of the usable screen area under prefScreenX; it is recomputed in each loadAlert, and
	 * the slide's start and end positions are both derived from it.
	 */
	private int bottomScreenY = 0;

	private SlideUpAnimator slideUpAnimator = new SlideUpAnimator();

	private FadeAnimator fadeAnimator = new FadeAnimator();

	/**
	 * Set per alert in loadAlert; when true, completeCurrentAlertAction skips the sweep animation
	 * and calls the queue dialog directly.
	 */
	private boolean suppressAnimation = false;

	private ListManager alertListMgr = new ListManager();

	private static FadeAlertPopupDialog singletonDialog = null;

	/**
	 * Hidden owner window for the dialog.
	 */
	private static JFrame dummyParentFrame = new JFrame();

	/**
	 * Not synchronized; handleAlertPopup calls it only from the Swing event thread.
	 */
	public static void initSingleton() {
		if (singletonDialog == null) {
			dummyParentFrame.setVisible(false);
			singletonDialog = new FadeAlertPopupDialog(dummyParentFrame);
		}
	}

	/**
	 * Entry point callable from any thread: both creating the dialog and queuing the alert happen
	 * later on the event thread, so the caller returns at once.
	 */
	public static void handleAlertPopup(final AlertBase alertEvent) {
		SwingUtilities.invokeLater(() -> {
				initSingleton();
				singletonDialog.addAlert(alertEvent);
			}
		);
	}

	private FadeAlertPopupDialog(Window parent) {
		super(parent, ModalityType.MODELESS);
		setUndecorated(true);

		// The glass pane is kept visible so it receives the mouse events over both panels, which
		// drive pause, click and drag handling.
		setGlassPane(new MyGlassPane());
		getGlassPane().setVisible(true);

		initComponents();
		setResizable(false);

		// Closing only hides the window, because the same instance is reused for every later
		// alert.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setAlwaysOnTop(true);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});

		// Lets alerts that are acknowledged or cleared elsewhere be dropped from the waiting list
		// before they are shown.
		EventRegistry.addListener("AlertMessageActionEvent", new AlertMessageActionListener(this));
	}

	@Override
	public void dispose() {
		EventRegistry.removeListener("AlertMessageActionEvent", this);
		// The animator dispose methods set flags that make any later startAnimation call do
		// nothing.
		if (alertListMgr != null) {
			alertListMgr.dispose();
		}
		if (slideUpAnimator != null) {
			slideUpAnimator.dispose();
		}
		if (fadeAnimator != null) {
			fadeAnimator.dispose();
		}
		super.dispose();
	}

	/**
	 * Summary-popup alerts are queued for this window; an alert without a summary popup that still
	 * needs confirmation goes straight to the queue dialog, and one needing neither is dropped. A
	 * null alert is ignored.
	 */
	private void addAlert(AlertBase alert) {
		if (alert != null) {
			if (isShowSummaryAlert(alert)) {
				alertListMgr.addAlert(alert);
			} else if (isShowConfirmationPopup(alert)) {
				sendToConfirmDialog(alert, false);
			}
		}
	}

	private void loadAlert() {
		final AlertBase alert = alertListMgr.getCurrentAlert();

		// getCurrentAlert may promote the head of the list; null here means the queue is empty, so
		// the popup is hidden and the cycle stops until addAlert starts it again.
		if (alert == null) {
			orderAlertPanel.clearForm();
			legacyAlertPanel.clearForm();
			setVisible(false);
			return;
		}

		// Besides the start point, this refreshes bottomScreenY, which the slide animation reads,
		// and may persist the x position.
		Point startPoint = getPopupStartPoint();
		setLocation(startPoint);

		suppressAnimation = checkSuppressSummary(alert);
		// A suppressed alert is never drawn: opacity 0 hides the window and completion runs
		// immediately, giving the alert to the queue dialog if it needs confirmation and then
		// advancing.
		if (suppressAnimation) {
			setPopupAlpha(0F);
			completeCurrentAlertAction(false);
		} else {
			setPopupAlpha(1F);
			// Showing and raising the window while it is unfocusable keeps the popup from taking
			// keyboard focus; the previous state is restored afterwards.
			boolean prev = getFocusableWindowState();
			setFocusableWindowState(false);

			if (alert instanceof AlertMessageEvent) {
				if (alert.isOrderType()) {
					orderAlertPanel.setAlert((AlertMessageEvent) alert);
					orderAlertPanel.setVisible(true);
					legacyAlertPanel.setVisible(false);
				} else {
					legacyAlertPanel.setAlert((AlertMessageEvent) alert);
					legacyAlertPanel.setVisible(true);
					orderAlertPanel.setVisible(false);
				}
			}
			// Packing before the slide starts makes getHeight, used for the slide's end point,
			// match the new content.
			pack();
			setVisible(true);
			toFront();
			setFocusableWindowState(prev);

			slideUpAnimator.startAnimation();
		}
	}

	/**
	 * Values outside 0 to 1 are ignored rather than clamped.
	 */
	public void setPopupAlpha(float alpha) {
		if ((alpha >= 0F) && (alpha <= 1F)) {
			AWTUtilitiesWrapper.setWindowOpacity(this, alpha);
		}
	}

	/**
	 * Called when the slide-up ends; the fade always starts as not clicked, and a later click sets
	 * the flag.
	 */
	private void triggerFade() {
		AlertBase alert = alertListMgr.getCurrentAlert();
		if (alert != null) {
			int durationMsec = getAdjustedFadeDuration(alert);
			fadeAnimator.startAnimation(false, durationMsec);
		}
	}

	/**
	 * A clicked alert always goes to the queue dialog. With animation enabled, the sweep animator
	 * later does the hand-off and calls nextAlert itself, which is why this returns early; without
	 * it, the hand-off is immediate and the queue advances here.
	 */
	private void completeCurrentAlertAction(boolean wasClicked) {
		AlertBase alert = alertListMgr.getCurrentAlert();
		if (alert != null) {
			boolean showConfirmationPopup = wasClicked || isShowConfirmationPopup(alert);
			if (showConfirmationPopup) {
				if (!suppressAnimation) {
					// the sweep animation advances to the next alert when it finishes
					new SweepPositionAnimator(alert, wasClicked);
					return;
				} else {
					sendToConfirmDialog(alert, wasClicked);
				}
			}

		}
		alertListMgr.nextAlert();

	}

	/**
	 * Order-type alerts go to the order queue dialog, all others to the non-order one.
	 */
	private void sendToConfirmDialog(final AlertBase alert, final boolean wasClicked) {
		if (alert != null) {
			QueueAlertPopupDialog dialog = null;
			if (alert.isOrderType()) {
				dialog = QueueAlertPopupDialog.getInstance(true);
			} else {
				dialog = QueueAlertPopupDialog.getInstance(false);

			}
			dialog.addAlert(alert, wasClicked);
		}
	}

	/**
	 * Time of the last alert that was allowed to show; starting at 0 means the first suppressed
	 * alert is always shown anyway.
	 */
	private long lastAnimationTimestamp = 0;

	/**
	 * Decides whether the summary popup for this alert is skipped, based on the queue
	 * length and the alert level; at least one popup is shown every 4 seconds.
	 */
	private boolean checkSuppressSummary(AlertBase alert) {
		boolean show = true;
		int queuedCount = alertListMgr.getQueueSize();

		// With fewer than two alerts waiting every alert shows. With two or more, LOW or lower
		// levels are suppressed, MEDIUM from 10 waiting, HIGH from 40, a level matching none of
		// these is never suppressed by count, and an alert without a scheme is always suppressed.
		if (queuedCount >= 2) {

			AlertScheme scheme = alert.getAlertScheme();
			if (scheme != null) {
				AlertLevel alertLevel = scheme.getAlertLevel();
				int level = alertLevel.getLevel();
				if (level <= AlertLevel.LOW.getLevel()) {
					show = false;
				} else if ((level == AlertLevel.MEDIUM.getLevel())) {
					if (queuedCount >= 10) {
						show = false;
					}
				} else if ((level == AlertLevel.HIGH.getLevel())) {
					if (queuedCount >= 40) {
						show = false;
					}
				}
			} else {
				show = false;
			}
		}

		long now = System.currentTimeMillis();
		// Example: a MEDIUM alert with 12 waiting, when the last shown alert was 5000 ms ago, is
		// forced to show, and the timestamp becomes now.
		if (!show) {
			if (now - lastAnimationTimestamp > 4000) {
				show = true;
			}
		}

		if (show) {
			lastAnimationTimestamp = now;
		}

		// Returns true when the alert should be skipped.
		return (!show);
	}

	/**
	 * Starts from the scheme's summary time, or the MEDIUM default when there is no scheme,
	 * clamped to 1000 to 10000 ms.
	 */
	private int getAdjustedFadeDuration(AlertBase alert) {
		int durationMsec = AlertScheme.AlertLevel.MEDIUM.getDefaultPopupMsecs();
		int level = AlertScheme.AlertLevel.MEDIUM.getLevel();
		AlertScheme scheme = alert.getAlertScheme();
		if (scheme != null) {
			AlertLevel alertLevel = scheme.getAlertLevel();
			level = alertLevel.getLevel();
			durationMsec = scheme.getSummaryPopupMsecs();
		}
		if (durationMsec < 1000) {
			durationMsec = 1000;
		}
		if (durationMsec > 10000) {
			durationMsec = 10000;
		}

		// shorten the display time while alerts are queued, less so for higher levels
		int queuedCount = alertListMgr.getQueueSize();
		// The shortening factor is 0.3 plus 0.2 times level divided by the CRITICAL level,
		// computed in float. Example: a 6000 ms alert at the CRITICAL level becomes 0.5 × 6000 =
		// 3000 ms, and at a level of zero 0.3 × 6000 = 1800 ms.
		if (queuedCount > 0) {
			float levelF = level;
			float levelWt = (levelF / AlertLevel.CRITICAL.getLevel());
			float durationPercent = .3F + (levelWt * .2F);
			durationMsec = (int) ((durationPercent * durationMsec));
		}

		// Final floor after shortening.
		if (durationMsec < 200) {
			durationMsec = 200;
		}
		return durationMsec;
	}

	/**
	 * Returns the bottom edge of the usable bounds of the screen holding x, so a window placed
	 * there starts just below the visible area. If no screen holds x it retries with x = 100, and
	 * if that also fails it uses the full default screen size at origin 0,0.
	 */
	private Point getPopupStartPoint(int x) {
		Rectangle screenArea = ILFrame.getScreenBoundsUseable(x);
		if (screenArea == null) {
			x = 100;
			screenArea = ILFrame.getScreenBoundsUseable(x);
		}
		if (screenArea == null) {
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			screenArea = new Rectangle(0, 0, dim.width, dim.height);
		}
		int y = screenArea.y + screenArea.height;

		return new Point(x, y);
	}

	private Point getPopupStartPoint() {
		Point pt = getPopupStartPoint(prefScreenX);
		// The fallback x of 100 is kept and then persisted by saveSettings.
		prefScreenX = pt.x;
		bottomScreenY = pt.y;
		saveSettings();
		return pt;
	}

	/**
	 * An acknowledged alert never needs confirmation, nor does an alert without a scheme.
	 */
	private boolean isShowConfirmationPopup(AlertBase alert) {
		boolean confirm = false;
		if (alert != null) {
			if (alert.isAcknowledeged()) {
				confirm = false;
			} else {
				AlertScheme scheme = alert.getAlertScheme();
				if (scheme != null) {
					if (scheme.isShowConfirmationPopup()) {
						confirm = true;
					}
				}
			}
		}
		return confirm;
	}

	private boolean isCriticalAlert(AlertBase alert) {
		boolean isCritical = false;
		if (alert != null) {
			AlertScheme scheme = alert.getAlertScheme();
			if (scheme != null) {
				if (AlertLevel.CRITICAL.equals(scheme.getAlertLevel())) {
					isCritical = true;
				}
			}
		}
		return isCritical;
	}

	/**
	 * An alert without a scheme defaults to showing a summary; a null alert never does.
	 */
	private boolean isShowSummaryAlert(AlertBase alert) {
		boolean isShowSummary = false;
		if (alert != null) {
			AlertScheme scheme = alert.getAlertScheme();
			if (scheme != null) {
				isShowSummary = scheme.isShowSummaryPopup();
			} else {
				isShowSummary = true;
			}
		}
		return isShowSummary;
	}

	/**
	 * Both panels sit in the single grow cell of a 1×1 FormLayout. The window and panel are made
	 * non-opaque so only the visible alert panel paints, and loadSettings restores the saved x
	 * before the first alert.
	 */
	private void initComponents() {
		CellConstraints cell = new CellConstraints();

		JPanel panel = new JPanel(new FormLayout("fill:default:grow", "fill:pref:grow"));

		panel.add(legacyAlertPanel, cell.xy(1, 1));
		panel.add(orderAlertPanel, cell.xy(1, 1));

		panel.setOpaque(false);

		AWTUtilitiesWrapper.setWindowOpaque(this, false);
		setContentPane(panel);
		loadSettings();
	}

	private class MyGlassPane extends JPanel {

		public MyGlassPane() {
			setOpaque(false);

			MouseAdapter mouseHandler = new MouseAdapter() {
				// Set by mouseEntered so mouseExited can resume the same fade that was paused.
				private boolean paused = false;

				private FadeAnimator pausedAnimator = null;

				// Becomes true only on the second drag event, because the first one only records
				// the start point.
				private boolean dragging = false;

				private Point lastDraggingMousePoint = null;

				@Override
				public void mousePressed(MouseEvent e) {

				}

				@Override
				public void mouseReleased(MouseEvent e) {
					// On drop, x is clamped inside the screen holding the dialog's top-left
					// corner, or the one under the pointer. Example: a screen at x 0 with width
					// 1920 and a 300-wide dialog dropped at 1750 moves back to 1620. y is left as
					// it is.
					if (dragging) {
						dragging = false;
						Point mousePoint = e.getLocationOnScreen();
						Rectangle dialogBounds = FadeAlertPopupDialog.this.getBounds();
						int x = dialogBounds.x;
						int y = dialogBounds.y;
						Rectangle dialogScreen = ILFrame.getScreenBoundsUseable(dialogBounds.x, dialogBounds.y);
						Rectangle thisScreen = ILFrame.getScreenBoundsUseable(mousePoint.x, mousePoint.y);
						if (dialogScreen != null) {
							thisScreen = dialogScreen;
						}
						if (x < thisScreen.x) {
							x = thisScreen.x;
						}
						if ((x + dialogBounds.width) > (thisScreen.x + thisScreen.width)) {
							x = (thisScreen.x + thisScreen.width) - (dialogBounds.width);
						}

						prefScreenX = x;

						FadeAlertPopupDialog.this.setLocation(x, y);

						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								saveSettings();
							}
						});

						// While dragging, mouseExited cannot resume the fade, so a drop that ends
						// outside the popup resumes it here.
						if ((mousePoint.x < x) || (mousePoint.x >= (x + dialogBounds.width)) || (mousePoint.y < y)
								|| (mousePoint.y >= (y + dialogBounds.height))) {

							resumeIfPaused();
						}
					}
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					// Clearing the pause state keeps a later mouseExited from resuming; setClicked
					// marks the alert as clicked, so the completing fade sends it to the queue
					// dialog.
					dragging = false;
					paused = false;
					pausedAnimator = null;
					fadeAnimator.setClicked();
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					// Pausing also sets opacity back to 1, so a hovered popup is fully visible.
					if (fadeAnimator != null) {
						pausedAnimator = fadeAnimator;
						pausedAnimator.pause();
						paused = true;
					}
				}

				@Override
				public void mouseExited(MouseEvent e) {
					resumeIfPaused();
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					// Only horizontal pointer movement moves the popup.
					if (!dragging) {
						dragging = true;
					} else {
						Point mousePoint = e.getLocationOnScreen();
						int changeX = mousePoint.x - lastDraggingMousePoint.x;
						if (changeX != 0) {
							Rectangle dialogBounds = FadeAlertPopupDialog.this.getBounds();
							int x = dialogBounds.x;
							int y = dialogBounds.y;

							// keep the popup attached to the bottom of the screen it is dragged onto
							Point oldPoint = getPopupStartPoint(x);
							x = x + changeX;
							Point newPoint = getPopupStartPoint(x);
							// Example: if the screen bottom is 1040 at the old x and 1400 at the
							// new x, y moves down by 360.
							int bottomDiffY = newPoint.y - oldPoint.y;
							y = y + bottomDiffY;

							FadeAlertPopupDialog.this.setLocation(x, y);
						}
					}

					// Updated on every drag event, including the first, which gives the next event
					// its reference point.
					lastDraggingMousePoint = e.getLocationOnScreen();
				}

				private void resumeIfPaused() {
					if (dragging) {
						return;
					}
					// Resumes only if the paused animator is still the dialog's current fade
					// animator.
					if (((paused) && (fadeAnimator == pausedAnimator)) && (pausedAnimator != null)) {
						pausedAnimator.resume();
					}
					paused = false;
					pausedAnimator = null;
				}

			};
			addMouseListener(mouseHandler);
			addMouseMotionListener(mouseHandler);
			addKeyListener(new KeyAdapter() {
			});

			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent e) {
					requestFocusInWindow();
				}
			});

			setFocusTraversalKeysEnabled(false);
		}
	}

	/**
	 * A stored x is accepted only if it lies within the bounds from getScreenBoundsUseable() with
	 * at least 100 px to spare on the right. Example: an area at x 0 with width 1920 accepts 0 to
	 * 1819, and the default -1 fails. Setting lastSavedScreenX too keeps the value from being
	 * written back unchanged.
	 */
	private void loadSettings() {
		String prefix = POPUP_FADE_PREFIX_LID;
		DataSource userData = UserData.getMasterUser();
		if (userData != null) {
			SettingsCollection settingsCollection = userData.getSettingsCollection(0);
			SettingsData settings = settingsCollection.get(ALERT_POPUP_SETTINGS_DATA);
			if (settings != null) {
				int x = settings.getInt(prefix + LOCATION_X_LID, -1);

				Rectangle screenArea = ILFrame.getScreenBoundsUseable();

				if ((x >= screenArea.x) && (x < (screenArea.x + screenArea.width - 100))) {
					prefScreenX = x;
					lastSavedScreenX = x;
				}
			}
		}
	}

	/**
	 * getPopupStartPoint calls this for every alert, so the comparison with the last saved value
	 * limits writes to real changes. A missing settings record is created before writing.
	 */
	private void saveSettings() {
		int lastKnownX = prefScreenX;
		int previousSavedX = (lastSavedScreenX);
		if (lastKnownX != previousSavedX) {
			String prefix = POPUP_FADE_PREFIX_LID;
			DataSource userData = UserData.getMasterUser();
			if (userData != null) {
				SettingsCollection settingsCollection = userData.getSettingsCollection(0);
				SettingsData settings = settingsCollection.get(ALERT_POPUP_SETTINGS_DATA);
				if (settings == null) {
					settings = new SettingsData(0, ALERT_POPUP_SETTINGS_DATA, true);
				}

				settings.putInt(prefix + LOCATION_X_LID, lastKnownX);
				userData.saveSetting(settings);

				prefScreenX = lastKnownX;
				lastSavedScreenX = lastKnownX;
			}
		}
	}

	/**
	 * PropertySetter drives this object through the "position" property by reflection, so
	 * setPosition and getPosition must keep those names and stay public.
	 */
	public class SlideUpAnimator implements Runnable {

		private Point startLocation = null;

		private Point endLocation = null;

		private Animator positionAnimator = null;

		private float position = 0F;

		private boolean disposed = false;

		public SlideUpAnimator() {
			positionAnimator = createPositionAnimator();
		}

		public void dispose() {
			disposed = true;
			startLocation = null;
			endLocation = null;
			if (positionAnimator != null) {
				if (positionAnimator.isRunning()) {
					positionAnimator.stop();
				}
			}
			positionAnimator = null;
		}

		public void cancel() {
			if (positionAnimator != null) {
				if (positionAnimator.isRunning()) {
					positionAnimator.stop();
				}
			}
		}

		public void startAnimation() {
			if (!disposed) {
				if (positionAnimator.isRunning()) {
					positionAnimator.stop();
				}

				// The slide takes 200 ms, or 100 ms when more than one alert is waiting.
				int duration = 200;

				if (alertListMgr.getQueueSize() > 1) {
					duration = 100;
				}

				positionAnimator.setDuration(duration);
				positionAnimator.setStartFraction(0F);
				startLocation = new Point(prefScreenX, bottomScreenY);
				setLocation(startLocation);
				int endX = startLocation.x;
				// Example: with bottomScreenY 1040 and a height of 120, the popup moves from y
				// 1040 to 921.
				int endY = (bottomScreenY - getHeight()) + 1;
				endLocation = new Point(endX, endY);
				positionAnimator.start();
			}
		}

		public void endAnimationAction() {
			// Posting run keeps triggerFade out of the animator's end callback and lets the
			// disposed check run when it fires.
			SwingUtilities.invokeLater(this);
		}

		public void run() {
			if (!disposed) {
				triggerFade();
			}
		}

		public void setPosition(float position) {
			this.position = position;
			if ((endLocation != null) && (startLocation != null)) {
				// Linear interpolation: from y 1040 to 921 at position 0.5 gives 1040 − 59.5,
				// which the int cast truncates to 980.
				int x = (int) (startLocation.x + ((endLocation.x - startLocation.x) * position));
				int y = (int) (startLocation.y + ((endLocation.y - startLocation.y) * position));

				setLocation(x, y);
			}
		}

		public float getPosition() {
			return position;
		}

		private Animator createPositionAnimator() {
			Float[] positionPercentList = {0F, 1F};
			KeyValues<Float> keyValues = KeyValues.create(positionPercentList);
			KeyFrames keyFrames = new KeyFrames(keyValues);
			Animator animator = PropertySetter.createAnimator(200, this, "position", keyFrames);
			animator.setStartDirection(Direction.FORWARD);
			// Zero acceleration and deceleration give a constant-speed slide; begin resets opacity
			// so a popup left faded shows fully.
			animator.setAcceleration(0F);
			animator.setDeceleration(0F);

			animator.addTarget(new TimingTargetAdapter() {
				@Override
				public void begin() {
					setPopupAlpha(1F);
				}

				@Override
				public void end() {
					endAnimationAction();
				}

				public void timingEvent(float fraction) {

				}
			});
			return animator;
		}
	}

	/**
	 * Driven through the "alpha" property by PropertySetter, so setAlpha and getAlpha must keep
	 * those names and stay public.
	 */
	public class FadeAnimator implements Runnable {

		private Animator fadeAnimator = null;

		private float alpha = 1F;

		private boolean disposed = false;

		private boolean wasClicked = false;

		public FadeAnimator() {
			fadeAnimator = createFadeAnimator();
		}

		public void dispose() {
			disposed = true;
			if (fadeAnimator != null) {
				if (fadeAnimator.isRunning()) {
					fadeAnimator.stop();
				}
			}
			fadeAnimator = null;
		}

		public void setClicked() {
			// The flag is read by run once the stopped animator reports its end.
			wasClicked = true;
			if (fadeAnimator != null) {
				fadeAnimator.stop();
			}
		}

		public void startAnimation(boolean wasClicked, int duration) {
			if (!disposed) {
				// A new fade clears any click recorded earlier.
				this.wasClicked = wasClicked;
				if (fadeAnimator.isRunning()) {
					fadeAnimator.stop();
				}
				fadeAnimator.setDuration(duration);
				fadeAnimator.setStartFraction(0F);
				fadeAnimator.start();
			}
		}

		public void pause() {
			if (fadeAnimator != null) {
				fadeAnimator.pause();
				setAlpha(1F);
			}
		}

		public void resume() {
			if (fadeAnimator != null) {
				if (!fadeAnimator.isRunning()) {
					fadeAnimator.setStartFraction(0F);
					fadeAnimator.resume();
				}
			}
		}

		public void endAnimationAction() {
			SwingUtilities.invokeLater(this);
		}

		public void run() {
			completeCurrentAlertAction(wasClicked);
		}

		private Animator createFadeAnimator() {
			// Four evenly spaced key values make three equal intervals: opacity stays full for the
			// first two thirds and drops to 0.25 in the last third. Example: a 3000 ms fade holds
			// for 2000 ms and fades over the last 1000 ms. startAnimation replaces the 1000 ms
			// base.
			Float[] alphaList = {1F, 1F, 1F, .25F};
			KeyValues<Float> keyValues = KeyValues.create(alphaList);
			KeyFrames keyFrames = new KeyFrames(keyValues);
			Animator animator = PropertySetter.createAnimator(1000, this, "alpha", keyFrames);
			animator.setStartDirection(Direction.FORWARD);
			animator.setAcceleration(0F);
			animator.setDeceleration(0F);

			animator.addTarget(new TimingTargetAdapter() {
				@Override
				public void begin() {
					alpha = 1F;
					setPopupAlpha(alpha);
				}

				@Override
				public void end() {
					endAnimationAction();
				}

				public void timingEvent(float fraction) {

				}
			});
			return animator;
		}

		/**
		 * Out-of-range values are ignored, leaving both the field and the window unchanged.
		 */
		public void setAlpha(float alpha) {
			if ((alpha >= 0F) && (alpha <= 1F)) {
				this.alpha = alpha;
				setPopupAlpha(alpha);
			}
		}

		public float getAlpha() {
			return alpha;
		}
	}

	/**
	 * The constructor does all the work: it snapshots the content pane into a translucent
	 * undecorated frame and animates that frame to the queue dialog's sweep location. The end
	 * callback hands the alert over and advances the queue, and if no snapshot could be taken it
	 * skips straight to that step.
	 */
	public class SweepPositionAnimator implements Runnable {

		private Point startLocation = null;

		private Point targetLocation = null;

		private Animator positionAnimator = null;

		private float position = 0F;

		private Image sweepImage = null;

		private JLabel sweepImageComp = null;

		private JFrame sweepFrame = null;

		private AlertBase alert = null;

		private boolean wasClicked = false;

		public SweepPositionAnimator(AlertBase alert, boolean wasClicked) {
			this.alert = alert;
			this.wasClicked = wasClicked;

			takeSnapShot();

			if (sweepImageComp != null) {
				sweepFrame = new JFrame();
				sweepFrame.setUndecorated(true);
				sweepFrame.getContentPane().add(sweepImageComp);
				sweepFrame.pack();
				sweepFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				sweepFrame.setLocation(startLocation);

				// The frame is made unfocusable so the sweep never takes keyboard focus.
				sweepFrame.setFocusableWindowState(false);

				AWTUtilitiesWrapper.setWindowOpaque(sweepFrame, false);
				AWTUtilitiesWrapper.setWindowOpacity(sweepFrame, SWEEP_ALPHA);

				if (alert instanceof AlertMessageEvent) {
					AlertMessageEvent event = (AlertMessageEvent) alert;
					if (event.isOrderType()) {
						targetLocation = QueueAlertPopupDialog.getSweepAlertLocation(true);
					} else {
						targetLocation = QueueAlertPopupDialog.getSweepAlertLocation(false);
					}
				}

				positionAnimator = createPositionAnimator();
				positionAnimator.start();
			} else {
				endAnimationAction();
			}
		}

		public void endAnimationAction() {
			SwingUtilities.invokeLater(this);
		}

		/**
		 * The hand-off comes before nextAlert, which posts loadAlert, and the frame and image are
		 * released last.
		 */
		public void run() {
			sendToConfirmDialog(alert, wasClicked);
			alertListMgr.nextAlert();
			dispose();
		}

		private void dispose() {
			if (sweepImageComp != null) {
				sweepImageComp.setIcon(null);
			}
			if (sweepImage != null) {
				sweepImage.flush();
				sweepImage = null;
			}
			if (sweepFrame != null) {
				sweepFrame.setVisible(false);
				sweepFrame.dispose();
			}
			sweepImageComp = null;
			sweepFrame = null;

		}

		public void setPosition(float position) {
			this.position = position;
			if ((targetLocation != null) && (startLocation != null)) {
				int x = (int) (startLocation.x + ((targetLocation.x - startLocation.x) * position));
				int y = (int) (startLocation.y + ((targetLocation.y - startLocation.y) * position));

				// Raising the frame while it is unfocusable keeps focus where it was on each
				// animation step.
				boolean prev = sweepFrame.getFocusableWindowState();
				sweepFrame.setFocusableWindowState(false);

				sweepFrame.setLocation(x, y);
				sweepFrame.toFront();

				sweepFrame.setFocusableWindowState(prev);
			}
		}

		public float getPosition() {
			return position;
		}

		private Animator createPositionAnimator() {
			int xdelta = Math.abs(startLocation.x - targetLocation.x);
			int ydelta = Math.abs(startLocation.y - targetLocation.y);
			int distance = (int) (Math.sqrt((xdelta * xdelta) + (ydelta * ydelta)));
			// Duration grows with distance and is halved when more than one alert waits. Example:
			// from (200, 920) to (1500, 200), dx is 1300 and dy 720, giving a distance of 1486, so
			// 300 + 371 = 671 ms, or 335 ms when halved.
			int msec = 300 + (distance / 4);
			if (alertListMgr.getQueueSize() > 1) {
				msec = msec / 2;
			}
			Float[] positionPercentList = {0F, 1F};
			KeyValues<Float> keyValues = KeyValues.create(positionPercentList);
			KeyFrames keyFrames = new KeyFrames(keyValues);
			Animator animator = PropertySetter.createAnimator(msec, this, "position", keyFrames);
			animator.setStartDirection(Direction.FORWARD);
			// The sweep speeds up over the first 30% of the time and slows down over the last 10%.
			animator.setAcceleration(.3F);
			animator.setDeceleration(.1F);

			animator.addTarget(new TimingTargetAdapter() {
				@Override
				public void begin() {
					sweepFrame.setVisible(true);
				}

				@Override
				public void end() {
					sweepFrame.setVisible(false);
					endAnimationAction();
				}

				public void timingEvent(float fraction) {

				}
			});
			return animator;
		}

		/**
		 * Paints the content pane into an ARGB image of the same size and starts from the pane's
		 * screen position. If the pane is not showing, or any exception occurs, sweepImageComp
		 * stays null and the constructor finishes at once.
		 */
		private void takeSnapShot() {
			try {
				Container panel = getContentPane();
				if (panel.isShowing()) {
					BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2 = image.createGraphics();
					panel.paint(g2);
					g2.dispose();
					startLocation = panel.getLocationOnScreen();
					sweepImage = image;

					sweepImageComp = new JLabel(new ImageIcon(image));
					Dimension pref = sweepImageComp.getPreferredSize();
					sweepImageComp.setSize(pref);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class AlertMessageActionListener extends EREventListener {

		public AlertMessageActionListener(Object target) {
			super(target);
		}

		@Override
		public void doEvent(EventObject e) {
			doEvent((AlertMessageActionEvent) e);
		}

		/**
		 * Only ACKNOWLEDGED and CLEARED_FROM_LOG remove an alert, and only from the waiting list,
		 * not the one on screen.
		 */
		public void doEvent(AlertMessageActionEvent event) {
			AlertMessageActionEvent.Action action = event.getAction();
			if ((action == AlertMessageActionEvent.Action.ACKNOWLEDGED)
					|| (action == AlertMessageActionEvent.Action.CLEARED_FROM_LOG)) {
				alertListMgr.removeByUniqueID(event.getUniqueID());
			}
		}
	}

	private class ListManager {

		/**
		 * Guards alertList and currentAlert; currentAlert is the alert on screen and is no longer
		 * in the list.
		 */
		private Object listLock = new Object();

		private final ArrayList<AlertBase> alertList = new ArrayList<>();

		private AlertBase currentAlert = null;

		public void dispose() {
			synchronized (listLock) {
				alertList.clear();
				currentAlert = null;
			}
		}

		/**
		 * Promotes the list head to current when no alert is current; the check is repeated under
		 * the lock.
		 */
		public AlertBase getCurrentAlert() {
			if ((currentAlert == null) && (alertList.size() > 0)) {
				synchronized (listLock) {
					if ((currentAlert == null) && (alertList.size() > 0)) {
						currentAlert = alertList.remove(0);
					}
				}
			}
			return currentAlert;
		}

		public void addAlert(AlertBase alertEvent) {
			boolean isNewCritical = isCriticalAlert(alertEvent);

			synchronized (listLock) {
				if (isNewCritical) {

					// critical alerts go in front of all others, after the critical ones already queued
					int insertIndex = 0;
					// Scans from the end for the last critical alert. Example: [C1, C2, N1] puts
					// the new critical alert at index 2, ahead of N1; with no critical alert it
					// goes to index 0.
					for (int x = alertList.size() - 1; x >= 0; x--) {

						AlertBase listEvent = alertList.get(x);
						if (isCriticalAlert(listEvent)) {
							insertIndex = x + 1;
							break;
						}
					}

					alertList.add(insertIndex, alertEvent);

				} else {
					alertList.add(alertEvent);
				}

				// Only the first alert added to an idle queue starts the display cycle; later
				// alerts are picked up as the cycle advances.
				if ((currentAlert == null) && (alertList.size() == 1)) {
					nextAlert();
				}
			}
		}

		/**
		 * Removes only the first waiting alert with a matching ID; a null ID does nothing.
		 */
		public void removeByUniqueID(String uniqueID) {
			if (uniqueID != null) {
				synchronized (listLock) {
					AlertBase alert = null;
					for (int index = 0; index < alertList.size(); index++) {
						alert = alertList.get(index);
						String id = alert.getUniqueID();
						if (uniqueID.equals(id)) {
							alertList.remove(index);
							break;
						}
					}
				}
			}
		}

		public void nextAlert() {
			synchronized (listLock) {
				// Skips acknowledged alerts; loadAlert is posted even when nothing remains, so the
				// popup is hidden and cleared.
				do {
					if (alertList.size() == 0) {
						currentAlert = null;
					} else {
						currentAlert = alertList.remove(0);
					}
				} while ((currentAlert != null) && (currentAlert.isAcknowledeged()));

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						loadAlert();
					}
				});
			}
		}

		/**
		 * Counts only waiting alerts, not the one on screen.
		 */
		public int getQueueSize() {
			int size = 0;
			synchronized (listLock) {
				size = alertList.size();
			}
			return size;
		}
	}
}
