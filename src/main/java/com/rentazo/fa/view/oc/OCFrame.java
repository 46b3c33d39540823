/*
 * Top-level window for the option chain view: it creates one OCView, passes layout, title,
 * toolbar, ticker and active-symbol calls to it, and tears it down on close. Construction wires
 * the view into a ViewContainer, sets size and title, and subscribes an inner listener to
 * LoadLayoutComplete events so split pane locations are updated after a layout load. Closing the
 * window posts a ClosedWindow event, and dispose cleans up the view before dropping it and calling
 * the superclass.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.layout.events.LoadLayoutCompleteEvent;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.WindowConstants;

public class OCFrame extends MainFrame implements NeboParent,
		WindowListener, HasActiveSymbol {
	
	private static ResourceHandler theStringBundle = ResourceManager.
		getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
		IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String SYMBOL_STRING_LID = "Symbol";
	private static final String TITLE	= theStringBundle.getString("OC_Frame_Title");
	public static final String LAYOUT_ID = "OCF";
	
	// Defaults
	private int defaultFrameWidth = ScaleUtil.deriveSize(1000);
	private int defaultFrameHeight = ScaleUtil.deriveSize(720);
	
	/**
	 * Set by the constructor, returned by the getters and cleared on dispose.
	 */
	private String quickAccessLayoutName = null;
	private String quickAccessOCFrameName = null;

	// Listener for when layout is loaded so we can update the split pane locations
	private EREventListener loadLayoutListener = null;

	private OCView view;

	public OCFrame(String quickAccessLayoutName, String quickAccessOCFrameName) {
		this.quickAccessLayoutName = quickAccessLayoutName;
		this.quickAccessOCFrameName = quickAccessOCFrameName;

		// The container must exist before the view is handed to it, and the view must exist before
		// setInitialFocus runs below.
		setViewContainer(new ViewContainer());
		
		view = new OCView(this);
		getViewContainer().setView(view);
		
		this.setTitle(TITLE);
		this.setSize(defaultFrameWidth, defaultFrameHeight);
		this.addWindowListener(this);
		
		// Dispose on close so the cleanup routines run.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		readHelpURL();

		this.setInitialFocus();
		
		// Split pane positions are refreshed when a layout load completes, in addition to this
		// frame's own loadLayout.
		loadLayoutListener = new LoadLayoutListener(this);
		EventRegistry.addListener("LoadLayoutComplete", loadLayoutListener);
	}

	public void setInitialFocus() {
		view.setInitialFocus();
	}
	
	/**
	 * Reads the help URL for this frame type from the help bundle and stores
	 * it as a property that can be read by the menubar for the help menu.
	 */
	public void readHelpURL() {
		// The help key is the same OCF string used as LAYOUT_ID.
		String newHelpExtURL = helpBundle.getString("OCF");
		setHelpExtURL(newHelpExtURL);
	}

	
	public void setTitle(String inTitle) {
		super.setTitle(inTitle);
	}
	
	public void setStatus(int status) {
		// No op
	}

	public String getLayoutID() {
		return LAYOUT_ID;
	}

	public void initDefaults() {
		view.initDefaults();
	}

	public OCView getOCView() {
		return view;
	}

	public String getQuickAccessLayoutName() {
		return quickAccessLayoutName;
	}

	public String getQuickAccessOCFrameName() {
		return quickAccessOCFrameName;
	}

	public void loadLayout(String name, SettingsData layout) {
		super.loadLayout(name, layout);
		
		view.loadLayout(name, layout);
		// The title is refreshed last so it shows the view state just loaded.
		updateTitle();		
	}

	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);
		
		view.saveLayout(name, layout);
		// The symbol is stored under the layout name plus Symbol, so name OCF1 gives key
		// OCF1Symbol, and only when the view has a symbol.
		String symbol = view.getSymbol();
		if (symbol != null) {
			layout.put(name + SYMBOL_STRING_LID, symbol);
		}
	}
	
	public void windowClosing(WindowEvent e) {
		// The frame is passed as both the source and the window of the ClosedWindow event.
		ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);	
	}			
	
    public void dispose() {
		// Remove the load layout listener
	    if (loadLayoutListener != null) {
			EventRegistry.removeListener("LoadLayoutComplete", this);
	    }
	    
		// The view is cleaned up while still referenced and only then dropped; after that only
		// getActiveSymbolList and the layout listener check for a null view.
		cleanupView();
		cleanup();
		
		view = null;

		quickAccessLayoutName = null;
		quickAccessOCFrameName = null;

		super.dispose();
    }
	
	public void cleanupView() {
		view.cleanup();
	}
	
	public void cleanup() {
	}
	
	public void setSymbol(String inSymbol) {
		// The argument is not used; the title comes from the view.
		updateTitle();
	}

	public void updateTitle() {
		String title = view.getTitle();
		setTitle(title);
	}
	
	public void toggleToolBar() {
		view.toggleToolBar(null);
	}
	
	public void toggleToolBar(Object source) {
		view.toggleToolBar(source);
	}
	
	public void windowActivated(WindowEvent e) {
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

	/**
	 * Readjust Ticker Window Size
	 */
	public void readjustTicker() {
		view.readjustTicker();
	}	

	/**
	 * Returns the active symbols shown on the view, or null once the view is gone.
	 */
	public List<String> getActiveSymbolList() {
		return view == null ? null : view.getActiveSymbolDataList();
	}

	/**
	 * Allows other Views to modify the active symbols which are shown on this view.
	 */
	public void setActiveSymbol(String subscribeStr) {
		view.setActiveSymbolData(subscribeStr);
	}
	
	private class LoadLayoutListener extends EREventListener {
		public LoadLayoutListener(Object target) {
			super(target);
		}
		
		public void doEvent(EventObject e) {
			if (e instanceof LoadLayoutCompleteEvent) {
				doEvent((LoadLayoutCompleteEvent)e);
			}
		}
		
		public void doEvent(LoadLayoutCompleteEvent e) {
			// The null check covers a layout event that arrives after dispose has dropped the
			// view.
			if (e != null && view != null) {
				view.updateSplitPaneLayoutLocations();
			}
		}
	}
}
