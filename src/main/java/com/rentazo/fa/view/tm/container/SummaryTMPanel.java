/*
 * Summary table panel that adds two optional side components to the table inherited from its
 * superclass: a quick-expand strip docked on the west edge and a wave-select pane placed beside
 * the table in a horizontal split. Each lives in an Optional field that stays empty while its
 * feature is off, so the methods that forward query parameters, templates and expand levels do
 * nothing until the component exists. Loading a template restores base state, then colours, then
 * the expand-level count, and only then the selected level, because the count decides whether a
 * quick-expand component exists to receive the selection. A one-shot disposed flag lets discard
 * run once and makes later template loads return early.
 */
package com.rentazo.fa.view.tm.container;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.field.SummaryTMFields;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.treetable.RowFormat;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.qe.QuickExpandComponent;
import com.rentazo.fa.view.tm.container.qe.QuickExpandLevel;
import com.rentazo.fa.view.tm.container.qe.QuickExpandTMLayout;
import com.rentazo.fa.view.tm.filter.DetailsFilterDataProvider;
import com.rentazo.fa.view.tm.plugin.wave.WaveSelectComponent;
import com.rentazo.fa.view.tm.preferences.RollupTMPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JSplitPane;

public class SummaryTMPanel extends TableTMPanel implements RollupTMPanel {
    static final String FREEZE_ENABLED_LID = ".freeze.enabled";
    static final String WAVE_SELECT_ENABLED_LID = "wave_select.enabled";

    private Optional<WaveSelectComponent> waveSelectOptional = Optional.empty();
    private Optional<QuickExpandComponent> quickExpandOptional = Optional.empty();

    final AtomicBoolean isQuerySubscribed = new AtomicBoolean(false);

    /**
     * Set once by discard and checked by loadTemplate.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    public SummaryTMPanel(final TreeTableView tableView) {
        super(tableView);
    }

    @Override
    public void discard() {
        // compareAndSet lets only the first call tear the panel down; repeated or concurrent calls
        // fall through and do nothing.
        if (isDisposed.compareAndSet(false, true)) {
            super.discard();
            discardWaveSelect();
            discardQuickExpand();
            removeAll();
        }
    }

    @Override
    public void setQueryParameters(final QueryParameters queryParameters) {
        super.setQueryParameters(queryParameters);
        // Reaches the wave-select pane only while it is shown; with no pane, only the base panel
        // receives the parameters.
        waveSelectOptional.ifPresent(w -> w.setQueryParameters(queryParameters));
    }

    /**
     * Climbs to the enclosing split panel, takes its details view and keeps that view's filter
     * data provider only when it is a DetailsFilterDataProvider; a missing split panel, a missing
     * details view or any other provider type gives empty.
     */
    private Optional<DetailsFilterDataProvider> findDetailsFilterProvider() {
        return TMPanel.findSplitTMPanel(this)
                             .flatMap(p -> p.getDetails())
                             .map(d -> d.getTreeTableView().getFilterDataProvider())
                             .map(f -> f instanceof DetailsFilterDataProvider ? (DetailsFilterDataProvider) f : null)
                             .filter(Objects::nonNull);
    }

    @Override
    public void saveTemplate(final TemplateBuilder templateBuilder) {
        super.saveTemplate(templateBuilder);
        // The same view-scoped prefix goes to colours and quick expand, and loadTemplate rebuilds
        // it with keyFrom so both read back what was written here.
        final String keyPrefix = templateBuilder.viewKeyOf(getViewType());
        getViewColors().saveTemplate(keyPrefix, templateBuilder);
        quickExpandOptional.ifPresent(q -> q.saveTemplate(keyPrefix, templateBuilder));
    }

    @Override
    public void loadTemplate(final TemplateLayout templateLayout) {

        // After discard, setQuickExpand could otherwise add a new strip to a panel that has
        // already been emptied.
        if (isDisposed.get()) {
            return;
        }
        super.loadTemplate(templateLayout);

        final String keyPrefix = templateLayout.keyFrom(getViewType());

        getViewColors().loadTemplate(getBasketType(), keyPrefix, templateLayout);

        final String numExpandLevels = QuickExpandTMLayout.loadNumExpandLevels(getBasketType(), keyPrefix, templateLayout);
        // The level count must be applied first: it creates or removes the quick-expand component
        // that setSelectedExpandLevel writes to.
        setQuickExpandLevel(QuickExpandLevel.fromLayoutKey(numExpandLevels));

        final String selectedExpandLevel = QuickExpandTMLayout.loadSelectedExpandLevel(getBasketType(), keyPrefix, templateLayout);
        final boolean isLevelExpanded = QuickExpandTMLayout.loadIsLevelExpanded(getBasketType(), keyPrefix, templateLayout);
        setSelectedExpandLevel(selectedExpandLevel, isLevelExpanded);
    }

    @Override
    public boolean isSummary() {
        return true;
    }

