package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NetAverageAD;
import com.rentazo.fa.data.fields.AlignmentHint;

/**
 * A column whose values come from the order server and may also be read from the symbol's data,
 * so it can be shown in quote tables as well as order tables. A column drawn by a quote table
 * renderer of whole numbers, prices or the net average price is requested from the order server
 * through the symbol, and its value kept in an attribute of that kind.
 */
public class OELogViewItemWithMD extends OELogViewItem {

	private static final long serialVersionUID = -1650402633566396839L;

	public OELogViewItemWithMD(int messageInfoID, int type, String displayName, String cellRendererClassName) {
		super(messageInfoID, type, displayName, cellRendererClassName);
		initAttribute(cellRendererClassName);
	}

	public OELogViewItemWithMD(int messageInfoID, int[] types, String displayName, String cellRendererClassName) {
		super(messageInfoID, types, displayName, cellRendererClassName);
		initAttribute(cellRendererClassName);
	}

	public OELogViewItemWithMD(int messageInfoID, int type, String displayName, String cellRendererClassName,
			AlignmentHint alignmentHint) {
		super(messageInfoID, type, displayName, cellRendererClassName, alignmentHint);
		initAttribute(cellRendererClassName);
	}

	public OELogViewItemWithMD(int messageInfoID, int[] types, String displayName, String cellRendererClassName,
			AlignmentHint alignmentHint) {
		super(messageInfoID, types, displayName, cellRendererClassName, alignmentHint);
		initAttribute(cellRendererClassName);
	}

	public OELogViewItemWithMD(int messageInfoID, int[] types, String displayName, String cellRendererClassName,
			String cellEditorClassName, AlignmentHint alignmentHint, boolean sortOnTick) {
		super(messageInfoID, types, displayName, cellRendererClassName, cellEditorClassName, alignmentHint, sortOnTick);
		initAttribute(cellRendererClassName);
	}

	private void initAttribute(String cellRendererClassName) {
		if (cellRendererClassName == null) {
			return;
		}
		if (cellRendererClassName.endsWith(".IntegerQuoteTableCellRenderer")) {
			setClassType(IntegerAD.class);
		} else if (cellRendererClassName.endsWith(".DoubleQuoteTableCellRenderer")) {
			setClassType(DoubleAD.class);
		} else if (cellRendererClassName.endsWith(".PosNetAverageQuoteTableCellRenderer")) {
			setClassType(NetAverageAD.class);
		}
		setRequestFromServer(getClassType() != null);
	}
}
