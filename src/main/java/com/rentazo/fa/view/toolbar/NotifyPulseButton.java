/*
 * Wraps a JXButton whose background is a stack of painters: a flat rounded rectangle, a rollover
 * rectangle faded in through one alpha painter, and a red glow border faded through a second alpha
 * painter. Mouse events switch the flat painter between pressed and released looks and run a short
 * animator on the "alpha" property. A repeating pulse animator drives "glowAlpha". PropertySetter
 * reaches both properties through setAlpha and setGlowAlpha. The button size is fixed from the
 * icon or text plus insets and half the glow width. In toggle mode the pressed look stays while
 * selected, and that state can be saved and restored per layout.
 */
package com.rentazo.fa.view.toolbar;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.swingx.JXButton;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.painter.AlphaPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.GlowPathEffect;
import org.jdesktop.swingx.painter.effects.InnerShadowPathEffect;

public class NotifyPulseButton implements OutsideAreaEffectProvider {
	public static final int PULSE_DURATION = 850;
	public static final int DURATION = 250;
	public static final float DEFAULT_ACCELERATION = 0.0f;
	public static final float DEFAULT_DECELERATION = 0.4f;
	private static final float ALPHA_MIN = 0f, ALPHA_MAX = 1f;

	// shades of blue, darkest first.
	final static Color BLUE1 = new Color(0, 48, 90);
	final static Color BLUE2 = new Color(0, 75, 140);

	static final Color BLUE3 = new Color(0, 116, 217);
	final static Color BLUE4 = new Color(65, 146, 217);
	final static Color BLUE5 = new Color(122, 186, 242);

	final static Color LIGHT_BLUE_GRAY = new Color(241, 245, 250);
	final static Color DARK_BLUE_GRAY = new Color(42, 67, 83);
	static final Color TRANSPARENT = new Color(0, 0, 0, 0);
	final static Color RED1 = new Color(150, 35, 35);

	/**
	 * Gradients run over a unit height; the painters using them set paintStretched so the gradient
	 * is scaled to the button shape.
	 */
	private static final LinearGradientPaint FLAT_GRADIENT = new LinearGradientPaint(
			new Point(0, 0), new Point(0, 1), new float[] { 0.0f, 0.5f, 1.0f },
			new Color[] { Color.LIGHT_GRAY, BLUE2, Color.LIGHT_GRAY });

	private static final LinearGradientPaint ROLLOVER_GRADIENT = new LinearGradientPaint(
			new Point(0, 0),
			new Point(0, 1),
			new float[] { 0.0f, 0.65f,
					0.9f, 1.0f }, new Color[] {
					LIGHT_BLUE_GRAY, LIGHT_BLUE_GRAY, BLUE5, LIGHT_BLUE_GRAY });

	private final JXButton fComponent;
	private Animator animator, pulseAnimator;
	private final InnerShadowPathEffect clickShadow;
	private final GlowPathEffect glow;
	private float alpha = 1f;
	/**
	 * Range of the rollover animator; changing either bound rebuilds that animator.
	 */
	private float alphaMin = ALPHA_MIN;
	private float alphaMax = ALPHA_MAX;
	private final RectanglePainter flatContentPainter;
	private final RectanglePainter rolloverContentPainter;
	private final AlphaPainter<JXButton> alphaContentPainter;
	private final CompoundPainter<JXButton> contentPainter;
	private final RectanglePainter glowBorderPainter;
	private final AlphaPainter<JXButton> alphaBorderPainter;
	private int roundWidth = 8;
	private int roundHeight = 8;
	private boolean toggleMode = false;
	private boolean toggleSelected = false;
	/**
	 * Mirrors the component's enabled flag; the mouse adapter checks it before any state change.
	 */
	private boolean enabled = true;
	private Paint bgFlat = FLAT_GRADIENT;
	private Paint bgRollover = ROLLOVER_GRADIENT;
	private Paint flatBorder = LIGHT_BLUE_GRAY.darker();
	private Paint rolloverBorder = DARK_BLUE_GRAY;
	private Insets insets = new Insets(1, 1, 1, 1);
	private JPanel parent = null;

	public NotifyPulseButton(BufferedImage image) {
		this(image, "");
	}

	public NotifyPulseButton(String text) {
		this(null, text);
	}

