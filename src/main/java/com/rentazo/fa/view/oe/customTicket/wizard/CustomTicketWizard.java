/*
 * Runs a dialog wizard that creates a new custom ticket or edits an existing row- or column-layout
 * ticket. With no ticket it starts with a style panel and a placeholder field panel. Once the
 * style panel saves, those two are replaced by a general panel, one field panel per row or column,
 * an optional button bar panel and an advanced panel. Each forward or back step validates the
 * current panel, saves it into the shared ticket, moves, then loads the new panel and adds or
 * removes field and button bar panels to match the ticket. Constructors turn global hot keys off,
 * and cleanup restores their prior state before disposing.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.LayoutType;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.SecurityType;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.TicketType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class CustomTicketWizard extends WizardDialog
{
	/**
	 * Used as the dialog title and as the style panel heading; the second title replaces that
	 * heading only for depth tickets.
	 */
	private static final String TITLE = "Custom Ticket Wizard";
	private static final String TITLE_CLICKPAD = "Custom ClickPad Tickets Wizard";

	private SecurityType securityType = null;
	private TicketType ticketType = null;
	/**
	 * Stays null until the style panel creates a ticket; addPanels and checkPanelsChanged branch
	 * on it.
	 */
	private OECustomTicket customTicket = null;
	/**
	 * At most one of these two typed references is set, and it points at the same object as
	 * customTicket.
	 */
	private CustomRowTicket customRowTicket = null;
	private CustomColumnTicket customColumnTicket = null;
	/**
	 * Only field panels built for an existing ticket are held here, not the new-ticket
	 * placeholder. Entry i sits at wizard position i + 1 because the general panel occupies
	 * position 0.
	 */
	private List<CustomTicketWizardFieldPanel> fieldPanels = new ArrayList<CustomTicketWizardFieldPanel>();
	private CustomTicketWizardButtonPanel buttonBar = null;
	private CustomTicketWizardAdvancedPanel advancedPanel = null;
	private Font dialogFont = LAFSettings.getDialogFont();

	/**
	 * Holds the value activateHotKeyListener(false) returned, so cleanup can restore it.
	 */
	private boolean prevHotKeyEnabled = true;
	/**
	 * Makes dispose take effect once, even when both cleanup and the close operation call it.
	 */
	private AtomicBoolean disposed = new AtomicBoolean(false);

	/**
	 * Constructor for a new ticket; securityType may be null, which leaves the style panel's
	 * security combo free to choose.
	 */
	public CustomTicketWizard(Container parent, SecurityType securityType, TicketType ticketType)
	{
		super(parent, TITLE);
		setLocation(600, 400);
		setDefaultCloseOperation(WizardDialog.DISPOSE_ON_CLOSE);

		prevHotKeyEnabled = GlobalHotKeyManager.activateHotKeyListener(false);

		this.securityType = securityType;

		// A null ticket type falls back to an order ticket.
		if (ticketType == null)
			ticketType = TicketType.ORDER_TICKET;
		this.ticketType = ticketType;

		super.initDontSetVisible();
		// Applies the dialog font to the whole content pane; the editing constructor relies only
		// on the per-panel font set in addPanel.
		View.changeFontStatic(getContentPane(), dialogFont);

		ViewUtil.centerOnScreen(parent, this);

		setVisible(true);
	}

	/**
	 * Constructor for editing; customTicket must not be null, and the ticketType argument is
	 * ignored in favour of the ticket's own type.
	 */
	public CustomTicketWizard(Container parent, OECustomTicket customTicket, TicketType ticketType)
	{
		super(parent, TITLE);
		setLocation(600, 400);
		setDefaultCloseOperation(WizardDialog.DISPOSE_ON_CLOSE);

		prevHotKeyEnabled = GlobalHotKeyManager.activateHotKeyListener(false);

		this.customTicket = customTicket;
		// A ticket of neither subtype gets no general or field panels in addPanels, only the
		// button bar and advanced panels.
		if (customTicket instanceof CustomRowTicket)
			customRowTicket = (CustomRowTicket) customTicket;
		else if (customTicket instanceof CustomColumnTicket)
			customColumnTicket = (CustomColumnTicket) customTicket;
		securityType = customTicket.getSecurityType();
		this.ticketType = customTicket.getTicketType();

		super.initDontSetVisible();

		ViewUtil.centerOnScreen(parent, this);

		setVisible(true);
	}

	/**
	 * Call once the wizard is done: it restores hot keys, lets every wizard panel clean up, then
	 * disposes.
	 */
	public void cleanup()
	{
		GlobalHotKeyManager.activateHotKeyListener(prevHotKeyEnabled);
		for (JPanel panel : panels)
		{
			if (panel instanceof CustomTicketWizardPanel)
			{
				((CustomTicketWizardPanel) panel).cleanup();
			}
		}
		dispose();
	}

	@Override
	public void dispose()
	{
		// compareAndSet lets only the first caller reach super.dispose.
		if (disposed.compareAndSet(false, true))
			super.dispose();
	}

	public OECustomTicket getCustomTicket()
	{
		return customTicket;
	}

	@Override
	protected void resize()
	{
		// resize the dialog to fit the size of the panel
		pack();
	}

	@Override
	protected void addPanels()
	{
		// New-ticket mode: a style chooser followed by an empty field panel with no ticket at
		// index 0.
		if (customTicket == null)
		{
			// add blank layout style based on security type and ticket type
			// desired
			addPanel(new CustomTicketStylePanel(securityType, ticketType));
			// add a field panel
			addPanel(new CustomTicketWizardFieldPanel(this,
					null, 0));
		}
		else
		{
			if (customRowTicket != null)
			{
				addPanel(new CustomTicketWizardGeneralPanel(this,
						customRowTicket));
				// One field panel per row, each given its row index so it edits that row; for
				// example, 2 rows give field panels at positions 1 and 2.
				for (int index = 0; index < customRowTicket.getRowCount(); index++)
				{
					CustomTicketWizardFieldPanel panel = new CustomTicketWizardFieldPanel(this,
							customRowTicket, index);
					fieldPanels.add(panel);
					addPanel(panel);
				}
			}
			else if (customColumnTicket != null)
			{
				addPanel(new CustomTicketWizardGeneralPanel(this,
						customColumnTicket));
				for (int index = 0; index < customColumnTicket.getColumnCount(); index++)
				{
					CustomTicketWizardFieldPanel panel = new CustomTicketWizardFieldPanel(
							this, customColumnTicket, index);
					fieldPanels.add(panel);
					addPanel(panel);
				}
			}
			if (customTicket.hasButtonBar())
			{
				buttonBar = new CustomTicketWizardButtonPanel(
						this, customTicket);
				addPanel(buttonBar);
			}
			advancedPanel = new CustomTicketWizardAdvancedPanel(
					this, customTicket);
			addPanel(advancedPanel);
			// Packs the dialog to fit the rebuilt panel set.
			resize();
		}
	}

	/**
	 * Sets the font before handing the panel to the superclass, so added panels match the dialog.
	 */
	protected void addPanel(JPanel inPanel)
	{
		View.changeFontStatic(inPanel, dialogFont);
		super.addPanel(inPanel);
	}

	protected void addPanelAt(JPanel inPanel, int index)
	{
		View.changeFontStatic(inPanel, dialogFont);
		super.addPanelAt(inPanel, index);
	}

	/**
	 * Order matters: validate, save (which can rebuild or reshape panels), check dependent fields,
	 * move, then load the new panel.
	 */
	@Override
	protected void showNextPane()
	{
		// save any changes and continue if ok
		if(!isCurrentPanelValid(true))
			return;

		saveCurrentPanelToCustomTicket();

		// check any changes that need to be made before going forward
		if(this.hasNext())
		{
			JPanel nextPanel = getNextPane();
			// The dependent-field check runs only when leaving a field panel for the button bar or
			// advanced panel, which means leaving the last field panel.
			if (nextPanel != null && (nextPanel == advancedPanel || nextPanel == buttonBar))
			{
				JPanel panel = getCurrentPanel();
				if (panel instanceof CustomTicketWizardFieldPanel)
				{
					if (!((CustomTicketWizardFieldPanel) panel).checkDependentFieldsSelected())
						return;
				}
			}
		}

		super.showNextPane();

		// after panel changed, tell to load contents
		loadCurrentPanelFromCustomTicket();
	}

	/**
	 * Backward moves use checkValidPrevPage and skip the dependent-field check.
	 */
	@Override
	public void showPreviousPane()
	{
		// save any changes and continue if ok
		if(!isCurrentPanelValid(false))
			return;

		saveCurrentPanelToCustomTicket();

		super.showPreviousPane();

		// after panel changed, tell to load contents
		loadCurrentPanelFromCustomTicket();
	}

	/**
	 * Returns false without saving when the current panel is invalid; otherwise it commits that
	 * panel's edits to the ticket.
	 */
	@Override
	protected boolean finish()
	{
		// set values from current panel and return true if valid
		if(!isCurrentPanelValid(true))
			return false;
		saveCurrentPanelToCustomTicket();

		return true;
	}

	/**
	 * Reconciles panels with the ticket after a save or load. For example, if the row count goes
	 * from 2 to 4, panels for rows 2 and 3 are inserted at positions 3 and 4. If it goes from 4 to
	 * 2, rows 3 then 2 are removed from positions 4 then 3.
	 */
	private void checkPanelsChanged()
	{
		if (customTicket == null)
			return;

		// based on fields and buttons, add or remove panels

		// check fields
		int prevCount = fieldPanels.size();
		int panelCount = 0;
		boolean prevButtonBar = (buttonBar != null);
		// Defaults to the current state, so a ticket of neither subtype causes no button bar
		// change.
		boolean hasButtonBar = prevButtonBar;
		if (customRowTicket != null)
		{
			panelCount = customRowTicket.getRowCount();
			hasButtonBar = customRowTicket.hasButtonBar();
		}
		else if (customColumnTicket != null)
		{
			panelCount = customColumnTicket.getColumnCount();
			hasButtonBar = customColumnTicket.hasButtonBar();
		}

		// add field panels to match row/column count
		if (panelCount > prevCount)
		{
			for (int index = prevCount; index < panelCount; index++)
			{
				CustomTicketWizardFieldPanel panel = new CustomTicketWizardFieldPanel(
						this, customTicket, index);
				fieldPanels.add(panel);
				addPanelAt(panel, index + 1);
			}
		}
		else if (panelCount < prevCount)
		{
			// Removes from the end so the positions of the remaining panels stay valid.
			for (int row = prevCount - 1; row >= panelCount; row--)
			{
				fieldPanels.remove(row);
				removePanelAt(row + 1);
			}
		}

		// check button bar
		if (prevButtonBar != hasButtonBar)
		{
			if (!hasButtonBar)
			{
				// remove button bar
				int buttonBarIndex = getPanelIndex(buttonBar);
				buttonBar = null;
				removePanelAt(buttonBarIndex);
			}
			else
			{
				// add button bar
				buttonBar = new CustomTicketWizardButtonPanel(
						this, customTicket);
				// Inserted right after the last field panel, ahead of the advanced panel.
				addPanelAt(buttonBar, fieldPanels.size() + 1);
			}
		}
	}

	/**
	 * A panel that is not a CustomTicketWizardPanel counts as valid.
	 */
	private boolean isCurrentPanelValid(boolean forward)
	{
		boolean valid = true;

		JPanel panel = getCurrentPanel();
		if (panel instanceof CustomTicketWizardPanel)
		{
			if (forward)
				valid = ((CustomTicketWizardPanel) panel).checkValid();
			else
				valid = ((CustomTicketWizardPanel) panel).checkValidPrevPage();
		}
		return valid;
	}

	private void saveCurrentPanelToCustomTicket()
	{
		JPanel panel = getCurrentPanel();
		if (panel instanceof CustomTicketStylePanel)
		{
			// Returns null when a combo has no selection; then nothing changes and the style panel
			// stays.
			OECustomTicket ticket = ((CustomTicketStylePanel) panel).createCustomTicket();
			if (ticket != null)
			{
				customTicket = ticket;
				if (customTicket instanceof CustomRowTicket)
					customRowTicket = (CustomRowTicket) customTicket;
				else if (customTicket instanceof CustomColumnTicket)
					customColumnTicket = (CustomColumnTicket) customTicket;
				// remove the first two panels, and add normal panels
				removePanelAt(1);
				removePanelAt(0);
				addPanels();
				// Resets the pane index to -1 before the move that showNextPane makes next.
				setPaneIndex(-1);
			}
		}
		else if (panel instanceof CustomTicketWizardPanel)
		{
			((CustomTicketWizardPanel) panel).saveToCustomTicket();
			// after save, check if should add/remove any panels
			checkPanelsChanged();
		}
	}

	/**
	 * Runs after a move; loading can also change the counts, so panels are reconciled again.
	 */
	private void loadCurrentPanelFromCustomTicket()
	{
		JPanel panel = getCurrentPanel();
		if (panel instanceof CustomTicketWizardPanel)
		{
			((CustomTicketWizardPanel) panel).loadFromCustomTicket();
			// after load, check if should add/remove any panels
			checkPanelsChanged();
		}
	}

	/**
	 * Panel with no wizard and no ticket of its own; it only turns the two combo choices into a
	 * fresh ticket.
	 */
	private static class CustomTicketStylePanel extends CustomTicketWizardPanel
	{
		private CellConstraints cell = new CellConstraints();
		private NLabel customTicketLabel = new NLabel(
				TITLE);
		private JLabel securityTypeLabel = new JLabel("Ticket Security Type");
		private JLabel layoutTypeLabel = new JLabel("Ticket Layout Style");
		private JComboBox securityTypeCombo = new JComboBox();
		private JComboBox layoutTypeCombo = new JComboBox();
		private SecurityType securityType = null;
		private TicketType ticketType = null;

		public CustomTicketStylePanel(SecurityType securityType,
				TicketType ticketType)
		{
			super(null, null);
			this.securityType = securityType;
			this.ticketType = ticketType;
			if (TicketType.DEPTH_TICKET == ticketType)
				customTicketLabel.setText(TITLE_CLICKPAD);
			initComponents();
		}

		/**
		 * A row layout starts with 2 rows and a column layout with 1 column, both with a button
		 * bar. A layout that is neither yields null.
		 */
		public OECustomTicket createCustomTicket()
		{
			if (!checkValid())
				return null;

			OECustomTicket ticket = null;
			LayoutType layoutType = (LayoutType) layoutTypeCombo.getSelectedItem();
			// This local shadows the field; the combo's current choice is what goes into the
			// ticket.
			SecurityType securityType = (SecurityType) securityTypeCombo.getSelectedItem();

			if (LayoutType.ROW_LAYOUT.equals(layoutType))
			{
				CustomRowTicket rowTicket = new CustomRowTicket();
				rowTicket.setRowCount(2);
				rowTicket.setHasButtonBar(true);
				rowTicket.initTicketKey(true);
				rowTicket.setSecurityType(securityType);
				rowTicket.setTicketType(ticketType);
				ticket = rowTicket;
			}
			else if (LayoutType.COLUMN_LAYOUT.equals(layoutType))
			{
				CustomColumnTicket columnTicket = new CustomColumnTicket();
				columnTicket.setColumnCount(1);
				columnTicket.setHasButtonBar(true);
				columnTicket.initTicketKey(true);
				columnTicket.setSecurityType(securityType);
				columnTicket.setTicketType(ticketType);
				ticket = columnTicket;
			}
			return ticket;
		}

		private void initComponents()
		{
			customTicketLabel.setFontStyle(java.awt.Font.BOLD, 4);

			// combo for security type
			securityTypeCombo.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus)
				{
					String str = null;
					if (value instanceof SecurityType)
						str = ((SecurityType) value).getDisplayString();
					if (str == null)
						str = "";

					return super.getListCellRendererComponent(list, str, index,
							isSelected, cellHasFocus);
				}
			});
			// Only security types with isCustomAvailable() are offered.
			SecurityType[] secTypes = SecurityType.values();
			Vector<SecurityType> vector = new Vector<SecurityType>();
			for (int x = 0; x < secTypes.length; x++)
				if (secTypes[x].isCustomAvailable())
					vector.add(secTypes[x]);
			securityTypeCombo.setModel(new DefaultComboBoxModel<SecurityType>(vector));

			// combo for layout type
			layoutTypeCombo.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus)
				{
					String str = null;
					if (value instanceof LayoutType)
						str = ((LayoutType) value).getDisplayString();
					if (str == null)
						str = "";

					return super.getListCellRendererComponent(list, str, index,
							isSelected, cellHasFocus);
				}
			});
			LayoutType[] layoutTypes = LayoutType.values();
			layoutTypeCombo.setModel(new DefaultComboBoxModel<LayoutType>(layoutTypes));

			// Label, gap, combo across; title row, then the security and layout rows with gaps
			// between.
			FormLayout layout = new FormLayout(
					"right:default, 5dlu, left:default:grow",
					"default, 8dlu, default, 5dlu, default");
			JPanel panel = new JPanel(layout);
			panel.add(customTicketLabel, cell.xyw(1, 1, 3, "C,C"));
			panel.add(securityTypeLabel, cell.xy(1, 3));
			panel.add(securityTypeCombo, cell.xy(3, 3));
			panel.add(layoutTypeLabel, cell.xy(1, 5));
			panel.add(layoutTypeCombo, cell.xy(3, 5));

			setLayout(new FormLayout("10dlu, fill:default:grow, 10dlu",
					"8dlu, fill:default:grow, 10dlu"));
			add(panel, cell.xy(2, 2));

			// default selection
			if (securityType == null)
				securityTypeCombo.setSelectedIndex(0);
			else
			{
				securityTypeCombo.setSelectedItem(securityType);
				securityTypeCombo.setEnabled(false);
			}
			layoutTypeCombo.setSelectedIndex(0);
		}

		/**
		 * Invalid only when either combo has nothing selected.
		 */
		@Override
		public boolean checkValid()
		{
			LayoutType layout = (LayoutType) layoutTypeCombo.getSelectedItem();
			SecurityType security = (SecurityType) securityTypeCombo.getSelectedItem();
			if (layout == null || security == null)
				return false;
			else
				return true;
		}

		@Override
		public void loadFromCustomTicket()
		{
			// not applicable
		}

		@Override
		public void saveToCustomTicket()
		{
			// not applicable
		}
	}

	/**
	 * Standalone harness: a look-and-feel failure is ignored, a test user is logged in as master
	 * user, and the GUI is built on the event dispatch thread.
	 */
	static public void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch (Exception e)
		{
		}
		UserData loginUserData = new UserData(new CryptStore("testuser01"),
				new CryptStore("testuser01"), "examplefirm",
				"feed.example", 5600);
		loginUserData.login();
		UserData.setMasterUser(loginUserData);

		// Schedule a job for the event dispatching thread:
		// creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				createAndShowGUI();
			}
		});
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the event dispatching thread.
	 */
	private static void createAndShowGUI()
	{
		// Create and set up the window.
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLocation(600, 400);
		frame.setSize(200, 200);
		frame.setVisible(true);
		// Opens the wizard in new-ticket mode with no preset types, then calls cleanup.
		CustomTicketWizard wiz = new CustomTicketWizard(frame, (SecurityType) null, (TicketType)null);

		if (wiz.getOkButtonClicked())
		{
		}
		wiz.cleanup();
	}

}
