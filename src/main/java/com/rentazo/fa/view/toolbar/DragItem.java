/*
 * Contract for a draggable item: it renders its own drag image, installs or removes its drag
 * listener against a DragContainer, and exposes the component, width, bounds, visibility, enabled
 * state and layout id that a container works with.
 */
package com.rentazo.fa.view.toolbar;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public interface DragItem {

	BufferedImage createDragImage();

	void installDnDListener(DragContainer container);

	void uninstallDnDListener();

	boolean containsPointX(Point p);

	int getPreferredWidth();

	JComponent getComponent();

	void setEnabled(boolean enabled);

	boolean isEnabled();

	void setTitleVisible(boolean visible);

	void setResize(float scale);

	Component getParent();

	void setVisible(boolean b);

	Rectangle getBounds();

	String getLayoutId();
}
