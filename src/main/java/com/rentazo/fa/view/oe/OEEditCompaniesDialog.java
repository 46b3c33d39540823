package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.OEEditCompaniesDialogBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.ProgressMonitor;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.autocomplete.AutoCompleteList;
import com.rentazo.fa.view.autocomplete.ObjectDictionary;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wonderly.awt.Packer;

/**
 * Edit companies class
 */
public final class OEEditCompaniesDialog extends NDialog implements ActionListener, OEMessageReceivedHandler<OEMessageReceivedEvent>, TableModelListener {
	protected static ResourceHandler mainStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final ResourceHandler theStringBundle = Resource.getResource(OEEditCompaniesDialogBundle.class);

	protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
	Logger log = LoggerFactory.getLogger("oe.account.companies");

	// Progress monitor
	ProgressMonitor progMon;
	/**
	 * This format always shows at least two and at most four decimals, with grouping. For example,
	 * 1234567.5 becomes "1,234,567.50" and 0.123456 becomes "0.1235".
	 */
	DecimalFormat priceFormat = new DecimalFormat("###,###,##0.00##");

	Font dialogFont10 = new Font("Dialog", Font.PLAIN, 10);
	Font dialogFont12 = new Font("Dialog", Font.PLAIN, 12);

	protected boolean bDirty = false;
	protected transient KeyAdapter kaSetDirty;
	protected transient ActionListener alSetDirty;

	protected static final String TITLE = theStringBundle.getString("OEECD_Title");
	protected static final String CONFIRM_CHANGES = theStringBundle.getString("OEECD_ConfirmChanges");
	protected static final String SAVE_CHANGES = theStringBundle.getString("OEECD_SaveChanges");
	protected static final String UPDATED_COMPANY = theStringBundle.getString("OEECD_Updated");

	/** Company list */
	public static final String COMPANY_LIST_TITLE = theStringBundle.getString("OEECD_CompaniesTitle");
	public static final String LOADING_COMPANIES = theStringBundle.getString("OEECD_LoadingCompanies");
	/** Panels */
	JPanel jpCompanyList = new JPanel();
	JScrollPane companyScrollPane = new JScrollPane();

	AutoCompleteList jlCompanies;
	Vector<OEField> companys = new Vector<OEField>();
	OEMessage currentBuyingPower = null;
	OEMessage currentCompany = null;

	String companyName = new String();

	protected JTabbedPane tabbedPane = new JTabbedPane();
	protected NTabbedPane setupTabbedPane = new NTabbedPane();
	protected List<TabView> tabViews = new ArrayList<TabView>();

	// Company attributes
	protected static final String BUYING_POWER_TITLE = theStringBundle.getString("OEECD_BuyingPower");
	protected static final String USE_AVAILABLE = theStringBundle.getString("OEECD_UseAvailable");
	protected static final String BEGINNING_VALUE = theStringBundle.getString("OEECD_BeginningValue");
	protected static final String CURRENT_VALUE = theStringBundle.getString("OEECD_CurrentValue");
	protected static final String PENDING_VALUE = theStringBundle.getString("OEECD_PendingValue");

	public static final String APPLY_STRING = mainStringBundle.getString("Apply_Str");
	public static final String CANCEL_STRING = mainStringBundle.getString("OEAEU_Close");

	private final JButton applyButton = new JButton(APPLY_STRING);
	private final JButton cancelButton = new JButton(CANCEL_STRING);
	JPanel jpBuyingPower = new JPanel();
	JCheckBox jcbUseAvailable = new JCheckBox(USE_AVAILABLE);
	JLabel jlBeginningValue = new JLabel(BEGINNING_VALUE);
	NumberField jtfBeginningValue = new NumberField();
	JLabel jlCurrentValue = new JLabel(CURRENT_VALUE);
	NumberField jtfCurrentValue = new NumberField();
	JLabel jlPendingValue = new JLabel(PENDING_VALUE);
	NumberField jtfPendingValue = new NumberField();
	JPanel optionsPanel = new JPanel();

	/**
	 * Tab view that holds tab panels and name
	 */
	private static class TabView {
		/** Panel to use in tab */
		private final JPanel panel;
		/** Name to display in tab title */
		private final String name;

