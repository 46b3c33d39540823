/*
 * Wraps one ContainerLayout, chosen when the frame is built, and forwards almost every window,
 * size, listener and title call to it. The layout can be MDI, docking, modeless dialog or SDI. The
 * first frame built runs a one-time parent setup that is shared through static flags, and that
 * setup decides whether the MDI or the docking parent is prepared. The static helpers work on
 * screen geometry, popup placement and default frame-type queries across all attached monitors, so
 * callers can size and place windows without holding a frame.
 */
package com.rentazo.fa.view;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import net.infonode.docking.DockingWindow;

public class ILFrame implements WindowConstants {
	// added to the beginning of the titles of all ILFrames
    public static final String TITLE_PREFIX = System.getProperty ("windowTitlePrefix") != null ?
    		System.getProperty ("windowTitlePrefix") : "";
	protected static final ResourceHandler theStringBundle =
			ResourceManager.getResourceHandler ("com.rentazo.fa.resources.lang.IdeaLinkBundle",
	                                            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier ());
    public static final String EMPTY = "";
	/**
	 * Read only by doInitParentFrame, so calling setReadMDIProperties(false) changes anything only
	 * if it happens before the first frame is built; in that case the MDI default is never looked
	 * up and no MDI parent is set up.
	 */
	private static boolean readMDIProperties = true;
    private static boolean doDockingLayout = false;
    private boolean isLockedWindow = false;
	/**
	 * Static one-shot guard shared by every instance, so the parent setup runs for the first
	 * ILFrame built and for no later one.
	 */
	private static boolean parentInited = false;
	/**
	 * Assigned exactly once in init; every forwarding method below relies on it being set, so none
	 * of them may be called before construction finishes.
	 */
	private ContainerLayout containerLayout;
	/**
	 * Read only by getScreenSizeViewable when the default frame type is MDI, where it supplies the
	 * visible extent of the viewport.
	 */
	private static JScrollPane scrollPane;
	/**
	 * Holds the list that containerLayout.setIconImages returns, which need not be the list passed
	 * in; it is null until setIconImages has been called.
	 */
	protected List <Image> windowImages;
    /**
     * Used only when a DOCKING layout is built and passed on to DockingLayout; the single-argument
     * constructors leave it null.
     */
    private Set <DockingState> dockingStateSet;

	/**
	 * Called at the start of every init, so setup is lazy and happens on the first frame built,
	 * not when the class loads.
	 */
	private static void initParentFrame () {
		if (!parentInited) doInitParentFrame ();
	}



	private static void doInitParentFrame () {
		boolean doMDI = false;
        //MDI properties file may be deemed unimportant because the user has chosen
        //to open the frame (dialog) in which case it should be treated as SDI
        parentInited = true;
		if (readMDIProperties) doMDI = ContainerLayout.isDefaultMDI ();
		// The flag is a local that is always true, so the docking default is always read here.
		boolean readDockingLayoutProperties = true;
		if (readDockingLayoutProperties) doDockingLayout = ContainerLayout.isDefaultDocking ();
		// MDI wins over docking: when both defaults are on, only the MDI parent is set up, while
		// doDockingLayout stays true.
		if (doMDI) {
            MDILayout.initParentFrame ();
        }else if (doDockingLayout) {
            DockingLayout.initDockingLayout();
        }
	}

       /**
         * Save the properties of all open views under the main frame.  Layout info can be the basis of
         * restoring that layout at a later point.
         */
	public static void saveParentLayout () {
		ContainerLayout.saveParentLayout ();
	}

	/**
	  *
	  * Load the properties of all open views under ParentFrame.  Layout info can be the basis of
	  * restoring that layout at a later point.
	  */

	protected static void loadParentLayout () {
		ContainerLayout.loadParentLayout ();
	}

	public ILFrame () {
        this ("");
	}

	public ILFrame (String title, Set<DockingState> arrayOfDockingState) {
		dockingStateSet = arrayOfDockingState;
		init (title, getDefaultFrameType ());
	}


