/*
 * Paints three vertical S-shaped strokes on a transparent component and animates them as a
 * clickable notification marker. Painting reads shared state: alpha, wave colour, stroke and the
 * control offsets controlX and controlY. Each setter repaints, so the timing-framework animators
 * drive the picture by calling those setters through their bean property names. A fade animator
 * pulses alpha once startAnimator runs it; hovering stops the fade, restores opaque red and swings
 * controlX, and leaving swings it back. The swing endpoints come from the size at the first hover,
 * and clicks notify the registered DismissListeners.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.CubicCurve2D;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.animation.timing.interpolation.SplineInterpolator;

@SuppressWarnings("serial")
public class WaveNotify extends JComponent
{


    public float getAlpha()
    {
        return alpha;
    }


    /**
     * The fade animator calls this through the "alpha" property on every frame, and the repaint
     * makes each value visible; the value becomes an AlphaComposite opacity, which accepts only 0
     * to 1.
     */
    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
        repaint();
    }


    public Color getWaveColor()
    {
        return waveColor;
    }


    /**
     * Also reached as the "waveColor" property; mouseEntered resets it to red.
     */
    public void setWaveColor(Color waveColor)
    {
        this.waveColor = waveColor;
        repaint();
    }

    /**
     * Range of the fade pulse: 0.3 at its dimmest, fully opaque at its brightest.
     */
    private float alphaMin = 0.3f;
    private float alphaMax = 1.0f;

    /**
     * Starts opaque so the waves are fully visible before any fade runs.
     */
    private float alpha = alphaMax;
    /**
     * Number of curves drawWavyLines spreads across the width.
     */
    private int numWaves = 3;
    /**
     * Set semantics keep one entry for a listener added twice, and copy-on-write iteration lets a
     * dismiss() call add or remove listeners without disturbing the loop in mouseClicked.
     */
    private final Set<DismissListener> listeners = new CopyOnWriteArraySet<DismissListener>();
    /**
     * Kept beside stroke because drawWavyLines derives its spacing from it; setWaveSize replaces
     * both together.
     */
    private float strokeWidth = 2f;
    private Stroke stroke = new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    private Color waveColor = Color.BLACK;
    /**
     * Fade animator, built once in the constructor and reused by startAnimator and stopAnimator.
     */
    private Animator animator;
    public static final Color blueColor = new Color(0.15f, 0.15f, 0.79f, 1f);
    public static final Color redColor = new Color(0.79f, 0.15f, 0.15f, 1f);
    /**
     * Horizontal and vertical offsets of the curve control points; at 0 each curve is a straight
     * vertical line, and setWaveSize sets them to a third of the size.
     */
    private int controlX = 0;
    private int controlY = 0;

    /**
     * Hover swing animator, created on the first mouse enter or exit and then reused.
     */
    private Animator waveAnimator;


    public int getControlY()
    {
        return controlY;
    }


    public void setControlY(int controlY)
    {
        this.controlY = controlY;
        repaint();
    }


    public int getControlX()
    {
        return controlX;
    }


    /**
     * The swing animator calls this through the "controlX" property, so the name and public access
     * must stay as they are.
     */
    public void setControlX(int controlX)
    {
        this.controlX = controlX;
        repaint();
    }


    public WaveNotify()
    {
        setOpaque(false);
        this.setWaveColor(redColor);
        // One adapter serves as both mouse and motion listener; only its click, enter and exit
        // handlers do anything.
        final WaveNotify.WaveMouseAdapter mouseListener = new WaveNotify.WaveMouseAdapter();
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);

        // Built here, but it only runs after startAnimator is called.
        this.animator = getFadeAnimator();
    }


    public void startAnimator()
    {
        // Guarded because the timing framework refuses to start an animator that is already
        // running.
        if (!this.animator.isRunning())
        {
            this.animator.start();
        }
    }


    public void stopAnimator()
    {
        if (this.animator.isRunning())
        {
            this.animator.stop();
        }
    }


    /**
     * Scales the stroke to a tenth of the size: size 100 gives stroke width 10 and control offsets
     * of 33.
     */
    public void setWaveSize(int size)
    {
        final float ratio = size / 100f;
        final float newStrokeWidth = 10f * ratio;

        this.strokeWidth = newStrokeWidth;
        this.stroke = new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);

        setSize(size, size);

        // Width and height are read back after setSize, so the offsets use the size actually
        // applied.
        final int ctrlY = getHeight() / 3;
        final int ctrlX = getWidth() / 3;
        this.controlX = ctrlX;
        this.controlY = ctrlY;
    }


    /**
     * Swings controlX from +width/3 to -width/3 in 250 ms, which flips the bend of each S; at
     * width 100 that is 33 to -33. Because the animator is cached, these endpoints stay as they
     * were at the first hover.
     */
    private Animator getWaveAnimator()
    {
        final int ctrlY = getHeight() / 3;
        final int ctrlX = getWidth() / 3;
        this.controlX = ctrlX;
        this.controlY = ctrlY;
        final Integer[] controlListX =
        {
            this.controlX, -this.controlX
        };
        final KeyValues<Integer> keyValues = KeyValues.<Integer> create(controlListX);
        final KeyFrames keyFrames = new KeyFrames(keyValues);
        return PropertySetter.createAnimator(250, this, "controlX", keyFrames);

    }

    private class WaveTimingTarget extends TimingTargetAdapter
    {
        @Override
        public void timingEvent(float fraction)
        {
        }
    }


    /**
     * Each cycle moves alpha between 0.3 and 1.0 over 1250 ms along a spline curve rather than
     * linearly, and REVERSE runs alternate cycles backward, so the ten cycles form a pulse that
     * then stops.
     */
    private Animator getFadeAnimator()
    {
        final Float[] alphaList =
        {
            alphaMin, alphaMax
        };
        final KeyValues<Float> keyValues = KeyValues.<Float> create(alphaList);
        final KeyFrames keyFrames = new KeyFrames(keyValues);
        final Animator animator = PropertySetter.createAnimator(1250, this, "alpha", keyFrames);

        final SplineInterpolator interpolator = new SplineInterpolator(0.8f, 0f, 0f, 1f);
        animator.setInterpolator(interpolator);
        animator.setRepeatBehavior(Animator.RepeatBehavior.REVERSE);
        animator.setRepeatCount(10);

        return animator;
    }


    private Animator getColorAnimator()
    {
        final KeyFrames keyFrame = new KeyFrames(KeyValues.create(new Color[]
        {
            blueColor, redColor
        }));
        final Animator animator = PropertySetter.createAnimator(1000, this, "waveColor", keyFrame);
        animator.setAcceleration(.24f);
        animator.setDeceleration(.75f);
        animator.setRepeatBehavior(Animator.RepeatBehavior.REVERSE);
        animator.setRepeatCount(-1);

        return animator;
    }


    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        final Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The old composite, colour and stroke are saved and restored below, so the border painted
        // after this method is not drawn translucent or with the wave stroke.
        final Composite oldComposite = g2d.getComposite();
        final Composite newComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.getAlpha());
        g2d.setComposite(newComposite);

        final Color oldColor = g2d.getColor();
        final Stroke oldStroke = g2d.getStroke();
        g2d.setStroke(this.stroke);
        g2d.setColor(this.getWaveColor());

        drawWavyLines(g2d);

        g2d.setStroke(oldStroke);
        g2d.setColor(oldColor);
        g2d.setComposite(oldComposite);
    }


    private void drawWavyLines(Graphics2D g2)
    {
        // Spaces the curves so the gaps and leftover pixels are centred: at size 100 and stroke
        // 10, lineWidth is 11, waveOffsetX is (100-33)/3 = 22 and remainX is 100 % 66 = 34, so the
        // curves sit at x 17, 50 and 83.
        final int lineWidth = (int) this.strokeWidth + 1;
        final int ctrlX = this.getControlX();
        final int ctrlY = this.getControlY();

        final int waveOffsetX = (getWidth() - lineWidth * numWaves) / numWaves;
        final int remainX = getWidth() % (waveOffsetX * numWaves);

        int locX = (remainX / 2);
        int locY = 0;
        for (int x = 0; x < numWaves; x++)
        {
            // Each curve runs from top to bottom at locX, with one control point pulled left near
            // the top and one pulled right near the bottom, giving an S; a negative controlX
            // mirrors it.
            final CubicCurve2D spline = new CubicCurve2D.Double(locX, locY, locX - ctrlX, locY + ctrlY, locX + ctrlX, getHeight()
                    - ctrlY, locX, getHeight());
            g2.draw(spline);
            locX = locX + waveOffsetX + lineWidth;
        }
    }


    private void drawHorizontalLines(Graphics2D g2)
    {
        final int lineWidth = (int) this.strokeWidth + 1;
        final int ctrlX = this.getControlX();
        final int ctrlY = this.getControlY();

        final int waveOffsetY = (getHeight() - lineWidth * numWaves) / numWaves;
        final int remainY = getHeight() % (waveOffsetY * numWaves);

        int locX = 0;
        int locY = (remainY / 2);

        for (int y = 0; y < numWaves; y++)
        {
            final CubicCurve2D spline = new CubicCurve2D.Double(locX, locY, locX + ctrlX, locY - ctrlY, getWidth() - ctrlX, locY
                    + ctrlY, getWidth(), locY);
            g2.draw(spline);
            locY = locY + waveOffsetY + lineWidth;
        }
    }


    private void drawCircleWaves(Graphics2D g2d)
    {
        final int lineWidth = (int) this.strokeWidth + 1;
        int locX = lineWidth;
        int locY = lineWidth;
        int width = getWidth() - lineWidth * 2;
        int height = getHeight() - lineWidth * 2;
        int arcStart = -135;
        int arcAngle = -90;

        g2d.drawArc(locX, locY, width, height, arcStart, arcAngle);

        final int waveOffset = ((getWidth() / 2 - locX - lineWidth * 2) / 2);
        locX += waveOffset + lineWidth;
        locY += waveOffset + lineWidth;
        width -= waveOffset * 2 + lineWidth * 2;
        height -= waveOffset * 2 + lineWidth * 2;

        g2d.drawArc(locX, locY, width, height, arcStart, arcAngle);

        locX = (int) (getWidth() / 2.0 - strokeWidth);
        locY = (int) (getHeight() / 2.0 - strokeWidth);
        width = ((int) (strokeWidth * 2));
        height = (int) (strokeWidth * 2);
        g2d.fillOval(locX, locY, width, height);
    }


    public void addDismissListener(DismissListener dismissListener)
    {
        this.listeners.add(dismissListener);
    }


    public void removeDismissListener(DismissListener dissmissListener)
    {
        this.listeners.remove(dissmissListener);
    }


    public void clearListeners()
    {
        this.listeners.clear();
    }

    private class WaveMouseAdapter extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            // Each registered listener is told on every click, and the click itself leaves the
            // animators as they are.
            for (DismissListener listener : listeners)
            {
                listener.dismiss();
            }
        }


        @Override
        public void mouseEntered(MouseEvent e)
        {
            // Opaque red is restored so a half-faded pulse does not carry into the hover state;
            // doForwardAnimation then stops the fade so that it cannot overwrite this alpha.
            WaveNotify.this.setWaveColor(WaveNotify.redColor);
            WaveNotify.this.setAlpha(WaveNotify.this.alphaMax);
            WaveNotify.this.doForwardAnimation();
        }


        @Override
        public void mouseExited(MouseEvent e)
        {
            // Swings back toward +controlX; the fade animator is not restarted here, so the waves
            // stay opaque after the mouse leaves.
            WaveNotify.this.doReverseAnimation();
        }

    }


    /**
     * Stops the fade first, then runs the swing forward, resuming from the current fraction when a
     * reverse swing is still under way so the curve does not jump back to its start.
     */
    private void doForwardAnimation()
    {
        if (this.animator != null && this.animator.isRunning())
        {
            this.animator.stop();
        }

        if (this.waveAnimator == null)
        {
            this.waveAnimator = getWaveAnimator();
        }

        if (this.waveAnimator.isRunning())
        {
            // The fraction is read before stop() and reapplied as the start point; for example,
            // entering again halfway through a reverse swing resumes at 0.5, where controlX is
            // near 0.
            final float f = waveAnimator.getTimingFraction();
            this.waveAnimator.stop();
            this.waveAnimator.setStartFraction(f);
        }
        else
        {
            this.waveAnimator.setStartFraction(0f);
        }

        this.waveAnimator.setStartDirection(Animator.Direction.FORWARD);
        this.waveAnimator.start();
    }


    /**
     * Runs the swing backward toward +controlX and leaves the fade animator untouched.
     */
    private void doReverseAnimation()
    {
        if (this.waveAnimator == null)
        {
            this.waveAnimator = getWaveAnimator();
        }

        if (this.waveAnimator.isRunning())
        {
            // Reversing mid-swing restarts from the current fraction, so a quick enter and exit
            // retraces only the distance already covered.
            final float f = waveAnimator.getTimingFraction();
            this.waveAnimator.stop();
            this.waveAnimator.setStartFraction(f);
        }
        else
        {
            // When idle, it starts backward from the end of the swing.
            this.waveAnimator.setStartFraction(1f);
        }

        this.waveAnimator.setStartDirection(Animator.Direction.BACKWARD);
        this.waveAnimator.start();
    }


    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                final JFrame frame = new JFrame("Wave Notify");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                // The null layout lets setLocation and setWaveSize place and size the component
                // directly, with no layout manager overriding them.
                frame.setLayout(null);

                final WaveNotify wNotify = new WaveNotify();
                frame.add(wNotify);

                wNotify.setLocation(100, 50);
                // Called before any hover, so the swing endpoints are computed from 100x100 and
                // come out as ±33.
                wNotify.setWaveSize(100);
                wNotify.startAnimator();
                wNotify.setBorder(new LineBorder(Color.WHITE));
                wNotify.setWaveColor(WaveNotify.redColor);

                frame.setSize(640, 480);
                frame.setLocation(2100, 40);
                frame.setVisible(true);
            }
        });
    }
}
