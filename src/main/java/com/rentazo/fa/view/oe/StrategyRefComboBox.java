/*
 * An editable, autocompleting combo box of strategy reference strings, filled once at construction
 * from OERefIDsData. It selects all editor text when it gains focus, so typing replaces the
 * current value. Reads return the trimmed text.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class StrategyRefComboBox extends NJComboBox<String>
{
	public StrategyRefComboBox()
	{
		String[] arrayForModel = OERefIDsData.getStrategyRefs();
		setModel(new DefaultComboBoxModel<String>(arrayForModel));
		setName("field.strategy.ref");
		setMinimumSize(new Dimension(60, 16));
		// The prototype value and the six editor columns size the box to about six wide
		// characters.
		setPrototypeDisplayValue("mmmmmm");
		NSwingUtils.setComboBoxEditorColumns(this, 6);
		setEditable(true);
		setAutoCompleteEnabled(true);
		setSelectedStrategyRef("");
		init();
	}

	private void init()
	{
		// select the whole editor text when it gains focus
		JTextField compTF = (JTextField) getEditor().getEditorComponent();
		compTF.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent ev)
			{
				JTextField tf = (JTextField) ev.getComponent();
				// Deferred until after the current focus event has been processed.
				SwingUtilities.invokeLater(() -> tf.selectAll());
			}

			@Override
			public void focusLost(FocusEvent ev)
			{
				// do nothing
			}
		});
	}

	/**
	 * Returns the selected item trimmed, or null when the item is not a String, including when
	 * nothing is selected.
	 */
	public String getSelectedStrategyRef()
	{
		String StrategyRef = null;
		Object item = super.getSelectedItem();
		if (item instanceof String)
		{
			StrategyRef = ((String) item).trim();
		}
		return StrategyRef;
	}

	public void setSelectedStrategyRef(String value)
	{
		super.setSelectedItem(value);
	}
}