    /**
     * The cast means this constructor works only for a MainFrame. The layout id has to be stored
     * before init, because getDockingLayout reads it back while building a DOCKING layout.
     */
    public ILFrame (String title, Set<DockingState> arrayOfDockingState,String layoutId) {
		dockingStateSet = arrayOfDockingState;
        ((MainFrame) this).setLayoutId(layoutId);
		init (title, getDefaultFrameType ());
	}

    /**
     * A null type or NFrameType.DEFAULT passed here is resolved to the global default inside init.
     */
    public ILFrame (String title, Set<DockingState> arrayOfDockingState, NFrameType inFrameType) {
		dockingStateSet = arrayOfDockingState;
		init (title, inFrameType);
	}

	public ILFrame (String title) {
		init (title, getDefaultFrameType ());
	}

	public static NFrameType getDefaultFrameType () {
		return ContainerLayout.getDefaultFrameType ();
	}
	/**
	 * Runs the shared parent setup first, then picks the layout. The layout has to exist before
	 * setTitle, because setTitle forwards to it.
	 */
	private void init (String title, NFrameType inFrameType) {
		initParentFrame ();
		NFrameType frameType = inFrameType;
		if ((frameType == NFrameType.DEFAULT) || (frameType == null)) {
			frameType = getDefaultFrameType ();
		}

		// For example, DOCKING goes to getDockingLayout, and SDI or any value not listed falls to
		// SDILayout.
		switch (frameType) {
			case MDI:
				containerLayout = new MDILayout (this);
				break;
			case DOCKING:
                containerLayout = getDockingLayout (this,title);
                break;
            case MODELESS_DIALOG:
				containerLayout = new ModelessDialogLayout (this,title);
                break;
			default:
				containerLayout = new SDILayout (this);
				break;
		}
        // With a null title setTitle is skipped, so the frame keeps whatever title the chosen
        // layout starts with.
        if (null != title)
            setTitle(title);
		StringOut.println ("WINDOW", "Created frame:"+this);
	}

    /**
     * Reads the layout id from this instance, not from the parameter. Frames that are not a
     * MainFrame pass an empty id to DockingLayout.
     */
    private ContainerLayout getDockingLayout (ILFrame ilFrame,String title) {
        String layoutId = EMPTY;
        if (this instanceof MainFrame) {
            layoutId = ((MainFrame) this).getLayoutID();
        }
        return new DockingLayout(title,layoutId, this,dockingStateSet);
    }


	public Container getFrame () {
		return containerLayout.getFrame ();
	}
	public void setContentPane (Container container) {
		containerLayout.setContentPane (container);
	}

	public void setResizable (boolean resizeable) {
		containerLayout.setResizable (resizeable);
	}

    public void setTitle (String title) {
        //the prefix is added unless the title already starts with it
        final String title2 = (title != null && title.startsWith (TITLE_PREFIX) ? EMPTY : TITLE_PREFIX) + title;
        // The final title2 is worked out now and captured by the anonymous class; the layout
        // receives it only when InvokeLater calls run.
        new InvokeLater (){
            public void run () {
            	containerLayout.setTitle (title2);
            }
        }.invoke ();
    }

	/**
	 * if you need to change the title to show editing or modified state, call setTitle with that full string
	 */
	public String getTitle () {
		return containerLayout.getTitle ();
	}

    public NFrameType getFrameType () {
        return containerLayout.getFrameType ();
    }
	/**
	 *
	 * @return title without TITLE_PREFIX
	 */
	public String getPlainTitle () {
		// Cuts off as many leading characters as the prefix holds without checking for them. It
		// relies on the title having been set through setTitle; with prefix "[A] ", "[A] Doc"
		// gives "Doc".
		String title = getTitle ();

		title = title.substring (TITLE_PREFIX.length ());
		return title;
	}
	public void registerTitleBarVisibleAction (Action action) {
		containerLayout.registerTitleBarVisibleAction (action);
	}
	public void addWindowListener (WindowListener listener) {
		containerLayout.addWindowListener (listener);
	}

	public void removeWindowListener (WindowListener listener) {
		containerLayout.removeWindowListener (listener);
	}

	public void addComponentListener (ComponentListener listener) {
		containerLayout.addComponentListener (listener);
	}

	public void removeComponentListener (ComponentListener listener) {
		containerLayout.removeComponentListener (listener);
	}

