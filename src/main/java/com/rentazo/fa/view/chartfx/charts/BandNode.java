/*
 * Holds the three Path objects a BandChart fills in on each layout: the upper line, the lower line
 * and the closed fill. The paths are created once here and reused, and the chart clears and
 * refills their elements. The style setters apply inline CSS to one path each.
 */
package com.rentazo.fa.view.chartfx.charts;

import javafx.scene.Group;
import javafx.scene.shape.Path;

/**
 * Draws a band around an area
 */
public class BandNode extends Group {
	
	Path upperSeriesLine;
	Path lowerSeriesLine;
	Path fillPath;
	
	public BandNode() {
		super();
		this.upperSeriesLine = new Path();
		this.lowerSeriesLine = new Path();
		this.fillPath = new Path();
	}
	
	public Path getUpperPath() { return this.upperSeriesLine; }
	
	public Path getLowerPath() { return this.lowerSeriesLine; }
	
	public Path getFillPath() { return this.fillPath; }
	
	public void setUpperPathStyle(String style) {
		this.upperSeriesLine.setStyle(style);
	}
	
	public void setLowerPathStyle(String style) {
		this.lowerSeriesLine.setStyle(style);
	}
	
	public void setFillPathStyle(String style) {
		this.fillPath.setStyle(style);
	}
	
}
