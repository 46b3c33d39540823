/*
 * A modeless, translucent JDialog that wraps a caller's component in a MigLayout panel inside a
 * see-through hud panel, places it so its right edge sits at a given x, and can animate showing
 * and hiding. When hide/show animation is on, setVisible starts one of two Timing Framework
 * animators. Their targets blur a snapshot of the dialog, hide the real dialog, and move a scaled
 * copy in an undecorated transparent frame between the owner's centre point and the dialog's
 * position. A third animator drives the "alpha" property between alphaMin and alphaMax through
 * setAlpha. prefSize and prefLocation are shared by layout loading, snapshotting and both slide
 * targets. Layouts are saved and loaded through name-prefixed SettingsData keys.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.DockingLayoutStatusBar;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.util.AWTUtilitiesWrapper;
import com.rentazo.util.ScaleUtil;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXPanel;

/**
 * Translucent JDialog popup with an optional animated slide-in / slide-out
 * when it is shown or hidden.
 */
public class NPopup extends JDialog {

	private static final long serialVersionUID = 1287061448390539509L;

	/**
	 * Length in milliseconds of each alpha animator built by createAnimator; doForwardAnimation,
	 * doReverseAnimation and setDuration replace it on the live animator.
	 */
	public static final int DURATION = 250;

	/**
	 * Acceleration and deceleration fractions given to each new alpha animator; 0.4 makes the last
	 * 40% of its run slow down.
	 */
	public static final float DEFAULT_ACCELERATION = 0.0f;
	public static final float DEFAULT_DECELERATION = 0.4f;

	/**
	 * Minimum value for alpha
	 */
	protected static final float ALPHA_MIN = 0.5f;

	/**
	 * Maximum value for alpha
	 */
	protected static final float ALPHA_MAX = 1.0f;

	/**
	 * Panel containing components
	 */
	protected TransparentPanel fHudPanel;

	/**
	 * Our contentpane, by default just our contentPane
	 */
	protected JComponent fContentPane;

	/**
	 * Components to go into fContentPane
	 */
	protected JComponent fComponentActual;

	/**
	 * Current alpha value
	 */
	protected float alpha = ALPHA_MAX;

	/**
	 * Minimum alpha value
	 */
	protected float alphaMin = ALPHA_MIN;

	/**
	 * Maximum alpha value
	 */
	protected float alphaMax = ALPHA_MAX;

	CustomTitle customTitle = null;

	/**
	 * Animator for the "alpha" property
	 */
	protected transient Animator animator;

	/**
	 * Set only when the owner is a JFrame; it stays null for other Window owners, and getJFrame
	 * returns it unchanged.
	 */
	protected JFrame parentFrame;

	/**
	 * Read by getParentLocation as the point slides start from or end at; a null owner makes them
	 * use getBottomPoint instead.
	 */
	protected Window owner;

	/**
	 * TimingFramework animators used for hiding and showing
	 */
	protected Animator slideOutAnimator;
	/**
	 * Both slide animators are created only in configureAnimations, which initComponent calls;
	 * setVisible uses them without null checks once animation is enabled.
	 */
	protected Animator slideInAnimator;

	/**
	 * Preferred Size
	 */
	protected Dimension prefSize;

	/**
	 * Preferred Location
	 */
	protected Point prefLocation;

	/**
	 * Whether hiding and showing is animated
	 */
	protected boolean hideShowAnimate = false;

	/**
	 * Basic constructor to be called by subclasses that need to put things
	 * around the call to init()
	 * 
	 * @param parentFrame
	 * @param alwaysOnTop
	 */
	protected NPopup(JFrame parentFrame, boolean alwaysOnTop) {
		// The translucency-capable GraphicsConfiguration lets the dialog be drawn with transparent
		// areas; the false flag makes it modeless, and "title" is replaced by initComponent when a
		// title is given.
		super(parentFrame, "title", false, AWTUtilitiesWrapper
				.getTranslucencyCapableGC());
		this.parentFrame = parentFrame;
		this.owner = parentFrame;
		// init must run before initComponent because it creates fHudPanel, which the overridden
		// setOpaque and setContentPane both use.
		init(alwaysOnTop);
	}

	protected NPopup(Window owner, boolean alwaysOnTop) {
		// Same as the JFrame constructor, but for any Window owner; MODELESS matches the false
		// modal flag used there.
		super(owner, "title", Dialog.ModalityType.MODELESS,
				AWTUtilitiesWrapper.getTranslucencyCapableGC());

		this.owner = owner;
		if (owner instanceof JFrame) {
			this.parentFrame = (JFrame) owner;
		}
		init(alwaysOnTop);
	}

