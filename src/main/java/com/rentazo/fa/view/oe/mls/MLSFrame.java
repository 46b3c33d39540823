/*
 * Builds a window that hosts exactly one of three views, picked at construction: the legacy
 * multi-leg spread manager, the new manager, or a single order ticket. The base constructor
 * creates the view, sizes the frame, tries a synchronous order-entry login and registers for
 * authentication and account-select events. The other constructors chain to it in ticket mode,
 * register with the window manager, seed the ticket and toolbar, and then load the default layout.
 * Connection changes flow through authenticationChanged into the title, the view's executable flag
 * and the toolbar accounts. Layouts are keyed by destination, with an extra per-strategy record
 * for some destinations.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSStrategyCache;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProviders;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.oe.mls.template.MLSTemplateGroup;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.util.ScaleUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This frame holds the main UI (the Multi-Leg Spread orders manager, or directly the order ticket) for entering multi-leg spread synthetic orders
 *
 */
@SuppressWarnings("serial")
public class MLSFrame extends MainFrame implements NeboParent, AuthenticationChangedListener, OEViewUpdateHandler, HasActiveSymbol {
    private static Logger log = LoggerFactory.getLogger( MLSFrame.class );

    /**
     * Status patterns formatted by MessageFormat in authenticationChanged with two arguments: the
     * server connection name, and either an empty string or "SIMULATED ".
     */
    private static final String CONNECTED = OrderEntryStrings.resourceHandler.getString("label.status.connected");
    private static final String NOT_CONNECTED = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");

    protected static final String TITLE_STRING = IdeaLinkBundleFactory.getString("MLS_TitleString");
    public static final String LAYOUT_ID = "MultiLegSpreadF";
    public static final String MLS_TICKET_ID = "MLSTicket";
    public static final String LAYOUT_TICKET_ID = "MLSTicketF";
    public static final String LAYOUT_TICKET_OPTIONS_ID = "MLSTicketOptionsF";
    /**
     * Pixel sizes scaled through ScaleUtil.deriveSize: the ticket is 1400x700 and the manager
     * 1200x450 before scaling. They are used by the constructor and by
     * getDefaultFrameWidth/Height.
     */
    private static final int DEFAULT_TICKET_HEIGHT = ScaleUtil.deriveSize(700);
    private static final int DEFAULT_TICKET_WIDTH = ScaleUtil.deriveSize(1400);
    public static final int DEFAULT_MGR_HEIGHT = ScaleUtil.deriveSize(450);
    private static final int DEFAULT_MGR_WIDTH = ScaleUtil.deriveSize(1200);
    private OEViewUpdateListener updateListener;
    private MLSWindowListener windowListener;

    /**
     * The constructor sets exactly one of these three fields and leaves the other two null, and
     * view points at the one chosen. Many methods branch on which field is non-null. dispose sets
     * all four to null.
     */
    private MLSTicketView ticketView;
    private MLSManagerView managerLegacyView;
    private MLSManagerNewView managerNewView;
    private View view;

    private String mainTitle = TITLE_STRING;
    /**
     * Appended after mainTitle by updateTitle. It stays empty until authenticationChanged's
     * deferred task sets it.
     */
    private String connectionStatus = "";

    private OEToolBar toolBar;

    /**
     * requiresCancel returns false for both constants, so the frame's requiresCancel is false
     * whatever the mode.
     */
    public enum CxlReplMode {
        NONE, TRUE;
        
        /**
         * Determine if this mode requires initial cancels of existing orders
         */
        public boolean requiresCancel() {
            return false;
        }
        
    }

    /**
     * Holds NEW or EDIT. Only the order-modification constructor changes it, and isReplaceMode
     * reads it.
     */
    private int mode = MLSFrame.NEW;
    private boolean isResend = false;

    public final static int NEW = 0;
    public final static int EDIT = 1;

    private CxlReplMode cxlReplMode = CxlReplMode.NONE;
    
