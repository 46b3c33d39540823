/*
 * Contract for the table panels of the view, plus static helpers that find related containers by
 * walking up the Swing parent chain. findParentTMPanel is the basic step, returning the nearest
 * AbstractTMPanel ancestor; findMLSChildTMPanel and findSplitTMPanel first test the component
 * itself and then that ancestor, and only the split search climbs further. wrapInLayers nests a
 * component in JLayers built from a list of layer UIs, such as one filled through collectLayerUIs.
 */
package com.rentazo.fa.view.tm.container;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.mls.MLSChildTMPanel;
import com.rentazo.fa.view.tm.template.SelectTemplateView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

public interface TMPanel {

    TMView getViewType();

    BasketKey getBasketKey();

    BasketType getBasketType();

    void discard();

    void saveLayout(String keyPrefix, SettingsData settingsData);

    void loadLayout(String keyPrefix, SettingsData settingsData);

    boolean isSummary();

    void setFont(Font font);

    void collectLayerUIs(List<LayerUI<JComponent>> layerUIs);
    Component getComponent();

    default String getTabName() {
        // The enclosing tab view's title is preferred; without one, the view type's display name
        // is used.
        return TMViews.getParentTabView(getComponent()).map(v -> v.getTitle()).orElse(getViewType().getDisplayName());
    }

    /**
     * Null gives empty. The component itself is not tested; the search starts at its direct parent.
     */
    static Optional<AbstractTMPanel> findParentTMPanel(final Component component) {
        if (component == null) {
            return Optional.empty();
        }

        AbstractTMPanel abstractTMPanel = null;
        Container parent = component.getParent();
        // Stops at the first match, so the nearest AbstractTMPanel ancestor wins over any further
        // up.
        while (parent != null) {
            if (parent instanceof AbstractTMPanel) {
                abstractTMPanel = (AbstractTMPanel) parent;
                break;
            }
            parent = parent.getParent();
        }
        return Optional.ofNullable(abstractTMPanel);
    }

    static Optional<MLSChildTMPanel> findMLSChildTMPanel(final Component component) {
        // The component itself is tested first, which findParentTMPanel never does.
        if (component instanceof MLSChildTMPanel) {
            return Optional.of((MLSChildTMPanel) component);
        }

        final Optional<AbstractTMPanel> parentOptional = findParentTMPanel(component);
        if (!parentOptional.isPresent()) {
            return Optional.empty();
        }
        final AbstractTMPanel parentPanel = parentOptional.get();
        // Only the nearest AbstractTMPanel is tested; if it is some other panel type, the result
        // is empty even when an MLSChildTMPanel sits higher up.
        if (parentPanel instanceof MLSChildTMPanel) {
            return Optional.of((MLSChildTMPanel) parentPanel);
        }
        return Optional.empty();
    }

    static Optional<SplitTMPanel> findSplitTMPanel(final Component component) {
        if (component instanceof SplitTMPanel) {
            return Optional.of((SplitTMPanel) component);
        }

        final Optional<AbstractTMPanel> parentOptional = findParentTMPanel(component);
        if (!parentOptional.isPresent()) {
            return Optional.empty();
        }
        final AbstractTMPanel parentPanel = parentOptional.get();
        if (parentPanel instanceof SplitTMPanel) {
            return Optional.of((SplitTMPanel) parentPanel);
        }
        // Unlike findMLSChildTMPanel, this keeps climbing past a non-split panel.
        Container parent = parentPanel.getParent();
        while (parent != null) {
            if (parent instanceof SplitTMPanel) {
                return Optional.of((SplitTMPanel) parent);
            }
            parent = parent.getParent();
        }
        return Optional.empty();
    }

    static Optional<SelectTemplateView> findSelectTemplatePropertyView(final Component component) {
        if (component == null) {
            return Optional.empty();
        }
        if (component instanceof SelectTemplateView) {
            return Optional.of((SelectTemplateView) component);
        }

        // Recurses once per ancestor and ends with empty when the root's null parent is reached.
        return findSelectTemplatePropertyView(component.getParent());
    }

    static JComponent wrapInLayers(final JComponent wrapComponent, List<LayerUI<JComponent>> layerUIs) {
        JComponent wrappingComponent = wrapComponent;
        for (LayerUI<JComponent> layerUI : layerUIs) {
            // Each layer wraps the previous result, so the last UI becomes outermost: for a list
            // [A, B] the result is JLayer(JLayer(c, A), B), and an empty list returns the
            // component unchanged.
            wrappingComponent = new JLayer<>(wrappingComponent, layerUI);
        }
        return wrappingComponent;
    }
}
