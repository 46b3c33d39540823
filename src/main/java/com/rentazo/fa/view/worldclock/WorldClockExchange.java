package com.rentazo.fa.view.worldclock;

import com.rentazo.fa.data.flags.FlagImageCache;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An exchange shown by the world clock, transferable by drag and drop.
 */
public class WorldClockExchange implements Transferable, Cloneable {
    
    /**
     * Static fields initialize in textual order, so this bundle must stay above LOCAL_TITLE, which
     * reads from it.
     */
    protected static ResourceHandler theStringBundle = 
        ResourceManager.getResourceHandler( "com.rentazo.fa.resources.lang.IdeaLinkBundle", 
                                            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
    
    /** Local time exchange represented as -1 */
    public static final int LOCAL_TIME = -1;
    
    private static final String LOCAL_TITLE = theStringBundle.getString( "WC_LocalTime_Title"); //$NON-NLS-1$
    
    /**
     * A JVM-local object flavor hands the object over by reference within one JVM; getTransferData
     * returns this instance itself.
     */
    public static final DataFlavor CLOCK_EXCHANGE_FLAVOR = 
        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "IdeaLink.WorldClockExchange"); //$NON-NLS-1$
    
    /**
     * getTransferDataFlavors returns this array itself, so every instance and caller shares the
     * same array.
     */
    private static final DataFlavor[] DataFlavors = {CLOCK_EXCHANGE_FLAVOR};
    
    // first words of titles that span two words
    private static final String[] TWO_WORLD_TITLES = {"New", "Hong", "ICE"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    
    private final int exchange;
    private final String title;
    private final String fullDescription;
    private final ExchangeCode exchangeCode;
    
    /**
     * Determines which exchange is associated with this object by passing
     * in a <code>exchangeCode</code> number.
     * @param exchangeCodeNumber the number of the exchange code,
     * or {@link #LOCAL_TIME} for a local time clock
     * @see #getFlagIcon()
     * @see #getExchangeNumber()
     * @see #getFullDescription()
     * @see #getTitle()
     */
    public WorldClockExchange( int exchangeCodeNumber ) {
        // All four fields are final and fixed here. When exchangeCode is null, the title and the
        // full description both fall back to LOCAL_TITLE.
        exchange = exchangeCodeNumber;
        exchangeCode = ExchangeCode.getExchangeCode(exchangeCodeNumber);
        title = getExchangeTitle(exchangeCode);
        fullDescription = getFullDescription(exchangeCode);
    }
    
    /**
     *  The code for the exchange associated with this object, or 
     *  {@link #LOCAL_TIME} for local time.
     */
    public int getExchangeNumber() {
        return exchange;
    }
    
    /**
     * 
     * @return a short title taken from the first word (or two) of the exchange description
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * @return the full description of the exchange
     */
    public String getFullDescription() {
        return fullDescription;
    }
    
    /**
     * 
     * @return the {@link Icon} that represents this exchange, or null for local time
     * or when no flag is available. Will use the cache image of the flag matching this exchange
     * @see FlagImageCache
     */
    public Icon getFlagIcon() {
        // A flag is looked up only when the number is a real exchange and its code resolved.
        // Otherwise this returns null and the label shows no icon.
        BufferedImage image = 
            ((exchange != LOCAL_TIME) 
                && (exchangeCode != null)) 
                ? FlagImageCache.instance().getImage(exchangeCode.getCountryCode())
                : null;
        return (image != null) ? new ImageIcon( image ) : null;
    }
    
    @Override
    public WorldClockExchange clone() {
        // The clone is rebuilt from the exchange number, so its title, description and code are
        // resolved again rather than copied.
        return new WorldClockExchange( getExchangeNumber() );
    }
    
    /**
     * @return the full description of the exchange
     */
    @Override
    public String toString() {
        return getFullDescription();
    }
    
    // Transferable implementation
    /**
     * Returns the datatransfer flavors provided by objects of this type.
     */
    public DataFlavor[] getTransferDataFlavors() {
        return DataFlavors;
    }
    
    /**
     * Returns whether or not the specified data flavor is supported
     * by this class.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Only the MIME type is compared, not the human-readable name given to
        // CLOCK_EXCHANGE_FLAVOR.
        return flavor.isMimeTypeEqual(CLOCK_EXCHANGE_FLAVOR.getMimeType());
    }
    
    /**
     * Returns the Transferable's data in the requested data flavor.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.isMimeTypeEqual(CLOCK_EXCHANGE_FLAVOR.getMimeType())) {
            return this;
        }else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
    
    /**
     * Obtains the timezone of the exchange.
     */
    public TimeZone getTimeZone() {
        if (exchangeCode != null) {
            return TimeZone.getTimeZone(exchangeCode.getTimeZoneString());
        }
        // With no exchange code, the default calendar's zone, the machine's local zone, is used.
        return GregorianCalendar.getInstance().getTimeZone();
    }
    
    public boolean isValid() {
        // An empty description yields an empty title, which makes the exchange invalid.
        return (title != null) && !title.isEmpty();
    }
    
    private String getExchangeTitle( ExchangeCode code ) {
        if (exchangeCode != null) {
            String exchangeString = exchangeCode.getExchangeDescription();
            // The title is the text before the first space. With no space, or a space at index 0,
            // the whole description is used.
            int abbrIndex = exchangeString.indexOf(' ');
            String title = (abbrIndex > 0) ? exchangeString.substring(0, abbrIndex) : exchangeString;
            // special handling for a few known 'world' abbreviations with two words
            for (String twoTitles : TWO_WORLD_TITLES) {
                if (twoTitles.equalsIgnoreCase(title)) {
                    // For a description such as "New York Stock Exchange", the first word "New" is
                    // listed in TWO_WORLD_TITLES, so the title runs to the second space: "New
                    // York". With no second space, the whole description is kept.
                    abbrIndex = exchangeString.indexOf(' ', abbrIndex + 1);
                    title = (abbrIndex > 0) ? exchangeString.substring(0, abbrIndex) : exchangeString;
                }
            }
            return title;
        }
        return LOCAL_TITLE;
    }
    
    private String getFullDescription( ExchangeCode code ) {
        if (exchangeCode != null) {
            return exchangeCode.getExchangeDescription();
        }
        return LOCAL_TITLE;
    }
}
