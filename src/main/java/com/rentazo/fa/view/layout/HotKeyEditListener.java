package com.rentazo.fa.view.layout;

import com.rentazo.fa.data.properties.KeySequence;

public interface HotKeyEditListener {

	/**
	 * Informs the listener that the keySequence has been updated
	 * @param keySequence
	 */
	void keySequenceUpdated(KeySequence keySequence);
	
	
	/**
	 * This is passed in when the hotkey is removed.
	 * @param keySequence
	 */
	void keySequenceRemoved(KeySequence keySequence);
}
