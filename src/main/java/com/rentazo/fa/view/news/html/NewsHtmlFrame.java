/*
 * Builds the dockable frame that hosts the HTML news view. Both constructors run the base
 * initialize and then attach a docking listener that reports dock and undock changes over the
 * view's message bus. initView creates the view and keeps it in a field that the listener, layout
 * and symbol-change methods all use. Title, layout ID, cache subdirectory and the scaled default
 * size are fixed constants.
 */
package com.rentazo.fa.view.news.html;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.util.Set;

import javax.swing.JPanel;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;

public class NewsHtmlFrame extends HtmlBaseFrame {

	public final static String TITLE = "News Html";
	public final static String LAYOUT_ID = "NewsHtml";
	public final static String DATA_CACHE_SUBDIR = "NewsHtml";

	/**
	 * 720 by 600, passed through ScaleUtil.deriveSize once when the class loads.
	 */
	private final static int DEFAULT_WIDTH = ScaleUtil.deriveSize( 720 );
	private final static int DEFAULT_HEIGHT = ScaleUtil.deriveSize( 600 );

	private NewsHtmlView view;

	public NewsHtmlFrame() {
		super();
		super.initialize();
		// Runs after initialize, since it asks for the docking window and its listener later
		// dereferences the view field.
		constructorPostInit();
	}

	public NewsHtmlFrame( Set<DockingState> initialDockingState ) {
		super( initialDockingState );
		super.initialize();
		constructorPostInit();
	}

	@Override
	public void loadLayout( String name, SettingsData layout ) {
		super.loadLayout( name, layout );
	}

	@Override
	public void saveLayout( String name, SettingsData layout ) {
		super.saveLayout( name, layout );
	}

	private void constructorPostInit() {
		final DockingWindow dockingWindow = getDockingWindow();
		// With no docking window no listener is added, and the view receives no docking messages.
		if ( dockingWindow != null ) {
			dockingWindow.addListener( new DockingWindowAdapter() {
				// Seeded once from the frame's state, then tracked locally, so a message goes out
				// only on a real change: two windowDocked calls in a row send
				// sendSetIsDocking(true) once.
				boolean isDocked = NewsHtmlFrame.this.isDocked();
				@Override
				public void windowDocked( DockingWindow window ) {
					super.windowDocked( window );
					if ( !isDocked ) {
						view.getMessageBusConnection().getStandardMessageBusAPI().sendSetIsDocking( true );
						isDocked = true;
					}
				}

				@Override
				public void windowUndocked( DockingWindow window ) {
					super.windowUndocked( window );
					updatePreferredTicketSize();
					if ( isDocked ) {
						view.getMessageBusConnection().getStandardMessageBusAPI().sendSetIsDocking( false );
						isDocked = false;
					}
				}

				@Override
				public void windowShown( DockingWindow window ) {
					super.windowShown( window );
					updatePreferredTicketSize();
				}
			} );
		}
	}

	public String getTitle() {
		return TITLE;
	}

	public String getLayoutID() {
		return LAYOUT_ID;
	}

	public String getDataCacheSubdir() {
		return DATA_CACHE_SUBDIR;
	}

	protected int getDefaultFrameWidth() {
		return DEFAULT_WIDTH;
	}

	protected int getDefaultFrameHeight() {
		return DEFAULT_HEIGHT;
	}

	@Override
	protected HtmlBaseView initView() {
		view = new NewsHtmlView( this );
		return view;
	}

	@Override
	protected void addViewToLayout( HtmlBaseView inView ) {
		// Uses the view field set by initView rather than inView; the toolbar sits at the top of
		// the content pane, and below it the search panel is stacked above the view.
		JPanel panel = new JPanel( new BorderLayout() );
		panel.add( view.getSearchPanel(), BorderLayout.NORTH );
		panel.add( view, BorderLayout.CENTER );

		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( view.getToolBar(), BorderLayout.NORTH );
		getContentPane().add( panel, BorderLayout.CENTER );
	}

	NewsHtmlView getNewsHtmlView() {
		return view;
	}

	@Override
	public void setVisible( boolean visible ) {
		super.setVisible( visible );
	}

	@Override
	public void windowOpened( WindowEvent e ) {
		debugPrint( "window opened" );
		updatePreferredTicketSize();
	}

	/**
	 * Cycle events go to cycleSymbolIn with the event; the plain overload below calls setSymbol
	 * instead.
	 */
	@Override
	public void changeSymbol( String symbol, final CycleEventManager.CycleWindowEvent event ) {
		view.cycleSymbolIn( symbol, event );
	}

	@Override
	public void changeSymbol( String symbol ) {
		view.setSymbol( symbol );
	}

	private void updatePreferredTicketSize() {
	}

}
