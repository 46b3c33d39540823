/*
 * Hosts one application window as an internal frame inside a single desktop pane that every
 * instance shares, placed in a scroll pane in the main frame. Each instance wraps one
 * NILInternalFrame and forwards most window calls to it, while getJFrame and the always-on-top
 * calls act on the shared main frame. The static maximumBounds only grows as frames are moved or
 * resized past it, so the scroll pane can always reach them. Internal frame events are turned into
 * WindowEvents from the main frame and passed to listeners added through addWindowListener.
 * initParentFrame builds the main frame once, and its bounds are loaded from and saved to the
 * master user's settings collection 0.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class MDILayout extends ContainerLayout {

	/**
	 * Used as the settings key, with the MAC address appended for the per-machine entry, and as
	 * the prefix of the WX, WY, WH and WW property names that hold the main frame's bounds.
	 */
	public static String MDI_PARENT_ID = "MDIParent";
	public static String MDI_STARTUP_ID = "useMDI";

	/**
	 * A single desktop pane for the whole program: init adds every instance's internal frame to
	 * it, and initParentFrame wraps it in the scroll pane.
	 */
	protected static JDesktopPane desktopPane	= new JDesktopPane();
	private static JScrollPane scrollPane;
	/**
	 * The largest desktop extent seen so far; only setMaximumBounds changes it, and only by
	 * growing it.
	 */
	protected static Dimension maximumBounds	= new Dimension();

	private NILInternalFrame mdiFrame;
	/**
	 * These listeners are not attached to any AWT window; FrameListener feeds them translated
	 * internal frame events.
	 */
	protected ArrayList<WindowListener> mdiWindowListeners	= new ArrayList<WindowListener>();
	protected FrameListener frameListener;

	/**
	 * Any subclass that implements GridSnapExempt skips the GridSnap; init runs last, so the frame
	 * is fully configured before it joins the desktop pane.
	 */
	public MDILayout(ILFrame ilFrame) {
		this.mdiFrame = new NILInternalFrame(ilFrame);
		if (!(this instanceof GridSnapExempt)) {
			new GridSnap(this.mdiFrame);
		}
		init();
	}

	public static void initParentFrame() {
		// The flag is set before any setup, so a later call does nothing even if setup is still in
		// progress.
		if (!isParentInitialized()) {
			setParentInitialized(true);

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// The starting size is the screen less 40 pixels of height, for example 1920x1080
			// becomes 1920x1040; that same size seeds maximumBounds, so the desktop is never
			// smaller than the first main frame.
			screenSize.height -= 40;

			getMainFrame().setIconImages(ImageUtil.getProgramIcons());
			mainFrame.setSize(screenSize);
			setMaximumBounds(screenSize);

			scrollPane = new JScrollPane(desktopPane);
			// The horizontal bar is always shown, while the vertical bar follows the scroll pane's
			// default policy.
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);

			mainFrame.getContentPane().add(scrollPane);

			// Load the parent frame size and position
			loadParentLayout();

			// The frame is made visible only after loadParentLayout, so it first appears at the
			// restored bounds.
			mainFrame.setVisible(true);
			mainFrame.addWindowListener(mainWindowListener);
			// With DO_NOTHING_ON_CLOSE, closing the main frame does nothing by itself; any
			// reaction comes from mainWindowListener, added just above.
			mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		}
	}

	public static void loadParentLayout() {
		// The per-machine entry (key plus MAC address) is tried first, then the shared MDIParent
		// entry; if the master user has no collection 0, startup properties are used instead.
		SettingsCollection startupSetting = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData settings = null;
		if (startupSetting != null) {
			settings = startupSetting.get(MDI_PARENT_ID + ViewUtil.getMacAddress());
			if (settings == null) {
				settings = startupSetting.get(MDI_PARENT_ID);
			}
		}
		Properties properties = null;

		if (settings != null) {
			properties = settings.getProperties();
		}
		else {
			properties = UserData.getStartupProperties();
		}

		if (properties != null) {
			// The frame's current position and size are passed as the defaults for any of the four
			// properties.
			Dimension size = mainFrame.getSize();
			int x = getInt(properties, MDI_PARENT_ID + "WX", mainFrame.getX());
			int y = getInt(properties, MDI_PARENT_ID + "WY", mainFrame.getY());
			int height = getInt(properties, MDI_PARENT_ID + "WH", size.height);
			int width = getInt(properties, MDI_PARENT_ID + "WW", size.width);
			mainFrame.setBounds(x, y, width, height);
		}
	}

	/**
	 * Always writes to the per-machine entry, creating it when missing, and never to the shared
	 * MDIParent entry that loadParentLayout falls back to; without settings collection 0 nothing
	 * is saved.
	 */
	public static void saveParentLayout() {
		SettingsCollection startupSetting = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData settings = null;
		if (startupSetting != null) {
			settings = startupSetting.get(MDI_PARENT_ID + ViewUtil.getMacAddress());
			if (settings == null) {
				settings = SettingsData.createSettings(0, MDI_PARENT_ID + ViewUtil.getMacAddress(), true);
			}
		}
		if (settings != null) {
			Properties properties = settings.getProperties();

			if (properties != null) {
				Dimension size = mainFrame.getSize();
				int height = (int) size.getHeight();
				int width = (int) size.getWidth();
				int x = mainFrame.getX();
				int y = mainFrame.getY();

				properties.put(MDI_PARENT_ID + "WX", Integer.toString(x));
				properties.put(MDI_PARENT_ID + "WY", Integer.toString(y));
				properties.put(MDI_PARENT_ID + "WH", Integer.toString(height));
				properties.put(MDI_PARENT_ID + "WW", Integer.toString(width));
				UserData.getMasterUser().saveSetting(settings);
			}
		}
	}

	private void init() {
		// FrameListener relays state changes to the window listeners, and FrameComponentListener
		// grows the desktop as the frame moves or resizes.
		mdiFrame.addInternalFrameListener(new FrameListener());
		mdiFrame.addComponentListener(new FrameComponentListener());
		mdiFrame.setResizable(true);
		mdiFrame.setIconifiable(true);
		mdiFrame.setMaximizable(true);
		mdiFrame.setClosable(true);
		desktopPane.add(mdiFrame);
	}

	/**
	 * Grows each axis on its own: with bounds of 1920x1040 and an input of 2100x900 the result is
	 * 2100x1040, and an input within both axes changes nothing. The desktop pane is resized only
	 * when a value changed; fixing its preferred, minimum, maximum and current size to the bounds
	 * sets how far the scroll pane scrolls.
	 */
	protected static void setMaximumBounds(Dimension inMaximumBounds) {
		int oldWidth = maximumBounds.width;
		int oldHeight = maximumBounds.height;

		int newWidth = Math.max(oldWidth, inMaximumBounds.width);
		int newHeight = Math.max(oldHeight, inMaximumBounds.height);

		if (newWidth != oldWidth || newHeight != oldHeight) {
			maximumBounds.width = newWidth;
			maximumBounds.height = newHeight;

			desktopPane.setPreferredSize(maximumBounds);
			desktopPane.setMinimumSize(maximumBounds);
			desktopPane.setMaximumSize(maximumBounds);
			desktopPane.setSize(maximumBounds);
		}
	}

	@Override
	public void registerTitleBarVisibleAction(Action action) {
		StringOut.println("MDILayout.registerTitleBarVisibleAction is not implemented in MDILayout. Request being ignored.");
	}

	@Override
	public void setAlwaysOnTop(boolean alwaysOnTop) {
		// Acts on the shared main frame, so it affects every internal frame, not only this one.
		getJFrame().setAlwaysOnTop(alwaysOnTop);
	}

	@Override
	public boolean isAlwaysOnTop() {
		return getJFrame().isAlwaysOnTop();
	}

	@Override
	public void addComponentListener(ComponentListener l) {
		this.mdiFrame.addComponentListener(l);
	}

	@Override
	public void removeComponentListener(ComponentListener l) {
		this.mdiFrame.removeComponentListener(l);
	}

	@Override
	public void addFocusListener(final FocusListener l) {
		this.mdiFrame.addFocusListener(l);
	}

	@Override
	public void addKeyListener(KeyListener l) {
		this.mdiFrame.addKeyListener(l);
	}

	@Override
	public void addNotify() {
		this.mdiFrame.addNotify();
	}

	@Override
	public void setUndecorated(boolean value) {
		StringOut.println("MDILayout().setUndecorated(): Does nothing in MDI layout mode!");
	}

	@Override
	public void addViewKeyListener(KeyListener listener) {
		View.addViewKeyListener(this.mdiFrame, listener);
	}

	@Override
	public void addWindowListener(WindowListener l) {
		// Nothing here rejects duplicates; removeWindowListener drops only the first occurrence of
		// an equal listener.
		this.mdiWindowListeners.add(l);
	}

	/**
	 * Places the child relative to this internal frame.
	 */
	@Override
	public void centerOnParent(Component child) {
		ViewUtil.centerOnParent(this.mdiFrame, child);
	}

	@Override
	public Image createImage(int width, int height) {
		return this.mdiFrame.createImage(width, height);
	}

	@Override
	public void dispose() {
		this.mdiFrame.dispose();
		// The internal frame is removed from GridSnap even when none was created for it.
		GridSnap.remove(mdiFrame);
	}

	@Override
	public Component getActiveComp() {
		return this.mdiFrame;
	}

	@Override
	public Rectangle getBounds() {
		return this.mdiFrame.getBounds();
	}

	@Override
	public Container getContentPane() {
		return this.mdiFrame.getContentPane();
	}

	@Override
	public int getDefaultCloseOperation() {
		return this.mdiFrame.getDefaultCloseOperation();
	}

	@Override
	public int getExtendedState() {
		// Callers must not ask for the extended state in MDI mode; setExtendedState is accepted
		// instead and passed to setState.
		throw new RuntimeException("Extended State Not Supported In MDI");
	}

	@Override
	public Container getFrame() {
		return this.mdiFrame;
	}

	@Override
	public JFrame getJFrame() {
		// Returns the shared main frame, not this window's internal frame.
		return mainFrame;
	}

	@Override
	public int getHeight() {
		return this.mdiFrame.getHeight();
	}

	@Override
	public Insets getInsets() {
		return this.mdiFrame.getInsets();
	}

	@Override
	public JMenuBar getJMenuBar() {
		return this.mdiFrame.getJMenuBar();
	}

	@Override
	public Point getLocation() {
		return this.mdiFrame.getLocation();
	}

	@Override
	public Dimension getMaximumSize() {
		return this.mdiFrame.getMaximumSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return this.mdiFrame.getMinimumSize();
	}

	@Override
	public Dimension getPreferredSize() {
		return this.mdiFrame.getPreferredSize();
	}

	@Override
	public JRootPane getRootPane() {
		return this.mdiFrame.getRootPane();
	}

	@Override
	public Rectangle getScreenBounds() {
		// Gives the bounds of the screen device the internal frame is on, not the frame's own
		// bounds.
		return this.mdiFrame.getGraphicsConfiguration().getBounds();
	}

	@Override
	public Dimension getSize() {
		return this.mdiFrame.getSize();
	}

	@Override
	public String getTitle() {
		return this.mdiFrame.getTitle();
	}

	@Override
	public Toolkit getToolkit() {
		return this.mdiFrame.getToolkit();
	}

	@Override
	public int getWidth() {
		return this.mdiFrame.getWidth();
	}

	@Override
	public int getX() {
		return this.mdiFrame.getX();
	}

	@Override
	public int getY() {
		return this.mdiFrame.getY();
	}

	@Override
	public void hide() {
		this.mdiFrame.setVisible(false);
	}

	@Override
	public void invalidate() {
		this.mdiFrame.invalidate();
	}

	@Override
	public boolean isActive() {
		// An internal frame counts as active when it is the selected frame on the desktop.
		return this.mdiFrame.isSelected();
	}

	@Override
	public boolean isVisible() {
		return this.mdiFrame.isVisible();
	}

	@Override
	public boolean isShowing() {
		return this.mdiFrame.isShowing();
	}

	@Override
	public void pack() {
		this.mdiFrame.pack();
	}

	@Override
	public void paint(Graphics g) {
		this.mdiFrame.paint(g);
	}

	@Override
	public void putClientProperty(Object key, Object value) {
		this.mdiFrame.putClientProperty(key, value);
	}

	@Override
	public void removeViewKeyListener(KeyListener listener) {
		View.removeViewKeyListener(this.mdiFrame, listener);
	}

	@Override
	public void removeWindowListener(WindowListener l) {
		this.mdiWindowListeners.remove(l);
	}

	@Override
	public void repaint() {
		this.mdiFrame.repaint();
	}

	@Override
	public void requestFocus() {
		this.mdiFrame.requestFocus();
	}

	@Override
	public void setBackground(Color c) {
		this.mdiFrame.setBackground(c);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		this.mdiFrame.setBounds(x, y, width, height);
	}

	@Override
	public void setContentPane(Container contentPane) {
		this.mdiFrame.setContentPane(contentPane);
	}

	@Override
	public void setCursor(Cursor cursor) {
		this.mdiFrame.setCursor(cursor);
	}

	@Override
	public void setDefaultCloseOperation(int operation) {
		this.mdiFrame.setDefaultCloseOperation(operation);
	}

	@Override
	public void setExtendedState(int state) {
		setState(state);
	}

	@Override
	public void setFont(Font f) {
		this.mdiFrame.setFont(f);
	}

	@Override
	public List<Image> setIconImages(List<Image> images) {
		for (Image i : images) {
			ImageIcon icon = new ImageIcon(i);
			if (icon.getIconHeight() <= 16) {
				this.mdiFrame.setFrameIcon(icon);
				break;
			}
		}
		return images;
	}

	@Override
	public void setJMenuBar(JMenuBar menuBar) {
		this.mdiFrame.setJMenuBar(menuBar);
	}

	@Override
	public void setLocation(int x, int y) {
		this.mdiFrame.setLocation(x, y);
	}

	@Override
	public void setLocation(Point p) {
		// A null point is ignored rather than passed on.
		if (p != null) {
			this.mdiFrame.setLocation(p);
		}
	}

	@Override
	public void setMaximizable(boolean maximizable) {
		this.mdiFrame.setMaximizable(maximizable);
	}

	@Override
	public void setResizable(boolean resizeable) {
		this.mdiFrame.setResizable(resizeable);
	}

	@Override
	public void setSize(Dimension d) {
		this.mdiFrame.setSize(d);
	}

	@Override
	public void setSize(int width, int height) {
		this.mdiFrame.setSize(width, height);
	}

	@Override
	public void setState(int state) {
		// ICONIFIED only iconifies. NORMAL also clears the maximized state, de-iconifies again and
		// selects the frame. Any other state, such as MAXIMIZED_BOTH from setExtendedState, only
		// de-iconifies. A veto prints the trace and skips the remaining steps.
		boolean doIconified = state == Frame.ICONIFIED;

		try {
			this.mdiFrame.setIcon(doIconified);
			if (state == Frame.NORMAL) {
				this.mdiFrame.setMaximum(false);
				this.mdiFrame.setIcon(false);
				this.mdiFrame.setSelected(true);
			}
		}
		catch (PropertyVetoException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTitle(String title) {
		this.mdiFrame.setTitle(title);
	}

	@Override
	public void setVisible(boolean isVisible) {
		this.mdiFrame.setVisible(isVisible);
	}

	@Override
	public void setWindowOnTop(boolean onTop) {
	}

	@Override
	public void show() {
		this.mdiFrame.setVisible(true);
	}

	@Override
	public void toFront() {
		try {
			// Bringing a window to the front means selecting its internal frame; a veto is only
			// printed.
			this.mdiFrame.setSelected(true);
		}
		catch (PropertyVetoException ignored) {
			ignored.printStackTrace();
		}
	}

	@Override
	public void validate() {
		this.mdiFrame.validate();
	}

	class FrameComponentListener implements ComponentListener {

		public FrameComponentListener() {
		}

		@Override
		public void componentHidden(ComponentEvent e) {
		}

		/*
		 * Pushes the desktop edges out as the bottom right of a window extends
		 * beyond them. When the lower right is reported negative, a parent
		 * frame is moved back into view instead.
		 */
		@Override
		public void componentMoved(ComponentEvent e) {
			// The lower right is the frame's location plus its size; see calculateLowerRight.
			Dimension lowerRight = calculateLowerRight(e);
			if (lowerRight.width >= 0 && lowerRight.height >= 0) {
				setMaximumBounds(lowerRight);
			}
			else {
				// Negative axes are clamped to zero, so a lower right of (-50, 200) gives the
				// point (0, 200).
				int x = Math.max(lowerRight.width, 0);
				int y = Math.max(lowerRight.height, 0);
				Component comp = e.getComponent();
				if (comp instanceof NILParentFrame) {
					comp.setLocation(new Point(x, y));
				}
			}
			// Resolves to the outer MDILayout.repaint, which repaints the internal frame.
			repaint();
		}

		protected Dimension calculateLowerRight(ComponentEvent e) {
			Component comp = e.getComponent();
			// The Dimension from getSize is reused as the result; a frame at (100, 50) sized
			// 400x300 yields 500x350.
			Dimension dim = comp.getSize();
			Point location = comp.getLocation();
			dim.width += location.x;
			dim.height += location.y;
			return dim;
		}

		@Override
		public void componentResized(ComponentEvent e) {
			Dimension lowerRight = calculateLowerRight(e);
			// Applied on every resize; setMaximumBounds ignores any axis that would shrink.
			setMaximumBounds(lowerRight);
		}

		@Override
		public void componentShown(ComponentEvent e) {
		}
	}

	// Keep internal frame level listener, but channel all outgoing events to a
	// common source by duplicating internal frame events to all of this class's
	// window listeners.

	class FrameListener implements InternalFrameListener {

		public FrameListener() {
		}

		/**
		 * Maps each internal frame event ID to the matching window event ID; an ID outside the
		 * seven cases leaves outID at 0. The event's source is the shared main frame, with no
		 * opposite window and both states 0, so listeners cannot tell which internal frame sent
		 * it.
		 */
		protected WindowEvent createWindowEvent(InternalFrameEvent e) {
			int inID = e.getID();
			/*
			 * From InternalFrameEvent int INTERNAL_FRAME_FIRST,
			 * INTERNAL_FRAME_LAST; INTERNAL_FRAME_OPENED = INTERNAL_FRAME_FIRST
			 * INTERNAL_FRAME_CLOSING = 1 + INTERNAL_FRAME_FIRST
			 * INTERNAL_FRAME_CLOSED = 2 + INTERNAL_FRAME_FIRST
			 * INTERNAL_FRAME_ICONIFIED = 3 + INTERNAL_FRAME_FIRST
			 * INTERNAL_FRAME_DEICONIFIED = 4 + INTERNAL_FRAME_FIRST
			 * INTERNAL_FRAME_ACTIVATED = 5 + INTERNAL_FRAME_FIRST
			 * INTERNAL_FRAME_DEACTIVATED = 6 + INTERNAL_FRAME_FIRST
			 */

			/*
			 * From WindowEvent int WINDOW_FIRST, WINDOW_LAST; WINDOW_OPENED =
			 * WINDOW_FIRST WINDOW_CLOSING = 1 + WINDOW_FIRST WINDOW_CLOSED = 2 +
			 * WINDOW_FIRST WINDOW_ICONIFIED = 3 + WINDOW_FIRST WINDOW_DEICONIFIED =
			 * 4 + WINDOW_FIRST WINDOW_ACTIVATED = 5 + WINDOW_FIRST WINDOW_DEACTIVATED =
			 * 6 + WINDOW_FIRST
			 */

			int outID = 0;
			switch (inID) {
			case InternalFrameEvent.INTERNAL_FRAME_OPENED:
				outID = WindowEvent.WINDOW_OPENED;
				break;
			case InternalFrameEvent.INTERNAL_FRAME_CLOSING:
				outID = WindowEvent.WINDOW_CLOSING;
				break;
			case InternalFrameEvent.INTERNAL_FRAME_CLOSED:
				outID = WindowEvent.WINDOW_CLOSED;
				break;
			case InternalFrameEvent.INTERNAL_FRAME_ICONIFIED:
				outID = WindowEvent.WINDOW_ICONIFIED;
				break;
			case InternalFrameEvent.INTERNAL_FRAME_DEICONIFIED:
				outID = WindowEvent.WINDOW_DEICONIFIED;
				break;
			case InternalFrameEvent.INTERNAL_FRAME_ACTIVATED:
				outID = WindowEvent.WINDOW_ACTIVATED;
				break;
			case InternalFrameEvent.INTERNAL_FRAME_DEACTIVATED:
				outID = WindowEvent.WINDOW_DEACTIVATED;
				break;
			}
			return new WindowEvent(mainFrame, outID, null, 0, 0);
		}

		// Each loop re-reads the current index after a listener has been
		// notified and only advances once that listener has been seen.

		@Override
		public void internalFrameActivated(InternalFrameEvent e) {
			// With listeners [A, B], A is notified, the next pass sees A again and advances, then
			// B follows the same way. If A removes itself while being notified, B moves to index
			// 0, differs from A, and is still notified. Two identical adjacent entries get only
			// one notification.
			WindowListener lastListener = null;
			int i = 0;
			while (i < mdiWindowListeners.size()) {
				WindowListener listener = mdiWindowListeners.get(i);
				if (listener == lastListener) {
					i++;
					continue;
				}
				else {
					lastListener = listener;
				}
				listener.windowActivated(createWindowEvent(e));
			}
		}

		@Override
		public void internalFrameClosed(InternalFrameEvent e) {
			// Same re-reading loop as internalFrameActivated; listeners may remove themselves in
			// windowClosed without skipping others.
			WindowListener lastListener = null;
			int i = 0;
			while (i < mdiWindowListeners.size()) {
				WindowListener listener = mdiWindowListeners.get(i);
				if (listener == lastListener) {
					i++;
					continue;
				}
				else {
					lastListener = listener;
				}
				listener.windowClosed(createWindowEvent(e));
			}
		}

		@Override
		public void internalFrameClosing(InternalFrameEvent e) {
			// Same loop; a windowClosing handler that removes its own listener still lets the
			// remaining ones run.
			WindowListener lastListener = null;
			int i = 0;
			while (i < mdiWindowListeners.size()) {
				WindowListener listener = mdiWindowListeners.get(i);
				if (listener == lastListener) {
					i++;
					continue;
				}
				else {
					lastListener = listener;
				}
				listener.windowClosing(createWindowEvent(e));
			}
		}

		@Override
		public void internalFrameDeactivated(InternalFrameEvent e) {
			// Same loop as internalFrameActivated, delivering windowDeactivated.
			WindowListener lastListener = null;
			int i = 0;
			while (i < mdiWindowListeners.size()) {
				WindowListener listener = mdiWindowListeners.get(i);
				if (listener == lastListener) {
					i++;
					continue;
				}
				else {
					lastListener = listener;
				}
				listener.windowDeactivated(createWindowEvent(e));
			}
		}

		@Override
		public void internalFrameDeiconified(InternalFrameEvent e) {
			// Same loop as internalFrameActivated, delivering windowDeiconified.
			WindowListener lastListener = null;
			int i = 0;
			while (i < mdiWindowListeners.size()) {
				WindowListener listener = mdiWindowListeners.get(i);
				if (listener == lastListener) {
					i++;
					continue;
				}
				else {
					lastListener = listener;
				}
				listener.windowDeiconified(createWindowEvent(e));
			}
		}

		@Override
		public void internalFrameIconified(InternalFrameEvent e) {
			// Same loop as internalFrameActivated, delivering windowIconified.
			WindowListener lastListener = null;
			int i = 0;
			while (i < mdiWindowListeners.size()) {
				WindowListener listener = mdiWindowListeners.get(i);
				if (listener == lastListener) {
					i++;
					continue;
				}
				else {
					lastListener = listener;
				}
				listener.windowIconified(createWindowEvent(e));
			}
		}

		@Override
		public void internalFrameOpened(InternalFrameEvent e) {
			// Same loop as internalFrameActivated, delivering windowOpened.
			WindowListener lastListener = null;
			int i = 0;
			while (i < mdiWindowListeners.size()) {
				WindowListener listener = mdiWindowListeners.get(i);
				if (listener == lastListener) {
					i++;
					continue;
				}
				else {
					lastListener = listener;
				}
				listener.windowOpened(createWindowEvent(e));
			}
		}
	}

	public static Point getDesktopPaneLocation() {
		// getLocationOnScreen needs the desktop pane to be showing, which holds only after
		// initParentFrame has made the main frame visible.
		return desktopPane.getLocationOnScreen();
	}

	@Override
	public NFrameType getFrameType() {
		return NFrameType.MDI;
	}
}
