/*
 * Draws strategy-diagram vertices in JGraph, and each view owns its own AGVertexRenderer. The
 * renderer hands back a node's property panel when the node is in properties view; otherwise it
 * paints the node itself. Painting fetches a sized icon from AGIconCache, or draws a rounded
 * destination box when no icon exists. It then alters the image by the node's status code:
 * grayscale with or without an outline, a red outline, or a blue or striped yellow-and-black
 * border on top. Grayscale results are cached in a static map shared by every renderer, which
 * dumpIconCaches empties.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.algoGenetics.DestNodeData;
import com.rentazo.fa.view.algoGenetics.nodes.AGVertexObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

/**
 * Vertex view that renders nodes as icons or, for destinations, as a drawn
 * rounded box with the destination name.
 */
public class AGVertexView extends VertexView {

	/**
	 * Fill for destination boxes drawn with outerBox true. brighterBackgroundColor fills them when
	 * outerBox is false and, darkened twice, colours their text.
	 */
	public final static Color destBackgroundColor = new Color(129, 186, 243);
	public final static Color brighterBackgroundColor = new Color(129, 243, 129);

	/**
	 * Arc width and height of the rounded outlines drawn on grayscale and invalid images.
	 */
	public final static int MARGIN = 3;
	
    protected final AGVertexRenderer renderer = new AGVertexRenderer();

    /**
	 * Constructs a view for the given cell.
	 * 
	 * @param cell
	 */
	public AGVertexView(Object cell) {
        super(cell);
	}

	public CellViewRenderer getRenderer() {
		return this.renderer;
	}
	

	public static Color getDestBackgroundColor() {
		return AGVertexView.destBackgroundColor;
	}


	
	/**
	 * Both caches are static and shared by all renderers. Clearing them drops all entries.
	 */
	public static void dumpIconCaches() {
		AGVertexRenderer.grayScaleMap.clear();
		AGVertexRenderer.brighterImageMap.clear();		
	}

	
	
	/**
	 * Renders a vertex either as its property panel or as a status-decorated icon.
	 */
	public static class AGVertexRenderer extends VertexRenderer {
		
		@Override
		public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
			// A node in properties view is shown as its own property panel component, so that
			// panel is drawn instead of this renderer's paint. Every other case falls back to the
			// standard vertex renderer.
			if (view != null && view.getCell() instanceof DefaultGraphCell) {
				DefaultGraphCell cell = (DefaultGraphCell)view.getCell();
				if (cell.getUserObject() instanceof AGVertexObject) {
					AGVertexObject node = (AGVertexObject)cell.getUserObject();
					if (node.isPropertiesView()) {
						return node.getPropertyPanel();
					}
				}
			} 
			return super.getRendererComponent(graph, view, sel, focus,  preview);
		}
		
		
		/**
		 * Replaces the inherited painting entirely. Only icon-mode nodes draw anything, and cells
		 * without an AGVertexObject leave the area blank.
		 */
		public void paint(Graphics g) {
			AGVertexObject node = null;
			if (view.getCell() instanceof DefaultGraphCell) {
				DefaultGraphCell cell = (DefaultGraphCell)view.getCell();
				if (cell.getUserObject() instanceof AGVertexObject) {
					node = (AGVertexObject)cell.getUserObject();
					if (!node.isPropertiesView()) {
						paintAsIcon(g, node);							
					} 
				}
			}
		}
		
		
		private void paintAsIcon(Graphics g, AGVertexObject node) {
			Dimension d = getSize();
			// The icon is requested at the renderer's current size. A null icon means the node is
			// drawn as a destination box instead.
			ImageIcon icon = AGIconCache.getSizedIcon(node.getIconKey(), d.width, d.height);
			Image image = null;
			if (icon != null) {
				image= icon.getImage();
			}
			int usableWidth = d.width;
			int usableHeight = d.height;
			
			// nodes without an icon are destinations
			boolean isDestination = (image == null);
			if (isDestination) {
				String name= node.getName();
				// A DestNodeData on the container supplies a display name that overrides the
				// node's name.
				if (node.getDataContainer().getData()!=null && node.getDataContainer().getData() instanceof DestNodeData) {
					DestNodeData nodeData = (DestNodeData)node.getDataContainer().getData();
					name= nodeData.getDisplayName();
				}
				image = getDestinationImage(name, usableWidth, usableHeight, getFont(), true);				
			}
			
			Image sourceImage = image;
			// Status selects a variant of the image: 3 gives grayscale with a black outline, 5
			// plain grayscale and 6 a red outline. Any other code draws the image unchanged.
			switch(node.getMyStatus()) {
			case 3: {
				image = getGrayScaleImage(image, usableWidth, usableHeight, true);
				break;
			}
			case 5: {
				image = getGrayScaleImage(image, usableWidth, usableHeight, false);
				break;
			}
			case 6: {
				image = getInvalidImage(image, usableWidth, usableHeight);
				break;
			}
			default: {
				break;
			}
			}			
			g.drawImage(image, 0, 0, usableWidth, usableHeight, this);	
			if (isDestination) {
				// The destination image is built anew on every paint, so a grayscale entry keyed
				// by it could never be found again. Removing it keeps the shared map from gaining
				// one entry per paint of a gray destination.
				grayScaleMap.remove(sourceImage);
			}
			// Borders for status 4 and 7 are drawn over the finished image. Using width-1 and
			// height-1 puts the rectangle's path on the last pixel column and row.
			if (node.getMyStatus() == 4) {
				g.setColor(Color.blue);
				((Graphics2D)g).setStroke(new BasicStroke(3.0f));
				g.drawRect(0,  0, usableWidth-1, usableHeight-1);
			} else if (node.getMyStatus() == 7) {
				g.setColor(Color.yellow);
				((Graphics2D)g).setStroke(new BasicStroke(7.0f));
				g.drawRect(0,  0, usableWidth-1, usableHeight-1);
				g.setColor(Color.black);
				// Yellow is drawn first, then black dashes of 4 on and 16 off at the same width on
				// top, leaving a yellow-and-black striped frame.
				float[] dashArray = { 4.0f, 16.0f };
				((Graphics2D)g).setStroke(new BasicStroke(7.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 2.0f, dashArray, 0.0f));
				g.drawRect(0,  0, usableWidth-1, usableHeight-1);
			}
		}


