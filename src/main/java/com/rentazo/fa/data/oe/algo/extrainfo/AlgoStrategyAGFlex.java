package com.rentazo.fa.data.oe.algo.extrainfo;

import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.algo.AlgoDestination;

/**
 * A user-built Flex algo of the Flex destination; its parameters are the ExtraInfo of the base
 * algo it runs on.
 */
public class AlgoStrategyAGFlex extends AlgoStrategyExtraInfo {

	public AlgoStrategyAGFlex(String flexAlgoName) {
		super(flexAlgoName);
		setAlgoDestination(new AlgoDestination(new OEFieldDestination(0, AGModel.FLEX_DEST_NAME)));
	}
}
