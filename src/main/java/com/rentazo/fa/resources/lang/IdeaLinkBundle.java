package com.rentazo.fa.resources.lang;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.text.DecimalFormatSymbols;
import java.util.Hashtable;

public class IdeaLinkBundle extends ClassResourceBundle {
    /**
     * Read once when the class loads, from the default format locale at that moment; later locale
     * changes do not update these symbols.
     */
    public final static String CURRENCY_SYMBOL = DecimalFormatSymbols.getInstance().getCurrencySymbol();
    public final static char PERCENT_CHAR = DecimalFormatSymbols.getInstance().getPercent();
    public final static String PERCENT_STRING = Character.toString(PERCENT_CHAR);

    public final static String folder = Util.getImageResourceFolder();
    public final static String IMAGE_DIRECTORY = "images/" + folder;
    /**
     * Static fields initialize in source order, so this handler must stay above the brand-string
     * constants that read from it; moving it below them would make their initializers dereference
     * null.
     */
    private final static ResourceHandler theBrandBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public final static String HOMEPAGE_URL = theBrandBundle.getString("HomePageURL");
    public final static String PRIVACY_POLICY_URL = "https://support.vendor.example/privacypolicy.html";
    public final static String TOWPAGE_URL = "http://www.vendor.example/TOW2.html";
    public final static String PROGRAM_NAME = theBrandBundle.getString("ProgramName");
    public final static String DDE_SERVER_NAME = theBrandBundle.getString("DDEServerName");
    public final static String RTD_SERVER_NAME = theBrandBundle.getString("RTDServerName");
    public final static String BUILD_DATE = theBrandBundle.getString("buildDate");

    public final static String DELETE_STRING = "Delete";

    public final static String LOG_STRING = "Log";
    public final static String SYMBOL_STRING = "Symbol";
    public final static String EXCHANGE_STRING = "Exchange";
    public final static String TIME_STRING = "Time";
    public final static String PRICE_STRING = "Price";
    public final static String SIZE_STRING = "Size";
    public final static String BID_STRING = "Bid";
    public final static String ASK_STRING = "Ask";
    public final static String QUANTITY_STRING = "Quantity";
    public final static String LAST_STRING = "Last";
    public final static String LAST_PLUS_STRING = "Last+";
    public final static String HIGH = "High";
    public final static String LOW = "Low";
    public final static String HOTKEY_COL_HDR = "Hotkey";

    private final static String GENERAL_STRING = "General";
    private final static String FONT_STRING = "Font";
    /**
     * Static, so the table is shared by every instance and is null until some instance calls
     * setObjectTable.
     */
    protected static Hashtable<String, Object> objectTable = null;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // Replaces the shared table for all instances, not just this one.
        IdeaLinkBundle.objectTable = objectTable;
    }
}
