/*
 * Listens to an InfoNode docking root window and tracks which AbstractTMPanel currently has focus.
 * The show, focus-change, tab-change and close callbacks resolve a window or view to its panel,
 * and postLinkEvent compares that panel with the stored focusedPanel. When they differ, the field
 * is updated and a TabChangeEvent carrying the new and old panel is posted on
 * TMViews.TMVIEW_EVENT_BUS through the Swing event queue. Closing a window also hands its panel to
 * the settings provider and picks a replacement focus from the root window's last focused child.
 * The other callbacks only write a debug line.
 */
package com.rentazo.fa.view.tm;

import com.google.common.base.MoreObjects;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.preferences.TMSettingsProvider;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.util.Objects;
import java.util.Optional;

import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowListener;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.View;

public abstract class AbstractDockingWindowListener implements DockingWindowListener
{
	/**
	 * Root of the docking tree; windowClosed reads its top window to find a replacement focus, so
	 * it must not be null.
	 */
	final RootWindow rootWindow;
	final TMSettingsProvider settingsProvider;
	final Optional<ToolBar> toolbarOptional;

	/**
	 * Last panel announced through postLinkEvent, starting empty; apart from postLinkEvent, only
	 * windowClosed changes it, clearing it when the closed panel is the focused one.
	 */
	private Optional<AbstractTMPanel> focusedPanel = Optional.empty();

	/**
	 * settingsProvider and toolbarOptional are stored as given; windowClosed and postLinkEvent
	 * call methods on settingsProvider, so it must be non-null by then.
	 */
	AbstractDockingWindowListener( final RootWindow rootWindow, final TMSettingsProvider settingsProvider, final Optional<ToolBar> toolbarOptional )
	{
		this.rootWindow = Objects.requireNonNull( rootWindow );
		this.settingsProvider = settingsProvider;
		this.toolbarOptional = toolbarOptional;
	}

	/**
	 * Returns the focused {@link AbstractTMPanel}, or an empty optional if there is none
	 */
	public Optional<AbstractTMPanel> getFocusedPanel()
	{
		return focusedPanel;
	}

	@Override
	public void windowShown( final DockingWindow window )
	{
		debugPrint( "windowShown: " + window + " from " + settingsProvider );

		// The window's first panel becomes the focus only if it is present and differs from the
		// stored one; an empty result posts nothing.
		postLinkEvent( getWindowTMPanel( window ) );
	}

	@Override
	public void windowHidden( final DockingWindow window )
	{
		debugPrint( "windowHidden: " + window + " from " + settingsProvider );
	}

	@Override
	public void viewFocusChanged( final View previouslyFocusedView, final View focusedView )
	{
		debugPrint( "viewFocusChanged: " + focusedView + " from " + settingsProvider );

		final Optional<AbstractTMPanel> focusedPanel = getViewTMPanel( focusedView );
		// postLinkEvent returns false when the panel equals the stored focus or is empty; for
		// example, switching between two views that hold no TM panel posts nothing and falls
		// through to the check below.
		final boolean isLinkEventPosted = postLinkEvent( focusedPanel );

		if( !isLinkEventPosted && !Objects.equals( previouslyFocusedView, focusedView ) )
		{
			// A focus change is only reported when no link event was posted.
			postFocusChangedEvent( focusedPanel );
		}
	}

	@Override
	public void windowAdded( final DockingWindow addedToWindow, final DockingWindow addedWindow )
	{
		debugPrint( "windowAdded: " + addedWindow + " from " + settingsProvider );
	}

	@Override
	public void windowRemoved( final DockingWindow removedFromWindow, final DockingWindow removedWindow )
	{
		debugPrint( "windowRemoved: " + removedWindow + " from " + settingsProvider );
	}

	@Override
	public void windowClosing( final DockingWindow window ) throws OperationAbortedException
	{
		debugPrint( "windowClosing: " + window + " from " + settingsProvider );
	}

