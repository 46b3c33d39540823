/*
 * A Swing combo box of IDSource entries that can be selected by ID or name string and read back as
 * an IDSource. The no-argument and boolean constructors fill it from a list loaded once for all
 * instances. The full-name flag is only stored.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.IDSources;

import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class IDSourceComboBox extends JComboBox {

	boolean useFullName = false;

	/**
	 * Loaded once at class initialisation and shared by every instance built by the no-argument or
	 * boolean constructor.
	 */
	static List<IDSource> items = IDSources.getIDSources();
	
	public IDSourceComboBox(ComboBoxModel model) {
		super(model);
	}

	public IDSourceComboBox(Object[] items) {
		super(items);
	}

	public IDSourceComboBox(Vector<?> items) {
		super(items);
	}

	public IDSourceComboBox() {
		super(IDSourceComboBox.items.toArray());
	}
	
	public IDSourceComboBox(boolean useFullName) {
		super(IDSourceComboBox.items.toArray());
		setUseFullName(useFullName);
	}

	public void setUseFullName(boolean useFullName) {
		this.useFullName = useFullName;
	}
	
	public boolean isUseFullName() {
		return this.useFullName;
	}
	
	/**
	 * A null string leaves the selection unchanged. The ID lookup comes first, then the name. When
	 * neither matches, null is passed to setSelectedItem.
	 */
	public void setSelectedIDSources(String idSourceString) {
		if (idSourceString != null) {
			IDSource idSource = IDSources.getIDSourceByID(idSourceString);
			if (idSource == null) {
				idSource = IDSources.getIDSourceByName(idSourceString);
			}
			setSelectedItem(idSource);
		}
	}

	/**
	 * @return IDSource or null
	 */
	public IDSource getSelectedIDSource() {
		Object selectedItem = this.getSelectedItem();
		if (selectedItem != null && selectedItem instanceof IDSource) {
			return (IDSource) selectedItem;
		} else {
			return null;
		}
	}


	/**
	 * Replacing the model drops the current selection. Non-IDSource items make getSelectedIDSource
	 * return null.
	 */
	public void setItems(List<?> items) {
		this.setModel(new DefaultComboBoxModel(items.toArray()));
	}

}