	/**
	 * @param alwaysOnTop
	 * 
	 */
	protected void init(boolean alwaysOnTop) {
		setAlwaysOnTop(alwaysOnTop);

		// Closing the window disposes the dialog rather than only hiding it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JRootPane rootPane = this.getRootPane();
		rootPane.putClientProperty("Window.style", "small");

		setType(Window.Type.UTILITY);

		// fHudPanel is the single child this dialog holds; setContentPane places caller content
		// inside it.
		fHudPanel = new TransparentPanel();
		fHudPanel.setLayout(new BorderLayout(0, 0));

		this.setLayout(new java.awt.BorderLayout(0, 0));
		this.add(fHudPanel, BorderLayout.CENTER);
	}

	/**
	 * Shorter constructors default to no title and an always-on-top popup.
	 */
	public NPopup(JFrame parentFrame, JComponent ipanel, int xloc, int yloc) {
		this(parentFrame, ipanel, xloc, yloc, null, true);
	}

	public NPopup(Window owner, JComponent ipanel, int xloc, int yloc) {
		this(owner, ipanel, xloc, yloc, null, true);
	}

	public NPopup(Window owner, JComponent ipanel, int xloc, int yloc,
			String title) {
		this(owner, ipanel, xloc, yloc, title, true);
	}

	public NPopup(JFrame parentFrame, JComponent ipanel, int xloc, int yloc,
			String title) {
		this(parentFrame, ipanel, xloc, yloc, title, true);
	}

	public NPopup(JFrame parentFrame, JComponent ipanel, int xloc, int yloc,
			String title, boolean alwaysOnTop) {
		this(parentFrame, alwaysOnTop);

		initComponent(parentFrame, ipanel, xloc, yloc, title, alwaysOnTop);
	}

	/**
	 * @param parentFrame
	 * @param ipanel
	 * @param xloc
	 * @param yloc
	 * @param title
	 * @param alwaysOnTop
	 * @param removeInsets
	 */
	public NPopup(JFrame parentFrame, JComponent ipanel, int xloc, int yloc,
			String title, boolean alwaysOnTop, boolean removeInsets) {
		this(parentFrame, alwaysOnTop);
		// Set after the delegating call but before initComponent, which reads it to pick the
		// MigLayout insets.
		this.removeInsets = removeInsets;

		initComponent(parentFrame, ipanel, xloc, yloc, title, alwaysOnTop);
	}

	/**
	 * @param owner
	 * @param ipanel
	 * @param xloc
	 * @param yloc
	 * @param title
	 * @param alwaysOnTop
	 */
	public NPopup(Window owner, JComponent ipanel, int xloc, int yloc,
			String title, boolean alwaysOnTop) {
		this(owner, alwaysOnTop);

		// Passes the parentFrame field, which is null unless the owner given was a JFrame.
		initComponent(parentFrame, ipanel, xloc, yloc, title, alwaysOnTop);
	}

	public void fireRedXClose() {
	}

	/**
	 * When true, the caller's component gets zero insets and no wrap; otherwise 3-pixel left and
	 * right insets.
	 */
	private boolean removeInsets = false;

	/**
	 * 
	 * Initialize component as common place for the all different constructor
	 * 
	 * @param parentFrame
	 * @param ipanel
	 * @param xloc
	 * @param yloc
	 * @param title
	 * @param alwaysOnTop
	 */
	protected void initComponent(JFrame parentFrame, JComponent ipanel,
			int xloc, int yloc, String title, boolean alwaysOnTop) {
		fComponentActual = ipanel;
		// Goes to the overridden setOpaque, so this makes fHudPanel transparent, not the dialog
		// itself.
		this.setOpaque(false);
		Color bg = LAFSettings.getLauncherBgColor();
		Color fg = LAFSettings.getLauncherFgColor();
		Color rimColor = new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 25);
		Color highlightColor = new Color(bg.getRed(), bg.getGreen(),
				bg.getBlue(), 230);

		JXPanel panel = new JXPanel();
		if (!this.removeInsets) {
			// MigLayout insets are top, left, bottom, right, so only the sides get 3 pixels.
			String layoutConstraints = "insets 0 3 0 3";
			panel.setLayout(new MigLayout(layoutConstraints));
			panel.add(ipanel, "push, gaptop 0, gapbottom 0, grow, center, wrap");
		} else {
			String layoutConstraints = "insets 0 0 0 0";
			panel.setLayout(new MigLayout(layoutConstraints));
			panel.add(ipanel, "push, gaptop 0, gapbottom 0, grow, center");

		}

		if (title != null) {
			setTitle(title);
		}
		// Calls the JComponent overload below, which moves the panel into fHudPanel and packs the
		// dialog, so the preferred size read next covers the whole content.
		setContentPane(panel);

		Dimension dim = getContentPane().getPreferredSize();

