package com.rentazo.fa.view.quickquote.html;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.util.ScaleUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;

import net.infonode.docking.DockingWindow;

public class QuickQuoteHtmlFrame extends HtmlBaseFrame
{

	/**
	 * Resolved once, when the class loads.
	 */
	public static final String TITLE = QuickQuoteHtmlFrame.theStringBundle.getString("QQ_Frame_Title") + " Html";

	public static final String LAYOUT_ID = QuickQuoteHtmlMenuFeature.LAYOUT_ID;
	public static final String DATA_CACHE_SUBDIR = QuickQuoteHtmlMenuFeature.LAYOUT_ID;

	/**
	 * Scaled once, when the class loads.
	 */
	private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(700);
	private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(320);
	
	private QuickQuoteHtmlView qqHtmlView = null;
	
	private class ForwardKeyToSymbolFieldLayerUI extends AbstractLayerUI<JComponent> implements KeyListener
	{
		JLayer<JComponent> layer;
		SymbolTextField symbolTextField ;
		
		public ForwardKeyToSymbolFieldLayerUI(SymbolTextField symbolTextField)
		{
			super();
			this.symbolTextField = symbolTextField;
		}
		 
		@Override
		public void installUI(JComponent c) {
			super.installUI(c);
			layer = (JLayer<JComponent>) c;
			// Without this mask the layer delivers no key events from its children to
			// eventDispatched.
			layer.setLayerEventMask(AWTEvent.KEY_EVENT_MASK);
		}
	 
		@Override
		public void uninstallUI(JComponent c) {
			super.uninstallUI(c);
			if(layer != null) {
				// Clearing the mask stops forwarding once the UI is removed from the layer.
				layer.setLayerEventMask(0);
				layer = null;
				symbolTextField = null;
			}
		}
		
		@Override
		public void eventDispatched(AWTEvent event, JLayer<? extends JComponent> l) {
			// Only key events are passed along to our key methods.
			if(event instanceof KeyEvent) {
				handleForwardKeyEvent((KeyEvent)event);
			}
		}
		
		void handleForwardKeyEvent(KeyEvent keyEvent)
		{
			// Only KEY_TYPED without Alt, Ctrl or an action key is forwarded, so shortcuts and key
			// presses and releases are never passed on.
			final boolean excluded = (keyEvent.isActionKey() || keyEvent.isAltDown() || keyEvent.isControlDown()); 
			if ((KeyEvent.KEY_TYPED == keyEvent.getID()) && !excluded )
			{
				Object source = keyEvent.getSource();

				// Keys typed into the symbol field itself are skipped, or it would receive them
				// twice.
				if ((null != symbolTextField) && (source != symbolTextField))
				{
					// Give SymbolTextField a chance to deal with a key typed into a component that
					// is not the symbolTextField.
					symbolTextField.forwardKeyTyped(keyEvent);
				}
			}
		}



		 @Override
		    protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> l) {
		        super.paintLayer(g2, l);
		    }

		// KeyListener interface
		@Override
		public void keyTyped(KeyEvent keyEvent) {
			// The listener methods share the same filter, so only typed keys have any effect.
			handleForwardKeyEvent(keyEvent);
		}
	 
		@Override
		public void keyPressed(KeyEvent keyEvent) {
			handleForwardKeyEvent(keyEvent);
		}
	 
		@Override
		public void keyReleased(KeyEvent keyEvent) {
			handleForwardKeyEvent(keyEvent);
		}
   }
	
	private ForwardKeyToSymbolFieldLayerUI forwardKeyLayerUI = null;
	
/**
 * Constructor
 */
public QuickQuoteHtmlFrame()
{
	super();
	// Called after super() returns so that the "= null" initializers of qqHtmlView and
	// forwardKeyLayerUI have already run and cannot wipe values set during initialization.
	super.initialize();
	constructorPostInit() ;
}

private void constructorPostInit() {
	// Create a key event listener to listen to any characters and send them
	// to be displayed in the symbol field
	DockingWindow dockingWindow = this.getDockingWindow();
	if (dockingWindow != null)
	{
		// Attached to the docking window when there is one, otherwise to the content pane.
		View.addViewKeyListener(dockingWindow, this.forwardKeyLayerUI, this.qqHtmlView.getToolBar());
	}
	else
	{
		View.addViewKeyListener(this.getContentPane(), this.forwardKeyLayerUI, this.qqHtmlView.getToolBar());
	}
}
	


