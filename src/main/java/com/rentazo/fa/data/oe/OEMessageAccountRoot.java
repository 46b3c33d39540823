package com.rentazo.fa.data.oe;

/**
 * Root account for users group, since it does not have an actual account number
 */
public class OEMessageAccountRoot extends OEMessageAccountGroup {

    int accountType = 0;
    String accountName = "Root";
    /**
     * ROOT_DISPLAY_NAME is what we call the root element for use in the displays
     */
    public static String ROOT_DISPLAY_NAME = "ALL";
    /**
     * ROOT_NAME is the general name used for the root element.
     */
    public static String ROOT_NAME = "ROOT";

    public OEMessageAccountRoot(OEMessage message) throws Exception {
        super(message);
    }

    public OEMessageAccountRoot(String name) throws Exception {
        super(name);
    }

    /**
     * The root group has no real account number, so 0 is reported for every instance, whatever
     * message or name it was built from.
     */
    public int getAccountNumber() {
        return 0;   // special case for this account, always the same
    }

}
