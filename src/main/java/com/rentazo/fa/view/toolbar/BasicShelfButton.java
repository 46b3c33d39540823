/*
 * Wraps a JXButton in a stack of SwingX painters that fades a rounded, glossy highlight in while
 * the pointer is over the button and fades the resting outline out at the same pace. A
 * PropertySetter animator drives this wrapper's "alpha" property through setAlpha, which sets the
 * highlight painter's alpha. A second timing target sets the outline painter's alpha to one minus
 * the timing fraction. Pressing and releasing the mouse switch the content painter between a
 * pressed look and the rollover look. The rollover fill colour is taken from the current theme
 * each time the button's UI is updated.
 */
package com.rentazo.fa.view.toolbar;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.fa.view.swingx.JXButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.AlphaPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.GlossPainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.ShadowPathEffect;

public class BasicShelfButton {

	/**
	 * Property name that PropertySetter resolves by reflection to setAlpha and getAlpha on this
	 * class, so renaming those methods stops the fade.
	 */
	final static String ALPHA_EVENT = "alpha";
	final static float ALPHA_MIN = 0.0f;
	final static float ALPHA_MAX = 1.0f;
	final static int ROUND_WIDTH = ColoredButtonUtil.ARCH_WIDTH;
	final static int ROUND_HEIGHT = ColoredButtonUtil.ARCH_HEIGHT;
	private final static AreaEffect[] EMPTY_EFFECTS = new AreaEffect[0];
	final static Color BG_ROLLOVER_255 = SystemColor.control;
	final static Color BORDER_PAINT_DEFAULT = new Color(0, 0, 0, 32);
	final static float[] LINE_FRACTIONS = new float[] { 0f, 1f };
	final static Color[] LINE_COLORS = { ColoredButtonUtil.black170, ColoredButtonUtil.black150 };
	/**
	 * Vertical gradient that spans only one pixel; under the default NO_CYCLE cycle method, every
	 * row below y=1 takes the second colour.
	 */
	final static LinearGradientPaint BORDER_PAINT_CLICK = new LinearGradientPaint(new Point(0, 0), new Point(0, 1),
	        LINE_FRACTIONS, LINE_COLORS);

	private final JXButton fButton;
	private final Animator animator;
	/**
	 * All four painters get these insets at construction, and adjustBorderForPaintInsets adds them
	 * to the empty border, so the painted shape and the label spacing stay aligned.
	 */
	private Insets paintInsets = new Insets(2, 1, 2, 1);
	private Insets innerInsets = new Insets(2, 6, 2, 5);
	private final ShadowPathEffect shadow = new ShadowPathEffect();
	private NGlossPainter glossPainter;
	private RectanglePainter clipPainter;
	private CompoundPainter<JXButton> compoundPainter;
	private RectanglePainter contentPainter;
	private CompoundPainter<JXButton> midPainter;
	// the highlight painter that will be faded in/out
	private AlphaPainter<JXButton> alphaPainter;
	// Border Painter
	private RectanglePainter borderPainter;
	// Border Alpha Painter
	private AlphaPainter<JXButton> borderAlphaPainter;
	/**
	 * setReleasedState reads this field, and updateUI overwrites it from the theme; JButton's
	 * constructor already calls updateUI, so the theme colour can be in place before
	 * contentPainter first uses it.
	 */
	private Color rollOverBackgroundColor = BG_ROLLOVER_255;
	private boolean enabled = true;
	private float alpha = 1.0f;

	public BasicShelfButton(final String text, final BufferedImage image) {
		this(text, new ImageIcon(image));
	}