    	public void addFocusListener (FocusListener listener) {
		containerLayout.addFocusListener (listener);
	}

    public void setDefaultCloseOperation (int operation) {
		containerLayout.setDefaultCloseOperation (operation);
	}

	public void setFont (Font font) {
		containerLayout.setFont (font);
	}
    public void setIconImages (List <Image> images) {
		// The stored value is whatever the layout returns, so getIconImages reports what the
		// layout actually applied.
		windowImages = containerLayout.setIconImages (images);
	}
	public List <Image> getIconImages () {
		return windowImages;
	}
    public void setJMenuBar (JMenuBar menuBar) {
		containerLayout.setJMenuBar (menuBar);
	}
	public JMenuBar getJMenuBar () {
		return containerLayout.getJMenuBar ();
	}

	public void validate () {
		containerLayout.validate ();
	}

	public void invalidate () {
		containerLayout.invalidate ();
	}

	public void repaint () {
		containerLayout.repaint ();
	}

	public void addNotify () {
        containerLayout.addNotify();
	}

	public void setUndecorated (boolean undecorated) {
		containerLayout.setUndecorated (undecorated);
	}

	public void pack () {
		containerLayout.pack ();
	}

	public Container getContentPane () {
		return containerLayout.getContentPane ();
	}
	public int getWidth () {
		return containerLayout.getWidth ();
	}

    public int getHeight () {
		return containerLayout.getHeight ();
	}

    public int getX () {
		return containerLayout.getX ();
	}

	public int getY () {
		return containerLayout.getY ();
	}

	public JRootPane getRootPane () {
		return containerLayout.getRootPane ();
	}

	public Dimension getPreferredSize () {
		return containerLayout.getPreferredSize ();
	}

	public Dimension getSize () {
		return containerLayout.getSize ();
	}

	public Dimension getMinimumSize () {
		return containerLayout.getMinimumSize ();
	}

	public Dimension getMaximumSize () {
		return containerLayout.getMaximumSize ();
	}

	public Toolkit getToolkit () {
		return containerLayout.getToolkit ();
	}

	public Point getLocation () {
		return containerLayout.getLocation ();
	}

	public void setSize (Dimension dim) {
		containerLayout.setSize (dim);
	}

	public void setSize (int width, int height) {
		containerLayout.setSize (width,height);
	}

	public void show () {
		containerLayout.show ();
	}
    /**
     * True only for the span of the layout's setVisible call, so code reached from inside that
     * call can tell it is running as part of a show or hide.
     */
    protected boolean visibleCalled = false;

	public void setVisible (boolean visible) {
        visibleCalled = true;
		containerLayout.setVisible (visible);
        visibleCalled = false;
	}
    /**
     * @return true while setVisible is in progress
      */
    public boolean isVisibleCalled () {
        return visibleCalled;
    }
	public void hide  () {
		containerLayout.hide ();
	}

	public boolean isVisible () {
		return containerLayout.isVisible ();
	}

	public boolean isShowing (){
		return containerLayout.isShowing ();
	}

	public void toFront () {
		containerLayout.toFront ();
	}

	public void setBounds (int x, int y, int width, int height) {
		containerLayout.setBounds (x, y, width, height);
	}

	public Rectangle getBounds () {
		return containerLayout.getBounds ();
	}

	public void setState (int state) {
		containerLayout.setState (state);
	}

	public void setExtendedState (int state) {
		containerLayout.setExtendedState (state);
	}

    /**
         * Return true if a desktop does not exist, i.e. just a single document interface
         */
        public boolean isSDIFrame () {
                // Asks the static global layout state, not this frame's own layout, so the answer
                // is the same for every frame.
                return ContainerLayout.isSDI ();
        }


    /**
         * Call this ONLY during runtime to determine if this is a desktop interface.
         */
        public boolean isMDIFrame () {
                return containerLayout.isMDI ();
        }
    public boolean isDockingFrame () {
        return containerLayout.isDocking ();
    }

	/**
	 * False unless this is a docking frame backed by a DockingLayout; otherwise true when that
	 * layout is not only a floating child.
	 */
	public boolean isDocked()
	{
		boolean retval = false;
		if (isDockingFrame() && containerLayout instanceof DockingLayout)
			retval =  ! ((DockingLayout)containerLayout).isOnlyFloatingChild();
		return retval;
	}

