/*
 * Builds one Swing input control for a single destination extra-info entry, chosen from the
 * entry's type and option list, together with its label. The constructor runs doInitNow, which
 * reads the Settings holder, creates the label, picks a combo box, checkbox, numeric, text, time
 * or image component, seeds it from a flex property value or the entry's default, and attaches a
 * listener when the entry is required. getValue and toDisplayString read the component back as
 * strings, while setValue and setDateTimeValue push values in. allowEnableSendButton reports
 * whether a required field is filled. After dispose clears the references, the public accessors
 * log the misuse through checkDisposed.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.FlexPropertyData;
import com.rentazo.fa.data.algoGenetics.documents.AGFloatDocument;
import com.rentazo.fa.data.algoGenetics.documents.AGIntegerDocument;
import com.rentazo.fa.data.oe.AlgoGeneticsExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.view.AlgoParamTimeButton;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.PriceOffsetConfigure;
import com.rentazo.fa.view.TimeButton;
import com.rentazo.fa.view.TimeOffsetConfigure;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.algoGenetics.FlexTimePanel;
import com.rentazo.fa.view.common.ui.DecimalFormatAllowUnspecified;
import com.rentazo.fa.view.common.ui.DecimalFormatBounded;
import com.rentazo.fa.view.common.ui.IntegerField;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.common.ui.NTimeSpinner;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.border.DropShadowBorder;

public class OEDestinationExtraInfoEntryPanel
{
	/**
	 * Shared by all panels. When the defaults supply no icon, required labels fall back to a
	 * leading asterisk in their text.
	 */
	public static Icon requiredImageIcon = ViewDefaults.getRedAstrisk();
	private static final String IMAGE_DIRECTORY = "images";
	private static final String REQUIRED_STRING = "*";
	/**
	 * Upper bounds in pixels for images shown by the graphic entry type. Larger images are scaled
	 * down with their aspect ratio kept.
	 */
	private static final int MAX_GRAPHIC_DISPLAY_WIDTH = 416;
	private static final int MAX_GRAPHIC_DISPLAY_HEIGHT = 64;
	/**
	 * Used for non-genetics time entries when reading values: timeFormat for the hour-minute type
	 * and timeFormatHHMMSS for the type that shows seconds.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"); // 24 hour format
	private final SimpleDateFormat timeFormatHHMMSS = new SimpleDateFormat("HH:mm:ss");
	/**
	 * On each init these genetics formatters get the default time zone applied again. They replace
	 * the two above when the entry is an AlgoGeneticsExtraInfoEntry.
	 */
	private final SimpleDateFormat agTimeFormat = new SimpleDateFormat("HH:mm"); // 24hr clock
	private final SimpleDateFormat agTimeFormatHHMMSS = new SimpleDateFormat("HH:mm:ss");

	/**
	 * The text-entry component, when there is one. The required listener attaches here and
	 * allowEnableSendButton checks its text. It stays null for combo, checkbox, time, image and
	 * price offset components.
	 */
	private JTextField actionField = null;
	/**
	 * Whichever control doInitNow built; every read and write path dispatches on its runtime
	 * class. It stays null when the image could not be loaded or the type matches no case.
	 */
	private JComponent selectedComponent = null;
	private JLabel label = null;
	private JCheckBox checkBox = null;
	private JComboBox comboBox = null;
	private NumberField numberField = null;
	private PriceOffsetConfigure priceField = null;
	private IntegerField integerField = null;
	private JTextField textField = null;
	private AlgoParamTimeButton timeField = null;
	private NTimeSpinner timeSpinner = null;
	private JLabel graphicField = null;

	/**
	 * Created only for required entries. dispose removes it from the same components it was added
	 * to.
	 */
	private RequiredListener requiredListener = null;

	private Settings settings = null;
	/**
	 * Set by dispose. Because of compareAndSet, only the first dispose call tears the panel down,
	 * even when dispose is called again.
	 */
	private AtomicBoolean disposed = new AtomicBoolean(false);

	/**
	 * Mutable configuration that the caller fills in before building the panel. doInitNow needs at
	 * least a non-null entry, because it reads the entry's type and title without checks.
	 */
	public static class Settings
	{
		OKButtonNotifier okButtonNotifier = null;
		SymbolData symbolData = null;
		OEDestinationExtraInfoEntry entry = null;
		FlexPropertyData flexPropertyData = null;
		boolean useNTimeSpinner = false;
		boolean usePriceOffsetField = false;
		/**
		 * The lowest bit is set on this value before it is handed to PriceOffsetConfigure for the
		 * type 7 price offset field.
		 */
		int priceOffsetOtherMask = 0;

		public OKButtonNotifier getOkButtonNotifier()
		{
			return okButtonNotifier;
		}

		public void setOkButtonNotifier(OKButtonNotifier okButtonNotifier)
		{
			this.okButtonNotifier = okButtonNotifier;
		}

		public SymbolData getSymbolData()
		{
			return symbolData;
		}

		public void setSymbolData(SymbolData symbolData)
		{
			this.symbolData = symbolData;
		}

		public OEDestinationExtraInfoEntry getEntry()
		{
			return entry;
		}

		public void setEntry(OEDestinationExtraInfoEntry entry)
		{
			this.entry = entry;
		}

		public FlexPropertyData getFlexPropertyData()
		{
			return flexPropertyData;
		}

		public void setFlexPropertyData(FlexPropertyData flexPropertyData)
		{
			this.flexPropertyData = flexPropertyData;
		}

		public boolean isUseNTimeSpinner()
		{
			return useNTimeSpinner;
		}

		public void setUseNTimeSpinner(boolean useNTimeSpinner)
		{
			this.useNTimeSpinner = useNTimeSpinner;
		}

		public boolean isUsePriceOffsetField()
		{
			return usePriceOffsetField;
		}

		public void setUsePriceOffsetField(boolean usePriceOffsetField)
		{
			this.usePriceOffsetField = usePriceOffsetField;
		}

		public int getPriceOffsetOtherMask()
		{
			return priceOffsetOtherMask;
		}

		public void setPriceOffsetOtherMask(int priceOffsetOtherMask)
		{
			this.priceOffsetOtherMask = priceOffsetOtherMask;
		}
	}

	/**
	 * Builds the components at once, so every Settings value has to be set before this call. Later
	 * changes to Settings do not alter the components already built.
	 */
	public OEDestinationExtraInfoEntryPanel(Settings settings)
	{
		this.settings = settings;
		init();
	}

	/**
	 * Listeners are removed before the references are cleared, because afterwards the components
	 * could no longer be reached to detach them. Clearing settings makes getType, getEntryInfo and
	 * isRequired fall back to 0, null and false.
	 */
	public void dispose()
	{
		if (disposed.compareAndSet(false, true))
		{
			if (requiredListener != null)
			{
				if (actionField != null)
				{
					actionField.removeKeyListener(requiredListener);
				}
				if (timeSpinner != null)
				{
					timeSpinner.getSpinner().removeChangeListener(requiredListener);
					timeSpinner.getTextField().removeKeyListener(requiredListener);
				}
			}
			selectedComponent = null;
			actionField = null;
			label = null;
			checkBox = null;
			comboBox = null;
			numberField = null;
			priceField = null;
			integerField = null;
			textField = null;
			timeField = null;
			timeSpinner = null;
			graphicField = null;

			settings = null;
		}
	}

	public void init()
	{
		doInitNow();
	}

	/**
	 * When a flex property value is present, it replaces the entry's default as the seed. For time
	 * types it is read as a FlexTimePanel description rather than a literal value.
	 */
	protected void doInitNow()
	{
		OEDestinationExtraInfoEntry entry = settings.getEntry();
		int entryType = entry.getType();
		FlexPropertyData flexPropertyData = settings.getFlexPropertyData();
		SymbolData symbolData = settings.getSymbolData();
		boolean showSeconds = false;
		boolean isNow = false;
		
		String title = entry.getTitle();
		// Applied again here so the genetics formatters follow the default zone in effect when
		// this panel is built.
		agTimeFormat.setTimeZone(TimeZone.getDefault());
		agTimeFormatHHMMSS.setTimeZone(TimeZone.getDefault());

		label = new JLabel(title.trim());
		// isRequired reads settings, so this relies on the constructor having stored them first.
		if (isRequired()) {
			if (requiredImageIcon != null) {
				label.setIcon(requiredImageIcon);
			}
			else {
				// just append to label text if no icon is found
				String reqLabel = REQUIRED_STRING + label.getText();
				label.setText(reqLabel);
			}

			label.setIconTextGap(2);
			label.setHorizontalTextPosition(SwingConstants.TRAILING);
			label.setHorizontalAlignment(SwingConstants.TRAILING);
		}

		String[] options = entry.getOptions();
		// Type 8 is routed here even when the entry carries options, so a boolean entry gets a
		// checkbox rather than a combo.
		if ((options == null) || (options.length == 0) || (entryType == 8)) {
			String defaultValue = entry.getDefaultValue();
			if (flexPropertyData != null) {
				defaultValue = flexPropertyData.getData().toString();
			}
			switch (entryType) {
			// Titles that mention percent get a whole-number field bounded to 0 through 100. Any
			// other integer entry uses a format that allows an unspecified value.
			case 1:
				// numeric
				if ((entry.getTitle().contains("%")) || (entry.getTitle().contains("Percent"))
						|| (entry.getTitle().contains("percent"))) {
					integerField = new IntegerField(new DecimalFormatBounded("#"
							, 0.0
							, 100.0
							, true));
				}
				else {
					integerField = new IntegerField(new DecimalFormatAllowUnspecified(
							"#"));
				}
				selectedComponent = integerField;
				actionField = integerField;
				if (Util.isNotEmpty(defaultValue)) {
					actionField.setText(defaultValue);
				}
				break;
			case 2: {
				// DateTime
				timeField = new AlgoParamTimeButton(true // showTime
						, true); // GMT

				// The calendar starts at the current moment. It is then moved either by the flex
				// description or to the symbol's next valid close. isNow leaves the field blank,
				// and a blank field reads back as NOW.
				GregorianCalendar dateFieldGMT = new GregorianCalendar();// GMT
				if (flexPropertyData != null) {
					isNow = doFlexDate(flexPropertyData, dateFieldGMT);
				}
				else {
					isNow = doDefaultDate(dateFieldGMT, title);
				}

				if (isNow) {
					// don't set any default data
					timeField.setCalendar(null);
				}
				else {
					// For end-time entries, a non-zero configured end-time offset in seconds is
					// split into whole minutes and seconds. For example, 150.0 gives 2 minutes and
					// 30 seconds, so 150000 ms is passed to the close-time helper; any fraction of
					// a second is dropped.
					if (entry.isEndTime()) {
						double endTimeOffset = OEUtil.getEndTimeOffset(symbolData
								, OESettingsData.getDefaults());
						if (endTimeOffset != 0.0) {
							int minutes = (int) (endTimeOffset / 60.0);
							int seconds = (int) (endTimeOffset % 60.0);
							long endTimeOffsetMillis = 0L;
							endTimeOffsetMillis += minutes * 60000L;
							endTimeOffsetMillis += seconds * 1000L;
							doDefaultEndTimeWithOffset(dateFieldGMT, endTimeOffsetMillis);
						}
					}
					timeField.setCalendar(dateFieldGMT);
				}
				selectedComponent = timeField;
				// A literal default overrides the computed calendar, but only when no flex value
				// was used, since a flex value was already applied above.
				if (Util.isNotEmpty(defaultValue) && flexPropertyData == null) {
					setDateTimeValue(defaultValue
							, true); // isServerTimeZone
				}
				break;
			}
			case 11: // intentional fall through
				// exact time
			case 5: {
				// requested if showing hh:mm:ss
				showSeconds = entryType == 11;
				// Time (hh:mm)
				boolean isStartTime = entry.isStartTime();
				// Type 11 shows seconds and type 5 does not. The calendar is seeded from the flex
				// description, from an entry value that starts with a digit, or from the close
				// time for end entries; otherwise it is left blank.
				GregorianCalendar calendar = new GregorianCalendar();
				if (flexPropertyData != null) {
					String time = flexPropertyData.getData().toString();
					FlexTimePanel ftp = new FlexTimePanel(time);
					String timeText = ftp.getTimeText();
					long timeValMillis = 0L;
					// With the "Now" type the text is a minute offset from the current time: "5"
					// gives now plus 300000 ms. "0" sets isNow, so the field is left empty.
					if ("Now".equals(ftp.getTimeType())) {
						if (timeText != null && timeText.length() > 0) {
							timeValMillis = Long.parseLong(timeText) * 60000L;
							// if 0 it is same as now so set calendar to null
							if (timeValMillis == 0) {
								isNow = true;
							}
						}
						calendar.setTimeInMillis(System.currentTimeMillis()
								+ timeValMillis);
					}
					else if ("Close".equals(ftp.getTimeType())) {
						if (timeText != null && timeText.length() > 0) {
							timeValMillis = Long.parseLong(timeText) * 60000L;
						}
						// With the "Close" type, the minute count is added to the symbol's close
						// time when the sign marker is "+" and subtracted from it otherwise.
						if ("+".equals(ftp.getPM())) {
							AlgoDateTimeHelper.initCalendarToValidCloseTime(calendar
									, symbolData
									, timeValMillis);
						}
						else {
							AlgoDateTimeHelper.initCalendarToValidCloseTime(calendar
									, symbolData
									, -timeValMillis);
						}
					}
					else {
						calendar.setTimeInMillis(parseTime(time));
					}
				}
				else {
					String val = entry.getValue();

					// Only a value that starts with a digit is parsed as a clock time. Anything
					// else falls through to the start or end default below.
					if (val != null && val.length() > 0 && Character.isDigit(val.charAt(0))) {
						calendar.setTimeInMillis(parseTime(val));
					}
					else {
						// End entries default to the close time shifted by the configured end-time
						// offset. If the helper reports no valid close, or the entry is a start
						// time, the field is left empty.
						if (!isStartTime) {
							long offsetMillis = 0L;
							double endTimeOffset = OEUtil.getEndTimeOffset(
									symbolData
									, OESettingsData.getDefaults());
							if (endTimeOffset != 0.0) {
								int minutes = (int) (endTimeOffset / 60.0);
								int seconds = (int) (endTimeOffset % 60.0);
								offsetMillis = minutes * 60000L;
								offsetMillis += seconds * 1000L;
							}
							if (!AlgoDateTimeHelper.initCalendarToValidCloseTime(
									calendar
									, symbolData
									, offsetMillis)) {
								isNow = true;
							}
						}
						else {
							isNow = true;
						}
					}
					// Genetics entries replace whatever was computed above with their own default
					// time or with the current moment. Type 5 genetics entries never show seconds.
					if (entry instanceof AlgoGeneticsExtraInfoEntry) {
						if (entryType == 5) {
							showSeconds = false;
						}
						String defaultTime = entry.getDefaultValue();
						// set as default time - use that one!
						if (defaultTime != null && defaultTime.length() > 0) {
							calendar.setTimeInMillis(parseTime(entry.getDefaultValue()));
						}
						else {
							// set calendar to now - to allow zero decrement
							calendar.setTimeInMillis(System.currentTimeMillis());
						}
					}

				}
				// Without the spinner, a time-only AlgoParamTimeButton is used. With the spinner,
				// the field always starts empty and the computed calendar is not applied.
				if (!settings.isUseNTimeSpinner()) {
					timeField = new AlgoParamTimeButton(false // showTime
							, true); // GMT
					if (!showSeconds) {
						timeField.setSeconds(false);
					}

					if (isNow) {
						timeField.setCalendar(null);
					}
					else {
						timeField.setCalendar(calendar);
					}

					selectedComponent = timeField;
					if (Util.isNotEmpty(defaultValue) && flexPropertyData == null) {
						setDateTimeValue(defaultValue
								, true); // isServerTimeZone
					}
				}
				else {
					//
					// use the NTimeSpinner
					//
					timeSpinner = new NTimeSpinner(showSeconds);
					timeSpinner.setCalendar(null);
					selectedComponent = timeSpinner;
				}
				break;
			}
			case 6:
				// graphic (read only)
				try {
					ImageIcon imageIcon = null;
					URL imageURL = null;
					// The title names the image file. A file under the local images directory
					// wins; otherwise the classpath resource folder is tried, and if neither
					// exists no component is created.
					String filePath = IMAGE_DIRECTORY
							+ File.separator
							+ entry.getTitle();
					File file = new File(filePath);
					if (file.exists()) {
						imageIcon = new ImageIcon(filePath);
					}
					else {
						String folder = Util.getImageResourceFolder();
						URL loadedURL = this.getClass().getResource(
								"/com/rentazo/fa/resources/images/" + folder + "strategies/"
										+ entry.getTitle());
						if (loadedURL != null) {
							imageURL = loadedURL;
							imageIcon = new ImageIcon(imageURL);
						}
					}
					if (imageIcon != null) {
						Image image = imageIcon.getImage();
						// getScaledInstance with -1 keeps the aspect ratio. Both steps scale the
						// unscaled image, so an 832 by 256 image becomes 416 by 128 in the width
						// step, is still taller than 64, and ends at 208 by 64.
						if (imageIcon.getIconWidth() > MAX_GRAPHIC_DISPLAY_WIDTH) {
							imageIcon.setImage(image.getScaledInstance(MAX_GRAPHIC_DISPLAY_WIDTH
									, -1
									, Image.SCALE_SMOOTH));
						}
						if (imageIcon.getIconHeight() > MAX_GRAPHIC_DISPLAY_HEIGHT) {
							imageIcon.setImage(image.getScaledInstance(-1
									, MAX_GRAPHIC_DISPLAY_HEIGHT
									, Image.SCALE_SMOOTH));
						}

						graphicField = new JLabel(imageIcon);
						Border dropShadow = BorderFactory.createCompoundBorder(new DropShadowBorder(Color.BLACK
								, 4
								, 0.4f
								, 6
								, false
								, false
								, true
								, true)
								, BorderFactory.createLineBorder(Color.GRAY));
						graphicField.setBorder(dropShadow);

						selectedComponent = graphicField;
					}
				}
				catch (Exception e) {
					// Any failure while loading leaves the entry without a component. The wiring
					// below then skips it, and reading its value gives null.
					selectedComponent = null;
					graphicField = null;
					e.printStackTrace();
				}
				break;
			case 4:
				// string 
				textField = new NTextField();
				selectedComponent = textField; 
				actionField = textField;
				if (Util.isNotEmpty(defaultValue)) {
					textField.setText(defaultValue);
				}
				break;
			case 8:
				// Boolean Checkbox
				checkBox = new JCheckBox();
				selectedComponent = checkBox;
				if (Util.isNotEmpty(defaultValue)) {
					boolean selected = Boolean.parseBoolean(defaultValue);
					checkBox.setSelected(selected);
				}
				break;
			case 9:
				// Integer 
				textField = new NTextField();
				textField.setDocument(new AGIntegerDocument());
				selectedComponent = textField; 
				actionField = textField;
				if (Util.isNotEmpty(defaultValue)) {
					textField.setText(defaultValue);
				}
				break;
			case 10:
				// Float
				textField = new NTextField();
				textField.setDocument(new AGFloatDocument());
				selectedComponent = textField; 
				actionField = textField;
				if (Util.isNotEmpty(defaultValue)) {
					textField.setText(defaultValue);
				}
				break;
			case 7:
				//				
				// for automation configuration allows dollar and percent
				//
				if (settings.isUsePriceOffsetField())
				{
					// The lowest bit is always added to the caller's mask. The break sits inside
					// this branch, so without the price offset setting control continues into the
					// double case.
					int includeOtherMask = settings.getPriceOffsetOtherMask() | 1;
					priceField = new PriceOffsetConfigure(includeOtherMask);

					selectedComponent = priceField;
					break;
				}
				// otherwise fall through to the double field
			case 3:
				// double
				if ((entry.getTitle().contains("%")) || (entry.getTitle().contains("Percent"))
						|| (entry.getTitle().contains("percent"))) {
					numberField = new NumberField(new DecimalFormatBounded("0.00######"
							, 0.0
							, 100.0
							, true));
				}
				else {
					numberField = new NumberField(new DecimalFormatAllowUnspecified(
							"#,###.00######"));
				}
				selectedComponent = numberField;
				actionField = numberField;

				if (Util.isNotEmpty(defaultValue)) {
					// For the price type, the default is converted through the symbol's broker
					// strategy price rather than shown as typed.
					if (entryType == 7) {
						double price = OrderAction.getBrokerStrategyPrice(symbolData
								, defaultValue);
						numberField.setValue(price);
					}
					else {
						actionField.setText(defaultValue);
					}
				}
				break;
			default:
				break;
			}
		}
		else {
			// use combo for selection list
			String defaultValue = entry.getDefaultValue();
			if (flexPropertyData != null) {
				defaultValue = flexPropertyData.getData().toString();
			}
			// A missing default falls back to the first option. Without flex data, that choice is
			// written back into the entry.
			if (defaultValue == null && options.length > 0) {
				defaultValue = options[0];
			}
			if (flexPropertyData == null) {
				entry.setDefaultValue(defaultValue);
			}
			comboBox = new JComboBox(options);
			if (defaultValue != null) {
				comboBox.setSelectedItem(defaultValue);
			}

			selectedComponent = comboBox;
		}

		// The wiring below runs only when a component exists. The time button gets the time zone
		// of the symbol's exchange, or null when there is no symbol or no exchange code is found.
		if (selectedComponent != null) {
			// set time button time zone
			if (timeField != null) {
				ExchangeCode exchangeCode = null;
				if (symbolData != null) {
					exchangeCode = ExchangeCode.getExchangeCode(symbolData.getExchangeInt());
				}
				if (exchangeCode != null) {
					timeField.setExchangeTimeZone(TimeZone.getTimeZone(exchangeCode.getTimeZoneString()));
				}
				else {
					timeField.setExchangeTimeZone(null);
				}
			}

			// Every text-based field, including the number and integer fields, gets the same width
			// of eight columns.
			if (selectedComponent instanceof JTextField) {
				((JTextField) selectedComponent).setColumns(8);
			}

			// Only the text-entry field and the spinner get listeners. Changes to a combo,
			// checkbox or time button do not reach the OK-button notifier.
			if (isRequired()) {
				requiredListener = new RequiredListener();
				if (actionField != null) {
					actionField.addKeyListener(requiredListener);
				}
				if (timeSpinner != null) {
					timeSpinner.getSpinner().addChangeListener(requiredListener);
					timeSpinner.getTextField().addKeyListener(requiredListener);
				}
			}
		}
	}

	/**
	 * Returns true, meaning leave the field blank, for start-time entries. It also returns true
	 * for end-time entries when the helper cannot place the calendar on a valid close; otherwise
	 * the calendar now holds that close.
	 */
	private boolean doDefaultDate(GregorianCalendar calendar
			, String title)
	{
		boolean isNow = true;
		OEDestinationExtraInfoEntry entry = settings.getEntry();
		if (!entry.isStartTime()) {
			//
			// adjust time to see if it should be next day
			//
			if (AlgoDateTimeHelper.initCalendarToValidCloseTime(calendar
					, settings.getSymbolData()
					, 0L)) {
				isNow = false;
			}
		}
		return isNow;
	}
	
	/**
	 * Moves the calendar to the symbol's close time with the four-argument helper, passing the
	 * end-time offset in milliseconds as the last argument.
	 */
	private void doDefaultEndTimeWithOffset(GregorianCalendar calendar
			, long endTimeOffsetMillis)
	{
		AlgoDateTimeHelper.initCalendarToValidCloseTime(calendar
				, settings.getSymbolData()
				, 0L, endTimeOffsetMillis);
	}

	/**
	 * Fills dateFieldGMT from a flex description. It returns true only for a "Now" description
	 * with a zero offset. Any type other than "Now" or "Close" is parsed as a literal clock time
	 * by parseTime.
	 */
	private boolean doFlexDate(FlexPropertyData flexPropertyData
			, GregorianCalendar dateFieldGMT)
	{
		String time = flexPropertyData.getData().toString();
		FlexTimePanel ftp = new FlexTimePanel(time);
		String timeText = ftp.getTimeText();
		long timeValMillis = 0L;
		if ("Now".equals(ftp.getTimeType())) {
			if (timeText != null && timeText.length() > 0) {
				timeValMillis = Long.parseLong(timeText) * 60000L;
				// if 0 it is same as now so set calendar to null
				if (timeValMillis == 0) {
					return true;
				}
			}
			dateFieldGMT.setTimeInMillis(System.currentTimeMillis() + timeValMillis);
		}
		else if ("Close".equals(ftp.getTimeType())) {
			if (timeText != null && timeText.length() > 0) {
				timeValMillis = Long.parseLong(timeText) * 60000L;
			}
			if ("+".equals(ftp.getPM())) {
				AlgoDateTimeHelper.initCalendarToValidCloseTime(dateFieldGMT
						, settings.getSymbolData()
						, timeValMillis);
			}
			else {
				AlgoDateTimeHelper.initCalendarToValidCloseTime(dateFieldGMT
						, settings.getSymbolData()
						, -timeValMillis);
			}
		}
		else {
			dateFieldGMT.setTimeInMillis(parseTime(time));
		}
		return false;
	}

	/**
	 * Builds today's date at the parsed local time and returns its epoch milliseconds; the
	 * millisecond field keeps the value from the current moment. For example, "3:30 PM" is cut at
	 * the P to "3:30", hour 3 becomes 15, and the result is today at 15:30:00, while "12:15 AM"
	 * gives today at 00:15:00. Non-numeric parts make Integer.parseInt throw NumberFormatException
	 * to the caller.
	 */
	private long parseTime(String timeStr)
	{
		OEDestinationExtraInfoEntry entry = settings.getEntry();
		long result = 0;
		GregorianCalendar gc = new GregorianCalendar();
		int year = gc.get(Calendar.YEAR);
		int month = gc.get(Calendar.MONTH);
		int day = gc.get(Calendar.DAY_OF_MONTH);
		int hour = 0;
		int minute = 0;
		int second = 0;

		// convert any AM or PM times into 24-hour clock
		int amIndex = timeStr.toUpperCase().indexOf('A');
		int pmIndex = (timeStr.toUpperCase().indexOf('P'));
		// Any 'A' or 'P' after the first character cuts the string there. A 'P' triggers the 12
		// hour shift below, and an 'A' turns hour 12 into hour 0.
		if (amIndex > 0) {
			// strip the AM suffix
			timeStr = timeStr.substring(0
					, amIndex);
		}
		else if (pmIndex > 0) {
			// strip the PM suffix
			timeStr = timeStr.substring(0
					, pmIndex);
		}
		// strip any whitespace
		timeStr = timeStr.trim();

		// Genetics entries also accept colon-free forms: "1h30m" yields hour 1 and minute 30, and
		// a bare "45" yields minute 45, both on today's date.
		int colonIndex = timeStr.indexOf(':');
		if (colonIndex == -1 && entry instanceof AlgoGeneticsExtraInfoEntry) {
			// could be X minutes?
			int hIdx = timeStr.toUpperCase().indexOf("H");
			if (hIdx > -1) {
				hour = Integer.parseInt(timeStr.substring(0
						, hIdx));
				if (timeStr.length() > (hIdx + 1)) {
					timeStr = timeStr.substring(hIdx + 1);
				}
			}
			int mIdx = timeStr.toUpperCase().indexOf("M");
			if (mIdx > -1) {
				minute = Integer.parseInt(timeStr.substring(0
						, mIdx));
			}
			else {
				minute = Integer.parseInt(timeStr);
			}
			gc.set(year
					, month
					, day
					, hour
					, minute
					, second);
			result = gc.getTimeInMillis();
			return result;
		}

		// From here the string is expected to contain a colon, and the hour is the text before it.
		String hourStr = timeStr.substring(0
				, colonIndex);
		hour = Integer.parseInt(hourStr);
		// The PM shift applies only to hours below 12, so "12:05 PM" stays at hour 12.
		if (pmIndex > 0 && hour < 12) {
			// convert PM hour to 24-hour clock
			hour += 12;
		}
		else if (amIndex > 0 && hour == 12) {
			// 12 AM is midnight on the 24-hour clock
			hour = 0;
		}
		// The text after the first colon holds either the minutes alone, or the minutes and
		// seconds split by a second colon. For example, "09:45:30" yields minute 45 and second 30.
		String minuteStr = "0";
		String minuteTimeStr = timeStr.substring(colonIndex + 1);
		colonIndex = minuteTimeStr.indexOf(':');
		if (colonIndex < 0) {
			minuteStr = minuteTimeStr;
		}
		else {
			minuteStr = minuteTimeStr.substring(0
					, colonIndex);
			String secondTimeStr = minuteTimeStr.substring(colonIndex + 1);
			second = Integer.parseInt(secondTimeStr);
		}
		minute = Integer.parseInt(minuteStr);
		gc.set(year
				, month
				, day
				, hour
				, minute
				, second);
		result = gc.getTimeInMillis();
		return result;
	}

	/**
	 * Turns the current component state into the raw string that getValue then post-processes. The
	 * NumberField and IntegerField branches must come before the JTextField branch, because both
	 * are also stored in the JTextField reference actionField.
	 */
	private String getValuePrivate()
	{
		OEDestinationExtraInfoEntry entry = settings.getEntry();

		int type = entry.getType();
		String returnValue = null;

		if (selectedComponent instanceof JComboBox) {
			returnValue = (String) ((JComboBox) selectedComponent).getSelectedItem();
		}
		else if (selectedComponent instanceof JCheckBox) {
			// Checkbox values are written as "True" or "False" with that capitalisation.
			returnValue = (((JCheckBox) selectedComponent).isSelected()) ? "True" : "False";
		}
		else if (selectedComponent instanceof NumberField) {
			// A non-empty number comes out as Double.toString of the parsed value, not as the
			// typed text.
			returnValue = ((NumberField) selectedComponent).getText();
			if (returnValue.length() > 0) {
				returnValue = Double.toString(((NumberField) selectedComponent)
						.getDouble());
			}
		}
		else if (selectedComponent instanceof IntegerField) {
			returnValue = "";
			String fieldText = ((IntegerField) selectedComponent).getText();
			
			if (fieldText.length() > 0) {
				returnValue = Integer.toString(
						((IntegerField) selectedComponent).getInt());
			}
			
		}
		else if (selectedComponent instanceof TimeButton) {
			// Date-and-time buttons keep the full "yyyyMMdd-HH:mm:ss" form. Time-only buttons
			// switch to the hour-minute or hour-minute-second formatter for types 5 and 11.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");

			if (!((TimeButton) selectedComponent).isTimeAndDate()) {
				
				if (entry instanceof AlgoGeneticsExtraInfoEntry) {
					// use 24 hour clock
					if (type == 5) {
						dateFormatter = agTimeFormat;
					}
					else if (type == 11) {
						dateFormatter = agTimeFormatHHMMSS;
					}
				}
				else if (type == 5) {
					dateFormatter = timeFormat;
				}
				else if (type == 11) {
					dateFormatter = timeFormatHHMMSS;
				}
			}

			// A button with no calendar reads as "NOW". This is how the blank state set during
			// init is reported.
			if ((((TimeButton) selectedComponent).getCalendar()) != null) {
				returnValue = dateFormatter.format((((TimeButton) selectedComponent)
						.getCalendar()).getTime());
			}
			else {
				returnValue = "NOW";
			}
		}
		else if (selectedComponent instanceof NTimeSpinner) {
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
			
			if (entry instanceof AlgoGeneticsExtraInfoEntry) {
				// use 24 hour clock
				if (type == 5) {
					dateFormatter = agTimeFormat;
				}
				else if (type == 11) {
					dateFormatter = agTimeFormatHHMMSS;
				}
			}
			else if (type == 5) {
				dateFormatter = timeFormat;
			}
			else if (type == 11) {
				dateFormatter = timeFormatHHMMSS;
			}
			
			
			Date timestamp = ((NTimeSpinner) selectedComponent).getDate();
			// An empty spinner yields null, not "NOW".
			if (timestamp != null) {
				returnValue = dateFormatter.format(timestamp);
			} else {
				returnValue = null;
			}
		}
		else if (selectedComponent instanceof JTextField) { // NTextField is a
			// subclass
			returnValue = ((JTextField) selectedComponent).getText();
		}
		else if (selectedComponent instanceof TimeOffsetConfigure) {
			returnValue = ((TimeOffsetConfigure) selectedComponent).getValue();
		}
		else if (selectedComponent instanceof PriceOffsetConfigure) {
			returnValue = ((PriceOffsetConfigure) selectedComponent).getValue();
		}

		return returnValue;
	}

	
	
	/**
	 * Mirrors getValuePrivate for display. Time buttons report their own button text, spinners
	 * default to "HH:mm:ss", and the offset configure components use toString instead of getValue.
	 */
	public String toDisplayString()
	{
		OEDestinationExtraInfoEntry entry = settings.getEntry();

		int type = entry.getType();
		String returnValue = null;

		if (selectedComponent instanceof JComboBox) {
			returnValue = (String) ((JComboBox) selectedComponent).getSelectedItem();
		}
		else if (selectedComponent instanceof JCheckBox) {
			returnValue = (((JCheckBox) selectedComponent).isSelected()) ? "True" : "False";
		}
		else if (selectedComponent instanceof NumberField) {
			returnValue = ((NumberField) selectedComponent).getText();
			if (returnValue.length() > 0) {
				returnValue = Double.toString(((NumberField) selectedComponent)
						.getDouble());
			}
		}
		else if (selectedComponent instanceof IntegerField) {
			returnValue = "";
			String fieldText = ((IntegerField) selectedComponent).getText();
			
			if (fieldText.length() > 0) {
				returnValue = Integer.toString(
						((IntegerField) selectedComponent).getInt());
			}
			
		}
		else if (selectedComponent instanceof TimeButton) {
			TimeButton timeButton = (TimeButton) selectedComponent;
			if ((timeButton).getCalendar() != null) {
				returnValue = ((TimeButton) selectedComponent).getText();
			}
			else {
				returnValue = "NOW";
			}
		}
		else if (selectedComponent instanceof NTimeSpinner) {
			SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
			
			if (entry instanceof AlgoGeneticsExtraInfoEntry) {
				// use 24 hour clock
				if (type == 5) {
					dateFormatter = agTimeFormat;
				}
				else if (type == 11) {
					dateFormatter = agTimeFormatHHMMSS;
				}
			}
			else if (type == 5) {
				dateFormatter = timeFormat;
			}
			else if (type == 11) {
				dateFormatter = timeFormatHHMMSS;
			}
			
			
			Date timestamp = ((NTimeSpinner) selectedComponent).getDate();
			if (timestamp != null) {
				returnValue = dateFormatter.format(timestamp);
			} else {
				returnValue = null;
			}
		}
		else if (selectedComponent instanceof JTextField) { // NTextField is a
			// subclass
			returnValue = ((JTextField) selectedComponent).getText();
		}
		else if (selectedComponent instanceof TimeOffsetConfigure) {

			returnValue = ((TimeOffsetConfigure) selectedComponent).toString();
		}
		else if (selectedComponent instanceof PriceOffsetConfigure) {
			returnValue = ((PriceOffsetConfigure) selectedComponent).toString();
		}

		return returnValue;
	}

	/**
	 * Pushes a value into the active component, then stores its string form in the entry. Because
	 * of that last step, value must be non-null for every component type. isServerTimeZone is used
	 * only by the time paths.
	 */
	public void setValue(Object value
			, boolean isServerTimeZone)
	{
		OEDestinationExtraInfoEntry entry = settings.getEntry();
		SymbolData symbolData = settings.getSymbolData();

		if (selectedComponent instanceof JComboBox) {
			((JComboBox) selectedComponent).setSelectedItem(value);
		}
		else if (selectedComponent instanceof JCheckBox) {
			// Matching ignores case, so "true", "True" and "TRUE" all tick the box, and any other
			// text clears it.
			boolean selected = ("TRUE".equals(value.toString().toUpperCase()));
			((JCheckBox) selectedComponent).setSelected(selected);
		}
		else if (selectedComponent instanceof NumberField) {
			String numValue = value.toString();
			// For the price type with a symbol, the value is parsed as a broker strategy price. It
			// is then shown rounded for dollar display, using the symbol's server and display
			// price bases.
			if ((entry.getType() == 7) && (symbolData != null) && (numValue != null)
					&& (numValue.length() != 0)) {
				// price set as #.###.##### convert to dollars and fractions
				double price = OrderAction.getBrokerStrategyPrice(symbolData
						, numValue);
				numValue = NumberFormatUtil.roundDoubleToDollarDisplay(price
						, symbolData.getServerPriceBase()
						, symbolData.getDisplayPriceBase());
			}
			((NumberField) selectedComponent).setText(numValue);
		}
		else if (selectedComponent instanceof IntegerField) {
			 ((IntegerField)selectedComponent).setText(value.toString());
		}
		else if (selectedComponent instanceof TimeButton) {
			setDateTimeValue(value
					, isServerTimeZone);
		}
		else if (selectedComponent instanceof NTimeSpinner) {
			setDateTimeValue(value
					, isServerTimeZone);
		}
		else if (selectedComponent instanceof TimeOffsetConfigure) {
			((TimeOffsetConfigure) selectedComponent).setValue(value
					, false
					, true);
		}
		else if (selectedComponent instanceof PriceOffsetConfigure) {
			((PriceOffsetConfigure) selectedComponent).setValue(value);
		}
		else if (selectedComponent instanceof JTextField) { // NTextField is a
			// subclass
			((JTextField) selectedComponent).setText(value.toString());
		}

		// This runs for every component type, including an image or a missing component that
		// ignored the value.
		entry.setValue(value.toString());
	}

	
	/**
	 * Handles only null or String values; any other object leaves the time component unchanged.
	 * The string is split on ";" and read either as an offset description, which
	 * setTimeButtonFromTimeOffset resolves, or as an absolute date converted to GMT milliseconds.
	 */
	private void setDateTimeValue(Object value
			, boolean isServerTimeZone)
	{
		SymbolData symbolData = settings.getSymbolData();
		OEDestinationExtraInfoEntry entry = settings.getEntry();
		boolean isStartTime = entry.isStartTime();
		//
		// must be a calendar or a string representation
		// if time value is a string such as -4h then it is
		// a textual and possibly relative description of a date so
		// test to see which.
		if (selectedComponent instanceof TimeButton) {
			if ((value == null) || (value instanceof String)) {
				String valueStr = (String) value;
				// On the time button, an empty value means now for start entries and the close for
				// all others. The spinner below always falls back to "NOW".
				if (valueStr == null || valueStr.length() == 0) {
					if (isStartTime) {
						valueStr = "NOW";
					}
					else {
						valueStr = "Close";
					}
				}

				Pattern delimiter = Pattern.compile(";");
				String[] tokens = delimiter.split(valueStr);

				boolean isOffsetTime = AlgoDateTimeHelper.isOffsetTime(tokens);

				// offset time is a simplified format indicating times such as -2m or 3h
				if (isOffsetTime) {
					boolean isNowTime = AlgoDateTimeHelper.isNowTimeWithNoOffset(tokens);

					double endTimeOffset = OEUtil.getEndTimeOffset(symbolData,
								OESettingsData.getDefaults());	
					// The time button is blanked only when the tokens mean now and no end-time
					// offset is configured. With a non-zero offset, the tokens go through
					// setTimeButtonFromTimeOffset instead.
					if (isNowTime && (endTimeOffset == 0))
					{			
						((TimeButton) selectedComponent).setCalendar(null);
					} else {
						setTimeButtonFromTimeOffset(selectedComponent
								, tokens);
					}
				}
				else {
					//
					// check for date older than today
					//
					long valueMillis = AlgoDateTimeHelper.getDateGMTMilliseconds(valueStr
							, isServerTimeZone);

					GregorianCalendar calendar = null;

					// A zero result is treated as no date and clears the button, which then reads
					// as NOW. Otherwise the helper moves dates before today to today before they
					// are shown.
					if (valueMillis != 0) {

						valueMillis = AlgoDateTimeHelper.fixOldDatesToToday(valueMillis
								, symbolData);
						calendar = new GregorianCalendar();
						calendar.setTimeInMillis(valueMillis);
					}

					((TimeButton) selectedComponent).setCalendar(calendar);
				}
			}
		}
		else if (selectedComponent instanceof NTimeSpinner) {
			if ((value == null) || (value instanceof String)) {
				String valueStr = (String) value;
				if (value == null || valueStr.length() == 0) {

						valueStr = "NOW";

				}

				Pattern delimiter = Pattern.compile(";");
				String[] tokens = delimiter.split(valueStr);

				boolean isOffsetTime = AlgoDateTimeHelper.isOffsetTime(tokens);

				// offset time is a simplified format indicating times such as -2m or 3h
				if (isOffsetTime) {
					boolean isNowTime = AlgoDateTimeHelper.isNowTimeWithNoOffset(tokens);
						
					// Unlike the button, the spinner is cleared for a now token whatever the
					// configured end-time offset.
					if (isNowTime)
					{			
						((NTimeSpinner) selectedComponent).setCalendar(null);
					} else {
						setTimeButtonFromTimeOffset(selectedComponent
								, tokens);
					}
				}
				else {
					//
					// check for date older than today
					//
					long valueMillis = AlgoDateTimeHelper.getDateGMTMilliseconds(valueStr
							, isServerTimeZone);

					GregorianCalendar calendar = null;
					if (valueMillis != 0) {

						valueMillis = AlgoDateTimeHelper.fixOldDatesToToday(valueMillis
								, symbolData);
						calendar = new GregorianCalendar();
						calendar.setTimeInMillis(valueMillis);
					}

					((NTimeSpinner) selectedComponent).setCalendar(calendar);
				}	
			}
		}	
	}

	/**
	 * Resolves offset tokens against the component's current calendar, which may be null. It uses
	 * that calendar's time zone, or the default zone when there is none, and stores the calendar
	 * that findCalendar returns. The now test repeats the callers' checks, so a now token clears
	 * the component here too, subject to the same end-time offset condition for the button.
	 */
	private void setTimeButtonFromTimeOffset(JComponent comp, String[] timeParameters)
	{
		SymbolData symbolData = settings.getSymbolData();
		
		boolean  isNow = AlgoDateTimeHelper.isNowTimeWithNoOffset(timeParameters);
		
		double endTimeOffset = OEUtil.getEndTimeOffset(symbolData,
									OESettingsData.getDefaults());
		
		
		if (comp instanceof TimeButton) {
			TimeButton button = (TimeButton) comp;
			TimeZone timeZone = null;
			if (isNow && (endTimeOffset == 0))
			{
				button.setCalendar(null);
			} else {
				if (button.getCalendar() != null) {
					timeZone = button.getCalendar().getTimeZone();
				} else {
					timeZone = new GregorianCalendar().getTimeZone();
				}
	
				
				GregorianCalendar calendar = AlgoDateTimeHelper.findCalendar(symbolData
						, button.getCalendar()
						, timeParameters
						, timeZone);
				button.setCalendar(calendar);
			}
		} else if (comp instanceof NTimeSpinner)
		{
			NTimeSpinner button = (NTimeSpinner) comp;
			TimeZone timeZone = null;
			if (isNow)
			{
				button.setCalendar(null);
			} else {
				if (button.getCalendar() != null) {
					timeZone = button.getCalendar().getTimeZone();
				} else {
					timeZone = new GregorianCalendar().getTimeZone();
				}

				GregorianCalendar calendar = AlgoDateTimeHelper.findCalendar(symbolData
						, button.getCalendar()
						, timeParameters
						, timeZone);
				button.setCalendar(calendar);
			}	
		}
	}

	/**
	 * Returns null after dispose. A non-empty value is trimmed, and for the date-time and time
	 * types (2, 5 and 11) it passes through convertToServerTime, the "NOW" marker included. A
	 * blank value becomes an empty string, or null when requested.
	 */
	public String getValue(boolean returnEmptyValuesAsNull)
	{
		if (checkDisposed()) {
			return null;
		}

		OEDestinationExtraInfoEntry entry = settings.getEntry();

		int type = entry.getType();
		String value = getValuePrivate();
		if (value != null) {
			value = value.trim();
			if (value.length() > 0) {

				if (type == 5 || type == 11 || type == 2) {

					value = OEDestinationExtraInfoEntry.convertToServerTime(value);
				}
			}
			// if the value is empty set to null for automation
			else if (returnEmptyValuesAsNull) {
				value = null;
			}

		}
		return value;
	}

	/**
	 * The label and component null checks make this do nothing once dispose has cleared them.
	 */
	public void setEnabled(boolean enabled)
	{
		checkDisposed();

		if (label != null) {
			label.setEnabled(enabled);
		}
		if (selectedComponent != null) {
			selectedComponent.setEnabled(enabled);
		}
	}

	public JLabel getLabel()
	{
		checkDisposed();

		return label;
	}

	public JComponent getSelectedComponent()
	{
		checkDisposed();

		return selectedComponent;
	}

	/**
	 * Returns 0 once dispose has cleared settings.
	 */
	public int getType()
	{
		checkDisposed();

		if (settings != null) {
			OEDestinationExtraInfoEntry entry = settings.getEntry();
			return (entry.getType());
		}
		else {
			return 0;
		}
	}

	public OEDestinationExtraInfoEntry getEntryInfo()
	{
		checkDisposed();

		if (settings != null) {
			return settings.getEntry();
		}
		else {
			return null;
		}
	}

	public boolean isRequired()
	{
		checkDisposed();

		if (settings != null) {
			OEDestinationExtraInfoEntry entry = settings.getEntry();
			return entry.isRequired();
		}

		return false;
	}

	/**
	 * Only required entries can block sending. A spinner must hold a date, and a text-entry field
	 * must hold at least one character. Combo boxes, checkboxes, time buttons, price offset fields
	 * and images never block.
	 */
	public boolean allowEnableSendButton()
	{
		checkDisposed();

		boolean enable = true;
		if (isRequired()) {
			if (selectedComponent instanceof NTimeSpinner && timeSpinner != null) {
				// check for valid date (null)
				if (timeSpinner.getDate() == null) {
					enable = false;
				}
			}
			else if (actionField != null) {
				String text = actionField.getText();
				if (text == null || text.length() == 0) {
					enable = false;
				}
			}
		}

		return enable;
	}

	/**
	 * Only time buttons receive the listener; for any other component this does nothing.
	 */
	public void addButtonItemListener(ItemListener listener)
	{
		if (selectedComponent instanceof TimeButton) {
			((TimeButton) selectedComponent).addItemListener(listener);
		}
	}

	//
	// notify the OK button when a required field changes
	//
	private class RequiredListener implements	KeyListener
																						, ChangeListener
	{

		@Override
		public void keyTyped(KeyEvent e)
		{
			doNotify();
		}

		@Override
		public void keyPressed(KeyEvent e)
		{
			doNotify();
		}

		@Override
		public void keyReleased(KeyEvent e)
		{
			doNotify();
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			doNotify();
		}

		/**
		 * Every typed, pressed and released key event, and every spinner change, calls this
		 * method. It reads settings at call time, so it relies on dispose removing the listener
		 * before settings is cleared.
		 */
		void doNotify()
		{
			OKButtonNotifier okButtonNotifier = settings.getOkButtonNotifier();
			if (okButtonNotifier != null) {
				okButtonNotifier.notifyOKButton();
			}
		}
	}

	/**
	 * Logs a stack trace through StringOut for each call made after dispose, then returns true.
	 * Each caller decides whether to stop.
	 */
	private boolean checkDisposed()
	{
		if (disposed.get()) {
			StringOut.stackTrace("OEDestinationExtraInfoEntryPanel called after disposed");
			return true;
		}

		return false;
	}

}
