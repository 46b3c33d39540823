package com.rentazo.fa.data.oe.basket;

/**
 * Side of a holding: 1 for long, 2 for short. A short side makes PositionSizeOEBAD report its
 * size as negative.
 */
public class SideOEBAD extends IntegerOEBAD {
    public static final String LONG_STRING = "Long"; // $NON-NLS$
    public static final String SHORT_STRING = "Short"; // $NON-NLS$

    public static final int LONG_TYPE = 1;
    public static final int SHORT_TYPE = 2;

    protected static String stringOptions[] = {LONG_STRING, SHORT_STRING};

    public SideOEBAD() {
        this(BasketConstants.SIDE);
    }

    public SideOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    public static String[] getStringOptions() {
        return stringOptions;
    }

    /**
     * Accepts the codes as digits, the labels, or "L"/"S"; empty text clears the side and other
     * text is ignored.
     */
    @Override
    public void setValue(String value) {
        if ((value == null) || (value.trim().length() == 0)) {
            setValue((Integer) null);
        } else {
            String trimmed = value.trim();
            if (LONG_STRING.equalsIgnoreCase(trimmed) || "L".equalsIgnoreCase(trimmed)) {
                setIntValue(LONG_TYPE);
            } else if (SHORT_STRING.equalsIgnoreCase(trimmed) || "S".equalsIgnoreCase(trimmed)) {
                setIntValue(SHORT_TYPE);
            } else {
                super.setValue(trimmed);
            }
        }
    }

    @Override
    public String toString() {
        String returnString = "";
        switch (getIntValue()) {
            case LONG_TYPE:
                returnString = LONG_STRING;
                break;
            case SHORT_TYPE:
                returnString = SHORT_STRING;
                break;
        }
        return returnString;
    }

    @Override
    public String getLayoutString() {
        return super.getLayoutString();
    }
}
