/*
 * Tracks the application's top-level frames and loads, saves, preloads and closes named window
 * layouts for them. A single lazily created instance registers its event listeners once and keeps
 * shared sets: frames showing, frames locked so they survive layout switches, frames waiting to be
 * closed, and hidden frames prebuilt for each fast-load layout. Loading hides or buffers the
 * current frames, builds each saved FrameN section through its menu feature, registers it, closes
 * the buffered frames and then shows the new ones. Saving writes the frames as Frame0 onward plus
 * a window count, and listeners turn settings, lock, close and cycle events into these calls.
 */
package com.rentazo.fa.view;

import com.google.common.base.Strings;
import com.rentazo.event.CycleAppServerEvent;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.applet.NPreloadClasses;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.Progress;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfo;
import com.rentazo.fa.data.properties.ExtendedSettingsData;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.alert.AlertParentFrame;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.cfshtml.CfsHtmlLiteParentFrameNew;
import com.rentazo.fa.view.chart.ChartParentFrame;
import com.rentazo.fa.view.future.spreads.FutureSpreadsFrame;
import com.rentazo.fa.view.html.HtmlAppHostChangeEvent;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlNetworkManager;
import com.rentazo.fa.view.html.integrated.IntegratedMenuFeatureData;
import com.rentazo.fa.view.launchbar.DockingToolBar;
import com.rentazo.fa.view.launchbar.LaunchBar;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.layout.events.AddLockedWindowEvent;
import com.rentazo.fa.view.layout.events.DeletePreloadedLayoutEvent;
import com.rentazo.fa.view.layout.events.LoadLayoutCompleteEvent;
import com.rentazo.fa.view.layout.events.LoadLayoutStartEvent;
import com.rentazo.fa.view.layout.events.PreloadProgressEvent;
import com.rentazo.fa.view.layout.events.ReloadPreloadedLayoutEvent;
import com.rentazo.fa.view.layout.events.RemoveLockedWindowEvent;
import com.rentazo.fa.view.layout.events.RemovePreloadedLayoutsEvent;
import com.rentazo.fa.view.layout.events.SystemStatusAddLockedWindowEvent;
import com.rentazo.fa.view.layout.events.SystemStatusRemoveLockedWindowEvent;
import com.rentazo.fa.view.menufeature.MLSMenuFeature;
import com.rentazo.fa.view.menufeature.OptionChainMenuFeature;
import com.rentazo.fa.view.menufeature.PretradeMenuFeature;
import com.rentazo.fa.view.news.NewsFrame;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.oe.OEAccountTabbedFrameZ;
import com.rentazo.fa.view.oe.OEPositionsFrame;
import com.rentazo.fa.view.oe.basket.BasketBufferedFrameCreator;
import com.rentazo.fa.view.oe.basket.BasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketBufferedFrameCreator;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.pretrade.PretradeFrame;
import com.rentazo.fa.view.qw.QuoteWatchParentFrame;
import com.rentazo.fa.view.services.ServiceAppManager;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.systemstatus.SystemStatusMenuFeature;
import com.rentazo.fa.view.systemstatus.oedest.OEDestStatusFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.FeatureUsageMask;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.TabWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds all window bookkeeping in one instance reached through getInstance; most launch methods
 * synchronize on that instance, while changes to the locked set are guarded by the separate static
 * objectLock.
 */
public class WindowManager  
{
	/**
	 * layout IDs of frames that need a connection to the OE server
	 */
	private static final String OE_DEP_FRAMES[] = { "OEAccountF+", "AllocationBunching", "ALLOC_ICON", "AllocViewSingle",
	    "GenericF", "AGF", "OEBasket", "NeoBasket", "dashtu", "HazyF", "IOIAIEIUI", "DepthTicketF", "OCF", "OEMMF", 
	    "PairsTradingF", "RiskF", "OrderParentF", "TrackExecF", "UserSpreadF"
	};
	
	/**
	 * Written under layoutVersion_LID into every layout saved here. A stored layout without that
	 * key is treated as old style, and loading or preloading it first builds a quote watch frame
	 * from its oldLaunchPadFrame_LID section.
	 */
	public static final String layoutVersion = "3.0";
    public static final String layoutVersion_LID = "LayoutVersion";
    /**
     * Key holding the saved window count as a decimal string; readers default to 0 when it is
     * absent, so such a layout builds no FrameN windows.
     */
    public static final String NUM_OF_WINDOWS_STRING = "NumWindows";
    /**
     * Prefix of each window's section; with index 2 the window is saved and restored under
     * "Frame2", and its menu feature is found from the key "Frame2LayoutID".
     */
    public static final String WINDOW_NUM_STRING = "Frame";
    public static final String oldLaunchPadFrame_LID = "Main";

	/**
	 * Localized strings come from this handler; LOCKED_LAYOUT_NAME is the name compared against to
	 * detect the locked layout, and FEATURE_NOT_ENABLED is a format string filled with a feature's
	 * long name.
	 */
	private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	public static final String LOCKED_LAYOUT_NAME = theStringBundle.getString("Locked_Layout_Name");
	public static final String FEATURE_NOT_ENABLED = theStringBundle.getString("Feature_Not_Enabled");
	
	private static final Logger logger = LoggerFactory.getLogger(WindowManager.class);

	/**
	 * The holder class is only initialized on the first call, so the instance and its listener
	 * registrations are created then, and JVM class initialization makes that creation happen once
	 * even with concurrent callers.
	 */
	public static WindowManager getInstance() {
		return LazyInitializationHolder.managerInstance;
	}

	/**
	 * Static lock taken around compound changes to the locked window set, such as moving frames
	 * between it and the showing set.
	 */
	private static final Object objectLock = new Object();

	/**
	 * Each creator hands out basket frames for launchBasket and launchNBasket; getBufferedFrame
	 * may give null, which both callers check before configuring the frame.
	 */
	private final BasketBufferedFrameCreator bufferBasketCreator = new BasketBufferedFrameCreator();
	private final NBasketBufferedFrameCreator bufferBasketCreator2 = new NBasketBufferedFrameCreator();
	
	/**
	 * Frames currently registered as visible and not locked. Copy-on-write sets let listeners and
	 * Swing code iterate over a snapshot while other code adds or removes frames, and they keep
	 * insertion order, which updateFocusOrder and the first-match lookups rely on.
	 */
	private final CopyOnWriteArraySet<MainFrame> showing = new CopyOnWriteArraySet<MainFrame>();
	private final CopyOnWriteArraySet<HtmlNetworkManager> showingNetworkManagers = new CopyOnWriteArraySet<HtmlNetworkManager>();
	/**
	 * Frames hidden during a layout switch and waiting to be disposed by closeAllHiddenWindows.
	 * Not final because RemovePreloadedLayoutsListener points it at a layout's preload set before
	 * closing that set.
	 */
	private Set<MainFrame> closing = new CopyOnWriteArraySet<MainFrame>();

	/**
	 * Maps each fast-load layout to the frames built for it ahead of time, in build order. Frames
	 * here are hidden, set to hide on close, and reused by enableLayout instead of being rebuilt
	 * on every switch.
	 */
	private final Map<SettingsData, LinkedHashSet<MainFrame>> preloadLayoutTable = new Hashtable<SettingsData, LinkedHashSet<MainFrame>>();
	/**
	 * Frame index in the saved layout of the alert window preloaded for each fast-load layout.
	 */
	private final Map<SettingsData, Integer> preloadAlertIndexTable = new Hashtable<SettingsData, Integer>();
	/**
	 * Frames locked so that layout switches leave them open; the hide and close helpers skip every
	 * frame found here.
	 */
	private final CopyOnWriteArraySet<MainFrame> lockedWindowSet = new CopyOnWriteArraySet<MainFrame>();

	/**
	 * Set at the start of a full layout load and cleared at its normal end; isLayoutLoading
	 * exposes it to other code.
	 */
	private static AtomicBoolean layoutLoading = new AtomicBoolean(false);
	
	/**
	 * Holder idiom: managerInstance is built when this class is first touched, which only
	 * getInstance does.
	 */
	private static final class LazyInitializationHolder {
		private static final WindowManager managerInstance = new WindowManager();
		
	}
	
    /**
     * Private so only the holder creates the instance; listener registration therefore happens
     * once per process.
     */
    private WindowManager()
    {
    	addEventListeners();
    	
    }

    /**
     * Each listener is bound to an event name string, and the posting side must use the identical
     * string; postProgressEvent posts under the same "PreloadProgess" spelling used here. The
     * progress listener is given no parent frame, so its progress window is built now, at
     * registration.
     */
    private void addEventListeners() {
	    EventRegistry.addListener("SettingsEvent", new LayoutEventListener(this));
	    EventRegistry.addListener("RemovePreloadedLayouts", new RemovePreloadedLayoutsListener(this));
	    EventRegistry.addListener("DeletePreloadedLayout", new DeletePreloadedLayoutListener(this));
	    EventRegistry.addListener("AddLockedWindow", new AddLockedWindowListener(this));
		EventRegistry.addListener("RemoveLockedWindow", new RemoveLockedWindowListener(this));
		EventRegistry.addListener("CycleWindow", new CycleWindowListener(this));
		EventRegistry.addListener("CycleHeadline", new CycleNewsHeadlineListener(this));
		EventRegistry.addListener("ClosedWindow", new ClosedWindowListener(this));
	    EventRegistry.addListener("PreloadProgess", new PreloadProgressListener(null, this));	
	    EventRegistry.addListener("PasswordWarningEvent", ChangePasswordManager.getEventListener());
	    EventRegistry.addListener("CycleHtmlWindowAppServerEvent", new CycleHtmlWindowAppServerListener(this));	    
    }

    /**
     * Logs the frame's ID taken from its toString value, then adds it; adding a frame already
     * present leaves the set unchanged, so repeated registration has no further effect.
     */
    public void addWindow(MainFrame inFrame)
    {
    	String layout = getWindowID(inFrame.toString());
        StringOut.println("WINDOW", layout + ":" + MainFrame.getLayoutDisplayName() + ":" + inFrame.getTitle() +
                          ":add to VISIBLE window collection");
        showing.add(inFrame);
    }

    /**
     * Network manager windows are kept in their own set and never enter showing, so layout saving
     * and window state changes do not touch them.
     */
    public void addNetworkManager(HtmlNetworkManager networkManagerFrame) {
    	showingNetworkManagers.add(networkManagerFrame);
	}

    private Set<MainFrame> getLockedWindowList() {
	    return lockedWindowSet;
    }

    private Map<SettingsData, LinkedHashSet<MainFrame>> getPreloadLayoutTable() {
    	return preloadLayoutTable;
    }
    
    /**
     * Returns the live set, not a copy; callers that add or remove change this manager's state
     * directly.
     */
    public  Set<MainFrame> getShowing() {
        return showing;
    }

    /**
     * Request order data for the first visible classic account window, if any.
     */
    public void requestDataForAccountClassicWindows() {
    	// Stops after the first matching frame, checking classic and positions frames in showing
    	// order, so only one account window is asked for order data.
    	for (MainFrame frame : showing) {
    		if (frame instanceof OEAccountTabbedFrameZ) {
    			((OEAccountTabbedFrameZ) frame).getReader().requestOrderDataCurrentAccount();
    			break;
    		} else if (frame instanceof OEPositionsFrame) {
    			((OEPositionsFrame) frame).requestOrderDataCurrentAccount();
    			break;
    		}
    	}
    }
                                             
    /**
     * Creates a new chart frame with the given docking state.
     * @return ChartParentFrame in initialized state
     */
    private synchronized ChartParentFrame getBufferedChartFrame(boolean doLoadDefaultSymbol, Set<DockingState> dockingState) {
    	// Builds a fresh ChartParentFrame on every call with the given default-symbol flag and
    	// docking state.
    	return new ChartParentFrame(doLoadDefaultSymbol, dockingState);
    }
    
    /**
     * @return ChartParentFrame in initialized state and set to visible
     */
    public synchronized ChartParentFrame launchChart(boolean doLoadDefaultSymbol, Set<DockingState> dockingState) {
        // Returns null if building the frame throws; if a later step throws, the partly set up
        // frame is still returned, logged but possibly not shown or registered.
        ChartParentFrame frame = null;
        try {
            frame = getBufferedChartFrame(doLoadDefaultSymbol, dockingState);
            frame.loadDefaultLayout();
            frame.setVisible(true);
            addWindow(frame);
        }
        catch (Exception e) {
            StringOut.printException(e);
        }
        return frame;
    }
    
    /**
     * Opens a spread matrix for the symbol and registers it; failures are only logged, so the
     * caller gets no signal.
     */
    public synchronized void launchSpreadMatrix(SymbolData symData) {

    	try    	
    	{
    		FutureSpreadsFrame frame = new FutureSpreadsFrame(symData, true);	
    		frame.setVisible(true);
    		addWindow(frame);
    	}
    	catch (Exception e)
    	{
    		StringOut.printException(e);
    	}

    }    

