/*
 * Describes one launcher feature and finds its icons. A subclass supplies names, a layout ID and
 * an image prefix. The no-argument constructor runs the subclass's initFeature and then checks
 * that type, ID, names and action command are set, printing a gap instead of throwing.
 * getColorImagePath finds an SVG or PNG resource from the prefix, and getColorIcon and getGrayIcon
 * each load and keep one icon from it. getScaledIcon turns those icons into bitmaps at a requested
 * size and caches them per instance, keyed by size and launcher colors. Gray and filtered SVG
 * icons are read from a copy that getGrayURL writes under the startup directory.
 */
package com.rentazo.fa.view.launchbar;

import com.kitfox.svg.app.beans.SVGIcon;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NSVGIcon;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.io.FileUtils;

public abstract class MenuFeature {
	/**
	 * Groups features in the launcher; each constant carries the display text returned by
	 * getLabel.
	 */
	public enum FeatureType {		 
		SPECIAL("Utilities"), MKT("Market Data"), OE("Trading"), ACCOUNTS_AND_ORDERS("Accounts & Order Details"), ANALYTICS("Analytics"), EXTRA_FEATURES("Extra Features");
	
		String label;
		
		private FeatureType(String label) {
			this.label = label;
		}
		
		public String getLabel() {			 
			return label;
		}
	}
	
	/**
	 * Type starts null and ID starts at -1 so validateInitialization can tell that a subclass
	 * never assigned them.
	 */
	private FeatureType type = null;
	private int ID = -1;
	private String sortOrderName = null;
	private String actionCommand = null;
	/**
	 * Filled lazily by getColorImagePath. An SVG path is held as a full classpath path, while a
	 * PNG path is held relative to /com/rentazo/fa/resources/.
	 */
	protected String colorImagePath = null;
	private String bwImagePath = null;
	private String smallImage = null;
	private boolean doNotClose = false;
	private boolean allowHotKey = true;
	private boolean requiresWindows = false;
	private boolean enabledInCitrix = true;
	/**
	 * Each is loaded once and reused. Each stays null until a load succeeds, so a missing image is
	 * looked up again on every call; clearIconCaches resets both.
	 */
	protected Icon colorIcon = null;
	protected Icon grayIcon = null;
	/**
	 * Scaled bitmaps keyed by variant, size, aspect flag and launcher colors; a ConcurrentHashMap,
	 * emptied whole by getScaledIcon once it grows past MAX_SCALED_ICON_CACHE_SIZE.
	 */
	private final Map<ScaledIconKey, Icon> scaledIconCache = new ConcurrentHashMap<ScaledIconKey, Icon>();
	private static final int MAX_SCALED_ICON_CACHE_SIZE = 96;

	/**
	 * Calls the overridable initFeature before the subclass's constructor body and instance field
	 * initializers run. initFeature may therefore rely only on static data or on what it sets
	 * itself, as the alert features do with their static constants.
	 */
	public MenuFeature() {
	    initFeature();
	    validateInitialization();
	}

    /**
     * Runs neither initFeature nor validateInitialization, so the action command stays null until
     * init is called.
     */
    public MenuFeature(FeatureType type, int ID) {        
        this.ID = ID;
        this.type = type;
    }
    
    /**
     * Stops at the first missing item and prints it to standard output; construction still
     * completes normally.
     */
    public void validateInitialization() {
	    try{
	        if (type == null) throw new Exception("type not defined");
	        if (ID == -1) throw new Exception("ID not defined");
	        if (getShortName() == null) throw new Exception("shortName not defined");        
	        if (getLongName() == null) throw new Exception("longName not defined");        
	        if (actionCommand == null) throw new Exception("actionCommand not defined");
	    }
	    catch (Exception ex) {
	        System.out.println("Feature incorrectly initialized" + ex);
	    }
	}
	
	/**
	 * Reports each missing name through StringOut; the substitute strings stay local and change no
	 * field.
	 */
	private void validateNames() {
		String lname = getLongName();
		if (lname == null) {
			lname = "L_Error";
			StringOut.printException(new Throwable("MenuFeature Long Name Missing"));
		}
		
		String sname = getShortName();
		if (sname == null) {
			lname = "S_Error";
			StringOut.printException(new Throwable("MenuFeature Short Name Missing"));
		}
	}

