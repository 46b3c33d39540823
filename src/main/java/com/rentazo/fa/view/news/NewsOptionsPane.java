/*
 * Builds a small options panel where the user picks how many news headlines to fetch and an end
 * date. The constructor keeps the incoming count and calendar, then lays out a spinner bounded 1
 * to 1000 and a date button. Pressing the button opens a calendar dialog, and a confirmed date is
 * written into the same calendar object the caller passed in. Callers read the results back
 * through getMaxNumberHeadlines and getStartDate once the user is done.
 */
package com.rentazo.fa.view.news;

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

public class NewsOptionsPane extends JComponent implements ActionListener {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String MAX_NUM_HEADLINES_STRING = theStringBundle.getString("NOP_MaxNum_Headlines");
    private static final String MAX_NUM_HEADLINES1_STRING = theStringBundle.getString("NOP_MaxNum_Headlines1");
    private static final String NUM_HEADLINES_STRING = theStringBundle.getString("NOP_Num_Headlines");
    private static final String END_DATE_STRING = theStringBundle.getString("NOP_EndDate");
    private static final String TODAY_STRING = theStringBundle.getString("NOP_Today");

    private final static int MAX_NUM_HEADLINES = 1000;
    private static Font buttonFont = FontList.getMasterList().getFont("Button");
    private NumberSpinner numOfHeadlinesTF;
    private int inNumHeadlines;
    private GregorianCalendar startDate;
    private JButton startDateButton;
    /**
     * DateFormat instances are not thread-safe, so each thread lazily gets its own default-locale
     * date formatter.
     */
    private static ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        protected DateFormat initialValue() {
            return DateFormat.getDateInstance();
        }
    };

    private Container parent;


    /**
     * startDate keeps a reference to the caller's calendar, so date choices made later change that
     * object rather than a copy.
     */
    public NewsOptionsPane(Container parent, int numHeadlines, GregorianCalendar inCalendar) {
        this.parent = parent;
        this.inNumHeadlines = numHeadlines;
        this.startDate = inCalendar;
        addComponents(numHeadlines, inCalendar);
    }

    public void addComponents(int numHeadlines, GregorianCalendar inCalendar) {

        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());


        // begin headline panel
        JPanel headlinePanel = new JPanel();


        JLabel numHeadlinesLabel = new JLabel(NUM_HEADLINES_STRING);
        numHeadlinesLabel.setFont(buttonFont);

        // The limit is placed between a localized prefix and suffix, so the label shows the number
        // 1000 inside the translated sentence.
        String maxString = MAX_NUM_HEADLINES_STRING + MAX_NUM_HEADLINES + MAX_NUM_HEADLINES1_STRING;
        JLabel maxLabel = new JLabel(maxString);
        maxLabel.setFont(buttonFont);

        numOfHeadlinesTF = new NumberSpinner();
        SpinnerNumberModel model = (SpinnerNumberModel) numOfHeadlinesTF.getModel();
        // Bounds the spinner to 1..1000, so the user cannot step outside that range.
        model.setMaximum(MAX_NUM_HEADLINES);
        model.setMinimum(1);


        numOfHeadlinesTF.setValue(numHeadlines);
        Dimension dim = numOfHeadlinesTF.getPreferredSize();
        // Only the width is forced to 50 px; the spinner keeps the preferred height it reported.
        dim.width = 50;
        numOfHeadlinesTF.setPreferredSize(dim);
        numOfHeadlinesTF.setFont(buttonFont);
        headlinePanel.add(numHeadlinesLabel);
        headlinePanel.add(numOfHeadlinesTF);
        headlinePanel.add(maxLabel);
        // end headline panel

        // begin time panel
        JPanel dateParentPanel = new JPanel(new BorderLayout());
        JPanel datePanel = new JPanel(new BorderLayout());
        JLabel startLabel = new JLabel(END_DATE_STRING);
        startLabel.setFont(buttonFont);
        String dateString = TODAY_STRING;
        // Shows the localized "today" text when the calendar falls on today, and the formatted
        // date otherwise.
        if (NewsListData.isToday(inCalendar) == false)
            dateString = dateFormat.get().format(inCalendar.getTime());
        startDateButton = new JButton(dateString);
        startDateButton.setFont(buttonFont);
        startDateButton.addActionListener(this);
        // The 90 px strut indents the date row from the left edge.
        datePanel.add(Box.createHorizontalStrut(90), BorderLayout.WEST);
        datePanel.add(startLabel, BorderLayout.CENTER);
        datePanel.add(startDateButton, BorderLayout.EAST);
        dateParentPanel.add(datePanel, BorderLayout.WEST);
        // end time panel

        mainPanel.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
        mainPanel.add(headlinePanel, BorderLayout.CENTER);
        mainPanel.add(dateParentPanel, BorderLayout.SOUTH);

        add(mainPanel, BorderLayout.CENTER);

        // add in spaces surrounding the above component
        add(Box.createVerticalStrut(20), BorderLayout.SOUTH);

    }

    /**
     * Invoked when the date button is pressed.
     * Shows a calendar dialog and, if a date was chosen, updates the start date and the button text.
     */
    public void actionPerformed(ActionEvent e) {
        // The dialog is placed from the button's screen position, and its result is read right
        // after setVisible returns.
        Point screenPoint = startDateButton.getLocationOnScreen();
        CalendarDialog calendarDialog = new CalendarDialog(startDateButton, startDate, screenPoint);
        calendarDialog.lockCalendar(new NCalendar(), 1);
        calendarDialog.setVisible(true);
        // The date is applied only when the dialog's button action is 1; any other result leaves
        // startDate and the button text as they were.
        if (calendarDialog.getButtonAction() == 1) {
            Date calDate = calendarDialog.getSelectedDate();
            // This changes the caller's calendar in place, because startDate is the object handed
            // to the constructor.
            startDate.setTime(calDate);
            String dateString = TODAY_STRING;
            // The chosen date is loaded into a fresh calendar so isToday can decide between the
            // "today" text and a formatted date.
            GregorianCalendar tempCal = new NCalendar();
            tempCal.setTime(calDate);
            if (NewsListData.isToday(tempCal) == false)
                dateString = dateFormat.get().format(calDate);
            startDateButton.setText(dateString);
        }
    }

    /**
     * Returns the spinner value, capped at 1000; for example a value of 1500 would come back as
     * 1000. If reading or casting the value throws, the count given to the constructor is returned
     * instead.
     */
    public int getMaxNumberHeadlines() {
        Integer maxNumberHeadlines = inNumHeadlines;

        try {
            maxNumberHeadlines = (Integer) numOfHeadlinesTF.getValue();
            if (maxNumberHeadlines.intValue() > MAX_NUM_HEADLINES)
                maxNumberHeadlines = MAX_NUM_HEADLINES;
        } catch (Exception e) {
        }

        return maxNumberHeadlines;
    }

    /**
     * Returns the same calendar object passed in, as updated by any confirmed dialog choice.
     */
    public GregorianCalendar getStartDate() {
        return startDate;
    }
}
