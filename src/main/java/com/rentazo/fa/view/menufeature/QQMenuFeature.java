package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.quickquote.QQFrame;

/**
 * Describes the QuickQuote feature and builds its QQFrame. The short name "QQuote" differs from
 * the long name "QuickQuote".
 */
public class QQMenuFeature extends MenuFeature {

    /**
     * constant
     */
    public static final String LAYOUT_ID = "QuickQuoteF";
    public static final String IMAGE_PREFIX = "qq";
    private static final String SHORT_NAME = "QQuote";
    public static final String LONG_NAME = "QuickQuote";
    /**
     * The newline puts "Quick" and "Quote" on separate lines wherever line breaks in tooltips are
     * honoured.
     */
    private static final String TOOLTIP = "Quick\nQuote";

    /**
     * initialize this feature
     */
    public void initFeature() {
        // Type and ID are assigned before init() runs, so init() sees these values rather than the
        // defaults.
        setType(FeatureType.MKT);
        setID(11);
        init();
    }

    /** every feature must be able to build it's frame that it uses */
    public MainFrame buildFrame() {
        // Construction is not wrapped in a try, so a constructor exception reaches the caller
        // rather than producing null.
        return new QQFrame();
    }

    /** every feature has a short name */
    public String getShortName() {
        return SHORT_NAME;
    }

    /** every feature has a complete name */
    public String getLongName() {
        return LONG_NAME;
    }

    /** every feature has a mouseover a button tooltip */
    public String getTooltip() {
        return TOOLTIP;
    }

    /** every feature must have a layoutID the widget uses */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /** every feature must have a image prefix used for images for it's side bar or menu */
    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

    public String getCompleteDescription() {
        return "Snapshot of a single name for quotes, fundamental, and technical data fields";
    }

    public String getTags() {
        return "SNAPSHOT, SYMBOL LOOKUP, QQ ";
    }
}
