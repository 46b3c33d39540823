package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.scrollticker.datacarriers.DataCarrier;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;

/**
 * Callbacks a track component receives when its model's data, colors, speed, direction, font, size
 * or rendering setup change.
 */
public interface TrackInterface {

	/**
	 * Called when new data arrives for the track.
	 * 
	 * @param trainCar
	 */
	public void gotNewData(DataCarrier trainCar);

	/**
	 * Called when the color scheme of the track has changed.
	 * 
	 * @param cs
	 */
	public void trackColorChanged(ColorScheme cs);

	/**
	 * Called when the scrolling speed is changed.
	 * 
	 * @param newSpeed
	 *            the new scroll increment.
	 */
	public void incrementSpeedChanged(double newSpeed);

	public void scrollDirectionChanged(int newDirection);

	public void trackFontChanged(Font newFont);

	/**
	 * 
	 * @param newSize
	 */
	public void trackSizeChanged(Dimension newSize);

	/**
	 * Called when first data is received by the panel.
	 */
	public void gotFirstData();

	/**
	 * Set the tool tip value depending on symbolName
	 * 
	 * @param symbolName
	 *            the symbol name
	 */
	public void setToolTipValue(String symbolName);

	/**
	 * recreate the buffer strategy
	 */
	public void recreateBufferStrategy();

	/**
	 * Get the GraphicsConfiguration used by the Component.
	 */
	public GraphicsConfiguration getGraphicsConfiguration();

	public void targetFpsChanged(int newTargetFPS);

	public void resetDrawing();

}
