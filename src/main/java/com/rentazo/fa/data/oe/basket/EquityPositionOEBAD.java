package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.oe.OptionsStrings;

import java.text.NumberFormat;

/**
 * Whether the stock position behind an option order is covered or uncovered. It goes into the
 * order as field 395, where 0 means covered and 1 uncovered.
 */
public class EquityPositionOEBAD extends IntegerOEBAD {
    public static final int NO_TYPE = 0;
    public static final int COVER_TYPE = 1;
    public static final int UNCOVER_TYPE = 2;

    protected static String stringOptions[] = {
        OptionsStrings.COVER_LABEL,
        OptionsStrings.UNCOVER_LABEL
    };

    public EquityPositionOEBAD() {
        this(BasketConstants.EQUITY_POSITION);
    }

    public EquityPositionOEBAD(OEBasketAttributeDataID id) {
        super(id);
        setIntValue(NO_TYPE);
    }

    public static String[] getStringOptions() {
        return stringOptions;
    }

    @Override
    public String toString() {
        String returnString = "";
        switch (getIntValue()) {
            case COVER_TYPE:
                returnString = OptionsStrings.COVER_LABEL;
                break;
            case UNCOVER_TYPE:
                returnString = OptionsStrings.UNCOVER_LABEL;
                break;
        }
        return returnString;
    }

    /**
     * Numeric text is stored as the code; otherwise the labels are matched, and empty text
     * clears the value.
     */
    @Override
    public void setValue(String value) {
        try {
            int newValue = NumberFormat.getInstance().parse(value).intValue();
            setIntValue(newValue);
        } catch (Exception ex) {
            if ((value == null) || (value.length() == 0)) {
                setValue((Integer) null);
            } else if (OptionsStrings.COVER_LABEL.equalsIgnoreCase(value) || OptionsStrings.COVER_FULL_LABEL.equalsIgnoreCase(value)) {
                setIntValue(COVER_TYPE);
            } else if (OptionsStrings.UNCOVER_LABEL.equalsIgnoreCase(value) || OptionsStrings.UNCOVER_FULL_LABEL.equalsIgnoreCase(value)) {
                setIntValue(UNCOVER_TYPE);
            }
        }
    }

    /**
     * Message encoding: covered is 0, uncovered is 1, anything else -1 (no field sent).
     */
    public int getOEMessageTypeValue() {
        int oeMessageTypeValue = -1;
        switch (getIntValue()) {
            case COVER_TYPE:
                oeMessageTypeValue = 0;
                break;
            case UNCOVER_TYPE:
                oeMessageTypeValue = 1;
                break;
        }
        return oeMessageTypeValue;
    }
}