	@Override
	public void windowClosed( final DockingWindow window )
	{
		debugPrint( "windowClosed: " + window + " from " + settingsProvider );

		// A window with no TM panel inside needs neither cleanup nor refocusing.
		final Optional<AbstractTMPanel> closedPanelOptional = getWindowTMPanel( window );
		if( !closedPanelOptional.isPresent() )
		{
			return;
		}

		final AbstractTMPanel closedPanel = closedPanelOptional.get();
		// The panel is handed to the settings provider together with its window before the focus
		// bookkeeping below.
		settingsProvider.hideOrDestroyPanel( closedPanel, Optional.of( window ) );
		// Identity comparison: focus is cleared only when the very panel object being closed was
		// the focused one, which makes the replacement search below run.
		if( focusedPanel.isPresent() && ( focusedPanel.get() == closedPanel ) )
		{
			focusedPanel = Optional.empty();
		}

		// When focus survived the close, it stays the candidate and the root-window search is
		// skipped.
		Optional<AbstractTMPanel> focusedPanelOptional = focusedPanel;
		if( !focusedPanelOptional.isPresent() )
		{
			final DockingWindow rootDockingWindow = rootWindow.getWindow();
			if( rootDockingWindow == null )
			{
				// Here both the candidate and focusedPanel are empty, so postLinkEvent stops at
				// its equality check and nothing is sent.
				postLinkEvent( focusedPanelOptional );
				return;
			}

			final DockingWindow focusedWindow = rootDockingWindow.getLastFocusedChildWindow();
			if( focusedWindow == null )
			{
				postLinkEvent( focusedPanelOptional );
				return;
			}

			// Prefers the selected tab's view in the last focused window; if there is none, it
			// falls back to the first panel found among that window's views.
			final View focusedView = TMViews.findSelectedTabView( focusedWindow );
			if( focusedView != null )
			{
				focusedPanelOptional = getViewTMPanel( focusedView );
			}
			else
			{
				focusedPanelOptional = getWindowTMPanel( focusedWindow );
			}
		}

		if( focusedPanelOptional.isPresent() )
		{
			final AbstractTMPanel focusedPanel = focusedPanelOptional.get();
			// An orders panel is never kept as the focus after a close, so the candidate is
			// dropped to empty.
			if( focusedPanel.getBasketType() == BasketType.ORDERS )
			{
				focusedPanelOptional = Optional.empty(); // only allow links among basket tabs
			}
		}

		// allowEmpty lets an empty candidate through. For example, if another window closes while
		// an orders panel P holds focus, the candidate becomes empty and an event from P to empty
		// is posted. If focus was cleared above and no replacement exists, both sides are empty
		// and nothing is posted.
		postLinkEvent( focusedPanelOptional, true );
	}

	@Override
	public void windowUndocking( final DockingWindow window ) throws OperationAbortedException
	{
		debugPrint( "windowUndocking: " + window + " from " + settingsProvider );
	}

	@Override
	public void windowUndocked( final DockingWindow window )
	{
		debugPrint( "windowUndocked: " + window + " from " + settingsProvider );
	}

	@Override
	public void windowDocking( final DockingWindow window ) throws OperationAbortedException
	{
		debugPrint( "windowDocking: " + window + " from " + settingsProvider );
	}

	@Override
	public void windowDocked( final DockingWindow window )
	{
		debugPrint( "windowDocked: " + window + " from " + settingsProvider );
	}

	@Override
	public void windowMinimized( final DockingWindow window )
	{
		debugPrint( "windowMinimized: " + window + " from " + settingsProvider );
	}

	@Override
	public void windowMaximized( final DockingWindow window )
	{
		debugPrint( "windowMaximized: " + window + " from " + settingsProvider );
	}

	@Override
	public void windowRestored( final DockingWindow window )
	{
		debugPrint( "windowRestored: " + window + " from " + settingsProvider );
	}

	@Override
	public void windowMaximizing( final DockingWindow window ) throws OperationAbortedException
	{
		debugPrint( "windowMaximizing: " + window + " from " + settingsProvider );
	}

	@Override
	public void windowMinimizing( final DockingWindow window ) throws OperationAbortedException
	{
		debugPrint( "windowMinimizing: " + window + " from " + settingsProvider );
	}

	@Override
	public void windowRestoring( final DockingWindow window ) throws OperationAbortedException
	{
		debugPrint( "windowRestoring: " + window + " from " + settingsProvider );
	}

	private void debugPrint( final String debug )
	{
		StringOut.println( "WINDOW", debug );
	}

	/**
	 * Resolves the view to its panel and announces it only if it is present and differs from the
	 * stored focus, so reselecting the focused panel's tab posts nothing.
	 */
	void postTabChangeEvent( final View focusedView )
	{
		final Optional<AbstractTMPanel> focusedPanelOptional = getViewTMPanel( focusedView );
		postLinkEvent( focusedPanelOptional );
	}

	TMProperties defaultProperties()
	{
		return settingsProvider.getDefaults();
	}

