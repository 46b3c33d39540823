/*
 * Shows a two-entry combo box, SELECT_NONE and SELECT_ROW, that mirrors the child panel's
 * selection-filter flag in both directions. Picking an entry writes the flag through
 * actionPerformed. A "select_filter_enabled" property change from the panel moves the combo back
 * through updateMonitorSelection. cleanup detaches both listeners so the child panel no longer
 * calls into this grid panel.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.tm.monitor.MonitorMode;
import com.rentazo.fa.view.tm.mls.MLSChildTMPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class MLSMonitorGridPanel extends GridPanel implements ActionListener, PropertyChangeListener {

    final MLSChildTMPanel mlsChildPanel;
    private final JComboBox<String> selectedMonitorComboBox;

    public MLSMonitorGridPanel(MLSChildTMPanel mlsChildPanel) {
        this.mlsChildPanel = Objects.requireNonNull(mlsChildPanel);
        selectedMonitorComboBox = new JComboBox<>(createMonitorComboBoxModel());
        // The prototype value sets the combo's preferred width from SELECT_NONE, so every entry is
        // not measured.
        selectedMonitorComboBox.setPrototypeDisplayValue(MonitorMode.MonitorStrings.SELECT_NONE);

        setTitle("MLS Monitor");
        addStaticComponent(selectedMonitorComboBox, "aligny center, growy, gapy 2 2");
        selectedMonitorComboBox.addActionListener(this);

        // This runs after the action listener is attached, and JComboBox fires an action event on
        // setSelectedItem. The initial sync is therefore reported to actionPerformed, which writes
        // the same flag value back to the panel.
        updateMonitorSelection(mlsChildPanel.getIsSelectionFilterEnabled());
        mlsChildPanel.addPropertyChangeListener("select_filter_enabled", this);
    }

    @Override
    public void cleanup() {
        selectedMonitorComboBox.removeActionListener(this);
        mlsChildPanel.removePropertyChangeListener("select_filter_enabled", this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (!(source instanceof JComboBox)) {
            return;
        }
        // SELECT_NONE maps to false and SELECT_ROW to true; any other value leaves the flag
        // unchanged.
        String selectValue = selectedMonitorComboBox.getSelectedItem().toString();
        if (MonitorMode.MonitorStrings.SELECT_NONE.equals(selectValue)) {
            mlsChildPanel.setIsSelectionFilterEnabled(false);
        } else if (MonitorMode.MonitorStrings.SELECT_ROW.equals(selectValue)) {
            mlsChildPanel.setIsSelectionFilterEnabled(true);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The flag is re-read from the panel rather than taken from the event's new value.
        if ("select_filter_enabled".equals(evt.getPropertyName())) {
            updateMonitorSelection(mlsChildPanel.getIsSelectionFilterEnabled());
        }
    }

    private void updateMonitorSelection(boolean isSelectionFilterEnabled) {
        if (isSelectionFilterEnabled) {
            selectedMonitorComboBox.setSelectedItem(MonitorMode.MonitorStrings.SELECT_ROW);
        } else {
            selectedMonitorComboBox.setSelectedItem(MonitorMode.MonitorStrings.SELECT_NONE);
        }
    }

    /**
     * SELECT_NONE comes first, and a DefaultComboBoxModel built from an array selects its first
     * element, so a new combo starts on "no filter".
     */
    private DefaultComboBoxModel<String> createMonitorComboBoxModel() {
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        builder.add(MonitorMode.MonitorStrings.SELECT_NONE);
        builder.add(MonitorMode.MonitorStrings.SELECT_ROW);
        String[] watchItems = Iterables.toArray(builder.build(), String.class);
        return new DefaultComboBoxModel<>(watchItems);
    }


}
