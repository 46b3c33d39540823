/*
 * Draws a Swing toolbar button shaped as an up arrow, a down arrow or a leaning trapezoid, and
 * fades its look when the pointer moves over that shape. Each instance wraps a JXButton whose
 * background is a filled shape painter under an outline-only painter, each behind its own alpha
 * painter, and whose foreground paints the label. The shape is built once in the constructor from
 * a table of unit coordinates scaled to the requested size. Mouse events, from the button's own
 * listeners or forwarded through handleMouseEvent, are hit-tested against the shape rather than
 * the button's rectangle. They drive one Animator that fades the fill in and the outline out, or
 * back, while a press swaps in click paints until release.
 */
package com.rentazo.fa.view.toolbar;

import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.AlphaPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.ShapePainter;
import org.jdesktop.swingx.painter.TextPainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.InnerShadowPathEffect;
import org.jdesktop.swingx.painter.effects.ShadowPathEffect;

public class ShapeComponent {

	/**
	 * UP and DOWN pick an arrow table; CENTER picks the trapezoid, and only CENTER changes the
	 * nudge, scaling and text-fitting steps.
	 */
	public static enum ShapeType {
		UP, DOWN, CENTER
	};

	private static final int DURATION = 450; // ms

	/**
	 * Key values of the animated alpha property; the border target computes ALPHA_MAX - fraction,
	 * so the outline is fully opaque exactly when the fill is at ALPHA_MIN.
	 */
	private static final float ALPHA_MIN = 0.00f; 	// min border alpha
	private static final float ALPHA_MAX = 1.00f; 	// max border alpha

	private final JXButton button;
	/**
	 * Resting fill over a unit height, stretched over the shape because the painter paints
	 * stretched; it lightens from blue toward white until 0.49, then snaps back to blue at 0.50,
	 * giving a hard band across the middle.
	 */
	private static final LinearGradientPaint bgPaint = 
			new LinearGradientPaint(
					new Point(0,0), 
					new Point(0,1), 
					new float[]{
							0.0f, 0.49f, 0.50f, 1.0f
					},  
					new Color[]{
							new Color(126, 216, 248, 255),
							new Color(255, 255, 255, 255),
							new Color(126, 216, 248, 255),
							new Color(126, 216, 248, 255)
					}
					);
	/**
	 * Fill while pressed: semi-transparent at both ends and fully opaque only at the 0.50 stop.
	 */
	private static final LinearGradientPaint bgClickPaint =
			new LinearGradientPaint(
					new Point(0,0), 
					new Point(0,1), 
					new float[]{
							0.0f, 0.45f, 0.50f, 0.55f, 1.0f
					},  
					new Color[]{
							new Color(255, 255, 255, 153),
							new Color(126, 216, 248, 216),
							new Color(126, 216, 248, 255),
							new Color(126, 216, 248, 216),
							new Color(255, 255, 255, 38)
					}
					);

	/**
	 * Subtracted from the scaled size in the createShape variants; an arrow of size 100 gets 100 *
	 * 0.9 - 2 - 2 = 86.
	 */
	private final Insets insets = new Insets(2,2,2,2);

	private int sizeX, sizeY;
	private ShapeType shapeType;

	private final ShapePainter contentPainter;

	private final AlphaPainter<JXButton> alphaPainter;
	private final AlphaPainter<JXButton> borderAlphaPainter;
	private final TextPainter textPainter;


	/**
	 * Table read by createShape: entry 0 is the start point, odd entries are quadratic segments
	 * (control x, control y, end x, end y), other entries are line end points, and the last entry
	 * is an offset in unit coordinates applied before scaling.
	 */
	private static float [][] upArrow = {
			{0f,0.7f}, // start at left h=0.7
			{-0.2f,1f, 0f,1f}, // rounded left  h=1
			{1f,1f}, // bottom h=1 
			{1.2f, 1f, 1f, 0.7f},// rounded right h=1
			{0.6f,0f},// to right-mid h=0
			{0.5f,-0.2f, 0.4f, 0f}, // rounded mid h=0
			{0.2f, 0.17f}, // scale & translate to fit
	};

	/**
	 * Same layout as upArrow, with the point of the arrow at the bottom.
	 */
	private static float [][] downArrow = {
			{1f,0.3f}, // start at right h=0.3
			{1.2f,0f, 1f, 0f}, // rounded right h=0
			{0,0}, // top h=0 
			{-0.2f, 0f, 0f, 0.3f },// rounded left h=0
			{0.4f,1f},// to left-mid h=1
			{0.5f,1.2f, 0.6f, 1f}, // rounded mid h=1
			{0.2f, 0.06f}, // scale & translate to fit

	};

