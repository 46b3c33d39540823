package com.rentazo.fa.data.oe.basket;

/**
 * Row number of an entry as last drawn in the basket table. In a new basket the number is shown
 * as text; otherwise it is the stored number.
 */
public class RowNumberOEBAD extends IntegerOEBAD {
    protected String rowNumberString = null;
    protected boolean isNewBasket = false;

    public RowNumberOEBAD() {
        this(BasketConstants.ROWNUM);
    }

    public RowNumberOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    public void setRowNumber(int rowNumber) {
        setIntValue(rowNumber);
    }

    public int getRowNumber() {
        return getIntValue();
    }

    public void setRowNumberString(String rowNumberString) {
        this.rowNumberString = rowNumberString;
    }

    public void setIsNewBasket(boolean isNewBasket) {
        this.isNewBasket = isNewBasket;
    }

    public boolean isNewBasket() {
        return isNewBasket;
    }

    @Override
    public String toString() {
        String returnString;
        if (isNewBasket && (rowNumberString != null)) {
            returnString = rowNumberString;
        } else {
            returnString = super.toString();
        }
        return returnString;
    }
}
