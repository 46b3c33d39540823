/*
 * Hosts a multi-chart view in a frame. The constructor wraps a MultiChartParentView in a
 * ViewContainer, sizes the frame and registers the frame as its own window and component listener.
 * Saving and loading a layout go first to the superclass and then to the view. Symbol, toolbar and
 * status calls are passed on to the view or its current chart view. Closing the window posts a
 * ClosedWindow event, and half a second after construction focus moves to the symbol field if the
 * toolbar is showing.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.resources.lang.ChartLangBundle;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.util.ScaleUtil;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.WindowConstants;

/**
 * Frame that hosts the multi-chart parent view.
 */
public class ChartParentFrame extends MainFrame implements NeboParent, TagConstants, 
        WindowListener, ComponentListener, HasActiveSymbol, InitialSymbolLoaded {

    protected static ResourceBundle resource = ResourceBundle.getBundle(ChartLangBundle.class.getName());
    public static final String LAYOUT_ID = "ChartF";
    
    /**
     * These labels read from the bundle in the static field above, so that field must stay
     * declared before them for static initialisation to find it set.
     */
    protected final static String SYMBOL1_LABEL = resource.getString("Symbol_lbl");
    protected final static String SYMBOL2_LABEL = resource.getString("CPF_Symbol2_lbl");
    protected int chartDefaultFrameWidth = ScaleUtil.deriveSize(600);
    protected int chartDefaultFrameHeight = ScaleUtil.deriveSize(500);
    private boolean viewOpenedWithDefaultLayout = false;
    private boolean intitalSymbolLoaded = false;
    
    protected MultiChartParentView mChartParentView;
    protected static final long TIME_OUT = 5000L;
    
    public ChartParentFrame(){
    	this(true,null);
    }
    /**
     * doLoadDefaultSymbol is passed straight to the view. The no-argument constructor passes true
     * with no docking state. The view must exist before its key listener is fetched below.
     */
    public ChartParentFrame(boolean doLoadDefaultSymbol,Set<DockingState> dockingState) {
        super(dockingState);
        setViewContainer(new ViewContainer());
        mChartParentView = new MultiChartParentView(this);
        mChartParentView.setLoadDefaultSymbol(doLoadDefaultSymbol);
        getViewContainer().setView(mChartParentView);
        readHelpURL();
        this.setSize(chartDefaultFrameWidth,chartDefaultFrameHeight);
        this.addWindowListener(this);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        // register the view's key listener on the frame and its container
        KeyListener keyListener = mChartParentView.getKeyListener();
        this.addKeyListener(keyListener);
        getViewContainer().addKeyListener(keyListener);
        this.addComponentListener(this);
        // Queues a delayed focus request rather than focusing now; see requestSymbolTextFocus.
        requestSymbolTextFocus();
    }

    public void show() {
    	super.setVisible(true);
    }

    public void hide() {
    	super.hide();
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }
    
    @Override
	protected int getDefaultFrameWidth() {
		// A zero width is replaced by 500 and stored, so later calls return 500 too.
		if(chartDefaultFrameWidth == 0 ) {
			chartDefaultFrameWidth = 500;
		}
		return chartDefaultFrameWidth;
	}
    @Override
	protected int getDefaultFrameHeight() {
		// A zero height is likewise replaced by 400 and stored.
		if(chartDefaultFrameHeight == 0 ) {
			chartDefaultFrameHeight = 400;
		}
		return chartDefaultFrameHeight;
	}
    
    public void readHelpURL() {
    	// Uses the same key as LAYOUT_ID to find this frame's help page.
    	String newHelpExtURL = helpBundle.getString("ChartF");
    	setHelpExtURL(newHelpExtURL);
    }

    public void setTitle(String inTitle) {
        super.setTitle(inTitle);
    }
    
    public void setStatus(int status) {
        mChartParentView.setStatus(status);
    }
    
    public MultiChartView getMChartView() {
    	return mChartParentView.getMChartView();
    }
    
    public boolean viewOpenedWithDefaultLayout() {
        return viewOpenedWithDefaultLayout;
    }
    
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        mChartParentView.saveLayout(name, layout);
    }

    public String getLayoutID() {
        return LAYOUT_ID;
    }

    public String getSymbolLid() {
        return SYMBOL1_LABEL;
    }

    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        // The name must not be null. Any name ending in Default, such as "ChartFDefault", marks
        // the view as opened with the default layout.
        viewOpenedWithDefaultLayout = name.endsWith("Default");
        mChartParentView.loadLayout(name, layout);
    }
    
    public void dispose() {
        // The view is cleaned up before the superclass disposes the frame.
        mChartParentView.cleanup();
        super.dispose();
    }

    public void toggleToolBar() {
    	// The current chart view owns the toolbar when one exists; otherwise the parent view's
    	// toolbar is toggled.
    	if(getMChartView() != null){
    		getMChartView().toggleToolBar();
    	} else {
    		mChartParentView.toggleToolBar();
    	}

        // When the toolbar ends up hidden, focus goes to the view container, which carries the
        // view's key listener added in the constructor.
        if (!(getMChartView() != null ? getMChartView().getToolBar().isVisible() : mChartParentView.isToolBarVisible())) {
            getViewContainer().requestFocusInWindow();
        }
    }
    public boolean isToolBarVisible() {
        return mChartParentView.isToolBarVisible();
    }
	public void changeSymbol(String symbol) {
        mChartParentView.setSymbol(symbol);
	}
    
    public SymbolData getSymbolData() {
        SymbolData symData = null;
        boolean singleSymbolChart = true;
        
        // A non-blank second symbol field means a two-symbol chart, for which null is returned.
        SymbolTextField symbolTF = mChartParentView == null ? null : mChartParentView.getSymbolTextField2();
        String secondarySymbol = symbolTF == null ? null : symbolTF.getCurrentSubscribeString();
        if (secondarySymbol != null && secondarySymbol.trim().length() > 0) {
            singleSymbolChart = false;
        }
        
        if (singleSymbolChart) {
            // With a single symbol, the first field's subscribed string is looked up in the master
            // user's portfolio; a blank or missing field leaves the result null.
            SymbolTextField tmp = mChartParentView == null ? null : mChartParentView.getSymbolTextField();
            String subscribedSymbol = tmp == null ? null : tmp.getCurrentSubscribeString();
            if (subscribedSymbol != null && subscribedSymbol.trim().length() > 0) {
                symData = UserData.getMasterUser().getPortfolio().getSymbol(subscribedSymbol);
            }
        }
        return symData;
    }
    
    public void windowClosing(WindowEvent e) {
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        // Notifies listeners registered under the name ClosedWindow. The frame itself is disposed
        // through the DISPOSE_ON_CLOSE set in the constructor.
        EventRegistry.postEvent("ClosedWindow",cWindowEvent);
    }

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}
	
	@Override
	public void componentHidden(ComponentEvent e) {
	}
	@Override
	public void componentMoved(ComponentEvent e) {
	}
	@Override
	public void componentResized(ComponentEvent e) {
		// Focus moves to the view container when the chart view's toolbar is hidden, or, when it
		// is shown, only if this is an MDI frame.
		if(!getMChartView().getToolBar().isVisible()){
			getViewContainer().requestFocusInWindow();
		} else if(isMDIFrame()) {
			getViewContainer().requestFocusInWindow();
		}
	}
	@Override
	public void componentShown(ComponentEvent e) {
	}

	private void requestSymbolTextFocus() {
		// A one-shot java.util.Timer fires after 500 ms on its own thread. The task cancels the
		// timer so that thread ends, then hands the focus request to InvokeLater.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				timer.cancel();
				// move the focus request to the symbol entry box to the end of the event queue
				new InvokeLater() {
					public void run() {
						// Focus moves to the symbol field only while the parent view's toolbar is
						// visible.
						if(mChartParentView.getToolBar().isVisible()){
							mChartParentView.getSymbolTextField().requestFocusInWindow();
						}
					}
				}.invoke();
			}
		};
		timer.schedule(task, 500);
	}
	@Override
	public List<String> getActiveSymbolList() {
		// Returns null rather than an empty list when no single symbol is subscribed; otherwise it
		// returns a one-element list.
		ArrayList<String> retval = null;
		SymbolData sd = getSymbolData();
		String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
		if(sdStr != null)
		{
			retval = new ArrayList<String>(1);
			retval.add(sdStr);
		}
		return retval;
	}
	@Override
	public void setActiveSymbol(String subscribeStr) {
		// A null symbol, or a view not yet created, is ignored.
		if(mChartParentView !=null && subscribeStr != null)
		{
			mChartParentView.setSymbol(subscribeStr);
		}
	}
	@Override
	public boolean isIntitalSymbolLoaded() {
		return intitalSymbolLoaded;
	}
	@Override
	public void setIntitalSymbolLoaded(boolean intitalSymbolLoaded) {
		this.intitalSymbolLoaded = intitalSymbolLoaded;
	}
	public ToolBar getToolBar() {
	    return mChartParentView.getToolBar();
	}
	
}
