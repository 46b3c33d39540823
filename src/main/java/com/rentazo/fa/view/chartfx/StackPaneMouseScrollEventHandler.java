/*
 * Turns mouse-wheel scrolling into zooming on the date axis. Positive vertical delta zooms in,
 * negative zooms out, and zero does nothing.
 */
package com.rentazo.fa.view.chartfx;

import javafx.event.EventHandler;
import javafx.scene.input.ScrollEvent;

class StackPaneMouseScrollEventHandler implements EventHandler<ScrollEvent> {
	private final DateTimeAxisManager dateAxisManager;
	private final FXChartSettings settings;

	StackPaneMouseScrollEventHandler(final DateTimeAxisManager dateAxisManager, final FXChartSettings settings) {
		this.dateAxisManager = dateAxisManager;
		this.settings = settings;
	}

	@Override
	public void handle(ScrollEvent event) {
		// The pointer position in axis coordinates becomes the point both zoom directions are
		// applied at.
		double axisX = dateAxisManager.convertToAxisCoordinates(event);
		if (event.getDeltaY() > 0) {
			ZoomUtil.zoomIn(dateAxisManager, settings, axisX);
		} else if (event.getDeltaY() < 0) {
			ZoomUtil.zoomOut(dateAxisManager, settings, axisX);
		}
	}
}
