package com.rentazo.fa.data.risk;

/**
 * The prime broker row of the risk control tree; its members are the companies it clears for.
 */
public class PrimeBroker extends RiskControlData
{

    public PrimeBroker(String name)
    {
        super(name);
    }
}
