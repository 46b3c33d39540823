package com.rentazo.fa.data.oe.algo;

// parameterless strategy flagged as an instruction; showing the "None" strategy can be toggled
public class AlgoStrategyInstruction extends AlgoStrategyEmpty {

	/**
	 * Defaults to true, matching AlgoStrategyEmpty.
	 */
	private boolean showNoneStrategy = true;

	public AlgoStrategyInstruction(String instructionName) {
		super(instructionName);
		setIsInstruction(true);
		// Set explicitly, so this does not depend on DEFAULT_MUTABLE.
		setMutableOnChangeOrder(true);
	}

	@Override
	public boolean isNoneStrategySupported() {
		return showNoneStrategy;
	}

	public void setNoneStrategySupported(boolean supported) {
		showNoneStrategy = supported;
	}

}
