package com.rentazo.fa.view.util;

import com.google.common.base.Optional;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * Utility to validate MDI frames/dialog coords in order to make sure they are within the main, AL app frame or dialog.
 *
 */
public class ScreenBoundsUtil {
	/**
	 * Called to check that the coords of the provided MDI frame are within the main, AL app frame or the screen if it's the default screen
	 * device.  If the frame is not within the main frame, the coords will get reset to show within the MDI frame.
	 *
	 * @param oeFrame frame to check
	 */
	public static void checkScreenBoundsFrame( final MainFrame oeFrame, Point locationOnScreen) {
		Rectangle frameRect = oeFrame.getBounds();
		// checkScreenBounds adjusts and returns the same rectangle. getBounds gives a copy, so the
		// frame changes only through setBounds.
		frameRect = checkScreenBounds(frameRect, locationOnScreen);
		oeFrame.setBounds(frameRect.x,frameRect.y,frameRect.width,frameRect.height);
	}

	/**
	 * Called to check that the coords of the provided MDI frame are within the main, AL app frame or the screen if it's the default screen
	 * device.  If the frame is not within the main frame, the coords will get reset to show within the MDI frame.
	 *
	 * @param dialog frame to check
	 */
	public static void checkScreenBoundsDialog( final JDialog dialog, Point locationOnScreen) {
		Rectangle dialogRect = dialog.getBounds();
		dialogRect = checkScreenBounds(dialogRect, locationOnScreen);
		dialog.setBounds(dialogRect.x,dialogRect.y,dialogRect.width,dialogRect.height);
	}

	/**
	 * Called to check that the coords of the provided rectangle are within the main, AL app frame or the screen if it's the default screen
	 * device.  If the frame is not within the main frame, the coords will get reset to show within the MDI frame.
	 *
	 * @param frameRect frame to check
	 * @param locationOnScreen point used to find the screen to fit into
	 */
	private static Rectangle checkScreenBounds(Rectangle frameRect, Point locationOnScreen) {
		// In default MDI mode the fit is against the main frame's scroll pane view, not a screen.
		if(ILFrame.isDefaultMDI()){
			// The first JScrollPane in the content pane is taken as the area to fit into. If there
			// is none, the rectangle is returned unchanged.
			Component[] comps = ILFrame.getMainFrame().getRootPane().getContentPane().getComponents();
			JScrollPane scrollPane = null;
			for(Component comp : comps){
				if(comp instanceof JScrollPane){
					scrollPane = (JScrollPane) comp;
					break;
				}
			}
			if(scrollPane != null){
				Rectangle viewRect = scrollPane.getViewport().getViewRect();
				// Both x and y are shifted by the view's scroll offset.
				frameRect.x += viewRect.x;
				frameRect.y += viewRect.y;
				// Only the right and bottom edges are pulled back here. For a view at x 0 with
				// width 800, a frame 900 wide gets x -100.
				if(frameRect.x + frameRect.width > viewRect.x + viewRect.width){
					frameRect.x = viewRect.x + viewRect.width - frameRect.width;
				}
				if(frameRect.y + frameRect.height > viewRect.y + viewRect.height){
					frameRect.y = viewRect.y + viewRect.height - frameRect.height;
				}
			}
			return frameRect;
		}else{
			// The screen is searched in this order: the given point, then the frame's top-left,
			// bottom-left, top-right and bottom-right corners, then the default screen.
			Rectangle rect = getScreenContainingPoint(locationOnScreen.x, locationOnScreen.y);
			if(rect == null){
				rect = getScreenContainingPoint(frameRect.x, frameRect.y);
				if(rect == null){
					// The -1 picks the last pixel inside the frame, since y + height lies just
					// past it.
					rect = getScreenContainingPoint(frameRect.x, frameRect.y + frameRect.height - 1);
				}
				if(rect == null){
					rect = getScreenContainingPoint(frameRect.x + frameRect.width - 1, frameRect.y);
				}
				if(rect == null){
					rect = getScreenContainingPoint(frameRect.x + frameRect.width - 1, frameRect.y + frameRect.height - 1);
				}
			}
			if( rect == null ){
				rect = getDefaultScreenRectangle();
			}
			if( rect != null ){
				// Right and bottom are clamped before left and top, so a frame larger than the
				// screen keeps its top-left on screen. For example, screen x 0 with width 1920 and
				// a frame 2000 wide at x 100 gives x -80, then x 0.
				if(frameRect.x + frameRect.width > rect.x + rect.width){
					frameRect.x = rect.x + rect.width - frameRect.width;
				}
				if(frameRect.y + frameRect.height > rect.y + rect.height){
					frameRect.y = rect.y + rect.height - frameRect.height;
				}
				if (frameRect.x < rect.x) {
					frameRect.x = rect.x;
				}
				if (frameRect.y < rect.y) {
					frameRect.y = rect.y;
				}
			}

			return frameRect;

		}
	}

	private static Rectangle getScreenContainingPoint(int x, int y) {
		Rectangle foundRect = null;
		GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice defaultDevice = environment.getDefaultScreenDevice();
		GraphicsDevice[] devices = environment.getScreenDevices();
		for(GraphicsDevice device : devices){
			Rectangle rect = null;
			if(device == defaultDevice){
				// The default device uses maximum window bounds, which leave out task bars. Other
				// devices use their full bounds.
				rect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			}else{
				rect = device.getDefaultConfiguration().getBounds();
			}
			// The comparisons are strict, so a point on a screen's left or top edge, such as x
			// equal to rect.x, matches no screen.
			if( x > rect.x && x < rect.x + rect.width && y > rect.y && y < rect.y + rect.height ){
				foundRect = rect;
				break;
			}
		}
		return foundRect;
	}

	private static Rectangle getDefaultScreenRectangle() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	public static Point getOnScreenPoint(JDialog dialog, Point topLeft) {
		Optional<Rectangle> optional = getCurrentMonitorBounds(topLeft);
		if (optional.isPresent()) {
			Rectangle screen = optional.get();
			// A dialog that would cross the right edge is aligned to it. Vertically, it is flipped
			// above the point instead. For a screen 1080 high, y 1000 and a height of 200 give y
			// 800.
			int dx = topLeft.x + dialog.getWidth() < screen.x + screen.width ? topLeft.x : screen.x
					+ screen.width - dialog.getWidth();
			int dy = topLeft.y + dialog.getHeight() < screen.y + screen.height ? topLeft.y : topLeft.y - dialog.getHeight();
			return new Point(dx, dy);
		}
		// A point on no screen is returned unchanged.
		return topLeft;
	}

	private static Optional<Rectangle> getCurrentMonitorBounds(Point currentPoint) {
		GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice defaultDevice = environment.getDefaultScreenDevice();
		GraphicsDevice[] devices = environment.getScreenDevices();
		Rectangle rect = null;
		for (GraphicsDevice device : devices) {
			if (device == defaultDevice) {
				rect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			} else {
				rect = device.getDefaultConfiguration().getBounds();
			}

			if (currentPoint.x > rect.x && currentPoint.x < rect.x + rect.width && currentPoint.y > rect.y
					&& currentPoint.y < rect.y + rect.height) {
				return Optional.of(rect);
			}
		}
		// This is absent when no screen contains the point.
		return Optional.fromNullable(null);
	}
}
