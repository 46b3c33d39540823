/*
 * Base for every hotkey properties type: it holds the key sequence, the name and the consume-key
 * flag, while subclasses supply type code, display text, node class, saving and key handling.
 */
package com.rentazo.fa.data.properties;

import java.awt.event.KeyEvent;
import java.io.Serializable;

public abstract class ExtendedProperties implements Serializable {
	/** the key sequence to map */
	private KeySequence keySequence;

	/** the key name */
	private String propertyName = "N/A";

	/**
	 * Defaults to true; ClickTradingProperties sets it to false in each constructor.
	 */
	private boolean consumeKey = true;

	/**
	 * Dispatches to the instance's own saveProperties; a null argument throws.
	 */
	public static void saveProperties(ExtendedProperties extProps) {
		extProps.saveProperties();
	}

	/**
	 * Constructor
	 */
	protected ExtendedProperties() {
		// do nothing
	}

	public KeySequence getKeySequence() {
		return keySequence;
	}

	public void setKeySequence(KeySequence sequence) {
		keySequence = sequence;
	}

	/**
	 * A null sequence is what the save paths treat as unbound: they unregister the name and delete
	 * its stored record.
	 */
	public void clearKeySequence() {
		keySequence = null;
	}

	public String getPropertyKey() {
		return propertyName;
	}

	public void setPropertyKey(String name) {
		propertyName = name;
	}

	public boolean getConsumeKey() {
		return consumeKey;
	}

	public void setConsumeKey(boolean key) {
		consumeKey = key;
	}

	public abstract String getNodeClassString();

	public abstract String getTypeDescription();

	public abstract int getSettingsDataType();

	public abstract boolean saveProperties();

	public abstract void doHotKeyAction(KeyEvent e);
}
