/*
 * Toggle button that draws nothing through Swing's own paint cycle; a caller draws it with
 * paintComponent at an explicit location. The first such call renders the normal button look once
 * into a cached image, and later calls reuse that image. With a GraphicsConfiguration the cache is
 * an opaque image compatible with it, otherwise an ARGB image. Changes in state or size show only
 * after forceRedraw clears both caches.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.util.StringOut;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Toggle button that paints itself from a cached image at a given location.
 **/
public class TickerSelectButton extends JToggleButton
{
    /**
     * Size captured when the ARGB cache was last built.
     */
    protected int compWidth = 0;
    protected int compHeight = 0;

	protected BufferedImage buffer = null;
	protected BufferedImage autoImage = null;
    /**
     * When non-null, paintComponent uses the device-compatible opaque cache instead of the ARGB
     * one.
     */
    GraphicsConfiguration gc = null;

    public TickerSelectButton()
    {
        initialize();
    }

    public TickerSelectButton(String text)
    {
        super(text);
        initialize();
    }

    public TickerSelectButton(String text, boolean selected)
    {
        super(text, selected);
        initialize();
    }

    public TickerSelectButton(Action a)
    {
        super(a);
        initialize();
    }

    public TickerSelectButton(Icon icon)
    {
        super(icon);
        initialize();
    }

    public TickerSelectButton(Icon icon, boolean selected)
    {
        super(icon, selected);
        initialize();
    }

    public TickerSelectButton(String text, Icon icon)
    {
        super(text, icon);
        initialize();
	}

    public TickerSelectButton(String text, Icon icon, boolean selected)
    {
        super(text, icon, selected);
        initialize();
    }
    
    public TickerSelectButton(Icon icon, GraphicsConfiguration gc)
    {
        super(icon);
        this.gc = gc;
        initialize();
    }

    public void initialize()
    {
        // Repaint requests are ignored, leaving all drawing to callers of paintComponent.
        setIgnoreRepaint(true);
        Icon icon = super.getIcon();
        // Without an icon, width and height stay 0 until something else sizes the button; building
        // a 0-sized BufferedImage throws, which paintComponent catches and logs.
        if (icon!=null)
            setSize(icon.getIconWidth(), icon.getIconHeight());

        // These listeners only log hover and click events; they never touch the caches.
        addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                StringOut.println("Mouse entered button");
            }

            public void mouseExited(MouseEvent e)
            {
                StringOut.println("Mouse exited button");
            }
        });

        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                StringOut.println("Button clicked");
            }
        });
    }

    /**
     * An overload taking a location, separate from Swing's paintComponent(Graphics); any exception
     * while drawing is printed rather than rethrown.
     */
    public void paintComponent(Graphics g, int drawLocX, int drawLocY)
    {
        try
        {
	        if(gc != null) 
            {
		        g.drawImage(getAutoBufferedImage(), drawLocX, drawLocY, null);
	        }
            else 
            {
	            g.drawImage(getBufferedImage(), drawLocX, drawLocY, null);
	        }
        }
        catch (Exception e)
        {
            StringOut.println("Exception during paint: " + e);
            e.printStackTrace();
        }
    }

    /**
     * This method creates a buffered image instance for use directly with the draw function
     * of a Graphics object.
     */
    public BufferedImage getBufferedImage() 
    {
	    // Returns the first image built, even if the button has since resized or changed state.
	    if(buffer != null) return buffer;
    
        compWidth = getWidth();
        compHeight = getHeight();

        buffer = new BufferedImage(compWidth, compHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics g = buffer.createGraphics();
	    // Calls super.paint because this class's own paint is empty; this runs the standard Swing
	    // painting into the image.
	    super.paint(g);
        g.dispose();

        return buffer;
    }

    public BufferedImage getAutoBufferedImage() 
    {
	    if(autoImage != null) return autoImage;

        autoImage = gc.createCompatibleImage(getWidth(), getHeight(), Transparency.OPAQUE);
        Graphics2D autoG = (Graphics2D)autoImage.getGraphics();
        // Src writes the button's pixels as they are over the opaque image instead of blending
        // them.
        autoG.setComposite(AlphaComposite.Src);
	    super.paint(autoG);
        autoG.dispose();
	
        return autoImage;
    }

    public void forceRedraw() 
    {
	    // The next paintComponent rebuilds whichever cache it uses from the current look.
	    buffer = null;
	    autoImage = null;
    }

	/**
	 * Empty, so Swing's own paint and update cycles draw nothing; the cached image is the only
	 * output.
	 */
	public void paint(Graphics g){}
	public void update(Graphics g){}
}
