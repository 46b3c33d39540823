/*
 * An Icon that draws a filled triangle pointing up or down. The constructors size it to half a
 * font's max advance and height, and every setSize rebuilds the polygon that paintIcon fills at
 * the given offset.
 */
package com.rentazo.fa.view.scrollticker;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/** This is an arrow Icon that has a scalable height and width**/
public class ScalableArrow implements Icon, SwingConstants {

	/**
	 * NORTH is the default, but both constructors overwrite it.
	 */
	protected int direction = NORTH;
	protected int width = 0;
	protected int height = 0;
	protected Color color = Color.BLACK;
	protected Polygon arrow;
	protected FontMetrics metrics;
	
	
	public ScalableArrow( FontMetrics metrics, int direction ) {
		this.direction = direction;
		this.metrics = metrics;
		// Max advance 14 and height 13 give a 7 by 6 icon, because integer division rounds down.
		int width = metrics.getMaxAdvance() / 2;
		int height = metrics.getHeight() / 2;
		setSize( width, height );
	}

	public ScalableArrow( FontMetrics metrics, int direction, Color color ) {
		this.direction = direction;
		this.color = color;
		this.metrics = metrics;
		int width = metrics.getMaxAdvance() / 2;
		int height = metrics.getHeight() / 2;
		setSize( width, height );
	}
	
	private void createPolygon() {
		arrow = new Polygon();
		// NORTH puts the apex at top centre with the base along the bottom, and SOUTH is the
		// mirror image; any other direction leaves the polygon empty, so nothing is painted.
		switch( direction ) {
			case NORTH : {
				arrow.addPoint( getIconWidth() / 2, 0 );
				arrow.addPoint( 0, getIconHeight() );
				arrow.addPoint( getIconWidth(), getIconHeight() );
				break;
			}
			case SOUTH : {
				arrow.addPoint( getIconWidth() / 2, getIconHeight() );
				arrow.addPoint( 0, 0 );
				arrow.addPoint( getIconWidth(), 0 );
				break;
			}
			default: {
				break;
			}
		}
	}
	
	public void setSize( int width, int height ) {
		this.width = width;
		this.height = height;
		createPolygon();
	}
	
	public int getIconHeight() {
		return( height );
	}

	public int getIconWidth() {
		return( width );
	}
	
	public void paintIcon( Component c, Graphics g, int x, int y ) {
		Graphics2D g2d = ( Graphics2D ) g;
		// The transform is restored after the translate, but the colour set on the caller's
		// graphics stays changed.
		AffineTransform aff = g2d.getTransform();
		g2d.translate( x, y );
		g2d.setColor( color );
		g2d.fill( arrow );
		g2d.setTransform( aff );
	}
}
