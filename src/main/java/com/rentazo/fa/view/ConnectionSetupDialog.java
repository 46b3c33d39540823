/*
 * Shows a dialog for editing the connection settings held in a caller-supplied Properties object:
 * market-data, order-execution, app and IOI server host/port pairs, proxy options and a few
 * feature flags. The constructor builds the form, fills it through resetValues(false) and then
 * shows it. OK, Cancel and a confirmed revert dispose the dialog and leave the outcome in
 * getOkButtonClicked() and isRevertVersion(). Most keys are prefixed with the property key of
 * defaultOEEnv, the environment picked in the radio panel, and switching environment refills the
 * fields from that environment's keys. OK writes every field back into the same Properties object
 * through doOKButton. The proxy Test Connection button writes the proxy keys at once, then runs
 * CheckProxyServer on a SwingWorker.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.ServerConnectionCollection;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.data.updater.UpdaterUtil;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.util.proxy.ProxyResolver;
import com.rentazo.fa.view.common.ui.NBusyLabel;
import com.rentazo.fa.view.common.ui.NIntegerTextField;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Acts as its own ActionListener for OK, Cancel, Reset, revert, the four proxy radio buttons and
 * the test button. actionPerformed tells them apart by action command or by event source.
 */
public class ConnectionSetupDialog extends NDialog implements ActionListener
{

	private static final long serialVersionUID = 1L;


	/**
	 * Supplies the localized labels below; each *_STRING constant is looked up once, when the
	 * class is initialized.
	 */
	private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
	                                                                                          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/**
	 * The OK, Cancel and Reset labels double as the action commands that actionPerformed matches,
	 * since a JButton's default action command is its text.
	 */
	private static final String OK_STRING = theStringBundle.getString("OK_Str");

	private static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

	private static final String TITLE_STRING = theStringBundle.getString("CSD_Title_Str");

	private static final String HOST_STRING = theStringBundle.getString("CSD_Host_Str");

	private static final String PORT_STRING = theStringBundle.getString("CSD_Port_Str");

	private static final String MD_SERVER_STRING = theStringBundle.getString("CSD_AServer_Str");

	private static final String BACKUP1_MD_SERVER_STRING = theStringBundle.getString("CSD_BServer_Str");

	private static final String BACKUP2_MD_SERVER_STRING = theStringBundle.getString("CSD_BServer2_Str");

	private static final String BACKUP3_MD_SERVER_STRING = theStringBundle.getString("CSD_BServer3_Str");

	private static final String RESET_STRING = theStringBundle.getString("CSD_Reset_Str");

	private static final String OE_SERVER_STRING = theStringBundle.getString("CSC_OrderEntryServer_Str");

	private static final String BACKUP1_OE_SERVER_STRING = theStringBundle.getString("CSC_Backup1OrderEntryServer_Str");

	private static final String BACKUP2_OE_SERVER_STRING = theStringBundle.getString("CSC_Backup2OrderEntryServer_Str");

	private static final String BACKUP3_OE_SERVER_STRING = theStringBundle.getString("CSC_Backup3OrderEntryServer_Str");

	private static final String ENABLE_CUSTOM_FIELDS_STRING = theStringBundle.getString("CSC_EnableCustomFields_Str");

	private static final String IOI_PRIMARY_SERVER = "IOI Server";

	private static final String IOI_SECONDARY_SERVER = "Backup IOI Server";

	private static final String APP_PRIMARY_SERVER = "App Server";

	private static final String APP_SECONDARY_SERVER = "Backup App Server";

	private static final String APP_PROXY_SERVER = "Proxy";

	private static final String EMPTY_STRING = "";

	private static final String REVERT_VERSION_TO = "Revert to ";

	private static final String IDP_SSO_OFF = "Hide SSO Button";

	private static final String ALLOW_PMS_EMS_INTEGRATION = "Rentazo/PortfolioOne Logon";

	/**
	 * Loaded and shown only for an integrated company brand, but its state is written to
	 * disableSSO on every OK.
	 */
	private final JCheckBox disableSSOCB = new JCheckBox(IDP_SSO_OFF);

	/**
	 * Backs the isUsingIpc property; like disableSSOCB it is loaded and shown only for the
	 * integrated brand but written on every OK.
	 */
	private final JCheckBox disableUsingInterProcessCommunication = new JCheckBox(ALLOW_PMS_EMS_INTEGRATION);

	private final JTextField mdHostTF = new JTextField(EMPTY_STRING);

	private final JTextField mdBackup1HostTF = new JTextField(EMPTY_STRING);

	private final JTextField mdBackup2HostTF = new JTextField(EMPTY_STRING);

	private final JTextField mdBackup3HostTF = new JTextField(EMPTY_STRING);

	private final NIntegerTextField mdPortTF = new NIntegerTextField(EMPTY_STRING);

	private final NIntegerTextField mdBackup1PortTF = new NIntegerTextField(EMPTY_STRING);

	private final NIntegerTextField mdBackup2PortTF = new NIntegerTextField(EMPTY_STRING);

	private final NIntegerTextField mdBackup3PortTF = new NIntegerTextField(EMPTY_STRING);

	private final JTextField oeHostTF = new JTextField(EMPTY_STRING);

	private final JTextField oeBackup1HostTF = new JTextField(EMPTY_STRING);

	private final JTextField oeBackup2HostTF = new JTextField(EMPTY_STRING);

	private final JTextField oeBackup3HostTF = new JTextField(EMPTY_STRING);

	private final NIntegerTextField oePortTF = new NIntegerTextField(EMPTY_STRING);

	private final NIntegerTextField oeBackup1PortTF = new NIntegerTextField(EMPTY_STRING);

	private final NIntegerTextField oeBackup2PortTF = new NIntegerTextField(EMPTY_STRING);

	private final NIntegerTextField oeBackup3PortTF = new NIntegerTextField(EMPTY_STRING);

	/**
	 * Gives the key prefix for every per-environment read and write. createEnvironmentPanel
	 * replaces this TEST start value with the OEServerEnvironment property before any field is
	 * filled, and the environment radio buttons change it later.
	 */
	private OEEnvironment defaultOEEnv = OEEnvironment.TEST;

	private final JTextField ioiPrimaryHostTF = new JTextField(EMPTY_STRING);

	private final JTextField ioiSecondaryHostTF = new JTextField(EMPTY_STRING);

	private final NIntegerTextField ioiPrimaryPortTF = new NIntegerTextField(EMPTY_STRING);

	private final NIntegerTextField ioiSecondaryPortTF = new NIntegerTextField(EMPTY_STRING);

	private final JTextField appPrimaryHostTF = new JTextField(EMPTY_STRING);

	private final JTextField appSecondaryHostTF = new JTextField(EMPTY_STRING);

	private final NIntegerTextField appPrimaryPortTF = new NIntegerTextField(EMPTY_STRING);

	private final NIntegerTextField appSecondaryPortTF = new NIntegerTextField(EMPTY_STRING);

