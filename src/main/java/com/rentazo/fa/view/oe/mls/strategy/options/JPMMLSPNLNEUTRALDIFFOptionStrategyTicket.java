/*
 * Takes all behaviour from JPMMLSPNLNEUTRALDIFFERENCEStrategyTicket and adds the MLSOptionsType
 * interface, declaring no members of its own.
 */
package com.rentazo.fa.view.oe.mls.strategy.options;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSOptionsType;
import com.rentazo.fa.view.oe.mls.strategy.JPMMLSPNLNEUTRALDIFFERENCEStrategyTicket;

public class JPMMLSPNLNEUTRALDIFFOptionStrategyTicket extends JPMMLSPNLNEUTRALDIFFERENCEStrategyTicket implements MLSOptionsType {

}
