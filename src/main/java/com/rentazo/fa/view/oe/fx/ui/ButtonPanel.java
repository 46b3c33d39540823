/*
 * Builds a right-aligned row of buttons from command names or from actions, and keeps each button
 * in a map so it can be looked up by that name.
 */
package com.rentazo.fa.view.oe.fx.ui;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Convenience class used to create a panel of buttons with equal margins from
 * the list of button names
 * 
 * 
 */
public class ButtonPanel extends JPanel {

	Map<String, JButton> btns = new HashMap<String, JButton>();

	public ButtonPanel(ActionListener listener, String[] commands) {
		this(listener, commands, null);
	}

	public ButtonPanel(AbstractAction[] actions, int[] mnemonics) {
		setLayout(new FlowLayout(FlowLayout.RIGHT));
		int i = 0;
		for (AbstractAction a : actions) {
			JButton btn = new JButton(a);
			if (mnemonics != null)
				btn.setMnemonic(mnemonics[i]);
			add(btn);
			// The map key is the action's "Name" value, which is the string Action.NAME stands
			// for.
			btns.put(a.getValue("Name").toString(), btn);
			i++;
		}
	}

	public ButtonPanel(ActionListener listener, String[] commands, int[] mnemonics) {
		setLayout(new FlowLayout(FlowLayout.RIGHT));
		int i = 0;
		for (String s : commands) {
			JButton btn = new JButton(s);
			// Each button gets the component name "button." plus its command, so "OK" becomes
			// "button.OK".
			btn.setName("button." + s);
			btn.addActionListener(listener);
			if (mnemonics != null)
				btn.setMnemonic(mnemonics[i]);
			add(btn);
			// A repeated command still adds a second button, but the map keeps only the later one.
			btns.put(s, btn);
			i++;
		}
	}

	public JButton getButton(String name) {
		return btns.get(name);
	}

	public Collection<JButton> getButtons() {
		// The values come from a HashMap, so their order need not match the on-screen order.
		return btns.values();
	}
}
