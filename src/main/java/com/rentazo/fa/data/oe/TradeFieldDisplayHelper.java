package com.rentazo.fa.data.oe;

/**
 * Shows the fields of order data as the order log does: the side reads as what was done on a
 * traded order (bought, sold, covered) and as what is wanted otherwise, short sides shown for a
 * short account; other fields show as they are.
 */
public class TradeFieldDisplayHelper extends DefaultFieldDisplayHelper
{
    @Override
    public String getDisplayString(OrderMessage sourceMessage, OEField field)
    {
        if (field instanceof OEFieldTradeType && sourceMessage != null)
        {
            OEFieldLong sharesTraded = sourceMessage.getLong(36);
            boolean traded = sharesTraded != null && sharesTraded.getLongInteger() > 0;
            boolean isShort = sourceMessage instanceof OEMessage && ((OEMessage) sourceMessage).isShort();
            return ((OEFieldTradeType) field).getDisplayString(traded, isShort);
        }
        return super.getDisplayString(sourceMessage, field);
    }
}
