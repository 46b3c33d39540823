/*
 * Turns the futures commission settings entered in the allocation dialog into OE message fields,
 * and checks them on the way. The constructor hands the parent dialog and the cents checkbox label
 * to AbstractAllocationCommissionPanel. createOEMessageFromDialog then reads the inherited
 * checkboxes and text fields. Four sections run in a fixed order: cents per contract, flat fee,
 * other fees and minimum/maximum total. Each section writes one boolean and up to two doubles
 * under ids 1060 to 1071. A problem in one section shows a dialog and makes the result false, but
 * later sections still run. getBasisPointsPanel supplies an empty panel, and no basis-points
 * values are read.
 */
package com.rentazo.allocationBunching;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.util.Util;

import java.text.DecimalFormat;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ABFuturesCommissionPanel extends AbstractAllocationCommissionPanel {
	/**
	 * Shared by every instance. It rounds a minimum written back into a rejected box to at most
	 * five decimals, so 0.1234567 shows as 0.12346.
	 */
	private static final DecimalFormat formatDouble = new DecimalFormat();
	static {
		formatDouble.setMaximumFractionDigits(5);
	}
	
	/**
	 * The string becomes the cents checkbox label. Through getFrame, parent also supplies the
	 * frame that owns every dialog this class shows.
	 */
	public ABFuturesCommissionPanel(ABEditAllocationAccounts parent) {
		super(parent, "Use Cents Per Contract");
	}

	/**
	 * Adds one boolean per section, even when its box is unchecked, and a double only for each
	 * text box that is not empty. Returns false if any default, or the maximum, is below its
	 * minimum, or if a box holds a value that is not a number. Fields already added stay in the
	 * message either way, so the caller must check the
	 * result.
	 */
	protected boolean createOEMessageFromDialog(OEMessage addMessage) {
		// Starts true and is only ever set to false. A later valid section cannot undo an earlier
		// failure, and a failure never stops the sections after it.
		boolean returnValue = true;
		double dCentsMin, dCentsDefault, dFlatFeeMin, dFlatFeeDefault, dMiscMin, dMiscDefault,
			dMiscMinTotal, dMiscMaxTotal;
		// Reused by all four sections and reset at the top of each try, so a filled box in one
		// section never counts toward the next.
		boolean useMin, useDefault;

		// numeric arguments are OE message field ids
		addMessage.addField(new OEFieldBoolean(1060, jcbUseCents.isSelected()));
		// When the box is unchecked, the minimum and default text is ignored entirely and only the
		// false flag goes out.
		if (jcbUseCents.isSelected()) {
			// A NumberFormatException ends this section with a message. Fields added before it
			// remain, later ones in the section are skipped, and false is returned.
			try {
				dCentsMin = 0.0;
				dCentsDefault = 0.0;
				useMin = false;
				useDefault = false;
				// The test is on length alone. An empty box skips both parsing and field 1061, but
				// text made only of spaces is still handed to Util.parseDouble.
				if (jtfCentsMin.getText().length() > 0) {
					useMin = true;
					dCentsMin = Util.parseDouble(jtfCentsMin.getText());
					addMessage.addField(new OEFieldDouble(1061, dCentsMin));
				}
				if (jtfCentsDef.getText().length() > 0) {
					useDefault = true;
					dCentsDefault = Util.parseDouble(jtfCentsDef.getText());
					addMessage.addField(new OEFieldDouble(1062, dCentsDefault));
				}
				// Runs after both doubles were added, so a rejected default still travels in the
				// message. Example: a minimum of 2.5 and a default of 1.0 give Double.compare(1.0,
				// 2.5) = -1, so the dialog shows and the box is reset to 2.5. Equal values pass.
				if (useMin && useDefault && Double.compare(dCentsDefault, dCentsMin) < 0) {
					JOptionPane.showMessageDialog(parent.getFrame(), 
							"Default Cents Per Share value cannot be less " + "than the minimum value.",
							"Default less than Mimimum", JOptionPane.OK_OPTION);
					jtfCentsDef.setText(formatDouble.format(dCentsMin));
					jtfCentsDef.requestFocus();
					returnValue = false;
				}
			} catch (NumberFormatException NFex) {
				JOptionPane.showMessageDialog(parent.getFrame(), "Cents Per Contract values must be numbers.", "Invalid Number", JOptionPane.OK_OPTION);
				returnValue = false;
			}
		}
		addMessage.addField(new OEFieldBoolean(1063, jcbUseFlatRate.isSelected()));
		if (jcbUseFlatRate.isSelected()) {
			try {
				dFlatFeeMin = 0.0;
				dFlatFeeDefault = 0.0;
				useMin = false;
				useDefault = false;
				if (jtfFlatRateMin.getText().length() > 0) {
					useMin = true;
					dFlatFeeMin = Util.parseDouble(jtfFlatRateMin.getText());
					addMessage.addField(new OEFieldDouble(1064, dFlatFeeMin));
				}
				if (jtfFlatRateDef.getText().length() > 0) {
					useDefault = true;
					dFlatFeeDefault = Util.parseDouble(jtfFlatRateDef.getText());
					addMessage.addField(new OEFieldDouble(1065, dFlatFeeDefault));
				}
				if (useMin && useDefault && Double.compare(dFlatFeeDefault, dFlatFeeMin) < 0) {
					JOptionPane.showMessageDialog(parent.getFrame(), "Default Flat Fee value cannot be less "
							+ "than the minimum value.", "Default less than Mimimum", JOptionPane.OK_OPTION);
					jtfFlatRateDef.setText(formatDouble.format(dFlatFeeMin));
					jtfFlatRateDef.requestFocus();
					returnValue = false;
				}
			} catch (NumberFormatException NFex) {
				JOptionPane.showMessageDialog(parent.getFrame(), "Flat Fee values must be numbers.", "Invalid Number", JOptionPane.OK_OPTION);
				returnValue = false;
			}
		}
		// Other fees use ids 1066 to 1068 and follow the same pattern as the cents section.
		addMessage.addField(new OEFieldBoolean(1066, jcbUseOtherFees.isSelected()));
		if (jcbUseOtherFees.isSelected()) {
			try {
				dMiscMin = 0.0;
				dMiscDefault = 0.0;
				useMin = false;
				useDefault = false;
				if (jtfOtherFeesMin.getText().length() > 0) {
					useMin = true;
					dMiscMin = Util.parseDouble(jtfOtherFeesMin.getText());
					addMessage.addField(new OEFieldDouble(1067, dMiscMin));
				}
				if (jtfOtherFeesDef.getText().length() > 0) {
					useDefault = true;
					dMiscDefault = Util.parseDouble(jtfOtherFeesDef.getText());
					addMessage.addField(new OEFieldDouble(1068, dMiscDefault));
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
				JOptionPane.showMessageDialog(parent.getFrame(), "Misc Fees values must be numbers.", "Invalid Number", JOptionPane.OK_OPTION);
				returnValue = false;
			}
		}
		// In this section, useDefault marks the maximum box rather than a default. The minimum
		// total goes to 1070 and the maximum to 1071.
		addMessage.addField(new OEFieldBoolean(1069, jcbUseMinMax.isSelected()));
		if (jcbUseMinMax.isSelected()) {
			try {
				dMiscMinTotal = 0.0;
				dMiscMaxTotal = 0.0;
				useMin = false;
				useDefault = false;
				if (jtfMinTotal.getText().length() > 0) {
					useMin = true;
					dMiscMinTotal = Util.parseDouble(jtfMinTotal.getText());
					addMessage.addField(new OEFieldDouble(1070, dMiscMinTotal));
				}
				if (jtfMaxTotal.getText().length() > 0) {
					useDefault = true;
					dMiscMaxTotal = Util.parseDouble(jtfMaxTotal.getText());
					addMessage.addField(new OEFieldDouble(1071, dMiscMaxTotal));
				}
				// A maximum of 100 against a minimum of 250 fails, and the maximum box becomes
				// 250. A blank minimum skips the check, so any maximum is accepted.
				if (useMin && useDefault && Double.compare(dMiscMaxTotal, dMiscMinTotal) < 0) {
					JOptionPane.showMessageDialog(parent.getFrame(), 
							"Maximum Fees value cannot be less " + "than the minimum value.",
							"Maximum less than Mimimum", JOptionPane.OK_OPTION);
					jtfMaxTotal.setText(formatDouble.format(dMiscMinTotal));
					jtfMaxTotal.requestFocus();
					returnValue = false;
				}
			} catch (NumberFormatException NFex) {
				JOptionPane.showMessageDialog(parent.getFrame(), "Minimum and Maximum Fees values must be numbers.", "Invalid Number", JOptionPane.OK_OPTION);
				returnValue = false;
			}
		}
		return returnValue;
	}

	/**
	 * Builds a new empty panel on every call. createOEMessageFromDialog reads no basis-points
	 * boxes for futures.
	 */
	protected JPanel getBasisPointsPanel() {
		return new JPanel();
	}

}
