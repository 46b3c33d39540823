/*
 * Loads images by name from the class path and keeps them in static maps: the full-size image, a
 * 32-pixel palette icon and a 48-pixel dragging icon. Each getter checks its map first and calls
 * loadIcons on a miss, and loadIcons fills all of these maps for that name in one pass. When no
 * image can be read, loadIcons draws a half-transparent destination image at 48 pixels instead,
 * with a 15-pixel palette copy. IMAGE_URLS holds the description that later icons get: the
 * resource URL, or the name itself for the destination image.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.util.Util;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class AGIconCache {

	public static final int PALETTE_ICON_SIZE = 32;  //palette,view, hover, editor, source view
	public static final int DESTINATION_PALETTE_ICON_SIZE = 15;
	public static final int DRAGGING_ICON_SIZE = 48;  //dragging - original for default icon creation
	public static final int DEFAULT_ICON_SIZE = 64; //.bmp's are 64x64 so here to make a generic one blown up more visible

	/**
	 * caches of the loaded images, keyed by image name
	 */
	private static final Map<String,ImageIcon> PALETTE_ICONS = new HashMap<>();
	private static final Map<String,BufferedImage> FULL_SIZE_ICONS = new HashMap<>();
	private static final Map<String,ImageIcon> DRAGGING_ICONS = new HashMap<>();
	private static final Map<String,String> IMAGE_URLS = new HashMap<>();
	public static final String DESTINATION_KEY = "@#$#@";


	public static ImageIcon getPaletteIcon(String path)
	{
        ImageIcon atReturn = PALETTE_ICONS.get(path);
        // A miss loads every size for this path at once, so the second lookup reads what loadIcons
        // just stored.
        if (atReturn == null) {
			loadIcons(path);
            atReturn = PALETTE_ICONS.get(path);
        }
        return atReturn;
    }

	public static BufferedImage getFullSizeImage(String path) {
		BufferedImage atReturn = FULL_SIZE_ICONS.get(path);
		// Paths with no readable resource never enter FULL_SIZE_ICONS, so this returns null for
		// them and calls loadIcons again on each request.
		if (atReturn == null) {
			loadIcons(path);
			atReturn = FULL_SIZE_ICONS.get(path);
		}
		return atReturn;
	}

	public static ImageIcon getFullSizeIcon(String path) {
		ImageIcon atReturn = null;
		BufferedImage img = getFullSizeImage(path);
		if (img != null) {
			// A new ImageIcon wraps the cached image on every call, and none is kept. Its
			// description comes from IMAGE_URLS, which loadIcons has already filled.
			atReturn = new ImageIcon(img,IMAGE_URLS.get(path));
		}
		return atReturn;
	}

	public static ImageIcon getDraggingIcon(String path)
	{
        ImageIcon atReturn = DRAGGING_ICONS.get(path);
        if (atReturn == null) {
			loadIcons(path);
            atReturn = DRAGGING_ICONS.get(path);
        }
        return atReturn;
    }

	public static void dumpCache()
	{
		// IMAGE_URLS is left as is; the next loadIcons for a path overwrites its entry.
		PALETTE_ICONS.clear();
		FULL_SIZE_ICONS.clear();
		DRAGGING_ICONS.clear();
	}

	private static void loadIcons(String path)
	{
		String imageFolder = Util.getImageResourceFolder();

		BufferedImage fullSizeIcon = null;
		URL	fullSizeIconURL = null;

		// .bmp's are 64x64 - originals found here
		// .pngs's are of varying sizes - user-provided ones found here
		fullSizeIconURL = ClassLoader.getSystemResource("com/rentazo/fa/resources/images/" + imageFolder + "algoGenetics/" + path);

		// user-provided custom images will be higher up
		if (fullSizeIconURL == null)
		{
			// The three folders are tried in order, algoGenetics, then windowicons, then the image
			// folder itself, and the first match wins.
			fullSizeIconURL = ClassLoader.getSystemResource("com/rentazo/fa/resources/images/" + imageFolder + "windowicons/" + path);
			if (fullSizeIconURL == null)
			{
				fullSizeIconURL = ClassLoader.getSystemResource("com/rentazo/fa/resources/images/" + imageFolder + path);
			}
		}

		if (fullSizeIconURL != null)
		{
			try {
				fullSizeIcon = ImageIO.read(fullSizeIconURL);
				// The URL is recorded only when the read does not throw; an IOException leaves
				// fullSizeIcon null, which sends control to the destination-image branch below.
				IMAGE_URLS.put(path,fullSizeIconURL.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (fullSizeIcon != null)
		{

			// The full-size image is stored before scaling. If scaling throws, this path has a
			// full-size entry but no palette or dragging icon, so those getters return null and
			// load again.
			FULL_SIZE_ICONS.put(path,fullSizeIcon);
			try
			{
				BufferedImage img = ImageUtil.getScaledInstance(fullSizeIcon,PALETTE_ICON_SIZE,PALETTE_ICON_SIZE,RenderingHints.VALUE_INTERPOLATION_BILINEAR,true);
				ImageIcon atReturn = new ImageIcon(img,fullSizeIconURL.toString());
				PALETTE_ICONS.put(path,atReturn);

				// Both scaled sizes come from the same full-size original, not from each other.
				img = ImageUtil.getScaledInstance(fullSizeIcon,DRAGGING_ICON_SIZE,DRAGGING_ICON_SIZE,RenderingHints.VALUE_INTERPOLATION_BILINEAR,true);
				atReturn = new ImageIcon(img,fullSizeIconURL.toString());
				DRAGGING_ICONS.put(path,atReturn);
			
			}
			catch (Exception excp)
			{
				excp.printStackTrace();
			}
		}
		else
		{
			// no image resource found: build a semi-transparent destination image instead
			IMAGE_URLS.put(path,path);
			Image base = AGVertexView.AGVertexRenderer.getDestinationImage(null,DRAGGING_ICON_SIZE,DRAGGING_ICON_SIZE,null,true);
			BufferedImage atReturn = new BufferedImage(DRAGGING_ICON_SIZE,DRAGGING_ICON_SIZE,BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics2D graphic2D = atReturn.createGraphics();
			graphic2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			// SRC at 0.5 replaces the new image's pixels with the source's pixels at half their
			// alpha, so the 48-pixel result is half transparent.
			graphic2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC,0.5f));
			graphic2D.drawImage(base,0,0, DRAGGING_ICON_SIZE,DRAGGING_ICON_SIZE,null);
			ImageIcon icon = new ImageIcon(atReturn,path);
			DRAGGING_ICONS.put(path,icon);
			if (atReturn != null)
			{
				BufferedImage img = atReturn;
				// Destination palette icons are 15 pixels, not the usual PALETTE_ICON_SIZE of 32,
				// and are scaled from the 48-pixel copy.
				img = ImageUtil.getScaledInstance(img,DESTINATION_PALETTE_ICON_SIZE,DESTINATION_PALETTE_ICON_SIZE,RenderingHints.VALUE_INTERPOLATION_BILINEAR,true);
				ImageIcon atOtherReturn = new ImageIcon(img,path);
				PALETTE_ICONS.put(path,atOtherReturn);
			}
		}
	}

	public static ImageIcon getSizedIcon(String path, int width, int height)
	{
		ImageIcon atReturn = null;
		// The full-size image comes from the cache, but the scaled result is made anew on each
		// call and not stored; this returns null if no resource was found.
		BufferedImage fullSizeIcon = getFullSizeImage(path);

		// .bmp's are 64x64 - originals found here
		// .pngs's are of varying sizes - user-provided ones found here	

		if (fullSizeIcon != null)
		{
			BufferedImage img = ImageUtil.getScaledInstance(fullSizeIcon,width,height, RenderingHints.VALUE_INTERPOLATION_BILINEAR,true);
			atReturn = new ImageIcon(img,IMAGE_URLS.get(path));
		}
		return atReturn;
	}
}