/**
 * Constructor
 * 
 * @param dockingLayoutState
 */
public QuickQuoteHtmlFrame(Set<DockingState> dockingLayoutState)
{
	super(dockingLayoutState);
	super.initialize();
	constructorPostInit() ;
}

@Override
public String getTitle()
{
	// getTitle can be called before initView has created the view.
	if (qqHtmlView == null) {
		// If QuickQuoteView has not been initialized yet, return default
		// string.
		return TITLE;
	}

	String symbolDesc = "";
	String symbol = "";

	SymbolData sd = qqHtmlView.getCurrentSymbolData();
	if (sd != null) {
		SymbolAttributeData symbolDescAD = sd.getAttribute(3852);
		if (symbolDescAD != null) {
			symbolDesc = symbolDescAD.toString();
		}
		symbol = sd.getDisplaySymbolString();
	}

	String title = TITLE;

	// With symbol "XYZ" and description "XYZ Corp" the title is "XYZ:" + TITLE + "  XYZ Corp";
	// empty parts are left out.
	if (symbol != null && !symbol.isEmpty()) {
		title = symbol + ":" + TITLE;
	}
	if ((symbolDesc != null) && !symbolDesc.isEmpty()) {
		title = title + "  " +  symbolDesc;
	}
	return title;
}

@Override
public void updateTitle()
{
	String title = this.getTitle();
	this.setTitle(title);
}

/**
 * Get the unique identifier for this view type
 * 
 * @return LAYOUT_ID string
 */
@Override
public String getLayoutID()
{
	return LAYOUT_ID;
}

/**
 * Get the subdirectory to place the cached data in.
 * 
 * @return "QuickQuoteHtml"
 */
@Override
public String getDataCacheSubdir()
{
	return DATA_CACHE_SUBDIR;
}

@Override
protected HtmlBaseView initView() {
	this.qqHtmlView = new QuickQuoteHtmlView(this);
	return qqHtmlView;
}

/**
 * Determines if the tool bar should be visible
 * Just forward to our HtmlBaseView subclass
 * 
 * @return true if it should be visible, false otherwise
 */
@Override
public boolean isToolBarVisible()
{	
	return qqHtmlView.isToolBarVisible();
}


@Override
protected int getDefaultFrameWidth() {
	return DEFAULT_WIDTH ;
}

@Override
protected int getDefaultFrameHeight() {
	return DEFAULT_HEIGHT ;
}

/**
 * Saves the layout through the base class
 */
@Override
public void saveLayout(String name, SettingsData layout)
{
	super.saveLayout(name, layout);
}

/**
 * Loads the layout, then applies the tool bar visibility and updates the title
 */
@Override
public void loadLayout(String name, SettingsData layout)
{
	super.loadLayout(name, layout);
	// toolBarVisible is read only after super.loadLayout has restored it.
	if (this.toolBarVisible)
		qqHtmlView.showToolBar();
	else
		qqHtmlView.hideToolBar();
	
	this.updateTitle();
}

/**
 * Define how the qqView and toolbars should be added to the layout. Different from base class.
 */
@Override
protected void addViewToLayout(HtmlBaseView htmlView) {

	SymbolTextField symbolTextField = qqHtmlView.getSymbolTextField() ;
	 
	// Created here, before constructorPostInit registers it as a key listener.
	this.forwardKeyLayerUI = new ForwardKeyToSymbolFieldLayerUI(symbolTextField);

	// Wrap the view in a layer that forwards typed keys to the symbol field
	JLayer<JComponent> layer = new JLayer<JComponent>(htmlView);
    layer.setUI(this.forwardKeyLayerUI);
    
	 
	// A container holding the toolbar and the view
	JPanel mainPanel = new JPanel(new BorderLayout()) ;
	
	// Add the toolbar to the main panel
	mainPanel.add(htmlView.getToolBar(), BorderLayout.NORTH) ;
	
	// Add quote view to the main panel
	mainPanel.add(layer, BorderLayout.CENTER);
	
	// CONTENT PANE
	getContentPane().setLayout(new BorderLayout());

	// Add the content 
	getContentPane().add(mainPanel, BorderLayout.CENTER);

}

} // end QuickQuoteHtmlFrame class