    public int getExtendedState () {
		return containerLayout.getExtendedState ();
	}

	public void setBackground (Color background) {
		containerLayout.setBackground (background);
	}

    public JFrame getJFrame () {
		return containerLayout.getJFrame ();
	}

	public void setAlwaysOnTop (boolean alwaysOnTop) {
		containerLayout.setAlwaysOnTop (alwaysOnTop);
	}

	public boolean isAlwaysOnTop () {
		return containerLayout.isAlwaysOnTop ();
	}

	public void setCursor (Cursor cursor) {
		containerLayout.setCursor (cursor);
	}

    public void requestFocus () {
		containerLayout.requestFocus ();
	}

	public boolean isActive ()
	{
		return containerLayout.isActive ();
	}

	public Image createImage (int width, int height) {
		return containerLayout.createImage (width, height);
	}

	public Insets getInsets ()
	{
		return containerLayout.getInsets ();
	}

	public void putClientProperty (Object key, Object value)
	{
		containerLayout.putClientProperty (key, value);
	}

	public void paint (Graphics g)
	{
		containerLayout.paint (g);
	}

	public void setLocation (int x, int y)
	{
		containerLayout.setLocation (x, y);
	}

	public void setLocation (Point point)
	{
		containerLayout.setLocation (point);
	}
    /**
     * Set before the layout's dispose and never reset, so listeners that run during or after
     * disposal can see that dispose was requested.
     */
    protected boolean disposeCalled = false;

	public void dispose ()
	{
        StringOut.println("Dispose Frame:"+this);
        disposeCalled = true;
		containerLayout.dispose ();
	}
    public boolean getDisposeCalled() {
        return disposeCalled;
    }
	public void removeViewKeyListener(KeyListener cfkl)
	{
		containerLayout.removeViewKeyListener(cfkl);

	}

	public void addViewKeyListener (KeyListener cfkl)
	{
		containerLayout.addViewKeyListener (cfkl);
	}

	public void addKeyListener(KeyListener cfkl)
	{
		containerLayout.addKeyListener (cfkl);
	}

    public void centerOnParent(Component child) {
		containerLayout.centerOnParent (child);
	}

	public void setMaximizable (boolean maximizable)
	{
		containerLayout.setMaximizable(maximizable);
	}

	public ViewContainer getViewContainer ()
	{
		return containerLayout.getViewContainer ();
	}

    public void setViewContainer (ViewContainer viewContainer) {
		containerLayout.setViewContainer (viewContainer);
	}


	public boolean getIsLockedWindow () {
		return isLockedWindow;
	}

	/**
	 * The flag is stored even when no view or toolbar exists; the toolbar is only updated when
	 * both are present.
	 */
	public void setIsLockedWindow (boolean locked) {
		isLockedWindow = locked;
		ViewContainer view = getViewContainer ();
		if (view != null) {
			ToolBar toolBar = view.getToolBar ();
			if (toolBar != null) {
			  toolBar.setWindowLayoutLocked (locked);
			}
		}
	}

    public void setWindowAlpha () {
	}
    
    public void setWindowOnTop (boolean onTop) {
		containerLayout.setWindowOnTop (onTop);
	}
	/**
	 * In MDI mode the "screen" is the main frame's size. Otherwise it is the default toolkit's
	 * screen size, which does not add up other monitors.
	 */
	public static Dimension getScreenSize()
	{
		Dimension retval = null;

		if (getDefaultFrameType()== NFrameType.MDI)
			retval = ContainerLayout.getMainFrame().getSize();
		else
			retval= Toolkit.getDefaultToolkit ().getScreenSize ();

		return retval;
	}

	public static Dimension getScreenSizeViewable()
	{
		Dimension retval = null;
		// MDI uses the visible extent of the desktop scroll pane. Other modes use the combined
		// usable area of all monitors, keeping only its width and height.
		if (getDefaultFrameType()== NFrameType.MDI) {
			retval = scrollPane.getViewport().getExtentSize();
		} else {
			Rectangle r = getScreenBoundsUseable();
			retval = new Dimension(r.width, r.height);
		}

		return retval;
	}

