package com.rentazo.fa.view.orderupdate;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.util.ScaleUtil;

import java.awt.event.WindowEvent;
import java.util.List;

/**
 * {@link MainFrame} for the "Order Update" idea
 */
public class OrderUpdateFrame extends MainFrame implements NeboParent, HasActiveSymbol {
	/** the static title of the frame */
	static final String TITLE = "Order Update";
	
	/** the layout ID for this idea */
	public static final String LAYOUT_ID = "OrderUpdateFrame2_LAYOUT_ID";
	
	/** Symbol string lid */
	private static final String SYMBOL_STRING_LID = "Symbol";

	/** the view component for the frame */
	private OrderUpdateView zview;

	
	/**
	 * Public Constructor.  Creates the {@link OrderUpdateView} component and
	 * adds it to the frame.
	 */
	public OrderUpdateFrame() {
		super(TITLE);
		// The view container must exist before the view is built, because the view is handed to
		// getViewContainer() two lines later.
		setViewContainer(new ViewContainer());
		// The view's constructor builds the toolbar and starts its own OE connection handler,
		// which may set this frame's title as soon as a connection is reported.
		zview = new OrderUpdateView(this);
		getViewContainer().setView(zview);
        // The base size of 400 by 150 is passed through ScaleUtil, so the frame scales with the
        // display instead of using fixed pixels.
        setSize(ScaleUtil.deriveSize(400), ScaleUtil.deriveSize(150));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    	this.readHelpURL();
		
		// Every callback of this listener is empty, so this call only starts the OE connection;
		// connected or disconnected titles come from the view's handler.
		OEAuthenticationHelper.getInstance().startConnection(new MyOEConnectionListener());
	}
	
    public void readHelpURL() {
    	String newHelpExtURL =
			MainFrame.helpBundle.getString(LAYOUT_ID);
		this.setHelpExtURL(newHelpExtURL);
    }
	
	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.MainFrame#updateTitle()
	 */
	@Override
	public void updateTitle() {
		// A docked window keeps the title the docking layout gives it. Otherwise the title is
		// reset to the plain TITLE, which also drops any disconnected suffix the view appended.
		if (DockingLayout.getDockingWindowTitle(this) != null) return;
		setTitle(TITLE);
	}

	
	/**
	 * Toggle the tool bar.
	 */
	@Override
	public void toggleToolBar() {
		zview.toggleToolBar();
	}

	
	/**
	 * return true if the tool bar is visible
	 */
	@Override
	public boolean isToolBarVisible() {
		return zview.isToolBarVisible();
	}
	
	
	/**
	 * Get the Layout ID for this idea
	 */
	@Override
	public String getLayoutID() {
		return LAYOUT_ID;
	}

	
	@Override
	public String getSymbolLid() {
		return SYMBOL_STRING_LID;
	}
	
	
	/** initialize all default data for this frame */
	@Override
	protected void initDefaults() {
		zview.initDefaults();
	}
	
	
	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.MainFrame#loadLayout(java.lang.String, com.rentazo.fa.data.SettingsData)
	 */
	@Override
	public void loadLayout(String name, SettingsData layout) {
		// The frame loads first, then the view, and the title is refreshed last, once both have
		// loaded.
		super.loadLayout(name, layout);
		zview.loadLayout(name, layout);
		updateTitle();
	}
	
	
	@Override
	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);
		zview.saveLayout(name, layout);
	}

	
	/** no status to set */
	@Override
	public void setStatus(int status) {
	}

	
	@Override
	public void dispose() {
		// The view's query resources are released and the view disposed before the frame itself
		// goes away.
		zview.cleanup();
		zview.dispose();
		super.dispose();
	}
	
	
	/**
	 * Closing only posts a ClosedWindow event with this frame as both source and subject; disposal
	 * follows from DISPOSE_ON_CLOSE.
	 */
	public void windowClosing(WindowEvent e) {
		ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
		EventRegistry.postEvent("ClosedWindow", cWindowEvent);
	}
	

	/**
	 * @see NeboParent#getSymbolData()
	 */
	@Override
    public SymbolData getSymbolData() {
        // Stays null when the toolbar has no subscribe string, so callers must handle a missing
        // symbol.
        SymbolData symData = null;
        
        String subscribedSymbol = zview.getToolBar().getSymbolDataString();
        
        if (subscribedSymbol != null)
            symData = UserData.getMasterUser().getPortfolio().getSymbol(subscribedSymbol);
        
        return symData;
    }

	
	/**
	 * @see NeboParent#changeSymbol(String)
	 */
	@Override
    public void changeSymbol(String symbolStr) {
	    zview.getToolBar().symbolChanged(symbolStr);
    }
	
	/**
	 * @return the list of active symbols, or null if there is none
	 */
	@Override
	public List<String> getActiveSymbolList() {
	    // Null when there is no view or when the toolbar has no subscribed symbol; never an empty
	    // list.
	    return zview == null ? null : zview.getToolBar().getActiveSymbolDataList();
	}

    @Override
    public void setActiveSymbol(String subscribeStr) {
        // A null subscribe string is ignored, so it cannot clear the current symbol through this
        // path.
        if(zview != null && subscribeStr != null)
            zview.getToolBar().setActiveSymbol(subscribeStr);
    }
	
	/**
	 * Class to catch the OE Connection events.
	 */
	private class MyOEConnectionListener implements OEConnectionListener {

		/**
		 * @see OEConnectionListener#connectionClosed()
		 */
		@Override
		public void connectionClosed() {
		}

		
		/**
		 * @see OEConnectionListener#connectionOpened(java.lang.String)
		 * @param serverConnectionName the name of the server connection
		 */
		@Override
		public void connectionOpened(String serverConnectionName) {
		}
		
		
		/**
		 * @see OEConnectionListener#serviceUpdate(OEMessage)
		 */
		@Override
		public void serviceUpdate(OEMessage message) {
		}		

		
		/**
		 * @see OEConnectionListener#userInfoReceived(OEMessage)
		 */
		@Override
		public void userInfoReceived(OEMessage message) {
		}

		@Override
		public void connectionExists(String serverConnectionName) {
		}
	}
}
