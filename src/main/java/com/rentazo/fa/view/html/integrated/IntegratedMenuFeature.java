/*
 * Turns an integrated html entitlement into a launcher menu feature. The constructor resolves the
 * feature type from the entitlement, then init copies its ids, titles and description into the
 * fields the getters return. buildFrame picks a DVAdapterHtmlFrame or an IntegratedHtmlFrame by
 * html type and returns null when that fails. Icons and the image path are loaded lazily from the
 * entitlement's SVG source and cached in inherited fields. The gray icon is drawn from a copy of
 * the SVG kept under the startup directory.
 */
package com.rentazo.fa.view.html.integrated;

import com.google.common.base.Strings;
import com.kitfox.svg.app.beans.SVGIcon;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NSVGIcon;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.pms.dvadapter.DVAdapterHtmlFrame;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.service.entitlements.RestEntitlementConstants;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;

import org.apache.commons.io.FileUtils;

public class IntegratedMenuFeature extends MenuFeature {
	private String layoutId;
	public String imagePrefix;
    private IntegratedHtmlEntitlement htmlEntitlement;

	private String longName;
	private String shortName;
	private String toolTip;

	public IntegratedMenuFeature(IntegratedHtmlEntitlement htmlEntitlement, int indexNumber) {
		// resolveFeatureType is static because it runs inside the super call, before any field of
		// this object is set.
		super(resolveFeatureType(htmlEntitlement), indexNumber);
		// The entitlement must be stored before init, which reads it.
		this.htmlEntitlement = htmlEntitlement;
		init();
	}

	/**
	 * Upper-cases the entitlement's feature type and maps it to the enum constant of that name, so
	 * a type of "abc" resolves to ABC if that constant exists. A null entitlement, an empty type
	 * or a name with no matching constant falls back to EXTRA_FEATURES.
	 */
	protected static FeatureType resolveFeatureType(IntegratedHtmlEntitlement entitlement) {
		if (entitlement != null && !Strings.isNullOrEmpty(entitlement.getFeatureType())) {
			try {
				return FeatureType.valueOf(entitlement.getFeatureType().toUpperCase());
			} catch (IllegalArgumentException ignored) {
			}
		}
		return FeatureType.EXTRA_FEATURES;
	}

	@Override
	public void init() {
		// The entitlement id serves as both layout id and action command.
		setLayoutId(htmlEntitlement.getEntitlementId());
		printDebug("LayoutId Set for Integrated Menu Feature: " + getLayoutID(), 2);

		imagePrefix = htmlEntitlement.getId();
		longName = htmlEntitlement.getTitle();
		shortName = htmlEntitlement.getShortTitle();
		toolTip = htmlEntitlement.getDescription();

		setActionCommand(getLayoutID());
		validateInitialization();
	}

	@Override
	public void initFeature() {

	}

	@Override
	public MainFrame buildFrame() {
		MainFrame retval = null;
		try {
			// The exception is caught below, so a missing entitlement makes buildFrame return null
			// rather than throw.
			if (htmlEntitlement == null) {
				throw new IllegalStateException("HTML Entitlement is null for Integrated Menu Feature: " + getLayoutID());
			}
			// The html type is compared ignoring case; only "dvadapter_menu" gets the DVAdapter
			// frame, and every other type gets the generic frame.
			if (htmlEntitlement.getHtmlType().equalsIgnoreCase("dvadapter_menu")) {
				retval = new DVAdapterHtmlFrame(htmlEntitlement);
				printDebug("Using DVAdapterHtmlFrame for " + htmlEntitlement.getHtmlType(), 2);
			} else {
				retval = new IntegratedHtmlFrame(htmlEntitlement);
				printDebug("Using IntegratedHTMLFrame for " + htmlEntitlement.getHtmlType(), 2);
			}
		} catch (Exception ex) {
			printException(ex);
		}
		return retval;
	}

	@Override
	public String getShortName() {
		return shortName;
	}

	@Override
	public String getLongName() {
		return longName;
	}

	@Override
	public String getTooltip() {
		return toolTip;
	}

	@Override
	public String getLayoutID() {
		return layoutId;
	}

	private void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public String getImagePrefix() {
		return imagePrefix;
	}

