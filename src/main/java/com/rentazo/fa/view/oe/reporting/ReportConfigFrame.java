/*
 * Builds and shows a modal dialog that creates a new report or edits an existing one. Every input
 * is gathered into fieldHash, which maps an OE field id to its list of OEField values; an edited
 * report is first copied into that map. Choosing a template rebuilds the layout through
 * doFormLayout, and populate then refills the text fields from the map. Because a text field
 * writes its parsed value back to the map when it loses focus, typed input survives these
 * rebuilds. On OK every input is checked, the map is written into a Report, and ReportManager adds
 * or updates it. The dialog's screen position is read from and saved to the master user's
 * settings.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEReportsEmailsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.CalendarDialog;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog. init ends with setVisible(true), and because the dialog is modal, neither
 * constructor returns until it closes.
 */
@SuppressWarnings("serial")
public class ReportConfigFrame extends JDialog {
	/**
	 * NEW adds a fresh Report on OK; EDIT resets editingReport and refills it.
	 */
	private enum MODE {
		NEW, EDIT
	};

	/**
	 * Background for required inputs, used when no theme is available or blending yields null.
	 */
	private static final Color REQD_COLOR2 = new Color(0xFFFFCC);

	private static final String INVALID_DATE_MSG = "Invalid Date Selection";

	/**
	 * Formats the start and end button labels in the default locale's default date style.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance();

	/**
	 * The location is stored in the settings entry named reportConfigFrame, under keys such as
	 * reportConfigFrame.location.X.
	 */
	private static final String REPORT_CONFIG_FRAME_PREFIX_LID = "reportConfigFrame.";
	private static final String REPORT_CONFIG_FRAME_SETTINGS_DATA = "reportConfigFrame";
	private static final String LOCATION_X_LID = "location.X";
	private static final String LOCATION_Y_LID = "location.Y";

	JTextField reportNameTextField = new JTextField();
	DaysTextField numberDaysTextField = new DaysTextField();
	JLabel accountMessageLabel = new JLabel();
	JLabel reportNameMessageLabel = new JLabel();
	JLabel templateMessageLabel = new JLabel();
	JLabel sideMessageLabel = new JLabel();
	JComboBox templateCombo;
	JPanel attributePanel = new JPanel();
	DefaultComboBoxModel model;
	JFrame parent;
	/**
	 * Shared date model. The Start/End actions and the days field listen to it for label and count
	 * updates, and it also listens to the days field.
	 */
	DateRange range = new DateRange();
	JComboBox emailCombo;
	JLabel emailMessageLabel = new JLabel();

	/**
	 * Holds only the generic attribute inputs of the current layout. It is cleared and refilled by
	 * each doFormLayout, so populate and OK never see fields from an earlier template.
	 */
	List<AttributeTextField> attributeTextFields = new ArrayList<AttributeTextField>();

	/**
	 * Holds AccountCompanyListItem entries: accounts, companies, or one all-accounts marker.
	 */
	DefaultListModel accountCompanyListModel = new DefaultListModel();
	JList accountList = new JList(accountCompanyListModel);

	StartDateAction startDateAction;
	EndDateAction stopDateAction;

	JLabel dateMessageLabel;
	JScrollPane accountScroll;
	JCheckBox allAccountsCheckBox;
	JCheckBox fixedDatesCheckBox;
	AllAccountAction allAccountAction;
	TemplateItemListener templateListener;
	/**
	 * Fixed by the constructor that ran. It decides whether OK adds a new report or updates
	 * editingReport.
	 */
	MODE mode = MODE.NEW;

	/**
	 * The side checkboxes map to field 911 values b, s, bc and ss. They are added to the form only
	 * when the template has a 911 attribute, but OK always reads them.
	 */
	JCheckBox buyCheckBox = new JCheckBox("buy");
	JCheckBox sellCheckBox = new JCheckBox("sell");
	JCheckBox buyCoverCheckBox = new JCheckBox("buy cover");
	JCheckBox shortSellCheckBox = new JCheckBox("short sell");

	Report editingReport;
	/**
	 * Working copy of the report's fields, keyed by OE field id. Each list can hold several values
	 * for one id, for example several account fields under 60.
	 */
	Hashtable<Integer, ArrayList<OEField>> fieldHash = new Hashtable<Integer, ArrayList<OEField>>();

	/**
	 * Each pattern matches exactly one character. PatternLengthDocument tests typed or pasted text
	 * one character at a time against it: letters, digits, underscore and space, plus the
	 * punctuation quoted in that pattern.
	 */
	private final static Pattern namePattern = Pattern.compile("[\\d\\w ]");
	private final static Pattern attributePattern = Pattern.compile("[\\d\\w \\.;]");
	private final static Pattern symbolPattern = Pattern.compile("[\\d\\w \\Q.-+*@/;\\E]");
	private final static Pattern destinationPattern = Pattern.compile("[\\d\\w \\Q.;:-\\E]");
	private final static Pattern userNamePattern = Pattern.compile("[\\d\\w \\Q.:-@,+&#/\\E]");

	/**
	 * New-report mode: fieldHash starts empty, and both dates default to today in init.
	 */
	public ReportConfigFrame(JDialog parent) {
		super(parent, true);
		mode = MODE.NEW;
		setTitle("New Report");
		init(parent, null);
	}

