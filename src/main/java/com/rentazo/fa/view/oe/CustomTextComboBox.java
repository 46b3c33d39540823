/*
 * Builds an editable, auto-completing combo whose choices are an empty entry followed by the
 * distinct non-null custom texts of the sub accounts, taken from the text slot the caller asks
 * for. The constructor loads the sub-account list through a preferences panel, turns it into the
 * list of texts and installs that list as the model. It then sets the editor width and the
 * prototype value.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.preferences.OESubAccountPrefsPanel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * Editable combo offering the custom texts of the sub accounts.
 */
public class CustomTextComboBox extends NJComboBox<String> {

	public CustomTextComboBox(ModifyCustomTextAction.CustomTextNumber customTextNumber) {
		OESubAccountPrefsPanel prefs = new OESubAccountPrefsPanel();
		List<SubAccount> subAccountList = prefs.getSubAccountList();
		List<String> customTextList = createCustomTextList(subAccountList, customTextNumber);
		String[] customTextArray = customTextList.toArray(new String[customTextList.size()]);
		setModel(new DefaultComboBoxModel<>(customTextArray));
		setName("custom.text.combo");
		setEditable(true);
		setMinimumSize(new Dimension(60, 16));
		setPrototypeDisplayValue("mmmmmm");
		NSwingUtils.setComboBoxEditorColumns(this, 6);
		setAutoCompleteEnabled(true);
	}

	@Override
	public void addNotify() {
		// Calls super first because that makes the component displayable, which requestFocus needs
		// in order to take effect when the combo is shown.
		super.addNotify();
		requestFocus();
	}

	private static List<String> createCustomTextList(List<SubAccount> subAccountList,
			ModifyCustomTextAction.CustomTextNumber customTextNumber) {
		ArrayList<String> retval = new ArrayList<>(subAccountList.size());

		// The leading empty string lets the user pick a blank text, and the contains check below
		// also keeps an account's own empty text from being listed twice.
		retval.add("");

		for (SubAccount acct : subAccountList) {

			String text = null;

			switch (customTextNumber) {
			case CTN_1:
				text = acct.getCustomText1();
				break;
			case CTN_2:
				text = acct.getCustomText2();
				break;
			// Every value other than CTN_1 and CTN_2 reads custom text 3.
			default:
				text = acct.getCustomText3();
				break;
			}

			// Skips nulls and repeats, so accounts with texts "A", null, "A", "B" give the list
			// "", "A", "B" in first-seen order.
			if (text != null) {
				if (!retval.contains(text)) {
					retval.add(text);
				}
			}
		}

		return retval;
	}
}
