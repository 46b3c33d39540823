package com.rentazo.fa.data.oe.helpers;

import java.awt.Container;

/**
 * Asks for the credentials of an order server login, typically by showing a logon dialog.
 * OEAuthenticator uses the one set on it when a plain login has no password.
 */
public interface OEAuthentificationInfoRequestor {
    /**
     * @param startingAuthentificationInfo the credentials and servers known so far, to prefill
     * @return the credentials to log in with, or null when the user cancelled
     */
    OEAuthentificationInfo getAuthentificationInfo(OEAuthentificationInfo startingAuthentificationInfo);

    /** The container a dialog is shown over. */
    void setParent(Container parent);
}
