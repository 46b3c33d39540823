/*
 * Loads an SVG into an SVGUniverse of the icon's own and recolors it by walking the diagram tree
 * and rewriting the fill attribute on leaf elements only. setColor replaces fills equal to the
 * previous override color, or unparsable fills, with the new color and records that color as
 * previousColor, so repeated calls swap one color for the next. The static setToGray and filter
 * run the same walk on any SVGIcon, turning fills into a luminance gray or a blend with a filter
 * color. Leaves without a fill receive a default. Every color is written as an "#rrggbb" string,
 * so alpha never reaches the SVG.
 */
package com.rentazo.fa.view.common.ui;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGElement;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGRoot;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.app.beans.SVGIcon;
import com.kitfox.svg.xml.StyleAttribute;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * SVGIcon whose leaf fill colors are rewritten in the diagram obtained from the icon's
 * SVGUniverse, which each icon has to itself.
 */
public class NSVGIcon extends SVGIcon {
	/**
	 * Starts as black, so the first setColor replaces black fills.
	 */
	Color overrideColor = Color.black;
	Color previousColor = Color.black;
	/**
	 * Lowercase RGB hex, e.g. (64,128,220) gives "#4080dc".
	 */
	private static String formatStr = "#%02x%02x%02x";

	public NSVGIcon(URL url) {
		// A null color leaves the SVG's own fills untouched.
		this(url, null);
	}
	public NSVGIcon(URL url, Color color) {
		super();
		try {
			URI uri;
			// Any exception, including one from loading the diagram inside setColor, is only
			// printed, leaving a partly configured icon.
			uri = url.toURI();
			// A universe of its own keeps this icon's colors out of other icons of the same SVG.
			setSvgUniverse(new SVGUniverse());
			setSvgURI(uri);
			setScaleToFit(true);
			setAntiAlias(true);
			setColor(color);
		} catch (URISyntaxException e1) {
			StringOut.printException(e1);
		} catch (Exception ex) {
		    StringOut.printException(ex);
		}

	}

	/**
	 * Same setup as the URL constructor, minus the conversion.
	 */
	public NSVGIcon(URI uri, Color color) {
		super();
		try {
			setSvgUniverse(new SVGUniverse());
			setSvgURI(uri);
			setScaleToFit(true);
			setAntiAlias(true);
			setColor(color);
		} catch (Exception ex) {
          StringOut.printException(ex);
		}
	}

	public Color getOverrideColor() {
		return overrideColor;
	}

	/**
	 * null is ignored. Example: setColor(red) turns black fills red; a later setColor(blue) turns
	 * every red fill blue, including leaves that were red in the file.
	 */
	public void setColor(Color color) {
		if(color!=null) {
			this.previousColor=overrideColor;
			overrideColor = color;

        	SVGUniverse universe = getSvgUniverse();
			SVGDiagram diagram = universe.getDiagram(getSvgURI());
			SVGRoot root=diagram.getRoot();
			List list=new ArrayList(root.getNumChildren());
			list=root.getChildren(list);

			String hex = String.format(formatStr, color.getRed(),
					color.getGreen(), color.getBlue());
			// The hex string is built once and shared by the whole recursive walk.
			list.forEach((child) -> setColorAttribute((SVGElement) child, hex));
		}
	}

	private void setColorAttribute(SVGElement element, String color) {
		if (element == null) return;

		// Elements with children are only descended into, so group-level fills are never changed.
		if (element.getNumChildren() > 0) {
			List clist = new ArrayList(element.getNumChildren());
			clist = element.getChildren(clist);
			clist.forEach((child) -> setColorAttribute((SVGElement) child, color));
		}
		else {
			try {
				if(element.hasAttribute("fill", 1)) {
					StyleAttribute attribute = new StyleAttribute("fill");
					element.getStyle(attribute);
					Color fillColor=attribute.getColorValue();
					if(fillColor!=null) {
						// A parsed fill that differs from the previous override color is kept as
						// drawn.
						if(fillColor.equals(previousColor))
							element.setAttribute("fill", 1, color);
					}
					else element.setAttribute("fill", 1, color);
				} else
					element.addAttribute("fill", 1, color);

			} catch (SVGException e1) {
				StringOut.printException(e1);
			}
		}
	}

