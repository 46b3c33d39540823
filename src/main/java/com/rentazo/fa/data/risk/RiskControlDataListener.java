package com.rentazo.fa.data.risk;

import java.util.Collection;

/**
 * Told when positions appear in the risk control model, and when a position is removed.
 */
public interface RiskControlDataListener
{

    void newPositions(Collection<RiskControlPosition> positions);

    void positionRemoved();
}