	public NotifyPulseButton(BufferedImage image, String text) {
		// The wrapped component's text is the text as passed; only the component name below falls
		// back.
		fComponent = new JXButton(text, (image == null) ? null : new ImageIcon(
				image));
		// Without text the name falls back to the image source's string, or to this object's
		// string when there is no image, so getName never sees an empty name from the constructor.
		if ((text == null) || text.isEmpty()) {
			if (image != null)
				text = image.getSource().toString();
			else
				text = this.toString();
		}
		fComponent.setFocusPainted(false);
		fComponent.setName(text);
		fComponent.addMouseListener(new StateChangeMouseAdapter());
		flatContentPainter = new RectanglePainter();
		flatContentPainter.setAntialiasing(true);
		flatContentPainter.setRounded(true);
		flatContentPainter.setFillPaint(TRANSPARENT);
		flatContentPainter.setBorderPaint(flatBorder);
		flatContentPainter.setPaintStretched(true);
		flatContentPainter.setBorderWidth(1.5f);

		rolloverContentPainter = new RectanglePainter();
		rolloverContentPainter.setAntialiasing(true);
		rolloverContentPainter.setRounded(true);
		rolloverContentPainter.setFillPaint(bgRollover);
		rolloverContentPainter.setBorderPaint(rolloverBorder);
		rolloverContentPainter.setPaintStretched(true);
		rolloverContentPainter.setBorderWidth(1.5f);

		alphaContentPainter = new AlphaPainter<JXButton>();
		alphaContentPainter
				.setPainters(new Painter[] { rolloverContentPainter });
		alphaContentPainter.setAlpha(0f);

		// The flat painter is drawn first; the rollover painter is layered over it with the
		// animated alpha, so alpha 0 shows only the flat look.
		contentPainter = new CompoundPainter<JXButton>(new Painter[] {
				flatContentPainter, alphaContentPainter });

		glow = new GlowPathEffect();
		glow.setBrushColor(RED1);

		glowBorderPainter = new RectanglePainter();
		glowBorderPainter.setAntialiasing(true);
		glowBorderPainter.setRounded(true);
		glowBorderPainter.setFillPaint(TRANSPARENT);
		glowBorderPainter.setBorderPaint(TRANSPARENT);
		glowBorderPainter.setBorderWidth(1.5f);
		// The glow painter has transparent fill and border, so only the glow effect is visible,
		// and only as far as alphaBorderPainter lets it through.
		glowBorderPainter.setAreaEffects(new AreaEffect[] { glow });

		alphaBorderPainter = new AlphaPainter<JXButton>();
		alphaBorderPainter.setPainters(new Painter[] { glowBorderPainter });
		alphaBorderPainter.setAlpha(0f);

		CompoundPainter<JXButton> borderContentPainter = new CompoundPainter<JXButton>();
		borderContentPainter.setPainters(new Painter[] { contentPainter,
				alphaBorderPainter });

		clickShadow = new InnerShadowPathEffect();
		clickShadow.setEffectWidth(4);
		clickShadow.setOffset(new Point2D.Double(0, -1));
		// Must run after the painters and glow exist, because the size calculation reads the glow
		// width and sets corner sizes and insets on all three rectangle painters.
		setInsets(new Insets(1, 1, 1, 1)); // calculate min-dimension

		fComponent.setBackgroundPainter(borderContentPainter);
		// Both animators target this object, so the properties they name must have public setters
		// here.
		animator = createAnimator(this, ALPHA_MIN, ALPHA_MAX);
		pulseAnimator = createPulseAnimator(this, ALPHA_MIN, ALPHA_MAX);
	}

	public void setParent(JPanel aParent) {
		parent = aParent;
	}

	/**
	 * Targets are added to the current rollover animator; setAlphaMin and setAlphaMax replace that
	 * animator, so targets added earlier stay on the replaced one.
	 */
	public void addExternalAnimationListener(TimingTarget t) {
		animator.addTarget(t);
	}

	public void removeExternalAnimationListener(TimingTarget t) {
		animator.removeTarget(t);
	}

