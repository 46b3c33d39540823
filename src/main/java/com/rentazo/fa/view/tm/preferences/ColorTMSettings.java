/*
 * Hosts the color settings of several trade-manager views in one panel: a combo box picks a view,
 * and a card layout shows that view's SelectColorsView editor. Views of type OVERVIEW and panels
 * that are not a ColorTMPanel get no editor. Two buttons reload light or dark default colors into
 * the selected editor only. applyColorSettings pushes every editor's selections, and cleanup
 * disposes all editors.
 */
package com.rentazo.fa.view.tm.preferences;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ColorTMSettings extends JPanel implements ActionListener {

    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    private static final String CMD_COMBO_CHG = "cmd.comboBoxChanged";
    private static final String CMD_LIGHT = "cmd.default.light";
    private static final String CMD_DARK = "cmd.default.dark";

    private static final String DEFAULT_LIGHT_COLORS = STRINGS.getResourceString("tm.colors.defaults.light");
    private static final String DEFAULT_DARK_COLORS = STRINGS.getResourceString("tm.colors.defaults.dark");

    private final JComboBox<SelectColorsView> colorSelection = new JComboBox<>();
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);

    private final JButton lightDefaults = new JButton(DEFAULT_LIGHT_COLORS);
    private final JButton darkDefaults = new JButton(DEFAULT_DARK_COLORS);

    /**
     * Keys are the panels themselves; HashMap iteration order is unspecified, so the combo's items
     * are sorted separately to keep their order independent of it.
     */
    private final Map<ColorTMPanel, SelectColorsView> colorsContainers = Maps.newHashMap();
    /**
     * Remembers the last focused ColorTMPanel, so a later setSelectedView with a non-color panel
     * reselects it.
     */
    private Optional<ColorTMPanel> focusedPanelOptional = Optional.empty();

    public ColorTMSettings(final String id, final Collection<TMPanel> tmPanels, final TMPanel focusedPanel) {
        setName(id);
        setLayout(new MigLayout("ins 0"));
        lightDefaults.setActionCommand(CMD_LIGHT);
        lightDefaults.addActionListener(this);
        darkDefaults.setActionCommand(CMD_DARK);
        darkDefaults.addActionListener(this);

        List<ColorTMPanel> colorPanels = Lists.newArrayList();
        for (TMPanel tmPanel : tmPanels) {
            if (tmPanel.getViewType().equals(TMView.OVERVIEW) ||
                    !(tmPanel instanceof ColorTMPanel)) {
                continue;
            }
            colorPanels.add((ColorTMPanel) tmPanel);
        }

        for (ColorTMPanel colorPanel : colorPanels) {
            SelectColorsView container = new SelectColorsView(colorPanel);
            this.colorsContainers.put(colorPanel, container);
            // Each card is registered under the editor's name, the same key actionPerformed passes
            // to CardLayout.show, so names must differ between editors for each to be reachable.
            this.cardPanel.add(container.getComponent(), container.getName());
        }

        // sorted() without a comparator needs SelectColorsView to be Comparable or it throws
        // ClassCastException; an empty map gives an empty combo.
        this.colorSelection.setModel(new DefaultComboBoxModel<>(this.colorsContainers.values()
                .stream()
                .sorted()
                .toArray(SelectColorsView[]::new)));

        this.colorSelection.setActionCommand(CMD_COMBO_CHG);
        this.colorSelection.addActionListener(this);
        this.add(this.colorSelection, "pushx, growx, ax center, wrap");
        this.add(this.cardPanel, "dock center");
        JPanel globalPanel = new JPanel(new MigLayout());
        globalPanel.add(this.lightDefaults, "split 2");
        globalPanel.add(darkDefaults);
        this.add(globalPanel, "dock south");

        // Runs after the combo listener is registered, so selecting an item notifies this panel
        // and the matching card is shown.
        setSelectedView(focusedPanel);
    }

    /**
     * Detaches from the combo, disposes every editor and empties the map; any exception is printed
     * instead of thrown. Afterwards applyColorSettings does nothing, and combo changes no longer
     * reach this panel.
     */
    public void cleanup() {
        try {
            this.colorSelection.removeActionListener(this);
            for (SelectColorsView container : this.colorsContainers.values()) {
                container.dispose();
            }
            this.colorsContainers.clear();
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    /**
     * Every command acts on the editor selected in the combo, so the default buttons reset only
     * the visible view; with an empty combo the event is ignored.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        final SelectColorsView container = this.colorSelection.getItemAt(this.colorSelection.getSelectedIndex());
        if (container == null) {
            return;
        }
        switch (e.getActionCommand()) {
            case CMD_LIGHT:
                container.reloadDefaultLightColors();
                break;
            case CMD_DARK:
                container.reloadDefaultDarkColors();
                break;
            case CMD_COMBO_CHG:
                this.cardLayout.show(this.cardPanel, container.getName());
                break;
            default:
                break;
        }
    }

    /**
     * A null or non-color panel leaves the remembered focus unchanged, so the previous choice is
     * reselected.
     */
    public void setSelectedView(final TMPanel focusedPanel) {
        if (focusedPanel instanceof ColorTMPanel) {
            this.focusedPanelOptional = Optional.of((ColorTMPanel) focusedPanel);
        }
        setFocusedSelection(this.focusedPanelOptional);
    }

    /**
     * If nothing is remembered, or the remembered panel has no editor here, the lookup gives null
     * and the first item is selected, as long as the combo is not empty.
     */
    private void setFocusedSelection(final Optional<ColorTMPanel> focusedPanel) {
        final SelectColorsView colorsContainer = focusedPanel.map(this.colorsContainers::get).orElse(null);
        if (colorsContainer != null) {
            this.colorSelection.setSelectedItem(colorsContainer);
        } else if (!colorsContainers.isEmpty()) {
            colorSelection.setSelectedIndex(0);
        }
    }

    /**
     * Applies every editor, not only the visible one, so edits made on other cards are kept too.
     */
    public void applyColorSettings() {
        for (SelectColorsView colorsContainer : colorsContainers.values()) {
            colorsContainer.applySelectedColors();
        }
    }
}
