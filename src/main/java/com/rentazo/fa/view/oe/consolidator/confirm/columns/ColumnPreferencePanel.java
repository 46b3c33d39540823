/*
 * Builds the column preferences screen: a preference tree on the left, a column selection panel in
 * the center with Apply and Cancel under it, and Save, Reset and a message along the bottom.
 * Picking a manager node in the tree loads that manager into the column panel on the event thread.
 * All four buttons get actions bound to the column panel's controller, so they always act on the
 * manager currently shown there. The order confirm controller is only passed to the tree panel and
 * handed back through getController.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.columns;

import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel used to display all preferences for order entry columns.
 *
 */
@SuppressWarnings("serial")
public class ColumnPreferencePanel extends JPanel
{
	/**
	 * Handed to the preference tree panel and returned by getController, which the button actions
	 * use to reach the field preference model.
	 */
	private OrderConfirmController controller;

	private PreferenceSelectionPanel preferencePanel;
	private ColumnSelectionPanel columnPanel;
	// holds the selection fields panel.
	private JPanel detailPanel;

	private JButton saveButton;
	private JButton resetButton;
	private JButton applyButton;
	private JButton cancelButton;
	private JLabel messageLabel;

	/**
	 * createComponents must run first, because initLayout and initListeners read the fields it
	 * assigns.
	 */
	public ColumnPreferencePanel(OrderConfirmController controller) {
		this.controller = controller;
		createComponents();
		initLayout();
		initListeners();
	}

	private void createComponents() {
		preferencePanel = new PreferenceSelectionPanel(controller);
		columnPanel = new ColumnSelectionPanel();

		saveButton = new JButton("Save");
		resetButton = new JButton("Reset");
		applyButton = new JButton("Apply");
		cancelButton = new JButton("Cancel");

		messageLabel = new JLabel();
		detailPanel = new JPanel();
	}

	private void initLayout() {
		// The tree panel gets a background one shade darker than its default to set it apart from
		// the detail area.
		Color bg = preferencePanel.getBackground().darker();
		preferencePanel.setBackground(bg);
		this.setLayout(new BorderLayout(5, 5));
		this.setBorder(new EmptyBorder(5, 5, 5, 5));

		detailPanel.setBorder(new TitledBorder(""));
		detailPanel.setLayout(new BorderLayout(0, 5));
		detailPanel.add(columnPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);

		JPanel right = new JPanel(new BorderLayout(0, 5));
		right.add(detailPanel, BorderLayout.CENTER);
		right.add(buttonPanel, BorderLayout.SOUTH);

		// The tree takes only its preferred width in WEST, and the CENTER area takes all remaining
		// space.
		add(preferencePanel, BorderLayout.WEST);
		add(right, BorderLayout.CENTER);
		add(createSavePanel(), BorderLayout.SOUTH);
		messageLabel.setBackground(UIManager.getColor("Panel.background")
				.darker());
		messageLabel.setOpaque(true);
		// The label is made opaque so its darker background shows behind this session-only notice.
		String msg = "Applied settings will only affect the current session.\n  ";
		msg += "You must save your changes for them to carry over to the next session.";
		messageLabel.setText(msg);
	}

	private JPanel createSavePanel() {
		JPanel p = new JPanel(new BorderLayout(5, 5));
		p.add(new JSeparator(), BorderLayout.NORTH);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(resetButton);

		p.add(buttonPanel, BorderLayout.WEST);

		JPanel p2 = new JPanel(new BorderLayout());
		p2.add(messageLabel);
		p.add(p2, BorderLayout.CENTER);

		p2.setBorder(new EmptyBorder(5, 0, 5, 5));
		return p;
	}

	private void initListeners() {
		// The tree comes from the preference panel, so its selection drives what the column panel
		// shows.
		final JTree tree = preferencePanel.getPreferenceTree();
		tree.addTreeSelectionListener(new TreeSelectionListener()
		{

			public void valueChanged(TreeSelectionEvent evt) {
				TreePath path = tree.getSelectionPath();
				// A cleared selection gives a null path and leaves the column panel unchanged.
				if (path == null) {
					return;
				}
				Object obj = path.getLastPathComponent();
				// Tree nodes wrap their manager as the user object, so it is unwrapped before the
				// type check; other user objects are ignored.
				if (obj instanceof javax.swing.tree.DefaultMutableTreeNode) {
					obj = ((javax.swing.tree.DefaultMutableTreeNode) obj)
							.getUserObject();
				}
				if (obj instanceof ColumnPreferenceManager) {
					setSelectedPreferenceSet((ColumnPreferenceManager) obj);
				}

			}

		});

		// All four actions share the column panel's controller, so Save, Reset, Apply and Cancel
		// act on whichever manager setModel last installed.
		ColumnPreferenceController ctrl = columnPanel.getController();
		cancelButton.setAction(PreferenceActionHandler.createCancel(ctrl));
		saveButton.setAction(PreferenceActionHandler.createSave(ctrl));
		resetButton.setAction(PreferenceActionHandler.createReset(ctrl));
		applyButton.setAction(PreferenceActionHandler.createApply(ctrl));
	}

	private void setSelectedPreferenceSet(final ColumnPreferenceManager prefs) {
		// Deferred with invokeLater so the column lists are rebuilt after the selection event has
		// finished.
		EventQueue.invokeLater(new Runnable()
		{
			public void run() {
				columnPanel.setModel(prefs);
			}
		});
	}

	public OrderConfirmController getController() {
		return controller;
	}

	/**
	 * Delegates to the tree panel, whose own selection change then reaches the listener above and
	 * loads that group.
	 */
	public void setSelectedGroup(String key) {
		preferencePanel.setSelectedGroup(key);
	}

}