	//this retrieves the usable spaces,
	//i.e. subtracts the space for the windows taskbar
	public static Rectangle getScreenBoundsUseable() {
							// Starts empty so that the first monitor replaces it instead of being
							// joined with a rectangle at the origin.
							Rectangle virtualBounds = new Rectangle();
							GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
							GraphicsDevice[] deviceList = ge.getScreenDevices();

							for (GraphicsDevice gd: deviceList) {
										GraphicsConfiguration gc = gd.getDefaultConfiguration();
										Rectangle vSpace = gc.getBounds();
										Insets naSpace = Toolkit.getDefaultToolkit().getScreenInsets(gc);

										// Each monitor is cut by its screen insets. A 1920x1080
										// monitor with a 40-pixel taskbar at the bottom becomes
										// 0,0,1920,1040, and a second monitor to its right at
										// 1920,0,1920,1080 makes the union 0,0,3840,1080.
										vSpace.x += naSpace.left;
										vSpace.y += naSpace.top;
										vSpace.width -= naSpace.left + naSpace.right;
										vSpace.height -= naSpace.top + naSpace.bottom;

										virtualBounds = virtualBounds.isEmpty() ? vSpace : virtualBounds.union(vSpace);
							}
				return virtualBounds;
	}

	//this retrieves the usable spaces,
	//i.e. subtracts the space for the windows taskbar
	public static Rectangle getScreenBoundsUseable(int x) {
		// Only monitors whose horizontal span holds x are joined, so monitors stacked above and
		// below each other are combined. The result is null when no monitor covers x.
		Rectangle virtualBounds = null;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] deviceList = ge.getScreenDevices();

