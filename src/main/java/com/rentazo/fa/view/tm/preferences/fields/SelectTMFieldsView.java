/*
 * Hosts one SelectTMFieldsPanel per TMFieldView, either alone for a single view or as tabs in an
 * NTabbedPane for several, and gives all panels one EventBus so custom field adds and deletes
 * reach each of them. Panels are cached by view type, and providers are kept in a set. Validation,
 * apply and dispose walk the providers and look up each panel by view type. validateSelectedFields
 * reports whether any panel's change settings are in error, and applySelectedFields hands each
 * panel's selection to its provider and saves the change-field settings.
 */
package com.rentazo.fa.view.tm.preferences.fields;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.tm.field.TMFieldView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabLayoutPolicy;
import net.infonode.tabbedpanel.TabStateChangedEvent;

/**
 * Container for fields panel(s)
 * 
 * This will show a single containing panel if it is prepared for a single table, or show a tabbed pane if it contains data for multiple tables.
 * 
 */
public class SelectTMFieldsView extends JPanel implements Comparable<SelectTMFieldsView> {
    /**
     * The map is keyed by view type, so a later provider with the same view type replaces the
     * earlier provider's panel in the map.
     */
    private final Map<TMView, TMFieldsPanel> fieldsPanelCache = Maps.newHashMap();
    private final Set<TMFieldView> fieldsProviders = Sets.newHashSet();
    private final JPanel selectionPanel;
    /**
     * Each container owns its own bus, so add and remove events stay among this container's
     * panels.
     */
    private final EventBus fieldsEventBus = new EventBus();

    public SelectTMFieldsView(Collection<TMFieldView> fieldViews) {
        // An empty collection is rejected because at least one panel is needed to fill
        // selectionPanel.
        if (fieldViews.isEmpty()) {
            throw new IllegalArgumentException("fieldViews cannot be empty.");
        }

        setLayout(new BorderLayout());
        if (fieldViews.size() > 1) {
            this.selectionPanel = createMultipleSelectionPanel(fieldViews);
        } else {
            // Because the collection is known to be non-empty here, findFirst always returns a
            // provider.
            this.selectionPanel = createSingleSelectionPanel(fieldViews.stream().findFirst().orElse(null));
        }
        add(this.selectionPanel, BorderLayout.CENTER);
    }

    private JPanel createSingleSelectionPanel(TMFieldView fieldsProvider) {
        SelectTMFieldsPanel fieldsPanel = new SelectTMFieldsPanel(fieldsProvider, this.fieldsEventBus);
        this.fieldsPanelCache.put(fieldsProvider.getViewType(), fieldsPanel);
        this.fieldsProviders.add(fieldsProvider);
        return fieldsPanel;
    }

    private JPanel createMultipleSelectionPanel(Collection<TMFieldView> fieldViews) {
        NTabbedPane tabbedFieldsPanel = new NTabbedPane();
        tabbedFieldsPanel.setTabLayoutPolicy(TabLayoutPolicy.SCROLLING);
        tabbedFieldsPanel.setTabPlacement(3);
        for (TMFieldView fieldView : fieldViews) {
            SelectTMFieldsPanel fieldsPanel = new SelectTMFieldsPanel(fieldView, this.fieldsEventBus);
            this.fieldsPanelCache.put(fieldView.getViewType(), fieldsPanel);
            // Each tab is titled with the view type's secondary display name, and setSelectedTab
            // later searches for that same title.
            tabbedFieldsPanel.addTab(fieldView.getViewType().getSecondaryDisplayName(), fieldsPanel);
            this.fieldsProviders.add(fieldView);
        }

        // Switching tabs moves the focus to the search box of the newly selected panel.
        tabbedFieldsPanel.addTabListener(new TabAdapter() {
            @Override
            public void tabSelected(TabStateChangedEvent event) {
                setFocusToSearch();
            }
        });

        return tabbedFieldsPanel;
    }

    /**
     * Stops at the first panel whose change settings are in error. That panel's
     * isChangeComponentValid call also refreshes its change value.
     */
    public boolean validateSelectedFields() {
        for (TMFieldView fieldsProvider : fieldsProviders) {
            TMFieldsPanel fieldsPanel = fieldsPanelCache.get(fieldsProvider.getViewType());
            if (fieldsPanel instanceof SelectTMFieldsPanel) {
                boolean isValid = ((SelectTMFieldsPanel) fieldsPanel).isChangeComponentValid();
                if (!isValid) {
                    return false;
                }
            }
        }
        return true;
    }