	/**
	 * Never throws: a null window gives empty, and any exception while parsing the window is
	 * printed and turned into empty.
	 */
	Optional<AbstractTMPanel> getWindowTMPanel( final DockingWindow window )
	{
		if( window == null )
		{
			return Optional.empty();
		}

		// A split window may hold several views; the first one holding a panel is used.
		try
		{
			return TMViews.parseDockingWindow( window )
					.stream()
					.map( v -> getViewTMPanel( v ) )
					.filter( Optional::isPresent )
					.map( Optional::get )
					.findFirst();
		}
		catch( final Exception e )
		{
			e.printStackTrace();
		}

		return Optional.empty();
	}

	/**
	 * A view counts only if its content component is an AbstractTMPanel; a view with no children
	 * or with other content gives empty.
	 */
	private Optional<AbstractTMPanel> getViewTMPanel( final View view )
	{
		if( view == null )
		{
			return Optional.empty();
		}
		if( view.getComponentCount() <= 0 )
		{
			return Optional.empty();
		}
		final Component c = view.getComponent();
		if( !( c instanceof AbstractTMPanel ) )
		{
			return Optional.empty();
		}

		return Optional.of( (AbstractTMPanel)c );
	}

	/**
	 * Default form, in which an empty panel is ignored.
	 */
	private boolean postLinkEvent( final Optional<AbstractTMPanel> panelOptional )
	{
		return postLinkEvent( panelOptional, false );
	}

	private boolean postLinkEvent( final Optional<AbstractTMPanel> panelOptional, final boolean allowEmpty )
	{
		// Optional.equals compares the contained panels with equals, and two empties are equal, so
		// both count as an unchanged focus.
		if( Objects.equals( focusedPanel, panelOptional ) )
		{
			return false; // focus unchanged
		}
		if( !allowEmpty && !panelOptional.isPresent() )
		{
			return false; // empty panel only posted when allowed
		}

		final Optional<AbstractTMPanel> oldFocusedPanel = focusedPanel;
		// The field is updated before the event is queued, so callbacks that arrive before the
		// event is delivered already compare against the new panel.
		focusedPanel = panelOptional;

		final TabChangeEvent tabChangeEvent = new TabChangeEvent( settingsProvider.getView(), focusedPanel, oldFocusedPanel );
		debugPrint( "MONITOR_LINK-SEND: " + tabChangeEvent );
		// Posting is deferred to the Swing event queue, so subscribers run later on that thread
		// rather than inside the docking callback.
		SwingUtilities.invokeLater( () -> TMViews.TMVIEW_EVENT_BUS.post( tabChangeEvent ) );

		// true tells viewFocusChanged that a link event already covered this focus change.
		return true;
	}

	private void postFocusChangedEvent( final Optional<AbstractTMPanel> panelOptional )
	{
	}

	/**
	 * Immutable record of focus moving between panels within one parent view; both optionals are
	 * checked non-null, though either may be empty.
	 */
	public static class TabChangeEvent
	{
		private final Optional<AbstractTMPanel> oldFocusedPanel;
		private final Optional<AbstractTMPanel> newFocusedPanel;
		private final com.rentazo.fa.view.View parentView;

		private TabChangeEvent( final com.rentazo.fa.view.View parentView, final Optional<AbstractTMPanel> newFocusedPanel, final Optional<AbstractTMPanel> oldFocusedPanel )
		{
			this.oldFocusedPanel = Objects.requireNonNull( oldFocusedPanel );
			this.newFocusedPanel = Objects.requireNonNull( newFocusedPanel );
			this.parentView = parentView;
		}

		public Optional<AbstractTMPanel> getNewFocusedPanel()
		{
			return newFocusedPanel;
		}

		public Optional<AbstractTMPanel> getOldFocusedPanel()
		{
			return oldFocusedPanel;
		}

		public String getTabName()
		{
			// Falls back to "***" when no panel is newly focused.
			return newFocusedPanel.map( p -> p.getTabName() ).orElse( "***" );
		}

		public com.rentazo.fa.view.View getParentView()
		{
			return parentView;
		}

		@Override
		public String toString()
		{
			// The parent view is shown by its identity hash, so log lines from different views can
			// be told apart.
			return MoreObjects.toStringHelper( this )
					.add( "tabName", getTabName() )
					.add( "oldFocusedPanel", oldFocusedPanel )
					.add( "newFocusedPanel", newFocusedPanel )
					.add( "parentView", Integer.toHexString( System.identityHashCode( parentView ) ) )
					.toString();
		}
	}
}
