/*
 * Paints a gloss highlight inside the component area, shrunk by configurable insets, filled with
 * the painter's paint. The highlight has rounded top corners, straight sides down to two fifths of
 * the height, and a curved lower edge. Nothing is drawn when no paint is set or when the flat look
 * and feel is active.
 */
package com.rentazo.fa.view.toolbar;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

import org.jdesktop.swingx.painter.GlossPainter;

/*  A painter which paints a rounded rectangular glossing 
 */
public class NGlossPainter extends GlossPainter {
	private Insets insets=new Insets(0,0,0,0);
	
	public void setInsets(int top, int left, int bottom, int right) {
		this.insets=new Insets(top,left,bottom,right);
		
	}
	public void setInsets(Insets aInsets) {
		this.insets=aInsets;
	}
	protected void doPaint(Graphics2D g, Object component, int width, int height) {
		// Drawable area after insets; for example a width of 100 with left 2 and right 3 gives 95.
		int nWidth= width-(insets.left+insets.right);
		int nHeight= height-(insets.top+insets.bottom);
		if (getPaint()!=null) {
			Ellipse2D.Double ellipse = new Ellipse2D.Double(-nWidth/2.0, (-nHeight*2.0)+( nHeight/1.7) , nWidth*2.0,nHeight*2.0);
		
		
		Area area = new Area(ellipse);
		
		
    	if (getPosition() == GlossPosition.TOP) {
        }
		if (!LookAndFeelUtil.isFlat()) {
        g.setPaint(getPaint());
        // The shape starts one pixel inside the top-left inset and is one pixel smaller in each
        // dimension.
        g.fill(getHighlightShape(insets.left +1, insets.top+1, nWidth-1, nHeight-1));
		}
		}
    }
	
	//paint rounded top-highlight for GlossPainter
	private static GeneralPath getHighlightShape(double x, double y, double width, double height) {
		int cornerHeight=ColoredButtonUtil.ARCH_HEIGHT;
		int cornerWidth=ColoredButtonUtil.ARCH_WIDTH;
		
		// Corner arcs are kept for the flat look or when the height exceeds twice the arch height;
		// shorter shapes get square corners.
		if (LookAndFeelUtil.isFlat() || (height > ColoredButtonUtil.ARCH_HEIGHT*2)) {
		} else {
			cornerHeight=0;
			cornerWidth=0;
			
		}

        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        // Bottom of the straight sides; with height 25 this is y + 10, and the curve below dips
        // towards its control point at y + 12.5.
        double h2 = y + height/2.5;
        double w2 = x + width/2;
        double end=x + width -2;
        
        path.moveTo(x + cornerWidth/2.0, y);
        path.quadTo(x, y, x, y + cornerHeight/2.0);
        path.lineTo(x, h2);
        path.curveTo(x, h2, w2, y + height/2, end, h2);
        path.lineTo(end, h2);
        path.quadTo(x + width, y, end - cornerWidth/2.0, y);
        path.closePath();
        return path;
    }
	
}