	/**
	 * The four proxy radio buttons share one ButtonGroup built in createProxyPanel. The two with
	 * empty text get their visible captions from the clickable labels scriptRadioLabel and
	 * hostRadioLabel.
	 */
	private final JRadioButton proxySystemRadio = new JRadioButton("System (Default Proxy Configuration)");

	private final JRadioButton proxyNoneRadio = new JRadioButton("None (Bypass Proxy Configuration)");

	private final JRadioButton proxyScriptAddressRadio = new JRadioButton(EMPTY_STRING);

	private final JRadioButton proxyHostRadio = new JRadioButton(EMPTY_STRING);

	private final JTextField proxyScriptAddressTF = new JTextField(EMPTY_STRING);

	private final JTextField proxyHostTF = new JTextField(EMPTY_STRING);

	private final NIntegerTextField proxyPortTF = new NIntegerTextField(EMPTY_STRING);

	/**
	 * createProxyPanel replaces this text with Test Connection. The button is disabled while a
	 * test runs and stays disabled after a passing test until a proxy option is chosen again or
	 * the proxy fields are repopulated.
	 */
	private final JButton proxyCheckButton = new JButton("check");

	/**
	 * The three proxy test indicator states: this icon marks a pass, the next marks a failure or
	 * failed authentication, and the third marks idle or cancelled.
	 */
	private final Icon proxyCheckImageGood = ImageUtil.loadNSVGIcon(
			"/com/rentazo/fa/resources/images/SVG/circlecheck.svg",
			LAFSettings.getToolBarIconHeight(),
			Color.black,
			true);

	private final Icon proxyCheckImageFail = ImageUtil.loadNSVGIcon(
			"/com/rentazo/fa/resources/images/SVG/close.svg",
			LAFSettings.getToolBarIconHeight(),
			Color.black,
			true);

	private final Icon proxyCheckImageIdol = ImageUtil.loadNSVGIcon(
			"/com/rentazo/fa/resources/images/SVG/grefresh.svg",
			LAFSettings.getToolBarIconHeight(),
			Color.black,
			true);

	/**
	 * busyLabel and proxyImageLabel occupy the same grid cell, and the test code shows one while
	 * hiding the other.
	 */
	private final NBusyLabel busyLabel = new NBusyLabel();

	private final JLabel proxyImageLabel = new JLabel(proxyCheckImageIdol);

	private final JLabel scriptRadioLabel = new JLabel("Script Address:");

	private final JLabel hostRadioLabel = new JLabel(HOST_STRING);

	private final JCheckBox enableCustomFieldsCB = new JCheckBox(ENABLE_CUSTOM_FIELDS_STRING);

	private final JCheckBox enableDPIScaling = new JCheckBox("Scale for High Resolution Monitors");

	/**
	 * Stays null unless UpdaterUtil reports a rollback archive version. actionPerformed compares
	 * the event source against it, which cannot match while it is null because an event source is
	 * never null.
	 */
	private JButton revertVersionButton = null;

	/**
	 * Both version strings are set only together with revertVersionButton and appear only in the
	 * revert confirmation text.
	 */
	private String defaultVersionStr = EMPTY_STRING;

	private String archiveVersionStr = EMPTY_STRING;

	private final JButton okButton = new JButton(OK_STRING);

	private final JButton cancelButton = new JButton(CANCEL_STRING);

	private final JButton resetButton = new JButton(RESET_STRING);

	/**
	 * This is the caller's own Properties object, not a copy. OK and the proxy test both write
	 * straight into it, so cancelling after a proxy test still leaves the proxy keys changed.
	 */
	private Properties setupProperties;

	/**
	 * These result flags are read by the caller once the dialog is gone. okButtonClicked is set
	 * only when doOKButton reports every port valid, and revertButtonClicked only after the user
	 * confirms the revert prompt.
	 */
	private boolean okButtonClicked = false;

	private boolean revertButtonClicked = false;

	/**
	 * Used on the SwingWorker's background thread in proxyTestConnection. The remembered success
	 * is cleared through the static CheckProxyServer.clearSuccessfulProxyTest.
	 */
	private CheckProxyServer checkProxyServer = new CheckProxyServer();

	public ConnectionSetupDialog(Container frame, Properties inSetupProperties)
	{
		super(frame, TITLE_STRING, true);
		// The button font size is 0.125 times the system DPI, rounded half up to a whole value. At
		// 96 DPI it is 12.0; at 100 DPI, 12.5 becomes 13.
		float size = 0.125f * ScaleUtil.getSystemDPI();
		size = (int) (size + 0.5);
		Font buttonFont = FontList.getDefaultFont().deriveFont(size);
		// Must be assigned before addComponents, because createEnvironmentPanel and
		// createCustomFieldsPanel read setupProperties while building the form.
		setupProperties = inSetupProperties;
		addComponents(buttonFont);
		// Runs after addComponents so that defaultOEEnv already holds the environment read by
		// createEnvironmentPanel. false loads the stored values rather than region defaults.
		resetValues(false);
		View.changeFontStatic(this, buttonFont);
		pack();
		Dimension dim = getSize();
		dim.height += 60;
		setSize(dim);
		setDefaultLocation(frame);
		setResizable(true);
		setVisible(true);
	}

