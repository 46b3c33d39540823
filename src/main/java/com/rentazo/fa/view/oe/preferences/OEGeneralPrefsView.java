/*
 * A preferences tab of four check boxes, each tied to a boolean key in OrderEntryDefaults under a
 * null first argument. initGUI calls initComponents, which has initOpenPositionPanel load each box
 * from its key (false when absent), lays that panel into this view and names the components.
 * saveTo writes the current box states back under the same four keys. The boxes stay unselected
 * until initGUI has loaded them, so calling saveTo first would store false for all four. main
 * shows the tab alone in a new frame.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class OEGeneralPrefsView extends View {

	/**
	 * One CellConstraints instance is shared by every xy placement in both panels.
	 */
	CellConstraints cell = new CellConstraints();

	private JCheckBox cycleQtyToOrder = new JCheckBox(
			OrderEntryStrings.CYCLE_QTY_TO_ORDER);

	private JCheckBox cycleContraSideToOrder = new JCheckBox(
			OrderEntryStrings.CYCLE_CONTRA_SIDE_TO_ORDER);

	private JCheckBox cyclePosRefIdToOrder = new JCheckBox(
			OrderEntryStrings.CYCLE_POSITION_REFID_TO_ORDER);

	private JCheckBox cyclePosAcctToOrder = new JCheckBox(
			OrderEntryStrings.CYCLE_POSITION_ACCT_TO_ORDER);

	protected ILFrame parent = null;

	public OEGeneralPrefsView(ILFrame parent) {
		super();
		this.parent = parent;
	}

	public void initComponents(OrderEntryDefaults defaults) throws Exception {

		JPanel openPositionPanel = initOpenPositionPanel(defaults);

		// Columns are a 5px margin, a growing centre and a 5px margin; the last row grows to take
		// any spare height, so the open-position panel stays at its preferred height at the top.
		JPanel generalSettingsPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "5px, default, 5px:grow"));
		generalSettingsPanel.add(openPositionPanel, cell.xy(2, 2));

		this.setLayout(new BorderLayout());
		add(generalSettingsPanel, BorderLayout.CENTER);

		this.setName(OrderEntryStrings.TAB_GENERAL);

		setComponentNames();

	}

	private JPanel initOpenPositionPanel(OrderEntryDefaults defaults) {
		// These key strings must match those in saveTo exactly, or a saved choice would not be
		// read back.
		cycleQtyToOrder.setSelected(defaults.getBooleanProperty(null, "oe.key.cycle.qty.to.order", false));
		cycleContraSideToOrder.setSelected(defaults.getBooleanProperty(null, "oe.key.cycle.contraSide.to.order", false));
		cyclePosRefIdToOrder.setSelected(defaults.getBooleanProperty(null, "oe.key.cycle.position.refId.to.order", false));
		cyclePosAcctToOrder.setSelected(defaults.getBooleanProperty(null, "oe.key.cycle.position.account.to.order", false));

		// The rows are a 5px top margin, then four default-height rows with 3px gaps, so the boxes
		// sit in rows 2, 4, 6 and 8 of column 2.
		JPanel openPositionPanel = new JPanel(new FormLayout("10px, left:default:grow, 10px", "5px, default, 3px, default, 3px, default, 3px, default, 5px"));

		openPositionPanel.add(cycleQtyToOrder, cell.xy(2, 2));
		openPositionPanel.add(cycleContraSideToOrder, cell.xy(2, 4));
		openPositionPanel.add(cyclePosRefIdToOrder, cell.xy(2, 6));
		openPositionPanel.add(cyclePosAcctToOrder, cell.xy(2, 8));

		openPositionPanel.setBorder(ViewDefaults.getTitleBorder("Open Positions"));

		return openPositionPanel;
	}

	private void setComponentNames() {

		cycleQtyToOrder.setName("oe.general.prefs.cb.cycle_qty_to_order");
		cycleContraSideToOrder.setName("oe.general.prefs.cycle_contra_side_to_order");
		cyclePosRefIdToOrder.setName("oe.general.prefs.cycle_position_refid_to_order");
		cyclePosAcctToOrder.setName("oe.general.prefs.cycle_position_acct_to_order");
	}

	/**
	 * Returns the same defaults object it was given, after its four keys have been overwritten.
	 */
	public OrderEntryDefaults saveTo(OrderEntryDefaults defaults) {
		defaults.setBooleanProperty(null, "oe.key.cycle.qty.to.order", cycleQtyToOrder.isSelected());
		defaults.setBooleanProperty(null, "oe.key.cycle.contraSide.to.order", cycleContraSideToOrder.isSelected());
		defaults.setBooleanProperty(null, "oe.key.cycle.position.refId.to.order", cyclePosRefIdToOrder.isSelected());
		defaults.setBooleanProperty(null, "oe.key.cycle.position.account.to.order", cyclePosAcctToOrder.isSelected());
		return defaults;
	}

	public void initGUI(OrderEntryDefaults defaults) {
		try {
			// initComponents is declared to throw; any exception is printed here and then dropped,
			// so the caller cannot tell whether the tab was built.
			initComponents(defaults);

		} catch (Exception exp) {
			StringOut.printException(exp);
		}
	}

	public static void main(String[] args) {

		ILFrame frame = new ILFrame();
		OEGeneralPrefsView view = new OEGeneralPrefsView(frame);

		OrderEntryDefaults defaults = null;
		// Uses the stored defaults from OESettingsData, so the boxes show the saved state.
		defaults = OESettingsData.getDefaults();

		view.initGUI(defaults);

		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(view, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);

	}

}
