package com.rentazo.fa.view.quickquote;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Standalone frame holding a single QQParentView. It forwards toolbar, layout, symbol and cleanup
 * calls to that view and listens to its own window events.
 */
public class QQFrame extends MainFrame implements NeboParent, WindowListener, HasActiveSymbol, InitialSymbolLoaded {

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	// title on the frame is different then title on the View
    protected static final String TITLE = theStringBundle.getString("QQ_Frame_Title");
    /**
     * readHelpURL uses the same string as its help bundle key, so keep the two in step.
     */
    public static final String LAYOUT_ID = "QuickQuoteF";

    protected static final String SYMBOL_STRING_LID = "Symbol";
    /**
     * Base size is 696 by 320, scaled through ScaleUtil.
     */
    protected static final int defaultQuickQuoteFrameWidth = ScaleUtil.deriveSize(696);
    protected static final int defaultQuickQuoteFrameHeight = ScaleUtil.deriveSize(320);

    /**
     * Starts false and changes only through setIntitalSymbolLoaded.
     */
    private boolean intitalSymbolLoaded = false;

    protected QQParentView qqview;


    public QQFrame() {

        super(TITLE);

        int width;
        int height;

        // The container must exist before the view is placed in it.
        setViewContainer(new ViewContainer());

        // Every other method relies on qqview, including the focus request scheduled at the end of
        // this constructor.
        qqview = new QQParentView(this);

        getViewContainer().setView(qqview);

        width = defaultQuickQuoteFrameWidth;
        height = defaultQuickQuoteFrameHeight;

        // make sure the title on the frame is set to the frame title
       setTitle(TITLE);

        setSize(width, height);

        addWindowListener(this);

		// when the user hits the 'X' to close the window just dispose of the window
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// set the help extended URL for this window from the help configuration file
		readHelpURL();
		
		// add the quick quote view's key listener to this frame
		java.awt.event.KeyListener keyListener = this.qqview.getKeyListener();
		addViewKeyListener( keyListener );

        // request focus to the symbol text so when this frame is initialized
        // we can just start typing in the symbol and hit enter
        requestSymbolTextFocus();

    }

	public void readHelpURL() {
		// read the help file for the quick quote
		String newHelpExtURL = helpBundle.getString("QuickQuoteF");
        setHelpExtURL(newHelpExtURL);
	}


    /**
     * A docking window title takes precedence, and then the frame title is left unchanged.
     * Otherwise the frame shows the view's own title.
     */
    public void updateTitle() {
        if (DockingLayout.getDockingWindowTitle( this ) != null) {
            return;
        }

        String title = qqview.getTitle();
        setTitle( title );
    }

    // ****************************************************************
    // Settings methods
    // ****************************************************************

    /**
     * will show / hide the tool bar on the quick quote view
     */
    @Override
    public void toggleToolBar() {
        qqview.toggleToolBar();
    }

    /**
     * returns true is the toolbar is visible in the quick quote view
     */
    @Override
    public boolean isToolBarVisible() {
        return qqview.isToolBarVisible();
    }

    public String getLayoutID() {
        return LAYOUT_ID;

    }

    public String getSymbolLid() {
        return SYMBOL_STRING_LID;
    }

    protected void initDefaults() {

        qqview.initDefaults();


    }


    // ****************************************************************
    // Window overrides
    // ****************************************************************

    
    public void loadLayout(String name, SettingsData layout) {
         // Frame state is loaded first, then the view's. The title is refreshed last because the
         // loaded view may report a different title.
         super.loadLayout(name, layout);
        qqview.loadLayout(name, layout);
        updateTitle();
    }

    /**
     * Frame settings are saved before the view's, the same order loadLayout reads them.
     */
    public void saveLayout(String name, SettingsData layout) {
         super.saveLayout(name, layout);
        qqview.saveLayout(name, layout);
    }

	public void setStatus(int status) {
		// no-op
	}

    /**
     * The view is cleaned up and disposed before the frame releases its own resources.
     */
    public void dispose() {

        qqview.cleanup();
        qqview.dispose();

		super.dispose();
    }

    // ****************************************************************
    // WindowListener interface
    // ****************************************************************

    public void windowClosed(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Swing runs listeners before the default close operation, so ClosedWindow is posted while the
     * frame is still undisposed. DISPOSE_ON_CLOSE then calls dispose.
     */
    public void windowClosing(WindowEvent e) {
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);


    }

    public void windowActivated(WindowEvent e) {
        // if the toolbar is set up to use property buttons, then anytime the quick quote window gets
        // activated then we are going to set the focus to the symbol text field
        if (qqview.getToolBar() != null &&
                qqview.getToolBar().isSetupToUsePropertyButtons()) {
            qqview.requestSymbolTextFocus();
        }
    }

    /**
     * Returns null when the view has no subscribed symbol; otherwise it returns the portfolio's
     * result for that symbol.
     */
    public SymbolData getSymbolData() {

        SymbolData symData = null;
        String subscribedSymbol = qqview.getSymbol();
        if (subscribedSymbol != null) {
            symData = UserData.getMasterUser().getPortfolio().getSymbol(subscribedSymbol);
        }
        return symData;
    }

    // ****************************************************************
    // WIndowListener interface
    // ****************************************************************

    public void windowOpened(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }


    /**
     * Standalone launch. A failure to set the Windows look and feel is printed, and the frame
     * still opens.
     */
    public static void main(String[] args) {

        try {
            UIManager.setLookAndFeel(
                    "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        QQFrame qqFrame = new QQFrame();
        qqFrame.setVisible(true);
    }

    /**
     * this method handles the request focus to the symbol text through
     * an invoke later
     */
    private void requestSymbolTextFocus() {
        // Focus is requested 500 ms after construction, giving the frame time to be shown. The
        // timer thread does not call the view itself; it passes the request on through
        // InvokeLater.
        final java.util.Timer timer = new java.util.Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                timer.cancel();
                new InvokeLater() {
                    public void run() {
                        qqview.requestSymbolTextFocus();
                    }
                }.invoke();
            }
        };
        // schedule the timer task to run 500 ms from now
        timer.schedule(timerTask, 500);
    }


    /**
     * The view gets the new symbol, and the symbol field text is updated to match.
     */
    @Override
    public void changeSymbol(String symbol) {
        
            qqview.setSymbol(symbol);

            SymbolTextField symbolTF = 	qqview.getSymbolTextField();
    	    symbolTF.setText(symbol, false);
        
    }



    @Override
    public List<String> getActiveSymbolList() {
        // Null when there is no view.
        return qqview == null ?  null :qqview.getActiveSymbolDataList();
    }

    @Override
    public void setActiveSymbol(String subscribeStr) {
        // Calls with no view or a null symbol are ignored.
        if (qqview != null && subscribeStr != null) {
            qqview.setActiveSymbol(subscribeStr);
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

    @Override
    public ToolBar getToolBar() {
        return qqview.getToolBar();
    }
    
    
}