	public BasicShelfButton(final String text, final Icon image) {
		// The overridden updateUI runs during construction and again on every look-and-feel
		// change. It uses the focus colour for a system look and feel and the selected-text
		// background otherwise, and keeps the previous colour when no theme is set.
		this.fButton = new JXButton(text, image) {

			@Override
			public void updateUI() {
				super.updateUI();

				final LAFTheme currentTheme = LookAndFeelUtil.getCurrentTheme();
				if (currentTheme != null) {
					if (currentTheme.isSystemLookAndFeel()) {
						rollOverBackgroundColor = currentTheme.getFocusColor();
					} else {
						rollOverBackgroundColor = currentTheme.getSelectedTextBgColor();
					}
				}
			}

		};

		// The timing target reads borderAlphaPainter only when the animation runs, so it is safe
		// to create the animator before the painters exist.
		animator = createAnimator(this, ALPHA_MIN, ALPHA_MAX);

		shadow.setEffectWidth(2);
		shadow.setShouldFillShape(false);
		shadow.setEffectWidth(0);
		shadow.setBrushColor(Color.GRAY);
		shadow.setShouldFillShape(true);
		shadow.setOffset(new Point2D.Float(0.0f, 1.0f));

		contentPainter = new RectanglePainter();
		contentPainter.setInsets(paintInsets);
		contentPainter.setRounded(true);
		contentPainter.setRoundWidth(ROUND_WIDTH);
		contentPainter.setRoundHeight(ROUND_HEIGHT);
		contentPainter.setAntialiasing(true);
		contentPainter.setBorderWidth(1.5f);
		contentPainter.setBorderPaint(new Color(0, 0, 0, 64));
		contentPainter.setFillPaint(rollOverBackgroundColor);
		contentPainter.setPaintStretched(true);
		contentPainter.setStyle(AbstractAreaPainter.Style.FILLED);
		contentPainter.setAreaEffects(shadow);

		glossPainter = new NGlossPainter();
		glossPainter.setPaint(new Color(1.0f, 1.0f, 1.0f, 0.7f));
		glossPainter.setPosition(GlossPainter.GlossPosition.BOTTOM);
		glossPainter.setInsets(paintInsets);

		clipPainter = new RectanglePainter();
		clipPainter.setInsets(paintInsets);
		clipPainter.setRounded(true);
		clipPainter.setRoundWidth(ROUND_WIDTH);
		clipPainter.setRoundHeight(ROUND_HEIGHT);
		clipPainter.setAntialiasing(true);
		clipPainter.setBorderPaint(BORDER_PAINT_CLICK);
		clipPainter.setPaintStretched(true);
		clipPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);

		// Paint order is fill, then gloss, then outline, so the outline is drawn on top of the
		// gloss.
		compoundPainter = new CompoundPainter<JXButton>(new Painter[] { contentPainter, glossPainter, clipPainter });

		alphaPainter = new AlphaPainter<JXButton>();
		alphaPainter.setPainters(new Painter[] { compoundPainter });
		// At rest the highlight is invisible and the border painter (set below) is fully opaque,
		// so only the faint outline shows.
		alphaPainter.setAlpha(ALPHA_MIN);

