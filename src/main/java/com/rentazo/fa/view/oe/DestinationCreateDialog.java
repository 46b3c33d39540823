/*
 * Builds a modal dialog where the user names a custom destination, picks an existing parent
 * destination and optionally a broker strategy, with a preview graphic of the chosen strategy.
 * Parent destinations come from OEServerConnection.getDestinations(), and each parent change
 * refills the strategy list, which in turn redraws the preview through the two combo box listeners
 * set up in addComponents. Pressing Create checks the name for conflicts, hides this dialog and
 * opens a DestinationEditDialog seeded with the choices; okButtonClicked() then reports whether
 * that second dialog was confirmed. The Create button stays disabled until the trimmed name is
 * non-empty.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is the UI for the "Create Custom Destination" dialog window.
 * 
 */
public class DestinationCreateDialog extends NDialog implements ActionListener,
		KeyListener, OKButtonNotifier {
	/**
	 * Localised strings for every label, button and message in the dialog are read once from this
	 * bundle into the constants below.
	 */
	private static ResourceHandler theStringBundle = ResourceManager
			.getResourceHandler(IdeaLinkBundle.class,
					IdeaLinkResourceLocationIdentifier
							.getResourceLocationIdentifier());
	private static final String CREATE_STRING = theStringBundle
			.getString("DCD_Create");
	private static final String CANCEL_STRING = theStringBundle
			.getString("Cancel_Str");
	private static final String TITLE_STR = theStringBundle
			.getString("DCD_CreateCustomDestination");
	private static final String NAME_STR = theStringBundle
			.getString("DCD_CustomDestinationName");
	private static final String DESTINATION_STR = theStringBundle
			.getString("DCD_ParentDestination");
	private static final String BROKER_STRATEGY_STR = theStringBundle
			.getString("DCD_BrokerStrategy");
	private static final String DEST_EXISTS_STR = theStringBundle
			.getString("OETDPP_DestExists");
	private static final String DEST_EXISTS_TITLE_STR = theStringBundle
			.getString("OETDPP_DestExistsTitle");
	/**
	 * Minimum size of the preview cell; the 400 by 72 graphic drawn in the strategy listener fits
	 * inside it.
	 */
	private static final int MAX_IMAGE_WIDTH = 420;
	private static final int MAX_IMAGE_HEIGHT = 84;
	private JTextField nameTF;
	private JComboBox destinationCB;
	private AlgoStrategyComboBox strategyCB;
	private JPanel imagePanel = null; // Broker Strategy Image Panel
	private JPanel mainPanel = null;
	private JButton cancelButton, okButton;
	/**
	 * Result read by callers through okButtonClicked(); it is true only after Create succeeded and
	 * the follow-up edit dialog was confirmed.
	 */
	private boolean okButtonClicked = false;
	private Container parent;
	/**
	 * Shared by the parent combo's renderer and updateDestinationList, so the list stored there
	 * reaches the renderer.
	 */
	private DestinationComboBox.DestinationColors destinationColors = new DestinationComboBox.DestinationColors();

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent frame that displays this dialog
	 */
	public DestinationCreateDialog(Container parent)
	{
		super(parent, TITLE_STR, true);

		this.parent = parent;

		okButton = new JButton(CREATE_STRING);
		okButton.addActionListener(this);
		okButton.setOpaque(false);
		cancelButton = new JButton(CANCEL_STRING);
		cancelButton.addActionListener(this);
		cancelButton.setOpaque(false);
		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);
		// Both buttons are built first so that addComponentNames, adjustButton and
		// installKeyboardActions can refer to them.
		JPanel buttonPanel = this.createButtonPanelNew(buttonList, false);

		// configure dialog
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttonPanel, "South");

		addComponents();

		addComponentNames();

		View.changeFontStatic(this.getContentPane(), LAFSettings
				.getDialogFont());

		// Disables Create at start-up, because the name field is still empty.
		adjustButton();
		pack();
		setDefaultLocation(parent);

		installKeyboardActions(okButton, cancelButton);
		setVisible(true);
	}

	/**
	 * Method to add components
	 * 
	 */
	public void addComponents() {
		JLabel nameLabel = new JLabel(NAME_STR);
		nameTF = new NTextField();
		// Sets the preferred width only; the 23-character limit on typing is enforced in keyTyped.
		nameTF.setColumns(15);
		nameTF.addKeyListener(this);

		JLabel destinationLabel = new JLabel(DESTINATION_STR);
		destinationCB = new JComboBox();
		// The prototype value fixes the combo width, so long destination names don't resize the
		// dialog.
		destinationCB.setPrototypeDisplayValue("LARGE NAME 0123456789");
		initDestColorRenderer();
		updateDestinationList();
		// The first parent is preselected so that updateStrategyList below has a destination to
		// query.
		if (destinationCB.getModel().getSize() > 0) {
			destinationCB.setSelectedIndex(0);
		}

		JLabel strategyLabel = new JLabel(BROKER_STRATEGY_STR);
		strategyCB = new AlgoStrategyComboBox();
		strategyCB.setPrototypeDisplayValue("LARGE NAME 0123456789");
		updateStrategyList();
		// Clears the selection before the listeners exist; the selection at the end of this method
		// then fires the strategy listener and draws the first preview.
		strategyCB.setSelectedIndex(-1);

		// Layout top section of dialog
		CellConstraints cell = new CellConstraints();

		// image and its container panel
		imagePanel = new JPanel(new FormLayout("center:[" + MAX_IMAGE_WIDTH
				+ "px,default]:grow", "center:[" + MAX_IMAGE_HEIGHT
				+ "px,default]:grow"));

		// Labels sit right-aligned in column 2 and fields grow in column 4, on rows 1, 3 and 5
		// with 3dlu gaps between them.
		JPanel selectionPanel = new JPanel(new FormLayout("6dlu, "
				+ "right:default, 3dlu, fill:default:grow, 6dlu",
				"default, 3dlu, default, 3dlu, default"));
		selectionPanel.add(nameLabel, cell.xy(2, 1));
		selectionPanel.add(nameTF, cell.xy(4, 1));
		selectionPanel.add(destinationLabel, cell.xy(2, 3));
		selectionPanel.add(destinationCB, cell.xy(4, 3));
		selectionPanel.add(strategyLabel, cell.xy(2, 5));
		selectionPanel.add(strategyCB, cell.xy(4, 5));

		mainPanel = new JPanel(new FormLayout("6dlu, "
				+ "center:default:grow, 6dlu",
				"12dlu, default, 12dlu, center:default:grow, 12dlu"));
		mainPanel.add(selectionPanel, cell.xy(2, 2));
		mainPanel.add(imagePanel, cell.xy(2, 4));
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		nameTF.requestFocusInWindow();

		// A change of parent refills the strategies for that parent and selects the first one,
		// which fires the strategy listener to redraw the preview; if there are none, the preview
		// stays empty.
		destinationCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OEDestinations destinations = OEServerConnection
						.getDestinations();
				if (destinations != null) {

					updateStrategyList();
					imagePanel.removeAll();
					if (strategyCB.getItemCount() > 0) {
						strategyCB.setSelectedIndex(0);
					}

					mainPanel.validate();
					mainPanel.repaint();
				}
			}
		});

		strategyCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The old graphic is always removed, so the panel is blank whenever no graphic can
				// be built for the current pair.
				imagePanel.removeAll();

				Object selectedDest = destinationCB.getSelectedItem();
				String selectedStrategyName = strategyCB
						.getSelectedStrategyName();

				if (selectedDest != null && selectedStrategyName != null) {
					String destinationDisplayName = selectedDest.toString();
					// The graphic is looked up by the parent's display text and the internal
					// strategy name.
					JComponent graphicComp = AlgoStrategyView
							.getAlgoStrategyGraphicComponent(
									destinationDisplayName,
									selectedStrategyName, 400, 72);
					if (graphicComp != null) {
						imagePanel.add(graphicComp, "1,1");
					}
				}

				// validate and repaint are needed because components were added or removed after
				// the dialog was laid out.
				mainPanel.validate();
				mainPanel.repaint();
			}
		});

		// Selecting the first strategy here, after both listeners are attached, triggers the first
		// preview.
		if (strategyCB.getItemCount() > 0) {
			strategyCB.setSelectedIndex(0);
		}
	}

	/**
	 * Collects each destination name once, drops one fixed name, sorts the result and installs it
	 * as the parent combo's model. If the connection has no destinations, the combo gets an empty
	 * model.
	 */
	private void updateDestinationList() {
		List<Object> list = new ArrayList<Object>();

		OEDestinations destinations = OEServerConnection.getDestinations();
		if (destinations != null) {
			Enumeration<OEField> destinationsEnum = destinations
					.findDestinations();
			while (destinationsEnum.hasMoreElements()) {
				OEFieldDestination dest = (OEFieldDestination) destinationsEnum
						.nextElement();
				String destStr = dest.getDestination();

				if (dest != null && !list.contains(destStr)) {

					list.add(destStr);
				}

			}
			list.remove("JPMS-FLEX");
		}

		Collections.sort(list, new OEFieldComparator());
		destinationCB.setModel(new DefaultComboBoxModel(list.toArray(new Object[list
				.size()])));

		// Gives the color renderer the same sorted list the combo shows.
		destinationColors.setDestinationList(list);
	}

	private void initDestColorRenderer() {
		DestinationComboBox.DestColorRenderer destRenderer = new DestinationComboBox.DestColorRenderer();
		destRenderer.setDestinationColors(destinationColors);
		destRenderer.setComboBox(destinationCB);
		destinationCB.setRenderer(destRenderer);
	}

	/**
	 * Asks AlgoStrategyUtil for the strategies of the selected parent; with no selection a null
	 * list is passed on to the combo.
	 */
	private void updateStrategyList() {
		AlgoStrategyList list = null;
		Object selection = destinationCB.getSelectedItem();
		if (selection != null) {
			String destStr = selection.toString();
			if (destStr != null) {
				list = AlgoStrategyUtil.getStrategyList(destStr, null, false,
						false);
			}
		}
		strategyCB.setAlgoStrategyList(list);
	}

	/**
	 * Adds component names to the components.
	 */
	private void addComponentNames() {
		// These names identify each control by a stable key that doesn't depend on the localised
		// text.
		okButton.setName("button.create");
		cancelButton.setName("button.cancel");
		destinationCB.setName("combo.parent.dest");
		nameTF.setName("textfield.user.defined.dest.name");
		strategyCB.setName("combo.broker.strategy");
	}

	/**
	 * Handles button pressed events.
	 * 
	 * @param e
	 *            the action event
	 */
	public void actionPerformed(ActionEvent e) {
		boolean doDispose = true;
		String command = e.getActionCommand();
		// Relies on Swing's default action command, which is the button text, so the Create button
		// is recognised by its label.
		if (CREATE_STRING.equals(command)) {
			// The name is trimmed before the check, so " A " and "A" count as the same name.
			boolean noConflictsFound = OETicketDestinationsPrefsPanel
					.checkNameConflicts(nameTF.getText().trim());

			if (noConflictsFound) {
				// Without a parent destination nothing is created, and the dialog closes with a
				// false result.
				okButtonClicked = destinationCB.getSelectedItem() != null;
				OEDestinations destinations = OEServerConnection
						.getDestinations();
				if (destinations != null && okButtonClicked) {

					// This dialog is hidden before the edit dialog opens, so only one of them is
					// on screen at a time.
					setVisible(false);
					String strategyName;
					String strategyDisplayName;
					if (strategyCB.getSelectedItem() != null) {
						strategyName = strategyCB.getSelectedStrategyName();
						strategyDisplayName = strategyCB
								.getSelectedStrategyDisplayName();
					} else {
						// With no strategy chosen, empty strings are passed instead of null.
						strategyName = "";
						strategyDisplayName = "";
					}
					DestinationEditDialog editDialog = new DestinationEditDialog(
							parent, nameTF.getText().trim(), destinationCB
									.getSelectedItem().toString(),
							strategyName, strategyDisplayName,
							true);
					// A created destination counts only if the user also confirms the edit dialog.
					if (!editDialog.okButtonClicked()) {
						okButtonClicked = false;
					}
				}
			} else {
				// On a name conflict the dialog stays open so the user can pick another name.
				doDispose = false;

				JOptionPane.showMessageDialog(parent, DEST_EXISTS_STR,
						DEST_EXISTS_TITLE_STR, JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// Any other command, such as Cancel, closes with a false result.
			okButtonClicked = false;
		}

		if (doDispose) {
			dispose();
		}
	}

	/**
	 * Returns whether the destination was created and confirmed.
	 * 
	 */
	public boolean okButtonClicked() {
		return okButtonClicked;
	}

	/**
	 * Disables the button if data fields can not pass verification.
	 */
	protected void adjustButton() {
		if (okButton != null) {
			boolean enabled = true;
			// For example, a name of three spaces trims to length 0 and keeps Create disabled.
			if (nameTF == null || nameTF.getText().trim().length() == 0) {
				enabled = false;
			}
			okButton.setEnabled(enabled);
		}
	}

	/**
	 * Handles key typed events.
	 * 
	 * @param e
	 *            the key event
	 */
	public void keyTyped(KeyEvent e) {
		Object source = e.getSource();
		// Once the field holds 23 characters, further typed keys are consumed, which caps typed
		// input at 23 characters.
		if (source.equals(nameTF) && nameTF.getText().length() >= 23) {
			e.consume();
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Re-checks the button on each key release, after the field's text has already changed.
	 */
	public void keyReleased(KeyEvent e) {
		adjustButton();
	}

	public void notifyOKButton() {
	}

}
