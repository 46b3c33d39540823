/*
 * A tree-table panel for the MLS child view that stacks a template toolbar and a grid container
 * above the table and wraps the result in every collected JLayer decoration. Layouts persist the
 * template location, and templates persist a selection-filter flag. Once a selection table is
 * installed, its listener keeps the selected nodes that are heads or tails of an MLS multileg. It
 * then applies a row filter built from them to this panel's own tree table. The filter is cleared
 * whenever the flag is off or no qualifying node is selected, and every query this panel sets
 * carries the child-MLS flag.
 */
package com.rentazo.fa.view.tm.mls;

import ca.odell.glazedlists.swing.DefaultEventSelectionModel;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLocation;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.SelectionTMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.filter.MlsRowTableFilter;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.template.SelectTemplateView;
import com.rentazo.fa.view.tm.toolbar.GridPanelFactory;
import com.rentazo.fa.view.tm.toolbar.template.TemplatePropertyButton;
import com.rentazo.fa.view.tm.toolbar.template.TemplateToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.LayerUI;

public class MLSChildTMPanel extends TableTMPanel implements SelectTemplateView, SelectionTMPanel {

    /**
     * Holds the template toolbar at NORTH and the grid container at SOUTH, and itself sits at
     * NORTH of the main panel; the TOP location puts the toolbar back here.
     */
    private final JPanel toolbarPanel = new JPanel(new BorderLayout());
    /**
     * Records where the toolbar currently sits, so setTemplateLocation knows which container to
     * detach it from before moving it.
     */
    private TemplateLocation templateLocation = TemplateLocation.getDefaultLocation();
    /**
     * Starts off, so the selection listener ignores events until a template or the setter turns it
     * on.
     */
    private boolean isSelectionFilterEnabled = false;
    /**
     * Last qualifying selection, kept so that toggling the flag can reapply or clear the filter
     * without waiting for a new selection event.
     */
    private List<AbstractTreeTableNode> selectedNodes = ImmutableList.of();

    private static final String SELECT_FILTER_LID_KEY = "select_filter_enabled";
    /**
     * The property name is the same string as the template key, so listeners of firePropertyChange
     * see the key used in saved templates.
     */
    public static final String SELECT_FILTER_ENABLED_PROPERTY = SELECT_FILTER_LID_KEY;