		// The right edge lands at xloc: with xloc 900 and content 300 wide, the left edge is at
		// 600; yloc is the top. The multi-monitor check in setLocation still applies.
		setLocation(new Point(xloc - dim.width, yloc));
		setResizable(false);

		prefSize = this.getSize();
		configureAnimations();
		prefSize = this.getSize();

	}

	/**
	 * Configure alpha and slide in / slide out animations
	 */
	protected void configureAnimations() {
		// Rebuilt by setAlphaMin and setAlphaMax, which drops any duration or easing set on the
		// old one.
		animator = createAnimator(this, this.alphaMin, this.alphaMax);

		// Target fields persist across runs, so the blurred snapshot is reused until the dialog's
		// size differs from it by more than 10 pixels.
		TimingTargetAdapter slideInTimingTarget = new TimingTargetAdapter() {

			JFrame tp = new JFrame();
			private Point startingLoc;
			private Point endingLoc;
			private Dimension endingSize;
			private BufferedImage snapShot;
			BufferedImage scaledSnapShot;
			private NImagePanel imagePanel = new NImagePanel();
			float deltax;
			float deltay;
			int lastSizex = 0;
			int lastSizey = 0;

			@Override
			public void begin() {
				// take a snapshot the first time, or again when the dialog
				// size has changed noticeably since the last one
				if (snapShot == null) {

					snapShot = takeSnapShot();

					snapShot = ColoredButtonUtil.vBlurOp.filter(snapShot, null);
				} else {
					Dimension currentSize = NPopup.this.getSize();
					// Example: a 300x200 snapshot with the dialog now 300x215 differs by 15 in
					// height, so a new snapshot is taken.
					if (Math.abs(currentSize.height - snapShot.getHeight()) > 10
							|| Math.abs(currentSize.width - snapShot
									.getWidth()) > 10) {
						// size changed, update image
						if (slideInAnimator != null) {
							slideInAnimator.pause();
						}
						snapShot = takeSnapShot();

						snapShot = ColoredButtonUtil.vBlurOp.filter(snapShot,
								null);
						if (slideInAnimator != null) {
							slideInAnimator.resume();
						}
					}
				}

				// Each run starts from the full-size snapshot; timingEvent swaps in scaled copies.
				scaledSnapShot = snapShot;

				tp = getTransparentFrame();
				tp.add(imagePanel, BorderLayout.CENTER);

				// start with parent position
				startingLoc = getParentLocation();
				// The slide-in ends at the dialog's current location, which is also stored as
				// prefLocation.
				prefLocation = getLocation();
				endingLoc = NPopup.this.prefLocation;
				endingSize = prefSize;

				deltax = endingLoc.x - startingLoc.x;
				deltay = endingLoc.y - startingLoc.y;

				NPopup.super.setVisible(false);
				tp.setVisible(true);
			}

			@Override
			public void end() {
				// The real dialog is shown only when the animation ends, so isVisible stays false
				// while it runs.
				NPopup.super.setVisible(true);
				tp.dispose();
			}

			@Override
			public void timingEvent(float fraction) {
				super.timingEvent(fraction);

				// cubic Bezier easing of the movement
				float x1 = 0;
				float y1 = .25f;
				float x2 = .75f;
				float y2 = 1;

				// Cubic Bezier with the first point at the origin and the last at (1,1), so x and
				// y both run from 0 to 1. At fraction 0.5, b1 = 0.375, b2 = 0.375 and b3 = 0.125,
				// giving x ≈ 0.406 and y ≈ 0.594, so vertical travel runs ahead of horizontal.
				float oneMinus = 1f - fraction;

				float b1 = 3 * fraction * (oneMinus * oneMinus);
				float b2 = 3 * (fraction * fraction) * oneMinus;
				float b3 = fraction * fraction * fraction;

				float x = (b1 * x1 + b2 * x2 + b3) * 1f;
				float y = (b1 * y1 + b2 * y2 + b3) * 1f;

				Point2D xy = new Point2D.Float(x, y);
				// The int cast truncates toward zero, so the offset can fall up to one pixel short
				// until fraction reaches 1.
				int xFactor = (int) (deltax * xy.getX());
				int yFactor = (int) (deltay * xy.getY());

				int sizeX = (int) (endingSize.width * fraction);
				int sizeY = (int) (endingSize.height * fraction);

				if (sizeX <= 10) {
					sizeX = 10;
				}

				if (sizeY <= 10) {
					sizeY = 10;
				}

				/**
				 * Scale blurred image only if bounds change by more than 10
				 * pixels
				 */
				try {
					// Rescaling costs more than moving, so it happens only after a change of more
					// than 10 pixels; lastSizex and lastSizey carry over between runs. Alpha runs
					// from 0.5 at the start to 1.0 at the end.
					if ((scaledSnapShot == null)
							|| (Math.abs(lastSizex - sizeX) > 10)
							|| (Math.abs(lastSizey - sizeY) > 10)) {

						scaledSnapShot = ImageUtil.getFastestScaledInstance(
								snapShot, sizeX, sizeY);

						scaledSnapShot = ImageUtil.setImageAlpha(scaledSnapShot,
								.5f + .5f * fraction);

						lastSizex = sizeX;
						lastSizey = sizeY;
						imagePanel.setImage(scaledSnapShot);
						imagePanel.revalidate();
						tp.repaint();
					}
				} catch (Exception e) {

				}

				// The frame moves on every event, even when the image was not rescaled, including
				// after a caught scaling failure.
				tp.setLocation(startingLoc.x + xFactor, startingLoc.y + yFactor);

			}
		};

		// Mirror of the slide-in: it starts at the dialog and ends at the parent point, shrinking
		// and fading, with a 5-pixel rescale threshold.
		TimingTargetAdapter slideOutTimingTarget = new TimingTargetAdapter() {

			JFrame tp = new JFrame();

			private Point startingLoc;
			private Point endingLoc;
			private Dimension endingSize;
			private BufferedImage snapShot;
			BufferedImage scaledSnapShot;
			private NImagePanel imagePanel = new NImagePanel();
			float deltax;
			float deltay;

			int lastSizex = 1;
			int lastSizey = 1;

			@Override
			public void begin() {
				// take a snapshot the first time, or again when the dialog
				// size has changed noticeably since the last one
				if (snapShot == null) {
					snapShot = takeSnapShot();
					snapShot = ColoredButtonUtil.vBlurOp.filter(snapShot, null);

				} else {
					Dimension currentSize = NPopup.this.getSize();
					if (Math.abs(currentSize.height - snapShot.getHeight()) > 10
							|| Math.abs(currentSize.width - snapShot
									.getWidth()) > 10) {
						// size changed, update image
						if (slideOutAnimator != null) {
							slideOutAnimator.pause();
						}
						snapShot = takeSnapShot();
						snapShot = ColoredButtonUtil.vBlurOp.filter(snapShot,
								null);
						if (slideOutAnimator != null) {
							slideOutAnimator.resume();
						}
						// Unlike the slide-in, a refreshed snapshot goes straight into the image
						// panel.
						imagePanel.setImage(snapShot);
						imagePanel.revalidate();
						tp.repaint();
					}
				}

				scaledSnapShot = snapShot;

				tp = getTransparentFrame();
				tp.add(imagePanel, BorderLayout.CENTER);

				// start at the popup position, end at the parent
				prefLocation = NPopup.this.getLocation();
				startingLoc = prefLocation;
				endingLoc = getParentLocation();
				prefSize = NPopup.this.getSize();

				deltax = endingLoc.x - startingLoc.x;
				deltay = endingLoc.y - startingLoc.y;

				tp.setVisible(true);
				NPopup.super.setVisible(false);

			}

			@Override
			public void end() {
				// The real dialog stays hidden; it was hidden through super in begin.
				tp.dispose();
			}

			@Override
			public void timingEvent(float fraction) {

				// cubic Bezier easing of the movement
				float oneMinus = 1f - fraction;

				float b1 = 3 * fraction * (oneMinus * oneMinus);
				float b2 = 3 * (fraction * fraction) * oneMinus;
				float b3 = fraction * fraction * fraction;

				float x1 = 0;
				float y1 = .25f;
				float x2 = .75f;
				float y2 = 1;

				float x = (b1 * x1 + b2 * x2 + b3) * 1f;
				float y = (b1 * y1 + b2 * y2 + b3) * 1f;

				Point2D xy = new Point2D.Float(x, y);
				int xFactor = (int) (deltax * xy.getX());
				int yFactor = (int) (deltay * xy.getY());

				// Shrinks linearly from prefSize toward zero, clamped to 10: a 300-wide dialog at
				// fraction 0.5 gives 150.
				int sizeX = prefSize.width - (int) (prefSize.width * fraction);
				int sizeY = prefSize.height
						- (int) (prefSize.height * fraction);

				if (sizeX <= 10) {
					sizeX = 10;
				}

				if (sizeY <= 10) {
					sizeY = 10;
				}
				try {
					// Scales the previous scaled image rather than the snapshot, then applies
					// alpha 1 − 0.25·fraction, which runs from 1.0 to 0.75.
					if (Math.abs(lastSizex - sizeX) > 5
							|| Math.abs(lastSizey - sizeY) > 5) {

						scaledSnapShot = ImageUtil.getFastestScaledInstance(
								scaledSnapShot, sizeX, sizeY);
						scaledSnapShot = ImageUtil.setImageAlpha(
								scaledSnapShot, 1 - .25F * fraction);

						lastSizex = sizeX;
						lastSizey = sizeY;
						imagePanel.setImage(scaledSnapShot);
						imagePanel.revalidate();
						tp.repaint();
					}
				} catch (Exception ex) {
					// It's not critical for these to succeed
					System.out.println("exception");
				}
				tp.setLocation(startingLoc.x + xFactor, startingLoc.y + yFactor);

			}
		};

		// Slide-out lasts 600 ms with 30% acceleration and deceleration; slide-in lasts 500 ms,
		// accelerating for 70% and decelerating for the last 20%.
		slideOutAnimator = new Animator(600);
		slideOutAnimator.setAcceleration(.3f);
		slideOutAnimator.setDeceleration(.3f);
		slideOutAnimator.addTarget(slideOutTimingTarget);

		slideInAnimator = new Animator(500);
		slideInAnimator.setAcceleration(.7f);
		slideInAnimator.setDeceleration(.2f);
		slideInAnimator.addTarget(slideInTimingTarget);

	}

	/**
	 * Paints the dialog at prefSize into an ARGB image. A hidden dialog is first shown just above
	 * the top of the screen so it can paint; size and location are then restored. Returns null if
	 * anything throws.
	 */
	private BufferedImage takeSnapShot() {
		try {
			Dimension currentSize = this.getSize();
			// use the prefsize
			this.setSize(prefSize);
			BufferedImage image = new BufferedImage(prefSize.width,
					prefSize.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = image.createGraphics();
			Point currentP = getLocation();
			if (!this.isVisible()) {
				// show but hide offscreen
				super.setLocation(0, -prefSize.height);
				super.setVisible(true);
			}

			this.paint(g2);
			super.setLocation(currentP);
			g2.dispose();
			this.setSize(currentSize);
			return image;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds an undecorated, always-on-top frame with a fully transparent background and a
	 * BorderLayout, sized to prefSize, to carry the blurred image during a slide.
	 */
	private JFrame getTransparentFrame() {

		GraphicsConfiguration gc = AWTUtilitiesWrapper
				.getTranslucencyCapableGC();
		JFrame tp = new JFrame(gc);
		tp.setAlwaysOnTop(true);
		tp.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tp.setUndecorated(true);
		tp.setBackground(new Color(0, 0, 0, 0));
		AWTUtilitiesWrapper.setWindowOpaque(tp, false);
		tp.setLayout(new BorderLayout());
		tp.setSize(prefSize);
		return tp;
	}

	/**
	 * Get the parent location
	 * 
	 * @return
	 */
	protected Point getParentLocation() {
		// Returns the owner's top-left corner plus half its width and height, its centre: an owner
		// at (100,50) sized 800x600 gives (500,350). In default docking mode the status bar's
		// bounds are used, and its screen location too when getLocationOnScreen does not throw.
		Point p;

		if (owner != null) {
			p = owner.getLocation();
			Rectangle rect = owner.getBounds();
			if (ILFrame.isDefaultDocking()) {
				rect = DockingLayoutStatusBar.getInstance().getBounds();
				try {
					p = DockingLayoutStatusBar.getInstance()
							.getLocationOnScreen();
				} catch (Exception e) {
					// keep the owner location if the status bar is not showing
				}
			}
			p.x += rect.width / 2;
			p.y += rect.height / 2;

		} else {
			p = getBottomPoint();
		}

		return p;
	}

	protected Point getBottomPoint() {
		// Horizontal centre of the graphics environment, with y set to the height of the maximum
		// window bounds, the bottom edge when those bounds start at 0.
		Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getCenterPoint();

		Rectangle maxBounds = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		centerPoint.y = maxBounds.height;

		return centerPoint;
	}

	public void setCloseVisible(boolean close) {
	}

	/**
	 * @return JXButton to customize
	 */
	public JXButton getCloseBox() {
		return null;
	}

	public JFrame getJFrame() {
		return parentFrame;
	}

	@Override
	public void setResizable(boolean resizable) {
		super.setResizable(resizable);
	}

	@Override
	public void setVisible(boolean b) {

		// animated hide/show is used only when enabled through
		// setEnabledHideShowAnimation(true)
		if (!hideShowAnimate) {

			super.setVisible(b);
		} else {

			if (b) {
				// important to stop first as it was already trying to close
				if (slideOutAnimator.isRunning()) {
					slideOutAnimator.stop();
				}

				if (slideInAnimator.isRunning()) {
					slideInAnimator.stop();
				}
				// slide the window in
				slideInAnimator.start();
			} else {

				// Stopping a running slide-in runs its end(), which shows the real dialog; the
				// isVisible check below then sees it visible and slides it out.
				if (slideInAnimator.isRunning()) {
					slideInAnimator.stop();
				}
				if (slideOutAnimator.isRunning()) {
					slideOutAnimator.stop();
				}

				if (this.isVisible()) {
					slideOutAnimator.start();
				} else {
					super.setVisible(false);
				}

			}

		}

	}

	public JComponent getComponentActual() {
		return fComponentActual;
	}

	public void setContentPane(JComponent contentPane) {
		// Replaces earlier content inside fHudPanel; the new pane is non-opaque, so the red
		// background is not filled by standard Swing painting.
		if (fContentPane != null) {
			fHudPanel.remove(fContentPane);
		}

		fContentPane = contentPane;
		fContentPane.setOpaque(false);
		fHudPanel.add(fContentPane, BorderLayout.CENTER);
		fContentPane.setBackground(Color.red);

		// Constructing the JLayer makes fHudPanel its view, which takes it out of the dialog; the
		// add below puts it back.
		new JLayer<JPanel>(fHudPanel);

		this.add(fHudPanel, BorderLayout.CENTER);

		// pack sizes the dialog to its content and makes it displayable, which
		// createBufferStrategy requires, so the order matters.
		pack();

		createBufferStrategy(4);
	}

	/**
	 * On Unix it clears its whole area to transparent pixels with AlphaComposite.Clear instead of
	 * painting a background; elsewhere it paints normally.
	 */
	static class TransparentPanel extends JPanel {

		@Override
		protected void paintComponent(Graphics g) {
			if (!OSUtil.isUnix()) {
				// paint as usual on Windows and Mac OS
				super.paintComponent(g);
				return;
			}

			// clear the panel area so the translucent window shows through
			Graphics2D g2 = (Graphics2D) g.create();
			GraphicUtil.installAntiAliasing(g2);
			g2.setComposite(AlphaComposite.Clear);
			g2.fillRect(0, 0, this.getWidth(), this.getHeight());
			g2.dispose();

		}

	}

	/**
	 * Needs fHudPanel to exist, which init guarantees before initComponent calls this.
	 */
	public void setOpaque(boolean opaque) {
		// Since we layer a translucent panel directly on the window,
		// the opaque MUST be set on the fHudPanel instead of the
		// window
		fHudPanel.setOpaque(opaque);
	}

	public void setAlpha(float alpha) {

		// Values outside [alphaMin, alphaMax] are ignored: with the defaults 0.5 and 1.0,
		// setAlpha(0.3) leaves alpha unchanged. The PropertySetter animator reaches alpha through
		// this method.
		if ((alpha >= alphaMin) && (alpha <= alphaMax)) {
			this.alpha = alpha;
		}
	}

	public float getAlpha() {
		return alpha;
	}

	/**
	 * Intentionally does nothing; use <code>superToFront()</code> to bring
	 * the popup to the front.
	 */
	@Override
	public void toFront() {
	}

	/**
	 * Brings the popup to the front through <code>JDialog.toFront()</code>
	 */
	public void superToFront() {
		super.toFront();
	}

	public void setEnabledHideShowAnimation(boolean animate) {
		hideShowAnimate = animate;
	}

	public boolean isEnabledHideShowAnimation() {
		return hideShowAnimate;
	}

	/**
	 * Execute the animation forward
	 * 
	 */
	public void doForwardAnimation() {
		// Nothing to do once alpha is at its maximum.
		if (getAlpha() == alphaMax) {
			return;
		}

		// Animator settings may only change while it is stopped. Restarting from the current
		// fraction keeps a running fade from jumping back to an end.
		if (animator.isRunning()) {
			float f = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(f);
		} else {
			animator.setStartFraction(0.0f);
		}

		animator.setStartDirection(Animator.Direction.FORWARD);
		// Forward fades start after 100 ms and last 100 ms; these settings stay on the animator
		// for later runs.
		animator.setStartDelay(100);
		animator.setDuration(100);
		animator.start();
	}

	/**
	 * Execute the animation backward
	 * 
	 */
	public void doReverseAnimation() {
		if (animator.isRunning()) {
			float f = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(f);
		} else {
			// A fresh reverse run starts from the maximum and, after a 1500 ms delay, fades down
			// over 1500 ms.
			animator.setStartFraction(1.0f);
		}

		animator.setStartDirection(Animator.Direction.BACKWARD);
		animator.setStartDelay(1500);
		animator.setDuration(1500);
		animator.start();
	}

	/**
	 * Creates an animator
	 * 
	 * @param object
	 *            Target object
	 * @param alphaMin
	 *            Minimum alpha value
	 * @param alphaMax
	 *            Maximum alpha value
	 * 
	 * @return Animator
	 */
	private Animator createAnimator(Object object, float alphaMin, float alphaMax) {

		// Three key values: minimum, midpoint and maximum, e.g. 0.5, 0.75 and 1.0 with the
		// defaults. PropertySetter sets them through the object's "alpha" property, that is
		// setAlpha.
		Float[] alphaList = { alphaMin, alphaMin + (alphaMax - alphaMin) / 2, alphaMax };
		KeyValues<Float> keyValues = KeyValues.create(alphaList);
		KeyFrames keyFrames = new KeyFrames(keyValues);
		Animator animator = PropertySetter.createAnimator(DURATION, object,
				"alpha", keyFrames);
		animator.setStartDirection(Animator.Direction.FORWARD);
		animator.setAcceleration(DEFAULT_ACCELERATION);
		animator.setDeceleration(DEFAULT_DECELERATION);
		return animator;
	}

	public Animator getAnimator() {
		return animator;
	}

	public void setAcceleration(float acceleration) {
		animator.setAcceleration(acceleration);
	}

	public void setDeceleration(float deceleration) {
		animator.setDeceleration(deceleration);
	}

	public void setDuration(int duration) {
		animator.setDuration(duration);
	}

	public void setAlphaMin(float alphaMin) {
		this.alphaMin = alphaMin;
		// The new animator has default easing and DURATION, so setAcceleration, setDeceleration or
		// setDuration must be called again afterwards.
		animator = createAnimator(this, this.alphaMin, this.alphaMax);

		// setAlpha accepts alphaMin only when it is not above alphaMax; otherwise alpha is left as
		// it was.
		if (alpha < alphaMin) {
			setAlpha(alphaMin);
		}
	}

	public void setAlphaMax(float alphaMax) {
		this.alphaMax = alphaMax;
		animator = createAnimator(this, this.alphaMin, this.alphaMax);

		if (alpha > alphaMax) {
			setAlpha(alphaMax);
		}
	}

	public void saveLayout(String name, SettingsData layout) {
		// SavedPercent is false, so loadLayout reads these values as pixels. Width and height pass
		// through ScaleUtil.revertSize, while x and y are stored as they are.
		layout.put(name + "LayoutID", getLayoutID());
		layout.put(name + "SavedPercent", Boolean.FALSE.toString());

		// Screen Layout
		Point windowLocation = new Point(getX(), getY());
		Dimension windowSize = getSize();

		int height = (int) windowSize.getHeight();
		int width = (int) windowSize.getWidth();
		int x = windowLocation.x;
		int y = windowLocation.y;

		layout.put(name + "WX", Integer.toString(x));
		layout.put(name + "WY", Integer.toString(y));
		layout.put(name + "WH",
				Integer.toString(ScaleUtil.revertSize(height)));
		layout.put(name + "WW", Integer.toString(ScaleUtil.revertSize(width)));
	}

	public void loadLayout(String name, SettingsData layout) {
		// Defaults to true when the key is missing, so values are then read as per-mille of the
		// screen: x = 500 on a 1920-wide screen becomes 960.
		boolean savedAsPercent = layout.getBoolean(name + "SavedPercent", true);

		try {
			Properties props = layout.getProperties();
			if (props == null) {
				throw (new NullPointerException("Could not read layout"));
			}

			// Get the window Size
			Dimension windowSize = getSize();

			int x = layout.getInt(name + "WX", getX());
			int y = layout.getInt(name + "WY", getY());

			int height = layout.getInt(name + "WH", windowSize.height);
			int width = layout.getInt(name + "WW", windowSize.width);

			// The minimums are applied before any per-mille conversion, so in percent mode they
			// bound per-mille values; a height under 40 becomes 100, not 40.
			if (width < 40) {
				width = 40;
			}

			if (height < 40) {
				height = 100;
			}

			// Convert layout to locale's screen size
			if (savedAsPercent) {
				Dimension screenSize = ILFrame.getScreenSize();

				x = (int) ((x / 1000.0f) * screenSize.getWidth());
				y = (int) ((y / 1000.0f) * screenSize.getHeight());

				// Non-positive per-mille positions are replaced with 20 and 100 pixels.
				if (x <= 0) {
					x = 20;
				}

				if (y <= 0) {
					y = 100;
				}

				width = (int) ((width / 1000.0f) * screenSize
						.getWidth());
				height = (int) ((height / 1000.0f) * screenSize
						.getHeight());
			}

			setLocation(new Point(x, y));
			// prefLocation and prefSize follow the loaded bounds so slides and snapshots use them.
			// Any exception is printed, and a location set before it stays in place.
			prefLocation = getLocation();
			setSize(new Dimension(ScaleUtil.deriveSize(width),
					ScaleUtil.deriveSize(height)));
			prefSize = getSize();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void saveDefaultLayout() {
		// The ID plus "Default" serves as both the settings name and the key prefix, giving keys
		// such as "NHeadLessDefaultWX". Collection 0 is the one removeDefaultLayout searches.
		final String windowID = getLayoutID();
		SettingsData defaultFrameLayout = new SettingsData(
				0, windowID + "Default", true);

		saveLayout(windowID + "Default", defaultFrameLayout);

		DataSource userData = UserData.getMasterUser();
		if (userData != null) {
			userData.saveSetting(defaultFrameLayout);
		}
	}

	public void removeDefaultLayout() {
		final String windowID = getLayoutID();

		DataSource userData = UserData.getMasterUser();

		if (userData != null) {
			SettingsCollection setColl = UserData.getMasterUser()
					.getSettingsCollection(0);

			if (setColl != null) {
				SettingsData settingsData = setColl.get(windowID + "Default");

				if (settingsData != null) {
					userData.deleteSetting(settingsData);
				}
			}
		}
	}

	/**
	 * Both default-layout methods key their settings on this string.
	 */
	public String getLayoutID() {
		return "NHeadLess";
	}

	@Override
	public void setLocation(int x, int y) {
		// The window moves first; the check below may then move it again.
		super.setLocation(x, y);

		// check for multi monitor
		Point sPoint = new Point(x, y);
		boolean onScreen = false;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		GraphicsDevice[] gs = ge.getScreenDevices();
		for (int j = 0; j < gs.length; j++) {
			GraphicsDevice gd = gs[j];
			GraphicsConfiguration gc = gd.getDefaultConfiguration();

			Rectangle rect = gc.getBounds();

			// A location is kept if, on any raster screen, the window rectangle at (x,y)
			// intersects its bounds or the point lies inside them.
			if ((gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
					&& (rect.intersects(sPoint.x, sPoint.y, getWidth(),
							getHeight()) || rect.contains(sPoint))) {
				onScreen = true;
				break;
			}
		}

		if (onScreen) {
			super.setLocation(x, y);
		} else {
			// Otherwise the window is centred on the environment's centre point: at (-5000,0), a
			// 400x300 window with centre (960,540) lands at (760,390).
			Point centerPoint = ge.getCenterPoint();
			Dimension paneSize = this.getSize();
			sPoint = new Point(centerPoint.x - (paneSize.width / 2),
					centerPoint.y - (paneSize.height / 2));
			super.setLocation(sPoint.x, sPoint.y);
		}
	}

	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				JPanel testPanel = new JPanel(new MigLayout());

				testPanel.setOpaque(false);

				NColoredButton ncb = new NColoredButton(
						"TNColoredButton");
				ncb.setBackground(Color.green);
				ncb.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						System.out.println("button ncb pressed");
					}
				});

				NColoredToggleButton ntcb = new NColoredToggleButton(
						"NColoredToggleButton");

				ncb.setBackground(Color.green);
				ncb.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						System.out.println("button ncb pressed");
					}
				});

				JLabel label = new JLabel("NHeadLessPopup");

				label.setForeground(Color.white);

				JRadioButton radio = new JRadioButton("Radio");
				radio.setForeground(Color.white);
				radio.setOpaque(false);

				// use the height of fontmetrics

				ntcb.getInsets();
				// The icon size then becomes the font's maximum ascent plus maximum descent,
				// replacing the preferred height.
				int imageSize = ntcb.getPreferredSize().height;
				FontMetrics fm = ntcb.getFontMetrics(ntcb.getFont());
				imageSize = fm.getMaxAscent() + fm.getMaxDescent();
				BufferedImage image = ColoredButtonUtil.createSpotImage(
						imageSize, Color.green);
				ImageIcon icon = new ImageIcon(image);

				ntcb.setIcon(icon);

				testPanel.add(new JButton("JButton"), "wrap");
				testPanel.add(ntcb, "wrap");
				testPanel.add(ncb, "wrap");

				testPanel.add(radio, "wrap");

				testPanel.add(new JTextField("To whom it..."));

				JFrame parent = new JFrame();

				// The right edge goes at x = 900 and the top at y = 200.
				NPopup hFrame = new NPopup(parent, testPanel, 900, 200, "NPopup");

				hFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				hFrame.setResizable(true);
				hFrame.setAlpha(.5F);
				// Called before setDeceleration and setAcceleration because it rebuilds the alpha
				// animator, which would drop easing set earlier.
				hFrame.setAlphaMin(.3F);
				hFrame.setDeceleration(.5F);
				hFrame.setAcceleration(.5F);
				hFrame.setEnabledHideShowAnimation(true);
				hFrame.pack();

				// With animation enabled this starts the slide-in, and the dialog itself appears
				// only when that animation ends.
				hFrame.setVisible(true);

			}
		});
	}

}
