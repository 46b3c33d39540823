package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.treetable.RowFormat;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.qe.QuickExpandLevel;

/**
 * Interface which can be implemented by any component that acts as a rollup provider.
 * <p>
 * A rollup provider is a UI component which is backed by an underlying TM view which displays totals/aggregates of information of a specific row in another view. A rollup provider is required to support querying what rollup fields are available for display, setting what rollup fields should be displayed and when.
 * <p>
 * The following rules apply to any class which supports implementing this interface:
 * <ul>
 * <li>{@link #getViewType()}<b>cannot</b> be null.
 * </ul>
 * 
 */
public interface RollupTMPanel {

	/**
	 * @return The tab name of this panel if it is a {@code TMPanel}; otherwise the display name of its view type. The tab name is shown when selecting which UI component to display rollup fields for and also correlates to
	 *         the card names in the rollup fields panel.
	 */
	public default String getRollupTabName() {
		// Only a TMPanel has a tab name of its own; checking the runtime type lets every
		// implementer share this default.
		if (this instanceof TMPanel) {
			return ((TMPanel)this).getTabName();
		}
		// The fallback for other providers is why getViewType() must never be null. Two such
		// providers of the same view type get the same name here, so containers named after them
		// compare as equal.
		return getViewType().getDisplayName();
	}

	/**
	 * Gets the type of the {@code TMView} that is backing this component.
	 * 
	 * @return The {@code TMView}. Cannot be {@code null}.
	 */
	public TMView getViewType();

	/**
	 * @return All TM fields that can be rolled up under this UI component.
	 */
	public Iterable<TMField> getAvailableRollupFields();

	/**
	 * Retrieves what rollup fields this UI component is currently configured to show.
	 * 
	 * @return The RowFormat that this view is currently displayed as. Never null.
	 */
	public RowFormat getRowFormat();

	/**
	 * Sets a row format for this UI component as well as all its rollups.
	 * 
	 * @param rowFormat
	 *            The row format to be used to display fields. Must not be null.
	 * @see #getRowFormat()
	 */
	public void setRowFormat(RowFormat rowFormat);

	/**
	 * Sets the expand level for this UI component as well as all its rollups.
	 * 
	 * @param expandLevel
	 *            The level to which to expand. Must be non-null.
	 * @see #getQuickExpandLevel()
	 */
	public void setQuickExpandLevel(QuickExpandLevel expandLevel);

	/**
	 * @return the quick expand level.
	 */
	public QuickExpandLevel getQuickExpandLevel();

}
