/*
 * Button that paints a snapshot of another component with a soft black drop shadow behind it.
 * paintComponent builds two cached images on demand: a snapshot of drawThing, and a blurred shadow
 * of that snapshot made by ShadowRenderer. It then resizes the button to the shadow image and
 * draws the shadow first, then the snapshot. setDrawWidth sizes drawThing as a square, and
 * setRounded with setRoundFactor grows it around a remembered location. Each of these changes
 * clears the caches, so the next paint rebuilds them.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.jdesktop.swingx.graphics.ShadowRenderer;

public class DropShadowThing extends JButton
{
    /**
     * JComponent to draw that everything else is based on
     */
    private final JComponent drawThing;
    /**
     * shadow border size
     */
    private int shadowSize = 10;
    /**
     * amount of transparency in the shadow
     */
    private float shadowOpacity = 0.5f;
    /**
     * Automatically created image buffer from drawThing
     */
    private BufferedImage buffer;
    /**
     * The shadowed image based on buffer
     */
    private BufferedImage image;

    /**
     * Side of the square drawThing when not rounded, and the base for the round-factor growth.
     */
    private int drawWidth = 0;
    
    private boolean rounded = false;
    
    /**
     * Saved when rounding turns on; setRoundFactor and turning rounding off both read it, so
     * setRounded(true) must come first.
     */
    private Point oldLocation;
    
    private float roundFactor = 0f;
    
    /**
     * @param thing the compoent to be drawn.
     */
    public DropShadowThing( JComponent thing )
    {
        this.drawThing = thing;
        // Starts at 1 by 1; the first paint resizes the button to the shadow image.
        this.setSize( 1, 1 );
    }

    public float getRoundFactor()
    {
        return this.roundFactor;
    }
    
    public void setRoundFactor( float roundFactor )
    {
        this.roundFactor = roundFactor;
        // Grows the width by roundFactor and the height by three times that, then shifts left and
        // up by half of each growth to stay centered on oldLocation; drawWidth 40 with factor 0.5
        // gives a 60 by 100 drawThing moved 10 left and 30 up.
        double rWidth = this.drawWidth * roundFactor;
        double rHeight = this.drawWidth * ( roundFactor * 3 );
        int offsetX = (int) rWidth / 2;
        int offsetY = (int) rHeight / 2;
        
        this.setLocation(this.oldLocation.x - offsetX, this.oldLocation.y - offsetY);
        
        this.drawThing.setSize((int) (this.drawWidth + rWidth), (int) (this.drawWidth + rHeight));
        this.refresh();
    }
    
    public int getShadowSize()
    {
        return this.shadowSize;
    }

    public void setShadowSize( int shadowSize )
    {
        // Does not clear the cached shadow, so the blur uses the new size only after refresh();
        // the paint offset uses it at once.
        this.shadowSize = shadowSize;
    }

    public float getShadowOpacity()
    {
        return this.shadowOpacity;
    }

    public void setShadowOpacity( float shadowOpacity )
    {
        // Read at paint time, but nothing here triggers a repaint.
        this.shadowOpacity = shadowOpacity;
    }

    public int getDrawWidth()
    {
        return this.drawWidth;
    }

    public void setDrawWidth( int width )
    {
        this.drawWidth = width;
        this.drawThing.setSize( this.drawWidth, this.drawWidth );
        // With the snapshot cleared, the next paint also discards and rebuilds the shadow.
        this.buffer = null;
        this.repaint();
    }
    
    public boolean isRounded()
    {
        return this.rounded;
    }
    
    public void setRounded( boolean rounded )
    {
        if (this.rounded != rounded)
        {
            // drawThing must be a SquareThing here, or this cast fails.
            SquareThing mini = (SquareThing) this.drawThing;
            mini.setRounded( rounded );
            this.rounded = rounded;
            if (rounded)
            {
                this.oldLocation = this.getLocation();
            }
            else
            {
                // Turning rounding off restores the saved location and the plain square size.
                this.setLocation(oldLocation);
                this.drawThing.setSize(this.drawWidth, this.drawWidth);
            }
            this.refresh();
        }
    }
    
    private BufferedImage getBuffer()
    {
        // Returns null for a zero-sized drawThing, and paintComponent then draws nothing.
        if (this.drawThing.getWidth() > 0 && this.drawThing.getHeight() > 0)
        {
            this.buffer = new BufferedImage( this.drawThing.getWidth(), 
                    this.drawThing.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = this.buffer.createGraphics();
            this.drawThing.paint( g2d );
            g2d.dispose();
            return this.buffer;
        }
        return null;
    }

    public void refresh()
    {
        this.buffer = null;
        this.image = null;
        this.repaint();
    }

    @Override
    protected void paintComponent( Graphics g )
    {
        if (this.buffer == null)
        {
            this.image = null;
            this.buffer = getBuffer();
        }
        if (this.buffer == null)
        {
            return;
        }
        if (this.image == null)
        {
            ShadowRenderer renderer = new ShadowRenderer( this.shadowSize / 2, 1f,
                    Color.BLACK );
            this.image = renderer.createShadow( this.buffer );
            // The button takes the shadow image's size, so x and y below come out as 0 once this
            // has run.
            setSize( this.image.getWidth(), this.image.getHeight() );
        }
        int x = (this.getWidth() - this.image.getWidth()) / 2;
        int y = (this.getHeight() - this.image.getHeight()) / 2;

        Graphics2D g2 = (Graphics2D) g;

        Composite c = g2.getComposite();
        g2.setComposite( AlphaComposite.SrcOver.derive( this.shadowOpacity ) );
        // The shadow is drawn at shadowOpacity and shifted by 5 minus half the shadow size, which
        // is 0 for the default size of 10; the composite is then restored so the snapshot paints
        // at the original composite.
        g.drawImage( this.image,
                x - this.shadowSize / 2 + 5,
                y - this.shadowSize / 2 + 5,
                null );
        g2.setComposite( c );
        g.drawImage( this.buffer, x, y, null );
    }
}
