package com.rentazo.fa.view.common.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Paints its image unscaled at the top-left corner and asks for the image's own size. It is not
 * opaque, so what lies behind it shows around and through the image.
 */
public class NImagePanel extends JPanel
{
    protected Image image;

    public NImagePanel()
    {
        setOpaque(false);
    }

    public NImagePanel(Image image)
    {
        this();
        setImage(image);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (image != null)
        {
            g.drawImage(image, 0, 0, this);
        }
    }

    @Override
    public Dimension getPreferredSize()
    {
        int imageWidth = 0;
        int imageHeight = 0;

        if (image != null)
        {
            imageWidth = image.getWidth(this);
            imageHeight = image.getHeight(this);
        }

        return new Dimension(imageWidth, imageHeight);
    }

    public Image getImage()
    {
        return image;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }
}
