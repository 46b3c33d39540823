/*
 * Provides the general tab of the news options dialog: a spinner for the maximum number of
 * headlines and a start date that a calendar dialog can change. The constructor stores the initial
 * count and calendar, then addComponents builds the layout. The owning dialog reads the results
 * through getMaxNumberHeadlines and getStartDate.
 */
package com.rentazo.fa.view.newsFX;

import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.CalendarDialog;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

/**
 * The general tab in the News Options Dialog.
 */
public class NewsOptionsPaneFX extends JComponent implements ActionListener
{
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String MAX_NUM_HEADLINES_STRING = theStringBundle.getString("NOP_MaxNum_Headlines");
	private static final String MAX_NUM_HEADLINES1_STRING = theStringBundle.getString("NOP_MaxNum_Headlines1");
	private static final String NUM_HEADLINES_STRING = theStringBundle.getString("NOP_Num_Headlines");
	private static final String END_DATE_STRING = theStringBundle.getString("NOP_EndDate");
	private static final String TODAY_STRING = theStringBundle.getString("NOP_Today");
	/**
	 * Upper bound for the spinner model, the label text and the clamp in getMaxNumberHeadlines.
	 */
	private static final int MAX_NUM_HEADLINES = 10000;
	private static Font buttonFont = FontList.getMasterList().getFont("Button");
	private NumberSpinner numOfHeadlinesTF;
	/**
	 * Kept as the fallback result when the spinner value can't be read as an Integer.
	 */
	private int inNumHeadlines;
	/**
	 * Same object as the caller's calendar, so a date picked in actionPerformed changes the
	 * caller's calendar in place.
	 */
	private GregorianCalendar startDate;
	private JButton startDateButton;
	/**
	 * DateFormat is not thread-safe, so each thread gets its own default-locale date formatter.
	 */
	private static ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {

		@Override
		protected DateFormat initialValue()
		{
			return DateFormat.getDateInstance();
		}
	};
	private Container parent;

	public NewsOptionsPaneFX(Container parent, int numHeadlines, GregorianCalendar inCalendar)
	{
		this.parent = parent;
		inNumHeadlines = numHeadlines;
		startDate = inCalendar;
		addComponents(numHeadlines, inCalendar);
	}

	public void addComponents(int numHeadlines, GregorianCalendar inCalendar)
	{
		setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel headlinePanel = new JPanel();
		JLabel numHeadlinesLabel = new JLabel(NUM_HEADLINES_STRING);
		numHeadlinesLabel.setFont(buttonFont);
		// The limit is placed between two localized fragments, for example prefix + "10000" +
		// suffix.
		String maxString = MAX_NUM_HEADLINES_STRING + MAX_NUM_HEADLINES + MAX_NUM_HEADLINES1_STRING;
		JLabel maxLabel = new JLabel(maxString);
		maxLabel.setFont(buttonFont);
		numOfHeadlinesTF = new NumberSpinner();
		SpinnerNumberModel model = (SpinnerNumberModel) numOfHeadlinesTF.getModel();
		// Valid range is 1 to 10000, and the arrows move the value in steps of 50.
		model.setMaximum(MAX_NUM_HEADLINES);
		model.setMinimum(1);
		model.setStepSize(50);
		numOfHeadlinesTF.setValue(numHeadlines);
		Dimension dim = numOfHeadlinesTF.getPreferredSize();
		// Only the width is fixed at 100; the preferred height is kept.
		dim.width = 100;
		numOfHeadlinesTF.setPreferredSize(dim);
		numOfHeadlinesTF.setFont(buttonFont);
		headlinePanel.add(numHeadlinesLabel);
		headlinePanel.add(numOfHeadlinesTF);
		headlinePanel.add(maxLabel);
		mainPanel.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		mainPanel.add(headlinePanel, BorderLayout.CENTER);
		add(mainPanel, BorderLayout.CENTER);
		add(Box.createVerticalStrut(20), BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Point screenPoint = startDateButton.getLocationOnScreen();
		CalendarDialog calendarDialog = new CalendarDialog(startDateButton, startDate, screenPoint);
		calendarDialog.lockCalendar(new NCalendar(), 1);
		calendarDialog.setVisible(true);
		// Only a result of 1 applies the chosen date. Any other result leaves startDate and the
		// button text unchanged.
		if (calendarDialog.getButtonAction() == 1)
		{
			Date calDate = calendarDialog.getSelectedDate();
			startDate.setTime(calDate);
			// The button shows the localized today text when the picked date is today, and the
			// formatted date otherwise.
			String dateString = TODAY_STRING;
			GregorianCalendar tempCal = new NCalendar();
			tempCal.setTime(calDate);
			if (!NewsListData.isToday(tempCal))
			{
				dateString = dateFormat.get().format(calDate);
			}
			startDateButton.setText(dateString);
		}
	}

	public int getMaxNumberHeadlines()
	{
		Integer maxNumberHeadlines = inNumHeadlines;
		// If the value is not an Integer the cast throws and the constructor's count is returned;
		// for example, with 12000 read it is clamped to 10000.
		try
		{
			maxNumberHeadlines = (Integer) numOfHeadlinesTF.getValue();
			if (maxNumberHeadlines > MAX_NUM_HEADLINES)
			{
				maxNumberHeadlines = MAX_NUM_HEADLINES;
			}
		}
		catch (Exception e)
		{
			// Do nothing, input wasn't a number so just return what you were
			// given.
		}
		return maxNumberHeadlines;
	}

	public GregorianCalendar getStartDate()
	{
		return startDate;
	}
}
