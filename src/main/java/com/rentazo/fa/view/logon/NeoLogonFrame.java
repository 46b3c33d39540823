/*
 * Hosts the LogonView in a fixed-size frame: the constructor wires in the view, sets the title,
 * packs, positions the frame and finally calls view.finish. Each time the window is activated it
 * sends a synthetic Shift press on Windows, then refreshes the caps-lock indicator and focus.
 * Closing posts a QuitEvent rather than disposing the frame, and dispose cleans up the view first.
 * MouseLayerUI moves the frame when the user drags on an area whose deepest component has no
 * mouse-motion listeners.
 */
package com.rentazo.fa.view.logon;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SystemCheck;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.QuitEvent;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.GridSnapExempt;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.util.StringOut;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NeoLogonFrame extends JFrame implements NeboParent, WindowListener, GridSnapExempt {
	protected int defaultFrameWidth = 375;
	protected int defaultFrameHeight = 325;

	protected LogonView view;

	private Logger log = LoggerFactory.getLogger("fa.view.logon.terms");

	/**
	 * Boolean.getBoolean is true only when the system property equals "true", so the check stays
	 * on unless that property is set.
	 */
	private static final boolean CAPSLOCK_CHECK = !Boolean.getBoolean("DisableCapslockCheck");
	/**
	 * Starts empty and is never assigned in this class.
	 */
	String acceptedTime = "";

	public NeoLogonFrame() {
		
		log.trace("Constructor");
		view = new LogonView();
		view.setParentFrame(this);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(view, BorderLayout.CENTER);

		String versionString = SystemCheck.getApplicationFrameTitle();
		// Calendar.MONTH is zero-based, hence the +1: March (2) shows as month 3 in the fallback
		// title.
		if(versionString.contains("0.0.0")){
			Calendar cal = Calendar.getInstance();
			versionString = "Tradelane.db " + cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1);
		}
		this.setTitle(versionString);
		addWindowListener(this);
		setWindowIcon();
		setResizable(false);
		pack();
		placeOnScreen();
		view.finish();
	}

	public String getAcceptedTime() {
		return acceptedTime;
	}

	/**
	 * Centers the frame horizontally and places it a third of the way down; for a 1920x1080 screen
	 * and a 375x325 frame, x = 1545/2 = 772 and y = 755/3 = 251 after integer division.
	 */
	public void placeOnScreen() {
		Dimension screenSize = ILFrame.getScreenSize();
		Rectangle rect = getBounds();
		setBounds((screenSize.width - rect.width) / 2,
		    (screenSize.height - rect.height) / 3, rect.width, rect.height);
	}

	protected void setWindowIcon() {
		setIconImages(ImageUtil.getProgramIcons());
	}

	public void setStatus(int status) {
		
	}

	/**
	 * The view is cleaned up before the frame's own resources are released.
	 */
	public void dispose() {
		view.cleanup();
		super.dispose();
	}

	public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
	}

	/**
	 * Process a "window closing" event by posting a quit event.
	 */
	public void windowClosing(WindowEvent e) {
		QuitEvent quitEvent = new QuitEvent(this);
		EventRegistry.postEvent("QuitEvent", quitEvent);
	}
	
	@Override
	public void windowActivated(WindowEvent e) {
		log.trace("WindowActivated");
		// Runs before updateCapsLockState so that the synthetic key event and its 100 ms delay
		// come before the state is read.
		virtualKeyPress();
		view.updateCapsLockState();
		view.setFocus();
		
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
		
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}
	
	@Override
	public void setCurrentColorScheme(ColorScheme newCS) {
		
	}

	/**
	 * On systems other than Windows only the 100 ms delay happens; a failure to create the Robot
	 * is logged, and the elapsed time is logged in every case once the check is enabled.
	 */
	private void virtualKeyPress() {
		if (!CAPSLOCK_CHECK) {
			return;
		}
		long startTime = System.currentTimeMillis();
		Robot robot = null;
		try {
			robot = new Robot();
			if (OSUtil.isWindows()) {
				robot.keyPress(KeyEvent.VK_SHIFT);
				robot.keyRelease(KeyEvent.VK_SHIFT);
			}
			robot.delay(100);
		} catch (AWTException e) {
			StringOut.println(String.format("OELogon:Error with Robot initialization: %s", e.getMessage()));
		}
		StringOut.println("NeoLogonFrame.virtualKeyPress CAPSLOCK Robot took " + (System.currentTimeMillis() - startTime)
				+ " ms");
	}
	
	static class TransparentPanel extends JPanel {

		/**
		 * On Unix the panel paints nothing visible: it clears its whole area with
		 * AlphaComposite.Clear on a copy of the Graphics, so the original context's settings are
		 * untouched.
		 */
		protected void paintComponent(Graphics g) {
			if (!OSUtil.isUnix()) {
				super.paintComponent(g);
				return;
			}
			Graphics2D g2 = (Graphics2D) g.create();
			GraphicUtil.installAntiAliasing(g2);
			g2.setComposite(AlphaComposite.Clear);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.dispose();
		}
	}

	/**
	 * Inner, not static, so getLocation and setLocation act on the enclosing frame.
	 */
	class MouseLayerUI extends LayerUI<JComponent> {

		private static final long serialVersionUID = -2389680310716318429L;

		private Point mousePressed = null;

		private Point framePos = null;

		private boolean allowDrag = false;
		
		@Override
		protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> l) {
			// A press records the screen point and the frame position; dragging is allowed only
			// when the deepest component under the press has no mouse-motion listeners, or when
			// there is no component at all.
			if (e.getID() == MouseEvent.MOUSE_PRESSED && l!=null) {
				mousePressed = e.getLocationOnScreen();
				framePos = getLocation();
				Point point = e.getLocationOnScreen();
				Component c = l.getView();
				if (c != null) {
					SwingUtilities.convertPointFromScreen(point, l.getView());
					Object source = e.getSource();
					if (source instanceof Component) {
						Component deep = SwingUtilities.getDeepestComponentAt((Component) e.getSource(), e.getX(), e.getY());
						if (deep != null) {
							MouseMotionListener[] listeners = deep.getMouseMotionListeners();
							if (listeners.length == 0) {
								allowDrag = true;
							}
						} else {
							allowDrag = true;
						}
					}
				}
			} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				// Release clears the drag state, so a later drag needs a fresh press.
				mousePressed = null;
				framePos = null;
				allowDrag = false;
			}
			super.processMouseEvent(e, l);
		}

		protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends JComponent> l) {
			// Drag events are never passed to super, even when dragging is not allowed; all other
			// motion events are forwarded.
			if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
				if (allowDrag == true) {
					doDrag(e);
				}
			} else {
				super.processMouseMotionEvent(e, l);
			}
		}

		/**
		 * Moves the frame by the pointer's offset from the press point: a press at (100,100) with
		 * the frame at (500,300), dragged to (110,95), puts the frame at (510,295).
		 */
		private void doDrag(MouseEvent e) {
			Point screenPoint = e.getLocationOnScreen();
			if ((screenPoint.x != mousePressed.x) || (screenPoint.y != mousePressed.y)) {
				int xDiff = screenPoint.x - mousePressed.x;
				int yDiff = screenPoint.y - mousePressed.y;
				Point localPoint = new Point(framePos.x + xDiff, framePos.y + yDiff);
				setLocation(localPoint);
			}
		}
	}

	public View getView() {
		return view;
	}
}
