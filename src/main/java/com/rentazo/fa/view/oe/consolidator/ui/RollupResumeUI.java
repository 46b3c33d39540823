/*
 * Fades a ResumePanel in and out over other content and passes its button choices on to
 * ResumeListeners. Two animators write the same alpha property: the main one runs 0.01 to 0.7 over
 * 1000 ms when startAnimation is called and back over 300 ms after a click, while the rollover one
 * moves between 0.7 and 1 on hover, and only while the main one is idle. paint draws a cached
 * image of the panel with its drop shadow, then the live panel, all under that alpha. A click
 * attaches a one-shot timing target, so listeners hear of it when the fade-out ends.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import com.rentazo.util.HomeDirectoryUtil;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.graphics.ShadowRenderer;

public class RollupResumeUI extends JPanel
{
    /**
     * Durations in milliseconds for the fade-in, the fade-out after a click, and each hover step.
     */
    private static final int                    DURATION_FORWARD   = 1000;
    private static final int                    DURATION_REVERSE   = 300;
    private static final int                    DURATION_ROLLOVER  = 200;
    private static final int                    SHADOW_SIZE        = 3;
    /**
     * alphaMin to alphaMax is the range of the main fade; alphaMax to alphaMaxMax is the hover
     * range.
     */
    private static final float                  alphaMin           = .01f;
    private static final float                  alphaMax           = .7f;
    private static final float                  alphaMaxMax        = 1f;

    /**
     * Starts at alphaMin, so the panel is almost invisible until the fade-in runs.
     */
    private float                               alpha              = .01f;
    private final Animator                      animation;
    private final Animator                      rAnimation;
    private final ResumePanel                   resumePanel;
    private final List<ResumeListener>          resumeListeners;

    //used for hover interaction
    private final AtomicBoolean                 isOver             = new AtomicBoolean(false);

    /**
     * Shadow plus panel snapshot, built on the first paint where the panel has a size and reused
     * for later frames.
     */
    private BufferedImage                       bgImage;

    public RollupResumeUI()
    {
        setLayout(new BorderLayout());
        setOpaque(false);

        animation = initAlphaAnimator();
        rAnimation = initRolloverAnimator();
        resumePanel = new ResumePanel();

        resumePanel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Each click adds its own target to the main animator; it acts when the fade-out
                // ends and then removes itself.
                animation.addTarget(new EventTimingTarget(e));
                doReverseAnimation();
            }
        });

        // Zero struts on the west and north keep the panel at (0,0), where paint draws the cached
        // image; 9 px (SHADOW_SIZE * 3) on the east and south leave room for the shadow.
        add(Box.createHorizontalStrut(0), BorderLayout.WEST);
        add(Box.createHorizontalStrut(SHADOW_SIZE * 3), BorderLayout.EAST);
        add(Box.createVerticalStrut(SHADOW_SIZE * 3), BorderLayout.SOUTH);
        add(Box.createVerticalStrut(0), BorderLayout.NORTH);
        add(resumePanel, BorderLayout.CENTER);

        // Copy-on-write, so listeners may be added while an end callback is iterating over them.
        resumeListeners = new CopyOnWriteArrayList<ResumeListener>();
    }

    /**
     * Example: going from false to true, getAndSet returns false, which differs, and isOver is now
     * true, so the forward hover starts; a second call with true does nothing. While the main fade
     * runs isOver is not updated either.
     */
    public void setRollover(boolean rollover)
    {
        //whatever the current animation state is, we don't start animating until we're done with the big splash
        if (!animation.isRunning())
        {
            if (isOver.getAndSet(rollover) != rollover)
            {
                if (isOver.get())
                {
                    doForwardRollover();
                }
                else
                {
                    doReverseRollover();
                }
            }
        }
    }

    public void addResumeListener(ResumeListener listener)
    {
        resumeListeners.add(listener);
    }

    private Animator initAlphaAnimator()
    {
        // PropertySetter calls setAlpha with values between the two keys; at timing fraction 0.5
        // alpha is 0.01 + 0.5 × 0.69 = 0.355.
        Float[] alphaList = new Float[] { alphaMin, alphaMax };
        KeyValues<Float> keyValues = KeyValues.create(alphaList);
        KeyFrames keyFrames = new KeyFrames(keyValues);

        final Animator animator = PropertySetter.createAnimator(DURATION_FORWARD, this, "alpha", keyFrames);
        animator.setStartDirection(Animator.Direction.FORWARD);
        animator.setRepeatBehavior(Animator.RepeatBehavior.REVERSE);
        // One run per start; direction, duration and start fraction are set again before each
        // start by the do methods.
        animator.setRepeatCount(1);
        animator.setAcceleration(0.7f);
        animator.setDeceleration(0.29f);
        // Resets alpha after a backward run; see AnimationTimingTarget.
        animator.addTarget(new AnimationTimingTarget());
        return animator;
    }

    private Animator initRolloverAnimator()
    {
        // Hover range starts at alphaMax, the value the fade-in ends on, and rises to full
        // opacity.
        Float[] alphaList = new Float[] { alphaMax, alphaMaxMax };
        KeyValues<Float> keyValues = KeyValues.create(alphaList);
        KeyFrames keyFrames = new KeyFrames(keyValues);

        final Animator animator = PropertySetter.createAnimator(DURATION_ROLLOVER, this, "alpha", keyFrames);
        animator.setStartDirection(Animator.Direction.FORWARD);
        animator.setRepeatBehavior(Animator.RepeatBehavior.REVERSE);
        animator.setAcceleration(0.7f);
        animator.setDeceleration(0.29f);

        return animator;
    }

    private void doForwardAnimation()
    {
        // Restarting from the current timing fraction continues from the alpha already shown
        // instead of jumping back to alphaMin.
        if (animation.isRunning())
        {
            float fraction = animation.getTimingFraction();
            animation.stop();
            animation.setStartFraction(fraction);
        }
        else
        {
            animation.setStartFraction(0);
        }
        // Duration, direction and repeat count are set on every call because doReverseAnimation
        // changes them on the same animator.
        animation.setDuration(DURATION_FORWARD);
        animation.setStartDirection(Animator.Direction.FORWARD);
        animation.setRepeatCount(1);
        animation.start();
    }

    private void doReverseAnimation()
    {
        if (animation.isRunning())
        {
            // Example: a click while the fade-in is partway reverses from that fraction, so the
            // fade-out begins at the current alpha and runs back toward alphaMin.
            float fraction = animation.getTimingFraction();
            animation.stop();
            animation.setStartFraction(fraction);
        }
        else
        {
            // Idle case: the backward run starts where the last run ended, full alpha after a
            // forward run.
            animation.setStartFraction(animation.getStartDirection() == Animator.Direction.FORWARD ? 1 : 0);
        }
        animation.setDuration(DURATION_REVERSE);
        animation.setStartDirection(Animator.Direction.BACKWARD);
        animation.setRepeatCount(1);
        animation.start();
    }

    private void doForwardRollover()
    {
        // Same restart-from-current-fraction approach as the main fade, so a quick hover in and
        // out continues instead of jumping.
        if (rAnimation.isRunning())
        {
            float fraction = rAnimation.getTimingFraction();
            rAnimation.stop();
            rAnimation.setStartFraction(fraction);
        }
        else
        {
            rAnimation.setStartFraction(0);
        }
        rAnimation.setDuration(DURATION_ROLLOVER);
        rAnimation.setStartDirection(Animator.Direction.FORWARD);
        rAnimation.start();
    }

    private void doReverseRollover()
    {
        if (rAnimation.isRunning())
        {
            float fraction = rAnimation.getTimingFraction();
            rAnimation.stop();
            rAnimation.setStartFraction(fraction);
        }
        else
        {
            // As in the main fade, the idle reverse starts where the last run ended.
            rAnimation.setStartFraction(rAnimation.getStartDirection() == Animator.Direction.FORWARD ? 1 : 0);
        }
        rAnimation.setDuration(DURATION_ROLLOVER);
        rAnimation.setStartDirection(Animator.Direction.BACKWARD);
        rAnimation.start();
    }

    /**
     * Setter used by both animators through PropertySetter; each change repaints.
     */
    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
        repaint();
    }

    public float getAlpha()
    {
        return alpha;
    }

    /**
     * Public entry point for the fade-in; the demo calls it after the frame is shown.
     */
    public void startAnimation()
    {
        doForwardAnimation();
    }

    /**
     * Listener on the main animator; at the end of a backward run it pins alpha at alphaMin so the
     * panel stays nearly invisible after the fade-out.
     */
    private class AnimationTimingTarget extends TimingTargetAdapter
    {
        @Override
        public void end()
        {
            if (animation.getStartDirection() == Animator.Direction.BACKWARD)
            {
                setAlpha(alphaMin);
            }
        }
    }

    /**
     * Falls back to normal painting until the panel has a non-zero size, since the snapshot needs
     * one.
     */
    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (resumePanel.getWidth() > 0 && resumePanel.getHeight() > 0)
        {
            if (bgImage == null)
            {
                // The shadow is cast from the snapshot's transparency, so it follows the rounded
                // shape rather than the rectangle.
                BufferedImage shapeImage = createShapeImage();
                ShadowRenderer shadow = new ShadowRenderer(SHADOW_SIZE, .5f, Color.BLACK);
                BufferedImage shadowImage = shadow.createShadow(shapeImage);

                // The canvas has this component's size, which includes the 9 px struts, so the
                // shadow drawn at (3,3) has room.
                bgImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D imageGraphics = bgImage.createGraphics();
                imageGraphics.drawImage(shadowImage, SHADOW_SIZE, SHADOW_SIZE, null);
                imageGraphics.drawImage(shapeImage, 0, 0, null);
                imageGraphics.dispose();
            }

            Composite oldComposite = g2d.getComposite();
            // SRC_OVER with the current alpha fades the cached image, the live children and the
            // border together.
            AlphaComposite newComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha());
            g2d.setComposite(newComposite);

            g2d.drawImage(bgImage, 0, 0, null);

            super.paintChildren(g2d);
            super.paintBorder(g2d);

            // Restored so later painting on this Graphics is not faded.
            g2d.setComposite(oldComposite);
        }
        else
        {
            super.paint(g);
        }
    }

    /**
     * Renders the panel off-screen at its own size into an ARGB image; pixels outside the rounded
     * fill stay transparent.
     */
    private BufferedImage createShapeImage()
    {
        int width = resumePanel.getWidth();
        int height = resumePanel.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        resumePanel.paint(g2d);
        g2d.dispose();
        return image;
    }

    /**
     * Writes the image as testimage.png in the temp directory; an IOException is only printed.
     */
    public static void writeImageToDisk(BufferedImage image)
    {
        try
        {
            File file = new File(HomeDirectoryUtil.findTempDirectory(), "testimage.png");
            ImageIO.write(image, "png", file);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One-shot bridge from a button event to the listeners, run when the main animator ends.
     */
    private class EventTimingTarget extends TimingTargetAdapter
    {
        private final ActionEvent e;

        public EventTimingTarget(ActionEvent e)
        {
            this.e = e;

        }

        @Override
        public void end()
        {
            // Matches the command case-insensitively: Update makes every listener run doUpdate,
            // and Auto turns manual updating off on every listener.
            if (e.getActionCommand().equalsIgnoreCase(ResumePanel.RESUME_UPDATE_SINGLE))
            {
                for (ResumeListener listener : resumeListeners)
                {
                    listener.doUpdate();
                }
            }
            else if (e.getActionCommand().equalsIgnoreCase(ResumePanel.RESUME_UPDATE_AUTO))
            {
                for (ResumeListener listener : resumeListeners)
                {
                    listener.setManualUpdateEnabled(false);
                }
            }

            // Detaches itself so a later run of the animator does not deliver the same event
            // again.
            animation.removeTarget(this);
        }
    }

    /**
     * Drags the UI with the mouse; both handlers work in the coordinates of the component the
     * listener is on, which in main is the frame.
     */
    public static class MouseAdapterUI implements MouseMotionListener, MouseListener
    {
        private int             dx      = 0;
        private int             dy      = 0;
        private int             sx      = 0;
        private int             sy      = 0;

        private final RollupResumeUI resumeUI;

        public MouseAdapterUI(RollupResumeUI resumeUI)
        {
            this.resumeUI = resumeUI;
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            // Keeps the grab offset: with sx 50 and sy 20, dragging to (200,90) moves the UI to
            // (150,70).
            Point dragLoc = e.getPoint();
            dx = dragLoc.x - sx;
            dy = dragLoc.y - sy;
            resumeUI.setLocation(dx, dy);

        }

        @Override
        public void mouseMoved(MouseEvent e)
        {
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            // Stores the grab offset; a press at (150,70) with the UI at (100,50) gives sx 50 and
            // sy 20.
            Point clickLoc = e.getPoint();
            Point uiLoc = resumeUI.getLocation();
            sx = clickLoc.x - uiLoc.x;
            sy = clickLoc.y - uiLoc.y;

        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
        }
    }

    /**
     * Demo on a yellow background with a null layout, so the UI is placed and sized by hand and
     * can be dragged.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
        }
        catch (Exception exception)
        {
            // ignore, just use default
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {

                JFrame frame = new JFrame("Rollup Resume UI");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setLayout(null);
                RollupResumeUI resume = new RollupResumeUI();
                frame.add(resume);
                resume.setLocation(100, 50);
                resume.setSize(resume.getPreferredSize());
                MouseAdapterUI mouseTest = new MouseAdapterUI(resume);
                frame.addMouseListener(mouseTest);
                frame.addMouseMotionListener(mouseTest);
                frame.getContentPane().setBackground(Color.YELLOW);
                frame.setBackground(Color.YELLOW);
                frame.setSize(640, 480);
                frame.setVisible(true);

                // Started after setVisible so the fade-in plays on a shown window.
                resume.startAnimation();
            }
        });
    }

}
