package com.rentazo.fa.data.oe;

/**
 * The periods an account's profit and loss is kept for, each with the field that carries it in
 * the P&L messages (1204, 1205), and the assets under management (AUM).
 */
public enum PLEpoch
{
    WEEK(OEMessageInfo.dOE_PANDL_WEEK),
    MONTH(OEMessageInfo.dOE_PANDL_MONTH),
    QUARTER(OEMessageInfo.dOE_PANDL_QUARTER),
    YEAR(OEMessageInfo.dOE_PANDL_YEAR),
    AUM(OEMessageInfo.dOE_AUM);

    private final int msgId;

    PLEpoch(int msgId)
    {
        this.msgId = msgId;
    }

    /** @return the id of the field that carries this period's value */
    public int getMsgId()
    {
        return msgId;
    }
}
