package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for the 'Reason' column.
 */
public class PosReconReasonCellEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	/**
	 * Name of the settings entry, and the key inside it that holds the reasons joined by commas.
	 */
	private final String POS_RECON_REASON_LIST = "PosReconReasonList";
	private final String POS_RECON_LIST = "List";

	protected JTable table = null;
	protected Object value = null;
	protected int row;
	protected int column;

	private final NJComboBox comboBox;
	private static final EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
	/**
	 * Reloaded from settings each time editing starts; addToReasonList() uses it for the duplicate
	 * check and the size limit.
	 */
	private List<String> reasonList = new ArrayList<String>();

	public PosReconReasonCellEditor() {
		comboBox = new NJComboBox<Object>();
		comboBox.setBorder(emptyBorder);
		comboBox.setEditable(true);        
		comboBox.setAutoCompleteEnabled(true);
		((JComponent) comboBox.getEditor().getEditorComponent()).setBorder(null);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The items are rebuilt on each edit, so reasons saved in earlier edits appear.
		comboBox.setFont(table.getFont());

		// Setup the list of items to display
		reasonList = getReasonList();

		// Now set the drop down
		setComboItems();

		// Set the selected item to be the current value
		String reasonValue = getCurrentReason(table, column, row);

		JTextField field = NSwingUtils.getComboBoxEditorTextField(comboBox);
		if (field != null) {
			field.setFont(table.getFont());
		}
		// Set after the items are rebuilt, since setComboItems() selects the blank entry.
		comboBox.setSelectedItem(reasonValue);
		return comboBox;
	}

	@Override
	public Object getCellEditorValue() {
		// Prefers the text typed in the editor, then the selected item; anything else gives null.
		Object obj = comboBox.getEditor().getItem();
		if (obj instanceof String) {
			addToReasonList((String) obj);
			return obj;
		}

		Object inputObj = comboBox.getSelectedItem();
		if (inputObj instanceof String) {
			addToReasonList((String) inputObj);
			return inputObj;
		}
		return null;
	}

	/**
	 * @return List<String> a list of reasons accessible from this user's settings
	 */
	private List<String> getReasonList() {
		List<String> reasonList = new ArrayList<String>();
		DataSource userData = UserData.getMasterUser();
		if (userData != null) {
			SettingsCollection setColl = userData.getSettingsCollection(0);
			SettingsData settingsData = setColl.get(POS_RECON_REASON_LIST);
			if (settingsData != null) {
				String reasons = settingsData.get(POS_RECON_LIST);
				if (reasons != null && !reasons.isEmpty()) {
					// A stored "a,b" gives the reasons a and b, so a reason containing a comma
					// comes back as several reasons.
					reasonList = getList(reasons.split(","));
				}
			}
		}
		return reasonList;
	}

	private List<String> getList(String[] list) {
		List<String> retval = new ArrayList<String>();
		for (String item : list) {
			retval.add(item);
		}
		return retval;
	}

	/**
	 * Add the reason entered to the list of selectable items. Maximum is 10.
	 * 
	 * @param newReason String
	 */
	private void addToReasonList(String newReason) {
		// Only non-empty reasons not already in the list are saved.
		if (newReason != null && !newReason.isEmpty() && !reasonList.contains(newReason)) {
			DataSource userData = UserData.getMasterUser();
			if (userData != null) {
				SettingsCollection setColl = userData.getSettingsCollection(0);
				SettingsData settingsData = setColl.get(POS_RECON_REASON_LIST);
				if (settingsData != null) {
					String reasons = settingsData.get(POS_RECON_LIST);
					// If the entry exists without the key, nothing is saved.
					if (reasons == null) {
						return;
					}
					// Oldest reasons are dropped until 9 remain, so 10 stored reasons plus a new
					// one still gives 10.
					while (reasonList.size() >= 10) {
						// reason list has reached the max number of elements
						reasonList.remove(0);
					}
					// Reason list must now be less than 10
					String list = "";
					for (String reason : reasonList) {
						list += reason + ",";
					}
					list += newReason;
					settingsData.put(POS_RECON_LIST, list);
					userData.saveSetting(settingsData);
				} else {
					// The first reason ever entered creates the settings entry.
					SettingsData posReconReasonList = new SettingsData(0, POS_RECON_REASON_LIST, true);
					posReconReasonList.put(POS_RECON_LIST, newReason);
					userData.saveSetting(posReconReasonList);
				}
			}
		}
	}

	/**
	 * Set the items in the dropdown based on the items in {@link #reasonList}
	 */
	private void setComboItems() {
		// Remove the items from the combo box
		comboBox.removeAllItems();
		if (reasonList != null) {
			for (Object item : reasonList) {
				comboBox.addItem(item);
			}
		}

		// Now insert the empty string at the first position
		comboBox.insertItemAt("", 0);
		// Default to the blank selected
		comboBox.setSelectedIndex(0);
	}

	protected String transformValueToString(Object value) {
		String item = null;

		if (value != null) {
			item = value.toString();
		}
		return item;
	}

	/**
	 * The cell value takes precedence over the combo's selection; a value that is not a String
	 * gives "".
	 */
	private String getCurrentReason(JTable table, int column, int row) {
		Object reasonValueObj = comboBox.getSelectedItem();
		String reasonValueStr = "";
		if (table != null) {
			reasonValueObj = table.getValueAt(row, column);
		}
		if (reasonValueObj instanceof String) {
			reasonValueStr = (String) reasonValueObj;
		}
		return reasonValueStr;
	}
}
