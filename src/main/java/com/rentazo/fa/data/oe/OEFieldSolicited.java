package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

public class OEFieldSolicited extends OEFieldBoolean {
    private String YES_STRING = OrderEntryFieldStrings.BOOLEAN_YES_STRING;
    private String NO_STRING = OrderEntryFieldStrings.BOOLEAN_NO_STRING;

    protected OEFieldSolicited() {
        super();
    }

    /**
     * @param field
     */
    public OEFieldSolicited(OEField field) {
        super(field);
    }

    /**
     * @param bool
     */
    public OEFieldSolicited(boolean bool) {
        // Every field built from a boolean gets this fixed field ID.
        super(65344, bool);
    }

    /**
     * @param fieldID
     * @param data
     */
    public OEFieldSolicited(int fieldID, byte[] data) {
        super(fieldID, data);
    }

    /**
     * @param fieldID
     * @param data
     */
    public OEFieldSolicited(int fieldID, ByteBuffer data, int dataLen) {
        super(fieldID, data, dataLen);
    }

    /**
     * @return the yes or no string for the value
     */
    public String getDisplayString() {
        // Only 1 counts as yes. Any other stored value, such as 2, shows as no, and isSolicited
        // returns false for it.
        if (1 == getInteger()) {
            returnValue = YES_STRING;
        } else {
            returnValue = NO_STRING;
        }
        return returnValue;
    }

    /**
     *@return true if orderSolicited is YES
     */
    public boolean isSolicited() {
        if (getInteger() == 1) {
            return true;
        }
        return false;
    }

    /**
     * sets orderSolicited to YES or NO
     */
    public void setSolicited(boolean value) {
        // Writes only 1 or 0, the values that getDisplayString and isSolicited test for.
        if (value) {
            this.setInteger(1);
        } else {
            this.setInteger(0);
        }
    }
}
