/*
 * Base for error panels that handle their own clicks, expose buttons, and dispose.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

public abstract class ErrorConsole extends JPanel implements ActionListener
{

	public abstract JPanel getButtonPanel();
	
	public abstract void dispose();
	
}