	private void addComponents(Font buttonFont)
	{
		// IOI panels appear for the SAC brand, or when the IOIHandler system property names any
		// class other than NeoIOIMessageHandler. Either way, doOKButton still writes the IOI
		// fields.
		boolean showIOIPanels = false;
		String ioiHandler = System.getProperty("IOIHandler");
		if ((CompanyBrand.isSAC())
		    || ((ioiHandler != null) && !"com.rentazo.fa.data.ioi.connection.NeoIOIMessageHandler".equals(ioiHandler)))
		{
			showIOIPanels = true;
		}

		JPanel mdServerPanel = createHostPortPanel(MD_SERVER_STRING, mdHostTF, mdPortTF);
		JPanel mdServerBackup1Panel = createHostPortPanel(BACKUP1_MD_SERVER_STRING, mdBackup1HostTF, mdBackup1PortTF);
		JPanel mdServerBackup2Panel = createHostPortPanel(BACKUP2_MD_SERVER_STRING, mdBackup2HostTF, mdBackup2PortTF);
		JPanel mdServerBackup3Panel = createHostPortPanel(BACKUP3_MD_SERVER_STRING, mdBackup3HostTF, mdBackup3PortTF);
		JPanel oeServerPanel = createHostPortPanel(OE_SERVER_STRING, oeHostTF, oePortTF);
		JPanel oeServerBackup1Panel = createHostPortPanel(BACKUP1_OE_SERVER_STRING, oeBackup1HostTF, oeBackup1PortTF);
		JPanel oeServerBackup2Panel = createHostPortPanel(BACKUP2_OE_SERVER_STRING, oeBackup2HostTF, oeBackup2PortTF);
		JPanel oeServerBackup3Panel = createHostPortPanel(BACKUP3_OE_SERVER_STRING, oeBackup3HostTF, oeBackup3PortTF);

		JPanel appPrimary = createHostPortPanel(APP_PRIMARY_SERVER, appPrimaryHostTF, appPrimaryPortTF);
		JPanel appSecondary = createHostPortPanel(APP_SECONDARY_SERVER, appSecondaryHostTF, appSecondaryPortTF);

		JPanel ioiPrimary = createHostPortPanel(IOI_PRIMARY_SERVER, ioiPrimaryHostTF, ioiPrimaryPortTF);
		JPanel ioiSecondary = createHostPortPanel(IOI_SECONDARY_SERVER, ioiSecondaryHostTF, ioiSecondaryPortTF);

		JPanel proxyServerPanel = createProxyPanel();
		JPanel enableCustomFieldsPanel = createCustomFieldsPanel();

		JPanel envPanel = createEnvironmentPanel();
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		resetButton.addActionListener(this);

		List<JComponent> leftCompList = new ArrayList<>();
		// The revert button is created only when UpdaterUtil returns a non-empty rollback version;
		// it then sits alone on the left of the button bar.
		String rollbackVersion = UpdaterUtil.getRollBackArchiveVersion();
		if ((rollbackVersion != null) && !rollbackVersion.isEmpty())
		{
			this.archiveVersionStr = rollbackVersion;
			this.defaultVersionStr = UpdaterUtil.getDefaultVersion();
			revertVersionButton = new JButton(REVERT_VERSION_TO + rollbackVersion);
			revertVersionButton.addActionListener(this);
			leftCompList.add(revertVersionButton);
		}

		List<JComponent> rightCompList = new ArrayList<>();
		rightCompList.add(okButton);
		rightCompList.add(cancelButton);
		rightCompList.add(resetButton);
		JPanel buttonPanel = mycreateButtonPanel(leftCompList, rightCompList);

		View.changeFontStatic(buttonPanel, buttonFont);

		CellConstraints cc = new CellConstraints();
		String rowsLayout;
		// The row spec needs one entry for each yy value used below. For a non-integrated brand
		// without IOI, rows 2 to 12 hold the panels, row 13 is the 5px:grow spacer and row 14 the
		// buttons. Adding a panel row means adding a default entry to the matching string.
		if (CompanyBrand.isIntegratedCompany())
		{
			rowsLayout = showIOIPanels
			             ? ("1px, default, default, default, default, default, default, default, default, default, default, default, default, default, default, default, default, " + "5px:grow, default")
			             : ("1px, default, default, default, default, default, default, default, default, default, default, default, default, default, default, " + "5px:grow, default");
		}
		else
		{
			rowsLayout = showIOIPanels
			             ? ("1px, default, default, default, default, default, default, default, default, default, default, default, default, default, " + "5px:grow, default")
			             : ("1px, default, default, default, default, default, default, default, default, default, default, default, " + "5px:grow, default");
		}
		JPanel masterPanel = new JPanel(new FormLayout("4px, fill:default:grow, 2px, fill:default:grow, 3px", rowsLayout));
		// yy is the current grid row; row 1 is the 1px top margin.
		int yy = 2;

		// Columns 2 and 4 hold the primary and backup of each row. xyw(2, yy, 3) spans both of
		// them plus the 2px gap between.
		masterPanel.add(envPanel, cc.xyw(2, yy, 3));
		++yy;
		masterPanel.add(mdServerPanel, cc.xy(2, yy));
		masterPanel.add(mdServerBackup1Panel, cc.xy(4, yy));
		++yy;
		masterPanel.add(mdServerBackup2Panel, cc.xy(2, yy));
		masterPanel.add(mdServerBackup3Panel, cc.xy(4, yy));
		++yy;
		// Blank labels act as vertical spacers between the server groups.
		masterPanel.add(getDividerLabel(), cc.xy(2, yy));
		masterPanel.add(getDividerLabel(), cc.xy(4, yy));
		++yy;
		masterPanel.add(oeServerPanel, cc.xy(2, yy));
		masterPanel.add(oeServerBackup1Panel, cc.xy(4, yy));
		++yy;
		masterPanel.add(oeServerBackup2Panel, cc.xy(2, yy));
		masterPanel.add(oeServerBackup3Panel, cc.xy(4, yy));
		++yy;
		masterPanel.add(getDividerLabel(), cc.xy(2, yy));
		masterPanel.add(getDividerLabel(), cc.xy(4, yy));
		++yy;
		masterPanel.add(appPrimary, cc.xy(2, yy));
		masterPanel.add(appSecondary, cc.xy(4, yy));
		if (showIOIPanels)
		{
			++yy;
			masterPanel.add(getDividerLabel(), cc.xy(2, yy));
			masterPanel.add(getDividerLabel(), cc.xy(4, yy));
			++yy;
			masterPanel.add(ioiPrimary, cc.xy(2, yy));
			masterPanel.add(ioiSecondary, cc.xy(4, yy));
		}
		++yy;
		masterPanel.add(getDividerLabel(), cc.xy(2, yy));
		masterPanel.add(getDividerLabel(), cc.xy(4, yy));
		++yy;
		masterPanel.add(proxyServerPanel, cc.xywh(2, yy, 3, 1));
		++yy;
		masterPanel.add(enableCustomFieldsPanel, cc.xywh(1, yy, 5, 1));
		// Skipping a row leaves the 5px:grow spacer between the options and the button bar in the
		// non-integrated layouts.
		yy += 2;
		masterPanel.add(buttonPanel, cc.xywh(1, yy, 5, 1));

		getContentPane().setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
		getContentPane().add(masterPanel, cc.xy(1, 1));
		installKeyboardActions(okButton, cancelButton);
		// Names are assigned only after every named component has been created.
		setNames();
	}

	private JPanel createEnvironmentPanel()
	{
		CellConstraints cc = new CellConstraints();
		JPanel envPanel = new JPanel(new FormLayout("15px, right:default, 3px, fill:default:grow, 5px", "2px,default,5px"));
		// A missing OEServerEnvironment means PRODUCTION, and the SAC brand uses PRODUCTION
		// whatever label is stored.
		String environmentLabel = setupProperties.getProperty("OEServerEnvironment", OEEnvironment.PRODUCTION.getLabel());
		this.defaultOEEnv = OEEnvironment.getOEEnvironment(environmentLabel);
		if (CompanyBrand.isSAC())
		{
			defaultOEEnv = OEEnvironment.PRODUCTION;
		}

		ButtonGroup bg = new ButtonGroup();
		envPanel.setBorder(ViewDefaults.getTitleBorder("Order Execution Environment"));
		// Buttons go into columns 2 and 4. After the second, column becomes 6 and the loop stops,
		// so only the first two OEEnvironment values get a radio button.
		int column = 2;
		for (OEEnvironment env : OEEnvironment.values())
		{
			JRadioButton rb = new JRadioButton(env.getLabel());
			// Each button gets its own rbEnvActionEvent, which acts only once its button is
			// selected.
			rb.addActionListener(new rbEnvActionEvent());
			bg.add(rb);
			// Matching is by property key, so the button whose environment equals defaultOEEnv
			// starts selected.
			rb.setSelected(env.getPropertyKey().equals(defaultOEEnv.getPropertyKey()));
			envPanel.add(rb, cc.xy(column, 2));
			column += 2;
			if (column > 4)
			{
				break;
			}
		}
		return envPanel;
	}