    /**
     * Loads the default layout and registers the frame before showing it, then selects the first
     * row. A user cancel raised while the frame is built is ignored silently; other failures are
     * logged.
     */
    public synchronized void launchOEAccountZ() {
        try {
            OEAccountTabbedFrameZ frame = new OEAccountTabbedFrameZ();
			if (frame != null)
			{
				frame.loadDefaultLayout();
				addWindow(frame);
				frame.setVisible(true);
				frame.selectRow(0);    		
			}
        } catch (OEUserCancelException e) {
			//do nothing, user has cancelled.
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    /**
     * Takes a frame from the basket creator, applies the default frame layout and then the default
     * table layout, and registers it even when visible is false. Errors are logged and also shown
     * in a dialog; null is returned when the creator gives no frame or building fails before
     * assignment.
     */
    public synchronized BasketFrame launchBasket(boolean visible) {
        BasketFrame frame = null;
        try {
            frame = (BasketFrame) bufferBasketCreator.getBufferedFrame();
            if (frame != null) {
                // load the default for basket layout
                frame.loadDefaultLayout();
                // now load the default table layout
                frame.setDefaultTableLayout();
                frame.setVisible(visible);
                addWindow(frame);
            }
            
        } catch (Exception e) {
            StringOut.printException(e);
            JOptionPane.showMessageDialog(AllApplet.getAllApplet(), e.toString());
        }

        return frame;
    }
    
    /**
     * Same sequence as launchBasket, using the second creator and NBasketFrame.
     */
    public synchronized NBasketFrame launchNBasket(boolean visible) {
        NBasketFrame frame = null;
        try {
            frame = (NBasketFrame) bufferBasketCreator2.getBufferedFrame();
            if (frame != null) {
                // load the default for basket layout
                frame.loadDefaultLayout();
                // now load the default table layout
                frame.setDefaultTableLayout();
                frame.setVisible(visible);
                addWindow(frame);
            }
            
        } catch (Exception e) {
            StringOut.printException(e);
            JOptionPane.showMessageDialog(AllApplet.getAllApplet(), e.toString());
        }

        return frame;
    }    

    /**
     * True only when the system property launchLocal is set to "true", as read by
     * Boolean.getBoolean.
     */
    public static boolean launchLocal() {
				return Boolean.getBoolean("launchLocal");
    }
    
    /**
     * Utility method to return the first visible CfsHtmlLiteParentFrameNew, null if there is none.
     */
    public synchronized CfsHtmlLiteParentFrameNew getCFSParentFrame(){
    	// Returns the first match in showing order; locked and preloaded frames are not searched.
    	Iterator<MainFrame> iterator = getShowing().iterator();
    	while (iterator.hasNext()) {
    		MainFrame frame = iterator.next();
    		if (frame instanceof CfsHtmlLiteParentFrameNew) {
    			return (CfsHtmlLiteParentFrameNew) frame;
    		}
    	}
    	return null;
    }
    
    /**
     * Utility method to return the currently active AlertParentFrame, null if frame is not being rendered. 
     */
    public synchronized AlertParentFrame getAlertParentFrame(){
    	// Returns the first match in showing order; locked and preloaded frames are not searched.
    	Iterator<MainFrame> iterator = getShowing().iterator();
    	while (iterator.hasNext()) {
    		MainFrame frame = iterator.next();
    		if (frame instanceof AlertParentFrame) {
    			return (AlertParentFrame) frame;
    		}
    	}
    	return null;
    }
    
    /**
     * Reuses a showing alert frame or creates and registers a new one, then lets launchFrame focus
     * or raise it. The loop does not stop at a match, so with several alert frames in showing the
     * last one in iteration order is used, while getAlertParentFrame returns the first.
     */
    public synchronized AlertParentFrame launchAlert(boolean setFocus){
    	AlertParentFrame parentFrame = null;
    	
    	Iterator<MainFrame> iterator = getShowing().iterator();
    	MainFrame frame;
    	while (iterator.hasNext())
    	{
    		frame = iterator.next();
    		if (frame  instanceof AlertParentFrame) {
	    		parentFrame = (AlertParentFrame) frame;
	    	}
    	}
    	if (parentFrame == null) {
    		parentFrame = new AlertParentFrame();
    		addWindow(parentFrame);
    	}
		
    	launchFrame(setFocus, parentFrame);
    	 	   	
    	return parentFrame;    	    	
    }

	/**
	 * Only acts on a visible frame. A docking frame gets focus only when setFocus is true: a
	 * docked window restores its focus, and an undocked one whose parent is a TabWindow has its
	 * tab selected. A visible MDI frame is brought to front regardless of setFocus; any other
	 * frame is left as is.
	 */
	private static void launchFrame(boolean setFocus, MainFrame parentFrame) {
		if (parentFrame.isDockingFrame()) {
    		if (parentFrame.isVisible()) {
    			DockingLayout layout = ((DockingLayout)parentFrame.getContainerLayout());
    			if (setFocus)
    			{
    				if (!layout.getDockingWindow().isUndocked()) {
						layout.getDockingWindow().restoreFocus();
    				}
					else
					{
						DockingWindow root = layout.getDockingWindow().getWindowParent();
						if (root instanceof TabWindow) {
							final TabWindow tabWindow = (TabWindow)root;
							final int index = tabWindow.getChildWindowIndex(layout.getDockingWindow());
							tabWindow.setSelectedTab(index);
						}
					}
				}
    		}
    	}
    	else if (parentFrame.isMDIFrame()) {
    		if (parentFrame.isVisible()) {
    			parentFrame.toFront();
    		}
    	}
	}

    /**
     * Set's the currently viewed tab of the main window. Currently only implemented for docking.
     * @param frameToSelect
     * @return false if the frame does not use a docking layout
     */
    public boolean setMainTab(MainFrame frameToSelect) {
		// When the docking window's parent is not a TabWindow nothing is selected, yet true is
		// still returned because the frame does use a docking layout.
		if (!(frameToSelect.getContainerLayout() instanceof DockingLayout)) {
			return false;
		}
		DockingLayout layout = ((DockingLayout)frameToSelect.getContainerLayout());
		DockingWindow root = layout.getDockingWindow().getWindowParent();
		if (root instanceof TabWindow) {
			final TabWindow tabWindow = (TabWindow)root;
			final int index = tabWindow.getChildWindowIndex(layout.getDockingWindow());
			tabWindow.setSelectedTab(index);
		}
		return true;
    }

    /**
     * The status frame is a shared instance that is not added to showing; it is only laid out and
     * shown when currently hidden, so calling this while it is visible does nothing. Failures go
     * to a dialog and are not logged.
     */
    public synchronized void launchSystemStatus()
    {
        try
        {
            SystemStatusFrame frame = SystemStatusFrame.getInstance();
            if (frame != null && !frame.isVisible()) {
            	frame.loadDefaultLayout();
                frame.setVisible(true);
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(AllApplet.getAllApplet(), e.toString());
        }
    }

    /**
     * Like launchSystemStatus, but the destination status frame is also registered in showing
     * after it is shown.
     */
    public synchronized void launchOEDestStatus()
    {
        try
        {
            OEDestStatusFrame frame = OEDestStatusFrame.getOEDestStatusFrame();
            if (frame != null && !frame.isVisible()) {
            	frame.loadDefaultLayout();
                frame.setVisible(true);
                addWindow(frame);
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(AllApplet.getAllApplet(), e.toString());
        }
    }

    /**
     * Reuses the first showing basket already marked as the auto frame; otherwise launchBasket
     * builds a hidden basket, which it registers in showing, and it is marked here. The nested
     * call works because launchBasket synchronizes on this same instance.
     */
    public synchronized BasketFrame getAutoBasketFrame() {
        BasketFrame basketFrame = null;
        Iterator<MainFrame> iterator = getShowing().iterator();
        MainFrame frame;
        while (iterator.hasNext())
        {
            frame = iterator.next();
            if (frame instanceof BasketFrame)
            {
                BasketFrame bFrame = (BasketFrame) frame;
                if (bFrame.isAutoFrame()) {
                    basketFrame = bFrame;
                    break;
                }
            }
        }
        if (basketFrame == null) {
            basketFrame = launchBasket(false);
            if (basketFrame != null) {
                basketFrame.setAutoFrame(true);
            }
        }
        return basketFrame;
    }

    /**
     * Same lookup-or-create as getAutoBasketFrame, for NBasketFrame through launchNBasket.
     */
    public synchronized NBasketFrame getAutoBasketFrame2() {
        NBasketFrame basketFrame = null;
        Iterator<MainFrame> iterator = getShowing().iterator();
        MainFrame frame;
        while (iterator.hasNext())
        {
            frame = iterator.next();
            if (frame instanceof NBasketFrame)
            {
                NBasketFrame bFrame = (NBasketFrame) frame;
                if (bFrame.isAutoFrame()) {
                    basketFrame = bFrame;
                    break;
                }
            }
        }
        if (basketFrame == null) {
            basketFrame = launchNBasket(false);
            if (basketFrame != null) {
                basketFrame.setAutoFrame(true);
            }
        }
        return basketFrame;
    }
    /**
     * Launches without an originating event, so no key modifiers, direct message or symbol
     * subscription apply.
     */
    public MainFrame launchWindow(String frameID) {
        return launchWindow(frameID, null);
    }
    
    /**
     * Resolves frameID to a menu feature, checks permission, builds the frame and adjusts its
     * docking state, then lays it out, shows and registers it. Returns null when no feature
     * matches, the user lacks permission, the feature is system status, building yields null, or a
     * step throws before the frame is assigned.
     */
    public MainFrame launchWindow(String frameID, OpenWindowEvent event) {
        MainFrame frame = null;
        try {
            // Lookup order is plain features by layout ID, integrated features by layout ID, then
            // both by long name, so a layout ID match always wins over a long name match.
            MenuFeature f = MenuFeatureData.getMenuFeatureByLayoutID(frameID);
            if (f == null) {
            	f = IntegratedMenuFeatureData.getMenuFeatureByLayoutID(frameID);
            }
			if (f == null) {
			   f = MenuFeatureData.getMenuFeatureByLongName(frameID);
			}
			if (f == null) {
			   f = IntegratedMenuFeatureData.getMenuFeatureByLongName(frameID);
			}
            // With no match both feature tables are dumped to the log to help trace the ID, and
            // null is returned.
            if (f == null) {
                StringOut.println("No MenuFeature found for " + frameID);
                MenuFeatureData.dump(frameID);
                IntegratedMenuFeatureData.dump();
                return null;
            }

            // Rejected only when all three are false: the feature ID is not enabled for the master
            // user, integrated HTML is not enabled, and this is not the brand exception for
            // "MarketImpactF".
            if (!UserData.getMasterUser().isFeatureEnabled(f.getID()) && !UserData.getMasterUser().isIntegratedHtmlEnabled()
            		&&  !(CompanyBrand.isSAC() && frameID.equals("MarketImpactF")) ) {
            	//Attempt was made to open a feature the user does not have
                StringOut.println("User not permissioned for feature " + frameID);
                return null;
            }

            // System status is a shared frame handled directly here, so null is returned even
            // though the frame is shown.
            if (f instanceof SystemStatusMenuFeature)
            {
                SystemStatusFrame statusFrame = SystemStatusFrame.getInstance();
                if (statusFrame != null) {
                    statusFrame.loadDefaultLayout();
                    statusFrame.setVisible(true);
                }
                return null;
            }
            

           
            // Clears the quick-access names that createWindowFromLayout sets, so this launch does
            // not carry a saved layout's layout or frame name.
            if (f instanceof OptionChainMenuFeature) {
                ((OptionChainMenuFeature)f).setQuickAccessLayoutName(null);
                ((OptionChainMenuFeature)f).setQuickAccessOCFrameName(null);
            }
            // For feature 104, when feature 175 is enabled, an event-driven launch with both Ctrl
            // and Shift reported as pressed builds the legacy frame with editor and any other
            // launch builds the normal frame; without feature 175 the legacy frame is always
            // built.
            if (f.getID() == 104) { // MLS
            	if (UserData.getMasterUser().isFeatureEnabled(175)) {
            		final int ctrlState = GlobalHotKeyHandler.getCtrlState();
            		final int shiftState = GlobalHotKeyHandler.getShiftState();
            		
                	if (event != null && f instanceof MLSMenuFeature && ctrlState == KeyEvent.KEY_PRESSED && shiftState == KeyEvent.KEY_PRESSED) {
                		frame = ((MLSMenuFeature)f).buildLegacyFrameWithEditor();
                	} else {
                		frame = f.buildFrame();
                	}
            	} else {
            		frame = ((MLSMenuFeature)f).buildLegacyFrameWithEditor();
            	}
            } else {
            	frame = f.buildFrame();
            }
            
            // A null frame is returned at once, with no layout, registration or usage tracking.
            if (frame == null) {
                return frame;
            }

            // a singleton frame that is reopened follows the current launch-as-floating setting
            if (f.isSingleton() && f.isSingletonCreated() && !frame.isVisible() && frame.isDockingFrame()) {
                final DockingLayout dockingLayout = (DockingLayout) frame.getContainerLayout();
                boolean floating = DockingLayout.isLaunchAsFloating();
				if (floating) {
                	dockingLayout.addDockingState(DockingState.OPEN_AS_FLOATING, true);
                } else {
                	dockingLayout.removeDockingState(DockingState.OPEN_AS_FLOATING);
                }
            }
            
            //Always save ALT+Shift as an override
            boolean altShift = false;
            if (event != null) {	
	            final int keyModifier = event.getKeyModifier();
	        	// Both bits must be set and extra modifiers do not matter, so ALT plus SHIFT plus
	        	// CTRL also counts. A matching docking frame is marked to open floating, even when
	        	// the singleton step above removed that state.
	        	altShift = (keyModifier & InputEvent.ALT_MASK) == InputEvent.ALT_MASK &&
	        			(keyModifier & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK;
	            if (altShift) {
	            	if (frame.isDockingFrame()) {
	                	((DockingLayout)frame.getContainerLayout()).addDockingState(DockingState.OPEN_AS_FLOATING, true);
	            	}
	            }
	            
	            // a non-singleton frame launched from a navigation panel button opens floating
	            Object src = event.getSource();
	            if ((src instanceof NavToolTipUtil.ButtonPressAction) && frame.isDockingFrame() && !f.isSingleton() && !f.isSingletonCreated()) {
	               	((DockingLayout)frame.getContainerLayout()).addDockingState(DockingState.OPEN_AS_FLOATING, true);
	            }
            }
            // A launch without an event clears any direct message by passing null.
            frame.setDirectMessage(event != null ? event.getDirectMessage() : null);
            ViewUtil.centerOnParentScreen(frame, AllApplet.getLaunchToolBar());
            // The layout is applied before setVisible, so the frame first appears with its default
            // settings, and it is registered in showing only after being shown.
            frame.loadDefaultLayout(event);
            frame.setVisible(true);
            addWindow(frame);
            
            String layout = getWindowID(frame.toString());
            StringOut.println("WINDOW", layout + ":" + MainFrame.getLayoutDisplayName() + ":" + frame.getTitle() +
                              ":Load Layout Window");

           	// Only frames that take an active symbol, launched from an event that carries a
           	// subscribe string, get a subscription.
           	if (frame instanceof HasActiveSymbol && event != null) {
        		final HasActiveSymbol activeFrame = (HasActiveSymbol) frame;
           		final String subscribeStr = event.getSubscribeString();
     		   	if (subscribeStr != null) {
                    // subscribe after the frame has finished setting up
    				SwingUtilities.invokeLater(() -> activeFrame.setActiveSymbol(subscribeStr));
        		}
           	}
            
            // Recorded only after the frame was built, laid out, shown and registered without an
            // exception.
            setFeatureUsageMask(frameID);

        } catch (Exception e) {
            StringOut.printException(e);
        }
        return frame;
    }

    /**
     * Maps a few known frame IDs to fixed mask values, each a distinct power of two; for example
     * "ChartF" sets 2 and "HazyF" sets 8, and any other ID records nothing. The comparisons are
     * case-sensitive.
     */
    private void setFeatureUsageMask(String frameID)
    {
        FeatureUsageMask usageSet = FeatureUsageMask.getInstance(); 
        if ( frameID.equals("FilterF") ) {
            usageSet.set(32L);
        } else if ( frameID.equals("RFL") ) {
            usageSet.set(64L);
        } else if ( frameID.equals("IOIAIEIUI") ) {
            usageSet.set(16L);
        } else if ( frameID.equals("ChartF") ) {
            usageSet.set(2L);
        } else if ( frameID.equals("OEAccountF+") ) {
            usageSet.set(4L);
        } else if ( frameID.equals("ts") ) {
            usageSet.set(128L);
        } else if ( frameID.equals("HazyF")) {
        	usageSet.set(8L);
        }
    	
       
    }

    /**
     * Builds the window stored in section FrameN of a layout without laying it out or showing it;
     * callers apply its section and register it. Unlike launchWindow, only layout IDs are looked
     * up, not long names. Returns null when the feature is unknown or not permitted, or on any
     * exception, which is logged.
     */
    public MainFrame createWindowFromLayout(SettingsData layout, int windowNum) {
        MainFrame frame = null;

        try {
            // With windowNum 3 this reads "Frame3LayoutID" and "Frame3ParentFrameID", the latter
            // defaulting to "0" when absent.
            String layoutIDName = layout.get("Frame" + windowNum + "LayoutID");
            String parentFrameID = layout.get("Frame" + windowNum + "ParentFrameID", "0");

            MenuFeature f = MenuFeatureData.getMenuFeatureByLayoutID(layoutIDName);
            if (f == null) {
            	f = IntegratedMenuFeatureData.getMenuFeatureByLayoutID(layoutIDName);
            }

            if (f != null && (UserData.getMasterUser().isFeatureEnabled(f.getID()) || UserData.getMasterUser().isIntegratedHtmlEnabled())) {
                // These features read the primed values when building, so the layout and this
                // window's section name are set on them before buildFrame is called.
                if (f instanceof PretradeMenuFeature) {
                    ((PretradeMenuFeature)f).setParentID(parentFrameID);
                    ((PretradeMenuFeature)f).setLayout(layout);
                    ((PretradeMenuFeature)f).setLayoutName("Frame" + windowNum);
                } else if (f instanceof OptionChainMenuFeature) {
                    ((OptionChainMenuFeature)f).setQuickAccessLayoutName(layout.getName());
                    ((OptionChainMenuFeature)f).setQuickAccessOCFrameName("Frame" + windowNum);
                }
                // Unlike launchWindow, no modifier keys are consulted: with feature 175 the normal
                // frame is built, otherwise the legacy frame with editor.
                if (f.getID() == 104) { // MLS
                	if (UserData.getMasterUser().isFeatureEnabled(175)) {
                		frame = f.buildFrame();
                	} else {
                		frame = ((MLSMenuFeature)f).buildLegacyFrameWithEditor();
                	}
                } else {
                	frame = f.buildFrame();
                }

                // frames that must not be closed are taken off the closing list
                if (f.doNotClose() && frame != null) {
                    closing.remove(frame);
                }
            } else {
                // Under the brand check, unknown or unpermitted IDs fall back to the
                // reflection-loaded frame; otherwise only a known but unpermitted feature produces
                // a server message naming it, and an unknown ID yields null with no message.
                if (CompanyBrand.isSAC()) {
                    StringOut.println("No MenuFeature found for " + layoutIDName);
                    frame = createSACWindowFromLayout(layout, windowNum);

                } else if(f != null) {
                	String message = String.format(FEATURE_NOT_ENABLED, f.getLongName());

                	ServerMessageEvent event = new ServerMessageEvent(this, 8, 10, 30, message);
        			EventRegistry.postEvent("ServerMessage", event);
                }
            }

            // send usage info
            if (frame != null) {
                // Usage is recorded for every frame built from a layout, keyed by its saved layout
                // ID.
                setFeatureUsageMask(layoutIDName);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            StringOut.printException(ex);
        }

        return frame;
    }

    /**
     * Loads an optional frame class by name, reads its static LAYOUT_ID and builds an instance
     * only when that ID equals the saved one, ignoring case. Class, field and build errors are
     * only logged. Returns null when nothing matched, building failed, or the built instance is
     * already in showing.
     */
    private MainFrame createSACWindowFromLayout(SettingsData layout, int windowNum) {
        MainFrame frame = null;
        MainFrame omsframe = null;
        String layoutID = "";
        Class<?> OMSClass = null;

        String layoutIDName = layout.get("Frame" + windowNum + "LayoutID");

        try {
            OMSClass =  Class.forName("com.saccap.tms.traderview.OMSViewFrame");
            if (OMSClass != null) {
                Field field = OMSClass.getDeclaredField("LAYOUT_ID");
                if (field != null) {
                    layoutID = (String) field.get(null);
                }                                                       
            }

        } catch (NoClassDefFoundError classException) {
            StringOut.println("[AllApplet] com.saccap.tms.traderview.OMSViewFrame class not found");
        } catch (ClassNotFoundException classException) {
            StringOut.println("[AllApplet] com.saccap.tms.traderview.OMSViewFrame class not found");
        } catch (Exception e) {
            StringOut.printException(e);
        } catch (Error error) {
            StringOut.println("[AllApplet] com.saccap.tms.traderview.OMSViewFrame class not found");
        }

        if (layoutID != null) {
            if (layoutID.equalsIgnoreCase(layoutIDName)) {
                try {
                    if (OMSClass != null) {
                        omsframe = (MainFrame)OMSClass.newInstance();
                    }
                } catch (java.lang.InstantiationException instantiationException) {
                    StringOut.println("[AllApplet] com.saccap.tms.traderview.OMSViewFrame class not found");
                } catch (Exception e) {
                    StringOut.printException(e);
                } catch (Error error) {
                    StringOut.println("[AllApplet] com.saccap.tms.traderview.OMSViewFrame class not found");
                }
                StringOut.println("loadLayout(): OMSViewFrame");
                // A failed build leaves omsframe null; showing never holds null, so frame is then
                // assigned null.
                if (!showing.contains(omsframe)) {
                    frame = omsframe;
                }
            }
        }

        return frame;

    }
    
    // check if the layout consists of windows that are OE dependent
    private static boolean isLayoutOEDependent(LayoutSettingsData layout) {
    	// Scans windows 0 to NumWindows-1 and stops at the first layout ID listed in
    	// OE_DEP_FRAMES, using exact case-sensitive matches. Example: with two windows saved as
    	// "ChartF" and "OEBasket", the second matches and true is returned; "oebasket" would not
    	// match.
    	boolean oeDependent = false;
    	int numOfWindows = layout.getInt(NUM_OF_WINDOWS_STRING, 0);
    	for (int i = 0; i < numOfWindows && !oeDependent; i++) {
            String layoutIDName = layout.get("Frame" + i + "LayoutID");
            for (String oeDependentID : OE_DEP_FRAMES) {
            	if (oeDependentID.equals(layoutIDName)) {
            		oeDependent = true;
            		break;
            	}
            }
    	}
    	return oeDependent;
    }
    
    /**
     * Loads a layout by name and lets it become the current layout.
     */
    private void loadLayout(String name) {
    	loadLayout(name, true);
    }
    
    /**
     * Ignores the call while another load is flagged in LayoutProperties. For the locked layout,
     * the locked frames are first moved into showing and the locked set emptied, so the load
     * treats them like ordinary windows; afterwards every frame left in showing goes to the locked
     * set and showing is emptied. The loading flag is set even when name is null and cleared at
     * the end.
     */
    private void loadLayout(String name, boolean setAsCurrentLayout) {
        if (LayoutProperties.isLoadingLayoutState()) {
            return;
        }

        logger.info("AllApplet.loadLayout() start:" + name);
        LayoutProperties.setLoadingLayoutState(true);

        boolean isLockedLayout = false;
        if (name != null) {
        	if (name.equals(LOCKED_LAYOUT_NAME)) {
        		synchronized (objectLock) {	
		        	Set<MainFrame> lockWindowList = getLockedWindowList();
		            Set<MainFrame> showing = getShowing();
		        	showing.addAll(lockWindowList);
		        	lockWindowList.clear();
		
		        	isLockedLayout =  true;
        		}
        	}
        	// Settings collection 1 holds the saved layouts; an unknown name gives null, which the
        	// loader ignores.
        	LayoutSettingsData layout = (LayoutSettingsData)UserData.getMasterUser().getSettingsCollection(1).get(name);
	        loadLayout(layout, isLockedLayout, setAsCurrentLayout);

			// the windows of the locked layout go back to the locked list
			if (isLockedLayout) {
		        for (MainFrame frame : showing) {
		        	synchronized (objectLock) {
		        		Set<MainFrame> lockWindowList = getLockedWindowList();
		        		lockWindowList.add(frame);
		        	}
	        	}
	        	showing.clear();
			}
        }
        LayoutProperties.setLoadingLayoutState(false);
        logger.info("AllApplet.loadLayout() end:" + name);
    }

	private void loadLayout(LayoutSettingsData layout, boolean lockedLayout) {
		loadLayout(layout, lockedLayout, true);
	}		
	
    /**
     * Full layout switch: flags loading, posts a start event, authenticates if needed, hides or
     * buffers the current frames and restores the launch bar, then either shows a preloaded
     * fast-load set or builds every window from its FrameN section. New frames are collected and
     * shown only after all are built and the buffered frames are closed. A null layout is ignored.
     */
    private void loadLayout(LayoutSettingsData layout, boolean lockedLayout, boolean setAsCurrentLayout) {

        if (layout == null) {
            return;
        }

        // Both this class and the expired futures manager are told a load is underway; the manager
        // also gets the info of every frame built below.
        layoutLoading.set(true);
        ExpiredFuturesManager.getInstance().setLayoutLoading(true);

        postLoadLayoutStartedEvent(DockingLayout.isLayoutADockingLayout(layout));

        // auth needed if feature needs it
        if (isLayoutOEDependent(layout)) {
        	// Authentication runs before any window is built, so frames that need the connection
        	// find it in place; its result is not checked here.
        	authenticateToOEServer();
        }

        // When the outgoing layout is fast-load, its frames belong to the preload table and are
        // only hidden and dropped from showing for later reuse; otherwise they are hidden and
        // moved to closing, to be disposed after the new layout is built.
        LayoutSettingsData oldLayout = (LayoutSettingsData)getCurrentLayout();
        if (oldLayout != null && oldLayout.isFastLoad()) {
            // just hide them
        	setFastLoadInProgress(true);
            bufferForHidingAllWindows();
        }
        else {
            // close them
            bufferForClosingAllWindows();
        }

        // The launch bar restores its own "MainLTB" section before any window is handled.
        AllApplet.getMainWindow().loadLayout("MainLTB", layout);

        // A fast-load layout in docking mode closes the buffered frames and then falls through to
        // a full build. Otherwise its preloaded frames are shown by enableLayout and the method
        // returns early, skipping everything below.
        if (layout.isFastLoad()) {
            if (ContainerLayout.isDefaultDocking()) {
            	closeAllHiddenWindows();
            	setFastLoadInProgress(false);	
            }
            else {
	            enableLayout(layout, lockedLayout);
	            closeAllHiddenWindows();
	            setFastLoadInProgress(false);
	            return;
            }
        }

        if (ContainerLayout.isDefaultDocking()) {
        	// The docking layout is restored before the frames are built; placeholders of windows
        	// that fail to build are removed in the loop below.
        	DockingLayout.loadLayout(layout.getName(), layout); // first load the docking layout
        }

        // Old-style layouts get a quote watch frame from their oldLaunchPadFrame_LID section when
        // feature 12 is enabled; it joins the locked set for a locked load, else showing, and is
        // not shown while the application is quitting.
        if (layout.get(layoutVersion_LID) == null)
        { //layout without a version
            //for Quote watch
            if (UserData.getMasterUser().isFeatureEnabled(12))
            {
                MainFrame frame = new QuoteWatchParentFrame();
                frame.loadLayout(oldLaunchPadFrame_LID, layout);
                frame.setIsLockedWindow(lockedLayout);
                
                if (lockedLayout) {
			    	getLockedWindowList().add(frame);
                }
                else {
                	addWindow(frame);
                }

                frame.setState(JFrame.NORMAL);
                if (AllApplet.getAllApplet().isQuitting() == false)
                {
                    frame.setVisible(true);
                }
            }
        }

        ArrayList<MainFrame> mainFrames = new ArrayList<MainFrame>();
        int numOfWindows = layout.getInt(NUM_OF_WINDOWS_STRING, 0);
        // Each window's index, layout and locked flag are unpacked into final locals so the
        // InvokeSwing.wait callback can capture them; a failure for one window is reported and the
        // loop moves on to the next index.
        createWindows: for (int i = 0; i < numOfWindows; i++)
        {
        	List<Object> parameters = new ArrayList<Object>();
        	parameters.add(i);
        	parameters.add(layout);
        	parameters.add(lockedLayout);
			final String layoutIdName;
			{
        		final Integer windowNum = (Integer)parameters.get(0);
        		final Boolean lockedBool = (Boolean)parameters.get(2);
        		final LayoutSettingsData windowLayout = (LayoutSettingsData)parameters.get(1);
				layoutIdName = windowLayout.get("Frame" + windowNum + "LayoutID");
				InvokeSwing.wait(() -> {
					try {
						// The frame is built, registered with the expired futures manager and
						// flagged as locked or not, and only then given its FrameN section, before
						// joining the locked set or showing.
						MainFrame windowFrame = createWindowFromLayout(windowLayout, windowNum);
						if (windowFrame != null) {
							ExpiredFuturesManager.getInstance().addFrameInfo(windowFrame);
							windowFrame.setIsLockedWindow(lockedBool);
							windowFrame.loadLayout(WINDOW_NUM_STRING + windowNum, windowLayout);
		
							if (lockedBool) {
								getLockedWindowList().add(windowFrame);
							}
							else {
								addWindow(windowFrame);
							}
		                	// Collected so all new frames become visible together after the old
		                	// ones are closed.
		                	mainFrames.add(windowFrame);
						} else {
							String layoutName = layout != null ? layout.getName() : "";
		                    StringOut.println("createWindowFromLayout returned null for layout " + layoutName);

							// drop the docking placeholder of the window that could not be created
		                    if (ContainerLayout.isDefaultDocking() ) {
		                    	DockingLayout.removePlaceHolderForLayoutId(layoutIdName);
		                    }
		                }
					} catch (Exception ex) {
						String layoutName = layout != null ? layout.getName() : "";
						StringOut.println("exception in creating a window from layout " + ex.getLocalizedMessage());

						// A failure is reported through a system status message naming the layout
						// rather than stopping the load.
						ServerMessageEvent event = new ServerMessageEvent(this, 9, 0, 40,
			                	"There was an issue loading " + layoutName + " proceed with caution.");

						SystemStatusFrame.addMessage(event); 
						StringOut.printException(ex);
					}
				});
			}
        }

        // The frames buffered earlier are disposed only now, after the new layout's windows exist.
        closeAllHiddenWindows();

        // Callers such as the look-and-feel refresh pass false so their temporary layout never
        // becomes current.
        if (setAsCurrentLayout) {
            MainMenuPopup.setCurrentLayout(layout.getName());
        }

        for (MainFrame frame: mainFrames) {
        	frame.setVisible(true);
        }

        // Outside SDI mode the docking root window holds the frames and is shown as well.
        if (!DockingLayout.isSDI()) {
        	DockingLayout.getRootWindow().setVisible(true);
        }//if
        // The loading flag is cleared before the startup docking defaults are applied.
        layoutLoading.set(false);
        MainMenuPopup.applyStartupDockingDefaults();
    }

    public static boolean isLayoutLoading(){
    	return layoutLoading.get();
    }
    
    /**
     * Builds every window of a layout hidden and set to hide on close, and stores them in the
     * preload table under this layout, replacing any earlier entry. Each built window advances the
     * shared progress by one and posts it, so windows that fail to build leave progress short of
     * the maximum counted from NumWindows, while an old-style quote watch frame adds one beyond
     * it. A null layout is ignored.
     */
    public void preLoadLayout(SettingsData layout, Progress progress) {
        if (layout != null) {
        	// The locked layout is detected ignoring case here, while loadLayout(String) compares
        	// the name exactly.
        	boolean isLockedLayout = layout.getName().equalsIgnoreCase(LOCKED_LAYOUT_NAME);

            LinkedHashSet<MainFrame> windowList = new LinkedHashSet<MainFrame>();
            if (layout.get(layoutVersion_LID) == null)
            { //layout without a version
                //for Quote watch
                if (UserData.getMasterUser().isFeatureEnabled(12))
                {
                    MainFrame frame = new QuoteWatchParentFrame();
                    frame.setIsLockedWindow(isLockedLayout);
                    frame.loadLayout(oldLaunchPadFrame_LID, layout);
                    frame.setState(JFrame.NORMAL);
                    frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                    windowList.add(frame);
                    progress.setProgress(progress.getProgress() + 1);
                    postProgressEvent(progress);
                }
            }
            int numOfWindows = layout.getInt(NUM_OF_WINDOWS_STRING, 0);
            for (int i = 0; i < numOfWindows; i++)
            {
                MainFrame frame = createWindowFromLayout(layout, i);
                if (frame != null)
                {
                   	ExpiredFuturesManager.getInstance().addFrameInfo(frame);
                    frame.setIsLockedWindow(isLockedLayout);
                    // Alert frames are neither laid out nor hidden now; only their section index
                    // is recorded, and enableLayout applies their layout when the layout is shown.
                    if (!(frame instanceof AlertParentFrame)) {
                        frame.loadLayout(WINDOW_NUM_STRING + i, layout);
                        frame.setVisible(false);
                    } else {
                        preloadAlertIndexTable.put(layout, i);
                    }
                    // Every built frame, alert frames included, is set to normal state and to hide
                    // on close before joining the list.
                    frame.setState(JFrame.NORMAL);
                    frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                    windowList.add(frame);
                    progress.setProgress(progress.getProgress() + 1);
                    postProgressEvent(progress);
                }
            }
            getPreloadLayoutTable().put(layout, windowList);
        }
    }

    /**
     * Shows the frames preloaded for this layout and does nothing if none are stored. For a locked
     * load they join the locked set and are shown. Otherwise each is registered in showing and
     * shown in preload order; alert frames get their layout first, and Z account frames that are
     * not OEAccountTabbedFrame have their torn views requested.
     */
    public void enableLayout(SettingsData layout, boolean isLockedLayout) {
        LinkedHashSet<MainFrame> windowList = getPreloadLayoutTable().get(layout);
        if (windowList != null) {
        	if (isLockedLayout) {
        		synchronized (objectLock) {
		        	Set<MainFrame> lockWindowList = getLockedWindowList();
		            Iterator<MainFrame> i = windowList.iterator();
		            while (i.hasNext()) {
		            	MainFrame frame = i.next();
	                	lockWindowList.add(frame);
	                	frame.setVisible(true);
		            }
        		}
	        }
        	else {
        		Iterator<MainFrame> iterator = windowList.iterator();
        		// Example: an alert frame third in the preload list with no recorded index loads
        		// section "Frame2".
        		int x = 0;
	        	while (iterator.hasNext()) {
	        		MainFrame window = iterator.next();
	        		// preLoadLayout skips loadLayout for AlertParentFrame, so its layout is
	        		// applied here. The Frame index recorded by preLoadLayout is used, or else its
	        		// position in the preload list.
	        		if (window instanceof AlertParentFrame) {
	        			Integer index = preloadAlertIndexTable.get(layout);
	        			window.loadLayout(WINDOW_NUM_STRING + (index != null ? index : x), layout);
	        		}
	        		addWindow(window);
	        		window.setVisible(true);
	
				    if (!(window instanceof OEAccountTabbedFrame) && window instanceof OEAccountTabbedFrameZ) {
                        ((OEAccountTabbedFrameZ)window).setRequestTornViewsVisible(true);
				    }
	        		x++;
	        	}
        	}
        }
    }

    /**
     * Saves the current frames under the display name from the properties, with its fast-load flag
     * and key sequence. In docking mode the docking layout is stored and windows are written in
     * docking order; otherwise showing order is used. The setting is then stored, a SettingsEvent
     * with action 6 is posted, and the name becomes current.
     */
    public void saveLayout(LayoutProperties layoutProperties){
    	boolean fastLoad = false;
    	String  displayName = layoutProperties.getDisplayLayoutName();
    	LayoutSettingsData layoutSD = new LayoutSettingsData(displayName, true);
        AllApplet.getMainWindow().saveLayout("MainLTB", layoutSD);
        layoutSD.put(layoutVersion_LID, layoutVersion);
        int windowNumber = 0;
        if (ContainerLayout.isDefaultDocking()) {
        	DockingLayout.saveLayout(displayName, layoutSD);
        	windowNumber = saveWindows(DockingLayout.getFramesInOrder(), layoutSD, windowNumber);
        } else {
        	windowNumber = saveWindows(getShowing(), layoutSD, windowNumber);
        }
        layoutSD.put(NUM_OF_WINDOWS_STRING, Integer.toString(windowNumber));
        fastLoad = layoutProperties.getFastLoad();
        layoutSD.setFastLoad(fastLoad);
        layoutSD.setKeySequence(layoutProperties.getKeySequence());

        // update mapping of this layout to an entry of LayoutProperties object 
        LayoutProperties.addNewLayout(layoutProperties);

        if (fastLoad) {
        	// The preload set is taken from showing in both modes and stored under the new layout
        	// object only when it holds frames.
        	LinkedHashSet<MainFrame> preloadList = bufferPreloadedWindows(getShowing());
        	if (preloadList != null && !preloadList.isEmpty()) {
        		getPreloadLayoutTable().put(layoutSD, preloadList);
        	}
        }
        UserData.getMasterUser().saveSetting(layoutSD);
        SettingsEvent event = new SettingsEvent(this, displayName, 6, null);
        EventRegistry.postEvent("SettingsEvent", event);
        MainMenuPopup.setCurrentLayout(displayName);
    }
    
    /**
     * Saves the locked set under the locked layout name, passing the stored locked layout as the
     * old one so its fast-load flag and hot key carry over; the locked layout does not become
     * current.
     */
    public void saveLockedLayout() {
    	LayoutSettingsData oldLayout = (LayoutSettingsData)UserData.getMasterUser().getSettingsCollection(1).get(LOCKED_LAYOUT_NAME);
		saveLayout(LOCKED_LAYOUT_NAME, getLockedWindowList(), oldLayout, ContainerLayout.isDefaultDocking());
    }
    
    public void saveLayout(String name, LayoutSettingsData oldLayout)
    {
    	saveLayout2(name, oldLayout, true);
    }
    
    /**
     * Frames come from the docking order in docking mode, else from showing. With setAsCurrent
     * false no SettingsEvent is posted and the current name stays unchanged, which the
     * look-and-feel refresh relies on for its temporary layout.
     */
    private void saveLayout2(String name, LayoutSettingsData oldLayout, boolean setAsCurrent)
    {
    	boolean doDocking = ContainerLayout.isDefaultDocking();
    	Set<MainFrame> frameSet = doDocking ? DockingLayout.getFramesInOrder() : getShowing();
		saveLayout(name, frameSet, oldLayout, doDocking);
		if (setAsCurrent) {
			SettingsEvent event = new SettingsEvent(this, name, 6, null);
			EventRegistry.postEvent("SettingsEvent", event);
			MainMenuPopup.setCurrentLayout(name);
		}
    }

    /*
     * Builds a docking version of the given layout without any windows, using a docking layout
     * that is initialized but not shown.
     */
    public LayoutSettingsData getDockingLayoutFromLayout(LayoutSettingsData lsd)
    {
    	// Also drops lsd's preload entry and clears its properties, as getLayoutFromLayout does
    	// for any old layout with properties; the result holds NumWindows "0".
    	DockingLayout.initDockingLayoutNotVisible();
    	return getLayoutFromLayout(lsd.getSettingsName(), null, lsd, true);
    }
    
    /**
     * Converts the given frames into a layout and stores it. In one case the old layout's
     * properties are restored first: on the master user's first load, when the old layout has no
     * properties and the name is "home" in any case, the stored layout's properties are copied
     * into it so its fast-load flag and hot key survive the save.
     */
    private void saveLayout(String name, Set<MainFrame> windowList, LayoutSettingsData oldLayout, boolean doDocking)
    {
    	final DataSource masterUser = UserData.getMasterUser();
    	Properties props = oldLayout == null ? null : oldLayout.getProperties(false);
    	if (masterUser.getIs2017LoadFirstTime() == true && props == null && name != null && name.equalsIgnoreCase("home")) {
            SettingsCollection sc = masterUser.getSettingsCollection(1);
            SettingsData origSD = (sc == null) ? null : sc.get(name);
            if (origSD != null && oldLayout != null) {
                oldLayout.setProperties(origSD.getProperties());
            }
    	}
    	LayoutSettingsData layoutSD = getLayoutFromLayout(name, windowList, oldLayout, doDocking);
        masterUser.saveSetting(layoutSD);
    }

    /**
     * Does the actual grunt work of creating a frame layout from a set of windows.
     * @param name - the name of the layout
     * @param windowList - the windows to generate the layout from
     * @param oldLayout - the old layout that the windowlist was generated from. Its preloaded windows and properties are dropped.
     * @param doDocking - whether the retval layout is generated with docking set, or old style.
     * @return the new layout
     */
    @SuppressWarnings("deprecation")
	private LayoutSettingsData getLayoutFromLayout (String name, Set<MainFrame> windowList, LayoutSettingsData oldLayout, boolean doDocking) {
    	// Builds a fresh layout object rather than editing oldLayout; the launch bar section is
    	// skipped when no launch bar exists yet.
    	final LayoutSettingsData retval = new LayoutSettingsData(name, true);
        LaunchBar launchBar = AllApplet.getMainWindow();

        if (launchBar != null) {
            launchBar.saveLayout("MainLTB", retval);
        }

        retval.put(layoutVersion_LID, layoutVersion);
        int windowNumber = 0;
        if (doDocking) {
        	DockingLayout.saveLayout(name, retval);
        }
        // A null window list writes no frames, giving NumWindows 0.
        windowNumber = windowList == null ? 0 : saveWindows(windowList, retval, windowNumber);
        retval.put(NUM_OF_WINDOWS_STRING, Integer.toString(windowNumber));

        // Fast-load and hot key are read from the old properties under keys prefixed with the old
        // settings name; with name "Home" these are "HomeFastLoad" and "HomeHotKey". A missing
        // fast-load value parses as false, and a null key stroke leaves the key sequence unset.
        Properties oldProps = oldLayout == null ? null : oldLayout.getProperties(false);
        if (oldProps != null) {
        	String sName = oldLayout.getSettingsName();
        	String value = (String)oldProps.get(sName + "FastLoad");
        	boolean fastLoad = Boolean.valueOf(value).booleanValue();
            retval.setFastLoad(fastLoad);
            value = (String)oldProps.get(sName + "HotKey");
            KeyStroke ks = ExtendedSettingsData.getKeyStroke(value);
            if (ks != null) {
                retval.setKeySequence(new KeySequence(ks));
            }

        	// get rid of old one
        	getPreloadLayoutTable().remove(oldLayout);
        	// The old layout loses its preload entry and properties; a fresh preload set from
        	// windowList is stored only for fast-load, keyed by the new layout object.
        	oldLayout.setProperties(null);
        	// build new one for the newly saved one
        	if ((windowList != null) && (fastLoad)) {
            	LinkedHashSet<MainFrame> preloadList = bufferPreloadedWindows(windowList);
            	if (preloadList != null) {
            		getPreloadLayoutTable().put(retval, preloadList);
            	}
        	}
        }

        // The properties entry for this layout goes into the shared map under its property key,
        // replacing any entry with that key.
        LayoutProperties lProps =  new LayoutProperties(retval);
        LayoutProperties.getLayoutPropertyMap().put(lProps.getPropertyKey(), lProps);

		return(retval);
    }
    
    /**
     * Writes frames in two passes, first every frame that is not a PretradeFrame and then the
     * PretradeFrames, so those take the highest indices and are built last when the layout loads
     * in ascending order. Example: [chart, pretrade, news] saves chart as Frame0, news as Frame1,
     * pretrade as Frame2 and returns 3. A frame whose save throws is logged and consumes no index,
     * so the next frame takes it.
     */
    private int saveWindows(Set<MainFrame> windowList, SettingsData layout, int windowNumber) {
        Iterator<MainFrame> iterator = windowList.iterator();
        while (iterator.hasNext())
        {
            try {
	            MainFrame frame = iterator.next();
	            if (frame instanceof PretradeFrame) {
	            	continue;
	            }
	            frame.saveLayout(WINDOW_NUM_STRING + windowNumber, layout);
				windowNumber++;
            } catch (Exception e) {
            	StringOut.printException(e);
            }
        }

        iterator = windowList.iterator();
        while (iterator.hasNext())
        {
            try {
	            MainFrame frame = iterator.next();
	            if (!(frame instanceof PretradeFrame)) {
	            	continue;
	            }
	            frame.saveLayout(WINDOW_NUM_STRING + windowNumber, layout);
				windowNumber++;
            } catch (Exception e) {
            	StringOut.printException(e);
            }
        }
        
        return windowNumber;
    }

    public void minimizeAllWindows()
    {
        setWindowsState(JFrame.ICONIFIED);
    }

    public void maximizeAllWindows()
    {
        setWindowsState(JFrame.NORMAL);
    }

    public void moveAllWindows() {
        com.rentazo.fa.view.ViewUtil.moveAllWindowsOnScreen();
    }

    /**
     * Applies the state to showing frames, then locked frames, then the launch bar; restoring also
     * brings each to front, so the launch bar ends up in front of the others.
     */
    private void setWindowsState(int state)
    {
        Iterator<MainFrame> iterator = showing.iterator();
        MainFrame frame;
        while (iterator.hasNext())
        {
            frame = iterator.next();
            frame.setState(state);
            if (state == JFrame.NORMAL)
            {
                frame.toFront();
            }
        }

        iterator = getLockedWindowList().iterator();
        while (iterator.hasNext())
        {
            frame = iterator.next();
            frame.setState(state);
            if (state == JFrame.NORMAL)
            {
                frame.toFront();
            }
        }
        AllApplet.getMainWindow().setState(state);
        if (state == JFrame.NORMAL)
        {
            AllApplet.getMainWindow().toFront();
        }
    }

    public void morganMarketsShowAllWindows()
    {
        setMorganMarketsWindowState(JFrame.NORMAL);
    }

    public void morganMarketsMinimizeAllWindows()
    {
        setMorganMarketsWindowState(JFrame.ICONIFIED);
    }

    /**
     * In docking mode only frames whose underlying frame is visible are restored and raised;
     * otherwise only frames without the ICONIFIED bit, so a frame in ICONIFIED plus MAXIMIZED_BOTH
     * is skipped. Showing frames are handled before locked ones in both modes.
     */
    public void morganMarketsBringToFront() {
    	 if (ContainerLayout.isDefaultDocking()) {
    		 Iterator<MainFrame> iterator = showing.iterator();
        	 while (iterator.hasNext()) {
                 MainFrame frame = iterator.next();
                 if (frame.getFrame().isVisible())
                 {
                     frame.setState(JFrame.NORMAL);
                     frame.toFront();
                 }
             }
        	 
        	 iterator = getLockedWindowList().iterator();
        	 while (iterator.hasNext()) {
                 MainFrame frame = iterator.next();
                 if (frame.getFrame().isVisible())
                 {
                     frame.setState(JFrame.NORMAL);
                     frame.toFront();
                 }
        	 }

        } else {
            Iterator<MainFrame> iterator = showing.iterator();
            while (iterator.hasNext())
            {
                MainFrame frame = iterator.next();
                int currentState = frame.getExtendedState();
                if ((currentState & JFrame.ICONIFIED) == 0)
                {
                    frame.setState(JFrame.NORMAL);
                    frame.toFront();
                }
            }

            iterator = getLockedWindowList().iterator();
            while (iterator.hasNext())
            {
                MainFrame frame = iterator.next();
                int currentState = frame.getExtendedState();
                if ((currentState & JFrame.ICONIFIED) == 0)
                {
                    frame.setState(JFrame.NORMAL);
                    frame.toFront();
                }
            }
        }
    }
    /**
     * Shows or minimizes all visible and locked windows, but not the launch bar.
     */

    private void setMorganMarketsWindowState(int state)
    {
        // Any state other than NORMAL or ICONIFIED is ignored.
        if ((state != JFrame.NORMAL) && (state != JFrame.ICONIFIED))
        {
            return;
        }

        Iterator<MainFrame> iterator = showing.iterator();
        MainFrame frame;
        while (iterator.hasNext())
        {
            frame = iterator.next();
            frame.setState(state);
            if (state == JFrame.NORMAL)
            {
                frame.toFront();
            }
        }

        iterator = getLockedWindowList().iterator();
        while (iterator.hasNext())
        {
            frame = iterator.next();
            frame.setState(state);
            if (state == JFrame.NORMAL)
            {
                frame.toFront();
            }
        }
    }

    /**
     * Disposes everything for shutdown: locked frames first, with the locked set then cleared so
     * the closes below skip nothing, then showing frames and every preload set at once rather than
     * later, and finally the preload table is emptied.
     */
    public void closeAllWindowsForQuitting() {
        StringOut.println("Closing all windows");

		EventRegistry.removeListener("AddLockedWindow", this);
		EventRegistry.removeListener("RemoveLockedWindow", this);
        
        // close all the locked windows
        synchronized (objectLock) {
        	Set<MainFrame> lockedList = getLockedWindowList();
            Iterator<MainFrame> i = getLockedWindowList().iterator();
            while (i.hasNext()) {
            	MainFrame frame = i.next();
            	frame.dispose();
            }
            lockedList.clear();
        }

        // close regular open windows
        closeWindows(showing, true);

        // close all pre-loaded windows
        Map<SettingsData, LinkedHashSet<MainFrame>> preloadTable = getPreloadLayoutTable();
        for (LinkedHashSet<MainFrame> windowList : preloadTable.values()) {
    		if (windowList != null) {
    			closeWindows(windowList, true);
    		}
    	}
        preloadTable.clear();

        StringOut.println("Closed all windows");
    }

    /**
     *
     * this will close the windows in the closing list
     */

    private void closeAllHiddenWindows() {
        // Disposal is queued on the Swing event thread while the frames leave closing right away;
        // locked frames stay in it.
        closeWindows(closing);
    }

    /**
     *
     * Hide all visible windows that are not locked and move them to the closing list
     */
    private synchronized void bufferForClosingAllWindows() {
        // Hides showing frames, moves every non-locked one to closing, and empties showing.
        hideWindows();
        bufferForClosingWindows(showing, closing);
    }

    /**
     *
     * Hide all visible windows that are not locked and clear the visible list without closing them
     */
    private synchronized void bufferForHidingAllWindows() {
    	// Used when the outgoing layout is fast-load: its frames stay in the preload table, so
    	// they are only hidden and forgotten here, not closed.
    	hideWindows();
		showing.clear();
    }
    
	/**
	 * Locked frames stay visible. The status frame is not tracked in showing, so it is hidden
	 * separately when it is showing and not locked.
	 */
	private void hideWindows() {
        for (MainFrame frame: showing) {
        	if (!getLockedWindowList().contains(frame)) {
	            frame.setVisible(false);
	            String layout = getWindowID(frame.toString());
	            StringOut.println("WINDOW", layout + ":" + MainFrame.getLayoutDisplayName() + ":" + frame.getTitle() +
	                              ":Hide all windows");
        	}
        }
        

        SystemStatusFrame ssF = SystemStatusFrame.getInstance();
        if (ssF != null && ssF.isShowing() && !ssF.isLocked()) {
            ssF.setVisible(false);
            StringOut.println("WINDOW", "SystemStatusFrame" +
                              ":Hide all windows");
        }
	}

	/**
	 * mainFrameSet is emptied completely, including any locked frame it held, which is not
	 * buffered.
	 */
	private void bufferForClosingWindows(Set<MainFrame> mainFrameSet, Set<MainFrame> bufferFrameSet) {
		for (MainFrame frame: mainFrameSet) {
        	if (!getLockedWindowList().contains(frame)) {
        		bufferFrameSet.add(frame);
	        }
	    }
        mainFrameSet.clear();
	}

	/**
	 * Each frame is set to hide on close so closing it keeps it available for the next fast load;
	 * the result keeps the input order and is never null.
	 */
	private LinkedHashSet<MainFrame> bufferPreloadedWindows(Set<MainFrame> windowList) {
		final LinkedHashSet<MainFrame> preloadList = new LinkedHashSet<MainFrame>(windowList.size());
		Iterator<MainFrame> iterator = windowList.iterator();
		while (iterator.hasNext()) {
			MainFrame frame = iterator.next();
			frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			preloadList.add(frame);
		}
		return preloadList;
	}

	private void closeWindows(Set<MainFrame> mainFrameWindows) {
		closeWindows(mainFrameWindows, false);
	}

    /**
     * Frames to close are gathered before any is disposed or removed, so the source set is not
     * changed while being iterated, which matters when closing points at a plain LinkedHashSet.
     * Locked frames stay in the set.
     */
    private void closeWindows(Set<MainFrame> mainFrameWindows, boolean closeNow) {
		ArrayList<MainFrame> removeList = new ArrayList<MainFrame>();
    	for (MainFrame frame: mainFrameWindows) {
    		if (!getLockedWindowList().contains(frame)) {
    			removeList.add(frame);
    		}
    	}
        if (closeNow) {
            closeWindowsNow(removeList);
        }
        else {
            closeWindowsLater(removeList);
        }
        mainFrameWindows.removeAll(removeList);
        removeList.clear(); // minor cleanup
    }

	/**
	 * Each dispose has its own try, so one failure does not stop the rest.
	 */
	private void closeWindowsNow(ArrayList<MainFrame> removeList) {
		for (final MainFrame frame: removeList) {
            try {
                frame.dispose();
                String layout = getWindowID(frame.toString());
                StringOut.println("WINDOW", layout + ":" + MainFrame.getLayoutDisplayName() + ":" + frame.getTitle() +
                                  ":Close all windows");
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }
	}

	/**
	 * Each dispose runs later on the Swing event thread, after events already queued there.
	 */
	private void closeWindowsLater(ArrayList<MainFrame> removeList) {
		for (final MainFrame frame: removeList) {
            SwingUtilities.invokeLater(new Runnable() {
				public void run() {
                    try {
                        frame.dispose();
                        String layout = getWindowID(frame.toString());
                        StringOut.println("WINDOW", layout + ":" + MainFrame.getLayoutDisplayName() + ":" + frame.getTitle() +
                                          ":Close all windows later");
                    } catch (Exception e) {
                        StringOut.printException(e);
                    }
				}
			});
        }
	}

	/**
	 * Preloads every fast-load layout with hot keys switched off. A first pass totals their
	 * NumWindows values, which must be decimal integers, for the progress maximum and
	 * authenticates for layouts that need it; a second pass builds each layout missing from the
	 * preload table. Progress status 2 shows the progress window, 1 updates it and 3 hides it.
	 */
	class PreLoadLayout extends InvokeLater {
    	public void run() {
    		GlobalHotKeyManager.activateHotKeyListener(false);
    		logger.info("Layout preload Started");
        	int numPreloadedWindows = 0;
        	SettingsCollection layoutCollection = ExtendedSettingsData.getSettingsCollection(1);
        	Enumeration<SettingsData> enumeration = layoutCollection.elements();

        	// count total number of expected preloaded windows, needed for progress reporting
        	while (enumeration.hasMoreElements()) {
        		LayoutSettingsData lsd = (LayoutSettingsData)enumeration.nextElement();
        		if (lsd.isFastLoad()) {
                    String numWindowsString = lsd.get(NUM_OF_WINDOWS_STRING);
                    if (numWindowsString != null) {
                        Integer integer = Integer.valueOf(numWindowsString);
                        numPreloadedWindows += integer.intValue();

                        // auth needed if feature needs it
                        if (isLayoutOEDependent(lsd)) {
                        	// Authentication runs once for each dependent fast-load layout, so
                        	// several such layouts mean several calls.
                        	authenticateToOEServer();
                        }
                    }
        		}
        	}

        	boolean reEnableLayout = false;

        	// preload
            if (numPreloadedWindows > 0) {
            	Progress progress = new Progress();
            	progress.setProgress(0);
            	progress.setMaximum(numPreloadedWindows);
            	progress.setStatus(2);
            	ExpiredFuturesManager.getInstance().setLayoutLoading(true);
            	postProgressEvent(progress);
            	String currLayout = MainMenuPopup.getCurrentLayout();
	        	enumeration = layoutCollection.elements();
	        	while (enumeration.hasMoreElements()) {
	        		reEnableLayout = false;
	        		progress.setStatus(1);
	        		LayoutSettingsData layoutSD = (LayoutSettingsData)enumeration.nextElement();
	        		// Layouts already in the preload table are skipped, so a later run only builds
	        		// layouts missing from it, such as ones whose entry was removed.
	        		if (layoutSD.isFastLoad() && !getPreloadLayoutTable().containsKey(layoutSD)) {
	        			String layoutName = layoutSD.getName();
	    	        	if (!layoutName.equals(LOCKED_LAYOUT_NAME)) {
		            		// If the layout being preloaded is the current one, its frames are
		            		// closed first; they are shown again from the new preload only on runs
		            		// after the first, since initialPreloadComplete is still false during
		            		// the first run.
		            		if (layoutName.equalsIgnoreCase(currLayout)) {
		            			// if this is current layout, hide all current windows before preloading
			        			bufferForClosingAllWindows();
			        			closeAllHiddenWindows();
			        			reEnableLayout = true;
		            		}
	    	        	}
	        			preLoadLayout(layoutSD, progress);
	        			if (reEnableLayout && initialPreloadComplete) {
	        				enableLayout(layoutSD, false);	
	        			}
	        		}
	        	}
	        	progress.setStatus(3);
            	postProgressEvent(progress);
            }
            // Set even when nothing was preloaded, so later runs re-enable a re-preloaded current
            // layout.
            initialPreloadComplete = true;
            GlobalHotKeyManager.activateHotKeyListener(true);
            logger.info("Layout preload Finished");
    	}
    }

    /**
     * Holding Shift at this moment skips preloading; any shift state other than KEY_RELEASED
     * counts as held.
     */
    public void preLoadLayouts() {
        int shiftState = GlobalHotKeyHandler.getShiftState();
		if (shiftState == KeyEvent.KEY_RELEASED) {
	    	new PreLoadLayout().invokeAndWait(false);
		} else {
			StringOut.println("Preloaded layouts bypassed");
		}
    }

    /**
     * Prompts until a non-empty name is given or the dialog is cancelled, which returns null and
     * ends the loop. An existing name asks for confirmation; YES_OPTION and OK_OPTION share the
     * value 0, so Yes saves. Declining also ends the loop, since the name is not empty, and
     * without a master user nothing is saved.
     */
    public void saveLayoutPrompt() {
        String name = "";
        while ((name != null) && (name.length() == 0)) {
            name = MainMenuPopup.getCurrentLayout();
            name = (String)JOptionPane.showInputDialog(AllApplet.getAllApplet(), "Layout name:", "Save Layout",
                                                       JOptionPane.QUESTION_MESSAGE, null, null, name);
            if (name != null) {
	            if (name.length() == 0) {
	                JOptionPane.showMessageDialog(AllApplet.getAllApplet(),theStringBundle.getString("Layout_msg"));
	            }
	            else {
	                int confirmValue = JOptionPane.OK_OPTION; // assume
	                if (UserData.getMasterUser() != null) {
	                	LayoutSettingsData oldLayout = (LayoutSettingsData)UserData.getMasterUser().getSettingsCollection(1).get(name);
                		if (oldLayout != null) {
			                confirmValue = JOptionPane.showConfirmDialog(AllApplet.getAllApplet(),
			                  theStringBundle.getString("Layout_confirmDlg_1"), theStringBundle.getString("Layout_confirmDlg_2"),
			                  JOptionPane.YES_NO_OPTION);
                		}
	                    if (confirmValue == JOptionPane.OK_OPTION) {
	                        saveLayout(name, oldLayout);
	                    }
	                }
	            }
            }
        }
    }
    
    private void doLayoutNow(LayoutSettingsData layout) {
    	doLayoutNow(layout, false);
    }
    
    /**
     * Posts a SettingsEvent with action 6 before loading. It calls the layout-object loader
     * directly, so the re-entry check and the locked-set swap of loadLayout(String) do not apply.
     */
    private void doLayoutNow(LayoutSettingsData layout, boolean isLockedLayout) {
        if (layout != null) {

            ExpiredFuturesManager.getInstance().setLayoutLoading(true);
            SettingsEvent event = new SettingsEvent(this, layout.getName(), 6, null);
            EventRegistry.postEvent("SettingsEvent", event);
            loadLayout(layout, isLockedLayout);
        }
    }
    
	/**
	 * A layout is showable only when its docking kind matches the default container mode. Example:
	 * a docking layout while the default is not docking returns false, as does a non-docking
	 * layout while it is.
	 */
	private boolean isLayoutShowable(String layoutName) {
		boolean valid = false;
		final LayoutSettingsData layout = (LayoutSettingsData)UserData.getMasterUser().getSettingsCollection(1).get(layoutName);
		final boolean isDockingLayout = DockingLayout.isLayoutADockingLayout(layout);
		final boolean isDefaultDocking = ContainerLayout.isDefaultDocking();		
		if ((isDockingLayout && !isDefaultDocking) || (!isDockingLayout && isDefaultDocking)) {
			valid = false;
		}
		else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Static startup flags: homeLayoutLoadAttempted is set once the default layout step ran,
	 * layoutListLoaded and layoutInitializationComplete are set by callers and both gate that
	 * step, initialPreloadComplete marks the end of the first preload run, and fastLoadInProgress
	 * is raised during a fast-load switch.
	 */
	private static boolean homeLayoutLoadAttempted = false;
	private static boolean layoutListLoaded = false;
	private static boolean layoutInitializationComplete = false;
	private static boolean initialPreloadComplete = false;
	private static boolean fastLoadInProgress = false;

	private boolean loadAsFloating = false;

	/**
	 * Runs only after both the layout list and layout initialization are flagged. The home layout
	 * is loaded once and only with Shift released; holding Shift skips it, yet the attempt is
	 * still marked and the complete event still posted. A home layout that does not match the
	 * container mode shows a message instead, except under the brand check. Class preloading runs
	 * on every call unless doNotPreloadclasses is true.
	 */
	private void loadDefaultLayoutNow() {
        if (layoutListLoaded && layoutInitializationComplete) {
			int shiftState = GlobalHotKeyHandler.getShiftState();
			StringOut.println("loadDefaultLayout.shiftState:" + shiftState);
	        if (shiftState == KeyEvent.KEY_RELEASED && !homeLayoutLoadAttempted) {
				LayoutSettingsData layout = (LayoutSettingsData)UserData.getMasterUser().getSettingsCollection(1).getHomeLayout();
				if (layout != null) {
		        	if (isLayoutShowable(layout.getName())) {
		        		LaunchBar bar = AllApplet.getMainWindow();
		        		if (bar instanceof DockingToolBar) {
		        			((DockingToolBar)bar).setDefaultLaunchAsFloating(false);
		        		}
		    			// load the Home layout
						doLayoutNow(layout);
			            MainMenuPopup.setCurrentLayout(layout.getName());
		        	}
		        	else {
		        		if (!CompanyBrand.isMorganMarketsClient())
		        		{
		        			Object[] params = {ContainerLayout.getFrameTypeDisplayName() };
		        			String msg = MessageFormat.format(theStringBundle.getString("Layout_noHomeShowDlg"), params);
		        			JOptionPane.showMessageDialog(AllApplet.getAllApplet(), msg);
		        		}
		        	}
				}
				if (CompanyBrand.isMorganMarketsClient() && DockingLayout.isDefaultDocking()) {
					DockingLayout.freezeLayout(true);
				}
				
	        }
			postLoadLayoutCompleteEvent();
			homeLayoutLoadAttempted = true;
		}

		if (!Boolean.getBoolean("doNotPreloadclasses")) {
			NPreloadClasses preloadClasses = new NPreloadClasses();
			preloadClasses.doLoad();
		}
	}

	/**
	 * Defers the work through InvokeLater.invoke rather than running it on the caller's stack.
	 */
	public void loadDefaultLayout() {
		new InvokeLater() {
			public void run() {
				loadDefaultLayoutNow();
			}
		}.invoke();
	}

	/**
	 * Only loads the locked layout when it exists and saved at least one window.
	 */
	private void loadLockedLayoutNow() {
		LayoutSettingsData layout = (LayoutSettingsData)UserData.getMasterUser().getSettingsCollection(1).get(LOCKED_LAYOUT_NAME);
		if (layout != null) {
			int numLockedWindows = layout.getInt(NUM_OF_WINDOWS_STRING, 0);
			if (numLockedWindows > 0) {
				StringOut.println("Loading \"Locked\" Layout");
				doLayoutNow(layout, true);
			}
		}
	}

	/**
	 * Does nothing in docking mode.
	 */
	public void loadLockedLayout() {
		if (!ContainerLayout.isDefaultDocking()) {
			new InvokeLater() {
				public void run() {
					loadLockedLayoutNow();
				}
			}.invoke();
		}
	}
	
    /**
     * Refreshes every window after a look-and-feel change by saving the current frames as a
     * temporary layout without making it current, reloading it so the windows are built again,
     * refreshing the status frame's content pane and restoring its visibility. The temporary
     * properties entry is removed now and the stored setting deleted later on the Swing event
     * thread.
     */
    public void lookAndFeelUpdateUI()
    {
        MainMenuPopup.getCurrentLayout();
        boolean ssframeVisible = false;
        SystemStatusFrame frame2 = SystemStatusFrame.getInstance();
        if (frame2 != null)
        {
            ssframeVisible = frame2.isVisible();
        }
        // save current working layout under temp name
        saveLayout2("Rentazo.LAFThemeUpdate.hiddenLayout", null, false);

        // load the temp layout to refresh
        loadLayout("Rentazo.LAFThemeUpdate.hiddenLayout", false);
        if (frame2 != null)
        {
            SwingUtilities.updateComponentTreeUI(frame2.getContentPane());
        }
        if (ssframeVisible){
            frame2.setVisible(true);
        }
        LayoutProperties.removeLayout("Rentazo.LAFThemeUpdate.hiddenLayout");
        //delete temp layout
        SwingUtilities.invokeLater(new Runnable()
        { 
            public void run()
            {
                deleteLAFTempLayout();
            }
        });

    }

    /**
     * Deletes the stored temporary layout, if present; returns early without a master user.
     */
    private void deleteLAFTempLayout()
    {
        DataSource userData = UserData.getMasterUser();
        if (userData == null) {
            return;
        }

        String layoutName = "Rentazo.LAFThemeUpdate.hiddenLayout";
        LayoutSettingsData layout =
            (LayoutSettingsData)userData.getSettingsCollection(1).get(layoutName);
        if (layout != null) {
            userData.deleteSetting(layout);
        }
    }

    /**
     * For each listed layout, takes its frames out of the preload table and sets them to dispose
     * on close. Frames of the current layout are registered in showing and stay open; for any
     * other layout closing is pointed at the preload set, which is then closed later. A reload
     * event is posted afterwards even when nothing changed.
     */
    class RemovePreloadedLayoutsListener extends EREventListener {
        public RemovePreloadedLayoutsListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
            if (event instanceof RemovePreloadedLayoutsEvent) {
                doEvent((RemovePreloadedLayoutsEvent)event);
            }
        }

        public void doEvent(RemovePreloadedLayoutsEvent e) {
            List<LayoutProperties> list = e.getLayoutProperties();
            if (list != null) {
            	int numItems = list.size();
            	for(int x = 0; x < numItems; x++ ) {
            		LayoutProperties removeProperties = list.get(x);
            		SettingsData layout = UserData.getMasterUser().getSettingsCollection(1).get(removeProperties.getLayoutName());
		            if (layout != null) {
		                String loadedLayoutName = MainMenuPopup.getCurrentLayout();
		                LinkedHashSet<MainFrame> preloadWindowList = getPreloadLayoutTable().remove(layout);
		                if (preloadWindowList != null) {
		                	Iterator<MainFrame> iterator = preloadWindowList.iterator();
		                	while (iterator.hasNext()) {
		                		MainFrame frameObject = iterator.next();
		                		frameObject.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		                	}
		                	if (layout.getName().equalsIgnoreCase(loadedLayoutName)) {
		                		Iterator<MainFrame> i = preloadWindowList.iterator();
		                		while (i.hasNext()) {
		                			addWindow(i.next());
		                		}
		                	}
		                	else {
		                		// From now on closing refers to this preload set, so frames
		                		// buffered by later switches are added to it.
		                		closing = preloadWindowList;
		                		closeAllHiddenWindows();
		                	}
		                }
		            }
            	}
            }
            EventRegistry.postEvent("ReloadPreloadedLayoutEvent", new ReloadPreloadedLayoutEvent(this));

        }
    }

    /**
     * Marks the frame locked and moves it from showing into the locked set. The status frame
     * variant only sets the flag, since that frame is not tracked in either set.
     */
    class AddLockedWindowListener extends EREventListener {
		public AddLockedWindowListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject event) {
			if (event instanceof AddLockedWindowEvent ) {
				doEvent((AddLockedWindowEvent)event);
			} 
			else if (event instanceof SystemStatusAddLockedWindowEvent) {
				doEvent((SystemStatusAddLockedWindowEvent)event);
			}
		}

		public void doEvent(AddLockedWindowEvent e) {
			MainFrame lockedFrame = (MainFrame)e.getLockedFrame();
			
			if (lockedFrame != null) {
				lockedFrame.setIsLockedWindow(true);
		
			    synchronized (objectLock) {
			    	Set<MainFrame> lockedList = getLockedWindowList();
			    	lockedList.add(lockedFrame);
			    }
			
			    showing.remove(lockedFrame);
			}
		}
		
		public void doEvent(SystemStatusAddLockedWindowEvent e) {
			SystemStatusFrame lockedFrame = e.getLockedFrame();
			
			if (lockedFrame != null) {
				lockedFrame.setIsLockedWindow(true);
			}
		}
        
    }
    
    /**
     * Removes the layout's preload set; alert frames are kept and leave the set, the rest are
     * closed later. If the layout is current, the showing frames are closed too and no layout is
     * current afterwards.
     */
    class DeletePreloadedLayoutListener extends EREventListener {
        public DeletePreloadedLayoutListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
            if (event instanceof DeletePreloadedLayoutEvent) {
                doEvent((DeletePreloadedLayoutEvent)event);
            }
        }

        public void doEvent(DeletePreloadedLayoutEvent e) {
            SettingsData layout = e.getLayout();
            if (layout == null) {
                return;
            }
            String loadedLayoutName = MainMenuPopup.getCurrentLayout();
            LinkedHashSet<MainFrame> preloadWindowList = getPreloadLayoutTable().remove(layout);
            if (preloadWindowList != null) {
            	Iterator<MainFrame> iterator = preloadWindowList.iterator();
            	while (iterator.hasNext()) {
            		MainFrame frameObject = iterator.next();
            		// Alert frames are set to hide on close and taken out of the close below. Every
            		// other preloaded window is set to be disposed.
            		if (frameObject instanceof AlertParentFrame) {
            			// keep this frame open
            			AlertParentFrame frame = (AlertParentFrame)frameObject;
            			frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            			iterator.remove();
            		}
            		else {
            			frameObject.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            		}
            	}

                // Closed later on the Swing event thread; locked frames are kept.
                closeWindows(preloadWindowList);

                // close the current windows
                if (layout.getName().equalsIgnoreCase(loadedLayoutName)) {
                    closeWindows(showing);
                    MainMenuPopup.setCurrentLayout(null);
                }
            }
        }
    }

    /**
     * Clears the lock flag and takes the frame out of the locked set; it returns to showing unless
     * the event says the window is closing.
     */
    class RemoveLockedWindowListener extends EREventListener {
		public RemoveLockedWindowListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject event) {
			if (event instanceof RemoveLockedWindowEvent ) {
				doEvent((RemoveLockedWindowEvent)event);
			}
			else if (event instanceof SystemStatusRemoveLockedWindowEvent) {
				doEvent((SystemStatusRemoveLockedWindowEvent)event);
			}
		}

		public void doEvent(RemoveLockedWindowEvent e) {
			MainFrame unlockFrame = (MainFrame)e.getLockedFrame();
			if (unlockFrame != null) {

				unlockFrame.setIsLockedWindow(false);

		        synchronized (objectLock) {
		        	Set<MainFrame> lockedList = getLockedWindowList();
		            lockedList.remove(unlockFrame);
		            if (!e.getWindowClosing()) {
		        		showing.add(unlockFrame);
		            }
				}
			}
		}
		
		public void doEvent(SystemStatusRemoveLockedWindowEvent e) {
			SystemStatusFrame unlockFrame = e.getLockedFrame();
			if (unlockFrame != null) {

				unlockFrame.setIsLockedWindow(false);
			}
		}
    }
    
    /**
     * Settings events are handled through InvokeSwing. Action 1 saves, prompting for a name when
     * it is unknown; 4 loads a showable layout, checks it for expired futures and makes it
     * current; 9 saves the locked layout; 10 loads it; 11 saves from layout properties. Other
     * actions, including the 6 this class posts after saving or loading, are ignored.
     */
    class LayoutEventListener extends EREventListener {
        public LayoutEventListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject e) {
            if (e instanceof SettingsEvent) {
            	new InvokeSwing<SettingsEvent>((SettingsEvent)e) {
            		public void run() {
            			doEvent(getData());
            		}
            	}.invoke();
            }
        }
        
        private void doEvent(SettingsEvent e) {
            int action = e.getAction();
            String layoutName = e.getName();
            switch (action) {
                case 1: {
                	SettingsCollection collection = UserData.getMasterUser().getSettingsCollection(1);
                	SettingsData sd = collection.get(layoutName);
                    if (sd == null) {
                    	saveLayoutPrompt();
                    }
                    else {
                    	saveLayout(layoutName, (LayoutSettingsData)e.getOldSetting());
                    }
                    break;
                }
                case 4: {
                	boolean valid = isLayoutShowable(layoutName);
                	if (valid) {
            			loadLayout(layoutName);
            			// check the newly loaded layout for expired futures to auto-roll
            			AutoRollExpiredFuturesUtil.checkLoadLayoutExpiredFutures( AllApplet.getAllApplet().getLogonFrame().getView() );
                    	MainMenuPopup.setCurrentLayout(layoutName);
                	}
                	else {
                		String msg = theStringBundle.getString("Layout_noShowDlg");
                		JOptionPane.showMessageDialog(AllApplet.getAllApplet(), msg);
                	}
                    break;
                }
                case 9:
				    saveLockedLayout();
				    break;
                case 10:
				    loadLockedLayout();
				    break;
                case 11:
                    saveLayout(e.getLayoutProperties());
                    break;
            }
        }
    }

	/**
	 * Same as addWindow.
	 */
	public void registerFrame(MainFrame inFrame) {
		addWindow(inFrame);
	}
	/**
	 * Removing and re-adding moves a tracked frame to the end of showing's iteration order; an
	 * untracked frame is not added.
	 */
	public void updateFocusOrder(ILFrame frame) {
		if (frame instanceof NeboParent) {
			boolean hasFrame = showing.remove(frame);
			if (hasFrame) {
				showing.add((MainFrame)frame);
			}
		}
	}
	
	/**
	 * Removes the frame only from showing; the locked set and preload sets are untouched.
	 */
	public void removeWindow(MainFrame inFrame) {
		String layout = getWindowID(inFrame.toString());
		StringOut.println("WINDOW", layout + ":" + MainFrame.getLayoutDisplayName() + ":" + inFrame.getTitle() +
		":remove from VISIBLE window collection");
		showing.remove(inFrame);		
	}
	public void removeNetworkManager(HtmlNetworkManager inFrame) {
		showingNetworkManagers.remove(inFrame);		
	}
	
	/**
	 * The frame joins the locked set before it leaves showing.
	 */
	public void registerLockedFrame(MainFrame inFrame) {
		synchronized (objectLock) {
			Set<MainFrame> lockedList = getLockedWindowList();
			lockedList.add(inFrame);
			inFrame.setIsLockedWindow(true);
		}
		removeWindow(inFrame);
	}
	
	/**
	 * Ignores null; the frame returns to showing while the lock is held.
	 */
	public void unregisterLockedFrame(MainFrame unlockFrame) {
		if (unlockFrame != null) {	
			unlockFrame.setIsLockedWindow(false);
	        synchronized (objectLock) {
	        	Set<MainFrame> lockedList = getLockedWindowList();
	            lockedList.remove(unlockFrame);
	            addWindow(unlockFrame);
			}
		}		
	}
	
	/**
	 * Returns a snapshot of showing with the launch bar appended last; locked and preloaded frames
	 * are left out.
	 */
	public MainFrame[] getCurrentFrames() {
		final ArrayList<MainFrame> list = new ArrayList<MainFrame>(showing);
		list.add(AllApplet.getMainWindow());
		return list.toArray(new MainFrame[list.size()]);
	}
	
	/**
	 * Snapshot of the locked set.
	 */
	public MainFrame[] getCurrentLockedFrames() {
		Set<MainFrame> lockedList = getLockedWindowList();
		return lockedList.toArray(new MainFrame[lockedList.size()]);
	}

	/**
	 * Sets the status of every visible NeboParent window to {@code status}.
	 * @param status the new status
	 */
	public void setWindowStatus(int status) {		
        Iterator<MainFrame> iterator = showing.iterator();
        while (iterator.hasNext())
        {
            MainFrame frame = iterator.next();
            if (frame instanceof NeboParent) {
            	((NeboParent)frame).setStatus(status);
            }
        }
	}

	/**
	 * Forgets a closed window: network managers leave their own set and other frames leave
	 * showing.
	 */
	class ClosedWindowListener extends EREventListener {
		public ClosedWindowListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject e) {
			if (e instanceof ClosedWindowEvent) {
				doEvent((ClosedWindowEvent)e);
			}
		}

		public void doEvent(ClosedWindowEvent e) {
			final NeboParent np = e.getNeboParent();
			if (np instanceof HtmlNetworkManager) {
				removeNetworkManager((HtmlNetworkManager)np);
			}
			else if (np instanceof MainFrame) {
				removeWindow((MainFrame)np);
			}
		}
	}

	/**
	 * Handles the event later through InvokeLater. For each HTML frame in showing an app host
	 * change event is posted for its view, and with shared login one OAuth token request is sent
	 * before the first of them. Locked and preloaded frames are not included.
	 */
	public class CycleHtmlWindowAppServerListener extends EREventListener {
		public CycleHtmlWindowAppServerListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject event) {
			if (event instanceof CycleAppServerEvent) {
				new InvokeLater(event) {
					public void run() {
						doEvent((CycleAppServerEvent) event);
					}
				}.invoke();
			}
		}

		public void doEvent(CycleAppServerEvent event) {
			try {
					Iterator<MainFrame> iterator = showing.iterator();
					boolean hasUpdatedAuthToken = false;
					while (iterator.hasNext()) {
						MainFrame htmlParentObj = iterator.next();
						if (htmlParentObj instanceof HtmlBaseFrame) {
							HtmlBaseFrame htmlParent = (HtmlBaseFrame) htmlParentObj;
							HtmlBaseView htmlView = htmlParent.getHtmlView();
							StringOut.println("CUSTOM", "HTML", "App Server Change trigged on HTML window : " + htmlView.getTitle());

							// Update the authToken only once for all the HTML windows.
							if (!hasUpdatedAuthToken && UserData.getMasterUser().isSharedLogin()) {
								UserData.getMasterUser().getCurrentServerConnection().sendOAuthTokenRequest();
								hasUpdatedAuthToken = true;
								ServiceAppManager.getInstance().setIsHtmlWindowTriggered(true);
							}
							
							EventRegistry.postEvent("HtmlAppHostChangeServer", new HtmlAppHostChangeEvent(htmlView));
						}
					}
			} catch (Exception e) {
				StringOut.printException(e);

			}
		}
	}
	
	
	/**
	 * Passes a cycle event's symbol to every NeboParent frame in showing, in each preload set and
	 * in the locked set, handling it later through InvokeLater. A symbol that Util.isEmpty reports
	 * as empty is ignored, and a failure in one frame is logged without stopping the others.
	 */
	public class CycleWindowListener extends EREventListener {
		public CycleWindowListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject event) {
			new InvokeLater(event) {
				public void run() {
					EventObject event = (EventObject) getObject();
					doEvent((CycleEventManager.CycleWindowEvent) event);
				}
			}.invoke();
		}
		
		public void doEvent(CycleEventManager.CycleWindowEvent event) {
			try {
				String linkedSymbol = event.symbol();
				if (Util.isEmpty(linkedSymbol, true)) {
					return;
				}
					Iterator<MainFrame> iterator = showing.iterator();
					while (iterator.hasNext()) {
						MainFrame neboParentObj = iterator.next();
						if (neboParentObj instanceof NeboParent) {
							try {
								final NeboParent np = (NeboParent) neboParentObj;
								np.changeSymbol(linkedSymbol, event);
							} catch (Exception e) {
								StringOut.printException(e);
							}
						}
					}

					for (Set<MainFrame> windowList : getPreloadLayoutTable().values()) {
						if (windowList != null) {
							Iterator<MainFrame> i = windowList.iterator();
							while (i.hasNext()) {
								MainFrame neboParentObj = i.next();
								if (neboParentObj instanceof NeboParent) {
									try {
										final NeboParent np = (NeboParent) neboParentObj;
										np.changeSymbol(linkedSymbol, event);
									} catch (Exception e) {
										StringOut.printException(e);
									}
								}
							}
						}
					}
					Iterator<MainFrame> lockedIterator = getLockedWindowList().iterator();
					while (lockedIterator.hasNext()) {
						MainFrame neboParentObj = lockedIterator.next();
						if (neboParentObj instanceof NeboParent) {
							try {
								final NeboParent np = (NeboParent) neboParentObj;
								np.changeSymbol(linkedSymbol, event);
							} catch (Exception e) {
								StringOut.printException(e);
							}
						}
					}
			} catch (Exception e) {
				StringOut.printException(e);
				
			}
		}
	}

