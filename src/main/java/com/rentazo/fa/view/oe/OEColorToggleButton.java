/*
 * A toggle button drawn by ColorToggleUI with narrow margins.
 */
package com.rentazo.fa.view.oe;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JToggleButton;

public class OEColorToggleButton extends JToggleButton {

	private ColorToggleUI toggleUI = new ColorToggleUI(this);
	
	public OEColorToggleButton(String name) {
		super(name);
		this.setUI(toggleUI);
		setMargin(new Insets(2,4,2,4));
	}
	
	/**
	 * Each background change also stores the colour under the selectColor and focusColor client
	 * properties.
	 */
	public void setBackground(Color c) {
		this.putClientProperty("selectColor", c);
		this.putClientProperty("focusColor", c);
		super.setBackground(c);
	}
	
	public void setForeground(Color c) {
		super.setForeground(c);
	}
	
}
