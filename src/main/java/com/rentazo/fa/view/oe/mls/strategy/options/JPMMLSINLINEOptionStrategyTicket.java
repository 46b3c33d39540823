/*
 * Reuses the parent ticket unchanged and adds the MLSOptionsType interface, with no members of its
 * own.
 */
package com.rentazo.fa.view.oe.mls.strategy.options;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSOptionsType;
import com.rentazo.fa.view.oe.mls.strategy.JPMMLSINLINEStrategyTicket;

public class JPMMLSINLINEOptionStrategyTicket extends JPMMLSINLINEStrategyTicket implements MLSOptionsType {

}
