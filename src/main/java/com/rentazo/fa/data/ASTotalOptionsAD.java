package com.rentazo.fa.data;

/**
 * The total ask size of an option over all the exchanges it is quoted on.
 */
public class ASTotalOptionsAD extends BSTotalOptionsAD
{
    private static final long serialVersionUID = 1L;

    public ASTotalOptionsAD()
    {
    }

    @Override
    protected boolean isOwnSide(TradeBidAskInfo inInfo)
    {
        return inInfo.isAsk();
    }
}
