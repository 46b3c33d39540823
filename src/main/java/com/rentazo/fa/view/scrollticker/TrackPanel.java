/*
 * Holds ticker track components in a vertical stack, accepting only components that implement
 * RenderListener, and sums their render heights for frame sizing. As a window listener it hides
 * and re-shows every child when the window opens, and it ignores the other window events.
 * componentList records the tracks added through add(Component) so that remove(int) can stop a
 * track's animation before dropping it.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JPanel;

public class TrackPanel extends JPanel implements WindowListener {

	int drawLocX = 0;
	int drawLocY = 0;
	int panelWidth = 0;
	int panelHeight = 0;

	private boolean running = false;

	protected Vector<Component> componentList;

	public TrackPanel() {
		componentList = new Vector<Component>();
		setDoubleBuffered(true);
	}

	/**
	 * Sums render heights of RenderListener children only, e.g. 20 + 15 = 35, and returns 0 when
	 * there are none.
	 */
	public int getTotalTrackHeight() {
		int totalHeight = 0;
		Component tempComp;
		Component[] componentList = getComponents();
		int numComponents = componentList.length;
		for (int x = 0; x < numComponents; x++) {
			tempComp = componentList[x];
			if (tempComp instanceof RenderListener) {
				RenderListener renderInterface = (RenderListener) tempComp;
				totalHeight += renderInterface.getRenderHeight();
			}
		}
		return totalHeight;
	}

	/**
	 * Is the class currently scrolling.
	 * 
	 * @return boolean true if the panel is scrolling.
	 */
	public boolean isScrolling() {
		return running;
	}

	@Override
	public Component add(Component comp) {
		// Other components are not added and null is returned, so callers see nothing added.
		if (comp instanceof RenderListener) {
			super.add(comp);
			componentList.add(comp);
			return comp;
		} else {
			return null;
		}
	}

	@Override
	public void remove(int index) {
		// componentList mirrors the panel's components
		if (index >= 0 && componentList.elementAt(index) instanceof RenderListener) {
			RenderListener listener = (RenderListener) componentList.elementAt(index);
			// The animation stops before the component leaves the panel.
			listener.stopAnimation();
			componentList.removeElementAt(index);
			StringOut.println("Removed track index " + index);
		}
		super.remove(index);
	}

	@Override
	public void windowOpened(WindowEvent e) {
		Component tempComp;
		Component[] componentList = getComponents();
		int numComponents = componentList.length;
		for (int x = 0; x < numComponents; x++) {
			tempComp = componentList[x];
			// Hiding and showing again fires hidden and shown events on each child.
			tempComp.setVisible(false);
			tempComp.setVisible(true);
		}
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	public void stopTrackThreads() {
		// Only RenderListener children are stopped; other components are skipped.
		for (Component tempComp : getComponents()) {
			if (tempComp instanceof RenderListener) {
				RenderListener renderInterface = (RenderListener) tempComp;
				renderInterface.stopAnimation();
			}
		}
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

}
