/*
 * Collects the options commission settings from the allocation dialog into an OE message, and
 * checks each range as it goes. AbstractAllocationCommissionPanel receives the parent dialog and
 * the cents checkbox label. createOEMessageFromDialog reads the inherited checkboxes and text
 * fields in five sections: cents per contract, flat fee, basis points, other fees and
 * minimum/maximum total. Each section writes its flag first, then whichever of its two values are
 * filled in. The flag ids are not written in ascending order: 874 comes third and 548 comes last.
 * Any failure shows a dialog and makes the result false, while the remaining sections still run.
 */
package com.rentazo.allocationBunching;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.util.Util;

import java.text.DecimalFormat;

import javax.swing.JOptionPane;

public class ABOptionsCommissionPanel extends AbstractAllocationCommissionPanel {

	/**
	 * Allows at most five fraction digits. When a default is rejected, the minimum is written back
	 * through this formatter, so 3.1415926 shows as 3.14159.
	 */
	private static final DecimalFormat formatDouble = new DecimalFormat();
	static {
		formatDouble.setMaximumFractionDigits(5);
	}

	/**
	 * The label names the cents checkbox. parent.getFrame() is later used as the owner of every
	 * dialog this class raises.
	 */
	public ABOptionsCommissionPanel(ABEditAllocationAccounts parent) {
		super(parent, "Use Cents Per Contract");
	}

