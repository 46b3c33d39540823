/*
 * Smallest concrete leg attribute, adding no behaviour; getCopy builds a stub with the same
 * ticket, leg and name, then copyTo fills in the rest.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.view.oe.pairs.PairsLeg;

/*
 * Minimal concrete PairsLegAttribute
 */

public class PairsLegAttributeStub extends PairsLegAttribute
{
 public PairsLegAttributeStub(Integer ticketId,  PairsLeg leg, String name) 
 {
  super(ticketId, leg, name);
 }
 
@Override
public PairsLegAttribute getCopy() {
  PairsLegAttributeStub copy = new PairsLegAttributeStub(getTicketId(), getLeg(), getName());
  return super.copyTo(copy);
}

}
