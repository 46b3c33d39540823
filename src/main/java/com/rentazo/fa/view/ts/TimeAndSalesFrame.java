/*
 * The frame is a top-level window that holds one TSParentView, and most of its public methods pass
 * straight through to that view. The constructor places the view in a ViewContainer, sets the
 * title and size, listens to its own window events and schedules a delayed focus request on the
 * symbol field. Loading and saving a layout run the superclass first and then the view. Loading
 * also refreshes the title from the view. Closing the window posts a "ClosedWindow" event, and
 * dispose cleans up and disposes the view before the frame itself.
 */
package com.rentazo.fa.view.ts;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timeandsales frame implementation. The default frame size is scaled.
 */
public class TimeAndSalesFrame extends MainFrame implements NeboParent, 
    WindowListener, HasActiveSymbol, InitialSymbolLoaded
{
/**
 * Static fields initialise in textual order, so this handler exists before TS_TITLE reads its
 * string from it.
 */
protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
protected static final String SYMBOL_STRING_LID = "Symbol";
protected static final String TS_TITLE = theStringBundle.getString("TS_Frame_Title");
public static final String LAYOUT_ID = "TSF";
protected TSParentView view;
protected int defaultFrameWidth = ScaleUtil.deriveSize(350);
protected int defaultFrameHeight = ScaleUtil.deriveSize(606);
/**
 * Only read and written through its accessors; the frame never changes it on its own.
 */
private boolean intitalSymbolLoaded = false;

public TimeAndSalesFrame()
{
// The container has to be set before getViewContainer() is used two lines down to receive the
// view.
setViewContainer(new ViewContainer());
// The view receives this frame as its parent, and every forwarding method below relies on the
// field being non-null from here on.
view = new TSParentView(this);
getViewContainer().setView(view);

setTitle(TS_TITLE);
setSize(defaultFrameWidth, defaultFrameHeight);
// The frame listens to its own window events; only windowClosing and windowActivated act on them.
addWindowListener(this);
setDefaultCloseOperation(DISPOSE_ON_CLOSE);
readHelpURL();

// provide the keylistener before the layout is loaded
KeyListener keyListener = view.getKeyListener();
addViewKeyListener(keyListener);

// request the symbol focus after a short delay
requestSymbolTextFocus();
}

/**
 * Looks up the help URL in the inherited help bundle under the layout id "TSF" and stores it
 * through setHelpExtURL.
 */
public void readHelpURL()
{
String newHelpExtURL = helpBundle.getString(LAYOUT_ID);

setHelpExtURL(newHelpExtURL);
}

public int getTradeBidAskFlag()
{
return(view.getTradeBidAskFlag());
}

public void setTradeBidAskFlag(int tradeBidAskFlag)
{
view.setTradeBidAskFlag(tradeBidAskFlag);
}

public int getMaxNumTicks()
{
return(view.getMaxNumTicks());
}

public void setMaxNumTicks(int maxNumTicks)
{
view.setMaxNumTicks(maxNumTicks);
}

public void setTitle(String inTitle)
  {
  super.setTitle(inTitle);
  }

public void setStatus (int status)
{
}

public void toggleToolBar()
{
view.toggleToolBar();
}

public boolean isToolBarVisible()
{
return(view.isToolBarVisible());
}

public String getLayoutID()
	{
return(LAYOUT_ID);
	}

public void initDefaults()
{
view.initDefaults();
}

/**
 * The superclass restores its own settings before the view does. The title is read back from the
 * view afterwards because the loaded layout may change what the view reports.
 */
public void loadLayout(String name,
		                   SettingsData layout)
	{
  super.loadLayout(name, layout);
	view.loadLayout(name, layout);
updateTitle();
	}

  public void saveLayout(String name,
		                   SettingsData layout)
	{
  super.saveLayout(name, layout);
	view.saveLayout(name, layout);
	}


/**
 * Only announces the close by posting a ClosedWindowEvent that names this frame as both source and
 * window; the frame is then disposed by the DISPOSE_ON_CLOSE setting.
 */
public void windowClosing(WindowEvent e)
{
ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
EventRegistry.postEvent("ClosedWindow", cWindowEvent);
}

/**
 * The view is cleaned up and disposed first, then the frame's own resources are released.
 */
public void dispose()
{
cleanupView();
super.dispose();
}


public void cleanupView()
{
view.cleanup();
view.dispose();
}

public void updateTitle()
{
String title = view.getTitle();

setTitle(title);
}

public void setVisible(boolean bIsVisible)
{
super.setVisible(bIsVisible);
}

public SymbolData getSymbolData()
{
return(view.getCurrentSymbolData());
}

/**
 * Focus moves to the symbol field on activation only when the view has a toolbar that is set up to
 * use property buttons.
 */
public void windowActivated(WindowEvent e)
{
if(view.getToolBar() != null && view.getToolBar().isSetupToUsePropertyButtons())
  {
  view.requestSymbolTextFocus();
  }
}

public void windowClosed(WindowEvent e)
{
}

public void windowDeactivated(WindowEvent e)
{
}

public void windowIconified(WindowEvent e)
{
}

public void windowDeiconified(WindowEvent e)
{
}

public void windowOpened(WindowEvent e)
{
}

/**
 * A one-shot java.util.Timer fires after 500 ms on its own thread. The task cancels the timer so
 * that thread can end, then passes the focus request to InvokeLater instead of calling the view
 * from the timer thread.
 */
private void requestSymbolTextFocus() {
	final Timer t = new Timer();
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			t.cancel();
			new InvokeLater() {
				@Override
				public void run() {
					view.requestSymbolTextFocus();
				}
			}.invoke();
		}
	};

	t.schedule(timerTask, 500);
}

public void exportData() {
  view.exportData();
}

/**
 * Returns null while no view is present.
 */
public java.util.List<String> getActiveSymbolList() {
	return view == null ?
			null
			: view.getActiveSymbolDataList();
}

/**
 * Does nothing for a null symbol string or a missing view; otherwise the view switches to the
 * given symbol.
 */
public void setActiveSymbol(String subscribeStr) {
	if (view != null && subscribeStr != null) {
		view.symbolChanged(subscribeStr);
	}
}

public boolean isIntitalSymbolLoaded() {
	return intitalSymbolLoaded;
}

public void setIntitalSymbolLoaded(boolean intitalSymbolLoaded) {
	this.intitalSymbolLoaded = intitalSymbolLoaded;
}

@Override
public ToolBar getToolBar() {
	return view.getToolBar();
}
}