    /**
     * Guards dispose so its cleanup body runs at most once, however many times dispose is called.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    /**
     * Opens a multi-leg spread parent order management window with no ticket open
     *
     * @throws Exception
     */
    public MLSFrame() throws Exception {
        // Chains with manager mode on, no docking state, not launched by click trading, and the
        // new manager view, since isLegacyShowSetup is false.
        this(true, null, false, false);
    }

    /**
     * Errors in view setup are logged and rethrown, so the caller gets no frame. A login failure,
     * however, is only debug-logged, and the frame still opens showing the not-connected status.
     */
    public MLSFrame(boolean useManager, Set<DockingState> dockingState, boolean launchedByClickTrading, boolean isLegacyShowSetup) throws Exception {
        // getFrameType must be static because it runs before the instance exists, inside the super
        // call.
        super(dockingState, getFrameType(launchedByClickTrading));

        Log.init();

        try {
	        MLSStrategyCache.initialize();
	        setViewContainer(new ViewContainer());
	        // useManager selects a manager view, and isLegacyShowSetup chooses legacy or new.
	        // Otherwise the ticket view is built.
	        if (useManager) {
		        if (isLegacyShowSetup) {
	    	        managerLegacyView = new MLSManagerView(this, isLegacyShowSetup);
	            	view = managerLegacyView;
	            } else {
	            	managerNewView = new MLSManagerNewView(this);
					view = managerNewView;
		        }	        	
	        } else {
	            ticketView = new MLSTicketView(this);
	            view = ticketView;
	            // Goes through the overridden setTitle, so the shown title becomes TITLE_STRING +
	            // " Order Ticket" followed by the connection status.
	            setTitle("Order Ticket");
	        }
	        view.changeFont(LAFSettings.getThemeFont());
	        getViewContainer().setView(view);
	        // Docking frames skip pack. setSize below then fixes the size either way.
	        if (!isDockingFrame()) {
	            pack();
	        }
	
	        Dimension dim;
	        if (useManager) {
	            dim = new Dimension(DEFAULT_MGR_WIDTH, DEFAULT_MGR_HEIGHT);
	        } else {
	            dim = new Dimension(DEFAULT_TICKET_WIDTH, DEFAULT_TICKET_HEIGHT);
	        }
	
	        setSize(dim);
	        // DISPOSE_ON_CLOSE makes closing the window call dispose, which removes every listener
	        // this constructor registers.
	        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	
	        windowListener = new MLSWindowListener();
	        addWindowListener(windowListener);
	
	        try {
	            // Blocks construction until the login returns or its 15000 timeout argument
	            // expires.
	            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000);
	        } catch (Exception e) {
	            // will display error saying OE not connected
	            log.debug("Error connecting to OE", e);
	        }
	        // Called once directly so the title, executable flag and accounts reflect the current
	        // login even if no later change event arrives. Its work runs later on the event
	        // thread.
	        authenticationChanged();
	
	        OEServerConnectionImpl.addAuthenticationChangedListener(this);
	
	        addUpdateListener();
        } catch (Exception e) {
        	log.error("Unable to create mls frame", e);
        	throw e;
        }
    }

    /**
     * Opens an Order Ticket for modification of existing orders
     *
     * @param messages
     * @throws Exception
     */
    public MLSFrame(int mode, Collection<OEMessage> messages, Set<DockingState> dockingState, boolean isResend)
            throws Exception {
        // Chains in ticket mode, so ticketView is set unless the base constructor threw.
        this(false, dockingState, false, false);
        this.mode = mode;
        this.isResend = isResend;

        WindowManager.getInstance().addWindow(this);
        if (mode == EDIT) {
        	// Only the first message decides the mode, so in EDIT mode messages must be non-empty
        	// or next() throws. getCxlReplMode returns TRUE for any message, so
        	// checkUpdateTargetMode always runs in EDIT mode.
        	cxlReplMode = getCxlReplMode(messages.iterator().next());
        }
        if (ticketView != null) {
        	if (cxlReplMode.equals(CxlReplMode.TRUE)) {
                ticketView.checkUpdateTargetMode(messages);            	
            }
            ticketView.setOrders(messages);            
            ticketView.setCloseOnSend(true);
            // Runs after setOrders because getLayoutID reads the destination of the ticket's
            // current strategy to pick the layout key.
            loadDefaultLayout();
        }
    }

    public MLSFrame(ILFrame ilFrame, SyntheticSymbolEvent mpe, Set<DockingState> dockingState, boolean launchedByClickTrading) throws Exception {
        this(false, dockingState, launchedByClickTrading, false);

        WindowManager.getInstance().addWindow(this);

        // Account, reference ID, clearing broker and toolbar visibility are copied only when the
        // source frame is another MLSFrame. Other frames leave the toolbar defaults.
        if (ilFrame instanceof MLSFrame) {
           OEToolBar sourceToolBar = ((MLSFrame) ilFrame).getToolBar();
            getToolBar().setAccountNumber(sourceToolBar.getSelectedAccountNumber());
            getToolBar().setRefID(sourceToolBar.getRefID());
            getToolBar().setSelectedClearingBroker(sourceToolBar.getSelectedClearingBroker());
            getToolBar().setVisible(sourceToolBar.isVisible());
        }

        if (ticketView != null && mpe != null) {
            // Opens without click-trading data because this path starts from a frame, not a click.
            ticketView.openTicketEvent(null, mpe);
        }

        // Loaded after the ticket is opened so the layout ID reflects the opened strategy's
        // destination.
        loadDefaultLayout();
    }

    public MLSFrame(SyntheticSymbolEvent mpe, Set<DockingState> dockingState, List<MLSTargetLegData> targetLegs) throws Exception {
        this(false, dockingState, false, false);

        WindowManager.getInstance().addWindow(this);

        if (ticketView != null && mpe != null) {
            // The account is taken from the event's account name before the ticket opens, with the
            // target legs passed along.
            getToolBar().setAccountNumber(mpe.getAccountName().getAccountNumber());
            ticketView.openTicketEvent(null, mpe, targetLegs);
        }

        loadDefaultLayout();
    }

    public MLSFrame(ClickTradingData data, SyntheticSymbolEvent mpe, Set<DockingState> dockingState, boolean launchedByClickTrading) throws Exception {
        this(false, dockingState, launchedByClickTrading, false);

        WindowManager.getInstance().addWindow(this);

        // Same toolbar copy as the frame-based constructor, but the source frame comes from the
        // click-trading data.
        ILFrame frame = data.getParentFrame();
        if (frame instanceof MLSFrame) {
	        OEToolBar sourceToolBar = ((MLSFrame) frame).getToolBar();
            getToolBar().setAccountNumber(sourceToolBar.getSelectedAccountNumber());
            getToolBar().setRefID(sourceToolBar.getRefID());
            getToolBar().setSelectedClearingBroker(sourceToolBar.getSelectedClearingBroker());
            getToolBar().setVisible(sourceToolBar.isVisible());
        }

        if (ticketView != null && mpe != null) {
            ticketView.openTicketEvent(data, mpe);
        }

        loadDefaultLayout();
    }

    /**
     * Only a click-trading launch while the default frame type is DOCKING yields MODELESS_DIALOG.
     * Every other combination gives DEFAULT.
     */
    private static NFrameType getFrameType(boolean launchedByClickTrading) {
        NFrameType frameType = NFrameType.DEFAULT;
        if (launchedByClickTrading && ILFrame.getDefaultFrameType() == NFrameType.DOCKING) {
            frameType = NFrameType.MODELESS_DIALOG;
        }
        return frameType;
    }
    
    protected int getDefaultFrameHeight() {
        // Keyed on ticketView, so after dispose nulls it these return the manager sizes.
        return ticketView != null ? DEFAULT_TICKET_HEIGHT : DEFAULT_MGR_HEIGHT;
    }

    protected int getDefaultFrameWidth() {
        return (ticketView != null) ? DEFAULT_TICKET_WIDTH : DEFAULT_MGR_WIDTH;
    }

    /**
     * Add Listeners
     */
    public void addUpdateListener() {
        // Create the update listener
        updateListener = new OEViewUpdateListener(this, this);

        // register the listener with the EventRegistry
        EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);
    }

    /**
     * Remove Listeners
     */
    public void removeUpdateListener() {
        EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);
        // Called both by dispose and by the window listener's windowClosed, so it can run twice
        // for one frame.
        updateListener = null;
    }

    // cleanup stuff to avoid GC leaks
    public void dispose() {
        // ensure this runs only once...
        if (isDisposed.compareAndSet(false, true)) {        
	        // finally makes sure super.dispose runs even if a cleanup step throws.
	        try {   	
	            removeUpdateListener();
	
	            if (view != null) {
	                // The view gets cleanup before all view references are dropped, so later calls
	                // see null views.
	                view.cleanup();
	            }
	            view = null;
	            ticketView = null;
	            managerNewView = null;
	            managerLegacyView = null;
	
	            ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
	            // windowClosing and windowClosed also post this event, so subscribers may get more
	            // than one ClosedWindow for the same frame.
	            EventRegistry.postEvent("ClosedWindow", cWindowEvent);
	
	            OEServerConnectionImpl.removeAuthenticationChangedListener(this);

	            if (windowListener != null) {
	                removeWindowListener(windowListener);
	                windowListener = null;
	            }
	
	            mainTitle = null;
	            connectionStatus = null;
	            toolBar = null;
	        } finally {
	            super.dispose();
	        }
        }
    }
    
    public static CxlReplMode getCxlReplMode(OEMessage message) {
        // Ignores the message and returns TRUE for every input.
        return CxlReplMode.TRUE;
    }
    
    public boolean requiresCancel() {
        return cxlReplMode.requiresCancel();
    }
    
    public void startCancelMonitor() {
        // Only ticket windows have a progress monitor. Manager windows ignore the call.
        if (ticketView != null) {   
            ticketView.startProgressMonitor();
        }
    }

    // TITLE
    @Override
    public void setTitle(String titleString) {
        // Example: setTitle("Order Ticket") sets mainTitle to TITLE_STRING + " Order Ticket", and
        // updateTitle appends " " plus the status.
        mainTitle = MLSFrame.TITLE_STRING + " " + titleString;
        updateTitle();
    }

    @Override
    public void updateTitle() {
        // Calls the superclass setter directly; calling the override here would rebuild mainTitle
        // with the prefix again.
        super.setTitle(mainTitle + " " + connectionStatus);
    }

    /**
     * Drops everything up to and including "Order Entry". For example, "X Order Entry Y" becomes "
     * Y", and a string without it is kept whole. Null leaves the status empty.
     */
    private void setTitleConnectionStatus(String connectionStatus) {
    	this.connectionStatus = "";
    	String strip = "Order Entry";
    	if (connectionStatus != null) {
    		if (connectionStatus.indexOf(strip) > -1) {
    			this.connectionStatus = connectionStatus.substring(connectionStatus.indexOf(strip) + strip.length());
    		} else {
    			this.connectionStatus = connectionStatus;
    		}
    	}
        updateTitle();
    }

    // LAYOUT ID
    @Override
    public String getLayoutID() {
        // for default layout management
        String layoutId = null;
        // For a ticket whose current strategy has a non-null destination that isJPMDestination
        // rejects, the key is per destination, e.g. dest "ABC" gives "MLSTicket[ABC]F". Other
        // tickets fall back to the options or regular ticket ID.
        if (ticketView != null) {
        	AbstractMultiLegTicket ticket = ticketView.getCurrentStrategy();
            if (ticket != null) {
                String dest = ticket.getDest();
                if (dest != null && !MLSTemplateGroup.isJPMDestination(dest)) {
                    layoutId = getLayoutIDMultiBrokerMLS(ticket, false);
                }
            }
            if (layoutId == null) {
                if (ticketView.isOptionsTicket()) {
                    layoutId = LAYOUT_TICKET_OPTIONS_ID;
                } else {
                    layoutId = LAYOUT_TICKET_ID;
                }
            }
        }
        // Manager windows, and frames whose ticketView was nulled by dispose, use LAYOUT_ID.
        if (layoutId == null) {
            layoutId = LAYOUT_ID;
        }
        return layoutId;
    }

    /**
     * Null parts become the placeholders "dest" and "strategy". Example: dest "ABC" and exDest
     * "VWAP" with includeStrategyName give "MLSTicket[ABC:VWAP]F", and without it
     * "MLSTicket[ABC]F".
     */
    private String getLayoutIDMultiBrokerMLS(AbstractMultiLegTicket ticket, boolean includeStrategyName) {
        String dest = ticket.getDest();
        if (dest == null) {
            dest = "dest"; //$NON-NLS-1$
        }

        String exDest = ticket.getExDest();
        if (exDest == null) {
            exDest = "strategy"; //$NON-NLS-1$
        }

        if (includeStrategyName) {
            return MLS_TICKET_ID + '[' + dest + ':' + exDest + "]F";            
        } else {
            return MLS_TICKET_ID + '[' + dest + "]F";
        }
    }

    /**
     * Produces the same format as the strategy-named variant but from plain strings, so
     * removeDefaultLayout can build keys for strategies other than the current one.
     */
    private String getLayoutIDMultiBrokerMLS(String dest, String exDest) {
        if (dest == null) {
            dest = "dest"; //$NON-NLS-1$
        }

        if (exDest == null) {
            exDest = "strategy"; //$NON-NLS-1$
        }
        return MLS_TICKET_ID + '[' + dest + ':' + exDest + "]F"; //$NON-NLS-1$;
    }

    @Override
    public void saveLayout(String name, SettingsData mainDestLayout) {
        // When a per-strategy record exists or is created, the frame saves into mainDestLayout and
        // the view saves into the strategy record under that record's own name. The strategy
        // record's font is then copied back into the main layout.
        if (isMultBrokerDestStrategyLayout()) {
            // doCreate is true, so a missing record is created here. A null result only happens
            // when there is no ticket, no strategy, an unsuitable destination or no master user.
            SettingsData destStrategyLayout = getMultBrokerDestStrategyLayout(true);
            if (destStrategyLayout != null) {
                super.saveLayout(name, mainDestLayout);
                if (view != null) {
                    String strategyLayoutName = destStrategyLayout.getSettingsName();
                    view.saveLayout(strategyLayoutName, destStrategyLayout);
                    Font font = destStrategyLayout.getFont(strategyLayoutName, null);
                    if (font != null) {
                        mainDestLayout.putFont(name, font);
                    }
                }
                // Persisted separately because the strategy record is not part of mainDestLayout
                // and would otherwise be lost.
                saveMultBrokerDestStrategyLayout(destStrategyLayout);
                return;
            }
        }

        // Fallback: both the frame and the view read and write the same layout under the same
        // name.
        super.saveLayout(name, mainDestLayout);
        if (view != null) {
            view.saveLayout(name, mainDestLayout);
        }
    }
    
    @Override
    public void loadLayout(String name, SettingsData mainDestLayout) {
        if (isMultBrokerDestStrategyLayout()) {
            // doCreate is false, so without a saved strategy record loading falls through to the
            // main layout path below.
            SettingsData destStrategyLayout = getMultBrokerDestStrategyLayout(false);
            if (destStrategyLayout != null) {
                super.loadLayout(name, mainDestLayout);
                if (view != null) {
                    String strategyLayoutName = destStrategyLayout.getSettingsName();
                    // copy the font into the strategy layout
                    Font font = mainDestLayout.getFont(name, null);
                    if (font != null) {
                        // The main layout's font overrides the font stored in the strategy record,
                        // so both layouts show the same font.
                        destStrategyLayout.putFont(strategyLayoutName, font);
                    }
                    view.loadLayout(strategyLayoutName, destStrategyLayout);
                }
                return;
            }
        }

        super.loadLayout(name, mainDestLayout);
        if (view != null) {
            view.loadLayout(name, mainDestLayout);
        }
    }

    @Override
    public void removeDefaultLayout() {        
        super.removeDefaultLayout();

        if (ticketView == null) {
            return;
        }

        DataSource userData = UserData.getMasterUser();
        if (userData == null) {
        	return;
        }
        
        // Collection 0 is the same one used when the strategy records are read and created, so the
        // same keys are found here.
        SettingsCollection settingsCollection = userData.getSettingsCollection(0);
        if (settingsCollection == null) {
        	return;
        }

        // current broker
        AbstractMultiLegTicket ticket = ticketView.getCurrentStrategy();
        if (ticket == null) {
            return;
        }

        String dest = ticket.getDest();
        // Names that isJPMDestination accepts have no per-strategy records, so nothing more is
        // deleted for them.
        if (dest != null && !MLSTemplateGroup.isJPMDestination(dest)) {
            MLSDestProvider provider = MLSDestProviders.getMLSDestProvider(dest);
            if (provider == null) {
            	return;
            }
            List<String> strategyNames = provider.getStrategyNames();
            
            for (String exDest : strategyNames) {
                String strategyLayoutId = getLayoutIDMultiBrokerMLS(dest, exDest) + "Default";
                SettingsData settings = settingsCollection.get(strategyLayoutId);
                if (settings != null) {
                    userData.deleteSetting(settings);
                }
            }
        }
    }

    private boolean isMultBrokerDestStrategyLayout() {
        // dest stays null for manager windows or when no strategy is selected. The result is then
        // whatever isJPMDestination gives for null, and callers still fall back because the lookup
        // below returns null for a null destination.
        String dest = null;
        if (ticketView != null) {
            AbstractMultiLegTicket ticket = ticketView.getCurrentStrategy();
            if (ticket != null) {
                dest = ticket.getDest();
            }
        }
        return !MLSTemplateGroup.isJPMDestination(dest);
    }
    
    private SettingsData getMultBrokerDestStrategyLayout(boolean doCreate) {
        if (ticketView == null) {
        	return null;
        }

        AbstractMultiLegTicket ticket = ticketView.getCurrentStrategy();
        if (ticket == null) {
        	return null;
        }

        String dest = ticket.getDest();
        if (dest != null && !MLSTemplateGroup.isJPMDestination(dest)) {
            DataSource userData = UserData.getMasterUser();
            if (userData == null) {
            	return null;
            }

            SettingsCollection settingsCollection = userData.getSettingsCollection(0);
            // The key includes the strategy name plus "Default". Example:
            // "MLSTicket[ABC:VWAP]FDefault".
            String layoutId = getLayoutIDMultiBrokerMLS(ticket, true) + "Default";
            SettingsData layout = settingsCollection.get(layoutId);
            if (layout == null && doCreate) {
                // A newly created record is not stored here. saveLayout persists it through
                // saveMultBrokerDestStrategyLayout.
                layout = new SettingsData(0, layoutId);
            }
            return layout;
        }
        return null;
    }

    private void saveMultBrokerDestStrategyLayout(SettingsData layout) {
        if (null == layout) {
        	return;
        }
        
        DataSource userData = UserData.getMasterUser();
        if (userData == null) {
        	return;
        }
        
        userData.saveSetting(layout);
    }
    
    public boolean isToolBarVisible() {
        // Returns false once dispose has nulled the view.
        if (view == null) {
            return false;
        }
        return view.isToolBarVisible();
    }

    public void toggleToolBar() {
        view.toggleToolBar();
    }

    public OEToolBar getNewToolBar(View view) {
        return MLSToolBar.buildFor(view);
    }

    public OEToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(OEToolBar toolBar) {
        // The toolbar is supplied from outside this class. getToolBar returns null until it is
        // set, which authenticationChanged checks for.
        this.toolBar = toolBar;
    }

    @Override
    public void setStatus(int status) {
        // Deliberately does nothing, because connection state is shown in the title instead.
        ;
    }

    /**
     * Posts ClosedWindow on both closing and closed. On closed it also drops the authentication
     * listener, itself and the update listener, steps that dispose repeats.
     */
    private class MLSWindowListener extends WindowAdapter {
        @Override
        public void windowClosing(WindowEvent e) {
            ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(MLSFrame.this, MLSFrame.this);
            EventRegistry.postEvent("ClosedWindow", cWindowEvent);
        }

        @Override
        public void windowClosed(WindowEvent e) {
            ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(MLSFrame.this, MLSFrame.this);
            EventRegistry.postEvent("ClosedWindow", cWindowEvent);

            // The authentication listener registered in the constructor is removed here and also
            // in dispose.
            OEServerConnectionImpl.removeAuthenticationChangedListener(MLSFrame.this);

            MLSFrame.this.removeWindowListener(this);
            MLSFrame.this.removeUpdateListener();
        }

        @Override
        public void windowIconified(WindowEvent e) {
            super.windowIconified(e);
        }
    }

    public void authenticationChanged() {
        // Deferred to the event thread, so this may be called from any thread, including the
        // connection's callbacks and the constructor.
        SwingUtilities.invokeLater(() -> {
        	StringBuffer sbuf = new StringBuffer();
            boolean connected = OEServerConnection.isAuthenticated();
            boolean showSetup = true;
            String connectedStatus = connected ? CONNECTED : NOT_CONNECTED;
            String oeServer = OEServerConnection.getNServerConnectionName();
            Object[] connParameters = {oeServer, ""};
            // The "SIMULATED " marker is set only when authenticated and the connected message
            // reports canClearAccount.
            if (OEServerConnection.isAuthenticated() && OEServerConnection.getConnectedMessage().canClearAccount()) {
            	connParameters[1] = "SIMULATED ";
            }      
            sbuf.append(MessageFormat.format(connectedStatus, connParameters));
            MLSFrame.this.setTitleConnectionStatus(sbuf.toString());

            // set default account as per connection message
            int defaultAccountNumber = 0;
            // The default account is read from the ticket view, or from the legacy manager when it
            // shows setup. In every other case it stays 0.
            if (ticketView != null) {
            	MLSFrame.this.ticketView.setExecutable(connected);
            	defaultAccountNumber = MLSFrame.this.ticketView.getDefaultAccountNumber();
            } else if (MLSFrame.this.managerNewView != null) {
            	MLSFrame.this.managerNewView.setExecutable(connected);
            	// The new manager never shows setup, so its toolbar accounts are not refreshed
            	// here.
            	showSetup = false;
            } else if (MLSFrame.this.managerLegacyView != null) {
            	MLSFrame.this.managerLegacyView.setExecutable(connected);
            	showSetup = MLSFrame.this.managerLegacyView.isShowSetup();
            	if (showSetup) { 
            		defaultAccountNumber = MLSFrame.this.managerLegacyView.getDefaultAccountNumber();
            	}
            }

            if (showSetup && getToolBar() != null) {
	            MLSFrame.this.getToolBar().updateAccounts();
	            // Values of 0 or less keep the toolbar's current selection after updateAccounts
	            // reloads the list.
	            if (defaultAccountNumber > 0) {
	                MLSFrame.this.getToolBar().setAccountNumber(defaultAccountNumber);
	            }
            }

        });
    }

    public void handleUpdate(UpdateReceivedEvent event) {
        // An account update is applied only when both the frame toolbar's link button and the view
        // toolbar's link button exist and are linked.
        LinkButton linkButton1 = toolBar.getLinkButton();
        LinkButton linkButton2 = view.getToolBar().getLinkButton();
        if (linkButton1 != null
                && linkButton1.isLinked()
                && linkButton2 != null
                && linkButton2.isLinked()) {
            Object obj = event.getUpdate();
            if (obj instanceof OEMessage) {
                OEMessage message = (OEMessage) obj;
                // account changed message
                if (message.getID() == 61716) {
                    // account number field
                    OEField field = message.findField(60);
                    // The numeric field is preferred. A missing field (instanceof is false for
                    // null) or one of another type falls back to looking up the account by display
                    // name.
                    if (field instanceof OEFieldLong) {
                        int accountNumber = ((OEFieldLong) field).getInteger();
                        toolBar.setAccountNumber(accountNumber);
                    } else {
                        // account name field
                        field = message.findField(24);
                        if (field instanceof OEFieldString) {
                            String accountName = ((OEFieldString) field).getString();
                            // An unknown display name returns no account, and the toolbar is left
                            // unchanged.
                            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
                            if (account != null) {
                                try {
                                    int accountNumber = account.getAccountNumber();
                                    toolBar.setAccountNumber(accountNumber);
                                } catch (Exception e) {
                                    log.error("Unable to set Account in MLS Trading window");
                                    System.out.println("Unable to set Account in MLS Trading window");    //$NON-NLS-1$
                                    e.printStackTrace();
                                    // Besides logging, failures are shown to the user in a dialog
                                    // over the view container.
                                    JOptionPane.showMessageDialog(getViewContainer(), "Unable to set Account in MLS Trading window\r\n" + e.getMessage()); //$NON-NLS-1$
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initDefaults() {
        // Only the legacy manager has a first strategy to preselect. The ticket and the new
        // manager do nothing.
        if (managerLegacyView != null) {
            managerLegacyView.selectFirstStrategy();
        }
    }
    
    public CxlReplMode getCxlReplMode() {
    	return cxlReplMode;
    }

    public int getMode() {
        return mode;
    }

    public boolean isReplaceMode() {
        // True only for frames built by the order-modification constructor with EDIT.
        return mode == EDIT;
    }

    public boolean isResend() {
        return isResend;
    }

    public void setVisible(boolean visible) {
        // The visibility is captured before the change, so the deferred work runs only on a
        // hidden-to-visible transition, not on repeated show calls.
        boolean wasVisible = super.isVisible();
        super.setVisible(visible);

        if (!wasVisible && visible) {
            // Defer until processing all pending events is finished
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (ticketView != null) {
                        ViewUtil.checkScreenBounds(MLSFrame.this);
                    }
                    setInitialFocus();
                }
            });
        }
    }

    public void setInitialFocus() {
        if (view != null) {
            view.setInitialFocus();
        }
    }

    public MLSTicketView getMLSTicketView() {
        return ticketView;
    }

    public List<String> getActiveSymbolList() {
    	// Returns null once dispose has cleared every view reference.
    	List<String> retval = null;
    	if (managerLegacyView != null) {
    		retval = managerLegacyView.getActiveSymbolDataList();
    	} else if (managerNewView != null) {
    		retval = managerNewView.getActiveSymbolDataList();
    	} else if (ticketView != null) {
    		retval = ticketView.getActiveSymbolDataList();
    	}
		return retval;
    }

	@Override
	public void setActiveSymbol(String subscribeStr) {
        // Null is ignored. Ticket windows take no active symbol here, and only the manager views
        // receive it.
        if (subscribeStr != null) {
        	if (managerLegacyView != null) {
        		managerLegacyView.setActiveSymbolData(subscribeStr);
        	} else if (managerNewView != null) {
        		managerNewView.setActiveSymbolData(subscribeStr);
        	}
        }
	}
}