	class CycleNewsHeadlineListener extends EREventListener
	{
		public CycleNewsHeadlineListener(Object target)
		{
			super(target);
		}

		public void doEvent(EventObject e)
		{
			doEvent();
		}

		public void doEvent()
		{
			Iterator<MainFrame> iterator = showing.iterator();
			MainFrame mainFrame;
			while (iterator.hasNext())
			{
				mainFrame = iterator.next();
				if (mainFrame instanceof NewsFrame)
				{
					return;
				}
			}
		}
	}
    
    public static boolean isLayoutInitializationComplete() {
		return layoutInitializationComplete;
	}
    
	public static boolean isHomeLayoutLoadAttempted() {
		return homeLayoutLoadAttempted;
	}

	public static void setLayoutInitializationComplete(boolean layoutInitializationComplete) {
		WindowManager.layoutInitializationComplete = layoutInitializationComplete;
	}

	public static boolean isFastLoadInProgress() {
		return fastLoadInProgress;
	}

	public static void setFastLoadInProgress(boolean fastLoadInProgress) {
		WindowManager.fastLoadInProgress = fastLoadInProgress;
	}

	/**
	 * Drives one progress window built with no parent at registration. Status 2 shows it with the
	 * current progress, 1 updates maximum and progress, 3 hides it; other statuses and a null
	 * progress are ignored.
	 */
	private static class PreloadProgressListener extends EREventListener {

