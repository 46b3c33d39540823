/*
 * Every constructor but the last passes its arguments straight to the last one, which hands all
 * but the field type to the superclass and then applies the field type with setType. The single-id
 * forms wrap the id in a one-element array. Forms without those arguments fill in no cell editor
 * (null), LEFT alignment and sortOnTick false. getSymbolAttributeID builds its answer from the
 * first entry of getAllTypes only.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.SymbolAttributeID;
import com.rentazo.fa.data.fields.AlignmentHint;

/**
 * A column of an order table that shows market data of the row's symbol: its types are the symbol
 * attribute ids to show, and its field type says how the value is kept.
 */
public class MDLogViewItem extends OELogViewItemWithMD {

	private static final long serialVersionUID = 3021694722447869412L;

	public MDLogViewItem(int messageInfoID, int mappedID, int fieldType, String displayName, String cellRendererClassName) {
		// For example, mappedID 5 becomes the array {5}, with a null editor, LEFT alignment and no
		// sorting on tick.
		this(messageInfoID, new int[] { mappedID }, fieldType, displayName, cellRendererClassName, null, AlignmentHint.LEFT, false);
	}

	public MDLogViewItem(int messageInfoID, int[] mappedIDs, int fieldType, String displayName, String cellRendererClassName) {
		this(messageInfoID, mappedIDs, fieldType, displayName, cellRendererClassName, null, AlignmentHint.LEFT, false);
	}

	public MDLogViewItem(int messageInfoID, int mappedID, int fieldType, String displayName, String cellRendererClassName,
			AlignmentHint alignmentHint) {
		this(messageInfoID, new int[] { mappedID }, fieldType, displayName, cellRendererClassName, null, alignmentHint, false);
	}

	public MDLogViewItem(int messageInfoID, int[] mappedIDs, int fieldType, String displayName, String cellRendererClassName,
			AlignmentHint alignmentHint) {
		this(messageInfoID, mappedIDs, fieldType, displayName, cellRendererClassName, null, alignmentHint, false);
	}

	public MDLogViewItem(int messageInfoID, int mappedID, int fieldType, String displayName, String cellRendererClassName,
			AlignmentHint alignmentHint, boolean sortOnTick) {
		this(messageInfoID, new int[] { mappedID }, fieldType, displayName, cellRendererClassName, null, alignmentHint, sortOnTick);
	}

	public MDLogViewItem(int messageInfoID, int[] mappedIDs, int fieldType, String displayName, String cellRendererClassName,
			AlignmentHint alignmentHint, boolean sortOnTick) {
		this(messageInfoID, mappedIDs, fieldType, displayName, cellRendererClassName, null, alignmentHint, sortOnTick);
	}

	public MDLogViewItem(int messageInfoID, int mappedID, int fieldType, String displayName, String cellRendererClassName,
			String cellEditorClassName, AlignmentHint alignmentHint, boolean sortOnTick) {
		this(messageInfoID, new int[] { mappedID }, fieldType, displayName, cellRendererClassName, cellEditorClassName,
				alignmentHint, sortOnTick);
	}

	public MDLogViewItem(int messageInfoID, int[] mappedIDs, int fieldType, String displayName, String cellRendererClassName,
			String cellEditorClassName, AlignmentHint alignmentHint, boolean sortOnTick) {
		// The superclass constructor takes no field type, so it is set only once that constructor
		// has returned.
		super(messageInfoID, mappedIDs, displayName, cellRendererClassName, cellEditorClassName, alignmentHint, sortOnTick);
		setType(fieldType);
	}

	/** @return the symbol attribute the column shows */
	@Override
	public SymbolAttributeID getSymbolAttributeID() {
		// Only index 0 is read, so for types {5, 9} the column reports attribute 5. An empty type
		// array would throw ArrayIndexOutOfBoundsException here.
		return new SymbolAttributeID(getAllTypes()[0]);
	}
}