		public String getToolTipText() {
			AGVertexObject node = null;
			// Expects the cell to be a DefaultGraphCell holding an AGVertexObject; anything else
			// throws ClassCastException.
			DefaultGraphCell cell = (DefaultGraphCell)view.getCell();
			node = (AGVertexObject)cell.getUserObject();
			return node.getToolTipText();
		}

		


		/**
		 * Static, so it can draw a box without a renderer instance. The font must be non-null
		 * whenever name is given, because its family and size seed the bold label font.
		 */
		public static Image getDestinationImage(String name, int width, int height, Font font, boolean outerBox) {
			BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR_PRE);
			Graphics2D graphics2D = bufferedImage.createGraphics();
			
			Color color = outerBox ? destBackgroundColor : brighterBackgroundColor;
			
			graphics2D.setColor(color.darker());
			graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// A darker full-size rounded rectangle goes down first, and the gradient fill inset by
			// 2 pixels leaves it showing as a rim. Corner arcs are 40% of each side, e.g. 40 by 20
			// for a 100 by 50 box.
			graphics2D.fillRoundRect(0, 0, width-1, height-1, (int)(width*.4), (int)(height*.4));
			
			// The gradient runs from the top-left corner to the centre, and REFLECT mirrors it
			// beyond that point, so the colour goes from base to brighter and back across the box.
			Paint paint = new LinearGradientPaint(new Point2D.Float(0,0), new Point2D.Float(width/2f, height/2f), new float[]{0,1}, new Color[]{color, color.brighter()}, MultipleGradientPaint.CycleMethod.REFLECT);
			graphics2D.setPaint(paint);
			graphics2D.fillRoundRect(2, 2, width-5, height-5, (int)(width*.4), (int)(height*.4));

			if (name != null) {
				Font newFont = new Font(font.getFamily(), Font.BOLD, font.getSize()+1); 
				graphics2D.setFont(newFont);
				graphics2D.setColor(outerBox ? Color.BLACK : brighterBackgroundColor.darker().darker());
				int stringWidth = graphics2D.getFontMetrics().stringWidth(name);
				int stringHeight = graphics2D.getFontMetrics().getAscent()-3;
				// Centres the text. For width 100 and a 40-pixel string, x is 50 - 20 = 30; the
				// baseline sits at height/2 plus half of the ascent less 3.
				graphics2D.drawString(name, width/2 - stringWidth/2, height/2+stringHeight/2);
				graphics2D.setFont(font);
			}
			graphics2D.dispose();

			return bufferedImage;
		}		
		
		
		private static Map<Image, Image> brighterImageMap = new HashMap<Image, Image>();
		private static Map<Image, BufferedImage> grayScaleMap = new HashMap<Image, BufferedImage>();

		
		private BufferedImage getGrayScaleImage(Image image, int width, int height, boolean withBox) 	{
			// Keyed by source image alone, so an image first cached at one size comes back at that
			// size on later calls, and drawImage then scales it.
			BufferedImage returnImage = grayScaleMap.get(image);
			if(returnImage == null) {
				BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR_PRE);
				Graphics2D imageGraphics = bufferedImage.createGraphics();
				imageGraphics.drawImage(image, 0, 0, width, height, this);
				imageGraphics.dispose();
				ColorSpace grayColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
				ColorConvertOp op = new ColorConvertOp(grayColorSpace, bufferedImage.getColorModel().getColorSpace(), null);
				// Filtering in place routes the pixels through the gray colour space and back into
				// the image's own space, leaving them grey.
				op.filter(bufferedImage, bufferedImage);
				returnImage = bufferedImage;
				grayScaleMap.put(image, returnImage);
			}
			
			// The outlined variant is a fresh copy on each call and is never cached, so the cached
			// grey image stays outline-free for the plain case.
			if (withBox) {
				BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR_PRE);
				Graphics2D graphics2D = bufferedImage.createGraphics();
				graphics2D.drawImage(returnImage, 0, 0, width, height, this);
				graphics2D.setColor(Color.BLACK);
				graphics2D.drawRoundRect(0, 0, width-1, height-1, AGVertexView.MARGIN, AGVertexView.MARGIN);
				graphics2D.dispose();
				returnImage = bufferedImage;
			}
			
			return returnImage;
		}
		
			

	
		/**
		 * Not cached: each call draws a new copy with a red rounded outline.
		 */
		private Image getInvalidImage(Image image, int width, int height) 	{
			BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR_PRE);
			Graphics2D graphics2D = bufferedImage.createGraphics();
			graphics2D.drawImage(image, 0, 0, width, height, this);
			graphics2D.setColor(Color.RED);
			graphics2D.drawRoundRect(0, 0, width-1, height-1, AGVertexView.MARGIN, AGVertexView.MARGIN);
			graphics2D.dispose();
			
			return bufferedImage;
		}
	
	}
}
