package com.rentazo.fa.view.tm;

import com.google.common.base.Strings;
import com.google.common.collect.ForwardingMap;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;
import com.rentazo.fa.view.tm.container.OverviewTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.SummaryTMPanel;
import com.rentazo.fa.view.tm.mls.MLSChildTMPanel;
import com.rentazo.fa.view.tm.tasks.TaskSplitTMPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.Icon;

import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.StringViewMap;
import net.infonode.docking.util.ViewFactory;

/**
 * Forwards all, Map method calls to an internal Map from BasketKey to TMPanel that records TMPanel additions and
 * removals and updates an internal StringViewMap that maps view id Strings with Views and a reverse view map that maps
 * Views with view ids.
 * <br>
 * In addition to the Map methods, this class supports a range of methods relating to TM panels and docking such
 * as methods for querying panels, updating queries, plus methods for dealing with external views, and Dock Menu View
 * management.
 */
public class BasketViewMap
    extends ForwardingMap<BasketKey, AbstractTMPanel>
{
    //
    // Fields
    //

    private final Map<BasketKey, AbstractTMPanel> basketPanels = new HashMap<>();
    private final StringViewMap stringViewMap = new StringViewMap();
    private final Map<View, String> reverseViewMap = new HashMap<>();
    private final LinkedHashMap<String, BasketKey> legacyViewMap = new LinkedHashMap<>();
    private final Set<String> externalViews = new HashSet<>();
    private final PrimaryDockingView primaryDockingView;

    //
    // Constructors
    //

    /**
     * Constructs a new BasketViewMap.
     *
     * @param primaryDockingView the primary docking view.
     */
    BasketViewMap(PrimaryDockingView primaryDockingView)
    {
        this.primaryDockingView = primaryDockingView;
    }

    //
    // Forwarding
    //

    @Override
    protected Map<BasketKey, AbstractTMPanel> delegate()
    {
        // ForwardingMap sends every method not overridden here (get, containsKey, values, putAll
        // and others) straight to this map. Only put, remove and clear keep the view maps and dock
        // buttons in step, and putAll does not pass through put.
        return basketPanels;
    }

    /**
     * Builds the tab view and registers it under the key's string form in both the string view map
     * and the reverse map before the panel goes into the backing map. A panel's view id is always
     * basketKey.toString(), which getView and removePanel rely on.
     */
    @Override
    public AbstractTMPanel put(BasketKey basketKey, AbstractTMPanel panel)
    {
        // Compose a view for a Panel and add it to the String view map joining a String View id with the basket
        final View panelView = new View(panel.getTabName(), null, panel);
        final String viewKey = basketKey.toString();
        stringViewMap.addView(viewKey, panelView);
        // Record the View to view id reverse mapping
        reverseViewMap.put(panelView, viewKey);
        // Ensure the tab is added to the context menus of other tabs
        primaryDockingView.installPrimaryDockButton(panelView);
        // Link the MLS child panel with the orders details table
        installMlsSelectionFilter(basketKey, panel);
        // Record the panel
        return super.put(basketKey, panel);
    }

    @Override
    public AbstractTMPanel remove(Object object)
    {
        // Keys that are not BasketKeys touch no view state and are only passed on to the backing
        // map.
        if (object instanceof BasketKey) {
            final BasketKey basketKey = (BasketKey) object;
            final String viewKey = basketKey.toString();
            final View view = stringViewMap.getView(viewKey);
            reverseViewMap.remove(view);
            stringViewMap.removeView(viewKey);
            // Remove the tab from the context menus of other tabs
            primaryDockingView.uninstallPrimaryDockButton(view);
            // get must run before super.remove below, because unlinking the MLS selection table
            // needs the panel that is still stored under this key.
            uninstallMlsSelectionFilter(basketKey, get(basketKey));
        }
        // Remove the panel
        return super.remove(object);
    }

    /**
     * Links the orders details tree table to the MLS child panel. Both directions are handled, so
     * the link is made whichever of the two panels is put second. If the other panel is absent, or
     * has the wrong class, nothing happens.
     */
    private void installMlsSelectionFilter(BasketKey basketKey, AbstractTMPanel panel)
    {
        BasketType basketType = basketKey.getBasketType();
        if (basketType == BasketType.ORDERS && panel instanceof SplitTMPanel) {
            getBasketPanel(BasketType.MLS_CHILD)
                    .map(p -> p instanceof MLSChildTMPanel ? (MLSChildTMPanel) p : null)
                    .filter(Objects::nonNull)
                    .ifPresent(m -> ((SplitTMPanel) panel).getDetails()
                            .map(d -> d.getTreeTMTable())
                            .ifPresent(t -> m.installSelectionTable(t)));
        } else if (basketType == BasketType.MLS_CHILD && panel instanceof MLSChildTMPanel) {
            getBasketPanel(BasketType.ORDERS)
                    .map(p -> p instanceof SplitTMPanel ? (SplitTMPanel) p : null)
                    .filter(Objects::nonNull)
                    .flatMap(p -> p.getDetails())
                    .map(d -> d.getTreeTMTable())
                    .ifPresent(t -> ((MLSChildTMPanel) panel).installSelectionTable(t));
        }
    }

    /**
     * Mirror of installMlsSelectionFilter. It must be given the panel still stored under basketKey
     * so the same table instance is uninstalled.
     */
    private void uninstallMlsSelectionFilter(BasketKey basketKey, AbstractTMPanel panel)
    {
        BasketType basketType = basketKey.getBasketType();
        if (basketType == BasketType.ORDERS && panel instanceof SplitTMPanel) {
            getBasketPanel(BasketType.MLS_CHILD)
                    .map(p -> p instanceof MLSChildTMPanel ? (MLSChildTMPanel) p : null)
                    .filter(Objects::nonNull)
                    .ifPresent(m -> ((SplitTMPanel) panel).getDetails()
                            .map(d -> d.getTreeTMTable())
                            .ifPresent(t -> m.uninstallSelectionTable(t)));
        } else if (basketType == BasketType.MLS_CHILD && panel instanceof MLSChildTMPanel) {
            getBasketPanel(BasketType.ORDERS)
                    .map(p -> p instanceof SplitTMPanel ? (SplitTMPanel) p : null)
                    .filter(Objects::nonNull)
                    .flatMap(p -> p.getDetails())
                    .map(d -> d.getTreeTMTable())
                    .ifPresent(t -> ((MLSChildTMPanel) panel).uninstallSelectionTable(t));
        }
    }

    /**
     * Removes the specified panel and updates the String view map.
     * <br>
     * Unlike Map remove, which removes by BasketKey, this method requires the specified object to be an instance of
     * AbstractTMPanel.
     *
     * @param panel the panel to be removed.
     *
     * @return the view of the removed basket key view, which may be empty.
     */
    public Optional<View> removePanel(AbstractTMPanel panel)
    {
        if (panel == null) {
            return Optional.empty();
        }
        final String viewKey = panel.getBasketKey().toString();
        final View view = stringViewMap.getView(viewKey);
        if (view != null) {
            reverseViewMap.remove(view);
            // Remove the tab from the context menus of other tabs
            primaryDockingView.uninstallPrimaryDockButton(view);
        }
        stringViewMap.removeView(viewKey);
        // remove drops the backing map entry and the MLS link; the lines above only cover the view
        // side.
        remove(panel.getBasketKey());
        return Optional.ofNullable(view);
    }

    @Override
    public void clear()
    {
        // reverseViewMap also holds external views, so clear drops those views from the string
        // view map too, not just the panel views. Panels are not discarded here.
        for (String viewKey : reverseViewMap.values()) {
            View view = stringViewMap.getView(viewKey);
            if (view != null) {
                // Remove the tab from the context menus of other tabs
                primaryDockingView.uninstallPrimaryDockButton(view);
            }
            stringViewMap.removeView(viewKey);
        }
        reverseViewMap.clear();
        externalViews.clear();
        super.clear();
    }

    //
    // Panel queries
    //

    /**
     * Returns whether the specified basket type exists in the set of panels.
     *
     * @param basketType the basket type to check
     *
     * @return true means the basket type exists, otherwise false
     *
     * @throws IllegalArgumentException if {@code basketType == BasketType.PORTFOLIO}
     */
    public boolean containsType(BasketType basketType)
    {
        // A portfolio basket is only identified together with its portfolio id.
        if (basketType == BasketType.PORTFOLIO) {
            throw new IllegalArgumentException(
                    "BasketType PORTFOLIO must be accompanied by a portfolioId.  Use containsPortfolio.");
        }
        return super.containsKey(BasketKey.of(basketType));
    }

    /**
     * Returns true if the specified portfolio is found or false if it is not found.
     *
     * @param portfolioId the portfolio id to look for
     *
     * @return true means the portfolio exists, otherwise false
     */
    public boolean containsPortfolio(String portfolioId)
    {
        return super.containsKey(BasketKey.fromPortfolioId(portfolioId));
    }

    /**
     * Returns the panel corresponding to the specified basket type, if it's present.
     *
     * @param basketType the basket type to get
     *
     * @return the panel or empty optional if absent
     */
    public Optional<AbstractTMPanel> getBasketPanel(BasketType basketType)
    {
        return getBasketPanel(basketType, "");
    }

    /**
     * Returns the panel corresponding to the specified basket type, if it's present.  If the basket type is a
     * portfolio and the Portfolio id is empty, then the portfolioId is ignored and the targets panel is searched for.
     *
     * @param basketType  the basket type to get
     * @param portfolioId the portfolio id, an empty string means the targets dock, otherwise specific portfolio dock
     *
     * @return the panel or empty optional if absent
     */
    public Optional<AbstractTMPanel> getBasketPanel(BasketType basketType, String portfolioId)
    {
        // A null or empty portfolio id for PORTFOLIO is read as the targets panel. For example,
        // (PORTFOLIO, "") looks up TARGETS.
        if ((basketType == BasketType.PORTFOLIO) && Strings.isNullOrEmpty(portfolioId)) {
            basketType = BasketType.TARGETS;
        }
        BasketKey basketKey = BasketKey.ofEither(basketType, portfolioId);
        return Optional.ofNullable(get(basketKey));
    }

    /**
     * Returns the split panel corresponding to the specified basket type, if it's present.
     *
     * @param basketType the basket type to get, e.g. TARGETS, OVERVIEW etc.
     *
     * @return SplitTMPanel or empty optional if absent
     */
    public Optional<SplitTMPanel> getSplitTMPanel(BasketType basketType)
    {
        return getSplitTMPanel(basketType, "");
    }

    /**
     * Returns the split panel the specified basket type, if it's present.  If the basket type is a portfolio and the
     * Portfolio id is empty, then the portfolioId is ignored and the targets panel is searched for.
     *
     * @param basketType  the basket type to get, e.g. TARGETS, OVERVIEW etc.
     * @param portfolioId the portfolio id, an empty string means the targets panel
     *
     * @return SplitTMPanel or empty optional if absent
     */
    public Optional<SplitTMPanel> getSplitTMPanel(BasketType basketType, String portfolioId)
    {
        // Same PORTFOLIO-to-TARGETS mapping as getBasketPanel.
        if ((basketType == BasketType.PORTFOLIO) && Strings.isNullOrEmpty(portfolioId)) {
            basketType = BasketType.TARGETS;
        }
        return getBasketPanel(basketType, portfolioId)
                .map(p -> p instanceof SplitTMPanel ? (SplitTMPanel) p : null)
                .filter(Objects::nonNull);
    }

    /**
     * Returns a stream of the split panels only.
     *
     * @return the stream
     */
    public Stream<SplitTMPanel> getSplitTMPanels()
    {
        // Only top-level panels are checked. Split panels nested as sub-panels are not reached
        // here, unlike stream().
        return basketPanels.values().stream()
                .map(p -> p instanceof SplitTMPanel ? (SplitTMPanel) p : null)
                .filter(Objects::nonNull);
    }

    /**
     * Returns a stream of the base basket split panels only.
     *
     * @return the stream
     */
    public Stream<SplitTMPanel> getBasketSplitTMPanels()
    {
        return getSplitTMPanels()
                .map(p -> p instanceof SplitTMPanel ? p : null)
                .filter(Objects::nonNull);
    }

    /**
     * Returns the Overview split panel, if it's present.
     *
     * @return OverviewTMPanel or empty optional if absent
     */
    public Optional<OverviewTMPanel> getOverview()
    {
        return getBasketPanel(BasketType.OVERVIEW)
                .map(p -> p instanceof OverviewTMPanel ? (OverviewTMPanel) p : null)
                .filter(Objects::nonNull);
    }

    /**
     * Returns the Task split panel, if it's present.
     *
     * @return TaskSplitTMPanel or empty optional if absent
     */
    public Optional<TaskSplitTMPanel> getTasks()
    {
        return getBasketPanel(BasketType.TASKS)
                .map(p -> p instanceof TaskSplitTMPanel ? (TaskSplitTMPanel) p : null)
                .filter(Objects::nonNull);
    }

    /**
     * Returns the MLS Child panel, if it's present.
     *
     * @return MLSChildTMPanel or empty optional if absent
     */
    public Optional<MLSChildTMPanel> getMLSChild()
    {
        return getBasketPanel(BasketType.MLS_CHILD)
                .map(p -> p instanceof MLSChildTMPanel ? (MLSChildTMPanel) p : null)
                .filter(Objects::nonNull);
    }

    //
    // External views
    //

    /**
     * Adds a String view id : view pair to the internal String view map as an external view.  That is, a view other
     * than the TM panels.
     *
     * @param viewKey the String view id.
     * @param view    the view.
     */
    public void addExternalView(String viewKey, View view)
    {
        // The key is recorded as external so compactViews never closes this view and
        // getExternalView can find it.
        externalViews.add(viewKey);
        stringViewMap.addView(viewKey, view);
        // Record the View to view id reverse mapping
        reverseViewMap.put(view, viewKey);
        // Ensure the tab is added to the context menus of other tabs
        primaryDockingView.installPrimaryDockButton(view);
    }

    /**
     * Return an external view from the internal String view map.
     *
     * @param viewKey the String view id
     *
     * @return an Optional possibly containing the view specified by viewKey.
     */
    public Optional<View> getExternalView(String viewKey)
    {
        // Only ids added through addExternalView are returned. Panel views share the same string
        // view map but give empty here.
        if (!externalViews.contains(viewKey)) {
            return Optional.empty();
        }
        return Optional.ofNullable(stringViewMap.getView(viewKey));
    }

    /**
     * Returns the String view id associated with the view or {@code null}.
     *
     * @param view the view
     *
     * @return the view key or {@code null}.
     */
    public String getViewKey(View view)
    {
        // Covers both panel and external views. Gives null for a view that was never added or has
        // already been removed.
        return reverseViewMap.get(view);
    }

    StringViewMap getViewMap()
    {
        return stringViewMap;
    }

    /**
     * Returns the View corresponding to the specified TMPanel.
     *
     * @param panel the TMPanel.
     *
     * @return the View.
     */
    public View getView(AbstractTMPanel panel)
    {
        return stringViewMap.getView(panel.getBasketKey().toString());
    }

    /**
     * Returns the View corresponding to the specified basket key.
     *
     * @param basketKey the basket key.
     *
     * @return the View.
     */
    public View getView(BasketKey basketKey)
    {
        return stringViewMap.getView(basketKey.toString());
    }

    //
    // Load support
    //

    /**
     * Maps a String key to a BasketKey
     * <p>
     *
     * @param legacyKey the String key
     * @param basketKey the corresponding basket key
     */
    void mapLegacyViewId(String legacyKey, BasketKey basketKey)
    {
        // Look up the view by the current, standard key
        final String viewKey = basketKey.toString();
        // Nothing is recorded when no view exists under the standard key, so
        // restoreStandardViewIDs only sees views that were actually renamed.
        final View view = stringViewMap.getView(viewKey);
        if (view != null) {
            // Record the association of the legacy key to the basket key - restoreStandardViewIDs will finish
            // fixing up the view map when called
            legacyViewMap.put(legacyKey, basketKey);
            // Remove the standard view id key/view pair and re-add the legacy key/view pair
            stringViewMap.removeView(viewKey);
            // The reverse map still maps this view to its standard key, which is the key
            // restoreStandardViewIDs puts back.
            stringViewMap.addView(legacyKey, view);
        }
    }

    /**
     * Updates the StringViewMap.  Each entry in the legacyViewMap represents a legacy view.  This method replaces each
     * legacy view id with a standard view id.
     */
    void restoreStandardViewIDs()
    {

        // legacyViewMap is a LinkedHashMap, so views are renamed back in the order mapLegacyViewId
        // was called.
        for (Map.Entry<String, BasketKey> viewEntry : legacyViewMap.entrySet()) {
            final String legacyViewKey = viewEntry.getKey();
            final BasketKey basketKey = viewEntry.getValue();
            // Get the view for the legacy view id
            View view = stringViewMap.getView(legacyViewKey);
            // If the view is still present, then do key/view replacement and view title updating
            if (view != null) {
                // Remove the legacy key/view pair
                stringViewMap.removeView(legacyViewKey);
                // Replace the legacy key/view pair with the basket key/view pair
                stringViewMap.addView(basketKey.toString(), view);
                // Update the view tab title for targets, orders and position baskets
                switch (basketKey.getBasketType()) {
                    case TARGETS:
                    case ORDERS:
                    case POSITION:
                        // Only these three types have their tab title reset from the basket
                        // details. Other types keep the title they have.
                        view.getViewProperties().setTitle(basketKey.getDetails().getDisplayName());
                        break;
                }
            }
        }
        // Clear the legacy map anyway whether the view is present or not
        legacyViewMap.clear();
    }

    //
    // Core
    //

    /**
     * Caches, removes and returns an array of view icons for each view of the internal view map.
     *
     * @return the bitmap icon array
     *
     * @see #restoreViewIcons(Icon[])
     */
    Icon[] cacheViewIcons()
    {
        // Collect, clear and return view bitmaps to cache them for restoration later
        final Icon[] icons = new Icon[stringViewMap.getViewCount()];
        // icons[index] is tied to the view's position in the string view map. No view may be added
        // or removed before restoreViewIcons, or icons land on the wrong views. A larger map would
        // also index past the end of the array.
        for (int index = 0; index < stringViewMap.getViewCount(); index++) {
            View view = stringViewMap.getViewAtIndex(index);
            // Get the bitmap icon
            icons[index] = view.getViewProperties().getIcon();
            // Null out the icon
            view.getViewProperties().setIcon(null);
        }
        return (icons);
    }

    /**
     * Restores icons to this map.  See {@code cacheViewIcons}.
     *
     * @param icons the icons
     *
     * @see #cacheViewIcons()
     */
    void restoreViewIcons(Icon[] icons)
    {
        // Restore icons corresponding to the view array icon array
        for (int index = 0; index < stringViewMap.getViewCount(); index++) {
            View view = stringViewMap.getViewAtIndex(index);
            // Icons are matched by position, so this must run over the same view order that
            // cacheViewIcons saw.
            view.getViewProperties().setIcon(icons[index]);
        }
    }

    /**
     * Restores this map's views to RootWindow.
     *
     * @param rootWindow the RootWindow
     *
     * @see #compactViews(RootWindow)
     */
    void restoreViewsTo(RootWindow rootWindow)
    {
        // Restore all panel views back to the root window
        for (int i = 0; i < stringViewMap.getViewCount(); i++) {
            View view = stringViewMap.getViewAtIndex(i);
            // Add and restore a view in all cases
            if (view != null) {
                // Every view is re-added and restored, including views that were closed or
                // minimized.
                DockingUtil.addWindow(view, rootWindow);
                view.restore();
            }
        }
    }

    /**
     * Compacts this map's views by removing the non-external views that are not docked in a tab window.
     * <br>
     * Note: the reverse view map is not used to create this compacted list; the views are created from the view
     * factories of the String view map.
     *
     * @param rootWindow the RootWindow
     *
     * @see #restoreViewsTo(RootWindow)
     */
    void compactViews(RootWindow rootWindow)
    {
        // Loop over all view factories and find out which of the corresponding views aren't currently being used
        final List<View> closeViews = new ArrayList<>();
        final ViewFactory[] viewFactories = stringViewMap.getViewFactories();
        for (int i = 0; i < viewFactories.length; i++) {
            ViewFactory factory = viewFactories[i];
            // The lookup below only finds a key when the factory returns the same View instance
            // that was registered. If no key is found, the key is null and the view counts as not
            // external.
            View view = factory.createView();

            // Views that are not external and not found in any tab window are added to the close views list
            String viewKey = reverseViewMap.get(view);
            // External views are never closed here, even when no tab window holds them.
            if (!externalViews.contains(viewKey)) {
                final TabWindow tabWindow = TMViews.findViewTab(rootWindow, view);
                // Views are only collected in this pass. The maps are changed in the second pass,
                // so every decision is made against the layout as it stood.
                if (tabWindow == null) {
                    closeViews.add(view);
                }
            }
        }

        // Retrieve the existing view keys for the views that should be closed, remove them from the stringViewMap
        // and discard the corresponding TMPanels
        for (View closeView : closeViews) {
            // Grab the key from the closeView
            String id = reverseViewMap.remove(closeView);
            // Do nothing if this key was already removed
            if (id != null) {
                // Close the view
                closeView.close();
                stringViewMap.removeView(id);
                legacyViewMap.remove(id);
                // Create a basket key from the id and remove the panel directly from the backing map
                BasketKey basketKey = BasketKey.fromString(id);
                // Ids that parse to NIL have no panel in the backing map, so there is nothing to
                // discard.
                if (basketKey.getBasketType() != BasketType.NIL) {
                    // Regular basket types have panels associated with them which are removed and discarded
                    AbstractTMPanel closedPanel = basketPanels.remove(basketKey);
                    if (closedPanel != null) {
                        // Cleanup the TM panel once it has been removed from the BasketViewMap.
                        closedPanel.discard();
                    }
                }
            }
            // Remove the tab from the context menus of other tabs
            primaryDockingView.uninstallPrimaryDockButton(closeView);
        }

        // Restore view title bars up
        for (View view : reverseViewMap.keySet()) {
            // Title bars of the views that remain are always made visible here, whatever
            // DockingLayout.isTitleBarsHidden() says. Only views in the root window: a closed one
            // (the unpinned Accounts view) has no root to take its title bar buttons from.
            if (view.getRootWindow() != null) {
                view.getViewProperties().getViewTitleBarProperties().setVisible(true);
            }
        }
    }

    //
    // Misc
    //

    /**
     * Returns a stream of the panel values where the stream consists of the panels that make up subpanels of a
     * SplitTMPanel or the panel itself flattened together.
     *
     * @return the stream
     */
    public Stream<AbstractTMPanel> stream()
    {
        // A SplitTMPanel is replaced by its sub-panels and does not appear itself. Other panels
        // appear as they are.
        return basketPanels.values().stream()
                .flatMap(p -> {
                    if (p instanceof SplitTMPanel) {
                        return ((SplitTMPanel) p).subPanels();
                    } else {
                        // Return the panel as a stream
                        return Stream.of(p);
                    }
                });
    }

    /**
     * Returns the Summary panels in the basket view map.
     *
     * @return the stream
     */
    public Stream<SummaryTMPanel> summaryStream()
    {
        return stream()
                .map(p -> p instanceof SummaryTMPanel ? (SummaryTMPanel) p : null)
                .filter(Objects::nonNull);
    }

    /**
     * Returns the details panels in the basket view map.
     *
     * @return the stream
     */
    public Stream<DetailsTMPanel> detailsStream()
    {
        return stream()
                .map(p -> p instanceof DetailsTMPanel ? (DetailsTMPanel) p : null)
                .filter(Objects::nonNull);
    }

    /**
     * Updates the baskets' query parameters, e.g. account and time filter parameters.
     * <p>
     *
     * @param queryParameters the new QueryParameters
     * @param isStartQuery    if true, then new queries will begin after the query parameters are updated
     */
    public void setQueryParameters(QueryParameters queryParameters, boolean isStartQuery)
    {
        // Parameters are set before startQuery, so a started query runs with the new values. Only
        // top-level panels are visited.
        values().forEach(p -> {
            p.setQueryParameters(queryParameters);
            if (isStartQuery) {
                p.startQuery();
            }
        });
    }

    /**
     * Stops each basket's query and clears its query parameters.
     */
    public void clearQueryParameters()
    {
        values().forEach(p -> {
            // The query is stopped before its parameters are cleared, so no query keeps running on
            // cleared parameters.
            p.stopQuery();
            p.clearQueryParameters();
        });
    }

    /**
     * Refreshes the query for the baskets associated with the specified serviceDomain.
     *
     * @param serviceDomain the service domain
     */
    public void refreshService(ServiceDomain serviceDomain)
    {
        // Only panels whose basket type equals the domain's basket type are refreshed.
        values().stream()
                .filter(p -> p.getBasketType() == serviceDomain.getBasketType())
                .forEach(p -> p.refreshQuery());
    }

    /**
     * Refreshes the query for all baskets.
     */
    public void refreshServices()
    {
        values().forEach(p -> p.refreshQuery());
    }

    /**
     * Starts each basket's query
     */
    public void startQueries()
    {
        values().forEach(p -> p.startQuery());
    }

    /**
     * Hides or shows the view title bars based on the hide title bars state.
     */
    public void hideOrShowTitleBars()
    {
        boolean isVisible = !DockingLayout.isTitleBarsHidden();
        // Loop over all views and set the title bar visibility; if hide title bars is true, then they are hidden
        for (int i = 0; i < stringViewMap.getViewCount(); i++) {
            // Walks the string view map, so external views are shown or hidden along with the
            // panel views.
            View view = stringViewMap.getViewAtIndex(i);
            if (view.getRootWindow() != null) {
                view.getViewProperties().getViewTitleBarProperties().setVisible(isVisible);
            }
        }
    }
}