	/**
	 * Edit mode: the report's lists are copied before init, so populate and the side, email and
	 * account restore steps in init can read them.
	 */
	public ReportConfigFrame(JDialog parent, Report report) {
		super(parent, true);
		mode = MODE.EDIT;
		setTitle("Edit Report");
		editingReport = report;
		// copy report data into field hash
		Set<Integer> keys = report.keySet();
		for (Integer key : keys) {
			ArrayList<OEField> fields = report.getFields(key);
			// ArrayList.clone is shallow. The field objects are shared, but adding or removing
			// entries in fieldHash leaves the report's own lists unchanged until OK resets and
			// refills it.
			ArrayList<OEField> listClone = (ArrayList<OEField>) fields.clone();
			fieldHash.put(key, listClone);
		}
		init(parent, report);
	}

	@SuppressWarnings("unchecked")
	private void init(JDialog parent, Report report) {
		reportNameTextField.setBackground(getRequiredBgColor());
		accountList.setBackground(getRequiredBgColor());

		reportNameTextField.setDocument(new PatternLengthDocument(namePattern, 40));

		model = new TemplateComboBoxModel();
		// The combo model adds and removes templates as ReportManager reports them.
		ReportManager.instance().addTemplateListener((ReportTemplateListener) model);

		templateCombo = new JComboBox(model);
		templateListener = new TemplateItemListener();
		templateCombo.addItemListener(templateListener);

		accountList.addKeyListener(new AccountListKeyListener());
		accountList.setCellRenderer(new AccountCompanyRenderer());
		accountList.setVisibleRowCount(4);
		accountScroll = new JScrollPane(accountList);
		allAccountAction = new AllAccountAction();
		allAccountsCheckBox = new JCheckBox(allAccountAction);
		// The combo is editable, so the user can type a new email string that is not in the saved
		// list.
		DefaultComboBoxModel emailsModel = new DefaultComboBoxModel(OEReportsEmailsData.getEmailsWithBlank().toArray());
		emailCombo = new JComboBox(emailsModel);
		emailCombo.setEditable(true);
		emailCombo.setMaximumSize(new Dimension(350, 30));

		if (report != null) {
			// Replays the checkbox action with a synthetic event to put the single all-accounts
			// marker in the list, as a real click would.
			if (report.isAllAccounts()) {
				allAccountsCheckBox.setSelected(report.isAllAccounts());
				allAccountAction.actionPerformed(new ActionEvent(allAccountsCheckBox, 0, null));
			} else {
				allAccountsCheckBox.setSelected(report.isAllAccounts());
				if (!report.isAllAccounts()) {
					// Field 60 holds account numbers as OEFieldLong. Each one is looked up in the
					// server account collection so the list item wraps the full account message.
					List<OEField> accountFields = report.getFields(60);
					if (accountFields != null) {
						for (OEField field : accountFields) {
							OEFieldLong accountNumberField = (OEFieldLong) field;
							OEMessageAccount accountMessage = OEServerConnection.getAccountCollection().getAccount(accountNumberField.getInteger());
							AccountCompanyListItem item = new AccountCompanyListItem();
							item.setUnderlyingAcount(accountMessage);
							accountCompanyListModel.addElement(item);
						}
					}

					// Field 4353 holds company names as strings. They are listed after the
					// accounts.
					List<OEField> companyFields = report.getFields(4353);
					if (companyFields != null) {
						for (OEField field : companyFields) {
							OEFieldString company = (OEFieldString) field;
							AccountCompanyListItem item = new AccountCompanyListItem();
							item.setUnderlyingCompany(company.getString());
							accountCompanyListModel.addElement(item);
						}
					}
				}
			}
		}

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		fixedDatesCheckBox = new JCheckBox("Fixed Dates");

		startDateAction = new StartDateAction();
		stopDateAction = new EndDateAction();

		dateMessageLabel = new JLabel();

		// Three listeners follow the range: both date actions relabel their buttons, and the days
		// field recomputes its count whenever either date changes.
		range.addPropertyChangeListener(startDateAction);
		range.addPropertyChangeListener(stopDateAction);
		range.addPropertyChangeListener(numberDaysTextField);

		// Closes the loop: value changes on the days field are sent back to the range.
		numberDaysTextField.addPropertyChangeListener(range);

		if (report != null) {
			range.setStartDate(report.getStartDate());
			range.setStopDate(report.getStopDate());
			fixedDatesCheckBox.setSelected(report.isFixedDates());
		} else {
			range.setStartDate(new GregorianCalendar());
			range.setStopDate(new GregorianCalendar());
		}

		// The first layout uses whatever template the model currently has selected, which may be
		// none. In that case only the fixed rows are built.
		doFormLayout();

		if (report != null) {
			int templateId = report.getTemplateId();
			ReportTemplate template = ReportManager.instance().getTemplate(templateId);
			if (template != null) {
				// If this changes the selection, TemplateItemListener runs doFormLayout again.
				// That resets all four side checkboxes to selected, which is why the side restore
				// below must come after this call.
				templateCombo.setSelectedItem(template);
			}

			buyCheckBox.setSelected(false);
			buyCoverCheckBox.setSelected(false);
			sellCheckBox.setSelected(false);
			shortSellCheckBox.setSelected(false);

			List<OEField> sideFields = report.getFields(911);
			// A missing 911 list is treated as empty, so all four sides stay unchecked.
			for (OEField sideField : sideFields != null ? sideFields : new ArrayList<OEField>()) {
				String value = ((OEFieldString) sideField).getDataAsString();
				if (value.equalsIgnoreCase("b")) {
					buyCheckBox.setSelected(true);
				} else if (value.equalsIgnoreCase("bc")) {
					buyCoverCheckBox.setSelected(true);
				} else if (value.equalsIgnoreCase("s")) {
					sellCheckBox.setSelected(true);
				} else if (value.equalsIgnoreCase("ss")) {
					shortSellCheckBox.setSelected(true);
				}
			}

			List<OEField> fields = fieldHash.get(908);
			if (fields != null) {
				StringWriter buffer = new StringWriter();

				for (Iterator<OEField> fieldItr = fields.iterator(); fieldItr.hasNext();) {
					OEField field = fieldItr.next();
					String value = field.getDisplayString();
					buffer.append(value);
					if (fieldItr.hasNext()) {
						buffer.append("; ");
					}
				}
				emailCombo.setSelectedItem(buffer.toString());
			}
		}

		// Position must be set before setVisible, because the modal show blocks until the dialog
		// closes.
		loadSettings(parent);
		setVisible(true);
	}