    @Override
    public List<TMField> getAvailableRollupFields() {
        return ImmutableList.copyOf(SummaryTMFields.getAllFieldsByBasketType(getBasketType()));
    }

    @Override
    public RowFormat getRowFormat() {
        return getTreeTMTable().getRowFormat();
    }

    @Override
    public void setRowFormat(final RowFormat selectedRollupFields) {
        getTreeTMTable().setRowFormat(selectedRollupFields);
    }

    @Override
    public void setQuickExpandLevel(final QuickExpandLevel quickExpandLevel) {
        setQuickExpand(quickExpandLevel);
    }

    @Override
    public QuickExpandLevel getQuickExpandLevel() {
        // With no strip present, DISABLE is reported.
        return quickExpandOptional.map(q -> q.getNumExpandLevels()).orElse(QuickExpandLevel.DISABLE);
    }

    private void setSelectedExpandLevel(final String selectedExpandLevel, final boolean isLevelExpanded) {
        quickExpandOptional.ifPresent(q -> {
            q.setSelectedExpandLevel(selectedExpandLevel, isLevelExpanded);
            // The level is read back from the component rather than parsed from the string, so the
            // table gets the level the component actually accepted.
            final int expandLevel = q.getSelectedExpandLevel();
            // Only concrete levels between DISABLE and AUTO are applied to the table directly
            if (expandLevel > QuickExpandLevel.DISABLE.getLevel() && expandLevel < QuickExpandLevel.AUTO.getLevel()) {
                treeTMTable.setLevelExpansion(expandLevel, isLevelExpanded);
            }
        });
    }

    @Override
    public void saveLayout(final String keyPrefix, final SettingsData settingsData) {

    }

    @Override
    public void loadLayout(final String keyPrefix, final SettingsData settingsData) {

    }

    private void setQuickExpand(final QuickExpandLevel quickExpandLevel) {
        // DISABLE removes any strip and only revalidates; no component is created.
        if (QuickExpandLevel.DISABLE.equals(quickExpandLevel)) {
            discardQuickExpand();
            revalidate();
            return;
        }

        QuickExpandComponent quickExpandComponent;
        // The component is created and docked west only once; later calls reuse it and just change
        // its level.
        if (!quickExpandOptional.isPresent()) {
            quickExpandComponent = new QuickExpandComponent(treeTMTable, this);
            add(quickExpandComponent.getComponent(), BorderLayout.WEST);
            quickExpandOptional = Optional.of(quickExpandComponent);
        } else {
            quickExpandComponent = quickExpandOptional.get();
        }

        // When the component rejects the level, it is discarded, leaving the panel as if DISABLE
        // had been chosen.
        if (!quickExpandComponent.setQuickExpandLevel(quickExpandLevel)) {
            discardQuickExpand();
        } else {
            quickExpandComponent.getComponent().revalidate();
            quickExpandComponent.getComponent().repaint();
        }
        revalidate();
    }

    private void discardQuickExpand() {
        quickExpandOptional.ifPresent(q -> {
            // Detached from the panel before disposal so the layout no longer holds a disposed
            // component.
            remove(q.getComponent());
            q.dispose();
        });
        quickExpandOptional = Optional.empty();
    }

    private void discardWaveSelect() {
        waveSelectOptional.ifPresent(w -> w.dispose());
        waveSelectOptional = Optional.empty();
    }

    public void setWaveSelectEnabled(final boolean enabled) {
        // Turning on while shown, or off while hidden, changes nothing.
        if (waveSelectOptional.isPresent() == enabled) {
            return;
        }
        if (waveSelectOptional.isPresent()) {
            // Switching off: the first NSplitPane child holds the table and the wave pane, so
            // removing it and re-adding the table to the centre restores the plain layout.
            for (int index = 0; index < getComponentCount(); ++index) {
                final Component component = getComponent(index);
                if (component instanceof NSplitPane) {
                    remove(index);
                    break;
                }
            }
            tablePanel.setVisible(true);
            add(tablePanel, BorderLayout.CENTER);
            discardWaveSelect();

        } else {
            // Switching on: the provider may be empty when no split panel or details view is
            // found, and the wave pane is still created.
            final Optional<DetailsFilterDataProvider> filterDataProvider = findDetailsFilterProvider();
            final WaveSelectComponent waveSelect = new WaveSelectComponent(filterDataProvider);
            waveSelectOptional = Optional.of(waveSelect);
            // The table leaves the centre slot and becomes the left side of a horizontal split,
            // with the wave pane on the right.
            remove(tablePanel);
            final NSplitPane splitPane = new NSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePanel, waveSelect.getComponent());
            add(splitPane, BorderLayout.CENTER);
            splitPane.setDividerSize(8);
            // A resize weight of 1 gives all extra width to the table, so the wave pane keeps its
            // width as the panel grows.
            splitPane.setResizeWeight(1);

        }
        // Re-lays out the panel after its children changed in either branch.
        revalidate();
    }
}
