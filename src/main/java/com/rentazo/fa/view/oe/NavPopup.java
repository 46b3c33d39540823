/*
 * Shows a panel in a translucent heads-up frame near a screen point, fades it in to a dimmed
 * level, brightens it while the pointer is over it, and dims and later hides it when the pointer
 * leaves. createPopup builds the frame through getVisualRepresentation, which picks an orientation
 * from where getPopupLoc would place the panel, then wraps the panel in a JLayer whose
 * MouseLayerUI calls doForwardAnimation and doReverseAnimation. The three animators all drive the
 * shared alpha through setAlpha. endingTimer is started by show and doReverseAnimation, stopped by
 * doForwardAnimation and hide, and calls hide when it fires.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.toolbar.HudPopupFrame;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.JXButton;

public class NavPopup {

	/**
	 * Resting and hover opacity defaults; alphaMin and alphaMax start from these and can be
	 * changed later.
	 */
	private static final float ALPHA_MIN = 0.5f;
	private static final float ALPHA_MAX = 1.0f;

	public static final float DEFAULT_ACCELERATION = 0.0f;
	public static final float DEFAULT_DECELERATION = 0.4f;
	/**
	 * Milliseconds; used when the animators are built and for the initial and ending fades.
	 */
	public static final int DURATION = 250;

	HudPopupFrame headsUpFrame = null;
	Popup privatePopup = null;
	Rectangle locRect = new Rectangle(); // coordinates for the popup so we can determine if a mouse is positioned over it or not.

	private transient Animator animator;
	private transient Animator initialAnimator;
	private transient Animator endingAnimator;

	/**
	 * Last value pushed to the frame; the animators read and write it through getAlpha and
	 * setAlpha.
	 */
	private float alpha = ALPHA_MAX;
	private float alphaMin = ALPHA_MIN;
	private float alphaMax = ALPHA_MAX;

	Timer endingTimer;
	JXButton closeBox;

	private NavPopup(Popup popup, HudPopupFrame hud, int x, int y, int height, int width) {
		this.headsUpFrame = hud;
		this.privatePopup = popup;
		this.locRect.x = x;
		this.locRect.y = y;
		this.locRect.height = height;
		this.locRect.width = width;

		// needs to fade in/fade out
		this.animator = createAnimator(this, alphaMin, alphaMax);
		// needs to fade in from no alpha transparency
		this.initialAnimator = createAnimator(this, 0.0f, alphaMin);
		// Make the frame visible when the animation is done.
		final TimingTargetAdapter toFrontAtStartTimingTarget = new TimingTargetAdapter() {
			@Override
			public void end() {
				headsUpFrame.setVisible(true);
				super.end();
			}
		};
		// The frame is already visible after show; calling setVisible again at the end of the
		// fade-in keeps it shown.
		initialAnimator.addTarget(toFrontAtStartTimingTarget);

		// needs to fade out to no alpha transparency
		this.endingAnimator = createAnimator(this, 0, alphaMin);
		// Need to set the frame hidden when animation is done.
		final TimingTargetAdapter hideWhenDoneTimingTarget = new TimingTargetAdapter() {
			@Override
			public void end() {
				headsUpFrame.setVisible(false);
				headsUpFrame.dispose();
				super.end();
			}
		};
		endingAnimator.addTarget(hideWhenDoneTimingTarget);

		// use timer to hide the popup after the ending delay
		final ActionListener timerTarget = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isVisible()) {
					hide();
				}
			}
		};
		final int delay = NavToolTipUtil.getEndingDelay();
		// Swing Timer delays are in milliseconds, so the value from NavToolTipUtil is treated as
		// seconds. It fires once on the event thread.
		this.endingTimer = new Timer(delay * 1000, timerTarget);
		endingTimer.setRepeats(false);
	}

	public HudPopupFrame getHudFrame() {
		return headsUpFrame;
	}

	public void hide(boolean immediately) {
		// Stopping the timer first keeps a pending tick from hiding again; the frame goes away at
		// once with no fade.
		endingTimer.stop();
		headsUpFrame.setVisible(false);
		headsUpFrame.dispose();
	}

	public void hide() {
		hide(false);
	}

	public void show() {
		// Starting from 0 makes the frame appear fully transparent, and the fade-in then raises it
		// to alphaMin after a 50 ms delay.
		setAlpha(0.0f);
		headsUpFrame.setVisible(true);
		doInitialAnimation();
		endingTimer.start();
	}

	public void dispose() {
		// Stops each animator before dropping it so none calls setAlpha on a disposed frame;
		// afterwards isVisible is false, so a late timer tick does nothing.
		if (animator != null) {
			animator.stop();
			animator = null;
		}
		if (initialAnimator != null) {
			initialAnimator.stop();
			initialAnimator = null;
		}
		if (endingAnimator != null) {
			endingAnimator.stop();
			endingAnimator = null;
		}
		if (headsUpFrame != null) {
			headsUpFrame.dispose();
			headsUpFrame = null;
		}
	}

	public boolean containsPoint(Point p) {
		// Width and height come from the content size at construction; only the location is
		// updated, by setLocation.
		return this.locRect.contains(p);
	}

	public boolean isVisible() {
		return (headsUpFrame != null && headsUpFrame.isVisible());
	}

	public void setLocation(int x, final int yIn) {
		// Setting the locations properly involves setting up the independent dimensions
		// of the view window and then checking the screen size for proper locations
		Rectangle bounds = headsUpFrame.getContentPane().getBounds();
		// yIn is the bottom edge, so the top is moved up by the content height.
		int y = yIn - headsUpFrame.getContentPane().getSize().height; // Must go northward to align to the passed in y arg
		int w = bounds.width;
		int h = bounds.height;

		// now check the screen coords...
		Rectangle screen = ILFrame.getScreenBoundsUseable(x, y);
		if (screen == null) {
			final Dimension dim = ILFrame.getScreenSize();
			if (dim != null) {
				screen = new Rectangle(0, 0, dim.width, dim.height);
			}
		}

		if (screen != null) {
			// Clamps into the usable screen, e.g. screen 0,0,1920,1080 with x=1800 and w=300 gives
			// x=1620.
			if (x + w > (screen.x + screen.width)) {
				x = screen.x + (screen.width - w);
			}
			if (y + h > (screen.y + screen.height)) {
				y = screen.y + (screen.height - h);
			}
			if (x < screen.x) {
				x = screen.x;
			}
			if (y < screen.y) {
				// Rather than pin to the top, the popup drops to sit below yIn.
				y = yIn; // Fall back to the passed in y to stay below the top of the screen
			}
		}

		final Point popupLoc = ILFrame.getLocationForPopup(x, y, headsUpFrame.getContentPane().getSize());
		headsUpFrame.setLocation(popupLoc);
		// Keeps containsPoint in step with the frame's real position.
		this.locRect.setLocation(popupLoc);
	}

	private void doInitialAnimation() {
		// start animation
		initialAnimator.setStartDirection(Animator.Direction.FORWARD);
		initialAnimator.setStartDelay(50);
		initialAnimator.setDuration(DURATION);
		initialAnimator.start();
	}

	public void doInitialReverseAnimation() {
		// Resumes from the current fraction if a fade is already running, so reversing does not
		// jump in opacity.
		if (this.endingAnimator.isRunning()) {
			final float f = this.endingAnimator.getTimingFraction();
			this.endingAnimator.stop();
			endingAnimator.setStartFraction(f);
		} else {
			this.endingAnimator.setStartFraction(1.0f - endingAnimator.getStartFraction());
		}
		this.endingAnimator.setStartDirection(Animator.Direction.BACKWARD);
		this.endingAnimator.setStartDelay(50);
		this.endingAnimator.setDuration(DURATION);
		this.endingAnimator.start();
	}

	public void doForwardAnimation() {
		// need to fade from current to 100% alpha to fade in.
		endingTimer.stop();
		// Already fully opaque, so no run is needed.
		if (getAlpha() == alphaMax) {
			return;
		}
		if (animator.isRunning()) {
			final float f = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(f);
		} else {
			// An idle hover animator starts from alphaMin.
			animator.setStartFraction(0);
		}
		animator.setStartDirection(Animator.Direction.FORWARD);
		// Fast 100 ms brighten after a 100 ms pause, while the dimming in doReverseAnimation takes
		// 500 ms.
		animator.setStartDelay(100);
		animator.setDuration(100);
		animator.start();
	}

	public void doReverseAnimation() {
		if (animator.isRunning()) {
			final float f = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(f);
		} else {
			// When idle, the backward run starts where the last run ended, alphaMax after a
			// forward run.
			animator.setStartFraction(animator.getStartDirection() == Animator.Direction.FORWARD ? 1.0f : 0.0f);
		}
		animator.setStartDirection(Animator.Direction.BACKWARD);
		animator.setStartDelay(50);
		animator.setDuration(500);
		animator.start();
		// Restarted so the popup hides after the ending delay once the pointer has left.
		endingTimer.start();
	}

	public boolean isBusy() {
		// True while any fade is running, initial, hover or ending.
		return (animator.isRunning() || endingAnimator.isRunning() || initialAnimator.isRunning());
	}

	/**
	 * PropertySetter calls this on every animation step, so it must stay public with this name.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		headsUpFrame.setAlpha(alpha);
	}

	public float getAlpha() {
		return this.alpha;
	}

	private Animator createAnimator(Object object, float alphaMin, float alphaMax) {
		// Three key values spread evenly, e.g. 0.5 to 1.0 gives 0.5, 0.75, 1.0.
		final Float[] alphaList = { alphaMin, alphaMin + (alphaMax - alphaMin) / 2f, alphaMax };
		final KeyValues<Float> keyValues = KeyValues.create(alphaList);
		final KeyFrames keyFrames = new KeyFrames(keyValues);
		final Animator animator = PropertySetter.createAnimator(DURATION, object, "alpha", keyFrames); //$NON-NLS-1$
		animator.setStartDirection(Animator.Direction.FORWARD);
		animator.setAcceleration(DEFAULT_ACCELERATION);
		animator.setDeceleration(DEFAULT_DECELERATION);
		return animator;
	}

	public Animator getAnimator() {
		return this.animator;
	}

	/**
	 * These setters change only the hover animator. doForwardAnimation and doReverseAnimation set
	 * its duration on each run, so setDuration holds only until the next run.
	 */
	public void setAcceleration(float acceleration) {
		this.animator.setAcceleration(acceleration);
	}

	public void setDeceleration(float deceleration) {
		this.animator.setDeceleration(deceleration);
	}

	public void setDuration(int duration) {
		this.animator.setDuration(duration);
	}

	public void setAlphaMin(float alphaMin) {
		this.alphaMin = alphaMin;
		// Rebuilds both animators that use alphaMin, then raises the current alpha if it is now
		// below the floor.
		this.animator = createAnimator(this, this.alphaMin, alphaMax);
		this.initialAnimator = createAnimator(this, 0.0f, this.alphaMin);
		if (this.alpha < alphaMin) {
			setAlpha(alphaMin);
		}
	}

	public void setAlphaMax(float alphaMax) {
		this.alphaMax = alphaMax;
		this.animator = createAnimator(this, alphaMin, this.alphaMax);
		this.initialAnimator = createAnimator(this, 0.0f, alphaMin);
		// Lowers the current alpha if it is above the new ceiling.
		if (this.alpha > alphaMax) {
			setAlpha(alphaMax);
		}
	}

	/**
	 * Turns enter and exit events on the wrapped panel into brighten and dim runs.
	 */
	class MouseLayerUI extends LayerUI<JComponent> {

		private static final long serialVersionUID = -2389680310716318429L;

		@Override
		public void installUI(JComponent c) {
			super.installUI(c);
			// enable mouse events for the layer's subcomponents
			((JLayer) c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK);
		}

		@Override
		public void uninstallUI(JComponent c) {
			super.uninstallUI(c);
			// reset the layer event mask
			((JLayer) c).setLayerEventMask(0);
		}

		@Override
		protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> layer) {
			if (e.getID() == MouseEvent.MOUSE_ENTERED) {
				if (layer.isVisible()) {
					doForwardAnimation();
				}
			} else if (e.getID() == MouseEvent.MOUSE_EXITED) {
				if (layer.isVisible()) {
					// An exit can fire while the pointer is still inside, such as when it moves
					// onto a child, so only a pointer truly outside the layer's screen bounds dims
					// the popup.
					final Point point = MouseInfo.getPointerInfo().getLocation();
					final Rectangle rect = layer.getBounds();
					rect.setLocation(layer.getLocationOnScreen());
					final boolean isNorth = getHudFrame().isOrientationNorth();
					if (!isNorth) {
						rect.height -= 8; // Take out the pip area if not north
					}
					if (rect.contains(point) == false) {

						doReverseAnimation();
					}
				}
			}
			super.processMouseEvent(e, layer);
		}
	}

	public static NavPopup createPopup(Component parentComp, JPanel contentPanel, int x, int y) {
		final HudPopupFrame hudFrame = getVisualRepresentation(contentPanel, x, y);
		// containsPoint tests against the frame's location and the content size; setLocation
		// keeps that location current.
		final NavPopup navPopup = new NavPopup(null, hudFrame, hudFrame.getLocation().x, hudFrame.getLocation().y, hudFrame.getContentPane().getSize().height, hudFrame.getContentPane().getSize().width);
		try {
			final JLayer<JComponent> wrapper = new JLayer<JComponent>(contentPanel);
			final LayerUI<JComponent> wrapperUI = navPopup.new MouseLayerUI();
			wrapper.setUI(wrapperUI);
			hudFrame.getHudPanel().add(wrapper, BorderLayout.CENTER);
			// Starts at the resting level so the popup is dimmed until hovered.
			navPopup.setAlpha(ALPHA_MIN);
		} catch (NullPointerException | ClassCastException npe) {
			// ignored
		}
		return navPopup;
	}

	// tip the person off to where the popup will appear (Upper, Left, Right) based on screen position
	protected static HudPopupFrame getVisualRepresentation(JPanel ipanel, final int xloc, final int yloc) {
		// Picks an orientation from where getPopupLoc would place the panel. For example, with
		// popupLoc 1500,300 and a pointer at 1800,100 the popup lands below and left, which gives
		// 2.
		int orientation = 6;
		Point popupLoc = getPopupLoc(xloc, yloc, ipanel.getPreferredSize());
		System.out.println(ipanel.getPreferredSize() + "popupLoc " + popupLoc.x + ", " + popupLoc.y + " : xloc " + xloc + ", yloc " + yloc);
		if ((popupLoc.y > yloc) && (popupLoc.x < xloc)) {
			orientation = 2;
		} else {
			if (popupLoc.x < xloc) {
				orientation = 4;
			} else {
				if (popupLoc.y > yloc) {
					orientation = 8;
				}
			}
		}

		final HudPopupFrame _dragFrame = new HudPopupFrame(orientation);
		_dragFrame.setContentPane(ipanel);
		// The north cases line the pip up with the point plus 10 pixels down, with orientation 8
		// moved 20 pixels further right. Otherwise the frame sits above yIn, shifted left by the
		// pip's x for orientation 4.
		if (_dragFrame.isOrientationNorth()) {
			final Point pipLoc = _dragFrame.getPipLocation();
			if (orientation == 8) {
				_dragFrame.setLocation(new Point(xloc - (pipLoc.x - 20), yloc - pipLoc.y + 10));
			} else {
				_dragFrame.setLocation(new Point(xloc - pipLoc.x, yloc - pipLoc.y + 10));
			}

		} else if (orientation == 4) {
			final Point pipLoc = _dragFrame.getPipLocation();
			_dragFrame.setLocation(new Point(xloc - pipLoc.x, yloc - _dragFrame.getContentPane().getSize().height));
		} else {
			_dragFrame.setLocation(new Point(xloc, yloc - _dragFrame.getContentPane().getSize().height));
		}
		return _dragFrame;
	}

	private static Point getPopupLoc(final int mouseX, final int mouseY, final Dimension popupSize) {
		Point popupLoc = new Point(mouseX, mouseY);

		final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		final GraphicsDevice[] deviceList = ge.getScreenDevices();
		// iterate over the device list
		for (final GraphicsDevice gd : deviceList) {
			final GraphicsConfiguration gc = gd.getDefaultConfiguration();
			final Rectangle vSpace = gc.getBounds();
			// Uses the first screen that holds the pointer or overlaps the popup's box; if none
			// match, the pointer point comes back unchanged.
			if (vSpace.contains(mouseX, mouseY) || vSpace.intersects(mouseX, mouseY, popupSize.width, popupSize.height)) {
				if ((mouseX + popupSize.width) <= (vSpace.x + vSpace.width)) {
					popupLoc.x = mouseX;
					if (mouseX < vSpace.x) {
						popupLoc.x = vSpace.x;
					}
				} else
				{
					// Flips to the left when the popup would run past the screen's right edge.
					popupLoc.x = mouseX - popupSize.width;
				}

				if ((mouseY - popupSize.height) <= vSpace.y) {
					// Flips below when there is no room above. For example, mouseY 100 with height
					// 200 gives 300.
					popupLoc.y = mouseY + popupSize.height;
				} else
				{
					popupLoc.y = mouseY;
				}
				break;
			}
		}
		return popupLoc;
	}

}
