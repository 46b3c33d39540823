/*
 * Hosts an OEMMView inside a main application frame and hands it most of the work: layout load and
 * save, symbol cycling, toolbar toggling, focus and click-trading defaults. The constructor
 * chooses between docking and standalone placement, sets the title and size, and packs only when
 * standalone. Closing posts a ClosedWindow event through EventRegistry, and dispose cleans up the
 * view before telling MarketImpactWindowListener, which also hears about title changes and layout
 * saves. Symbol changes from changeSymbol are replayed later through InvokeLater, where the view's
 * linked value decides whether the cycle timer is reset.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.mm.MMOrderCycledEvent;
import com.rentazo.fa.event.mm.MMOrderCycledListener;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.mm.MMView;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactFrame;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactParentFrame;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactWindowListener;
import com.rentazo.fa.view.tm.table.resource.renderer.ChannelCellRenderer;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class OEMMParentFrame extends MainFrame 
		implements NeboParent, ChannelCellRenderer.TMChannelLinkable, HasActiveSymbol, MarketImpactParentFrame, InitialSymbolLoaded {
	/**
	 * Returned by getLayoutID to identify this frame's entries in saved layouts.
	 */
	public static final String LAYOUT_ID = "OEMMF";
	private static final String CLOSE_WINDOW = "closeWindow";
	/**
	 * Width is fixed, but the height stays mutable because a docked click-trading launch adds 100
	 * to it in the constructor.
	 */
	private static final int defaultFrameWidth = ScaleUtil.deriveSize(650);
	private int defaultFrameHeight = ScaleUtil.deriveSize(550);
	/**
	 * Set by the constructor; it installs the Escape shortcut there and keeps the order panel
	 * unlocked in setVisible.
	 */
	private boolean isLaunchedByClickTrading = false;
	
	private final OEMMView view;
	
	/**
	 * Bound to Escape by initEscapeKeyboardShortcut. The ClosedWindow event is posted every time,
	 * but the frame is disposed only when the push pin is not selected, so a pinned window stays
	 * open even though listeners were told it closed.
	 */
	class CloseWindowAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent evt) {
			ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(OEMMParentFrame.this, OEMMParentFrame.this);
			EventRegistry.postEvent ("ClosedWindow", cWindowEvent);
			//leave it open when push pin active
			OEMMParentView oeMMParentView=getOEMMView().getMMView();
			if(oeMMParentView.isPushPinSelected()==false){
				OEMMParentFrame.this.dispose();
			}
		}
	}

	private final CloseWindowAction closeWindowAction = new CloseWindowAction();
	/**
	 * Only stored and read by the accessors shown here.
	 */
	private boolean closeOnSend = false;
	
	/**
	 * Standalone-style defaults: not a click-trading launch, no tabs, docking state NOT_SET and no
	 * click-trading view type.
	 */
	public OEMMParentFrame() throws Exception {
		this(false, false, EnumSet.of(DockingState.NOT_SET), null);
	}

	public OEMMParentFrame(boolean isLaunchedByClickTrading, boolean openAsTabs, Set<DockingState> dockingLayoutState, String clickTradingViewType) throws Exception {
		super(dockingLayoutState);

		// Read after super, because the docking state passed to MainFrame decides the answer.
		boolean isDockingLayout = this.isDockingFrame();

		this.isLaunchedByClickTrading = isLaunchedByClickTrading;
		if(isLaunchedByClickTrading){
			// Only click-trading launches get the Escape-to-close binding.
			this.initEscapeKeyboardShortcut();
		}
		
		view = new OEMMView(this, isLaunchedByClickTrading, openAsTabs, clickTradingViewType);

		// Add to the frame
		if (isDockingLayout) {
			// A docking frame already owns a view container, so the view is only set into it.
			getViewContainer().setView(view);
			if (isLaunchedByClickTrading) {
				// The 100 is added after scaling, so with deriveSize(550) returning 550 the docked
				// click-trading height is 650.
				defaultFrameHeight += 100;
			}
		} else {
			// A standalone frame makes its own container and also places the view in the center of
			// the content pane.
			setViewContainer(new ViewContainer());

			getViewContainer().setView(view);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(view, "Center");
		}

		setTitle(view.computeTitle());

        // Closing disposes the frame, which runs the dispose override below and so cleans up the
        // view as well.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        addWindowListener( new WindowAdapter () {
            public void windowClosing(WindowEvent event) {
    			ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(OEMMParentFrame.this, OEMMParentFrame.this);
    			EventRegistry.postEvent ("ClosedWindow", cWindowEvent);
            }
        });
        
        
		// In a standalone frame pack() then resizes the window to its preferred size, so these
		// defaults only last for docking frames.
		setSize(defaultFrameWidth, defaultFrameHeight);
		
		if (!isDockingLayout) {
			pack();
		}
	}

	/**
	 * In docking mode the binding goes on the active component and fires only while focus is
	 * inside it. Otherwise it goes on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape works
	 * anywhere in the window.
	 */
	public void initEscapeKeyboardShortcut(){
		ActionMap rootActionMap=null;
		InputMap focusedWindowInputMap=null;
		
		if(isDockingFrame()){
			JComponent view=(JComponent)getActiveComp();

			rootActionMap=view.getActionMap();
			focusedWindowInputMap=view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		}
		else{
			rootActionMap=getRootPane().getActionMap();
			focusedWindowInputMap=getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
		
		rootActionMap.put(CLOSE_WINDOW, closeWindowAction);
		
		KeyStroke toggleToolBarKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		focusedWindowInputMap.put(toggleToolBarKeyStroke, CLOSE_WINDOW);
	}
	
	/**
	 * Order matters: the view is disposed first, then market impact listeners hear that this
	 * parent is closing, then Swing releases the window.
	 */
	public void dispose() {
		cleanupView();
		MarketImpactWindowListener.fireParentFrameClosing(this);
		super.dispose();
	}

	public void cleanupView() {
		view.dispose();
	}

	public OEMMView getOEMMView() {
		return view;
	}

	public MMParentView getMMParentView() {
		return view.getMMView();
	}

	public OEMasterView getMasterView() {
		return view.getOeMaster();
	}

	/**
	 * Returns null when the view has no master view.
	 */
	public OEView getCurrentOEView() {
		if (getMasterView() != null) {
			return getMasterView().getCurrentView();
		}
		
		return null;
	}

	@Override
	public String getLayoutID() {
		return LAYOUT_ID;
	}

	public void setOEDefaults(OEMessage message) {
		view.setLevel2Defaults(message);
	}

	/**
	 * After forwarding the event, a cycle coming from an MMView moves focus back to the current
	 * order-entry view. The request is queued with invokeLater so it runs after the current event
	 * has been processed, and only when that view is both an OEView and an MMOrderCycledListener.
	 */
	public void orderCycledEvent(MMOrderCycledEvent event) {	
		view.orderCycledEvent(event);	
		
		if (event.getSource() instanceof MMView) {
			final OEViewBaseline oeview = view.getCurrentOEView();
			
			if (oeview instanceof OEView) {
				if (oeview instanceof MMOrderCycledListener) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							((OEView) oeview).requestInitialFocus();
						}
					});
				}
			}
		}
	}
	/**
	 * Status updates are ignored by this frame.
	 */
	@Override
	public void setStatus(int status) {
	}	
	/**
	 * Carries the symbol and cycle event through InvokeLater to the deferred run.
	 */
	class SymbolAndEvent {
		public String symbol;
		public CycleEventManager.CycleWindowEvent event;
		
		public SymbolAndEvent(String symbol, CycleEventManager.CycleWindowEvent event) {
			this.symbol = symbol;
			this.event = event;
		}
	}

	/**
	 * Only the event reaches the order-entry view; the symbol is not used here. If the view,
	 * current baseline or OEView is null, nothing happens.
	 */
	public void cycleSymbolAndEvent(SymbolAndEvent symbolAndEvent) {
		if (view != null) {
			final OEViewBaseline viewBaseLine = view.getCurrentOEView();
			
			if (viewBaseLine != null) {
				final OEView oev = viewBaseLine.getOEView();

				if (oev != null) {
					oev.changeLinkedComponentFields(symbolAndEvent.event);
				}
			}
		}
	}	
	@Override
	public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
		final SymbolAndEvent symbolAndEvent = new SymbolAndEvent(symbol, event);
		
		// The pair is read back with getObject inside run, after the deferred call.
		new InvokeLater(symbolAndEvent) {
			@Override
			public void run() {
				SymbolAndEvent symbolAndEvent = (SymbolAndEvent) getObject();
				cycleSymbolAndEvent(symbolAndEvent);
				
				/**
				 * Cycle timer: 0 means not linked, 1 means linked to all windows
				 */
				if (symbolAndEvent != null) {
					// With linked 1 the timer is reset for any event. With linked 3 it is reset
					// only for an event from window 3, so an event from window 2 leaves it alone.
					// With linked 0 or a null event nothing is reset.
					if ((symbolAndEvent.event != null) && (view.getLinked() != 0)) {
						if (view.getLinked() == 1) {
							view.setCycleSymbolTime();
						} else if (view.getLinked() == symbolAndEvent.event.windowNum().intValue()) {
							view.setCycleSymbolTime();
						}
					}
				}
			}
		}.invoke();
	}

	/**
	 * The swappable setters silently do nothing while view is null.
	 */
	public void setSwappableDestination(String destDisName) {
		if (view != null) {
			view.setSwappableDestination(destDisName);
		}
	}

	public void setSwappableAccount(String accountName) {
		if (view != null) {
			view.setSwappableAccount(accountName);
		}
	}

	public void setSwappableSymbol(SymbolData symbolData) {
		if (view != null) {
			view.setSwappableSymbol(symbolData);
		}
	}
	
	@Override
	public void loadLayout(String name, SettingsData layout) {
		// Frame settings load first, then the view's, then the market impact window is obtained
		// for this frame with the same layout, and the title is refreshed last.
		super.loadLayout(name, layout);
		
		view.loadLayout(name, layout);
		MarketImpactFrame.getInstance(this, name, layout);
		// Force the toolbar visibility to the current value
        setWantToolBarVisible(isToolBarVisible());
		
		updateTitle();
	}

	public void updateTitle() {
		view.updateTitle();
	}
	
	@Override
	public void saveLayout(String name, SettingsData layout) {
		// Mirrors loadLayout: frame, then view, then market impact listeners save into the same
		// layout.
		super.saveLayout(name, layout);
		view.saveLayout(name, layout);
		MarketImpactWindowListener.fireSaveLayout(name, layout, this);
	}
	
	@Override
	public void saveDefaultLayout() {
		super.saveDefaultLayout();
		view.saveDefaultLayout();
	}
	
	@Override
	public void removeDefaultLayout() {
		super.removeDefaultLayout();
		view.removeDefaultLayout();
	}

	public void toggleToolBar(Object source) {
		view.toggleToolBar(source);
	}
	
	public void toggleToolBar() {
		view.toggleToolBar();
	}
	
	@Override
	public SymbolData getSymbolData() {
		return view.getSymbolData();
	}

	/**
	 * The panel lock is applied before the frame is shown. It is on only when the lock setting is
	 * on and this is not a click-trading launch.
	 */
	public void setVisible(boolean visible) {
		if(view != null) {
			final OEMMParentView mmv = view.getMMView();
			mmv.setPanelLocked(OESettingsData.isLockedOrderPanel() && !isLaunchedByClickTrading);
		}
		
		super.setVisible(visible);

		if (visible) {
			requestSymbolFocus();
		}
		
		// make sure the title is updated
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				updateTitle();
			}
		});
	}

	/**
	 * Every title change, including the one made in the constructor, is reported to market impact
	 * listeners.
	 */
	public void setTitle(final String title) {
		super.setTitle(title);
		MarketImpactWindowListener.fireParentFrameTitleChanged(this);
	}

	protected void requestSymbolFocus() {
		view.requestSymbolFocus();
	}

	public void commitSymbol() {
		view.commitSymbol();
	}

	public void setInitialFocus() {
		view.setBestFocus();
	}

	/**
	 * viewStr must not be null. It is matched case-insensitively against the stock, option and
	 * futures names, and any other value leaves the defaults unapplied.
	 */
	public void setClickTradingDefaults(OEMessage message, String viewStr) {
		OEViewBaseline bview =null;
		if(viewStr.equalsIgnoreCase(OEMasterView.STOCK_VIEW)) {
			bview = getMasterView().getOEView();			
		} else if(viewStr.equalsIgnoreCase(OEMasterView.OPTION_VIEW)) {
			bview = getMasterView().getOptionsView();			
		} else if(viewStr.equalsIgnoreCase(OEMasterView.FUTURES_VIEW)) {
			bview = getMasterView().getFuturesView();			
		}
		if(bview != null) {
			bview.setClickTradingDefaults(message);
		}		
	}
	
	/**
	 * Requires a master view and a current view; unlike getCurrentOEView there is no null check
	 * here.
	 */
	public void setClickTradingDefaults(OEMessage message) {
		getMasterView().getCurrentView().setClickTradingDefaults(message);
	}
	
	public void clickTradingInitDone() {
		getMasterView().clickTradingInitDone();
	}
	
	public void setClickTradingSymbol(OEMessage message) {
		getMasterView().getCurrentView().setClickTradingSymbol(message);
	}
	
	public boolean isLaunchedByClickTrading() {
		return isLaunchedByClickTrading;
	}

	public void setLaunchedByClickTrading(boolean isLaunchedByClickTrading) {
		this.isLaunchedByClickTrading = isLaunchedByClickTrading;
	}

	public void setCloseOnSend(boolean closeOnSend) {
		this.closeOnSend = closeOnSend;
	}

	public boolean isCloseOnSend() {
		return this.closeOnSend;
	}
	/**
	 * Returns null instead of a list when there is no view.
	 */
	public List<String> getActiveSymbolList(){
		return view == null ? null :view.getActiveSymbolDataList();
	}
	
	/**
	 * A null view or null string is ignored.
	 */
	public void setActiveSymbol(String subscribeStr) {
		if(view == null || subscribeStr ==null)
			return;
		
		view.setActiveSymbolData(subscribeStr);
	}
	/**
	 * Only stored and read here; nothing in this class sets it.
	 */
	private boolean intitalSymbolLoaded = false;
	public boolean isIntitalSymbolLoaded() {
		return intitalSymbolLoaded;
	}

	public void setIntitalSymbolLoaded(boolean intitalSymbolLoaded) {
		this.intitalSymbolLoaded = intitalSymbolLoaded;
	}

	public ToolBar getToolBar() {
		return view.getToolBar();
	}

}
