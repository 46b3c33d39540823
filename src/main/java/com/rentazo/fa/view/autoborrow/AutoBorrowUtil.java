/*
 * Provides the helpers for auto-borrow locate requests in order entry: feature and destination
 * checks, choosing the default short locate, generating locate IDs, and the text shown for each
 * stage of a locate request. Two user preferences, accept-partial and locate-mode-both, live in
 * shared static flags. The first synchronized accessor or setter call fills them from the
 * order-entry settings, and reloadDefaults resets them. getUniqueLocateId combines the connection
 * ID with a counter seeded from the clock and spells both in a fixed base-31 alphabet. The nested
 * HTMLMessageFactory and BasicMessageFactory render the same request and response events, the
 * first as HTML tables and the second as single-line strings built from resource patterns.
 */
package com.rentazo.fa.view.autoborrow;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBigInteger;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAutoBorrow;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JComboBox;

/**
 * A static-only utility: the private constructor blocks instances, and the shared state is held in
 * the static atomic fields below.
 */
public class AutoBorrowUtil
{
    /**
     * locateModeBoth keeps this value when the settings give no mode or a mode other than BOTH or
     * AUTO, and reloadDefaults restores it.
     */
    public static final boolean LOCATE_MODE_DEFAULT_BOTH = true;
    /**
     * Passed to getBooleanProperty as the fallback when the accept-partial setting is absent, and
     * restored by reloadDefaults.
     */
    public static final boolean ACCEPT_PARTIAL_DEFAULT   = false;

