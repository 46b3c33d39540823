/*
 * Collects the element and attribute names of the update XML exchanged with the server as String
 * constants. CheckForUpdatesThread extends this class so it can use the names unqualified while
 * reading each product element of a reply.
 */
package com.rentazo.updater.util;

public class XMLFileConstants
{

    //----------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------

    // File Tags
    public static final String    UPDATE                        = "update";
    /**
     * Replies are matched against these names with equalsIgnoreCase, so a server tag such as
     * "Version" still matches.
     */
    public static final String    VERSION                       = "version";
    public static final String    REQUIRED                      = "required";
    public static final String    ARCHIVE                       = "archive";
    public static final String    REPLACE                       = "replace";
    public static final String    REMOVE                        = "remove";


    // Product Tags
    public static final String    NAME                          = "name";
    public static final String    FILENAME                      = "filename";
    /**
     * DESCRIPTION and PRODUCT_DESCRIPTION hold the same text, "description", so either constant
     * matches the same tag.
     */
    public static final String    DESCRIPTION                   = "description";
    public static final String    PACKAGE                       = "package";
    public static final String    PRODUCT                       = "product";
    public static final String    DOMAIN                        = "domain";
    public static final String    COMPANY                       = "company";
    public static final String    USER                          = "user";
    public static final String    JVMTYPE                       = "jvmtype";
    /**
     * This is read as an attribute of each product element, not as a child element. An id of
     * "jvm", in any case, marks the entry as a JVM.
     */
    public static final String    ATT_UID                       = "id";
    public static final String    ATT_CREATED_ON                = "createdOn";
    public static final String    DISPLAY_NAME                  = "displayName";
    public static final String    INFO_URL                      = "learnMoreURL";
    public static final String    PUBLISHED_DATE                = "publish";
    public static final String    ADOPTION_DATE                 = "mandatory";
    public static final String    PRODUCT_TYPE                  = "productType";
    public static final String    EXPIRATION_DATE               = "expiration";
    public static final String    PRODUCT_DESCRIPTION           = "description";
    public static final String    PACKAGE_VERSION               = "packageVersion";

}
