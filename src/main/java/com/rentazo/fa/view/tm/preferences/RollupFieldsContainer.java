/*
 * Wraps the rollup field chooser for one rollup provider in a panel named after the provider's
 * rollup tab name. When applied, it writes the chooser's chosen fields and expand level back to
 * that provider. Sorting and `toString` both use that name.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.tm.treetable.RowFormat;
import com.rentazo.fa.view.tm.preferences.fields.RollupTMFieldsPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class RollupFieldsContainer extends JPanel implements Comparable<RollupFieldsContainer> {

	private final RollupTMPanel rollupsProvider;
	private final RollupTMFieldsPanel rFieldsPanel;

	public RollupFieldsContainer(RollupTMPanel rollupTMPanel) {
		setName(rollupTMPanel.getRollupTabName());
		setLayout(new BorderLayout());
		this.rollupsProvider = rollupTMPanel;
		this.rFieldsPanel = new RollupTMFieldsPanel(rollupTMPanel);
		add(rFieldsPanel, BorderLayout.CENTER);
	}

	public void applySelectedFields() {
		// The selected fields are packed into a new `RowFormat`, which the provider applies to
		// itself and its rollups.
		rollupsProvider.setRowFormat(RowFormat.of(rFieldsPanel.getSelectedRollupFields()));
		rollupsProvider.setQuickExpandLevel(rFieldsPanel.getNumExpandLevels());
	}

	public String getDisplayName() {
		return getName();
	}

	@Override
	public String toString() {
		String name = this.getDisplayName();
		if (name == null) {
			// Falls back to the default component string when no name is set.
			name = super.toString();
		}
		return name;
	}

	@Override
	public int compareTo(RollupFieldsContainer o) {
		// Containers sort by name. The receiver's name must be non-null for this to return.
		String oName = o.getName();
		return getName().compareTo(oName);
	}

	public void dispose() {
		rFieldsPanel.dispose();
	}

	public void setFocusToSearch() {
		rFieldsPanel.setFocusToSearch();
	}
}