	/**
	 * Rebuilds the whole content pane from scratch, so it can run again after a template change or
	 * Reset. The attribute rows come from the selected template. Fields 911 and 908 use the shared
	 * side panel and email combo; every other attribute gets a new AttributeTextField.
	 */
	private void doFormLayout() {
		JLabel startDate = new JLabel("Start");
		startDate.setFont(new Font(getFont().getName(), Font.ITALIC, 10));
		JLabel stopDate = new JLabel("End");
		stopDate.setFont(new Font(getFont().getName(), Font.ITALIC, 10));

		// Clears the previous layout's components so rows are not duplicated when the template
		// changes.
		getContentPane().removeAll();
		setLayout(new MigLayout("", "[right][350lp!,grow][]", "[][][][shrink 0]"));
		add(new JLabel("Report Name"), "growx 0, gaptop 15lp");
		add(reportNameTextField, "growx");
		add(reportNameMessageLabel, "wrap");
		add(new JLabel("Template"), "growx 0");
		add(templateCombo, "growx");
		add(templateMessageLabel, "wrap");
		add(new JLabel("<html><b>Date Range</b></html>"), "split, span, gaptop 5lp");
		add(new JSeparator(), "growx, wrap, gaptop 5lp");
		add(startDate, "skip 1, split 3, gapleft 100, sgx date");
		add(stopDate, "sgx date, wrap 0");
		add(numberDaysTextField, "skip, growx, split 5");
		add(new JLabel("days"));
		add(new JButton(startDateAction), "sg date");
		add(new JButton(stopDateAction), "sg date");
		add(fixedDatesCheckBox);
		add(dateMessageLabel, "wrap");
		add(new JLabel("<html><b>Parameters</b></html>"), "split, span, gaptop 10lp");
		add(new JSeparator(), "growx, wrap, gaptop 10lp");
		add(new JLabel("<html>Account/<br>Company</html>"));
		add(accountScroll, "sgx field, grow y, span 1 3, growx");
		add(new JButton(new OEAccountSearchAction()), "sgx account, wrap");
		add(allAccountsCheckBox, "skip, sgx account, wrap");
		add(accountMessageLabel, "skip, sgx account, wrap");

		ReportTemplate template = (ReportTemplate) model.getSelectedItem();
		if (template != null) {
			// Clearing here matches the list to the fields being added; otherwise populate and OK
			// would also walk the detached fields of the old layout.
			attributeTextFields.clear();

			Collection<ReportAttribute> attributes = template.getAttributes();
			for (ReportAttribute attribute : attributes) {
				JLabel label = new JLabel(attribute.getName());
				JLabel messageLabel = new JLabel();
				add(label);

				JComponent inputField = null;
				if (attribute.getOEFieldId() == 911) {
					JPanel panel = new JPanel(new FlowLayout());
					panel.add(buyCheckBox);
					panel.add(sellCheckBox);
					panel.add(buyCoverCheckBox);
					panel.add(shortSellCheckBox);

					// Any layout that includes the side row shows all four sides checked. init
					// restores the report's saved sides only after its own layout steps.
					buyCheckBox.setSelected(true);
					sellCheckBox.setSelected(true);
					buyCoverCheckBox.setSelected(true);
					shortSellCheckBox.setSelected(true);

					add(panel, "sgx field, growx");
					add(sideMessageLabel, "sgx account, wrap");
				} else if (attribute.getOEFieldId() == 908) {
					add(emailCombo, "sgx field, growx");
					add(emailMessageLabel, "sgx account, wrap");
					if (attribute.isRequired()) {
						emailCombo.setBackground(getRequiredBgColor());
					}
				} else {
					inputField = new AttributeTextField(attribute, messageLabel);
					((AttributeTextField) inputField).addFocusListener(new TextFieldFocusListener());
					attributeTextFields.add((AttributeTextField) inputField);
					add(inputField, "sgx field, growx");
					add(messageLabel, "sgx account, wrap");
					if (attribute.isRequired()) {
						inputField.setBackground(getRequiredBgColor());
					}
				}
			}
		}

		add(new JButton(new ResetButtonAction()), "split, span, left, sg button");
		add(new JButton(new OKButtonAction()), "right, sg button, tag ok");
		add(new JButton(new CancelButtonAction()), "sg button, tag cancel");

		// The dialog is packed to its new contents and then kept at that size, since its rows
		// change with the template.
		pack();
		setResizable(false);
		// Refills the new fields from fieldHash. This is how edit-mode values and text typed
		// before a template change reappear.
		populate();
	}

