/*
 * Test component that renders a round close icon, a dark red disc with a white X, at 100 by 100
 * pixels and draws it scaled down to 20 by 20 in its top-left corner. It also draws a horizontal
 * and a vertical line through its center, and main() shows it at 400 by 400 in a frame.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import com.rentazo.fa.view.ImageUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DrawCloseTest extends JComponent
{
    @Override
    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The icon is rebuilt and rescaled on every paint; nothing is cached.
        BufferedImage image = getCrossImage();

        BufferedImage crossImage = ImageUtil.getFasterScaledInstance(
                image,
                20,
                20,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR,
                true);
        g2d.drawImage( crossImage, 0, 0, null);
        // Lines across the full width and height through the component's center, drawn in the
        // current graphics color.
        g2d.drawLine(this.getWidth()/2 , 0, this.getWidth()/2, this.getHeight());
        g2d.drawLine(0 , this.getHeight()/2, this.getWidth(), this.getHeight()/2);
    }

    private BufferedImage getCrossImage()
    {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int anchorX = image.getWidth() / 2;
        int anchorY = image.getHeight() / 2;

        AffineTransform oldTransform = g2d.getTransform();

        //create a transform
        AffineTransform af = AffineTransform.getTranslateInstance(anchorX, anchorY);
        // Translating, rotating by 45 degrees and translating back rotates about the image center
        // (50, 50); this turns the plus drawn below into an X and leaves the disc unchanged.
        af.rotate(Math.toRadians(45));
        af.translate(-anchorX, -anchorY);
        g2d.setTransform(af);

        g2d.setColor( Color.RED.darker() );
        // The disc fills the whole 100 by 100 image; the corners outside it stay transparent in
        // this ARGB image.
        g2d.fillOval(0 , 0, 100, 100);

        g2d.setColor( Color.WHITE );
        g2d.setStroke( new BasicStroke( 5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND ));
        // Two 80 px strokes from 10 to 90 that cross at the center, 5 px wide with round caps.
        g2d.drawLine( 10, 50, 90, 50 );
        g2d.drawLine( 50, 10, 50, 90 );

        //restore
        g2d.setTransform(oldTransform);
        g2d.dispose();

        return image;
    }


    public static void main(String[] args) 
    {
        try 
        {
            // Any failure to set the look and feel is ignored, and the default look stays.
            UIManager.setLookAndFeel( "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel" );
        }
        catch (Exception e) 
        {
        }

        SwingUtilities.invokeLater(new Runnable() 
        {
            @Override
            public void run() 
            {
                final JFrame frame = new JFrame("Text Punch Out!");
                frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
                frame.setLayout( null );
                DrawCloseTest close = new DrawCloseTest();
                frame.add( close );
                close.setLocation(100,50);
                close.setSize(400, 400);
                close.setBorder( BorderFactory.createLineBorder( Color.BLUE ) );
                frame.setSize(640, 480);
                // The frame is placed at screen x 2000, so it appears only if the desktop reaches
                // that far.
                frame.setLocation( 2000, 300 );
                frame.setVisible(true);
            }
        });
    }

}
