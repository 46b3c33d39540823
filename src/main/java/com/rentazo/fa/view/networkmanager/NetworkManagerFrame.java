package com.rentazo.fa.view.networkmanager;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSJsonSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlNetworkManager;
import com.rentazo.util.ScaleUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NetworkManagerFrame extends HtmlBaseFrame implements HtmlNetworkManager, OEServiceChangedHandler
{
	// The following values are used for displaying the Network Manager window, and also as the key name for the layout xml file.
	public static final String TITLE = "Network Manager";
	public static final String LAYOUT_ID = "NetworkManager";
	// The SubDir is for data read / written by the browser to the DataCache directory.
	public static final String DATA_CACHE_SUBDIR = "NetworkManager";

	/**
	 * Modifiable prefs currently supported by the Network Manager UI.
	 */
	public enum NMPrefsKey {
		OE_DEFAULTS
		, SYMBOL_CONFLICTS_SETTINGS
		, REF_IDS
		, SUB_ACCOUNTS
		, SYMBOLOGIES
		, MLS_PREFERENCES
	}

	private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(500);
	private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(200);

	private NetworkManagerView nmView;
	private ClosedWindowListener closedWindowListener;
	private MLSDeletedListener mlsDeletedListener;
    /**
     * A scheduler that allows for delayed sending of the updated prefs message received from the OE service
     */
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	/**
	 *  Docking states for this window.
	 */
	private static EnumSet<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);

	public NetworkManagerFrame()
	{
		super(DOCKING_LAYOUT_STATE, makeModelessInDocking());

        super.initialize();

        // Listen for Browser-Closed notifications for unique windows.
        closedWindowListener = new ClosedWindowListener(this);
        EventRegistry.addListener("ClosedWindow", closedWindowListener);
        mlsDeletedListener = new MLSDeletedListener(); //For sending updates when MLS's are deleted
        MultiLegSpreadMgr.addChangeListener(mlsDeletedListener);

        // Boolean.getBoolean reads the networkManagerVisible system property. The window starts
        // hidden unless that property is "true" in any letter case.
        boolean isVisible = Boolean.getBoolean("networkManagerVisible");
        setVisible(isVisible);
	}


	@Override
	public String getTitle() {
		return TITLE;
	}


	@Override
	public String getLayoutID() {
		return LAYOUT_ID;
	}


	@Override
	public String getDataCacheSubdir() {
		return DATA_CACHE_SUBDIR;
	}


	@Override
	protected HtmlBaseView initView() throws Exception
	{
		nmView = new NetworkManagerView(this);

		return nmView;
	}


	@Override
	protected int getDefaultFrameWidth() {
        return DEFAULT_WIDTH;	}


	@Override
	protected int getDefaultFrameHeight() {
        return DEFAULT_HEIGHT;	}



	class ClosedWindowListener extends EREventListener
	{
		public ClosedWindowListener(Object target) {
			super(target);
		}


	    /**
	     * EVENT for Closed Window.
	     */
		@Override
		public void doEvent(EventObject e)
		{
			// Events arrive as plain EventObjects, and only ClosedWindowEvent instances are
			// forwarded.
			if(e instanceof ClosedWindowEvent)
			{
				doEvent((ClosedWindowEvent)e);
			}
		}


	    /**
	     * EVENT for Closed Window.
	     */
		public void doEvent(ClosedWindowEvent e)
		{
	    	NeboParent window = e.getNeboParent();
	    	// Only HtmlBaseFrame windows have a unique title, so other closed windows send
	    	// nothing.
	    	if(window instanceof HtmlBaseFrame)
	    	{
	    		HtmlBaseFrame frame = (HtmlBaseFrame)window;
	    		nmView.handleSendWindowClosed(frame.getUniqueWindowTitle());
	    	}
		}

	}


    @Override
    public void dispose()
    {
        // The closed-window listener is removed through its target, which is this frame, under the
        // same "ClosedWindow" name it was added with.
        EventRegistry.removeListener("ClosedWindow", closedWindowListener.getTarget());
		// The field is nulled after removal, so a second dispose does not remove the spread
		// listener again.
		if(mlsDeletedListener != null)
		{
			MultiLegSpreadMgr.removeChangeListener(mlsDeletedListener);
			mlsDeletedListener = null;
		}

        scheduler.shutdownNow();
        super.dispose();
    }


	/**
	 * Process OE handler for prefs changed service notification
	 */
	@Override
	public void handleServiceMessage(OEServiceChangedEvent event)
	{
		// Only the Network Manager defaults notice is handled, and only when its change item is an
		// ArrayList. The list is passed on as it is.
		if("global.defaults.notify.nm".equals(event.getService()) && event.getChangeItem() instanceof ArrayList )
		{
			UpdatedPrefsObject updatedPrefsObj = new UpdatedPrefsObject();  
			updatedPrefsObj.updatedPrefs = (ArrayList<NMPrefsKey>)event.getChangeItem();
			// Each notice schedules its own send 5 seconds later on the single scheduler thread,
			// not the caller's thread. Two notices close together produce two sends.
			scheduler.schedule(() -> {nmView.handleSendPrefsUpdated(updatedPrefsObj);}, 5, TimeUnit.SECONDS);
		}
	}


	/**
	 * Class holds updated prefs in array
	 */
	class UpdatedPrefsObject
	{
		public ArrayList<NMPrefsKey> updatedPrefs;
	}
	
	private class MLSDeletedListener implements ChangeListener
	{
		@Override
		public void stateChanged(ChangeEvent evt)
		{
			// Anything other than a DELETE SyntheticSymbolEvent, or a null event, is ignored.
			if(evt == null || !(evt.getSource() instanceof SyntheticSymbolEvent) ||
					!(((SyntheticSymbolEvent) evt.getSource()).typeEquals(SyntheticSymbolEvent.Type.DELETE)) )
			{
				return;
			}
			
			// Skip the send once the frame is disposed, or before initView has created the view.
			if(isDisposed() || nmView == null)
			{
				return;
			}
			
			SyntheticSymbolEvent sse = (SyntheticSymbolEvent) evt.getSource();
			// The deleted symbol is taken to be a MultiLegSpread. A spread without a UUID cannot
			// be identified by the browser, so it is dropped.
			MultiLegSpread spread = (MultiLegSpread) sse.getSyntheticSymbol();
			
			if(spread == null || spread.getUuid() == null)
			{
				return;
			}
			
			//Don't modify the actual spread object here, copy the relevant fields to a new object
			MLSJsonSpread spreadDeleted = new MLSJsonSpread();
			// Only the UUID and name are copied into the notice.
			spreadDeleted.setUuid(spread.getUuid());
			spreadDeleted.setName(spread.getName());
			
			nmView.handleSendNotifyMLSDeleted(spreadDeleted);
		}
	}
}