	/**
	 * Always adds the five section booleans. A double is added only when its text box is
	 * non-empty, so a blank box leaves that id out of the message. The method returns false when a
	 * box is not a number or a default or maximum is below its minimum, but the fields stay added.
	 */
	protected boolean createOEMessageFromDialog(OEMessage addMessage) {
		// Only ever moves from true to false. Every section runs and adds its fields, whatever
		// happened in the sections before it.
		boolean returnValue = true;
		double dCentsMin, dCentsDefault, dFlatFeeMin, dFlatFeeDefault, dMiscMin, dMiscDefault, dMiscMinTotal,
				dMiscMaxTotal, dBasisPointsMin, dBasisPointsDefault;
		// Reset inside each section's try, so whether a box was filled in one section has no
		// effect on the comparison in another.
		boolean useMin, useDefault;

		// numeric arguments are OE message field ids
		addMessage.addField(new OEFieldBoolean(553, jcbUseCents.isSelected()));
		// An unchecked box sends flag 553 as false and leaves both cents text fields unread, even
		// if they hold text.
		if (jcbUseCents.isSelected()) {
			// If parsing throws NumberFormatException, the section stops with a message. Doubles
			// already added remain, the rest of the section is skipped, and the result is set to
			// false.
			try {
				dCentsMin = 0.0;
				dCentsDefault = 0.0;
				useMin = false;
				useDefault = false;
				// Blank means zero length. The box is then neither parsed nor sent, and the
				// comparison below is skipped.
				if (jtfCentsMin.getText().length() > 0) {
					useMin = true;
					dCentsMin = Util.parseDouble(jtfCentsMin.getText());
					addMessage.addField(new OEFieldDouble(554, dCentsMin));
				}
				if (jtfCentsDef.getText().length() > 0) {
					useDefault = true;
					dCentsDefault = Util.parseDouble(jtfCentsDef.getText());
					addMessage.addField(new OEFieldDouble(555, dCentsDefault));
				}
				// Both values have already been added, so the check only affects the result and
				// the text box. Example: a minimum of 0.75 and a default of 0.5 fail, and the
				// default box is reset to 0.75.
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
		addMessage.addField(new OEFieldBoolean(558, jcbUseFlatRate.isSelected()));
		if (jcbUseFlatRate.isSelected()) {
			try {
				dFlatFeeMin = 0.0;
				dFlatFeeDefault = 0.0;
				useMin = false;
				useDefault = false;
				if (jtfFlatRateMin.getText().length() > 0) {
					useMin = true;
					dFlatFeeMin = Util.parseDouble(jtfFlatRateMin.getText());
					addMessage.addField(new OEFieldDouble(559, dFlatFeeMin));
				}
				if (jtfFlatRateDef.getText().length() > 0) {
					useDefault = true;
					dFlatFeeDefault = Util.parseDouble(jtfFlatRateDef.getText());
					addMessage.addField(new OEFieldDouble(560, dFlatFeeDefault));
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
		// Basis points use flag 874 with values 875 and 876. The default is again compared only
		// with its own minimum.
		addMessage.addField(new OEFieldBoolean(874, jcbUseBasisPoints
				.isSelected()));
		if (jcbUseBasisPoints.isSelected()) {
			try {
				dBasisPointsMin = 0.0;
				dBasisPointsDefault = 0.0;
				useMin = false;
				useDefault = false;
				if (jtfBasisPointsMin.getText().length() > 0) {
					useMin = true;
					dBasisPointsMin = Util.parseDouble(jtfBasisPointsMin.getText());
					addMessage.addField(new OEFieldDouble(875, dBasisPointsMin));
				}
				if (jtfBasisPointsDef.getText().length() > 0) {
					useDefault = true;
					dBasisPointsDefault = Util.parseDouble(jtfBasisPointsDef.getText());
					addMessage.addField(new OEFieldDouble(876,
							dBasisPointsDefault));
				}
				// A minimum of 10 basis points and a default of 8 give a negative Double.compare,
				// so the default box is rewritten to 10 and the result becomes false.
				if (useMin && useDefault && Double.compare(dBasisPointsDefault, dBasisPointsMin) < 0) {
					JOptionPane.showMessageDialog(parent.getFrame(), 
							"Default Basis Points value cannot be less "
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
		// Other fees send flag 563, then 564 and 565 for whichever of the two boxes hold text.
		addMessage.addField(new OEFieldBoolean(563, jcbUseOtherFees.isSelected()));
		if (jcbUseOtherFees.isSelected()) {
			try {
				dMiscMin = 0.0;
				dMiscDefault = 0.0;
				useMin = false;
				useDefault = false;
				if (jtfOtherFeesMin.getText().length() > 0) {
					useMin = true;
					dMiscMin = Util.parseDouble(jtfOtherFeesMin.getText());
					addMessage.addField(new OEFieldDouble(564, dMiscMin));
				}
				if (jtfOtherFeesDef.getText().length() > 0) {
					useDefault = true;
					dMiscDefault = Util.parseDouble(jtfOtherFeesDef.getText());
					addMessage.addField(new OEFieldDouble(565, dMiscDefault));
				}
				if (useMin && useDefault && Double.compare(dMiscDefault, dMiscMin) < 0) {
					JOptionPane.showMessageDialog(parent.getFrame(), 
							"Default Misc Fees value cannot be less "
									+ "than the minimum value.", "Default less than Mimimum", JOptionPane.OK_OPTION);
					jtfOtherFeesDef.setText(formatDouble.format(dMiscMin));
					jtfOtherFeesDef.requestFocus();
					returnValue = false;
				}
			} catch (NumberFormatException NFex) {
				JOptionPane.showMessageDialog(parent.getFrame(), "Please enter a valid number.", "Invalid Number", JOptionPane.ERROR_MESSAGE);
				returnValue = false;
			}
		}
		// The minimum/maximum flag 548 is written last even though its value ids are 566 and 567.
		// Here useDefault stands for the maximum box.
		addMessage.addField(new OEFieldBoolean(548, jcbUseMinMax.isSelected()));
		if (jcbUseMinMax.isSelected()) {
			try {
				dMiscMinTotal = 0.0;
				dMiscMaxTotal = 0.0;
				useMin = false;
				useDefault = false;
				if (jtfMinTotal.getText().length() > 0) {
					useMin = true;
					dMiscMinTotal = Util.parseDouble(jtfMinTotal.getText());
					addMessage.addField(new OEFieldDouble(566, dMiscMinTotal));
				}
				if (jtfMaxTotal.getText().length() > 0) {
					useDefault = true;
					dMiscMaxTotal = Util.parseDouble(jtfMaxTotal.getText());
					addMessage.addField(new OEFieldDouble(567, dMiscMaxTotal));
				}
				// Compares only when both totals are present. A maximum of 40 with a minimum of 50
				// fails and the maximum box becomes 50; equal totals are accepted.
				if (useMin && useDefault && Double.compare(dMiscMaxTotal, dMiscMinTotal) < 0) {
					JOptionPane.showMessageDialog(parent.getFrame(), 
							"Maximum Fees value cannot be less " + "than the minimum value.",
							"Maximum less than Mimimum", JOptionPane.OK_OPTION);
					jtfMaxTotal.setText(formatDouble.format(dMiscMinTotal));
					jtfMaxTotal.requestFocus();
					returnValue = false;
				}
			} catch (NumberFormatException NFex) {
				JOptionPane.showMessageDialog(parent.getFrame(), "Please enter a valid number.", "Invalid Number", JOptionPane.ERROR_MESSAGE);
				returnValue = false;
			}
		}
		// False if any section hit a parse error or an out-of-order pair. Fields added before the
		// failure stay in addMessage either way.
		return returnValue;
	}
}
