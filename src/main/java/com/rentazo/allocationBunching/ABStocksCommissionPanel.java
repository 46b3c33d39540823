/*
 * Validates the stock commission settings from the allocation dialog and records them as OE
 * message fields. The constructor passes the parent dialog and the "Use Cents Per Share" label to
 * AbstractAllocationCommissionPanel. createOEMessageFromDialog then reads the inherited checkboxes
 * and text fields. Five sections run in order: cents per share, flat fee, basis points, other fees
 * and minimum/maximum total. Each writes its boolean flag, then any of its two values that are
 * filled in. Every check compares a pair within one section, never across sections. A failure
 * raises a dialog and sets the result false without skipping the sections after it.
 */
package com.rentazo.allocationBunching;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.util.Util;

import java.text.DecimalFormat;

import javax.swing.JOptionPane;

public class ABStocksCommissionPanel extends AbstractAllocationCommissionPanel {
	/**
	 * Static, so it is shared by all instances. With five fraction digits at most, a minimum of
	 * 12.000001 written back into a box shows as 12.
	 */
	private static DecimalFormat formatDouble = new DecimalFormat();
	static {
		formatDouble.setMaximumFractionDigits(5);
	}

	/**
	 * The label text goes to the cents checkbox. parent is kept by the superclass and supplies the
	 * frame for each dialog.
	 */
	public ABStocksCommissionPanel(ABEditAllocationAccounts parent) {
		super(parent, "Use Cents Per Share");
	}

