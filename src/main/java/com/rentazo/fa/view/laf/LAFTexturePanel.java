/*
 * Paints a panel background in three layers: a solid fill with the background color, then a
 * texture, then an optional gradient overlay. The panel remembers the style keys and background
 * color used on the previous paint, so painters and texture images are rebuilt only when a key,
 * the color or, for image textures, the size changes. Each gradient overlay implements
 * GradientOverPaint and caches narrow two-pixel-wide images that are stretched across the panel
 * width when drawn. When the gradient key changes, the panel calls dispose on the old overlay to
 * flush its cached images before choosing a new one.
 */
package com.rentazo.fa.view.laf;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.texture.TextureUtil;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Painter;

/**
 * A JPanel derivative that allows the background to be painted with one of
 * the textures used in the FA Themes (this is painted over any background color
 * that might exist). Also allows the texture to be overpainted with a gradient.
 * 
 */
public class LAFTexturePanel extends JPanel implements LAFConstants
{
	/**
	 * Current overlay, chosen from gradientStyle on the first paint after the key changes; it
	 * stays null for the None key or for any key not matched in paintTextureBackground.
	 */
	private GradientOverPaint gradientOverpaint = null;
	/**
	 * Key read at paint time; the Rounded gradient is the default until setGradientStyle is
	 * called.
	 */
	private String gradientStyle = "theme.panel.gradient.Rounded";
	/**
	 * Key seen on the previous paint; it starts null, so the first paint always counts as a
	 * gradient change and builds the overlay.
	 */
	private String lastGradientStyle = null;
	/**
	 * Cached image for the Noise and BrushedMetal textures; it is regenerated only when it is
	 * missing, stale or smaller than the panel, so it may be larger than the current size.
	 */
	private BufferedImage randomTextureImage = null;
	private Painter texturePainter = null;
	private String textureStyle = "theme.panel.texture.None";
	private String lastTextureStyle = null;
	/**
	 * Background color of the previous paint; a change forces the texture painter and any image
	 * texture to be rebuilt in the new color.
	 */
	private Color lastBgColor = null;
	
	public LAFTexturePanel () {
		super();
	}
	
	public LAFTexturePanel (boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}
	