		borderPainter = new RectanglePainter();
		borderPainter.setInsets(paintInsets);
		borderPainter.setRounded(true);
		borderPainter.setRoundWidth(ROUND_WIDTH);
		borderPainter.setRoundHeight(ROUND_HEIGHT);
		borderPainter.setAntialiasing(true);
		borderPainter.setBorderWidth(1.5f);
		borderPainter.setBorderPaint(BORDER_PAINT_DEFAULT);
		borderPainter.setPaintStretched(true);
		borderPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);

		borderAlphaPainter = new AlphaPainter<JXButton>();
		borderAlphaPainter.setPainters(new Painter[] { borderPainter });

		borderAlphaPainter.setAlpha(ALPHA_MAX);

		this.fButton.setRolloverEnabled(true);
		this.fButton.setOpaque(false);
		this.fButton.setFocusPainted(false);
		this.fButton.setBorderPainted(false);
		this.fButton.setMargin(new Insets(0, 0, 0, 0));
		this.fButton.setIconTextGap(3);
		this.fButton.setFont(LAFSettings.getToolbarFont());

		// Installed as the background painter, so the highlight and border are drawn behind the
		// icon and text.
		midPainter = new CompoundPainter<JXButton>();
		midPainter.setPainters(new Painter[] { alphaPainter, borderAlphaPainter });

		this.fButton.setBackgroundPainter(midPainter);

		this.fButton.addMouseListener(new ShelfBorderMouseAdapter());

		adjustBorderForPaintInsets();
	}

	public JXButton getComponent() {
		return fButton;
	}

	/**
	 * Popup-trigger events are ignored so that a context-menu click does not change the pressed
	 * look, and each handler does nothing while enabled is false.
	 */
	private class ShelfBorderMouseAdapter extends MouseAdapter {
		@Override
		public void mouseReleased(final MouseEvent e) {
			if (e.isPopupTrigger())
				return;

			if (!enabled) {
				return;
			}
			setReleasedState();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void mousePressed(final MouseEvent e)
		{
			if (e.isPopupTrigger())
				return;

			if (!enabled) {
				return;
			}

			setPressedState();
		}

		@Override
		public void mouseEntered(final MouseEvent e) {
			if (enabled) {
				doForwardAnimation();
			}
		}

		@Override
		public void mouseExited(final MouseEvent e) {
			if (enabled) {
				doReverseAnimation();
			}
		}
	}

	/**
	 * The animator calls this on every timing event with the interpolated keyframe value, and the
	 * repaint makes each step visible.
	 */
	public void setAlpha(final float alpha) {
		this.alpha = alpha;
		alphaPainter.setAlpha(alpha);
		fButton.repaint();
	}

	public float getAlpha() {
		return alpha;
	}

	private void adjustBorderForPaintInsets() {
		// With the default insets the border is top 2+2=4, left 1+6=7, bottom 2+2+1=5 and right
		// 1+5=6.
		this.fButton.setBorder(BorderFactory.createEmptyBorder(paintInsets.top + innerInsets.top, paintInsets.left
		        + innerInsets.left, paintInsets.bottom + innerInsets.bottom + 1, paintInsets.right + innerInsets.right));

		// Only a null text counts as no text; an empty string still counts as text when the
		// minimum size is calculated.
		final boolean showText = this.fButton.getText() != null;

		ShelfButton.calculateMinSize(this.fButton, showText);
	}

	public void setHorizontalTextPosition(final int textPosition) {
		this.fButton.setHorizontalTextPosition(textPosition);
	}

	/**
	 * Hides the outline and shows the highlight at full strength without the shadow. The fill
	 * changes to the focus colour, and both fill and outline use the one-pixel click gradient.
	 */
	public void setPressedState() {
		borderAlphaPainter.setAlpha(ALPHA_MIN);
		alphaPainter.setAlpha(ALPHA_MAX);
		contentPainter.setAreaEffects(EMPTY_EFFECTS);
		contentPainter.setStyle(AbstractAreaPainter.Style.BOTH);
		contentPainter.setBorderPaint(BORDER_PAINT_CLICK);

		contentPainter.setFillPaint(ColoredButtonUtil.getFocusColor());
	}

	/**
	 * Restores the rollover fill, shadow and border but leaves both alpha values unchanged, so the
	 * highlight stays fully visible until an animation or a mouse exit fades it.
	 */
	public void setReleasedState() {
		contentPainter.setAreaEffects(shadow);
		contentPainter.setStyle(AbstractAreaPainter.Style.FILLED);
		contentPainter.setFillPaint(rollOverBackgroundColor);
		contentPainter.setBorderPaint(BORDER_PAINT_DEFAULT);

		alphaPainter.setPainters(new Painter[] { compoundPainter });
	}

	/**
	 * If a reverse fade is still running, the forward fade resumes from its current fraction
	 * rather than jumping back. For example, a fade stopped at 0.4 restarts forward from 0.4.
	 */
	public void doForwardAnimation() {
		if (animator.isRunning()) {
			final float fraction = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(fraction);
		} else {
			animator.setStartFraction(ALPHA_MIN);
		}
		animator.setStartDirection(Animator.Direction.FORWARD);
		animator.start();
	}

	public void doReverseAnimation() {
		AnimationFactory.doReverseAnimation(animator);
	}

	/**
	 * The animation runs for 250 ms from start to end with no acceleration, and the last 40% slows
	 * down. The extra target keeps the outline inverse to the fraction; for example, at 0.25 the
	 * border alpha is 0.75.
	 */
	private Animator createAnimator(final Object object, final float start, final float end) {
		final Float[] alphaList = { Float.valueOf(start), Float.valueOf(end) };
		final KeyValues<Float> keyValues = KeyValues.create(alphaList);
		final KeyFrames keyFrames = new KeyFrames(keyValues);
		final Animator animator = PropertySetter.createAnimator(250, object, ALPHA_EVENT, keyFrames);
		animator.setStartDirection(Animator.Direction.FORWARD);
		animator.addTarget(new TimingTargetAdapter() {
			@Override
			public void timingEvent(final float fraction) {
				borderAlphaPainter.setAlpha(1.0f - fraction);
			}
		});
		animator.setAcceleration(0.0f);
		animator.setDeceleration(0.4f);
		return animator;
	}

	/**
	 * Demo that shows two buttons with the same icon at the west and east edges of a Nimbus frame.
	 */
	public static void main(final String[] args) {
		LookAndFeelUtil.installLafNimbus();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				frame.setLayout(new BorderLayout());
				final JPanel panel = new JPanel(new BorderLayout());

				final Icon downIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 9);
				final BasicShelfButton shelfButton1 = new BasicShelfButton("Test1", downIcon);
				final BasicShelfButton shelfButton2 = new BasicShelfButton("Test 2", downIcon);
				shelfButton2.setHorizontalTextPosition(10);

				panel.add(shelfButton1.getComponent(), BorderLayout.WEST);
				panel.add(shelfButton2.getComponent(), BorderLayout.EAST);

				frame.add(panel, BorderLayout.NORTH);
				frame.setSize(320, 200);
				frame.setVisible(true);
			}
		});
	}

}