	    private ProgressFrame progressFrame;

	    public PreloadProgressListener(JFrame parentFrame, Object target) {
	        super(target);
	        progressFrame = new ProgressFrame(parentFrame, "Preloading Layouts");
	    }

	    public void doEvent(EventObject e) {
	        if (e instanceof PreloadProgressEvent ) {
	            doEvent((PreloadProgressEvent)e);
	        }
	    }

	    public void doEvent(PreloadProgressEvent e) {
	        Object obj = e.getProgress();
	        if (obj != null) {
	        	Progress progress = (Progress)obj;
		        switch (progress.getStatus()) {
		        case 1:
		        	if (progressFrame != null) {
		        		progressFrame.setMaximum(progress.getMaximum());
		        		progressFrame.setProgress(progress.getProgress());
		        	}
		        	break;
		        case 2:
		        	if (progressFrame != null) {
		        		progressFrame.setVisible(true);
		        		progressFrame.setProgress(progress.getProgress());
		        	}
		        	break;
		        case 3:
		        	if (progressFrame != null) {
		        		progressFrame.setVisible(false);
		        	}
		        	break;
		        }
	        }
	    }

	}
    
    /**
     * Posts a save request with action 1 for the current layout, passing its stored setting as the
     * old one; LayoutEventListener does the saving. Nothing happens without a current layout.
     */
    public void saveCurrentLayout() {    	    
		final String name = MainMenuPopup.getCurrentLayout();
		if (name != null) {			
			final SettingsData oldLayout = UserData.getMasterUser().getSettingsCollection(1).get(name);			
			final SettingsEvent event = new SettingsEvent(this, name, 1, oldLayout);
			EventRegistry.postEvent("SettingsEvent", event);	
		}
    }
    
