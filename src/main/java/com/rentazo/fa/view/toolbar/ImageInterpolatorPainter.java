package com.rentazo.fa.view.toolbar;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * IconInterpolatorPainter for images: cross-fades a primary and a secondary image by its alpha.
 */
public class ImageInterpolatorPainter extends IconInterpolatorPainter
{
    public void setPrimaryImage(Image image)
    {
        setPrimaryImage(image == null ? null : new ImageIcon(image));
    }

    public void setSecondaryImage(Image image)
    {
        setSecondaryImage(image == null ? null : new ImageIcon(image));
    }
}