	public LAFTexturePanel (LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public LAFTexturePanel (LayoutManager layout) {
		super(layout);
	}
	
	/**
	 * Only stores the key; the texture painter is rebuilt on the next paint, when the key no
	 * longer matches lastTextureStyle. A null key is treated as the None texture.
	 */
	public void setTextureStyle(String textureStyleKey) {
		textureStyle = textureStyleKey;
	}
	
	/**
	 * Only stores the key; the overlay is swapped on the next paint. A null key is treated as the
	 * None gradient.
	 */
	public void setGradientStyle(String gradientStyleKey) {
		gradientStyle = gradientStyleKey;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
	    // Painting on a copy keeps the antialiasing hint and color set below from leaking into the
	    // Graphics that Swing passes to the children and border.
	    Graphics2D g2 = (Graphics2D)g.create();
	    paintTextureBackground(g2);
	    g2.dispose();
	}

	private void paintTextureBackground(Graphics2D g2d) {
		int height = getHeight();
		int width = getWidth();
		// A zero width or a height of one pixel or less means the panel is not laid out yet;
		// nothing is painted and no cached state changes.
		if (width == 0 || height <= 1) {
			// not ready yet
			return;
		}
		
		Color bgColor = getBackground();
		// The color check comes first and lastBgColor is updated at once, so the texture branches
		// below see this paint's color change.
		boolean bgColorChanged = Util.notEqual(bgColor, lastBgColor);
		lastBgColor = bgColor;
		boolean textureChanged = false;
		boolean gradientChanged = false;

		// Gradient style change?
		if(gradientStyle == null) {
			gradientStyle = "theme.panel.gradient.None";
		}
		// The change test uses case-sensitive equals, while the selection below ignores case. A
		// key that differs from the previous one only in case therefore still rebuilds the
		// overlay.
		if(!gradientStyle.equals(lastGradientStyle)) {
			gradientChanged = true;
			if(gradientOverpaint != null) {
				// The old overlay is flushed before it is replaced, so its cached images are
				// released even if the new key selects no overlay.
				gradientOverpaint.dispose(); // flush cached images
				gradientOverpaint = null;
			}
		}
		lastGradientStyle = gradientStyle;
		// Selection runs only on a change. An unrecognized key leaves gradientOverpaint null,
		// which paints no overlay, the same as the None key.
		if(gradientChanged) {
			//select the proper gradient style
			if("theme.panel.gradient.None".equalsIgnoreCase(gradientStyle)) {
				gradientOverpaint = null;
			} else if("theme.panel.gradient.LoweredRectangle".equalsIgnoreCase(gradientStyle)) {
				gradientOverpaint = new LowerRectangleGradient();
			} else if("theme.panel.gradient.Rounded".equalsIgnoreCase(gradientStyle)) {
				gradientOverpaint = new RoundedGradient();
			} else if("theme.panel.gradient.GlassRound".equalsIgnoreCase(gradientStyle)) {
				gradientOverpaint = new GlassRoundGradient();
			} else if("theme.panel.gradient.RaisedRectangle".equalsIgnoreCase(gradientStyle)) {
				gradientOverpaint = new RaisedRectangle();
			}
		}
		
		// Texture style changed?
		if(textureStyle == null) {
			textureStyle = "theme.panel.texture.None";
		}
		// Clearing the painter forces both branches below to rebuild it for the new key.
		if (!textureStyle.equals(lastTextureStyle)) {
			textureChanged = true;
			texturePainter = null;
		}
		lastTextureStyle = textureStyle;
		
		// Special textures are in images and require much extra care
		if("theme.panel.texture.Noise".equalsIgnoreCase(textureStyle) ||
				"theme.panel.texture.BrushedMetal".equalsIgnoreCase(textureStyle)) {
			// The image is rebuilt for a new key, a new color, no image yet, or a panel that has
			// grown in either direction. A panel that shrinks keeps the larger image; for example,
			// a 300x40 image is reused after a resize to 200x30 but rebuilt after a resize to
			// 310x40.
			if (textureChanged || bgColorChanged ||
				randomTextureImage == null ||
				randomTextureImage.getHeight() < height ||
				randomTextureImage.getWidth() < width) {
				
				// Flush any previous image
				if (randomTextureImage != null) {
					randomTextureImage.flush();
					randomTextureImage = null;
				}

				if("theme.panel.texture.Noise".equalsIgnoreCase(textureStyle)) {
					randomTextureImage = getNoiseImage(bgColor, width, height);
				} else if("theme.panel.texture.BrushedMetal".equalsIgnoreCase(textureStyle)) {
					randomTextureImage = getBrushedMetalImage(bgColor, width, height);
				}
				if (randomTextureImage != null) {
					// The painter is built from the image rather than from the key.
					texturePainter = PanelTextureFactory.getTexturePainter(randomTextureImage, false);
				}
			}
		} else {
			// Normal Vector textures require some simpler processing
			if (textureChanged || bgColorChanged) {
				// Vector textures do not depend on size, so only a key or color change rebuilds
				// the painter.
				texturePainter = PanelTextureFactory.getTexturePainter(textureStyle, bgColor);
			}
			// Releases an image left over from a previous Noise or BrushedMetal texture, since
			// vector textures do not use it.
			if (randomTextureImage != null) {
				// If switching from a noise type texture then free any resources used
				randomTextureImage.flush();
				randomTextureImage = null;
			}
		}

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    
		// Fill background color
		g2d.setColor(bgColor);
		// The color fill sits under everything, so a texture or overlay with transparent parts
		// shows the background color through.
		g2d.fillRect(0, 0, width, height);

		// Paint texture
	    if (texturePainter != null) {
	    	// The texture is painted one pixel wider than the panel, matching the width + 1 that
	    	// the overlays use when they stretch their cached images.
	    	texturePainter.paint(g2d, this, width + 1, height);
	    }
	    
	    // Paint gradient - if we have one
	    if(gradientOverpaint != null) {
	    	// The overlay is painted last, so its translucent colors shade both the fill and the
	    	// texture.
	    	gradientOverpaint.doOverPaint( g2d, this, bgColor );
	    }
	}

	/**
	 * Creates a noise texture image, or returns null for an empty size
	 */
	private BufferedImage getNoiseImage(Color color, int width, int height) {
		
		BufferedImage backgroundImage = null;
		// A zero or negative size would be invalid for an image, so null is returned instead. The
		// caller then keeps the texture painter it already had.
		if(width <= 0 || height <= 0) {
			return null;
		}
		backgroundImage = TextureUtil.getNoiseImage(color, width, height, 10, 0.5f);
		return backgroundImage;
	}

	/**
	 * Creates a brushed metal texture image, or returns null for an empty size
	 */
	private BufferedImage getBrushedMetalImage(Color color, int width, int height) {
		
		BufferedImage backgroundImage = null;
		// Same size guard as getNoiseImage; the color, size and fixed parameters are passed
		// through to TextureUtil.
		if(width <= 0 || height <= 0) {
			return null;
		}
		backgroundImage = TextureUtil.getBrushedMetalImage(color, width, height, 10, 0.1f, 0.1f);
		return backgroundImage;
	}

	/**
	 * Interface that allows us to switch out different panel gradient types 
	 * over the texture.
	 */
	public static interface GradientOverPaint {
		/**
		 * Do the overpaint
		 */
		public void doOverPaint(Graphics2D g2d, JComponent comp, Color bgColor);
		
		/**
		 * Dispose of any resources - such as cached images
		 */
		public void dispose();
	}
	

	/**
	 * This class draws a rounded gradient over the panel
	 */
	public static class RoundedGradient implements GradientOverPaint {
		/**
		 * The shadow stays transparent down to mid-height and then darkens toward the bottom edge.
		 */
		final private static float gradientShadowFractions[] = {0.0f, 0.5f, 1.0f};
		final private static Color gradientShadowColors[] = {ColoredButtonUtil.black0, ColoredButtonUtil.black0, ColoredButtonUtil.black30};
		final private static float gradientHighlightFractions[] = {0.0f, 0.5f, 1.0f};
		/**
		 * These arrays are static and shared by every instance. Element 0 is overwritten in
		 * doOverPaint before each highlight rebuild.
		 */
		final private static Color gradientHighlightColors[] = {ColoredButtonUtil.white40, ColoredButtonUtil.white0, ColoredButtonUtil.white0};
		private BufferedImage gradientShadowImage = null;
		private BufferedImage gradientHighlightImage = null;
		/**
		 * Color of the previous paint. Only the highlight image depends on it, because the
		 * highlight strength follows the background luminance.
		 */
		private Color lastBgColor = null;
		
		public RoundedGradient () {
			super();
		}

		@Override
		public void dispose() {
			if(gradientShadowImage != null) {
				gradientShadowImage.flush();
				gradientShadowImage = null;
			}
			if(gradientHighlightImage != null) {
				gradientHighlightImage.flush();
				gradientHighlightImage = null;
			}
		}
		
		@Override
		public void doOverPaint(Graphics2D g2d, JComponent comp, Color bgColor) {
			int height = comp.getHeight();
			int width = comp.getWidth();
			// Panels shorter than six pixels get no overlay; the same guard appears in every
			// overlay class.
			if (width == 0 || height < 6) {
				// not ready yet
				return;
			}

			// Base the highlight on the luminence of the background color
			int luminence = getLuminence(bgColor);
			
			boolean colorChanged = !bgColor.equals(lastBgColor);
			lastBgColor = bgColor;
			
			// The shadow uses fixed colors, so it is rebuilt only when the height changes. Width
			// changes are handled by stretching the two-pixel-wide image in drawImage.
			if (gradientShadowImage == null ||
					gradientShadowImage.getHeight() != height) {
				if (gradientShadowImage != null) {
					gradientShadowImage.flush();
				}
				gradientShadowImage = new BufferedImage(2, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D cacheg2d = gradientShadowImage.createGraphics();  

				// Paint vertical gradient
				LinearGradientPaint overPaint = 
					new LinearGradientPaint(0, 0, 0, height, gradientShadowFractions, gradientShadowColors);
				cacheg2d.setPaint(overPaint);
				cacheg2d.fillRect(0, 0, 3, height);
				cacheg2d.dispose();
			}

			if (gradientHighlightImage == null ||
					gradientHighlightImage.getHeight() != height ||
					colorChanged) {
				
				if (gradientHighlightImage != null) {
					gradientHighlightImage.flush();
				}
				gradientHighlightImage = new BufferedImage(2, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D cacheg2d = gradientHighlightImage.createGraphics();  
				// Example: the default theme blue (0, 120, 224) has luminance 103, which gets the
				// stronger white60 highlight, while black has luminance 0 and gets white20.
				if (luminence < 80) {
					// Dark background. Use a fainter highlight
					gradientHighlightColors[0] = ColoredButtonUtil.white20;
				} else {
					gradientHighlightColors[0] = ColoredButtonUtil.white60;
				}
				LinearGradientPaint hiLightPaint = 
					new LinearGradientPaint(0, 0, 0, height, gradientHighlightFractions, gradientHighlightColors);
				cacheg2d.setPaint(hiLightPaint);
				cacheg2d.fillRect(0, 0, 3, height);
				cacheg2d.dispose();
			}
			// Both cached columns are scaled horizontally to width + 1 and keep their full height,
			// so each paint costs two scaled blits instead of two gradient fills.
			g2d.drawImage(gradientShadowImage, 0, 0, width + 1, height, null);
	    	g2d.drawImage(gradientHighlightImage, 0, 0, width + 1, height, null);
	    	// Edge lines are drawn only when the panel is taller than 20 pixels: a dark top line,
	    	// a fainter line under it, and a mid-dark bottom line.
	    	if (height > 20) {
		    	// Bracket the texture with some lines
				g2d.setColor(ColoredButtonUtil.black40);
				g2d.drawLine(0, 0, width, 0);
				g2d.setColor(ColoredButtonUtil.black10);
				g2d.drawLine(0, 1, width, 1);
				g2d.setColor(ColoredButtonUtil.black20);
				g2d.drawLine(0, height - 1, width, height - 1);
	    	}
			
		}
		
		/**
		 * Get the overall luminence of a color from 0 (black) to 255 (white)
		 */
		public static int getLuminence(Color color) {
			// A null color counts as mid-grey, 128, which picks the stronger highlight.
			if (color == null) {
				return 128;
			}
			int r = color.getRed();
			int b = color.getBlue();
			int g = color.getGreen();
			// Weights red 2, green 5 and blue 1 out of 8, so the result stays in 0 to 255; for
			// example, (0, 120, 224) gives (600 + 224) >> 3 = 103.
			return (r + r + g + g + g + g + g + b) >> 3;
		}
		
	}
	

	/**
	 * This class lightly shadows the panel
	 */
	private static class LowerRectangleGradient implements GradientOverPaint {
		/**
		 * The stops darken only the edges. On a panel 100 pixels high, the top 10 pixels fade from
		 * black40 to black10, rows 10 to 90 fade to clear, and the last 10 pixels darken to
		 * black30.
		 */
		final private static float overFractionsShadow[] = {0.0f, 0.1f, 0.9f, 0.95f, 1.0f};
		final private static Color overColorsShadow[] = {ColoredButtonUtil.black40, ColoredButtonUtil.black10, ColoredButtonUtil.black0,
														 ColoredButtonUtil.black5, ColoredButtonUtil.black30};
		private BufferedImage overPaintCacheShadow = null;
		
		public LowerRectangleGradient () {
			super();
		}

		@Override
		public void dispose() {
			if(overPaintCacheShadow != null) {
				overPaintCacheShadow.flush();
				overPaintCacheShadow = null;
			}
		}
		
		@Override
		public void doOverPaint(Graphics2D g2d, JComponent comp, Color bgColor) {
			int height = comp.getHeight();
			int width = comp.getWidth();
			if (width == 0 || height < 6) {
				// not ready yet
				return;
			}

			// The colors do not depend on the background, so only a height change rebuilds the
			// cached column.
			if (overPaintCacheShadow == null ||
					overPaintCacheShadow.getHeight() != height) {
				if (overPaintCacheShadow != null) {
					overPaintCacheShadow.flush();
				}
				overPaintCacheShadow = new BufferedImage(2, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D cacheg2d = overPaintCacheShadow.createGraphics();  

				// Paint vertical gradient near top and bottom
				LinearGradientPaint overPaint = 
					new LinearGradientPaint(0, 0, 0, height, overFractionsShadow, overColorsShadow);
				cacheg2d.setPaint(overPaint);
				cacheg2d.fillRect(0, 0, 4, height);
				cacheg2d.dispose();
			}
			
			g2d.drawImage(overPaintCacheShadow, 0, 0, width + 1, height, null);
	    	if (height > 20) {
		    	// Bracket the texture with some lines
				g2d.setColor(ColoredButtonUtil.black40);
				g2d.drawLine(0, 0, width, 0);
				g2d.setColor(ColoredButtonUtil.black10);
				g2d.drawLine(0, 1, width, 1);
				g2d.setColor(ColoredButtonUtil.black20);
				g2d.drawLine(0, height - 1, width, height - 1);
	    	}
			
		}
	}
	

	/**
	 * This class gives the panel a raised look
	 */
	private static class RaisedRectangle implements GradientOverPaint {
		/**
		 * Stops for a fixed 12-pixel top band: a faint shadow at the very top, then light that
		 * peaks at 40 percent of the band.
		 */
		final private static float topRoundFractions[] = {0.0f, 0.2f, 0.4f, 0.6f, 1.0f};
		final private static Color topRoundColors[] = {ColoredButtonUtil.black5, ColoredButtonUtil.white20, ColoredButtonUtil.white30, ColoredButtonUtil.white20, ColoredButtonUtil.white10};
		final private static float bottomRoundFractions[] = {0.0f, 0.2f, 0.7f, 1.0f};
		/**
		 * Stops for a fixed 12-pixel bottom band that darkens toward the bottom edge.
		 */
		final private static Color bottomRoundColors[] = {ColoredButtonUtil.white10, ColoredButtonUtil.white10, ColoredButtonUtil.black20, ColoredButtonUtil.black40};

		private BufferedImage topRoundCache = null;
		private BufferedImage bottomRoundCache = null;
		
		public RaisedRectangle () {
			super();
		}

		@Override
		public void dispose() {
			if(topRoundCache != null) {
				topRoundCache.flush();
				topRoundCache = null;
			}
			if(bottomRoundCache != null) {
				bottomRoundCache.flush();
				bottomRoundCache = null;
			}
		}
		
		@Override
		public void doOverPaint(Graphics2D g2d, JComponent comp, Color bgColor) {
			int height = comp.getHeight();
			int width = comp.getWidth();
			if (width == 0 || height < 6) {
				// not ready yet
				return;
			}
			// Both bands have a fixed height, so their cached images never depend on the panel
			// size and are built only once per instance.
			int roundHeight = 12;

			if (topRoundCache == null) {
				if (topRoundCache != null) {
					topRoundCache.flush();
				}
				topRoundCache = new BufferedImage(2, roundHeight, BufferedImage.TYPE_INT_ARGB);
				Graphics2D cacheg2d = topRoundCache.createGraphics();  

				// Paint vertical gradient for the top edge
				LinearGradientPaint overPaint = 
					new LinearGradientPaint(0, 0, 0, roundHeight, topRoundFractions, topRoundColors);
				cacheg2d.setPaint(overPaint);
				cacheg2d.fillRect(0, 0, 4, roundHeight);
				cacheg2d.dispose();
			}
			if (bottomRoundCache == null) {
				if (bottomRoundCache != null) {
					bottomRoundCache.flush();
				}
				bottomRoundCache = new BufferedImage(2, roundHeight, BufferedImage.TYPE_INT_ARGB);
				Graphics2D cacheg2d = bottomRoundCache.createGraphics();  

				// Paint vertical gradient for the bottom edge
				LinearGradientPaint overPaint = 
					new LinearGradientPaint(0, 0, 0, roundHeight, bottomRoundFractions, bottomRoundColors);
				cacheg2d.setPaint(overPaint);
				cacheg2d.fillRect(0, 0, 4, roundHeight);
				cacheg2d.dispose();
			}
			
			g2d.drawImage(topRoundCache, 0, 0, width + 1, roundHeight, null);
	    	// The bottom band is anchored at height - 12; on panels shorter than 24 pixels it
	    	// overlaps the top band.
	    	g2d.drawImage(bottomRoundCache, 0, height - roundHeight, width + 1, roundHeight, null);
	    	// The light wash fills only the gap between the bands. For example, a 30-pixel panel
	    	// gets bands at rows 0 to 12 and 18 to 30, and a six-pixel fill between them.
	    	if (height > roundHeight * 2) {
	    		g2d.setColor(ColoredButtonUtil.white10);
	    		g2d.fillRect(0, roundHeight, width, height - roundHeight * 2);
	    	}
			
		}
	}
	

	/**
	 * This class draws a glass rounded gradient over the panel
	 */
	public static class GlassRoundGradient implements GradientOverPaint {
		/**
		 * Highlight fading from white50 to white5 over a band at the top of the panel.
		 */
		final private static float highlightFractions[] = {0.0f, 0.8f, 1.0f};
		final private static Color highlightColors[] = {ColoredButtonUtil.white50, ColoredButtonUtil.white20, ColoredButtonUtil.white5};
		/**
		 * The last stop is 0.7, and LinearGradientPaint's default no-cycle mode extends the final
		 * transparent color, so the lower 30 percent stays unshaded.
		 */
		final private static float shadowFractions[] = {0.0f, 0.2f, 0.4f, 0.7f};
		final private static Color shadowColors[] = {ColoredButtonUtil.black20, ColoredButtonUtil.black30, ColoredButtonUtil.black20, ColoredButtonUtil.black0};
		private BufferedImage highlightCache = null;
		private BufferedImage shadowCache = null;
		
		public GlassRoundGradient() {
			super();
		}
		
		@Override
		public void dispose() {
			if(highlightCache != null) {
				highlightCache.flush();
				highlightCache = null;
			}
			if(shadowCache != null) {
				shadowCache.flush();
				shadowCache = null;
			}
		}
		
		@Override
		public void doOverPaint(Graphics2D g2d, JComponent comp, Color bgColor) {
			int height = comp.getHeight();
			int width = comp.getWidth();
			if (width == 0 || height < 6) {
				// not ready yet
				return;
			}

			// The highlight band is a third of the height, capped at 12: a 30-pixel panel gets 10
			// pixels, and a 60-pixel panel gets 12.
			int hh = height / 3;
			if (hh > 12) {
				hh = 12;
			}

			// Each cache is keyed on its own height, so a resize may rebuild the shadow without
			// the highlight, once hh has reached its cap.
			if (highlightCache == null || highlightCache.getHeight() != hh) {
				if (highlightCache != null) {
					highlightCache.flush();
				}
				highlightCache = new BufferedImage(2, hh, BufferedImage.TYPE_INT_ARGB);
				Graphics2D cacheg2d = highlightCache.createGraphics();  

				// Paint vertical highlight gradient near the top
				LinearGradientPaint overPaint = 
					new LinearGradientPaint(0, 0, 0, hh, highlightFractions, highlightColors);
				cacheg2d.setPaint(overPaint);
				cacheg2d.fillRect(0, 0, 4, hh);
				cacheg2d.dispose();
			}
			
			if (shadowCache == null || shadowCache.getHeight() != height) {
				if (shadowCache != null) {
					shadowCache.flush();
				}
				shadowCache = new BufferedImage(2, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D cacheg2d = shadowCache.createGraphics();  

				// Paint vertical shadow gradient
				LinearGradientPaint overPaint = 
					new LinearGradientPaint(0, 0, 0, height, shadowFractions, shadowColors);
				cacheg2d.setPaint(overPaint);
				cacheg2d.fillRect(0, 0, 4, height);
				cacheg2d.dispose();
			}
			
			// The highlight is drawn first, then the full-height shadow over it; both are
			// stretched to width + 1.
			g2d.drawImage(highlightCache, 0, 0, width + 1, hh, null);
	    	g2d.drawImage(shadowCache, 0, 0, width + 1, height, null);
	    	
		}
	}
	

	/**
	 * This class draws a rounded gradient over the panel
	 */
	public static class RoundGradient2 implements GradientOverPaint {
		/**
		 * Light at the top, a dark band from the middle to 60 percent of the height, then light
		 * again toward the bottom.
		 */
		final private static float highlightFractions[] = {0.0f, 0.5f, 0.6f, 1.0f};
		final private static Color highlightColors[] = {ColoredButtonUtil.white40, ColoredButtonUtil.black40, ColoredButtonUtil.black40, ColoredButtonUtil.white30};
		private BufferedImage highlightCache = null;
		
		public RoundGradient2() {
			super();
		}
		
		@Override
		public void dispose() {
			if(highlightCache != null) {
				highlightCache.flush();
				highlightCache = null;
			}
		}
		
		@Override
		public void doOverPaint(Graphics2D g2d, JComponent comp, Color bgColor) {
			int height = comp.getHeight();
			int width = comp.getWidth();
			if (width == 0 || height < 6) {
				// not ready yet
				return;
			}

			// The cache depends only on the height; the bgColor argument is not used by this
			// overlay.
			if (highlightCache == null || highlightCache.getHeight() != height) {
				if (highlightCache != null) {
					highlightCache.flush();
				}
				highlightCache = new BufferedImage(2, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D cacheg2d = highlightCache.createGraphics();  

				// Paint vertical gradient
				LinearGradientPaint overPaint = 
					new LinearGradientPaint(0, 0, 0, height, highlightFractions, highlightColors);
				cacheg2d.setPaint(overPaint);
				cacheg2d.fillRect(0, 0, 4, height);
				cacheg2d.dispose();
			}
			
			
			g2d.drawImage(highlightCache, 0, 0, width + 1, height, null);
	    	
		}
	}
	

}
