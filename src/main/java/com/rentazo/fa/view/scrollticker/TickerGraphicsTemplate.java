package com.rentazo.fa.view.scrollticker;

import java.awt.GraphicsConfigTemplate;
import java.awt.GraphicsConfiguration;

/**
 * GraphicsConfigTemplate that accepts configurations whose display bit depth
 * matches and, if required, whose images are accelerated.
 **/
public class TickerGraphicsTemplate extends GraphicsConfigTemplate 
{
    private int m_BitDepth = 16;
    private int isAccelerated = 1;

    public TickerGraphicsTemplate()
    {
    }

    public void setBitDepth(int bits) 
    {
	m_BitDepth = bits;
    }

    public int getBitDepth()
    {
	return m_BitDepth;
    }

    /** 
     * A value of 1 requires accelerated image capabilities.
     */
    public void setIsAccelerated(int value)
    {
	this.isAccelerated = value;
    }

    /** 
     * A value of 1 requires accelerated image capabilities.
     */
    public int getIsAccelerated()
    {
	return isAccelerated;
    }

    public boolean isGraphicsConfigSupported(GraphicsConfiguration gc) 
    {
	// The device's current display mode depth is compared, not a property of the configuration
	// itself.
	int bitDepth = gc.getDevice().getDisplayMode().getBitDepth();

	if (bitDepth == getBitDepth()) 
        {
	    // Any value other than 1 accepts the configuration whatever its acceleration.
	    if (getIsAccelerated() == 1) 
            {
		    return (gc.getImageCapabilities().isAccelerated());
	    } 
            else 
            {
		    return true;
	    }
	}
	return false;
    }

    /**
     * Returns the first supported entry in array order. Returns null when no entry matches or the
     * array is empty.
     */
    public GraphicsConfiguration getBestConfiguration(GraphicsConfiguration[] gc) 
    {
	int numItems = gc.length;

	for (int x = 0; x < numItems; x++) 
        {
	    GraphicsConfiguration gConfig = gc[x];

	    if (isGraphicsConfigSupported(gConfig)) 
            {
		return gConfig;
	    }
	}

	return null;
    }
}
