package com.rentazo.fa.data.risk;

/**
 * The company row of the risk control tree; its members are the company's accounts.
 */
public class Company extends RiskControlData
{

    public Company(String name)
    {
        super(name);
    }
}
