/*
 * Edits a set of compute intervals with one spinner per ProfileId, laid out in a MigLayout grid of
 * three rows and four columns. The constructor builds the spinners and keys them by ProfileId.
 * setComputeProfile loads each spinner from a ComputeProfile, and getComputeIntervals reads them
 * back into a ComputeIntervals builder. A null entry in a row leaves that grid cell empty.
 */
package com.rentazo.fa.view.tm.debug;

import static com.rentazo.fa.data.tm.calculator.compute.ComputeProfile.ProfileId.*;

import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.tm.calculator.compute.ComputeIntervals;
import com.rentazo.fa.data.tm.calculator.compute.ComputeProfile;
import com.rentazo.fa.data.tm.calculator.compute.ComputeProfile.ProfileId;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ProfileMatrix extends JPanel {

	/**
	 * The null entry marks an empty cell; no spinner is made for that slot.
	 */
	private final ProfileId[] firstRow =
		new ProfileId[]{SYMBOL_REFRESH, SYMBOL_DELTA, null, TIMED_CUSTOM };

	private final ProfileId[] secondRow=
		new ProfileId[]{DETAILS_ROW, DETAILS_COL, DETAILS_VIEW, DETAILS_CUSTOM};

	private final ProfileId[] thirdRow =
		new ProfileId[]{SUMMARY_ROW, SUMMARY_COL, SUMMARY_VIEW, SUMMARY_CUSTOM};

	private final ProfileId[][] computeRows =
		new ProfileId[][]{firstRow, secondRow, thirdRow};


	/**
	 * ImmutableMap keeps insertion order, so iteration follows the grid from the top-left to the
	 * bottom-right spinner.
	 */
	private final Map<ProfileId, ComputeSpinner> computeSpinners;

	public ProfileMatrix() {
		setLayout(new MigLayout());
		ImmutableMap.Builder<ProfileId, ComputeSpinner> builder =
				ImmutableMap.builder();
		String constraint;
		{
		// The %d is filled with the number of null cells seen so far in the row, which tells
		// MigLayout how many cells to skip before placing this spinner.
		String defaultConstraint = "growx, pushx, skip %d";
		constraint = defaultConstraint;
		int skipCount = 0;
		for(ProfileId[] computeRow : computeRows){
			for(int i=0; i<computeRow.length; i++){
				ProfileId computeColumn  = computeRow[i];
				if(computeColumn == null){
					skipCount++;
				}else{
					// The last column adds ", wrap" so the next row starts a new grid line. In the
					// first row, SYMBOL_REFRESH and SYMBOL_DELTA get "skip 0", the null raises
					// skipCount to 1, and TIMED_CUSTOM gets "growx, pushx, skip 1, wrap", landing
					// in column four.
					if(i+1 == computeRow.length){
						constraint += ", wrap";
					}
					ComputeSpinner spinner = new ComputeSpinner(computeColumn);

					add(spinner, String.format(constraint, skipCount));
					builder.put(computeColumn, spinner);
				}
			}
			// The constraint and skip count reset so each row starts from column one without a
			// wrap.
			constraint = defaultConstraint;
			skipCount = 0;
		}
		}
		computeSpinners = builder.build();
	}

	public void setComputeProfile(ComputeProfile computeProfile){
		for(ProfileId computeColumn :
			computeSpinners.keySet()){
			long value = computeProfile.getInterval(computeColumn);
			ComputeSpinner computeSpinner = computeSpinners.get(computeColumn);
			// Converted to double to match the spinner's Double-based number model.
			computeSpinner.setValue((double) value);
		}
	}

	public ComputeIntervals.Builder getComputeIntervals(){
		ComputeIntervals.Builder builder = ComputeIntervals.builder();
		for(ProfileId computeColumn :
			computeSpinners.keySet()){
			// The value passes through its decimal text and longValue, which drops any fraction:
			// 150.0 gives 150 and 75.5 gives 75.
			long interval =
				new BigDecimal(computeSpinners.get(computeColumn).
						getValue().toString()).longValue();
			builder.addInterval(computeColumn, interval);
		}
		return builder;
	}

	static class ComputeSpinner extends JPanel
	{
		final ProfileId computeColumn;
		final JSpinner spinner;
		ComputeSpinner(ProfileId computeColumn){
			this.computeColumn = computeColumn;
			this.setName(computeColumn.toString());
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			JLabel title = new JLabel(computeColumn.getLongName());
			// Starts at 0.0 and ranges from 0 to 10000 in steps of 50.
			spinner = new JSpinner(
					new SpinnerNumberModel(0.0, 0.0, 10000.0, 50.0));
			add(title);
			add(spinner);
		}
		public void setValue(
				Number value) {
			spinner.setValue(value);

		}
		public Object getValue() {
			return spinner.getValue();
		}

	}

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> {
				LookAndFeelUtil.installLafNimbus();
				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setLayout(new BorderLayout());
				ProfileMatrix matrix = new ProfileMatrix();
				frame.add(matrix, BorderLayout.CENTER);
				frame.pack();
				frame.setVisible(true);
				matrix.setComputeProfile(ComputeProfile.DEFAULT);
		});
	}
}