		for (GraphicsDevice gd : deviceList) {
			GraphicsConfiguration gc = gd.getDefaultConfiguration();
			Rectangle vSpace = gc.getBounds();
			Insets naSpace = Toolkit.getDefaultToolkit().getScreenInsets(gc);

			if (x >= vSpace.x && x < vSpace.x + vSpace.width) {
				vSpace.x += naSpace.left;
				vSpace.y += naSpace.top;
				vSpace.width -= naSpace.left + naSpace.right;
				vSpace.height -= naSpace.top + naSpace.bottom;
				if (virtualBounds == null)
					virtualBounds = vSpace;
				else
					virtualBounds = virtualBounds.union(vSpace);
			}
		}
		return virtualBounds;
	}

	//this retrieves the usable spaces,
	//i.e. subtracts the space for the windows taskbar
	public static Rectangle getScreenBoundsUseable(int x, int y) {
						Rectangle virtualBounds = null;
						GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
						GraphicsDevice[] deviceList = ge.getScreenDevices();

						for (GraphicsDevice gd: deviceList) {
									GraphicsConfiguration gc = gd.getDefaultConfiguration();
									Rectangle vSpace = gc.getBounds();
									Insets naSpace = Toolkit.getDefaultToolkit().getScreenInsets(gc);

									// Returns the usable area of the first monitor that holds the
									// point, or null when the point lies on no monitor.
									if (x >= vSpace.x && x < vSpace.x + vSpace.width && y >= vSpace.y && y < vSpace.y + vSpace.height) {
										vSpace.x += naSpace.left;
										vSpace.y += naSpace.top;
										vSpace.width -= naSpace.left + naSpace.right;
										vSpace.height -= naSpace.top + naSpace.bottom;
										virtualBounds = vSpace;
										break;
									}
						}
						return virtualBounds;
	}

	public static Point getLocationForPopup(int mouseX, int mouseY, Dimension popupSize)
	{
		// If the mouse point is on no monitor, it comes back unchanged as the popup location.
		Point popupLoc = new Point(mouseX, mouseY);
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] deviceList = ge.getScreenDevices();

		for (GraphicsDevice gd: deviceList) {
			GraphicsConfiguration gc = gd.getDefaultConfiguration();
			Rectangle vSpace = gc.getBounds();

			if (vSpace.contains(mouseX, mouseY))
			{
				// The popup goes 10 pixels right of and below the mouse, and flips to the left or
				// above when it would pass the monitor edge. For example, on a monitor from 0 to
				// 1920 with mouseX 1800 and width 200, 2010 exceeds 1920, so x becomes 1590.
				if (mouseX+popupSize.width+10 <= vSpace.x+vSpace.width)
					popupLoc.x = mouseX+10;
				else
					popupLoc.x = mouseX-popupSize.width-10;

				if (mouseY+popupSize.height+10 <= vSpace.y+vSpace.height)
					popupLoc.y = mouseY+10;
				else
				{
					popupLoc.y = mouseY-popupSize.height-10;
					// When flipped above, the top is clamped to the monitor's top edge so a tall
					// popup does not start off-screen.
					if (popupLoc.y < vSpace.y)
						popupLoc.y = vSpace.y;
				}
				break;
			}
		}
		return popupLoc;
	}

	public static boolean isReadMDIProperties () {
		return readMDIProperties;
	}

	/**
	 * Has an effect only before the first frame is built; see readMDIProperties.
	 */
	public static void setReadMDIProperties (boolean readMDIProperties) {
		ILFrame.readMDIProperties = readMDIProperties;
	}

	public static JFrame getMainFrame () {
		return ContainerLayout.getMainFrame ();
	}

	public GraphicsConfiguration getGraphicsConfiguration () {
		return containerLayout.getGraphicsConfiguration ();
	}

	public Rectangle getScreenBounds () {
		return containerLayout.getScreenBounds ();
	}

	public static void normalizeMainFrame () {
		ContainerLayout.normalizeMainFrame ();
	}

	public static void setMainFrameVisible (boolean visible) {
		ContainerLayout.setMainFrameVisible (visible);
	}

	public ContainerLayout getContainerLayout () {
		return containerLayout;
	}

	public Component getActiveComp () {
		return containerLayout.getActiveComp ();
	}

	/**
	 * Does nothing when there is no view container or view; otherwise it hands focus selection to
	 * the view.
	 */
	public void setBestFocus () {
		ViewContainer viewContainer = getViewContainer ();
		if (null != viewContainer) {
			View view = viewContainer.getView ();
			if (null != view) {
				view.setBestFocus ();
			}
		}
	}
     /**
      * Uses the frame that ViewUtil finds for the component, and falls back to the global default
      * when none is found.
      */
     public static boolean isMDI (Component component) {
		boolean retval = false;
		ILFrame frame = ViewUtil.getILFrame(component);
		if (frame == null)
			retval = isDefaultMDI();
		else
			retval = frame.isMDIFrame();
		return retval;
	}
    public static boolean isDefaultMDI () {
		return (getDefaultFrameType () == NFrameType.MDI);
	}
    public static boolean isDefaultDocking () {
        return (getDefaultFrameType () == NFrameType.DOCKING);
    }

    public static boolean isDefaultSDI () {
        return (getDefaultFrameType () == NFrameType.SDI);
    }

    /**
     * Same fallback as isMDI, applied to docking.
     */
    public static boolean isDocking (Component component) {
		boolean retval = false;
		ILFrame frame = ViewUtil.getILFrame(component);
		if (frame == null)
			retval = isDefaultDocking();
		else
			retval = frame.isDockingFrame();
		return retval;
    }

    public int getDefaultCloseOperation () {
        return containerLayout.getDefaultCloseOperation ();
    }
    /**
     * Returns null for frames that are not docking. A docking frame is assumed to hold a
     * DockingLayout, which the cast needs.
     */
    public DockingWindow getDockingWindow () {
        DockingWindow window = null;
        if (this.isDockingFrame()) {
            window = ((DockingLayout) containerLayout).getDockingWindow();
        }
        return window;
    }
    public static NFrameType getLastSavedFrameType () {
			return ContainerLayout.getLastSavedType ();
		}
    public static String getLayoutDisplayName () {
        return ContainerLayout.getFrameTypeDisplayName();
    }

    public static boolean isLaunchAsFloating() {
        return ContainerLayout.isLaunchAsFloating();
    }

    public static void setLaunchAsFloating(boolean isFloat) {
        ContainerLayout.setLaunchAsFloating(isFloat);
    }
}
