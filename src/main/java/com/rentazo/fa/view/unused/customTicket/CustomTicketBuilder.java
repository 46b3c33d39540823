package com.rentazo.fa.view.unused.customTicket;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Top level control point for Custom Ticket functionality. Initializes all
 * other classes used. This is the starting point for a new custom ticket.
 */
public class CustomTicketBuilder extends JPanel implements ICustomTicketBuilder {
	Logger log = LoggerFactory.getLogger(CustomTicketBuilder.class);

	// Title string for Custom Ticket window
	public static final String TITLE_STRING = "Custom Ticket Editor";

	// Top level containers
	CustomTicketEditorPanel editorPanel;
	CustomTicketPropertiesPanel ticketPropertiesPanel;
	CustomTicketFieldPropertiesPanel fieldPropertiesPanel;
	CustomTicketAvailableFieldPanel availableFieldPanel;

	// The ticket contained in this builder
	CustomTicket ticket;

	// Status and button panel values
	JTextField txtStatusLine = new JTextField(60);
	JButton okButton = new JButton("OK");

	// Default label style
	private CustomTicketField.LabelStyle labelStyle = CustomTicketField.LabelStyle.LEFT;

	// Default background color
	Color bgColor;

	/**
	 * Default constructor, creates a builder holding the default ticket.
	 */
	public CustomTicketBuilder() {
		log.debug("CustomTicketBuilder created");
		initComponents();
		// initComponents() must run first, because the default ticket uses the editor and
		// available-field panels. The ticket field stays null, so save() removes nothing from the
		// manager.
		createDefaultTicket();
	}

	/**
	 * Initialize Custom Ticket Builder instance from an existing CustomTicket.
	 */
	public CustomTicketBuilder(CustomTicket ticket) {
		log.debug("CustomTicketBuilder created, ticket: " + ticket.getName());
		// The panels must exist before the properties and fields of the given ticket are pushed
		// into them.
		initComponents();

		// Initialize all properties contained in the CustomTicket object.
		ticketPropertiesPanel.setPanelProperties(ticket);
		editorPanel.setTicket(ticket);

		// This is kept so save() can remove this version from the manager list. Cancel or closing
		// the window sets it to null.
		this.ticket = ticket;

		// Remove all fields in the ticket from the list of available fields.
		for (CustomTicketField f : editorPanel.fields.values()) {
			availableFieldPanel.removeAvailableField(f.getFieldName());
		}
	}

	/**
	 * Initialize all components used to construct a Custom Ticket.
	 */
	public void initComponents() {

		// Each panel gets this builder before the create*Panel methods below place them.
		editorPanel = new CustomTicketEditorPanel(this);
		availableFieldPanel = new CustomTicketAvailableFieldPanel(this);
		ticketPropertiesPanel = new CustomTicketPropertiesPanel(this);
		fieldPropertiesPanel = new CustomTicketFieldPropertiesPanel(this);

		setLayout(new BorderLayout());
		// Add the following panels: (top level panels found in this file)
		add(createTicketPanel(), BorderLayout.CENTER);
		add(createAvailableFieldsPanel(), BorderLayout.EAST);
		add(createCommandOptionsPanel(), BorderLayout.SOUTH);

		// Initialize background color
		bgColor = getBackground();
	}

	/**
	 * Create the ticket panel; contains the editor panel
	 */
	private JPanel createTicketPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		JPanel editorHolder = new JPanel(new BorderLayout());
		editorHolder.add(editorPanel);
		editorHolder.setBorder(BorderFactory.createEtchedBorder());

		panel.setBorder(BorderFactory.createTitledBorder("Custom Ticket"));
		panel.add(editorHolder, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Create the available fields panel; contains the asset type and the
	 * list of available fields (i.e., fields that have not been added to the
	 * ticket).
	 */
	private JPanel createAvailableFieldsPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(availableFieldPanel, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createTitledBorder("Available Fields"));
		return panel;
	}

