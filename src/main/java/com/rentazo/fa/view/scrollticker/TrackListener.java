package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.view.scrollticker.data.TickerViewInterface;

import java.awt.Dimension;

/**
 * Notifications from a track model. TickerView registers itself on each model in addTicker and
 * uses selection and size changes to keep one track selected and resize its frame.
 */
public interface TrackListener {
	/**
	 * Called when a ticker is selected or deselected.
	 * 
	 * @param viewInterface TickerViewInterface
	 * @param selected boolean
	 */
	public void trackSelected(TickerViewInterface viewInterface, boolean selected);

	/**
	 * Called when the selected track is resized
	 * 
	 * @param newSize Dimension
	 */
	public void trackSizeChanged(Dimension newSize);

	/**
	 * Called when the train's x location changes.
	 * 
	 * @param newLocX float new x location of train
	 */
	public void reportTrainLocX(float newLocX);

	/**
	 * Called when the train's y location changes.
	 * 
	 * @param newLocY float new y location of train
	 */
	public void reportTrainLocY(float newLocY);

	/**
	 * Called when the FPS is updated.
	 * 
	 * @param fps int fps of scroller thread
	 */
	public void reportFPS(int fps);

	/**
	 * Called when the Target FPS is updated.
	 * 
	 * @param fps int target fps of scroller thread
	 */
	public void reportTargetFPS(int fps);

	/**
	 * Called when the bufferSize changes.
	 * 
	 * @param newSize int new size of buffer
	 */
	public void reportBufferSize(int newSize);

	/**
	 * Called when the field has changed.
	 * 
	 * @param newFieldName String new field name
	 */
	public void reportFieldName(String newFieldName);

	/**
	 * Called when the imageType has changed.
	 * 
	 * @param imageType int representing the new image type.
	 */
	public void reportImageType(int imageType);

}