		/**
		 * Constructor for TabView
		 * 
		 * @param panel
		 *            The panel to use (view)
		 * @param name
		 *            The name of the tab
		 */
		public TabView(JPanel panel, String name) {
			this.panel = panel;
			this.name = name;
		}

		/**
		 * Retrieves the view panel to use in the tab
		 * 
		 * @return The view
		 */
		public JPanel getView() {
			return panel;
		}

		/**
		 * Retrieves the name to use for the tab title
		 * 
		 * @return The name
		 */
		public String getName() {
			return name;
		}
	}

	/**
	 * Users who are neither administrator nor superuser get an early return. The dialog is then
	 * never built, registered or shown.
	 */
	public OEEditCompaniesDialog(Container parent) {
		super(parent, TITLE, true);
		boolean superuser = OEServerConnection.getConnectedMessage().isSuperuser();
		boolean administrator = OEServerConnection.getConnectedMessage().isAdministrator();

		if (!(administrator) && !(superuser)) {
			StringOut.println("Attention: attempt to access dialog without permisions");
			return;
		}
		setResizable(true);

		kaSetDirty = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				setDirty(true);
			}
		};
		alSetDirty = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the use-available checkbox is handled. Toggling it marks the dialog dirty
				// and enables or disables the three value fields to match.
				if (e.getSource() == jcbUseAvailable) {
					setDirty(true);
					if (jcbUseAvailable.isSelected()) {
						setBPEnabled(true);
					} else {
						setBPEnabled(false);
					}
				}
			}
		};

		// addComponents() runs first, and it clears companyList, so initComponents() always finds
		// the list empty and requests the names. The message listener is registered before that
		// request so the reply cannot be missed.
		try {
			addComponents();
			messageListener = OEMessageReceivedListener.newListener(this, this);
			EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Apply stays disabled until setDirty(true) is called by a key press, a checkbox toggle or
		// a table change.
		applyButton.setEnabled(false);

		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		pack();

		setDefaultLocation(parent);
		setVisible(true);
	}

	/**
	 * Private class for ordering company names. Objects are arranged by their display string (OEFieldString) or by the string itself.
	 */
	private static class CompanyComparator implements Comparator<Object> {
		/**
		 * Compares two objects (of type OEFieldString or String) based on the display string, ignoring case.
		 * 
		 * @param o1
		 *            The first object to compare.
		 * @param o2
		 *            The second object to compare.
		 * @return The case-insensitive comparison of the two strings, or -1 if either object is of another type or its display string cannot be read.
		 */
		public int compare(Object o1, Object o2) {
			// Anything other than an OEFieldString or a String, or an OEFieldString whose display
			// string throws, compares as less than the other value.
			String s1;
			String s2 = null;

			if (o1 instanceof OEFieldString) {
				try {
					s1 = ((OEFieldString) o1).getDisplayString();
				} catch (Exception ex) {
					return -1;
				}
			} else if (o1 instanceof String) {
				s1 = (String) o1;
			} else {
				return -1;
			}

			if (o2 instanceof OEFieldString) {
				try {
					s2 = ((OEFieldString) o2).getDisplayString();
				} catch (Exception ex) {
					return -1;
				}
			} else if (o2 instanceof String) {
				s2 = (String) o2;
			} else {
				return -1;
			}
			return s1.compareToIgnoreCase(s2);
		}
	}

	/**
	 * Custom cell renderer for the company list.
	 */
	private static class CompanyRenderer extends DefaultListCellRenderer {
		/**
		 * Returns a usable component for the list, customized for the value passed in. For an OEMessage with ID 5632, the text of field 5889 is displayed and the text of field 5890 is used as the tool tip. An OEFieldString is shown by its display string. Any other value is handled by the super class.
		 * 
		 * @param list
		 *            The component requesting the cell renderer object
		 * @param value
		 *            The value object to operate on (per DefaultListCellRenderer interface)
		 * @param index
		 *            The index of the component in the list (per DefaultListCellRenderer interface)
		 * @param isSelected
		 *            Whether or not the component is selected (per DefaultListCellRenderer interface)
		 * @param cellHasFocus
		 *            Whether or not the component has focus (per DefaultListCellRenderer interface)
		 * @return The component from the super class which has been customized.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (value instanceof OEMessage) {
				OEMessage message = (OEMessage) value;
				int fieldID = message.getID();
				// Only messages with ID 5632 get the special layout: field 5889 as text and field
				// 5890 as tooltip. Other messages fall through to the default rendering.
				if (fieldID == 5632) {
					OEFieldString userName = (OEFieldString) message.findField(5889);
					OEFieldString userLogin = (OEFieldString) message.findField(5890);
					Component comp = super.getListCellRendererComponent(list, userName.getString(), index, isSelected, cellHasFocus);
					if (comp instanceof JComponent) {
						((JComponent) comp).setToolTipText(userLogin.getString());
					}
					return comp;
				}
			} else if (value instanceof OEFieldString) {
				return super.getListCellRendererComponent(list, ((OEFieldString) value).getDisplayString(), index, isSelected, cellHasFocus);
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	ObjectDictionary companyList = new ObjectDictionary(new CompanyComparator()) {
		// The dictionary matches and sorts on the display string for fields and on toString() for
		// anything else.
		protected String toString(Object obj) {
			if (obj instanceof OEFieldString) {
				return ((OEFieldString) obj).getDisplayString();
			} else {
				return obj.toString();
			}
		}
	};

	/**
	 * Add the GUI components
	 */
	private void addComponents() {
		JPanel mainPanel = new JPanel();

		mainPanel.setLayout(new BorderLayout());
		mainPanel.setPreferredSize(new Dimension(800, 500));
		mainPanel.setMinimumSize(new Dimension(600, 200));

		JPanel listPanel = createListPanel();
		JPanel settingsPanel = createSettingsPanel();

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPanel, settingsPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);
		// The list pane gets 16% of any extra width and the settings pane gets the rest. For
		// example, 100 extra pixels give 16 to the list.
		splitPane.setResizeWeight(.16);
		mainPanel.add(splitPane);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Create the panel to display the list of companies
	 */
	private JPanel createListPanel() {
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout());
		listPanel.setPreferredSize(new Dimension(200, 400));
		listPanel.setMinimumSize(new Dimension(100, 200));

		// The list starts from companyList, which is still empty here, and is filled later by
		// refreshList().
		jlCompanies = new AutoCompleteList(companyList.toArray(), new CompanyComparator());
		jlCompanies.setDictionary(companyList);
		jlCompanies.setVisible(true);
		jlCompanies.setFont(new Font("Dialog", Font.PLAIN, 10));
		jlCompanies.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jlCompanies.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jlCompaniesMouseClicked(e);
			}
		});
		jlCompanies.setCellRenderer(new CompanyRenderer());
		jlCompanies.setToolTipText(COMPANY_LIST_TITLE);

		companyScrollPane.setBorder(ViewDefaults.getTitleBorder(COMPANY_LIST_TITLE));
		companyScrollPane.setVisible(true);
		companyScrollPane.getViewport().add(jlCompanies);

		listPanel.add(companyScrollPane, BorderLayout.CENTER);
		companyList.clear();
		return listPanel;
	}

	/**
	 * Handles the mouse clicked event for the company list.
	 * 
	 * @param e
	 *            The event to handle
	 */
	private void jlCompaniesMouseClicked(MouseEvent e) {
		int ans;
		if (e.getClickCount() >= 2) {
			// The save prompt is skipped in view-only mode, where nothing can be sent. Cancel
			// keeps the current company. Yes sends the edits before switching. No drops them and
			// switches.
			if (isDirty() && !UserDataImpl.getCompanyViewOnly()) {
				ans = JOptionPane.showConfirmDialog(this, CONFIRM_CHANGES, SAVE_CHANGES, JOptionPane.YES_NO_CANCEL_OPTION);
				if (ans == JOptionPane.CANCEL_OPTION) {
					return;
				} else if (ans == JOptionPane.YES_OPTION) {
					if (!sendNewCompany()) {
						return;
					}
				}
			}
			// The panel is not filled here. For a name, updateComponents only clears the fields
			// and sends requests, and the fields are filled when the replies arrive in
			// handleMessage.
			editCompany(jlCompanies.getSelectedItem());
		}
	}

	/**
	 * Tries to edit the company by fetching information.
	 * 
	 * @param obj
	 *            The company to edit: a message, or a field (such as used by auto complete list).
	 */
	private void editCompany(Object obj) {
		try {
			if (obj instanceof OEMessage) {
				updateComponents((OEMessage) obj);
			} else if (obj instanceof OEFieldString) {
				updateComponents(((OEFieldString) obj).getDisplayString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Create the panel to display the different settings options
	 */
	private JPanel createSettingsPanel() {
		optionsPanel.setLayout(new BorderLayout());
		optionsPanel.setPreferredSize(new Dimension(500, 400));
		optionsPanel.setMinimumSize(new Dimension(250, 200));

		JPanel companyOptionsPanel = createCompanySetupScrollPanel();
		optionsPanel.add(companyOptionsPanel);
		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(applyButton);
		buttonList.add(cancelButton);
		optionsPanel.add(createButtonPanel(buttonList), BorderLayout.SOUTH);
		optionsPanel.add(companyOptionsPanel, BorderLayout.CENTER);
		return optionsPanel;
	}

	/**
	 * Creates the panel for company options, which includes the scroller and panel itself.
	 * 
	 * @return The company options panel.
	 */
	private JPanel createCompanySetupScrollPanel() {
		JPanel newPanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane();

		newPanel.setLayout(new BorderLayout());
		scrollPane.getViewport().add(createCompanySetupPanel());
		newPanel.add(scrollPane, BorderLayout.CENTER);
		return newPanel;
	}

	/**
	 * Creates the panel for company options.
	 * 
	 * @return The company options panel.
	 */
	private JPanel createCompanySetupPanel() {
		JPanel newPanel = new JPanel();

		newPanel.setLayout(new BorderLayout());
		newPanel.setPreferredSize(new Dimension(300, 400));
		newPanel.setMinimumSize(new Dimension(150, 200));

		tabViews.add(new TabView(getCompanyEquityTabPanel(), BUYING_POWER_TITLE));

		// Add panels and make the first one visible
		for (TabView view : tabViews) {
			setupTabbedPane.addTab(view.getName(), view.getView());
		}
		// Index 0 is valid because the equity tab is always added above.
		setupTabbedPane.setSelectedIndex(0);
		setupTabbedPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
		newPanel.add(setupTabbedPane, BorderLayout.CENTER);
		return newPanel;
	}

	/**
	 * Create company equity panel and tab
	 * 
	 * @return A panel with company equity info
	 */
	private JPanel getCompanyEquityTabPanel() {
		JPanel newPanel = new JPanel();

		newPanel.setLayout(new BorderLayout());
		Packer packer = new Packer(newPanel);
		packer.pack(getCompanyEquityPanel()).gridx(0).gridy(0).fillx();
		return newPanel;
	}

	/**
	 * Create panel displaying company equity settings
	 * 
	 * @return The panel
	 */
	private JPanel getCompanyEquityPanel() {
		JPanel newPanel = new JPanel();

		newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.PAGE_AXIS));
		newPanel.setFont(dialogFont10);
		newPanel.setBorder(ViewDefaults.getTitleBorder(""));

		Packer packer = new Packer(newPanel);
		packer.pack(jcbUseAvailable).gridx(0).gridy(0);
		packer.pack(jlBeginningValue).gridx(0).gridy(1).east();
		packer.pack(jtfBeginningValue).gridx(1).gridy(1).fillx();
		packer.pack(jlCurrentValue).gridx(0).gridy(2).east();
		packer.pack(jtfCurrentValue).gridx(1).gridy(2).fillx();
		packer.pack(jlPendingValue).gridx(0).gridy(3).east();
		packer.pack(jtfPendingValue).gridx(1).gridy(3).fillx();
		packer.pack(new JPanel()).gridx(2).gridy(3).fillx();
		return newPanel;
	}

	/**
	 * Clears panel items
	 */
	private void clearItems() {
		jtfBeginningValue.setText("");
		jtfCurrentValue.setText("");
		jtfPendingValue.setText("");
	}

	/**
	 * Prepares the panel for a company: selects the first tab, disables apply, clears the items and requests the company's data from the server.
	 * 
	 * @param companyName
	 *            The company to populate items.
	 */
	private void updateComponents(String companyName) {
		// Fields are cleared and apply is disabled before the requests go out, so values from the
		// previous company never show against the new name.
		setupTabbedPane.setSelectedIndex(0);
		applyButton.setEnabled(false);
		this.companyName = companyName;
		clearItems();
		OEServerConnection.requestCCYPairs();
		OEServerConnection.requestCompanyFXTiers(companyName);
		OEServerConnection.requestCompanyBuyingPower(companyName);
		OEServerConnection.requestCompanyInfo(companyName);
	}

	/**
	 * Re-configures the items in the panel for a company. This resets the visual components and their initial value, the listeners, and resets the dirty flag.
	 * 
	 */
	private void updateComponents(OEMessage message) {
		// Listeners come off before the fields are filled and go back on only after the dirty flag
		// is reset, so loading a server reply never counts as a user edit. Because
		// installListeners() adds them again on every call, removing them first also stops them
		// from piling up.
		uninstallListeners();
		OEField field;
		// The buying power (5122) and company info (5120) replies fill the panel. Any other ID
		// reaches the default branch, which changes no field but still resets the dirty flag and
		// re-enables the tabs.
		switch (message.getID()) {
		case 5122: // company buying power
			currentBuyingPower = message;
			if (jcbUseAvailable != null) {
				field = message.findField(4450);
				boolean bEnabled;
				if (field instanceof OEFieldLong) {
					// The checkbox is ticked only when field 4450 is a long greater than zero. If
					// the field is missing or of another type, it reads as unticked and the value
					// fields are disabled.
					bEnabled = (((OEFieldLong) field).getLongInteger() > 0);
				} else {
					bEnabled = false;
				}
				jcbUseAvailable.setSelected(bEnabled);
				setBPEnabled(bEnabled);
			}
			if (jtfBeginningValue != null) {
				field = message.findField(4418);
				if (field instanceof OEFieldDouble) {
					jtfBeginningValue.setText(priceFormat.format(((OEFieldDouble) field).getDouble()));
				} else {
					jtfBeginningValue.setText("");
				}
			}
			if (jtfCurrentValue != null) {
				field = message.findField(4417);
				if (field instanceof OEFieldDouble) {
					jtfCurrentValue.setText(priceFormat.format(((OEFieldDouble) field).getDouble()));
				} else {
					jtfCurrentValue.setText("");
				}
			}

			if (jtfPendingValue != null) {
				field = message.findField(4419);
				if (field instanceof OEFieldDouble) {
					jtfPendingValue.setText(priceFormat.format(((OEFieldDouble) field).getDouble()));
				} else {
					jtfPendingValue.setText("");
				}
			}
			break;
		case 5120: // company info
			currentCompany = message;
			field = message.findField(4353);
			if (field instanceof OEFieldString) {
				// The company name is replaced by the server's display string, so a later apply
				// sends the name the server reported.
				companyName = ((OEFieldString) field).getDisplayString();
			}
			break;
		default:
			break;
		}

		ViewUtil.setEnabledComponent(cancelButton, true);
		// Cannot save changes to this company. Disable the apply button.
		if (UserDataImpl.getCompanyViewOnly()) {
			ViewUtil.setEnabledComponent(applyButton, false);
		}
		// This must run before installListeners(), which enables the tabs.
		setDirty(false);
		installListeners();
	}

	/**
	 * Initializes components with a buying power message.
	 * 
	 * @param message
	 *            The buying power message.
	 * @exception Exception
	 *                on error
	 */
	private void initComponents(OEMessage message) throws Exception {
		log.debug("setting company by OEMessage");
		currentBuyingPower = message;
		initComponents();
	}

	/**
	 * Initializes this components items. This is called by the constructor to issue first message requests for data.
	 * 
	 * @exception Exception
	 *                on error
	 */
	private void initComponents() throws Exception {
		setFont(dialogFont10);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thisWindowClosing();
			}
		});
		// A new monitor is created only if none exists. Every reply handler sets progMon to null
		// after closing it, so the next call opens a fresh one.
		if (progMon == null) {
			progMon = new ProgressMonitor(ILFrame.getMainFrame(), LOADING_COMPANIES, 15);
		} else {
			progMon.setText(LOADING_COMPANIES);
		}
		if (companyList.size() == 0) {
			OEServerConnection.requestCompanyNames();
		}
		setEnableTabs(false);
		setBPEnabled(false);
		setItemsEnabled(false);
		pack();
	}

	/**
	 * Sets enable state on buying power fields
	 */
	private void setBPEnabled(boolean enabled) {
		// In view-only mode the fields are always disabled, whatever the caller asks for.
		if (UserDataImpl.getCompanyViewOnly()) {
			enabled = false;
		}
		jtfBeginningValue.setEnabled(enabled);
		jlBeginningValue.setEnabled(enabled);
		jtfCurrentValue.setEnabled(enabled);
		jlCurrentValue.setEnabled(enabled);
		jtfPendingValue.setEnabled(enabled);
		jlPendingValue.setEnabled(enabled);
	}

	/**
	 * Sets enable state on fields other than buying power fields; there are currently none.
	 */
	private void setItemsEnabled(boolean enabled) {
		if (UserDataImpl.getCompanyViewOnly()) {
			enabled = false;
		}
	}

	/**
	 * Install listeners
	 */
	private void installListeners() {
		jcbUseAvailable.addActionListener(alSetDirty);
		jtfBeginningValue.addKeyListener(kaSetDirty);
		jtfCurrentValue.addKeyListener(kaSetDirty);
		jtfPendingValue.addKeyListener(kaSetDirty);
		setEnableTabs(true);
		setItemsEnabled(true);
	}

	/**
	 * Uninstall listeners
	 */
	private void uninstallListeners() {
		setItemsEnabled(false);
		jcbUseAvailable.removeActionListener(alSetDirty);
		jtfBeginningValue.removeKeyListener(kaSetDirty);
		jtfCurrentValue.removeKeyListener(kaSetDirty);
		jtfPendingValue.removeKeyListener(kaSetDirty);
	}

	/**
	 * Enable or disable all setup tabs
	 */
	private void setEnableTabs(boolean enable) {
		if (setupTabbedPane != null) {
			for (int i = 0; i < setupTabbedPane.getTabCount(); i++) {
				setupTabbedPane.setEnabledAt(i, enable);
			}
		}
	}

	private void refreshList() {
		try {
			// The list model is rebuilt from a fresh copy of companyList. If a concurrent change
			// makes the copy fail, the exception is swallowed and the list keeps its previous
			// contents.
			jlCompanies.setListData(new Vector<Object>(Arrays.asList(companyList.toArray())));
			jlCompanies.invalidate();
			jlCompanies.validate();
		} catch (ConcurrentModificationException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	private void dataChanged(OEMessage message) {
		OEField success = message.getType();
		if (success instanceof OEFieldLong) {
			((OEFieldLong) success).getInteger();
		}
	}

	public void handleMessage(OEMessageReceivedEvent e) {
		OEMessage message = e.getMessage();
		boolean updateProgress = true;
		switch (message.getID()) {
		case 4864:
			log.debug("OEA_GET_COMPANIES_TAG");
			// These are the values of field 4353, the same field the company info reply uses for
			// the name.
			companyList.addAll(message.findFieldsVector(4353));
			if (progMon != null) {
				progMon.close();
				progMon = null;
			}
			// The list refresh is posted to the Swing event thread with invokeLater, after the
			// names are added to companyList.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					refreshList();
				}
			});
			break;
		case 5122:
			log.debug("OEA_GET_COMPANY_BUYINGPOWER_TAG");
			updateComponents(message);
			if (progMon != null) {
				progMon.close();
				progMon = null;
			}
			updateProgress = false;
			break;
		case 5120:
			log.debug("OEA_GET_COMPANY_INFO_TAG");
			updateComponents(message);
			if (progMon != null) {
				progMon.close();
				progMon = null;
			}
			updateProgress = false;
			break;
		case 1276:
			log.debug("OE_GET_CCY_PAIRS");
			updateComponents(message);
			if (progMon != null) {
				progMon.close();
				progMon = null;
			}
			updateProgress = false;
			break;
		case 1280:
			log.debug("OE_GET_FXTIERS");
			updateComponents(message);
			if (progMon != null) {
				progMon.close();
				progMon = null;
			}
			updateProgress = false;
			break;
		case 72:
			log.debug("OE_DATA_CHANGE");
			dataChanged(message);
			break;
		default: {
			String errorStr = "OEEditCompaniesDialog.handleMessage: Unknown message received type " + message.getID();
			log.debug(errorStr);
			updateProgress = false;
		}
		}
		// Only the company names reply and data-change messages advance the monitor. The company
		// replies close it, and unknown IDs leave it untouched.
		if (updateProgress && progMon != null) {
			progMon.incrementProgress();
		}
	}

	/**
	 * Text that Util.parseDouble rejects with a NumberFormatException becomes 0.0, so an
	 * unparseable entry is sent as zero rather than stopping the send.
	 */
	private double parseDouble(String str) {
		double d = 0.0;
		try {
			d = Util.parseDouble(str);
		} catch (NumberFormatException e) {
		}
		return d;
	}

	/**
	 * Create new company OEMessage, then send it to server
	 */
	private boolean sendNewCompany() {
		boolean companySent = false;
		OEMessage message = OEMessageFactory.createOEMessage(5123);
		message.setString(4353, companyName);
		// Buying power fields are written only after a buying power reply has been received. Field
		// 4450 is sent as 1 or 0 to match how it is read, and the three values are added only when
		// the checkbox is ticked.
		if (currentBuyingPower != null) {
			message.setLong(4450, (jcbUseAvailable.isSelected() ? 1 : 0));
			if (jcbUseAvailable.isSelected()) {
				// This local double shadows the currentBuyingPower field for the rest of the
				// block.
				double currentBuyingPower = parseDouble(jtfCurrentValue.getText());
				message.setDouble(4417, currentBuyingPower);
				double beginningBuyingPower = parseDouble(jtfBeginningValue.getText());
				message.setDouble(4418, beginningBuyingPower);
				double pendingBuyingPower = parseDouble(jtfPendingValue.getText());
				message.setDouble(4419, pendingBuyingPower);
			}
		}

		OEServerConnection.sendMessage(message);
		companySent = true;
		setDirty(false);
		String msg;
		// The name is shown only when buying power was loaded, which matches the case where buying
		// power fields were part of the message.
		if (currentBuyingPower != null) {
			msg = UPDATED_COMPANY + ": " + companyName;
		} else {
			msg = UPDATED_COMPANY;
		}
		JOptionPane.showMessageDialog(this, msg, OrderEntryStrings.resourceHandler.getString("message.title.informational"), JOptionPane.INFORMATION_MESSAGE);
		return companySent;
	}

	/**
	 * Closes the companies dialog
	 */
	public void close() {
		// The edit listeners are removed before dispose so a key press during teardown cannot
		// touch the apply button.
		uninstallListeners();
		EventRegistry.removeListener("OEMessageReceivedEvent", this);
		this.setVisible(false);
		this.dispose();
	}

	private boolean mShown = false;

	public void addNotify() {
		super.addNotify();
		if (!mShown) {
			JMenuBar jMenuBar = getJMenuBar();
			if (jMenuBar != null) {
				int jMenuBarHeight = jMenuBar.getPreferredSize().height;
				Dimension dimension = getSize();
				dimension.height += jMenuBarHeight;
			}
			mShown = true;
		}
	}

	/**
	 * The monitor is closed before the dialog so it does not outlive it when the window closes
	 * while replies are still pending.
	 */
	void thisWindowClosing() {
		if (progMon != null) {
			progMon.close();
			progMon = null;
		}
		close();
	}

	private boolean isDirty() {
		return bDirty;
	}

	private void setDirty(boolean dirty) {
		bDirty = dirty;
		// Apply is enabled only when there are unsaved edits and the user is not view-only.
		// Clearing the flag always disables it.
		if (dirty && !UserDataImpl.getCompanyViewOnly()) {
			applyButton.setEnabled(true);
		} else {
			applyButton.setEnabled(false);
		}
	}

	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		// Buttons are matched by action command, which defaults to the button text, so this relies
		// on the apply and close labels being different.
		if (actionCommand.equals(APPLY_STRING)) {
			sendNewCompany();
		} else if (actionCommand.equals(CANCEL_STRING)) {
			this.close();
		}
	}

	public void tableChanged(TableModelEvent e) {
		setDirty(true);
	}
}