	/**
	 * Create the panel containing the properties panels, status line and
	 * control buttons
	 */
	private JPanel createCommandOptionsPanel() {
		ticketPropertiesPanel.setBorder(BorderFactory.createTitledBorder("Ticket Properties"));
		fieldPropertiesPanel.setBorder(BorderFactory.createTitledBorder("Field Properties"));
		// Create command buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton cancelButton = new JButton("Cancel");
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// Create status text box
		txtStatusLine.setEditable(false);

		JPanel statusPanel = new JPanel(new BorderLayout());
		statusPanel.add(txtStatusLine, BorderLayout.CENTER);
		statusPanel.add(buttonPanel, BorderLayout.EAST);

		// Add properties panels: ticket and field properties
		JPanel fieldsPanel = new JPanel(new GridLayout(1, 2));
		fieldsPanel.add(ticketPropertiesPanel);
		fieldsPanel.add(fieldPropertiesPanel);

		JPanel commandPanel = new JPanel(new BorderLayout());
		commandPanel.add(fieldsPanel, BorderLayout.CENTER);
		commandPanel.add(statusPanel, BorderLayout.SOUTH);

		// OK button
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (save()) {
					close();
				}
			}
		});

		// Cancel button
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// A null ticket tells showAsDialog() the edit was abandoned.
				ticket = null;
				close();
			}
		});
		return commandPanel;
	}

	/**
	 * Initialize the default Custom Ticket.
	 */
	private void createDefaultTicket() {
		// Add all default fields to the ticket
		removeAvailableField("Symbol");
		// Positions come from the x()/y() grid. For example, Buy lands at (340, 10) and Sell at
		// (340, 40).
		CustomTicketField symbolField = editorPanel.addField("Symbol", new Point(x(0), y(0)));
		removeAvailableField("Size");
		editorPanel.addField("Size", new Point(x(1), y(0)));
		removeAvailableField("Order Type");
		editorPanel.addField("Order Type", new Point(x(2), y(0)));
		removeAvailableField("Destination");
		editorPanel.addField("Destination", new Point(x(1), y(1)));
		removeAvailableField("Account");
		editorPanel.addField("Account", new Point(x(2), y(1)));
		removeAvailableField("Buy");
		editorPanel.addField("Buy", new Point(x(3), y(0)));
		removeAvailableField("Sell");
		editorPanel.addField("Sell", new Point(x(3), y(1)));
		// Set symbol field as default selected field
		editorPanel.setSelectedField(symbolField);
	}

	/**
	 * Helper function; calculates screen x coordinate for ticket field
	 */
	private int x(int col) {
		// Columns are 110 pixels apart from a 10 pixel margin. For example, col 2 gives 230.
		return (10 + col * 110);
	}

	/**
	 * Helper function; calculates screen y coordinate for ticket field
	 */
	private int y(int row) {
		// Rows are 30 pixels apart. For example, row 1 gives 40.
		return (10 + row * 30);
	}

	/**
	 * Called in response to a change in the font selections.
	 */
	public void setFont(String fontName, String sFontSize) {
		// Text that is not a number throws NumberFormatException here.
		Integer fontSize = Integer.valueOf(sFontSize);
		editorPanel.setFont(fontName, (int) fontSize);
	}

	/**
	 * Create a CustomTicket and initialize it with the current ticket and
	 * field properties. This function is called in response to clicking on
	 * the "OK" button.
	 *
	 * @return true if the ticket was saved, false otherwise
	 */
	public boolean save() {

		// Make sure that at least a name exists
		if (ticketPropertiesPanel.ticketName.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, "Please enter a name for this ticket");
			return false;
		}

		// Show an error if the ticket has no fields
		if (editorPanel.fields.size() == 0) {
			JOptionPane.showMessageDialog(this, "Please enter at least one field");
			return false;
		}

		// If editing an existing ticket, remove previous version of ticket from
		// the ticket list
		if (ticket != null) {
			// The old version leaves the manager list before the new one is built. The replacement
			// reaches the caller only through showAsDialog()'s return value.
			CustomTicketManager.removeFromList(ticket);
		}

		// Create a new ticket
		ticket = new CustomTicket();

		// Add ticket properties
		ticketPropertiesPanel.setTicketProperties(ticket);

		// Add a field description to the ticket for all fields found on the
		// editor
		for (CustomTicketField field : editorPanel.fields.values()) {
			ticket.getFieldDescriptions().add(field.getCustomTicketFieldDescription());
		}
		return true;
	}

	/**
	 * Display this Custom Ticket Builder as a modal dialog
	 */
	public CustomTicket showAsDialog(final CustomTicketManager parent) {
		// The dialog is modal, so setVisible() blocks until close() disposes it. The return below
		// then reads what OK, Cancel or closing left in ticket.
		JDialog dlg = new JDialog(getFrame(parent), true);
		dlg.setTitle("Custom Ticket Builder");
		dlg.getContentPane().add(this);
		dlg.pack();
		dlg.setLocationRelativeTo(parent);
		// Closing is routed through the adapter below, so the window close button acts like
		// Cancel.
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		final class CustomTicketBuilderWindowAdapter extends WindowAdapter {

			CustomTicketBuilder builder;

			public CustomTicketBuilderWindowAdapter(CustomTicketBuilder builder) {
				this.builder = builder;
			}

			@Override
			public void windowClosing(WindowEvent evt) {
				builder.ticket = null;
				builder.close();
			}
		}

		dlg.addWindowListener(new CustomTicketBuilderWindowAdapter(this));
		dlg.setResizable(false);
		dlg.setVisible(true);
		return ticket;
	}

	/**
	 * Dispose of the dialog containing this builder.
	 */
	public void close() {
		// This walks up from the content pane to the JDialog created by showAsDialog().
		JDialog dlg = getDialog(getParent());
		if (dlg != null) {
			dlg.dispose();
		}
	}

	/**
	 * Returns the nearest enclosing JDialog, or null if there is none.
	 */
	public JDialog getDialog(Component c) {
		// The search starts at c itself, so c may be the result.
		for (; c != null && !(c instanceof JDialog); c = c.getParent()) {
		}
		if (c == null) {
			return null;
		}
		return (JDialog) c;
	}

	/**
	 * Returns the nearest enclosing JFrame, or null if there is none.
	 */
	public JFrame getFrame(Component c) {
		for (; c != null && !(c instanceof JFrame); c = c.getParent()) {
		}
		if (c == null) {
			return null;
		}
		return (JFrame) c;
	}

	/**
	 * Standalone entry point; shows the builder in a frame.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				createAndShowGUI();
			}
		});
	}

	/**
	 * Creates a frame holding a new builder and displays it.
	 */
	private static void createAndShowGUI() {
		// Set look and feel.
		try {
			// If this look and feel cannot be set, the default one stays in use.
			UIManager.setLookAndFeel(
					"com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}

		CustomTicketBuilder instance = new CustomTicketBuilder();

		JFrame.setDefaultLookAndFeelDecorated(true);
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setTitle(TITLE_STRING);
		f.getContentPane().add(instance);
		f.setLocation(new Point(200, 200));
		f.pack();
		f.setVisible(true);
	}

	public void setLabelStyle(CustomTicketField.LabelStyle labelStyle) {
		this.labelStyle = labelStyle;
		editorPanel.setLabelStyle(labelStyle);
	}

	/**
	 * Gets default label style; used by all CustomTicketFields in the editor.
	 */
	@Override
	public CustomTicketField.LabelStyle getLabelStyle() {
		return labelStyle;
	}

	/**
	 * Removes a field from the ticket and revalidates the ticket.
	 */
	@Override
	public void removeTicketField(String fieldName) {
		editorPanel.removeField(fieldName);
		// Removing one half of a required pair can break the rule in checkFieldPair(), so the
		// ticket is rechecked.
		validateTicket();
	}

	/**
	 * Moves a field on the ticket to a new location.
	 */
	@Override
	public void moveTicketField(String fieldName, Point location) {
		editorPanel.moveField(fieldName, location);
	}

	/**
	 * Removes an available field from the Available Fields list.
	 */
	@Override
	public void removeAvailableField(String fieldName) {
		availableFieldPanel.removeAvailableField(fieldName);
	}

	/**
	 * Fetches an available field from the Available Fields list. Does not
	 * remove the field from the list.
	 */
	@Override
	public CustomTicketField getAvailableField(String fieldName) {
		return availableFieldPanel.getAvailableField(fieldName);
	}

	/**
	 * Updates the Field Properties panel when a field is selected.
	 */
	@Override
	public void setSelectedField(CustomTicketField field) {
		fieldPropertiesPanel.setField(field);
		// Every selection change also rechecks the ticket, keeping the OK button and status line
		// current.
		validateTicket();
	}

	/**
	 * Returns the editor's current background color.
	 */
	@Override
	public Color getBackgroundColor() {
		return bgColor;
	}

	/**
	 * Sets the editor's background color.
	 */
	public void setBackgroundColor(Color bgColor) {
		this.bgColor = bgColor;
		editorPanel.setBackgroundColor(bgColor);
	}

	/**
	 * isFieldRemovable() refuses these names. Buy and Sell from the default ticket can still be
	 * removed.
	 */
	public static final String[] mandatoryFields = new String[]{
			"Symbol",
			"Size",
			"Destination",
			"Account",
			"Order Type"
	};

	/**
	 * Returns true if a field can be removed from the current ticket. Only
	 * non-mandatory fields can be removed.
	 *
	 * @param fieldName Name of field
	 */
	@Override
	public boolean isFieldRemovable(String fieldName) {
		// Names must match exactly, including case.
		for (String s : mandatoryFields) {
			if (s.equals(fieldName)) {
				return false;
			}
		}
		return true;
	}

	public void setAssetType(String assetType) {
		availableFieldPanel.setAssetType(assetType);
	}

	/**
	 * Check validity of a pair of fields, because some fields require other
	 * fields to be present.
	 *
	 * @return Error message or null if no error
	 */
	private String checkFieldPair(String fieldA, String fieldB) {
		// The check runs both ways, so either field present without the other is an error. For
		// example, Peg Offset alone gives "Peg Offset requires Pegging. Please add Pegging field".
		String returnValue = null;
		if (editorPanel.fields.containsKey(fieldA) && !editorPanel.fields.containsKey(fieldB)) {
			returnValue = fieldA + " requires " + fieldB + ". Please add " + fieldB + " field";
		}
		if (editorPanel.fields.containsKey(fieldB) && !editorPanel.fields.containsKey(fieldA)) {
			returnValue = fieldB + " requires " + fieldA + ". Please add " + fieldA + " field";
		}
		return returnValue;
	}

	/**
	 * Check internal consistency of the ticket
	 */
	public void validateTicket() {
		String errorMsg = null;
		// Only the first failing check is reported; later checks are skipped.
		errorMsg = checkFieldPair("Broker Strategy", "Broker Strategy Info");
		if (errorMsg == null) {
			errorMsg = checkFieldPair("Peg Offset", "Pegging");
		}
		if (errorMsg == null) {
			if (editorPanel.fields.containsKey("Side")) {
				if (!editorPanel.fields.containsKey("Submit")) {
				}
			}
		}
		// OK is enabled only while no error message is pending.
		if (errorMsg == null) {
			txtStatusLine.setText("");
			txtStatusLine.setForeground(Color.lightGray);
			okButton.setEnabled(true);
		} else {
			txtStatusLine.setText(errorMsg);
			txtStatusLine.setForeground(Color.red);
			okButton.setEnabled(false);
		}
	}
}