	/**
	 * Switches the dialog to another environment. It stores the choice in defaultOEEnv and refills
	 * the server and proxy fields from that environment's keys, which discards unsaved edits in
	 * them. It repeats the region and SAC checks of resetValues but leaves the IOI fields and the
	 * check boxes alone.
	 */
	class rbEnvActionEvent implements ActionListener
	{

		public void actionPerformed(ActionEvent e)
		{
			Object sourceObj = e.getSource();
			if (sourceObj instanceof JRadioButton)
			{
				JRadioButton button = (JRadioButton) sourceObj;
				if (button.isSelected())
				{
					// The lookup uses the label, matching the text createEnvironmentPanel gave the
					// button.
					defaultOEEnv = OEEnvironment.getOEEnvironment(button.getText());
					boolean isSAC = CompanyBrand.isSAC();
					boolean useDefault = false;
					// A region unknown to ServerConnectionCollection becomes null, which makes the
					// OE getters keep stored values even when defaults are requested.
					String region = setupProperties.getProperty("region", null);
					if (!ServerConnectionCollection.doesRegionExist(region))
					{
						region = null;
					}

					// For SAC, a known company name replaces the region. An unknown company turns
					// SAC handling off and forces defaults, the only way useDefault becomes true
					// here.
					if (isSAC)
					{
						String sacCompany = setupProperties.getProperty("saccompany", "SAC");
						if (!ServerConnectionCollection.doesSACCompanyExist(sacCompany))
						{
							isSAC = false;
							useDefault = true;
						}
						else
						{
							region = sacCompany;
						}
					}
					populateMDFields(defaultOEEnv, region, useDefault, isSAC);
					populateOEFields(defaultOEEnv, region, useDefault, isSAC);
					populateAppServerFields(defaultOEEnv);
					populateProxyFields();
				}
			}
		}

	}

	/**
	 * Builds a panel containing components grouped on the right or left side of
	 * a standard button bar.
	 *
	 * @param leftCompList  Components to be displayed in the left side of the button bar
	 * @param rightCompList Components to be displayed in the right side of the button bar
	 * @return a panel containing components in a standard button bar
	 */
	public static JPanel mycreateButtonPanel(List<? extends Component> leftCompList, List<? extends Component> rightCompList)
	{
		// Columns are appended as components arrive. With one left and three right components the
		// layout ends as 5dlu, left, 5dlu, grow, OK, 5dlu, Cancel, 5dlu, Reset, 5dlu, so OK sits
		// in column 5.
		FormLayout buttonLayout = new FormLayout("5dlu", "3dlu, default, 3dlu");
		LAFButtonbarPanel buttonBarPanel = new LAFButtonbarPanel(buttonLayout);
		CellConstraints cell = new CellConstraints();
		int column = 0;
		for (Component component : leftCompList)
		{
			buttonLayout.appendColumn(ColumnSpec.decode("default"));
			// FormLayout numbers columns from 1, so the count right after the append is the index
			// of the column just added.
			column = buttonLayout.getColumnCount();
			buttonBarPanel.add(component, cell.xy(column, 2));
			buttonLayout.appendColumn(ColumnSpec.decode("5dlu"));
			// Left Components are not members of ButtonBar Group
		}

		// This growing gap pushes the right-hand components to the right edge.
		buttonLayout.appendColumn(ColumnSpec.decode("5dlu:grow"));

		for (Component component : rightCompList)
		{
			buttonLayout.appendColumn(ColumnSpec.decode("default"));
			column = buttonLayout.getColumnCount();
			if (component instanceof JButton)
			{
				// FormLayout gives grouped columns equal widths, so the right-hand buttons share
				// one width; non-button components stay out of the group.
				buttonLayout.addGroupedColumn(column);
			}
			buttonBarPanel.add(component, cell.xy(column, 2));
			buttonLayout.appendColumn(ColumnSpec.decode("5dlu"));
		}

		return buttonBarPanel;
	}

	private JLabel getDividerLabel()
	{
		// A single space gives the label the height of a text line, so each divider adds one line
		// of vertical space.
		return new JLabel(" ");
	}

	/**
	 * Takes the port field as a plain JTextField so the NIntegerTextField fields can be passed.
	 * Besides laying them out, it sets the font and column width on the fields it is given.
	 */
	private JPanel createHostPortPanel(String title, JTextField hostField, JTextField portField)
	{
		JLabel hostLabel = new JLabel(HOST_STRING);
		JLabel portLabel = new JLabel(PORT_STRING);
		hostLabel.setFont(LAFSettings.getDialogFont());
		portLabel.setFont(LAFSettings.getDialogFont());
		hostField.setFont(LAFSettings.getDialogFont());
		portField.setFont(LAFSettings.getDialogFont());
		hostField.setColumns(22);
		portField.setColumns(8);
		CellConstraints cc = new CellConstraints();
		JPanel panel = new JPanel(new FormLayout("15px, right:default, 3px, fill:default:grow, 5px", "2px,default,default,5px"));
		panel.setBorder(ViewDefaults.getTitleBorder(title));
		panel.add(hostLabel, cc.xy(2, 2));
		panel.add(hostField, cc.xy(4, 2));
		panel.add(portLabel, cc.xy(2, 3));
		// L,C keeps the narrow port field left-aligned instead of stretched across the growing
		// column.
		panel.add(portField, cc.xy(4, 3, "L,C"));
		return panel;
	}