	/**
	 * Sets the action command from the layout ID, which is what lets validateInitialization's
	 * actionCommand check pass when a subclass calls this from initFeature.
	 */
	public void init() {		
		setActionCommand(getLayoutID());
		validateNames();
	}
	
	public abstract void initFeature();
	public abstract MainFrame buildFrame();
	public abstract String getShortName();
	public abstract String getLongName();
	public abstract String getTooltip();
	public abstract String getLayoutID();
	public abstract String getImagePrefix();
	public abstract String getCompleteDescription();
	public abstract String getTags();
	public FeatureType getType() {
		return type;
	}

	public void setType(FeatureType type) {
		this.type = type;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	protected void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	/**
	 * The path is first tried as given, which matches the full SVG path. If that finds nothing, it
	 * is retried under /com/rentazo/fa/resources/, which matches the relative PNG path, and read
	 * as a raster image.
	 */
	public Icon getColorIcon() {
		if (colorIcon == null) {
			
			String path = getColorImagePath();
			if (path != null) {
				URL colorURL = ImageUtil.class.getResource(path);
				if (colorURL != null) {
				    // When getLuminence2 of the launcher background is below 40, the SVG goes
				    // through loadNSVGIcon with 128 and the launcher foreground color; otherwise
				    // it loads as a plain SVG icon.
				    if(ColoredButtonUtil.getLuminence2(LAFSettings.getLauncherBgColor()) < 40)
				        colorIcon = ImageUtil.loadNSVGIcon(path, 128, LAFSettings.getLauncherFgColor());
				    else colorIcon = ImageUtil.loadSVGIcon(path);
				}
				else {
					colorURL = ImageUtil.class.getResource("/com/rentazo/fa/resources/" + path);
					if (colorURL != null) {
						try {
							// An IOException is printed and leaves colorIcon null, so the next
							// call tries again.
							BufferedImage temp = ImageIO.read(colorURL);
							
							colorIcon = new ImageIcon(temp);
						} catch (IOException e) {
							e.printStackTrace();
							StringOut.printException(e);
							
						}
					}
					
				}
			}
		}
		return colorIcon;
	}

	/**
	 * Follows the same path lookup as getColorIcon. SVG icons are loaded from the temporary copy
	 * from getGrayURL and passed to NSVGIcon.setToGray with black, while PNG icons are grayed
	 * through ImageUtil.grayScale.
	 */
	public Icon getGrayIcon() {
		if (grayIcon == null) {
			String path = getColorImagePath();
			if (path != null) {
				URL colorURL = ImageUtil.class.getResource(path);
				if (colorURL != null) {
					 try {
					     URI grayURI = getGrayURL();
					     if(ColoredButtonUtil.getLuminence2(LAFSettings.getLauncherBgColor()) < 40)
					         grayIcon = ImageUtil.loadImageIcon(grayURI.toURL(), 128, LAFSettings.getLauncherFgColor());
					     else grayIcon = ImageUtil.loadSVGIcon(grayURI.toURL());
					     
					     grayIcon = NSVGIcon.setToGray((SVGIcon) grayIcon, Color.BLACK);
					} catch (IOException | URISyntaxException e) {
						e.printStackTrace();
					}					
				}
				else {
					colorURL = ImageUtil.class.getResource("/com/rentazo/fa/resources/" + path);
					if (colorURL != null) {
						try {
							BufferedImage temp = ImageIO.read(colorURL);
							temp = ImageUtil.grayScale(temp);
							grayIcon = new ImageIcon(temp);
						} catch (IOException e) {
							e.printStackTrace();
							StringOut.printException(e);
							
						}
					}
				}
			}
		}		
		return grayIcon;
	}
	
	/**
	 * Builds a new icon on every call: for SVG it passes black and filterColor to NSVGIcon.filter,
	 * and for PNG it uses ImageUtil.filterImage. The result is stored in grayIcon, so a later
	 * getGrayIcon returns this filtered icon rather than a gray one.
	 */
	public Icon getFilteredIcon(Color filterColor) {
	    String path = getColorImagePath();
        if (path != null) {
            URL colorURL = ImageUtil.class.getResource(path);
            if (colorURL != null) {
                 try {
                     StringOut.println("colorURL"+colorURL.toURI());
                     StringOut.println("colorURL.toURI()"+colorURL.toURI());
                    URI grayURI = getGrayURL();
                    grayIcon = ImageUtil.loadSVGIcon(grayURI.toURL());
                    grayIcon = NSVGIcon.filter((SVGIcon) grayIcon, Color.black, filterColor);
                    
                } catch (IOException | URISyntaxException e) {
                    e.printStackTrace();
                }                
            }
            else {
                colorURL = ImageUtil.class.getResource("/com/rentazo/fa/resources/" + path);
                if (colorURL != null) {
                    try {
                        BufferedImage temp = ImageIO.read(colorURL);
                        temp = ImageUtil.filterImage(temp, filterColor);
                        grayIcon = new ImageIcon(temp);
                    } catch (IOException e) {
                        e.printStackTrace();
                        StringOut.printException(e);
                        
                    }
                }
            }
        }
        
        return grayIcon;   
    }
    
	/**
	 * Copies the image resource to /temp/images/SVG/ under the startup directory, named by its
	 * last path segment, and returns that file's URI. For example, a path ending in
	 * windowicons/order_alert.svg becomes order_alert.svg, so resources that share a file name
	 * share one copy.
	 */
	private URI getGrayURL() throws IOException, URISyntaxException {
	    String path = getColorImagePath();
	    String[] pathParts = path.split("/");
	    String fileName = pathParts[pathParts.length-1];
	    
	    URL colorURL = ImageUtil.class.getResource(path);
        File grayFile = new File(HomeDirectoryUtil.findStartupDirectory(), "/temp/images/SVG/"+fileName);
        
        grayFile.getParentFile().mkdirs();
        
        // A missing copy is written. An existing copy is rewritten when the resource is a plain
        // file that was created or modified later than the copy. It is rewritten every time when
        // the resource is not a file URL, such as one inside a jar.
        if (! grayFile.exists()) {
            if (colorURL != null) {
                FileUtils.copyURLToFile(colorURL, grayFile);
            }
        } else {
            URL resourceURL = getClass().getResource(path);
            
            if (resourceURL != null && "file".equalsIgnoreCase(resourceURL.getProtocol())) {
                try {
                    File colorFile = new File(resourceURL.toURI());
                    boolean canCompareByPath = false;
                    Path c = null;
                    Path g = null;
                    try {
                        c = colorFile.toPath();
                        g = grayFile.toPath();
                        canCompareByPath = true;
                    } catch(Exception ex) {
                        StringOut.printException(ex);
                    }
                    
                    // The creation-time test runs first; when it is false or cannot be made, the
                    // modification-time test decides.
                    if(canCompareByPath && compareByCreationTime(c, g)) {
                        FileUtils.copyURLToFile(colorURL, grayFile);
                    }
                    else if (FileUtils.isFileNewer(colorFile, grayFile) || grayFile.lastModified() < colorFile.lastModified()) {
                        FileUtils.copyURLToFile(colorURL, grayFile);
                    }
                } catch (URISyntaxException e) {
                    StringOut.println("MenuFeature.getGrayURL: could not convert URL to URI \u00e2\u20ac\u201c " + e.getMessage());
                }
            } else {
                if (colorURL != null) {
                    FileUtils.copyURLToFile(colorURL, grayFile);
                }
            }
        }

        // The copy is removed when the JVM exits, so a later run normally writes it again.
        FileUtils.forceDeleteOnExit(grayFile);

        return grayFile.toURI();
    }
    
	/**
	 * True only when the color file's creation time is strictly later than the copy's. Links are
	 * not followed, and an IOException gives false.
	 */
	private boolean compareByCreationTime(Path colorFile, Path grayFile) {
	    try {
	        BasicFileAttributes colorAttr = Files.readAttributes(colorFile, BasicFileAttributes.class,LinkOption.NOFOLLOW_LINKS);
	        FileTime colorFileTime = colorAttr.creationTime();
	        
	        BasicFileAttributes grayttr = Files.readAttributes(grayFile, BasicFileAttributes.class,LinkOption.NOFOLLOW_LINKS);
	        FileTime grayFileTime = grayttr.creationTime();
	        
	        return colorFileTime.compareTo(grayFileTime) > 0;
	    } catch (IOException e) {
	        return false;
        }
    }

    /**
     * Tries windowicons/<prefix>.svg first; for example, prefix order_alert gives
     * /com/rentazo/fa/resources/images/SVG/windowicons/order_alert.svg. If that is absent, it
     * tries Util.getImageFullPathPrefix(prefix) plus .png under the resources folder. A path that
     * is found is kept, but if neither exists the result stays null and the search repeats on the
     * next call.
     */
    public String getColorImagePath() {
		if (colorImagePath == null || colorImagePath.length() <= 0) {
			String imagePrefix = getImagePrefix();
			if (imagePrefix != null) {
				//first look for SVG
				String path = "/com/rentazo/fa/resources/images/SVG/windowicons/" + imagePrefix + ".svg";
				URL colorURL = ImageUtil.class.getResource(path);
				if (colorURL != null) {
					setColorImagePath(path);
				} else {
					//ok now look for Png
					path = Util.getImageFullPathPrefix(imagePrefix) + ".png";
					colorURL = ImageUtil.class.getResource("/com/rentazo/fa/resources/" + path);
					if (colorURL != null) {
						setColorImagePath(path);
					}	
				}
			}
		}
		return colorImagePath;
	}

	public BufferedImage getColorImage() {		
		Icon icon = getColorIcon();
		return ImageUtil.toBufferedImageFromIcon(icon);
	}

	/**
	 * Always preserves the aspect ratio, so the width argument is ignored and the result's width
	 * follows from the height.
	 */
	public BufferedImage getScaledColorImage(int width, int height) {
		Icon icon = getScaledColorIcon(new Dimension(width, height), true);
		return ImageUtil.toBufferedImageFromIcon(icon);
	}

	private enum IconVariant {
		COLOR, GRAY
	}

	/**
	 * Stores the launcher colors so that a color change misses the cache instead of returning a
	 * bitmap built for the old colors; a null color is stored as 0.
	 */
	private static final class ScaledIconKey {
		private final IconVariant variant;
		private final int requestedWidth;
		private final int requestedHeight;
		private final boolean preserveAspectRatio;
		private final int launcherBgRgb;
		private final int launcherFgRgb;

		private ScaledIconKey(IconVariant variant, Dimension dim, boolean preserveAspectRatio, Color launcherBg, Color launcherFg) {
			this.variant = variant;
			this.requestedWidth = dim.width;
			this.requestedHeight = dim.height;
			this.preserveAspectRatio = preserveAspectRatio;
			this.launcherBgRgb = (launcherBg != null) ? launcherBg.getRGB() : 0;
			this.launcherFgRgb = (launcherFg != null) ? launcherFg.getRGB() : 0;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ScaledIconKey)) {
				return false;
			}
			ScaledIconKey other = (ScaledIconKey) obj;
			return this.variant == other.variant
				&& this.requestedWidth == other.requestedWidth
				&& this.requestedHeight == other.requestedHeight
				&& this.preserveAspectRatio == other.preserveAspectRatio
				&& this.launcherBgRgb == other.launcherBgRgb
				&& this.launcherFgRgb == other.launcherFgRgb;
		}

