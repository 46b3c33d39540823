package com.rentazo.fa.view.tm;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.OverviewTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayDeque;
import java.util.List;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;

public class TMFocusTracker  implements PropertyChangeListener {

	static final String P_FOCUSED_WINDOW = "focusedWindow";
	static final String P_FOCUS_OWNER = "focusOwner";

	private Optional<Component> previousFocus = Optional.absent();
	private Optional<Component> currentFocus = Optional.absent();
	/**
	 * 10 is only the initial capacity. Each component appears once, and components that are no
	 * longer displayable are dropped on every focus change.
	 */
	private final ArrayDeque<Component> history = new ArrayDeque<Component>(10);

	public TMFocusTracker() {
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String pName = evt.getPropertyName();
		if (pName.equals(P_FOCUS_OWNER)) {
			Component newValue = (Component) evt.getNewValue();
			history.removeIf(c -> !c.isDisplayable());
			// Newest first. A null owner, meaning focus left, is not recorded, because
			// ImmutableList.copyOf in getHistory rejects null elements. It still clears
			// currentFocus below.
			if (newValue != null) {
				history.remove(newValue);
				history.addFirst(newValue);
			}
			Component oldValue = (Component) evt.getOldValue();
			previousFocus = Optional.fromNullable(oldValue);
			currentFocus = Optional.fromNullable(newValue);
		}
	}

	public Optional<Component> getPreviousFocus() {
		return previousFocus;
	}

	public Optional<Component> getCurrentFocus() {
		return currentFocus;
	}

	public Iterable<Component> getHistory() {
		// Returns a snapshot, so later focus changes do not affect the caller's copy.
		return ImmutableList.copyOf(history);
	}


	/**
	 * Get any focused {@link AbstractTMPanel}. If none has focus, then null is
	 * returned.
	 * 
	 * @return {@link AbstractTMPanel} TMPanel instance in focus or null.
	 */
	public static AbstractTMPanel getFocusedTMPanel(RootWindow rootWindow) {
	    View focusedView = rootWindow.getFocusedView();
	    if (focusedView != null) {
		    Component component = focusedView.getComponent();
		    if (component instanceof AbstractTMPanel) {
		        return (AbstractTMPanel) component;
		    }
		}
		return null;
	}

	public static View getLastFocusedView(DockingWindow dockingWindow) {
		// Descends through last-focused children until a View is reached. Returns null when a
		// level has no last-focused child.
		DockingWindow window = dockingWindow.getLastFocusedChildWindow();
		if (window instanceof View) return (View)window;
		else if (window != null) return getLastFocusedView(window);
		else return null;
	}

	/**
	 * Here we are to find the docking view panel.
	 *
	 * @param rootWindow
	 * @return null or docking view
	 */
	public static AbstractTMPanel findFocusedTMPanel(RootWindow rootWindow) {
		AbstractTMPanel panel = null;

		// Look for Last Focused Panel in Tab
		View view = getDeepLastFocusedPanel(rootWindow);

		// If no Focused Panel in Tab, look for Last Focused Panel in RootWindow
		if (view == null) view = TMFocusTracker.getLastFocusedView(rootWindow);

		// If no Focused Panel in RootWindow or Tab, then using selected
		// panel instead (ie. arbitrary focus)
		if (view == null || !view.isShowing()) view = TMViews.findSelectedTabView(rootWindow);

		// Returns null when the chosen view does not hold an AbstractTMPanel.
		if (view != null) {
			Component comp = view.getComponent();
			if (comp instanceof AbstractTMPanel)
				panel = (AbstractTMPanel)comp;
		}

		return panel;
	}

	/**
	 * Here we are to find Multi-docking view panel.
	 *
	 * @param rootWindow
	 * @return null or multi-docking view panel
	 */
	public static SplitTMPanel findFocusedSplitTMPanel(RootWindow rootWindow) {
		final AbstractTMPanel fPanel = findFocusedTMPanel(rootWindow);

		// A focused overview panel yields null at once, even if a split panel exists elsewhere.
		if (fPanel instanceof OverviewTMPanel) return null;
		if (fPanel instanceof SplitTMPanel) return (SplitTMPanel)fPanel;

		AbstractTMPanel panel = getFocusedTMPanel(rootWindow);
		if (panel != null && panel instanceof SplitTMPanel)
			return (SplitTMPanel)panel;

		// Last resort: the first SplitTMPanel in root traversal order, whether focused or not.
		List<View> views = TMViews.parseRootWindow(rootWindow);
		for (View view : views) {
			Component comp = view.getComponent();
			if (comp instanceof SplitTMPanel) return (SplitTMPanel)comp;
		}

		return null;
	}

	private static View getDeepLastFocusedPanel(RootWindow rootWindow) {
		View returnView = null;
		List<TabWindow> tabs = TMViews.getTabWindows(rootWindow);
		// The first tab in getTabWindows order with a last-focused view wins.
		for (TabWindow tab : tabs) {
			if (tab.getLastFocusedChildWindow() == null)
				continue;
			DockingWindow window = tab.getLastFocusedChildWindow();
			if (window == null)
				continue;
			returnView = TMFocusTracker.getLastFocusedView(window);
			if (returnView != null)
				break;
		}
		return returnView;
	}

}