    public void applySelectedFields() {
        for (TMFieldView fieldsProvider : fieldsProviders) {
            TMFieldsPanel fieldsPanel = fieldsPanelCache.get(fieldsProvider.getViewType());
            if (fieldsPanel != null) {
                // The selection is copied once, and the same snapshot goes to the provider and to
                // the change-field save.
                final List<TMField> fids = ImmutableList.copyOf(fieldsPanel.getSelectedFields());
                fieldsProvider.setSelectedFields(fids);

                saveSelectedChangeFieldSettings(fids);
            }
        }
    }

    /**
     * Only ChangeTMField entries carry settings to persist, and every other field type is skipped.
     */
    private void saveSelectedChangeFieldSettings(List<TMField> fids) {
        for (TMField fid : fids) {
            if (fid instanceof ChangeTMField) {
                ((ChangeTMField) fid).saveField();
            }
        }
    }

    public void setSelectedTab(TMView viewType) {
        if (this.selectionPanel instanceof NTabbedPane) {
            NTabbedPane tabPane = (NTabbedPane) this.selectionPanel;
            // When no tab has the view's display name, indexOfTab returns -1 and the first tab is
            // selected instead.
            final int indexToSelect = tabPane.indexOfTab(viewType.getSecondaryDisplayName());
            tabPane.setSelectedIndex(indexToSelect == -1 ? 0 : indexToSelect);
        }
    }

    public void setSelectedViewTab(TMView viewType) {
        boolean selectSummary = TMView.isSummaryView(viewType);
        setSummarySelected(selectSummary);
    }

    public void setSummarySelected(boolean isSelectSummary) {
        if (this.selectionPanel instanceof NTabbedPane) {
            NTabbedPane tabPane = (NTabbedPane) this.selectionPanel;
            // The tab is chosen by the bundle's SUMMARY or DETAILS name. With a single panel there
            // are no tabs, so nothing happens.
            String tabName = isSelectSummary ? TradeManagerLangBundle.SUMMARY : TradeManagerLangBundle.DETAILS;
            tabPane.selectPanel(tabName);
        }
    }

    public void dispose() {
        // Afterwards the cache and the provider set are empty, so later validate or apply calls
        // loop over nothing.
        Collection<TMFieldsPanel> fieldsPanels = fieldsPanelCache.values();
        for (TMFieldsPanel fieldsPanel : fieldsPanels) {
            fieldsPanel.dispose();
        }
        fieldsPanelCache.clear();
        fieldsProviders.clear();
        selectionPanel.removeAll();
    }

    public String getDisplayName() {
        return getName();
    }

    @Override
    public String toString() {
        // Falls back to JPanel's default text when no component name has been set.
        String name = getDisplayName();
        if (name == null) {
            name = super.toString();
        }
        return name;
    }

    @Override
    public int compareTo(SelectTMFieldsView o) {
        // Orders views by component name. Both names must be non-null because String.compareTo is
        // called on this name with the other as its argument.
        String oName = o.getName();
        return getName().compareTo(oName);
    }

    public boolean containsFieldsProvider(TMFieldView fieldsProvider) {
        return this.fieldsProviders.contains(fieldsProvider);
    }

    public void setFocusToSearch() {
        // get the displayed object for selectionPanel
        if (selectionPanel instanceof NTabbedPane) {
            // Only a TMFieldsPanel in the selected tab gets the focus. Any other component there
            // is left alone.
            Component comp = ((NTabbedPane) selectionPanel).getSelectedComponent();
            if (comp instanceof TMFieldsPanel) {
                TMFieldsPanel tmFieldsPanel = (TMFieldsPanel) comp;
                tmFieldsPanel.setFocusToSearch();
            } // else, do nothing
        } else if (selectionPanel instanceof SelectTMFieldsPanel) {
            SelectTMFieldsPanel selectPanel = (SelectTMFieldsPanel) selectionPanel;
            selectPanel.setFocusToSearch();
        }
    }
}
