/*
 * Puts a DOBDebug panel in a 450×300 window at (100, 100) that is disposed on close; launchFrame
 * builds and shows it.
 */
package com.rentazo.fa.view.oe.mls.dob;

import javax.swing.JFrame;

public class DOBDebugFrame extends JFrame{
	public DOBDebugFrame(DOBDebug panel){
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		this.setContentPane(panel);
	}
	public static void launchFrame(DOBDebug panel){
		DOBDebugFrame frame = new DOBDebugFrame(panel);
		frame.setVisible(true);
	}

}
