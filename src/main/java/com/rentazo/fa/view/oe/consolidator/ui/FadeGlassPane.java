/*
 * Fades an image in over part of a window by installing itself for a while as the root pane's
 * glass pane. showFade stores the image and the target rectangle, then starts a 300 ms animator
 * that drives setAlpha from 0 to 1. The animator's begin installs the overlay and its end puts
 * back the original glass pane, so the image disappears once it is fully shown. paintComponent
 * draws the image scaled into the rectangle at the current alpha.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JRootPane;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * 
 * Pane that draws a Graphics2D object and fades it based on an alpha level
 *
 */
public class FadeGlassPane extends JComponent
{
    /**
     * The Container whose root pane receives this glass pane
     */
    private final Container parentContainer;

    /**
     * The component that was over the parent compoent. (and should be restored)
     */
    private Component originalGlassPane;

    /**
     * indicates the original glass pane state for resrotation
     */
    private boolean glassPaneWasVisible = false;

    /**
     * image to draw
     */
    private Image image;

    /**
     * bounds of the location to draw the image into
     */
    private Rectangle bounds;

    /**
     * increase from 0 to 1 to implement transparency effect on the fade
     */
    private float alpha = 0f;

    public float getAlpha()
    {
        return this.alpha;
    }

    public void setAlpha( float alpha )
    {
        this.alpha = alpha;
        repaint();
    }

    public FadeGlassPane( Container parentContainer )
    {
        this.parentContainer = parentContainer;
        setDoubleBuffered( true );
        setOpaque( false );
        setVisible( false );
        setLayout( null );
    }

    public void showOverlay()
    {
        // parentContainer must be a JComponent that sits inside a root pane, or the cast or the
        // root pane lookup fails.
        JComponent parentComp = (JComponent) this.parentContainer;
        JRootPane rootPane = parentComp.getRootPane();
        // Saves the current glass pane and its visibility for hideOverlay; a second call before
        // hideOverlay would save this pane as the original.
        this.originalGlassPane = rootPane.getGlassPane();
        this.glassPaneWasVisible = this.originalGlassPane.isVisible();
        rootPane.setGlassPane( this );
        setVisible( true );
    }

    public void hideOverlay()
    {
        setVisible( false );
        JComponent parentComp = (JComponent) this.parentContainer;
        JRootPane rootPane = parentComp.getRootPane();
        rootPane.setGlassPane( this.originalGlassPane );
        // Restores the saved visibility, and repaints the original glass pane only if it was
        // showing.
        this.originalGlassPane.setVisible( this.glassPaneWasVisible );
        if( this.glassPaneWasVisible )
        {
            this.originalGlassPane.repaint();
        }
    }

    public void showFade( Image image, Rectangle bounds )
    {
        this.bounds = bounds;
        this.image = image;
        // Each call makes its own animator, but image and bounds are shared fields, so a call made
        // during a running fade changes what that fade draws.
        Animator animator =
                PropertySetter.createAnimator( 300,
                    this,
                    "alpha",
                    new Float[]
                        {
                            Float.valueOf( 0 ),
                            Float.valueOf( 1 ) } );
        animator.addTarget( new TimingTargetAdapter()
        {
            @Override
            public void begin()
            {
                showOverlay();
            }

            @Override
            public void end()
            {
                hideOverlay();
            }
        } );
        // The first 20% of the 300 ms speeds up and the last 40% slows down.
        animator.setAcceleration( 0.2f );
        animator.setDeceleration( 0.4f );
        animator.start();
        repaint();
    }

    @Override
    protected void paintComponent( Graphics g )
    {
        if( this.image != null && this.bounds != null )
        {
            Graphics2D g2d = (Graphics2D) g;
            // Alpha 0 draws nothing and 1 draws the image at full strength; the image is stretched
            // to bounds, given in this pane's coordinates, which cover the root pane once
            // installed.
            g2d.setComposite( AlphaComposite.SrcOver.derive( getAlpha() ) );
            g2d.drawImage( this.image,
                this.bounds.x,
                this.bounds.y,
                this.bounds.width,
                this.bounds.height,
                null );
        }
    }
}
