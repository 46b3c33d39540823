package com.rentazo.fa.view.scrollticker;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.lang.ScrollTickerStringBundle;
import com.rentazo.fa.view.GridSnapExempt;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Main frame hosting the Ticker view, with extra hooks for the Ticker desktop.
 **/
public class TickerParentFrame extends MainFrame implements ComponentListener, GridSnapExempt, NeboParent, WindowListener {
	/**
	 * The bundle and label are loaded when the class initializes. A missing bundle or key makes
	 * the class unusable.
	 */
	private static ResourceBundle resource = ResourceBundle.getBundle(ScrollTickerStringBundle.class.getName());
	protected static final String FRAME_LABEL = resource.getString("ST_FrameName");
	protected static final int MINIMUM_FRAME_WIDTH = ScaleUtil.deriveSize(700);
	protected static final int SHIFT_FRAME_HEIGHT = ScaleUtil.deriveSize(90);
    public static final String LAYOUT_ID = "TickerTapeFrame";
    
	private TickerView view;
	private List<Rectangle> deviceSpace = new ArrayList<Rectangle>();
	/**
	 * Index into deviceSpace. A value of -1 means no device has been seen yet, so the first move
	 * onto any screen notifies the view.
	 */
	private int deviceLocation = -1;
	private boolean isAlwaysOnTop = false; 

	public TickerParentFrame() {
		initFrameSettings();
		initView();
		this.addWindowListener(this);
	}