	/**
	 * An instance field, not static, because the constructor nudges it in place; a shared table
	 * would be shifted again by every CENTER instance. Its endpoints span x from -0.47 to 1.47,
	 * about two units across.
	 */
	private float [][] trapezoid = {
			{0.07f,0f}, // start at center-left upper edge
			{0.02f,0f,-0.03f,0.1f}, // rounded upper left
			{-0.47f,0.9f}, // left side 
			{-0.52f,1f,-0.47f,1f}, // rounded bottom-left
			{0.93f,1f}, // bottom 
			{0.98f, 1f, 1.03f, 0.9f },// rounded bottom-right
			{1.47f,0.1f}, // right side
			{1.52f,0f,1.47f,0f}, // rounded upper-right
			{0.52f,0f} // scale & translate to fit
	};

	private static final Color borderPaintAlpha = new Color(0,0,0,32);
	private static final LinearGradientPaint borderPaintClick = 
			new LinearGradientPaint(
					new Point(0,0), 
					new Point(0,1), 
					new float[]{
							0.0f, 1.0f
					},  
					new Color[]{
							new Color(0, 0, 0, 200),
							new Color(0, 0, 0, 40)
					}
					);	

	/**
	 * The fill's only area effect at rest; setPressedState removes it and setReleasedState puts it
	 * back.
	 */
	private final ShadowPathEffect shadow = new ShadowPathEffect();
	private final InnerShadowPathEffect clickShadow = new InnerShadowPathEffect();

	/**
	 * Backing value of the alpha property the Animator drives through setAlpha and getAlpha.
	 */
	private float alpha = ALPHA_MAX;
	private final Animator animator;
	private final Shape shape;
	/**
	 * One adapter serves the button's own listeners and events forwarded by handleMouseEvent, so
	 * both paths share mouseInside.
	 */
	private final ShapeMouseAdapter mouseAdapter;

	public ShapeComponent() {
		this(ShapeType.UP, 100, 100);

	}
	public ShapeComponent(ShapeType shapeType, int sizeX, int sizeY) {
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.shapeType = shapeType;

		button = new JXButton();
		button.setOpaque(false);
		button.setFocusPainted(false);
		// Size and minimum size are set directly so the button shows at this size without a layout
		// manager, as in main.
		Dimension size = new Dimension(this.sizeX, this.sizeY);
		button.setSize(size);
		button.setMinimumSize(size);

		textPainter = new TextPainter("");
		CompoundPainter<JXButton> fgPainter = new CompoundPainter(textPainter);

		// Filled shape drawn under the outline; setPressedState and setReleasedState change its
		// paints in place.
		contentPainter = new ShapePainter();
		contentPainter.setStyle(AbstractAreaPainter.Style.BOTH);
		contentPainter.setFillPaint(bgPaint);
		contentPainter.setBorderPaint(new Color(0,0,0,64));
		contentPainter.setPaintStretched(true);
		contentPainter.setBorderWidth(1.5f);
		contentPainter.setAntialiasing(true);

		// Outline-only copy of the same shape, visible at rest and faded out by the animator's
		// extra target.
		ShapePainter borderPainter = new ShapePainter();
		borderPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);
		borderPainter.setBorderPaint(new Color(0,0,0,64));
		borderPainter.setPaintStretched(true);
		borderPainter.setBorderWidth(1.5f);
		borderPainter.setAntialiasing(true);
		borderPainter.setBorderPaint(borderPaintAlpha);

		float [][] shapeCoords = upArrow;

		if (shapeType.equals(ShapeType.DOWN)) {
			shapeCoords = downArrow;
		} else if (shapeType.equals(ShapeType.CENTER)) {
			// Shifts only the top-edge points 0.05 units left while the bottom edge stays, so the
			// trapezoid leans.
			nudge(trapezoid, -0.05f, 0f);
			shapeCoords = trapezoid;
		}
		// The shape is built only here; later size changes do not rebuild it.
		shape = createShape(shapeCoords, sizeX, sizeY);
		borderPainter.setShape(shape);
		contentPainter.setShape(shape);

		clickShadow.setOffset(new Point(-1,-1));
		clickShadow.setEffectWidth(5);

		shadow.setBrushColor(Color.GRAY);
		shadow.setShouldFillShape(false);
		shadow.setOffset(new Point(1,1));
		shadow.setEffectWidth(4);