	/**
	 * Writes a boolean for every section whether or not its box is checked. Each non-empty text
	 * box adds a double, and empty ones add nothing. Returns false if any box is not a number or
	 * any default or maximum is lower than its minimum; the doubles have still been added.
	 */
	protected boolean createOEMessageFromDialog(OEMessage addMessage) {
		// Stays true only if no section sets it false. Nothing resets it, so the first failure
		// decides the result while the remaining sections still add fields.
		boolean returnValue = true;
		double dCentsMin, dCentsDefault, dFlatFeeMin, dFlatFeeDefault, dMiscMin, dMiscDefault,
				dMiscMinTotal, dMiscMaxTotal, dBasisPointsMin, dBasisPointsDefault;
		// Cleared at the start of every section, so a filled box in one section cannot trigger the
		// comparison in the next.
		boolean useMin, useDefault;

		// numeric arguments are OE message field ids
		addMessage.addField(new OEFieldBoolean(163, jcbUseCents.isSelected()));
		// With cents unchecked, only flag 163 is sent as false, and the minimum and default boxes
		// are left unread.
		if (jcbUseCents.isSelected()) {
			// A NumberFormatException leaves this section early and shows a message. Values added
			// before the failure remain in the message, and false is returned.
			try {
				dCentsMin = 0.0;
				dCentsDefault = 0.0;
				useMin = false;
				useDefault = false;
				// A zero-length box adds no field and keeps useMin false, which also skips the
				// comparison at the end of the section.
				if (jtfCentsMin.getText().length() > 0) {
					useMin = true;
					dCentsMin = Util.parseDouble(jtfCentsMin.getText());
					addMessage.addField(new OEFieldDouble(178, dCentsMin));
				}
				if (jtfCentsDef.getText().length() > 0) {
					useDefault = true;
					dCentsDefault = Util.parseDouble(jtfCentsDef.getText());
					addMessage.addField(new OEFieldDouble(183, dCentsDefault));
				}
				// Runs only after both fields are added. A minimum of 1.5 cents and a default of
				// 1.25 fail: the default box is rewritten to 1.5, focus moves there, and the
				// result becomes false.
				if (useMin && useDefault && Double.compare(dCentsDefault, dCentsMin) < 0) {
					JOptionPane.showMessageDialog(parent.getFrame(), 
							"Default Cents Per Share value cannot be less " + "than the minimum value.",
							"Default less than Mimimum", JOptionPane.OK_OPTION);
					jtfCentsDef.setText(formatDouble.format(dCentsMin));
					jtfCentsDef.requestFocus();
					returnValue = false;
				}
			} catch (NumberFormatException NFex) {
				JOptionPane.showMessageDialog(parent.getFrame(), "Please enter a valid number.", "Invalid Number", JOptionPane.ERROR_MESSAGE);
				returnValue = false;
			}
		}
		// Flat fee uses flag 184 with values 331 and 333. The ids are not consecutive, so each one
		// is written out explicitly.
		addMessage.addField(new OEFieldBoolean(184, jcbUseFlatRate.isSelected()));
		if (jcbUseFlatRate.isSelected()) {
			try {
				dFlatFeeMin = 0.0;
				dFlatFeeDefault = 0.0;
				useMin = false;
				useDefault = false;
				if (jtfFlatRateMin.getText().length() > 0) {
					useMin = true;
					dFlatFeeMin = Util.parseDouble(jtfFlatRateMin.getText());
					addMessage.addField(new OEFieldDouble(331, dFlatFeeMin));
				}
				if (jtfFlatRateDef.getText().length() > 0) {
					useDefault = true;
					dFlatFeeDefault = Util.parseDouble(jtfFlatRateDef.getText());
					addMessage.addField(new OEFieldDouble(333, dFlatFeeDefault));
				}
				if (useMin && useDefault && Double.compare(dFlatFeeDefault, dFlatFeeMin) < 0) {
					JOptionPane.showMessageDialog(parent.getFrame(), "Default Flat Fee value cannot be less "
							+ "than the minimum value.", "Default less than Mimimum", JOptionPane.OK_OPTION);
					jtfFlatRateDef.setText(formatDouble.format(dFlatFeeMin));
					jtfFlatRateDef.requestFocus();
					returnValue = false;
				}
			} catch (NumberFormatException NFex) {
				JOptionPane.showMessageDialog(parent.getFrame(), "Please enter a valid number.", "Invalid Number", JOptionPane.ERROR_MESSAGE);
				returnValue = false;
			}
		}
		// Basis points send flag 871, then 872 for the minimum and 873 for the default when
		// present.
		addMessage.addField(new OEFieldBoolean(871, jcbUseBasisPoints.isSelected()));
		if (jcbUseBasisPoints.isSelected()) {
			try {
				dBasisPointsMin = 0.0;
				dBasisPointsDefault = 0.0;
				useMin = false;
				useDefault = false;
				if (jtfBasisPointsMin.getText().length() > 0) {
					useMin = true;
					dBasisPointsMin = Util.parseDouble(jtfBasisPointsMin.getText());
					addMessage.addField(new OEFieldDouble(872, dBasisPointsMin));
				}
				if (jtfBasisPointsDef.getText().length() > 0) {
					useDefault = true;
					dBasisPointsDefault = Util.parseDouble(jtfBasisPointsDef.getText());
					addMessage.addField(new OEFieldDouble(873, dBasisPointsDefault));
				}
				// Example: a minimum of 5 and a default of 3 fail, and the default box becomes 5.
				// A default of 5 or more passes.
				if (useMin && useDefault && Double.compare(dBasisPointsDefault, dBasisPointsMin) < 0) {
					JOptionPane.showMessageDialog(parent.getFrame(), "Default Basis Points value cannot be less "
							+ "than the minimum value.", "Default less than Mimimum", JOptionPane.OK_OPTION);
					jtfBasisPointsDef.setText(formatDouble.format(dBasisPointsMin));
					jtfBasisPointsDef.requestFocus();
					returnValue = false;
				}
			} catch (NumberFormatException NFex) {
				JOptionPane.showMessageDialog(parent.getFrame(), "Please enter a valid number.", "Invalid Number", JOptionPane.ERROR_MESSAGE);
				returnValue = false;
			}
		}
		// Other fees use flag 334 with values 335 and 336. The section works the same way as flat
		// fee.
		addMessage.addField(new OEFieldBoolean(334, jcbUseOtherFees.isSelected()));
		if (jcbUseOtherFees.isSelected()) {
			try {
				dMiscMin = 0.0;
				dMiscDefault = 0.0;
				useMin = false;
				useDefault = false;
				if (jtfOtherFeesMin.getText().length() > 0) {
					useMin = true;
					dMiscMin = Util.parseDouble(jtfOtherFeesMin.getText());
					addMessage.addField(new OEFieldDouble(335, dMiscMin));
				}
				if (jtfOtherFeesDef.getText().length() > 0) {
					useDefault = true;
					dMiscDefault = Util.parseDouble(jtfOtherFeesDef.getText());
					addMessage.addField(new OEFieldDouble(336, dMiscDefault));
				}
				if (useMin && useDefault && Double.compare(dMiscDefault, dMiscMin) < 0) {
					JOptionPane.showMessageDialog(parent.getFrame(), 
							"Default Misc Fees value cannot be less " + "than the minimum value.",
							"Default less than Mimimum", JOptionPane.OK_OPTION);
					jtfOtherFeesDef.setText(formatDouble.format(dMiscMin));
					jtfOtherFeesDef.requestFocus();
					returnValue = false;
				}
			} catch (NumberFormatException NFex) {
				JOptionPane.showMessageDialog(parent.getFrame(), "Please enter a valid number.", "Invalid Number", JOptionPane.ERROR_MESSAGE);
				returnValue = false;
			}
		}
		// The totals section pairs flag 547 with 551 for the minimum and 552 for the maximum.
		// useDefault here means the maximum box is filled.
		addMessage.addField(new OEFieldBoolean(547, jcbUseMinMax.isSelected()));
		if (jcbUseMinMax.isSelected()) {
			try {
				dMiscMinTotal = 0.0;
				dMiscMaxTotal = 0.0;
				useMin = false;
				useDefault = false;
				if (jtfMinTotal.getText().length() > 0) {
					useMin = true;
					dMiscMinTotal = Util.parseDouble(jtfMinTotal.getText());
					addMessage.addField(new OEFieldDouble(551, dMiscMinTotal));
				}
				if (jtfMaxTotal.getText().length() > 0) {
					useDefault = true;
					dMiscMaxTotal = Util.parseDouble(jtfMaxTotal.getText());
					addMessage.addField(new OEFieldDouble(552, dMiscMaxTotal));
				}
				// A maximum below the minimum fails. Example: a maximum of 20 with a minimum of 35
				// resets the maximum box to 35. An empty minimum box leaves any maximum unchecked.
				if (useMin && useDefault && Double.compare(dMiscMaxTotal, dMiscMinTotal) < 0) {
					JOptionPane.showMessageDialog(parent.getFrame(), "Maximum Fees value cannot be less "
							+ "than the minimum value.", "Maximum less than Mimimum", JOptionPane.OK_OPTION);
					jtfMaxTotal.setText(formatDouble.format(dMiscMinTotal));
					jtfMaxTotal.requestFocus();
					returnValue = false;
				}
			} catch (NumberFormatException NFex) {
				JOptionPane.showMessageDialog(parent.getFrame(), "Please enter a valid number.", "Invalid Number", JOptionPane.ERROR_MESSAGE);
				returnValue = false;
			}
		}
		// Returns true only when every checked section parsed and kept its order; the fields added
		// stay in addMessage whatever is returned.
		return returnValue;
	}
}