	/**
	 * Uses the saved position only if the point 20 pixels inside that corner falls in the usable
	 * screen area with a 100-pixel margin on the right and bottom. For a screen at x 0 and width
	 * 1920, a saved x from -20 to 1799 is accepted. Otherwise the dialog is centred on the parent.
	 */
	private void loadSettings(Component parent) {
		String prefix = REPORT_CONFIG_FRAME_PREFIX_LID;
		DataSource userData = UserData.getMasterUser();
		if (userData != null) {
			SettingsCollection settingsCollection = userData.getSettingsCollection(0);
			SettingsData settings = settingsCollection.get(REPORT_CONFIG_FRAME_SETTINGS_DATA);
			// restore the location of this frame, if setting exists for it
			if (settings != null) {
				int x = settings.getInt(prefix + LOCATION_X_LID, -1);
				int y = settings.getInt(prefix + LOCATION_Y_LID, -1);
				Rectangle screens = ILFrame.getScreenBoundsUseable();
				if ((x + 20 >= screens.x) && (x + 20 < screens.x + screens.width - 100) && (y + 20 >= screens.y) && (y + 20 < screens.y + screens.height - 100)) {
					this.setLocation(x, y);
				} else {
					this.setLocationRelativeTo(parent);
				}
			} else {
				this.setLocationRelativeTo(parent);
			}
		} else {
			this.setLocationRelativeTo(parent);
		}
	}

	/**
	 * Stores the current top-left corner. A settings entry is created the first time, and the
	 * settings are saved through the master user. With no master user, nothing is stored.
	 */
	private void saveSettings() {
		Point screenLocation = this.getLocation();

		String prefix = REPORT_CONFIG_FRAME_PREFIX_LID;
		DataSource userData = UserData.getMasterUser();
		if (userData != null) {
			SettingsCollection settingsCollection = userData.getSettingsCollection(0);
			SettingsData settings = settingsCollection.get(REPORT_CONFIG_FRAME_SETTINGS_DATA);
			if (settings == null) {
				settings = new SettingsData(0, REPORT_CONFIG_FRAME_SETTINGS_DATA, true);
			}
			settings.putInt(prefix + LOCATION_X_LID, screenLocation.x);
			settings.putInt(prefix + LOCATION_Y_LID, screenLocation.y);
			userData.saveSetting(settings);
		}
	}

	/**
	 * Catches closing from the window frame, which bypasses Cancel, so the position is still
	 * saved.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			saveSettings();
		}
		super.processWindowEvent(e);
	}

	/**
	 * Blends the theme's text background with pale yellow, passing weights 0.80 and 0.20, so
	 * required fields stand out while following the theme.
	 */
	private Color getRequiredBgColor() {
		Color reqBg = null;
		LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
		if (theme != null) {
			Color bg = theme.getTextBgColor();
			reqBg = LookAndFeelUtil.blendColor(bg, new Color(255, 255, 140), 0.80, 0.20);
		}
		if (reqBg == null) {
			reqBg = REQD_COLOR2;
		}
		return reqBg;
	}

	/**
	 * Field 901 is single-valued, so only its first entry names the report. For the attribute
	 * fields, a list such as IBM, MSFT is joined into "IBM; MSFT". Ids with no list leave the
	 * field's text as it was.
	 */
	private void populate() {
		List<OEField> reportNameFields = fieldHash.get(new Integer(901));
		if ((reportNameFields != null) && !reportNameFields.isEmpty()) {
			OEField reportNameField = reportNameFields.get(0);
			if (reportNameField != null) {
				reportNameTextField.setText(reportNameField.getDataAsString());
			}
		}

		for (AttributeTextField attTextField : attributeTextFields) {
			StringWriter buffer = new StringWriter();
			int oeFid = attTextField.getAttributeId();
			List<OEField> fields = fieldHash.get(oeFid);
			if (fields != null) {
				for (Iterator<OEField> fieldItr = fields.iterator(); fieldItr.hasNext();) {
					OEField field = fieldItr.next();
					String value = field.getDisplayString();
					buffer.append(value);
					if (fieldItr.hasNext()) {
						buffer.append("; ");
					}
				}
				attTextField.setText(buffer.toString());
			}
		}
	}

	/**
	 * Clears the validation messages before OK re-checks everything. The date and side messages
	 * are not cleared here.
	 */
	private void resetMessageLabels() {
		reportNameMessageLabel.setText("");
		templateMessageLabel.setText("");
		accountMessageLabel.setText("");
		emailMessageLabel.setText("");
		for (AttributeTextField tf : attributeTextFields) {
			tf.clearMessage();
		}
	}

