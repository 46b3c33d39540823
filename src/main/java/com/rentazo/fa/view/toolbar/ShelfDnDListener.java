/*
 * Mouse handler that drags a shelf component inside a ShelfContainer while the ShelfPanel allows
 * moves. A press snapshots the component into an image, records the grab offset and calls
 * initDrag. A drag reports the position to notifyDragLocation and stops the disarm timer. A
 * release calls deInitDrag, restarts the timer and drops the cached image.
 */
package com.rentazo.fa.view.toolbar;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class ShelfDnDListener extends MouseAdapter implements MouseMotionListener
{
	/**
	 * The current drag source 
	 */
	@SuppressWarnings("unused")
	private Point dndOrigin, dndCurrent;

	/**
	 * The current component to drag
	 */
	private Component dndComponent;

	/**
	 * The container that the component may be placed
	 */
	private final ShelfContainer parentContainer;

	/**
	 * The parent shelf panel
	 */
	private final ShelfPanel shelfPanel;

	/**
	 * Image of the component being dragged
	 */
	private BufferedImage dragImage;

	/**
	 * Offset point
	 */
	private Point mOffset = new Point(0, 0);

	/**
	 * Constructor
	 * @param parentContainer
	 * @param shelfPanel
	 */
	public ShelfDnDListener(final ShelfContainer parentContainer, final ShelfPanel shelfPanel)
	{
		this.parentContainer = parentContainer;
		this.shelfPanel = shelfPanel;
	}

	/*
	 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(final MouseEvent e)
	{
		if(shelfPanel.isCanMove())
		{
			dndComponent = e.getComponent();

			// The snapshot is painted once per press; mouseReleased clears it so the next press
			// captures the component's current look.
			if(dragImage == null)
			{
				dragImage = new BufferedImage(dndComponent.getWidth(), dndComponent.getHeight(), BufferedImage.TYPE_INT_ARGB);
				final Graphics2D g2 = (Graphics2D)dragImage.getGraphics();
				dndComponent.paintAll(g2);
				g2.dispose();
			}

			mOffset = e.getPoint();
			// The origin is in the container's coordinates while mOffset stays in the component's:
			// a press at (5,3) in a component placed at (40,0) gives origin (45,3) and offset
			// (5,3).
			dndOrigin = SwingUtilities.convertPoint(e.getComponent(), mOffset, parentContainer.getComponent());
			dndCurrent = new Point(dndOrigin);
			parentContainer.initDrag(dndComponent, dndOrigin, mOffset, dragImage);
		}
	}

	/*
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(final MouseEvent e)
	{
		if(shelfPanel.isCanMove())
		{
			dndCurrent = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), parentContainer.getComponent());
			parentContainer.notifyDragLocation(shelfPanel, dndCurrent, mOffset);
			parentContainer.stopDisarmTimer();
		}
	}

	/*
	 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(final MouseEvent e)
	{
		// Unlike press and drag, release always ends the drag, even when moving is not allowed.
		parentContainer.deInitDrag(e.getComponent());
		parentContainer.startDisarmTimer();
		dragImage = null;
		parentContainer.revalidate();
	}
}
