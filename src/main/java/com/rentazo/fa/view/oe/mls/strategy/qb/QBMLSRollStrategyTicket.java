/*
 * Inherits everything from QBMLSLeggerStrategyTicket and declares no members of its own.
 */
package com.rentazo.fa.view.oe.mls.strategy.qb;

public class QBMLSRollStrategyTicket extends QBMLSLeggerStrategyTicket {
}
