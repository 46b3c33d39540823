package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.fields.OEFieldID;

import java.util.Objects;

/**
 * A column of the order, trade and position tables: which message fields it shows (the first of
 * its types a message holds), under which name, and with which renderer and editor.
 */
public class OELogViewItem extends OEFieldID implements Cloneable {

	private static final long serialVersionUID = 6338223549620429426L;

	/** the message field ids the column shows, in order of preference */
	private int[] types;

	/** the name shown in the column header */
	private String displayName;

	private String cellRendererClassName;

	private String cellEditorClassName;

	/** true when the column is re-sorted on every market data tick */
	private boolean sortOnTick;

	private boolean editable;

	/** true for a column that must be filled in, false for an optional one */
	private boolean enabled = true;

	/** where the column may be used, a bit set chosen by the tables that use it */
	private int usage;

	public OELogViewItem(int type, String displayName) {
		this(type, new int[] { type }, displayName, null, null, AlignmentHint.LEFT, false);
	}

	public OELogViewItem(int[] types, String displayName) {
		this(types[0], types, displayName, null, null, AlignmentHint.LEFT, false);
	}

	public OELogViewItem(int type, String displayName, String cellRendererClassName) {
		this(type, new int[] { type }, displayName, cellRendererClassName, null, AlignmentHint.LEFT, false);
	}

	public OELogViewItem(int[] types, String displayName, String cellRendererClassName) {
		this(types[0], types, displayName, cellRendererClassName, null, AlignmentHint.LEFT, false);
	}

	public OELogViewItem(int type, String displayName, String cellRendererClassName, AlignmentHint alignmentHint) {
		this(type, new int[] { type }, displayName, cellRendererClassName, null, alignmentHint, false);
	}

	public OELogViewItem(int[] types, String displayName, String cellRendererClassName, AlignmentHint alignmentHint) {
		this(types[0], types, displayName, cellRendererClassName, null, alignmentHint, false);
	}

	public OELogViewItem(int messageInfoID, int type, String displayName, String cellRendererClassName) {
		this(messageInfoID, new int[] { type }, displayName, cellRendererClassName, null, AlignmentHint.LEFT, false);
	}

	public OELogViewItem(int messageInfoID, int[] types, String displayName, String cellRendererClassName) {
		this(messageInfoID, types, displayName, cellRendererClassName, null, AlignmentHint.LEFT, false);
	}

	public OELogViewItem(int messageInfoID, int type, String displayName, String cellRendererClassName,
			AlignmentHint alignmentHint) {
		this(messageInfoID, new int[] { type }, displayName, cellRendererClassName, null, alignmentHint, false);
	}

	public OELogViewItem(int messageInfoID, int[] types, String displayName, String cellRendererClassName,
			AlignmentHint alignmentHint) {
		this(messageInfoID, types, displayName, cellRendererClassName, null, alignmentHint, false);
	}

	/** a column whose cells are edited with the editor class named */
	public OELogViewItem(int messageInfoID, int type, String displayName, String cellRendererClassName,
			String cellEditorClassName) {
		this(messageInfoID, new int[] { type }, displayName, cellRendererClassName, cellEditorClassName,
				AlignmentHint.LEFT, false);
	}

	public OELogViewItem(int messageInfoID, int type, String displayName, String cellRendererClassName,
			String cellEditorClassName, AlignmentHint alignmentHint, boolean sortOnTick) {
		this(messageInfoID, new int[] { type }, displayName, cellRendererClassName, cellEditorClassName, alignmentHint,
				sortOnTick);
	}

	public OELogViewItem(int messageInfoID, int[] types, String displayName, String cellRendererClassName,
			String cellEditorClassName, AlignmentHint alignmentHint, boolean sortOnTick) {
		super(messageInfoID);
		this.types = types.clone();
		this.displayName = displayName;
		this.cellRendererClassName = cellRendererClassName;
		this.cellEditorClassName = cellEditorClassName;
		// a column with an editor is edited in place
		this.editable = cellEditorClassName != null;
		this.sortOnTick = sortOnTick;
		setTitle(displayName);
		// type 5: the row's order message holds the values (MessageTableRowAdaptor.findField);
		// market data columns set their own type
		setType(5);
		setAlignmentHint(alignmentHint == null ? AlignmentHint.LEFT : alignmentHint);
	}

	/** @return the message field ids the column shows, in order of preference */
	public int[] getAllTypes() {
		return types.clone();
	}

	/** @param types the message field ids the column shows */
	public void setOEFieldDataType(int[] types) {
		this.types = types.clone();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCellRendererClassName() {
		return cellRendererClassName;
	}

	public void setCellRendererClassName(String cellRendererClassName) {
		this.cellRendererClassName = cellRendererClassName;
	}

	public String getCellEditorClassName() {
		return cellEditorClassName;
	}

	/** Names the editor class of the column's cells; null for a column that cannot be edited. */
	public void setCellEditorClassName(String cellEditorClassName) {
		this.cellEditorClassName = cellEditorClassName;
	}

	public boolean isSortOnTick() {
		return sortOnTick;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	/** columns are equal when they show the same id under the same name; FieldID's hash, the id, still fits */
	@Override
	public boolean equals(Object o) {
		return super.equals(o)
				&& (!(o instanceof OELogViewItem) || Objects.equals(displayName, ((OELogViewItem) o).displayName));
	}

	@Override
	public Object clone() {
		try {
			final OELogViewItem copy = (OELogViewItem) super.clone();
			copy.types = types.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param aggregationGroupID an aggregation group
	 * @return a copy of this column that takes its values for that group
	 */
	public Object cloneWithGroupID(int aggregationGroupID) {
		final OELogViewItem copy = (OELogViewItem) clone();
		copy.setAggregationGroupID(aggregationGroupID);
		return copy;
	}
}
