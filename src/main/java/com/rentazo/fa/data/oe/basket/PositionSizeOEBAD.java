/*
 * Keeps a position size whose sign is tied to the sibling side attribute. Storing a negative size
 * sets the side to 2, and reading returns a negative number whenever the side is 2.
 */
package com.rentazo.fa.data.oe.basket;

public class PositionSizeOEBAD extends IntegerOEBAD {

    public PositionSizeOEBAD() {
        super();
    }

    public PositionSizeOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    public int getIntValue() {
        int returnIntValue = super.getIntValue();

        SideOEBAD sideAD = (SideOEBAD) findSiblingAttribute(BasketConstants.SIDE);

        if (sideAD != null) {
            int sideValue = sideAD.getIntValue();

            // Side 2 reports the size as negative
            if (sideValue == 2) {
                // Example: a stored 100 with side 2 reads as -100, and a stored -100 with side 2
                // also reads as -100.
                returnIntValue = Math.abs(super.getIntValue());
                returnIntValue *= -1;
            }
        }

        return returnIntValue;
    }

    public Object getValue() {
        Object superValue = super.getValue();

        if (superValue != null) {
            // Stays null when unset; otherwise it becomes the sign-adjusted int.
            superValue = getIntValue();
        }

        return (superValue);
    }

    public void setIntValue(int inIntValue) {
        SideOEBAD sideAD = (SideOEBAD) findSiblingAttribute(BasketConstants.SIDE);

        boolean sideADExists = (sideAD != null);

        if (sideAD == null) {
            sideAD = (SideOEBAD) findOrCreateSiblingAttribute(BasketConstants.SIDE);
        }

        // A negative size marks side 2. A non-negative size sets side 1 only if the side attribute
        // had to be created here, so an existing side is kept.
        if (inIntValue < 0) {
            if (sideAD != null) {
                sideAD.setIntValue(2);
            }
        } else if (sideAD != null) {
            if (!sideADExists) {
                sideAD.setIntValue(1);
            }
        }

        super.setIntValue(inIntValue);
    }

    public String toString() {
        String returnValue = null;

        Integer positionSize = (Integer) getValue();

        if (positionSize != null) {
            // Shows the magnitude only, e.g. -100 displays as 100; returns null when unset.
            int intPositionSize = Math.abs(positionSize.intValue());
            returnValue = Integer.toString(intPositionSize);
        }

        return returnValue;
    }

}
