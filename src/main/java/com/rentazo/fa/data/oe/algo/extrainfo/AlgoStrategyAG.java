package com.rentazo.fa.data.oe.algo.extrainfo;

import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.algo.AlgoDestination;

/**
 * A strategy of the AlgoGenetics destination; its parameters are the ExtraInfo AGModel gives for
 * the strategy.
 */
public class AlgoStrategyAG extends AlgoStrategyExtraInfo {

	public AlgoStrategyAG(String agStrategyName) {
		super(agStrategyName);
		setAlgoDestination(new AlgoDestination(new OEFieldDestination(0, AGModel.ALGO_GENETICS_DEST_NAME)));
	}
}
