/*
 * Reuses the parent ticket unchanged and adds the MLSOptionsType interface, with no members of its
 * own.
 */
package com.rentazo.fa.view.oe.mls.strategy.options;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSOptionsType;
import com.rentazo.fa.view.oe.mls.strategy.JPMMLSDIFFERENCEStrategyTicket;

public class JPMMLSDIFFERENCEOptionStrategyTicket extends JPMMLSDIFFERENCEStrategyTicket implements MLSOptionsType {
}
