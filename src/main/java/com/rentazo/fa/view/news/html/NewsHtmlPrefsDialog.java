/*
 * Edits a NewsHtmlPrefs instance in a dialog with two tabs: a general tab for headline count, end
 * date and view style, and a font tab. The constructor builds the panels, packs, positions and
 * shows the dialog, so callers read isOkButtonClicked only after it closes. On OK the inner panel
 * writes its values into the same prefs object and the chosen font is copied in. Cancel disposes
 * without touching prefs. The inner panel edits a clone of the prefs calendar, so date picks stay
 * local until OK.
 */
package com.rentazo.fa.view.news.html;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.CalendarDialog;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;

public class NewsHtmlPrefsDialog extends NDialog {

	/**
	 * Shared by all instances; the string constants below are looked up once, when the class
	 * loads.
	 */
	protected static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String NEWS_PREFS_TITLE = theStringBundle.getString("NOD_Title");
	private static final String GENERAL_TAB = theStringBundle.getString("NOD_Genereal_Tab");
	private static final String FONT_STRING = theStringBundle.getString("CFont_Font");
	private static final String NUM_HEADLINES_STRING = theStringBundle.getString("NOP_Num_Headlines");
	private static final String END_DATE_STRING = theStringBundle.getString("NOP_EndDate");
	private static final String TODAY_STRING = theStringBundle.getString("NOP_Today");

	/**
	 * One bound used three ways: as the spinner model's maximum, in the "(max 1000)" label and as
	 * the clamp in getMaxNumberHeadlines.
	 */
	private static final int MAX_NUM_HEADLINES = 1000;

	private GeneralNewsPrefsPanel generalNewsPrefPanel;
	private NFontPane fontOptionsPane;
	/**
	 * Only the OK handler sets this true, so closing the dialog any other way leaves it false.
	 */
	private boolean okButtonClicked = false;
	/**
	 * The caller's own object; OK mutates it in place rather than returning a new one.
	 */
	private NewsHtmlPrefs prefs;

	public NewsHtmlPrefsDialog(Container parent, boolean modal, NewsHtmlPrefs prefs) {
		super(parent, NEWS_PREFS_TITLE, modal);

		this.prefs = prefs;

		setResizable(false);
		// Panels must exist before pack so the dialog sizes to them, and setDefaultLocation
		// follows pack so the final size is known when placing it.
		setupPanels();
		pack();

		setDefaultLocation(parent);
		setVisible(true);
	}

