/*
 * Binds a check box to a NavToolTipSetting.BoolParameter: the box starts from the parameter's
 * value, and an anonymous listener writes the selected state back after each user action. Through
 * its own actionPerformed, the box can also be registered on another check box and then enables or
 * disables itself to follow that box.
 */
package com.rentazo.fa.view.preferences;

import com.rentazo.fa.view.NavToolTipSetting;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NavCheckBox extends JCheckBox implements ChangeListener, ActionListener
{
	NavToolTipSetting.BoolParameter value;

	public NavCheckBox(String s, NavToolTipSetting.BoolParameter bp)
	{
		super(s);
		value = bp;
		setSelected(value.getBool());
		NSwingUtils.setMargin(this, new Insets(2, 2, 2, 2));
		// This anonymous listener is separate from the class's own actionPerformed, which is not
		// added to this box here.
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				value.setBool(isSelected());
			}
		});
	}

	// ChangeListener interface
	public void stateChanged(ChangeEvent e)
	{
	}

	// ActionListener interface
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		// Only a JCheckBox source changes enablement. For example, unchecking the source box
		// disables this one, and checking it enables this one again.
		if (src instanceof JCheckBox)
		{
			setEnabled(((JCheckBox) src).isSelected());
		}
	}
}
