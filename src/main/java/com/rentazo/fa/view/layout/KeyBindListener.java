/*
 * A document listener that, on every insert, remove or attribute change, reads the whole document
 * text and prints it to standard output. A BadLocationException is printed as a stack trace.
 */
package com.rentazo.fa.view.layout;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class KeyBindListener implements DocumentListener {

	public void changedUpdate(DocumentEvent e) {

		Document doc = e.getDocument();
		// Reading from 0 up to the current length takes the full text after the change, not only
		// the changed span.
		int docLen = doc.getLength();
		String blah;
		try {
			blah = e.getDocument().getText(0, docLen);
			System.out.println(blah);
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}

	}

	public void insertUpdate(DocumentEvent e) {
		Document doc = e.getDocument();
		int docLen = doc.getLength();
		String blah;
		try {
			blah = e.getDocument().getText(0, docLen);
			System.out.println(blah);
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}

	}

	public void removeUpdate(DocumentEvent e) {

		Document doc = e.getDocument();
		int docLen = doc.getLength();
		String blah;
		try {
			blah = e.getDocument().getText(0, docLen);
			System.out.println(blah);
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}

		
	}
}
