/*
 * A ref-ID preferences panel built on OERefIDsPrefsPanel, with the defaults it reads stored before
 * init() runs and the dialog font then applied. Its overrides supply the search tag, load the two
 * edit check boxes, lay them out and save the list along with both flags.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.preferences.PreferenceSearchTags;

import javax.swing.JPanel;

public class OERefIDsPrefsGeneralPanel extends OERefIDsPrefsPanel {
	OrderEntryDefaults defaults = null;

	public OERefIDsPrefsGeneralPanel(OrderEntryDefaults useTheseDefaults) {
		this.defaults = useTheseDefaults;
		init();
		View.changeFontStatic(this, LAFSettings.getDialogFont());
	}

	@Override
	protected void addCustomSearchTags(PreferenceSearchTags preferenceSearchTags) {
		preferenceSearchTags.addSearchTagsFromLabel("refid");
	}

	@Override
	protected void loadCurrentSettings() {
		super.loadCurrentSettings();
		boolean boolValue;
		boolValue = defaults.getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
		// Each box's selection comes from OERefIDsData; the value read into boolValue just above
		// is not used.
		refIDEditableCB.setSelected(OERefIDsData.isEditableCB());
		boolValue = defaults.getBooleanProperty(null, "oe.key.refrence.id.allow.edit", false);
		refIDEditableOnConfirmCB.setSelected(OERefIDsData.isEditableOnConfirm());
	}

	@Override
	protected JPanel createCheckBoxPanel() {
		JPanel mainPanel;
		// A 20px spacer row, then one default row for each box; the "1,2" and "1,3" constraints
		// place them at column 1, rows 2 and 3.
		mainPanel = new JPanel(new FormLayout("left:default:grow", "20px, default, default"));
		mainPanel.add(refIDEditableCB, "1,2");
		mainPanel.add(refIDEditableOnConfirmCB, "1,3");
		return mainPanel;
	}

	@Override
	public void saveSettings(OrderEntryDefaults defaults) {
		// Copies the list model's strings in display order into an array before handing them to
		// OERefIDsData.
		OERefIDListModel listModel = (OERefIDListModel) refIDsList.getModel();
		int numRefIDs = listModel.getSize();
		String refIDStrings[] = new String[numRefIDs];
		for (int i = 0; i < numRefIDs; i++) {
			refIDStrings[i] = listModel.getString(i);
		}
		OERefIDsData.saveRefIDs(refIDStrings);
		// Writes to the defaults passed in, not the field, as the text "true" or "false" under the
		// same keys loadCurrentSettings reads.
		defaults.setProperty(null, "oe.key.refrence.id.allow.edit", Boolean.toString(refIDEditableOnConfirmCB.isSelected()));
		defaults.setProperty(null, "oe.key.refrence.id.allow.edit.cb", Boolean.toString(refIDEditableCB.isSelected()));
		saveReferenceID(defaults, listModel.getDefaultID());
	}
}