	/**
	 * Sizes the button from its icon if present, otherwise from the text width and font ascent,
	 * plus insets. Corner radii are a quarter of that size, and half the glow width is added on
	 * each side. For example a 40x40 icon with insets of 1 gives 42x42 and radii of 10; with a
	 * glow width of 10 the button becomes 52x52. Minimum, preferred and maximum sizes are all set
	 * to this value.
	 */
	private void calculateMinSize(JXButton b) {
		Icon icon = b.getIcon();
		int minWidth = 0;
		int minHeight = 0;
		if (icon != null) {
			minWidth = icon.getIconWidth() + (insets.left + insets.right);
			minHeight = icon.getIconHeight() + (insets.top + insets.bottom);
		} else {

			FontMetrics metrics = b.getFontMetrics(b.getFont());
			minWidth = metrics.stringWidth(b.getText());
			minWidth += insets.left + insets.right;
			minHeight = metrics.getAscent();
			minHeight += insets.top + insets.bottom;

		}
		// calculate round rect width
		roundWidth = minWidth / 4;
		roundHeight = minHeight / 4;
		int effectWidth = glow.getEffectWidth() / 2;

		// inset painter - effectWidth
		flatContentPainter.setRoundWidth(roundWidth);
		flatContentPainter.setRoundHeight(roundHeight);
		flatContentPainter
				.setInsets(new Insets(effectWidth, effectWidth, effectWidth,
						effectWidth));

		rolloverContentPainter.setRoundWidth(roundWidth);
		rolloverContentPainter.setRoundHeight(roundHeight);
		rolloverContentPainter
				.setInsets(new Insets(effectWidth, effectWidth, effectWidth,
						effectWidth));

		glowBorderPainter.setRoundWidth(roundWidth);
		glowBorderPainter.setRoundHeight(roundHeight);
		glowBorderPainter.setInsets(new Insets(effectWidth, effectWidth,
				effectWidth, effectWidth));

		// calculate dimension + effectWidth

		minWidth += effectWidth * 2;
		minHeight += effectWidth * 2;
		Dimension dim = new Dimension(minWidth, minHeight);
		b.setMinimumSize(dim);
		b.setPreferredSize(dim);
		b.setMaximumSize(dim);

	}

	/**
	 * Resizes immediately, so the insets must not be null.
	 */
	public void setInsets(Insets insets) {
		this.insets = insets;
		calculateMinSize(fComponent);
	}

	/**
	 * The size is recomputed because it depends on the text width measured with this font.
	 */
	public void setFont(Font newFont) {
		fComponent.setFont(newFont);
		calculateMinSize(fComponent);
	}

	@Override
	public JXButton getComponent() {
		return fComponent;
	}

	/**
	 * The button's current text and icon are copied into the action first, because setAction makes
	 * the button take its text and icon from the action.
	 */
	public void installAction(AbstractAction action) {
		action.putValue(AbstractAction.NAME, fComponent.getText());
		action.putValue(AbstractAction.SMALL_ICON, fComponent.getIcon());
		fComponent.setAction(action);
	}

	public void addActionListener(ActionListener listener) {
		fComponent.addActionListener(listener);
	}

	public void removeActionListener(ActionListener listener) {
		fComponent.removeActionListener(listener);
	}

	/**
	 * Applies the pressed or released look at once, without waiting for a mouse release.
	 */
	public void setToggleSelected(boolean toggleSelected) {
		this.toggleSelected = toggleSelected;
		if (this.toggleSelected) {
			setPressedState();
		} else {
			setReleasedState();
		}
		fComponent.repaint();

	}

	public boolean isToggleSelected() {
		return toggleSelected;
	}