    /**
     * 
     * @return SettingsData representing the current layout
     */
    public SettingsData getCurrentLayout() {
		// Returns null for a null or empty current name, or when no saved layout has that name.
		final String name = MainMenuPopup.getCurrentLayout();
		return !Strings.isNullOrEmpty(name) ? UserData.getMasterUser().getSettingsCollection(1).get(name) : null;
    }
  
    /**
     * 
     * @return SettingsData representing the previous layout
     */
    public SettingsData getPreviousLayout() {
    	final String name = MainMenuPopup.getPreviousLayout();
		return !Strings.isNullOrEmpty(name) ? UserData.getMasterUser().getSettingsCollection(1).get(name) : null;
    }
    
    /**
     * The event source is a fresh Object, and the event name must match the one the progress
     * listener was registered with.
     */
    public void postProgressEvent(Object progress) {
    	PreloadProgressEvent preogressEvent = new PreloadProgressEvent(new Object(), progress);
    	EventRegistry.postEvent("PreloadProgess", preogressEvent);
    }
	
	public void setLayoutListLoaded(boolean layoutListLoaded) {
		WindowManager.layoutListLoaded = layoutListLoaded;
	}

	// helper methods
	public static boolean authenticateToOEServer() {
		// Logs in to the OE server and reports whether a connection resulted. With shared login
		// the user ID and either the identity provider token, for integrated logins, or the
		// password store are sent with the preferred environment; otherwise synchronousLogin is
		// called with 15000L. Any exception is swallowed and gives false.
		boolean connected = false;
		try {
	    	if (UserData.getMasterUser().isSharedLogin()) {
	            OEAuthentificationInfo authInfo = new OEAuthentificationInfo();
	            authInfo.setUserName(UserData.getMasterUser().getUserID());
	            // Integrated login should use the IdP token instead of the user's password
				if (UserData.getMasterUser().isIntegratedLogin() || UserData.getMasterUser().isPmsIntegratedLogin()) {
					authInfo.setIsFederatedLogin(true);
					authInfo.setFederatedToken(UserData.getMasterUser().getIdPUserToken().getAccessToken());
	            } else {
					authInfo.setPasswordStore(UserData.getMasterUser().getPasswordStore());
				}
				authInfo.setPreferredEnvironment(UserData.getPreferredOEEnviroment());
	            OEAuthenticator.doLogon(authInfo, AllApplet.getMainWindowContainer(), OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR);
				connected = OEServerConnection.isConnected();
	    	} else {
	    		connected = OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);	    		
	    	}
		} catch (Exception e) {}
    	return connected;
    }
	   
    /**
     * Tells listeners whether the layout about to load is a docking layout.
     */
    private void postLoadLayoutStartedEvent(boolean isLayoutForDocking) {
		LoadLayoutStartEvent event = new LoadLayoutStartEvent(new Object());
		event.setDockingLayout(isLayoutForDocking);
		EventRegistry.postEvent("LoadLayoutStarted", event);
    }
      
    /**
     * Besides posting the complete event, resets a subscription limit counter on the master user's
     * current connection, which requires the master user to be a UserDataImpl, and records the
     * load time.
     */
    private void postLoadLayoutCompleteEvent() {
		LoadLayoutCompleteEvent event = new LoadLayoutCompleteEvent(new Object());
		EventRegistry.postEvent("LoadLayoutComplete", event);
		// update this value at this time
        ((UserDataImpl)UserData.getMasterUser()).getCurrentBloombergConnection().resetSubscriptionLimitCounter();
    	UserData.getMasterUser().setLayoutLoadTime(new Date());
    }

	/**
	 * Returns the part of the string after the first '@'
	 * @param string the window's toString() value
	 * @return the window ID
	 */
	private String getWindowID(String string) {
		// Example: "Frame@1f3a" gives "1f3a". Without any '@', indexOf gives -1 and the whole
		// string is returned.
		return string.substring(string.indexOf("@") + 1);
	}
}