	/**
	 * Integer-only formatted field for the day count. It is rewritten from range.getNumberDays
	 * whenever either date property changes; other properties are ignored.
	 */
	class DaysTextField extends JFormattedTextField implements PropertyChangeListener {
		public DaysTextField() {
			super(NumberFormat.getIntegerInstance());
		}

		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("startDate") || evt.getPropertyName().equals("stopDate")) {
				long days = range.getNumberDays();
				setValue(days);
			}
		}
	}

	/**
	 * When checked, the list is replaced by a single ALLCOMPANIESACCOUNTS marker; when unchecked,
	 * the list is emptied. Any account or company picks are lost either way.
	 */
	class AllAccountAction extends AbstractAction {
		public AllAccountAction() {
			super("All Accounts");
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof JCheckBox) {
				JCheckBox checkBox = (JCheckBox) e.getSource();
				boolean isSelected = checkBox.isSelected();
				accountCompanyListModel.clear();
				if (isSelected) {
					AccountCompanyListItem item = new AccountCompanyListItem();
					item.setItemType(AccountCompanyListItem.ItemType.ALLCOMPANIESACCOUNTS);
					accountCompanyListModel.addElement(item);
				}
			}
		}
	}

	/**
	 * Pressing Delete removes every selected account or company from the list, acting on key
	 * release.
	 */
	class AccountListKeyListener implements KeyListener {
		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				List<AccountCompanyListItem> selectedAccountsCompanies = accountList.getSelectedValuesList();
				for (AccountCompanyListItem item : selectedAccountsCompanies) {
					accountCompanyListModel.removeElement(item);
				}
			}
		}

		public void keyTyped(KeyEvent e) {
		}
	}

	/**
	 * Selecting all text on focus lets typed input replace the whole value.
	 */
	class TextFieldFocusListener implements FocusListener {
		public void focusGained(FocusEvent e) {
			if (e.getSource() instanceof AttributeTextField) {
				AttributeTextField textField = (AttributeTextField) e.getSource();
				textField.selectAll();
			}
		}

		/**
		 * Parses the text with the attribute's own rules and replaces that id's list in fieldHash,
		 * so an empty field stores whatever parse returns for empty text.
		 */
		public void focusLost(FocusEvent e) {
			if (e.getSource() instanceof AttributeTextField) {
				AttributeTextField textField = (AttributeTextField) e.getSource();
				String value = textField.getText();
				ReportAttribute attribute = textField.getAttribute();
				ArrayList<OEField> values = attribute.parse(value);
				fieldHash.remove(new Integer(attribute.getOEFieldId()));
				fieldHash.put(new Integer(attribute.getOEFieldId()), values);
			}
		}
	}

	/**
	 * Text input tied to one template attribute. Its document's character set depends on the field
	 * id (916, 917 and 918 each have their own pattern), and every one is capped at 512
	 * characters.
	 */
	class AttributeTextField extends JTextField {
		private ReportAttribute attribute;
		private JLabel messageLabel;

		public AttributeTextField(ReportAttribute attribute, JLabel messageLabel) {
			super();
			this.attribute = attribute;
			this.messageLabel = messageLabel;

			if (attribute.getOEFieldId() == 916) {
				setDocument(new PatternLengthDocument(symbolPattern, 512));
			} else if (attribute.getOEFieldId() == 917) {
				setDocument(new PatternLengthDocument(destinationPattern, 512));
			} else if (attribute.getOEFieldId() == 918) {
				setDocument(new PatternLengthDocument(userNamePattern, 512));
			} else {
				setDocument(new PatternLengthDocument(attributePattern, 512));
			}
		}

		public int getAttributeId() {
			return attribute.getOEFieldId();
		}

		public boolean isMultiple() {
			return attribute.isMultiple();
		}

		public ReportAttribute getAttribute() {
			return attribute;
		}

		public void clearMessage() {
			messageLabel.setText("");
		}

		public void putMessage(String message) {
			messageLabel.setText(message);
		}
	}

	/**
	 * Filters inserts by character pattern and total length. The limit counts the whole document,
	 * not just the insert.
	 */
	public class PatternLengthDocument extends PlainDocument {
		Pattern pattern;
		Matcher matcher;
		private final int limit;

		public PatternLengthDocument(Pattern pattern, int length) {
			super();
			limit = length;
			this.pattern = pattern;
		}

		/**
		 * A single character that does not match is dropped silently. An empty string matches
		 * neither branch and is ignored.
		 */
		public void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException {
			matcher = pattern.matcher(text);
			// a single typed character is inserted if it matches; pasted text
			// is truncated to the limit and every character must match
			if (text.length() == 1 && matcher.matches()) {
				if (getLength() + text.length() <= limit) {
					if (text.equalsIgnoreCase(";")) {
						// A typed ";" is stored as "; ", the same separator that populate uses
						// when joining values.
						text += " ";
					}
					super.insertString(offs, text, attrs);
				}
			} else if (text.length() > 1) {
				// Pasted text is cut to the remaining room. For example, with limit 40 and 38
				// characters present, pasting "abcd" keeps "ab".
				if (text.length() > limit - getLength()) {
					text = text.substring(0, limit - getLength());
				}

				for (int idx = 1; idx <= text.length(); idx++) {
					String character = text.substring(idx - 1, idx);
					matcher = pattern.matcher(character);
					// One bad character rejects the whole pasted text: a warning is shown and
					// nothing is inserted.
					if (!matcher.matches()) {
						JOptionPane.showMessageDialog(ReportConfigFrame.this, "The string " + text + " contains invalid characters", "Invalid Characters", JOptionPane.WARNING_MESSAGE);
						System.out.println("Illegal character " + character);
						return;
					}
				}
				super.insertString(offs, text, attrs);
			}
		}
	}

	/**
	 * Receives the search dialog's result and replaces the list: accounts first, then companies.
	 */
	class ReportAccountCompanySelectionListener implements AccountCompanySelectionListener {
		public void accountCompanySelected(List<OEMessageAccount> accountList, List<String> companyList) {
			accountCompanyListModel.clear();
			for (OEMessageAccount oeMessage : accountList) {
				AccountCompanyListItem item = new AccountCompanyListItem();
				item.setUnderlyingAcount(oeMessage);
				accountCompanyListModel.addElement(item);
			}
			for (String company : companyList) {
				AccountCompanyListItem item = new AccountCompanyListItem();
				item.setUnderlyingCompany(company);
				accountCompanyListModel.addElement(item);
			}
		}
	}

	class OEAccountSearchAction extends AbstractAction {

		public OEAccountSearchAction() {
			super("Search");
		}

		/**
		 * Passes the current list to the search as its starting selection. The all-accounts marker
		 * instead passes every company and account from the server collection and stops the scan.
		 */
		public void actionPerformed(ActionEvent e) {
			List<OEMessageAccount> accounts = new ArrayList<OEMessageAccount>();
			List<String> companies = new ArrayList<String>();
			AccountCompanyListItem item;
			int numAccounts = accountCompanyListModel.size();
			for (int i = 0; i < numAccounts; i++) {
				item = (AccountCompanyListItem) accountCompanyListModel.get(i);
				if (item.getItemType() == AccountCompanyListItem.ItemType.COMPANY) {
					companies.add(item.getUnderlyingCompany());
				} else if (item.getItemType() == AccountCompanyListItem.ItemType.ACCOUNT) {
					accounts.add(item.getUnderlyingAccount());
				} else if (item.getItemType() == AccountCompanyListItem.ItemType.ALLCOMPANIESACCOUNTS) {
					companies = OEServerConnection.getAccountCollection().getCompaniesList();
					accounts = OEServerConnection.getAccountCollection().getAccountList();
					break;
				}
			}
			ReportAccountCompanySelectionListener accountCompanySelectionListener = new ReportAccountCompanySelectionListener();
			new ReporterOEAccountSearch(ReportConfigFrame.this, accountCompanySelectionListener, accounts, companies);
		}
	}

	class StartDateAction extends AbstractAction implements PropertyChangeListener {
		private static final String START = "Start";

		public StartDateAction() {
			super(START);
		}

		/**
		 * Applies the picked date only when the calendar dialog's getButtonAction returns 1. Both
		 * dates are passed to cleanDate before they are compared.
		 */
		public void actionPerformed(ActionEvent e) {
			CalendarDialog dialog = new CalendarDialog(getContentPane());
			dialog.setModal(true);
			dialog.setVisible(true);

			if (dialog.getButtonAction() == 1) {
				GregorianCalendar startDate = dialog.getGC();
				GregorianCalendar stopDate = range.getStopDate();
				DateRange.cleanDate(startDate);
				DateRange.cleanDate(stopDate);

				// A start date after the end date, or after today, is refused with a warning and
				// leaves the range unchanged.
				if ((stopDate != null) && (startDate.after(stopDate))) {
					JOptionPane.showMessageDialog(ReportConfigFrame.this, "The start date cannot be after stop date", INVALID_DATE_MSG, JOptionPane.WARNING_MESSAGE);
				} else if (DateRange.isAfterToday(startDate)) {
					JOptionPane.showMessageDialog(ReportConfigFrame.this, "The start date cannot be a date in the future", INVALID_DATE_MSG, JOptionPane.WARNING_MESSAGE);
				} else {
					// With no end date yet, the end is set to a copy of the start before the start
					// is set. Listeners then see a full one-day range.
					if (stopDate == null) {
						stopDate = (GregorianCalendar) startDate.clone();
						range.setStopDate(stopDate);
					}
					range.setStartDate(startDate);
				}
			}
		}

		/**
		 * The button text shows the formatted start date, or "Start" once the date is cleared, as
		 * Reset does.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("startDate")) {
				GregorianCalendar cal = (GregorianCalendar) evt.getNewValue();
				if (cal != null) {
					putValue(Action.NAME, DATE_FORMAT.format(cal.getTime()));
				} else {
					putValue(Action.NAME, START);
				}
			}
		}
	}

	class EndDateAction extends AbstractAction implements PropertyChangeListener {
		private static final String END = "End";

		public EndDateAction() {
			super(END);
		}

		/**
		 * Same flow as the start action, but an end date before the start, or after today, is
		 * refused. It does not fill in a missing start date.
		 */
		public void actionPerformed(ActionEvent e) {
			CalendarDialog dialog = new CalendarDialog(getContentPane());
			dialog.setModal(true);
			dialog.setVisible(true);

			if (dialog.getButtonAction() == 1) {
				GregorianCalendar stopDate = dialog.getGC();
				GregorianCalendar startDate = range.getStartDate();
				DateRange.cleanDate(startDate);
				DateRange.cleanDate(stopDate);

				if ((startDate != null) && (stopDate.before(startDate))) {
					JOptionPane.showMessageDialog(ReportConfigFrame.this, "The stop date cannot be before start date", INVALID_DATE_MSG, JOptionPane.WARNING_MESSAGE);
				} else if (DateRange.isAfterToday(stopDate)) {
					JOptionPane.showMessageDialog(ReportConfigFrame.this, "The stop date cannot be a date in the future", INVALID_DATE_MSG, JOptionPane.WARNING_MESSAGE);
				} else {
					range.setStopDate(stopDate);
				}
			}
		}

		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("stopDate")) {
				GregorianCalendar cal = (GregorianCalendar) evt.getNewValue();
				if (cal != null) {
					putValue(Action.NAME, DATE_FORMAT.format(cal.getTime()));
				} else {
					putValue(Action.NAME, END);
				}
			}
		}
	}

	class ResetButtonAction extends AbstractAction {
		public ResetButtonAction() {
			super("Reset");
		}

		/**
		 * Empties every input and fieldHash. It then fires a synthetic SELECTED event, so
		 * doFormLayout rebuilds for the template the model still has selected and turns all the
		 * side checkboxes back on. populate finds nothing to fill.
		 */
		public void actionPerformed(ActionEvent e) {
			reportNameTextField.setText("");
			range.setStartDate(null);
			range.setStopDate(null);
			dateMessageLabel.setText("");
			accountCompanyListModel.clear();
			allAccountsCheckBox.setSelected(false);
			sideMessageLabel.setText("");
			for (AttributeTextField textField : attributeTextFields) {
				textField.setText("");
			}
			fieldHash.clear();
			resetMessageLabels();
			templateListener.itemStateChanged(new ItemEvent(templateCombo, 0, templateCombo.getItemAt(0), ItemEvent.SELECTED));
		}
	}

	/**
	 * Appends a field to the list for its id, creating the list if it is absent. If isSingular is
	 * true, the list is cleared first, so a second call for id 901 replaces the name rather than
	 * adding a second one.
	 */
	private void putField(OEField field, boolean isSingular) {
		ArrayList<OEField> fieldList = fieldHash.get(new Integer(field.getID()));
		if (fieldList == null) {
			fieldList = new ArrayList<OEField>();
			fieldHash.put(field.getID(), fieldList);
		}
		if (isSingular) {
			fieldList.clear();
		}
		fieldList.add(field);
	}

	class OKButtonAction extends AbstractAction {
		public OKButtonAction() {
			super("OK");
		}

		/**
		 * Checks every input in turn rather than stopping at the first error, so all the messages
		 * show at once. fieldHash is updated as each check runs, even if a later check fails.
		 * Focus goes to the blank report name first, otherwise to the first required attribute
		 * that is empty.
		 */
		public void actionPerformed(ActionEvent e) {
			JComponent focusComp = null; // component to focus on if invalid

			resetMessageLabels();

			boolean valid = true;
			int templateId = -1;
			GregorianCalendar startDate = null;
			GregorianCalendar stopDate = null;
			boolean isFixedDates = false;
			boolean isAllAccounts = false;

			ReportTemplate template = (ReportTemplate) templateCombo.getSelectedItem();
			if (template != null) {
				templateId = ((ReportTemplate) templateCombo.getSelectedItem()).getId();
				OEField templateField = new OEFieldLong(912, templateId);
				// The template id is stored as field 912, one value only.
				putField(templateField, true);
			} else {
				valid = false;
				templateMessageLabel.setText("<html><font color=\"red\">REQUIRED</font></html>");
			}

			String reportName = reportNameTextField.getText();
			reportName = reportName.trim();
			// The name is trimmed first, so a name made only of spaces fails as REQUIRED.
			if (reportName != null && !reportName.isEmpty()) {
				OEField reportNameField = new OEFieldString(901, reportName);
				putField(reportNameField, true);
			} else {
				valid = false;
				reportNameMessageLabel.setText("<html><font color=\"red\">REQUIRED</font></html>");
				focusComp = reportNameTextField;
			}

			// A null validity status from the range means the dates are acceptable. Any other
			// value is shown as the error text.
			if (range.getValidityStatus() == null) {
				isFixedDates = fixedDatesCheckBox.isSelected();
				startDate = range.getStartDate();
				stopDate = range.getStopDate();
			} else {
				valid = false;
				dateMessageLabel.setText("<html><p><font color=\"red\">" + range.getValidityStatus() + "</font></p></html>");
			}

			// at least one account must be present
			if ((accountCompanyListModel != null) && (accountCompanyListModel.getSize() > 0)) {
				isAllAccounts = allAccountsCheckBox.isSelected();
				int size = accountCompanyListModel.getSize();
				// Old account and company lists are dropped first. With all accounts selected they
				// stay absent, and the report records only the flag.
				fieldHash.remove(4353);
				fieldHash.remove(60);
				if (!isAllAccounts) {
					ArrayList<OEField> accountFields = new ArrayList<OEField>();
					ArrayList<OEField> companyFields = new ArrayList<OEField>();

					for (int index = 0; index < size; index++) {
						AccountCompanyListItem item = (AccountCompanyListItem) accountCompanyListModel.get(index);
						if (item != null) {
							if (item.getItemType() == AccountCompanyListItem.ItemType.COMPANY) {
								String company = item.getUnderlyingCompany();
								OEField field = new OEFieldString(4353, company);
								companyFields.add(field);
							} else if (item.getItemType() == AccountCompanyListItem.ItemType.ACCOUNT) {
								OEMessageAccount account = item.getUnderlyingAccount();
								if (account != null) {
									// The account's own field 60 is stored, not a newly built one.
									// Accounts missing that field are skipped with a console note.
									OEField field = account.findField(60);
									if (field != null) {
										accountFields.add(field);
									} else {
										System.out.println("Could not find the field szOE_ACCOUNT for selected account");
									}
								}
							}
						}
					}
					fieldHash.put(4353, companyFields);
					fieldHash.put(60, accountFields);
				}
			} else {
				valid = false;
				accountMessageLabel.setText("<html><p><font color=\"red\">At least one account<br>must be specified</font></p></html>");
			}

			// The editable combo returns the typed or chosen text.
			String emails = emailCombo.getSelectedItem().toString();

			ReportAttribute emailAtt = template != null ? template.getAttribute(908) : null;
			// The email text is split by the template's 908 attribute. Each part must pass
			// ViewUtil.isValidEmailAddress; a failing part sets the message, and a later failure
			// overwrites an earlier one. If the template has no 908 attribute, or the text is
			// empty, the REQUIRED message is set and validation fails.
			if ((emailAtt != null) && !emails.isEmpty()) {
				ArrayList<OEField> values = emailAtt.parse(emails);
				for (OEField field : values) {
					String email = field.getDataAsString();
					if (!ViewUtil.isValidEmailAddress(email)) {
						valid = false;
						emailMessageLabel.setText("<html><font color=\"red\">" + email + " is invalid" + "</font></html>");
					}
				}
				// valid also reflects the earlier checks, so emails are stored and remembered only
				// when nothing has failed so far. A combination not already in the combo is saved
				// for reuse, compared by exact string.
				if (valid) {
					fieldHash.put(908, values);
					DefaultComboBoxModel model = (DefaultComboBoxModel) emailCombo.getModel();
					int index = model.getIndexOf(emails);
					if (index < 0) {
						// a new entry
						OEReportsEmailsData.addEmail(emails);
					}
				}
			} else {
				valid = false;
				emailMessageLabel.setText("<html><p><font color=\"red\">REQUIRED</font></p></html>");
			}

			if (!buyCheckBox.isSelected() && !sellCheckBox.isSelected() && !buyCoverCheckBox.isSelected() && !shortSellCheckBox.isSelected()) {
				valid = false;
				sideMessageLabel.setText("<html><p><font color=\"red\">Select at least one side");
			} else {
				// Builds 911 from the checkboxes in the order b, s, bc, ss. For example, only buy
				// and short sell give [b, ss].
				ArrayList<OEField> sideList = new ArrayList<OEField>();
				if (buyCheckBox.isSelected()) {
					sideList.add(new OEFieldString(911, "b"));
				}
				if (sellCheckBox.isSelected()) {
					sideList.add(new OEFieldString(911, "s"));
				}
				if (buyCoverCheckBox.isSelected()) {
					sideList.add(new OEFieldString(911, "bc"));
				}
				if (shortSellCheckBox.isSelected()) {
					sideList.add(new OEFieldString(911, "ss"));
				}
				fieldHash.put(911, sideList);
			}

			// process the attribute text fields
			for (AttributeTextField textField : attributeTextFields) {
				String text = textField.getText();
				ReportAttribute att = textField.getAttribute();
				ArrayList<OEField> values = att.parse(text);

				// check for required field
				if (att.isRequired() && values.isEmpty()) {
					valid = false;
					if (focusComp == null) // focus on first invalid field
					{
						focusComp = textField;
					}
					System.out.println("Report paramter " + att.getName() + " is empty");
					textField.requestFocus();
					textField.putMessage("<html><font color=\"red\">REQUIRED</font></html>");
				}
				fieldHash.put(new Integer(att.getOEFieldId()), values);
			}

			// Every list in fieldHash is handed to the report, including the empty lists left by
			// blank optional fields.
			if (valid) {
				if (mode == MODE.NEW) {
					Report report = new Report();
					report.setAllAccounts(isAllAccounts);
					report.setStartDate(startDate);
					report.setStopDate(stopDate);
					report.setFixedDates(isFixedDates);

					for (Iterator<Integer> iter = fieldHash.keySet().iterator(); iter.hasNext();) {
						Integer key = iter.next();
						report.putFields(fieldHash.get(key));
					}
					ReportManager.instance().addReport(report);
				} else // EDIT MODE
				{
					// The report is reset before refilling, so ids that were removed in the dialog
					// do not survive from the old contents.
					editingReport.reset();
					editingReport.setAllAccounts(isAllAccounts);
					editingReport.setStartDate(startDate);
					editingReport.setStopDate(stopDate);
					editingReport.setFixedDates(isFixedDates);
					for (Iterator<Integer> iter = fieldHash.keySet().iterator(); iter.hasNext();) {
						Integer key = iter.next();
						editingReport.putFields(fieldHash.get(key));
					}
					ReportManager.instance().updateReport(editingReport);
				}

				saveSettings();
				ReportConfigFrame.this.dispose();
			} else {
				if (focusComp != null) {
					focusComp.requestFocus();
				}
				ReportConfigFrame.this.pack();
			}
		}
	}

	class CancelButtonAction extends AbstractAction {
		public CancelButtonAction() {
			super("Cancel");
		}

		/**
		 * Closes without touching the report. In edit mode the cloned lists are simply discarded.
		 */
		public void actionPerformed(ActionEvent e) {
			saveSettings();
			ReportConfigFrame.this.dispose();
		}
	}

	class TemplateItemListener implements ItemListener {
		/**
		 * JComboBox fires DESELECTED for the old item and SELECTED for the new one. Only SELECTED
		 * rebuilds, so each change rebuilds once.
		 */
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				doFormLayout();
			}
		}
	}

	/**
	 * Keeps the template choices in step with ReportManager's template add and remove notices.
	 */
	class TemplateComboBoxModel extends DefaultComboBoxModel implements ReportTemplateListener {
		public void templateAdded(ReportTemplate report) {
			addElement(report);
		}

		public void templateRemoved(ReportTemplate report) {
			removeElement(report);
		}

		public void clear() {
			removeAllElements();
		}
	}
}
