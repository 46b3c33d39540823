/*
 * Panel with two calendar pickers side by side for choosing a date range. getDateFrom reads the
 * left picker and getDateTo reads the right picker.
 */
package com.rentazo.fa.view.util;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NCalendarComponent;

import java.util.Date;

import javax.swing.JPanel;

public class SendLogDatePanel extends JPanel {
	protected NCalendarComponent byDateRangeCalender1 = new NCalendarComponent();
	protected NCalendarComponent byDateRangeCalender2 = new NCalendarComponent();
	private CellConstraints cell;

	public SendLogDatePanel() {
		super();
		cell = new CellConstraints();

		// The pickers go in columns 2 and 4, with a 10dlu gap between them and 2dlu margins; the
		// single pref row sits between 2dlu margins.
		FormLayout layout = new FormLayout(//
				"2dlu, left:pref, 10dlu, left:pref, 2dlu", // columns
				"2dlu, pref, 2dlu"); // rows
		JPanel panel = this;
		panel.setLayout(layout);
		panel.add(byDateRangeCalender1, cell.xy(2, 2));
		panel.add(byDateRangeCalender2, cell.xy(4, 2));
	}

	public Date getDateFrom(){
		return byDateRangeCalender1.getSelectedDate();
	}
	
	public Date getDateTo(){
		return byDateRangeCalender2.getSelectedDate();
	}
}
