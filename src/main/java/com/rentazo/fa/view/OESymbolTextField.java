/*
 * Forwards each of its constructors to the matching SymbolTextField constructor and adds nothing
 * else.
 */
package com.rentazo.fa.view;

import java.awt.Container;

public class OESymbolTextField extends SymbolTextField {

	public OESymbolTextField() {
	}

	public OESymbolTextField(Container parent, int numOfChar) {
		super(parent, numOfChar);
	}

	public OESymbolTextField(int numOfChar) {
		super(numOfChar);
	}
}