    /**
     * Bundle for every user-visible string below; those lookups run once during class
     * initialization, so the texts stay fixed while the class is loaded.
     */
    private static ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);

    /**
     * Titles, labels and message texts used by the two factories below; labels get a colon
     * appended when they become table rows.
     */
    private static final String REQUEST_APPROVED_TITLE      = resources.getString("AB_REQUEST_APPROVED_TITLE");
    private static final String REQUEST_APPROVED            = resources.getString("AB_REQUEST_APPROVED");
    private static final String PARTIAL_APPROVED_TITLE      = resources.getString("AB_PARTIAL_APPROVED_TITLE");
    private static final String PARTIAL_APPROVED            = resources.getString("AB_PARTIAL_APPROVED");
    private static final String REQUEST_REJECTED_TITLE      = resources.getString("AB_REQUEST_REJECTED_TITLE");
    private static final String REQUEST_REJECTED            = resources.getString("AB_REQUEST_REJECTED");
    private static final String REASON_COMMENTS             = resources.getString("AB_REASON_COMMENTS");
    private static final String SYMBOL_TXT                  = resources.getString("AB_SYMBOL_TXT");
    private static final String QUANTITY                    = resources.getString("AB_QUANTITY");
    private static final String REQUESTED_QTY               = resources.getString("AB_REQUESTED_QTY");
    private static final String APPROVED_QTY                = resources.getString("AB_APPROVED_QTY");
    private static final String LOCATE_REQUEST_ID           = resources.getString("AB_LOCATE_REQUEST_ID");
    private static final String LOAN_REFERENCE_ID           = resources.getString("AB_LOAN_REFERENCE_ID");
    private static final String RATE_INDICATOR              = resources.getString("AB_RATE_INDICATOR");
    private static final String RATE                        = resources.getString("AB_RATE");
    private static final String ERROR_CODE                  = resources.getString("AB_ERROR_CODE");
    private static final String ERROR_TYPE                  = resources.getString("AB_ERROR_TYPE");
    private static final String ERROR_MESSAGE               = resources.getString("AB_ERROR_MESSAGE");
    private static final String STOCK_LOAN_LOCATE_ERROR     = resources.getString("AB_STOCK_LOAN_LOCATE_ERROR");
    private static final String CONTACT_STOCK_LOAN          = resources.getString("AB_CONTACT_STOCK_LOAN");
    private static final String ROUTER_ERROR                = resources.getString("AB_ROUTER_ERROR");
    private static final String ROUTER_ERROR_FULL           = resources.getString("AB_ROUTER_ERROR_FULL");
    private static final String SERVICE_ERROR               = resources.getString("AB_SERVICE_ERROR");
    private static final String CANCELED_RESPONSE           = resources.getString("AB_CANCELED_RESPONSE");
    private static final String UNDELIVERABLE_MSG           = resources.getString("AB_UNDELIVERABLE_MSG");
    private static final String UNDELIVERABLE_MSG_ID        = resources.getString("AB_UNDELIVERABLE_MSG_ID");

    /**
     * Pattern for formatLocate, filled as {0} available quantity, {1} symbol, {2} reference ID,
     * {3} locate ID.
     */
    private static final String LOCATE_PATTERN              = resources.getString("AB_LOCATE_PATTERN");

    private static final String SENDING_REQUEST_TITLE       = resources.getString("AB_SENDING_REQUEST_TITLE");
    private static final String SENDING_REQUEST             = resources.getString("AB_SENDING_REQUEST");
    private static final String SENDING_REQUEST_FORMAT      = resources.getString("AB_SENDING_REQUEST_FORMAT");
    private static final String CONFIRM_PARTIAL_QTY         = resources.getString("AB_CONFIRM_PARTIAL_QTY");

    private static final String GENERAL_REQUEST_ERROR       = resources.getString("AB_GENERAL_REQUEST_ERROR");
    private static final String MISSING_FIELD_ERROR         = resources.getString("AB_MISSING_FIELD_ERROR");
    private static final String MISSING_FIELD_FORMAT        = resources.getString("AB_MISSING_FIELD_FORMAT");
    private static final String FIELD_ID                    = resources.getString("AB_FIELD_ID");
    private static final String STATUS                      = resources.getString("AB_STATUS");

    /**
     * Shown by the HTML appendField for a missing value; the plain getField uses a single space
     * instead.
     */
    private static final String NOT_AVAILABLE = resources.getString("AB_NOT_AVAILABLE");

    /**
     * The rate patterns take quantity, symbol, rate indicator, rate suffix, reference ID and
     * locate ID in that order; the NO_RATE patterns drop the two rate arguments.
     */
    private static final String APPROVED_FORMAT               = resources.getString("AB_APPROVED_FORMAT");
    private static final String PARTIAL_APPROVE_FORMAT        = resources.getString("AB_PARTIAL_APPROVE_FORMAT");
    private static final String APPROVED_FORMAT_NO_RATE       = resources.getString("AB_APPROVED_FORMAT_NO_RATE");
    private static final String PARTIAL_APPROVE_FORMAT_NO_RATE = resources.getString("AB_PARTIAL_APPROVE_FORMAT_NO_RATE");
    private static final String REJECTED_FORMAT               = resources.getString("AB_REJECTED_FORMAT");
    private static final String LOCATE_ERROR_FORMAT           = resources.getString("AB_LOCATE_ERROR_FORMAT");

    private static final String EMPTY = "";
    private static final String SPACE = " "; // space
    private static final String COLON = ":"; // colon
    /**
     * Five non-breaking spaces used to pad labels and values, since ordinary repeated spaces
     * collapse in HTML.
     */
    private static final String INDENT = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

    /**
     * Atomic so that a value set on one thread is seen on others. The check-then-load in the
     * accessors is done while holding the class lock.
     */
    private static final AtomicBoolean acceptPartialLocate = new AtomicBoolean(ACCEPT_PARTIAL_DEFAULT);
    /**
     * True selects BOTH locate mode and false selects AUTO, matching the autoBorrow.locate.mode
     * setting read in loadDefaults.
     */
    private static final AtomicBoolean locateModeBoth = new AtomicBoolean(LOCATE_MODE_DEFAULT_BOTH);
    /**
     * The first synchronized accessor sets this before calling loadDefaults, and reloadDefaults
     * clears it. While it is false, the two preference flags hold their compile-time defaults or
     * the values reloadDefaults left.
     */
    private static final AtomicBoolean defaultsLoaded = new AtomicBoolean(false);

    // The timestamp sequence starts at the current time
    private static final AtomicLong timestampSequence = new AtomicLong(System.currentTimeMillis());
    // Locate IDs are written in base 31 with the digits 0123456789BCDFGHJKLMNPQRSTVWXYZ:
    // 31 characters fit into 5 bits, and there are no vowels, so no letter can be confused with 0 or 1.
    private static final int RADIX = 31;

    private AutoBorrowUtil() {}

    /**
     * Restores both preferences to their defaults and clears the loaded flag, so the next accessor
     * or setter reads the settings again. It does not call loadDefaults itself and does not take
     * the class lock.
     */
    public static void reloadDefaults()
    {
        acceptPartialLocate.set(ACCEPT_PARTIAL_DEFAULT);
        locateModeBoth.set(LOCATE_MODE_DEFAULT_BOTH);
        defaultsLoaded.set(false);
    }

    /**
     * Returns the accept-partial preference, loading the stored settings on the first call after
     * class load or after reloadDefaults.
     */
    public static synchronized boolean isAcceptPartialLocate()
    {
        // getAndSet marks the defaults as loaded before loading them, so only the first caller
        // loads. Another thread arriving meanwhile waits on the class lock until loadDefaults
        // finishes.
        if (!defaultsLoaded.getAndSet(true))
        {
            loadDefaults();
        }

        return acceptPartialLocate.get();
    }

    /**
     * Same lazy load as isAcceptPartialLocate, then returns the mode flag.
     */
    public static synchronized boolean isLocateModeBoth()
    {
        if (!defaultsLoaded.getAndSet(true))
        {
            loadDefaults();
        }
        
        return locateModeBoth.get();
    }

    /**
     * Loads the stored defaults first so that a later first-time load cannot overwrite the value
     * set here. The explicit value then holds until reloadDefaults or a direct loadDefaults call
     * replaces it.
     */
    public static synchronized void setAcceptPartialLocate(boolean acceptPartial)
    {
        if (!defaultsLoaded.getAndSet(true))
        {
            loadDefaults();
        }
        
        acceptPartialLocate.set(acceptPartial);
    }

    /**
     * Same order as setAcceptPartialLocate: load, then override.
     */
    public static synchronized void setLocateModeBoth(boolean isBoth)
    {
        if (!defaultsLoaded.getAndSet(true))
        {
            loadDefaults();
        }
        
        locateModeBoth.set(isBoth);
    }
    
    /**
     * Copies the two preferences from the order-entry settings only when the feature is supported
     * and settings exist; otherwise both flags stay as they are. It is public, unsynchronized and
     * leaves defaultsLoaded untouched, so a direct call refreshes the values without marking them
     * loaded.
     */
    public static void loadDefaults()
    {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        if (isAutoBorrowFeatureSupported() && defaults != null)
        {
            // A missing accept-partial property yields ACCEPT_PARTIAL_DEFAULT, which is false.
            acceptPartialLocate.set(defaults.getBooleanProperty(null, "autoBorrow.locate.acceptPartial", ACCEPT_PARTIAL_DEFAULT));
            String locateModeStr = defaults.getProperty(null, "autoBorrow.locate.mode");
            // The mode is matched case-insensitively. "both" sets true, "auto" sets false, and
            // null or any other text leaves locateModeBoth unchanged.
            if ("BOTH".equalsIgnoreCase(locateModeStr))
            {
                locateModeBoth.set(true);
            }
            else if ("AUTO".equalsIgnoreCase(locateModeStr))
            {
                locateModeBoth.set(false);
            }
        }
    }

    /**
     * The rate can be visible only when the feature itself is supported, and feature 83 then
     * forces it off. So the result is true exactly when auto-borrow is supported and 83 is
     * disabled.
     */
    public static boolean isAutoBorrowRateVisible()
    {
        boolean show = isAutoBorrowFeatureSupported();
        // Feature 83 hides the rate
        if (UserData.getMasterUser().isFeatureEnabled(83))
        {
            show = false;
        }

        return show;
    }

    public static boolean isAutoBorrowFeatureSupported()
    {
        // Both conditions are required: CompanyBrand.isSAC() must be false and the master user
        // must have feature 62. The rate visibility check, loadDefaults and both destination
        // checks all gate on this method.
        return (!CompanyBrand.isSAC() && UserData.getMasterUser().isFeatureEnabled(62));
    }

    /**
     * Return true if the destination for the order allows for auto borrow
     *
     * @param orderMessage order message for which to retrieve this information
     * @return true if the order destination allows for auto borrow
     */
    public static boolean isDestinationAutoBorrow(OEMessage orderMessage)
    {
        // Stays false when the feature is off or the message is null; otherwise it is the
        // destination table's auto-locate flag for the order's destination.
        boolean autoBorrow = false;
        if (isAutoBorrowFeatureSupported() && orderMessage != null)
        {
            final OEDestinations destinations = OEServerConnection.getDestinations();
            final String destStr = orderMessage.getDestination();
            // Looked up by the destination string stored in the order; the entry found goes
            // straight to getAllowsAutoLocate.
            final OEFieldDestination oeDest = destinations.findDestination(destStr);
            autoBorrow = destinations.getAllowsAutoLocate(oeDest);
        }

        return autoBorrow;
    }

    /**
     * Return true if the destination allows for auto borrow
     *
     * @param destStr the destination string
     * @return true if the destination allows for auto borrow
     */
    public static boolean isDestinationAutoBorrow(String destStr)
    {
        // Same check as the OEMessage overload, but for a destination string the caller already
        // holds.
        boolean autoBorrow = false;
        if (isAutoBorrowFeatureSupported() && destStr != null)
        {
            final OEDestinations destinations = OEServerConnection.getDestinations();
            final OEFieldDestination oeDest = destinations.findDestination(destStr);
            autoBorrow = destinations.getAllowsAutoLocate(oeDest);
        }

        return autoBorrow;
    }

    /**
     * Resolves the account by ID and delegates. An unknown ID returns an empty string without
     * consulting the destination, so that case never yields AUTO.
     */
    public static String getDefaultShortLocate(String destStr, long accountID)
    {
        final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        final OEMessageAccount accountMessage = accountCollection.findAccount(accountID);
        if (accountMessage != null)
        {
            return getDefaultShortLocate(destStr, accountMessage);
        }

        return EMPTY;
    }

    /**
     * Picks the short-locate value to preselect. It starts from the account's default locate firm,
     * or empty when there is none, then switches to AUTO when the destination allows auto locate
     * and the account's company has at least one provider. For example, an account with firm X on
     * an auto-locate destination with two providers yields AUTO; with no providers it yields X.
     */
    @SuppressWarnings("unchecked")
    public static String getDefaultShortLocate(String destStr, OEMessageAccount accountMessage)
    {
        String returnString = EMPTY;
        if (accountMessage != null)
        {
            // The default locate firm may be null
            final String defaultLocateFirm = accountMessage.getDefaultLocateFirm();
            if (defaultLocateFirm != null)
            {
                returnString = defaultLocateFirm;
            }
        }

        if (isDestinationAutoBorrow(destStr))
        {
            // The provider list comes from the shared master list for the account's company; a
            // null or empty list keeps the firm value.
            final Vector<OEAutoBorrowProvider> providers =
                    OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForCompany(accountMessage);
            if (providers != null && providers.size() > 0)
            {
                returnString = "AUTO";
            }
        }

        return returnString;
    }

    /**
     * Each call takes the next value of the shared counter, so calls in one run get distinct
     * sequence values even within the same millisecond. The current connection ID is encoded
     * alongside it.
     */
    public static String getUniqueLocateId()
    {
        // Passed as a long to doEncode, which masks it to its unsigned 32-bit value, so an ID of
        // -1 encodes as 4294967295.
        int connectID = OEServerConnection.getConnectionID();
        // incrementAndGet is atomic, so concurrent callers never receive the same value. The
        // counter starts at the class-load time and advances by one per call, regardless of the
        // clock.
        long timeSeqNum = timestampSequence.incrementAndGet();
        return doEncode(connectID, timeSeqNum);
    }

    /**
     * Index i holds the character for base-31 digit value i, so the values Character.digit returns
     * index straight into this table.
     */
    private static final char[] encodeDigits =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'B', 'C', 'D', 'F', 'G', 'H', 'J', 'K', 'L', 'M',
                    'N', 'P', 'Q', 'R', 'S', 'T', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * Builds an ID of at most 15 characters. The sequence, taken as time since the 2010 epoch, and
     * the connect ID are each written in base 31 and re-spelled through encodeDigits. They are
     * padded to 6 and 3 characters, the sequence is trimmed from the front to fit, and the connect
     * ID and a hyphen are inserted four characters before the end of the sequence.
     */
    private static String doEncode(long connectID, long timeSeqNum)
    {
        // connectID must be unsigned for the purposes of generating the Locate ID
        connectID &= 0xFFFFFFFFL;

        // Count from Jan 1, 2010, so we can put out small timestamp values
        final GregorianCalendar date2010 = new GregorianCalendar();
        // A new GregorianCalendar starts at the current instant in the default time zone; this
        // call overwrites its date and time, so the epoch is midnight local time.
        date2010.set(2010, Calendar.JANUARY, 1, 0, 0, 0);
        // The six-argument set leaves the current milliseconds in place, so they are zeroed here
        // to keep time2010 exact.
        date2010.set(Calendar.MILLISECOND, 0);

        final long time2010 = date2010.getTimeInMillis();
        // Only a value later than the epoch is rebased; otherwise the raw counter value is encoded
        // unchanged after the log line.
        if (timeSeqNum > time2010)
        {
            timeSeqNum = timeSeqNum - time2010;
        }
        else
        {
            StringOut.println("Error generating unique Auto Borrow Locate ID: the current timestamp is before Jan 1, 2010");
        }

        // Write both numbers in base 31
        String connectString = Long.toString(connectID, RADIX);
        // Long.toString with radix 31 writes digit values 10 to 30 as the letters a to u; the
        // loops below map each digit back to its value and replace it from encodeDigits.
        String seqString = Long.toString(timeSeqNum, RADIX);

        // Convert to our custom encoding
        StringBuilder encodedSequence = new StringBuilder();

        for (int i = 0; i < seqString.length(); i++)
        {
            // For example, 100 in base 31 is "37" (3 × 31 + 7), which stays "37" because digit
            // values below 10 map to themselves.
            int index = Character.digit(seqString.charAt(i), RADIX);
            encodedSequence.append(encodeDigits[index]);
        }

        StringBuilder encodedConnectID = new StringBuilder();

        for (int i = 0; i < connectString.length(); i++)
        {
            int index = Character.digit(connectString.charAt(i), RADIX);
            encodedConnectID.append(encodeDigits[index]);
        }

        // Pad the buffers to the standard length (6 characters for the sequence, 3 for the connect ID)
        while (encodedSequence.length() < 6)
        {
            // 0 is fine as a zero value since we want fixed size
            final int index = Character.digit('0', RADIX);
            // Character.digit('0', 31) is 0, so each pass prepends encodeDigits[0]; leading zeros
            // fix the width without changing the value.
            encodedSequence.insert(0, encodeDigits[index]);
        }

        while (encodedConnectID.length() < 3)
        {
            // 0 is fine as a zero value since we want fixed size
            final int index = Character.digit('0', RADIX);
            encodedConnectID.insert(0, encodeDigits[index]);
        }

        // Trim the front of the sequence so everything, with the separator, fits into 15 characters
        while (encodedSequence.length() + encodedConnectID.length() + 1 > 15)
        {
            // The connect ID reaches 7 base-31 digits for values near 2^32, so the sequence keeps
            // 14 minus that length, from 11 down to 7 characters. The characters dropped from the
            // front are its most significant digits.
            encodedSequence.deleteCharAt(0);
        }

        // Stick the connectID into the sequence, with a separator
        StringBuilder encoded = new StringBuilder(encodedSequence);
        // The sequence has at least 6 characters here because of the padding, so the index is at
        // least 2.
        int connectIndex = encoded.length() - 4;
        encoded.insert(connectIndex, encodedConnectID);
        // Traced with sequence 000037 and connect ID 005: the connect ID goes in at index 2,
        // giving 000050037, then the hyphen goes in at index 3, giving 000-050037. The hyphen
        // lands after the first character of the inserted connect ID, and the last four sequence
        // characters end the ID.
        encoded.insert(connectIndex + 1, '-');

        // encodeDigits holds only digits and upper-case letters, so upper-casing leaves the text
        // as built.
        return encoded.toString().toUpperCase();
    }

    /**
     * Refills the locate combo box for an account and destination, then selects the default locate
     * and returns it. The default comes from getDefaultShortLocate and is blanked for
     * hard-to-borrow symbols on SAC brands.
     */
    public static String setComboBoxToAccount(JComboBox comboBox,
                                              OEMessageAccount account,
                                              String destStr, SymbolData symbolData)
    {
        String selectedLocate = (String)comboBox.getSelectedItem();
        // Clearing first means the items come only from the current account and destination.
        comboBox.removeAllItems();

        // getLocationsWithBlank supplies the locate choices including a blank one, and they are
        // added in the order returned.
        String[] accountShortLocates = OEShortLocationsData.getLocationsWithBlank(account, destStr, null);
        boolean match = false;
        for (int i = 0; i < accountShortLocates.length; i++)
        {
            comboBox.addItem(accountShortLocates[i]);
        }

        // Computed after the list is filled. If this value is not among the items, setSelectedItem
        // on a non-editable box keeps the current selection, while the method still returns the
        // computed value.
        String defaultShortLocate = getDefaultShortLocate(destStr, account);

        boolean htb = false;
        // Hard-to-borrow status is checked only when symbol data is given; without it htb stays
        // false and the default is never blanked.
        if (symbolData != null)
        {
            // The company is resolved here only for the log line; the hard-to-borrow check below
            // resolves it again.
            CustomerFieldCompanyID companyID = OEUtil.getCompanyName(account);
            String companyName = EMPTY;
            if (companyID != null)
            {
                companyName = companyID.getCompanyName();
                // A null company name is logged as the text null, while a missing company logs an
                // empty name.
                if (companyName == null)
                {
                    companyName = "null";
                }
            }

            String accountName = "null";
            if (account != null)
            {
                accountName = account.getDisplayName();
            }

            StringOut.println("Look up Company from Account : " + accountName + ", Company Name : " + companyName);

            // The symbol data and the account's company go to the hard-to-borrow check.
            htb = HardToBorrowHelper.isHardToBorrowCustomerFieldSymbol(symbolData,  OEUtil.getCompanyName(account));
        }
        // On SAC brands getDefaultShortLocate never returns AUTO, because the feature check fails
        // there. So this only clears an account's default firm for hard-to-borrow symbols.
        if (CompanyBrand.isSAC() && htb)
        {
           defaultShortLocate = EMPTY;
        }

        comboBox.setSelectedItem(defaultShortLocate);

        return defaultShortLocate;
    }


    /**
     * Combo items may be destination objects or plain strings. Destinations give their display
     * string, strings pass through, and null or any other type yields null.
     */
    public static String getDestinationFromComboBoxItem(Object item)
    {
        final String returnDestStr;
        if (item instanceof OEFieldDestination)
        {
            returnDestStr = ((OEFieldDestination)item).getDisplayString();
        }
        else if (item instanceof String)
        {
            returnDestStr = item.toString();
        }
        else
        {
            returnDestStr = null;
        }

        return returnDestStr;
    }

    /**
     * Builds an HTML string for each stage of a locate request: an h3 title, a message, optionally
     * the provider's contact text, then a table of label and value rows. Quantities here use
     * Integer.toString, so 1500 stays 1500 rather than being grouped.
     */
    public static class HTMLMessageFactory
    {

        /**
         * Describes an outgoing request from the request alone: its symbol, its requested quantity
         * and the locate ID assigned to it.
         */
        public static String onSend(OEMessageAutoBorrow request)
        {
            final String locateId = request.getLocateId();
            final int requestedQty = request.getRequestedQuantity();
            final String symbol = request.getSymbol();

            StringBuilder builder = new StringBuilder("<html>");
            appendTitle(builder, SENDING_REQUEST_TITLE);
            builder.append(SENDING_REQUEST);
            builder.append("<br><br><table>");

            appendField(SYMBOL_TXT, symbol, builder);
            appendField(QUANTITY, Integer.toString(requestedQty), builder);
            appendField(LOCATE_REQUEST_ID, locateId, builder);

            builder.append("</table><br><br></html>");

            return builder.toString();
        }

        /**
         * Draws on two sources. The symbol and requested quantity come from the request, while the
         * locate ID, reference ID, approved quantity and rate come from the response. The rate
         * rows appear only when isAutoBorrowRateVisible is true.
         */
        public static String onFullApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            final String locateId = response.getLocateId();
            final String referenceId = response.getStockLoanReferenceId();
            final int requestedQty = request.getRequestedQuantity();
            final int availableQty = response.getAvailableQuantity();
            final String symbol = request.getSymbol();

            StringBuilder builder = new StringBuilder("<html>");
            appendTitle(builder, REQUEST_APPROVED_TITLE);
            builder.append(REQUEST_APPROVED).append(INDENT);
            builder.append("<br><br><table>");

            appendField(SYMBOL_TXT, symbol, builder);
            appendField(REQUESTED_QTY, Integer.toString(requestedQty), builder);
            appendField(APPROVED_QTY, Integer.toString(availableQty), builder);
            appendField(LOCATE_REQUEST_ID, locateId, builder);
            appendField(LOAN_REFERENCE_ID, referenceId, builder);
            if (isAutoBorrowRateVisible())
            {
                appendField(RATE_INDICATOR, response.getRateIndicatorString(), builder);
                appendField(RATE, response.getRate(), builder);
            }

            builder.append("</table><br><br></html>");

            return builder.toString();
        }

        /**
         * Builds the same table as onFullApprove but ends with a confirmation line asking about
         * the partial quantity.
         */
        public static String onPartialApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            final String locateId = response.getLocateId();
            final String referenceId = response.getStockLoanReferenceId();
            final int requestedQty = request.getRequestedQuantity();
            final int availableQty = response.getAvailableQuantity();
            final String symbol = request.getSymbol();

            StringBuilder builder = new StringBuilder("<html>");
            appendTitle(builder, PARTIAL_APPROVED_TITLE);
            builder.append(PARTIAL_APPROVED).append(INDENT);
            builder.append("<br><br><table>");

            appendField(SYMBOL_TXT, symbol, builder);
            appendField(REQUESTED_QTY, Integer.toString(requestedQty), builder);
            appendField(APPROVED_QTY, Integer.toString(availableQty), builder);
            appendField(LOCATE_REQUEST_ID, locateId, builder);
            appendField(LOAN_REFERENCE_ID, referenceId, builder);
            if (isAutoBorrowRateVisible())
            {
                appendField(RATE_INDICATOR, response.getRateIndicatorString(), builder);
                appendField(RATE, response.getRate(), builder);
            }

            builder.append("</table>");
            builder.append("<br>");
            // MessageFormat formats the int with the default locale's number format, so 1500 may
            // read 1,500 here while the table row above shows 1500.
            final String confirmPartialQty = MessageFormat.format(CONFIRM_PARTIAL_QTY, availableQty);
            builder.append(confirmPartialQty);
            builder.append("<br></html>");

            return builder.toString();
        }

        /**
         * Covers all four null combinations of broker text and contact. Contact alone fills the
         * CONTACT_STOCK_LOAN pattern with the provider's display name, both are joined by a line
         * break, neither gives a fixed English line, and text alone is used as is. The result
         * starts with a line break in every case.
         */
        private static String getBrokerContactString(OEAutoBorrowProvider provider)
        {
            final String brokerText = provider.getBrokerText();
            final String brokerContact = provider.getBrokerContact();
            StringBuilder brokerContactString = new StringBuilder("<br>");

            if (brokerText == null && brokerContact != null)
            {
                final String msg = MessageFormat.format(CONTACT_STOCK_LOAN, provider.getDisplayName(), provider.getBrokerContact());
                brokerContactString.append(msg);
            }
            else if (brokerText != null && brokerContact != null)
            {
                brokerContactString.append(brokerText).append("<br>").append(brokerContact);
            }
            else if (brokerText == null && brokerContact == null)
            {
                brokerContactString.append("Please contact your broker for assistance");
            }
            else if (brokerText != null && brokerContact == null)
            {
                brokerContactString.append(brokerText);
            }

            return brokerContactString.toString();
        }

        /**
         * The provider is resolved from the request's provider ID. When none is found the contact
         * text is empty and only the rejected message is shown.
         */
        public static String onRejected(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            final String locateId = response.getLocateId();
            final String referenceId = response.getStockLoanReferenceId();
            final int requestedQty = request.getRequestedQuantity();
            final int availableQty = response.getAvailableQuantity();
            final String symbol = request.getSymbol();

            StringBuilder builder = new StringBuilder("<html>");
            appendTitle(builder, REQUEST_REJECTED_TITLE);

            String contact = EMPTY;
            final int providerId = request.getProviderID();

            final OEAutoBorrowProvider provider = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowProvider(providerId);
            if (provider != null)
            {
                contact = getBrokerContactString(provider);
            }

            builder.append(REQUEST_REJECTED).append(INDENT).append(contact);
            builder.append("<br><br>");
            // The reason comes from the response's comment and sits in its own paragraph above the
            // table.
            builder.append("<b>").append(REASON_COMMENTS).append("</b><br><p>").append(response.getComment()).append(INDENT).append("</p>");
            builder.append("<br><table>");

            appendField(SYMBOL_TXT, symbol, builder);
            appendField(REQUESTED_QTY, Integer.toString(requestedQty), builder);
            appendField(APPROVED_QTY, Integer.toString(availableQty), builder);
            appendField(LOCATE_REQUEST_ID, locateId, builder);
            appendField(LOAN_REFERENCE_ID, referenceId, builder);

            builder.append("</table><br><br></html>");

            return builder.toString();
        }

        /**
         * Response fields 980 and 981 fill the error-code and error-message rows; a field the
         * response lacks shows the NOT_AVAILABLE text.
         */
        public static String onError(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            StringBuilder builder = new StringBuilder("<html>");
            appendTitle(builder, STOCK_LOAN_LOCATE_ERROR);

            String contact = EMPTY;
            final int providerId = request.getProviderID();

            final OEAutoBorrowProvider provider = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowProvider(providerId);
            if (provider != null)
            {
                contact = getBrokerContactString(provider);
            }

            builder.append(GENERAL_REQUEST_ERROR).append(INDENT).append(contact);
            builder.append("<br><br><table>");

            appendField(response, ERROR_CODE, 980, builder);
            appendField(response, ERROR_MESSAGE, 981, builder);

            builder.append("</table><br><br>");
            builder.append("</html>");

            return builder.toString();
        }

        /**
         * Shows the error message and the field ID reported by the response, reading fields 981
         * and 993 through the message overload of appendField.
         */
        public static String onMissingFieldError(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            StringBuilder builder = new StringBuilder("<html>");
            appendTitle(builder, STOCK_LOAN_LOCATE_ERROR);

            String contact = EMPTY;
            final int providerId = request.getProviderID();

            final OEAutoBorrowProvider provider = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowProvider(providerId);
            if (provider != null)
            {
                contact = getBrokerContactString(provider);
            }

            builder.append(MISSING_FIELD_ERROR).append(INDENT).append(contact);
            builder.append("<br><br><table>");

            appendField(response, ERROR_MESSAGE, 981, builder);
            appendField(response, FIELD_ID, 993, builder);

            builder.append("</table><br><br></html>");

            return builder.toString();
        }


        /**
         * Only field 989 of the response goes in the table, under the undeliverable message-ID
         * label.
         */
        public static String onUndeliverableError(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            StringBuilder builder = new StringBuilder("<html>");
            appendTitle(builder, STOCK_LOAN_LOCATE_ERROR);

            String contact = EMPTY;
            final int providerId = request.getProviderID();

            final OEAutoBorrowProvider provider = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowProvider(providerId);
            if (provider != null)
            {
                contact = getBrokerContactString(provider);
            }

            builder.append(UNDELIVERABLE_MSG).append(INDENT).append(contact);
            builder.append("<br><br><table>");

            appendField(response, UNDELIVERABLE_MSG_ID, 989, builder);

            builder.append("</table><br><br></html>");

            return builder.toString();
        }

        /**
         * Has no provider contact. The table shows the response's locate ID, reference ID and
         * field 990 under the status label.
         */
        public static String onCancelResponse(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            StringBuilder builder = new StringBuilder("<html>");
            appendTitle(builder, CANCELED_RESPONSE);

            builder.append("<table>");

            appendField(LOCATE_REQUEST_ID, response.getLocateId(), builder);
            appendField(LOAN_REFERENCE_ID, response.getStockLoanReferenceId(), builder);
            appendField(response, STATUS, 990, builder);

            builder.append("</table><br><br></html>");

            return builder.toString();
        }


        /**
         * Adds only the provider contact after the service-error text; no table is built.
         */
        public static String onServiceError(OEMessageAutoBorrow request, OEMessage message)
        {
            StringBuilder builder = new StringBuilder("<html>");
            appendTitle(builder, STOCK_LOAN_LOCATE_ERROR);

            String contact = EMPTY;
            final int providerId = request.getProviderID();

            final OEAutoBorrowProvider provider = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowProvider(providerId);
            if (provider != null)
            {
                contact = getBrokerContactString(provider);
            }

            builder.append(SERVICE_ERROR).append(INDENT).append(contact);
            builder.append("<br><br>");

            builder.append("</html>");

            return builder.toString();
        }

        /**
         * The fields come from the raw message rather than an auto-borrow response: 65435 under
         * the error-type label and 45 under the error-message label.
         */
        public static String onRouterError(OEMessageAutoBorrow request, OEMessage message)
        {
            StringBuilder builder = new StringBuilder("<html>");
            appendTitle(builder, STOCK_LOAN_LOCATE_ERROR);

            String contact = EMPTY;
            final int providerId = request.getProviderID();

            final OEAutoBorrowProvider provider = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowProvider(providerId);
            if (provider != null)
            {
                contact = getBrokerContactString(provider);
            }

            builder.append(ROUTER_ERROR_FULL).append(INDENT).append(contact);

            builder.append("<br><br><table>");

            appendField(message, ERROR_TYPE, 65435, builder);
            appendField(message, ERROR_MESSAGE, 45, builder);

            builder.append("</table><br><br>");

            builder.append("</html>");

            return builder.toString();
        }


        private static StringBuilder appendTitle(StringBuilder builder, String title)
        {
            return builder.append("<h3>").append(title).append("</h3>");
        }

        /**
         * Finds a field by ID and turns it into display text. Big-integer fields become a decimal
         * int, field 45 goes through OEServerMessageFormatter, and any other field uses its
         * display string. The row has four cells: padding, bold label, value and padding.
         */
        private static StringBuilder appendField(OEMessage message, String fieldLabel, int fieldId, StringBuilder builder)
        {
            final OEField field = message.findField(fieldId);
            String fieldValue = null;

            if (field != null)
            {
                if (field instanceof OEFieldBigInteger)
                {
                    fieldValue = Integer.toString(((OEFieldBigInteger)field).getDataAsInt());
                }
                else if (fieldId == 45)
                {
                    // Field 45 is the only ID formatted specially here.
                    // BasicMessageFactory.getField has no such case, so the plain router error
                    // shows the field's display string.
                    fieldValue = OEServerMessageFormatter.formatMessage(message, fieldId);
                }
                else
                {
                    fieldValue = field.getDisplayString();
                }
            }

            // N/A for a missing value, a space for an empty one
            if (fieldValue == null)
            {
                fieldValue = NOT_AVAILABLE;
            }
            else if (fieldValue.length() == 0)
            {
                fieldValue = SPACE;
            }

            // Line breaks become spaces so a multi-line value stays on one line within its row.
            fieldValue = fieldValue.replace("\n", SPACE);

            // A label of exactly one space counts as blank and gets no colon.
            if (!fieldLabel.equals(SPACE))
            {
                fieldLabel = fieldLabel + COLON;
            }

            builder.append("<tr><td>").append(INDENT).append("</td>")
                    .append("<td><b>").append(fieldLabel).append("</b></td>")
                    .append("<td>&nbsp;&nbsp;").append(fieldValue).append("</td>")
                    .append("<td>").append(INDENT).append("</td></tr>");

            return builder;
        }

        /**
         * Same value handling and row layout as the message overload, for values the caller has
         * already extracted.
         */
        private static StringBuilder appendField(String fieldLabel, String fieldValue, StringBuilder builder)
        {

            // N/A for a missing value, a space for an empty one
            if (fieldValue == null)
            {
                fieldValue = NOT_AVAILABLE;
            }
            else if (fieldValue.length() == 0)
            {
                fieldValue = SPACE;
            }

            fieldValue = fieldValue.replace("\n", SPACE);

            if (!fieldLabel.equals(SPACE))
            {
                fieldLabel = fieldLabel + COLON;
            }
            builder.append("<tr><td>").append(INDENT).append("</td>")
                    .append("<td><b>").append(fieldLabel).append("</b></td>")
                    .append("<td>&nbsp;&nbsp;").append(fieldValue).append("</td>")
                    .append("<td>").append(INDENT).append("</td></tr>");

            return builder;
        }

    }

    /**
     * Plain-text counterparts of HTMLMessageFactory; each returns one line built from a resource
     * pattern or a fixed resource string.
     */
    public static class BasicMessageFactory
    {

        /**
         * Arguments reach the pattern in a different order from the parameters: quantity, symbol,
         * reference ID and locate ID fill {0} to {3}.
         */
        public static String formatLocate(int availableQty, String locateId, String referenceId, String symbol)
        {
            return MessageFormat.format(LOCATE_PATTERN, availableQty, symbol, referenceId, locateId);
        }

        public static String onSend(OEMessageAutoBorrow request)
        {
            final String locateId = request.getLocateId();
            final int requestedQty = request.getRequestedQuantity();
            final String symbol = request.getSymbol();

            // {0} is the requested quantity, formatted by locale through MessageFormat, {1} the
            // symbol and {2} the locate ID.
            return MessageFormat.format(SENDING_REQUEST_FORMAT, requestedQty, symbol, locateId);
        }

        public static String onFullApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            final String symbol = request.getSymbol();
            final String locateId = response.getLocateId();
            final String referenceId = response.getStockLoanReferenceId();
            final int availableQty = response.getAvailableQuantity();
            String rate = response.getRate();
            // An empty rate counts as missing, so the rate placeholder {3} becomes empty; a rate
            // of 2.5 is passed as :2.5.
            if (Util.isEmpty(rate))
            {
                rate = null;
            }

            String approveMessage;

            // When the rate is hidden, the NO_RATE pattern takes only quantity, symbol, reference
            // ID and locate ID.
            if (isAutoBorrowRateVisible())
            {
                approveMessage = MessageFormat.format(APPROVED_FORMAT,
                                                      availableQty,
                                                      symbol,
                                                      response.getRateIndicatorString(),
                                                      rate == null ? EMPTY : COLON + rate, // if rate is null, don't display it
                                                      referenceId,
                                                      locateId);
            }
            else
            {
                approveMessage = MessageFormat.format(APPROVED_FORMAT_NO_RATE, availableQty, symbol, referenceId, locateId);
            }

            return approveMessage;
        }

        /**
         * Same rate handling and argument order as onFullApprove, using the partial-approval
         * patterns.
         */
        public static String onPartialApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            final String symbol = request.getSymbol();
            final String locateId = response.getLocateId();
            final String referenceId = response.getStockLoanReferenceId();
            final int availableQty = response.getAvailableQuantity();
            String rate = response.getRate();
            if (Util.isEmpty(rate))
            {
                rate = null;
            }

            String approveMessage;

            if (isAutoBorrowRateVisible())
            {
                approveMessage = MessageFormat.format(PARTIAL_APPROVE_FORMAT,
                                                      availableQty,
                                                      symbol,
                                                      response.getRateIndicatorString(),
                                                      rate == null ? EMPTY : COLON + rate, // if rate is null, don't display it
                                                      referenceId,
                                                      locateId);
            }
            else
            {
                approveMessage = MessageFormat.format(PARTIAL_APPROVE_FORMAT_NO_RATE, availableQty, symbol, referenceId, locateId);
            }

            return approveMessage;
        }

        public static String onRejected(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            final String locateId = response.getLocateId();
            final String referenceId = response.getStockLoanReferenceId();

            // The order here is comment, locate ID, reference ID, whereas the approval patterns
            // put the reference ID before the locate ID.
            return MessageFormat.format(REJECTED_FORMAT, response.getComment(), locateId, referenceId);
        }

        public static String onError(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            // A missing or empty field comes back as a single space, so every placeholder is still
            // filled.
            final String errorCode = getField(response, 980);
            final String errorMsg = getField(response, 981);

            return MessageFormat.format(LOCATE_ERROR_FORMAT, errorCode, errorMsg);
        }


        public static String onMissingFieldError(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            final String fieldId = getField(response, 993);
            final String desc = getField(response, 981);

            // Field 993 fills {0} and field 981 fills {1}.
            return MessageFormat.format(MISSING_FIELD_FORMAT, fieldId, desc);
        }

        public static String onUndeliverableError(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            return UNDELIVERABLE_MSG;
        }

        public static String onCancelResponse(OEMessageAutoBorrow request, OEMessageAutoBorrow response)
        {
            return CANCELED_RESPONSE;
        }

        public static String onServiceError(OEMessage message)
        {
            return SERVICE_ERROR;
        }

        public static String onRouterError(OEMessage message)
        {
            final String message45;
            message45 = getField(message, 45);

            // Joins the router error text, a colon, a space and field 45 of the message; when that
            // field is missing the result ends in two spaces.
            return ROUTER_ERROR + COLON + SPACE + message45;

        }

        /**
         * Same extraction as HTMLMessageFactory.appendField, without the special case for field 45
         * and without label or row markup.
         */
        private static String getField(OEMessage message, int fieldId)
        {
            final OEField field = message.findField(fieldId);
            String fieldValue = null;

            if (field != null)
            {
                if (field instanceof OEFieldBigInteger)
                {
                    fieldValue = Integer.toString(((OEFieldBigInteger)field).getDataAsInt());
                }
                else
                {
                    fieldValue = field.getDisplayString();
                }
            }

            // a space for a missing or empty value
            if (fieldValue == null)
            {
                fieldValue = SPACE;
            }
            else if (fieldValue.length() == 0)
            {
                fieldValue = SPACE;
            }

            // Line breaks become spaces so the text stays on one line.
            fieldValue = fieldValue.replace("\n", SPACE);

            return fieldValue;

        }

    }

}
