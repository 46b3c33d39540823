/*
 * Mouse listener that turns a press, drag and release on a component into drag calls on a
 * DragContainer on behalf of one DragItem. On press it gets a drag image, either from the DragItem
 * itself or by painting the component, records the click offset and converts the start point into
 * container coordinates, then calls initDrag. Each drag passes the converted point and the same
 * offset to setDragLocation, and release calls deInitDrag and clears the image. A non-null drag
 * image also marks a drag in progress for mouseExited.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.rentazo.fa.view.toolbar.DragContainer;
import com.rentazo.fa.view.toolbar.DragItem;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class GridDndListener extends MouseAdapter implements MouseMotionListener {

	// dnd state
	private Point dndOrigin;
	private Point dndCurrent;
	private Component dndComponent;
	private BufferedImage dragImage;

	// the offset between the mouseclick and the leftupper edge of dnd component
	private Point sourceOffset = new Point(0, 0);

	private final DragContainer dragContainer;
	private final DragItem dragInitiator;

	public GridDndListener(DragContainer dragContainer, DragItem dragInitiator) {
		this.dragContainer = dragContainer;
		this.dragInitiator = dragInitiator;
	}

	//
	// Mouse Events
	//
	@Override
	public void mousePressed(MouseEvent e) {
		this.dndComponent = e.getComponent();
		// The image is made only when none is left over, because release sets it back to null.
		if (this.dragImage == null && this.dndComponent instanceof DragItem) {
			this.dragImage = ((DragItem) this.dndComponent).createDragImage();
		}
		if (this.dragImage == null) {
			// A fallback for components that are not DragItems or that return no image;
			// BufferedImage needs a width and height above zero.
			this.dragImage = new BufferedImage(this.dndComponent.getWidth(), this.dndComponent.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = (Graphics2D) this.dragImage.getGraphics();
			this.dndComponent.paintAll(g2);
			g2.dispose();
		}
		// offset of start point relative to component bounds
		this.sourceOffset = e.getPoint();
		// location of start in drag container coordinates
		this.dndOrigin = SwingUtilities.convertPoint(e.getComponent(), this.sourceOffset, this.dragContainer.getComponent());
		this.dndCurrent = new Point(this.dndOrigin);
		this.dragContainer.initDrag(this.dragInitiator, this.dndOrigin, this.sourceOffset, this.dragImage);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		this.dndCurrent = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this.dragContainer.getComponent());
		this.dragContainer.setDragLocation(this.dragInitiator, this.dndCurrent, this.sourceOffset);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		this.dragContainer.deInitDrag(this.dragInitiator);
		this.dragImage = null;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Only between a press and its release does an exit reach the container.
		if (this.dragImage != null) {
			this.dragContainer.exitComponent(e.getComponent());
		}
	}

}
