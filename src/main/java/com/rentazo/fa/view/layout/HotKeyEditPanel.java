/*
 * Builds a one-row panel for editing a single hot key: a key-binding text field, then Clear, Set
 * and Remove buttons. Clear empties the field. Set and Remove build a KeySequence from the field's
 * current modifiers and key code and report it to the HotKeyEditListener. The panel also listens
 * for property selection, showing the selected properties' key sequence in the field, and
 * setEnabled passes its state to every child component.
 */
package com.rentazo.fa.view.layout;

import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.properties.action.HotKeyPanelListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

public class HotKeyEditPanel extends JPanel implements HotKeyPanelListener {
	private final static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private final static String KEY_NONE = theStringBundle.getString("LM_KeyNone");
	private final static String CLEAR_TEXT = theStringBundle.getString("LM_Clear");
	private final static String SET_HOTKEY_TEXT = theStringBundle.getString("LM_SetHotKey");
	private final static String REMOVE_HOTKEY_TEXT = theStringBundle.getString("LM_RemoveHotKey");
	private final static String KEY_SEQUENCE = theStringBundle.getString("LM_KeySequence");

	private final KeyBindingTextField keyTextField = new KeyBindingTextField();
	private final JButton setButton = new JButton(SET_HOTKEY_TEXT);
	private final JButton removeButton = new JButton(REMOVE_HOTKEY_TEXT);
	private final JButton clearButton = new JButton(CLEAR_TEXT);

	private final HotKeyEditListener listener;

	public HotKeyEditPanel(HotKeyEditListener listener) {
		super();
		// The button handlers read the listener field only when clicked, so assigning it after
		// initComponents still works, provided no button fires during construction.
		initComponents();

		this.listener = listener;
	}

	private void initComponents() {
		keyTextField.setText(KEY_NONE);

		clearButton.addActionListener(
				e -> keyTextField.clearAllKeyEvents()
		);

		setButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only a complete key sequence is reported as an update; any other text leaves the
				// listener untouched unless the field shows the none text.
				if (keyTextField.hasValidKeySequence()) {
					KeySequence tempSequence = new KeySequence(keyTextField.getCurrentModifiers(), keyTextField.getCurrentKeyCode());
					listener.keySequenceUpdated(tempSequence);
				}
				// No valid key sequence and the field shows "none": the hot key is removed.
				else if (keyTextField.getText().equals(KEY_NONE) || keyTextField.getText().equals("None")) {
					// Send null as a KeySequence
					listener.keySequenceRemoved(null);
				}
			}
		});

		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike Set, this skips the hasValidKeySequence check and sends whatever
				// modifiers and key code the field holds.
				KeySequence tempSequence = new KeySequence(keyTextField.getCurrentModifiers(), keyTextField.getCurrentKeyCode());
				listener.keySequenceRemoved(tempSequence);
			}
		});

		// The text field's column grows and fills, Clear comes next, then a 15-pixel gap before
		// Set and Remove, matching the cell order below.
		setLayout(new MigLayout("insets 0", "[grow,fill][]15[][]", "[]"));

		add(keyTextField, "cell 0 0");
		add(clearButton, "cell 1 0");
		add(setButton, "cell 2 0");
		add(removeButton, "cell 3 0");
		
		setBorder(ViewDefaults.getTitleBorder(KEY_SEQUENCE));
		
		// Component name assignments.
		
		nameComponents();
	}
	
	private void nameComponents() {
		keyTextField.setName( "field.key.sequence" );
		setButton.setName( "button.set.hotkey" );
		removeButton.setName( "button.remove.hotkey" );
		clearButton.setName( "button.clear.key.sequence" );
	}

	public void setKeySequence(KeySequence keySequence) {
		keyTextField.setKeySequence(keySequence);
	}

	/**
	 * A null ep, or one without a key sequence, passes null to the field, which clears what it
	 * shows.
	 */
	public void selectionChanged(ExtendedProperties ep, int tableRowIndex, DefaultMutableTreeNode currentNodeSelection) {
		KeySequence keySequence = null;
		if (ep != null) {
			keySequence = ep.getKeySequence();
		}
		setKeySequence(keySequence);
	}

	/**
	 * JPanel.setEnabled does not affect its children, so each control is set explicitly.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		keyTextField.setEnabled(enabled);
		setButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		clearButton.setEnabled(enabled);
	}
}