	@Override
	public Icon getColorIcon() {
	    // While the entitlement has no SVG URL, colorIcon stays null and the load is retried on
	    // each call.
	    if (colorIcon == null) {
            URL colorURL = htmlEntitlement.getSvgUrl();
            if (colorURL != null) {
                // On a dark launcher background (luminance below 40), the SVG is loaded as an
                // NSVGIcon tinted with the launcher foreground color, passing 128; otherwise it
                // keeps its own colors.
                if (ColoredButtonUtil.getLuminence2(LAFSettings.getLauncherBgColor()) < 40) {
                    colorIcon = ImageUtil.loadNSVGIcon(colorURL, 128, LAFSettings.getLauncherFgColor());
                } else {
                    colorIcon = ImageUtil.loadSVGIcon(colorURL);
                }
            }
        }
		return colorIcon;
	}

	@Override
	public Icon getGrayIcon() {
	    if (grayIcon == null) {
            URL grayUrl = getGrayUrl();
            if (grayUrl != null) {
                if (ColoredButtonUtil.getLuminence2(LAFSettings.getLauncherBgColor()) < 40) {
                    grayIcon = ImageUtil.loadImageIcon(grayUrl, 128, LAFSettings.getLauncherFgColor());
                } else {
                    grayIcon = ImageUtil.loadSVGIcon(grayUrl);
                }
                // Whichever loader ran, the result is grayed with black through
                // NSVGIcon.setToGray, which takes an SVGIcon.
                grayIcon = NSVGIcon.setToGray((SVGIcon)grayIcon, Color.BLACK);
            }
        }
		return grayIcon;
	}

	private URL getGrayUrl(){
		URL retValue = null;
		File colorFile = htmlEntitlement.getSvgFile();
		// The gray copy lives at integrated/htmlIcon/gray_<entitlementId>.svg under the startup
		// directory; mkdirs creates its folder first so the copy can be written.
		File grayFile = new File(HomeDirectoryUtil.findStartupDirectory(), "/integrated/htmlIcon/gray_" + htmlEntitlement.getEntitlementId() + ".svg");
		grayFile.getParentFile().mkdirs();
		try {
			if(colorFile != null && grayFile.exists()) {
				// The copy is refreshed when the color SVG is newer and created when absent; with
				// no color file nothing is copied, but a URL for the gray path is still built.
				if (FileUtils.isFileNewer(colorFile, grayFile)
						|| grayFile.lastModified() < colorFile.lastModified())
					FileUtils.copyFile(colorFile, grayFile);
			}
			else if(colorFile != null && !grayFile.exists()){
				FileUtils.copyFile(colorFile, grayFile);
			}
			// The gray copy is removed when the JVM exits, so the next session copies it again.
			FileUtils.forceDeleteOnExit(grayFile);
			retValue = grayFile.toURI().toURL();
		} catch (IOException e){
			printException(e);
		}
		return retValue;
	}

	@Override
	public String getColorImagePath() {
		if(Strings.isNullOrEmpty(colorImagePath)){
			// The entitlement may have no SVG file; the path is cached after the first
			// lookup.
			File svgFile = htmlEntitlement.getSvgFile();
			String path = svgFile != null ? svgFile.getPath() : null;
			// With no SVG file, colorImagePath stays unset and the lookup repeats on the next
			// call.
			if(path != null)
				setColorImagePath(path);
		}
		return colorImagePath;
	}

	@Override
	public URL getIconURL(){
		URL retValue = null;
		try {
			String path = getColorImagePath();
			// A null path yields a null URL; the IOException catch also covers
			// MalformedURLException from toURL.
			if (path != null)
				retValue =  new File(path).toURI().toURL();
		}
		catch (IOException e){
			printException(e);
		}
		return retValue;
	}

	/*
		Utility methods
	 */
	private void printLogMsg(String text) {
		StringOut.println(IntegratedMenuFeature.class.getSimpleName() + " - ", text);
	}

	private void printException(Exception e) {
		StringOut.printException(IntegratedMenuFeature.class.getSimpleName(), e);
	}

	private void printDebug(String string, int debugLevel) {
		// Messages print only when their level is at or below TPP_DEBUG_LEVEL, so the level-2
		// messages here need that constant to be at least 2.
		if (debugLevel <= RestEntitlementConstants.TPP_DEBUG_LEVEL)
			printLogMsg(string);
	}

    @Override
    public String getCompleteDescription() {
        return "Integrated application feature";
    }

    @Override
    public String getTags() {
        return "INTEGRATION, HTML";
    }

    public IntegratedHtmlEntitlement getHtmlEntitlement() {
		return htmlEntitlement;
	}

	public void setHtmlEntitlement(IntegratedHtmlEntitlement htmlEntitlement) {
		this.htmlEntitlement = htmlEntitlement;
	}
}
