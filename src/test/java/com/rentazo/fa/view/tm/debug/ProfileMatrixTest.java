package com.rentazo.fa.view.tm.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.calculator.compute.ComputeProfile;
import com.rentazo.fa.data.tm.calculator.compute.ComputeProfile.ProfileId;

import java.awt.Component;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The compute profile editor's matrix: after a profile is loaded, a spinner's up arrow steps its
 * interval by 50 and the edited intervals read back with the step.
 */
class ProfileMatrixTest {

	@Test
	void aLoadedIntervalStepsUp() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ProfileMatrix matrix = new ProfileMatrix();
			matrix.setComputeProfile(ComputeProfile.DEFAULT);

			ProfileMatrix.ComputeSpinner first = null;
			for (Component component : matrix.getComponents()) {
				if (component instanceof ProfileMatrix.ComputeSpinner) {
					first = (ProfileMatrix.ComputeSpinner) component;
					break;
				}
			}
			ProfileId profileId = first.computeColumn;
			JSpinner spinner = first.spinner;
			// what the up arrow does
			spinner.setValue(spinner.getNextValue());

			assertEquals(ComputeProfile.DEFAULT.getInterval(profileId) + 50,
					matrix.getComputeIntervals().build().getInterval(profileId).get().longValue());
		});
	}
}