    public MLSChildTMPanel(boolean isFromLayout) {
        super(new TreeTableView(TMView.MLS_CHILD));

        templateToolBar = TemplateToolBar.create(this);
        gridContainer = GridPanelFactory.createGridContainer(this, getTreeTableView(), getBasketType());
        gridContainer.installSettingsMenu(getTreeTableView(), this);
        toolbarPanel.add(templateToolBar.getToolbarComponent(), BorderLayout.NORTH);
        toolbarPanel.add(gridContainer.getComponent(), BorderLayout.SOUTH);
        // Detaches tablePanel from this panel so it can be placed in the center of mainPanel,
        // underneath the toolbar panel.
        remove(tablePanel);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tablePanel, BorderLayout.CENTER);
        mainPanel.add(toolbarPanel, BorderLayout.NORTH);
        List<LayerUI<JComponent>> layerUIs = new ArrayList<>();
        collectLayerUIs(layerUIs);
        JComponent wrappingComponent = mainPanel;
        // Each LayerUI wraps the previous result, so the first one collected is innermost; with
        // UIs A then B the tree is JLayer(JLayer(mainPanel, A), B).
        for ( LayerUI<JComponent> layerUI: layerUIs) {
            wrappingComponent = new JLayer<JComponent>(wrappingComponent, layerUI);
        }
        add(wrappingComponent, BorderLayout.CENTER);
        // Only panels not built from a saved layout get the default template button here.
        if (!isFromLayout) {
            templateToolBar.addDefaultTemplateButtonIfPresent();
        }
    }

    @Override
    public void saveLayout(String keyPrefix, SettingsData settingsData) {
        // The key joins the prefix with the lower-cased basket type, and loadLayout builds it the
        // same way, so saved and loaded entries match.
        String layoutName = TMLayout.lid(keyPrefix, getBasketType().toLowerCase());
        templateToolBar.saveLayout(layoutName, settingsData);

        TemplateLocation.writeLocation(layoutName, settingsData, templateLocation);
    }

    @Override
    public void loadLayout(String keyPrefix, SettingsData settingsData) {
        String layoutName = TMLayout.lid(keyPrefix, getBasketType().toLowerCase());
        // An absent location leaves the current one in place; the location is restored before the
        // toolbar loads its own layout.
        TemplateLocation.readLocation(layoutName, settingsData).ifPresent(t -> setTemplateLocation(t));
        templateToolBar.loadLayout(layoutName, settingsData);

        Optional<TemplatePropertyButton> selectedButton = templateToolBar.findSelected();
        // If the loaded layout leaves no button selected, the first button is selected; a toolbar
        // with no buttons stays unselected.
        if ( !selectedButton.isPresent()) {
            templateToolBar.findFirst().ifPresent(b -> b.setButtonSelected(true));
        }

    }

    @Override
    public void saveTemplate(TemplateBuilder templateBuilder) {
        super.saveTemplate(templateBuilder);
        gridContainer.saveTemplate(templateBuilder.viewKeyOf(TMView.MLS_CHILD), templateBuilder);

        // Stored as a plain boolean under the template key, which loadTemplate reads back with the
        // basket type as its domain.
        templateBuilder.putBoolean(SELECT_FILTER_LID_KEY, isSelectionFilterEnabled);
    }

    @Override
    public void loadTemplate(TemplateLayout templateLayout) {
        super.loadTemplate(templateLayout);
        gridContainer.loadTemplate(getViewType(), templateLayout.getNameId(), templateLayout);

        // Selection filter is enabled by default
        setIsSelectionFilterEnabled(templateLayout.getBoolean(getBasketType(), SELECT_FILTER_LID_KEY, true));
    }

    @Override
    public void setQueryParameters(QueryParameters queryParameters) {
        // Every query from this panel is rebuilt from a copy of the given parameters with
        // isChildMLS set to true before reaching the superclass.
        QueryParameters customParameters = QueryParameters.copyBuilder(queryParameters).isChildMLS(true).build();
        super.setQueryParameters(customParameters);
    }

    @Override
    public void setTemplateLocation(TemplateLocation templateLocation) {
        // The same location returns early, which avoids removing the toolbar and adding it a
        // second time.
        if ( this.templateLocation == templateLocation) {
            return;
        }
        Component toolbar = templateToolBar.getToolbarComponent();
        // The toolbar is detached according to the old location: from toolbarPanel for TOP and
        // from this panel for BOTTOM; DISABLED only hid it, so there is nothing to remove.
        switch (this.templateLocation) {
            case TOP:
                toolbarPanel.remove(toolbar);
                break;
            case BOTTOM:
                remove(toolbar);
                break;
            case DISABLED:
                break;
        }
        this.templateLocation = templateLocation;
        // The toolbar is attached according to the new location; DISABLED hides it and leaves it
        // detached, and gridContainer is told about the change either way.
        switch ( templateLocation) {
            case TOP:
                toolbar.setVisible(true);
                toolbarPanel.add(toolbar, BorderLayout.NORTH);
                break;
            case BOTTOM:
                toolbar.setVisible(true);
                add(toolbar, BorderLayout.SOUTH);
                break;
            case DISABLED:
                toolbar.setVisible(false);
                break;
        }
        gridContainer.setTemplateLocation(templateLocation);
        revalidate();
    }

    @Override
    public void setTaskBannerBehavior(TaskBannerBehavior behavior) {
    }

    @Override
    public void setAttachedTemplateLayouts(List<TemplateLayout> templateLayouts) {
        // Only each layout's template key reaches the toolbar.
        templateToolBar.setTemplateKeys(templateLayouts.stream().map(t -> t.getTemplateKey()).collect(Collectors.toList()));
    }

    @Override
    public List<TemplateLayout> getAttachedTemplateLayouts() {
        return templateToolBar.getAttachedTemplateLayouts();
    }

    @Override
    public Optional<TemplateLayout> getSelectedTemplate() {
        return templateToolBar.getSelectedTemplate();
    }

    @Override
    public void setSelectedTemplate(String templateName) {
        templateToolBar.setSelectedTemplateByName(templateName);
    }

    public boolean getIsSelectionFilterEnabled() {
        return isSelectionFilterEnabled;
    }

    public void setIsSelectionFilterEnabled(boolean isSelectionFilterEnabled) {
        // The old value lets the property change event carry both values, and Swing fires nothing
        // when they are equal; the filter is reapplied with the stored nodes in every case.
        boolean wasSelectionFilterEnabled = this.isSelectionFilterEnabled;
        this.isSelectionFilterEnabled = isSelectionFilterEnabled;
        firePropertyChange(SELECT_FILTER_ENABLED_PROPERTY, wasSelectionFilterEnabled, isSelectionFilterEnabled);
        updateFilterSelection(selectedNodes);
    }

    public static boolean isMLSChildFeatureEnabled() {
        DataSource dataSource = UserData.getMasterUser();
        // With no master user yet the feature counts as enabled; otherwise the master user's
        // feature flag decides.
        if ( dataSource == null) return true; // user not selected yet

        return dataSource.isFeatureEnabled(140);
    }

    @Override
    public void installSelectionTable(TreeTMTable selectionTable) {
        // Install and uninstall use the same listener instance, so removal detaches exactly what
        // was added.
        selectionTable.addListSelectionListener(selectionListener);
    }

    @Override
    public void uninstallSelectionTable(TreeTMTable selectionTable) {
        selectionTable.removeListSelectionListener(selectionListener);
    }

    private final ListSelectionListener selectionListener = new ListSelectionListener() {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate adjusting events are skipped, and so are events while the filter is
            // off; selectedNodes therefore keeps the last selection captured while it was on.
            if ( e.getValueIsAdjusting() || !isSelectionFilterEnabled) return;
            Object source = e.getSource();
            // Only Glazed Lists selection models are read, because getSelected is needed to get
            // the selected row objects.
            if ( !(source instanceof DefaultEventSelectionModel)) return;
            List<Object> selected = ImmutableList.copyOf(((DefaultEventSelectionModel) source).getSelected());
            // Non-node rows become null and are dropped, and only MLS heads or tails are kept;
            // selecting a head, a plain row and a tail gives two nodes.
            selectedNodes = selected.stream().
                    map(o -> (o instanceof AbstractTreeTableNode) ? (AbstractTreeTableNode)o : (AbstractTreeTableNode) null).
                    filter(Objects::nonNull).
                    filter(n -> n.isHeadFor(Multileg.MLS) || n.isTailFor(Multileg.MLS)).
                    collect(ImmutableList.toImmutableList());
            updateFilterSelection(selectedNodes);
        }
    };

    private void updateFilterSelection(Collection<AbstractTreeTableNode> selectedNodes) {
        // Both a disabled filter and an empty selection clear only the ROW filter domain;
        // otherwise a new MlsRowTableFilter replaces it.
        if (  !isSelectionFilterEnabled) {
            getTreeTMTable().clearTableFilter(TableFilter.FilterDomain.ROW);
            return;
        }
        if ( selectedNodes.isEmpty()) {
            getTreeTMTable().clearTableFilter(TableFilter.FilterDomain.ROW);
            return;
        }
        getTreeTMTable().setTableFilter(new MlsRowTableFilter(selectedNodes));
    }
}