	/**
	 * Popup triggers and a disabled state are ignored. In toggle mode a press only flips the
	 * selection, and the following release draws the look that matches it. In normal mode a press
	 * shows the pressed look and a release restores the flat one.
	 */
	private class StateChangeMouseAdapter extends MouseAdapter {
		@Override
		public void mouseReleased(MouseEvent e) {

			if (e.isPopupTrigger()) { // ignore popup menu left behind
				return;
			}
			if (!enabled) {
				return;
			}
			if (toggleMode) {
				if (toggleSelected) {
					setPressedState();
				} else {
					setReleasedState();
				}
			} else {
				setReleasedState();
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {// ignore popup menu left behind
				return;
			}
			if (!enabled) {
				return;
			}

			// A running rollover fade is stopped so it cannot keep changing alpha while the button
			// is pressed.
			if (animator.isRunning()) {
				animator.stop();
			}

			if (toggleMode) {
				toggleSelected = !toggleSelected;
			} else {
				setPressedState();
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			if ((null != fComponent) && enabled) {
				// The pulse is stopped first so its glow does not compete with the rollover fade.
				pulseAnimatorStop();// just to be sure
				if (!isToggleSelected())
					doForwardAnimation();
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			if ((null != fComponent) && enabled && !isToggleSelected()) {
				doReverseAnimation();
			}
		}

	}

	/**
	 * Gives the flat painter the flat gradient and dark border and hides the rollover layer.
	 */
	public void setPressedState() {
		flatContentPainter.setFillPaint(bgFlat);
		flatContentPainter.setBorderPaint(rolloverBorder);
		alphaContentPainter.setAlpha(0.0f);
		fComponent.repaint();
	}

	/**
	 * Restores the transparent flat look and hides the rollover layer; an animation started later
	 * can fade the rollover in again.
	 */
	public void setReleasedState() {
		flatContentPainter.setFillPaint(TRANSPARENT);
		flatContentPainter.setBorderPaint(flatBorder);
		alphaContentPainter.setAlpha(0.0f);
		fComponent.repaint();
	}

	public void doForwardAnimation() {
		// A fade in progress continues from its current fraction, so reversing direction mid-fade
		// does not make the alpha jump.
		if (animator.isRunning()) {
			float f = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(f);
		} else {
			animator.setStartFraction(0.0f);
		}
		animator.setStartDirection(Animator.Direction.FORWARD);

		animator.start();

	}

	public void doReverseAnimation() {
		// A fade in progress is turned around at its current fraction, as in doForwardAnimation.
		if (animator.isRunning()) {
			float f = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(f);
		} else {
			// When idle, the backward run starts from full.
			animator.setStartFraction(1.0f);
		}
		animator.setStartDirection(Animator.Direction.BACKWARD);

		animator.start();

	}

	/**
	 * Builds a 250 ms single-run animator interpolating "alpha" from alphaMin to alphaMax.
	 * Acceleration is 0 and deceleration 0.4, so the fade slows near its end.
	 */
	private Animator createAnimator(Object button, float alphaMin,
			float alphaMax) {
		Float[] listA = { alphaMin, alphaMax };
		KeyValues<Float> list = KeyValues.create(listA);
		KeyFrames keys = new KeyFrames(list);
		Animator animator2 = PropertySetter.createAnimator(DURATION, button,
				"alpha", keys);
		animator2.setStartDirection(Animator.Direction.FORWARD);
		animator2.setAcceleration(DEFAULT_ACCELERATION);
		animator2.setDeceleration(DEFAULT_DECELERATION);
		return animator2;

	}

	/**
	 * Builds an 850 ms animator on "glowAlpha" that reverses at each end and repeats without
	 * limit, so the glow fades in and out until pulseAnimatorStop is called. It is created once in
	 * the constructor and keeps the default alpha range.
	 */
	private Animator createPulseAnimator(Object button, float alphaMin,
			float alphaMax) {
		Float[] listA = { alphaMin, alphaMax };
		KeyValues<Float> list = KeyValues.create(listA);
		KeyFrames keys = new KeyFrames(list);
		Animator animator2 = PropertySetter.createAnimator(PULSE_DURATION,
				button, "glowAlpha", keys);
		animator2.setAcceleration(0.2f);
		animator2.setDeceleration(0.6f);
		animator2.setRepeatBehavior(Animator.RepeatBehavior.REVERSE);
		animator2.setRepeatCount(Animator.INFINITE);
		animator2.setStartDirection(Animator.Direction.FORWARD);
		return animator2;

	}

	@SuppressWarnings("unused")
	public Animator getAnimator() {
		return animator;

	}

	@SuppressWarnings("unused")
	public void setAcceleration(float acceleration) {
		animator.setAcceleration(acceleration);

	}

	@SuppressWarnings("unused")
	public void setDeceleration(float deceleration) {
		animator.setDeceleration(deceleration);

	}

	@SuppressWarnings("unused")
	public void setDuration(int duration) {
		animator.setDuration(duration);

	}

	/**
	 * The value is always stored, but while toggle-selected it is not applied, so the rollover
	 * layer stays hidden behind the pressed look.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		if (!toggleSelected) {
			alphaContentPainter.setAlpha(alpha);
			fComponent.repaint();
		}

	}

	public float getAlpha() {
		return alpha;

	}

	@SuppressWarnings("unused")
	public void setGlowAlpha(float glowAlpha) {
		alphaBorderPainter.setAlpha(glowAlpha);
		fComponent.repaint();
		if (parent != null) {
			Rectangle repaintRect = SwingUtilities.convertRectangle(fComponent,
					new Rectangle(0, 0, fComponent.getWidth(), fComponent.getHeight()), parent);
			parent.repaint(repaintRect);
		}
	}

	public boolean isToggleMode() {
		return toggleMode;
	}

	public void setToggleMode(boolean toggleMode) {
		this.toggleMode = toggleMode;
	}

	/**
	 * Only an actual change updates and repaints the component.
	 */
	public void setEnabled(boolean en) {
		if (enabled != en) {
			enabled = en;
			fComponent.setEnabled(en);
			fComponent.repaint();
		}

	}

	public String getText() {
		return fComponent.getText();
	}

	public void setForeground(Color bg_clr) {
		fComponent.setForeground(bg_clr);

	}

	@SuppressWarnings("unused")
	public void setAlphaMin(float alphaMin) {
		this.alphaMin = alphaMin;
		animator = createAnimator(this, this.alphaMin, alphaMax);
		if (alpha < alphaMin) {
			setAlpha(alphaMin);
		}
	}

	@SuppressWarnings("unused")
	public void setAlphaMax(float alphaMax) {
		// Same as setAlphaMin for the upper bound: the animator is rebuilt and alpha is lowered if
		// above the new maximum.
		this.alphaMax = alphaMax;
		animator = createAnimator(this, alphaMin, this.alphaMax);
		if (alpha > alphaMax) {
			setAlpha(alphaMax);
		}
	}

	public void doClick() {
		fComponent.doClick();

	}

	@Override
	public int getOutsideHeight() {
		return (glow.getEffectWidth());
	}

	@Override
	public int getOutsideWidth() {
		return (glow.getEffectWidth());
	}

	public void pulseAnimatorStart() {
		if (!pulseAnimator.isRunning()) {
			pulseAnimator.start();
		}
	}

	/**
	 * Only a running pulse is stopped; the glow is then set to alphaMin, which hides it with the
	 * default range of 0 to 1.
	 */
	public void pulseAnimatorStop() {
		if (pulseAnimator.isRunning()) {
			pulseAnimator.stop();
			setGlowAlpha(alphaMin);
		}
	}

	/**
	 * The setting is saved only in toggle mode. The key joins the layout name, "ShelfButton", the
	 * button name and "selected.lid"; for layout "main" and name "alerts" it is
	 * "main.ShelfButton.alerts.selected.lid".
	 */
	public void saveLayout(String layoutName, SettingsData layout) {
		if (isToggleMode()) {
			String lName = layoutName + "." + ShelfButton.class.getSimpleName()
					+ "." + getName() + "." + SELECTED_LID;
			layout.putBoolean(lName, isToggleSelected());

		}

	}

	private static final String SELECTED_LID = "selected.lid";

	/**
	 * Uses the same key as saveLayout. A missing entry reads as false, which deselects the button
	 * and applies the released look.
	 */
	public void loadLayout(String layoutName, SettingsData layout) {
		if (isToggleMode()) {
			String lName = layoutName + "." + ShelfButton.class.getSimpleName()
					+ "." + getName() + "." + SELECTED_LID;
			boolean isSelected = layout.getBoolean(lName, false);
			setToggleSelected(isSelected);
		}

	}

	/**
	 * Falls back to the button text when the component name has been cleared.
	 */
	public String getName() {
		String name = fComponent.getName();
		if (name == null) {
			name = fComponent.getText();
		}

		return name;
	}

	public void setName(String name) {
		fComponent.setName(name);
	}

	/**
	 * Demo: shows a single image button at a fixed position in a frame without a layout manager,
	 * sized to its minimum size, and starts the pulse.
	 */
	public static void main(String[] args) {
		AllApplet.installLafNimbus();

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setLayout(null);
				String folder = Util.getImageResourceFolder();
				BufferedImage image = ImageUtil.getFastestScaledInstance(
								ImageUtil.loadImage("/com/rentazo/fa/resources/images/"+folder+"trademanager/plasma.png"),40,40) ;

				NotifyPulseButton sb = new NotifyPulseButton(image);

				JXButton button = sb.getComponent();
				button.setSize(button.getMinimumSize());
				button.setLocation(50, 50);
				frame.add(button);
				frame.setSize(640, 480);
				frame.setVisible(true);
				sb.pulseAnimatorStart();
			}
		});
	}

}
