/*
 * Contract for a container that hosts DragItems: it starts and ends a drag for an item with a
 * point, an offset and a drag image, receives location updates during the drag and exposes its
 * Swing component.
 */
package com.rentazo.fa.view.toolbar;

import java.awt.Component;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public interface DragContainer {

	void initDrag(final DragItem item, final Point point, final Point offset, final BufferedImage dragImage);

	void deInitDrag(final DragItem item);

	void setDragLocation(DragItem i, final Point dragLocation, Point mouseLocation);

	JComponent getComponent();

	void exitComponent(Component from);
}
