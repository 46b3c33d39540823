package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * Enumeration field whose display maps 0 and 1 to named client types. Any other value shows as its
 * decimal string, so 2 gives "2".
 */
public class OEFieldClientType extends OEFieldEnumeration {

    /**
     * Constructor.
     */
    public OEFieldClientType() {
        // Public, unlike the protected default constructors of the other enumeration fields here.
        super();
    }

    /**
     * Allow copy up Ctor.
     * 
     * @param field -
     *            the OEField to be constructed from.
     */
    public OEFieldClientType(OEField field) {
        super(field);
    }

    /**
     * Constructor.
     * 
     * @param fieldID -
     *            the field id.
     * @param data -
     *            the data.
     */
    public OEFieldClientType(int fieldID, byte[] data) {
        super(fieldID, data);
    }

    /**
     * Constructor.
     * 
     * @param fieldID -
     *            the field id.
     * @param number -
     *            the value.
     */
    public OEFieldClientType(int fieldID, int number) {
        super(fieldID, number);
    }

    /**
     * Constructor.
     * 
     * @param fieldID -
     *            the field id.
     * @param data -
     *            the data.
     * @param dataLen
     *            the data len.
     */
    public OEFieldClientType(int fieldID, ByteBuffer data, int dataLen) {
        super(fieldID, data, dataLen);
    }

    /**
     * Get a user friendly display string.
     */
    @Override
    public String getDisplayString() {
        String retStr = String.valueOf(getInteger());
        switch (getInteger()) {
            case 0:
                retStr = OrderEntryFieldStrings.CLIENT_TYPE_GENERIC;
                break;
            case 1:
                retStr = OrderEntryFieldStrings.CLIENT_TYPE_SAC;
                break;
            default:
                break;
        }
        return retStr;
    }
}
