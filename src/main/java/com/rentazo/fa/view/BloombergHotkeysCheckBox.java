/*
 * Check box that switches the global Bloomberg function hot keys on or off, starting from the
 * setting currently held by GlobalHotKeyManager.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class BloombergHotkeysCheckBox extends JCheckBox {
	private static final String USE_BLOOMBERG_HOTKEYS = "Bloomberg Symbology Hotkeys (F8-F11)";

	public BloombergHotkeysCheckBox() {
		super(USE_BLOOMBERG_HOTKEYS);
		setName("checkbox.useBloomergHotkeys");
		setSelected(GlobalHotKeyManager.getUseBloombergFunctionHotKeys());
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				warnIfBloombergKeysAlreadyUsed();
			}
		});
	}

	/**
	 * Stores the new state first, then only when switched on warns about keys already bound
	 * elsewhere, which will be ignored; unchecking never shows the dialog.
	 */
	private void warnIfBloombergKeysAlreadyUsed() {
		GlobalHotKeyManager.setUseBloombergFunctionHotKeys(isSelected());
		if (isSelected()) {
			List<KeySequence> list = GlobalHotKeyManager.getListOfBloombergHotKeysUsed();
			if (!list.isEmpty()) {
				String msg = "The following keys are already used and will be ignored: " + list;
				JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			}
		}
	}

}