	/**
	 * Initialize the JFrame settings.
	 */
	public void initFrameSettings() {
		setTitle(FRAME_LABEL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		// Both settings are global. They force heavyweight popups for every menu and tooltip in
		// the process, not only this frame's.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
	}

	/**
	 * Init the main view for this frame.
	 */
	public void initView() {
		view = new TickerView(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(view, BorderLayout.CENTER);
		
		// Registered before sizing, so the resizes below also pass through componentResized.
		addComponentListener(this);
		
		// Setup the device space info
		initGraphicsEnvironment();

		// 401: shift key held down
		if (GlobalHotKeyHandler.getShiftState() == 401) {
			// Calls super, so the docking-frame check in this class's setSize does not apply here.
			super.setSize(MINIMUM_FRAME_WIDTH, SHIFT_FRAME_HEIGHT);
		}
		
		setVisible(true);
		// This is the overridden pack: it keeps the current width and takes only the preferred
		// height.
		pack();
	}

	/**
	 * Collects the bounds of every screen device present on the system so that
	 * moves between screens can be detected.
	 */
	public void initGraphicsEnvironment() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		GraphicsDevice[] deviceList = ge.getScreenDevices();

		for (int x = 0; x < deviceList.length; ++x) {
			GraphicsDevice gd = deviceList[x];
			GraphicsConfiguration gc = gd.getDefaultConfiguration();

			Rectangle bounds = gc.getBounds();

			// Devices whose bounds are null are skipped. An index in deviceSpace may then differ
			// from the device's index in the screen list.
			if (bounds != null) {
				deviceSpace.add(bounds);
			}
		}
	}

	public Rectangle getDeviceLocation(GraphicsConfiguration gConfig) {
		System.out.println("Device origin= " + gConfig.getBounds().getX() + ", " + gConfig.getBounds().getY());
		return gConfig.getBounds();
	}

	/**
	 * Get the unique layout id for this frametype.
	 *
	 * @return A layout id that is unique for this frametype.
	 */
	public String getLayoutID() {
		return LAYOUT_ID;
	}

    public void toggleToolBar(){
        view.toggleToolBar();
    }

	/**
	 * Get the name of the default layout for this frame.
	 *
	 * @return Name of the default layout for this frame.
	 */
	public String getLayoutName() {
		return getLayoutID() + "Default";
	}

	/**
	 * Inherit from the JFrame, we want to make sure we clean-up any necessary items on the view.
	 */
	public void dispose() {
		int operation = getDefaultCloseOperation();

		// Every close operation except HIDE_ON_CLOSE stops the tickers and disposes. Hiding keeps
		// the tickers running.
		if (operation != HIDE_ON_CLOSE) {
			view.cleanupTickers();
			super.dispose();
		} else if (operation == HIDE_ON_CLOSE) {
			setVisible(false);
		}
	}

	/**
	 * Keeps the current width and sets the height to the preferred height
	 * of the entire frame.
	 */
        @Override
	public void pack()
    {
		int width = (int)getSize().getWidth();
		int height = (int)getPreferredSize().getHeight();
		setSize(width,  height);
	}

    @Override
	public void saveLayout(String name, SettingsData layout){
		super.saveLayout(name, layout);
        // Key suffixes must match the ones read in loadLayout.
        layout.putBoolean(name + "TOOLBAR_VISIBLE", view.isToolBarVisible());
        layout.putBoolean(name + "Java2D_ForceOnTop", getIsAlwaysOnTop());
		view.saveLayout(name, layout);
	}

    @Override
	public void loadLayout(String name, SettingsData layout){
		super.loadLayout(name, layout);
		// The view loads first. The toolbar state is applied after it, and the current value is
		// the default when the key is absent.
		view.loadLayout(name, layout);
		toolBarVisible = layout.getBoolean(name + "TOOLBAR_VISIBLE", toolBarVisible);
		// Always-on-top is restored only for non-MDI frames and defaults to false.
		if (!isMDIFrame()){
			setIsAlwaysOnTop(layout.getBoolean(name + "Java2D_ForceOnTop", false));
		}
		view.setToolBarVisible(toolBarVisible);
	}

	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Notifies the view when the frame has moved onto a different screen device.
	 */
        @Override
	public void componentMoved(ComponentEvent e) {
		Rectangle currentBounds = getBounds();
		
		// Check if any of the devices have intersected with
		// the current one and if so then notify the active MainView.
		for (int x = 0; x < deviceSpace.size(); ++x) {
			Rectangle deviceBounds = deviceSpace.get(x);
			
			if (deviceBounds.intersects(currentBounds)) {
				if (deviceLocation != x) {
					deviceLocation = x;
					view.notifyDeviceContextChanged();
				}
				break;
			}
		}
	}

	public void componentResized(ComponentEvent e) {
		// Make sure that the height is always the max of the preferredHeight
		Dimension dim = getPreferredSize();
		Dimension currDim = e.getComponent().getSize();
		
		int width = (int)currDim.getWidth();
		int height = (int)dim.getHeight();

		setSize(width, height);
	}

	public void componentShown(ComponentEvent e) {

	}
    @Override
    public void setStatus(int status)
	{
	}

    @Override
    public void setVisible(boolean visible)
    {
        // An exception thrown by the real setVisible is captured in run, read back and printed
        // here. It is not thrown to the caller.
        SetVisibleInvokeLater invokeLater = new SetVisibleInvokeLater(visible);
        invokeLater.invoke();
        Object obj = invokeLater.getObject();
        if (obj instanceof Exception)
        {
            Exception exception = (Exception) obj;
            exception.printStackTrace();
        }
    }
    private class SetVisibleInvokeLater extends InvokeLater
    {
        private final boolean isVisible;

        public SetVisibleInvokeLater(boolean visible)
        {
            isVisible = visible;
        }

        public void run()
        {
            try
            {
                // Qualified super call, so this override is not re-entered.
                TickerParentFrame.super.setVisible(isVisible);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                setObject(exception);
            }
        }
    }

	public void setIsAlwaysOnTop(boolean isAlwaysOnTop){
		this.isAlwaysOnTop = isAlwaysOnTop;
		// The field is kept alongside the window flag so that saveLayout stores the value set
		// here.
		super.setAlwaysOnTop(isAlwaysOnTop);
	}
	
	public boolean getIsAlwaysOnTop(){
		return isAlwaysOnTop;
	}
	
	public static void listSystemProperties(boolean debug) {
		if (debug) {
			// Turns on Java2D tracing to ticker_2dtrace.log. The setting shows up in the listing
			// below.
			java.lang.System.setProperty("sun.java2d.trace", "log,count,out:ticker_2dtrace.log");
		}
		
		Properties p = java.lang.System.getProperties();
		Iterator<?> iterator = p.entrySet().iterator();
		
		StringOut.println("<-->Listing ALL Current System Properties<-->");
		for (;iterator.hasNext();){	
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iterator.next();
			StringOut.println("Key=" + entry.getKey().toString() + ", Value=" + entry.getValue());		
		}
	}
	
	// Main method for running the standalone version of this frame
	public static void main(String[] args) {
		// Set the windows look
		ILFrame.setReadMDIProperties(false);
		
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());			
		} catch (java.lang.ClassNotFoundException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (java.lang.IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		
		// Standalone runs log Java2D.
		System.setProperty("tickerTapeJava2DLoggingEnabled", "Y");
		TickerParentFrame frame = new TickerParentFrame();
		// Replaces the DISPOSE_ON_CLOSE set in initFrameSettings. dispose still stops the tickers,
		// because only HIDE_ON_CLOSE skips that step.
		frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	/**
	 * Resize the frame to the given size unless it is a docking frame.
	 *
	 * @param width Width of the desired view.
	 * @param height Height of the desired view.
	 */
	public void setSize(int width, int height)
	{
		// Docking frames ignore every size request made through here, including those from pack
		// and componentResized.
		if (!isDockingFrame())
		{
			super.setSize(width, height);
		}	
	}

	/**
	 * Inherit from the WindowListener interface
	 */
	public void windowClosing(WindowEvent e) {
		// Posts a "ClosedWindow" event with this frame as both source and window.
		ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
		EventRegistry.postEvent("ClosedWindow", cWindowEvent);
	}
	
	public void windowOpened(WindowEvent e) {
	}
	
	public void windowClosed(WindowEvent e) {
	}
	
	public void windowIconified(WindowEvent e) {
	}
	
	public void windowDeiconified(WindowEvent e) {
	}
	
	public void windowActivated(WindowEvent e) {
	}
	
	public void windowDeactivated(WindowEvent e) {
	}
}
