/*
 * Loads a semicolon- or tab-delimited text file of orders into a table, checks each row and sends
 * the rows to the order server when the user submits. The first line of the file names the
 * columns. Each later line becomes an OEMessage that starts from the defaults set in the form,
 * takes the file's values by column position, and is then normalized by validateFields. The
 * table's LoadAwayRenderer colors each cell by whether its value is present and required. The
 * enableOK flag is set true at the start of each load and cleared by parse failures, read errors
 * and red required cells; submitting checks every cell first and sends only while the flag is
 * still true.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.fields.LoadOrdersFields;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.view.CalendarDialog;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NComboBoxRenderer;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.NCalendar;
import com.rentazo.util.SpringUtilities;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OEAccountLoadAway extends MainFrame {

	/**
	 * Every label, button text and message in this frame comes from this bundle.
	 */
	protected static ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);

	private static Logger logger = LoggerFactory.getLogger(OEAccountLoadAway.class);

	JPanel jpContainer = new JPanel();
	JTextField jtfFilePath = new JTextField(50);
	JPanel jpFPButtons = new JPanel();
	JButton jbGo = new JButton(doneAwayBundle.getString("OEALA_Load"));
	JButton jbBrowse = new JButton(doneAwayBundle.getString("OEALA_Browse"));
	JButton jbOK = new JButton(doneAwayBundle.getString("OEALA_Submit"));
	JButton jbCancel = new JButton(doneAwayBundle.getString("OEALA_Close"));
	JButton jbCalendar = new JButton(doneAwayBundle.getString("OEALA_Date"));
	private JLabel jlFilePath = new JLabel(doneAwayBundle.getString("OEALA_ImportFile"), SwingConstants.TRAILING);
	private JLabel jlAccount = new JLabel(doneAwayBundle.getString("OEALA_Account"), SwingConstants.TRAILING);
	private JLabel jlCurrency = new JLabel(doneAwayBundle.getString("OEALA_Currency"), SwingConstants.TRAILING);
	private JLabel jlDestination = new JLabel(doneAwayBundle.getString("OEALA_Destination"), SwingConstants.TRAILING);
	private JLabel jlValidFromDate = new JLabel(doneAwayBundle.getString("OEALA_ValidFromDate"), SwingConstants.TRAILING);
	private JLabel jlRefID = new JLabel(doneAwayBundle.getString("OEALA_RefID"), SwingConstants.TRAILING);
	private JLabel exchangeLabel = new JLabel(doneAwayBundle.getString("ExchangeComboBox_label"), SwingConstants.TRAILING);
	JComboBox exchangeComboBox = new JComboBox(ExchangeCode.allExchangesWithoutECNSSortedByName);

	AccountComboBox jcbAccount = new AccountComboBox(false);
	JCheckBox jcbClearOrder = new JCheckBox();
	JTextField jtfDestination = new JTextField();
	RefIDComboBox refIDCombo = new RefIDComboBox();
	JPanel importFilePanel;
	private CurrencyComboBox jcbCurrency = new CurrencyComboBox();
	protected OELogTableModel tableModel;
	protected LoadAwayRenderer cellRenderer;

	/**
	 * This is the shared static array from LoadOrdersFields, so the setEnabled(false) calls in
	 * initComponents change it for every other user of that array as well.
	 */
	public static OELogViewItem[] columnfieldIDs = LoadOrdersFields.columnfieldIDs;

	/**
	 * Gates submitting. doFile and resetFile set it to true, and after that the code only ever
	 * sets it to false: on a bad integer or date, on a read error, or when the renderer finds an
	 * empty required cell.
	 */
	protected boolean enableOK = true;
	protected static final String EMPTY_STRING = "";
	/**
	 * Both characters separate columns, so a single line may mix semicolons and tabs.
	 */
	protected static final String DELIMITERS = ";\t";
	/**
	 * Header names are compared after the header token is lowercased, so these values must stay
	 * lowercase to match.
	 */
	protected static String SIZE_STR = "quantity";
	protected static String PRICE_STR = "price";
	protected static String CLEAR_STR = "clearing";
	protected static String REF_ID_STR = "refid";
	protected static String ACC_TYPE_STR = "acctype";
	protected static String DATE_STR = "date";
	protected static String CURRENCY_HEADER_STR = "currency";
	protected static String EXCHANGE_STR = "exchange";
	protected static String SYMBOL_STR = OrderEntryStrings.LABEL_SYMBOL.toLowerCase();
	protected static String DEST_STR = OrderEntryStrings.LABEL_DESTINATION.toLowerCase();
	protected static String ACCOUNT_STR = OrderEntryStrings.LABEL_ACCOUNT.toLowerCase();
	/**
	 * Once this is set, later wrong-count reports go only to the console. Only initComponents sets
	 * it back to false, so it stays set across later loads in the same frame.
	 */
	private boolean supressErrorMessages = false;

	public OEAccountLoadAway() {
		initComponents();
	}

	/**
	 * Creates new form OEAccountLoadAway
	 */
	public OEAccountLoadAway(OEMessageAccount account) {
		setAccount(account);
		initComponents();
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	protected void initComponents() {
		setTitle(doneAwayBundle.getString("OEALA_Title"));
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		// Hiding instead of disposing keeps the frame and its loaded table available to show
		// again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		jpFPButtons.setLayout(new GridLayout(0, 2, 0, 0));
		jcbClearOrder.setText(doneAwayBundle.getString("OEALA_ClearingOrders"));
		jcbClearOrder.setHorizontalAlignment(SwingConstants.CENTER);
		jpFPButtons.add(jbGo);
		jpFPButtons.add(jbBrowse);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(jbOK);
		buttonPanel.add(jbCancel);

		exchangeComboBox.setRenderer(new NComboBoxRenderer());
		// Traced: null goes to index 0, then codes 14, 15 and 13 are placed at 0, 1 and 2, which
		// pushes null to 3; the separator goes to 4. The list becomes 14, 15, 13, null, "------",
		// then the sorted list, and code 14 is selected. getDefaults adds an exchange only for an
		// ExchangeCode item, so choosing null or the separator adds none.
		exchangeComboBox.insertItemAt(null, 0);
		exchangeComboBox.insertItemAt(ExchangeCode.findExchangeCode(14), 0);
		exchangeComboBox.insertItemAt(ExchangeCode.findExchangeCode(15), 1);
		exchangeComboBox.insertItemAt(ExchangeCode.findExchangeCode(13), 2);
		exchangeComboBox.insertItemAt("------", 4);
		exchangeComboBox.setSelectedIndex(0);

		// Pressing Enter in the path field and clicking Load both load the file whose path is
		// typed in the field.
		jtfFilePath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jtfFilePathActionPerformed();
			}
		});
		jbGo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jtfFilePathActionPerformed();
			}
		});
		jbBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbBrowseActionPerformed();
			}
		});
		jbCalendar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbCalendarActionPerformed(evt);
			}
		});
		jbOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbOKActionPerformed();
			}
		});
		jbCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbCancelActionPerformed();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				thisWindowClosing();
			}
		});

		jcbAccount.setRenderer(new AccountRenderer());

		// Read-only accounts are left out. The combo is editable, but a typed entry that is not an
		// OEMessageAccount adds no account field in getDefaults or validateFields.
		jcbAccount.setData(OEServerConnection.getAccountCollection().getAccountListMinusReadOnly());
		jcbAccount.setEditable(true);
		// LoadAwayRenderer treats a header item's enabled flag as "required", so these five
		// columns are only shown yellow when empty and never block submitting.
		columnfieldIDs[5].setEnabled(false);
		columnfieldIDs[6].setEnabled(false);
		columnfieldIDs[7].setEnabled(false);
		columnfieldIDs[8].setEnabled(false);
		columnfieldIDs[9].setEnabled(false);
		tableModel = new OELogTableModel(LoadOrdersFields.columnfieldIDs);
		JTable table = createTable(tableModel);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The field IDs from getKeyIDParts are handed to the model as its row lookup keys.
		tableModel.setRowLookupKeys(getKeyIDParts());

		supressErrorMessages = false;
		OEConnected oeConnect = OEServerConnection.getConnectedMessage();
		// The clearing checkbox is disabled only when the server's connected message says clearing
		// is not allowed. With no connected message, it keeps its default enabled state.
		if (oeConnect != null) {
			boolean doClear = oeConnect.canClearDoneAway();
			jcbClearOrder.setEnabled(doClear);
		}

		importFilePanel = new JPanel(new BorderLayout());
		// Before layout the panel's size is 0 by 0; only the returned Dimension object is used,
		// with both values overwritten to give a 500 by 150 preferred size.
		Dimension size = importFilePanel.getSize();
		size.height = 150;
		size.width = 500;
		importFilePanel.setPreferredSize(size);
		importFilePanel.setBorder(ViewUtil.getTitleBorder(doneAwayBundle.getString("OEALA_ImportFile")));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		importFilePanel.add(scrollPane, BorderLayout.CENTER);

		JPanel defaultsPanel = new JPanel();
		defaultsPanel.setBorder(ViewUtil.getTitleBorder(doneAwayBundle.getString("OEALA_Defaults")));
		SpringLayout layout = new SpringLayout();
		defaultsPanel.setLayout(layout);
		defaultsPanel.add(jlAccount);
		defaultsPanel.add(jcbAccount);

		defaultsPanel.add(jlDestination);
		defaultsPanel.add(jtfDestination);
		defaultsPanel.add(jlRefID);
		defaultsPanel.add(refIDCombo);

		defaultsPanel.add(jlCurrency);
		defaultsPanel.add(jcbCurrency);

		defaultsPanel.add(exchangeLabel);
		defaultsPanel.add(exchangeComboBox);

		JPanel validFromPanel = new JPanel();
		validFromPanel.add(jlValidFromDate);
		validFromPanel.add(jbCalendar);

		defaultsPanel.add(jcbClearOrder);
		defaultsPanel.add(validFromPanel);

		// There are twelve components in six rows of two: five label and control pairs, then the
		// checkbox and the date panel. Adding or removing one means changing the row count here.
		SpringUtilities.makeCompactGrid(defaultsPanel, 6, 2, 5, 5, 5, 5);


		// getFileBrowsePanel adds jbGo and jbBrowse again. A Swing component has only one parent,
		// so this moves them out of jpFPButtons, which is never added to the window.
		getContentPane().add(getFileBrowsePanel());
		getContentPane().add(defaultsPanel);
		getContentPane().add(importFilePanel);
		getContentPane().add(buttonPanel);
		pack();
	}

	protected JPanel getFileBrowsePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(jlFilePath);
		panel.add(jtfFilePath);
		panel.add(jbGo);
		panel.add(jbBrowse);
		return panel;
	}

	protected Object[] getKeyIDParts() {
		// 110, 29 and 348 are the IDs that getLogViewItem gives the date, exchange and currency
		// headers. The method is protected so a subclass can key rows on other fields.
		Object[] keyIDParts = { 19, 26, 110, 29, 348 };

		return keyIDParts;
	}

	public void setAccount(OEMessageAccount account) {
		// Any exception, including one from a null account, is ignored and the combo's selection
		// is left as it was.
		try {
			jcbAccount.setSelectedAccount(account.getAccountNumber());
		} catch (Exception e) {

		}

	}

	void close() {
		// This goes through the overridden setVisible, so hiding the frame also runs
		// initDefaultCurrency.
		setVisible(false);
	}

	public void dispose() {
		super.dispose();
	}

	void thisWindowClosing() {
		close();
	}

	public JTable createTable(OELogTableModel tableModel) {
		cellRenderer = new LoadAwayRenderer();
		// A column's own renderer wins. Otherwise every cell uses the one shared LoadAwayRenderer,
		// which checkAllCells also drives, so painting and checking share its row and col fields.
		JTable table = new JTable(tableModel) {
			public TableCellRenderer getCellRenderer(int row, int column) {
				TableColumnModel tcm = getColumnModel();
				TableColumn tc = tcm.getColumn(column);
				TableCellRenderer renderer = tc.getCellRenderer();

				if (renderer != null) {
					return renderer;
				}
				return cellRenderer;
			}
		};
		table.setAutoCreateColumnsFromModel(true);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setAutoscrolls(true);

		return table;
	}

	private OEField getField(OELogViewItem viewItem, String item, int lineNumber) {
		OEField field = null;
		// The field class depends on the column's message info ID. The factory builds it from a
		// one-byte zero array, and the code below then sets the value from the file text according
		// to the field's subclass. Other field types keep that placeholder value.
		int type = viewItem.getMessageInfoID();
		byte[] data = { 0 };
		field = OEFieldFactory.createField(type, data);
		if (field instanceof OEFieldString) {
			((OEFieldString) field).setString(item);
		} else if (field instanceof OEFieldExchange) {
			int value = ExchangeCode.getExchangeCode(item);
			((OEFieldExchange) field).setInteger(value);
		} else if (field instanceof OEFieldLong) {
			try {
				// A bad integer is reported and blocks submitting, but the field is still returned
				// and replaces the default in the row.
				int value = Util.parseInt(item);
				((OEFieldLong) field).setInteger(value);
			} catch (Exception ex) {
				// report the value and block submitting
				ex.printStackTrace();
				showNoMatch(item, lineNumber, viewItem);
				enableOK = false;
			}
		} else if (field instanceof OEFieldDouble) {
			try {
				// A bad decimal is reported but does not clear enableOK. It only stops later
				// wrong-count dialogs.
				double value = Util.parseDouble(item);
				((OEFieldDouble) field).setDouble(value);
			} catch (Exception ex) {
				showNoMatch(item, lineNumber, viewItem);
				supressErrorMessages = true;
			}
		} else if (field instanceof OEFieldDateTime) {
			try {
				// File dates must be month, day and two-digit year, e.g. 03/15/24. A failed parse
				// is reported and blocks submitting.
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
				Date date = formatter.parse(item);
				((OEFieldDateTime) field).setDate(date);
			} catch (ParseException pe) {
				pe.printStackTrace();
				showNoMatch(item, lineNumber, viewItem);
				enableOK = false;
			}
		}
		return field;
	}

	private void showNoMatch(String item, int lineNumber, OELogViewItem viewItem) {
		showError(MessageFormat.format(
				doneAwayBundle.getString("OEALA_NoMatch"),
				item,
				Integer.valueOf(lineNumber),
				viewItem.getDisplayName()));
	}

	private OELogViewItem getLogViewItem(String item) {
		// Each known header name maps to the view item whose message info ID decides the field
		// type and ID for that column. For example, "account" gives field 24, which validateFields
		// resolves into an account number.
		if (item.equals(ACCOUNT_STR)) {
			return new OELogViewItem(24, 24, OrderEntryStrings.LABEL_ACCOUNT, null);
		}
		if (item.equals(SIZE_STR)) {
			return OEColumnFields.shares;
		}
		if (item.equals(SYMBOL_STR)) {
			return OEColumnFields.symbol;
		}
		if (item.equals(PRICE_STR)) {
			return OEColumnFields.price;
		}
		if (item.equals(DEST_STR)) {
			return OEColumnFields.destination;
		}
		if (item.equals(CLEAR_STR)) {
			return new OELogViewItem(226, 226, "Clearing", null);
		}
		if (item.equals(REF_ID_STR)) {
			return OEColumnFields.userData;
		}
		if (item.equals(ACC_TYPE_STR)) {
			return OEColumnFields.accountType;
		}
		if (item.equals(DATE_STR)) {
			return new OELogViewItem(110, 110, "Date", null);
		}
		if (item.equals(CURRENCY_HEADER_STR)) {
			return new OELogViewItem(348, 348, "Currency", null);
		}
		if (item.equals(EXCHANGE_STR)) {
			return new OELogViewItem(29, 29, "Exchange", null);
		}
		// Any other name gives null. The null still takes up a slot in the header list, so later
		// columns keep their positions.
		return null;
	}

	private List<OELogViewItem> parseHeaderLine(String str) {
		List<OELogViewItem> items = new Vector<>();
		if (str != null) {
			// Delimiters are not returned here, so adjacent delimiters produce no empty token. The
			// header needs one non-blank name per column, because data lines count every
			// delimiter.
			StringTokenizer st = new StringTokenizer(str, DELIMITERS);
			while (st.hasMoreTokens()) {
				String item = st.nextToken();
				// Lowercasing makes header names case-insensitive. For example, "Quantity" and
				// "QUANTITY" both match SIZE_STR.
				item = item.toLowerCase();
				items.add(getLogViewItem(item));
			}
		}
		return items;
	}

	private OEMessageAccount accountIsValid(OEField account) {
		OEMessageAccount retVal = null;
		if (account instanceof OEFieldString) {
			String accountStr = ((OEFieldString) account).getString();
			// Accounts are matched by display name against the server's account collection. No
			// match gives null.
			retVal = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountStr);
		}
		return retVal;
	}

	private OEMessage validateFields(OEMessage message) {
		// Field 24 holds an account name only when the file has an account column. getDefaults
		// never adds field 24.
		OEField field = message.findField(24);
		if (field instanceof OEFieldString) {
			OEMessageAccount account = accountIsValid(field);
			// An unknown account name is dropped, so the row keeps the account number from the
			// form's account combo, if the defaults added one.
			if (account == null) {
				message.deleteField(24);
			} else {
				try {
					// A known account replaces the default account number (field 60) and sets the
					// message type field to the account's ref ID. Any exception is logged and the
					// row keeps what it had.
					message.replaceField(new OEFieldLong(60, account.getAccountNumber()));
					OEFieldLong typeRefID = new OEFieldLong(197, account.getRefID());
					message.setType(typeRefID);
				} catch (Exception e) {
					logger.error("Exception ", e);
					//pass on
				}
			}
		} else {
			// With no account in the file, the account selected in the combo fills in the name,
			// number and ref ID.
			Object obj = jcbAccount.getSelectedItem();
			if (obj instanceof OEMessageAccount) {
				OEMessageAccount oema = (OEMessageAccount) obj;
				try {
					message.replaceField(new OEFieldString(24, oema.getAccountName()));
					message.replaceField(new OEFieldLong(60, oema.getAccountNumber()));
					OEFieldLong typeRefID = new OEFieldLong(197, oema.getRefID());
					message.setType(typeRefID);
				} catch (Exception e) {
					logger.error("Excpetion ", e);
					//pass on
				}
			}
		}

		// a negative quantity means a sell
		field = message.findField(36);
		// Traced: a quantity of -200 adds trade type 3 and stores 200; a quantity of 200 adds
		// trade type 1. The account type added below is decided from the original sign, which size
		// still holds.
		if (field instanceof OEFieldLong) {
			int size = ((OEFieldLong) field).getInteger();
			if (size < 0) {
				message.addField(new OEFieldTradeType(3));
				((OEFieldLong) field).setInteger(-size);
				message.replaceField(field);
			} else {
				message.addField(new OEFieldTradeType(1));
			}
			// An account type from the file (field 87) is kept. Otherwise it is 2, or 4 when the
			// quantity was negative.
			field = message.findField(87);
			if (field == null) {
				int type = 2;
				if (size < 0) {
					type = 4;
				}
				field = new OEFieldAccountType(type);
				message.addField(field);
			}
		}
		field = message.findField(62);
		if (field instanceof OEFieldDouble) {

		}
		// The symbol is uppercased before the suffix check, so ",o" also matches. For example,
		// "ibm,o" becomes "IBM" with field 245 set to 2.
		field = message.findField(19);
		if (field instanceof OEFieldString) {
			String upperString = ((OEFieldString) field).getString().toUpperCase();
			if (upperString.endsWith(",O")) {
				upperString = upperString.substring(0, upperString.length() - 2);
				message.setLong(245, 2);
			}
			((OEFieldString) field).setString(upperString);
			message.replaceField(field);
		}
		field = message.findField(104);
		field = message.findField(226);
		if (field instanceof OEFieldLong) {
		}
		// Currency codes from the file or from the default are stored in uppercase.
		field = message.findField(348);
		if (field instanceof OEFieldString) {
			String upperString = ((OEFieldString) field).getString().toUpperCase();
			((OEFieldString) field).setString(upperString);
			message.replaceField(field);
		}
		field = message.findField(29);
		if (field instanceof OEFieldLong) {
			message.replaceField(field);
		}

		return message;
	}

	private OEMessage parseMessageLine(List<OELogViewItem> headerItems, String str, int lineNumber) {
		// The row starts as the form's defaults. Each value from the file then replaces the field
		// with the same ID, so a file column overrides the form.
		OEMessage items = getDefaults();
		if (str != null) {
			// Delimiters are returned as tokens so that empty columns still count. For example, in
			// "IBM;;100" the 100 goes to column 2.
			StringTokenizer st = new StringTokenizer(str, DELIMITERS, true);
			int index = 0;
			while (st.hasMoreTokens()) {
				String item = st.nextToken();
				// index counts delimiters seen, which is the zero-based column of the next value.
				if (DELIMITERS.indexOf(item) != -1) {
					index++;
					continue;
				} else if (item.startsWith("//")) {
					return null;
				} else {
					try {
						// Vector.get throws ArrayIndexOutOfBoundsException when a line has more
						// columns than the header, and that is reported here as a wrong column
						// count.
						OEField field = getField(headerItems.get(index), item, lineNumber);
						items.replaceField(field);
					} catch (ArrayIndexOutOfBoundsException ex) {
						String errorMessage = MessageFormat.format(
								doneAwayBundle.getString("OEALA_WrongCount"),
								Integer.valueOf(lineNumber));
						// Only the first wrong-count message in the frame's life is shown as a
						// dialog. Later ones are only printed.
						showError(errorMessage, supressErrorMessages);
						supressErrorMessages = true;
					}
				}
			}
			// A line with fewer delimiters than header columns minus one is only noted on the
			// console. The missing columns keep their default values.
			if (headerItems.size() - 1 != index) {
				StringOut.println(headerItems.size() + ", " + index + " didn't match");
			}
			// Comment lines never reach this call, because they return early above.
			items = validateFields(items);
		}
		return items;
	}

	private void parseFile(File file) {
		// try-with-resources closes the reader even if parsing throws partway through.
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {

			int lineNumber = 0;
			String str = br.readLine();
			lineNumber++;
			List<OELogViewItem> headerMap = parseHeaderLine(str);
			str = br.readLine();
			if (str != null) {
				str = str.trim();
				lineNumber++;
				while (str != null) {
					str = str.trim();
					// Blank lines are skipped but still counted, so error messages match the line
					// numbers in the file.
					if (str.length() > 0) {
						OEMessage message = parseMessageLine(headerMap, str, lineNumber);
						if (message != null) {
							tableModel.addRow(new MessageTableRowAdaptor(message));
						}
					}
					str = br.readLine();
					lineNumber++;
				}
			}
		} catch (FileNotFoundException exception) {
			String errorString;
			// An empty path field gives new File(""), which the reader cannot open. That case gets
			// the "no file selected" message instead of "doesn't exist".
			if (file != null && file.getPath().length() <= 0) {
				errorString = OEAccountLoadAway.doneAwayBundle.getString("OEALA_NoFileSelected");
			} else {
				errorString = "\"" + file + "\" " + OEAccountLoadAway.doneAwayBundle.getString("OEALA_DoesntExist");
			}
			NOptionPane.showMessageDialog(
					getFrame(),
					errorString,
					OEAccountLoadAway.doneAwayBundle.getString("OEALA_FileNotFound"),
					JOptionPane.ERROR_MESSAGE);
		} catch (Exception exception) {
			// Reading stops at the failing line. Rows already added stay in the table, but
			// submitting is blocked until the next load.
			StringOut.printException(exception);
			enableOK = false;
			showError("\"" + file + "\" " + exception);
		}
	}

	private void clearTable() {
		tableModel.clearTable();
		tableModel.fireTableDataChanged();
	}

	private void resetFile() {
		clearTable();
		// After a successful submit, the table and the path field are cleared and the panel title
		// goes back to its generic label.
		enableOK = true;
		importFilePanel.setBorder(ViewUtil.getTitleBorder(doneAwayBundle.getString("OEALA_InputFile")));
		jtfFilePath.setText(OEAccountLoadAway.EMPTY_STRING);
	}

	/**
	 * enableOK is reset before each load because the load and the cell checks only ever clear it.
	 */
	private void doFile(File file) {
		clearTable();
		enableOK = true;
		importFilePanel.setBorder(ViewUtil.getTitleBorder(file.getPath()));
		parseFile(file);
	}

	public void jbBrowseActionPerformed() {
		JFileChooser chooser = new JFileChooser();
		View.changeFontStatic(chooser, LAFSettings.getDialog_UniCode_Font());
		// Only directories and names ending in .txt, in any case, can be chosen.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() || file.getName().toLowerCase().endsWith(".txt");
			}

			public String getDescription() {
				return "*.txt";
			}
		});

		// A cancelled dialog leaves the current path and table unchanged.
		int returnVal = chooser.showOpenDialog(getFrame());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			jtfFilePath.setText(chooser.getSelectedFile().getPath());
			doFile(chooser.getSelectedFile());
		}
	}

	public void jtfFilePathActionPerformed() {
		// The typed text is taken as-is, so an empty field leads to the "no file selected" message
		// in parseFile.
		File file = new File(jtfFilePath.getText());
		doFile(file);
	}

	private void showError(String error) {
		// Errors are shown with the informational title and icon, not as error dialogs.
		JOptionPane.showMessageDialog(
				getFrame(),
				error,
				OrderEntryStrings.resourceHandler.getString("message.title.informational"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	private void showError(String error, boolean suppressError) {
		// The message is always printed to the console. The dialog is shown only when it is not
		// suppressed.
		if (!suppressError) {
			showError(error);
		}
		StringOut.println(error);
	}

	private OEMessage getDefaults() {
		// Builds each row's starting message from the form, using the same field IDs that
		// validateFields and the renderer read back: 60 account number, 42 destination, 104 ref
		// ID, 348 currency and 226 clearing.
		OEMessage message = OEMessageFactory.createOEMessage(197);
		Object obj = jcbAccount.getSelectedItem();
		if (obj instanceof OEMessageAccount) {
			OEMessageAccount oema = (OEMessageAccount) obj;
			try {
				message.addField(new OEFieldLong(60, oema.getAccountNumber()));
			} catch (Exception e) {
				//pass on
			}
		}
		// The date comes from the calendar button's text, which getDateTime parses. Any text that
		// is not a date, such as the initial label, gives the current time.
		message.addField(getDateTime(jbCalendar.getText()));
		String destStr = jtfDestination.getText().trim();
		if (destStr.length() > 0) {
			message.addField(new OEFieldString(42, destStr));
		}
		// Blank ref ID and destination values are left out, so the columns they would fill stay
		// empty unless the file supplies them.
		String valueStr = ((String) refIDCombo.getSelectedItem()).trim();
		if (valueStr.length() > 0) {
			message.addField(new OEFieldString(104, valueStr));
		}
		valueStr = jcbCurrency.getSelectedCurrency().getName();
		if (valueStr != null && valueStr.length() > 0) {
			message.addField(new OEFieldString(348, valueStr));
		}
		// Only a real ExchangeCode adds an exchange field. The null entry and the separator string
		// add none.
		Object selectedExchange = exchangeComboBox.getSelectedItem();
		ExchangeCode exchangeCode = selectedExchange instanceof ExchangeCode ? (ExchangeCode) selectedExchange : null;
		if (exchangeCode != null) {
			int exchangeId = exchangeCode.getExchangeCodeInt();
			message.addField(new OEFieldExchange(exchangeId));
		}
		// The clearing field is always present, set from the checkbox, so the file's clearing
		// column can only replace it.
		if (jcbClearOrder.isSelected()) {
			message.addField(new OEFieldBoolean(226, true));
		} else {
			message.addField(new OEFieldBoolean(226, false));
		}
		return message;
	}

	private GregorianCalendar getHistoryGC(String sDate) {
		GregorianCalendar gc = new NCalendar();
		// The text is parsed in the default locale's date format. If parsing fails, the calendar
		// is returned as NCalendar constructs it.
		try {
			DateFormat df = DateFormat.getDateInstance();
			Date date = df.parse(sDate);
			gc.setTime(date);
		} catch (ParseException pe) {
		}
		return gc;
	}

	private String getHistory(String sDate) {
		OEFieldDateTime OEFDT = null;
		// A button text that parses as a date is returned unchanged. Any other text becomes the
		// "today" label.
		try {
			DateFormat df = DateFormat.getDateInstance();
			OEFDT = new OEFieldDateTime(df.parse(sDate));
		} catch (ParseException pe) {
			if (!sDate.equals(OrderEntryStrings.LABEL_TODAY)) {
				sDate = OrderEntryStrings.LABEL_TODAY;
			}
		}
		return sDate;
	}

	private OEFieldDateTime getDateTime(String sDate) {
		// This starts from the current time so that a text that cannot be parsed still gives a
		// valid date field.
		OEFieldDateTime dtF = new OEFieldDateTime(System.currentTimeMillis());
		try {
			DateFormat df = DateFormat.getDateInstance();
			dtF = new OEFieldDateTime(df.parse(sDate));
		} catch (ParseException pe) {
		}
		return dtF;
	}

	public void jbCalendarActionPerformed(AWTEvent e) {
		CalendarDialog cd;
		// The button's ActionListener passes an ActionEvent, so that path takes the branch below,
		// which places the dialog at the button's screen position.
		if (e instanceof MouseEvent) {
			Point point = ((MouseEvent) e).getPoint();

			Object obj = e.getSource();//get an obj
			if (obj instanceof JButton) //check to make sure it is
			//			a JButton
			{
				Point screenPoint = ((JButton) obj).getLocationOnScreen();
				point.x += screenPoint.x;
				point.y += screenPoint.y;
				cd = new CalendarDialog(getFrame(), getHistoryGC(((JButton) obj).getText()), new Point(point.x, point.y));
			} else {
				cd = new CalendarDialog(getFrame(), new Point(point.x, point.y));
			}
		} else {
			Object obj = e.getSource();//get an obj
			if (obj instanceof JButton) //check to make sure it is
			//			a JButton
			{
				Point screenPoint = ((JButton) obj).getLocationOnScreen();
				cd = new CalendarDialog(getFrame(), getHistoryGC(((JButton) obj).getText()), new Point(screenPoint.x, screenPoint.y));
			} else {
				cd = new CalendarDialog(getFrame());
			}
		}

		// Weekends cannot be picked in the dialog.
		cd.lockCalendar(new NCalendar(), 1);
		cd.setWeekEndsValid(false);
		cd.setVisible(true);

		// The chosen date is written back in the default locale date format, the same one
		// getDateTime parses, so the button text converts back to the same date.
		DateFormat df = DateFormat.getDateInstance();
		if (cd.getButtonAction() == 1) {
			Object obj = e.getSource();//get an obj
			if (obj instanceof JButton) //check to make sure it is
			//a JButton
			{
				((JButton) obj).setText(getHistory(df.format(cd.getSelectedDate())));
			}
		}
		cd.dispose();
	}

	public void jbOKActionPerformed() {
		// The check runs the renderer over every cell, which can only clear enableOK. If any
		// required cell is empty, the table is kept so the user can correct it.
		checkAllCells();
		if (!enableOK) {
			showError(doneAwayBundle.getString("OEALA_MissingParams"));
		} else {
			submitOrders();
			resetFile();
		}
	}

	private void checkAllCells() {
		// row and col must be set before setValue, because setValue reads them to find the row's
		// message and the column's header item.
		for (int r = 0; r < tableModel.getRowCount(); r++) {
			for (int c = 0; c < tableModel.getColumnCount(); c++) {
				cellRenderer.row = r;
				cellRenderer.col = c;
				cellRenderer.setValue(tableModel.getValueAt(r, c));
			}
		}
	}

	protected void submitOrders() {
		// Each row's message gets the settings ID field, the connection ID as field 51 and an
		// order ID (field 17) built from the connection ID and sequence number. These fields are
		// added to the stored messages before they are sent.
		OEField idNum = OESettingsData.getIDNum();
		for (MessageTableRowAdaptor row : tableModel.getRows()) {
			if (row != null) {
				OEMessage message = row.getOrderMessage();
				message.addField(idNum);
				message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
				message.addField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection
						.getSequenceNumber()));
				sendMessage(message);
			}
		}
	}

	protected void sendMessage(OEMessage message) {
		// Null messages are skipped. The method is protected so a subclass can change how messages
		// are sent.
		if (message != null) {
			OEServerConnection.sendMessage(message);
		}
	}

	public void jbCancelActionPerformed() {
		close();
	}

	private void initDefaultCurrency() {
		// USD is selected first, so it stays selected if the saved default cannot be read or names
		// an unknown currency.
		Currency usCurrency = Currencies.getCurrencyByID("usd_key");
		jcbCurrency.setSelectedCurrency(usCurrency.getID());
		OrderEntryDefaults defaults = null;
		try {
			defaults = OESettingsData.getClonedDefaults();
			// The saved setting is looked up as a currency ID. When it is missing, the USD
			// currency's name is used as the fallback value.
			String strCurrencyValue = defaults.getProperty(null, "oe.currency.string.id", usCurrency.getName());
			Currency defaultCurrency = Currencies.getCurrencyByID(strCurrencyValue);
			if (defaultCurrency != null) {
				jcbCurrency.setSelectedCurrency(defaultCurrency.getID());
			}
		} catch (Exception e) {
			// A failure while loading the defaults is only logged, and USD stays selected. A
			// NoClassDefFoundError is ignored without logging.
			StringOut.println("OEAccountLoadAway defaults null");
		} catch (ExceptionInInitializerError eiie) {
			StringOut.println("OEAccountLoadAway defaults null");
		} catch (NoClassDefFoundError ncdfe) {
		}
	}

	public void setVisible(boolean visible) {
		// This runs on every show and hide, so each time the frame opens, the currency goes back
		// to the saved default and any earlier choice is lost.
		initDefaultCurrency();
		super.setVisible(visible);
	}

	/**
	 * Empty or null cells are red when required, empty optional cells are yellow;
	 * a red required cell disables submitting.
	 */
	public class LoadAwayRenderer extends DefaultTableCellRenderer {
		public LoadAwayRenderer() {
			super();
		}

		/**
		 * row and col are set by painting or by checkAllCells before setValue runs, and setValue
		 * depends on them.
		 */
		boolean isSelected = false;
		int row;
		int col;
		float[] hsbValues = { 0, 0, 0 };

		public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {

			// These are recorded before calling super because DefaultTableCellRenderer calls
			// setValue from inside this method.
			isSelected = inIsSelected;
			row = inRow;
			col = inColumn;

			// setValue runs last inside super, so its state color replaces the selection
			// background.
			return super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

		}

		/**
		 * Sets the value of the currently going to be painted cell or painted
		 * cell.
		 * 
		 */
		public void setValue(Object inValue) {
			super.setValue(inValue);
			// For example, a blank string, or "0" in a required column, paints red if the column
			// is required and yellow if not. Null is always red, any other string gets the control
			// color, and a non-string value stays yellow. A red cell in a required column sets
			// enableOK to false.
			Color rowColor = Color.yellow;
			// The cell's text alone cannot show which row or column it belongs to, so the row
			// message and header item are found from the recorded row and col.
			OEMessage rowMessage = tableModel.getRowMessage(row);
			OELogViewItem logViewItem = tableModel.getHeaderItemAt(col);
			// Whether a column is required comes from its header item's enabled flag, which
			// initComponents clears for the columns at index 5 to 9.
			boolean required = logViewItem.isEnabled();
			// For the destination column (42), the row's clearing field decides instead: if that
			// field is an OEFieldLong, the destination is required exactly when its value is 1.
			if (logViewItem.getMessageInfoID() == 42) {
				OEField field = rowMessage.findField(226);
				if (field instanceof OEFieldLong) {
					required = ((OEFieldLong) field).getInteger() == 1;
				}
			}
			// A non-empty string that is not a required "0" gets the normal control color.
			if (inValue != null && inValue instanceof String) {
				String valueStr = ((String) inValue).trim();
				rowColor = SystemColor.control;
				if (valueStr.length() <= 0 || (valueStr.equals("0") && required)) {
					if (required) {
						rowColor = Color.red;
						enableOK = false;
					} else {
						rowColor = Color.yellow;
					}
				}
			} else if (inValue == null) {
				rowColor = Color.red;
				if (required) {
					enableOK = false;
				}
			}
			// Painting also clears enableOK, so scrolling over a red required cell blocks
			// submitting just as checkAllCells does.
			setBackground(rowColor);
			setForeground(Color.black);
		}
	}
}
