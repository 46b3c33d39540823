package com.rentazo.fa.data.oe;

/**
 * One account P&L value for one period, as the user sets it.
 */
public class PLValue
{
    /** the event posted with the account whenever its P&L values arrive from the server */
    public static final String OE_ACCOUNT_PL_VALUES = "OEAccountPLValues"; //$NON-NLS-1$

    public final PLEpoch plEpoch;
    public final double value;

    public PLValue(PLEpoch plEpoch, double value)
    {
        this.plEpoch = plEpoch;
        this.value = value;
    }

    /** @return the id of the field that carries the value */
    public int getMsgId()
    {
        return plEpoch.getMsgId();
    }

    @Override
    public String toString()
    {
        return plEpoch + "=" + value;
    }
}
