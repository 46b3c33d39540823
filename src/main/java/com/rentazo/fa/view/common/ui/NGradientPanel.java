package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A JPanel whose background is a simple gradient between two colors.
 *
 */
@SuppressWarnings("serial")
public class NGradientPanel extends JPanel
{
    /**
     * Color for the top of the panel.
     */
    protected Color topColor;
    /**
     * Color for the bottom of the panel.
     */
    protected Color bottomColor;
    
    /**
     * Color drawn before the gradient.  May be null.
     */
    protected Color baseColor = null;
    
    /**
     * Read from LAFSettings once in each constructor, so a later change to that setting does not
     * affect existing panels.
     */
    protected boolean canDoGradient = false;
    
    /**
     * Creates a <code>NGradientPanel</code> with no background
     */
    public NGradientPanel()
    {
    	canDoGradient = LAFSettings.isEnableToolbarTexturesGradients();
    }
    
    /**
     * Creates a <code>NGradientPanel</code> with no background and the
     * specified <code>LayoutManager</code>
     *
     * @param layout a <code>LayoutManager</code> to use
     */
    public NGradientPanel (LayoutManager layout)
    {
        super(layout);
        canDoGradient = LAFSettings.isEnableToolbarTexturesGradients();
    }
    
    /**
     * Create a <code>NGradientPanel</code> for the specified 
     * starting and ending colors
     *
     * @param topColor a <code>Color</code> value for the top of the gradient
     * @param bottomColor a <code>Color</code> value for the bottom of the gradient
     */
    public NGradientPanel(Color topColor, Color bottomColor)
    {
        canDoGradient = LAFSettings.isEnableToolbarTexturesGradients();
        setColors(topColor, bottomColor);
    }
    
    /**
     * Create a <code>NGradientPanel</code> for the specified 
     * starting and ending colors along with the specified
     * <code>LayoutManager</code>
     *
     * @param topColor a <code>Color</code> value for the top of the gradient
     * @param bottomColor a <code>Color</code> value for the bottom of the gradient
     * @param layout a <code>LayoutManager</code> value to use
     */
    public NGradientPanel(Color topColor, Color bottomColor, LayoutManager layout)
    {
        super(layout);
        canDoGradient = LAFSettings.isEnableToolbarTexturesGradients();
        setColors(topColor, bottomColor);
    }
       
    /**
     * Overridden so a single color sets both ends. Both ends then hold the same reference, so
     * paintComponent takes the plain path.
     */
    public void setBackground(Color color)
    {
        setColors(color, color);
    }
    
    /**
     * Sets the colors for this <code>NGradientPanel</code>
     *
     * @param topColor a <code>Color</code> value for the top of the gradient
     * @param bottomColor a <code>Color</code> value for the bottom of the gradient
     */
    public void setBackground (Color topColor, Color bottomColor)
    {
        setColors(topColor, bottomColor);
    }
    
    /**
     * Sets the colors for this <code>NGradientPanel</code>
     *
     * @param topColor a <code>Color</code> value for the top of the gradient
     * @param bottomColor a <code>Color</code> value for the bottom of the gradient
     */
    public void setColors(Color topColor, Color bottomColor)
    {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        // we must still call super.setBackground() to make our
        // color(s) the background for our panel.
        super.setBackground(topColor);
        this.repaint();
    }
    
    /**
     * Sets the color drawn before the gradient.  May be null.
     */
    public void setBaseColor(Color baseColor)
    {
        this.baseColor = baseColor;
    }
    
    
    public void reverseColors()
    {        
        setColors(bottomColor, topColor);
    }
    
    public Color getTopColor()
    {
        return topColor;
    }
    
    public Color getBottomColor()
    {
        return bottomColor;
    }

    public void paintComponent(Graphics g)
    {
    	int h = this.getHeight();
        int w = this.getWidth(); 
        // A zero-sized panel has nothing to paint.
        if (h == 0 || w == 0)
        {
        	return;
        }
        
        // Painting happens on a copy, so the gradient paint set below does not reach the caller's
        // Graphics.
        Graphics2D g2 = (Graphics2D)g.create();
        // Colors are compared by reference, so distinct Color objects with the same value still
        // take the gradient path.
        if ((canDoGradient && (topColor != bottomColor) && (h > 2)) && canDoGradient)
        {
            // fill the size of the viewable area with the gradient
        	if (baseColor != null)
        	{
            	g2.setColor(baseColor);
            	g2.fillRect(0, 0, w, h);
        	}
        	// note that this does not look well if h is too low  - hence the condition above
            GradientPaint gp = new GradientPaint(0, 0, topColor, 0, h - 2, bottomColor);
            g2.setPaint(gp);
            g2.fillRect(0, 0, w, h);
        }
        else
        {
            if (baseColor != null)
        	{
            	g2.setColor(baseColor);
            	g2.fillRect(0, 0, w, h);
        	}
            // Lets the normal panel painting fill an opaque panel with the top color.
            super.paintComponent(g2);
        }
        g2.dispose();

    }
}
