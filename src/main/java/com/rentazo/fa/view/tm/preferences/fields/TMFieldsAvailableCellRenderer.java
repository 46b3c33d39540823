package com.rentazo.fa.view.tm.preferences.fields;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

@SuppressWarnings("serial")
/**
 * List cell renderer for the available user fields. Makes fields that have been inserted Italic Change color based on
 * {@see TMFieldsInsertedCellRenderer.getItemForegroundColor(TMFieldItem)}
 * 
 */
public class TMFieldsAvailableCellRenderer extends TMFieldsInsertedCellRenderer
{
	private final Font disableFont;
	private final Font normalFont;

	public TMFieldsAvailableCellRenderer(Font defaultFont)
	{
		normalFont=defaultFont;
		disableFont=normalFont.deriveFont(Font.ITALIC);
		setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		setText(value == null ? "" : value.toString());
		// The renderer component is reused across rows, so the normal font is reset before the
		// inserted check can switch it to italic.
		label.setFont(normalFont);

		TMFieldItem rowItem=(TMFieldItem) value;

		boolean isInserted=false;
		ListModel<?> listModel = list.getModel();
		// Only TMFieldsListModel tracks insertion; with any other model every row renders as not
		// inserted.
		if (listModel instanceof TMFieldsListModel)
		{
			isInserted = ((TMFieldsListModel) listModel).isFieldItemInserted(rowItem);
		}

		if (isInserted==false) { return label; } // early exit!

		label.setFont(disableFont); // if it is inserted we need to disable the the field
		// Selected rows keep the selection foreground that the superclass set.
		if (!isSelected)
		{
			if(rowItem.isEditable())
			{
				label.setForeground(EDITABLE_COLOR);
			} else {
				label.setForeground(getItemForegroundColor(rowItem));
			}
		}
		return label;
	}
}
