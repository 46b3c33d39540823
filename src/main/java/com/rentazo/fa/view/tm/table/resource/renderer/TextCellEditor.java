/*
 * Edits cells with a plain JTextField through DefaultCellEditor.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class TextCellEditor extends DefaultCellEditor {

	public TextCellEditor() {
		super(new JTextField());
	}
}