		contentPainter.setAreaEffects(shadow); // default effect



		RectanglePainter rectPainter = new RectanglePainter();
		rectPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);

		// Fill starts fully transparent, so at rest only the outline shows until a forward
		// animation raises it.
		alphaPainter = new AlphaPainter();
		alphaPainter.setPainters(contentPainter);
		alphaPainter.setAlpha(0);

		borderAlphaPainter = new AlphaPainter();
		borderAlphaPainter.setPainters(borderPainter);
		borderAlphaPainter.setAlpha(ALPHA_MAX);

		// Painted in order, so the outline lies over the fill.
		CompoundPainter<JXButton> compPainter = new CompoundPainter(alphaPainter, borderAlphaPainter);
		button.setBackgroundPainter(compPainter);
		button.setForegroundPainter(fgPainter);

		mouseAdapter = new ShapeMouseAdapter();
		button.addMouseListener(mouseAdapter);
		button.addMouseMotionListener(mouseAdapter);
		animator = createAnimator(this);
		// Driven by the raw timing fraction: at 0.25 the outline alpha is 0.75 while the fill,
		// interpolated linearly between the key values, is 0.25.
		animator.addTarget(new TimingTargetAdapter() {
			public void timingEvent(float fraction) {
				borderAlphaPainter.setAlpha(ALPHA_MAX - fraction);
			}
		});

	}

	/**
	 * Adds top to the x values of entries 0, 1, 6 and 7, whose points lie on the trapezoid's top
	 * edge, and bottom to entries 2 to 5; y values never change. The loop bound skips the
	 * translation row, and the indices follow the trapezoid's entry order. Edits are in place, so
	 * a second call adds the offset again.
	 */
	private void nudge(float [][]coords, float top, float bottom) {
		for(int i=0; i<coords.length-1; i++) {
			float [] coord = coords[i];
			if (i==0) { 
				coord[0] += top;
			} else if (i==1) { 
				coord[0] += top;
				coord[2] += top;
			} else if (i==2) { 
				coord[0] += bottom;
			} else if (i==3) { 
				coord[0] += bottom;
				coord[2] += bottom;
			} else if (i==4) { 
				coord[0] += bottom;
			} else if (i==5) { 
				coord[0] += bottom;
				coord[2] += bottom;
			} else if (i==6) { 
				coord[0] += top;
			} else if (i==7) { 
				coord[0] += top;
				coord[2] += top;
			} 
		}
	}

	/**
	 * For CENTER, GraphicUtil fits the font to a box a third of the width by half the height,
	 * measured with a scratch image's Graphics, then it is made 2 points smaller; for 200 by 100
	 * the box is 66 by 50. Arrows get a fixed size that ScaleUtil derives from 15.
	 */
	public void setText(String text) {
		if (shapeType.equals(ShapeType.CENTER)) {
			// for now just center means trapezoid
			BufferedImage image = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_ARGB);
			GraphicUtil.TextLayoutFont layoutFont =
					GraphicUtil.calculateTextLayout((Graphics2D)image.getGraphics(),
							button.getFont(),
							text,
							new Dimension((int)(sizeX / 3.0), sizeY / 2));
			Font font = layoutFont.getFont();
			textPainter.setFont(font.deriveFont((float)(font.getSize()-2)));
		} else {
			// these are font sizes, not style sizes
			textPainter.setFont(button.getFont().deriveFont(ScaleUtil.deriveSizeFloat(15)));
		}
		textPainter.setText(text);
	}

	/**
	 * Builds a linear fade of the named property from ALPHA_MIN to ALPHA_MAX over DURATION; the
	 * target must expose public setAlpha(float) and getAlpha(), and renaming them breaks the fade.
	 */
	private Animator createAnimator(Object object) {
		Float[] alphaList = { ALPHA_MIN, ALPHA_MAX };

		KeyValues<Float> keyValues = KeyValues.create(alphaList);
		KeyFrames keyFrames = new KeyFrames(keyValues);

		Animator animator = PropertySetter.createAnimator(DURATION, object, "alpha", keyFrames); //$NON-NLS-1$
		animator.setStartDirection(Animator.Direction.FORWARD);
		return animator;
	}

	/**
	 * Turns a coordinate table into a closed path and maps it to pixels. The translation is
	 * concatenated after the scale, so it shifts points in unit coordinates before scaling: for UP
	 * at 100 by 100 the start (0, 0.7) becomes ((0 + 0.2) * 86, (0.7 + 0.17) * 86), about (17.2,
	 * 74.8).
	 */
	public Shape createShape(float [][] coords, int sizeX, int sizeY) {
		double shapeSizeX = sizeX;
		double shapeSizeY = sizeY;
		if (!shapeType.equals(ShapeType.CENTER)) {
			// leave border for up & down triangles
			// UP or DOWN
			shapeSizeX *= 0.9;
			shapeSizeY *= 0.9;
		} else {
			// leave thin border so can see edges
			shapeSizeX *= 0.98;
			shapeSizeY *= 0.98;
		}

		// beveling
		shapeSizeX -= insets.left;
		shapeSizeX -= insets.right;
		shapeSizeY -= insets.top;
		shapeSizeY -= insets.bottom;

		Path2D.Float path = new Path2D.Float();
		int index = 0;
		float [] pt = coords[index++];

		path.moveTo(pt[0], pt[1]); // beginning
		// Stops one entry short so the translation row is never drawn as a point.
		while(index < coords.length - 1) {
			if (index % 2 != 0) {
				// Bezier curve to next point
				float ctrlx = coords[index][0];
				float ctrly = coords[index][1];
				float x = coords[index][2];
				float y = coords[index][3];
				index++;

				path.quadTo(ctrlx, ctrly, x, y);
			} else {
				// straight line
				pt = coords[index++];

				float x = pt[0];
				float y = pt[1];

				path.lineTo(x, y);

			}
		}
		path.closePath();

		// last entry holds the translation, not a path point
		float [] translate = coords[index];

		// The trapezoid is about two units wide, so x is scaled by half the width; for 200 by 100
		// that is (196 - 4) / 2 = 96 across and 98 - 4 = 94 down.
		if (shapeType.equals(ShapeType.CENTER)) {
			// keeps aspect ratio
			AffineTransform af = AffineTransform.getScaleInstance(shapeSizeX / 2.0, shapeSizeY);
			af.translate( translate[0], translate[1]);

			return path.createTransformedShape(af);
		} else {
			// up or down arrow
			AffineTransform af = AffineTransform.getScaleInstance(shapeSizeX, shapeSizeY);
			af.translate( translate[0], translate[1]);

			return path.createTransformedShape(af);
		}
	}

	/**
	 * Builds a fixed up-arrow path without a table, at 80 percent of the size less the insets.
	 * Transforms concatenate, so points are first sheared (x becomes x + 2y, y becomes x + y),
	 * then offset by (0.2, 0.15), then scaled; the start (0, 0.7) shears to (1.4, 0.7).
	 */
	public Shape createShape(int sizeX, int sizeY) {

		double shapeSizeX = sizeX * 0.8;
		double shapeSizeY = sizeY * 0.8;

		// beveling
		shapeSizeX -= insets.left;
		shapeSizeX -= insets.right;
		shapeSizeY -= insets.top;
		shapeSizeY -= insets.bottom;

		Path2D.Float path = new Path2D.Float();

		path.moveTo(0, 0.7f); // beginning
		// to top corner
		path.quadTo(-0.2f, 1f, 0f, 1f);

		// to right top corner
		path.lineTo(1f, 1f);

		// to right bottom corner
		path.quadTo(+1.2f, 1f, 1f, 0.7f);

		// to right top-end point
		path.lineTo(0.6f, 0f);

		// below right top-end point
		path.quadTo(+0.5f, -0.2f, 0.4f, 0f);

		path.closePath();

		AffineTransform af = AffineTransform.getScaleInstance(shapeSizeX, shapeSizeY); 

		// translate in shape coordinates to center within bounds
		af.translate( 0.2, 0.15);
		af.shear(2, 1);

		return path.createTransformedShape(af);
	}

	/**
	 * Arrow path whose points sit 0.1 inside the unit box, scaled to the full size with no insets
	 * or margin and offset by (0.1, 0.05) in unit coordinates.
	 */
	public Shape createShapeAlt(int sizeX, int sizeY) {

		Path2D.Float path = new Path2D.Float();

		path.moveTo(0.1f, 0.65f); // beginning
		// to top corner
		path.quadTo(-0.1f, 1f, 0.1f, 1f);

		// to right top corner
		path.lineTo(0.9f, 1f);

		// to right bottom corner
		path.quadTo(+1.1f, 1f, 0.9f, 0.65f);

		// to right top-end point
		path.lineTo(0.6f, 0.1f);

		// below right top-end point
		path.quadTo(+0.5f, -0.1f, 0.4f, 0.1f);

		path.closePath();

		AffineTransform af = AffineTransform.getScaleInstance(sizeX, sizeY); 

		// translate in shape coordinates to center within bounds
		af.translate( 0.1, 0.05);

		return path.createTransformedShape(af);
	}

	/**
	 * Returns one open cubic curve, not a closed area. Width is the middle half of sizeX and
	 * height half of sizeY, by integer division: for 100 by 100 it is 50 by 50, with ends at (0,
	 * 50) and (50, 50) and controls at (12.5, -10) and (37.5, -10), so the arc bows upward. It is
	 * not shifted by the quarter-width offset and starts at x = 0.
	 */
	public Shape createCubicShape(int sizeX, int sizeY) {
		float x1 = 0f;
		float y1 = 1f;
		float x2 = 1f;
		float y2 = 1f;
		float cx1 = 0.25f;
		float cy1 = -0.2f;
		float cx2 = 0.75f;
		float cy2 = -0.2f;

		int sizeX1 = sizeX / 4;
		int sizeY1 = sizeY / 2;

		int sizeX2 = sizeX - sizeX/4;
		int sizeY2 = sizeY / 2;

		sizeX = sizeX2 - sizeX1;
		sizeY = sizeY1;
		CubicCurve2D.Float cCurve = new CubicCurve2D.Float();
		cCurve.x1 = x1 * sizeX; 
		cCurve.y1 = y1 * sizeY;
		cCurve.x2 = x2 * sizeX; 
		cCurve.y2 = y2 * sizeY;
		cCurve.ctrlx1 = cx1 * sizeX; 
		cCurve.ctrly1 = cy1 * sizeY;
		cCurve.ctrlx2 = cx2 * sizeX; 
		cCurve.ctrly2 = cy2 * sizeY;

		return cCurve;
	}


	/**
	 * All painting and mouse handling live on this button.
	 */
	public JComponent getComponent() {
		return button;
	}

	/**
	 * Only the fill painter changes here, so the outline layer keeps its animated alpha.
	 */
	private void setPressedState() {
		contentPainter.setAreaEffects((AreaEffect[])null);
		contentPainter.setStyle(AbstractAreaPainter.Style.BOTH);
		contentPainter.setFillPaint(bgClickPaint);
		contentPainter.setBorderPaint(borderPaintClick);
	}

	/**
	 * Restores the drop shadow and resting fill, with the faint border paint.
	 */
	private void setReleasedState() {
		contentPainter.setAreaEffects(shadow); // default effect
		contentPainter.setStyle(AbstractAreaPainter.Style.BOTH);
		contentPainter.setFillPaint(bgPaint);
		contentPainter.setBorderPaint(borderPaintAlpha);
	}

	/**
	 * If a fade is running, it restarts forward from the current timing fraction so a reversal
	 * mid-fade does not jump: leaving at 0.4 and re-entering continues from 0.4. When idle it
	 * starts from 0.
	 */
	public void doForwardAnimation() {
		if (animator.isRunning()) {
			float f = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(f);
		} else {
			animator.setStartFraction(0f);
		} 
		animator.setStartDirection(Animator.Direction.FORWARD);
		animator.start();
	}

	/**
	 * Mirror of doForwardAnimation: runs backward from the current fraction, or from 1 when idle.
	 */
	public void doReverseAnimation() {
		if (animator.isRunning()) {
			float f = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(f);
		} else {
			animator.setStartFraction(1f);
		} 
		animator.setStartDirection(Animator.Direction.BACKWARD);
		animator.start();
	}

	/**
	 * Called by the animator on each frame; repaints so each step shows.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		alphaPainter.setAlpha(alpha);
		button.repaint();
	}

	public float getAlpha() {
		return alpha;
	}

	public Shape getShape() {
		return shape;
	}

	/**
	 * Lets a parent forward its mouse events. The event is converted to button coordinates and
	 * acted on only when the point is inside the shape; it then returns true even for types the
	 * switch ignores, such as drags, and false otherwise, so events outside the shape can go to
	 * another component.
	 */
	public boolean handleMouseEvent(JComponent source, MouseEvent mouseEvent) {
		MouseEvent me = SwingUtilities.convertMouseEvent(source, mouseEvent, button);

		if (shape.contains(me.getPoint())) {
			switch (me.getID()) {
			case MouseEvent.MOUSE_CLICKED:
				mouseAdapter.mouseClicked(me);
				break;
			case MouseEvent.MOUSE_PRESSED:
				mouseAdapter.mousePressed(me);
				break;
			case MouseEvent.MOUSE_RELEASED:
				mouseAdapter.mouseReleased(me);
				break;
			case MouseEvent.MOUSE_MOVED:
				mouseAdapter.mouseMoved(me);
				break;
			case MouseEvent.MOUSE_ENTERED:
				mouseAdapter.mouseEntered(me);
				break;
			case MouseEvent.MOUSE_EXITED:
				mouseAdapter.mouseExited(me);
				break;

			default:
				break;
			}

			return true;
		}

		return false;
	}

	/**
	 * Shared with ShapeMouseAdapter; true while the pointer is inside the shape, and its changes
	 * are what start the fades.
	 */
	boolean mouseInside = false;
	/**
	 * If the pointer was inside and the converted point has left the shape, clears the flag and
	 * fades back. Returns the state before the check and never sets the flag to true.
	 */
	public boolean checkMouseInside(JComponent source, MouseEvent mouseEvent) {

		boolean wasMouseInside = mouseInside;

		if (mouseInside) {
			MouseEvent me = SwingUtilities.convertMouseEvent(source, mouseEvent, button);

			if (!shape.contains(me.getPoint())) {
				mouseInside = false;
				doReverseAnimation();
			}
		}

		return wasMouseInside;
	}

	/**
	 * Hover handlers hit-test against the shape; press and release do not, and are filtered by
	 * shape only when they arrive through handleMouseEvent.
	 */
	private class ShapeMouseAdapter extends MouseAdapter {

		@Override
		public void mouseReleased(MouseEvent e) {
			// Popup-trigger events leave the look unchanged.
			if(e.isPopupTrigger()) {
				return;
			}
			setReleasedState();
		}
		@Override
		public void mousePressed(MouseEvent e) {
			if(e.isPopupTrigger()) {
				return;
			}
			setPressedState();
		}

		/**
		 * Starts a fade only when the flag changes, so moves that stay inside or outside never
		 * restart the animation.
		 */
		@Override
		public void mouseMoved(MouseEvent e) {
			boolean wasMouseInside = mouseInside;

			if (shape.contains(e.getPoint())) {
				mouseInside = true;
				if (!wasMouseInside) {
					doForwardAnimation();
				}
			} else {
				mouseInside = false;
				if (wasMouseInside) {
					doReverseAnimation();
				}
			}
		}

		/**
		 * Entering the button's rectangle at a point outside the shape changes nothing; mouseMoved
		 * catches the later crossing.
		 */
		@Override
		public void mouseEntered(MouseEvent e) {

			boolean wasMouseInside = mouseInside;

			if (shape.contains(e.getPoint())) {
				mouseInside = true;
				if (!wasMouseInside) {
					doForwardAnimation();
				}
			}
		}

		/**
		 * An exit reported at a point still inside the shape leaves the flag set.
		 */
		@Override
		public void mouseExited(MouseEvent e) {

			boolean wasMouseInside = mouseInside;

			if (!shape.contains(e.getPoint())) {
				mouseInside = false;
				if (wasMouseInside) {
					doReverseAnimation();
				}
			}
		}
	}


	/**
	 * Demo window with one button of each type and a label on each.
	 */
	public static void main(String [] args) {
		LookAndFeelUtil.installLafNimbus();

		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				// No layout manager, so each button uses its constructor size and the location set
				// below; the CENTER button at x 60 overlaps the first button's rectangle, which
				// spans x 0 to 100.
				frame.setLayout(null);

				ShapeComponent shape1 = new ShapeComponent(ShapeType.DOWN, 100, 100);
				shape1.setText("-");
				ShapeComponent shape2 = new ShapeComponent(ShapeType.CENTER, 200, 100);
				shape2.setText("0.5");
				ShapeComponent shape3 = new ShapeComponent(ShapeType.UP, 100, 100);
				shape3.setText("+");
				JComponent shapeComp1 = shape1.getComponent();
				shapeComp1.setLocation(0, 0);
				JComponent shapeComp2 = shape2.getComponent();
				shapeComp2.setLocation(60, 0);
				JComponent shapeComp3 = shape3.getComponent();
				shapeComp3.setLocation(220, 0);

				frame.add(shapeComp1);
				frame.add(shapeComp2);
				frame.add(shapeComp3);
				frame.setSize(500, 500);
				frame.setVisible(true);

			}
		});
	}

}