		@Override
		public int hashCode() {
			return Objects.hash(this.variant, this.requestedWidth, this.requestedHeight, this.preserveAspectRatio, this.launcherBgRgb, this.launcherFgRgb);
		}
	}

	/**
	 * Returns null for a null or non-positive size. On a miss it scales the base color or gray
	 * icon and stores the result. If the miss finds more than 96 entries, the whole cache is
	 * emptied before the new entry is added.
	 */
	private Icon getScaledIcon(Dimension dim, boolean preserveAspectRatio, IconVariant variant) {
		if (dim == null || dim.width <= 0 || dim.height <= 0) {
			return null;
		}
		Color launcherBg = LAFSettings.getLauncherBgColor();
		Color launcherFg = LAFSettings.getLauncherFgColor();
		ScaledIconKey key = new ScaledIconKey(variant, dim, preserveAspectRatio, launcherBg, launcherFg);
		Icon cached = scaledIconCache.get(key);
		if (cached != null) {
			return cached;
		}
		// Base icons are kept across launcher color changes; only clearIconCaches makes them
		// reload.
		Icon base = (variant == IconVariant.COLOR) ? getColorIcon() : getGrayIcon();
		Icon scaled = createScaledRasterIcon(base, dim, preserveAspectRatio);
		if (scaled == null) {
			return null;
		}
		if (scaledIconCache.size() > MAX_SCALED_ICON_CACHE_SIZE) {
			scaledIconCache.clear();
		}
		scaledIconCache.put(key, scaled);
		return scaled;
	}

	/**
	 * With preserveAspectRatio, the requested width is ignored and the width is the target height
	 * times the source width over the source height. For example, a 64x32 source asked for 100x48
	 * becomes 96x48. Any size below 1 is raised to 1.
	 */
	private Icon createScaledRasterIcon(Icon baseIcon, Dimension requestedDim, boolean preserveAspectRatio) {
		if (baseIcon == null) {
			return null;
		}
		int srcW = Math.max(1, baseIcon.getIconWidth());
		int srcH = Math.max(1, baseIcon.getIconHeight());
		int targetH = Math.max(1, requestedDim.height);
		int targetW;
		if (preserveAspectRatio) {
			double aspectRatio = (double) srcH / (double) srcW;
			targetW = Math.max(1, (int) Math.round(targetH / aspectRatio));
		} else {
			targetW = Math.max(1, requestedDim.width);
		}
		// The icon is first turned into a bitmap at its own size, so SVG sources are scaled as
		// bitmaps. A bitmap already at the target size is returned without scaling.
		BufferedImage sourceImage = ImageUtil.toBufferedImageFromIcon(baseIcon);
		ImageIcon sourceIcon = new ImageIcon(sourceImage);
		if (sourceImage.getWidth() == targetW && sourceImage.getHeight() == targetH) {
			return sourceIcon;
		}
		return ImageUtil.getScaledImageIcon(sourceIcon, targetW, targetH, false);
	}

	/**
	 * Clears the cached scaled icons.
	 */
	public void clearScaledIconCache() {
		scaledIconCache.clear();
	}

	/**
	 * Clears icon caches (scaled raster copies and base color/gray icons).
	 */
	public void clearIconCaches() {
		scaledIconCache.clear();
		colorIcon = null;
		grayIcon = null;
	}

	/**
	 * Color icon scaled to the given pixel size.
	 *
	 * @param dim                    target width x height in pixels (must be positive)
	 * @param preserveAspectRatio    if true, derive width from the target height and the source aspect ratio
	 */
	public Icon getScaledColorIcon(Dimension dim, boolean preserveAspectRatio) {
		return getScaledIcon(dim, preserveAspectRatio, IconVariant.COLOR);
	}

	/**
	 * Gray icon scaled to the requested pixel box.
	 */
	public Icon getScaledGrayIcon(Dimension dim, boolean preserveAspectRatio) {
		return getScaledIcon(dim, preserveAspectRatio, IconVariant.GRAY);
	}

	protected void setColorImagePath(String colorImage) {
		this.colorImagePath = colorImage;
	}

	public String getBWImage() {
		return bwImagePath;
	}
	public String getBWImagePath() {
		return bwImagePath;
	}
	
	private void setBWImagePath(String bwImage) {
		this.bwImagePath = bwImage;
	}
	
	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public boolean doNotClose() {
		return doNotClose;
	}

	public void setDoNotClose(boolean doNotClose) {
		this.doNotClose = doNotClose;
	}

	public boolean allowHotKey() {
		return allowHotKey;
	}

	public void setAllowHotKey(boolean allowHotKey) {
		this.allowHotKey = allowHotKey;
	}

	public boolean requiresWindows() {
		return requiresWindows;
	}

	public void setRequiresWindows(boolean requiresWindows) {
		this.requiresWindows = requiresWindows;
	}

	public boolean isEnabledInCitrix() {
		return enabledInCitrix;
	}

	public void setIsEnabledInCitrix(boolean enabledInCitrix) {
		this.enabledInCitrix = enabledInCitrix;
	}

	public String getSortOrderName() {
		return sortOrderName;
	}

	public void setSortOrderName(String sortOrderName) {
		this.sortOrderName = sortOrderName;
	}

	/**
	 * Returns true if the feature should always only show one window.
	 */
	public boolean isSingleton() {
		return false;
	}

	/**
	 * Returns true if the single window of a singleton feature has already been created.
	 */
	public boolean isSingletonCreated() {
		return false;
	}

	@Override
	public String toString() {
		return ID + ", layout id: " + getLayoutID() + ", long name: " + getLongName() + ", type: " + type; 
	}
	
	/**
	 * Returns null by default; subclasses can override it to supply a URL.
	 */
	public URL getIconURL(){
		return null;
	}
	
	
}