	/**
	 * Mutates the icon's diagram in place and returns the same icon; defaultColor is grayed before
	 * use on leaves without a fill.
	 */
	public static Icon setToGray(SVGIcon icon, Color defaultColor){
		String defaultHex = computeGrayScale(defaultColor, 1.0f);
		SVGUniverse universe = icon.getSvgUniverse();
		SVGDiagram diagram = universe.getDiagram(icon.getSvgURI());
		SVGRoot root=diagram.getRoot();
		List list=new ArrayList(root.getNumChildren());
		list=root.getChildren(list);
		list.forEach((child) -> setGrayScaleAttribute((SVGElement) child, defaultHex));
		return icon;
	}

	private static void setGrayScaleAttribute(SVGElement element, String defaultColor) {
		if (element == null) return;

		if (element.getNumChildren() > 0) {
			List clist = new ArrayList(element.getNumChildren());
			clist = element.getChildren(clist);
			clist.forEach((child) -> setGrayScaleAttribute((SVGElement) child, defaultColor));
		}
		else {
			try {
				if(element.hasAttribute("fill", 1)){
					StyleAttribute attribute = new StyleAttribute("fill");
					element.getStyle(attribute);
					Color fillColor=attribute.getColorValue();
					if(fillColor!=null) {
						// Leaves whose fill cannot be parsed as a color are left unchanged.
						element.setAttribute("fill", 1, computeGrayScale(
								fillColor, 1.0f));
					}
				}
				else
					element.addAttribute("fill", 1, defaultColor);
			} catch (SVGException e1) {
				StringOut.printException(e1);
			}
		}
	}

	/**
	 * Luminance is (3r + 4g + b) / 8. For (64,128,220) that is (192 + 512 + 220) >> 3 = 115,
	 * giving "#737373". Only RGB reaches the string, so a and alpha do not change the result.
	 */
	public static String computeGrayScale(Color colorIn, float alpha) {
		int argb = colorIn.getRGB();
		int a = (argb >> 24) & 0x000000FF;
		a = (int) (a * alpha);
		int r = (argb >> 16) & 0x000000FF;
		int g = (argb >> 8) & 0x000000FF;
		int b = argb & 0x000000FF;
		int l = (r + r + r + g + g + g + g + b) >> 3;
		Color grayedColor = new Color((a << 24) + (l << 16) + (l << 8) + l);
		return String.format(formatStr, grayedColor.getRed(), grayedColor
				.getGreen(), grayedColor.getBlue());
	}

	/**
	 * Leaves with a parsed fill are rewritten with LAFTheme.blendColor using 0.97 and 0.03; leaves
	 * without a fill get defaultColor unchanged.
	 */
	public static Icon filter(SVGIcon icon, Color defaultColor, Color filterColor) {
		String defaultHex = String.format(formatStr, defaultColor.getRed(), defaultColor.getGreen(),
		                                  defaultColor.getBlue());
		SVGUniverse universe = icon.getSvgUniverse();
		SVGDiagram diagram = universe.getDiagram(icon.getSvgURI());
		SVGRoot root = diagram.getRoot();
		List list = new ArrayList(root.getNumChildren());
		list = root.getChildren(list);
		list.forEach((child) -> setFilteredAttribute((SVGElement) child, defaultHex, filterColor));
		return icon;
	}

	private static void setFilteredAttribute(SVGElement element, String defaultColor, Color filterColor) {
		if (element == null) return;

		if (element.getNumChildren() > 0) {
			List clist = new ArrayList(element.getNumChildren());
			clist = element.getChildren(clist);
			clist.forEach((child) -> setFilteredAttribute((SVGElement) child, defaultColor, filterColor));
		} else {
			try {
				if (element.hasAttribute("fill", 1)) {
					StyleAttribute attribute = new StyleAttribute("fill");
					element.getStyle(attribute);
					Color fillColor = attribute.getColorValue();
					if (fillColor != null) {
						element.setAttribute("fill", 1,
							getBlendedColor(fillColor, filterColor, 0.97d, 0.03d));
					}
				} else {
					element.addAttribute("fill", 1, defaultColor);
				}
			} catch (SVGException e1) {
				StringOut.printException(e1);
			}
		}
	}

	/**
	 * Formats the blended result as RGB hex; the blend's alpha is dropped.
	 */
	private static String getBlendedColor(Color color, Color blendColor, double percentA, double percentB) {
		Color newColor = LAFTheme.blendColor(color, blendColor, percentA, percentB);
		return String.format(formatStr, newColor.getRed(), newColor.getGreen(), newColor.getBlue());
	}
}
