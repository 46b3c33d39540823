package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.fields.AlignmentHint;

/**
 * A column whose values come from the order server and may also be read from the symbol's data,
 * so it can be shown in quote tables as well as order tables.
 */
public class OELogViewItemWithMD extends OELogViewItem {

	private static final long serialVersionUID = -1650402633566396839L;

	public OELogViewItemWithMD(int messageInfoID, int type, String displayName, String cellRendererClassName) {
		super(messageInfoID, type, displayName, cellRendererClassName);
	}

	public OELogViewItemWithMD(int messageInfoID, int[] types, String displayName, String cellRendererClassName) {
		super(messageInfoID, types, displayName, cellRendererClassName);
	}

	public OELogViewItemWithMD(int messageInfoID, int type, String displayName, String cellRendererClassName,
			AlignmentHint alignmentHint) {
		super(messageInfoID, type, displayName, cellRendererClassName, alignmentHint);
	}

	public OELogViewItemWithMD(int messageInfoID, int[] types, String displayName, String cellRendererClassName,
			AlignmentHint alignmentHint) {
		super(messageInfoID, types, displayName, cellRendererClassName, alignmentHint);
	}

	public OELogViewItemWithMD(int messageInfoID, int[] types, String displayName, String cellRendererClassName,
			String cellEditorClassName, AlignmentHint alignmentHint, boolean sortOnTick) {
		super(messageInfoID, types, displayName, cellRendererClassName, cellEditorClassName, alignmentHint, sortOnTick);
	}
}
