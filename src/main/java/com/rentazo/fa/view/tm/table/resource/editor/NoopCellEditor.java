/*
 * Wraps a throwaway text field; the overrides refuse both cell selection and editing for every
 * event, so the field is never shown.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * A dummy cell editor that never activates editing.
 */
public class NoopCellEditor extends DefaultCellEditor {
	public NoopCellEditor() {
		super(new JTextField());
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}

	public boolean isCellEditable(EventObject anEvent) {
		return false;
	}
}
