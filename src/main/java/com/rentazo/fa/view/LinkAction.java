/*
 * A ViewAction subclass whose handler ignores every action event.
 */
package com.rentazo.fa.view;

import java.awt.event.ActionEvent;

public class LinkAction extends ViewAction {
	 @Override
	public void actionPerformed(ActionEvent e) {
		// intentionally does nothing
			   }
		}