	protected void setupPanels() {
		// The panel reads prefs in its constructor, so prefs must be non-null here.
		generalNewsPrefPanel = new GeneralNewsPrefsPanel(prefs);
		fontOptionsPane = new NFontPane(prefs.getCurrentFont());

		JPanel buttonPanel = initButtonsPanel();

		NTabbedPane tabbedPane = new NTabbedPane();
		tabbedPane.add(GENERAL_TAB, generalNewsPrefPanel);
		tabbedPane.add(FONT_STRING, fontOptionsPane);

		JPanel insetsPanel = new JPanel(new BorderLayout());
		insetsPanel.add(tabbedPane, BorderLayout.CENTER);
		insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(insetsPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Applied after every component is added so the dialog font reaches all of them.
		View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
	}

	protected JPanel initButtonsPanel() {
		JButton okButton = new JButton(OrderEntryStrings.OK_STRING);
		JButton cancelButton = new JButton(OrderEntryStrings.CANCEL_STRING);

		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);

		okButton.setName("button.ok");
		cancelButton.setName("button.cancel");

		JPanel buttonPanel = createButtonPanelNew(buttonList, true, 2);

		installKeyboardActions(okButton, cancelButton);

		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed();
			}
		});

		return buttonPanel;
	}

	/**
	 * Save all the values on 'Ok'
	 */
	private void okButtonActionPerformed() {
		// Set before saving, so the flag reads true even if saving throws.
		okButtonClicked = true;
		// Headline count, date and view style come from the general panel; the font is taken
		// separately from the font pane.
		generalNewsPrefPanel.saveValuesTo(prefs);
		prefs.setCurrentFont(fontOptionsPane.getSelectedFont());
		dispose();
	}

	private void cancelButtonActionPerformed() {
		okButtonClicked = false;
		dispose();
	}

	public boolean isOkButtonClicked() {
		return okButtonClicked;
	}

	public class GeneralNewsPrefsPanel extends JPanel implements ActionListener {
		/**
		 * Fallback kept for getMaxNumberHeadlines when the spinner value cannot be read as an
		 * Integer.
		 */
		private int origNumHeadlines;
		private NumberSpinner numOfHeadlinesSpinner;
		/**
		 * Working copy edited by the date picker; saveValuesTo hands this instance to prefs.
		 */
		private GregorianCalendar dateCalendar;
		private JButton dateButton;
		/**
		 * Default style and default locale, used both for the initial label and after each pick.
		 */
		private DateFormat dateFormat = DateFormat.getDateInstance();
		private JRadioButton viewStyleTabsRadio = new JRadioButton(NewsHtmlViewStyle.TABS.getDisplayName());
		private JRadioButton viewStyleSplitWindowRadio = new JRadioButton(NewsHtmlViewStyle.SPLIT_WINDOW.getDisplayName());

		public GeneralNewsPrefsPanel(NewsHtmlPrefs prefs) {
			addComponents();
			// Components must be built first because loadValuesFrom writes into the spinner,
			// button and radios.
			loadValuesFrom(prefs);
		}

		public void addComponents() {
			CellConstraints cell = new CellConstraints();

			// headlines panel
			JPanel headlinePanel = new JPanel(new FormLayout("5dlu, default, 8dlu, default, 4dlu, default, 5dlu:grow", "default"));
			JLabel numHeadlinesLabel = new JLabel(NUM_HEADLINES_STRING);
			JLabel maxLabel = new JLabel("(max " + MAX_NUM_HEADLINES + ")");
			numOfHeadlinesSpinner = new NumberSpinner();
			SpinnerNumberModel model = (SpinnerNumberModel) numOfHeadlinesSpinner.getModel();
			model.setMaximum(MAX_NUM_HEADLINES);
			// Together with the maximum this gives the spinner a range of 1 to 1000.
			model.setMinimum(1);
			NSwingUtils.setSpinnerEditorColumns(numOfHeadlinesSpinner, 4);
			headlinePanel.add(numHeadlinesLabel, cell.xy(2, 1));
			headlinePanel.add(numOfHeadlinesSpinner, cell.xy(4, 1));
			headlinePanel.add(maxLabel, cell.xy(6, 1));

			// date panel
			JPanel datePanel = new JPanel(new FormLayout("5dlu, default, 8dlu, [50dlu,default], 5dlu:grow", "default"));
			JLabel dateLabel = new JLabel(END_DATE_STRING);
			dateButton = new JButton(TODAY_STRING);
			dateButton.addActionListener(this);
			datePanel.add(dateLabel, cell.xy(2, 1));
			datePanel.add(dateButton, cell.xy(4, 1));

			// view style panel
			ButtonGroup group = new ButtonGroup();
			// The group keeps the two radios mutually exclusive; loadValuesFrom still sets both
			// explicitly.
			group.add(viewStyleTabsRadio);
			group.add(viewStyleSplitWindowRadio);

			JLabel viewStyleLabel = new JLabel("Display Style for Headlines List and Story Details");
			JPanel viewStylePanel = new JPanel(new FormLayout("5dlu, 10dlu, left:default:grow, 5dlu", "default, 5dlu, default, default"));
			viewStylePanel.add(viewStyleLabel, cell.xyw(2, 1, 2));
			viewStylePanel.add(viewStyleTabsRadio, cell.xy(3, 3));
			viewStylePanel.add(viewStyleSplitWindowRadio, cell.xy(3, 4));

			// main panel
			JPanel mainPanel = new JPanel(new FormLayout("10dlu, fill:default:grow, 10dlu", "10dlu, default, 10dlu, default, 10dlu, default, 10dlu:grow"));
			mainPanel.add(headlinePanel, cell.xy(2, 2));
			mainPanel.add(datePanel, cell.xy(2, 4));
			mainPanel.add(viewStylePanel, cell.xy(2, 6));
			mainPanel.setBorder(ViewDefaults.getTitleBorder("News Preferences"));

			// general form
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.CENTER);
			setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
		}

		private void loadValuesFrom(NewsHtmlPrefs prefs) {
			origNumHeadlines = prefs.getMaxNumberHeadlines();
			numOfHeadlinesSpinner.setValue(origNumHeadlines);

			GregorianCalendar origCalendar = prefs.getNewsDateCalendar();
			// Cloned so picking a date does not alter the prefs calendar before OK.
			GregorianCalendar copyCalendar = (GregorianCalendar) origCalendar.clone();
			dateCalendar = copyCalendar;

			String dateString = TODAY_STRING;
			// The button shows the Today text for today's date and the formatted date otherwise,
			// e.g. a calendar set to yesterday shows that date in the default style.
			if (!NewsListData.isToday(dateCalendar)) {
				dateString = dateFormat.format(dateCalendar.getTime());
			}
			dateButton.setText(dateString);

			NewsHtmlViewStyle viewStyle = prefs.getViewStyle();
			// Any value other than SPLIT_WINDOW, including null, selects the tabs radio.
			if (viewStyle == NewsHtmlViewStyle.SPLIT_WINDOW) {
				viewStyleSplitWindowRadio.setSelected(true);
				viewStyleTabsRadio.setSelected(false);
			} else {
				viewStyleTabsRadio.setSelected(true);
				viewStyleSplitWindowRadio.setSelected(false);
			}
		}

		public void saveValuesTo(NewsHtmlPrefs prefs) {
			prefs.setMaxNumberHeadlines(getMaxNumberHeadlines());
			prefs.setNewsDateCalendar(getDate());
			prefs.setViewStyle(getViewStyle());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Screen position of the button, passed so the calendar dialog opens near it.
			Point screenPoint = dateButton.getLocationOnScreen();

			// initial calendar
			CalendarDialog calendarDialog = new CalendarDialog(dateButton, dateCalendar, screenPoint);

			// blocked calendar
			calendarDialog.lockCalendar(new NCalendar(), 1);

			calendarDialog.setVisible(true);

			// The pick is applied only when getButtonAction returns 1; any other result leaves the
			// calendar and the label unchanged.
			if (calendarDialog.getButtonAction() == 1) {
				Date calDate = calendarDialog.getSelectedDate();
				// Updates the working copy in place, so the reference stays the same and a later
				// save still passes this object.
				dateCalendar.setTime(calDate);

				String dateString = TODAY_STRING;
				// A fresh calendar is built from the picked date for the isToday check, matching
				// the label logic in loadValuesFrom.
				GregorianCalendar tempCal = new NCalendar();
				tempCal.setTime(calDate);
				if (!NewsListData.isToday(tempCal)) {
					dateString = dateFormat.format(calDate);
				}
				dateButton.setText(dateString);
			}
		}

		/**
		 * Returns the working copy itself, not a copy, so after saving, prefs and this panel share
		 * one calendar.
		 */
		private GregorianCalendar getDate() {
			return dateCalendar;
		}

		private int getMaxNumberHeadlines() {
			// Starts at the loaded value so that if the cast below fails, the original count is
			// kept.
			Integer maxNumberHeadlines = origNumHeadlines;
			try {
				maxNumberHeadlines = (Integer) numOfHeadlinesSpinner.getValue();
				// Caps values above the maximum, e.g. 1500 becomes 1000; values below 1 are not
				// raised here.
				if (maxNumberHeadlines > MAX_NUM_HEADLINES) {
					maxNumberHeadlines = MAX_NUM_HEADLINES;
				}
			} catch (Exception e) {
				// ignore
			}

			return maxNumberHeadlines;
		}

		private NewsHtmlViewStyle getViewStyle() {
			// Split window only when its radio is selected; otherwise tabs, which also covers
			// neither being selected.
			if (viewStyleSplitWindowRadio.isSelected()) {
				return NewsHtmlViewStyle.SPLIT_WINDOW;
			} else {
				return NewsHtmlViewStyle.TABS;
			}
		}

	}
}