	private JPanel createProxyPanel()
	{
		JLabel portLabel = new JLabel(PORT_STRING + " ");
		// Putting all four radio buttons in one ButtonGroup makes the proxy options mutually
		// exclusive.
		ButtonGroup proxyOptions = new ButtonGroup();
		proxyOptions.add(proxySystemRadio);
		proxyOptions.add(proxyNoneRadio);
		proxyOptions.add(proxyScriptAddressRadio);
		proxyOptions.add(proxyHostRadio);
		proxyScriptAddressTF.setColumns(12);
		proxyHostTF.setColumns(22);
		proxyPortTF.setColumns(8);
		proxyCheckButton.setText("Test Connection");
		proxyCheckButton.addActionListener(this);
		// Sized to the scaled toolbar icon height, matching the icons shown in the same cell.
		busyLabel.setPreferredSize(new Dimension(
				ScaleUtil.deriveSize(LAFSettings.getToolBarIconHeight()),
				ScaleUtil.deriveSize(LAFSettings.getToolBarIconHeight())));
		busyLabel.setVisible(false);
		proxyImageLabel.setVisible(true);
		proxySystemRadio.addActionListener(this);
		proxyNoneRadio.addActionListener(this);
		proxyScriptAddressRadio.addActionListener(this);
		proxyHostRadio.addActionListener(this);

		// Clicking a label calls doClick on its radio button. This selects the button and fires
		// the same action event as a direct click, so the proxy indicator is reset too.
		scriptRadioLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				proxyScriptAddressRadio.doClick();

			}
		});

		hostRadioLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				proxyHostRadio.doClick();

			}
		});

		CellConstraints cc = new CellConstraints();
		JPanel proxyPanel = new JPanel(new FormLayout("4px, fill:default:grow, 2px, fill:default:grow, 3px", "2px,default,5px"));
		JPanel leftPanel = new JPanel(new FormLayout("10px, left:default, 3px, fill:default:grow, 5px", "2px,default,default,default,25px,5px"));
		JPanel rightPanel = new JPanel(new FormLayout("15px, right:default, 3px, default, 3px, fill:default:grow, 5px", "2px,default,default,default,25px,5px"));

		proxyPanel.setBorder(ViewDefaults.getTitleBorder(APP_PROXY_SERVER));
		leftPanel.add(proxySystemRadio, cc.xy(2, 2));
		leftPanel.add(proxyNoneRadio, cc.xy(2, 3));

		rightPanel.add(proxyScriptAddressRadio, cc.xy(2, 2));
		rightPanel.add(scriptRadioLabel, cc.xy(4, 2));
		rightPanel.add(proxyScriptAddressTF, cc.xy(6, 2));
		rightPanel.add(proxyHostRadio, cc.xy(2, 3));
		rightPanel.add(hostRadioLabel, cc.xy(4, 3));
		rightPanel.add(proxyHostTF, cc.xy(6, 3));
		rightPanel.add(portLabel, cc.xy(4, 4));
		rightPanel.add(proxyPortTF, cc.xy(6, 4));
		rightPanel.add(proxyCheckButton, cc.xy(6, 5));
		// proxyImageLabel and busyLabel share this cell; while a test runs only one of them is
		// visible.
		rightPanel.add(proxyImageLabel, cc.xy(4, 5, "R,C"));
		rightPanel.add(busyLabel, cc.xy(4, 5, "R,C"));

		proxyPanel.add(leftPanel, cc.xy(2, 2));
		proxyPanel.add(rightPanel, cc.xy(4, 2));
		View.changeFontStatic(proxyPanel, LAFSettings.getDialogFont());

		return proxyPanel;
	}

	private JPanel createCustomFieldsPanel()
	{
		// Custom fields default to on when the property is missing; any value other than true,
		// ignoring case, turns them off.
		String prop = setupProperties.getProperty("EnableCustomFields", "true");
		enableCustomFieldsCB.setSelected("true".equalsIgnoreCase(prop));

		// The SSO and IPC boxes are read and shown only for the integrated brand. Otherwise they
		// stay unselected, so doOKButton stores false for both.
		if (CompanyBrand.isIntegratedCompany())
		{
			prop = setupProperties.getProperty("disableSSO", "false");
			disableSSOCB.setSelected("true".equalsIgnoreCase(prop));

			prop = setupProperties.getProperty("isUsingIpc", "false");
			disableUsingInterProcessCommunication.setSelected("true".equalsIgnoreCase(prop));

			disableSSOCB.setFont(LAFSettings.getDefaultFont());
			disableUsingInterProcessCommunication.setFont(LAFSettings.getDefaultFont());
		}

		enableCustomFieldsCB.setFont(LAFSettings.getDefaultFont());
		JPanel panel = new JPanel();

		panel.add(enableCustomFieldsCB);

		if (CompanyBrand.isIntegratedCompany())
		{
			panel.add(disableSSOCB);
			panel.add(disableUsingInterProcessCommunication);
		}
		return panel;
	}

	public void actionPerformed(ActionEvent ae)
	{
		// OK, Cancel and Reset are matched by action command; the revert, proxy radio and test
		// buttons are matched by source identity.
		String command = ae.getActionCommand();
		Object source = ae.getSource();
		if (OK_STRING.equals(command))
		{
			// The dialog closes only when every market-data and OE port passes validatePortNumber.
			// On failure it stays open and the warning has already been shown.
			if (doOKButton())
			{
				okButtonClicked = true;
				dispose();
			}
		}
		else if (CANCEL_STRING.equals(command))
		{
			// Cancel writes nothing itself, but proxy keys written earlier by a connection test
			// remain in setupProperties.
			okButtonClicked = false;
			dispose();
		}
		else if (RESET_STRING.equals(command))
		{
			// true makes resetValues replace the server fields with region or built-in defaults;
			// nothing is written until OK.
			resetValues(true);
		}
		else if (source == revertVersionButton)
		{
			// confirm choice thru dialog box
			SwingUtilities.invokeLater(() -> {
				// The prompt is posted as a later event, so it opens after this action event has
				// finished. dispose runs only on Yes, leaving okButtonClicked false.
				int selection = JOptionPane.showConfirmDialog(
						this,
						"Are you sure you want to override your current  \n" +
								"Rentazo software version " + defaultVersionStr + " with the  \n" +
								"archived version " + archiveVersionStr + "?\n  ",
						"Revert to Previous Version",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (selection == JOptionPane.YES_OPTION)
				{
					this.revertButtonClicked = true;
					dispose();
				}
			});
		}

		else if (source == proxyNoneRadio || source == proxyHostRadio || source == proxyScriptAddressRadio || source == proxySystemRadio)
		{
			// Any change of proxy option clears the remembered successful test and returns the
			// indicator to the idle icon and tooltip.
			CheckProxyServer.clearSuccessfulProxyTest();
			busyLabel.setVisible(false);
			proxyImageLabel.setVisible(true);
			proxyImageLabel.setIcon(proxyCheckImageIdol);
			proxyImageLabel.setText("");
			proxyImageLabel.setToolTipText("Test Connection");

			// With None selected the test button is hidden and disabled and the indicator is
			// hidden.
			if (proxyNoneRadio.isSelected())
			{
				proxyCheckButton.setVisible(false);
				proxyCheckButton.setEnabled(false);
				proxyImageLabel.setVisible(false);
			}
			else
			{
				proxyCheckButton.setText("Test Connection");
				proxyCheckButton.setVisible(true);
				proxyCheckButton.setEnabled(true);
				proxyImageLabel.setVisible(true);
			}
		}

		else if (source == proxyCheckButton)
		{
			// The button is disabled first so a second test cannot start while this one runs.
			// done() re-enables it after a failed, cancelled or authentication-failed result.
			proxyCheckButton.setEnabled(false);
			proxyTestConnection();
		}
	}

	private void proxyTestConnection()
	{
		// Writes the form's proxy choices into setupProperties and calls ProxyResolver.reset()
		// before the check starts, so the stored proxy keys already match the form when the worker
		// runs.
		setProxyFields();
		ProxyResolver.reset();
		proxyImageLabel.setVisible(false);
		busyLabel.setVisible(true);

		SwingWorker<?, ?> worker = new SwingWorker<Integer, Integer>() {
			@Override
			protected Integer doInBackground() throws Exception
			{
				// Runs off the event dispatch thread; done() decodes its integer result back on
				// that thread.
				return checkProxyServer.checkProxyConfig(null);
			}

			@Override
			protected void done()
			{
				// -1 is kept when get() throws, so an interrupted or failed worker shows as
				// Failed.
				Integer retval = -1;
				try
				{
					retval = get();
				}

				catch (InterruptedException | ExecutionException e)
				{
					StringOut.printException(e);
				}
				// Result codes are 0 for a pass, 1 for failed authentication, -2 for cancelled and
				// -1 for failed. After a pass the button stays disabled.
				if (retval == 0)
				{
					proxyImageLabel.setText("OK");
					proxyImageLabel.setIcon(proxyCheckImageGood);
					proxyImageLabel.setToolTipText("Connection Tested OK");
					proxyCheckButton.setToolTipText("Connection Tested OK");
					proxyCheckButton.setEnabled(false);
				}
				else if (retval == 1)
				{
					proxyImageLabel.setText("Auth Failed");
					proxyImageLabel.setIcon(proxyCheckImageFail);
					proxyImageLabel.setToolTipText("Connection Authentication Failed");
					proxyCheckButton.setToolTipText("Connection Authentication Failed");
					proxyCheckButton.setEnabled(true);
				}
				else if (retval == -2)
				{
					proxyImageLabel.setText("Canceled");
					proxyImageLabel.setIcon(proxyCheckImageIdol);
					proxyImageLabel.setToolTipText("Connection test canceled");
					proxyCheckButton.setToolTipText("Connection test canceled");
					proxyCheckButton.setEnabled(true);
				}
				else if (retval == -1)
				{
					proxyImageLabel.setText("Failed");
					proxyImageLabel.setIcon(proxyCheckImageFail);
					proxyImageLabel.setToolTipText("Connection Test Failed");
					proxyCheckButton.setToolTipText("Connection Test Failed");
					proxyCheckButton.setEnabled(true);
				}
				// Swaps the busy indicator back for the result label whatever the result.
				busyLabel.setVisible(false);
				proxyImageLabel.setVisible(true);
			}
		};
		worker.execute();
	}

	private void setMDHostProperty(int backupNum, String value)
	{
		// The key is the environment prefix, then MainServerIP, then the index: index 2 under
		// prefix X gives XMainServerIP2. Hosts are stored without validation.
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "MainServerIP" + backupNum, value);
	}

	private boolean setMDPortProperty(int backupNum, String value)
	{
		// The port is stored only when it validates; an invalid port leaves the previous value
		// under that key.
		if (validatePortNumber(value))
		{
			setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "MainServerPort" + backupNum, value);
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean setOEPortProperty(int backupNum, String value)
	{
		if (validatePortNumber(value))
		{
			// Index 0 maps to OEServerPort, 1 to backupOEServerPort, and 2 or 3 to
			// backupOEServerPort plus the index minus one. Backup 3 under prefix X is therefore
			// XbackupOEServerPort2.
			if (backupNum == 0)
				setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "OEServerPort", value);
			else if (backupNum == 1)
				setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "backupOEServerPort", value);
			else
				setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "backupOEServerPort" + (backupNum - 1), value);
			return true;
		}
		else
		{
			return false;
		}
	}

	private String getAppServerHostProperty(int backupNum)
	{
		// The host is looked up in three steps: the environment-prefixed AppServerIP key, then the
		// unprefixed key, then ServerConnectionCollection's host for the configured region. The
		// result is trimmed.
		String appHost = setupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppServerIP" + backupNum, "");
		if(appHost.isEmpty())
		{
			// if the environment specific property is missing, fall back to the non-environment specific one
			appHost = setupProperties.getProperty("AppServerIP" + backupNum, "");
		}
		if (appHost.isEmpty())
			appHost = ServerConnectionCollection.getAppServerHostByRegion(setupProperties, backupNum);
		return appHost.trim();
	}

	private String getAppServerPortProperty(int backupNum)
	{
		// Uses the same two keys as the host lookup but has no region fallback, so a port missing
		// from both shows as an empty field.
		String appHost = setupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppServerPort" + backupNum, "");
		if(appHost.isEmpty())
		{
			// if the environment specific property is missing, fall back to the non-environment specific one
			appHost = setupProperties.getProperty("AppServerPort" + backupNum, "");
		}
		if (!appHost.isEmpty())
			appHost = appHost.trim();
		return appHost;
	}

	private boolean validatePortNumber(String value)
	{
		boolean retVal = true;
		// An empty or null value means no port and passes. Anything else must parse to 1 through
		// 65535, so 0 and 65536 both show the warning and return false.
		if ((value == null) || (value.equals("")))
		{
			// an empty port is accepted
		}
		else
		{
			int portNumber = Integer.parseInt(value);
			if (!((portNumber > 0) && (portNumber <= 65535)))
			{
				JOptionPane.showMessageDialog(this, "Port numbers can only be numbers\n" + "between 1 and 65535", "Invalid Port Number", JOptionPane.WARNING_MESSAGE);
				retVal = false;
			}
		}
		return retVal;
	}

	private boolean doOKButton()
	{
		// Writes every field into setupProperties in one pass and only records port failures.
		// Nothing is rolled back, so a false result still leaves the hosts and the valid ports
		// stored.
		boolean retVal = true;

		// The environment is stored by label, the form createEnvironmentPanel reads back through
		// getOEEnvironment.
		setupProperties.setProperty("OEServerEnvironment", defaultOEEnv.getLabel());
		setupProperties.setProperty("NumOfServers", "4");
		
		setMDHostProperty(0, mdHostTF.getText().trim());
		if (!setMDPortProperty(0, mdPortTF.getText().trim()))
			retVal = false;

		setMDHostProperty(1, mdBackup1HostTF.getText().trim());
		if (!setMDPortProperty(1, mdBackup1PortTF.getText().trim()))
			retVal = false;

		setMDHostProperty(2, mdBackup2HostTF.getText().trim());
		if (!setMDPortProperty(2, mdBackup2PortTF.getText().trim()))
			retVal = false;

		setMDHostProperty(3, mdBackup3HostTF.getText().trim());
		if (!setMDPortProperty(3, mdBackup3PortTF.getText().trim()))
			retVal = false;

		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "OEServerIP", oeHostTF.getText().trim());
		if (!setOEPortProperty(0, oePortTF.getText().trim()))
			retVal = false;

		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "backupOEServerIP", oeBackup1HostTF.getText().trim());
		if (!setOEPortProperty(1, oeBackup1PortTF.getText().trim()))
			retVal = false;

		// The second and third OE backups use suffixes 1 and 2, matching the minus-one rule in
		// setOEPortProperty and getOEBackupHost.
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "backupOEServerIP" + 1, oeBackup2HostTF.getText().trim());
		if (!setOEPortProperty(2, oeBackup2PortTF.getText().trim()))
			retVal = false;

		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "backupOEServerIP" + 2, oeBackup3HostTF.getText().trim());
		if (!setOEPortProperty(3, oeBackup3PortTF.getText().trim()))
			retVal = false;

		// IOI keys carry no environment prefix, and their ports are stored without going through
		// validatePortNumber.
		setupProperties.setProperty("IOIServerIP0", ioiPrimaryHostTF.getText().trim());
		setupProperties.setProperty("IOIServerPort0", ioiPrimaryPortTF.getText().trim());
		setupProperties.setProperty("IOIServerIP1", ioiSecondaryHostTF.getText().trim());
		setupProperties.setProperty("IOIServerPort1", ioiSecondaryPortTF.getText().trim());

		// App server and proxy keys are written only under the current environment's prefix. The
		// unprefixed keys the getters read as fallbacks are left as they were.
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppServerIP" + 0, appPrimaryHostTF.getText().trim());
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppServerPort" + 0, appPrimaryPortTF.getText().trim());
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppServerIP" + 1, appSecondaryHostTF.getText().trim());
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppServerPort" + 1, appSecondaryPortTF.getText().trim());

		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyAddress", proxyHostTF.getText().trim());
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyPort", proxyPortTF.getText().trim());
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyPACFileURL", proxyScriptAddressTF.getText().trim());
		// One boolean is stored per proxy option, taken from the radio buttons of the shared
		// ButtonGroup.
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyNone", String.valueOf(proxyNoneRadio.isSelected()));
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxySystem",String.valueOf(proxySystemRadio.isSelected()));
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyPACFile", String.valueOf(proxyScriptAddressRadio.isSelected()));
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyAddress", String.valueOf(proxyHostRadio.isSelected()));

		setupProperties.setProperty("EnableCustomFields", String.valueOf(enableCustomFieldsCB.isSelected()));
		setupProperties.setProperty("disableSSO", String.valueOf(disableSSOCB.isSelected()));
		setupProperties.setProperty("isUsingIpc", String.valueOf(disableUsingInterProcessCommunication.isSelected()));

		return retVal;
	}

	public boolean getOkButtonClicked()
	{
		return okButtonClicked;
	}
	public boolean isRevertVersion()
	{
		return this.revertButtonClicked;
	}

	private String getMDPortString(OEEnvironment env, int backupNum, boolean useDefault, String region, boolean isSAC)
	{
		// When useDefault is set, the region default replaces the stored port outright; a null
		// from either source becomes an empty field.
		String retval = setupProperties.getProperty(env.getPropertyKey() + "MainServerPort" + backupNum);
		if (useDefault)
			retval = ServerConnectionCollection.getDefaultAuthenticationPort(backupNum, region, isSAC);
		return retval == null ? "" : retval;
	}

	private String getMDHostString(OEEnvironment env, int backupNum, boolean useDefault, String region, boolean isSAC)
	{
		// Follows the same rule as getMDPortString, using the MainServerIP keys and the default
		// authentication server.
		String retval = setupProperties.getProperty(env.getPropertyKey() + "MainServerIP" + backupNum);
		if (useDefault)
			retval = ServerConnectionCollection.getDefaultAuthenticationServer(backupNum, region, isSAC);
		return retval == null ? "" : retval;
	}

	private String getOEBackupPort(OEEnvironment env, int backupNum, boolean useDefault, String region, boolean isSAC)
	{
		// Backup 1 has no key suffix; backups 2 and 3 get 1 and 2. Unlike the MD getters, a
		// default replaces the stored value only when a non-empty region is known.
		String portStr = env.getPropertyKey() + "backupOEServerPort";
		if (backupNum > 1)
			portStr += (backupNum - 1);
		String retval = setupProperties.getProperty(portStr);
		if (useDefault)
		{
			if ((region != null) && !region.isEmpty())
				retval = ServerConnectionCollection.getDefaultOEPort(backupNum, region, isSAC);
		}
		return retval == null ? "" : retval;
	}

	private String getOEBackupHost(OEEnvironment env, int backupNum, boolean useDefault, String region, boolean isSAC)
	{
		String serverStr = env.getPropertyKey() + "backupOEServerIP";
		if (backupNum > 1)
			serverStr += (backupNum - 1);
		String retval = setupProperties.getProperty(serverStr);
		if (useDefault)
		{
			if ((region != null) && !region.isEmpty())
				retval = ServerConnectionCollection.getDefaultOEServer(backupNum, region, isSAC);
		}
		return retval == null ? "" : retval;
	}

	private void resetValues(boolean useDefault)
	{
		// Called with false from the constructor to show stored settings and with true from Reset
		// to show defaults. A region unknown to ServerConnectionCollection becomes null. For SAC a
		// known company replaces the region, and an unknown one turns SAC off and forces defaults
		// even on the first load.
		boolean isSAC = CompanyBrand.isSAC();
		String region = setupProperties.getProperty("region", null);
		if (!ServerConnectionCollection.doesRegionExist(region))
		{
			region = null;
		}
		if (isSAC)
		{
			String sacCompany = setupProperties.getProperty("saccompany", "SAC");
			if (!ServerConnectionCollection.doesSACCompanyExist(sacCompany))
			{
				isSAC = false;
				useDefault = true;
			}
			else
			{
				region = sacCompany;
			}
		}
		populateMDFields(defaultOEEnv, region, useDefault, isSAC);
		populateOEFields(defaultOEEnv, region, useDefault, isSAC);
		populateAppServerFields(defaultOEEnv);

		// IOI servers fall back to fixed defaults
		String ioiPrimaryServerString = "feed-primary.example";
		if (!useDefault)
		{
			String serverString = setupProperties.getProperty("IOIServerIP0");
			if (serverString != null)
				ioiPrimaryServerString = serverString;
		}
		ioiPrimaryHostTF.setText(ioiPrimaryServerString);
		String ioiPrimaryPortString = "9013";
		if (!useDefault)
		{
			String portString = setupProperties.getProperty("IOIServerPort0");
			if (portString != null)
				ioiPrimaryPortString = portString;
		}
		ioiPrimaryPortTF.setText(ioiPrimaryPortString);
		String ioiSecondaryServerString = "feed-backup.example";
		if (!useDefault)
		{
			String serverString = setupProperties.getProperty("IOIServerIP1");
			if (serverString != null)
				ioiSecondaryServerString = serverString;
		}
		ioiSecondaryHostTF.setText(ioiSecondaryServerString);
		String ioiSecondaryPortString = "9013";
		if (!useDefault)
		{
			String portString = setupProperties.getProperty("IOIServerPort1");
			if (portString != null)
				ioiSecondaryPortString = portString;
		}
		ioiSecondaryPortTF.setText(ioiSecondaryPortString);
		// Proxy options always come from the stored keys, on Reset as well.
		populateProxyFields();

		// Reset turns custom fields back on; the SSO and IPC boxes keep their current state.
		if (useDefault)
			enableCustomFieldsCB.setSelected(true);

	}

	private void populateMDFields(OEEnvironment env, String region, boolean useDefault, boolean isSAC)
	{
		// Fills the host and port pairs for indices 0 to 3, passing the arguments through to the
		// MD getters unchanged.
		String host = getMDHostString(env, 0, useDefault, region, isSAC);
		mdHostTF.setText(host);
		String port = getMDPortString(env, 0, useDefault, region, isSAC);
		mdPortTF.setText(port);
		host = getMDHostString(env, 1, useDefault, region, isSAC);
		mdBackup1HostTF.setText(host);
		port = getMDPortString(env, 1, useDefault, region, isSAC);
		mdBackup1PortTF.setText(port);
		host = getMDHostString(env, 2, useDefault, region, isSAC);
		mdBackup2HostTF.setText(host);
		port = getMDPortString(env, 2, useDefault, region, isSAC);
		mdBackup2PortTF.setText(port);
		host = getMDHostString(env, 3, useDefault, region, isSAC);
		mdBackup3HostTF.setText(host);
		port = getMDPortString(env, 3, useDefault, region, isSAC);
		mdBackup3PortTF.setText(port);

	}

	private void populateAppServerFields(OEEnvironment env)
	{
		// The getters take their key prefix from defaultOEEnv.
		appPrimaryHostTF.setText(getAppServerHostProperty(0));
		appPrimaryPortTF.setText(getAppServerPortProperty(0));
		appSecondaryHostTF.setText(getAppServerHostProperty(1));
		appSecondaryPortTF.setText(getAppServerPortProperty(1));
	}

	private void populateProxyFields()
	{
		proxyNoneRadio.setSelected(Boolean.valueOf(setupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyNone", String.valueOf(false))));
		proxySystemRadio.setSelected(Boolean.valueOf(setupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxySystem",String.valueOf(true))));
		proxySystemRadio.setSelected(Boolean.valueOf(setupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyAuto",String.valueOf(false))));
		proxyHostRadio.setSelected(Boolean.valueOf(setupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyAddress",String.valueOf(false))));
		proxyScriptAddressRadio.setSelected(Boolean.valueOf(setupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyPACFile",String.valueOf(false))));

		// Missing keys give empty fields, and stored values are trimmed before display.
		proxyScriptAddressTF.setText(setupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyPACFileURL", EMPTY_STRING).trim());
		proxyHostTF.setText(setupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyAddress", EMPTY_STRING).trim());
		proxyPortTF.setText(setupProperties.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyPort", EMPTY_STRING).trim());

		// The controls are hidden for the None option and shown for every other option.
		if (proxyNoneRadio.isSelected())
		{
			proxyCheckButton.setVisible(false);
			proxyImageLabel.setVisible(false);
		}
		else
		{
			proxyCheckButton.setVisible(true);
			// Re-enabling here also clears the disabled state left by an earlier successful test.
			proxyCheckButton.setEnabled(true);
			proxyImageLabel.setVisible(true);
		}
	}

	private void setProxyFields()
	{
		// Forgets any earlier successful test, then writes the proxy choices under the current
		// environment's keys. doOKButton writes the same seven keys.
		CheckProxyServer.clearSuccessfulProxyTest();
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyAddress", proxyHostTF.getText().trim());
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyPort", proxyPortTF.getText().trim());
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyPACFileURL", proxyScriptAddressTF.getText().trim());
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyNone", String.valueOf(proxyNoneRadio.isSelected()));
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxySystem",String.valueOf(proxySystemRadio.isSelected()));
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyPACFile", String.valueOf(proxyScriptAddressRadio.isSelected()));
		setupProperties.setProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyAddress", String.valueOf(proxyHostRadio.isSelected()));

	}

	private void populateOEFields(OEEnvironment env, String region, boolean useDefault, boolean isSAC)
	{
		// The primary OE host and port read the OEServerIP and OEServerPort keys directly; the
		// backups go through getOEBackupHost and getOEBackupPort. A stored value is replaced only
		// when defaults are requested and a region is known.
		String oeServerProp = setupProperties.getProperty(env.getPropertyKey() + "OEServerIP");
		if (useDefault)
		{
			if ((region != null) && !region.isEmpty())
				oeServerProp = ServerConnectionCollection.getDefaultOEServer(0, region, isSAC);
		}
		oeHostTF.setText(oeServerProp);
		oeServerProp = setupProperties.getProperty(env.getPropertyKey() + "OEServerPort");
		if (useDefault)
		{
			if ((region != null) && !region.isEmpty())
				oeServerProp = ServerConnectionCollection.getDefaultOEPort(0, region, isSAC);
		}
		oePortTF.setText(oeServerProp);

		String host = getOEBackupHost(env, 1, useDefault, region, isSAC);
		oeBackup1HostTF.setText(host);
		String port = getOEBackupPort(env, 1, useDefault, region, isSAC);
		oeBackup1PortTF.setText(port);
		host = getOEBackupHost(env, 2, useDefault, region, isSAC);
		oeBackup2HostTF.setText(host);
		port = getOEBackupPort(env, 2, useDefault, region, isSAC);
		oeBackup2PortTF.setText(port);
		host = getOEBackupHost(env, 3, useDefault, region, isSAC);
		oeBackup3HostTF.setText(host);
		port = getOEBackupPort(env, 3, useDefault, region, isSAC);
		oeBackup3PortTF.setText(port);
	}

	// Initialize the component names
	private void setNames()
	{
		// The names are fixed strings, independent of the localized labels, so getName() finds the
		// same component in any language.
		mdHostTF.setName("textField.mdHost");
		mdBackup1HostTF.setName("textField.mdHostBackup1");
		mdBackup2HostTF.setName("textField.mdHostBackup2");
		mdBackup3HostTF.setName("textField.mdHostBackup3");
		mdPortTF.setName("integerTextField.mdPort");
		mdBackup1PortTF.setName("integerTextField.mdPortBackup1");
		mdBackup2PortTF.setName("integerTextField.mdPortBackup2");
		mdBackup3PortTF.setName("integerTextField.mdPortBackup3");

		oeHostTF.setName("textField.oeHost");
		oeBackup1HostTF.setName("textField.oeHostBackup1");
		oeBackup2HostTF.setName("textField.oeHostBackup2");
		oeBackup3HostTF.setName("textField.oeHostBackup3");
		oePortTF.setName("integerTextField.oePort");
		oeBackup1PortTF.setName("integerTextField.oePortBackup1");
		oeBackup2PortTF.setName("integerTextField.oePortBackup2");
		oeBackup3PortTF.setName("integerTextField.oePortBackup3");

		ioiPrimaryHostTF.setName("textField.ioiHost");
		ioiSecondaryHostTF.setName("textField.ioiHostBackup");
		ioiPrimaryPortTF.setName("integerTextField.ioiPort");
		ioiSecondaryPortTF.setName("integerTextField.ioiPortBackup");
		appPrimaryHostTF.setName("textField.appHost");
		appSecondaryHostTF.setName("textField.appHostBackup");
		appPrimaryPortTF.setName("integerTextField.appPort");
		appSecondaryPortTF.setName("integerTextField.appPortBackup");
		enableCustomFieldsCB.setName("checkBox.enableCustomFields");
		enableDPIScaling.setName("checkBox.enableDPIScaling");
		disableSSOCB.setName("checkBox.disableSSO");
		disableUsingInterProcessCommunication.setName("checkBox.disableUsingIPC");

		okButton.setName("button.ok");
		cancelButton.setName("button.cancel");
		resetButton.setName("button.reset");
	}

}
